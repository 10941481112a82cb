/*
 * Represents one match between a home and a visiting team. It holds IMP strings, victory points
 * stored as scaled integers, and its segments. getByDownload reads an "MTC" record in the same
 * field order that getUploadString writes. Segments arrive either through addSegment or as
 * consecutive "SEG" lines in Initialize. Getters scale values back: SP are divided by 1000 under
 * SP20 scoring and by 10 otherwise, and IMPs are divided by 10. Segment counts, JSON output and
 * segment index lookups consider only segments whose isUsable is true.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.turnier.ScoringType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Match implements Serializable {
	private static final long serialVersionUID = 1L;

	public int Nr;
	public int HNr, VNr, Flag;
	String HIMP, VIMP; // Split: "x;y", sonst x (jeweils *10)
	int homesp, visitsp; // *10, bei SP20 *1000
	private List<Segment> Segmente = new ArrayList<Segment>();
	public int Rnd, Turnier, AnzSegmente, AnzBoards;
	public int indx;
	public long Klasse;

	public void setIMP(String h, String v) {
		this.HIMP = h;
		this.VIMP = v;
	}

	public boolean hasHMBef = false;
	public boolean hasVMBef = false;
	public boolean hasMAft = false;
	
	public void setSP(int h, int v) {
		homesp = h;
		visitsp = v;
	}

	public long Klasse() {
		return Klasse;
	}

	public void setKlasse(long KlID) {
		this.Klasse = KlID;
	}

	/**
	 * The returned index points into the filtered usable list, not into Segmente, so it can differ
	 * from the raw position.
	 */
	public int getSegForBoardID(int id) {
		for (int i = 0; i < getUsableSegmente().size(); i++) {
			if (getUsableSegmente().get(i).containsBoardID(id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Unlike getSegForBoardID, this also searches segments that are not usable.
	 */
	public boolean containsBoardID(int id) {
		for (Segment s : Segmente) {
			if (s.containsBoardID(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hat der Kampf gewertete Siegpunkte (Flag 0 und nicht negative Heim-SP)?
	 * @return true, wenn Siegpunkte vorhanden
	 */
	public boolean hasVP() {
		// The condition amounts to homesp >= 0, so Flag 0 with homesp -10 gives false.
		if(Flag == 0 && (homesp > 0 || homesp == 0)) {
			return true;
		}
		return false;
	}
	/**
	 * Hat der Kampf Split-Ergebnisse, d.h. ein ";"?
	 * = Nicht eindeutiges Ergebnis auf einen oder beiden Seiten
	 * @return true, wenn ";" in HIMP oder VIMP
	 */
	public boolean isSplit() {
		if (HIMP.contains(";") || VIMP.contains(";")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * SP fields are written only when hasVP holds, and the emitted Flag is derived from hasVP, not
	 * from the stored Flag. With no usable segment a placeholder comma is added so that cutting
	 * the last character leaves "[".
	 */
	String GetJSON(ScoringType.Scoreart sc) {
		StringBuilder ret = new StringBuilder();
		ret.append("{\"Nr\":").append(Nr).append(",\"HNr\":").append(HNr).append(",\"VNr\":").append(VNr);
		if (hasVP())
			ret.append(",\"HomeSP\":").append(getHomeSP(sc)).append(",\"VisitSP\":").append(getVisitSP(sc));
		ret.append(",\"HIMP\":\"").append(HIMP).append("\",\"VIMP\":\"").append(VIMP).append("\",\"Flag\":")
			.append(hasVP()?0:1).append(",\"AnzSegmente\":").append(AnzSegmente).append(",\"AnzBoards\":")
			.append(AnzBoards).append(",\"Segmente\":[");
		for (Segment s : getUsableSegmente()) {
			ret.append(s.GetJSON()).append(",");
		}
		if(getSegCount()==0)
			ret.append(",");
		return new StringBuilder(ret.substring(0, ret.length() - 1)).append("]}").toString();
	}

	public String getHomeSPString(ScoringType.Scoreart sc) {
		return sc.formatSP(getHomeSP(sc));
	}

	public String getVisitSPString(ScoringType.Scoreart sc) {
		return sc.formatSP(getVisitSP(sc));
	}
	
	/**
	 * Example: homesp 125 gives 12.5 normally, and 15250 under SP20 gives 15.25. Dividing by 10 or
	 * 1000 always terminates, so BigDecimal.divide without a scale does not throw.
	 */
	public double getHomeSP(ScoringType.Scoreart sc) {
		if(sc.isSP20()) {
			return new BigDecimal(homesp).divide(new BigDecimal(1000)).doubleValue();
		} else {
			return new BigDecimal(homesp).divide(BigDecimal.TEN).doubleValue();
		}
	}
	
	public double getVisitSP(ScoringType.Scoreart sc) {
		if(sc.isSP20()) {
			return new BigDecimal(visitsp).divide(new BigDecimal(1000)).doubleValue();
		} else {
			return new BigDecimal(visitsp).divide(BigDecimal.TEN).doubleValue();
		}
	}
	
	/**
	 * Overwrites the segment's round and match number with this match's Rnd and Nr, then re-sorts
	 * by segment Nr so the list stays ordered after every add.
	 */
	public boolean addSegment(Segment e) {
		e.Durchgang = Rnd;
		e.Kampfnr = Nr;
		boolean ret = Segmente.add(e);

		SortSegments();
		return ret;
	}

	public void SortSegments() {
		Collections.sort(Segmente, new Comparator<Segment>() {
			public int compare(Segment s1, Segment s2) {
				return Integer.compare(s1.Nr, s2.Nr);
			}
		});
	}

	/**
	 * True only when the home SP is negative and the scoring type uses victory points.
	 */
	public boolean isSandkasten(ScoringType sc) {
		if(homesp<0 && sc.hasVP()) {
			return true;
		} else {
			return false;
		}
	}
	
	public void Initialize() {
		Initialize(DBVDownloadClient.GetElement(Turnier, "SEG", Klasse + "", "" + Rnd, "" + Nr));
	}
	
	/**
	 * Removes and parses leading lines whose first token is "SEG" and returns the rest of the same
	 * list. A non-SEG line must follow the segments, because get(0) on an emptied list throws.
	 */
	public ArrayList<String> Initialize(ArrayList<String> initarr) {
		String cur = "";
		
		// insert all segments of this match:
		cur = initarr.get(0);
		while (cur.split("\\s+")[0].equals("SEG")) {
			initarr.remove(0);
			Segment tseg = Segment.getByDownload(cur);
			Segmente.add(tseg);
			cur = initarr.get(0);
		}
		return initarr;
	}
	
	/**
	 * Reads only HIMP, despite the parameter. For "125;80" forhome gives 12.5, otherwise 8.0; a
	 * plain "125" gives 12.5.
	 */
	public double GetHomeIMPNum(boolean forhome) {
		if (HIMP.contains(";")) {
			return Double.parseDouble(HIMP.split(";")[forhome ? 0 : 1]) / 10;
		} else {
			return Double.parseDouble(HIMP) / 10;
		}
	}
	
	/**
	 * Uses integer division, so decimals are cut. "125;80" with forhome and no wrap gives "12
	 * (8)", and with wrap "<div>12</div><div>(8)</div>". A plain "125" gives "12".
	 */
	public String GetHomeIMP(boolean forhome, boolean wrap) {
		if (HIMP.contains(";")) {
			return (wrap?"<div>":"") + (Integer.parseInt(HIMP.split(";")[forhome ? 0 : 1]) / 10) + (wrap?"</div><div>(":" (") + 
					(Integer.parseInt(HIMP.split(";")[forhome ? 1 : 0]) / 10) + (wrap?")</div>":")");
		} else {
			return Integer.parseInt(HIMP) / 10 + "";
		}
	}

	/**
	 * Same as GetHomeIMPNum, but on VIMP.
	 */
	public double GetVisitIMPNum(boolean forhome) {
		if (VIMP.contains(";")) {
			return Double.parseDouble(VIMP.split(";")[forhome ? 0 : 1]) / 10;
		} else {
			return Double.parseDouble(VIMP) / 10;
		}
	}

	public String GetVisitIMP(boolean forhome, boolean wrap) {
		if (VIMP.contains(";")) {
			return (wrap?"<div>":"") + (Integer.parseInt(VIMP.split(";")[forhome ? 0 : 1]) / 10) + (wrap?"</div><div>(":" (") + 
					(Integer.parseInt(VIMP.split(";")[forhome ? 1 : 0]) / 10) + (wrap?")</div>":")");
		} else {
			return Integer.parseInt(VIMP) / 10 + "";
		}
	}

	public List<Segment> getUsableSegmente() {
		List<Segment> ret = new ArrayList<Segment>();
		for (Segment s : Segmente) {
			if (s.isUsable()) {
				ret.add(s);
			}
		}
		return ret;
	}

	public List<Segment> getSegmente() {
		return Segmente;
	}
	
	/**
	 * Equals the size of getUsableSegmente without building the list.
	 */
	public int getSegCount() {
		int ret = 0;
		for (Segment s : Segmente) {
			if (s.isUsable()) {
				ret++;
			}
		}
		return ret;
	}
	
	/**
	 * Writes the raw scaled IMP and SP values, in the token order that getByDownload reads back
	 * from positions 1 to 12.
	 */
	public String getUploadString() {
		return "MTC " + Klasse + " " + Rnd + " " + HNr + " " + VNr + " " + HIMP + " " + VIMP + " "
				+ AnzBoards + " " + AnzSegmente + " " + Nr + " " + Flag + " " + homesp + " " + visitsp;
	}

	/**
	 * Token 0 is not checked. Thirteen tokens are required, and IMP values stay as strings so
	 * split values like "125;80" survive.
	 */
	static Match getByDownload(String cur) {
		Match mret = new Match();

		String[] stemp = cur.split("\\s+");
		mret.Klasse = Long.parseLong(stemp[1]);
		mret.Rnd = Integer.parseInt(stemp[2]);
		mret.HNr = Integer.parseInt(stemp[3]);
		mret.VNr = Integer.parseInt(stemp[4]);
		mret.HIMP = stemp[5];
		mret.VIMP = stemp[6];
		mret.AnzBoards = Integer.parseInt(stemp[7]);
		mret.AnzSegmente = Integer.parseInt(stemp[8]);
		mret.Nr = Integer.parseInt(stemp[9]);
		mret.Flag = Integer.parseInt(stemp[10]);
		mret.homesp = Integer.parseInt(stemp[11]);
		mret.visitsp = Integer.parseInt(stemp[12]);

		return mret;
	}
}
