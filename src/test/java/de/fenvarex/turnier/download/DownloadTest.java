/*
 * Tests tournament downloads through DBVDownloadClient and DBVTurnierClient against a StandIn
 * server that each test gets through the registered field. The server answers in a line protocol
 * (lines such as "NAME ...", "CLS ...", "BOA ..." closed by "END"), which is parsed into
 * DownloadTurnier, Klasse, Durchgang, Board, Match and result objects that the assertions walk.
 * Tournament 1002 needs a login set with DBVClient.setLoginData: without one GetTur still returns
 * its name with allowed false and no classes, while LoadTur and updateKlasse throw
 * DBVPermissionException. Unknown tournament or class numbers throw DBVNotExistingException.
 */
package de.fenvarex.turnier.download;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fenvarex.DBVClient;
import de.fenvarex.DBVPermissionException;
import de.fenvarex.MinTur;
import de.fenvarex.StandIn;
import de.fenvarex.turnier.DBVNotExistingException;
import de.fenvarex.turnier.DBVTurnierClient;
import de.fenvarex.turnier.ScoringType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Download tournaments, classes, the index, single elements and class updates from the stand-in. */
class DownloadTest {
	@RegisterExtension
	final StandIn server = new StandIn();

	@Test
	void downloadPairsTournament() throws Exception {
		DownloadTurnier t = DBVDownloadClient.GetTur(1001, true);
		assertTrue(t.allowed);
		assertEquals("Clubturnier Frühjahr", t.getName());
		assertEquals(MinTur.Art.PAAR, t.getTyp());
		assertEquals("Monika Krüger", t.Directors.get(0).name);
		assertEquals(1, t.Klassen.size());
		Klasse k = t.getKlasseByNr(1);
		assertEquals("Paare", k.getBezeichnung());
		assertEquals(ScoringType.Art.HowellPaar, k.getArt());
		assertEquals(4, k.Spieler.size());
		assertEquals("Eva Richter - Frank Meyer", k.Spieler.GetByStartnr(3).GetNamenString(" - "));
		assertEquals(2, k.Durchgaenge.size());
		for (Durchgang d : k.Durchgaenge) {
			assertEquals(4, d.Boards.size());
			for (Board b : d.Boards)
				assertTrue(b.Initdeal && b.Results.size() == 2, "board " + b.Nr);
			assertEquals(4, d.Durchgangsergebnis.size());
		}
		Board b1 = k.getRndByNr(1).GetBoardObject(1);
		assertEquals("873.KQJ5.T6.JT98", b1.Verteilungen[0]);
		// A pairs result is found by the two pair numbers that played it, here 1 and 2.
		Boardergebnis r = b1.Results.getByPNr(1, 2);
		assertEquals("O:1SA-1", r.Contract);
		assertEquals(2, r.Reizungen.size());
		assertEquals(3, r.Abspiele.size());
		assertEquals(2, k.getRndByNr(2).GetBoardObject(5).Results.getByPNr(1, 3).Reizungen.size());
		// The round 2 penalty on pair 3 is what gives pair 3 its adjustment of -1.0 checked below.
		Strafpunkte pen = k.getRndByNr(2).Strafe.get(0);
		assertEquals(3, pen.PNr);
		assertEquals("Langsames Spiel", pen.Bemerkung);
		assertEquals(-1.0, k.Spieler.GetByStartnr(3).getAdj());
		assertEquals(4, k.Endergebnis.size());
		// Rang is kept as text, so the rank compares as "40".
		assertEquals("40", k.Endergebnis.GetByPNr(3).Rang);
		// the same class alone, and the raw lines
		Klasse alone = DBVDownloadClient.GetCls(1001, 5001);
		assertEquals(4, alone.Spieler.size());
		assertEquals(2, alone.Durchgaenge.size());
		// LoadTur returns the unparsed lines, opening with NAME and closing with END.
		List<String> raw = DBVDownloadClient.LoadTur(1001);
		assertEquals("NAME Clubturnier Frühjahr", raw.get(0));
		assertEquals("END", raw.get(raw.size() - 1));
		// a class name with a quote stays in its quoted field of the class upload line
		alone.setBezeichnung("Paare \"A\"");
		// The pattern takes the fifth field as a quoted run without bare quotes, so it matches
		// only if the upload line encodes the inner quotes; unstringify then has to give the
		// original name back.
		Matcher cls = Pattern.compile("^CLS \\d+ \\d+ \\d+ \"([^\"]*)\" \\d+ ").matcher(alone.GetUploadString());
		assertTrue(cls.find());
		assertEquals("Paare \"A\"", DBVClient.unstringify(cls.group(1)));
	}

