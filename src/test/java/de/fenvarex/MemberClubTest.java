/*
 * Checks member and club lookups of DBVClient and DBVInfoClient against the fixed data under
 * stubs/dbvserver/data, which StandIn loads anew for each test. The expected numbers, names and
 * orders come from that data, so editing the data files means editing these arrays. Some lookups
 * work without a login, while getClubMembers and one's own profile need setLoginData first.
 * Profile changes are sent with update and then fetched again by number to check what the server
 * kept.
 */
package de.fenvarex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fenvarex.client.Adresse;
import de.fenvarex.client.Club;
import de.fenvarex.client.DBVInfoClient;
import de.fenvarex.client.DBVInfoClient.ClubPerson;
import de.fenvarex.client.Mitglied;
import de.fenvarex.client.Spielzeit;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Member and club lookup, against the stand-in's data (stubs/dbvserver/data). */
class MemberClubTest {
	@RegisterExtension
	final StandIn server = new StandIn();

	/**
	 * Reduces results to their DBV numbers, so a whole result, order included, is compared in one
	 * assertArrayEquals.
	 */
	private static int[] nrs(MinMember[] m) {
		return Arrays.stream(m).mapToInt(MinMember::getDBVNr).toArray();
	}

	/**
	 * The same for clubs, by their Nr field.
	 */
	private static int[] nrs(MinClub[] c) {
		return Arrays.stream(c).mapToInt(x -> x.Nr).toArray();
	}

	@Test
	void quickSearch() {
		// "mann" matches inside names: 10007, 10015 and 10016 in that order, the third being Peter
		// Zimmermann with first club 2001.
		MinMember[] found = DBVClient.quickSearch("mann");
		assertArrayEquals(new int[] { 10007, 10015, 10016 }, nrs(found));
		assertEquals("Peter Zimmermann", found[2].getName());
		assertEquals(2001, found[2].getFirstClubNr());
		// The input is written "Frau Schmidt, Anna", surname first, yet the expected hit is 10001,
		// whose full name is "Frau Dr. Anna Schmidt".
		MinMember anna = DBVClient.tryFindSingleMem("Frau Schmidt, Anna");
		assertEquals(10001, anna.getDBVNr());
		assertEquals(1234, anna.getFirstClubNr());
		assertEquals(10005, DBVClient.tryFindSingleMem("Eva Richter").getDBVNr());
		// no hit, and several hits none of which is the name asked for
		assertEquals(0, DBVClient.quickSearch("Niemand").length);
		assertNull(DBVClient.tryFindSingleMem("Niemand"));
		assertNull(DBVClient.tryFindSingleMem("mann"));
	}

	@Test
	void savedClubs() {
		// Called first, as in DBVMPClientTest, before any of the saved-club lookups below.
		DBVClient.initClubs();
		// The expected order is 0, then -3 before -1, then the positive numbers ascending, so it
		// is not plain numeric order.
		assertArrayEquals(new int[] { 0, -3, -1, 1234, 1235, 2001, 20001 }, nrs(DBVClient.getSavedClubs()));
		assertArrayEquals(new int[] { 1234, 1235 }, nrs(DBVClient.searchByName("Bridgeclub")));
		assertArrayEquals(new int[] { 0 }, nrs(DBVClient.searchByName("DBV")));
		// Lower-case "frankfurt" still finds both -3 and 1234.
		assertArrayEquals(new int[] { -3, 1234 }, nrs(DBVClient.searchByTown("frankfurt")));
		assertArrayEquals(new int[] { -1, 2001 }, nrs(DBVClient.searchByAny("Nord")));
		// "123" finds clubs 1234 and 1235, so the club number is among the fields searchByAny
		// matches.
		assertArrayEquals(new int[] { 1234, 1235 }, nrs(DBVClient.searchByAny("123")));
		assertArrayEquals(new int[] { 0, -3, -1, 20001 }, nrs(DBVClient.getLVs()));
		// -3 is also the Verband of club 1234 in clubDetails.
		assertArrayEquals(new int[] { 1234, 1235 }, nrs(DBVClient.getSubClubs(-3)));
		MinClub c = DBVClient.getSavedClub(2001);
		assertEquals("Bridgefreunde Nord", c.Name);
		assertEquals("Hamburg", c.Stadt);
		assertEquals("BF Nord", c.Abkuerzung);
		// Negative numbers are looked up like any other club number.
		assertEquals("RV Mitte", DBVClient.getSavedClub(-3).Abkuerzung);
		// an unknown club number, a town with no club
		assertNull(DBVClient.getSavedClub(9999));
		assertEquals(0, DBVClient.searchByTown("Berlin").length);
	}

