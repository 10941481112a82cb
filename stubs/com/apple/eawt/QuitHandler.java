/*
 * Stand-in for com.apple.eawt.QuitHandler, macOS's Java application API (absent outside macOS).
 * Own code written from the calls in de.pelmetra.mac.MacOSApplication.
 */
package com.apple.eawt;

public interface QuitHandler {
    void handleQuitRequestWith(AppEvent.QuitEvent e, QuitResponse response);
}
