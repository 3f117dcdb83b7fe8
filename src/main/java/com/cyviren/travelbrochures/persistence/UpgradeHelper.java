/*
 * Upgrades a database written by an older schema version in place; ApplicationOpenHelper.onUpgrade
 * calls it with the stored and current versions. Only oldVersion selects the version steps, and
 * they build on one another. Every upgrade then ends by adding the columns that the model classes
 * declare but the existing tables lack. All of it runs in one SQLite transaction that is marked
 * successful only after the last step. Any exception before that leaves the transaction unmarked,
 * so endTransaction discards every change.
 */
package com.cyviren.travelbrochures.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.cyviren.travelbrochures.analytics.AnalyticsAppEvents;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.entitlement.Entitlement;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Banner;
import com.cyviren.travelbrochures.model.CardTemplate;
import com.cyviren.travelbrochures.model.DynamicBanner;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.model.FilteredCollectionData;
import com.cyviren.travelbrochures.model.Layout;
import com.cyviren.travelbrochures.model.PagedChunk;
import com.cyviren.travelbrochures.model.Publication;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.joins.ArticleSharedResource;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.joins.DynamicBannerSharedResource;
import com.cyviren.travelbrochures.model.joins.LayoutCardTemplate;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.model.preflight.MasterAccount;
import com.cyviren.travelbrochures.model.preflight.PreflightPublication;
import com.cyviren.travelbrochures.persistence.upgrades.TypedIdsUpgrade;
import com.cyviren.travelbrochures.persistence.upgrades.UnversionedReferenceUpgrade;
import com.cyviren.travelbrochures.utils.FileUtils;
import com.cyviren.travelbrochures.utils.SharedPreferencesFactory;
import com.cyviren.travelbrochures.utils.StorageUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Brings a database written by an older version of the app up to the current schema. Each step
 * runs once, in order, inside one transaction.
 */
@Singleton
public class UpgradeHelper {

	/**
	 * The classes stored in the database; FilteredCollection stands for the collection table.
	 */
	private static final Class<?>[] MODEL_CLASSES = new Class<?>[] {
			Publication.class, FilteredCollection.class, Layout.class, CardTemplate.class, Article.class, Banner.class,
			DynamicBanner.class, SharedResource.class, CollectionElement.class, LayoutCardTemplate.class, PagedChunk.class,
			UnversionedReference.class, ArticleSharedResource.class, DynamicBannerSharedResource.class,
			FilteredCollectionData.class, Entitlement.class, MasterAccount.class, PreflightPublication.class
	};

	@Inject SharedPreferencesFactory _sharedPreferencesFactory;
	@Inject EntitlementService _entitlementService;
	@Inject FileUtils _fileUtils;
	@Inject BackgroundExecutor _backgroundExecutor;
	@Inject StorageUtils _storageUtils;
	@Inject SettingsService _settingsService;
	@Inject AnalyticsAppEvents _appEvents;

	public UpgradeHelper() {
	}

	public void upgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		database.beginTransaction();
		try {
			// For example, oldVersion 1 runs this block and the next one, oldVersion 2 runs only
			// the next one, and oldVersion 3 runs neither.
			if (oldVersion < 2) {
				DpsLog.d(DpsLogCategory.DATABASE, "Running TypedIdsUpgrade");
				TypedIdsUpgrade.execute(database);
			}
			if (oldVersion < 3) {
				DpsLog.d(DpsLogCategory.DATABASE, "Running UnversionedReferenceUpgrade");
				UnversionedReferenceUpgrade.execute(database);
				// The join now names its content in dynamicContent and its shared resource by an
				// unversioned reference, which older rows cannot give; the rows are made again when
				// the content's manifest is next parsed.
				if (tableExists(database, "articlesharedresource")) {
					// The existence check guards databases where the join table was never created,
					// since a plain DROP TABLE on a missing table throws.
					SQLiteInstrumentation.execSQL(database, "DROP TABLE `articlesharedresource`;");
				}
			}
			// This runs for every upgrade, whatever the version. It comes after the version steps
			// so it sees the tables as they left them; the dropped join table counts as missing
			// and is skipped.
			addMissingColumns(database, connectionSource);
			// Without this mark, endTransaction rolls back every step above.
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			// The SQLException is logged and not rethrown; since the transaction was never marked
			// successful, endTransaction discards the partial upgrade.
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to upgrade the database from version %d", oldVersion);
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Adds the columns the model has gained since the tables were created. Tables not yet created
	 * are left to PersistenceManager.createDao.
	 */
	private static void addMissingColumns(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
		for (Class<?> modelClass : MODEL_CLASSES) {
			// The config is built from the class's ORMLite annotations and gives the table name
			// and each field's column as a DAO would create them.
			DatabaseTableConfig<?> config = DatabaseTableConfig.fromClass(connectionSource, modelClass);
			String tableName = config.getTableName();
			if (!tableExists(database, tableName)) {
				continue;
			}
			Set<String> columns = new HashSet<String>();
			Cursor cursor = database.rawQuery("PRAGMA table_info(`" + tableName + "`)", null);
			try {
				int nameIndex = cursor.getColumnIndex("name");
				while (cursor.moveToNext()) {
					columns.add(cursor.getString(nameIndex));
				}
			} finally {
				cursor.close();
			}
			// Foreign collections have no column of their own, so they are skipped. Any other
			// field whose column is missing gets an ADD COLUMN with no declared type, and existing
			// rows hold NULL in it. For example, a model field foo on a table with columns id and
			// bar adds foo.
			for (FieldType fieldType : config.getFieldTypes(connectionSource.getDatabaseType())) {
				if (!fieldType.isForeignCollection() && !columns.contains(fieldType.getColumnName())) {
					DpsLog.d(DpsLogCategory.DATABASE, "Adding column %s to %s", fieldType.getColumnName(), tableName);
					SQLiteInstrumentation.execSQL(database, "ALTER TABLE `" + tableName + "` ADD COLUMN `" + fieldType.getColumnName() + "`;");
				}
			}
		}
	}

	/**
	 * Looks the name up in sqlite_master, where each table has one row of type "table". The result
	 * is true when a row matches. The cursor is closed even when a later call throws.
	 */
	public static boolean tableExists(SQLiteDatabase database, String tableName) {
		Cursor cursor = null;
		try {
			cursor = SQLiteInstrumentation.query(database, false, "sqlite_master", new String[] { "name" },
					"type = ? AND name = ?", new String[] { "table", tableName }, null, null, null, null);
			return cursor.moveToFirst();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
