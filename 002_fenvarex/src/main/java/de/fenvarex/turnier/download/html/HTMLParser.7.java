/*
 * Builds an HTML fragment showing one team's match history in a tournament by filling text
 * templates with per-round rows and running totals. GetTeamHistory gets the team's entries as two
 * lists, one feeding the qualification section and one the final section. It walks each list once,
 * emitting a table row per match and adding up IMPs, score points, byes, bonuses and penalties,
 * then substitutes rows and totals into the table template. htmlText escapes tournament text such
 * as team names, class names and penalty remarks before it goes into the markup. Any failure while
 * building is rethrown as an UploadableException tagged as a team-history parse.
 */
package de.fenvarex.turnier.download.html;

import de.fenvarex.DBVLogable;
import de.fenvarex.UploadableException;
import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Durchgang;
import de.fenvarex.turnier.download.Klasse;
import de.fenvarex.turnier.download.Match;
import de.fenvarex.turnier.download.Segment;
import de.fenvarex.turnier.download.Strafpunkte;
import de.fenvarex.turnier.download.TeilnehmerUnit;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static members, so it is used without creating an instance.
 */
public final class HTMLParser {

    /**
     * Formats IMP totals, and score totals of non-SP20 classes, with at most one fraction digit
     * and a dot separator whatever the default locale; 12.0 prints as "12" and 7.5 as "7.5".
     */
    private static final DecimalFormat IMPFORMAT = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));

    /**
     * Escapes the five characters that are special in HTML text and attributes, so "A&B <x>"
     * becomes "A&amp;B &lt;x&gt;". Ampersands go through the same pass, so an existing entity is
     * escaped again rather than kept. Null is returned as null.
     */
    private static String htmlText(String s) {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the history page for the team with start number PNr in the class at index kl,
     * together with the tournament and that class.
     */
    public static HTMLInfo GetTeamHistory(DownloadTurnier t, int kl, int PNr) {
        try {
            Klasse kte = t.Klassen.get(kl);
            // -1 selects the first listed team; an empty team list throws, which ends in the
            // UploadableException below.
            if (PNr == -1)
                PNr = kte.Spieler.get(0).Startnr;
            TeilnehmerUnit tu = kte.Spieler.GetByStartnr(PNr);
            // The country class is "country country" plus the country index, so Land 3 gives
            // "country country3"; Land -1 means no country and leaves the placeholder empty.
            String tblpattern = getFromFile("TeamHisTbl.txt").replace("${country}", tu.Land > -1 ? "country country" + tu.Land : "").replace("${bamcls}", kte.getScoreart() == ScoringType.Scoreart.BaMatch ? "teamhistbam" : "");
            String segheadpattern = getFromFile("TeamHisSegHead.txt");
            String segpattern = getFromFile("TeamHisSegTd.txt");
            String trpattern = getFromFile("TeamHisTr.txt");
            String tdpattern = getFromFile("TeamHisTd.txt");
            String adjpattern = getFromFile("TeamHisAdj.txt");
            String HTMLString = "";
            DownloadTurnier.TeamMatchHistory du;
            Match ma;
            Segment se;
            // Largest segment count over every round of every class the team appears in; it fixes
            // the number of segment columns in all rows of both sections.
            int maxseg = 0;
            // Bye totals are kept apart for the final and qualification sections and are only
            // displayed, never added to the score totals.
            BigDecimal bye = BigDecimal.valueOf(0), byequali = BigDecimal.valueOf(0);
            StringBuilder strafe = new StringBuilder();
            StringBuilder strafequali = new StringBuilder();
            StringBuilder bonus = new StringBuilder();
            StringBuilder bonusquali = new StringBuilder();
            // Set when any class in the section is scored other than TeamIMPs; then every row of
            // that section gets SP cells, with &nbsp; for matches without VP.
            boolean hasVPQuali = false;
            boolean hasVPFin = false;
            // The first array drives the qualification rows and totals, the second the final ones;
            // both feed maxseg before any row is built.
            DownloadTurnier.TeamMatchHistory[][] mtcinfo = t.getClassesWithTeam(kl, PNr);
            for (DownloadTurnier.TeamMatchHistory thistm : mtcinfo[0]) {
                if (t.Klassen.get(thistm.klindx).getScoreart() != ScoringType.Scoreart.TeamIMPs)
                    hasVPQuali = true;
                for (Durchgang dg : t.Klassen.get(thistm.klindx).Durchgaenge)
                    if (dg.getMaxSeg() > maxseg) maxseg = dg.getMaxSeg();
            }
            // Distinct class indexes of the final entries; with more than one, final round labels
            // get the class name appended so rows of different classes can be told apart.
            List<Integer> fin_classes = new ArrayList<>();
            for (DownloadTurnier.TeamMatchHistory thistm : mtcinfo[1]) {
                if (t.Klassen.get(thistm.klindx).getScoreart() != ScoringType.Scoreart.TeamIMPs)
                    hasVPFin = true;
                if (!fin_classes.contains(thistm.klindx))
                    fin_classes.add(thistm.klindx);
                for (Durchgang dg : t.Klassen.get(thistm.klindx).Durchgaenge)
                    if (dg.getMaxSeg() > maxseg) maxseg = dg.getMaxSeg();
            }
            StringBuilder seghe = new StringBuilder();
            StringBuilder segfoot = new StringBuilder();
            // Segment headers and footer cells appear only when some round has more than one
            // segment; maxseg 3 yields headers numbered 1, 2, 3 and three empty footer cells.
            if (maxseg > 1)
                for (int i = 0; i < maxseg; i++) {
                    seghe.append(segheadpattern.replace("${SegNr}", i + 1 + ""));
                    segfoot.append("<td class='unnes'></td>");
                }
            // Underscore variants hold the opponent side of IMPs and score points.
            BigDecimal qualiimp = new BigDecimal(0), qualiimp_ = new BigDecimal(0), qualisp = new BigDecimal(0), qualisp_ = new BigDecimal(0);
            StringBuilder qualistr = new StringBuilder();
            // The qualification section is built only when the viewed class's Nr is positive;
            // otherwise qualistr stays empty and all quali totals stay zero.
            for (int d_ = 0; d_ < mtcinfo[0].length && kte.Nr > 0; d_++) {
                du = mtcinfo[0][d_];
                // Byes use the viewed class's scoring type, while bonuses and penalties below use
                // the scoring type of the entry's own class.
                for (Strafpunkte byes : du.Bye) {
                    byequali = byequali.add(BigDecimal.valueOf(byes.getBye(kte.getScoreart())));
                }
                // Each bonus both produces a visible adjustment row and raises qualisp; the row
                // spans 3 columns plus maxseg when segment columns are shown.
                for (Strafpunkte bonuses : du.Bonus) {
                    bonusquali.append(adjpattern.replace("${du}", du.rndnr + "").replace("${Desc}", "Bonuspunkte").replace("${Punkte}", "+" + bonuses.getBonus(t.Klassen.get(du.klindx).getScoreart())).replace("${cols}", 3 + (maxseg > 1 ? maxseg : 0) + ""));
                    qualisp = qualisp.add(BigDecimal.valueOf(bonuses.getBonus(t.Klassen.get(du.klindx).getScoreart())));
                }
                // Penalty remarks are escaped, the amount is printed with a leading minus and
                // subtracted from qualisp.
                for (Strafpunkte penalties : du.Pen) {
                    strafequali.append(adjpattern.replace("${du}", du.rndnr + "").replace("${Desc}", "Strafpunkte wegen " + htmlText(penalties.Bemerkung)).replace("${Punkte}", "-" + penalties.getStrafe(t.Klassen.get(du.klindx).getScoreart())).replace("${cols}", 3 + (maxseg > 1 ? maxseg : 0) + ""));
                    qualisp = qualisp.subtract(BigDecimal.valueOf(penalties.getStrafe(t.Klassen.get(du.klindx).getScoreart())));
                }
                // Entries without a match have already contributed their adjustments above but
                // produce no row.
                if (du.m == null) continue;
                ma = du.m;
                // If the team played as visitor, every figure below is read mirrored so the "+"
                // side is always the team's own.
                boolean home = ma.HNr == PNr;
                if (ma.hasVP()) {
                    qualisp = qualisp.add(BigDecimal.valueOf(home ? ma.getHomeSP(t.Klassen.get(du.klindx).getScoreart()) : ma.getVisitSP(t.Klassen.get(du.klindx).getScoreart())));
                    qualisp_ = qualisp_.add(BigDecimal.valueOf(home ? ma.getVisitSP(t.Klassen.get(du.klindx).getScoreart()) : ma.getHomeSP(t.Klassen.get(du.klindx).getScoreart())));
                }
                // a match that continues in a later entry of the same round counts its IMPs only once
                boolean nextrndsamematch = false;
                // The lookahead runs only for Flag 1 matches and stops at the first entry of
                // another round number, so it relies on entries of one round being adjacent.
                // Example: two adjacent round-4 entries, both A against B with Flag 1: the first
                // finds the second and skips its IMPs, the second finds nothing later and adds
                // them, so the pair counts once.
                if (ma.Flag == 1 && d_ + 1 < mtcinfo[0].length)
                    for (int i = d_ + 1; i < mtcinfo[0].length && mtcinfo[0][i].rndnr == mtcinfo[0][d_].rndnr && !nextrndsamematch; i++)
                        nextrndsamematch = ((mtcinfo[0][i].m.HNr == ma.HNr) && (mtcinfo[0][i].m.VNr == ma.VNr)) || ((mtcinfo[0][i].m.HNr == ma.VNr) && (mtcinfo[0][i].m.VNr == ma.HNr));
                // The boolean passed to the IMP getters equals home, true on the home side and
                // false on the visiting side.
                if (!nextrndsamematch)
                    if (home) {
                        qualiimp = qualiimp.add(BigDecimal.valueOf(ma.GetHomeIMPNum(true)));
                        qualiimp_ = qualiimp_.add(BigDecimal.valueOf(ma.GetVisitIMPNum(true)));
                    } else {
                        qualiimp = qualiimp.add(BigDecimal.valueOf(ma.GetVisitIMPNum(false)));
                        qualiimp_ = qualiimp_.add(BigDecimal.valueOf(ma.GetHomeIMPNum(false)));
                    }
                String bxte = trpattern.replace("${Durchgang}", du.rndnr + "");
                bxte = bxte.replace("${OwnTeam}", htmlText(tu.Teamname));
                bxte = bxte.replace("${countryh}", tu.Land > -1 ? "country country" + tu.Land : "");
                // The opponent is looked up in the entry's own class, not the viewed one; if it is
                // not found, its name and country stay blank and ${mtc} becomes -1.
                TeilnehmerUnit oppteam = t.Klassen.get(du.klindx).Spieler.GetByStartnr(home ? ma.VNr : ma.HNr);
                bxte = bxte.replace("${OppTeam}", oppteam == null ? "" : htmlText(oppteam.Teamname));
                bxte = bxte.replace("${countryv}", (oppteam != null && oppteam.Land > -1) ? "country country" + oppteam.Land : "");
                // ${IMP+} is the team's side, ${IMP-} the opponent's, and ${IMP-Unf} the
                // opponent's value fetched with false as the second argument.
                bxte = bxte.replace("${IMP+}", (home ? ma.GetHomeIMP(home, true) : ma.GetVisitIMP(home, true)) + "");
                bxte = bxte.replace("${IMP-}", (!home ? ma.GetHomeIMP(home, true) : ma.GetVisitIMP(home, true)) + "");
                bxte = bxte.replace("${IMP-Unf}", (!home ? ma.GetHomeIMP(home, false) : ma.GetVisitIMP(home, false)) + "");
                String sptd = "";
                // Without VP classes in the section ${SP} becomes empty, dropping the SP cells
                // from every row of that section.
                if (hasVPQuali)
                    sptd = tdpattern.replace("${SP+}", ma.hasVP() ? (home ? ma.getHomeSPString(kte.getScoreart()) : ma.getVisitSPString(kte.getScoreart())) : "&nbsp;").replace("${SP-}", ma.hasVP() ? (!home ? ma.getHomeSPString(kte.getScoreart()) : ma.getVisitSPString(kte.getScoreart())) : "&nbsp;").replace("${seg}", "0");
                bxte = bxte.replace("${SP}", sptd);
                StringBuilder segte = new StringBuilder();
                if (maxseg > 1) {
                    // Every row gets exactly maxseg segment cells. Example: maxseg 4, AnzSegmente
                    // 3, getSegCount 2 gives two filled cells, one empty cell from this loop and
                    // one padding cell below.
                    for (int i = 0; i < Math.min(maxseg, ma.AnzSegmente); i++) {
                        if (i < ma.getSegCount()) {
                            se = ma.getUsableSegmente().get(i);
                            segte.append(segpattern.replace("${SegIMP+}", home ? se.GetHomeIMP(home, true) : se.GetVisitIMP(false, true)).replace("${SegIMP-}", !home ? se.GetHomeIMP(home, true) : se.GetVisitIMP(home, true)).replace("${seg}", i + ""));
                        } else
                            segte.append("<td></td>");
                    }
                    // Pads matches with fewer segments than the widest round so columns stay
                    // aligned with the header.
                    if (ma.AnzSegmente < maxseg)
                        for (int i = 0; i < maxseg - ma.AnzSegmente; i++)
                            segte.append("<td></td>");
                }
                // Empty when maxseg is at most 1, so rows then carry no segment columns.
                bxte = bxte.replace("${SegCont}", segte);
                bxte = bxte.replace("${kl}", du.klindx + "");
                bxte = bxte.replace("${rnd}", du.rndindx + "");
                // Gets the match index unless the opponent was not found, in which case -1 is
                // written.
                bxte = bxte.replace("${mtc}", oppteam == null ? "-1" : ma.indx + "");
                qualistr.append(bxte);
            }
            BigDecimal finsp = new BigDecimal(0), finimp = new BigDecimal(0), finimp_ = new BigDecimal(0), finsp_ = new BigDecimal(0);
            StringBuilder realstr = new StringBuilder();
            // Mirrors the qualification loop with its own accumulators and adjustment builders,
            // and runs whatever the viewed class's Nr is.
            for (int d_ = 0; d_ < mtcinfo[1].length; d_++) {
                du = mtcinfo[1][d_];
                for (Strafpunkte byes : du.Bye) {
                    bye = bye.add(BigDecimal.valueOf(byes.getBye(kte.getScoreart())));
                }
                for (Strafpunkte bonuses : du.Bonus) {
                    // Round labels here carry the class name in parentheses when final entries
                    // come from more than one class.
                    bonus.append(adjpattern.replace("${du}", du.rndnr + (fin_classes.size() > 1 ? " (" + htmlText(t.Klassen.get(du.klindx).Bezeichnung) + ")" : "")).replace("${Desc}", "Bonuspunkte").replace("${Punkte}", "+" + bonuses.getBonus(t.Klassen.get(du.klindx).getScoreart())).replace("${cols}", 3 + (maxseg > 1 ? maxseg : 0) + ""));
                    finsp = finsp.add(BigDecimal.valueOf(bonuses.getBonus(t.Klassen.get(du.klindx).getScoreart())));
                }
                for (Strafpunkte penalties : du.Pen) {
                    strafe.append(adjpattern.replace("${du}", du.rndnr + (fin_classes.size() > 1 ? " (" + htmlText(t.Klassen.get(du.klindx).Bezeichnung) + ")" : "")).replace("${Desc}", "Strafpunkte wegen " + htmlText(penalties.Bemerkung)).replace("${Punkte}", "-" + penalties.getStrafe(t.Klassen.get(du.klindx).getScoreart())).replace("${cols}", 3 + (maxseg > 1 ? maxseg : 0) + ""));
                    finsp = finsp.subtract(BigDecimal.valueOf(penalties.getStrafe(t.Klassen.get(du.klindx).getScoreart())));
                }
                // As in the qualification loop, adjustments are counted before entries without a
                // match are skipped.
                if (du.m == null) continue;
                ma = du.m;
                boolean home = ma.HNr == PNr;
                if (ma.hasVP()) {
                    finsp = finsp.add(BigDecimal.valueOf(home ? ma.getHomeSP(t.Klassen.get(du.klindx).getScoreart()) : ma.getVisitSP(t.Klassen.get(du.klindx).getScoreart())));
                    finsp_ = finsp_.add(BigDecimal.valueOf(home ? ma.getVisitSP(t.Klassen.get(du.klindx).getScoreart()) : ma.getHomeSP(t.Klassen.get(du.klindx).getScoreart())));
                }
                // a match that continues in a later entry of the same round counts its IMPs only once
                boolean nextrndsamematch = false;
                // Same same-round lookahead as above, so a Flag 1 match split over adjacent
                // entries adds its IMPs only once, at its last entry.
                if (ma.Flag == 1 && d_ + 1 < mtcinfo[1].length)
                    for (int i = d_ + 1; i < mtcinfo[1].length && mtcinfo[1][i].rndnr == mtcinfo[1][d_].rndnr && !nextrndsamematch; i++)
                        nextrndsamematch = ((mtcinfo[1][i].m.HNr == ma.HNr) && (mtcinfo[1][i].m.VNr == ma.VNr)) || ((mtcinfo[1][i].m.HNr == ma.VNr) && (mtcinfo[1][i].m.VNr == ma.HNr));
                if (!nextrndsamematch)
                    if (home) {
                        finimp = finimp.add(BigDecimal.valueOf(ma.GetHomeIMPNum(true)));
                        finimp_ = finimp_.add(BigDecimal.valueOf(ma.GetVisitIMPNum(true)));
                    } else {
                        finimp = finimp.add(BigDecimal.valueOf(ma.GetVisitIMPNum(false)));
                        finimp_ = finimp_.add(BigDecimal.valueOf(ma.GetHomeIMPNum(false)));
                    }
                // The label gets the class name in parentheses only when fin_classes holds more
                // than one class, for example "5 (B)".
                String bxte = trpattern.replace("${Durchgang}", du.rndnr + (fin_classes.size() > 1 ? " (" + htmlText(t.Klassen.get(du.klindx).Bezeichnung) + ")" : ""));
                bxte = bxte.replace("${OwnTeam}", htmlText(tu.Teamname));
                bxte = bxte.replace("${countryh}", tu.Land > -1 ? "country country" + tu.Land : "");
                TeilnehmerUnit oppteam = t.Klassen.get(du.klindx).Spieler.GetByStartnr(home ? ma.VNr : ma.HNr);
                bxte = bxte.replace("${OppTeam}", oppteam == null ? "" : htmlText(oppteam.Teamname));
                bxte = bxte.replace("${countryv}", (oppteam != null && oppteam.Land > -1) ? "country country" + oppteam.Land : "");
                bxte = bxte.replace("${IMP+}", (home ? ma.GetHomeIMP(home, true) : ma.GetVisitIMP(home, true)) + "");
                bxte = bxte.replace("${IMP-}", (!home ? ma.GetHomeIMP(home, true) : ma.GetVisitIMP(home, true)) + "");
                bxte = bxte.replace("${IMP-Unf}", (!home ? ma.GetHomeIMP(home, false) : ma.GetVisitIMP(home, false)) + "");
                String sptd = "";
                // hasVPFin, not hasVPQuali, decides whether final rows carry SP cells.
                if (hasVPFin)
                    sptd = tdpattern.replace("${SP+}", ma.hasVP() ? (home ? ma.getHomeSPString(kte.getScoreart()) : ma.getVisitSPString(kte.getScoreart())) : "&nbsp;").replace("${SP-}", ma.hasVP() ? (!home ? ma.getHomeSPString(kte.getScoreart()) : ma.getVisitSPString(kte.getScoreart())) : "&nbsp;").replace("${seg}", "0");
                bxte = bxte.replace("${SP}", sptd);
                StringBuilder segte = new StringBuilder();
                if (maxseg > 1) {
                    for (int i = 0; i < Math.min(maxseg, ma.AnzSegmente); i++) {
                        if (i < ma.getSegCount()) {
                            se = ma.getUsableSegmente().get(i);
                            segte.append(segpattern.replace("${SegIMP+}", home ? se.GetHomeIMP(home, true) : se.GetVisitIMP(false, true)).replace("${SegIMP-}", !home ? se.GetHomeIMP(home, true) : se.GetVisitIMP(home, true)).replace("${seg}", i + ""));
                        } else
                            segte.append("<td></td>");
                    }
                    if (ma.AnzSegmente < maxseg)
                        for (int i = 0; i < maxseg - ma.AnzSegmente; i++)
                            segte.append("<td></td>");
                }
                bxte = bxte.replace("${SegCont}", segte);
                bxte = bxte.replace("${kl}", du.klindx + "");
                bxte = bxte.replace("${rnd}", du.rndindx + "");
                bxte = bxte.replace("${mtc}", oppteam == null ? "-1" : ma.indx + "");
                realstr.append(bxte);
            }
            // One option per team of the viewed class, labelled "start number: name", with the
            // shown team preselected.
            StringBuilder optionply = new StringBuilder();
            for (TeilnehmerUnit p : kte.Spieler)
                optionply.append(String.format("<option value='%d'%s>%d: %s</option>", p.Startnr, p.Startnr == tu.Startnr ? " selected" : "", p.Startnr, htmlText(p.Teamname)));
            // Carry-over is added only to the final score total, after the loops, so it has no
            // adjustment row; it is shown separately through ${co} with two decimals.
            finsp = finsp.add(BigDecimal.valueOf(tu.getCO()));
            // String.replace swaps every occurrence, and each later replacement also scans
            // fragments already inserted, so the second ${kl} fills any ${kl} that came in with
            // them. SP20 classes print score totals with two decimals, others through IMPFORMAT.
            // The bye sign depends on whether the sum is above zero, so 2.5 prints as "+2.50".
            // ${adjcl} is empty only with no final penalty, bonus, bye or carry-over; ${colsum} is
            // maxseg plus 12, e.g. 14 with two segments; ${qualihead} names the class of the first
            // qualification entry.
            HTMLString = tblpattern
                    .replace("${kl}", kl + "")
                    .replace("${TeamOptions}", optionply)
                    .replace("${PEN}", strafe)
                    .replace("${BON}", bonus)
                    .replace("${PENQuali}", strafequali)
                    .replace("${BONQuali}", bonusquali)
                    .replace("${TName}", htmlText(tu.Teamname))
                    .replace("${co}", String.format(Locale.US, "%.2f", tu.getCO()))
                    .replace("${cols}", 3 + (maxseg > 1 ? maxseg : 0) + "")
                    .replace("${Bye}", (bye.doubleValue() > 0 ? "+" : "-") + String.format(Locale.US, "%.2f", bye.doubleValue()))
                    .replace("${ByeQuali}", (byequali.doubleValue() > 0 ? "+" : "-") + String.format(Locale.US, "%.2f", byequali.doubleValue()))
                    .replace("${adjcl}", strafe.length() == 0 && bonus.length() == 0 && bye.doubleValue() == 0 && tu.getCO() == 0 ? "" : "thistadj")
                    .replace("${showco}", tu.getCO() == 0 ? "" : "thisco")
                    .replace("${showbye}", bye.doubleValue() == 0 ? "" : "thisbye")
                    .replace("${adjclquali}", strafequali.length() == 0 && bonusquali.length() == 0 && byequali.doubleValue() == 0 ? "" : "thistadjquali")
                    .replace("${showbyequali}", byequali.doubleValue() == 0 ? "" : "thisbyequali")
                    .replace("${bamcls}", kte.getScoreart() == ScoringType.Scoreart.BaMatch ? "teamhistbam" : "")
                    .replace("${spcolspan}", kte.getScoreart() == ScoringType.Scoreart.BaMatch ? "" : "colspan=\"3\"")
                    .replace("${IMP+}", IMPFORMAT.format(finimp.doubleValue()) + "")
                    .replace("${IMP-}", IMPFORMAT.format(finimp_.doubleValue()) + "")
                    .replace("${SP+}", kte.getType().isSP20() ? String.format(Locale.US, "%.2f", finsp.doubleValue()) : IMPFORMAT.format(finsp.doubleValue()) + "")
                    .replace("${SP-}", kte.getType().isSP20() ? String.format(Locale.US, "%.2f", finsp_.doubleValue()) : IMPFORMAT.format(finsp_.doubleValue()) + "")
                    .replace("${IMPQuali+}", IMPFORMAT.format(qualiimp.doubleValue()) + "")
                    .replace("${IMPQuali-}", IMPFORMAT.format(qualiimp_.doubleValue()) + "")
                    .replace("${SPQuali+}", kte.getType().isSP20() ? String.format(Locale.US, "%.2f", qualisp.doubleValue()) : IMPFORMAT.format(qualisp.doubleValue()) + "")
                    .replace("${SPQuali-}", kte.getType().isSP20() ? String.format(Locale.US, "%.2f", qualisp_.doubleValue()) : IMPFORMAT.format(qualisp_.doubleValue()) + "")
                    .replace("${SegHead}", seghe)
                    .replace("${SegFoot}", segfoot)
                    .replace("${TR}", realstr)
                    .replace("${TRQuali}", qualistr)
                    .replace("${kl}", kl + "")
                    .replace("${colsum}", (maxseg + 12) + "")
                    .replace("${qualihead}", (mtcinfo[0].length == 0 ? "" : htmlText(t.Klassen.get(mtcinfo[0][0].klindx).Bezeichnung)))
                    .replace("${multicls}", mtcinfo[0].length == 0 ? "" : "thistmulticls")
                    .replace("${combinedspcls}", (hasVPFin || hasVPQuali) ? "spmatch" : "")
                    .replace("${qualispcls}", hasVPQuali ? "spmatch" : "")
                    .replace("${spcls}", hasVPFin ? "spmatch" : "");
            // The result is returned with loadjquery set to true.
            HTMLInfo ret = new HTMLInfo(HTMLString, t, kte);
            ret.loadjquery = true;
            return ret;
        } catch (Exception e) {
            // Every exception, including ones from missing teams or classes, is wrapped with the
            // Teamhist parse type, the tournament ID and kl.
            throw new UploadableException(e, DBVLogable.ParseType.Teamhist, t.getID(), kl, 0, -1, 0);
        }

    }
}
