/*
 * Backs a RecyclerView with its own list of T and hands each row's view to an ItemHolder that the
 * subclass creates per view type. onCreateViewHolder lets that holder build its view and wraps
 * both in a BaseViewHolder. onBindViewHolder unwraps it and passes holder, item and position to
 * bindItem. Each mutator that changes the list follows the change with the matching notify call.
 */
package com.garlara.baselib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T, P extends ItemHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Filled by copying elements, so later changes to a caller's list do not reach the adapter.
     */
    public List<T> data = new ArrayList<>();
    //列表item的点击事件
    public ItemClickListener itemClickListener;

    public Context context;

    public BaseAdapter(List<T> listData) {
        if (listData != null) {
            data.addAll(listData);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        P p = createItemHolder(viewType);
        View view = p.createView(parent, viewType);
        // Walks ContextWrapper layers to the hosting Activity, or null if there is none;
        // reassigned on every created holder.
        context = findActivity(view.getContext());

        return new BaseViewHolder(view, p);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof BaseViewHolder)) {
            throw new IllegalArgumentException("The ViewHolder item must extend BaseViewHolder");
        }

        ItemHolder p = ((BaseViewHolder) holder).itemHolder;
        // Null past the end of the list, so bindItem may receive a null item.
        final T item = getItem(position);
        if (p != null) {
            bindItem((P) p, item, position);

            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(item, position);
                    }
                });
            }
        }
    }

    /**
     * 创建某个布局所对应的itemholer对象
     */
    public abstract P createItemHolder(int viewType);

    /**
     * 进行列表的赋值的逻辑
     */
    public abstract void bindItem(final P view, final T t, final int position);




    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * 这个会导致整个列表的刷新
     */
    public void setData(List<T> listData) {
        if (listData == null) {
            return;
        }
        data.clear();
        data.addAll(listData);
        notifyDataSetChanged();
    }

    /**
     * 在已有数据之后追加数据，原列表为空时不追加
     */
    public void appendData(List<T> listData) {
        // With 10 items and 5 appended, rows 10 to 14 are inserted; the first batch has to come
        // from the constructor or setData.
        if (listData == null || listData.size() == 0 || data.size() == 0) {
            return;
        }
        int postion = data.size();
        data.addAll(listData);
        notifyItemRangeInserted(postion, listData.size());
    }

    /**
     * 添加对象数据
     */
    public void addItem(T item) {
        data.add(item);
        notifyItemInserted(data.size() - 1);
    }

    /**
     * 删除list中的一条数据
     */
    public void removeItem(int position) {
        data.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one move up a place and are rebound, so their click closures
        // capture the new positions; removing position 2 of 6 leaves 5, so 3 rows from position 2
        // refresh.
        notifyItemRangeChanged(position, data.size() - position);
    }

    /**
     * 获取数据项中的一个条目数据
     */
    public T getItem(int position) {
        // Only the upper bound is checked; a negative position throws from data.get.
        if (position >= data.size()) {
            return null;
        }
        return data.get(position);
    }


    /**
     * 刷新某个数据
     */
    public void updateItem(T item, int position) {
        data.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * 设置某个条目的点击事件
     */
    public void setItemClickListener(ItemClickListener clickCallBack) {
        this.itemClickListener = clickCallBack;
    }


    /**
     * 获取上下文所属的Activity
     */
    private Activity findActivity(Context cont) {
        // Recurses through getBaseContext; an application context or any other non-wrapper ends
        // the search with null.
        if (cont == null) {
            return null;
        } else if (cont instanceof Activity) {
            return (Activity) cont;
        } else if (cont instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) cont).getBaseContext());
        }
        return null;

    }
}
