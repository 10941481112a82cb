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
import de.fenvarex.turnier.download.Strafpunkte;
import de.fenvarex.turnier.download.TeilnehmerUnit;

public final class HTMLParser {
	
	public static HTMLInfo GetMTRes(DownloadTurnier t, int kl) {
		try {
			Klasse kte = t.Klassen.get(kl);
			String metahead = kte.getScoreart() == ScoringType.Scoreart.BaMatch? "bamatch" : "";
			if (kte.AnzDurchgaenge > 1) metahead += " klmtres";
			String tblpattern = getFromFile("TeamMtResTbl.txt").replace("${metahead}", metahead).replace("${rndinfo}", "");
			StringBuilder HTMLString = new StringBuilder();
			int maxseg = 0;
			boolean hascarryover = false;
			for (int durch = 0; durch < kte.Durchgaenge.size(); durch++) {
				if (kte.Durchgaenge.get(durch).getMaxSeg() > maxseg) maxseg = kte.Durchgaenge.get(durch).getMaxSeg();
				if (kte.Durchgaenge.get(durch).anyMatchHasCarryOver()) hascarryover = true;
			}
			for (int durch = 0; durch < kte.Durchgaenge.size(); durch++) {
				HTMLString.append(getMTResBdy(t,kl,durch,maxseg,hascarryover));
			}
			return new HTMLInfo(tblpattern.replace("${Content}", HTMLString), t, t.Klassen.get(kl));
		} catch (Exception e) {
			throw new UploadableException(e, DBVLogable.ParseType.MtMainRes, t.getID(), kl, 0, -1, 0);
		}
	}	
	
	public static HTMLInfo GetMTRes(DownloadTurnier t, int kl, int durch) {
		try {
			String tblpattern = getFromFile("TeamMtResTbl.txt").replace("${metahead}", t.Klassen.get(kl).getScoreart() == ScoringType.Scoreart.BaMatch? "bamatch" : "")
					.replace("${rndinfo}", " Durchgang "+t.Klassen.get(kl).Durchgaenge.get(durch).Nr);
			HTMLInfo ret = new HTMLInfo(getMTResBdy(t,kl,durch,-1,t.Klassen.get(kl).Durchgaenge.get(durch).anyMatchHasCarryOver()),t,t.Klassen.get(kl));
			ret.html = tblpattern.replace("${Content}", ret.html);
			return ret;
		} catch (Exception e) {
			throw new UploadableException(e, DBVLogable.ParseType.MtRes, t.getID(), kl, durch, -1, 0);
		}		
	}
	
