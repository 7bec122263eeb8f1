/*
 * Shows a favourites/history screen as three focus regions: a left list holding the two kinds, a
 * right list with one "empty" entry, and a six-column movie grid. onCreate builds a DataHandler
 * and three ItemEventListener objects, and onCreateView wires each listener to one adapter.
 * Selecting a kind, resuming, or pressing UP/DOWN at the grid edges asks
 * VodLoader.loadFavHistoryPage for a page, passing dataHandler. The page comes back as message 3,
 * which refills the movie adapter and header texts. Focus moves between regions by blocking
 * descendant focusability on the region being left and then, in a posted Runnable, unblocking the
 * target region and restoring focus inside it.
 */
package app.detail;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.account.GridSpacingDecoration;
import app.fragment.LifecycleFragment;
import app.fragment2.FragmentStack;
import app.vod.VodLoader;
import app.vod.adapter.KindAdapter;
import app.vod.adapter.KindFocusTask;
import app.vod.adapter.MarketKindAdapter;
import app.vod.adapter.MovieAdapter;
import app.vod.adapter.MovieLoadTask;
import app.vod.adapter.MarketKindFocusTask;
import app.vod.listener.ItemEventListener;

import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.rendara.utils.MLog;
import com.zalvetor.MainActivity;
import com.sotv.cr.vod.R;

import app.focus.FocusAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏/历史界面
 */
public class FavHistoryFragment extends LifecycleFragment
{
    
    //Tag
    public static final String TAG = FavHistoryFragment.class.getSimpleName();
    
    /**
     * DataHandler
     */
    public static class DataHandler extends Handler
    {
        
        /**
         * Back-reference to the owning fragment; execDestroy sets it to null so that messages
         * still queued are ignored.
         */
        public FavHistoryFragment fragment;
        
