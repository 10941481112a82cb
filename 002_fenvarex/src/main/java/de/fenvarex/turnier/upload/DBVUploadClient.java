/*
 * Sends tournament data to a server over a line-based text protocol held by a ConnectionManager:
 * each record becomes one UPLOAD, UPLOADP or UPDATE line, each delete is one DELETE command with
 * one reply line, and errors queued on the server are fetched afterwards with FORMAT ERRORS. A
 * full tournament upload goes head first, then directors, then classes with their directors and
 * queued items, so server IDs returned for heads are stored before the children are sent.
 * Listeners in one shared static list hear progress events before each tournament or class step.
 * Failures come back either as thrown DBVExceptions or as DBVError entries in a returned list,
 * where a null list means the upload stopped early.
 */
package de.fenvarex.turnier.upload;

import de.fenvarex.ConnectionManager;
import de.fenvarex.DBVConnectionException;
import de.fenvarex.DBVError;
import de.fenvarex.DBVError.ErrorType;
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
import java.util.List;

/**
 * All operations are static; the protected constructor leaves subclassing as the only way to make
 * an instance.
 */
public class DBVUploadClient extends DBVTurnierClient   {
	
	/**
	 * Progress event kinds; sendMessage maps each one to a single UploadListener callback.
	 */
	protected static enum msgType {
		uplcls,
		updcls,
		delcls,
		delrnd,
		upltur;
	}
	
	/**
	 * Shared by every caller of the class; addListener keeps out duplicates and nothing in this
	 * class removes entries.
	 */
	private static List<UploadListener> listener = new ArrayList<>();
	
	protected DBVUploadClient() {
		
	}

	/**
	 * Sends every item as an UPLOAD line without reading any reply, then collects all server
	 * errors at once through connectorerrors. An empty list returns an empty result before the
	 * connection is checked, so empty input never throws.
	 */
	public static List<DBVError> UploadParts(ConnectionManager connector, List<? extends IUploadable> upls) {
		if (upls.size() == 0)
			return new ArrayList<DBVError>();
		if (connector == null || !connector.isConnected())
			throw new DBVNotLoggedInException("");
		
		List<DBVError> ret = new ArrayList<DBVError>();
		
		for (IUploadable up:upls)
			Upload(up.getUploadString(), connector);
		if (upls.size() > 0)
		try	{
			// Passing null as the tournament ID makes each reported upload error a DBVLogable
			// without an ID.
			ret.addAll(connectorerrors(connector, null));
		} catch (DBVException dbve) {
			throw dbve;
		}catch (Exception e) {
			connector = null;
		}
		return ret;
	}
	
	/**
	 * Uploads a class head and waits for its server ID, then sends the directors and queued items
	 * only if that ID is not negative. A result of -3 returns null and skips error collection; any
	 * other negative code records the head's error and still drains the server's error list.
	 */
	public static List<DBVError> UploadClass(ConnectionManager connector, IKlasse k) {
		if (connector == null || !connector.isConnected())
			throw new DBVNotLoggedInException("");
		
		List<DBVError> ret = new ArrayList<DBVError>();
		// Listeners hear about the class before anything is sent.
		sendMessage(msgType.uplcls, k.getNr(), 0, k.getBezeichnung());
		LogableInt li = UploadWithResp(k.getUploadString(), connector);
		// The result is stored even when negative, so a failed upload leaves its error code as the
		// class ID.
		k.setID(li.ret);
		if (li.ret >= 0) {
			for (IDirector d:k.getDirectors())
				Upload(d.getUploadString(), connector);
			for (IUploadable up:k.getUPLList()) {
				Upload(up.getUploadString(), connector);
			}
			// Clearing after sending keeps the queued items from going out again on a later call.
			k.clearUPLList();
		} else {
			if (li.ret == -3) {
				ret = null;
			} else {
				DBVError log = li.log;
				ret.add(log);
			}
		}
		
		if (ret != null)
		try {
			// The value of k.getTurnier() fills the tournament-ID parameter, so each upload error
			// carries it.
			ret.addAll(connectorerrors(connector, k.getTurnier()));
		} catch (DBVException dbve) {
			throw dbve;
		}catch (Exception e) {
			connector = null;
		} 
		return ret;
	}
	
