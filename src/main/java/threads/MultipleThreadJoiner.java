package threads;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import log.LogLevel;
import log.Logger;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Implement {@link Thread} that hold execution of other thread until it's return.
 */
@ToString
@EqualsAndHashCode
public class MultipleThreadJoiner extends ThreadBase implements Runnable {
    /**
     * Sized to the runnable count. execute() waits until every LatchThread has counted down.
     */
    private final CountDownLatch countDownLatch;

    /**
     * Constructor which initialize all threads which are needed to execution.
     *
     * @param runnables threads that must be returned before completing whole thread.
     */
    public MultipleThreadJoiner(String name, @NonNull Runnable... runnables) {
        super(name);

        List<Thread> threads = new LinkedList<>();
        // With zero runnables the latch starts at zero, so execute() returns at once and still
        // notifies completion.
        this.countDownLatch = new CountDownLatch(runnables.length);
        for (Runnable runnable : runnables) {
            LatchThread thread = new LatchThread(this.countDownLatch, runnable);
            thread.setDaemon(true);
            threads.add(thread);
        }

        super.setThreads(threads);
    }

    @Override
    public void execute() {
        super.execute();

        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            Logger.INSTANCE.log(LogLevel.EXCEPTION, "Thread interrupted", ex);
        }

        notifyOnEndOfAllThreads();
    }

    @Override
    public void run() {
        this.execute();
    }

    @RequiredArgsConstructor
    private class LatchThread extends Thread {
        private final CountDownLatch countDownLatch;
        private final Runnable runnable;

        @Override
        public void run() {
            try {
                this.runnable.run();
            } finally {
                // Counting down first can wake execute(), so all-done may be notified before this
                // thread's progress call. A runnable that throws still counts as ended.
                this.countDownLatch.countDown();
                MultipleThreadJoiner.this.notifyOnEndOfOneThread();
            }
        }
    }
}
