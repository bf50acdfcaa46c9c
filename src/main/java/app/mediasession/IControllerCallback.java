/*
 * Declares the binder interface a session uses to push events to a controller: connection and
 * disconnection, metadata, playback, routing, extras, errors, custom actions, and the results of
 * item, children and search loads. Each call takes a sequence number first and may throw
 * RemoteException when the remote side fails.
 */
package app.mediasession;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IControllerCallback extends IInterface {
   void onExtrasChanged(int seq, Bundle bundle) throws RemoteException;

   void onPlaybackChanged(int seq, Bundle bundle) throws RemoteException;

   void onRoutingChanged(int seq, Bundle bundle, boolean playbackActive) throws RemoteException;

   void onCustomAction(int seq, String action, int value, Bundle bundle) throws RemoteException;

   /**
    * children is a raw List, so its element type is not checked at compile time.
    */
   void onChildrenLoaded(int seq, List children) throws RemoteException;

   void onDisconnected(int seq) throws RemoteException;

   void onItemLoaded(int seq, Bundle bundle, Bundle options) throws RemoteException;

   void onError(int seq, Bundle bundle) throws RemoteException;

   void onSearchResult(int seq, Bundle bundle) throws RemoteException;

   void onMetadataChanged(int seq, Bundle bundle) throws RemoteException;

   void onConnected(int seq) throws RemoteException;
}
