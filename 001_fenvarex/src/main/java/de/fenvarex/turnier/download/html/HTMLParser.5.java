package de.fenvarex.turnier.download.html;

import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.download.Board;
import de.fenvarex.turnier.download.Boardergebnis;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Durchgang;
import de.fenvarex.turnier.download.Klasse;
import de.fenvarex.turnier.download.TeilnehmerUnit;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class HTMLParser {


    private static final DecimalFormat IMPFORMAT = new DecimalFormat("#.#",new DecimalFormatSymbols(Locale.US));
    

    // HTML-Seite mit Boardergebnissen erzeugen
    private static HTMLInfo GetBrdzttlPaar(DownloadTurnier t, int kl, int durch, int bid, String dbvnr,boolean showtricks) {
        Klasse kte = t.Klassen.get(kl);
        Durchgang d = kte.Durchgaenge.get(durch);
        if (bid== -1) bid = d.Boards.get(0).ID;
        String tblpattern = getFromFile("Diagram.txt");
        String respattern = getFromFile((kte.getArt()==ScoringType.Art.Individual) ? "IndiBoardzettelTbl.txt" : "PaarBoardzettelTbl.txt").replace("${kl}",kl+"").replace("${rnd}",durch+"").replace("${bid}",bid+"");
        String resbodypattern = getFromFile((kte.getArt()==ScoringType.Art.Individual) ? "IndiBoardzettelTbody.txt" : "PaarBoardzettelTbody.txt");
        String brdzttlpattern = getFromFile("BrdZttlMeta.txt");
        boolean hasBidding = false;
        List<Boardergebnis> gewscores = new ArrayList<>();
        Board b = d.GetBoardObject(bid);
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < b.Results.size(); i++) {
            Boardergebnis be = b.Results.get(i);
            String rtemp = resbodypattern.replace("${MPNS}",(be.Scoretype==-1) ? "-" : String.format(Locale.US,"%.01f", be.getNSMP(kte.getScoreart())));
            rtemp = rtemp.replace("${MPOW}",(be.Scoretype==-1) ? "-" : String.format(Locale.US,"%.01f", be.getOWMP(kte.getScoreart())));
            boolean sctype = (be.Scoretype==8) || (be.Scoretype==16) || (be.Scoretype==32);
            String rowclass = "";
            if (be.Scoretype==-1) rowclass = "notyetplayed"; else
                if ((be.Scoretype==8) || (be.Scoretype==16) || (be.Scoretype==32)) rowclass = "gewscore";
            if (be.isOwnBoardergebnis(kte, dbvnr)) rowclass+=" ownbrdres";
            if (be.VerfBoard < 0) rowclass+=" strikeout";
            if ((i>0) && (be.VerfBoard != b.Results.get(i-1).VerfBoard)) {
                if (b.Results.get(i-1).VerfBoard>=0) rowclass+= " newverfboard";
            }
            rtemp = rtemp.replace("${rowclass}",rowclass);
            if (sctype) gewscores.add(be);
            rtemp = rtemp.replace("${Contract}",be.Contract);
            rtemp = rtemp.replace("${Lead}",be.getLead());
            rtemp = rtemp.replace("${ResNS}", be.GetFormResult(true,IMPFORMAT));
            rtemp = rtemp.replace("${ResOW}",be.GetFormResult(false,IMPFORMAT));
            rtemp = rtemp.replace("${Res}",be.GetSingleFormResult(IMPFORMAT));
            rtemp = rtemp.replace("${PNrN}",be.PNrN+"");
            rtemp = rtemp.replace("${PNrO}",be.PNrO+"");
            rtemp = rtemp.replace("${PNrS}",be.PNrS+"");
            rtemp = rtemp.replace("${PNrW}",be.PNrW+"");
            rtemp = rtemp.replace("${kl}",kl+"").replace("${rnd}",durch+"").replace("${stnrn}",be.PNrN+"").replace("${stnro}",be.PNrO+"");
            rtemp = rtemp.replace("${stnrs}", be.PNrS+"").replace("${stnrw}",be.PNrW+"");
            rtemp = rtemp.replace("${bid}",bid+"").replace("${bresindx}", i+"");
            if ((be.Abspiele.size()>0) && (be.Reizungen.size()>0)) {
                rtemp = rtemp.replace("${bidplaycls}","biddingavail cardplayavail");
                rtemp = rtemp.replace("${bidplaymouseover}","hoverbid(this)");
                rtemp = rtemp.replace("${bidplaymouseout}","hidebidttip(this)");
                rtemp = rtemp.replace("${bidplayclick}","showBidPlay(this,event)");
                hasBidding = true;
            } else if (be.Reizungen.size()>0) {
                rtemp = rtemp.replace("${bidplaycls}","biddingavail");
                rtemp = rtemp.replace("${bidplaymouseover}","hoverbid(this)");
                rtemp = rtemp.replace("${bidplaymouseout}","hidebidttip(this)");
                rtemp = rtemp.replace("${bidplayclick}","showBidPlay(this,event)");
                hasBidding = true;
            } else {
                rtemp = rtemp.replace("${bidplaycls}","");
                rtemp = rtemp.replace("${bidplaymouseover}","");
                rtemp = rtemp.replace("${bidplayclick}","");
                rtemp = rtemp.replace("${bidplaymouseout}","");
            }
            res.append(rtemp);
        }
        StringBuilder options = new StringBuilder();
        int selvalue = 0, cnt=0;
        Integer[] nrs = new Integer[d.Boards.size()];
        for (Board be : d.Boards) {
            if ((be.ID != 999) && (be.Results.size()>0)) {
                options.append(String.format("<option value='%d' %s>%d</option>",be.ID,((b.ID==be.ID) ? "selected" : ""),be.Nr));
                if (b.ID==be.ID) selvalue = cnt;
                nrs[cnt] = be.ID;
                cnt++;
            }
        }
        String HTMLString = brdzttlpattern.replace("${kl}",kl+"").replace("${rnd}",durch+"").replace("${bid}",bid+"");
        HTMLString = HTMLString.replace("${Options}",options);
        if (selvalue < cnt-1) {
            HTMLString = HTMLString.replace("${Nr+}",d.GetBoardObject(nrs[selvalue+1]).Nr+"");
            HTMLString = HTMLString.replace("${cls+}","");
            HTMLString = HTMLString.replace("${onclick+}","showbrdzttl("+kl+","+durch+","+nrs[selvalue+1]+")");
        } else {
            HTMLString = HTMLString.replace("${Nr+}","");
            HTMLString = HTMLString.replace("${cls+}","inactive");
            HTMLString = HTMLString.replace("${onclick+}","");
          }
        if (selvalue >0) {
            HTMLString = HTMLString.replace("${Nr-}",d.GetBoardObject(nrs[selvalue-1]).Nr+"");
            HTMLString = HTMLString.replace("${cls-}","");
            HTMLString = HTMLString.replace("${onclick-}","showbrdzttl("+kl+","+durch+","+nrs[selvalue-1]+")");
        } else {
            HTMLString = HTMLString.replace("${Nr-}","");
            HTMLString = HTMLString.replace("${cls-}","inactive");
            HTMLString = HTMLString.replace("${onclick-}","");
       }
        String abr = "";
        switch (kte.getType().getScoreIntVal()) {
            case 0 : abr = "MP"; break;
            case 5: case 6: abr="Punkte"; break;
            default : abr="IMP";
        }
        if (b.Initdeal) {
            HTMLString = HTMLString.replace("${Diagram}",GetBoardTbl(b,tblpattern,kl,durch,showtricks));
            HTMLString = HTMLString.replace("${initdeal}","");
        } else {
            HTMLString = HTMLString.replace("${Diagram}","<div class='noinit fontm'>Keine Verteilung vorhanden</div>");
            HTMLString = HTMLString.replace("${initdeal}","brdzttlnodeal");
        }
        HTMLString = HTMLString.replace("${ResTbl}",respattern.replace("${Cont}",res).replace("${Datescore}",(b.HasDateScore(kte)) ? "Datumsscore: " + b.Results.get(0).DateScore : "") .replace("${Abrechnung}",abr));
        HTMLInfo re = new HTMLInfo(HTMLString,t,kte);
        re.bodyclass="contbrdzttl";
        re.loadjquery=true;
        re.addGetBrdZttlDiaTTip(b, showtricks);
        re.addGewScore(gewscores.toArray(new Boardergebnis[0]));
        re.addGetSpieler(kte.Spieler.toArray(new TeilnehmerUnit[0]));
        if (hasBidding) re.addBidPlay(kte, Arrays.asList(b),b.Results,durch);
        return re;
    }
}
