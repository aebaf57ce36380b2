/*
 * Base for list adapters that keep their own list. Subclasses define item identity and content
 * equality, and setData uses them with DiffUtil so only the changes are dispatched. The add,
 * change and remove methods edit the list in place and send the matching notify call.
 * BaseViewHolder is an inner class, so its click handlers read the adapter's current listeners at
 * tap time. It passes the holder's adapter position and skips taps while that is NO_POSITION.
 */
package org.norridor.common.adapter;

import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that owns its data: setData diffs the new list against the shown one, the
 * view holders report clicks and long clicks with their adapter position.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends BaseRecyclerViewAdapter<T, VH>.BaseViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * Never null, because setData replaces null with an empty list. getData returns this same list
     * object, not a copy.
     */
    private List<T> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    /**
     * Whether two items stand for the same entity, such as the same id. DiffUtil pairs old and new
     * rows by this.
     */
    public abstract boolean areItemsTheSame(T oldItem, T newItem);

    /**
     * Asked only for pairs that passed areItemsTheSame. False makes DiffUtil rebind that row.
     */
    public abstract boolean areContentsTheSame(T oldItem, T newItem);

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> newData) {
        final List<T> oldData = data;
        final List<T> next = newData == null ? new ArrayList<T>() : newData;
        data = next;
        // Passing the list already held, for example after editing getData() in place, leaves
        // nothing to compare because old and new are one object. Every row is redrawn instead.
        if (oldData == next) {
            notifyDataSetChanged();
            return;
        }
        // The diff runs on the calling thread. data already points to the new list when
        // dispatchUpdatesTo sends its events, so the item count the adapter reports matches them.
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldData.size();
            }

            @Override
            public int getNewListSize() {
                return next.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return BaseRecyclerViewAdapter.this.areItemsTheSame(oldData.get(oldPosition), next.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return BaseRecyclerViewAdapter.this.areContentsTheSame(oldData.get(oldPosition), next.get(newPosition));
            }
        }).dispatchUpdatesTo(this);
    }

    public void addData(List<T> moreData) {
        if (moreData == null || moreData.isEmpty()) return;
        // With 10 rows and 5 new items, start is 10 and positions 10 to 14 are reported as
        // inserted.
        int start = data.size();
        data.addAll(moreData);
        notifyItemRangeInserted(start, moreData.size());
    }

    public void addData(T item) {
        data.add(item);
        notifyItemInserted(data.size() - 1);
    }

    public void addData(T item, int position) {
        data.add(position, item);
        notifyItemInserted(position);
    }

    public void changeData(T item, int position) {
        data.set(position, item);
        notifyItemChanged(position);
    }

    public void removeData(int position) {
        data.remove(position);
        notifyItemRemoved(position);
        // The rows after the removed one have shifted down by one, so they are rebound. With 5
        // rows left after removing position 2, positions 2 to 4 are marked changed.
        notifyItemRangeChanged(position, data.size() - position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onClicked(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onLongClicked(View view, int position);
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onClicked(v, position);
                }
            });
            itemView.setOnLongClickListener(v -> {
                int position = getAdapterPosition();
                // When nothing handles the long press, returning false leaves it unconsumed.
                if (onItemLongClickListener == null || position == RecyclerView.NO_POSITION) return false;
                onItemLongClickListener.onLongClicked(v, position);
                return true;
            });
        }
    }
}
