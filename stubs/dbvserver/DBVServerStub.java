/*
 * Stand-in for the DBV results server, the server that the de.fenvarex clients talk to: a small line
 * server on a plain TCP socket (no SSL) on the loopback address. It greets each connection with one
 * line, checks LOGIN against its users and answers the commands of the client classes, in the reply
 * formats their parsers read, from a plain-text data folder that it loads at start (see data/). What
 * the clients upload, update and delete is kept in memory and served back; the folder is never written.
 *
 * Tests:   DBVServerStub server = new DBVServerStub(dataDir); int port = server.start(0);
 *          DBVClient.setConnectionProperties("localhost", port, false); ... server.stop();
 * Command: java dbvserver.DBVServerStub <port> <data folder>
 */
package dbvserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DBVServerStub {

	static final class User {
		String name, pass;
		int dbv;
		boolean admin;
	}

	static final class Club {
		int nr, verband;
		String name, city, abbr;
		final List<String> details = new ArrayList<>();
	}

	/** A member: the KEY value lines of GET USER INFO. */
	static final class Member {
		int dbv;
		final List<String[]> fields = new ArrayList<>();

		String get(String key) {
			for (String[] f : fields)
				if (f[0].equals(key))
					return f[1];
			return "";
		}

		List<String> all(String key) {
			List<String> ret = new ArrayList<>();
			for (String[] f : fields)
				if (f[0].equals(key))
					ret.add(f[1]);
			return ret;
		}

		/** Sets a single-valued key, in the place of its first line. */
		void set(String key, String value) {
			int at = fields.size();
			for (int i = fields.size() - 1; i >= 0; i--)
				if (fields.get(i)[0].equals(key)) {
					fields.remove(i);
					at = i;
				}
			fields.add(at, new String[] { key, value });
		}

		String name() {
			return (get("FNAME") + " " + get("MNAME") + " " + get("LNAME")).trim().replaceAll("\\s+", " ");
		}
	}

	static final class CP {
		int dbv, category, points, club, year;
		String line;
	}

	static final class RegEntry {
		long id, cls;
		String team, flag, remark;
		int wanted;
		final List<String> players = new ArrayList<>(); // "<dbv> <name>"
	}

	static final class Reg {
		long id;
		final Map<String, String> head = new LinkedHashMap<>(); // NAME CLUB START USER MODE CMT
		final List<String[]> classes = new ArrayList<>(); // id, nr, players per entry, "name"
		final List<RegEntry> entries = new ArrayList<>();
	}

	/** One connection: who is logged in, and the upload lines that could not be taken. */
	static final class Session {
		final DBVServerStub srv;
		final PrintWriter out;
		User user;
		final List<String> errors = new ArrayList<>();

		Session(DBVServerStub srv, PrintWriter out) {
			this.srv = srv;
			this.out = out;
		}

		Session send(String line) {
			out.write(line + "\n");
			return this;
		}

		Session send(List<String> lines) {
			for (String l : lines)
				send(l);
			return this;
		}
	}

	/** The reply to a command that needs a login, sent without one (the clients look for both words). */
	static final String NOT_LOGGED_IN = "NOT LOGGED IN, LOGIN FIRST";
	private static final String[] REG_HEAD = { "NAME", "CLUB", "START", "USER", "MODE", "CMT" };
	private static final Pattern REG_TUR = Pattern.compile("^TUR (\\S+)\\s+\"([^\"]*)\" (-?\\d+) (.*?) \"([^\"]*)\" \"([^\"]*)\"$");
	private static final Pattern REG_CLS = Pattern.compile("^CLS (\\S+)\\s+(\\d+) \"([^\"]*)\" (\\d+) (\\d+)$");
	private static final Pattern ADDREG = Pattern.compile("^ADDREG (\\S+) (\\d+) \"([^\"]*)\" \"([^\"]*)\" \"([^\"]*)\" (-?\\d+) ?(.*)$");
	private static final Pattern LOGERR = Pattern.compile("^LOGERR (\\S+) (\\S+) (\\S+) (\\S+) (\\S+) (\\S+) (\\S+) \"([^\"]*)\" \"(.*?)\"(?: (.*))?$");
	private static final Pattern CP_LINE = Pattern.compile("^(\\d+) (\\d+) [01] (-?\\d+) \\d+ \\d+ \"([^\"]*)\" \"([^\"]*)\" .*$");
	private static final Pattern CLUB_LINE = Pattern.compile("^CLUB (-?\\d+) (-?\\d+) \"([^\"]*)\" \"([^\"]*)\" (.*)$");
	private static final Pattern FIND_TUR = Pattern.compile("^FIND TUR \"([^\"]*)\" \"([^\"]*)\" \"([^\"]*)\" \"([^\"]*)\" \"([^\"]*)\"$");

	private final Path dataDir;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<Integer, Club> clubs = new LinkedHashMap<>();
	private final Map<Integer, Member> members = new TreeMap<>();
	private final List<CP> cps = new ArrayList<>();
	private final List<String[]> mpTitles = new ArrayList<>(); // id, min, max, name
	private final Map<Integer, Integer> titles = new LinkedHashMap<>(); // dbv -> number of titles
	private final Map<Long, Reg> regs = new TreeMap<>();
	private final List<String> errorLog = new ArrayList<>();
	private final List<String> turLog = new ArrayList<>();
	private final List<String> extraKategorien, predefinedKategorien, countries;
	private final Tournaments tournaments = new Tournaments();
	private long nextRegId = 501, nextRegClsId = 601, nextEntryId = 701, nextErrId = 1;

	private ServerSocket server;
	private final Set<Socket> open = Collections.synchronizedSet(new LinkedHashSet<>());

	public DBVServerStub(Path dataDir) throws IOException {
		this.dataDir = dataDir;
		for (String s : read("users.txt")) {
			String[] w = s.split("\\s+");
			User u = new User();
			u.name = w[0];
			u.pass = w[1];
			u.dbv = Integer.parseInt(w[2]);
			u.admin = w.length > 3 && w[3].equals("ADMIN");
			users.put(u.name, u);
		}
		Club club = null;
		for (String s : read("clubs.txt")) {
			Matcher m = CLUB_LINE.matcher(s);
			if (m.find()) {
				club = new Club();
				club.nr = Integer.parseInt(m.group(1));
				club.verband = Integer.parseInt(m.group(2));
				club.name = m.group(3);
				club.city = m.group(4);
				club.abbr = m.group(5);
				clubs.put(club.nr, club);
			} else if (club != null)
				club.details.add(s);
		}
		Member mem = null;
		for (String s : read("members.txt")) {
			if (s.startsWith("MEMBER ")) {
				mem = new Member();
				mem.dbv = Integer.parseInt(s.substring(7).trim());
				members.put(mem.dbv, mem);
			} else if (mem != null) {
				String[] kv = s.split(" ", 2);
				mem.fields.add(new String[] { kv[0], kv.length > 1 ? kv[1] : "" });
			}
		}
		for (String s : read("masterpoints.txt")) {
			String[] w = s.split(" ", 3);
			if (w[0].equals("MPTITLE"))
				mpTitles.add(s.split(" ", 5));
			else if (w[0].equals("TITLES"))
				titles.put(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			else if (w[0].equals("CP")) {
				Matcher m = CP_LINE.matcher(w[2]);
				if (!m.find())
					throw new IOException("masterpoints.txt: " + s);
				CP cp = new CP();
				cp.dbv = Integer.parseInt(w[1]);
				cp.category = Integer.parseInt(m.group(1));
				cp.points = Integer.parseInt(m.group(2));
				cp.club = Integer.parseInt(m.group(3));
				String date = m.group(5).isEmpty() ? m.group(4) : m.group(5);
				cp.year = Integer.parseInt(date.substring(0, 4));
				cp.line = w[2];
				cps.add(cp);
			}
		}
		loadRegs(read("registrations.txt"));
		for (String s : read("errors.txt")) {
			errorLog.add(s);
			nextErrId = Math.max(nextErrId, Long.parseLong(s.split("\\s+")[1]) + 1);
		}
		turLog.addAll(read("tournamentlog.txt"));
		extraKategorien = read("extrakategorien.txt");
		predefinedKategorien = read("predefinedkategorien.txt");
		countries = read("countries.txt");
		tournaments.load(dataDir.resolve("tournaments"));
	}

	private static final Pattern COUNTRY_FIELD = Pattern.compile("^((?:PLY \\d+ \\d+|TEA \\d+ \\d+ \"[^\"]*\") )([\\w-]+)");

	/** A PLY or TEA upload may name the country by its code (ICountry.getUplVal): the stored line holds its number. */
	String countryNum(String el) {
		Matcher m = COUNTRY_FIELD.matcher(el);
		if (!m.find() || m.group(2).matches("-?\\d+"))
			return el;
		for (String c : countries)
			if (c.startsWith(m.group(2) + " "))
				return m.group(1) + c.substring(c.lastIndexOf(' ') + 1) + el.substring(m.end(2));
		return el;
	}

	/** The lines of a data file, without blank lines and # comments. */
	private List<String> read(String file) throws IOException {
		Path p = dataDir.resolve(file);
		List<String> ret = new ArrayList<>();
		if (Files.exists(p))
			for (String s : Files.readAllLines(p, StandardCharsets.UTF_8))
				if (!s.isBlank() && !s.startsWith("#"))
					ret.add(s.stripTrailing());
		return ret;
	}

	private void loadRegs(List<String> lines) {
		Reg reg = null;
		RegEntry entry = null;
		for (String s : lines) {
			String[] w = s.split("\\s+", 2);
			if (w[0].equals("REG")) {
				reg = new Reg();
				reg.id = Long.parseLong(w[1].trim());
				regs.put(reg.id, reg);
				nextRegId = Math.max(nextRegId, reg.id + 1);
				entry = null;
			} else if (reg == null)
				continue;
			else if (Arrays.asList(REG_HEAD).contains(w[0]))
				reg.head.put(w[0], w.length > 1 ? w[1] : "");
			else if (w[0].equals("CLS")) {
				Matcher m = Pattern.compile("^CLS (\\d+) (\\d+) (\\d+) \"(.*)\"$").matcher(s);
				m.find();
				reg.classes.add(new String[] { m.group(1), m.group(2), m.group(3), m.group(4) });
				nextRegClsId = Math.max(nextRegClsId, Long.parseLong(m.group(1)) + 1);
			} else if (w[0].equals("PLY")) {
				Matcher m = Pattern.compile("^PLY (\\d+) (\\d+) \"([^\"]*)\" \"([^\"]*)\" \"([^\"]*)\" (-?\\d+)$").matcher(s);
				m.find();
				entry = new RegEntry();
				entry.id = Long.parseLong(m.group(1));
				entry.cls = Long.parseLong(m.group(2));
				entry.team = m.group(3);
				entry.flag = m.group(4);
				entry.remark = m.group(5);
				entry.wanted = Integer.parseInt(m.group(6));
				reg.entries.add(entry);
				nextEntryId = Math.max(nextEntryId, entry.id + 1);
			} else if (entry != null && s.matches("^\\d+( .*)?$"))
				entry.players.add(s.contains(" ") ? s : s + " ");
		}
	}

	// ------------------------------------------------------------------ server

	/** Serves on the loopback address, on a background thread; 0 takes a free port. Returns the port. */
	public synchronized int start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::acceptLoop, "dbvserver-accept");
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	public synchronized void stop() {
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
			// closing anyway
		}
		synchronized (open) {
			for (Socket s : open)
				try {
					s.close();
				} catch (IOException e) {
					// closing anyway
				}
			open.clear();
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				open.add(s);
				Thread t = new Thread(() -> serve(s), "dbvserver-connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return; // stopped
			}
		}
	}

	private void serve(Socket socket) {
		try (socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8))) {
			Session s = new Session(this, out);
			s.send("DBV results server (stand-in) ready");
			out.flush();
			String line;
			while ((line = in.readLine()) != null && !line.equals("END ALL")) {
				List<String> block = new ArrayList<>();
				if (line.startsWith("SET USER INFO ")) // the KEY value lines up to END SET belong to it
					for (String l = in.readLine(); l != null && !l.equals("END SET"); l = in.readLine())
						block.add(l);
				synchronized (this) {
					try {
						handle(s, line, block);
					} catch (RuntimeException e) { // a line the stand-in could not read
						e.printStackTrace();
						s.send("FAIL: BAD FORMAT");
					}
				}
				out.flush();
			}
		} catch (IOException e) {
			// the client closed the connection
		} finally {
			open.remove(socket);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: java dbvserver.DBVServerStub <port> <data folder>");
			System.exit(2);
		}
		DBVServerStub srv = new DBVServerStub(Paths.get(args[1]));
		System.out.println(srv.start(Integer.parseInt(args[0])));
		System.out.flush();
		Thread.currentThread().join(); // runs until killed
	}

	static String now() {
		return LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	static String stringify(String s) {
		return s.replace("&", "&a;").replace("\"", "&h;").replace("\n", "&n;").replace("\r", "&r;").replace("\\", "&b;");
	}

	static String unstringify(String s) {
		return s.replace("&b;", "\\").replace("&h;", "\"").replace("&n;", "\n").replace("&r;", "\r").replace("&a;", "&");
	}

	/** Adds a line to the tournament log (GETLOG): action 1 upload, 2 update, 3 delete. */
	void log(User u, int act, String spec, String tur, String cls, String rnd) {
		turLog.add("X " + u.name + " " + act + " " + spec + " " + tur + " " + cls + " " + rnd + " " + now());
	}

	// ------------------------------------------------------------------ commands

	private void handle(Session s, String line, List<String> block) {
		String[] a = line.trim().split("\\s+");
		String cmd = a[0];
		String cmdAndArg = a.length > 1 ? cmd + " " + a[1] : cmd;
		if (cmd.equals("LOGIN")) {
			User u = a.length == 3 ? users.get(a[1]) : null;
			s.user = u != null && u.pass.equals(a[2]) ? u : null;
			s.send(s.user != null ? "LOGIN OK" : "LOGIN FAILED");
		} else if (line.equals("GET CLUBS")) {
			s.send("OK");
			for (Club c : clubs.values())
				s.send("CLUB " + c.nr + " " + c.verband + " \"" + c.name + "\" \"" + c.city + "\" " + c.abbr);
			s.send("END");
		} else if (line.startsWith("GET CLUBLIST "))
			clubList(s, a[2]);
		else if (line.startsWith("GET CLUB "))
			club(s, a[2]);
		else if (line.startsWith("GET USER INFO"))
			userInfo(s, a.length > 3 ? a[3] : null);
		else if (line.startsWith("SET USER INFO "))
			s.send(setUserInfo(s, a[3], block));
		else if (cmd.equals("QSEARCH"))
			qsearch(s, line.substring(cmd.length()).trim());
		else if (line.startsWith("FIND PERSON "))
			findPerson(s, line.substring(12));
		else if (cmd.equals("TURSEARCH")) {
			String q = line.substring(cmd.length()).trim().toLowerCase();
			s.send("OK").send(tournaments.list(t -> (t.id + "").equals(q)
					|| unstringify(t.head("NAME")).toLowerCase().contains(q), 0)).send("END");
		} else if (line.startsWith("FIND TUR "))
			findTur(s, line);
		else if (line.startsWith("GET NEWEST "))
			newest(s, a);
		else if (cmd.equals("GETTURUPD"))
			tournaments.getTurUpd(s, line.substring(cmd.length()));
		else if (line.startsWith("GET TUR "))
			tournaments.getTur(s, line.substring(8));
		else if (line.equals("GET PREDEFINEDKATEGORIEN"))
			s.send("OK").send(predefinedKategorien).send("END");
		else if (line.equals("GET EXTRAKATEGORIEN"))
			s.send("OK").send(extraKategorien).send("END");
		else if (line.equals("GET COUNTRIES"))
			s.send("OK").send(countries).send("END");
		else if ((cmd.equals("UPLOAD") || cmd.equals("UPLOADP") || cmd.equals("UPDATE")) && a.length > 1)
			upload(s, cmd, line.substring(line.indexOf(' ') + 1));
		else if (line.equals("FORMAT ERRORS")) {
			if (s.errors.isEmpty())
				s.send("OK");
			else
				s.send("ERROR").send(s.errors).send("END");
			s.errors.clear();
		} else if (cmdAndArg.equals("DELETE ERR"))
			s.send(deleteErr(s, a.length > 2 ? a[2] : ""));
		else if (cmd.equals("DELETE"))
			s.send(tournaments.delete(s, a));
		else if (line.startsWith("GET CPHIST"))
			cpHist(s, a.length > 2 ? a[2] : null);
		else if (line.startsWith("GET CPTOP "))
			cpTop(s, a);
		else if (line.startsWith("GET CPTITLEOWNER "))
			cpTitleOwner(s, a);
		else if (line.equals("GET TITLELIST"))
			titleList(s);
		else if (cmd.equals("LOGERR"))
			s.send(logErr(s, line));
		else if (cmd.equals("GETERR") || cmd.equals("GETERRFILE"))
			errors(s, cmd.equals("GETERRFILE"));
		else if (cmd.equals("GETLOG"))
			getLog(s, line.substring(cmd.length()));
		else if (cmd.equals("GETREGINFO") || cmd.equals("GETREGS")) {
			Reg r = a.length > 1 ? regs.get(Tournaments.parseLong(a[1])) : null;
			if (r == null)
				s.send("NOT EXISTING");
			else
				s.send("OK").send(regLines(r, s.user, cmd.equals("GETREGS"))).send("END");
		} else if (cmd.equals("FINDREGS"))
			findRegs(s, line.substring(cmd.length()).trim());
		else if (cmd.equals("FINDOWNREGS"))
			findOwnRegs(s);
		else if (cmd.equals("ADDREG"))
			s.send(addReg(s, line));
		else if (cmd.equals("DELREG"))
			s.send(delReg(s, a));
		else if (cmd.equals("SEARCHPOKAL")) {
			s.send("OK");
			for (Tournaments.Tur t : tournaments.turs.values())
				if (t.head("ART").equals("K") && t.head("CLUB").equals(a.length > 1 ? a[1] : "") && t.headInt("LIVE") != 0)
					s.send("TUR " + t.id + " " + t.head("CLUB") + " " + t.headInt("LIVE") + " " + t.head("DATE") + " \""
							+ t.head("NAME") + "\"");
			s.send("END");
		} else
			s.send("UNKNOWN COMMAND");
	}

	// ------------------------------------------------------------------ members and clubs

	/** The clubs a member belongs to now, the first club first. */
	List<Integer> clubsOf(int dbv) {
		List<Integer> ret = new ArrayList<>();
		Member m = members.get(dbv);
		if (m == null)
			return ret;
		String today = LocalDate.now().toString();
		for (String c : m.all("CLUB-NR")) {
			String[] w = c.split("\\s+");
			if (w.length > 3 && (w[3].equals("-") || w[3].compareTo(today) >= 0)) {
				if (w[0].equals("1"))
					ret.add(0, Integer.parseInt(w[1]));
				else
					ret.add(Integer.parseInt(w[1]));
			}
		}
		return ret;
	}

	private String typeIn(Member m, int club) {
		for (String c : m.all("CLUB-NR")) {
			String[] w = c.split("\\s+");
			if (w.length > 1 && w[1].equals(club + ""))
				return w[0];
		}
		return null;
	}

	private Integer firstClub(Member m) {
		for (String c : m.all("CLUB-NR"))
			if (c.startsWith("1 "))
				return Integer.parseInt(c.split("\\s+")[1]);
		return null;
	}

	private void clubList(Session s, String nr) {
		Club c = clubs.get(parseInt(nr));
		if (s.user == null) {
			s.send(NOT_LOGGED_IN);
			return;
		}
		if (c == null) {
			s.send("NOT EXISTING");
			return;
		}
		s.send("OK");
		for (Member m : members.values())
			if (clubsOf(m.dbv).contains(c.nr)) {
				String sex = m.get("SEX").matches("[mfx]") ? m.get("SEX") : "x";
				Integer first = firstClub(m);
				s.send("CMEM " + m.dbv + " " + sex + " \"" + stringify(m.get("ACAD")) + "\" \"" + stringify(m.get("FNAME"))
						+ "\" \"" + stringify(m.get("MNAME")) + "\" \"" + stringify(m.get("LNAME")) + "\" "
						+ (first == null ? 0 : first) + " " + typeIn(m, c.nr) + " c" + (m.get("COLLCP").equals("1") ? 1 : 0));
			}
		s.send("END");
	}

	private void club(Session s, String nr) {
		Club c = clubs.get(parseInt(nr));
		if (c == null) {
			s.send("NOT EXISTING");
			return;
		}
		s.send("OK").send("CLUB " + c.nr + " " + c.verband + " \"" + c.name + "\"").send(c.details).send("END");
	}

	/** The KEY value lines of a member, as GET USER INFO and FIND PERSON serve them. */
	private List<String> memberLines(Member m, User u) {
		List<String> ret = new ArrayList<>();
		ret.add("DBVNR " + m.dbv);
		for (String[] f : m.fields)
			ret.add(f[0] + " " + f[1]);
		int[] mp = new int[8];
		int year = LocalDate.now().getYear();
		for (CP cp : cps)
			if (cp.dbv == m.dbv && cp.category >= 0 && cp.category < 4) {
				mp[cp.category] += cp.points;
				if (cp.year == year)
					mp[4 + cp.category] += cp.points;
			}
		StringBuilder l = new StringBuilder("MP");
		for (int v : mp)
			l.append(' ').append(v);
		ret.add(l.toString());
		ret.add("WRITE " + (u != null && (u.admin || u.dbv == m.dbv) ? 3 : 0));
		return ret;
	}

	private void userInfo(Session s, String dbv) {
		if (dbv == null && s.user == null) {
			s.send(NOT_LOGGED_IN);
			return;
		}
		Member m = members.get(dbv == null ? s.user.dbv : parseInt(dbv));
		if (m == null)
			s.send("NOT EXISTING");
		else
			s.send("OK").send(memberLines(m, s.user)).send("END INFO");
	}

	private String setUserInfo(Session s, String dbv, List<String> block) {
		if (s.user == null)
			return NOT_LOGGED_IN;
		Member m = members.get(parseInt(dbv));
		if (m == null)
			return "NOT EXISTING";
		if (!s.user.admin && s.user.dbv != m.dbv)
			return "NO PERMISSION";
		for (String l : block) {
			String[] kv = l.split(" ", 2);
			m.set(kv[0], kv.length > 1 ? kv[1] : "");
		}
		return "OK";
	}

	private void qsearch(Session s, String q) {
		String[] words = q.toLowerCase().split("\\s+");
		s.send("OK");
		for (Member m : members.values()) {
			boolean hit = !q.isEmpty();
			for (String w : words)
				hit &= m.name().toLowerCase().contains(w);
			if (hit || q.equals(m.dbv + "")) {
				Integer first = firstClub(m);
				s.send("MEM " + m.dbv + " \"" + stringify(m.name()) + "\"" + (first == null ? "" : " " + first));
			}
		}
		s.send("END");
	}

	/** FIND PERSON <KEY> OF <text>: the members whose KEY (or NAME) contains the text. */
	private void findPerson(Session s, String q) {
		String[] pc = q.split(" OF ", 2);
		String key = pc[0].trim(), text = pc.length > 1 ? pc[1].trim().toLowerCase() : "";
		List<Member> found = new ArrayList<>();
		for (Member m : members.values())
			if ((key.equals("NAME") ? m.name() : key.equals("DBVNR") ? m.dbv + "" : m.get(key)).toLowerCase().contains(text))
				found.add(m);
		s.send("PERSON");
		for (int i = 0; i < found.size(); i++) {
			if (i > 0)
				s.send("PERSON");
			s.send(memberLines(found.get(i), s.user));
		}
		s.send("END");
	}

	// ------------------------------------------------------------------ tournaments

	private void findTur(Session s, String line) {
		Matcher m = FIND_TUR.matcher(line);
		if (!m.find()) {
			s.send("FAIL: BAD FORMAT");
			return;
		}
		String name = unstringify(m.group(1)).toLowerCase(), club = m.group(2), kat = m.group(3), art = m.group(4),
				extra = m.group(5);
		s.send("OK").send(tournaments.list(t -> {
			int c = t.headInt("CLUB");
			String type = c < 0 ? "-" : c == 0 ? "0" : c == 4242 ? "T" : c > 20000 ? "R" : "+";
			String tart = t.head("ART").equals("K") || t.head("ART").equals("L") ? "T" : t.head("ART");
			return unstringify(t.head("NAME")).toLowerCase().contains(name)
					&& (club.isEmpty() || club.equals(c + "") || club.equals(type))
					&& (kat.isEmpty() || kat.equals(t.head("CAT"))) && (art.isEmpty() || art.equals(tart))
					&& (extra.isEmpty() || extra.equals(t.head("EXTRA")));
		}, 0)).send("END");
	}

	/** GET NEWEST TURS|CLUBTURS|INTTURS <n> [<club>] */
	private void newest(Session s, String[] a) {
		String what = a.length > 2 ? a[2] : "";
		int n = a.length > 3 ? parseInt(a[3]) : 0;
		n = n <= 0 ? 10 : n;
		if (what.equals("INTTURS")) {
			s.send("OK").send(tournaments.list(t -> t.headInt("CAT") == 5, n)).send("END");
			return;
		}
		if (s.user == null) {
			s.send(NOT_LOGGED_IN);
			return;
		}
		if (what.equals("TURS")) {
			s.send("OK").send(tournaments.list(t -> true, n)).send("END");
		} else if (what.equals("CLUBTURS")) {
			List<Integer> cl = a.length > 4 ? List.of(parseInt(a[4])) : clubsOf(s.user.dbv);
			if (cl.isEmpty())
				s.send("NO CLUBS");
			else
				s.send("OK").send(tournaments.list(t -> cl.contains(t.headInt("CLUB")), n)).send("END");
		} else
			s.send("UNKNOWN COMMAND");
	}

	private void upload(Session s, String cmd, String el) {
		boolean update = cmd.equals("UPDATE");
		if (el.startsWith("TUR ")) {
			Matcher m = Tournaments.UPL_TUR.matcher(el);
			Matcher r = REG_TUR.matcher(el);
			if (m.find())
				s.send(tournaments.uploadTur(s, m, update));
			else if (r.find())
				s.send(uploadReg(s, r));
			else
				s.send("FAIL: BAD FORMAT OR NOT EXISTING");
		} else if (el.startsWith("CLS ")) {
			Matcher m = Tournaments.UPL_CLS.matcher(el);
			Matcher r = REG_CLS.matcher(el);
			if (m.find())
				s.send(tournaments.uploadCls(s, m, update));
			else if (r.find())
				s.send(uploadRegCls(s, r));
			else
				s.send("FAIL: BAD FORMAT OR NOT EXISTING");
		} else
			tournaments.uploadElement(s, el, update);
	}

	// ------------------------------------------------------------------ masterpoints

	private void cpHist(Session s, String dbv) {
		if (dbv == null && s.user == null) {
			s.send(NOT_LOGGED_IN);
			return;
		}
		int nr = dbv == null ? s.user.dbv : parseInt(dbv);
		if (!members.containsKey(nr)) {
			s.send("NOT EXISTING");
			return;
		}
		s.send("OK");
		for (CP cp : cps)
			if (cp.dbv == nr)
				s.send(cp.line);
		s.send("END CP");
	}

	/** "<points> <name>" lines, the most points first. */
	private List<String> rank(Map<Integer, Integer> points) {
		List<Map.Entry<Integer, Integer>> l = new ArrayList<>(points.entrySet());
		l.sort((x, y) -> y.getValue() - x.getValue());
		List<String> ret = new ArrayList<>();
		for (Map.Entry<Integer, Integer> e : l)
			ret.add(e.getValue() + " " + (members.containsKey(e.getKey()) ? members.get(e.getKey()).name() : e.getKey()));
		return ret;
	}

	/** GET CPTOP <year> <club> <color> [<only current members 0|1>]: the CP of that year, for that club (0: all). */
	private void cpTop(Session s, String[] a) {
		if (a.length < 5) {
			s.send("FAIL: BAD FORMAT");
			return;
		}
		int year = parseInt(a[2]), club = parseInt(a[3]), color = parseInt(a[4]);
		boolean current = a.length > 5 && a[5].equals("1");
		Map<Integer, Integer> sum = new LinkedHashMap<>();
		for (CP cp : cps)
			if (cp.year == year && cp.category == color && (club == 0 || cp.club == club)
					&& (!current || club == 0 || clubsOf(cp.dbv).contains(club)))
				sum.merge(cp.dbv, cp.points, Integer::sum);
		s.send("OK").send(rank(sum)).send("END CP");
	}

	/** GET CPTITLEOWNER <club> <year> <title> <color>: members of the club whose CP up to that year make that title. */
	private void cpTitleOwner(Session s, String[] a) {
		if (a.length < 6) {
			s.send("FAIL: BAD FORMAT");
			return;
		}
		int club = parseInt(a[2]), year = parseInt(a[3]), color = parseInt(a[5]);
		String[] title = null;
		for (String[] t : mpTitles)
			if (t[1].equals(a[4]))
				title = t;
		if (title == null) {
			s.send("NOT EXISTING");
			return;
		}
		Map<Integer, Integer> sum = new LinkedHashMap<>();
		for (CP cp : cps)
			if (cp.year <= year && cp.category == color && (club == 0 || clubsOf(cp.dbv).contains(club)))
				sum.merge(cp.dbv, cp.points, Integer::sum);
		long min = Long.parseLong(title[2]), max = Long.parseLong(title[3]);
		sum.values().removeIf(p -> p / 100 < min || p / 100 > max);
		s.send("OK").send(rank(sum)).send("END CP");
	}

	private void titleList(Session s) {
		List<Map.Entry<Integer, Integer>> l = new ArrayList<>(titles.entrySet());
		l.sort((x, y) -> y.getValue() - x.getValue());
		s.send("OK");
		int rank = 0;
		for (int i = 0; i < l.size(); i++) {
			if (i == 0 || !l.get(i).getValue().equals(l.get(i - 1).getValue()))
				rank = i + 1;
			Member m = members.get(l.get(i).getKey());
			s.send(l.get(i).getKey() + " " + rank + " " + l.get(i).getValue() + " \"" + stringify(m == null ? "" : m.name()) + "\"");
		}
		s.send("END");
	}

	// ------------------------------------------------------------------ error logs

	private String logErr(Session s, String line) {
		if (s.user == null)
			return NOT_LOGGED_IN;
		Matcher m = LOGERR.matcher(line);
		if (!m.find())
			return "FAIL: BAD FORMAT";
		String type = m.group(1).matches("\\d+") ? m.group(1) : "0";
		StringBuilder l = new StringBuilder("X " + nextErrId++ + " " + s.user.dbv + " " + type);
		for (int i = 2; i <= 7; i++)
			l.append(' ').append(m.group(i));
		l.append(' ').append(m.group(8).isEmpty() ? "Standard" : m.group(8).replace(' ', '_')).append(' ').append(now());
		l.append(" \"").append(m.group(9)).append("\" \"").append(m.group(10) == null ? "" : m.group(10)).append('"');
		errorLog.add(l.toString());
		return "OK";
	}

	private void errors(Session s, boolean asFile) {
		if (s.user == null)
			s.send(NOT_LOGGED_IN);
		else if (!s.user.admin)
			s.send("NO PERMISSION");
		else if (!asFile)
			s.send("OK").send(errorLog).send("END");
		else { // the server's error file: one entry a line, as one escaped line
			StringBuilder f = new StringBuilder();
			for (String e : errorLog) {
				String[] w = e.split(" ", 14);
				f.append(w[11]).append(' ').append(w[12]).append(" DBV ").append(w[2]).append(" type ").append(w[3])
						.append(" tournament ").append(w[5]).append(": ").append(w[13]).append('\n');
			}
			s.send("OK").send(stringify(f.toString())).send("END");
		}
	}

	private String deleteErr(Session s, String id) {
		if (s.user == null)
			return NOT_LOGGED_IN;
		if (!s.user.admin)
			return "NO PERMISSION";
		return errorLog.removeIf(e -> e.split("\\s+")[1].equals(id)) ? "OK" : "NOT EXISTING";
	}

	/** GETLOG [TURID=] [USER=] [MINDATE="yyyy-MM-dd HH:mm"] [MAXDATE=] [ACT=] [SPECIFICATION=] */
	private void getLog(Session s, String filters) {
		if (s.user == null) {
			s.send(NOT_LOGGED_IN);
			return;
		}
		Map<String, String> f = new LinkedHashMap<>();
		Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|(\\S+))").matcher(filters);
		while (m.find())
			f.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
		s.send("OK");
		for (String l : turLog) {
			String[] w = l.split("\\s+"); // X user act spec tur cls rnd date time
			String time = (w[7] + " " + w[8]).substring(0, 16);
			if ((!f.containsKey("TURID") || f.get("TURID").equals(w[4])) && (!f.containsKey("USER") || f.get("USER").equals(w[1]))
					&& (!f.containsKey("ACT") || f.get("ACT").equals(w[2]))
					&& (!f.containsKey("SPECIFICATION") || f.get("SPECIFICATION").equals(w[3]))
					&& (!f.containsKey("MINDATE") || time.compareTo(f.get("MINDATE")) >= 0)
					&& (!f.containsKey("MAXDATE") || time.compareTo(f.get("MAXDATE")) <= 0))
				s.send(l);
		}
		s.send("END");
	}

	// ------------------------------------------------------------------ registrations

	private List<RegEntry> ownEntries(Reg r, User u) {
		List<RegEntry> ret = new ArrayList<>();
		if (u != null)
			for (RegEntry e : r.entries)
				for (String p : e.players)
					if (p.startsWith(u.dbv + " "))
						ret.add(e);
		return ret;
	}

	/** The lines of a registration: REG NAME CLUB START USER [OWNR] MODE CMT CLS [PLY + 8 player lines]. */
	private List<String> regLines(Reg r, User u, boolean withEntries) {
		List<String> ret = new ArrayList<>();
		ret.add("REG " + r.id);
		for (String k : REG_HEAD)
			if (r.head.containsKey(k))
				ret.add(k + " " + r.head.get(k));
		List<String> own = new ArrayList<>();
		for (RegEntry e : ownEntries(r, u))
			own.add(e.id + "");
		if (!own.isEmpty())
			ret.add("OWNR " + String.join(",", own));
		for (String[] c : r.classes)
			ret.add("CLS " + c[0] + " " + c[1] + " " + c[2] + " \"" + c[3] + "\"");
		if (withEntries)
			for (RegEntry e : r.entries) {
				ret.add("PLY " + e.id + " " + e.cls + " \"" + e.team + "\" \"" + e.flag + "\" \"" + e.remark + "\" " + e.wanted);
				for (int i = 0; i < 8; i++)
					ret.add(i < e.players.size() ? e.players.get(i) : "0 ");
			}
		return ret;
	}

	private void findRegs(Session s, String q) {
		String[] w = q.split("\\s+");
		boolean byClub = w[0].matches("-?\\d+");
		boolean own = byClub && w.length > 1 && w[1].equals("+");
		s.send("OK");
		for (Reg r : regs.values())
			if (byClub ? r.head.getOrDefault("CLUB", "").equals(w[0]) || own && !ownEntries(r, s.user).isEmpty()
					: unstringify(r.head.getOrDefault("NAME", "")).toLowerCase().contains(q.toLowerCase()))
				s.send(regLines(r, s.user, false));
		s.send("END");
	}

	private void findOwnRegs(Session s) {
		if (s.user == null) {
			s.send(NOT_LOGGED_IN);
			return;
		}
		s.send("OK");
		for (Reg r : regs.values())
			for (RegEntry e : ownEntries(r, s.user)) {
				String cls = "";
				for (String[] c : r.classes)
					if (c[0].equals(e.cls + ""))
						cls = c[3];
				s.send(r.id + " " + e.cls + " " + e.id + " " + r.head.getOrDefault("CLUB", "0") + " \""
						+ r.head.getOrDefault("NAME", "") + "\" " + r.head.getOrDefault("START", "") + " " + e.wanted + " \""
						+ e.team + "\" \"" + e.flag + "\" \"" + e.remark + "\" \"" + cls + "\"");
				for (int i = 0; i < 8; i++)
					s.send(i < e.players.size() ? e.players.get(i) : "0 ");
			}
		s.send("END");
	}

	private boolean canEdit(Reg r, User u) {
		return u.admin || r.head.getOrDefault("USER", "").equals(u.dbv + "");
	}

	/** UPLOAD TUR <id|NULL> "<name>" <club> <start> "<remark>" "<mode>" of a registration. */
	private String uploadReg(Session s, Matcher m) {
		if (s.user == null)
			return NOT_LOGGED_IN;
		Reg r;
		if (Tournaments.isNew(m.group(1))) {
			r = new Reg();
			r.id = nextRegId++;
			r.head.put("USER", s.user.dbv + "");
			regs.put(r.id, r);
		} else {
			r = regs.get(Tournaments.parseLong(m.group(1)));
			if (r == null)
				return "FAIL: BAD FORMAT OR NOT EXISTING";
			if (!canEdit(r, s.user))
				return "NO PERMISSION";
		}
		r.head.put("NAME", m.group(2));
		r.head.put("CLUB", m.group(3));
		r.head.put("START", m.group(4));
		r.head.put("MODE", m.group(6));
		r.head.put("CMT", m.group(5));
		return "OK " + r.id;
	}

	/** UPLOAD CLS <id|NULL> <registration> "<name>" <nr> <players per entry> */
	private String uploadRegCls(Session s, Matcher m) {
		if (s.user == null)
			return NOT_LOGGED_IN;
		Reg r = regs.get(Tournaments.parseLong(m.group(2)));
		if (r == null)
			return "FAIL: BAD FORMAT OR NOT EXISTING";
		if (!canEdit(r, s.user))
			return "NO PERMISSION";
		String id = Tournaments.isNew(m.group(1)) ? nextRegClsId++ + "" : m.group(1);
		r.classes.removeIf(c -> c[0].equals(id));
		r.classes.add(new String[] { id, m.group(4), m.group(5), m.group(3) });
		return "OK " + id;
	}

	/** ADDREG <id|NULL> <class> "<team>" "<remark>" "<flag>" <partner wanted> <DBV numbers...> */
	private String addReg(Session s, String line) {
		if (s.user == null)
			return NOT_LOGGED_IN;
		Matcher m = ADDREG.matcher(line);
		if (!m.find())
			return "FAIL: BAD FORMAT";
		long cls = Long.parseLong(m.group(2));
		Reg reg = null;
		for (Reg r : regs.values())
			for (String[] c : r.classes)
				if (c[0].equals(cls + ""))
					reg = r;
		if (reg == null)
			return "NOT EXISTING";
		RegEntry e = new RegEntry();
		e.id = Tournaments.isNew(m.group(1)) ? nextEntryId++ : Tournaments.parseLong(m.group(1));
		e.cls = cls;
		e.team = m.group(3);
		e.remark = m.group(4);
		e.flag = m.group(5);
		e.wanted = Integer.parseInt(m.group(6));
		for (String d : m.group(7).trim().split("\\s+"))
			if (d.matches("\\d+") && e.players.size() < 8) {
				Member mem = members.get(Integer.parseInt(d));
				e.players.add(d + " " + (mem == null ? "" : mem.name()));
			}
		reg.entries.removeIf(x -> x.id == e.id);
		reg.entries.add(e);
		return "OK " + e.id;
	}

	private String delReg(Session s, String[] a) {
		if (s.user == null)
			return NOT_LOGGED_IN;
		if (a.length < 3)
			return "FAIL: BAD FORMAT";
		for (Reg r : regs.values())
			for (RegEntry e : r.entries)
				if ((e.cls + "").equals(a[1]) && (e.id + "").equals(a[2])) {
					if (!canEdit(r, s.user) && !ownEntries(r, s.user).contains(e))
						return "NO PERMISSION";
					r.entries.remove(e);
					return "OK";
				}
		return "NOT EXISTING";
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return Integer.MIN_VALUE;
		}
	}
}