	private static String getMTResBdy(DownloadTurnier t, int kl, int durch, int maxseg, boolean hascarryover) {
		Klasse kte = t.Klassen.get(kl);		
		Durchgang d = kte.Durchgaenge.get(durch);
		String hepattern = getFromFile("TeamMtResHead.txt").replace("${spcls}", kte.getType().getScoreIntVal() == 0?"":"spmatch");
		String seghepattern = getFromFile("TeamMtResSegHead.txt");
		String segpattern = getFromFile("TeamMtResSegBody.txt");
		String copattern = getFromFile("TeamMtResCOBody.txt");		
		String trpattern = getFromFile("TeamMtResTr.txt");
		StringBuilder seg = new StringBuilder();		
		if (hascarryover) seg.append("<th class='matchres fontm'>c/o</th>");
		if (maxseg < 1) maxseg = d.getMaxSeg();
		if (maxseg > 1) {
			for (int i = 0; i < maxseg; i++) {
				seg.append(maxseg > d.getMaxSeg()?"":seghepattern.replace("${SegNr}", (i+1)+""));
			}
		}
		StringBuilder botemp = new StringBuilder();
		for (int i = 0; i < d.Matches.size(); i++) {
			Match m = d.Matches.get(i);
			TeilnehmerUnit hometeam = kte.Spieler.GetByStartnr(m.HNr);
			TeilnehmerUnit visitteam = kte.Spieler.GetByStartnr(m.VNr);			
			String bxte = trpattern.replace("${HNr}", ""+m.HNr);
			bxte = bxte.replace("${VNr}", ""+m.VNr);			
			bxte = bxte.replace("${HName}", hometeam == null?"":escapeHtmlText(hometeam.Teamname));
			bxte = bxte.replace("${VName}", visitteam == null?"":escapeHtmlText(visitteam.Teamname));
			bxte = bxte.replace("${countryh}", hometeam == null || hometeam.Land <= -1? "" : "country country"+hometeam.Land);
			bxte = bxte.replace("${countryv}", visitteam == null || visitteam.Land <= -1? "" : "country country"+visitteam.Land);
			StringBuilder segbdy = new StringBuilder();
			if (hascarryover) {
				if (m.hasCarryOver()) {
					segbdy.append(copattern.replace("${SegHomeIMP}", m.getCOHome()+"")
							.replace("${SegVisitIMP}", m.getCOVisit()+"")
							.replace("${kl}", kl+"")
							.replace("${rnd}", durch+"")
							.replace("${mtc}", (hometeam == null || visitteam == null?-1:i)+""));
				} else {
					segbdy.append("<td></td>");
				}
			}
			if (m.AnzSegmente > 1 && m.getUsableSegmente().size() > 0) {
				for (int si = 0; si < m.getSegCount(); si++) {
					Segment se = m.getUsableSegmente().get(si);
					segbdy.append(segpattern.replace("${SegHomeIMP}", se.GetHomeIMP(true, true)+"")
							.replace("${SegVisitIMP}", se.GetVisitIMP(true, true)+"")
							.replace("${seg}", si+"")
							.replace("${SegNr}", se.Nr+"")
							.replace("${kl}", kl+"")
							.replace("${rnd}", durch+"")
							.replace("${mtc}", hometeam == null || visitteam == null?"-1":i+""));
				}
			}
			if ((maxseg - m.getSegCount()) > 0) {
				for (int si = 0; si < (maxseg - (m.AnzSegmente==1?0:m.getSegCount())); si++) {
					segbdy.append("<td class='segcontain' onclick='showabrzttl(").append(kl).append(",").append(durch).append(",").append(i).append(",0)'></td>");
				}
			}
			bxte = bxte.replace("${SegBdy}", segbdy);
			bxte = bxte.replace("${HomeIMP}", (m.isSandkasten(kte.getType())?"(":"")+m.GetHomeIMP(true, true));
			bxte = bxte.replace("${VisitIMP}", m.GetVisitIMP(true, true)+(m.isSandkasten(kte.getType())?")":""));
			bxte = bxte.replace("${VisitIMPUnf}", m.GetVisitIMP(true, false)+(m.isSandkasten(kte.getType())?")":""));
			if (m.hasVP()) {
				bxte = bxte.replace("${HomeSP}", m.getHomeSPString(kte.getScoreart()));
				bxte = bxte.replace("${VisitSP}", m.getVisitSPString(kte.getScoreart()));
			} else {
				bxte = bxte.replace("${HomeSP}","");
				bxte = bxte.replace("${VisitSP}","");
			}
			bxte = bxte.replace("${kl}", kl+"").replace("${rnd}", durch+"").replace("${mtc}", hometeam == null || visitteam == null?"-1":i+"");
			botemp.append(bxte);
		}
		for (int i = 0; i < d.Strafe.size(); i++) {
			String text = "";
			Strafpunkte st = d.Strafe.get(i);
			if (st.getBye(kte.getScoreart()) > 0) text = st.getBye(kte.getScoreart())+" SP für Bye";
			if (st.getStrafe(kte.getScoreart()) > 0) {
				String adjtext =  "";
				if (st.Match > -1 && d.Matches.GetArrayByStNr(st.PNr).length > 1) {
					Match tempmtc = d.Matches.getByMtcNr(st.Match);
					adjtext += " im Kampf gegen "+escapeHtmlText(kte.Spieler.GetByStartnr(tempmtc.HNr==st.PNr?tempmtc.VNr:tempmtc.HNr).Teamname);
				}
				if (st.Segment > -1) adjtext += " in Seg. "+st.Segment;
				text = st.getStrafe(kte.getScoreart())+" SP Abzug"+adjtext+(st.Bemerkung.trim().equals("")?"":" wegen "+escapeHtmlText(st.Bemerkung));
			}
			if (st.getBonus(kte.getScoreart()) > 0) {
				String adjtext =  "";
				if (st.Match > -1 && d.Matches.GetArrayByStNr(st.PNr).length > 1) {
					Match tempmtc = d.Matches.getByMtcNr(st.Match);
					adjtext += " im Kampf gegen "+escapeHtmlText(kte.Spieler.GetByStartnr(tempmtc.HNr==st.PNr?tempmtc.VNr:tempmtc.HNr).Teamname);
				}
				if (st.Segment > -1) adjtext += " in Seg. "+st.Segment;
				text = st.getBonus(kte.getScoreart())+" SP Bonus+"+adjtext+(st.Bemerkung.trim().equals("")?"":" wegen "+escapeHtmlText(st.Bemerkung));
			}
			text = "Team "+escapeHtmlText(kte.Spieler.GetByStartnr(st.PNr).Teamname)+": "+text;
			botemp.append("<tr><td class='fontm mtpen' colspan='").append(12+maxseg).append("'>").append(text).append("</td></tr>");
		}
		
		String HTMLString = hepattern.replace("${Durchgang}", kte.Durchgaenge.size()>1?"Durchgang "+d.Nr:"")
				.replace("${SegHead}", seg)
				.replace("${TR}", botemp)
				.replace("${kl}", kl+"");

		return HTMLString;
	}
	
