/*
 * Fixed set of log levels, built only by the static constants below, each with a display message
 * and a numeric key; equality and hashing use an id assigned in construction order, not the key.
 */
package log;

import java.util.Collection;

import tools.ArrayTools;

public class LogLevel {
	private static byte level_count = 0;
	public final static LogLevel ALL = new LogLevel("Unspecified",0),
								 CRITICAL = new LogLevel("Critical",1),
								 EXCEPTION = new LogLevel("Exception",2), 
								 INFO = new LogLevel("Information",3), 
								 INFO_DIALOG = new LogLevel("Information",3);
	private final String message;
	/**
	 * Ids follow declaration order (ALL 0 through INFO_DIALOG 4), so INFO and INFO_DIALOG are
	 * unequal even though they share the message "Information" and key 3.
	 */
	private final int id = level_count++;
	
	private final int key;
	private LogLevel(final String message, final int key) {
		this.message = message;
		this.key = key;
	}
	
	@Override
	public String toString() {
		return message;
	}
	
	@Override
	public int hashCode() {
		return Integer.hashCode(this.id);
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof LogLevel) {
			LogLevel other = (LogLevel) obj;
			return this.id == other.id;
		}
		return false;
	}

	/** 
	 * Returns collection containing all log levels
	 * */
	public static Collection<LogLevel> getAllLevels(){
		return ArrayTools.toCollection(new LogLevel[] {ALL, CRITICAL, EXCEPTION, INFO, INFO_DIALOG});
	}
	
	public int getKey() {
		return key;
	}
}
