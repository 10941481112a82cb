/*
 * Sends tournament data to a server over the line-based text protocol of a ConnectionManager and
 * turns the server's replies into DBVError lists or exceptions. Plain sends (UPLOAD, UPLOADP,
 * UPDATE) write one command and read nothing, so their errors are gathered later by
 * connectorerrors, which asks with FORMAT ERRORS and reads the listed lines. Head uploads go
 * through UploadWithResp, which reads one reply and maps it to an ID or a negative code. The
 * DELETE methods each read one reply and throw unless it is exactly OK. The tournament upload
 * sends the head, then the directors, then the class updates, then the class uploads, and it
 * notifies listeners held in a static list that all callers share.
 */
package de.fenvarex.turnier.upload;

import de.fenvarex.ConnectionManager;
import de.fenvarex.DBVClient;
import de.fenvarex.DBVConnectionException;
import de.fenvarex.DBVError;
import de.fenvarex.DBVException;
import de.fenvarex.DBVLogable;
import de.fenvarex.DBVNotLoggedInException;
import de.fenvarex.DBVPermissionException;
import de.fenvarex.UploadableException;
import de.fenvarex.turnier.DBVNotExistingException;
import de.fenvarex.turnier.DBVTurnierClient;
import de.fenvarex.turnier.upload.asynctourbridge.PTurnier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static and the constructor is protected, so the methods are called without an
 * instance; the send methods check for a connected ConnectionManager first, except that the list
 * variants return an empty list for an empty input before that check.
 */
public class DBVUploadClient extends DBVTurnierClient {

	/**
	 * sendMessage fires these callbacks before a class or tournament is sent; klassenNr is the
	 * class number from getNr, not the server ID, and bezeichnung is the class label.
	 */
	public static interface UploadListener {
		public void UploadClass(int klassenNr, String bezeichnung);
		public void UploadTur();
		public void UpdateClass(int klassenNr, String bezeichnung);
		public void DeleteClass(int klassenNr, String bezeichnung);
		public void DeleteRnd(int klassenNr, int rnd, String bezeichnung);
	}
	
	/**
	 * Each constant selects one UploadListener callback in sendMessage.
	 */
	protected static enum msgType{
		uplcls, updcls,delcls, delrnd,upltur;
	}
	
	/**
	 * Static and shared by every caller; addListener only adds entries, and sendMessage walks the
	 * list in insertion order.
	 */
	private static List<UploadListener> listener = new ArrayList<UploadListener>();

	protected DBVUploadClient() { }
	
	/**
	 * Splits a server error line of the form "<upload string> : <words>" so Update can find the
	 * item that failed; for "X 5 7 : NOT FOUND" group 1 is "X 5 7", and the tail after the matched
	 * " : " may hold only word characters and whitespace.
	 */
	protected static Pattern RESPERRPATTERN = Pattern.compile("(.+) : [\\w\\s]+$");
	/**
	 * Calls the three-argument form with alterList false, so the caller's list is left unchanged.
	 */
	public static List<DBVError> UploadParts(ConnectionManager connector, List<? extends IUploadable> upls){
		return UploadParts(connector,upls,false);
	}
	/**Führt den Upload einer Liste von Uploadable-Objekten aus
	 * 
	 * @param upls Liste von Uploadables
	 * @param alterList Wenn true, werden alle hochgeladenen Objekte aus der Liste upls entfernt
	 * @return Liste von DBVError
	 */
	public static List<DBVError> UploadParts(ConnectionManager connector, List<? extends IUploadable> upls, boolean alterList){
		if (upls.size()==0) return new ArrayList<DBVError>();
		if (connector==null||!connector.isConnected()) throw new DBVNotLoggedInException("");
		ArrayList<DBVError> ret = new ArrayList<DBVError>();
		// Each element is sent as an UPLOAD without reading a reply; the server's answers are
		// collected in one round after the loop.
		for (int i=0;i< upls.size();i++){
			Upload(upls.get(i).getUploadString(),connector);
if (alterList)
{	upls.remove(i);
	// Stepping back after the removal keeps the element that shifted into index i from being
	// skipped, so with alterList every sent element is removed, whatever the server later reports,
	// and the list ends empty.
	i--;}
		}
		try{
			// One FORMAT ERRORS round covers all the sends above; passing null means the errors
			// carry no tournament ID.
			ret.addAll(connectorerrors(connector, null));
		}catch (DBVException dbve) {
			throw dbve;
		}catch (Exception e) {
			connector=null;
		}
		return ret;
	}
	
