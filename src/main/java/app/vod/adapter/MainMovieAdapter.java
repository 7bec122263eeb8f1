/*
 * Shows VODMovie entries as a grid of posters with titles and routes click, key and focus events
 * on each cell to registered ItemEventListener objects. A single DrawableFocusBorder, built on the
 * RecyclerView's parent, is moved onto the poster of whichever cell gains focus, through either
 * the focus listener or selectPosition. setFocusBorderVisible shows or hides that border as a
 * whole. Both paths write focusedHolder, which MovieFocusListener.onFocusChanged reads to keep the
 * title's selected state in step with the border. The adapter has to be built after the
 * RecyclerView has a GridLayoutManager and a parent.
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

public class MainMovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Movies looked up by position in onBindViewHolder; the list must hold at least itemCount
     * entries.
     */
    public List<VODMovie> movies;
    /**
     * One border shared by every cell; updateFocus moves it onto the focused poster instead of
     * each cell drawing its own.
     */
    public DrawableFocusBorder focusBorder;

    public LayoutInflater inflater;

    /**
     * Holder last found by selectPosition or by the focus listener on a gain or a loss;
     * MovieFocusListener.onFocusChanged reads it.
     */
    public MovieViewHolder focusedHolder;

    public RecyclerView recyclerView;
    public ViewGroup parentView;
    public GridLayoutManager gridLayoutManager;

    public MovieClickListener clickListener;
    public MovieKeyListener keyListener;
    public MovieFocusListener focusListener;
    /**
     * Listeners are dispatched by index up to listenerCount, so this list and that counter must
     * change together, as addRvItemListener and delRvItemListener do.
     */
    public List<ItemEventListener> itemListeners;
    public int listenerCount;
    /**
     * Returned by getItemCount and used to range-check selectPosition; it is kept apart from
     * movies.size().
     */
    public int itemCount;
    /**
     * -1 after construction means no cell has been chosen yet; selectPosition records only values
     * from 0 to itemCount - 1.
     */
    public int selectedPosition;
    public int spanCount;
    public RotateTransformation rotateTransform;

    public MainMovieAdapter(RecyclerView recyclerView) {
        super();
        this.recyclerView = recyclerView;
        // The focus border is built on this parent, so the RecyclerView must already be attached
        // to a ViewGroup.
        parentView = (ViewGroup) recyclerView.getParent();
        // The cast throws ClassCastException unless the layout manager is a GridLayoutManager, and
        // with no layout manager at all, getSpanCount fails on null.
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
        // The three listeners are shared by all cells and find the position from the view when
        // each event arrives.
        clickListener = new MovieClickListener(this);
        keyListener = new MovieKeyListener(this);
        focusListener = new MovieFocusListener(this);

        itemListeners = new ArrayList<ItemEventListener>();

        DrawableFocusBorder.Builder builder = new DrawableFocusBorder.Builder();
        builder.borderDrawableRes = R.drawable.focus_2;
        // Built once, with the focus_2 drawable; focus on every cell reuses this one border.
        focusBorder = (DrawableFocusBorder) builder.build(parentView);
        selectedPosition = -1;

        // One transformation instance is reused for every poster load in onBindViewHolder.
        rotateTransform = new RotateTransformation(90.0F);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MovieViewHolder(inflater.inflate(R.layout.main_movie_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Builds the poster load chain with linkvod as the fallback image and rotateTransform for
        // turning landscape images.
        final VODMovie entity = movies.get(position);
        // Holders are recycled, and Glide's into() on the same ImageView replaces that view's
        // earlier request, so a late poster for an old movie does not land on the new one.
        Glide.with(((MovieViewHolder) holder).itemView.getContext())
                .load(entity.getImg())
                .placeholder(R.drawable.linkvod)
                .error(R.drawable.linkvod)
                .transform(rotateTransform)
                .into(((MovieViewHolder) holder).posterView);
        ((MovieViewHolder) holder).titleView.setText(entity.getTitle());
        ((MovieViewHolder) holder).updateFocus(null, false);
        if (((MovieViewHolder) holder).itemView == null) {
            return;
        }
        ((MovieViewHolder) holder).itemView.setOnClickListener(clickListener);
        ((MovieViewHolder) holder).itemView.setOnFocusChangeListener(focusListener);
        ((MovieViewHolder) holder).itemView.setOnKeyListener(keyListener);
    }

    /**
     * Changes only the shared border; the title highlight follows through
     * MovieFocusListener.onFocusChanged.
     */
    public void setFocusBorderVisible(boolean visible) {
        MLog.d("t", "setFocusBorderVisibility "+visible);
        focusBorder.setVisible(visible);
    }

    public void addRvItemListener(ItemEventListener listener) {
        if (listener == null) {
            return;
        }
        // Nulls and listeners already present by equals are ignored, so listenerCount grows only
        // when the list does.
        if (itemListeners != null && itemListeners.indexOf(listener) < 0) {
            itemListeners.add(listener);
            listenerCount += 1;
        }
    }

    public void delRvItemListener(ItemEventListener listener) {
        if (listener == null) {
            return;
        }
        // The counter drops only when remove has something to remove, so the two stay matched.
        if (itemListeners != null && itemListeners.indexOf(listener) >= 0) {
            itemListeners.remove(listener);
            listenerCount -= 1;
        }
    }

    public void selectPosition(final int position) {
        // With 12 movies, -1 and 12 return here, while 11 goes on to the holder lookup.
        if (position < 0 || position >= itemCount) {
            return;
        }
        // null here means the cell is not laid out, for instance a row below the visible part of
        // the grid.
        focusedHolder = (MovieViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (focusedHolder == null) {
            // Item not laid out yet: scroll to it and retry after layout
            recyclerView.scrollToPosition(position);
            // A single retry after the scroll has had a chance to lay out; if the cell still has
            // no holder, selectedPosition and the border stay as they were.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    focusedHolder = (MovieViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    if (focusedHolder != null) {
                        selectedPosition = position;
                        FocusAnimator.setFocus(focusedHolder.itemView, true, true);
                        focusedHolder.updateFocus(MainMovieAdapter.this, true);
                    }
                }
            });
            return;
        }
        selectedPosition = position;
        FocusAnimator.setFocus(focusedHolder.itemView, true, true);
        // This adapter is passed because updateFocus with true moves focusBorder, which it reaches
        // through that argument.
        focusedHolder.updateFocus(MainMovieAdapter.this, true);
    }

    public static class MovieViewHolder extends RecyclerView.ViewHolder {
        public ImageView posterView;
        public TextView titleView;
        public MovieViewHolder(View itemView) {
            super(itemView);
            posterView = itemView.findViewById(R.id.main_movie_img_v);
            titleView = itemView.findViewById(R.id.main_movie_text_v);
        }

        /**
         * The adapter argument is used only when focused is true, which is why onBindViewHolder
         * may pass null with false; a loss clears the title's selected state but leaves the border
         * where it was.
         */
        public void updateFocus(MainMovieAdapter adapter, boolean focused) {
            if (focused) {
                adapter.focusBorder.onFocus(posterView, FocusAnimator.borderOptions(1.0f, 1.0f));
            }
            titleView.setSelected(focused);
        }
    }

    public static class MovieClickListener implements View.OnClickListener {
        public MainMovieAdapter adapter;
        public MovieClickListener(MainMovieAdapter adapter) {
            this.adapter = adapter;
        }
        @Override
        public void onClick(View v) {
            if (adapter == null) {
                return;
            }
            try {
                // A view with no current position yields RecyclerView.NO_POSITION (-1), which is
                // handed to the listeners as is.
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                // The count is taken once before dispatch; an exception from a listener ends the
                // loop for the rest and is swallowed.
                int count = adapter.listenerCount;
                for (int i = 0; i < count; i++) {
                    ItemEventListener itemListener = adapter.itemListeners.get(i);
                    itemListener.onItemClick(v, position);
                }
            } catch (Exception e) {
            }
        }
    }

    public static class MovieKeyListener implements View.OnKeyListener {
        public MainMovieAdapter adapter;
        public MovieKeyListener(MainMovieAdapter adapter) {
            this.adapter = adapter;
        }
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Every action except ACTION_UP reaches the listeners, and every path returns false so
            // the grid's default key handling still moves focus.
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

    public static class MovieFocusListener implements View.OnFocusChangeListener {
        public MainMovieAdapter adapter;
        public MovieFocusListener(MainMovieAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Called when the grid shows or hides its focus border: the focused poster's title follows.
         */
        public void onFocusChanged(MainMovieAdapter adapter, boolean visible) {
            // Does nothing until some holder has been recorded in focusedHolder.
            if (adapter.focusedHolder != null) {
                adapter.focusedHolder.titleView.setSelected(visible);
            }
        }
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (adapter == null) {
                return;
            }
            try {
                int position = adapter.recyclerView.getChildAdapterPosition(v);
                // The holder is stored on both gain and loss, so after a loss focusedHolder still
                // points at the cell that lost focus until another cell gains it.
                adapter.focusedHolder = (MovieViewHolder) adapter.recyclerView.findViewHolderForAdapterPosition(position);
                if (adapter.focusedHolder != null) {
                    adapter.focusedHolder.updateFocus(adapter, hasFocus);
                }
                // Listeners are told only about gains, with the cell's adapter position.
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
