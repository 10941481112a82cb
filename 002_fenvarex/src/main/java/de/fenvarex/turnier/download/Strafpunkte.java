/*
 * Models one score adjustment for a start number in a given round and class. It is parsed from a
 * whitespace-separated download line and written back as a PEN upload line or as JSON. Only one of
 * the three stored amounts takes effect: getType picks the kind, and every getter returns 0 for
 * the other two. The scaled getters divide the raw amount by 100 under SP20 scoring and by 10
 * otherwise.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.ScoringType.Scoreart;

import java.io.Serializable;
import java.math.BigDecimal;

public class Strafpunkte implements Serializable {
	private static final long serialVersionUID = 1L;
	private enum type {Strafe, Bye, Bonus};
	
	public int PNr; 
    public int Durchgang;
    private double Byeausgleich;
    private double Strafpunkte;
    private double Bonuspunkte;
	public String Bemerkung="";
	public long Klasse;
	
	/**
	 * Expects the tokens in the order tag, class, round, start number, bye, penalty, bonus; the
	 * remark must be enclosed in double quotes and is taken from between the first and the last
	 * quote.
	 */
	static Strafpunkte getByDownload(String cur) {
		Strafpunkte bret=new Strafpunkte();
		String[] stemp=cur.split("\\s+");
		bret.Klasse=Long.parseLong(stemp[1]);
		bret.Durchgang=Integer.parseInt(stemp[2]);
		bret.PNr=Integer.parseInt(stemp[3]);
		bret.Byeausgleich=Double.parseDouble(stemp[4]);
		bret.Strafpunkte=Double.parseDouble(stemp[5]);
		bret.Bonuspunkte=Double.parseDouble(stemp[6]);
		bret.Bemerkung=DBVClient.unstringify(cur.substring(cur.indexOf("\"")+1, cur.lastIndexOf("\"")));
		return bret;
	}
	
	/**
	 * Net effect is bye plus bonus minus penalty after scaling, computed in BigDecimal so the
	 * decimal sum is exact; for example, a raw penalty of 30 under non-SP20 scoring gives -3.0.
	 */
	public double getSValue(Scoreart sc) {
		return BigDecimal.valueOf(getBye(sc)).add(BigDecimal.valueOf(getBonus(sc))).subtract(BigDecimal.valueOf(getStrafe(sc))).doubleValue();
	}
	
	/**
	 * Like the two methods below, this returns the raw amount truncated toward zero, or 0 when
	 * this entry is of another kind.
	 */
	public int getSBye() {
		if (getType()!=type.Bye)
			return 0;
		else
			return (int)Byeausgleich;
	}
	
	public int getSStrafe() {
		if (getType()!=type.Strafe)
			return 0;
		else
			return (int)Strafpunkte;
	}
	
	public int getSBonus() {
		if (getType()!=type.Bonus)
			return 0;
		else
			return (int)Bonuspunkte;
	}
	
	String GetJSON(Scoreart sc) {
		// Only the field that matches getType is written, and it is scaled; the others are the
		// literal 0. The (Object) cast lets the conditional mix a double with a String.
		return "{\"StartNr\":"+PNr+",\"Bye\":"+(getType()==type.Bye?(Object)getBye(sc):"0")+",\"Strafpunkte\":"+(getType()==type.Strafe?(Object)getStrafe(sc):"0")+",\"Bonuspunkte\":"+(getType()==type.Bonus?(Object)getBonus(sc):"0")+",\"Bemerkung\":\""+DBVClient.escapeJSON(Bemerkung)+"\"}";
	}
	
	public void setBye(double val) {
		Byeausgleich=val;
	}
	
	public void setBonus(double val) {
		Bonuspunkte=val;
	}
	
	public void setStrafe(double val) {
		Strafpunkte=val;
	}
	
	public double getBonus(Scoreart sc) {
		if (getType()!=type.Bonus)
			return 0;
		else {
			// Example: a raw bonus of 150 becomes 1.5 under SP20 and 15.0 otherwise.
			if (sc.isSP20())
				return BigDecimal.valueOf(Bonuspunkte).divide(BigDecimal.valueOf(100L)).doubleValue();
			else
				return BigDecimal.valueOf(Bonuspunkte).divide(BigDecimal.valueOf(10L)).doubleValue();
		}
	}
	
	public double getBye(Scoreart sc) {
		if (getType()!=type.Bye)
			return 0;
		else {
			if (sc.isSP20())
				return BigDecimal.valueOf(Byeausgleich).divide(BigDecimal.valueOf(100L)).doubleValue();
			else
				return BigDecimal.valueOf(Byeausgleich).divide(BigDecimal.valueOf(10L)).doubleValue();
		}
	}
	
	public double getStrafe(Scoreart sc) {
		if (getType()!=type.Strafe)
			return 0;
		else {
			if (sc.isSP20())
				return BigDecimal.valueOf(Strafpunkte).divide(BigDecimal.valueOf(100L)).doubleValue();
			else
				return BigDecimal.valueOf(Strafpunkte).divide(BigDecimal.valueOf(10L)).doubleValue();
		}
	}
	
	public String GetUploadString() {
		// Writes the raw, unscaled amounts, which print in Double form such as 30.0; newlines in
		// the remark become a literal \n before it is quoted.
		return "PEN "+Klasse+" "+Durchgang+" "+PNr+" "+Byeausgleich+" "+Strafpunkte+" "+Bonuspunkte+" "+DBVClient.stringify(Bemerkung.replace("\n", "\\n"));
	}
	
	public long Klasse() {
		return Klasse;
	}
 
	public void setKlasse(long KlID) {
		Klasse=KlID;
	}
	
	// Bonus wins over penalty if larger; without either it counts as a bye
	private type getType() {
		type ret=type.Bye;
		if (Strafpunkte>0)
			ret=type.Strafe;
		// Compares against the raw penalty, so bonus 5 with penalty 3 is a bonus, while equal
		// amounts such as 5 and 5 stay a penalty; with both at zero or below it remains a bye.
		if (Bonuspunkte>Strafpunkte)
			ret=type.Bonus;
		return ret;
	}
}
