package com.melvedor.thinkapps.irctc;

/**
 * Callback for the app's dialogs: okResponse runs when the user accepts (see the popups in
 * Helpers).
 */
public interface IRCTCDialogResponse {
    void okResponse();
}
