/*
 * Holds one ranking row for a participant in a parent IKlasse and writes it as a CSV line or as a
 * RES upload line. Points, percentage and IMPs-away are kept as doubles. On output they are scaled
 * to integer strings by getMP, getIMP and getFormatIMPAway, using the parent's scoring type or the
 * "B" prefix of Kennung. String overrides set through setDefPunkte, setDefProzent and
 * setIMPAwayBoards(String) replace the scaled values in both outputs. Kennung must be set before
 * any output whose value is not overridden, because the scaling methods call startsWith on it.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.ITurnierRes;

public class UplTurnierergebnis implements ITurnierRes
{
	protected String Rang;
	protected String Bezeichnung;
	/**
	 * Default to "0" so getUpDown and both outputs give 0 for both values when setUpDown is never
	 * called.
	 */
	protected String Up = "0";
	protected String Down = "0";
	protected String Spieler;
	protected String Kennung;

	/**
	 * While null, the matching double is scaled when output is produced. Once set, the string is
	 * written as given.
	 */
	protected String defMP = null;
	protected String defProzent = null;
	protected String defIMPAway = null;

	protected int StartNr;
	protected int Gruppe;
	protected int GegnGruppe;
	protected double Punkte;
	protected double Prozent;
	protected double IMPAway;

	protected IKlasse parentcl;

	/**
	 * Points, percentage and IMPs-away arrive as ints and are stored widened to double.
	 */
	public UplTurnierergebnis(IKlasse k, int snr, String rang, String bezeichnung, int punkte, int prozent, int impaway)
	{
		super();
		this.StartNr = snr;
		this.Rang = rang;
		this.Bezeichnung = bezeichnung;
		this.Punkte = punkte;
		this.Prozent = prozent;
		this.IMPAway = impaway;
		parentcl = k;
	}

	public UplTurnierergebnis(IKlasse k, String kennung)
	{
		super();
		Kennung = kennung;
		parentcl = k;
	}

	public UplTurnierergebnis(IKlasse k)
	{
		parentcl = k;
	}

	@Override
	public String getCSV()
	{
		return StartNr + ",'" + Spieler + "'," + Rang + "," + Gruppe + "," + GegnGruppe + ",'"
				+ (Bezeichnung == null ? "" : Bezeichnung) + "'," + (defMP == null ? getMP(Punkte) : defMP) + ","
				+ (defProzent == null ? getIMP(Prozent) : defProzent) + "," + getFormatIMPAway() + ",'" + Kennung
				+ "','" + Up + "','" + Down + "'\n";
	}

	private String getFormatIMPAway()
	{
		if (defIMPAway != null)
			return defIMPAway;
		// A "B" Kennung truncates the value as it is; otherwise it is scaled by ten first. For
		// example, 3.47 gives "3" or "34".
		if (Kennung.startsWith("B"))
			return (int) IMPAway + "";
		else
			return (int) (IMPAway * 10) + "";

	}

	private String getMP(double val)
	{
		// Most scoring types, and any "B" Kennung, keep one decimal: 12.34 becomes "123". SP20
		// keeps two (15.67 becomes "1567") and TeamSP20 keeps three (15.678 becomes "15678").
		// Types not listed are truncated.
		if (Kennung.startsWith("B"))
			return (int) Math.round(val * 10) + "";
		switch (parentcl.getScoreart())
		{
			case Matchpunkte:
			case Butler:
			case SP25:
			case CrossIMPs:
			case TotalIMPs:
			case TeamIMPs:
			case TeamSP25:
			case BaMatch:
				return (int) Math.round(val * 10) + "";
			case Punkte:
			case normPunkte:
			case Patton:
				return (int) Math.round(val * 10) + "";
			case SP20:
				return (int) Math.round(val * 100) + "";
			case TeamSP20:
				return (int) Math.round(val * 1000) + "";
			default:
		}
		return (int) val + "";
	}

	private String getIMP(double val)
	{
		// A "B" Kennung and the IMP or point types keep four decimals: 0.5234 becomes "5234".
		// Matchpunkte keeps two (56.78 becomes "5678"), and the listed team and SP types keep one.
		// Types not listed are truncated.
		if (Kennung.startsWith("B"))
			return (int) Math.round(val * 10000) + "";
		switch (parentcl.getScoreart())
		{
			case CrossIMPs:
			case TotalIMPs:
			case Punkte:
			case normPunkte:
			case Butler:
				return (int) Math.round(val * 10000) + "";
			case Matchpunkte:
				return (int) Math.round(val * 100) + "";
			case SP25:
			case SP20:
			case TeamIMPs:
			case TeamSP25:
			case TeamSP20:
			case BaMatch:
			case Patton:
				return (int) Math.round(val * 10) + "";
			default:
		}
		return (int) val + "";
	}

	public void setDefPunkte(String p)
	{
		defMP = p;
	}

	public void setDefProzent(String p)
	{
		defProzent = p;
	}

	public void setRang(String r)
	{
		Rang = r;
	}

	public void setSharedRang(String s)
	{
		// Appends s to the current rank string, so setRang must have run first.
		String s1 = this.Rang;
		Rang = s1 + s;
	}

	@Override
	public void setBezeichnung(String r)
	{
		Bezeichnung = r;
	}

	@Override
	public void setUpDown(String u, String d)
	{
		Up = u;
		Down = d;
	}

	@Override
	public void setSpieler(String r)
	{
		Spieler = r;
	}

	public void setKennung(String r)
	{
		Kennung = r;
	}

	@Override
	public void setStNr(int r)
	{
		StartNr = r;
	}

	@Override
	public void setGruppe(int r)
	{
		Gruppe = r;
	}

	@Override
	public void setGegnGruppe(int r)
	{
		GegnGruppe = r;
	}

	@Override
	public void setPunkte(double r)
	{
		Punkte = r;
	}

	@Override
	public void setProzent(double r)
	{
		Prozent = r;
	}

	@Override
	public void setIMPAwayBoards(double r)
	{
		IMPAway = r;
	}

	public void setIMPAwayBoards(String r)
	{
		defIMPAway = r;
	}

	@Override
	public String getUploadString()
	{
		return "RES " + parentcl.getID() + " " + StartNr + " " + Spieler + " " + Rang + " " + Kennung + " " + Gruppe
				+ " " + GegnGruppe + " \"" + (Bezeichnung == null ? "" : Bezeichnung) + "\" "
				+ (defMP == null ? getMP(Punkte) : defMP) + " "
				+ (defProzent == null ? getIMP(Prozent) : defProzent) + " " + getFormatIMPAway() + " " + Up + " "
				+ Down;
	}

	@Override
	public void setRang(int r, int shared)
	{
		// Writes the rank followed by one tie digit capped at 9. For example, r=3 with shared=12
		// gives "39", and shared=0 gives "30".
		Rang = r + "" + (shared > 9 ? "9" : shared + "");
	}

	@Override
	public String getRang()
	{
		return Rang;
	}

	@Override
	public String getBezeichnung()
	{
		return Bezeichnung;
	}

	@Override
	public String getUpDown()
	{
		return Up + ";" + Down;
	}

	@Override
	public String getSpieler()
	{
		return Spieler;
	}

	@Override
	public String getKennung()
	{
		return Kennung;
	}

	@Override
	public int getStNr()
	{
		return StartNr;
	}

	@Override
	public int getGruppe()
	{
		return Gruppe;
	}

	@Override
	public int getGegnGruppe()
	{
		return GegnGruppe;
	}

	@Override
	public String getPunkte()
	{
		// Always scales the raw value and ignores the defMP override used by getCSV and
		// getUploadString. getProzent below does the same with defProzent.
		return getMP(Punkte);
	}

	@Override
	public String getProzent()
	{
		return getIMP(Prozent);
	}

	@Override
	public double getIMPAwayBoards()
	{
		return IMPAway;
	}

	@Override
	public long getKlasse()
	{
		return parentcl.getID();
	}

	@Override
	public double getPunkteVal()
	{
		return Punkte;
	}

	@Override
	public double getProzentVal()
	{
		return Prozent;
	}

	@Override
	public int getKlassenNr()
	{
		return parentcl.getNr();
	}
}
