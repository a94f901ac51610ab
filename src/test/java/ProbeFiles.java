import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.cs.core.AppProperties;
import com.cs.core.probe.conf.ProbeConfig;

/** Probe files as the host saves them (the Password AES-encrypted with the key of the settings, in Base64), and waiting for output files. */
class ProbeFiles {

	/** Writes the key/value pairs (a null value is left out) into file. */
	static ProbeConfig write(File file, String... keyValues) throws Exception {
		// Same cipher and key setting as PasswordDecryptor, so its decrypt reads what this writes.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AppProperties.getProperty("password.cipher.key", "").getBytes(StandardCharsets.US_ASCII), "AES"));
		Properties p = new Properties();
		// Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException at the
		// last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			String value = keyValues[i + 1];
			// Only Password is encrypted; a null value is neither encrypted nor stored.
			if (value != null && keyValues[i].equals("Password"))
				value = Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
			if (value != null)
				p.setProperty(keyValues[i], value);
		}
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			p.store(out, null);
		}
		return new ProbeConfig(file);
	}

	/** The ProbeConfig of file, counting how often the given status is set on it. */
	static ProbeConfig counting(File file, String status, AtomicInteger count) {
		// Counts every call with that key, repeats included, and still sets the status as usual.
		return new ProbeConfig(file) {
			@Override
			public synchronized void setStatus(String key, boolean isError) {
				if (key.equals(status))
					count.incrementAndGet();
				super.setStatus(key, isError);
			}
		};
	}

	/** The probe file the wizard saves for one sample array of the provider at port, with extra settings. */
	static ProbeConfig forArray(int port, String serial, String objectPath, String... extra) throws Exception {
		// The password is given in clear here; write encrypts it. Extra pairs come later and
		// replace these for a repeated key.
		String[] kv = { "Url", "http://localhost:" + port, "Username", "admin", "Password", "secret",
				"ObjectPath", objectPath, "SerialNumber", serial, "SiteName", "TestSite", "SMIServer", "localhost" };
		String[] all = new String[kv.length + extra.length];
		System.arraycopy(kv, 0, all, 0, kv.length);
		System.arraycopy(extra, 0, all, kv.length, extra.length);
		// The file name follows the serial, so each array gets its own probe file.
		return write(new File(FileUtil.getProbeConfigFolder(), "SMI-S_TestSite_" + serial + ".properties"), all);
	}

	/** The file of dir whose name starts and ends so, or null. */
	static File fileIn(File dir, String start, String end) {
		File[] files = dir.listFiles();
		// A missing or unreadable folder counts as holding no file.
		for (File f : files == null ? new File[0] : files)
			if (f.getName().startsWith(start) && f.getName().endsWith(end))
				return f;
		return null;
	}

	/** Waits until the condition holds, failing after the given seconds. */
	static void await(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
		// Checked before each sleep, so a condition that already holds returns at once; 1000L
		// keeps the product in long.
		for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean();) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}
}
