/*
 * Checks that ObjectSerializer turns a list of mixed values into a string and back into an equal
 * list, and that an empty string gives null instead of an object.
 */
package de.quavinex.bluetooth1st.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ObjectSerializerTest {

	// Settings kept in the preferences come back as they were stored; nothing stored gives null.
	@Test
	public void serializedObjectComesBackEqualAndEmptyGivesNull() throws Exception {
		// A Date, a String and an Integer; ArrayList.equals compares them pairwise by value, so
		// each type must come back as itself.
		ArrayList<Object> setting = new ArrayList<>(Arrays.asList(new Date(1700000000000L), "K-100", 42));

		String stored = ObjectSerializer.serialize(setting);

		assertEquals(setting, ObjectSerializer.deserialize(stored));
		assertNull(ObjectSerializer.deserialize(""));
	}
}
