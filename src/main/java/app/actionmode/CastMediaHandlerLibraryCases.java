/*
 * Gathers many unrelated callbacks that all work on one untyped delegate, and each method casts
 * delegate to the one type it needs: a byte buffer for ID3 peeking, a media renderer, a class
 * loader, a swipe-dismiss behavior, a bridge host, the fragment type t0_2, a coordinator layout, a
 * cast session transfer or export settings. Only the methods matching the delegate that the int
 * constructor chose can run; the others that use it throw ClassCastException, or
 * NullPointerException when no delegate is set. readId3Metadata relies on the 10-byte buffer from
 * selector 12, and subscribe calls getConsumerClass for each of its three uses. onSessionStarted
 * always ends by calling the transfer's c, and onSessionEnded does too unless the transfer type is
 * 2.
 */
package app.actionmode;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.internal.cast.a7_2;
import com.google.android.gms.internal.cast.d3_2;
import com.google.android.gms.internal.cast.e3_2;
import com.google.android.gms.internal.cast.j2_2;
import com.google.android.gms.internal.cast.l2_2;
import com.google.android.gms.internal.cast.m2_2;
import com.google.android.gms.internal.cast.y2_2;
import com.google.android.material.behavior.SwipeDismissBehavior;

import app.media.ErrorRunnable;
import audio.MediaRenderer;

import payload.Payload;

import app.mediasession.MultiTypeHolder;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import core.ExtractorOutput;
import core.InsetsCompat;
import core.InsetsSides;
import core.ViewHelper;

import emoji.NamedThreadFactory;
import app.tasks.TaskRunnable;

import result.ResultData;

import castframework.Session;
import castframework.TransferTarget;
import castframework.PlayerSession;

import checks.ViewUtils;

import accessibility.CapabilityHolder;
import accessibility.LegacyProvider;
import accessibility.ModernProvider;

import coordinator.ChildLayoutParams;

import castmedia.MediaLoadRequest;
import castmedia.MetadataHolder;
import castmedia.SessionData;
import remoteclient.RemoteClient;
import remoteclient.ResumeTask;
import castlog.CastLogger;
import export.ExportData;
import export.ExportWriter;
import queue.MediaQueue;
import util.ByteBufferHolder;
import util.ErrorLogger;
import support.Dispatcher;
import support.FragmentStore;
import extractor.DataSourceReader;
import id3.Id3Parser;
import defaults.Defaults;
import metadata.MetadataFrame;
import windowlayout.WindowLayoutCallback;
import windowlayout.WindowLayoutRemover;
import layout.LayoutCallback;
import layoutinfo.LayoutListener;
import bridge.BridgeHost;
import response.ResponseHandle;
import init.InitCallback;

public class CastMediaHandlerLibraryCases {

    /**
     * The selector picks the delegate: 12 gives a byte buffer, 25 the shared defaults, 16 null, 17
     * an empty metadata holder, and any other value a provider chosen by SDK level.
     */
    public CastMediaHandler(int callback) {
        if (callback != 12) {
            if (callback != 25) {
                if (callback != 16) {
                    if (callback != 17) {
                        // API level 26 and up gets ModernProvider, lower levels get
                        // LegacyProvider; both are given this handler.
                        if (Build.VERSION.SDK_INT >= 26) {
                            this.delegate = new ModernProvider(this);
                        } else {
                            this.delegate = new LegacyProvider(this);
                        }
                    } else {
                        // Selector 17 sets every holder field explicitly: count 0, ratio 0.0, and
                        // null label, tag and extra.
                        MetadataHolder sessionData = new MetadataHolder();
                        sessionData.count = 0;
                        sessionData.label = null;
                        sessionData.tag = null;
                        sessionData.extra = null;
                        sessionData.ratio = 0.0d;
                        this.delegate = sessionData;
                    }
                } else {
                    // With selector 16 there is no delegate, so the methods here that use it throw
                    // NullPointerException.
                    this.delegate = null;
                }
            } else {
                // Every handler built with 25 shares the one Defaults.INSTANCE.
                this.delegate = Defaults.INSTANCE;
            }
        } else {
            // Ten bytes hold exactly the ID3 header that readId3Metadata peeks into this buffer.
            this.delegate = new ByteBufferHolder(10);
        }
    }

