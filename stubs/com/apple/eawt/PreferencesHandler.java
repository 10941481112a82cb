/*
 * Stand-in for com.apple.eawt.PreferencesHandler, macOS's Java application API (absent outside
 * macOS). Own code written from the calls in de.pelmetra.mac.MacOSApplication.
 */
package com.apple.eawt;

public interface PreferencesHandler {
    void handlePreferences(AppEvent.PreferencesEvent e);
}
