/*
 * Holds one team entry of a class, identified by its start number, with its players, team name,
 * country and optional CP and flag overrides, and renders it as a CSV row or a PLY upload line.
 * Each setter that changes a value, and each player addition, passes this unit to the parent
 * class's addUpdateList. Team info is created only by initTeamInfo and then kept in step with name
 * and country. Both outputs list players only up to the last non-empty one.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.ICountry;
import de.fenvarex.turnier.Teilnehmer;
import de.fenvarex.turnier.upload.DBVUploadClient;
import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.ITeamInfo;
import de.fenvarex.turnier.upload.IUplTeilnehmerUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class UplTeilnehmerUnit implements IUplTeilnehmerUnit{
	protected ITeamInfo Info=null;
	protected List<UplTeilnehmer> Spieler;
	protected String Teamname;
	protected int Startnr;
	protected ICountry Land;
	protected String Flag = null;
	protected String CP=null;
	protected IKlasse parentcl;
	public UplTeilnehmerUnit(IKlasse k, int stnr) {
		Spieler=new ArrayList<UplTeilnehmer>();
		Land = ICountry.empty(); 
		Info=null;
		Teamname="";
		parentcl=k;
		Startnr=stnr;
	}
	@Override public String getCSV(){ //Nr Teamname Spieler1 PlNr1 ... CP Flag Land
		String ret=Startnr+",'"+Teamname+"','";
		for (int i=0;i<=getlastply();i++){
			ret+=Spieler.get(i).getName()+"',"+Spieler.get(i).getUplPlNr()+",'";
		}
		// The CSV row is padded to eight player slots; with the last non-empty player at index 2,
		// three players are written followed by five empty slots.
		for (int i=getlastply()+1;i<8;i++) {
			ret+="',0,'";
		}
		ret+=getCP()+"','"+getFlag()+"',"+Land.getNum()+"\n";
		return ret;
	}
	@Override public void initTeamInfo() {
		Info=new UplTeamInfo(parentcl,Startnr);
		Info.setTeamname(Teamname);
		Info.setLand(Land);
	}
	@Override public Teilnehmer addSpieler(String name, String DBVNr,boolean showName) {
		return addSpieler(name, DBVNr,showName, -1);
	}
	/**
	 * A negative pos appends. A pos past the end pads with empty placeholders, so with size 1 and
	 * pos 3 the slots at 1 and 2 get placeholders and the player lands at 3. Otherwise the player
	 * at pos is replaced.
	 */
	public Teilnehmer addSpieler(String name, String DBVNr,boolean showName, int pos) {
		UplTeilnehmer t = new UplTeilnehmer(this,name,DBVNr,false);
		if (pos<0) addSpieler(t);
		else if (pos >= Spieler.size()){
			while (pos>Spieler.size()) Spieler.add(new UplTeilnehmer(this,"","0",true));
			Spieler.add(t);
		}
		else /* pos < Spieler.size() */{
			Spieler.set(pos,t);
		}
		t.setShowName(showName);
		addToUpdateList();
		return t;
	}
	public void addSpieler(UplTeilnehmer t) {
		Spieler.add(t);
		addToUpdateList();
	}
	
	@Override public Teilnehmer getSpieler(int pos) {return Spieler.get(pos);}
	@Override public String getTeamname() {return Teamname;}
	@Override public void setTeamname(String s) {
		if (!s.equals(Teamname)) addToUpdateList();
		Teamname=s;
		if (Info!=null) Info.setTeamname(s);
	}
	public boolean playersEmpty(){
		return Spieler.stream().allMatch(s->s.isEmpty());
	}
	@Override public String getCP() {
		if (CP != null) return CP;
		// Two distinct values are enough to tell whether the non-empty players have none, one or
		// several different CPs.
		String[] cpa=Spieler.stream().filter(s->!s.isEmpty()).map(s->s.getCP()).distinct().limit(2).toArray(i->new String[i]);
		if (cpa.length==0) return "0";
		if (cpa.length==1) return cpa[0];
		// With differing CPs, every player's CP is joined with ";" in list order, empty players
		// included.
		return Spieler.stream().map(s->s.getCP()).collect(Collectors.joining(";"));
	}
	@Override public String getFlag() {
		if (Flag != null) return Flag;
		String s="";
		for (int i=0;i<Spieler.size();i++){
			// Positions are 1-based.
			if (!Spieler.get(i).showName()) s+=DBVClient.parseExtendedHex(i+1); //Nummern aller Spieler, deren Name nicht angezeigt wird; 0 wenn keiner
		}
		if (s.isEmpty()) s="0";
		return s; 
	}
	/**
	 * Returns -1 when every player is empty, so the output loops write no players.
	 */
	private int getlastply(){
		for (int l=Spieler.size()-1;l>=0;l--){
			if (!Spieler.get(l).isEmpty()) return l;
		}
		return -1;	
	}
	@Override public String getUploadString() {
		String ret="PLY "+parentcl.getID()+" "+Startnr+" "+Land.getUplVal()+" "+getFlag()+" \""+getCP()+"\"";
		for (int i=0;i<=getlastply();i++){
			ret+=" \""+DBVUploadClient.stringify(Spieler.get(i).getName())+"\" "+Spieler.get(i).getUplPlNr();
		}
		// The team name is cut to MAX_CHAR_TEAMNAME characters before it is stringified.
		ret+=" \""+DBVUploadClient.stringify(Teamname.substring(0, Math.min(Teamname.length(),MAX_CHAR_TEAMNAME)))+"\"";
		return ret;
	}
	@Override public ITeamInfo getTeamInfo() {return Info;}

	@Override public void setTeamInfo(ITeamInfo ti) {
		// Only coach, NPC and password are copied from ti; name and country come from this unit
		// through initTeamInfo.
		UplTeamInfo temp=(UplTeamInfo)ti;
		if (Info==null) initTeamInfo();
		Info.setCoach(temp.getCoach(),temp.getCoachEBL());
		Info.setNPC(temp.getNPC(),temp.getNPCEBL());
		Info.setPassword(temp.getPw());
	}
	@Override public List<Teilnehmer> getSpieler() {return Collections.unmodifiableList(Spieler);}
	@Override public void setCP(String s) {
		// The comparison uses the effective CP, so setting the derived value marks nothing, but it
		// still becomes a fixed override.
		if (!s.equals(getCP())) addToUpdateList();
		CP = s;
	}
	@Override public void setFlag(String s) {
		// Same rule as setCP, against the effective flag.
		if (!getFlag().equals(s)) addToUpdateList();
		Flag = s;
	}
	@Override public int getAnzSpieler() {
		int ret=0;
		for (Teilnehmer sp:Spieler){
			if (sp!=null && !sp.isEmpty()) ret++;
		}
		return ret;
	}

	@Override public ICountry getLand() {return Land;}
	@Override public int getStartnr() {return Startnr;}
	@Override 
	public void setLand(ICountry la) {
		// A null country is replaced, so Land never becomes null.
		if(la==null) {la=ICountry.empty();}
		if(!Land.equals(la)) {addToUpdateList();}
		Land=la;
		if(Info!=null) {Info.setLand(Land);}
	}
	@Override public long getKlassenID(){return parentcl.getID();}
	@Override public int getKlassenNr() {return parentcl.getNr();}

	private void addToUpdateList() {
		parentcl.addUpdateList(this);
	}
	
	@Override
	public IKlasse getKlasse(){
		return parentcl;
	}
}
