/*
 * Holds the matches of one round (Durchgang) and serializes them to a JSON array. add stamps the
 * round number onto each match and its segments as it is inserted. The lookups search by match
 * number or by team number, with the two teams in either order. Most of them also record the found
 * position in the match's indx, so callers can refer back to the entry. getMaxSeg scans the
 * matches for the largest segment count.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.turnier.ScoringType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MtcList extends ArrayList<Match> implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int Durchgang;
	/**
	 * 
	 * @param durch Durchgangsnummer
	 */
	public MtcList(int durch)
	{
		this.Durchgang=durch;
	}
	
	/**
	 * Each element gets a trailing comma, and the last character is then replaced by "]"; an empty
	 * list first gets one comma, so it yields "[]" instead of cutting off the "[".
	 */
	String GetJSON(ScoringType.Scoreart sc)
	{
		StringBuilder ret=new StringBuilder("[");
		for (Match m : this)
			ret.append(m.GetJSON(sc)+",");
		if (this.size()==0)
			ret.append(",");
		return ret.replace(ret.length()-1, ret.length(), "]").toString();
	}
	
	/**
	 * 
	 * @return maximale Anzahl Segmente im Durchgang
	 */
	public int getMaxSeg()
	{
		// The maximum is updated only when a match's getSegCount exceeds it, and then takes the
		// larger of AnzSegmente and getSegCount; for example, segCount 3 with AnzSegmente 4 gives
		// 4.
		int MaxSeg=0;
		for (Match m : this)
			if (m.getSegCount()>MaxSeg)
				MaxSeg=m.AnzSegmente<m.getSegCount()?m.getSegCount():m.AnzSegmente;
		return MaxSeg;
	}

	/**
	 * insert Durchgangsnr in Segmente
	 */
	@Override
	public boolean add(Match e)
	{
		// Writes the list's round number into the match and into every one of its segments before
		// appending, so entries added through add carry this list's Durchgang.
		e.Rnd=this.Durchgang;
		for (int i=0;i<e.getSegmente().size();i++)
		{
			Segment s=e.getSegmente().get(i);
			s.Durchgang = this.Durchgang;
			e.getSegmente().set(i, s);
		}
		return super.add(e);
	}
	
	/**
	 * sortiere nach Matchnummern
	 */
	public void sort()
	{
		Collections.sort(this, new Comparator<Match>(){

			@Override
			public int compare(Match o1, Match o2)
			{
				return o1.Nr<o2.Nr?-1:1;
			}});
	}
	
	/**
	 * 
	 * @param StNr1
	 * @param StNr2
	 * @param sc 		Scoringart
	 * @return Match-Objekt für die übergebenen Parameter, null wenn kein entsprechendes Objekt gefunden wurde
	 */
	public Match GetByStNr(int StNr1,int StNr2, ScoringType.Scoreart sc)
	{
		// A pairing matches whether StNr1 is home or visitor. Under TeamIMPs scoring the first
		// such match is returned; under other scorings it must also have VP. The hit's list
		// position is stored in indx.
		for (int i=0;i<this.size();i++)
			if (((this.get(i).HNr==StNr1) && (this.get(i).VNr==StNr2))||((this.get(i).HNr==StNr2) && (this.get(i).VNr==StNr1)))
				if ((sc==ScoringType.Scoreart.TeamIMPs)||(this.get(i).hasVP()))
				{
					Match m=this.get(i);
					m.indx=i;
					return m;
				}
		return null;
	}
	
	/**
	 * 
	 * @param nr	Matchnr
	 * @return Match-Objekt für die Matchnr, null wenn keine mathcnr gefunden kann
	 */
	public Match getByMtcNr(int nr)
	{
		for(int i=0;i<this.size();i++)
			if (this.get(i).Nr==nr)
				return this.get(i);
		return null;
	}
	
	/**
	 * Collects every match in which the team plays on either side, in list order, and stores each
	 * one's position in indx.
	 */
	public Match[] GetArrayByStNr(int PNr)
	{
		List<Match>ret=new ArrayList<Match>();
		for (int i=0;i<this.size();i++)
			if ((this.get(i).HNr==PNr) || (this.get(i).VNr==PNr))
			{
				Match m=this.get(i);
				m.indx=i;
				ret.add(m);
			}
		Match []reta=new Match[ret.size()];
		ret.toArray(reta);
		return reta;
	}
	
	public Match GetByStNr(int PNr) {
		for (int i=0;i<this.size();i++)
			if ((this.get(i).HNr==PNr) || (this.get(i).VNr==PNr))
			{
				Match m=this.get(i);
				m.indx=i;
				return m;
			}
		return null;
	}

	/**
	 * The team numbers come from the board result as strings and are parsed per comparison, so a
	 * non-numeric value throws NumberFormatException. Returns -1 when no match pairs the two
	 * teams.
	 */
	public int getMtcIndx(Boardergebnis be) {
		for (int mtc=0;mtc<this.size();mtc++)
			if (((this.get(mtc).HNr==Integer.parseInt(be.GetTeamNr(true))) && (this.get(mtc).VNr==Integer.parseInt(be.GetTeamNr(false)))) 
					|| ((this.get(mtc).VNr==Integer.parseInt(be.GetTeamNr(true))) && (this.get(mtc).HNr==Integer.parseInt(be.GetTeamNr(false)))))
				return mtc;
		return -1;
	}

}
