/*
 * Fetches club-point data from the server through static requests over the ConnectionManager that
 * mayConnect returns. Each request writes one text command line and expects "OK" as the first
 * reply line. It then gathers the following lines up to "END CP" and turns each into a CPEntry or
 * MPRankLine, and rank and title lists then get calcPlaces. Any other first line becomes an
 * exception chosen by the words it contains. The three single-request methods close the connection
 * after reading, while the two multi-club methods send all their commands over one connection.
 */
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

public class DBVMPClient extends DBVClient {

	private DBVMPClient() {
		// Nicht instanziierbar
	}

	/**
	 * Liste aller Bemuehungen um Clubpunkte.
	 * 
	 * @param dbvnr
	 *            wird bei null, leer oder 0 nicht mitgesendet.
	 * @throws DBVException
	 */
	public static CPEntryList getCPHist(String dbvnr) throws DBVException {
		String line;
		String k;
		// A null connector, or one that is not connected, skips the request and ends in the final
		// else with DBVConnectionException.
		ConnectionManager connector = mayConnect();
		if (connector != null && connector.isConnected()) {
			CPEntryList ret = new CPEntryList();
			// For example, "12345" gives "GET CPHIST 12345", while null, "" or "0" give just "GET
			// CPHIST".
			line = "GET CPHIST" + (dbvnr != null && dbvnr.length() != 0
					&& !dbvnr.equals("0") ? (" " + dbvnr) : "");
			connector.println(line);
			try {
				List<String> initarr;
				k = connector.readLine();
				if (k.equals("OK")) {
					initarr = new ArrayList<String>();
					k = connector.readLine();
					// Lines are buffered unparsed until the terminator. If readLine returns null,
					// equals throws NullPointerException, which is reported below as a
					// communication error.
					while (!k.equals("END CP")) {
						initarr.add(k);
						k = connector.readLine();
					}
					// The connection is closed before any line is parsed. A line that fails to
					// parse then surfaces through the catch-all as DBVConnectionException.
					connector.closeConn();
					for (String s : initarr) {
						ret.add(CPEntry.getByString(s));
					}
					return ret;
				} else {
					// Error replies are classified by substring, and "LOGIN" is checked before
					// "PERMISSION". Neither of these two branches closes the connection.
					if (k.contains("LOGIN")) {
						throw new DBVNotLoggedInException(k);
					} else if (k.contains("PERMISSION")) {
						throw new DBVPermissionException(k);
					} else {
						// Only an unrecognised error reply closes the connection before it is
						// thrown as DBVResponseException.
						connector.closeConn();
						throw new DBVResponseException(k);
					}
				}
			} catch (DBVException err) {
				// A DBVException thrown above passes through unchanged, because this catch comes
				// before the wrapping ones.
				throw err;
			} catch (IOException e) {
				throw new DBVConnectionException(e);
			} catch (NullPointerException e) {
				throw new DBVConnectionException(
						"Kommunikationsfehler bei Verbindung mit dem Server");
			} catch (Exception e) {
				// Any remaining exception becomes DBVConnectionException. This includes a
				// NumberFormatException or IllegalStateException from CPEntry.getByString.
				throw new DBVConnectionException(e);
			}
		} else {
			throw new DBVConnectionException("Keine Verbindung m\u00f6glich");
		}
	}

