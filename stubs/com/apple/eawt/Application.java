/*
 * Stand-in for com.apple.eawt.Application, macOS's Java application API (absent outside macOS).
 * Own code written from the calls in de.pelmetra.mac.MacOSApplication: it keeps the handlers
 * that are set, and lets the host (example, test) fire the quit, preferences and open-files events.
 */
package com.apple.eawt;

public class Application {
    private static final Application APPLICATION = new Application();

    private QuitHandler quitHandler;
    private PreferencesHandler preferencesHandler;
    private OpenFilesHandler openFilesHandler;

    private Application() {
    }

    public static Application getApplication() {
        return APPLICATION;
    }

    /** Nothing to disable outside macOS. */
    public void disableSuddenTermination() {
    }

    public synchronized void setQuitHandler(QuitHandler handler) {
        quitHandler = handler;
    }

    public synchronized void setPreferencesHandler(PreferencesHandler handler) {
        preferencesHandler = handler;
    }

    public synchronized void setOpenFileHandler(OpenFilesHandler handler) {
        openFilesHandler = handler;
    }

    /** Fires a quit request; the handler answers on {@code response}. */
    public void fireQuitRequest(AppEvent.QuitEvent e, QuitResponse response) {
        QuitHandler handler;
        synchronized (this) {
            handler = quitHandler;
        }
        if (handler == null) {
            throw new IllegalStateException("no QuitHandler set");
        }
        handler.handleQuitRequestWith(e, response);
    }

    public void firePreferences(AppEvent.PreferencesEvent e) {
        PreferencesHandler handler;
        synchronized (this) {
            handler = preferencesHandler;
        }
        if (handler == null) {
            throw new IllegalStateException("no PreferencesHandler set");
        }
        handler.handlePreferences(e);
    }

    public void fireOpenFiles(AppEvent.OpenFilesEvent e) {
        OpenFilesHandler handler;
        synchronized (this) {
            handler = openFilesHandler;
        }
        if (handler == null) {
            throw new IllegalStateException("no OpenFilesHandler set");
        }
        handler.openFiles(e);
    }
}