	/**
	 * With withKlHead the class head is sent with a reply and the result is stored as the class ID
	 * even when it is negative; a result of -3 makes the method return null.
	 */
	public static List<DBVError> UploadClass(ConnectionManager connector, IKlasse k, boolean withKlHead){
		if (connector==null||!connector.isConnected()) throw new DBVNotLoggedInException("");
		ArrayList<DBVError> ret = new ArrayList<DBVError>();
		sendMessage(msgType.uplcls,k.getNr(),0,k.getBezeichnung());
		DBVClient.LogableInt li;
		if (withKlHead)
		{	li=UploadWithResp(k.getUploadString(),connector);
			k.setID(li.ret);
			if (li.ret<0){
				if (li.ret==-3)	return null; //hochladen abgebrochen
				ret.add(li.log);
			}
		}
		// With a zero or negative ID nothing more is sent and the UPL and update lists stay
		// filled, so a later call can still send them.
		if (k.getID()>0){
			for (IDirector d : k.getDirectors()) Upload(d.getUploadString(),connector);
			for (IUploadable up : k.getUPLList()) Upload(up.getUploadString(),connector);
			// The lists are cleared right after sending and before errors are read, so items the
			// server rejects are no longer held here.
			k.clearUPLList();k.clearUpdateList();
		}
		
		try{
			ret.addAll(connectorerrors(connector,k.getTurnier()));
		}catch (DBVException dbve){
			throw dbve;
		}catch (Exception e) {
			connector=null;
		}
		return ret;
	}
	
	/**
	 * Empty strings are skipped before the connection check; a lost or closed connection throws
	 * DBVConnectionException, and no reply is read.
	 */
	protected static void Update(String el,ConnectionManager connector){
		if (el.equals("")) return;
		if (connector==null||!connector.isConnected()||connector.isClosed()) throw new DBVConnectionException("Verbindung abgebrochen");
		connector.println("UPDATE "+el);
	}
	
/**Führt eine Liste von Updates auf dem Server durch
 * 
 * @param upl Liste von Uploadables, die Aktuallisiert werden sollen; korrekt aktualisierte Objekte werden aus der Liste entfernt
 * @param alterList wird nicht ausgewertet
 * @return Liste von DBVError
 * @throws DBVException
 */	
	public static List<DBVError> Update(ConnectionManager connector, List<? extends IUploadable> upl) throws DBVException{
		return Update(connector, upl,false);
	}
	/**
	 * Sends every update first, then reads the collected errors and removes from upl each item
	 * that no error names; alterList is not read. Example: items A, B, C with the single error "B
	 * : FAIL" leave only B in upl.
	 */
	public static List<DBVError> Update(ConnectionManager connector, List<? extends IUploadable> upl, boolean alterList) throws DBVException{
		if (upl.size()==0) return new ArrayList<DBVError>();
		if (connector==null||!connector.isConnected()) throw new DBVNotLoggedInException("");
		List<DBVError> ret=new ArrayList<DBVError>();
		Map<String, IUploadable> updatedlist=new HashMap<String, IUploadable>();
		for (int i=0;i< upl.size();i++){
			Update(upl.get(i).getUploadString(),connector);
			// Keyed by upload string so that error lines can be traced back to objects; items that
			// share an upload string map to the last of them.
			updatedlist.put(upl.get(i).getUploadString(), upl.get(i));
		}
		try{
			ret.addAll(connectorerrors(connector, null));
			List<IUploadable> objwithoutsuccess=new ArrayList<IUploadable>();
			for (DBVError err : ret){
				Matcher m=RESPERRPATTERN.matcher(err.message);
				// An error line without the " : " shape, or whose prefix is no sent upload string,
				// marks no item.
				if (m.find()){
					objwithoutsuccess.add(updatedlist.get(m.group(1)));
				}
			}
			// The index advances only when the item stays; after a removal the next item already
			// sits at i.
			for (int i=0;i<upl.size();){
				if (objwithoutsuccess.contains(upl.get(i))) i++;
				else upl.remove(i);
			}
			return ret;
		}catch (DBVException dbve){
			throw dbve;
		}catch (Exception e) {
			ret.add(new DBVError(DBVError.ErrorType.CONNERROR,"Verbindung verloren"));
		}
		return ret;
	}
	
