/*
 * Builds the HTML preview of one participant's score sheet for one round of one class of a
 * downloaded tournament. GetPrvScore loads text templates, walks the round's boards in order and
 * fills one line template for each board the participant has a result on. Consecutive lines are
 * grouped into one block per opponent and partner combination; a block is written out whenever
 * that combination changes and once more after the loop. Blocks are keyed by round number where
 * one exists and joined in ascending key order into the page template, together with totals, rank,
 * bye, bonus and penalty rows, and select options for participants and rounds. escapeHtml encodes
 * names and remarks before they enter the markup.
 */
package de.fenvarex.turnier.download.html;

import de.fenvarex.DBVLogable;
import de.fenvarex.UploadableException;
import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.download.Board;
import de.fenvarex.turnier.download.Boardergebnis;
import de.fenvarex.turnier.download.DTeilnehmer;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Durchgang;
import de.fenvarex.turnier.download.Klasse;
import de.fenvarex.turnier.download.ResList;
import de.fenvarex.turnier.download.SmallResPlayer;
import de.fenvarex.turnier.download.Strafpunkte;
import de.fenvarex.turnier.download.TeilnehmerUnit;
import de.fenvarex.turnier.download.Turnierergebnis;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class HTMLParser {
    
	/**
	 * Prints at most one fractional digit with a dot separator and drops a zero fraction, so 3.0
	 * becomes "3" and 2.5 stays "2.5".
	 */
	private static final DecimalFormat IMPFORMAT = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
	
	/**
	 * Replaces the five characters that are special in HTML text and attributes with entities and
	 * copies every other character unchanged, so "a<b" becomes "a&lt;b". Null input gives null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		// Sized to the input length because most names need few or no replacements.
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
     * <b>Retrieves the preview score for a specific player, round and class</b><br>
     * @param t The DownloadTurnier-Object
     * @param kl The class number
     * @param durch The round
     * @param PNr The start-number of the player
     * @param showtricks Whether or not to draw tricks in diagram
     * @return An {@link HTMLInfo}-Object containing all relevant information.
     */
	public static HTMLInfo GetPrvScore(DownloadTurnier t, int kl, int durch, int PNr, boolean showtricks) {
		// Any exception thrown while building the page, including lookups that find nothing, is
		// rethrown below as UploadableException carrying the tournament ID, class and round.
		try {
		Klasse kte = t.Klassen.get(kl);
		//"Load" patterns
		String respattern = getFromFile("PrvScoreMeta.txt").replace("${indi}", kte.getArt() == ScoringType.Art.Individual ? "prvindi" : "");
		// Individual classes use a separate round-block template that has placeholders for the
		// partner and two opponents instead of one opposing unit.
		String resbodypattern = kte.getArt() == ScoringType.Art.Individual ? getFromFile("PrvScoreRndIndi.txt") : getFromFile("PrvScoreRnd.txt");
		String scorepattern = getFromFile("PrvScoreRes.txt");
        String linepattern = getFromFile("PrvScoreLine.txt");
        String korrpattern = getFromFile("PrvKorrektur.txt");
        
        boolean isXIMP = false;
        List<Boardergebnis> gewscores = new ArrayList<Boardergebnis>();
        List<Board> boards = new ArrayList<Board>();
        List<Boardergebnis> used_bidbrds = new ArrayList<Boardergebnis>();
        // A start number below 1 selects the first participant unit of the class, so the page can
        // open without a chosen participant.
        if (PNr < 1) {
        	PNr = kte.Spieler.get(0).Startnr;
        }
        TeilnehmerUnit tu = kte.Spieler.GetByStartnr(PNr);
        if (tu == null) {
        	return new HTMLInfo(false);
        }
        Durchgang d = kte.Durchgaenge.get(durch);
        // Round results are used only when the class keeps results per round and this round has
        // some; otherwise the final class result supplies the rank and opponent lookups.
        ResList rl = kte.HasMulticolres() && d.Durchgangsergebnis.size() > 0 ? d.Durchgangsergebnis : kte.Endergebnis;
        Turnierergebnis ende = rl.GetByPNr(tu.Startnr);
        String mpunit = "MP";
        String prounit = "%";
        // Thresholds for colouring a board as good or bad, relative to the round's top. With Top
        // 10, a board scores good from 6.5 and bad at 3.5 or less.
        float goodscorerel = 0.65f * d.Top;
        float badscorerel = 0.35f * d.Top;
        // Case 3 has no break, so it sets isXIMP and then falls into the IMP settings of cases 1
        // and 4. Cases 2 and 7 also set isXIMP but show the round result in SP. Case 0 and unknown
        // values keep MP, percent and the relative thresholds.
        switch (kte.getType().getScoreIntVal()) {
        case 3:
        	isXIMP = true;
        case 1:
		case 4:
			mpunit = "IMP";
		    prounit = "IMP / Board";
        	goodscorerel = 6.0f;
        	badscorerel = -6.0f;
			break;
        case 2:
        case 7:
        	mpunit = "IMP";
		    prounit = "SP";
        	goodscorerel = 6.0f;
        	badscorerel = -6.0f;
        	isXIMP = true;
        	break;
		case 5:
		case 6:
			mpunit = "Punkte";
			prounit = "Punkte / Board";
			break;
		default:
			break;
		}
        // Running totals of the current block: tempmp adds up the line values and tempmprel adds
        // up each line value divided by the number of results on its board.
        double tempmp = 0.0;
        double tempmprel = 0.0;
        int boardscnt = 0;
        int boardsrnd = 0;
        // State of the block being filled. It is compared with each new board to decide whether a
        // new block starts. curop stays null while the opposing unit has no entry in the result
        // list.
        Turnierergebnis curop = null;
        int curpnrs = 0;
        int curpnrw = 0;
        int currnd = -1;
        boolean first = true;
        StringBuilder lines = new StringBuilder();
        HashMap<Integer, String> blocks = new HashMap<Integer,String>();
        boolean empty = false;
        for (int i = 0; i < d.Boards.size(); i++) {
        	Board b = d.Boards.get(i);
        	// Boards on which the participant has no result, or only an empty one, produce no line
        	// and do not change the block state.
        	int bindex = b.Results.GetIndexByPNr(PNr);
        	Boardergebnis be = null;
        	if (bindex > -1) {
        		be = b.Results.get(bindex);
        	}
        	if (be == null || be.IsEmpty()) { //If there is no result, skip
        		continue;
        	}
        	boolean ns = be.PNrN == PNr || be.PNrS == PNr; //True, if the player occupies the N/S-seats
        	String tempaxis = "";
        	double linemp = 0.0;
        	int curpnr = 0;
    		int newpnrs = 0;
    		int newpnrw = 0;
        	// The line value and the opposing and partner start numbers are taken from the side
        	// the participant sat on. For a N/S seat the opponent key is the East number and the
        	// West number is kept as the second opponent.
        	if (ns) { //"Load" the corresponding information
        		if (kte.getArt() == ScoringType.Art.Individual && be.PNrN == PNr) {
        			tempaxis = "<div class='prvrndbdy prvaxis' data-long='Nord' data-short='N'></div>";
	    		}
	    		else if (kte.getArt() == ScoringType.Art.Individual && be.PNrS == PNr) {
	    			tempaxis = "<div class='prvrndbdy prvaxis' data-long='Süd' data-short='S'></div>";
	    		}
	    		else {
	    			tempaxis = "<div class='prvrndbdy prvaxis' data-long='Nord - Süd' data-short='N/S'></div>";
	    		}
        		curpnr = be.PNrO;
    			newpnrw = be.PNrW;
        		if (be.PNrN == PNr) {
        			newpnrs = be.PNrS;
        		}
        		else {
        			newpnrs = be.PNrN;
        		}
        		linemp = be.getNSMP(kte.getScoreart());
        	}
        	else {
        		if (kte.getArt() == ScoringType.Art.Individual && be.PNrO == PNr) {
        			tempaxis = "<div class='prvrndbdy prvaxis' data-long='Ost' data-short='O'></div>";
	    		}
	    		else if (kte.getArt() == ScoringType.Art.Individual && be.PNrW == PNr) {
	    			tempaxis = "<div class='prvrndbdy prvaxis' data-long='West' data-short='W'></div>";
	    		}
	    		else {
	    			tempaxis = "<div class='prvrndbdy prvaxis' data-long='Ost - West' data-short='O/W'></div>";
	    		}
        		// From the E/W side the roles mirror: North is the opponent key, South the second
        		// opponent, and the partner is whichever of East or West is not the participant.
        		curpnr = be.PNrN;
    			newpnrw = be.PNrS;
        		if (be.PNrO == PNr) {
        			newpnrs = be.PNrW;
        		}
        		else {
        			newpnrs = be.PNrO;
        		}
        		linemp = be.getOWMP(kte.getScoreart());
        	}
        	// A line counts as empty when the opposing unit, or in an individual class the partner
        	// or second opponent, has no entry in the result list.
        	empty = rl.GetByPNr(curpnr) == null || (kte.getArt() == ScoringType.Art.Individual && (rl.GetByPNr(newpnrw) == null || rl.GetByPNr(newpnrs) == null)); //empty means, that the opponent (or a player of the table) has no result, e.g. BYE
        	// A block is written out only after at least one line was added, and only when the
        	// opposing unit, its presence, the partner or the second opponent differs from the
        	// previous board.
        	if ((!first) && ((empty && curop != null) || (!empty && curop == null) || (curop != null && curpnr != curop.StartNr) || newpnrs != curpnrs || newpnrw != curpnrw)) { //If the partnership has changed, create new box and update HashMap
        		String rndtop = "";
	    		String averagestr = "&Oslash;:";
	    		// Round figure for the block. Case 0 gives a percentage: 30 points on 4 boards
	    		// with Top 10 gives 100 * 30 / 40 = 75.00. IMP and point cases give the average
	    		// per board. Cases 2 and 7 convert the summed per-result values with getVP25 or
	    		// getVP20 and show an arrow instead of the average sign.
	    		switch (kte.getType().getScoreIntVal()) {
				case 0:
					rndtop = String.format(Locale.US,"%.02f",100.0 * tempmp / (d.Top * boardsrnd));
					break;
				case 1:
				case 3:
				case 4:
				case 5:
				case 6:
					rndtop = String.format(Locale.US,"%.02f", tempmp / boardsrnd);
					break;
				case 2:
					rndtop = String.valueOf(getVP25((int) tempmprel, boardsrnd));
					averagestr = "&rArr;";
					break;
				case 7:
					rndtop = String.format(Locale.US,"%.02f", getVP20((int) tempmprel, boardsrnd));
					averagestr = "&rArr;";
					break;
				default:
					break;
			}
	    		StringBuilder na = new StringBuilder();
	    		// The opposing names are joined with a closing and opening div so that each name
	    		// sits in its own non-breaking div, and the trailing separator is cut off. Without
	    		// an opponent the name field stays empty and the block is marked as a bye.
	    		if (curop != null) {
		    		String del = " - </div><div class='nobr'>";
		    		for(SmallResPlayer srp : curop.getNames(kte.Spieler)) {
		    			na.append(escapeHtml(srp.Name) + del);
		    		}
		    		na.replace(na.length() - del.length(), na.length(), "");
	    		}
	    		String newrespatt = resbodypattern.replace("${Lines}", lines)
	    				.replace("${boards}", String.valueOf(boardsrnd))
	    				.replace("${start}", "")
	    				.replace("${MPRnd}", String.format(Locale.US,"%.01f",tempmp))
	    				.replace("${MPUnit}", mpunit)
	    				.replace("${ProUnit}", prounit)
	    				.replace("${ProRnd}", String.valueOf(rndtop))
	    				.replace("${average}", averagestr)
	    				.replace("${isbye}", curop == null ? "prvbye" : "");
	    		if (kte.getArt() == ScoringType.Art.Individual) {
		    		newrespatt = newrespatt.replace("${PNrP}", String.valueOf(curpnrs))
		    				.replace("${NameP}", curop == null ? "" : escapeHtml(kte.Spieler.GetByStartnr(curpnrs).Spieler.get(0).Name))
		    				.replace("${PNrOp1}", curop == null ? "" : String.valueOf(curop.StartNr))
		    				.replace("${NameOp1}", na)
		    				.replace("${PNrOp2}", curop == null ? "" : String.valueOf(curpnrw))
		    				.replace("${NameOp2}", curop == null ? "" : escapeHtml(kte.Spieler.GetByStartnr(curpnrw).Spieler.get(0).Name));
	    		}
	    		else {
	    			newrespatt = newrespatt.replace("${PNrOp}", curop == null ? "" : String.valueOf(curop.StartNr))
		    				.replace("${NameOp}", na);
	    		}
	    		// The key is the round number of the lines just finished, because currnd is only
	    		// updated after this step. Without a round number the next free position is used,
	    		// so blocks still keep the order in which they were found.
	    		blocks.put(currnd > -1 ? currnd : blocks.size(), newrespatt);
	    		// The block totals are reset only after being written, so the current board starts
	    		// the new block.
	    		lines.setLength(0);
	    		boardsrnd = 0;
	    		tempmp = 0.0;
	    		tempmprel = 0.0;
        	}
        	currnd = be.Runde > -1 ? be.Runde : -1; //Without a round number the block is stored by insertion order
        	curop = rl.GetByPNr(curpnr);
        	curpnrs = newpnrs;
        	curpnrw = newpnrw;
        	if (first) {
        		first = false;
        	}
        	tempmp += linemp;
        	// Dividing by the number of results on the board turns a sum over all comparisons into
        	// a per-comparison value. This is the value that cases 2 and 7 convert into a round
        	// score.
        	tempmprel += linemp / b.Results.size();
    		// Results with these three score types are shown as weighted scores, carrying their
    		// own CSS class and hover handlers and no bidding or play popup.
    		boolean sctype = be.Scoretype == 8 || be.Scoretype == 16 || be.Scoretype == 32;
    		if(sctype){
    			gewscores.add(be);
    		}
        	boards.add(b);
        	String curline = linepattern.replace("${MP}", String.format(Locale.US,"%.01f",linemp)); //Fill the placeholders of the line and add it to the already added lines in the box
        	curline = curline.replace("${Contract}", sctype ? "Gewichteter Score" : be.Contract);
        	curline = curline.replace("${Axisl}", empty ? "<div class='prvrndbdy prvaxis'></div>" : tempaxis);
        	curline = curline.replace("${Lead}", be.getLead());
        	curline = curline.replace("${BNr}", String.valueOf(b.Nr));
        	// For isXIMP types the per-result value is compared with ±6; other types compare the
        	// raw line value. Empty lines are never coloured.
        	boolean goodscore = (isXIMP ? linemp / b.Results.size() : linemp) >= goodscorerel && !empty;
        	boolean badscore = (isXIMP ? linemp / b.Results.size() : linemp) <= badscorerel && !empty;
        	curline = curline.replace("${Scores}", scorepattern.replace("${ResNS}", be.GetFormResult(true,IMPFORMAT))
        			.replace("${ResOW}", be.GetFormResult(false,IMPFORMAT))
        			.replace("${scorerestype}", (goodscore ? "prvgoodscore" : badscore ? "prvbadscore" : "")+(sctype ? " gewscore" : ""))
        			.replace("${Res}", be.Scoretype != 0 ? be.GetFormResult(ns,IMPFORMAT) : be.GetSingleFormResult(IMPFORMAT)));
        	if(sctype){
        		curline = curline.replace("${contractmouseover}", "hovergewscore(this)");
        		curline = curline.replace("${contractmouseout}", "removegewscore(this)");
        		curline = curline.replace("${contractclick}", "clickgewscore(this, event)");
        		curline = curline.replace("${bidplaycls}", "");
        		curline = curline.replace("${bidplaymouseover}", "");
        		curline = curline.replace("${bidplaymouseout}", "");
        		curline = curline.replace("${bidplayclick}", "");
        	}else{
        		// Recorded play enables both the bidding and the play popup, bidding alone enables
        		// only the bidding popup. Both kinds are collected so their data can be attached
        		// to the page afterwards.
        		if(be.Abspiele.size() > 0){
        			curline = curline.replace("${contractmouseover}", "hoverbid(this)");
        			curline = curline.replace("${bidplaymouseover}", "hoverbid(this)");
        			curline = curline.replace("${contractmouseout}", "hidebidttip(this)");
        			curline = curline.replace("${bidplaymouseout}", "hidebidttip(this)");
        			curline = curline.replace("${contractclick}", "showBidPlay(this,event)");
        			curline = curline.replace("${bidplayclick}", "showBidPlay(this,event)");
        			curline = curline.replace("${bidplaycls}", "biddingavail cardplayavail");
        			used_bidbrds.add(be);
    			}else if(be.Reizungen.size() > 0){
        			curline = curline.replace("${contractmouseover}", "hoverbid(this)");
        			curline = curline.replace("${bidplaymouseover}", "hoverbid(this)");
    				curline = curline.replace("${contractmouseout}", "hidebidttip(this)");
    				curline = curline.replace("${bidplaymouseout}", "hidebidttip(this)");
    				curline = curline.replace("${contractclick}", "showBidPlay(this,event)");
    				curline = curline.replace("${bidplayclick}", "showBidPlay(this,event)");
    				curline = curline.replace("${bidplaycls}", "biddingavail");
    				used_bidbrds.add(be);
        			
        		}else{
        			// With neither bidding nor play recorded the handlers are blanked, while the
        			// class string stays "biddingavail" as in the bidding-only case.
        			curline = curline.replace("${contractmouseover}", "");
        			curline = curline.replace("${bidplaymouseover}", "");
        			curline = curline.replace("${contractmouseout}", "");
        			curline = curline.replace("${bidplaymouseout}", "");
        			curline = curline.replace("${contractclick}", "");
        			curline = curline.replace("${bidplayclick}", "");
        			curline = curline.replace("${bidplaycls}", "biddingavail");
        		}
        	}
        	// These values let client-side handlers find the board again by class, round, board ID
        	// and the index of the participant's result on that board.
        	curline = curline.replace("${kl}", String.valueOf(kl));
        	curline = curline.replace("${rnd}", String.valueOf(durch));
        	curline = curline.replace("${bid}", String.valueOf(b.ID));
        	curline = curline.replace("${bindx}",String.valueOf(bindex));
        	curline = curline.replace("${scoretype}",empty ? "notplayed" : sctype ? "gewscore" : "");
        	lines.append(curline);
        	boardscnt++;
        	boardsrnd++;
        }
        // Writes out the last open block, which the loop itself never does. If no board produced a
        // line, no block is written and the content stays empty.
        if (boardsrnd > 0) { //Same as above
        	String rndtop = "";
    		String averagestr = "&Oslash;:";
    		switch (kte.getType().getScoreIntVal()) {
			case 0:
				rndtop = String.format(Locale.US,"%.02f",100.0 * tempmp / (d.Top * boardsrnd));
				break;
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
				rndtop = String.format(Locale.US,"%.02f", tempmp / boardsrnd);
				break;
			case 2:
				rndtop = String.valueOf(getVP25((int) tempmprel, boardsrnd));
				averagestr = "&rArr;";
				break;
			case 7:
				rndtop = String.format(Locale.US,"%.02f", getVP20((int) tempmprel, boardsrnd));
				averagestr = "&rArr;";
				break;
			default:
				break;
			}
    		StringBuilder na = new StringBuilder();
    		if (curop != null) {
	    		String del = " - </div><div class='nobr'>";
	    		for(SmallResPlayer srp : curop.getNames(kte.Spieler)) {
	    			na.append(escapeHtml(srp.Name) + del);
	    		}
	    		na.delete(na.length() - del.length(), na.length());
    		}
    		String newrespatt = resbodypattern.replace("${Lines}", lines)
    				.replace("${boards}", String.valueOf(boardsrnd))
    				.replace("${start}", "")
    				.replace("${MPRnd}", String.format(Locale.US,"%.01f",tempmp))
    				.replace("${MPUnit}", mpunit)
    				.replace("${ProUnit}", prounit)
    				.replace("${ProRnd}", String.valueOf(rndtop))
    				.replace("${average}", averagestr)
    				.replace("${isbye}", curop == null ? "prvbye" : "");
    		if (kte.getArt() == ScoringType.Art.Individual) {
	    		newrespatt = newrespatt.replace("${PNrP}", String.valueOf(curpnrs))
	    				.replace("${NameP}", curop == null ? "" : escapeHtml(kte.Spieler.GetByStartnr(curpnrs).Spieler.get(0).Name))
	    				.replace("${PNrOp1}", curop == null ? "" : String.valueOf(curop.StartNr))
	    				.replace("${NameOp1}", na)
	    				.replace("${PNrOp2}", curop == null ? "" : String.valueOf(curpnrw))
	    				.replace("${NameOp2}", curop == null ? "" : escapeHtml(kte.Spieler.GetByStartnr(curpnrw).Spieler.get(0).Name));
    		}
    		else {
    			newrespatt = newrespatt.replace("${PNrOp}", curop == null ? "" : String.valueOf(curop.StartNr))
	    				.replace("${NameOp}", na);
    		}
    		blocks.put(currnd > -1 ? currnd : blocks.size(), newrespatt);
        }
      	// Weighted scores, diagram tooltips for every board with a line, and bidding or play data
      	// are attached to the result object apart from the HTML string.
      	HTMLInfo ret = new HTMLInfo(t,kte);
      	ret.addGewScore(gewscores.toArray(new Boardergebnis[0]),kte.getScoreart());
      	ret.addDiagramTooltip(boards.toArray(new Board[0]),showtricks);
      	if(used_bidbrds.size()>0){
      		ret.addBidPlay(kte, boards, used_bidbrds,durch); //Add bidding information
      	}
      	//Prepare dynamic lists
      	StringBuilder   strafe = new StringBuilder(), bonus = new StringBuilder(), bye = new StringBuilder();
      	//---BYE finden---
      	Strafpunkte[] bys = d.GetByeForPair(tu.Startnr);
      	if (bys.length != 0){
          	for (Strafpunkte s : bys) {
          		bye.append(korrpattern.replace("${Punkte}", String.format(Locale.US,"%.01f",s.getBye(kte.getScoreart()))).replace("${Begr}", escapeHtml(s.Bemerkung)));
			}
      	}else{
      		bye.append(korrpattern.replace("${Punkte}", "0.0").replace("${Begr}", ""));
      	}
      	//---Bonuspunkte finden---
      	Strafpunkte[] bos = d.GetBonusForPair(tu.Startnr);
      	if (bos.length != 0){
          	for (Strafpunkte s : bos) {
          		bonus.append(korrpattern.replace("${Punkte}", String.format(Locale.US,"%.01f",s.getBonus(kte.getScoreart()))).replace("${Begr}", escapeHtml(s.Bemerkung)));
			}
      	}else{
      		bonus.append(korrpattern.replace("${Punkte}", "0.0").replace("${Begr}", ""));
      	}
      //---Strafpunkte finden
      	Strafpunkte[] ps = d.GetPenForPair(tu.Startnr);
      	if (ps.length != 0){
	      	for (Strafpunkte s : ps) {
	      		strafe.append(korrpattern.replace("${Punkte}", String.format(Locale.US,"%.01f",s.getStrafe(kte.getScoreart()))).replace("${Begr}", escapeHtml(s.Bemerkung)));
			}
      	}else{
      		strafe.append(korrpattern.replace("${Punkte}", "0.0").replace("${Begr}", ""));
      	}
      	//---Optionen für Spieler und Runde
      	StringBuilder optionrnd = new StringBuilder(), optionply = new StringBuilder();
	    // The participant selector lists every unit of the class and marks the current one as
	    // selected. Non-empty member names are joined with " - " and the leading separator is
	    // removed, so two members give "A - B".
	    for (TeilnehmerUnit p : kte.Spieler) {
	    	StringBuilder name = new StringBuilder();
	    	for (DTeilnehmer te : p.Spieler) {
	    		if(!te.isEmpty()){
	    			name.append(" - " + escapeHtml(te.Name));
	    		}
			}
	    	name.delete(0, 3);
		    optionply.append(String.format("<option value='%d'%s>%d: %s</option>", p.Startnr, p.Startnr == tu.Startnr ? " selected" : "", p.Startnr, name.toString()));
		}
	    // The option value is the round's index in the list, which this method takes as durch,
	    // while the label shows the round's own number.
	    for (int i = 0; i < kte.Durchgaenge.size(); i++) {
	    	optionrnd.append(String.format("<option value='%d'%s>%d</option>", i, durch == i ? " selected" : "", kte.Durchgaenge.get(i).Nr));
	    }
	    String endpun = "", endpro = "";
	    // For ordinals 2 and 7 the primary value goes into the percentage column. The points
	    // column then shows the secondary value only when supportSecCol allows it, otherwise "-".
	    switch (kte.getScoreart().ordinal()) {
		case 0:
		case 1:
		case 3:
		case 4:
		case 5:
		case 6:
			endpun = ende.getPrimValString(kte.getScoreart());
			endpro = ende.getSecValString(kte.getScoreart());
			break;
		case 2:
		case 7:
			//These scoring kinds show the primary value in the percentage column
			endpro = ende.getPrimValString(kte.getScoreart());
			if(supportSecCol(kte)){
				endpun = ende.getSecValString(kte.getScoreart());
			}else{
				endpun = "-";
			}
		break;
		default:
			break;
	}
	    // HashMap order is unspecified, so the keys are sorted to put the blocks in ascending
	    // round order.
	    Integer[] vals = blocks.keySet().toArray(new Integer[0]);
	    Arrays.sort(vals);
	    StringBuilder contstr = new StringBuilder();
	    for (Integer s : vals) {
	    	contstr.append(blocks.get(s));
		}
      	ret.html = respattern.replace("${PairOption}", optionply)
	      	.replace("${RndOption}", optionrnd)
	      	.replace("${Top}", kte.getType().getScoreIntVal() == 0 ? " mit Top: " + String.valueOf(d.Top) : "")
	      	.replace("${kl}", String.valueOf(kl))
	      	.replace("${rnd}", String.valueOf(durch))
	      	.replace("${Rang}", ende.GetFormattedRang())
	      	.replace("${MPGes}", String.valueOf(endpun) + (kte.getScoreart() == ScoringType.Scoreart.Matchpunkte ? " / " + String.format(Locale.US,"%.01f",d.Top * boardscnt) : ""))
	      	.replace("${ProGes}", endpro)
	      	.replace("${MPUnit}", mpunit)
	      	.replace("${ProUnit}", prounit)
	      	.replace("${Namen}", escapeHtml(tu.GetNamenString(" - ")))
	      	.replace("${PNr}", String.valueOf(tu.Startnr))
	      	.replace("${Boards}", String.valueOf(boardscnt))
	      	.replace("${country}", tu.Land > -1 ? "country country"+tu.Land : "")
	      	.replace("${Strafe}", strafe)
	      	.replace("${Bye}",bye)
	      	.replace("${Bonus}",bonus)
	      	.replace("${Byespan}", String.valueOf(bys.length > 0 ? bys.length : 1))
	      	.replace("${Bonusspan}", String.valueOf(bos.length > 0 ? bos.length : 1))
	      	.replace("${Strafspan}", String.valueOf(ps.length > 0 ? ps.length : 1))
	      	.replace("${Content}", contstr);
		  
		return ret;

		}catch (Exception e){
	         		// The player index and count arguments are passed as -1 and 0 here.
	         		throw new UploadableException(e,DBVLogable.ParseType.PrvScore, t.getID(), kl, durch, -1, 0);
		}
	}
}
