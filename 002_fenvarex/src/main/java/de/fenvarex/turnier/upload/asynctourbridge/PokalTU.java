/*
 * Copies one participant unit into a new class and keeps the class and tournament it came from. It
 * also records a 1-based target index for each occupied player slot, which getIndexOfTargetSP maps
 * back to a slot.
 */
package de.fenvarex.turnier.upload.asynctourbridge;

import de.fenvarex.turnier.ITeilnehmerUnit;
import de.fenvarex.turnier.upload.implementation.UplTeilnehmerUnit;

public class PokalTU extends UplTeilnehmerUnit {
	public int newstnr=0;
	/**
	 * One entry per player slot: the 1-based target position, or -1 for an empty slot. Spieler
	 * must not hold more than eight entries.
	 */
	public int[] newplindexes = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
	public long originKl;
	public long originTur;
	public PokalTU(PKlasse pk, ITeilnehmerUnit tu, long oKl,long oTur) {
		super(pk);
		this.CP = tu.getCP();
		this.Flag = tu.getFlag();
		this.Land = tu.getLand();
		this.Spieler = tu.getSpieler();
		this.Teamname = tu.getTeamname();
		this.Startnr =tu.getStartnr();
		this.originKl = oKl;
		this.originTur =oTur;
		// Each non-empty slot i gets i+1, so slot 0 becomes target 1.
		for(int i = 0;i < Spieler.size(); i++) {
			if(!Spieler.get(i).isEmpty())
			{
				newplindexes[i]=i+1;
			}
		}
	}
	public long getTurID() {
		return this.parentcl.getTurnier();
	}
	public int getIndexOfName(String n)
	{
		for(int i = 0;i < Spieler.size();i++)
		{
			if(Spieler.get(i).Name.equals(n)) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Inverse of newplindexes. It returns the slot that maps to tspindx, or -1 if none does.
	 */
	public int getIndexOfTargetSP(int tspindx) {
		for(int i=0;i<newplindexes.length;i++)
		{
			if(newplindexes[i]==tspindx)
			{
				return i;
			}
		}
		return -1;
	}
}
