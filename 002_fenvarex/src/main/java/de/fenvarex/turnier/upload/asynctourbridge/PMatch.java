/*
 * Builds upload-side matches, either from an external IMatch whose segments are each wrapped as a
 * PSegment, or from one whitespace-separated download line. Every setter that changes the round,
 * the match number or the teams also walks Segmente and rewrites the same data in each segment.
 * Team renumbering takes a PokalTU's newstnr and newplindexes and rebuilds each segment's player
 * numbers and player positions in both rooms.
 */
package de.fenvarex.turnier.upload.asynctourbridge;

import de.fenvarex.turnier.upload.IMatch;
import de.fenvarex.turnier.upload.ISegment;
import de.fenvarex.turnier.upload.implementation.UplMatch;

/**
 * Ein intern genutztes Match fuer den Upload. Wenn das Match Attribute setzt,
 * beeinflusst das auch seine Segmente
 * 
 */
@SuppressWarnings("serial")
class PMatch extends UplMatch {

	/**
	 * 
	 * @param pk
	 *            Klasse
	 * @param m
	 *            externe Daten
	 */
	PMatch(PKlasse pk, IMatch m) {
		// The round and match number come from the external match and the other fields are copied
		// as they are. Segments go through the package-private addSegment, which does not compare
		// match numbers.
		super(pk, m.getRnd(), m.getNr());
		this.Homenr = m.getHomeNr();
		this.VisitNr = m.getVisitNr();
		this.defHIMP = m.getIMP(true);
		this.defVIMP = m.getIMP(false);
		this.defHSP = m.getSP(true);
		this.defVSP = m.getSP(false);
		this.Flag = m.getFlag();
		this.AnzSegmente = m.getAnzSegmente();
		this.AnzBoards = m.getAnzBoards();
		for (ISegment s : m.getSegments()) {
			this.addSegment(s);
		}
	}

	/**
	 * 
	 * @param pk
	 *            Klasse
	 * @param rnd
	 *            Durchgang
	 * @param nr
	 *            Nummer
	 */
	private PMatch(PKlasse pk, int rnd, int nr) {
		super(pk, rnd, nr);
	}

	/**
	 * 
	 * @param extS
	 *            Segment von extern
	 */
	void addSegment(ISegment extS) {
		super.Segmente.add(new PSegment((PKlasse) this.parentcl, extS));
	}

	@Override
	public void addSegment(ISegment e, boolean setNr) {
		// A segment whose match number differs from Nr throws IllegalArgumentException. With
		// setNr, the external segment itself is numbered as the segment count plus one before it
		// is wrapped, so the first segment gets 1.
		if (e.getMtcNr() != this.Nr)
			throw new IllegalArgumentException(
					"Segment.matchnr does not match Nr");
		if (setNr)
			e.setNr(Segmente.size() + 1);
		Segmente.add(new PSegment((PKlasse) this.parentcl, e));
	}