	/**
	 * Writes one UPDATE line and reads nothing; empty strings are skipped before the connection is
	 * checked, and a missing or closed connection throws DBVConnectionException.
	 */
	protected static void Update(String el, ConnectionManager connector) {
		if (el.equals(""))
			return;
		if (connector == null || !connector.isConnected() || connector.isClosed())
			throw new DBVConnectionException("Verbindung abgebrochen");
		connector.println("UPDATE " + el);
	}
	
	
	/**
	 * Sends UPDATE for each item but reads one reply line only right after IKlasse items, then
	 * drains the server's queued errors. An empty list returns an empty result without checking
	 * the connection.
	 */
	public static List<DBVError> Update(ConnectionManager connector, List<? extends IUploadable> upl) throws DBVException {
		if (upl.size() == 0)
			return new ArrayList<DBVError>();
		if (connector == null || !connector.isConnected())
			throw new DBVNotLoggedInException("");
		
		List<DBVError> ret = new ArrayList<DBVError>();
		for (IUploadable up:upl) {
			Update(up.getUploadString(), connector);
			if (up instanceof IKlasse) {
				try {
					String s = connector.readLine();
					// Example: a reply ending in PERMISSION gives a PERMISSION error, while "FAIL
					// X" gives an UPLOADERROR with the reply as its message.
					if (!s.startsWith("OK")) {
						if (s.endsWith("PERMISSION"))
							ret.add(new DBVError(ErrorType.PERMISSION, s));
						else
							ret.add(new DBVError(ErrorType.UPLOADERROR, s));
					}
				} catch(Exception e) {
					// A failed read, including a null reply whose startsWith call throws, is
					// logged as a lost connection and the loop goes on with the next item.
					ret.add(new DBVError(ErrorType.CONNERROR, "Verbindung verloren"));
				}
			}
		}
		try {
			ret.addAll(connectorerrors(connector, null));
		} catch (DBVException dbve) {
			throw dbve;
		}catch (Exception e) {
			ret.add(new DBVError(ErrorType.CONNERROR, "Verbindung verloren"));
		}
		return ret;
	}
	
	/**
	 * Updates a tournament head and reads its one reply: null means success, any other result is
	 * an error object, and a DBVException from the read is rethrown.
	 */
	public static DBVError Update(ConnectionManager connector, UplTurnier upl) throws DBVException {
		if (connector == null || !connector.isConnected())
			throw new DBVNotLoggedInException("");
		
		Update(upl.getUploadString(), connector);
		String s = null;
		try {
			s = connector.readLine();
		} catch (DBVException dbve) {
			throw dbve;
		} catch(Exception e) {
			return new DBVError(ErrorType.CONNERROR, "Verbindung verloren");
		}
		// A null reply means the stream ended.
		if (s == null)
			return new DBVError(ErrorType.CONNERROR, "Verbindung verloren");
		if (!s.startsWith("OK")) {
			if (s.endsWith("PERMISSION"))
				return new DBVError(ErrorType.PERMISSION, s);
			else
				return new DBVError(ErrorType.UPLOADERROR, s);
		}
		return null;
	}
	
	/**
	 * Sends every director, with UPLOADP when its parent tournament is a PTurnier, then reads only
	 * one reply line for the whole batch; an empty argument list still performs that read.
	 */
	public static DBVError UploadDirectors(ConnectionManager connector, IDirector... upl) throws DBVException {
		if (connector == null || !connector.isConnected())
			throw new DBVNotLoggedInException("");
		
		for (IDirector d:upl){
			if (d.getParentTur() instanceof PTurnier)
				UploadP(d.getUploadString(), connector);
			else
				Upload(d.getUploadString(), connector);
		}
		String s = null;
		try {
			s = connector.readLine();
		} catch (DBVException dbve) {
			throw dbve;
		}catch(Exception e) {
			return new DBVError(ErrorType.CONNERROR, "Verbindung verloren");
		}
		if (s == null)
			return new DBVError(ErrorType.CONNERROR, "Verbindung verloren");
		if (!s.startsWith("OK")) {
			if (s.endsWith("PERMISSION"))
				return new DBVError(ErrorType.PERMISSION, s);
			else
				return new DBVError(ErrorType.UPLOADERROR, s);
		}
		return null;
	}

