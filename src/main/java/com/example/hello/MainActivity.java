/*
 * Hosts the Cordova web app and acts as the native side of ExcPlug. onCreate stores the activity
 * in the static self field, registers the download listener with DownLoadZip, loads the start page
 * and lays out full screen. initSDK starts MARPlatform, chains login after init, and routes video
 * and interstitial results back to ExcPlug's stored callbacks. Each lifecycle and result hook
 * first forwards to MARSDK and then calls super. After ExcPlug.initFlag is set, back-key events
 * are kept from Cordova and reported to JavaScript through callExitGame.
 */
package com.example.hello;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.example.downloadzip.CallBackListener;
import com.mar.sdk.MARSDK;
import com.mar.sdk.gg.control.MggControl;
import com.mar.sdk.platform.MARExitListener;
import com.mar.sdk.platform.MARInitListener;
import com.mar.sdk.platform.MARPlatform;
import com.mar.sdk.verify.UToken;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity
{
    public static MainActivity self;
    /**
     * Once the SDK is initialised, a back key is never passed to super: the press is swallowed,
     * and only the release calls callExitGame, so one tap notifies JavaScript once. Before
     * initialisation, back behaves normally.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent: " + event.getKeyCode());
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && ExcPlug.initFlag ) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {       // 按键按下

            }else{               // 按键抬起
                ExcPlug.getInstance().callExitGame();
            }
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Lets the SDK run its own exit flow first; the confirmation dialog appears only when the SDK
     * reports onGameExit.
     */
    public void exitGame() {
        MARPlatform.getInstance().exitSDK(new MARExitListener() {
            @Override
            public void onGameExit() {
                // The positive button has an empty handler, so it only dismisses the dialog; the
                // neutral button finishes the activity and ends the process. Being cancelable, the
                // dialog can also be dismissed with back or an outside tap.
                AlertDialog.Builder exitBuilder = new AlertDialog.Builder(MARSDK.getInstance().getContext());
                exitBuilder.setTitle("退出确认");
                exitBuilder.setMessage("主公，现在还早，要不要再玩一会？");
                exitBuilder.setCancelable(true);
                exitBuilder.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                exitBuilder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        MARSDK.getInstance().getContext().finish();
                        System.exit(0);
                    }
                });
                exitBuilder.show();

            }
        });
    }

    public void hideNav() {
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Short-edges cutout mode exists only from Android P, so older devices skip it; the
        // visibility flags then lay content out behind the status bar without hiding it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(params);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * DownLoadZip takes the url first and the name second, the reverse of this method's parameter
     * order.
     */
    void downloadZIP(String gameName, String url) {
        Log.d(TAG, "downloadZIP: " + gameName + url);
        DownLoadZip.getInstance().downloadFile(url, gameName);
    }

    /**
     * Runs on whichever thread DownLoadZip calls back from and relays each stage to ExcPlug's kept
     * download callback.
     */
    CallBackListener downloadListener = new CallBackListener() {
        @Override
        public void downLoadProgress(int progress) {
            // Progress is wrapped as {"progress": n}, so JavaScript can tell it apart from the
            // unzip result, which carries dirPath.
            JSONObject data = new JSONObject();
            try {
                data.put("progress", progress);
                ExcPlug.getInstance().callDownAndUnZip(data);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void downLoadCallBack(int code, Object result) {
        }

        @Override
        public void unZipCallBack(int code, JSONObject result) {
            try {
                // A result without dirPath makes get throw. The exception is rethrown unchecked,
                // so callDownAndUnZip is skipped and the error leaves this callback.
                String dirPath = (String) result.get("dirPath");
                Log.d(TAG, "unZipCallBack: " + dirPath);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            ExcPlug.getInstance().callDownAndUnZip(result);
        }
    };

    public void initSDK() {
        MARPlatform.getInstance().init(this, new MARInitListener() {
            @Override
            public void onInitResult(int resultCode, String msg) {
                // Login is started whatever the init code is; codes 1 and 2 are only logged.
                switch (resultCode) {
                    case 1:
                        Log.d(TAG, "mar init success");
                        break;
                    case 2:
                        Log.d(TAG, "mar init fail");
                        break;
                }
                MARPlatform.getInstance().login(self);
            }

            @Override
            public void onLoginResult(int resultCode, UToken uToken) {
                // On code 4 the ad control configuration is requested. On code 5 a visitor login
                // is tried, but only when the SDK game type is 1. Other codes are ignored.
                switch (resultCode) {
                    case 4:
                        Log.d(TAG, " mar login success");
                        MggControl.getInstance().reqAdControlInfo();
                        break;
                    case 5:
                        Log.d(TAG, "login fail");
                        if (MARSDK.getInstance().getGameType() == 1) {
                            Log.d(TAG, "visitor login ----");
                            MARPlatform.getInstance().visitorLogin();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPayResult(int resultCode, String msg) {

            }

            @Override
            public void onSwitchAccount(UToken usdkToken) {

            }
            @Override
            public void onLogout() {
                Log.d(TAG, "onLogout");
                // Logging out immediately starts a new login, so the app never stays logged out.
                MARPlatform.getInstance().login(self);
            }

            @Override
            public void onRedeemResult(String msg) {

            }

            @Override
            public void onResult(int resultCode, String msg) {
                switch (resultCode) {
                    // 视频播放结果
                    case 100:
                        // The Handler binds to the looper of the thread running this callback, and
                        // the 200 ms delay comes before the stored video callback is answered.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ExcPlug.getInstance().callVideo(msg);
                            }
                        }, 200);
                        break;
                    // 插屏广告调用结果
                    case 101:
                    case 103:
                    case 104:
                    case 105:
                        // Several result codes end the pending interstitial call in the same way;
                        // codes not listed are ignored.
                        ExcPlug.getInstance().callInters();
                        break;
                }
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // self is set before super.onCreate so ExcPlug handlers can reach this activity even while
        // Cordova is still starting.
        self = this;
        super.onCreate(savedInstanceState);
        // enable Cordova apps to be started in the background
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }
        // The listener is registered before the page loads, so it is in place before JavaScript
        // can trigger a download.
        DownLoadZip.getInstance().init(downloadListener);
        loadUrl(launchUrl);
        hideNav();
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            Log.d(TAG, "onKeyDown: " + keyCode);
        // Reports back-key presses to JavaScript after SDK initialisation and returns false
        // instead of letting Cordova handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN) && ExcPlug.initFlag) {
            ExcPlug.getInstance().callExitGame();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Each lifecycle hook below calls MARSDK before super, so the SDK sees events in the same
        // order as the activity.
        MARSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MARSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MARSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        MARSDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        MARSDK.getInstance().onStart();
        super.onStart();
    }

    @Override
    protected void onPause() {
        MARSDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        MARSDK.getInstance().onResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        MARSDK.getInstance().onStop();
        super.onStop();
    }
}
