/*
 * Callback for list item key, click and selection events, each given with the item position, plus
 * a release method.
 */
package app.vod.listener;

import android.view.KeyEvent;
import android.view.View;

public interface ItemEventListener {
    void onItemKey(View v, int position, KeyEvent event, int keyCode);

    void onItemClick(View v, int position);

    void onItemSelected(View v, int position);

    void release();
}
