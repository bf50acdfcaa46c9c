/*
 * A single holder class that plays many library callback roles, keeping one object in target and
 * casting it to whatever each method needs: a crop activity for scroll gestures, a cascading menu
 * popup for hover, a toolbar for menu callbacks, a cast session logger for session events, a
 * parser factory, an insets builder, a TreeMap of pending document changes, a font-handle map, a
 * web message listener or a persistence layer. The int constructor fills target for the roles that
 * own their state, and the other roles need target set to their object before use. A holder serves
 * only the role its target fits; a method of another role throws ClassCastException at its first
 * cast. Font loading runs createFromFontEntries through findBestEntry and pickClosest into
 * createFromStream, while createFromFamily records each typeface's native handle in the map.
 */
package app.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

// The library roles' interfaces and their imports, moved here from ResourceHolder with the roles.
import b7.SessionListener;
import d7.ConnectionReportCallback;
import app.handlers.MenuCallback;
import n.MenuItemHoverListener;
import o0.OnApplyWindowInsetsListener;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import qa.OverlayMigrationManager;
import sb.ScrollListener;
import z2.ManifestParser;
/*
public class ResourceHolder implements OnApplyWindowInsetsListener, MenuItemHoverListener, MenuCallback, ManifestParser,
        WebMessageListenerBoundaryInterface, d7.ConnectionReportCallback, SessionListener, OverlayMigrationManager,
        ScrollListener, app.player.controls.ValueSupplier, xd.BitmapCallback, n7.InstanceFactory, r6.ValueSource {
*/
import androidx.fragment.app.l0_2;

import b7.PlayerSession;
import b7.Session;

import ba.ValueException;
import ba.ViewUtils;

import com.google.android.gms.internal.cast.p8_2;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;

import eh.BoundaryInterfaceUtil;

import f6.IndexedRunnable;

import g0.EventRecord;
import g0.FontFamilyEntry;
import g0.FontFileEntry;

import g5.WebMessageCompat;
import g5.WebMessageListener;

import h0.Insets;
import h0.StyleExtractor;
import h0.TypefaceCompat;

import h5.JsReplyProxyImpl;
import h5.ReplyProxyFactory;
import h5.WebMessageAdapter;

import app.actionmode.ActivityDelegate;

import app.mediasession.MultiTypeHolder;

import j7.ConnectionResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.util.ArrayDeque;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import l0.FontInfo;

import l7.ConnectionFailedListener;

import l9.Assert;

import app.handlers.CascadingMenuInfo;
import app.handlers.CascadingMenuPopup;
import app.handlers.DispatchTask;
import app.handlers.MenuBuilder;
import app.handlers.MenuCallback;
import app.handlers.MenuItemImpl;

import mc.IndexedAdapter;
import mc.OwnerAdapter;

import n.ActionMenuPresenter;

import o0.InsetsBuilder;
import o0.InsetsBuilderApi20;
import o0.InsetsBuilderApi29;
import o0.InsetsBuilderApi30;
import o0.MenuProvider;
import o0.ViewCompat;
import o0.ViewCompatApi20;
import o0.WindowInsetsCompat;

import oa.ChangeType;
import oa.DocumentViewChange;

import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface;
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import qa.Persistence;

import ra.Document;
import ra.DocumentKey;
import ra.MutableDocument;

import s1.HttpDataException;

import s7.FileUtils;

import t2.StreamingManifest;
import t2.StreamingMediaParser;

import y1.DataSourceInputStream;

public class ResourceHolderLibraryCases {

    /**
     * Volatile so a holder published from one thread is seen fully by others.
     */
    public static volatile ResourceHolder instance;

    public ResourceHolder() {
        // The no-argument form backs the holder with an unset flag.
        this.target = new AtomicBoolean(false);
    }

