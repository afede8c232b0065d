/*
 * Builds the membership purchase screen: a horizontal list of price plans, a content list,
 * pay-method radio buttons, a coupon row and an agreement line. Tapping a plan makes it
 * selectedGoods and redraws the total and original-price text. Coupon state and server config
 * arrive through the overridden updateSelectedCoupon, onVipConfigReady and
 * onVipConfigRequestFailed. Two countdown views share the screen: downTimeView for the sale
 * activity, whose finish also stops the coupon timer, and downTimeViewTip for the coupon; both are
 * cancelled in onDestroy. Purchases go through submitOrder, and a back press shows a retention
 * dialog to non-VIP users.
 */
package com.jaldedex.ringtone.maker.loginAndVip.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.ui.common.config.AppSettings
import app.audio.ui.BuyDialog
import app.audio.ui.CouponDialog
import app.audio.ui.PrivacyDialog2
import app.databinding.ui.list.media.UserManager
import app.core.ui.common.util.click.ClickDebouncer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.activity.PrivacyActivity
import com.jaldedex.ringtone.maker.adapter.VipContentAdapter
import com.jaldedex.ringtone.maker.adapter.VipPriceConfigAdapter
import com.jaldedex.ringtone.maker.loginAndVip.model.CouponModel
import com.jaldedex.ringtone.maker.loginAndVip.model.VipGoodsModel
import com.jaldedex.ringtone.maker.util.SpanUtils
import com.jaldedex.ringtone.maker.view.countdowntime.CountDownTimerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity

/**
 * Views are looked up by id on each use rather than cached, so every id used here must exist in
 * activity_vip_center.
 */
class VipCenterActivity : BaseVipActivity() {
    /**
     * The checked position in this adapter decides selectedGoods in the click listener, and config
     * type 10002 sets it from each plan's isSelect flag.
     */
    lateinit var mVipConfigAdapter: VipPriceConfigAdapter
    lateinit var mVipContentAdapter: VipContentAdapter
    override fun getLayoutId() = R.layout.activity_vip_center
    override fun getPageType():Int = BasePayActivity.PageTypeEnum.PAGE_TYPE_VIP.type
    /**
     * The lists are built here, so mVipConfigAdapter exists before onVipConfigReady(10002) fills
     * it.
     */
    override fun initPayViews(){

        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("会员中心").setTextColor(Color.BLACK)
        // The back button goes through doOnBackPressed rather than finishing directly, so non-VIP
        // users still see BuyDialog or CouponDialog first.
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { doOnBackPressed() }
        // Alpha 0 lets the top background image show through the bar.
        findViewById<QMUITopBarLayout>(R.id.topBar).setBackgroundAlpha(0)

        initPriceConfigList()
        initContentList()
        val wechat = findViewById<RadioButton>(R.id.rbWechat)
        val alipay = findViewById<RadioButton>(R.id.rbAlipay)
        setupPayOptions(wechat, alipay)
        initAgreementText()
    }

    /**
     * A click checks the item, makes it selectedGoods, writes its productPrice to tvTotalPrice,
     * then refreshes the original-price or coupon line and calls onGoodsListUpdated.
     */
    fun initPriceConfigList(){
        mVipConfigAdapter = VipPriceConfigAdapter()
        findViewById<RecyclerView>(R.id.rvVipConfig).layoutManager =
            LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        findViewById<RecyclerView>(R.id.rvVipConfig).adapter = mVipConfigAdapter
        mVipConfigAdapter.setOnItemClickListener { _, _, pos ->
            mVipConfigAdapter.updateCheckPosition(pos)
            // Mark the item checked before reading the selection, since the price and
            // original-price text come from selectedGoods.
            selectedGoods = mVipConfigAdapter.getItem(pos)
            // A null plan or price becomes an empty string before formatting.
            findViewById<TextView>(R.id.tvTotalPrice).text = formatPrice(selectedGoods?.productPrice ?: "")
            val newPrice = selectedGoods?.productOriginalPrice ?: ""
            showOriginalPrice(newPrice)
            onGoodsListUpdated()

        }

    }
    /**
     * Both timers are cancelled before super.onDestroy, while their views can still be found; the
     * safe calls tolerate a missing view.
     */
    override fun onDestroy() {
        findViewById<CountDownTimerView>(R.id.downTimeView)?.cancelDownTimer()
        findViewById<CountDownTimerView>(R.id.downTimeViewTip)?.cancelDownTimer()
        super.onDestroy()
    }
    fun initContentList(){
        mVipContentAdapter = VipContentAdapter()
        findViewById<RecyclerView>(R.id.rvVipContent).layoutManager =
            LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        findViewById<RecyclerView>(R.id.rvVipContent).adapter = mVipContentAdapter
        // The content list always holds the single bundled image.
        mVipContentAdapter.setList(mutableListOf(R.mipmap.bg_vip_content_photo))

    }

