/*
 * Stores one coupon as a LitePal record whose JSON names Gson swaps for id and couponId, and
 * derives its countdown and member-type label.
 */
package com.jaldedex.ringtone.maker.loginAndVip.model

import app.databinding.ui.list.media.MemberLevelNames
import com.google.gson.annotations.SerializedName
import org.litepal.crud.LitePalSupport

class CouponModel : LitePalSupport() {
    //数据表id
    @SerializedName("tableId")
    var id: Long = 0

    //优惠券id
    @SerializedName("id")
    var couponId: Long = 0

    //多少分钟倒计时
    var cDown: Long = 0

    //单位元 4.99
    var price: String = ""

    //优惠周期（月包年）
    var vipType: String = ""

    var vipTimes: String? = null

    //优惠券文字
    var retContent: String = ""

    var notifiType: Int = 0

    //优惠券开始时间
    var couponStartTime: Long = 0

    //图片路径
    var retUrl: String = ""

    /**
     * Converts cDown minutes to milliseconds, so 15 gives 900,000.
     */
    fun getDownTimeMills(): Long {
        return cDown * 60 * 1000
    }

    val vipTypeName: String
        get() {
            return MemberLevelNames.getMemberTypeName(vipType)
        }
}