        /**
         * Handler's no-argument constructor binds to the Looper of the calling thread; onCreate
         * creates this handler, so messages run on that thread.
         */
        public DataHandler(FavHistoryFragment fragment)
        {
            this.fragment = fragment;
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            
            // Guards against messages delivered after execDestroy has detached the fragment.
            if ( fragment == null )
            {
                return;
            }
            
            // Message 3 carries a loaded page (movie list plus header and page strings in its
            // Bundle). Message 6 carries a toast text and its four int parameters; other codes are
            // ignored.
            switch ( msg.what )
            {
            
                //加载数据结果
                case 3:
                {
                    // Closes any dialog opened through showLoading, because the result has
                    // arrived.
                    if ( fragment.loadingDialog != null )
                    {
                        fragment.loadingDialog.dismiss();
                        fragment.loadingDialog = null;
                    }
                    
                    Bundle bundle = msg.getData();
                    if ( bundle != null && fragment.movieAdapter != null )
                    {
                        
                        // The movie list, header text and page text are read from the Bundle using
                        // keys taken from string resources, so the sender must use the same
                        // resource strings.
                        List<VODMovie> movies =
                                bundle.getParcelableArrayList(fragment.getString(R.string.load_datas));
                        MovieAdapter movieAdapter = fragment.movieAdapter;
                        if ( movieAdapter.movies != null )
                        {
                            // The old list is emptied and dropped before the new one is installed;
                            // itemCount is then recomputed as 0 for a null list.
                            movieAdapter.movies.clear();
                            movieAdapter.movies = null;
                        }
                        movieAdapter.movies = movies;
                        movieAdapter.itemCount = movies == null ? 0 : movies.size();
                        movieAdapter.notifyDataSetChanged();
                        // Posted so that MovieLoadTask runs on a later loop turn, after
                        // notifyDataSetChanged has been queued.
                        movieAdapter.recyclerView.post(new MovieLoadTask(movieAdapter));
                        
                        // Matches only when the page is empty and focus is in the content grid:
                        // the right list does not accept descendant focus and the left list is
                        // blocked. Focus then moves to the right list, so it is not left on an
                        // empty grid.
                        if ( fragment.movieAdapter.itemCount <= 0 && fragment.kindRightRoot.getDescendantFocusability() != ViewGroup.FOCUS_AFTER_DESCENDANTS
                                && fragment.kindLeftRoot.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS )
                        {
                            //焦点左移
                            fragment.movieAdapter.setFocusBorderVisibility(false);
                            // Hides the grid's focus border and tells its listener, the same steps
                            // the LEFT key takes in MovieItemListener.
                            MovieAdapter borderAdapter = fragment.movieAdapter;
                            MovieAdapter.OnFocusBorderListener borderListener = borderAdapter.borderListener;
                            if ( borderListener != null )
                            {
                                borderListener.onFocusBorderChanged(borderAdapter, false);
                            }
                            
                            FocusAnimator.setFocus(fragment.contentRoot, false, false);
                            FocusAnimator.setFocus(fragment.contentList, false, false);
                            fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            
                            FocusAnimator.setFocus(fragment.kindRightRoot, true, false);
                            FocusAnimator.setFocus(fragment.kindRightList, true, true);
                            
                            // Unblocking and restoreFocus are posted so that they run after the
                            // focus changes above have been applied in this turn.
                            fragment.kindRightList.post(new Runnable() {
                                @Override
                                public void run()
                                {
                                    
                                    fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                    fragment.rightListAdapter.restoreFocus();
                                }
                            });
                        }
                        
                        Resources resources = fragment.getResources();
                        String headText = bundle.getString(fragment.getString(R.string.kind_info_key));
                        // The first name-length+1 characters get the big size and the rest get the
                        // small size. For example, a 2-character kind name gives an end of 3, so
                        // characters 0 to 2 are big.
                        final int paramPageKindEnd = fragment.kindAdapter.getSelectedKind().getName().length() + 1;
                        SpannableString spannableString = new SpannableString(headText);
                        AbsoluteSizeSpan bigSizeSpan = new AbsoluteSizeSpan(
                                (int) resources.getDimension(R.dimen.main_kind_big_textsize));
                        spannableString.setSpan(bigSizeSpan, 0, paramPageKindEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        AbsoluteSizeSpan smallSizeSpan = new AbsoluteSizeSpan(
                                (int) resources.getDimension(R.dimen.main_kind_small_textsize));
                        spannableString.setSpan(
                                smallSizeSpan, paramPageKindEnd, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        //刷新头信息
                        fragment.kindView.setText(spannableString);
                        fragment.pageView.setText(bundle.getString(fragment.getString(R.string.page_info_key)));
                    }
                    
                    // Resetting cacheKeyCode after every result, even with no Bundle, lets the
                    // next UP or DOWN press request another page. The cast relies on onCreate
                    // having assigned a MovieItemListener.
                    MovieItemListener itemListener = (MovieItemListener) fragment.movieListener;
                    itemListener.cacheKeyCode = -1;
                }
                break;
                
                //显示提示
                case 6:
                {
                    Bundle data = msg.getData();
                    if ( data == null )
                    {
                        break;
                    }
                    
                    String message = data.getString(fragment.getString(R.string.info_key));
                    int[] params = data.getIntArray(fragment.getString(R.string.toast_params_key));
                    int paramsLength = params == null ? 0 : params.length;
                    // Exactly four ints are required, because all four are passed on to showToast.
                    // A missing or differently sized array drops the toast.
                    if ( paramsLength != 4 )
                    {
                        break;
                    }
                    FocusAnimator.showToast(fragment.getActivity(), message, params[0], params[1], params[2], params[3]);
                    
                }
                break;
                
                default:
                    break;
            }
            
        }
        
    };
    
    /**
     * MovieItemListener
     */
    public static class MovieItemListener implements ItemEventListener {
        
        /**
         * The last UP/DOWN key that started a page load, or -1 when none is pending. While it
         * equals the pressed key, a repeat of that key starts no further load.
         */
        public int cacheKeyCode;
        public FavHistoryFragment fragment;
        
        public MovieItemListener(FavHistoryFragment fragment) {
            this.fragment = fragment;
            // Starts at -1, so the first UP or DOWN press is always allowed to load.
            this.cacheKeyCode = -1;
        }
        
        @Override
        public void onItemSelected(View v, int position) {
            
            MLog.d(TAG, String.format("movie onItemSelected %d", position));
            
            // 当前有效性判断
            if (this.fragment == null) {
                return;
            }
            
            // Records the selected cell so the adapter knows its current position.
            this.fragment.movieAdapter.selIndex = position;
            
        }
        
        @Override
        public void onItemClick(View v, int position) {
            
            if (this.fragment == null) {
                return;
            }
            
            VODMovie movie = null;
            List<VODMovie> movieList = this.fragment.movieAdapter.movies;
            // A null list or an out-of-range position throws here and is caught, leaving movie
            // null so nothing opens.
            try {
                movie = movieList.get(position);
            } catch (Exception e) {
                // 无效位置时不打开详情
            }
            if (movie == null) {
                return;
            }
            
            // 获得主Activity
            FragmentActivity activity = this.fragment.getActivity();
            // The detail screen is opened only through MainActivity.changeFragment; any other host
            // activity ignores the click.
            if (activity instanceof MainActivity) {
                
                DetailFragment detailFragment = DetailFragment.newInstance(
                        this.fragment.getContext(), movie);
                ((MainActivity) activity).changeFragment(detailFragment);
                
            }
            
        }
        
        @Override
        public void onItemKey(View v, int position, KeyEvent event, int keyCode) {
            
            // 当前有效性判断
            if (this.fragment == null) {
                return;
            }
            
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Movie onItemKey ");
            stringBuilder.append("cacheKeyCode=").append(this.cacheKeyCode);
            MLog.d(TAG, stringBuilder.toString());
            
            VodLoader vodLoader = VodLoader.getInstance();
            // A key different from the cached one cancels the pending page request. For example,
            // with cacheKeyCode DOWN, pressing UP cancels the DOWN load and then may start its
            // own. The first press after a reset (cache -1) also calls cancel.
            if (this.cacheKeyCode != keyCode) {
                vodLoader.cancelFavHistoryPage();
            }
            
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Position modulo spanCount is 0 only in the first column. With a spanCount of
                    // 6, positions 0, 6 and 12 hand focus to the right list.
                    if (position % this.fragment.movieAdapter.spanCount == 0) {
                        
                        this.fragment.movieAdapter.setFocusBorderVisibility(false);
                        MovieAdapter movieAdapter = this.fragment.movieAdapter;
                        MovieAdapter.OnFocusBorderListener borderListener = movieAdapter.borderListener;
                        if (borderListener != null) {
                            borderListener.onFocusBorderChanged(movieAdapter, false);
                        }
                        
                        FocusAnimator.setFocus(this.fragment.contentRoot, false, false);
                        FocusAnimator.setFocus(this.fragment.contentList, false, false);
                        this.fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        
                        FocusAnimator.setFocus(this.fragment.kindRightRoot, true, false);
                        FocusAnimator.setFocus(this.fragment.kindRightList, true, true);
                        
                        this.fragment.kindRightList.post(new Runnable() {
                            @Override
                            public void run() {
                                MovieItemListener.this.fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                MovieItemListener.this.fragment.rightListAdapter.restoreFocus();
                            }
                        });
                        
                    }
                    break;
                
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Only cells in the top row (position below spanCount) request a page. The
                    // loader is called with the first flag true, while DOWN passes false.
                    if (position < this.fragment.movieAdapter.spanCount && this.cacheKeyCode != KeyEvent.KEYCODE_DPAD_UP) {
                        vodLoader.loadFavHistoryPage(
                                this.fragment.getContext(),
                                this.fragment.dataHandler,
                                this.fragment.kindAdapter.getSelectedKind(), true, false);
                        this.cacheKeyCode = keyCode;
                    }
                    break;
                
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Loads when the cell is past the first row, or when the whole page fits in
                    // one row. With spanCount 6 and 12 items, position 7 loads and position 2 does
                    // not; with 4 items, every position loads.
                    if ((position >= this.fragment.movieAdapter.spanCount
                            || this.fragment.movieAdapter.spanCount >= this.fragment.movieAdapter.itemCount)
                            && this.cacheKeyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                        
                        vodLoader.loadFavHistoryPage(
                                this.fragment.getContext(),
                                this.fragment.dataHandler,
                                this.fragment.kindAdapter.getSelectedKind(), false, false);
                        this.cacheKeyCode = keyCode;
                    }
                    break;
                
                //menu键
                case KeyEvent.KEYCODE_MENU: {
                    // MENU opens a confirmation naming the selected kind. DeleteConfirmListener or
                    // CancelDialogListener, each given this fragment, handles the answer.
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.fragment.getActivity());
                    alertBuilder.setTitle(this.fragment.getString(R.string.tips));
                    alertBuilder.setMessage(this.fragment.getString(R.string.del_movie_from_fav_history,
                            this.fragment.kindAdapter.getSelectedKind().getName()));
                    DeleteConfirmListener confirmListener = new DeleteConfirmListener(this.fragment);
                    alertBuilder.setPositiveButton(R.string.del_movie, confirmListener);
                    CancelDialogListener cancelListener = new CancelDialogListener(this.fragment);
                    alertBuilder.setNegativeButton(R.string.cancel, cancelListener);
                    alertBuilder.create().show();
                }
                break;
                
                default:
                    break;
            }
            
        }
        
