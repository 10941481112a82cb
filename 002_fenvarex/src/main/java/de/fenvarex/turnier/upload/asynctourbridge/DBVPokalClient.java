/*
 * Static client for a tournament server reached through a ConnectionManager, speaking a line-based
 * protocol. Each request is one command line. The server answers with a status line and, on
 * success, with data lines up to a line starting with END. The public methods open a connection,
 * send SEARCHPOKAL or GET TUR requests, and build MinTur arrays, PTurnier or PKlasse objects or
 * RndIDInformation from the lines before closing the connection. The private helpers reuse a
 * connection handed in by the caller and close it only when a reply is refused. Refused replies,
 * I/O errors and parse errors all end as DBV exceptions.
 */
package de.fenvarex.turnier.upload.asynctourbridge;

import de.fenvarex.ConnectionManager;
import de.fenvarex.DBVClient;
import de.fenvarex.DBVConnectionException;
import de.fenvarex.DBVException;
import de.fenvarex.DBVPermissionException;
import de.fenvarex.MinClub;
import de.fenvarex.MinTur;
import de.fenvarex.turnier.DBVNotExistingException;
import de.fenvarex.turnier.upload.DBVUploadClient;
import de.fenvarex.turnier.upload.IKlasse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Client-Klasse zum Verbinden mit dem Pokal-Server und dem Vorbereiten eines Turnierobjekts {@link de.fenvarex.turnier.upload.asynctourbridge.PTurnier}.
 * Es werden Methoden zum 
 * <li>Erfragen der unaufgespielten Pokalturniere eines Verbandes
 * <li>Download von Turnieren, Klassen, Teilnehmern sowie Board- und Matchnummern
 * zur Verfügung gestellt.
 * @see DBVClient
 */public final class DBVPokalClient extends DBVUploadClient {
	/**
	 * With only a private constructor the class is never instantiated, so every method is called
	 * statically.
	 */
	private DBVPokalClient(){}
	
			
	/**@param cl Verwaltender Verband.
	 * @return Alle Pokalturniere, die bereits gemeldet, aber nicht aufgespielt sind
	 * @throws DBVException
	 */
	public static MinTur[] getOpenTurs(MinClub cl) {
		ConnectionManager connector = initsocket();
		try {
			connector.println("SEARCHPOKAL " + cl.Nr);
			String k=connector.readLine();
			// Only this request accepts any status line that begins with OK; the GET requests
			// below require the line to be exactly OK.
			if (k.startsWith("OK")){
				ArrayList<String> initarr = new ArrayList<String>();
				// The connection is closed right after the END line and before any parsing, so a
				// malformed line below cannot leave it open.
				for (k = connector.readLine(); !k.startsWith("END"); k = connector.readLine()) {
					initarr.add(k);
				}
				connector.closeConn();
				List<MinTur> re = new ArrayList<MinTur>();
				for (String s : initarr) {
					// The text before the first quote is split on whitespace: token 1 is the ID,
					// token 2 the club and token 3 the status byte, and the name lies between the
					// first and last quote. For example, TUR 12 34 1 X "Cup" gives ID 12, club 34,
					// status 1 and name Cup.
					String[] anf= s.split("\"");
					String[] spl = anf[0].split("\\s+");
					MinTur t = new MinTur();
					t.setID(Long.parseLong(spl[1]));
					t.setName(s.substring(s.indexOf("\"") + 1, s.lastIndexOf("\"")));
					t.setClub(Integer.parseInt(spl[2]));
					t.setLive(MinTur.Status.getByByte(Byte.parseByte(spl[3])));
					// If the quote split gives exactly four parts, the date stays empty. Otherwise
					// it is the pre-quote text with the prefix TUR id club status removed, so the
					// example above yields X followed by its trailing space.
					t.setSQLDatum(anf.length == 4?"":anf[0].replace("TUR " + t.getID() + " " + t.getClub() + 
							" " + spl[3] + " ", ""));
					re.add(t);

				}
				MinTur[] ret = new MinTur[re.size()];
				re.toArray(ret);
				return ret;
			}else {
				connector.closeConn();
				throw new DBVClient.DBVResponseException(k);
			}
		} catch (DBVException d) {
			throw d;
		} catch (IOException e) {
			throw new DBVConnectionException(e);
		} catch (NullPointerException e){
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		} catch (Exception e){
			throw new DBVConnectionException(e);
		}	
	}
	
	/**
	 * Liest alle Teilnehmer einer Klasse aus und fügt sie dem Turnierobjekt hinzu
	 * @param pt Turnierobjekt 
	 * @param klnr Nummer der Klasse
	 * @see PTurnier#getByNr(int)
	 */
	public static void getTeilnehmer(PTurnier pt,int klnr){
		// mayConnect may yield null or an unconnected manager; both cases end in the exception at
		// the bottom of the method.
		ConnectionManager connector = mayConnect();
      if (connector != null && connector.isConnected()){
    	  System.out.println(pt.getByNr(klnr).getID());
			// The class must already be in pt under klnr, because its server ID is taken from
			// pt.getByNr(klnr) to build the request.
			connector.println("GET TUR " + pt.getID() + " PLY " + pt.getByNr(klnr).getID());
			try{
				String k = connector.readLine();
				if (k.equals("OK")){
					ArrayList<String> initarr = new ArrayList<String>();
					for (k = connector.readLine(); !k.startsWith("END"); k = connector.readLine()) {
						initarr.add(k);
					}
					connector.closeConn();
					for (String s: initarr){
						// Each data line becomes one CompoundTU of that class and is added to pt
						// under klnr; the END line itself is not passed on.
						pt.addCTU(CompoundTU.GetByDownload(s,pt.getByNr(klnr)),klnr,false);
					}
					// The permission check runs after the loop, so the participants already added
					// stay in pt when DBVPermissionException is thrown.
					if (k.equals("END NO PERMISSION"))
						throw new DBVPermissionException("");
				}else{
					// A refused status line containing EXIST raises DBVNotExistingException; every
					// other refusal becomes a DBVResponseException carrying the line.
					if (k.contains("EXIST")){
						connector.closeConn();
						throw new DBVNotExistingException("");
					}else{
						connector.closeConn();
						throw new DBVClient.DBVResponseException(k);
					}
				}
			} catch (DBVException d){
				throw d;
			} catch (IOException e) {
				throw new DBVConnectionException(e);
			} catch (NullPointerException e){
				throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
			} catch (Exception e){
				throw new DBVConnectionException(e);
			}			
		}else{
			throw new DBVConnectionException("Keine Verbindung möglich");
		}
	}
	
	/**Holt die Informationen zu einer bestimmten Klasse vom Server.
	 * @param tID TurnierID
	 * @param ID KlassenID
	 * @return Die erste Klasse des geladenen Turnierobjekts
	 * @throws DBVException
	 */
	public static PKlasse GetCls(long tID,long ID) throws DBVException{
		ConnectionManager connector = mayConnect();
      if (connector != null && connector.isConnected()){
			connector.println("GET TUR " + tID + " CLS "+ID);
			PTurnier ret = new PTurnier(tID);
			try{
				String k = connector.readLine();
				if (k.equals("OK")){
					ArrayList<String> initarr = new ArrayList<String>();
					for (k = connector.readLine(); !k.startsWith("END"); k = connector.readLine()) {
						initarr.add(k);
					}
					// Unlike in getTeilnehmer, the END line is appended too, so Initialize also
					// receives the terminator.
					initarr.add(k);
					connector.closeConn();
					ret.Initialize(initarr);
					// On END NO PERMISSION the data is still returned, only with allowed set to
					// false.
					if (k.equals("END NO PERMISSION"))
						ret.allowed = false;
					// If the reply held no class, get(0) throws an IndexOutOfBoundsException,
					// which the generic catch turns into a DBVConnectionException.
					return (PKlasse) ret.getKlassen().get(0);
				}else{
					if (k.contains("EXIST")){
						connector.closeConn();
						throw new DBVNotExistingException("");
					}else{
						connector.closeConn();
						throw new DBVClient.DBVResponseException(k);
					}
				}
			} catch (DBVException d){
				throw d;
			} catch (IOException e) {
				throw new DBVConnectionException(e);
			} catch (NullPointerException e){
				throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
			} catch (Exception e){
				throw new DBVConnectionException(e);
			}			
		}else{
			throw new DBVConnectionException("Keine Verbindung möglich");
		}
	}
	
	/**Holt alle Daten zum Turnier vom Server
	 * @param tID TurnierID
	 * @return Das heruntergeladene Turnierobjekt mit allen verfügbaren Ergebnissen.
	 * @throws DBVException
	 */
	public static PTurnier getTur(long tID) throws DBVException{
		ConnectionManager connector = mayConnect();
      if (connector != null && connector.isConnected()){
			// Same flow as GetCls, but for the whole tournament, returning the PTurnier itself
			// instead of its first class.
			connector.println("GET TUR " + tID);
			PTurnier ret = new PTurnier(tID);
			try{
				String k = connector.readLine();
				if (k.equals("OK")){
					List<String> initarr = new ArrayList<String>();
					for (k = connector.readLine(); !k.startsWith("END"); k = connector.readLine()) {
						initarr.add(k);
					}
					initarr.add(k);
					connector.closeConn();
					ret.Initialize(initarr);
					if (k.equals("END NO PERMISSION"))
						ret.allowed = false;
					return ret;
				}else{
					if (k.contains("EXIST")){
						connector.closeConn();
						throw new DBVNotExistingException("");
					}else{
						connector.closeConn();
						throw new DBVClient.DBVResponseException(k);
					}
				}
			} catch (DBVException d){
				throw d;
			} catch (IOException e) {
				throw new DBVConnectionException(e);
			} catch (NullPointerException e){
				throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
			} catch (Exception e){
				throw new DBVConnectionException(e);
			}			
		}else{
			throw new DBVConnectionException("Keine Verbindung möglich");
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	
	/**Fragt alle Board- und Matchnummern zu einer Runde einer Klasse ab
	 * @param turID TurnierID
	 * @param klID KlassenID
	 * @param rnd Durchgang
	 * @return alle Board- und Matchnummern der Runde
	 */
	public static RndIDInformation.RndInfo getTurNumbers(long turID,long klID,int rnd){
		ConnectionManager connector = mayConnect();
      if (connector != null && connector.isConnected()){
			// Both helpers run one after the other on this single connection, boards first. They
			// leave it open on success, and it is closed once below.
			RndIDInformation.RndInfo ret = new RndIDInformation.RndInfo(rnd);
			getBoardIDs(turID,klID,ret,connector);
			getMatchNrs(turID,klID,ret,connector);
			try {
				connector.closeConn();
			} catch (IOException e) {
				throw new DBVConnectionException(e);
			}
			return ret;
		}else{
			throw new DBVConnectionException("Keine Verbindung möglich");
		}	
	}
	
	/**@param  turID TurnierID
	 * @param klID KlassenID
	 * @return alle Board- und Matchnummern in der Klasse
	 * @see RndIDInformation
	 */
	public static RndIDInformation getIDs(long turID,long klID){
		ConnectionManager connector = mayConnect();
      if (connector != null && connector.isConnected()){
			RndIDInformation ret = new RndIDInformation();
			// Here the match numbers are fetched before the board IDs, the reverse of
			// getTurNumbers, again over one shared connection.
			getMatchNrs(turID,klID,ret,connector);
			getBoardIDs(turID,klID,ret,connector);
			try {
				connector.closeConn();
			} catch (IOException e) {
				throw new DBVConnectionException(e);
			}
			return ret;
		}else{
			throw new DBVConnectionException("Keine Verbindung möglich");
		}	
	}

	/**
	 * Adds every match of the class to info and leaves the connection open on success so the
	 * caller can send its next request.
	 */
	private static void getMatchNrs(long turID,long klID,RndIDInformation info,ConnectionManager connector){
		connector.println("GET TUR "+turID+" MTC "+klID);
		try{
			String k = connector.readLine();
			if (k.equals("OK")){
				for (k = connector.readLine(); !k.startsWith("END"); k = connector.readLine()) {
					// Whitespace token 9 is the number and token 2 the key it is stored under, so
					// a line with 3 as token 2 and 17 as token 9 calls addMatch(3, 17).
					int nr = Integer.parseInt(k.split("\\s+")[9]);
					info.addMatch(Integer.parseInt(k.split("\\s+")[2]), nr);
				}
				// Entries added before END NO PERMISSION stay in info when the exception is
				// thrown.
				if (k.equals("END NO PERMISSION")){
					connector.closeConn();
					throw new DBVPermissionException("");
				}
				// Sorting happens once, after all lines are read.
				info.sort();
			}else{
				if (k.contains("EXIST")){
					connector.closeConn();
					throw new DBVNotExistingException("");
				}else{
					connector.closeConn();
					throw new DBVClient.DBVResponseException(k);
				}
			}
		} catch (DBVException d){
			throw d;
		} catch (IOException e) {
			throw new DBVConnectionException(e);
		} catch (NullPointerException e){
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		} catch (Exception e){
			throw new DBVConnectionException(e);
		}			
	}
	
	private static void getBoardIDs(long turID,long klID,RndIDInformation info,ConnectionManager connector){
		connector.println("GET TUR "+turID+" BOA "+klID);
		try{
			String k = connector.readLine();
			if (k.equals("OK")){
				for (k = connector.readLine(); !k.startsWith("END"); k = connector.readLine()) {
					// Token 3 is the number and token 2 its key, so a line with 4 as token 2 and
					// 21 as token 3 calls addBoard(4, 21).
					int nr = Integer.parseInt(k.split("\\s+")[3]);
					info.addBoard(Integer.parseInt(k.split("\\s+")[2]),nr);
				}
				if (k.equals("END NO PERMISSION")){
					connector.closeConn();
					throw new DBVPermissionException("");
				}
				info.sort();
			}else{
				if (k.contains("EXIST")){
					connector.closeConn();
					throw new DBVNotExistingException("");
				}else{
					connector.closeConn();
					throw new DBVClient.DBVResponseException(k);
				}
			}
		} catch (DBVException d){
			throw d;
		} catch (IOException e) {
			throw new DBVConnectionException(e);
		} catch (NullPointerException e){
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		} catch (Exception e){
			throw new DBVConnectionException(e);
		}			
	}	
	
	/**
	 * Round variant: the command carries info.Rnd as an extra argument, and only the number in
	 * token 9 is kept.
	 */
	private static void getMatchNrs(long turID,long klID,RndIDInformation.RndInfo info,ConnectionManager connector){
		connector.println("GET TUR "+turID+" MTC "+klID+" "+info.Rnd);
		try{
			String k = connector.readLine();
			if (k.equals("OK")){
				for (k = connector.readLine(); !k.startsWith("END"); k = connector.readLine()) {
					int nr = Integer.parseInt(k.split("\\s+")[9]);
					info.addMatch(nr);
				}
				if (k.equals("END NO PERMISSION")){
					connector.closeConn();
					throw new DBVPermissionException("");
				}
				info.sort();
			}else{
				if (k.contains("EXIST")){
					connector.closeConn();
					throw new DBVNotExistingException("");
				}else{
					connector.closeConn();
					throw new DBVClient.DBVResponseException(k);
				}
			}
		} catch (DBVException d){
			throw d;
		} catch (IOException e) {
			throw new DBVConnectionException(e);
		} catch (NullPointerException e){
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		} catch (Exception e){
			throw new DBVConnectionException(e);
		}			
	}
	
	private static void getBoardIDs(long turID,long klID,RndIDInformation.RndInfo info,ConnectionManager connector){
		// Round variant of the board query; only token 3 is passed to addBoard.
		connector.println("GET TUR "+turID+" BOA "+klID+" "+info.Rnd);
		try{
			String k = connector.readLine();
			if (k.equals("OK")){
				for (k = connector.readLine(); !k.startsWith("END"); k = connector.readLine()) {
					int nr = Integer.parseInt(k.split("\\s+")[3]);
					info.addBoard(nr);
				}
				if (k.equals("END NO PERMISSION")){
					connector.closeConn();
					throw new DBVPermissionException("");
				}
				info.sort();
			}else{
				if (k.contains("EXIST")){
					connector.closeConn();
					throw new DBVNotExistingException("");
				}else{
					connector.closeConn();
					throw new DBVClient.DBVResponseException(k);
				}
			}
		} catch (DBVException d){
			throw d;
		} catch (IOException e) {
			throw new DBVConnectionException(e);
		} catch (NullPointerException e){
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		} catch (Exception e){
			throw new DBVConnectionException(e);
		}			
	}
		
    
		/**Fragt Turnier, Klassen und Matches vom Server ab.
		 * @param turID TurnierID
		 * @return Geladenes Turnierobjekt
		 */
		public static PTurnier getFromID( long turID){
			ConnectionManager connector = mayConnect();
			  if (connector != null && connector.isConnected()){
					// First request: the INDEX reply, END line included, is fed to Initialize
					// before getKlassen() is read for the loop below.
					connector.println("GET TUR "+turID+" INDEX");
					PTurnier ret = new PTurnier(turID);
					try{
						String k = connector.readLine();
						if (k.equals("OK")){
							ArrayList<String> initarr = new ArrayList<String>();
							for (k = connector.readLine(); !k.startsWith("END"); k = connector.readLine()) {
								initarr.add(k);
							}
							initarr.add(k);
							ret.Initialize(initarr);
							// The list is emptied so the second Initialize receives only match
							// lines, not the index lines again.
							initarr.clear();
							// One MTC request per class follows on the same connection, without
							// reopening it.
							for (IKlasse kl : ret.getKlassen()) {
								connector.println("GET TUR " + turID + " MTC " + kl.getID());
								k = connector.readLine();
								// A refused request for any class closes the connection and aborts
								// the whole download.
								if (!k.equals("OK")) {
									connector.closeConn();
									if (k.contains("EXIST"))
										throw new DBVNotExistingException("");
									throw new DBVClient.DBVResponseException(k);
								}
								// Match lines of all classes collect in one list; the END line of
								// each class is read but not kept.
								for (k = connector.readLine(); !k.startsWith("END"); k = connector.readLine()) {
									initarr.add(k);
								}

							}
							// Only the last END line is appended. With no classes, k still holds
							// the END line of the INDEX reply.
							initarr.add(k);
							connector.closeConn();
							ret.Initialize(initarr);
							// The permission flag therefore depends only on that final END line.
							if (k.equals("END NO PERMISSION"))
								ret.allowed = false;
							return ret;
						} else {
							if (k.contains("EXIST")) {
								connector.closeConn();
								throw new DBVNotExistingException("");
							} else {
								connector.closeConn();
								throw new DBVClient.DBVResponseException(k);
							}
						}
					} catch (DBVException d) {
						throw d;
					} catch (IOException e) {
						throw new DBVConnectionException(e);
					} catch (NullPointerException e) {
						throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
					} catch (Exception e) {
						throw new DBVConnectionException(e);
					}
				} else {
					throw new DBVConnectionException("Keine Verbindung möglich");
				}
			}
			
}
