/*
 * Tests the launch screen's first-run agreement popups and the two web pages. launch() resets
 * APP_STATUS and starts whichever activity the manifest marks as launcher. fade() steps the clock
 * one frame at a time through the launch fade and asserts that nothing appears before its end,
 * then lets the rest of the fade and the server's reply through. The agreement tests then click
 * inside the popup windows and read the user_aggrement value stored through App. checkWebPage
 * drives each web activity's WebViewClient callbacks by hand.
 */
package com.example.haixing_driver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.syrabex.tripbus.ui.login.AccountLoginActivity;

import com.example.haixing_driver.application.App;
import com.example.haixing_driver.ui.login.WebActivity;
import com.example.haixing_driver.ui.login.WebUserAggrementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndWebTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity launch() throws Exception {
        // The launcher must change APP_STATUS from 0 to 1 during setup, so the test starts it at 0
        // rather than with a value left by another test.
        App.Companion.setAPP_STATUS(0);
        ShadowChoreographer.setPaused(true); // one frame per clock step: the fade takes its real 3 s
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> cls = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        assertEquals(1, App.Companion.getAPP_STATUS());
        return activity;
    }

    private void fade(Activity start) {
        // Takes 182 steps of 16 ms, which is 2912 ms and still short of the 3 s fade.
        for (int t = 0; t < 2900; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // Before the fade ends, neither the agreement popup nor the next screen may appear.
        assertNull(shadowOf(app).getLatestPopupWindow());
        assertNull(shadowOf(start).peekNextStartedActivity());
        // frames that auto-advance the clock again, so the rest of the fade and the server's reply get through
        ShadowChoreographer.setPaused(false);
        // 600 ms more carries the clock to about 3.5 s, past the end of the fade.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private PopupWindow popup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The latest popup may be an older, dismissed one, so it must also be showing.
        assertTrue(popup != null && popup.isShowing());
        return popup;
    }

    private static void click(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
    }

    private static String nextActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Gives null when nothing was started. getNextStartedActivity consumes the intent it
        // returns, so a second call sees the next one.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsAgreementAndAgreeOpensLogin() throws Exception {
        Activity start = launch();
        fade(start);
        // A non-empty image_suffix marks the startup request as answered.
        idleUntil(() -> !App.get("image_suffix", "").isEmpty());
        assertEquals("http://127.0.0.1/GGCX/weixin/showImage.ap?imagePath=/", App.get("image_suffix", ""));
        PopupWindow popup = popup();
        // While the popup is up the stored value is 0, distinct from the -1 default used when
        // nothing is stored.
        assertEquals(0, (int) App.get("user_aggrement", -1));

        TextView tip = popup.getContentView().findViewById(R.id.user_tip);
        Spanned text = (Spanned) tip.getText();
        // There is exactly one clickable span, covering the privacy-policy title with its
        // brackets.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // The span is invoked directly, because a click on the TextView would not pick a span by
        // position.
        links[0].onClick(tip);
        Intent web = shadowOf(start).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("隐私政策", web.getStringExtra("extra_title"));

        // Agreeing stores 1, starts the login screen, finishes the launch screen and closes the
        // popup.
        click(popup, R.id.tv_btn_agree);
        assertEquals(1, (int) App.get("user_aggrement", -1));
        assertEquals(AccountLoginActivity.class.getName(), nextActivity(start));
        assertTrue(start.isFinishing());
        assertFalse(popup.isShowing());
    }

    @Test
    public void disagreeAsksAgainThenContinueReopensAndSecondDisagreeFinishes() throws Exception {
        Activity start = launch();
        fade(start);
        PopupWindow first = popup();
        // A first refusal replaces the popup with one offering to continue, and the launch screen
        // stays open. Continuing brings back the agreement popup with the value still 0. Refusing
        // again and confirming with the unagree-continue button finishes the screen without
        // starting anything.
        click(first, R.id.tv_btn_unagree);
        PopupWindow second = popup();
        assertFalse(first.isShowing());
        assertFalse(start.isFinishing());
        assertNotNull(second.getContentView().findViewById(R.id.tv_btn_agree_continue));

        click(second, R.id.tv_btn_agree_continue);
        PopupWindow again = popup();
        assertFalse(second.isShowing());
        assertNotNull(again.getContentView().findViewById(R.id.tv_btn_agree));
        assertEquals(0, (int) App.get("user_aggrement", -1));

        click(again, R.id.tv_btn_unagree);
        click(popup(), R.id.tv_btn_unagree_continue);
        assertTrue(start.isFinishing());
        assertEquals(0, (int) App.get("user_aggrement", -1));
        assertNull(nextActivity(start));
    }

    @Test
    public void laterLaunchSkipsAgreement() throws Exception {
        // With 1 stored beforehand, the launch goes straight to login after the fade and shows no
        // popup.
        App.set("user_aggrement", 1);
        Activity start = launch();
        fade(start);
        assertNull(shadowOf(app).getLatestPopupWindow());
        assertEquals(AccountLoginActivity.class.getName(), nextActivity(start));
        assertTrue(start.isFinishing());
    }

    /**
     * Builds the page with or without extra_title, then checks the toolbar text and the URL the
     * WebView was asked to load. Robolectric's WebView loads nothing, so the page callbacks are
     * called directly on the client the activity installed: the progress bar hides after
     * onPageFinished and shows again after onPageStarted. Destroying the activity must also
     * destroy its WebView.
     */
    private static void checkWebPage(Class<? extends Activity> cls, String title, String expectedTitle, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (title != null) intent.putExtra("extra_title", title);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        Activity activity = controller.get();
        assertEquals(expectedTitle, ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View progress = activity.findViewById(R.id.progressBar);
        client.onPageFinished(webView, url);
        assertEquals(View.GONE, progress.getVisibility());
        client.onPageStarted(webView, url, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        controller.destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void webPagesShowTitleLoadUrlAndToggleProgress() {
        String privacy = "https://portal.example/GGCX/app/personMentDriver.ap";
        String agreement = "https://portal.example/GGCX/app/agreement.ap";
        // Without a title each activity shows its own default, and a given title replaces it. The
        // URL stays fixed per activity either way.
        checkWebPage(WebActivity.class, null, "隐私政策", privacy);
        checkWebPage(WebActivity.class, "关于", "关于", privacy);
        checkWebPage(WebUserAggrementActivity.class, null, "用户协议", agreement);
        checkWebPage(WebUserAggrementActivity.class, "注册协议", "注册协议", agreement);
    }
}
