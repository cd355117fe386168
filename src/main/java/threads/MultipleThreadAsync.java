package threads;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Implement {@link Thread} that execute multiple threads at the same time.
 */
@ToString
@EqualsAndHashCode
public class MultipleThreadAsync extends ThreadBase {
    /**
     * Counts threads that finished, whether or not they were interrupted. Reaching threads.size()
     * fires the all-threads notification.
     */
    private final AtomicInteger finishedThreads;

    /**
     * Constructor which initialize all threads which are needed to execution.
     *
     * @param runnables threads that must be returned before completing whole thread.
     */
    public MultipleThreadAsync(String name, @NonNull Runnable... runnables) {
        super(name);

        List<Thread> threads = new LinkedList<>();

        for (Runnable runnable : runnables) {
            AsyncThread thread = new AsyncThread(runnable);
            // Daemon threads do not keep the JVM running.
            thread.setDaemon(true);
            threads.add(thread);
        }

        this.finishedThreads = new AtomicInteger(0);
        super.setThreads(threads);
    }

    @RequiredArgsConstructor
    @Data
    private class AsyncThread extends Thread {
        private final Runnable runnable;

        @Override
        public void run() {
            try {
                this.runnable.run();
            } finally {
                // All-done fires before this thread's progress update. With 3 runnables, the third
                // finish gives 3, notifies all, then reports 3/3. A runnable that throws still
                // counts as finished.
                if (MultipleThreadAsync.this.finishedThreads.addAndGet(1) == MultipleThreadAsync.this.threads.size()) {
                    notifyOnEndOfAllThreads();
                }

                notifyOnEndOfOneThread();
            }
        }
    }
}
