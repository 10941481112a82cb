package de.fenvarex.turnier;

import de.fenvarex.ConnectionManager;
import de.fenvarex.DBVClient;
import de.fenvarex.DBVConnectionException;
import de.fenvarex.DBVException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Kommunikationsklasse mit dem DBV-Live Server. Bietet Methoden an, um auf Elemente auf dem Server-Elementbaum zuzugreifen
 */
public class DBVTurnierClient extends DBVClient {

	/**
	 * Der Konstruktor der Klasse dient nur als Platzhalter für statische Methoden
	 */
	protected DBVTurnierClient() {

	}

	/**
	 * Hole die IDs aller das Turnier definierender Elemente
	 * @param tur Das Turnier das initialisiert werden soll
	 * @param ID Die Turnier-ID auf dem Server
	 * @throws DBVException Wirft entsprechende Exceptions, wenn Probleme bei der Übertragung auftreten
	 */
	public static void InitTurIDs(Turnier tur, long ID)
	{
		// The index is loaded before setID, so if the download throws, tur is left unchanged.
		String[] arr = LoadTurIndex(ID).toArray(new String[0]);
		tur.setID(ID);		
		// Every index line is passed on, including the closing "END" line that LoadTurIndex
		// appends.
		for (String s : arr)
			tur.setPropertyByDownload(s);		
	}
	
	/**
	 * Lade die gewünschten Daten. Lade gegebenenfalls mehrere Elemente und gebe Sie als ArrayList zurück
	 * @param turID Die Turnier-ID
	 * @param El Die einzelnen abzufragenden Elemente
	 * @param nec Erklärung der Daten: Siehe Kommunikationsprotokoll DBVCP
	 * @return Eine Liste mit allen vom Server erhaltenen Inhalten (Eine Zeile pro Array-Element)
	 * @throws DBVException Wirft entsprechende Exceptions, wenn Probleme bei der Übertragung auftreten
	 */
	public static ArrayList<String> GetElement(int turID, String El, String[] nec) throws DBVException
	{
		ConnectionManager connector; //Verbindungsaufbau
		
		connector = mayConnect();
		
		if (connector == null || !connector.isConnected())
			throw (new DBVConnectionException("Keine Verbindung möglich"));

		// Request format is "GET TUR <turID> <El>", followed by each entry of nec separated by
		// single spaces. An empty nec sends just the first part.
		String s = "GET TUR " + turID + " " + El;
			
		//Parameterübertragung
		for (int i=0; i<nec.length; i++)
			s += " " + nec[i];			
		
		connector.println(s);
		
		try{						
			ArrayList<String> ret = new ArrayList<String>();		
			
			//Abfangen der "OK"-Meldung
			String stemp = connector.readLine();			
			
			//Lese den Rest der Nachricht
			if (stemp.startsWith("OK"))
			{						
				// Reads until a line starting with "END". If the stream ends first, readLine
				// yields null and the NullPointerException handler below reports it as a
				// connection error.
				for(stemp = connector.readLine() ; !stemp.startsWith("END") ; stemp = connector.readLine())
					ret.add(stemp);	
				// The "END" line itself is kept as the last list element. On success the
				// connection stays open. Only the error branches close it.
				ret.add(stemp);				
				return ret;
			}
			else if (stemp.contains("EXIST"))
			{
				connector.closeConn();
				throw(new DBVNotExistingException(""));
			}
			else
			{
				connector.closeConn();
				throw(new DBVResponseException(stemp));
			}
		}catch (DBVException d)
		{
			// Rethrown unchanged so the not-existing and response exceptions keep their type
			// instead of being wrapped by the generic handler below.
			throw d;
		}catch (IOException e)
		{
			throw(new DBVConnectionException(e));
		}catch (NullPointerException e)
		{
			// A null line from the server surfaces here as a NullPointerException from startsWith.
			throw(new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server"));
		}catch (Exception e)
		{
			throw(new DBVConnectionException(e));
		}			
	}
	
	
	/**
	 * Lade einen bestimmten Turnier-Index vom Server und übergebe ihn als ArrayList von Strings
	 * @param turID Die Turnier-ID
	 * @return Liste aller Indexstrings vom Server
	 * @throws DBVException Wirft entsprechende Exceptions, wenn Probleme bei der Übertragung auftreten
	 */
	public static ArrayList<String> LoadTurIndex(long turID) throws DBVException
	{		
		ConnectionManager connector; //Verbindungsaufbau
		
		connector = mayConnect();
		
		if (connector == null || !connector.isConnected())
			throw (new DBVConnectionException(""));
				
		connector.println("GET TUR " + turID + " INDEX");
	
		try{						
			ArrayList<String> ret = new ArrayList<String>();
			String stemp = connector.readLine();
			if (stemp.startsWith("OK"))
			{			
				for(stemp = connector.readLine() ; !stemp.startsWith("END") ; stemp = connector.readLine())
					ret.add(stemp);
				// Unlike GetElement, this closes the connection on success too.
				connector.closeConn();
				ret.add(stemp);
				return ret;
			}
			else if (stemp.contains("EXIST"))
			{
				connector.closeConn();
				throw(new DBVNotExistingException(""));
			}
			else
			{
				connector.closeConn();
				throw(new DBVResponseException(stemp));
			}
		}catch (DBVException e)
		{
			throw e;
		}catch (IOException e)
		{
			throw(new DBVConnectionException(e));
		}catch (NullPointerException e)
		{
			throw(new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server"));
		}catch (Exception e)
		{
			throw(new DBVConnectionException(e));
		}			
	}
}
