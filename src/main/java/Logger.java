/**
 * Static logger: prints "LEVEL [CATEGORY] text" to System.err. Messages are i18n keys or plain text;
 * they are formatted with String.format only when arguments are given, and a bad format falls back to
 * the raw text. Messages below the AdminConfig property "log.level" are dropped.
 */
public final class Logger {

	private static final LogLevel THRESHOLD = LogLevel.valueOf(AdminConfig.getInstance().getProperty("log.level"));

	private Logger() {
	}

	public static void log(String msg) {
		write(LogCategory.GENERAL, LogLevel.INFO, null, msg, null);
	}

	public static void log(String fmt, Object... a) {
		write(LogCategory.GENERAL, LogLevel.INFO, null, fmt, a);
	}

	public static void debug(String msg) {
		write(LogCategory.GENERAL, LogLevel.DEBUG, null, msg, null);
	}

	public static void debug(String fmt, Object... a) {
		write(LogCategory.GENERAL, LogLevel.DEBUG, null, fmt, a);
	}

	public static void trace(Throwable t, String fmt, Object... a) {
		write(LogCategory.GENERAL, LogLevel.ERROR, t, fmt, a);
	}

	public static void trace(Throwable t, LogCategory category, String fmt, Object[] a) {
		write(category, LogLevel.ERROR, t, fmt, a);
	}

	public static void error(LogCategory category, String fmt, Object[] a) {
		write(category, LogLevel.ERROR, null, fmt, a);
	}

	public static void log(LogCategory category, LogLevel level, String msg) {
		write(category, level, null, msg, null);
	}

	public static void log(LogCategory category, LogLevel level, String fmt, Object... a) {
		write(category, level, null, fmt, a);
	}

	private static void write(LogCategory category, LogLevel level, Throwable t, String fmt, Object[] a) {
		if (level.ordinal() < THRESHOLD.ordinal()) {
			return;
		}
		String text = String.valueOf(fmt);
		if (a != null && a.length > 0) {
			try {
				text = String.format(text, a);
			} catch (RuntimeException e) {
				// not a valid format for these arguments: keep the raw text
			}
		}
		if (t != null) {
			text += System.lineSeparator() + ExceptionUtil.getStackTrace(t);
		}
		System.err.println(level + " [" + category + "] " + text);
	}
}
