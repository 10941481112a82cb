/*
 * Merges several PokalTU entries into one participant unit of a PKlasse, matching players by their
 * DBV_Nr across up to eight player slots. Each subunit records the compound's start number in
 * newstnr and, in newplindexes, the 1-based slot each of its players takes. GetByDownload instead
 * builds a compound from one downloaded text line.
 */
package de.fenvarex.turnier.upload.asynctourbridge;

import de.fenvarex.turnier.Teilnehmer;
import de.fenvarex.turnier.upload.implementation.UplTeilnehmerUnit;

import java.util.ArrayList;
import java.util.List;

public class CompoundTU extends UplTeilnehmerUnit {

	public PokalTU[] subunits;
	
	public CompoundTU(PKlasse pk, PokalTU tu) {
		super(pk);
		subunits = new PokalTU[0];
		
		CP = tu.getCP();
		Flag = tu.getFlag();
		Land = tu.getLand();
		Spieler = tu.getSpieler();
		Teamname = tu.getTeamname();
		
		// Each non-empty player keeps its own position, stored 1-based, so index 0 maps to 1.
		for (int i= 0;i<Spieler.length;i++) {
			if (!Spieler[i].isEmpty())
				tu.newplindexes[i] = i+1;
		}
		
		subunits = new PokalTU[]{tu};
	}

	public CompoundTU(PKlasse pk) {
		super(pk);
		subunits = new PokalTU[0];
	}
	
	public boolean matches(PokalTU tu) {
		if (tu.getStartnr() == this.Startnr)
			return true;
		for(Teilnehmer t:tu.getSpieler()) {
			if (contains(t))
				return true;
		}
		return false;
	}
	

	
	private boolean contains(Teilnehmer te) {
		// Empty numbers and "0" never match, so players without a number do not merge units.
		if (te.isEmpty() || te.DBV_Nr.equals("") || te.DBV_Nr.equals("0"))
			return false;
		for (Teilnehmer t : Spieler) {
			if (t.DBV_Nr.equals(te.DBV_Nr)) {
				return true;
			}
		}
		return false;
	}
	
	public void setSpieler(Teilnehmer[] t) {
		Spieler = t;
	}
	
	public void tidy() {
		List<PokalTU> temp = new ArrayList<PokalTU>();
		for(int su = 0;su<subunits.length;su++ ) {
			if (subunits[su] != null ) {
				temp.add(subunits[su]);
			}
		}
		subunits = temp.toArray(new PokalTU[0]);
	}

	/**
	 * Returns the slot holding this number; otherwise it returns minus the first free index minus
	 * one, so a free slot 2 gives -3; it returns 8 when the number is absent and no slot is free.
	 */
	private int getIndex(String dbvnr) {
		for(int i = 0;i<Spieler.length;i++) {
			if(!Spieler[i].isEmpty()&&Spieler[i].DBV_Nr.equals(dbvnr))
				return i;
		}
		for(int i = 0;i<Spieler.length;i++) {
			if (Spieler[i].isEmpty())
				return -i-1;
		}
		return 8;
	}
	
	public void addSubunit(PokalTU toAdd) {
		toAdd.newstnr = this.Startnr;
		PokalTU[] temp = new PokalTU[subunits.length+1];
		for (int i = 0;i<subunits.length;i++) {
			temp[i] =subunits[i];
		}
		temp[subunits.length] = toAdd;
		subunits = temp;
		// Reads exactly eight players from the added unit.
		for(int i = 0;i<8;i++) {
			Teilnehmer t = toAdd.getSpieler()[i];
			if (t.isEmpty() || t.DBV_Nr.equals("") || t.DBV_Nr.equals("0"))
				continue;
			int ni = getIndex(t.DBV_Nr);
			if (ni < 0) {//empty field
				// For example, ni = -3 puts the player in slot 2 and records the 1-based index 3.
				this.Spieler[-ni-1] = t;
				toAdd.newplindexes[i] = -ni;
			} else if (ni < 8 ) {//field found
				toAdd.newplindexes[i] = ni+1;
			} 
				
		}
	}
	
	@Override
	public void setStartnr(int nr) {
		Startnr = nr;
		// Passes the new number on so the subunits follow any renumbering.
		for (PokalTU t:subunits)
			t.newstnr = nr;
	}
	
	public static CompoundTU GetByDownload(String cur,PKlasse pk) {
		CompoundTU tres = new CompoundTU(pk);
		String[]  tarr= cur.split("\"");
		// Before the first quote, whitespace tokens 2, 3 and 4 are the start number, country and
		// flag; the first quoted part is the CP, with anything up to a colon removed.
		String[] bef = tarr[0].split("\\s+");
		tres.setStartnr(Integer.parseInt(bef[2]));
		tres.setLand(Integer.parseInt(bef[3]));
		tres.setFlag(bef[4]); 
		String CP = tarr[1];
		if (CP.contains(":"))
			CP= CP.substring(CP.indexOf(':')+1);
		tres.setCP(CP);
		String cp[] = CP.split(";");
		Teilnehmer[] spieler = new Teilnehmer[8];
		// Quoted pairs from part 3 onward give the players, at most eight; a CP with several parts
		// gives player b part b, or "0" if there is none, and a single CP is shared by all
		// players.
		for(int i = 3;i<(tarr.length>18?18:tarr.length-1);i+=2) {
			// i=3; i+=2; b = 0; i = 5; b = 1; i= 7; b = 2; i = 9; b =3; i = 11; b = 4; i = 13 b = 5; i = 15; b = 6; i = 17  b= 7;
			spieler[(i-3)/2] = new Teilnehmer(tarr[i],tarr[i+1],cp.length > 1 ? cp.length > (i-3)/2 ? cp[(i-3)/2]:"0":cp[0]);
		}
		tres.setSpieler(spieler);
		// A line ending in two quotes has an empty team name; otherwise the last segment is the
		// team name.
		if (!cur.endsWith("\"\"")) {
			tres.setTeamname(tarr[tarr.length-1]);
		}
		return tres;
	}
}
