/*
 * Gives one held object, value, the behavior of several unrelated interfaces, with kind recording
 * which role the constructor chose and each method casting value to the type that role needs. The
 * largest role keeps timed cue periods in an ArrayList: addPeriod inserts them in start order,
 * findPeriodIndex finds the split point, and the period queries and discardBefore all depend on
 * that ascending order. Other roles check a list of constraint controllers, validate a media queue
 * entry, read big-endian numbers from a buffer, or forward menu, binder, provider, thumbnail and
 * status calls to the held object.
 */
package app.misc;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.util.SparseArray;
import android.view.MenuItem;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import app.core.PlaybackUtils;
import app.core.WorkSpecification;
import app.cast.PlaybackController;
import app.cast.PlaybackHub;
import app.cast.StatusListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.internal.cast.e1_2;
import com.google.android.gms.internal.cast.h1_2;
import com.google.android.gms.internal.cast.z_2;
import com.google.android.material.button.MaterialButtonToggleGroup;
import app.actionmode.ActionBarHost;
import app.actionmode.ActionHandler;
import app.actionmode.CastMediaHandler;
import app.mediasession.MediaSessionHandle;
import app.flow.ControllerFormatter;
import app.flow.WorkConstraints;
import app.spec.ChangeConstraintController;
import app.spec.ConstraintController;
import app.spec.StateConstraintController;
import app.spec.TrackerConstraintController;
import app.handlers.MenuCallback;
import app.handlers.MenuModel;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import app.remote.RemoteCallback;
import app.collect.ImmutableLists;
import app.collect.ListSentinel;
import app.collect.NoOpCallback;
import app.shared.ItemClickListener;
import app.shared.MenuItemListener;
import org.json.JSONException;
import org.json.JSONObject;
import app.logging.Logger;
import app.queue.MediaQueueEntry;
import app.components.ViewUtils;
import app.collections.CollectionUtils;
import app.lists.ListUtils;
import app.arrays.ArrayHelpers;
import app.text.TimedCues;
import app.trackers.StateTracker;
import app.trackers.Trackers;
import app.menu.ToolbarClickHandler;
import app.images.BitmapCallback;
import app.images.ImageRequest;
import app.inject.InstanceProvider;
import app.factory.InstanceFactory;
import app.subtitles.CueResolver;
import app.media.MediaListener;
import app.events.AppEventListener;
import app.input.InputSource;
import app.graphics.GraphicsSource;
import app.tasks.TaskCompletion;
import app.binder.BinderProxy;

// The library kinds of MultiTypeHolder (all but 28 and 29). The build leaves this file out.
public final class MultiTypeHolderLibraryCases implements ActionHandler, MenuCallback, CueResolver, MediaListener, BitmapCallback, RemoteCallback, AppEventListener, InstanceFactory {

    /**
     * Each constructor sets it, but it is not final; toString is the only method here that reads
     * it, and every other method assumes value already has the right type.
     */
    public int kind;
    /**
     * Never reassigned after construction. Calling a method meant for another kind fails with
     * ClassCastException at the first cast.
     */
    public final Object value;

    /**
     * Kind 20 holds the hub whose controllers and listeners notifyListeners walks.
     */
    public MultiTypeHolderLibraryCases(PlaybackHub playbackHub){
        this(20, playbackHub);
    }

    public MultiTypeHolderLibraryCases(MediaInfo mediaInfo2) {
        // This entry passes validateMedia: a NaN startTime and an infinite playbackDuration are
        // accepted, and preloadTime 0.0 is not negative.
        this(18, new MediaQueueEntry(mediaInfo2, 0, true, Double.NaN, Double.POSITIVE_INFINITY, 0.0d, null, null));
    }

    /**
     * Kind 18, like the MediaInfo constructor, but this one does not call validateMedia, so a
     * caller must run it before relying on the entry.
     */
    public MultiTypeHolderLibraryCases(JSONObject jSONObject) throws JSONException {
        this(18, new MediaQueueEntry(jSONObject));
    }

    public MultiTypeHolderLibraryCases(MaterialButtonToggleGroup materialButtonToggleGroup){
        this(22, materialButtonToggleGroup);
    }

    public MultiTypeHolderLibraryCases(MediaSessionHandle sessionHandle) {
        this(13, sessionHandle);
    }

    /**
     * The list goes through the List constructor, so this holder ends up as kind 16, the role
     * isConstrained casts value for.
     */
    public MultiTypeHolderLibraryCases(Trackers trackers) {
        this(createControllers(trackers));
    }

