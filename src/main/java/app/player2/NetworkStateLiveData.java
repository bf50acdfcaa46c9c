/*
 * Publishes whether the device has a usable connection as LiveData<Boolean>. It checks once when
 * the first observer becomes active, then listens for default-network changes until observers are
 * gone. refreshNetworkState can post twice, first the legacy connected flag and then whether the
 * active network uses cellular or Wi-Fi, so the later value replaces the earlier one.
 */
package app.player2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.lifecycle.LiveData;

import app.network.ConnectivityCallback;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkStateLiveData extends LiveData<Boolean> {
    public static final int DEFAULT_VALUE;
    public ConnectivityManager connectivityManager;
    public ConnectivityCallback connectivityManagerCallback;

    static {
        DEFAULT_VALUE = 0;
    }

    public NetworkStateLiveData(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    protected final void onActive() {
        this.refreshNetworkState();
        // A new callback is made on each activation and kept in the field, so onInactive can
        // unregister that same object.
        connectivityManagerCallback = new ConnectivityCallback(3, this);
        connectivityManager.registerDefaultNetworkCallback(connectivityManagerCallback);
    }

    @Override
    protected final void onInactive() {
        final ConnectivityCallback callback = this.connectivityManagerCallback;
        // If onActive never ran, the field is null and the code below throws an
        // uninitialized-property exception.
        if (callback != null) {
            this.connectivityManager.unregisterNetworkCallback(callback);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("connectivityManagerCallback");
        throw null;
    }

    public final void refreshNetworkState() {
        final ConnectivityManager connectivityManager = this.connectivityManager;
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // postValue, unlike setValue, can be called off the main thread. With no active network
        // this first post is false and no second post follows.
        postValue(activeNetworkInfo != null && activeNetworkInfo.isConnected());
        final Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork != null) {
            final NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            Boolean value;
            if (capabilities != null) {
                // Only cellular and Wi-Fi transports count here; e.g. a connected Ethernet-only
                // network posts true from the first check, then false.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    value = true;
                }
                else {
                    value = false;
                }
            }
            else {
                value = Boolean.FALSE;
            }
            postValue(value);
        }
    }
}
