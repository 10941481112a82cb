package de.fenvarex.turnier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fenvarex.DBVClient;
import de.fenvarex.MinClub.ClubType;
import de.fenvarex.MinTur.Art;
import de.fenvarex.MinTur.Kategorie;
import de.fenvarex.StandIn;
import de.fenvarex.turnier.download.DBVDownloadClient;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Categories and countries from the server, with the built-in lists as fallback. */
class KategorieTest {
	@RegisterExtension
	final StandIn server = new StandIn();

	/** Nothing loaded: the lookups use the built-in lists. */
	static void builtIn() {
		// After clearing, each lookup falls back to its built-in list, as the second test checks.
		IExtraKategorie.clearExtrakategorien();
		IPredefinedKategorie.clearPredefinedKategorieList();
		ICountry.clearCountries();
	}

	@BeforeEach
	void builtInBefore() throws Exception {
		builtIn();
	}

	@AfterEach
	void builtInAfter() {
		builtIn();
	}

	/**
	 * Compares by toString, so these checks rely on toString giving the display name.
	 */
	static List<String> names(Object[] a) {
		return Arrays.stream(a).map(Object::toString).toList();
	}

	@Test
	void serverListsAndTheirLookups() throws Exception {
		DBVTurnierClient.initExtraKategorien();
		DBVTurnierClient.initPredefinedKategorien();
		DBVTurnierClient.initCountries();
		assertEquals(11, IExtraKategorie.availableExtrakategorien().size());
		assertEquals(10, IPredefinedKategorie.availablePredefinedKategorien().size());
		assertEquals(8, ICountry.availableCountries().size());

		// The same number 4 gives different names under RV_TURNIER and NATIONAL, so the lookup is
		// keyed by kind and number together.
		assertEquals("Regionalliga", IExtraKategorie.getFromDB(Kategorie.RV_TURNIER, 4).getPlainName());
		assertEquals("Bundesliga", IExtraKategorie.getFromDB(Kategorie.NATIONAL, 4).getPlainName());
		assertEquals(List.of("Landesliga"), names(IExtraKategorie.findExtras(Kategorie.RV_TURNIER, Art.TEAM, ClubType.Regionalverband, "Landesliga Nord").toArray()));
		assertNull(IExtraKategorie.getByPlainName("Jubiläum")); // built in, but not on the server's list

		// Lowercase "turnier" also matches "Simultanturnier" and "Offenes Turnier" with a capital
		// T, so the name search ignores case.
		assertEquals(List.of("Clubturnier Paare", "Clubturnier Teams", "Simultanturnier", "Offenes Turnier"), names(IPredefinedKategorie.find("turnier")));
		// With Art.TEAM added, only the team categories among the "liga" matches remain.
		assertEquals(List.of("Regionalliga", "Bundesliga"), names(IPredefinedKategorie.find(Art.TEAM, "liga")));
		IPredefinedKategorie pokal = IPredefinedKategorie.find("Verbandspokal")[0];
		assertEquals("Vereinspokal", pokal.getExtraKategorie().getPlainName());
		assertEquals(ClubType.Regionalverband, pokal.getClubType());
		// A predefined category works as a search filter on the server; here it finds only the
		// cup, 1003.
		assertEquals(List.of(1003L), Arrays.stream(DBVDownloadClient.findTur("", pokal)).map(t -> t.getID()).toList());
		Turnier clubturnier = DBVDownloadClient.GetTur(1001, true);
		// getForTur maps a downloaded tournament back to its predefined category.
		assertEquals("Clubturnier Paare", IPredefinedKategorie.getForTur(clubturnier).getName());

		assertEquals("Deutschland", ICountry.getByNum(8).getName());
		assertEquals(5, ICountry.getByCode("GB-ENG").getNum());
		// "land" is found inside the names, and the results keep the list's order.
		assertEquals(List.of("Deutschland", "Niederlande", "England"), ICountry.searchForCountry("land").stream().map(ICountry::getName).toList());
		// numbers and codes the list doesn't hold give the empty country
		assertTrue(ICountry.getByNum(12).isEmpty());
		// A negative number is treated like any other number the list lacks.
		assertTrue(ICountry.getByNum(-1).isEmpty());
		assertTrue(ICountry.getByCode("it").isEmpty());
		// An unknown name gives an empty array, not null.
		assertEquals(0, IPredefinedKategorie.find("Kaffeeklatsch").length);
	}

	@Test
	void builtInListsWhenNothingIsLoaded() throws Exception {
		assertNotNull(IExtraKategorie.getByPlainName("Jubiläum"));
		assertEquals("Regionalliga", IExtraKategorie.getFromDB(Kategorie.RV_TURNIER, 4).getPlainName());
		assertEquals(List.of("Pokal - Endrunde", "Pokal - RV-Ebene", "Pokal - Clubebene"), names(IPredefinedKategorie.find("Pokal")));
		// Number 12 is absent from the server's list but present in the built-in one.
		assertEquals("Italien", ICountry.getByNum(12).getName());
		assertEquals(35, ICountry.getByCode("us").getNum());
		// loaded and cleared again: back to the built-in lists
		DBVTurnierClient.initExtraKategorien();
		DBVTurnierClient.initCountries();
		builtIn();
		assertNotNull(IExtraKategorie.getByPlainName("Jubiläum"));
		assertEquals("Italien", ICountry.getByNum(12).getName());
	}
}
