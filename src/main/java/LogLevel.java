/**
 * Log levels, lowest first.
 */
public enum LogLevel {
	DEBUG, INFO, WARNING, ERROR
}
