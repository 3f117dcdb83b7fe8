/*
 * Creates the unversionedreference table and fills it with one row per distinct entityId in the
 * publication and collection tables. Each row points both currentVersion and latestVersion at the
 * id of that entity's newest row by published. Cursors are closed in finally blocks, and the inner
 * cursor is closed once per entity.
 */
package com.cyviren.travelbrochures.persistence.upgrades;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.cyviren.travelbrochures.persistence.UpgradeHelper;

public class UnversionedReferenceUpgrade {

	public static void execute(final SQLiteDatabase database) {

		SQLiteInstrumentation.execSQL(database, "CREATE TABLE IF NOT EXISTS `unversionedreference` (`entityId` VARCHAR , `currentVersion` VARCHAR , `latestVersion` VARCHAR , PRIMARY KEY (`entityId`) );");
		upgradeTable(database, "publication");
		upgradeTable(database, "collection");

	}

	/**
	 * Runs nothing when the table is absent. Otherwise it reads distinct entityIds, then queries
	 * each entity's rows sorted by published DESC and takes the first one.
	 */
	private static void upgradeTable(final SQLiteDatabase database, final String tableName) {

		if (UpgradeHelper.tableExists(database, tableName)) {

			Cursor entityIds = null;
			try {
				entityIds = SQLiteInstrumentation.query(database, true, tableName, new String[] { "entityId" }, null, null, null, null, null, null);

				while (entityIds.moveToNext()) {

					final String entityId = entityIds.getString(0);
					Cursor entityResults = null;

					try {
						// The newest published version becomes both the current and the latest reference
						entityResults = SQLiteInstrumentation.query(database, false, tableName, new String[] { "id", "published" }, "`entityId` = ?", new String[] { entityId }, null, null, "published DESC", null);
						// The entityId came from this same table, so at least one row matches and
						// the first row is the newest.
						entityResults.moveToFirst();
						final String id = entityResults.getString(0);
						SQLiteInstrumentation.execSQL(database, "INSERT INTO  `unversionedreference` (`entityId`, `currentVersion`, `latestVersion`) VALUES (?, ?, ?);", new Object[] { entityId, id, id });
					} finally {
						if (entityResults != null) {
							entityResults.close();
						}
					}

				}

			} finally {
				if (entityIds != null) {
					entityIds.close();
				}
			}

		}
	}

}
