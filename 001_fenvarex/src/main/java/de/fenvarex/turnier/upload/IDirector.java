/*
 * Declares a tournament director: name, DBV number and mail, plus the parent UplTurnier and its
 * ID.
 */
package de.fenvarex.turnier.upload;

public interface IDirector extends IUploadable {

	public void setName(String name);

	public void setDBV(int dbv);

	public void setMail(String mail);

	public long getTurID();

	public String getName();

	public UplTurnier getParentTur();

	public int getDBV();

	public String getMail();
}
