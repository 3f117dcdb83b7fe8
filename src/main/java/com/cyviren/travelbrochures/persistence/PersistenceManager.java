/*
 * Builds ORMLite data access objects that share one injected object cache. createDao(clazz,
 * idClass) gets the connection source from the injected ApplicationOpenHelper, creates the class's
 * table if it is missing, builds the DAO and gives it the shared ModelObjectCache. The
 * one-argument overload wraps that DAO in CacheDao and the entity overload wraps it in EntityDao,
 * both keyed by String. Each CacheDao method calls DpsUIThreadCatcher.catchMeIfYouCan and then
 * forwards to the wrapped DAO; queryForId also checks the cache before the database. Both fields
 * are set only after construction, so no method may run until injection is complete.
 */
package com.cyviren.travelbrochures.persistence;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RawRowObjectMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.GenericRowMapper;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.ObjectFactory;
import com.j256.ormlite.table.TableUtils;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Entity;
import com.cyviren.travelbrochures.utils.performance.DpsUIThreadCatcher;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The injector keeps one instance, so every DAO built here receives the same _modelObjectCache
 * object.
 */
@Singleton
public class PersistenceManager {

    /**
     * Supplies the ConnectionSource for creating tables, building DAOs and clearing tables; it
     * stays null until the injector sets it.
     */
    @Inject
    ApplicationOpenHelper _helper;

    /**
     * Installed on each DAO that createDao(clazz, idClass) builds, and cleared one class at a time
     * by clearTable, so table contents and cached objects change together.
     */
    @Inject
    ModelObjectCache _modelObjectCache;

    /**
     * Kept empty for the injector, which assigns both fields after the constructor returns.
     */
    @Inject
    public PersistenceManager() {
    }

    /**
     * The table is created before the DAO, so asking for a DAO for a new class also creates its
     * table, and a later call for the same class leaves the existing table alone. The returned DAO
     * is not wrapped, so its calls skip the UI-thread check that CacheDao adds.
     */
    public <T, ID> Dao<T, ID> createDao(Class<T> clazz, Class<ID> idClass) throws SQLException {
        ConnectionSource connectionSource = _helper.getConnectionSource();
        TableUtils.createTableIfNotExists(connectionSource, clazz);
        Dao<T, ID> dao = DaoManager.createDao(connectionSource, clazz);
        // CacheDao.queryForId and clearTable depend on this step, because they read and clear this
        // same cache object.
        dao.setObjectCache(_modelObjectCache);

        return dao;
    }

    /**
     * Deletes every row but keeps the table, and drops the class's objects from the shared cache
     * so that no lookup returns a deleted row. A failure is only logged, so the caller cannot tell
     * whether rows remain.
     */
    public void clearTable(Class<?> clazz) {
        try {
            TableUtils.clearTable(_helper.getConnectionSource(), clazz);
            // Runs only after the table has been emptied; if clearTable throws, the cached objects
            // for the class stay in place.
            _modelObjectCache.clear(clazz);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to clear table");
        }
    }

    /**
     * Every call on the returned DAO first runs the UI-thread check, and queryForId looks in the
     * shared cache before it queries.
     */
    public <T> Dao<T, String> createDao(Class<T> clazz) throws SQLException {
        return new CacheDao<T, String>(createDao(clazz, String.class), clazz);
    }

    /**
     * Behaves like the one-argument overload but returns an EntityDao; T must extend Entity, and
     * type is stored as the DAO's class name.
     */
    public <T extends Entity> Dao<T, String> createDao(Class<T> clazz, String type)
            throws SQLException {
        return new EntityDao<T>(createDao(clazz, String.class), clazz, type);
    }

    /**
     * A CacheDao that also keeps a class-name string; its queryForId only calls the parent's
     * method, so lookups work exactly as in CacheDao.
     */
    public static class EntityDao<T extends Entity> extends CacheDao<T, String> {

        private static final String DELIMITER = "::::";
        private String _className;

        public EntityDao(Dao<T, String> dao, Class<T> clazz, String className) {
            super(dao, clazz);
            // The value passed as type to createDao(clazz, type).
            _className = className;
        }

        @Override
        public T queryForId(String id) throws SQLException {
            return super.queryForId(id);
        }

    }

    /**
     * Wraps an ORMLite Dao. Each method calls DpsUIThreadCatcher.catchMeIfYouCan, passes its
     * arguments unchanged to the wrapped DAO and returns that DAO's result. Only queryForId does
     * extra work.
     */
    public static class CacheDao<T, ID> implements Dao<T, ID> {

        /**
         * Does all the database work and owns the object cache that queryForId reads.
         */
        private Dao<T, ID> _dao;
        /**
         * Used as the class key when queryForId looks up the cache.
         */
        private Class<T> _clazz;

        public CacheDao(Dao<T, ID> dao, Class<T> clazz) {
            _dao = dao;
            _clazz = clazz;
        }

