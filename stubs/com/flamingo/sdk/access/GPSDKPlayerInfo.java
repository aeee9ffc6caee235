/* Stand-in for the GuoPan SDK (sign-in and billing service), see README. */
package com.flamingo.sdk.access;

public class GPSDKPlayerInfo {
    public int mType;
    public String mPlayerId, mPlayerNickName, mServerId, mServerName, mGameLevel, mGameVipLevel, mPartyName;
    public float mBalance;
}
