/* Stand-in for SectionedRecyclerView (com.truizlop.sectionedrecyclerview), not served by Maven Central: only the members this app calls. */
package com.truizlop.sectionedrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A RecyclerView adapter of sections, each a header row showing getSectionHeaderTitle followed
 * by getItemCountForSection item rows. The header row inflates getLayoutResource() and shows the
 * title in the TextView with id getTitleTextID(), by default the app's id named "title_text".
 */
public abstract class SimpleSectionedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SECTION_HEADER = -1;
    private static final int TYPE_ITEM = 0;

    private Context mContext;

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);

    protected abstract String getSectionHeaderTitle(int section);

    /** Layout of a header row. */
    protected abstract int getLayoutResource();

    /** Id of the header row's title TextView: the app's R.id.title_text, looked up by name. */
    protected int getTitleTextID() {
        return mContext.getResources().getIdentifier("title_text", "id", mContext.getPackageName());
    }

    /** The section that the adapter position belongs to (its header or one of its items). */
    public int getSection(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            start += 1 + getItemCountForSection(section);
            if (position < start) return section;
        }
        return -1;
    }

    /** Position of the item within its section, or -1 for a header row. */
    private int getPositionInSection(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int count = getItemCountForSection(section);
            if (position < start + 1 + count) return position - start - 1;
            start += 1 + count;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += 1 + getItemCountForSection(section);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return getPositionInSection(position) < 0 ? TYPE_SECTION_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType != TYPE_SECTION_HEADER) return onCreateItemViewHolder(parent, viewType);
        View view = LayoutInflater.from(mContext).inflate(getLayoutResource(), parent, false);
        return new HeaderViewHolder(view, (TextView) view.findViewById(getTitleTextID()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int section = getSection(position);
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).title.setText(getSectionHeaderTitle(section));
        } else {
            onBindItemViewHolder((VH) holder, section, getPositionInSection(position));
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderViewHolder(View itemView, TextView title) {
            super(itemView);
            this.title = title;
        }
    }
}
