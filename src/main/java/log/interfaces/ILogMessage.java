/*
 * Read-only view of a log entry, except that its time string can be set afterward.
 */
package log.interfaces;

import log.LogLevel;

public interface ILogMessage {
    void setLogTime(String logTime);

    String getCaption();

    LogLevel getLogLevel();

    String getMessage();

    Exception getException();

    String getLogTime();
}
