/*
 * Holds one pre-cache limit as a mutable int, so the limit can be changed after construction.
 */
package cachelimits;

/** How much of one item the pre-cache downloads, in megabytes (the Dart side's cacheSizeInMb). */
public final class SizeLimiter {

    public int sizeInMegabytes;

    public SizeLimiter(int sizeInMegabytes) {
        this.sizeInMegabytes = sizeInMegabytes;
    }
}
