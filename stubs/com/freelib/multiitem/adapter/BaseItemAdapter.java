/* Stand-in for MultiItem (com.freelib.multiitem), not served by Maven Central: only the members this app calls. */
package com.freelib.multiitem.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.freelib.multiitem.adapter.holder.BaseViewHolder;
import com.freelib.multiitem.adapter.holder.BaseViewHolderManager;
import com.freelib.multiitem.item.UniqueItemManager;
import com.freelib.multiitem.listener.OnItemClickListener;
import com.freelib.multiitem.listener.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A RecyclerView adapter whose data items are bound by the manager registered for their class
 * (a UniqueItemManager item by its own manager), followed by foot views.
 */
public class BaseItemAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private final ArrayList<Object> mDataList = new ArrayList<>();
    private final List<View> mFootViews = new ArrayList<>();
    /** View type n is the manager at index n; foot view i has view type -1 - i. */
    private final List<BaseViewHolderManager<?>> mManagers = new ArrayList<>();
    private final Map<Class<?>, BaseViewHolderManager<?>> mManagerByClass = new HashMap<>();
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public <T> void register(Class<T> cls, BaseViewHolderManager<T> manager) {
        mManagerByClass.put(cls, manager);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    /** The adapter's own list: changes made through it need a notify call. */
    public List<Object> getDataList() {
        return mDataList;
    }

    public Object getItem(int position) {
        return mDataList.get(position);
    }

    public void setDataItems(List<? extends Object> items) {
        List<?> copy = new ArrayList<>(items);
        mDataList.clear();
        mDataList.addAll(copy);
        notifyDataSetChanged();
    }

    public void addDataItem(Object item) {
        addDataItem(mDataList.size(), item);
    }

    public void addDataItem(int position, Object item) {
        mDataList.add(position, item);
        notifyItemInserted(position);
    }

    public void addDataItems(List<? extends Object> items) {
        addDataItems(mDataList.size(), items);
    }

    public void addDataItems(int position, List<? extends Object> items) {
        mDataList.addAll(position, items);
        notifyItemRangeInserted(position, items.size());
    }

    public void removeDataItem(int position) {
        mDataList.remove(position);
        notifyItemRemoved(position);
    }

    /** Adds a view shown after all data items. */
    public void addFootView(View view) {
        mFootViews.add(view);
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return mDataList.size() + mFootViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= mDataList.size()) return -1 - (position - mDataList.size());
        Object item = mDataList.get(position);
        BaseViewHolderManager<?> manager = item instanceof UniqueItemManager
                ? ((UniqueItemManager) item).getViewHolderManager() : mManagerByClass.get(item.getClass());
        if (manager == null) throw new IllegalStateException("No view holder manager registered for " + item.getClass());
        int type = mManagers.indexOf(manager);
        if (type < 0) {
            mManagers.add(manager);
            type = mManagers.size() - 1;
        }
        return type;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType < 0) return new BaseViewHolder(mFootViews.get(-1 - viewType));
        BaseViewHolderManager<?> manager = mManagers.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(manager.getItemLayoutId(), parent, false);
        BaseViewHolder holder = new BaseViewHolder(view);
        manager.onCreateViewHolder(holder);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType >= 0) {
            ((BaseViewHolderManager<Object>) mManagers.get(viewType)).onBindViewHolder(holder, mDataList.get(position));
        }
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(holder);
            });
        }
        if (mOnItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(v -> {
                if (mOnItemLongClickListener == null) return false;
                mOnItemLongClickListener.onItemLongClick(holder);
                return true;
            });
        }
    }
}
