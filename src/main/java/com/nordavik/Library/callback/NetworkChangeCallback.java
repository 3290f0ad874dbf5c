/*
 * Watches Wi-Fi and cellular networks through a ConnectivityManager callback and turns each change
 * into an integer event for NetworkObserver subscribers. The single lazily built instance must be
 * set up with init, which creates the shared static observable and registers the request.
 * Observers added before init are ignored. The lost and available flags stop repeated events, so a
 * state change posts once: -1 on loss, 0 for cellular, 1 for Wi-Fi.
 */
package com.nordavik.Library.callback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.nordavik.Library.util.L;

public class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {

    /**
     * Starts neither lost nor available, so the first onAvailable passes its guard and posts.
     */
    private NetworkChangeCallback() {
        lost = false;
        available = false;
    }

    private Context context;
    private boolean lost;
    private boolean available;
    private static NetworkChangeCallback instance;
    /**
     * Static and created only in init, so adding, deleting and posting all do nothing before init
     * and again after unInit.
     */
    private static NetworkObservable observable;

    /**
     * Requests networks with Wi-Fi or cellular transport. If the system service is missing,
     * nothing is registered.
     */
    private void registerCallback(Context context, ConnectivityManager.NetworkCallback NetworkCallback) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        if (connManager != null) {
            connManager.registerNetworkCallback(builder.build(), NetworkCallback);
        }
    }

    private void unregisterCallback(Context context, ConnectivityManager.NetworkCallback NetworkCallback) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            connManager.unregisterNetworkCallback(NetworkCallback);
        }
    }

    public static NetworkChangeCallback getInstance() {
        if (null == instance) {
            synchronized (NetworkChangeCallback.class) {
                if (null == instance) {
                    instance = new NetworkChangeCallback();
                }
            }
        }
        return instance;
    }

    public void addObserver(NetworkObserver observer) {
        if (null != observable) {
            observable.addObserver(observer);
        }
    }

    public void deleteObserver(NetworkObserver observer) {
        if (null != observable) {
            observable.deleteObserver(observer);
        }
    }

    /**
     * Replaces the observable, which drops any earlier subscribers, and then registers the current
     * singleton with the system. Call it before adding observers.
     */
    public void init(Context context) {
        this.context = context;
        observable = new NetworkObservable();
        registerCallback(context, instance);
    }

    /**
     * Returns false for a null network or when the system has no capabilities for it. Otherwise it
     * reports whether the network has cellular transport; isWifi does the same checks for Wi-Fi.
     */
    public boolean isMobile(Context context, Network network) {
        if (network == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null) {
            return false;
        }
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    public boolean isWifi(Context context, Network network) {
        if (network == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null) {
            return false;
        }
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * Posts only on the first availability or after a loss. A network that reports both transports
     * counts as cellular because that check runs first. A network with neither transport posts
     * nothing, but the flags still flip.
     */
    @Override
    public void onAvailable(Network network) {
        if (lost || !available) {
            L.i("NetworkChangeCallback", "onAvailable: ");
            lost = false;
            available = true;
            if (isMobile(context, network)) {
                postNetAction(0);
            } else if (isWifi(context, network)) {
                postNetAction(1);
            }
        }
    }

    /**
     * Acts only while the flags still show a loss. Once onAvailable has run, lost is false and
     * this method does nothing.
     */
    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        if (lost && !available) {
            lost = false;
            available = true;
            L.i("NetworkChangeCallback", "onCapabilitiesChanged: ");
            if (isMobile(context, network)) {
                postNetAction(0);
            } else if (isWifi(context, network)) {
                postNetAction(1);
            }
        }
    }

    /**
     * Posts -1 once per loss. A second onLost while already lost is ignored.
     */
    @Override
    public void onLost(Network network) {
        if (!lost || available) {
            L.i("NetworkChangeCallback", "onLost: ");
            lost = true;
            available = false;
            postNetAction(-1);
        }
    }

    /**
     * Removes observers first, then unregisters using the given context, then clears both statics.
     * After this, the next getInstance builds a fresh object that needs init.
     */
    public void unInit(Context context) {
        clearObservers();
        unregisterCallback(context, instance);
        instance = null;
        observable = null;
    }

    private void clearObservers() {
        if (null != observable) {
            observable.deleteObservers();
        }
    }
    /**
     * Exceptions thrown while notifying are caught here, so a failing subscriber does not escape
     * into the system callback.
     */
    private void postNetAction(int status) {
        try {
            if (null != observable) {
                observable.notifyObservers(new NetworkObserver.NetAction(status));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
