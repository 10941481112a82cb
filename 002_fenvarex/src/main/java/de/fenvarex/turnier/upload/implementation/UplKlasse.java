/*
 * Holds the data of one tournament class: participants, rounds (Durchgaenge), class-level Butler
 * and final results, and directors, together with the lists that track pending uploads and
 * updates. getCSV flattens the whole object tree into sections, collecting the children of all
 * rounds first and then writing each kind of row in turn. preparetoUpload fills UPLList with every
 * uploadable object in a fixed order, and Update sends that list, then UpdateList, then re-uploads
 * the penalties of each round recorded in updatePenRnds. Round-based methods find a round by its
 * number through GetRndIndxByNr, not by its list position.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.ConnectionManager;
import de.fenvarex.DBVError;
import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.upload.DBVUploadClient;
import de.fenvarex.turnier.upload.IBidding;
import de.fenvarex.turnier.upload.IBoard;
import de.fenvarex.turnier.upload.IBoardRes;
import de.fenvarex.turnier.upload.ICardPlay;
import de.fenvarex.turnier.upload.IDirector;
import de.fenvarex.turnier.upload.IDurchgang;
import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.IMatch;
import de.fenvarex.turnier.upload.IPenalty;
import de.fenvarex.turnier.upload.ISegment;
import de.fenvarex.turnier.upload.ITurnierRes;
import de.fenvarex.turnier.upload.IUplTeilnehmerUnit;
import de.fenvarex.turnier.upload.IUploadable;
import de.fenvarex.turnier.upload.UplTurnier;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Hier werden alle nötigen Daten für eine Turnierklasse gespeichert und für Änderungen vorgehalten (über UploadList-Mechanismus).
 */
public class UplKlasse implements IKlasse{
	/**
	 * Final results ("E") and Butler results ("B"), filled by createFinRes/createButlerRes, or by
	 * addErgebnis/addButler, which skip entries already present according to equals.
	 */
	private List<ITurnierRes> Endergebnis=new ArrayList<ITurnierRes>();
	private List<ITurnierRes> EndButler=new ArrayList<ITurnierRes>();
	protected List<IDurchgang> Durchgaenge=new ArrayList<IDurchgang>();
	private List<IUplTeilnehmerUnit> Spieler=new ArrayList<IUplTeilnehmerUnit>();

	private List<IUploadable> UpdateList=new ArrayList<>();//Liste mit zu updatenden Elementen (Strafen werden über updatePenRnds behandelt)
	protected List<IDirector> directors=new ArrayList<IDirector>();//Liste mit Wertungsleitern
	protected List<IUploadable> UPLList=null;//wird für Initialupload genutzt
	/**
	 * Round numbers, not list indices, whose penalties Update deletes on the server and uploads
	 * again; addUpdateList stores each number only once.
	 */
	private List<Integer> updatePenRnds=new ArrayList<Integer>();

	protected int Nr,AnzDurchgaenge,Tische;
	protected ScoringType type;
	protected String Bezeichnung;
	protected String Program;
	protected int Top;
	protected int CPFaktor;
	protected int Flag=0;
	protected long ID=0;
	
	/**
	 * getCSV writes these flags inverted (true gives 0), while getUploadString writes true as 1.
	 */
	protected boolean Gescort=false,Geprueft=false;
	protected boolean shouldupl=true;
	protected Date Scorezeit=null;
	
	protected UplTurnier parenttur;
	
	public UplKlasse(UplTurnier t, int nr){
		Nr=nr;
		parenttur=t;
	}

