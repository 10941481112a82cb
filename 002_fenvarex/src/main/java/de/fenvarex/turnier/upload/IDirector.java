/*
 * Declares a director entry whose Klasse number, name, DBV number and mail can be set, while the
 * tournament ID and the parent UplTurnier can only be read here.
 */
package de.fenvarex.turnier.upload;

public interface IDirector extends IUploadable{
	
	public void setKlNr(int niobkl);	
	public void setName(String niobname);	
	public void setDBV(int niobdbv);	
	public void setMail(String niobmail);	
	
	public int getKlNr();
	public long getTurID();
	public String getName();
	public UplTurnier getParentTur();	
	public int getDBV();	
	public String getMail();	
	
	
	
}
