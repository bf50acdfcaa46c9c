/*
 * Holds one rollout assignment as five final values, with equality over all five fields and a hash
 * built from the same fields.
 */
package rollout;

public final class RolloutAssignment extends AssignmentBase {

    public RolloutAssignment(String rolloutId, String variantId, String key, String value, long versionNumber) {
        this.rolloutId = rolloutId;
        this.variantId = variantId;
        this.parameterKey = key;
        this.parameterValue = value;
        this.templateVersion = versionNumber;
    }

    public final String rolloutId;

    public final String variantId;

    public final String parameterKey;

    public final String parameterValue;

    public final long templateVersion;

    @Override
    public boolean equals(Object o) {
        // Identity short-cut; otherwise all four strings must match by equals and the versions
        // must be equal. Each string must be non-null, since both equals and hashCode call methods
        // on them.
        if (o == this) {
            return true;
        } else if (o instanceof AssignmentBase) {
            AssignmentBase that = (AssignmentBase) o;
            return this.rolloutId.equals(((RolloutAssignment) that).rolloutId)
                    && this.variantId.equals(((RolloutAssignment) that).variantId)
                    && this.parameterKey.equals(((RolloutAssignment) that).parameterKey)
                    && this.parameterValue.equals(((RolloutAssignment) that).parameterValue)
                    && this.templateVersion == ((RolloutAssignment) that).templateVersion;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplies by 1000003 and xors in each field in declaration order, so equal assignments
        // always hash alike; changing the order of these steps changes every hash.
        int h = 1;
        h *= 1000003;
        h ^= this.rolloutId.hashCode();
        h *= 1000003;
        h ^= this.variantId.hashCode();
        h *= 1000003;
        h ^= this.parameterKey.hashCode();
        h *= 1000003;
        h ^= this.parameterValue.hashCode();
        h *= 1000003;
        // Folds the long by xoring its high 32 bits into the low ones, and the compound assignment
        // keeps only the low 32 bits of the result; version 1 contributes just 1.
        h ^= (this.templateVersion >>> 32) ^ this.templateVersion;
        return h;
    }

    @Override
    public String toString() {
        return "RolloutAssignment{"
                + "rolloutId=" + this.rolloutId
                + ", variantId=" + this.variantId
                + ", parameterKey=" + this.parameterKey
                + ", parameterValue=" + this.parameterValue
                + ", templateVersion=" + this.templateVersion
                + "}";
    }
}
