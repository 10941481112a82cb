/*
 * Holds one penalty, bye or bonus entry for a player number in one round of a class, and renders
 * it either as a CSV row or as a "PEN" upload line. Both outputs write only the value picked by
 * getType and put "0" in the other two slots. Values are turned into integers by format, which
 * scales them by the class's score type unless they are already in raw form.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.turnier.upload.DBVUploadClient;
import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.IPenalty;

public class UplStrafpunkte implements IPenalty {

	protected int PNr, Durchgang;
	/**
	 * Match and segment stay at -1 unless set, and are then written as -1 in both outputs.
	 */
	protected int match = -1;
	protected int segment = -1;
	protected double Byeausgleich, Strafpunkte, Bonuspunkte;
	protected String Bemerkung = "";
	protected boolean formed = false; // Punkte liegen bereits im Rohformat vor
	protected IKlasse parentcl;

	public UplStrafpunkte(IKlasse k, int rnd) {
		Durchgang = rnd;
		parentcl = k;
	}

	public UplStrafpunkte(IKlasse k, int rnd, boolean formatted) {
		Durchgang = rnd;
		formed = formatted;
		parentcl = k;
	}

	private enum type {
		Strafe, Bye, Bonus
	}

	@Override
	public String getCSV() {
		// The fixed 999 and 0 columns surround the values, and the remark is passed through
		// stringifyHTML and single-quoted as the third-last column.
		return Durchgang + ",999,999,0,0," + PNr + "," + match + "," + segment + ",0,'','',0,0,"
				+ (getType() == type.Bye ? format(Byeausgleich) : "0") + ","
				+ (getType() == type.Strafe ? format(Strafpunkte) : "0") + ","
				+ (getType() == type.Bonus ? format(Bonuspunkte) : "0") + ",0,'','','" + DBVUploadClient.stringifyHTML(Bemerkung)
				+ "',0,0\n";
	}

	@Override
	public int getDurchgang() {
		return Durchgang;
	}

	@Override
	public void setPNr(int pnr) {
		PNr = pnr;
	}

	@Override
	public int getPNr() {
		return PNr;
	}

	@Override
	public void setBemerkung(String r) {
		Bemerkung = r;
	}

	@Override
	public String getBemerkung() {
		return Bemerkung;
	}

	@Override
	public void setBye(double r) {
		Byeausgleich = r;
	}

	@Override
	public String getBye() {
		return format(Byeausgleich);
	}

	@Override
	public void setStrafe(double r) {
		Strafpunkte = r;
	}

	@Override
	public String getStrafe() {
		return format(Strafpunkte);
	}

	@Override
	public void setBonus(double r) {
		Bonuspunkte = r;
	}

	@Override
	public String getBonus() {
		return format(Bonuspunkte);
	}

	/**
	 * In raw form the value is only truncated, so 2.5 gives "2". Otherwise it is scaled by 100
	 * when the class scores SP20 and by 10 if not, then rounded: 2.5 gives "250" or "25".
	 */
	private String format(double val) {
		if (formed)
			return (int) val + "";
		return (int) Math.round(val * (parentcl.getScoreart().isSP20() ? 100 : 10)) + "";
	}

	@Override
	public String getUploadString() {
		return "PEN " + parentcl.getID() + " " + Durchgang + " " + PNr + " ("
				+ match + " " + segment + ") "
				+ (getType() == type.Bye ? format(Byeausgleich) : "0") + " "
				+ (getType() == type.Strafe ? format(Strafpunkte) : "0") + " "
				+ (getType() == type.Bonus ? format(Bonuspunkte) : "0") + " "
				+ DBVUploadClient.stringifyHTML(Bemerkung);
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
	 * The default is Bye, and Bonus overrides Strafe. Penalty 3 with bonus 5 gives Bonus, and all
	 * zeros gives Bye. A negative penalty with a zero bonus also gives Bonus, because 0 > -1.
	 */
	private type getType() {
		type ret = type.Bye;
		if (Strafpunkte > 0)
			ret = type.Strafe;
		if (Bonuspunkte > Strafpunkte)
			ret = type.Bonus;
		return ret;
	}

	@Override
	public void setMatch(int nr) {
		match = nr;
	}

	@Override
	public int getMatch() {
		return match;
	}

	@Override
	public void setSegment(int nr) {
		segment = nr;
	}

	@Override
	public int getSegment() {
		return segment;
	}
}
