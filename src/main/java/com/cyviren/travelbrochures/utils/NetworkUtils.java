/*
 * Tracks the active network through ConnectivityManager and turns connectivity broadcasts into
 * PropertyChange signals. The receiver is registered once, lazily, the first time
 * getNetworkChangedSignal or monitorNetworkState is called. Each broadcast swaps _lastNetworkInfo
 * under the object's lock and dispatches the old and new values outside it. isOnline asks the
 * manager directly and does not depend on the receiver.
 */
package com.cyviren.travelbrochures.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Network state. Once the change signal is asked for, or an owner starts monitoring, connectivity
 * broadcasts are followed and each change is dispatched with the old and new NetworkInfo (either
 * may be null).
 */
@Singleton
public class NetworkUtils {
    private final Context _context;
    private final ConnectivityManager _connectivityManager;
    private final SignalFactory.SignalImpl<PropertyChange<NetworkUtils>> _networkChangedSignal;
    /**
     * Owners added by monitorNetworkState; a set, so adding the same owner twice keeps one entry.
     */
    private final Set<Object> _monitors = new HashSet<Object>();
    /**
     * Guarded by this object's lock; seeded in the constructor so the first change reports the
     * state at construction as its old value.
     */
    private NetworkInfo _lastNetworkInfo;
    private boolean _isReceiverRegistered = false;

    private final BroadcastReceiver _connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo newNetworkInfo = _connectivityManager.getActiveNetworkInfo();
            NetworkInfo oldNetworkInfo;
            // Same monitor as the synchronized methods; the dispatch stays outside it so listeners
            // run without holding the lock.
            synchronized (NetworkUtils.this) {
                oldNetworkInfo = _lastNetworkInfo;
                _lastNetworkInfo = newNetworkInfo;
            }
            DpsLog.d(DpsLogCategory.DELIVERY, "Network changed: %s -> %s", oldNetworkInfo, newNetworkInfo);
            _networkChangedSignal.dispatch(
                    new PropertyChange<NetworkUtils>(NetworkUtils.this, "networkInfo", oldNetworkInfo, newNetworkInfo));
        }
    };

    @Inject
    public NetworkUtils(Context context, ConnectivityManager connectivityManager, SignalFactory signalFactory) {
        _context = context;
        _connectivityManager = connectivityManager;
        _networkChangedSignal = signalFactory.createSignal();
        _lastNetworkInfo = connectivityManager.getActiveNetworkInfo();
    }

    public boolean isOnline() {
        NetworkInfo networkInfo = _connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public Signal<PropertyChange<NetworkUtils>> getNetworkChangedSignal() {
        // Registering before handing out the signal lets subscribers receive changes from then on.
        registerReceiver();
        return _networkChangedSignal;
    }

    /** The owner waits for the network (e.g. to resume downloads): changes are followed from now on. */
    public synchronized void monitorNetworkState(Object owner) {
        _monitors.add(owner);
        registerReceiver();
    }

    public synchronized void stopMonitoringNetworkState(Object owner) {
        _monitors.remove(owner);
    }

    private synchronized void registerReceiver() {
        // The flag keeps repeated calls from registering the receiver a second time.
        if (!_isReceiverRegistered) {
            _context.registerReceiver(_connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            _isReceiverRegistered = true;
        }
    }
}
