/*
 * Holds callback bodies that each cast a shared target to the type they work on. They give a
 * transport builder's default port; the Flutter platform plugin's clipboard text, click sound,
 * back handling, system UI overlay flags and modes, and haptics; and uCrop image rotation and
 * resets. No method depends on another's state beyond that target.
 */
package app.download2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

// The library roles' interfaces, moved here from PlayerActionHandler with the roles.
import gf.DefaultPortProvider;
import he.EventHandler;
import app.player3.MenuSelectionListener;
import sd.WheelScrollListener;
import xd.ChangeListener;
/*
public final class PlayerActionHandler implements MenuSelectionListener, SelectionListener, ChangeListener, WheelScrollListener, EventHandler, DefaultPortProvider {
*/

import be.FlutterHostFragment;
import be.PlatformDelegate;

import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;

import d.BackDispatchingActivity;
import d.BackPressedCallback;
import d.FragmentHostActivity;

import firebase.messaging.dispatch.MessageChannel;

import gf.NegotiationTypes;

import hf.TransportChannelBuilder;

import io.flutter.plugin.platform.PlatformPlugin;

import je.ClipboardFormat;
import je.SystemUiOverlay;

import ke.JsonCodec;
import ke.Messenger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import app.bridge2.PlayerMenu;

import u.EnumOrdinals;

import wd.ImageTransformListener;

public final class PlayerActionHandlerLibraryCases {

    @Override
    public final int getDefaultPort() {
        TransportChannelBuilder builder = (TransportChannelBuilder) this.target;
        // Ordinal 0 uses 443 and 1 uses 80, the usual HTTPS and HTTP ports; any other type fails
        // loudly instead of guessing a port.
        switch (EnumOrdinals.ordinal(builder.negotiationType)) {
            case 0:
                return 443;
            case 1:
                return 80;
            default:
                throw new AssertionError(NegotiationTypes.name(builder.negotiationType).concat(" not handled"));
        }
    }

    public final CharSequence readClipboardText(ClipboardFormat format) {
        // The plugin's activity supplies both the clipboard service and, further down, the content
        // resolver.
        Activity activity = ((PlatformPlugin) this.target).activity;
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService("clipboard");
        if (clipboardManager.hasPrimaryClip()) {
            CharSequence itemText = null;
            try {
                // Reading the clip can throw SecurityException without clipboard access, which is
                // caught below.
                ClipData primaryClip = clipboardManager.getPrimaryClip();
                // Only plain text, or no format at all, is served, and only from the first clip
                // item.
                if (primaryClip == null || (format != null && format != ClipboardFormat.PLAIN_TEXT)) {
                    return null;
                }
                ClipData.Item itemAt = primaryClip.getItemAt(0);
                itemText = itemAt.getText();
                // Text on the item wins; the URI route below is only for items without text.
                if (itemText != null) {
                    return itemText;
                }
                Uri uri = itemAt.getUri();
                if (uri == null) {
                    Log.w("PlatformPlugin", "Clipboard item contained no textual content nor a URI to retrieve it from.");
                    return null;
                }
                String scheme = uri.getScheme();
                // Only content URIs are read; any other scheme is logged and gives null.
                if (!scheme.equals("content")) {
                    Log.w("PlatformPlugin", "Clipboard item contains a Uri with scheme '" + scheme + "'that is unhandled.");
                    return null;
                }
                // Opening a typed descriptor first checks that the provider can serve text;
                // without a matching stream it throws FileNotFoundException, caught below, before
                // coercion is tried.
                AssetFileDescriptor assetFileDescriptor = activity.getContentResolver().openTypedAssetFileDescriptor(uri, "text/*", null);
                // coerceToText reads the URI's content as text, and the descriptor is only closed
                // after that.
                itemText = itemAt.coerceToText(activity);
                if (assetFileDescriptor != null) {
                    assetFileDescriptor.close();
                }
                return itemText;
            } catch (SecurityException securityException) {
                Log.w("PlatformPlugin", "Attempted to get clipboard data that requires additional permission(s).\nSee the exception details for which permission(s) are required, and consider adding them to your Android Manifest as described in:\nhttps://developer.android.com/guide/topics/permissions/overview", securityException);
                return null;
            } catch (FileNotFoundException fileNotFoundException) {
                Log.w("PlatformPlugin", "Clipboard text was unable to be received from content URI.");
                return null;
            } catch (IOException ioException) {
                // itemText is still null if opening the descriptor failed
                Log.w("PlatformPlugin", "Failed to close AssetFileDescriptor while trying to read text from URI.", ioException);
                // Reached when closing fails, so the already coerced text is still returned.
                return itemText;
            }
        }
        return null;
    }

