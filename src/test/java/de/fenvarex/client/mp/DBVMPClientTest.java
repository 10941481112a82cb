/*
 * Tests DBVMPClient's masterpoint queries: a member's point history by year, top ranks per club,
 * title owners per club and the overall title list. Each test gets its own StandIn server through
 * the registered field, and logIn sets the login "tester" before every test. Results are turned
 * into text by the helpers line and lines, so one string comparison checks every field of an entry
 * or rank line. Tests that look up clubs with getSavedClub call DBVClient.initClubs first.
 */
package de.fenvarex.client.mp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.fenvarex.DBVClient;
import de.fenvarex.DBVNotLoggedInException;
import de.fenvarex.MinClub;
import de.fenvarex.StandIn;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Masterpoints from the stand-in server: history, top ranks, title owners, title list. */
class DBVMPClientTest {
	@RegisterExtension
	final StandIn server = new StandIn();

	@BeforeEach
	void logIn() throws Exception {
		// Running before each test restores the login after historyOfAMemberByYear clears
		// Username, and gives getCPHist("0") the tester's own number.
		DBVClient.setLoginData("tester", "geheim");
	}

	@Test
	void historyOfAMemberByYear() {
		CPEntryList hist = DBVMPClient.getCPHist("10001");
		// getYears holds only years that have entries, here 2025 and 2026 in ascending order.
		assertArrayEquals(new int[] { 2025, 2026 }, hist.getYears());
		CPEntry[] y2025 = hist.getForYear(2025);
		assertEquals(3, y2025.length);
		// The date text keeps a range compact: 7 to 28 January 2025 reads "7.-28.1.2025".
		assertEquals("Clubabende Januar 320 Weiss Clubeinreichung 1234 7.-28.1.2025", line(y2025[0]));
		assertEquals("Clubturnier Frühjahr 250 Weiss Veranstaltung 1234 12.3.2025", line(y2025[1]));
		assertEquals(1001, y2025[1].getTurID());
		assertEquals("Teamturnier Herbst 120 Bronze Veranstaltung 1235 4.10.2025", line(y2025[2]));
		assertEquals(false, hist.getForYear(2026)[0].isChecked());
		// an entry without a start date sorts before one that ends on the same day
		CPEntryList nord = DBVMPClient.getCPHist("10010");
		// The order checked below holds only after sort.
		nord.sort();
		assertEquals("Clubabend Nachtrag", nord.getEntries()[0].getName());
		assertEquals("Clubabende März", nord.getEntries()[1].getName());
		// without a number: the logged-in member's own history (tester is 10001)
		assertEquals(4, DBVMPClient.getCPHist("0").getEntries().length);
		// a member with no history, an unknown member, and the own history without login
		assertEquals(0, DBVMPClient.getCPHist("10008").getEntries().length);
		assertThrows(DBVClient.DBVResponseException.class, () -> DBVMPClient.getCPHist("99999"));
		// With no username, getCPHist(null) fails as not logged in instead of sending a request.
		DBVClient.Username = "";
		assertThrows(DBVNotLoggedInException.class, () -> DBVMPClient.getCPHist(null));
	}

	@Test
	void topRanksShareTiedPlaces() {
		// Equal points share a place range: two members with 150 get "3.-4." each, and the next
		// place would be 5.
		assertEquals("1. 570 Anna Schmidt|2. 340 Bernd Keller|3.-4. 150 Claudia Maria Vogel|3.-4. 150 Dieter Braun",
				lines(DBVMPClient.getCPTopRank(2025, 1234, CPCategory.Weiss, false)));
		// getSavedClub depends on the clubs loaded here.
		DBVClient.initClubs();
		// One rank list comes back per club, in argument order: both[0] for 1234, both[1] for
		// 1235.
		MPRankList[] both = DBVMPClient.getCPTopRanks(2025, CPCategory.Weiss, DBVClient.getSavedClub(1234),
				DBVClient.getSavedClub(1235));
		assertEquals(2, both.length);
		assertEquals(4, both[0].getSize());
		assertEquals("1.-2. 200 Eva Richter|1.-2. 200 Frank Meyer|3. 110 Gisela Hoffmann", lines(both[1]));
	}

	@Test
	void titleOwnersPerClubAndTitleList() {
		// Lifemaster in Gold for club 1234 yields one owner with 61000 points.
		MPTitleList life = DBVMPClient.getCPTitle(1234, 2025, MPTitle.LIFEMASTER, CPCategory.Gold);
		assertEquals(MPTitle.LIFEMASTER, life.getMPTitle());
		assertEquals("1. 61000 Dieter Braun", lines(life));

		DBVClient.initClubs();
		MinClub nord = DBVClient.getSavedClub(2001), main = DBVClient.getSavedClub(1234), rhein = DBVClient.getSavedClub(1235);
		MPTitleListCollection col = DBVMPClient.getCPTitles(new MPTitle[] { MPTitle.MASTER, MPTitle.CLUBMASTER }, 2025,
				CPCategory.Weiss, nord, main, rhein);
		// clubs and titles without owners are left out; the headers name the clubs whose lists follow
		assertEquals(2, col.getSize());
		// Each kept section adds two headers, the club name and then the title name, so two
		// sections give four headers.
		assertEquals(4, col.getHeaderCount());
		assertEquals(main.Name + "|Clubmaster|" + rhein.Name + "|Clubmaster",
				col.getHeader(0) + "|" + col.getHeader(1) + "|" + col.getHeader(2) + "|" + col.getHeader(3));
		assertEquals("1. 570 Anna Schmidt", lines(col.getListForSection(1)));
		// one club with two title lists: each list has its header line
		MPTitleListCollection gold = DBVMPClient.getCPTitles(new MPTitle[] { MPTitle.LIFEMASTER, MPTitle.CLUBMASTER }, 2025,
				CPCategory.Gold, main);
		// Two title lists for one club give four entry headers; the line at index 3 is already an
		// entry line.
		assertEquals(4, gold.getEntryHeaderCount());
		assertEquals(MPTitleListCollection.LineType.ENTRYLINE, gold.getType(3));

		TitleList owners = DBVMPClient.getTitleOwner();
		assertEquals(3, owners.getSize());
		StringBuilder s = new StringBuilder();
		// Each owner prints as rank, DBV number, number of titles and name; the two owners with
		// one title share "2.-3.".
		for (TitleOwner o : owners)
			s.append(o.getRank()).append(' ').append(o.getDBVNr()).append(' ').append(o.getTitles()).append(' ').append(o.getName()).append('|');
		assertEquals("1. 10004 3 Dieter Braun|2.-3. 10001 1 Anna Schmidt|2.-3. 10009 1 Ingrid Lange|", s.toString());
	}

	/**
	 * Joins name, points, point category, event category, club number and readable date with
	 * single spaces.
	 */
	private static String line(CPEntry e) {
		return e.getName() + " " + e.getPoints() + " " + e.getCPCategory() + " " + e.getEventCategory() + " " + e.getClubNr()
				+ " " + e.getReadableDateDescription();
	}

	/**
	 * Joins place, points and name per rank line, putting "|" only between lines.
	 */
	private static String lines(MPRankList l) {
		StringBuilder s = new StringBuilder();
		for (MPRankLine r : l)
			s.append(s.length() > 0 ? "|" : "").append(r.getPlace()).append(' ').append(r.getMP()).append(' ').append(r.getName());
		return s.toString();
	}
}
