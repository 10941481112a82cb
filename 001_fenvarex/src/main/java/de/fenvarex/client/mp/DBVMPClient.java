package de.fenvarex.client.mp;

import de.fenvarex.ConnectionManager;
import de.fenvarex.DBVClient;
import de.fenvarex.DBVConnectionException;
import de.fenvarex.DBVException;
import de.fenvarex.DBVNotLoggedInException;
import de.fenvarex.DBVPermissionException;
import de.fenvarex.MinClub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Methoden zum Abrufen von Meisterpunktdaten vom DBV-Server.
 *
 */
public class DBVMPClient extends DBVClient
{
	private DBVMPClient() {}

	/**
	 * Lädt die Einträge herunter, die für eine bestimmte Spielerin/einen bestimmten Spieler erfasst wurden.
	 * @param dbvnr DBV-Nr. der Spielerin/des Spielers, für den die Einträge angezeigt werden sollen.
	 * @return Liste der Einträge.
	 * @throws DBVException Entweder keine Internetverbindung, ungültige DBV-Nr., Timeout.
	 */
	public static CPEntryList getCPHist(String dbvnr) throws DBVException
	{
		ConnectionManager connector = mayConnect();
		if (connector == null || !connector.isConnected())
			throw new DBVConnectionException("Keine Verbindung möglich");
		final CPEntryList ret = new CPEntryList();
		// For a null, empty or "0" number the command is sent with no number at all.
		connector.println("GET CPHIST" + (dbvnr == null || dbvnr.length() == 0 || dbvnr.equals("0") ? "" : " " + dbvnr));
		try
		{
			String k = connector.readLine();
			if (k.equals("OK"))
			{
				List<String> initarr = new ArrayList<String>();
				k = connector.readLine();
				// The response is read up to the "END CP" terminator. If readLine yields null,
				// k.equals throws NullPointerException, which the catch below reports as a
				// communication error.
				while (!k.equals("END CP"))
				{
					initarr.add(k);
					k = connector.readLine();
				}
				// The connection is closed after the whole response is read but before parsing. A
				// malformed line then surfaces through the generic catch as
				// DBVConnectionException.
				connector.closeConn();
				for (String s : initarr)
					ret.add(CPEntry.getByString(s));
			} else
			{
				// A response text containing LOGIN or PERMISSION maps to its own exception type.
				// Any other non-OK answer becomes DBVResponseException.
				if (k.contains("LOGIN")) throw new DBVNotLoggedInException(k);
				if (k.contains("PERMISSION")) throw new DBVPermissionException(k);
				connector.closeConn();
				throw new DBVResponseException(k);
			}

		} catch (DBVException e)
		{
			// DBVException is rethrown first so that the specific subtypes are not wrapped by the
			// generic catch below.
			throw e;
		} catch (IOException e)
		{
			throw new DBVConnectionException(e);
		} catch (NullPointerException e)
		{
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		} catch (Exception e)
		{
			throw new DBVConnectionException(e);
		}

		return ret;
	}

	/**
	 * Lädt die aktuelle Meisterpunkterangliste für den gewünschten Club herunter.
	 * @param year Jahr, für den der Rang erfragt wird.
	 * @param clubnr DBV-Nr. des Clubs.
	 * @param color Partnerkategorie
	 * @param onlycurrent Wird als 1 bzw. 0 an den Server übergeben.
	 * @return Rangliste.
	 * @throws DBVException Entweder keine Internetverbindung, ungültige DBV-Nr., Timeout.
	 */
	public static MPRankList getCPTopRank(int year, int clubnr, CPCategory color, boolean onlycurrent)
			throws DBVException
	{
		ConnectionManager connector = mayConnect();
		if (connector == null || !connector.isConnected())
			throw new DBVConnectionException("Keine Verbindung möglich");
		final MPRankList ret = new MPRankList();
		// color is used before the try block, so a null color throws NullPointerException
		// unwrapped.
		connector.println("GET CPTOP " + year + " " + clubnr + " " + color.getID() + " "
				+ (onlycurrent ? "1" : "0"));
		try
		{
			String k = connector.readLine();
			if (k.equals("OK"))
			{
				List<String> initarr = new ArrayList<String>();
				k = connector.readLine();
				while (!k.equals("END CP"))
				{
					initarr.add(k);
					k = connector.readLine();
				}
				connector.closeConn();
				for (String s : initarr)
					ret.add(MPRankLine.getByString(s));
				// Places are computed only after all lines are added, because ties depend on the
				// whole list.
				ret.calcPlaces();
			} else
			{
				if (k.contains("LOGIN")) throw new DBVNotLoggedInException(k);
				connector.closeConn();
				throw new DBVResponseException(k);
			}

		} catch (DBVException e)
		{
			throw e;
		} catch (IOException e)
		{
			throw new DBVConnectionException(e);
		} catch (NullPointerException e)
		{
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		} catch (Exception e)
		{
			throw new DBVConnectionException(e);
		}
		return ret;
	}

