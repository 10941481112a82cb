/*
 * Joins IUploadable with ITeilnehmerUnit and adds an ITeamInfo that can be set or initialised, a
 * start number, a CP string, and a land given either as an int or as a Country.
 */
package de.fenvarex.turnier.upload;

import de.fenvarex.turnier.ITeilnehmerUnit;

public interface IUplTeilnehmerUnit extends IUploadable, ITeilnehmerUnit {

	public ITeamInfo getTeamInfo();
	public void setTeamInfo(ITeamInfo teaminfo);
	public void setStartnr(int nr);
	public void setLand(int land);
	public void setLand(Country country);
	public void initTeamInfo();
	
	public void setCP(String cp);
}
