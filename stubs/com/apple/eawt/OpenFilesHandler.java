/*
 * Stand-in for com.apple.eawt.OpenFilesHandler, macOS's Java application API (absent outside
 * macOS). Own code written from the calls in de.pelmetra.mac.MacOSApplication.
 */
package com.apple.eawt;

public interface OpenFilesHandler {
    void openFiles(AppEvent.OpenFilesEvent e);
}
