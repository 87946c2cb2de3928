/*
 * Shows a centred, short toast with an icon and a message, laid out from custom_toast_1. initToast
 * must run before setIcon, setMessage, setGravity, setDuration or show, because those use the
 * Toast and views created there. showSuccess and showError follow that order using the application
 * instance as context.
 */
package quan.ming.du.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import quan.ming.du.App;
import quan.ming.du.R;

/**
 * Toast相关工具方法
 *
 */
public class ToastHelper {
    private Toast toast = null;
    private Context context;
    private TextView messageView;
    private ImageView iconView;

    public ToastHelper(Context context) {
        this.context = context;
    }

    public static void showSuccess(String message) {
        // Each call builds a fresh helper and Toast, so nothing carries over between calls.
        ToastHelper toast = new ToastHelper(App.getInstance());
        toast.initToast();
        toast.setIcon(R.drawable.icon_checkmark);
        toast.setMessage(message);
        toast.show();
    }

    public static void showError(String message) {
        ToastHelper toast = new ToastHelper(App.getInstance());
        toast.initToast();
        toast.setIcon(R.drawable.icon_warning);
        toast.setMessage(message);
        toast.show();
    }

    public void initToast() {
        // Only the first call builds the toast; later calls keep the existing view and any
        // settings changed since.
        if (toast == null) {
            toast = new Toast(context);
            View view = LayoutInflater.from(context).inflate(R.layout.custom_toast_1, null, false);
            messageView = view.findViewById(R.id.tvMessage);
            iconView = view.findViewById(R.id.ivIcon);
            toast.setView(view);
            setGravity(Gravity.CENTER);
            setDuration(Toast.LENGTH_SHORT);
        }
    }

    public void setGravity(int gravity) {
        toast.setGravity(gravity, 0, 0);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void show() {
        toast.show();
    }
}
