/*
 * Runs one small action chosen by an integer kind, on a payload whose type depends on that kind.
 * The actions are: prefetching the engine's default font manager, completing a reply with null,
 * disconnecting a client connection, executing a service task, and queuing a follow-up task for a
 * service owner. Each branch casts the payload itself, so a kind paired with a payload of the
 * wrong type fails with ClassCastException only when run.
 */
package app.download;

import client.DownloadAction;
import service.ClientConnection;
import service.QueuedTask;
import service.ServiceCallback;
import service.ServiceOwner;
import service.ServiceTask;
import io.flutter.embedding.engine.FlutterJNI;
import engine.EngineTask;
import channel.ReplyResult;

// The library cases of DispatchTask (Flutter embedding, service client). The build leaves this file out.
public final class DispatchTaskLibraryCases implements Runnable {
  public final Object payload;
  public final int kind;


  public DispatchTaskLibraryCases(int kind, Object payload) {
    this.kind = kind;
    this.payload = payload;
  }

  @Override
  public final void run() {
    Object obj = this.payload;
    switch (this.kind) {
      case 7:
        ((FlutterJNI) ((EngineTask) obj).host.jni).prefetchDefaultFontManager();
        return;
      case 8:
        ((io.flutter.plugin.platform.r_2) obj).g(false);
        return;
      case 9:
        ((ReplyResult) obj).success(null);
        return;
      case 10:
        ClientConnection connection = (ClientConnection) obj;
        DownloadAction client = connection.client;
        // Disconnects only a client that is connected; pending is cleared in every case.
        if (client != null && client.isConnected()) {
          connection.client.disconnect();
        }
        connection.pending = null;
        return;
      case 11:
        ((ServiceTask) obj).execute();
        return;
      default:
        // Any kind outside 0–11 lands here and queues a QueuedTask of kind 12 on the owner's
        // queue.
        ServiceCallback serviceCallback = (ServiceCallback) obj;
        ServiceOwner serviceOwner = serviceCallback.owner;
        ((ClientConnection) serviceOwner.queue).enqueue(new QueuedTask(12, serviceOwner));
        return;
    }
  }
}
