/*
 * Builds a popup with four horizontal filter rows (kind, area, language, year), each a
 * RecyclerView with its own adapter and item listener, and starts a background load of the filter
 * kinds through the shared VodLoader. Clicking an item stores its label in selectedLabels at that
 * row's slot and recomputes kid from the kind row's selection. It then rebuilds selectedKind's
 * name from the four labels, sends message 5 to the handler and dismisses the popup. D-pad up and
 * down move focus between adjacent rows through focusColumns. The listeners reach the window
 * through an owner field that release clears, after which their callbacks do nothing.
 */
package app.dialog.account;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.focus.FocusAnimator;
import app.vod.VodLoader;
import app.vod.adapter.CategoryAdapter;
import app.vod.adapter.FilterHolderTask;
import app.vod.adapter.FilterSelectTask;
import app.vod.adapter.VodFilterCategoryAdapter;
import app.vod.listener.ItemEventListener;

import com.vallarex.VODKind;
import com.rendara.utils.Utils;
import com.sotv.cr.vod.R;

import java.util.Arrays;
import java.util.concurrent.Future;

public class FilterWindow {

    /**
     * String form of the kid of the kind row's selected entry, or "-5" when that row's index 0 is
     * selected or no kind is found there. Written by selectKind and by the year row's click.
     */
    public String kid;
    public Fragment owner;
    public PopupWindow popup;
    public Handler handler;
    /**
     * Kind object with pid and kid set to -4, whose name refreshFilterName rewrites to show the
     * four current selections.
     */
    public VODKind selectedKind;

    public LinearLayout categoryRoot;
    public RecyclerView categoryRecycler;
    public CategoryAdapter categoryAdapter;

    public LinearLayout areaRoot;
    public RecyclerView areaRecycler;
    public CategoryAdapter areaAdapter;

    public LinearLayout langRoot;
    public RecyclerView langRecycler;
    public CategoryAdapter langAdapter;

    public LinearLayout yearRoot;
    public RecyclerView yearRecycler;
    public VodFilterCategoryAdapter yearAdapter;

    /**
     * One decoration instance is shared by all four recyclers.
     */
    public FilterDecoration itemDecoration;

    public String allLabel;
    /**
     * One label per row: 0 kind, 1 area, 2 language, 3 year. These match the catePos values the
     * listeners pass to selectKind.
     */
    public String[] selectedLabels = new String[4];

    public FilterWindow(Fragment fragment, Handler handler) {

        owner = fragment;
        allLabel = fragment.getString(R.string.all);
        // Every slot starts as the "all" string, so the combined name never shows "null" for a row
        // the user has not touched.
        Arrays.fill(selectedLabels, allLabel);

        selectedKind = new VODKind();
        selectedKind.setPid(-4);
        selectedKind.setKid(-4);
        selectedKind.setName(fragment.getString(R.string.filter));

        Context context = fragment.getContext();
        itemDecoration = new FilterDecoration(context);

        this.handler = handler;

        // Inflated without a parent; the PopupWindow created below hosts this root.
        View root = LayoutInflater.from(fragment.getContext()).inflate(R.layout.vod_filter_window, null);

        TextView categoryHeadView = root.findViewById(R.id.vod_filter_category_head_v);
        TextView areaHeadView = root.findViewById(R.id.vod_filter_area_head_v);
        TextView langHeadView = root.findViewById(R.id.vod_filter_lang_head_v);
        TextView yearHeadView = root.findViewById(R.id.vod_filter_year_head_v);

        categoryHeadView.setText(fragment.getString(R.string.kind_head));
        areaHeadView.setText(fragment.getString(R.string.area_head));
        langHeadView.setText(fragment.getString(R.string.lang_head));
        yearHeadView.setText(fragment.getString(R.string.year_head));

        // The same item width is passed to every row's adapter.
        int categoryItemWidth = (int) fragment.getResources().getDimension(R.dimen.filter_category_item_width);
        categoryRoot = root.findViewById(R.id.vod_filter_category_root_v);
        categoryRecycler = root.findViewById(R.id.vod_filter_category_rv);
        categoryRecycler.addItemDecoration(itemDecoration);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        categoryRecycler.setAdapter(categoryAdapter = new CategoryAdapter(categoryItemWidth));

        areaRoot = root.findViewById(R.id.vod_filter_area_root_v);
        areaRecycler = root.findViewById(R.id.vod_filter_area_rv);
        areaRecycler.addItemDecoration(itemDecoration);
        areaRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        areaRecycler.setAdapter(areaAdapter = new CategoryAdapter(categoryItemWidth));

        langRoot = root.findViewById(R.id.vod_filter_lang_root_v);
        langRecycler = root.findViewById(R.id.vod_filter_lang_rv);
        langRecycler.addItemDecoration(itemDecoration);
        langRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        langRecycler.setAdapter(langAdapter = new CategoryAdapter(categoryItemWidth));

        yearRoot = root.findViewById(R.id.vod_filter_year_root_v);
        yearRecycler = root.findViewById(R.id.vod_filter_year_rv);
        yearRecycler.addItemDecoration(itemDecoration);
        yearRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // The year row uses VodFilterCategoryAdapter rather than CategoryAdapter, so it has its
        // own selection fields (selectedIndex instead of selIndex) and its own click and focus
        // code paths.
        yearRecycler.setAdapter(yearAdapter = new VodFilterCategoryAdapter(categoryItemWidth));

        int categoryHeight = (int) fragment.getResources().getDimension(R.dimen.filter_category_window_height);
        // Width fills the parent; height comes from a dimension resource.
        popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, categoryHeight);
        // The popup gets a background drawable and is made focusable, so it takes key events and
        // can be dismissed by outside touches and the back key.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.setTouchable(true);

