package de.fenvarex.client;

import de.fenvarex.ConnectionManager;
import de.fenvarex.DBVClient;
import de.fenvarex.DBVConnectionException;
import de.fenvarex.DBVException;
import de.fenvarex.DBVNotLoggedInException;
import de.fenvarex.DBVOtherException;
import de.fenvarex.DBVPermissionException;
import de.fenvarex.MinTur;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Allgemeine Klasse mit verschiedenen Anfragen.
 */
public final class DBVInfoClient extends DBVClient
{

	private DBVInfoClient()
	{}

	/**
	 * Bekommt alle Informationen ueber ein Turnier, die nicht in
	 * der Turnieransicht enthalten sind.
	 * 
	 * @param todest
	 *      Ziel-Element
	 * @param since
	 *      Updates ab diesem Datum zurueckgeben.
	 * @throws de.fenvarex.DBVException
	 *      Wenn etwas schief laeuft    
	 */
	 
	public static void watchTurUpdate(final WatchTur todest, final Date since)
		throws DBVException
	{		
		final ConnectionManager connector = mayConnect();
		if (connector == null || !connector.isConnected())
			throw new DBVConnectionException("Keine Verbindung möglich");
		
		final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Requests and responses both use UTC, so the "since" value and the parsed update times
		// mean the same instant whatever the local zone is.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		String date = df.format(since);
		
		final String quer = "GETTURUPD " + todest.getID() + " " + date;
		connector.println(quer);
		try
		{
			
			String k = connector.readLine();
			if (k.startsWith("OK"))
			{
				final String fline = k;
				List<String> ars = new ArrayList<String>();
				
				// Every line up to and including the one starting with END is collected, so the
				// list always ends with the terminator line.
				while (!k.startsWith("END"))
				{
					k = connector.readLine();
					ars.add(k);
				}
				connector.closeConn();
				
				// The status byte is the second field of the "OK" line; a bare "OK" makes the
				// index fail, and the generic handler below reports it as a connection error.
				todest.setLive (MinTur.Status.getByByte (Byte.parseByte(
					 fline.split("\\s+") [1]))); 
				
				for (String s : ars)
				{
					// Die abschliessende END-Zeile enthaelt kein Update
					if (s.startsWith("END"))
						continue;
					final WatchTur.UpdateInfo ui = new WatchTur.UpdateInfo();
					final String[] spl = s.split("\\s+");
					// A "-" in the class or round field leaves that field of the update at its
					// default.
					if (!spl[1].equals("-"))
						ui.cls = Long.parseLong (spl[1]);
					if (!spl[2].equals ("-"))
						ui.rnd = Integer.parseInt (spl[2]);
					
					// The timestamp format contains a space, so one update timestamp spans the two
					// fields spl[3] and spl[4]; rejoining them lets the same UTC format that built
					// the query parse it back.
					ui.change = df.parse(spl[3] + " " + spl[4]);
					todest.addUpdate (ui);
					
				}
			}
			else
			{
				connector.closeConn();
				
				throw new DBVResponseException (k);
			}
		}
		
		catch (DBVException e)
		{
			throw e;
		}
		
		catch (ParseException e)
		{
			throw new DBVOtherException (e);
		}
		
		catch (IOException e)
		{
			throw new DBVConnectionException(e);
		}

		catch (NullPointerException e)
		{
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}
		
		catch (Exception e)
		{
			throw new DBVConnectionException (e);
		}
	}
	 
	
	/**
	 * Durchsucht die Mitgliederliste des DBV nach einem bestimmten Kriterium.
	 * 
	 * @param Properties
	 *               Suchkriterium, wird direkt weitergegeben.
	 *               (Z.B. PLZ oder Name)
	 * 
	 * @param criteria
	 *               Inhalt des Suchkriteriums. Wird direkt weitergegeben.
	 *               (Z.B. eine Postleitzahl oder ein Name) 
	 * @return   Ein Array, dass jede Person,
	 *           die auf diese Suchkriterien zutrifft, enthaelt.
	 * @throws de.fenvarex.DBVException
	 *          Wenn etwas schief geht.
	 * @deprecated
	 *          Noch nicht implementiert
	 */
	 