    public final void playClickSound(int i) {
        PlatformPlugin plugin = (PlatformPlugin) this.target;
        if (i == 1) {
            // Only 1 plays a sound; 0 is the standard click effect.
            plugin.activity.getWindow().getDecorView().playSoundEffect(0);
        }
    }

    public final void handleBackPress() {
        PlatformPlugin plugin = (PlatformPlugin) this.target;
        // The delegate is cast to FlutterHostFragment, so that is the only delegate type handled
        // here.
        PlatformDelegate delegate = plugin.platformPluginDelegate;
        if (delegate != null) {
            FlutterHostFragment hostFragment = (FlutterHostFragment) delegate;
            // The fragment only takes over back handling when its arguments ask for it and it is
            // attached to an activity.
            if (hostFragment.arguments.getBoolean("should_automatically_handle_on_back_pressed", false)) {
                FragmentHostActivity hostActivity = hostFragment.getActivity();
                if (hostActivity != null) {
                    BackPressedCallback backPressedCallback = hostFragment.onBackPressedCallback;
                    boolean enabled = backPressedCallback.enabled;
                    if (enabled) {
                        // The own callback is switched off for the dispatch, so the press reaches
                        // the next handler instead of coming back here; it is switched on again
                        // only if it was on before.
                        backPressedCallback.setEnabled(false);
                    }
                    hostActivity.getOnBackPressedDispatcher().onBackPressed();
                    if (enabled) {
                        backPressedCallback.setEnabled(true);
                    }
                    // Returning keeps the fallback below from handling the same press a second
                    // time.
                    return;
                }
            }
        }
        // Without a delegate that handles it, the activity's dispatcher is used, and failing that
        // the activity just finishes.
        Activity activity = plugin.activity;
        if (activity instanceof BackDispatchingActivity) {
            ((BackDispatchingActivity) activity).getOnBackPressedDispatcher().onBackPressed();
        } else {
            activity.finish();
        }
    }

    @Override
    public final void rotateCropImage(float f10) {
        GestureCropImageView cropImageView = ((UCropActivity) this.target).mGestureCropImageView;
        // A scroll of 84 units turns the image by 2 degrees.
        float deltaAngle = f10 / 42.0f;
        RectF cropRect = cropImageView.mCropRect;
        float centerX = cropRect.centerX();
        float centerY = cropRect.centerY();
        // A zero delta skips all matrix and label work.
        if (deltaAngle != 0.0f) {
            Matrix matrix = cropImageView.mCurrentImageMatrix;
            // Rotation is around the crop rectangle's centre, so the crop area stays in place
            // while the image turns.
            matrix.postRotate(deltaAngle, centerX, centerY);
            // The changed matrix is set back on the view so that the new rotation is drawn.
            cropImageView.setImageMatrix(matrix);
            ImageTransformListener transformListener = cropImageView.mTransformImageListener;
            if (transformListener != null) {
                float[] matrixValues = cropImageView.mMatrixValues;
                // Index 1 is the skew-x entry and index 0 the scale-x entry; for a pure rotation
                // by θ they are -sin θ and cos θ, so atan2 gives -θ and the minus sign restores θ.
                // The factor 57.2957… is 180/π. Example: at 30 degrees, skew -0.5 and scale 0.866
                // give atan2 -30 degrees, shown as 30.
                matrix.getValues(matrixValues);
                double skew = matrixValues[1];
                matrix.getValues(matrixValues);
                // current rotation of the image in degrees
                float currentAngle = (float) -(Math.atan2(skew, matrixValues[0]) * 57.29577951308232);
                // The listener is cast to PlayerMenu, whose data is taken as the UCropActivity
                // holding the angle label.
                TextView angleText = ((UCropActivity) ((PlayerMenu) transformListener).data).mTextViewRotateAngle;
                if (angleText != null) {
                    // Example: 30 degrees is shown as 30.0° with the default locale's decimal
                    // separator.
                    angleText.setText(String.format(Locale.getDefault(), "%.1f\u00b0", Float.valueOf(currentAngle)));
                }
            }
        }
    }

