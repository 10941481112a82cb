/*
 * Stand-in for the DBV results server: its tournaments. Each tournament is kept as the lines that
 * GET TUR serves (header lines NAME DATE ... USER, data lines TL CLS PLY ... CAR), loaded from
 * data/tournaments/<id>.txt and changed in memory by what the clients upload, update and delete.
 */
package dbvserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Tournaments {

	/** Header lines, in the order GET TUR serves them. */
	static final List<String> HEAD = List.of("NAME", "DATE", "LCHANGE", "ART", "CAT", "CLUB", "DAYS", "LIVE", "FLAG",
			"CLASS", "SEC", "PARTI", "EXTRA", "USER");
	/** Data lines, in the order GET TUR serves them. */
	static final List<String> TAGS = List.of("TL", "CLS", "PLY", "TEA", "RND", "PEN", "DEA", "BOA", "MTC", "SEG", "RES",
			"BID", "CAR");

	/** The formats of the data lines as GET TUR serves them (what the download parsers read). */
	static final Map<String, Pattern> FORMATS = new LinkedHashMap<>();
	static {
		String q = "\"[^\"]*\"";
		String bid = "(?:(?:-|PASS|X|XX|\\d(?:![SHDC]|SA))(?: \\([AZ]\\))?)?";
		String card = "(?:[AWR]{0,2}![SHDC](?:10|[AKQJT\\d]))?";
		FORMATS.put("TL", Pattern.compile("^TL (\\d+|-1) " + q + " \\d+ .*$"));
		FORMATS.put("CLS", Pattern.compile("^CLS \\d+ \\d+ " + q + " \\d+ \\w \\d \\d+ -?\\d+ -?[\\d.]+ \\d \\d -?\\d+ " + q
				+ " \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}$"));
		FORMATS.put("PLY", Pattern.compile("^PLY \\d+ \\d+ -?\\d+ (0|[1-9a-z]+) \"[\\d;:]*\" (" + q
				+ " \\d+(#[\\w-]*)? )+" + q + "( [\\w-]*)?$"));
		FORMATS.put("TEA", Pattern.compile("^TEA \\d+ \\d+ " + q + " -?\\d+ " + q + " \\w+ " + q + " \\w+$"));
		FORMATS.put("RND", Pattern.compile("^RND \\d+ \\d+( -?\\d+){5}$"));
		FORMATS.put("PEN", Pattern.compile("^PEN \\d+ \\d+ \\d+( -?[\\d.]+){3}( -?\\d+ -?\\d+)? " + q + "$"));
		FORMATS.put("DEA", Pattern.compile("^DEA \\d+ \\d+ \\d+ \\d+ \\d \\d( [\\w.]+){4} " + q + "( \\S*)?$"));
		FORMATS.put("BOA", Pattern.compile("^BOA \\d+ \\d+ \\d+ \\d+ \\d \\d( \\d+){4}( -?\\d+){4} -?\\d+(/\\d+)? -?\\d+ " + q
				+ " " + q + " \"-?\\d+\" -?\\d+ " + q + " " + q + " ?(-?\\d+(,\\d+)?)?$"));
		FORMATS.put("MTC", Pattern.compile("^MTC \\d+ \\d+ \\d+ \\d+ -?[\\d;-]+ -?[\\d;-]+ \\d+ \\d+ \\d+( -?\\d+){3}$"));
		FORMATS.put("SEG", Pattern.compile("^SEG( \\d+){4}( -?[\\d;-]+){2}( [0-9a-z]){4}( \\d+){2}( \\S+){2}( [0-9a-z]){4}( \\d+){2}( \\S+){2} \\d+ \\d+$"));
		FORMATS.put("RES", Pattern.compile("^RES \\d+ \\d+ [\\da-z]+ \\d+ [EBDZ]\\d* \\d+ \\d+ " + q + "( -?\\d+){3} \\d+ \\d+$"));
		FORMATS.put("BID", Pattern.compile("^BID( \\d+){5} \"" + bid + ";" + bid + ";" + bid + ";" + bid + "\"( \"[^\\\\\"]*\"){4}$"));
		FORMATS.put("CAR", Pattern.compile("^CAR( \\d+){5} \"" + card + "," + card + "," + card + "," + card + "\" \"[^\\\\\"]*\"$"));
	}

	/** The tournament head as UplTurnier (and DownloadTurnier) upload it; the password at the end is not kept. */
	static final Pattern UPL_TUR = Pattern.compile("^TUR (\\S+) \"([^\"]*)\" (-?\\d+) (\\d{4}-\\d{1,2}-\\d{1,2}) (\\d+) (\\w) (\\d+) (\\d+) (-?\\d+) (-?\\d+) (\\d+)(?: (\\d+) (\\d+))?(?: \"([^\"]*)\")?$");
	/** The class head as UplKlasse and Klasse upload it: CLS <id|NULL> <tournament> <nr> "<name>" ... */
	static final Pattern UPL_CLS = Pattern.compile("^CLS (\\S+) (\\d+) (\\d+ \"[^\"]*\" .*)$");
	/** PEN as UplStrafpunkte uploads it: PEN kl rnd pnr (match segment) bye penalty bonus remark */
	static final Pattern UPL_PEN = Pattern.compile("^PEN (\\d+ \\d+ \\d+) \\((-?\\d+) (-?\\d+)\\) (\\S+ \\S+ \\S+) ?(.*)$");
	/** TEA as UplTeamInfo uploads it, with the team password at the end */
	static final Pattern TEA_LINE = Pattern.compile("^(TEA \\d+ \\d+ \"[^\"]*\" -?\\d+ \"[^\"]*\" \\S* \"[^\"]*\" \\S*) \"[^\"]*\"$");
	static final Pattern CLS_FIELDS = Pattern.compile("^CLS (\\d+) (\\d+) \"[^\"]*\" .* (-?\\d+) \"[^\"]*\" (\\S+ \\S+)$");

	static final class Tur {
		final long id;
		final Map<String, String> head = new LinkedHashMap<>();
		final Map<String, List<String>> lines = new LinkedHashMap<>();
		/** what changed when: "<class id|-> <round|-> <date> <time>", as GETTURUPD serves it after the X */
		final List<String> changes = new ArrayList<>();

		Tur(long id) {
			this.id = id;
			for (String tag : TAGS)
				lines.put(tag, new ArrayList<>());
		}

		String head(String key) {
			return head.getOrDefault(key, "");
		}

		int headInt(String key) {
			try {
				return Integer.parseInt(head(key).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		List<String> all(Predicate<String> which) {
			List<String> ret = new ArrayList<>();
			for (List<String> l : lines.values())
				for (String s : l)
					if (which.test(s))
						ret.add(s);
			return ret;
		}

		List<String> headLines() {
			List<String> ret = new ArrayList<>();
			for (String k : HEAD)
				if (head.containsKey(k))
					ret.add(k + " " + head.get(k));
			return ret;
		}

		String clsLine(long clsId) {
			for (String c : lines.get("CLS"))
				if (tok(c)[1].equals(clsId + ""))
					return c;
			return null;
		}

		void changed(String cls, String rnd) {
			String now = DBVServerStub.now();
			head.put("LCHANGE", now);
			changes.add(cls + " " + rnd + " " + now);
		}

		/** The TUR line of the search commands (MinTur.getFromServerLine). */
		String turLine() {
			String lchange = head("LCHANGE").isEmpty() ? "-" : head("LCHANGE");
			return "TUR " + id + " " + head("DATE") + " " + head("CLUB") + " " + head("LIVE") + " " + lchange + " "
					+ headInt("SEC") + " " + head("ART") + " " + head("CAT") + " \"" + head("NAME") + "\"";
		}

		boolean hasPlayer(int dbv) {
			Pattern p = Pattern.compile("\" " + dbv + "[ #]");
			for (String s : lines.get("PLY"))
				if (p.matcher(s).find())
					return true;
			return false;
		}
	}

	final Map<Long, Tur> turs = new TreeMap<>();
	private long nextTurId = 1001, nextClsId = 5001;

	void load(Path dir) throws IOException {
		if (!Files.isDirectory(dir))
			return;
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.txt")) {
			for (Path f : ds) {
				long id = Long.parseLong(f.getFileName().toString().replace(".txt", ""));
				Tur t = new Tur(id);
				for (String s : Files.readAllLines(f, StandardCharsets.UTF_8)) {
					if (s.isBlank() || s.startsWith("#"))
						continue;
					String tag = tok(s)[0];
					if (HEAD.contains(tag))
						t.head.put(tag, s.length() > tag.length() ? s.substring(tag.length() + 1) : "");
					else if (TAGS.contains(tag)) {
						if (!FORMATS.get(tag).matcher(s).find())
							System.err.println("dbvserver: " + f.getFileName() + ": line not in the download format: " + s);
						t.lines.get(tag).add(s);
					} else
						System.err.println("dbvserver: " + f.getFileName() + ": unknown line: " + s);
				}
				if (!t.head("LCHANGE").isEmpty())
					t.changes.add("- - " + t.head("LCHANGE"));
				turs.put(id, t);
				nextTurId = Math.max(nextTurId, id + 1);
				for (String c : t.lines.get("CLS"))
					nextClsId = Math.max(nextClsId, Long.parseLong(tok(c)[1]) + 1);
			}
		}
	}

	static String[] tok(String line) {
		return line.trim().split("\\s+");
	}

	Tur byClass(long clsId) {
		for (Tur t : turs.values())
			if (t.clsLine(clsId) != null)
				return t;
		return null;
	}

	static boolean allowed(Tur t, DBVServerStub.User u, DBVServerStub srv) {
		int sec = t.headInt("SEC");
		if (sec == 0)
			return true;
		if (u == null)
			return false;
		if (sec == 1 || u.admin || u.name.equals(t.head("USER")) || t.hasPlayer(u.dbv))
			return true;
		return sec == 2 && srv.clubsOf(u.dbv).contains(t.headInt("CLUB"));
	}

	static boolean canEdit(Tur t, DBVServerStub.User u) {
		return u != null && (u.admin || u.name.equals(t.head("USER")));
	}

	/** The round a data line belongs to, or null. */
	static String roundOf(String line) {
		String[] w = tok(line);
		switch (w[0]) {
		case "RND": case "PEN": case "DEA": case "BOA": case "MTC": case "SEG": case "BID": case "CAR":
			return w[2];
		case "RES":
			return w[5].length() > 1 ? w[5].substring(1) : null;
		default:
			return null;
		}
	}

	/** What identifies a data line: an upload or update of a line with the same key replaces it. */
	static String keyOf(String line) {
		String[] w = tok(line);
		int[] idx;
		switch (w[0]) {
		case "PLY": case "TEA": case "RND": idx = new int[] { 1, 2 }; break;
		case "CLS": idx = new int[] { 1 }; break;
		case "DEA": idx = new int[] { 1, 2, 3 }; break;
		case "BOA": idx = new int[] { 1, 2, 3, 7, 8, 9, 10 }; break;
		case "MTC": idx = new int[] { 1, 2, 9 }; break;
		case "SEG": idx = new int[] { 1, 2, 3, 4 }; break;
		case "RES": idx = new int[] { 1, 2, 5 }; break;
		case "BID": case "CAR": idx = new int[] { 1, 2, 3, 4, 5 }; break;
		default: return line; // TL, PEN: every line counts
		}
		StringBuilder k = new StringBuilder(w[0]);
		for (int i : idx)
			k.append(' ').append(w[i]);
		return k.toString();
	}

	// ------------------------------------------------------------------ reading

	void getTur(DBVServerStub.Session s, String args) {
		String[] a = tok(args);
		Tur t = turs.get(parseLong(a[0]));
		if (t == null) {
			s.send("NOT EXISTING");
			return;
		}
		boolean ok = allowed(t, s.user, s.srv);
		String end = ok ? "END" : "END NO PERMISSION";
		if (a.length == 1) {
			s.send("OK").send(t.headLines());
			if (ok)
				s.send(t.all(l -> true));
			s.send(end);
			return;
		}
		switch (a[1]) {
		case "INDEX":
			s.send("OK").send(t.headLines()).send(t.lines.get("TL")).send(t.lines.get("CLS")).send("END");
			return;
		case "CLS": {
			String cls = a.length > 2 ? t.clsLine(parseLong(a[2])) : null;
			if (cls == null) {
				s.send("NOT EXISTING");
				return;
			}
			String clsNr = tok(cls)[2];
			s.send("OK").send(t.headLines());
			if (ok)
				s.send(t.all(l -> l.startsWith("TL ") ? tok(l)[1].equals(clsNr) || tok(l)[1].equals("-1")
						: tok(l)[1].equals(a[2])));
			else
				s.send(cls);
			s.send(end);
			return;
		}
		case "CLSUPDATE": {
			String cls = a.length > 3 ? t.clsLine(parseLong(a[2])) : null;
			if (cls == null) {
				s.send("NOT EXISTING");
				return;
			}
			String rnd = a[3].replace("|", "").replace("-", "");
			s.send("OK");
			if (ok) {
				s.send(t.all(l -> !l.startsWith("TL ") && !l.startsWith("CLS ") && !l.startsWith("PLY ") && !l.startsWith("TEA ")
						&& tok(l)[1].equals(a[2]) && (rnd.equals(roundOf(l)) || l.matches("^RES( \\S+){4} [EB] .*"))));
				Matcher m = CLS_FIELDS.matcher(cls);
				m.find();
				String lchange = t.head("LCHANGE").isEmpty() ? "-" : t.head("LCHANGE");
				s.send("CLSUPD " + a[2] + " " + m.group(4) + " " + m.group(3) + " " + t.headInt("LIVE") + " "
						+ t.headInt("SEC") + " " + lchange);
			}
			s.send(end);
			return;
		}
		default: {
			// GET TUR <id> <element> <fields...>: the lines of that element whose first fields are these
			String tag = a[1];
			String[] f = Arrays.copyOfRange(a, 2, a.length);
			s.send("OK");
			if (ok && t.lines.containsKey(tag))
				for (String l : t.lines.get(tag)) {
					String[] w = tok(l);
					boolean match = w.length > f.length;
					for (int i = 0; match && i < f.length; i++)
						match = w[i + 1].equals(f[i]);
					if (match)
						s.send(l);
				}
			s.send(end);
		}
		}
	}

	void getTurUpd(DBVServerStub.Session s, String args) {
		String[] a = tok(args);
		Tur t = turs.get(parseLong(a[0]));
		if (t == null) {
			s.send("NOT EXISTING");
			return;
		}
		String since = a.length > 2 ? a[1] + " " + a[2] : "";
		s.send("OK " + t.headInt("LIVE"));
		for (String c : t.changes) {
			String[] w = tok(c);
			if ((w[2] + " " + w[3]).compareTo(since) > 0)
				s.send("X " + c);
		}
		s.send("END");
	}

	/** TUR lines of the tournaments that pass the filter, the newest first, at most max (0: all). */
	List<String> list(Predicate<Tur> which, int max) {
		List<Tur> l = new ArrayList<>();
		for (Tur t : turs.values())
			if (which.test(t))
				l.add(t);
		l.sort(Comparator.comparing((Tur t) -> t.head("DATE")).thenComparing(t -> t.id).reversed());
		List<String> ret = new ArrayList<>();
		for (Tur t : l)
			if (max <= 0 || ret.size() < max)
				ret.add(t.turLine());
		return ret;
	}

	// ------------------------------------------------------------------ changing

	/** UPLOAD TUR / UPDATE TUR with the head of a tournament; returns the reply. */
	String uploadTur(DBVServerStub.Session s, Matcher m, boolean update) {
		if (s.user == null)
			return DBVServerStub.NOT_LOGGED_IN;
		Tur t;
		if (isNew(m.group(1)) && !update) {
			t = new Tur(nextTurId++);
			t.head.put("USER", s.user.name);
			turs.put(t.id, t);
		} else {
			t = turs.get(parseLong(m.group(1)));
			if (t == null)
				return "FAIL: BAD FORMAT OR NOT EXISTING";
			if (!canEdit(t, s.user))
				return "NO PERMISSION";
		}
		t.head.put("NAME", m.group(2));
		t.head.put("DATE", m.group(4));
		t.head.put("ART", m.group(6));
		t.head.put("CAT", m.group(7));
		t.head.put("CLUB", m.group(3));
		t.head.put("DAYS", m.group(5));
		t.head.put("LIVE", m.group(10));
		t.head.put("FLAG", m.group(9));
		t.head.put("CLASS", m.group(8));
		t.head.put("SEC", m.group(11));
		t.head.put("PARTI", m.group(12) == null ? t.head.getOrDefault("PARTI", "0") : m.group(12));
		t.head.put("EXTRA", m.group(13) == null ? t.head.getOrDefault("EXTRA", "0") : m.group(13));
		t.changed("-", "-");
		s.srv.log(s.user, update ? 2 : 1, "TUR", t.id + "", "-", "-");
		return update ? "OK" : "OK " + t.id;
	}

	/** UPLOAD CLS / UPDATE CLS with the head of a class; returns the reply. */
	String uploadCls(DBVServerStub.Session s, Matcher m, boolean update) {
		if (s.user == null)
			return DBVServerStub.NOT_LOGGED_IN;
		Tur t = turs.get(parseLong(m.group(2)));
		if (t == null)
			return "FAIL: BAD FORMAT OR NOT EXISTING";
		if (!canEdit(t, s.user))
			return "NO PERMISSION";
		String rest = m.group(3), nr = tok(rest)[0];
		if (!FORMATS.get("CLS").matcher("CLS 0 " + rest).find())
			return "FAIL: BAD FORMAT OR NOT EXISTING";
		long id = 0;
		if (isNew(m.group(1))) {
			for (String c : t.lines.get("CLS")) // a class with this number already: it keeps its id
				if (tok(c)[2].equals(nr))
					id = Long.parseLong(tok(c)[1]);
			if (id == 0)
				id = nextClsId++;
		} else {
			id = parseLong(m.group(1));
			if (t.clsLine(id) == null && byClass(id) != null) // the id of another tournament's class
				return "FAIL: BAD FORMAT OR NOT EXISTING";
		}
		String line = "CLS " + id + " " + rest;
		put(t, line);
		t.changed(id + "", "-");
		s.srv.log(s.user, update ? 2 : 1, "CLS", t.id + "", id + "", "-");
		return update ? "OK" : "OK " + id;
	}

	/** UPLOAD, UPLOADP or UPDATE of a data line: no reply, what fails goes to FORMAT ERRORS. */
	void uploadElement(DBVServerStub.Session s, String el, boolean update) {
		if (s.user == null) {
			s.errors.add(el + " : NOT LOGGED IN");
			return;
		}
		String line = normalize(s.srv.countryNum(el));
		String tag = tok(line)[0];
		if (!FORMATS.containsKey(tag) || tag.equals("CLS") || !FORMATS.get(tag).matcher(line).find()) {
			s.errors.add(el + " : BAD FORMAT");
			return;
		}
		Tur t;
		if (tag.equals("TL")) {
			t = turs.get(parseLong(tok(el)[1]));
		} else
			t = byClass(parseLong(tok(line)[1]));
		if (t == null) {
			s.errors.add(el + " : NOT EXISTING");
			return;
		}
		if (!canEdit(t, s.user)) {
			s.errors.add(el + " : NO PERMISSION");
			return;
		}
		if (update && !tag.equals("TL") && !tag.equals("PEN") && !has(t, keyOf(line))) {
			s.errors.add(el + " : NOT EXISTING");
			return;
		}
		put(t, line);
		String rnd = roundOf(line);
		t.changed(tag.equals("TL") ? "-" : tok(line)[1], rnd == null ? "-" : rnd);
	}

	/** Upload lines that differ from the download lines are brought into the download form. */
	static String normalize(String el) {
		String[] w = tok(el);
		switch (w[0]) {
		case "TL": // TL <tournament> <class nr> ... : the tournament is not part of the stored line
			return w.length > 2 ? "TL " + el.trim().split("\\s+", 3)[2] : el;
		case "PEN": {
			Matcher m = UPL_PEN.matcher(el);
			if (m.find())
				return "PEN " + m.group(1) + " " + m.group(4) + " " + m.group(2) + " " + m.group(3) + " \"" + m.group(5).trim() + "\"";
			return el;
		}
		case "SEG": // positions uploaded in pairs ("12") are stored one a field
			if (w.length == 21) {
				List<String> l = new ArrayList<>(Arrays.asList(w));
				for (int i : new int[] { 14, 13, 8, 7 })
					if (l.get(i).length() == 2)
						l.addAll(i, List.of(l.remove(i).split("")));
				return String.join(" ", l);
			}
			return el;
		case "TEA": { // the team password is not served back
			Matcher m = TEA_LINE.matcher(el);
			return m.find() ? m.group(1) : el;
		}
		default:
			return el;
		}
	}

	private static boolean has(Tur t, String key) {
		for (String l : t.lines.get(tok(key)[0]))
			if (keyOf(l).equals(key))
				return true;
		return false;
	}

	/** Stores a line, replacing the line with the same key. */
	private static void put(Tur t, String line) {
		List<String> l = t.lines.get(tok(line)[0]);
		String key = keyOf(line);
		for (int i = 0; i < l.size(); i++)
			if (keyOf(l.get(i)).equals(key)) {
				l.set(i, line);
				return;
			}
		l.add(line);
	}

	/**
	 * DELETE TUR <id>, TL <id> [<class nr>], CLS <class>, PLY <class>, RND <class> <round>,
	 * RNDPART PEN|DEA <class> <round>, RNDPART BBID|BCAR <class> <table round> <open> <board id> <pair N>;
	 * returns the reply.
	 */
	String delete(DBVServerStub.Session s, String[] a) {
		if (s.user == null)
			return DBVServerStub.NOT_LOGGED_IN;
		boolean part = a.length > 2 && a[1].equals("RNDPART");
		int idAt = part ? 3 : 2;
		if (a.length <= idAt)
			return "FAIL: BAD FORMAT";
		String what = part ? a[2] : a[1];
		boolean ofTur = what.equals("TUR") || what.equals("TL");
		Tur t = ofTur ? turs.get(parseLong(a[idAt])) : byClass(parseLong(a[idAt]));
		if (t == null)
			return "NOT EXISTING";
		if (!canEdit(t, s.user))
			return "NO PERMISSION";
		String cls = ofTur ? "-" : a[idAt];
		String rnd = a.length > idAt + 1 && !what.equals("TL") ? a[idAt + 1] : "-";
		Predicate<String> gone;
		switch (what) {
		case "TUR":
			turs.remove(t.id);
			s.srv.log(s.user, 3, "TUR", t.id + "", "-", "-");
			return "OK";
		case "TL":
			gone = l -> l.startsWith("TL ") && (a.length <= idAt + 1 || tok(l)[1].equals(a[idAt + 1]));
			break;
		case "CLS":
			gone = l -> !l.startsWith("TL ") && tok(l)[1].equals(cls);
			break;
		case "PLY":
			gone = l -> (l.startsWith("PLY ") || l.startsWith("TEA ")) && tok(l)[1].equals(cls);
			break;
		case "RND": case "PEN": case "DEA":
			if (rnd.equals("-"))
				return "FAIL: BAD FORMAT";
			String r = rnd;
			gone = l -> tok(l)[1].equals(cls) && r.equals(roundOf(l)) && (what.equals("RND") || l.startsWith(what + " "));
			break;
		case "BBID": case "BCAR": // the board id is unique in the tournament: class, board and pair N name the lines
			if (a.length < idAt + 5)
				return "FAIL: BAD FORMAT";
			String tag = what.substring(1) + " ";
			gone = l -> l.startsWith(tag) && tok(l)[1].equals(cls) && tok(l)[3].equals(a[idAt + 3]) && tok(l)[4].equals(a[idAt + 4]);
			rnd = "-";
			break;
		default:
			return "FAIL: BAD FORMAT";
		}
		for (List<String> l : t.lines.values())
			l.removeIf(gone);
		s.srv.log(s.user, 3, what, t.id + "", cls, rnd);
		t.changed(what.equals("CLS") ? "-" : cls, rnd);
		return "OK";
	}

	/** An upload without an id ("NULL") makes a new one. */
	static boolean isNew(String id) {
		return id.equals("NULL");
	}

	static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