    // Picks the entry whose weight and italic flag are closest to the requested style.
    public static Object pickClosest(Object[] targetArray, int targetVal, StyleExtractor extractor) {
        // Bit 0 of the style selects weight 700 instead of 400, and bit 1 requests italic. Each
        // weight point of distance costs 2 and an italic mismatch costs 1, so weight always
        // outranks italic. For example, style 3 asks for 700 italic: an entry at 600 upright
        // scores 201, and an entry at 700 italic scores 0.
        int weight = (targetVal & 1) == 0 ? 400 : 700;
        boolean italic = (targetVal & 2) != 0;
        // With no pick yet, the first entry is always taken whatever its score, so a non-empty
        // array never returns null.
        Object object = null;
        int bestScore = Integer.MAX_VALUE;
        for (Object item : targetArray) {
            int score = (Math.abs(extractor.getWeight(item) - weight) * 2) + (extractor.isItalic(item) == italic ? 0 : 1);
            // Only a strictly lower score replaces the current pick, so on a tie the earliest
            // entry wins. An empty array returns null.
            if (object != null && bestScore <= score) continue;
            object = item;
            bestScore = score;
        }
        return object;
    }

    public FontInfo findBestEntry(int targetVal, FontInfo[] fontArray) {
        // IndexedAdapter with case 5 and this holder is the StyleExtractor that pickClosest asks
        // for each FontInfo's weight and italic flag.
        IndexedAdapter lamda = new IndexedAdapter(5, this);
        return (FontInfo) ResourceHolder.pickClosest(fontArray, targetVal, lamda);
    }

    public Typeface createFromStream(Context context, InputStream targetStream) {
        // The font is copied to a temp file because createFromFile needs a path, and no temp file
        // means no typeface. This method never closes targetStream; createFromFontEntries closes
        // it.
        File file = FileUtils.getTempFile(context);
        if (file == null) {
            return null;
        }
        try {
            // A failed copy returns null. The temp file is deleted in finally on every path,
            // including success.
            if (!FileUtils.copyStreamToFile(file, targetStream)) return null;
            Typeface targetFile = Typeface.createFromFile(file.getPath());
            return targetFile;
        }
        catch (RuntimeException e) {
            return null;
        }
        finally {
            file.delete();
        }
    }

    public Typeface createFromResources(Context context, Resources resources, int targetId, String exception, int n) {
        File file = FileUtils.getTempFile(context);
        if (file == null) {
            return null;
        }
        try {
            // Same temp-file route as createFromStream, but the bytes come from the resource
            // targetId, and a failed copy returns null.
            if (!FileUtils.copyResourceToFile(file, resources, targetId)) return null;
            Typeface targetFile = Typeface.createFromFile(file.getPath());
            return targetFile;
        }
        catch (RuntimeException e) {
            return null;
        }
        finally {
            file.delete();
        }
    }

    @Override
    public void onScroll(float targetVal) {
        Object object;
        // A positive delta zooms in around the crop rectangle's centre, with no minimum check on
        // this path. Zero or negative takes the zoom-out path below, where a delta of 0 gives a
        // ratio of 1 and leaves the scale as it is, provided the current scale is at or above the
        // minimum.
        if (targetVal > 0) {
            object = ((UCropActivity) target).mGestureCropImageView;
            float f = ((GestureCropImageView) object).getCurrentScale();
            // Scroll amount is scaled by the scale range divided by 15000. For example, with max
            // 10 and min 1, a delta of 100 changes the scale by 9 / 15000 * 100 = 0.06.
            float f2 = (((UCropActivity) target).mGestureCropImageView.getMaxScale() - ((UCropActivity) target).mGestureCropImageView.getMinScale()) / 15000.0f * targetVal;
            ((GestureCropImageView)object).zoomInImage(f + f2, ((GestureCropImageView)object).mCropRect.centerX(), ((GestureCropImageView)object).mCropRect.centerY());
            return;
        }
        object = ((UCropActivity) target).mGestureCropImageView;
        float f = ((GestureCropImageView) object).getCurrentScale();
        float f2 = (((UCropActivity) target).mGestureCropImageView.getMaxScale() - ((UCropActivity) target).mGestureCropImageView.getMinScale()) / 15000.0f * targetVal;
        float f3 = ((GestureCropImageView)object).mCropRect.centerX();
        float f4 = ((GestureCropImageView)object).mCropRect.centerY();
        // Zooming out is skipped entirely when it would go below the minimum scale. postScale
        // takes a ratio, so the target scale is divided by the current one.
        if (!(f + f2 >= ((GestureCropImageView) object).getMinScale())) return;
        ((GestureCropImageView)object).postScale((f + f2) / ((GestureCropImageView)object).getCurrentScale(), f3, f4);
    }

