/*
 * Registers macOS application handlers when constructed. A quit request goes ahead only if
 * PelmeTra.prepareExit returns true, and the Preferences menu opens the settings panel. Files
 * handed over by the system are sorted by extension into one licence file and a list of tournament
 * files. The tournament files are opened on the Swing event thread once PelmeTra.waitForInit has
 * returned.
 */
package de.pelmetra.mac;

import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.OpenFilesHandler;
import com.apple.eawt.PreferencesHandler;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;

import de.pelmetra.PelmeTra;
import de.pelmetra.lizenz.Lizenz;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class MacOSApplication {
    public MacOSApplication() {
        // This property only takes effect if it is set before any Swing menu bar is created.
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        Application appl = Application.getApplication();
        // This keeps the system from ending the process silently, so quitting always goes through
        // the quit handler below.
        appl.disableSuddenTermination();
        appl.setQuitHandler(new QuitHandler() {
            @Override
            public void handleQuitRequestWith(AppEvent.QuitEvent e, QuitResponse response) {
                if (PelmeTra.prepareExit()) {
                    response.performQuit();
                } else {
                    response.cancelQuit();
                }
            }
        });
        appl.setPreferencesHandler(new PreferencesHandler() {
            @Override
            public void handlePreferences(AppEvent.PreferencesEvent e) {
                PelmeTra.getFrame().showEinstellungenPanel();
            }
        });
        appl.setOpenFileHandler(new OpenFilesHandler() {

            @Override
            public void openFiles(AppEvent.OpenFilesEvent e) {
                File lizenzFile = null;
                List<File> turnierFiles = new ArrayList<>();
                for (File file : e.getFiles()) {
                    if (file.getName().endsWith(".r7l")) {
                        // If several .r7l files arrive, only the last one is kept; files with
                        // other extensions are ignored.
                        lizenzFile = file;
                    } else if (file.getName().endsWith(".r7t")) {
                        turnierFiles.add(file);
                    }
                }
                if (lizenzFile != null) {
                    if (Lizenz.readNeueLizenz(lizenzFile)) {
                        Lizenz.showLizenzbedingungen();
                    } else if (!Lizenz.isValid()) {
                        System.exit(-1);
                    }
                }
                PelmeTra.waitForInit();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        for(File file : turnierFiles) {
                            PelmeTra.getTurnierManager().turnierOeffnen(file);
                        }
                    }
                });
            }
        });
    }
}