	@Test
	void clubMembers() {
		// StandIn left empty credentials, so the member list of a club is refused until
		// setLoginData runs.
		assertThrows(DBVClient.DBVWrongLoginException.class, () -> DBVClient.getClubMembers(1234));
		DBVClient.setLoginData("spieler", "karo7");
		MinClub.ClubMember[] mem = DBVClient.getClubMembers(1234);
		// 10016 appears in club 1234 although its first club is 2001; it is listed as
		// Zweitmitglied below.
		assertArrayEquals(new int[] { 10001, 10002, 10003, 10004, 10013, 10016 }, nrs(mem));
		// getName includes salutation and title.
		assertEquals("Frau Dr. Anna Schmidt", mem[0].getName());
		assertEquals(1234, mem[0].getFirstClubNr());
		assertEquals(MinClub.Mitgliedschaftstyp.Erstmitglied, mem[0].getTyp());
		assertTrue(mem[0].collectsCP());
		assertEquals("Maria", mem[2].getMiddlename());
		assertEquals(2001, mem[5].getFirstClubNr());
		assertEquals(MinClub.Mitgliedschaftstyp.Zweitmitglied, mem[5].getTyp());
		assertArrayEquals(new int[] { 10001, 10005, 10006, 10007, 10008, 10014, 10017 },
				nrs(DBVClient.getClubMembers(1235)));

		// The login from above is still set. getClubList returns plain strings: the number as
		// text, the name without salutation, and memtype "1" or "2" for the same members that
		// getClubMembers reports as Erstmitglied and Zweitmitglied.
		ClubPerson[] list = DBVInfoClient.getClubList(1234);
		assertEquals(6, list.length);
		assertEquals("10001", list[0].dbvnr);
		assertEquals("Dr. Anna Schmidt", list[0].name);
		assertEquals("1", list[0].memtype);
		// The raw name keeps the middle name inline, while getMiddlename returns it on its own.
		assertEquals("Claudia Maria Vogel", list[2].name);
		assertEquals("10016", list[5].dbvnr);
		assertEquals("2", list[5].memtype);
		// an unknown club number
		assertThrows(DBVClient.DBVResponseException.class, () -> DBVClient.getClubMembers(9999));
		assertThrows(DBVClient.DBVResponseException.class, () -> DBVInfoClient.getClubList(9999));
	}