	/**
	 * Gibt eine Rangliste der Clubpunkte zurueck.
	 * 
	 * @param year
	 *            Das Jahr
	 * @param clubnr
	 *            Die Clubnummer
	 * @param color
	 *            Der clubpunktfarbe
	 * @param onlycurrent
	 *            Wird als 1 bzw. 0 mitgesendet
	 * @throws DBVException
	 */
	public static MPRankList getCPTopRank(int year, int clubnr,
			CPCategory color, boolean onlycurrent) throws DBVException {
		String line;
		String k;
		ConnectionManager connector = mayConnect();
		if (connector != null && connector.isConnected()) {
			MPRankList ret = new MPRankList();
			// The command is built outside the try, so a null color throws NullPointerException
			// directly instead of DBVConnectionException. For example, year Y, club 12, colour ID
			// 3 and onlycurrent true give "GET CPTOP Y 12 3 1".
			line = "GET CPTOP " + year + " " + clubnr + " " + color.getID()
					+ " " + (onlycurrent ? "1" : "0");
			connector.println(line);
			try {
				List<String> initarr;
				k = connector.readLine();
				if (k.equals("OK")) {
					initarr = new ArrayList<String>();
					k = connector.readLine();
					while (!k.equals("END CP")) {
						initarr.add(k);
						k = connector.readLine();
					}
					connector.closeConn();
					for (String s : initarr) {
						ret.add(MPRankLine.getByString(s));
					}
					ret.calcPlaces();
					return ret;
				} else {
					// There is no PERMISSION case here, so such a reply ends as
					// DBVResponseException.
					if (k.contains("LOGIN")) {
						throw new DBVNotLoggedInException(k);
					} else {
						connector.closeConn();
						throw new DBVResponseException(k);
					}
				}
			} catch (DBVException err) {
				throw err;
			} catch (IOException e) {
				throw new DBVConnectionException(e);
			} catch (NullPointerException e) {
				throw new DBVConnectionException(
						"Kommunikationsfehler bei Verbindung mit dem Server");
			} catch (Exception e) {
				throw new DBVConnectionException(e);
			}
		} else {
			throw new DBVConnectionException("Keine Verbindung m\u00f6glich");
		}
	}

	/**
	 * Gibt alle Spieler zurueck, die fuer den Club den Titel erlangt haben.
	 * 
	 * @param clubnr
	 *            Die Nummer des Clubs, von dem die Spieler kommen sollen
	 * @param year
	 *            Das Jahr des Erreichens
	 * @param title
	 *            Der Titel, den der Spieler tragen muss
	 * @param color
	 *            Ab welcher Farbe
	 * @throws DBVException
	 */
	public static MPTitleList getCPTitle(int clubnr, int year, MPTitle title,
			CPCategory color) throws DBVException {
		String line;
		String k;
		ConnectionManager connector = mayConnect();
		if (connector != null && connector.isConnected()) {
			// The list carries the requested title, and the command sends club, year, title ID and
			// colour ID in that order.
			MPTitleList ret = new MPTitleList(title);
			line = "GET CPTITLEOWNER " + clubnr + " " + year + " "
					+ title.getID() + " " + color.getID();
			connector.println(line);
			try {
				List<String> initarr;
				k = connector.readLine();
				if (k.equals("OK")) {
					initarr = new ArrayList<String>();
					k = connector.readLine();
					while (!k.equals("END CP")) {
						initarr.add(k);
						k = connector.readLine();
					}
					connector.closeConn();
					for (String s : initarr) {
						ret.add(MPRankLine.getByString(s));
					}
					ret.calcPlaces();
					return ret;
				} else {
					if (k.contains("LOGIN")) {
						throw new DBVNotLoggedInException(k);
					} else {
						connector.closeConn();
						throw new DBVResponseException(k);
					}
				}
			} catch (DBVException err) {
				throw err;
			} catch (IOException e) {
				throw new DBVConnectionException(e);
			} catch (NullPointerException e) {
				throw new DBVConnectionException(
						"Kommunikationsfehler bei Verbindung mit dem Server");
			} catch (Exception e) {
				throw new DBVConnectionException(e);
			}
		} else {
			throw new DBVConnectionException("Keine Verbindung m\u00f6glich");
		}
	}

