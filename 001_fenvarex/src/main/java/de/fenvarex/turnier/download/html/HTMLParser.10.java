package de.fenvarex.turnier.download.html;

import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Durchgang;
import de.fenvarex.turnier.download.Klasse;
import de.fenvarex.turnier.download.Match;
import de.fenvarex.turnier.download.ResList;
import de.fenvarex.turnier.download.SmallResPlayer;
import de.fenvarex.turnier.download.TeilnehmerUnit;
import de.fenvarex.turnier.download.Turnierergebnis;
import java.math.BigDecimal;
import java.util.Locale;

/**
 * Builds HTML result pages for tournaments, among them the pair and team
 * result tables and their metadata pages.
 */
public final class HTMLParser
{

    private static String GetPaarResTblCont(DownloadTurnier t, int kl, ResList re, String head, boolean CP, int rnd, boolean multicol)
    {
        String punit = "", sunit = "";
        Klasse kte = t.Klassen.get(kl);
        switch (kte.getType().getScoreIntVal()) {
            case 0:
                punit = "MP";
                sunit = "%";
                break;
            case 1:
            case 3:
            case 4:
                sunit = "IMP/Board";
                punit = "IMP";
                break;
            case 2:
            case 7:
                sunit = "IMP";
                punit = "SP";
                break;
            default:
                sunit = "1/Board";
                punit = "Punkte";
                break;
        }
        String respattern = getFromFile("PaarResTbl.txt").replace("${Unit}", t.Klassen.get(kl).getArt() == ScoringType.Art.Individual ? "Spieler" : "Paar").replace("${CPHead}", CP ? "cphead" : "").replace("${PUnit}", punit).replace("${SecUnit}", sunit);
        String resbodypattern = getFromFile("PaarResTr.txt");
        StringBuilder bxte = new StringBuilder();
        for (Turnierergebnis te : re) {
            String rtemp = resbodypattern.replace("${Rang}", te.GetFormattedRang());
            TeilnehmerUnit tu = kte.Spieler.GetByStartnr(te.StartNr);
            rtemp = rtemp.replace("${country}", tu.Land > -1 ? "country country" + tu.Land : "");
            rtemp = rtemp.replace("${unit1}", punit).replace("${unit2}", sunit);
            rtemp = rtemp.replace("${PNr}", te.StartNr + "");
            StringBuilder na = new StringBuilder();
            final String del = " - </div><div class='nobr'>";
            for (SmallResPlayer srp : te.getNames(kte.Spieler)) {
                na.append(srp.Name).append(del);
            }
            na.delete(na.length() - del.length(), na.length());
            rtemp = rtemp.replace("${Namen}", na);
            rtemp = rtemp.replace("${MP}", te.getPrimValString(kte.getScoreart()));
            rtemp = rtemp.replace("${Pro}", te.getSecValString(kte.getScoreart()));
            int cpges = te.getCPGes(kte.Spieler);
            rtemp = rtemp.replace("${CP}", CP && cpges != 0 ? cpges / te.Spieler.length() + "" : "");
            rtemp = rtemp.replace("${CPHead}", CP && cpges != 0 ? "CP" : "");
            rtemp = rtemp.replace("${kl}", kl + "").replace("${stnr}", te.StartNr + "").replace("${rnd}", rnd + "");
            StringBuilder cols = new StringBuilder();
            StringBuilder mobcols = new StringBuilder();
            if (multicol) {
                double pkt = te.getPrim(kte.getScoreart());
                for (Durchgang d : kte.Durchgaenge) {
                    if (re.Rnd > 0 && re.Rnd < d.Nr) {
                        continue;
                    }
                    Turnierergebnis tres = d.Durchgangsergebnis.GetByPNr(te.StartNr);
                    if (tres == null) {
                        cols.append("<td class='unnes atpaar fontm paarval'>-</td>");
                        mobcols.append("<div class='atpaar fontm paarval'>-</div>");
                        continue;
                    }
                    pkt -= tres.getPrim(kte.getScoreart());
                    cols.append(String.format("<td class='unnes atpaar fontm paarval'>%s</td>", tres.getPrim(kte.getScoreart())));
                    mobcols.append(String.format("<div class='atpaar fontm paarval'>Rnd %d: %s</div>", d.Nr, tres.getPrim(kte.getScoreart())));
                }
                if (kte.hasCarryOver()) {
                    cols.insert(0, String.format(Locale.US, "<td class='unnes atpaar fontm paarval'>%.01f</td>", pkt));
                    mobcols.insert(0, String.format(Locale.US, "<div class='atpaar fontm paarval'>C/O: %.01f</div>", pkt));
                }
            }
            if (mobcols.length() != 0) {
                mobcols.insert(0, String.format("<td class='optshow' id='pairtr%d'>", te.StartNr)).append("</td>");
            }
            rtemp = rtemp.replace("${Cols}", cols);
            rtemp = rtemp.replace("${MobCols}", mobcols);
            bxte.append(rtemp);
        }
        StringBuilder heads = new StringBuilder();
        if (multicol) {
            if (kte.hasCarryOver()) {
                heads.append("<th class='fontm' align='center'>Carry Over</th>");
            }
            for (Durchgang d : kte.Durchgaenge) {
                heads.append(String.format("<th class='fontm' align='center' nowrap>Dg. %d</th>", d.Nr));
            }
        }
        respattern = respattern.replace("${Heads}", heads);
        return respattern.replace("${TR}", bxte).replace("${Head}", head);
    }

