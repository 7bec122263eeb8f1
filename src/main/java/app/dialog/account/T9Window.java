/*
 * Shows a five-key directional pad popup for the search screen, where each D-pad direction or
 * center/Enter picks the label shown in one of five text views. The constructor inflates the
 * layout, reads size and offsets from dimensions, fills a fixed-order array of the five views,
 * attaches the key listener and requests focus on the content once the view's queue runs. On a key
 * press the listener highlights the pressed direction, looks the picked label up in the fragment's
 * pinyin or zhuyin key list and hands a match to the fragment's inputKey, then calls Utils.sendMsg
 * with the fragment's handler.
 */
package app.dialog.account;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.detail.SearchFragment;

import com.rendara.utils.Utils;
import com.sotv.cr.vod.R;

import app.focus.FocusAnimator;

public class T9Window {
    public PopupWindow popupWindow;
    public View contentView;
    public SearchFragment fragment;
    public TextView[] textViews;
    public int xOffset;
    public int yOffset;


    public T9KeyListener keyListener;

    public T9Window(SearchFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        this.fragment = fragment;
        contentView = LayoutInflater.from(activity).inflate(R.layout.t9_window, null);
        Resources res = fragment.getResources();
        xOffset = (int) res.getDimension(R.dimen.t9_window_lOffset);
        yOffset = (int) res.getDimension(R.dimen.t9_window_tOffset);
        // The key listener depends on this order: 0 center, 1 left, 2 up, 3 right, 4 down.
        textViews = new TextView[5];
        textViews[0] = (TextView) contentView.findViewById(R.id.t9_center_v);
        textViews[1] = (TextView) contentView.findViewById(R.id.t9_left_v);
        textViews[2] = (TextView) contentView.findViewById(R.id.t9_up_v);
        textViews[3] = (TextView) contentView.findViewById(R.id.t9_right_v);
        textViews[4] = (TextView) contentView.findViewById(R.id.t9_down_v);
        keyListener = new T9KeyListener(this);
        contentView.setOnKeyListener(keyListener);
        popupWindow = new PopupWindow(contentView,
                (int) res.getDimension(R.dimen.t9_window_width),
                (int) res.getDimension(R.dimen.t9_window_height)
        );
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Posting defers the focus request until the content view's message queue runs it, instead
        // of during construction before the popup is shown.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                FocusAnimator.setFocus(contentView, true, true);
            }
        });
    }

    public static class T9KeyListener implements View.OnKeyListener {

        public T9Window window;

        public T9KeyListener(T9Window window) {
            this.window = window;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            int action = event.getAction();
            // Key-up events are ignored, and every path returns false, so the event is never
            // consumed here and other handlers still see it.
            if (window == null || action != KeyEvent.ACTION_DOWN) {
                return false;
            }
            // Stays empty for keycodes not handled below, which skips highlighting and input
            // entirely.
            String key = "";
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    key = window.textViews[1].getText().toString();
                    window.contentView.setBackgroundResource(R.drawable.bg_t9_left);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    key = window.textViews[2].getText().toString();
                    window.contentView.setBackgroundResource(R.drawable.bg_t9_up);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    key = window.textViews[3].getText().toString();
                    window.contentView.setBackgroundResource(R.drawable.bg_t9_right);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    key = window.textViews[4].getText().toString();
                    // The down slot may carry no label, in which case its highlight is skipped and
                    // nothing is entered.
                    if (!TextUtils.isEmpty(key)) {
                        window.contentView.setBackgroundResource(R.drawable.bg_t9_down);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    key = window.textViews[0].getText().toString();
                    window.contentView.setBackgroundResource(R.drawable.bg_t9_middle);
                    break;
            }
            if (!TextUtils.isEmpty(key)) {
                // inputType 0 selects the pinyin list and any other value zhuyin; the label's
                // index in that list goes to inputKey, and a label found in neither still reaches
                // sendMsg below.
                String[] keys = (window.fragment.inputType == 0) ? window.fragment.pinyinKeys : window.fragment.zhuyinKeys;
                for (int i = 0, size = keys.length; i < size; i++) {
                    if (keys[i].equals(key)) {
                        window.fragment.inputKey(null, key, i);
                        break;
                    }
                }

                Utils.sendMsg(window.fragment.handler, 14, 300L);
                return false;
            }
            return false;
        }
    }
}
