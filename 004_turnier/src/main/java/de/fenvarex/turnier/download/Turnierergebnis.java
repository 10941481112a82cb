/*
 * Holds one "RES" result row: rank, start number, a player-code string, Kennung, groups,
 * description, raw integer Punkte, Prozent and IMPAway values, and the Up and Down strings.
 * getByDownload parses such a line, and GetUploadString writes the same fields back in the same
 * order. getPrim, getSec and getIMPAway scale the raw integers according to the scoring type, and
 * the ValString methods format the results. A Kennung starting with "B" overrides the scoring type
 * in all of these. getNames and getCPGes look up the matching TeilnehmerUnit in a PlyList by start
 * number.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.ScoringType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Turnierergebnis implements Serializable {

	private static final long serialVersionUID = 1L;
	public String Rang, Bezeichnung,Up,Down,Spieler, Kennung, Teamname;
	public int StartNr, Gruppe, GegnGruppe;
	/**
	 * Kept exactly as read from the line. Scaling happens only in the getters, which keeps
	 * GetUploadString lossless.
	 */
	int Punkte, Prozent, IMPAway;
	private String formatrang;
	private boolean rangisset = false;
	public Double[] SegButler;
	public long Klasse;
	/**
	 * Groups: 1 Klasse, 2 StartNr, 3 Spieler as hex digits, 4 Rang, 5 Kennung (E, B, D or Z plus
	 * optional digits), 6 Gruppe, 7 GegnGruppe, 8 quoted Bezeichnung, 9-11 signed Punkte, Prozent
	 * and IMPAway, 12-13 Up and Down digit strings.
	 */
	protected static Pattern downloadPattern = Pattern.compile("^RES (\\d+) (\\d+) ([\\da-f]+) (\\d+) ([EBDZ]\\d*) (\\d+) (\\d+) \"([^\"]*)\" (\\-?\\d+) (\\-?\\d+) (\\-?\\d+) (\\d+) (\\d+)");
	
	public void setDef(int punkte,int prozent, int impaway){
		Punkte = punkte;
		Prozent = prozent;
		IMPAway = impaway;
	}

	String GetJSON(ScoringType.Scoreart sc) {
		// Rang comes from formatrang, set through setRang, and not from the raw Rang field.
		// Punkte, Prozent and IMPAway are the scaled values.
		StringBuilder ret = new StringBuilder("{\"Rang\":\"").append(formatrang).append("\",\"StartNr\":").append(StartNr)
									.append(",\"Gruppe\":").append(Gruppe).append(",\"GegnGruppe\":").append(GegnGruppe)
									.append(",\"Punkte\":").append(getPrim(sc)).append(",\"Prozent\":").append(getSec(sc))
									.append(",\"IMPAway\":").append(getIMPAway()).append(",\"Up\":\"")
									.append(Up).append("\",\"Down\":\"").append(Down).append("\",\"Spieler\":\"")
									.append(Spieler).append("\"");
		if (Kennung.startsWith("B")) {
			ret.append(",\"SegButler\":[");
			if (SegButler != null && SegButler.length > 0) {
				for (Double value : SegButler) {
					ret.append(value).append(",");
				}
				// The trailing comma is removed only after at least one value was written, so a
				// null or empty SegButler yields "[]".
				ret.delete(ret.length() - 1, ret.length());
			}
			ret.append("]");
		}
		return ret.append("}").toString();
	}

	/**
	 * Each character of Spieler is a hex digit giving a 1-based index into the team's player list.
	 * For example, "13" selects players 0 and 2. A player at position j is flagged up or down when
	 * the Up or Down string contains j's decimal digits. "0" or an empty string gives an empty
	 * array.
	 */
	public SmallResPlayer[] getNames(PlyList spieler) {
		if (Spieler.length() == 0 || Spieler.equals("0")) 	return new SmallResPlayer[0];
		SmallResPlayer[] ret = new SmallResPlayer[Spieler.length()];
		TeilnehmerUnit tu = spieler.GetByStartnr(getStNr());
		for (int j = 0; j < Spieler.length(); j++) {
			DTeilnehmer s = tu.Spieler.get(Integer.parseInt(Spieler.substring(j, j +1),16) - 1);
			ret[j] = new SmallResPlayer(s.Name, s.CP, Up.contains(j+""), Down.contains(j + ""));
		}
		return ret;
	}

	/**
	 * Uses a case-insensitive check, unlike the startsWith("B") tests elsewhere, and drops the
	 * last two decimal digits: StartNr 1203 gives team 12.
	 */
	private int getStNr() {
		if (this.Kennung.toUpperCase().contains("B"))
			return (this.StartNr - this.StartNr % 100) / 100;
		return StartNr;
	}

	public int getCPGes(PlyList spieler) {
		TeilnehmerUnit tu = spieler.GetByStartnr(getStNr());
		return tu.GetSumCP();
	}

	public String getPrimValString(ScoringType.Scoreart sc) {
		if (Kennung.startsWith("B")) {
			// B rows print without decimals.
			return String.format(Locale.US, "%.0f", this.getPrim(sc));
		} else {
			switch (sc) {
				case Matchpunkte:
					return String.format(Locale.US, "%.01f", this.getPrim(sc));
				case Butler:
					// Whole values print as integers, so 12.0 gives "12" while 12.5 stays "12.5".
					// The IMP branch below does the same.
					if (BigDecimal.valueOf(getPrim(sc)).remainder(BigDecimal.ONE).signum() == 0) {
						return String.format(Locale.US, "%d", (int) this.getPrim(sc));
					}
					else
						return String.format(Locale.US, "%.01f", this.getPrim(sc));
				case Punkte:
					return String.format(Locale.US, "%.01f", this.getPrim(sc));
				case SP25:
					// Formatting for the SP and Patton types is handled by the scoring type
					// itself.
					return sc.formatSP(this.getPrim(sc));
				case SP20:
					return sc.formatSP(this.getPrim(sc));
				case TeamSP20:
					return sc.formatSP(this.getPrim(sc));
				case TeamSP25:
					return sc.formatSP(this.getPrim(sc));
				case normPunkte:
					return String.format(Locale.US, "%.01f", this.getPrim(sc));
				case TotalIMPs:
				case CrossIMPs:
				case TeamIMPs:
					if (BigDecimal.valueOf(getPrim(sc)).remainder(BigDecimal.ONE).signum() == 0) {
						return String.format(Locale.US, "%d", (int) this.getPrim(sc));
					} else
						return String.format(Locale.US, "%.01f", this.getPrim(sc));
				case Patton:
					return sc.formatSP(this.getPrim(sc));
				default:
					return this.Punkte + "";
			}
		}
	}
	/**
	 * Most types divide Punkte by 10 (125 gives 12.5). SP20 divides by 100 and TeamSP20 by 1000;
	 * unlisted types return the raw value. BigDecimal.divide without a MathContext is exact here
	 * because every divisor is a power of ten.
	 */
	public double getPrim(ScoringType.Scoreart sc){
		if (Kennung.startsWith("B"))
			return BigDecimal.valueOf(Punkte).divide(BigDecimal.TEN).doubleValue();
		else{
			switch (sc) {
				case Matchpunkte:
					return BigDecimal.valueOf(Punkte).divide(BigDecimal.TEN).doubleValue();
				case Punkte:
					return BigDecimal.valueOf(Punkte).divide(BigDecimal.TEN).doubleValue();
				case normPunkte:
					return BigDecimal.valueOf(Punkte).divide(BigDecimal.TEN).doubleValue();
				case Butler:
					return BigDecimal.valueOf(Punkte).divide(BigDecimal.TEN).doubleValue();
				case SP25:
					return BigDecimal.valueOf(Punkte).divide(BigDecimal.TEN).doubleValue();
				case SP20:
					return BigDecimal.valueOf(Punkte).divide(BigDecimal.valueOf(100)).doubleValue();
				case TeamSP20:
					return BigDecimal.valueOf(Punkte).divide(BigDecimal.valueOf(1000)).doubleValue();
				case TeamSP25:
					return BigDecimal.valueOf(Punkte).divide(BigDecimal.TEN).doubleValue();
				case TotalIMPs:
				case CrossIMPs:
					return BigDecimal.valueOf(Punkte).divide(BigDecimal.TEN).doubleValue();
				case TeamIMPs:
					return BigDecimal.valueOf(Punkte).divide(BigDecimal.TEN).doubleValue();
				case Patton:
					return BigDecimal.valueOf(Punkte).divide(BigDecimal.TEN).doubleValue();				
				default:
					return Punkte;
			}
		}
	}
	
	/**
	 * B rows, Butler and Total/Cross IMPs get four decimals, while Matchpunkte, Punkte and
	 * normPunkte get two. The SP, team and BaMatch types drop trailing zeros, turning 12.50 into
	 * "12.5" and 10.0 into "10", and Patton prints without decimals.
	 */
	public String getSecValString(ScoringType.Scoreart sc){
		if (Kennung.startsWith("B")) {
			return String.format(Locale.US, "%.04f", this.getSec(sc));
		} else{
			switch (sc) {
				case Matchpunkte:
					return String.format(Locale.US, "%.02f", this.getSec(sc));
				case Punkte:
					return String.format(Locale.US, "%.02f", this.getSec(sc));
				case normPunkte:
					return String.format(Locale.US, "%.02f", this.getSec(sc));
				case Butler:
					return String.format(Locale.US, "%.04f", this.getSec(sc));
				case SP25:
					return BigDecimal.valueOf(this.getSec(sc)).stripTrailingZeros().toPlainString();
				case SP20:
					return BigDecimal.valueOf(this.getSec(sc)).stripTrailingZeros().toPlainString();
				case TotalIMPs:
				case CrossIMPs:
					return String.format(Locale.US, "%.04f", this.getSec(sc));
				case TeamIMPs:
					return BigDecimal.valueOf(this.getSec(sc)).stripTrailingZeros().toPlainString();
				case TeamSP20:
					return BigDecimal.valueOf(this.getSec(sc)).stripTrailingZeros().toPlainString();
				case TeamSP25:
					return BigDecimal.valueOf(this.getSec(sc)).stripTrailingZeros().toPlainString();
				case BaMatch:
					return BigDecimal.valueOf(this.getSec(sc)).stripTrailingZeros().toPlainString();
				case Patton:
					return String.format(Locale.US, "%.0f", this.getSec(sc));
				default:
					return this.Prozent + "";
			}
		}
	}
	/**
	 * B rows and the Punkte, normPunkte, Butler and Total/Cross IMP types divide by 10000 (5123
	 * gives 0.5123). Matchpunkte divides by 100 (51.23), and the remaining listed types divide by
	 * 10.
	 */
	public double getSec(ScoringType.Scoreart sc){
		if (Kennung.startsWith("B"))
			return BigDecimal.valueOf(Prozent).divide(BigDecimal.valueOf(10000)).doubleValue();
		else{
			switch (sc) {
				case Matchpunkte:
					return BigDecimal.valueOf(Prozent).divide(BigDecimal.valueOf(100)).doubleValue();
				case Punkte:
					return BigDecimal.valueOf(Prozent).divide(BigDecimal.valueOf(10000)).doubleValue();
				case normPunkte:
					return BigDecimal.valueOf(Prozent).divide(BigDecimal.valueOf(10000)).doubleValue();
				case Butler:
					return BigDecimal.valueOf(Prozent).divide(BigDecimal.valueOf(10000)).doubleValue();
				case SP25:
					return BigDecimal.valueOf(Prozent).divide(BigDecimal.TEN).doubleValue();
				case SP20:
					return BigDecimal.valueOf(Prozent).divide(BigDecimal.TEN).doubleValue();
				case TotalIMPs:
				case CrossIMPs:
					return BigDecimal.valueOf(Prozent).divide(BigDecimal.valueOf(10000)).doubleValue();
				case TeamIMPs:
					return BigDecimal.valueOf(Prozent).divide(BigDecimal.TEN).doubleValue();
				case TeamSP20:
					return BigDecimal.valueOf(Prozent).divide(BigDecimal.TEN).doubleValue();
				case TeamSP25:
					return BigDecimal.valueOf(Prozent).divide(BigDecimal.TEN).doubleValue();
				case BaMatch:
					return BigDecimal.valueOf(Prozent).divide(BigDecimal.TEN).doubleValue();
				case Patton:
					return BigDecimal.valueOf(Prozent).divide(BigDecimal.TEN).doubleValue();
				default:
					return Prozent;
			}
		}
	}

	/**
	 * B rows return the raw integer; all other rows are scaled down by 10, so 35 gives 3.5.
	 */
	public double getIMPAway() {
		if (this.Kennung.startsWith("B"))
			return this.IMPAway;
		else
			return BigDecimal.valueOf(this.IMPAway).divide(BigDecimal.TEN).doubleValue();
	}
	static Turnierergebnis getByDownload(String cur) {
		Turnierergebnis tret = new Turnierergebnis();
		Matcher m =  downloadPattern.matcher(cur); 
		m.find();
		tret.Klasse = Long.parseLong(m.group(1));
		tret.StartNr = Integer.parseInt(m.group(2));
		tret.Spieler = m.group(3);
		tret.Rang = m.group(4);
		tret.Kennung = m.group(5);
		tret.Gruppe = Integer.parseInt(m.group(6));
		tret.GegnGruppe = Integer.parseInt(m.group(7));
		tret.Bezeichnung =  DBVClient.unstringify(m.group(8));
		tret.Punkte = Integer.parseInt(m.group(9));
		tret.Prozent = Integer.parseInt(m.group(10));
		tret.IMPAway = Integer.parseInt(m.group(11));
		tret.Up = m.group(12);
		tret.Down = m.group(13);
		return tret;
	}
	public void setRang(String r) {
		this.formatrang = r;
	}
	public boolean RangIsset() {
		return rangisset;
	}
	public String GetFormattedRang() {
		return formatrang;
	}
	/**
	 * Integer division by 10, so Rang "125" gives 12.
	 */
	public int getRangWithouthShare(){
		return Integer.parseInt(Rang)/10;
	}
	public long Klasse() {
		return Klasse;
	}
	public void setKlasse(long KlID){
		Klasse = KlID;
	}
	public String GetUploadString() {
		return "RES " + Klasse+ " " + StartNr + " " + Spieler + " " + Rang + " " + Kennung  + " " 
				+ Gruppe + " " + GegnGruppe + " \"" + Bezeichnung + "\" " + Punkte + " " + Prozent + " " 
				+ IMPAway + " " + Up + " " +  Down;
	}
}
