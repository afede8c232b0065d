/*
 * Holds the system splash screen until a main-thread coroutine marks the activity ready, then runs
 * a privacy check that shows a dialog or goes straight to LauncherActivity. installSplashScreen
 * must run in onBeforeContentView before init registers the keep condition. The coroutine and
 * onResume each check the other's state, so either one can start the check. Accepting the dialog,
 * or not needing it, reports consent to UMConfigure and replaces this activity; declining finishes
 * it.
 */
package com.jaldedex.ringtone.maker.activity

import com.jaldedex.ringtone.maker.App
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.base.BaseActivity
import com.jaldedex.ringtone.maker.view.PrivacyDialog
import com.umeng.commonsdk.UMConfigure
import androidx.core.splashscreen.SplashScreen
import androidx.lifecycle.Lifecycle
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {
    private lateinit var mSplashScreen: SplashScreen
    private val keepSplash = AtomicBoolean(true) // 控制是否保持 Splash Screen
    private lateinit var mCoroutineScope: CoroutineScope // 定义协程作用域
    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }

    override fun onBeforeContentView() {
        super.onBeforeContentView()
        // 1. 初始化 Splash Screen
        mSplashScreen = installSplashScreen()
    }

    override fun init() {
        // 2. 要求 Splash Screen 持续显示
        mSplashScreen.setKeepOnScreenCondition { keepSplash.get() } // 实时检查是否保持显示
        // Main dispatcher means the launched block runs after init returns, on the UI thread;
        // onDestroy cancels this scope.
        mCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main) // 正确使用协程
        // ready is set before keepSplash is cleared, so the splash only lifts after ready is true.
        // Runs on the main thread after onResume when it comes first, so the check is not missed.
        mCoroutineScope.launch {
            ready = true
            // Once this flips to false, the keep-on-screen condition returns false and the splash
            // is dismissed.
            keepSplash.compareAndSet(true, false) // 仅在需要更新时更新
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) checkPrivacy()
        }
    }

    /**
     * Stays false until the coroutine runs, so an earlier onResume skips the check and leaves it
     * to the coroutine.
     */
    private var ready = false

    private fun navigateToLauncher() {
        UMConfigure.submitPolicyGrantResult(App.getInstance(), true)
        startActivity<LauncherActivity>()
        finish()
        // Zero for both animation resources means no transition.
        overridePendingTransition(0, 0) // 禁用动画
    }

    override fun onDestroy() {
        super.onDestroy()
        mCoroutineScope.cancel() // 及时释放协程资源，避免泄漏
    }

    override fun onResume() {
        super.onResume()
        // 确保只在准备就绪后执行
        if (ready) checkPrivacy()
    }

    /**
     * A non-null onDecline replaces all three outcomes; with null, a negative click finishes and
     * the other two paths navigate.
     */
    private fun checkPrivacy(onDecline: (() -> Unit)? = null) {
        if (!PrivacyDialog.showPrivacy(this,
                object : PrivacyDialog.OnClickBottomListener {
                    override fun onNegtiveClick() {
                        // 用户拒绝时的处理
                        onDecline?.invoke() ?: finish()
                    }
                    override fun onPositiveClick() {
                        // 用户同意时的处理
                        onDecline?.invoke() ?: navigateToLauncher()
                    }
                })
        ) {
            // 不需要显示隐私对话框时的处理
            onDecline?.invoke() ?: navigateToLauncher()
        }
    }

}
