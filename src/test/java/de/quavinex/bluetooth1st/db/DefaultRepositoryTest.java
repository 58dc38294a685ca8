package de.quavinex.bluetooth1st.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import de.quavinex.bluetooth1st.activity.DatabaseActivity;
import de.quavinex.bluetooth1st.activity.FullScreenActivity;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A fresh install: the repository copies the seed database from the assets, and the data sources
 * read its tables and seed rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultRepositoryTest {

	private FullScreenActivity activity;

	@Before
	public void newProcess() throws Exception {
		// Each test gets new app folders; the repository's statics belong to a new process too.
		setStatic("defaultInstance", null);
		setStatic("dbInitializedFromAssets", false);
		activity = Robolectric.buildActivity(FullScreenActivity.class).create().get();
	}

	@Test
	public void freshInstallHoldsSeedTablesAndRows() {
		DefaultRepository repository = DefaultRepository.getInstance(activity);
		SQLiteDatabase db = repository.getReadableDatabase();
		assertEquals(9, db.getVersion());
		assertEquals(DefaultRepository.DatabaseState.DB_OK, DefaultRepository.checkDatabaseContents(db));

		// company, customer 00001, appliance 00010 and test 1, read through the data sources
		assertTrue(DatabaseActivity.checkIfInitialDB(activity));

		IDNumberCaptionsDataSource captions = new IDNumberCaptionsDataSource(activity, repository);
		assertTrue(captions.open());
		assertNotNull(captions.getAllIDNumberCaptionsData());
		captions.close();

		// the seed test's results are measurements the report knows
		TestResultItemDataSource items = new TestResultItemDataSource(activity, repository);
		assertTrue(items.open());
		List<TestResultItemData> results = items.getAllTestResultItemData("00001", "00010", "1", null, true);
		items.close();
		List<MeasurementDatabaseData.MeasurementDatabaseDataType> types = new ArrayList<>();
		for (TestResultItemData item : results) {
			types.add(MeasurementDatabaseData.findMeasurementDatabaseDataType(item, ApplianceNormType.NORM_07012));
		}
		assertTrue(types.contains(MeasurementDatabaseData.MeasurementDatabaseDataType.RPE));
		assertTrue(types.contains(MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_LN_PE));
		assertTrue(types.contains(MeasurementDatabaseData.MeasurementDatabaseDataType.IEA));
		assertTrue(types.contains(MeasurementDatabaseData.MeasurementDatabaseDataType.FUNK_OK));
		assertTrue(types.contains(MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT1));
	}

	private static void setStatic(String name, Object value) throws Exception {
		Field field = DefaultRepository.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
