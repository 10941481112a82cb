/*
 * Declares one played result of a board: its round and Durchgang, board ID and number,
 * vulnerability and dealer, contract, lead, NS score and split score, IMP and matchpoint values,
 * the player numbers of the four seats, and its bidding and card-play rows. Scores and matchpoints
 * are set as numbers, and several of them are read back as text; getMP, for example, returns a
 * String for a given ScoringType.Scoreart.
 */
package de.fenvarex.turnier.upload;

import de.fenvarex.turnier.ScoringType;

import java.util.List;

public interface IBoardRes extends IUploadable{
	public int getRunde();
	public void setRunde(int r);
	public int getDurchgang();

	public int getBID();
	public int getBNr();
	public byte getVul();
	public byte getDealer();

	public String getContract();
	public String getLead();

	//Score aus NS-Sicht
	public int getScoreNS();
	public String getSplitScore();
	
	public int getIMP();
	public Integer getIMPSplit();

	public String getMP(ScoringType.Scoreart mtype);
	public double getMPNS();
	public double getMPOW();

	public String getDateScore();
	public String getPNr();

	public int getPNrN();
	public int getPNrO();
	public int getPNrS();
	public int getPNrW();

	public String getGewScore();
	public int getVerfBoard();
	public int getScoretype();

	public void setContract(String contract);
	public void setLead(String lead);
	public void setScoreNS(int score);
	public void setSplitScore(String splitscore);
	public void setScoretype(int stype);
	public void setIMP(double impv);
	public void setIMPSplit(Double isplit);
	
	public void setMP(double mpns, double mpow);
	public void setDateScore(String date);
	public void setGewScore(String score);
	
	/**
	 * Player numbers are set two at a time, N with O and S with W, and are read back one seat at a
	 * time.
	 */
	public void setPNrNO(int pnrn, int pnro);
	public void setPNrSW(int pnrs, int pnrw);
	public void setVerfBoard(int verfboard);
	
	public List<IBidding> getBidding();
	public void addBiddingRow(String bids, String bemN, String bemO, String bemS, String bemW);
	public List<ICardPlay> getCardPlays();
	public void addPlayRow(String play, String bem);
}
