package de.fenvarex.turnier;

import java.util.List;

/**
 * A team taking part in a class: name, country as an int code, a flag string and the list of
 * Teilnehmer. getCP returns the team's Cold Points sum as a String. Instances are made by
 * ITeilnehmerUnitFactory.
 */
public interface ITeilnehmerUnit {
	/**
	 * Setze den Namen des Teams
	 * @param T Der Name des Teams
	 */
	public void setTeamname(String T);
	
	/**
	 * Setze Land
	 * @param Land Das Land
	 */

	public void setLand(int Land);
	
	/**
	 * Erfrage das Land
	 * @return Das Land
	 */

	public int getLand();
	
	/**
	 * Füge einen neuen Spieler zum Team hinzu
	 * @param Name Der Name des Spielers
	 * @param DBVNr Die DBVNummer des Spielers
	 * @param Gast Hat der Spieler Gaststatus?
	 * @return Der Verweis auf den neuen Spielerauftrag in der Liste der Teilnehmer
	 */
	public Teilnehmer addSpieler(String Name, String DBVNr, boolean Gast);
	
	/**
	 * Erfrage den Namen des Teams
	 * @return Die Bezeichnung des Teams
	 */
	public String getTeamname();
	/**
	 * Erfrage die Summe der Cold Points des ganzen Teams
	 * @return Die Summe der Cold Points als String
	 */
	public String getCP();
	/**
	 * Setze den Flag-String des Teams (US-Regel: Qualifizierte Spieler sind mit Q, aufgestiegene Spieler mit * gekennzeichnet)
	 * @param flag Der Flag-String
	 */
	public void setFlag(String flag);
	/**
	 * Erfrage den Flag-String des Teams (US-Regel: Qualifizierte Spieler sind mit Q, aufgestiegene Spieler mit * gekennzeichnet)
	 * @return Der Flagstring des Teams
	 */
	public String getFlag();
	/**
	 * Erfrage die Teammitglieder
	 * @return Die Teammitgliederliste
	 */
	public List<Teilnehmer> getSpieler();
	/**
	 * Erfrage die Anzahl an Teammitgliedern
	 * @return Die Anzahl an Spielern im Team
	 */
	public int getAnzSpieler();
	/**
	 * Erfrage die Startnr des Teams in der Klasse
	 * @return Die Startnummer des Teams
	 */
	public int getStartnr();
}
