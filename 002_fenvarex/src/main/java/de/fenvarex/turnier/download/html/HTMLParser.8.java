/*
 * Renders tournament results as HTML pages by loading template text through getFromFile and
 * replacing their ${...} placeholders with values from the DownloadTurnier, escaping names with
 * escapeHtml. For team matches, both GetMTRes overloads delegate to getMTResBdy: one concatenates
 * every round of a class, the other wraps a single round. GetVerteilungen renders deal diagrams
 * through GetBoardTbl. The pair and team standings methods build one table per group label through
 * GetPaarResTblCont or GetTeamResTblCont and wrap the tables in a meta template. The public
 * methods rethrow any failure as UploadableException, tagged with a parse type and the tournament
 * id, class index and round index.
 */
package de.fenvarex.turnier.download.html;

import de.fenvarex.DBVLogable;
import de.fenvarex.UploadableException;
import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.download.Board;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Durchgang;
import de.fenvarex.turnier.download.Klasse;
import de.fenvarex.turnier.download.Match;
import de.fenvarex.turnier.download.ResList;
import de.fenvarex.turnier.download.Segment;
import de.fenvarex.turnier.download.SmallResPlayer;
import de.fenvarex.turnier.download.Strafpunkte;
import de.fenvarex.turnier.download.TeilnehmerUnit;
import de.fenvarex.turnier.download.Turnierergebnis;
import java.util.Locale;

public final class HTMLParser {

	/**
	 * Lookup table used by getMainTeamScoreUnit, indexed by the ordinal of the class's scoring
	 * type.
	 */
	private static volatile int[] $SWITCH_TABLE$de$fenvarex$turnier$ScoringType$Scoreart;

	/**
	 * HTML für Teammatchausgabe, Ergebnistabellen der ganzen Klasse
	 * @param t BridgeTurnier-Objekt
	 * @param kl Startnummer der Klasse
	 * @return HTMLInfo mit gerenderter HTMLSeite
	 * @throws UploadableException wenn beim Erstellen der Seite ein Fehler auftritt
	 */
	public static HTMLInfo GetMTRes(DownloadTurnier t, int kl) {
		// Any exception during rendering, including a bad index kl, is rethrown as
		// UploadableException of type MtMainRes with round 0.
		try{
			Klasse kte = t.Klassen.get(kl);
			// BaMatch scoring adds the class "bamatch", and a class with more than one round
			// appends " klmtres", so a BaMatch class with 3 rounds yields "bamatch klmtres".
			String metahead = kte.getScoreart ()==ScoringType.Scoreart.BaMatch ? "bamatch" : "";
			if (kte.AnzDurchgaenge > 1)
				metahead += " klmtres";
			// ${rndinfo} is emptied because this page covers all rounds, unlike the single-round
			// overload.
			String tblpattern = getFromFile("TeamMtResTbl.txt").replace("${metahead}", metahead).replace("${rndinfo}", "");
			StringBuilder HTMLString = new StringBuilder();
			
			// The largest segment count over all rounds is passed to every round body, so matches
			// with fewer segments are padded with empty segment cells up to that count.
			int maxseg = 0;
			for (int durch = 0; durch < kte.Durchgaenge.size(); durch++)
				if (kte.Durchgaenge.get(durch).getMaxSeg() > maxseg)
					maxseg = kte.Durchgaenge.get(durch).getMaxSeg();
			
			for (int durch = 0; durch < kte.Durchgaenge.size(); durch++) 
				HTMLString.append(getMTResBdy(t,kl,durch,maxseg));
			
			// The round bodies fill the single ${Content} slot of the table template.
			return new HTMLInfo(tblpattern.replace("${Content}", HTMLString), t, t.Klassen.get(kl));
		} catch (Exception e){
			throw new UploadableException(e, DBVLogable.ParseType.MtMainRes,t.getID(),kl,0,-1,0);
		}
	}
	
