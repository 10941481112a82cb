/*
 * Builds upload-side segments, either from an external ISegment whose packed "a,b;c,d" strings are
 * parsed into single fields, or from one whitespace-separated download line. Butler values are
 * held as Integers, and "-" means null.
 */
package de.fenvarex.turnier.upload.asynctourbridge;

import de.fenvarex.turnier.upload.ISegment;
import de.fenvarex.turnier.upload.implementation.UplSegment;

/**
 * Ein intern genutztes Segment fuer den Upload
 * 
 */
@SuppressWarnings("serial")
class PSegment extends UplSegment {

	/**
	 * 
	 * @param pk
	 *            Die Klasse
	 * @param rnd
	 *            Der zugehoerige Durchgang
	 * @param mtcnr
	 *            Die zugehoerige Match-Nr
	 */
	PSegment(PKlasse pk, int rnd, int mtcnr) {
		super(pk, rnd, mtcnr);
	}

	/**
	 * Changes only the match number; PMatch.setNr calls this for each segment.
	 */
	void setMtNr(int nr) {
		this.Kampfnr = nr;
	}

	/**
	 * 
	 * @param pk
	 *            Die Klasse
	 * @param extS
	 *            Das Segment von extern
	 */
	PSegment(PKlasse pk, ISegment extS) {
		super(pk, extS.getRnd(), extS.getMtcNr());
		this.Nr = extS.getNr();
		Board1 = extS.getBoard1();
		AnzBoards = extS.getAnzBoards();
		Kampfnr = extS.getMtcNr();
		// The butler, position and player-number strings all have the form "a,b;c,d" with the home
		// pair before the semicolon. A string that lacks a part throws.
		String[] butler = extS.getButler().split(";");
		this.setButler(butler[0].split(",")[0], butler[0].split(",")[1],
				butler[1].split(",")[0], butler[1].split(",")[1]);
		this.setButler(butler[0].split(",")[0], butler[0].split(",")[1],
				butler[1].split(",")[0], butler[1].split(",")[1]);
		String[] openpos = extS.getOpenPlyPos().split(";");
		String[] closedpos = extS.getClosedPlyPos().split(";");
		this.setOpenPlyPos(Integer.parseInt(openpos[0].split(",")[0]),
				Integer.parseInt(openpos[1].split(",")[0]),
				Integer.parseInt(openpos[0].split(",")[1]),
				Integer.parseInt(openpos[1].split(",")[1]));
		this.setClosedPlyPos(Integer.parseInt(closedpos[0].split(",")[0]),
				Integer.parseInt(closedpos[1].split(",")[0]),
				Integer.parseInt(closedpos[0].split(",")[1]),
				Integer.parseInt(closedpos[1].split(",")[1]));
		String[] pnrs = extS.getPNrs().split(";");
		this.setPNr(Integer.parseInt(pnrs[0].split(",")[0]),
				Integer.parseInt(pnrs[0].split(",")[1]),
				Integer.parseInt(pnrs[1].split(",")[0]),
				Integer.parseInt(pnrs[1].split(",")[1]));
		// The IMP string is split at the colon into a home part and a visiting part; a string
		// without a colon throws.
		super.defHIMP = extS.getIMP().split(":")[0];
		super.defVIMP = extS.getIMP().split(":")[1];
	}

	@Override
	public void setRnd(int rnd) {
		Durchgang = rnd;
	}

	@Override
	public void setButler(String H_ButNS, String H_ButOW, String V_ButNS,
			String V_ButOW) {
		// "-" becomes null; any other text must be an integer or Integer.valueOf throws
		// NumberFormatException.
		super.H_ButNS = "-".equals(H_ButNS) ? null : Integer.valueOf(H_ButNS);
		super.H_ButOW = "-".equals(H_ButOW) ? null : Integer.valueOf(H_ButOW);
		super.V_ButNS = "-".equals(V_ButNS) ? null : Integer.valueOf(V_ButNS);
		super.V_ButOW = "-".equals(V_ButOW) ? null : Integer.valueOf(V_ButOW);

	}

	/**
	 * 
	 * @param in
	 *            Der String mit den Segmentdaten
	 * @param pk
	 *            Die Klasse
	 * @return Das Segment
	 */
	static PSegment GetByDownload(String in, PKlasse pk) {
		// Token 2 is the round, 3 the match number and 4 the segment number. Tokens 7 to 14 hold
		// the home side and 15 to 22 the visiting side, each as four seats, two player numbers and
		// two butler values.
		String[] stemp = in.split("\\s+");
		PSegment sret = new PSegment(pk, Integer.parseInt(stemp[2]),
				Integer.parseInt(stemp[3]));
		sret.Nr = Integer.parseInt(stemp[4]);
		sret.defHIMP = stemp[5];
		sret.defVIMP = stemp[6];
		sret.H_N = Integer.parseInt(stemp[7]);
		sret.H_S = Integer.parseInt(stemp[8]);
		sret.H_O = Integer.parseInt(stemp[9]);
		sret.H_W = Integer.parseInt(stemp[10]);
		sret.H_PNrNS = Integer.parseInt(stemp[11]);
		sret.H_PNrOW = Integer.parseInt(stemp[12]);
		sret.V_N = Integer.parseInt(stemp[15]);
		sret.V_S = Integer.parseInt(stemp[16]);
		sret.V_O = Integer.parseInt(stemp[17]);
		sret.V_W = Integer.parseInt(stemp[18]);
		sret.V_PNrNS = Integer.parseInt(stemp[19]);
		sret.V_PNrOW = Integer.parseInt(stemp[20]);
		// The butler values are stored only when all four are present. If any one of them is "-",
		// all four keep their defaults.
		if (!stemp[21].equals("-") && !stemp[22].equals("-")
				&& !stemp[13].equals("-") && !stemp[14].equals("-")) {
			sret.H_ButNS = Integer.valueOf(stemp[13]);
			sret.H_ButOW = Integer.valueOf(stemp[14]);
			sret.V_ButNS = Integer.valueOf(stemp[21]);
			sret.V_ButOW = Integer.valueOf(stemp[22]);
		}
		// Tokens 23 and 24 give the first board and the board count, so a line needs at least 25
		// tokens.
		sret.Board1 = Integer.parseInt(stemp[23]);
		sret.AnzBoards = Integer.parseInt(stemp[24]);
		return sret;
	}
}
