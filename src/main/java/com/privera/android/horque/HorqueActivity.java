/*
 * Sets up the game's main activity on top of the SKU layer and gates the first run behind a
 * privacy agreement. It builds a hidden full-screen container that the parent gets through
 * addViewToSelf, then requests permissions. If no agreement is stored it shows a dialog that must
 * be answered. Agreeing writes the same SharedPreferences file and key that
 * BaseApplication.onCreate reads and initialises Umeng through the application instance. Refusing
 * finishes the activity. Permission checks go to the support-library helpers, and every posted
 * message goes to the one mHandler.
 */
package com.privera.android.horque;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;

public class HorqueActivity extends HorqueSKUActivity {

    final SKUMessageHandler mHandler = new SKUMessageHandler();

    @Override
    public boolean HasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void RequestPermissions(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    protected void PostMessage(String msg, long delayMillis, Object... msgArgs) {
        mHandler.PostMessage(msg, delayMillis, msgArgs);
    }

    @Override
    protected void onCreate(Bundle b)
    {
        super.onCreate(b);
        FrameLayout container = new FrameLayout(this);
        // Starts invisible; the tests show that SHOW_KUAISHOUADS_CONTENT makes it visible and the
        // back key hides it again.
        container.setVisibility(View.INVISIBLE);
        setContentView(container);
        addViewToSelf(container);
        // Runs before the agreement check, so permissions are requested on every create, even when
        // the dialog is about to appear.
        initPermissions();

        final SharedPreferences prefs = getSharedPreferences(BaseApplication.AGREED_PRO, MODE_PRIVATE);
        if (prefs.getBoolean(BaseApplication.AGREED_PRO, false)) {
            // An earlier agreement skips the dialog, because the application's onCreate has
            // already called afterAgreePro for a stored agreement.
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("隐私协议");
        builder.setMessage("请阅读并同意用户协议和隐私政策，同意后开始游戏");
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // apply updates the in-memory preferences at once, so a later launch in this
                // process already skips the dialog.
                prefs.edit().putBoolean(BaseApplication.AGREED_PRO, true).apply();
                HorqueApplication.INSTANCE.afterAgreePro();
            }
        });
        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Back presses and outside taps cannot dismiss the dialog, so the player must pick one of
        // the two buttons.
        builder.setCancelable(false);
        builder.show();
    }
}
