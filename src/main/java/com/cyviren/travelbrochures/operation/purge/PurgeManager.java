package com.cyviren.travelbrochures.operation.purge;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.Purgeable;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.joins.DynamicContentSharedResource;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.model.vo.ManifestJsonDescriptor;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.utils.FileUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps track of what may not be purged (deleted from disk) and purges what may. Anything using a
 * purgeable's files registers itself as a blocker on it and unregisters when done; a purgeable is
 * purged only while no blocker is registered. A dynamic content blocks the shared resources it
 * uses (updateSharedResourcePurgeBlockers) until it is purged itself.
 */
@Singleton
public class PurgeManager {

    @Inject
    OperationFactory _operationFactory;

    @Inject
    FileUtils _fileUtils;

    // Blockers by purgeable id.
    private final Map<String, Set<Object>> _blockers = new HashMap<>();
    // Replaced versions (by id) to purge once nothing blocks them.
    private final Set<String> _replaced = new HashSet<>();
    // The shared resources each dynamic content (by id) blocks.
    private final Map<String, List<SharedResource>> _contentSharedResources = new HashMap<>();

    @Inject
    public PurgeManager() {
    }

    /**
     * @param updateAccessedTime also record the purgeable as used now
     */
    public void registerPurgeBlocker(Purgeable purgeable, Object blocker, boolean updateAccessedTime) {
        if (purgeable == null) {
            return;
        }
        synchronized (_blockers) {
            Set<Object> blockers = _blockers.get(purgeable.getId());
            if (blockers == null) {
                blockers = new HashSet<>();
                _blockers.put(purgeable.getId(), blockers);
            }
            blockers.add(blocker);
        }
        if (updateAccessedTime) {
            updateAccessedTime(purgeable);
        }
    }

    /**
     * @param purgeIfUnblocked purge the purgeable now if this was its last blocker
     * @param updateAccessedTime also record the purgeable as used now
     */
    public void unregisterPurgeBlocker(Purgeable purgeable, Object blocker, boolean purgeIfUnblocked, boolean updateAccessedTime) {
        if (purgeable == null) {
            return;
        }
        boolean isUnblocked;
        synchronized (_blockers) {
            Set<Object> blockers = _blockers.get(purgeable.getId());
            if (blockers != null) {
                blockers.remove(blocker);
                if (blockers.isEmpty()) {
                    _blockers.remove(purgeable.getId());
                }
            }
            isUnblocked = !_blockers.containsKey(purgeable.getId());
            purgeIfUnblocked |= isUnblocked && _replaced.remove(purgeable.getId());
        }
        if (updateAccessedTime) {
            updateAccessedTime(purgeable);
        }
        if (purgeIfUnblocked && isUnblocked) {
            purge(purgeable);
        }
    }

    public boolean isPurgeBlocked(Purgeable purgeable) {
        synchronized (_blockers) {
            return _blockers.containsKey(purgeable.getId());
        }
    }

    /**
     * Deletes the purgeable's files unless something blocks it. Returns the started purge
     * operation, or null if blocked.
     */
    public Operation purge(Purgeable purgeable) {
        if (isPurgeBlocked(purgeable)) {
            DpsLog.d(DpsLogCategory.MODEL, "Not purging %s: it is in use", purgeable.getId());
            return null;
        }
        AbstractPurgeOperation operation = _operationFactory.createPurgeOperation(purgeable);
        operation.resume();
        return operation;
    }

