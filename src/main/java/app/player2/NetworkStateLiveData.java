package app.player2;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.lifecycle.b0_2;

import app.network.ConnectivityCallback;
import app.util.ViewUtils;

/**
 * Connectivity state that tracks the default network while a callback is registered.
 */
public final class NetworkStateLiveData extends b0_2 {
    public static final int DEFAULT_VALUE;
    public ConnectivityManager connectivityManager;
    public ConnectivityCallback connectivityManagerCallback;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void e() {
        // Reads the state once before registering, so a value exists before any callback arrives.
        this.refreshNetworkState();
        connectivityManagerCallback = new ConnectivityCallback(3, this);
        connectivityManager.registerDefaultNetworkCallback(connectivityManagerCallback);
    }

    @Override
    public final void f() {
        final ConnectivityCallback callback = this.connectivityManagerCallback;
        if (callback != null) {
            this.connectivityManager.unregisterNetworkCallback(callback);
            return;
        }
        // Calling this before a callback was registered always ends in an exception.
        ViewUtils.throwUninitialized("connectivityManagerCallback");
        throw null;
    }

    public final void refreshNetworkState() {
        final ConnectivityManager connectivityManager = this.connectivityManager;
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        g(activeNetworkInfo != null && activeNetworkInfo.isConnected());
        // A second value may follow the connected flag and override it with the transport check.
        final Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork != null) {
            final NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            Boolean value;
            if (capabilities != null) {
                // cellular or Wi-Fi
                if (capabilities.hasTransport(0) || capabilities.hasTransport(1)) {
                    value = true;
                }
                else {
                    value = false;
                }
            }
            else {
                // Missing capabilities count as no usable network.
                value = Boolean.FALSE;
            }
            g(value);
        }
    }
}
