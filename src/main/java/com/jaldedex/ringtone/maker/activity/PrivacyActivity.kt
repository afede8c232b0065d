/*
 * Shows one of three legal pages in a web view, chosen by the integer "type" extra. Type 0 asks
 * the server for the policy page address, type 2 loads the bundled purchase notice, and any other
 * value loads the bundled user agreement. When a page finishes loading, the listener may call
 * JavaScript functions on it to fill in the company name, app name and optional notices. For type
 * 0, this filling-in runs only after the request failed and the bundled policy page was loaded
 * instead, which the loadFailed flag signals. Start it through the companion's launch method,
 * which passes the type.
 */
package com.jaldedex.ringtone.maker.activity

import android.content.Context
import app.ad.AdSdk
import app.databinding.ui.list.media.ApiUrls
import com.jaldedex.ringtone.maker.R.id
import com.jaldedex.ringtone.maker.base.BaseActivity
import com.jaldedex.ringtone.maker.loginAndVip.model.ChannelIdConfig
import com.jaldedex.ringtone.maker.loginAndVip.model.PolicyInfoModel
import com.jaldedex.ringtone.maker.view.ProgressWebView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.jaldedex.ringtone.maker.R
import com.rxjava.rxlife.RxLife
import org.jetbrains.anko.internals.AnkoInternals
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SimpleParser

class PrivacyActivity : BaseActivity() {

    /**
     * Set from the intent in init before any page is loaded, so the page-finished listener always
     * sees the final value.
     */
    private var pageType = 0
    /**
     * Set before the bundled policy page is loaded, so the listener that runs after that load sees
     * true and fills in the page.
     */
    private var loadFailed = false

    // Views of the layout
    private val topBar: QMUITopBarLayout
        get() = findViewById(id.topBar)
    private val webView: ProgressWebView
        get() = findViewById(id.webView)

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish()  }
        pageType = intent.getIntExtra("type", 0)

        webView.settings.setDefaultTextEncodingName("UTF-8")
        webView.setOnPageFinishedListener {
            // the privacy page only gets its content filled in when the local html was loaded
            if (pageType == 0) {
                if (loadFailed) {
                    applyPageContent()
                }
            } else {
                applyPageContent()
            }
        }

        when (pageType) {
            0 -> {
                topBar.setTitle("隐私政策")
                requestPolicyInfo()
            }
            2 -> {
                topBar.setTitle("购买须知")
                webView.loadUrl("file:///android_asset/vip.html")
            }
            else -> {
                topBar.setTitle("用户协议")
                webView.loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }

    /**
     * Both callbacks dismiss the loading dialog. A 200 code loads ApiUrls.baseUrl followed by the
     * returned path, while any other code or an error loads the bundled policy page.
     */
    private fun requestPolicyInfo() {
        showMessageDialog("加载中...")
        val request = RxHttp.postForm("api/getPolicyInfo")
        request.add("umengid", "com.jaldedex.ringtone.maker")
        request.add("channelId", ChannelIdConfig.getValue())
        // RxLife.toMain delivers results on the main thread, where the web view is used, and ties
        // the subscription to this activity's lifecycle.
        request.asParser(object :
            SimpleParser<PolicyInfoModel>() {
        }).to(RxLife.toMain(this))
            .subscribe({
                dismissMessageDialog()
                println("onNext: $it")
                if (it.code == 200) {
                    val pageUrl = ApiUrls.baseUrl+it.obj.pageUrl
                    webView.loadUrl(pageUrl)
                } else {
                    loadFailed = true
                    webView.loadUrl("file:///android_asset/privacy_policy.html")
                }
            }) {
                dismissMessageDialog()
                loadFailed = true
                it.printStackTrace()
                println("onError: $Unit")
                webView.loadUrl("file:///android_asset/privacy_policy.html")
            }
    }

    private fun applyPageContent() {
        // Each call assumes the loaded page defines that JavaScript function, and the empty
        // callbacks discard the results.
        webView.evaluateJavascript("setCompany('" + getString(R.string.company_name) + "')") {}
        webView.evaluateJavascript("textModify('" + getString(R.string.app_name) + "')") {}
        webView.evaluateJavascript("setVipContent('全能音乐编辑，专业音频剪辑，一键制作音频，无广告打扰')") {}
        // The extra notice item is added only when AdSdk.isAdNoticeOpen() is true.
        if (AdSdk.isAdNoticeOpen()) {
            webView.evaluateJavascript("setNotice('" + "6.若您不想接受个性化广告服务，您可以在【我的-个性化推荐】进行关闭管理。若您选择关闭，您看到的广告数量不会减少，但本产品将不再向您展示个性化广告，您看到的广告将可能与您的偏好相关度降低" + "')") {}
        }
        // The contact line is added only when the md_channel string resource equals this exact
        // value.
        if ("xiaomi" == getString(R.string.md_channel)) {
            webView.evaluateJavascript("setQQ('" + "或者添加QQ：123456789与我们取得联系。" + "')") {}
        }
    }

    companion object Launcher {
        @JvmStatic
        fun launch(context: Context?, type: Int) {
            // A null context makes launch do nothing.
            context ?: return
            AnkoInternals.internalStartActivity(context, PrivacyActivity::class.java, arrayOf("type" to type))
        }
    }
}
