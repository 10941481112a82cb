/*
 * Holds one team entry of a tournament download: its class, start number, country, flag, CP
 * string, player list and the SSP, CO and Adj scores. getByDownload parses a PLY line into an
 * instance, and getUploadString writes the same format back. When the team-level CP string is
 * empty, getCP rebuilds it from the players. GetJSON, GetSumCP and getAnzSpieler read the player
 * list and pass over empty entries. GetUploadTeamString returns an empty string until InitTeamInfo
 * has created Info.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.DBVTurnierClient;
import de.fenvarex.turnier.ICountry;
import de.fenvarex.turnier.ITeilnehmerUnit;
import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.Teilnehmer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TeilnehmerUnit implements Serializable, ITeilnehmerUnit
{
	private static final long serialVersionUID = 1L;
	public TeamInfo Info = null;
	public List<DTeilnehmer> Spieler = new ArrayList<DTeilnehmer>();
	public String Teamname = "";
	public String Flag = "";
	public String CP = "";
	public long Klasse;
	public String Pass="";
	double SSP,CO,Adj;
	/**
	 * Land is -1 when no country is set; GetJSON then leaves the "Land" key out.
	 */
	public int Startnr,  Land=-1;
	int brdcount;
	/**
	 * getByDownload sets this to true only when the CP string holds a single value that is neither
	 * "0" nor empty.
	 */
	private boolean cpCheck=false;
	/**
	 * The groups are class, start number, country (digits and hyphens, so -1 fits), flag, CP list,
	 * repeated quoted-name/number pairs, and team name.
	 */
	protected static Pattern downloadPattern = Pattern.compile("PLY (\\d+) (\\d+) ([\\d-]+) (0|[1-9a-z]+) \"([\\d;:]*)\" ((?:\"[^\"]*\" \\d+ )+)\"([^\"]*)\"");
	protected static Pattern playerPattern = Pattern.compile("\"([^\"]*)\" (\\d+) ");
 	public void InitTeamInfo()
	{
		Info = new TeamInfo();
		Info.StartNr = Startnr;
		Info.Teamname = Teamname;
		Info.Land = Land;
	}
	
	public boolean containsPlayer(String dbvnr)
	{
		for (DTeilnehmer dt : Spieler)
		{
			// DBVNr is compared as text, so dbvnr must be written exactly as the string form of
			// getDBVNr.
			if (dt!=null && (dt.getDBVNr() + "").equals(dbvnr)) return true;
		}
		 return false;
	}
	
	/**
	 * @return the sSP
	 */
	public double getSSP() {
		return SSP;
	}
	/**
	 * @return the cO
	 */
	public double getCO() {
		return CO;
	}
	/**
	 * @return the adj
	 */
	public double getAdj() {
		return Adj;
	}
	
	/**
	 * Locale.US keeps a dot as the decimal separator. For example, 7.5 gives "7.5" for the IMP and
	 * SP25 kinds and "7.50" for SP20; every other kind uses Double.toString.
	 */
	public String getSSPString(ScoringType.Scoreart sc)
	{
		switch (sc)
		{
		case CrossIMPs:
		case TotalIMPs:
		case TeamIMPs:
		case TeamSP25:
			return String.format(Locale.US,"%.01f",SSP);
		case TeamSP20:
			return String.format(Locale.US,"%.02f",SSP);
		default:
			return SSP+"";	
		}
	}
	
	public String getCOString(ScoringType.Scoreart sc)
	{
		switch (sc)
		{
		case CrossIMPs:
		case TotalIMPs:
		case TeamIMPs:
		case TeamSP25:
			return String.format(Locale.US,"%.01f",CO);
		case TeamSP20:
			return String.format(Locale.US,"%.02f",CO);
		default:
			return CO+"";	
		}
	}
	
	public String getAdjString(ScoringType.Scoreart sc)
	{
		switch (sc)
		{
		case CrossIMPs:
		case TotalIMPs:
		case TeamIMPs:
		case TeamSP25:
			return String.format(Locale.US,"%.01f",Adj);
		case TeamSP20:
			return String.format(Locale.US,"%.02f",Adj);
		default:
			return Adj+"";	
		}
	}
	
	/**
	 * Returns the index of the last non-empty player, or -1 if the list is empty or holds only
	 * empty players. Empty players before that index are still written by GetJSON.
	 */
	private int getlastply()
	{
		int l=Spieler.size()-1;
		while (l>=0)
		{
			if (!Spieler.get(l).isEmpty()) return l;
			l--;
		}
		return -1;
	}
	
	public String GetJSON()
	{
		StringBuilder ret = new StringBuilder();
		ret.append("{\"Teamname\":\"");
		ret.append(DBVClient.escapeJSON(Teamname));
		ret.append("\",\"Adj\":");
		ret.append(Adj);
		ret.append(",\"CO\":");
		ret.append(CO);
		if (Land != -1)
		{
			ret.append(",\"Land\":");
			ret.append(Land);
		}
		ret.append(",\"CPGes\":");
		ret.append(GetSumCP());
		ret.append(",\"Startnr\":");
		ret.append(Startnr);
		ret.append(",\"Spieler\":[");
		for (int i=0; i<=getlastply(); i++)
			ret.append(Spieler.get(i).GetJSON()).append(",");
		// When no player was written, a dummy comma goes in so the cut below removes it instead of
		// the '['. The result is then "Spieler":[].
		if (getlastply() == -1) ret.append(",");
		ret = new StringBuilder(ret.substring(0, ret.length()-1));
		ret.append("]}");
		return ret.toString();
	}
	
	static TeilnehmerUnit getByDownload(String cur)
	{
		TeilnehmerUnit tres = new TeilnehmerUnit();
		Matcher m = downloadPattern.matcher(cur);
		// The line must match the pattern; otherwise the group calls below throw
		// IllegalStateException.
		m.find();
		tres.Klasse = Long.parseLong(m.group(1));
		tres.Startnr = Integer.parseInt(m.group(2));
		tres.Land = Integer.parseInt(m.group(3));
		tres.Flag = m.group(4);
		tres.CP = m.group(5);
		// Only the part before the first ':' is kept as the CP list.
		if (tres.CP.contains(":")) tres.CP=tres.CP.substring(0, tres.CP.indexOf(':'));	
		String[] cp = tres.CP.split(";");
		// "".split(";") yields one empty element, so an empty CP string leaves the check off.
		tres.cpCheck = (cp.length==1 && !cp[0].equals("0") && !cp[0].isEmpty());
		tres.Teamname = DBVTurnierClient.unstringify(m.group(7));
		Matcher plym = playerPattern.matcher(m.group(6));
		int i=0;
		while (plym.find())
		{
			// With several CP values each player gets its own by position, and "0" once the list
			// runs out; "3;5" with three players gives 3, 5, 0. With a single value, every player
			// gets that value.
			tres.Spieler.add(new DTeilnehmer(DBVTurnierClient.unstringify(plym.group(1)), plym.group(2), cp.length>1?(cp.length<=i?"0":cp[i]):cp[0]));
			i++;
		}
		return tres;
	}
	
	public String GetNamenString(String betw)
	{
		String ret="";
		for (DTeilnehmer t : Spieler)
		{
			if (!t.getName().equals(""))
				ret += betw + t.getName();
		}
		// Each name is prefixed with betw, so the first separator is cut off here.
		return ret.isEmpty() ? "" : ret.substring(betw.length());
	}
	
	public int GetSumCP()
	{
		int retsum=0;
		for (DTeilnehmer t : Spieler)
		{
		    if (t != null && !t.isEmpty() && !t.getCP().isEmpty())
		        retsum += Integer.parseInt(t.getCP());
		}
		return retsum;

	}
	
	public String GetUploadTeamString()
	{
		if (Info == null) return "";
		return Info.GetUploadString();
	}

	@Override
	public String getCP() {
		// When CP is empty, the string is built from the players: one value if all share it,
		// otherwise every value joined by ';' in list order, e.g. "3;5;0". At least one player
		// must exist.
		if (!CP.equals("")) return CP;
		String ret=Spieler.get(0).getCP();
		boolean diff = false;
		for (Teilnehmer t : Spieler)
		{
			if (!t.getCP().equals(ret))
			{
				diff = true;
				break;
			}
		}
		if (diff)
			for (int i = 1; i < Spieler.size(); i++){
				if (Spieler.size()>i)ret+=";"+Spieler.get(i).getCP();
			}
		return ret;
	}
	public long Klasse()
	{
		return Klasse;
	}
	
	public void setKlasse(long KlID)
	{
		Klasse=KlID;
	}

	@Override
	public void setTeamname(String s) {
		Teamname = s;		
	}

	@Override
	public void setLand(ICountry la) {
		Land = la.getNum();		
	}

	@Override
	public String getTeamname() {
		return Teamname;
	}
	
	@Override
	public void setFlag(String s)
	{
		Flag=s;
	}
	

	@Override
	public String getFlag()
	{
		return Flag;
	}

	@Override
	public List<Teilnehmer> getSpieler() {
		// Returns a read-only view; changes made through it throw UnsupportedOperationException.
		return Collections.unmodifiableList((List<? extends Teilnehmer>) Spieler);
	}
	
	@Override
	public int getAnzSpieler() {
		int ret=0;
		for (Teilnehmer sp : Spieler)
		{
			if (sp != null && !sp.isEmpty()) ret++;
		}
		return ret;
	}

	@Override
	public Teilnehmer addSpieler(String name, String DBVNr, boolean showName) {
		DTeilnehmer t = new DTeilnehmer(name, DBVNr, showName);
		Spieler.add(t);
		return t;
	}

	@Override
	public ICountry getLand() {
		return ICountry.getByNum(Land);
	}

	@Override
	public int getStartnr() {
		return Startnr;
	}

	
	boolean shouldCheckCP()
	{
		return cpCheck;
	}

	public void setCPCheck(boolean shouldcheck)
	{
		cpCheck=shouldcheck;
	}
	
	void resetBoardCounts()
	{
		for (int i=0; i<Spieler.size(); i++)
		{
			Spieler.get(i).brdcount = 0;
		}
	}


	public String getUploadString()
	{
		// Produces the PLY line format that getByDownload parses, using getCP for the CP field.
		String ret="PLY "+Klasse+" "+Startnr+" "+Land+" "+getFlag()+" \""+getCP()+"\"";
		for (Teilnehmer t : Spieler)
			ret+=" \""+t.getName()+"\" "+t.getDBVNr();
		ret += " \""+Teamname+"\"";
		return ret;
	}

	@Override
	public Teilnehmer getSpieler(int pos) {
		return Spieler.get(pos);
	}

}
