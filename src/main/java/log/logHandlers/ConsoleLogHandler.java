/*
 * Prints each message it listens to on standard output as a single line, using the formatter
 * inherited from the base handler. Being a base handler, it registers itself for closing when
 * constructed. Closing has nothing to release.
 */
package log.logHandlers;

import log.LogLevel;
import log.interfaces.ILogMessage;

import lombok.NonNull;

/**
 * Class handling the logging to the console
 */

public class ConsoleLogHandler extends BaseHandler {

    /**
     * Public array of default level
     */
    public static final LogLevel DEFAULT_LEVELS[] = {LogLevel.ALL};

    /**
     * {@inheritDoc}
     */
    public ConsoleLogHandler(@NonNull LogLevel... logLevels) {
        super(logLevels);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void processMessage(ILogMessage logMessage) {
        // The current formatter is read on every call, so a formatter set later applies from the
        // next message on.
        System.out.println(logMessageFormatter.formatLogMessage(logMessage));
    }

    /**
     * Do nothing
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void closeHandler() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return String.format("Console handler %s", super.toString());
    }
}
