/*
 * Writes a database file by hand at the app's database path, with an older schema, its rows and a
 * user version, and closes it. The tests then read the data back through the app's DAOs and open
 * helper to see what the upgrade kept and rewrote. For version 1, ids gain a "Type::::" prefix and
 * publication ids gain "urn:". Unversioned references are also created and point at the later
 * published version, collection elements survive, and the article shared resource table is left
 * empty. For version 2, ids are already typed, both collection versions stay, and the join table
 * ends up with the current columns. Each test needs the file to be absent before it builds the old
 * one.
 */
package com.cyviren.travelbrochures.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.Publication;
import com.cyviren.travelbrochures.model.joins.ArticleSharedResource;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.standin.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A database that an older version of the app left behind, opened by the app as it starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class UpgradeTest {

    /**
     * Version 1 has no reference table, so every reference queried below exists only because the
     * upgrade created it.
     */
    @Test
    public void aDatabaseWithUntypedIdsIsUpgradedAndItsRowsReadBack() throws Exception {
        // version 1: ids without their type, publication ids without "urn:", no references
        SQLiteDatabase old = createOldDatabase(1,
                "CREATE TABLE `publication` (`id` VARCHAR, `entityId` VARCHAR, `entityName` VARCHAR, `version` VARCHAR, `publicationId` VARCHAR, `published` VARCHAR, `title` VARCHAR, PRIMARY KEY (`id`))",
                "INSERT INTO `publication` VALUES ('travelbrochures;version=1', 'travelbrochures', 'travelbrochures', '1', 'travelbrochures', '2020-05-01T10:00:00Z', 'Old Brochures')",
                "INSERT INTO `publication` VALUES ('travelbrochures;version=2', 'travelbrochures', 'travelbrochures', '2', 'travelbrochures', '2021-05-01T10:00:00Z', 'Travel Brochures')",
                "CREATE TABLE `collection` (`id` VARCHAR, `entityId` VARCHAR, `entityName` VARCHAR, `version` VARCHAR, `publicationId` VARCHAR, `published` VARCHAR, `title` VARCHAR, `layoutId` VARCHAR, PRIMARY KEY (`id`))",
                "INSERT INTO `collection` VALUES ('top;version=3', 'top', 'top', '3', 'travelbrochures', '2021-05-01T10:00:00Z', 'Destinations', 'grid;version=1')",
                "CREATE TABLE `layout` (`id` VARCHAR, `entityId` VARCHAR, `entityName` VARCHAR, `version` VARCHAR, `publicationId` VARCHAR, `published` VARCHAR, PRIMARY KEY (`id`))",
                "INSERT INTO `layout` VALUES ('grid;version=1', 'grid', 'grid', '1', 'travelbrochures', '2021-05-01T10:00:00Z')",
                "CREATE TABLE `collectionelement` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `collectionId` VARCHAR, `contentElementId` VARCHAR, `contentElementType` VARCHAR, `index` INTEGER, `cardTemplateId` VARCHAR)",
                "INSERT INTO `collectionelement` VALUES (1, 'top;version=3', 'paris', 'VIEW', 0, 'card;version=1')",
                "CREATE TABLE `articlesharedresource` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `article` VARCHAR, `sharedResource` VARCHAR)",
                "INSERT INTO `articlesharedresource` VALUES (1, 'paris;version=1', 'fonts;version=1')");
        // Closed before any app code touches the database, so the app opens the file on its own
        // connection.
        old.close();

        // Looked up by the bare entity id; the old rows carried only untyped ids such as
        // 'travelbrochures;version=1'.
        UnversionedReference<Publication> publicationReference = UnversionedReference.getDao().queryForId("travelbrochures");
        Publication publication = publicationReference.getCurrent();
        // the reference points at the version published last
        assertEquals("Publication::::travelbrochures;version=2", publication.getId());
        assertEquals("Travel Brochures", publication.getTitle());
        // The old publicationId 'travelbrochures' now carries the "urn:" prefix.
        assertEquals("urn:travelbrochures", publication.getPublicationId());

        // The cast is needed because the reference is fetched through the DAO's raw type.
        Collection top = (Collection) UnversionedReference.getDao().queryForId("top").getCurrent();
        assertEquals("Collection::::top;version=3", top.getId());
        assertEquals("Destinations", top.getTitle());
        // The old layoutId 'grid;version=1' was rewritten to the typed id and still resolves to
        // its layout row.
        assertEquals("Layout::::grid;version=1", top.getLayout().getId());

        // The single element row survives and links to the collection by its new typed id.
        List<CollectionElement> elements = CollectionElement.getDao().queryForAll();
        assertEquals(1, elements.size());
        assertEquals(top.getId(), elements.get(0).getCollection().getId());

        // the join rows of the old schema are gone; the table is made anew for the current one
        assertEquals(0, ArticleSharedResource.getDao().queryForAll().size());
        // After opening, the stored version equals the app's current schema version.
        assertEquals(ApplicationOpenHelper.DATABASE_VERSION, openedDatabase().getVersion());
    }

    @Test
    public void aDatabaseWithTypedIdsGetsOnlyItsReferences() throws Exception {
        // Version 2 rows already carry typed ids and "urn:" publication ids, so only the
        // references should be added.
        SQLiteDatabase old = createOldDatabase(2,
                "CREATE TABLE `collection` (`id` VARCHAR, `entityId` VARCHAR, `publicationId` VARCHAR, `published` VARCHAR, `layoutId` VARCHAR, PRIMARY KEY (`id`))",
                "INSERT INTO `collection` VALUES ('Collection::::top;version=4', 'top', 'urn:travelbrochures', '2022-01-01T00:00:00Z', 'Layout::::grid;version=1')",
                "INSERT INTO `collection` VALUES ('Collection::::top;version=3', 'top', 'urn:travelbrochures', '2021-01-01T00:00:00Z', 'Layout::::grid;version=1')",
                "CREATE TABLE `articlesharedresource` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `article` VARCHAR, `sharedResource` VARCHAR)");
        old.close();

        Collection top = (Collection) UnversionedReference.getDao().queryForId("top").getCurrent();
        // Of the two rows for "top", the reference picks version 4, the one published later.
        assertEquals("Collection::::top;version=4", top.getId());
        assertEquals("urn:travelbrochures", top.getPublicationId());
        // Both versions of the collection are kept; the upgrade adds a reference without deleting
        // older rows.
        assertEquals(2, Collection.getDao().queryForAll().size());

        ArticleSharedResource.getDao();
        List<String> columns = columns(openedDatabase(), "articlesharedresource");
        // The column check shows the join table now has the current schema: dynamicContent is
        // present and the old article column is not.
        assertTrue(columns.toString(), columns.contains("dynamicContent"));
        assertFalse(columns.toString(), columns.contains("article"));
    }

    /**
     * Runs the given statements in order on a new file at the app's database path and stamps it
     * with the given schema version.
     */
    private static SQLiteDatabase createOldDatabase(int version, String... statements) {
        File file = RuntimeEnvironment.getApplication().getDatabasePath(ApplicationOpenHelper.DATABASE_NAME);
        // If the app had already created its own database, the old schema could not be laid down
        // under it, so the test stops at once.
        assertFalse("the app opened its database before the test made the old one", file.exists());
        file.getParentFile().mkdirs();
        // The cursor factory is null, so default cursors are used.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : statements) {
            database.execSQL(statement);
        }
        // Sets SQLite's user_version, the schema number the app reads when it opens the file.
        database.setVersion(version);
        return database;
    }

    private static SQLiteDatabase openedDatabase() {
        // Opened through the same open helper instance the app uses, taken from the application
        // graph.
        return MainApplication.getApplication().getApplicationGraph().get(ApplicationOpenHelper.class).getReadableDatabase();
    }

    private static List<String> columns(SQLiteDatabase database, String table) {
        List<String> columns = new ArrayList<String>();
        Cursor cursor = database.rawQuery("PRAGMA table_info(`" + table + "`)", null);
        while (cursor.moveToNext()) {
            columns.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return columns;
    }
}
