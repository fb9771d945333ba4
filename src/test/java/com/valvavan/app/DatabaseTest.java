/*
 * Checks that DBHelper builds its tables from the sql.sql asset, and that a creation which could
 * not read the script is not recorded. The context helper wraps the application so the database
 * lives in a chosen file and assets come from the given resources. A first open with the system's
 * resources must leave the version at 0, so a second open with the application's own resources
 * runs creation again and seeds the district rows.
 */
package com.valvavan.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvavan.app.sql.DBHelper;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The local database made from assets/sql.sql. */
public class DatabaseTest extends AppTest {

	/** The application with its database in file, reading its assets from resources. */
	private static Context context(File file, Resources resources) {
		// Only the database path and the resources are overridden; everything else comes from the
		// application.
		return new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public File getDatabasePath(String name) {
				return file;
			}

			@Override
			public Resources getResources() {
				// Null selects the application's own resources, which hold the script.
				return resources == null ? super.getResources() : resources;
			}
		};
	}

	@Test
	public void aCreationWithoutItsSqlKeepsNothingAndTheNextOpenCreatesTheTables() {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "created.db");
		// the system's resources hold no sql.sql
		SQLiteDatabase db = new DBHelper(context(file, Resources.getSystem())).getWritableDatabase();
		// Version 0 means the helper still sees a new database, so the next open creates the
		// tables.
		assertEquals(0, db.getVersion());
		db.close();
		db = new DBHelper(context(file, null)).getWritableDatabase();
		// The seeded script puts two districts under parent id ncme.
		try (Cursor districts = db.rawQuery("select * from USER_DISTRICT where PARENT_ID = ?", new String[] { "ncme" })) {
			assertEquals(2, districts.getCount());
		}
		db.close();
	}
}
