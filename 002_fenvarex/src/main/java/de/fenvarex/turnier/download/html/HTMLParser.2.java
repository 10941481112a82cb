/*
 * Builds the HTML score sheet for one segment of a team match by loading two text templates,
 * filling a row template for each board where both tables' results match the segment's pairings,
 * and then filling the outer template with team and player names, IMP and VP totals and segment
 * navigation. While rows are built, the board loop collects the boards, the results it used and
 * any weighted-score results, so the returned HTMLInfo can attach diagram tooltips, weighted-score
 * details and bid/play data afterwards. Team and player names are HTML-escaped by a private
 * helper; every other value goes into the templates as it is.
 */
package de.fenvarex.turnier.download.html;

import de.fenvarex.DBVLogable;
import de.fenvarex.UploadableException;
import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.download.Board;
import de.fenvarex.turnier.download.Boardergebnis;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Durchgang;
import de.fenvarex.turnier.download.Klasse;
import de.fenvarex.turnier.download.Match;
import de.fenvarex.turnier.download.Segment;
import de.fenvarex.turnier.download.TeilnehmerUnit;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static members; callers use GetAbrZttl directly.
 */
public final class HTMLParser {
	
	private static final DecimalFormat IMPFORMAT = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
	
	/**
	 * Builds the HTML score sheet for one segment of a match, filling in board rows and names
	 * from templates.
	 */
	public static HTMLInfo GetAbrZttl(DownloadTurnier t, int kl, int durch, int match, int segment, boolean showtricks) {
		// Any runtime failure below, such as an index out of range or a missing team, ends up in
		// the catch and is rethrown as an UploadableException.
		try {
			Klasse kte = t.Klassen.get(kl);
			Durchgang d = kte.Durchgaenge.get(durch);
			// A negative match index is clamped to 0, and the clamped value is also what goes into
			// ${mtc} and the segment onclick handlers.
			if (match<0) match = 0;
			Match ma = d.Matches.get(match);
			Segment se = (Segment) ma.getUsableSegmente().get(segment);
			// Segments with incomplete names return an empty HTMLInfo(false) before any template
			// is read.
			if (!se.NamesComplete()) return new HTMLInfo(false);
			List<Boardergebnis> gewscores = new ArrayList<>();
			List<Board> boards = new ArrayList<>();
			List<Boardergebnis> used_brdres = new ArrayList<>();
			boolean hasBidding = false;
			
			// The Butler class is added only when the segment has Butler scoring, with the
			// date-score class added on top when the round has one; BaMatch classes label the unit
			// "SP" instead of "IMP".
			String respattern = getFromFile("AbrzttlMeta.txt")
					.replace("${butlercls}", se.hasButler()?(d.hasDateScore(kte) ? "tscmetabutler tscmetadatescore":"tscmetabutler"):"")
					.replace("${IMPUnit}", kte.getScoreart()==ScoringType.Scoreart.BaMatch ? "SP":"IMP");
			String bopattern = getFromFile("AbrzttlTr.txt");
			String HTMLString = "";
			StringBuilder bxte = new StringBuilder();
			
			int brdcnt = 0;
			for (int i=0; i<d.Boards.size(); i++) {
				Board b = d.Boards.get(i);
				// Only matches with several segments filter boards, by ID, to Board1 up to
				// Board1+AnzBoards-1; with Board1=9 and AnzBoards=8, IDs 9 to 16 pass and ID 17
				// fails because 18 > 17.
				if (ma.getSegmente().size() > 1 && (b.ID < se.Board1 || b.ID+1>se.Board1+se.AnzBoards)) continue;
				// Counted before the pairing check, so boards dropped below still count toward
				// ${moblastrow}.
				brdcnt++;
				Boardergebnis open = null;
				Boardergebnis closed = null;
				int openindx=-1;
				int closedindx=-1;
				boolean inverse=false;
				// Open is the result with home NS against visitor EW, and closed is visitor NS
				// against home EW; a match with N and O swapped also counts but sets inverse. If
				// several results match, the last one wins, and one reversed match flags the whole
				// board.
				for (int r=0; r<b.Results.size() && (open==null||closed==null); r++) {
					Boardergebnis be = b.Results.get(r);
					if (be.PNrN==se.H_PNrNS && be.PNrO==se.V_PNrOW) {
						openindx=r;
					} else if (be.PNrN==se.V_PNrNS && be.PNrO==se.H_PNrOW) {
						closedindx=r;
					} else if (be.PNrO==se.H_PNrNS && be.PNrN==se.V_PNrOW) {
						inverse=true;
						openindx=r;
					} else if (be.PNrO==se.V_PNrNS && be.PNrN==se.H_PNrOW) {
						inverse=true;
						closedindx=r;
					}
				}
				// A board missing either table's result is left out of the sheet and of all
				// collected lists.
				if (openindx==-1 || closedindx==-1) continue;
				boards.add(b);
				open = b.Results.get(openindx);
				closed = b.Results.get(closedindx);
				used_brdres.add(open);
				used_brdres.add(closed);
				if (open.Reizungen.size()>0||closed.Reizungen.size()>0) hasBidding=true;
				String rtemp = bopattern.replace("${BNr}", b.Nr+"");
				// The NS/OW flag is flipped for reversed boards, so each team's Butler figure
				// lands in its own column.
				rtemp = rtemp.replace("${ButlerOpenNS}", open.GetFormButler(!inverse));
				rtemp = rtemp.replace("${ButlerOpenOW}", open.GetFormButler(inverse));
				// Reversed boards show the OW value, always with one decimal, so 2 prints as
				// "2.0".
				rtemp = rtemp.replace("${ButlerOpen}", String.format(Locale.US, "%.01f",inverse ? open.getOWMP(kte.getScoreart()):open.getNSMP(kte.getScoreart())));
				rtemp = rtemp.replace("${ButlerClosed}", String.format(Locale.US, "%.01f",inverse ? closed.getOWMP(kte.getScoreart()):closed.getNSMP(kte.getScoreart())));
				rtemp = rtemp.replace("${ButlerClosedNS}", closed.GetFormButler(!inverse));
				rtemp = rtemp.replace("${ButlerClosedOW}", closed.GetFormButler(inverse));
				// Scoretype 0 is a normal contract; 8, 16 and 32 are shown as a weighted score and
				// collected for the tooltip; any other value keeps the contract but is marked
				// "unusualscore".
				switch (open.Scoretype) {
				case 0: rtemp = rtemp.replace("${ContractOpen}", open.Contract+"");
					rtemp = rtemp.replace("${openscoretype}", "");
					break;
				case 8: rtemp = rtemp.replace("${openscoretype}", "gewscore");
					rtemp = rtemp.replace("${ContractOpen}", "Gewichteter Score");
					gewscores.add(open);
					break;
				case 16:
				case 32: rtemp = rtemp.replace("${openscoretype}", "gewscore");
					rtemp = rtemp.replace("${ContractOpen}", "Gewichteter Score");
					gewscores.add(open);
					break;
				default: rtemp = rtemp.replace("${ContractOpen}", open.Contract+"");
					rtemp = rtemp.replace("${openscoretype}", "unusualscore");
				}
				switch (closed.Scoretype) {
				case 0: rtemp = rtemp.replace("${closedscoretype}", "");
					rtemp = rtemp.replace("${ContractClosed}", closed.Contract+"");
					break;
				case 8: rtemp = rtemp.replace("${closedscoretype}", "gewscore");
					rtemp = rtemp.replace("${ContractClosed}", "Gewichteter Score");
					gewscores.add(closed);
					break;
				case 16:
				case 32: rtemp = rtemp.replace("${closedscoretype}", "gewscore");
					rtemp = rtemp.replace("${ContractClosed}", "Gewichteter Score");
					gewscores.add(closed);
					break;
				default: rtemp = rtemp.replace("${closedscoretype}", "unusualscore");
					rtemp = rtemp.replace("${ContractClosed}", closed.Contract+"");
					break;
				}
				// Handler choice for the open table: any non-zero Scoretype, unusual ones
				// included, gets the weighted-score handlers and no bid/play class; otherwise play
				// records give bidding and card-play handlers, bids alone give bidding handlers,
				// and with neither the class stays but the handlers are empty.
				if (open.Scoretype>0) {
					rtemp = rtemp.replace("${openbidplaycls}", "");
					rtemp = rtemp.replace("${openbidplaymouseover}", "");
					rtemp = rtemp.replace("${openbidplaymouseout}", "");
					rtemp = rtemp.replace("${openbidplayclick}", "");
					rtemp = rtemp.replace("${opencontractmouseover}", "hovergewscore(this)");
					rtemp = rtemp.replace("${opencontractmouseout}", "removegewscore(this)");
					rtemp = rtemp.replace("${opencontractclick}", "clickgewscore(this, event)");
				} else if (open.Abspiele.size()>0) {
					rtemp = rtemp.replace("${opencontractmouseover}", "hoverbid(this)");
					rtemp = rtemp.replace("${openbidplaymouseover}", "hoverbid(this)");
					rtemp = rtemp.replace("${opencontractmouseout}", "hidebidttip(this)");
					rtemp = rtemp.replace("${openbidplaymouseout}", "hidebidttip(this)");
					rtemp = rtemp.replace("${opencontractclick}", "showBidPlay(this,event)");
					rtemp = rtemp.replace("${openbidplayclick}", "showBidPlay(this,event)");
					rtemp = rtemp.replace("${openbidplaycls}", "biddingavail cardplayavail");
				} else if (open.Reizungen.size()>0) {
					rtemp = rtemp.replace("${opencontractmouseover}", "hoverbid(this)");
					rtemp = rtemp.replace("${openbidplaymouseover}", "hoverbid(this)");
					rtemp = rtemp.replace("${opencontractmouseout}", "hidebidttip(this)");
					rtemp = rtemp.replace("${openbidplaymouseout}", "hidebidttip(this)");
					rtemp = rtemp.replace("${opencontractclick}", "showBidPlay(this,event)");
					rtemp = rtemp.replace("${openbidplayclick}", "showBidPlay(this,event)");
					rtemp = rtemp.replace("${openbidplaycls}", "biddingavail");
				} else {
					rtemp = rtemp.replace("${opencontractmouseover}", "");
					rtemp = rtemp.replace("${openbidplaymouseover}", "");
					rtemp = rtemp.replace("${opencontractmouseout}", "");
					rtemp = rtemp.replace("${openbidplaymouseout}", "");
					rtemp = rtemp.replace("${opencontractclick}", "");
					rtemp = rtemp.replace("${openbidplayclick}", "");
					rtemp = rtemp.replace("${openbidplaycls}", "biddingavail");
				}
				// Same four-way choice as for the open table, applied to the closed result.
				if (closed.Scoretype>0) {
					rtemp = rtemp.replace("${closedbidplaycls}", "");
					rtemp = rtemp.replace("${closedbidplaymouseover}", "");
					rtemp = rtemp.replace("${closedbidplaymouseout}", "");
					rtemp = rtemp.replace("${closedbidplayclick}", "");
					rtemp = rtemp.replace("${closedcontractmouseover}", "hovergewscore(this)");
					rtemp = rtemp.replace("${closedcontractmouseout}", "removegewscore(this)");
					rtemp = rtemp.replace("${closedcontractclick}", "clickgewscore(this, event)");
				} else if (closed.Abspiele.size()>0) {
					rtemp = rtemp.replace("${closedcontractmouseover}", "hoverbid(this)");
					rtemp = rtemp.replace("${closedbidplaymouseover}", "hoverbid(this)");
					rtemp = rtemp.replace("${closedcontractmouseout}", "hidebidttip(this)");
					rtemp = rtemp.replace("${closedbidplaymouseout}", "hidebidttip(this)");
					rtemp = rtemp.replace("${closedcontractclick}", "showBidPlay(this,event)");
					rtemp = rtemp.replace("${closedbidplayclick}", "showBidPlay(this,event)");
					rtemp = rtemp.replace("${closedbidplaycls}", "biddingavail cardplayavail");
				} else if (closed.Reizungen.size()>0) {
					rtemp = rtemp.replace("${closedcontractmouseover}", "hoverbid(this)");
					rtemp = rtemp.replace("${closedbidplaymouseover}", "hoverbid(this)");
					rtemp = rtemp.replace("${closedcontractmouseout}", "hidebidttip(this)");
					rtemp = rtemp.replace("${closedbidplaymouseout}", "hidebidttip(this)");
					rtemp = rtemp.replace("${closedcontractclick}", "showBidPlay(this,event)");
					rtemp = rtemp.replace("${closedbidplayclick}", "showBidPlay(this,event)");
					rtemp = rtemp.replace("${closedbidplaycls}", "biddingavail");
				} else {
					rtemp = rtemp.replace("${closedcontractmouseover}", "");
					rtemp = rtemp.replace("${closedbidplaymouseover}", "");
					rtemp = rtemp.replace("${closedcontractmouseout}", "");
					rtemp = rtemp.replace("${closedbidplaymouseout}", "");
					rtemp = rtemp.replace("${closedcontractclick}", "");
					rtemp = rtemp.replace("${closedbidplayclick}", "");
					rtemp = rtemp.replace("${closedbidplaycls}", "biddingavail");
				}
				// These indices let the client-side handlers locate the match, segment and the two
				// result positions within b.Results.
				rtemp = rtemp.replace("${mtc}", match+"");
				rtemp = rtemp.replace("${seg}", segment+"");
				rtemp = rtemp.replace("${bindxo}", openindx+"");
				rtemp = rtemp.replace("${bindxc}", closedindx+"");
				rtemp = rtemp.replace("${LeadOpen}", open.getLead());
				rtemp = rtemp.replace("${LeadClosed}", closed.getLead());
				rtemp = rtemp.replace("${ScoreOpenNS}", open.GetFormResult(true, IMPFORMAT));
				rtemp = rtemp.replace("${ScoreOpenOW}", open.GetFormResult(false, IMPFORMAT));
				rtemp = rtemp.replace("${ScoreOpen}", open.GetSingleFormResult(IMPFORMAT));
				rtemp = rtemp.replace("${ScoreClosed}", closed.GetSingleFormResult(IMPFORMAT));
				// The date score comes from the open result only.
				rtemp = rtemp.replace("${DateScore}", open.DateScore);
				rtemp = rtemp.replace("${ScoreClosedNS}", closed.GetFormResult(true, IMPFORMAT));
				rtemp = rtemp.replace("${ScoreClosedOW}", closed.GetFormResult(false, IMPFORMAT));
				
				// For class types with BAM, each side's value is the Patton figure of the open
				// result alone and is shown only when positive; otherwise open is compared with
				// closed and a zero is blanked. The non-breaking spaces keep the cell width.
				rtemp = rtemp.replace("${IMPHome}", 
						kte.getType().withBAM() ? (open.GetPattonAbrZttlIMP(true)>0 ? IMPFORMAT.format(open.GetPattonAbrZttlIMP(true)) : "&nbsp;&nbsp;&nbsp;&nbsp;")
						: (open.GetAbrZttlIMP(closed, true)==0?"&nbsp;&nbsp;&nbsp;&nbsp;":IMPFORMAT.format(open.GetAbrZttlIMP(closed, true))));
				rtemp = rtemp.replace("${IMPVisit}", 
						kte.getType().withBAM() ? (open.GetPattonAbrZttlIMP(false)>0 ? IMPFORMAT.format(open.GetPattonAbrZttlIMP(false)) : "&nbsp;&nbsp;&nbsp;&nbsp;")
						: (open.GetAbrZttlIMP(closed, false)==0?"&nbsp;&nbsp;&nbsp;&nbsp;":IMPFORMAT.format(open.GetAbrZttlIMP(closed, false))));
				// ${bnr} takes the board ID, while ${BNr} above took the board number.
				rtemp = rtemp.replace("${kl}", kl+"").replace("${rnd}", durch+"").replace("${bnr}", b.ID+"");
				rtemp = rtemp.replace("${inverse}", inverse ? "abrzttlinverse":"");
				bxte.append(rtemp);
			}
			TeilnehmerUnit homet = kte.Spieler.GetByStartnr(ma.HNr);
			TeilnehmerUnit visitt = kte.Spieler.GetByStartnr(ma.VNr);
			// With 3 segments, index 0 gives "segp", 1 gives "" and 2 gives "segm"; a match with a
			// single segment gives "noseg".
			String seg = segment<ma.getSegCount()-1 ? (segment>0 ? "" : "segp"): (segment==0 ? "noseg" : "segm");
			// Navigation links exist only where a neighbour exists; on segment 2 of 3 onclickp is
			// empty and onclickm calls showabrzttl with segment 1.
			String onclickp = segment+1<ma.getSegCount() ? "onclick='showabrzttl("+kl+","+durch+","+match+","+(segment+1)+")'" : "";
			String onclickm = segment>0 ? "onclick='showabrzttl("+kl+","+durch+","+match+","+(segment-1)+")'" : "";
			// BaMatch classes get "noimp"; other classes get "novp" when the match has no VP.
			// ${moblastrow} is brdcnt*2+2, so 8 counted boards give 18.
			HTMLString = respattern.replace("${SegType}", seg).replace("${VPType}", kte.getScoreart()==ScoringType.Scoreart.BaMatch ? "noimp" : (ma.hasVP() ? "" : "novp")).replace("${SegName}", "Segment "+se.Nr).replace("${onclickseg+}", onclickp)
					.replace("${onclickseg-}", onclickm).replace("${IMPHome}", ma.GetHomeIMP(true, false)+"").replace("${IMPVisit}", ma.GetVisitIMP(true, false)+"").replace("${NameHome}", escapeHtmlText(homet.Teamname))
					.replace("${NameVisit}", escapeHtmlText(visitt.Teamname)).replace("${VPHome}", ma.getHomeSPString(kte.getScoreart())).replace("${VPVisit}", ma.getVisitSPString(kte.getScoreart())).replace("${SegIMPHome}", se.GetHomeIMP(true, false)+"")
					.replace("${moblastrow}", (brdcnt*2+2)+"");
			// Seat numbers are 1-based indexes into the team's player list; equal numbers for both
			// seats print one name, otherwise "first - second". Home supplies open NS and closed
			// OW, and the visitor supplies open OW and closed NS.
			String na = se.H_N==se.H_S ? escapeHtmlText(homet.Spieler.get(se.H_N-1).Name) : escapeHtmlText(homet.Spieler.get(se.H_N-1).Name)+" - "+escapeHtmlText(homet.Spieler.get(se.H_S-1).Name);
			HTMLString = HTMLString.replace("${NamenOpenNS}", na);
			na = se.H_O==se.H_W ? escapeHtmlText(homet.Spieler.get(se.H_O-1).Name) : escapeHtmlText(homet.Spieler.get(se.H_O-1).Name)+" - "+escapeHtmlText(homet.Spieler.get(se.H_W-1).Name);
			HTMLString = HTMLString.replace("${NamenClosedOW}", na);
			na = se.V_O==se.V_W ? escapeHtmlText(visitt.Spieler.get(se.V_O-1).Name) : escapeHtmlText(visitt.Spieler.get(se.V_O-1).Name)+" - "+escapeHtmlText(visitt.Spieler.get(se.V_W-1).Name);
			HTMLString = HTMLString.replace("${NamenOpenOW}", na);
			na = se.V_N==se.V_S ? escapeHtmlText(visitt.Spieler.get(se.V_N-1).Name) : escapeHtmlText(visitt.Spieler.get(se.V_N-1).Name)+" - "+escapeHtmlText(visitt.Spieler.get(se.V_S-1).Name);
			HTMLString = HTMLString.replace("${NamenClosedNS}", na).replace("${SegIMPVisit}", se.GetVisitIMP(true, false)+"");
			// Rows are inserted last, so placeholders inside row text are not touched by the outer
			// replacements above.
			HTMLString = HTMLString.replace("${Boards}", bxte);
			HTMLInfo ret = new HTMLInfo(HTMLString, t, kte);
			// Tooltips cover every board in the sheet, while weighted-score and bid/play data are
			// attached only when the loop found any.
			ret.addDiagramTooltip(boards.toArray(new Board[]{}), showtricks);
			if (gewscores.size()>0) ret.addGewScore(gewscores.toArray(new Boardergebnis[]{}), kte.getScoreart());
			if (hasBidding) ret.addBidPlay(kte, boards, used_brdres, durch);
			return ret;
		} catch (Exception e) {
			// The wrapper carries the tournament ID and all four indices as received, with the
			// original match index rather than the clamped one.
			throw new UploadableException(e, DBVLogable.ParseType.AbrZttl, t.getID(), kl, durch, match, segment);
		}
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, so "A & B's" becomes "A &amp;
	 * B&#39;s"; every other character is copied unchanged, and null input returns null.
	 */
	private static String escapeHtmlText(String s) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i=0; i<s.length(); i++) {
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
}
