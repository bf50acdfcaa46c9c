/*
 * Keeps two untyped slots, first and second, plus a kind chosen by the constructor, and each
 * method casts the slots to whatever its constructor stored. One form pairs a file with its .bak
 * backup: openAtomicFile moves the current file aside before writing, and openInputStream restores
 * a leftover backup before reading, so both must run on holders built for the same file. Another
 * form pairs a file channel with a lock that acquireFileLock creates and releaseFileLock gives
 * back. A media-period form maps incoming event ids through findPair and posts a task to the
 * handler in second. The remaining forms keep weak maps of pending results, resources with a
 * package name, or parallel int and float arrays.
 */
package app.misc2;

import a7.e0_2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import app.playback.l1_2;
import app.playback.m1_2;
import app.playback.n1_2;
import app.playback.o1_2;
import app.playback.q1_2;
import app.playback.s1_2;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ols.student.R;

import d.p_2;

import e2.h_2;

import firebase.messaging.dispatch.w_2;

import g7.z_2;

import h8.k_2;

import app.actionmode.r0_2;

import app.mediasession.a1_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;

import ke.n_2;
import ke.r_2;

import o0.g2_2;
import o0.i2_2;

import sb.x_2;

import v1.a0_2;
import v1.m_2;
import v1.q_2;

import app.dispatch.b0_2;
import app.dispatch.g0_2;
import app.dispatch.k0_2;

/**
 * No method checks kind before casting first or second, so callers must call only the methods that
 * match the constructor they used.
 */
public final class CompositeHolderLibraryCases {

	/**
	 * Kind 12 starts with an empty string and an empty list. Kind 15 gets the two synchronized
	 * weak maps that cancelPendingResults reads. Any other kind leaves both fields null.
	 */
	public CompositeHolder(int i) {
		kind = i;
		switch (i) {
		case 12:
			first = "";
			second = new ArrayList();
			break;
		case 15:
			first = Collections.synchronizedMap(new WeakHashMap());
			second = Collections.synchronizedMap(new WeakHashMap());
			break;
		case 25:
			this.first = null;
			this.second = null;
			break;
		}
	}

	/**
	 * The handler goes in second and the channel in first. Both are set before channel.b registers
	 * the handler.
	 */
	public CompositeHolder(de.c_2 messenger) {
		kind = 26;
		h_2 data = new h_2(0, this);
		second = data;
		r_2 channel =
				new r_2(messenger, "flutter/backgesture", ke.y_2.b, null);
		first = channel;
		channel.b(data);
	}

	/**
	 * The media events below all follow one rule. Ids go through findPair, and the event is posted
	 * to the handler inside second only when a pair comes back. Events for periods this holder
	 * does not track are dropped.
	 */
	@Override
	public final void A(
		int i, k0_2 mediaDate
	) {
		Pair pr = findPair(i, mediaDate);
		// n1_2 also serves J, O and v, and only the trailing number differs: 0 here, and 3, 1 and
		// 2 there, so each callback keeps its own number.
		if (pr != null) {
			((a0_2) ((s1_2) second).i).c(
					new n1_2(this, pr, 0));
		}
	}

	@Override
	public final void B(
		int i, k0_2 mediaDate,
		b0_2 loadEventInfo, g0_2 mediaLoadData
	) {
		Pair pr = findPair(i, mediaDate);
		// m1_2 is shared with a and u, which pass 1 and 0 where this passes 2, along with the same
		// load info and data.
		if (pr != null) {
			((a0_2) ((s1_2) second).i).c(
					new m1_2(this, pr, loadEventInfo, mediaLoadData, 2));
		}
	}

	@Override
	public final void D(
		int i, k0_2 mediaDate, g0_2 mediaLoadData
	) {
		Pair pr = findPair(i, mediaDate);
		// l1_2 is shared with H, which passes 0 where this passes 1.
		if (pr != null) {
			((a0_2) ((s1_2) second).i).c(
					new l1_2(this, pr, mediaLoadData, 1));
		}
	}

