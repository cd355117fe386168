package threads;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import threads.interfaces.ICompletionNotifier;
import threads.interfaces.ICompletionNotifierByThread;
import threads.interfaces.IMultipleThreadHandler;

/**
 * Shared base for handlers. Subclasses supply their threads through setThreads, which also fixes
 * the progress denominator.
 */
@ToString
@EqualsAndHashCode
public abstract class ThreadBase implements IMultipleThreadHandler {
    protected List<Thread> threads;
    String name;
    /**
     * The sets register the same notifier once, and a notifier may be added while the workers
     * call the others.
     */
    protected final Collection<ICompletionNotifier> completionNotifiers = new CopyOnWriteArraySet<>();
    protected final Collection<ICompletionNotifierByThread> completionNotifierByThreads = new CopyOnWriteArraySet<>();
    /**
     * Only grows. Progress is completedThreadsCount / count.
     */
    protected int completedThreadsCount;
    protected int count;

    public ThreadBase(String name) {
        this.name = name;
    }

    protected void setThreads(List<Thread> threads) {
        this.threads = threads;
        this.count = threads.size();
    }

    /**
     * Sets the priority of all threads; values outside the range 1..10 are ignored.
     *
     * @param priority Thread threads priority.
     */
    @Override
    public void setPriority(int priority) {
        if (priority < 1 || priority > 10) {
            return;
        }
        threads.forEach(thread -> thread.setPriority(priority));
    }

    /**
     * Interrupt all threads.
     */
    @Override
    public void interrupt() {
        this.threads.forEach(Thread::interrupt);
    }

    /**
     * Execute all {@link Thread}s.
     */
    @Override
    public void execute() {
        // A Thread starts only once, so a second execute() throws IllegalThreadStateException.
        this.threads.forEach(Thread::start);
    }

    /**
     * Implement functional that notify implement {@link ICompletionNotifier}
     * {@link ICompletionNotifier#notifyOnCompletition()} when all threads execution will be completed.
     */
    protected void notifyOnEndOfAllThreads() {
        // Runs on the calling thread without locking.
        this.completionNotifiers.forEach(ICompletionNotifier::notifyOnCompletition);
    }

    protected void notifyOnEndOfOneThread() {
        // The lock serialises increments from concurrent workers, so each gets its own value: the
        // second of 4 sees 0.5. Listeners run while the lock is held.
        synchronized (this.completionNotifierByThreads) {
            double progress = (double) ++this.completedThreadsCount / this.count;
            this.completionNotifierByThreads.forEach((notifier) -> notifier.onOneThreadEnd(progress));
        }
    }

    /**
     * Add new {@link ICompletionNotifier} which will be notified on end of all threads.
     *
     * @param completionNotifier example {@link ICompletionNotifier}
     */
    @Override
    public void addCompletionNotifier(ICompletionNotifier completionNotifier) {
        this.completionNotifiers.add(completionNotifier);
    }

    @Override
    public void addCompletionNotifierByThread(ICompletionNotifierByThread completionNotifier) {
        this.completionNotifierByThreads.add(completionNotifier);
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
