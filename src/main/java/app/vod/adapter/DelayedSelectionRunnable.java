/*
 * Deferred focus step for JujiNumberAdapter: when run, it calls setSelection with the stored
 * index, but only if enabled was true.
 */
package app.vod.adapter;

public class DelayedSelectionRunnable implements Runnable {
    public final JujiNumberAdapter target;
    public final boolean enabled;
    public final int index;

    public DelayedSelectionRunnable(JujiNumberAdapter adapter, boolean enabled, int index) {
        target = adapter;
        this.enabled = enabled;
        this.index = index;
    }

    @Override
    public void run() {
        if (enabled) {
            target.setSelection(index);
        }
    }
}
