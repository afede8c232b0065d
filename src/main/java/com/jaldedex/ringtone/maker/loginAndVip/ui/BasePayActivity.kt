/*
 * Runs VIP purchases for the pages that extend it: it loads the goods list, starts a payment and
 * confirms the result. init uses a cached price config or requests one, and applyVipConfig fills
 * mVipConfigList and selectedGoods before handing control to onVipConfigReady. startPay either
 * creates a WeChat app order through WechatPayTools or opens H5PayActivity with a pay URL, and
 * both paths store a fresh orderCode. When a UserEvent arrives, the activity compares orderCode
 * with the user's payOrderCode and then finishes or polls the order status, with retryCount and
 * awaitingPayReturn bounding the polling. Subclasses supply the page type, root view and pay
 * views, and may override the coupon and config-failure hooks.
 */
package com.jaldedex.ringtone.maker.loginAndVip.ui

import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.RadioButton
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.common.lib.base.config.AppState
import app.databinding.ui.list.media.ApiUrls
import app.databinding.ui.list.media.UserManager
import app.audio.ui.ConfirmDialog
import app.audio.ui.TipsDialog
import app.core.ui.common.util.DecimalMath
import app.core.ui.common.util.SharedPrefsStore
import app.core.ui.common.util.ToastHelper
import app.core.ui.common.util.VipConfigHolder
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.ad.AdActivity
import com.jaldedex.ringtone.maker.entity.event.EventBusBean
import com.jaldedex.ringtone.maker.loginAndVip.model.CouponModel
import com.jaldedex.ringtone.maker.loginAndVip.model.OrderStatusModel
import com.jaldedex.ringtone.maker.loginAndVip.model.UserEvent
import com.jaldedex.ringtone.maker.loginAndVip.model.VipConfigModel
import com.jaldedex.ringtone.maker.loginAndVip.model.VipGoodsModel
import com.jaldedex.ringtone.maker.loginAndVip.wechatpay.OnRequestListener
import com.jaldedex.ringtone.maker.loginAndVip.wechatpay.WechatAppPayResp
import com.jaldedex.ringtone.maker.loginAndVip.wechatpay.WechatOrderStatusResp
import com.jaldedex.ringtone.maker.loginAndVip.wechatpay.WechatPayTools
import com.jaldedex.ringtone.maker.util.FuncSwitchUtils
import com.jaldedex.ringtone.maker.util.SpanUtils
import com.rxjava.rxlife.RxLife
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.utils.GsonUtil

/**
 * Abstract base for VIP pages; getPageType decides whether loading and messages use a TipsDialog
 * and toasts (dialog pages) or the full-page message dialog.
 */
abstract class BasePayActivity : AdActivity() {
    /**
     * Countdown start time read from preferences in init; saveTimestamp writes a new value to
     * preferences but does not update this field.
     */
    var mActivityStartTime: Long = 0L
    /**
     * Registered in init and used by openPayPage, so openPayPage must not run before init.
     */
    private lateinit var launcher: ActivityResultLauncher<Intent>
    /**
     * Only assigned on dialog pages; on other pages it stays null and dismissLoading falls back to
     * dismissMessageDialog.
     */
    private var loadingDialog: TipsDialog? = null
    val mVipConfigList: ArrayList<VipGoodsModel> = ArrayList()
    /**
     * Chosen by applyVipConfig and used as the default goods for startPay and
     * selectedProductPrice.
     */
    var selectedGoods: VipGoodsModel? = null
    /**
     * Empty until an order is created; queryOrderStatus stops at once while it is empty, and
     * doUserEvent1 matches it against the user's payOrderCode.
     */
    private var orderCode: String = ""
    private var vipPriceKey: String = ""
    /**
     * Set true by openPayPage and false by showVipResultDialog; while false, queryOrderStatus
     * dismisses loading and stops polling.
     */
    private var awaitingPayReturn: Boolean = true
    //查询订单状态的剩余次数
    private var retryCount: Int = 3
    /**
     * WeChat trade_state from the last order status query; doUserEvent1 checks it for "SUCCESS"
     * when the user is not VIP yet.
     */
    var tradeState: String = ""

