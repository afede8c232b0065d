/*
 * Drives the VIP center under Robolectric against the local Backend server and checks the plan and
 * price it shows, the order it sends and where payment goes. Each test sets the backend's pay
 * switches and reloads them into FuncSwitchUtils. It then signs a user in through TestUsers and
 * opens the screen, waiting until the three plans are laid out. Pay links are followed by fetching
 * the cashier page over HTTP and handing its link to the screen's WebViewClient. Every opened
 * controller goes in opened so tearDown can destroy it. The static dialog helpers at the end also
 * serve VipFeedbackActivityTest.
 */
package com.jaldedex.ringtone.maker.loginAndVip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ui.common.util.click.ClickDebouncer;
import app.databinding.ui.list.media.UserManager;

import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.TestUsers;
import com.jaldedex.ringtone.maker.Wait;
import com.jaldedex.ringtone.maker.entity.WebAppInterface;
import com.jaldedex.ringtone.maker.loginAndVip.model.User;
import com.jaldedex.ringtone.maker.util.FuncSwitchUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import backend.Backend;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The VIP center's plans and pay methods, paying on the H5 page or in WeChat. */
@RunWith(RobolectricTestRunner.class)
public class VipCenterActivityTest {
    /**
     * Controllers of the screens opened through openVipCenter or built in a test; tearDown
     * destroys each one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Backend backend;

    @Before
    public void setUp() {
        // Backend.start gives the one server of the process, so all tests share it; reset drops
        // the last test's requests, accounts and switches.
        backend = Backend.start();
        backend.reset();
        // Each test starts signed out, so only the user it signs in reaches the screen.
        UserManager.getInstance().logout();
    }

    /** Screens left open would take the next test's events; the switches go back to the default. */
    @After
    public void tearDown() {
        opened.forEach(ActivityController::destroy);
        backend.reset();
        // reset has put the backend back to payMethod 1 and wxPayMethod 1. FuncSwitchUtils keeps
        // what it loaded last until it loads again, so the switches are reloaded and waited for
        // here.
        loadSwitches(1, 1);
    }

    @Test
    public void buyingOnTheH5PageLeavesTheUserUnpaid() throws Exception {
        loadSwitches(1, 1);
        User user = TestUsers.signIn("buyer");
        VipCenterActivity vip = openVipCenter();
        // 88 is the year plan, the one queryVipPriceByKey marks isSelect 1, so the screen opens
        // with it chosen.
        assertEquals("88", text(vip, R.id.tvTotalPrice));
        ((RecyclerView) vip.findViewById(R.id.rvVipConfig)).getChildAt(1).performClick();
        // Row 1 is the quarter plan (id 12, price 39.9, original 99), which the price fields now
        // show.
        assertEquals("39.9", text(vip, R.id.tvTotalPrice));
        assertEquals("原价¥99", text(vip, R.id.tvOriginPrice));

        tap(vip, R.id.openVip);
        // The agreement is not ticked in this test, so openVip brings up the agreement dialog, and
        // its tvOpenVip goes on to start the pay page.
        tapInDialog(R.id.tvOpenVip);
        Intent payIntent = shadowOf(vip).getNextStartedActivity();
        // The order reaches the pay page as a URL whose query holds the plan id, the user, the pay
        // type and the order code checked below.
        Uri order = Uri.parse(payIntent.getStringExtra("OrderUrl"));
        assertEquals("12", order.getQueryParameter("vipPriceId"));
        assertEquals("buyer", order.getQueryParameter("username"));
        assertEquals(user.getId(), order.getQueryParameter("userid"));
        assertEquals("wxpay", order.getQueryParameter("type"));

        ActivityController<H5PayActivity> page = Robolectric.buildActivity(H5PayActivity.class, payIntent).setup();
        opened.add(page);
        WebView web = page.get().findViewById(R.id.webView);
        String link = followPayLink(web);
        assertTrue(link, link.startsWith("weixin://wap/pay?"));
        Intent wechat = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wechat.getAction());
        assertEquals(link, wechat.getDataString());

