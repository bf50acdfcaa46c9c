package app.media;

/** Thrown when a plugin needs the app's activity and none is attached. */
public final class WorkRequest extends Exception {
}
