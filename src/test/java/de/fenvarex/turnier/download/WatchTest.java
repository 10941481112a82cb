package de.fenvarex.turnier.download;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fenvarex.DBVClient;
import de.fenvarex.MinTur;
import de.fenvarex.StandIn;
import de.fenvarex.client.DBVInfoClient;
import de.fenvarex.client.WatchTur;
import de.fenvarex.turnier.download.watchtur.WatchElement.WatchEntry;
import de.fenvarex.turnier.download.watchtur.WatchEntryCollection;
import java.time.Instant;
import java.util.Date;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Watch tournaments for updates and bring the watch entries up to date from the downloaded tournament. */
class WatchTest {
	@RegisterExtension
	final StandIn server = new StandIn();

	/**
	 * The time is given as a UTC instant string and passed on as a Date.
	 */
	static WatchTur watch(long id, String sinceUtc) {
		WatchTur w = new WatchTur();
		w.setID(id);
		DBVInfoClient.watchTurUpdate(w, Date.from(Instant.parse(sinceUtc)));
		return w;
	}

	/**
	 * A null player marks an entry that watches the whole class rather than one pair.
	 */
	static WatchEntry entry(long tur, int kl, Integer player) {
		WatchEntry e = new WatchEntry();
		e.turID = tur;
		e.klNr = kl;
		e.watchSpielerNr = player;
		return e;
	}

	@Test
	void watchTournaments() throws Exception {
		// the cup is still running and last changed on 2025-05-10 19:00 (UTC); the pairs tournament is over
		WatchTur cup = watch(1003, "2025-05-10T18:00:00Z");
		assertEquals(MinTur.Status.Aktiv, cup.getLive());
		// 18:30 is before the 19:00 change, so there are updates; at 19:30 the change is already
		// past.
		assertTrue(cup.hasUpdates(Date.from(Instant.parse("2025-05-10T18:30:00Z"))));
		assertFalse(cup.hasUpdates(Date.from(Instant.parse("2025-05-10T19:30:00Z"))));
		WatchTur pairs = watch(1001, "2025-03-13T00:00:00Z");
		assertEquals(MinTur.Status.Beendet, pairs.getLive());
		// The finished tournament reports no updates even from time zero.
		assertFalse(pairs.hasUpdates(new Date(0)));

		WatchEntry player = entry(1001, 1, 3), klasse = entry(1001, 1, null), other = entry(1002, 1, null);
		WatchEntryCollection watched = new WatchEntryCollection(new WatchEntry[] { player, klasse, other });
		watched.updateInfos(DBVDownloadClient.GetTur(1001, true));
		assertEquals("Clubturnier Frühjahr", watched.getTurName(1001));
		assertEquals("Paare", watched.getKlName(1001, 1));
		// Player number 3 in class 1 resolves to the pair's two names.
		assertEquals("Eva Richter - Frank Meyer", player.watchPlayerInfo);
		assertNull(klasse.watchPlayerInfo);
		assertEquals(MinTur.Status.Beendet, klasse.live);
		assertNull(other.turname); // another tournament's entry is left alone
		assertEquals(Set.of("1001:1", "1002:1"), watched.getMap().keySet());
		// Both entries of tournament 1001, class 1, share one key.
		assertEquals(2, watched.getMap().get("1001:1").size());
	}

	@Test
	void watchEntriesThatMatchNothing() throws Exception {
		// An unknown tournament ID comes back as the server's refusal, a DBVResponseException.
		assertThrows(DBVClient.DBVResponseException.class, () -> watch(9999, "2025-01-01T00:00:00Z"));
		WatchEntry noClass = entry(1001, 2, 1); // the tournament has no class 2
		WatchEntryCollection watched = new WatchEntryCollection(new WatchEntry[] { noClass });
		watched.updateInfos(DBVDownloadClient.GetTur(1001, true));
		// A class the tournament lacks still gets the tournament name, but no class or player
		// text.
		assertEquals("Clubturnier Frühjahr", noClass.turname);
		assertNull(noClass.klname);
		assertNull(noClass.watchPlayerInfo);
	}
}