    // The null check has to run before the delegating constructor call.
    private static List createControllers(Trackers trackers) {
        // The four controllers built on sharedTracker all read the same tracker. List order is the
        // order isConstrained checks and logs them.
        ViewUtils.checkNotNull(trackers, "trackers");
        StateTracker sharedTracker = trackers.sharedTracker;
        return ArrayHelpers.listOf(new ConstraintController[]{
                new TrackerConstraintController(trackers.primaryTracker, 0),
                new TrackerConstraintController(trackers.secondaryTracker),
                new TrackerConstraintController(trackers.tertiaryTracker, 4),
                new TrackerConstraintController(sharedTracker, 2),
                new TrackerConstraintController(sharedTracker, 3),
                new StateConstraintController(sharedTracker),
                new ChangeConstraintController(sharedTracker)
        });
    }

    public MultiTypeHolderLibraryCases(InputSource inputSource) {
        this(10, inputSource);
    }

    public MultiTypeHolderLibraryCases(ByteBuffer byteBuffer) {
        this(9, byteBuffer);
        // The order is set after the buffer is stored, so readUnsignedInt always reads big-endian.
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
    }

    /**
     * Kind 16 must hold ConstraintController elements for isConstrained; any other element type
     * fails there on the cast.
     */
    public MultiTypeHolderLibraryCases(List list) {
        this(16, list);
    }

    public MultiTypeHolderLibraryCases(GraphicsSource graphicsSource) {
        this(5, graphicsSource);
    }


    // Kinds 11, 12 and 24 get their own container; every other kind gets a set.
    public MultiTypeHolderLibraryCases(final int kind) {
        switch (kind){
            case 11:
                value = new SparseArray<>();
                break;
            case 12:
                value = new ArrayList<>();
                break;
            case 24:
                // Kind 24 stores a static object rather than a new container, so every kind-24
                // holder refers to the same instance.
                value = com.google.protobuf.m_2.y;
                break;
            default:
                this.value = new HashSet<>();
                break;
        }
        this.kind = kind;
    }

    /**
     * Nothing checks that n matches the type of object; the caller must pair them the way the
     * methods cast them.
     */
    public MultiTypeHolderLibraryCases(int n, Object object) {
        this.kind = n;
        this.value = object;
    }


    // -9223372036854775807L marks an unset time.
    @Override
    public final ImmutableLists getPeriodAt(long timeUs) {
        // Example: periods start at 0, 10 and 20, and the middle one ends at 15. At timeUs 12 the
        // index is 2, so period 1 is picked and its cues returned. At timeUs 17 the same period is
        // picked, but it has ended, so the result is empty.
        int findPeriodIndex = findPeriodIndex(timeUs);
        if (findPeriodIndex == 0) {
            ListSentinel sentinel = ImmutableLists.SENTINEL;
            return NoOpCallback.EMPTY;
        }
        TimedCues period = (TimedCues) ((ArrayList) value).get(findPeriodIndex - 1);
        if (period.endTimeUs == -9223372036854775807L || timeUs < period.endTimeUs) {
            return period.cues;
        }
        ListSentinel sentinel = ImmutableLists.SENTINEL;
        return NoOpCallback.EMPTY;
    }

    @Override
    public final boolean addPeriod(TimedCues cues, long timeUs) {
        // Insertion goes after every entry with an equal or earlier start, so equal starts keep
        // their arrival order. The result is true only when the new period covers timeUs and every
        // entry placed after it starts after timeUs. That makes it the period getPeriodAt(timeUs)
        // would pick.
        PlaybackUtils.checkArgument(cues.startTimeUs != -9223372036854775807L);
        // active starts as whether the new period covers timeUs; the loop clears it if any period
        // starting later than the new one has also started by timeUs.
        boolean active = cues.startTimeUs <= timeUs && (cues.endTimeUs == -9223372036854775807L || timeUs < cues.endTimeUs);
        // The scan runs from the end because new periods usually start at or after the last one.
        for (int size = ((ArrayList)value).size() - 1; size >= 0; size--) {
            if (cues.startTimeUs >= ((TimedCues) ((ArrayList) value).get(size)).startTimeUs) {
                ((ArrayList) value).add(size + 1, cues);
                return active;
            }
            // Example: starts 0, 10, 20 and a new open-ended period at 5. At timeUs 7 the entries
            // at 20 and 10 both start after 7, so active stays true and 5 goes in at index 1. At
            // timeUs 12 the entry at 10 has already started, so the result is false.
            active &= ((TimedCues) ((ArrayList) value).get(size)).startTimeUs > timeUs;
        }
        ((ArrayList) value).add(0, cues);
        // Reached only when the new start is earlier than every entry, or when the list is empty
        // and the loop never runs.
        return active;
    }

    @Override
    public final void clear() {
        ((ArrayList) value).clear();
    }

