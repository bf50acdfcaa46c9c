/*
 * Handlers for several plugin channels that share one wrapper object. The constructor stores a
 * single value, and each method casts it to the type it needs: a PlayerUiFragment for
 * accessibility messages, a DownloadAction for cursor changes, a UCropActivity for the scale label
 * and a Context for image picker results. A method called on a wrapper that holds another type
 * fails with ClassCastException at its first line.
 */
package app.bridge2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.PointerIcon;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;
import view.HostView;
import view.WorkRequestBuilder;
import com.yalantis.ucrop.UCropActivity;
import io.flutter.view.AccessibilityBridge;
import cursor.DownloadAction;
import app.misc2.DataHolder;
import pointer.PointerTarget;
import accessibility.AccessibilityHost;
import firebase.messaging.dispatch.PlayerUiFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

// The library modes of JsonConfig (Flutter accessibility and mouse-cursor channels, uCrop,
// image_picker). The build leaves this file out.
public final class JsonConfigLibraryCases {
    public final Object data;

    public JsonConfigLibraryCases(Object obj) {
        this.data = obj;
    }

    @Override
    public final void onAccessibilityMessage(Object message, DataHolder reply) {
        // The fragment's bridge is an AccessibilityHost that wraps the AccessibilityBridge used to
        // send every event below.
        PlayerUiFragment playerUiFragment = (PlayerUiFragment) this.data;
        // With no bridge the message is answered with null and nothing else happens.
        if (playerUiFragment.bridge == null) {
            reply.respond(null);
            return;
        }

        HashMap messageMap = (HashMap) message;
        String type = (String) messageMap.get("type");
        // Only tooltip and announce read this payload. Tap, focus and long press read "nodeId"
        // from the top-level message instead.
        HashMap payload = (HashMap) messageMap.get("data");
        // Starts at a value that no case below uses, so an unknown type skips the second switch
        // and is only answered.
        char c = 65535;
        // A missing "type" is null here, and a string switch on null throws NullPointerException
        // before any reply is sent.
        switch (type) {
            case "tooltip":
                c = 0;
                break;

            case "announce":
                c = 1;
                break;

            case "tap":
                c = 2;
                break;

            case "focus":
                c = 3;
                break;

            case "longPress":
                c = 4;
                break;
        }

        switch (c) {
            case 0:
                String tooltip = (String) payload.get("message");
                // A tooltip without a message sends no event but is still answered.
                if (tooltip != null) {
                    AccessibilityHost accessibilityHost = (AccessibilityHost) playerUiFragment.bridge;
                    // The tooltip event is sent only below API 28. From 28 on, the message is
                    // ignored but still answered.
                    if (Build.VERSION.SDK_INT < 28) {
                        AccessibilityBridge accessibilityBridge = (AccessibilityBridge) accessibilityHost.bridge;
                        AccessibilityEvent event = accessibilityBridge.obtainAccessibilityEvent(0, 32);
                        event.getText().add(tooltip);
                        ((AccessibilityBridge) accessibilityHost.bridge).sendAccessibilityEvent(event);
                    }
                }
                break;

            case 1:
                String announcement = (String) payload.get("message");
                // Spoken through the root view that the bridge holds; a null message is skipped.
                if (announcement != null) {
                    ((AccessibilityBridge) ((AccessibilityHost) playerUiFragment.bridge).bridge).rootAccessibilityView.announceForAccessibility(announcement);
                }
                break;

            case 2:
                // A message without a node id sends no event but still gets the reply at the end.
                Integer tapNodeId = (Integer) messageMap.get("nodeId");
                if (tapNodeId != null) {
                    ((AccessibilityBridge) ((AccessibilityHost) playerUiFragment.bridge).bridge).sendAccessibilityEvent(tapNodeId.intValue(), 1);
                }
                break;

            case 3:
                Integer focusNodeId = (Integer) messageMap.get("nodeId");
                if (focusNodeId != null) {
                    ((AccessibilityBridge) ((AccessibilityHost) playerUiFragment.bridge).bridge).sendAccessibilityEvent(focusNodeId.intValue(), 8);
                }
                break;

            case 4:
                Integer longPressNodeId = (Integer) messageMap.get("nodeId");
                if (longPressNodeId != null) {
                    ((AccessibilityBridge) ((AccessibilityHost) playerUiFragment.bridge).bridge).sendAccessibilityEvent(longPressNodeId.intValue(), 2);
                }
                break;
        }

        // Every message that passes the bridge check gets exactly one null reply, whatever its
        // type.
        reply.respond(null);
    }
    /**
     * The data must be a DownloadAction whose target is a HostView. Names not in the map fall back
     * to 1000, the value given for "basic".
     */
    public final void setCursor(String cursorName) {
        DownloadAction downloadAction = (DownloadAction) this.data;
        PointerTarget pointerTarget = (PointerTarget) downloadAction.target;

        // Lazy-initialize the map for pointer mapping
        if (DownloadAction.POINTER_ICONS == null) {
            WorkRequestBuilder map = new WorkRequestBuilder(0);
            map.put("alias", 1010);
            map.put("allScroll", 1013);
            map.put("basic", 1000);
            map.put("cell", 1006);
            map.put("click", 1002);
            map.put("contextMenu", 1001);
            map.put("copy", 1011);
            map.put("forbidden", 1012);
            map.put("grab", 1020);
            map.put("grabbing", 1021);
            map.put("help", 1003);
            // Several names share one icon value, such as "allScroll" and "move".
            map.put("move", 1013);
            map.put("none", 0);
            map.put("noDrop", 1012);
            map.put("precise", 1007);
            map.put("text", 1008);
            map.put("resizeColumn", 1014);
            map.put("resizeDown", 1015);
            map.put("resizeUpLeft", 1016);
            map.put("resizeDownRight", 1017);
            map.put("resizeLeft", 1014);
            map.put("resizeLeftRight", 1014);
            map.put("resizeRight", 1014);
            map.put("resizeRow", 1015);
            map.put("resizeUp", 1015);
            map.put("resizeUpDown", 1015);
            map.put("resizeUpLeft", 1017);
            map.put("resizeUpRight", 1016);
            map.put("resizeUpLeftDownRight", 1017);
            map.put("resizeUpRightDownLeft", 1016);
            map.put("verticalText", 1009);
            map.put("wait", 1004);
            map.put("zoomIn", 1018);
            map.put("zoomOut", 1019);
            DownloadAction.POINTER_ICONS = map;
        }

        // Get Pointer Icon ID
        int iconType = (Integer) DownloadAction.POINTER_ICONS.getOrDefault(cursorName, 1000);

        // Resolve the system pointer icon
        PointerIcon systemIcon = PointerIcon.getSystemIcon(((HostView) (PointerTarget) downloadAction.target).getContext(), iconType);

        // Apply pointerIcon
        pointerTarget.setPointerIcon(systemIcon);
    }
    public final void setProgressPercent(float scale) {
        // When the activity has no scale label view, the call does nothing.
        TextView textView = ((UCropActivity) this.data).mTextViewScalePercent;
        if (textView != null) {
            // The cast truncates: a scale of 1.25 shows "125%", while 0.999 shows "99%".
            textView.setText(String.format(Locale.getDefault(), "%d%%", Integer.valueOf((int) (scale * 100.0f))));
        }
    }
    /**
     * Only non-null arguments are written, so values stored earlier stay in place for null ones.
     * Paths become a set, so order and duplicates are lost. apply() writes asynchronously.
     */
    public final void saveImagePickerResult(ArrayList paths, String errorCode, String errorMessage) {
        Context context = (Context) this.data;
        // Every call edits the same preferences file, so a later call overwrites only the keys it
        // writes.
        SharedPreferences.Editor edit = context.getSharedPreferences("flutter_image_picker_shared_preference", 0).edit();
        if (paths != null) {
            // The list is copied into a new set, so later changes to the caller's list do not
            // reach the stored value.
            edit.putStringSet("flutter_image_picker_image_path", new HashSet(paths));
        }

        if (errorCode != null) {
            edit.putString("flutter_image_picker_error_code", errorCode);
        }

        if (errorMessage != null) {
            edit.putString("flutter_image_picker_error_message", errorMessage);
        }

        // With all three arguments null, apply commits an empty edit and the stored values stay as
        // they were.
        edit.apply();
    }
}
