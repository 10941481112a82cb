/*
 * Models one tournament class (its header fields, rounds, participants and final results) for
 * export and server upload through DBVUploadClient. Child objects are registered through the
 * create and add methods; getCSV and preparetoUpload then walk rounds, matches, boards and board
 * results to flatten everything into one sequence. Setters compare old and new values and raise
 * the shouldupl flag on a real change, which Update reads to decide whether the header is sent
 * again. Update drains several pending lists that callers fill with the addUpdateList and addTo
 * methods, and clearUpdateList resets those lists afterwards.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class UplKlasse extends IKlasse {
	protected static final byte MAX_CHAR_KLNAME=60;
	private List<ITurnierRes> Endergebnis=new ArrayList<>(), EndButler=new ArrayList<>();
	protected List<IDurchgang> Durchgaenge=new ArrayList<>();
	private List<IUplTeilnehmerUnit> Spieler=new ArrayList<>();
	private List<IUploadable> UpdateList=new ArrayList<>();
	private List<IUploadable> UploadForUpdateList=new ArrayList<>();
	private List<IBoardRes> DeleteBidPlayForUpdateList=new ArrayList<>();
	protected List<IDirector> directors = new ArrayList<>();
	/**
	 * Stays null until preparetoUpload or addToUPL creates it, so getUPLList can return null and
	 * the null checks in Update and addUpdateList are needed.
	 */
	protected List<IUploadable> UPLList=null;
	/**
	 * Round numbers whose penalties must be deleted and uploaded again; penalties themselves are
	 * never queued in UpdateList.
	 */
	private List<Integer> updatePenRnds=new ArrayList<>();

	protected int Nr, AnzDurchgaenge, Tische;
	protected ScoringType type;
	protected String Bezeichnung, Program;
	protected int Top, CPFaktor, Flag=0;
	protected long ID=0;
	/**
	 * shouldupl starts true, so a freshly built class sends its header on the first Update even if
	 * no setter ran.
	 */
	protected boolean Gescort=false, Geprueft=false, shouldupl=true;
	protected Date Scorezeit=null;
	protected UplTurnier parenttur;
	
	public UplKlasse (UplTurnier t, int nr){
		this.Nr=nr; parenttur=t;
	}
	
	public UplKlasse (UplTurnier t, String download) {
		parenttur=t;
		initWithDownloadString(download);
	}

	/**
	 * Builds the export as sections headed by lines starting with '#'. The class row comes first,
	 * then participants, then rounds, whose children are collected into local lists on the way so
	 * matches, segments, boards, board results, results, bidding and card play each appear as one
	 * block.
	 */
	public String getCSV() {
		String ret="#Klassen\n"+getNr()+",'"+getBezeichnung()+"'," +
				getAnzDurchgaenge()+",'"+type.getArtString()+"'," +
				type.getScoreIntVal()+","+getCPFaktor()+","+getTische()+
				","+getTop()+",'"+getProgram()+"',"+
				((Scorezeit==null)?"'0000-00-00 00:00:00'":"'"+getSQLScorezeit()+"'")+
				","+((Gescort)?1:0)+","+((Geprueft)?1:0)+","+getFlag()+"\n";
		List<IMatch> ma=new ArrayList<>();
		List<ISegment> se=new ArrayList<>();
		List<ITurnierRes> re=new ArrayList<>();
		List<IPenalty> pe=new ArrayList<>();
		List<IBoard> bo=new ArrayList<>();
		List<IBoardRes> be=new ArrayList<>();
		List<IBidding> bid=new ArrayList<>();
		List<ICardPlay> play=new ArrayList<>();
		// Final butler and final results go ahead of the per-round results gathered in the loop
		// below.
		re.addAll(getButler());
		re.addAll(getErgebnis());
		ret+="#Spieler\n";
		for(IUplTeilnehmerUnit tu:Spieler){
			ret+=tu.getCSV();
		}
		ret+="#Durchgang\n";
		for(IDurchgang d:getDurchgaenge()){
			d.getCSV();
			re.addAll(d.getButler());
			re.addAll(d.getDuRes());
			re.addAll(d.getZwRes());
			ma.addAll(d.getMatches());
			for(IMatch m:d.getMatches()){
				se.addAll(m.getSegments());
			}
			bo.addAll(d.getBoards());
			for(IBoard b:d.getBoards()){
				be.addAll(b.getBoardRes());
				for(IBoardRes bres:b.getBoardRes()){
					bid.addAll(bres.getBidding());
					play.addAll(bres.getCardPlays());
				}
			}
			pe.addAll(d.getStrafen());
			ret+=d.getCSV();
		}
		ret+="#Kaempfe\n";
		for(IMatch m:ma){
			ret+=m.getCSV();
		}
		ret+="#Segmente\n";
		for(ISegment m:se){
			ret+=m.getCSV();
		}
		ret+="#Verteilungen\n";
		for(IBoard m:bo){
			ret+=m.getCSV();
		}
		ret+="#Boards\n";
		for(IBoardRes m:be){
			ret+=m.getCSV();
		}
		for(IPenalty m:pe){
			ret+=m.getCSV();
		}
		ret+="#Ergebnisse\n";
		for(ITurnierRes m:re){
			ret+=m.getCSV();
		}
		ret+="#Reizung\n";
		for(IBidding b:bid){
			ret+=b.getCSV();
		}
		ret+="#Abspiel\n";
		for(ICardPlay p:play){
			ret+=p.getCSV();
		}
		return ret;
	}

	public List<IUploadable> getUPLList() {
		return (UPLList==null)?null:Collections.unmodifiableList(UPLList);
	}

	public void clean() {
		for(int i=0; i<Durchgaenge.size();i++){
			IDurchgang d=Durchgaenge.get(i);
			// For a pair type only the board test matters; for any other type a round with no
			// matches is also dropped. With rounds [1 (boards), 2 (no boards), 3 (boards)], round
			// 2 is removed at i=1 and i-- makes the loop test index 1 again, which now holds round
			// 3.
			if((!type.isPair()&&d.getMatches().isEmpty())||d.getBoards().isEmpty()){
				Durchgaenge.remove(i); i--;
			}
		}
	}

	/**
	 * Formats in UTC so the stored text does not depend on the machine's time zone; with no score
	 * time the all-zero placeholder used by the CSV and upload string is returned.
	 */
	protected String getSQLScorezeit(){
		if(Scorezeit!=null){
			DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			return df.format(Scorezeit);
		};
		return "0000-00-00 00:00:00";
	}

	/**
	 * Replaces any earlier list and orders it participants and team info, rounds, final results,
	 * per-round results, penalties, boards, matches, segments, board results, bidding, card play,
	 * so each container comes before the items collected from it.
	 */
	public void preparetoUpload() {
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
		ArrayList <IBidding> bid=new ArrayList<>();
		ArrayList <ICardPlay> cards=new ArrayList<>();
		for(IBoard b:boards){
			UPLList.addAll(b.getBoardRes());
			for(IBoardRes br:b.getBoardRes()){
				bid.addAll(br.getBidding());
				cards.addAll(br.getCardPlays());
			}
		}
		UPLList.addAll(bid); UPLList.addAll(cards);
	}

	/**
	 * The round number must exist: an unknown number makes GetRndIndxByNr return -1 and get(-1)
	 * throws IndexOutOfBoundsException. Only this one round and its descendants are sent, in the
	 * same order preparetoUpload uses.
	 */
	public List<DBVError> UploadRnd(int rnd, ConnectionManager cm) {
		ArrayList<IUploadable> upls=new ArrayList<>();
		IDurchgang temp=Durchgaenge.get(GetRndIndxByNr(rnd));
		upls.add(temp);
		upls.addAll(temp.getZwRes()); upls.addAll(temp.getButler());
		upls.addAll(temp.getDuRes()); upls.addAll(temp.getBoards());
		upls.addAll(temp.getMatches()); upls.addAll(temp.getStrafen());
		for(IMatch m:temp.getMatches())upls.addAll(m.getSegments());
		ArrayList <IBidding> bid=new ArrayList<>();
		ArrayList <ICardPlay> cards=new ArrayList<>();
		for(IBoard b:temp.getBoards()){
			upls.addAll(b.getBoardRes());
			for(IBoardRes br:b.getBoardRes()){
				bid.addAll(br.getBidding());
				cards.addAll(br.getCardPlays());
			}
		}
		upls.addAll(bid); upls.addAll(cards);
		return DBVUploadClient.UploadParts(cm, upls);
	}

	public void addToUPL(IUploadable up) {
		if(UPLList==null)UPLList=new ArrayList<>();
		UPLList.add(up);
	}

	public void clearUPLList() {
		if(UPLList!=null)UPLList.clear();
	}

	/**
	 * Errors from every step are gathered rather than stopping early. Bidding and card play are
	 * deleted before the update uploads, the prepared UPLList is sent and then emptied, the header
	 * goes only when marked as changed, and each listed penalty round is deleted on the server and
	 * uploaded again from the local round.
	 */
	public List<DBVError> Update(ConnectionManager cm) {
		List<DBVError> ret=new ArrayList<>();
		ret.addAll(DBVUploadClient.DeleteBoardBidPlays(cm, DeleteBidPlayForUpdateList, true));
		ret.addAll(DBVUploadClient.UploadParts(cm, UploadForUpdateList, true));
		if(UPLList!=null){ret.addAll(DBVUploadClient.UploadParts(cm, UPLList, true));UPLList.clear();}
		if(shouldUploadHead()){DBVError de1=(DBVUploadClient.Update(cm, this));if(de1!=null)ret.add(de1);}
		ret.addAll(DBVUploadClient.Update(cm, UpdateList, true));
		for(Integer i:updatePenRnds){
			DBVUploadClient.DeletePenalty(cm, ID, i);
			// Like UploadRnd, this requires every round number in updatePenRnds to exist locally.
			ret.addAll(DBVUploadClient.UploadParts(cm, Durchgaenge.get(GetRndIndxByNr(i)).getStrafen(),true));}
		return ret;
	}

	/**
	 * Linear search by round number, not by position; returns -1 when no round matches.
	 */
	public int GetRndIndxByNr(int dnr){
		for(int d=0; d<Durchgaenge.size(); d++){
			if(Durchgaenge.get(d).getNr()==dnr)return d;
		}
		return -1;
	}

	/**
	 * Space-separated record with ID written as NULL until a positive ID is known. The name is cut
	 * to MAX_CHAR_KLNAME, so a 75-character name keeps its first 60 characters before HTML
	 * escaping; Bezeichnung and Program must be set.
	 */
	public String getUploadString() {
		return "CLS "+((ID>0)?ID:"NULL")+" "+parenttur.getID()+" "+Nr+" "+
				"\""+DBVUploadClient.stringifyHTML(Bezeichnung.substring(0,Math.
						min(Bezeichnung.length(),MAX_CHAR_KLNAME)))+"\" "+
				AnzDurchgaenge+" "+type.getArtString()+" "+
				type.getScoreIntVal()+" "+CPFaktor+" "+Tische+" "+Top+" "+
				((Gescort)?1:0)+" "+((Geprueft)?1:0)+" "+Flag+" "+
				"\""+DBVUploadClient.stringifyHTML(Program)+"\""+" "+
				getSQLScorezeit();
	}

	/**
	 * Marks the header for upload when either flag differs from its current value.
	 */
	public void setGescortGeprueft(boolean sc, boolean pr) {
		if(sc!=Gescort||pr!=Geprueft)setHeadUpload(true);
		Gescort=sc; Geprueft=pr;
	}
	public int getNr(){return Nr;}
	public int getAnzDurchgaenge(){return AnzDurchgaenge;}
	public int getCPFaktor(){return CPFaktor;}
	public int getFlag() {return Flag;}
	public int getTische(){return Tische;}
	public long getID(){return ID;}
	public long getTurnier() {return parenttur.getID();}
	public Date getScorezeit() {return Scorezeit;}
	public ScoringType.Art getArt(){return type.getArt();}
	public String getBezeichnung(){return Bezeichnung;}
	public int getTop(){return Top;}
	public String getProgram(){return Program;}

	public List<ITurnierRes> getButler(){return Collections.unmodifiableList(EndButler);}
	public List<ITurnierRes> getErgebnis(){return Collections.unmodifiableList(Endergebnis);}

	public void setNr(int nr){
		if(Nr!=nr)setHeadUpload(true); Nr=nr;}
	public void setAnzDurchgaenge(int anz){
		if(AnzDurchgaenge!=anz)setHeadUpload(true); AnzDurchgaenge=anz;}
	public void setCPFaktor(int cp) {
		if(CPFaktor!=cp)setHeadUpload(true);CPFaktor=cp;}
	public void setFlag(int fl) {
		if(Flag!=fl)setHeadUpload(true); Flag = fl;}
	public void setTische(int ti) {
		if(Tische!=ti)setHeadUpload(true); Tische=ti;}
	/**
	 * Unlike the other setters, changing the ID does not mark the header.
	 */
	public void setID(long id) {ID=id;}
	public void setScorezeit(Date d) {
		// Marks the header when switching between null and a date or between two unequal dates;
		// null to null leaves it unmarked.
		if((d==null&&Scorezeit!=null)||(d!=null&&!d.equals(Scorezeit)))setHeadUpload(true); Scorezeit=d;}
	public void setBezeichnung(String b){
		// The argument must not be null, because equals is called on it.
		if(!b.equals(Bezeichnung))setHeadUpload(true); Bezeichnung=b;}
	public void setTop(int t) {
		if(Top!=t)setHeadUpload(true); Top=t;}
	public void setProgram(String s) {
		if(!s.equals(Program))setHeadUpload(true); Program=s;}

	/**
	 * Duplicates are rejected by contains, so this depends on the result type's equals.
	 */
	public void addButler(ITurnierRes b) {
		if(!EndButler.contains(b))EndButler.add(b);}
	public void addErgebnis(ITurnierRes e) {
		if(!Endergebnis.contains(e))Endergebnis.add(e);}
	public void clearUpdateList() {
		UpdateList.clear(); UploadForUpdateList.clear();
		DeleteBidPlayForUpdateList.clear(); updatePenRnds.clear();}
	/**
	 * Penalties are reduced to their round number, each round stored once. Any other object joins
	 * UpdateList only if it is not already there and either no UPLList exists or it is in neither
	 * UPLList nor UploadForUpdateList.
	 */
	public void addUpdateList(IUploadable up) {
		if(IPenalty.class.isAssignableFrom(up.getClass())){
			if(!updatePenRnds.contains(((IPenalty)up).getDurchgang()))
				updatePenRnds.add(((IPenalty)up).getDurchgang());
		}
		else{if(!UpdateList.contains(up)&&(UPLList==null||(!UPLList.contains(up)&&
				!UploadForUpdateList.contains(up))))UpdateList.add(up);}}
	public ScoringType.Scoreart getScoreart() {return type.getScoreart();}
	/**
	 * Sends straight away instead of queueing, and closes the connection manager's connection once
	 * the upload returns; an unknown round number throws as in UploadRnd.
	 */
	public void updatePenaltyForRnd(int nr, ConnectionManager cm) {
		IDurchgang d=Durchgaenge.get(GetRndIndxByNr(nr));
		DBVUploadClient.DeletePenalty(cm, ID, nr);
		DBVUploadClient.UploadParts(cm, d.getStrafen());
		cm.closeConnSafely();}

	public List<IDurchgang> getDurchgaenge() {
		return Collections.unmodifiableList(Durchgaenge);
	}
	/**
	 * Unlike the add methods, the create methods append without a duplicate check and link the new
	 * object to this class.
	 */
	public IDirector createDirector() {
		UplDirector dir=new UplDirector(parenttur); dir.setKlasse(this);
		directors.add(dir); return dir;}
	public void addDirector(IDirector d) {
		if(!directors.contains(d)){
			directors.add(d); if(d instanceof UplDirector)((UplDirector)d).setKlasse(this);}}
	public List<IDirector> getDirectors() {
		return Collections.unmodifiableList(directors);
	}
	public void addDurchgang(IDurchgang d) {
		if(!Durchgaenge.contains(d))Durchgaenge.add(d);
	}
	public List<IUplTeilnehmerUnit> getTeilnehmer() {
		return Collections.unmodifiableList(Spieler);
	}
	public void addTeilnehmer(IUplTeilnehmerUnit tu) {
		if(!Spieler.contains(tu))Spieler.add(tu);}
	public IDurchgang createDurchgang(int nr) {
		IDurchgang ret=new UplDurchgang(this, nr);
		Durchgaenge.add(ret); return ret;}
	public IUplTeilnehmerUnit createTUnit(int stnr) {
		IUplTeilnehmerUnit ret=new UplTeilnehmerUnit(this, stnr);
		Spieler.add(ret); return ret;}
	public ITurnierRes createButlerRes() {
		ITurnierRes ret=new UplTurnierergebnis(this, "B");
		EndButler.add(ret); return ret;}
	public ITurnierRes createFinRes() {
		ITurnierRes ret=new UplTurnierergebnis(this, "E");
		Endergebnis.add(ret); return ret;}
	public void setHeadUpload(boolean upl) {shouldupl=upl;}
	public boolean shouldUploadHead() {return shouldupl;}
	public ScoringType getType(){return type;}
	public void setScoringType(ScoringType st) {
		if(!st.equals(type))setHeadUpload(true); type=st;}
	public void setScoringType(ScoringType.Art a, ScoringType.Scoreart s){
		// Builds a ScoringType from the pair and compares it with the current type, so the header
		// is marked only when the combination changes.
		if(!(new ScoringType(a, s)).equals(type))setHeadUpload(true);
		type=new ScoringType(a, s);}
	public IUplTeilnehmerUnit getTeamByName(String name) {
		for(int t=0; t<Spieler.size(); t++){
			if(Spieler.get(t).getTeamname().equals(name))return Spieler.get(t);
		}
		return null;}
	public IUplTeilnehmerUnit getByStartNr(int nr) {
		for(int t=0; t<Spieler.size(); t++){
			if(Spieler.get(t).getStartnr()==nr) return Spieler.get(t);
		}
		return null;}
	public IDurchgang getByNr(int nr) {
		int indx=GetRndIndxByNr(nr);
		// Returns null for an unknown round instead of throwing.
		return (indx<0)?null:Durchgaenge.get(GetRndIndxByNr(nr));}
	public ITurnierRes getFinResByStNr(int stnr) {
		for(int i=0; i<Endergebnis.size(); i++){
			if(Endergebnis.get(i).getStNr()==stnr)return Endergebnis.get(i);
		}
		return null;
	}
	public ITurnierRes getButlerResByStNr(int stnr) {
		for(int i=0; i<EndButler.size(); i++){
			if(EndButler.get(i).getStNr()==stnr)return EndButler.get(i);
		}
		return null;
	}
	public void addToUploadListForUpdate(IUploadable u) {
		if(!UploadForUpdateList.contains(u))UploadForUpdateList.add(u);}
	/**
	 * Queues a board result only if it carries bidding or card play, or if getDealer returns 8,
	 * and only once by equals.
	 */
	public void addToDeleteBidPlayListForUpdate(IBoardRes u) {
		if(!DeleteBidPlayForUpdateList.contains(u)&&(
				u.getBidding().size()>0||u.getCardPlays().size()>0||u.getDealer()==8)
				)DeleteBidPlayForUpdateList.add(u);
	}
	/**
	 * Builds a new board result with the same ID, board number and round plus the two byte values
	 * 8, and queues that through the overload above in place of br when br holds bidding or card
	 * play.
	 */
	public void addToDeleteBidPlayListForUpdate(IBoardRes br, int PnrN) {
		if(br.getBidding().size()>0||br.getCardPlays().size()>0)addToDeleteBidPlayListForUpdate(
				new UplBoardergebnis(this, br.getBID(), br.getBNr(),
						br.getDurchgang(), (byte)8, (byte)8));
	}
	/**
	 * Null and the all-zero placeholder are ignored, and text that fails to parse is dropped
	 * without error, so in each of these cases the stored time and the header flag stay unchanged.
	 */
	public void setScorezeit(String date) {
		if(date==null||date.equals("0000-00-00 00:00:00"))return;
		DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			setScorezeit(df.parse(date));
		} catch (ParseException e) {}
	}
}