    /**
     * Read by startPay; a selected coupon is only sent with the order while this is true.
     */
    private var couponEnabled = false
    fun isCouponEnabled() = couponEnabled
    fun setCouponEnabled(enabled: Boolean) {
        couponEnabled = enabled
    }
    /**
     * Preferences store created in init; getRemainderTime and saveTimestamp use it, so they need
     * init to have run.
     */
    lateinit var mSpUtils: SharedPrefsStore

    /**
     * The type values are compared with the result of getPageType throughout the class.
     */
    enum class PageTypeEnum(val type: Int) {
        PAGE_TYPE_VIP(2),           //开通会员页面
        PAGE_TYPE_DIALOG_VIP(3),    //弹窗式开通会员页面
        PAGE_TYPE_SAVE(4),          //保存编辑页
        PAGE_TYPE_DIALOG_RETENTION_VIP(5),    //弹窗式挽留开通会员页面
    }

    val selectedProductPrice: String
        get() {
            // The first entry whose accName equals the selected goods' accName wins.
            // TextUtils.equals treats two nulls as equal, and "0" is returned when nothing
            // matches.
            for (i in mVipConfigList.indices) {
                val entity = mVipConfigList[i]
                if (TextUtils.equals(selectedGoods?.accName, entity.accName)) {
                    return entity.productPrice
                }
            }
            return "0"
        }

    //当前支付方式
    private var payTypeLabel = "wxpay"

