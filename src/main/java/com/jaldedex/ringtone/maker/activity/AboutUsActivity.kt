/*
 * Fills the about screen: sets the top bar title and back button, shows a fixed version label, and
 * shows or hides the customer-service text depending on one config flag.
 */
package com.jaldedex.ringtone.maker.activity

import android.annotation.SuppressLint
import android.view.View
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.base.BaseActivity
import app.databinding.ui.list.media.AppConfig
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {
    @SuppressLint("SetTextI18n")
    override fun init() {
        topBar.setTitle("关于我们")
        // The back image button calls onBackPressed, so leaving behaves the same as the system
        // back key.
        topBar.addLeftBackImageButton().setOnClickListener { v: View? -> onBackPressed() }
        tv_app_version.text = "V2.1.7"
        // When AppConfig.enabled is false, both service views are set to GONE rather than
        // INVISIBLE, so they take no layout space.
        if (AppConfig.enabled) {
            tv_customer_service.visibility = View.VISIBLE
            tv_service_des.visibility = View.VISIBLE
            tv_customer_service.text = "客服QQ: " + AppConfig.supportQq
            tv_service_des.text = "客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！"
        } else {
            tv_customer_service.visibility = View.GONE
            tv_service_des.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }
}
