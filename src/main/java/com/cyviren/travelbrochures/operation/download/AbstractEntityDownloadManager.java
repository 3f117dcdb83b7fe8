/*
 * Base for per-entity download managers that publishes, through a Boolean signal, whether its
 * entity has downloads pending. Subclasses report state through setHasPendingDownloads, which
 * dispatches only when the value changes. The entity and blocker hooks are package-private, so
 * only classes in this package can pause or resume a manager.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.model.Entity;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;

public abstract class AbstractEntityDownloadManager {

    private boolean _hasPendingDownloads = false;
    private final SignalFactory.SignalImpl<Boolean> _hasDownloadsSignal;

    protected AbstractEntityDownloadManager(SignalFactory signalFactory) {
        _hasDownloadsSignal = signalFactory.createSignal();
    }

    abstract Entity getEntity();

    abstract void addDownloadBlocker(Object downloadBlocker, boolean forceAndLock);

    abstract void removeDownloadBlocker(Object downloadBlocker);

    public Signal<Boolean> getHasDownloadsSignal() {
        return _hasDownloadsSignal;
    }

    protected synchronized void setHasPendingDownloads(boolean hasPendingDownloads) {
        // Repeated calls with the same value dispatch nothing, so listeners see only transitions.
        if (_hasPendingDownloads != hasPendingDownloads) {
            _hasPendingDownloads = hasPendingDownloads;
            _hasDownloadsSignal.dispatch(_hasPendingDownloads);
        }
    }

    synchronized boolean hasPendingDownloads() {
        return _hasPendingDownloads;
    }

}
