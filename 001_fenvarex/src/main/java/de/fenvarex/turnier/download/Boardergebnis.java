/*
 * Holds one board result of a tournament, read from a "BOA" text line by getByDownload and written
 * back in the same field order by getUploadString. Butler and IMP values (NSMP, OWMP, HIMP, VIMP)
 * are stored in tenths and divided by ten for JSON and display output. Scoretype decides how Score
 * and SplitscoreOW are rendered for the HTML result cells. The contract and the card play can also
 * be turned into query parameters in DDS notation.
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
	 * Only indexInBoard is initialised to -1 here; the other ints in this declaration start at 0.
	 */
	public int PNrN, PNrS, PNrO, PNrW, Durchgang, VerfBoard, HIMP, VIMP, indexInBoard = -1;
	public byte Gefahr, Teiler;
	/**
	 * A value of -1 marks Score, mtcnr, mtcindex and Runde as unset; GetJSON includes Runde only
	 * when it is above -1.
	 */
	public int Score = -1, Scoretype = 0, ID = 0, Boardnr, mtcnr = -1,mtcindex=-1, Runde=-1;
	public String Contract = "";
	private String Lead="";
	/**
	 * Kept as strings in tenths as received; "-1" means no butler value (see hasButler and
	 * GetFormButler).
	 */
	String NSMP="0", OWMP="0";
	public String SplitscoreOW = "", GewScore = "";
	/**
	 * Stays null unless the last download field has the form "match,flag".
	 */
	public Boolean isOpen = null;
	public long Klasse;
	public List<Bidding> Reizungen = new ArrayList<>();
	public List<CardPlay> Abspiele = new ArrayList<>();
	/**
	 * downloadPattern yields 23 groups in the field order of getUploadString; group 15 (DateScore)
	 * may be a fraction such as "-3/4", and group 23 is either "match,flag" or a round number.
	 * contractPattern captures declarer, level 1-7, strain and up to two X.
	 */
	protected static final Pattern 	downloadPattern = Pattern.compile("BOA (\\d+) (\\d+) (\\d+) (\\d+) (\\d) (\\d) (\\d+) (\\d+) (\\d+) (\\d+) ([\\-\\d]+) ([\\-\\d]+) ([\\-\\d]+) ([\\-\\d]+) (\\-?\\d+(?:\\/\\d+)?) ([\\-\\d]+) \"([^\"]*)\" \"([^\"]*)\" \"([^\"]*)\" ([\\-\\d]+) \"([^\"]*)\" \"([^\"]*)\" ((?:\\-?\\d+,)?\\d*)"),
									contractPattern = Pattern.compile("^\\s*([NOESW])\\s*:\\s*([1-7])\\s*!?(SA|NT|[SHDC])\\s*(X{0,2})");

	/**
	 * A null or empty member number, or a single-match class, always gives false. In individual
	 * events all four seats are checked, and the check then falls through to the pair or team
	 * lookup.
	 */
	public boolean isOwnBoardergebnis(Klasse kte, String dbvnr) {
		if (dbvnr == null || dbvnr.isEmpty() || kte.IsSingleMtcCls()) return false;
		if (kte.getArt()==ScoringType.Art.Individual) {
			TeilnehmerUnit unit = kte.Spieler.GetByStartnr(PNrN);
			if (unit!=null && unit.containsPlayer(dbvnr)) return true;
			unit = kte.Spieler.GetByStartnr(PNrO);
			if (unit!=null && unit.containsPlayer(dbvnr)) return true;
			unit = kte.Spieler.GetByStartnr(PNrS);
			if (unit!=null && unit.containsPlayer(dbvnr)) return true;
			unit = kte.Spieler.GetByStartnr(PNrW);
			if (unit!=null && unit.containsPlayer(dbvnr)) return true;
		}
		TeilnehmerUnit hunit = null, vunit = null;
		if (kte.getType().isPair()) {
			hunit = kte.Spieler.GetByStartnr(PNrN);			
			vunit = kte.Spieler.GetByStartnr(PNrO);			
		} else {
			String hnr = GetTeamNr(true), vnr = GetTeamNr(false);
			// GetTeamNr returns an HTML spacer starting with "&" for player numbers below three
			// digits, so those are not parsed.
			if (!hnr.isEmpty() && !hnr.startsWith("&")) hunit = kte.Spieler.GetByStartnr(Integer.parseInt(hnr));
			if (!vnr.isEmpty() && !vnr.startsWith("&")) vunit = kte.Spieler.GetByStartnr(Integer.parseInt(vnr));
		}
		if ((hunit!=null && hunit.containsPlayer(dbvnr)) || (vunit!=null && vunit.containsPlayer(dbvnr))) return true;
		return false;
		
	}
	
	public void setDefMP(String ns, String ow) {
		NSMP = ns; OWMP = ow;
	}
	public String getDefNSMP() {
		return NSMP;
	}
	public String getDefOWMP() {
		return OWMP;
	}
	
	/**
	 * Example: Contract "O:4SAX" gives "&contract=E:4NX"; tricks are only appended when card play
	 * exists.
	 */
	public String getDDSLinkExtension() {
		return "&contract=" + (formatContractDDS()) + (Abspiele.size()>0 ? "&tricks=" + (formatPlayDDS()) : "");
	}

	private String formatContractDDS() {
		if (Contract.toUpperCase().equals("PASS")) return "PASS";
		try {
			Matcher m = contractPattern.matcher(Contract.toUpperCase());
			if (!m.find()) return null;
			String retContr = m.group(1).equals("O") ? "E" : m.group(1); // Ost in DDS ist E(ast)
			retContr += ":" + m.group(2);
			// Both the German "SA" and "NT" become the DDS strain "N".
			if (m.group(3).equals("SA") || m.group(3).equals("NT")) retContr += "N"; 
			else retContr += m.group(3);
			// Group 4 holds "", "X" or "XX".
			if (m.group(4) != null) retContr += m.group(4);
			return retContr;
		} catch (Exception e) {}
		return null;
	}

	/**
	 * Each trick starts at the card marked with a leading A. Otherwise it starts at the W-marked
	 * winner found in an earlier trick, because winPos carries over between tricks. Tricks with
	 * neither mark are skipped.
	 */
	private String formatPlayDDS() {
		if (Abspiele.size() == 0) return "";
		List<String> merged_array = new ArrayList<>();
		int winPos = -1;
		for (CardPlay cardPlay: Abspiele) {
			String[] tempPlay = cardPlay.play.split(",", -1);
			int i = 0, usePos = winPos;
			for (; i < 4; i++) {
				if (tempPlay[i].matches("^[WR]*A.*")) break; // mit A markierte Karte beginnt den Stich
				if (tempPlay[i].matches("^[AR]*W.*")) winPos = i; // Position der mit W markierten Karte merken
			}
			if (i < 4) usePos = i;
			if (usePos < 0) continue;
			// Walks clockwise from the start seat with wraparound modulo 4 and stops at the first
			// empty entry, so a partial trick keeps only its played cards.
			for (int k = 0; k < tempPlay.length; k++) {
				if (tempPlay[(usePos+k)%4].isEmpty()) break;
				merged_array.add(tempPlay[(usePos+k)%4]);
			}
		}
		for (int i = 0; i < merged_array.size(); i++) {
			// Removes everything up to the last "!", keeps the first character and normalises the
			// rank, e.g. "A!H10" becomes "HT".
			merged_array.set(i, merged_array.get(i).replaceAll("^.*!", "").substring(0,1) + getNormalizedCard(merged_array.get(i).replaceAll("^.*!", "").substring(1)));
		}
		return String.join(",", merged_array);
	}

	/**
	 * Serialisiert das Boardergebnis
	 */
	public String GetJSON(ScoringType.Scoreart sc) {
		return GetJSON(sc, false);
	}

	/**
	 * Serialisiert das Boardergebnis
	 */
	public String GetJSON(ScoringType.Scoreart sc, boolean withIndex) {
		// The S and W player numbers are written only when they are non-zero.
		StringBuilder ret = new StringBuilder("{\"PNrN\":" + PNrN + ",\"PNrO\":" + PNrO);
		if (PNrS != 0) ret.append(",\"PNrS\":" + PNrS);
		if (PNrW != 0) ret.append(",\"PNrW\":" + PNrW);
		if (withIndex) ret.append(",\"index\":" + indexInBoard);
		// Score is written as a JSON string, while the MP and IMP values are divided by ten.
		ret.append(",\"VerfBoard\":" + VerfBoard + ",\"Contract\":\"" + Contract + "\",\"Lead\":\"" + getLead() + "\",\"Score\":\"" + Score + "\",\"DateScore\":\"" + DateScore + "\""
				+ (Runde > -1 ? ",\"Runde\":" + Runde : "") + ",\"Scoretype\":" + Scoretype + ",\"NSMP\":" + getNSMP(sc) + ",\"OWMP\":" + getOWMP(sc) + ",\"HIMP\":" + getHIMP() + ",\"VIMP\":" + getVIMP());
		if (Scoretype != 0) ret.append(",\"SplitscoreOW\":\"" +  SplitscoreOW + "\",\"GewScore\":\"" + GewScore + "\"");
		if (Reizungen.size() > 0) {
			ret.append(",\"Reizungen\":[");
			for (int b = 0; b < Reizungen.size(); b++) {
				ret.append(Reizungen.get(b).GetJSON(sc) + (b < Reizungen.size() - 1 ? "," : ""));
			}
			ret.append("]");
		}
		if (Abspiele.size() > 0) {
			ret.append(",\"Abspiele\":[");
			for (int b = 0; b < Abspiele.size(); b++) {
				ret.append(Abspiele.get(b).GetJSON(sc) + (b < Abspiele.size() - 1 ? "," : ""));
			}
			ret.append("]");
		}
		ret.append("}");
		return ret.toString();
	}

    /**
     * Boardergebnis als String im Format der BOA-Zeile
     * @return String im BOA-Format
     */
    public String getUploadString() {
        // Uses the raw Lead and the raw NSMP/OWMP strings, so the values keep the form in which
        // they were read.
        return "BOA " + Klasse + " " + Durchgang + " " + ID + " " + Boardnr + " " + Gefahr + " " + Teiler + " " + PNrN + " " + PNrO + " " + PNrS + " " + PNrW + " " + NSMP + " " + OWMP + " "
                + HIMP + " " + VIMP + " " + DateScore + " " + Scoretype + " \"" + Contract + "\" \"" + Lead + "\" \"" + Score + "\" " + VerfBoard + " \"" + SplitscoreOW + "\" \"" + GewScore + "\" " + Runde;
    }
	
	public double getNSMP(ScoringType.Scoreart sc) {
		// Division by ten always terminates, so the BigDecimal divide cannot throw; e.g. "125"
		// gives 12.5.
		return BigDecimal.valueOf(Double.parseDouble(NSMP)).divide(BigDecimal.TEN).doubleValue();
	}
	
	public double getOWMP(ScoringType.Scoreart sc) {
		return BigDecimal.valueOf(Double.parseDouble(OWMP)).divide(BigDecimal.TEN).doubleValue();
	}
	
	public double getHIMP() {
		return BigDecimal.valueOf(HIMP).divide(BigDecimal.TEN).doubleValue();
	}
	
	public double getVIMP() {
		return BigDecimal.valueOf(VIMP).divide(BigDecimal.TEN).doubleValue();
	}
	
	public String getOriginLead() {
		return Lead;
	}
	
	public String getLead() {
		// Both "T" and "Z" ten notations are shown as "10".
		return Lead.replace("T", "10").replace("Z", "10");
	}
	
	public void setLead(String l) {
		Lead = l;
	}
	
	/**
	 * Requires Score 0, so a freshly constructed result with Score -1 does not count as empty.
	 */
	public boolean IsEmpty() {
		if (Contract.equals("") && 
				NSMP.equals("0") &&	OWMP.equals("0") && Scoretype == 0 && Score == 0) return true;
		return false;
	}
	
	/**
	 * The result is in tenths. Special score types give each side its own value; a normal score
	 * has a single home-side HIMP, which is negated for the visitors.
	 */
	public int GetIMP(boolean Home) {
		if (Scoretype==-1) return 0;
		if (Scoretype!=0) return Home ? HIMP : VIMP;
		if (Home) return HIMP;
		return HIMP*-1;
	}
	
	/**
	 * Only the Scoretype of closed is used. Equal HIMP and VIMP give each side only the positive
	 * part, e.g. both 30 give home 3.0 and visitors 0.
	 */
	public double GetAbrZttlIMP(Boardergebnis closed,boolean Home) {
		if (Scoretype==-1 || closed.Scoretype==-1) return 0;
		if (getHIMP()==getVIMP()) return Home?Math.max(getHIMP(),0):Math.max(-1*getVIMP(),0);
		return Home ? getHIMP() : getVIMP()*-1;
	}
	
	public double GetPattonAbrZttlIMP(boolean Home) {
		if (Scoretype==-1) return 0;
		// Values are converted from tenths, e.g. HIMP 25 gives 2.5.
		if (Scoretype!=0&&Scoretype!=8&&Scoretype!=16&&Scoretype!=32) {if (Home) return HIMP/10.0; return VIMP/10.0;}
		return Home?HIMP/10.0:VIMP/10.0;
	}
	
	public String GetTeamNr(boolean NS) {
		String s = ""+(NS?PNrN:PNrO);
		// The team number is the player number without its last two digits, e.g. 1203 gives "12".
		if (s.length()<3) return "&nbsp;&nbsp;";
		return s.substring(0, s.length()-2);
	}
	public int getTeamNrInt(boolean NS) {
		// Integer division already truncates, e.g. 1203/100 gives 12.
		return (int)Math.floor((NS ? PNrN : PNrO)/100);
	}
	
	public String GetFormResult(boolean NS,DecimalFormat formatter) {
		// split is the part after the last ";", e.g. "12;45" gives 45.0; sc treats an unset Score
		// as 0.
		double split = SplitscoreOW.isEmpty() ? 0 : Double.parseDouble(SplitscoreOW.replaceAll(".*;","")),sc = Score!=-1?Score:0;
		switch (Scoretype) {
			case -1:
				return "&nbsp;&nbsp;";
			case 0:
				if (Score==-1) return "&nbsp;&nbsp;";
				// A positive score appears only in the NS column and a negative one negated in the
				// OW column, e.g. -420 shows "420" for OW; a zero score shows "0" for OW.
				return sc>0 ? (NS ? ""+Score : "&nbsp;&nbsp;") : (NS ? "&nbsp;&nbsp;" : ""+(Score*-1));
			case 3: // NS-%
				return NS ? Score+"%" : "";
			case 5: // OW-%
				return NS ? "" : SplitscoreOW+"%";
			case 7: // NS-% und OW-%
				return (NS?Score:SplitscoreOW)+"%";
			case 8:
				return "";
			case 16:
				return "";
			case 32:
				return "";
			case 17: // nur IMPs
				return NS ? formatter.format(sc/10.0)+" IMP" : SplitscoreOW;
			case 21: // nur IMPs & OW-%
				return NS ? formatter.format(sc/10.0)+" IMP" : SplitscoreOW+"%";
			case 35: // NS-% & OW-Split
				return NS ? Score+"%" : formatter.format(split/10.0)+" IMP";
			case 33: // nur OW-Split
				return NS ? ""+Score : formatter.format(split/10.0)+" IMP";
			case 49: // NS-IMP & OW-Split
				// Each side stays empty unless its value is positive.
				return NS ? (sc>0?formatter.format(sc/10.0)+" IMP":"") : (split>0?formatter.format(split/10.0)+" IMP":"");
			default:
				return NS ? ""+Score : SplitscoreOW;
		}
	}
	/**
	 * Plain scores give a single value; other types join the NS and OW parts with a space.
	 */
	public String GetSingleFormResult(DecimalFormat format) {
		if (Scoretype==-1) return "";
		if (Scoretype==0)
			if (Score==-1)
				return "";
			else
				return ""+Score;
		return GetFormResult(true,format)+" "+GetFormResult(false,format);
	}

	/**
	 * gibt zurück, ob das boardergebnis einen butlerscore besitzt
	 * @return ja oder nein
	 */
	public boolean hasButler() {
		// With DateScore "-1", both MP strings must differ from "-1"; any other DateScore counts
		// as having a butler score.
		if (DateScore.equals("-1")) return !(NSMP.equals("-1") || OWMP.equals("-1"));
		return true;
	}
	
	public String GetFormButler(boolean NS) {
		if (Scoretype==-1) return "";
		if (NSMP.equals("-1") && OWMP.equals("-1")) return "";
		// Locale.US forces a decimal point, e.g. "125" gives "12.5".
		return NS ? String.format(Locale.US, "%.01f",Float.parseFloat(NSMP)/10f) : String.format(Locale.US, "%.01f",Float.parseFloat(OWMP)/10f);
	}

	/**
	 * Klasse, Durchgang, ID, mtcnr, isOpen, indexInBoard, bidding and play are left unchanged.
	 */
	void update(Boardergebnis b) {
		Boardnr = b.Boardnr;
		Gefahr = b.Gefahr;
		Teiler = b.Teiler;
		PNrN = b.PNrN;
		PNrO = b.PNrO;
		PNrS = b.PNrS;
		PNrW = b.PNrW;
		NSMP = b.NSMP; OWMP = b.OWMP;
		HIMP = b.HIMP;
		VIMP = b.VIMP;
		DateScore = b.DateScore;
		Scoretype = b.Scoretype;
		Contract = b.Contract;
		Lead = b.Lead;
		Score = b.Score;
		VerfBoard = b.VerfBoard;
		SplitscoreOW = b.SplitscoreOW;
		GewScore = b.GewScore;
		Runde = b.Runde;
	}

	/**
	 * The result of find is not checked, so a line that does not match throws from the first group
	 * call.
	 */
	static Boardergebnis getByDownload(String cur) {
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
		sret.NSMP = m.group(11); sret.OWMP = m.group(12);
		sret.HIMP = Integer.parseInt(m.group(13));
		sret.VIMP = Integer.parseInt(m.group(14));
		sret.DateScore = m.group(15);
		sret.Scoretype = Integer.parseInt(m.group(16));
		sret.Contract = m.group(17);
		sret.Lead = m.group(18);
		sret.Score = Integer.parseInt(m.group(19));
		sret.VerfBoard = Integer.parseInt(m.group(20));
		sret.SplitscoreOW = m.group(21);
		// A leading ";" in the OW split score is dropped.
		if (sret.SplitscoreOW.startsWith(";")) sret.SplitscoreOW = sret.SplitscoreOW.substring(1);
		sret.GewScore = m.group(22);
		// "7,1" sets mtcnr 7 and isOpen true, "5" sets Runde 5, and an empty field keeps the
		// defaults.
		if (m.group(23).length() > 0) {
			if (m.group(23).matches("^\\d+,\\d+$")) {
				sret.mtcnr = Integer.parseInt(m.group(23).split(",")[0]);
				sret.isOpen = Integer.parseInt(m.group(23).split(",")[1])==1;
			} else sret.Runde = Integer.parseInt(m.group(23));
		}
		return sret;
	}
	
	/**
	 * Used as a sort key: a scored plain board gives its score, negative score types give -9999,
	 * and everything else, including an unset plain score, gives 9999.
	 */
	int getCompScore() {
		if (Scoretype==0&&Score!=-1) return Score;
		if (Scoretype<0) return -9999;
		return 9999;
	}

	public int getIndex() {
		return indexInBoard;
	}

	public long Klasse() {
		return Klasse;
	}
	
	public void setKlasse(long KlID) {
		Klasse = KlID;
	}
		
	/**
	 * Upper-cases first, so "1", "10" and "z" all become "T"; the German "D" and "B" become "Q"
	 * and "J".
	 */
	private static String getNormalizedCard(String c) {
		c = c.toUpperCase();
		switch (c) {
			case "1":  return "T";
			case "10": return "T";
			case "Z":  return "T";
			case "D":  return "Q";
			case "B":  return "J";
			default:   return c;
		}
	}
}