    private static HTMLInfo GetPaarRes(DownloadTurnier t, int kl, ResList re)
    {
        String respattern = getFromFile("PaarResMeta.txt").replace("${denyhover}", "");
        if (supportSecCol(t.Klassen.get(kl))) {
            respattern = respattern.replace("${showseccol}", "");
        } else {
            respattern = respattern.replace("${showseccol}", "pairnoseccol");
        }
        if (t.Klassen.get(kl).Endergebnis.getBezeichnungen().size() > 1) {
            respattern = respattern.replace("${multigroup}", "multigroupres");
        } else {
            respattern = respattern.replace("${multigroup}", "");
        }
        StringBuilder HTMLString = new StringBuilder();
        for (ResList.ErgebnisGruppe b : re.getBezeichnungen()) {
            HTMLString.append(GetPaarResTblCont(t, kl, re.getResListByGruppe(b), re.getBezeichnungen().size() > 1 ? b.Bezeichnung : "", false, t.Klassen.get(kl).GetRndIndxByNr(re.Rnd),
                    re.type == ResList.ResType.Zwischenstand && re.Rnd > 1 && t.Klassen.get(kl).HasMulticolres()));
        }
        HTMLInfo ret = new HTMLInfo(t,t.Klassen.get(kl));
        ret.html = respattern.replace("${TblCont}", HTMLString).replace("${Metahead}", re.GetBezeichnung(t.Klassen.get(kl)));
        ret.loadjquery = true;
        return ret;
    }

    private static HTMLInfo GetTeamRes(DownloadTurnier t, int kl)
    {
        Klasse kte = t.Klassen.get(kl);
        boolean cp = kte.hasCP(t);
        String respattern = getFromFile("TeamResMeta.txt").replace("${COCls}", kte.hasCarryOver() ? "teamcarryover" : "").replace("${CPCls}", cp ? "teamcp" : "").replace("${denyhover}", t.Klassen.get(kl).Durchgaenge.size() > 0 ? "" : "denyhover").replace("${IMPUCls}", kte.getScoreart() != ScoringType.Scoreart.TeamIMPs && kte.getScoreart() != ScoringType.Scoreart.BaMatch ? "" : "hideimpucol");
        if (kte.Endergebnis.getBezeichnungen().size() > 1) {
            respattern = respattern.replace("${multigroup}", "multigroupres");
        } else {
            respattern = respattern.replace("${multigroup}", "");
        }
        String headpattern = getFromFile("TeamResMetaHead.txt");
        StringBuilder HTMLString = new StringBuilder();
        for (ResList.ErgebnisGruppe b : kte.Endergebnis.getBezeichnungen()) {
            HTMLString.append(GetTeamResTblCont(t, kl, kte.Endergebnis.getResListByGruppe(b), kte.Endergebnis.getBezeichnungen().size() > 1 ? b.Bezeichnung : "", cp));
        }

        HTMLInfo ret = new HTMLInfo(t,kte);
        ret.html = respattern.replace("${TblCont}", HTMLString).replace("${TeamMetaHead}", headpattern.replace("${Metahead}", kte.Endergebnis.GetBezeichnung(kte)));
        ret.loadjquery = true;
        return ret;
    }