	/**
	 * withturhead decides whether the tournament head is uploaded; when false the tournament's
	 * directors are deleted on the server by its ID instead, so the directors sent next replace
	 * them.
	 */
	public static List<DBVError> Upload(ConnectionManager connector, UplTurnier t, boolean withturhead) throws DBVException {
		if (connector == null || !connector.isConnected())
			throw new DBVNotLoggedInException("");
		
		List<DBVError> ret = new ArrayList<DBVError>();
		DBVError turlog = null;
		
		sendMessage(msgType.upltur, 0, 0, "");
		if (withturhead) {
			LogableInt ti = UploadWithResp(t.getUploadString(), connector);
			// The head's reply only matters for a tournament without an ID yet (below 1): -3
			// aborts with null, -2 is kept in turlog and the upload goes on, other negatives end
			// with that error, and a non-negative result becomes the new ID.
			if (t.getID() < 1) {
				if (ti.ret == -3) {
					return null;
				} else if (ti.ret == -2) {
					turlog = ti.log;
				} else if (ti.ret < 0) {
					ret.add(ti.log);
					return ret;
				} else
					t.setID(ti.ret);
			}
		} else {
			DeleteDirectors(connector, t.getID());
		}
		
		for (IDirector d:t.getDirectors()) {
			// This is an exact class comparison, so subclasses of PTurnier take the plain UPLOAD
			// path here, unlike the instanceof test in UploadDirectors.
			if (t.getClass() == PTurnier.class) {
				UploadP(d.getUploadString(), connector);
			} else
				Upload(d.getUploadString(), connector);
		}


		// First pass: classes with a server ID above 1 and no head to upload are updated in place
		// (never for a PTurnier), their errors drained, and their directors deleted on the server
		// so the second pass can resend them.
		for (IKlasse k:t.getKlassen()) {
			if (k.getID() > 1 && !k.shouldUploadHead() && t.getClass() != PTurnier.class) {
				sendMessage(msgType.updcls, k.getNr(), 0, k.getBezeichnung());
				Update(k.getUploadString(), connector);
				try {
					String r = connector.readLine();
					// Unlike the other reply checks, only the exact line OK counts as success
					// here.
					if (!r.equals("OK"))
						ret.add(new DBVLogable(ErrorType.RESPERROR, "UPDATE " + k.getUploadString(), t.getID()));
				}catch (Exception e) {
					ret.add(new DBVError(ErrorType.CONNERROR, ""));
				}
				// A tournament ID below 1 is passed as null, so the errors carry no tournament ID.
				ret.addAll(connectorerrors(connector, (t.getID() < 1 ? null:t.getID())));
				DeleteClsDirectors(connector, t.getID(), k.getNr());
			}
		}

		List<IKlasse> tklassen = t.getKlassen();
		// Second pass over every class: new classes (ID below 1) or those flagged for a head
		// upload get their head sent and their server ID stored; each class that is not skipped
		// then sends its directors and queued items and reports its ID back to the tournament.
		for (int i = 0; i < tklassen.size(); i++) {
			IKlasse k = tklassen.get(i);
			sendMessage(msgType.uplcls, k.getNr(), 0, k.getBezeichnung());
			if (k.getID() < 1 || k.shouldUploadHead()) {
				LogableInt li = UploadWithResp(k.getUploadString(), connector);
				k.setID(li.ret);
				// A negative code skips only this class, except -3, which abandons the whole
				// upload with null.
				if (li.ret < 0) {
					if (li.ret == -3)
						return null;
					DBVError log = li.log;
					ret.add(log);
					continue;
				} else if (li.ret == 0) {
					DBVLogable log = (DBVLogable)li.log;
					if (turlog != null) {
						log.usermessage = "Problem beim Hochladen des Turniers: " + turlog.message;
					}
					log.kl = i;
					throw new UploadableException(log);
				}
			} 
			for (IDirector d:k.getDirectors()) {
				if (t.getClass() == PTurnier.class)
					UploadP(d.getUploadString(), connector);
				else
					Upload(d.getUploadString(), connector);
			}
			for (IUploadable up:k.getUPLList()) {
				if (t.getClass() == PTurnier.class)
					UploadP(up.getUploadString(), connector);
				else
					Upload(up.getUploadString(), connector);
			}
			k.clearUPLList();
			// Reports the class number and its current server ID to the tournament.
			t.setKlassenID(k.getNr(), k.getID());
		}
		try {
			ret.addAll(connectorerrors(connector, (t.getID() < 1 ? null:t.getID())));
		} catch (DBVException dbve) {
			dbve.printStackTrace();
			connector = null;
			throw dbve;
		}catch (Exception e) {
			connector = null;
		} 
		
		return ret;
	}
	