        @Override
        public void release() {
            // Dropping the fragment reference makes every callback return early afterwards.
            this.fragment = null;
        }
    }
    
    /**
     * EmptyItemListener
     */
    public static class EmptyItemListener implements ItemEventListener {
        
        /**
         * Listener for the single entry of the right-hand list; clicking it offers to empty the
         * selected kind.
         */
        public FavHistoryFragment fragment;
        
        public EmptyItemListener(FavHistoryFragment fragment) {
            this.fragment = fragment;
        }
        
        @Override
        public void onItemSelected(View v, int position) {
        }
        
        @Override
        public void onItemClick(View v, int position) {
            // 当前有效性判断
            if (this.fragment == null) {
                return;
            }
            
            // The dialog text is formatted with the selected kind's name; EmptyConfirmListener
            // handles the positive button.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.fragment.getActivity());
            alertBuilder.setTitle(this.fragment.getString(R.string.tips));
            alertBuilder.setMessage(this.fragment.getString(R.string.empty_movie_from_fav_history,
                    this.fragment.kindAdapter.getSelectedKind().getName()));
            EmptyConfirmListener confirmListener = new EmptyConfirmListener(this.fragment);
            alertBuilder.setPositiveButton(R.string.empty_movie, confirmListener);
            CancelDialogListener cancelListener = new CancelDialogListener(this.fragment);
            alertBuilder.setNegativeButton(R.string.cancel, cancelListener);
            alertBuilder.create().show();
        }
        
