/*
 * Keeps one team's roster of Teilnehmer under a parent IKlasse and renders it as a CSV row or as a
 * PLY upload line. Both outputs stop at the last non-empty player and derive the flag and CP
 * strings from the players, unless setFlag or setCP stored an override. An optional ITeamInfo is
 * created by initTeamInfo from the current start number, team name and country. After that,
 * setLand(int) and setTeamname also update it. setTeamInfo copies only coach, NPC and password
 * into it.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.turnier.Teilnehmer;
import de.fenvarex.turnier.upload.Country;
import de.fenvarex.turnier.upload.DBVUploadClient;
import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.ITeamInfo;
import de.fenvarex.turnier.upload.IUplTeilnehmerUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UplTeilnehmerUnit implements IUplTeilnehmerUnit
{
	protected ITeamInfo Info = null;
	protected List<Teilnehmer> Spieler = new ArrayList<Teilnehmer>();
	protected String Teamname = "";
	protected int Startnr;
	/**
	 * -1 until a country is set. initTeamInfo passes this value on as it stands.
	 */
	protected int Land = -1;
	/**
	 * When null, getFlag computes the flag from the players; otherwise this value is returned
	 * unchanged.
	 */
	protected String Flag = null;
	protected String CP = null;

	protected IKlasse parentcl;

	public UplTeilnehmerUnit(IKlasse k)
	{
		parentcl = k;
	}

	@Override
	public String getCSV()
	{
		// Players up to the last non-empty one are written, then placeholder slots are added up to
		// eight. For example, a last index of 2 gives three player entries and five "',0,'"
		// fillers. With more than eight players the filler loop does nothing.
		String ret = Startnr + ",'" + Teamname + "','";
		for (int i = 0; i <= getlastply(); i++)
		{
			ret += Spieler.get(i) + "'," + Spieler.get(i).DBV_Nr + ",'";
		}
		for (int i = getlastply() + 1; i < 8; i++)
		{
			ret += "',0,'";
		}
		ret += getCP() + "','" + getFlag() + "'," + Land + "\n";
		return ret;
	}

	@Override
	public void setStartnr(int st)
	{
		Startnr = st;
	}

	@Override
	public void setLand(int la)
	{
		Land = la;
		if (Info != null)
			Info.setLand(Land);
	}

	@Override
	public void initTeamInfo()
	{
		// Call after setStartnr, because the start number is copied into the new UplTeamInfo and
		// later setStartnr calls do not reach it. Any earlier Info is replaced.
		Info = new UplTeamInfo(parentcl, Startnr);
		Info.setTeamname(Teamname);
		Info.setLand(Land);
	}

	@Override
	public Teilnehmer addSpieler(String name, String DBVNr, boolean showName)
	{
		return addSpieler(name, DBVNr, showName, -1);
	}

	/**
	 * A negative pos appends. A pos past the end pads with placeholder players and then appends,
	 * so t lands at index pos. For example, size 2 and pos 4 add placeholders at 2 and 3 and t at
	 * 4. Otherwise the player at pos is replaced.
	 */
	public Teilnehmer addSpieler(String name, String DBVNr, boolean showName, int pos)
	{
		Teilnehmer t = new Teilnehmer(name, DBVNr, showName);
		if (pos < 0)
			addSpieler(t);
		else
		{
			if (pos >= Spieler.size())
			{
				while (pos > Spieler.size())
				{
					Spieler.add(new Teilnehmer("", "0", true));
				}
				Spieler.add(t);
				return t;
			}
			Spieler.set(pos, t);
		}
		return t;
	}

	public void addSpieler(Teilnehmer t)
	{
		Spieler.add(t);
	}

	@Override
	public String getTeamname()
	{
		return Teamname;
	}

	@Override
	public void setTeamname(String s)
	{
		this.Teamname = s;
		if (Info != null)
			Info.setTeamname(s);
	}

	public boolean playersEmpty()
	{
		for (Teilnehmer t : Spieler)
			if (!t.isEmpty())
				return false;
		return true;
	}

	@Override
	public String getCP()
	{
		// If any non-empty player's CP differs from the first player's, every player's CP is
		// appended after the first. For example, "A" and "B" give "A;A;B". An empty result becomes
		// "0".
		if (CP != null)
			return CP;
		if (playersEmpty())
			return "0";
		String ret = Spieler.get(0).CP;
		boolean diff = false;
		for (Teilnehmer t : Spieler)
			if (!t.isEmpty() && !t.CP.equals(ret))
			{
				diff = true;
				break;
			}
		if (diff)
			for (Teilnehmer t : Spieler)
				ret += ";" + t.CP;
		if (ret.isEmpty())
			ret = "0";
		return ret;
	}

	@Override
	public String getFlag()
	{
		if (Flag != null)
			return Flag;
		String s = "";
		// Each player with showName false adds its 1-based position as a hex digit. For example,
		// hidden players at indexes 0 and 10 give "1b". If no player is hidden, the result is "0".
		for (int i = 0; i < Spieler.size(); i++)
		{
			if (!Spieler.get(i).showName)
				s += Integer.toHexString(i + 1);
		}
		if (s.isEmpty())
			s = "0";
		return s;
	}

	/**
	 * Returns the index of the last non-empty player, or -1, so the output loops skip trailing
	 * placeholders and run zero times for an empty roster.
	 */
	private int getlastply()
	{
		for (int l = Spieler.size() - 1; l >= 0; l--)
		{
			if (!Spieler.get(l).isEmpty())
				return l;
		}
		return -1;
	}

	@Override
	public String getUploadString()
	{
		String ret = "PLY " + parentcl.getID() + " " + Startnr + " " + Land + " " + getFlag() + " \"" + getCP() + "\"";
		for (int i = 0; i <= getlastply(); i++)
		{
			ret += " \"" + DBVUploadClient.stringify(Spieler.get(i).Name) + "\" " + Spieler.get(i).DBV_Nr;
		}
		ret += " \"" + DBVUploadClient.stringify(Teamname) + "\"";
		return ret;
	}

	@Override
	public ITeamInfo getTeamInfo()
	{
		return Info;
	}

	@Override
	public void setTeamInfo(ITeamInfo ti)
	{
		// Throws ClassCastException for any other ITeamInfo implementation. Team name and country
		// are not copied; they come from this unit through initTeamInfo.
		UplTeamInfo temp = (UplTeamInfo) ti;
		if (this.Info == null)
			initTeamInfo();
		this.Info.setCoach(temp.getCoach(), temp.getCoachEBL());
		Info.setNPC(temp.getNPC(), temp.getNPCEBL());
		Info.setPassword(temp.getPw());
	}

	@Override
	public List<Teilnehmer> getSpieler()
	{
		// Callers get a read-only view and must use addSpieler to change the roster.
		return Collections.unmodifiableList(Spieler);
	}

	@Override
	public void setCP(String s)
	{
		CP = s;
	}

	@Override
	public void setFlag(String s)
	{
		Flag = s;
	}

	@Override
	public int getAnzSpieler()
	{
		int ret = 0;
		for (Teilnehmer sp : Spieler)
			if (sp != null && !sp.isEmpty())
				ret++;
		return ret;
	}

	@Override
	public int getLand()
	{
		return Land;
	}

	@Override
	public int getStartnr()
	{
		return Startnr;
	}

	@Override
	public void setLand(Country c)
	{
		this.Land = c.getNum();
	}

	@Override
	public long getKlasse()
	{
		return parentcl.getID();
	}

	@Override
	public int getKlassenNr()
	{
		return parentcl.getNr();
	}
}
