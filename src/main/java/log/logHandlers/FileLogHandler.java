package log.logHandlers;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import log.LogLevel;
import log.interfaces.ILogMessage;

import lombok.NonNull;

/**
 * File handling class
 * Uses buffered wrter
 */

public class FileLogHandler extends BaseHandler {

    /**
     * Public array of default levels
     */
    public static final LogLevel DEFAULT_LEVELS[] = {LogLevel.ALL};

    /**
     * BufferedWriter for writing into file
     */
    private final BufferedWriter bufferedWriter;

    /**
     * Path to the file in which should we write logs
     */
    private final String path;

    /**
     * {@inheritDoc}
     */
    public FileLogHandler(String path, @NonNull LogLevel... logLevels) throws IOException {
        super(logLevels);
        // FileWriter without an append flag truncates any existing file at path.
        bufferedWriter = new BufferedWriter(new FileWriter(path));
        this.path = path;
    }

    /**
     * Method process the log message -> writing it into the file
     *
     * @param logMessage Message to be spitted out into the log
     */
    @Override
    public void processMessage(ILogMessage logMessage) {
        try {
            // Flushed after every entry so lines reach the file without waiting for close.
            bufferedWriter.write(logMessageFormatter.formatLogMessage(logMessage) + "\n");
            bufferedWriter.flush();
        } catch (IOException e) {
            // A write failure is only reported on stdout; the message is dropped and the handler
            // keeps running.
            System.out.println("Could not write log into file " + path);
        }
    }

    /**
     * Call bufferedWriter's flush and close method
     * Triggered when the handler's resources are closed
     */
    @Override
    public void closeHandler() {
        try {
            // Flush before close so the last buffered lines are written.
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Wraps the base text, giving e.g. "File handler [ALL]".
        return String.format("File handler %s", super.toString());
    }
}
