/*
 * Both constructors forward only the scheduler, or null when none is given, to SchedulerBase.
 */
package app.rx.ops;

import app.rx.source.KeyedSource;

import rx.Scheduler;

public class KeyedCacheOp<T, K> extends SchedulerBase {

    public KeyedCacheOp(KeyedSource<T, K> source) {
        super(null);
    }

    public KeyedCacheOp(KeyedSource<T, K> source, Scheduler scheduler) {
        super(scheduler);
    }
}
