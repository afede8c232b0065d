/*
 * Keeps the coupon countdowns of a VIP purchase screen in step between the server's activity
 * coupon list and coupon rows stored with LitePal. requestActivityConfig fetches the activity and
 * stores its coupon list. When the device check passes it then enables coupons, syncs the stored
 * start times and reselects the coupon for the selected goods. Start times are written to both
 * lists and saved by vipType, and a start time of 0 marks a coupon whose countdown was reset.
 * Subclasses show the result through updateSelectedCoupon, which runs after the timers stop or
 * finish and after the goods list updates.
 */
package com.jaldedex.ringtone.maker.loginAndVip.ui

import android.text.TextUtils
import app.ad.AdConfig2
import app.databinding.ui.list.media.UserManager
import com.jaldedex.ringtone.maker.loginAndVip.model.ActivityConfigModel
import com.jaldedex.ringtone.maker.loginAndVip.model.CouponModel
import com.jaldedex.ringtone.maker.loginAndVip.model.VipActivityModel
import com.rxjava.rxlife.RxLife
import org.litepal.LitePal
import rxhttp.wrapper.param.RxHttp

abstract class BaseVipActivity : BasePayActivity() {

    /**
     * Cached result of getCouponModel, refreshed in onGoodsListUpdated and returned by
     * getSelectedCoupon.
     */
    private var selectedCoupon: CouponModel? = null
    private var activityKey: String? = "YOUR_ACTIVITY_KEY"
    var vipActivityModel = VipActivityModel()
        private set
    var activityConfig = ActivityConfigModel()
        private set
    /**
     * Coupons from the latest successful server response; while null, getCouponModel returns null.
     */
    private var couponList: ArrayList<CouponModel>? = null
    /**
     * Coupon rows read from the database; null after loadCouponData deletes them while coupons are
     * disabled.
     */
    private var userCoupons: List<CouponModel>? = null

    abstract fun updateSelectedCoupon(coupon: CouponModel?)

    override fun onCouponTimerFinished() {
        super.onCouponTimerFinished()
        // 重置所选商品的优惠券倒计时
        if (couponList != null) {
            couponList!!.forEach {
                if (TextUtils.equals(selectedGoods?.productKey, it.vipType)) {
                    it.couponStartTime = 0
                }
            }
        }
        // The stored rows are saved as well, because syncCouponsWithVipTypes copies stored start
        // times back onto couponList, so an unsaved reset would be undone.
        if (userCoupons != null) {
            userCoupons!!.forEach {
                if (TextUtils.equals(selectedGoods?.productKey, it.vipType)) {
                    it.couponStartTime = 0
                    it.saveOrUpdate("viptype=?", it.vipType)
                }
            }
        }
        updateSelectedCoupon(selectedCoupon)
    }

    /**
     * 开始倒计时
     */
    fun startCouponTimer() {
        couponList?.forEach {
            it.couponStartTime = System.currentTimeMillis()
            it.saveOrUpdate("viptype=?", it.vipType)
        }
        // Reread the table so userCoupons holds the rows just saved for each server coupon.
        userCoupons = LitePal.findAll(CouponModel::class.java)
    }

    fun stopCouponTimer() {
        couponList?.forEach {
            it.couponStartTime = 0
        }
        userCoupons?.forEach {
            it.couponStartTime = 0
            it.saveOrUpdate("viptype=?", it.vipType)
        }
        setCouponEnabled(false)
        mSpUtils.putBoolean("key_is_has_coupon", false)
        updateSelectedCoupon(selectedCoupon)
    }

    fun refreshActivityConfig() {
        requestActivityConfig()
        getVipPriceConfig(false)
    }

    override fun getCouponModel(): CouponModel? {
        if (couponList == null) {
            return null
        }
        // A coupon matches when its vipType equals the selected product key and its start time is
        // not negative; 0 still matches, so a reset coupon stays selectable, and without a match
        // the parent's choice is used.
        val find =
            couponList?.find {
                TextUtils.equals(selectedGoods?.productKey, it.vipType) && it.couponStartTime >= 0
            }
        return find ?: super.getCouponModel()
    }

    override fun onGoodsListUpdated() {
        super.onGoodsListUpdated()
        selectedCoupon = getCouponModel()
        updateSelectedCoupon(selectedCoupon)
    }

