package log;

import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedList;

import log.interfaces.ILogMessage;
import log.logHandlers.BaseHandler;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import tools.DataParser;

@ToString
public class Logger {

	/**
	 * Default time pattern used for logger log messages time marking it's {@value}.
	 * For more options refer SimpleDateFormat API
	 * 
	 * @see java.text.SimpleDateFormat
	 * */
	public static final String DEFAULT_LOGGER_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Single shared instance; the private constructor allows no other.
	 */
	public static final Logger INSTANCE = new Logger();


	/**
	 * Collection of log handlers used to process log messages
	 * @see BaseHandler
	 * */
	private final Collection<BaseHandler> logHandlers;

	/**
	 * <p>Mark's log messages - prints current time in log message
	 * <p>Default: false
	 * */
	@Setter
	@Getter
	private boolean printTime;

	/**
	 * <p>Default date pattern for logging date and time
	 * <p>Default: {@link Logger#DEFAULT_LOGGER_TIME_PATTERN}
	 * @see java.text.DateFormat
	 * @see DataParser
	 * */
	@Setter
	private String datePattern;

	/**
	 * <p>Logger console output force flag</p>
	 * <p>Defines behaviour if no handlers are registered
	 * */
	@Setter
	@Getter
	private boolean consoleForcePrint;
	
	/**
	 * Starts with no handlers and console printing on, so messages reach standard output until a
	 * handler is added.
	 */
	private Logger() {
		this.logHandlers = new LinkedList<>();
		this.consoleForcePrint = true;
	}
	private void routerLog(@NonNull ILogMessage logMessage) {
		// The time is stamped before dispatch so the console and every handler see the same value.
		this.prepareLog(logMessage);
		// With no handlers and consoleForcePrint off, the message goes nowhere.
		if(logHandlers.isEmpty() && this.consoleForcePrint) {
			System.out.println(logMessage.toString());
			return;
		}
		// ALL skips each handler's level filter; other levels reach only handlers listening on
		// them.
		if(logMessage.getLogLevel() == LogLevel.ALL)
			this.sendToAllHandlers(logMessage);
		else
			this.sendToHandlers(logMessage);
	}
	private void prepareLog(@NonNull ILogMessage logMessage) {
		if(this.printTime) {
			String strPattern = DataParser.tryPattern(this.datePattern,DEFAULT_LOGGER_TIME_PATTERN);
			try {
				logMessage.setLogTime(DataParser.formatDate(strPattern,Calendar.getInstance().getTime()));
			}catch (NullPointerException | IllegalArgumentException ex) {
				logMessage.setLogTime(Calendar.getInstance().getTime().toString());
			}
		}
	}
	
	private void sendToHandlers(@NonNull ILogMessage logMessage) {
		LogLevel logLevel = logMessage.getLogLevel();
		// Handlers run in registration order, on the calling thread.
		this.logHandlers.stream().filter((x) -> x.isListeningOn(logLevel)).forEach((x) -> x.processMessage(logMessage));
	}
	
	private void sendToAllHandlers(@NonNull ILogMessage logMessage) {
		this.logHandlers.forEach((x) -> x.processMessage(logMessage));
	}
	
	public void addLogHandler(@NonNull BaseHandler handler) {
		this.logHandlers.add(handler);
	}

	
	public void log(@NonNull LogLevel logLevel,@NonNull String message) {
		this.routerLog(new LogMessage(message, logLevel));
	}
	
	public void log(@NonNull LogLevel logLevel, @NonNull String message, @NonNull Exception exception) {
		this.routerLog(new LogMessage(message, exception, logLevel));
	}
	
	/**
	 * Nulls are not checked here, but LogMessage's own checks still reject them.
	 */
	public void log(LogLevel logLevel, String caption, String message) {
		this.routerLog(new LogMessage(caption, message, logLevel));
	}
	
	public void log(@NonNull LogLevel logLevel,  @NonNull String caption, @NonNull String message, @NonNull Exception exception) {
		this.routerLog(new LogMessage(caption, message, exception, logLevel));
	}
}