	/**
	 * HTML für Teammatchausgabe, Ergebnistabelle für 1 Durchgang incl. Kopf
	 * @param t BridgeTurnier-Objekt
	 * @param kl Startnummer der Klasse
	 * @param durch Startnummer des Durchgangs
	 * @return HTMLInfo mit gerenderter HTMLSeite
	 * @throws UploadableException wenn beim Erstellen der Seite ein Fehler auftritt
	 */
	public static HTMLInfo GetMTRes(DownloadTurnier t, int kl, int durch) {
		try{
			// Uses the same template as the whole-class page, but ${rndinfo} names the round by
			// its Nr rather than its list index.
			String tblpattern = getFromFile("TeamMtResTbl.txt")
					.replace("${metahead}", t.Klassen.get(kl).getScoreart () == ScoringType.Scoreart.BaMatch ? "bamatch" : "")
					.replace("${rndinfo}", " Durchgang "+t.Klassen.get(kl).Durchgaenge.get(durch).Nr);
			// A maxseg of -1 makes getMTResBdy use this round's own segment count; the body is
			// rendered first and then wrapped by replacing ret.html.
			HTMLInfo ret = new HTMLInfo(getMTResBdy(t, kl, durch,-1), t, t.Klassen.get(kl));
			ret.html = tblpattern.replace("${Content}", ret.html);
			return ret;
		} catch (Exception e){
			throw new UploadableException(e, DBVLogable.ParseType.MtRes,t.getID(),kl,durch,-1,0);
		}
	}

