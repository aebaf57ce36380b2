/*
 * Adapter that shows a list of ISelectAble items with one row layout and a view holder. Each row
 * shows the item's name. The row whose item has the same id as the item at selectedIndex is
 * marked: its text is disabled and its check mark is shown. Callers pass the list in the
 * constructor and set the selection with setSelectedIndex.
 */
package org.norridor.common.widget.selector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.norridor.common.R;

public class SelectAdapter<T extends ISelectAble> extends BaseAdapter {

    List<T> datas;
    /**
     * -1 means nothing is selected. Any other value must be a valid index into datas, or getView
     * throws when it looks up that item.
     */
    int selectedIndex = -1;


    public SelectAdapter(List<T> datas) {
        this.datas = datas;
    }

    /**
     * Only stores the index. Rows already on screen change only when the list rebinds its views.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The int id is widened to long, so the row id is the item's own id and not its position.
        return datas.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        // A new row is inflated only when there is no recycled view. Its views are looked up once
        // and kept in a Holder in the view's tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, parent, false);
            holder = new Holder();
            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            holder.imageViewCheckMark = (ImageView) convertView.findViewById(R.id.imageViewCheckMark);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        T address = getItem(position);
        holder.textView.setText(address.getName());

        // Matching is by id, not by position. If two items share the selected item's id, both rows
        // show the check mark.
        boolean isSelected = selectedIndex != -1 && datas.get(selectedIndex).getId() == address.getId();

        holder.textView.setEnabled(!isSelected);
        holder.imageViewCheckMark.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class Holder {
        TextView textView;
        ImageView imageViewCheckMark;
    }


}