        @Override
        public void onItemKey(View v, int position, KeyEvent event, int keyCode) {
            
            // 当前有效性判定
            if (this.fragment == null) {
                return;
            }
            
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    
                    // Focus cannot enter the grid when it has no movies, so RIGHT does nothing
                    // then.
                    if (this.fragment.movieAdapter.itemCount <= 0) {
                        break;
                    }
                    
                    this.fragment.movieAdapter.setFocusBorderVisibility(false);
                    // Before the right list loses focus, applySelectedColor is called on its
                    // adapter.
                    this.fragment.rightListAdapter.applySelectedColor();
                    
                    FocusAnimator.setFocus(this.fragment.kindRightRoot, false, false);
                    FocusAnimator.setFocus(this.fragment.kindRightList, false, false);
                    this.fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    
                    FocusAnimator.setFocus(this.fragment.contentRoot, true, false);
                    // After the content root is unblocked on the next turn, the first movie cell
                    // is selected.
                    this.fragment.contentList.post(new Runnable() {
                        @Override
                        public void run() {
                            
                            EmptyItemListener.this.fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            EmptyItemListener.this.fragment.movieAdapter.selectItem(0);
                        }
                    });
                    
                    break;
                
                // LEFT always returns focus to the kind list, because the left list never depends
                // on movie data.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    this.fragment.rightListAdapter.applySelectedColor();
                    FocusAnimator.setFocus(this.fragment.kindRightRoot, false, false);
                    FocusAnimator.setFocus(this.fragment.kindRightList, false, false);
                    this.fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    FocusAnimator.setFocus(this.fragment.kindLeftRoot, true, false);
                    this.fragment.kindLeftList.post(new Runnable() {
                        @Override
                        public void run() {
                            EmptyItemListener.this.fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            KindAdapter kindAdapter = EmptyItemListener.this.fragment.kindAdapter;
                            // The holder is null when the selected row is not currently laid out;
                            // the white label and focus state are then skipped.
                            KindAdapter.KindViewHolder holder = (KindAdapter.KindViewHolder) kindAdapter.recyclerView
                                    .findViewHolderForAdapterPosition(kindAdapter.selIndex);
                            if (holder != null) {
                                //白色
                                holder.label.setTextColor(Color.WHITE);
                                holder.setFocusState(true);
                            }
                        }
                    });
                    break;
                
                default:
                    break;
            }
            
        }
        
