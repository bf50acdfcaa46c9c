/*
 * Wraps one r9.b_2 payload; toString names that class as the type, then the payload.
 */
package event;

public final class Event {

    public final Object payload;

    public Event(r9.b_2 payload) {
        this.payload = payload;
    }

    @Override
    public final String toString() {
        return String.format("Event{type: %s, payload: %s}", r9.b_2.class, payload);
    }
}
