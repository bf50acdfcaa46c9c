package app.player3;

/**
 * media3 internals R8 had inlined into PlaybackTracker and PlaybackTicker: PlaybackStatsListener's
 * getPlaybackStats (the current session id under the session manager's lock, its tracker's stats),
 * ExoPlayer.addAnalyticsListener, ExoPlayer.getVideoFormat and the Tracks/Tracks.Group accessors.
 * The tracker now calls that public API. Kept verbatim and out of the build with the other
 * library copies.
 */
final class PlaybackTrackerLibraryCases {

    public final PlaybackStats getPlaybackStats(m0_2 collector) {
               c2.d0_2 sessionManager = collector.x;
               String sessionId;
               synchronized (sessionManager) {
                  sessionId = sessionManager.f;
               }
               l0_2 tracker;
               if (sessionId == null) {
                  tracker = null;
               } else {
                  tracker = (l0_2) collector.y.get(sessionId);
               }
    }

    public final PlaybackStats getPlaybackStats(m0_2 controller, ViewController session) {
                            String sessionId = null;

                            c2.d0_2 outerHolder = controller.x;
                            synchronized (outerHolder) {
                                sessionId = outerHolder.f;
                            }

                            // A null session id or a missing awaiter passes a null completor on.
                            l0_2 sessionAwaiter = sessionId == null ? null : (l0_2) controller.y.get(sessionId);
                            c2.k0_2 sessionCompletor = sessionAwaiter != null ?
                                    sessionAwaiter.a(false) : null;
    }

    public final void addAnalyticsListener(ExoPlayer player, m0_2 analyticsCollector) {
         c2.b0_2 collector = (c2.b0_2) ((t0_2) player).s;
         collector.C.a(analyticsCollector);
    }

    public final int getVideoFormatBitrate(t0_2 currentPlayer) {
      currentPlayer.u1();
      int currentBitrate;
      if (currentPlayer.P != null) {
         currentPlayer.u1();
         currentBitrate = currentPlayer.P.i;
    }

    public final Format selectedTextFormat(q1_2 tracks) {
            l9.a_2 iterator = tracks.a.listIterator(0);
            s1.s_2 textFormat = null;
            do {
               if (!iterator.hasNext()) {
                  break captions;
               }
               p1_2 group = (p1_2) iterator.next();
               if (group.b.c == 3) {
                  for (int index = 0; index < group.a; index++) {
                     if (group.e[index]) {
                        textFormat = group.b.d[index];
    }
}