	/**
	 * Lädt die Inhaber eines bestimmten MP Titels herunter.
	 * @param clubnr DBV-Nr. des Clubs.
	 * @param year Jahr, für das die Inhaber gesucht werden sollen.
	 * @param title Gesuchter Titel.
	 * @param color Kategorie, für die der Titel errungen wurde.
	 * @return Liste der Inhaber/Inhaberinnen.
	 * @throws DBVException Entweder keine Internetverbindung, ungültige DBV-Nr., Timeout.
	 */
	public static MPTitleList getCPTitle(int clubnr, int year, MPTitle title, CPCategory color)
			throws DBVException
	{
		ConnectionManager connector = mayConnect();
		if (connector == null || !connector.isConnected())
			throw new DBVConnectionException("Keine Verbindung möglich");
		final MPTitleList ret = new MPTitleList(title);
		connector.println("GET CPTITLEOWNER " + clubnr + " " + year + " " + title.getID() + " "
				+ color.getID());
		try
		{
			String k = connector.readLine();
			if (k.equals("OK"))
			{
				List<String> initarr = new ArrayList<String>();
				k = connector.readLine();
				while (!k.equals("END CP"))
				{
					initarr.add(k);
					k = connector.readLine();
				}
				connector.closeConn();
				for (String s : initarr)
					ret.add(MPRankLine.getByString(s));
				ret.calcPlaces();
			} else
			{
				if (k.contains("LOGIN")) throw new DBVNotLoggedInException(k);
				connector.closeConn();
				throw new DBVResponseException(k);
			}

		} catch (DBVException e)
		{
			throw e;
		} catch (IOException e)
		{
			throw new DBVConnectionException(e);
		} catch (NullPointerException e)
		{
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		} catch (Exception e)
		{
			throw new DBVConnectionException(e);
		}
		return ret;
	}

	/**
	 * Lädt die Liste der Titelinhaberinnen und Titelinhaber herunter.
	 * @return Liste der Inhaberinnen und Inhaber.
	 * @throws DBVException Entweder keine Internetverbindung, Timeout oder fehlerhafte Antwort.
	 */
	public static TitleList getTitleOwner() throws DBVException
	{
		ConnectionManager connector = mayConnect();
		if (connector == null || !connector.isConnected())
			throw new DBVConnectionException("Keine Verbindung möglich");
		final TitleList ret = new TitleList();
		connector.println("GET TITLELIST");
		try
		{
			String k = connector.readLine();
			if (k.equals("OK"))
			{
				List<String> initarr = new ArrayList<String>();
				k = connector.readLine();
				// This command ends with "END", not "END CP" like the others.
				while (!k.equals("END"))
				{
					initarr.add(k);
					k = connector.readLine();
				}
				connector.closeConn();
				for (String s : initarr)
					ret.add(TitleOwner.getByString(s));
				ret.calcPlaces();
			} else
			{
				connector.closeConn();
				throw new DBVResponseException(k);
			}

		} catch (DBVException e)
		{
			throw e;
		} catch (IOException e)
		{
			throw new DBVConnectionException(e);
		} catch (NullPointerException e)
		{
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		} catch (Exception e)
		{
			throw new DBVConnectionException(e);
		}
		return ret;
	}

