/*
 * Base for QMUI fragments: onCreateView inflates the subclass's layout, binds ButterKnife views to
 * it and then calls initViews, and onViewCreated runs onFirstLoad once per instance. Subclasses
 * may opt into EventBus through registerEventBus, and onDestroy unregisters it and cancels any tip
 * dialogs held in loadingDialog or dialog. An activity result with request code 1025 is routed to
 * the overridable turnSystemPermissionBack hook.
 */
package app.databinding.ui.list.base;

import com.qmuiteam.qmui.arch.QMUIFragment;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import androidx.fragment.app.FragmentActivity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends QMUIFragment {

    public Context context;
    public FragmentActivity activity;

    public QMUITipDialog loadingDialog;
    public QMUITipDialog dialog;

    public boolean firstLoad = true;

    @Override
    public View onCreateView() {
        activity = getActivity();
        context = getContext();
        // The layout is inflated with a null parent, so it gets no layout params from a container.
        // Binding has to come after this inflate so the views exist by the time initViews runs.
        View contentView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        // 绑定初始化butterKnife
        ButterKnife.bind(this, contentView);
        initViews();

        return contentView;
    }

    /**
     * 设置布局
     *
     * @return 布局id
     */
    public abstract int getLayoutId();

    public void initViews() {

    }

    @Override
    public void onViewCreated(View contentView) {
        super.onViewCreated(contentView);
        // firstLoad stays false after the first call, so onFirstLoad does not run again when the
        // view is recreated for the same fragment instance.
        if (firstLoad) {
            onFirstLoad();
            firstLoad = false;
        }
    }

    public void onFirstLoad() {
    }

    public void registerEventBus() {
        // 注册event bus
        // Register the fragment to the event bus if it isn't
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * showTimedLoading
     *
     * @param message message
     */
    public void showTimedLoading(View view, String message) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(getActivity());
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        builder.setTipWord(message);
        loadingDialog = builder.create();
        loadingDialog.show();

        // The dialog closes itself one second later through the given view's message queue.
        // Because dismissLoadingDialog checks isShowing, an earlier manual dismiss does no harm.
        view.postDelayed(() -> dismissLoadingDialog(), 1000);
    }

    public final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1025) {
            turnSystemPermissionBack();
        }
    }

    public void turnSystemPermissionBack() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }

    @Override
    public void onDestroy() {
        // Unregister the fragment when it no longer needs to consume events
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

}
