/*
 * Tests the handlers that constructing MacOSApplication installs on com.apple.eawt.Application.
 * Each test fires quit, preferences or open-files events and reads the calls that PelmeTra and
 * Lizenz record in their asked() lists. setUp clears both lists and installs the handlers again
 * before each test. The quit tests read the handler's answer through the QuitResponse below. The
 * licence case ends the program, so it runs in a child JVM started from OpenLizenzFile and is
 * judged by its exit code and printed output.
 */
package de.pelmetra.mac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.QuitResponse;

import de.pelmetra.PelmeTra;
import de.pelmetra.lizenz.Lizenz;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The handlers that MacOSApplication sets on macOS's Application. */
class MacOSApplicationTest {
    /**
     * One entry per call the quit handler makes on response. It starts empty because each test
     * gets a new instance.
     */
    private final List<String> quitAnswers = new ArrayList<>();
    private final QuitResponse response = new QuitResponse() {
        @Override
        public void performQuit() {
            quitAnswers.add("performQuit");
        }

        @Override
        public void cancelQuit() {
            quitAnswers.add("cancelQuit");
        }
    };

    @BeforeEach
    void setUp() {
        // Both lists are reached statically and outlive a test, so they are cleared before the
        // handlers are installed again.
        PelmeTra.asked().clear();
        Lizenz.asked().clear();
        // Only the constructor's effect is needed: it installs the handlers on the shared
        // Application.
        new MacOSApplication();
    }

    @Test
    void quitIsPerformedWhenPelmeTraMayExit() {
        // With exit allowed, prepareExit answers true and the handler performs the quit.
        PelmeTra.setExitErlaubt(true);
        Application.getApplication().fireQuitRequest(new AppEvent.QuitEvent(), response);
        assertEquals(List.of("prepareExit() -> true"), PelmeTra.asked());
        assertEquals(List.of("performQuit"), quitAnswers);
    }

    @Test
    void quitIsCancelledWhenPelmeTraMayNotExit() {
        PelmeTra.setExitErlaubt(false);
        Application.getApplication().fireQuitRequest(new AppEvent.QuitEvent(), response);
        assertEquals(List.of("prepareExit() -> false"), PelmeTra.asked());
        assertEquals(List.of("cancelQuit"), quitAnswers);
    }

    @Test
    void preferencesShowTheSettingsPanel() {
        Application.getApplication().firePreferences(new AppEvent.PreferencesEvent());
        assertEquals(List.of("getFrame().showEinstellungenPanel()"), PelmeTra.asked());
    }

    @Test
    void openedTournamentFilesGoToTheTournamentManagerOnTheSwingThread() throws Exception {
        // Only the two .r7t files are expected to reach turnierOeffnen; the text file is skipped.
        Application.getApplication().fireOpenFiles(new AppEvent.OpenFilesEvent(List.of(
                new File("Liga.r7t"), new File("Notizen.txt"), new File("Pokal.r7t"))));
        // An empty task that is waited for on the Swing thread cannot finish before the tasks
        // queued ahead of it, so the opens have run when it returns.
        SwingUtilities.invokeAndWait(() -> { }); // the hook opens them later on the Swing thread
        assertEquals(List.of("waitForInit()",
                "getTurnierManager().turnierOeffnen(Liga.r7t) on the Swing thread",
                "getTurnierManager().turnierOeffnen(Pokal.r7t) on the Swing thread"), PelmeTra.asked());
        assertTrue(Lizenz.asked().isEmpty(), "no licence file, no licence check");
    }

    @Test
    void licenceFileIsRefusedAndTheProgramEnds() throws Exception {
        // The child uses the running JVM's java binary and class path, headless, so it loads the
        // same classes without a display.
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process child = new ProcessBuilder(java, "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), OpenLizenzFile.class.getName())
                .redirectErrorStream(true).start();
        // All output is read before waiting, with the error stream merged, so a full pipe cannot
        // stall the child.
        String out = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(child.waitFor(60, TimeUnit.SECONDS), out);

        // System.exit(-1) reaches the parent as an exit status. Both sides are masked to the low
        // byte, so 255 and -1 compare equal.
        assertEquals(-1 & 0xff, child.exitValue() & 0xff, out); // System.exit(-1)
        assertTrue(out.contains("Lizenz asked: readNeueLizenz(Neu.r7l) -> false"), out);
        assertTrue(out.contains("Lizenz asked: isValid() -> false"), out);
        assertFalse(out.contains("showLizenzbedingungen"), out);
        assertFalse(out.contains("turnierOeffnen"), out);
        // "still running" would mean main went past the open-files event, that is, the program did
        // not end there.
        assertFalse(out.contains("still running"), out);
    }

    /** Runs in a child JVM: macOS opens a licence file and a tournament file with PelmeTra. */
    static class OpenLizenzFile {
        /**
         * Opens a licence file before a tournament file. The parent expects the refused licence to
         * end the JVM before the tournament file is opened and before the final print.
         */
        public static void main(String[] args) throws Exception {
            new MacOSApplication();
            Application.getApplication().fireOpenFiles(new AppEvent.OpenFilesEvent(List.of(
                    new File("Neu.r7l"), new File("Liga.r7t"))));
            SwingUtilities.invokeAndWait(() -> { });
            System.out.println("still running");
        }
    }
}
