package de.fenvarex.turnier.download;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.fenvarex.DBVClient;
import de.fenvarex.MinClub;
import de.fenvarex.MinTur;
import de.fenvarex.StandIn;
import de.fenvarex.client.DBVInfoClient;
import de.fenvarex.turnier.IPredefinedKategorie;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Find tournaments on the results server's stand-in: quick search, FIND TUR, the newest lists. */
class SearchTest {
	@RegisterExtension
	final StandIn server = new StandIn();

	/**
	 * Keeps the returned order, so each assertion also checks the server's ordering.
	 */
	static List<Long> ids(MinTur[] turs) {
		return Arrays.stream(turs).map(MinTur::getID).toList();
	}

	@Test
	void findTournaments() throws Exception {
		MinTur[] found = DBVClient.quickTurSearch("turnier");
		// The server's order puts 1002 first, so index 1 is the spring pairs tournament 1001.
		assertEquals(List.of(1002L, 1001L), ids(found));
		assertEquals("Clubturnier Frühjahr", found[1].getName());
		assertEquals("2025-03-12", found[1].getSQLDatum());
		assertEquals(1234, found[1].getClub());
		assertEquals(MinTur.Security.DBV_Mem, found[0].getSeclvl());
		assertEquals("04.10.2025 21:05:00", found[0].getLastChange());
		assertEquals(List.of(1002L, 1001L), ids(DBVDownloadClient.findTur("", MinClub.ClubType.Club, null, null, null, null)));
		// "herbst" with club 1235 and TEAM finds only 1002, which is why the same text under club
		// 1234 finds nothing in the second test.
		assertEquals(List.of(1002L), ids(DBVDownloadClient.findTur("herbst", null, 1235, null, null, MinTur.Art.TEAM)));
		assertEquals(List.of(1003L), ids(DBVDownloadClient.findTur("pokal", IPredefinedKategorie.find("Pokal - RV")[0])));

		DBVClient.setLoginData("tester", "geheim");
		// The argument caps the list; two of the three tournaments come back.
		assertEquals(List.of(1002L, 1003L), ids(DBVInfoClient.getNewestTurs(2)));
		assertEquals(List.of(1002L, 1001L), ids(DBVInfoClient.getNewestClTurs()));
		assertEquals(List.of(1001L), ids(DBVInfoClient.getNewestTursByClub(1234)));
		assertEquals(List.of(), ids(DBVInfoClient.getNewestIntTurs()));
		// One call fills all three lists of the container at once.
		DBVInfoClient.TurContainer all = DBVInfoClient.initClGetNewest();
		assertEquals(List.of(1002L, 1003L, 1001L), ids(all.newestOwn));
		assertEquals(List.of(1002L, 1001L), ids(all.newestClubs));
		assertEquals(0, all.newestInt.length);
		assertEquals("Bridgeclub Am Main", found[1].getClubname()); // the club list came with them
		assertEquals(ids(all.newestOwn), ids(DBVInfoClient.getAllNewest().newestOwn));
		// Only the third flag is set, so only newestClubs is fetched and newestOwn stays null.
		DBVInfoClient.TurContainer some = DBVInfoClient.getSpecNewest(false, false, true, false);
		assertNull(some.newestOwn);
		assertEquals(List.of(1002L, 1001L), ids(some.newestClubs));
		DBVClient.setLoginData("spieler", "karo7"); // member of club 1235 only
		// The same call now sees only the club that this member belongs to.
		assertEquals(List.of(1002L), ids(DBVInfoClient.getNewestClTurs(5)));
	}

	@Test
	void searchesThatFindNothingOrNeedALogin() throws Exception {
		// A search that matches nothing gives an empty array, not null.
		assertEquals(0, DBVClient.quickTurSearch("Weltmeisterschaft").length);
		assertEquals(0, DBVDownloadClient.findTur("herbst", null, 1234, null, null, null).length);
		// the newest own and club tournaments need a login, the international ones don't
		assertThrows(DBVClient.DBVWrongLoginException.class, () -> DBVInfoClient.getNewestTurs());
		assertThrows(DBVClient.DBVWrongLoginException.class, () -> DBVInfoClient.getNewestClTurs());
		// Without a login the international list still answers, here with no entries.
		assertEquals(0, DBVInfoClient.getNewestIntTurs(5).length);
	}
}
