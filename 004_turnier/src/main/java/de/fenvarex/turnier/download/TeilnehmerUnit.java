/*
 * Holds one team entry of a tournament class: Klasse, start number, Land, flag, CP text and a list
 * of player records. getByDownload builds an instance from a "PLY" text line and splits its CP
 * field into per-player values. getUploadString writes the fields back in the same order with
 * exactly ten player slots. GetJSON, GetSumCP and getAnzSpieler read the player list. The SSP, CO
 * and Adj values are set outside these methods and are formatted here according to the scoring
 * type.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.DBVTurnierClient;
import de.fenvarex.turnier.ITeilnehmerUnit;
import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.Teilnehmer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TeilnehmerUnit implements Serializable, ITeilnehmerUnit {

	private static final long serialVersionUID = 1L;
	public long Klasse;
	public TeamInfo Info = null;
	public List<DTeilnehmer> Spieler = new ArrayList<DTeilnehmer>();
	public String Teamname = "";
	public String Flag = "";
	public String CP = "";
	public String Pass = "";

	double SSP;
	double CO;
	double Adj;
	public int Startnr;
	public int Land = -1;
	int brdcount;
	private boolean cpCheck = false;
	
	/**
	 * Groups: 1 Klasse, 2 Startnr, 3 Land (digits and '-'), 4 Flag ("0" or hex digits 1-9a-f), 5
	 * quoted CP made of digits, ';' and ':', 6 one or more quoted name plus number pairs each
	 * followed by a space, 7 quoted team name, e.g. PLY 3 12 -1 0 "5;7" "Anna" 1234 "Ben" 5678
	 * "Team".
	 */
	protected static Pattern downloadPattern = Pattern.compile("PLY (\\d+) (\\d+) ([\\d-]+) (0|[1-9a-f]+) \"([\\d;:]*)\" ((?:\"[^\"]*\" \\d+ )+)\"([^\"]*)\"");
	protected static Pattern playerPattern = Pattern.compile("\"([^\"]*)\" (\\d+) ");
	public void InitTeamInfo(){
		Info = new TeamInfo();
		Info.StartNr = Startnr;
		Info.Teamname = Teamname;
		Info.Land = Land;
	}
	public boolean containsPlayer(String dbvnr){
		for (DTeilnehmer dt : Spieler) {
			if (dt != null && dt.DBV_Nr.equals(dbvnr))
				return true;
		}
		return false;
	}
	public double getSSP(){
		return SSP;
	}
	public double getCO(){
		return CO;
	}
	public double getAdj(){
		return Adj;
	}
	/**
	 * IMP types and TeamSP25 get one decimal and TeamSP20 gets two, so SSP 17.456 gives "17.5" or
	 * "17.46". Locale.US keeps '.' as the separator. Other types use Double.toString. getCOString
	 * and getAdjString apply the same rules to CO and Adj.
	 */
	public String getSSPString(ScoringType.Scoreart sc){
		switch (sc) {
			case CrossIMPs:
			case TotalIMPs:
			case TeamIMPs:
			case TeamSP25:
				return String.format(Locale.US, "%.01f", SSP);
			case TeamSP20:
				return String.format(Locale.US, "%.02f", SSP);
			default:
				return SSP + "";
		}
	}
	public String getCOString(ScoringType.Scoreart sc){
		switch (sc) {
			case CrossIMPs:
			case TotalIMPs:
			case TeamIMPs:
			case TeamSP25:
				return String.format(Locale.US, "%.01f", CO);
			case TeamSP20:
				return String.format(Locale.US, "%.02f", CO);
			default:
				return CO + "";
		}
	}
	public String getAdjString(ScoringType.Scoreart sc){
		switch (sc) {
			case CrossIMPs:
			case TotalIMPs:
			case TeamIMPs:
			case TeamSP25:
				return String.format(Locale.US, "%.01f", Adj);
			case TeamSP20:
				return String.format(Locale.US, "%.02f", Adj);
			default:
				return Adj + "";
		}
	}
	/**
	 * Index of the last non-empty player, or -1 if there is none; GetJSON stops there so trailing
	 * empty slots are left out.
	 */
	private int getlastply() {
		for (int l = Spieler.size() - 1; l >=0; l--) {
			if(!Spieler.get(l).isEmpty()) return l;
		}
		return -1;
	}
	public String GetJSON(){
		StringBuilder ret = new StringBuilder("{\"Teamname\":\"").append(DBVClient.escapeJSON(Teamname)).append("\",\"Adj\":").append(Adj).append(",\"CO\":").append(CO);
		if (Land != -1)		ret.append(",\"Land\":").append(Land);
		ret.append(",\"CPGes\":").append(GetSumCP()).append(",\"Startnr\":").append(Startnr).append(",\"Spieler\":[");
		for (int i = 0; i < getlastply() + 1; i++) {
			ret.append(Spieler.get(i).GetJSON()).append(",");		
		}
		// With no players, the extra comma is what the substring below removes, so "[," becomes
		// "[" and the list closes as "[]" instead of the '[' being cut off.
		if (getlastply() == -1) 	ret.append(",");	
		return ret.substring(0, ret.length() - 1) + "]}";
	}
	static TeilnehmerUnit getByDownload(String cur) {
		TeilnehmerUnit tres = new TeilnehmerUnit();
		Matcher m =  downloadPattern.matcher(cur); 
		m.find();
		tres.Klasse = Long.parseLong(m.group(1));
		tres.Startnr = Integer.parseInt(m.group(2));
		tres.Land = Integer.parseInt(m.group(3));
		tres.Flag = m.group(4);
		tres.CP = m.group(5);
		// Only the text before the first ':' is kept as CP.
		if(tres.CP.contains(":"))
			tres.CP = tres.CP.substring(0, tres.CP.indexOf(':'));
		String[] cp = tres.CP.split(";");
		// Per-player CP checking stays on only when there is at most one CP value.
		tres.cpCheck = cp.length < 2;
		tres.Teamname = DBVTurnierClient.unstringify(m.group(7));
		Matcher plym = playerPattern.matcher(m.group(6));
		int i = 0;
		while(plym.find()){
			// With several CP values, player i gets cp[i], or "0" once the list runs out; with a
			// single value every player shares cp[0]. Example: CP "5;7" and three players gives 5,
			// 7, 0.
			tres.Spieler.add(new DTeilnehmer(DBVTurnierClient.unstringify(plym.group(1)), plym.group(2), cp.length > 1 ? (cp.length <= i  ?"0": cp[i]): cp[0]));
			i++;
		}
		return tres;
	}
	/**
	 * Puts betw in front of each non-empty name and then strips the first one, so names Anna and
	 * Ben with ", " give "Anna, Ben".
	 */
	public String GetNamenString(String betw){
		String ret = "";
		for (DTeilnehmer t : Spieler) {
			if(!t.Name.equals("")) ret += betw + t.Name;  
		}
		return ret.isEmpty() ? ret : ret.substring(betw.length());
	}
	/**
	 * A stored CP wins; otherwise it is rebuilt from at most ten players: "5" when all of them
	 * agree, or every value joined by ';', such as "5;7", when any differs.
	 */
	@Override
	public String getCP() {
		if(!CP.equals(""))
			return CP;
		String ret = Spieler.get(0).CP;
		boolean diff = false;
		for (int i = 0; i < 10; i++) {
			if (Spieler.size() > i && !Spieler.get(i).CP.equals(ret)) {
				diff  =true;
				break;
			}			
		}
		if (diff) {
			for (int i = 1; i < 10; i++) {
				if (Spieler.size() > i)	ret += ";" + Spieler.get(i).CP;			
			}
			return ret;
		} else return ret;
	}
	/**
	 * Skips null and empty players and blank CP values and adds up the rest as integers.
	 */
	public int GetSumCP() {
		int retsum = 0;
		for (DTeilnehmer t: Spieler){
			if(t == null || t.isEmpty() || t.CP.isEmpty()) continue;
			retsum = retsum + Integer.parseInt(t.CP);
		}
		return retsum;
	}
	public String GetUploadTeamString(){
		if (Info == null)
			return "";
		return Info.GetUploadString();
	}
	public long Klasse() {
		return Klasse;
	}
	
	public void setKlasse(long KlID){
		Klasse = KlID;
	}
	@Override
	public void setTeamname(String s) {
		Teamname = s;
	}
	@Override
	public void setLand(int la) {
		Land = la;
	}
	@Override
	public String getTeamname() {
		return Teamname;
	}
	@Override
	public void setFlag(String s) {
		Flag = s;
	}
	@Override
	public String getFlag() {
		return Flag;
	}
	@Override
	public Teilnehmer[] getSpieler() {
		// The ten-slot array receives the list when it has ten or fewer entries. Null slots are
		// replaced with empty players, so callers get at least ten non-null entries.
		DTeilnehmer[] dt = Spieler.toArray(new DTeilnehmer[10]);
		for (int i = 0; i < dt.length; i++) {
			if (dt[i] == null) dt[i] = new DTeilnehmer();
		}
		return dt;
	}
	@Override
	public int getAnzSpieler() {
		int ret = 0;
		for (Teilnehmer sp : Spieler) {
			if(sp != null && !sp.isEmpty())
				ret++;
		}
		return ret;
	}
	@Override
	public Teilnehmer addSpieler(String name, String DBVNr, boolean showName) {
		DTeilnehmer t = new  DTeilnehmer(name, DBVNr, showName);
		Spieler.add(t);
		return t;
	}
	@Override
	public int getLand() {
		return Land;
	}
	@Override
	public int getStartnr() {
		return Startnr;
	}
	boolean shouldCheckCP() {
		return this.cpCheck;
	}

	public void setCPCheck(boolean shouldcheck){
		cpCheck = shouldcheck;
	}
	public String getUploadString() {
		String ret = "PLY " + Klasse + " " + Startnr + " " + Land + " " + getFlag() + " \"" + getCP() + "\"";
		// Always emits ten player slots, writing "" 0 for missing ones, so the line keeps the
		// shape that downloadPattern reads back.
		for (int i = 0; i < 10; i++) {
			if(Spieler.size() <= i)
				ret += " \"\" 0";
			else
				ret += " \"" + Spieler.get(i).Name + "\" " + Spieler.get(i).DBV_Nr;
		}
		ret += " \"" + Teamname + "\"";
		return ret;
	}

	
}
