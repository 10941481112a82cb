/*
 * Collects the Boardergebnis rows of one board within one Durchgang and orders them for display.
 * The overridden add stamps every added row with the list's Durchgang and records the row's board
 * ID and number. sort orders pair results by score and contract, while sortTeam arranges team
 * results as home/visiting pairs per match and fills in placeholder rows for missing results.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.turnier.ScoringType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrdResList extends ArrayList<Boardergebnis> implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public boolean Sorted = false;
	public int BId, Durchgang, Boardnr;
	private static final Pattern SORTPATTERN = Pattern.compile("\\w:\\s?(\\d)");
		
	/**
	 * BId and Boardnr follow the most recently added row.
	 */
	@Override
	public boolean add(Boardergebnis e) {
		e.Durchgang = Durchgang;
		boolean ret = super.add(e);
		BId = e.ID;
		Boardnr = e.Boardnr;
		return ret;
	}
	
	public BrdResList(int Durch) { Durchgang = Durch; }
	
	public BrdResList(int Durch, int BNr) { Durchgang = Durch; Boardnr = BNr; }

	String GetJSON(ScoringType.Scoreart sc) {
		StringBuilder ret = new StringBuilder("[");
		for(Boardergebnis b: this)
			ret.append(b.GetJSON(sc) + ",");
		// With no rows, the extra comma lets the replacement below turn "[," into "[]".
		if(size() == 0) ret.append(",");
		return ret.replace(ret.length() - 1,ret.length(), "]").toString();
	}	
	
	public int GetIndexByPNr(int Pnr) {
		for(int i= 0;i < size(); i++) {
			Boardergebnis b = get(i);
			if(b.PNrN == Pnr || b.PNrO == Pnr  || b.PNrS == Pnr  || b.PNrW == Pnr) return i;
		}
		return -1;
	}
	
	public Boardergebnis GetByPNr(int Pnr) {
		for(Boardergebnis b: this) {
			if(b.PNrN == Pnr || b.PNrO == Pnr  || b.PNrS == Pnr  || b.PNrW == Pnr) return b;
		}
		return null;
	}
	
	/**
	 * Sorts each row's bidding and play first, then the rows themselves.
	 */
	public void sort() {
		for(int i = 0; i < size(); i++) {
			Collections.sort(get(i).Reizungen);
			Collections.sort(get(i).Abspiele);
		}
		Collections.sort(this, new Comparator<Boardergebnis>() {
			public int compare(Boardergebnis o1, Boardergebnis o2) {
			
				// Descending: non-plain rows (9999) come first, then the highest NS score.
				if(o1.getCompScore() != o2.getCompScore()) return o2.getCompScore() - o1.getCompScore();
				
				int score = o1.getCompScore();
				if(score == 0) return o1.PNrN < o2.PNrN ? 1 : -1; 
				
				// For a positive score, doubled contracts come first and higher levels come first;
				// for a negative score both orders are reversed. Ties fall back to descending
				// PNrN.
				if(o1.Contract.contains("X") && !o2.Contract.contains("X")) return score > 0 ? -1 : 1; 
				if(o2.Contract.contains("X") && !o1.Contract.contains("X")) return score > 0 ? 1 : -1;
				
				Matcher m1 = SORTPATTERN.matcher(o1.Contract),m2 = SORTPATTERN.matcher(o2.Contract);
				int k1 = 0, k2 = 0;
				if(m1.find()) k1 = Integer.parseInt(m1.group(1));
				if(m2.find()) k2 = Integer.parseInt(m2.group(1));
				if(k2 == k1) return o1.PNrN < o2.PNrN ? 1 : -1;
				return score > 0 ? k2 - k1 : k1 - k2;
			}
		});
	}

	/**
	 * Returns the index of the row with the home team at NS as element 0, and the row with the
	 * visiting team at NS as element 1; -1 where none exists.
	 */
	private int[] getMatch(Match m) {
		int[] ret = {-1,-1};
		for(Boardergebnis b: this) {
			if(b.GetTeamNr(true).equals(m.HNr + "") && b.GetTeamNr(false).equals(m.VNr + "")) 
				ret[0] = indexOf(b);
			else if(b.GetTeamNr(true).equals(m.VNr + "") && b.GetTeamNr(false).equals(m.HNr + "")) 
				ret[1] = indexOf(b);
			if(ret[0] > -1 && ret[1] > -1) break;
		}
		return ret;
	}
	
	/**
	 * Runs once per list (Sorted). Slots 2*mi and 2*mi+1 of temp receive each match's home and
	 * visiting rows in reflist order.
	 */
	public void sortTeam(List<Match> reflist, boolean livesort) {
		for(int i = 0; i < size(); i++) {
			Collections.sort(get(i).Reizungen);
			Collections.sort(get(i).Abspiele);
		}
		if(Sorted || reflist.size() == 0) return; 
		Boardergebnis[] temp = new Boardergebnis[reflist.size() * 2];
		
		for(int mi = 0; mi < reflist.size(); mi++) {
			Match m = reflist.get(mi);
			int[] mbs = getMatch(m);
			// A match with neither result is skipped, unless livesort is on and the match contains
			// this board.
			if(!livesort || !m.containsBoardID(BId)) if(mbs[0] == -1 && mbs[1] == -1) continue; 
			Boardergebnis home = mbs[0]>-1?get(mbs[0]):null, visit = mbs[1]>-1?get(mbs[1]):null;
			if(home == null) {
				home = new Boardergebnis(); 
				home.Klasse = m.Klasse;
				home.Durchgang = m.Rnd;
				Segment s = null;
				for(Segment se: m.getUsableSegmente())
					if(se.Board1 <= BId && se.Board1 + se.AnzBoards > BId) {
						s = se;
						break;
					}
				if(s!=null) {
					home.PNrN = s.H_PNrNS;
					home.PNrO = s.V_PNrOW;
					home.Boardnr = Boardnr;
					home.Scoretype = -1; // Match found but no result
				}
			} else {
				remove(home);
				home.mtcnr = m.Nr;
				home.mtcindex = mi;
			}
			temp[mi * 2] = home;
			
			if(visit == null) {
				visit = new Boardergebnis();
				visit.Klasse = m.Klasse;
				visit.Durchgang = m.Rnd;
				Segment s = null;
				for(Segment se: m.getUsableSegmente())
					if(se.Board1 <= BId && se.Board1 + se.AnzBoards > BId) {
						s = se;
						break;
					}
				if(s != null) {				
					visit.PNrN = s.V_PNrNS;
					visit.PNrO = s.H_PNrOW;
					visit.Boardnr = Boardnr;
					visit.Scoretype = -1; // Match found but no result
				}
			} else {
				remove(visit);
				visit.mtcnr = m.Nr;
				visit.mtcindex = mi;
			}
			temp[mi * 2 + 1] = visit;
		}

		List<Boardergebnis> te = new ArrayList<Boardergebnis>(this);
		clear();
		// Matched and placeholder rows go through the overridden add, so they get this list's
		// Durchgang. Unmatched rows are appended after them in their previous order.
		for(Boardergebnis b: temp) if(b != null) add(b);
		addAll(te);
		Sorted = true;
	}
}
