/*
 * Contract between the host game and a channel plug-in. onCreate initialises with the game
 * Activity and reports through InitCallback. login, pay, logout, role data, certification and exit
 * each report through their own callback types. The remaining methods are Activity lifecycle and
 * result events that the host forwards.
 */
package com.sp.sdk.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;

public interface IChannelAPI {
    void onCreate(Activity gameActivity, Bundle savedInstanceState, ConfigParams configParams, InitCallback initCallback);

    void login(LoginCallback loginCallback);

    void logout();

    void pay(String cpOrderId, String productName, String productDesc, String totalFee, PayCallback callBack);

    void setGameData(GameData gameData);

    /**
     * logout takes no callback; this listener hears of logouts, so Example sets it before
     * onCreate.
     */
    void setLogoutListener(LogoutCallback logoutCallback);

    void getCertificationInfo(CertificationInfoCallback callback);

    void exit(ExitListener listener);

    void onActivityResult(Activity gameActivity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity gameActivity, int requestCode, String[] permissions, int[] grantResults);

    void onStart(Activity gameActivity);

    void onResume(Activity gameActivity);

    void onPause(Activity gameActivity);

    void onStop(Activity gameActivity);

    void onRestart(Activity gameActivity);

    void onNewIntent(Activity gameActivity, Intent intent);

    void onBackPressed(Activity gameActivity);

    /**
     * SPChannelAPITest expects this to stop later channel events from reaching callbacks.
     */
    void onDestroy(Activity gameActivity);
}
