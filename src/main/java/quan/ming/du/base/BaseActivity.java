/*
 * Base for QMUI-based screens: onCreate runs a fixed sequence that sets the status bar mode and
 * the open animation, then calls the subclass hooks preInit, getLayoutId and init. It manages two
 * dialogs: a loading dialog kept until it is hidden, and a timed tip closed by a runnable on the
 * main-thread handler. Every show method closes both first, so at most one of each exists.
 * Activity results are routed by request code, and onDestroy undoes EventBus registration and
 * closes the dialogs.
 */
package quan.ming.du.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

import quan.ming.du.R;

/**
 * Subclasses must supply getLayoutId and init; the other hooks have defaults.
 */
public abstract class BaseActivity extends QMUIActivity {

    protected Context mContext;

    protected BaseActivity mActivity;

    private QMUITipDialog loadingDialog;//LoadingDialog
    private QMUITipDialog timedTipDialog;//提示框（1秒后消失）

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());//主线程handler

    //region 各种方便调用的方法
    // One runnable for every timed tip, so a new tip cancels the pending dismissal of the old one.
    private final Runnable dismissTimedTip = this::dismissTimedTipDialog;

    private void dismissTimedTipDialog() {
        // Cancels a queued dismissal so it cannot fire later against a newer tip; when reached
        // from that callback itself, the removal does nothing.
        mainHandler.removeCallbacks(dismissTimedTip);
        if (timedTipDialog != null) timedTipDialog.dismiss();
        timedTipDialog = null;
    }

    /**
     * Receives every result except request code 1025; the default only prints the values.
     */
    protected void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        System.out.println("doOnActivityResult-requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);

    }

    public void hideLoading() {

        if (loadingDialog != null) loadingDialog.dismiss();
        loadingDialog = null;

    }

    protected void registerEventBus() {

        // The isRegistered check makes repeat calls harmless, since EventBus rejects registering
        // the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * 1秒后自动消失的提示框
     */
    protected void showSuccessTip(String content) {


        // Closing both dialogs first means a success tip replaces a running loading dialog rather
        // than stacking on it.
        hideLoading();
        dismissTimedTipDialog();

        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
        builder.setTipWord(content);
        timedTipDialog = builder.create();
        timedTipDialog.show();

        // The tip closes itself after 1000 ms. Loading dialogs stay until hideLoading is
        // called.
        mainHandler.postDelayed(dismissTimedTip, 1000);

    }

    /**
     * 不自动关闭的加载弹框
     */
    protected void showLoading() {
        showLoading("");
    }

    /**
     * 不自动关闭的加载弹框
     */
    protected void showLoading(String content) {

        // Closing both first means calling showLoading twice leaves a single dialog referenced by
        // loadingDialog.
        dismissTimedTipDialog();
        hideLoading();

        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(content);
        loadingDialog = builder.create();
        loadingDialog.show();

    }

    protected void showUncancelableLoading(String content) {
        dismissTimedTipDialog();
        hideLoading();

        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(content);
        // Passing false to create is the only difference from showLoading(String).
        loadingDialog = builder.create(false);
        loadingDialog.show();
    }

    public void showErrorTip(String content) {
        hideLoading();
        dismissTimedTipDialog();

        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        // Only the icon type differs from showSuccessTip and showWarningTip.
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
        builder.setTipWord(content);
        timedTipDialog = builder.create();
        timedTipDialog.show();

        mainHandler.postDelayed(dismissTimedTip, 1000);
    }

    public void showWarningTip(String content) {
        hideLoading();
        dismissTimedTipDialog();

        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        builder.setTipWord(content);
        timedTipDialog = builder.create();
        timedTipDialog.show();

        mainHandler.postDelayed(dismissTimedTip, 1000);
    }
    //endregion

    /**
     * 从系统权限设置页返回时调用
     */
    protected void onSystemPermissionReturned() {
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Code 1025 goes only to onSystemPermissionReturned; every other code goes to
        // handleActivityResult.
        if (requestCode == 1025) {
            //从系统权限设置页返回
            onSystemPermissionReturned();
        } else {
            handleActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Return false to use setStatusBarDarkMode in onCreate instead of setStatusBarLightMode.
     */
    protected boolean useLightStatusBar() {
        return true;
    }

    /**
     * 布局文件
     */
    protected abstract int getLayoutId();

    /**
     * 初始化之前的准备方法(已进行super.onCreate()，在setContentView()之前调用)
     */
    protected void preInit() {

    }

    /**
     * 初始化（布局绑定后调用）
     */
    protected abstract void init();

    /**
     * Activity入口
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (useLightStatusBar()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }

        // Set before preInit so every subclass hook can already use them.
        mContext = this;
        mActivity = this;

        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);

        preInit();
        // Order matters: preInit runs with no layout yet, ButterKnife.bind needs the content view
        // to find the annotated views, and init runs last with the views bound.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onDestroy() {

        // The check covers subclasses that never called registerEventBus; unregistering happens
        // before super.onDestroy.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Also removes the pending tip callback so the handler does not run it after destruction.
        hideLoading();
        dismissTimedTipDialog();

        super.onDestroy();
    }
}
