package de.fenvarex.turnier.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** DBV CSV read by UplCSVInterpreter and written by getCSV. */
class UplCSVInterpreterTest {
	/**
	 * The path is relative to the working directory, so these tests must run from the project
	 * root.
	 */
	static final Path DIR = Path.of("src/test/resources/upload");

	/** Every field of a pairs and a teams file is read and written back unchanged. */
	@ParameterizedTest
	@ValueSource(strings = { "paare.csv", "teams.csv" })
	void readsAndWritesBackEveryField(String file) throws Exception {
		List<String> lines = Files.readAllLines(DIR.resolve(file));
		// The same file is read twice: as raw lines to compare with, and as a parsed tournament.
		UplTurnier t = UplCSVInterpreter.getByCSV(DIR.resolve(file).toString());
		// tournament and class head as UplTurnier.getCSV writes them (the class flags scored=1, checked=0 and back)
		assertEquals(lines.subList(0, 6), Arrays.asList(t.getCSV().split("\n")).subList(0, 6));
		// the read elements (players, rounds, matches, segments, deals, board results, penalties, results,
		// bidding, card play) write themselves back as the file has them
		List<String> back = new ArrayList<>();
		// Only the first class is compared, so each test file must hold a single class. getCSV
		// ends each element with a newline, which strip removes.
		for (IUploadable u : t.getKlassen().get(0).getUPLList())
			back.add(u.getCSV().strip());
		// Section headers and other lines starting with # have no element, so they are dropped
		// before comparing.
		assertEquals(lines.subList(6, lines.size()).stream().filter(l -> !l.startsWith("#")).toList(), back);
	}

	/** Loose writing that the reader checks for: a score time without seconds, a contract with blanks and O for East. */
	@Test
	void looseWritingIsNormalised() {
		// 'O: 3 SA +1' must come back as 'E:3N+1', and '2024-03-05 21:30' gains ':00'.
		UplTurnier t = UplCSVInterpreter.getByCSV(new String[] { "#Turniere", "0,1234,'Kurz','2024-03-05',1,'P','0',1,0,''",
				"#Klassen", "1,'A',1,'H',0,1,1,1,'X','2024-03-05 21:30',1,0,0", "#Boards",
				"1,1,1,0,1,1,2,1,2,'O: 3 SA +1','!S4',-430,1,0,20,0,-1,'','','1',0,0" });
		IKlasse k = t.getKlassen().get(0);
		assertTrue(k.getCSV().contains("'2024-03-05 21:30:00',1,0,0"), k.getCSV());
		assertEquals("1,1,1,0,1,1,2,1,2,'E:3N+1','!S4',-430,1,0,20,0,-1,'','','1',0,0\n", k.getUPLList().get(0).getCSV());
	}

	/** An unknown section and a line that does not fit its section give DBVCSVException naming the line. */
	@Test
	void unknownSectionAndBadLineAreRefused() {
		// An unknown section header is refused, and the message must contain the offending line.
		DBVCSVException e = assertThrows(DBVCSVException.class,
				() -> UplCSVInterpreter.getByCSV(new String[] { "#Spielplan", "1,2,3" }));
		assertTrue(e.getMessage().contains("1,2,3"), e.getMessage());
		// A known section with a line that does not fit its fields is refused the same way.
		e = assertThrows(DBVCSVException.class, () -> UplCSVInterpreter.getByCSV(new String[] { "#Durchgang", "1,x" }));
		assertTrue(e.getMessage().contains("1,x"), e.getMessage());
	}
}
