/*
 * Single-method callback that receives an int part value.
 */
package threads.interfaces;

public interface Informable
{
	void countInfo(int part);
}
