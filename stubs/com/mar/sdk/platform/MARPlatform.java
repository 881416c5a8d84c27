/*
 * Stand-in for the publisher's SDK platform. There is no account, billing or analytics service here:
 * init succeeds (1), sign-in succeeds (4) while the network is available and fails (5) without it,
 * the visitor sign-in succeeds, exit goes straight to the game's own exit, events are only logged,
 * and no payment is ever reported.
 */
package com.mar.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mar.sdk.MARSDK;
import com.mar.sdk.SDKParams;
import com.mar.sdk.SDKTools;
import com.mar.sdk.verify.UToken;

public class MARPlatform {
    private static final String TAG = "MARSDK-Platform";
    private static final MARPlatform instance = new MARPlatform();
    private MARInitListener listener;

    public static MARPlatform getInstance() {
        return instance;
    }

    public MARInitListener getInitListener() {
        return listener;
    }

    public void init(Activity activity, MARInitListener listener) {
        MARSDK.getInstance().setContext(activity);
        this.listener = listener;
        listener.onInitResult(1, "init success");
    }

    public void login(Activity activity) {
        if (SDKTools.isNetworkAvailable(activity)) {
            listener.onLoginResult(4, new UToken());
        } else {
            listener.onLoginResult(5, null);
        }
    }

    public void visitorLogin() {
        listener.onLoginResult(4, new UToken());
    }

    public void exitSDK(MARExitListener exitListener) {
        exitListener.onGameExit();
    }

    public void UmCustomEvent(String eventId, SDKParams params) {
        Log.d(TAG, "UmCustomEvent: " + eventId + " " + params);
    }

    public void showProtocol(Context context) {
        Log.d(TAG, "showProtocol: " + context);
    }

    public void setPropDeliveredComplete(String orderId) {
        Log.d(TAG, "setPropDeliveredComplete: " + orderId);
    }
}
