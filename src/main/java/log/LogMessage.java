/*
 * Holds one log entry (message, level, caption, optional exception and time string), with Lombok
 * generating the accessors, and renders it as text through a nested default formatter. Every
 * constructor chains to the two-argument one, which sets the caption to the level's text; the
 * overloads that take a caption then overwrite it. The log time stays null until it is set, and
 * while it is null the formatter leaves it out.
 */
package log;

import java.util.Arrays;
import java.util.Objects;

import log.interfaces.ILogMessage;
import log.interfaces.ILogMessageFormatter;

import lombok.Data;
import lombok.NonNull;

@Data
public class LogMessage implements ILogMessage {

	public static class DefaultLogMessageFormatter implements ILogMessageFormatter {
	
		@Override
		public String formatLogMessage(ILogMessage logMessage) {
			String logTime = logMessage.getLogTime();
			// Example: caption "Critical", time "t" and message "x" give "Critical (t) - x",
			// followed by any exception block.
			StringBuilder stringBuilder = new StringBuilder()
					.append(logMessage.getCaption())
					.append((Objects.nonNull(logTime)) ? String.format(" (%s)",logTime) : "")
					.append(" - ")
					.append(logMessage.getMessage());
			stringBuilder.append(this.formatException(logMessage));
			return stringBuilder.toString();
		}

		@Override
		public String formatException(ILogMessage logMessage){
			Exception ex = logMessage.getException();
			StringBuilder stringBuilder = new StringBuilder();
			if(ex != null) {
				stringBuilder.append(String.format("\nException caused by: %s\n",ex.getLocalizedMessage()));
				// Each stack frame goes on its own tab-indented line; with no exception the result
				// is an empty string.
				Arrays.stream(ex.getStackTrace()).forEach((x) -> stringBuilder.append("\t").append(x).append("\n"));
			}
			return stringBuilder.toString();
		}

	}
	
	private final String message;
	private final LogLevel logLevel;
	private String caption;
	private Exception exception;
	private String logTime;
	
	public LogMessage(@NonNull String message, @NonNull LogLevel logLevel){
		this.caption = logLevel.toString();
		this.message = message;
		this.logLevel = logLevel;
	}
	public LogMessage(@NonNull String message, @NonNull Exception exception, @NonNull LogLevel logLevel) {
		this(message, logLevel);
		this.exception = exception;
	}
	public LogMessage(@NonNull String caption, @NonNull String message, @NonNull Exception exception, @NonNull LogLevel logLevel) {
		this(message, exception, logLevel);
		this.caption = caption;
	}
	public LogMessage(@NonNull String caption, @NonNull String message, @NonNull LogLevel logLevel){
		this(message, logLevel);
		this.caption = caption;
	}

	@Override
	public String toString() {
		return new DefaultLogMessageFormatter().formatLogMessage(this);
	}
}
