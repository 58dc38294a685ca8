package de.quavinex.bluetooth1st.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Offline check of a password against the stored hash of a synced user record. The hash is a
 * salted PBKDF2-HMAC-SHA1 in the portable storage form
 * "sha1:iterations:hashSize:salt:hash", with salt and hash in Base64 and hashSize the number of
 * hash bytes.
 */
public class PasswordStorage {

	private static final int HASH_SECTIONS = 5;
	private static final int HASH_ALGORITHM_INDEX = 0;
	private static final int ITERATION_INDEX = 1;
	private static final int HASH_SIZE_INDEX = 2;
	private static final int SALT_INDEX = 3;
	private static final int PBKDF2_INDEX = 4;

	/**
	 * Returns true only when the password gives the stored hash. A hash not in the form above
	 * fails the check.
	 */
	public static boolean VerifyPassword(String password, String correctHash) {
		try {
			String[] params = correctHash.trim().split(":");
			if (params.length != HASH_SECTIONS || !params[HASH_ALGORITHM_INDEX].equals("sha1")) {
				LogDump.e("VerifyPassword err hash format");
				return false;
			}
			int iterations = Integer.parseInt(params[ITERATION_INDEX]);
			byte[] salt = Base64.decode(params[SALT_INDEX], Base64.DEFAULT);
			byte[] hash = Base64.decode(params[PBKDF2_INDEX], Base64.DEFAULT);
			if (iterations < 1 || hash.length == 0 || hash.length != Integer.parseInt(params[HASH_SIZE_INDEX])) {
				LogDump.e("VerifyPassword err hash params");
				return false;
			}
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, hash.length * 8);
			byte[] testHash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return MessageDigest.isEqual(hash, testHash);
		} catch (Exception e) {
			LogDump.e("VerifyPassword err " + e.getClass().getSimpleName());
			return false;
		}
	}
}