	/**
	 * Erstellt den Rumpf der HTML-Ausgabe für die Teammatchergebnisse
	 * @param t Turnierobjekt
	 * @param kl Nummer der Klasse
	 * @param durch Nummer des Durchgangs
	 * @param maxseg Anzahl zu verwendender Segmente (Werte kleiner 1 heißen, dass die tatsächliche Anzahl der Segmente im Durchgang verwendet wird)
	 * @return Gerenderte HTML für den Tagetitem-String
	 */
	private static String getMTResBdy(DownloadTurnier t, int kl, int durch,int maxseg) {
		// kl and durch are list indices; all four templates are reloaded from file on each call.
		Klasse kte = t.Klassen.get(kl);
		Durchgang d = kte.Durchgaenge.get(durch);
		
		String hepattern = getFromFile("TeamMtResHead.txt").replace("${spcls}", kte.getType().getScoreIntVal() == 0 ? "" : "spmatch");
		String seghepattern = getFromFile("TeamMtResSegHead.txt");
		String segpattern = getFromFile("TeamMtResSegBody.txt");
		String trpattern = getFromFile("TeamMtResTr.txt");
		StringBuilder seg = new StringBuilder();
		// Values below 1 fall back to the round's own segment maximum.
		if (maxseg<1)
			maxseg = d.getMaxSeg();
			
		// Segment headers appear only when more than one segment is used, and each becomes an
		// empty string when maxseg exceeds this round's own maximum, so maxseg 4 for a round with
		// at most 2 segments writes no headers.
		if(maxseg>1){
			for(int i=0; i<maxseg; i++)
				seg.append(maxseg>d.getMaxSeg()?"":seghepattern.replace("${SegNr}", ""+(1+i)));
		}
		
		StringBuilder botemp = new StringBuilder();
		for (int i = 0; i < d.Matches.size(); i++) {
			Match m = d.Matches.get(i);
			
			// A team lookup may return null; its name and country class then stay empty, and
			// ${mtc} becomes -1.
			TeilnehmerUnit hometeam = kte.Spieler.GetByStartnr(m.HNr);
			TeilnehmerUnit visitteam = kte.Spieler.GetByStartnr(m.VNr);
			String bxte = trpattern.replace("${HNr}", ""+m.HNr); 
			bxte = bxte.replace("${VNr}", ""+m.VNr);
			bxte = bxte.replace("${HName}", hometeam == null ? "" : escapeHtml(hometeam.Teamname));
			bxte = bxte.replace("${VName}", visitteam == null ? "" : escapeHtml(visitteam.Teamname));
			bxte = bxte.replace("${countryh}", hometeam != null && hometeam.Land > -1 ? "country country" + hometeam.Land : "");
			bxte = bxte.replace("${countryv}", visitteam != null && visitteam.Land > -1 ? "country country" + visitteam.Land : "");
			
			StringBuilder segbdy = new StringBuilder();
			// Segment cells are written only for matches with several segments and at least one
			// usable segment; ${seg} gets the loop position, and ${SegNr} gets the segment's own
			// number.
			if (m.AnzSegmente > 1 && m.getUsableSegmente().size() > 0){
				for (int si = 0; si < m.getSegCount(); si++){
					Segment se = m.getUsableSegmente().get(si);
					segbdy.append(segpattern
							.replace("${SegHomeIMP}", se.GetHomeIMP(true, true)+"")
							.replace("${SegVisitIMP}", se.GetVisitIMP(true, true)+"")
							.replace("${seg}", ""+(si))
							.replace("${SegNr}", ""+se.Nr)
							.replace("${kl}", ""+kl)
							.replace("${rnd}", ""+durch)
							.replace("${mtc}", hometeam == null || visitteam == null ? "-1" : i+""));
				}
			}
			// Pads with empty clickable cells up to maxseg, counting a single-segment match as
			// having written none: with maxseg 3, such a match gets 3 empty cells, while a match
			// that wrote 2 segments gets 1.
			if (maxseg - m.getSegCount() > 0)
				for (int si = 0; si < maxseg -(m.AnzSegmente == 1 ? 0 : m.getSegCount()); si++)
					segbdy.append("<td class='segcontain' onclick='showabrzttl("+kl+","+durch+","+i+",0)'></td>");
				
			bxte = bxte.replace("${SegBdy}", segbdy);
			bxte = bxte.replace("${HomeIMP}", m.GetHomeIMP(true, true)+"");
			bxte = bxte.replace("${VisitIMP}", m.GetVisitIMP(true, true)+"");
			// ${VisitIMPUnf} uses the same visitor IMP call as ${VisitIMP}, but with its second
			// flag false.
			bxte = bxte.replace("${VisitIMPUnf}", m.GetVisitIMP(true, false)+"");
			// Score point strings are filled only when the match has VP, otherwise the
			// placeholders are blanked.
			if (m.hasVP()){
				bxte = bxte.replace("${HomeSP}", m.getHomeSPString(kte.getScoreart()));
				bxte = bxte.replace("${VisitSP}", m.getVisitSPString(kte.getScoreart()));
			} else {
				bxte = bxte.replace("${HomeSP}", "");
				bxte = bxte.replace("${VisitSP}", "");
			}
			// Row-level ${kl}, ${rnd} and ${mtc} are filled last, after the segment cells are in
			// place; ${mtc} is -1 when either team is missing.
			bxte = bxte.replace("${kl}", ""+kl).replace("${rnd}", ""+durch).replace("${mtc}", hometeam == null || visitteam == null ? "-1" : i+"");
			botemp.append(bxte);
		}
		
		// One full-width row per penalty entry of the round. When several of bye, penalty and
		// bonus are positive, the later check overwrites the text, so bonus beats penalty and
		// penalty beats bye; with none positive, only the "Team name: " prefix remains.
		for(int i=0; i<d.Strafe.size(); i++){
			String text = "";
			Strafpunkte st = d.Strafe.get(i);
			if(st.getBye(kte.getScoreart())>0)
				text = st.getBye(kte.getScoreart())+" SP für Bye";
			if(st.getStrafe(kte.getScoreart())>0)
				text = st.getStrafe(kte.getScoreart())+" SP Abzug wegen "+escapeHtml(st.Bemerkung);
			if(st.getBonus(kte.getScoreart())>0)
				text = st.getBonus(kte.getScoreart())+" SP Bonus wegen "+escapeHtml(st.Bemerkung);
			text = "Team "+escapeHtml(kte.Spieler.GetByStartnr(st.PNr).Teamname) + ": " + text;
			botemp.append("<tr><td class='fontm mtpen' colspan='9'>"+text+"</td></tr>");
		}
		
		// The round title is shown only when the class has more than one round.
		String HTMLString = hepattern.replace("${Durchgang}", kte.Durchgaenge.size()>1 ? "Durchgang "+d.Nr : "").replace("${SegHead}", seg).replace("${TR}", botemp).replace("${kl}", kl+"");
		return HTMLString;
	}
	
	
	/**
	 * HTML für Teammatchausgabe, Tische mit Kartenverteilung
	 * @param t BridgeTurnier-Objekt
	 * @param kl Startnummer der Klasse
	 * @param durch Startnummer des Durchgangs
	 * @param showtricks true, wenn die Stiche der Kontrakte angezeigt werden sollen
	 * @return HTMLInfo mit gerenderter HTMLSeite
	 * @throws UploadableException wenn beim Erstellen der Seite ein Fehler auftritt
	 */
	public static HTMLInfo GetVerteilungen(DownloadTurnier t, int kl, int durch, boolean showtricks) {
		// Failures become UploadableException of type Verteilungen, carrying the class and round
		// indices.
		try{
			Klasse kte = t.Klassen.get(kl);
			Durchgang d = kte.Durchgaenge.get(durch);
			String tblpattern = getFromFile("Diagram.txt");
			HTMLInfo ret = new HTMLInfo(t,kte);
			StringBuilder boards = new StringBuilder("<div class='dists'>");
			// Only boards with Initdeal set get a diagram, each rendered from the same Diagram
			// template with the same showtricks flag.
			for (Board b : d.Boards){
				if (b.Initdeal)
					boards.append(GetBoardTbl(b, tblpattern, kl, durch, showtricks));
			}
			boards.append("</div>");
			ret.html = boards.toString();
			// The page body gets the class contdists before addCardsfill is applied to the result.
			ret.bodyclass = "contdists";
			ret.addCardsfill();
			return ret;
		} catch (Exception e){
			throw new UploadableException(e, DBVLogable.ParseType.Verteilungen,t.getID(),kl,durch,0,0);
		}
	}
	
