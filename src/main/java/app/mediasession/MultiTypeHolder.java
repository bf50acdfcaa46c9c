/*
 * Packs several unrelated jobs into one holder whose five untyped slots (source, detail, label,
 * target, extra) mean different things depending on the kind fixed by the constructor, and each
 * method casts the slots back to the types its job expects. Kind 17 builds HTTP requests through
 * setMethod, setUrl and setTag, then openConnection. Kind 3 feeds schedule, which turns an event
 * into a queued record. Kind 12 drives a paged listing through onTaskComplete, and kind 6 collects
 * session data through recordEvent and getOrCreateSession, then sends it with flushSessionLogs.
 * Calling a method meant for another kind fails with a ClassCastException or NullPointerException.
 */
package app.mediasession;

import app.session.adapter.ComponentFactory;
import android.accounts.Account;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import body.RequestPayload;
import client.AccountSettings;
import clock.Clock;
import collection.CompactSet;

import com.google.android.gms.internal.cast.a7_2;
import com.google.android.gms.internal.cast.p8_2;
import com.google.android.gms.internal.cast.x3_2;

import executor.TaskExecutor;
import headers.HeadersBuilder;
import http.HttpRequest;
import http.RequestUrl;
import httpmethod.HttpMethods;
import io.flutter.embedding.engine.mutatorsstack.FlutterMutatorsStack;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

import listener.SessionCallback;
import logging.Logger;
import mutators.MutatorType;
import player.PlayerBuilder;
import runnable.TaskRunnable;
import runtime.EncodedPayload;
import runtime.EventRecord;
import runtime.TransportContext;
import runtime.TransportRunner;
import runtime.TransportSender;
import scheduler.DefaultScheduler;
import session.PlayerSession;
import signin.SignInConfig;
import sqlite.Operation;
import sqlite.ResultCallback;
import state.TimedStatus;
import taskutil.TaskFactory;
import tasks.TaskContinuation;
import tasks.TaskResult;
import tasks.TaskSource;
import text.StringUtil;
import transport.EventPriority;
import transport.PayloadEncoding;
import transport.PayloadTransformer;
import transport.TransportEvent;
import url.UrlBuilder;
import util.ViewUtils;

/**
 * Both interfaces work on the same slots: TaskContinuation serves the kind 12 paging loop, and
 * ResultCallback writes results or errors into the slots.
 */
public final class MultiTypeHolder implements TaskContinuation, ResultCallback {
  /**
   * Fixed at construction; it decides what the slots hold, and toString formats only kind 10
   * specially.
   */
  public final int kind;
  public Object source;
  public Object detail;
  public Object label;
  public Object target;
  public Object extra;

  /**
   * Kind 9 leaves all five slots null.
   */
  public MultiTypeHolder() {
    this.kind = 9;
  }

  /**
   * target starts null and is filled later by getOrCreateSession or recordEvent; the
   * SessionCallback in extra gets this holder as its owner so it can reach these slots.
   */
  public MultiTypeHolder(
      com.google.android.gms.internal.cast.n1_2 cast, com.google.android.gms.internal.cast.c_2 logger, String str) {
    this.kind = 6;
    source = cast;
    detail = logger;
    label = str;
    SessionCallback callback = new SessionCallback(0, 0);
    callback.owner = this;
    extra = callback;
  }

  /**
   * Kind 13 uses only extra; the other slots stay null.
   */
  public MultiTypeHolder(
      Operation notifier) {
    this.kind = 13;
    extra = notifier;
  }

