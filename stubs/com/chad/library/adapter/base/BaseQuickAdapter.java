// Stand-in for BaseRecyclerViewAdapterHelper 3.x (com.chad.library.adapter.base, not served here):
// BaseQuickAdapter, a RecyclerView adapter over a list, one layout, convert(holder, item) per row, item
// and item-child click listeners.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class BaseQuickAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    private final int layoutResId;
    private List<T> data;
    private Context context;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private final LinkedHashSet<Integer> childClickViewIds = new LinkedHashSet<>();

    public BaseQuickAdapter(@LayoutRes int layoutResId) {
        this(layoutResId, null);
    }

    /**
     * The adapter works on the given list itself (null: a new empty list).
     */
    public BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
    }

    /**
     * Binds one row.
     */
    protected abstract void convert(@NonNull VH holder, T item);

    @NonNull
    public List<T> getData() {
        return data;
    }

    /**
     * The context of the RecyclerView this adapter is attached to.
     */
    @NonNull
    public Context getContext() {
        return context;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * Position of the item in the data (equals), or -1.
     */
    public int getItemPosition(@Nullable T item) {
        return item != null ? data.indexOf(item) : -1;
    }

    /**
     * Number of data items.
     */
    protected int getDefItemCount() {
        return data.size();
    }

    @Override
    public int getItemCount() {
        // Counts only the data rows, unlike the library, whose count also includes header, footer,
        // empty and load-more views; this stub has none of those.
        return data.size();
    }

    /**
     * Sets the item click listener.
     */
    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Sets the listener for clicks on the child views registered with addChildClickViewIds(...).
     */
    public void setOnItemChildClickListener(@Nullable OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    /**
     * Registers child view ids whose clicks go to the item-child click listener.
     */
    public void addChildClickViewIds(@NonNull int... viewIds) {
        for (int id : viewIds) {
            childClickViewIds.add(id);
        }
    }

    /**
     * Replaces the data with a copy of the given items (null: empty). The list given earlier is left as it is.
     */
    public void setList(@Nullable Collection<? extends T> list) {
        // Swaps in a new list, unlike the library's setList, which clears the list it already
        // holds and adds the items to it, so there a list passed to the constructor is emptied and
        // refilled.
        data = list == null ? new ArrayList<>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    /**
     * Appends the items at the end.
     */
    public void addData(@NonNull Collection<? extends T> list) {
        int start = data.size();
        data.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        // Always a plain BaseViewHolder, unlike the library, which builds the adapter's own VH
        // subclass by reflection.
        VH holder = (VH) new BaseViewHolder(itemView);
        itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && onItemClickListener != null) {
                onItemClickListener.onItemClick(this, v, position);
            }
        });
        for (int id : childClickViewIds) {
            View child = itemView.findViewById(id);
            if (child == null) {
                continue;
            }
            child.setOnClickListener(v -> {
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && onItemChildClickListener != null) {
                    onItemChildClickListener.onItemChildClick(this, v, position);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        convert(holder, getItem(position));
    }
}
