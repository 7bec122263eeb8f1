/*
 * Builds a focusable popup menu of four buttons (search, filter, favorites/history, language) for
 * a fragment hosted in a BaseActivity, and routes every button through one shared click listener.
 * The constructor inflates the menu layout, wires each button to that listener and wraps the
 * content in a PopupWindow of fixed width and content height. On a click the listener either swaps
 * in a new fragment through the activity or, when the host fragment is a VodMainFragment, shows
 * the filter or language window over that fragment's root view, and then dismisses the menu.
 */
package app.dialog.account;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import app.detail.FavHistoryFragment;
import app.detail.SearchFragment;
import app.detail.VodMainFragment;

import com.base.BaseActivity;
import com.sotv.cr.vod.R;

public class MainMenuPopup {

    public BaseActivity activity;
    public PopupWindow popupWindow;
    public Button searchButton;
    public Button filterButton;
    public Button favHistoryButton;
    public Button languageButton;
    public Fragment fragment;
    public MenuClickListener clickListener;

    /**
     * The fragment's activity is read and cast to BaseActivity at once, so the fragment is
     * expected to be attached; a null fragment is rejected with IllegalArgumentException.
     */
    public MainMenuPopup(Fragment fragment) {
        if (fragment == null) {
            throw new IllegalArgumentException("fragment params not null for MainMenuWindow Object");
        }
        this.fragment = fragment;
        activity = (BaseActivity) fragment.getActivity();
        // Inflated with no parent because the PopupWindow, not an existing view tree, hosts this
        // content.
        View content = LayoutInflater.from(activity).inflate(R.layout.main_menu_layout, null);
        searchButton = (Button) content.findViewById(R.id.main_menu_search);
        filterButton = (Button) content.findViewById(R.id.main_menu_filter);
        favHistoryButton = (Button) content.findViewById(R.id.main_menu_fav_history);
        languageButton = (Button) content.findViewById(R.id.main_menu_language);
        clickListener = new MenuClickListener(this);
        searchButton.setOnClickListener(clickListener);
        filterButton.setOnClickListener(clickListener);
        favHistoryButton.setOnClickListener(clickListener);
        languageButton.setOnClickListener(clickListener);
        Resources res = activity.getResources();
        // Width comes from a dimension resource; height wraps the buttons.
        popupWindow = new PopupWindow(content, (int) res.getDimension(R.dimen.main_menu_window_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key and D-pad focus; a background drawable, even an empty
        // one, is what lets a PopupWindow close on outside touch on older Android releases.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Static nested listener that holds the menu explicitly, so one instance serves all four
     * buttons and reaches the activity, host fragment and popup through it.
     */
    public static class MenuClickListener implements View.OnClickListener {

        public MainMenuPopup window;

        public MenuClickListener(MainMenuPopup window) {
            this.window = window;
        }


        @Override
        public void onClick(View v) {
            if (window == null) {
                return;
            }
            // Dispatches on the clicked view's id; an id not listed falls through to dismissing
            // the popup only.
            switch (v.getId()) {
                case R.id.main_menu_fav_history:
                    FavHistoryFragment favHistoryFragment = new FavHistoryFragment();
                    window.activity.changeFragment(favHistoryFragment);
                    break;
                case R.id.main_menu_filter:
                    // The filter and language entries act only when the host is a VodMainFragment,
                    // since they need its root view and handler; for any other host the click just
                    // closes the menu.
                    if (window.fragment instanceof VodMainFragment) {
                        VodMainFragment f = (VodMainFragment) window.fragment;
                        // The filter window is created on first use and kept on the fragment, so
                        // later clicks reuse the same instance.
                        if (f.filterDialog == null) {
                            f.filterDialog = new FilterWindow(f,f.messageHandler);
                        }
                        FilterWindow filterWindow = f.filterDialog;
                        filterWindow.popup.showAtLocation(f.rootView, Gravity.BOTTOM, 0, 0);
                        // Puts focus on the category row after showing it.
                        filterWindow.focusColumns(null, null, filterWindow.categoryRoot, filterWindow.categoryRecycler, filterWindow.categoryAdapter, null);
                    }
                    break;
                case R.id.main_menu_language:
                    if (window.fragment instanceof VodMainFragment) {
                        VodMainFragment f = (VodMainFragment) window.fragment;
                        // Unlike the filter window, a new language window is built on every click.
                        LanguageMenuWindow languageWindow = new LanguageMenuWindow(f);
                        languageWindow.popup.showAtLocation(f.rootView, Gravity.CENTER, 0, 0);
                    }
                    break;
                case R.id.main_menu_search:
                    SearchFragment newFragment = new SearchFragment();
                    window.activity.changeFragment(newFragment);
                    break;
            }
            // Runs after every branch, so the menu closes even when a branch did nothing.
            window.popupWindow.dismiss();
        }

    }

}
