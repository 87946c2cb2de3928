// Stand-in for QMUI's arch module (com.qmuiteam.qmui:arch, not served here): QMUIFragment, the base of
// base.BaseFragment. onCreateView() builds the fragment's view, onViewCreated(view) runs once that view
// exists.
package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class QMUIFragment extends Fragment {

    /**
     * Builds the view this fragment shows.
     */
    protected abstract View onCreateView();

    /**
     * Called when the view given by onCreateView() has been created.
     */
    protected void onViewCreated(@NonNull View view) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is returned bare, unlike QMUIFragment, which wraps it in a swipe-back layout.
        return onCreateView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
    }
}
