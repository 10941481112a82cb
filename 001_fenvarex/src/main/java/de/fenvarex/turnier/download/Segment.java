/*
 * Holds one segment of a team match, its IMP strings, the seat numbers and pair start numbers for
 * home and visiting teams, Butler scores and the board range it covers. getByDownload builds a
 * segment from one whitespace-separated record line, update overwrites an existing one from a
 * newer copy, and getUploadString and GetJSON write it back out. IMP strings carry tenths,
 * optionally as two values joined by ";"; getIMPNum and getFormatIMP turn them into numbers or
 * display text. getNames and getAllNames look the seated players up in a PlyList.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.DBVClient;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class Segment implements Serializable {
	private static final long serialVersionUID = 1L;
	public int Durchgang;
	public int Kampfnr;
	public long Klasse;
	public int Nr;//Segment-Nr
	public int Board1;
	public int AnzBoards;
	String HIMP;
	String VIMP;
	public int H_N;
	public int H_S;
	public int H_O;
	public int H_W;
	public int H_PNrNS;
	public int H_PNrOW;
	public int V_N;
	public int V_S;
	public int V_O;
	public int V_W;
	public int V_PNrNS;
	public int V_PNrOW;
	//Butlerimps, -1 falls nicht vorhanden
	public double H_BNS=-1;
	public double H_BOW=-1;
	public double V_BNS=-1;
	public double V_BOW=-1;

	/**
	 * A ";" in either IMP string means the two sides are scored with different values.
	 */
	public boolean isSplit(){
		if(HIMP.contains(";")||VIMP.contains(";")){
			return true;
		}
		return false;
	}
	public void setDefIMP(String h, String v){
		HIMP=h;
		VIMP=v;
	}
	public void setButler(double hn, double ho, double vn, double vo){
		H_BNS=hn;
		H_BOW=ho;
		V_BNS=vn;
		V_BOW=vo;
	}
	/**
	 * Boards form the half-open range [Board1, Board1+AnzBoards), e.g. Board1=9, AnzBoards=8
	 * covers 9 to 16.
	 */
	public boolean containsBoardID(int id) {
		if (id<Board1) {
			return false;
		}
		if (id>=Board1+AnzBoards) {
			return false;
		}
		return true;
	}
	/**
	 * Butler values are added only when at least one is not -1, and they are written as quoted
	 * strings.
	 */
	String GetJSON() {
		return("{"
			+"\"Nr\":"+Nr
			+",\"HIMP\":\""+HIMP+"\""
			+",\"VIMP\":\""+VIMP+"\""
			+",\"H_N\":"+H_N
			+",\"H_S\":"+H_S
			+",\"H_O\":"+H_O
			+",\"H_W\":"+H_W
			+",\"H_PNrNS\":"+H_PNrNS
			+",\"H_PNrOW\":"+H_PNrOW
			+(hasButler(null)?(",\"H_BNS\":\""+H_BNS+"\""
					+",\"H_BOW\":\""+H_BOW+"\""
					+",\"V_BNS\":\""+V_BNS+"\""
					+",\"V_BOW\":\""+V_BOW+"\""):"")
			+",\"V_N\":"+V_N
			+",\"V_S\":"+V_S
			+",\"V_O\":"+V_O
			+",\"V_W\":"+V_W
			+",\"V_PNrNS\":"+V_PNrNS
			+",\"V_PNrOW\":"+V_PNrOW
			+",\"Board1\":"+Board1
			+",\"AnzBoards\":"+AnzBoards
			+"}"
			);
	}
	/**
	 * A segment counts as unusable only when both IMP strings are exactly "-1".
	 */
	public boolean isUsable() {
		if (HIMP.equals("-1")&&VIMP.equals("-1")) {
			return false;
		}
		return true;
	}
	/**
	 * With a null list the segment's own Butler fields decide; otherwise it is true if any board
	 * inside this segment's range reports Butler scores.
	 */
	public boolean hasButler(List<Board> brdlist) {
		if (brdlist==null) {
			if(H_BNS!=-1||H_BOW!=-1||V_BNS!=-1||V_BOW!=-1) {
				return true;
			}
		} else {
			for(Board b:brdlist) {
				if(Board1<=b.ID && Board1+AnzBoards>b.ID) {
					if(b.HasButler()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * stnr/100 selects the team, e.g. 1203 gives start number 12; pos1 and pos2 are 1-based player
	 * indexes, and 0 leaves that name null. Returns null when no team matches.
	 */
	public MicroTUnit getNames(int stnr, PlyList pl, int pos1, int pos2) {
		TeilnehmerUnit tu=pl.GetByStartnr(stnr/100);
		if (tu==null) {
			return null;
		}
		return new MicroTUnit(stnr, new String[]{pos1 == 0 ? null : tu.Spieler.get(pos1-1).getName(), 
				pos2 == 0 ? null : tu.Spieler.get(pos2-1).getName()}, tu.Teamname);
	}
	public MicroTUnit[] getAllNames(PlyList pl) {
		// Order is home NS, home EW, visiting NS, visiting EW; entries may be null.
		return new MicroTUnit[] {getNames(H_PNrNS, pl, H_N, H_S), getNames(H_PNrOW, pl, H_O, H_W), 
				getNames(V_PNrNS, pl, V_N, V_S), getNames(V_PNrOW, pl, V_O, V_W)};
	}
	
	/**
	 * @param s
	 *            source
	 *            Copies everything except for Klasse, Durchgang, Kampfnr and Nr
	 */
	void update(Segment s){
		HIMP=s.HIMP;
		VIMP=s.VIMP;
		H_N=s.H_N;
		H_S=s.H_S;
		H_O=s.H_O;
		H_W=s.H_W;
		H_PNrNS=s.H_PNrNS;
		H_PNrOW=s.H_PNrOW;
		V_N=s.V_N;
		V_S=s.V_S;
		V_O=s.V_O;
		V_W=s.V_W;
		V_PNrNS=s.V_PNrNS;
		V_PNrOW=s.V_PNrOW;
		H_BNS=s.H_BNS;
		H_BOW=s.H_BOW;
		V_BNS=s.V_BNS;
		V_BOW=s.V_BOW;
		Board1=s.Board1;
		AnzBoards=s.AnzBoards;
	}

	/**
	 * Index 0 is skipped. Butler columns 13, 14, 21 and 22 are taken only if none is "-", and they
	 * arrive in tenths, so "125" becomes 12.5. BigDecimal keeps the division exact. A short line
	 * throws ArrayIndexOutOfBoundsException and a bad number throws NumberFormatException.
	 */
	static Segment getByDownload(String cur) {
		Segment sret = new Segment();
		String[] stemp = cur.split("\\s+");
		sret.Klasse=Long.parseLong(stemp[1]);
		sret.Durchgang = Integer.parseInt(stemp[2]);
		sret.Kampfnr = Integer.parseInt(stemp[3]);
		sret.Nr = Integer.parseInt(stemp[4]);
		sret.HIMP = stemp[5];
		sret.VIMP = stemp[6];
		sret.H_N = DBVClient.parseFromExtendedHex(stemp[7]);
		sret.H_S = DBVClient.parseFromExtendedHex(stemp[8]);
		sret.H_O = DBVClient.parseFromExtendedHex(stemp[9]);
		sret.H_W = DBVClient.parseFromExtendedHex(stemp[10]);
		sret.H_PNrNS = Integer.parseInt(stemp[11]);
		sret.H_PNrOW = Integer.parseInt(stemp[12]);
		sret.V_N = DBVClient.parseFromExtendedHex(stemp[15]);
		sret.V_S = DBVClient.parseFromExtendedHex(stemp[16]);
		sret.V_O = DBVClient.parseFromExtendedHex(stemp[17]);
		sret.V_W = DBVClient.parseFromExtendedHex(stemp[18]);
		sret.V_PNrNS = Integer.parseInt(stemp[19]);
		sret.V_PNrOW = Integer.parseInt(stemp[20]);
		if (!stemp[21].equals("-")&&!stemp[22].equals("-")&&!stemp[13].equals("-")&&!stemp[14].equals("-")) {
			sret.H_BNS=BigDecimal.valueOf(Double.parseDouble(stemp[13])).divide(BigDecimal.valueOf(10)).doubleValue();
			sret.H_BOW=BigDecimal.valueOf(Double.parseDouble(stemp[14])).divide(BigDecimal.valueOf(10)).doubleValue();
			sret.V_BNS=BigDecimal.valueOf(Double.parseDouble(stemp[21])).divide(BigDecimal.valueOf(10)).doubleValue();
			sret.V_BOW=BigDecimal.valueOf(Double.parseDouble(stemp[22])).divide(BigDecimal.valueOf(10)).doubleValue();
		}
		sret.Board1 = Integer.parseInt(stemp[23]);
		sret.AnzBoards = Integer.parseInt(stemp[24]);
		return sret;
	}

	public boolean NamesComplete() {
		// All eight seat numbers must be positive; 0 marks an unfilled seat.
		if (H_N>0&&H_S>0&&H_O>0&&H_W>0&&V_N>0&&V_S>0&&V_O>0&&V_W>0) {
			return true;
		}
		return false;
	}
	
	public static double getIMPNum(String imp, boolean forhome) {
		// Without ";" the short-circuit stops split()[1] from being read on a one-element array.
		// Equal halves give a single value. Values are tenths, e.g. "35" gives 3.5, and "30;45"
		// gives 3.0 for home and 4.5 for the other side.
		if (!imp.contains(";")||imp.split(";")[0].equals(imp.split(";")[1])) {
		   return (Double.parseDouble((imp.split(";")[0])) / 10);
		} else {
			return (Double.parseDouble((imp.split(";")[forhome?0:1])) / 10);
		}
	}
	
	public double getHomeIMPNum(boolean forhome) {
		return getIMPNum(HIMP,forhome);
	}
	public double getVisitIMPNum(boolean forhome) {
		return getIMPNum(VIMP,forhome);
	}
	
	public static String getFormatIMP(String imp, boolean forhome, boolean wrap) {
		// Split values show the requested side first and the other in parentheses, e.g. "30;45"
		// with forhome and no wrap gives "3.0 (4.5)".
		if(imp.contains(";")&&!imp.split(";")[0].equals(imp.split(";")[1])) {
			return((wrap?"<div>":"")+getIMPNum(imp, forhome)
					+(wrap?"</div><div>(":" (")+getIMPNum(imp, !forhome)
					+(wrap?")</div>":")"));
		} else {
			// A whole number drops the decimal part, so "30" shows "3" while "25" shows "2.5"; a
			// non-integer string throws NumberFormatException.
			int tenths = Integer.parseInt(imp.split(";")[0]);
			return(tenths % 10 == 0 ? ""+(tenths / 10) : ""+getIMPNum(imp, forhome));
		}
	}

	public String GetHomeIMP(boolean forhome, boolean wrap) {
		return getFormatIMP(HIMP, forhome, wrap);
	}

	public String GetVisitIMP(boolean forhome, boolean wrap) {
		return getFormatIMP(VIMP, forhome, wrap);
	}

	public long Klasse() {
		return Klasse;
	}

	public void setKlasse(long KlID) {
		Klasse = KlID;
	}
	//TODO: WICHTIG: Nullen vor einstellige Zahlen
	public String getUploadString() {
		// Seat numbers of a pair are joined without a separator, e.g. H_N=1 and H_S=3 give "13".
		// Butler values go out as the stored doubles, with -1 when absent.
		return ("SEG "
				+ Klasse + " "
				+ Durchgang + " "
				+ Kampfnr + " "
				+ Nr + " "
				+ HIMP + " "
				+ VIMP + " "
				+ H_N+H_S+" "+H_O+H_W+" "
				+ H_PNrNS + " " + H_PNrOW + " "
				+ H_BNS+" "+H_BOW+" "
				+ V_N+V_S+" "+V_O+V_W+" "
				+ V_PNrNS + " "+ V_PNrOW+" "
				+ V_BNS+" "+V_BOW+" "
				+ Board1 + " "
				+ AnzBoards
				);
	}
}
