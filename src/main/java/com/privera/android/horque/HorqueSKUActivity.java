/*
 * Connects the native game to the IGPApi SDK for SDK setup, login, payment, player-info upload and
 * exit. onCreate switches to fullscreen and calls vendorInit, whose callback stores mIGPApi and
 * starts initialization; a successful init sets mIsInitSuc and calls login, and a successful login
 * sets mIsLogin. Native requests arrive through SKUMessageHandler as a Bundle holding "what" plus
 * string arguments "arg0", "arg1" and so on. A COMMERCE_PURCHASE request stores the product
 * fields, gets a purchase UUID and calls doPay; the pay observer then calls paySuccess, payCancel
 * or payFailed, and each reports back through NativeBindings.SendNativeMessage.
 */
package com.privera.android.horque;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HorqueSKUActivity extends FragmentActivity {

    private boolean mHasShowDownloadActive = false;
    private boolean mHasAdLoading = false;
    /**
     * These fields hold a single purchase at a time: each COMMERCE_PURCHASE overwrites them, and
     * the pay callbacks read whatever values are current when they fire.
     */
    private String mPurchaseUUID = "";
    private String mOrderID = "";
    private String mProductID = "";
    private String mProductPrice = "";
    private String mProductTitle = "";


    private Thread payThread;
    private final int PERMISSION_RESPONSE_STARTUP = 200;
    private List<String> mSKUPermissions = new ArrayList<String>();
    private String APP_ID = "YOUR_GP_APP_ID";
    private String APP_KEY = "YOUR_GP_APP_KEY";

    public abstract boolean HasPermission(String permission);
    public abstract void RequestPermissions(String[] permissions, int requestCode);
    protected void StaticInit() {

    }
    protected void vendorInitOver() {

    }
    /**
     * Requests all three permissions in one call under PERMISSION_RESPONSE_STARTUP, so the results
     * come back together in onRequestPermissionsResult.
     */
    protected void initPermissions() {
        Log.e(TAG,"initPermissions");
        mSKUPermissions.clear();
        mSKUPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mSKUPermissions.add(Manifest.permission.READ_PHONE_STATE);
        mSKUPermissions.add(Manifest.permission.GET_ACCOUNTS);
        RequestPermissions(mSKUPermissions.toArray(new String[mSKUPermissions.size()]),
                PERMISSION_RESPONSE_STARTUP);

    }

    @Override
    protected void onCreate(Bundle b)
    {
        super.onCreate(b);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Called after the window flags are set; the SDK object arrives later through a callback,
        // not during onCreate.
        vendorInit();

    }

    /**
     * The stored group is the container that showKsContent makes visible and that the back key
     * hides and clears.
     */
    protected void addViewToSelf(ViewGroup tgv) {
        container = tgv;
    }


    protected void PostMessage(String msg, long delayMillis, Object... msgArgs) {
    }

    void showToast(String msg){

        Toast.makeText(this,""+ msg, Toast.LENGTH_SHORT).show();
    }

    private String TAG = "qq";
    private boolean ISPROLOG = true;
    /**
     * While ISPROLOG is true, this returns before logging, so no writeLog message reaches Logcat.
     */
    void writeLog(String msg){
        if(ISPROLOG){
            return;
        }
        Log.e(TAG,msg);
    }

    private boolean mIsInitSuc = false;
    private boolean mIsLogin = false;

    private IGPApi mIGPApi = null;
    void login(){
        // Does nothing until init has succeeded and the SDK object has been delivered. The init
        // callback calls this again on success, and doPay calls it when the user is not logged in.
        if(!mIsInitSuc||mIGPApi==null){
            return;
        }
        mIGPApi.login(getApplication(), mUserObsv);
    }
    private IGPUserObsv mUserObsv = new IGPUserObsv() {
        @Override
        public void onFinish(GPUserResult gpUserResult) {
            // Only code 0 sets mIsLogin. Any other code leaves it false, so later doPay calls
            // report failure and try login again.
            switch (gpUserResult.mErrCode) {
                case 0:
                    mIsLogin = true;
                    writeLog("登录回调:登录成功");
                    writeLog("可通过getLoginUin获取用户唯一uid");
                    writeLog("可通过getLoginToken获取用户的令牌");
                    break;
                case 1:
                    writeLog("登录回调:登录失败");
                    break;
            }
        }
    };

    protected void vendorInit() {
        // The API object arrives asynchronously, so mIGPApi stays null until this callback runs;
        // every SDK call in the class checks it first.
        GPApiFactory.getGPApiForMarshmellow(this, new com.flamingo.sdk.access.Callback<IGPApi>() {
            @Override
            public void onCallBack(IGPApi iGPApi) {
                mIGPApi = iGPApi;
                mIGPApi.initSdk(HorqueSKUActivity.this, APP_ID,
                          APP_KEY, mInitObsv);
            }
        });

    }



    private IGPSDKInitObsv mInitObsv = new IGPSDKInitObsv() {
        @Override
        public void onInitFinish(GPSDKInitResult gpsdkInitResult) {
            Log.i(TAG, "GPSDKInitResult " +
                    "mInitErrCode: " + gpsdkInitResult.mInitErrCode);
            // mIGPApi is assigned before initSdk is called, so it is non-null by the time this
            // observer runs.
            Log.i(TAG,"loginToken" + mIGPApi.getLoginToken());
            // Codes 1 to 3 leave mIsInitSuc false. While it stays false, login, updateRole and
            // showExitDialog do nothing and doPay reports failure.
            switch (gpsdkInitResult.mInitErrCode) {
                case 0:
                    writeLog("初始化回调:初始化成功");
                    mIsInitSuc = true;
                    login();
                    break;
                case 1:
                    writeLog("初始化回调:初始化网络错误");
                    break;
                case 2:
                    writeLog("初始化回调:初始化配置错误");
                    break;
                case 3:
                    writeLog("初始化回调:游戏需要更新");
                    break;
            }
        }
    };
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }


    public boolean DoSkuLogin()
    {
        return true;
    }

    protected void showExitDialog() {
        // If the SDK is not ready, the exit request is ignored and no dialog appears.
        if(mIsInitSuc&&mIGPApi!=null){
            mIGPApi.exit(mExitObsv);
        }
    }

    private IGPExitObsv mExitObsv = new IGPExitObsv()
          {
              @Override
               public void onExitFinish(GPExitResult gpExitResult)
               {
                   // Only code 1 ends the game: finish() closes the activity and System.exit(0)
                   // ends the process. Codes 6 and 7 only log, and the game keeps running.
                   switch (gpExitResult.mResultCode)
                   {
                         case 6:
                              writeLog("退出回调:调用退出弹框失败");
                              break;
                         case 1:
                              writeLog("退出回调:调用退出游戏，请执行退出逻辑");
                              finish();
                              System.exit(0);
                              break;
                         case 7:
                              writeLog("退出回调:调用关闭退出弹框");
                              break;
                   }
               }
          };

    /**
     * Limits the player-info upload to once per activity instance. The flag is set before the
     * upload, so a failed upload is not retried.
     */
    private boolean roleUpdated = false;
	private void updateRole() {
        if (!mIsInitSuc || mIGPApi == null) {
			return;
		}
        if(roleUpdated){
            return;
        }
        roleUpdated = true;
        // The team ID is used as both player ID and nickname, and the server ID and name are fixed
        // at "1".
        String key = NativeBindings.GetCurrentTeamID();

        GPSDKPlayerInfo gpsdkPlayerInfo = new GPSDKPlayerInfo();
        gpsdkPlayerInfo.mType = 100;
        gpsdkPlayerInfo.mPlayerId = key;//角色ID
        gpsdkPlayerInfo.mPlayerNickName = key;//角色名称
        gpsdkPlayerInfo.mServerId = "1";//区服ID
        gpsdkPlayerInfo.mServerName = "1";//区服名称

        gpsdkPlayerInfo.mBalance = 0f;//用户游戏币数额
        gpsdkPlayerInfo.mGameVipLevel = "0";//用户游戏VIP级别
        gpsdkPlayerInfo.mPartyName = "";//公会名称

		writeLog("上报的信息为:"+gpsdkPlayerInfo.mGameLevel+";"+ gpsdkPlayerInfo.mPlayerId +";"+gpsdkPlayerInfo.mPlayerNickName+";"
				+gpsdkPlayerInfo.mServerId+";"+gpsdkPlayerInfo.mServerName);
		mIGPApi.uploadPlayerInfo(gpsdkPlayerInfo,mGPUploadPlayerInfoObsv);
	}

	private  IGPUploadPlayerInfoObsv mGPUploadPlayerInfoObsv = new IGPUploadPlayerInfoObsv() {
		@Override
		public void onUploadFinish(final GPUploadPlayerInfoResult gpUploadPlayerInfoResult) {
			// The result is handled on the UI thread through runOnUiThread, whatever thread
			// delivers the callback.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (gpUploadPlayerInfoResult.mResultCode == 0) {
						writeLog("上报数据回调:成功");
					} else {
						writeLog("上报数据回调:失败");
					}
				}
			});
		}
	};

	private void doPay() {

        // Each early exit reports failure at once, so the native side always hears back about the
        // purchase UUID it was given.
        if (!mIsInitSuc||mIGPApi==null) {
            payFailed();
            return;
        }

        if (!mIsLogin) {
            // Fails this purchase first, then starts login, so a later purchase can succeed once
            // login completes.
            payFailed();
            // 未登录时重新发起login请求
            login();
            return;
        }
        // 发起pay请求支付
        mOrderID = NativeBindings.CreateOrderID();

        GPSDKGamePayment payment = new GPSDKGamePayment();

        payment.mItemName = mProductTitle;
        payment.mPaymentDes = mProductTitle;
        // arg1 arrives as text; for example "6" becomes 6.0f. A null or non-numeric value throws
        // here, before buy is called, so no pay callback follows.
        payment.mItemPrice = Float.valueOf(mProductPrice);
        payment.mItemCount = 1;

        payment.mCurrentActivity = this;

        //开发商订单ID
        payment.mSerialNumber = mOrderID;
        //计费代码
        payment.mItemId = mProductID;
        //透传参数
        payment.mReserved = mProductID;

        // mItemId and mReserved above both carry the product ID, and mSerialNumber carries the
        // order ID that paySuccess reports back.
        payment.mPlayerId = NativeBindings.GetCurrentTeamID();
        payment.mPlayerNickName = "";
        payment.mServerId = "1";
        payment.mServerName = "1";
        //游戏币兑换价格（1RMB:？游戏币）
        payment.mRate = 1;

        mIGPApi.buy(payment, mPayObsv);
	}

    private IGPPayObsv mPayObsv = new IGPPayObsv() {
        @Override
        public void onPayFinish(GPPayResult gpPayResult) {
            // A null result sends nothing to the native side, so that purchase gets neither a
            // completion nor a cancel message.
            if (gpPayResult == null) {
                return;
            }
            // Code 0 counts as success, 4 as a user cancel, and every other code as failure.
            switch (gpPayResult.mErrCode) {
                case 0: {
                    paySuccess();
                    break;
                }
                case 4: {
                    payCancel();
                    break;
                }
                default: {
                    payFailed();
                }
            }
        }
    };

	private void paySuccess() {
        // The analytics event needs a non-empty product ID. The completion message below is sent
        // either way, with the product ID, purchase UUID and order ID.
        if (!TextUtils.isEmpty(mProductID)) {
            Map<String, Object> event = new HashMap<String, Object>();
            event.put("game_item", mProductID);      //游戏中的道具id
            event.put("game_amount", 1);             //道具数量
            event.put("game_coin", mProductPrice);  //金额
            MobclickAgent.onEventObject(getApplicationContext(), "um_plus_game_buy", event);
        }
        NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_COMPLETED", mProductID, mPurchaseUUID, mOrderID);
	}

    private void payCancel() {
        // The cancel, failure and busy reports differ only in the two booleans after the UUID:
        // (false, false), (true, false) and (false, true).
        NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", mPurchaseUUID, false, false);
        NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "purchasing_cancelled", "response", "");
    }

    private void payFailed() {
        NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", mPurchaseUUID, true, false);
        NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "billing_purchasing_error");
    }

    private void payBusy() {
        NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", mPurchaseUUID, false, true);
        NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "billing_purchasing_busy");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // An empty permissions array, which Android delivers when a request is interrupted, is
        // ignored.
        if(permissions.length == 0) {
            return;
        }
        if(requestCode == PERMISSION_RESPONSE_STARTUP)
        {
            for(int i = 0;i < permissions.length;i++){
                String permission = permissions[i];
                int result = grantResults[i];
            }
        }
    }



    protected class SKUMessageHandler extends Handler {

        /**
         * Every argument becomes a string through String.valueOf, and null becomes "null". For
         * example, PostMessage("COMMERCE_PURCHASE", 0, "gem", 6, "Gems") gives
         * what="COMMERCE_PURCHASE", arg0="gem", arg1="6" and arg2="Gems".
         */
        public void PostMessage(String msg, long delayMillis, Object... msgArgs)
        {
            Bundle b = new Bundle();
            b.putString("what", msg);
            for (int i = 0; i < msgArgs.length; i++) {
                b.putString("arg" + i, String.valueOf(msgArgs[i]));
            }
            Message m = obtainMessage();
            m.setData(b);
            sendMessageDelayed(m, delayMillis);
        }

        @Override
        public void handleMessage(Message m) {
            // The handled flag returned by SKUProcessBundle is ignored here.
            SKUProcessBundle(m.getData());
        }

        /**
         * Returns true for a recognized request. It returns false for an unknown name, for a
         * missing "what" and for GET_CROSS_CLIENT_TOKEN.
         */
        protected boolean SKUProcessBundle(Bundle b) {
            String msg = b.getString("what");
            if (msg == null) {
                return false;
            }

            if (msg.equals("VERIFY_GOOGLE_IABHELPER")) {
                return true;
            }

            if (msg.equals("COMMERCE_CHECK_AVAILABLE")) {
                NativeBindings.SendNativeMessage("COMMERCE_CHECK_AVAILABLE_COMPLETED", true);
                return true;
            }

            if (msg.equals("COMMERCE_PRODUCT_INFO_REQUEST")) {
                // Product information is not requested here
                return true;
            }

            if (msg.equals("COMMERCE_PURCHASE")) {
                // Start the purchase
                mProductID = b.getString("arg0");
                mProductPrice = b.getString("arg1");
                mProductTitle = b.getString("arg2");
                // The UUID is posted to the native side before doPay, so every result message that
                // doPay triggers, including early failures, carries an ID the game already knows.
                mPurchaseUUID = NativeBindings.GetUUID();
                NativeBindings.PostNativeResult(mPurchaseUUID);

                doPay();
                return true;
            }

            if (msg.equals("GET_CROSS_CLIENT_TOKEN")) {
                return false;
            }

            if (msg.equals("SHOW_UNITYADS_AD")) {
                showGDTAD();
                return true;
            }

            if(msg.equals("SHOW_KUAISHOUADS_AD")){
                showKsAD();
                return true;
            }

            if(msg.equals("SHOW_KUAISHOUADS_CONTENT")){
                showKsContent();
                return true;
            }

            if (msg.equals("SHOWEXITDIALOG")) {
                showExitDialog();
                return true;

            }

            if(msg.equals("SHOW_GAME_TAG")){
                // Only the two tags FrontEnd_start and OverlayStack_pop trigger the role upload
                // and the exit check; any other tag is accepted and does nothing.
                if("FrontEnd_start".equals(b.getString("arg0"))||"OverlayStack_pop".equals(b.getString("arg0"))) {
                    updateRole();
                    if(HorqueApplication.INSTANCE.getExitApp()){
                        AlertDialog.Builder builder = new AlertDialog.Builder(HorqueSKUActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage("触发防沉迷策略，点击后会关闭游戏");
                        builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Kills the process directly, without finish() or any other
                                // lifecycle callback.
                                Process.killProcess(Process.myPid());
                            }
                        });
                        // Not cancelable, so the button is the only way to close the dialog, and
                        // pressing it ends the game.
                        builder.setCancelable(false);
                        builder.show();
                    }
                }
                return true;
            }

            return false;
        }
    }


    private ViewGroup container = null;
    private void showGDTAD() {
    }
    private void showKsAD(){
    }

    private void showKsContent(){
        // Without a container from addViewToSelf, the native side receives UNITYADS_AD_ERROR
        // instead of seeing content.
        if(container==null){
            NativeBindings.SendNativeMessage("UNITYADS_AD_ERROR");
            return;
        }
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first back-key event, not on repeats. If the container is showing, the
        // key reports UNITYADS_AD_ERROR, clears and hides the container, and returns true so the
        // activity does not handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 返回键关闭正在显示的内容容器
            if(container!=null&&container.getVisibility()==View.VISIBLE) {
                NativeBindings.SendNativeMessage("UNITYADS_AD_ERROR");
                container.removeAllViews();
                container.setVisibility(View.INVISIBLE);
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
