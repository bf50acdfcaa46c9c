/*
 * Immutable pair; labels is a raw List held by reference, its element type checked only where it
 * is read.
 */
package model;

import java.util.List;

/** How quality tracks are labelled: a separator and the unit labels. */
public final class QualityLabels {

    public final String separator;

    public final List labels;

    public QualityLabels(String separator, List labels) {
        this.separator = separator;
        this.labels = labels;
    }
}