  /**
   * Attaches an event to the holder's current p8_2 in target, choosing or replacing that object by
   * the event's type field e; it sets event.d from session.h so that flushSessionLogs can later
   * compute the elapsed time as event.b minus event.d.
   */
  public static void recordEvent(MultiTypeHolder holder, com.google.android.gms.internal.cast.a0_2 event) {
    int type = event.e;
    // A type 2 event with an existing target flushes that target first, so its collected data is
    // sent before the replacement below discards it.
    if (type == 2 && ((p8_2) holder.target) != null) {
      holder.flushSessionLogs();
    }
    if (type == 2) {
      // Type 2 always builds a new p8_2 from source and label; unlike getOrCreateSession, it does
      // not call b(1) on it.
      holder.target = new p8_2((com.google.android.gms.internal.cast.n1_2) holder.source, (String) holder.label);
    } else {
      holder.target = holder.getOrCreateSession();
    }

    p8_2 session = (p8_2) holder.target;
    ViewUtils.checkNotNull(session);
    // Example: with session.h = 1000 and event.b = 1250, flushSessionLogs later records 250 for
    // this event.
    event.d = session.h;
    session.b.add(event);
  }

  /**
   * Kind 3 stores what schedule needs; schedule throws a NullPointerException naming the first of
   * context, label, transformer or encoding that is null.
   */
  public MultiTypeHolder(
      TransportContext context, String str, PayloadEncoding encoding, PayloadTransformer transformer, TransportSender sender) {
    this.kind = 3;
    source = context;
    label = str;
    detail = encoding;
    target = transformer;
    extra = sender;
  }

  // Kinds 5, 7 and 17 start with their own defaults; other kinds leave the fields unset.
  public MultiTypeHolder(int kind) {
    this.kind = kind;
    if (kind == 5) {
      extra = SignInConfig.DEFAULT;
    } else if (kind == 7) {
      this.label = null;
      this.source = null;
      this.detail = null;
      this.target = null;
      this.extra = null;
    } else if (kind == 17) {
      // A kind 17 holder starts as a bodyless GET with no tags and an empty header builder; source
      // (the URL) stays null, so openConnection throws until setUrl has run.
      this.extra = Collections.emptyMap();
      this.label = "GET";
      this.detail = new HeadersBuilder();
    }
  }

  /**
   * Kind 12: source and detail are lists that grow with each page in onTaskComplete, label is the
   * executor for the next page, target receives the final result, and extra issues page requests.
   */
  public MultiTypeHolder(
      com.google.firebase.storage.n_2 reference,
      ArrayList items,
      ArrayList prefixes,
      TaskExecutor executor,
      TaskSource completion) {
    this.kind = 12;
    extra = reference;
    source = items;
    detail = prefixes;
    label = executor;
    target = completion;
  }

  /**
   * Starts a kind 17 holder from an existing request; a non-empty tag map is copied into a new
   * LinkedHashMap, so later edits here do not reach the request's own map.
   */
  public MultiTypeHolder(HttpRequest context){
    this.kind = 17;
    this.extra = Collections.emptyMap();
    this.source = context.url;
    this.label = context.method;
    this.target = context.body;
    Map map = context.tags;
    this.extra = map.isEmpty() ? Collections.emptyMap() : new LinkedHashMap(map);
    this.detail = context.headers.newBuilder();
  }

  /**
   * Arguments go, in order, to source, detail, label, target and extra; toString for kind 10
   * prints them under those positions.
   */
  public MultiTypeHolder(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
    this.kind = kind;
    this.source = first;
    this.detail = second;
    this.label = third;
    this.target = fourth;
    this.extra = fifth;
  }

  /**
   * Requires a URL in source, set by setUrl or the HttpRequest constructor; HttpRequest then reads
   * the remaining slots from this holder.
   */
  public HttpRequest openConnection(){

    RequestUrl url = (RequestUrl)source;

    if(url == null){
      throw new IllegalStateException("url == null");
    }

    return new HttpRequest(this);

  }

  /**
   * Each slot is cast to its expected type; kind 5 supplies SignInConfig.DEFAULT in extra, and any
   * other slot holding a different type fails with a ClassCastException.
   */
  public AccountSettings buildRequest(){


    return new AccountSettings((Account) source,(CompactSet) detail,(String) label,(String) target,(SignInConfig) extra);

  }

