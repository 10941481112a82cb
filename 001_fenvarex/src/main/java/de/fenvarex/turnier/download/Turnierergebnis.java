/*
 * Holds one result row of a tournament download, parsed from a RES line by getByDownload and
 * written back by GetUploadString. Points, percentage and IMP values are kept as scaled integers.
 * For a Kennung starting with "B" they are converted here; otherwise ScoringType converts them.
 * getNames and getCPGes find the team in a PlyList by start number. GetJSON writes the formatted
 * rank, which must be set with setFormattedRang, also after every update.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.ScoringType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Turnierergebnis implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String Rang, Bezeichnung, Up, Down, Spieler, Kennung, Teamname;
	public int StartNr, Gruppe, GegnGruppe;
	/**
	 * These are raw scaled integers read by getPrim, getSec and getIMPAway; setDef takes them in
	 * the same units.
	 */
	int Punkte, Prozent, IMPAway;
	private String formatrang;
	public Double[] SegButler;
	public long Klasse;
	/**
	 * The groups are class, start number, player characters, rank, Kennung (E, B, D or Z plus
	 * digits), group, opponent group, quoted description, three signed values, Up and Down.
	 */
	protected static Pattern downloadPattern = Pattern.compile("^RES (\\d+) (\\d+) ([\\da-z]+) (\\d+) ([EBDZ]\\d*) (\\d+) (\\d+) \"([^\"]*)\" (\\-?\\d+) (\\-?\\d+) (\\-?\\d+) (\\d+) (\\d+)");
	
	public void setDef(int punkte, int prozent, int impaway)
	{
		Punkte=punkte;
		Prozent=prozent;
		IMPAway = impaway;
	}
	
	String GetJSON(ScoringType.Scoreart sc)
	{
		StringBuilder ret = new StringBuilder();
		ret.append("{\"Rang\":\"");
		ret.append(formatrang);
		ret.append("\",\"StartNr\":");
		ret.append(StartNr);
		ret.append(",\"Punkte\":");
		ret.append(getPrim(sc));
		ret.append(",\"Prozent\":");
		ret.append(getSec(sc));
		ret.append(",\"IMPAway\":");
		ret.append(getIMPAway());		
		ret.append(",\"Up\":\"");
		ret.append(Up);
		ret.append("\",\"Down\":\"");
		ret.append(Down);
		ret.append("\",\"Spieler\":\"");
		ret.append(Spieler).append("\"");
		// SegButler is written only for "B" rows. The trailing comma is removed only when values
		// were appended; otherwise the output is [].
		if (Kennung.startsWith("B"))
		{
			ret.append(",\"SegButler\":[");
			if (SegButler!=null && SegButler.length>0)
			{
				for (Double value : SegButler)
				{
					ret.append(value).append(",");
				}
				ret.delete(ret.length()-1, ret.length());
			}
			ret.append("]");
		}
		ret.append("}");
		return ret.toString();
	}
	
	public SmallResPlayer[] getNames(PlyList spieler)
	{	
		// Each character of Spieler is a 1-based player number in extended hex; an empty string or
		// "0" means no players.
		if (Spieler.length() == 0 || Spieler.equals("0")) return new SmallResPlayer[0];
		SmallResPlayer[] ret = new SmallResPlayer[Spieler.length()];
		TeilnehmerUnit tu = spieler.GetByStartnr(getStNr());
		for (int j=0; j<Spieler.length(); j++)
		{
			DTeilnehmer s = tu.Spieler.get(DBVClient.parseFromExtendedHex(Spieler.charAt(j))-1);
			// Up and Down are checked by the position j, not by the player number.
			ret[j] = new SmallResPlayer(s.getName(), s.getCP(), Up.contains(DBVClient.parseExtendedHex(j)), Down.contains(DBVClient.parseExtendedHex(j)));

		}
		return ret;
	}
	
	private int getStNr()
	{
		// Unlike the other checks, this one ignores case and looks anywhere in Kennung. Such start
		// numbers carry the team in the hundreds, so 1203 gives 12.
		if (Kennung.toUpperCase().contains("B"))
			return (StartNr-StartNr%100)/100;
		return StartNr;
	}
	
	public int getCPGes(PlyList spieler)
	{
		TeilnehmerUnit tu = spieler.GetByStartnr(getStNr());
		return tu.GetSumCP();
	}
	
	public String getPrimValString(ScoringType.Scoreart sc)
	{
		if (Kennung.startsWith("B"))
		{
			if (sc == ScoringType.Scoreart.BaMatch) return String.format(Locale.US,"%.01f",getPrim(sc));
			return String.format(Locale.US,"%.0f",getPrim(sc));
		}
		return sc.getPrimaryValueString(Punkte);
	}
	
	public double getPrim(ScoringType.Scoreart sc)
	{
		if (Kennung.startsWith("B"))
		{
			// For example, Punkte 125 gives 12.5; BigDecimal keeps the division exact before the
			// conversion to double.
			return BigDecimal.valueOf(Punkte).divide(BigDecimal.TEN).doubleValue();
		}
		return sc.formatPrimaryResvalue(Punkte);
	}
	
	public String getSecValString(ScoringType.Scoreart sc)
	{
		if (Kennung.startsWith("B"))
		{
			if (sc == ScoringType.Scoreart.BaMatch) return String.format(Locale.US,"%.02f",getSec(sc));
			return String.format(Locale.US,"%.04f",getSec(sc));
		}
		return sc.getSecondaryValueString(Prozent);
	}
	
	public double getSec(ScoringType.Scoreart sc)
	{
		if (Kennung.startsWith("B"))
		{
			// For example, Prozent 5234 gives 0.5234.
			return BigDecimal.valueOf(Prozent).divide(BigDecimal.valueOf(10000)).doubleValue();
		}
		return sc.formatSecondaryResvalue(Prozent);
	}
	
	public double getIMPAway()
	{
		if (Kennung.startsWith("B"))
		{
			return (double)IMPAway;
		}
		// IMPAway is stored in tenths except for "B" rows, where it is returned unscaled.
		return BigDecimal.valueOf(IMPAway).divide(BigDecimal.TEN).doubleValue();
	}
	
	void update(Turnierergebnis t)
	{
		Spieler=t.Spieler;
		Rang=t.Rang;
		Gruppe=t.Gruppe;
		GegnGruppe=t.GegnGruppe;
		Bezeichnung=t.Bezeichnung;
		Punkte=t.Punkte;
		Prozent=t.Prozent;
		IMPAway=t.IMPAway;
		Up=t.Up;
		Down=t.Down;
		// Only result values are copied; class, start number, Kennung and SegButler stay as they
		// were. The cleared rank makes GetJSON write the text "null" until setFormattedRang runs
		// again.
		formatrang=null;
	}
	
	static Turnierergebnis getByDownload(String cur) 
	{
		Turnierergebnis tret = new Turnierergebnis();
	    Matcher m = downloadPattern.matcher(cur);
	    m.find();
	    tret.Klasse = Long.parseLong(m.group(1));
	    tret.StartNr = Integer.parseInt(m.group(2));
	    tret.Spieler = m.group(3);
	    tret.Rang = m.group(4);
	    tret.Kennung = m.group(5);
	    tret.Gruppe = Integer.parseInt(m.group(6));
	    tret.GegnGruppe = Integer.parseInt(m.group(7));
	    tret.Bezeichnung = DBVClient.unstringify(m.group(8));
	    tret.Punkte = Integer.parseInt(m.group(9));
	    tret.Prozent = Integer.parseInt(m.group(10));
	    tret.IMPAway = Integer.parseInt(m.group(11));
	    tret.Up = m.group(12);
	    tret.Down = m.group(13);
	    return tret;
	}

	/**
	 * @param r - Rang
	 */
	public void setFormattedRang(String r) {
		formatrang = r;		
	}

	/**
	 * Gibt den formatierten Rang zurück
	 */
	public String GetFormattedRang()
	{
		return formatrang;
	}

	public int getRangWithouthShare() {
		// Rang is parsed and its last digit dropped, so "35" gives 3.
		return Integer.parseInt(Rang)/10;
	}
	
	public long Klasse()
	{
		return Klasse;
	}
	
	public void setKlasse(long KlID)
	{
		Klasse=KlID;
	}
	
	public String GetUploadString()
	{
		// Produces the RES line format that getByDownload parses, with the fields in the same
		// order.
		return "RES "+Klasse+" "+StartNr+" "+Spieler+" "+Rang+" "+Kennung+" "+Gruppe+" "+GegnGruppe+" \""+Bezeichnung+"\" "+Punkte+" "+Prozent+" "+IMPAway+" "+Up+" "+Down;
	}
}
