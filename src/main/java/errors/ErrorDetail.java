/*
 * Serializable value holding one error's origin; all fields are final and set once in a
 * constructor.
 */
package errors;

/**
 * Where an error came from: the HTTP status or -1 (type), a tag naming the failing step, the
 * request it concerned (info), a stack trace or response body (trace), and whether it was already
 * handled.
 */
public final class ErrorDetail implements java.io.Serializable {

    public final int type;

    public final String tag;

    public final String info;

    public final String trace;

    public final boolean handled;

    /**
     * The four-argument form records the error as not handled.
     */
    public ErrorDetail(int type, String tag, String info, String trace) {
        this(type, tag, info, trace, false);
    }

    /**
     * Fields are stored as given, so tag, info and trace may be null.
     */
    public ErrorDetail(int type, String tag, String info, String trace, boolean handled) {
        this.type = type;
        this.tag = tag;
        this.info = info;
        this.trace = trace;
        this.handled = handled;
    }
}