	@Deprecated
	public static Mitglied[] FindUser (final String Properties, final String criteria)
		throws DBVException
	{
		final ConnectionManager connector = mayConnect();
		if (connector == null || !connector.isConnected())
			throw new DBVConnectionException("Keine Verbindung möglich");
		
		final String quer = "FIND PERSON " +
			Properties + " OF " + criteria;
		connector.println(quer);
		
		ArrayList<Mitglied> ret = new ArrayList<Mitglied>();
		try
		{
			
			String k = connector.readLine();
			
			// The header must equal "PERSON" exactly; anything else is passed on as a response
			// error.
			if (k.equals("PERSON"))
			{
				List<String> ars = new ArrayList<String>();
				
				while (!k.startsWith("END"))
				{
					k = connector.readLine();
					ars.add(k);
				}
				connector.closeConn();
				// Relies on Initialize returning the lines it did not consume; the loop stops once
				// a single line, the END terminator, is left.
				while (ars.size() > 1)
				{
					Mitglied m = new Mitglied();
					ars = m.Initialize(ars);
					// Drops the line that separates one person from the next.
					ars.remove(0);
					ret.add(m);
				}
			}
			else
			{
				connector.closeConn();
				throw new DBVResponseException (k);
			}
		}
		
		catch (DBVException e)
		{
			throw e;
		}
		
		catch (IOException e)
		{
			throw new DBVConnectionException(e);
		}

		catch (NullPointerException e)
		{
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}
		
		catch (Exception e)
		{
			throw new DBVConnectionException (e);
		}
		Mitglied[] reta = new Mitglied[ret.size()];
		ret.toArray(reta);
		return reta;
	}

	/**
	 * Methode zum Herunterladen der Informationen ueber
	 * einen Benutzer.
	 * @param dbvnr DBV Nummer des Benutzers.
	 * @return Die Informationen
	 * @throws de.fenvarex.DBVException
	 *          Wenn etwas schief geht.
	 */
	public static Mitglied getUser (final String dbvnr)
		throws DBVException
	{
		final ConnectionManager connector = mayConnect();
		if (connector == null || !connector.isConnected())
			throw new DBVConnectionException("Keine Verbindung möglich");

		final Mitglied ret = new Mitglied();
		final String query = "GET USER INFO"
					+ ((dbvnr == null || dbvnr.length() == 0 || dbvnr.equals("0"))
						? "" : " " + dbvnr);
		connector.println(query);
		try
		{
			String k = connector.readLine();

			if (k.equals("OK"))
			{
				final ArrayList<String> initarr = new ArrayList<String>();

				k = connector.readLine();
				// The terminator must equal "END INFO" exactly; it is added to the list as well,
				// so Initialize also sees it.
				while (!k.equals("END INFO"))
				{
					initarr.add(k);
					k = connector.readLine();
				}
				initarr.add(k);

				connector.closeConn();

				ret.Initialize(initarr);
				return ret;
			}
			else
			{
				if (k.contains("LOGIN"))
					throw new DBVNotLoggedInException(k);
				else if (k.contains("PERMISSION"))
					throw new DBVPermissionException(k);
				else
				{
					connector.closeConn();
					throw new DBVResponseException (k);
				}
			}
		}

		catch (final DBVException e)
		{
			throw e;
		}

		catch (final IOException e)
		{
			throw new DBVConnectionException(e);
		}

		catch (final NullPointerException e)
		{
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}
	
		catch (final Exception e)
		{
			throw new DBVConnectionException (e);
		}
	}

