/*
 * Declares one board of a round with a fixed ID, number, round, vulnerability byte and dealer
 * byte, settable par, DD and distribution strings, and a factory and list for its IBoardRes
 * entries.
 */
package de.fenvarex.turnier.upload;

import java.util.List;

public interface IBoard extends IUploadable{

	public IBoardRes createBrdRes();

	public int getID();
	public int getNr();

	public int getRnd();

	public byte getVul();
	public byte getDealer();

	public void setPar(String par);
	public String getDD();
	public void setDD(String dd);
	public String getPar();

	public String[] getDists();
	public void setDist(String[] dist);
	
	public List<IBoardRes> getBoardRes();
	
	public boolean isInitDeal();
	
}
