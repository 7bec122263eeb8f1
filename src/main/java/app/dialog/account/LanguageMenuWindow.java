/*
 * Shows a vertical list of languages in a focusable popup and applies the one clicked. The click
 * maps the position to a tag from the adapter and treats "sys" as an empty tag. A non-empty tag is
 * stored in app settings; an empty one removes the stored key. The locale is then set through
 * FocusAnimator, the activity is marked restarted and recreated, and the popup is dismissed.
 * Dismissal nulls the window's references and empties the adapter's data and listener list, so
 * each window serves a single showing.
 */
package app.dialog.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.focus.FocusAnimator;
import app.vod.adapter.LanguageMenuAdapter;
import app.vod.listener.ItemEventListener;

import com.base.BaseActivity;
import com.rendara.utils.AppAdapter;
import com.sotv.cr.vod.R;

import utils.AppMain;

public class LanguageMenuWindow {

    public Fragment fragment;
    public BaseActivity activity;
    public PopupWindow popup;
    public RecyclerView languageRecycler;

    public LanguageMenuAdapter languageAdapter;

    public LanguageItemListener itemListener;

    public LanguageMenuWindow(Fragment fragment) {

        if (fragment == null)
            new IllegalArgumentException("fragment params not null for MainMenuWindow Object");

        this.fragment = fragment;
        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        this.activity = (BaseActivity) fragment.getActivity();
        View root = LayoutInflater.from(activity).inflate(R.layout.language_menu_layout, null);

        languageRecycler = root.findViewById(R.id.language_rv);
        languageRecycler.addItemDecoration(new LanguageOffsetDecoration(fragment.getContext()));

        LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);

        languageRecycler.setLayoutManager(manager);
        languageRecycler.setAdapter(languageAdapter = new LanguageMenuAdapter(this.fragment));

        // The listener is kept in a field so onDismiss can release it.
        languageAdapter.addRvItemListener(itemListener = new LanguageItemListener(this));

        Resources res = activity.getResources();

        // Width comes from a dimension resource; height wraps the list.
        popup = new PopupWindow(root,
                (int) res.getDimension(R.dimen.main_language_window_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());

        // Runs on every dismissal, including the one the click handler triggers. It drops
        // references to the activity, fragment, popup and adapter contents.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                activity = null;
                LanguageMenuWindow.this.fragment = null;
                popup = null;

                if (languageAdapter != null) {
                    languageAdapter.releaseListeners();
                    languageAdapter.recyclerView = null;
                    languageAdapter.languageNames = null;
                    languageAdapter.languageTags = null;
                    // The listener list is cleared before it is nulled, so the adapter keeps no
                    // listener once the window closes.
                    if (languageAdapter.rvItemListeners != null) {
                        languageAdapter.rvItemListeners.clear();
                        languageAdapter.rvItemListeners = null;
                    }
                    languageAdapter = null;
                }

                // release nulls the listener's owner, so any later callback returns early.
                if (itemListener != null) {
                    itemListener.release();
                    itemListener = null;
                }

            }
        });
    }

    public static class LanguageItemListener implements ItemEventListener {

        /**
         * Back-reference to the window; release nulls it.
         */
        public LanguageMenuWindow owner;

        public LanguageItemListener(LanguageMenuWindow owner) {
            this.owner = owner;
        }

        @Override
        public void release() {
            owner = null;
        }

        @Override
        public void onItemClick(View v, int i) {

            if (owner == null)
                return;

            LanguageMenuAdapter adapter = owner.languageAdapter;
            String language = null;
            // A tag is found only for a position inside [0, count) with a non-null tag array.
            if (i >= 0 && i < adapter.count) {
                String[] tags = adapter.languageTags;
                if (tags != null) {
                    language = tags[i];
                }
            }
            Context context = v.getContext();

            // "sys" means follow the system language
            if (language.equals("sys")) {
                language = "";
            }

            AppAdapter appAdapter = AppAdapter.getInstance(context);
            // The settings key is itself a string resource.
            String key = AppMain.res().getString(R.string.app_language);
            String savedLanguage = appAdapter.getStr(key);

            // An empty tag means follow the system: the stored key is removed and the locale is
            // set with an empty string.
            if (TextUtils.isEmpty(language)) {

                if (savedLanguage != language) {
                    appAdapter.remove(key);
                    FocusAnimator.setLocale(context, language);
                }
            } else {
                // A non-empty tag is saved and applied only when it differs from the stored one.
                // For example, with "en" stored, clicking "en" writes nothing and skips setLocale.
                if (TextUtils.isEmpty(savedLanguage) || !savedLanguage.equals(language)) {

                    appAdapter.saveStr(key, language);
                    FocusAnimator.setLocale(context, language);
                }
            }

            // The activity is recreated whether or not anything changed, after
            // setActRestarted(true).
            if (owner.activity != null) {
                owner.activity.setActRestarted(true);
                owner.activity.recreate();
            }

            // Must stay last: dismiss runs onDismiss, which releases this listener and nulls
            // owner.
            owner.popup.dismiss();
        }

        @Override
        public void onItemKey(View v, int i, KeyEvent event, int keyCode) {

        }

        @Override
        public void onItemSelected(View v, int i) {

        }
    }
}
