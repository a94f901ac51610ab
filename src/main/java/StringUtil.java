import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

/**
 * Static string and file helpers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/** True for null or blank text. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static void copyFile(String src, String dst) throws IOException {
		Files.copy(Paths.get(src), Paths.get(dst), StandardCopyOption.REPLACE_EXISTING);
	}

	public static void writeToFile(String file, String text, boolean append) throws IOException {
		try (Writer w = new FileWriter(file, append)) {
			w.write(text);
		}
	}

	public static void appendToFile(String file, String text, boolean append) throws IOException {
		writeToFile(file, text, append);
	}

	/** Deletes the folder's contents recursively; the folder itself stays. */
	public static void deleteDirectory(File dir) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File f : children) {
			if (f.isDirectory()) {
				deleteDirectory(f);
			}
			if (!f.delete()) {
				Logger.log(LogCategory.GENERAL, LogLevel.WARNING, "Could not delete " + f, new Object[0]);
			}
		}
	}

	/** Deletes the plain files in dir whose name contains serial (leftovers of an interrupted run). */
	public static void initFolder(File dir, String serial) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File f : children) {
			if (f.isFile() && f.getName().contains(serial) && !f.delete()) {
				Logger.log(LogCategory.GENERAL, LogLevel.WARNING, "Could not delete " + f, new Object[0]);
			}
		}
	}

	/** Trimmed, lower-case, every char not [a-z0-9.-] replaced by '-'. */
	public static String normalizeServerName(String name) {
		return name.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9.-]", "-");
	}

	public static String normalizeHost(String host) {
		return normalizeServerName(host);
	}
}