    @Override
    public final long getNextStartTime(long timeUs) {
        // Long.MIN_VALUE, one below the unset marker, is the result when no later change point
        // exists.
        long minValue = Long.MIN_VALUE;
        boolean isEmpty = ((ArrayList)value).isEmpty();
        if (isEmpty) {
            return minValue;
        }
        if (timeUs < ((TimedCues) ((ArrayList) value).get(0)).startTimeUs) {
            return ((TimedCues) ((ArrayList) value).get(0)).startTimeUs;
        }
        // Example: [0 to 8] then [10, open]. At timeUs 5 the loop stops at index 1 and the
        // previous end 8 lies between 5 and 10, so 8 is returned. At timeUs 9 that end has passed,
        // so 10 is returned.
        for (int i = 1; i < ((ArrayList)value).size(); i++) {
            TimedCues period = (TimedCues) ((ArrayList) value).get(i);
            if (timeUs < period.startTimeUs) {
                TimedCues previous = (TimedCues) ((ArrayList) value).get(i - 1);
                // The previous end counts only when it is still ahead of timeUs and before the
                // next start. An unset, passed or overlapping end yields the next start.
                return (previous.endTimeUs == -9223372036854775807L || previous.endTimeUs <= timeUs || previous.endTimeUs >= period.startTimeUs) ? period.startTimeUs : previous.endTimeUs;
            }
        }
        // After the last start, only the last period's own end can still lie ahead.
        TimedCues last = (TimedCues) ListUtils.last((ArrayList) value);
        if (last.endTimeUs != -9223372036854775807L && timeUs < last.endTimeUs) {
            return last.endTimeUs;
        }
        return minValue;
    }

