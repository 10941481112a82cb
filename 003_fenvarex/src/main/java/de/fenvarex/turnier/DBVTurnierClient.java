/*
 * Fetches tournament data from the server over a ConnectionManager line protocol. Each request
 * sends one GET command, expects an "OK" line, collects lines until an "END" line and closes the
 * connection. The init methods then rebuild a static registry of predefined categories, extra
 * categories or countries, while GetElement and LoadTurIndex return the collected lines. The init
 * methods map a reply containing "LOGIN" to a not-logged-in error, the tournament queries map
 * "EXIST" to a not-existing error, other replies become response errors and I/O or null-read
 * failures become connection errors.
 */
package de.fenvarex.turnier;

import de.fenvarex.ConnectionManager;
import de.fenvarex.DBVClient;
import de.fenvarex.DBVConnectionException;
import de.fenvarex.DBVException;
import de.fenvarex.DBVNotLoggedInException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * a DBVClient class implementing additional features for tournament support
 *
 */
public class DBVTurnierClient extends DBVClient {

	protected DBVTurnierClient(){

	}
	
	/**
	 * The ID is set before the index lines are applied. Because LoadTurIndex keeps the final END
	 * line, setPropertyByDownload also receives that line.
	 */
	public static void InitTurIDs(Turnier tur, long ID){
		String[] arr = LoadTurIndex(ID).toArray(new String[0]);
		tur.setID(ID);
		for (String s : arr) {
			tur.setPropertyByDownload(s);
		}
	}
	
	/**
	 * get/initialize predefined categories from server
	 */
	public static void initPredefinedKategorien() throws DBVException{
		ConnectionManager connector = initsocket();
		if(connector != null && connector.isConnected()){
			connector.println("GET PREDEFINEDKATEGORIEN");
			try {
				String k = connector.readLine();
				// The registry is cleared only after the whole list has been read and the
				// connection closed, so a rejected or broken download leaves the previous
				// categories in place.
				if(k.equals("OK")){
					List<String> initarr = new ArrayList<String>();
					k = connector.readLine();
					while(!k.equals("END")){
						initarr.add(k);
						k = connector.readLine();
					}
					connector.closeConn();
					IPredefinedKategorie.clearPredefinedKategorieList();
					for (String string : initarr) {
						IPredefinedKategorie.createPredefinedKategorieFromDownload(string);
					}
					return;
				}
				else if(k.contains("LOGIN")){
					throw new DBVNotLoggedInException(k);
				}
				else{
					connector.closeConn();
					throw new DBVResponseException(k);	
				}
			} catch (DBVException e) {
				throw e;
			} catch (IOException e) {
				throw new DBVConnectionException(e);
			} catch (NullPointerException e) {
				throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
			}catch (Exception e){
				throw new DBVConnectionException(e);
			}
		}
		// Reached only when no connected ConnectionManager was obtained, since every path inside
		// the if returns or throws.
		throw new DBVConnectionException("Keine Verbindung möglich");
	}
	
	
	/**
	 * get/initialize extra categories from server
	 */
	public static void initExtraKategorien() throws DBVException{
		ConnectionManager connector = initsocket();
		if(connector != null && connector.isConnected()){
			connector.println("GET EXTRAKATEGORIEN");
			try {
				String k = connector.readLine();
				if(k.equals("OK")){
					List<String> initarr = new ArrayList<String>();
					k = connector.readLine();
					while(!k.equals("END")){
						initarr.add(k);
						k = connector.readLine();
					}
					connector.closeConn();
					// Same order as for predefined categories: the list is cleared only after a
					// complete download.
					IExtraKategorie.clearExtrakategorien();
					for (String string : initarr) {
						IExtraKategorie.createExtraKategorieFromDownload(string);
					}
					return;
				}
				else if(k.contains("LOGIN")){
					throw new DBVNotLoggedInException(k);
				}
				else{
					connector.closeConn();
					throw new DBVResponseException(k);	
				}
				
			} catch (DBVException e) {
				throw e;
			} catch (IOException e) {
				throw new DBVConnectionException(e);
			} catch (NullPointerException e) {
				throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
			}catch (Exception e){
				throw new DBVConnectionException(e);
			}
		}
		throw new DBVConnectionException("Keine Verbindung möglich");
	}
	
