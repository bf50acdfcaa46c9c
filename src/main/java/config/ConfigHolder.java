/*
 * Immutable carrier for a single value, the install's analytics id, fixed at construction.
 */
package config;

/** What a licence request says of the client: the analytics id of the install. */
public final class ConfigHolder {
    public final String analyticsId;

    public ConfigHolder(String analyticsId) {
        this.analyticsId = analyticsId;
    }
}
