/*
 * Holds a penalty entry for upload, filled either from an external IPenalty whose bye, penalty and
 * bonus strings are parsed as doubles, or from a download line.
 */
package de.fenvarex.turnier.upload.asynctourbridge;

import de.fenvarex.turnier.upload.IPenalty;
import de.fenvarex.turnier.upload.implementation.UplStrafpunkte;

/**
 * Intern genutzte Strafpunkte
 * 
 */
@SuppressWarnings("serial")
class PStrafpunkte extends UplStrafpunkte {
	
	/**
	 * @param pk Die Klasse
	 * @param p die Strafe
	 */
	PStrafpunkte(PKlasse pk, IPenalty p){
		super(pk, p.getDurchgang());
		formed = true;
		PNr = p.getPNr();
		Byeausgleich = Double.parseDouble(p.getBye());
		Strafpunkte = Double.parseDouble(p.getStrafe());
		Bonuspunkte = Double.parseDouble(p.getBonus());
		Bemerkung = p.getBemerkung();
	}
	
	private PStrafpunkte(PKlasse pk, int rnd) {
		super(pk, rnd);
	}
	
	void setRnd(int rnd) {
		Durchgang = rnd;
	}
	
	/**
	 * 
	 * @param t Ein Team
	 */
	void setTeamIfNec(PokalTU t) {
		// The penalty moves to the team's new number only if it was booked on the team's old start
		// number.
		if(PNr==t.getStartnr())
			PNr = t.newstnr;
	}
	
	static PStrafpunkte GetByDownload(String in, PKlasse pk) {
		String[] stemp = in.split("\\s+");
		PStrafpunkte bret = new PStrafpunkte(pk, Integer.parseInt(stemp[2]));
		bret.PNr = Integer.parseInt(stemp[3]);
		bret.Byeausgleich = Double.parseDouble(stemp[4]);
		bret.Strafpunkte = Double.parseDouble(stemp[5]);
		bret.Bonuspunkte = Double.parseDouble(stemp[6]);
		// The remark is the text between the first and the last double quote, so it may contain
		// spaces. A line with fewer than two quotes throws StringIndexOutOfBoundsException.
		bret.Bemerkung = in.substring(in.indexOf("\"") + 1, in.lastIndexOf("\""));
		return bret;
	}

}
