/*
 * Implements every CallView method in the same way. The call's arguments go into a matching
 * command object, which is handed to this.a through its a method before any view is touched. The
 * same call then goes to each CallView in b, and the command is handed to this.a again through its
 * b method. When b is null or empty, only the first hand-off happens, so a command is still passed
 * on even with no view present. Each nested command keeps its arguments in final fields, and its a
 * method casts a view to CallView and repeats the original call with those arguments.
 */
package app.call.mvp;

/**
 * View state that records each command and also applies it to the attached views.
 */
public class CallPresenter2 extends d.d.a.l.a<CallView> implements CallView {

    /**
     * Every method below repeats this order: build the command, hand it off, loop over the views,
     * hand it off again. Here the CallState is stored in a SetCallTypeCommand, so a replay later
     * passes, for example, ESTABLISHED to a view exactly as given now.
     */
    @Override
    public void setCallType(CallView.CallState state) {
        SetCallTypeCommand command = new SetCallTypeCommand(state);
        // This runs ahead of the view check, so it happens on every call, including when no view
        // is attached.
        this.a.a(command).a(this.a.a_4, command);

        // Null and empty are handled alike: with no views, neither the loop nor the second
        // hand-off runs.
        if(this.b != null && !this.b.isEmpty()) {
            for (CallView view : this.b) {
                view.setCallType(state);
            }

            // Reached only after the loop over every view has finished; if one view throws, the
            // exception leaves the method and this second hand-off never happens for that command.
            this.a.a(command).b(this.a.a_4, command);
        }
    }

    /**
     * A null username is stored in the command and forwarded to the views as is, because nothing
     * here checks it.
     */
    public void setUsername(String username) {
        SetUsernameCommand command = new SetUsernameCommand(username);
        this.a.a(command).a(this.a.a_4, command);

        if(this.b != null && !this.b.isEmpty()) {
            for (CallView view : this.b) {
                view.setUsername(username);
            }

            this.a.a(command).b(this.a.a_4, command);
        }
    }

    /**
     * The boolean is captured at call time, so setOnHold(true) followed by setOnHold(false)
     * creates two separate commands, each handed on with its own value.
     */
    public void setOnHold(boolean onHold) {
        SetOnHoldCommand command = new SetOnHoldCommand(onHold);
        this.a.a(command).a(this.a.a_4, command);

        if(this.b != null && !this.b.isEmpty()) {
            for (CallView view : this.b) {
                view.setOnHold(onHold);
            }

            this.a.a(command).b(this.a.a_4, command);
        }
    }

    public void setLocalVideoOn(boolean on) {
        SetLocalVideoOnCommand command = new SetLocalVideoOnCommand(on);
        this.a.a(command).a(this.a.a_4, command);

        if(this.b != null && !this.b.isEmpty()) {
            for (CallView view : this.b) {
                view.setLocalVideoOn(on);
            }

            this.a.a(command).b(this.a.a_4, command);
        }
    }

    /**
     * With no arguments, this command carries only the name and class passed to its super
     * constructor.
     */
    public void indicateMediaStarted() {
        IndicateMediaStartedCommand command = new IndicateMediaStartedCommand();
        this.a.a(command).a(this.a.a_4, command);

        if(this.b != null && !this.b.isEmpty()) {
            for (CallView view : this.b) {
                view.indicateMediaStarted();
            }

            this.a.a(command).b(this.a.a_4, command);
        }
    }

    public void setSpeakerOn(boolean on) {
        SetSpeakerOnCommand command = new SetSpeakerOnCommand(on);
        this.a.a(command).a(this.a.a_4, command);

        if(this.b != null && !this.b.isEmpty()) {
            for (CallView view : this.b) {
                view.setSpeakerOn(on);
            }

            this.a.a(command).b(this.a.a_4, command);
        }
    }

    public void setMuted(boolean muted) {
        SetMutedCommand command = new SetMutedCommand(muted);
        this.a.a(command).a(this.a.a_4, command);

        if(this.b != null && !this.b.isEmpty()) {
            for (CallView view : this.b) {
                view.setMuted(muted);
            }

            this.a.a(command).b(this.a.a_4, command);
        }
    }

