package calvarix.flutter;

import android.os.HandlerThread;

import app.download.DownloadListener;

import channel.MethodHandler;
import channel.MethodInvocation;
import channel.MethodResult;

import session.SessionHolder;

import events.DownloadEventSender;

import java.util.HashMap;

import app.bridge2.MetaFetcher;

import worker.WorkerHolder;

/**
 * Routes download-option requests to the client; outcomes are reported through the listener. No
 * call gets a reply through result, and unknown methods are ignored.
 */
public final class DownloadMethodHandler implements MethodHandler {
    public final SessionHolder downloadManager;
    public final DownloadListener callback;

    public DownloadMethodHandler(SessionHolder downloadManager, DownloadEventSender callback) {
        this.downloadManager = downloadManager;
        this.callback = callback;
    }

    @Override
    public void onMethodCall(MethodInvocation call, MethodResult result) {
        SessionHolder downloadManager = this.downloadManager;
        switch (call.method) {
            case "downloadOptionsWithOtp":
                HashMap<String, String> args = (HashMap<String, String>) call.arguments;
                String otp = args.get("otp");
                String playbackInfo = args.get("playbackInfo");
                String customPlayerId = args.get("customPlayerId");
                // Requests missing otp or playbackInfo are dropped silently; customPlayerId may be
                // null.
                if (otp != null && playbackInfo != null) {
                    downloadManager.requestWithOtp(otp, playbackInfo, customPlayerId, callback);
                }
                break;
            case "downloadOptionsWithToken":
                args = (HashMap<String, String>) call.arguments;
                String token = args.get("token");
                String videoId = args.get("videoId");
                customPlayerId = args.get("customPlayerId");
                if (token != null && videoId != null) {
                    downloadManager.requestWithToken(token, videoId, customPlayerId, callback);
                }
                break;
            case "cancel": {
                MetaFetcher syncConn = (MetaFetcher) downloadManager.fetcher;
                WorkerHolder asyncConn = (WorkerHolder) downloadManager.worker;
                // The listener is cleared before the fetcher and worker are stopped. Either
                // connection may be null.
                downloadManager.listener = null;
                if (syncConn != null) { syncConn.cancel(); }
                if (asyncConn != null) {
                    // Clearing the callback and quitting the thread happen under the worker's own
                    // lock, so they are atomic for any code that locks the same object.
                    synchronized (asyncConn) {
                        asyncConn.listener = null;
                        ((HandlerThread) asyncConn.thread).quit();
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