	/**
	 * Prüft, ob die zweite Wertungsspalte angezeigt werden kann
	 * (nicht bei Paarturnieren mit SP20/SP25 aus Merlin)
	 * @param kte Klasse
	 * @return true, wenn die zweite Spalte angezeigt wird
	 */
	private static boolean supportSecCol(Klasse kte){
		// Returns false only when all three conditions hold: a pair event, SP20 or SP25 scoring,
		// and a Program string containing "Merlin" anywhere.
		return !(kte.getType().isPair() 
				&& (kte.getScoreart() == ScoringType.Scoreart.SP20 || kte.getScoreart() == ScoringType.Scoreart.SP25)
				&& kte.Program.matches(".*Merlin.*"));
	}
	
	/**
	 * Renders the class's Endergebnis, with one table per group label.
	 */
	private static HTMLInfo GetPaarRes(DownloadTurnier t, int kl){
		Klasse kte = t.Klassen.get(kl);
		// denyhover is set only when the class has no rounds.
		String respattern = getFromFile("PaarResMeta.txt").replace("${denyhover}", t.Klassen.get(kl).Durchgaenge.size() > 0 ? "" : "denyhover");
		if(supportSecCol(kte))
			respattern = respattern.replace("${showseccol}", "");
		else
			respattern = respattern.replace("${showseccol}", "pairnoseccol");
		if (kte.Endergebnis.Bezeichnungen.size() > 1)
			respattern = respattern.replace("${multigroup}", "multigroupres");
		else
			respattern = respattern.replace("${multigroup}", "");
		
		StringBuilder HTMLString = new StringBuilder();
		// Group titles are printed only when there are several groups. The CP column is requested
		// when Flag is 0 and either the tournament has one class or kte.Nr is above 0; rnd is
		// always 0.
		for (String b : kte.Endergebnis.Bezeichnungen)
			HTMLString.append(GetPaarResTblCont(t, kl, kte.Endergebnis.GetByBezeichnung(b), kte.Endergebnis.Bezeichnungen.size() > 1 ? b : "", kte.Flag == 0 && (t.Klassen.size() == 1 || kte.Nr > 0),0,kte.HasMulticolres()));
			
		HTMLInfo ret = new HTMLInfo(t,kte);
		// A nonzero Flag marks an interim standing, so Flag 2 gives the heading "Zwischenstand
		// nach Durchgang 2".
		ret.html = respattern.replace("${TblCont}", HTMLString).replace("${Metahead}", kte.Flag != 0 ? "Zwischenstand nach Durchgang "+kte.Flag : "Endergebnis");
		ret.loadjquery = true;
		return ret;
	}
	
