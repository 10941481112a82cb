/*
 * Represents a team unit that merges several PokalTU entries into one, matched by start number or
 * by a shared DBV number among their players. Each added subunit gets the compound's start number
 * in newstnr, and newplindexes maps each of its player slots to the 1-based slot that player takes
 * in the compound. GetByDownload builds a compound from one downloaded "PLY" line.
 */
package de.fenvarex.turnier.upload.asynctourbridge;

import de.fenvarex.turnier.DBVTurnierClient;
import de.fenvarex.turnier.Teilnehmer;
import de.fenvarex.turnier.download.DTeilnehmer;
import de.fenvarex.turnier.upload.implementation.UplTeilnehmerUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompoundTU extends UplTeilnehmerUnit {

	/**
	 * Groups: 2 is the start number, 3 the Land value, 4 the flag, 5 the quoted CP list, 6 the
	 * repeated quoted-name-and-number player pairs, 7 the quoted team name.
	 */
	protected static Pattern downloadPattern = Pattern.compile("PLY (\\d+) (\\d+) ([\\d-]+) (0|[1-9a-f]+) \"([\\d;:]*)\" ((?:\"[^\"]*\" \\d+ )+)\"([^\"]*)\"");
	protected static Pattern playerPattern = Pattern.compile("\"([^\"]*)\" (\\d+) ");
	
	public PokalTU[] subunits = new PokalTU[] {};
	
	public CompoundTU(PKlasse pk, PokalTU tu) {
		super(pk);
		this.CP = tu.getCP();
		this.Flag = tu.getFlag();
		this.Land = tu.getLand();
		this.Spieler = tu.getSpieler();
		this.Teamname = tu.getTeamname();
		// Each non-empty slot i of the first subunit maps to compound slot i+1.
		for (int i = 0; i < this.Spieler.size(); i++)
			if (!this.Spieler.get(i).isEmpty())
				tu.newplindexes[i] = i+1;
		this.subunits = new PokalTU[] {tu};
	}
	
	public CompoundTU(PKlasse pk) {
		super(pk);
	}
	
	public boolean matches(PokalTU tu) {
		if (tu.getStartnr() == this.Startnr)
			return true;
		for (Teilnehmer t : tu.getSpieler())
			if (this.contains(t))
				return true;
		return false;
	}
	
	private boolean contains(Teilnehmer te) {
		// Players that are empty or have no DBV number ("" or "0") never count as a match.
		if (te.isEmpty() || te.DBV_Nr.equals("") || te.DBV_Nr.equals("0"))
			return false;
		for (Teilnehmer t : Spieler)
			if (t.DBV_Nr.equals(te.DBV_Nr))
				return true;
		return false;
	}
	
	public void setSpieler(List<Teilnehmer> t) {this.Spieler = t;}
	
	public void tidy() {
		List<PokalTU> temp = new ArrayList<PokalTU>();
		for (int su = 0; su < subunits.length; su++)
			if (subunits[su] != null)
				temp.add(subunits[su]);
		subunits = temp.toArray(new PokalTU[] {});
	}
	
	// index of the player, else the negated (index + 1) of the first free slot, else 8
	private int getIndex(String dbvnr) {
		for (int i = 0; i < Spieler.size(); i++)
			if (!Spieler.get(i).isEmpty()) {
				if (Spieler.get(i).DBV_Nr.equals(dbvnr))
					return i;
			}
		for (int i = 0; i < Spieler.size(); i++)
			if (Spieler.get(i).isEmpty())
				return -(i+1);
		return 8;
	}
	
	public void addSubunit(PokalTU toAdd) {
		toAdd.newstnr = this.Startnr;
		PokalTU[] temp = new PokalTU[subunits.length+1];
		for (int i = 0; i < subunits.length; i++)
			temp[i] = subunits[i];
		temp[temp.length-1] = toAdd;
		subunits = temp;
		// The first eight player slots of the subunit are read, so it must have at least eight.
		for (int i = 0; i < 8; i++) {
			Teilnehmer t = toAdd.getSpieler().get(i);
			if (!t.isEmpty() && !t.DBV_Nr.equals("") && !t.DBV_Nr.equals("0")) {
				int ni = getIndex(t.DBV_Nr);
				// Example: getIndex returns -3, so the player fills slot 2 and is recorded as slot
				// 3. A result of 8 (no match and no free slot) leaves the mapping unchanged.
				if (ni < 0) {
					Spieler.set(-ni-1, t);
					toAdd.newplindexes[i] = -ni;
				}
				else if (ni < 8)
					toAdd.newplindexes[i] = ni+1;
			}
		}
	}
	
	@Override
	public void setStartnr(int nr) {
		this.Startnr = nr;
		for (PokalTU t : subunits)
			t.newstnr = nr;
	}
	
	public static CompoundTU GetByDownload(String cur, PKlasse pk) {
		CompoundTU tres = new CompoundTU(pk);
		Matcher m = downloadPattern.matcher(cur);
		m.find();
		tres.Startnr = Integer.parseInt(m.group(2));
		tres.Land = Integer.parseInt(m.group(3));
		tres.Flag = m.group(4);
		tres.CP = m.group(5);
		// Only the part before the first colon is kept, then it is split on ";".
		if (tres.CP.contains(":"))
			tres.CP = tres.CP.substring(0, tres.CP.indexOf(':'));
		String[] cp = tres.CP.split(";");
		tres.Teamname = DBVTurnierClient.unstringify(m.group(7));
		Matcher plym = playerPattern.matcher(m.group(6));
		int i = 0;
		while (plym.find()) {
			// With several CP parts, player i gets part i, or "0" once the parts run out; with a
			// single part every player gets it. Example: "3;5" gives "3", "5", then "0".
			tres.Spieler.add(new DTeilnehmer(DBVTurnierClient.unstringify(plym.group(1)), plym.group(2), cp.length>1?(cp.length<=i?"0":cp[i]):cp[0]));
			i++;
		}
		return tres;
	}
}