    /**
     * Purges a version that a newer one replaced: now, or once nothing blocks it any more. The
     * dynamic contents no longer block it, as it is neither the current nor the latest version.
     */
    public void purgeReplaced(Purgeable purgeable) {
        List<String> contentIds = new ArrayList<>();
        synchronized (_contentSharedResources) {
            for (Map.Entry<String, List<SharedResource>> entry : _contentSharedResources.entrySet()) {
                for (SharedResource sharedResource : entry.getValue()) {
                    if (sharedResource.getId().equals(purgeable.getId())) {
                        entry.getValue().remove(sharedResource);
                        contentIds.add(entry.getKey());
                        break;
                    }
                }
            }
        }
        boolean isBlocked;
        synchronized (_blockers) {
            isBlocked = _blockers.containsKey(purgeable.getId());
            if (isBlocked) {
                _replaced.add(purgeable.getId());
            }
        }
        if (!isBlocked) {
            purge(purgeable);
            return;
        }
        // The last blocker to go purges it.
        for (String contentId : contentIds) {
            unregisterPurgeBlocker(purgeable, getContentBlocker(contentId), false, false);
        }
    }

    /**
     * Records the bytes the purgeable's files take on disk.
     */
    public void updatePurgeableSize(Purgeable purgeable) {
        long size = _fileUtils.getSize(purgeable.getRoot());
        if (size != purgeable.getSize()) {
            purgeable.setSize(size);
            try {
                purgeable.persist();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist the size of %s", purgeable.getId());
            }
        }
    }

    /**
     * Makes the dynamic content block the shared resources it now uses (both the current and the
     * latest version of each), and no longer the ones it used before.
     */
    public void updateSharedResourcePurgeBlockers(DynamicContent dynamicContent) {
        Collection<DynamicContentSharedResource> joins;
        ManifestJsonDescriptor manifestJson = dynamicContent.getManifestJson();
        if (manifestJson != null) {
            joins = manifestJson.sharedResourcesMap.values();
        } else {
            joins = dynamicContent.getSharedResources();
        }
        List<SharedResource> sharedResources = new ArrayList<>();
        if (joins != null) {
            for (DynamicContentSharedResource join : joins) {
                UnversionedReference<SharedResource> reference = join.getSharedResource();
                if (reference == null) {
                    continue;
                }
                addIfPresent(sharedResources, reference.getCurrent());
                addIfPresent(sharedResources, reference.getLatest());
            }
        }
        setContentSharedResources(dynamicContent, sharedResources);
    }

    /**
     * The dynamic content no longer blocks any shared resource (it was purged).
     */
    void releaseSharedResourcePurgeBlockers(DynamicContent dynamicContent) {
        setContentSharedResources(dynamicContent, new ArrayList<SharedResource>());
    }

    private void setContentSharedResources(DynamicContent dynamicContent, List<SharedResource> sharedResources) {
        String blocker = getContentBlocker(dynamicContent);
        List<SharedResource> previous;
        synchronized (_contentSharedResources) {
            previous = sharedResources.isEmpty()
                    ? _contentSharedResources.remove(dynamicContent.getId())
                    : _contentSharedResources.put(dynamicContent.getId(), sharedResources);
        }
        for (SharedResource sharedResource : sharedResources) {
            registerPurgeBlocker(sharedResource, blocker, false);
        }
        if (previous != null) {
            for (SharedResource sharedResource : previous) {
                if (!containsId(sharedResources, sharedResource)) {
                    unregisterPurgeBlocker(sharedResource, blocker, false, false);
                }
            }
        }
    }

    private static String getContentBlocker(DynamicContent dynamicContent) {
        return getContentBlocker(dynamicContent.getId());
    }

    private static String getContentBlocker(String dynamicContentId) {
        return "sharedResourcesOf:" + dynamicContentId;
    }

    private static void addIfPresent(List<SharedResource> list, SharedResource sharedResource) {
        if (sharedResource != null && !containsId(list, sharedResource)) {
            list.add(sharedResource);
        }
    }

    private static boolean containsId(List<SharedResource> list, SharedResource sharedResource) {
        for (SharedResource item : list) {
            if (item.getId().equals(sharedResource.getId())) {
                return true;
            }
        }
        return false;
    }

    private void updateAccessedTime(Purgeable purgeable) {
        _operationFactory.createUpdateAccessedTimeOperation(purgeable, System.currentTimeMillis()).resume();
    }
}
