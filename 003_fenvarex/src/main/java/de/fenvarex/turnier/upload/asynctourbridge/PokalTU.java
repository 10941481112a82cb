package de.fenvarex.turnier.upload.asynctourbridge;

import de.fenvarex.turnier.ITeilnehmerUnit;
import de.fenvarex.turnier.Teilnehmer;
import de.fenvarex.turnier.upload.implementation.UplTeilnehmer;
import de.fenvarex.turnier.upload.implementation.UplTeilnehmerUnit;

import java.util.List;

/**
 * A unit as uploaded by one Turnier and Klasse, copied so it can be merged into a CompoundTU.
 */
public class PokalTU extends UplTeilnehmerUnit {
	/**
	 * stores to which startnr. (of CompoundTU) this PokalTU was written to
	 */
	public int newstnr = 0;

	/**
	 * stores for each player slot (a maximum of 8) his index in CompoundTU
	 */
	public int[] newplindexes = new int[] { -1, -1, -1, -1, -1, -1, -1, -1 };
	/**
	 * stores by which Klasse that players originally uploaded
	 */
	public long originKl;
	/**
	 * stores by which Turnier this was uploaded
	 */
	public long originTur;

	public PokalTU(PKlasse pk, ITeilnehmerUnit tu,long oKl,long oTur) {
		super(pk,tu.getStartnr());
		this.CP=tu.getCP();
		this.Flag=tu.getFlag();
		this.Land=tu.getLand();

		// Players are copied into new UplTeilnehmer owned by this unit.
		for (Teilnehmer t : tu.getSpieler())
			 this.Spieler.add(new UplTeilnehmer(this,t));

				this.Teamname=tu.getTeamname();

		originKl=oKl;
		originTur=oTur;

		// Starts as an identity mapping (slot i to i + 1); empty slots stay -1.
		for (int i = 0; i < Spieler.size(); i++)
			 if (!Spieler.get(i).isEmpty())
				 newplindexes[i] = i + 1;
	}

	public long getTurID(){
		return this.parentcl.getTurnier();
	}

	public int getIndexOfName(String n){
		for (int i=0;i<Spieler.size();i++)
			if (Spieler.get(i).getName().equals(n)) return i;
		return -1;
	}

	/**
	 * Reverse lookup: own slot mapped to the 1-based compound slot, or -1.
	 */
	public int getIndexOfTargetSP(int tspindx){
		for (int i=0;i<newplindexes.length;i++)
			if (newplindexes[i]==tspindx) return i;
		return -1;
	}



	/**
	 * Returns the live list, which CompoundTU then shares.
	 */
	public List<UplTeilnehmer> getUplSpieler() {
		return this.Spieler;
	}


}
