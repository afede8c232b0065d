package com.jaldedex.ringtone.maker.base;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.QMUIActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses supply the layout and setup; onCreate fixes the order: status bar, enter transition,
 * onBeforeContentView, setContentView, ButterKnife.bind, then init.
 */
public abstract class BaseActivity extends QMUIActivity {

    // 上下文
    public Context context;
    // 上下文2
    public BaseActivity activityInstance;
    // Dialog
    public QMUITipDialog messageDialog, timedDialog;
    // 日志标签
    public final String logTag = "【" + getClass().getSimpleName() + "】";

    /**
     * Runs last in onCreate, after views are bound, so bound fields can be used here.
     */
    public abstract void init();

    public abstract int getLayoutId();

    /**************************************** 生命周期 ****************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "============onCreate============");
        // 状态栏
        if (isStatusBarTranslucent()) {
            // Subclasses override isStatusBarTranslucent to get the default status bar instead.
            QMUIStatusBarHelper.translucent(this);
        } else {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }
        // 赋值
        this.context = this;
        this.activityInstance = this;
        // 跳转动画
        overridePendingTransition(2130772050, 2130772051);
        // 布局设置前操作
        onBeforeContentView();
        // 布局设置
        setContentView(getLayoutId());
        // 绑定控件
        ButterKnife.bind(this);
        // 初始化控件或数据
        init();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(logTag, "============onPause============");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "============onResume============");
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "============onDestroy============");
        // Undoes registerEventBus; the check keeps unregister from running for an
        // activity that never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Dialogs are cancelled and nulled so a dismissTimedDialog still posted from a view finds
        // nothing to dismiss.
        if (timedDialog != null) {
            timedDialog.cancel();
            timedDialog = null;
        }
        if (messageDialog != null) {
            messageDialog.cancel();
            messageDialog = null;
        }
    }

    /**************************************** 其他方法 ****************************************/

    @Override
    public void finish() {
        // The exit transition is set after super.finish so it applies to this close.
        super.finish();
        // 跳转动画
        overridePendingTransition(2130771980, 2130771981);
    }

    /**
     * 布局设置前操作
     */
    public void onBeforeContentView() {
        // 部分Activity需要写入activity的方法
    }

    /**
     * 设置沉浸状态栏
     *
     * @return true or false
     */
    public boolean isStatusBarTranslucent() {
        return true;
    }

    /**************************************** Dialog ****************************************/

    /**
     * 隐藏Dialog
     */
    public void dismissMessageDialog() {
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
    }

    /**
     * 显示Dialog
     */
    public void showDefaultMessageDialog() {
        showMessageDialog("");
    }

    /**
     * 显示Dialog
     *
     * @param tip 内容
     */
    public void showMessageDialogPermanent(String tip) {
        // Differs from showMessageDialog only in passing false to create. A dialog still showing
        // is dismissed before it is replaced.
        dismissMessageDialog();
        messageDialog = null;
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(1);
        builder.setTipWord(tip);
        messageDialog = builder.create(false);
        messageDialog.show();
    }

    /**
     * 显示Dialog
     *
     * @param tip 内容
     */
    public void showMessageDialog(String tip) {
        dismissMessageDialog();
        messageDialog = null;
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(1);
        builder.setTipWord(tip);
        messageDialog = builder.create();
        messageDialog.show();
    }

//加载dialog方式1 - success
    public void showTimedDialog2(View view, String msg) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(2);
        builder.setTipWord(msg);
        dismissTimedDialog();
        timedDialog = builder.create();
        timedDialog.show();

        // A timed dialog still showing is dismissed first. The callback reads timedDialog when it
        // fires, one second later. If another timed dialog was shown in between, that newer one is
        // dismissed. The view must be non-null.
        view.postDelayed(this::dismissTimedDialog, 1000);
    }

//加载dialog方式1 - error
    public void showTimedDialog3(View view, String msg) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(3);
        builder.setTipWord(msg);
        dismissTimedDialog();
        timedDialog = builder.create();
        timedDialog.show();

        view.postDelayed(this::dismissTimedDialog, 1000);
    }

//加载dialog方式1 - info
    public void showTimedDialog4(View view, String msg) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(4);
        builder.setTipWord(msg);
        dismissTimedDialog();
        timedDialog = builder.create();
        timedDialog.show();

        view.postDelayed(this::dismissTimedDialog, 1000);
    }

    /**
     * The isShowing check makes repeated or late calls harmless. The field is kept, not nulled.
     */
    public final void dismissTimedDialog() {
        if (timedDialog != null && timedDialog.isShowing()) {
            timedDialog.dismiss();
        }
    }

    /**************************************** 权限模块 ****************************************/

    /**
     * 未注册时注册当前Activity
     */
    public void registerEventBus() {
        // Registers at most once per instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault()
                    .register(this);
        }
    }

    /**
     * 查看权限回调
     */
    public void turnSystemPermissionBack() {
        System.out.println("BaseActivity-" + "turnSystemPermissionBack");
    }

    /**
     * 结果回调
     *
     * @param requestCode 请求码
     * @param resultCode 结果吗
     * @param data 文件数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first. Request code 1025 never reaches handleActivityResult, so subclasses
        // should override handleActivityResult rather than this method.
        if (requestCode == 1025) {
            // 查看权限回调
            this.turnSystemPermissionBack();
        } else {
            // 其他请求交给子类处理
            handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 其他结果回调
     *
     * @param requestCode 请求码
     * @param resultCode 结果吗
     * @param data 文件数据
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
