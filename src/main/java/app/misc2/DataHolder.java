/*
 * An abstract reply whose send passes a message back to whoever gave the handler its message.
 */
package app.misc2;

/** The reply through which a message handler answers the message it was given. */
public abstract class DataHolder {

    public abstract void send(Object message);
}
