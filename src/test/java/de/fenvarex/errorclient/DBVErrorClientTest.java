/*
 * Tests DBVClient.logError and DBVErrorClient against the server's error log and tournament log.
 * Each test logs in as tester, who may read and delete the logs, while the last test shows that
 * spieler may not. The server data already holds two error entries, so the errors reported in the
 * first test get ids 3 and 4, and deleting one does not renumber the rest.
 */
package de.fenvarex.errorclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fenvarex.DBVClient;
import de.fenvarex.DBVError.ErrorType;
import de.fenvarex.DBVException;
import de.fenvarex.DBVLogable;
import de.fenvarex.DBVPermissionException;
import de.fenvarex.StandIn;
import de.fenvarex.UploadableException;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Report errors (LOGERR), list, read and delete the error logs, read the tournament log. */
class DBVErrorClientTest {
	@RegisterExtension
	final StandIn server = new StandIn();

	/**
	 * Runs after StandIn's beforeEach, so the login survives the reset.
	 */
	@BeforeEach
	void logIn() throws Exception {
		DBVClient.setLoginData("tester", "geheim");
	}

	@Test
	void reportedErrorsAreListedUntilDeleted() {
		// Newline, quotes and the ampersand check that message and usermessage come back
		// unchanged, as compared below.
		DBVLogable parse = new DBVLogable("Zeile 1\nZeile \"2\"", DBVLogable.ParseType.MainRes, 1001, 5001, 2, 3, -1);
		parse.usermessage = "Er sagte \"nein\" & ging";
		// true means the error was sent.
		assertTrue(DBVClient.logError(parse, DBVClient.Interface.iOS));
		// Sent through the Android interface; it comes back as entry 4 with the server text as
		// message and the user text as usermessage.
		new UploadableException(ErrorType.UPLOADERROR, "FAIL: BAD FORMAT", "Hochladen fehlgeschlagen", 1002)
				.tryUpload(DBVClient.Interface.Android);
		// only the types the server logs are sent
		assertFalse(DBVClient.logError(new DBVLogable(ErrorType.PERMISSION, "nicht erlaubt"), DBVClient.Interface.NORMAL));

		DownloadLogable[] errs = DBVErrorClient.getErrors();
		// Two entries from the data plus the two just sent.
		assertEquals(4, errs.length);
		assertEquals("java.lang.NumberFormatException: For input string: \"x\"", errs[1].message);
		DownloadLogable p = errs[2];
		// Entry 3 carries tester's DBV number 10001, the parse details and the iOS interface.
		assertEquals("3 10001 PARSEERROR MainRes 1001 5001 2 3 iOS", p.ID + " " + p.dbvnr + " " + p.type.name() + " "
				+ p.parsespec.getReadableString() + " " + p.turnierID + " " + p.kl + " " + p.rnd + " " + p.arg + " " + p.interf);
		assertEquals("Er sagte \"nein\" & ging", p.usermessage);
		assertEquals("Zeile 1\nZeile \"2\"", p.message);
		DownloadLogable u = errs[3];
		assertEquals("4 UPLOADERROR 1002 Android Hochladen fehlgeschlagen FAIL: BAD FORMAT",
				u.ID + " " + u.type.name() + " " + u.turnierID + " " + u.interf + " " + u.usermessage + " " + u.message);

		DBVErrorClient.deleteLog(3);
		errs = DBVErrorClient.getErrors();
		// Ids keep their values after a delete: 1, 2 and 4 remain, in order.
		assertEquals("1 2 4", errs[0].ID + " " + errs[1].ID + " " + errs[2].ID);
		// an unknown (or already deleted) id
		assertThrows(DBVClient.DBVResponseException.class, () -> DBVErrorClient.deleteLog(3));
	}

	@Test
	void errorFileAndTournamentLogWithFilters() throws Exception {
		// The error log is one text with a line per entry, beginning with date, time, DBV number,
		// type and tournament.
		String file = DBVErrorClient.getErrorLog();
		assertTrue(file.startsWith("2025-03-12 22:41:07 DBV 10001 type 4 tournament 1001: "), file);
		assertTrue(file.contains("\n2025-10-05 08:12:30 DBV 10006 type 3 tournament 1002: "), file);

		// All filters null means no filter: five entries.
		assertEquals(5, DBVErrorClient.getLogs(null, null, null, null, null, null).length);
		// Filters combine: tournament, user, act and specification together leave one entry.
		DownloadTurLog[] cls = DBVErrorClient.getLogs(1001L, "tester", null, null, 1, "CLS");
		assertEquals(1, cls.length);
		assertEquals("tester 1 CLS 1001 5001", cls[0].getUser() + " " + cls[0].getAct() + " " + cls[0].getSpecification()
				+ " " + cls[0].getTurid() + " " + cls[0].getClsid());
		assertEquals(1, DBVErrorClient.getLogs(null, "spieler", null, null, 2, null).length);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		DownloadTurLog[] span = DBVErrorClient.getLogs(null, null, df.parse("2025-05-01 00:00"), df.parse("2025-10-04 21:05"),
				null, null);
		// Within the time span the expected order lists tournament 1003 before 1002.
		assertEquals("1003 1002", span[0].getTurid() + " " + span[1].getTurid());
		assertEquals(2, span.length);
	}

	@Test
	void onlyAdminsReadAndDeleteErrorLogs() {
		DBVClient.setLoginData("spieler", "karo7");
		// getErrors fails with the general DBVException, the other two with the narrower
		// DBVPermissionException.
		assertThrows(DBVException.class, DBVErrorClient::getErrors);
		assertThrows(DBVPermissionException.class, DBVErrorClient::getErrorLog);
		assertThrows(DBVPermissionException.class, () -> DBVErrorClient.deleteLog(1));
	}
}
