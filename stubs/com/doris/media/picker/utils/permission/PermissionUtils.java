// Stand-in for the media picker library (com.doris.media.picker, not served here): PermissionUtils asks for runtime
// permissions. When all are granted the callback runs at once; otherwise the reason is shown and the permissions are
// requested through a small headless fragment, whose result runs the callback once every permission is granted.
package com.doris.media.picker.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Map;

public class PermissionUtils {

    private static final String TAG = "com.doris.media.picker.permission";

    public interface Callback {
        void onGranted();
    }

    public static void requestPermissions(Activity activity, String reason, Callback callback, String... permissions) {
        if (allGranted(activity, permissions)) {
            callback.onGranted();
            return;
        }
        Toast.makeText(activity, reason, Toast.LENGTH_LONG).show();
        request(((FragmentActivity) activity).getSupportFragmentManager(), callback, permissions);
    }

    public static void requestPermissions(Fragment fragment, String reason, Callback callback, String... permissions) {
        if (allGranted(fragment.requireContext(), permissions)) {
            callback.onGranted();
            return;
        }
        Toast.makeText(fragment.requireContext(), reason, Toast.LENGTH_LONG).show();
        request(fragment.getChildFragmentManager(), callback, permissions);
    }

    private static boolean allGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void request(FragmentManager manager, Callback callback, String... permissions) {
        RequestFragment fragment = new RequestFragment();
        Bundle args = new Bundle();
        args.putStringArray("permissions", permissions);
        fragment.setArguments(args);
        fragment.mCallback = callback;
        manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /** headless: launches the request once it is created, answers the callback, then removes itself */
    public static class RequestFragment extends Fragment {

        private Callback mCallback;

        private final ActivityResultLauncher<String[]> mLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null || mCallback == null) {
                // recreated: the callback is gone with the old screen
                remove();
                return;
            }
            mLauncher.launch(requireArguments().getStringArray("permissions"));
        }

        private void onResult(Map<String, Boolean> result) {
            boolean granted = !result.isEmpty();
            for (Boolean value : result.values()) {
                granted = granted && Boolean.TRUE.equals(value);
            }
            if (granted && mCallback != null) {
                mCallback.onGranted();
            }
            remove();
        }

        private void remove() {
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
