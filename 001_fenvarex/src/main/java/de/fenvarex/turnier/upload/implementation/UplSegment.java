/*
 * Holds one segment of a match for upload and renders it either as a single-quoted CSV row
 * (getCSV) or as a space-separated "SEG" command line (getUploadString). Every setter except
 * setRnd first compares the incoming values with the stored ones and, if any differ, calls
 * addToUpdateList before overwriting them, so the owning IKlasse is told about real changes only.
 * IMP and Butler values set from doubles are kept as integer tenths, and a non-null
 * defHIMP/defVIMP string replaces the computed IMPs in every rendered form.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.ISegment;

import java.util.Objects;

/**
 * This class represents a segment within a match.
 */
public class UplSegment implements ISegment {
	protected int Durchgang;
	/**
	 * Match number, returned by getMtcNr; UplMatch.addSegment refuses a segment whose number
	 * differs from its own and, when asked, assigns Nr as the current segment count plus one.
	 */
	protected int Kampfnr;

	/**
	 * The running number starting with 1 for the first segment within a match
	 */
	protected int Nr;
	protected int Board1;
	protected int AnzBoards;
	/**
	 * IMPs in tenths: hh/vh are the main home and visiting totals, hv/vv the second values that
	 * are rendered only while split is true.
	 */
	protected int hhIMP;
	protected int hvIMP;
	protected int vhIMP;
	protected int vvIMP;
	/**
	 * Seat values: the H_ and V_ prefixes are filled crosswise by setOpenPlyPos and
	 * setClosedPlyPos, and each pair is written as two concatenated DBVClient.parseExtendedHex
	 * results.
	 */
	protected int H_N;
	protected int H_S;
	protected int H_O;
	protected int H_W;
	protected int H_PNrNS;
	protected int H_PNrOW;
	protected int V_N;
	protected int V_S;
	protected int V_O;
	protected int V_W;
	protected int V_PNrNS;
	protected int V_PNrOW;
	protected boolean split = false;
	/**
	 * Butler values start at -10; null stands for "-" in both output formats.
	 */
	protected Integer H_ButNS = -10;
	protected Integer H_ButOW = -10;
	protected Integer V_ButNS = -10;
	protected Integer V_ButOW = -10;
	protected String defHIMP = null;
	protected String defVIMP = null;

	protected IKlasse parentcl;

	/**
	 * Initializes a new segment
	 * 
	 * @param k           the class in which the match and therefore the segment
	 *                    takes place
	 * @param rnd         the running number of the tournamentsession this segment
	 *                    belongs to
	 * @param mtnr        the match number this segment belongs to
	 */
	public UplSegment(IKlasse k, int rnd, int mtnr) {
		this.Durchgang = rnd;
		this.Kampfnr = mtnr;
		this.parentcl = k;
	}

	/**
	 * Example: with split, hhIMP 125 and hvIMP 118, the home IMP field is '125;118'; without split
	 * it is '125'.
	 */
	public String getCSV() {
		return Durchgang + "," + Kampfnr + "," + Nr + ",'" + (defHIMP == null ? (split ? hhIMP + ";" + hvIMP : hhIMP) : defHIMP) + "','" + (defVIMP == null ? (split ? vhIMP + ";" + vvIMP : vhIMP) : defVIMP) + "','" + DBVClient.parseExtendedHex(H_N) + DBVClient.parseExtendedHex(H_S)
				+ "','" + H_PNrNS + "','" + DBVClient.parseExtendedHex(H_O) + DBVClient.parseExtendedHex(H_W) + "','" + H_PNrOW + "','" + DBVClient.parseExtendedHex(V_N) + DBVClient.parseExtendedHex(V_S) + "','" + V_PNrNS + "','" + DBVClient.parseExtendedHex(V_O)
				+ DBVClient.parseExtendedHex(V_W) + "','" + V_PNrOW + "','" + (H_ButNS == null ? "-" : H_ButNS) + "','" + (H_ButOW == null ? "-" : H_ButOW) + "','" + (V_ButNS == null ? "-" : V_ButNS) + "','" + (V_ButOW == null ? "-" : V_ButOW) + "'," + Board1 + "," + AnzBoards + "\n";
	}

