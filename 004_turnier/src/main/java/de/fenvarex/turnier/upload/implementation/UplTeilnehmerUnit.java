/*
 * Holds one team entry of up to ten players for a tournament class and renders it either as a CSV
 * row or as a "PLY" upload line. Players sit in a fixed ten-slot array, and null or empty entries
 * count as free slots. The player count, last player, CP and flag values are worked out from the
 * slots on demand, unless CP or flag were set explicitly. Team name and country are mirrored into
 * a team-info object created on request, which must be created after the start number is set
 * because it is built from it.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.turnier.Teilnehmer;
import de.fenvarex.turnier.upload.Country;
import de.fenvarex.turnier.upload.DBVUploadClient;
import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.ITeamInfo;
import de.fenvarex.turnier.upload.IUplTeilnehmerUnit;

public class UplTeilnehmerUnit implements IUplTeilnehmerUnit {

	/**
	 * Null until initTeamInfo or setTeamInfo runs; the name and country setters forward to it only
	 * once it exists.
	 */
	protected ITeamInfo Info = null; //Team Info
	protected Teilnehmer Spieler[] = new Teilnehmer[10];
	protected String Teamname="";
	protected int Startnr;
	protected int Land = -1;
	protected String Flag=null;
	protected String CP = null;
	protected IKlasse parentcl;

	@Override
	public String getCSV() {
		//StNr,Team,Spieler1,DBVNr1,Spieler2,DBVNr2,...,CPs,Flags,Land
		String ret = Startnr+",'"+Teamname+"','";
		// Writes eight slot pairs unless a non-empty player sits in slot 9 or 10, in which case it
		// writes all ten; null slots give an empty name and number 0.
		for (int i=0;i<(getlastply()<8?8:Spieler.length);i++) {
			if (Spieler[i]==null) ret+="',0,'";
			else ret += Spieler[i].Name+"',"+Spieler[i].DBV_Nr+",'";
		}
		ret += getCP() + "','"+getFlag()+"',"+Land+"\n";
		return ret;
	}

	public UplTeilnehmerUnit(IKlasse klasse) {
		parentcl = klasse;
	}

	@Override
	public void setStartnr(int snr) {
		Startnr = snr;
	}

	@Override
	public void setLand(int land) {
		Land = land;
		if (Info!=null) Info.setLand(Land);
	}

	@Override
	public void initTeamInfo() {
		// Each call builds a fresh object from the current start number and replaces any earlier
		// one, so set the start number first.
		Info = new UplTeamInfo(parentcl,Startnr);
		Info.setTeamname(Teamname);
		Info.setLand(Land);
	}

	@Override
	public Teilnehmer addSpieler(String name,String DBVNr,
			boolean showName) {
		return addSpieler(name,DBVNr,showName,-1);
	}

	public Teilnehmer addSpieler(String name,String DBVNr,
			boolean showName,int pos) {
		Teilnehmer t = new Teilnehmer(name, DBVNr, showName);
		// An index outside 0..9 falls back to the first free slot instead of failing.
		if (pos<0||pos>=10) addSpieler(t);
		else Spieler[pos] = new Teilnehmer(name, DBVNr, showName);
		return t;
	}

	public void addSpieler(Teilnehmer s) {
		int i;
		// Stops at the first slot that is null or holds an empty player, so empty placeholders get
		// overwritten.
		for (i=0;i<10&&Spieler[i]!=null&&!Spieler[i].isEmpty();i++);
		if (i<10) Spieler[i]=s;
		else throw new IllegalArgumentException("Too many players");
	}

	@Override
	public String getTeamname() {
		return Teamname;
	}

	@Override
	public void setTeamname(String teamname) {
		Teamname = teamname;
		if (Info!=null) Info.setTeamname(teamname);
	}

	public boolean playersEmpty() {
		for (int i=0;i<10;i++) {
			if (Spieler[i]!=null&&!Spieler[i].isEmpty()) return false;
		}
		return true;
	}

	@Override
	public String getCP() {
		if (CP!=null) return CP;
		else {
			if (playersEmpty()) return "0";
			String ret = Spieler[0]!=null ? Spieler[0].CP : "";
			boolean diff = false;
			// Checks from slot 0, so a CP shared by every non-null player is returned once:
			// "A","A" gives "A", while "A","B" gives "A;B".
			for (int i=0;i<10;i++) {
				if (Spieler[i]!=null && !Spieler[i].CP.equals(ret)) {
					diff = true;
					break;
				}
			}
			if (diff) {
				for (int i=1;i<10;i++) {
					if (Spieler[i]!=null) ret +=";"+Spieler[i].CP;
				}
			}
			if (ret.isEmpty()) ret = "0";
			return ret;
		}
	}

	@Override
	public String getFlag() {
		if (Flag!=null) return Flag;
		else {
			String s="";
			for (int i=0;i<Spieler.length;i++) {
				if (Spieler[i]!=null) {
					// Appends the one-based slot number of each hidden player, e.g. hidden players
					// in slots 0 and 2 give "13"; with none the result is "0".
					if (!Spieler[i].showName) s+=i+1;
				}
			}
			if (s.isEmpty()) s="0";
			return s;
		}

	}

	private int getlastply() {
		// Returns the highest slot index holding a non-empty player, or -1 when there is none.
		for (int ply=9;ply>=0;ply--) {
			if (Spieler[ply]!=null && !Spieler[ply].isEmpty()) return ply;
		}
		return -1;
	}

	@Override
	public String getUploadString() {
		String ret = "PLY "+parentcl.getID()+" "+Startnr+" "+Land+" "+getFlag()+" \""+getCP()+"\"";
		// Always emits all ten name/number pairs, writing null slots as "" 0, so the line has a
		// fixed field count.
		for (int i=0;i<10;i++) {
			if (Spieler[i]==null) ret +=" \"\" 0";
			else ret += " \""+DBVUploadClient.stringify(Spieler[i].Name)+"\" "+ Spieler[i].DBV_Nr;
		}
		ret += " \""+DBVUploadClient.stringify(Teamname)+"\"";
		return ret;
	}

	@Override
	public ITeamInfo getTeamInfo() {
		return Info;
	}

	@Override
	public void setTeamInfo(ITeamInfo info) {
		// Only UplTeamInfo is accepted by this cast; only coach, NPC and password are copied, and
		// team name and country keep coming from this unit.
		UplTeamInfo temp = (UplTeamInfo) info;
		if (Info==null) initTeamInfo();
		Info.setCoach(temp.getCoach(), temp.getCoachEBL());
		Info.setNPC(temp.getNPC(), temp.getNPCEBL());
		Info.setPassword(temp.getPw());
	}

	@Override
	public Teilnehmer[] getSpieler() {
		// Returns the internal array itself, so changes made by the caller alter this unit
		// directly.
		return Spieler;
	}

	@Override
	public void setCP(String cp) {
		CP = cp;

	}

	@Override
	public void setFlag(String flag) {
		Flag = flag;
	}

	@Override
	public int getAnzSpieler() {
		int ret = 0;
		for (Teilnehmer sp : Spieler) {
			if (sp!=null && !sp.isEmpty()) ret++;
		}
		return ret;
	}

	@Override
	public int getLand() {
		return Land;
	}

	@Override
	public int getStartnr() {
		return Startnr;
	}

	@Override
	public void setLand(Country land) {
		Land = land.getNum();
	}

	@Override
	public long getKlasse() {
		return parentcl.getID();
	}
	
	@Override
	public int getKlassenNr() {
		return parentcl.getNr();
	}

}