	@Test
	void memberProfile() {
		// Read without a login; the number is passed as a string.
		Mitglied m = DBVInfoClient.getUser("10001");
		assertEquals(10001, m.getDBVNr());
		assertEquals("Frau Dr. Anna Schmidt", m.getName());
		// An unset middle name comes back as the empty string, not null.
		assertEquals("", m.getMName());
		assertEquals(1, m.getStatus());
		assertEquals("Goethestraße 7", m.getStreet());
		assertEquals("60313", m.getPLZ());
		assertEquals("Frankfurt am Main", m.getCity());
		assertEquals(Adresse.Bundesland.Hessen, m.getBundesland());
		assertEquals(Adresse.Land.Deutschland, m.getLand());
		assertEquals("anna.schmidt@mail.example", m.getMail());
		// The birthday is formatted day.month.year with two-digit day and month.
		assertEquals("02.05.1968", m.getReadableBDay());
		assertTrue(m.getCollCP() && m.getOnline());
		assertEquals("Anni", m.getNick());
		assertEquals("0171 1234567", m.getHandy());
		assertEquals("069 445566", m.getTelHome());
		assertEquals("Spielt gern Teams.\nLizenz als Turnierleiterin.", m.getCmt());
		assertEquals("Kassenwartin im BC Am Main", m.getWebCmt());
		assertEquals(2, m.getClubs().size());
		// getClubs keeps the server's order: the second entry is 1235 as Zweitmitglied, while
		// getFirstClubNr still gives 1234.
		assertEquals(1235, m.getClubs().get(1).clubnr);
		assertEquals(MinClub.Mitgliedschaftstyp.Zweitmitglied, m.getClubs().get(1).type);
		assertEquals(1234, m.getFirstClubNr());
		assertEquals("Vorstand", m.Funktionen.get(0).Kommentar);
		// Function dates come back in SQL form, yyyy-MM-dd.
		assertEquals("2015-06-01", m.Funktionen.get(1).getSQLBeginn());
		assertEquals("2020-12-31", m.Funktionen.get(1).getSQLEnde());
		assertEquals("DBV-Lehrgang", m.Ausbildungen.get(0).Kommentar);
		assertFalse(m.isImageEmpty());
		assertEquals(7, m.mp_weiss);
		assertEquals(50, m.cp_weiss);
		// Someone else's profile read without a login is READONLY.
		assertEquals(Mitglied.AccessStatus.READONLY, m.getWriteStatus());
		assertEquals(Adresse.Bundesland.Hamburg, DBVInfoClient.getUser("10009").getBundesland());
		// an unknown member; one's own profile needs a login
		assertThrows(DBVClient.DBVResponseException.class, () -> DBVInfoClient.getUser("99999"));
		// The empty string asks for one's own profile, which needs a login.
		assertThrows(DBVNotLoggedInException.class, () -> DBVInfoClient.getUser(""));
	}

	@Test
	void profileUpdate() {
		DBVClient.setLoginData("spieler", "karo7");
		// With a login, "" returns the logged-in member 10006, with WRITE_ALL access.
		Mitglied m = DBVInfoClient.getUser("");
		assertEquals(10006, m.getDBVNr());
		assertEquals(Mitglied.AccessStatus.WRITE_ALL, m.getWriteStatus());
		m.setStreet("Rheinallee 1");
		m.setPLZ("55116");
		m.setCity("Mainz");
		m.setBundesland(Adresse.Bundesland.Rheinland_Pfalz);
		m.setLand(Adresse.Land.Österreich);
		m.setMName("Karl");
		// Newline and quotes check that the comment text survives the round trip unchanged.
		m.setCmt("Zeile 1\nZeile \"2\"");
		m.update();
		Mitglied r = DBVInfoClient.getUser("10006");
		assertEquals("Rheinallee 1", r.getStreet());
		assertEquals("55116", r.getPLZ());
		assertEquals("Mainz", r.getCity());
		assertEquals(Adresse.Bundesland.Rheinland_Pfalz, r.getBundesland());
		assertEquals(Adresse.Land.Österreich, r.getLand());
		// The middle name set by setMName shows in getName between first name and surname.
		assertEquals("Herr Frank Karl Meyer", r.getName());
		assertEquals("Zeile 1\nZeile \"2\"", r.getCmt());
		// The nick was not touched, so update keeps fields that were not set.
		assertEquals("Frankie", r.getNick());
		// someone else's profile may not be changed
		Mitglied other = DBVInfoClient.getUser("10005");
		other.setNick("Evi");
		assertThrows(DBVClient.DBVResponseException.class, other::update);
		// The refused update leaves the server's nick null.
		assertEquals(null, DBVInfoClient.getUser("10005").getNick());
	}

