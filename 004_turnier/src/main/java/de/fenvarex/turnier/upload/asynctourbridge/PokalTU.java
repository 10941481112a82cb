/*
 * Copies a participant unit from another class and tournament into a PKlasse, keeping the IDs of
 * both origins. newstnr and newplindexes hold where the unit and its players end up in a
 * CompoundTU.
 */
package de.fenvarex.turnier.upload.asynctourbridge;

import de.fenvarex.turnier.ITeilnehmerUnit;
import de.fenvarex.turnier.upload.implementation.UplTeilnehmerUnit;

import java.util.Arrays;

public class PokalTU extends UplTeilnehmerUnit {

	public int newstnr;
	/**
	 * -1 means no target slot, and eight entries is the default size.
	 */
	public int[] newplindexes= new int[] {-1,-1,-1,-1,-1,-1,-1,-1};

	public long originKl,originTur;
	public PokalTU(PKlasse pk,ITeilnehmerUnit tu, long oKl, long oTur) {
		super(pk);
		newstnr = 0;
		
		CP = tu.getCP();
		Flag = tu.getFlag();
		Land = tu.getLand();
		Spieler = tu.getSpieler();
		Teamname = tu.getTeamname();
		Startnr = tu.getStartnr();
		originKl = oKl;
		originTur = oTur;
		
		if (Spieler.length > newplindexes.length) {
			// Grows the array, still filled with -1, when the unit has more than eight players.
			newplindexes = new int[Spieler.length];
			Arrays.fill(newplindexes, -1);
		}
		for (int i= 0;i<Spieler.length;i++) {
			if (!Spieler[i].isEmpty())
				newplindexes[i] = i+1;
		}
	}

	public long getTurID() {
		return parentcl.getTurnier();
	}

	public int getIndexOfName(String n) {
		for (int i = 0;i<Spieler.length;i++) {
			if (Spieler[i].Name.equals(n)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Reverse lookup: finds the source index of the player mapped to 1-based target slot tspindx,
	 * or -1 if none is.
	 */
	public int getIndexOfTargetSP(int tspindx) {
		for (int i = 0;i<newplindexes.length;i++) {
			if (newplindexes[i] == tspindx) {
				return i;
			}
		}
		return -1;
	}
}
