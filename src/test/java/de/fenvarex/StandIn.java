package de.fenvarex;

import dbvserver.DBVServerStub;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Startet für einen Test die Attrappe des Ergebnisservers mit ihren mitgelieferten Daten und richtet
 * den Client ohne Anmeldung auf sie aus: als {@code @RegisterExtension} für jeden Test, sonst mit
 * {@link #start()} und {@link #close()}.
 */
public final class StandIn implements BeforeEachCallback, AfterEachCallback, AutoCloseable {
	private DBVServerStub server;

	public StandIn start() throws IOException {
		// The data path resolves against the working directory, so the tests run from the project
		// root.
		this.server = new DBVServerStub(Path.of("stubs/dbvserver/data"));
		// Port 0 lets the stub take a free port, and the client is pointed at the port it returns.
		DBVClient.setConnectionProperties("localhost", this.server.start(0), false);
		// Empty login data, so no earlier test's login carries over.
		DBVClient.Username = "";
		DBVClient.Password = "";
		return this;
	}

	@Override
	public void beforeEach(ExtensionContext context) throws IOException {
		start();
	}

	@Override
	public void afterEach(ExtensionContext context) {
		close();
	}

	@Override
	public void close() {
		this.server.stop();
		DBVClient.Username = "";
		DBVClient.Password = "";
	}
}