    @Override
    public void onReportServiceBinding(ConnectionResult objectValue) {
        // A status code of 0 is taken as success; any other code goes to the failure listener, if
        // one is set.
        int n = objectValue.statusCode == 0 ? 1 : 0;
        Object client = target;

        if (n != 0) {
            ((com.google.android.gms.common.internal.a_2) client).e(null, ((com.google.android.gms.common.internal.a_2) target).x);
        } else {
            ResourceHolder listenerHolder = ((com.google.android.gms.common.internal.a_2) target).p;
            // With no failure holder, a non-zero status is dropped without any call.
            if (null != listenerHolder) {
                ((ConnectionFailedListener) listenerHolder.target).onConnectionFailed(objectValue);
            }
        }
    }

    @Override
    public void onItemHoverEnter(MenuBuilder menu, MenuItemImpl item) {
        ((CascadingMenuPopup) target).subMenuHoverHandler.removeCallbacksAndMessages(null);
        int size = ((CascadingMenuPopup) target).showingMenus.size();

        // The hovered menu is found among the showing menus by identity. With three menus showing
        // and a hover in the middle one, menuIndex is 1 and nextInfo becomes the third menu's
        // info.
        int menuIndex = 0;
        while (true) {
            if (menuIndex >= size) {
                menuIndex = -1;
                break;
            }

            if (menu == ((CascadingMenuInfo) ((CascadingMenuPopup) target).showingMenus.get(menuIndex)).menu) break;
            ++menuIndex;
        }

        // A hover in a menu that is no longer among the showing menus does nothing.
        if (-1 == menuIndex) return;

        // Stays null when the hovered menu is the innermost one showing.
        CascadingMenuInfo nextInfo = null;
        int followingIndex = menuIndex + 1;

        if (followingIndex < ((CascadingMenuPopup) target).showingMenus.size()) {
            nextInfo = (CascadingMenuInfo) ((CascadingMenuPopup) target).showingMenus.get(followingIndex);
        }

        Runnable runnable = new DispatchTask(this, nextInfo, item, menu, 0);

        // The switch runs 200 ms later and is posted with the menu as its token. That lets
        // onItemHoverExit cancel just this menu's pending switch.
        long time = SystemClock.uptimeMillis() + 200;
        ((CascadingMenuPopup) target).subMenuHoverHandler.postAtTime(runnable, menu, time);
    }

    @Override
    public void onSessionEnded(Session session, int n) {
        PlayerSession playerSession = (PlayerSession) session;
        // Each session callback logs one EventRecord under its own code (starting 2, resuming and
        // resumed 4, ended 5, suspended 6, started 7, resume failed 8, start failed 9) through
        // MultiTypeHolder.enqueueEvent. Ended and the two failures store the reason and flush the
        // session logs, while suspended stores the reason and hands the session to the tracker.
        EventRecord event = new EventRecord(5, 0);
        event.reason = n;
        com.google.android.gms.internal.cast.a0_2 castEvent = new com.google.android.gms.internal.cast.a0_2(event);

        MultiTypeHolder.enqueueEvent((MultiTypeHolder) target, castEvent);
        ((MultiTypeHolder) target).flushSessionLogs();
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // Returns false when no builder callback is set, and calls the callback only when there is
        // one.
        return (null != ((Toolbar) target).mMenuBuilderCallback) && ((MenuCallback)((Toolbar) target).mMenuBuilderCallback).onMenuItemSelected(menu, item);
    }

    /**
     * At the end of a gesture the image is moved back to cover the crop bounds; true asks for the
     * move to be animated.
     */
    @Override
    public void onScrollEnd() {
        ((UCropActivity) target).mGestureCropImageView.setImageToWrapCropBounds(true);
    }

    @Override
    public Object parse(Uri uri, DataSourceInputStream stream) throws IOException {
        try {
            // target must be the XmlPullParserFactory made by the int constructor with 12. Each
            // call takes a new parser, so parses do not share parser state.
            XmlPullParser xmlPullParser = ((XmlPullParserFactory) target).newPullParser();
            // A null encoding lets the parser detect the document's encoding itself.
            xmlPullParser.setInput(stream, null);
            return (StreamingManifest) new StreamingMediaParser(uri.toString()).parse(xmlPullParser);
        } catch (XmlPullParserException xmlPullParserException) {
            // Malformed XML surfaces as an IOException subtype rather than a parser exception.
            throw HttpDataException.createForMalformedManifest(null, xmlPullParserException);
        }
    }

