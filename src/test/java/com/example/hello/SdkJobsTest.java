/*
 * Drives the actions that go through the publisher's SDK: sign-in on init, ad readiness and
 * display, channel id, native icon placement, analytics and the exit dialog. Helpers read the four
 * ad-readiness flags as one string and edit the package's manifest meta-data so later reads of
 * channel and game type see new values. Further helpers switch off the active network and read the
 * latest log line for a tag. Ad display and analytics leave only log lines, so several tests
 * assert on those.
 */
package com.example.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** Jobs 2 to 5 and 13: the publisher's SDK through the plugin. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    /**
     * Concatenates the inters, video, native icon and native image answers, so "n0n0n0n0" means no
     * kind of ad is ready yet.
     */
    private static String adFlags(Page page) {
        return page.answer("getIntersFlag", "[]") + page.answer("getVideoFlag", "[]")
                + page.answer("getNativeIconFlag", "[]") + page.answer("getNativeImageFlag", "[]");
    }

    private static Bundle metaData(Page page) {
        // Returns Robolectric's mutable meta-data bundle for this package, so values put into it
        // are seen by any later read of the meta-data.
        return shadowOf(page.activity.getPackageManager()).getInternalMutablePackageInfo("com.example.hello").applicationInfo.metaData;
    }

    private static void goOffline(Page page) {
        shadowOf((ConnectivityManager) page.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static String lastLog(String tag) {
        // Throws when nothing has been logged under the tag, because it indexes the last entry of
        // an empty list.
        return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
    }

    @Test
    public void sdkInitSignsInOnceAndMakesTheAdsReady() throws Exception {
        Page page = new Page();
        assertEquals("n0n0n0n0", adFlags(page));
        page.exec("sdkInit", "[]");
        // Calling sdkInit twice must still leave no answer in the queue.
        page.exec("sdkInit", "[]");
        assertEquals(Collections.emptyList(), page.answers());
        assertEquals("n1n1n1n1", adFlags(page));
    }

    @Test
    public void offlineTheVisitorSignInLeadsToAdsOnlyForGameTypeOne() throws Exception {
        Page page = new Page();
        goOffline(page);
        page.exec("sdkInit", "[]");
        // Offline, with the default game type, the visitor sign-in still makes the ads ready.
        assertEquals("n1n1n1n1", adFlags(page));

        page = new Page();
        goOffline(page);
        // Game type 2 offline leaves every ad flag at 0.
        metaData(page).putInt("mar.gameType", 2);
        page.exec("sdkInit", "[]");
        assertEquals("n0n0n0n0", adFlags(page));
    }

    @Test
    public void videoAnswers200MillisecondsLaterAndIntersWhenItEnds() throws Exception {
        Page page = Page.afterSdkInit();
        String video = page.exec("showVideo", "[]");
        // After 199 ms the video answer is still pending, so the inters call made now is answered
        // first once the looper runs idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        String inters = page.exec("showInters", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        // The inters answer must come before the video answer even though the video was asked
        // first.
        assertEquals(Arrays.asList("S01 " + inters + " sOK", "S01 " + video + " s1"), page.answers());
    }

    @Test
    public void channelIdIsItsLastFourDigitsAndMoreGamesWants1007() throws Exception {
        Page page = Page.afterSdkInit();
        // With the manifest's channel the id is 1001 and more games is off.
        assertEquals("s1001 n0", page.answer("getChannelId", "[]") + " " + page.answer("getOPPOShowMoreGameFlag", "[]"));
        metaData(page).putInt("mar.channel", 55661007);
        // 55661007 gives its last four digits, 1007, which switches more games on.
        assertEquals("s1007 n1", page.answer("getChannelId", "[]") + " " + page.answer("getOPPOShowMoreGameFlag", "[]"));
        metaData(page).putInt("mar.channel", 123);
        // A channel with fewer than four digits gives an empty id and more games off.
        assertEquals("s n0", page.answer("getChannelId", "[]") + " " + page.answer("getOPPOShowMoreGameFlag", "[]"));
    }

    @Test
    public void showNativeIconKeepsXAndYWithinZeroToOne() throws Exception {
        Page page = Page.afterSdkInit();
        // An x above 1 is shown as 0.0, not as 1, while a y within range is kept.
        page.exec("showNativeIcon", "[1.5,0.25]");
        assertEquals("shown: {floatIcon=0.0,0.25}", lastLog("MARSDK-Gg"));
        // A missing y also becomes 0.0.
        page.exec("showNativeIcon", "[0.5]");
        assertEquals("shown: {floatIcon=0.0,0.0}", lastLog("MARSDK-Gg"));
    }

    @Test
    public void reportAnalyticsHandsOverTypedValues() throws Exception {
        Page page = Page.afterSdkInit();
        // The score exceeds the int range, so it checks that long, int, double and boolean values
        // all pass through with their values kept.
        page.exec("reportAnalytics", "[\"level_end\",{\"name\":\"boss\",\"level\":3,\"score\":12345678901,\"rate\":0.5,\"won\":true}]");
        // Keys appear in the order they were put, since SDKParams keeps a LinkedHashMap.
        assertEquals("UmCustomEvent: level_end {name=boss, level=3, score=12345678901, rate=0.5, won=true}",
                lastLog("MARSDK-Platform"));
    }

    @Test
    public void exitGameShowsTheAppsOwnDialogAndStays() throws Exception {
        Page page = Page.afterSdkInit();
        page.exec("exitGame", "[]");
        // answers() runs the main looper, which lets the dialog be shown.
        page.answers();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出确认", shadowOf(dialog).getTitle().toString());
        assertEquals("一会再玩", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // Pressing the positive button must close the dialog without finishing the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(page.activity.isFinishing());
    }
}
