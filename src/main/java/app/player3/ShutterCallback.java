/*
 * Holds one target object, set once at construction and never replaced.
 */
package app.player3;

/** Ties a SurfaceLayout to the view that shows its shutter and subtitles (target). */
public final class ShutterCallback {

    public final Object target;

    public ShutterCallback(Object target) {
        this.target = target;
    }
}