	static boolean setMember (final String user, final String[] keys,
		final String[] values) throws DBVException
	{
		final ConnectionManager connector = connect();
		// Unlike the read-only queries, a missing connection here is reported as not logged in.
		if (connector == null || !connector.isConnected())
			throw new DBVNotLoggedInException("");

		connector.println ("SET USER INFO " + user);

		// keys and values are parallel arrays; values must be at least as long as keys. Each pair
		// is sent as one "key value" line before "END SET".
		for (int i = 0; i < keys.length; i++)
			connector.println (keys[i] + " " + values[i]);

		connector.println ("END SET");

		try
		{
			final String byp = connector.readLine();
			connector.closeConn();
			if (byp.equals("OK"))
				return true;
			else
				throw new DBVResponseException (byp);
		}
		
		catch (final DBVException e)
		{
			throw e;
		}

		catch (final IOException e)
		{
			throw new DBVConnectionException(e);
		}

		catch (final NullPointerException e)
		{
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}
	
		catch (final Exception e)
		{
			throw new DBVConnectionException (e);
		}		
	
	}	


	/**
	 * Laedt die Vereins-Details (Status, Anschrift, Kontakt)
	 * von einem Verein aus dem Server herunter.<br>
	 * Zugriff auf alle Informationen.
	 * @param nr Vereinsnummer
	 * @return Ein {@link Club}-Element
	 * mit allen Informationen
	 * @throws de.fenvarex.DBVException
	 *      Wenn etwas schief laeuft    
	 */
	public static Club getClub (final int nr)
		throws DBVException
	{
		final ConnectionManager connector = mayConnect();
		if (connector == null || !connector.isConnected())
			throw new DBVConnectionException("Keine Verbindung möglich");

		Club ret = new Club();
		final String quer = "GET CLUB " + nr;
		connector.println (quer);
		try
		{
			String byp = connector.readLine();
			if (byp.startsWith("OK"))
			{
				byp = connector.readLine();
				// The first line after "OK", unless it is already END, is the club header and
				// replaces the empty Club; the lines after it go to Init. With no header line, the
				// empty Club is initialised with an empty list.
				if (!byp.startsWith("END"))
				{
					ret = Club.GetByDownload(byp);
					byp = connector.readLine();
				}
				List<String> init = new ArrayList<String>();
				while (!byp.startsWith("END"))
				{
					init.add (byp);
					byp = connector.readLine();
				}
				ret.Init(init);
				connector.closeConn();

				return ret;
			}
			else 
			{
				connector.closeConn();
				throw new DBVResponseException (byp);
			}
		}
		
		catch (DBVException e)
		{
			throw e;
		}
		
		catch (IOException e)
		{
			throw new DBVConnectionException(e);
		}

		catch (final NullPointerException e)
		{
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}
	
		catch (Exception e)
		{
			throw new DBVConnectionException (e);
		}		
	
	}

	
	/**
	 * Bekommt eine Liste der Mitglieder von einem Verein.
	 * @param clnr Die Vereinsnummer des Vereins.
	 * @return Ein Array von ClubPerson.
	 * @throws de.fenvarex.DBVException
	 *       Wenn etwas schief laeuft.
	 */
	public static ClubPerson[] getClubList (final int clnr)
		throws DBVException
	{
		final ConnectionManager connector = connect();
		if (connector == null || !connector.isConnected())
			throw new DBVConnectionException("Keine Verbindung möglich");

		ArrayList<ClubPerson> ret = new ArrayList<ClubPerson>();
		final String quer = "GET CLUBLIST " + clnr;
		connector.println (quer);
		try
		{
			String byp = connector.readLine();
			if (byp.startsWith("OK"))
			{
				byp = connector.readLine();
				while (!byp.startsWith("END"))
				{
					ret.add(ClubPerson.GetByDownload(byp));
					byp = connector.readLine();
				}
				connector.closeConn();
				return ret.toArray(new ClubPerson[0]);
			}
			else 
			{
				connector.closeConn();
				throw new DBVResponseException (byp);
			}
		}
		
		catch (DBVException e)
		{
			throw e;
		}
		
		catch (IOException e)
		{
			throw new DBVConnectionException(e);
		}

		catch (final NullPointerException e)
		{
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}
	
		catch (Exception e)
		{
			throw new DBVConnectionException (e);
		}		
	
	}

