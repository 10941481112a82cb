package de.fenvarex.turnier.downloaduploadbridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fenvarex.DBVClient;
import de.fenvarex.StandIn;
import de.fenvarex.turnier.download.DBVDownloadClient;
import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.IUploadable;
import de.fenvarex.turnier.upload.IUplTeilnehmerUnit;
import de.fenvarex.turnier.upload.UplCSVInterpreter;
import de.fenvarex.turnier.upload.UplTurnier;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** A downloaded tournament turned into an UplTurnier holding the same data. */
class DT_UplT_ConverterTest {
	static StandIn server;

	@BeforeAll
	static void start() throws Exception {
		server = new StandIn().start();
		DBVClient.setLoginData("tester", "geheim");
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	/** The lines a class uploads, with its CLS head. */
	static TreeSet<String> lines(IKlasse k, List<IUploadable> parts) {
		// A TreeSet compares the lines regardless of their order; a line that occurs twice counts
		// once.
		TreeSet<String> ret = new TreeSet<>();
		ret.add(k.getUploadString());
		for (IUploadable u : parts)
			ret.add(u.getUploadString());
		return ret;
	}

	/** A DBV CSV file, uploaded, downloaded and converted back: the same CSV and the same upload lines. */
	@ParameterizedTest
	@ValueSource(strings = { "paare.csv", "teams.csv" })
	void csvUploadDownloadConvert(String file) throws Exception {
		// The path is relative to the working directory.
		Path csv = Path.of("src/test/resources/upload", file);
		UplTurnier read = UplCSVInterpreter.getByCSV(csv.toString());
		IKlasse k = read.getKlassen().get(0);
		List<IUploadable> parts = new ArrayList<>(k.getUPLList());
		IUplTeilnehmerUnit in = parts.stream().filter(u -> u instanceof IUplTeilnehmerUnit t && t.getStartnr() == 2)
				.map(IUplTeilnehmerUnit.class::cast).findFirst().get(); // its flag names the players whose names are not shown
		// An empty error list means the upload was accepted, which gives the tournament the ID
		// used below.
		assertEquals(List.of(), read.upload(true, false).stream().map(e -> e.message).toList()); // as it was read

		UplTurnier back = DT_UplT_Converter.getFromTurnier(DBVDownloadClient.GetTur(read.getID(), true));
		// The file's first line starting with "0," after a line break carries no ID; it is
		// compared with the assigned ID in that place.
		assertEquals(Files.readString(csv).replaceFirst("\n0,", "\n" + read.getID() + ","), back.getCSV());
		// The upload lines are only compared after prepareToUpload.
		back.prepareToUpload();
		IKlasse kb = back.getKlassen().get(0);
		assertEquals(read.getUploadString(), back.getUploadString());
		// a teams board result also names its room (",1" open, ",0" closed), which the CSV does not carry
		assertEquals(lines(k, parts), new TreeSet<>(lines(kb, kb.getUPLList()).stream()
				.map(l -> l.replaceFirst("^(BOA .* \\d+),[01]$", "$1")).toList()));
		IUplTeilnehmerUnit tu = kb.getByStartNr(2);
		for (int i = 0; i < tu.getAnzSpieler(); i++)
			assertEquals(!in.getFlag().contains("" + (i + 1)), tu.getSpieler(i).showName());
		// The uploaded tournament is deleted, since the same server also serves the next CSV file.
		read.delete();
	}

	/** A teams tournament of the server: class flags, team infos, the penalty's match and segment, contracts. */
	@Test
	void teamsFromServer() {
		UplTurnier t = DT_UplT_Converter.getFromTurnier(DBVDownloadClient.GetTur(1002, true));
		IKlasse k = t.getKlassen().get(0);
		t.prepareToUpload();
		TreeSet<String> l = lines(k, k.getUPLList());
		// Each expected line must appear exactly; on failure, the lines of the same kind are
		// shown.
		for (String line : List.of("CLS 5002 1002 1 \"Teams\" 2 T 1 1 4 0 1 1 0 \"PelmeTra\" 2025-10-04 20:50:00",
				"TEA 5002 2 \"Rheinblick\" 8 \"Eva Richter\" 0 \"\" 0 \"\"", "PEN 5002 2 4 (2 1) 0 10 0 Zu spät angetreten"))
			assertTrue(l.contains(line), l.stream().filter(x -> x.startsWith(line.substring(0, 4))).toList().toString());
		// the server's contract "O:2SA-1" in the form the client writes it
		assertTrue(l.stream().anyMatch(x -> x.startsWith("BOA 5002 2 6 6 2 1 101 302 ") && x.contains(" \"E:2N-1\" ")));
	}
}
