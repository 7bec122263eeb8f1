/*
 * Binds search results into a poster grid, with one shared DrawableFocusBorder that moves to the
 * poster of the cell taking focus. Focus arrives either from the user, through
 * SearchMovieFocusListener, or from code, through selectPosition and SearchMovieSelectRunnable.
 * Both paths record focusedHolder and call updateFocus. Click, key and focus-gain events are
 * converted to adapter positions and handed to each registered ItemEventListener, and exceptions
 * thrown during dispatch are swallowed.
 */
package app.vod.adapter;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vallarex.VODMovie;
import com.rendara.utils.MLog;
import com.sotv.cr.vod.R;
import com.views.focus.DrawableFocusBorder;

import app.dialog.account.RotateTransformation;
import app.vod.listener.ItemEventListener;
import app.focus.FocusAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for search results; the same structure as MainMovieAdapter with search layouts.
 * itemCount must not exceed the size of movies.
 */
public class SearchMovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<VODMovie> movies;
    /**
     * A single border for the whole grid, repositioned by updateFocus instead of one per cell.
     */
    public DrawableFocusBorder focusBorder;

    public LayoutInflater inflater;

    /**
     * Set by selectPosition and by the focus listener on both gain and loss, so it can point at a
     * cell that has just lost focus.
     */
    public SearchMovieViewHolder focusedHolder;

    public RecyclerView recyclerView;
    public ViewGroup parentView;
    public GridLayoutManager gridLayoutManager;

    public SearchMovieClickListener clickListener;
    public SearchMovieKeyListener keyListener;
    public SearchMovieFocusListener focusListener;
    public List<ItemEventListener> itemListeners;
    /**
     * Dispatch loops run to this count, so it has to match the size of itemListeners.
     */
    public int listenerCount;
    public int itemCount;
    /**
     * -1 after construction means no result has been chosen; selectPosition stores only positions
     * from 0 to itemCount - 1.
     */
    public int selectedPosition;
    public int spanCount;
    public RotateTransformation rotateTransform;

    public SearchMovieAdapter(RecyclerView recyclerView) {
        super();
        this.recyclerView = recyclerView;
        // The border is built on this parent, so the RecyclerView needs a ViewGroup parent before
        // construction.
        parentView = (ViewGroup) recyclerView.getParent();
        // Fails with ClassCastException if the grid's layout manager is of another type, or on
        // getSpanCount if none is set.
        gridLayoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
        spanCount = gridLayoutManager.getSpanCount();
        inflater = LayoutInflater.from(recyclerView.getContext());

        if (clickListener != null) {
            clickListener.adapter = null;
            clickListener = null;
        }
        if (keyListener != null) {
            keyListener.adapter = null;
            keyListener = null;
        }
        if (focusListener != null) {
            focusListener.adapter = null;
            focusListener = null;
        }
        // Shared by every cell; each listener resolves the position from the view when the event
        // comes in.
        clickListener = new SearchMovieClickListener(this);
        keyListener = new SearchMovieKeyListener(this);
        focusListener = new SearchMovieFocusListener(this);

        itemListeners = new ArrayList<ItemEventListener>();

        DrawableFocusBorder.Builder builder = new DrawableFocusBorder.Builder();
        builder.borderDrawableRes = R.drawable.focus_2;
        // Built once from the focus_2 drawable and reused for every cell that gains focus.
        focusBorder = (DrawableFocusBorder) builder.build(parentView);
        selectedPosition = -1;

        // One transformation reused for every poster load in onBindViewHolder.
        rotateTransform = new RotateTransformation(90.0F);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchMovieViewHolder(inflater.inflate(R.layout.search_movie_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position is below itemCount, so this relies on movies holding at least that many
        // entries.
        final VODMovie entity = movies.get(position);
        // Recycled holders reuse the same ImageView, and Glide's into() replaces that view's
        // previous request, so an old poster cannot overwrite the new one.
        Glide.with(((SearchMovieViewHolder) holder).itemView.getContext())
                .load(entity.getImg())
                .placeholder(R.drawable.linkvod)
                .error(R.drawable.linkvod)
                .transform(rotateTransform)
                .into(((SearchMovieViewHolder) holder).posterView);
        ((SearchMovieViewHolder) holder).titleView.setText(entity.getTitle());
        ((SearchMovieViewHolder) holder).updateFocus(null, false);
        if (((SearchMovieViewHolder) holder).itemView == null) {
            return;
        }
        ((SearchMovieViewHolder) holder).itemView.setOnClickListener(clickListener);
        ((SearchMovieViewHolder) holder).itemView.setOnFocusChangeListener(focusListener);
        ((SearchMovieViewHolder) holder).itemView.setOnKeyListener(keyListener);
    }

    /**
     * Affects only the shared border; the titles' selected state is left as it is.
     */
    public void setFocusBorderVisible(boolean visible) {
        MLog.d("x", "setFocusBorderVisibility "+visible);
        focusBorder.setVisible(visible);
    }

    public void addRvItemListener(ItemEventListener listener) {
        if (listener == null) {
            return;
        }
        // A null or an already registered listener leaves both the list and the counter unchanged.
        if (itemListeners != null && itemListeners.indexOf(listener) < 0) {
            itemListeners.add(listener);
            listenerCount += 1;
        }
    }

    public void delRvItemListener(ItemEventListener listener) {
        if (listener == null) {
            return;
        }
        // The counter is lowered only when a matching listener was actually in the list.
        if (itemListeners != null && itemListeners.indexOf(listener) >= 0) {
            itemListeners.remove(listener);
            listenerCount -= 1;
        }
    }

    public void selectPosition(final int position) {
        // With 20 results, -1 and 20 return at once, while 19 goes on to the lookup.
        if (position < 0 || position >= itemCount) {
            return;
        }
        // A null result means the cell is not laid out, for example a row beyond the visible part
        // of the grid.
        focusedHolder = (SearchMovieViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (focusedHolder == null) {
            // Item not laid out yet: scroll to it and retry after layout
            recyclerView.scrollToPosition(position);
            // One retry after the scroll; if the holder is still missing, neither selectedPosition
            // nor the border changes.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    focusedHolder = (SearchMovieViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    if (focusedHolder != null) {
                        selectedPosition = position;
                        FocusAnimator.setFocus(focusedHolder.itemView, true, true);
                        focusedHolder.updateFocus(SearchMovieAdapter.this, true);
                    }
                }
            });
            return;
        }
        selectedPosition = position;
        // The holder is passed this adapter because updateFocus with true reaches focusBorder
        // through that argument.
        FocusAnimator.setFocus(focusedHolder.itemView, true, true);
        focusedHolder.updateFocus(SearchMovieAdapter.this, true);
    }

    public static class SearchMovieViewHolder extends RecyclerView.ViewHolder {
        public ImageView posterView;
        public TextView titleView;
        public SearchMovieViewHolder(View itemView) {
            super(itemView);
            posterView = itemView.findViewById(R.id.search_movie_img_v);
            titleView = itemView.findViewById(R.id.search_movie_text_v);
        }

        /**
         * The adapter is read only when focused is true, so onBindViewHolder's null with false is
         * allowed; a loss clears the title's selected state but does not move the border.
         */
        public void updateFocus(SearchMovieAdapter adapter, boolean focused) {
            if (focused) {
                adapter.focusBorder.onFocus(posterView, FocusAnimator.borderOptions(1.0f, 1.0f));
            }
            titleView.setSelected(focused);
        }
    }

    public static class SearchMovieClickListener implements View.OnClickListener {
        public SearchMovieAdapter adapter;
        public SearchMovieClickListener(SearchMovieAdapter adapter) {
            this.adapter = adapter;
        }
        @Override
        public void onClick(View v) {
            if (adapter == null) {
                return;
            }
            try {
                // NO_POSITION (-1) comes back for a view without a current position and is passed
                // on unchanged.
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                // The count is taken before dispatch; any listener exception ends the loop and is
                // swallowed.
                int count = adapter.listenerCount;
                for (int i = 0; i < count; i++) {
                    ItemEventListener itemListener = adapter.itemListeners.get(i);
                    itemListener.onItemClick(v, position);
                }
            } catch (Exception e) {
            }
        }
    }

    public static class SearchMovieKeyListener implements View.OnKeyListener {
        public SearchMovieAdapter adapter;
        public SearchMovieKeyListener(SearchMovieAdapter adapter) {
            this.adapter = adapter;
        }
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // All actions except ACTION_UP are dispatched, and false is returned on every path so
            // default focus movement in the grid continues.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            }
            if (adapter == null) {
                return false;
            }
            try {
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                int count = adapter.listenerCount;
                for (int i = 0; i < count; i++) {
                    ItemEventListener itemListener = adapter.itemListeners.get(i);
                    itemListener.onItemKey(v, position, event, keyCode);
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

    public static class SearchMovieFocusListener implements View.OnFocusChangeListener {
        public SearchMovieAdapter adapter;
        public SearchMovieFocusListener(SearchMovieAdapter adapter) {
            this.adapter = adapter;
        }
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (adapter == null) {
                return;
            }
            try {
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                // Recorded on both gain and loss; a loss therefore leaves focusedHolder on the
                // cell that just gave up focus.
                adapter.focusedHolder = (SearchMovieViewHolder) adapter.recyclerView.findViewHolderForAdapterPosition(position);
                if (adapter.focusedHolder != null) {
                    adapter.focusedHolder.updateFocus(adapter, hasFocus);
                }
                // Only gains of focus are reported, each with the cell's adapter position.
                if (hasFocus) {
                    int count = adapter.listenerCount;
                    for (int i = 0; i < count; i++) {
                        ItemEventListener itemListener = adapter.itemListeners.get(i);
                        itemListener.onItemSelected(v, position);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