	/**
	 * Initialisiert die Vereinsdetails und laedt sich die neuesten Turniere herunter.
	 * @return Einen {@link de.fenvarex.client.DBVInfoClient.TurContainer TurContainer}
	 *      mit den neuesten Turnieren des Vereins und des Verbands
	 * @throws de.fenvarex.DBVException
	 *       Wenn etwas schief laeuft.
	 * @see de.fenvarex.client.DBVInfoClient#getClub
	 */
	public static TurContainer initClGetNewest ()
		throws DBVException
	{
		final ConnectionManager connector = connect();
		if (connector == null || !connector.isConnected())
			throw new DBVConnectionException("Keine Verbindung möglich");

		// initcl and all three queries go over the same connection in this order, and the
		// connection is closed only once at the end.
		initcl(connector);
		TurContainer ret = new TurContainer (getNewestTurs (0, connector),
			getNewestClTurs (0, connector), getNewestIntTurs (0, connector));
		try
		{
			connector.closeConn();
		}
		catch (IOException e)
		{
			throw new DBVConnectionException (e);
		}
		return ret;
	}
	
	
	/**
	 * Laedt die neuesten Turniere des eigenen Vereins und des Verbands herunter.
	 * @return Einen {@link de.fenvarex.client.DBVInfoClient.TurContainer TurContainer}
	 *      mit den neuesten Turnieren des Vereins und des Verbands
	 * @throws de.fenvarex.DBVException
	 *       Wenn etwas schief laeuft.
	 */
	public static TurContainer getAllNewest ()
		throws DBVException
	{
		final ConnectionManager connector = connect();
		if (connector == null || !connector.isConnected())
			throw new DBVConnectionException("Keine Verbindung möglich");

		TurContainer ret = new TurContainer (getNewestTurs (0, connector),
			getNewestClTurs (0, connector), getNewestIntTurs (0, connector));
		try
		{
			connector.closeConn();
		}
		catch (IOException e)
		{
			throw new DBVConnectionException (e);
		}
		return ret;
	}
	
	/**
	 * Einzelne Auswahl, welche Turniere zurueckgegeben werden sollen.
	 * @param initclubs Vereinsinformationen initialisieren
	 * @param newown Neueste eigene Turniere mit zurueckgeben
	 * @param newclubs Neueste Vereinsturniere mit zurueckgeben
	 * @param newints Neueste internationale Turniere mit zurueckgeben
	 * @return Einen {@link de.fenvarex.client.DBVInfoClient.TurContainer TurContainer}
	 *      mit den neuesten Turnieren des Vereins und des Verbands
	 * @throws de.fenvarex.DBVException
	 *       Wenn etwas schief laeuft.
	 */
	public static TurContainer getSpecNewest (boolean initclubs, boolean newown,
	boolean newclubs, boolean newints)
		throws DBVException
	{
		final ConnectionManager connector = connect();
		if (connector == null || !connector.isConnected())
			throw new DBVConnectionException("Keine Verbindung möglich");

		if (initclubs)
			initcl(connector);
		
		// A category that was not requested is null in the container, not an empty array.
		TurContainer ret = new TurContainer (newown ? getNewestTurs (0, connector) : null,
			newclubs ? getNewestClTurs (0, connector) : null, newints ? getNewestIntTurs (0, connector) : null);
		try
		{
			connector.closeConn();
		}
		catch (IOException e)
		{
			throw new DBVConnectionException (e);
		}
		return ret;
	}
	
	/**
	 * Laedt beliebig viele neueste Vereins-Turniere herunter.
	 * 
	 * @param num
	 *     Anzahl der Turniere, die heruntergeladen werden sollen.
	 *     Wenn 0 oder weniger eingegeben wird,
	 *     wird der Wert vom Server ausgewaehlt.
	 * @return Turniere, deren Turgeber Vereine sind.
	 * @throws de.fenvarex.DBVException
	 *      Wenn etwas schief laeuft    
	 */
	 
	public static MinTur[] getNewestTurs(final int num)
		throws DBVException
	{
		final ConnectionManager connector = connect();
		if (connector == null || !connector.isConnected())
			throw new DBVConnectionException("Keine Verbindung möglich");
				
		return closed (connector, getNewestTurs (num, connector));
	}

