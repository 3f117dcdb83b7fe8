/*
 * Stores a preview account as one row and its projects as PreflightPublication rows tagged with
 * the account id. An account built in code holds the project list it was given, while one read by
 * ormlite loads its projects with a query on the first getPublications call. persist writes the
 * account, deletes every stored project row of the account, then writes the in-memory list back,
 * so the stored projects match the list. Both static injections must be in place before getDao or
 * backgroundPersist is used.
 */
package com.cyviren.travelbrochures.model.preflight;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.persistence.PersistenceManager;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

/**
 * A preview account of the signed-in user (from the permission service "amas"): its title, its
 * own permissions and the projects (publications) it may open in preview.
 */
@DatabaseTable
public class MasterAccount {
    @Inject static PersistenceManager _persistenceManager;
    @Inject static BackgroundExecutor _executor;

    static Dao<MasterAccount, String> _dao = null;

    /**
     * The static _persistenceManager must be injected before the first call.
     */
    public static synchronized Dao<MasterAccount, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(MasterAccount.class, String.class);
        }
        return _dao;
    }

    @DatabaseField(id = true, columnName = "id")
    private String _id;
    @DatabaseField(columnName = "title")
    private String _title;
    /**
     * Stored as one serialized value; the field is an ArrayList because that class is
     * Serializable, which this data type needs.
     */
    @DatabaseField(columnName = "permissions", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> _permissions;

    // Loaded from the database on first use for stored accounts.
    private List<PreflightPublication> _publications = null;

    /**
     * Leaves _publications null, which makes getPublications query the database on first use.
     */
    MasterAccount() {
        // for ormlite
    }

    public MasterAccount(String id, String title, Collection<String> permissions, List<PreflightPublication> publications) {
        _id = id;
        _title = title;
        // Permissions are copied, and null becomes an empty list.
        _permissions = permissions != null ? new ArrayList<String>(permissions) : new ArrayList<String>();
        // The given list is kept, not copied, so the caller and the account share one list object.
        _publications = publications != null ? publications : new ArrayList<PreflightPublication>();
    }

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public Collection<String> getPermissions() {
        // For a row with no stored permissions, each call returns a fresh empty list that isn't
        // kept, so additions to it are lost.
        return _permissions != null ? _permissions : new ArrayList<String>();
    }

    /**
     * The account's projects. The list is the account's own: callers sort and filter it in place.
     */
    public synchronized List<PreflightPublication> getPublications() {
        // Loads once. After a failed query, the empty list stays cached and no later call retries.
        if (_publications == null) {
            _publications = new ArrayList<PreflightPublication>();
            try {
                _publications.addAll(PreflightPublication.getDao().queryForEq(PreflightPublication.ACCOUNT_COLUMN, _id));
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.PREFLIGHT, e, "Could not read the projects of %s", _id);
            }
        }
        return _publications;
    }

    /**
     * Stores the account and replaces its stored projects with the current list.
     */
    public void persist() throws SQLException {
        getDao().createOrUpdate(this);
        Dao<PreflightPublication, String> publicationDao = PreflightPublication.getDao();
        DeleteBuilder<PreflightPublication, String> deleteBuilder = publicationDao.deleteBuilder();
        deleteBuilder.where().eq(PreflightPublication.ACCOUNT_COLUMN, _id);
        deleteBuilder.delete();
        // Drops the DAO's cached objects of the deleted rows before the list is written back.
        publicationDao.clearObjectCache();
        for (PreflightPublication publication : getPublications()) {
            // Tags each project with this account. A project id stored under another account is
            // moved here by createOrUpdate, as the id is the key. An exception partway through
            // leaves the rest of the list unwritten until the next persist.
            publication.setAccountId(_id);
            publicationDao.createOrUpdate(publication);
        }
    }

    public void backgroundPersist() {
        // Runs persist on the injected executor; failures are only logged.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    persist();
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.PREFLIGHT, e, "Could not store account %s", _id);
                }
            }
        });
    }

    @Override
    public String toString() {
        return "MasterAccount[" + _id + ", " + _title + "]";
    }
}