    @SuppressLint("SetTextI18n")
    fun vipBtnClick(view: View){
        when(view){
            findViewById<TextView>(R.id.openVip)->{
                // Pays for the current plan at selectedProductPrice, with goods defaulting to
                // selectedGoods.
                submitOrder(selectedProductPrice)
            }

            // The banner only buys when activeType is 3, and it always buys the first plan in
            // mVipConfigList, not the checked one.
            findViewById<ImageView>(R.id.ivVipBanner)->{
                if(activityConfig.activeType != 3)
                    return
                if (mVipConfigList.isEmpty() || mVipConfigList.size<=0) {
                    showTimedDialog4(findViewById<QMUITopBarLayout>(R.id.topBar),"会员数据加载失败")
                    return
                }else{
                    submitOrder(mVipConfigList[0].productPrice,mVipConfigList[0])
                }
            }

            findViewById<TextView>(R.id.buyNow)->{
                PrivacyActivity.launch(this, 2)
            }

            findViewById<ConstraintLayout>(R.id.viewCoupon)->{
                // Tag 1, set by updateSelectedCoupon, means nothing can be claimed. Only tag 0
                // shows the claimed message and calls enableCoupons.
                if(ClickDebouncer.isFastClick())return
                if (findViewById<TextView>(R.id.tvCouponDesc).tag == 1) return // tag 为 1 时没有可领取的优惠券
                showTimedDialog2(findViewById<QMUITopBarLayout>(R.id.topBar),"优惠券已领取")
                enableCoupons()
            }
        }
    }
    /**
     * Puts tvTotalPrice back to the plain selectedProductPrice, hides the coupon tip row and stops
     * its timer. It is used by both the no-coupon and unclaimed-coupon branches.
     */
    fun resetCouponView(){
        val newPrice = selectedProductPrice
        findViewById<TextView>(R.id.tvTotalPrice).text = formatPrice(newPrice.toString())
        findViewById<LinearLayout>(R.id.viewTimeTip).visibility = View.GONE
        findViewById<CountDownTimerView>(R.id.downTimeViewTip).cancelDownTimer()
    }
    /**
     * Starts the coupon countdown only if the passed time is positive, coupons are enabled and the
     * selected coupon has a positive couponStartTime. Otherwise the tip timer is left as it was.
     * Both callers pass the downTimeViewTip view.
     */
    fun bindCouponCountDown(couponCountDownTime:Long,downTimeViewTip:CountDownTimerView){
        if(couponCountDownTime <= 0L || !isCouponEnabled()){
            return
        }
        if((getSelectedCoupon()?.couponStartTime ?: 0L) <= 0L){
            return
        }
        // Cancelling first means a repeat call, from updateSelectedCoupon or onVipConfigReady,
        // restarts the countdown from the new remainder.
        findViewById<CountDownTimerView>(R.id.downTimeViewTip).cancelDownTimer()
        // The remainder comes from the coupon's duration and start time, with the argument 2
        // passed to getRemainderTime.
        downTimeViewTip.setDownTime(getRemainderTime(getSelectedCoupon()?.getDownTimeMills() ?: 0L,2,getSelectedCoupon()?.couponStartTime ?: 0L))
        downTimeViewTip.setDownTimerListener { onCouponTimerFinished() }
        downTimeViewTip.startDownTimer()
    }
    @SuppressLint("SetTextI18n")
    override fun updateSelectedCoupon(coupon: CouponModel?){
        if(coupon ==null){
            findViewById<ConstraintLayout>(R.id.viewCoupon).visibility = View.GONE
            findViewById<TextView>(R.id.tvCouponDesc).text=selectedGoods?.accName+"暂无优惠券"
            findViewById<TextView>(R.id.tvCouponDesc).tag = 1
            resetCouponView()
        }else{
            if (coupon.couponStartTime <= 0L){
                findViewById<ConstraintLayout>(R.id.viewCoupon).visibility = View.VISIBLE
                if(AppSettings.isCouponDisabled()){
                    findViewById<TextView>(R.id.tvCouponDesc).text=selectedGoods?.accName+"暂无优惠券"
                    findViewById<TextView>(R.id.tvCouponDesc).tag = 1
                }else{
                    findViewById<TextView>(R.id.tvCouponDesc).text="点击领取优惠劵，最高享0元购"
                    findViewById<TextView>(R.id.tvCouponDesc).tag = 0
                }
                resetCouponView()
            }else{
                findViewById<ConstraintLayout>(R.id.viewCoupon).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvCouponDesc).text="${coupon.vipTypeName}优惠券立减${coupon.price}"
                findViewById<TextView>(R.id.tvCouponDesc).tag = 1
                // In this branch the total shows the coupon-adjusted price instead of
                // selectedProductPrice.
                val newPrice = getCouponDisplayPrice(selectedProductPrice)
                findViewById<TextView>(R.id.tvTotalPrice).text =  formatPrice(newPrice)
                findViewById<LinearLayout>(R.id.viewTimeTip).visibility =  View.VISIBLE
                bindCouponCountDown(getSelectedCoupon()?.getDownTimeMills() ?: 0L,  findViewById<CountDownTimerView>(R.id.downTimeViewTip))

                // The fixed label is used when no plan is selected or retContent is empty.
                if (selectedGoods == null || TextUtils.isEmpty(coupon.retContent)){
                    findViewById<TextView>(R.id.tvCouponTimeTip).text = "距离优惠结束仅剩"
                }else{
                    findViewById<TextView>(R.id.tvCouponTimeTip).text = coupon.retContent
                }

            }
        }
        val newPrice = selectedGoods?.productOriginalPrice ?: ""
        showOriginalPrice(newPrice)
    }

    @SuppressLint("SetTextI18n")
    override fun onVipConfigReady(retentionType: Int) {
        when (retentionType) {
            10001 -> {
                // With no activity time left, the countdown, banner and tip row are all hidden,
                // and no images or title are loaded.
                if (activityConfig.getDownTimeMills() <= 0L) {
                    setCountDownVisible()
                    return
                }
                setCountDownVisible(true)
                // The activity remainder is computed from its duration with the argument 1.
                bindDownTimer(getRemainderTime(activityConfig.getDownTimeMills(),1), findViewById<CountDownTimerView>(R.id.downTimeView))
                bindCouponCountDown(getSelectedCoupon()?.getDownTimeMills() ?: 0L,  findViewById<CountDownTimerView>(R.id.downTimeViewTip))
                Glide.with(this)
                    .load(activityConfig.saleBanner)
                    .placeholder(R.mipmap.bg_top_user)
                    .error(R.mipmap.bg_top_user) // 加载失败显示原位图
                    .into(findViewById<ImageView>(R.id.ivVipBanner))
                Glide.with(this)
                    .load(activityConfig.backgroundUrl)
                    .placeholder(R.mipmap.bg_top_act_coin_buy)
                    .error(R.mipmap.bg_top_act_coin_buy) // 加载失败显示原位图
                    .into(findViewById<ImageView>(R.id.ivTopBackground))

                // The image is loaded as a Bitmap and wrapped in a BitmapDrawable, because it
                // becomes the background of the viewCountDown LinearLayout rather than the content
                // of an ImageView.
                Glide.with(context)
                    .asBitmap()
                    .placeholder(R.mipmap.ic_launcher)
                    .load(activityConfig.imageUrl)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                        ) {
                            val bitmapDrawable = BitmapDrawable(this@VipCenterActivity.resources, resource)
                            findViewById<LinearLayout>(R.id.viewCountDown).setBackground(bitmapDrawable)
                        }
                    })
                findViewById<TextView>(R.id.tvActivityTitle).text = activityConfig.activeName + "："

                showOriginalPrice(selectedGoods?.productOriginalPrice ?: "")
            }

            10002 -> {
                mVipConfigAdapter.setList(mVipConfigList)
                // selectIndex tracks each item's position, so every plan flagged with isSelect 1
                // has its index passed to updateCheckPosition in list order.
                var selectIndex = 0
                mVipConfigList.forEach {
                    if (it.isSelect == 1) {
                        mVipConfigAdapter.updateCheckPosition(selectIndex)
                    }
                    selectIndex++
                }

                val newPrice = selectedGoods?.productOriginalPrice ?: ""
                showOriginalPrice(newPrice)
            }
        }

    }

    /**
     * Only a failed activity config hides the countdown; a failed plan list leaves the UI
     * unchanged.
     */
    override fun onVipConfigRequestFailed(retentionType: Int) {
        if(retentionType == 10001){
            setCountDownVisible()
        }
    }
    /**
     * When the activity countdown finishes, the coupon timer is stopped before the activity config
     * is requested again.
     */
    fun bindDownTimer(remainder:Long,downTimeView:CountDownTimerView){
        findViewById<CountDownTimerView>(R.id.downTimeView).cancelDownTimer()
        downTimeView.setDownTime(remainder)
        downTimeView.setDownTimerListener {
            stopCouponTimer()
            refreshActivityConfig()
        }
        downTimeView.startDownTimer()
    }

    /**
     * The default false hides the countdown, the banner and the coupon tip row together.
     */
    fun setCountDownVisible(visible:Boolean = false){
        findViewById<LinearLayout>(R.id.viewCountDown).visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.ivVipBanner).visibility = if (visible) View.VISIBLE else View.GONE
        // The tip row is only ever hidden here; updateSelectedCoupon is what shows it.
        if (!visible)findViewById<LinearLayout>(R.id.viewTimeTip).visibility = if (visible) View.VISIBLE else View.GONE
    }
    /**
     * The first span toggles buyNow's selected state, which submitOrder reads as agreement
     * acceptance. The second span opens PrivacyActivity with 2.
     */
    fun initAgreementText() {
        val spanUtils = SpanUtils()
        spanUtils.append("我已阅读并同意")

        // 添加协议点击事件
        spanUtils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                findViewById<TextView>(R.id.buyNow).isSelected = !findViewById<TextView>(R.id.buyNow).isSelected
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, R.color.c_31373f)
            }
        })
        spanUtils.append("《购买协议》")
        spanUtils.setForegroundColor(ContextCompat.getColor(context,R.color.c_4aa7fd))
        spanUtils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.launch(context, 2)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, R.color.c_4aa7fd)
                ds.isUnderlineText = false // 去除下划线
            }
        })
        findViewById<TextView>(R.id.buyNow).text = spanUtils.create()
        // Without LinkMovementMethod the ClickableSpans get no taps. The transparent highlight
        // hides the tap flash.
        findViewById<TextView>(R.id.buyNow).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.buyNow).highlightColor = Color.TRANSPARENT
    }

    @SuppressLint("SetTextI18n")
    fun showOriginalPrice(originalPrice:String){
        if(getSelectedCoupon() != null && isCouponEnabled()){
            findViewById<TextView>(R.id.tvOriginPrice).text = "优惠券："+ getSelectedCoupon()?.retContent
            findViewById<TextView>(R.id.tvOriginPrice).setTextColor(ContextCompat.getColor(context, R.color.c_ff5414))
            // 移除删除线
            findViewById<TextView>(R.id.tvOriginPrice).paintFlags = findViewById<TextView>(R.id.tvOriginPrice).paintFlags and
                    Paint.STRIKE_THRU_TEXT_FLAG.inv()
            findViewById<TextView>(R.id.tvOriginPrice).visibility = View.VISIBLE
        }else{
            if (!TextUtils.isEmpty(originalPrice)){
                findViewById<TextView>(R.id.tvOriginPrice).text = "原价¥" + originalPrice
                findViewById<TextView>(R.id.tvOriginPrice).setTextColor(ContextCompat.getColor(context, R.color.c_31373f))
                // 添加删除线
                findViewById<TextView>(R.id.tvOriginPrice).paintFlags = findViewById<TextView>(R.id.tvOriginPrice).paintFlags or
                        Paint.STRIKE_THRU_TEXT_FLAG
                findViewById<TextView>(R.id.tvOriginPrice).visibility = View.VISIBLE
            }else
                findViewById<TextView>(R.id.tvOriginPrice).visibility = View.GONE
        }
    }

    /**
     * Returns the top bar, the same view this class passes to its timed dialogs.
     */
    override fun getRootView(): View = findViewById<QMUITopBarLayout>(R.id.topBar)
    companion object{
        @JvmStatic
        fun start(context: Context){
            if (UserManager.getInstance().isLoggedIn()) {
                context.startActivity<VipCenterActivity>()
            }else
                RegisterActivity.start(context, true)
        }
    }

    /**
     * Checks run in this order: fast click, permanent member, pay method chosen, non-empty fee,
     * then agreement accepted. The goods default is evaluated at call time, so the banner path can
     * pass the first plan instead.
     */
    fun submitOrder(fee:String?,goods:VipGoodsModel? = selectedGoods){
        if(ClickDebouncer.isFastClick())return


        // A VIP whose expiry string is exactly "0" is told they are already a permanent member.
        if (UserManager.getInstance().isVip()&& UserManager.getInstance().getVipExpire()=="0") {
            showTimedDialog4(findViewById<QMUITopBarLayout>(R.id.topBar),"您已经是永久会员了")
            return
        }

        // 检查支付方式是否已选择
        val wechat = findViewById<RadioButton>(R.id.rbWechat)
        val alipay = findViewById<RadioButton>(R.id.rbAlipay)
        if (!alipay.isChecked && !wechat.isChecked) {
            showTimedDialog4(findViewById<QMUITopBarLayout>(R.id.topBar),"请选择支付方式")
            return
        }
        if (fee.isNullOrEmpty()) {
            showToast("会员数据加载失败")
            return
        }


        if(findViewById<TextView>(R.id.buyNow).isSelected){
            // true means WeChat; false means Alipay, since one of the two must be checked to get
            // here.
            startPay(wechat.isChecked,goods)
        }else{
            PrivacyDialog2.Launcher.show2(context,object : PrivacyDialog2.OnOpenVipListener{
                override fun onOpenVip() {
                    // Marking buyNow selected after acceptance lets later orders skip the dialog.
                    findViewById<TextView>(R.id.buyNow).isSelected = true
                    startPay(wechat.isChecked,goods)
                }
            })
        }

    }
    /**
     * VIP users leave at once. Others see BuyDialog when there are no coupons, or CouponDialog
     * with the activity timer's current time when there are.
     */
    override fun doOnBackPressed() {
        if(UserManager.getInstance().isVip()){
            super.doOnBackPressed()
        }else{
            // A null couponList and an empty one are treated the same.
            if(vipActivityModel.couponList == null || (vipActivityModel.couponList ?: emptyList()).isEmpty()){
                BuyDialog.show(context,object :BuyDialog.BuyListener{
                    override fun onClose() {
                        // The qualified super call runs the base back handling instead of this
                        // override, so the dialog is not shown again.
                        super@VipCenterActivity.doOnBackPressed()
                    }
                })
            }else{
                CouponDialog.showCouponDialog(context,vipActivityModel,findViewById<CountDownTimerView>(R.id.downTimeView).currentMills, object :
                    CouponDialog.CouponListener {
                    override fun onSkip() {
                        super@VipCenterActivity.doOnBackPressed()
                    }

                    override fun onClaim() {
                        // Claiming keeps the user on the screen and enables coupons instead of
                        // leaving.
                        showTimedDialog2(findViewById<QMUITopBarLayout>(R.id.topBar),"优惠券已领取")
                        enableCoupons()
                    }
                })
            }
        }
    }
}
