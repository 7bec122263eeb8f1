/*
 * Base class whose two constructors accept an optional scheduler and keep no state.
 */
package app.rx.ops;

import rx.Scheduler;

public class SchedulerBase {

    public SchedulerBase() {
    }

    public SchedulerBase(Scheduler scheduler) {
    }
}
