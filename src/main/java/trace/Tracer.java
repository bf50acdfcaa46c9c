/*
 * get ignores its name and returns the one static installed tracer, so every name shares the same
 * counter; ticks is a plain int that tick increments.
 */
package trace;

/**
 * A counter of the steps a traced section passes; get answers the tracer installed for a name, or
 * null when none is, and the section then counts nothing.
 */
public final class Tracer {

    public static Tracer installed;

    public int ticks;

    public static Tracer get(String name) {
        return installed;
    }

    public void tick() {
        ticks++;
    }
}
