/*
 * Common contract of uploadable items: CSV text, an upload string, and the Klasse keys.
 */
package de.fenvarex.turnier.upload;

public interface IUploadable{
		
	public String getCSV();
	
	public String getUploadString();

	public long getKlasse();
	public int getKlassenNr();
	
}
