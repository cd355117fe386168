/*
 * Contract for a log destination: it reports and checks the levels it accepts, formats and
 * processes messages, and can be closed.
 */
package log.interfaces;

import java.util.Collection;

import log.LogLevel;

public interface ILogHandler {
    Collection<LogLevel> getLevelsListening();

    void setLogMessageFormatter(ILogMessageFormatter logMessageFormatter);

    void processMessage(ILogMessage logMessage);
    void closeHandler();
    boolean isListeningOn(LogLevel level);

}
