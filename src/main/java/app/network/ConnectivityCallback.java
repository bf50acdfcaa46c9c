/*
 * Keeps NetworkStateLiveData current. Gaining or losing the default network makes the owner read
 * the connection state again, and the Network argument is ignored in both cases.
 */
package app.network;

import android.net.ConnectivityManager;
import android.net.Network;

import app.player2.NetworkStateLiveData;

/** The default-network callback of NetworkStateLiveData (kind 3): each change reads the state again. */
public final class ConnectivityCallback extends ConnectivityManager.NetworkCallback {

    public final int kind;

    public final NetworkStateLiveData owner;

    public ConnectivityCallback(int kind, NetworkStateLiveData owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onAvailable(Network network) {
        owner.refreshNetworkState();
    }

    @Override
    public void onLost(Network network) {
        owner.refreshNetworkState();
    }
}