	/**
	 * Builds one standings table; rnd goes into each row's ${rnd}, and multicol adds per-round
	 * value columns.
	 */
	private static String GetPaarResTblCont (DownloadTurnier t, int kl, ResList re, String head, boolean CP, int rnd, boolean multicol) {
		String punit = "";
		String sunit = "";
		Klasse kte = t.Klassen.get(kl);
		
		
		//Erstelle Unit-Strings in verschiedenen Formaten
		switch (kte.getType ().getScoreIntVal()) {
			case 2: 
			case 7: sunit = "IMP"; punit = "SP"; break;
			case 1:
			case 3:
			case 4: sunit = "IMP/Board"; punit = "IMP"; break;
			case 0: punit = "MP"; sunit = "%"; break;
			default: sunit = "1/Board"; punit = "Punkte"; break;
		}
		
		// Individual events label the entrant column Spieler, all others Paar.
		String respattern = getFromFile("PaarResTbl.txt").replace("${Unit}", t.Klassen.get(kl).getArt() == ScoringType.Art.Individual ? "Spieler" : "Paar")
				.replace("${CPHead}", CP ? "cphead" : "")
				.replace("${PUnit}", punit)
				.replace("${SecUnit}", sunit);
		String resbodypattern = getFromFile("PaarResTr.txt");
		
		StringBuilder bxte = new StringBuilder();
		for (Turnierergebnis te : re) {
			String rtemp = resbodypattern.replace("${Rang}", te.GetFormattedRang());
			TeilnehmerUnit tu = kte.Spieler.GetByStartnr(te.StartNr);
			// The country class is added only when Land is not negative.
			rtemp = rtemp.replace("${country}", tu.Land > -1 ? "country country"+tu.Land : "");
			rtemp = rtemp.replace("${unit1}", punit).replace("${unit2}", sunit);
			rtemp = rtemp.replace("${PNr}", ""+te.StartNr);
			StringBuilder na = new StringBuilder();
			// Names are joined by a separator that closes one div and opens the next. The trailing
			// separator is cut after the loop, so names A and B give "A - </div><div
			// class='nobr'>B".
			String del = " - </div><div class='nobr'>";
			for(SmallResPlayer srp: te.getNames(kte.Spieler))
				na.append(escapeHtml(srp.Name)).append(del);
			na.delete(na.length() - del.length(), na.length());
			
			rtemp = rtemp.replace("${Namen}", na);
			rtemp = rtemp.replace("${MP}", te.getPrimValString(kte.getScoreart()));
			rtemp = rtemp.replace("${Pro}",  te.getSecValString(kte.getScoreart()));
			int cpges = te.getCPGes(kte.Spieler);
			// Shows the CP total divided by te.Spieler.length() as a whole number, so 7 over 2
			// gives 3; the cell is blank when CP is off or the total is zero.
			rtemp = rtemp.replace("${CP}",  CP && cpges != 0 ? cpges / te.Spieler.length()+"" : "");
			rtemp = rtemp.replace("${CPHead}",  CP && cpges != 0 ? "CP" : "");
			rtemp = rtemp.replace("${kl}", ""+kl).replace("${stnr}", ""+te.StartNr).replace("${rnd}", ""+rnd);
			StringBuilder cols = new StringBuilder();
			StringBuilder mobcols = new StringBuilder();
			if(multicol){
				// pkt starts at the overall value and loses each shown round's value, leaving the
				// carry-over; a total of 120 with rounds of 50 and 45 leaves 25.0.
				double pkt = te.getPrim(kte.getScoreart());
				for (Durchgang d: kte.Durchgaenge){
					// For a list tied to a round (Rnd above 0), rounds with a higher number are
					// skipped.
					if(re.Rnd > 0 && re.Rnd<d.Nr) continue;
					Turnierergebnis tres = d.Durchgangsergebnis.GetByPNr(te.StartNr);
						// A missing round result renders "-" in both the table and mobile columns
						// and leaves pkt unchanged.
						if(tres==null){
							cols.append("<td class='unnes atpaar fontm paarval'>-</td>");
							mobcols.append("<div class='atpaar fontm paarval'>-</div>");
							continue;
						}
						pkt-=tres.getPrim(kte.getScoreart());
						cols.append(String.format("<td class='unnes atpaar fontm paarval'>%s</td>", tres.getPrim(kte.getScoreart())));
						mobcols.append(String.format("<div class='atpaar fontm paarval'>Rnd %d: %s</div>", d.Nr, tres.getPrim(kte.getScoreart())));
				}
				if(kte.hasCarryOver()){
					// The carry-over goes first and is formatted with Locale.US, giving one
					// decimal with a dot, for example 25.0.
					cols.insert(0,String.format(Locale.US, "<td class='unnes atpaar fontm paarval'>%.01f</td>",pkt));
					mobcols.insert(0,String.format(Locale.US, "<div class='atpaar fontm paarval'>C/O: %.01f</div>",pkt));
				}
			}
			// The mobile values are wrapped in a cell with id pairtr plus the start number, but
			// only when any were produced.
			if(mobcols.length() != 0)
				mobcols.insert(0, String.format("<td class='optshow' id='pairtr%d'>", te.StartNr)).append("</td>");
			rtemp = rtemp.replace("${Cols}", cols);		
			rtemp = rtemp.replace("${MobCols}", mobcols);		
			bxte.append(rtemp);
		}
		StringBuilder heads = new StringBuilder();
		// Header order mirrors the row cells: Carry Over first, then one "Dg." header per round.
		if(multicol){
			if(kte.hasCarryOver())
				heads.append("<th class='fontm' align='center'>Carry Over</th>");
			for (Durchgang d: kte.Durchgaenge)
				heads.append(String.format("<th class='fontm' align='center' nowrap>Dg. %d</th>", d.Nr));
		}
		respattern = respattern.replace("${Heads}", heads);
		return respattern.replace("${TR}", bxte).replace("${Head}", head);
	}
	
