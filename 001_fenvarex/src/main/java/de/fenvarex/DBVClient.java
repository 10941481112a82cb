/*
 * A static client for a line-based text protocol to a results server. Most operations open a fresh
 * connection through initsocket, which discards a greeting line. Some then log in with the stored
 * credentials. Each sends one command and reads a status line; on OK it collects data lines until
 * one starting with END, then closes. Shared static state holds the connection settings, the login
 * pair, the notifiers attached to each new connection, and a club cache that initClubs or
 * initClubsWithArray fills and that the search methods filter and sort locally. Free text is
 * escaped with stringify so each command stays on one line.
 */
package de.fenvarex;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DBVClient {

  /**
   * Names the client front end that reports an error; its toString label is sent in the LOGERR
   * command.
   */
  public enum Interface {
    NORMAL, iOS, Android,Website,AirPlay;

    /**
     * Any unknown name maps to NORMAL, including "NORMAL" itself, since only the label "Standard"
     * is matched; a null name throws NullPointerException from the switch.
     */
    public static Interface fromString(final String name) {
      switch (name) {
        case "Standard":
          return Interface.NORMAL;
        case "iOS":
          return Interface.iOS;
        case "Android":
          return Interface.Android;
        case "AirPlay":
          return Interface.AirPlay;
        case "Website":
          return Interface.Website;
      }
      return Interface.NORMAL;
    }

    @Override
    public String toString() {
      // Returns the wire label, so fromString(x.toString()) gives back x for every constant.
      switch (this) {
        case NORMAL:
          return "Standard";
        case iOS:
          return "iOS";
        case Android:
          return "Android";
        case Website:
          return "Website";
        case AirPlay:
          return "AirPlay";
      }
      return "Standard";
    }
  }

  /**
   * Defaults that setConnectionProperties replaces; initsocket ignores them when isTest is true.
   */
  private static String SERVER = "results.league-server.example";
  private static int PORT = 8121;
  private static boolean USESSL = true;
  /**
   * Passed unchanged to ConnectionManager.init for each new connection, so a change only affects
   * connections opened afterwards.
   */
  protected static int TIMEOUT = 100000; // 100s

  /**
   * Credentials sent by connect and mayConnect; both treat null or empty as absent, and
   * setLoginData sets them to null after a rejected login.
   */
  public static String Username = "";
  public static String Password = "";

  /**
   * Club cache, replaced as a whole by initcl and initClubsWithArray and kept in sortClubs order;
   * the search methods below read only this list and never the server.
   */
  private static List<MinClub> Clubs = new ArrayList<MinClub>();

  /**
   * Copied into every ConnectionManager that initsocket creates; setting them later does not touch
   * connections already open.
   */
  protected static ConnectionManager.ConnectionNotifier readNotifier = null;
  protected static ConnectionManager.ConnectionNotifier printNotifier = null;

  protected DBVClient() {
  }

  /**
   * Gives one base-36 digit: 0 to 9 stay as digits and 10 to 35 become 'a' to 'z' by adding 87 (10
   * gives 97, 'a'; 35 gives 122, 'z'); 36 and above give an empty string.
   */
  public static String parseExtendedHex(final int input) {
    if (input < 10) {
      return input + "";
    } else if (input < 36) {
      return (char) (input + 87) + "";
    } else
      return ""; // TODO: Exception werfen!
  }

  /**
   * Concatenates one digit per element, for example {1, 10, 35} gives "1az"; an empty array gives
   * "".
   */
  public static String parseExtendedHex(final int[] input) {
    final StringBuilder result = new StringBuilder();
    for (final int s : input) {
      result.append(parseExtendedHex(s));
    }
    return result.toString();
  }

  /**
   * Inverse of parseExtendedHex: characters below ':' lose 48 ('7' gives 7) and 'a' to 'z' lose 87
   * ('c' gives 12); any other character, uppercase letters included, gives 0.
   */
  public static int parseFromExtendedHex(final char input) {
    if (input < ':') {
      return input - 48;
    } else if (input > '`' && input < '{') {
      return input - 87;
    }
    return 0;
  }

  /**
   * Decodes only the first character; an empty string throws StringIndexOutOfBoundsException.
   */
  public static int parseFromExtendedHex(final String input) {
    return parseFromExtendedHex(input.charAt(0));
  }

  /**
   * Setzt Server, Port und SSL-Nutzung
   * 
   * @param Server
   *          Neue Serveradresse
   * @param port
   *          Neuer Port
   * @param ssl
   *          SSL verwenden
   */
  public static void setConnectionProperties(final String Server, final int port, final boolean ssl) {
    SERVER = Server;
    PORT = port;
    USESSL = ssl;
  }

  public static void setConnectionTimeout(final int timeout) {
    TIMEOUT = timeout;
  }

  /**
   * When the environment variable DBV_TEST is "1", initsocket uses the staging host on port 8120
   * without SSL, and setLoginData and testConnect skip their connection check.
   */
  private static boolean isTest() {
    return "1".equals(System.getenv("DBV_TEST"));
  }

  /**
   * Used once the outcome is decided, so a failing close is only printed and never changes the
   * result.
   */
  private static void closeQuiet(final ConnectionManager connector) {
    try {
      connector.closeConn();
    } catch (final IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Notifiers are attached before init so they also see the greeting line. A timeout is rethrown
   * unwrapped so the no-argument overload can retry; every other failure becomes
   * DBVConnectionException.
   */
  private static ConnectionManager initsocket(final int trial) throws SocketTimeoutException {
    try {
      final ConnectionManager connector = new ConnectionManager();
      if (readNotifier != null) {
        connector.setReadNotifier(readNotifier);
      }
      if (printNotifier != null) {
        connector.setPrintNotifier(printNotifier);
      }
      final String server = isTest() ? "staging.league-server.example" : SERVER;
      final int port = isTest() ? 8120 : PORT;
      final boolean usessl = isTest() ? false : USESSL;
      connector.init(server, port, usessl, TIMEOUT);
      // Consumes the greeting so the caller's first readLine returns the reply to its own command.
      connector.readLine(); // Hallo Eintrag
      return connector;
    } catch (final UnknownHostException e) {
      // No internet?
      throw new DBVConnectionException("Host nicht gefunden");
    } catch (final ConnectException e) {
      // No internet?
      e.printStackTrace();
      throw new DBVConnectionException(e);
    } catch (final SocketTimeoutException ste) {
      // caller decides whether to repeat
      throw ste;
    } catch (final IOException | NoSuchAlgorithmException e) {
      e.printStackTrace();
      throw new DBVConnectionException(e);
    }
  }

  /**
   * Makes at most two attempts: only a timeout on the first triggers a second, and a second
   * timeout is wrapped; other errors come through from the first attempt unchanged.
   */
  protected static ConnectionManager initsocket() {
    try {
      return initsocket(0);
    } catch (final SocketTimeoutException ste) {
      // one retry after a timeout
      try {
        return initsocket(1);
      } catch (final SocketTimeoutException ste2) {
        throw new DBVConnectionException(ste2);
      }
    }
  }

  /**
   * Stores the credentials before checking them, then sends LOGIN, reads one reply and closes. The
   * reply is compared with "LOGIN OK" ignoring case. On rejection the pair is nulled, so a later
   * connect() fails early with "Keine Anmeldedaten vorhanden".
   */
  public static void setLoginData(final String User, final String Pass) {
    Username = User;
    Password = Pass;
    final ConnectionManager connector = initsocket();
    String ret = "";
    if (!isTest()) {
      if ((connector == null) || !connector.isConnected()) {
        throw new DBVConnectionException();
      }
    }
    // In test mode a null connector is not caught above and fails here with NullPointerException
    // outside the try.
    connector.println("LOGIN " + User + " " + Pass);
    try {
      ret = connector.readLine();
      connector.closeConn();
      if (!ret.toUpperCase().equals("LOGIN OK")) {
        Username = null;
        Password = null;
        throw new DBVWrongLoginException("Logindaten inkorrekt");
      }
    } catch (final DBVException e) {
      throw e;
    } catch (final IOException e) {
      throw new DBVConnectionException(e);
    } catch (final NullPointerException e) {
      throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
    } catch (final Exception e) {
      throw new DBVConnectionException(e);
    }
  }

  /**
   * Runs the same LOGIN exchange as setLoginData without storing the credentials. It returns false
   * for no connection or a rejected login, and throws DBVConnectionException for I/O or protocol
   * failures.
   */
  public static boolean testConnect(final String User, final String Pass) {
    final ConnectionManager connector = initsocket();
    String ret = "";
    if (!isTest()) {
      if ((connector == null) || !connector.isConnected()) {
        return false;
      }
    }
    connector.println("LOGIN " + User + " " + Pass);
    try {
      ret = connector.readLine();
      connector.closeConn();
      if (!ret.toUpperCase().equals("LOGIN OK")) {
        return false;
      }
      return true;
    } catch (final IOException e) {
      throw new DBVConnectionException(e);
    } catch (final NullPointerException e) {
      throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
    } catch (final Exception e) {
      throw new DBVConnectionException(e);
    }
  }

  /**
   * Opens a connection that may stay anonymous. Without stored credentials it is returned
   * unlogged; with them it logs in and is marked logged in. A rejected login returns null, which
   * initClubs reports as no connection. The caller closes the returned connection.
   */
  public static ConnectionManager mayConnect() {
    final ConnectionManager connector = initsocket();
    String ret = "";
    if ((connector == null) || !connector.isConnected()) {
      return null;
    }
    if ((Username == null) || Username.isEmpty() || (Password == null) || Password.isEmpty()) {
      return connector;
    }
    connector.println("LOGIN " + Username + " " + Password);
    try {
      ret = connector.readLine();
      if (!ret.toUpperCase().equals("LOGIN OK")) {
        return null;
      }
      connector.setIsLoggedIn(true);
    } catch (final IOException e) {
      throw new DBVConnectionException(e);
    } catch (final NullPointerException e) {
      throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
    } catch (final Exception e) {
      throw new DBVConnectionException(e);
    }
    return connector;
  }

  /**
   * Unlike mayConnect, this fails with DBVWrongLoginException before any socket is opened when
   * credentials are missing, and also on a rejected login. It returns an open, logged-in
   * connection that the caller must close.
   */
  public static ConnectionManager connect() {
    String ret = "";
    if ((Username == null) || Username.isEmpty() || (Password == null) || Password.isEmpty()) {
      throw new DBVWrongLoginException("Keine Anmeldedaten vorhanden");
    }
    final ConnectionManager connector = initsocket();
    if ((connector == null) || !connector.isConnected()) {
      return null;
    }
    connector.println("LOGIN " + Username + " " + Password);
    try {
      ret = connector.readLine();
      if (!ret.toUpperCase().equals("LOGIN OK")) {
        throw new DBVWrongLoginException("Anmeldung fehlgeschlagen");
      }
      connector.setIsLoggedIn(true);
    } catch (final DBVException e) {
      throw e;
    } catch (final IOException e) {
      throw new DBVConnectionException(e);
    } catch (final NullPointerException e) {
      throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
    } catch (final Exception e) {
      throw new DBVConnectionException(e);
    }
    return connector;
  }

  /**
   * Stores the credentials and tries a full login, closing the connection on success. A rejected
   * login propagates as DBVWrongLoginException rather than returning false, and the stored pair is
   * left in place.
   */
  public static boolean connect(final String User, final String Pass) {
    Username = User;
    Password = Pass;
    final ConnectionManager connector = connect();
    if ((connector != null) && connector.isConnected()) {
      closeQuiet(connector);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Requires a logged-in connection. Error types that are not uploadable are dropped with false
   * after closing. Returns true only when the reply is exactly "OK", compared with case.
   */
  public static boolean logError(final DBVLogable e, final Interface in) {
    final ConnectionManager connector = connect();
    if ((connector == null) || !connector.isConnected()) {
      return false;
    }
    if (!e.type.isUploadable()) {
      closeQuiet(connector);
      return false;
    }
    // Sentinels are sent as "-": turnierID and arg when -2, kl, rnd and arg2 when negative. For
    // example turnierID 17, kl -1, rnd 3, arg -2, arg2 0 gives "17 - 3 - 0". Both messages pass
    // through stringify so quotes and newlines cannot break the one-line command.
    connector.println("LOGERR " + e.type.toString() + " " + e.parsespec.toString() + " "
            + (e.turnierID == -2 ? "-" : e.turnierID) + " " + (e.kl < 0 ? "-" : e.kl) + " "
            + (e.rnd < 0 ? "-" : e.rnd) + " " + (e.arg == -2 ? "-" : e.arg) + " " + (e.arg2 < 0 ? "-" : e.arg2) + " \""
            + in.toString() + "\" \"" + stringify(e.usermessage) + "\" " + stringify(e.message));
    String ret = "";
    try {
      ret = connector.readLine();
      if (!ret.equals("OK")) {
        return false;
      }

    } catch (final IOException le) {
      throw new DBVConnectionException(le);
    } catch (final NullPointerException le) {
      throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
    } catch (final Exception le) {
      throw new DBVConnectionException(le);
    } finally {
      // Closes on every path once the command is sent, including the non-OK return and the
      // exception paths.
      closeQuiet(connector);
    }
    return true;
  }

  /**
   * Needs no login. Lines are collected until one starting with END, then parsed by
   * MinTur.getFromServerLine only after the connection is closed. A reply not starting with OK is
   * thrown as DBVResponseException carrying that reply.
   */
  public static MinTur[] quickTurSearch(final String question) throws DBVException {
    final ConnectionManager connector = initsocket();
    String k;
    try {
      connector.println("TURSEARCH " + question);
      k = connector.readLine();
      if (k.startsWith("OK")) {
        final ArrayList<String> initarr = new ArrayList<String>();
        k = connector.readLine();
        while (!k.startsWith("END")) {
          initarr.add(k);
          k = connector.readLine();
        }
        connector.closeConn();
        final List<MinTur> re = new ArrayList<MinTur>();
        for (final String s : initarr) {
          re.add(MinTur.getFromServerLine(s));
        }
        final MinTur[] ret = new MinTur[re.size()];
        re.toArray(ret);
        return ret;
      }
      connector.closeConn();
      throw new DBVResponseException(k);
    } catch (final DBVException d) {
      throw d;
    } catch (final IOException e) {
      throw new DBVConnectionException(e);
    } catch (final NullPointerException e) {
      throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
    } catch (final Exception e) {
      throw new DBVConnectionException(e);
    }
  }

  /**
   * A single hit is returned directly. With several hits, it keeps those whose name equals the
   * original question ignoring case, not the shrunk form. It returns a member only if exactly one
   * remains, and null otherwise.
   */
  public static MinMember tryFindSingleMem(final String question) {
    MinMember[] trying = DBVClient.quickSearch(DBVClient.shrinkName(question));
    if (trying.length == 1) {
      return trying[0];
    }
    if (trying.length == 0) {
      return null;
    }
    // So many results
    final List<MinMember> ident = new ArrayList<>();
    for (final MinMember m : trying) {
      if (m.name.toLowerCase().equals(question.toLowerCase())) {
        ident.add(m);
      }
    }
    if (ident.size() == 1) {
      return ident.get(0);
    }
    return null;
  }

  /**
   * Turns a formal name into "first last" form. Example: "Herr Müller, Hans" loses "Herr", then
   * the comma swap gives "Hans Müller". The \b keeps a name such as "Herrmann" intact. Only the
   * first two comma parts are used. The second Frau/Herr check handles "Meier, Frau Anna", which
   * becomes "Anna Meier". Dots become spaces, so "Fr. A.Meier" gives "A Meier".
   */
  public static String shrinkName(final String n) {
    String ret = n.trim();
    if (ret.matches("(?s)(Frau|Herr)\\b.*")) {
      ret = ret.substring(4).trim();
    }
    if (ret.startsWith("Fr.") || ret.startsWith("Hr.")) {
      ret = ret.substring(3).trim();
    }
    if (ret.contains(",")) {
      ret = ret.split(",")[1].trim() + " " + ret.split(",")[0].trim();
    }
    if (ret.matches("(?s)(Frau|Herr)\\b.*")) {
      ret = ret.substring(4).trim();
    }
    ret = ret.replace(".", " ").replaceAll("\\s{2,}", " ");
    return ret.trim();
  }

  /**
   * Each data line looks like MEM number "name" [club]. Splitting on quotes puts the number in
   * te[0], the name in te[1] and the optional club in te[2]. For example MEM 4711 "Anna Meier" 12
   * gives number 4711 and firstClub 12. Because stringify encodes quotes as &h;, the name holds no
   * raw quote and stays whole in te[1].
   */
  public static MinMember[] quickSearch(final String question) throws DBVException {
    final ConnectionManager connector = initsocket();
    String k;
    try {
      connector.println("QSEARCH " + question);
      k = connector.readLine();
      if (k.startsWith("OK")) {
        final List<String> initarr = new ArrayList<String>();
        k = connector.readLine();
        while (!k.startsWith("END")) {
          initarr.add(k);
          k = connector.readLine();
        }
        connector.closeConn();
        final List<MinMember> re = new ArrayList<MinMember>();
        for (final String s : initarr) {
          final MinMember m = new MinMember();
          final String[] te = s.split("\"");
          te[0] = te[0].replace("MEM ", "").trim();
          // An empty number field leaves the member number unset instead of failing in parseInt.
          if (!te[0].trim().isEmpty()) {
            m.setDBVNr(Integer.parseInt(te[0]));
          }
          m.name = unstringify(te[1]);
          // firstClub is set only when a third part exists and is an integer; otherwise it keeps
          // its default.
          if ((te.length == 3) && te[2].trim().matches("-?\\d+")) {
            m.firstClub = Integer.parseInt(te[2].trim());
          }
          re.add(m);
        }
        return re.toArray(new MinMember[0]);
      }
      connector.closeConn();
      throw new DBVResponseException(k);
    } catch (final DBVException e) {
      throw e;
    } catch (final IOException e) {
      throw new DBVConnectionException(e);
    } catch (final NullPointerException e) {
      throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
    } catch (final Exception e) {
      throw new DBVConnectionException(e);
    }

  }

  public static MinClub.ClubMember[] getClubMembers(final MinClub club) throws DBVException {
    return getClubMembers(club.Nr);
  }

  /**
   * Needs a logged-in connection from connect(). find() is used, so the pattern may match inside a
   * longer line, and the optional C also accepts CMEM lines. A single unparsable line aborts the
   * whole list with DBVResponseException.
   */
  public static MinClub.ClubMember[] getClubMembers(final int club) throws DBVException {
    // Groups: 1 number, 2 sex m/f/x, 3 to 6 the stringified title, first, middle and last name, 7
    // the membership field, 8 the optional 0/1 flag after "c".
    final Pattern minmemberpattern = Pattern
            .compile("C?MEM (\\d+) ([mfx]) \"([^\"]*)\" \"([^\"]*)\" \"([^\"]*)\" \"([^\"]*)\" (-?\\d+(?: (?:[ebv]|\\d+))?) c([01]?)");
    final ConnectionManager connector = DBVClient.connect();
    String k;
    try {
      connector.println("GET CLUBLIST " + club);
      k = connector.readLine();
      if (k.startsWith("OK")) {
        final List<String> initarr = new ArrayList<String>();
        k = connector.readLine();
        while (!k.startsWith("END")) {
          initarr.add(k);
          k = connector.readLine();
        }
        connector.closeConn();
        final List<MinMember> re = new ArrayList<MinMember>();
        for (final String s : initarr) {
          final MinClub.ClubMember m = new MinClub.ClubMember();
          final Matcher ma = minmemberpattern.matcher(s);
          if (!ma.find()) {
            throw new DBVResponseException("Couldn't parse: " + s);
          }
          m.setDBVNr(Integer.parseInt(ma.group(1)));
          m.setSex(ma.group(2));
          m.setTitle(unstringify(ma.group(3)));
          m.setFirstname(unstringify(ma.group(4)));
          m.setMiddlename(unstringify(ma.group(5)));
          m.setLastname(unstringify(ma.group(6)));
          // The old form is just a club number. The new form adds a type of e, b, v or digits. For
          // example "12 v" gives firstClub 12 and type getByString("v"). In both forms club 0
          // becomes null.
          if (ma.group(7).matches("^-?\\d+$")) {
            // Parse old standard
            m.setFirstClub(ma.group(7).equals("0") ? null : Integer.parseInt(ma.group(7)));
          } else {
            // Parse new standard
            m.setTyp(MinClub.Mitgliedschaftstyp.getByString(ma.group(7).split("\\s+")[1]));
            m.setFirstClub(ma.group(7).split("\\s+")[0].equals("0") ? null
                    : Integer.parseInt(ma.group(7).split("\\s+")[0]));
          }
          // An empty flag group gives false, just like "0".
          m.setCollectsCP(ma.group(8).equals("1"));
          // The list is typed as MinMember but holds only ClubMember objects, so the typed toArray
          // below succeeds.
          re.add(m);

        }
        return re.toArray(new MinClub.ClubMember[0]);
      }
      // A non-OK reply mentioning PERMISSION is raised as DBVPermissionException; any other
      // becomes DBVResponseException.
      if (k.contains("PERMISSION")) {
        connector.closeConn();
        throw new DBVPermissionException(k);
      }
      connector.closeConn();
      throw new DBVResponseException(k);
    } catch (final DBVException e) {
      throw e;
    } catch (final IOException e) {
      throw new DBVConnectionException(e);
    } catch (final NullPointerException e) {
      throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
    } catch (final Exception e) {
      throw new DBVConnectionException(e);
    }

  }

  /**
   * Returns the cached clubs that are their own Verband or have Verband 0, in sortClubs order.
   */
  public static MinClub[] getLVs() {
    final List<MinClub> ret = new ArrayList<>();
    for (final MinClub c : Clubs) {
      if (c.Verband == c.Nr || c.Verband == 0) {
        ret.add(c);
      }
    }
    sortClubs(ret);
    return ret.toArray(new MinClub[0]);
  }

  /**
   * A numeric query, with an optional leading minus, matches as a substring of the club number, so
   * "12" finds 12, 120 and 312. Any other query matches name, abbreviation or city ignoring case.
   */
  public static MinClub[] searchByAny(final String query) {
    final List<MinClub> ret = new ArrayList<>();
    final String form = query.toLowerCase();
    if (form.matches("^\\-?\\d+$")) {
      for (final MinClub c : Clubs) {
        if (("" + c.Nr).contains(form)) {
          ret.add(c);
        }
      }
    } else {
      for (final MinClub c : Clubs) {
        if (c.Name.toLowerCase().contains(form) || c.Abkuerzung.toLowerCase().contains(form)
                || c.Stadt.toLowerCase().contains(form)) {
          ret.add(c);
        }
      }
    }
    sortClubs(ret);
    return ret.toArray(new MinClub[ret.size()]);
  }

  /**
   * Linear scan of the cache; returns null when the number is absent or the cache is empty.
   */
  public static MinClub getSavedClub(final int nr) {
    // get by Nr
    for (final MinClub c : Clubs) {
      if (c.Nr == nr) {
        return c;
      }
    }
    return null;

  }

  /**
   * "dbv" in any case returns just the first cached entry, which after sortClubs is the club with
   * Nr 0 if there is one; with an empty cache get(0) throws IndexOutOfBoundsException.
   */
  public static MinClub[] searchByName(final String name) {
    final ArrayList<MinClub> ret = new ArrayList<MinClub>();
    if (!name.toLowerCase().equals("dbv")) {
      for (final MinClub c : Clubs) {
        if (c.Name.toLowerCase().contains(name.toLowerCase())) {
          ret.add(c);
        }
      }
    } else {
      ret.add(Clubs.get(0));
    }
    sortClubs(ret);
    return ret.toArray(new MinClub[ret.size()]);
  }

  public static MinClub[] searchByTown(final String city) {
    final List<MinClub> ret = new ArrayList<MinClub>();
    for (final MinClub c : Clubs) {
      if (c.Stadt.toLowerCase().contains(city.toLowerCase())) {
        ret.add(c);
      }
    }
    sortClubs(ret);
    return ret.toArray(new MinClub[ret.size()]);
  }

  /**
   * Returns direct children by Verband, always excluding Nr 20000. A club whose Verband equals its
   * own Nr is listed among its own children.
   */
  public static MinClub[] getSubClubs(final int parentclnr) {
    final List<MinClub> ret = new ArrayList<MinClub>();
    for (final MinClub c : Clubs) {
      if ((c.Verband == parentclnr) && (c.Nr != 20000)) {
        ret.add(c);
      }
    }
    sortClubs(ret);
    return ret.toArray(new MinClub[ret.size()]);
  }

  public static MinClub[] getSavedClubs() {
    if (Clubs == null) {
      return null;
    }
    // Returns a new array, so changing it does not alter the cache.
    return Clubs.toArray(new MinClub[0]);
  }

  /**
   * Uses a connection the caller opened and must close. The cache is swapped only after END is
   * read, so any failure leaves the previous list in place.
   */
  protected static void initcl(final ConnectionManager connector) {
    final List<MinClub> ret = new ArrayList<>();
    connector.println("GET CLUBS");
    String byp;
    try {
      byp = connector.readLine();
      if (byp.startsWith("OK")) {
        byp = connector.readLine();
        while (!byp.startsWith("END")) {
          ret.add(MinClub.getByListDownload(byp));
          byp = connector.readLine();
        }
        sortClubs(ret);
        Clubs = ret;
      } else {
        throw new DBVResponseException(byp);
      }
    } catch (final DBVException e) {
      throw e;
    } catch (final IOException e) {
      throw new DBVConnectionException(e);
    } catch (final NullPointerException e) {
      throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
    } catch (final Exception e) {
      throw new DBVConnectionException(e);
    }
  }

  /**
   * With null the current list is cleared in place; otherwise the array is copied into a new
   * resizable list, so later changes to the array do not reach the cache.
   */
  public static void initClubsWithArray(final MinClub[] init) {
    if (init == null) {
      Clubs.clear();
    } else {
      Clubs = new ArrayList<MinClub>(Arrays.asList(init));
    }
    sortClubs(Clubs);
  }

  /**
   * Uses mayConnect, so the club list can be fetched without stored credentials; a null or
   * unconnected result is reported as "Keine Verbindung möglich".
   */
  public static void initClubs() throws DBVException {

    final ConnectionManager connector = mayConnect();
    if ((connector == null) || !connector.isConnected()) {
      throw new DBVConnectionException("Keine Verbindung m\u00f6glich");
    }
    initcl(connector);
    try {
      connector.closeConn();
    } catch (final IOException e) {
      throw new DBVConnectionException(e);
    }

  }

  /**
   * "&" is replaced first so the entities added afterwards are not escaped again. Example: a"b&c
   * gives a&h;b&a;c.
   */
  public static String stringify(final String input) {
    final String ret = input.replace("&", "&a;").replace("\"", "&h;").replace("\n", "&n;").replace("\r", "&r;")
            .replace("\\", "&b;");
    return ret;
  }

  /**
   * "&a;" is restored last, so the encoded literal "&a;h;" decodes back to "&h;" text and not to a
   * quote.
   */
  public static String unstringify(final String input) {
    final String ret = input.replace("&b;", "\\").replace("&h;", "\"").replace("&n;", "\n").replace("&r;", "\r")
            .replace("&a;", "&");
    return ret;
  }

  /**
   * Newlines become <br> and \r is kept as is; unstringifyHTML restores &h; before &a; for the
   * same reason as unstringify.
   */
  public static String stringifyHTML(final String input) {
    final String ret = input.replace("&", "&a;").replace("\"", "&h;").replace("\n", "<br>");
    return ret;
  }

  public static String unstringifyHTML(final String input) {
    final String ret = input.replace("&h;", "\"").replace("&a;", "&").replace("<br>", "\n");
    return ret;
  }

  /**
   * Backslashes are doubled first so those added by the later steps are not doubled again.
   * Example: a"b plus a newline gives a\"b\n. Null gives an empty string.
   */
  public static String escapeJSON(final String input) {
    if (input == null) {
      return "";
    }
    String escape = input;
    escape = escape.replace("\\", "\\\\");
    escape = escape.replace("\"", "\\\"");
    escape = escape.replace("\b", "\\b");
    escape = escape.replace("\f", "\\f");
    escape = escape.replace("\n", "\\n");
    escape = escape.replace("\r", "\\r");
    escape = escape.replace("\t", "\\t");
    // TODO: escape other non-printing characters using uXXXX notation
    return escape;
  }

  /**
   * Orders the list as Nr 0 first, then numbers from -20 upward ascending, then numbers below -20
   * ascending. For example 5, -30, 0, -3, -25 becomes 0, -3, 5, -30, -25.
   */
  private static void sortClubs(final List<MinClub> ret) {
    Collections.sort(ret, new Comparator<MinClub>() {
      @Override
      public int compare(final MinClub o1, final MinClub o2) {
        if (o1.Nr == 0) {
          return -1;
        } else if (o2.Nr == 0) {
          return 1;
        } else if (o1.Nr < -20 && o2.Nr >= -20) {
          return 1;
        } else if (o1.Nr >= -20 && o2.Nr < -20) {
          return -1;
        } else {
          return o1.Nr - o2.Nr;
        }
      }
    });
  }

  /**
   * Affects only connections opened after the call, since initsocket copies the notifier at
   * creation.
   */
  public static void setReadLineNotifier(final ConnectionManager.ConnectionNotifier cl) {
    readNotifier = cl;
  }

  public static void setPrintLineNotifier(final ConnectionManager.ConnectionNotifier cl) {
    printNotifier = cl;
  }

  /**
   * Pairs an int result with the DBVError that goes with it.
   */
  public static class LogableInt {
    public int ret;
    public DBVError log;

    public LogableInt(final int r, final DBVError l) {
      this.log = l;
      this.ret = r;
    }
  }

  /**
   * Thrown by connect and setLoginData when credentials are missing or rejected; reports
   * WRONGLOGIN as its error type.
   */
  public static class DBVWrongLoginException extends DBVException {
    private static final long serialVersionUID = 1L;

    public DBVWrongLoginException() {
      super();
    }

    public DBVWrongLoginException(final String message) {
      super(message);
    }

    @Override
    public DBVError.ErrorType getErrorType() {
      return DBVError.ErrorType.WRONGLOGIN;
    }
  }

  /**
   * Signals an unexpected status line from the server; the shown callers pass that line, or the
   * line that failed to parse, as the message.
   */
  public static class DBVResponseException extends DBVException {
    private static final long serialVersionUID = 1L;

    public DBVResponseException() {
      super();
    }

    public DBVResponseException(final String message) {
      super(message);
    }

    public DBVResponseException(final String message, final String usermessage) {
      super(message);
    }

    public DBVResponseException(final DBVError e) {
      super(e);
    }

    @Override
    public DBVError.ErrorType getErrorType() {
      return DBVError.ErrorType.RESPERROR;
    }
  }
}