	/**
	 * 
	 * @param home
	 *            Das home-Team
	 * @param visit
	 *            Das visit-Team
	 */
	void setTeamnr(PokalTU home, PokalTU visit) {
		this.Homenr = home.newstnr;
		this.VisitNr = visit.newstnr;
		for (int i = 0; i < Segmente.size(); i++) {
			PSegment s = (PSegment) Segmente.get(i);
			// Each player number on a side becomes 100 times that team's new number plus 99; for
			// newstnr 3 that gives 399.
			s.setPNr(100 * home.newstnr + 99, 100 * home.newstnr + 99,
					100 * visit.newstnr + 99, 100 * visit.newstnr + 99);
			// Positions have the form "a,b;c,d" with the home pair first, and each entry is a
			// 1-based index into newplindexes. For open "2,3;1,4" and home indexes {7,8,9}, the
			// home values become 8 and 9. An index out of range throws.
			String[] openpos = s.getOpenPlyPos().split(";");
			String[] closedpos = s.getClosedPlyPos().split(";");
			int[] open = new int[4];
			open[0] = home.newplindexes[Integer.parseInt(openpos[0]
					.split(",")[0]) - 1];
			open[1] = visit.newplindexes[Integer.parseInt(openpos[1]
					.split(",")[0]) - 1];
			open[2] = home.newplindexes[Integer.parseInt(openpos[0]
					.split(",")[1]) - 1];
			open[3] = visit.newplindexes[Integer.parseInt(openpos[1]
					.split(",")[1]) - 1];
			s.setOpenPlyPos(open[0], open[1], open[2], open[3]);
			int[] closed = new int[4];
			// In the closed room, the first pair is mapped through the visiting team's table and
			// the second pair through the home team's table.
			closed[0] = visit.newplindexes[Integer.parseInt(closedpos[0]
					.split(",")[0]) - 1];
			closed[1] = home.newplindexes[Integer.parseInt(closedpos[1]
					.split(",")[0]) - 1];
			closed[2] = visit.newplindexes[Integer.parseInt(closedpos[0]
					.split(",")[1]) - 1];
			closed[3] = home.newplindexes[Integer.parseInt(closedpos[1]
					.split(",")[1]) - 1];
			s.setClosedPlyPos(closed[0], closed[1], closed[2], closed[3]);
			Segmente.set(i, s);
		}
	}

	/**
	 * 
	 * @param visit
	 *            Das visit-Team
	 */
	void setVisitNr(PokalTU visit) {
		// Only the visiting side is remapped. The home entries keep their parsed values, and the
		// home player numbers use the current Homenr.
		this.VisitNr = visit.newstnr;
		for (int i = 0; i < Segmente.size(); i++) {
			PSegment s = (PSegment) Segmente.get(i);
			s.setPNr(100 * this.Homenr + 99, 100 * this.Homenr + 99,
					100 * visit.newstnr + 99, 100 * visit.newstnr + 99);
			String[] openpos = s.getOpenPlyPos().split(";");
			String[] closedpos = s.getClosedPlyPos().split(";");
			int[] open = new int[4];
			open[0] = Integer.parseInt(openpos[0].split(",")[0]);
			open[1] = visit.newplindexes[Integer.parseInt(openpos[1]
					.split(",")[0]) - 1];
			open[2] = Integer.parseInt(openpos[0].split(",")[1]);
			open[3] = visit.newplindexes[Integer.parseInt(openpos[1]
					.split(",")[1]) - 1];
			s.setOpenPlyPos(open[0], open[1], open[2], open[3]);
			int[] closed = new int[4];
			closed[0] = visit.newplindexes[Integer.parseInt(closedpos[0]
					.split(",")[0]) - 1];
			closed[1] = Integer.parseInt(closedpos[1].split(",")[0]);
			closed[2] = visit.newplindexes[Integer.parseInt(closedpos[0]
					.split(",")[1]) - 1];
			closed[3] = Integer.parseInt(closedpos[1].split(",")[1]);
			s.setClosedPlyPos(closed[0], closed[1], closed[2], closed[3]);
			Segmente.set(i, s);
		}
	}