	@Test
	void downloadTeamsTournament() throws Exception {
		// The comment names the server's security level for 1002: any login is enough.
		DBVClient.setLoginData("spieler", "karo7"); // SEC 1: any login
		DownloadTurnier t = DBVDownloadClient.GetTur(1002, true);
		assertTrue(t.allowed);
		assertEquals(MinTur.Art.TEAM, t.getTyp());
		Klasse k = t.Klassen.get(0);
		assertEquals(ScoringType.Scoreart.TeamSP25, k.getScoreart());
		assertEquals("Nordlichter", k.Spieler.GetByStartnr(3).Info.Teamname);
		assertEquals(2, k.Durchgaenge.size());
		Durchgang r1 = k.getRndByNr(1);
		assertEquals(2, r1.Matches.size());
		Match m = r1.Matches.getByMtcNr(1);
		assertEquals(1, m.HNr);
		assertEquals(2, m.VNr);
		assertEquals(12.0, m.GetVisitIMPNum(false));
		// Under TeamSP25 the visiting team's 12 IMPs convert to 18 SP.
		assertEquals(18.0, m.getVisitSP(k.getScoreart()));
		assertEquals(1, m.getSegmente().size());
		assertEquals(101, m.getSegmente().get(0).H_PNrNS);
		assertEquals(4, r1.Boards.size());
		assertEquals(4, r1.GetBoardObject(2).Results.size());
		assertEquals(3, r1.GetBoardObject(1).Results.getByPNr(101).Abspiele.size());
		// 101 (home, north-south) played in the open room, 201 in the closed one, as the upload writes it
		assertTrue(r1.GetBoardObject(1).Results.getByPNr(101).isOpen);
		assertFalse(r1.GetBoardObject(1).Results.getByPNr(201).isOpen);
		Strafpunkte pen = k.getRndByNr(2).Strafe.get(0);
		assertEquals(4, pen.PNr);
		assertEquals(2, pen.Match);
		assertEquals(2, k.Endergebnis.get(0).StartNr);
		// The team with start number 2 heads the final result with 28 SP.
		assertEquals(28.0, k.Spieler.GetByStartnr(2).getSSP());
		// a match fetches its segments from its own tournament
		m.getSegmente().clear();
		// After the segments are cleared, Initialize loads them again from the match's own
		// tournament.
		m.Initialize();
		assertEquals(1, m.getSegmente().size());
	}

	@Test
	void refusedAndUnknownTournaments() throws Exception {
		// Without a login the download still succeeds but is marked not allowed and carries no
		// classes.
		DownloadTurnier refused = DBVDownloadClient.GetTur(1002, true); // SEC 1 without a login
		assertFalse(refused.allowed);
		assertEquals("Teamturnier Herbst", refused.getName());
		assertTrue(refused.Klassen.isEmpty());
		assertThrows(DBVPermissionException.class, () -> DBVDownloadClient.LoadTur(1002));
		assertThrows(DBVNotExistingException.class, () -> DBVDownloadClient.GetTur(9999, true));
		assertThrows(DBVNotExistingException.class, () -> DBVDownloadClient.GetCls(1001, 9999));
		assertThrows(DBVNotExistingException.class, () -> DBVTurnierClient.LoadTurIndex(9999));
		// a class update of a tournament that the server no longer shows
		DBVClient.setLoginData("spieler", "karo7");
		DownloadTurnier t = DBVDownloadClient.GetTur(1002, true);
		// Clearing the login after a permitted download makes the later class update fail with a
		// permission error.
		DBVClient.Username = "";
		DBVClient.Password = "";
		assertThrows(DBVPermissionException.class, () -> t.updateKlasse(1));
	}

