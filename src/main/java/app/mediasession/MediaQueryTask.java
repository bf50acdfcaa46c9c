/*
 * Bundles four captured values into one object that can act as a database function, a user
 * consumer, a controller task, a value supplier or an async transform. The database path runs a
 * raw query and hands the cursor to a CursorHandler. The consumer completes a first-user task once
 * and queues later users as changes. The controller path runs a custom command and forwards its
 * result. The supplier writes a mutation batch with base patches and saves overlays. The transform
 * checks a media item result, may dispatch a browse action, and returns an immediate result.
 */
package app.mediasession;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.text.TextUtils;

import app.session.adapter.ActionDispatcher;
import async.ValueConsumer;
import async.ValueSupplier;
import async.WorkQueue;
import auth.AuthUser;
import callbacks.AsyncTransform;
import callbacks.NoOpCallback;
import callbacks.PendingResult;
import checks.Verify;
import eventstore.DatabaseFunction;
import eventstore.EventStore;
import local.BatchWriteResult;
import local.DocumentStore;
import local.DocumentView;
import local.DocumentViewBuilder;
import local.OverlayStore;
import metrics.MetricsReport;
import model.Doc;
import model.DocKey;
import model.FieldRef;
import model.MutableDoc;
import model.ObjectData;
import model.Version;
import mutation.DocChange;
import mutation.FieldChange;
import mutation.FieldSet;
import mutation.MutationGroup;
import mutation.PatchChange;
import mutation.Requirement;
import playback.MetricsBuilder;
import playback.PlaybackUtils;
import player.MediaItemInfo;
import proto.ProtoValue;
import support.Ordinals;
import sync.ClientCore;
import sync.UserChangeTask;
import tasks.TaskCompletion;
import time.WriteTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

// Shared callback: each interface method reads the four captured values as its own types.
public final class MediaQueryTask implements AsyncTransform, ControllerTask, DatabaseFunction, ValueConsumer, ValueSupplier {
   public final Object owner;
   public final Object input;
   public final Object payload;
   public final Object extra;

   public MediaQueryTask(Object owner, Object input, Object payload, Object extra) {
      this.owner = owner;
      this.input = input;
      this.payload = payload;
      this.extra = extra;
   }

   @Override
   public final Object applyToDatabase(Object value) {
      EventStore store = (EventStore)this.owner;
      String query = (String)this.payload;
      Map metricsMap = (Map)this.input;
      MetricsBuilder builder = (MetricsBuilder)this.extra;
      SQLiteDatabase database = (SQLiteDatabase)value;
      // The empty argument array means the query string must contain no ? placeholders, since
      // nothing is bound to them.
      return (MetricsReport)EventStore.withCursor(database.rawQuery(query, new String[0]), new CursorHandler(store, metricsMap, builder, 11));
   }

   @Override
   public final void consume(Object value) {
      ClientCore client = (ClientCore)this.owner;
      AtomicBoolean firstUserSeen = (AtomicBoolean)this.input;
      TaskCompletion firstUserTask = (TaskCompletion)this.payload;
      WorkQueue queue = (WorkQueue)this.extra;
      AuthUser user = (AuthUser)value;
      // compareAndSet lets only the first user seen complete firstUserTask, even across threads.
      // Every later user, including a repeat of the same one, is queued as a UserChangeTask
      // instead.
      if (firstUserSeen.compareAndSet(false, true)) {
         Verify.check("Already fulfilled first user task", !firstUserTask.task.isComplete());
         firstUserTask.setResult(user);
      } else {
         queue.enqueue(new UserChangeTask(client, 0, user));
      }
   }

   @Override
   public final void run(ControllerInfo controller) {
      SessionStub stub = (SessionStub)this.owner;
      CustomCommand command = (CustomCommand)this.input;
      Bundle args = (Bundle)this.payload;
      ResultReceiver receiver = (ResultReceiver)this.extra;
      // A null argument bundle becomes Bundle.EMPTY, so onCustomCommand never receives null args.
      if (args == null) {
         args = Bundle.EMPTY;
      }

      PendingResult result = stub.session.onCustomCommand(args, controller, command);
      // With no receiver the command still runs but its result is not reported. Otherwise a
      // ResultForwarder listener is attached to pass the result on once ready.
      if (receiver != null) {
         result.addListener(new ResultForwarder(result, 1, receiver), NoOpCallback.INSTANCE);
      }

   }

