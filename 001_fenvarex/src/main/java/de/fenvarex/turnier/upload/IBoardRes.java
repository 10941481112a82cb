/*
 * Declares one result played on a board: round and match, the player numbers in each seat,
 * contract, lead and score, the IMP and matchpoint values, and the bidding and card-play rows
 * attached to it. The open flag is a Boolean and the split IMP values are an Integer and a Double,
 * so by the language each of these can be null.
 */
package de.fenvarex.turnier.upload;

import de.fenvarex.turnier.ScoringType;

import java.util.List;

public interface IBoardRes extends IUploadable {
	int getRunde();

	void setRunde(int runde);

	int getMtcNr();

	Boolean getOpen();

	/**
	 * Match number and open flag are set together in one call; the flag is a Boolean, so null is
	 * accepted.
	 */
	void setMtcNr_Open(int nr, Boolean o);

	int getDurchgang();

	int getBID();

	int getBNr();

	byte getVul();

	byte getDealer();

	String getContract();

	String getLead();

	int getScoreNS();

	String getSplitScore();

	int getIMP();

	Integer getIMPSplit();

	String getMP(ScoringType.Scoreart type);

	double getMPNS();

	double getMPOW();

	String getDateScore();

	String getPNr();

	int getPNrN();

	int getPNrO();

	int getPNrS();

	int getPNrW();

	String getGewScore();

	int getVerfBoard();

	int getScoretype();

	void setContract(String c);

	void setLead(String l);

	void setScoreNS(int sc);

	void setSplitScore(String sc);

	void setScoretype(int t);

	void setIMP(double v);

	void setIMPSplit(Double v);

	/**
	 * Takes the score together with the maximum score in a single call rather than a finished
	 * matchpoint value.
	 */
	void setMP(double score, double maxscore);

	void setDateScore(String d);

	void setGewScore(String s);

	void setPNrNO(int nord, int ost);

	void setPNrSW(int sued, int west);

	void setVerfBoard(int b);

	List<IBidding> getBidding();

	/**
	 * Each bidding row is passed as five separate strings.
	 */
	void addBiddingRow(String round, String ans, String hval, String erkl, String par);

	List<ICardPlay> getCardPlays();

	void addPlayRow(String card, String playedby);

	void refreshBidPlay();
}