    /**
     * The three values travel together in one SetStatusCommand. For example, setStatus(3, info, 1)
     * passes 3, info and 1 to each view in that order, and a replay of the command does the same.
     */
    public void setStatus(int statusId, String stunInfo, int accountStatusId) {
        SetStatusCommand command = new SetStatusCommand(statusId, stunInfo, accountStatusId);
        this.a.a(command).a(this.a.a_4, command);

        if(this.b != null && !this.b.isEmpty()) {
            for (CallView view : this.b) {
                view.setStatus(statusId, stunInfo, accountStatusId);
            }

            this.a.a(command).b(this.a.a_4, command);
        }
    }

    public void showVideo(boolean show) {
        ShowVideoCommand command = new ShowVideoCommand(show);
        this.a.a(command).a(this.a.a_4, command);

        if(this.b != null && !this.b.isEmpty()) {
            for (CallView view : this.b) {
                view.showVideo(show);
            }

            this.a.a(command).b(this.a.a_4, command);
        }
    }

    /**
     * The command built here passes d.d.a.l.d.b to its super constructor, while most commands pass
     * d.d.a.l.d.a; only this command and the one from showChat differ that way.
     */
    public void showFatalError(String errCode) {
        ShowFatalErrorCommand command = new ShowFatalErrorCommand(errCode);
        this.a.a(command).a(this.a.a_4, command);

        if(this.b != null && !this.b.isEmpty()) {
            for (CallView view : this.b) {
                view.showFatalError(errCode);
            }

            this.a.a(command).b(this.a.a_4, command);
        }
    }

    public void setCameraState(CallView.CameraFacing facing) {
        SetCameraStateCommand command = new SetCameraStateCommand(facing);
        this.a.a(command).a(this.a.a_4, command);

        if(this.b != null && !this.b.isEmpty()) {
            for (CallView view : this.b) {
                view.setCameraState(facing);
            }

            this.a.a(command).b(this.a.a_4, command);
        }
    }

    /**
     * from and text are kept as two separate fields rather than joined, so each view receives both
     * exactly as passed.
     */
    public void showChat(String from, String text) {
        ShowChatCommand command = new ShowChatCommand(from, text);
        this.a.a(command).a(this.a.a_4, command);

        if(this.b != null && !this.b.isEmpty()) {
            for (CallView view : this.b) {
                view.showChat(from, text);
            }

            this.a.a(command).b(this.a.a_4, command);
        }
    }

    /**
     * The command stores the CharSequence reference, not a copy. If a caller passes a
     * StringBuilder and changes it afterwards, a later replay shows the changed text.
     */
    public void showStatistics(CharSequence statistics) {
        ShowStatisticsCommand command = new ShowStatisticsCommand(statistics);
        this.a.a(command).a(this.a.a_4, command);

        if(this.b != null && !this.b.isEmpty()) {
            for (CallView view : this.b) {
                view.showStatistics(statistics);
            }

            this.a.a(command).b(this.a.a_4, command);
        }
    }

    public class ShowFatalErrorCommand extends d.d.a.l.b {
        public final String errCode;

        public ShowFatalErrorCommand(String errCode) {
            // The name string matches the CallView method this command repeats; every command
            // class in this presenter follows that pattern.
            super("showFatalError", d.d.a.l.d.b.class);
            this.errCode = errCode;
        }

        /**
         * The cast means the view passed in must implement CallView; any other type throws
         * ClassCastException.
         */
        @Override
        public void a(d.d.a.f view) {
            ((CallView) view).showFatalError(errCode);
        }
    }

    public class IndicateMediaStartedCommand extends d.d.a.l.b {
        public IndicateMediaStartedCommand() {
            super("indicateMediaStarted", d.d.a.l.d.a.class);
        }

        @Override
        public void a(d.d.a.f view) {
            ((CallView) view).indicateMediaStarted();
        }
    }

    /**
     * Uses d.d.a.l.d.a like most commands here, unlike ShowFatalErrorCommand and ShowChatCommand.
     */
    public class ShowStatisticsCommand extends d.d.a.l.b {
        public final CharSequence statistics;