	public void setOpenPlyPos(int N, int O, int S, int W) {
		// The comparison has to run before the assignments below, otherwise a change would never
		// be detected.
		if (H_N != N || V_O != O || H_S != S || V_W != W) {
			addToUpdateList();
		}
		// Open room: home pair on N and S, visiting pair on O and W.
		H_N = N;
		V_O = O;
		H_S = S;
		V_W = W;
	}

	public void setClosedPlyPos(int N, int O, int S, int W) {
		if (V_N != N || H_O != O || V_S != S || H_W != W) {
			addToUpdateList();
		}
		// Closed room: the seats are swapped, visiting pair on N and S, home pair on O and W.
		V_N = N;
		H_O = O;
		V_S = S;
		H_W = W;
	}

	public void setButler(double H_NS, double H_OW, double V_NS, double V_OW) {
		// Values are scaled to tenths and compared as boxed Integers, so a previously null field
		// always counts as changed; e.g. 1.25 becomes 13 after Math.round(12.5).
		if (!Objects.equals(H_ButNS, (int) Math.round(10 * H_NS)) || !Objects.equals(H_ButOW, (int) Math.round(10 * H_OW)) || !Objects.equals(V_ButNS, (int) Math.round(10 * V_NS)) || !Objects.equals(V_ButOW, (int) Math.round(10 * V_OW))) {
			addToUpdateList();
		}
		H_ButNS = (int) Math.round(10 * H_NS);
		H_ButOW = (int) Math.round(10 * H_OW);
		V_ButNS = (int) Math.round(10 * V_NS);
		V_ButOW = (int) Math.round(10 * V_OW);
	}

	public void setButler(String H_NS, String H_OW, String V_NS, String V_OW) {
		// Unlike the double overload, these strings are taken as already scaled: "15" is stored as
		// 15, "-" as null, and any other non-numeric text makes Integer.parseInt throw
		// NumberFormatException.
		Integer parsedHNS = H_NS.equals("-") ? null : Integer.parseInt(H_NS);
		Integer parsedHOW = H_OW.equals("-") ? null : Integer.parseInt(H_OW);
		Integer parsedVNS = V_NS.equals("-") ? null : Integer.parseInt(V_NS);
		Integer parsedVOW = V_OW.equals("-") ? null : Integer.parseInt(V_OW);
		if (!Objects.equals(H_ButNS, parsedHNS) || !Objects.equals(H_ButOW, parsedHOW) || !Objects.equals(V_ButNS, parsedVNS) || !Objects.equals(V_ButOW, parsedVOW)) {
			addToUpdateList();
		}
		H_ButNS = parsedHNS;
		H_ButOW = parsedHOW;
		V_ButNS = parsedVNS;
		V_ButOW = parsedVOW;
	}

	public void setDefIMP(String h, String v) {
		if (!h.equals(defHIMP) || !v.equals(defVIMP)) {
			addToUpdateList();
		}
		this.defHIMP = h;
		this.defVIMP = v;
	}

	public void setAnzBoards(int r) {
		if (AnzBoards != r) {
			addToUpdateList();
		}
		AnzBoards = r;
	}

	public void setNr(int nr) {
		if (Nr != nr) {
			addToUpdateList();
		}
		Nr = nr;
	}

	public void setIMP(double home, double visit) {
		// Example: home 12.46 gives Math.round(124.6) = 125 stored in hhIMP.
		if (hhIMP != (int) Math.round(10 * home) || vhIMP != (int) Math.round(10 * visit)) {
			addToUpdateList();
		}
		this.hhIMP = (int) Math.round(10 * home);
		this.vhIMP = (int) Math.round(10 * visit);
	}

	public void setPNr(int H_NS, int H_OW, int V_NS, int V_OW) {
		if (H_PNrNS != H_NS || H_PNrOW != H_OW || V_PNrNS != V_NS || V_PNrOW != V_OW) {
			addToUpdateList();
		}
		H_PNrNS = H_NS;
		H_PNrOW = H_OW;
		V_PNrNS = V_NS;
		V_PNrOW = V_OW;
	}

	public void setBoard1(int bid) {
		if (Board1 != bid) {
			addToUpdateList();
		}
		this.Board1 = bid;
	}