    private static String getMainTeamScoreUnit(Klasse kte)
    {
        switch (kte.getScoreart()) {
            case TeamIMPs:
                return "IMP";
            case BaMatch:
                return "Pkte";
            default:
                return "SP";
        }
    }

    private static String GetTeamResTblCont(DownloadTurnier t, int kl, ResList re, String head, boolean CP)
    {
        Klasse kte = t.Klassen.get(kl);
        String impu = kte.getType().withBAM() ? "Pkte" : "IMP";
        String trpattern = getFromFile("TeamResTr.txt").replace("${SPUnit}", getMainTeamScoreUnit(kte)).replace("${IMPU}", impu).replace("${IMPUDiff}", kte.getType().withBAM() ? "Pkte" : "&#916; IMP");
        String tblpattern = getFromFile("TeamResTbl.txt").replace("${SPUnit}", getMainTeamScoreUnit(kte)).replace("${IMPU}", impu).replace("${Head}", head);

        StringBuilder HTMLString = new StringBuilder();
        for (Turnierergebnis trer : re) {
            TeilnehmerUnit tu = kte.Spieler.GetByStartnr(trer.StartNr);
            String temp = trpattern.replace("${Rang}", trer.GetFormattedRang());
            temp = temp.replace("${TNr}", trer.StartNr + "");
            StringBuilder mna, na = new StringBuilder("<div class='teamplname'>");
            mna = new StringBuilder();
            int cnt = 0;
            for (SmallResPlayer tna : trer.getNames(kte.Spieler)) {
                na.append(tna.Name);
                mna.append(tna.Name);
                if (tna.getCP() > 0) {
                    na.append(String.format(" (%d CP)", tna.getCP()));
                    mna.append(String.format(" (%d CP)", tna.getCP()));
                }
                na.append(cnt % 2 == 0 ? ", " : "</div><div class='teamplname'>");
                mna.append(", ");
                cnt++;
            }
            if (trer.getNames(kte.Spieler).length > 0) {
                na = na.delete(cnt % 2 != 0 ? na.length() - 2 : na.length() - "</div><div class='teamplname'>".length(), na.length());
            }
            na.append("</div>");
            if (trer.getNames(kte.Spieler).length > 0) {
                mna = mna.delete(mna.length() - 2, mna.length());
            }
            temp = temp.replace("${Namen}", na);
            temp = temp.replace("${Namen}", na);
            temp = temp.replace("${MobNamen}", mna);
            temp = temp.replace("${IMPU}", impu);
            temp = temp.replace("${TName}", trer.Teamname);
            temp = temp.replace("${country}", tu.Land > -1 ? "country country" + tu.Land : "");
            final int[] info = kte.getTeamStats(tu.Startnr, re.Rnd);
            temp = temp.replace("${Bil}", "<nobr>" + info[1] + " / " + info[2] + " / " + info[3] + "</nobr>");
            temp = temp.replace("${MTCnt}", info[0] + "");
            int cpges = trer.getCPGes(kte.Spieler);
            temp = temp.replace("${CP}", CP && cpges != 0 ? cpges + "" : "");
            temp = temp.replace("${CPHead}", CP && cpges != 0 ? "CP" : "");
            temp = temp.replace("${IMPDiff}", getDiff(kte.getScoreart(), trer.getSec(kte.getScoreart()), trer.getIMPAway()));
            final Match lastmtc = kte.Durchgaenge.get(kte.Durchgaenge.size() - 1).Matches.GetByStNr(tu.Startnr);
            if (re.Rnd == -1 && kte.hasFinalRunde() && lastmtc != null && lastmtc.Flag == 1) {
                temp = temp.replace("${SP_or_Final}", "teamresfinalrow");
                boolean ishome = lastmtc.HNr == tu.Startnr;
                String str_line = "";
                int diff = (int) ((ishome ? lastmtc.GetHomeIMPNum(ishome) : lastmtc.GetVisitIMPNum(ishome)) - (ishome ? lastmtc.GetVisitIMPNum(!ishome) : lastmtc.GetHomeIMPNum(!ishome)));
                final int rang = trer.getRangWithouthShare();
                switch (rang) {
                    case 1:
                    case 2:
                        str_line = "Finale";
                        break;
                    case 3:
                    case 4:
                        str_line = "kleinen Finale";
                        break;
                    default:
                        str_line = "Spiel um Platz " + (rang % 2 == 1 ? rang : (rang - 1));
                        break;
                }
                str_line = (diff > 0 ? "Sieg" : "Niederlage") + " im<br>" + str_line + " (" + (diff > 0 ? "+" : "") + diff + " IMP)";
                temp = temp.replace("${SP_Final}", str_line).replace("${SP}", "");
            } else {
                temp = temp.replace("${SP}", kte.getScoreart() == ScoringType.Scoreart.TeamIMPs ? getDiff(kte.getScoreart(), trer.getSec(kte.getScoreart()), trer.getIMPAway()) : trer.getPrimValString(kte.getScoreart()));
                temp = temp.replace("${SP_Final}", "");
                temp = temp.replace("${SP_or_Final}", "");
            }
            temp = temp.replace("${CO}", tu.getCOString(kte.getScoreart()));
            temp = temp.replace("${IMP+}", trer.getSecValString(kte.getScoreart()));
            temp = temp.replace("${IMP-}", (int) trer.getIMPAway() + "");
            temp = temp.replace("${kl}", kl + "").replace("${stnr}", tu.Startnr + "");
            HTMLString.append(temp);
        }
        return tblpattern.replace("${TR}", HTMLString);
    }