	/**
	 * Renders a given result list instead of Endergebnis, with no CP column and denyhover always
	 * empty.
	 */
	private static HTMLInfo GetPaarRes(DownloadTurnier t, int kl, ResList re){
		String respattern = getFromFile("PaarResMeta.txt").replace("${denyhover}", "");
		if(supportSecCol(t.Klassen.get(kl)))
			respattern = respattern.replace("${showseccol}", "");
		else
			respattern = respattern.replace("${showseccol}", "pairnoseccol");
		// The multigroup class follows the group count of the class's Endergebnis, while the
		// tables iterate the labels of re.
		if (t.Klassen.get(kl).Endergebnis.Bezeichnungen.size() > 1)
			respattern = respattern.replace("${multigroup}", "multigroupres");
		else
			respattern = respattern.replace("${multigroup}", "");
		
		StringBuilder HTMLString = new StringBuilder();
		// rnd is the index of the round numbered re.Rnd. Per-round columns are shown only for
		// interim standings after round 2 or later in classes with multi-column results.
		for (String b : re.Bezeichnungen)
			HTMLString.append(GetPaarResTblCont(t, kl, re.GetByBezeichnung(b), re.Bezeichnungen.size() > 1 ? b : "", false, t.Klassen.get(kl).GetRndIndxByNr(re.Rnd),re.type == ResList.ResType.Zwischenstand && re.Rnd >1 && t.Klassen.get(kl).HasMulticolres ()));
			
		HTMLInfo ret = new HTMLInfo(t,t.Klassen.get(kl));
		// The heading comes from the result list's own GetBezeichnung.
		ret.html = respattern.replace("${TblCont}", HTMLString).replace("${Metahead}", re.GetBezeichnung());
		ret.loadjquery = true;
		return ret;
				
	}
	