    fun enableCoupons() {
        mSpUtils.putBoolean("key_is_has_coupon", true)
        // On the first enable every coupon starts now; when coupons are already enabled only
        // coupons without a start time are started, so running countdowns keep their original
        // start.
        if (!isCouponEnabled()) {
            startCouponTimer()
        } else {
            startUnsetCouponTimes()
        }
        setCouponEnabled(true)
        if (selectedGoods != null) {
            // 赋值优惠券
            onGoodsListUpdated()
        }
    }

    fun startUnsetCouponTimes() {
        couponList?.forEach {
            // Values below 1000, such as the 0 written when a timer stops or finishes, count as
            // unset.
            if (it.couponStartTime < 1000) {
                it.couponStartTime = System.currentTimeMillis()
                it.saveOrUpdate("viptype=?", it.vipType)
            }
        }
        userCoupons?.forEach {
            if (it.couponStartTime < 1000) {
                it.couponStartTime = System.currentTimeMillis()
                it.saveOrUpdate("viptype=?", it.vipType)
            }
        }
    }

    override fun loadCouponData() {
        // Coupons are on when the saved flag is set or the AdConfig2 device check passes.
        val enableCoupons =
            mSpUtils.getBoolean("key_is_has_coupon", false) || AdConfig2.isHuaweiDevice()
        setCouponEnabled(enableCoupons)
        // The saved coupons are read before the possible delete; when coupons are disabled the
        // rows are deleted and the list is dropped with them, so no later save writes them back.
        userCoupons = LitePal.findAll(CouponModel::class.java)
        if (!isCouponEnabled()) {
            LitePal.deleteAll(CouponModel::class.java)
            userCoupons = null
        }
        requestActivityConfig()
    }

    override fun getSelectedCoupon(): CouponModel? {
        return selectedCoupon
    }

    /**
     * 同步本地保存的优惠券开始时间，并删除已不在活动列表中的优惠券
     */
    fun syncCouponsWithVipTypes() {
        if (isCouponEnabled()) {
            couponList?.forEach {
                userCoupons?.forEach { selectedProduct ->
                    if (TextUtils.equals(selectedProduct.vipType, it.vipType)) {
                        // Example: a stored row with vipType A and start 5000 sets server coupon A
                        // to 5000; a server coupon without a stored row keeps its own value and is
                        // saved as a new row.
                        it.couponStartTime = selectedProduct.couponStartTime
                    }
                }
                it.saveOrUpdate("viptype=?", it.vipType)
            }
            userCoupons?.forEach { selectedProduct ->
                val isContains =
                    couponList?.any { TextUtils.equals(selectedProduct.vipType, it.vipType) }
                // isContains is null when couponList is null, so in that case every stored row is
                // deleted.
                if (isContains != true) {
                    selectedProduct.delete()
                }
            }
            // Reread the table so userCoupons no longer holds the deleted rows.
            userCoupons = LitePal.findAll(CouponModel::class.java)
        }
    }

    fun requestActivityConfig() {
        val request = RxHttp.postForm("api/vip/queryActivityConfig")
        request.add("key", activityKey)
        request.add("userId", UserManager.getInstance().getUserId())
        request.add("isNewOld", 1)
        request.asClass(VipActivityModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                if (it.code == 200) {
                    vipActivityModel = it
                    couponList = it.couponList as ArrayList<CouponModel>?
                    activityConfig = it.obj ?: ActivityConfigModel()
                    // Sync and reselection run only when the response has at least one coupon; an
                    // empty list still replaces couponList.
                    if ((couponList?.size ?: 0) > 0) {
                        if (AdConfig2.isHuaweiDevice()) {
                            // enableCoupons runs first so that newly started times are saved
                            // before syncCouponsWithVipTypes copies stored times onto couponList.
                            enableCoupons()
                        }
                        syncCouponsWithVipTypes()
                        onGoodsListUpdated()
                    }
                    // The activity start timestamp is saved only when none is recorded yet and the
                    // config asks for it.
                    if (mActivityStartTime <= 0 && activityConfig.isNeedSaveStartTime) {
                        saveTimestamp("key_activity_start_time")
                    }
                    onVipConfigReady(10001)
                }
            }, { e ->
                onVipConfigRequestFailed(10001)
            })
    }
}
