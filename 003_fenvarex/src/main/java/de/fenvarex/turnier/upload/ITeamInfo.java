package de.fenvarex.turnier.upload;

import de.fenvarex.turnier.ICountry;

/**
 * Team data sent with an upload. NPC and coach are each set as a name plus an EBL-ID in one call,
 * but read back through separate getters.
 */
public interface ITeamInfo extends IUploadable {
	/**
	 * the startnr.
	 * @return the startnr.
	 */
	public int getStNr();
	
	/**
	 * setting the NPC strings.
	 * 
	 * @param name the individual part, the NPC's name
	 * @param EBLCode the EBL-ID
	 */
	public abstract void setNPC(String name, String EBLCode);
	
	/**
	 * the team's home country
	 * @return the team's home country
	 */
	public abstract ICountry getLand();

	/**
	 * Sets the home country that getLand returns.
	 */
	public abstract void setLand(ICountry cLand);

	/**
	 * just the individual part of NPC
	 * @return the individual part of NPC
	 */
	public abstract String getNPC();

	/**
	 * just the EBL part of NPC
	 * @return the EBL part of NPC
	 */
	public abstract String getNPCEBL();
	
	/**
	 * stores the Coach fullname
	 * @param name the coach's full name
	 * @param EBLCode the coach's EBL-ID
	 */
	public abstract void setCoach(String name, String EBLCode);
	
	/**
	 * the coachs full name "firstname lastname" 
	 * @return the coachs full name 
	 */
	public abstract String getCoach();

	/**
	 * the coachs' EBL ID
	 * @return the coachs' EBL ID
	 */
	public abstract String getCoachEBL();
	
	/**
	 * sets the Team Name
	 * @param nm
	 */
	public abstract void setTeamname(String nm);
	
	/**
	 * the teams name
	 * @return the teams name
	 */
	public abstract String getTeamname();
	/**
	 * the teams upload-password
	 * @param pw the teams upload-password
	 */
	public abstract void setPassword(String pw);

	/**
	 * the teams upload-password
	 * @return the teams upload-password
	 */
	public abstract String getPw();



}
