/*
 * Drives a TV-style search screen: a key grid (pinyin or zhuyin, full or T9 layout, or the system
 * keyboard) builds a query, and a four-column movie grid shows the results. Key presses edit
 * inputBuffer and inputEdit, rename hotKind to the query and post message 5 to SearchHandler,
 * which cancels pending loads and asks VodLoader for kind movies. A bundle handled under message 3
 * refills the movie adapter and the caption and page texts. The nested listeners and the handler
 * reach the fragment through a host field that execDestroy clears, so late events become no-ops.
 * D-pad handlers move focus between the mode row, the key grid and the movie grid by blocking and
 * re-enabling descendant focus.
 */
package app.detail;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.zalvetor.MainActivity;
import com.sotv.cr.vod.R;

import app.focus.FocusAnimator;

import app.dialog.account.FullKeyOffsetDecoration;
import app.dialog.account.GridSpacingDecoration;
import app.dialog.account.T9Window;
import app.fragment.LifecycleFragment;
import app.fragment2.FragmentStack;
import app.vod.VodLoader;
import app.vod.adapter.SearchKeyAdapter;
import app.vod.adapter.SearchMovieAdapter;
import app.vod.adapter.SearchMovieSelectRunnable;
import app.vod.listener.ItemEventListener;

import java.util.List;
import java.util.Locale;

public class SearchFragment extends LifecycleFragment {
    public static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * Full-key label arrays, loaded once in onCreate; the T9 arrays are read on each switch
     * instead.
     */
    public String[] zhuyinKeys;
    public String[] pinyinKeys;
    public FullKeyOffsetDecoration keyDecoration;
    /**
     * Key layout: 0 full keys, 1 T9; -1 from settings means nothing saved and becomes 0.
     */
    public int keyType;
    /**
     * Input method: 0 pinyin, 1 zhuyin, 2 system keyboard; -1 from settings is resolved from the
     * locale in onCreateView.
     */
    public int inputType;
    public SearchKeyAdapter keyAdapter;
    public SearchMovieAdapter movieAdapter;
    /**
     * Persists inputType and keyType under string-resource keys, read in onCreateView and written
     * by updateKeyboard.
     */
    public AppAdapter settings;

    // common
    public View rootView;
    public FrameLayout keyRootFrame;
    public RecyclerView keyRecycler;
    public SuperTextView pinyinView;
    public SuperTextView zhuyinView;
    public SuperTextView fullKeyView;
    public SuperTextView t9KeyView;
    public LinearLayout inputRootLayout;
    public LinearLayout keyRootLayout;
    public EditText inputEdit;
    public TextView inputText;
    public TextView pageText;
    public FrameLayout moviesRootFrame;
    public RecyclerView contentRecycler;

    //listener
    public ItemEventListener movieListener;
    public ItemEventListener keyboardListener;
    public KeyboardClickListener clickListener;
    public FocusKeyListener keyFocusListener;
    /**
     * Key grid paddings in pixels, truncated from dimension resources; updateKeyboard picks the
     * full or T9 pair.
     */
    public int paddingLeftFull;
    public int paddingRightFull;
    public int paddingLeftT9;
    public int paddingRightT9;
    /**
     * Characters typed through the key grid; its emptiness decides whether hotKind carries the
     * hot-search name or the query.
     */
    public StringBuilder inputBuffer;
    public String hotSearchName;
    /**
     * The kind passed to every search request; its name is the current query, or hotSearchName
     * when the buffer is empty.
     */
    public VODKind hotKind;
    public SearchHandler handler;
    public T9Window t9Popup;
    public GridLayoutManager gridLayoutManager;

    /**
     * Runs UI updates for the fragment's message codes; host is cleared in execDestroy so queued
     * messages arriving later do nothing.
     */
    public static class SearchHandler extends Handler {
        public SearchFragment host;

        public SearchHandler(SearchFragment host) {
            this.host = host;
        }

