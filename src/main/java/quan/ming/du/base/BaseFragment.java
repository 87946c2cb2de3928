/*
 * Fragment base on QMUIFragment: onCreateView inflates the subclass layout, binds views with
 * ButterKnife and runs initViews each time a view is built, while onViewCreated guards lazyInit
 * with a flag. It offers a loading dialog and optional EventBus registration, which onDestroy
 * undoes, and it routes request code 1025 to onSystemPermissionReturned.
 */
package quan.ming.du.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment counterpart of BaseActivity. The view is built in onCreateView(), and lazyInit runs once, on the
 * first onViewCreated call.
 */
public abstract class BaseFragment extends QMUIFragment {

    private QMUITipDialog tipDialog;
    private QMUITipDialog loadingDialog;

    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    protected Context mContext;
    protected Activity mActivity;

    /**
     * Starts true and is only cleared after lazyInit runs, with no reset anywhere in this class.
     */
    private boolean needsInit = true;

    //region 各种方便调用的方法
    private void dismissTipDialog() {
        if (tipDialog != null) tipDialog.dismiss();
        tipDialog = null;
    }

    @Override
    protected View onCreateView() {

        // Refreshed on every view creation, so they reflect the current host.
        mActivity = getActivity();
        mContext = getContext();

        // Inflated with a null parent, so layout attributes on the layout root get no parent
        // params; the view is returned for QMUIFragment to attach.
        View root = LayoutInflater.from(mActivity).inflate(getLayoutId(), null);
        ButterKnife.bind(this, root);

        // initViews runs after binding, so bound fields are usable, and it runs again for every
        // new view, unlike lazyInit.
        initViews();

        return root;
    }

    public void hideLoading() {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;

    }

    /**
     * 布局文件
     */
    protected abstract int getLayoutId();

    /**
     * 布局加载完成后初始化的操作（快速初始化或初始化不需要耗时的）
     *
     */
    protected void initViews() {
    }

    /**
     * 耗时较多的初始化操作（在布局处理完成后加载，默认只加载一次）
     */
    protected void lazyInit() {

    }

    protected void registerEventBus() {

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }
    //endregion

    @Override
    protected void onViewCreated(@NonNull View view) {

        super.onViewCreated(view);
        // needsInit limits lazyInit to the first onViewCreated call for this instance, even if the
        // view is built again later.
        if (needsInit) {
            lazyInit();
            needsInit = false;
        }

    }

    protected void showLoading(String content) {

        // The previous loading dialog is closed first, so only one is referenced at a time.
        hideLoading();

        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(getActivity());
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(content);
        loadingDialog = builder.create();
        loadingDialog.show();

    }

    /**
     * 从系统权限设置页返回时调用
     */
    protected void onSystemPermissionReturned() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only code 1025 is handled here; other results just reach super.
        if (requestCode == 1025) {
            onSystemPermissionReturned();
        }

    }

    @Override
    public void onDestroy() {

        // Unregistered before super.onDestroy; the check covers fragments that never called
        // registerEventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        hideLoading();
        dismissTipDialog();
        super.onDestroy();

    }
}
