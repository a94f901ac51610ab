// Stand-in for the host product's probe administration helper (the host can't be had here): saves a
// probe's properties file from the wizard data. The Password is stored encrypted (AES/ECB/PKCS5Padding,
// with the key of the setting "password.cipher.key", Base64), the form the probe's PasswordDecryptor reads back.
package com.cs.web.probe.admin;

import com.cs.core.AppProperties;
import com.cs.core.web.wizard.data.WizardData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ProbeAdminUtil {

	private ProbeAdminUtil() {
	}

	/**
	 * Writes the values of fieldIds from wd into the properties file at path.
	 * Returns false, with the reason in err, when a probe file with the same details (the same file
	 * name) exists already or when the file can't be written.
	 */
	public static boolean saveProbeConfig(WizardData wd, String path, StringBuilder err, String[] fieldIds) {
		File file = new File(path);
		if (file.exists()) {
			err.append("Probe file already exists: ").append(file.getName());
			return false;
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
			file.getAbsoluteFile().getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				props.store(out, "Probe configuration");
			}
		} catch (Exception e) {
			err.append("Cannot save probe file ").append(file.getName()).append(": ").append(e);
			return false;
		}
		return true;
	}

	private static String encrypt(String clear) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				new SecretKeySpec(AppProperties.getProperty("password.cipher.key", "").getBytes(StandardCharsets.US_ASCII), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(clear.getBytes(StandardCharsets.UTF_8)));
	}
}