	/**
	 * Closes the connection and returns the array as given; if closing fails the result is dropped
	 * and a DBVConnectionException is thrown.
	 */
	private static MinTur[] closed (final ConnectionManager connector,
		final MinTur[] ret) throws DBVException
	{
		try
		{
			connector.closeConn();
		}
		catch (IOException e)
		{
			throw new DBVConnectionException (e);
		}
		return ret;
	}
		
	private static MinTur[] getNewestTurs (final int num,
		final ConnectionManager connector)
			throws DBVException
	{
		final String quer = "GET NEWEST TURS " + num;
		connector.println(quer);
		try
		{
			String byp = connector.readLine();
			if (byp.startsWith("OK"))
			{
				byp = connector.readLine();
				List<MinTur> turs = new ArrayList<MinTur>();
				while (!byp.startsWith("END"))
				{							
					turs.add(MinTur.getFromServerLine(byp));
					byp = connector.readLine();
				}
				// Any line starting with END ends the list, but only exactly "END" means success;
				// any other END line becomes the error message.
				if (byp.equals("END"))
					return turs.toArray(new MinTur[0]);
				
				// On success the connection stays open so several queries can share it; the public
				// wrappers and the TurContainer builders close it afterwards.
				connector.closeConn();
				throw new DBVResponseException (byp);		
			}
			else 
				if (byp.contains("NOT LOGGED IN"))
					throw new DBVNotLoggedInException (byp);
				else
				{
					connector.closeConn();
					throw new DBVResponseException (byp);
				}
		}
		catch (final DBVException d)
		{
			throw d;
		}
		catch (IOException e)
		{
			throw new DBVConnectionException(e);
		}
		catch (final NullPointerException e)
		{
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}
		catch (final Exception e)
		{
			throw new DBVConnectionException (e);
		}
	}
	  
	/**
	 * Laedt beliebig viele neueste Internationale Turniere herunter.
	 * 
	 * @param num
	 *     Anzahl der Turniere, die heruntergeladen werden sollen.
	 *     Wenn 0 oder weniger eingegeben wird,
	 *     wird der Wert vom Server ausgewaehlt.
	 * @return Alle neusten Internationalen Turniere
	 * @throws de.fenvarex.DBVException
	 *      Wenn etwas schief laeuft    
	 */
	 
	public static MinTur[] getNewestIntTurs(final int num)
		throws DBVException
	{
		final ConnectionManager connector = mayConnect();
		if (connector == null || !connector.isConnected())
			throw new DBVConnectionException("Keine Verbindung möglich");
				
		return closed (connector, getNewestIntTurs (num, connector));
	}
		
	private static MinTur[] getNewestIntTurs (final int num,
		final ConnectionManager connector)
			throws DBVException
	{
		final String quer = "GET NEWEST INTTURS " + num;
		connector.println(quer);
		try
		{
			String byp = connector.readLine();
			if (byp.startsWith("OK"))
			{
				byp = connector.readLine();
				List<MinTur> turs = new ArrayList<MinTur>();
				while (!byp.startsWith("END"))
				{							
					turs.add(MinTur.getFromServerLine(byp));
					byp = connector.readLine();
				}
				if (byp.equals("END"))
					return turs.toArray(new MinTur[0]);
				
				connector.closeConn();
				throw new DBVResponseException (byp);		
			}
			else 
				if (byp.contains("NOT LOGGED IN"))
					throw new DBVNotLoggedInException (byp);
				else
				{
					connector.closeConn();
					throw new DBVResponseException (byp);
				}
		}
		catch (final DBVException d)
		{
			throw d;
		}
		catch (IOException e)
		{
			throw new DBVConnectionException(e);
		}
		catch (final NullPointerException e)
		{
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}
		catch (final Exception e)
		{
			throw new DBVConnectionException (e);
		}
	}
		
