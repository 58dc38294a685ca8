package de.quavinex.bluetooth1st.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import de.quavinex.bluetooth1st.activity.DbSyncActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;

@RunWith(RobolectricTestRunner.class)
public class PasswordStorageTest {

	/** A stored hash as the portal sends it: sha1:iterations:hashSize:salt:hash. */
	private static String storedHash(String secret) throws Exception {
		byte[] salt = "0123456789abcdefghijklmn".getBytes("UTF-8");
		PBEKeySpec spec = new PBEKeySpec(secret.toCharArray(), salt, 1000, 18 * 8);
		byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
		return "sha1:1000:" + hash.length + ":" + Base64.encodeToString(salt, Base64.NO_WRAP) + ":"
				+ Base64.encodeToString(hash, Base64.NO_WRAP);
	}

	// Login in TestAndSmile mode: the synced record holds the hash of password + e-mail in upper
	// case + "1070"; the e-mail's case does not matter, the password's does.
	@Test
	public void syncedUserLogsInOnlyWithHisPassword() throws Exception {
		List<String[]> users = new ArrayList<>();
		users.add(new String[] { "1001", "Anna", "anna@example.com", storedHash("Geheim1" + "ANNA@EXAMPLE.COM" + "1070"), "2", "1" });
		SafetyTestApplication.saveSharedPreferences_listTestAndSmileUsers(RuntimeEnvironment.getApplication(), users);

		assertEquals(DbSyncActivity.testandsmileUserInspector.TAS_USER_OK_PBP,
				DbSyncActivity.testandsmileCheckUser("Anna@Example.com", "Geheim1").userInspector);
		assertEquals(DbSyncActivity.testandsmileUserInspector.TAS_USER_ERR_LOGIN,
				DbSyncActivity.testandsmileCheckUser("anna@example.com", "geheim1").userInspector);
	}

	// A hash not in the stored form fails the check instead of throwing.
	@Test
	public void malformedHashFailsTheCheck() throws Exception {
		String stored = storedHash("pw");
		assertTrue(PasswordStorage.VerifyPassword("pw", stored));
		assertFalse(PasswordStorage.VerifyPassword("pw", stored.replace(":18:", ":16:")));
		assertFalse(PasswordStorage.VerifyPassword("pw", stored.replace("sha1:", "md5:")));
		assertFalse(PasswordStorage.VerifyPassword("pw", "pw"));
	}
}
