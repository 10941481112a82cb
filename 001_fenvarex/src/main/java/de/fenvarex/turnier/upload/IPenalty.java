/*
 * Declares a penalty or adjustment in a round, tied to a player number, match and segment. Bye,
 * penalty and bonus amounts are set as doubles but read back as strings.
 */
package de.fenvarex.turnier.upload;

public interface IPenalty extends IUploadable {
	public int getDurchgang();

	public void setPNr(int pnr);

	public int getPNr();

	public void setMatch(int mNr);

	public int getMatch();

	public void setSegment(int seg);

	public int getSegment();

	public void setBemerkung(String bem);

	public String getBemerkung();

	public void setBye(double imp);

	public String getBye();

	public void setStrafe(double strafe);

	public String getStrafe();

	public void setBonus(double bonus);

	public String getBonus();
}
