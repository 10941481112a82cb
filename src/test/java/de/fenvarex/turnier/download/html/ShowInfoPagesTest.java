package de.fenvarex.turnier.download.html;

import static org.junit.jupiter.api.Assertions.*;

import de.fenvarex.DBVClient;
import de.fenvarex.MinTur;
import de.fenvarex.turnier.download.DownloadTurnier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The result pages of a downloaded tournament (the stand-in's pairs, teams and cup tournaments), rendered through ShowInfo. */
class ShowInfoPagesTest {

	/**
	 * Given to completeHTML as the base, so script links in the page begin with this URL.
	 */
	static final String BASE = ShowInfoPagesTest.class.getResource("/Vorlagen/").toString();

	@BeforeAll
	static void templates() throws Exception {
		// Path's string form has no trailing slash, so one is appended.
		HTMLParser.PathToFiles = Path.of(ShowInfoPagesTest.class.getResource("/Vorlagen/").toURI()) + "/";
	}

	/** A tournament built by the download code from the lines that the stand-in serves for GET TUR. */
	static DownloadTurnier load(long id, String... extra) throws Exception {
		List<String> lines = new ArrayList<>();
		// Comment and blank lines of the stub file are skipped, leaving only the data lines.
		for (String l : Files.readAllLines(Path.of("stubs/dbvserver/data/tournaments/" + id + ".txt")))
			if (!l.startsWith("#") && !l.isBlank())
				lines.add(l);
		// Extra lines go after the file's lines and before END, so a test can add results to the
		// stub data.
		lines.addAll(List.of(extra));
		// END closes the lines, as it ends the GET TUR answer.
		lines.add("END");
		DownloadTurnier t = new DownloadTurnier(id);
		t.Initialize(lines, true);
		return t;
	}

	/** Renders the page, checks it is a complete page with every placeholder filled, and that it shows the expected texts. */
	static String page(DownloadTurnier t, ShowInfo si, String... expected) {
		// A null result means the ShowInfo gave no page; the message names which one.
		HTMLInfo info = si.execute(t, "", false);
		assertNotNull(info, si.toString());
		String html = info.completeHTML(DBVClient.Interface.NORMAL, BASE, null);
		assertTrue(html.startsWith("<!DOCTYPE HTML>") && html.endsWith("</html>"), si.toString());
		// Script blocks are removed so that the checks see only markup and text. (?s) lets the
		// lazy match cross line breaks and stop at the first closing tag.
		String shown = html.replaceAll("(?s)<script.*?</script>", "");
		// The message shows 80 characters before and 20 after the first open placeholder. It is
		// built even when the check passes: with no "${", indexOf gives -1 and the bounds give
		// substring(0, 19), which stays valid.
		assertFalse(shown.contains("${"), si + ": " + shown.substring(Math.max(0, shown.indexOf("${") - 80), Math.min(shown.length(), shown.indexOf("${") + 20)));
		for (String e : expected)
			assertTrue(shown.contains(e), si + " lacks " + e);
		return html;
	}

	@Test
	void pairsTournamentPages() throws Exception {
		DownloadTurnier t = load(1001);
		page(t, new ShowInfo(Menus.TurInfo), "Clubturnier Frühjahr", "Monika Krüger", "12.03.2025", "Howell-Paarturnier");
		page(t, new ShowInfo(Menus.EndRes, 0), "Endergebnis", "Anna Schmidt", "Hans Wagner", "56.25", "1.-2.");
		page(t, new ShowInfo(Menus.DuRes, 0, 0), "Durchgang 1", "Claudia Vogel", "62.50");
		page(t, new ShowInfo(Menus.PrvScore, 0, 0, 1, 0), "Anna Schmidt - Bernd Keller", "Claudia Vogel", "W:3SA+1", "430", "62.50");
		page(t, new ShowInfo(Menus.PrvScore, 0, -1).compile(t, ""), "Anna Schmidt - Bernd Keller", "430"); // the default round resolved
		String brd = page(t, new ShowInfo(Menus.Bzttl, 0, 0, 1, 0), "Board 1", "KQJ5", "A1086", "O:1SA=", "90");
		assertTrue(brd.contains(BASE + "js/bid_play.js") && brd.contains(BASE + "js/jquery.js"), "bidding and play scripts");
		page(t, new ShowInfo(Menus.Dists, 0, 1), "Board 5", "AQ107542", "Board 8");
		page(t, new ShowInfo(Menus.PlyList, 0), "Teilnehmerliste", "Eva Richter", "Frank Meyer");
	}

	@Test
	void teamsTournamentPages() throws Exception {
		// Three RES lines for class 5002 are appended to the stub data; the Butler pages below are
		// checked against texts that depend on them.
		DownloadTurnier t = load(1002, "RES 5002 101 12 10 B 0 0 \"\" 125 15625 8 0 0", "RES 5002 202 34 20 B 0 0 \"\" -135 -16875 8 0 0",
				"RES 5002 101 12 10 B1 0 0 \"\" 60 15000 4 0 0");
		page(t, new ShowInfo(Menus.EndRes, 0), "Rheinblick", "Gemischtes Doppel", "28", "Eva Richter");
		page(t, new ShowInfo(Menus.DuRes, 0, 1), "Durchgang 2", "Main Asse", "15.5");
		page(t, new ShowInfo(Menus.EndButler, 0), "Butlerwertung", "Anna Schmidt", "1.5625", "Hans Wagner");
		page(t, new ShowInfo(Menus.DuButler, 0, 0), "Butlerwertung Durchgang 1", "Anna Schmidt", "1.5000");
		page(t, new ShowInfo(Menus.Crosstable, 0), "Nordlichter", "1:12", "7.0-18.0");
		page(t, new ShowInfo(Menus.CollMtRes, 0), "Kampfergebnisse", "Durchgang 2", "Main Asse", "15.5");
		page(t, new ShowInfo(Menus.MtRes, 0, 0), "Kampfergebnisse Durchgang 1", "Gemischtes Doppel", "12");
		List<List<String>> his = rows(page(t, new ShowInfo(Menus.TeamHis, 0, 0, 3, 0), "Nordlichter", "Gemischtes Doppel", "Main Asse", "15"),
				"teamhistbl spmatch");
		assertEquals(List.of("12", "13", "24.5", "25.5"), his.get(his.size() - 1).subList(3, 7)); // IMP and SP won and lost
		page(t, new ShowInfo(Menus.AbrZttl, 0, 0, 0, 0), "Main Asse", "Rheinblick", "Anna Schmidt - Bernd Keller", "N:4", "620");
		page(t, new ShowInfo(Menus.Bzttl, 0, 1, 6, 0), "Board 6", "O:2SA+1", "150", "KQ73");
		ShowInfo bidplay = new ShowInfo(Menus.Bzttl, 0, 0, 4, 0); // the last board of round 1, its bidding and play shown
		bidplay.setBidPlayIndx(1);
		// The page is rendered from the ShowInfo that is read back from the link, so the bid-play
		// index also has to survive the link.
		page(t, LinkInfo.getByLink(bidplay.getLink(t.getID())).getShowInfo(), "Board 4");
		// These changes affect only this loaded tournament object.
		t.setLive(MinTur.Status.Aktiv);
		t.Klassen.get(0).Flag = -2;
		page(t, new ShowInfo(Menus.LiveTable, 0), "Livescore", "Nordlichter", "+6");
	}

	/**
	 * CELL captures the attributes and the text of each th or td cell; the lazy match ends at the
	 * cell's own closing tag.
	 */
	static final Pattern CELL = Pattern.compile("<t[hd]([^>]*)>(.*?)</t[hd]>"), COLSPAN = Pattern.compile("colspan='(\\d+)'");

	/** The cells of each row of the first table of the given class, a cell spanning rows standing in the next row too. */
	static List<List<String>> rows(String html, String table) {
		// The class must occur in the page, or substring fails with -1.
		int at = html.indexOf(table);
		List<List<String>> ret = new ArrayList<>();
		List<String> carry = List.of();
		// Splitting on "<tr" makes the first piece the table's opening before any row; that piece
		// is dropped at the end.
		for (String tr : html.substring(at, html.indexOf("</table>", at)).split("<tr")) {
			// Cells carried from rows above are put at the front, so spanned cells are taken to be
			// leading columns.
			List<String> row = new ArrayList<>(carry), next = new ArrayList<>();
			Matcher m = CELL.matcher(tr);
			while (m.find()) {
				Matcher span = COLSPAN.matcher(m.group(1));
				// A cell with colspan='3' is added three times, so each row gets one entry per
				// column.
				for (int i = span.find() ? Integer.parseInt(span.group(1)) : 1; i > 0; i--)
					row.add(m.group(2));
				// Only a span of exactly two rows is carried into the next row.
				if (m.group(1).contains("rowspan='2'"))
					next.add(m.group(2));
			}
			ret.add(row);
			carry = next;
		}
		// Drops the piece before the first row.
		return ret.subList(1, ret.size());
	}

	/** Team results and the team board sheet: a head cell over each cell of a row; each team's matches played under "Kämpfe". */
	@Test
	void teamTablesLineUp() throws Exception {
		DownloadTurnier t = load(1002);
		List<List<String>> res = rows(page(t, new ShowInfo(Menus.EndRes, 0)), "teamrestbl");
		List<List<String>> brd = rows(page(t, new ShowInfo(Menus.Bzttl, 0, 1, 6, 0)), "teambrdzttl");
		// Every row, the head row included, must have as many cells as the head row.
		for (List<List<String>> tbl : List.of(res, brd))
			for (List<String> row : tbl)
				assertEquals(tbl.get(0).size(), row.size(), row.toString());
		// The "Kämpfe" column is found by its position in the head row; every team under it must
		// have played 2 matches.
		for (List<String> team : res.subList(1, res.size()))
			assertEquals("2", team.get(res.get(0).indexOf("Kämpfe")), team.toString());
	}

	@Test
	void cupTournamentPages() throws Exception {
		DownloadTurnier t = load(1003);
		page(t, new ShowInfo(Menus.EndRes, 0), "Halbfinale", "Finale", "Am Main I", "Nordgäste", "52");
		page(t, new ShowInfo(Menus.AbrZttl, 0, 0, 1, 0), "Nordgäste", "Am Main II", "52");
		// With the rounds removed, the page still lists the stages and shows "Noch keine".
		t.Klassen.get(0).Durchgaenge.clear(); // before the first round
		page(t, new ShowInfo(Menus.EndRes, 0), "Halbfinale", "Finale", "Noch keine");
	}

	/** Every page that the menu offers renders, and its link reads back to the same page. */
	@Test
	void menuPagesAndLinks() throws Exception {
		// For each tournament the menu's top items and their sub-items are rendered, each top item
		// before its own sub-items.
		for (DownloadTurnier t : List.of(load(1001), load(1002), load(1003))) {
			int pages = 0;
			for (MenuItem m : MenuList.getContent(t).getElements()) {
				List<MenuItem> items = new ArrayList<>(m.getSubItems());
				items.add(0, m);
				for (MenuItem i : items) {
					// Items that do not act are skipped and not counted.
					if (!i.shouldAct())
						continue;
					ShowInfo si = i.getShowInfoObject();
					assertFalse(i.getName(t).isEmpty());
					// A copy is rendered, and the link checks below use the ShowInfo from the menu
					// item.
					page(t, si.copy(false));
					// The link has to read back to the same tournament, menu type, class and
					// round.
					LinkInfo li = LinkInfo.getByLink(si.getLink(t.getID()));
					assertEquals(t.getID(), li.getTurID());
					assertEquals(si.getMenuType(), li.getShowInfo().getMenuType(), si.getLink(t.getID()));
					assertEquals(si.getKlasse(), li.getShowInfo().getKlasse());
					assertEquals(si.getRunde(), li.getShowInfo().getRunde());
					pages++;
				}
			}
			// Each tournament must offer at least four pages.
			assertTrue(pages >= 4, t.getName());
		}
		// The two pair-ranking types are checked separately to read back from their links for
		// tournament 1002.
		ShowInfo butler = new ShowInfo(Menus.EndPaarwertung, 0);
		assertEquals(Menus.EndPaarwertung, LinkInfo.getByLink(butler.getLink(1002)).getShowInfo().getMenuType());
		ShowInfo rndButler = new ShowInfo(Menus.DuPaarwertung, 0, 1);
		assertEquals(Menus.DuPaarwertung, LinkInfo.getByLink(rndButler.getLink(1002)).getShowInfo().getMenuType());
	}
}
