/*
 * Resolves a requested seek position against two candidate sync points inside an allowed window
 * before and after it. ZERO is the shared instance with no tolerance.
 */
package app.playback;

import app.tasks.Conditions;
import app.util.PlatformUtil;

public final class SeekTolerance {
    public static final SeekTolerance ZERO;

    static {
        SeekTolerance zero = new SeekTolerance(0L, 0L);
        new SeekTolerance(Long.MAX_VALUE, Long.MAX_VALUE);
        new SeekTolerance(Long.MAX_VALUE, 0L);
        new SeekTolerance(0L, Long.MAX_VALUE);
        ZERO = zero;
    }

    public final long toleranceBeforeUs;
    public final long toleranceAfterUs;

    /**
     * Both tolerances must be zero or positive; checkArgument rejects negative values.
     */
    public SeekTolerance(long toleranceBeforeUs, long toleranceAfterUs) {
        Conditions.checkArgument(toleranceBeforeUs >= 0L);
        Conditions.checkArgument(toleranceAfterUs >= 0L);
        this.toleranceBeforeUs = toleranceBeforeUs;
        this.toleranceAfterUs = toleranceAfterUs;
    }

    /**
     * The window runs from seekUs minus toleranceBeforeUs to seekUs plus toleranceAfterUs, clamped
     * to the long range. If both sync points fall inside, the closer one wins and a tie goes to
     * firstSyncUs. If only one falls inside, it is returned; if neither does, the window's lower
     * bound is returned. For example, tolerances 1000 and 500 around 10000 give a window of 9000
     * to 10500, so sync points 9200 and 10600 resolve to 9200.
     */
    public final long resolveSeek(long seekUs, long firstSyncUs, long secondSyncUs) {
        long toleranceBeforeUs = this.toleranceBeforeUs;
        long toleranceAfterUs = this.toleranceAfterUs;
        // With no tolerance the seek is exact and the sync points are ignored.
        if (toleranceBeforeUs == 0 && toleranceAfterUs == 0) {
            return seekUs;
        }
        int sdkInt = PlatformUtil.SDK_INT;
        long minPositionUs = seekUs - toleranceBeforeUs;
        boolean secondInRange = false;
        // Saturate when the subtraction overflows.
        if (((toleranceBeforeUs ^ seekUs) & (seekUs ^ minPositionUs)) < 0) {
            minPositionUs = Long.MIN_VALUE;
        }
        long maxPositionUs = seekUs + toleranceAfterUs;
        // Saturate when the addition overflows.
        if (((seekUs ^ maxPositionUs) & (toleranceAfterUs ^ maxPositionUs)) < 0) {
            maxPositionUs = Long.MAX_VALUE;
        }
        boolean firstInRange = false;
        if (minPositionUs <= firstSyncUs && firstSyncUs <= maxPositionUs) {
            firstInRange = true;
        }
        if (minPositionUs <= secondSyncUs && secondSyncUs <= maxPositionUs) {
            secondInRange = true;
        }
        if (firstInRange && secondInRange) {
            if (Math.abs(firstSyncUs - seekUs) <= Math.abs(secondSyncUs - seekUs)) {
                return firstSyncUs;
            }
            return secondSyncUs;
        }
        if (firstInRange) {
            return firstSyncUs;
        }
        if (secondInRange) {
            return secondSyncUs;
        }
        return minPositionUs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SeekTolerance.class != obj.getClass()) {
            return false;
        }
        SeekTolerance other = (SeekTolerance) obj;
        if (this.toleranceBeforeUs == other.toleranceBeforeUs && this.toleranceAfterUs == other.toleranceAfterUs) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Truncates each long to int, so tolerances that differ only in their upper 32 bits share
        // a hash. equals still tells them apart.
        return (((int) this.toleranceBeforeUs) * 31) + (int) this.toleranceAfterUs;
    }
}
