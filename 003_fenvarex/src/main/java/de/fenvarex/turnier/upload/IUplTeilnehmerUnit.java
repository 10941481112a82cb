package de.fenvarex.turnier.upload;

import de.fenvarex.turnier.ITeilnehmerUnit;

/**
 * Uploadable participant unit carrying an ITeamInfo; initTeamInfo installs the default
 * implementation.
 */
public interface IUplTeilnehmerUnit extends IUploadable, ITeilnehmerUnit {
	/**
	 * maximum number of charachters to send in the teamname-String
	 */
	public static final int MAX_CHAR_TEAMNAME = 60;


	public abstract ITeamInfo getTeamInfo();

	public abstract void setTeamInfo(ITeamInfo ti);
	
	/**
	 * initializes the ITeamInfo-Ojbect to the default TeamInfo implementation
	 */
	public abstract void initTeamInfo();



	/**
	 * just the costplace-string
	 * GET is defined in super
	 * @param cplc Costplace string
	 */
	public void setCP( String cplc );

}
