/*
 * Holds the tournament's participant units and finds them by start number or by a player's id.
 * Every lookup goes through the linear GetIndexOfStartnr search, so the first unit with a given
 * Startnr wins.
 */
package de.fenvarex.turnier.download;

import java.io.Serializable;
import java.util.ArrayList;

public class PlyList extends ArrayList<TeilnehmerUnit> implements Serializable {
	private static final long serialVersionUID = 1L;

	String GetJSON(){
		StringBuilder ret=new StringBuilder();
		ret.append("[");
		for (TeilnehmerUnit t: this){
			ret.append(t.GetJSON()).append(",");
		}
		// An empty list gets a dummy comma so that the final replace turns "[" into "[]" instead
		// of removing the bracket.
		if (this.size()==0)
			ret.append(",");
		return ret.replace(ret.length()-1, ret.length(), "]").toString();
		
	}
	
	public int getStartNrOfDBVNr(String dbvnr){
		if (dbvnr==null||dbvnr.isEmpty())
			return -1;
		for (TeilnehmerUnit tu:this)
			if (tu.containsPlayer(dbvnr))
				return tu.Startnr;
		return -1;
	}
	
	/**
	 * Replaces the unit that has the same Startnr, or appends the unit if there is none.
	 */
	public void set(TeilnehmerUnit tu) {
		int ind=GetIndexOfStartnr(tu.Startnr);
		if (ind==-1)
			this.add(tu);
		else
			this.set(ind, tu);
		
	}
	
	
	public TeilnehmerUnit GetByStartnr(int st) {
		int re=GetIndexOfStartnr(st);
		if (re==-1)
			return null;
		else
			return this.get(re);
	}
	
	public TeilnehmerUnit GetBySegment(Segment se,int stnr){
		// The pair number minus its last two digits is the team's start number, e.g. 1203 gives
		// 12. Seat fields are 1-based indices into Spieler. If stnr matches no seat, the result
		// has the team name but no players.
		TeilnehmerUnit tu=GetByStartnr(Integer.parseInt(new StringBuilder().append(stnr).toString().substring(0, new StringBuilder().append(stnr).toString().length()-2)));
		TeilnehmerUnit ret=new TeilnehmerUnit();
		ret.Teamname=tu.Teamname;
		if (stnr==se.H_PNrNS){
			ret.Spieler.add(tu.Spieler.get(se.H_N-1));
			ret.Spieler.add(tu.Spieler.get(se.H_S-1));
		}
		else if (stnr==se.H_PNrOW){			
			ret.Spieler.add(tu.Spieler.get(se.H_O-1));
			ret.Spieler.add(tu.Spieler.get(se.H_W-1));
		}
		else if (stnr==se.V_PNrNS){
			ret.Spieler.add(tu.Spieler.get(se.V_N-1));
			ret.Spieler.add(tu.Spieler.get(se.V_S-1));
		}
		else if (stnr==se.V_PNrOW){
			ret.Spieler.add(tu.Spieler.get(se.V_O-1));
			ret.Spieler.add(tu.Spieler.get(se.V_W-1));
		}
		return ret;
	}
	
	public int GetIndexOfStartnr(int st){
		for (int i=0;i<this.size();i++){
			if (this.get(i).Startnr==st)
				return i;
		}
		return -1;
	
	}
	
	
}
