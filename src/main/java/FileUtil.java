import java.io.File;

/**
 * @description File helpers of the probe.
 */
public class FileUtil {

	/** The folder of the probe files (setting probe.config.folder), created when missing. */
	public static File getProbeConfigFolder() {
		String folder = AdminConfig.getInstance().getProperty("probe.config.folder");
		File dir = new File(folder);
		dir.mkdirs();
		return dir;
	}

	public static String getPath(String dir, String name) {
		return new File(dir, name).getPath();
	}
}
