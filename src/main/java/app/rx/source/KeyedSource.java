package app.rx.source;

/**
 * A source of values of type T looked up by keys of type K, as KeyedCacheOp takes it.
 */
public interface KeyedSource<T, K> {
}
