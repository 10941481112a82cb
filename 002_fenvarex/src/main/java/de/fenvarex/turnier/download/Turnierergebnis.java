/*
 * Holds one result line of a tournament download. getByDownload parses a RES line into public
 * fields and three scaled integers (Punkte, Prozent, IMPAway), and GetUploadString writes the same
 * fields back out. getPrim, getSec and getIMPAway turn the scaled integers into doubles, dividing
 * by a power of ten chosen by the scoring type or by a Kennung starting with B. The ValString
 * methods and GetJSON format those doubles. getNames and getCPGes look up the team in a player
 * list by start number, dropping two extra digits for B results.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.ScoringType.Scoreart;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Turnierergebnis implements Serializable { //Hält ein Turnierergebnis
	private static final long serialVersionUID = 1L;

	public String Rang; /** Rang **/
	public String Bezeichnung; /** Bezeichnung aus dem Download **/
	public String Up; /** String für Ups, Spielerindex beginnt bei 0 **/
	public String Down; /** String für Downs, Spielerindex beginnt bei 0 **/
	public String Spieler; /** Spieler als Hex-Ziffern, je Ziffer ein Spieler (ab 1) **/
	public String Kennung; /** Kennung des Ergebnisses, B steht für BAM **/
	public String Teamname;
	public int StartNr; /** Startnr des Teams (bei BAM mit zwei angehängten Stellen). **/
	public int Gruppe; /** welche Gruppe spielte in dieser Runde **/
	public int GegnGruppe;
	
	/**
	 * Raw scores as scaled integers from the download. They only mean something together with a
	 * Scoreart, which picks the divisor in the getters.
	 */
	int Punkte;
	int Prozent;
	int IMPAway;
	public Double[] SegButler;
	
	/**
	 * Sets the three raw values directly, so they must use the download's scaling: for example
	 * Punkte 125 stands for 12.5 under most scoring types.
	 */
	public void setDef(int punkte, int prozent, int impaway)
	{
		Punkte=punkte;
		Prozent=prozent;
		IMPAway=impaway;
	}
	
	/**
	 * Builds the JSON by hand. The rank written here is the display rank from setRang, so if
	 * setRang was never called the text null ends up inside the quotes.
	 */
	String GetJSON(Scoreart sc)
	{
		StringBuilder ret=new StringBuilder("{\"Rang\":\"")
				.append(formatrang)
				.append("\",\"StartNr\":")
				.append(StartNr)
				.append(",\"Gruppe\":")
				.append(Gruppe)
				.append(",\"GegnGruppe\":")
				.append(GegnGruppe)
				.append(",\"Punkte\":")
				.append(getPrim(sc))
				.append(",\"Prozent\":")
				.append(getSec(sc))
				.append(",\"IMPAway\":")
				.append(getIMPAway())
				.append(",\"Up\":\"")
				.append(Up)
				.append("\",\"Down\":\"")
				.append(Down)
				.append("\",\"Spieler\":\"")
				.append(Spieler)
				.append("\"");
		if(Kennung.startsWith("B"))
		{
			ret.append(",\"SegButler\":[");
			// Each value gets a trailing comma and the last one is deleted again. A null or empty
			// array leaves the brackets empty, giving [].
			if(SegButler!=null&&SegButler.length>0)
			{
				for(Double value:SegButler)
				{
					ret.append(value).append(",");
				}
				ret.delete(ret.length()-1,ret.length());	
			}
			ret.append("]");
		}
		return ret
				.append("}")
				.toString();
	}
	
	public SmallResPlayer[] getNames(PlyList spieler)
	{
		// An empty player string or the single digit 0 means no players are listed, so an empty
		// array is returned without touching the player list.
		if(Spieler.length()==0||Spieler.equals("0"))
			return new SmallResPlayer[]{};
		SmallResPlayer[] ret=new SmallResPlayer[Spieler.length()];
		TeilnehmerUnit tu=spieler.GetByStartnr(getStNr());
		for(int j = 0;j<Spieler.length();j++)
		{
			// Each character is one hex digit naming a 1-based player of the team, so for Spieler
			// "1a" the list indexes 0 and 9 are used.
			DTeilnehmer s = tu.Spieler.get(Integer.parseInt(Spieler.substring(j,j+1) ,16)-1);//Aktuellen Spieler holen
			// Position j counts as up or down when the decimal text of j occurs anywhere in Up or
			// Down, as a substring test.
			ret[j] = new SmallResPlayer(s.Name,s.CP,Up.contains(j+""),Down.contains(j+""));
		}
		return ret;
	}
	
	private int getStNr()
	{
		// For B results the start number carries two extra digits, which are dropped: 1203 gives
		// (1203 - 3) / 100 = 12. This test ignores case and searches all of Kennung, unlike the
		// startsWith tests elsewhere.
		if(Kennung.toUpperCase().contains("B"))
			return (StartNr-StartNr%100)/100;
		return StartNr;
	}
	
	public int getCPGes(PlyList spieler)
	{
		TeilnehmerUnit tu=spieler.GetByStartnr(getStNr());
		return tu.GetSumCP();
	}
	
	public String getPrimValString(Scoreart sc)
	{
		if(Kennung.startsWith("B"))
		{
			// B results print the primary value with no decimals, and Formatter rounds half up, so
			// Punkte 125 (12.5) prints as 13.
			return String.format(Locale.US,"%.0f",getPrim(sc));
		}
		switch(sc)
		{
		case Matchpunkte:
		case normPunkte:
		case Punkte:
			return String.format(Locale.US, "%.01f", getPrim(sc));
		case Butler:
		case CrossIMPs:
		case TotalIMPs:
		case TeamIMPs:
		case BaMatch:
			// Whole IMP values print without decimals and others with one: 12.0 gives 12, while
			// 12.5 gives 12.5.
			if(BigDecimal.valueOf(getPrim(sc)).remainder(BigDecimal.ONE).signum()==0)
				return String.format(Locale.US, "%d", (int)getPrim(sc));
			else
				return String.format(Locale.US, "%.01f", getPrim(sc));
		case SP25:
		case SP20:
		case TeamSP25:
		case TeamSP20:
		case Patton:
			return sc.formatSP(getPrim(sc));
		
		}
		// Reached only for a scoring type not listed above; the raw scaled integer is then printed
		// unchanged.
		return Punkte+"";
	}
	
	public double getPrim(Scoreart sc)
	{
		if(Kennung.startsWith("B"))
		{
			// B results always use tenths whatever sc is: Punkte 1234 gives 123.4.
			return BigDecimal.valueOf(Punkte).divide(BigDecimal.TEN).doubleValue();
		}
		switch(sc)
		{
		case Matchpunkte:
			return BigDecimal.valueOf(Punkte).divide(BigDecimal.TEN).doubleValue();
		case Butler:
		case SP25:
		case CrossIMPs:
		case TotalIMPs:
		case Punkte:
		case normPunkte:
		case TeamIMPs:
		case TeamSP25:
		case BaMatch:
		case Patton:
			return BigDecimal.valueOf(Punkte).divide(BigDecimal.TEN).doubleValue();
		// SP20 stores hundredths and TeamSP20 thousandths, so Punkte 1234 gives 12.34 and 1.234
		// respectively.
		case SP20: 
			return BigDecimal.valueOf(Punkte).divide(BigDecimal.valueOf(100)).doubleValue();
		case TeamSP20: 
			return BigDecimal.valueOf(Punkte).divide(BigDecimal.valueOf(1000)).doubleValue();
		}
		return Punkte;
	}

	public String getSecValString(Scoreart sc) {
		if(Kennung.startsWith("B"))
		{
			// B results print four decimals of a value stored in ten-thousandths: Prozent 5678
			// prints 0.5678.
			return String.format(Locale.US,"%.04f",getSec(sc));
		}
		switch(sc)
		{
		case Matchpunkte:
			return String.format(Locale.US, "%.02f", getSec(sc));
		case CrossIMPs:
		case TotalIMPs:
		case Butler:
			return String.format(Locale.US, "%.04f", getSec(sc));
		case SP25:
		case TeamSP20:
		case TeamIMPs:
		case TeamSP25:
		case SP20:
		case BaMatch:
			// Trailing zeros are stripped and plain notation is kept, so Prozent 150 (15.0) prints
			// 15 rather than 1.5E+1.
			return BigDecimal.valueOf(getSec(sc)).stripTrailingZeros().toPlainString();
		case Punkte:
		case normPunkte:
			return String.format(Locale.US, "%.02f", getSec(sc));
		case Patton:
			return String.format(Locale.US, "%.0f", getSec(sc));
		}
		return String.valueOf(Prozent);
	}
	
	public double getSec(Scoreart sc)
	{
		if(Kennung.startsWith("B"))
		{
			return BigDecimal.valueOf(Prozent).divide(BigDecimal.valueOf(10000)).doubleValue();
		}
		switch(sc)
		{
		case Matchpunkte:
			// Matchpunkte stores hundredths, so Prozent 5678 gives 56.78. The IMP and points types
			// below use ten-thousandths and give 0.5678.
			return BigDecimal.valueOf(Prozent).divide(BigDecimal.valueOf(100)).doubleValue();
		case CrossIMPs:
		case TotalIMPs:
		case Butler:
		case Punkte:
		case normPunkte:
			return BigDecimal.valueOf(Prozent).divide(BigDecimal.valueOf(10000)).doubleValue();
		case SP25:
		case TeamSP20:
		case TeamIMPs:
		case TeamSP25:
		case SP20:
		case BaMatch:
		case Patton:
			return BigDecimal.valueOf(Prozent).divide(BigDecimal.TEN).doubleValue();
		}
		return Prozent;
	}
	
	/**
	 * @return IMPaway as double
	 */
	public double getIMPAway()
	{
		// B results keep IMPAway unscaled; other results store tenths, so 35 becomes 3.5.
		if(Kennung.startsWith("B"))
			return IMPAway;
		return BigDecimal.valueOf(IMPAway).divide(BigDecimal.TEN).doubleValue();
	}
	
	/**
	 * Fields in order: Klasse, StartNr, lowercase hex player digits, Rang, and Kennung as E, B, D
	 * or Z plus optional digits. Then come Gruppe, GegnGruppe and a quoted Bezeichnung without
	 * inner quotes. Last are signed Punkte, Prozent and IMPAway, then digit-only Up and Down. Only
	 * the start is anchored, so trailing text is ignored.
	 */
	protected static Pattern downloadPattern=Pattern.compile("^RES (\\d+) (\\d+) ([\\da-f]+) (\\d+) ([EBDZ]\\d*) (\\d+) (\\d+) \"([^\"]*)\" (\\-?\\d+) (\\-?\\d+) (\\-?\\d+) (\\d+) (\\d+)");
	
	static Turnierergebnis getByDownload(String cur) {
		Turnierergebnis tret = new Turnierergebnis();
		
		//Parse über Regex
		Matcher m = downloadPattern.matcher(cur);
		// A line that does not match the pattern makes the group calls below throw
		// IllegalStateException, so only RES lines may be passed in.
		m.find();
		tret.Klasse=Long.parseLong(m.group(1));
		tret.StartNr=Integer.parseInt(m.group(2));
		tret.Spieler= m.group(3);
		tret.Rang=m.group(4);
		tret.Kennung=m.group(5);
		tret.Gruppe=Integer.parseInt(m.group(6));
		tret.GegnGruppe=Integer.parseInt(m.group(7));
		tret.Bezeichnung=DBVClient.unstringify(m.group(8));
		tret.Punkte=Integer.parseInt(m.group(9));
		tret.Prozent=Integer.parseInt(m.group(10));
		tret.IMPAway=Integer.parseInt(m.group(11));
		tret.Up=m.group(12);
		tret.Down=m.group(13);
		return tret;
	}
	
	/**
	 * The display rank is kept apart from the raw Rang. In this code it is filled only by setRang,
	 * and it is what GetJSON writes.
	 */
	private String formatrang;
	private boolean rangisset=false;
	/** formatierter Rang **/
	public void setRang(String r)
	{
		formatrang=r;
	}
	public boolean RangIsset(){
		return rangisset;
	}
	public String GetFormattedRang(){
		return formatrang;
	}
	public int getRangWithouthShare()
	{
		// Rang holds the place times ten plus a last digit, which integer division drops: 35 gives
		// 3.
		return Integer.parseInt(Rang)/10;
	}
	public long Klasse(){
		return Klasse;
	}
	public void setKlasse(long KlID){
		Klasse=KlID;
	}
	public String GetUploadString()
	{
		// Writes the fields in the order and spacing that downloadPattern reads, with Klasse first
		// and Up and Down last.
		return "RES "+Klasse+" "+StartNr+" "+Spieler+" "+Rang+" "+Kennung+" "+Gruppe+" "+GegnGruppe+" \""+Bezeichnung+"\" "+Punkte+" "+Prozent+" "+IMPAway+" "+Up+" "+Down;
	}
	
	public long Klasse; /** ID der Klasse, auf die sich das Ergebnis bezieht. **/
	
}
