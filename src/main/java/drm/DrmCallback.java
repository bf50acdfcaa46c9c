/*
 * Turns DRM key and provisioning requests for the scheme named by the UUID into raw response
 * bytes.
 */
package drm;

import java.util.UUID;

public interface DrmCallback {

    byte[] executeKeyRequest(UUID uuid, KeyRequest request) throws KeyLoadException;

    byte[] executeProvisionRequest(UUID uuid, ProvisionRequest request) throws KeyLoadException;
}
