package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.IMatch;
import de.fenvarex.turnier.upload.ISegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scores are kept as whole numbers in tenths, and every setter compares old and new values before
 * assigning them, so the parent class queues the match for upload only on a real change.
 */
public class UplMatch implements IMatch {
	protected int Homenr;
	protected int VisitNr;
	protected int hhIMP;
	protected int hvIMP;
	protected int vhIMP;
	protected int vvIMP;
	protected double hSP;
	protected double vSP;
	protected int Nr;
	protected int Flag;
	protected ArrayList<ISegment> Segmente = new ArrayList<>();
	protected int Durchgang;
	protected int AnzSegmente;
	protected int AnzBoards;
	protected String defHIMP = null;
	protected String defVIMP = null;
	protected String defHSP = null;
	protected String defVSP = null;
	protected boolean split = false;

	protected IKlasse parentcl;

	/**
	 * Creates a new match entity
	 * 
	 * @param k    A class into which the match will be placed
	 * @param durch The session number the active match is played on
	 * @param nr   The new matchnumber
	 */
	public UplMatch(IKlasse k, int durch, int nr) {
		this.Durchgang = durch;
		this.Nr = nr;
		this.parentcl = k;
	}

	/**
	 * IMP fields are single-quoted and hold "first;second" when split. A set override string
	 * replaces the whole field.
	 */
	@Override
	public String getCSV() {
		return Durchgang + "," + Homenr + "," + VisitNr + "," + getHomeSP() + "," + getVisitSP() + ",'" + (defHIMP == null ? (split ? hhIMP + ";" + hvIMP : hhIMP) : defHIMP)
				+ "','" + (defVIMP == null ? (split ? vhIMP + ";" + vvIMP : vhIMP) : defVIMP) + "'," + AnzBoards + "," + AnzSegmente + "," + Nr + "," + Flag + "\n";
	}

	/**
	 * Scaling depends on the class score type. TeamSP25, BaMatch and Patton send tenths (12.34
	 * gives 123), TeamSP20 sends thousandths (12.345 gives 12345), TeamIMPs always sends "-1", and
	 * others are truncated (12.9 gives 12). A set override string wins over all of these.
	 */
	protected String getHomeSP() {
		if (defHSP != null)
			return defHSP;
		switch (parentcl.getScoreart()) {
		case TeamIMPs:
			return "-1";
		case TeamSP25:
		case BaMatch:
		case Patton:
			return (int) Math.round(10 * hSP) + "";
		case TeamSP20:
			return (int) Math.round(1000 * hSP) + "";
		default:
			return (int) hSP + "";
		}
	}

	protected String getVisitSP() {
		if (defVSP != null)
			return defVSP;
		switch (parentcl.getScoreart()) {
		case TeamIMPs:
			return "-1";
		case TeamSP25:
		case BaMatch:
		case Patton:
			return (int) Math.round(10 * vSP) + "";
		case TeamSP20:
			return (int) Math.round(1000 * vSP) + "";
		default:
			return (int) vSP + "";

		}
	}

	/**
	 * Changes the matchnumber of an existing match.<br>
	 * If the new matchnumber is different to the old one, the match will be
	 * marked as outdated
	 * 
	 * @param nr The new matchnumber
	 */
	public void setNr(int nr) {
		if (Nr != nr) {
			addToUpdateList();
		}
		Nr = nr;
	}

	/**
	 * Changes a team match result
	 * 
	 * @param hIMP The total home imps
	 * @param vIMP The total visiting team imps
	 * @param hSP  The total home team score points
	 * @param vSP  The total visiting team score points
	 */
	public void setDefIMPSP(String hIMP, String vIMP, String hSP, String vSP) {
		// A null score-point value becomes "-10". After this call the SP overrides are therefore
		// always set, and getHomeSP/getVisitSP return them instead of computing. hIMP and vIMP
		// must not be null.
		if (hSP == null)
			hSP = "-10";
		if (vSP == null)
			vSP = "-10";
		if (!hIMP.equals(defHIMP) || !vIMP.equals(defVIMP) || !hSP.equals(defHSP) || !vSP.equals(defVSP)) {
			addToUpdateList();
		}
		defHIMP = hIMP;
		defVIMP = vIMP;
		defHSP = hSP;
		defVSP = vSP;
	}

	/**
	 * The change test compares rounded tenths. 12.34 and 12.26 both store 123 and do not mark the
	 * match, while score points are compared exactly.
	 */
	public void setIMP(double home, double visit, double homeSP, double visitSP) {
		if (hhIMP != (int) Math.round(10 * home) || vhIMP != (int) Math.round(10 * visit) || hSP != homeSP || vSP != visitSP) {
			addToUpdateList();
		}
		hhIMP = (int) Math.round(10 * home);
		vhIMP = (int) Math.round(10 * visit);
		hSP = homeSP;
		vSP = visitSP;
	}

	/**
	 * A null on either side clears split. The old second values stay stored but are no longer
	 * output.
	 */
	public void setSplit(Double homeimp, Double visitimp) {
		if (homeimp == null || visitimp == null) {
			if (split) {
				addToUpdateList();
			}
			split = false;
			return;
		}
		if ((!split) || hvIMP != (int) Math.round(10 * homeimp) || vvIMP != (int) Math.round(10 * visitimp)) {
			addToUpdateList();
		}
		split = true;
		hvIMP = (int) Math.round(10 * homeimp);
		vvIMP = (int) Math.round(10 * visitimp);
	}

