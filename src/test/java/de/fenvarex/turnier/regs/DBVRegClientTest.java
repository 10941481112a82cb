package de.fenvarex.turnier.regs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fenvarex.DBVClient;
import de.fenvarex.StandIn;
import de.fenvarex.turnier.ITeilnehmerUnitFactory;
import de.fenvarex.turnier.download.TeilnehmerUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Registrations are found, read, created, added to and deleted from. */
class DBVRegClientTest {
	/**
	 * Creates the player units that the client fills when it parses registrations.
	 */
	private static final ITeilnehmerUnitFactory FAC = TeilnehmerUnit::new;
	@RegisterExtension
	final StandIn server = new StandIn();

	/**
	 * Each test starts logged in as tester.
	 */
	@BeforeEach
	void logIn() throws Exception {
		DBVClient.connect("tester", "geheim");
	}

	@Test
	void findsAndReadsRegistrations() {
		RegTurnier r = DBVRegClient.GetRegs(501, FAC);
		assertEquals("Paarturnier Sommer", r.Name);
		assertEquals("2025-06-14 14:00", r.Beginn);
		RegKlasse offen = r.Klassen.get(0);
		assertEquals(2, offen.Anmeldungen.size());
		Anmeldung spaet = offen.Anmeldungen.get(1);
		assertEquals(702, spaet.ID);
		assertEquals("Kommen etwas später", spaet.Bemerkung);
		assertEquals("Frank Meyer", spaet.Spieler.getSpieler(1).getName());
		assertEquals(10006, spaet.Spieler.getSpieler(1).getDBVNr());
		assertEquals("", spaet.Spieler.getTeamname());
		assertEquals(1, r.Klassen.get(1).Anmeldungen.get(0).Gesucht);

		// GetRegInfo brings the classes without their entries, but names the tester's own entry in
		// OwnReg.
		RegTurnier info = DBVRegClient.GetRegInfo(501, FAC);
		assertEquals("Einsteiger", info.Klassen.get(1).Bezeichnung);
		assertTrue(info.Klassen.get(0).Anmeldungen.isEmpty());
		assertEquals("701", info.OwnReg);

		// Lowercase "sommer" finds "Paarturnier Sommer", so the search ignores case.
		assertEquals(501, DBVRegClient.Search("sommer", FAC)[0].ID);
	}

	@Test
	void createsRegistrationAddsAndDeletesEntry() {
		RegTurnier t = new RegTurnier();
		t.Name = "Herbstpaare";
		t.Club = 1234;
		t.Beginn = "2025-10-04 15:00";
		t.Bemerkung = "";
		t.Modus = "Paare";
		for (int nr = 1; nr <= 2; nr++) {
			RegKlasse k = new RegKlasse();
			k.Nr = nr;
			k.Bezeichnung = "Klasse " + nr;
			k.MaxPpPU = 2;
			t.Klassen.add(k);
		}
		// With true a new registration is created, and the server's IDs are written back into t
		// and its classes.
		assertTrue(DBVRegClient.NewReg(t, true));
		assertEquals(502, t.ID);
		assertEquals(604, t.Klassen.get(1).ID);

		Anmeldung a = new Anmeldung();
		// 604 is the ID that the server gave the second class on creation.
		a.KlID = 604;
		a.Bemerkung = ""; // like the team name and the flag: left empty
		a.Spieler = FAC.create();
		// The players are given only by DBV number; the second, 10013, comes back from the server
		// named Monika Krüger.
		a.Spieler.addSpieler("", "10001", true);
		a.Spieler.addSpieler("", "10013", true);
		DBVRegClient.AddReg(a, true);
		RegTurnier[] club = DBVRegClient.FindClubRegTurs(1234, false, FAC);
		// In the club's list the new registration comes second, after 501.
		assertEquals(502, club[1].ID);
		assertEquals("Klasse 2", club[1].Klassen.get(1).Bezeichnung);
		Anmeldung got = DBVRegClient.GetRegs(502, FAC).Klassen.get(1).Anmeldungen.get(0);
		assertEquals("Monika Krüger", got.Spieler.getSpieler(1).getName());

		Anmeldung[] own = DBVRegClient.FindOwnRegs(FAC); // tester plays in 701 and in the new one
		assertEquals(2, own.length);
		assertEquals(701, own[0].ID);
		assertEquals(1234, own[0].Clubnr);
		assertEquals("2025-06-14 14:00", own[0].Beginn);
		assertEquals("Offene Klasse", own[0].KlBezeichnung);
		assertEquals("Bernd Keller", own[0].Spieler.getSpieler(1).getName());
		assertEquals(got.ID, own[1].ID);
		assertEquals(502, own[1].TurID);
		assertEquals("", own[1].Bemerkung);
		assertEquals("Klasse 2", own[1].KlBezeichnung);

		t.Name = "Herbstpaare 2025";
		// With false the existing registration 502 is changed instead of a new one created; it
		// still has two classes.
		assertTrue(DBVRegClient.NewReg(t, false));
		assertEquals("Herbstpaare 2025", DBVRegClient.GetRegInfo(502, FAC).Name);
		assertEquals(2, DBVRegClient.GetRegInfo(502, FAC).Klassen.size());

		// Takes the class ID and the entry ID.
		DBVRegClient.DelReg(604, got.ID);
		assertTrue(DBVRegClient.GetRegs(502, FAC).Klassen.get(1).Anmeldungen.isEmpty());
		// Only registration 701 remains among the tester's own.
		assertEquals(1, DBVRegClient.FindOwnRegs(FAC).length);
		// deleting it again is refused as the server's answer, not as a broken connection
		assertThrows(DBVClient.DBVResponseException.class, () -> DBVRegClient.DelReg(604, got.ID));
	}

	@Test
	void refusalsKeepTheServersAnswer() {
		assertThrows(DBVClient.DBVResponseException.class, () -> DBVRegClient.GetRegs(599, FAC));
		Anmeldung a = new Anmeldung();
		a.KlID = 699;
		a.Bemerkung = "";
		a.Spieler = FAC.create();
		// Adding to an unknown class, here with no players, is refused by the server.
		assertThrows(DBVClient.DBVResponseException.class, () -> DBVRegClient.AddReg(a, true));

		DBVClient.connect("spieler", "karo7"); // not the creator of registration 501
		RegTurnier fremd = DBVRegClient.GetRegInfo(501, FAC);
		fremd.Name = "Übernommen";
		// A refused change makes NewReg return false rather than throw, and the stored name stays
		// as it was.
		assertFalse(DBVRegClient.NewReg(fremd, false));
		assertEquals("Paarturnier Sommer", DBVRegClient.GetRegInfo(501, FAC).Name);
	}
}