	/**
	 * Reads exactly one reply: an OK prefix returns null, a lost stream gives CONNERROR, a line
	 * ending in PERMISSION gives a PERMISSION error, and any other line gives UPLOADERROR.
	 */
	public static DBVError Update(ConnectionManager connector, UplTurnier upl) throws DBVException{
		if (connector==null||!connector.isConnected()) throw new DBVNotLoggedInException("");
		Update(upl.getUploadString(),connector);
		String s=null;
		try{s=connector.readLine();
		}catch (DBVException dbve){
			throw dbve;
		}catch (Exception e) {
			return new DBVError(DBVError.ErrorType.CONNERROR,"Verbindung verloren");
		}
		if (s==null) return new DBVError(DBVError.ErrorType.CONNERROR,"Verbindung verloren");
		if (s.startsWith("OK")) return null;
		else if (s.endsWith("PERMISSION")) return new DBVError(DBVError.ErrorType.PERMISSION,s);
		return new DBVError(DBVError.ErrorType.UPLOADERROR,s); 
	}
	
	/**
	 * Uses the same one-reply handling as the tournament overload, applied to a class head.
	 */
	public static DBVError Update(ConnectionManager connector, IKlasse upl) throws DBVException{
		if (connector==null||!connector.isConnected()) throw new DBVNotLoggedInException("");
		Update(upl.getUploadString(),connector);
		String s=null;
		try{s=connector.readLine();
		}catch (DBVException dbve){
			throw dbve;
		}catch (Exception e) {
			return new DBVError(DBVError.ErrorType.CONNERROR,"Verbindung verloren");
		}
		if (s==null) return new DBVError(DBVError.ErrorType.CONNERROR,"Verbindung verloren");
		if (s.startsWith("OK")) return null;
		else if (s.endsWith("PERMISSION")) return new DBVError(DBVError.ErrorType.PERMISSION,s);
		return new DBVError(DBVError.ErrorType.UPLOADERROR,s); 
	}
	
	/**
	 * Directors whose parent is a PTurnier, tested with instanceof so subclasses count, are sent
	 * as UPLOADP and the rest as UPLOAD; only the first collected error is returned, or null when
	 * there is none.
	 */
	public static DBVError UploadDirectors(ConnectionManager connector, IDirector... upl) throws DBVException{
		if (connector==null||!connector.isConnected()) throw new DBVNotLoggedInException("");
		for (IDirector d:upl)
			if(d.getParentTur() instanceof PTurnier) UploadP(d.getUploadString(),connector);
			else Upload(d.getUploadString(),connector);
		List<DBVError> errs=connectorerrors(connector,null); // UPLOAD TL gets no reply: ask for the errors
		return errs.isEmpty()?null:errs.get(0);
	}
	
