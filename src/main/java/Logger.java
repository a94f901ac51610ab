import java.util.Locale;

/**
 * Static logger: prints "LEVEL [CATEGORY] text" to System.err. Messages are i18n keys or plain text;
 * they are formatted with String.format only when arguments are given, and a bad format falls back to
 * the raw text. Messages below the AdminConfig property "log.level" (default INFO) are dropped.
 */
public final class Logger {

	private static volatile LogLevel threshold;
	private static boolean resolving;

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
		LogLevel lvl = level == null ? LogLevel.INFO : level;
		if (lvl.ordinal() < threshold().ordinal()) {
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
		StringBuilder sb = new StringBuilder().append(lvl).append(" [")
				.append(category == null ? LogCategory.GENERAL : category).append("] ").append(text);
		if (t != null) {
			sb.append(System.lineSeparator()).append(ExceptionUtil.getStackTrace(t));
		}
		System.err.println(sb);
	}

	/** The level read once from AdminConfig; INFO while it is being read (AdminConfig may log) or when unset/invalid. */
	private static LogLevel threshold() {
		LogLevel l = threshold;
		if (l != null) {
			return l;
		}
		synchronized (Logger.class) {
			if (resolving) {
				return LogLevel.INFO;
			}
			resolving = true;
		}
		l = LogLevel.INFO;
		try {
			String v = AdminConfig.getInstance().getProperty("log.level");
			if (v != null && !v.trim().isEmpty()) {
				l = LogLevel.valueOf(v.trim().toUpperCase(Locale.ROOT));
			}
		} catch (RuntimeException e) {
			// unreadable or unknown level: INFO
		} finally {
			synchronized (Logger.class) {
				resolving = false;
			}
		}
		threshold = l;
		return l;
	}
}