	@Test
	void clubDetails() {
		// Club details are read without a login.
		Club c = DBVInfoClient.getClub(1234);
		assertEquals(1234, c.Nr);
		assertEquals(-3, c.Verband);
		assertEquals("Bridgeclub Am Main", c.Name);
		assertEquals("Gäste sind willkommen.\nClubturnier jeden Dienstag.", c.Bemerkung);
		// The founding date comes back in SQL form, yyyy-MM-dd.
		assertEquals("1975-04-12", c.getSQLGruendung());
		assertEquals("069 123457", c.Fax);
		assertEquals("069 123456", c.Telefon);
		assertEquals("www.bc-am-main.example", c.Web);
		assertEquals("vorstand@bc-am-main.example", c.Mail);
		assertEquals("Mainstraße 12", c.Comm_addr.Strasse);
		assertEquals("60311 Frankfurt am Main", c.Comm_addr.Stadt);
		assertEquals("c/o Bernd Keller", c.Comm_addr.AUX1);
		assertEquals("069 123456", c.Comm_addr.Telefon);
		assertEquals(8.6821, c.Comm_addr.longitude);
		List<Spielzeit> sp = c.Spielzeiten;
		assertEquals(2, sp.size());
		assertEquals("Dienstags", sp.get(0).getDateDescription());
		assertEquals("19:00", sp.get(0).getBeginn());
		assertEquals(Spielzeit.Modus.Paar, sp.get(0).TurnierArt);
		assertEquals("Clubturnier", sp.get(0).Kommentar);
		assertEquals(10003, sp.get(0).Anspr2.getDBVNr());
		assertEquals("Claudia Vogel", sp.get(0).Anspr2.getName());
		assertEquals("2. Donnerstag im Monat", sp.get(1).getDateDescription());
		assertEquals(Spielzeit.Modus.Anfaenger, sp.get(1).TurnierArt);
		assertEquals("Monika Krüger", sp.get(1).Anspr1.getName());
		// A missing second contact is an object with DBV number 0, not null.
		assertEquals(0, sp.get(1).Anspr2.getDBVNr());
		assertEquals(2, c.Vorsitz.size());
		assertEquals("Bernd Keller", c.Vorsitz.get(0).getName());
		assertEquals("Kassenwartin", c.Vorsitz.get(1).getBezeichnung());
		assertEquals(10001, c.Vorsitz.get(1).getDBVNr());

		Club nord = DBVInfoClient.getClub(2001);
		assertEquals("Bridgefreunde Nord", nord.Name);
		assertEquals("20095 Hamburg", nord.Comm_addr.Stadt);
		assertEquals("Mittwochs", nord.Spielzeiten.get(0).getDateDescription());
		assertEquals("Ingrid Lange", nord.Vorsitz.get(0).getName());
		// Club 0 has no contact address, so Comm_addr is null.
		assertNull(DBVInfoClient.getClub(0).Comm_addr);
		// an unknown club number
		assertThrows(DBVClient.DBVResponseException.class, () -> DBVInfoClient.getClub(9999));
	}

	/** Both playing times of club 1234 are at its contact address: one address of both kinds. */
	@Test
	void clubAddresses() {
		Club.ClubAdresse[] ad = DBVInfoClient.getClub(1234).getAddresses();
		assertEquals(1, ad.length);
		assertEquals(EnumSet.of(Club.AddrType.Comm_addr, Club.AddrType.Spielort), ad[0].getAddrTypes());
		// The merged address keeps both playing times in the club's order, 19:00 before 14:30.
		assertEquals(List.of("19:00", "14:30"), Arrays.stream(ad[0].getSpielzeiten()).map(Spielzeit::getBeginn).toList());
	}

	/**
	 * Silences the deprecation warning for the FindUser calls below.
	 */
	@SuppressWarnings("deprecation")
	@Test
	void findUser() {
		// The first argument names the field searched, here the city; six Wiesbaden members match.
		Mitglied[] found = DBVInfoClient.FindUser("CITY", "Wiesbaden");
		assertArrayEquals(new int[] { 10005, 10006, 10007, 10008, 10014, 10017 }, nrs(found));
		assertEquals("Hans", found[3].getFName());
		assertEquals(1235, found[3].getFirstClubNr());
		// No match gives an empty array rather than an exception.
		assertEquals(0, DBVInfoClient.FindUser("NAME", "Niemand").length);
	}
}
