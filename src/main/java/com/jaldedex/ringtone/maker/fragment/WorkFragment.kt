/*
 * Shows the audio files in the app's audio folder as a list and lets the user set one as the phone
 * ringtone, rename it or delete it. Work starts in setUserVisibleHint. Each time the fragment
 * becomes visible, it builds the adapter once and then loads media only if all-files storage
 * access is granted; otherwise it shows the empty view. Tapping a title asks for WRITE_SETTINGS
 * before setting the ringtone, and a long press opens a bottom sheet with rename, delete and
 * cancel. refreshEmptyState switches between the list and the empty view and also updates the
 * login button, which an EventBus subscription keeps current.
 */
package com.jaldedex.ringtone.maker.fragment

import app.databinding.ui.list.base.BaseFragment
import screens.common.base.dialog.content.ContentDialogFragment.OnViewClickListener
import app.audio.ui.PrivacyTipFragment
import app.core.ui.common.util.FileUtils
import app.databinding.ui.list.media.UserManager
import app.permission.request.PermissionHelper
import app.permission.request.PermissionHelper.PermissionCallback
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import android.Manifest
import android.media.RingtoneManager
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.utils.MediaUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jaldedex.ringtone.maker.App
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.adapter.WorkAdapter
import com.jaldedex.ringtone.maker.loginAndVip.model.UserEvent
import com.jaldedex.ringtone.maker.loginAndVip.ui.RegisterActivity
import com.jaldedex.ringtone.maker.loginAndVip.ui.UserActivity

import kotlinx.android.synthetic.main.fragement_musiclist.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * 备注：制作铃声 fragment
 */
class WorkFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragement_musiclist
    }

    /**
     * lateinit, so refreshEmptyState and setUserVisibleHint check isInitialized before touching
     * it; that keeps them from reading it before initAdapter has run.
     */
    private lateinit var mAdapter: WorkAdapter


    fun initAdapter() {
        mAdapter = WorkAdapter()
        // The child click listener below only fires for view ids registered here, so tv_title must
        // be added first.
        mAdapter.addChildClickViewIds(R.id.tv_title)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_title -> {
                    PermissionHelper.requestPermission(
                        activity,
                        "用于设置铃声",
                        object : PermissionCallback {
                            // 权限请求成功
                            override fun onGranted() {
                                // The item is read by position only inside onGranted, after the
                                // permission answer, and its file path is turned into a Uri by
                                // MediaUtils.getUri.
                                val model: MediaModel = mAdapter.getItem(position)
                                val uri = MediaUtils.getUri(context, model.path)
                                // This writes a system setting, which is why WRITE_SETTINGS is
                                // requested before this point.
                                RingtoneManager.setActualDefaultRingtoneUri(
                                    context,
                                    RingtoneManager.TYPE_RINGTONE,
                                    uri
                                )
                                Toast.makeText(
                                    requireActivity(),
                                    "设置成功",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }, Manifest.permission.WRITE_SETTINGS
                    )
                }
            }
        }
        // Each long press builds a fresh bottom sheet. Its three views are fetched with !!, so
        // dialog_mine_share must contain tv_rename, tv_delete and tv_cancel, or the press throws a
        // NullPointerException.
        mAdapter.setOnItemLongClickListener { _, _, position ->
            val dialogAction = BottomSheetDialog(
                context,
                R.style.yxq_BottomSheetDialogStyle
            )
            dialogAction.setContentView(R.layout.dialog_mine_share)
            dialogAction.setDismissWithAnimation(true)
            val tv_rename = dialogAction.findViewById<TextView>(R.id.tv_rename)!!
            tv_rename.setOnClickListener {
                // Each action checks isShowing and cancels the sheet first, so a click only acts
                // while the sheet is on screen.
                if (dialogAction.isShowing) {
                    dialogAction.cancel()
                    val model: MediaModel = mAdapter.getItem(position)
                    val builder = QMUIDialog.EditTextDialogBuilder(context)
                    // The title is the name before its last dot, e.g. "song.mp3" gives "song"; a
                    // name without a dot is shown whole.
                    builder.setTitle(model.name.substringBeforeLast("."))
                    builder.addAction("取消") { dialog, _ ->
                        dialog.dismiss()
                    }
                    builder.addAction("确定"
                    ) { dialog, _ ->
                        val newName = builder.editText.text.toString()
                        // Empty input only shows a toast and keeps the dialog open, because
                        // dismiss is called only in the else branch.
                        if (newName.isEmpty()) {
                            Toast.makeText(requireActivity(), "请输入名称", Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            dialog.dismiss()
                            // The new path is audioPath + "/" + input + the old extension, e.g.
                            // input "ring" on "song.v2.mp3" gives audioPath/ring.mp3 (no extension
                            // when the old name has none).
                            val file = FileUtils.renameFile(
                                model.path,
                                App.getInstance().audioPath + "/" + newName + model.name.removePrefix(
                                    model.name.substringBeforeLast(".")
                                )
                            )
                            // A null result from renameFile counts as a failure, and the model
                            // keeps its old name and path.
                            if (file == null) {
                                Toast.makeText(requireActivity(), "重命名失败", Toast.LENGTH_SHORT).show()
                                return@addAction
                            }
                            // The model is updated in place from the renamed file, and setData
                            // replaces that row so the list shows the new name.
                            model.name = file.name
                            model.path = file.absolutePath
                            mAdapter.setData(position, model)
                        }
                    }
                    builder.show()
                }
            }
            val tv_delete = dialogAction.findViewById<TextView>(R.id.tv_delete)!!
            tv_delete.setOnClickListener {
                if (dialogAction.isShowing) {
                    dialogAction.cancel()
                    val tipDialog = PrivacyTipFragment.newInstance()
                    activity?.let { tipDialog.showIn(it) }
                    tipDialog.setOnViewClickListener(object : OnViewClickListener {
                        override fun onViewClick(view: View) {
                            // This runs when the tip dialog reports a click. It deletes the file,
                            // removes the model from the adapter and then checks the empty state
                            // again, so deleting the last item shows the empty view.
                            val model: MediaModel = mAdapter.getItem(position)
                            FileUtils.deleteFile(model.path)
                            mAdapter.remove(model)
                            refreshEmptyState()
                        }
                    })
                }
            }
            val tv_cancel = dialogAction.findViewById<TextView>(R.id.tv_cancel)!!
            tv_cancel.setOnClickListener {
                if (dialogAction.isShowing) {
                    dialogAction.cancel()
                }
            }
            dialogAction.show()
            // Returning false tells the adapter the long press was not consumed.
            false
        }
        recycler_work.layoutManager = LinearLayoutManager(context)
        (recycler_work.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_work.adapter = mAdapter
    }

    /**
     * Loads media from the audio folder. The callback replaces the whole list with setNewInstance,
     * hides empty_work and then lets refreshEmptyState pick the list or the empty view.
     */
    fun loadData() {
        MediaUtils.loadMedia(
            activity,
            path = App.getInstance().audioPath
        ) { data ->
            mAdapter.setNewInstance(list = data)
            empty_work.hide()
            refreshEmptyState()
        }
    }

    override fun onFirstLoad() {
        // Registering here is what lets doEventMessage receive UserEvent posts on the main thread.
        registerEventBus()
        ivMine.setOnClickListener {
            requireActivity().startActivity<UserActivity>()
        }
        // 登录
        tvLogin.setOnClickListener {
            RegisterActivity.start(context, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 更新登录按钮
     */
    fun updateLoginButton() {
        // The login button is hidden when a user is logged in and shown otherwise;
        // refreshEmptyState and the user-event handler both call this.
        if (UserManager.getInstance().isLogin()) {
            tvLogin.visibility = View.GONE
        } else {
            tvLogin.visibility = View.VISIBLE
        }
    }

    /**
     * 接收到用户事件后更新登录按钮
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        updateLoginButton()
    }


    /**
     * 刷新空布局
     */
    private fun refreshEmptyState() {
        updateLoginButton()
        // An adapter that was never built counts as an empty list.
        if (!::mAdapter.isInitialized) {
            viewEmpty.visibility = View.VISIBLE
            viewWorkList.visibility = View.GONE
            return
        }
        // For example, three items show the list; after the last one is deleted, itemCount is 0
        // and the empty view returns.
        if (mAdapter.itemCount > 0) {
            viewEmpty.visibility = View.GONE
            viewWorkList.visibility = View.VISIBLE
        } else {
            viewEmpty.visibility = View.VISIBLE
            viewWorkList.visibility = View.GONE
        }
    }

    /**
     * Runs on every visibility change. Each time the fragment becomes visible the folder is
     * scanned again, so files made elsewhere appear when the user comes back.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // 如果 isVisibleToUser 为 true 就加载数据
            if (!::mAdapter.isInitialized) {
                initAdapter()
            }
            // Without MANAGE_EXTERNAL_STORAGE no load is tried. The else branch sets the same
            // views as the empty case of refreshEmptyState and also hides empty_work.
            if (XXPermissions.isGranted(context, Permission.MANAGE_EXTERNAL_STORAGE)) {
                loadData()
            } else {
                empty_work.hide()
                viewWorkList.visibility = View.GONE
                viewEmpty.visibility = View.VISIBLE
                updateLoginButton()
            }
        }
    }
}
