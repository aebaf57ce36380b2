/*
 * A FrameLayout holding a RecyclerView of grouped rows, a letter bar at the end edge and a centred
 * letter overlay. rebuild turns the adapter's items into three parallel structures. rows mixes
 * String title rows with entity rows. originalPositions gives each row's index in the adapter
 * list, or -1 for a title. letterRows maps each letter to its title row. RowAdapter serves rows to
 * the RecyclerView, and touches on the letter bar look up letterRows to scroll. rebuild runs on
 * setAdapter, on setCompareMode and on each adapter notifyDataSetChanged.
 */
package org.norridor.common.indexablerv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * A list grouped under index letters (A-Z, then #), with a letter bar at the side that jumps to a
 * group and shows the letter in an overlay. Chinese index fields are grouped by their pinyin.
 */
public class IndexableLayout extends FrameLayout {

    /** Groups and items sorted by pinyin. */
    public static final int MODE_FAST = 0;
    /**
     * rebuild treats this like MODE_FAST, sorting the items inside each group by pinyin.
     */
    public static final int MODE_ALL_LETTERS = 1;
    /** Items keep their given order inside each group. */
    public static final int MODE_NONE = 2;

    /**
     * Group key for items whose pinyin does not start with a letter A-Z. It sorts after every
     * letter.
     */
    private static final String OTHERS = "#";

    private final RecyclerView recyclerView;
    private final LinearLayout letterBar;
    private TextView overlayView;
    private IndexableAdapter<IndexableEntity> adapter;
    /**
     * A single reference is kept so the same Runnable can be unregistered from an adapter that is
     * replaced.
     */
    private final Runnable observer = this::rebuild;
    private final List<Object> rows = new ArrayList<>();
    private final List<Integer> originalPositions = new ArrayList<>();
    private final Map<String, Integer> letterRows = new LinkedHashMap<>();
    private boolean showAllLetter = true;
    private int compareMode = MODE_FAST;

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        letterBar = new LinearLayout(context);
        letterBar.setOrientation(LinearLayout.VERTICAL);
        letterBar.setGravity(Gravity.CENTER);
        addView(letterBar, new LayoutParams(dp(24), LayoutParams.MATCH_PARENT, Gravity.END));
        letterBar.setOnTouchListener((v, event) -> {
            // Lifting or cancelling the touch hides the overlay; down and move events pick a
            // letter.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // overlayView is assigned later in the constructor, and the listener reads it only
                // on touch.
                overlayView.setVisibility(GONE);
                return true;
            }
            int count = letterBar.getChildCount();
            if (count == 0 || letterBar.getHeight() == 0) return true;
            // The bar's height maps evenly onto the letters, clamped at both ends: with 27 letters
            // on a 540px bar, y 100 gives index 5, which is F.
            int index = Math.max(0, Math.min(count - 1, (int) (event.getY() / letterBar.getHeight() * count)));
            selectLetter(((TextView) letterBar.getChildAt(index)).getText().toString());
            // Returning true keeps the move and up events coming to this listener.
            return true;
        });
        overlayView = new TextView(context);
        overlayView.setTextColor(Color.WHITE);
        overlayView.setTextSize(32);
        overlayView.setGravity(Gravity.CENTER);
        overlayView.setVisibility(GONE);
        addView(overlayView, new LayoutParams(dp(72), dp(72), Gravity.CENTER));
        setOverlayStyle_MaterialDesign(Color.GRAY);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(IndexableAdapter adapter) {
        // The old adapter's changes must stop rebuilding this layout.
        if (this.adapter != null) this.adapter.unregisterObserver(observer);
        this.adapter = (IndexableAdapter<IndexableEntity>) adapter;
        adapter.registerObserver(observer);
        // rebuild then fills rows and notifies this adapter.
        recyclerView.setAdapter(new RowAdapter());
        rebuild();
    }

    public IndexableAdapter getAdapter() {
        return adapter;
    }

    public void setOverlayStyle_MaterialDesign(int color) {
        GradientDrawable bubble = new GradientDrawable();
        bubble.setShape(GradientDrawable.OVAL);
        bubble.setColor(color);
        overlayView.setBackground(bubble);
    }

    public TextView getOverlayView() {
        return overlayView;
    }

    public void setOverlayOffsetByY(int offset) {
        overlayView.setTranslationY(offset);
    }

    public void showAllLetter(boolean showAllLetter) {
        this.showAllLetter = showAllLetter;
        updateLetterBar();
    }

    /** The index titles scroll with the list here; none stays pinned at the top. */
    public void setStickyEnable(boolean stickyEnable) {
    }

    public void setCompareMode(int mode) {
        compareMode = mode;
        rebuild();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private void rebuild() {
        rows.clear();
        originalPositions.clear();
        letterRows.clear();
        if (adapter != null) {
            // Keys are one uppercase letter or #. Letters sort alphabetically and # comes last, so
            // #, B, A give A, B, #.
            TreeMap<String, List<Integer>> groups = new TreeMap<>((a, b) ->
                    a.equals(b) ? 0 : a.equals(OTHERS) ? 1 : b.equals(OTHERS) ? -1 : a.compareTo(b));
            List<IndexableEntity> items = adapter.getItems();
            List<String> pinyins = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                IndexableEntity entity = items.get(i);
                String pinyin = toPinyin(entity.getFieldIndexBy());
                // Each rebuild writes the computed pinyin back into the entity.
                entity.setFieldPinyinIndexBy(pinyin);
                pinyins.add(pinyin);
                // Empty pinyin and first characters outside A-Z, such as digits, fall into #.
                String letter = pinyin.isEmpty() ? OTHERS : pinyin.substring(0, 1).toUpperCase(Locale.ROOT);
                if (letter.charAt(0) < 'A' || letter.charAt(0) > 'Z') letter = OTHERS;
                List<Integer> group = groups.get(letter);
                if (group == null) groups.put(letter, group = new ArrayList<>());
                // Groups hold indexes into items, in list order until sorted.
                group.add(i);
            }
            for (Map.Entry<String, List<Integer>> entry : groups.entrySet()) {
                List<Integer> group = entry.getValue();
                if (compareMode != MODE_NONE) {
                    // Collections.sort is stable, so equal pinyins keep their list order.
                    // MODE_NONE keeps list order throughout.
                    Collections.sort(group, (a, b) -> pinyins.get(a).compareToIgnoreCase(pinyins.get(b)));
                }
                // Items with pinyins bob, amy, 7up give rows A, amy, B, bob, #, 7up;
                // originalPositions -1, 1, -1, 0, -1, 2; and letterRows A 0, B 2, # 4.
                letterRows.put(entry.getKey(), rows.size());
                rows.add(entry.getKey());
                originalPositions.add(-1);
                for (int position : group) {
                    rows.add(items.get(position));
                    originalPositions.add(position);
                }
            }
        }
        // Before setAdapter there is no RowAdapter to notify, and with no adapter the rows stay
        // empty.
        if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
        updateLetterBar();
    }

    private static String toPinyin(String field) {
        if (field == null) return "";
        try {
            // Joins syllables with no separator and no tone marks. A failed conversion keeps the
            // field as it is, and a null field gives an empty string.
            return PinyinHelper.convertToPinyinString(field, "", PinyinFormat.WITHOUT_TONE);
        } catch (Exception e) {
            return field;
        }
    }

    private void updateLetterBar() {
        letterBar.removeAllViews();
        List<String> letters = new ArrayList<>();
        // The full bar lists 27 entries, A-Z then #, whether or not each has a group. Otherwise it
        // lists only groups that exist, in row order.
        if (showAllLetter) {
            for (char c = 'A'; c <= 'Z'; c++) letters.add(String.valueOf(c));
            letters.add(OTHERS);
        } else {
            letters.addAll(letterRows.keySet());
        }
        for (String letter : letters) {
            TextView textView = new TextView(getContext());
            textView.setText(letter);
            textView.setTextSize(11);
            textView.setGravity(Gravity.CENTER);
            letterBar.addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void selectLetter(String letter) {
        overlayView.setText(letter);
        overlayView.setVisibility(VISIBLE);
        // A letter with no group still shows in the overlay but does not scroll.
        Integer row = letterRows.get(letter);
        if (row != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // scrollToPositionWithOffset puts the title row at the top, while plain
            // scrollToPosition only brings it into view.
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(row, 0);
            } else {
                recyclerView.scrollToPosition(row);
            }
        }
    }

    private int dp(int value) {
        // Truncates to whole pixels.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TITLE = 0;
        private static final int CONTENT = 1;

        @Override
        public int getItemViewType(int position) {
            // Title rows are the Strings that rebuild stores.
            return rows.get(position) instanceof String ? TITLE : CONTENT;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TITLE) return adapter.onCreateTitleViewHolder(parent);
            RecyclerView.ViewHolder holder = adapter.onCreateContentViewHolder(parent);
            // Title rows get no click listener here.
            holder.itemView.setOnClickListener(v -> {
                // The position is read at click time, so a recycled holder reports its current
                // row.
                int position = holder.getAdapterPosition();
                IndexableAdapter.OnItemContentClickListener<IndexableEntity> listener = adapter.getOnItemContentClickListener();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    // The adapter-list index comes from originalPositions and the shown row from
                    // position: row 3 in the rebuild example gives 0 and 3.
                    listener.onItemClick(v, originalPositions.get(position), position, (IndexableEntity) rows.get(position));
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            if (row instanceof String) adapter.onBindTitleViewHolder(holder, (String) row);
            else adapter.onBindContentViewHolder(holder, (IndexableEntity) row);
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