	/**
	 * Returns null when a head upload answers -3, returns a list holding only the head error when
	 * a new tournament head fails in another way, and otherwise returns all collected errors;
	 * throws UploadableException when a class head comes back with ID 0.
	 */
	public static List<DBVError> Upload(ConnectionManager connector, UplTurnier t,boolean withturhead) throws DBVException{
		if (connector==null||!connector.isConnected()) throw new DBVNotLoggedInException("");
		ArrayList<DBVError> ret = new ArrayList<DBVError>();
		DBVError turlog=null;
		sendMessage(msgType.upltur,0,0,"");
		// Without withturhead the tournament's directors are first deleted on the server and then
		// sent again below, so the server's set is rebuilt from the current list.
		DBVClient.LogableInt ti;
		//Turnierkopf hochladen
		if (withturhead)
		{	ti=UploadWithResp(t.getUploadString(),connector);
			// The head result is used only for a tournament that has no ID yet; a -2 result is
			// kept in turlog and the upload goes on, and its message is later added to the
			// exception when a class head fails.
			if (t.getID()<1){
				if (ti.ret==-3) return null;//abgebrochen
				else if (ti.ret==-2)	turlog=ti.log;
				else if (ti.ret<0) {
					ret.add(ti.log);
					return ret;
				}else t.setID(ti.ret);
			}
		}else DeleteDirectors(connector, t.getID());
		//turnierdirectors hochladen
		for (IDirector d : t.getDirectors())
				if (t.getClass()==PTurnier.class) UploadP(d.getUploadString(),connector);
				else Upload(d.getUploadString(),connector);
		//Klassen aktualisieren, die schon einen Header haben
		for (IKlasse k : t.getKlassen()){
			//bezeichnung könnte geändert sein -> update
			if (k.getID()>1&&!k.shouldUploadHead()&&t.getClass()!=PTurnier.class){
				sendMessage(msgType.updcls,k.getNr(),0,k.getBezeichnung());
				Update(k.getUploadString(),connector);
				try{
					String r=connector.readLine();
					// Any reply other than exactly OK becomes a RESPERROR that records the UPDATE
					// command and the tournament ID.
					if (!r.equals("OK")) ret.add(new DBVLogable(DBVError.ErrorType.RESPERROR,"UPDATE "+k.getUploadString(), t.getID()));
				}catch (Exception e){ret.add(new DBVError(DBVError.ErrorType.CONNERROR,""));}
				ret.addAll(connectorerrors(connector,t.getID()<1?null:t.getID()));
				DeleteClsDirectors(connector, t.getID(),k.getNr());
			}
		}
		//Klassen hochladen
		List<IKlasse> tklassen=t.getKlassen();
		// Every class passes through this loop, including those just updated; those skip the head
		// upload because of the condition below and only resend their directors and uploadables.
		for (int i=0;i< tklassen.size();i++){
			IKlasse k=tklassen.get(i);
			
			sendMessage(msgType.uplcls,k.getNr(),0,k.getBezeichnung());

			//classHead hochladen
			DBVClient.LogableInt li;
			// Classes without an ID, or flagged for a new head, get a head upload, and its result
			// replaces the class ID even when the result is an error code.
			if (k.getID()<1||k.shouldUploadHead()){
				li=UploadWithResp(k.getUploadString(),connector);
				k.setID(li.ret);
				if (li.ret<0) {
					if (li.ret==-3) {//abgebrochen
							return null;
					}
					ret.add(li.log);
					// A failed class head skips that class's directors and uploadables, which
					// leaves its UPL list filled, and the loop moves on to the next class.
					continue;
				}else if (li.ret==0) {
					//Server hat keine Klassen-ID geliefert
					DBVLogable log = (DBVLogable)li.log;
					if (turlog!=null) log.usermessage="Problem beim Hochladen des Turniers: "+turlog.message;
					log.kl=i;
					throw new UploadableException(log);
				}
			}
			//Director hochladen
			for (IDirector d : k.getDirectors())
					if (t.getClass()==PTurnier.class) UploadP(d.getUploadString(),connector);
					else Upload(d.getUploadString(),connector);
			//UPLs hochladen
			for (IUploadable up : k.getUPLList())
						if (t.getClass()==PTurnier.class) UploadP(up.getUploadString(),connector);
						else Upload(up.getUploadString(),connector);
			k.clearUPLList();k.clearUpdateList();
			// Records the class's server ID in the tournament under the class number.
			t.setKlassenID(k.getNr(),k.getID());
		}
		try{
			// A final error round for all sends that got no reply; the errors carry the tournament
			// ID once that ID is positive.
			ret.addAll(connectorerrors(connector, t.getID()<1?null:t.getID()));
		}catch (DBVException dbve) {
			dbve.printStackTrace();
			connector=null;
			throw dbve;
		}catch (Exception e) {
			connector=null;
		}
		return ret;
	}
	
	
	/**
	 * Sends FORMAT ERRORS and reads the reply: a first line starting with ERROR is followed by
	 * error lines up to END, each becoming one entry, and any other first line yields an empty
	 * list. A missing reply or a failed read adds one CONNERROR, and errors ending in PERMISSION
	 * never carry the tournament ID.
	 */
	protected static List<DBVError> connectorerrors(ConnectionManager connector, Long tid){
		List<DBVError> ret = new ArrayList<DBVError>();
		String s = null;
		try{
			connector.println("FORMAT ERRORS");
			s=connector.readLine();
		}
		catch (Exception e) {
		}
		if (s==null){
			ret.add(new DBVError(DBVError.ErrorType.CONNERROR,"Verbindung verloren"));
			return ret;
		}
		if (s.startsWith("ERROR")){
			try{
				// The first line after ERROR is stored as an error before any END check is made.
				s=connector.readLine();
				do{
					if (s.endsWith("PERMISSION")) ret.add(new DBVError(DBVError.ErrorType.PERMISSION,s));
					else if (tid==null) ret.add(new DBVLogable(DBVError.ErrorType.UPLOADERROR,s));
					else	ret.add(new DBVLogable(DBVError.ErrorType.UPLOADERROR,s,tid));
				s=connector.readLine();}while (!s.equals("END"));
			}catch (Exception e) {
				ret.add(new DBVError(DBVError.ErrorType.CONNERROR,"Verbindung verloren"));
			}
		}
		return ret;
	}
	