	@Override
	public String getCSV() {
		String ret="#Klassen\n";
		// Header row of the class; a null Scorezeit is written as the zero timestamp literal, and
		// Gescort=true, Geprueft=false gives ",0,1," in those two columns.
		ret+=getNr()+",'"+getBezeichnung()+"',"+getAnzDurchgaenge()+",'"+type.getArtString()+"',"+type.getScoreIntVal()+","+getCPFaktor()+","+getTische()+","+getTop()+",'"+getProgram()+"',"+(Scorezeit==null?"'0000-00-00 00:00:00'":"'"+getSQLScorezeit()+"'")+","+(Gescort?0:1)+","+(Geprueft?0:1)+","+getFlag()+"\n";
		List<IMatch> ma=new ArrayList<>();
		List<ISegment> se=new ArrayList<>();
		List<ITurnierRes> re=new ArrayList<>();
		List<IPenalty> pe=new ArrayList<>();
		List<IBoard> bo=new ArrayList<>();
		List<IBoardRes> be=new ArrayList<>();
		List<IBidding> bid=new ArrayList<>();
		List<ICardPlay> play=new ArrayList<>();
		// Results are gathered in this order: class Butler, class final results, then for each
		// round its Butler, DuRes and ZwRes, all printed together under #Ergebnisse.
		re.addAll(getButler());
		re.addAll(getErgebnis());
		ret+="#Spieler\n";
		for(IUplTeilnehmerUnit tu:Spieler)ret+=tu.getCSV();
		ret+="#Durchgang\n";
		for(IDurchgang pd:getDurchgaenge()){
			pd.getCSV();
			re.addAll(pd.getButler());
			re.addAll(pd.getDuRes());
			re.addAll(pd.getZwRes());
			ma.addAll(pd.getMatches());
			// Segments are collected per match, and bidding and card play per board result, so
			// every section lists the child rows of all rounds after all round rows have been
			// written.
			for(IMatch m:pd.getMatches())se.addAll(m.getSegments());
			bo.addAll(pd.getBoards());
			for(IBoard br:pd.getBoards()){
				be.addAll(br.getBoardRes());
				for(IBoardRes bres:br.getBoardRes()){
					bid.addAll(bres.getBidding());
					play.addAll(bres.getCardPlays());
				}
			}
			pe.addAll(pd.getStrafen());
			ret+=pd.getCSV();
		}
		ret+="#Kaempfe\n";
		for(IMatch m:ma)ret+=m.getCSV();
		ret+="#Segmente\n";
		for(ISegment m:se)ret+=m.getCSV();
		ret+="#Verteilungen\n";
		for(IBoard m:bo)ret+=m.getCSV();
		ret+="#Boards\n";
		for(IBoardRes m:be)ret+=m.getCSV();
		// Penalty rows follow the board results inside the #Boards section, with no header of
		// their own.
		for(IPenalty m:pe)ret+=m.getCSV();
		ret+="#Ergebnisse\n";
		for(ITurnierRes m:re)ret+=m.getCSV();
		ret+="#Reizung\n";
		for(IBidding b:bid)ret+=b.getCSV();
		ret+="#Abspiel\n";
		for(ICardPlay p:play)ret+=p.getCSV();
		return ret;
	}

	@Override
	public List<IUploadable> getUPLList() {
		// Returns null, not an empty list, when preparetoUpload or addToUPL has not run yet;
		// otherwise it returns a read-only view of the live list.
		if(UPLList==null)return null;
		return Collections.unmodifiableList(UPLList);
	}

	@Override
	public void clean() {
		// Drops rounds without boards, and for non-pair scoring types also rounds without matches;
		// i-- makes the shifted-in next round get checked, e.g. rounds [1,2,3] with round 2 empty:
		// remove index 1, i returns to 0, then index 1 now holds round 3.
		for (int i=0;i<Durchgaenge.size();i++){
			IDurchgang d=Durchgaenge.get(i);
			if ((!type.isPair()&&d.getMatches().isEmpty())||d.getBoards().isEmpty()){
				Durchgaenge.remove(i);
				i--;
			}
		}
	}

	protected String getSQLScorezeit(){
		if (Scorezeit!=null){
			// Formats in UTC, so a Date at 14:30 CET becomes "…13:30:00"; null yields the zero
			// literal.
			DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			return df.format(Scorezeit);
		} else return "0000-00-00 00:00:00";
	}