	/**
	 * Asks the server for its queued errors with FORMAT ERRORS. A first reply that is null, or
	 * left null because println or readLine threw, gives a single CONNERROR. A first line starting
	 * with ERROR opens a list whose following lines up to END become errors; any other first line
	 * means no errors and an empty list.
	 */
	protected static List<DBVError> connectorerrors(ConnectionManager connector, Long tid) {
		List<DBVError> ret = new ArrayList<DBVError>();
		
		String s = null;
		try { 
			connector.println("FORMAT ERRORS");
			s = connector.readLine();
		} catch (Exception e) {
			
		}
		if (s == null) {
			ret.add(new DBVError(ErrorType.CONNERROR, "Verbindung verloren"));
			return ret;
		}
		
		// the server lists one error per line, terminated by "END"
		if (s.startsWith("ERROR")) {
			try {
				s = connector.readLine();
				// Lines ending in PERMISSION become DBVError; others become DBVLogable, tagged
				// with tid when it is not null. A null line makes endsWith or equals throw, which
				// ends the loop as a lost connection.
				while (true) {
					if (s.endsWith("PERMISSION"))
						ret.add(new DBVError(ErrorType.PERMISSION, s));
					else if (tid == null)
						ret.add(new DBVLogable(ErrorType.UPLOADERROR, s));
					else 
						ret.add(new DBVLogable(ErrorType.UPLOADERROR, s, tid));
					s = connector.readLine();
					if (s.equals("END"))
						break;
				}
			} catch (Exception e) {
				ret.add(new DBVError(ErrorType.CONNERROR, "Verbindung verloren"));
			}
		}
		return ret;
		
	}
	
	/**
	 * Writes one UPLOAD line and reads nothing; empty strings are skipped, and a missing or closed
	 * connection throws DBVConnectionException.
	 */
	protected static void Upload(String el, ConnectionManager connector) {
		if (el.equals(""))
			return;
		if (connector == null || !connector.isConnected() || connector.isClosed())
			throw new DBVConnectionException("Verbindung abgebrochen");
		connector.println("UPLOAD " + el);
		
	}
	
	/**
	 * Same as Upload but with the UPLOADP command, used for items of a PTurnier.
	 */
	protected static void UploadP(String el, ConnectionManager connector) {
		if (el.equals(""))
			return;
		if (connector == null || !connector.isConnected() || connector.isClosed())
			throw new DBVConnectionException("Verbindung abgebrochen");
		connector.println("UPLOADP " + el);
		
	}
	
	/**
	 * Sends one UPLOAD line and maps the reply to a code plus error: "OK 42" gives 42 with no
	 * error, OK followed by anything else gives 0 with a RESPERROR, a reply containing NO
	 * PERMISSION gives -1, "FAIL: BAD FORMAT OR … EXISTING" gives -2, any other reply -1 with an
	 * UPLOADERROR. An empty string sends nothing and gives 0 with a null error; a null reply or an
	 * IOException throws DBVConnectionException.
	 */
	protected static LogableInt UploadWithResp(String el, ConnectionManager connector) {
		if (el.equals(""))
			return new LogableInt(0, null);
		if (connector == null || !connector.isConnected() || connector.isClosed())
			throw new DBVConnectionException("Verbindung abgebrochen");
		connector.println("UPLOAD " + el);
		try {
			String ret = connector.readLine();
			if (ret == null)
				throw new DBVConnectionException("Kommunikationsfehler");
			if (ret.startsWith("OK")) {
				if (ret.matches("OK \\d+"))
					return new LogableInt(Integer.parseInt(ret.split("\\s+")[1]), null);
				else
					return new LogableInt(0, new DBVLogable(ErrorType.RESPERROR, "USER:" +  Username + "::" + ret, el));
			}
			if (ret.contains("NO PERMISSION"))
				return new LogableInt(-1, new DBVError(ErrorType.PERMISSION, "USER:" +  Username + "::" + ret, el));
			if (ret.matches("FAIL: BAD FORMAT OR.*EXISTING"))
				return new LogableInt(-2, new DBVError(ErrorType.UPLOADERROR, "USER:" +  Username + "::" + ret, el));
			return new LogableInt(-1, new DBVLogable(ErrorType.UPLOADERROR, "USER:" +  Username + "::" + ret, el));
		} catch (IOException e) {
			throw new DBVConnectionException("Kommunikationsfehler");
		} 
	}
	