	/**
	 * Sent without reading a reply; errors show up only through a later connectorerrors call.
	 */
	protected static void Upload(String el,ConnectionManager connector){
		if (el.equals("")) return;
		if (connector==null||!connector.isConnected()||connector.isClosed()) throw new DBVConnectionException("Verbindung abgebrochen");
		connector.println("UPLOAD "+el);
	}
	
	/**
	 * Works like Upload but sends the UPLOADP command; callers use it for PTurnier data.
	 */
	protected static void UploadP(String el,ConnectionManager connector){
		if (el.equals("")) return;
		if (connector==null||!connector.isConnected()||connector.isClosed()) throw new DBVConnectionException("Verbindung abgebrochen");
		connector.println("UPLOADP "+el);
	}
	
	/**
	 * Reads one reply and maps it to an ID and a log: "OK 42" gives 42 and no log, OK followed by
	 * anything else gives 0 with a RESPERROR, a reply containing NO PERMISSION gives -1, "FAIL:
	 * BAD FORMAT OR ... EXISTING" gives -2, and any other reply gives -1 with UPLOADERROR. Every
	 * log message begins with USER: and the user name, and an empty string returns 0 without
	 * sending anything.
	 */
	protected static DBVClient.LogableInt UploadWithResp(String el,ConnectionManager connector){
		if (el.equals("")) return new DBVClient.LogableInt(0,null);
		if (connector==null||!connector.isConnected()||connector.isClosed()) throw new DBVConnectionException("Verbindung abgebrochen");
		connector.println("UPLOAD "+el);
		try {String ret=connector.readLine();
		if (ret==null) throw new DBVConnectionException("Kommunikationsfehler");
		if (ret.startsWith("OK"))
			if (ret.matches("OK \\d+")) return new DBVClient.LogableInt(Integer.parseInt(ret.split("\\s+")[1]),null);
			else return new DBVClient.LogableInt(0,new DBVLogable(DBVError.ErrorType.RESPERROR,"USER:"+DBVClient.Username+"::"+ret,el));
		else if (ret.contains("NO PERMISSION") )return new DBVClient.LogableInt(-1,new DBVError(DBVError.ErrorType.PERMISSION,"USER:"+DBVClient.Username+"::"+ret,el));
		else if (ret.matches("FAIL: BAD FORMAT OR.*EXISTING"))return new DBVClient.LogableInt(-2,new DBVError(DBVError.ErrorType.UPLOADERROR,"USER:"+DBVClient.Username+"::"+ret,el));
		else return new DBVClient.LogableInt(-1,new DBVLogable(DBVError.ErrorType.UPLOADERROR,"USER:"+DBVClient.Username+"::"+ret,el));
		}catch (IOException e){ throw new DBVConnectionException("Kommunikationsfehler");}
	}

	
	
