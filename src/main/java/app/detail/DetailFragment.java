/*
 * Runs a movie detail page driven by a TV remote, with an embedded video player above, the title,
 * credits and synopsis below, and two lists for picking a page of episodes and then an episode.
 * Most control passes through MessageHandler, which is handed to VodLoader's load calls and
 * handles message 7 (show the detail read from the database) and message 8 (open the play URL
 * carried in its data bundle). Player callbacks and key presses post or cancel messages 11, 12 and
 * 13 to refresh, seek and hide the seek bar, and messages 9 and 10 drive the loading area and the
 * speed text. Every callback class is a static nested class holding an owner back reference, and
 * execDestroy detaches several of them by nulling owner, so their callbacks check owner first.
 * execStop saves the resume point and releases the player, and execDestroy writes favorite and
 * progress state to storage before it clears references.
 */
package app.detail;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.data.db.cls.DBMgr;
import com.vallarex.VODMovie;
import com.vallarex.VODMovieDetail;
import com.vallarex.VODMovieUrl;
import com.rendara.interfaces.OnTokenListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.sotv.cr.vod.R;
import com.views.MarqueeView;
import com.views.UiSeeKBar;
import com.views.medias.IjkVideoView;
import com.views.medias.MediaPlayerService;

import app.fragment.LifecycleFragment;
import app.fragment2.FragmentStack;
import app.vod.VodLoader;
import app.vod.adapter.JujiCategoryAdapter;
import app.vod.adapter.JujiNumberAdapter;
import app.vod.listener.ItemEventListener;
import app.dialog.account.CategoryOffsetDecoration;
import app.dialog.account.JujiOffsetDecoration;
import app.dialog.account.RotateTransformation;
import app.focus.FocusAnimator;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class DetailFragment extends LifecycleFragment
{
    public static final String TAG = DetailFragment.class.getSimpleName();

    /**
     * Once inflated, this view tree is kept, and later onCreateView calls return it without
     * repeating the lookups, so every view field keeps pointing at the same views for the
     * fragment's whole life.
     */
    public ViewGroup rootView;

    // 滚动通知
    public FrameLayout scrollRoot;
    public MarqueeView scrollMarquee;

    // 播放区域和内容区域
    public FrameLayout playRoot;
    public FrameLayout contentRoot;
    // 播放器区域
    public IjkVideoView videoView;
    // 详情区域
    public TextView titleText;
    public ImageView smallImage;
    public TextView mainTitleText;
    public TextView directorText;
    public TextView actorText;
    public TextView overviewText;

    // 上面左右滑动列表
    public FrameLayout upListRoot;
    public RecyclerView listUp;
    public JujiCategoryAdapter kindAdapter;
    public ItemEventListener kindListener;

    // 下面集数滚动列表
    public FrameLayout downListRoot;
    public RecyclerView listDown;
    public JujiNumberAdapter pageAdapter;
    public ItemEventListener pageListener;
    // 每行显示的集数
    public int spanCount;

    // 播放按钮
    public Button playButton;
    // 收藏按钮
    public Button favButton;
    // 全屏播放按钮
    public Button fullScreenButton;
    // 集数按钮
    public Button jujiButton;

    public LinearLayout overviewLayout;
    public LinearLayout rvRootLayout;
    public LinearLayout opRootLayout;

    /**
     * Last button in the operation row that gained focus, recorded by FocusListener; when focus
     * leaves the category list going up, KindItemListener gives focus back to this view, or to
     * jujiButton if none was recorded.
     */
    public View focusedView;


    public Activity activity;
    public KeyListener keyListener;
    public MessageHandler handler;
    public ClickListener clickListener;
    public TokenListener tokenListener;
    public FocusListener focusListener;
    public PreparedListener preparedListener;
    public InfoListener infoListener;
    public ErrorListener errorListener;
    public CompletionListener completionListener;

    /**
     * Prefix read from resources and joined with "%s%s" in front of the relative play URLs and
     * image paths that come from the detail data.
     */
    public String hostUrl;
    /**
     * playPos on this object is the absolute index of the active episode, changed by episode
     * clicks and by completion; its isFav value is the stored favorite state that execDestroy
     * compares with the isFav field.
     */
    public VODMovie movie; // 传入的参数
    /**
     * URL being played; its playProgress holds the resume point in milliseconds and its
     * playTotalProgress holds the duration recorded when the player became prepared.
     */
    public VODMovieUrl currentUrl;
    /**
     * Set only by message 7 when the database returns a detail; until then the favorite button
     * does nothing, and it supplies the episode count and page titles used by the lists and
     * completion.
     */
    public VODMovieDetail movieDetail;

    // 加载区域
    public LinearLayout loadRootLayout;
    public ImageView opImage;
    public TextView loadSpeedText, playTipsText;

    // seekbar
    public FrameLayout videoCtrlRoot;
    public UiSeeKBar seekBar;
    public TextView totalTimeText, speedText;

    /**
     * Pending favorite state flipped by the button; it is written out only in execDestroy, and
     * only when it differs from the movie's stored value.
     */
    public boolean isFav;
    /**
     * True from onPrepared until an error or completion; it decides whether play and full-screen
     * buttons open full screen or request a URL, whether Enter pauses, and whether positions are
     * read back from the player.
     */
    public boolean isPrepared;
    /**
     * While the seek bar is shown, currentPositionMs is the pending seek target, kept in [0,
     * durationMs] by left and right keys. durationSec is durationMs / 1000 truncated and serves as
     * the divisor for percent progress; it stays 0 before the first prepare, which keeps the bar
     * from updating.
     */
    public int currentPositionMs, durationSec, durationMs;
    /**
     * Each left or right press while the bar is visible moves the target by this amount, and
     * message 12 also backs off by it when the target sits at the end.
     */
    public int seekStepMs = 30000;// step size of 30s

    public static DetailFragment newInstance(Context context, VODMovie movie)
    {
        // The movie goes into the arguments under the string resource load_datas, the same key
        // onCreate reads it back with, so the two must keep using one key.
        DetailFragment fragment = new DetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(context.getString(R.string.load_datas), movie);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        // Called again after the view is torn down; the null check below makes only the first call
        // inflate, wire and start loading.
        MLog.d(TAG, "onCreateView "+rootView);
        if (rootView == null)
        {
            activity = getActivity();
            rootView = (ViewGroup) inflater
                .inflate(R.layout.detail_page, container, false);

            titleText = (TextView) rootView.findViewById(R.id.movie_title_v);
            seekBar = (UiSeeKBar) rootView.findViewById(R.id.ui_seekbar);
            totalTimeText = (TextView)rootView.findViewById(R.id.total_time_v);
            speedText = (TextView)rootView.findViewById(R.id.speed_v);
            smallImage = (ImageView) rootView
                .findViewById(R.id.details_small_img);
            opImage = (ImageView)rootView.findViewById(R.id.oper_status);
            mainTitleText = (TextView) rootView
                .findViewById(R.id.details_main_title);
            directorText = (TextView) rootView.findViewById(R.id.details_dy);
            actorText = (TextView) rootView.findViewById(R.id.details_yy);
            overviewText = (TextView) rootView
                .findViewById(R.id.details_overview_text);

            listUp = (RecyclerView) rootView.findViewById(R.id.details_list_up);
            listDown = (RecyclerView) rootView
                .findViewById(R.id.details_list_down);

            playButton = (Button) rootView.findViewById(R.id.details_op_play);
            favButton = (Button) rootView.findViewById(R.id.details_op_fav);
            fullScreenButton = (Button) rootView
                .findViewById(R.id.details_op_fulls);
            jujiButton = (Button) rootView.findViewById(R.id.details_op_juji);

            opRootLayout = (LinearLayout)rootView.findViewById(R.id.details_op_root);
            playRoot = (FrameLayout) rootView.findViewById(R.id.detail_page_play_root_v);
            loadRootLayout = (LinearLayout)rootView.findViewById(R.id.detail_load_root_v);
            contentRoot = (FrameLayout)rootView.findViewById(R.id.detail_page_content_root_v);
            videoCtrlRoot = (FrameLayout)rootView.findViewById(R.id.detail_video_ctrl_root_v);

            loadSpeedText = (TextView)rootView.findViewById(R.id.detail_load_speed_v);
            playTipsText = (TextView)rootView.findViewById(R.id.detail_play_tips_v);

            opImage = (ImageView)rootView.findViewById(R.id.detail_op_v);

            scrollRoot = (FrameLayout)rootView.findViewById(R.id.scroll_root);
            scrollMarquee = (MarqueeView)rootView.findViewById(R.id.scroll_tv);

            // The listeners are created in onCreate, which runs before this method, so they are
            // non-null here.
            playButton.setOnClickListener(clickListener);
            jujiButton.setOnClickListener(clickListener);
            favButton.setOnClickListener(clickListener);
            fullScreenButton.setOnClickListener(clickListener);

            playButton.setOnKeyListener(keyListener);
            jujiButton.setOnKeyListener(keyListener);
            favButton.setOnKeyListener(keyListener);
            fullScreenButton.setOnKeyListener(keyListener);

            playButton.setOnFocusChangeListener(focusListener);
            jujiButton.setOnFocusChangeListener(focusListener);
            favButton.setOnFocusChangeListener(focusListener);
            fullScreenButton.setOnFocusChangeListener(focusListener);

            upListRoot = (FrameLayout) rootView
                .findViewById(R.id.details_list_root_up_v);
            downListRoot = (FrameLayout) rootView
                .findViewById(R.id.details_list_root_down_v);

            overviewLayout = (LinearLayout) rootView.findViewById(R.id.details_overview);

            rvRootLayout = (LinearLayout)rootView.findViewById(R.id.details_rv_root);

            // The video view is the focus target for the seek, back and pause keys, so it gets the
            // same key listener as the buttons along with the player callbacks.
            videoView = (IjkVideoView) rootView.findViewById(R.id.video_view);
            videoView.setOnCompletionListener(completionListener);
            videoView.setOnPreparedListener(preparedListener);
            videoView.setOnInfoListener(infoListener);
            videoView.setOnErrorListener(errorListener);
            videoView.setOnKeyListener(keyListener);

            // Horizontal list of page titles; each page stands for a block of 40 episodes, as the
            // index math in the listeners shows.
            listUp.setLayoutManager(new LinearLayoutManager(
                activity, LinearLayoutManager.HORIZONTAL, false));
            listUp.setAdapter(kindAdapter);
            listUp.addItemDecoration(new CategoryOffsetDecoration(getContext()));

            // Ten columns per grid row; PageItemListener treats positions below this as the first
            // row when deciding whether Up leaves the grid.
            spanCount = 10;
            listDown.setLayoutManager(new GridLayoutManager(activity, spanCount));
            listDown.setAdapter(pageAdapter);
            listDown.addItemDecoration(new JujiOffsetDecoration(getContext(), spanCount));

            // Without a movie argument no detail is requested, so message 7 is never handled and
            // movieDetail stays null.
            if (movie != null)
            {
                VodLoader.getInstance()
                    .loadMovieDetail(
                        getContext(), movie, handler);
            }

            // 开始显示滚动通知
            Utils.sendMsg(this.handler, 19);
        }
        return rootView;
    }

    // 是否显示全屏
    public static void setFullScreen(DetailFragment owner, boolean show)
    {
        // Full screen hides the content area and stretches the play area to match the parent's
        // height; leaving it shows the content again and restores the height from the dimension
        // resource. The same LayoutParams object is changed and set back so the new height is
        // applied.
        ViewGroup.LayoutParams lp = owner.playRoot.getLayoutParams();
        if (show)
        {
            owner.contentRoot.setVisibility(View.GONE);
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            owner.playRoot.setLayoutParams(lp);
        }
        else
        {
            owner.contentRoot.setVisibility(View.VISIBLE);
            lp.height = (int)owner.getResources()
                .getDimension(R.dimen.detail_page_play_root_v_height);
            owner.playRoot.setLayoutParams(lp);
        }
        owner.playRoot.invalidate();
        // Posted to the play area's queue rather than run here, so it runs after this layout
        // change has been queued, with the full-screen state it was given.
        owner.playRoot.post(new SelectionSyncTask(owner, show));
    }

    // 是否显示暂停播放图标
    public static void setOpIcon(DetailFragment owner, boolean show, int id)
    {
        // When hiding, callers pass 0 as the drawable, and setBackgroundResource(0) removes the
        // background.
        if (owner.opImage != null)
        {
            owner.opImage.setVisibility(show ? View.VISIBLE : View.GONE);
            owner.opImage.setBackgroundResource(id);
        }
    }

    // 是否显示loading区域
    public static void setLoadingVisible(DetailFragment owner, boolean show)
    {
        // The flag travels as message 9, which reads it from msg.obj, so visibility and the speed
        // reports change in handler order on the UI thread.
        Utils.sendMsg(owner.handler, show, 9);
    }

    // 更新进度显示
    public static void updateSeekBar(DetailFragment owner)
    {
        // 当前位置
        owner.currentPositionMs = owner.videoView.getCurrentPosition();
        // 当前时间
        float currentTimeSec = owner.currentPositionMs / 1000.0f;
        // The preceding line refreshes currentPositionMs from the player even when nothing below
        // runs; the guard skips the update while durationSec is 0, before the first prepare or for
        // a clip under one second.
        if (owner.durationSec != 0)
        {
            // Progress is a truncated percentage: 90 s into a 3600 s clip gives 100 * 90 / 3600 =
            // 2.5, shown as 2, and the number text shows the whole seconds through
            // FocusAnimator.formatTime.
            int progress = (int)(100.0f * currentTimeSec / owner.durationSec);
            MLog.d(TAG, "upateVideoCtrlSeekBar progress="+progress);
            owner.seekBar.setProgress(progress);
            owner.seekBar.setCurProgress(progress);
            owner.seekBar.setNumText(FocusAnimator.formatTime((int)currentTimeSec));
        }
    }

    // 更新进度显示到msec毫秒
    public static void updateSeekBarTo(DetailFragment owner, int msec)
    {
        // Same math as updateSeekBar but for a given position, without touching the player or
        // currentPositionMs; the keys use it to preview a target before message 12 seeks there.
        // For example 1830000 ms with durationSec 3600 gives 50.8, shown as 50.
        float currentSec = msec / 1000.0f;
        if (owner.durationSec != 0)
        {
            int progress = (int)(100.0f * currentSec / owner.durationSec);
            owner.seekBar.setProgress(progress);
            owner.seekBar.setCurProgress(progress);
            owner.seekBar.setNumText(FocusAnimator.formatTime((int)currentSec));
        }
    }

    // 初始化监听器
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Besides building the listeners and handler, this reads the movie from the arguments;
        // with no arguments movie stays null and onCreateView requests no detail.
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");
        hostUrl = getString(R.string.cr_host);

        handler = new MessageHandler(this);
        tokenListener = new TokenListener(this);
        clickListener = new ClickListener(this);
        focusListener = new FocusListener(this);
        keyListener = new KeyListener(this);

        kindListener = new KindItemListener(this);
        pageListener = new PageItemListener(this);

        Bundle bundle = getArguments();
        if (bundle != null)
        {
            movie = bundle.getParcelable(getString(R.string.load_datas));
        }
        // Each adapter is made once per fragment and registers its item listener right away, so
        // the lists created later in onCreateView receive adapters that already report item
        // events.
        kindAdapter = new JujiCategoryAdapter(getContext());
        pageAdapter = new JujiNumberAdapter(getContext());
        kindAdapter.addRvItemListener(kindListener);
        pageAdapter.addRvItemListener(pageListener);

        // The player callbacks are built here too, before onCreateView attaches them to the video
        // view.
        preparedListener = new PreparedListener(this);
        infoListener = new InfoListener(this);
        errorListener = new ErrorListener(this);
        completionListener = new CompletionListener(this);
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        MLog.d(TAG, "onActivityCreated");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MLog.d(TAG, "onViewCreated");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        MLog.d(TAG, "onStart");
        // Registered on every start and removed in execStop, so new header maps reach the player
        // only while the page is started.
        VodLoader.getInstance()
            .addTokenListener(tokenListener);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MLog.d(TAG, "onResume");

        // The marquee restarts only when the notice area is still visible; once message 20 has
        // hidden it, later resumes leave it stopped.
        if (scrollRoot != null && (scrollRoot.isShown() || scrollRoot.getVisibility() == View.VISIBLE) && scrollMarquee != null)
        {
            scrollMarquee.startScroll();
        }

        // execStop releases the player but leaves isPrepared set, so a page that was playing
        // reopens the same URL here, seeks to the resume point saved in execStop and starts again.
        if (isPrepared)
        {
            videoView.setVideoPath(String
                .format("%s%s", hostUrl, currentUrl.getUrl()));
            videoView.seekTo(currentUrl.getPlayProgress());
            videoView.start();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        MLog.d(TAG, "onDestroyView");
    }

    @Override
    public void execStop() {
        super.execStop();
        MLog.d(TAG, "execExStop");

        VodLoader.getInstance().delTokenListener(this.tokenListener);
        if (videoView != null)
        {
            if (currentUrl != null && isPrepared)
            {
                // Save the position before the player is released, since it cannot be read
                // afterwards. After a completion the reset resume point of 0 is kept.
                int curPos = videoView.getCurrentPosition();
                MLog.d(TAG, "curPos = "+curPos);
                currentUrl.setPlayProgress(curPos);
            }

            // The shared player held by MediaPlayerService is released and its static reference
            // cleared before the view's stopPlayback.
            MediaPlayerService.releaseIjkMediaPlayer();
            MediaPlayerService.mediaPlayer = null;

            videoView.stopPlayback();
        }

        if (scrollRoot != null && (scrollRoot.isShown() || scrollRoot.getVisibility() == View.VISIBLE) && scrollMarquee != null)
        {
            scrollMarquee.stopScroll();
        }
    }

    @Override
    public void execDestroy() {
        // Final teardown: saves favorite and progress state, frees the player, clears pending
        // messages, then cuts every back reference it holds so no callback can reach the fragment
        // afterwards.
        super.execDestroy();
        MLog.d(TAG, "execExDestroy");
        // Stops the speed reports that message 9 may have started with this handler, which would
        // otherwise keep posting message 10.
        VodLoader.getInstance().cancelSpeed();

        // Removes this page from the app's fragment stack.
        FragmentStack.getInstance().removeFragment(this);

        // favorites
        if (isFav != this.movie.getIsFav())
        {
            // The favorite change is written only when it differs from the movie's stored state,
            // so toggling twice writes nothing.
            VodLoader.getInstance().updateFavHistory(
                    getContext(), null, this.movie,
                    isFav, true, null);
        }

        // The URL's resume point is stored only when it is below the total recorded by onPrepared;
        // a completed URL has its point reset to 0 and so is stored as well.
        if (currentUrl != null && currentUrl.getPlayProgress() < currentUrl.getPlayTotalProgress())
        {
            DBMgr.Ins().insertPlayedMovieUrl(currentUrl);
        }

        // Released here because execStop only stopped playback; the field is cleared so nothing
        // later uses the released view.
        if (videoView != null)
        {
            videoView.release();
            videoView = null;
        }

        currentUrl = null;
        this.movie = null;
        // Removing every pending message and runnable drops the repeating message 11 and any
        // delayed 12, 13 or 20 before owner is cleared, so none of them runs against a dead page.
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler.owner = null;
            handler = null;
        }
        if (tokenListener != null)
        {
            tokenListener.owner = null;
            tokenListener = null;
        }
        if (clickListener != null)
        {
            clickListener.owner = null;
            clickListener = null;
        }
        if (keyListener != null)
        {
            keyListener.owner = null;
            keyListener = null;
        }

        // The category adapter drops its titles, list reference and item listeners so it keeps no
        // views or listeners alive after the page is gone.
        if (this.kindAdapter != null)
        {
            this.kindAdapter.delRvItemListener(kindListener);
            if (this.kindAdapter.texts != null)
            {
                this.kindAdapter.texts.clear();
                this.kindAdapter.texts = null;
            }
            this.kindAdapter.recyclerView = null;
            if (kindAdapter.rvItemListeners != null)
            {
                kindAdapter.rvItemListeners.clear();
                kindAdapter.rvItemListeners = null;
            }
            this.kindAdapter = null;
        }

        // The episode adapter is cleared the same way, apart from the titles the category adapter
        // held.
        if (this.pageAdapter != null)
        {
            this.pageAdapter.delRvItemListener(pageListener);
            this.pageAdapter.recyclerView = null;
            if (pageAdapter.rvItemListeners != null)
            {
                pageAdapter.rvItemListeners.clear();
                pageAdapter.rvItemListeners = null;
            }
            this.pageAdapter = null;
        }

        // release nulls owner in both item listeners, so a late item event returns at once.
        if (kindListener != null)
        {
            kindListener.release();
            kindListener = null;
        }
        if (pageListener != null)
        {
            pageListener.release();
            pageListener = null;
        }
    }

    // 键盘事件监听器
    public static class KeyListener implements View.OnKeyListener
    {
        /**
         * Cleared by execDestroy; onKey then ignores every key.
         */
        public DetailFragment owner;

        public KeyListener(DetailFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // Only down events are handled; up events pass on unhandled by returning false.
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                return false;
            }
            
            if (owner == null)
            {
                return false;
            }
            // Which view sent the key decides the action: seek, back and pause keys act only on
            // the video view, Down only on three of the operation buttons.
            int id = v.getId();
            switch (keyCode)
            {
                // Right on the video: the first press only shows the bar, syncs the target with
                // the player and starts the one-second refresh (message 11). Later presses while
                // it is visible stop the refresh and any pending seek, move the target one step,
                // preview it and schedule the seek (message 12) 500 ms later, so quick presses add
                // up to one seek. Every press resets the five-second auto-hide (message 13).
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                {
                    if (id == R.id.video_view)
                    {
                        Utils.removeMsg(owner.handler, 13);
                        if (owner.videoCtrlRoot.isShown())
                        {
                            Utils.removeMsg(owner.handler, 12);
                            Utils.removeMsg(owner.handler, 11);
                            // At 3590000 ms in a 3600000 ms clip, adding 30000 gives 3620000,
                            // which is clamped to 3600000.
                            owner.currentPositionMs += owner.seekStepMs;
                            if (owner.currentPositionMs > owner.durationMs)
                            {
                                owner.currentPositionMs = owner.durationMs;
                            }
                            updateSeekBarTo(owner, owner.currentPositionMs);
                            Utils.sendMsg(owner.handler, 12,
                                500L);
                            setOpIcon(owner, true, R.drawable.ic_liv_right);
                        }
                        else
                        {
                            // Showing the bar is what later presses check with isShown, so the
                            // next press seeks instead of only showing the bar again.
                            owner.videoCtrlRoot.setVisibility(View.VISIBLE);
                            updateSeekBar(owner);
                            owner.currentPositionMs = owner.videoView.getCurrentPosition();
                            Utils.sendMsg(owner.handler, 11,
                                1000L);
                        }// show and update seekbar

                        Utils.sendMsg(owner.handler, 13,
                            5000L);
                    }
                    return false;
                }
                // Left works like Right in reverse: from 20000 ms one step gives -10000, clamped
                // to 0.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                {
                    if (id == R.id.video_view)
                    {
                        Utils.removeMsg(owner.handler, 13);
                        if (owner.videoCtrlRoot.isShown())
                        {
                            Utils.removeMsg(owner.handler, 12);
                            Utils.removeMsg(owner.handler, 11);
                            owner.currentPositionMs -= owner.seekStepMs;
                            if (owner.currentPositionMs < 0)
                            {
                                owner.currentPositionMs = 0;
                            }
                            updateSeekBarTo(owner, owner.currentPositionMs);
                            Utils.sendMsg(owner.handler, 12,
                                500L);
                            setOpIcon(owner, true, R.drawable.ic_liv_left);
                        }
                        else
                        {
                            owner.videoCtrlRoot.setVisibility(View.VISIBLE);
                            updateSeekBar(owner);
                            owner.currentPositionMs = owner.videoView.getCurrentPosition();
                            Utils.sendMsg(owner.handler, 11,
                                1000L);
                        }// show and update seekbar

                        Utils.sendMsg(owner.handler, 13,
                            5000L);
                    }
                    return false;
                }
                // Back on the video closes a visible seek bar at once through message 13,
                // otherwise leaves full screen when the content area is hidden; in any other case
                // it returns false so the back press goes on to the activity.
                case KeyEvent.KEYCODE_BACK:
                {
                    if (id == R.id.video_view)
                    {
                        if (owner.videoCtrlRoot.isShown())
                        {
                            Utils.sendMsg(owner.handler, 13);
                            return true;
                        }
                        else if (!owner.contentRoot.isShown())
                        {
                            setFullScreen(owner, false);
                            return true;
                        }
                    }
                    return false;
                }


                // 选择事件，主要是对播放暂停的处理
                case KeyEvent.KEYCODE_ENTER:
                // Enter and center toggle pause only after the player is prepared; pausing shows
                // the stop icon and resuming hides it. The key is still reported as unhandled.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                {
                    if (id != R.id.video_view)
                    {
                        return false;
                    }
                    if (owner.isPrepared)
                    {
                        if (owner.videoView.isPlaying())
                        {
                            owner.videoView.pause();
                            setOpIcon(owner, true, R.drawable.ic_liv_stop);
                        }
                        else
                        {
                            owner.videoView.start();
                            setOpIcon(owner, false, 0);
                        }
                    }
                    return false;
                }

                // Down from the favorite, full-screen or episode button moves focus into the
                // category list when it has items; from the play button or the video it is left to
                // the system.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                {
                    // 仅在收藏、全屏、选集按钮上按下时切换到上方列表
                    if (id != R.id.details_op_fulls
                        && id != R.id.details_op_juji
                        && id != R.id.details_op_fav)
                    {
                        owner.contentRoot.isShown();
                        return false;
                    }
                    // An empty category list means there is no episode page to move to, so focus
                    // stays on the buttons.
                    if (owner.kindAdapter.itemCount > 0)
                    {
                        FocusAnimator.setFocus(owner.opRootLayout, false, false);
                        // The button row blocks its children before the category list takes focus
                        // so no button takes it back; the list root lets its children take focus
                        // again only in the posted runnable, after which setSelection applies the
                        // chosen page.
                        owner.opRootLayout.setDescendantFocusability(LinearLayout.FOCUS_BLOCK_DESCENDANTS);
                        FocusAnimator.setFocus(owner.upListRoot, true, false);
                        FocusAnimator.setFocus(owner.listUp, true, true);
                        int selectIndex = owner.kindAdapter.selIndex;
                        int activeIndex = owner.movie.getPlayPos();
                        // selIndex -1 means no page is selected, and the page holding the active
                        // episode is used instead: playPos 85 gives 85 / 40 = 2, the third page;
                        // playPos -1 gives 0 because Java integer division rounds toward zero.
                        if (selectIndex == -1)
                        {
                            selectIndex = activeIndex / 40;
                        }
                        owner.kindAdapter.setSelIndex(selectIndex);
                        owner.listUp.post(new Runnable() {
                            @Override
                            public void run() {
                                owner.upListRoot.setDescendantFocusability(RecyclerView.FOCUS_AFTER_DESCENDANTS);
                                owner.kindAdapter.setSelection(owner.kindAdapter.selIndex);
                            }
                        });
                    }
                    return false;
                }
                default:
                    break;
            }
            return false;
        }
    }

    // 上面列表添加的监听
    public static class KindItemListener implements ItemEventListener
    {
        /**
         * Cleared by release; both callbacks return at once after that.
         */
        public DetailFragment owner;

        public KindItemListener(DetailFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void onItemSelected(View view, int pos)
        {
            if (owner == null)
            {
                return;
            }
            // Only a change of page reloads the grid. Page 2 covers start 80 to end 120, and with
            // 95 episodes end is clamped to 95. The active episode is passed as curPos only when
            // it falls in that range: 85 is passed, 10 becomes -1.
            if (pos != owner.kindAdapter.selIndex)
            {
                owner.kindAdapter.setSelIndex(pos);
                int start = pos * 40;
                int end = start + 40;
                int total = owner.movieDetail.getPlayUrlNum();
                if (end > total)
                {
                    end = total;
                }
                int activeIndex = owner.movie.getPlayPos();
                int curPos =
                    (activeIndex < start || activeIndex >= end) ? -1 : activeIndex;

                owner.pageAdapter.loadDatas(start, end, curPos, false);
            }
        }

        @Override
        public void onItemClick(View view, int pos)
        {

        }

        @Override
        public void onItemKey(View view, int pos, KeyEvent event, int keyCode)
        {
            if (owner == null)
            {
                return;
            }
            // Up returns focus to the button row and gives it to focusedView; Down moves it into
            // the episode grid and restores the grid's last selected position. Each move blocks
            // the list it leaves before the target's children are let take focus again in a posted
            // runnable.
            switch (keyCode)
            {
                // 向上切换到按钮区域
                case KeyEvent.KEYCODE_DPAD_UP:
                {
                    FocusAnimator.setFocus(owner.upListRoot, false, false);
                    FocusAnimator.setFocus(owner.listUp, false, false);
                    owner.upListRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    FocusAnimator.setFocus(owner.opRootLayout, true, false);
                    owner.opRootLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (owner.focusedView == null)
                            {
                                owner.focusedView = owner.jujiButton;
                            }
                            owner.opRootLayout.setDescendantFocusability(RecyclerView.FOCUS_AFTER_DESCENDANTS);
                            FocusAnimator.setFocus(owner.focusedView, true, true);
                        }
                    });
                    break;
                }
                // 向下切换到集数列表
                case KeyEvent.KEYCODE_DPAD_DOWN:
                {
                    FocusAnimator.setFocus(owner.upListRoot, false, false);
                    FocusAnimator.setFocus(owner.listUp, false, false);
                    owner.upListRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    FocusAnimator.setFocus(owner.downListRoot, true, false);
                    FocusAnimator.setFocus(owner.listDown, true, true);
                    owner.listDown.post(new Runnable() {
                        @Override
                        public void run() {
                            owner.downListRoot.setDescendantFocusability(RecyclerView.FOCUS_AFTER_DESCENDANTS);
                            owner.pageAdapter.setSelection(owner.pageAdapter.selIndex);
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void release()
        {
            owner = null;
        }
    }

    // 下面列表item事件处理
    public static class PageItemListener implements ItemEventListener
    {
        /**
         * Cleared by release; the callbacks return at once after that.
         */
        public DetailFragment owner;

        public PageItemListener(DetailFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void onItemSelected(View view, int position)
        {
            MLog.d(TAG, String.format("JuJi Item onItemSelected %d", position));
            if (owner == null)
            {
                return;
            }
            // The grid position is kept relative to the current page so focus coming back from the
            // category list lands on the same cell.
            owner.pageAdapter.selIndex = position;
        }

        @Override
        public void onItemClick(View view, int pos)
        {
            if (owner == null)
            {
                return;
            }

            // pos counts from the start of the shown page, so rangeStart is added to get the
            // absolute episode: with rangeStart 80, pos 5 gives 85.
            int activePos = pos + owner.pageAdapter.rangeStart;
            // Clicking the episode already loaded and prepared only goes full screen; any other
            // episode becomes active and its URL is requested, which reaches the handler as
            // message 8.
            if (activePos == owner.movie.getPlayPos() && owner.isPrepared)
            {
                setFullScreen(owner, true);
            }
            else
            {
                int selIndex = activePos / 40;
                owner.movie.setPlayPos(activePos);
                // The page marker moves only when the new episode is on another page (85 / 40 =
                // 2); the label held for the old marker is set back to white first.
                if (owner.kindAdapter.srcSelIndex != selIndex)
                {
                    if (owner.kindAdapter.srcHolder != null)
                    {
                        owner.kindAdapter.srcHolder.label.setTextColor(Color.WHITE);
                    }
                    owner.kindAdapter.setSrcSelIndex(selIndex);
                }
                owner.pageAdapter.clearHighlight();
                owner.pageAdapter.setPlayingIndex(activePos);
                VodLoader.getInstance().loadPlayUrl(owner.getContext(),
                        owner.movie, owner.movieDetail, owner.handler);
            }
        }

        @Override
        public void onItemKey(View view, int pos, KeyEvent event, int keyCode)
        {
            if (owner == null)
            {
                return;
            }
            // 第一行按上，切换到上面
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && pos < owner.spanCount)
            {
                FocusAnimator.setFocus(owner.downListRoot, false, false);
                FocusAnimator.setFocus(owner.listDown, false, false);
                owner.downListRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                FocusAnimator.setFocus(owner.upListRoot, true, false);
                FocusAnimator.setFocus(owner.listUp, true, true);
                owner.opRootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        owner.upListRoot.setDescendantFocusability(RecyclerView.FOCUS_AFTER_DESCENDANTS);
                        owner.kindAdapter.setSelection(owner.kindAdapter.selIndex);
                    }
                });
            }
        }

        @Override
        public void release()
        {
            owner = null;
        }
    }

    // view事件处理
    public static class ClickListener implements View.OnClickListener
    {
        /**
         * Cleared by execDestroy; clicks are then ignored.
         */
        public DetailFragment owner;

        public ClickListener(DetailFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void onClick(View view)
        {
            if (owner == null)
            {
                return;
            }
            switch (view.getId())
            {
                // Play goes full screen once the player is prepared; before that it requests the
                // active episode's URL, handled as message 8.
                case R.id.details_op_play:
                {
                    if (owner.isPrepared)
                    {
                        setFullScreen(owner, true);
                    }
                    else
                    {
                        VodLoader.getInstance().loadPlayUrl(owner.getContext(),
                                owner.movie, owner.movieDetail, owner.handler);
                    }
                    break;
                }
                case R.id.details_op_fav:
                {
                    // Favorite toggles only after the detail is loaded; the label then names the
                    // next action, showing unfav while the movie is marked favorite.
                    if (owner.movieDetail != null)
                    {
                        owner.isFav = !owner.isFav;
                        owner.favButton.setText(
                            owner.getString(owner.isFav ? R.string.unfav : R.string.fav));
                    }
                    break;
                }
                case R.id.details_op_fulls:
                {
                    // Full screen is offered only once the player is prepared.
                    if (owner.isPrepared)
                    {
                        setFullScreen(owner, true);
                    }
                    break;
                }
            }
        }
    }

    // view焦点事件处理
    public static class FocusListener implements View.OnFocusChangeListener
    {
        /**
         * Never cleared by execDestroy, so it keeps its owner until the listener itself is
         * dropped.
         */
        public DetailFragment owner;

        public FocusListener(DetailFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus)
        {
            if (owner == null)
            {
                return;
            }

            int id = view.getId();
            if (hasFocus)
            {
                // Every button that gains focus is recorded, and later used to restore focus to
                // the row.
                owner.focusedView = view;
                switch (id)
                {
                    case R.id.details_op_play:
                    {
                        // The play button's focus swaps the lists for the synopsis; when the
                        // synopsis was hidden, focus is set again through FocusAnimator in a
                        // posted runnable once the synopsis is visible.
                        if (owner.rvRootLayout.isShown())
                        {
                            owner.rvRootLayout.setVisibility(View.GONE);
                        }
                        // 显示剧情, 影片其他信息
                        if (!owner.overviewLayout.isShown())
                        {
                            owner.overviewLayout.setVisibility(View.VISIBLE);
                            owner.playButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    FocusAnimator.setFocus(owner.playButton, true, true);
                                }
                            });
                        }
                        break;
                    }
                    case R.id.details_op_juji:
                        // The episode button's focus swaps the synopsis for the lists and, when
                        // they were hidden, rebuilds the category list from the detail's page
                        // titles.
                        if (owner.overviewLayout.isShown())
                        {
                            owner.overviewLayout.setVisibility(View.GONE);
                        }
                        // 显示选集, 影片其他信息
                        if (!owner.rvRootLayout.isShown())
                        {
                            // The page marker is the page of the active episode (playPos 85 gives
                            // 2) or -1 when none is active; the selection is reset to -1 so the
                            // selection call below counts as a change.
                            int activeIndex = owner.movie.getPlayPos();
                            int selIndex = -1;
                            if (activeIndex != -1)
                            {
                                selIndex = activeIndex / 40;
                            }
                            owner.kindAdapter.setSrcSelIndex(selIndex);
                            owner.kindAdapter.setSelIndex(-1);
                            owner.rvRootLayout.setVisibility(View.VISIBLE);
                            JujiCategoryAdapter kindAdapter = owner.kindAdapter;
                            List<String> titles = owner.movieDetail.getPageTitles();
                            // Holders from the earlier binding are forgotten because
                            // notifyDataSetChanged binds the items again.
                            kindAdapter.selectedHolder = null;
                            kindAdapter.srcHolder = null;
                            kindAdapter.texts = titles;
                            kindAdapter.itemCount = titles == null ? 0 : titles.size();
                            kindAdapter.notifyDataSetChanged();
                            if (owner.kindListener != null)
                            {
                                // Loads the grid for the marked page; both -1 and 0 load the first
                                // page, since the call passes 0 unless the index is above 0.
                                owner.kindListener.onItemSelected(null, selIndex > 0 ? selIndex : 0);
                            }
                        }
                        break;
                }
            }
        }
    }

    // token变更监听器
    public static class TokenListener implements OnTokenListener
    {
        /**
         * Cleared by execDestroy; a late header update is then ignored.
         */
        public DetailFragment owner;

        public TokenListener(DetailFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void onToken(ArrayMap<String, String> headers)
        {
            if (owner == null)
            {
                return;
            }

            // Applies the header map VodLoader reports to the player view.
            owner.videoView.setHeader(headers);
        }
    }

    // 准备播放监听器
    public static class PreparedListener implements IMediaPlayer.OnPreparedListener
    {
        public DetailFragment owner;

        public PreparedListener(DetailFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void onPrepared(IMediaPlayer mp)
        {
            if (owner == null)
            {
                return;
            }
            // Marks the player ready, hides loading through message 9 and records the duration in
            // both units: 125500 ms gives durationSec 125. The total time goes on the bar, and the
            // duration is stored on currentUrl for execDestroy's check of whether playback ended
            // early.
            owner.isPrepared = true;
            setLoadingVisible(owner, false);
            owner.durationMs = owner.videoView.getDuration();
            owner.durationSec = owner.videoView.getDuration() / 1000;
            owner.totalTimeText.setText(FocusAnimator.formatTime(owner.durationSec));
            owner.currentUrl.setPlayTotalProgress(owner.durationMs);
        }
    }

    // info变更监听器
    public static class InfoListener implements IMediaPlayer.OnInfoListener
    {
        public DetailFragment owner;

        public InfoListener(DetailFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra)
        {
            if (owner == null)
            {
                return false;
            }

            // Buffering start shows the loading area and buffering end hides it; end also hides
            // the end-of-series tip if it is showing. Other info codes are ignored, and false is
            // returned in every case.
            switch (what)
            {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                {
                    // 显示载入界面
                    setLoadingVisible(owner, true);
                    break;
                }
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                {
                    // 隐藏载入界面
                    setLoadingVisible(owner, false);
                    if (owner.playTipsText.isShown())
                    {
                        owner.playTipsText.setVisibility(View.GONE);
                    }
                    break;
                }
            }
            return false;
        }
    }

    // error监听器
    public static class ErrorListener implements IMediaPlayer.OnErrorListener
    {
        public DetailFragment owner;

        public ErrorListener(DetailFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra)
        {
            if (owner == null)
            {
                return false;
            }
            // An error only clears the prepared flag, so Play and episode clicks request the URL
            // again instead of going full screen.
            owner.isPrepared = false;
            return false;
        }
    }

    // 播放完毕监听器
    public static class CompletionListener implements IMediaPlayer.OnCompletionListener
    {
        public DetailFragment owner;

        public CompletionListener(DetailFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void onCompletion(IMediaPlayer mp)
        {
            if (owner == null)
            {
                return;
            }

            // Completion stops the seek bar refresh and pending seek, resets the resume point to 0
            // so a replay starts at the beginning, and fills the bar to the end.
            owner.isPrepared = false;
            Utils.removeMsg(owner.handler, 11);
            Utils.removeMsg(owner.handler, 12);
            owner.currentUrl.setPlayProgress(0);
            updateSeekBarTo(owner, owner.durationMs);
            int playUrlSize = owner.movieDetail.getPlayUrlNum();
            int activeIndex = owner.movie.getPlayPos();
            // The last episode shows the tip: with 12 episodes, playPos 11 gives 12 == 11 + 1.
            // Otherwise, when there is more than one episode, the next index becomes active and
            // its URL is requested, reaching the handler as message 8, which stores the finished
            // URL with its reset resume point.
            if (playUrlSize == (activeIndex + 1))
            {
                // 影片结束
                owner.playTipsText.setVisibility(View.VISIBLE);
            }
            else if (playUrlSize > 1)
            {
                // 播放下一集
                owner.movie.setPlayPos(activeIndex + 1);
                VodLoader.getInstance().loadPlayUrl(owner.getContext(),
                        owner.movie, owner.movieDetail, owner.handler);
            }
        }
    }

    // 消息处理器
    public static class MessageHandler extends Handler
    {
        /**
         * Cleared by execDestroy after all pending messages are removed; anything delivered later
         * returns at once.
         */
        public DetailFragment owner;

        public MessageHandler(DetailFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (owner == null)
            {
                return;
            }

            switch (msg.what)
            {
                // 结束滚动通知
                case 20:
                {
                    // Hides the notice and stops its marquee; message 19 schedules this.
                    owner.scrollMarquee.stopScroll();
                    owner.scrollRoot.setVisibility(View.GONE);
                    break;
                }
                // 显示滚动通知
                case 19:
                {
                    // The notice text and its display time in seconds come from AppAdapter
                    // storage. Existing text is shown after the running scroll is stopped; a time
                    // of -1 keeps the notice up, any other time hides it that many seconds later
                    // (15 gives 15000 ms), and empty text hides the area at once.
                    AppAdapter appAdapter = AppAdapter.getInstance(owner.getContext());
                    String content = appAdapter.getStr("KEY_NOTICE");
                    long scrollDelay = appAdapter.getLong("KEY_NOTICE_TIME");
                    boolean noContent = TextUtils.isEmpty(content);
                    // 有通知内容则滚动显示
                    if (!noContent)
                    {
                        owner.scrollMarquee.setTextSize(
                            owner.getResources().getDimension(R.dimen.detail_scroll_text_size));
                        owner.scrollRoot.setVisibility(View.VISIBLE);
                        owner.scrollMarquee.stopScroll();
                        owner.scrollMarquee.setContent(content);
                    }

                    // 配置了显示时长或无内容时，定时结束滚动
                    if (scrollDelay != -1 || noContent)
                    {
                        Utils.sendMsg(this, 20,
                            noContent ? 0 : (scrollDelay * 1000));
                    }
                    break;
                }
                // 显示影片详情
                case 7:
                {
                    // The favorite toggle starts from the movie's stored state each time the
                    // detail is shown.
                    if (owner.movie != null)
                    {
                        owner.isFav = owner.movie.getIsFav();
                    }

                    // 取得影片详情
                    VODMovieDetail movieDetail = DBMgr.Ins().queryVodMovieDetail();
                    if (movieDetail != null)
                    {
                        String title = movieDetail.getTitle();
                        if (!TextUtils.isEmpty(title))
                        {
                            Resources res = owner.getResources();
                            int titleLength = title.length();
                            String fullTitle = owner.getString(R.string.detail_title_fmt,
                                title,
                                movieDetail.getArea(),
                                movieDetail.getLanguage(),
                                movieDetail.getYear(),
                                movieDetail.getDuration());
                            // The span split sits at the title's length: with a five-character
                            // title, characters 0 to 4 of the formatted text get the big size and
                            // the rest the small size.
                            SpannableString ss = new SpannableString(fullTitle);
                            ss.setSpan(new AbsoluteSizeSpan(
                                    (int) res.getDimension(R.dimen.details_main_title_big_textsize)),
                                0, titleLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            ss.setSpan(new AbsoluteSizeSpan(
                                    (int) res.getDimension(R.dimen.details_main_title_small_textsize)),
                                titleLength, fullTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            owner.mainTitleText.setText(ss);
                        }

                        owner.directorText.setText(
                            owner.getString(R.string.detail_dy_fmt, movieDetail.getDirector()));
                        owner.actorText.setText(
                            owner.getString(R.string.detail_yy_fmt, movieDetail.getActor()));
                        owner.overviewText.setText(
                            owner.getString(R.string.detail_overview_fmt, movieDetail.getContent()));

                        owner.favButton.setText(
                            owner.getString(owner.movie.getIsFav() ? R.string.unfav : R.string.fav));

                        // Loads the poster from hostUrl plus its relative path, with the linkvod
                        // drawable shown while loading and on failure.
                        Glide.with(owner.activity).load(
                            String.format("%s%s", owner.hostUrl,
                                movieDetail.getImgUrl())).
                                placeholder(R.drawable.linkvod).error(R.drawable.linkvod)
                            .transform(new RotateTransformation(90f)).into(owner.smallImage);

                        // Focus goes to the play button after the views have been updated.
                        owner.playButton.post(new Runnable() {
                            @Override
                            public void run() {
                                FocusAnimator.setFocus(owner.playButton, true, true);
                            }
                        });

                        // The episode button shows only when there is more than one play URL.
                        if(movieDetail.getPlayUrlNum()>1)
                        {
                            owner.jujiButton.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            owner.jujiButton.setVisibility(View.GONE);
                        }

                        // Stored last, so handlers that read movieDetail only see it once the page
                        // shows it.
                        owner.movieDetail = movieDetail;
                    }
                    break;
                }
                // 播放取得的影片地址
                case 8:
                {
                    owner.playTipsText.setVisibility(View.GONE);
                    // Before switching URLs, save where the previous one stopped so it can resume
                    // later. After a completion (isPrepared cleared) its reset resume point of 0
                    // is saved instead of the end position.
                    if (owner.currentUrl != null)
                    {
                        if (owner.isPrepared)
                        {
                            owner.currentUrl.setPlayProgress(owner.videoView.getCurrentPosition());
                        }
                        DBMgr.Ins().insertPlayedMovieUrl(owner.currentUrl);
                    }
                    // 取得影片地址
                    Bundle bundle = msg.getData();
                    // The new URL is read from the message's data bundle under the load_datas key;
                    // a missing one leaves the player untouched.
                    owner.currentUrl = bundle.getParcelable(owner.getString(R.string.load_datas));
                    if (owner.currentUrl != null)
                    {
                        int playCount = owner.movieDetail.getPlayUrlNum();
                        String titleText = owner.movieDetail.getTitle();
                        // With more than one episode the bar title adds the 1-based episode
                        // number: urlIndex 0 is shown as 1.
                        if (playCount > 1)
                        {
                            titleText = owner.getString(R.string.detail_seekbar_title_fmt,
                                titleText, owner.currentUrl.getUrlIndex()+1);
                        }
                        owner.titleText.setText(titleText);
                        // Opens hostUrl plus the relative URL, seeks to the stored resume point (0
                        // for a new or completed URL) and starts; loading stays visible until
                        // onPrepared or buffering end hides it.
                        owner.videoView.setVideoPath(String
                            .format("%s%s", owner.hostUrl, owner.currentUrl.getUrl()));
                        owner.videoView.seekTo(owner.currentUrl.getPlayProgress());
                        owner.videoView.start();
                        // 显示载入界面
                        setLoadingVisible(owner, true);
                    }
                    break;
                }
                // 显示或隐藏loading区域
                case 9:
                {
                    // The flag from setLoadingVisible arrives as a Boolean in msg.obj.
                    boolean ret = (Boolean)msg.obj;
                    if (owner.loadRootLayout != null)
                    {
                        owner.loadRootLayout.setVisibility(ret ? View.VISIBLE : View.GONE);
                    }
                    // Speed reports start or stop only while the seek bar is hidden; a start
                    // cancels any running report first and binds the new one to this handler,
                    // which receives it as message 10.
                    if (ret)
                    {
                        if (!owner.videoCtrlRoot.isShown())
                        {
                            VodLoader.getInstance().cancelSpeed();
                            VodLoader.getInstance().startSpeed(this);
                        }
                    }
                    else
                    {
                        if (!owner.videoCtrlRoot.isShown())
                        {
                            VodLoader.getInstance().cancelSpeed();
                        }
                    }
                    break;
                }
                // 下载速度
                case 10:
                {
                    // The speed text goes to whichever of the loading area and the seek bar is
                    // visible, possibly both.
                    String text = (String)msg.obj;
                    if (owner.loadRootLayout.isShown())
                    {
                        owner.loadSpeedText.setText(text);
                    }

                    if (owner.videoCtrlRoot.isShown())
                    {
                        owner.speedText.setText(text);
                    }
                    break;
                }
                // close seekbar
                case 13:
                {
                    // Hiding the bar also stops its refresh and any pending seek, so a target
                    // previewed but not yet applied is dropped.
                    Utils.removeMsg(this, 12);
                    Utils.removeMsg(this, 11);
                    owner.videoCtrlRoot.setVisibility(View.GONE);
                    break;
                }
                // update seekbar
                case 11:
                {
                    // Refreshes the bar from the player and posts itself again one second later;
                    // the loop ends only when a key press, message 13, completion or execDestroy
                    // removes it.
                    updateSeekBar(owner);
                    Utils.sendMsg(this, 11,
                        1000L);
                    break;
                }
                // seek to selected position
                case 12:
                {
                    // left and right key handled
                    setOpIcon(owner, false, 0);
                    // if we play to end then minus 30s
                    if (owner.currentPositionMs == owner.durationMs)
                    {
                        // When the seek was clamped to the very end, back off one step so playback
                        // resumes just before the end instead of finishing at once. With a 3600000
                        // ms clip, it resumes at 3570000; a clip shorter than a step restarts at 0.
                        owner.currentPositionMs = Math.max(0, owner.currentPositionMs - owner.seekStepMs);
                    }
                    // start() resumes playback even if it was paused before the seek, and the
                    // one-second refresh begins again.
                    owner.videoView.seekTo(owner.currentPositionMs);
                    owner.videoView.start();
                    Utils.sendMsg(this, 11,
                        1000L);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
