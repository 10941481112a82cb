/*
 * Stand-in for de.pelmetra.lizenz.Lizenz, the licence check of the PelmeTra desktop program
 * that loads the macOS hook (a host program that is not rebuilt here). Only the static members
 * that de.pelmetra.mac.MacOSApplication calls. The licence check stays in force: this stand-in
 * accepts no licence file and holds no valid licence. It prints and records what it was asked.
 */
package de.pelmetra.lizenz;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Lizenz {
    private static final List<String> ASKED = Collections.synchronizedList(new ArrayList<>());

    /** What the licence check was asked, in order. */
    public static List<String> asked() {
        return ASKED;
    }

    private static void ask(String was) {
        ASKED.add(was);
        System.out.println("Lizenz asked: " + was);
    }

    public static boolean readNeueLizenz(File file) {
        ask("readNeueLizenz(" + file.getName() + ") -> false");
        return false;
    }

    public static void showLizenzbedingungen() {
        ask("showLizenzbedingungen()");
    }

    public static boolean isValid() {
        ask("isValid() -> false");
        return false;
    }
}
