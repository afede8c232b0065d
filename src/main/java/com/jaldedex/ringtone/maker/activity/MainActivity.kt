/*
 * Builds the main screen as a three-tab bar bound to a non-swipeable pager of three fragments. The
 * middle tab is a placeholder whose clicks are intercepted. init runs the setup in order: tabs are
 * created first, then the pager adapter is set and linked to those tabs, then the click
 * interceptor is installed. After that it loads user data, loads feature switches and checks the
 * app version. onViewClick opens the recording screen for any view wired to it.
 */
package com.jaldedex.ringtone.maker.activity

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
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
        // Swiping is off, so users change pages through the tabs instead of by dragging.
        pager.setSwipeable(false)
        // 10dp is converted to pixels and used as both the normal and the selected text size.
        val space = QMUIDisplayHelper.dp2px(this, 10)
        //UI 设置
        val builder: QMUITabBuilder = tabs.tabBuilder()
        // One builder is shared by every createTab call. Settings made here carry over to all
        // tabs, while createTab overwrites the drawables and text each time.
        builder
            .setSelectedIconScale(1f)
            .setTextSize(space, space)
            .setColor(
                ContextCompat.getColor(this, R.color.blue),
                ContextCompat.getColor(this, R.color.black)
            )
            .setDynamicChangeIconColor(false)
            .skinChangeWithTintColor(false)

        tabs.addTab(
            createTab(
                builder,
                R.drawable.icon_tab_more_select,
                R.drawable.icon_tab_more,
                "音频剪辑"
            )
        )

        // The placeholder tab passes a color resource for both states and an empty label. Its
        // index 1 lines up with the MediaPickerFragment page and with the index that
        // initTabListener blocks.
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
     * Mutates the shared builder before building, so each tab reflects the builder's state at that
     * moment. Tab order follows the call order in initTabs.
     */
    fun createTab(
        builder: QMUITabBuilder,
        select: Int,
        normal: Int,
        label: String
    ): QMUITab {
        builder
            .setSelectedDrawable(ContextCompat.getDrawable(this, select))
            .setNormalDrawable(ContextCompat.getDrawable(this, normal))
            .setText(label)
        return builder.build(this)
    }

    fun initPager() {
        val fragments = ArrayList<BaseFragment>()

        fragments.add(AudioToolsFragment())
        fragments.add(MediaPickerFragment())
        fragments.add(WorkFragment())

        pager.adapter = FragmentAdapter(supportFragmentManager, fragments)
        // The limit equals the fragment count (3), so all three pages are kept alive when off
        // screen instead of being destroyed.
        pager.offscreenPageLimit = fragments.size
        // false keeps the tabs built in initTabs instead of taking titles from the pager adapter.
        tabs.setupWithViewPager(pager, false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun init() {
        // 使用你的动画资源来启用content的进入动画和exit的退出动画
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out)
        // Tabs are added before initPager links them to the pager, since with adapter titles off
        // the link reuses the tabs already present.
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


    /**
     * Returning true for index 1 consumes the click, so the middle tab never selects its page.
     * Other indexes return false and switch pages normally.
     */
    fun initTabListener() {
        // 拦截中间占位 Tab 的点击
        tabs.setOnTabClickListener { _, index ->
            index == 1
        }
    }

    /**
     * Ignores which view was clicked and always starts RecordActivity through Anko's
     * startActivity.
     */
    fun onViewClick(v: View) {
        startActivity<RecordActivity>()
    }
}
