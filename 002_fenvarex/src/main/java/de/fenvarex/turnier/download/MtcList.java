/*
 * Holds the matches of one round. Its add stamps the round number onto each match and its
 * segments. The start-number lookups return the first fitting match and store its list position in
 * the match's indx. GetJSON and getMaxSeg summarise all matches.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.turnier.ScoringType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MtcList extends ArrayList<Match> implements Serializable {
	private static final long serialVersionUID = 1L;
	public int Durchgang;
	
	public MtcList(int durch) {
		Durchgang = durch;
	}

	String GetJSON(ScoringType.Scoreart sc) {
		StringBuilder ret = new StringBuilder("[");
		for(Match m : this)
			ret.append(m.GetJSON(sc)).append(",");
		if(size()==0)
			ret.append(",");
		ret.replace(ret.length()-1, ret.length(), "]");
		return ret.toString();
	}
	
	/**
	 * A match can raise the maximum only when its usable segment count exceeds it. It then
	 * contributes the larger of its declared AnzSegmente and that count. A match with AnzSegmente
	 * 4 and 2 usable segments gives 4, while one with none usable never counts.
	 */
	public int getMaxSeg() {
		int MaxSeg = 0;
		for(Match m : this) {
			if (m.getSegCount() > MaxSeg) {
				MaxSeg = m.AnzSegmente < m.getSegCount() ? m.getSegCount() : m.AnzSegmente;
			}
		}
		return MaxSeg;
	}
	
	/**
	 * Only this single-element add stamps the round, so set and index-based add leave Rnd
	 * unchanged.
	 */
	public boolean add(Match e) {
		e.Rnd = Durchgang;
		for(int i=0;i<e.getSegmente().size();i++) {
			Segment s = e.getSegmente().get(i);
			s.Durchgang = Durchgang;
			e.getSegmente().set(i,s);
		}
		return super.add(e);
	}

	public void sort() {
		Collections.sort(this, new Comparator<Match>() {
			public int compare(Match o1, Match o2) {
				return (o1.Nr < o2.Nr) ? -1 : 1;
			}
		});
	
	}

	/**
	 * Either orientation of the two start numbers matches. Under TeamIMPs any such match
	 * qualifies, and otherwise only one with hasVP. Returns null if none fits.
	 */
	public Match GetByStNr(int StNr1, int StNr2, ScoringType.Scoreart sc) {
		for (int i = 0; i < size(); i++) {
			Match m = get(i);
			if (((m.HNr == StNr1 && m.VNr == StNr2)||(m.HNr == StNr2 && m.VNr == StNr1)) && (sc==ScoringType.Scoreart.TeamIMPs ? true : m.hasVP())) {
				m.indx = i;
				return m;
			}
		}
		return null;
	}

	public Match[] GetArrayByStNr(int PNr) {
		List<Match> ret = new ArrayList<Match>();
		for (int i = 0; i < size(); i++) {
			Match m = get(i);
			if (m.HNr == PNr || m.VNr == PNr) {
				m.indx = i;
				ret.add(m);
			}
		}
		Match[] reta = new Match[ret.size()];
		ret.toArray(reta);
		return reta;
	}

	public Match GetByStNr(int PNr) {
		for (int i = 0; i < size(); i++) {
			Match m = get(i);
			if (m.HNr == PNr || m.VNr == PNr) {
				m.indx = i;
				return m;
			}
		}
		return null;
	}

	/**
	 * Team numbers are parsed from the result, so non-numeric values throw. Returns the first
	 * index matching in either orientation, or -1.
	 */
	public int getMtcIndx(Boardergebnis be) {
		for (int mtc = 0; mtc < this.size(); mtc++) {
			if ((get(mtc).HNr == Integer.parseInt(be.GetTeamNr(true)) && get(mtc).VNr == Integer.parseInt(be
					.GetTeamNr(false)))
					|| (get(mtc).VNr == Integer.parseInt(be.GetTeamNr(true)) && get(mtc).HNr == Integer.parseInt(be
							.GetTeamNr(false)))) {
				return mtc;
			}
		}
		return -1;
	}

}
