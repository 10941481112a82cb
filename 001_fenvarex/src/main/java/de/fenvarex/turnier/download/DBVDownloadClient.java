/*
 * Static client for tournament downloads: each call gets a connection through mayConnect, sends
 * one text command and reads the reply. A first line of OK is followed by data lines up to a
 * terminator beginning with END, and "END NO PERMISSION" marks restricted data. A first line
 * containing EXIST means the requested item does not exist on the server. Collected lines go to
 * MinTur.getFromServerLine, DownloadTurnier.Initialize or initializeUpdate, or back to the caller
 * raw. DBVExceptions pass through unchanged, while I/O, null pointer and other failures are
 * rethrown as DBVConnectionException.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.ConnectionManager;
import de.fenvarex.DBVClient;
import de.fenvarex.DBVConnectionException;
import de.fenvarex.DBVException;
import de.fenvarex.DBVLogable;
import de.fenvarex.DBVPermissionException;
import de.fenvarex.MinClub;
import de.fenvarex.MinTur;
import de.fenvarex.turnier.DBVNotExistingException;
import de.fenvarex.turnier.DBVTurnierClient;
import de.fenvarex.turnier.IExtraKategorie;
import de.fenvarex.turnier.IPredefinedKategorie;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Klasse fuer die Turnierdownload-Verbindungen
 * 
 */