	public static HTMLInfo GetVerteilungen(DownloadTurnier t, int kl, int durch, boolean showtricks) {
		try {
			Klasse kte = t.Klassen.get(kl);
			Durchgang d = kte.Durchgaenge.get(durch);
			String tblpattern = HTMLParser.getFromFile("Diagram.txt");
			HTMLInfo ret = new HTMLInfo(t, kte);
			StringBuilder boards = new StringBuilder("<div class='dists'>");
			for (Board b : d.Boards) {
				if (b.Initdeal) {
					boards.append(GetBoardTbl(b, tblpattern, kl, durch, showtricks));
				}
			}
			boards.append("</div>");
			ret.html = boards.toString();
			ret.bodyclass = "contdists";
			return ret;
		} catch (Exception e) {
			throw new UploadableException(e, DBVLogable.ParseType.Verteilungen, t.getID(), kl, durch, 0, 0);
		}
	}	
	
	private static boolean supportSecCol(Klasse kte) {
		if (kte.getType().isPair() && (kte.getScoreart() == ScoringType.Scoreart.SP20 || kte.getScoreart() == ScoringType.Scoreart.SP25) && kte.Program.matches(".*Merlin.*")) return false;
		return true;
	}
	
	private static String escapeHtmlText(String s) {
		if (s == null) return s;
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
	
	private static HTMLInfo GetPaarRes(DownloadTurnier t, int kl) {
		Klasse kte = t.Klassen.get(kl);
		String respattern = getFromFile("PaarResMeta.txt").replace("${denyhover}", t.Klassen.get(kl).Durchgaenge.size() > 0?"":"denyhover");		
		if (supportSecCol(kte)) respattern = respattern.replace("${showseccol}", "");
		else respattern = respattern.replace("${showseccol}", "pairnoseccol");
		if (kte.Endergebnis.getBezeichnungen().size() > 1) respattern = respattern.replace("${multigroup}", "multigroupres");
		else respattern = respattern.replace("${multigroup}", "");
		StringBuilder HTMLString = new StringBuilder();
		for (ResList.ErgebnisGruppe b : kte.Endergebnis.getBezeichnungen()) { 
			HTMLString.append(GetPaarResTblCont(t,kl,kte.Endergebnis.getResListByGruppe(b),
					kte.Endergebnis.getBezeichnungen().size()>1?b.Bezeichnung:"",
					kte.Flag == 0 && (t.Klassen.size() == 1 || kte.Nr > 0),	
					kte.Flag == 0?0:kte.GetRndIndxByNr(Math.abs(kte.Flag)),
					kte.HasMulticolres()));
		}
		HTMLInfo ret = new HTMLInfo(t, kte);
		ret.html = respattern.replace("${TblCont}", HTMLString).replace("${Metahead}", kte.Endergebnis.GetBezeichnung(kte));
		ret.loadjquery = true;
		return ret;		
	}
	
}