	/**
	 * For each board result sends the BBID delete and then the BCAR delete, each with class ID,
	 * round, open value, BID and PNrN, and reads one reply per command. A reply containing
	 * PERMISSION or EXIST throws at once, so later items are not sent; other non-OK replies become
	 * RESPERROR entries.
	 */
	public static List<DBVError> DeleteBoardBidPlays(ConnectionManager connector, List<IBoardRes> toDel, boolean alterList) throws DBVException {
		if (connector==null||!connector.isConnected()) throw new DBVNotLoggedInException("");
		String byp;
		List<DBVError> ret = new ArrayList<DBVError>();
		boolean bidokay;
		for (Iterator<IBoardRes> iter=toDel.iterator();iter.hasNext();){
			IBoardRes br = iter.next();
			bidokay=false;
			connector.println("DELETE RNDPART BBID "+br.getKlassenID()+" "+br.getRunde()+" "+br.getOpen()+" "+br.getBID()+" "+br.getPNrN());
			byp="";
			try{
				byp=connector.readLine();
			}catch (IOException e) {
				throw new DBVConnectionException(e);
			}catch (NullPointerException ex) {throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
			}catch (Exception e) { throw new DBVConnectionException(e);}
			// PERMISSION is tested before EXIST, so a reply containing both throws
			// DBVPermissionException.
			if (byp.contains("PERMISSION")) throw new DBVPermissionException(byp);
			if (byp.contains("EXIST")) throw new DBVNotExistingException(byp);
			if (!byp.equals("OK")) ret.add(new DBVError(DBVError.ErrorType.RESPERROR,"USER:"+DBVClient.Username+"::"+byp,br.getUploadString()));
			else bidokay=true;
			// BCAR is still sent when the BBID reply was a plain error, so both parts are always
			// attempted.
			connector.println("DELETE RNDPART BCAR "+br.getKlassenID()+" "+br.getRunde()+" "+br.getOpen()+" "+br.getBID()+" "+br.getPNrN());
			byp="";
			try{
				byp=connector.readLine();
			}catch (IOException e) {
				throw new DBVConnectionException(e);
			}catch (NullPointerException ex) {throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
			}catch (Exception e) { throw new DBVConnectionException(e);}
			if (byp.contains("PERMISSION")) throw new DBVPermissionException(byp);
			if (byp.contains("EXIST")) throw new DBVNotExistingException(byp);
			if (!byp.equals("OK")) ret.add(new DBVError(DBVError.ErrorType.RESPERROR,"USER:"+DBVClient.Username+"::"+byp,br.getUploadString()));
			else if (alterList&&bidokay) iter.remove();
		}
		return ret;
	}
	
