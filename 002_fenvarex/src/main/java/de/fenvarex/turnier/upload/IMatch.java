/*
 * Declares a match of a round between a home team number and a visit team number. It holds
 * segments, four IMP values that are set together and read back singly or as a String, nullable
 * split values, SP strings, board and segment counts, and a flag.
 */
package de.fenvarex.turnier.upload;

import java.util.List;

public interface IMatch extends IUploadable{
	
	public void setIMP(double homens, double homeow, double visitns, double visitow);
	public void setSplit(Double split, Double spns);
	public int getRnd();
	public ISegment createSegment();
	public List<ISegment> getSegments();
	public double getIMP(boolean home, boolean ns);
	public String getIMP(boolean home);
	public String getSP();	
	public String getSP(boolean home);
	
	public int getNr();
	public void setTeamNr(int tnr, int vonr);
	public int getHomeNr();
	public int getVisitNr();
	
	//evtl. mit ISegment synchronisieren...
	public void setAnzBoards(int anz);
	public int getAnzBoards();
	public void setAnzSegmente(int anz);
	public int getAnzSegmente();
	public void setFlag(int f);
	public int getFlag();
}