   @Override
   public final Object get() {
      DocumentStore store = (DocumentStore)this.owner;
      Set keys = (Set)this.input;
      List mutations = (List)this.payload;
      WriteTime writeTime = (WriteTime)this.extra;
      // Documents whose type matches ordinal 1 are recorded here so their overlay is later
      // computed with a null mask.
      Map docs = store.remoteDocuments.getAll(keys);
      HashSet invalidKeys = new HashSet<>();
      for (Map.Entry entry : (Set<Map.Entry>)docs.entrySet()) {
         if (Ordinals.matches(((MutableDoc)entry.getValue()).documentType, 1)) {
            invalidKeys.add((DocKey)entry.getKey());
         }
      }

      DocumentViewBuilder viewBuilder = store.viewBuilder;
      HashMap overlays = new HashMap<>();
      viewBuilder.collectOverlays(overlays, docs.keySet());
      HashMap views = viewBuilder.computeViews(docs, overlays, new HashSet<>());
      ArrayList baseChanges = new ArrayList<>();
      Iterator iterator = mutations.iterator();

      while(iterator.hasNext()) {
         DocChange change = (DocChange)iterator.next();
         // views must hold an entry for every mutation key, or this line throws
         // NullPointerException.
         Doc doc = ((DocumentView)views.get(change.key)).document;
         ObjectData baseValue = null;

         for (FieldChange fieldChange : (List<FieldChange>)change.transforms) {
            FieldRef field = fieldChange.field;
            ProtoValue current = ((MutableDoc)doc).data.get(field);
            // A null base means that transform needs no stored base value. The non-null ones are
            // gathered into one ObjectData per mutation.
            ProtoValue base = fieldChange.operation.computeBase(current);
            if (base != null) {
               if (baseValue == null) {
                  baseValue = new ObjectData();
               }

               baseValue.set(fieldChange.field, base);
            }
         }

         // Each mutation with at least one base value gets a PatchChange over exactly those
         // fields, with a requirement that the document exists. That patch is stored in the batch
         // alongside the user mutations.
         if (baseValue != null) {
            FieldSet mask = ObjectData.extractFieldMask(baseValue.buildValue().getMapValue());
            Requirement requirement = Requirement.exists(true);
            DocKey key = change.key;
            baseChanges.add(new PatchChange(key, baseValue, mask, requirement));
         }
      }

      MutationGroup batch = store.mutationQueue.addBatch(writeTime, baseChanges, mutations);
      HashMap changes = new HashMap<>();

      for (DocKey key : (HashSet<DocKey>)batch.getKeys()) {
         MutableDoc doc = (MutableDoc)((DocumentView)views.get(key)).document;
         FieldSet mask = batch.applyToLocalView(doc, ((DocumentView)views.get(key)).mutatedFields);
         // For keys recorded as ordinal-1 documents, the mask from applyToLocalView is discarded,
         // so calculateOverlay receives null.
         if (invalidKeys.contains(key)) {
            mask = null;
         }

         DocChange overlay = DocChange.calculateOverlay(doc, mask);
         if (overlay != null) {
            changes.put(key, overlay);
         }

         // After the batch is applied, documents still of ordinal-1 type have their read time
         // reset to Version.NONE.
         if (Ordinals.matches(doc.documentType, 1)) {
            doc.setReadTime(Version.NONE);
         }
      }

      OverlayStore overlayStore = store.overlays;
      int batchId = batch.batchId;
      // Overlays are saved under the new batch id, and only keys whose calculateOverlay returned
      // non-null appear in changes.
      overlayStore.saveOverlays(batchId, changes);
      return BatchWriteResult.create(batchId, views);
   }

   @Override
   public final PendingResult apply(Object value) {
      ControllerInfo controller = (ControllerInfo)this.owner;
      SessionImpl session = (LibrarySessionImpl)this.input;
      String mediaId = (String)this.payload;
      BrowseParams params = (BrowseParams)this.extra;
      PlayerUiFragment result = (PlayerUiFragment)value;
      Object item;
      Boolean enabled;
      PlayerUiFragment response;
      // Success needs result code 0, a non-null item and an enabled flag equal to true. A null
      // flag counts as failure, just as false does.
      if (result.resultCode == 0
         && (item = result.value) != null
         && (enabled = ((MediaItemInfo)item).metadata.enabled) != null
         && enabled) {
         // A controller with pid 0 skips the dispatch but still gets the success response.
         if (controller.pid != 0) {
            if (TextUtils.isEmpty(mediaId)) {
               throw new IllegalArgumentException();
            }

            SessionCore core = session.core;
            // Dispatch is skipped only when the core is active, matches the controller, and
            // findController returns null. For example, if the core is active and matching and
            // findController returns C2, the action runs for C2 instead.
            if (!core.active || !core.matches(controller) || (controller = core.findController()) != null) {
               core.runForController(controller, new ActionDispatcher(core, mediaId, params));
            }
         }

         response = new PlayerUiFragment(0, SystemClock.elapsedRealtime(), null, null, null, 1);
      } else {
         int code = result.resultCode;
         // A failure that still has code 0, such as a missing item or a disabled flag, maps to -3.
         // Any other code passes through, so code 5 gives ofError(5).
         response = PlayerUiFragment.ofError(code == 0 ? -3 : code);
      }

      return PlaybackUtils.immediateResult(response);
   }
}