        // Each listener gets this window as owner. The row it is attached to decides which adapter
        // and label slot its clicks update.
        categoryAdapter.addRvItemListener(new CategoryItemListener(this));
        areaAdapter.addRvItemListener(new AreaItemListener(this));
        langAdapter.addRvItemListener(new LangItemListener(this));
        yearAdapter.addRvItemListener(new YearItemListener(this));

        // The loader is a shared singleton whose filterKindsTask and filterKindsFuture fields hold
        // at most one load at a time. The old task is cleared and its future cancelled before both
        // fields are nulled.
        VodLoader loader = VodLoader.getInstance();
        VodLoader.FilterKindsTask task = loader.filterKindsTask;
        if (task != null) {
            task.clear();
            loader.filterKindsTask = null;
        }
        Future future = loader.filterKindsFuture;
        if (future != null) {
            // cancel(true) also interrupts the task if it is already running.
            future.cancel(true);
            loader.filterKindsFuture = null;
        }
        // start a fresh load of the filter kinds, replacing any pending one
        loader.filterKindsFuture = loader.submitTask(loader.filterKindsTask = new VodLoader.FilterKindsTask(loader, fragment.getContext(), this.handler));

    }

    //**************************************************item listenr***********************************************

    public static class CategoryItemListener implements ItemEventListener {

        /**
         * Back-reference to the window; once release nulls it, every callback returns early.
         */
        public FilterWindow owner;

        public CategoryItemListener(FilterWindow owner) {
            this.owner = owner;
        }

        @Override
        public void release() {
            owner = null;
        }

        /**
         * Selection changes are ignored; only clicks and keys act.
         */
        @Override
        public void onItemSelected(View itemView, int position) {

        }

        @Override
        public void onItemClick(View v, int i) {

            if (owner == null)
                return;

            // Slot 0 is the kind row, and selectKind also dismisses the popup. With null targets,
            // focusColumns only unfocuses this row and blocks focus in its items.
            FilterWindow.selectKind(owner, owner.categoryAdapter, 0, i);
            owner.focusColumns(owner.categoryRoot, owner.categoryRecycler, null, null, null, null);
        }

        @Override
        public void onItemKey(View v, int i, KeyEvent event, int keyCode) {

            if (owner == null)
                return;

            // Only DPAD_DOWN is handled, because this is the top row. Focus moves to the area row,
            // and that adapter's selIndex picks the item to focus.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:

                    owner.focusColumns(owner.categoryRoot, owner.categoryRecycler,
                            owner.areaRoot, owner.areaRecycler, owner.areaAdapter, null);
                    break;
            }
        }
    }

    public static class AreaItemListener implements ItemEventListener {

        public FilterWindow owner;

        public AreaItemListener(FilterWindow owner) {
            this.owner = owner;
        }

        @Override
        public void release() {
            owner = null;
        }

        @Override
        public void onItemSelected(View itemView, int position) {

        }

        @Override
        public void onItemClick(View v, int i) {

            if (owner == null)
                return;

            // Slot 1 is the area row.
            FilterWindow.selectKind(owner, owner.areaAdapter, 1, i);
            owner.focusColumns(owner.areaRoot, owner.areaRecycler, null, null, null, null);
        }

        @Override
        public void onItemKey(View v, int i, KeyEvent event, int keyCode) {

            if (owner == null)
                return;

            // Up goes back to the kind row; down goes on to the language row.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:

                    owner.focusColumns(owner.areaRoot, owner.areaRecycler,
                            owner.categoryRoot, owner.categoryRecycler, owner.categoryAdapter, null);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:

                    owner.focusColumns(owner.areaRoot, owner.areaRecycler,
                            owner.langRoot, owner.langRecycler, owner.langAdapter, null);
                    break;
            }
        }
    }

    public static class LangItemListener implements ItemEventListener {

        public FilterWindow owner;

        public LangItemListener(FilterWindow owner) {
            this.owner = owner;
        }

        @Override
        public void release() {
            owner = null;
        }

        @Override
        public void onItemSelected(View itemView, int position) {

        }

        @Override
        public void onItemClick(View v, int i) {

            if (owner == null)
                return;

            // Slot 2 is the language row.
            FilterWindow.selectKind(owner, owner.langAdapter, 2, i);
            owner.focusColumns(owner.langRoot, owner.langRecycler, null, null, null, null);
        }

        @Override
        public void onItemKey(View v, int i, KeyEvent event, int keyCode) {

            if (owner == null)
                return;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:

                    owner.focusColumns(owner.langRoot, owner.langRecycler,
                            owner.areaRoot, owner.areaRecycler, owner.areaAdapter, null);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:

                    // The year row is passed in the last argument because its adapter is a
                    // VodFilterCategoryAdapter, not a CategoryAdapter.
                    owner.focusColumns(owner.langRoot, owner.langRecycler,
                            owner.yearRoot, owner.yearRecycler, null, owner.yearAdapter);
                    break;
            }
        }
    }

    public static class YearItemListener implements ItemEventListener {

        public FilterWindow owner;

        public YearItemListener(FilterWindow owner) {
            this.owner = owner;
        }

        @Override
        public void release() {
            owner = null;
        }

        @Override
        public void onItemSelected(View itemView, int position) {

        }

        @Override
        public void onItemClick(View v, int i) {

            if (owner == null)
                return;

            // Same highlight swap as selectKind, but for the year adapter type. The old holder
            // goes back to white before the new one gets selectedColor.
            VodFilterCategoryAdapter.CategoryHolder oldHolder = owner.yearAdapter.selectedHolder;
            if (oldHolder != null) {
                oldHolder.label.setTextColor(Color.WHITE);
            }
            VodFilterCategoryAdapter yearAdapter = owner.yearAdapter;
            // selectedIndex is stored even for a negative i, but the holder lookup below runs only
            // for i >= 0. In that case the previous holder stays in selectedHolder and gets
            // selectedColor again.
            yearAdapter.selectedIndex = i;
            if (i >= 0) {
                yearAdapter.selectedHolder = (VodFilterCategoryAdapter.CategoryHolder) yearAdapter.recyclerView.findViewHolderForAdapterPosition(i);
            }
            VodFilterCategoryAdapter.CategoryHolder newHolder = owner.yearAdapter.selectedHolder;
            if (newHolder != null) {
                newHolder.label.setTextColor(owner.yearAdapter.selectedColor);
            }

            // If no laid-out holder was found, the year label, kid and name stay unchanged, but
            // the popup below is still dismissed.
            if (owner.yearAdapter.selectedHolder != null) {

                // The year label is read from the holder's text view, while the other rows read it
                // from the adapter's VODKind.
                owner.selectedLabels[3] = owner.yearAdapter.selectedHolder.label.getText().toString();

                VODKind cate = owner.categoryAdapter.getKind(owner.categoryAdapter.selIndex);

                // Category index 0 (the "all" entry) or no category gives kid -5, as in selectKind.
                owner.kid = String.valueOf((cate == null || owner.categoryAdapter.selIndex == 0) ? -5 : cate.getKid());

                owner.refreshFilterName();
            }
            // The year row dismisses here itself, since it does not go through selectKind.
            owner.popup.dismiss();
            owner.focusColumns(owner.yearRoot, owner.yearRecycler, null, null, null, null);
        }

        @Override
        public void onItemKey(View v, int i, KeyEvent event, int keyCode) {

            if (owner == null)
                return;

            // Only DPAD_UP is handled, because this is the bottom row.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:

                    owner.focusColumns(owner.yearRoot, owner.yearRecycler,
                            owner.langRoot, owner.langRecycler, owner.langAdapter, null);
                    break;
            }
        }
    }

    /**
     * Joins the four labels with "|": labels A, B, C, D give the name "A|B|C|D". Then sends
     * message 5 to the handler passed to the constructor.
     */
    public final void refreshFilterName() {

        selectedKind.setName(String.format("%s|%s|%s|%s",
                selectedLabels[0],
                selectedLabels[1],
                selectedLabels[2],
                selectedLabels[3]));

        Utils.sendMsg(handler, 5);
    }

    /**
     * Moves focus from one row to another. The old row is unfocused and its items blocked from
     * focus. Without a new row the method stops there. Otherwise the new row is highlighted at
     * once, and the rest is posted to run on a later pass. That step unblocks the row's items and
     * focuses the item at the adapter's saved index. adapter wins when both adapters are given.
     */
    public void focusColumns(final LinearLayout oldRoot, final RecyclerView oldRecycler,
                             final LinearLayout newRoot, final RecyclerView newRecycler,
                             final CategoryAdapter adapter, final VodFilterCategoryAdapter itemAdapter) {

        // FOCUS_BLOCK_DESCENDANTS keeps the row being left from grabbing focus while the d-pad
        // moves on.
        if (oldRoot != null && oldRecycler != null) {

            FocusAnimator.setFocus(oldRoot, false, false);
            FocusAnimator.setFocus(oldRecycler, false, false);

            oldRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        // Click handlers pass null targets here, so they only release the current row.
        if (newRoot == null || newRecycler == null)
            return;

        FocusAnimator.setFocus(newRoot, true, false);

        // Posting delays the descendant unblock and item focus until after the current key event
        // has been handled.
        newRoot.post(new Runnable() {
            @Override
            public void run() {

                newRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                if (adapter != null) {

                    int index = adapter.selIndex;
                    // An index outside [0, itemCount) leaves the row highlighted with no item
                    // focused.
                    if (index >= 0 && index < adapter.itemCount) {
                        CategoryAdapter.CategoryHolder holder =
                                (CategoryAdapter.CategoryHolder) adapter.recyclerView.findViewHolderForAdapterPosition(index);
                        // selectedHolder is overwritten even with null, so later highlight swaps
                        // see no stale holder.
                        adapter.selectedHolder = holder;
                        if (holder == null) {
                            // item not laid out yet: scroll to it and focus it afterwards
                            adapter.recyclerView.scrollToPosition(index);
                            // The item has no holder until it is laid out. The list scrolls first,
                            // and FilterSelectTask, posted behind that scroll, does the focusing.
                            adapter.recyclerView.post(new FilterSelectTask(adapter, index));
                        } else {
                            FocusAnimator.setFocus(holder.itemView, true, true);
                        }
                    }
                } else {
                    if (itemAdapter != null) {

                        // Same steps as above, using the year adapter's selectedIndex.
                        int index = itemAdapter.selectedIndex;
                        if (index >= 0 && index < itemAdapter.itemCount) {
                            VodFilterCategoryAdapter.CategoryHolder holder =
                                    (VodFilterCategoryAdapter.CategoryHolder) itemAdapter.recyclerView.findViewHolderForAdapterPosition(index);
                            itemAdapter.selectedHolder = holder;
                            if (holder == null) {
                                // item not laid out yet: scroll to it and focus it afterwards
                                itemAdapter.recyclerView.scrollToPosition(index);
                                // FilterHolderTask does for the year adapter what FilterSelectTask
                                // does above.
                                itemAdapter.recyclerView.post(new FilterHolderTask(itemAdapter, index));
                            } else {
                                FocusAnimator.setFocus(holder.itemView, true, true);
                            }
                        }

                    }
                }
            }
        });


    }

    /**
     * Shared by the kind, area and language rows. It swaps the highlight from the old holder (back
     * to white) to the new one (selectedColor), stores the clicked kind's name in slot catePos and
     * recomputes kid. It then refreshes the name and dismisses the popup.
     */
    public static void selectKind(FilterWindow owner, CategoryAdapter adapter, int catePos, int cateIndex) {

        CategoryAdapter.CategoryHolder oldHolder = adapter.selectedHolder;
        if (oldHolder != null) {
            oldHolder.label.setTextColor(Color.WHITE);
        }
        adapter.selIndex = cateIndex;
        // A negative index skips the lookup, so the previous holder keeps the highlight.
        if (cateIndex >= 0) {
            adapter.selectedHolder = (CategoryAdapter.CategoryHolder) adapter.recyclerView.findViewHolderForAdapterPosition(cateIndex);
        }
        CategoryAdapter.CategoryHolder newHolder = adapter.selectedHolder;
        if (newHolder != null) {
            newHolder.label.setTextColor(adapter.selectedColor);
        }

        // The label comes from the adapter's data by index, so it is found even when the item has
        // no laid-out holder.
        VODKind kind = adapter.getKind(cateIndex);

        owner.selectedLabels[catePos] = kind.getName();

        CategoryAdapter categoryAdapter = owner.categoryAdapter;
        // kid always follows the kind row, even when the area or language row was clicked.
        VODKind cate = categoryAdapter.getKind(categoryAdapter.selIndex);

        // For example, kind row selIndex 0 gives "-5"; selIndex 2 pointing at a kind with kid 7
        // gives "7".
        owner.kid = String.valueOf((cate == null || owner.categoryAdapter.selIndex == 0) ? -5 : cate.getKid());

        owner.refreshFilterName();

        owner.popup.dismiss();
    }

}
