/*
 * Names the DRM security levels L1 and L3, plus a NOT_SET value.
 */
package app.player2;

public enum DrmLevel {
    L1, L3, NOT_SET;
}
