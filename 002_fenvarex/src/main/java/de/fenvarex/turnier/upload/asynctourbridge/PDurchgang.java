/*
 * Holds one round of a class for upload. The first constructor copies a source round's round
 * results, standings, boards, matches and penalties into P-typed objects bound to the owning
 * PKlasse, and GetByDownload builds an empty round from a whitespace-separated download line.
 * Callers then renumber the contents through setRnd, setFirstBoardID and setTeamIfNec, and
 * InitBoaMtc moves the pending segmente and ergebnisse onto matches and boards. originKl records
 * the class ID the round came from, and PKlasse compares it with the origin class of each team
 * subunit.
 */
package de.fenvarex.turnier.upload.asynctourbridge;

import de.fenvarex.turnier.upload.IBoard;
import de.fenvarex.turnier.upload.IDurchgang;
import de.fenvarex.turnier.upload.IMatch;
import de.fenvarex.turnier.upload.IPenalty;
import de.fenvarex.turnier.upload.ITurnierRes;
import de.fenvarex.turnier.upload.implementation.UplDurchgang;

import java.util.ArrayList;
import java.util.List;

class PDurchgang extends UplDurchgang {
	/**
	 * Segments waiting for InitBoaMtc; each one whose match number equals an existing match is
	 * moved onto that match, and the rest stay here.
	 */
	List<PSegment> segmente = new ArrayList<PSegment>();
	/**
	 * Board results waiting for InitBoaMtc, which empties this list completely.
	 */
	List<PBoardRes> ergebnisse = new ArrayList<PBoardRes>();
	/**
	 * Class ID of the copied source round; it stays 0 for rounds built by GetByDownload.
	 */
	private long originKl = 0;
	PDurchgang(PKlasse pk, IDurchgang d) {
		super(pk, d.getNr());
		for(ITurnierRes r : d.getDuRes())
			Durchgangsergebnis.add(new PTurnierergebnis(pk,r));
		for(ITurnierRes r : d.getZwRes())
			Zwischenstand.add(new PTurnierergebnis(pk,r));
		originKl = d.getKlassenID();
		Top=d.getTop();AnzahlBoards=d.getAnzBoards();AnzBoardsgesamt=d.getAnzBoardsGes();Flag=d.getFlag();Firstboard=d.getFirstBoard();
		for(IBoard b : d.getBoards())
			Boards.add(new PBoard(pk, b));
		for(IMatch b : d.getMatches())
			Matches.add(new PMatch(pk,b));
		for(IPenalty b : d.getStrafen())
			Strafen.add(new PStrafpunkte(pk, b));
	}
	private PDurchgang(PKlasse pk, int nr) {
		super(pk,nr);
	}
	long getOrigin() {
		return originKl;
	}
	void setOrigin(long kl) {
		originKl = kl;
	}
	/**
	 * Writes the round number onto this round and onto every contained result, standing, board,
	 * match and penalty, so all of them carry the same number.
	 */
	void setRnd(int nr) {
		Nr=nr;
		for(int i = 0; i < Durchgangsergebnis.size(); i++) {
			PTurnierergebnis p = (PTurnierergebnis) Durchgangsergebnis.get(i);
			p.setRnd(nr);
			Durchgangsergebnis.set(i, p);
		}
		for(int i = 0; i < Zwischenstand.size(); i++) {
			PTurnierergebnis p = (PTurnierergebnis) Zwischenstand.get(i);
			p.setRnd(nr);
			Zwischenstand.set(i, p);
		}
		for(int i = 0; i < Boards.size(); i++) {
			PBoard p = (PBoard) Boards.get(i);
			p.setRnd(nr);
			Boards.set(i, p);
		}
		for(int i = 0; i < Matches.size(); i++) {
			PMatch p = (PMatch) Matches.get(i);
			p.setRnd(nr);
			Matches.set(i, p);
		}
		for(int i = 0; i < Strafen.size(); i++) {
			PStrafpunkte p = (PStrafpunkte) Strafen.get(i);
			p.setRnd(nr);
			Strafen.set(i, p);
		}
	}
	/**
	 * Numbers the boards consecutively from id in list order, so id 41 with three boards gives 41,
	 * 42 and 43. The old IDs are collected in the same order first, so each match can map its
	 * board references from old to new through setFirstBoards.
	 */
	void setFirstBoardID(int id) {
		int[] oldids = new int[Boards.size()];
		for(int i = 0; i < Boards.size(); i++) {
			PBoard b = (PBoard) Boards.get(i);
			oldids[i] = b.getID();
			b.setID(id+i);
			Boards.set(i, b);
		}
		for(int i = 0; i < Matches.size(); i++) {
			PMatch m = (PMatch) Matches.get(i);
			m.setFirstBoards(oldids, id);
			Matches.set(i, m);
		}
	}
	void setTeamIfNec(PokalTU t) {
		for(int i = 0; i < Durchgangsergebnis.size(); i++) {
			PTurnierergebnis p = (PTurnierergebnis) Durchgangsergebnis.get(i);
			p.setTeamIfNec(t);
			Durchgangsergebnis.set(i, p);
		}
		for(int i = 0; i < Zwischenstand.size(); i++) {
			PTurnierergebnis p = (PTurnierergebnis) Zwischenstand.get(i);
			p.setTeamIfNec(t);
			Zwischenstand.set(i, p);
		}
		for(int i = 0; i < Boards.size(); i++) {
			PBoard p = (PBoard) Boards.get(i);
			p.setTeamIfNec(t);
			Boards.set(i, p);
		}
		for(int i = 0; i < Matches.size(); i++) {
			PMatch p = (PMatch) Matches.get(i);
			p.setTeamIfNec(t);
			Matches.set(i, p);
		}
		for(int i = 0; i < Strafen.size(); i++) {
			PStrafpunkte p = (PStrafpunkte) Strafen.get(i);
			p.setTeamIfNec(t);
			Strafen.set(i, p);
		}
	}
	/**
	 * Each match takes the segments with its number. Each board result goes to the board with the
	 * same ID. A result whose board is missing creates that board from the result's own board
	 * data, so later results with the same ID join the new board.
	 */
	void InitBoaMtc() {
		for(int i = 0; i < Matches.size(); i++) {
			PMatch m = (PMatch) Matches.get(i);
			for(int s = 0; s < segmente.size(); s++)
				if(segmente.get(s).getMtcNr() == m.getNr()) {
					m.addSegment(segmente.get(s));
					segmente.remove(s);
					// Steps back because remove shifts the next segment into index s, which would
					// otherwise be skipped.
					s--;
				}
			Matches.set(i, m);
		}
		while(ergebnisse.size() > 0) {
			PBoardRes bt = ergebnisse.get(0);
			boolean foundboard = false;
			for(int b = 0; b < Boards.size(); b++) {
				if(Boards.get(b).getID() == bt.getBID()) {
					PBoard b1t = (PBoard) Boards.get(b);
					b1t.addBrdRes(bt);
					foundboard=true;
					Boards.set(b, b1t);
					break;
				}
			}
			if(!foundboard) {
				PBoard b1t = new PBoard((PKlasse) parentcl,bt.getBID(),bt.getBNr(),bt.getDurchgang(),bt.getVul(),bt.getDealer());
				b1t.addBrdRes(bt);
				Boards.add(b1t);
			}
			ergebnisse.remove(0);
		}
		ergebnisse.clear();
	}
	/**
	 * Fields 2 to 7 are the round number, board count, top, total boards, first board and flag;
	 * fields 0 and 1 are not read. A short or non-numeric line throws.
	 */
	static PDurchgang GetByDownload(String cur, PKlasse pk) {
		String[] sp = cur.split("\\s+");
		PDurchgang dret = new PDurchgang(pk,Integer.parseInt(sp[2]));
		dret.AnzahlBoards=Integer.parseInt(sp[3]); dret.Top=Integer.parseInt(sp[4]); dret.AnzBoardsgesamt=Integer.parseInt(sp[5]);
		dret.Firstboard=Integer.parseInt(sp[6]);dret.Flag=Integer.parseInt(sp[7]);
		return dret;
	}
}
