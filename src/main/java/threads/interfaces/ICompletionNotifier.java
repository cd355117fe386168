/*
 * Single-method callback for being told that some work has finished.
 */
package threads.interfaces;

public interface ICompletionNotifier
{
	void notifyOnCompletition();
}