        @Override
        public void release() {
            this.fragment = null;
        }
        
    }
    
    /**
     * KindItemListener
     */
    public static class KindItemListener implements ItemEventListener {
        
        /**
         * Listener for the Favourites/History list; selecting a different row reloads the grid for
         * that kind.
         */
        public FavHistoryFragment fragment;
        
        public KindItemListener(FavHistoryFragment fragment) {
            this.fragment = fragment;
        }
        
        @Override
        public void onItemSelected(View v, int position) {
            
            MLog.d(TAG, String.format("PKind onItemSelected %d", position));
            
            // 当前有效性判定
            if (this.fragment == null) {
                return;
            }
            
            KindAdapter kindAdapter = this.fragment.kindAdapter;
            // Reloads only when the selection actually changes. The page index is reset to -1 and
            // the page total to 0 on the kind before the request.
            if (position != kindAdapter.selIndex) {
                kindAdapter.selIndex = position;
                VODKind kind = kindAdapter.getSelectedKind();
                kind.setUiPageIndex(-1);
                kind.setUiPageTotalNum(0);
                VodLoader.getInstance().loadFavHistoryPage(
                        this.fragment.getContext(),
                        this.fragment.dataHandler,
                        kind, false, false);
            }
            
        }
        
        @Override
        public void onItemClick(View v, int position) {
            
        }
        
        @Override
        public void onItemKey(View v, int position, KeyEvent event, int keyCode) {
            // 当前有效性判定
            if (this.fragment == null) {
                return;
            }
            
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // RIGHT moves on only when the right list has entries. Before focus leaves,
                    // the selected kind's label is recoloured with selectedColor so the current
                    // kind stays marked.
                    if (this.fragment.rightListAdapter.itemCount <= 0) {
                        break;
                    }
                    KindAdapter kindAdapter = this.fragment.kindAdapter;
                    KindAdapter.KindViewHolder holder = (KindAdapter.KindViewHolder) kindAdapter.recyclerView.findViewHolderForAdapterPosition(kindAdapter.selIndex);
                    if (holder != null) {
                        holder.label.setTextColor(kindAdapter.selectedColor);
                    }
                    FocusAnimator.setFocus(this.fragment.kindLeftRoot, false, false);
                    FocusAnimator.setFocus(this.fragment.kindLeftList, false, false);
                    this.fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    
                    FocusAnimator.setFocus(this.fragment.kindRightRoot, true, false);
                    
                    // Here restoreFocus runs before the right root is unblocked, within the same
                    // posted Runnable.
                    this.fragment.contentList.post(new Runnable() {
                        @Override
                        public void run() {
                            KindItemListener.this.fragment.rightListAdapter.restoreFocus();
                            KindItemListener.this.fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            
                        }
                    });
                    
                    break;
                
                default:
                    break;
            }
            
        }
        
        @Override
        public void release() {
            this.fragment = null;
        }
        
    }
    
    //根View
    public View rootView;
    
    //类别根
    public FrameLayout kindLeftRoot, kindRightRoot;
    
    //内容根
    public FrameLayout contentRoot;
    
    //列表
    public RecyclerView kindLeftList, kindRightList;
    
    //内容列表
    public RecyclerView contentList;
    
    //右侧类别
    public MarketKindAdapter rightListAdapter;
    
    //大类
    public KindAdapter kindAdapter;
    
    //电影适配器
    public MovieAdapter movieAdapter;
    
    /**
     * Receives page results and toasts from VodLoader; it is passed to every loadFavHistoryPage
     * call.
     */
    public DataHandler dataHandler;
    
    //事件监听器
    public ItemEventListener kindListener, emptyListener, movieListener;
    
    //内容头
    public TextView kindView, pageView;
    
    //loading dialog
    public ProgressDialog loadingDialog;
    
    /**
     * Fragments must keep a public no-argument constructor so the system can recreate them.
     */
    public FavHistoryFragment() {
        super();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");
        
        // These are created in onCreate because onCreateView registers the listeners on the
        // adapters, and onCreate runs before onCreateView.
        dataHandler = new DataHandler(this);
        kindListener = new KindItemListener(this);
        movieListener = new MovieItemListener(this);
        emptyListener = new EmptyItemListener(this);
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        
        MLog.d(TAG, "onCreateView");
        
        FragmentActivity activity = getActivity();
        
        // 根视图
        if (null == this.rootView) {
            // Every view and adapter is created only while its field is still null, so a second
            // onCreateView returns the same rootView without rebuilding lists or losing data.
            this.rootView = inflater.inflate(R.layout.fav_history_fragment, container, false);
        }
        
        //左类别根
        if (null == this.kindLeftRoot) {
            this.kindLeftRoot = this.rootView.findViewById(R.id.fav_history_kind_l_root);
        }
        
        //右类别根
        if (null == this.kindRightRoot) {
            this.kindRightRoot = this.rootView.findViewById(R.id.fav_history_kind_r_root);
        }
        
        //内容根
        if (null == this.contentRoot) {
            this.contentRoot = this.rootView.findViewById(R.id.fav_history_content_root);
        }
        
        //类别信息
        if (null == this.kindView) {
            this.kindView = this.rootView.findViewById(R.id.fav_history_content_kind_v);
        }
        
        //页码
        if (null == this.pageView) {
            this.pageView = this.rootView.findViewById(R.id.fav_history_content_page_v);
        }
        //左类别
        if (null == this.kindLeftList) {
            this.kindLeftList = this.rootView.findViewById(R.id.fav_history_kind_l_list);
            this.kindLeftList.setLayoutManager(
                    new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        }
        
        //右类别
        if (null == this.kindRightList) {
            this.kindRightList = this.rootView.findViewById(R.id.fav_history_kind_r_list);
            this.kindRightList.setLayoutManager(
                    new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        }
        
        //内容列表
        if (null == this.contentList) {
            this.contentList = this.rootView.findViewById(R.id.fav_history_content_list);
            this.contentList.setLayoutManager(
                    new GridLayoutManager(activity, 6));
            this.contentList.addItemDecoration(
                    new GridSpacingDecoration(this.getContext(), 6));
        }
        //初始化Favorite/History类别
        if (null == this.kindAdapter) {
            // The left adapter gets kindListener. Its data is built here as exactly two kinds,
            // favourites first and history second.
            this.kindAdapter = new KindAdapter(this.getContext(), this.kindLeftList);
            this.kindLeftList.setAdapter(this.kindAdapter);
            this.kindAdapter.addRvItemListener(this.kindListener);
            // 数据
            List<VODKind> kindList = new ArrayList<>();
            //收藏
            VODKind favKind = new VODKind();
            favKind.setName(this.getString(R.string.fav_jl));
            kindList.add(favKind);
            //历史
            VODKind historyKind = new VODKind();
            historyKind.setName(this.getString(R.string.history_jl));
            kindList.add(historyKind);
            KindAdapter kindAdapter = this.kindAdapter;
            if (kindAdapter.kinds != null) {
                kindAdapter.kinds.clear();
                kindAdapter.kinds = null;
            }
            kindAdapter.kinds = kindList;
            kindAdapter.itemCount = kindList.size();
            kindAdapter.notifyDataSetChanged();
            // KindFocusTask is posted with index 0, once the list has been given its data.
            kindAdapter.recyclerView.post(new KindFocusTask(kindAdapter, 0));
        }
        //初始化右侧空类别
        if (null == this.rightListAdapter) {
            // The right list always holds one placeholder entry. Its only role is to take focus
            // and trigger the empty dialog through emptyListener.
            this.rightListAdapter = new MarketKindAdapter(this.getContext(), this.kindRightList);
            this.kindRightList.setAdapter(this.rightListAdapter);
            this.rightListAdapter.addRvItemListener(this.emptyListener);
            // 数据
            List<String> kindNames = new ArrayList<String>();
            kindNames.add(getString(R.string.empty_datas));
            MarketKindAdapter rightListAdapter = this.rightListAdapter;
            if (rightListAdapter.kindNames != null) {
                rightListAdapter.kindNames.clear();
                rightListAdapter.kindNames = null;
            }
            rightListAdapter.kindNames = kindNames;
            rightListAdapter.itemCount = kindNames.size();
            rightListAdapter.notifyDataSetChanged();
            rightListAdapter.recyclerView.post(new MarketKindFocusTask(rightListAdapter, 0));
        }
        //初始化电影适配器
        if (null == this.movieAdapter) {
            // The movie adapter starts with no data; its list is filled only by message 3 in
            // DataHandler.
            this.movieAdapter = new MovieAdapter(this.getContext(), this.contentList);
            this.contentList.setAdapter(this.movieAdapter);
            this.movieAdapter.addRvItemListener(this.movieListener);
            this.movieAdapter.setFocusBorderVisibility(true);
        }
        return this.rootView;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        
        MLog.d(TAG, "onStart");
        
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        MLog.d(TAG, "onActivityCreated");
        
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Every resume requests the selected kind's page again, passing true as the last flag,
        // which the key and selection handlers pass as false. This needs kindAdapter from
        // onCreateView.
        MLog.d(TAG, "onResume");
        
        //加载fav/history数据
        VodLoader.getInstance().loadFavHistoryPage(
                getContext(), this.dataHandler,
                this.kindAdapter.getSelectedKind(), false, true);
        
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        MLog.d(TAG, "onPause");
        
    }
    
    /**
     * Only one loading dialog exists at a time: any previous one is dismissed before a new,
     * non-cancellable one is shown. Message 3 dismisses it.
     */
    public void showLoading(String message) {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
        
        FragmentActivity activity = getActivity();
        this.loadingDialog = ProgressDialog.show(
                activity, "", message);
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.show();
    }
    
    @Override
    public void execDestroy() {
        
        super.execDestroy();
        
        MLog.d(TAG, "execExDestroy");
        // Removes this fragment from FragmentStack before its adapters are released.
        FragmentStack.getInstance().removeFragment(this);
        // The adapters' view and context references are cleared and release() is called. The
        // fields are then nulled, so later callbacks find nothing to use.
        if (this.kindAdapter != null) {
            this.kindAdapter.recyclerView = null;
            this.kindAdapter.context = null;
            this.kindAdapter.release();
            this.kindAdapter = null;
        }
        
        if (null != this.rightListAdapter) {
            this.rightListAdapter.recyclerView = null;
            this.rightListAdapter.context = null;
            this.rightListAdapter.release();
            this.rightListAdapter = null;
        }
        
        if (this.dataHandler != null) {
            // Pending messages are removed and the handler's back-reference is cleared, so a late
            // page result cannot touch the destroyed views.
            this.dataHandler.removeCallbacksAndMessages(null);
            this.dataHandler.fragment = null;
            this.dataHandler = null;
        }
    }
    
    @Override
    public void execStop() {
        super.execStop();
        
        MLog.d(TAG, "execExStop");
    }
    
}
