package com.cyviren.travelbrochures.persistence;

import com.j256.ormlite.dao.ObjectCache;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The identity map shared by every DAO of the PersistenceManager: one live object per class and id.
 * An object that ORMLite loads from the database is put here once its fields are set; put() then
 * injects its members and runs its postConstruct(), so rows read from the database are set up like
 * objects built in code. silentPut() only stores the object.
 * get() also finds objects stored under a subclass of the class asked for (a FilteredCollection
 * for Collection, a DynamicBanner for DynamicContent).
 */
@Singleton
public class ModelObjectCache implements ObjectCache {

	private final Map<Class<?>, Map<Object, Object>> _classMaps = new HashMap<Class<?>, Map<Object, Object>>();

	@Inject
	public ModelObjectCache() {
	}

	private synchronized Map<Object, Object> getMapForClass(Class<?> clazz, boolean create) {
		Map<Object, Object> map = _classMaps.get(clazz);
		if (map == null && create) {
			map = new HashMap<Object, Object>();
			_classMaps.put(clazz, map);
		}
		return map;
	}

	@Override
	public <T> void registerClass(Class<T> clazz) {
		getMapForClass(clazz, true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized <T, ID> T get(Class<T> clazz, ID id) {
		if (id == null) {
			return null;
		}
		Map<Object, Object> map = _classMaps.get(clazz);
		if (map != null) {
			Object object = map.get(id);
			if (object != null) {
				return (T) object;
			}
		}
		for (Map.Entry<Class<?>, Map<Object, Object>> entry : _classMaps.entrySet()) {
			if (entry.getKey() != clazz && clazz.isAssignableFrom(entry.getKey())) {
				Object object = entry.getValue().get(id);
				if (object != null) {
					return (T) object;
				}
			}
		}
		return null;
	}

	@Override
	public <T, ID> void put(Class<T> clazz, ID id, T data) {
		if (id == null || data == null) {
			return;
		}
		// The first object put for an id stays the one the cache hands out.
		if (get(clazz, id) != null) {
			return;
		}
		silentPut(clazz, id, data);
		if (data instanceof Persistent && ((Persistent) data).shouldPostConstruct()) {
			// Rows read from the database have not been injected nor post constructed yet.
			try {
				MainApplication.getApplication().getApplicationGraph().inject(data);
			} catch (IllegalArgumentException e) {
				DpsLog.d(DpsLogCategory.DATABASE, "No injection for %s", data.getClass().getSimpleName());
			}
			((Persistent) data).postConstruct();
		}
	}

	/**
	 * Stores the object as it is, without injection or postConstruct.
	 */
	public <T, ID> void silentPut(Class<T> clazz, ID id, T data) {
		if (id == null || data == null) {
			return;
		}
		Map<Object, Object> map = getMapForClass(data.getClass(), true);
		synchronized (this) {
			map.put(id, data);
		}
	}

	@Override
	public synchronized <T, ID> void remove(Class<T> clazz, ID id) {
		for (Map.Entry<Class<?>, Map<Object, Object>> entry : _classMaps.entrySet()) {
			if (clazz.isAssignableFrom(entry.getKey())) {
				entry.getValue().remove(id);
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized <T, ID> T updateId(Class<T> clazz, ID oldId, ID newId) {
		for (Map.Entry<Class<?>, Map<Object, Object>> entry : _classMaps.entrySet()) {
			if (clazz.isAssignableFrom(entry.getKey())) {
				Object object = entry.getValue().remove(oldId);
				if (object != null) {
					entry.getValue().put(newId, object);
					return (T) object;
				}
			}
		}
		return null;
	}

	@Override
	public synchronized <T> void clear(Class<T> clazz) {
		for (Map.Entry<Class<?>, Map<Object, Object>> entry : _classMaps.entrySet()) {
			if (clazz.isAssignableFrom(entry.getKey())) {
				entry.getValue().clear();
			}
		}
	}

	@Override
	public synchronized void clearAll() {
		for (Map<Object, Object> map : _classMaps.values()) {
			map.clear();
		}
	}

	@Override
	public synchronized <T> int size(Class<T> clazz) {
		int size = 0;
		for (Map.Entry<Class<?>, Map<Object, Object>> entry : _classMaps.entrySet()) {
			if (clazz.isAssignableFrom(entry.getKey())) {
				size += entry.getValue().size();
			}
		}
		return size;
	}

	@Override
	public synchronized int sizeAll() {
		int size = 0;
		for (Map<Object, Object> map : _classMaps.values()) {
			size += map.size();
		}
		return size;
	}
}