    @Override
    public final boolean onMenuItemSelected(MenuModel menu, MenuItem menuItem) {
        boolean handled;
        // With no click listener on the menu view, the item counts as unhandled.
        ItemClickListener clickListener = ((ActionMenuView)value).a0;
        if (clickListener != null) {
            ToolbarClickHandler clickHandler = (ToolbarClickHandler) clickListener;
            // When g0.a() returns true, the item counts as handled without reaching the window
            // callback.
            if (((Toolbar)clickHandler.toolbar).g0.a()) {
                handled = true;
            } else {
                MenuItemListener itemListener = ((Toolbar)clickHandler.toolbar).i0_3;
                // Otherwise the item goes to the delegate's window callback with 0 as the first
                // argument; a missing listener gives false.
                handled = itemListener != null && ((ActionBarHost) ((CastMediaHandler) itemListener).delegate).windowCallback.onMenuItemSelected(0, menuItem);
            }
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public final long getPreviousStartTime(long timeUs) {
        // The unset marker is returned when nothing has started yet, the same marker used for open
        // ends.
        if (((ArrayList)value).isEmpty() || timeUs < ((TimedCues) ((ArrayList) value).get(0)).startTimeUs) {
            return -9223372036854775807L;
        }
        for (int i = 1; i < ((ArrayList)value).size(); i++) {
            long startTimeUs = ((TimedCues) ((ArrayList) value).get(i)).startTimeUs;
            // A time exactly on a later start returns that start, since the change happens there.
            if (timeUs == startTimeUs) {
                return startTimeUs;
            }
            if (timeUs < startTimeUs) {
                TimedCues period = (TimedCues) ((ArrayList) value).get(i - 1);
                // Example: [0 to 8] then [10, open]. At timeUs 5 period 0 is still running, so 0
                // is returned. At timeUs 9 it ended at 8, so 8, the last change point, is
                // returned.
                return (period.endTimeUs == -9223372036854775807L || period.endTimeUs > timeUs) ? period.startTimeUs : period.endTimeUs;
            }
        }
        TimedCues last = (TimedCues) ListUtils.last((ArrayList) value);
        // The last period follows the same rule: its start while it runs or has no end, otherwise
        // its end.
        return (last.endTimeUs == -9223372036854775807L || timeUs < last.endTimeUs) ? last.startTimeUs : last.endTimeUs;
    }

    @Override
    public final void discardBefore(long timeUs) {
        // Example: starts 0, 10, 20 with timeUs 12 give index 2, so the periods at 0 and 10 are
        // removed, including the one still running at 12.
        int findPeriodIndex = findPeriodIndex(timeUs);
        // This removes every period whose start is at or before timeUs.
        if (findPeriodIndex > 0) {
            ((ArrayList) value).subList(0, findPeriodIndex).clear();
        }
    }


    @Override
    public final Object get() {
        // value must provide an Android Context; only its package name leaves this method.
        Object packageName = ((android.content.Context)((InstanceProvider)value).get()).getPackageName();
        // A null package name fails here instead of being handed to callers that expect a value.
        if(packageName == null)
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        return packageName;
    }

    public final boolean isConstrained(WorkSpecification spec) {
        // Returns true only when no controller both applies to spec and is blocked by its
        // tracker's current state. Blocking controllers are logged.
        List arrayList = new ArrayList();
        for (Object next : (List) value) {
            ConstraintController controller = (ConstraintController) next;
            // && short-circuits, so readState runs only for controllers whose hasConstraint
            // accepts spec.
            if (controller.hasConstraint(spec) && controller.isBlockedBy(controller.tracker.readState())) {
                arrayList.add(next);
            }
        }
        if (!arrayList.isEmpty()) {
            // The message is built only when something blocks, and it lists each blocking
            // controller through ControllerFormatter.
            Logger.get().debug(WorkConstraints.TAG, "Work " + spec.id + " constrained by " + CollectionUtils.joinToString(arrayList, null, null, null, ControllerFormatter.INSTANCE, 31));
        }
        return arrayList.isEmpty();
    }

    public final MediaQueueEntry validateMedia() {
        // startTime may be NaN but not negative. playbackDuration may be infinite but not NaN.
        // preloadTime must be a non-negative number.
        if(((MediaQueueEntry)value).media == null){
            // The checks run in this order, so when several fields are bad the message names the
            // first one.
            throw new IllegalArgumentException("media cannot be null.");
        }else if(!Double.isNaN(((MediaQueueEntry)value).startTime) && ((MediaQueueEntry)value).startTime < 0.0) {
            throw new IllegalArgumentException("startTime cannot be negative or NaN.");
        }else if(Double.isNaN(((MediaQueueEntry)value).playbackDuration)) {
            throw new IllegalArgumentException("playbackDuration cannot be NaN.");
        }else if(Double.isNaN(((MediaQueueEntry) this.value).preloadTime) || ((MediaQueueEntry) this.value).preloadTime < 0.0) {
            throw new IllegalArgumentException("preloadTime cannot be negative or Nan.");
        }
        // The held entry itself is returned once it passes every check.
        return (MediaQueueEntry) value;
    }


    /**
     * This is a linear scan that depends on ascending startTimeUs. It returns the index of the
     * first period starting after timeUs, or the size if none does. A result of 0 means nothing
     * has started yet.
     */
    public final int findPeriodIndex(long timeUs) {
        // Example: starts 0, 10, 20 and timeUs 10 give 2, because a period starting exactly at
        // timeUs counts as started.
        for (int i = 0; i < ((ArrayList) value).size(); i++) {
            if (timeUs < ((TimedCues) ((ArrayList) value).get(i)).startTimeUs) {
                return i;
            }
        }
        return ((ArrayList) value).size();
    }

    @Override
    public final void sendMessage(com.google.android.gms.common.internal.a_2 client, Object obj) {
        h1_2 castClient = (h1_2) client;
        TaskCompletion completion = (TaskCompletion) obj;
        // The call is one binder transaction: the proxy supplies a parcel, z_2.d writes the
        // callback wrapping completion into it, and transact sends it with 2.
        BinderProxy proxy = (e1_2) castClient.m();
        com.google.android.gms.internal.cast.x0_2 callback = new com.google.android.gms.internal.cast.x0_2(completion);
        Parcel parcel = proxy.obtainParcel();
        z_2.d(parcel, callback);
        proxy.transact(parcel, 2);
    }

    @Override
    public final void onPrepareMenu(MenuModel menu) {
        // A null S leaves the menu untouched.
        MenuCallback callback = ((ActionMenuView)value).S;
        if (callback != null) {
            callback.onPrepareMenu(menu);
        }
    }


    /**
     * Each call advances the buffer position by four bytes, so repeated calls read consecutive
     * values.
     */
    public final long readUnsignedInt() {
        // The mask reads the signed int as unsigned. The bytes FF FF FF FE give -2, which becomes
        // 4294967294.
        return ((long) ((ByteBuffer)value).getInt()) & 4294967295L;
    }

    /**
     * The cast binds the call to Buffer.position(int). A negative i moves back. Going past the
     * limit or below 0 throws IllegalArgumentException.
     */
    public final void skipBytes(int i) {
        ((Buffer) (ByteBuffer)value).position(((ByteBuffer)value).position() + i);
    }

    public final void notifyListeners() {
        // All controllers are updated before any status listener is told.
        for (PlaybackController controller : ((PlaybackHub) value).controllers) {
            controller.update();
        }
        for (StatusListener listener : ((PlaybackHub) value).statusListeners) {
            listener.onStatusUpdated();
        }
    }

    /**
     * The bitmap goes to the held ImageRequest unchanged, and this holder keeps no reference to
     * it.
     */
    @Override
    public final void onThumbnailReady(Bitmap bitmap) {
        ((ImageRequest) value).deliver(bitmap, 3);
    }

    @Override
    public final String toString() {
        // Only kind 26 holds a Field; every other kind uses the default Object text.
        if (kind != 26) {
            return super.toString();
        }
        return ((Field) value).toString();

    }
}
