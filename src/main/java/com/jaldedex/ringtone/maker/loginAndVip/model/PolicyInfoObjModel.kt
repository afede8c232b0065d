/*
 * Holds a policy page id and URL; toString shows only the URL, not the id.
 */
package com.jaldedex.ringtone.maker.loginAndVip.model

class PolicyInfoObjModel {
    var id : Int = 0
    var pageUrl = ""

    override fun toString(): String {
        return "PolicyInfoObjModel(pageUrl='$pageUrl')"
    }
}
