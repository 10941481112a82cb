/*
 * Checks DBVClient's login paths against the server that the StandIn extension starts before each
 * test with empty Username and Password, so every test begins logged out. testConnect only answers
 * whether credentials are accepted, setLoginData stores them and throws when they are refused,
 * connect needs stored credentials, and mayConnect also works without them.
 */
package de.fenvarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Log in to the results server (its stand-in); a wrong login is refused. */
class LoginTest {
	/**
	 * StandIn runs as a per-test extension, so each test gets a fresh server and cleared login
	 * data, and a login from one test cannot carry over into the next.
	 */
	@RegisterExtension
	final StandIn server = new StandIn();

	@Test
	void logIn() throws Exception {
		assertTrue(DBVClient.testConnect("spieler", "karo7"));
		// The stored credentials are the ones the no-argument connect and mayConnect use next.
		DBVClient.setLoginData("tester", "geheim");
		ConnectionManager c = DBVClient.connect();
		assertTrue(c.isLoggedIn());
		c.closeConnSafely();
		c = DBVClient.mayConnect();
		assertTrue(c.isLoggedIn());
		c.closeConnSafely();
		// This overload returns a boolean and, as the next line checks, takes the given name as
		// the current Username.
		assertTrue(DBVClient.connect("spieler", "karo7"));
		assertEquals("spieler", DBVClient.Username);
	}

	@Test
	void wrongLoginIsRefused() throws Exception {
		assertFalse(DBVClient.testConnect("tester", "falsch"));
		assertFalse(DBVClient.testConnect("niemand", "geheim"));
		// without login data: connect refuses, mayConnect goes on without a login
		assertThrows(DBVClient.DBVWrongLoginException.class, DBVClient::connect);
		ConnectionManager c = DBVClient.mayConnect();
		assertFalse(c.isLoggedIn());
		c.closeConnSafely();
		assertThrows(DBVClient.DBVWrongLoginException.class, () -> DBVClient.setLoginData("tester", "falsch"));
		// A refused setLoginData leaves Username null, not the empty string StandIn set.
		assertNull(DBVClient.Username);
		assertThrows(DBVClient.DBVWrongLoginException.class, DBVClient::connect);
		// a refused login leaves the lookups that need none working
		c = DBVClient.mayConnect();
		assertNotNull(c);
		assertFalse(c.isLoggedIn());
		c.closeConnSafely();
		// A known user with a wrong password throws here, while testConnect returns false for the
		// same kind of case.
		assertThrows(DBVClient.DBVWrongLoginException.class, () -> DBVClient.connect("spieler", "geheim"));
	}
}
