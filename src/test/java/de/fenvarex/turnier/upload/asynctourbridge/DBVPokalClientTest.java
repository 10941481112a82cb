/*
 * Tests the cup client against a StandIn registered as a JUnit extension; logIn connects as the
 * managing user before every test. playedFinal builds a standalone class holding one played round.
 * cupWithFinal downloads cup 1003 with its participants, attaches that round to class 1 and
 * registers the played teams as cup teams. The upload and refusal tests start from that cup, and
 * later downloads show what the server stored.
 */
package de.fenvarex.turnier.upload.asynctourbridge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.fenvarex.DBVClient;
import de.fenvarex.DBVPermissionException;
import de.fenvarex.MinClub;
import de.fenvarex.MinTur;
import de.fenvarex.StandIn;
import de.fenvarex.turnier.DBVNotExistingException;
import de.fenvarex.turnier.ITeilnehmerUnit;
import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.upload.IBoard;
import de.fenvarex.turnier.upload.IBoardRes;
import de.fenvarex.turnier.upload.IDurchgang;
import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.IMatch;
import de.fenvarex.turnier.upload.ISegment;
import de.fenvarex.turnier.upload.ITurnierRes;
import de.fenvarex.turnier.upload.IUplTeilnehmerUnit;
import de.fenvarex.turnier.upload.UplTurnier;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Cup (Pokal) tournaments: the open ones, download, participants, ids, and the upload of a played round. */
class DBVPokalClientTest {
	/**
	 * An instance field: JUnit makes a new test instance per method, so each test gets its own
	 * StandIn object.
	 */
	@RegisterExtension
	final StandIn server = new StandIn();

	@BeforeEach
	void logIn() throws Exception {
		// Connects as the user who manages the cup. refusalsAndStrangers switches to a player
		// later.
		DBVClient.connect("tester", "geheim");
	}

	/** The final, played apart from the cup: its teams 1 and 4, one match of two segments on two boards, and its result. */
	private static IKlasse playedFinal() {
		IKlasse k = new UplTurnier().createKlasse(1);
		k.setScoringType(new ScoringType("P", 0));
		String[][] teams = { { "1", "Am Main I", "Anna Schmidt", "10001", "Bernd Keller", "10002" },
				{ "4", "Am Main II", "Monika Krüger", "10013", "Norbert Schulz", "10014" } };
		for (String[] t : teams) {
			IUplTeilnehmerUnit tu = k.createTUnit(Integer.parseInt(t[0]));
			tu.setTeamname(t[1]);
			// Each array has six entries. For i = 2 and 4 a name and number are read; for i = 6 to
			// 16 the index passes the end, so an empty player with number "0" is added.
			for (int i = 2; i < 18; i += 2) // eight places, the last six empty
				tu.addSpieler(i < t.length ? t[i] : "", i < t.length ? t[i + 1] : "0", true);
		}
		IDurchgang d = k.createDurchgang(1);
		IMatch m = d.createMatch(0);
		m.setTeamNr(1, 4);
		m.setIMP(31, 12, 20, 0);
		m.setAnzSegmente(2);
		// One segment with one board per pass: segment s starts at board 10 + s (11, then 12). The
		// upload test expects the server to renumber these from 1.
		for (int s = 1; s <= 2; s++) {
			ISegment seg = m.createSegment();
			seg.setNr(s);
			seg.setOpenPlyPos(1, 1, 2, 2);
			seg.setClosedPlyPos(1, 1, 2, 2);
			seg.setPNr(101, 102, 401, 402);
			seg.setBoard1(10 + s);
			seg.setAnzBoards(1);
			IBoard b = d.createBoard(s, 10 + s, (byte) 0, (byte) s);
			b.setDist(new String[] { "AKQJ.T98.765.432", "T98.765.432.AKQJ", "765.432.AKQJ.T98", "432.AKQJ.T98.765" });
			b.setPar("");
			b.setDD("");
			IBoardRes r = b.createBrdRes();
			r.setPNrNO(101, 401);
			r.setContract("N:3SA+1");
			r.setScoreNS(430);
			// Board 2 gets -2.5 IMPs so the upload test can check that the half survives. It reads
			// back as -25.
			r.setIMP(s == 1 ? 10 : -2.5);
			// One round result per pass: team 1 with 31 points at rank 1, and team 4 with 12
			// points at rank 2.
			ITurnierRes res = d.createDuRes();
			res.setStNr(s == 1 ? 1 : 4);
			res.setSpieler(new int[] { 1, 2 });
			res.setRang(s, 0);
			res.setPunkte(s == 1 ? 31 : 12);
		}
		return k;
	}

