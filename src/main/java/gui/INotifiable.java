/*
 * No-argument callback; ImportController answers it by rerunning its load-status check.
 */
package gui;

public interface INotifiable {
    void invoke();
}
