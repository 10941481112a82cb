/*
 * Stand-in for com.apple.eawt.QuitResponse, macOS's Java application API (absent outside macOS).
 * Own code written from the calls in de.pelmetra.mac.MacOSApplication. The one who fires the
 * quit request (on macOS: the system; here: the example or test) supplies what the answers do.
 */
package com.apple.eawt;

public interface QuitResponse {
    void performQuit();

    void cancelQuit();
}
