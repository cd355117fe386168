/*
 * Contract for a named handler of several threads: priority, interruption, execution and both
 * notifier kinds.
 */
package threads.interfaces;

public interface IMultipleThreadHandler
{
	void setPriority(int priority);
	void interrupt();
	String getName();
	
	void setName(String name);
	void execute();
	void addCompletionNotifier(ICompletionNotifier handler);
	void addCompletionNotifierByThread(ICompletionNotifierByThread handler);
}
