/*
 * Holds one penalty, bye or bonus entry for a player or team in a round, optionally tied to a
 * match and segment, with a free-text remark. getByDownload parses a record line whose remark sits
 * in quotes, and GetUploadString and GetJSON write the entry back out. All three amounts are
 * stored, but getType picks one of them to count, and the getters return 0 for the other two.
 * Stored amounts are in hundredths under SP20 scoring and tenths otherwise.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.ScoringType;

import java.io.Serializable;
import java.math.BigDecimal;

public class Strafpunkte implements Serializable {
	private static final long serialVersionUID = 1L;
	public int PNr;
	public int Durchgang;
	/**
	 * -1 means the entry is not tied to a match or segment; GetJSON then leaves the key out.
	 */
	public int Match=-1;
	public int Segment=-1;
	private double Byeausgleich;
	private double Strafpunkte_2;
	private double Bonuspunkte;
	public long Klasse;
	public String Bemerkung="";
	
	private enum type {
		Strafe,
		Bye,
		Bonus
	}
	
	static Strafpunkte getByDownload(String cur) {
		Strafpunkte bret = new Strafpunkte();
		// Numeric fields come only from the text before the first quote, and the remark is
		// everything between the first and last quote. A line without a quote makes substring
		// throw.
		String[] stemp = cur.substring(0,cur.indexOf("\"")).split("\\s+");
		bret.Klasse=Long.parseLong(stemp[1]);
		bret.Durchgang = Integer.parseInt(stemp[2]);
		bret.PNr = Integer.parseInt(stemp[3]);
		bret.Byeausgleich = Double.parseDouble(stemp[4]);
		bret.Strafpunkte_2 = Double.parseDouble(stemp[5]);
		bret.Bonuspunkte = Double.parseDouble(stemp[6]);
		if (stemp.length>7) {
			bret.Match=Integer.parseInt(stemp[7]);
		}
		if (stemp.length>8) {
			bret.Segment=Integer.parseInt(stemp[8]);
		}
		bret.Bemerkung=DBVClient.unstringify(cur.substring(cur.indexOf("\"")+1, cur.lastIndexOf("\"")));
		return bret;
	}

	public double getSValue(ScoringType.Scoreart sc) {
		// Since only one amount is active, this is that amount, negative for a penalty, e.g. a
		// penalty of 20 tenths gives -2.0.
		return(BigDecimal.valueOf(getBye(sc)).add(BigDecimal.valueOf(getBonus(sc))).subtract(BigDecimal.valueOf(getStrafe(sc))).doubleValue());
	}
	
	public int getSBye() {
		if (getType()!=type.Bye) {
			return 0;
		}
		// Returns the raw stored amount cast to int, not scaled like getBye.
		return (int)Byeausgleich;
	}
	
	public int getSStrafe() {
		if (getType()!=type.Strafe) {
			return 0;
		}
		return (int)Strafpunkte_2;
	}
	
	public int getSBonus() {
		if (getType()!=type.Bonus) {
			return 0;
		}
		return (int)Bonuspunkte;
	}
	
	String GetJSON(ScoringType.Scoreart sc) {
		return("{"
		+"\"StartNr\":"+PNr
		+",\"Bye\":"+(getType()==type.Bye?getBye(sc):"0")
		+",\"Strafpunkte\":"+(getType()==type.Strafe?getStrafe(sc):"0")
		+",\"Bonuspunkte\":"+(getType()==type.Bonus?getBonus(sc):"0")
		+(Match>-1?(",\"Match\":"+Match):"")
		+(Segment>-1?(",\"Segment\":"+Segment):"")
		+",\"Bemerkung\":\"" + DBVClient.escapeJSON(Bemerkung) + "\""
				+"}");
	}
	
	public void setBye(double val) {
		Byeausgleich=val;
	}
	public void setBonus(double val) {
		Bonuspunkte=val;
	}
	public void setStrafe(double val) {
		Strafpunkte_2=val;
	}
	
	public double getBonus(ScoringType.Scoreart sc) {
		if (getType()!=type.Bonus) {
			return 0;
		}
		if (sc.isSP20()) {
			// SP20 stores hundredths, e.g. 35 becomes 0.35; otherwise tenths, so 35 becomes 3.5.
			return (BigDecimal.valueOf(Bonuspunkte).divide(BigDecimal.valueOf(100)).doubleValue());
		}
		return (BigDecimal.valueOf(Bonuspunkte).divide(BigDecimal.valueOf(10)).doubleValue());
	}
	
	public double getBye(ScoringType.Scoreart sc) {
		if (getType()!=type.Bye) {
			return 0;
		}
		if (sc.isSP20()) {
			return (BigDecimal.valueOf(Byeausgleich).divide(BigDecimal.valueOf(100)).doubleValue());
		}
		return (BigDecimal.valueOf(Byeausgleich).divide(BigDecimal.valueOf(10)).doubleValue());
	}
	
	public double getStrafe(ScoringType.Scoreart sc) {
		if (getType()!=type.Strafe) {
			return 0;
		}
		if (sc.isSP20()) {
			return (BigDecimal.valueOf(Strafpunkte_2).divide(BigDecimal.valueOf(100)).doubleValue());
		}
		return (BigDecimal.valueOf(Strafpunkte_2).divide(BigDecimal.valueOf(10)).doubleValue());
	}

	public String GetUploadString() {
		return ("PEN "
				+ Klasse + " "
				+ Durchgang + " "
				+ PNr + " "
				+ "(" + Match + " " + Segment + ") "
				+ Byeausgleich + " "
				+ Strafpunkte_2 + " "
				+ Bonuspunkte +" "
				+ DBVClient.stringify(Bemerkung.replace("\n", "\\n"))
				);
	}

	public long Klasse() {
		return Klasse;
	}

	public void setKlasse(long KlID) {
		Klasse = KlID;
	}
	private type getType() {
		// Bye is the default. A positive penalty wins over it, and a bonus larger than the penalty
		// wins over both. E.g. penalty 5 with bonus 3 gives Strafe, penalty 5 with bonus 8 gives
		// Bonus, and both 0 gives Bye.
		type ret=type.Bye;
		if (Strafpunkte_2>0) {
			ret=type.Strafe;
		}
		if (Bonuspunkte>Strafpunkte_2) {
			ret=type.Bonus;
		}
		return ret;
	}
}
