/*
 * Bridges JavaScript calls from the Cordova web layer to the MARSDK, ad, analytics, device and
 * download services. Cordova calls execute, which checks that the raw arguments parse as a JSON
 * array and then runs the Run registered under the action name on the UI thread. Most handlers
 * answer at once through their CallbackContext. Handlers for video, interstitial, download and
 * exit instead keep the context in a field, and MainActivity later fires it through the matching
 * call* method. The static instance and initFlag are shared with MainActivity, which reads them to
 * reach this plugin and to decide whether to intercept the back key.
 */
package com.example.hello;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.mar.sdk.MARSDK;
import com.mar.sdk.SDKParams;
import com.mar.sdk.SDKTools;
import com.mar.sdk.gg.MARGgPlatform;
import com.mar.sdk.platform.MARPlatform;
import com.mar.sdk.plugin.MARSpecialInterface;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExcPlug extends CordovaPlugin{
    private String TAG = "MARSDK-ExcPlug";
    /**
     * Static so it spans every plugin object in the process; set by sdkInit and read by
     * MainActivity to decide whether back-key presses are routed to JavaScript.
     */
    public static Boolean initFlag = false;
    /**
     * Dispatch table from action name to handler, filled once in the constructor; an action with
     * no entry yields a null Run in doMessage.
     */
    private HashMap<String, Run> hashMap;
    /**
     * Each of these four fields holds the pending JavaScript callback for a result that arrives
     * asynchronously from MainActivity; they are overwritten by the next call of the same action.
     */
    private CallbackContext videoCb;
    private CallbackContext intersCb;
    private CallbackContext downAndUnZipCb;
    private CallbackContext exitGameCb;
    /**
     * One handler per action; rawArgs is the JSON array text from JavaScript, and the handler is
     * responsible for replying through callbackContext, if at all.
     */
    public interface Run {
        public void run(String methodName, String rawArgs, CallbackContext callbackContext);
    }

    /**
     * Returns the object most recently stored in instance; because the constructor also stores
     * itself there, the plugin Cordova creates is the one MainActivity reaches here.
     */
    public static ExcPlug getInstance() {
        if (ExcPlug.instance == null) {
            ExcPlug.instance = new ExcPlug();
        }
        return ExcPlug.instance;
    }
    public static ExcPlug instance;
    /**
     * Registers itself as the shared instance before building the table, so callbacks stored by
     * handlers and fired through getInstance meet on the same object.
     */
    public ExcPlug() {
        instance = this;
        this.hashMap = new HashMap<String, Run>();
        this.hashMap.put("getChannelId", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                // Returns the last four digits of the channel number as a string. For example,
                // 123456 gives "3456", while a channel of 42 makes substring receive -2 and throw,
                // so the catch replies with "".
                int channelId = MARSDK.getInstance().getCurrChannel();
                String channel = channelId + "";
                if (TextUtils.isEmpty(channel)) {
                    channel = "";
                } else {
                    try {
                        channel = channel.substring(channel.length() - 4);
                        Log.d(TAG, "getChannelId:" + channel);
                    } catch (Exception e) {
                        channel = "";
                    }
                }
                callbackContext.success(channel);
            }
        });
        this.hashMap.put("showBanner", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                MARGgPlatform.getInstance().showBanner(0);
            }
        });
        this.hashMap.put("hideBanner", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                MARGgPlatform.getInstance().hideBanner();
            }
        });
        this.hashMap.put("getIntersFlag", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                boolean flag = MARGgPlatform.getInstance().getIntersFlag();
                // Boolean flags are sent to JavaScript as 1 or 0 rather than true or false, and
                // the flag handlers below follow the same convention.
                callbackContext.success(flag ? 1 : 0);
            }
        });
        this.hashMap.put("showInters", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                // No reply is sent here; callInters answers this callback once MainActivity
                // receives an interstitial result.
                intersCb = callbackContext;
                MARGgPlatform.getInstance().showInters();
            }
        });
        this.hashMap.put("getVideoFlag", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                boolean flag = MARGgPlatform.getInstance().getVideoFlag();
                Log.d(TAG, "video flag:" + flag);
                callbackContext.success(flag ? 1 : 0);
            }
        });
        this.hashMap.put("showVideo", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                // The reply waits for callVideo, which MainActivity invokes 200 ms after the video
                // result arrives.
                videoCb = callbackContext;
                MARGgPlatform.getInstance().showVideo();
            }
        });
        this.hashMap.put("getNativeIconFlag", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                boolean flag = MARGgPlatform.getInstance().getFloatIconFlag();
                callbackContext.success(flag ? 1 : 0);
            }
        });
        this.hashMap.put("showNativeIcon", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                // Expects [x, y] as fractions of the screen. Any value outside 0 to 1 is reset to
                // 0, so [0.5, 1.2] shows the icon at (0.5, 0). With fewer than two elements or bad
                // JSON, the icon still shows at whatever x and y hold, starting from (0, 0).
                double x = 0;
                double y = 0;
                try {
                    JSONArray jsonArray = new JSONArray(rawArgs);
                    if (jsonArray.length() < 2) {
                        Log.e(TAG, "showNativeIcon 缺少参数 x | y.");
                    }else {
                        x = jsonArray.getDouble(0);
                        y = jsonArray.getDouble(1);
                        if (x < 0 || x > 1) x = 0;
                        if (y < 0 || y > 1) y = 0;
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                MARGgPlatform.getInstance().showFloatIcon(x, y);
            }
        });
        this.hashMap.put("hideNativeIcon", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                MARGgPlatform.getInstance().hideFloatIcon();
            }
        });
        this.hashMap.put("getNativeImageFlag", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                boolean flag = MARGgPlatform.getInstance().getBigNativeFlag();
                callbackContext.success(flag ? 1 : 0);
            }
        });
        this.hashMap.put("showNativeImage", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                MARGgPlatform.getInstance().showBigNative();
            }
        });
        this.hashMap.put("hideNativeImage", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                MARGgPlatform.getInstance().hideBigNative();
            }
        });
        this.hashMap.put("phoneVibrate", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                Vibrator vibrator = (Vibrator)MARSDK.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);
                try {
                    JSONArray jsonArray = new JSONArray(rawArgs);
                    String type = jsonArray.getString(0);
                    // Only the exact string "short" gives a 50 ms buzz, and any other string gives
                    // 500 ms; a missing argument throws and is logged, so the device does not
                    // vibrate.
                    if (type.equals("short")) {
                        vibrator.vibrate(50);
                    } else {
                        vibrator.vibrate(500);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
        this.hashMap.put("exitTheGame", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                Log.e(TAG, "exitTheGame");
                if (initFlag) {
                }
            }
        });
        this.hashMap.put("getAssetsList", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                Log.d(TAG, "getAssetsList");
                try {
                    // Lists the names under www/assets in the APK and replies with them as a JSON
                    // array string built by hand, for example ["a.png","b.json"].
                    String[] assetNames = MARSDK.getInstance().getContext().getAssets().list("www/assets");
                    String res = "[";
                    // The closing bracket is appended only after the last name, so an empty list
                    // needs the separate "[]" case below.
                    for (int i=0; i<assetNames.length; i++) {
                        res = res + "\""+assetNames[i]+"\"";
                        if (i != assetNames.length-1) {
                            res = res + ",";
                        }else {
                            res = res + "]";
                        }
                    }
                    if (assetNames.length == 0) {
                        res = "[]";
                    }
                    Log.d(TAG, "run: " + res);
                    callbackContext.success(res);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
        this.hashMap.put("reportAnalytics", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                try {
                    // Expects [eventId, {key: value, ...}]; the object is flattened into SDKParams
                    // by json2params before the event is sent.
                    JSONArray jsonArray = new JSONArray(rawArgs);
                    String eventId = jsonArray.getString(0);
                    JSONObject jsonObj = jsonArray.getJSONObject(1);
                    SDKParams sdkParams = json2params(jsonObj);
                    MARPlatform.getInstance().UmCustomEvent(eventId, sdkParams);
                    Log.d(TAG, "reportAnalytics: " + eventId + "  " + sdkParams);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
        this.hashMap.put("downAndUnZip", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                    Log.d(TAG, "run: " + rawArgs);
                    try {
                        // The callback is stored before parsing and is kept alive by
                        // callDownAndUnZip, so progress updates and the final unzip result all
                        // reach this same JavaScript callback.
                        downAndUnZipCb = callbackContext;
                        JSONArray jsonArray = new JSONArray(rawArgs);
                        String gameName  =  jsonArray.getString(0);
                        String gameUrl  =  jsonArray.getString(1);
                        Log.e(TAG,  gameName + ": " + gameUrl);
                        // MainActivity.downloadZIP hands the url and name to DownLoadZip, whose
                        // listener calls back into callDownAndUnZip.
                        MainActivity.self.downloadZIP(gameName, gameUrl);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
            }
        });
        this.hashMap.put("openProtocol", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                MARPlatform.getInstance().showProtocol(MARSDK.getInstance().getContext());
            }
        });
        this.hashMap.put("sdkInit", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                // initFlag is static, so SDK initialisation runs at most once per process even if
                // JavaScript calls sdkInit repeatedly; setting it also enables back-key
                // interception in MainActivity.
                if (!initFlag) {
                    Log.d(TAG, "sdkInit:");
                    MainActivity.self.initSDK();
                    initFlag = true;
                }
            }
        });

        this.hashMap.put("jsConsole", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                try {
                    JSONArray jsonArray = new JSONArray(rawArgs);
                    // Expects [type, [values...]]; only the exact string "error" logs at error
                    // level, and every other type logs at debug level.
                    String type = jsonArray.getString(0);
                    JSONArray parm = jsonArray.getJSONArray(1);
                    if ("error".equals(type)) {
                        Log.e(TAG, "jsConsole.error: " + parm);
                    }else {
                        Log.d(TAG, "jsConsole.log: " + parm);
                    }

                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
        this.hashMap.put("getDeviceInfo", new Run() {
            public void run(String methodName, String rawArgs, CallbackContext callbackContext) {
                ActivityManager activityManager = (ActivityManager) MARSDK.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memInfo);
                // Byte counts are divided down to whole megabytes with integer division, so
                // 3,221,225,472 bytes becomes 3072 and any remainder is dropped.
                int availMBRT = (int) (memInfo.availMem / (1024 * 1024));
                int totalMBRT = (int) (memInfo.totalMem / (1024 * 1024));
                Log.d(TAG, "getDeviceInfo:" + availMBRT + "/" + totalMBRT);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("availRuntimeMemory", availMBRT);
                    jsonObject.put("totalRuntimeMemory", totalMBRT);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Replies with the JSON as a string, for example
                // {"availRuntimeMemory":1024,"totalRuntimeMemory":3072}, so JavaScript has to
                // parse it.
                callbackContext.success(jsonObject.toString());
                Log.d(TAG, "getDeviceInfo:" + jsonObject);
            }
        });
        this.hashMap.put("showGameView", new Run() {
            public void run(String methodName, String args, CallbackContext callbackContext) {
              Log.d(TAG, "showWebView:"+ args);
            }
        });
        this.hashMap.put("showMainView", new Run() {
            public void run(String methodName, String args, CallbackContext callbackContext) {
            }
        });
        this.hashMap.put("buyProps", new Run() {
            public void run(String methodName, String args, CallbackContext callbackContext) {
            }
        });
        this.hashMap.put("payComplete", new Run() {
            public void run(String methodName, String args, CallbackContext callbackContext) {
                MARPlatform.getInstance().setPropDeliveredComplete(null);
            }
        });
        this.hashMap.put("getNetworkstatus", new Run() {
            public void run(String methodName, String args, CallbackContext callbackContext) {
                boolean flag = SDKTools.isNetworkAvailable(MARSDK.getInstance().getContext());
                callbackContext.success(flag ? 1 : 0);
            }
        });
        this.hashMap.put("exitGameCall", new Run() {
            public void run(String methodName, String args, CallbackContext callbackContext) {
                exitGameCb = callbackContext;
            }
        });
        this.hashMap.put("getOPPOShowMoreGameFlag", new Run() {
            public void run(String methodName, String args, CallbackContext callbackContext) {
                // Uses the same last-four-digits extraction as getChannelId and replies 1 only
                // when those digits equal "1007".
                String channel = MARSDK.getInstance().getCurrChannel() + "";
                if (TextUtils.isEmpty(channel)) {
                    channel = "";
                } else {
                    try {
                        channel = channel.substring(channel.length() - 4);
                        Log.e(TAG, "getChannelId:" + channel);
                    } catch (Exception e) {
                        channel = "";
                    }
                }
                boolean flag = channel.equals("1007");
                callbackContext.success(flag ? 1 : 0);
            }
        });
        this.hashMap.put("showOPPOMoreGame", new Run() {
            public void run(String methodName, String args, CallbackContext callbackContext) {
                MARSpecialInterface.getInstance().gotoMoreGame();
            }
        });
        this.hashMap.put("setRequestedOrientation", new Run() {
            public void run(String methodName, String args, CallbackContext callbackContext) {
                try {
                    JSONArray jsonArray = new JSONArray(args);
                    String type = jsonArray.getString(0);
                    // Only the exact string "portrait" locks portrait orientation; anything else
                    // selects sensor landscape, which can flip between the two landscape
                    // directions.
                    if (type.equals("portrait")) {
                        MARSDK.getInstance().getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        MARSDK.getInstance().getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
        this.hashMap.put("setUser", new Run() {
            public void run(String methodName, String args, CallbackContext callbackContext) {
                try {
                    JSONArray jsonArray = new JSONArray(args);
                    // Takes the first array element as a JSON object and passes it to the ad
                    // platform as serialized text.
                    JSONObject user = jsonArray.getJSONObject(0);
                    Log.d(TAG, "setUser:" + user.toString());
                    MARGgPlatform.getInstance().setUserProperty(user.toString());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
        this.hashMap.put("exitGame", new Run() {
            public void run(String methodName, String args, CallbackContext callbackContext) {
                MainActivity.self.exitGame();
            }
        });
    }

    /**
     * Dispatch is posted to the UI thread, so every handler runs there and execute returns before
     * the handler has run. An unknown action makes run null, and the resulting exception is caught
     * and logged inside the Runnable.
     */
    private void doMessage(final String methodName, final String rawArgs, CallbackContext callbackContext) throws Exception {
        final Run run = this.hashMap.get(methodName);
        MainActivity.self.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    run.run(methodName, rawArgs, callbackContext);
                } catch (Exception e) {
                    Log.e(TAG, "doMessage:" + methodName + ": " + e.toString());
                }
            }
        });
    }

    /**
     * Copies each top-level entry of the object into SDKParams by its runtime boxed type. Values
     * of any other type, such as nested objects, arrays or JSON null, are skipped without notice.
     */
    private SDKParams json2params(JSONObject jsonObj) throws JSONException {
        SDKParams sdkParams = new SDKParams();
        Iterator<String> keys = jsonObj.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            Object obj = jsonObj.get(key);
            Class cls = obj.getClass();
            if (cls == String.class) {
                sdkParams.put(key, (String)obj);
            } else if (cls == Integer.class) {
                sdkParams.put(key, (int)obj);
            } else if (cls == Float.class) {
                sdkParams.put(key, (float)obj);
            } else if (cls == Double.class) {
                sdkParams.put(key, (double)obj);
            } else if (cls == char.class) {
                sdkParams.put(key, (char)obj);
            } else if (cls == Long.class) {
                sdkParams.put(key, (long)obj);
            } else if (cls == Boolean.class) {
                sdkParams.put(key, (boolean)obj);
            } else if (cls == Short.class) {
                sdkParams.put(key, (short)obj);
            }
        }
        return sdkParams;
    }

    /**
     * Parsing rawArgs here only validates and logs it. If it is not a JSON array, the exception is
     * logged and no handler runs. The method returns true in every case, so Cordova never reports
     * the action as unknown.
     */
    public boolean execute(String methodName, final String rawArgs, CallbackContext callbackContext) throws JSONException {
        try {
            JSONArray jsonArray = new JSONArray(rawArgs);
            Log.d(TAG, "execute:" + methodName + "-" + jsonArray);
            doMessage(methodName, rawArgs, callbackContext);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return true;
    }

    /**
     * Sends the video result text once and then clears the field, so a second result without a new
     * showVideo call is dropped.
     */
    public void callVideo(String args) {
        if (this.videoCb != null) {
            this.videoCb.success(args);
        }
        this.videoCb = null;
    }

    /**
     * Answers the stored interstitial callback once with no payload, then clears it.
     */
    public void callInters() {
        if (this.intersCb != null) {
            this.intersCb.success();
        }
        this.intersCb = null;
    }

    /**
     * Keep-callback leaves the JavaScript callback open, so this can fire many times: once for
     * each progress update and again with the unzip result.
     */
    public void callDownAndUnZip(JSONObject filePath) {
        if (this.downAndUnZipCb != null){
            PluginResult result = new PluginResult(PluginResult.Status.OK, filePath.toString());
            result.setKeepCallback(true);
            this.downAndUnZipCb.sendPluginResult(result);
        }
    }

    /**
     * Sends an empty JSON array with keep-callback set, so every intercepted back-key press can
     * notify the same JavaScript callback registered by exitGameCall.
     */
    public void callExitGame() {
        if (this.exitGameCb != null){
            JSONArray jsonArray = new JSONArray();
            PluginResult result = new PluginResult(PluginResult.Status.OK, jsonArray);
            result.setKeepCallback(true);
            this.exitGameCb.sendPluginResult(result);
        }
    }

    public void backHome() {

    }
}
