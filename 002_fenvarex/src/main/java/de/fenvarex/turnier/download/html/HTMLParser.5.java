/*
 * Renders the HTML result sheet for one board of one round of a class, in two variants:
 * GetBrdzttlPaar writes one table row per result, and GetBrdzttlTeam writes one row per pair of
 * results. Each variant loads text templates through getFromFile and replaces their ${...}
 * placeholders. For every result it fills a row from the body template and appends it to a
 * StringBuilder. It then builds a board selector with previous/next links over the round's boards.
 * It inserts either a deal diagram from GetBoardTbl or a notice that no deal exists. The finished
 * string is wrapped in an HTMLInfo, which then gets its tooltip and script parts added.
 */
package de.fenvarex.turnier.download.html;

import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.download.Board;
import de.fenvarex.turnier.download.Boardergebnis;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Durchgang;
import de.fenvarex.turnier.download.Klasse;
import de.fenvarex.turnier.download.MicroTUnit;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class HTMLParser {

	/**
	 * Pattern "#.#" with US symbols prints at most one fractional digit and always uses a dot, so
	 * 7.0 becomes "7" and 2.46 becomes "2.5", whatever the default locale is.
	 */
	private final static DecimalFormat IMPFORMAT = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
	
	/**
	 * Builds the sheet for pair and individual classes. kl and durch index into t.Klassen and the
	 * class's Durchgaenge, and bid is a board ID, not a board number. dbvnr marks the viewer's own
	 * rows, and showtricks is passed on to the diagram and its tooltip.
	 */
	private static HTMLInfo GetBrdzttlPaar(DownloadTurnier t, int kl, int durch, int bid, String dbvnr, boolean showtricks){
		Klasse kte = t.Klassen.get(kl);
		Durchgang d = kte.Durchgaenge.get(durch);
		// A bid of -1 selects the first board in the round's list by position, whatever its number
		// or ID is.
		if(bid == -1)
			bid = d.Boards.get(0).ID;
		String tblpattern = HTMLParser.getFromFile("Diagram.txt");
		// The table template is chosen by whether the class is Individual, and its kl/rnd/bid
		// placeholders are filled once here, before the rows are inserted.
		String respattern = HTMLParser.getFromFile(kte.getArt() == ScoringType.Art.Individual ? "IndiBoardzettelTbl.txt" : "PaarBoardzettelTbl.txt")
				.replace("${kl}", kl + "").replace("${rnd}", durch + "").replace("${bid}",  bid + "");
		String resbodypattern = HTMLParser.getFromFile(kte.getArt() == ScoringType.Art.Individual ? "IndiBoardzettelTbody.txt" : "PaarBoardzettelTbody.txt");
		String brdzttlpattern = HTMLParser.getFromFile("BrdZttlMeta.txt");
		boolean hasBidding = false;
		List<Boardergebnis> gewscores = new ArrayList<Boardergebnis>();
		Board b = d.GetBoardObject(bid);
		StringBuilder res = new StringBuilder();
		for(int i = 0; i < b.Results.size(); i++){
			Boardergebnis be = b.Results.get(i);
			// String.format with Locale.US and "%.01f" rounds half up to one decimal, so 4.25
			// matchpoints print as "4.3" with a dot separator.
			String rtemp = resbodypattern.replace("${MPNS}", String.format(Locale.US, "%.01f", be.getNSMP(kte.getScoreart())));
			rtemp = rtemp.replace("${MPOW}", String.format(Locale.US, "%.01f", be.getOWMP(kte.getScoreart())));
			// Score types 8, 16 and 32 mark a row as "gewscore". Those results are also collected
			// for addGewScore below, which gets them as an array.
			boolean sctype = be.Scoretype == 8 || be.Scoretype == 16 || be.Scoretype == 32;
			// Both classes can apply at once, giving "gewscore ownbrdres". A plain row of the
			// viewer's own gets " ownbrdres" with its leading space.
			rtemp = rtemp.replace("${rowclass}", (sctype ? "gewscore" : "") + (be.isOwnBoardergebnis(kte, dbvnr) ? " ownbrdres" : ""));
			if(sctype)
				gewscores.add(be);
			rtemp = rtemp.replace("${Contract}", be.Contract);
			rtemp = rtemp.replace("${Lead}", be.getLead());
			rtemp = rtemp.replace("${ResNS}", be.GetFormResult(true, IMPFORMAT));
			rtemp = rtemp.replace("${ResOW}", be.GetFormResult(false, IMPFORMAT));
			rtemp = rtemp.replace("${Res}", be.GetSingleFormResult(IMPFORMAT));
			rtemp = rtemp.replace("${PNrN}", be.PNrN + "");
			rtemp = rtemp.replace("${PNrO}", be.PNrO + "");
			rtemp = rtemp.replace("${PNrS}", be.PNrS + "");
			rtemp = rtemp.replace("${PNrW}", be.PNrW + "");
			rtemp = rtemp.replace("${kl}", kl + "").replace("${rnd}", durch + "")
					.replace("${stnrn}", be.PNrN + "").replace("${stnro}", be.PNrO + "")
					.replace("${stnrs}", be.PNrS + "").replace("${stnrw}", be.PNrW + "");
			rtemp = rtemp.replace("${bid}", bid + "").replace("${bresindx}", i + "");
			// Card play and bidding together give both CSS classes. Bidding alone gives only
			// "biddingavail". Card play without bidding falls to the last branch and gets no
			// handlers. Either of the first two branches sets hasBidding, which later decides
			// whether addBidPlay runs.
			if(be.Abspiele.size() > 0 && be.Reizungen.size() > 0){
				rtemp = rtemp.replace("${bidplaycls}", "biddingavail cardplayavail");
				rtemp = rtemp.replace("${bidplaymouseover}", "hoverbid(this)");
    			rtemp = rtemp.replace("${bidplaymouseout}", "hidebidttip(this)");
    			rtemp = rtemp.replace("${bidplayclick}", "showBidPlay(this,event)");
    			hasBidding = true;
			}
			else if(be.Reizungen.size() > 0){
				rtemp = rtemp.replace("${bidplaycls}", "biddingavail");
				rtemp = rtemp.replace("${bidplaymouseover}", "hoverbid(this)");
    			rtemp = rtemp.replace("${bidplaymouseout}", "hidebidttip(this)");
    			rtemp = rtemp.replace("${bidplayclick}", "showBidPlay(this,event)");
    			hasBidding = true;
			}
			else {
				// Each placeholder is replaced by an empty string here, so no literal ${...} text
				// is left in rows without bidding data.
				rtemp = rtemp.replace("${bidplaycls}", "");
				rtemp = rtemp.replace("${bidplaymouseover}", "");
				rtemp = rtemp.replace("${bidplayclick}", "");
				rtemp = rtemp.replace("${bidplaymouseout}", "");				
			}
			res.append(rtemp);
		}
		StringBuilder options = new StringBuilder();
		int selvalue = 0;
		int cnt = 0;
		// The array is sized for every board, but only the first cnt slots are filled. Boards with
		// ID 999 or with no results are left out, so they never show in the selector and can't be
		// reached through previous/next.
		Integer[] nrs = new Integer[d.Boards.size()];
		for(Board be : d.Boards){
			if(be.ID != 999 && be.Results.size() > 0){
				options.append(String.format("<option value='%d' %s>%d</option>", be.ID, b.ID == be.ID ? "selected" : "", be.Nr));
				// selvalue is the current board's position in the filtered list. For kept IDs
				// [3,5,9] with current board 5, selvalue is 1, so "next" goes to 9 and "previous"
				// to 3. If the current board was filtered out, selvalue stays 0.
				if(b.ID == be.ID)
					selvalue = cnt;
				nrs[cnt] = be.ID;
				cnt++;
			}
		}
		String HTMLString = brdzttlpattern.replace("${kl}", kl + "").replace("${rnd}", durch + "").replace("${bid}",bid + "")
				.replace("${Options}", options);
		// The "next" link is active only when the current board is not the last kept one.
		// Otherwise its class becomes "inactive" and its onclick is empty.
		if(selvalue < cnt - 1){
			HTMLString = HTMLString.replace("${Nr+}", d.GetBoardObject(nrs[selvalue + 1]).Nr + "")
					.replace("${cls+}", "").replace("${onclick+}", "showbrdzttl(" + kl + "," + durch + "," + nrs[selvalue + 1] + ")");
		}
		else {
			HTMLString = HTMLString.replace("${Nr+}", "")
					.replace("${cls+}", "inactive").replace("${onclick+}", "");
		}
		if(selvalue > 0){
			HTMLString = HTMLString.replace("${Nr-}", d.GetBoardObject(nrs[selvalue - 1]).Nr + "")
					.replace("${cls-}", "").replace("${onclick-}", "showbrdzttl(" + kl + "," + durch + "," + nrs[selvalue - 1] + ")");
		}
		else {
			HTMLString = HTMLString.replace("${Nr-}", "")
					.replace("${cls-}", "inactive").replace("${onclick-}", "");
		}
		String abr = "";
		// The scoring label comes from the class type's integer value: 0 gives "MP", 5 or 6 give
		// "Punkte", and any other value gives "IMP".
		switch(kte.getType().getScoreIntVal()){
			case 0: abr = "MP"; break;
			case 5: case 6: abr = "Punkte"; break;
			default: abr = "IMP"; break;
		}
		// Without an initial deal, a German notice replaces the diagram and the "brdzttlnodeal"
		// class is set, so the page can style the layout without a diagram.
		if(b.Initdeal)
			HTMLString = HTMLString.replace("${Diagram}", GetBoardTbl(b, tblpattern, kl, durch, showtricks)).replace("${initdeal}", "");
		else
			HTMLString = HTMLString.replace("${Diagram}", "<div class='noinit fontm'>Keine Verteilung vorhanden</div>").replace("${initdeal}", "brdzttlnodeal");
		// The date score shown is taken from the board's first result, with a "Datumsscore: "
		// prefix, and only when the board reports one for this class.
		HTMLString = HTMLString.replace("${ResTbl}", respattern.replace("${Cont}", res)
				.replace("${Datescore}", b.HasDateScore(kte) ? "Datumsscore: " + b.Results.get(0).DateScore: "")
				.replace("${Abrechnung}", abr));
		HTMLInfo re = new HTMLInfo(HTMLString, t, kte);
		re.bodyclass = "contbrdzttl";		
		// The add calls attach the extra parts to the HTMLInfo after its body string is complete.
		// The weighted scores go in as the array collected in the row loop.
		re.addCardsfill();
		re.addGetBrdZttlDiaTTip(b, showtricks);
		re.addGewScore(gewscores.toArray(new Boardergebnis[0]), kte.getScoreart());
		re.addGetBrdZttlTTip();
		// The bid/play data is added only when at least one row had bidding. It is passed as a
		// one-board list together with all of that board's results.
		if(hasBidding)
			re.addBidPlay(kte, Arrays.asList(new Board[]{b}), b.Results, durch);
		return re;		
	}
	
	/**
	 * Builds the sheet for team classes. The board's results are read two at a time: the even
	 * index is the open table and the next index is the closed table. An odd result count makes
	 * the last get(i + 1) throw.
	 */
	private static HTMLInfo GetBrdzttlTeam(DownloadTurnier t, int kl, int durch, int bid, String dbvnr, boolean showtricks){
		Klasse kte = t.Klassen.get(kl);
		Durchgang d = kte.Durchgaenge.get(durch);
		String tblpattern = HTMLParser.getFromFile("Diagram.txt");
		String respattern = HTMLParser.getFromFile("TeamBoardzettelTbl.txt")
				.replace("${IMPUnit}", kte.getScoreart() == ScoringType.Scoreart.BaMatch ? "SP" : "IMP");
		String resbodypattern = HTMLParser.getFromFile("TeamBoardzettelTbody.txt");
		String brdzttlpattern = HTMLParser.getFromFile("BrdZttlMeta.txt");
		List<Boardergebnis> gewscores = new ArrayList<Boardergebnis>();
		boolean hasBidding = false;
		if(bid == -1)
			bid = d.Boards.get(0).ID;
		respattern = respattern.replace("${kl}", kl + "").replace("${rnd}", durch + "").replace("${bid}",bid + "")
				.replace("${paarwertung}", d.hasDateScore(kte) ? "Butler" : "Cross-IMPs");
		Board b = d.GetBoardObject(bid);
		List<MicroTUnit> player = new ArrayList<MicroTUnit>();
		StringBuilder res = new StringBuilder();
		for(int i = 0; i < b.Results.size(); i+=2){
			Boardergebnis open = b.Results.get(i);
			Boardergebnis closed = b.Results.get(i + 1);
			// The home team number comes from the open result and the visiting team number from
			// the closed result. Integer.parseInt throws NumberFormatException if either text is
			// not a plain integer.
			int homenr = Integer.parseInt(open.GetTeamNr(true));
			int visitnr = Integer.parseInt(closed.GetTeamNr(true));
			// For BAM types each side's value is computed from the open result alone by the Patton
			// method. Otherwise the open result is scored against the closed one for home (true)
			// and visitors (false).
			String rtemp = resbodypattern.replace("${IMPHome}", kte.getType().withBAM() ? IMPFORMAT.format(open.GetPattonAbrZttlIMP(true)) : IMPFORMAT.format(open.GetAbrZttlIMP(closed, true)));
			rtemp = rtemp.replace("${IMPVis}", kte.getType().withBAM() ? IMPFORMAT.format(open.GetPattonAbrZttlIMP(false)) : IMPFORMAT.format(open.GetAbrZttlIMP(closed, false)));
			boolean sctype = open.Scoretype == 8 || open.Scoretype == 16 || open.Scoretype == 32;
			rtemp = rtemp.replace("${rowclassopen}", sctype ? "gewscore" : "");
			if(sctype)
				gewscores.add(open);
			sctype = closed.Scoretype == 8 || closed.Scoretype == 16 || closed.Scoretype == 32;
			rtemp = rtemp.replace("${rowclassclosed}", sctype ? "gewscore" : "");
			if(sctype)
				gewscores.add(closed);			
			rtemp = rtemp.replace("${BNSOpen}", open.GetFormButler(true));
			rtemp = rtemp.replace("${BOWOpen}", open.GetFormButler(false));
			rtemp = rtemp.replace("${BNSClosed}", closed.GetFormButler(true));
			rtemp = rtemp.replace("${BOWClosed}", closed.GetFormButler(false));
			rtemp = rtemp.replace("${KontraktOpen}", open.Contract);
			rtemp = rtemp.replace("${KontraktClosed}", closed.Contract);
			rtemp = rtemp.replace("${ResNSOpen}", open.GetFormResult(true, IMPFORMAT));
			rtemp = rtemp.replace("${ResNSClosed}", closed.GetFormResult(true, IMPFORMAT));
			rtemp = rtemp.replace("${ResOWOpen}", open.GetFormResult(false, IMPFORMAT));
			rtemp = rtemp.replace("${ResOWClosed}", closed.GetFormResult(false, IMPFORMAT));
			rtemp = rtemp.replace("${ResOpen}", open.GetSingleFormResult(IMPFORMAT));
			rtemp = rtemp.replace("${ResClosed}", closed.GetSingleFormResult(IMPFORMAT));
			rtemp = rtemp.replace("${LeadOpen}", open.getLead());
			rtemp = rtemp.replace("${LeadClosed}", closed.getLead());
			rtemp = rtemp.replace("${VisitNr}", visitnr +"");
			rtemp = rtemp.replace("${HomeNr}", homenr +"");
			rtemp = rtemp.replace("${PNrClosedNS}", closed.PNrN +"");
			rtemp = rtemp.replace("${PNrClosedOW}", closed.PNrO +"");			
			rtemp = rtemp.replace("${PNrOpenNS}", open.PNrN +"");
			rtemp = rtemp.replace("${PNrOpenOW}", open.PNrO +"");				
			// A match index of -1 means no match holds this result. Then seg stays 0 and no names
			// are collected. A negative segment for the board also falls back to segment 0.
			int mtc = d.Matches.getMtcIndx(open);
			int seg = 0;
			if(mtc > -1){
				seg = d.Matches.get(mtc).getSegForBoardID(bid);
				if(seg < 0)
					seg = 0;
				// The player names of every pair's segment are added to one list across the whole
				// loop. That list feeds addTeamBrdPlyTtip after the page is built.
				for(MicroTUnit mtu : d.Matches.get(mtc).getSegmente().get(seg).getAllNames(kte.Spieler))					
					player.add(mtu);
			}
			rtemp = rtemp.replace("${mtc}", mtc + "");
			rtemp = rtemp.replace("${seg}", seg + "");			
			// Each pair row gets a class numbered by pair index, so i = 4 gives "rowclass2".
			// "ownbrdres" is added if either table's result belongs to the viewer.
			rtemp = rtemp.replace("${rkl}", "rowclass" + (i / 2) + ((open.isOwnBoardergebnis(kte, dbvnr) || closed.isOwnBoardergebnis(kte, dbvnr)) ? " ownbrdres" : ""));
			// Only bidding sets hasBidding here. A table with card play but no bidding does not
			// trigger addBidPlay on its own.
			if(open.Reizungen.size() > 0 || closed.Reizungen.size() > 0)
				hasBidding = true;
			// Any positive score type, not only 8, 16 or 32, swaps the bidding handlers for the
			// weighted-score hover and click handlers on the open contract.
			if(open.Scoretype > 0){
				rtemp = rtemp.replace("${openbidplaycls}", "");
				rtemp = rtemp.replace("${openbidplayclick}", "");
				rtemp = rtemp.replace("${opencontractmouseover}", "hovergewscore(this)");
				rtemp = rtemp.replace("${opencontractmouseout}", "removegewscore(this)");
				rtemp = rtemp.replace("${opencontractclick}", "clickgewscore(this, event)");
			}
			else {
				// Card play alone is enough here to enable both CSS classes and the bid/play
				// click, unlike the pair variant, which needs bidding as well.
				if(open.Abspiele.size() > 0){
					rtemp = rtemp.replace("${opencontractmouseover}", "hoverbid(this)");
	    			rtemp = rtemp.replace("${opencontractmouseout}", "hidebidttip(this)");
	    			rtemp = rtemp.replace("${opencontractclick}", "showBidPlay(this,event)");
	    			rtemp = rtemp.replace("${openbidplayclick}", "showBidPlay(this,event)");
	    			rtemp = rtemp.replace("${openbidplaycls}", "biddingavail cardplayavail");
				}
				else if(open.Reizungen.size() > 0){
					rtemp = rtemp.replace("${opencontractmouseover}", "hoverbid(this)");
	    			rtemp = rtemp.replace("${opencontractmouseout}", "hidebidttip(this)");
	    			rtemp = rtemp.replace("${opencontractclick}", "showBidPlay(this,event)");
	    			rtemp = rtemp.replace("${openbidplayclick}", "showBidPlay(this,event)");
	    			rtemp = rtemp.replace("${openbidplaycls}", "biddingavail");
				}					
				else {
					// With neither card play nor bidding, hovering highlights the team board and
					// clicking opens the match sheet through mtcbrdzttl.
					rtemp = rtemp.replace("${opencontractmouseover}", "hoverteambrd(this)");
	    			rtemp = rtemp.replace("${opencontractmouseout}", "");
	    			rtemp = rtemp.replace("${opencontractclick}", "mtcbrdzttl(this)");
	    			rtemp = rtemp.replace("${openbidplayclick}", "");
	    			rtemp = rtemp.replace("${openbidplaycls}", "");
				}
			}												
			// The same three-way choice as for the open table applies to the closed table, using
			// its own placeholders.
			if(closed.Scoretype > 0){
				rtemp = rtemp.replace("${closedbidplaycls}", "");
				rtemp = rtemp.replace("${closedbidplayclick}", "");
				rtemp = rtemp.replace("${closedcontractmouseover}", "hovergewscore(this)");
				rtemp = rtemp.replace("${closedcontractmouseout}", "removegewscore(this)");
				rtemp = rtemp.replace("${closedcontractclick}", "clickgewscore(this, event)");
			}
			else {
				if(closed.Abspiele.size() > 0){
					rtemp = rtemp.replace("${closedcontractmouseover}", "hoverbid(this)");
	    			rtemp = rtemp.replace("${closedcontractmouseout}", "hidebidttip(this)");
	    			rtemp = rtemp.replace("${closedcontractclick}", "showBidPlay(this,event)");
	    			rtemp = rtemp.replace("${closedbidplayclick}", "showBidPlay(this,event)");
	    			rtemp = rtemp.replace("${closedbidplaycls}", "biddingavail cardplayavail");
				}
				else if(closed.Reizungen.size() > 0){
					rtemp = rtemp.replace("${closedcontractmouseover}", "hoverbid(this)");
	    			rtemp = rtemp.replace("${closedcontractmouseout}", "hidebidttip(this)");
	    			rtemp = rtemp.replace("${closedcontractclick}", "showBidPlay(this,event)");
	    			rtemp = rtemp.replace("${closedbidplayclick}", "showBidPlay(this,event)");
	    			rtemp = rtemp.replace("${closedbidplaycls}", "biddingavail");
				}					
				else {
					rtemp = rtemp.replace("${closedcontractmouseover}", "hoverteambrd(this)");
	    			rtemp = rtemp.replace("${closedcontractmouseout}", "");
	    			rtemp = rtemp.replace("${closedcontractclick}", "mtcbrdzttl(this)");
	    			rtemp = rtemp.replace("${closedbidplayclick}", "showBidPlay(this,event)");
	    			rtemp = rtemp.replace("${closedbidplaycls}", "");
				}
			}	
			// The open and closed results keep their raw indexes i and i + 1 in the board's result
			// list, so client-side handlers can address each one.
			rtemp = rtemp.replace("${bid}", bid + "").replace("${closedbresindx}", (i + 1) + "").replace("${openbresindx}", i + "");
			res.append(rtemp);
		}
		StringBuilder options = new StringBuilder();
		int selvalue = 0;
		int cnt = 0;
		// Navigation uses the same filtering and neighbour rules as the pair variant: ID 999 and
		// boards without results are skipped.
		Integer[] nrs = new Integer[d.Boards.size()];
		for(Board be : d.Boards){
			if(be.ID != 999 && be.Results.size() > 0){
				options.append(String.format("<option value='%d'%s>%d</option>", be.ID, b.ID == be.ID ? "selected" : "", be.Nr));
				if(b.ID == be.ID)
					selvalue = cnt;
				nrs[cnt] = be.ID;
				cnt++;
			}
		}
		String HTMLString = brdzttlpattern.replace("${kl}", kl + "").replace("${rnd}", durch + "").replace("${bid}", bid + "")
				.replace("${Options}", options);
		if(selvalue < cnt - 1){
			HTMLString = HTMLString.replace("${Nr+}", d.GetBoardObject(nrs[selvalue + 1]).Nr + "")
					.replace("${cls+}", "").replace("${onclick+}", "showbrdzttl(" + kl + "," + durch + "," + nrs[selvalue + 1] + ")");
		}
		else {
			HTMLString = HTMLString.replace("${Nr+}", "")
					.replace("${cls+}", "inactive").replace("${onclick+}", "");
		}
		if(selvalue > 0){
			HTMLString = HTMLString.replace("${Nr-}", d.GetBoardObject(nrs[selvalue - 1]).Nr + "")
					.replace("${cls-}", "").replace("${onclick-}", "showbrdzttl(" + kl + "," + durch + "," + nrs[selvalue - 1] + ")");
		}
		else {
			HTMLString = HTMLString.replace("${Nr-}", "")
					.replace("${cls-}", "inactive").replace("${onclick-}", "");
		}
		if(b.Initdeal)
			HTMLString = HTMLString.replace("${Diagram}", GetBoardTbl(b, tblpattern, kl, durch, showtricks)).replace("${initdeal}", "");
		else
			HTMLString = HTMLString.replace("${Diagram}", "<div class='noinit fontm'>Keine Verteilung vorhanden</div>").replace("${initdeal}", "brdzttlnodeal");
		// The meta classes for Butler and for date score are each set only when the board has that
		// data and the class does not score as BaMatch. The date score goes in here without a
		// label prefix.
		HTMLString = HTMLString.replace("${ResTbl}", respattern
				.replace("${Cont}", res).replace("${Datescore}", b.HasDateScore(kte) ? b.Results.get(0).DateScore : "")
				.replace("${butlercls}", (b.HasButler() && kte.getScoreart() != ScoringType.Scoreart.BaMatch ? "bzttlmetabutler " : "")
						+ (b.HasDateScore(kte) && kte.getScoreart() != ScoringType.Scoreart.BaMatch ? "bzttlmetadate" : "")));
		HTMLInfo re = new HTMLInfo(HTMLString, t, kte);
		re.bodyclass = "contbrdzttl";
		// The player tooltips use the names collected from every matched segment in the row loop,
		// in loop order, and names may repeat.
		re.addTeamBrdPlyTtip(player.toArray(new MicroTUnit[0]));
		re.addGetBrdZttlDiaTTip(b, showtricks);
		re.addHoverTeam();
		re.addCardsfill();
		re.addGewScore(gewscores.toArray(new Boardergebnis[0]), kte.getScoreart());
		// As in the pair variant, the bid/play data is added only if bidding showed up at either
		// table of any pair.
		if(hasBidding)
			re.addBidPlay(kte, Arrays.asList(new Board[]{b}), b.Results, durch);
		return re;		
	}


}
