/*
 * Declares extra data for a start number: a country code, team name and password, plus NPC and
 * coach, each set together with its EBL variant.
 */
package de.fenvarex.turnier.upload;

public interface ITeamInfo extends IUploadable{

	public int getStNr();
	
	public void setNPC(String npc, String npcebl);	
	public int getLand();
	public void setLand(int land);
	public String getNPC();
	public String getNPCEBL();

	public void setCoach(String coach, String coachebl);	
	public String getCoach();
	public String getCoachEBL();
	
	public void setTeamname(String tn);
	public String getTeamname();
	
	public void setPassword(String  pw);
	public String getPw();
}
