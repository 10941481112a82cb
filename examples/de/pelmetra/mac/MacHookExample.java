package de.pelmetra.mac;

import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.QuitResponse;

import de.pelmetra.PelmeTra;

import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Does the host's part for the macOS hook: PelmeTra creates MacOSApplication, then macOS (here
 * the com.apple.eawt stand-in) fires a quit, a preferences and an open-files event. PelmeTra's
 * stand-in prints what it was asked. (A .r7l licence file is not fired here: the licence check
 * refuses it and ends the program.)
 */
public class MacHookExample {
    public static void main(String[] args) throws Exception {
        new MacOSApplication();
        Application app = Application.getApplication();

        QuitResponse response = new QuitResponse() {
            @Override
            public void performQuit() {
                System.out.println("macOS: quit performed");
            }

            @Override
            public void cancelQuit() {
                System.out.println("macOS: quit cancelled");
            }
        };

        System.out.println("== quit, PelmeTra has unsaved work");
        PelmeTra.setExitErlaubt(false);
        app.fireQuitRequest(new AppEvent.QuitEvent(), response);

        System.out.println("== preferences");
        app.firePreferences(new AppEvent.PreferencesEvent());

        System.out.println("== open files Clubturnier.r7t, Notizen.txt");
        app.fireOpenFiles(new AppEvent.OpenFilesEvent(
                List.of(new File("Clubturnier.r7t"), new File("Notizen.txt"))));
        SwingUtilities.invokeAndWait(() -> { }); // let the Swing thread open the tournament

        System.out.println("== quit, PelmeTra may exit");
        PelmeTra.setExitErlaubt(true);
        app.fireQuitRequest(new AppEvent.QuitEvent(), response);
    }
}
