/*
 * Declares a team match in a round: home and visiting team numbers, board and segment counts, and
 * IMP and score values for each side. The IMP values can also be read per segment.
 */
package de.fenvarex.turnier.upload;

import java.util.List;

public interface IMatch extends IUploadable {
	/**
	 * Takes IMP and matchpoint values for home and away in a single call.
	 */
	public void setIMP(double imph, double impa, double mph, double mpa);

	/**
	 * Both split values are boxed Doubles, so null is accepted for either side.
	 */
	public void setSplit(Double mp_h, Double mp_a);

	public int getRnd();

	public ISegment createSegment();

	public List<ISegment> getSegments();

	/**
	 * One flag picks the home or away side, the other picks segment or whole-match values.
	 */
	public double getIMP(boolean home, boolean segment);

	public String getIMP(boolean segment);

	public String getSP();

	public String getSP(boolean home);

	public int getNr();

	public void setTeamNr(int nr, int home);

	public int getHomeNr();

	public int getVisitNr();

	public void setAnzBoards(int anz);

	public int getAnzBoards();

	public void setAnzSegmente(int anz);

	public int getAnzSegmente();

	public void setFlag(int flag);

	public int getFlag();

	public ISegment getSegment(int i);
}
