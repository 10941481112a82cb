/*
 * Declares one segment of a match: its round, match number and own number, board count and first
 * board, an IMP pair, and the seating of an open table and a closed table. It also holds four pair
 * numbers and four Butler values, and each group of four can be read back as one String.
 */
package de.fenvarex.turnier.upload;

public interface ISegment  extends IUploadable{
	
	public int getRnd();
	public int getMtcNr();
	
	public void setAnzBoards(int anzb);
	public int getAnzBoards();
	
	public void setNr(int _nr);
	public int getNr();
	
	public void setIMP(double homens, double visitns);
	public String getIMP();	
	
	/**
	 * Seats are passed in the order n, w, o, s, which differs from the N, O, S, W order of the
	 * getters below.
	 */
	public void setClosedPlyPos(int n, int w, int o, int s);
	public void setOpenPlyPos(int n, int w, int o, int s);

	public int getClosedN();
	public int getOpenN();

	public int getClosedO();
	public int getOpenO();

	public int getClosedS();
	public int getOpenS();

	public int getClosedW();
	public int getOpenW();

	public String getOpenPlyPos();
	public String getClosedPlyPos();	

	public void setBoard1(int board1);
	public int getBoard1();
	
	public void setPNr(int hns, int how, int vns, int vow);
	
	public int getPNrHNS();
	public int getPNrHOW();
	public int getPNrVNS();
	public int getPNrVOW();
	public String getPNrs();
	
	public void setButler(double hns, double how, double vns, double vow);
	public String getButler();
	
	public void setSplit(Double splitimp, Double splitns);
}
