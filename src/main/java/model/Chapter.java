/*
 * Immutable pair; startTime stays the raw string, so any conversion to a time happens where it is
 * read.
 */
package model;

/** A chapter of the meta: its title and start time as given. */
public final class Chapter {

    public final String title;

    public final String startTime;

    public Chapter(String title, String startTime) {
        this.title = title;
        this.startTime = startTime;
    }
}
