/*
 * Drives a three-pane TV browsing screen: a left list of top-level kinds, a right list of
 * sub-kinds and a six-column grid of movies with a title and page line above it. Loader results
 * arrive as messages on MessageHandler, whose codes chain together: 1 fills the left list and asks
 * for the first kind's sub-kinds, 2 fills the right list and sets currentKind before sending 5, 5
 * asks for movies with reply code 3, and 3 fills the grid. The three static listener classes react
 * to D-pad keys by blocking focus in one pane's root and unblocking it in another. At any moment
 * the pane whose root allows FOCUS_AFTER_DESCENDANTS is the active one, and onResume relies on
 * that to restore its selection. execDestroy cancels loader work and cuts the back-references held
 * by the handler, popup and adapters.
 */
package app.detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.zalvetor.MainActivity;
import com.sotv.cr.vod.R;

import app.focus.FocusAnimator;

import app.vod.adapter.MainKindAdapter;
import app.vod.adapter.KindSelectRunnable;
import app.vod.adapter.MainMovieAdapter;
import app.vod.adapter.PendingIndexRunnable;
import app.vod.adapter.RightKindAdapter;
import app.vod.adapter.RightRefreshTask;
import app.vod.listener.ItemEventListener;
import app.vod.VodLoader;

import app.dialog.account.FilterWindow;
import app.dialog.account.GridSpacingDecoration;
import app.dialog.account.MainMenuPopup;

import app.fragment.LifecycleFragment;
import app.fragment2.FragmentStack;

import java.util.Calendar;
import java.util.List;

public class VodMainFragment extends LifecycleFragment
{
    /**
     * Log tag shared by the fragment and its static listener classes.
     */
    public static final String TAG = VodMainFragment.class.getSimpleName();
    
    /**
     * Inflated only once and then kept, so a later onCreateView returns the same view tree,
     * adapters and data instead of rebuilding them.
     */
    public View rootView;
    
    /**
     * The left pane's root; its descendant focusability shows whether the left pane is the active
     * one.
     */
    public FrameLayout leftKindRoot;
    
    public RecyclerView leftKindList;
    
    public MainKindAdapter leftAdapter;
    
    /**
     * The right pane's root; it is unblocked only while the right pane is active.
     */
    public FrameLayout rightKindRoot;
    
    public RecyclerView rightKindList;
    
    public RightKindAdapter rightAdapter;
    
    /**
     * The grid's root; when it allows FOCUS_AFTER_DESCENDANTS, onResume treats the grid as the
     * active pane.
     */
    public FrameLayout contentRoot;
    
    public RecyclerView contentList;
    
    public MainMovieAdapter contentAdapter;
    
    public TextView kindTitleView;
    
    public TextView pageInfoView;
    
    /**
     * The sub-kind whose movies the grid shows. It is set by message 2, by a right-list selection,
     * or from the filter in message 5, and the UP and DOWN paging keys do nothing while it is
     * null.
     */
    public VODKind currentKind;
    
    /**
     * Created in onCreate and passed to every loader request, so replies come back through
     * handleMessage. execDestroy clears it.
     */
    public MessageHandler messageHandler;
    
    /**
     * Created in onCreate, before onCreateView attaches them to the three adapters.
     */
    public ItemEventListener leftListener, contentListener, rightListener;
    
    /**
     * When this is non-null and its kid is set, movie loads use its selectedKind and kid in place
     * of currentKind and an empty keyword.
     */
    public FilterWindow filterDialog;
    
    public MainMenuPopup menuPopup;
    
    /**
     * The same singleton that the listeners fetch with VodLoader.getInstance(); here it is used
     * only to cancel work in execDestroy.
     */
    public VodLoader vodManager;
    
    public VodMainFragment()
    {
        
    }
    