	/**
	 * Each Delete method sends one DELETE command and reads one reply: containing PERMISSION
	 * throws DBVPermissionException, containing EXIST throws DBVNotExistingException, and anything
	 * but exactly OK throws DBVResponseException. PERMISSION is tested first, so a reply holding
	 * both words counts as a permission error; read failures become DBVConnectionException.
	 */
	public static void DeletePenalty(ConnectionManager connector, long clsid, int rnd)  throws DBVException  {
		if (connector == null || !connector.isConnected())
			throw new DBVNotLoggedInException("");
		
		connector.println("DELETE RNDPART PEN " + clsid + " " + rnd);
		String byp = "";
		try {
			byp = connector.readLine();
		} catch (IOException e) {
			throw new DBVConnectionException(e);
		} catch (NullPointerException e) {
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		} catch (Exception e) {
			throw new DBVConnectionException(e);
		}
		if (byp.contains("PERMISSION"))
			throw new DBVPermissionException(byp);
		else if (byp.contains("EXIST"))
			throw new DBVNotExistingException(byp);
		else if (!(byp.equals("OK")))
			throw new DBVResponseException(byp);
	}
	
	/**
	 * Same reply handling, for DELETE PLY with a class ID.
	 */
	public static void DeletePly(ConnectionManager connector, long clsid)  throws DBVException  {
		if (connector == null || !connector.isConnected())
			throw new DBVNotLoggedInException("");
		
		connector.println("DELETE PLY " + clsid);
		String byp = "";
		try {
			byp = connector.readLine();
		} catch (IOException e) {
			throw new DBVConnectionException(e);
		} catch (NullPointerException e) {
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}catch (Exception e) {
			throw new DBVConnectionException(e);
		}
		if (byp.contains("PERMISSION"))
			throw new DBVPermissionException(byp);
		else if (byp.contains("EXIST"))
			throw new DBVNotExistingException(byp);
		else if (!(byp.equals("OK")))
			throw new DBVResponseException(byp);
	}
	
	/**
	 * Same as DeletePenalty but with DEA instead of PEN in the RNDPART command.
	 */
	public static void DeleteDeals(ConnectionManager connector, long clsid, int rnd)  throws DBVException  {
		if (connector == null || !connector.isConnected())
			throw new DBVNotLoggedInException("");
		
		connector.println("DELETE RNDPART DEA " + clsid + " " + rnd);
		String byp = "";
		try {
			byp = connector.readLine();
		} catch (IOException e) {
			throw new DBVConnectionException(e);
		} catch (NullPointerException e) {
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}catch (Exception e) {
			throw new DBVConnectionException(e);
		}
		if (byp.contains("PERMISSION"))
			throw new DBVPermissionException(byp);
		else if (byp.contains("EXIST"))
			throw new DBVNotExistingException(byp);
		else if (!(byp.equals("OK")))
			throw new DBVResponseException(byp);
	}
	
	/**
	 * Same reply handling, for deleting a whole tournament by ID.
	 */
	public static void DeleteTur(ConnectionManager connector, long Id)  throws DBVException  {
		if (connector == null || !connector.isConnected())
			throw new DBVNotLoggedInException("");
		
		connector.println("DELETE TUR " + Id);
		String byp = "";
		try {
			byp = connector.readLine();
		} catch (IOException e) {
			throw new DBVConnectionException(e);
		} catch (NullPointerException e) {
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}catch (Exception e) {
			throw new DBVConnectionException(e);
		}
		if (byp.contains("PERMISSION"))
			throw new DBVPermissionException(byp);
		else if (byp.contains("EXIST"))
			throw new DBVNotExistingException(byp);
		else if (!(byp.equals("OK")))
			throw new DBVResponseException(byp);
	}
	
	/**
	 * Sends DELETE TL with only a tournament ID; Upload calls it when the head is not resent,
	 * before the directors are sent again.
	 */
	public static void DeleteDirectors(ConnectionManager connector, long Id)  throws DBVException {
		if (connector == null || !connector.isConnected())
			throw new DBVNotLoggedInException("");
		
		connector.println("DELETE TL " + Id);
		String byp = "";
		try {
			byp = connector.readLine();
		} catch (IOException e) {
			throw new DBVConnectionException(e);
		} catch (NullPointerException e) {
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}catch (Exception e) {
			throw new DBVConnectionException(e);
		}
		if (byp.contains("PERMISSION"))
			throw new DBVPermissionException(byp);
		else if (byp.contains("EXIST"))
			throw new DBVNotExistingException(byp);
		else if (!(byp.equals("OK")))
			throw new DBVResponseException(byp);
	}
	
