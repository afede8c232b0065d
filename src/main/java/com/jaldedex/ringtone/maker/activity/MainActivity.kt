package com.jaldedex.ringtone.maker.activity

import WPBM8yu10aWPBM8yufa5u10a.shXBju118shXBju3c6u118.ytgK8Ku100ytgK8Ku101u100.qDUkLu117qDUkLuc56u117.xpTWYJu107xpTWYJufa1u107_2
import WPBM8yu10aWPBM8yufa5u10a.shXBju118shXBju3c6u118.ytgK8Ku100ytgK8Ku101u100.shXBju118shXBju3c6u118.nfxzwu112nfxzwuf55u112.vBYKuvu104vBYKuvubebu104_2
import WPBM8yu10aWPBM8yufa5u10a.shXBju118shXBju3c6u118.ytgK8Ku100ytgK8Ku101u100.shXBju118shXBju3c6u118.nfxzwu112nfxzwuf55u112.ytgK8Ku100ytgK8Ku101u100
import androidx.core.content.ContextCompat
import app.databinding.ui.list.base.BaseFragment
import app.databinding.ui.list.media.UserManager
import app.ui.picker.AudioToolsFragment
import app.ui.picker.MediaPickerFragment
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.ad.AdActivity
import com.jaldedex.ringtone.maker.adapter.FragmentAdapter
import com.jaldedex.ringtone.maker.fragment.WorkFragment
import com.jaldedex.ringtone.maker.util.CheckVersionUtils
import com.jaldedex.ringtone.maker.util.FuncSwitchUtils
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity
import android.view.View

class MainActivity : AdActivity() {

    fun initTabs() {
        pager.setSwipeable(false)
        val space = xpTWYJu107xpTWYJufa1u107_2.`qDUkLėqDUkLౖė`(this, 10)
        //UI 设置
        val builder: vBYKuvu104vBYKuvubebu104_2 = tabs.tabBuilder()
        builder
            .u3fcjďu3fcjѮď(1f)
            .kuAg3đkuAg3ưđ(space, space)
            .kKSXpPākKSXpPଫā(
                ContextCompat.getColor(this, R.color.blue),
                ContextCompat.getColor(this, R.color.black)
            )
            .vBYKuvĄvBYKuv௫Ą(false)
            .nfxzwĒnfxzwཕĒ(false)

        tabs.addTab(
            createTab(
                builder,
                R.drawable.icon_tab_more_select,
                R.drawable.icon_tab_more,
                "音频剪辑"
            )
        )

        // This unlabeled middle tab uses the same color resource for both states. It is a
        // placeholder whose clicks are intercepted in initTabListener.
        tabs.addTab(
            createTab(
                builder,
                R.color.new_main_title_color,
                R.color.new_main_title_color,
                ""
            )
        )


        tabs.addTab(
            createTab(
                builder,
                R.drawable.icon_tab_work_select,
                R.drawable.icon_tab_work,
                "音频作品"
            )
        )
        tabs.notifyDataChanged()
    }

    /**
     * The builder is shared, so each call overwrites the icons and label before building. Tabs
     * therefore take the order of these calls.
     */
    fun createTab(
        builder: vBYKuvu104vBYKuvubebu104_2,
        select: Int,
        normal: Int,
        label: String
    ): ytgK8Ku100ytgK8Ku101u100 {
        builder
            .`X6pLLAĈX6pLLAିĈ`(ContextCompat.getDrawable(this, select))
            .`WPBM8yĊWPBM8yྥĊ`(ContextCompat.getDrawable(this, normal))
            .`t9GjĐt9Gj݁Đ`(label)
        return builder.ytgK8KĀytgK8KāĀ(this)
    }

    /**
     * Fragment order must match the tab order. MediaPickerFragment at index 1 sits under the
     * placeholder tab.
     */
    fun initPager() {
        val fragments = ArrayList<BaseFragment>()

        fragments.add(AudioToolsFragment())
        fragments.add(MediaPickerFragment())
        fragments.add(WorkFragment())

        pager.adapter = FragmentAdapter(supportFragmentManager, fragments)
        // A limit equal to the page count keeps all three fragments alive when switching tabs.
        pager.offscreenPageLimit = fragments.size
        tabs.setupWithViewPager(pager, false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun init() {
        // 使用你的动画资源来启用content的进入动画和exit的退出动画
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out)
        initTabs()
        initPager()
        initTabListener()
        // 加载用户信息
        UserManager.getInstance().loadUser()
        // 加载功能开关配置
        FuncSwitchUtils.loadSwitchData()
        // 检查App版本更新
        CheckVersionUtils.checkAppVersion()
    }


    fun initTabListener() {
        // 拦截中间占位 Tab 的点击
        tabs.setOnTabClickListener { _, index ->
            index == 1
        }
    }

    /**
     * The View parameter is never read. The signature is kept as a click handler.
     */
    fun onViewClick(v: View) {
        startActivity<RecordActivity>()
    }
}
