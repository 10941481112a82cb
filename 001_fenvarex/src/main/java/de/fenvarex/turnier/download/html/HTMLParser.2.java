package de.fenvarex.turnier.download.html;

import de.fenvarex.DBVLogable;
import de.fenvarex.MinTur;
import de.fenvarex.UploadableException;
import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.download.Board;
import de.fenvarex.turnier.download.Boardergebnis;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Durchgang;
import de.fenvarex.turnier.download.Klasse;
import de.fenvarex.turnier.download.Match;
import de.fenvarex.turnier.download.Segment;
import de.fenvarex.turnier.download.Strafpunkte;
import de.fenvarex.turnier.download.TeilnehmerUnit;
import de.fenvarex.turnier.download.Turnierergebnis;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class HTMLParser {
    private static final DecimalFormat IMPFORMAT = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
    
    private static String escapeHtml(String s) {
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
     * Builds the scoring summary page for a single segment of a match, including board rows,
     * penalty rows, the match summary and the team and player names.
     */
    public static HTMLInfo GetAbrZttl(DownloadTurnier t, int kl, int durch, int match, int segment, boolean showtricks) {
    	try {
	    	Klasse kte = t.Klassen.get(kl);
	        Durchgang d = kte.Durchgaenge.get(durch);
	        if (match < 0)
	        	match = 0;
	        Match ma = d.Matches.get(match);
	        
	        Segment se = (Segment) ma.getUsableSegmente().get(segment);
	
	        List<Boardergebnis> gewscores = new ArrayList<Boardergebnis>();
	        List<Board> boards = new ArrayList<Board>();
	        List<Boardergebnis> used_brdres = new ArrayList<Boardergebnis>();
	        boolean hasBidding = false;
	        String abrzttlmetacls = "";
	        if (se.hasButler(t.getLive()==MinTur.Status.Aktiv && kte.Flag==-1*d.Nr ? d.Boards : null)) {
	        	abrzttlmetacls = "tscmetabutler";
	        	if (kte.getScoreart() == ScoringType.Scoreart.BaMatch)
	        		abrzttlmetacls += " tscmetabam";
	        	else if (d.hasDateScore(kte))
	        		abrzttlmetacls += " tscmetadatescore";
	        }
	        String respattern = getFromFile("AbrzttlMeta.txt").replace("${butlercls}", abrzttlmetacls)
	        		.replace("${IMPUnit}", kte.getScoreart() == ScoringType.Scoreart.BaMatch ? "SP" : "IMP");
	        String bopattern = getFromFile("AbrzttlTr.txt");
	        String corrpattern = getFromFile("AbrzttlAdj.txt");
	        String summarypattern = getFromFile("AbrzttlSummary.txt");
	        String HTMLString = "";
	        StringBuilder bxte = new StringBuilder();
	       
	        int brdcnt = 0;
	        for (int i = 0; i < d.Boards.size(); i++) {
	            Board b = d.Boards.get(i);
	            // Wir wollen nur Boards des aktuellen Segments bearbeiten; dies bekommen wir durch Ueberspringen der anderen hin
	            if (ma.getSegmente().size()>1 && (b.ID < se.Board1 || b.ID + 1 > se.Board1 + se.AnzBoards))
	            	continue;
	            brdcnt++;
	            Boardergebnis open = null, closed = null;
	            int openindx = -1, closedindx = -1;
	            boolean inverseopen = false, inverseclosed = false;
	            for (int r = 0; r < b.Results.size() && (open == null || closed == null); r++) {
	                Boardergebnis be = b.Results.get(r);
	                if (be.PNrN == se.H_PNrNS && be.PNrO == se.V_PNrOW) {
	                    openindx = r;
	                    inverseopen = se.H_PNrNS/100 != ma.HNr;	// true if team pair isn't playing NS
	                } else if (be.PNrN == se.V_PNrNS && be.PNrO == se.H_PNrOW) {
	                    closedindx = r;
	                    inverseclosed = se.H_PNrNS/100 != ma.HNr;
	                } else if (be.PNrO == se.H_PNrNS && be.PNrN == se.V_PNrOW) {
	                	inverseopen = true;
	                	openindx = r;
	                } else if (be.PNrO == se.V_PNrNS && be.PNrN == se.H_PNrOW) {
	                	inverseclosed = true;
	                	closedindx = r;
	                }
	            }
	            
	            if (openindx == -1 || closedindx == -1)
	            	continue;
	            
	            boards.add(b);
	            open = b.Results.get(openindx);
	            closed = b.Results.get(closedindx);
	            used_brdres.add(open);
	            used_brdres.add(closed);
	            
	            if (open.Reizungen.size()>0 || closed.Reizungen.size()>0)
	            	hasBidding = true;
	            
	            String rtemp = bopattern.replace("${BNr}", "" + b.Nr);
	            rtemp = rtemp.replace("${ButlerOpenNS}", open.GetFormButler(!inverseopen));
	            rtemp = rtemp.replace("${ButlerOpenOW}", open.GetFormButler(inverseopen));
	            rtemp = rtemp.replace("${ButlerOpen}", open.Scoretype == -1 ? "" : String.format(Locale.US, "%.01f", inverseopen ? open.getOWMP(kte.getScoreart()) : open.getNSMP(kte.getScoreart())));
	            rtemp = rtemp.replace("${ButlerClosed}", closed.Scoretype == -1 ? "" : String.format(Locale.US, "%.01f", inverseclosed ? closed.getOWMP(kte.getScoreart()) : closed.getNSMP(kte.getScoreart())));
	            rtemp = rtemp.replace("${ButlerClosedNS}", closed.GetFormButler(!inverseclosed));
	            rtemp = rtemp.replace("${ButlerClosedOW}", closed.GetFormButler(inverseclosed));
	            switch (open.Scoretype) {
	            	case -1:
	            		rtemp = rtemp.replace("${openscoretype}", "notyetplayed");
	            		rtemp = rtemp.replace("${ContractOpen}", "");
	            		rtemp = rtemp.replace("${alreadyplayedopen}", "notyetplayed");
	            		break;
	            	case 0:
	        			rtemp = rtemp.replace("${ContractOpen}", "" + open.Contract);
	            		rtemp = rtemp.replace("${openscoretype}", "");
	            		rtemp = rtemp.replace("${alreadyplayedopen}", "");
	            		break;
	            	case 8:
	            		rtemp = rtemp.replace("${openscoretype}", "gewscore");
	        			rtemp = rtemp.replace("${ContractOpen}", "Gewichteter Score");
		        		rtemp = rtemp.replace("${alreadyplayedopen}", "");
	            		gewscores.add(open);
	            		break;
	            	case 32:
	            	case 16:
	            		rtemp = rtemp.replace("${openscoretype}", "gewscore");
	        			rtemp = rtemp.replace("${ContractOpen}", "Gewichteter Score");
		        		rtemp = rtemp.replace("${alreadyplayedopen}", "");
	            		gewscores.add(open);
	            		break;
	            	default:
	        			rtemp = rtemp.replace("${ContractOpen}", "" + open.Contract);
	            		rtemp = rtemp.replace("${openscoretype}", "unusualscore");
		        		rtemp = rtemp.replace("${alreadyplayedopen}", ""); 
	            		break;
	            }
	            switch (closed.Scoretype) {
	            	case -1:
	            		rtemp = rtemp.replace("${closedscoretype}", "notyetplayed");
	            		rtemp = rtemp.replace("${ContractClosed}", "");
		        		rtemp = rtemp.replace("${alreadyplayedclosed}", "notyetplayed");
	            		break;
	            	case 0:
	            		rtemp = rtemp.replace("${closedscoretype}", "");
	        			rtemp = rtemp.replace("${ContractClosed}", "" + closed.Contract);
	            		rtemp = rtemp.replace("${alreadyplayedclosed}", "");
	            		break;
	            	case 8:
	            		rtemp = rtemp.replace("${closedscoretype}", "gewscore");
	        			rtemp = rtemp.replace("${ContractClosed}", "Gewichteter Score");
		        		rtemp = rtemp.replace("${alreadyplayedclosed}", "");
	            		gewscores.add(closed);
	            		break;
	            	case 32:
	            	case 16:
	            		rtemp = rtemp.replace("${closedscoretype}", "gewscore");
	        			rtemp = rtemp.replace("${ContractClosed}", "Gewichteter Score");
		        		rtemp = rtemp.replace("${alreadyplayedclosed}", "");
	            		gewscores.add(closed);
	            		break;
	            	default:
	            		rtemp = rtemp.replace("${closedscoretype}", "unusualscore");
	        			rtemp = rtemp.replace("${ContractClosed}", "" + closed.Contract);
		        		rtemp = rtemp.replace("${alreadyplayedclosed}", "");
	            		break;
	            }
	            if (open.Scoretype > 0) { //gewscore
	    			rtemp = rtemp.replace("${openbidplaycls}", "");
	    			rtemp = rtemp.replace("${openbidplaymouseover}", "");
	    			rtemp = rtemp.replace("${openbidplaymouseout}", "");
	    			rtemp = rtemp.replace("${openbidplayclick}", "");
		    		rtemp = rtemp.replace("${opencontractmouseover}", "hovergewscore(this)");
		    		rtemp = rtemp.replace("${opencontractmouseout}", "mouseoutgewscore()");
		    		rtemp = rtemp.replace("${opencontractclick}", "clickgewscore(this, event)");
	            } else if (open.Abspiele.size() > 0) {
	        		rtemp = rtemp.replace("${opencontractmouseover}", "hoverbid(this)");
	        		rtemp = rtemp.replace("${openbidplaymouseover}", "hoverbid(this)");
	        		rtemp = rtemp.replace("${opencontractmouseout}", "hidebidttip(this)");
	        		rtemp = rtemp.replace("${openbidplaymouseout}", "hidebidttip(this)");
	        		rtemp = rtemp.replace("${opencontractclick}", "showBidPlay(this,event)");
	        		rtemp = rtemp.replace("${openbidplayclick}", "showBidPlay(this,event)");
	        		rtemp = rtemp.replace("${openbidplaycls}", "biddingavail cardplayavail");	        		
	            } else if (open.Reizungen.size() > 0) {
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
	        		rtemp = rtemp.replace("${openbidplaycls}", "");
	            }
	            if (closed.Scoretype > 0) {
		    		rtemp = rtemp.replace("${closedbidplaycls}", "");
		    		rtemp = rtemp.replace("${closedbidplaymouseover}", "");
		    		rtemp = rtemp.replace("${closedbidplaymouseout}", "");
		    		rtemp = rtemp.replace("${closedbidplayclick}", "");
	        		rtemp = rtemp.replace("${closedcontractmouseover}", "hovergewscore(this)");
	        		rtemp = rtemp.replace("${closedcontractmouseout}", "mouseoutgewscore()");
	        		rtemp = rtemp.replace("${closedcontractclick}", "clickgewscore(this, event)");
	            } else if (closed.Abspiele.size() > 0) {
	        		rtemp = rtemp.replace("${closedcontractmouseover}", "hoverbid(this)");
	        		rtemp = rtemp.replace("${closedbidplaymouseover}", "hoverbid(this)");
	        		rtemp = rtemp.replace("${closedcontractmouseout}", "hidebidttip(this)");
	        		rtemp = rtemp.replace("${closedbidplaymouseout}", "hidebidttip(this)");
	        		rtemp = rtemp.replace("${closedcontractclick}", "showBidPlay(this,event)");
	        		rtemp = rtemp.replace("${closedbidplayclick}", "showBidPlay(this,event)");
	        		rtemp = rtemp.replace("${closedbidplaycls}", "biddingavail cardplayavail");	        		
	            } else if (closed.Reizungen.size() > 0) {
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
	        		rtemp = rtemp.replace("${closedbidplaycls}", "");
	            }
	            
				rtemp = rtemp.replace("${mtc}", "" + match);
				rtemp = rtemp.replace("${seg}", "" + segment);	// Index in der Liste der nutzbaren Segmente
				rtemp = rtemp.replace("${bindxo}",  "" + openindx);
				rtemp = rtemp.replace("${bindxc}",  "" + closedindx);
	            rtemp = rtemp.replace("${LeadOpen}", open.getLead());
	            rtemp = rtemp.replace("${LeadClosed}", closed.getLead());
	            rtemp = rtemp.replace("${ScoreOpenNS}", open.GetFormResult(true, IMPFORMAT));
	            rtemp = rtemp.replace("${ScoreOpenOW}", open.GetFormResult(false, IMPFORMAT));
	            rtemp = rtemp.replace("${ScoreOpen}", open.GetSingleFormResult(IMPFORMAT));
	            rtemp = rtemp.replace("${ScoreClosed}", closed.GetSingleFormResult(IMPFORMAT));
	            rtemp = rtemp.replace("${DateScore}", b.HasDateScore(kte) ? open.DateScore : "");
	            rtemp = rtemp.replace("${ScoreClosedNS}", closed.GetFormResult(true, IMPFORMAT));
	            rtemp = rtemp.replace("${ScoreClosedOW}", closed.GetFormResult(false, IMPFORMAT));
				boolean isLiveAndZeroIMPs = t.getLive()==MinTur.Status.Aktiv && kte.Flag==-1*d.Nr && open.Scoretype>-1 && closed.Scoretype>-1 && open.HIMP==0 && open.VIMP==0;
	            rtemp = rtemp.replace("${IMPHome}", isLiveAndZeroIMPs 
	            		? "-" : kte.getType().withBAM() ? (open.GetPattonAbrZttlIMP(true)>0 ? (IMPFORMAT.format(open.GetPattonAbrZttlIMP(true))) : "&nbsp;&nbsp;&nbsp;&nbsp;") : 
	            		(open.GetAbrZttlIMP(closed, true)==0 ? "&nbsp;&nbsp;&nbsp;&nbsp;" : IMPFORMAT.format(open.GetAbrZttlIMP(closed, true))));
	            rtemp = rtemp.replace("${IMPVisit}", isLiveAndZeroIMPs 
	            		? "-" : kte.getType().withBAM() ? (open.GetPattonAbrZttlIMP(false)>0 ? (IMPFORMAT.format(open.GetPattonAbrZttlIMP(false))) : "&nbsp;&nbsp;&nbsp;&nbsp;") : 
	            		(open.GetAbrZttlIMP(closed, false)==0 ? "&nbsp;&nbsp;&nbsp;&nbsp;" : IMPFORMAT.format(open.GetAbrZttlIMP(closed, false))));
	            
	            rtemp = rtemp.replace("${kl}", "" + kl).replace("${rnd}",  "" + durch).replace("${bnr}",  "" + b.ID);
	            rtemp = rtemp.replace("${inverseopen}", inverseopen ? "abrzttlinverse" : "" );
	            rtemp = rtemp.replace("${inverseclosed}", inverseclosed ? "abrzttlinverse" : "" );
	            
	            bxte.append(rtemp);
	        }
	        
	        // Add Pens shown by ${Strafpunkte}
	        Strafpunkte[] segpenalties = (ma.Flag != 1 && kte.getScoreart() != ScoringType.Scoreart.TeamIMPs ? new Strafpunkte[0] : d.getPenForSegment(ma.Nr, se.Nr));
	        int moblastrow = brdcnt*2+2;
	        String adjtexts = "";
	        for (Strafpunkte st : segpenalties) {
	        	String adjtext = st.getStrafe(kte.getScoreart())>0 ? "Abzug" : "Bonus", corrhome, corrvisit;
	        	if (st.Bemerkung.trim().length() > 0)
	        		adjtext += " wegen " + escapeHtml(st.Bemerkung);
	        	if (st.PNr == ma.HNr) {
	        		corrhome = st.getStrafe(kte.getScoreart())>0 ? "-" + st.getStrafe(kte.getScoreart()) : "" + st.getStrafe(kte.getScoreart());
	        		corrvisit = "";
	        	} else {
	        		corrhome = "";
	        		corrvisit = st.getStrafe(kte.getScoreart())>0 ? "-" + st.getStrafe(kte.getScoreart()) : "" + st.getStrafe(kte.getScoreart());
	        	}
	        	adjtexts += corrpattern.replace("${adjtext}", adjtext).replace("${corimphome}", corrhome).replace("${corimpvisit}", corrvisit).replace("${mobrow}", ""+(moblastrow));
	        	moblastrow++;
	        }
	        
	        // Add MatchSummary only if more than one segment in Match
	        String mtsummary = "";
	        if (ma.getSegCount() > 1) {
	        	int tempmobrow = moblastrow+1;
	        	int sumhomefhome = ma.hasCarryOver()?(int)(ma.getCOHome()*10):0, sumhomefvisit=sumhomefhome, sumvisitfhome=ma.hasCarryOver()?(int)(ma.getCOVisit()*10):0, sumvisitfvisit=sumvisitfhome;
	        	if (ma.hasCarryOver())
	        		mtsummary = summarypattern.replace("${adjtext}", "Carry Over").replace("${imphome}", ""+ma.getCOHome()).replace("${impvisit}", ""+ma.getCOVisit())
	        			.replace("${mobrow}", ""+(tempmobrow++)).replace("${adjtextclass}", "tsccarryoverrow").replace("${rowclass}", "tscfirstsumrow tscthintopborder");
	        	for (int i = 0; i < ma.getSegCount(); i++) {
	        		if (segment > 0 || i > 0 || ma.hasCarryOver()) 
	        			mtsummary += summarypattern.replace("${adjtext}", "Segment " + ((Segment) ma.getUsableSegmente().get(i)).Nr).replace("${imphome}", ((Segment) ma.getUsableSegmente().get(i)).GetHomeIMP(true, false)).replace("${impvisit}", ((Segment) ma.getUsableSegmente().get(i)).GetVisitIMP(true, false))
	        					.replace("${mobrow}", ""+(tempmobrow++)).replace("${adjtextclass}", "").replace("${rowclass}", (i==0 && !ma.hasCarryOver()) ? "tscfirstsumrow tscthintopborder" : ("tscthintopborder"+(i+1==ma.getSegCount()?" tscsumrowwithbottomborder":"")));
	        		sumhomefhome += (int)(10 * ((Segment) ma.getUsableSegmente().get(i)).getHomeIMPNum(true));
	        		sumhomefvisit += (int)(10 * ((Segment) ma.getUsableSegmente().get(i)).getHomeIMPNum(false));
	        		sumvisitfhome += (int)(10 * ((Segment) ma.getUsableSegmente().get(i)).getVisitIMPNum(true));
	        		sumvisitfvisit += (int)(10 * ((Segment) ma.getUsableSegmente().get(i)).getVisitIMPNum(false));
	        		if (i+1 < ma.getSegCount() && (i > 0 || ma.hasCarryOver()))
	        			mtsummary += summarypattern.replace("${adjtext}", "&sum;").replace("${imphome}", Segment.getFormatIMP(""+sumhomefhome+";"+sumhomefvisit, true, false)).replace("${impvisit}", Segment.getFormatIMP(""+sumvisitfhome+";"+sumvisitfvisit, true, false))
	        				.replace("${mobrow}", ""+(tempmobrow++)).replace("${adjtextclass}", "").replace("${rowclass}", "tscthintopborder tscsumrowintermediatesum");
	        	}
	        	mtsummary += summarypattern.replace("${adjtext}", "Summe").replace("${imphome}", ma.GetHomeIMP(true, false)).replace("${impvisit}", ma.GetVisitIMP(true, false))
	        			.replace("${mobrow}", ""+(tempmobrow++)).replace("${adjtextclass}", "").replace("${rowclass}", "tscsumrowsum");
	        }
	        
	        // Names of Home-/Visit-Teams and Ranks
	        TeilnehmerUnit homet = kte.Spieler.GetByStartnr(ma.HNr);
	        TeilnehmerUnit visitt = kte.Spieler.GetByStartnr(ma.VNr);
	        
	        Turnierergebnis homerang = kte.Endergebnis.GetByPNr(homet.Startnr), visitrang = kte.Endergebnis.GetByPNr(visitt.Startnr);
	        
	        String seg = (segment < ma.getSegCount()-1) ? (segment > 0 ? "" : "segp") : (segment == 0 ? "noseg" : "segm");
	        String onclickp = segment + 1 < ma.getSegCount() ? "onclick='showabrzttl("+kl+","+durch+","+match+","+(segment+1)+")'" : "";
	        String onclickm = segment > 0 ? "onclick='showabrzttl("+kl+","+durch+","+match+","+(segment-1)+")'" : "";
	        HTMLString = respattern.replace("${SegType}", seg).replace("${VPType}", kte.getScoreart() == ScoringType.Scoreart.BaMatch ? "noimp" : (ma.hasVP() ? "" : "novp"))
	        		.replace("${SegName}", "Segment " + se.Nr).replace("${onclickseg+}", onclickp).replace("${onclickseg-}", onclickm)
	        		.replace("${IMPHome}", "" + ma.GetHomeIMP(true, false)).replace("${IMPVisit}", "" + ma.GetVisitIMP(true, false))
	        		.replace("${NameHome}", escapeHtml(homet.Teamname)).replace("${NameVisit}", escapeHtml(visitt.Teamname))
	        		.replace("${VPHome}", ma.getHomeSPString(kte.getScoreart())).replace("${VPVisit}", ma.getVisitSPString(kte.getScoreart()))
	                .replace("${SegIMPHome}", "" + se.GetHomeIMP(true, false))
	                .replace("${moblastrow}", String.valueOf(moblastrow))
	                .replace("${HomeRang}", homerang == null ? "" : homerang.GetFormattedRang().replace(".", ""))
	                .replace("${VisitRang}", visitrang == null ? "" : visitrang.GetFormattedRang().replace(".", ""))
	                .replace("${Live}", t.getLive()==MinTur.Status.Aktiv && kte.Flag == -1 * d.Nr ? "tsclive" : "")
	                .replace("${Strafpunkte}", adjtexts).replace("${MtSummary}", mtsummary)
	                .replace("${segnr}", "" + se.Nr);
	        
	        boolean inversecomplete = Math.floor(se.H_PNrNS/100) != ma.HNr;
	        HTMLString = HTMLString.replace("${inversecomplete}", inversecomplete ? "abrzttlinverse" : "" );
	        
	        String na = se.H_N == se.H_S && se.H_N > 0 ? homet.Spieler.get(se.H_N-1).getName() :
	        	("" + (se.H_N == 0 ? "" : homet.Spieler.get(se.H_N-1).getName()) + " - " + (se.H_S == 0 ? "" : homet.Spieler.get(se.H_S-1).getName()));
	        HTMLString = HTMLString.replace(inversecomplete ? "${NamenOpenOW}" : "${NamenOpenNS}", escapeHtml(na));
	        
	        na = se.H_O == se.H_W && se.H_O > 0 ? homet.Spieler.get(se.H_O-1).getName() :
	        	("" + (se.H_O == 0 ? "" : homet.Spieler.get(se.H_O-1).getName()) + " - " + (se.H_W == 0 ? "" : homet.Spieler.get(se.H_W-1).getName()));
	        HTMLString = HTMLString.replace(inversecomplete ? "${NamenClosedNS}" : "${NamenClosedOW}", escapeHtml(na));
	        
	        na = se.V_O == se.V_W && se.V_O > 0 ? visitt.Spieler.get(se.V_O-1).getName() :
	        	("" + (se.V_O == 0 ? "" : visitt.Spieler.get(se.V_O-1).getName()) + " - " + (se.V_W == 0 ? "" : visitt.Spieler.get(se.V_W-1).getName()));
	        HTMLString = HTMLString.replace(inversecomplete ? "${NamenOpenNS}" : "${NamenOpenOW}", escapeHtml(na));
	        
	        na = se.V_N == se.V_S && se.V_N > 0 ? visitt.Spieler.get(se.V_N-1).getName() :
	        	("" + (se.V_N == 0 ? "" : visitt.Spieler.get(se.V_N-1).getName()) + " - " + (se.V_S == 0 ? "" : visitt.Spieler.get(se.V_S-1).getName()));
	        HTMLString = HTMLString.replace(inversecomplete ? "${NamenClosedOW}" : "${NamenClosedNS}", escapeHtml(na))
	        		.replace("${SegIMPVisit}", "" + se.GetVisitIMP(true, false))
	        		.replace("${Boards}", bxte);
	        HTMLInfo ret = new HTMLInfo(HTMLString, t, kte);
	        ret.addDiagramTooltip(boards.toArray(new Board[0]), showtricks);
	        if (gewscores.size()>0)
	        	ret.addGewScore(gewscores.toArray(new Boardergebnis[0]));
	        if (hasBidding)
	        	ret.addBidPlay(kte, boards, used_brdres, durch);
	        return ret;
    	} catch (Exception e) {
    		throw new UploadableException(e, DBVLogable.ParseType.AbrZttl, t.getID(), kl, durch, match, segment); 
    	}
    }
}
