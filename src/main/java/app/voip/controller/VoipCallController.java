package app.voip.controller;

import android.content.Context;

import app.call.CallController;

/**
 * The voice/video call controller of the app: a CallController whose signalling goes through
 * CallManager (CallController.onMessage and publishStatus expect this type). WebRtcClient is the
 * one implementation.
 */
public abstract class VoipCallController extends CallController {
    public VoipCallController(Context context) {
        // The context goes to CallController; no state of its own is held here.
        super(context);
    }
}