public final class DBVDownloadClient
		extends
			DBVTurnierClient
{

	/**
	 * Private so the class is used only through its static methods.
	 */
	private DBVDownloadClient()
	{

	}

	/**
	 * Suche nach Turnier mit Namen und vordefinierter Kategorie
	 * 
	 * @param text
	 *            Name des Turniers (Substring)
	 * @param toSearch
	 *            Suchkategorie
	 * @return Liste der gefundenen Turniere
	 * @throws DBVException 
	 */
	public static MinTur[] findTur(String text, IPredefinedKategorie toSearch) throws DBVException
	{
		// Passes no club number, so the club field of the query comes from the predefined club
		// type.
		return findTur(text, toSearch.getClubType(),null, toSearch.getKategorie(), toSearch.getExtraKategorie(), toSearch.getArt());
	}
	/**
	 * Suche nach Turnier, Veranstalter primaer nach Clubnummer, sekundaer nach Clubtyp
	 * 
	 * @param name
	 *            Name des Turniers (Substring)
	 * @param ct
	 *            Clubtyp des Veranstalters
	 * @param clnr
	 *            Clubnummer des Veranstalters
	 * @param kat
	 *            Kategorie
	 * @param extra
	 *            Extra-Kategorie
	 * @param art
	 *            Turnierart
	 * @return Liste der gefundenen Turniere
	 * @throws DBVException 
	 */
	public static MinTur[] findTur(String name, MinClub.ClubType ct, Integer clnr, MinTur.Kategorie kat, IExtraKategorie extra, MinTur.Art art) throws DBVException
	{
		// A null or disconnected manager both end in the "Keine Verbindung möglich" exception of
		// the else branch.
		ConnectionManager connector = mayConnect();
		if (connector != null && connector.isConnected())
		{
			// Five quoted fields: name, club, category, type, extra category. For example, name
			// "Pokal" with club type Club and nothing else gives FIND TUR "Pokal" "+" "" "" "".
			String quer = "FIND TUR \"";
			quer += stringify(name == null ? "" : name);
			quer += "\" \"";
			// A club number takes precedence over the club type; with neither, the field stays
			// empty.
			if (clnr != null)
			{
				quer += clnr;
			}
			else if (ct != null)
			{
				switch (ct)
				{
				case DBV:
					quer += "0";
					break;
				case Regionalverband:
					quer += "-";
					break;
				case Club:
					quer += "+";
					break;
				case Reiseveranstalter:
					quer += "R";
					break;
				case Testclub:
					quer += "T";
					break;
				default:
					break;
				}
			}
			quer += "\" \"";
			// The category is sent as its enum ordinal, so reordering the MinTur.Kategorie
			// constants changes what the server receives.
			quer += (kat==null?"":kat.ordinal());
			quer += "\" \"";
			quer += (art==null?"":art.toString());
			quer += "\" \"";
			quer += (extra==null?"":extra.getDBNr());
			quer += "\"";

			connector.println(quer);
			try
			{
				String byp = connector.readLine();
				// Here success is a prefix test, while the other methods require the line to equal
				// OK. A reply containing PERMISSION becomes a DBVPermissionException; any other
				// reply becomes a DBVResponseException.
				if (byp.startsWith("OK"))
				{
					List<MinTur> retar = new ArrayList<MinTur>();
					byp = connector.readLine();
					// Every line before the END terminator describes one tournament.
					while (!byp.startsWith("END"))
					{
						retar.add(MinTur.getFromServerLine(byp));
						byp = connector.readLine();
					}
					connector.closeConn();
					return retar.toArray(new MinTur[0]);
				}
				else if (byp.contains("PERMISSION"))
					throw new DBVPermissionException(byp);
				connector.closeConn();
				throw new DBVClient.DBVResponseException(byp);
			}
			catch (DBVException d)
			{
				throw d;
			}
			catch (IOException e)
			{
				throw new DBVConnectionException(e);
			}
			catch (NullPointerException e)
			{
				// A null pointer failure, as a missing reply line would cause in the string
				// checks, is reported as a communication error.
				throw new DBVConnectionException(
						"Kommunikationsfehler bei Verbindung mit dem Server");
			}
			catch (Exception e)
			{
				throw new DBVConnectionException(e);
			}
		}
		else
		{
			throw new DBVConnectionException("Keine Verbindung möglich");
		}
	}

	/**
	 * Lade Turnier
	 * 
	 * @param ID
	 *            Turnier-ID
	 * @return   Turnier-Objekt
	 * @throws DBVException
	 */
	@SuppressWarnings("deprecation")
	public static DownloadTurnier GetTur(long ID, boolean cleanup)
			throws DBVException
	{
		ConnectionManager connector = mayConnect();
		if (connector != null && connector.isConnected())
		{
			connector.println("GET TUR " + ID);
			DownloadTurnier ret = new DownloadTurnier(ID);
			try
			{
				String k = connector.readLine();
				if (k.equals("OK"))
				{
					List<String> initarr = new ArrayList<String>();
					k = connector.readLine();
					while (!k.startsWith("END"))
					{
						
						initarr.add(k);
						k = connector.readLine();
					}
					// The END terminator is kept in the list, so Initialize also receives it.
					initarr.add(k);

					connector.closeConn();
					ret.Initialize(initarr, cleanup);

					// Without permission the tournament is still returned, only marked as not
					// allowed.
					if (k.equals("END NO PERMISSION"))
					{
						ret.allowed = false;
					}
					return ret;
				}
				else if (k.contains("EXIST"))
				{
					connector.closeConn();
					// A first line containing EXIST means the ID is unknown to the server.
					throw new DBVNotExistingException("");
				}
				connector.closeConn();
				throw new DBVClient.DBVResponseException(k);
			}
			catch (DBVException d)
			{
				throw d;
			}
			catch (IOException e)
			{
				throw new DBVConnectionException(e);
			}
			catch (NullPointerException e)
			{
				// The stack trace is printed before the failure is wrapped.
				e.printStackTrace();
				throw new DBVConnectionException(
						"Kommunikationsfehler bei Verbindung mit dem Server");
			}
			catch (Exception e)
			{
				throw new DBVConnectionException(e);
			}
		}
		else
		{
			throw new DBVConnectionException("Keine Verbindung möglich");
		}
	}

	static DBVLogable[] getTurUpdate(DownloadTurnier t, int klnr)
			throws DBVException
	{
		ConnectionManager connector = mayConnect();
		if (connector != null && connector.isConnected())
		{

			// Requests an update of one class, sending its ID and the absolute value of its Flag,
			// e.g. Flag -3 sends 3.
			connector.println("GET TUR " + t.getID() + " CLSUPDATE "
					+ t.getKlasseByNr(klnr).ID + " "
					+ Math.abs(t.getKlasseByNr(klnr).Flag));
			try
			{
				String k = connector.readLine();
				if (k.equals("OK"))
				{
					List<String> initarr = new ArrayList<String>();
					k = connector.readLine();
					while (!k.startsWith("END"))
					{
						initarr.add(k);
						k = connector.readLine();
					}
					initarr.add(k);
					connector.closeConn();
					// Unlike GetTur, missing permission here aborts with an exception instead of
					// returning a flagged result.
					if (k.equals("END NO PERMISSION"))
					{
						throw new DBVPermissionException();
					}
					// initializeUpdate receives the same absolute Flag value that was sent.
					return t.initializeUpdate(initarr, klnr, Math
							.abs(t.getKlasseByNr(klnr).Flag));
				}
				else if (k.contains("EXIST"))
				{
					connector.closeConn();
					throw new DBVNotExistingException("");
				}
				connector.closeConn();
				throw new DBVClient.DBVResponseException(k);
			}
			catch (DBVException d)
			{
				throw d;
			}
			catch (IOException e)
			{
				throw new DBVConnectionException(e);
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
				throw new DBVConnectionException(
						"Kommunikationsfehler bei Verbindung mit dem Server");
			}
			catch (Exception e)
			{
				throw new DBVConnectionException(e);
			}

		}
		else
		{
			throw new DBVConnectionException("Keine Verbindung möglich");
		}

	}

	/**
	 * Lade Klasse zu einem Turnier
	 * 
	 * 
	 * @param tID
	 *            Turnier ID
	 * @param ID
	 *            Klassen ID
	 * @return erste geladene Klasse des Turniers
	 * @throws DBVException
	 */
	public static Klasse GetCls(long tID, long ID) throws DBVException
	{
		ConnectionManager connector = mayConnect();
		if (connector != null && connector.isConnected())
		{
			connector.println("GET TUR " + tID + " CLS " + ID);
			// The reply for a single class is parsed through a temporary tournament object;
			// cleanup is always true here.
			DownloadTurnier ret = new DownloadTurnier(tID);
			try
			{
				String k = connector.readLine();
				if (k.equals("OK"))
				{
					ArrayList<String> initarr = new ArrayList<String>();
					k = connector.readLine();
					while (!k.startsWith("END"))
					{
						initarr.add(k);
						k = connector.readLine();
					}
					initarr.add(k);
					connector.closeConn();
					ret.Initialize(initarr, true);
					if (k.equals("END NO PERMISSION"))
					{
						ret.allowed = false;
					}
					// Only the first parsed class is returned, not the temporary tournament or its
					// allowed flag. An empty class list throws an index error, which the generic
					// catch turns into DBVConnectionException.
					return ret.Klassen.get(0);
				}
				else if (k.contains("EXIST"))
				{
					connector.closeConn();
					throw new DBVNotExistingException("");
				}
				connector.closeConn();
				throw new DBVClient.DBVResponseException(k);
			}
			catch (DBVException d)
			{
				throw d;
			}
			catch (IOException e)
			{
				throw new DBVConnectionException(e);
			}
			catch (NullPointerException e)
			{
				throw new DBVConnectionException(
						"Kommunikationsfehler bei Verbindung mit dem Server");
			}
			catch (Exception e)
			{
				throw new DBVConnectionException(e);
			}
		}
		else
		{
			throw new DBVConnectionException("Keine Verbindung möglich");
		}
	}

	/**
	 * Lade Turnier als rohe Serverantwort
	 * 
	 * @param ID
	 *            Turnier-ID
	 * @return Serverantwort
	 * @throws DBVException
	 */
	public static List<String> LoadTur(long ID) throws DBVException
	{
		ConnectionManager connector = mayConnect();
		if (connector != null && connector.isConnected())
		{
			connector.println("GET TUR " + ID);
			List<String> ret = new ArrayList<String>();
			String k;
			try
			{
				k = connector.readLine();

				if (k.equals("OK"))
				{
					k = connector.readLine();
					while (!k.startsWith("END"))
					{
						ret.add(k);
						k = connector.readLine();
					}
					// The terminator stays in the returned lines, giving callers the same line
					// structure that GetTur hands to Initialize.
					ret.add(k);
					// A terminator containing PERMISSION discards the collected lines and throws
					// instead.
					if (k.contains("PERMISSION"))
					{
						connector.closeConn();
						throw new DBVPermissionException("");
					}
					
					connector.closeConn();
					return ret;
				}
				else if (k.contains("EXIST"))
				{
					connector.closeConn();
					throw new DBVNotExistingException("");
				}
				
				connector.closeConn();
				throw new DBVClient.DBVResponseException(k);
			}
			
			catch (DBVException d)
			{
				throw d;
			}
			catch (IOException e)
			{
				throw new DBVConnectionException(e);
			}
			catch (NullPointerException e)
			{
				throw new DBVConnectionException(
						"Kommunikationsfehler bei Verbindung mit dem Server");
			}
			catch (Exception e)
			{
				throw new DBVConnectionException(e);
			}
		}
		else
		{
			throw new DBVConnectionException("Keine Verbindung möglich");
		}
	}
}
