/*
 * Declares one penalty entry of a Durchgang for a PNr, with a remark; bye, Strafe and bonus are
 * set as double but read back as String.
 */
package de.fenvarex.turnier.upload;

public interface IPenalty extends IUploadable{
	public int getDurchgang();
	
	public void setPNr(int pnr);
	public int getPNr();
	
	public void setBemerkung(String bem);
	public String getBemerkung();
	
	public void setBye(double bye);
	public String getBye();

	public void setStrafe(double s);
	public String getStrafe();
	
	public void setBonus(double bo);
	public String getBonus();
}