	/** Downloads the cup with its teams and adds the played final to it as round 2. */
	private static PTurnier cupWithFinal() {
		// getFromID leaves class 1 without teams, so getTeilnehmer loads them before the played
		// teams are checked against them.
		PTurnier cup = DBVPokalClient.getFromID(1003);
		DBVPokalClient.getTeilnehmer(cup, 1);
		IKlasse played = playedFinal();
		// The played round is attached to cup class 1, and the later download finds it as round 2.
		cup.addKlasseToKlasse(played, 1, cup.new RndAddInfo(1, 2));
		for (ITeilnehmerUnit tu : played.getTeilnehmer()) {
			PokalTU team = new PokalTU(cup.getByNr(1), tu, played.getID(), played.getTurnier());
			// canAddPTU's answer is passed straight to addPTU. For a unit whose number and players
			// are unknown it gives -1.
			cup.addPTU(team, 1, cup.canAddPTU(team, 1));
		}
		return cup;
	}

	@Test
	void findsAndDownloadsOpenCups() {
		MinClub verband = new MinClub();
		verband.Nr = -3;
		MinTur[] open = DBVPokalClient.getOpenTurs(verband);
		assertEquals(1, open.length);
		assertEquals(1003, open[0].getID());
		assertEquals("Verbandspokal Mitte 2025", open[0].getName());
		assertEquals(MinTur.Status.Aktiv, open[0].getLive());

		PKlasse pokal = DBVPokalClient.getTur(1003).getByNr(1);
		assertEquals(5003, pokal.getID());
		assertEquals("Nordgäste", pokal.getSpieler()[2].getTeamname());
		List<IMatch> runde1 = pokal.getRndByNr(1).getMatches();
		assertEquals(2, runde1.size());
		assertEquals(4, runde1.get(1).getVisitNr());
		assertEquals(1, runde1.get(1).getSegments().size());
		assertEquals(1, DBVPokalClient.GetCls(1003, 5003).getDurchgaenge().size());

		PTurnier index = DBVPokalClient.getFromID(1003);
		// The index download holds no teams until getTeilnehmer is called.
		assertEquals(0, index.getByNr(1).getSpieler().length);
		DBVPokalClient.getTeilnehmer(index, 1);
		assertEquals("Olga Neumann", index.getByNr(1).getSpieler()[3].getSpieler(2).getName());
		assertArrayEquals(new int[] { 1, 2 }, DBVPokalClient.getIDs(1003, 5003).getRndInfo(1).getMatches());
		assertArrayEquals(new int[] { 1, 2 }, DBVPokalClient.getTurNumbers(1003, 5003, 1).getMatches());
	}

	@Test
	void uploadsPlayedRoundIntoCup() {
		// An empty list means the server accepted the whole round.
		assertEquals(List.of(), cupWithFinal().Upload());

		PDurchgang finale = DBVPokalClient.getTur(1003).getByNr(1).getRndByNr(2);
		IMatch m = finale.getMatches().get(0);
		assertEquals(1, m.getHomeNr());
		assertEquals(4, m.getVisitNr());
		assertEquals(2, m.getSegments().size());
		// Segment 2 was built starting at board 12. After upload the round's boards are numbered 1
		// and 2, so it starts at 2.
		assertEquals(2, m.getSegments().get(1).getBoard1());
		assertEquals(2, finale.getBoards().size());
		assertEquals(-25, finale.getBoards().get(1).getBoardRes().get(0).getIMP()); // half IMPs kept
		// The rank 2 set on team 4's round result reads back as 20.
		assertEquals(20, finale.getDuRes().get(1).getRang());
		assertEquals(4, finale.getDuRes().get(1).getStNr());
		RndIDInformation.RndInfo nummern = DBVPokalClient.getTurNumbers(1003, 5003, 2); // new numbers: matches from 0, boards from 1
		assertArrayEquals(new int[] { 0 }, nummern.getMatches());
		assertArrayEquals(new int[] { 1, 2 }, nummern.getBoards());
	}

	/** A played round taken into the cup keeps its segments' pair numbers until its teams are numbered. */
	@Test
	void playedRoundKeepsPairNumbers() {
		PTurnier cup = DBVPokalClient.getFromID(1003);
		cup.addKlasseToKlasse(playedFinal(), 1, cup.new RndAddInfo(1, 2));
		// No team has been registered yet, so the segment still shows the numbers set in
		// playedFinal: home 101,102 and visitors 401,402.
		assertEquals("101,102;401,402", cup.getByNr(1).getRndByNr(2).getMatches().get(0).getSegments().get(0).getPNrs());
	}

	@Test
	void refusalsAndStrangers() {
		assertThrows(DBVNotExistingException.class, () -> DBVPokalClient.getTur(999));
		assertThrows(DBVNotExistingException.class, () -> DBVPokalClient.GetCls(1003, 5999));

		PTurnier cup = cupWithFinal();
		IUplTeilnehmerUnit fremd = playedFinal().createTUnit(9); // neither its number nor its players are in the cup
		fremd.addSpieler("Renate Jung", "10017", true);
		// -1 means the cup refuses the unit.
		assertEquals(-1, cup.canAddPTU(new PokalTU(cup.getByNr(1), fremd, -1, 0), 1));

		DBVClient.connect("spieler", "karo7"); // plays in the cup, but does not manage it
		assertThrows(DBVPermissionException.class, cup::Upload);
		// The refused upload leaves round 2 without any matches on the server.
		assertEquals(0, DBVPokalClient.getTurNumbers(1003, 5003, 2).getMatches().length);
	}
}
