/*
 * Tracks background jobs in one shared instance, where each job is an IMultipleThreadHandler
 * started on a new thread of its own. registerThread records a job by its integer key, hooks up
 * completion and progress callbacks, tells each registered Informable how many indicator-affecting
 * jobs are running, and then starts the job. The completion callback removes the job and reports
 * the new count. displayJobs builds a list row for each indicator-affecting job, and each row
 * stays until its job ends. Every access to the job set synchronizes on the set itself, because
 * callbacks reach it from worker threads.
 */
package threads;

import gui.controllers.JobItemController;
import gui.dialogs.DialogBase;
import gui.dialogs.FxmlDialog;
import gui.images.Images;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ListView;

import lombok.NonNull;

import threads.interfaces.IMultipleThreadHandler;
import threads.interfaces.Informable;

public class JobsMonitor {
    public static final JobsMonitor INSTANCE = new JobsMonitor();
    /**
     * Entries are equal by key alone, so the set holds at most one job per key.
     */
    private final Collection<JobHandler> runningThreads = new HashSet<>();
    private Collection<Informable> informators = new HashSet<>();

    private JobsMonitor() {
    }

    public void registerInformator(@NonNull Informable informable) {
        this.informators.add(informable);
    }

    /**
     * If the key is already present, the call returns at once and the new handler is neither
     * tracked nor executed. Both callbacks are added before the thread starts, so even a job that
     * finishes immediately is still removed and reported.
     */
    public void registerThread(int key, @NonNull IMultipleThreadHandler handler, boolean affectIndicator) {
        JobHandler jobHandler = new JobHandler(key, handler, affectIndicator);

        synchronized (runningThreads) {
            if (runningThreads.contains(jobHandler)) return;

            runningThreads.add(jobHandler);
        }

        handler.addCompletionNotifier(() -> {
            synchronized (runningThreads) {
                // Matches by handler identity rather than by key, so it removes the entry this
                // registration added.
                runningThreads.removeIf(jh -> jh.multipleThreadHandler == handler);

                if (jobHandler.isAffectIndicator()) {
                    // getThreadsCount takes the same lock again, which a Java monitor allows on
                    // the thread that already holds it.
                    informators.forEach(informable -> informable.countInfo(getThreadsCount()));
                }
            }
        });

        handler.addCompletionNotifierByThread(percentDone -> {
            jobHandler.progress = percentDone;
        });

        // For example, with one affecting job running, registering a second affecting job reports
        // 2, while a non-affecting job reports nothing.
        if (affectIndicator) {
            informators.forEach(informable -> informable.countInfo(getThreadsCount()));
        }

        Thread job = new Thread() {
            @Override
            public void run() {
                super.run();
                handler.execute();
            }
        };
        job.start();
    }

    /**
     * Counts only jobs flagged affectIndicator; for example, three running jobs with one unflagged
     * give 2.
     */
    private int getThreadsCount() {
        synchronized (runningThreads) {
            return (int) runningThreads.stream()
                    .filter(JobHandler::isAffectIndicator)
                    .count();
        }
    }

    public void displayJobs() throws IOException, DialogBase.DialogClosedException {
        ListView<Node> listView = new ListView<>();

        // A copy, as a job that completes meanwhile is removed from the set on its own thread.
        Collection<JobHandler> handlers;
        synchronized (runningThreads) {
            handlers = new ArrayList<>(runningThreads);
        }

        for (JobHandler handler : handlers) {
            if (!handler.isAffectIndicator()) continue;

            FXMLLoader loader = new FXMLLoader(getClass().getClassLoader().getResource("gui/fxmls/jobItem.fxml"));
            Parent root = loader.load();
            JobItemController controller = loader.getController();

            // Shows the last fraction the job reported, or zero if it has reported none yet.
            controller.setProgress(handler.progress);
            controller.setJobInfo(handler.getMultipleThreadHandler().getName());

            // These listeners stay on the handler after the dialog closes, so each opening of the
            // dialog adds another pair.
            handler.multipleThreadHandler.addCompletionNotifierByThread((percentDone) -> {
                handler.progress = percentDone;
                controller.setProgress(handler.progress);
            });
            // The removal is posted to the JavaFX application thread because the completion
            // callback runs on a worker thread.
            handler.multipleThreadHandler.addCompletionNotifier(() -> Platform.runLater(() -> listView.getItems().removeAll(root)));

            listView.getItems().add(root);
            listView.setPrefSize(400, 300);
        }

        FxmlDialog dialog = new FxmlDialog(listView);
        dialog.setTitle("Jobs list");
        dialog.setIcon(Images.VIEW);
        dialog.processDialog();
    }

    /**
     * Returns the live set, not a copy; inside this class every access locks on the set first.
     */
    public Collection<JobHandler> getRunningThreads() {
        return runningThreads;
    }

    /**
     * Replaces the collection that registerThread and the completion callbacks notify.
     */
    public void setInformators(Collection<Informable> informators) {
        this.informators = informators;
    }

    /**
     * Identity is the key alone; progress, handler and flag play no part in equals or hashCode.
     */
    private class JobHandler {
        private final int key;
        private double progress;
        private final IMultipleThreadHandler multipleThreadHandler;
        private final boolean affectIndicator;

        @Override
        public boolean equals(Object o) {
            if (o instanceof JobHandler) {
                JobHandler jobHandler = (JobHandler) o;

                return jobHandler.key == this.key;
            }

            return false;
        }

        @Override
        public int hashCode() {
            return Integer.hashCode(key);
        }

        @ConstructorProperties({"key", "multipleThreadHandler", "affectIndicator"})
        public JobHandler(int key, IMultipleThreadHandler multipleThreadHandler, boolean affectIndicator) {
            this.key = key;
            this.multipleThreadHandler = multipleThreadHandler;
            this.affectIndicator = affectIndicator;
        }

        public int getKey() {
            return this.key;
        }

        public double getProgress() {
            return this.progress;
        }

        public IMultipleThreadHandler getMultipleThreadHandler() {
            return this.multipleThreadHandler;
        }

        public boolean isAffectIndicator() {
            return this.affectIndicator;
        }

        public void setProgress(double progress) {
            this.progress = progress;
        }

        public String toString() {
            return "JobsMonitor.JobHandler(key=" + this.getKey() + ", progress=" + this.getProgress() + ", multipleThreadHandler=" + this.getMultipleThreadHandler() + ", affectIndicator=" + this.isAffectIndicator() + ")";
        }
    }
}