	@Override
	public final void H(
		int i, k0_2 mediaDate, g0_2 mediaLoadData
	) {
		Pair pr = findPair(i, mediaDate);
		if (pr != null) {
			((a0_2) ((s1_2) second).i).c(
					new l1_2(this, pr, mediaLoadData, 0));
		}
	}

	@Override
	public final void I(
		int i, k0_2 mediaDate,
		b0_2 loadEventInfo, g0_2 mediaLoadData,
		IOException error, boolean canceled
	) {
		Pair pr = findPair(i, mediaDate);
		// The error and the canceled flag go unchanged into the posted task; nothing acts on them
		// on the calling thread.
		if (pr != null) {
			((a0_2) ((s1_2) second).i).c(
					new o1_2(this, pr, loadEventInfo, mediaLoadData, error, canceled, 0));
		}
	}

	@Override
	public final void J(
		int i, k0_2 mediaDate
	) {
		Pair pr = findPair(i, mediaDate);
		if (pr != null) {
			((a0_2) ((s1_2) second).i).c(
					new n1_2(this, pr, 3));
		}
	}

	@Override
	public final void O(
		int i, k0_2 mediaDate
	) {
		Pair pr = findPair(i, mediaDate);
		if (pr != null) {
			((a0_2) ((s1_2) second).i).c(
					new n1_2(this, pr, 1));
		}
	}

	@Override
	public final void a(
		int i, k0_2 mediaDate,
		b0_2 loadEventInfo, g0_2 mediaLoadData
	) {
		Pair pr = findPair(i, mediaDate);
		if (pr != null) {
			((a0_2) ((s1_2) second).i).c(
					new m1_2(this, pr, loadEventInfo, mediaLoadData, 1));
		}
	}

	/**
	 * Parallel arrays: first[i] pairs with second[i]. arrayList2 must be at least as long as list,
	 * or get() throws IndexOutOfBoundsException. A null element fails on unboxing.
	 */
	public CompositeHolder(ArrayList list, ArrayList arrayList2) {
		kind = 1;
		int size = list.size();
		first = new int[size];
		// Both arrays get the same size, so index i always exists in each.
		second = new float[size];
		// The loop length comes from list alone, so extra elements in arrayList2 are ignored.
		for (int i = 0; i < size; i++) {
			((int[]) first)[i] = (Integer) list.get(i);
			((float[]) second)[i] = (Float) arrayList2.get(i);
		}
	}

	public CompositeHolder(m7.a_2 source) {
		kind = 13;
		// A null source leaves first null instead of throwing.
		first = source == null ? null : source.y;
	}

	public CompositeHolder(File file) {
		// Kind 3 is the layout openAtomicFile and openInputStream rely on: the main file in first
		// and its backup in second.
		kind = 3;
		first = file;
		// The backup path is the main path plus ".bak", so "state.xml" pairs with "state.xml.bak".
		second = new File(file.getPath() + ".bak");
	}

	public CompositeHolder(int i, int i2) {
		kind = 1;
		first = new int[]{i, i2};
		// Two values take positions 0 and 1.
		second = new float[]{0f, 1f};
	}

	public CompositeHolder(int i, int i2, int i3) {
		kind = 1;
		first = new int[]{i, i2, i3};
		// Three values are spread evenly at 0, 0.5 and 1.
		second = new float[]{0f, 0.5f, 1f};
	}

	/**
	 * Argument order is crossed: obj goes to second and obj2 to first. This is the opposite of the
	 * (Object, Object, int) constructor.
	 */
	public CompositeHolder(Object obj, int i, Object obj2) {
		kind = i;
		// Example: new CompositeHolder(a, 5, b) sets first to b and second to a.
		second = obj;
		first = obj2;
	}

	/**
	 * Every kind reaches default, so the result is what Object.clone gives: a shallow copy sharing
	 * first and second, or CloneNotSupportedException when the class is not Cloneable.
	 */
	public final Object clone() throws CloneNotSupportedException {
		switch (kind) {
		default:
			return super.clone();
		}
	}

