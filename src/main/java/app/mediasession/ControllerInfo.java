/*
 * Identifies a connected controller by its remote user, pid, uid, extras and an optional callback.
 * Equality and hashing are keyed on the callback and the remote user, while the pid, uid and
 * extras are only carried for callers to read. The text form shows the remote user's package and
 * uid.
 */
package app.mediasession;

import android.os.Bundle;

import compat.RemoteUser;
import text.BuilderUtil;
import util.ObjectUtil;

import java.util.Arrays;

public final class ControllerInfo {
   public final RemoteUser remoteUser;
   public final ControllerCallback callback;
   public final int pid;
   public final int uid;
   public final Bundle extras;

   public ControllerInfo(RemoteUser remoteUser, int pid, int uid, boolean trusted, ControllerCallback callback, Bundle extras) {
      this.pid = pid;
      this.uid = uid;
      this.remoteUser = remoteUser;
      this.callback = callback;
      this.extras = extras;
   }

   @Override
   public final boolean equals(Object other) {
      if (!(other instanceof ControllerInfo)) {
         return false;
      } else if (this == other) {
         return true;
      } else {
         ControllerInfo that = (ControllerInfo)other;
         ControllerCallback callback = this.callback;
         // without callbacks on either side, the remote user decides equality
         if (callback == null && that.callback == null) {
            // This needs this.remoteUser to be non-null, otherwise equals throws
            // NullPointerException.
            return this.remoteUser.equals(that.remoteUser);
         } else {
            // Once either side has a callback, only the callbacks are compared and the remote
            // users are ignored.
            return ObjectUtil.areEqual(callback, that.callback);
         }
      }
   }

   @Override
   public final int hashCode() {
      return Arrays.hashCode(new Object[]{this.callback, this.remoteUser});
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("ControllerInfo {pkg=");
      RemoteUser remoteUser = this.remoteUser;
      // The uid printed here is read from the remote user's info, not from this object's uid
      // field, and remoteUser must be non-null.
      builder = builder.append(remoteUser.info.packageName).append(", uid=");
      return BuilderUtil.finish(builder, remoteUser.info.uid, "}");
   }
}
