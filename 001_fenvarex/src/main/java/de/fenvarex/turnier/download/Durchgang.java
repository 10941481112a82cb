/*
 * Holds one round of a tournament class, built from a space-separated "RND" line, together with
 * its matches, boards, penalties and three result lists. Segments, board results, biddings and
 * card plays are first collected in flat staging lists; InitBoaMtc then moves them into matches,
 * boards and individual results, empties the staging lists and sorts everything. The board
 * lookups, the JSON builders and the carry-over check all read the structure InitBoaMtc has
 * assembled. GetUploadString and getByDownload write and read the same token order, so a round can
 * travel both ways through the text format.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.turnier.ScoringType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Durchgang implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each list is created in the constructor, tagged with its ResType and this round's number.
     */
    public ResList Durchgangsergebnis;
    public ResList Zwischenstand;
    public ResList Durchgangsbutler;

    public long Klasse;
    public long Turnier;
    public int Nr;
    public int Top = 0;
    public int AnzahlBoards;
    public int AnzBoardsgesamt;
    public int Flag = 0;
    public int Firstboard;
    public List<Board> Boards = new ArrayList<>();
    public MtcList Matches;
    public List<Strafpunkte> Strafe = new ArrayList<>();

    /**
     * Staging lists filled while loading; InitBoaMtc distributes their entries and leaves them
     * empty.
     */
    public List<Boardergebnis> Boardergebnisse = new ArrayList<>();
    public List<Segment> Segmente = new ArrayList<>();
    public List<Bidding> Reizungen = new ArrayList<>();
    public List<CardPlay> Abspiele = new ArrayList<>();

    public Durchgang(int nr) {
        Nr = nr;
        Matches = new MtcList(nr);
        Durchgangsergebnis = new ResList(ResList.ResType.Durchgangsergebnis, Nr);
        Durchgangsbutler = new ResList(ResList.ResType.Butler, Nr);
        Zwischenstand = new ResList(ResList.ResType.Zwischenstand, Nr);
    }

    /**
     * Builds JSON by hand. Every board and penalty is followed by a comma and the last character
     * is then swapped for "]": two boards give "[b1,b2," and then "[b1,b2]".
     */
    String GetJSON(ScoringType.Scoreart sc) {
        StringBuilder ret = new StringBuilder("{")
                .append("\"Nr\":").append(Nr)
                .append(",\"Top\":").append(Top)
                .append(",\"MaxSeg\":").append(getMaxSeg())
                .append(",\"AnzahlBoards\":").append(AnzahlBoards)
                .append(",\"AnzBoardsGesamt\":").append(AnzBoardsgesamt)
                .append(",\"Firstboard\":").append(Firstboard)
                .append(",\"Durchgangsergebnis\":").append(Durchgangsergebnis.GetJSON(sc))
                .append(",\"Zwischenstand\":").append(Zwischenstand.GetJSON(sc))
                .append(",\"Durchgangsbutler\":").append(Durchgangsbutler.GetJSON(sc))
                .append(",\"Matches\":").append(Matches.GetJSON(sc))
                .append(",\"Boards\":[");
        for (Board b : Boards) {
            ret.append(b.GetJSON(sc)).append(",");
        }
        // placeholder so the last character can always be replaced
        if (Boards.size() == 0)
            ret.append(",");
        ret.replace(ret.length() - 1, ret.length(), "]");
        ret.append(",\"Strafpunkte\":[");
        for (Strafpunkte s : Strafe) {
            ret.append(s.GetJSON(sc)).append(",");
        }
        if (Strafe.size() == 0)
            ret.append(",");
        // The substring drops the trailing comma (or the placeholder), and the closing text ends
        // both the penalty array and the object.
        return ret.substring(0, ret.length() - 1) + "]}";
    }

    /**
     * Returns a fragment that has no opening brace but ends with "]}" after the Boards array, so
     * the caller must supply the leading part of the object.
     */
    public String getMinJSON(ScoringType.Scoreart sc) {
        StringBuilder ret = new StringBuilder();
        ret.append("\"MaxSeg\":").append(getMaxSeg())
           .append(",\"Durchgangsergebnis\":").append(Durchgangsergebnis.GetJSON(sc))
           .append(",\"Zwischenstand\":").append(Zwischenstand.GetJSON(sc))
           .append(",\"Matches\":").append(Matches.GetJSON(sc))
           .append(",\"Boards\":[");
        for (Board b : Boards) {
            ret.append(b.GetJSON(sc)).append(",");
        }
        if (Boards.size() == 0)
            ret.append(",");
        ret.replace(ret.length() - 1, ret.length(), "]}");
        return ret.toString();

    }

    /**
     * Tokens after "RND" are in the same order that getByDownload reads them (indices 1 to 7), so
     * the line round-trips.
     */
    public String GetUploadString() {
        return "RND " + Klasse + " " + Nr + " " + AnzahlBoards + " " + Top + " " + AnzBoardsgesamt + " " + Firstboard + " " + Flag;
    }

    public long Klasse() {
        return Klasse;
    }

    public void setKlasse(long KlID) {
        Klasse = KlID;
    }

    /**
     * True as soon as any board reports a date score for the given class; false for a round
     * without boards.
     */
    public boolean hasDateScore(Klasse kt) {
        for (Board b : Boards)
            if (b.HasDateScore(kt))
                return true;
        return false;
    }

    public boolean showBrdZttl() {
        if (Boards.size() > 0)
            return true;
        return false;
    }

    /**
     * True only if at least one board has Initdeal set; an empty round gives false.
     */
    public boolean showDists() {
        if (Boards.size() == 0)
            return false;
        for (Board b : Boards)
            if (b.Initdeal)
                return true;
        return false;
    }

    /**
     * Must run after all staging lists are loaded. Matches are sorted first so segments attach in
     * match order. Boards are built from the results. Biddings and card plays are then hung on
     * those results, and last the boards are sorted and ranked.
     */
    public void InitBoaMtc(boolean livesort, boolean pair) {
        Matches.sort();
        // move the loaded segments into their matches
        for (int i = 0; i < Matches.size(); i++) {
            Match m = Matches.get(i);
            for (int s = 0; s < Segmente.size(); s++) {
                if (Segmente.get(s).Kampfnr == m.Nr) {
                    m.addSegment(Segmente.get(s));
                    // Removing shifts the next segment into index s, so s is decremented to avoid
                    // skipping it; segments whose Kampfnr matches no match stay in Segmente.
                    Segmente.remove(s);
                    s--;
                }
            }
            m.SortSegments();
            Matches.set(i, m);
        }
        // group board results by board, creating boards as needed
        while (Boardergebnisse.size() > 0) {
            Boardergebnis bt = Boardergebnisse.get(0);
            boolean foundboard = false;
            for (int b = 0; b < Boards.size() && !foundboard; b++) {
                if (Boards.get(b).ID == bt.ID) {
                    Boards.get(b).Results.add(bt);
                    foundboard = true;
                }
            }
            // The first result carrying an unseen board ID is passed to the new Board's
            // constructor rather than added to Results here; later results with that ID are
            // appended.
            if (!foundboard) {
                Board b = new Board(bt);
                Boards.add(b);
            }
            Boardergebnisse.remove(0);
        }
        Boardergebnisse.clear();
        // A bidding goes to the first result of its board whose PNrN equals the bidding's pNrN;
        // one with no matching board or result is dropped. Card plays below follow the same rule.
        while (Reizungen.size() > 0) {
            Bidding bt = Reizungen.get(0);
            for (int b = 0; b < Boards.size(); b++) {
                if (Boards.get(b).ID == bt.boardID) {
                    for (int r = 0; r < Boards.get(b).Results.size(); r++) {
                        if (Boards.get(b).Results.get(r).PNrN == bt.pNrN) {
                            Boards.get(b).Results.get(r).Reizungen.add(bt);
                            break;
                        }
                    }
                    break;
                }
            }
            Reizungen.remove(0);
        }
        Reizungen.clear();
        while (Abspiele.size() > 0) {
            CardPlay bt = Abspiele.get(0);
            for (int b = 0; b < Boards.size(); b++) {
                if (Boards.get(b).ID == bt.boardID) {
                    for (int r = 0; r < Boards.get(b).Results.size(); r++) {
                        if (Boards.get(b).Results.get(r).PNrN == bt.pNrN) {
                            Boards.get(b).Results.get(r).Abspiele.add(bt);
                            break;
                        }
                    }
                    break;
                }
            }
            Abspiele.remove(0);
        }
        Abspiele.clear();
        // Boards are ordered by their own compareTo; then par is set and results are sorted,
        // plainly for pair events or by match for team events.
        Collections.sort(Boards);
        for (int i = 0; i < Boards.size(); i++) {
            Board b = Boards.get(i);
            b.SetPar();
            if (pair) {
                b.Results.sort();
            } else {
                b.Results.sortTeam(Matches, livesort);
            }
        }
    }

    /**
     * Trims and parses the ID, so a non-numeric string throws NumberFormatException; returns a
     * list index, not the ID.
     */
    public int GetBoard(String id) {
        return GetBoard(Integer.parseInt(id.trim()));
    }

    public int getMaxSeg() {
        return Matches.getMaxSeg();
    }

    /**
     * Linear search by ID; -1 when no board has it.
     */
    public int GetBoard(int id) {
        for (int i = 0; i < Boards.size(); i++)
            if (Boards.get(i).ID == id)
                return i;
        return -1;
    }

    public boolean anyMatchHasCarryOver() {
        for (int i = 0; i < Matches.size(); i++) {
            if (Matches.get(i).hasCarryOver())
                return true;
        }
        return false;
    }

    /**
     * Returns the board itself, or null when the ID is absent.
     */
    public Board GetBoardObject(int id) {
        for (int i = 0; i < Boards.size(); i++)
            if (Boards.get(i).ID == id)
                return Boards.get(i);
        return null;
    }

    /**
     * Each of these three filters keeps a pair's entries whose bye, penalty or bonus amount under
     * normPunkte is positive; one entry can appear in more than one result.
     */
    public Strafpunkte[] GetByeForPair(int stnr) {
        List<Strafpunkte> ret = new ArrayList<>();
        for (Strafpunkte s : Strafe)
            if (s.PNr == stnr)
                if (s.getBye(ScoringType.Scoreart.normPunkte) > 0)
                    ret.add(s);
        return ret.toArray(new Strafpunkte[ret.size()]);

    }

    public Strafpunkte[] GetPenForPair(int stnr) {
        List<Strafpunkte> ret = new ArrayList<>();
        for (Strafpunkte s : Strafe)
            if (s.PNr == stnr)
                if (s.getStrafe(ScoringType.Scoreart.normPunkte) > 0)
                    ret.add(s);
        return ret.toArray(new Strafpunkte[ret.size()]);

    }

    public Strafpunkte[] GetBonusForPair(int stnr) {
        List<Strafpunkte> ret = new ArrayList<>();
        for (Strafpunkte s : Strafe)
            if (s.PNr == stnr)
                if (s.getBonus(ScoringType.Scoreart.normPunkte) > 0)
                    ret.add(s);
        return ret.toArray(new Strafpunkte[ret.size()]);

    }

    /**
     * Copies only the header numbers; Klasse, Nr, matches, boards and penalties are left
     * unchanged.
     */
    void update(Durchgang d) {
        AnzahlBoards = d.AnzahlBoards;
        Top = d.Top;
        AnzBoardsgesamt = d.AnzBoardsgesamt;
        Firstboard = d.Firstboard;
        Flag = d.Flag;

    }

    /**
     * Expects at least eight whitespace-separated tokens with token 0 unread; fewer throw
     * ArrayIndexOutOfBoundsException and non-numeric tokens throw NumberFormatException.
     */
    static Durchgang getByDownload(String cur) {
        String[] sp = cur.split("\\s+");

        Durchgang dret = new Durchgang(Integer.parseInt(sp[2]));
        dret.Klasse = Long.parseLong(sp[1]);
        dret.AnzahlBoards = Integer.parseInt(sp[3]);
        dret.Top = Integer.parseInt(sp[4]);
        dret.AnzBoardsgesamt = Integer.parseInt(sp[5]);
        dret.Firstboard = Integer.parseInt(sp[6]);
        dret.Flag = Integer.parseInt(sp[7]);

        return dret;
    }

    /**
     * A penalty is kept only when both its match number and its segment number agree.
     */
    public Strafpunkte[] getPenForSegment(int matchnr, int segmentnr) {
        List<Strafpunkte> ret = new ArrayList<>();
        for (Strafpunkte s : Strafe)
            if (s.Match == matchnr && s.Segment == segmentnr)
                ret.add(s);
        return ret.toArray(new Strafpunkte[ret.size()]);
    }
}
