// Stand-in for BaseRecyclerViewAdapterHelper 3.x (not served here): the item-child click listener of
// BaseQuickAdapter (set with setOnItemChildClickListener, child ids registered with addChildClickViewIds).
package com.chad.library.adapter.base.listener;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemChildClickListener {
    void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position);
}