    /**
     * Teardown runs in a fixed order: drop the fragment from the stack, cancel both loader
     * requests, then unlink the popup, the two kind adapters and the handler, so none of them
     * keeps a reference back to this fragment.
     */
    @Override
    public void execDestroy()
    {
        super.execDestroy();
        MLog.d(TAG, "execExDestroy");
        
        FragmentStack.getInstance().removeFragment(this);
        
        // Both requests are cancelled before vodManager is nulled, because after that point this
        // method has no reference left to cancel them with.
        vodManager.cancelInitKindMovies();
        vodManager.cancelScanMoviesForServer();
        
        vodManager = null;
        
        // The popup, its click listener and the listener's window link are all cleared, so the
        // popup no longer reaches the fragment or the activity.
        if(null != menuPopup)
        {
            menuPopup.fragment = null;
            menuPopup.activity = null;
            if(null != menuPopup.clickListener)
            {
                menuPopup.clickListener.window = null;
                menuPopup.clickListener = null;
            }
            menuPopup = null;
        }
        
        // Each adapter loses its RecyclerView and listener before release() is called and the
        // field is cleared.
        if(null != leftAdapter)
        {
            leftAdapter.recyclerView = null;
            leftAdapter.itemListener = null;
            leftAdapter.release();
            leftAdapter = null;
        }
        if(null != rightAdapter)
        {
            rightAdapter.recyclerView = null;
            rightAdapter.itemListener = null;
            rightAdapter.release();
            rightAdapter = null;
        }
        
        // removeCallbacksAndMessages(null) drops every pending message, including a queued code 5.
        // Clearing fragment turns any message already being dispatched into a no-op through the
        // null check in handleMessage.
        if(null != messageHandler)
        {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler.fragment = null;
            messageHandler = null;
        }
    }
    
    @Override
    public void execStop()
    {
        super.execStop();
        MLog.d(TAG, "execExStop");
    }
    
    /**
     * A static class with an explicit fragment field, so the link can be cut in execDestroy; every
     * message is ignored once fragment is null.
     */
    public static class MessageHandler extends Handler
    {
        public VodMainFragment fragment;
        
