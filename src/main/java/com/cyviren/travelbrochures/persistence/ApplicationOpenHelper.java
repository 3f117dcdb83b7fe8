package com.cyviren.travelbrochures.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

import javax.inject.Inject;

/**
 * The app's SQLite database, opened through OrmLite's OpenHelperManager. Tables are created on
 * demand by PersistenceManager.createDao, so onCreate has nothing to build; onUpgrade hands older
 * databases to the UpgradeHelper. Members are injected by hand in ApplicationModule.
 */
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper {

	public static final String DATABASE_NAME = "travelbrochures.db";
	/**
	 * 1: untyped ids, 2: typed ids ("Type::::id"), 3: unversioned references.
	 */
	public static final int DATABASE_VERSION = 3;

	@Inject
	UpgradeHelper _upgradeHelper;

	public ApplicationOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		DpsLog.d(DpsLogCategory.DATABASE, "Created database %s version %d", DATABASE_NAME, DATABASE_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		DpsLog.d(DpsLogCategory.DATABASE, "Upgrading database from version %d to %d", oldVersion, newVersion);
		_upgradeHelper.upgrade(database, connectionSource, oldVersion, newVersion);
	}
}
