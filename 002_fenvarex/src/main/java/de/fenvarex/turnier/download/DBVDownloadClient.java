/*
 * Offers static calls that each open a server connection through mayConnect, send one text command
 * and parse the reply. The reply starts with a status line; after OK, data lines follow until a
 * line beginning with END. FindTur turns result lines into MinTur summaries, GetTur and GetCls
 * hand the raw lines to DownloadTurnier.Initialize, and LoadTur returns them untouched. Error
 * replies become DBV exceptions, and other failures during reading or parsing are wrapped in
 * DBVConnectionException.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.ConnectionManager;
import de.fenvarex.DBVClient;
import de.fenvarex.DBVConnectionException;
import de.fenvarex.DBVException;
import de.fenvarex.DBVPermissionException;
import de.fenvarex.MinTur;
import de.fenvarex.turnier.DBVNotExistingException;
import de.fenvarex.turnier.DBVTurnierClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Klasse zum Herunterladen von Turnieren
 */

public final class DBVDownloadClient extends DBVTurnierClient
{
    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private DBVDownloadClient() { }

	/**
	 * Liste der gefundenen Turniere abrufen.
	 * Der eigentliche Abruf führt nicht zum Laden des vollständigen Turniers,
	 * sondern nur zur Abfrage der Basisdaten.
	 * 
	 * @param count  Anzahl der Turniere
	 * @param criteria ein String, der z.B. im Turniername enthalten
	 * 				 sein sollte.
	 */
	public static MinTur[] FindTur(int count, String criteria) throws DBVException
	{
		ConnectionManager connector = mayConnect();

		if (connector == null || !connector.isConnected())
			throw new DBVConnectionException("Keine Verbindung möglich");


		// criteria is appended unquoted after the count, e.g. count 10 and criteria Cup give "FIND
		// TUR 10 Cup".
		String quer = "FIND TUR "+count+" "+ criteria;

		connector.println(quer);


		try 
		{
			String byp = connector.readLine();

			// Unlike the other calls, any status beginning with OK is accepted here.
			if (byp.startsWith("OK"))
			{
				List<MinTur> retar = new ArrayList<MinTur>();

				for (byp = connector.readLine(); !byp.startsWith("END"); byp = connector.readLine())
				{
					// Each result line is split on whitespace: token 1 is the ID, token 2 the SQL
					// date, token 3 the club, and the name runs from after the first quote to just
					// before the last character, so a line ending in 17 <date> 45 "Spring Cup"
					// gives ID 17, club 45 and name Spring Cup.
					MinTur t = new MinTur(Integer.parseInt(byp.split("\\s+")[1]));
					t.setSQLDatum(byp.split("\\s+")[2]);
					t.setClub(Integer.parseInt(byp.split("\\s+")[3]));
					t.setName(byp.substring(byp.indexOf("\"")+1, (byp.length()-1)));

					retar.add(t);
				}

				// Verbindung schließen
				connector.closeConn();




				MinTur[] returnt = new MinTur[retar.size()];

				retar.toArray(returnt);

				return returnt;

			}
			else if (byp.contains("PERMISSION"))
				throw new DBVPermissionException(byp);

			else
			{
				connector.closeConn();
				throw new DBVClient.DBVResponseException(byp);
			}

		}
		catch (DBVException d)
		{
			// Exceptions this method throws itself pass through unchanged, which keeps the generic
			// Exception handler below from rewrapping them.
			throw d;

		}
		catch (IOException e)
		{
			throw new DBVConnectionException(e);

		}
        catch (NullPointerException e)
        { throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server"); }
        catch (Exception e)
        { throw new DBVConnectionException(e); }
	}
	
	/**
	 * lädt ein Turnier
	 */
	
	public static DownloadTurnier GetTur(long ID, boolean cleanup) throws DBVException
	{
		ConnectionManager connector = mayConnect();

		if (connector == null || !connector.isConnected()) throw new DBVConnectionException("Keine Verbindung möglich");

		connector.println("GET TUR "+ID);

		DownloadTurnier ret =  new DownloadTurnier(ID);

		try 
		{
			String k = connector.readLine();

			// Only an exact OK status leads to reading the tournament data.
			if (k.equals("OK"))
			{
				List<String> initarr = new ArrayList<String>();

				for (k = connector.readLine(); !k.startsWith("END"); k = connector.readLine())
				{
					initarr.add(k);
				}

				// The terminating END line is kept in the list, so Initialize receives it too.
				initarr.add(k);

				connector.closeConn();

				ret.Initialize(initarr,cleanup);

				// A reply ending with END NO PERMISSION is still initialized and returned, only
				// marked as not allowed.
				if (k.equals("END NO PERMISSION"))
					ret.allowed = false;

				return ret;

			}
			else if (k.contains("EXIST"))
			{
				connector.closeConn();
				throw new DBVNotExistingException("");
			}

			else
			{
			    connector.closeConn();
				throw new DBVClient.DBVResponseException(k);
			}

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
			// The stack trace is printed here because the rethrown exception does not carry it.
			e.printStackTrace();
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}
		catch (Exception e)
		{
			throw new DBVConnectionException(e);
		}
	}
	
	/**
	 * lädt eine einzelne Klasse eines Turniers
	 */
	public static Klasse GetCls(long tID,long ID) throws DBVException
	{
		ConnectionManager connector = mayConnect();

		if (connector == null || !connector.isConnected()) throw new DBVConnectionException("Keine Verbindung möglich");

		// Asks for a single class within tournament tID, e.g. tournament 5 and class 2 send "GET
		// TUR 5 CLS 2".
		connector.println("GET TUR "+ tID +" CLS "+ID);

		DownloadTurnier ret =  new DownloadTurnier(tID);

		try 
		{
			String k = connector.readLine();

			if (k.equals("OK"))
			{
				ArrayList<String> initarr = new ArrayList<String>();

				for (k = connector.readLine(); !k.startsWith("END"); k = connector.readLine())
				{
					initarr.add(k);
				}

				initarr.add(k);

				connector.closeConn();

				// Class data is always initialized with cleanup set to true.
				ret.Initialize(initarr,true);

				if (k.equals("END NO PERMISSION"))
					ret.allowed = false;

				// Only the first parsed class is returned; if none was parsed, the resulting
				// IndexOutOfBoundsException is caught below and wrapped in DBVConnectionException.
				return ret.Klassen.get(0);

			}
			else if (k.contains("EXIST"))
			{
                connector.closeConn();
				throw new DBVNotExistingException("");
			}

			else
			{
                connector.closeConn();
				throw new DBVClient.DBVResponseException(k);
			}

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
                throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		}
		catch (Exception e)
		{
            throw new DBVConnectionException(e);
		}
	}

    /**
     * lädt ein Turnier in seinem Rohzustand als String-Liste
     */

    public static List<String> LoadTur(long ID) throws DBVException
    {
        ConnectionManager connector = mayConnect();

        if (connector == null || !connector.isConnected()) throw new DBVConnectionException("Keine Verbindung möglich");

        connector.println("GET TUR "+ID);

        // Unlike GetTur, no DownloadTurnier is built; the caller gets the raw lines including the
        // END line.
        List<String> ret = new ArrayList<String>();

        try
        {
            String k = connector.readLine();

            if (k.equals("OK"))
            {
                for (k = connector.readLine(); !k.startsWith("END"); k = connector.readLine())
                {
                    ret.add(k);
                }

                ret.add(k);

                // Here a permission-denied END line is an error instead of a flag.
                if (k.contains("PERMISSION"))
                {
                    connector.closeConn();
                    throw new DBVPermissionException("");
                }
                else
                {
                    connector.closeConn();
                    return ret;
                }

            }
            else if (k.contains("EXIST"))
            {
                connector.closeConn();
                throw new DBVNotExistingException("");
            }

            else
            {
                connector.closeConn();
                throw new DBVClient.DBVResponseException(k);
            }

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
            throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
        }
        catch (Exception e)
        {
            throw new DBVConnectionException(e);
        }
    }
}