        public MessageHandler(VodMainFragment fragment)
        {
            this.fragment = fragment;
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            if(fragment == null)
            {
                return;
            }
            
            Bundle bundle;
            switch (msg.what)
            {
                // Top-level kinds arrived: replace the left list, select row 0, then ask the
                // loader for the sub-kinds of the first kind.
                case 1:
                {
                    bundle = msg.getData();
                    if(null != bundle)
                    {
                        if(null != fragment.leftAdapter)
                        {
                            // A missing list is stored as null and counted as zero items, so the
                            // sub-kind request below is skipped.
                            List datas = bundle.getParcelableArrayList(fragment.getString(R.string.load_datas));
                            
                            // The old list is emptied and dropped before the new one takes its
                            // place.
                            if(null != fragment.leftAdapter.kinds)
                            {
                                fragment.leftAdapter.kinds.clear();
                                fragment.leftAdapter.kinds = null;
                            }
                            fragment.leftAdapter.kinds = datas;
                            fragment.leftAdapter.itemCount = datas == null ? 0 : datas.size();
                            fragment.leftAdapter.notifyDataSetChanged();
                            // The selection is posted so that it runs after this message is
                            // handled, once the change notified above has had a chance to lay out
                            // the rows.
                            fragment.leftAdapter.recyclerView.post(new KindSelectRunnable(fragment.leftAdapter, 0));
                            
                            if(fragment.leftAdapter.itemCount > 0)
                            {
                                VODKind kind = null;
                                // If get(0) throws, the exception is swallowed and kind stays
                                // null; loadKindsForPid is then still called with null.
                                try
                                {
                                    kind = fragment.leftAdapter.kinds.get(0);
                                }
                                catch (Exception e)
                                {
                                }
                                VodLoader.getInstance()
                                        .loadKindsForPid(fragment.getContext(), fragment.messageHandler, kind);
                            }
                        }
                    }
                    break;
                }
                // Sub-kinds arrived: replace the right list, select row 0, make the first sub-kind
                // current and send message 5 to load its movies.
                case 2:
                {
                    bundle = msg.getData();
                    if(null != bundle)
                    {
                        RightKindAdapter tmpAdapter = fragment.rightAdapter;
                        if(null != tmpAdapter)
                        {
                            
                            List datas = bundle.getParcelableArrayList(fragment.getString(R.string.load_datas));
                            
                            if(null != tmpAdapter.kinds)
                            {
                                tmpAdapter.kinds.clear();
                                tmpAdapter.kinds = null;
                            }
                            tmpAdapter.kinds = datas;
                            tmpAdapter.itemCount = datas == null ? 0 : datas.size();
                            tmpAdapter.notifyDataSetChanged();
                            
                            tmpAdapter.recyclerView.post(new RightRefreshTask(tmpAdapter, 0));
                        }
                        
                        if(fragment.rightAdapter.itemCount > 0)
                        {
                            VODKind kind = null;
                            try
                            {
                                kind = fragment.rightAdapter.kinds.get(0);
                            }
                            catch (Exception e)
                            {
                            }
                            // currentKind must be set before message 5 is sent, because case 5
                            // reads it to choose what to load.
                            fragment.currentKind = kind;
                            
                            Utils.sendMsg(fragment.messageHandler, 5);
                        }
                    }
                    break;
                }
                
                // A page of movies arrived: replace the grid contents and move to index 0. If the
                // page is empty while the grid is active, focus goes back to the right pane. Then
                // the title and page text are updated.
                case 3:
                {
                    bundle = msg.getData();
                    if(null != bundle)
                    {
                        if(null != fragment.contentAdapter)
                        {
                            List datas = bundle.getParcelableArrayList(fragment.getString(R.string.load_datas));
                            
                            if(null != fragment.contentAdapter.movies)
                            {
                                fragment.contentAdapter.movies.clear();
                                fragment.contentAdapter.movies = null;
                            }
                            fragment.contentAdapter.movies = datas;
                            fragment.contentAdapter.itemCount = datas == null ? 0 : datas.size();
                            fragment.contentAdapter.notifyDataSetChanged();
                            
                            // Index 0 is applied in a posted runnable, after this message is
                            // handled.
                            fragment.contentAdapter.recyclerView.post(new PendingIndexRunnable(fragment.contentAdapter, 0));
                            
                            // empty page while the content list has focus: move focus back to the right kinds
                            if(fragment.contentAdapter.itemCount <= 0 &&
                                    fragment.contentRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS)
                            {
                                
                                // This hand-off matches DPAD_LEFT in ContentItemListener: hide the
                                // grid border, tell focusListener, take focus off the grid and
                                // block it, then give focus to the right pane.
                                fragment.contentAdapter.setFocusBorderVisible(false);
                                if(null != fragment.contentAdapter.focusListener)
                                {
                                    fragment.contentAdapter.focusListener.onFocusChanged(fragment.contentAdapter, false);
                                }
                                
                                FocusAnimator.setFocus(fragment.contentRoot, false, false);
                                FocusAnimator.setFocus(fragment.contentList, false, false);
                                fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                
                                FocusAnimator.setFocus(fragment.rightKindRoot, true, false);
                                FocusAnimator.setFocus(fragment.rightKindList, true, true);
                                
                                // The right root stays blocked until this posted runnable runs,
                                // after the focus changes above; only then is it unblocked and
                                // restoreFocus called.
                                fragment.rightKindList.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        fragment.rightKindRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                        fragment.rightAdapter.restoreFocus();
                                    }
                                });
                                
                            }
                            
                            // Text up to and including the first '|' gets the big size and the
                            // rest gets the small size. For "Movies|12", indexOf gives 6 and
                            // firstIndex becomes 7, so "Movies|" is big and "12" is small. Without
                            // a '|', -1 becomes 0, the big span is empty and the whole string is
                            // small.
                            String kindInfo = bundle.getString(fragment.getString(R.string.kind_info_key));
                            int firstIndex = kindInfo.indexOf("|");
                            ++firstIndex;
                            
                            SpannableString infoSpan = new SpannableString(kindInfo);
                            // getDimension returns pixels, and the cast truncates the value for
                            // AbsoluteSizeSpan's pixel size.
                            int mainSize = (int) fragment.getResources().getDimension(R.dimen.main_kind_big_textsize);
                            infoSpan.setSpan(new AbsoluteSizeSpan(mainSize), 0, firstIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            firstIndex = firstIndex >= 0 ? firstIndex : 0;
                            int smallSize = (int) fragment.getResources().getDimension(R.dimen.main_kind_small_textsize);
                            infoSpan.setSpan(new AbsoluteSizeSpan(smallSize),
                                    firstIndex,
                                    infoSpan.length(),
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            
                            fragment.kindTitleView.setText(infoSpan);
                            
                            fragment.pageInfoView.setText(bundle.getString(fragment.getString(R.string.page_info_key)));
                        }
                    }
                    
                    // This runs even when the bundle or adapter is missing. A reply ends the
                    // outstanding paging request, so the next UP or DOWN key may scan again. The
                    // cast relies on onCreate having created a ContentItemListener.
                    ContentItemListener contentListener = (ContentItemListener) fragment.contentListener;
                    contentListener.lastKeyCode = -1;
                    break;
                }
                
                // Loads movies for the current kind with reply code 3. An active filter first
                // replaces currentKind with its selected kind and supplies its kid as the keyword;
                // otherwise the keyword is empty.
                case 5:
                {
                    String keyword = "";
                    if(fragment.hasFilterDialog())
                    {
                        fragment.currentKind = fragment.filterDialog.selectedKind;
                        
                        keyword = fragment.filterDialog.kid;
                    }
                    VodLoader.getInstance()
                            .initKindMovies(fragment.currentKind,
                                    fragment.getContext(),
                                    fragment.messageHandler,
                                    3,
                                    keyword);
                    break;
                }
                
                // The toast is shown only when the int array has exactly four entries, which are
                // passed to showToast in order. A missing array or any other length is ignored.
                case 6:
                {
                    bundle = msg.getData();
                    if(null != bundle)
                    {
                        
                        int[] arr = bundle.getIntArray(fragment.getString(R.string.toast_params_key));
                        int length = arr == null ? 0 : arr.length;
                        if(length == 4)
                        {
                            FocusAnimator.showToast(fragment.getActivity(),
                                    bundle.getString(fragment.getString(R.string.info_key)),
                                    arr[0],
                                    arr[1],
                                    arr[2],
                                    arr[3]);
                        }
                    }
                    break;
                }
                // Filter options arrived: fill the category, area and language columns with index
                // 0 selected and rebuild the year column. Column focus moves to the category
                // column only while the popup is on screen.
                case 23:
                {
                    bundle = msg.getData();
                    if(null != bundle)
                    {
                        List categoryDatas = bundle.getParcelableArrayList(fragment.getString(R.string.load_filter_category_datas));
                        
                        List areaDatas = bundle.getParcelableArrayList(fragment.getString(R.string.load_filter_area_datas));
                        
                        List langDatas = bundle.getParcelableArrayList(fragment.getString(R.string.load_filter_language_datas));
                        
                        if(null != fragment.filterDialog)
                        {
                            fragment.filterDialog.categoryAdapter.setDatas(categoryDatas, 0);
                            fragment.filterDialog.areaAdapter.setDatas(areaDatas, 0);
                            fragment.filterDialog.langAdapter.setDatas(langDatas, 0);
                            
                            // year list: 41 entries based on the current year
                            fragment.filterDialog.yearAdapter.title = fragment.filterDialog.allLabel;
                            // The year list has 41 entries starting from the current year, as read
                            // when the data arrives. The adapter builds the labels from topNumber,
                            // itemCount and title.
                            fragment.filterDialog.yearAdapter.topNumber = Calendar.getInstance().get(Calendar.YEAR);
                            fragment.filterDialog.yearAdapter.itemCount = 41;
                            fragment.filterDialog.yearAdapter.selectedIndex = 0;
                            fragment.filterDialog.yearAdapter.notifyDataSetChanged();
                            
                            // While the popup is hidden, the columns are filled but no column
                            // takes focus.
                            if(fragment.filterDialog.popup.isShowing())
                            {
                                fragment.filterDialog.focusColumns(null,
                                        null,
                                        fragment.filterDialog.categoryRoot,
                                        fragment.filterDialog.categoryRecycler,
                                        fragment.filterDialog.categoryAdapter,
                                        null);
                            }
                        }
                    }
                    break;
                }
                
                default:
                {
                    break;
                }
            }
        }
    }
    
    /**
     * Each view and adapter is created only while its field is null, so a repeated call reuses
     * what the earlier call built. The listeners attached here come from onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        
        MLog.d(TAG, "onCreateView");
        FragmentActivity act = getActivity();
        
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.main_fragment, container, false);
        }
        
        if(leftKindRoot == null)
        {
            leftKindRoot = (FrameLayout) rootView.findViewById(R.id.main_kind_l_root);
        }
        
        if(rightKindRoot == null)
        {
            rightKindRoot = (FrameLayout) rootView.findViewById(R.id.main_kind_r_root);
        }
        
        if(contentRoot == null)
        {
            contentRoot = (FrameLayout) rootView.findViewById(R.id.main_content_root);
        }
        
        if(kindTitleView == null)
        {
            kindTitleView = (TextView) rootView.findViewById(R.id.main_content_kind_v);
        }
        
        if(pageInfoView == null)
        {
            pageInfoView = (TextView) rootView.findViewById(R.id.main_content_page_v);
        }
        
        if(leftKindList == null)
        {
            leftKindList = (RecyclerView) rootView.findViewById(R.id.main_kind_l_list);
            // Both kind panes are vertical, non-reversed lists.
            leftKindList.setLayoutManager(new LinearLayoutManager(getContext(),
                    LinearLayoutManager.VERTICAL,
                    false));
        }
        
        if(rightKindList == null)
        {
            rightKindList = (RecyclerView) rootView.findViewById(R.id.main_kind_r_list);
            
            rightKindList.setLayoutManager(new LinearLayoutManager(getContext(),
                    LinearLayoutManager.VERTICAL,
                    false));
        }
        
        if(contentList == null)
        {
            contentList = (RecyclerView) rootView.findViewById(R.id.main_content_list);
            // 6 columns
            contentList.setLayoutManager(new GridLayoutManager(act, 6));
            // The spacing decoration is given the same 6 columns as the grid layout.
            contentList.addItemDecoration(new GridSpacingDecoration(getContext(), 6));
        }
        
        if(leftAdapter == null)
        {
            leftAdapter = new MainKindAdapter(leftKindList);
            leftKindList.setAdapter(leftAdapter);
            
            leftAdapter.addRvItemListener(leftListener);
        }
        
        if(rightAdapter == null)
        {
            rightAdapter = new RightKindAdapter(getContext(), rightKindList);
            rightKindList.setAdapter(rightAdapter);
            
            rightAdapter.addRvItemListener(rightListener);
        }
        
        if(contentAdapter == null)
        {
            contentAdapter = new MainMovieAdapter(contentList);
            
            contentList.setAdapter(contentAdapter);
            
            contentAdapter.addRvItemListener(contentListener);
            
            // The grid starts with its focus border visible; the hand-off paths hide it when focus
            // leaves.
            contentAdapter.setFocusBorderVisible(true);
        }
        
        return rootView;
    }
    
    /**
     * Builds the menu popup once and reuses it, centred over rootView. rootView must already
     * exist, so this works only after onCreateView has run.
     */
    public void showMenuPopup()
    {
        if(menuPopup == null)
        {
            menuPopup = new MainMenuPopup(this);
        }
        
        menuPopup.popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");
        
        // The handler and the three listeners are made here, so they exist before onCreateView
        // attaches the listeners to their adapters.
        messageHandler = new MessageHandler(this);
        
        leftListener = new LeftKindItemListener(this);
        
        contentListener = new ContentItemListener(this);
        
        rightListener = new RightKindItemListener(this);
        
        vodManager = VodLoader.getInstance();
    }
    
    /**
     * The first pane found with FOCUS_AFTER_DESCENDANTS, checked in the order grid, right, left,
     * gets its stored selectedPosition selected again, but only when it has rows. The selection
     * runs in a posted runnable.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        
        MLog.d(TAG, "onResume");
        
        // The roots are read without null checks, so onCreateView must have set them before this
        // runs.
        if(contentRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS)
        {
            if((contentAdapter != null ? contentAdapter.itemCount : 0) > 0)
            {
                contentList.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        contentAdapter.selectPosition(contentAdapter.selectedPosition);
                    }
                });
            }
        }
        else if(rightKindRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS)
        {
            if((rightAdapter != null ? rightAdapter.itemCount : 0) > 0)
            {
                rightKindList.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        rightAdapter.selectPosition(rightAdapter.selectedPosition);
                    }
                });
            }
        }
        else if(leftKindRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS)
        {
            if((leftAdapter != null ? leftAdapter.itemCount : 0) > 0)
            {
                rightKindList.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        leftAdapter.selectPosition(leftAdapter.selectedPosition);
                    }
                });
            }
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        MLog.d(TAG, "onPause");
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
        MLog.d(LifecycleFragment.TAG, "onActivityCreated");
        MLog.d(TAG, "onActivityCreated");
    }
    
    /**
     * The filter is in force once a pick in the filter window has set its kid.
     */
    public boolean hasFilterDialog()
    {
        return filterDialog != null && filterDialog.kid != null;
    }
    
    /**
     * Drops the filter window, so the kinds in the lists are loaded again without it.
     */
    public void dropFilterDialog()
    {
        if(null != filterDialog)
        {
            // The popup is dismissed before its links are cleared. After this, hasFilterDialog is
            // false, so the next message 5 loads currentKind with an empty keyword.
            filterDialog.popup.dismiss();
            filterDialog.owner = null;
            filterDialog.popup = null;
            filterDialog.categoryRecycler = null;
            filterDialog.categoryRoot = null;
            filterDialog = null;
        }
    }
    
    /**
     * Handles the left pane: clicks do nothing, a new selection reloads the sub-kinds, MENU opens
     * the menu and RIGHT hands focus to the right pane.
     */
    public static class LeftKindItemListener implements ItemEventListener
    {
        public VodMainFragment fragment;
        
        public LeftKindItemListener(VodMainFragment fragment)
        {
            this.fragment = fragment;
        }
        
        @Override
        public void onItemClick(View view, int position)
        {
        
        }
        
        @Override
        public void onItemSelected(View view, int position)
        {
            MLog.d(TAG, String.format("PKind onItemSelected %d", position));
            if(fragment == null)
            {
                return;
            }
            
            // Selecting the row that is already selected does nothing, so focus returning to the
            // same row does not reload.
            if(position != fragment.leftAdapter.selectedPosition)
            {
                VodLoader vodManager = VodLoader.getInstance();
                
                // Both outstanding loader requests are cancelled before selectedPosition changes
                // and the new sub-kind request is made.
                vodManager.cancelScanMoviesForServer();
                vodManager.cancelInitKindMovies();
                
                fragment.leftAdapter.selectedPosition = position;
                
                // A new top-level kind drops the filter, as a new sub-kind does.
                fragment.dropFilterDialog();
                
                vodManager = VodLoader.getInstance();
                
                // A position outside kinds leaves kind null, and the request is still sent with
                // null.
                VODKind kind = null;
                try
                {
                    kind = fragment.leftAdapter.kinds.get(position);
                }
                catch (Exception e)
                {
                }
                vodManager.loadKindsForPid(fragment.getContext(),
                        fragment.messageHandler,
                        kind);
            }
        }
        
        @Override
        public void onItemKey(View v, int position, KeyEvent event, int keyCode)
        {
            if(fragment == null)
            {
                return;
            }
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_MENU:
                {
                    fragment.showMenuPopup();
                    break;
                }
                // Moves to the right pane only when it has rows. The left row's text colour is
                // reset, the left root is blocked, and the right pane is focused; restoreFocus and
                // unblocking the right root happen in a posted runnable.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                {
                    if(fragment.rightAdapter.itemCount > 0)
                    {
                        // reset the text colour of the selected left kind
                        MainKindAdapter.KindViewHolder holder =
                                (MainKindAdapter.KindViewHolder) fragment.leftAdapter.recyclerView.findViewHolderForAdapterPosition(fragment.leftAdapter.selectedPosition);
                        if(null != holder)
                        {
                            holder.textView.setTextColor(fragment.leftAdapter.textColor);
                        }
                        
                        FocusAnimator.setFocus(fragment.leftKindRoot, false, false);
                        FocusAnimator.setFocus(fragment.leftKindList, false, false);
                        fragment.leftKindRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        
                        FocusAnimator.setFocus(fragment.rightKindRoot, true, false);
                        
                        fragment.contentList.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                fragment.rightAdapter.restoreFocus();
                                fragment.rightKindRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            }
                        });
                    }
                    
                    break;
                }
                default:
                    break;
            }
        }
        
        @Override
        public void release()
        {
            fragment = null;
        }
    }
    
    /**
     * Handles the grid: a click opens the detail screen, a selection records its position, UP and
     * DOWN at the grid's edges page through movies, and LEFT in column 0 returns focus to the
     * right pane.
     */
    public static class ContentItemListener implements ItemEventListener
    {
        
        public VodMainFragment fragment;
        
        /**
         * The paging key whose scan is still outstanding, or -1 when there is none. It is reset by
         * a different key and by reply message 3.
         */
        public int lastKeyCode;
        
        public ContentItemListener(VodMainFragment fragment)
        {
            this.fragment = fragment;
            lastKeyCode = -1;
        }
        
        @Override
        public void onItemClick(View view, int position)
        {
            if(null == fragment)
            {
                return;
            }
            
            // A position outside movies, or a null list, is caught here, and the click is then
            // ignored.
            VODMovie vodInfo = null;
            try
            {
                vodInfo = fragment.contentAdapter.movies.get(position);
            }
            catch (Exception e)
            {
            }
            
            if(null != vodInfo)
            {
                FragmentActivity act = fragment.getActivity();
                
                // The detail screen opens only when the host activity is a MainActivity.
                if(act instanceof MainActivity)
                {
                    ((MainActivity) act).changeFragment(DetailFragment.newInstance(fragment.getContext(), vodInfo));
                }
            }
        }
        
        @Override
        public void onItemSelected(View view, int position)
        {
            if(null == fragment)
            {
                return;
            }
            fragment.contentAdapter.selectedPosition = position;
        }
        
        @Override
        public void onItemKey(View view, int position, KeyEvent event, int keyCode)
        {
            if(fragment == null)
            {
                return;
            }
            
            VodLoader vodManager = VodLoader.getInstance();
            
            // Pressing a different key cancels any scan in flight, and the next paging key may ask
            // again. Repeats of the same key keep the running request.
            if(lastKeyCode != keyCode)
            {
                vodManager.cancelScanMoviesForServer();
                vodManager.cancelScanMovies();
                lastKeyCode = -1;
            }
            
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_MENU:
                {
                    fragment.showMenuPopup();
                    
                    break;
                }
                // Scans only from the first row, once per outstanding request. With spanCount 6,
                // position 3 scans and position 8 lets focus move within the grid. UP passes true
                // as the third scanMovies argument and DOWN passes false.
                case KeyEvent.KEYCODE_DPAD_UP:
                {
                    // 第一行
                    if(position < fragment.contentAdapter.spanCount && lastKeyCode != KeyEvent.KEYCODE_DPAD_UP &&
                            null != fragment.currentKind)
                    {
                        String keyword = "";
                        if(fragment.hasFilterDialog())
                        {
                            keyword = fragment.filterDialog.kid;
                        }
                        
                        vodManager.scanMovies(fragment.currentKind,
                                fragment.getContext(),
                                true,
                                false,
                                fragment.messageHandler,
                                3,
                                keyword);
                        // Recording the key blocks repeated UP presses from issuing more scans
                        // until the reply arrives.
                        lastKeyCode = keyCode;
                    }
                    break;
                }
                
                // With spanCount 6 and itemCount 20, position 2 only moves focus, while position 8
                // or 15 scans. With itemCount 4 the page has a single row, so position 2 scans.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                {
                    // on the first row of a page with more rows, DOWN just moves focus
                    if(!(position < fragment.contentAdapter.spanCount &&
                            fragment.contentAdapter.spanCount < fragment.contentAdapter.itemCount) &&
                            lastKeyCode != KeyEvent.KEYCODE_DPAD_DOWN &&
                            null != fragment.currentKind)
                    {
                        String keyword = "";
                        if(fragment.hasFilterDialog())
                        {
                            keyword = fragment.filterDialog.kid;
                        }
                        vodManager.scanMovies(fragment.currentKind,
                                fragment.getContext(),
                                false,
                                false,
                                fragment.messageHandler,
                                3,
                                keyword);
                        lastKeyCode = keyCode;
                    }
                    break;
                }
                
                // Column 0 is where position % spanCount == 0; with 6 columns that is 0, 6, 12.
                // There focus leaves the grid for the right pane, using the same steps as an empty
                // page in message 3.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                {
                    if(position % fragment.contentAdapter.spanCount == 0)
                    {
                        fragment.contentAdapter.setFocusBorderVisible(false);
                        if(null != fragment.contentAdapter.focusListener)
                        {
                            fragment.contentAdapter.focusListener.onFocusChanged(fragment.contentAdapter, false);
                        }
                        
                        FocusAnimator.setFocus(fragment.contentRoot, false, false);
                        FocusAnimator.setFocus(fragment.contentList, false, false);
                        fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        
                        FocusAnimator.setFocus(fragment.rightKindRoot, true, false);
                        FocusAnimator.setFocus(fragment.rightKindList, true, true);
                        
                        fragment.rightKindList.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                fragment.rightKindRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                fragment.rightAdapter.restoreFocus();
                            }
                        });
                    }
                    
                    break;
                }
                
                
                default:
                    break;
            }
        }
        
        @Override
        public void release()
        {
            fragment = null;
        }
    }
    
    /**
     * Handles the right pane: a new selection makes that sub-kind current and loads its movies,
     * LEFT returns focus to the left pane and RIGHT enters the grid.
     */
    public static class RightKindItemListener implements ItemEventListener
    {
        
        public VodMainFragment fragment;
        
        public RightKindItemListener(VodMainFragment fragment)
        {
            this.fragment = fragment;
        }
        
        @Override
        public void onItemClick(View view, int position)
        {
        
        }
        
        @Override
        public void onItemSelected(View view, int position)
        {
            MLog.d(TAG, "CKind onItemSelected " + position);
            
            if(null == fragment)
            {
                return;
            }
            
            // Selecting the current row again does nothing. Otherwise both loader requests are
            // cancelled, the filter is dropped and message 5 is sent with 100L, so the movies load
            // through case 5 with an empty keyword.
            if(position != fragment.rightAdapter.selectedPosition)
            {
                VodLoader vloader = VodLoader.getInstance();
                
                vloader.cancelScanMoviesForServer();
                
                vloader.cancelInitKindMovies();
                
                fragment.rightAdapter.selectedPosition = position;
                VODKind kind = null;
                try
                {
                    // A position outside kinds leaves currentKind null, and message 5 then loads
                    // with a null kind.
                    kind = fragment.rightAdapter.kinds.get(position);
                }
                catch (Exception e)
                {
                }
                fragment.currentKind = kind;
                
                fragment.dropFilterDialog();
                
                Utils.sendMsg(fragment.messageHandler, 5, 100L);
            }
        }
        
        @Override
        public void onItemKey(View v, int position, KeyEvent event, int keyCode)
        {
            if(fragment == null)
            {
                return;
            }
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_MENU:
                {
                    fragment.showMenuPopup();
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT:
                {
                    // Back to the top-level kinds: the chosen sub-kind stays tinted, and the left
                    // list gets focus on its chosen row once it is unblocked.
                    fragment.rightAdapter.clearFocus();
                    
                    FocusAnimator.setFocus(fragment.rightKindRoot, false, false);
                    FocusAnimator.setFocus(fragment.rightKindList, false, false);
                    fragment.rightKindRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    
                    FocusAnimator.setFocus(fragment.leftKindRoot, true, false);
                    fragment.leftKindList.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            fragment.leftKindRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            fragment.leftAdapter.restoreFocus();
                        }
                    });
                    break;
                }
                // Enters the grid only when it has movies. The border is hidden, right-pane focus
                // is cleared and its root is blocked; the grid root is unblocked in a posted
                // runnable, which then selects item 0 rather than the stored position.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                {
                    
                    MainMovieAdapter tmpAdapter = fragment.contentAdapter;
                    
                    if(tmpAdapter.itemCount > 0)
                    {
                        tmpAdapter.setFocusBorderVisible(false);
                        
                        fragment.rightAdapter.clearFocus();
                        
                        FocusAnimator.setFocus(fragment.rightKindRoot, false, false);
                        FocusAnimator.setFocus(fragment.rightKindList, false, false);
                        
                        fragment.rightKindRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        
                        FocusAnimator.setFocus(fragment.contentRoot, true, false);
                        fragment.contentList.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                fragment.contentAdapter.selectPosition(0);
                            }
                        });
                    }
                    
                    break;
                }
                default:
                    break;
            }
        }
        
        /**
         * Clearing fragment makes every later callback return at its null check.
         */
        @Override
        public void release()
        {
            fragment = null;
        }
    }
}
