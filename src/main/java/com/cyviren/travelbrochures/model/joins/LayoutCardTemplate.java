/*
 * Maps a join row between a Layout and a CardTemplate, loads both ends lazily, and invalidates the
 * layout when the template is resized. Rows loaded by the ORM hold only foreign ids until
 * getLayout or getCardTemplate replaces them with full objects on the first call. postConstruct
 * must run before size changes are noticed, because it loads the card template and adds the
 * handler to its change signal. persist writes the row once under a class-wide lock and clears its
 * flag again when the write fails.
 */
package com.cyviren.travelbrochures.model.joins;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.CardTemplate;
import com.cyviren.travelbrochures.model.Layout;
import com.cyviren.travelbrochures.persistence.PersistenceManager;
import com.cyviren.travelbrochures.persistence.Persistent;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * @class Join class from Layout->CardTemplate.
 * 
 */
@DatabaseTable
public class LayoutCardTemplate implements Persistent {

    /* ======================================================================== Members */
    @Inject
    static PersistenceManager _persistenceManager;

    /**
     * Created by getDao on the first call through the injected PersistenceManager, then reused.
     */
    static Dao<LayoutCardTemplate, Integer> _dao =
            null;

    public static Dao<LayoutCardTemplate, Integer> getDao() throws SQLException {
        if (LayoutCardTemplate._dao == null) {
            LayoutCardTemplate._dao = LayoutCardTemplate._persistenceManager
                    .createDao(LayoutCardTemplate.class, Integer.class);
        }

        return LayoutCardTemplate._dao;
    }

    /**
     * Held around DAO writes in persist, so writes to this table from different instances do not
     * overlap.
     */
    public static final Object DATABASE_LOCK = new Object();

    @DatabaseField(generatedId = true)
    private int _id;

    private boolean _hasPostConstructed = false;

    /**
     * Both columns share the index "queryIndex" and form a unique combination, so a given
     * layout/template pair appears only once.
     */
    @DatabaseField(columnName = "layoutId", foreign = true, indexName = "queryIndex", uniqueCombo = true)
    private Layout _layout;

    @DatabaseField(columnName = "cardTemplateId", foreign = true, indexName = "queryIndex", uniqueCombo = true)
    private CardTemplate _cardTemplate;

    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();

    protected final Lock _readLock = this._lock.readLock();

    protected final Lock _writeLock = this._lock.writeLock();

    private AtomicBoolean _hasLoadedLayout = new AtomicBoolean(false);

    private AtomicBoolean _hasLoadedCardTemplate = new AtomicBoolean(false);

    /**
     * Set before the write in persist, so only the first call reaches the DAO unless a failure
     * resets it.
     */
    private AtomicBoolean _persisted = new AtomicBoolean(false);

    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    /**
     * Responds to a signal from the card template which indicates that a
     * property has changed layout needs to be invalidated if a property that
     * affects layout has changed.
     */
    private Signal.Handler<List<PropertyChange<CardTemplate>>> _cardTemplateChangeHandler
            =
            new Signal.Handler<List<PropertyChange<CardTemplate>>>() {
                @Override
                public void onDispatch(List<PropertyChange<CardTemplate>> data) {
                    for (PropertyChange<CardTemplate> change : data) {
                        // Each changed property is checked in turn. A list holding both width and
                        // height calls invalidate twice, while a list with only other property
                        // names leaves the layout alone.
                        if (change.getPropertyName().equals("width") || change
                                .getPropertyName()
                                .equals("height")) {
                            // If the cardTemplate changes in size, the layout
                            // has to be invalidated
                            LayoutCardTemplate.this.getLayout().invalidate();
                        }
                    }
                }
            };

    /* ======================================================================== */

    /* ======================================================================== Constructors */
    LayoutCardTemplate() {
        // Ensures that in case of a save() on this class, it won't attempt
        // persist()
        this._persisted.set(true);
    }

    /**
     * Marks both ends as loaded, so the getters return the passed objects without querying the
     * database.
     */
    public LayoutCardTemplate(Layout layout, CardTemplate cardTemplate) {
        this._layout = layout;
        this._cardTemplate = cardTemplate;

        this._hasLoadedLayout.set(true);
        this._hasLoadedCardTemplate.set(true);
    }

    public Layout getLayout() {
        // Only the first caller sees false from getAndSet and runs the query. A failed query is
        // logged and not retried, leaving the foreign stub that holds just the id.
        if (!this._hasLoadedLayout.getAndSet(true)) {
            if (this._layout != null) {
                synchronized (Layout.DATABASE_LOCK) {
                    try {
                        this._layout = Layout.getDao().queryForId(this._layout.getId());
                    } catch (SQLException e) {
                        DpsLog.e(
                                DpsLogCategory.DATABASE,
                                e,
                                "Problem loading Layout reference");
                    }
                }
            }
        }

        this._readLock.lock();
        try {
            return this._layout;
        } finally {
            this._readLock.unlock();
        }
    }

    public CardTemplate getCardTemplate() {
        // Same lazy load as getLayout, but under CardTemplate's database lock.
        if (!this._hasLoadedCardTemplate.getAndSet(true)) {
            if (this._cardTemplate != null) {
                synchronized (CardTemplate.DATABASE_LOCK) {
                    try {
                        this._cardTemplate = CardTemplate.getDao().queryForId(
                                this._cardTemplate.getId());
                    } catch (SQLException e) {
                        DpsLog.e(
                                DpsLogCategory.DATABASE,
                                e,
                                "Failed to load CardTemplate from Database");
                    }
                }
            }
        }

        this._readLock.lock();

        try {
            return this._cardTemplate;
        } finally {
            this._readLock.unlock();
        }
    }

    /* ======================================================================== */

    /* ======================================================================== Methods */

    @Override
    public boolean shouldPostConstruct() {
        return !this._hasPostConstructed;
    }

    @Override
    public void postConstruct() {
        this._hasPostConstructed = true;
        // Calls getCardTemplate first, so on an ORM-loaded row the template is fetched before the
        // handler is added to its changed signal.
        this.getCardTemplate().getChangedSignal().add(this._cardTemplateChangeHandler);
    }

    @Override
    public void persist() throws SQLException {
        // Read lock during persist
        this._readLock.lock();

        try {
            // Skips the write once the row is marked persisted or after it has been unpersisted.
            // For example, a row built with the public constructor is written on its first persist
            // and skipped on the second.
            if (!this._persisted.getAndSet(true) && !this._unpersisted.get()) {
                synchronized (LayoutCardTemplate.DATABASE_LOCK) {
                    try {
                        // createOrUpdate inserts the row when its id is not yet stored and updates
                        // it otherwise.
                        LayoutCardTemplate.getDao().createOrUpdate(this);
                    } catch (SQLException e) {
                        // A failed write is tried again by the next call.
                        this._persisted.set(false);
                        throw e;
                    }
                }
            }
        } finally {
            this._readLock.unlock();
        }
    }

}
