package com.cyviren.travelbrochures.model.preflight;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Publication;
import com.cyviren.travelbrochures.model.enums.EntityType;
import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.model.vo.EntityDescriptor;
import com.cyviren.travelbrochures.persistence.PersistenceManager;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * A project the user may preview: id (the publication's name), title, the user's permissions on
 * it and the delivery path of its logo. Ordered by title. Its publication on the delivery server
 * (EDS) is refreshed when not recent.
 */
@DatabaseTable
public class PreflightPublication implements Comparable<PreflightPublication> {
    static final String ACCOUNT_COLUMN = "accountId";
    // A refresh of the EDS publication counts as recent for this long.
    static final long RECENT_MILLIS = 15 * 60 * 1000;

    @Inject static PersistenceManager _persistenceManager;
    @Inject static SignalFactory _signalFactory;
    @Inject static Provider<EntityFactory> _entityFactory;
    @Inject static Provider<SettingsService> _settingsService;

    static Dao<PreflightPublication, String> _dao = null;

    public static synchronized Dao<PreflightPublication, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(PreflightPublication.class, String.class);
        }
        return _dao;
    }

    @DatabaseField(id = true, columnName = "id")
    private String _id;
    @DatabaseField(columnName = ACCOUNT_COLUMN, index = true)
    private String _accountId;
    @DatabaseField(columnName = "title")
    private String _title;
    @DatabaseField(columnName = "permissions", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> _permissions;
    @DatabaseField(columnName = "logoHref")
    private String _logoHref;

    private volatile long _lastRefreshTime = 0;
    private SignalFactory.SignalImpl<String> _logoHrefChangedSignal = null;

    PreflightPublication() {
        // for ormlite
    }

    public PreflightPublication(String id, String title, Collection<String> permissions, String logoHref) {
        _id = id;
        _title = title;
        _permissions = permissions != null ? new ArrayList<String>(permissions) : new ArrayList<String>();
        _logoHref = logoHref;
    }

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public Collection<String> getPermissions() {
        return _permissions != null ? _permissions : new ArrayList<String>();
    }

    /**
     * The delivery-relative path of the project's logo (from the permission service), or null.
     */
    public String getLogoHref() {
        return _logoHref;
    }

    public synchronized Signal<String> getLogoHrefChangedSignal() {
        if (_logoHrefChangedSignal == null) {
            _logoHrefChangedSignal = _signalFactory.createSignal();
        }
        return _logoHrefChangedSignal;
    }

    void setAccountId(String accountId) {
        _accountId = accountId;
    }

    /**
     * The reference to the project's publication entity (id "urn:{id}:publication:{id}"), from the
     * database or new. A project not loaded before gets its shell publication as current version,
     * so that the viewer can name it and load it from the delivery server.
     */
    public UnversionedReference<Publication> getEdsPublication() {
        EntityFactory entityFactory = _entityFactory.get();
        EntityDescriptor shell = EntityFactory.createReference(
                "/publication/" + _id + "?deviceSegment=" + _settingsService.get().getSegmentName(), EntityType.PUBLICATION);
        UnversionedReference<Publication> reference = entityFactory.getOrCreateUnversionedReference(shell.entityId, (Publication) null);
        if (reference.getCurrent() == null) {
            Publication publication = (Publication) entityFactory.getOrCreateEntity(shell);
            try {
                publication.persist();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.PREFLIGHT, e, "Could not store the publication of project %s", _id);
            }
            reference.setLatest(publication);
            reference.update(true);
        }
        return reference;
    }

    /**
     * True when the EDS publication was refreshed in the last minutes.
     */
    public boolean isRecent() {
        return System.currentTimeMillis() - _lastRefreshTime < RECENT_MILLIS;
    }

    /**
     * Starts a check of the EDS publication for a newer version.
     */
    public void refreshEdsPublication() {
        _lastRefreshTime = System.currentTimeMillis();
        UnversionedReference<Publication> publication = getEdsPublication();
        DpsLog.d(DpsLogCategory.PREFLIGHT, "Refreshing the publication of project %s", _id);
        publication.checkForUpdate();
    }

    @Override
    public int compareTo(PreflightPublication other) {
        String title = _title != null ? _title.toLowerCase(Locale.getDefault()) : "";
        String otherTitle = other._title != null ? other._title.toLowerCase(Locale.getDefault()) : "";
        int result = title.compareTo(otherTitle);
        return result != 0 ? result : String.valueOf(_id).compareTo(String.valueOf(other._id));
    }

    @Override
    public String toString() {
        return "PreflightPublication[" + _id + ", " + _title + "]";
    }
}
