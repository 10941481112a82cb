/*
 * Declares one card-play row, tied to a Durchgang, a board ID and an N player number, ordered by a
 * counter, with the play text and its remarks.
 */
package de.fenvarex.turnier.upload;

public interface ICardPlay extends IUploadable{
	public int getDurchgang();
	public int getBoardID();
	public int getPNrN();
	
	public void setCounter(int counter);
	public int getCounter();

	public void setPlay(String play);
	public String getPlay();

	public void setBemerkungen(String bem);
	public String getBemerkungen();

}
