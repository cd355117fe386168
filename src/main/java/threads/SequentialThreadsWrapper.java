/*
 * Runs runnables one after another, each wrapped in its own joiner, reporting progress after each
 * one and completion after the last.
 */
package threads;

import java.util.Collection;
import java.util.LinkedList;

import lombok.NonNull;

import threads.interfaces.IMultipleThreadHandler;

public class SequentialThreadsWrapper extends ThreadBase {
    private final Collection<IMultipleThreadHandler> handlers;

    public SequentialThreadsWrapper(@NonNull String name, @NonNull Runnable... runnables) {
        // The name is a format pattern given the runnable count; for example, "Copying %d items"
        // with 3 runnables becomes "Copying 3 items".
        super(String.format(name, runnables.length));

        this.handlers = new LinkedList<>();

        for (int i = 0; i < runnables.length; i++) {
            this.handlers.add(new MultipleThreadJoiner(String.format("%d. job", i), runnables[i]));
        }

        // Set directly because setThreads is never called here; with 4 runnables, progress steps
        // through 0.25, 0.5, 0.75 and 1.0.
        super.count = runnables.length;
    }

    @Override
    public void execute() {
        for (IMultipleThreadHandler monitor : this.handlers) {
            // Blocks until this joiner's runnable ends, so the next one starts only afterwards.
            monitor.execute();
            notifyOnEndOfOneThread();
        }

        notifyOnEndOfAllThreads();
    }

    /**
     * The threads belong to the joiners, so both calls are passed on to them.
     */
    @Override
    public void setPriority(int priority) {
        this.handlers.forEach(handler -> handler.setPriority(priority));
    }

    @Override
    public void interrupt() {
        this.handlers.forEach(IMultipleThreadHandler::interrupt);
    }
}