	@Override
	public void preparetoUpload() {
		// Replaces any earlier list. The order is participants with their team info, rounds, class
		// results, per-round results, penalties, boards, matches, segments, board results,
		// bidding, card plays, and UploadParts receives the objects in that order.
		UPLList=new ArrayList<>();
		
		UPLList.addAll(getTeilnehmer());
		for(IUplTeilnehmerUnit tu:getTeilnehmer()){
			if(tu.getTeamInfo()!=null)UPLList.add(tu.getTeamInfo());
		}
		UPLList.addAll(getDurchgaenge());
		UPLList.addAll(EndButler);
		UPLList.addAll(Endergebnis);
		ArrayList<IBoard> boards=new ArrayList<>();
		ArrayList<IPenalty> pens=new ArrayList<>();
		ArrayList<IMatch> mtcs=new ArrayList<>();
		for(IDurchgang d:Durchgaenge){
			UPLList.addAll(d.getZwRes());
			UPLList.addAll(d.getButler());
			UPLList.addAll(d.getDuRes());
			pens.addAll(d.getStrafen());
			boards.addAll(d.getBoards());
			mtcs.addAll(d.getMatches());
		}
		UPLList.addAll(pens);
		UPLList.addAll(boards);
		UPLList.addAll(mtcs);
		for(IMatch m:mtcs)UPLList.addAll(m.getSegments());
		ArrayList<IBidding> bid=new ArrayList<>();
		ArrayList<ICardPlay> cards=new ArrayList<>();
		for(IBoard b:boards){
			UPLList.addAll(b.getBoardRes());
			for(IBoardRes br:b.getBoardRes()){
				bid.addAll(br.getBidding());
				cards.addAll(br.getCardPlays());
			}
		}
		UPLList.addAll(bid);
		UPLList.addAll(cards);
	}

	@Override
	public List<DBVError> UploadRnd(int rnd, ConnectionManager cm) {
		ArrayList<IUploadable> upls=new ArrayList<>();
		// rnd must be the number of a stored round; for an unknown number GetRndIndxByNr returns
		// -1 and get(-1) throws IndexOutOfBoundsException.
		IDurchgang temp=Durchgaenge.get(GetRndIndxByNr(rnd));
		upls.add(temp);
		upls.addAll(temp.getZwRes());
		upls.addAll(temp.getButler());
		upls.addAll(temp.getDuRes());
		// Unlike preparetoUpload, this puts boards before matches and penalties, and covers only
		// the objects of this one round.
		upls.addAll(temp.getBoards());
		upls.addAll(temp.getMatches());
		upls.addAll(temp.getStrafen());
		for(IMatch m:temp.getMatches())upls.addAll(m.getSegments());
		ArrayList<IBidding> bid=new ArrayList<>();
		ArrayList<ICardPlay> cards=new ArrayList<>();
		for(IBoard b:temp.getBoards()){
			upls.addAll(b.getBoardRes());
			for(IBoardRes br:b.getBoardRes()){
				bid.addAll(br.getBidding());
				cards.addAll(br.getCardPlays());
			}
		}
		upls.addAll(bid);
		upls.addAll(cards);
		return DBVUploadClient.UploadParts(cm,upls);
	}
	
	public void addToUPL(IUploadable up){
		// Created lazily, so objects can be queued before or without preparetoUpload.
		if(UPLList==null)UPLList=new ArrayList<>();
		UPLList.add(up);
	}
	
	@Override
	public void clearUPLList(){
		if(UPLList!=null)UPLList.clear();
	}
	
	@Override
	public List<DBVError> Update(ConnectionManager cm) {
		ArrayList<DBVError> ret=new ArrayList<>();
		if(UPLList!=null){
			ret.addAll(DBVUploadClient.UploadParts(cm,UPLList));
			UPLList.clear();
		}
		ret.addAll(DBVUploadClient.Update(cm, UpdateList));
		for(Integer i:updatePenRnds){
			// Deletes the stored penalties of this class ID and round number before uploading the
			// current ones, so the server ends up with exactly the in-memory penalties.
			DBVUploadClient.DeletePenalty(cm, ID, i);
			ret.addAll(DBVUploadClient.UploadParts(cm, Durchgaenge.get(GetRndIndxByNr(i)).getStrafen()));
		}
		cm.closeConnSafely();
		return ret;
	}
	
