/*
 * A base adapter holding the entity list for an IndexableLayout, which registers an observer so it
 * can regroup its rows whenever notifyDataSetChanged runs. Subclasses make and bind the title and
 * content view holders. The layout's row adapter reads the click listener stored here.
 */
package org.norridor.common.indexablerv;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the title rows (one per index letter) and the content rows of an IndexableLayout.
 */
public abstract class IndexableAdapter<T extends IndexableEntity> {

    private final List<Runnable> observers = new ArrayList<>();
    private List<T> datas = new ArrayList<>();
    private OnItemContentClickListener<T> onItemContentClickListener;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    public void setDatas(List<T> datas) {
        // The list is kept, not copied, so changes made in place show only after
        // notifyDataSetChanged. Null becomes a new empty list.
        this.datas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return datas;
    }

    /**
     * Returns the same list as getItems.
     */
    public List<T> getDatas() {
        return datas;
    }

    public void notifyDataSetChanged() {
        // Observers run in registration order. The layout's observer rebuilds all of its rows.
        for (Runnable observer : observers) observer.run();
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        this.onItemContentClickListener = listener;
    }

    public OnItemContentClickListener<T> getOnItemContentClickListener() {
        return onItemContentClickListener;
    }

    void registerObserver(Runnable observer) {
        observers.add(observer);
    }

    void unregisterObserver(Runnable observer) {
        observers.remove(observer);
    }

    public interface OnItemContentClickListener<T> {
        /**
         * @param originalPosition the item's position in the list given to setDatas
         * @param currentPosition  its row in the shown, grouped list
         */
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }
}
