package app.player3;

import android.os.Bundle;

import androidx.media3.common.Player;
import androidx.media3.session.CommandButton;
import androidx.media3.session.MediaSession;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionCommands;
import androidx.media3.session.SessionError;
import androidx.media3.session.SessionResult;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.ols.student.R;

import java.util.Arrays;
import java.util.List;

/**
 * Adds a "Stop" custom command to the media notification. Index 1 of the layout list is used when
 * the player's state is 1 (idle), otherwise index 0.
 */
public final class StopNotificationProvider implements MediaSession.Callback {
    public static final String STOP_NOTIFICATION_COMMAND = "VDO_COMMAND_STOP";
    public final List commands;
    public final StopCommandListener listener;

    public StopNotificationProvider(StopCommandListener listener) {
        SessionCommand stopCommand = new SessionCommand("VDO_COMMAND_STOP", new Bundle());
        // Both entries share the same stop command and differ only in being enabled.
        this.commands = Arrays.asList(stop(stopCommand, true), stop(stopCommand, false));
        this.listener = listener;
    }

    private static CommandButton stop(SessionCommand command, boolean enabled) {
        return new CommandButton.Builder(CommandButton.ICON_STOP).setSessionCommand(command)
                .setCustomIconResId(R.drawable.vdo_media3_notification_stop).setDisplayName("Stop").setEnabled(enabled).build();
    }

    @Override
    public final void onPostConnect(MediaSession session, MediaSession.ControllerInfo controller) {
        // onPostConnect and onConnect use the same selection, so the layout shown matches the command the session
        // accepts.
        int idle = session.getPlayer().getPlaybackState() == Player.STATE_IDLE ? 1 : 0;
        List list = this.commands;

        // fetch command layout
        CommandButton command = (CommandButton) (idle != 0 ? list.get(1) : list.get(0));

        // The layout goes to this controller (and, for the notification's, to the notification).
        session.setCustomLayout(controller, ImmutableList.of(command));
    }

    @Override
    public final MediaSession.ConnectionResult onConnect(MediaSession session, MediaSession.ControllerInfo controller) {
        // set list of commands
        MediaSession.ConnectionResult defaultResult = MediaSession.Callback.super.onConnect(session, controller);

        SessionCommands.Builder commands = defaultResult.availableSessionCommands.buildUpon();

        int idle = session.getPlayer().getPlaybackState() == Player.STATE_IDLE ? 1 : 0;
        List list = this.commands;

        CommandButton command = (CommandButton) (idle != 0 ? list.get(1) : list.get(0));
        SessionCommand sessionCommand = command.sessionCommand;
        if (sessionCommand != null) {
            commands.add(sessionCommand);
        }

        return MediaSession.ConnectionResult.accept(commands.build(), defaultResult.availablePlayerCommands);
    }

    @Override
    public final ListenableFuture<SessionResult> onCustomCommand(MediaSession session, MediaSession.ControllerInfo controller,
                                                               SessionCommand command, Bundle args) {
        // While the player is idle (1), stop is refused with -6. Otherwise the listener runs before
        // the player stops. Unknown commands also get -6.
        if (STOP_NOTIFICATION_COMMAND.equals(command.customAction)) {
            if (session.getPlayer().getPlaybackState() == Player.STATE_IDLE) {
                return Futures.immediateFuture(new SessionResult(SessionError.ERROR_NOT_SUPPORTED));
            }
            if (this.listener != null) {
                this.listener.onStop();
            }
            session.getPlayer().stop();
            return Futures.immediateFuture(new SessionResult(SessionResult.RESULT_SUCCESS));
        }
        return Futures.immediateFuture(new SessionResult(SessionError.ERROR_NOT_SUPPORTED));
    }
}
