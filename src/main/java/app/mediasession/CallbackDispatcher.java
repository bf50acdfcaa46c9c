/*
 * Carries a callbacks holder, a boolean and a payload code, and serves two delivery paths. As a
 * listener event it reports the player's current volume together with the boolean to a
 * PlayerListener. As a remote task it sends the boolean and a sequence number to the controller
 * stub through a binder call.
 */
package app.mediasession;

import android.os.RemoteException;

import player.PlayerListener;
import util.ListenerEvent;

// payload selects which remote call is made and is otherwise ignored by the listener path
public final class CallbackDispatcher implements ListenerEvent, RemoteTask {
   public final int payload;
   public final PlayerCallbacks callbacks;
   public final boolean value;

   public CallbackDispatcher(PlayerCallbacks callbacks, boolean value, int payload) {
      this.payload = payload;
      this.callbacks = callbacks;
      this.value = value;
   }

   @Override
   public final void accept(Object listener) {
      switch(this.payload) {
         case 0:
            ((PlayerListener) listener).onVolumeChanged(this.callbacks.playerInfo.volume, this.value);
            return;
         default:
            ((PlayerListener) listener).onVolumeChanged(this.callbacks.playerInfo.volume, this.value);
            return;
      }
   }

   @Override
   public final void dispatch(SessionBinder binder, int seq) throws RemoteException {
      // Payload 1 goes to updateFlag, 2 to updateSetting, and any other value, including 0, to
      // updateMuted. In each case seq is passed through unchanged with the same controller stub.
      switch(this.payload) {
         case 1:
            binder.updateFlag(this.callbacks.controllerStub, seq, this.value);
            return;
         case 2:
            binder.updateSetting(this.callbacks.controllerStub, seq, this.value);
            return;
         default:
            binder.updateMuted(this.callbacks.controllerStub, seq, this.value);
            return;
      }
   }
}