	/** A line that can't be read is returned as an error, both on a whole download and on an update. */
	@Test
	void unreadableLinesAreReported() throws Exception {
		List<String> raw = new ArrayList<>(DBVDownloadClient.LoadTur(1001));
		// An unreadable line is put right after NAME; Initialize returns it as a message instead
		// of throwing.
		raw.add(1, "BOA kaputt");
		DownloadTurnier t = new DownloadTurnier(1001);
		assertTrue(Arrays.stream(t.Initialize(raw, true)).anyMatch(l -> "BOA kaputt".equals(l.usermessage)));
		assertTrue(Arrays.stream(t.initializeUpdate(new ArrayList<>(List.of("RND kaputt", "END")), 1, 1))
				.anyMatch(l -> "RND kaputt".equals(l.usermessage)));
	}

	@Test
	void indexAndSingleElements() throws Exception {
		List<String> index = DBVTurnierClient.LoadTurIndex(1001);
		// The class line is the last one before END in the index.
		assertTrue(index.get(index.size() - 2).startsWith("CLS 5001 1 \"Paare\" "));
		assertEquals("END", index.get(index.size() - 1));
		DownloadTurnier ids = new DownloadTurnier();
		DBVTurnierClient.InitTurIDs(ids, 1001);
		// The ID string holds the tournament number, then class number 1 mapped to class ID 5001.
		assertEquals("T:1001;1:5001;", ids.GetSaveIDString());
		// the cup's class has no round in the index; it is kept all the same
		DownloadTurnier cup = new DownloadTurnier(1003);
		// initIndex builds classes from the index alone, keeping the cup's class though no round
		// follows it.
		cup.initIndex();
		assertEquals("Pokal", cup.getKlasseByNr(1).getBezeichnung());
		assertEquals(ScoringType.Art.PokalKO, cup.getKlasseByNr(1).getArt());
		List<String> boa = DBVTurnierClient.GetElement(1001, "BOA", new String[] { "5001", "1", "1" });
		assertEquals(3, boa.size());
		// GetElement takes the element type and its keys (class 5001, round 1, board 1) and
		// returns three lines, the BOA line in the middle.
		assertTrue(boa.get(1).startsWith("BOA 5001 1 1 ") && boa.get(1).contains(" 3 4 0 0 0 20 "));
		assertEquals("END", boa.get(2));
	}

	@Test
	void classUpdate() throws Exception {
		DownloadTurnier t = DBVDownloadClient.GetTur(1003, true); // the cup, still running in round 1
		Klasse k = t.getKlasseByNr(1);
		assertEquals(1, k.Flag);
		// what the caller holds is out of date
		k.getRndByNr(1).Matches.getByMtcNr(2).setIMP("0", "0");
		k.Scorezeit = null;
		t.setLive(MinTur.Status.Beendet);
		t.updateKlasse(1);
		k = t.getKlasseByNr(1);
		Match m = k.getRndByNr(1).Matches.getByMtcNr(2);
		assertEquals(28.0, m.GetHomeIMPNum(true));
		assertEquals(52.0, m.GetVisitIMPNum(false));
		assertEquals(2, k.getRndByNr(1).Matches.size());
		assertNotNull(k.Scorezeit);
		assertEquals(MinTur.Status.Aktiv, t.getLive());
	}
}
