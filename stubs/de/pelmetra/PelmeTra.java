/*
 * Stand-in for de.pelmetra.PelmeTra, the PelmeTra desktop program that loads the macOS hook
 * (a host program that is not rebuilt here). Only the static members that
 * de.pelmetra.mac.MacOSApplication calls, and the frame and tournament manager they return with
 * just the called methods. It opens nothing: it prints and records what it was asked.
 */
package de.pelmetra;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

public class PelmeTra {
    private static final List<String> ASKED = Collections.synchronizedList(new ArrayList<>());
    private static final Frame FRAME = new Frame();
    private static final TurnierManager TURNIER_MANAGER = new TurnierManager();
    private static volatile boolean exitErlaubt = true;

    /** What PelmeTra was asked, in order (the host may clear it). */
    public static List<String> asked() {
        return ASKED;
    }

    /** The answer the next prepareExit() gives (the real program asks about unsaved work). */
    public static void setExitErlaubt(boolean erlaubt) {
        exitErlaubt = erlaubt;
    }

    private static void ask(String was) {
        ASKED.add(was);
        System.out.println("PelmeTra asked: " + was);
    }

    public static boolean prepareExit() {
        boolean antwort = exitErlaubt;
        ask("prepareExit() -> " + antwort);
        return antwort;
    }

    public static void waitForInit() {
        ask("waitForInit()");
    }

    public static Frame getFrame() {
        return FRAME;
    }

    public static TurnierManager getTurnierManager() {
        return TURNIER_MANAGER;
    }

    public static class Frame {
        public void showEinstellungenPanel() {
            ask("getFrame().showEinstellungenPanel()");
        }
    }

    public static class TurnierManager {
        public void turnierOeffnen(File file) {
            ask("getTurnierManager().turnierOeffnen(" + file.getName() + ")"
                    + (SwingUtilities.isEventDispatchThread() ? " on the Swing thread" : " off the Swing thread"));
        }
    }
}
