/*
 * Serves as a component provider that either reports one piece of app or device information as a
 * named VersionEntry or builds a component through a wrapped factory. The constructor fixes kind,
 * payload and name, and create reads all three on each call. kind chooses the path, and payload
 * must be of the matching type. For version entries, a second selector on the
 * IndexedVersionExtractor picks which value create reads through the Context taken from the
 * container.
 */
package app.misc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Trace;

import app.components.ComponentEntry;
import app.components.ComponentProvider;

import app.session.adapter.IndexedVersionExtractor;

import com.google.firebase.FirebaseCommonRegistrar;

import app.shared.ComponentLookup;

public final class AppInfoComponent implements ComponentProvider{

    /**
     * A value of 0 means payload is a VersionExtractor that must be an IndexedVersionExtractor;
     * any other value means payload is a ComponentEntry.
     */
    public final int kind;
    public final Object payload;
    public final String name;

    public AppInfoComponent(int n, Object element, String namee) {
        kind =n;
        name =namee;
        payload =element;
    }

    @Override
    public final Object create(ComponentLookup container) {
        switch (kind){
            case 0:
                VersionExtractor extractor = (VersionExtractor) payload;
                Context applicationContext = (Context) container.get(Context.class);


                // Stays empty when no case finds a value, such as a null ApplicationInfo or no
                // recorded installer; the entry is returned with the empty value anyway.
                String kind = "";
                switch (((IndexedVersionExtractor) extractor).kind) {
                    case 4:
                        ApplicationInfo applicationInfo = applicationContext.getApplicationInfo();
                        if (applicationInfo != null) {
                            kind = String.valueOf(applicationInfo.targetSdkVersion);
                            break;
                        }
                        break;
                    case 5:
                        ApplicationInfo applicationInfo1 = applicationContext.getApplicationInfo();
                        // minSdkVersion can only be read from API 24, so older devices leave the
                        // value empty.
                        if (applicationInfo1 != null && Build.VERSION.SDK_INT >= 24) {
                            kind = String.valueOf(applicationInfo1.minSdkVersion);
                            break;
                        }
                        break;
                    case 6:
                        int sdkInt = Build.VERSION.SDK_INT;
                        // Features are tested in order and the first match wins, so a device
                        // reporting both television and watch gives tv; embedded is only tested
                        // from API 26.
                        if (applicationContext.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            kind = "tv";
                            break;
                        } else if (applicationContext.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                            kind = "watch";
                            break;
                        } else if (applicationContext.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                            kind = "auto";
                            break;
                        } else if (sdkInt >= 26 && applicationContext.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                            kind = "embedded";
                            break;
                        }
                        break;
                    default:
                        // Any selector other than 4, 5 or 6 reports the installer package.
                        String installerPackageName = applicationContext.getPackageManager().getInstallerPackageName(applicationContext.getPackageName());
                        if (installerPackageName != null) {
                            kind = FirebaseCommonRegistrar.a(installerPackageName);
                            break;
                        }
                        break;
                }
                return new VersionEntry(name, kind);
            default:
                ComponentEntry entry = (ComponentEntry) payload;
                try {
                    // The trace section is named after the component and is closed in finally, so
                    // begin and end stay paired even if the factory throws.
                    Trace.beginSection(name);
                    return entry.factory.create(container);
                } finally {
                    Trace.endSection();
                }
        }


    }
}
