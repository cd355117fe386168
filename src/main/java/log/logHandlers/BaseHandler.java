package log.logHandlers;

import java.util.Collection;
import java.util.HashSet;

import log.LogLevel;
import log.LogMessage;
import log.interfaces.ILogHandler;
import log.interfaces.ILogMessageFormatter;

import lombok.NonNull;

import resources.Closable;
import resources.Resources;

import tools.ArrayTools;

/**
 * Base implementation of log handler.
 * Should be used as a parent class
 */
public abstract class BaseHandler extends Closable implements ILogHandler {

    /**
     * Log levels which should this handler listens to
     */
    private final Collection<LogLevel> logLevelsListening;

    /**
     * Message formatter
     */
    protected ILogMessageFormatter logMessageFormatter;

    /**
     * Default log message formatter
     */
    private static final ILogMessageFormatter DEFAULT_FORMATTER = new LogMessage.DefaultLogMessageFormatter();

    /**
     * Close priority of log handlers
     */
    private static final int DEFAULT_CLOSE_PRIORITY = 1;


    /**
     * Protected constructor.
     * Handler automatically adds it self to the resources which means that closeResources will be called in the end
     *
     * @param logLevels Log level list which this handler listens to
     */
    protected BaseHandler(@NonNull LogLevel... logLevels) {
        // Passes the shared log-handler close priority to Closable; every handler built on this
        // class uses the same value.
        super(DEFAULT_CLOSE_PRIORITY);
        // Copied into a HashSet, so duplicate levels collapse and later changes to the caller's
        // array do not affect this handler.
        logLevelsListening = new HashSet<>(ArrayTools.toCollection(logLevels));
        // Registering here means closeResources runs for every subclass, including short-lived
        // ones created per use.
        Resources.INSTANCE.addClosable(this);
        // All handlers share one default formatter until setLogMessageFormatter replaces it.
        logMessageFormatter = DEFAULT_FORMATTER;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<LogLevel> getLevelsListening() {
        return logLevelsListening;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        logLevelsListening.forEach(logLevel -> stringBuilder.append(logLevel).append(","));
        if (!logLevelsListening.isEmpty())
            stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), "");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void closeResources() {
        closeHandler();
        System.out.println(String.format("LogHandler closed: %s", toString()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isListeningOn(LogLevel logLevel) {
        // A handler that listens on ALL accepts every level, whatever else its set holds.
        return logLevelsListening.contains(logLevel) || logLevelsListening.contains(LogLevel.ALL);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLogMessageFormatter(ILogMessageFormatter logMessageFormatter) {
        // Stored as given; subclasses call through this field on every message.
        this.logMessageFormatter = logMessageFormatter;
    }
}
