/*
 * Holds one played board's result, with player numbers, contract, lead, score and matchpoint/IMP
 * values, and converts it between the line-based "BOA" download text, JSON, HTML cell text and
 * double-dummy link parameters. getByDownload and getUploadString read and write the same 23
 * fields in the same order. MP and IMP values are kept in tenths and divided by ten when read.
 * Scoretype picks how scores are displayed, and -1 marks a placeholder row with no result.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.turnier.ScoringType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Boardergebnis implements Serializable {

	private static final long serialVersionUID = 1L;
	public String DateScore = "-1";
	/**
	 * HIMP and VIMP are stored in tenths of an IMP, so 35 means 3.5.
	 */
	public int PNrN, PNrS, PNrO, PNrW, Durchgang, VerfBoard, HIMP, VIMP ;
	public byte  Gefahr, Teiler;
	/**
	 * Score -1 means no score was entered; GetFormResult shows a blank for it and getCompScore
	 * sorts it as 9999. Runde -1 is left out of the JSON.
	 */
	public int Score = -1, Scoretype = 0, ID = 0, Boardnr, mtcnr = -1, mtcindex = -1, Runde = -1;
	public String Contract = "", SplitscoreOW = "", GewScore="";
	private String Lead = "";
	/**
	 * Matchpoints in tenths, kept as text exactly as downloaded; "-1" counts as missing in
	 * hasButler and GetFormButler.
	 */
	String NSMP = "0", OWMP = "0";
	public boolean IsPlaceholder = false;
	public long Klasse;
	public List<Bidding> Reizungen = new ArrayList<>();
	public List<CardPlay> Abspiele = new ArrayList<>();
	
	/**
	 * Has 23 capture groups in the same order as getUploadString writes them. Group 15 also
	 * accepts a fraction such as "3/4", and the last group may be empty.
	 */
	protected final static Pattern downloadPattern = Pattern.compile("BOA (\\d+) (\\d+) (\\d+) (\\d+) (\\d) (\\d) (\\d+) (\\d+) (\\d+) (\\d+) ([\\-\\d]+) ([\\-\\d]+) ([\\-\\d]+) ([\\-\\d]+) (\\-?\\d+(?:\\/\\d+)?) ([\\-\\d]+) \"([^\"]*)\" \"([^\"]*)\" \"([^\"]*)\" ([\\-\\d]+) \"([^\"]*)\" \"([^\"]*)\" ([\\-\\d]*)");
	
	/**
	 * Captures declarer (N/O/E/S/W), level 1-7, strain (SA, NT or a suit letter, optionally after
	 * "!") and up to two X.
	 */
	protected final static Pattern contractPattern = Pattern.compile("^\\s*([NOESW])\\s*:\\s*([1-7])\\s*!?(SA|NT|[SHDC])\\s*(X{0,2})");
	
	/**
	 * Returns false without any lookup when there is no player number, the row is a placeholder,
	 * or the class is single-match. Otherwise it checks whether the player belongs to the unit at
	 * North or the unit at East (O).
	 */
	public boolean isOwnBoardergebnis(Klasse kte, String dbvnr) {
		if(dbvnr==null || dbvnr.isEmpty() || Scoretype==-1 || kte.IsSingleMtcCls()) return false;
		TeilnehmerUnit hunit = null, vunit = null;
		if(kte.getType().isPair()) {
			hunit = kte.Spieler.GetByStartnr(PNrN);
			vunit = kte.Spieler.GetByStartnr(PNrO);
		} else {
			// Team numbers are the start number without its last two digits. Numbers under 100
			// yield the "&nbsp;" placeholder, which the "&" test skips.
			String hnr = GetTeamNr(true), vnr = GetTeamNr(false);
			if(!hnr.isEmpty() && !hnr.startsWith("&")) hunit = kte.Spieler.GetByStartnr(Integer.parseInt(hnr));
			if(!vnr.isEmpty() && !vnr.startsWith("&")) vunit = kte.Spieler.GetByStartnr(Integer.parseInt(vnr));
		}
			
		if(hunit!=null && hunit.containsPlayer(dbvnr)) return true;
		if(vunit!=null && vunit.containsPlayer(dbvnr)) return true;
		return false;
	}

	public void setDefMP(String ns, String ow) {
		NSMP = ns;
		OWMP = ow;		
	}
	
	public String getDefNSMP() { return NSMP; }
	
	public String getDefOWMP() { return OWMP; }
	
	public String getDDSLinkExtension () {
		// The tricks parameter is only added when card play exists; a contract that cannot be
		// parsed shows up as "null".
		return "&contract=" + formatContractDDS() + (Abspiele.size() > 0 ? "&tricks=" + formatPlayDDS() : "" );
	}

	/**
	 * Example: "o: 4!h xx" is upper-cased, O maps to E, and the result is "E:4HXX". "3SA" and
	 * "3NT" both become "3N". Returns null when the pattern does not match.
	 */
	private String formatContractDDS()
	{		
		if(Contract.toUpperCase().equals("PASS")) return "PASS";
		String retContr;
		try {
			Matcher m = contractPattern.matcher(Contract.toUpperCase());
			if(m.find()) {
				retContr = m.group(1).equals("O") ? "E" : m.group(1);
				retContr += ":" + m.group(2);
				if(m.group(3).equals("SA") || m.group(3).equals("NT")) retContr += "N";
				else retContr += m.group(3);
				if(m.group(4) != null)
					retContr+= m.group(4);
				return retContr;
			}
			else {return null;}
		} catch (Exception e) {
			return null;
		}		
	}
	
	/**
	 * Builds one flat list of cards from all tricks in order and joins it with commas.
	 */
	private String formatPlayDDS()	{
		if (Abspiele.size() == 0) return "";
		List<String> merged_array = new ArrayList<>();
		int winPos = -1, usePos;
		String[] tempPlay; 
		for (CardPlay cardPlay: Abspiele)
		{
			// The -1 limit keeps trailing empty entries, so the loop below can stop at the first
			// empty seat.
			tempPlay = cardPlay.play.split(",",-1);
			int i = 0;
			usePos = winPos;
			// Scans the four seats for the entry whose leading W/R letters end in A, which becomes
			// this trick's first card. An entry led by A/R letters and then W, seen before that,
			// is remembered in winPos and used as the start of the next trick when that trick has
			// no such entry.
			while(i<(4)  &&!tempPlay[i].matches("^[WR]*A.*")) {
				if(tempPlay[i].matches("^[AR]*W.*")) winPos = i; 
				i++;
			}
			if(i<4) usePos = i;
			if(i<0) continue;
			// Walks the seats cyclically from usePos, so starting at seat 2 the order is 2,3,0,1.
			for(int k = 0; k<tempPlay.length;k++) {
				if(tempPlay[(usePos+k)%4].isEmpty()) break;
				merged_array.add(tempPlay[(usePos+k)%4]);
			}
		}
		for(int i = 0; i<merged_array.size();i++)
			merged_array.set(i, merged_array.get(i).replaceAll("^.*!", "").substring(0, 1) + getNormalizedCard(merged_array.get(i).replaceAll("^.*!", "").substring(1)));
		return String.join(",",merged_array);
	}

	/**
	 * Built by string concatenation, with MP and IMP values divided by ten. PNrS and PNrW are
	 * omitted when 0, and the split and weighted scores only appear for non-zero Scoretype.
	 */
	public String GetJSON(ScoringType.Scoreart sc) {
		StringBuilder ret = new StringBuilder("{\"PNrN\":" + PNrN + ",\"PNrO\":" + PNrO + (PNrS != 0 ? ",\"PNrS\":" + PNrS : "") + (PNrW != 0 ? ",\"PNrW\":" + PNrW : "") + ",\"VerfBoard\":" + VerfBoard + ",\"Contract\":\"" + Contract + "\",\"Lead\":\"" + getLead() + "\",\"Score\":\"" + Score + "\",\"DateScore\":\"" + DateScore+"\"");
		if(Runde> -1) ret.append(",\"Runde\":" + Runde);
		ret.append(",\"Scoretype\":" + Scoretype + ",\"NSMP\":" + getNSMP(sc) + ",\"OWMP\":" + getOWMP(sc) + ",\"HIMP\":" + getHIMP() +",\"VIMP\":" + getVIMP());
		if(Scoretype != 0) ret.append(",\"SplitscoreOW\":\"" + SplitscoreOW + "\",\"GewScore\":\""+GewScore + "\"");
		if(Reizungen.size() > 0) {
			ret.append(",\"Reizungen\":[");
			for(int b = 0; b < Reizungen.size(); b++) ret.append(Reizungen.get(b).GetJSON(sc) + (b < Reizungen.size()-1 ? "," : ""));
			ret.append("]");
		}
		if(Abspiele.size() > 0) {
			ret.append(",\"Abspiele\":[");
			for(int b = 0; b < Abspiele.size(); b++) ret.append(Abspiele.get(b).GetJSON(sc) + (b < Abspiele.size()-1 ? "," : ""));
			ret.append("]");
		}
		ret.append("}");
		return ret.toString();
	}

	public String getUploadString() {
			// Writes the raw Lead and MP strings, so a download line parsed by getByDownload
			// round-trips field for field.
			return "BOA " + Klasse + " " + Durchgang + " " + ID + " " + Boardnr + " " 
									+ Gefahr + " " + Teiler + " "+ PNrN + " " + PNrO + " "
									+ PNrS + " " + PNrW + " " + NSMP + " " + OWMP + " "
									+ HIMP + " " + VIMP + " "
									+ DateScore + " "
									+ Scoretype + " " + "\""+Contract+"\" " + "\"" + Lead+"\" "
									+ "\""+Score+"\" " + VerfBoard + " \"" + SplitscoreOW+"\" "
									+ "\""+GewScore+"\" "+ Runde;	
	}

	/**
	 * For example, NSMP "125" gives 12.5. A non-numeric value throws NumberFormatException.
	 */
	public double getNSMP(ScoringType.Scoreart sc) { return BigDecimal.valueOf(Double.parseDouble(NSMP)).divide(BigDecimal.TEN).doubleValue(); }

	public double getOWMP(ScoringType.Scoreart sc) { return BigDecimal.valueOf(Double.parseDouble(OWMP)).divide(BigDecimal.TEN).doubleValue(); }

	public double getHIMP() { return BigDecimal.valueOf(HIMP).divide(BigDecimal.TEN).doubleValue(); }

	public double getVIMP() { return BigDecimal.valueOf(VIMP).divide(BigDecimal.TEN).doubleValue(); }
	
	public String getOriginLead() { return Lead; }
	
	/**
	 * For display, T or Z becomes "10", e.g. "HT" becomes "H10". getOriginLead returns the stored
	 * text unchanged.
	 */
	public String getLead () { return Lead.replace("T","10").replace("Z", "10"); }

	public void setLead(String l) { Lead = l; }

	public boolean IsEmpty() {
		// A freshly constructed instance is not empty, because Score starts at -1.
		if(Contract.equals("") && NSMP.equals("0") && OWMP.equals("0") && Scoretype == 0 && Score == 0) return true;
		else return false;
	}
	
	/**
	 * With Scoretype 0 only HIMP is used, and the visiting side gets its negation; for other types
	 * each side has its own value.
	 */
	public int GetIMP(boolean Home) {
		if(Scoretype == -1) return 0;
		if(Scoretype != 0) {
				return Home ? HIMP : VIMP;				
		}
		if(Home) return HIMP;
		else return HIMP * -1;
	}
	
	/**
	 * closed is only checked for being a placeholder. When both values are equal, only the sign
	 * decides: 30/30 gives home 3.0 and visitor 0.0, and -20/-20 gives home 0.0 and visitor 2.0.
	 */
	public double GetAbrZttlIMP(Boardergebnis closed, boolean Home) {
		if(Scoretype == -1 || closed.Scoretype == -1) return 0;
		if (getHIMP() == getVIMP())
			if(Home) return getHIMP() > 0 ? getHIMP() : 0.0;
			else return getVIMP() < 0 ? -1* getVIMP() : 0.0;
		return Home ? getHIMP() : getVIMP() * -1;
	}
	
	/**
	 * For every Scoretype other than -1 the result is the side's IMP tenths divided by ten, e.g.
	 * 45 gives 4.5.
	 */
	public double GetPattonAbrZttlIMP(boolean Home) {
		if(Scoretype == -1) return 0;
		if(Scoretype == 0 || Scoretype == 8 || Scoretype == 16 || Scoretype == 32)
			return Home ? HIMP/10.0 : VIMP/10.0;
		return Home ? HIMP/10.0 : VIMP/10.0;
	}
	
	public String GetTeamNr(boolean NS) {
		// Example: 1203 gives "12"; a two-digit number gives the HTML blank.
		String s = "" + (NS?PNrN:PNrO);
		if(s.length()<3) return "&nbsp;&nbsp;";
		else return s.substring(0, s.length() - 2);
	}
	
	public String GetFormResult(boolean NS, DecimalFormat formatter) {
		// split uses the text after the last ";" in SplitscoreOW, e.g. "12;35" gives 35.0.
		double split = SplitscoreOW.isEmpty() ? 0.0 : Double.parseDouble(SplitscoreOW.replaceAll(".*;", "")), sc = (Score!=-1?Score:0);
		switch(Scoretype) {
		case -1:
			return "&nbsp;&nbsp;";
		case 0:
			if(Score==-1) return "&nbsp;&nbsp;";
			// A positive score goes to the NS column. Otherwise the EW column shows it negated, so
			// -420 becomes "420", and a score of 0 shows "0" for EW.
			return sc > 0 ? 
						(NS ? String.valueOf(Score) : "&nbsp;&nbsp;") :
						(NS ? "&nbsp;&nbsp;" : String.valueOf((int)(Score*-1)));
		case 3:
			return NS ? Score + "%" : "";
		case 5:
			return NS ?  "" : SplitscoreOW + "%";
		case 7:
			return NS ? Score + "%" : SplitscoreOW + "%";
		case 8:
		case 16:
		case 32:
			return "";
		case 17:
			return NS ? formatter.format(sc/10.) + " IMP" : SplitscoreOW;
		case 21:
			return NS ? formatter.format(sc/10.) + " IMP" : SplitscoreOW + "%";			
		case 33:
			return NS ? Score+"" : formatter.format(split/10.)  + " IMP";
		case 35:
			return NS ? Score + "%" : formatter.format(split/10.)  + " IMP";
		case 49:
			return NS ? sc > 0 ? formatter.format(sc/10.) + " IMP" : "" : split > 0 ? formatter.format(split/10.)  + " IMP" : "" ;
		default:
			return NS ? String.valueOf(Score) : SplitscoreOW;
		}		
	}

	/**
	 * Type 0 shows only the raw score, and other types join the NS and EW texts with a space.
	 */
	public String GetSingleFormResult(DecimalFormat format) {
		if(Scoretype == -1) return "";
		if(Scoretype == 0) {
			if(Score == -1) return "";
			return "" + Score;
		}
			return GetFormResult(true, format) + " " + GetFormResult(false, format);
	}

	/**
	 * Any date score counts as a butler value; otherwise both MP fields must differ from "-1".
	 */
	public boolean hasButler() {
		if(!DateScore.equals("-1")) return true;
		if(NSMP.equals("-1") || OWMP.equals("-1")) return false;
		return true;
	}
	
	public String GetFormButler(boolean NS) {
		if(Scoretype == -1) return "";
		if(NSMP.equals("-1") && OWMP.equals("-1")) return "";
		// Always uses a decimal point and one digit, e.g. "125" gives "12.5".
		return NS ? String.format(Locale.US, "%.01f", Float.parseFloat(NSMP)/10f) : String.format(Locale.US, "%.01f", Float.parseFloat(OWMP)/10f);
	}	
	
	/**
	 * Fills the fields from the capture groups in the order getUploadString writes them, keeping
	 * NSMP, OWMP and DateScore as text.
	 */
	static Boardergebnis getByDownload (String cur) {
		Boardergebnis sret = new Boardergebnis();
		Matcher m = downloadPattern.matcher(cur);
		m.find();
		
		sret.Klasse = Long.parseLong(m.group(1));
		sret.Durchgang = Integer.parseInt(m.group(2));
		sret.ID = Integer.parseInt(m.group(3));
		sret.Boardnr = Integer.parseInt(m.group(4));
		sret.Gefahr = Byte.parseByte(m.group(5));
		sret.Teiler = Byte.parseByte(m.group(6));
		sret.PNrN = Integer.parseInt(m.group(7));
		sret.PNrO = Integer.parseInt(m.group(8));
		sret.PNrS = Integer.parseInt(m.group(9));		
		sret.PNrW = Integer.parseInt(m.group(10));		
		sret.NSMP = m.group(11);		
		sret.OWMP = m.group(12);		
		sret.HIMP = Integer.parseInt(m.group(13));		
		sret.VIMP = Integer.parseInt(m.group(14));		
		sret.DateScore = m.group(15);
		sret.Scoretype = Integer.parseInt(m.group(16));		
		sret.Contract = m.group(17);		
		sret.Lead = m.group(18);		
		sret.Score = Integer.parseInt(m.group(19));		
		sret.VerfBoard = Integer.parseInt(m.group(20));		
		sret.SplitscoreOW = m.group(21);
		// One leading ";" is removed, so ";35" is stored as "35".
		if(sret.SplitscoreOW.startsWith(";"))
			sret.SplitscoreOW = sret.SplitscoreOW.substring(1);
		sret.GewScore = m.group(22);
		if(m.group(23).length() > 0) sret.Runde = Integer.parseInt(m.group(23));
		return sret;
	}

	/**
	 * Sort key for BrdResList.sort: only plain entered scores keep their value, and everything
	 * else gets 9999 so it sorts first in descending order.
	 */
	int getCompScore() {
		if(Scoretype == 0 && Score != -1) return Score;
		else return 9999;
	}

	public long Klasse() { return Klasse; }

	public void setKlasse(long KlID) { Klasse = KlID; }
	
	/**
	 * Maps D to Q, B to J, and 1, Z or 10 to T after upper-casing; other ranks pass through.
	 */
	private static String getNormalizedCard(String c) {
		c = c.toUpperCase();
		switch(c) {
		case "D": return "Q";
		case "B": return "J";
		case "1": 
		case "Z": 
		case "10": return "T";
		}
		return c;
	}

}