	/**
	 * Lädt die aktuelle Meisterpunkterangliste für mehrere Clubs herunter.
	 * @param year Jahr, für den der Rang erfragt wird.
	 * @param color Partnerkategorie
	 * @param clubs Liste zu vergleichender Clubs
	 * @return Ranglisten, eine je Club.
	 * @throws DBVException Entweder keine Internetverbindung, Login erforderlich, Timeout.
	 */
	public static MPRankList[] getCPTopRanks(int year, CPCategory color, MinClub... clubs)
			throws DBVException
	{
		ConnectionManager connector = mayConnect();
		if (connector == null || !connector.isConnected())
			throw new DBVConnectionException("Keine Verbindung möglich");
		final List<MPRankList> retList = new ArrayList<MPRankList>();
		// All clubs share one connection and it is not closed between requests. Each response must
		// be fully read before the next command is sent. The result array keeps the order of
		// clubs.
		for (MinClub curcl : clubs)
		{
			final MPRankList ret = new MPRankList();
			// Unlike getCPTopRank, no onlycurrent flag is sent here.
			connector.println("GET CPTOP " + year + " " + curcl.Nr + " " + color.getID());
			try
			{
				String k = connector.readLine();
				if (k.equals("OK"))
				{
					List<String> initarr = new ArrayList<String>();
					k = connector.readLine();
					while (!k.equals("END CP"))
					{
						initarr.add(k);
						k = connector.readLine();
					}
					for (String s : initarr)
						ret.add(MPRankLine.getByString(s));
					ret.calcPlaces();
					retList.add(ret);
				} else
				{
					if (k.contains("LOGIN")) throw new DBVNotLoggedInException(k);
					connector.closeConn();
					throw new DBVResponseException(k);
				}

			} catch (DBVException e)
			{
				throw e;
			} catch (IOException e)
			{
				throw new DBVConnectionException(e);
			} catch (NullPointerException e)
			{
				throw new DBVConnectionException(
						"Kommunikationsfehler bei Verbindung mit dem Server");
			} catch (Exception e)
			{
				throw new DBVConnectionException(e);
			}
		}
		return retList.toArray(new MPRankList[0]);
	}

	/**
	 * Lädt die Inhaber mehrerer MP Titel von mehreren Clubs herunter.
	 * @param titles Liste der gewünschten Titel.
	 * @param year Jahr, für das die Inhaber gesucht werden sollen.
	 * @param color Kategorie, für die der Titel errungen wurde.
	 * @param clubs Liste der gewünschten Clubs.
	 * @return Sammlung der nicht leeren MP Titel-Listen.
	 * @throws DBVException Entweder keine Internetverbindung, ungültige DBV-Nr., Timeout.
	 */
	public static MPTitleListCollection getCPTitles(MPTitle[] titles, int year, CPCategory color,
			MinClub... clubs) throws DBVException
	{
		ConnectionManager connector = mayConnect();
		if (connector == null || !connector.isConnected())
			throw new DBVConnectionException("Keine Verbindung möglich");
		List<MinClub> found = new ArrayList<MinClub>();
		List<List<MPTitleList>> lists = new ArrayList<List<MPTitleList>>();
		for (MinClub curcl : clubs)
		{
			List<MPTitleList> clublist = new ArrayList<MPTitleList>();
			for (MPTitle title : titles)
			{
				final MPTitleList ret = new MPTitleList(title);
				connector.println("GET CPTITLEOWNER " + curcl.Nr + " " + year + " " + title.getID()
						+ " " + color.getID());
				try
				{
					String k = connector.readLine();
					if (k.equals("OK"))
					{
						List<String> initarr = new ArrayList<String>();
						k = connector.readLine();
						while (!k.equals("END CP"))
						{
							initarr.add(k);
							k = connector.readLine();
						}
						for (String s : initarr)
							ret.add(MPRankLine.getByString(s));
						ret.calcPlaces();
						// Empty title lists are dropped.
						if (ret.getSize() > 0) clublist.add(ret);
					} else
					{
						if (k.contains("LOGIN")) throw new DBVNotLoggedInException(k);
						connector.closeConn();
						throw new DBVResponseException(k);
					}

				} catch (DBVException e)
				{
					throw e;
				} catch (IOException e)
				{
					throw new DBVConnectionException(e);
				} catch (NullPointerException e)
				{
					throw new DBVConnectionException(
							"Kommunikationsfehler bei Verbindung mit dem Server");
				} catch (Exception e)
				{
					throw new DBVConnectionException(e);
				}
			}
			// A club is added to found only together with its list, so found and lists stay
			// index-aligned for the collection.
			if (clublist.size() > 0)
			{
				found.add(curcl);
				lists.add(clublist);
			}
		}
		MPTitleListCollection retList = new MPTitleListCollection(found.toArray(new MinClub[0]));
		for (List<MPTitleList> l : lists)
			retList.addList(l);
		return retList;
	}
}
