package com.cyviren.travelbrochures.operation.download;

import android.view.View;

import com.cyviren.travelbrochures.collectionview.pinning.PinManager;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.operation.OperationManager;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.utils.concurrent.CalledFromWrongThreadException;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds a stack of fragment-level download managers. Only the top one runs, and its pending state
 * drives the app-wide block on low-priority operations and pinned downloads.
 */
@Singleton
public class ApplicationDownloadManager {

    private final ThreadUtils _threadUtils;
    private final OperationManager _operationManager;
    private final PinManager _pinManager;

    // Only accessed on the main thread.
    private final Stack<AbstractEntityDownloadManager> _fragmentDownloadManagers = new Stack<AbstractEntityDownloadManager>();

    /**
     * When the top manager gains pending downloads, low-priority operations are blocked and pinned
     * downloads paused; when it has none, both are released. The handler object itself is the
     * blocker key, so register and unregister pair up.
     */
    private final Signal.Handler<Boolean> _cachingWindowHasDownloadsHandler =
            new Signal.Handler<Boolean>() {
                @Override
                public void onDispatch(Boolean hasPendingDownloads) {
                    // This locks the handler object, not the manager, so signal dispatches and the
                    // direct calls from add and remove are serialized against each other.
                    synchronized (this) {
                        if (_cachingWindowHasPendingDownloads != hasPendingDownloads) {
                            _cachingWindowHasPendingDownloads = hasPendingDownloads;
                            DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Caching window has pending " +
                                    "article downloads: %b", _cachingWindowHasPendingDownloads);
                            if (_cachingWindowHasPendingDownloads) {
                                _operationManager.registerBlockerOnLowPriorityOperations(
                                        _cachingWindowHasDownloadsHandler);
                                _pinManager.pauseDownloads();
                            } else {
                                _operationManager.unregisterBlockerOnLowPriorityOperations(
                                        _cachingWindowHasDownloadsHandler);
                                _pinManager.resumeDownloads();
                            }
                        }
                    }
                }
            };
    /**
     * Last state seen by the handler. It starts false, so the first true report triggers blocking.
     */
    private boolean _cachingWindowHasPendingDownloads = false;

    private final Set<View> _pendingGlideViews = new HashSet<View>();

    @Inject
    public ApplicationDownloadManager(ThreadUtils threadUtils, PinManager pinManager,
                                      OperationManager operationManager) {
        _threadUtils = threadUtils;
        _pinManager = pinManager;
        _operationManager = operationManager;
    }

    /**
     * Pushes a new entity download manager level, pausing the one below it.
     *
     * @param fragmentDownloadManager The EntityDownloadManager to add.
     */
    public void addFragmentDownloadManager(AbstractEntityDownloadManager fragmentDownloadManager) {
        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must add fragment download managers on the " +
                    "main thread. Not thread safe.");
        }
        if (!_fragmentDownloadManagers.empty()) {
            // Pause last entity download manager level
            AbstractEntityDownloadManager lastFragmentDownloadManager = _fragmentDownloadManagers.peek();
            DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Pausing fragment level download manager " +
                    "for entity %s", lastFragmentDownloadManager.getEntity().getId());
            // This manager is the blocker key, and removeFragmentDownloadManager lifts the block
            // with the same key.
            lastFragmentDownloadManager.addDownloadBlocker(this, true);
            // Detached so the paused level no longer drives the caching-window state.
            lastFragmentDownloadManager.getHasDownloadsSignal().remove(_cachingWindowHasDownloadsHandler);
        }

        // Add new entity download manager level
        DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Adding fragment level download manager for " +
                "entity %s", fragmentDownloadManager.getEntity().getId());
        _fragmentDownloadManagers.push(fragmentDownloadManager);
        fragmentDownloadManager.getHasDownloadsSignal().add(_cachingWindowHasDownloadsHandler);
        // Synced immediately with the new top's current state, because the signal only reports
        // later changes.
        _cachingWindowHasDownloadsHandler.onDispatch(fragmentDownloadManager.hasPendingDownloads());
    }

    /**
     * Removes an entity download manager level, resuming the one below it when the removed one
     * was at the top.
     *
     * @param fragmentDownloadManager The EntityDownloadManager to remove.
     */
    public void removeFragmentDownloadManager(AbstractEntityDownloadManager fragmentDownloadManager) {
        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must remove fragment download managers on " +
                    "the main thread. Not thread safe.");
        }
        if (_fragmentDownloadManagers.empty()) {
            DpsLog.e(DpsLogCategory.ENTITY_DOWNLOAD, new IllegalStateException(), "Attempted to " +
                    "remove a download manager when there are none to remove.");
        } else if (_fragmentDownloadManagers.peek() == fragmentDownloadManager) {
            // Pop the Download Manager
            AbstractEntityDownloadManager manager = _fragmentDownloadManagers.pop();
            manager.getHasDownloadsSignal().remove(_cachingWindowHasDownloadsHandler);
            DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Removing fragment level download manager " +
                    "for entity %s", fragmentDownloadManager.getEntity().getId());

            // Resume download manager level
            if (!_fragmentDownloadManagers.empty()) {
                AbstractEntityDownloadManager downloadManagerLevel = _fragmentDownloadManagers.peek();
                downloadManagerLevel.getHasDownloadsSignal().add(_cachingWindowHasDownloadsHandler);
                // The handler is attached and synced before the blocker is lifted, so state
                // changes of the resumed level are observed from the start.
                _cachingWindowHasDownloadsHandler.onDispatch(downloadManagerLevel.hasPendingDownloads());
                DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Resuming fragment level download " +
                        "manager for entity %s", downloadManagerLevel.getEntity().getId());
                downloadManagerLevel.removeDownloadBlocker(this);
            }
        } else if (_fragmentDownloadManagers.remove(fragmentDownloadManager)) {
            DpsLog.w(DpsLogCategory.ENTITY_DOWNLOAD, "Removed a download manager that was not at " +
                    "the top of the download manager stack.");
        } else {
            DpsLog.e(DpsLogCategory.ENTITY_DOWNLOAD, new IllegalStateException(), "Attempted to " +
                    "remove a download manager that was not in the download manager stack.");
        }
    }

    /**
     * Registers a caching (Glide) fetch that will be pending. When the number of pending fetches
     * changes from zero to one, we register a blocker on low priority operations with the
     * OperationManager.
     *
     * @param view The view that has triggered a caching fetch.
     */
    public void registerPendingGlideView(View view) {
        synchronized (_pendingGlideViews) {
            // add returns false for an already registered view, so a repeat does not register
            // twice. This blocker is keyed on the manager, separately from the handler's key, so
            // the two sources block independently.
            if (_pendingGlideViews.add(view) && _pendingGlideViews.size() == 1) {
                _operationManager.registerBlockerOnLowPriorityOperations(this);
            }
        }
    }

    /**
     * Unregisters a caching (Glide) fetch that has completed. When the number of pending fetches
     * changes from one to zero, we unregister the blocker on low priority operations with the
     * OperationManager.
     *
     * @param view The view that has triggered a caching fetch.
     */
    public void unregisterPendingGlideView(View view) {
        synchronized (_pendingGlideViews) {
            // Removing a view that was never registered changes nothing.
            if (_pendingGlideViews.remove(view) && _pendingGlideViews.isEmpty()) {
                _operationManager.unregisterBlockerOnLowPriorityOperations(this);
            }
        }
    }

}
