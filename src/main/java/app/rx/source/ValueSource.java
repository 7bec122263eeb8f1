package app.rx.source;

/**
 * A source of a single value, as SingleCacheOp takes it.
 */
public interface ValueSource {
}