	/**
	 * Die Rundennummer ist nicht in Abspeicherungsindex enthalten!
	 * Diese Funktion liest aus, in welchem Index der Liste die übergebene Runde abgespeichert ist.
	 * @param dnr - Rundennummer
	 * @return Index - -1, falls es keine Durchgangsnr gibt
	 */
	public int GetRndIndxByNr(int dnr){
		// Linear search by getNr; if two rounds share a number, the first one in list order wins.
		for(int d=0;d<Durchgaenge.size();d++){
			if(Durchgaenge.get(d).getNr()==dnr)return d;
		}
		return -1;
	}
	
	@Override
	public String getUploadString() {
		// Space-separated record; an ID of 0 or less is sent as NULL, e.g. "CLS NULL 17 3 \"A\"
		// …", and the text fields are quoted and passed through stringifyHTML.
		return "CLS "+(ID>0?ID:"NULL")+" "
				+parenttur.getID()+" "
				+Nr+" \""
				+DBVUploadClient.stringifyHTML(Bezeichnung)+"\" "
				+AnzDurchgaenge+" "
				+type.getArtString()+" "
				+type.getScoreIntVal()+" "
				+CPFaktor+" "
				+Tische+" "
				+Top+" "
				+(Gescort?1:0)+" "
				+(Geprueft?1:0)+" "
				+Flag+" \""
				+DBVUploadClient.stringifyHTML(Program)+"\" "
				+getSQLScorezeit();
	}
	
	public void setGescortGeprueft(boolean sc, boolean pr){
		Gescort=sc;
		Geprueft=pr;
	}

	@Override public int getNr() {return Nr;}
	@Override public int getAnzDurchgaenge() {return AnzDurchgaenge;}
	@Override public int getCPFaktor() {return CPFaktor;}
	@Override public int getFlag() {return Flag;}
	@Override public int getTische() {return Tische;}
	@Override public long getID() {return ID;}
	
	@Override public long getTurnier() {return parenttur.getID();}
	@Override public Date getScorezeit() {return Scorezeit;}
	@Override public ScoringType.Art getArt(){return type.getArt();}
	@Override public String getBezeichnung() {return Bezeichnung;}
	@Override public int getTop() {return Top;}
	@Override public String getProgram() {return Program;}
	
	@Override public List<ITurnierRes> getButler() {return Collections.unmodifiableList(EndButler);}
	@Override public List<ITurnierRes> getErgebnis() {return Collections.unmodifiableList(Endergebnis);}

	@Override public void setNr(int nr) {Nr=nr;}
	@Override public void setAnzDurchgaenge(int anz) {AnzDurchgaenge=anz;}
	@Override public void setCPFaktor(int cp) {CPFaktor=cp;}
	@Override public void setFlag(int fl) {Flag=fl;}
	@Override public void setTische(int ti) {Tische=ti;}
	@Override public void setID(long id) {ID=id;}

	@Override public void setScorezeit(Date d) {Scorezeit=d;}
	@Override public void setBezeichnung(String b) {Bezeichnung=b;}
	@Override public void setTop(int t) {Top=t;}
	@Override public void setProgram(String s) {Program=s;}
	
	public void addButler(ITurnierRes b) {if(!EndButler.contains(b))EndButler.add(b);}

	public void addErgebnis(ITurnierRes e) {if(!Endergebnis.contains(e))Endergebnis.add(e);}
	
	@Override
	public void clearUpdateList(){
		UpdateList.clear();
	}

	@Override
	public void addUpdateList(IUploadable u) {
		// Penalties are recorded only by their round number, once per round, so Update re-sends
		// that round's whole penalty list; all other objects are appended without a duplicate
		// check.
		if(IPenalty.class.isAssignableFrom(u.getClass())){
			if(!updatePenRnds.contains(((IPenalty)u).getDurchgang()))updatePenRnds.add(((IPenalty)u).getDurchgang());
		}else UpdateList.add(u);

	}

	@Override
	public ScoringType.Scoreart getScoreart() {return type.getScoreart();}