        public ShowStatisticsCommand(CharSequence statistics) {
            super("showStatistics", d.d.a.l.d.a.class);
            this.statistics = statistics;
        }

        @Override
        public void a(d.d.a.f view) {
            ((CallView) view).showStatistics(statistics);
        }
    }

    public class ShowChatCommand extends d.d.a.l.b {
        public final String from;
        public final String text;

        public ShowChatCommand(String from, String text) {
            super("showChat", d.d.a.l.d.b.class);
            this.from = from;
            this.text = text;
        }

        @Override
        public void a(d.d.a.f view) {
            ((CallView) view).showChat(from, text);
        }
    }

    public class SetCameraStateCommand extends d.d.a.l.b {
        public final CallView.CameraFacing facing;

        public SetCameraStateCommand(CallView.CameraFacing facing) {
            super("setCameraState", d.d.a.l.d.a.class);
            this.facing = facing;
        }

        @Override
        public void a(d.d.a.f view) {
            ((CallView) view).setCameraState(facing);
        }
    }

    public class SetSpeakerOnCommand extends d.d.a.l.b {
        public final boolean on;

        public SetSpeakerOnCommand(boolean on) {
            super("setSpeakerOn", d.d.a.l.d.a.class);
            this.on = on;
        }

        @Override
        public void a(d.d.a.f view) {
            ((CallView) view).setSpeakerOn(on);
        }
    }

    public class ShowVideoCommand extends d.d.a.l.b {
        public final boolean show;

        public ShowVideoCommand(boolean show) {
            super("showVideo", d.d.a.l.d.a.class);
            this.show = show;
        }

        @Override
        public void a(d.d.a.f view) {
            ((CallView) view).showVideo(show);
        }
    }

    public class SetLocalVideoOnCommand extends d.d.a.l.b {
        public final boolean on;

        public SetLocalVideoOnCommand(boolean on) {
            super("setLocalVideoOn", d.d.a.l.d.a.class);
            this.on = on;
        }

        @Override
        public void a(d.d.a.f view) {
            ((CallView) view).setLocalVideoOn(on);
        }
    }

    public class SetMutedCommand extends d.d.a.l.b {
        public final boolean muted;

        public SetMutedCommand(boolean muted) {
            super("setMuted", d.d.a.l.d.a.class);
            this.muted = muted;
        }

        @Override
        public void a(d.d.a.f view) {
            ((CallView) view).setMuted(muted);
        }
    }

    public class SetOnHoldCommand extends d.d.a.l.b {
        public final boolean onHold;

        public SetOnHoldCommand(boolean onHold) {
            super("setOnHold", d.d.a.l.d.a.class);
            this.onHold = onHold;
        }

        @Override
        public void a(d.d.a.f view) {
            ((CallView) view).setOnHold(onHold);
        }
    }

    /**
     * The fields keep the constructor's parameter order, and a(view) passes them back in that same
     * order.
     */
    public class SetStatusCommand extends d.d.a.l.b {
        public final int statusId;
        public final String stunInfo;
        public final int accountStatusId;

        public SetStatusCommand(int statusId, String stunInfo, int accountStatusId) {
            super("setStatus", d.d.a.l.d.a.class);
            this.statusId = statusId;
            this.stunInfo = stunInfo;
            this.accountStatusId = accountStatusId;
        }

        @Override
        public void a(d.d.a.f view) {
            ((CallView) view).setStatus(statusId, stunInfo, accountStatusId);
        }
    }

    public class SetUsernameCommand extends d.d.a.l.b {
        public final String username;

        public SetUsernameCommand(String username) {
            super("setUsername", d.d.a.l.d.a.class);
            this.username = username;
        }

        @Override
        public void a(d.d.a.f view) {
            ((CallView) view).setUsername(username);
        }
    }

    /**
     * Holds a single enum value, which may be null if the caller passed null, since nothing checks
     * it.
     */
    public class SetCallTypeCommand extends d.d.a.l.b {
        public final CallView.CallState state;

        public SetCallTypeCommand(CallView.CallState state) {
            super("setCallType", d.d.a.l.d.a.class);
            this.state = state;
        }

        @Override
        public void a(d.d.a.f view) {
            ((CallView) view).setCallType(state);
        }
    }
}