    @Override
    public final void resetCropBounds() {
        ((UCropActivity) this.target).mGestureCropImageView.setImageToWrapCropBounds(true);
    }

    @Override
    public final void resetCrop() {
        ((UCropActivity) this.target).mGestureCropImageView.f();
    }

    public final void applySystemUiFlags(ArrayList arrayList) {
        PlatformPlugin plugin = (PlatformPlugin) this.target;
        // An empty list starts from 5894, any other list from 1798, and each overlay then clears
        // bits: ordinal 0 clears the 4 bit, ordinal 1 clears 512 and 2. Example: [0, 1] gives 1798
        // & -5 = 1794, then 1794 & -515 = 1280.
        int flags = arrayList.size() == 0 ? 5894 : 1798;
        for (int index = 0; index < arrayList.size(); index++) {
            int ordinal = ((SystemUiOverlay) arrayList.get(index)).ordinal();
            // Ordinals other than 0 and 1 leave the flags as they are.
            if (ordinal == 0) {
                flags &= -5;
            } else if (ordinal == 1) {
                flags &= -515;
            }
        }
        plugin.mEnabledOverlays = flags;
        plugin.updateSystemUiOverlays();
    }

    public final void setSystemUiMode(int i) {
        PlatformPlugin plugin = (PlatformPlugin) this.target;
        int flags;
        // Modes 1, 2 and 3 pick fixed flag sets and mode 4 needs API 29 or later; any other mode,
        // or 4 on an older API, returns without touching the plugin.
        if (i == 1) {
            flags = 1798;
        } else if (i == 2) {
            flags = 3846;
        } else if (i == 3) {
            flags = 5894;
        } else if (i != 4 || Build.VERSION.SDK_INT < 29) {
            return;
        } else {
            flags = 1792;
        }
        plugin.mEnabledOverlays = flags;
        plugin.updateSystemUiOverlays();
    }

    public final void performHapticFeedback(int i) {
        View decorView = ((PlatformPlugin) this.target).activity.getWindow().getDecorView();
        // 0 is not a valid feedback type
        if (i == 0) {
            throw null;
        }
        // Types 1..5 map onto the View haptic constants 0, 1, 3, 6 and 4; larger values do
        // nothing.
        switch (i - 1) {
            case 0:
                decorView.performHapticFeedback(0);
                break;
            case 1:
                decorView.performHapticFeedback(1);
                break;
            case 2:
                decorView.performHapticFeedback(3);
                break;
            case 3:
                decorView.performHapticFeedback(6);
                break;
            case 4:
                decorView.performHapticFeedback(4);
                break;
            default:
                break;
        }
    }

    public PlayerActionHandler(Messenger messenger) {
        // Key events are sent on this channel name with the JSON codec.
        this.target = new MessageChannel(messenger, "flutter/keyevent", JsonCodec.INSTANCE, null);
    }
}
