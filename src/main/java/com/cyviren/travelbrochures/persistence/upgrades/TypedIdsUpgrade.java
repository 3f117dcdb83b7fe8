/*
 * Prefixes stored ids with their entity type and "::::", and publication references with "urn:",
 * by running one UPDATE per table. Each statement runs only when UpgradeHelper.tableExists reports
 * the table, so missing tables are skipped. Link columns get the same prefix as the id column of
 * the table they point to, so joins still match after the upgrade. The updates are not guarded
 * against a second run: running execute again on the same database would add the prefixes a second
 * time.
 */
package com.cyviren.travelbrochures.persistence.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.cyviren.travelbrochures.persistence.UpgradeHelper;

public class TypedIdsUpgrade {

	/**
	 * Rows change in place through SQLite string concatenation: a layoutId of 42 becomes
	 * 'Layout::::42'. A NULL column stays NULL, because NULL || text is NULL in SQLite.
	 */
	public static void execute(final SQLiteDatabase database) {

		// Only layoutId changes here; the id and publicationId columns of collection are rewritten
		// in a separate statement further down.
		if (UpgradeHelper.tableExists(database, "collection")) {
			SQLiteInstrumentation.execSQL(database, "UPDATE `collection` SET `layoutId` = 'Layout::::' || `layoutId`;");
		}

		if (UpgradeHelper.tableExists(database, "collectionelement")) {
			// Both columns are set in one UPDATE, so each row gets both prefixes or neither.
			SQLiteInstrumentation.execSQL(database, "UPDATE `collectionelement` SET `collectionId` = 'Collection::::' || `collectionId`, `cardTemplateId` = 'CardTemplate::::' || `cardTemplateId`;");
		}

		if (UpgradeHelper.tableExists(database, "layoutcardtemplate")) {
			SQLiteInstrumentation.execSQL(database, "UPDATE `layoutcardtemplate` SET `layoutId` = 'Layout::::' || `layoutId`, `cardTemplateId` = 'CardTemplate::::' || `cardTemplateId`;");
		}

		if (UpgradeHelper.tableExists(database, "pagedchunk")) {
			SQLiteInstrumentation.execSQL(database, "UPDATE `pagedchunk` SET `collectionId` = 'Collection::::' || `collectionId`;");
		}

		if (UpgradeHelper.tableExists(database, "tile")) {
			SQLiteInstrumentation.execSQL(database, "UPDATE `tile` SET `articleId` = 'Article::::' || `articleId`;");
		}

		if (UpgradeHelper.tableExists(database, "articlesharedresource")) {
			SQLiteInstrumentation.execSQL(database, "UPDATE `articlesharedresource` SET `article` = 'Article::::' || `article`, `sharedResource` = 'SharedResource::::' || `sharedResource`;");
		}

		if (UpgradeHelper.tableExists(database, "publication")) {
			// publicationId uses 'urn:' rather than a type prefix. Every table below applies the
			// same 'urn:' rewrite to its publicationId, so those values stay equal.
			SQLiteInstrumentation.execSQL(database, "UPDATE `publication` SET `id` = 'Publication::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
		}

		if (UpgradeHelper.tableExists(database, "collection")) {
			SQLiteInstrumentation.execSQL(database, "UPDATE `collection` SET `id` = 'Collection::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
		}

		if (UpgradeHelper.tableExists(database, "layout")) {
			SQLiteInstrumentation.execSQL(database, "UPDATE `layout` SET `id` = 'Layout::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
		}

		if (UpgradeHelper.tableExists(database, "cardtemplate")) {
			SQLiteInstrumentation.execSQL(database, "UPDATE `cardtemplate` SET `id` = 'CardTemplate::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
		}

		if (UpgradeHelper.tableExists(database, "article")) {
			SQLiteInstrumentation.execSQL(database, "UPDATE `article` SET `id` = 'Article::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
		}

		if (UpgradeHelper.tableExists(database, "banner")) {
			SQLiteInstrumentation.execSQL(database, "UPDATE `banner` SET `id` = 'Banner::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
		}

		if (UpgradeHelper.tableExists(database, "sharedresource")) {
			SQLiteInstrumentation.execSQL(database, "UPDATE `sharedresource` SET `id` = 'SharedResource::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
		}

	}

}