	/**
	 * get/initialize countries from server
	 */
	public static void initCountries() throws DBVException{
		ConnectionManager connector = initsocket();
		if(connector != null && connector.isConnected()){
			connector.println("GET COUNTRIES");
			try {
				String k = connector.readLine();
				if(k.equals("OK")){
					List<String> initarr = new ArrayList<String>();
					k = connector.readLine();
					while(!k.equals("END")){
						initarr.add(k);
						k = connector.readLine();
					}
					connector.closeConn();
					// Only the downloaded list is replaced, and Country_initial_enum stays the
					// fallback while that list is empty. Each line is parsed by
					// ICountry.PARSEPATTERN as code, quoted name and number, for example: de
					// "Deutschland" 8.
					ICountry.clearCountries();
					for (String string : initarr) {
						ICountry.createExtraKategorieFromDownload(string);
					}
					return;
				}
				else if(k.contains("LOGIN")){
					throw new DBVNotLoggedInException(k);
				}
				else{
					connector.closeConn();
					throw new DBVResponseException(k);	
				}	
			} catch (DBVException e) {
				throw e;
			} catch (IOException e) {
				throw new DBVConnectionException(e);
			} catch (NullPointerException e) {
				throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
			}catch (Exception e){
				throw new DBVConnectionException(e);
			}
		}
		throw new DBVConnectionException("Keine Verbindung möglich");
	}
	
	/**
	 * Get an element from the given Turnier with the given list of necessary parameters
	 * to be given for identifying the second information from a key-value-pair
	 */
	public static ArrayList<String> GetElement(int turID, String El, String[] nec) throws DBVException{
		ConnectionManager connector = mayConnect();
		if(connector != null && connector.isConnected()){
			// Example: turID 5, El "X" and nec {"1","2"} send "GET TUR 5 X 1 2"; an empty nec
			// array adds nothing.
			String s = "GET TUR " + turID + " "+El;
			for (int i = 0; i < nec.length; i++) {
				s+=" "+ nec[i];
			}
			connector.println(s);
			try {
				ArrayList<String> ret = new ArrayList<String>();

				String stemp = connector.readLine();
				// Prefix checks let status lines carry extra text after OK or END. The END line
				// itself is appended last, so callers see it as the final element of the returned
				// list.
				if(stemp.startsWith("OK")){
					stemp = connector.readLine();
					while(!stemp.startsWith("END")){
						ret.add(stemp);
						stemp = connector.readLine();
					}
					connector.closeConn();
					ret.add(stemp);
					return ret;
				}else if(stemp.contains("EXIST")){
					connector.closeConn();
					throw new DBVNotExistingException("");
				}else{
					connector.closeConn();
					throw new DBVResponseException(stemp);
				}
				
			} catch (DBVException d) {
				throw d;
			} catch (IOException e) {
				throw new DBVConnectionException(e);
			} catch (NullPointerException e) {
				throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
			}catch (Exception e){
				throw new DBVConnectionException(e);
			}
		}
		throw new DBVConnectionException("Keine Verbindung möglich");
	}
	
	public static ArrayList<String> LoadTurIndex(long turID) throws DBVException{
		ConnectionManager connector = mayConnect();
		if(connector != null && connector.isConnected()){
			// Same protocol as GetElement with the fixed element INDEX. InitTurIDs later passes
			// each returned line to Turnier.setPropertyByDownload.
			connector.println("GET TUR " +turID + " INDEX");
			try {
				ArrayList<String> ret = new ArrayList<String>();
				String stemp = connector.readLine();
				if(stemp.startsWith("OK")){
					stemp = connector.readLine();
					while(!stemp.startsWith("END")){
						ret.add(stemp);
						stemp = connector.readLine();
					}
					// close connection when not necessary anymore
					connector.closeConn();
					ret.add(stemp);
					return ret;
				}else if(stemp.contains("EXIST")){
					connector.closeConn();
					throw new DBVNotExistingException("");
				}else{
					connector.closeConn();
					throw new DBVResponseException(stemp);
				}
			} catch (DBVException e) {
				throw e;
			} catch (IOException e) {
				throw new DBVConnectionException(e);
			} catch (NullPointerException e) {
				throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
			}catch (Exception e){
				throw new DBVConnectionException(e);
			}
		}
		throw new DBVConnectionException("");
	}
}
