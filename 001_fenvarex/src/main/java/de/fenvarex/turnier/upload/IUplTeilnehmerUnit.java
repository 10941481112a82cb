/*
 * Declares a participant unit that can be uploaded, with team info, country, and a text set
 * through setCP.
 */
package de.fenvarex.turnier.upload;

import de.fenvarex.turnier.ITeilnehmerUnit;

public interface IUplTeilnehmerUnit extends IUploadable, ITeilnehmerUnit {

	public static final int MAX_CHAR_TEAMNAME = 60;

	public ITeamInfo getTeamInfo();

	public void setTeamInfo(ITeamInfo it);

	/**
	 * Keeps the int form inherited from ITeilnehmerUnit, and adds an overload taking a Country.
	 */
	@Override
	public void setLand(int land);

	public void setLand(Country land);

	public void initTeamInfo();

	public void setCP(String text);

}
