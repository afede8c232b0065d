/*
 * Checks which page PrivacyActivity loads into its WebView for each type extra, and which
 * JavaScript calls it hands the page afterwards. ScriptRecorder is installed as the WebView shadow
 * for the whole class and records those calls. Pages come from the backend's getPolicyInfo answer
 * or from the bundled assets. finishLoading plays the WebView's part by calling the activity's
 * onPageFinished, and only after that are the scripts read. setUp resets the backend and empties
 * the script list, which is static and would otherwise carry over between tests.
 */
package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import app.ad.AdSdk;
import app.databinding.ui.list.media.ApiUrls;
import backend.Backend;

/**
 * The privacy policy, user agreement and purchase notes pages. Robolectric's WebView runs
 * no JavaScript, so the tests look at the URL loaded and the scripts handed to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrivacyActivityTest.ScriptRecorder.class)
public class PrivacyActivityTest {

    /** Keeps every script the activity evaluates (ShadowWebView keeps only the last). */
    @Implements(WebView.class)
    public static class ScriptRecorder extends ShadowWebView {
        /**
         * Static, so every WebView shadow writes into one list that outlives a test; it has to be
         * cleared by hand.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Calling super keeps ShadowWebView's own tracking of the last script.
            super.evaluateJavascript(script, callback);
        }
    }

    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
        backend.reset();
        ScriptRecorder.scripts.clear();
    }

    @Test
    public void consentDialogLinkOpensThePolicyPageTheBackendNames() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Idling lets the startup consent dialog appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_content);
        Spanned text = (Spanned) content.getText();
        // The link span is found from the title's position in the text; a one-character range at
        // its start is enough to hit the span.
        int at = text.toString().indexOf("《隐私政策》");
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(content);

        // The span's click starts PrivacyActivity, and its intent opens the page under test.
        Intent next = shadowOf(start).getNextStartedActivity();
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // The URL is set only after the policy request is answered, so the test waits for it.
        Wait.until(() -> shadowOf(web).getLastLoadedUrl() != null);

        Backend.Request request = backend.requests().stream()
                .filter(r -> r.path.equals("api/getPolicyInfo")).findFirst().get();
        // The request carries the app's package name in the umengid parameter.
        assertEquals("com.jaldedex.ringtone.maker", request.params.get("umengid"));
        // The page loaded is the base URL followed by the path the backend returned.
        assertEquals(ApiUrls.baseUrl + Backend.POLICY_PAGE, shadowOf(web).getLastLoadedUrl());
        // the server's page is complete as it is: nothing is filled in
        finishLoading(web);
        assertTrue(ScriptRecorder.scripts.isEmpty());
    }

    @Test
    public void withoutTheServerPageTheBundledPolicyGetsTheAppsTexts() {
        // With no page in the backend's answer, the activity falls back to the bundled policy
        // asset.
        backend.setPolicyPage(null);
        WebView web = open(0);
        Wait.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).getLastLoadedUrl());

        finishLoading(web);
        List<String> scripts = ScriptRecorder.scripts;
        // Exactly four calls come in this order: company, app name, VIP text, then the ad notice.
        assertEquals("setCompany('铃声制作工作室')", scripts.get(0));
        assertEquals("textModify('铃声制作')", scripts.get(1));
        assertTrue(scripts.get(2).startsWith("setVipContent('全能音乐编辑"));
        assertTrue(scripts.get(3).startsWith("setNotice('6.若您不想接受个性化广告服务"));
        assertEquals(4, scripts.size());
    }

    @Test
    public void purchaseNotesAndUserAgreementAreBundledAndTheNoticeFollowsTheAdSwitch() {
        // Type 2 is the purchase notes page; type 1 below is the user agreement and type 0 the
        // privacy policy.
        WebView vip = open(2);
        assertEquals("file:///android_asset/vip.html", shadowOf(vip).getLastLoadedUrl());
        finishLoading(vip);
        assertTrue(ScriptRecorder.scripts.stream().anyMatch(s -> s.startsWith("setVipContent(")));
        assertTrue(ScriptRecorder.scripts.stream().anyMatch(s -> s.startsWith("setNotice(")));

        ScriptRecorder.scripts.clear();
        // With the ad notice switch off, the same flow sends no setNotice call; the company name
        // is still filled in.
        AdSdk.setAdNoticeOpen(false);
        WebView agreement = open(1);
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(agreement).getLastLoadedUrl());
        finishLoading(agreement);
        assertTrue(ScriptRecorder.scripts.contains("setCompany('铃声制作工作室')"));
        assertFalse(ScriptRecorder.scripts.stream().anyMatch(s -> s.startsWith("setNotice(")));
    }

    private static WebView open(int type) {
        // Only the type extra is set, so the page comes from the intent alone.
        Intent intent = new Intent().putExtra("type", type);
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        return page.findViewById(R.id.webView);
    }

    /** The device's part: the WebView reports the page loaded. */
    private static void finishLoading(WebView web) {
        // The URL last loaded is passed as the finished page, as the WebView would report it.
        web.getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }
}
