/*
 * Stores a participant's number, player names and team name, and joins the distinct non-empty
 * names into one display string.
 */
package de.fenvarex.turnier.download;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MicroTUnit implements Serializable {

    private static final long serialVersionUID = 1L;

    public MicroTUnit(int pnr, String[] namen, String tn) {
        PNr = pnr;
        Namen = namen;
        Teamname = tn;
    }

    public String[] Namen;
    public int PNr;
    public String Teamname;

    /**
     * Each name gets a leading delimiter and the first one is cut off: {"A","B","A",""} with ", "
     * gives "A, B". An all-empty list gives "".
     */
    public String getNamenString(String delimiter) {
        StringBuilder ret = new StringBuilder();
        for (String s : distinctNames()) {
            if (s != null && !s.equals("")) {
                ret.append(delimiter).append(s);
            }
        }
        return ret.length() == 0 ? "" : ret.substring(delimiter.length());
    }

    /**
     * Keeps the first occurrence of each name in order; null and "" are kept once too and are
     * filtered by the caller.
     */
    private List<String> distinctNames() {
        List<String> singleList = new ArrayList<>();
        for (String n : Namen) {
            if (!singleList.contains(n)) {
                singleList.add(n);
            }
        }
        return singleList;
    }

    /**
     * Also true for a zero-length array.
     */
    public boolean allNamesEmpty() {
        for (int i = 0; i < Namen.length; i++) {
            if (Namen[i] != null && !Namen[i].equals(""))
                return false;
        }
        return true;
    }

}