    private static String getDiff(final ScoringType.Scoreart sc,final double d1,final double d2)
    {
        if (sc == ScoringType.Scoreart.Patton) {
            return String.valueOf((int) d1 - (int) d2);
        }
        if (BigDecimal.valueOf(d1).subtract(BigDecimal.valueOf(d2)).doubleValue() == (int) (BigDecimal.valueOf(d1).subtract(BigDecimal.valueOf(d2)).doubleValue())) {
            return String.format(Locale.US,"%d",(int) (BigDecimal.valueOf(d1).subtract(BigDecimal.valueOf(d2)).doubleValue()));
        } else {
            return String.format(Locale.US,"%s",(BigDecimal.valueOf(d1).subtract(BigDecimal.valueOf(d2)).doubleValue()));
        }
    }

    private static HTMLInfo GetTeamRes(DownloadTurnier t, int kl, ResList re)
    {
        String respattern = getFromFile("TeamResMeta.txt").replace("${COCls}", t.Klassen.get(kl).hasCarryOver() ? "teamcarryover" : "").replace("${CPCls}", "").replace("${denyhover}", "").replace("${IMPUCls}", t.Klassen.get(kl).getScoreart() != ScoringType.Scoreart.TeamIMPs && t.Klassen.get(kl).getScoreart() != ScoringType.Scoreart.BaMatch ? "" : "hideimpucol");
        if (t.Klassen.get(kl).Endergebnis.getBezeichnungen().size() > 1) {
            respattern = respattern.replace("${multigroup}", "multigroupres");
        } else {
            respattern = respattern.replace("${multigroup}", "");
        }
        String headpattern = getFromFile("TeamResMetaHead.txt");
        final StringBuilder HTMLString = new StringBuilder();
        for (ResList.ErgebnisGruppe b : re.getBezeichnungen()) {
            HTMLString.append(GetTeamResTblCont(t, kl, re.getResListByGruppe(b), re.getBezeichnungen().size() > 1 ? b.Bezeichnung : "", false));
        }
        HTMLInfo ret = new HTMLInfo(t,t.Klassen.get(kl));
        ret.html = respattern.replace("${TblCont}", HTMLString).replace("${TeamMetaHead}", headpattern.replace("${Metahead}", re.GetBezeichnung(t.Klassen.get(kl))));
        ret.loadjquery = true;
        return ret;
    }
}
