/*
 * Named process exit codes, each constant holding a fixed integer status.
 */
package log;

public enum ExitStatus {
	SQL(1),FILE(2),THREAD(3);
	private final int statusCode;
	private ExitStatus(int statusCode) {
		this.statusCode = statusCode;
	}
	
	public int getStatusCode() {
		return this.statusCode;
	}
}