        // back from WeChat: the page asks whether the payment is done
        page.pause();
        // The real sleep lets wall-clock time pass between pause and resume, as a trip out to
        // WeChat would.
        Thread.sleep(700);
        page.resume();
        tapInDialog(R.id.tvFinish);
        assertTrue(page.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page.get()).getResultCode());

        // Robolectric does not pass the pay page's result back by itself, so it is delivered here
        // with the intent that started the page.
        shadowOf(vip).receiveResult(payIntent, Activity.RESULT_OK, null);
        // The result makes the center query orderApi/getOrderStatus, and the backend answers 1
        // (unpaid) every time. The tips dialog is waited for before the queries are counted.
        Wait.until(() -> dialogWith(vip.getString(R.string.text_vip_result_tips)));
        List<Backend.Request> asked = backend.requests().stream()
                .filter(r -> r.path.equals("orderApi/getOrderStatus")).collect(Collectors.toList());
        // Three status queries for this one order; if the screen's polling count changes, this
        // fails.
        assertEquals(3, asked.size());
        // orderNo is the code from the pay URL, and userId is the signed-in user's id.
        assertEquals(order.getQueryParameter("code"), asked.get(0).params.get("orderNo"));
        assertEquals(user.getId(), asked.get(0).params.get("userId"));
        // No query was answered paid, so the user stays non-VIP.
        assertFalse(UserManager.getInstance().isVip());
    }

    @Test
    public void wechatAppPayFindsNoWechat() {
        // wxPayMethod 2 makes queryVipPriceByKey answer isWechatAppPay true, so WeChat is paid
        // through the app rather than the H5 page.
        loadSwitches(1, 2);
        TestUsers.signIn("app-payer");
        VipCenterActivity vip = openVipCenter();
        // the box is ticked first, so no agreement dialog comes up
        TextView agree = vip.findViewById(R.id.buyNow);
        ((Spanned) agree.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(agree);
        tap(vip, R.id.openVip);
        Wait.until(() -> dialogWith("未安装微信或微信版本过低"));
        Backend.Request order = backend.requests().stream()
                .filter(r -> r.path.equals("wxPayOnConfig/createOrderOnPackageName")).findFirst().get();
        // 14 is the year plan, still preselected because no plan was tapped.
        assertEquals("14", order.params.get("vipPriceId"));
        assertEquals("app-payer", order.params.get("username"));
        assertFalse(dialogWith("我已阅读并同意《购买协议》"));
        // App pay starts no pay page and no other activity.
        assertNull(shadowOf(vip).getNextStartedActivity());
    }

    @Test
    public void alipayOnlySwitchPaysThroughTheAlipayLink() throws Exception {
        // payMethod 3 leaves only Alipay: the WeChat button is hidden and Alipay is checked from
        // the start.
        loadSwitches(3, 1);
        TestUsers.signIn("ali-payer");
        VipCenterActivity vip = openVipCenter();
        assertEquals(View.GONE, vip.findViewById(R.id.rbWechat).getVisibility());
        assertTrue(((android.widget.RadioButton) vip.findViewById(R.id.rbAlipay)).isChecked());

        // declining the agreement buys nothing
        tap(vip, R.id.openVip);
        // tvCancel closes the agreement dialog without starting anything; the second try confirms.
        tapInDialog(R.id.tvCancel);
        assertNull(shadowOf(vip).getNextStartedActivity());
        tap(vip, R.id.openVip);
        tapInDialog(R.id.tvOpenVip);
        Intent payIntent = shadowOf(vip).getNextStartedActivity();
        assertEquals("alipay", payIntent.getStringExtra("PayType"));

        ActivityController<H5PayActivity> page = Robolectric.buildActivity(H5PayActivity.class, payIntent).setup();
        opened.add(page);
        String link = followPayLink(page.get().findViewById(R.id.webView));
        assertTrue(link, link.startsWith("alipays://platformapi/startapp?"));
        assertEquals(link, shadowOf(page.get()).getNextStartedActivity().getDataString());

        // the page asks twice for its loading dialog; leaving the page hides it
        WebAppInterface js = (WebAppInterface) shadowOf((WebView) page.get().findViewById(R.id.webView))
                .getJavascriptInterface("AndroidJs");
        // Two calls in a row must still leave no loading dialog showing after one pause.
        js.showH5Loading();
        js.showH5Loading();
        page.pause();
        assertFalse(dialogWith("加载中"));
    }

    @Test
    public void leavingAsNonVipShowsTheBuyDialogAndAVipLeavesAtOnce() {
        // A VIP's back press closes the screen at once, with no buy dialog.
        TestUsers.signInVip("member");
        VipCenterActivity member = openVipCenter();
        member.onBackPressed();
        assertTrue(member.isFinishing());

        // an activity config with no coupons
        backend.setCouponsOffered(false);
        TestUsers.signIn("leaver");
        VipCenterActivity vip = openVipCenter();
        // The back press is tried only after the activity config has been asked for, so the dialog
        // it shows is built from that answer with no coupons.
        Wait.until(() -> backend.requests().stream().anyMatch(r -> r.path.equals("api/vip/queryActivityConfig")));
        vip.onBackPressed();
        // A non-VIP's back press keeps the screen open behind the buy dialog; tvClose on that
        // dialog lets the user leave.
        assertFalse(vip.isFinishing());
        tapInDialog(R.id.tvClose);
        assertTrue(vip.isFinishing());
    }

    @Test
    public void theRenewLinkOpensTheVipCenterWhoseCouponIsClaimedAndOfferedOnLeaving() {
        User user = TestUsers.signIn("saver");
        // The user centre's continueVip starts the VIP center; the started intent is taken from it
        // and built here.
        UserActivity centre = Robolectric.buildActivity(UserActivity.class).setup().get();
        tap(centre, R.id.continueVip);
        ActivityController<VipCenterActivity> controller = Robolectric.buildActivity(VipCenterActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup();
        opened.add(controller);
        VipCenterActivity vip = controller.get();
        // Both must hold: the coupon banner comes from the activity config and the three rows come
        // from the price list, two separate requests.
        Wait.until(() -> vip.findViewById(R.id.viewCoupon).getVisibility() == View.VISIBLE
                && ((RecyclerView) vip.findViewById(R.id.rvVipConfig)).getChildCount() == 3);
        Backend.Request config = backend.requests().stream()
                .filter(r -> r.path.equals("api/vip/queryActivityConfig")).findFirst().get();
        assertEquals(user.getId(), config.params.get("userId"));
        assertEquals("点击领取优惠劵，最高享0元购", text(vip, R.id.tvCouponDesc));
        assertEquals("88", text(vip, R.id.tvTotalPrice));

        // the year plan's coupon takes 20 off
        tap(vip, R.id.viewCoupon);
        // Claiming applies the year plan's coupon (vipType 4, price 20): 88 - 20 gives 68.00,
        // shown with two decimals, and the time tip appears.
        assertEquals("年度会员优惠券立减20", text(vip, R.id.tvCouponDesc));
        assertEquals("68.00", text(vip, R.id.tvTotalPrice));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.viewTimeTip).getVisibility());

        vip.onBackPressed();
        // With a claimed coupon, back shows the coupon dialog and keeps the screen open;
        // skip_button then lets the user go.
        assertTrue(dialogWith("送您一张会员优惠券"));
        assertFalse(vip.isFinishing());
        tapInDialog(R.id.skip_button);
        assertTrue(vip.isFinishing());
    }

    /** The switches as the main screen loads them from the backend, with these pay methods. */
    private void loadSwitches(int payMethod, int wxPayMethod) {
        backend.setPaySwitches(payMethod, wxPayMethod);
        // Loaded means a referer has been saved and both values match those asked for.
        BooleanSupplier loaded = () -> !FuncSwitchUtils.getSavedReferer().isEmpty()
                && FuncSwitchUtils.getPayMethod() == payMethod && FuncSwitchUtils.getWechatPayMode() == wxPayMethod;
        // a load an earlier screen started (the pay page reloads them when it closes) may answer
        // late with the old switches: load again until they hold for a while
        for (int i = 0; i < 10; i++) {
            // Each round loads anew, waits for the values, lets 300 ms pass and checks they still
            // hold. After ten rounds lost to late old answers, the test fails.
            FuncSwitchUtils.loadSwitchData();
            Wait.until(loaded);
            long settled = System.currentTimeMillis() + 300;
            Wait.until(() -> System.currentTimeMillis() > settled);
            if (loaded.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("the switches did not hold");
    }

    /** The VIP center as VipCenterActivity.start opens it, once its plans are shown. */
    private VipCenterActivity openVipCenter() {
        ActivityController<VipCenterActivity> controller = Robolectric.buildActivity(VipCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VipCenterActivity.class)).setup();
        opened.add(controller);
        RecyclerView plans = controller.get().findViewById(R.id.rvVipConfig);
        // The backend offers three plans, so the screen is ready once all three rows are bound.
        Wait.until(() -> plans.getChildCount() == 3);
        return controller.get();
    }

    /**
     * What the WebView does with the page the backend serves for the loaded URL: it reads the page's
     * pay link and hands that navigation to the screen's WebViewClient (Robolectric's WebView loads
     * nothing itself).
     */
    private static String followPayLink(WebView web) throws Exception {
        // The URL the screen last gave the WebView: the backend's cashier page for this order.
        String url = shadowOf(web).getLastLoadedUrl();
        String html = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        // The greedy leading .* picks the last href in the page; the cashier page has only one,
        // the pay link. With no match the whole HTML comes back unchanged.
        String link = html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        Uri uri = Uri.parse(link);
        // A plain main-frame GET with no gesture or redirect. The client must claim it (true) for
        // the link to count as handed on.
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
        assertTrue(handled);
        return link;
    }

    /** A user's taps come more than the debounce interval apart. */
    private static void tap(Activity activity, int id) {
        // Zeroing the debouncer's last click time makes every tap count, however soon it follows
        // the one before.
        ClickDebouncer.lastClickTime = 0;
        activity.findViewById(id).performClick();
        Wait.until(() -> true);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view with this id in the showing dialog that has one. */
    private static void tapInDialog(int id) {
        // Taps the first showing dialog that holds the id; with none, get() throws and the test
        // fails.
        ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(id) != null)
                .findFirst().get().findViewById(id).performClick();
    }

    /** Whether a showing dialog has this text. */
    static boolean dialogWith(String text) {
        // A match needs a TextView whose whole text equals the given text; a part of a longer text
        // does not count.
        return ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && texts(d.getWindow().getDecorView()).contains(text));
    }

    /** How many dialogs shown so far, showing or not, held the text (a timed tip may be gone). */
    static long dialogsShownWith(String text) {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> texts(d.getWindow().getDecorView()).contains(text)).count();
    }

    /**
     * Collects the text of every TextView under view, depth-first in child order; EditTexts and
     * Buttons count too, since they extend TextView.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
