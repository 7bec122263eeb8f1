package app.vod.adapter;

/**
 * Posted after the right-hand kinds change to mark the kind at position once layout has run.
 */
public class RightRefreshTask extends KindSelectRunnable {

    /**
     * All behaviour comes from KindSelectRunnable, given a RightKindAdapter.
     */
    public RightRefreshTask(RightKindAdapter adapter, int position) {
        super(adapter, position);
    }
}
