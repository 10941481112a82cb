/*
 * Merges several PokalTU entries into one compound team unit with a single start number and a
 * combined player list, and rebuilds such a unit from a downloaded "PLY" line. Each added subunit
 * records in newstnr the compound start number and in newplindexes the 1-based compound slot of
 * each of its players, so subunit players can be mapped onto compound slots. Players are matched
 * by DBV number, and empty players never match.
 */
package de.fenvarex.turnier.upload.asynctourbridge;

import de.fenvarex.turnier.DBVTurnierClient;
import de.fenvarex.turnier.ICountry;
import de.fenvarex.turnier.Teilnehmer;
import de.fenvarex.turnier.upload.implementation.UplTeilnehmer;
import de.fenvarex.turnier.upload.implementation.UplTeilnehmerUnit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompoundTU extends UplTeilnehmerUnit {
	// 2 startnr
	// 3 country number
	// 4 team-flag
	// 5 cost-place
	// 6 "player-array-string"
	// 7 teamname
	// 8 country code
	protected static Pattern downloadPattern = Pattern.compile("PLY (\\d+) (\\d+) ([\\d-]+) (0|[1-9a-z]+) \"([\\d;:]*)\" ((?:\"[^\"]*\" \\d+(?:#\\w+)? )+)\"([^\"]*)\" ?([\\w\\-]*)");
	// 1 player name
	// 2 player number with optional suffix
	protected static Pattern playerPattern =  Pattern.compile("\"([^\"]*)\" (\\d+(?:#[\\-\\w]*)?) ");

	/**
	 * Subunits merged into this unit, in the order they were added; tidy removes null entries.
	 */
	public PokalTU[] subunits = new PokalTU[0];

	public CompoundTU(PKlasse pk, PokalTU tu) {
		super(pk,tu.getStartnr());
		this.CP=tu.getCP();
		this.Flag=tu.getFlag();
		this.Land=tu.getLand();
		// The list is taken over, not copied: getUplSpieler returns the subunit's own list, so
		// slots filled later by addSubunit also show up in the first subunit.
		this.Spieler=tu.getUplSpieler();

				this.Teamname=tu.getTeamname();

		for (int i = 0; i < Spieler.size(); i++)
			 if (!Spieler.get(i).isEmpty()){
				 tu.newplindexes[i] = i + 1;
			 }
		this.subunits =new PokalTU[]{tu};
	}

	public CompoundTU(PKlasse pk, int stnr) {
		super(pk, stnr);
	}

	/**
	 * A unit belongs here if it has the same start number or shares any non-empty player, by DBV
	 * number, with this unit.
	 */
	public boolean matches(PokalTU tu) {
		if (tu.getStartnr() == this.Startnr)
			return true;
		for (Teilnehmer t : tu.getSpieler())
			if (contains(t))
				return true;
		return false;
	}

	private boolean contains(Teilnehmer te) {
		if (te.isEmpty())
			return false;
		for (Teilnehmer t : Spieler)
			if (!t.isEmpty() && t.getDBVNr() == te.getDBVNr())
				return true;
		return false;
	}

	public void setSpieler(List<UplTeilnehmer> t) {
		Spieler = t;
	}

	public void tidy() {
		List<PokalTU> temp = new ArrayList<>();
		for (int su = 0; su < subunits.length; su++)
			if (subunits[su] != null)
				temp.add(subunits[su]);
		subunits = temp.toArray(new PokalTU[0]);
	}

	/**
	 * index of the player with the given DBV number; if absent, -(index + 1) of the
	 * first empty slot; 8 if neither exists
	 */
	private int getIndex(int dbvnr) {
		for (int i = 0; i < Spieler.size(); i++)
			if (!Spieler.get(i).isEmpty() && Spieler.get(i).getDBVNr() == dbvnr)
				return i;
		for (int i = 0; i < Spieler.size(); i++)
			if (Spieler.get(i).isEmpty())
				return -(i + 1);
		return 8;
	}

	public void addSubunit(PokalTU toAdd) {
		toAdd.newstnr = Startnr;
		PokalTU[] temp = new PokalTU[subunits.length + 1];
		for (int i = 0; i < subunits.length; i++)
			temp[i] = subunits[i];
		temp[subunits.length] = toAdd;
		subunits = temp;
		// Reads exactly eight slots of toAdd. Example: an absent player, with slot 2 the first
		// empty one, gets -3 from getIndex, so it is stored at slot 2 and its newplindexes entry
		// becomes 3. A player already at slot 4 gets 5. If no slot is free, getIndex returns 8 and
		// the entry is left unchanged.
		for (int i = 0; i < 8; i++) {
			UplTeilnehmer t = (UplTeilnehmer) toAdd.getSpieler().get(i);
			if (!t.isEmpty()) {
				int ni = getIndex(t.getDBVNr());
				if (ni < 0) {
					Spieler.set(-ni - 1, t);
					toAdd.newplindexes[i] = -ni;
				} else if (ni < 8) {
					toAdd.newplindexes[i] = ni + 1;
				}
			}
		}
	}

	/**
	 * sets the new Startnumber for this Compoundunit
	 *
	 * @param nr the new Startnumber for this Compoundunit
	 */
	public void setStartnr(int nr) {
		Startnr = nr;
		// Every subunit's newstnr follows the new number, so their mapping stays consistent.
		for (PokalTU t : subunits)
			t.newstnr = nr;
	}

	public static CompoundTU GetByDownload(String cur, PKlasse pk) {
		Matcher m = downloadPattern.matcher(cur);
		//m.group(2) contains Startno
		m.find();
		CompoundTU tres = new CompoundTU(pk, Integer.parseInt(m.group(2)));
		// m.group(8) is ISO-Code,
		tres.Land = m.group(8).isEmpty() ? ICountry.getByNum(Integer.parseInt(m.group(3))) : ICountry.getByCode(m.group(8));
		tres.Flag = m.group(4);
		//m.group(5) is costplace, anything after ':' is dropped
		tres.CP = m.group(5);
		if (tres.CP.contains(":")) {
			tres.CP = tres.CP.substring(0, tres.CP.indexOf(':'));
		}
		String[] cp = tres.CP.split(";");

		tres.Teamname = DBVTurnierClient.unstringify(m.group(7));
		//m.group(6) is player data
		Matcher plym = playerPattern.matcher(m.group(6));
		int i = 0;
		while (plym.find()) {
			// With several costplaces, each player takes the one at its own position, or "0" past
			// the end; with a single one, all players share it. Example: "12;34" and three players
			// give 12, 34 and 0.
			tres.Spieler.add(new UplTeilnehmer(tres, DBVTurnierClient.unstringify(plym.group(1)), plym.group(2), cp.length > 1 ? (cp.length <= i ? "0" : cp[i]) : cp[0]));
			i++;
		}
		return tres;
	}
}
