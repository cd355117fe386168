/*
 * Turns a log entry, or only its exception part, into text.
 */
package log.interfaces;

public interface ILogMessageFormatter {
    String formatLogMessage(ILogMessage message);
    String formatException(ILogMessage message);
}
