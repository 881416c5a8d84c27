/*
 * Drives the plugin's device actions on a fresh Page per test, calling actions by name with JSON
 * argument strings and asserting on the answers read back. Device state such as vibration, memory,
 * network and orientation is set or inspected through Robolectric shadows. Most tests start from
 * Page.afterSdkInit, while the start test, the memory test and the back-key test build a plain
 * Page so they can act before sdkInit.
 */
package com.example.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 1, 6 to 10, 12 and 16: the start, and the plugin's device jobs. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startLoadsTheLaunchPageWithThePluginRegistered() throws Exception {
        Page page = new Page();
        // The launch page must be the last URL loaded, and the plugin manager must hold an ExcPlug
        // under that name.
        assertEquals(Page.URL, shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(page.webView.getCordovaWebView().getPluginManager().getPlugin("ExcPlug") instanceof ExcPlug);
    }

    @Test
    public void phoneVibrateIsShortOnlyForShort() throws Exception {
        Page page = Page.afterSdkInit();
        page.exec("phoneVibrate", "[\"short\"]");
        Vibrator vibrator = (Vibrator) page.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // "short" gives 50 ms, and the following "long" call gives 500 ms, so any other argument
        // gets the long vibration.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        page.exec("phoneVibrate", "[\"long\"]");
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void getAssetsListListsTheGameAssets() throws Exception {
        Page page = Page.afterSdkInit();
        // With no game assets under Robolectric the list answer is an empty JSON array.
        assertEquals("s[]", page.answer("getAssetsList", "[]"));
    }

    @Test
    public void getDeviceInfoGivesMemoryInMegabytes() throws Exception {
        Page page = new Page();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 300 MiB plus 5 bytes is expected back as 300, so the extra bytes are dropped when bytes
        // are converted to megabytes.
        memory.availMem = 300L * 1024 * 1024 + 5;
        memory.totalMem = 2048L * 1024 * 1024;
        shadowOf((ActivityManager) page.activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The memory info is set before sdkInit, and getDeviceInfo is asked only afterwards.
        page.exec("sdkInit", "[]");
        assertEquals("s{\"availRuntimeMemory\":300,\"totalRuntimeMemory\":2048}", page.answer("getDeviceInfo", "[]"));
    }

    @Test
    public void getNetworkstatusFollowsTheActiveNetwork() throws Exception {
        Page page = Page.afterSdkInit();
        assertEquals("n1", page.answer("getNetworkstatus", "[]"));
        // With no active network the answer turns from 1 to 0.
        shadowOf((ConnectivityManager) page.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("n0", page.answer("getNetworkstatus", "[]"));
    }

    @Test
    public void setRequestedOrientationIsPortraitOnlyForPortrait() throws Exception {
        Page page = Page.afterSdkInit();
        page.exec("setRequestedOrientation", "[\"portrait\"]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.activity.getRequestedOrientation());
        page.exec("setRequestedOrientation", "[\"landscape\"]");
        // Anything other than "portrait" gives sensor landscape, not fixed landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.activity.getRequestedOrientation());
    }

    @Test
    public void backKeyAnswersTheKeptExitCallbackOncePerPressAfterSdkInit() throws Exception {
        Page page = new Page();
        // The exitGameCall callback id is kept from before sdkInit and answered later, once for
        // each back press.
        String id = page.exec("exitGameCall", "[]");
        page.exec("sdkInit", "[]");
        page.back();
        page.back();
        // Two presses give exactly two answers on that same id, and the activity is not finishing
        // afterwards.
        assertEquals(Arrays.asList("S11 " + id + " []", "S11 " + id + " []"), page.answers());
        assertFalse(page.activity.isFinishing());
    }

    @Test
    public void unknownActionsAndArgsThatAreNotJsonAreLeftUnanswered() throws Exception {
        Page page = Page.afterSdkInit();
        page.exec("noSuchAction", "[]");
        page.exec("getNetworkstatus", "not json");
        // An unknown action and arguments that are not JSON both produce no answer at all.
        assertEquals(Collections.emptyList(), page.answers());
        // The plugin still answers normally after those two calls.
        assertEquals("n1", page.answer("getNetworkstatus", "[]"));
    }
}