	/**
	 * obj is converted by the n_2 reached through second, and the result is given to first's a;
	 * the chain is read again on every call.
	 */
	@Override
	public final void d(Object obj) {
		((ke.e_2) first).a(((n_2) ((w_2) ((b6.c_2) second).y).z).a(obj));
	}

	/**
	 * Both the target y and the argument c come from the a1_2 held in second.
	 */
	public final void flushCommandQueue() {
		// A RemoteException is only logged, and the caller is not told that the flush failed.
		try {
			((a1_2) second).y.S0(((a1_2) second).c);
		} catch (RemoteException unused) {
			q_2.g("MCImplBase", "Error in sending flushCommandQueue");
		}
	}

	// Maps a period id to the holder's own id; null when no active period matches.
	public final Pair findPair(int i, k0_2 mediaPeriodId) {
		k0_2 childPeriodId = null;
		// A null mediaPeriodId skips the lookup and still yields a pair with a null id. Only a
		// non-null id with no matching child returns null.
		if (mediaPeriodId != null) {
			// first must be the q1_2 whose c list holds the child period ids and whose d is the
			// index offset.
			q1_2 mediaPeriodHolder = (q1_2) first;
			for (int i2 = 0; i2 < mediaPeriodHolder.c.size(); i2++) {
				// Children match on the d field alone, and the first match wins.
				if (((k0_2) mediaPeriodHolder.c.get(i2)).d == mediaPeriodId.d) {
					Object obj =
							Pair.create(mediaPeriodHolder.b, mediaPeriodId.a);
					int i3 = b2.a_2.h;
					childPeriodId = mediaPeriodId.a(obj);
					break;
				}
			}
			if (childPeriodId == null) {
				return null;
			}
		}
		// The index is shifted by the holder's offset d. For example, i = 2 with d = 5 gives 7.
		return Pair.create(i + ((q1_2) first).d, childPeriodId);
	}
	/**
	 * Kind 16. getIdentifier returns 0 for an unknown name, so this returns null instead of
	 * throwing Resources.NotFoundException.
	 */
	public final String getStringByName(String str) {
		// second holds the package taken in the (Context, int) constructor, so names resolve only
		// within that package.
		String packageName = (String) second;
		int identifier = ((Resources) this.first).getIdentifier(str, "string", packageName);
		if (identifier == 0){
			return null;
		} else {
			return ((Resources) this.first).getString(identifier);
		}
	}
	/**
	 * Each side's padding is the initial padding plus the matching inset, applied only on sides
	 * whose flag is set. In RTL, initialEnd goes on the left. Example: LTR, initialStart 16, left
	 * inset 24 gives paddingLeft 40.
	 */
	@Override
	public final i2_2 h(View view, i2_2 insets) {
		// first is the r0_2 wrapper whose y is the BottomSheetBehavior written to, and second
		// holds the q1.c_2 initial paddings read for start, end and bottom.
		r0_2 bottomSheetWrapper = (r0_2) this.first;
		q1.c_2 initialPaddings = (q1.c_2) second;
		int initialStart = initialPaddings.x;
		int initialEnd = initialPaddings.z;
		int initialBottom = initialPaddings.A;
		bottomSheetWrapper.getClass();
		g2_2 windowInsets = insets.a;
		// f(7) feeds the padding, the margins and w; f(32) feeds only m, and only when the
		// wrapper's x is set.
		h0.c_2 shownInsets = windowInsets.f(7);
		h0.c_2 coverInsets = windowInsets.f(32);

		BottomSheetBehavior bsb = (BottomSheetBehavior) bottomSheetWrapper.y;
		// w takes the top inset on every call, whatever the other flags are.
		bsb.w = shownInsets.b;
		boolean isRtl =
				rf.g_2.L(view);
		// Padding starts from the view's current values, so a side whose flag is off keeps the
		// padding it has now.
		int bottom = view.getPaddingBottom();
		int paddingLeft = view.getPaddingLeft();
		int right = view.getPaddingRight();

		BottomSheetBehavior bsb2 = (BottomSheetBehavior) bottomSheetWrapper.y;
		// The bottom inset is saved in v before it is added to the initial bottom padding.
		if (bsb2.o) {
			bsb2.v = insets.a();
			bottom = ((BottomSheetBehavior) bottomSheetWrapper.y).v + initialBottom;
		}

		boolean updateLeftRightMargins = false;
		BottomSheetBehavior bsb3 = (BottomSheetBehavior) bottomSheetWrapper.y;
		int newLeftMargin = shownInsets.a;
		if (bsb3.p) {
			// Example: RTL, initialEnd 8 and left inset 24 give paddingLeft 32, because the left
			// side is the end side.
			paddingLeft = (isRtl ? initialEnd : initialStart) + newLeftMargin;
		}
		int newRightMargin = shownInsets.c;
		if (bsb3.q) {
			// This mirrors the left case: in LTR the right side gets initialEnd plus the right
			// inset.
			right = (!isRtl ? initialEnd : initialStart) + newRightMargin;
		}
		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		BottomSheetBehavior bsb4 = (BottomSheetBehavior) bottomSheetWrapper.y;
		// Margins are written only when they differ, and setLayoutParams runs at most once, so
		// unchanged insets cause no extra layout pass.
		if (bsb4.s && marginLayoutParams.leftMargin != newLeftMargin) {
			marginLayoutParams.leftMargin = newLeftMargin;
			updateLeftRightMargins = true;
		}
		if (bsb4.t && marginLayoutParams.rightMargin != newRightMargin) {
			marginLayoutParams.rightMargin = newRightMargin;
			updateLeftRightMargins = true;
		}
		int newTopMargin = shownInsets.b;
		// This branch's setLayoutParams call also applies any left or right change made above.
		if (bsb4.u && marginLayoutParams.topMargin != newTopMargin) {
			marginLayoutParams.topMargin = newTopMargin;
			view.setLayoutParams(marginLayoutParams);
		} else if (updateLeftRightMargins) {
			view.setLayoutParams(marginLayoutParams);
		}
		// Top padding is kept; the top inset goes to the margin and to w instead.
		view.setPadding(paddingLeft, view.getPaddingTop(), right, bottom);
		boolean updateGestureInsets = bottomSheetWrapper.x;
		if (updateGestureInsets) {
			((BottomSheetBehavior) bottomSheetWrapper.y).m =
					coverInsets.d;
		}
		BottomSheetBehavior bsb5 = (BottomSheetBehavior) bottomSheetWrapper.y;
		// O() is re-run only when v or m was written above.
		if (bsb5.o || updateGestureInsets) {
			bsb5.O();
		}
		// The insets are returned as received, not consumed.
		return insets;
	}