	public void setSplit(Double homeimp, Double visitimp) {
		// Clearing split leaves hvIMP and vvIMP untouched, yet a later call with the same numbers
		// still flags an update because !split is checked first.
		if (homeimp == null || visitimp == null) {
			if (split) {
				addToUpdateList();
			}
			split = false;
			return;
		}
		if ((!split) || hvIMP != (int) Math.round(10 * homeimp) || vvIMP != (int) Math.round(10 * visitimp)) {
			addToUpdateList();
		}
		split = true;
		hvIMP = (int) Math.round(10 * homeimp);
		vvIMP = (int) Math.round(10 * visitimp);
	}

	public String getUploadString() {
		// Field order differs from getCSV: the class ID follows the "SEG" prefix, and each team's
		// seats, player numbers and Butler values are grouped together.
		return "SEG " + parentcl.getID() + " " + Durchgang + " " + Kampfnr + " " + Nr + " " + (defHIMP == null ? (split ? (hhIMP + ";" + hvIMP) : hhIMP) : defHIMP) + " " + (defVIMP == null ? (split ? (vhIMP + ";" + vvIMP) : vhIMP) : defVIMP) + " "
				+ DBVClient.parseExtendedHex(H_N) + DBVClient.parseExtendedHex(H_S) + " " + DBVClient.parseExtendedHex(H_O) + DBVClient.parseExtendedHex(H_W) + " " + H_PNrNS + " " + H_PNrOW + " " + (H_ButNS == null ? "-" : H_ButNS) + " "
				+ (H_ButOW == null ? "-" : H_ButOW) + " " + DBVClient.parseExtendedHex(V_N) + DBVClient.parseExtendedHex(V_S) + " " + DBVClient.parseExtendedHex(V_O) + DBVClient.parseExtendedHex(V_W) + " " + V_PNrNS + " " + V_PNrOW + " "
				+ (V_ButNS == null ? "-" : V_ButNS) + " " + (V_ButOW == null ? "-" : V_ButOW) + " " + Board1 + " " + AnzBoards;
	}

	/**
	 * Unlike the other setters, this one does not notify the owning class.
	 */
	public void setRnd(int rnd) {
		Durchgang = rnd;
	}

	public int getRnd() {
		return Durchgang;
	}

	public int getAnzBoards() {
		return AnzBoards;
	}

	public int getNr() {
		return Nr;
	}

	public String getIMP() {
		// Returns home and visiting IMPs joined by ":", each as in getCSV, e.g. "125;118:30".
		return (defHIMP == null ? (split ? hhIMP + ";" + hvIMP : hhIMP + "") : defHIMP) + ":" + (defVIMP == null ? (split ? vhIMP + ";" + vvIMP : vhIMP + "") : defVIMP);
	}

	public String getOpenPlyPos() {
		return H_N + "," + H_S + ";" + V_O + "," + V_W;
	}

	public String getClosedPlyPos() {
		return V_N + "," + V_S + ";" + H_O + "," + H_W;
	}

	public int getBoard1() {
		return Board1;
	}

	public String getPNrs() {
		return H_PNrNS + "," + H_PNrOW + ";" + V_PNrNS + "," + V_PNrOW;
	}

	public String getButler() {
		return  H_ButNS + "," + H_ButOW + ";" + V_ButNS + "," + V_ButOW;
	}
	
	public int getMtcNr() {
		return Kampfnr;
	}
	
	public long getKlassenID() {
		return parentcl.getID();
	}

	public int getClosedN() {
		return V_N;
	}

	public int getOpenN() {
		return H_N;
	}

	public int getClosedO() {
		return H_O;
	}

	public int getOpenO() {
		return V_O;
	}

	public int getClosedS() {
		return V_S;
	}

	public int getOpenS() {
		return H_S;
	}

	public int getClosedW() {
		return H_W;
	}

	public int getOpenW() {
		return V_W;
	}

	@Override
	public int getKlassenNr() {
		return parentcl.getNr();
	}

	@Override
	public int getPNrHNS() {
		return H_PNrNS;
	}

	@Override
	public int getPNrHOW() {
		return H_PNrOW;
	}

	@Override
	public int getPNrVNS() {
		return V_PNrNS;
	}

	@Override
	public int getPNrVOW() {
		return V_PNrOW;
	}

	@Override
	public IKlasse getKlasse() {
		return parentcl;
	}

	/***
	 * Adds this entity to the update list of it's containing {@link IKlasse Class}
	 */
	protected void addToUpdateList() {
		// A segment built without a class can still be changed; it just notifies no one.
		if (parentcl != null) {
			parentcl.addUpdateList(this);
		}
	}

}