	/**Löscht die Penalties einer Runde einer Klasse aus der DB
	 * 
	 * @param clsid
	 * @param rnd
	 * @throws DBVException
	 */
	public static void DeletePenalty(ConnectionManager connector, long clsid, int rnd) throws DBVException {
		if (connector==null||!connector.isConnected()) throw new DBVNotLoggedInException("");
		String byp;
		connector.println("DELETE RNDPART PEN "+clsid+" "+rnd);
		byp="";
		try{
			byp=connector.readLine();
		}catch (IOException e) {
			throw new DBVConnectionException(e);
		}catch (NullPointerException ex) {throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}catch (Exception e) { throw new DBVConnectionException(e);}
		if (byp.contains("PERMISSION")) throw new DBVPermissionException(byp);
		if (byp.contains("EXIST")) throw new DBVNotExistingException(byp);
		// Only an exact OK reply returns normally; any other reply throws DBVResponseException
		// carrying the reply text.
		if (!byp.equals("OK")) throw new DBVClient.DBVResponseException(byp);
	}

	/**
	 * Sends the PLY delete for one class ID and applies the same reply rules as DeletePenalty.
	 */
	public static void DeletePly(ConnectionManager connector, long clsid) throws DBVException {
		if (connector==null||!connector.isConnected()) throw new DBVNotLoggedInException("");
		String byp;
		connector.println("DELETE PLY "+clsid);
		byp="";
		try{
			byp=connector.readLine();
		}catch (IOException e) {
			throw new DBVConnectionException(e);
		}catch (NullPointerException ex) {throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}catch (Exception e) { throw new DBVConnectionException(e);}
		if (byp.contains("PERMISSION")) throw new DBVPermissionException(byp);
		if (byp.contains("EXIST")) throw new DBVNotExistingException(byp);
		if (!byp.equals("OK")) throw new DBVClient.DBVResponseException(byp);
	}
	
	/**
	 * Deletes the deals of one round of a class and applies the same reply rules.
	 */
	public static void DeleteDeals(ConnectionManager connector, long clsid, int rnd) throws DBVException {
		if (connector==null||!connector.isConnected()) throw new DBVNotLoggedInException("");
		String byp;
		connector.println("DELETE RNDPART DEA "+clsid+" "+rnd);
		byp="";
		try{
			byp=connector.readLine();
		}catch (IOException e) {
			throw new DBVConnectionException(e);
		}catch (NullPointerException ex) {throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}catch (Exception e) { throw new DBVConnectionException(e);}
		if (byp.contains("PERMISSION")) throw new DBVPermissionException(byp);
		if (byp.contains("EXIST")) throw new DBVNotExistingException(byp);
		if (!byp.equals("OK")) throw new DBVClient.DBVResponseException(byp);
	}

	
	
	/**
	 * Deletes a tournament by its server ID and throws unless the reply is exactly OK.
	 */
	public static void DeleteTur(ConnectionManager connector, long Id) throws DBVException {
		if (connector==null||!connector.isConnected()) throw new DBVNotLoggedInException("");
		String byp;
		connector.println("DELETE TUR "+Id);
		byp="";
		try{
			byp=connector.readLine();
		}catch (IOException e) {
			throw new DBVConnectionException(e);
		}catch (NullPointerException ex) {throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}catch (Exception e) { throw new DBVConnectionException(e);}
		if (byp.contains("PERMISSION")) throw new DBVPermissionException(byp);
		if (byp.contains("EXIST")) throw new DBVNotExistingException(byp);
		if (!byp.equals("OK")) throw new DBVClient.DBVResponseException(byp);
	}
	
	/**Löscht alle Turnierleitungen aus der DB
	 * 
	 * @param Id
	 * @throws DBVException
	 */
	public static void DeleteDirectors(ConnectionManager connector, long Id) throws DBVException {
		if (connector==null||!connector.isConnected()) throw new DBVNotLoggedInException("");
		String byp;
		// Without a class number the TL delete covers the whole tournament ID; Upload calls this
		// before it resends the tournament directors.
		connector.println("DELETE TL "+Id);
		byp="";
		try{
			byp=connector.readLine();
		}catch (IOException e) {
			throw new DBVConnectionException(e);
		}catch (NullPointerException ex) {throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}catch (Exception e) { throw new DBVConnectionException(e);}
		if (byp.contains("PERMISSION")) throw new DBVPermissionException(byp);
		if (byp.contains("EXIST")) throw new DBVNotExistingException(byp);
		if (!byp.equals("OK")) throw new DBVClient.DBVResponseException(byp);
	}

