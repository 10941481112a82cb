package de.fenvarex.turnier.download.html;

import de.fenvarex.MinTur;
import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.download.Board;
import de.fenvarex.turnier.download.Boardergebnis;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Durchgang;
import de.fenvarex.turnier.download.Klasse;
import de.fenvarex.turnier.download.Match;
import de.fenvarex.turnier.download.MicroTUnit;
import de.fenvarex.turnier.download.Segment;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class HTMLParser{

	/** Formatierung fuer IMPs (eine Nachkommastelle). Das Ziffernformat ist
	 * vom Default-Locale unabhaengig: immer Punkt als Dezimaltrennzeichen. */
	private static final DecimalFormat IMPFORMAT=
		new DecimalFormat("#.#",new DecimalFormatSymbols(Locale.US));

	/**
	 * Builds the HTML page for a single team board record, filling the page templates with the
	 * results, bidding, player names and navigation links of one board.
	 */
	private static HTMLInfo GetBrdzttlTeam(DownloadTurnier t,int kl,int durch,int bid,String dbvnr,boolean showtricks){
		Klasse kte=t.Klassen.get(kl);
		Durchgang d=kte.Durchgaenge.get(durch);
		String tblpattern=getFromFile("Diagram.txt");
		String respattern=getFromFile("TeamBoardzettelTbl.txt").replace("${IMPUnit}",kte.getScoreart()==ScoringType.Scoreart.BaMatch ? "SP" : "IMP");
		String resbodypattern=getFromFile("TeamBoardzettelTbody.txt");
		String brdzttlpattern=getFromFile("BrdZttlMeta.txt");
		String rtemp;
		List<Boardergebnis> gewscores=new ArrayList<Boardergebnis>();
		boolean hasBidding=false;
		Boardergebnis open,closed;


		if(bid==-1) bid=d.Boards.get(0).ID;
		String paarwertungname=kte.getScoreart()==ScoringType.Scoreart.BaMatch ? "Paar MP" :
			(d.hasDateScore(kte) ? "Butler" : "Cross-IMPs");
		int homenr,visitnr;
		respattern=respattern.replace("${kl}",kl+"").replace("${rnd}",durch+"").replace("${bid}",bid+"").replace("${paarwertung}",paarwertungname);
		Board b=d.GetBoardObject(bid);
		List<MicroTUnit> player=new ArrayList<MicroTUnit>();
		StringBuilder res=new StringBuilder();
    for(int i=0;i<b.Results.size();i+=2){
      open=b.Results.get(i);
      closed=b.Results.get(i+1);
      homenr=Integer.parseInt(open.GetTeamNr(true));
      visitnr=Integer.parseInt(open.GetTeamNr(false));
      boolean isLiveAndNotScored=t.getLive()==MinTur.Status.Aktiv && kte.Flag==(d.Nr*(-1)) && (open.Scoretype==-1||closed.Scoretype==-1);
      rtemp=resbodypattern.replace("${IMPHome}",isLiveAndNotScored ? (open.Scoretype==-1 ? "" : "-")
    	  :
    	  (kte.getType().withBAM() ? IMPFORMAT.format(open.GetPattonAbrZttlIMP(true)) : IMPFORMAT.format(open.GetAbrZttlIMP(closed,true))));
      rtemp=rtemp.replace("${IMPVis}",isLiveAndNotScored ? (closed.Scoretype==-1 ? "" : "-")
    	 :
       (kte.getType().withBAM() ? IMPFORMAT.format(open.GetPattonAbrZttlIMP(false)) : IMPFORMAT.format(open.GetAbrZttlIMP(closed,false))));

      switch(open.Scoretype){
        case -1:
          if(!isLiveAndNotScored) break;
          rtemp=rtemp.replace("${rowclassopen}","notyetplayed");
          rtemp=rtemp.replace("${liveklopen}","notyetplayed");
          break;
        case 8:
        case 16:
        case 32:
          rtemp=rtemp.replace("${rowclassopen}","gewscore");
					rtemp=rtemp.replace("${liveklopen}","");
          break;
        default:
          rtemp=rtemp.replace("${rowclassopen}","");
          rtemp=rtemp.replace("${liveklopen}","");
          break;
      }

      switch(closed.Scoretype){
        case -1:
          if(!isLiveAndNotScored) break;
          rtemp=rtemp.replace("${rowclassclosed}","notyetplayed");
          rtemp=rtemp.replace("${liveklclosed}","notyetplayed");
          break;
        case 8:
        case 16:
        case 32:
          rtemp=rtemp.replace("${rowclassclosed}","gewscore");
					rtemp=rtemp.replace("${liveklclosed}","");
          break;
        default:
          rtemp=rtemp.replace("${rowclassclosed}","");
          rtemp=rtemp.replace("${liveklclosed}","");
          break;
      }

      if(open.Scoretype==8 || open.Scoretype==16 || open.Scoretype==32) gewscores.add(open);
			if(closed.Scoretype==8 || closed.Scoretype==16 || closed.Scoretype==32) gewscores.add(closed);


      rtemp=rtemp.replace("${BNSOpen}",open.Scoretype==-1 ? "" : open.GetFormButler(true));
      rtemp=rtemp.replace("${BOWOpen}",open.Scoretype==-1 ? "" : open.GetFormButler(false));
      rtemp=rtemp.replace("${BNSClosed}",closed.Scoretype==-1 ? "" : closed.GetFormButler(true));
      rtemp=rtemp.replace("${BOWClosed}",closed.Scoretype==-1 ? "" : closed.GetFormButler(false));

      rtemp=rtemp.replace("${KontraktOpen}",open.Contract);
      rtemp=rtemp.replace("${KontraktClosed}",closed.Contract);

      rtemp=rtemp.replace("${ResNSOpen}",open.GetFormResult(true,IMPFORMAT));
      rtemp=rtemp.replace("${ResNSClosed}",closed.GetFormResult(true,IMPFORMAT));
      rtemp=rtemp.replace("${ResOWOpen}",open.GetFormResult(false,IMPFORMAT));
      rtemp=rtemp.replace("${ResOWClosed}",closed.GetFormResult(false,IMPFORMAT));
      rtemp=rtemp.replace("${ResOpen}",open.GetSingleFormResult(IMPFORMAT));
      rtemp=rtemp.replace("${ResClosed}",closed.GetSingleFormResult(IMPFORMAT));
      rtemp=rtemp.replace("${LeadOpen}",open.getLead());
      rtemp=rtemp.replace("${LeadClosed}",closed.getLead());

      rtemp=rtemp.replace("${VisitNr}",visitnr+"");
      rtemp=rtemp.replace("${HomeNr}",homenr+"");
      rtemp=rtemp.replace("${PNrClosedNS}",closed.PNrN+"");
      rtemp=rtemp.replace("${PNrClosedOW}",closed.PNrO+"");
      rtemp=rtemp.replace("${PNrOpenNS}",open.PNrN+"");
      rtemp=rtemp.replace("${PNrOpenOW}",open.PNrO+"");

      int mtc=d.Matches.getMtcIndx(open);
      int seg=0;
      if(mtc>-1){
      	seg=d.Matches.get(mtc).getSegForBoardID(bid);
      	if(seg<0) seg=0;
        for(MicroTUnit mtu: ((Segment)((Match)d.Matches.get(mtc)).getSegmente().get(seg)).getAllNames(kte.Spieler)){
        	player.add(mtu);
        }
      }

      rtemp=rtemp.replace("${mtc}",mtc+"").replace("${seg}",seg+"").replace("${rkl}","rowclass"+(i/2)+(open.isOwnBoardergebnis(kte,dbvnr)||closed.isOwnBoardergebnis(kte,dbvnr) ? " ownbrdres" : ""));

      if(open.Reizungen.size()>0||closed.Reizungen.size()>0) hasBidding=true;


			if(open.Scoretype>0){
				rtemp=rtemp.replace("${openbidplaycls}","");
				rtemp=rtemp.replace("${openbidplayclick}","");

        rtemp=rtemp.replace("${opencontractmouseover}","hovergewscore(this)");
        rtemp=rtemp.replace("${opencontractmouseout}","mouseoutgewscore()");
				rtemp=rtemp.replace("${opencontractclick}","clickgewscore(this, event)");
      }else if(open.Abspiele.size()>0){
        rtemp=rtemp.replace("${opencontractmouseover}","hoverbid(this)");
        rtemp=rtemp.replace("${opencontractmouseout}","hidebidttip(this)");
				rtemp=rtemp.replace("${opencontractclick}","showBidPlay(this,event)");
				rtemp=rtemp.replace("${openbidplayclick}","showBidPlay(this,event)");
				rtemp=rtemp.replace("${openbidplaycls}","biddingavail cardplayavail");
      }else if(open.Reizungen.size()>0){
        rtemp=rtemp.replace("${opencontractmouseover}","hoverbid(this)");
        rtemp=rtemp.replace("${opencontractmouseout}","hidebidttip(this)");
				rtemp=rtemp.replace("${opencontractclick}","showBidPlay(this,event)");
				rtemp=rtemp.replace("${openbidplayclick}","showBidPlay(this,event)");
				rtemp=rtemp.replace("${openbidplaycls}","biddingavail");
      }else{
        rtemp=rtemp.replace("${opencontractmouseover}","hoverteambrd(this)");
        rtemp=rtemp.replace("${opencontractmouseout}","");
        rtemp=rtemp.replace("${opencontractclick}","mtcbrdzttl(this)");
				rtemp=rtemp.replace("${openbidplayclick}","");
        rtemp=rtemp.replace("${openbidplaycls}","");
      }

			if(closed.Scoretype>0){
				rtemp=rtemp.replace("${closedbidplaycls}","");
				rtemp=rtemp.replace("${closedbidplayclick}","");
        rtemp=rtemp.replace("${closedcontractmouseover}","hovergewscore(this)");
        rtemp=rtemp.replace("${closedcontractmouseout}","mouseoutgewscore()");
				rtemp=rtemp.replace("${closedcontractclick}","clickgewscore(this, event)");
      }else if(closed.Abspiele.size()>0){
        rtemp=rtemp.replace("${closedcontractmouseover}","hoverbid(this)");
        rtemp=rtemp.replace("${closedcontractmouseout}","hidebidttip(this)");
				rtemp=rtemp.replace("${closedcontractclick}","showBidPlay(this,event)");
				rtemp=rtemp.replace("${closedbidplayclick}","showBidPlay(this,event)");
				rtemp=rtemp.replace("${closedbidplaycls}","biddingavail cardplayavail");
      }else if(closed.Reizungen.size()>0){
        rtemp=rtemp.replace("${closedcontractmouseover}","hoverbid(this)");
        rtemp=rtemp.replace("${closedcontractmouseout}","hidebidttip(this)");
				rtemp=rtemp.replace("${closedcontractclick}","showBidPlay(this,event)");
				rtemp=rtemp.replace("${closedbidplayclick}","showBidPlay(this,event)");
				rtemp=rtemp.replace("${closedbidplaycls}","biddingavail");
      }else{
        rtemp=rtemp.replace("${closedcontractmouseover}","hoverteambrd(this)");
        rtemp=rtemp.replace("${closedcontractmouseout}","");
				rtemp=rtemp.replace("${closedcontractclick}","mtcbrdzttl(this)");
				rtemp=rtemp.replace("${closedbidplayclick}","showBidPlay(this,event)");
				rtemp=rtemp.replace("${closedbidplaycls}","");
      }

			rtemp=rtemp.replace("${bid}",bid+"").replace("${closedbresindx}",(i+1)+"").replace("${openbresindx}",i+"");
      res.append(rtemp);
    }


    StringBuilder options=new StringBuilder();
    int selvalue=0;
    int cnt=0;
    Integer[] nrs=new Integer[d.Boards.size()];

    for(Board be: d.Boards){
      if(be.ID==999||be.Results.size()==0) continue;
			options.append(String.format("<option value='%d'%s>%d</option>",be.ID,b.ID==be.ID ? "selected" : "",be.Nr));
			if(b.ID==be.ID) selvalue=cnt;
			nrs[cnt]=be.ID;
      cnt++;
    }


    String HTMLString=brdzttlpattern.replace("${kl}",kl+"").replace("${rnd}",durch+"").replace("${bid}",bid+"").replace("${Options}",options);

    if(selvalue<cnt-1){
      HTMLString=HTMLString.replace("${Nr+}",d.GetBoardObject(nrs[selvalue+1]).Nr+"");
      HTMLString=HTMLString.replace("${cls+}","");
			HTMLString=HTMLString.replace("${onclick+}","showbrdzttl("+kl+","+durch+","+nrs[selvalue+1]+")");
    }else{
    	HTMLString=HTMLString.replace("${Nr+}","");
			HTMLString=HTMLString.replace("${cls+}","inactive");
      HTMLString=HTMLString.replace("${onclick+}","");
    }

    if(selvalue>0){
      HTMLString=HTMLString.replace("${Nr-}",d.GetBoardObject(nrs[selvalue-1]).Nr+"");
      HTMLString=HTMLString.replace("${cls-}","");
      HTMLString=HTMLString.replace("${onclick-}","showbrdzttl("+kl+","+durch+","+nrs[selvalue-1]+")");
    }else{
      HTMLString=HTMLString.replace("${Nr-}","");
      HTMLString=HTMLString.replace("${cls-}","inactive");
      HTMLString=HTMLString.replace("${onclick-}","");
    }



    if(b.Initdeal){
      HTMLString=HTMLString.replace("${Diagram}",GetBoardTbl(b,tblpattern,kl,durch,showtricks)).replace("${initdeal}","");
    }else{
      HTMLString=HTMLString.replace("${Diagram}","<div class='noinit fontm'>Keine Verteilung vorhanden</div>").replace("${initdeal}","brdzttlnodeal");
    }

    HTMLString=HTMLString.replace("${ResTbl}",respattern.replace("${Cont}",res).
    	replace("${Datescore}",b.Results.get(0).DateScore).
    	replace("${butlercls}",(b.HasButler() && kte.getScoreart()!=ScoringType.Scoreart.BaMatch ? "bzttlmetabutler " : "")+(b.HasDateScore(kte) && kte.getScoreart()!=ScoringType.Scoreart.BaMatch ? "bzttlmetadate" : "")));
    HTMLInfo re=new HTMLInfo(HTMLString,t,kte);
    re.bodyclass="contbrdzttl";
    re.addTeamBrdPlyTtip(player.toArray(new MicroTUnit[0]));
	  re.addGetBrdZttlDiaTTip(b,showtricks);
    re.addGewScore(gewscores.toArray(new Boardergebnis[0]));
    if(hasBidding) re.addBidPlay(kte,Arrays.asList(b),b.Results,durch);
    return re;
  }

}
