/*
 * The one-argument constructor uses SchedulerBase's no-argument constructor, and the other passes
 * the scheduler through.
 */
package app.rx.ops;

import app.rx.source.ValueSource;

import rx.Scheduler;

public class SingleCacheOp extends SchedulerBase {

    public SingleCacheOp(ValueSource source) {
    }

    public SingleCacheOp(ValueSource source, Scheduler scheduler) {
        super(scheduler);
    }
}