	/**
	 * Adds the class number to the TL command; Upload calls it after a class update and before the
	 * class directors are sent again.
	 */
	public static void DeleteClsDirectors(ConnectionManager connector, long Id,int clnr) throws DBVException {
		if (connector==null||!connector.isConnected()) throw new DBVNotLoggedInException("");
		String byp;
		connector.println("DELETE TL "+Id+" "+clnr);
		byp="";
		try{
			byp=connector.readLine();
		}catch (IOException e) {
			throw new DBVConnectionException(e);
		}catch (NullPointerException ex) {throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}catch (Exception e) { throw new DBVConnectionException(e);}
		if (byp.contains("PERMISSION")) throw new DBVPermissionException(byp);
		if (byp.contains("EXIST")) throw new DBVNotExistingException(byp);
		if (!byp.equals("OK")) throw new DBVClient.DBVResponseException(byp);
	}

	/**
	 * Deletes a class by its server ID and applies the same one-reply rules.
	 */
	public static void DeleteCls(ConnectionManager connector, long Id) throws DBVException {
		if (connector==null||!connector.isConnected()) throw new DBVNotLoggedInException("");
		String byp;
		connector.println("DELETE CLS "+Id);
		byp="";
		try{
			byp=connector.readLine();
		}catch (IOException e) {
			throw new DBVConnectionException(e);
		}catch (NullPointerException ex) {throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}catch (Exception e) { throw new DBVConnectionException(e);}
		if (byp.contains("PERMISSION")) throw new DBVPermissionException(byp);
		if (byp.contains("EXIST")) throw new DBVNotExistingException(byp);
		if (!byp.equals("OK")) throw new DBVClient.DBVResponseException(byp);
	}
	
	/**
	 * Deletes round nr of the class with server ID Id and applies the same one-reply rules.
	 */
	public static void DeleteRnd(ConnectionManager connector, long Id, int nr) throws DBVException {
		if (connector==null||!connector.isConnected()) throw new DBVNotLoggedInException("");
		String byp;
		connector.println("DELETE RND "+Id+" "+nr);
		byp="";
		try{
			byp=connector.readLine();
		}catch (IOException e) {
			throw new DBVConnectionException(e);
		}catch (NullPointerException ex) {throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}catch (Exception e) { throw new DBVConnectionException(e);}
		if (byp.contains("PERMISSION")) throw new DBVPermissionException(byp);
		if (byp.contains("EXIST")) throw new DBVNotExistingException(byp);
		if (!byp.equals("OK")) throw new DBVClient.DBVResponseException(byp);
	}
	
	/**
	 * Calls the matching callback on every registered listener in order; rnd reaches only
	 * DeleteRnd, and UploadTur takes none of the three arguments.
	 */
	protected static void sendMessage(msgType t,int kl, int rnd, String b){
		switch (t){
			case uplcls:for (UploadListener l : listener)
								l.UploadClass(kl, b);
								break;
			case updcls:for (UploadListener l : listener)
								l.UpdateClass(kl, b);
								break;
			case delcls:for (UploadListener l : listener)
								l.DeleteClass(kl, b);
								break;
			case delrnd:for (UploadListener l : listener)
								l.DeleteRnd(kl, rnd, b);
								break;
			case upltur:for (UploadListener l : listener)
								l.UploadTur();
								break;
		}
	}
	
	/**
	 * Listeners already present, compared by equals, are not added again, so each is called once
	 * per event; because the list is static, a listener stays for all later uploads.
	 */
	public static void addListener(UploadListener listen){
		if (!listener.contains(listen)) listener.add(listen);
	}
}