	public final FileInputStream openInputStream() throws FileNotFoundException {
		// A leftover backup wins. The main file is deleted and the backup renamed over it before
		// reading, because openAtomicFile keeps the backup while the main file is being rewritten.
		if (((File) second).exists()) {
			((File) first).delete();
			((File) second).renameTo((File) first);
		}
		// With no backup the main file is opened as it is; if that file is also missing,
		// FileNotFoundException reaches the caller.
		return new FileInputStream((File) first);
	}

	public CompositeHolder(a1_2 controller, Looper looper) {
		kind = 8;
		second = controller;
		// Kind 8: messages on this looper are handled by m_2, which is bound to this holder.
		first = new Handler(looper, new m_2(4, this));
	}

	public final void releaseFileLock() {
		// release runs before close, and both share one try, so the first IOException is logged
		// and ends the method.
		try {
			((FileLock) second).release();
			((FileChannel) first).close();
		} catch (IOException e2) {
			Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e2);
		}
	}

	public final void setMediaIds(String... mediaIds) {
		// A null array is accepted and stored. Otherwise every id must be non-empty. The array is
		// stored as given, not copied.
		if (mediaIds != null) {
			for (String mediaId : mediaIds) {
				if (mediaId == null || mediaId.length() == 0) {
					throw new IllegalArgumentException("Invalid media id");
				}
			}
		}
		first = mediaIds;
	}

	public CompositeHolder(Object obj, Object obj2, int i) {
		kind = i;
		// acquireFileLock uses this order with kind 21, putting the channel in first and the lock
		// in second, which is how releaseFileLock casts them back.
		first = obj;
		second = obj2;
	}

	public CompositeHolder(Animator animator) {
		this.kind = 2;
		this.first = null;
		// Kind 2 holds either a wrapped Animator in second or an Animation in first, never both.
		AnimatorSet animatorSet = new AnimatorSet();
		this.second = animatorSet;
		// In this form second is always an AnimatorSet that holds just the one animator.
		animatorSet.play(animator);
	}

	public CompositeHolder(Animation animation) {
		kind = 2;
		first = animation;
		second = null;
	}

	@Override
	public final void l(
		com.google.android.gms.common.internal.a_2 client, Object obj) {
		e0_2 session = (e0_2) this.first;
		String argument = (String) second;
		k7.d_2 statusException;
		z_2 clientImpl = (z_2) client;
		k_2 taskSource = (k_2) obj;
		// The string is sent before the pending check. A second request arriving while one is
		// pending fails its own task with status 2001 and leaves the first in place.
		session.g();
		g7.g_2 service = (g7.g_2) clientImpl.m();
		Parcel data = service.y0();
		data.writeString(argument);
		service.g2(data, 5);
		// The test and the store share the lock on session.r, so when two calls race only one task
		// is kept in o.
		synchronized (session.r) {
			if (session.o != null) {
				statusException = new k7.d_2(new Status(2001, null, null,  null));
				taskSource.a(statusException);
			} else {
				session.o = taskSource;
			}
		}
	}

	public final v1.a_2 openAtomicFile() throws IOException {
		// With no backup, the current main file becomes the backup. If a backup already exists,
		// the main file is deleted instead, since it may be a partial write. A failed rename is
		// only logged.
		if (((File) this.first).exists()) {
			// Example: state.xml exists and state.xml.bak does not, so state.xml is renamed to the
			// backup and writing starts on a fresh state.xml.
			if (!((File) this.second).exists()) {
				if (!((File) this.first).renameTo((File) this.second)) {
					q_2.g("AtomicFile", "Couldn't rename file " + this.first + " to backup file " + this.second);
				}
			} else {
				((File) this.first).delete();
			}
		}
		try {
			// Nothing here removes the backup after the open, and openInputStream prefers the
			// backup over the main file while it exists.
			return new v1.a_2((File) this.first);
		} catch (FileNotFoundException e) {
			// A missing parent directory is created once and the open retried. mkdirs returning
			// false, including when the directory exists, ends in IOException.
			File parentFile = ((File) this.first).getParentFile();
			// Only one retry follows mkdirs; a second FileNotFoundException is also turned into an
			// IOException.
			if (parentFile == null || !parentFile.mkdirs()) {
				throw new IOException("Couldn't create " + this.first, e);
			}
			try {
				return new v1.a_2((File) this.first);
			} catch (FileNotFoundException e2) {
				throw new IOException("Couldn't create " + this.first, e2);
			}
		}
	}

	/**
	 * The boolean is boxed and passed to first as a success result.
	 */
	@Override
	public final void n(boolean result) {
		((ke.q_2) this.first).success(Boolean.valueOf(result));
	}

	@Override
	public final void o(int i, k0_2 mediaDate, final int downstreamTrackOutputState) {
		Pair pr = findPair(i, mediaDate);
		// downstreamTrackOutputState goes into the posted p_2 task along with the fixed number 4.
		if (pr != null) {
			((a0_2) ((s1_2) second).i).c(
					new p_2(this, pr, downstreamTrackOutputState, 4));
		}
	}

	public final void cancelPendingResults(boolean forceCancel, Status status) {
		// Both maps are copied under their own locks and walked outside them, so callbacks never
		// run while a map is locked. The copies also hold the keys strongly while iterating.
		HashMap hashMap;
		synchronized ((Map) this.first) {
			hashMap = new HashMap((Map) this.first);
		}
		HashMap hashMap2;
		synchronized ((Map) this.second) {
			hashMap2 = new HashMap((Map) this.second);
		}
		// The first map holds BasePendingResult keys and the second holds k_2 keys, each mapped to
		// a Boolean flag.
		Iterator it = hashMap.entrySet().iterator();
		while (it.hasNext()) {
			// forceCancel is tested first, so a forced cancel never unboxes the flag.
			Entry entry = (Entry) it.next();
			// Only entries flagged true are failed, unless forceCancel is set.
			if (forceCancel || ((Boolean) entry.getValue()).booleanValue()) {
				((BasePendingResult) entry.getKey()).s0(status);
			}
		}
		Iterator it2 = hashMap2.entrySet().iterator();
		while (it2.hasNext()) {
			Entry entry2 = (Entry) it2.next();
			// Keys of the second map are failed through c with a k7.d_2 wrapping status, while the
			// first map's keys receive status directly through s0.
			if (forceCancel || ((Boolean) entry2.getValue()).booleanValue()) {
				((k_2) entry2.getKey()).c(new k7.d_2(status));
			}
		}
	}

	/**
	 * The error code and message are fixed, and no details object is sent.
	 */
	@Override
	public final void q() {
		((ke.q_2) first).error("permissionRequestInProgress", "Another permission request is already in progress", null);
	}

	@Override
	public final void t(int i, k0_2 mediaDate, Exception exc) {
		Pair pr = findPair(i, mediaDate);
		// The exception goes into the posted g1.n_2 task along with the fixed number 7.
		if (pr != null) {
			((a0_2) ((s1_2) second).i).c(
					new g1.n_2(this, pr, exc, 7));
		}
	}

	@Override
	public final void u(int i, k0_2 mediaDate,
	                    final b0_2 loadEventInfo, final g0_2 mediaLoadData) {
		Pair pr = findPair(i, mediaDate);
		if (pr != null) {
			((a0_2) ((s1_2) second).i).c(
					new m1_2(this, pr, loadEventInfo, mediaLoadData, 0));
		}
	}

	@Override
	public final void v(int i, k0_2 mediaDate) {
		Pair pr = findPair(i, mediaDate);
		if (pr != null) {
			((a0_2) ((s1_2) second).i).c(
					new n1_2(this, pr, 2));
		}
	}

	@Override
	public final Object w() {
		try {
			// first must be a Class; creation goes through x_2.a, and any failure, checked or not,
			// is rethrown as a RuntimeException naming that class.
			return x_2.a.a((Class) first);
		} catch (Exception exception) {
			throw new RuntimeException(
					"Unable to create instance of " + first + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
					exception);
		}
	}

	/**
	 * channel.lock() blocks until no other process holds generatefid.lock. On any failure,
	 * whatever was acquired is released and null returned, so null means no lock is held.
	 */
	public static CompositeHolder acquireFileLock(Context context) {
		// Both handles start as null so the catch can tell which steps acquired something that
		// must be let go.
		FileChannel fileChannel = null;
		FileLock fileLock = null;
		try {
			// The lock file sits in the app's private files directory, so every process of the app
			// locks the same file.
			File file = new File(context.getFilesDir(), "generatefid.lock");
			FileChannel channel = new RandomAccessFile(file, "rw").getChannel();
			fileChannel = channel;
			// lock() with no arguments takes an exclusive lock on the whole file.
			fileLock = channel.lock();
			return new CompositeHolder(fileChannel, fileLock, 21);
		} catch (IOException | Error | OverlappingFileLockException exception) {
			Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", exception);
			if (fileLock != null) {
				try {
					fileLock.release();
				} catch (IOException unused) {
				}
			}
			if (fileChannel != null) {
				try {
					fileChannel.close();
				} catch (IOException unused) {
				}
			}
			return null;
		}
	}

	public CompositeHolder(Context context, int i) {
		switch (i) {
			// Only i = 16 stores anything; for any other value of i this constructor assigns
			// nothing.
			case 16:
				ba.e_2.w(context);
				Resources resources = context.getResources();
				this.first = resources;
				// The package is the one that owns a known string resource, and getStringByName
				// later passes it to getIdentifier.
				this.second = resources.getResourcePackageName(
						R.string.common_google_play_services_unknown_issue);
				return;
		}
	}
}
