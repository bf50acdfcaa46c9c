/*
 * Serves download-related method calls by handing option requests to a shared SessionHolder with a
 * fixed listener, and stops in-flight work on cancel. Each request kind needs two string arguments
 * and takes an optional custom player id; cancel detaches the session and worker listeners,
 * cancels the fetcher and quits the worker's thread.
 */
package calvarix.flutter;

import app.download.DownloadListener;

import channel.MethodHandler;
import channel.MethodInvocation;
import channel.MethodResult;

import session.SessionHolder;

import events.DownloadEventSender;

import java.util.HashMap;

import app.bridge2.MetaFetcher;

import worker.WorkerHolder;

public final class DownloadMethodHandler implements MethodHandler {
    public final SessionHolder session;
    public final DownloadListener callback;

    public DownloadMethodHandler(SessionHolder session, DownloadEventSender callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void onMethodCall(MethodInvocation call, MethodResult result) {
        switch (call.method) {
            case "downloadOptionsWithOtp":
                // A request missing either required key is dropped; customPlayerId may be null and
                // is passed on as it is.
                HashMap<String, String> args = (HashMap<String, String>) call.arguments;
                String otp = args.get("otp");
                String playbackInfo = args.get("playbackInfo");
                String customPlayerId = args.get("customPlayerId");
                if (otp != null && playbackInfo != null) {
                    session.requestWithOtp(otp, playbackInfo, customPlayerId, callback);
                }
                break;
            case "downloadOptionsWithToken":
                args = (HashMap<String, String>) call.arguments;
                String token = args.get("token");
                String videoId = args.get("videoId");
                customPlayerId = args.get("customPlayerId");
                if (token != null && videoId != null) {
                    session.requestWithToken(token, videoId, customPlayerId, callback);
                }
                break;
            case "cancel": {
                MetaFetcher fetcher = (MetaFetcher) session.fetcher;
                WorkerHolder worker = (WorkerHolder) session.worker;
                // The session listener is cleared before the fetcher and worker are stopped.
                session.listener = null;
                if (fetcher != null) { fetcher.cancel(); }
                if (worker != null) {
                    // Holding the worker's monitor makes clearing its listener and quitting its
                    // thread one step for any code that locks the same worker.
                    synchronized (worker) {
                        worker.listener = null;
                        worker.thread.quit();
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