    /**
     * This constructor assigns no delegate.
     */
    public CastMediaHandler() {}
    
    /**
     * Returns null for any trackCount.
     */
    public CapabilityHolder createRendererCapabilities(int trackCount) {
        return null;
    }

    public final void onAudioSinkError(Exception e) {
        // Logging comes before the cast, so the error is recorded even if delegate is not a
        // MediaRenderer and the next line throws.
        ErrorLogger.e("MediaCodecAudioRenderer", "Audio sink error", e);
        Dispatcher dispatcher = ((MediaRenderer) this.delegate).eventDispatcher;
        // The dispatcher keeps its handler untyped, so it is cast here; posting makes the
        // ErrorRunnable run on the handler's thread rather than the caller's.
        Handler handler = (Handler) dispatcher.handler;
        if (handler != null) {
            // With no handler the error is only logged and no listener is told.
            handler.post(new ErrorRunnable(dispatcher, e, 1));
        }
    }

	/**
	 * Returns null for any trackId.
	 */
	public CapabilityHolder createRendererCapabilitiesForTrack(int trackId) {
		return null;
	}

    /**
     * Peeks ID3 tags from {@code input} and parses the first one.
     * <p>
     * On return the peek position of the input is just past all peeked ID3 tags.
     * 
     * @param input The {@link DataSourceReader} to peek from.
     * @return The parsed metadata, or {@code null} if no ID3 tag was peeked.
     */
    public final MetadataFrame readId3Metadata(DataSourceReader input, ExtractorOutput output) {
    	// Stays null unless the first header carries the ID3 marker; later tags never replace it.
    	MetadataFrame frames = null;
    	// The sum of whole tag sizes, header included, over every accepted tag.
    	int headersSize = 0;

        // The scan stops at end of input before a full header, or at the first header without the
        // ID3 marker. Several tags in a row are all stepped over.
        while (true) {
			try {
				// makes the EOFException catch below legal in Java
				if (false) {
					throw (EOFException) null;
				}
				// Needs the delegate from selector 12: ten bytes are peeked into its array, which
				// moves the peek position by ten.
				input.peekFully(((ByteBufferHolder) this.delegate).data, 0, 10);
			} catch (final EOFException eof) {
				// A partial header at the end of input adds nothing to headersSize.
				break;
			}

			((ByteBufferHolder) this.delegate).setPosition(0);
			// 4801587 is "ID3"
			if (((ByteBufferHolder) this.delegate).readUnsignedInt24() != 4801587) {
				// A non-ID3 header adds nothing, so the reset below undoes its ten peeked bytes.
				break;
			}
			((ByteBufferHolder) this.delegate).skipBytes(3); // Skip the three bytes after the ID3 marker.

			// The marker, the three skipped bytes and this four-byte size fill the 10-byte header.
			// The size is synchsafe, with 7 bits per byte, so bytes 00 00 02 01 give 2*128+1 =
			// 257.
			final int id =  ((ByteBufferHolder) this.delegate).readSynchSafeInt();
			// The size excludes the header. A 257-byte body gives 267 for the whole tag.
			final int totalSize = 10 + id;

			if (frames == null) {
				// The buffer holds header and body back to back, totalSize bytes in all.
				final byte[] frameData = new byte[totalSize];
				// The parser is given the full tag, header included, so the header is copied to
				// the front of the buffer.
				System.arraycopy(((ByteBufferHolder) this.delegate).data, 0, frameData, 0, 10);
				// Peeking the body also moves the peek position to the tag's end, as
				// advancePeekPosition does for later tags.
				input.peekFully(frameData, 10, id);
				// A new Id3Parser writing to output is built for this one tag.
				frames = new Id3Parser(output).parse(totalSize, frameData);
			} else {
				// Only the first tag is parsed.
				input.advancePeekPosition(id); // Skip to the end of the frame data.
			}

			// Two tags of 267 and 510 bytes leave headersSize at 777, which is where the peek
			// position is set below.
			headersSize += totalSize;
		}
    	
        // The reset drops whatever the loop peeked beyond the accepted tags. With one 267-byte tag
        // followed by audio, the loop peeks 277 bytes, and the position ends at 267.
        input.resetPeekPosition();
        input.advancePeekPosition(headersSize);
        // Null when the input does not start with an ID3 header.
        return frames;
    }