	/**
	 * Gibt fuer jeden der Clubs eine Rangliste der Clubpunkte zurueck.
	 * 
	 * @param year
	 *            Das Jahr
	 * @param color
	 *            Der Farbe
	 * @param clubs
	 *            Die Cubs
	 * @throws DBVException
	 */
	public static MPRankList[] getCPTopRanks(int year, CPCategory color,
			MinClub... clubs) throws DBVException {
		String line;
		String k;
		ConnectionManager connector = mayConnect();
		if (connector != null && connector.isConnected()) {
			List<MPRankList> retList = new ArrayList<MPRankList>();
			// One connection serves all clubs in turn. Each reply is read up to "END CP" before
			// the next command is sent, which keeps replies matched to their clubs.
			for (MinClub curcl : clubs) {
				MPRankList ret = new MPRankList();
				// Unlike getCPTopRank, no onlycurrent flag is sent, only year, club number and
				// colour ID.
				line = "GET CPTOP " + year + " " + curcl.Nr + " "
						+ color.getID();
				connector.println(line);
				try {
					List<String> initarr;
					k = connector.readLine();
					if (k.equals("OK")) {
						initarr = new ArrayList<String>();
						k = connector.readLine();
						while (!k.equals("END CP")) {
							initarr.add(k);
							k = connector.readLine();
						}
						for (String s : initarr) {
							ret.add(MPRankLine.getByString(s));
						}
						ret.calcPlaces();
						// Results follow the order of the clubs. The first failing club aborts the
						// whole call, and the lists already read are discarded.
						retList.add(ret);
					} else {
						if (k.contains("LOGIN")) {
							throw new DBVNotLoggedInException(k);
						} else {
							connector.closeConn();
							throw new DBVResponseException(k);
						}
					}
				} catch (DBVException err) {
					throw err;
				} catch (IOException e) {
					throw new DBVConnectionException(e);
				} catch (NullPointerException e) {
					throw new DBVConnectionException(
							"Kommunikationsfehler bei Verbindung mit dem Server");
				} catch (Exception e) {
					throw new DBVConnectionException(e);
				}
			}
			return retList.toArray(new MPRankList[0]);
		} else {
			throw new DBVConnectionException("Keine Verbindung m\u00f6glich");
		}
	}

	/**
	 * Sammelt fuer jeden Club die nicht leeren Titellisten.
	 * 
	 * @throws DBVException
	 */
	public static MPTitleListCollection getCPTitles(MPTitle[] titles, int year,
			CPCategory color, MinClub... clubs) throws DBVException {
		String line;
		String k;
		ConnectionManager connector = mayConnect();
		if (connector != null && connector.isConnected()) {
			List<MinClub> found = new ArrayList<MinClub>();
			List<List<MPTitleList>> lists = new ArrayList<List<MPTitleList>>();
			for (MinClub curcl : clubs) {
				List<MPTitleList> clublist = new ArrayList<MPTitleList>();
				for (MPTitle title : titles) {
					// Each club is queried once per title, so the number of commands over the one
					// connection is clubs times titles.
					MPTitleList ret = new MPTitleList(title);
					line = "GET CPTITLEOWNER " + curcl.Nr + " " + year + " "
							+ title.getID() + " " + color.getID();
					connector.println(line);
					try {
						List<String> initarr;
						k = connector.readLine();
						if (k.equals("OK")) {
							initarr = new ArrayList<String>();
							k = connector.readLine();
							while (!k.equals("END CP")) {
								initarr.add(k);
								k = connector.readLine();
							}
							for (String s : initarr) {
								ret.add(MPRankLine.getByString(s));
							}
							ret.calcPlaces();
							// Empty title lists are dropped, so a club's list holds only titles
							// with at least one line.
							if (ret.getSize() > 0) {
								clublist.add(ret);
							}
						} else {
							if (k.contains("LOGIN")) {
								throw new DBVNotLoggedInException(k);
							} else {
								connector.closeConn();
								throw new DBVResponseException(k);
							}
						}
					} catch (DBVException err) {
						throw err;
					} catch (IOException e) {
						throw new DBVConnectionException(e);
					} catch (NullPointerException e) {
						throw new DBVConnectionException(
								"Kommunikationsfehler bei Verbindung mit dem Server");
					} catch (Exception e) {
						throw new DBVConnectionException(e);
					}
				}
				// Clubs whose title lists were all empty are left out. found and lists grow
				// together, so index i of lists belongs to found[i].
				if (clublist.size() > 0) {
					found.add(curcl);
					lists.add(clublist);
				}
			}
			// The lists are added in the same order as the clubs passed to the constructor.
			MPTitleListCollection retList = new MPTitleListCollection(found.toArray(new MinClub[0]));
			for (List<MPTitleList> l : lists) {
				retList.addList(l);
			}
			return retList;
		} else {
			throw new DBVConnectionException("Keine Verbindung m\u00f6glich");
		}
	}

}
