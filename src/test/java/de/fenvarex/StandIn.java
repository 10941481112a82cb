package de.fenvarex;

import dbvserver.DBVServerStub;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Startet für einen Test die Attrappe des Ergebnisservers mit ihren mitgelieferten Daten
 * und richtet den Client auf sie aus.
 */
public final class StandIn implements AutoCloseable {
	private final DBVServerStub server;

	public StandIn() throws IOException {
		this.server = new DBVServerStub(Path.of("stubs/dbvserver/data"));
		DBVClient.setConnectionProperties("localhost", this.server.start(0), false);
	}

	@Override
	public void close() {
		this.server.stop();
	}
}
