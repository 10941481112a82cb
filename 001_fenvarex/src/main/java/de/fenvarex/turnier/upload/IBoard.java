/*
 * Declares one board of a round: its number, round, vulnerability and dealer, double-dummy and par
 * text, hand distributions, and the results played on it.
 */
package de.fenvarex.turnier.upload;

import java.util.List;

public interface IBoard extends IUploadable {
	IBoardRes createBrdRes();

	int getID();

	int getNr();

	int getRnd();

	byte getVul();

	byte getDealer();

	void setPar(String par);

	String getDD();

	void setDD(String dd);

	String getPar();

	String[] getDists();

	void setDist(String[] s);

	List<IBoardRes> getBoardRes();

	boolean isInitDeal();

	IBoardRes getByPNrN(int nr);

	IBoardRes getByMtcNrOpen(int mNr, boolean open);
}
