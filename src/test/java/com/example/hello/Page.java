package com.example.hello;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.WebViewClient;

import com.mar.sdk.gg.control.MggControl;

import org.apache.cordova.engine.SystemWebView;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A fresh start of the app under Robolectric, with the launch page's part played as cordova.js plays it:
 * the polling bridge mode, calls to the plugin manager, and the answers read from the native-to-JS queue.
 */
class Page {
    static final String URL = "file:///android_asset/www/index.html";
    final MainActivity activity;
    final SystemWebView webView;
    private final int secret;
    private int calls;

    Page() throws Exception {
        ExcPlug.initFlag = false;
        Field requested = MggControl.class.getDeclaredField("requested");
        requested.setAccessible(true);
        requested.setBoolean(MggControl.getInstance(), false);
        activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        webView = (SystemWebView) activity.findViewById(100);
        // the WebView's own part, which Robolectric leaves out: the launch page starts and finishes loading
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, URL, null);
        client.onPageFinished(webView, URL);
        secret = Integer.parseInt(prompt("0", "gap_init:0"));
    }

    static Page afterSdkInit() throws Exception {
        Page page = new Page();
        page.exec("sdkInit", "[]");
        return page;
    }

    private String prompt(String message, String defaultValue) {
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, URL, message, defaultValue, result);
        return result.getStringResult();
    }

    /** cordova.exec(ok, fail, "ExcPlug", action, args); returns the callback id. */
    String exec(String action, String args) {
        String callbackId = "ExcPlug" + ++calls;
        webView.getCordovaWebView().getPluginManager().exec("ExcPlug", action, callbackId, args);
        return callbackId;
    }

    /** Calls the action and gives the first answer without its status and callback id, e.g. "s1001". */
    String answer(String action, String args) {
        String callbackId = exec(action, args);
        return answers().get(0).replace("S01 " + callbackId + " ", "");
    }

    void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Runs what the main looper has, delayed tasks too, then takes each answer from the queue. */
    List<String> answers() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        String encoded = prompt("0", "gap_poll:" + secret);
        List<String> answers = new ArrayList<>();
        for (int start = 0; start < encoded.length(); ) {
            int space = encoded.indexOf(' ', start);
            int end = space + 1 + Integer.parseInt(encoded.substring(start, space));
            answers.add(encoded.substring(space + 1, end));
            start = end;
        }
        return answers;
    }

    /** The answers until none has come for a second: background work has settled. */
    List<String> settle() throws InterruptedException {
        List<String> answers = new ArrayList<>();
        for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 1000; Thread.sleep(50)) {
            List<String> more = answers();
            if (!more.isEmpty()) {
                answers.addAll(more);
                quiet = System.currentTimeMillis();
            }
        }
        return answers;
    }
}