    /**
     * Order matters: the event bus and preferences are set up first, then the subclass views and
     * coupon data, then the result launcher, and only then is the goods config loaded.
     */
    override fun init() {
        registerEventBus()
        mSpUtils = SharedPrefsStore(context, "sp_name_constant")
        mActivityStartTime = mSpUtils.getLong("key_activity_start_time", 0L)
        initPayViews()
        loadCouponData()
        // registerForActivityResult must be called before the activity is started, so the launcher
        // is created here. A RESULT_OK from the H5 pay page triggers a user refresh with a loading
        // dialog.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                refreshUserInfo()
            }
        }
        // On the dialog VIP page, a cached config that has goods is applied directly and the
        // network request is skipped.
        val vipConfig = VipConfigHolder.vipConfig
        if (getPageType() == PageTypeEnum.PAGE_TYPE_DIALOG_VIP.type && vipConfig != null) {
            // 弹窗页优先使用已缓存的会员配置
            if (!vipConfig.obj.isNullOrEmpty()) {
                mVipConfigList.clear()
                mVipConfigList.addAll(vipConfig.obj.orEmpty())
                applyVipConfig(vipConfig)
                return
            }
        }
        // The retention dialog fetches no config and calls onVipConfigReady at once; the save page
        // (type 4) fetches nothing here.
        if (getPageType() == PageTypeEnum.PAGE_TYPE_DIALOG_RETENTION_VIP.type) {
            onVipConfigReady(10002)
        } else if (getPageType() == PageTypeEnum.PAGE_TYPE_VIP.type) {
            getVipPriceConfig()
        }
    }

    /**
     * Joins the current millis, a random four-digit number and the app id, so two orders made in
     * the same millisecond are unlikely to clash.
     */
    fun generateOrderCode(): String {
        // Math.random() lies in [0,1), so (r*9+1)*1000 lies in [1000,10000); for example r=0.5
        // gives 5.5*1000 = 5500.
        val timing = ((Math.random() * 9 + 1) * 1000).toInt()
        return "${System.currentTimeMillis()}_${timing}_${getString(R.string.str_app_id)}"
    }

    /**
     * Dialog pages get a new TipsDialog stored in loadingDialog; other pages show the message
     * dialog, and isCenter makes no difference there.
     */
    fun showLoadingDialog(message: String = "", isCenter: Boolean = false) {
        if (getPageType() == PageTypeEnum.PAGE_TYPE_DIALOG_VIP.type ||
            getPageType() == PageTypeEnum.PAGE_TYPE_DIALOG_RETENTION_VIP.type
        ) {
            loadingDialog = TipsDialog(context, message, isCenter)
            loadingDialog?.show()
        } else {
            if (isCenter) {
                showMessageDialog(message)
            } else {
                showMessageDialog(message)
            }
        }

    }

    /**
     * Appends an empty span, sets the font size to 14, then appends the price, and returns the
     * built text.
     */
    fun formatPrice(price: String): SpannableStringBuilder {
        val span = SpanUtils()
        span.append("")
        span.setFontSize(14, true)
        span.append(price)
        return span.create()
    }

    //券后价格（原价 - 抵现金额）
    fun getCouponDisplayPrice(originPrice: String): String {
        // An empty original price gives an empty result; without a coupon the discount is "0", so
        // the price is returned unchanged.
        if (TextUtils.isEmpty(originPrice)) return ""
        val couponModel = getCouponModel()
        val priceX = couponModel?.price ?: "0"

        // If either value fails to parse as a double, the original price string is used.
        val displayPrice = try {
            DecimalMath.subtract(originPrice.toDouble(), priceX.toDouble(), 2)
        } catch (e: Exception) {
            originPrice
        }

        // A negative result falls back to the original price: an original of 30 with a coupon of
        // 35 returns "30", not -5.
        return if (displayPrice.isNullOrEmpty() || displayPrice.toDouble() < 0) originPrice else displayPrice
    }

    /** 读取优惠券与活动配置，默认无 */
    open fun loadCouponData() {
    }

    /** 当前优惠券，默认无 */
    open fun getCouponModel(): CouponModel? {
        return null
    }

    /** 下单时使用的优惠券，默认无 */
    open fun getSelectedCoupon(): CouponModel? {
        return null
    }

    /**
     * 计算倒计时剩余毫秒数。
     * pageType 为 1 时以页面记录的开始时间计算，否则以传入的开始时间计算。
     */
    fun getRemainderTime(
        timing: Long,
        pageType: Int,
        startTime: Long = getCouponModel()?.couponStartTime ?: 0L
    ): Long {
        var timer: Long = timing
        // pageType 1 counts from the page start time stored in preferences; any other value counts
        // from startTime, which defaults to the coupon start or 0.
        val spEndTime = if (pageType == 1) mActivityStartTime else startTime
        //开始时间距离现在的时长
        val spendingTime = System.currentTimeMillis() - spEndTime
        //未超过指定时长
        if (spendingTime < timing) {
            //计算剩余倒计时
            timer = timing - spendingTime
        } else if (pageType == 1) {
            //重新保存当前时间
            saveTimestamp("key_activity_start_time")
        } else {
            // For coupon countdowns the expiry is reported to the subclass instead of being
            // restarted.
            onCouponTimerFinished()
        }
        return timer
    }

    fun startPay(isWechatPay: Boolean, goods: VipGoodsModel? = selectedGoods, priceType: Int = 0) {
        // 优惠券已开启且开始时间有效时才带上优惠券
        val coupon = if (couponEnabled && (getSelectedCoupon()?.couponStartTime ?: 0L) >= 1000L) {
            getSelectedCoupon()
        } else {
            null
        }
        // Native WeChat pay is used only when WeChat is chosen and the pay mode switch is 2;
        // otherwise the H5 page handles both WeChat and Alipay.
        if (isWechatPay && FuncSwitchUtils.getWechatPayMode() == 2) {
            launchWechatPay(goods, coupon, priceType)
        } else {
            openPayPage(priceType, if (isWechatPay) "wxpay" else "alipay", goods, coupon)
        }
    }

    /**
     * 微信支付订单创建结果
     */
    private fun onWechatAppPayResult(response: WechatAppPayResp) {
        // A successful response must include data, whose appId and JSON form are passed to
        // WechatPayTools.doWXPay.
        if (response.code == 200 && response.data != null) {
            dismissLoading()
            WechatPayTools.doWXPay(context, response.data.appId, GsonUtil.toJson(response.data), object : OnRequestListener {
                override fun onCallback(res: Int, message: String) {
                    when (res) {
                        // Result 0 is the success case here: the app asks the server for the trade
                        // state of the stored orderCode and hands it to onWechatOrderStatus.
                        0 -> {
                            dismissLoading()
                            showLoadingDialog("")
                            val orderPost = RxHttp.postForm("wxPayOnConfig/queryOrderStatusOnPackageName")
                            orderPost.add("orderCode", orderCode)
                            orderPost.asClass(WechatOrderStatusResp::class.java)
                                .to(RxLife.toMain(this@BasePayActivity))
                                .subscribe(
                                    { resp -> onWechatOrderStatus(resp) },
                                    { err -> onWechatOrderError(err) })
                        }

                        // Each non-zero result dismisses loading and shows a message; only result
                        // 1 names the cause, an absent or outdated WeChat.
                        1 -> {
                            dismissLoading()
                            showToast("未安装微信或微信版本过低")
                        }

                        2, 3 -> {
                            dismissLoading()
                            showToast("")
                        }

                        4 -> {
                            dismissLoading()
                            showToast("")
                        }

                        else -> {
                            dismissLoading()
                            showToast("支付其他原因失败")
                        }
                    }

                }
            })
        } else {
            // A code of 200 without data and any other code both end here; for other codes the
            // server msg is appended when it is present.
            dismissLoading()
            if (response.code == 200) {
                showToast("")
            } else {
                showToast("" + if (response.msg.isNullOrEmpty()) "" else "" + response.msg)
            }
        }
    }

    /**
     * 微信支付订单状态查询结果
     */
    private fun onWechatOrderStatus(response: WechatOrderStatusResp) {
        if (response.code == 200 && response.data != null) {
            dismissLoading()
            // Stored before the SUCCESS check, so doUserEvent1 can still tell later that payment
            // went through even if the user is not yet shown as VIP.
            tradeState = response.data.trade_state
            if (response.data.trade_state == "SUCCESS") {
                showLoadingDialog("", isCenter = false)
                // On SUCCESS the loading dialog stays open while the user is refreshed, and
                // doUserEvent1 closes it when a UserEvent arrives.
                UserManager.getInstance().refreshUser()
            } else {
                showToast("")
            }
        } else {
            dismissLoading()
            showToast("")
        }
    }

    private fun onWechatOrderError(err: Throwable) {
        dismissLoading()
        showToast("")
    }

    private fun onCreateOrderError(err: Throwable) {
        dismissLoading()
        showToast("")
    }

    /**
     * 显示弹窗
     */
    fun showVipResultDialog() {
        // Stops further order status polling before the user picks an option.
        awaitingPayReturn = false
        ConfirmDialog.show(
            context,
            "", getString(R.string.text_vip_result_tips),
            "",
            rightText = "",
            rightTextColor = R.color.white,
            listener = object : ConfirmDialog.ConfirmListener {
                // The right button refreshes the user with a loading dialog; the left button
                // refreshes quietly and closes the page.
                override fun onRightClick(dialog: ConfirmDialog) {
                    refreshUserInfo()
                }

                override fun onLeftClick(dialog: ConfirmDialog) {
                    refreshUserInfo(false)
                    finish()
                }
            },
        )
    }
    /**
     * 显示弹窗
     */
    fun showVipSuccessDialog() {
        // Shown when the price config request fails, returns a non-200 code or has no goods; the
        // right button requests the config again and the left one finishes the page.
        ConfirmDialog.show(
            context,
            content = "",
            rightText = "",
            listener = object : ConfirmDialog.ConfirmListener {
                override fun onRightClick(dialog: ConfirmDialog) {
                    getVipPriceConfig()
                }

                override fun onLeftClick(dialog: ConfirmDialog) {
                    finish()
                }
            }
        )
    }

    /**
     * 是否是弹窗式页面
     */
    fun isDialogPage(): Boolean {
        return getPageType() == PageTypeEnum.PAGE_TYPE_DIALOG_VIP.type ||
               getPageType() == PageTypeEnum.PAGE_TYPE_DIALOG_RETENTION_VIP.type
    }

    /**
     * 显示提示信息
     */
    fun showToast(message: String) {
        // Dialog pages use a system toast; full pages show a timed dialog in the subclass's root
        // view.
        if (isDialogPage()) {
            ToastHelper.showToast(message)
        } else {
            showTimedDialog4(getRootView(), message)
        }
    }


    /**
     * Every network failure counts as one retry, so failed queries also use up retryCount.
     */
    private fun onOrderStatusError(error: Throwable) {
        retryOrderStatus()
    }

    private fun onOrderStatusLoaded(res: OrderStatusModel) {
        if (res.code == 200) {
            // A data value of 2 ends polling: retryCount drops to 0, the H5 paid flag is cleared
            // and the user is refreshed without a loader.
            if (res.data == 2) {
                retryCount = 0
                H5PayActivity.setPaid(false)
                refreshUserInfo(false)
            } else {
                //未开通则稍后重试查询
                if (H5PayActivity.isPaid()) {
                    retryOrderStatus()
                }
            }
        }
    }

    /**
     * With isLoading the loading dialog stays up until a UserEvent or other dismiss path closes
     * it.
     */
    private fun refreshUserInfo(isLoading: Boolean = true) {
        if (isLoading) {
            showLoadingDialog("", isCenter = false)
        }
        UserManager.getInstance().refreshUser()
    }


    /**
     * Sends the same order fields as the H5 URL in openPayPage, but as a form POST. Unlike
     * openPayPage, it does not reset retryCount or awaitingPayReturn.
     */
    fun launchWechatPay(goods: VipGoodsModel?, coupon: CouponModel?, priceType: Int) {
        showLoadingDialog("", false)
        orderCode = generateOrderCode()
        val user = UserManager.getInstance().user
        var name = "${goods?.accName}-${getString(R.string.app_name)}"
        val remark = "$name"

        val wechatPost = RxHttp.postForm("wxPayOnConfig/createOrderOnPackageName")
        wechatPost.add("code", orderCode)
        wechatPost.add("name", name)
        wechatPost.add("remark", remark)
        wechatPost.add("username", user.username)
        wechatPost.add("userid", user.id)
        wechatPost.add("priceType", priceType)
        wechatPost.add("vipPriceId", goods?.id)
        // -1 is sent when no coupon applies.
        wechatPost.add("bsVipRetentionId", coupon?.couponId ?: -1L)
        wechatPost.add("type", "wxpay")
        wechatPost.asClass(WechatAppPayResp::class.java)
            .to(RxLife.toMain(this))
            .subscribe(
                { res -> onWechatAppPayResult(res) },
                { err -> onCreateOrderError(err) })
    }


    private fun queryOrderStatus() {
        // Without an order there is nothing to look up, so only the loader is closed.
        if (orderCode.isEmpty()) {
            dismissLoading()
            return
        }
        if (!awaitingPayReturn) {
            dismissLoading()
            return
        }
        // With the count used up, the user is asked to confirm the result in showVipResultDialog
        // instead of polling again.
        if (retryCount <= 0) {
            dismissLoading()
            showVipResultDialog()
            return
        }
        val orderPost = RxHttp.postForm("orderApi/getOrderStatus")
        orderPost.add("orderNo", orderCode)
        orderPost.add("appId", "")
        orderPost.add("userId", UserManager.getInstance().userId)
        orderPost.asClass(OrderStatusModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ onOrderStatusLoaded(it) }, { onOrderStatusError(it) })
    }

    /**
     * Waits two seconds off the main thread, then decrements and queries on the main thread.
     * Starting from 3, that allows three requests (3, 2, 1) before the fourth call finds 0 and
     * shows the result dialog.
     */
    fun retryOrderStatus() {
        lifecycleScope.launch(Dispatchers.IO) {
            delay(2000)
            withContext(Dispatchers.Main) {
                retryCount--
                queryOrderStatus()
            }
        }
    }


    /**
     * The result goes to onVipConfigLoaded, or to onVipConfigRequestError if the request fails.
     */
    fun getVipPriceConfig(isShowLoadingDialog: Boolean = true) {
        if (isShowLoadingDialog) {
            dismissLoading()
            showLoadingDialog("", false)
        }
        val orderPost = RxHttp.postForm("api/queryVipPriceByKey")
        orderPost.add("key", vipPriceKey)
        orderPost.add("userId", UserManager.getInstance().userId)
        orderPost.add("isNewOld", 1)
        orderPost.add("bullet", "welcome_page")
        orderPost.asClass(VipConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ apiModel -> onVipConfigLoaded(apiModel) }, { onVipConfigRequestError(it) })
    }


    /**
     * The loader is dismissed after either branch, so a dialog opened in applyVipConfig is not
     * affected.
     */
    private fun onVipConfigLoaded(apiModel: VipConfigModel) {
        if (apiModel.code == 200) {
            applyVipConfig(apiModel)
        } else {
            showVipSuccessDialog()
            onVipConfigError(10002)
        }
        dismissLoading()
    }

    /**
     * Network failure shows the retry dialog and passes code 10002 to the subclass hook.
     */
    private fun onVipConfigRequestError(err: Throwable) {
        dismissLoading()
        showVipSuccessDialog()
        onVipConfigRequestFailed(10002)
    }

    open fun onVipConfigError(code: Int) {

    }

    open fun onVipConfigRequestFailed(code: Int) {

    }


    /** 会员商品列表更新后的回调（含选中默认值处理完毕），供子类同步 UI */
    open fun onGoodsListUpdated() {
    }

    /**
     * Builds a GET URL with the order fields and opens it in H5PayActivity through the launcher.
     * The launcher callback refreshes the user when the page returns RESULT_OK.
     */
    private fun openPayPage(priceType: Int, payType: String, goods: VipGoodsModel?, coupon: CouponModel?) {
        payTypeLabel = payType
        orderCode = generateOrderCode()
        val user = UserManager.getInstance().user
        var name = "${goods?.accName}-${getString(R.string.app_name)}"
        val remark = "$name"
        val url = ("${ApiUrls.baseUrl}wxPayOnConfig/viewNewOnLoading?code=${orderCode}&name=${name}&remark=$remark"
                + "&username=${user.username}&userid=${user.id}&priceType=$priceType&vipPriceId=${goods?.id}&bsVipRetentionId=" + "${coupon?.couponId ?: -1L}&type=$payTypeLabel")

        launcher.launch(H5PayActivity.createIntent(context, url, payTypeLabel))
        // Each H5 payment re-arms polling with three attempts for the new orderCode.
        awaitingPayReturn = true
        retryCount = 3
    }


    fun applyVipConfig(response: VipConfigModel) {
        // Caches the response so a later dialog VIP page can skip the request in init.
        VipConfigHolder.vipConfig = response
        var isWechatAppPay = response.isWechatAppPay
        var isAliAppPay = response.isAliAppPay
        mVipConfigList.clear()
        mVipConfigList.addAll(response.obj.orEmpty())
        if (mVipConfigList.isEmpty()) {
            showVipSuccessDialog()
        } else {
            // forEach visits every item, so when several goods have isSelect 1 the last one wins.
            // If none is marked, any earlier selection stays as it was.
            var i = 0
            mVipConfigList.forEach {
                if (it.isSelect == 1) {
                    selectedGoods = mVipConfigList[i]
                }
                i++
            }

            // Falls back to the first goods only when nothing is selected yet; the list is known
            // to be non-empty here.
            if (selectedGoods == null) {
                selectedGoods = mVipConfigList[0]
            }
            onGoodsListUpdated()
            onVipConfigReady(10002)
        }

    }

    /** 倒计时结束回调，子页可覆盖 */
    open fun onCouponTimerFinished() {
    }

    /**
     * Pay method 2 shows WeChat only and 3 shows Alipay only; any other value shows both with
     * WeChat checked.
     */
    fun setupPayOptions(viewPayWechat: RadioButton, viewPayAlipay: RadioButton) {
        when (FuncSwitchUtils.getPayMethod()) {
            2 -> {
                viewPayWechat.visibility = View.VISIBLE
                viewPayAlipay.visibility = View.GONE
                viewPayWechat.isChecked = true
            }

            3 -> {
                viewPayWechat.visibility = View.GONE
                viewPayAlipay.visibility = View.VISIBLE
                viewPayAlipay.isChecked = true
            }

            else -> {
                viewPayWechat.visibility = View.VISIBLE
                viewPayAlipay.visibility = View.VISIBLE
                viewPayWechat.isChecked = true
            }
        }
    }

    /**
     * Closes both kinds of loader, so callers need not know which page type showed it.
     */
    private fun dismissLoading() {
        loadingDialog?.dismiss()
        dismissMessageDialog()
    }

    /**
     * Tag 99998 closes the page only when the user is already VIP; tag 99997 only dismisses the
     * loader.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(event: EventBusBean) {
        if (event.tag == 99998) {
            if (UserManager.getInstance().isVip) {
                dismissLoading()
                finish()
            }
        } else if (event.tag == 99997) {
            dismissLoading()
        }
    }

    /**
     * Runs after each user refresh. The result counts only when the user's payOrderCode equals
     * this page's orderCode; any other case starts or continues order status polling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doUserEvent1(event: UserEvent) {
        dismissLoading()
        val data = UserManager.getInstance()
        // On the save page, a matching order with VIP status or a positive vipTimes counts as
        // success and goes to onSaveSuccess instead of finishing.
        if (getPageType() == PageTypeEnum.PAGE_TYPE_SAVE.type) {
            //用户已开通会员首先判定
            if ((data.isVip || data.vipTimes > 0) &&
                TextUtils.equals(orderCode, data.payOrderCode)
            ) {
                onSaveSuccess()
            } else {
                // WeChat reported SUCCESS but the user is not VIP yet, so a message is shown
                // instead of polling.
                if (!data.isVip &&
                    TextUtils.equals(orderCode, data.payOrderCode) &&
                    tradeState == "SUCCESS"
                ) {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                } else {
                    showLoadingDialog("正在查询开通结果", isCenter = false)
                    queryOrderStatus()
                }
            }
        } else {
            // On other pages, a confirmed VIP status for this order clears the global
            // pay-in-progress flag, returns RESULT_OK to the caller and closes the page.
            if (data.isVip && TextUtils.equals(orderCode, data.payOrderCode)) {
                Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show()
                AppState.payInProgress = false
                setResult(RESULT_OK)
                finish()
            } else {
                if (!data.isVip &&
                    TextUtils.equals(orderCode, data.payOrderCode) &&
                    tradeState == "SUCCESS"
                ) {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                } else {
                    showLoadingDialog("正在查询开通结果", isCenter = false)
                    queryOrderStatus()
                }
            }
        }
    }

    open fun onSaveSuccess() {}

    /**
     * Stores the current millis under spKey; mSpUtils must already be set by init.
     */
    fun saveTimestamp(spKey: String) {
        mSpUtils.putLong(spKey, System.currentTimeMillis())
    }

    /**
     * Called with 10002 when goods are ready or when the retention dialog starts.
     */
    abstract fun onVipConfigReady(code: Int)

    /**
     * Must return one of the PageTypeEnum type values; many branches compare against them.
     */
    abstract fun getPageType(): Int

    /**
     * Root view used by showToast for the timed dialog on non-dialog pages.
     */
    abstract fun getRootView(): View

    /**
     * Called from init before coupon data and the price config are loaded.
     */
    abstract fun initPayViews()

}