        /**
         * Looks in the wrapped DAO's object cache under (_clazz, id) and runs a query only on a
         * miss. For example, if an object with id "a" is already cached, it is returned without
         * any SQL; otherwise the wrapped DAO's queryForId result, possibly null, is returned. The
         * cache is read from the wrapped DAO on each call, so a later setObjectCache changes what
         * this method sees.
         */
        @Override
        public T queryForId(ID id) throws SQLException {
            // Comes before any cache or database access, as it does in every method of this class.
            DpsUIThreadCatcher.catchMeIfYouCan();
            T ret = getObjectCache().get(_clazz, id);
            if (ret == null) {
                ret = _dao.queryForId(id);
            }

            return ret;
        }

        @Override
        public T queryForFirst(PreparedQuery<T> preparedQuery) throws SQLException {
            // Unlike queryForId, this goes straight to the wrapped DAO, with no cache lookup here.
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryForFirst(preparedQuery);
        }

        @Override
        public List<T> queryForAll() throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryForAll();
        }

        @Override
        public List<T> queryForEq(String fieldName, Object value) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryForEq(fieldName, value);
        }

        @Override
        public List<T> queryForMatching(T matchObj) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryForMatching(matchObj);
        }

        @Override
        public List<T> queryForMatchingArgs(T matchObj) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryForMatchingArgs(matchObj);
        }

        @Override
        public List<T> queryForFieldValues(Map<String, Object> fieldValues) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryForFieldValues(fieldValues);
        }

        @Override
        public List<T> queryForFieldValuesArgs(Map<String, Object> fieldValues) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryForFieldValuesArgs(fieldValues);
        }

        @Override
        public T queryForSameId(T data) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryForSameId(data);
        }

        @Override
        public QueryBuilder<T, ID> queryBuilder() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryBuilder();
        }

        @Override
        public UpdateBuilder<T, ID> updateBuilder() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.updateBuilder();
        }

        @Override
        public DeleteBuilder<T, ID> deleteBuilder() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.deleteBuilder();
        }

        @Override
        public List<T> query(PreparedQuery<T> preparedQuery) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.query(preparedQuery);
        }

        @Override
        public int create(T data) throws SQLException {
            // Inserts through the wrapped DAO; this class keeps no cache records of its own, so
            // any caching of the new row is handled by that DAO.
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.create(data);
        }

        @Override
        public T createIfNotExists(T data) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.createIfNotExists(data);
        }

        @Override
        public CreateOrUpdateStatus createOrUpdate(T data) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            // The returned status comes straight from the wrapped DAO and tells whether a row was
            // created or updated.
            return _dao.createOrUpdate(data);
        }

        @Override
        public int update(T data) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.update(data);
        }

        @Override
        public int updateId(T data, ID newId) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.updateId(data, newId);
        }

        @Override
        public int update(PreparedUpdate<T> preparedUpdate) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.update(preparedUpdate);
        }

        @Override
        public int refresh(T data) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.refresh(data);
        }

        @Override
        public int delete(T data) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.delete(data);
        }

        @Override
        public int deleteById(ID id) throws SQLException {
            // Deletes by key through the wrapped DAO; no cache entry is removed here.
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.deleteById(id);
        }

        @Override
        public int delete(Collection<T> datas) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.delete(datas);
        }

        @Override
        public int deleteIds(Collection<ID> ids) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.deleteIds(ids);
        }

        @Override
        public int delete(PreparedDelete<T> preparedDelete) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.delete(preparedDelete);
        }

        @Override
        public CloseableIterator<T> iterator() {
            // The iterator holds a database connection until it is closed; closeLastIterator on
            // this wrapper passes to the same DAO, so it applies to iterators opened here.
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.iterator();
        }

        @Override
        public CloseableIterator<T> iterator(int resultFlags) {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.iterator(resultFlags);
        }

        @Override
        public CloseableIterator<T> iterator(PreparedQuery<T> preparedQuery) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.iterator(preparedQuery);
        }

        @Override
        public CloseableIterator<T> iterator(PreparedQuery<T> preparedQuery, int resultFlags) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.iterator(preparedQuery, resultFlags);
        }

        @Override
        public CloseableWrappedIterable<T> getWrappedIterable() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.getWrappedIterable();
        }

        @Override
        public CloseableWrappedIterable<T> getWrappedIterable(
                PreparedQuery<T> preparedQuery) {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.getWrappedIterable(preparedQuery);
        }

        @Override
        public void closeLastIterator() throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            // Affects only the most recent iterator that the wrapped DAO opened.
            _dao.closeLastIterator();
        }

        @Override
        public GenericRawResults<String[]> queryRaw(String query, String... arguments) throws SQLException {
            // Returns rows as String arrays; the arguments are bound by the wrapped DAO, and no
            // entity objects are built.
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryRaw(query, arguments);
        }

        @Override
        public <UO> GenericRawResults<UO> queryRaw(String query,
                                                   RawRowMapper<UO> mapper, String... arguments) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryRaw(query, mapper, arguments);
        }

        @Override
        public <UO> GenericRawResults<UO> queryRaw(String query,
                                                   DataType[] columnTypes, RawRowObjectMapper<UO> mapper,
                                                   String... arguments) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryRaw(query, columnTypes, mapper, arguments);
        }

        @Override
        public GenericRawResults<Object[]> queryRaw(String query,
                                                    DataType[] columnTypes, String... arguments) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryRaw(query, columnTypes, arguments);
        }

        @Override
        public long queryRawValue(String query, String... arguments) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.queryRawValue(query, arguments);
        }

        @Override
        public int executeRaw(String statement, String... arguments) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            // Runs a statement that changes rows without going through the object cache, so cached
            // objects for the affected rows are not updated by this call.
            return _dao.executeRaw(statement, arguments);
        }

        @Override
        public int executeRawNoArgs(String statement) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.executeRawNoArgs(statement);
        }

        @Override
        public int updateRaw(String statement, String... arguments) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.updateRaw(statement, arguments);
        }

        @Override
        public <CT> CT callBatchTasks(Callable<CT> callable) throws Exception {
            // The check runs once, before the batch starts; calls made inside callable are checked
            // only if they go through a CacheDao.
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.callBatchTasks(callable);
        }

        @Override
        public String objectToString(T data) {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.objectToString(data);
        }

        @Override
        public boolean objectsEqual(T data1, T data2) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.objectsEqual(data1, data2);
        }

        @Override
        public ID extractId(T data) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.extractId(data);
        }

        @Override
        public Class<T> getDataClass() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.getDataClass();
        }

        @Override
        public FieldType findForeignFieldType(Class<?> clazz) {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.findForeignFieldType(clazz);
        }

        @Override
        public boolean isUpdatable() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.isUpdatable();
        }

        @Override
        public boolean isTableExists() throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.isTableExists();
        }

        @Override
        public long countOf() throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.countOf();
        }

        @Override
        public long countOf(PreparedQuery<T> preparedQuery) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.countOf(preparedQuery);
        }

        @Override
        public void assignEmptyForeignCollection(T parent, String fieldName) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            _dao.assignEmptyForeignCollection(parent, fieldName);
        }

        @Override
        public <FT> ForeignCollection<FT> getEmptyForeignCollection(String fieldName) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.getEmptyForeignCollection(fieldName);
        }

        @Override
        public void setObjectCache(boolean enabled) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            // Changes the wrapped DAO's cache and therefore also the cache that queryForId reads,
            // because queryForId asks the wrapped DAO for it on each call.
            _dao.setObjectCache(enabled);
        }

        @Override
        public void setObjectCache(ObjectCache objectCache) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            // Replacing the shared ModelObjectCache here separates this DAO from the cache that
            // clearTable clears.
            _dao.setObjectCache(objectCache);
        }

        @Override
        public ObjectCache getObjectCache() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            // For DAOs built by createDao, this is the shared ModelObjectCache.
            return _dao.getObjectCache();
        }

        @Override
        public void clearObjectCache() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            // Clears through the wrapped DAO, which for DAOs from createDao holds the shared cache
            // object.
            _dao.clearObjectCache();
        }

        @Override
        public T mapSelectStarRow(DatabaseResults results) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.mapSelectStarRow(results);
        }

        @Override
        public GenericRowMapper<T> getSelectStarRowMapper() throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.getSelectStarRowMapper();
        }

        @Override
        public RawRowMapper<T> getRawRowMapper() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.getRawRowMapper();
        }

        @Override
        public boolean idExists(ID id) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.idExists(id);
        }

        @Override
        public DatabaseConnection startThreadConnection() throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            // Each returned connection should be handed back through endThreadConnection on this
            // same DAO.
            return _dao.startThreadConnection();
        }

        @Override
        public void endThreadConnection(DatabaseConnection connection) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            _dao.endThreadConnection(connection);
        }

        @Override
        public void setAutoCommit(boolean autoCommit) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            _dao.setAutoCommit(autoCommit);
        }

        @Override
        public void setAutoCommit(DatabaseConnection connection, boolean autoCommit) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            _dao.setAutoCommit(connection, autoCommit);
        }

        @Override
        public boolean isAutoCommit() throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.isAutoCommit();
        }

        @Override
        public boolean isAutoCommit(DatabaseConnection connection) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.isAutoCommit(connection);
        }

        @Override
        public void commit(DatabaseConnection connection) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            // Commits on the given connection; use it with setAutoCommit(connection, false) to
            // group writes.
            _dao.commit(connection);
        }

        @Override
        public void rollBack(DatabaseConnection connection) throws SQLException {
            DpsUIThreadCatcher.catchMeIfYouCan();
            // Undoes the uncommitted work on the given connection.
            _dao.rollBack(connection);
        }

        @Override
        public ConnectionSource getConnectionSource() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            return _dao.getConnectionSource();
        }

        @Override
        public void setObjectFactory(ObjectFactory<T> objectFactory) {
            DpsUIThreadCatcher.catchMeIfYouCan();
            _dao.setObjectFactory(objectFactory);
        }

        @Override
        public CloseableIterator<T> closeableIterator() {
            DpsUIThreadCatcher.catchMeIfYouCan();
            // Like iterator(), the result must be closed to release its connection.
            return _dao.closeableIterator();
        }
    }
}
