/*
 * Stand-in for the publisher's SDK, which no registry serves: only the members that the app calls.
 * It keeps the Activity that MARPlatform.init was given and reads the channel and the game type
 * from the app's manifest <meta-data>. The lifecycle hooks have nothing to do here.
 */
package com.mar.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MARSDK {
    private static final MARSDK instance = new MARSDK();
    private Activity context;

    public static MARSDK getInstance() {
        return instance;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public Activity getContext() {
        return context;
    }

    public int getCurrChannel() {
        return metaData().getInt("mar.channel");
    }

    public int getGameType() {
        return metaData().getInt("mar.gameType");
    }

    private Bundle metaData() {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}

    public void onNewIntent(Intent intent) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {}
}
