/*
 * Represents one team match between the home team HNr and the visitor VNr in a round, together
 * with its segments. IMP totals are kept as strings in tenths, optionally as two values split by
 * ";", and score points as integers whose scale depends on the scoring type. Carry-over is derived
 * as the match IMPs minus the sum of the segment IMPs. A match is read from and written to an
 * "MTC" line, and Initialize consumes the "SEG" lines that follow it.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.turnier.ScoringType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Match implements Serializable {
    private static final long serialVersionUID = 1L;

    public int HNr;
    public int VNr;
    /**
     * Tenths of an IMP as text; a ";" separates two values picked by the forhome flag.
     */
    String HIMP;
    String VIMP;
    public int Nr;

    public int Flag;
    int homesp;
    int visitsp;
    /**
     * Kept ordered by Nr through addSegment and SortSegments; Initialize appends without sorting.
     */
    private List<Segment> Segmente = new ArrayList<Segment>();
    public int Rnd;
    public int Turnier;
    public int AnzSegmente;
    public int AnzBoards;
    public int indx;
    public long Klasse;

    public boolean hasHMBef = false;
    public boolean hasVMBef = false;
    public boolean hasMAft = false;

    public void setIMP(String h, String v) {
        HIMP = h;
        VIMP = v;
    }

    public void setSP(int h, int v) {
        homesp = h;
        visitsp = v;
    }

    public long Klasse() {
        return Klasse;
    }

    public void setKlasse(long KlID) {
        Klasse = KlID;
    }

    /**
     * The returned index refers to the usable segments only, not to Segmente; -1 if no usable
     * segment holds the board.
     */
    public int getSegForBoardID(int id) {
        for (int i = 0; i < getUsableSegmente().size(); i++) {
            if (getUsableSegmente().get(i).containsBoardID(id))
                return i;
        }
        return -1;
    }

    public boolean containsBoardID(int id) {
        for (Segment s : Segmente) {
            if (s.containsBoardID(id))
                return true;
        }
        return false;
    }

    /**
     * Score points count only when Flag is 0 and homesp is non-negative; GetJSON writes HomeSP and
     * VisitSP only then.
     */
    public boolean hasVP() {
        if (Flag == 0 && homesp >= 0) {
            return true;
        }
        return false;
    }

    public boolean isSplit() {
        if (HIMP.contains(";") || VIMP.contains(";")) {
            return true;
        }
        return false;
    }

    /**
     * HIMP and VIMP are written raw inside quotes. Only usable segments are listed, and
     * getSegCount counts the same set, so the placeholder comma appears exactly when the array is
     * empty.
     */
    String GetJSON(ScoringType.Scoreart sc) {
        StringBuilder ret = new StringBuilder("{\"Nr\":").append(Nr).append(",\"HNr\":").append(HNr).append(",\"VNr\":")
                .append(VNr);
        if (hasVP()) {
            ret.append(",\"HomeSP\":").append(getHomeSP(sc)).append(",\"VisitSP\":").append(getVisitSP(sc));
        }
        ret.append(",\"HIMP\":\"").append(HIMP).append("\",\"VIMP\":\"").append(VIMP).append("\",\"Flag\":")
                .append(Flag).append(",\"AnzSegmente\":").append(AnzSegmente).append(",\"AnzBoards\":")
                .append(AnzBoards);
        if (hasCarryOver()) {
            ret.append(",\"HomeCO\":").append(getCOHome()).append(",\"VisitCO\":").append(getCOVisit());
        }
        ret.append(",\"Segmente\":[");
        for (Segment s : getUsableSegmente()) {
            ret.append(s.GetJSON()).append(",");
        }
        if (getSegCount() == 0)
            ret.append(",");
        return ret.substring(0, ret.length() - 1) + "]}";
    }

    public String getHomeSPString(ScoringType.Scoreart sc) {
        return sc.formatSP(getHomeSP(sc));
    }

    public String getVisitSPString(ScoringType.Scoreart sc) {
        return sc.formatSP(getVisitSP(sc));
    }

    /**
     * Under SP20 the stored value is in thousandths, otherwise in tenths: 15250 gives 15.25 and
     * 152 gives 15.2. Dividing by 10 or 1000 always terminates, so BigDecimal needs no rounding
     * mode.
     */
    public double getHomeSP(ScoringType.Scoreart sc) {
        if (sc.isSP20()) {
            return BigDecimal.valueOf(homesp).divide(new BigDecimal(1000)).doubleValue();
        } else {
            return BigDecimal.valueOf(homesp).divide(BigDecimal.TEN).doubleValue();
        }
    }

    public double getVisitSP(ScoringType.Scoreart sc) {
        if (sc.isSP20()) {
            return BigDecimal.valueOf(visitsp).divide(new BigDecimal(1000)).doubleValue();
        } else {
            return BigDecimal.valueOf(visitsp).divide(BigDecimal.TEN).doubleValue();
        }
    }

    /**
     * Overwrites the segment's Durchgang and Kampfnr with this match's Rnd and Nr, then re-sorts,
     * so the list stays ordered after each add.
     */
    public boolean addSegment(Segment e) {
        e.Durchgang = Rnd;
        e.Kampfnr = Nr;
        boolean ret = Segmente.add(e);
        SortSegments();
        return ret;
    }

    public void SortSegments() {
        Collections.sort(Segmente, new Comparator<Segment>() {
            @Override
            public int compare(Segment s1, Segment s2) {
                return Integer.compare(s1.Nr, s2.Nr);
            }
        });
    }

    /**
     * Requires VP scoring, a negative homesp and a positive Flag, the reverse of the hasVP
     * conditions.
     */
    public boolean isSandkasten(ScoringType sc) {
        if (sc.hasVP() && homesp < 0 && Flag > 0) {
            return true;
        }
        return false;
    }

    /**
     * Fetches the SEG lines for this class, round and match number from the download client.
     */
    public void Initialize() {
        Initialize(DBVDownloadClient.GetElement(Turnier, "SEG",
                new String[] { Klasse + "", Rnd + "", Nr + "" }));
    }

    /**
     * Removes leading lines whose first token is "SEG", turning each into a segment, and returns
     * the rest. The list must hold a non-SEG line after the segments, since get(0) on an empty
     * list throws IndexOutOfBoundsException.
     */
    public ArrayList<String> Initialize(ArrayList<String> initarr) {

        String cur = "";
        cur = initarr.get(0);
        while (cur.split("\\s+")[0].equals("SEG")) {
            initarr.remove(0);
            Segment tseg = Segment.getByDownload(cur);

            Segmente.add(tseg);
            cur = initarr.get(0);
        }
        return initarr;
    }

    /**
     * Uses HIMP for both sides. For "125;130", forhome picks 125 and gives 12.5; otherwise it
     * picks 130 and gives 13.0.
     */
    public double GetHomeIMPNum(boolean forhome) {
        if (HIMP.contains(";")) {
            return Double.parseDouble(HIMP.split(";")[(forhome ? 0 : 1)]) / 10;
        } else {
            return Double.parseDouble(HIMP) / 10;
        }
    }

    /**
     * Integer division drops the tenths: "125;130" with forhome and no wrap gives "12 (13)"; with
     * wrap it gives "<div>12</div><div>(13)</div>".
     */
    public String GetHomeIMP(boolean forhome, boolean wrap) {
        if (HIMP.contains(";")) {

            return ((wrap ? "<div>" : "") + Integer.parseInt(HIMP.split(";")[(forhome ? 0 : 1)]) / 10) + (wrap ? "</div><div>(" : " (") + Integer.parseInt(HIMP.split(";")[(forhome ? 1 : 0)]) / 10 + (wrap ? ")</div>" : ")");
        } else {
            return Integer.parseInt(HIMP) / 10 + "";
        }
    }

    public double GetVisitIMPNum(boolean forhome) {
        if (VIMP.contains(";")) {
            return Double.parseDouble(VIMP.split(";")[(forhome ? 0 : 1)]) / 10;
        } else {
            return Double.parseDouble(VIMP) / 10;
        }
    }

    public String GetVisitIMP(boolean forhome, boolean wrap) {
        if (VIMP.contains(";")) {
            return ((wrap ? "<div>" : "") + Integer.parseInt(VIMP.split(";")[(forhome ? 0 : 1)]) / 10) + (wrap ? "</div><div>(" : " (") + Integer.parseInt(VIMP.split(";")[(forhome ? 1 : 0)]) / 10 + (wrap ? ")</div>" : ")");
        } else {
            return Integer.parseInt(VIMP) / 10 + "";
        }
    }

    /**
     * Works in integer tenths so the subtraction avoids double drift. HIMP "300" with segments at
     * 12.0 and 15.0 gives 300 minus 270, so the carry-over is 3.0. All segments count, not just
     * usable ones.
     */
    public double getCOHome() {
        int imphome = (int) (10 * GetHomeIMPNum(true));
        int impshomeseg = 0;
        for (Segment s : Segmente) {
            impshomeseg += (int) (10 * s.getHomeIMPNum(true));
        }
        return (imphome - impshomeseg) / 10.0;
    }

    /**
     * Passes forhome false, so a split VIMP contributes its second value.
     */
    public double getCOVisit() {
        int impvisit = (int) (10 * GetVisitIMPNum(false));
        int impsvisitseg = 0;
        for (Segment s : Segmente) {
            impsvisitseg += (int) (10 * s.getVisitIMPNum(false));
        }
        return (impvisit - impsvisitseg) / 10.0;
    }

    /**
     * Only a positive carry-over on either side counts; zero or negative on both gives false.
     */
    public boolean hasCarryOver() {
        if (getCOHome() > 0 || getCOVisit() > 0)
            return true;
        return false;
    }

    /**
     * Builds a new list on each call, so callers that loop over it repeat the filtering.
     */
    public List<Segment> getUsableSegmente() {
        List<Segment> ret = new ArrayList<>();
        for (Segment s : Segmente) {
            if (s.isUsable())
                ret.add(s);
        }
        return ret;
    }

    /**
     * Returns the internal list itself, so a caller's changes alter this match.
     */
    public List<Segment> getSegmente() {
        return Segmente;
    }

    public int getSegCount() {
        return getUsableSegmente().size();
    }

    /**
     * Checks every segment and treats it as played when any board in its range has a nonzero score
     * or a contract at either table (NS and OW home pair numbers). Returns the highest such index,
     * or 0 when none was played, which is the same value as for the first segment.
     */
    public int getSegWithHighestBoardIDPlayed(Durchgang d) {
        List<Integer> usablesegs = new ArrayList<>();
        for (int i_s = 0; i_s < Segmente.size(); i_s++) {
            for (int b_offset = 0; b_offset < Segmente.get(i_s).AnzBoards; b_offset++) {
                Board b = d.GetBoardObject(Segmente.get(i_s).Board1 + b_offset);
                Boardergebnis b_open = b.Results.getByPNr(Segmente.get(i_s).H_PNrNS);
                Boardergebnis b_closed = b.Results.getByPNr(Segmente.get(i_s).H_PNrOW);
                if (b_open.Score != 0 || !(b_open.Contract.equals("")) || b_closed.Score != 0 || !(b_closed.Contract.equals(""))) {
                    usablesegs.add(i_s);
                    break;
                }
            }
        }
        if (usablesegs.isEmpty()) {
            return 0;
        } else {
            Collections.sort(usablesegs);
            return usablesegs.get(usablesegs.size() - 1);
        }
    }

    public Segment getByNr(int nr) {
        for (int i = 0; i < Segmente.size(); i++) {
            if (Segmente.get(i).Nr == nr)
                return Segmente.get(i);
        }
        return null;
    }

    /**
     * Token order matches the indices getByDownload reads (1 to 12), so the line round-trips.
     */
    public String getUploadString() {
        return "MTC " + Klasse + " " + Rnd + " " + HNr + " " + VNr + " " + HIMP + " " + VIMP + " " + AnzBoards + " "
                + AnzSegmente + " " + Nr + " " + Flag + " " + homesp + " " + visitsp;
    }

    /**
     * Klasse, Rnd, Nr, Turnier and the segments are left unchanged.
     */
    void update(Match m) {
        HNr = m.HNr;
        VNr = m.VNr;
        HIMP = m.HIMP;
        VIMP = m.VIMP;
        AnzBoards = m.AnzBoards;
        AnzSegmente = m.AnzSegmente;
        Flag = m.Flag;
        homesp = m.homesp;
        visitsp = m.visitsp;
    }

    /**
     * Needs at least 13 tokens with token 0 unread; Turnier is not set from the line.
     */
    static Match getByDownload(String cur) {
        Match mret = new Match();
        String[] stemp = cur.split("\\s+");
        mret.Klasse = Long.parseLong(stemp[1]);
        mret.Rnd = Integer.parseInt(stemp[2]);
        mret.HNr = Integer.parseInt(stemp[3]);
        mret.VNr = Integer.parseInt(stemp[4]);
        mret.HIMP = stemp[5];
        mret.VIMP = stemp[6];
        mret.AnzBoards = Integer.parseInt(stemp[7]);
        mret.AnzSegmente = Integer.parseInt(stemp[8]);
        mret.Nr = Integer.parseInt(stemp[9]);
        mret.Flag = Integer.parseInt(stemp[10]);
        mret.homesp = Integer.parseInt(stemp[11]);
        mret.visitsp = Integer.parseInt(stemp[12]);
        return mret;
    }
}