	public String getUploadString() {
		return "MTC " + parentcl.getID() + " " + Durchgang + " " + Homenr + " " + VisitNr + " " + (defHIMP == null ? (split ? (hhIMP + ";" + hvIMP) : hhIMP) : defHIMP)
				+ " " + (defVIMP == null ? (split ? (vhIMP + ";" + vvIMP) : vhIMP) : defVIMP) + " " + AnzBoards + " " + AnzSegmente + " " + Nr + " " + Flag + " " + (defHSP == null ? getHomeSP() : defHSP) + " "
				+ (defVSP == null ? getVisitSP() : defVSP);
	}

	/**
	 * Adds a posible segment to the match
	 * 
	 * @param e     The segment
	 * @param newnr Whether the segment gets the next running number within
	 *              this match
	 * @throws IllegalArgumentException If the segment.matchnr does not match
	 *                                  Nr
	 */
	public void addSegment(ISegment e, boolean newnr) {
		// A segment already held is ignored before its match number is checked, so adding it again
		// never throws. With newnr it is numbered after the current count, e.g. 3 when two are
		// held.
		if (this.Segmente.contains(e))
			return;
		if (e.getMtcNr() != this.Nr)
			throw new IllegalArgumentException("Segment.matchnr does not match Nr");
		if (newnr)
			e.setNr(Segmente.size() + 1);
		this.Segmente.add(e);
	}

	@Override
	public int getRnd() {
		return Durchgang;
	}

	/**
	 * The segment takes the current session and match number but keeps Nr 0 until setNr is called.
	 * Nothing is queued for update here.
	 */
	public ISegment createSegment() {
		ISegment se = new UplSegment(parentcl, this.Durchgang, this.Nr);
		Segmente.add(se);
		return se;
	}

	@Override
	public List<ISegment> getSegments() {
		return Collections.unmodifiableList(Segmente);
	}

	public String getIMP(boolean home) {
		if (home) {
			return defHIMP == null ? (split ? hhIMP + ";" + hvIMP : hhIMP + "") : defHIMP;
		}
		return defVIMP == null ? (split ? vhIMP + ";" + vvIMP : vhIMP + "") : defVIMP;
	}

	/**
	 * Converts the stored tenths back to units, so hhIMP 123 gives 12.3. With forhome false, a
	 * split match yields the second value. An override such as "123;45" yields 4.5, and a single
	 * entry "123" gives 12.3 either way.
	 */
	public double getIMP(boolean home, boolean forhome) {
		double ret;
		if (home) {
			ret = defHIMP == null ? (((split && !forhome) ? hvIMP : hhIMP)) : Double.parseDouble(defHIMP.split(";")[(forhome ? 0 : defHIMP.split(";").length - 1)]);
		} else {
			ret = defVIMP == null ? (((split && !forhome) ? vvIMP : vhIMP)) : Double.parseDouble(defVIMP.split(";")[(forhome ? 0 : defVIMP.split(";").length - 1)]);
		}

		return ret / 10;
	}

	@Override
	public String getSP() {
		return getHomeSP() + "-" + getVisitSP();
	}

	@Override
	public void setTeamNr(int home, int visit) {
		if (Homenr != home || VisitNr != visit) {
			addToUpdateList();
		}
		Homenr = home;
		VisitNr = visit;
	}

	@Override
	public int getNr() {
		return Nr;
	}

	@Override
	public int getHomeNr() {
		return Homenr;
	}

	@Override
	public int getVisitNr() {
		return VisitNr;
	}

	@Override
	public void setAnzBoards(int anz) {
		if (AnzBoards != anz) {
			addToUpdateList();
		}
		AnzBoards = anz;
	}

	@Override
	public int getAnzBoards() {
		return AnzBoards;
	}

	@Override
	public void setAnzSegmente(int anz) {
		if (AnzSegmente != anz) {
			addToUpdateList();
		}
		AnzSegmente = anz;
	}

	@Override
	public int getAnzSegmente() {
		return AnzSegmente;
	}

	@Override
	public void setFlag(int f) {
		if (Flag != f) {
			addToUpdateList();
		}
		Flag = f;
	}

	@Override
	public int getFlag() {
		return Flag;
	}

	@Override
	public String getSP(boolean home) {
		return home ? (defHSP == null ? getHomeSP() : defHSP) : (defVSP == null ? getVisitSP() : defVSP);
	}

	@Override
	public long getKlassenID() {
		return parentcl.getID();
	}

	@Override
	public int getKlassenNr() {
		return parentcl.getNr();
	}

	@Override
	public IKlasse getKlasse() {
		return parentcl;
	}

	/**
	 * Returns the first segment with that running number, or null if none matches.
	 */
	@Override
	public ISegment getSegment(int nr) {
		for(int i = 0; i < Segmente.size(); i++) {
			if(Segmente.get(i).getNr() == nr)
				return Segmente.get(i);
		}
		return null;
	}

	/***
	 * Adds this entity to the update list of it's containing {@link IKlasse Class}
	 */
	protected void addToUpdateList() {
		// Without a parent class, changes are not queued anywhere.
		if (parentcl != null) {
			parentcl.addUpdateList(this);
		}
	}

}
