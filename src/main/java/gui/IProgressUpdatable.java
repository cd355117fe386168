/*
 * Receives progress values and a title text from long-running work, for display.
 */
package gui;

public interface IProgressUpdatable {

    void addProgress(double progress);

    void setProgressTitle(String progressTitle);

}
