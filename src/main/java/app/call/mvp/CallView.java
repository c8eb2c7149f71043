/*
 * Operations a call screen accepts. CallPresenter2 implements each one and forwards it to every
 * attached view, and it has a nested command class per method that can repeat the call later.
 */
package app.call.mvp;

import d.d.a.f;

public interface CallView extends f {
    enum CallState {
        DIALING,
        RINGING,
        ESTABLISHED,
        FINISHED
    }

    /**
     * CHANGING sits between FRONT and BACK as a third possible value.
     */
    enum CameraFacing {
        FRONT,
        CHANGING,
        BACK
    }

    void indicateMediaStarted();

    void setCallType(CallState state);

    void setCameraState(CameraFacing facing);

    void setLocalVideoOn(boolean on);

    void setMuted(boolean muted);

    void setOnHold(boolean onHold);

    void setSpeakerOn(boolean on);

    void setStatus(int statusId, String stunInfo, int accountStatusId);

    void setUsername(String username);

    void showChat(String from, String text);

    void showFatalError(String errCode);

    void showStatistics(CharSequence statistics);

    void showVideo(boolean show);
}
