/*
 * Declares one bidding row, tied to a Durchgang, a board ID and an N player number, with a
 * settable counter, the bid text and one remark for each of the seats W, N, O and S.
 */
package de.fenvarex.turnier.upload;

public interface IBidding extends IUploadable{

	public int getDurchgang();
	public int getBoardID();
	public int getPNrN();

	public void setCounter(int counter);
	public int getCounter();

	public void setBids(String text);
	public String getBids();

	public void setBemerkungW(String text);
	public void setBemerkungN(String text);
	public void setBemerkungO(String text);
	public void setBemerkungS(String text);
	
	public String getBemerkungW();
	public String getBemerkungN();
	public String getBemerkungO();
	public String getBemerkungS();	
}