        @Override
        public void handleMessage(Message msg) {
            // Guards against messages delivered after execDestroy set host to null.
            if (host == null) {
                return;
            }
            switch (msg.what) {
                case 3: {
                    // 加载影片分页
                    Bundle data = msg.getData();
                    if (data != null && host.movieAdapter != null) {
                        SearchMovieAdapter adapter = host.movieAdapter;
                        List<VODMovie> movies = data.getParcelableArrayList(host.getString(R.string.load_datas));
                        // The old list is cleared before the swap; adapter.movies is then replaced
                        // by the list from the bundle, and a null list gives an item count of 0.
                        if (adapter.movies != null) {
                            adapter.movies.clear();
                            adapter.movies = null;
                        }
                        adapter.movies = movies;
                        adapter.itemCount = movies == null ? 0 : movies.size();
                        adapter.notifyDataSetChanged();
                        // Posted so selection of item 0 runs after the RecyclerView has processed
                        // notifyDataSetChanged.
                        adapter.recyclerView.post(new SearchMovieSelectRunnable(adapter, 0));
                        // kind
                        String kindInfo = data.getString(host.getString(R.string.kind_info_key));
                        // The highlighted keyword starts after the first "("; for example kindInfo
                        // "X(ab)12" with query "ab" gives start 1 and end 1+1+2=4, so characters 2
                        // to 3 ("ab") are colored.
                        int keywordIndex = kindInfo.indexOf("(");
                        int keywordEndIndex = -1;
                        if (host.inputBuffer.length() != 0) {
                            // The end is measured from the "(" by the kind's name, which inputKey sets
                            // to the buffer contents whenever the buffer is non-empty.
                            keywordEndIndex = keywordIndex + 1 + host.hotKind.getName().length();
                        }
                        // Falls back to plain text when there is no "(", the buffer is empty (end
                        // stays -1), or the end would reach the string length, so setSpan never
                        // gets an out-of-range index.
                        if (keywordIndex < 0 || keywordEndIndex <= keywordIndex || keywordEndIndex >= kindInfo.length()) {
                            host.inputText.setText(kindInfo);
                        } else {
                            SpannableString ss = new SpannableString(kindInfo);
                            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#1478fb")), keywordIndex + 1, keywordEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            host.inputText.setText(ss);
                        }
                        String pageInfo = data.getString(host.getString(R.string.page_info_key));
                        host.pageText.setText(pageInfo);
                    }
                    ((MovieKeyListener) host.movieListener).lastKeyCode = -1;
                    break;
                }
                case 6:
                    // show a toast
                    Bundle keyboardData = msg.getData();
                    if (keyboardData == null) {
                        return;
                    }
                    String info = keyboardData.getString(host.getString(R.string.info_key));
                    int[] params = keyboardData.getIntArray(host.getString(R.string.toast_params_key));
                    // The toast is shown only when exactly four int parameters are present;
                    // otherwise the message is dropped.
                    if (params != null && params.length == 4) {
                        FocusAnimator.showToast(host.getActivity(), info, params[0], params[1], params[2], params[3]);
                    }
                    break;
                case 5:
                    // (re)load the search results
                    VodLoader loader = VodLoader.getInstance();
                    // Pending kind loads and server scans are cancelled first so an older query
                    // cannot finish after this one.
                    loader.cancelInitKindMovies();
                    loader.cancelScanMoviesForServer();
                    loader.initKindMovies(host.hotKind, host.getContext(), host.handler, host.inputType, host.inputEdit.getText().toString());
                    break;
                case 14:
                    // hide the T9 popup
                    if (host.t9Popup != null) {
                        // The popup window is dismissed but kept in t9Popup for reuse by inputKey.
                        host.t9Popup.popupWindow.dismiss();
                    }
                    break;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and cached in rootView; when the fragment's view is recreated the
        // same tree is returned without rerunning this setup.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.vod_search_layout, container, false);

            keyRootFrame = rootView.findViewById(R.id.search_key_rv_root_v);
            keyRecycler = rootView.findViewById(R.id.search_key_rv);
            pinyinView = rootView.findViewById(R.id.search_pinyin_v);
            zhuyinView = rootView.findViewById(R.id.search_zhuyin_v);
            fullKeyView = rootView.findViewById(R.id.search_fullkey_v);
            t9KeyView = rootView.findViewById(R.id.search_t9key_v);

            keyRootLayout = rootView.findViewById(R.id.search_key_root_v);
            inputEdit = rootView.findViewById(R.id.search_input_v);
            inputRootLayout = rootView.findViewById(R.id.search_input_root_v);
            inputText = rootView.findViewById(R.id.search_input_text_v);
            pageText = rootView.findViewById(R.id.search_movies_page_v);
            moviesRootFrame = rootView.findViewById(R.id.search_movies_root_v);
            contentRecycler = rootView.findViewById(R.id.search_content_list);

            // Both types come from settings; -1 means no value was saved yet.
            inputType = settings.getInt(getString(R.string.type_input_key));
            keyType = settings.getInt(getString(R.string.type_key_key));
            // nothing saved yet: zhuyin for Taiwan, pinyin otherwise
            if (inputType == -1) {
                Locale locale = FocusAnimator.getLocale(getContext());
                String language = locale == null ? "unknown" : locale.getCountry();
                // Only the country code is compared, so a locale with country "TW" selects zhuyin
                // (1) and any other, or a null locale, selects pinyin (0).
                inputType = language.equalsIgnoreCase("tw") ? 1 : 0;
                MLog.d(TAG, String.format("language = %s", language));
            }
            if (keyType == -1) {
                keyType = 0;
            }

            // key
            keyRecycler.setLayoutManager(gridLayoutManager);
            keyRecycler.addItemDecoration(keyDecoration);
            keyAdapter = new SearchKeyAdapter(keyRecycler);
            keyRecycler.setAdapter(keyAdapter);
            keyAdapter.addRvItemListener(keyboardListener);

            // content
            contentRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            contentRecycler.addItemDecoration(new GridSpacingDecoration(getContext(), 4));
            movieAdapter = new SearchMovieAdapter(contentRecycler);
            contentRecycler.setAdapter(movieAdapter);
            movieAdapter.addRvItemListener(movieListener);

            // Loads the initial results right away, with hotKind still named after the hot-search
            // string.
            Utils.sendMsg(handler, 5);

            pinyinView.setOnClickListener(clickListener);
            zhuyinView.setOnClickListener(clickListener);
            fullKeyView.setOnClickListener(clickListener);
            t9KeyView.setOnClickListener(clickListener);
            fullKeyView.setOnKeyListener(keyFocusListener);
            t9KeyView.setOnKeyListener(keyFocusListener);
            // Builds the key grid for the resolved types and focuses the active mode button.
            updateKeyboard(true);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything the views and listeners need is created here, before onCreateView runs,
        // because onCreateView uses these fields directly.
        keyDecoration = new FullKeyOffsetDecoration(getContext());
        settings = AppAdapter.getInstance(getContext());
        Resources resources = getResources();
        pinyinKeys = resources.getStringArray(R.array.pinyin_key_full);
        zhuyinKeys = resources.getStringArray(R.array.zhuyin_key_full);
        gridLayoutManager = new GridLayoutManager(getActivity(), 6);
        clickListener = new KeyboardClickListener(this);
        keyFocusListener = new FocusKeyListener(this);
        paddingLeftFull = (int) resources.getDimension(R.dimen.search_key_rv_paddingLeft_full);
        paddingLeftT9 = (int) resources.getDimension(R.dimen.search_key_rv_paddingLeft_t9);
        paddingRightFull = (int) resources.getDimension(R.dimen.search_key_rv_paddingRight_full);
        paddingRightT9 = (int) resources.getDimension(R.dimen.search_key_rv_paddingRight_t9);
        keyboardListener = new KeyboardListener(this);
        movieListener = new MovieKeyListener(this);
        inputBuffer = new StringBuilder();
        // One handler per fragment; listeners and VodLoader calls all post to this instance.
        handler = new SearchHandler(this);
        // Pid and kid of -1 together with the hot-search name form the default kind used before
        // any key is typed.
        hotKind = new VODKind();
        hotSearchName = getString(R.string.hot_search);
        hotKind.setName(hotSearchName);
        hotKind.setPid(-1);
        hotKind.setKid(-1);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the movie grid held focus and has items, the selected item is reselected after
        // layout so focus returns to it.
        if (moviesRootFrame.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS &&
                (movieAdapter == null ? 0 : movieAdapter.itemCount) > 0) {
            // 如果持有焦点
            moviesRootFrame.post(new Runnable() {
                @Override
                public void run() {
                    movieAdapter.selectPosition(movieAdapter.selectedPosition);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void execStop() {
        super.execStop();
    }

    @Override
    public void execDestroy() {
        super.execDestroy();
        // Cleanup unregisters the fragment, stops loader work and breaks references from the
        // popup, handler and listeners back to this fragment.
        FragmentStack.getInstance().removeFragment(this);
        VodLoader.getInstance().cancelInitKindMovies();
        VodLoader.getInstance().cancelScanMoviesForServer();
        if (t9Popup != null) {
            t9Popup.popupWindow.dismiss();
            if (t9Popup.keyListener != null) {
                // The popup's key listener and the popup are unlinked from each other and from the
                // fragment, so neither keeps the other reachable.
                t9Popup.keyListener.window = null;
                t9Popup.keyListener = null;
            }
            t9Popup.fragment = null;
            t9Popup.textViews = null;
            t9Popup.contentView = null;
            t9Popup.popupWindow = null;
            t9Popup = null;
        }
        if (handler != null) {
            handler.host = null;
            // removeCallbacksAndMessages(null) drops every queued message, including a delayed
            // search sent by inputKey.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (clickListener != null) {
            clickListener.host = null;
            clickListener = null;
        }
        if (keyFocusListener != null) {
            keyFocusListener.host = null;
            keyFocusListener = null;
        }
    }

    // input type 0: pinyin, 1: zhuyin, 2: system keyboard; key type 0: full keys, 1: T9
    public final void updateKeyboard(boolean focus) {
        // Chooses labels and span count from inputType and keyType, updates the showState marks on
        // the four mode buttons, clears the query, and then shows either the key grid or the edit
        // text.
        SuperTextView view = null;
        String[] keys = null;
        int spanCount = 0;
        switch (inputType) {
            case 1:
                view = zhuyinView;
                pinyinView.showState = false;
                pinyinView.postInvalidate();
                zhuyinView.showState = true;
                zhuyinView.postInvalidate();
                // Full keys use six columns with the cached arrays; T9 uses three columns.
                if (keyType == 0) {
                    spanCount = 6;
                    keys = zhuyinKeys;
                    fullKeyView.showState = true;
                    fullKeyView.postInvalidate();
                    t9KeyView.showState = false;
                    t9KeyView.postInvalidate();
                } else {
                    spanCount = 3;
                    // The T9 arrays are loaded on each switch, while the full-key arrays are
                    // cached in pinyinKeys and zhuyinKeys.
                    keys = getResources().getStringArray(R.array.zhuyin_key_t9);
                    fullKeyView.showState = false;
                    fullKeyView.postInvalidate();
                    t9KeyView.showState = true;
                    t9KeyView.postInvalidate();
                }
                break;
            case 0:
                view = pinyinView;
                pinyinView.showState = true;
                pinyinView.postInvalidate();
                zhuyinView.showState = false;
                zhuyinView.postInvalidate();
                if (keyType == 0) {
                    spanCount = 6;
                    keys = pinyinKeys;
                    fullKeyView.showState = true;
                    fullKeyView.postInvalidate();
                    t9KeyView.showState = false;
                    t9KeyView.postInvalidate();
                } else {
                    spanCount = 3;
                    keys = getResources().getStringArray(R.array.pinyin_key_t9);
                    fullKeyView.showState = false;
                    fullKeyView.postInvalidate();
                    t9KeyView.showState = true;
                    t9KeyView.postInvalidate();
                }
                break;
            case 2:
                pinyinView.showState = false;
                pinyinView.postInvalidate();
                zhuyinView.showState = false;
                zhuyinView.postInvalidate();
                break;
            // An unknown inputType keeps a six-column grid with no keys, so the adapter ends up
            // with zero items.
            default:
                spanCount = 6;
                break;
        }

        // Each switch clears both the visible text and the buffer, so a query is never carried
        // into another layout.
        inputEdit.setText("");
        inputBuffer.setLength(0);
        // Span count stays 0 only for input type 2: the key grid is hidden and the edit text
        // receives focus for the system keyboard.
        if (spanCount == 0) {
            keyRootLayout.setVisibility(View.INVISIBLE);
            keyRootFrame.setVisibility(View.INVISIBLE);
            FocusAnimator.setFocus(inputEdit, true, true);
        } else {
            // While a key grid is shown, the edit text is made unfocusable so d-pad focus stays in
            // the grid.
            if (inputEdit.isFocusable()) {
                FocusAnimator.setFocus(inputEdit, false, false);
            }
            // Six columns means full keys; this flag drives the decoration, the padding pair and
            // the adapter's layout mode.
            boolean fullKey = spanCount == 6;
            keyDecoration.fullMode = fullKey;
            if (fullKey) {
                keyRecycler.setPadding(paddingLeftFull, 0, paddingRightFull, 0);
            } else {
                keyRecycler.setPadding(paddingLeftT9, 0, paddingRightT9, 0);
            }

            // Settings are written only on this branch, when a key grid is shown.
            settings.saveInt(getString(R.string.type_input_key), inputType);
            settings.saveInt(getString(R.string.type_key_key), keyType);

            keyRootLayout.setVisibility(View.VISIBLE);
            keyRootFrame.setVisibility(View.VISIBLE);
            gridLayoutManager.setSpanCount(spanCount);
            keyAdapter.keys = keys;
            keyAdapter.fullKeyboard = fullKey;
            keyAdapter.itemCount = keys != null ? keys.length : 0;
            keyAdapter.notifyDataSetChanged();
            // Callers from the click listener pass false because the pressed mode button already
            // has focus.
            if (focus) {
                FocusAnimator.setFocus(view, true, true);
            }
        }
    }

    /**
     * Moves focus from the full-key or T9 button down into the key grid when DPAD_DOWN is pressed.
     */
    public static class FocusKeyListener implements View.OnKeyListener {
        public SearchFragment host;

        public FocusKeyListener(SearchFragment host) {
            this.host = host;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (host == null) {
                return false;
            }
            // Acts on every event other than ACTION_UP, and returns false so the view's own key
            // handling still runs.
            if (event.getAction() != KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                int id = v.getId();
                if (id == R.id.search_fullkey_v || id == R.id.search_t9key_v) {
                    FocusAnimator.setFocus(host.inputRootLayout, false, false);
                    FocusAnimator.setFocus(host.keyRootLayout, false, false);
                    // Blocking descendants of the input row and the mode row keeps focus search
                    // from jumping back while focus moves into the key frame.
                    host.inputRootLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    host.keyRootLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    FocusAnimator.setFocus(host.keyRootFrame, true, false);
                    FocusAnimator.setFocus(host.keyRecycler, true, true);
                    // Posted so the frame re-enables descendant focus and selects key 0 only after
                    // the frame and grid have taken focus.
                    host.keyRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            host.keyRootFrame.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            host.keyAdapter.selectPosition(0);
                        }
                    });
                }
            }
            return false;
        }
    }

    /**
     * Switches input method or key layout from the four mode buttons; a click on the mode already
     * active does nothing, so the query is kept.
     */
    public static class KeyboardClickListener implements View.OnClickListener {
        public SearchFragment host;

        public KeyboardClickListener(SearchFragment host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            if (host == null) {
                return;
            }
            int id = v.getId();
            switch (id) {
                case R.id.search_pinyin_v:
                    if (host.inputType != 0) {
                        host.inputType = 0;
                        host.updateKeyboard(false);
                    }
                    break;
                case R.id.search_zhuyin_v:
                    if (host.inputType != 1) {
                        host.inputType = 1;
                        host.updateKeyboard(false);
                    }
                    break;
                case R.id.search_fullkey_v:
                    if (host.keyType != 0) {
                        host.keyType = 0;
                        host.updateKeyboard(false);
                    }
                    break;
                case R.id.search_t9key_v:
                    if (host.keyType != 1) {
                        host.keyType = 1;
                        host.updateKeyboard(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles clicks, d-pad keys and selection inside the key grid, calling back into the host
     * fragment.
     */
    public static class KeyboardListener implements ItemEventListener {
        public SearchFragment host;

        public KeyboardListener(SearchFragment host) {
            this.host = host;
        }

        @Override
        public void onItemClick(View itemView, int position) {
            if (host == null) {
                return;
            }
            String key = "";
            try {
                // The key text comes from the adapter's selectedPosition, kept by onItemSelected;
                // if the index is out of range or keys is null, key stays empty.
                key = host.keyAdapter.keys[host.keyAdapter.selectedPosition];
            } catch (Exception e) {
                e.printStackTrace();
                MLog.e("", "");
            }
            host.inputKey(itemView, key, position);
        }

        @Override
        public void onItemKey(View itemView, int position, KeyEvent event, int keyCode) {
            if (host == null) {
                return;
            }
            // Both values stay -1 unless a handled direction key sets them.
            int spanCount = -1;
            int keyLen = -1;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    spanCount = host.gridLayoutManager.getSpanCount();
                    keyLen = host.keyAdapter.itemCount;
                    // The right edge is the last column or the last key; for example with 6
                    // columns and 40 keys, positions 5 and 39 both move focus to the movies.
                    if ((position + 1) % spanCount == 0 || position + 1 == keyLen) {
                        if (host.movieAdapter.itemCount > 0) {
                            host.movieAdapter.setFocusBorderVisible(true);
                            FocusAnimator.setFocus(host.keyRootFrame, false, false);
                            FocusAnimator.setFocus(host.keyRecycler, false, false);
                            // Focus moves to the movie grid only when it has items; otherwise the
                            // key stays focused.
                            host.keyRootFrame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            FocusAnimator.setFocus(host.moviesRootFrame, true, false);
                            host.contentRecycler.post(new Runnable() {
                                @Override
                                public void run() {
                                    host.moviesRootFrame.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                    host.movieAdapter.selectPosition(0);
                                }
                            });
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    spanCount = host.gridLayoutManager.getSpanCount();
                    // A key in the top row (position below the span count) sends focus up to the
                    // input and mode rows.
                    if (position < spanCount) {
                        FocusAnimator.setFocus(host.keyRootFrame, false, false);
                        FocusAnimator.setFocus(host.keyRecycler, false, false);
                        host.keyRootFrame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        // The input row is unblocked now, while the mode row is unblocked in the
                        // posted runnable before it takes focus.
                        host.inputRootLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        FocusAnimator.setFocus(host.inputRootLayout, true, false);
                        host.keyRootLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                host.keyRootLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                FocusAnimator.setFocus(host.keyRootLayout, true, true);
                            }
                        });
                    }
                    break;
            }
        }

        @Override
        public void onItemSelected(View itemView, int position) {
            if (host == null) {
                return;
            }
            // Keeps selectedPosition current, since onItemClick reads the key from it.
            host.keyAdapter.selectedPosition = position;
        }

        @Override
        public void release() {
            // Dropping host makes every later callback return early.
            host = null;
        }
    }

    /**
     * Applies one key to the query: "del" removes the last character, "empty" clears it, keys
     * longer than one character open the T9 popup, and single characters are appended; each path
     * that changes the query then reschedules a search.
     */
    public void inputKey(View itemView, String key, int index) {
        int keyLen = key.length();
        // "del" and "empty" do nothing on an empty buffer, so no search is sent.
        if (key.equals("del")) {
            if (inputBuffer.length() == 0) {
                return;
            }
            int sl = inputBuffer.length();
            // The edit text and the buffer each shorten by one character, keeping their lengths in
            // step.
            inputEdit.getText().delete(sl - 1, sl);
            inputBuffer.setLength(sl - 1);
        } else if (key.equals("empty")) {
            if (inputBuffer.length() == 0) {
                return;
            }
            inputBuffer.setLength(0);
            inputEdit.setText("");
        } else {
            // Multi-character keys are T9 groups: the popup shows one letter per cell, and the
            // method returns without changing the query or searching.
            if (keyLen > 1) {
                if (t9Popup == null) {
                    t9Popup = new T9Window(this);
                }
                // one letter per popup cell, the remaining cells are cleared
                if (!TextUtils.isEmpty(key)) {
                    // Newlines are removed from the group; for example a three-letter group fills
                    // cells 0 to 2 and the second loop clears cells 3 and 4, so textViews is
                    // indexed up to 4.
                    String letters = key.replaceAll("\n", "");
                    int letterCount = letters.length();
                    int cell;
                    for (cell = 0; cell < letterCount; cell++) {
                        t9Popup.textViews[cell].setText(String.valueOf(letters.charAt(cell)));
                    }
                    for (; cell < 5; cell++) {
                        t9Popup.textViews[cell].setText("");
                    }
                }
                t9Popup.contentView.setBackgroundResource(R.drawable.bg_t9_default);
                int[] location = new int[2];
                itemView.getLocationOnScreen(location);
                // Shown at the key's screen position shifted by the popup's x and y offsets.
                t9Popup.popupWindow.showAtLocation(itemView, 0, location[0] - t9Popup.xOffset, location[1] - t9Popup.yOffset);
                return;
            }
            // The buffer receives the entry of pinyinKeys at the item index, while the edit text
            // receives the key text itself.
            inputBuffer.append(pinyinKeys[index]);
            inputEdit.getText().append(key);
        }

        // Renames hotKind to the query, or back to the hot-search name when the buffer is empty.
        hotKind.setName(inputBuffer.length() == 0 ? hotSearchName : inputBuffer.toString());
        // reset
        hotKind.setCachePageTotalNum(0);
        // Sends message 5 with a delay of 200L.
        Utils.sendMsg(handler, 5, 200L);

    }

    /**
     * Handles clicks, d-pad paging and focus exit for the movie grid.
     */
    public static class MovieKeyListener implements ItemEventListener {
        public SearchFragment host;
        /**
         * Last direction key that started a scan; a repeat of the same direction is ignored until
         * SearchHandler resets this to -1 on message 3.
         */
        public int lastKeyCode = -1;

        public MovieKeyListener(SearchFragment host) {
            this.host = host;
        }

        @Override
        public void onItemClick(View itemView, int position) {
            if (host == null) {
                return;
            }
            VODMovie vodMovie = null;
            try {
                // An index beyond the list or a null list leaves vodMovie null, and the click is
                // ignored.
                vodMovie = host.movieAdapter.movies.get(position);
            } catch (Exception e) {
                // no movie at this position
            }
            if (vodMovie != null) {
                FragmentActivity activity = host.getActivity();
                // The detail screen opens only when the hosting activity is a MainActivity.
                if (activity instanceof MainActivity) {
                    DetailFragment fragment = DetailFragment.newInstance(host.getContext(), vodMovie);
                    ((MainActivity) activity).changeFragment(fragment);
                }
            }
        }

        @Override
        public void onItemKey(View itemView, int position, KeyEvent event, int keyCode) {
            if (host == null) {
                return;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Pressing up on a top-row item starts a scan with true as its first flag,
                    // once until results arrive.
                    if (position < host.movieAdapter.spanCount) {
                        if (lastKeyCode != keyCode) {
                            VodLoader.getInstance().scanMovies(host.hotKind, host.getContext(), true, false, host.handler, host.inputType, host.inputEdit.getText().toString());
                            lastKeyCode = keyCode;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down from the top row is left to normal focus movement when more items than
                    // one row exist; for example with span 4 and 10 items, position 2 returns
                    // here, while with 3 items it scans.
                    if (position < host.movieAdapter.spanCount && host.movieAdapter.spanCount < host.movieAdapter.itemCount) {
                        return;
                    }
                    if (lastKeyCode != keyCode) {
                        VodLoader.getInstance().scanMovies(host.hotKind, host.getContext(), false, false, host.handler, host.inputType, host.inputEdit.getText().toString());
                        lastKeyCode = keyCode;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left from the first column sends focus back to the key grid and selects key
                    // 0.
                    if (position % host.movieAdapter.spanCount == 0) {
                        // hide movie item currently anim
                        host.movieAdapter.setFocusBorderVisible(false);
                        // Hides the focus border and clears the focused holder's state so no
                        // highlight stays on the movie grid.
                        if (host.movieAdapter.focusedHolder != null) {
                            host.movieAdapter.focusedHolder.updateFocus(host.movieAdapter, false);
                        }
                        FocusAnimator.setFocus(host.moviesRootFrame, false, false);
                        FocusAnimator.setFocus(host.contentRecycler, false, false);
                        // Blocking the movie frame's descendants keeps focus from returning to a
                        // movie while the key frame takes over.
                        host.moviesRootFrame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        FocusAnimator.setFocus(host.keyRootFrame, true, false);
                        FocusAnimator.setFocus(host.keyRecycler, true, true);
                        host.keyRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                host.keyRootFrame.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                host.keyAdapter.selectPosition(0);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onItemSelected(View itemView, int position) {
            if (host == null) {
                return;
            }
            // Stored so onResume can reselect this item when the screen returns.
            host.movieAdapter.selectedPosition = position;
        }

        @Override
        public void release() {
            // Dropping host makes every later callback return early.
            host = null;
        }
    }
}