	/**
	 * Laedt die neuesten Turniere des Users herunter.
	 * 
	 * @return Turniere, deren Turgeber der eigene Verein ist.
	 * 
	 * @throws de.fenvarex.DBVException
	 *      Wenn etwas schief laeuft    
	 */
	 
	public static MinTur[] getNewestClTurs()
		throws DBVException
	{
		return getNewestClTurs(0);
	}
		
	/**
	 * Laedt beliebig viele neueste Turniere des Users herunter.
	 * @param num Anzahl der Turniere, die mindestens (!) heruntergeladen werden sollen<br>
	 *    Wenn 0 oder weniger eingegeben wird, <br>
	 *        wird der Wert vom Server ausgewaehlt
	 * 
	 * @return Turniere, deren Turgeber der eigene Verein ist.
	 * 
	 * @throws de.fenvarex.DBVException
	 *      Wenn etwas schief laeuft    
	 */
	 
	public static MinTur[] getNewestClTurs(final int num)
		throws DBVException
	{
		final ConnectionManager connector = connect();
		if (connector == null || !connector.isConnected())
			throw new DBVConnectionException("Keine Verbindung möglich");
				
		return closed (connector, getNewestClTurs (num, connector));
	}
		
	private static MinTur[] getNewestClTurs (final int num,
		final ConnectionManager connector)
			throws DBVException
	{
		final String quer = "GET NEWEST CLUBTURS " + num;
		connector.println(quer);
		try
		{
			String byp = connector.readLine();
			if (byp.startsWith("OK"))
			{
				byp = connector.readLine();
				List<MinTur> turs = new ArrayList<MinTur>();
				while (!byp.startsWith("END"))
				{							
					turs.add(MinTur.getFromServerLine(byp));
					byp = connector.readLine();
				}
				if (byp.equals("END"))
					return turs.toArray(new MinTur[0]);
				
				connector.closeConn();
				throw new DBVResponseException (byp);		
			}
			else 
				if (byp.contains("NO CLUBS"))
					return new MinTur[0];
				else
					if (byp.contains("NOT LOGGED IN"))
						throw new DBVNotLoggedInException(byp);
					else
					{
						connector.closeConn();
						throw new DBVResponseException (byp);
					}
		}
		catch (final DBVException d)
		{
			throw d;
		}
		catch (IOException e)
		{
			throw new DBVConnectionException(e);
		}
		catch (final NullPointerException e)
		{
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}
		catch (final Exception e)
		{
			throw new DBVConnectionException (e);
		}
	}

	/**
	 * Laedt die neuesten Turniere herunter, die von
	 * einem angegebenen Verein gegeben wurden.
	 * @param clnum Nummer des Vereins, fuer den das Programm die Turniere anzeigen soll
	 * @return Die neusten Turniere des Vereins.
	 * @throws de.fenvarex.DBVException
	 *    Wenn etwas schief laeuft
	 *      
	 */
	public static MinTur[] getNewestTursByClub(final int clnum)
		throws DBVException
	{
		return getNewestTursByClub (0, clnum);
	}

	
	/**
	 * Laedt beliebig viele der neuesten Turniere herunter, die von
	 * einem angegebenen Verein gegeben wurden.
	 * @param num Anzahl der Turniere, die mindestens (!) heruntergeladen werden sollen<br>
	 *    Wenn 0 oder weniger eingegeben wird, <br>
	 *        wird der Wert vom Server ausgewaehlt
	 * @param clnum Nummer des Vereins, fuer den das Programm die Turniere anzeigen soll
	 * @return Die neusten Turniere des Vereins.
	 * @throws de.fenvarex.DBVException
	 *    Wenn etwas schief laeuft
	 *      
	 */
	public static MinTur[] getNewestTursByClub(final int num, final int clnum)
		throws DBVException
	{
		final ConnectionManager connector = connect();
		if (connector == null || !connector.isConnected())
			throw new DBVConnectionException("Keine Verbindung möglich");
		
		// Same command as the own-club query with the club number appended. Unlike the shared
		// helpers, this method closes the connection itself on success.
		final String quer = "GET NEWEST CLUBTURS " + num + " " + clnum;
		connector.println(quer);
		try
		{
			String byp = connector.readLine();
			if (byp.startsWith("OK"))
			{
				byp = connector.readLine();
				List<MinTur> turs = new ArrayList<MinTur>();
				while (!byp.startsWith("END"))
				{							
					turs.add(MinTur.getFromServerLine(byp));
					byp = connector.readLine();
				}
				if (byp.equals("END"))
				{
					connector.closeConn();
					return turs.toArray(new MinTur[0]);
				}
				connector.closeConn();
				throw new DBVResponseException (byp);		
			}
			else 
				if (byp.contains("NOT LOGGED IN"))
					throw new DBVNotLoggedInException (byp);
				else
				{
					connector.closeConn();
					throw new DBVResponseException (byp);
				}
		}
		catch (final DBVException d)
		{
			throw d;
		}
		catch (IOException e)
		{
			throw new DBVConnectionException(e);
		}
		catch (final NullPointerException e)
		{
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}
		catch (final Exception e)
		{
			throw new DBVConnectionException (e);
		}
	}

