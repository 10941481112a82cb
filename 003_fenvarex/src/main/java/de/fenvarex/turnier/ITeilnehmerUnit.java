/*
 * Describes a participant unit: team name, country as ICountry, flag URI, start number, and its
 * Teilnehmer players, reachable by index or as a list.
 */
package de.fenvarex.turnier;

import java.util.List;

public interface ITeilnehmerUnit{
	public void setTeamname(String str);
		
	public void setLand(ICountry land);
	
	public ICountry getLand();
	
	public Teilnehmer addSpieler(String vn, String nn, boolean team);
	
	public Teilnehmer getSpieler(int index);
	
	public String getTeamname();
	
	public String getCP();
	
	public void setFlag(String uri);
	
	public String getFlag();
	
	public List<Teilnehmer> getSpieler();
	
	public int getAnzSpieler();
	
	public int getStartnr();
	
}
