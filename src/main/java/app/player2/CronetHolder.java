/*
 * Builds and holds one Cronet engine with Brotli, HTTP/2 and QUIC enabled; the static instance
 * field is not assigned here.
 */
package app.player2;

import android.content.Context;

import org.chromium.net.CronetEngine;

import app.util.ViewUtils;

public final class CronetHolder
{
    public static CronetHolder instance;
    public final CronetEngine engine;

    public CronetHolder(final Context context) {
        final CronetEngine build = new CronetEngine.Builder(context).enableBrotli(true).enableHttp2(true).enableQuic(true).build();
        ViewUtils.checkNotNullValue(build, "build(...)");
        engine = build;
    }
}
