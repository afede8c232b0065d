/*
 * Mutable holder for app update fields; the strings start empty and isRenew starts at 1.
 */
package com.jaldedex.ringtone.maker.entity

class AppUpdateModel {
    var versionName = ""
    var renewContent = ""
    var appName = ""
    var apkUrl = ""
    var isRenew = 1
}
