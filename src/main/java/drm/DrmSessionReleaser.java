/*
 * Defers the release of an acquired session to the owning DefaultDrmSession's playbackHandler,
 * wrapping the work in a DispatchRunnable and passing it through CommonUtil.postOrRun.
 */
package drm;

import task.DispatchRunnable;
import util.CommonUtil;

/** Released by clients when the acquired session should be released. */
public final class DrmSessionReleaser implements Releasable {

  public final EventDispatcher listener;
  public final DefaultDrmSession owner;

  public DrmSession drmSession;
  public boolean released;

  public DrmSessionReleaser(DefaultDrmSession owner, EventDispatcher listener) {
    this.owner = owner;
    this.listener = listener;
  }

  @Override
  public void release() {
    CommonUtil.postOrRun(owner.playbackHandler, new DispatchRunnable(13, this));
  }
}
