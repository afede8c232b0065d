/*
 * Wraps a policy reply's code, message and page object; toString prints all three, nesting the
 * object's own text.
 */
package com.jaldedex.ringtone.maker.loginAndVip.model

/**
 * 用户隐私协议
 */
class PolicyInfoModel {
    var code = 0
    var msg = ""
    var obj = PolicyInfoObjModel()
    override fun toString(): String {
        return "PolicyInfoModel(code=$code, msg='$msg', obj=$obj)"
    }
}
