/*
 * Opens connections to a results server that speaks a line-based text protocol, sends commands
 * such as LOGIN, TURSEARCH, QSEARCH, GET CLUBLIST, GET CLUBS and LOGERR, and turns the replies
 * into member, tournament and club objects. Each connection starts in initsocket, which discards
 * one line; login variants then send LOGIN and expect "LOGIN OK". List replies are an OK line,
 * then data lines, then a line starting with END. Connection settings, stored credentials and the
 * downloaded club list are static state shared by every method. The club searches run only on that
 * in-memory list, so it must first be filled by initClubs or initClubsWithArray.
 */
package de.fenvarex;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DBVClient {

	/**
	 * Read afresh on every initsocket call. When the environment variable DBV_TEST is "1", a fixed
	 * test host on port 8121 without SSL is used instead.
	 */
	private static String SERVER = "ergebnisdienst.bridge-verband.de";
	private static int PORT = 8121;
	private static boolean USESSL = true;

	/**
	 * Milliseconds, passed unchanged to ConnectionManager.init on every new connection.
	 */
	protected static int TIMEOUT = 100000;

	/**
	 * Thrown by connect() when no credentials are stored or LOGIN is rejected, and by setLoginData
	 * on rejection.
	 */
	public static class DBVWrongLoginException extends DBVException {
		private static final long serialVersionUID = 1L;

		public DBVWrongLoginException() {
			super();
		}
		public DBVWrongLoginException(String message) {
			super(message);
		}

		@Override
		public DBVError.ErrorType getErrorType() {
			return DBVError.ErrorType.WRONGLOGIN;
		}
	}

	/**
	 * Carries the server's unexpected reply line as its message, e.g. a search answer that does
	 * not start with OK.
	 */
	public static class DBVResponseException extends DBVException {
		private static final long serialVersionUID = 1L;

		public DBVResponseException() {
			super();
		}
		public DBVResponseException(String message) {
			super(message);
		}
		public DBVResponseException(String message, String usermessage) {
			super(message);
		}
		public DBVResponseException(DBVError e) {
			super(e);
		}

		@Override
		public DBVError.ErrorType getErrorType() {
			return DBVError.ErrorType.RESPERROR;
		}
	}

	/**
	 * While null, initsocket builds a ConnectionManagerFactory.DefaultConnector for each
	 * connection.
	 */
	private static ConnectionManagerFactory factory = null;

	protected DBVClient() { }

	/**
	 * Connection setup for all following network communication
	 * @param server the Hostname of the server to use
	 * @param port the TCP Port to use
	 * @param ssl true for SSL
	 */
	public static void setConnectionProperties(String server, int port, boolean ssl) {
		// Affects only connections opened afterwards, because initsocket reads these fields on
		// each call.
		SERVER = server;
		PORT = port;
		USESSL = ssl;
	}

	/**
	 * connection timeout
	 * @param timeout timeout in ms
	 */
	public static void setConnectionTimeout(int timeout) {
		TIMEOUT = timeout;
	}

	/**
	 *
	 * @param man a ConnectionManagerFactory object to generate any ConnectionManagers used
	 */
	public static void setConnManagerFactory(ConnectionManagerFactory man) {
		// Passing null restores the default connector.
		factory = man;
	}

	/**
	 * Open new Connection to the Server (without login)
	 * @return the ConnectionManager
	 * @throws SocketTimeoutException if the connection times out
	 */
	private static ConnectionManager initsocket(int trial) throws SocketTimeoutException {
		try {
			ConnectionManager connector;
			if(factory != null) {
				connector = factory.getConnManager();
			} else {
				connector = new ConnectionManagerFactory.DefaultConnector();
			}
			// The test switch is evaluated on each call, so changing the environment between calls
			// changes the target.
			boolean test = "1".equals(System.getenv("DBV_TEST"));
			String server = test ? "migration.bridge-verband.de" : SERVER;
			int port = test ? 8121 : PORT;
			boolean usessl = !test && USESSL;
			connector.init(server, port, usessl, TIMEOUT);
			// Reads and drops the first line after connecting, so the next readLine a caller makes
			// returns the reply to its own command.
			connector.readLine();
			return connector;
		} catch (UnknownHostException e) {
			throw new DBVConnectionException("Host nicht gefunden");
		} catch (ConnectException e) {
			e.printStackTrace();
			throw new DBVConnectionException(e);
		} catch (SocketTimeoutException ste) {
			throw ste;
		} catch (IOException e) {
			e.printStackTrace();
			throw new DBVConnectionException(e);
		}
	}

	/**
	 * Makes at most two attempts, and only a timeout triggers the second. Unknown host, refused
	 * connection and other IO errors fail on the first try.
	 */
	protected static ConnectionManager initsocket() {
		try {
			return initsocket(0);
		} catch (SocketTimeoutException e) {
			try {
				return initsocket(1);
			} catch (SocketTimeoutException ste) {
				throw new DBVConnectionException(ste);
			}
		}
	}

	/**
	 * An empty string means no credentials. mayConnect then skips LOGIN, and connect() refuses to
	 * run.
	 */
	public static String Username = "";
	public static String Password = "";

	/**
	 *
	 * @param User Login Username
	 * @param Pass Login password
	 * @throws DBVWrongLoginException if the Login is wrong
	 */
	public static void setLoginData(String User, String Pass) {
		// Credentials are stored before they are checked. A rejected login resets both to empty
		// before throwing.
		DBVClient.Username = User;
		DBVClient.Password = Pass;
		ConnectionManager connector = DBVClient.initsocket();
		if(!"1".equals(System.getenv("DBV_TEST"))) {
			if(connector == null || !connector.isConnected()) {
				throw new DBVConnectionException();
			}
		}
		connector.println("LOGIN " + User + " " + Pass);
		try {
			String ret = connector.readLine();
			connector.closeConn();
			// The reply is compared case-insensitively, and the connection is already closed, so
			// it is used only to check the login. A null reply line raises NullPointerException
			// here, which the catch below reports as a communication error.
			if(!ret.toUpperCase().equals("LOGIN OK")) {
				Username = "";
				Password = "";
				throw new DBVWrongLoginException("Logindaten inkorrekt");
			}
		} catch(DBVException e) {
			throw e;
		} catch(IOException e) {
			throw new DBVConnectionException(e);
		} catch(NullPointerException e) {
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		} catch(Exception e) {
			throw new DBVConnectionException(e);
		}
	}

	/**
	 * Test login data
	 * @param User Login Username
	 * @param Pass Login password
	 * @return true, if Login is correct
	 */
	public static boolean testConnect(String User, String Pass) {
		// Leaves the stored credentials untouched. Unlike setLoginData, it answers false for a
		// rejected login or a missing connection, while IO failures still throw.
		ConnectionManager connector = DBVClient.initsocket();
		if(!"1".equals(System.getenv("DBV_TEST"))) {
			if( connector == null || !connector.isConnected()) {
				return false;
			}
		}
		connector.println("LOGIN " + User + " " + Pass);
		try {
			String ret = connector.readLine();
			connector.closeConn();
			if(!ret.toUpperCase().equals("LOGIN OK")) {
				return false;
			}
			return true;
		} catch(IOException e) {
			throw new DBVConnectionException(e);
		} catch(NullPointerException e) {
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		} catch(Exception e) {
			throw new DBVConnectionException(e);
		}
	}

	/**
	 * Returns an open connection that the caller must close. It is anonymous when no credentials
	 * are stored and logged in otherwise. It returns null when the connection is not up or LOGIN
	 * is rejected.
	 */
	public static ConnectionManager mayConnect() {
		ConnectionManager connector = DBVClient.initsocket();
		if(connector == null || !connector.isConnected()) {
			return null;
		}
		if(Username.equals("") || Password.equals("")) {
			return connector;
		}
		connector.println("LOGIN " + Username + " " + Password);
		try {
			String ret = connector.readLine();
			if(!ret.toUpperCase().equals("LOGIN OK")) {
				return null;
			}
			connector.setIsLoggedIn(true);
			return connector;
		} catch(IOException e) {
			throw new DBVConnectionException(e);
		} catch(NullPointerException e) {
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		} catch(Exception e) {
			throw new DBVConnectionException(e);
		}
	}

	public static ConnectionManager connect() {
		// Unlike mayConnect, missing or rejected credentials throw DBVWrongLoginException instead
		// of yielding null. On success the connection stays open and is marked logged in.
		if(Username == null || Username.isEmpty() || Password == null || Password.isEmpty()) {
			throw new DBVWrongLoginException("Keine Anmeldedaten vorhanden");
		}
		ConnectionManager connector = DBVClient.initsocket();
		if( connector == null || !connector.isConnected()) {
			return null;
		}
		connector.println("LOGIN " + Username + " " + Password);
		try {
			String ret = connector.readLine();
			if(!ret.toUpperCase().equals("LOGIN OK")) {
				throw new DBVWrongLoginException("Anmeldung fehlgeschlagen");
			}
			connector.setIsLoggedIn(true);
			return connector;
		} catch(DBVException e) {
			throw e;
		} catch(IOException e) {
			throw new DBVConnectionException(e);
		} catch(NullPointerException e) {
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		} catch(Exception e) {
			throw new DBVConnectionException(e);
		}
	}

	/**
	 * Credentials stay stored even if the login then fails. A rejected login propagates as an
	 * exception rather than returning false.
	 */
	public static boolean connect(String User, String Pass) {
		Username = User;
		Password = Pass;
		ConnectionManager connector = DBVClient.connect();
		if(connector != null && connector.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Tries to send an error to the Ergebnisdienst Server
	 * @param e an error in loggable Format
	 * @param in the active Interface Type
	 * @return true if Error was sent successfully, false if something went wrong
	 */
	public static boolean logError(DBVLogable e,Interface in){
		// Logging in happens first. A non-uploadable error type still returns false without
		// sending.
		ConnectionManager connector = DBVClient.connect();
		if(connector == null || !connector.isConnected() || !e.type.isUploadable()) {
			return false;
		}
		// Fields are space separated, and sentinels become "-": turnierID and arg when -2, kl, rnd
		// and arg2 when negative. For example, turnierID 5 with kl -1 gives "5 -". The interface
		// name and user message are quoted, and the raw message goes last. Only a reply of exactly
		// "OK" counts as success.
		connector.println("LOGERR "+e.type.toString()+" "+e.parsespec.toString()+" "+(e.turnierID == -2 ? "-" : e.turnierID)+" "+
		(e.kl < 0 ? "-" : e.kl)+" "+(e.rnd < 0 ? "-" : e.rnd)+" "+(e.arg == -2 ? "-" : e.arg)+" "+(e.arg2 < 0 ? "-" : e.arg2)+" \""+
		in.toString()+"\" \""+e.usermessage+"\" "+e.message);
		try {
			String ret = connector.readLine();
			if(!ret.equals("OK")) {
				return false;
			}
			return true;
		} catch(IOException le) {
			throw new DBVConnectionException(le);
		} catch(NullPointerException le) {
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		} catch(Exception le) {
			throw new DBVConnectionException(le);
		}
	}

	/**
	 * Pairs an integer result with an optional DBVError.
	 */
	public static class LogableInt {
		public LogableInt(int r, DBVError l) {
			ret = r;
			log = l;
		}

		public int ret;
		public DBVError log;
	}

	/**
	 * searches for a Turnier
	 * @param question the search String
	 * @return the search results
	 */
	public static MinTur[] quickTurSearch(String question) throws DBVException {
		// Uses an anonymous connection. Every line before the END line is handed to
		// MinTur.getFromServerLine in order.
		ConnectionManager connector = DBVClient.initsocket();
		try {
			connector.println("TURSEARCH " + question);
			String k = connector.readLine();
			if(k.startsWith("OK")) {
				ArrayList<String>initarr = new ArrayList<String>();
				k = connector.readLine();
				while(!k.startsWith("END")) {
					initarr.add(k);
					k = connector.readLine();
				}
				connector.closeConn();
				List<MinTur> re = new ArrayList<MinTur>();
				for(String s : initarr) {
					re.add(MinTur.getFromServerLine(s));
				}
				MinTur[] ret = new MinTur[re.size()];
				re.toArray(ret);
				return ret;
			}
			connector.closeConn();
			throw new DBVResponseException(k);
		} catch(DBVException d) {
			throw d;
		} catch(IOException e) {
			throw new DBVConnectionException(e);
		} catch(NullPointerException e) {
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		} catch(Exception e) {
			throw new DBVConnectionException(e);
		}
	}

	public static MinMember tryFindSingleMem(String question){
		// The search uses the shortened name, but the tie-break below compares against the
		// unshortened question.
		MinMember[] trying = quickSearch(DBVClient.shrinkName(question));
		if(trying.length == 1) {
			return trying[0];
		}
		if(trying.length == 0) {
			return null;
		}
		// With several hits, only a single case-insensitive exact name match is returned; zero or
		// multiple matches give null.
		List<MinMember> ident = new ArrayList<MinMember>();
		for(MinMember m : trying) {
			if(m.name.toLowerCase().equals(question.toLowerCase())) {
				ident.add(m);
			}
		}
		if(ident.size() == 1) {
			return ident.get(0);
		}
		return null;
	}

	/**
	 * Helper method to create a smaller search string
	 * @param n a longer name
	 * @return "given names surnames"
	 */
	public static String shrinkName(String n) {
		// For example, "Fr. Schmidt, Anna M." loses "Fr.", swaps around the comma to "Anna M.
		// Schmidt", and has its dots turned into spaces, giving "Anna M Schmidt".
		String ret = n.trim();
		if(ret.matches("(?s)(Frau|Herr)\\b.*")) {
			ret = ret.substring(4).trim();
		}
		if(ret.startsWith("Fr.") || ret.startsWith("Hr.") ) {
			ret = ret.substring(3).trim();
		}
		// Only the text before and after the first comma is kept, with surname and given names
		// swapped.
		if(ret.contains(",")) {
			ret = ret.split(",")[1].trim()+" "+ret.split(",")[0].trim();
		}
		// Checked again because the swap can move a title to the front, e.g. "Schmidt, Frau Anna".
		if(ret.matches("(?s)(Frau|Herr)\\b.*")) {
			ret = ret.substring(4).trim();
		}
		ret = ret.replace(".", " ").replaceAll("\\s{2,}", " ");
		ret = ret.trim();
		return ret;
	}

	/**
	 * Look for Members matching the given text.
	 * @param question the Text to search for
	 * @return the Members' Data for this search
	 */
	public static MinMember[] quickSearch(String question) throws DBVException {
		// Uses an anonymous connection. Connection errors, including a null reply, surface as
		// DBVConnectionException.
		ConnectionManager connector = DBVClient.initsocket();
		try {
			connector.println("QSEARCH " + question);
			String k = connector.readLine();
			if(k.startsWith("OK")) {
				List<String> initarr = new ArrayList<String>();
				k = connector.readLine();
				while(!k.startsWith("END")) {
					initarr.add(k);
					k = connector.readLine();
				}
				connector.closeConn();
				List<MinMember> re = new ArrayList<MinMember>();
				for(String s : initarr) {
					MinMember m = new MinMember();
					// Splitting on quotes turns MEM 12345 "Name" 678 into "MEM 12345 ", "Name" and
					// " 678". The first club number is parsed only when exactly three parts exist.
					String[] te = s.split("\"");
					te[0] = te[0].replace("MEM ", "").trim();
					if(!te[0].trim().isEmpty()) {
						m.setDBVNr(te[0]);
					}
					m.name = te[1];
					if(te.length == 3) {
						m.firstClub = Integer.parseInt(te[2].trim());
					}
					re.add(m);
				}
				return re.toArray(new MinMember[0]);
			}
			connector.closeConn();
			throw new DBVResponseException(k);
		} catch(DBVException e) {
			throw e;
		} catch(IOException e) {
			throw new DBVConnectionException(e);
		} catch(NullPointerException e) {
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		} catch(Exception e) {
			throw new DBVConnectionException(e);
		}
	}

	public static MinMember[] getClubMembers(MinClub club) throws DBVException {
		// Requires stored credentials. If connect() returns null, the NullPointerException at
		// println is reported as a communication error.
		ConnectionManager connector = DBVClient.connect();
		try {
			// A null club requests club number 0.
			connector.println("GET CLUBLIST "+(club == null ? 0 : club.Nr));
			String k = connector.readLine();
			if(k.startsWith("OK")) {
				ArrayList<String>initarr = new ArrayList<String>();
				k = connector.readLine();
				while(!k.startsWith("END")) {
					initarr.add(k);
					k = connector.readLine();
				}
				connector.closeConn();
				List<MinMember> re = new ArrayList<MinMember>();
				if(club == null || club.getClubType() == MinClub.ClubType.DBV || club.getClubType() == MinClub.ClubType.Regionalverband) {
					for(String s : initarr) {
						MinMember m = new MinMember();
						String[] te = s.split("\"");
						te[0] = te[0].replace("MEM ", "").trim();
						if(!te[0].trim().isEmpty()) {
							m.setDBVNr(te[0]);
						}
						m.name = te[1];
						if(te.length == 3) {
							m.firstClub = Integer.parseInt(te[2].trim());
						}
						re.add(m);
					}
				} else {
					// CMEM <DBV Nr> "<Name>" <Nr> <Typ>
					for(String s : initarr) {
						MinClub.ClubMember m = club.new ClubMember();
						// The last quote-split part holds "<Nr> <Typ>", e.g. " 678 A", giving
						// firstClub 678 and the membership type looked up from "A".
						String[] te = s.split("\"");
						te[0] = te[0].replace("CMEM ", "").trim();
						if(!te[0].trim().isEmpty()) {
							m.setDBVNr(te[0]);
						}
						m.name = te[1];
						if(te.length > 2) {
							m.firstClub = Integer.parseInt(te[te.length-1].trim().split("\\s+")[0]);
							m.typ = MinClub.Mitgliedschaftstyp.getByString(te[te.length-1].trim().split("\\s+")[1]);
						}
						re.add(m);
					}
				}
				return re.toArray(new MinMember[0]);
			}
			// A refusal mentioning PERMISSION becomes DBVPermissionException; any other reply
			// becomes DBVResponseException.
			if(k.contains("PERMISSION")) {
				connector.closeConn();
				throw new DBVPermissionException(k);
			}
			connector.closeConn();
			throw new DBVResponseException(k);
		} catch(DBVException e) {
			throw e;
		} catch(IOException e) {
			throw new DBVConnectionException(e);
		} catch(NullPointerException e) {
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		} catch(Exception e) {
			throw new DBVConnectionException(e);
		}
	}

	/**
	 * Replaced as a whole by initcl and initClubsWithArray, and kept in sortClubs order.
	 */
	private static List<MinClub> Clubs = new ArrayList<MinClub>();

	public static MinClub[] getLVs() {
		List<MinClub> ret = new ArrayList<MinClub>();
		for(MinClub c : Clubs) {
			// A club counts as top-level when it is its own Verband or has Verband 0.
			if(c.Verband == c.Nr || c.Verband == 0) {
				ret.add(c);
			}
		}
		sortClubs(ret);
		return ret.toArray(new MinClub[0]);
	}

	public static MinClub[] searchByAny(String query) {
		List<MinClub> ret = new ArrayList<MinClub>();
		String form = query.toLowerCase();
		// A number-only query, optionally negative, matches as a substring of the club number, so
		// "12" finds 120 and 312. Other queries match name, abbreviation or city, ignoring case.
		if(form.matches("^\\-?\\d+$")) {
			for(MinClub c : Clubs) {
				if((c.Nr+"").contains(form)) {
					ret.add(c);
				}
			}
		} else {
			for(MinClub c : Clubs) {
				if(c.Name.toLowerCase().contains(form) || c.Abkuerzung.toLowerCase().contains(form) || c.Stadt.toLowerCase().contains(form)) {
					ret.add(c);
				}
			}
		}
		sortClubs(ret);
		return ret.toArray(new MinClub[ret.size()]);
	}

	/**
	 * returns the club with matching id if saved, null else
	 * @param nr the clubnr to search for
	 * @return found Object
	 */
	public static MinClub getSavedClub(int nr) {
		for(MinClub c : Clubs) {
			if(c.Nr == nr) {
				return c;
			}
		}
		return null;
	}

	public static MinClub[] searchByName(String name) {
		ArrayList<MinClub> ret = new ArrayList<MinClub>();
		// The query "dbv" in any case returns the first stored club, which sortClubs puts first
		// when its number is 0.
		if(!name.toLowerCase().equals("dbv")) {
			for(MinClub c : Clubs) {
				if(c.Name.toLowerCase().contains(name.toLowerCase())) {
					ret.add(c);
				}
			}
		} else {
			ret.add(Clubs.get(0));
		}
		sortClubs(ret);
		return ret.toArray(new MinClub[ret.size()]);
	}

	public static MinClub[] searchByTown(String city) {
		List<MinClub> ret = new ArrayList<MinClub>();
		for(MinClub c : Clubs) {
			if(c.Stadt.toLowerCase().contains(city.toLowerCase())) {
				ret.add(c);
			}
		}
		sortClubs(ret);
		return ret.toArray(new MinClub[ret.size()]);
	}

	public static MinClub[] getSubClubs(int parentclnr) {
		List<MinClub> ret = new ArrayList<MinClub>();
		for(MinClub c : Clubs) {
			if(c.Verband == parentclnr) {
				// Club number 20000 is left out even when it names the parent as its Verband.
				if(c.Nr != 20000){
					ret.add(c);
				}
			}
		}
		sortClubs(ret);
		return ret.toArray(new MinClub[ret.size()]);
	}

	/**
	 *
	 * @return a copy of all the loaded Clubs
	 */
	public static MinClub[] getSavedClubs() {
		// Returns a new array on each call, while the MinClub objects inside are the stored ones.
		if(Clubs == null) {
			return null;
		}
		return Clubs.toArray(new MinClub[0]);
	}

	/**
	 * fetches the club list over the given connection and stores it
	 */
	protected static void initcl(ConnectionManager connector) {
		// Leaves the connection open for the caller. The stored list is replaced only after END,
		// so a failure partway keeps the old list.
		List<MinClub> ret = new ArrayList<MinClub>();
		connector.println("GET CLUBS");
		try {
			String byp = connector.readLine();
			if(byp.startsWith("OK")) {
				byp = connector.readLine();
				while(!byp.startsWith("END")) {
					ret.add(MinClub.getByListDownload(byp));
					byp = connector.readLine();
				}
				sortClubs(ret);
				// Assigned after sorting, so readers never see an unsorted list.
				Clubs = ret;
				return;
			}
			throw new DBVResponseException(byp);
		} catch(DBVException e) {
			throw e;
		} catch(IOException e) {
			throw new DBVConnectionException(e);
		} catch(NullPointerException e) {
			throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
		} catch(Exception e) {
			throw new DBVConnectionException(e);
		}
	}

	/**
	 * Initialize the in-memory Club Data (for e.g. serialization)
	 * @param init the clubs that should be initialized with, or null if the Clublist should be cleared
	 */
	public static void initClubsWithArray(MinClub[] init) {
		// Null empties the existing list in place.
		if(init == null) {
			Clubs.clear();
		} else {
			// Copied into a new ArrayList, so the sort below does not write through to the
			// caller's array.
			Clubs = new ArrayList<MinClub>(Arrays.asList(init));
		}
		sortClubs(Clubs);
	}

	/**
	 * tries to open a new connection to the server, logs in and fetches the club data.
	 * @throws DBVConnectionException for connection problems
	 */
	public static void initClubs() throws DBVException {
		// Uses mayConnect, so clubs load anonymously when no credentials are stored.
		ConnectionManager connector = DBVClient.mayConnect();
		if(connector == null ||!connector.isConnected()) {
			throw new DBVConnectionException("Keine Verbindung m\u00f6glich");
		}
		DBVClient.initcl(connector);
		try {
			connector.closeConn();
		} catch(IOException e) {
			throw new DBVConnectionException(e);
		}

	}

	/**
	 * escapes a string fo communication with the server.
	 * @param input The input string
	 * @return the escaped String
	 */
	public static String stringify(String input){
		// "&" is escaped first so the entities added afterwards are not escaped again; for
		// example, a"b becomes a&h;b.
		String ret = input.replace("&", "&a;").replace("\"", "&h;").replace("\n", "&n;").replace("\r", "&r;").replace("\\", "&b;");
		return ret;
	}

	/**
	 * Unescapes a string received from the server.
	 * See stringify().
	 * @param input the escaped string
	 * @return the unescaped string
	 */
	public static String unstringify(String input){
		// "&a;" is decoded last, so the escaped literal "&a;h;" comes back as "&h;" rather than as
		// a quote.
		String ret = input.replace("&b;", "\\").replace("&h;", "\"").replace("&n;", "\n").replace("&r;", "\r").replace("&a;", "&");
		return ret;
	}

	/**
	 * escapes a string fo communication with the server.
	 * @param input The input string
	 * @return the escaped String
	 */
	public static String stringifyHTML(String input){
		// Newlines become "<br>", and backslashes and carriage returns are left as they are.
		String ret = input.replace("&", "&a;").replace("\"", "&h;").replace("\n", "<br>");
		return ret;
	}

	/**
	 * Unescapes a string received from the server.
	 * See stringifyHTML().
	 * @param input the escaped string
	 * @return the unescaped string
	 */
	public static String unstringifyHTML(String input){
		String ret = input.replace("&h;", "\"").replace("&a;", "&").replace("<br>", "\n");
		return ret;
	}

	public static String escapeJSON(String input) {
		String escape = input;
		// Backslashes are doubled first so the backslashes added by the later replacements are not
		// doubled again.
		escape = escape.replace("\\", "\\\\");
		escape = escape.replace("\"", "\\\"");
		escape = escape.replace("\b", "\\b");
		escape = escape.replace("\f", "\\f");
		escape = escape.replace("\n", "\\n");
		escape = escape.replace("\r", "\\r");
		escape = escape.replace("\t", "\\t");
		return escape;
	}

	private static void sortClubs(List<MinClub> ret) {
		Collections.sort(ret, new Comparator<MinClub>() {
			@Override
			public int compare(MinClub o1, MinClub o2) {
				// Orders club 0 first, then numbers from -20 upward ascending, then numbers below
				// -20 ascending; for example, 5, -30, 0, -3 sorts to 0, -3, 5, -30.
				if(o1.Nr == 0) {
					return -1;
				}
				if(o2.Nr == 0) {
					return 1;
				}
				if(o1.Nr < -20 && o2.Nr >= -20) {
					return 1;
				}
				if(o1.Nr >= -20 && o2.Nr < -20) {
					return -1;
				}
				return o1.Nr-o2.Nr;
			}
		});
	}

	public static enum Interface {
		NORMAL,iOS,Android,Website,AirPlay;

		/**
		 * Unknown strings map to NORMAL, and NORMAL prints as "Standard", so toString and
		 * fromString round-trip; LOGERR sends the toString form.
		 */
		public static Interface fromString(String s) {
			switch(s) {
			case "Website": return Website;
			case "iOS": return iOS;
			case "Android": return Android;
			case "AirPlay": return AirPlay;
			case "Standard": return NORMAL;
			}
			return NORMAL;
		}

		@Override
		public String toString() {
			switch(this){
			case NORMAL: return "Standard";
			case iOS: return "iOS";
			case Android: return "Android";
			case Website: return "Website";
			case AirPlay: return "AirPlay";
			}
			return "Standard";
		}
	}
}
