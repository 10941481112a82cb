/*
 * Renders Butler result tables for a tournament class as HTML. It loads text templates with
 * getFromFile and replaces their ${...} placeholders. The class-wide GetButler walks the class's
 * final Butler list. When there is more than one Durchgang, it adds one detail cell per Durchgang
 * or segment, taking values from that Durchgang's own Butler list or, if that list is empty, from
 * the Butler fields of the pair's match segments. Each detail value is subtracted from the pair's
 * total, and the remainder fills the CO column. The overload with a Durchgang index renders that
 * one Durchgang's list with per-segment cells only, and two private helper families turn an IMP
 * difference into 25- or 20-point victory points.
 */
package de.fenvarex.turnier.download.html;

import de.fenvarex.DBVLogable;
import de.fenvarex.UploadableException;
import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Durchgang;
import de.fenvarex.turnier.download.Klasse;
import de.fenvarex.turnier.download.Match;
import de.fenvarex.turnier.download.ResList;
import de.fenvarex.turnier.download.Segment;
import de.fenvarex.turnier.download.SmallResPlayer;
import de.fenvarex.turnier.download.Turnierergebnis;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final public class HTMLParser {
    /**
     * Formats with at most one decimal digit and a '.' separator regardless of the default locale,
     * e.g. 12.0 gives "12" and 7.46 gives "7.5".
     */
    private final static DecimalFormat IMPFORMAT = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));

	/**
	 * Returns the winner's points for a positive diff and the loser's for a negative one, using
	 * the absolute difference for the lookup; zero boards short-circuits to 15 for both sides.
	 */
	private static int getVP25(int diff, int brds) {
	    if (brds == 0)
	    	return 15;

	    int[] l = getVP25Entry(diff < 0 ? -diff : diff, brds);
	    if (diff > 0)
	    	return l[1];
	    return l[0];
	}
	
	private static int[] getVP25Entry(int diff, int brds)
	{
	    // The row is chosen by board count, and the threshold position reached by diff decides
	    // both sides' points.
	    int[] skala = getVP25Skala(brds);
    	int indx = getVP25indx(skala, diff);
    	// With 16-entry rows, e.g. brds 8 and diff 6: thresholds 1 and 5 are passed, index is 3,
    	// nmatch is 13, giving {13, 17}; diff 0 gives {15, 15}.
    	int nmatch = skala.length - indx;
    	// Once nmatch drops to 5 or below the winner is held at 25, so the pair no longer adds up
    	// to 30 (diff above the last threshold gives nmatch 0 and {0, 25}).
    	int[] ret = { nmatch, nmatch > 5 ? (30 - nmatch) : 25 };
	    return ret;
	}
	
	/**
	 * Returns the first row whose leading board limit is at least brds; counts above the last
	 * limit fall back to the last row.
	 */
	private static int[] getVP25Skala(int brds)
	{
	    // first column: maximum number of boards, then the IMP thresholds
	    int[][] vp25 = {
	        {6, 1, 4, 7, 9, 12, 15, 17, 20, 22, 25, 28, 32, 35, 38, 43},
	        {7, 1, 5, 7, 10, 13, 16, 19, 22, 24, 27, 31, 35, 38, 42, 47},
	        {8, 1, 5, 8, 11, 14, 17, 20, 23, 26, 29, 33, 37, 41, 45, 50},
	        {9, 1, 5, 9, 12, 15, 18, 21, 24, 28, 31, 35, 39, 44, 48, 53},
	        {10, 1, 6, 9, 12, 15, 18, 21, 25, 29, 33, 37, 41, 45, 50, 55},
	        {12, 1, 6, 9, 12, 16, 20, 24, 28, 32, 36, 40, 45, 50, 55, 61},
	        {14, 2, 7, 10, 14, 18, 22, 26, 30, 34, 38, 43, 48, 54, 60, 66},
	        {16, 2, 7, 11, 15, 19, 23, 27, 31, 36, 41, 46, 52, 58, 64, 71},
	        {20, 2, 8, 12, 16, 21, 26, 31, 36, 41, 47, 53, 59, 65, 72, 79},
	        {24, 3, 9, 14, 19, 24, 29, 34, 39, 45, 51, 57, 64, 71, 79, 87},
	        {28, 3, 10, 15, 20, 25, 31, 37, 43, 49, 55, 61, 68, 76, 85, 94},
	        {32, 3, 10, 16, 22, 28, 34, 40, 46, 52, 58, 65, 73, 82, 91, 100},
	        {36, 3, 11, 17, 23, 29, 36, 43, 50, 57, 64, 71, 79, 88, 97, 106},
	        {40, 3, 11, 18, 25, 32, 39, 46, 53, 60, 68, 76, 84, 93, 102, 112},
	        {48, 4, 12, 20, 28, 36, 44, 52, 60, 68, 76, 84, 93, 102, 112, 123}
	    };
	    for (int b = 0; b < vp25.length; b++)
	    {
	        if (brds <= vp25[b][0])
	            return vp25[b];
	    }
	    return vp25[vp25.length - 1];
	}
	
	private static int getVP25indx(int[] skala, int diff)
	{
	    // Starts at 1 because column 0 holds the board limit, not a threshold.
	    int index = 1;
	    // Stops at the first threshold not below diff, or at skala.length when diff exceeds every
	    // threshold.
	    while (index < skala.length && diff > skala[index])
	        index++;
	    return index;
	}

	/**
	 * getVP20Entry works in hundredths on a 0..2000 range; the winner gets vp/100 and the loser
	 * its complement, so both sides sum to 20.00, and diff 0 yields 10.00.
	 */
	private static double getVP20(int diff, int brds)
    {
        double ret;
	  	int vp = getVP20Entry(Math.abs(diff),brds);

    	if (diff > 0)
        	ret = vp / 100.0;
    	else
        	ret = (2000 - vp) / 100.0;
    	return ret;
    }
    
    private static int getVP20Entry(int diff, int boards)
    {
      	// B scales the curve with the square root of the board count, e.g. 16 boards give B = 60.
      	double B = 15.0*Math.sqrt(boards);
      	// TAU is the golden-ratio conjugate, about 0.618, and DENOM is 1 - TAU^3, about 0.764.
      	double TAU = (Math.sqrt(5.0)-1.0)/2.0;
      	double DENOM = 1.0-TAU*TAU*TAU;
      	int i=0;
      	List<Integer> V = new ArrayList<Integer>();
      	int MAX = 2000;
    	// V[i] is the score for an IMP difference of i: V[0] is 1000, and the value rises until
    	// TAU^(3i/B) falls to TAU^3, that is near i = B, where it is capped at 2000 and the loop
    	// ends.
    	do {
        	V.add((int) Math.min(MAX, Math.round(MAX/2+(MAX/2)*(1.0-Math.pow(TAU,3*i/B))/DENOM)));
    	} while(V.get(i++) < MAX);

	    // Differences beyond the built table get the full 2000.
	    if (diff >= V.size())
        	return 2000;
        return V.get(diff);
    }

    public static HTMLInfo GetButler(DownloadTurnier t, int kl) {
        try {
            Klasse kte = t.Klassen.get(kl);
            // The unit label becomes "Pkte" for Patton scoring, otherwise "CrossIMP" when the
            // class has no date score, else "IMP"; the per-board label switches to "X-IMP" in the
            // cross case.
            boolean isCrossIMPs = !kte.hasDateScore();
            String impu = (kte.getScoreart() == ScoringType.Scoreart.Patton) ? "Pkte" : (isCrossIMPs ? "CrossIMP\n" : "IMP");
            String imppbu = isCrossIMPs ? "X-IMP" : impu;
            String respattern;
            respattern = HTMLParser.getFromFile("ButlerResTbl.txt");
            respattern = respattern.replace("${Headline}", "Butlerwertung");
            // The fullbutler class is only set when there are several Durchgaenge, matching the
            // detail cells added below.
            respattern = respattern.replace("${fullbutler}", kte.Durchgaenge.size() > 1 ? "fullbutler" : "");

            respattern = respattern.replace("${IMPU}", impu);

            /* HTML for rows */
            String resbodypattern;
            resbodypattern = HTMLParser.getFromFile("ButlerResTr.txt");
            resbodypattern = resbodypattern.replace("${IMPU}", impu);
            resbodypattern = resbodypattern.replace("${IMPPBU}", imppbu);

            String resth = HTMLParser.getFromFile("ButlerResTh.txt");
            String restd = HTMLParser.getFromFile("ButlerResTd.txt");
            String detbtn = HTMLParser.getFromFile("ButlerSegBtn.txt");
            String optrpattern = HTMLParser.getFromFile("ButlerResMobileDetailTr.txt");
            String optdpattern = HTMLParser.getFromFile("ButlerResMobileDetailTd.txt");

            String rtemp;

            /* Zeilen */
            StringBuilder bxte = new StringBuilder();
            boolean butlercocls = false;
            for (Turnierergebnis te : kte.EndButler) {

                // pkt starts as the pair's total and has every shown Durchgang or segment value
                // subtracted from it, so what is left is written as the CO value.
                BigDecimal pkt = BigDecimal.valueOf((te.getPrim(kte.getScoreart())));

                rtemp = resbodypattern.replace("${Rang}", te.GetFormattedRang());
                rtemp = rtemp.replace("${regscore}", te.GetFormattedRang().equals("") ? "" : "butlerregscore");
                rtemp = rtemp.replace("${PNr}", "" + te.StartNr);
                rtemp = rtemp.replace("${index}", "" + te.StartNr);

                StringBuilder na = new StringBuilder();
                // Each name is followed by the 27-character separator " - </div><div
                // class='nobr'>", and the delete strips the trailing one; an empty name list makes
                // the delete start below zero and throw, which ends in the catch block.
                for (SmallResPlayer srp : te.getNames(kte.Spieler))
                    na.append(srp.Name).append(" - </div><div class='nobr'>");
                na.delete(na.length() - 27, na.length());

                rtemp = rtemp.replace("${Namen}", na);
                rtemp = rtemp.replace("${IMP}", te.getPrimValString(kte.getScoreart()));
                rtemp = rtemp.replace("${IMPPB}", te.getSecValString(kte.getScoreart()));
                rtemp = rtemp.replace("${Boards}", IMPFORMAT.format(te.getIMPAway()));


                StringBuilder tetd = new StringBuilder();
                StringBuilder mobrow = new StringBuilder();
                if (kte.Durchgaenge.size() > 1) {
                    tetd.append(detbtn.replace("${index}",""+te.StartNr));
                    // Each Durchgang contributes getMaxSeg cells to both the desktop row and the
                    // mobile detail row, so the columns line up with the header built after the
                    // loop.
                    for (Durchgang d : kte.Durchgaenge) {
                        int maxseg = d.getMaxSeg();
                        Turnierergebnis ttemp;
                        // A non-empty Durchgang Butler list is preferred over recomputing from
                        // match segments.
                        if (!d.Durchgangsbutler.isEmpty()) {
                            ttemp = d.Durchgangsbutler.GetByPNr(te.StartNr);
                            // A pair absent from this Durchgang gets dashes and nothing
                            // subtracted, so its whole share stays in CO.
                            if (ttemp == null) {
                                for (int i = 0; i < maxseg; i++)
                                {
                                    tetd.append(restd.replace("${IMP}", "-"));
                                    // Odd Durchgang numbers are tagged firsub and even ones
                                    // secsub, alternating the mobile cell style.
                                    mobrow.append(optdpattern.replace("${type}", d.Nr%2!=0 ? "firsub" : "secsub").replace("${IMP}", "-"));
                                }
                                continue;
                            }
                            // The Durchgang total is subtracted once, even when its segments are
                            // shown individually below.
                            pkt = pkt.subtract(BigDecimal.valueOf(ttemp.getPrim(kte.getScoreart())));
                            if (maxseg == 1)
                            {
                                tetd.append(restd.replace("${IMP}", ttemp.getPrimValString(kte.getScoreart())));
                                mobrow.append(optdpattern.replace("${type}", d.Nr%2!=0 ? "firsub" : "secsub").replace("${IMP}", ttemp.getPrimValString(kte.getScoreart())));
                            }
                            else
                            {
                                for (int i = 0; i < maxseg; i++) {
                                    // intValue truncates toward zero, e.g. 3.7 shows as 3 and -3.7
                                    // as -3.
                                    tetd.append(restd.replace("${IMP}", ttemp.SegButler[i] == null ? "-" : "" + ttemp.SegButler[i].intValue()));
                                    mobrow.append(optdpattern.replace("${type}",d.Nr%2!=0 ? "firsub" : "secsub").replace("${IMP}", ttemp.SegButler[i] == null ? "-" : "" + ttemp.SegButler[i].intValue()));
                                }
                            }
                        }
                        else {
                            // The match lookup key is StartNr divided by 100 with integer
                            // division, e.g. 1203 gives 12.
                            Match[] m = d.Matches.GetArrayByStNr(te.StartNr / 100);
                            int segIndex = -1;
                            Double[] segs = new Double[maxseg];
                            if (m.length > 0) {
                                for (int i = 0; i < maxseg; i++) {
                                    Segment s = null;
                                    // The first match's segment i is tried first; if it is missing
                                    // or lacks Butler data, the first match whose segment i is
                                    // usable and has Butler data is used instead.
                                    if (m[0].getSegCount() > i)
                                        s = m[0].getSegmente().get(i);
                                    if (s == null || !s.hasButler()) {
                                        for (Match match : m) {
                                            if (match.getSegCount() > i) {
                                                if (!match.getSegmente().get(i).isUsable() || !match.getSegmente().get(i).hasButler())
                                                    continue;
                                                s = match.getSegmente().get(i);
                                                break;
                                            }
                                        }
                                    }
                                    // segIndex is raised once per pass before any skip, so it
                                    // always equals i and a segment without Butler data leaves a
                                    // null slot.
                                    segIndex++;
                                    if (s == null || !s.hasButler())
                                        continue;

                                    // The pair may sit in any of the four seats; if no seat
                                    // matches, the slot stays null, and when several match, the
                                    // later check wins.
                                    if (s.H_PNrNS == te.StartNr)
                                        segs[segIndex] = s.H_BNS;
                                    if (s.V_PNrNS == te.StartNr)
                                        segs[segIndex] = s.V_BNS;
                                    if (s.H_PNrOW == te.StartNr)
                                        segs[segIndex] = s.H_BOW;
                                    if (s.V_PNrOW == te.StartNr)
                                        segs[segIndex] = s.V_BOW;
                                }
                            }
                            for (int i = 0; i < maxseg; i++) {
                                // wenn Butler fehlt muss CO angepasst werden
                                if (segs[i] != null)
                                    pkt = pkt.subtract(BigDecimal.valueOf(segs[i]));

                                tetd.append(restd.replace("${IMP}", segs[i] == null ? "-" : "" + segs[i].intValue()));
                                mobrow.append(optdpattern.replace("${type}",d.Nr%2!=0 ? "firsub" : "secsub").replace("${IMP}", segs[i] == null ? "-" : "" + segs[i].intValue()));
                            }
                        }

                    }
                    // mobrow is only wrapped in the mobile detail row when there were Durchgaenge
                    // to show; with one Durchgang nothing extra is appended.
                    if(mobrow.length() > 0)
                    {
                        mobrow = new StringBuilder(optrpattern.replace("${index}", ""+te.StartNr).replace("${Detail}", mobrow).replace("${CO}",IMPFORMAT.format(pkt.doubleValue())));
                    }
                }

                rtemp = rtemp.replace("${Detail}", tetd).replace("${co}", IMPFORMAT.format(pkt.doubleValue()));
                // Any row whose remainder exceeds 0.2 in either direction marks the whole table
                // with the butlerco class; with a single Durchgang nothing is subtracted, so pkt
                // is the full total here.
                if(Math.abs(pkt.doubleValue())>0.2)
                    butlercocls = true;
                bxte.append(rtemp).append(mobrow);
            }


            /* Header */
            StringBuilder tetd = new StringBuilder();
            // Header names are the Durchgang number alone for single-segment Durchgaenge,
            // otherwise number.segment, e.g. "2.1", "2.2", "2.3".
            if (kte.Durchgaenge.size() > 1) {
                for (Durchgang d : kte.Durchgaenge)
                    for (int i = 1; i <= d.getMaxSeg(); i++)
                        tetd.append(resth.replace("${Name}", d.Nr + (d.getMaxSeg()==1 ? "" : "." + i)));
            }

            // Zeug einsetzen
            String HTMLString = respattern.replace("${butlertype}", "teambutler").replace("${TR}", bxte).replace("${Heads}", tetd).replace("${COcls}",butlercocls ? "butlerco" : "");
            HTMLInfo ret = new HTMLInfo(HTMLString, t,kte);
            ret.addSegBtnShow();


            return ret;
        }
        catch(Exception e)
        {
            // Any failure during rendering is rethrown tagged as a main Butler parse for this
            // tournament ID and class index.
            throw new UploadableException(e, DBVLogable.ParseType.MainButler,t.getID(), kl,0,-1,0);
        }
    }

    public static HTMLInfo GetButler(DownloadTurnier t, int kl, int durch) {
        try {
            Klasse kte = t.Klassen.get(kl);
            boolean isCrossIMPs = !kte.hasDateScore();
            String impu = (kte.getScoreart() == ScoringType.Scoreart.Patton) ? "Pkte" : (isCrossIMPs ? "CrossIMP\n" : "IMP");
            String imppbu = isCrossIMPs ? "X-IMP" : impu;
            // Everything below comes from this one Durchgang's Butler list; match segments are not
            // consulted.
            ResList rlist = kte.Durchgaenge.get(durch).Durchgangsbutler;
            String respattern;
            respattern = HTMLParser.getFromFile("ButlerResTbl.txt");
            respattern = respattern.replace("${Headline}", "Butlerwertung Durchgang " + rlist.Rnd);
            respattern = respattern.replace("${fullbutler}", rlist.MaxSeg > 1 ? "fullbutler" : "");

            respattern = respattern.replace("${IMPU}", impu);

            /* HTML for rows */
            String resbodypattern;
            resbodypattern = HTMLParser.getFromFile("ButlerResTr.txt");
            resbodypattern = resbodypattern.replace("${IMPU}", impu);
            resbodypattern = resbodypattern.replace("${IMPPBU}", imppbu);

            String detpattern = HTMLParser.getFromFile("ButlerResTd.txt");
            String detbtn = HTMLParser.getFromFile("ButlerSegBtn.txt");
            String headpattern = HTMLParser.getFromFile("ButlerResTh.txt");
            String optrpattern = HTMLParser.getFromFile("ButlerResMobileDetailTr.txt");
            String optdpattern = HTMLParser.getFromFile("ButlerResMobileDetailTd.txt");

            String rtemp;

            /* Zeilen */
            StringBuilder bxte = new StringBuilder();
            for (Turnierergebnis te : rlist) {
                rtemp = resbodypattern.replace("${Rang}", te.GetFormattedRang());
                rtemp = rtemp.replace("${regscore}", te.GetFormattedRang().equals("") ? "" : "butlerregscore");
                // CO does not apply to a single Durchgang, so the placeholder is blanked.
                rtemp = rtemp.replace("${co}", "");

                rtemp = rtemp.replace("${PNr}", "" + te.StartNr);
                rtemp = rtemp.replace("${index}", "" + te.StartNr);
                StringBuilder na = new StringBuilder();
                for (SmallResPlayer srp : te.getNames(kte.Spieler))
                    na.append(srp.Name).append(" - </div><div class='nobr'>");
                na.delete(na.length() - 27, na.length());

                rtemp = rtemp.replace("${Namen}", na);
                rtemp = rtemp.replace("${IMP}", te.getPrimValString(kte.getScoreart()));
                rtemp = rtemp.replace("${IMPPB}", te.getSecValString(kte.getScoreart()));
                // The board count is cast to int, truncating, unlike the one-decimal formatting of
                // the class-wide table.
                rtemp = rtemp.replace("${Boards}", "" + (int) te.getIMPAway());

                // The segment button and cells only appear when the Durchgang has more than one
                // segment; otherwise the detail placeholder becomes empty.
                StringBuilder bres = new StringBuilder(rlist.MaxSeg > 1 ? detbtn.replace("${index}", ""+te.StartNr) : "");
                StringBuilder mobrow = new StringBuilder();

                for (int i = 0; i < rlist.MaxSeg && rlist.MaxSeg > 1; i++)
                {
                    // Segment values are printed with their own string form, not truncated to
                    // whole numbers as in the class-wide table.
                    bres.append(detpattern.replace("${IMP}", te.SegButler[i] == null ? "-" : "" + te.SegButler[i]));
                    mobrow.append(optdpattern.replace("${type}","firsub").replace("${IMP}",te.SegButler[i] == null ? "-" : "" + te.SegButler[i]));
                }
                bxte.append(rtemp.replace("${Detail}", bres));
                // The mobile detail row is added only when segment cells exist, with its CO left
                // blank.
                if(mobrow.length() > 0)
                {
                    bxte.append(optrpattern.replace("${index}", ""+te.StartNr).replace("${Detail}", mobrow).replace("${CO}",""));
                }
            }

            /* Header */
            StringBuilder thead = new StringBuilder();
            // Header columns are named "Seg. 1", "Seg. 2", and so on, only for multi-segment
            // Durchgaenge.
            for (int i = 0; i < rlist.MaxSeg && rlist.MaxSeg > 1; i++)
                thead.append(headpattern.replace("${Name}", "Seg. " + (i + 1)));

            // Zeug einsetzen
            String HTMLString = respattern.replace("${butlertype}", "teambutler").replace("${TR}", bxte).replace("${Heads}", thead).replace("${COcls}","");
            HTMLInfo ret = new HTMLInfo(HTMLString, t,kte);
            ret.addSegBtnShow();
            return ret;
        }
        catch(Exception e)
        {
            // Failures are rethrown tagged as a Butler parse that also records the Durchgang
            // index.
            throw new UploadableException(e, DBVLogable.ParseType.Butler,t.getID(), kl,durch,-1,0);
        }
    }

}
