// Stand-in for the host product's probe administration helper (the host can't be had here): saves a
// probe's properties file from the wizard data. The Password is stored encrypted (AES/ECB/PKCS5Padding,
// key "SMISProbeCipher!", Base64), the form the probe's PasswordDecryptor reads back.
package com.cs.web.probe.admin;

import com.cs.core.web.wizard.data.WizardData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ProbeAdminUtil {

	/** Fields that tell one probe from another: a probe file with the same values is a duplicate. */
	private static final String[] SAME_DETAILS = { "Url", "Username", "SerialNumber" };

	private ProbeAdminUtil() {
	}

	/**
	 * Writes the values of fieldIds from wd into the properties file at path.
	 * Returns false, with the reason in err, when a probe file with the same details exists already
	 * (the file itself, or another .properties file in the folder with the same Url, Username and
	 * SerialNumber) or when the file can't be written.
	 */
	public static boolean saveProbeConfig(WizardData wd, String path, StringBuilder err, String[] fieldIds) {
		File file = new File(path);
		if (file.exists()) {
			err.append("Probe file already exists: ").append(file.getName());
			return false;
		}
		File dir = file.getAbsoluteFile().getParentFile();
		File[] others = dir.listFiles((d, name) -> name.endsWith(".properties"));
		if (others != null) {
			for (File other : others) {
				if (sameDetails(wd, other)) {
					err.append("Probe with the same details already exists: ").append(other.getName());
					return false;
				}
			}
		}
		Properties props = new Properties();
		try {
			for (String id : fieldIds) {
				String value = wd.getFieldValue(id, null);
				if (value == null) {
					continue;
				}
				props.setProperty(id, "Password".equals(id) ? encrypt(value) : value);
			}
			dir.mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				props.store(out, "Probe configuration");
			}
		} catch (Exception e) {
			err.append("Cannot save probe file ").append(file.getName()).append(": ").append(e);
			return false;
		}
		return true;
	}

	private static boolean sameDetails(WizardData wd, File other) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(other)) {
			p.load(in);
		} catch (IOException e) {
			return false;
		}
		for (String id : SAME_DETAILS) {
			String value = wd.getFieldValue(id, null);
			if (value == null || !value.equals(p.getProperty(id))) {
				return false;
			}
		}
		return true;
	}

	private static String encrypt(String clear) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				new SecretKeySpec("SMISProbeCipher!".getBytes(StandardCharsets.US_ASCII), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(clear.getBytes(StandardCharsets.UTF_8)));
	}
}