	/**
	 * Laedt die neuesten Turniere herunter,
	 * wobei der Server entscheidet, wie viele
	 * zurueckgegeben werden.
	 * @return Turniere, deren Turgeber Vereine sind.
	 * @throws de.fenvarex.DBVException
	 *      Wenn etwas schief laeuft
	 */
	public static MinTur[] getNewestTurs()
		throws DBVException
	{
		final ConnectionManager connector = connect();
		if (connector == null || !connector.isConnected())
			throw new DBVConnectionException("Keine Verbindung möglich");
				
		return closed (connector, getNewestTurs (0, connector));
	}
	
	/**
	 * Laedt die neuesten internationalen Turniere herunter,
	 * wobei der Server entscheidet, wie viele
	 * zurueckgegeben werden.
	 * @return Die neuesten internationalen Turniere.
	 * @throws de.fenvarex.DBVException
	 *      Wenn etwas schief laeuft
	 */
	
	public static MinTur[] getNewestIntTurs()
		throws DBVException
	{
		final ConnectionManager connector = mayConnect();
		if (connector == null || !connector.isConnected())
			throw new DBVConnectionException("Keine Verbindung möglich");
				
		return closed (connector, getNewestIntTurs (0, connector));
	}
	
	/**
	 * Klasse, die die neuesten Turniere enthaelt.
	 * <br><br>Siehe {@link de.fenvarex.client.DBVInfoClient}
	 */
	 
	public static class TurContainer
	{
		/**
		 * Any of the three arrays may be null when getSpecNewest skipped that category.
		 */
		public MinTur[] newestOwn;
		public MinTur[] newestClubs, newestInt;
		
		public TurContainer (MinTur[] o, MinTur[] c, MinTur[] n)
		{
			this.newestOwn = o;
			this.newestClubs = c;
			this.newestInt = n;
		}
		
	}

	public static class ClubPerson
	{
		public String name = "";
		public String memtype = "";
		public String dbvnr = "";

		public static ClubPerson GetByDownload(String down)
		{
			// Die ersten fuenf Zeichen der Serverzeile gehoeren nicht zu den Daten
			down = down.substring(5);
			ClubPerson ret = new ClubPerson();
			ret.dbvnr = down.split("\\s+") [0];
			// Titel, Vor-, Zweit- und Nachname wie in DBVClient.getClubMembers, dann Erstverein und Mitgliedschaftstyp
			final String[] q = down.split("\"");
			// Joining the four parts and collapsing whitespace keeps an empty part, such as a
			// missing title, from leaving double spaces.
			ret.name = unstringify((q[1] + " " + q[3] + " " + q[5] + " " + q[7]).trim().replaceAll("\\s+", " "));
			// The text after the fourth quoted name part gives the membership type as its second
			// token, but only when there are more than two tokens. Example: " 123 A 1" gives "A";
			// " 123 A" gives "".
			final String[] w = q[8].trim().split("\\s+");
			ret.memtype = w.length > 2 ? w[1] : "";
			return ret;
		}
	}
}