    /**
     * Returns false for every code and handles nothing.
     */
    public boolean onTransact(int code, int arg, Bundle data) {
		return false;
	}

	/**
	 * Needs a ClassLoader delegate; if that loader cannot find Consumer, ClassNotFoundException
	 * reaches the caller.
	 */
	public final Class getConsumerClass() throws ClassNotFoundException {
		final ClassLoader classLoader = ((ClassLoader) this.delegate);
		// The interface is loaded through the delegate loader so the proxy built in subscribe and
		// the listener methods looked up there use the same Class.
		final Class consumerClass = classLoader.loadClass("java.util.function.Consumer");
		// The loaded class is checked with a label naming the expression it came from.
		ViewUtils.checkExpressionValue(consumerClass, "loader.loadClass(\"java.util.function.Consumer\")");

		return consumerClass;
	}

	@Override
    public final boolean perform(View child) {
        // The behavior's v decides whether the child is dismissed; on false the child is left
        // untouched and false is returned.
        if (((SwipeDismissBehavior) this.delegate).v(child)) {
            WeakHashMap views = ViewHelper.viewMap;
            // A layout direction of 1 is right-to-left.
            boolean rtl = child.getLayoutDirection() == 1;
            // d is read once and compared only with 0 and 1.
            int direction = ((SwipeDismissBehavior) this.delegate).d;
            // The child moves left when the behavior's d is 0 in right-to-left, or 1 in
            // left-to-right. Every other case moves it right.
            boolean toLeft = direction == 0 && rtl || direction == 1 && !rtl;

            // Moving by the full width puts the child entirely off one side. A 300-pixel child
            // moves by -300 or +300.
            child.offsetLeftAndRight(toLeft ? -child.getWidth() : child.getWidth());
            // Off-screen and transparent, the child is gone from view, and true reports that the
            // action ran.
            child.setAlpha(0.0F);
            ((SwipeDismissBehavior) this.delegate).getClass();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final ResponseHandle responseFor(int msgCode) {
        BridgeHost host = (BridgeHost) this.delegate;
        // The target is looked up on every call, so each forwarded call goes to whatever target
        // the host holds at that moment.
        return host.target().responseFor(msgCode);
    }

    /**
     * Forwarded to the host's current target like responseFor, with nothing returned.
     */
    @Override
    public final void sendPayload(int cmdId, Payload payload) {
        BridgeHost host = (BridgeHost) this.delegate;
        host.target().sendPayload(cmdId, payload);
    }

    /**
     * Only casts the session: a session that is not a PlayerSession throws ClassCastException,
     * otherwise nothing happens.
     */
    @Override
    public final void onSessionStartFailed(Session session, int error) {
        PlayerSession castSession = (PlayerSession) session;
    }

    @Override
    public final void receivePayload(int cmdId, Payload extra) {
        BridgeHost host = (BridgeHost) this.delegate;
        host.target().receivePayload(cmdId, extra);
    }

    /**
     * Forwarded to the current target, as in the other bridge methods.
     */
    @Override
    public final void release(int msgCode) {
        BridgeHost host = (BridgeHost) this.delegate;
        host.target().release(msgCode);
    }

    @Override
    public final void onResult(Object obj) {
        // obj must be a ResultData, or the cast throws before any request is taken.
        ResultData result = (ResultData) obj;

        // The most recently started request is matched first.
        androidx.fragment.app.p0_2 request = (androidx.fragment.app.p0_2) ((androidx.fragment.app.t0_2) this.delegate).E.pollLast();
        if (request == null) {
            // With no pending request, or no fragment for the saved id, the result is logged and
            // dropped.
            Log.w("FragmentManager", "No Activities were started for result for " + this);
            return;
        }

        // Fragments are found in the store c by the who string that the request saved.
        final FragmentStore store = ((androidx.fragment.app.t0_2) this.delegate).c;
        String who = request.x;
        androidx.fragment.app.b0_2 fragment = store.findFragmentByWho(who);
        // The request has already been removed from E, so a result for an unknown fragment is not
        // kept for a retry.
        if (fragment == null) {
            Log.w("FragmentManager", "Activity result delivered for unknown Fragment " + who);
            return;
        }

        int resultCode = result.code;
        // The fragment's v gets the request's y value, then the result code and data.
        fragment.v(request.y, resultCode, result.data);
    }

    @Override
    public final InsetsCompat onApplyInsets(View view, InsetsCompat insets) {
        CoordinatorLayout layout = (CoordinatorLayout) this.delegate;
        // Nothing happens unless the insets differ from the last ones applied. Objects.equals also
        // handles the first call, when no insets are stored.
        if (!Objects.equals(layout.K, insets)) {
            // K keeps the last applied insets for the comparison above; L records whether they
            // have a top inset.
            layout.K = insets;
            layout.L = insets.getTopInset() > 0;
            boolean var5;
            if (!layout.L && layout.getBackground() == null) {
                var5 = true;
            } else {
                var5 = false;
            }

            // Drawing is turned off only when there is no top inset and no background.
            layout.setWillNotDraw(var5);
            // impl carries the consumed state that decides whether children are scanned.
            InsetsSides insetsCompat = insets.impl;
            if (!insetsCompat.isConsumed()) {
                int i = 0;

                // Children are visited in index order; the scan stops at the first one that fits
                // system windows and has a behavior, once the insets are consumed.
                for (int count = layout.getChildCount(); i < count; ++i) {
                    View child = layout.getChildAt(i);
                    WeakHashMap views = ViewHelper.viewMap;
                    if (child.getFitsSystemWindows()) {
                        ChildLayoutParams lp = (ChildLayoutParams) child.getLayoutParams();
                        if (lp.behavior != null && insetsCompat.isConsumed()) {
                            break;
                        }
                    }
                }
            }

            // Relayout is requested for every change, whether or not the insets were consumed.
            layout.requestLayout();
        }

        // The insets are returned as received, whether they changed or not.
        return insets;
    }

    /**
     * Like the other empty session callbacks, only the cast runs.
     */
    @Override
    public final void onSessionSuspended(Session session, int suspendReason) {
        PlayerSession castSession = (PlayerSession) session;
    }

    @Override
    public final void onSessionResumed(Session session, boolean wasSuspended) {
        PlayerSession castSession = (PlayerSession) session;
    }
    
    @Override
    public final void onSessionEnded(Session session, int error) {
        PlayerSession castSession = (PlayerSession) session;
        // The logger is the static one on v_2, shared with onSessionStarted.
        CastLogger castLogger = com.google.android.gms.internal.cast.v_2.i;
        castLogger.debug("onSessionEnded with error = %d", error);

        com.google.android.gms.internal.cast.v_2 transfer = (com.google.android.gms.internal.cast.v_2) this.delegate;
        int type = transfer.e;
        // Callbacks hear of a transfer only when the type is known and saved session state exists.
        if (type == 0) {
            castLogger.debug("No need to notify transferred if the transfer type is unknown");
        } else if (transfer.h == null) {
            castLogger.debug("No need to notify with null sessionState");
        } else {
            castLogger.debug("notify transferred with type = %d, sessionState = %s", type, transfer.h);
            // A copy is iterated, so callbacks that change the set while being notified cannot
            // break the loop.
            for (TransferTarget transferCallback : new HashSet<>(transfer.b)) {
                // The type is read again for each callback, so each gets the current value of e.
                int transferType = transfer.e;
                j2_2 callback = (j2_2) transferCallback;
                // Only callbacks whose a is 0 act; any other value is ignored.
                switch (callback.a) {
                    case 0:
                        l2_2.j.debug("onTransferred with type = %d", transferType);
                        l2_2 notifier = (l2_2) callback.b;

                        notifier.c();
                        m2_2 key = notifier.g;
                        // The record stored for key g is read, copied, given the transfer type and
                        // written back into the holder, then the rebuilt record is passed to a
                        // with 231.
                        d3_2 holder = notifier.c.b(key);
                        a7_2 proto = y2_2.q(holder.d());
                        proto.c();
                        y2_2.B((y2_2) proto.y, transferType);
                        holder.e((y2_2) proto.a());
                        e3_2 newRecord = (e3_2) holder.a();
                        notifier.a.a(newRecord, 231);
                        // Clearing i and g leaves the notifier with no pending key for the next
                        // transfer.
                        notifier.i = false;
                        notifier.g = null;
                        break;
                }
            }
        }

        com.google.android.gms.internal.cast.v_2 ended = (com.google.android.gms.internal.cast.v_2) this.delegate;
        // With transfer type 2, c is skipped here; onSessionStarted calls c unconditionally.
        if (ended.e == 2) {
            return;
        }
        
        ended.c();
    }
    
    @Override
    public final void load(InitCallback initCallback) {
        // Worker threads take their name from this factory.
        NamedThreadFactory emojiThreadFactory = new NamedThreadFactory("EmojiCompatInitializer", 0);
        // There are no core threads and at most one worker. Extra tasks wait in the unbounded
        // deque.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, new LinkedBlockingDeque(), emojiThreadFactory);
        // The single thread exits after 15 idle seconds, so the pool holds no thread once loading
        // ends.
        executor.allowCoreThreadTimeOut(true);
        // The task gets the executor along with the callback and this handler.
        final TaskRunnable task = new TaskRunnable(this, initCallback, executor, 0);
        executor.execute(task);
    }

    @Override
    public final void attach(MultiTypeHolder data) {
        // attach and detach forward to the host's current target.
        BridgeHost host = (BridgeHost) this.delegate;
        host.target().attach(data);
    }

    @Override
    public final void onSessionEnding(Session session) {
        PlayerSession castSession = (PlayerSession) session;
    }

    @Override
    public final void detach(MultiTypeHolder data) {
        BridgeHost host = (BridgeHost) this.delegate;
        host.target().detach(data);
    }
    
    @Override
    public final void onSessionResuming(Session session, String sessionId) {
        PlayerSession castSession = (PlayerSession) session;
    }

    @Override
    public final void onSessionStarting(Session session) {
        PlayerSession castSession = (PlayerSession) session;
    }

    @Override
    public final void onSessionStarted(Session session, String sessionId) {
        PlayerSession castSession = (PlayerSession) session;
        CastLogger log = com.google.android.gms.internal.cast.v_2.i;
        log.debug("onSessionStarted with transferType = %d", ((com.google.android.gms.internal.cast.v_2) this.delegate).e);

        com.google.android.gms.internal.cast.v_2 transfer = (com.google.android.gms.internal.cast.v_2) this.delegate;
        // Saved state is replayed only when a.K is set and the transfer type is 2; otherwise the
        // method goes straight to c.
        if (transfer.a.K && transfer.e == 2) {
            if (transfer.h == null) {
                log.debug("skip restoring session state due to null SessionState");
            } else {
                // Each missing piece (state, client or load request) skips the restore with at
                // most a debug line.
                RemoteClient remoteClient = transfer.a();
                if (remoteClient == null) {
                    log.debug("skip restoring session state due to null RemoteMediaClient");
                } else {
                    log.debug("resume SessionState to current session");
                    final SessionData data = transfer.h;
                    if (data != null) {
                        MediaLoadRequest request = data.loadRequest;
                        if (request != null) {
                            Object[] logArgs = new Object[0];
                            RemoteClient.LOG.debug("resume SessionState", logArgs);

                            ViewUtils.checkNotNullState();
                            // The saved load request is replayed only on a connected client.
                            // Otherwise failNotConnected is called and nothing is enqueued.
                            if (!remoteClient.isConnected()) {
                                RemoteClient.failNotConnected();
                            } else {
                                // The saved request is wrapped with the value 1 and queued on the
                                // client.
                                ResumeTask task = new ResumeTask(remoteClient, request, 1);
                                RemoteClient.enqueue(task);
                            }
                        }
                    }
                }
            }
        }

        ((com.google.android.gms.internal.cast.v_2) this.delegate).c();
    }

    @Override
    public final void onSessionResumeFailed(Session session, int error) {
        PlayerSession castSession = (PlayerSession) session;
    }

    public final WindowLayoutRemover subscribe(Object obj, LayoutCallback callback, Activity activity, LayoutListener listener) {
        try {
            // A null obj or activity fails here and reaches the caller through the catch below.
            ViewUtils.checkParameterIsNotNull(obj, "obj");
            ViewUtils.checkParameterIsNotNull(activity, "activity");
            // args follows addWindowLayoutInfoListener's parameter order: activity, then the
            // proxy.
            Object[] args = new Object[2];
            args[0] = activity;
            WindowLayoutCallback handler = new WindowLayoutCallback(callback, listener);
            // A dynamic proxy implements Consumer through the delegate loader, and the handler
            // receives its calls.
            Object proxy = Proxy.newProxyInstance((ClassLoader) this.delegate, new Class[]{getConsumerClass()}, handler);
            args[1] = proxy;
            ViewUtils.checkExpressionValue(proxy, "newProxyInstance(loader,\u2026onsumerClass()), handler)");
            // Each getConsumerClass call loads through the same delegate, so the method lookups
            // match the proxy's interface.
            obj.getClass().getMethod("addWindowLayoutInfoListener", Activity.class, getConsumerClass()).invoke(obj, args);
            Method method = obj.getClass().getMethod("removeWindowLayoutInfoListener", getConsumerClass());
            // Removal must pass the same proxy instance that was added, so the remover keeps it
            // together with the method.
            return new WindowLayoutRemover(method, obj, proxy);
        } catch (Throwable thrown) {
            // Any failure, checked or not, reaches the caller unwrapped.
            throw sneakyThrow(thrown);
        }
    }
    
    public final void writeMetadata(MediaQueue queue, BufferedWriter bufferedWriter) throws IOException {
        ExportData writeParams = (ExportData) this.delegate;
        // Indent, separator, quoting and lenient come from the ExportData delegate; the writer
        // wraps the caller's stream.
        ExportWriter writer = new ExportWriter(bufferedWriter, writeParams.indent, writeParams.separator, writeParams.quoting, writeParams.lenient);
        writer.write(queue);
        // finish runs before flush so trailing output reaches the stream. The writer is flushed
        // but not closed, so the caller still owns it.
        writer.finish();
        writer.out.flush();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so the throwable leaves as it is; the
        // RuntimeException return type lets callers write throw to end the path.
        throw (T) thrown;
    }

    /**
     * The Cast framework's RemoteMediaClient.load(request), as R8 had inlined it into
     * CastMediaHandler.onMetaReceived (which now calls load). Kept verbatim, out of the build.
     */
    public final void load(RemoteClient remoteClient, MediaLoadRequest request) {
                // getClass throws NullPointerException on a null client before the connection
                // check.
                remoteClient.getClass();

                ViewUtils.checkNotNullState();
                // The load is sent only on a connected client. Otherwise failNotConnected is
                // called and nothing is enqueued.
                if (!remoteClient.isConnected()) {
                    RemoteClient.failNotConnected();
                    return;
                }

                // The request is wrapped and queued the same way as on the resume path in
                // onSessionStarted.
                ResumeTask task2 = new ResumeTask(remoteClient, request, 1);
                RemoteClient.enqueue(task2);
    }
}