    @Override
    public String[] getSupportedFeatures() {
        // Features this listener reports to the WebView support library boundary.
        return new String[]{"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        int n = insets.getSystemWindowInsetTop();
        // updateStatusGuard returns the top inset to apply. If the incoming top is 60 and it
        // returns 0, the insets are rebuilt with top 0 and the old left, right and bottom.
        int n2 = ((ActivityDelegate) target).updateStatusGuard(null, insets);
        // The insets are rebuilt only when the status guard changed the top inset. Left, right and
        // bottom are kept as they were.
        if (n != n2) {
            int left = insets.getSystemWindowInsetLeft();
            int right = insets.getSystemWindowInsetRight();
            int bottom = insets.getSystemWindowInsetBottom();
            // The SDK levels here match the builder choice in the int constructor's case 6.
            int sdkInt = Build.VERSION.SDK_INT;

            InsetsBuilder builder;
            // Builder is picked by SDK level: 30 and up, 29, then everything older.
            if (sdkInt >= 30) {
                builder = new InsetsBuilderApi30(insets);
            }
            else {
                if (sdkInt >= 29)
                    builder = new InsetsBuilderApi29(insets);
                else {
                    builder = new InsetsBuilderApi20(insets);
                }
            }
            builder.setSystemWindowInsets(Insets.of(left, n2, right, bottom));
            insets = builder.build();
        }
        WeakHashMap weakHashMap = ViewCompat.viewMap;
        // When toWindowInsets gives null, nothing is dispatched to the view, and the insets are
        // returned as they are.
        WindowInsets windowInsets = insets.toWindowInsets();
        if (windowInsets != null) {
            WindowInsets dispatchApplyWindowInsets = ViewCompatApi20.dispatchApplyWindowInsets(view, windowInsets);
            // If the view consumed or altered the insets, its result is returned. Otherwise the
            // incoming, possibly rebuilt, insets go on unchanged.
            if (!dispatchApplyWindowInsets.equals(windowInsets)) {
                return WindowInsetsCompat.toWindowInsetsCompat(view, dispatchApplyWindowInsets);
            }
        }
        return insets;
    }

    @Override
    public void onSessionResumeFailed(Session session, int n) {
        PlayerSession playerSession = (PlayerSession) session;
        EventRecord event = new EventRecord(8, 0);
        event.reason = n;
        com.google.android.gms.internal.cast.a0_2 castEvent = new com.google.android.gms.internal.cast.a0_2(event);
        MultiTypeHolder.enqueueEvent((MultiTypeHolder) target, castEvent);
        ((MultiTypeHolder) target).flushSessionLogs();
    }

    @Override
    public void onSessionResumed(Session session, boolean bl) {
        PlayerSession playerSession = (PlayerSession) session;
        EventRecord event = new EventRecord(4, 0);
        com.google.android.gms.internal.cast.a0_2 castEvent = new com.google.android.gms.internal.cast.a0_2(event);
        MultiTypeHolder.enqueueEvent((MultiTypeHolder) target, castEvent);
        // The tracker is read from the holder's target on each callback and checked before use, so
        // one that is replaced between callbacks is picked up.
        p8_2 tracker = (p8_2) ((MultiTypeHolder) target).target;
        ViewUtils.checkNotNull(tracker);
        tracker.a(playerSession);
    }

    @Override
    public void onSessionStartFailed(Session session, int n) {
        PlayerSession playerSession = (PlayerSession) session;
        EventRecord event = new EventRecord(9, 0);
        event.reason = n;
        event.stateFlag = ((com.google.android.gms.internal.cast.c_2) ((MultiTypeHolder) target).detail).h == 2;
        com.google.android.gms.internal.cast.a0_2 castEvent = new com.google.android.gms.internal.cast.a0_2(event);
        MultiTypeHolder.enqueueEvent((MultiTypeHolder) target, castEvent);
        ((MultiTypeHolder) target).flushSessionLogs();
    }

    @Override
    public void onScrollStart() {
        ((UCropActivity) target).mGestureCropImageView.cancelAllAnimations();
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        // The toolbar's menu view must exist; only its presenter may be null.
        ActionMenuPresenter presenter = ((Toolbar) target).mMenuView.mPresenter;
        // Providers are invalidated only while the overflow menu is not showing. The copy-on-write
        // list is iterated as a snapshot, so providers added during the loop are not visited.
        if (presenter == null || !presenter.isOverflowMenuShowing()) {
            for (MenuProvider provider : (CopyOnWriteArrayList<MenuProvider>) ((Toolbar) target).mMenuHostHelper.mMenuProviders) {
                ((l0_2) provider).a.t();
            }
        }
        // The builder callback hears of the mode change whether or not the providers were
        // invalidated.
        if (null != ((Toolbar) target).mMenuBuilderCallback) {
            ((MenuCallback) ((Toolbar) target).mMenuBuilderCallback).onMenuModeChange(menu);
        }
    }

    @Override
    public void onItemHoverExit(MenuBuilder menu, MenuItem item) {
        ((CascadingMenuPopup) target).subMenuHoverHandler.removeCallbacksAndMessages(menu);
    }

    @Override
    public void onSessionEnding(Session session) {
        // The session is only cast. Nothing is logged at this stage, and a session of another type
        // throws here.
        PlayerSession playerSession = (PlayerSession) session;
    }

    @Override
    public void onPostMessage(WebView view, InvocationHandler message, Uri uri, boolean isMainFrame, InvocationHandler replyProxy) {
        WebMessageCompat webMessage = WebMessageAdapter.toWebMessageCompat(
                (WebMessageBoundaryInterface) BoundaryInterfaceUtil.castToSuppLibClass(WebMessageBoundaryInterface.class, message));
        // Messages that cannot be converted are dropped without calling the listener.
        if (webMessage != null) {
            IsomorphicObjectBoundaryInterface boundaryProxy = (JsReplyProxyBoundaryInterface) BoundaryInterfaceUtil.castToSuppLibClass(
                    JsReplyProxyBoundaryInterface.class, replyProxy);
            // getOrCreatePeer reuses the peer stored on the boundary object, so repeated messages
            // share one reply proxy.
            JsReplyProxyImpl proxy = (JsReplyProxyImpl) boundaryProxy.getOrCreatePeer(new ReplyProxyFactory(0, boundaryProxy));
            ((WebMessageListener) target).onPostMessage(view, webMessage, uri, isMainFrame, proxy);
        }
    }

    /**
     * Expects target to be the TreeMap made by the int constructor with 21, keyed by document key.
     */
    public void mergeChange(DocumentViewChange change) {
        Document document = change.document;
        DocumentKey key = ((MutableDocument) document).key;
        // The TreeMap keeps pending changes ordered by document key, with at most one change per
        // key.
        DocumentViewChange old = (DocumentViewChange) ((TreeMap) target).get(key);

        // The first change for a key is stored as given.
        if (old == null) {
            ((TreeMap) target).put(key, change);
            return;
        }

        // ADDED, then MODIFIED, then REMOVED leaves no entry: the second merge keeps ADDED with
        // the new document, and the third cancels it.
        ChangeType added = ChangeType.ADDED;
        ChangeType metadata = ChangeType.METADATA;
        ChangeType oldType = old.type;
        ChangeType newType = change.type;
        // Merges a new change for a key into the pending one. A non-ADDED change after METADATA
        // simply replaces it. METADATA after anything but REMOVED keeps the old type with the new
        // document. MODIFIED after MODIFIED stays MODIFIED, and MODIFIED after ADDED stays ADDED.
        if (newType == added || oldType != metadata) {
            ChangeType removed = ChangeType.REMOVED;
            if (newType == metadata && oldType != removed) {
                // For example, METADATA after ADDED stays ADDED, so the insertion is still
                // reported, now carrying the newer document.
                change = new DocumentViewChange(oldType, document);
            }
            else {
                ChangeType modified = ChangeType.MODIFIED;
                if (newType == modified && oldType == modified) {
                    change = new DocumentViewChange(modified, document);
                }
                else if (newType == modified && oldType == added) {
                    change = new DocumentViewChange(added, document);
                }
                else {
                    // REMOVED after ADDED cancels out, so the key is dropped entirely rather than
                    // stored as a removal.
                    if (newType == removed && oldType == added) {
                        ((TreeMap) target).remove(key);
                        return;
                    }
                    // REMOVED after MODIFIED keeps the previously stored document, not the
                    // incoming one.
                    if (newType == removed && oldType == modified) {
                        DocumentViewChange removal = new DocumentViewChange(removed, old.document);
                        ((TreeMap) target).put(key, removal);
                        return;
                    }
                    // ADDED after REMOVED becomes MODIFIED. Every other pairing, such as ADDED
                    // after METADATA or anything after REMOVED other than ADDED, is rejected here.
                    if (newType != added || oldType != removed) {
                        Assert.fail("Unsupported combination of changes %s after %s", newType, oldType);
                        // The throw keeps this branch from ever falling through to the put below.
                        throw null;
                    }
                    // The re-added document is reported as a modification of the removed one.
                    change = new DocumentViewChange(modified, document);
                }
            }
        }

        ((TreeMap) target).put(key, change);
    }

    @Override
    public void onSessionStarted(Session session, String string) {
        PlayerSession playerSession = (PlayerSession) session;
        EventRecord event = new EventRecord(7, 0);
        com.google.android.gms.internal.cast.a0_2 castEvent = new com.google.android.gms.internal.cast.a0_2(event);
        MultiTypeHolder.enqueueEvent((MultiTypeHolder) target, castEvent);
        p8_2 tracker = (p8_2) ((MultiTypeHolder) target).target;
        ViewUtils.checkNotNull(tracker);
        tracker.a(playerSession);
        tracker = (p8_2) ((MultiTypeHolder) target).target;
        ViewUtils.checkNotNull(tracker);
        // The first session id seen is kept. A later start with a different id calls b(4) instead
        // of overwriting it.
        if (tracker.k == null) {
            tracker.k = string;
        } else if (!TextUtils.equals(string, tracker.k)) {
            tracker.b(4);
        }
    }

    /**
     * target must be the Persistence. IndexedRunnable with case 12 and this holder is the body
     * that runs inside the transaction named "build overlays".
     */
    @Override
    public void run() {
        ((Persistence) target).runTransaction("build overlays", new IndexedRunnable(12, this));
    }

    @Override
    public void onSessionStarting(Session session) {
        PlayerSession playerSession = (PlayerSession) session;
        EventRecord event = new EventRecord(2, 0);
        event.stateFlag = ((com.google.android.gms.internal.cast.c_2) ((MultiTypeHolder) target).detail).h == 2;
        com.google.android.gms.internal.cast.a0_2 castEvent = new com.google.android.gms.internal.cast.a0_2(event);
        MultiTypeHolder.enqueueEvent((MultiTypeHolder) target, castEvent);
        p8_2 tracker = (p8_2) ((MultiTypeHolder) target).target;
        ViewUtils.checkNotNull(tracker);
        tracker.a(playerSession);
        // The callback is attached after the tracker has seen the session.
        playerSession.callback = (OwnerAdapter) ((MultiTypeHolder) target).extra;
    }

    @Override
    public void onSessionResuming(Session session, String string) {
        PlayerSession playerSession = (PlayerSession) session;
        EventRecord event = new EventRecord(4, 0);
        com.google.android.gms.internal.cast.a0_2 castEvent = new com.google.android.gms.internal.cast.a0_2(event);
        MultiTypeHolder.enqueueEvent((MultiTypeHolder) target, castEvent);
        Object sessionTracker = ((MultiTypeHolder) target).target;
        ViewUtils.checkNotNull((p8_2) sessionTracker);
        ((p8_2) sessionTracker).a(playerSession);
        p8_2 tracker = (p8_2) ((MultiTypeHolder) target).target;
        ViewUtils.checkNotNull(tracker);
        // Same id check as in onSessionStarted: the first id is kept, and a different one calls
        // b(4).
        if (tracker.k == null) {
            tracker.k = string;
        } else if (!TextUtils.equals(string, tracker.k)) {
            tracker.b(4);
        }
    }

    @Override
    public void onSessionSuspended(Session session, int n) {
        PlayerSession playerSession = (PlayerSession) session;
        EventRecord event = new EventRecord(6, 0);
        event.reason = n;
        com.google.android.gms.internal.cast.a0_2 castEvent = new com.google.android.gms.internal.cast.a0_2(event);
        MultiTypeHolder.enqueueEvent((MultiTypeHolder) target, castEvent);
        p8_2 tracker = (p8_2) ((MultiTypeHolder) target).target;
        ViewUtils.checkNotNull(tracker);
        tracker.a(playerSession);
    }

    @Override
    public Object create() {
        // Always throws, using target as the message, so target must be a String here.
        throw new ValueException((String) this.target);
    }

    public WindowInsetsCompat getInsets() {
        // target must be the builder made by the int constructor with 6, and build gives insets
        // from whatever has been set on it so far.
        return ((InsetsBuilder) target).build();
    }

    public Typeface createFromFamily(Context context, FontFamilyEntry fontFamily, Resources resources, int targetStyle) {
        // The OwnerAdapter over this holder is the StyleExtractor that reads weight and italic
        // from each family entry for pickClosest.
        OwnerAdapter styleExtractor = new OwnerAdapter(this);
        // Returns null for a family with no entries.
        FontFileEntry entry = (FontFileEntry) ResourceHolder.pickClosest(fontFamily.entries, targetStyle, styleExtractor);

        if (null == entry) {
            return null;
        }

        // The entry's resource id and file name are used both to load the font and to build its
        // cache key.
        int n = entry.resourceId;
        String string = entry.fileName;

        // The typeface comes from TypefaceCompat.impl, not from this holder's createFromResources.
        Typeface targetObj = TypefaceCompat.impl.createFromResources(context, resources, n, string, targetStyle);
        if (null != targetObj) {
            // The cache key uses 0 as its fourth argument, and the typeface is cached only when
            // creation succeeded.
            String targetStr = TypefaceCompat.createResourceUid(resources, n, string, 0, targetStyle);
            TypefaceCompat.typefaceCache.put(targetStr, targetObj);
        }

        long nativePtr = 0;
        if (null != targetObj) {
            try {
                // Reads the native handle by reflection so the family can be found later from a
                // Typeface. A typeface whose handle cannot be read, or is 0, is not recorded.
                Field declaredField = Typeface.class.getDeclaredField("native_instance");
                declaredField.setAccessible(true);
                nativePtr = ((Number) declaredField.get(targetObj)).longValue();
            } catch (NoSuchFieldException | IllegalAccessException exception) {
                Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", exception);
            }
        }
        // target must be the ConcurrentHashMap made by the int constructor with 5. It maps the
        // boxed native handle to its family, and a later typeface with the same handle replaces
        // the entry.
        if (nativePtr != 0) {
            ((ConcurrentHashMap) target).put(nativePtr, fontFamily);
        }
        return targetObj;
    }

    public Typeface createFromFontEntries(Context context, FontInfo[] fontInfos, int n) {
        InputStream inputStream = null;
        // An empty array returns null before any stream is opened.
        if (fontInfos.length < 1) {
            return null;
        }
        // The entry closest to style n is opened through the content resolver. An unopenable URI
        // throws FileNotFoundException, which is an IOException, and so gives null.
        FontInfo object = this.findBestEntry(n, fontInfos);

        try {
            inputStream = context.getContentResolver().openInputStream(object.uri);
            return this.createFromStream(context, inputStream);
        }
        catch (IOException e) {
            return null;
        }
        finally {
            // Runs whether opening or decoding failed, so the stream is never left open.
            FileUtils.closeQuietly(inputStream);
        }
    }

    public ResourceHolder(int exventType) throws XmlPullParserException {
        // Each code prepares target for one role: 21 a TreeMap for mergeChange, 12 a parser
        // factory for parse, 6 an insets builder for getInsets, and 5 a map for createFromFamily.
        // Any other code, such as 7, leaves an empty ArrayDeque.
        switch (exventType) {

            case 21: {
                target = new TreeMap();
                return;
            }

            case 12: {
                try {
                    target = XmlPullParserFactory.newInstance();
                    return;
                } catch (XmlPullParserException e) {
                    // The factory's checked exception is wrapped, so it reaches callers unchecked.
                    throw new RuntimeException("Couldn't create XmlPullParserFactory instance", e);
                }
            }

            case 6: {
                // The builder matches the SDK level the code runs on, with the same levels as in
                // onApplyWindowInsets.
                if (Build.VERSION.SDK_INT >= 30) target = new InsetsBuilderApi30();
                else if (Build.VERSION.SDK_INT >= 29) target = new InsetsBuilderApi29();
                else target = new InsetsBuilderApi20();
                return;
            }

            case 5: {
                target = new ConcurrentHashMap();
                return;
            }
        }

        target = new ArrayDeque();
    }
}
