/*
 * Single-method callback that receives a double each time one thread ends.
 */
package threads.interfaces;

public interface ICompletionNotifierByThread
{
	void onOneThreadEnd(double percentByThread);
}
