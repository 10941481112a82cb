/*
 * Stand-in for com.apple.eawt.AppEvent and its nested events, macOS's Java application API
 * (absent outside macOS). Own code written from the calls in de.pelmetra.mac.MacOSApplication.
 */
package com.apple.eawt;

import java.io.File;
import java.util.List;

public abstract class AppEvent {

    public static class QuitEvent extends AppEvent {
    }

    public static class PreferencesEvent extends AppEvent {
    }

    public static class OpenFilesEvent extends AppEvent {
        private final List<File> files;

        public OpenFilesEvent(List<File> files) {
            this.files = List.copyOf(files);
        }

        public List<File> getFiles() {
            return files;
        }
    }
}
