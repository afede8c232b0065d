/*
 * Shows a modal dialog offering VIP coupons with a countdown. The constructor only stores the
 * listener, the countdown length and the model's coupon list. onCreate then inflates the layout,
 * sets the width to 80% of the screen, disables cancelling, binds views, fills the list, wires the
 * buttons and starts the timer. Each of these steps uses fields set by an earlier one. When the
 * countdown ends, only the coupon views are hidden and the dialog stays open. Leaving it takes one
 * of the two buttons, and each notifies the listener and dismisses.
 */
package app.audio.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.adapter.VipCouponAdapter;
import com.jaldedex.ringtone.maker.loginAndVip.model.CouponModel;
import com.jaldedex.ringtone.maker.loginAndVip.model.VipActivityModel;
import com.jaldedex.ringtone.maker.view.MaxLimitRecyclerView;
import com.jaldedex.ringtone.maker.view.countdowntime.CountDownTimerView;

import java.util.List;

public class CouponDialog extends Dialog {

    public View couponContainer;
    public MaxLimitRecyclerView couponRecyclerView;
    public ImageView closeButton;
    public TextView skipButton, couponTitle;
    public CountDownTimerView countDownView;

    public CouponListener listener;
    public long downTime; // 倒计时
    public List<CouponModel> couponList;
    public VipCouponAdapter couponAdapter;

    // 回调接口
    public interface CouponListener {
        void onSkip();      // 跳过
        void onClaim();     // 领取
    }

    /**
     * @param context     上下文
     * @param activityNew 取优惠券列表
     * @param listener    交互回调
     */
    public CouponDialog(Context context, VipActivityModel activityNew, long downTime, CouponListener listener) {
        super(context, R.style.DialogTheme);
        this.listener = listener;
        this.downTime = downTime;
        if (activityNew != null) {
            // With a null model the list stays null, and bindViews then hides the coupon title and
            // container.
            this.couponList = activityNew.getCouponList();
        }
    }

    // 显示方法
    public static void showCouponDialog(Context context, VipActivityModel activityNew, long downTime, CouponListener listener) {
        CouponDialog dialog = new CouponDialog(context, activityNew, downTime, listener);
        dialog.show();
    }

    public final void initCouponList() {
        couponAdapter = new VipCouponAdapter();
        couponRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        couponRecyclerView.setAdapter(couponAdapter);
        couponAdapter.setList(couponList);

    }

    public final void adjustWidth() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Point size = new Point();
        display.getSize(size);
        // Width is 80% of the display width, truncated, so a 1080 px wide screen gives 864.
        params.width = (int) (size.x * 0.8);
        getWindow().setAttributes(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coupon);
        adjustWidth();
        // Back press and outside touches are both disabled, so only the buttons close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Must run before initCouponList, bindClickListeners and startCountDown, which dereference
        // the views it looks up.
        bindViews();
        initCouponList();
        bindClickListeners();
        startCountDown();
    }

    public final void startCountDown() {
        countDownView.setDownTime(downTime);
        countDownView.setDownTimerListener(this::onCountDownFinished);
        countDownView.startDownTimer();
    }

    private void onCountDownFinished() {
        hideCouponViews();
    }

    public final void bindClickListeners() {
        // The close button reports a claim, not a skip. Unlike skip, it does not cancel the timer
        // before dismissing.
        closeButton.setOnClickListener(this::onClaimClicked);
        skipButton.setOnClickListener(this::onSkipClicked);
    }

    private void onSkipClicked(View v) {
        if (countDownView != null) {
            countDownView.cancelDownTimer();
        }
        if (listener != null) {
            listener.onSkip();
        }
        dismiss();
    }

    private void onClaimClicked(View v) {
        if (listener != null) {
            listener.onClaim();
        }
        dismiss();
    }

    public final void bindViews() {
        closeButton = findViewById(R.id.close_button);
        skipButton = findViewById(R.id.skip_button);
        couponTitle = findViewById(R.id.coupon_title);
        countDownView = findViewById(R.id.tv_countdown);
        couponContainer = findViewById(R.id.coupon_container);
        couponRecyclerView = findViewById(R.id.coupon_recycler_view);

        // A null or empty list hides the title and container up front, regardless of the
        // countdown.
        if (couponList == null || couponList.isEmpty()) {
            couponTitle.setVisibility(View.GONE);
            couponContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏优惠券相关视图
     */
    public final void hideCouponViews() {
        // Also hides the recycler view, which bindViews leaves visible inside the hidden
        // container.
        couponContainer.setVisibility(View.GONE);
        couponTitle.setVisibility(View.GONE);
        couponRecyclerView.setVisibility(View.GONE);
    }
}
