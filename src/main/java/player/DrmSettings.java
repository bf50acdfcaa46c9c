/*
 * Empty final class: it has no fields or methods and cannot be subclassed.
 */
package player;

public final class DrmSettings {
}