	/**
	 * Macht die TeamergebnisAusgaben
	 * @param t BridgeTurnier-Objekt
	 * @param kl Startnummer der Klasse
	 * @return HTMLInfo mit gerenderter HTMLSeite
	 */
	private static HTMLInfo GetTeamRes(DownloadTurnier t, int kl){
		Klasse kte = t.Klassen.get(kl);
		// cp drives both the teamcp class and the CP column in every group table.
		boolean cp = kte.hasCP(t);
		String respattern = getFromFile("TeamResMeta.txt")
				.replace("${COCls}", kte.hasCarryOver() ? "teamcarryover" : "")
				.replace("${CPCls}", cp ? "teamcp" : "")
				.replace("${denyhover}", t.Klassen.get(kl).Durchgaenge.size() > 0 ? "" : "denyhover")
				.replace("${IMPUCls}", kte.getScoreart() == ScoringType.Scoreart.TeamIMPs || kte.getScoreart() == ScoringType.Scoreart.BaMatch ? "hideimpucol" : "");
		if (kte.Endergebnis.Bezeichnungen.size() > 1)
			respattern = respattern.replace("${multigroup}", "multigroupres");
		else
			respattern = respattern.replace("${multigroup}", "");
		
		String headpattern = getFromFile("TeamResMetaHead.txt");
		StringBuilder HTMLString = new StringBuilder();
		for (String b : kte.Endergebnis.Bezeichnungen)
			HTMLString.append(GetTeamResTblCont(t, kl, kte.Endergebnis.GetByBezeichnung(b), kte.Endergebnis.Bezeichnungen.size() > 1 ? b : "", cp));
			
		HTMLInfo ret = new HTMLInfo(t,kte);
		// The team header template gets "Endergebnis" and fills ${TeamMetaHead}.
		ret.html = respattern.replace("${TblCont}", HTMLString).replace("${TeamMetaHead}", headpattern.replace("${Metahead}", "Endergebnis"));
		ret.loadjquery = true;
		return ret;
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, so "A&B <x>" becomes "A&amp;B
	 * &lt;x&gt;"; null input returns null.
	 */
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
	
	private static String getMainTeamScoreUnit (Klasse kte) {
		// Looks up the scoring type's ordinal in the table; case 9 gives IMP, case 12 gives Pkte,
		// and any other value gives SP.
		switch ($SWITCH_TABLE$de$fenvarex$turnier$ScoringType$Scoreart()[kte.getScoreart().ordinal()]) {
			case 9: return "IMP";
			case 12: return "Pkte";
			default: return "SP";
		}
		
	}
	
}
