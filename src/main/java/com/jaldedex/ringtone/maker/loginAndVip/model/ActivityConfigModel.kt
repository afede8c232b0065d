/*
 * Holds one activity's settings as mutable fields and derives from them, by activity type, a
 * countdown length in milliseconds and whether a start time must be kept.
 */
package com.jaldedex.ringtone.maker.loginAndVip.model

/**
 * 普通活动配置
 */
class ActivityConfigModel {
    var id: Long = 0

    //活动id
    var activeId = ""

    //活动类型
    var activeType = -1

    //活动名称
    var activeName = ""

    //活动关联会员key
    var vipKey = ""

    var appid = ""

    //应用程序名称
    var appName = ""

    //状态
    var state = -1

    //活动开始时间
    var stTime = ""

    //活动截至时间
    var endTime = ""

    //活动截至毫秒
    var activityDeadline: Long = 0

    /**
     * 多少分钟更新一次折扣价
     */
    var saleCycle: Long = 0

    //原价
    var oldPrice = ""

    //打折后的价格
    var newPrice = ""

    //促销标题
    var saleBanner = ""

    //活动内容
    var paperWork = ""

    //创建时间
    var createDate = ""

    //更新时间
    var updateDate = ""

    //新用户限时倒计时毫秒
    var newUserTime: Long = 0

    //弹窗图片
    var imageUrl: String? = null

    //背景图片
    var backgroundUrl: String? = null

    //备注
    var remark = ""

    /**
     * Picks the countdown source by activeType: type 1 returns newUserTime as is, type 2 turns
     * saleCycle minutes into milliseconds (30 gives 1,800,000), and any other type, including the
     * default -1, returns activityDeadline unchanged.
     */
    fun getDownTimeMills(): Long {
        return when (activeType) {
            1 -> {
                //新用户限时购
                newUserTime
            }
            2 -> {
                //分钟换算成毫秒
                saleCycle * 60 * 1000
            }
            else -> {
                activityDeadline
            }
        }
    }

    //活动2或者3需要保存开始时间
    val isNeedSaveStartTime: Boolean
        get() = activeType == 2 || activeType == 3
}