	@Override
	public void updatePenaltyForRnd(int nr, ConnectionManager cm) {
		// Same precondition as UploadRnd: nr must name a stored round. Old penalties are deleted
		// before the upload, and the connection is closed afterwards.
		IDurchgang d=Durchgaenge.get(GetRndIndxByNr(nr));
		DBVUploadClient.DeletePenalty(cm, ID, nr);
		DBVUploadClient.UploadParts(cm, d.getStrafen());
		cm.closeConnSafely();
	}

	@Override
	public void uploadDealsForRnd(int nr, ConnectionManager cm) {
		IDurchgang d=Durchgaenge.get(GetRndIndxByNr(nr));
		// Replaces the deals of round nr the same way: delete by class ID and round, then upload
		// the boards, then close the connection.
		DBVUploadClient.DeleteDeals(cm, ID, nr);
		DBVUploadClient.UploadParts(cm, d.getBoards());
		cm.closeConnSafely();
	}

	@Override
	public List<IDurchgang> getDurchgaenge() {
		return Collections.unmodifiableList(Durchgaenge);
	}

	@Override
	public IDirector createDirector() {
		// The new director gets this class's current number and is added without the duplicate
		// check that addDirector does.
		IDirector dir=new UplDirector(parenttur);
		dir.setKlNr(Nr);
		directors.add(dir);
		return dir;
	}

	@Override
	public void addDirector(IDirector d) {
		if(!directors.contains(d))directors.add(d);
	}

	@Override
	public List<IDirector> getDirectors() {
		return Collections.unmodifiableList(directors);
	}

	public void addDurchgang(IDurchgang d) { 
		if(!Durchgaenge.contains(d))Durchgaenge.add(d);
	}
	
	@Override
	public List<IUplTeilnehmerUnit> getTeilnehmer() {
		return Collections.unmodifiableList(Spieler);
	}
	
	public void addTeilnehmer(IUplTeilnehmerUnit tu){
		if(!Spieler.contains(tu))Spieler.add(tu);
	}

	@Override
	public IDurchgang createDurchgang(int nr) {
		// Adds the round without checking its number, so a second round with the same nr is
		// unreachable through GetRndIndxByNr.
		IDurchgang ret=new UplDurchgang(this, nr);
		Durchgaenge.add(ret);
		return ret;
	}

	@Override
	public IUplTeilnehmerUnit createTUnit() {
		IUplTeilnehmerUnit ret=new UplTeilnehmerUnit(this);
		Spieler.add(ret);
		return ret;
	}

	@Override
	public ITurnierRes createButlerRes() {
		// "B" marks a Butler result; createFinRes uses "E" for final results.
		ITurnierRes ret=new UplTurnierergebnis(this,"B");
		EndButler.add(ret);
		return ret;
	}

	@Override
	public ITurnierRes createFinRes() {
		ITurnierRes ret=new UplTurnierergebnis(this,"E");
		Endergebnis.add(ret);
		return ret;
	}

	@Override
	public void setHeadUpload(boolean upl) {
		shouldupl=upl;
	}
	
	@Override
	public boolean shouldUploadHead(){
		return shouldupl;
	}

	@Override
	public ScoringType getType() {
		return type;
	}
	
	@Override
	public void setScoringType(ScoringType st){
		type=st;
	}
	
	@Override
	public void setScoringType(ScoringType.Art a, ScoringType.Scoreart s){
		type=new ScoringType(a, s);
	}

	@Override
	public IUplTeilnehmerUnit getTeamByName(String name) {
		// Returns the first participant whose team name equals name, or null if none matches.
		for(int t=0;t<Spieler.size();t++)if(Spieler.get(t).getTeamname().equals(name))return Spieler.get(t);
		return null;
	}
	
	@Override
	public IUplTeilnehmerUnit getByStartNr(int nr){
		for(int t=0;t<Spieler.size();t++)if(Spieler.get(t).getStartnr()==nr)return Spieler.get(t);
		return null;
	}
	
	@Override
	public IDurchgang getByNr(int nr){
		// Unlike UploadRnd and the per-round update methods, this returns null for an unknown
		// round number instead of throwing.
		int indx=GetRndIndxByNr(nr);
		if(indx<0)return null;
		return Durchgaenge.get(GetRndIndxByNr(nr));
	}
}
