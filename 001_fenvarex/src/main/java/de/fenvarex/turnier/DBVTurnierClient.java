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
 * 
 *         Spezielle Turnier-Methoden für Verbindung zum Server
 * 
 */
public class DBVTurnierClient extends DBVClient {

	/**
	 * Only static methods are used; construction is limited to this package and subclasses.
	 */
	protected DBVTurnierClient() {

	}

	/**
	 * Überträgt die IDs einer Klasse in das Objekt
	 * 
	 * @param tur Turnier-Objekt
	 * @param ID Turnier-ID auf dem Server
	 */
	public static void InitTurIDs(Turnier tur, long ID) {
		// The index is loaded before setID, so a failed download leaves tur untouched. The
		// returned list ends with the END line, which is also passed to setPropertyByDownload.
		String[] arr = LoadTurIndex(ID).toArray(new String[0]);
		tur.setID(ID);
		for (String s : arr) {
			tur.setPropertyByDownload(s);
		}
	}

	/**
	 * Lade Liste der verfügbaren Auswahlwerte für die vom Server unterstützten
	 * Kategorien und initialisiere diese lokal
	 * 
	 * @throws DBVException e
	 */
	public static void initPredefinedKategorien() throws DBVException {
		ConnectionManager connector = initsocket();
		if (connector != null && connector.isConnected()) {
			connector.println("GET PREDEFINEDKATEGORIEN");
			{
				try {
					String k = connector.readLine();
					if (k.equals("OK")) {
						String s;
						List<String> initarr = new ArrayList<>();
						// Reads until a line equal to "END". If the stream ends first, readLine
						// yields null, and the resulting NullPointerException is reported as a
						// communication error.
						for (s = connector.readLine(); !s.equals("END"); s = connector.readLine()) {
							initarr.add(s);
						}
						// The local list is cleared only after the whole reply has been read, so a
						// failure mid-transfer keeps the previous entries.
						connector.closeConn();

						// Clearen !
						IPredefinedKategorie.clearPredefinedKategorieList();

						for (String st : initarr) {
							IPredefinedKategorie.createPredefinedKategorieFromDownload(st);
						}
					} else if (k.contains("LOGIN")){
						throw new DBVNotLoggedInException(k);
					} else {
						connector.closeConn();
						throw new DBVResponseException(k);
					}
				} catch (DBVException e) {
					throw e;
				} catch (IOException e1) {
					throw new DBVConnectionException(e1);
				} catch (NullPointerException e) {
					throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
				} catch (Exception e) {
					throw new DBVConnectionException(e);
				}

			}
		} else {
			throw new DBVConnectionException("Keine Verbindung möglich");
		}
	}
	
	/**
	 * Lade Liste der verfügbaren Auswahlwerte für Extra-Kategorien von Server
	 * und initialisiere diese lokal
	 * 
	 * @throws DBVException e
	 */
	public static void initExtraKategorien() throws DBVException {
		ConnectionManager connector = initsocket();
		if (connector != null && connector.isConnected()) {
			connector.println("GET EXTRAKATEGORIEN");
			{
				try {
					String k = connector.readLine();
					if (k.equals("OK")) {
						String s;
						List<String> initarr = new ArrayList<>();
						for (s = connector.readLine(); !s.equals("END"); s = connector.readLine()) {
							initarr.add(s);
						}
						connector.closeConn();
						// Same order as above: clear only after a complete download, then rebuild
						// from every received line.
						IExtraKategorie.clearExtrakategorien();
						for (String st : initarr) {
							IExtraKategorie.createExtraKategorieFromDownload(st);
						}
					} else if (k.contains("LOGIN")){
						throw new DBVNotLoggedInException(k);
					} else {
						connector.closeConn();
						throw new DBVResponseException(k);
					}
				} catch (DBVException e) {
					throw e;
				} catch (IOException e1) {
					throw new DBVConnectionException(e1);
				} catch (NullPointerException e) {
					throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
				} catch (Exception e) {
					throw new DBVConnectionException(e);
				}

			}
		} else {
			throw new DBVConnectionException("Keine Verbindung möglich");
		}
	}

	/**
	 * Rufe Liste der für das Turnier benötigten Parameter ab
	 *   
	 * @param turID      Turnier-ID auf dem Server
	 * @param El         angefordertes Element
	 * @param arr        Zusätzliche Parameter, die an das Kommando angehängt werden
	 * @return           Liste der vom Server gelieferten Zeilen einschließlich des END-Statements
	 * @throws DBVException e
	 */
	public static ArrayList<String> GetElement(int turID, String El, String[] arr) throws DBVException {
		ConnectionManager connector = mayConnect();
		if (connector != null && connector.isConnected()) {
			// For example, turID 12, El "X" and arr {"a","b"} give "GET TUR 12 X a b". arr must
			// not be null; pass an empty array when there are no extra parameters.
			String s = "GET TUR " + turID + " " + El;
			for (int i = 0; i < arr.length; i++){
				s += " "  + arr[i];
			}
			connector.println(s);
			{
				try {
					ArrayList<String> arr_ret = new ArrayList<>();
					String stemp = connector.readLine();
					// Any reply starting with "OK" is accepted, and any line starting with "END"
					// ends the data.
					if (stemp.startsWith("OK")) {
						// Daten kommen ...
						stemp = connector.readLine();
						while (!stemp.startsWith("END")) {
							arr_ret.add(stemp);
							stemp = connector.readLine();
						}
						connector.closeConn();
						arr_ret.add(stemp); // Examine des END-Statements
						return arr_ret;
					} else if (stemp.contains("EXIST")){
						connector.closeConn();
						throw new DBVNotExistingException("");
					} else {
						connector.closeConn();
						throw new DBVResponseException(stemp);
					}
				} catch (DBVException d) {
					throw d;
				} catch (IOException e1) {
					throw new DBVConnectionException(e1);
				} catch (NullPointerException e) {
					throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
				} catch (Exception e) {
					throw new DBVConnectionException(e);
				}
			}
		} else {
			throw new DBVConnectionException("Keine Verbindung möglich");
		}
	}

	
	/**
	 * Fordert den Index eines Turniers vom Server an
	 * 
	 * @param turID     ID des Turniers
	 * @return          Liste der vom Server gelieferten Index-Zeilen einschließlich des END-Statements
	 * @throws DBVException e
	 */
	public static ArrayList<String> LoadTurIndex(long turID) throws DBVException {
		ConnectionManager connector = mayConnect();
		if (connector != null && connector.isConnected()) {
			connector.println("GET TUR " + turID + " INDEX");
			{
				try {
					ArrayList<String> arr = new ArrayList<>();
					String stemp = connector.readLine();
					if (stemp.startsWith("OK")) {
						// Daten kommen ...
						stemp = connector.readLine();
						while (!stemp.startsWith("END")) {
							arr.add(stemp);
							stemp = connector.readLine();
						}
						connector.closeConn();
						arr.add(stemp); //Examine des END-Statements
						return arr;
					} else if (stemp.contains("EXIST")){
						connector.closeConn();
						throw new DBVNotExistingException("");
					} else {
						connector.closeConn();
						throw new DBVResponseException(stemp);
					}
				} catch (DBVException e) {
					throw e;
				} catch (IOException e1) {
					throw new DBVConnectionException(e1);
				} catch (NullPointerException e) {
					throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
				} catch (Exception e) {
					throw new DBVConnectionException(e);
				}
			}
		} else {
			throw new DBVConnectionException("");
		}
	}

}
