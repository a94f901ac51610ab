import com.cs.core.AppProperties;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password decryption, file encryption and name hashing. The cipher (AES/ECB/PKCS5Padding, with the key of
 * the setting "password.cipher.key") is the one the host's ProbeAdminUtil uses to store the Password property.
 */
public final class PasswordDecryptor {

	/**
	 * Read once when the class loads, so a changed setting takes effect only after a restart;
	 * ProbeFiles.write encrypts with the same setting.
	 */
	private static final byte[] KEY = AppProperties.getProperty("password.cipher.key", "").getBytes(StandardCharsets.US_ASCII);

	private PasswordDecryptor() {
	}

	/**
	 * A new Cipher for each call, because a Cipher keeps state between calls and can't be shared
	 * between threads.
	 */
	private static Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(KEY, "AES"));
		return c;
	}

	/** Clear text of a stored (Base64 of AES) password. */
	public static String decrypt(String stored) throws Exception {
		// Throws on input that is not Base64 or whose decrypted padding doesn't check out, e.g. a
		// password kept in clear.
		byte[] clear = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(stored));
		return new String(clear, StandardCharsets.UTF_8);
	}

	public static String decryptPassword(String stored) throws Exception {
		return decrypt(stored);
	}

	/** Writes the AES ciphertext of src to dst. */
	public static void encryptFile(String src, String dst) throws Exception {
		byte[] data = Files.readAllBytes(Paths.get(src));
		Files.write(Paths.get(dst), cipher(Cipher.ENCRYPT_MODE).doFinal(data));
	}

	/** Lower-case hex SHA-256 of the UTF-8 name: deterministic and file-name safe. */
	public static String hashName(String name) {
		try {
			// String.valueOf turns a null name into "null", so null hashes as that text instead of
			// throwing.
			byte[] d = MessageDigest.getInstance("SHA-256").digest(String.valueOf(name).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(d.length * 2);
			for (byte b : d) {
				// The & 0xff keeps negative bytes to two hex digits; 32 digest bytes give 64
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			// Every Java platform must provide SHA-256, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	public static String encodeName(String name) {
		return hashName(name);
	}
}