	/**
	 * 
	 * @param home
	 *            Das home-Team
	 */
	void setHomenr(PokalTU home) {
		// Only the home side is remapped. The visiting entries keep their parsed values and use
		// the current VisitNr.
		this.Homenr = home.newstnr;
		for (int i = 0; i < Segmente.size(); i++) {
			PSegment s = (PSegment) Segmente.get(i);
			s.setPNr(100 * home.newstnr + 99, 100 * home.newstnr + 99,
					100 * this.VisitNr + 99, 100 * this.VisitNr + 99);
			String[] openpos = s.getOpenPlyPos().split(";");
			String[] closedpos = s.getClosedPlyPos().split(";");
			int[] open = new int[4];
			open[0] = home.newplindexes[Integer.parseInt(openpos[0]
					.split(",")[0]) - 1];
			open[1] = Integer.parseInt(openpos[1].split(",")[0]);
			open[2] = home.newplindexes[Integer.parseInt(openpos[0]
					.split(",")[1]) - 1];
			open[3] = Integer.parseInt(openpos[1].split(",")[1]);
			s.setOpenPlyPos(open[0], open[1], open[2], open[3]);
			int[] closed = new int[4];
			closed[0] = Integer.parseInt(closedpos[0].split(",")[0]);
			closed[1] = home.newplindexes[Integer.parseInt(closedpos[1]
					.split(",")[0]) - 1];
			closed[2] = Integer.parseInt(closedpos[0].split(",")[1]);
			closed[3] = home.newplindexes[Integer.parseInt(closedpos[1]
					.split(",")[1]) - 1];
			s.setClosedPlyPos(closed[0], closed[1], closed[2], closed[3]);
			Segmente.set(i, s);
		}
	}

	/**
	 * 
	 * @param oldids
	 *            Die alten Board-IDS
	 * @param startid
	 *            Die ID zu der die Boards werden sollen
	 */
	void setFirstBoards(int[] oldids, int startid) {
		for (int i = 0; i < Segmente.size(); i++) {
			PSegment s = (PSegment) Segmente.get(i);
			// The new first board is startid plus the old board's position in oldids. With oldids
			// {10,20,30} and startid 1, board 20 becomes 2, and a board that is not in oldids
			// becomes 4.
			int indx = this.getindxofArr(oldids, s.getBoard1());
			s.setBoard1(startid + indx);
			Segmente.set(i, s);
		}
	}

	private int getindxofArr(int[] ids, int id) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id)
				return i;
		}
		return ids.length;
	}

	void setRnd(int rnd) {
		this.Durchgang = rnd;
		for (int i = 0; i < Segmente.size(); i++) {
			PSegment s = (PSegment) Segmente.get(i);
			s.setRnd(rnd);
			Segmente.set(i, s);
		}
	}

	/**
	 * 
	 * @param t
	 *            Ein Team
	 */
	void setTeamIfNec(PokalTU t) {
		// Compares against the team's old start number. Home is checked first, and a team that
		// matches neither side leaves the match unchanged.
		if (t.getStartnr() == this.Homenr)
			this.setHomenr(t);
		else if (t.getStartnr() == this.VisitNr)
			this.setVisitNr(t);
	}

	/**
	 * 
	 * @param nr
	 *            Eine neue Nummer
	 */
	@Override
	public void setNr(int nr) {
		this.Nr = nr;
		// The segments get the new match number as well, so the check in addSegment(ISegment,
		// boolean) keeps holding.
		for (int i = 0; i < Segmente.size(); i++) {
			PSegment s = (PSegment) Segmente.get(i);
			s.setMtNr(nr);
			Segmente.set(i, s);
		}
	}

	/**
	 * 
	 * @param in
	 *            Der fortlaufende String
	 * @param pk
	 *            Die Klasse
	 * @return Ein Match
	 */
	static PMatch GetByDownload(String in, PKlasse pk) {
		// Token 2 is the round, 3 and 4 the team numbers, 5 and 6 the IMP values, 7 the boards, 8
		// the segments, 9 the match number, 10 the flag, and 11 and 12 the SP values.
		String[] stemp = in.split("\\s+");
		PMatch mret = new PMatch(pk, Integer.parseInt(stemp[2]),
				Integer.parseInt(stemp[9]));
		mret.Homenr = Integer.parseInt(stemp[3]);
		mret.VisitNr = Integer.parseInt(stemp[4]);
		mret.defHIMP = stemp[5];
		mret.defVIMP = stemp[6];
		mret.AnzBoards = Integer.parseInt(stemp[7]);
		mret.AnzSegmente = Integer.parseInt(stemp[8]);
		mret.Flag = Integer.parseInt(stemp[10]);
		mret.defHSP = stemp[11];
		mret.defVSP = stemp[12];
		return mret;
	}
}
