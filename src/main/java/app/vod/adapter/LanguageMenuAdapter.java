/*
 * Lists the app's supported languages, reading display names and tags from two string-array
 * resources; the row count comes from the names array. Each row's item view gets one shared click,
 * focus and key listener, which resolve the adapter position and forward it to every registered
 * ItemEventListener. The focus listener also records the row's holder in selectedHolder.
 * releaseListeners detaches those shared listeners from the adapter, and from then on they ignore
 * events.
 */
package app.vod.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.vod.listener.ItemEventListener;

import com.coorchice.library.SuperTextView;
import com.sotv.cr.vod.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageMenuAdapter extends RecyclerView.Adapter {
    public int count;//语言总数
    public RecyclerView recyclerView;
    public LanguageHolder selectedHolder;
    public LanguageClickListener clickListener;
    public LanguageKeyListener keyListener;
    public LanguageFocusListener focusListener;
    public List<ItemEventListener> rvItemListeners;
    public int listenerCount;

    public String[] languageNames;
    public String[] languageTags;


    public LanguageMenuAdapter(Fragment fragment) {
        languageNames = fragment.getResources().getStringArray(R.array.app_support_language);
        languageTags = fragment.getResources().getStringArray(R.array.app_support_language_tag);
        // The row count is fixed here from the names array; the arrays are not read again after
        // construction.
        count = languageNames.length;
        releaseListeners();
        clickListener = new LanguageClickListener(this);
        keyListener = new LanguageKeyListener(this);
        focusListener = new LanguageFocusListener(this);
        rvItemListeners = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LanguageHolder viewHolder = (LanguageHolder) holder;
        String txt = languageNames[position];
        viewHolder.label.setText(txt);

        // Listeners go on the whole item view, not on label, so the item view must be the element
        // of language_menu_item that takes focus.
        View view = viewHolder.itemView;
        if (view != null) {
            // After releaseListeners these fields are null, so a later bind strips the listeners
            // from the row.
            view.setOnClickListener(clickListener);
            view.setOnFocusChangeListener(focusListener);
            view.setOnKeyListener(keyListener);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView view) {
        recyclerView = view;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.language_menu_item, parent, false);
        return new LanguageHolder(itemView);
    }

    public void addRvItemListener(ItemEventListener listener) {
        if (listener != null && rvItemListeners != null) {
            // A listener that is already registered is ignored, so listenerCount stays equal to
            // the list size.
            if (rvItemListeners.indexOf(listener) < 0) {
                rvItemListeners.add(listener);
                listenerCount++;
            }
        }
    }

    /**
     * Clearing owner makes listener objects still attached to bound rows return early from every
     * callback; the fields then stay null until new listeners are assigned.
     */
    public final void releaseListeners() {
        if (clickListener != null) {
            clickListener.owner = null;
            clickListener = null;
        }

        if (keyListener != null) {
            keyListener.owner = null;
            keyListener = null;
        }

        if (focusListener != null) {
            focusListener.owner = null;
            focusListener = null;
        }
    }

    public void delRvItemListener(ItemEventListener listener) {
        if (listener != null && rvItemListeners != null) {
            if (rvItemListeners.indexOf(listener) >= 0) {
                rvItemListeners.remove(listener);
                // listenerCount is lowered only when the listener was found and removed.
                listenerCount--;
            }
        }
    }

    public static class LanguageClickListener implements View.OnClickListener {
        public LanguageMenuAdapter owner;

        public LanguageClickListener(LanguageMenuAdapter adapter) {
            owner = adapter;
        }

        @Override
        public void onClick(View view) {
            if (owner == null)
                return;

            try {
                // Maps the clicked item view back to its adapter position; this is -1 when the
                // view is not bound.
                int index = owner.recyclerView.getChildAdapterPosition(view);
                int i, cnt = owner.listenerCount;
                // An exception from any listener ends the loop and is discarded, so later
                // listeners are skipped for this click.
                for (i = 0; i < cnt; ++i) {
                    owner.rvItemListeners.get(i).onItemClick(view, index);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static class LanguageKeyListener implements View.OnKeyListener {
        public LanguageMenuAdapter owner;

        public LanguageKeyListener(LanguageMenuAdapter adapter) {
            owner = adapter;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Fires on every action except ACTION_UP, so listeners see the key down and its
            // auto-repeats but not the release.
            if (event.getAction() != KeyEvent.ACTION_UP && owner != null) {
                try {
                    int index = owner.recyclerView.getChildAdapterPosition(view);
                    int i, cnt = owner.listenerCount;
                    for (i = 0; i < cnt; ++i) {
                        owner.rvItemListeners.get(i).onItemKey(view, index, event, keyCode);
                    }
                } catch (Exception ignored) {
                }
            }

            // Returning false leaves the event to RecyclerView's own focus navigation.
            return false;
        }
    }


    public static class LanguageFocusListener implements View.OnFocusChangeListener {
        public LanguageMenuAdapter owner;

        public LanguageFocusListener(LanguageMenuAdapter adapter) {
            owner = adapter;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (owner == null)
                return;

            try {
                // Runs on both focus gain and focus loss, so selectedHolder ends up as the holder
                // of whichever row changed focus last; listeners are notified only on gain.
                int index = owner.recyclerView.getChildAdapterPosition(view);
                // This is null when index is NO_POSITION or the row is not laid out.
                owner.selectedHolder = (LanguageHolder) owner.recyclerView.findViewHolderForAdapterPosition(index);
                if (hasFocus) {
                    int i, cnt = owner.listenerCount;
                    for (i = 0; i < cnt; ++i) {
                        owner.rvItemListeners.get(i).onItemSelected(view, index);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static class LanguageHolder extends RecyclerView.ViewHolder {
        public SuperTextView label;

        public LanguageHolder(View itemView) {
            super(itemView);

            // label is looked up inside the item, so language_menu_item must contain
            // language_menu_item_v; otherwise label is null and binding throws.
            label = itemView.findViewById(R.id.language_menu_item_v);
        }
    }
}
