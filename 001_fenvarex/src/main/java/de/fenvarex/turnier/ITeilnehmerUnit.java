/*
 * Describes a participant unit with a team name, a country number, a flag URL, a start number and
 * an indexed player list that grows through addSpieler.
 */
package de.fenvarex.turnier;

import java.util.List;

public interface ITeilnehmerUnit
{
	public void setTeamname(String name);
	public void setLand(int land);
	public int getLand();
	public Teilnehmer addSpieler(String name, String vorname, boolean cp);
	public Teilnehmer getSpieler(int index);
	public String getTeamname();
	public String getCP();
	public void setFlag(String flagurl);
	public String getFlag();
	public List<Teilnehmer> getSpieler();
	public int getAnzSpieler();
	public int getStartnr();
}
