import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Two roles: an instance is the per-probe configuration source (probe properties over the
 * AdminConfig settings over the caller's default); the static methods are time, stack-trace,
 * zip and sleep helpers.
 */
public class ExceptionUtil {

	private static final String TIME_FORMAT = "yyyyMMdd_HHmmss";

	private final Properties probeProps;

	public ExceptionUtil(Properties probeProps) {
		this.probeProps = probeProps;
	}

	public String getPerfConfigVal(String key, String def) {
		String val = probeProps.getProperty(key);
		if (val == null) {
			val = AdminConfig.getInstance().getProperty(key);
		}
		return val == null ? def : val;
	}

	public static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw, true));
		return sw.toString();
	}

	/** The current time in that zone as "yyyyMMdd_HHmmss" (file-name safe). */
	public static String getTime(TimeZone tz) {
		return format(System.currentTimeMillis(), TIME_FORMAT, tz);
	}

	/** Today's date in that zone as "yyyyMMdd". */
	public static String getYMD(TimeZone tz) {
		return format(System.currentTimeMillis(), "yyyyMMdd", tz);
	}

	/** The given instant in UTC as "yyyyMMdd_HHmmss". */
	public static String convertTimeToUTC(long millis) {
		return format(millis, TIME_FORMAT, TimeZone.getTimeZone("UTC"));
	}

	private static String format(long millis, String pattern, TimeZone tz) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(tz);
		return f.format(new Date(millis));
	}

	/**
	 * Zips every file under dir into zipPath. Entry names are relative to dir's parent when includeBase
	 * (so dir's own name is the first path element), else relative to dir.
	 */
	public static void zipDirectory(String zipPath, String dir, boolean includeBase) throws IOException {
		Path base = Paths.get(dir).toAbsolutePath().normalize();
		Path root = includeBase ? base.getParent() : base;
		List<Path> files;
		try (Stream<Path> walk = Files.walk(base)) {
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
			for (Path p : files) {
				zos.putNextEntry(new ZipEntry(root.relativize(p).toString().replace(File.separatorChar, '/')));
				Files.copy(p, zos);
				zos.closeEntry();
			}
		}
	}

	public static void MeghaSleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
