package app.vod.listener;

/**
 * Receives a translation reply for the query, whose lines are split by the delimiter.
 */
public interface TranslateCallback {
    /**
     * Split data on this delimiter, not on a fixed separator.
     */
    void onTranslated(String query, String data, String delimiter);
}
