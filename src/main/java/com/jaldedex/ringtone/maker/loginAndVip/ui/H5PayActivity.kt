/*
 * Hosts an order page in a WebView and hands payment deep links to an external app, then asks the
 * user to confirm completion on return. createIntent clears the shared paid flag and passes the
 * order URL and pay type as extras. init configures the WebView, the AndroidJs bridge and a
 * loading dialog, then loads the order URL. shouldOverrideUrlLoading routes each navigation by
 * payType, either launching an external app or reloading the URL in place. A successful launch
 * sets payPending and paid, and a later onResume consumes payPending to show the result dialog.
 */
package com.jaldedex.ringtone.maker.loginAndVip.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.text.TextUtils
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Checkable

import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.base.BaseActivity
import com.jaldedex.ringtone.maker.entity.WebAppInterface
import com.jaldedex.ringtone.maker.util.FuncSwitchUtils

import app.core.ui.common.util.click.getLastClickTime
import app.core.ui.common.util.click.setLastClickTime
import app.core.ui.common.util.click.setSingleClickListener
import kotlinx.android.synthetic.main.activity_h5_pay.*

@SuppressLint("all")
class H5PayActivity : BaseActivity() {
    // Sent as the Referer header on non-weixin navigations in the wxpay branch; it is reread from
    // FuncSwitchUtils on each such navigation.
    private var referer: String = ""

    // Selects the routing branch in shouldOverrideUrlLoading; any value other than "wxpay" takes
    // the alipay/http branch.
    private var payType = "wxpay"

    companion object {
        /**
         * Static, so one value is shared by every instance and outlives the activity; it is
         * exposed through isPaid.
         */
        private var paid = false
        var showLoading = false

        fun setPaid(value: Boolean) {
            paid = value;
        }

        fun createIntent(context: Context?, orderUrl: String, payType: String): Intent {
            // Clearing the flag before each checkout keeps a true value from an earlier order from
            // carrying over.
            setPaid(false)
            val intent = Intent(context, H5PayActivity::class.java)
            intent.putExtra("PayType", payType)
            intent.putExtra("OrderUrl", orderUrl)
            return intent
        }

        fun isPaid() = paid
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_h5_pay
    }

    // Epoch milliseconds of the latest onPause, compared against in onResume.
    private var lastPauseTime = 0L

    private lateinit var mWebAppInterface: WebAppInterface

    override fun init() {
        val orderUrl = intent.getStringExtra("OrderUrl")
        // With no order URL there is nothing to load, so the activity closes before any WebView
        // setup.
        if (orderUrl.isNullOrEmpty()) {
            finish()
            return
        }
        intent.getStringExtra("PayType")?.let {
            payType = it
        }
        topBar.setTitle("确认订单")
        val btnExit = topBar.addLeftBackImageButton()
        btnExit.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            // ignore repeated clicks within 200 ms
            if (currentTime - btnExit.getLastClickTime() > 200L || btnExit is Checkable) {
                btnExit.setLastClickTime(currentTime)
                finish()
            }
        }
        referer = FuncSwitchUtils.getSavedReferer()
        if (TextUtils.isEmpty(referer)) {
            FuncSwitchUtils.resetFuncState()
        }

        webView.settings.javaScriptEnabled = true
        mWebAppInterface = WebAppInterface(context)
        // Page scripts reach mWebAppInterface as window.AndroidJs, and the same object's loading
        // dialog is hidden on pause and before the result dialog.
        webView.addJavascriptInterface(mWebAppInterface, "AndroidJs")
        webView.settings.setDefaultTextEncodingName("UTF-8")
        webView.settings.javaScriptCanOpenWindowsAutomatically = true //设置js可以直接打开窗口，如window.open()，默认为false

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Closes the dialog opened just before loadUrl once the page reports full
                // progress.
                if (newProgress == 100) {
                    dismissMessageDialog()
                }
            }

        }
        webView.webViewClient = object : WebViewClient() {

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                handler?.cancel()
            }

            // Always returning true means the WebView never follows a link itself: allowed URLs
            // are reloaded via loadUrl, and in the non-wxpay branch a URL matching neither prefix
            // is not loaded at all.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                if (payType == "wxpay") {
                    if (url.startsWith("weixin://")) {
                        openWeChatUrl(url)
                    } else {
                        referer = FuncSwitchUtils.getSavedReferer()
                        if (referer.isEmpty())
                            referer = "https://www.app.example/"
                        val extraHeaders = HashMap<String, String>()
                        extraHeaders["Referer"] = referer
                        webView.loadUrl(url, extraHeaders)
                    }
                } else {
                    if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                        openAlipayUrl(url)

                    } else if (url.startsWith("http") || url.startsWith("https")) {
                        webView.loadUrl(url)
                    }
                }
                return true
            }
        }
        showDefaultMessageDialog()
        println("orderUrl=${orderUrl}")
        webView.loadUrl(orderUrl)
    }

    private fun openWeChatUrl(url: String) {
        // startActivity throws when no installed app handles the scheme, so the catch shows an
        // install prompt and leaves both flags unchanged.
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            context.startActivity(intent)
            // Set only after startActivity returns, so a failed launch never marks the order
            // pending or paid.
            payPending = true
            paid = true
        } catch (e: Exception) {
            e.printStackTrace()
            showTimedDialog3(topBar, "请先安装微信，再发起支付")
        }
    }

    // Marks that an external payment app was launched; onResume consumes it once so the result
    // dialog appears a single time.
    private var payPending = false

    override fun onDestroy() {
        FuncSwitchUtils.resetFuncState()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        println("onPause")
        lastPauseTime = System.currentTimeMillis()
        mWebAppInterface.hideLoadingDialog()
    }

    override fun onResume() {
        super.onResume()
        println("onResume")
        // ignore a resume that follows the pause too closely
        if (System.currentTimeMillis() - lastPauseTime < 600) {
            return
        }
        if (payPending) {
            payPending = false
            showPayResultDialog()
        }
    }

    // The dialog cannot be dismissed by back or outside taps, and both buttons return RESULT_OK
    // and finish, so the result does not depend on which one is pressed.
    private fun showPayResultDialog() {
        mWebAppInterface.hideLoadingDialog()
        val progressDialog = Dialog(context, R.style.Transparent)
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.setContentView(R.layout.dialog_complete_order)
        val listener = View.OnClickListener {
            progressDialog.dismiss()
            setResult(RESULT_OK)
            finish()
        }
        progressDialog.findViewById<View>(R.id.tvFinish).setSingleClickListener(listener)
        progressDialog.findViewById<View>(R.id.tvWaiting).setSingleClickListener(listener)
        progressDialog.show()
    }

    private fun openAlipayUrl(alipayUrl: String) {
        // Same launch path as openWeChatUrl, but it also sets RESULT_OK immediately once the
        // external app starts.
        try {
            // 创建Intent，目的地址为支付宝支付或者H5
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(alipayUrl)
            // 判断本机是否安装了支付宝
            context.startActivity(intent)
            payPending = true
            paid = true
            setResult(RESULT_OK)
        } catch (e: Exception) {
            e.printStackTrace()
            showTimedDialog3(topBar, "请先安装支付宝，再发起支付")
        }
    }
}