  /**
   * Checks in order: an empty method throws; a body with a method that HttpMethods does not allow
   * a body for throws; a null body with POST, PUT, PATCH, PROPPATCH or REPORT throws. Example:
   * ("GET", null) sets label to GET and target to null, while ("POST", null) throws. A null method
   * throws a NullPointerException from length().
   */
  public void setMethod(String str, RequestPayload body) {
    if (str.length() == 0) {
      throw new IllegalArgumentException("method.length() == 0");
    } else if (body == null || HttpMethods.permitsRequestBody(str)) {
      if (body == null && (str.equals("POST") || str.equals("PUT") || str.equals("PATCH") || str.equals("PROPPATCH") || str.equals("REPORT"))) {
        throw new IllegalArgumentException(StringUtil.concat("method ", str, " must have a request body."));
      }else {
        this.label = str;
        this.target = body;
      }       
    }else {
      throw new IllegalArgumentException(StringUtil.concat("method ", str, " must not have a request body."));
    }
  }

  public void setUrl(String url) {
    Objects.requireNonNull(url, "url == null");

    if (url.regionMatches(true, 0, "ws:", 0, 3)) {
      url = "http:" + url.substring(3);
    } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
      url = "https:" + url.substring(4);
    }

    UrlBuilder builder = new UrlBuilder();
    // Parses with a null base, so the string must be an absolute URL on its own.
    builder.parse(null, url);
    this.source = builder.build();
  }

  /**
   * Removes every header with the given name from the builder in detail, so the holder must carry
   * a HeadersBuilder there, as kind 17 does.
   */
  public void setTag(String tag) {
    ((HeadersBuilder)detail).removeAll(tag);
  }




  @Override
  public final void success(Serializable serializable) {
    // The result replaces whatever source held before, whatever the kind.
    this.source = serializable;
  }


  @Override
  public final void error(String errorCode, String errorMessage, Object errorDetails) {
    // errorCode is not kept; the fixed marker in label is the only sign left that an error
    // arrived.
    this.label = "sqlite_error";
    this.detail = errorMessage;
    this.target = errorDetails;
  }



  /**
   * Checks the four kind 3 slots, copies them into a kind 2 holder, and derives a context that
   * carries the event's priority. It then builds a record with times from both clocks and the
   * payload encoded by the transformer, and hands a TaskRunnable to the scheduler's executor; when
   * it runs depends on that executor.
   */
  public final void schedule(TransportEvent newEvent) {

    ComponentFactory opt = new ComponentFactory(23);
    TransportSender sender =  (TransportSender)extra;

    // This temporary holder uses a different slot layout from this one: the event goes in detail,
    // the transformer in target and the encoding in extra.
    MultiTypeHolder builder = new MultiTypeHolder(2);

    TransportContext context = (TransportContext)source;
    if (context == null) {
      throw new NullPointerException("Null transportContext");
    }
    builder.source = context;
    builder.detail = newEvent;
    String name = (String)label;
    if (name == null) {
      throw new NullPointerException("Null transportName");
    }
    builder.label = name;
    PayloadTransformer payloadTransformer = (PayloadTransformer)target;
    if (payloadTransformer == null) {
      throw new NullPointerException("Null transformer");
    }
    builder.target = payloadTransformer;
    PayloadEncoding encoding = (PayloadEncoding)detail;
    if (encoding == null) {
      throw new NullPointerException("Null encoding");
    }
    builder.extra = encoding;
    if (!"".isEmpty()) {
      throw new IllegalStateException("Missing required properties:".concat(""));
    }
    TransportContext transportContext = (TransportContext)builder.source;

    String transportName = (String)builder.label;

    TransportEvent event = (TransportEvent)builder.detail;


    PayloadTransformer transformer = (PayloadTransformer)builder.target;


    PayloadEncoding encoding1 = (PayloadEncoding)builder.extra;

    // extra must actually be a TransportRunner, since its clocks and scheduler are read below.
    TransportRunner delegate = (TransportRunner)sender;
    EventPriority priority = event.priority;

    // Rebuilds the context with the same name and extras but the event's priority, so the
    // scheduled task runs at that priority rather than the original context's.
    android.support.v4.media.session.u_2 contextBuilder = TransportContext.builder();
    contextBuilder.W(transportContext.name);
    contextBuilder.Z(priority);
    contextBuilder.z = transportContext.extras;
    TransportContext prioritizedContext = contextBuilder.h();


    PlayerBuilder eventBuilder = new PlayerBuilder(4);

    eventBuilder.metadata = new HashMap<>();
    // position comes from eventClock and timestamp from uptimeClock, both read while the record is
    // being built, not when the task runs.
    eventBuilder.position = ((Clock)delegate.eventClock).getTime();

    eventBuilder.timestamp = ((Clock)delegate.uptimeClock).getTime();



    if (transportName == null) {
      throw new NullPointerException("Null transportName");
    } 
    eventBuilder.transportName = transportName;

    // The transformer's output must be a byte array, or this cast fails before anything is queued.
    byte[] bytes = (byte[])transformer.transform(event.payload);

    EncodedPayload encodedPayload = new EncodedPayload(encoding1, bytes);

    eventBuilder.setEncodedPayload(encodedPayload);

    eventBuilder.payload = event.code;
    

    EventRecord record = eventBuilder.build();

    DefaultScheduler scheduler = (DefaultScheduler)delegate.scheduler;

    TaskRunnable task = new TaskRunnable(scheduler, prioritizedContext, opt, record, 12);

    scheduler.executor.execute(task);
  }

  /**
   * Creates the target lazily from source and label and calls b(1) once on a new one; later calls
   * return the same object until flushSessionLogs clears target.
   */
  public p8_2 getOrCreateSession() {
    if (((p8_2) target) == null) {
      this.target =
          new p8_2((com.google.android.gms.internal.cast.n1_2) source, (String) label);
      ((p8_2) target).b(1);
    }
    return ((p8_2) target);
  }


  /**
   * Each successful page appends page.a to source and page.b to detail. A non-null page.c requests
   * the next page and continues with this same holder, so the method runs once per page. Example:
   * a page of 3 items with a token followed by a page of 2 without one completes target with 5
   * items. A failure on any page sets the exception and drops what was gathered.
   */
  @Override
  public final Object onTaskComplete(TaskResult task) {
    if (task.isSuccessful()) {
      com.google.firebase.storage.h_2 page = (com.google.firebase.storage.h_2) task.getResult();
      ((List) source).addAll(page.a);
      ((List) detail).addAll(page.b);
      String nextPageToken = page.c;
      if (nextPageToken != null) {
        ((com.google.firebase.storage.n_2) extra)
            .d(null, nextPageToken)
            .continueWith((Executor) label, this);
      } else {
        ((TaskSource) target)
            .setResult(
                new com.google.firebase.storage.h_2(
                    (List) source, (List) detail, null));
      }
    } else {
      ((TaskSource) target).setException(task.getException());
    }
    // The returned task carries nothing; results reach callers only through target.
    return TaskFactory.completed(null);
  }




  /**
   * Does nothing without a target; otherwise it builds one e3_2 from the session's fields and
   * hands it to session.f, then clears target. Each setter call below follows a c() call on the
   * same builder, and a() produces the built value.
   */
  public final void flushSessionLogs() {

    p8_2 session = (p8_2) target;
    if (session == null) {
      return;
    }
    PlayerSession playerSession = session.j;
    // Breaks the link between the p8_2 and its PlayerSession in both directions before the data is
    // sent.
    if (playerSession != null) {
      playerSession.owner = null;
      session.j = null;
    }
    a7_2 logBuilder = com.google.android.gms.internal.cast.e3_2.q();
    logBuilder.c();
    com.google.android.gms.internal.cast.e3_2.D((com.google.android.gms.internal.cast.e3_2) logBuilder.y, session.i);
    String sessionTag = session.l;
    if (sessionTag != null) {
      logBuilder.c();
      com.google.android.gms.internal.cast.e3_2.A((com.google.android.gms.internal.cast.e3_2) logBuilder.y, sessionTag);
    }
    a7_2 deviceBuilder = com.google.android.gms.internal.cast.c5_2.p();
    // Null or empty strings are skipped by TextUtils.isEmpty; session.n is the one value written
    // into both builders.
    if (!TextUtils.isEmpty(session.n)) {
      String value = session.n;
      logBuilder.c();
      com.google.android.gms.internal.cast.e3_2.w((com.google.android.gms.internal.cast.e3_2) logBuilder.y, value);
      String deviceValue = session.n;
      deviceBuilder.c();
      com.google.android.gms.internal.cast.c5_2.s((com.google.android.gms.internal.cast.c5_2) deviceBuilder.y, deviceValue);
    }
    if (!TextUtils.isEmpty(session.o)) {
      String value = session.o;
      deviceBuilder.c();
      com.google.android.gms.internal.cast.c5_2.t((com.google.android.gms.internal.cast.c5_2) deviceBuilder.y, value);
    }
    if (!TextUtils.isEmpty(session.p)) {
      String value = session.p;
      deviceBuilder.c();
      com.google.android.gms.internal.cast.c5_2.u((com.google.android.gms.internal.cast.c5_2) deviceBuilder.y, value);
    }
    if (!TextUtils.isEmpty(session.q)) {
      String value = session.q;
      deviceBuilder.c();
      com.google.android.gms.internal.cast.c5_2.q((com.google.android.gms.internal.cast.c5_2) deviceBuilder.y, value);
    }
    if (!TextUtils.isEmpty(session.r)) {
      String value = session.r;
      deviceBuilder.c();
      com.google.android.gms.internal.cast.c5_2.r((com.google.android.gms.internal.cast.c5_2) deviceBuilder.y, value);
    }
    if (!TextUtils.isEmpty(session.s)) {
      String value = session.s;
      deviceBuilder.c();
      com.google.android.gms.internal.cast.c5_2.v((com.google.android.gms.internal.cast.c5_2) deviceBuilder.y, value);
    }
    com.google.android.gms.internal.cast.c5_2 deviceInfo = (com.google.android.gms.internal.cast.c5_2) deviceBuilder.a();
    logBuilder.c();
    com.google.android.gms.internal.cast.e3_2.z((com.google.android.gms.internal.cast.e3_2) logBuilder.y, deviceInfo);
    a7_2 versionBuilder = com.google.android.gms.internal.cast.v2_2.p();
    String version = p8_2.v;
    versionBuilder.c();
    com.google.android.gms.internal.cast.v2_2.r((com.google.android.gms.internal.cast.v2_2) versionBuilder.y, version);
    versionBuilder.c();
    com.google.android.gms.internal.cast.v2_2.q((com.google.android.gms.internal.cast.v2_2) versionBuilder.y, session.g);
    com.google.android.gms.internal.cast.v2_2 versionInfo = (com.google.android.gms.internal.cast.v2_2) versionBuilder.a();
    logBuilder.c();
    com.google.android.gms.internal.cast.e3_2.s((com.google.android.gms.internal.cast.e3_2) logBuilder.y, versionInfo);
    a7_2 statsBuilder = com.google.android.gms.internal.cast.m3_2.p();
    String identifier = (String) session.a.b();
    if (identifier != null) {
      a7_2 idBuilder = x3_2.p();
      idBuilder.c();
      x3_2.q((x3_2) idBuilder.y, identifier);
      x3_2 idInfo = (x3_2) idBuilder.a();
      statsBuilder.c();
      com.google.android.gms.internal.cast.m3_2.v((com.google.android.gms.internal.cast.m3_2) statsBuilder.y, idInfo);
    }
    // The value is stored as a 64-bit number taken from the session id's hex digits.
    String receiverSessionId = session.k;
    if (receiverSessionId != null) {
      long hash = 0;
      try {
        // Hash of the first 16 hex digits of the session id
        String digits = receiverSessionId.replace("-", "");
        // Example: "0123-4567-89ab-cdef-0011" loses its dashes, keeps "0123456789abcdef" and
        // yields 0x0123456789abcdef; sixteen f digits give -1 through longValue.
        int length = Math.min(16, digits.length());
        hash =
                new BigInteger(digits.substring(0, length), 16).longValue();
      } catch (NumberFormatException e) {
        Logger logger = p8_2.u;
        Object[] args = {receiverSessionId};
        String message = logger.format("receiverSessionId %s is not valid for hash", args);
        Log.w(logger.tag, message, e);
      }
      statsBuilder.c();
      com.google.android.gms.internal.cast.m3_2.x((com.google.android.gms.internal.cast.m3_2) statsBuilder.y, hash);
    }
    List events = session.b;
    if (!events.isEmpty()) {
      ArrayList eventInfos = new ArrayList();
      for (com.google.android.gms.internal.cast.a0_2 event : (List<com.google.android.gms.internal.cast.a0_2>) events) {
        a7_2 eventBuilder = com.google.android.gms.internal.cast.k3_2.p();
        eventBuilder.c();
        com.google.android.gms.internal.cast.k3_2.u((com.google.android.gms.internal.cast.k3_2) eventBuilder.y, event.e);
        long end = event.b;
        long start = event.d;
        // Elapsed time is event.b minus the base set in recordEvent, cast to int, so differences
        // beyond int range wrap; the same value goes to both s and t.
        int elapsed = (int) (end - start);
        eventBuilder.c();
        com.google.android.gms.internal.cast.k3_2.s((com.google.android.gms.internal.cast.k3_2) eventBuilder.y, elapsed);
        eventBuilder.c();
        com.google.android.gms.internal.cast.k3_2.t((com.google.android.gms.internal.cast.k3_2) eventBuilder.y, elapsed);
        Integer num = event.a;
        if (num != null) {
          int intValue = num.intValue();
          eventBuilder.c();
          com.google.android.gms.internal.cast.k3_2.r((com.google.android.gms.internal.cast.k3_2) eventBuilder.y, intValue);
        }
        Boolean flag = event.c;
        if (flag != null) {
          boolean booleanValue = flag.booleanValue();
          eventBuilder.c();
          com.google.android.gms.internal.cast.k3_2.q((com.google.android.gms.internal.cast.k3_2) eventBuilder.y, booleanValue);
        }
        eventInfos.add((com.google.android.gms.internal.cast.k3_2) eventBuilder.a());
      }
      statsBuilder.c();
      com.google.android.gms.internal.cast.m3_2.q((com.google.android.gms.internal.cast.m3_2) statsBuilder.y, eventInfos);
    }
    List actions = session.c;
    if (!actions.isEmpty()) {
      ArrayList actionInfos = new ArrayList();
      for (com.google.android.gms.internal.cast.a_2 action : (List<com.google.android.gms.internal.cast.a_2>) actions) {
        a7_2 actionBuilder = com.google.android.gms.internal.cast.q3_2.p();
        int elapsed = (int) (action.b - action.c);
        actionBuilder.c();
        com.google.android.gms.internal.cast.q3_2.q((com.google.android.gms.internal.cast.q3_2) actionBuilder.y, elapsed);
        int actionType = action.a;
        // Maps action type 1 to 2, 2 to 3 and 3 to 4; any other type becomes 1.
        int code = 4;
        if (actionType != 1) {
          if (actionType != 2) {
            code = actionType != 3 ? 1 : 4;
          } else {
            code = 3;
          }
        } else {
          code = 2;
        }
        actionBuilder.c();
        com.google.android.gms.internal.cast.q3_2.r((com.google.android.gms.internal.cast.q3_2) actionBuilder.y, code);
        actionInfos.add((com.google.android.gms.internal.cast.q3_2) actionBuilder.a());
      }
      statsBuilder.c();
      com.google.android.gms.internal.cast.m3_2.t((com.google.android.gms.internal.cast.m3_2) statsBuilder.y, actionInfos);
    }
    List requests = session.d;
    if (!requests.isEmpty()) {
      ArrayList requestInfos = new ArrayList();
      for (com.google.android.gms.internal.cast.y_2 request : (List<com.google.android.gms.internal.cast.y_2>) requests) {
        a7_2 requestBuilder = com.google.android.gms.internal.cast.g3_2.p();
        String requestType = request.a;
        // "activeTracks" keeps this starting value of 11, names not listed map to 1, and a null
        // request type makes the string switch throw a NullPointerException.
        int code = 11;
        switch (requestType) {
          case "load":
            code = 2;
            break;
          case "play":
            code = 3;
            break;
          case "pause":
            code = 4;
            break;
          case "stop":
            code = 5;
            break;
          case "seek":
            code = 6;
            break;
          case "volume":
            code = 7;
            break;
          case "mute":
            code = 8;
            break;
          case "volume-mute":
            code = 9;
            break;
          case "status":
            code = 10;
            break;
          case "activeTracks":
            break;
          case "trackStyle":
            code = 12;
            break;
          case "queueInsert":
            code = 13;
            break;
          case "queueUpdate":
            code = 14;
            break;
          case "queueRemove":
            code = 15;
            break;
          case "queueReorder":
            code = 16;
            break;
          case "queueFetchItemIds":
            code = 17;
            break;
          case "queueFetchItemRange":
            code = 18;
            break;
          case "queueFetchItems":
            code = 19;
            break;
          case "setPlaybackRate":
            code = 20;
            break;
          case "skipAd":
            code = 21;
            break;
          case "launch":
            code = 22;
            break;
          case "setPlaybackDevices":
            code = 23;
            break;
          default:
            code = 1;
            break;
        }
        requestBuilder.c();
        com.google.android.gms.internal.cast.g3_2.u((com.google.android.gms.internal.cast.g3_2) requestBuilder.y, code);
        int count = (int) request.b;
        requestBuilder.c();
        com.google.android.gms.internal.cast.g3_2.r((com.google.android.gms.internal.cast.g3_2) requestBuilder.y, count);
        int status = request.c;
        requestBuilder.c();
        com.google.android.gms.internal.cast.g3_2.t((com.google.android.gms.internal.cast.g3_2) requestBuilder.y, status);
        long firstTime = request.d;
        long baseTime = request.f;
        // Both times are offsets from request.f, cast to int in the same way as the event elapsed
        // times.
        int firstElapsed = (int) (firstTime - baseTime);
        requestBuilder.c();
        com.google.android.gms.internal.cast.g3_2.s((com.google.android.gms.internal.cast.g3_2) requestBuilder.y, firstElapsed);
        int lastElapsed = (int) (request.e - baseTime);
        requestBuilder.c();
        com.google.android.gms.internal.cast.g3_2.q((com.google.android.gms.internal.cast.g3_2) requestBuilder.y, lastElapsed);
        requestInfos.add((com.google.android.gms.internal.cast.g3_2) requestBuilder.a());
      }
      statsBuilder.c();
      com.google.android.gms.internal.cast.m3_2.r((com.google.android.gms.internal.cast.m3_2) statsBuilder.y, requestInfos);
    }
    // Maps status 1 to 2, 2 to 3, 3 to 4 and 4 to 5, with anything else becoming 1; the list
    // passed on holds this single entry.
    if (session.m != null) {
      ArrayList statusInfos = new ArrayList();
      TimedStatus timedStatus = session.m;
      int statusType = timedStatus.status;
      a7_2 statusBuilder = com.google.android.gms.internal.cast.i3_2.p();
      int code;
      if (statusType != 1) {
        code = 3;
        if (statusType != 2) {
          code = statusType != 3 ? statusType != 4 ? 1 : 5 : 4;
        }
      } else {
        code = 2;
      }
      statusBuilder.c();
      com.google.android.gms.internal.cast.i3_2.r((com.google.android.gms.internal.cast.i3_2) statusBuilder.y, code);
      long time = timedStatus.time;
      int elapsed = (int) (time - timedStatus.startTime);
      statusBuilder.c();
      com.google.android.gms.internal.cast.i3_2.q((com.google.android.gms.internal.cast.i3_2) statusBuilder.y, elapsed);
      statusInfos.add((com.google.android.gms.internal.cast.i3_2) statusBuilder.a());
      statsBuilder.c();
      com.google.android.gms.internal.cast.m3_2.s((com.google.android.gms.internal.cast.m3_2) statsBuilder.y, statusInfos);
    }
    Map map = session.e;
    if (!map.isEmpty()) {
      ArrayList counterInfos = new ArrayList();
      // Each counter gives its current count from d and two offsets, a and b, measured from c.
      for (com.google.android.gms.internal.cast.b_2 counter : (Collection<com.google.android.gms.internal.cast.b_2>) map.values()) {
        a7_2 counterBuilder = com.google.android.gms.internal.cast.o3_2.p();
        counterBuilder.c();
        com.google.android.gms.internal.cast.o3_2.t((com.google.android.gms.internal.cast.o3_2) counterBuilder.y, counter.e);
        int count = counter.d.get();
        counterBuilder.c();
        com.google.android.gms.internal.cast.o3_2.q((com.google.android.gms.internal.cast.o3_2) counterBuilder.y, count);
        int firstElapsed = (int) (counter.a - counter.c);
        counterBuilder.c();
        com.google.android.gms.internal.cast.o3_2.r((com.google.android.gms.internal.cast.o3_2) counterBuilder.y, firstElapsed);
        int lastElapsed = (int) (counter.b - counter.c);
        counterBuilder.c();
        com.google.android.gms.internal.cast.o3_2.s((com.google.android.gms.internal.cast.o3_2) counterBuilder.y, lastElapsed);
        counterInfos.add((com.google.android.gms.internal.cast.o3_2) counterBuilder.a());
      }
      statsBuilder.c();
      com.google.android.gms.internal.cast.m3_2.u((com.google.android.gms.internal.cast.m3_2) statsBuilder.y, counterInfos);
    }
    // Written whether or not any of the lists above had entries.
    int sequence = session.t;
    statsBuilder.c();
    com.google.android.gms.internal.cast.m3_2.w((com.google.android.gms.internal.cast.m3_2) statsBuilder.y, sequence);
    com.google.android.gms.internal.cast.m3_2 stats = (com.google.android.gms.internal.cast.m3_2) statsBuilder.a();
    logBuilder.c();
    com.google.android.gms.internal.cast.e3_2.C((com.google.android.gms.internal.cast.e3_2) logBuilder.y, stats);
    com.google.android.gms.internal.cast.e3_2 log = (com.google.android.gms.internal.cast.e3_2) logBuilder.a();
    // target is cleared after sending, so the next recordEvent or getOrCreateSession starts a
    // fresh p8_2 and this data is not sent twice.
    session.f.a(log, 233);
    target = null;
  }

   
  @Override
  public final String toString() {
    // Only kind 10 gets named fields; every other kind falls back to Object's default text.
    switch (this.kind) {
      case 10:
        return "RemoteEvent{snapshotVersion="+source+", targetChanges="+detail+", targetMismatches="+label+", documentUpdates="+target+", resolvedLimboDocuments="+extra+"}";
      default:
        return super.toString();
    }
  }

  /**
   * The three kind 14 constructors store the stack in extra and a MutatorType in target, which
   * tells which slots are filled: TRANSFORM puts the matrix in source.
   */
  public MultiTypeHolder(FlutterMutatorsStack stack, Matrix matrix ) {
    this.kind = 14;
    this.extra = stack;

    this.target = MutatorType.TRANSFORM;
    this.source = matrix;
  }

  /**
   * CLIP_RRECT keeps the rect in detail and the float array in label.
   */
  public MultiTypeHolder(FlutterMutatorsStack stack, Rect rect , float[] array){
    this.kind = 14;
    this.extra = stack;
    this.target = MutatorType.CLIP_RRECT;
    this.detail = rect;
    this.label = array;
  }

  /**
   * CLIP_RECT fills only detail; source and label stay null.
   */
  public MultiTypeHolder(FlutterMutatorsStack stack, Rect rect) {
    this.kind = 14;
    this.extra = stack;
    this.target = MutatorType.CLIP_RECT;
    this.detail = rect;
  }

}
