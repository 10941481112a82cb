package de.fenvarex.turnier.regs;

import de.fenvarex.turnier.ITeilnehmerUnit;
import de.fenvarex.turnier.Teilnehmer;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Allgemeine RegistrationsKlasse. Muss für OnlineAnmeldungen und Teilnahme der
 * eigenen Spieler benutzt werden.
 * 
 */

public class Anmeldung {

	/** Die TeilnehmerUnit */
	public ITeilnehmerUnit Spieler = null;

	/** Die Bemerkung zur Registration */
	public String Bemerkung,
	/** Der Turniername */
	Turname,
	/** Das Spieldatum */
	Beginn,
	/** Die Klassenbezeichnung */
	KlBezeichnung;
	/** Paare gesucht? */
	public int Gesucht,
	/** Clubnummer */
	Clubnr,
	/** Die ID der Anmeldung */
	ID;

	/** Die TurnierID */
	public long TurID,

	/** Die KlassenID */
	KlID;

	/**
	 * AnmeldeString für die Registration bei diesem Turnier
	 * 
	 * @param newid
	 *            Ist die Anmeldung neu, oder handelt es sich um eine
	 *            Anmeldungsänderung?
	 * @return Der UploadString
	 */
	public String GetUploadString(final boolean newid) {
		// Layout: ADDREG, the ID or literal NULL for a new registration, KlID, quoted team name,
		// remark and flag, Gesucht, then each DBV number followed by a space, so the string always
		// ends in a space.
		String ret = "ADDREG " + (newid ? "NULL" : ID) + " " + KlID + " \"" + Spieler.getTeamname()
				+ "\" \"" + Bemerkung + "\" \"" + Spieler.getFlag() + "\" " + Gesucht + " ";

		final List<Teilnehmer> temp = Spieler.getSpieler();
		for (final Teilnehmer t : temp) {
			ret += t.DBV_Nr + " ";
		}
		return ret;
	}

	/**
	 * Fügt einen Spieler zur Anmeldung hinzu.
	 * 
	 * @param cur
	 *            Die DBV-Nr des Spielers, gefolgt von seinem Namen
	 */
	public void AddSpieler(final String cur) {
		// First whitespace token is the DBV number, the rest the name: "12345 A B" gives dbv
		// "12345" and name "A B".
		final String dbv = cur.split("\\s+")[0];
		final String name = cur.replace(dbv + " ", "");
		Spieler.addSpieler(name, dbv, true);
	}

	/**
	 * Erzeugt eine Anmeldung aus einem EvS-Download-String zu eigenen
	 * Anmeldungen.
	 * 
	 * @param cur
	 *            Der EvS-String.
	 * @param tu
	 *            Das Teammitglied, dem diese Anmeldung gehört.
	 * @return Eine daraus resultierende Anmeldungszeile.
	 */
	public static Anmeldung GetByOwnReg(String cur, final ITeilnehmerUnit tu) {
		final Anmeldung an = new Anmeldung();
		// tu is changed in place: team name and flag are written into it.
		an.Spieler = tu;
		// Expected layout: TurID KlID ID Clubnr "Turname" date time Gesucht "Teamname" "Flag"
		// "Bemerkung" "KlBezeichnung". IDs go through parseInt, so values beyond the int range
		// throw NumberFormatException.
		an.TurID = Integer.parseInt(cur.split("\\s+")[0]);
		an.KlID = Integer.parseInt(cur.split("\\s+")[1]);
		an.ID = Integer.parseInt(cur.split("\\s+")[2]);
		an.Clubnr = Integer.parseInt(cur.split("\\s+")[3]);
		cur = cur.replace(an.TurID + " " + an.KlID + " " + an.ID + " " + an.Clubnr + " ", "");
		if (cur.startsWith("\"\"")) {
			an.Turname = "";
		} else {
			an.Turname = cur.split("\"")[1];
		}
		cur = cur.replace("\"" + an.Turname + "\" ", "");
		String[] car = cur.split("\\s+");
		// Date and time are separate tokens, joined here with one space.
		an.Beginn = car[0] + " " + car[1];
		an.Gesucht = Integer.parseInt(car[2]);
		car = cur.split("\"");
		// Drops date, time and Gesucht before the first quote, so cur starts at the quoted team
		// name.
		cur = cur.replace(car[0], "");
		if (cur.startsWith("\"\"")) {
			an.Spieler.setTeamname("");
		} else {
			an.Spieler.setTeamname(car[1]);
		}
		cur = cur.replace("\"" + an.Spieler.getTeamname() + "\" ", "");
		if (cur.startsWith("\"\"")) {
			an.Spieler.setFlag("");
		} else {
			an.Spieler.setFlag(cur.split("\"")[1]);
		}
		cur = cur.replace("\"" + an.Spieler.getFlag() + "\" ", "");
		if (cur.startsWith("\"\"")) {
			an.Bemerkung = "";
		} else {
			an.Bemerkung = cur.split("\"")[1];
		}
		cur = cur.replace("\"" + an.Bemerkung + "\" ", "");
		if (cur.startsWith("\"\"")) {
			an.KlBezeichnung = "";
		} else {
			an.KlBezeichnung = cur.split("\"")[1];
		}
		cur = cur.replace("\"" + an.KlBezeichnung + "\" ", "");
		return an;
	}

	/**
	 * Wandelt einen EvS-Anmeldungsstring in eine Anmeldung um.
	 * 
	 * @param cur
	 *            Der String
	 * @param tu
	 *            Das entsprechende Mitglied
	 * @return Eine Anmeldungs-Instanz für eine Anmeldung.
	 */
	public static Anmeldung GetByDownload(String cur, final ITeilnehmerUnit tu) {
		final Anmeldung an = new Anmeldung();
		an.Spieler = tu;
		// Expected layout: PLY ID KlID "Teamname" "Flag" "Bemerkung" Gesucht; token 0 is the
		// keyword.
		an.ID = Integer.parseInt(cur.split("\\s+")[1]);
		an.KlID = Integer.parseInt(cur.split("\\s+")[2]);
		cur = cur.replace("PLY " + an.ID + " " + an.KlID + " ", "");
		if (cur.startsWith("\"\"")) {
			an.Spieler.setTeamname("");
		} else {
			an.Spieler.setTeamname(cur.split("\"")[1]);
		}
		// Pattern.quote keeps regex characters in the name literal; only the first match is
		// removed.
		cur = cur.replaceFirst(Pattern.quote("\"" + an.Spieler.getTeamname() + "\" "), "");
		if (cur.startsWith("\"\"")) {
			an.Spieler.setFlag("");
		} else {
			an.Spieler.setFlag(cur.split("\"")[1]);
		}
		cur = cur.replaceFirst(Pattern.quote("\"" + an.Spieler.getFlag() + "\" "), "");
		if (cur.startsWith("\"\"")) {
			an.Bemerkung = "";
		} else {
			an.Bemerkung = cur.split("\"")[1];
		}
		cur = cur.replace("\"" + an.Bemerkung + "\" ", "");
		// Only Gesucht may remain; anything else, even a trailing space, makes parseInt throw.
		an.Gesucht = Integer.parseInt(cur);
		return an;
	}

}
