/*
 * Tests the upload client against a StandIn server started once for the whole class. build
 * assembles a one-class tournament through the create and set methods. Each test uploads it, reads
 * it back with DBVDownloadClient.GetTur and compares fields. start sets the login data and an
 * UploadListener before any test runs, so every upload goes out as the "tester" user and adds its
 * progress entries to the shared progress list. Each test ends by deleting its tournament. msgs
 * turns the returned DBVError lists into strings, so an empty list means no error.
 */
package de.fenvarex.turnier.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fenvarex.DBVClient;
import de.fenvarex.DBVClient.DBVWrongLoginException;
import de.fenvarex.DBVError;
import de.fenvarex.DBVPermissionException;
import de.fenvarex.MinTur;
import de.fenvarex.StandIn;
import de.fenvarex.turnier.DBVNotExistingException;
import de.fenvarex.turnier.DBVTurnierClient;
import de.fenvarex.turnier.ICountry;
import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.download.DBVDownloadClient;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Klasse;
import de.fenvarex.turnier.download.TeilnehmerUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Upload, update and delete a tournament on the stand-in of the results server. */
class UplTurnierTest {
	/**
	 * Shared by all tests of the class and closed in stop after the last one.
	 */
	static StandIn server;
	/**
	 * Filled by the listener registered in start. It is static and never reset between tests, so a
	 * test that reads it must clear it first.
	 */
	static final List<String> progress = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		server = new StandIn().start();
		// Login data for every later server call. refusedLoginAndPermission changes it and
		// restores it in a finally block, so the following tests still run as this user.
		DBVClient.setLoginData("tester", "geheim");
		// Only the tournament head, class upload and class update events are recorded. The delete
		// events are ignored, so progress shows what was sent but never what was removed.
		DBVUploadClient.addListener(new DBVUploadClient.UploadListener() {
			public void UploadTur() { progress.add("TUR"); }
			public void UploadClass(int nr, String name) { progress.add("CLS " + nr + " " + name); }
			public void UpdateClass(int nr, String name) { progress.add("UPD " + nr + " " + name); }
			public void DeleteClass(int nr, String name) { }
			public void DeleteRnd(int nr, int rnd, String name) { }
		});
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	/** A tournament as a caller builds it: a director, two pairs or teams, a round with two boards and their results. */
	static UplTurnier build(boolean teams) {
		UplTurnier t = new UplTurnier();
		// The name is made longer than UplTurnier.MAX_CHAR_TURNAME, so uploadUpdateAndDelete can
		// check that the client cuts it.
		t.setName((teams ? "Teams" : "Paare") + " mit einem Namen, der länger ist als die sechzig Zeichen des Servers");
		t.setClub(1234);
		t.setSQLDatum("2024-05-01");
		t.setTyp(teams ? MinTur.Art.TEAM : MinTur.Art.PAAR);
		t.setEbene(MinTur.Kategorie.CLUBTURNIER);
		t.setAnzKlassen(1);
		IDirector tl = t.createDirector();
		tl.setName("Monika Krüger");
		tl.setDBV(10013);
		tl.setMail("tl@example.org");
		IKlasse k = t.createKlasse(1);
		k.setBezeichnung("Gruppe A");
		k.setScoringType(new ScoringType(teams ? "T" : "H", teams ? 1 : 0));
		k.setAnzDurchgaenge(1);
		k.setTische(1);
		k.setTop(1);
		k.setProgram("Test");
		for (int u = 1; u <= 2; u++) {
			IUplTeilnehmerUnit tu = k.createTUnit(u);
			// Player numbers are 1000 + 2u - 1 and 1000 + 2u: unit 1 gets 1001 and 1002, and unit
			// 2 gets 1003 and 1004, with the names Spieler 1 to Spieler 4.
			tu.addSpieler("Spieler " + (2 * u - 1), "" + (1000 + 2 * u - 1), true);
			tu.addSpieler("Spieler " + (2 * u), "" + (1000 + 2 * u), true);
			// Country by number 8, which the download is expected to return. countryIsSentAsCode
			// replaces it with a country looked up by code.
			tu.setLand(ICountry.getByNum(8));
			if (teams) {
				tu.setTeamname("Team " + u);
				tu.initTeamInfo();
				tu.getTeamInfo().setCoach("Coach " + u, "C" + u);
				tu.getTeamInfo().setNPC("Kapitän " + u, "N" + u);
			}
			// One final result per unit: unit 1 gets rank 1 with 2 points (3 - 1), and unit 2 gets
			// rank 2 with 1 point.
			ITurnierRes e = k.createFinRes();
			e.setStNr(u);
			e.setSpieler(new int[] { 1, 2 });
			e.setRang(u, 0);
			e.setPunkte(3 - u);
		}
		IDurchgang d = k.createDurchgang(1);
		d.setAnzBoards(2);
		d.setAnzBoardsGes(2);
		if (teams) {
			IMatch m = d.createMatch(1);
			m.setTeamNr(1, 2);
			m.setIMP(4, 1, 15, 5);
			m.setAnzBoards(2);
			m.setAnzSegmente(1);
			ISegment s = m.createSegment();
			s.setNr(1);
			s.setIMP(4, 1);
			// These pair numbers match the ones the team board results below use: 112 and 212.
			s.setPNr(112, 134, 234, 212);
			s.setBoard1(1);
			s.setAnzBoards(2);
		}
		for (int b = 1; b <= 2; b++) {
			IBoard bo = d.createBoard(b, b, (byte) 0, (byte) b);
			// Both boards get the same four hands.
			bo.setDist(new String[] { "AKQJ.T98.765.432", "T98.765.432.AKQJ", "765.432.AKQJ.T98", "432.AKQJ.T98.765" });
			bo.setPar("");
			bo.setDD("");
			IBoardRes r = bo.createBrdRes();
			r.setPNrNO(teams ? 112 : 1, teams ? 212 : 2);
			r.setContract("N:3N=");
			r.setLead("!S4");
			r.setScoreNS(400);
			r.setVerfBoard(1);
			// Board 1 gives 0 and 1, board 2 gives 1 and 0.
			r.setMP(b - 1, 2 - b);
			// The second argument is null for pairs and true for teams.
			r.setMtcNr_Open(1, teams ? true : null);
			// One bidding row per result, which is the single row the first download counts.
			r.addBiddingRow("-;1SA;PASS;3SA", "", "", "", "");
		}
		return t;
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void uploadUpdateAndDelete(boolean teams) {
		// progress is shared, and this test runs once for each parameter, so it is cleared before
		// the two entries are compared.
		progress.clear();
		UplTurnier t = build(teams);
		IKlasse k = t.getKlassen().get(0);
		// The lead is given with D, and the download below expects it back as !SQ.
		k.getDurchgaenge().get(0).getBoards().get(1).getBoardRes().get(0).setLead("!SD"); // a queen, in German
		assertEquals(List.of(), msgs(t.upload()));
		// The head is uploaded before the class, and the class appears under the name set in
		// build.
		assertEquals(List.of("TUR", "CLS 1 Gruppe A"), progress);
		DownloadTurnier d = DBVDownloadClient.GetTur(t.getID(), true);
		assertEquals(t.getName().substring(0, UplTurnier.MAX_CHAR_TURNAME), d.getName()); // the client cuts the name to the server's length
		assertEquals(List.of("Monika Krüger"), d.Directors.stream().map(x -> x.name).toList());
		Klasse dk = d.Klassen.get(0);
		// The id that upload stored on k is the id the server serves for the class.
		assertEquals(k.getID(), dk.ID);
		assertEquals("Spieler 4", dk.Spieler.GetByStartnr(2).Spieler.get(1).getName());
		assertEquals(8, dk.Spieler.GetByStartnr(2).getLand().getNum());
		assertEquals(2, dk.Durchgaenge.get(0).Boards.size());
		assertEquals(1, dk.Durchgaenge.get(0).Boards.get(0).Results.get(0).Reizungen.size());
		assertEquals("!SQ", dk.Durchgaenge.get(0).Boards.get(1).Results.get(0).getOriginLead());
		if (teams) {
			assertEquals("Coach 2", dk.Spieler.GetByStartnr(2).Info.Coach);
			assertEquals(8, dk.Spieler.GetByStartnr(2).Info.Land);
			assertEquals(1, dk.Durchgaenge.get(0).Matches.get(0).getSegmente().size());
		}

		// changed parts (UPDATE, DELETE RNDPART, UPLOAD), the class head and the tournament head
		IBoardRes r = k.getDurchgaenge().get(0).getBoards().get(0).getBoardRes().get(0);
		r.setContract("N:3N+1");
		r.setScoreNS(430);
		r.addBiddingRow("PASS;PASS;PASS;", "", "", "", ""); // the board's bidding is deleted and sent again
		k.getByStartNr(2).setTeamname("Neu");
		// update returns an array, which is wrapped into a list so msgs can read it.
		assertEquals(List.of(), msgs(Arrays.asList(t.update(false))));
		k.setBezeichnung("Gruppe B");
		assertEquals(List.of(), msgs(Arrays.asList(t.updateKlasse(1))));
		t.setName("Umbenannt");
		// updateHead returns null when the server accepts the head.
		assertNull(t.updateHead());
		d = DBVDownloadClient.GetTur(t.getID(), true);
		dk = d.Klassen.get(0);
		assertEquals("Umbenannt", d.getName());
		assertEquals("Gruppe B", dk.Bezeichnung);
		assertEquals("Neu", dk.Spieler.GetByStartnr(2).Teamname);
		assertEquals("N:3N+1", dk.Durchgaenge.get(0).Boards.get(0).Results.get(0).Contract);
		// Two rows: the one from build plus the one added before the update.
		assertEquals(2, dk.Durchgaenge.get(0).Boards.get(0).Results.get(0).Reizungen.size());

		// the class once more: it keeps its id
		long id = k.getID();
		// The class is uploaded again with true. It keeps its id, and the listener logs it under
		// the name changed before.
		assertEquals(List.of(), msgs(t.uploadKlasse(1, true)));
		assertEquals(id, k.getID());
		assertEquals("CLS 1 Gruppe B", progress.get(progress.size() - 1));

		// null means the class was deleted. The tournament itself stays, now with no class.
		assertNull(t.deleteKlasseInDB(1));
		assertTrue(DBVDownloadClient.GetTur(t.getID(), true).Klassen.isEmpty());
		t.delete();
		assertThrows(DBVNotExistingException.class, () -> DBVDownloadClient.GetTur(t.getID(), true));
	}

	/** renew: the head again, the directors and each class deleted and uploaded again under its id. */
	@Test
	void renewUploadsAgain() {
		UplTurnier t = build(false);
		assertEquals(List.of(), msgs(t.upload()));
		long id = t.getKlassen().get(0).getID();
		// renew returns an array as well. Afterwards the class still has the id from the first
		// upload, and both units are back.
		assertEquals(List.of(), msgs(Arrays.asList(t.renew())));
		Klasse dk = DBVDownloadClient.GetTur(t.getID(), true).Klassen.get(0);
		assertEquals(id, dk.ID);
		assertEquals(2, dk.Spieler.size());
		t.delete();
	}

	static List<String> msgs(List<DBVError> errs) {
		// null entries stay null, so a list holding a null error never equals the empty list.
		return errs.stream().map(e -> e == null ? null : e.type + " " + e.message).toList();
	}

	/** The server refuses one line (a team without its captain's EBL code): a DBVError; the rest is kept. */
	@Test
	void formatErrorsComeBackAsErrors() {
		UplTurnier t = build(true);
		// An empty second argument to setNPC makes the TEA line for unit 2 the only refused line.
		t.getKlassen().get(0).getByStartNr(2).getTeamInfo().setNPC("Kapitän 2", "");
		List<DBVError> errs = t.upload();
		assertEquals(1, errs.size(), msgs(errs).toString());
		assertEquals(DBVError.ErrorType.UPLOADERROR, errs.get(0).type);
		// The message names the refused TEA line for unit 2 and ends in ": BAD FORMAT".
		assertTrue(errs.get(0).message.matches("TEA \\d+ 2 .* : BAD FORMAT"), errs.get(0).message);
		Klasse dk = DBVDownloadClient.GetTur(t.getID(), true).Klassen.get(0);
		// Both units are stored even though unit 2 has no team info on the server.
		assertEquals(2, dk.Spieler.size());
		assertNull(dk.Spieler.GetByStartnr(2).Info);
		t.delete();
	}

	/** With the countries from the server, a unit and its team info send the country's code; GET TUR serves its number. */
	@Test
	void countryIsSentAsCode() {
		// Loads the countries from the server. The finally block clears them again, so they do not
		// carry over into the other tests.
		DBVTurnierClient.initCountries();
		try {
			UplTurnier t = build(true);
			IUplTeilnehmerUnit tu = t.getKlassen().get(0).getByStartNr(1);
			tu.setLand(ICountry.getByCode("at"));
			// Both upload lines carry the code "at" rather than a number.
			assertTrue(tu.getUploadString().startsWith("PLY 0 1 at "), tu.getUploadString());
			assertTrue(tu.getTeamInfo().getUploadString().startsWith("TEA 0 1 \"Team 1\" at "), tu.getTeamInfo().getUploadString());
			assertEquals(List.of(), msgs(t.upload()));
			TeilnehmerUnit back = DBVDownloadClient.GetTur(t.getID(), true).Klassen.get(0).Spieler.GetByStartnr(1);
			assertEquals("at", back.getLand().getCode());
			// The unit's country comes back by its code, while the team info serves the number 28
			// for it.
			assertEquals(28, back.Info.Land);
			t.delete();
		} finally {
			ICountry.clearCountries();
		}
	}

	/** A wrong login and a user without rights get what the code says; a missing class or id is caught before the server. */
	@Test
	void refusedLoginAndPermission() {
		UplTurnier t = build(false);
		assertEquals(List.of(), msgs(t.upload()));
		try {
			// A wrong password throws on connect, and updateHead run right after is expected to
			// fail the same way.
			assertThrows(DBVWrongLoginException.class, () -> DBVClient.connect("tester", "falsch"));
			assertThrows(DBVWrongLoginException.class, t::updateHead);
			DBVClient.setLoginData("spieler", "karo7");
			// A user without rights gets refusal in two forms: updateHead returns a PERMISSION
			// error, while delete throws DBVPermissionException.
			assertEquals(DBVError.ErrorType.PERMISSION, t.updateHead().type);
			assertThrows(DBVPermissionException.class, t::delete);
		} finally {
			// The valid login is restored even if an assertion above fails, so the deletes below
			// and the later tests still work.
			DBVClient.setLoginData("tester", "geheim");
		}
		// Class 9 does not exist, and NOTEXISTING comes back as an error rather than a throw.
		assertEquals(DBVError.ErrorType.NOTEXISTING, t.deleteKlasseInDB(9).type);
		// A freshly built tournament was never uploaded and has no id, so delete throws
		// DBVNotExistingException.
		assertThrows(DBVNotExistingException.class, build(false)::delete);
		t.delete();
	}
}
