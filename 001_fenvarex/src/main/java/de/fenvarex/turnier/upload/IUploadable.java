/*
 * Common contract for objects that render CSV and upload text and report their class.
 */
package de.fenvarex.turnier.upload;

public interface IUploadable {

	public String getCSV();

	public String getUploadString();

	public long getKlassenID();

	public int getKlassenNr();

	public IKlasse getKlasse();

}