	/**
	 * Sends DELETE TL with a tournament ID and a class number; Upload's first pass calls it after
	 * each class update.
	 */
	public static void DeleteClsDirectors(ConnectionManager connector, long Id, int clnr)  throws DBVException  {
		if (connector == null || !connector.isConnected())
			throw new DBVNotLoggedInException("");
		
		connector.println("DELETE TL " + Id + " " + clnr);
		String byp = "";
		try {
			byp = connector.readLine();
		} catch (IOException e) {
			throw new DBVConnectionException(e);
		} catch (NullPointerException e) {
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}catch (Exception e) {
			throw new DBVConnectionException(e);
		}
		if (byp.contains("PERMISSION"))
			throw new DBVPermissionException(byp);
		else if (byp.contains("EXIST"))
			throw new DBVNotExistingException(byp);
		else if (!(byp.equals("OK")))
			throw new DBVResponseException(byp);
	}
	
	/**
	 * Same reply handling, for DELETE CLS with a class ID.
	 */
	public static void DeleteCls(ConnectionManager connector, long Id)  throws DBVException  {
		if (connector == null || !connector.isConnected())
			throw new DBVNotLoggedInException("");
		
		connector.println("DELETE CLS " + Id);
		String byp = "";
		try {
			byp = connector.readLine();
		} catch (IOException e) {
			throw new DBVConnectionException(e);
		} catch (NullPointerException e) {
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}catch (Exception e) {
			throw new DBVConnectionException(e);
		}
		if (byp.contains("PERMISSION"))
			throw new DBVPermissionException(byp);
		else if (byp.contains("EXIST"))
			throw new DBVNotExistingException(byp);
		else if (!(byp.equals("OK")))
			throw new DBVResponseException(byp);
	}
	
	/**
	 * Same reply handling, for DELETE RND with an ID and a round number.
	 */
	public static void DeleteRnd(ConnectionManager connector, long Id, int nr)  throws DBVException  {
		if (connector == null || !connector.isConnected())
			throw new DBVNotLoggedInException("");
		
		connector.println("DELETE RND " + Id + " " + nr);
		String byp = "";
		try {
			byp = connector.readLine();
		} catch (IOException e) {
			throw new DBVConnectionException(e);
		} catch (NullPointerException e) {
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}catch (Exception e) {
			throw new DBVConnectionException(e);
		}
		if (byp.contains("PERMISSION"))
			throw new DBVPermissionException(byp);
		else if (byp.contains("EXIST"))
			throw new DBVNotExistingException(byp);
		else if (!(byp.equals("OK")))
			throw new DBVResponseException(byp);
	}
	
	/**
	 * Calls the matching callback on every registered listener, in registration order, on the
	 * caller's thread; kl and bezeichnung are passed through, rnd reaches only DeleteRnd, and
	 * upltur passes nothing.
	 */
	protected static void sendMessage(msgType t, int kl, int rnd, String bezeichnung) {
		switch (t) {
		case uplcls:
			for (UploadListener l:listener)
				l.UploadClass(kl, bezeichnung);
			break;
		case updcls:
			for (UploadListener l:listener)
				l.UpdateClass(kl, bezeichnung);
			break;
		case delcls:
			for (UploadListener l:listener)
				l.DeleteClass(kl, bezeichnung);
			break;
		case delrnd:
			for (UploadListener l:listener)
				l.DeleteRnd(kl, rnd, bezeichnung);
			break;
		case upltur:
			for (UploadListener l:listener)
				l.UploadTur();
			break;
		}
	}
	
	/**
	 * Progress callbacks fired by sendMessage before the matching upload, update or delete step.
	 */
	public static interface UploadListener {
		public void UploadClass(int nr, String bezeichnung);
		public void UploadTur();
		public void UpdateClass(int nr, String bezeichnung);
		public void DeleteClass(int nr, String bezeichnung);
		public void DeleteRnd(int nr, int rnd, String bezeichnung);
	}

	/**
	 * contains compares with equals, so a listener equal to one already registered is not added
	 * again.
	 */
	public static void addListener(UploadListener listen) {
		if (!listener.contains(listen))
			listener.add(listen);
	}

}
