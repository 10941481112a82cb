/*
 * Feeds RealBridge USEBIO XML files from the test resources through RealBridgeToDBVCSV and checks
 * the CSV text it produces. Single files go through convertFile (with null as second argument) and
 * getCSV. Several sessions per class go through convertMultiSessionFiles, with a map from class
 * number to session number to path. assertLines only checks that each expected prefix starts some
 * line, so neither line order nor trailing fields are tested. One test edits an XML file in a
 * temporary folder; another feeds a non-XML file and expects JDOMException.
 */
package de.fenvarex.xmltodbv;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.JDOMException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** RealBridge USEBIO XML to DBV CSV, single and multi-session. */
class RealBridgeToDBVCSVTest {

    private static String file(String name) throws Exception {
        // The file is looked up on the class path under /xmltodbv, and toURI gives a real file
        // path that convertFile can open.
        return Path.of(RealBridgeToDBVCSVTest.class.getResource("/xmltodbv/" + name).toURI()).toString();
    }

    private static String csv(String name) throws Exception {
        return RealBridgeToDBVCSV.convertFile(file(name), null).getCSV();
    }

    /** Each expected text must start one line of the CSV. */
    private static void assertLines(String csv, String... starts) {
        List<String> lines = csv.lines().toList();
        for (String s : starts) {
            // A prefix may match any line, and two prefixes may match the same line.
            assertTrue(lines.stream().anyMatch(l -> l.startsWith(s)), "no line " + s + " in\n" + csv);
        }
    }

    @Test
    void pairsMatchpointEventBecomesDbvCsv() throws Exception {
        assertLines(csv("pairs_mp.xml"),
                "0,17,'Dienstagspaare','2024-03-12',1,'P',",
                // class: Howell pairs, matchpoints, 2 tables, top 2, program from the EVENT
                "1,'',1,'H',0,0,2,2,'RealBridge v2.5',",
                "1,'','Anna Albers',0,'Bernd Busch',0,",
                "4,'','Gerd Graf',0,'Hanna Horn',0,",
                // deal from LIN (N,E,S,W); board 2: dealer E, NS vulnerable
                "1,1,1,0,0,'AKQ2.432.AK2.432','JT9.AKQ.QJT.AKQJ','8765.JT9.987.T98','43.8765.6543.765'",
                "1,2,2,1,1,'AKQ2.432.AK2.432',",
                "1,1,1,0,0,1,3,0,0,'N:4!S=','!HA',420,0,20,0,",
                "1,1,1,0,0,2,4,0,0,'N:4!S-1','!HA',-50,0,0,20,",
                "1,2,2,1,1,1,3,0,0,'Pass','',0,0,20,0,",
                "1,2,2,1,1,2,4,0,0,'E:3N=','!S8',-400,0,0,20,",
                // results: MP summed from the boards, percentage and place from the XML
                "1,'12',10,0,0,'NS',40,10000,0,'E'",
                "3,'12',20,0,0,'EW',0,0,0,'E'",
                // bidding W;N;E;S with the decoded alert, passed-out board, play with winner marks
                "1,1,1,1,\"-;1!S (A);X;2!S\",\"\",\"Forcing\"",
                "1,1,1,2,\"PASS;4!S;PASS;PASS\"",
                "1,2,1,1,\"-;-;PASS;PASS\"",
                "1,1,1,2,\"!H6,!H3,AW!HK,!HT\"",
                "1,2,2,1,\"!S4,W!SA,!S9,A!S8\"");
    }

    @Test
    void crossImpPairsUseTotalsAndSharedPlaces() throws Exception {
        // This is the same first board as in the matchpoint file, but the fields after the score
        // read 100 and -100 here, against 20 and 0 there.
        assertLines(csv("pairs_crossimps.xml"),
                "0,0,'IMP-Paare','2024-03-19',1,'P',",
                "1,'',1,'H',3,0,2,0,'RealBridge v2.5',",
                "1,1,1,0,0,1,3,0,0,'N:4!S=','!HA',420,0,100,-100,",
                // place 1= shared by two, 10 IMPs over 1 board
                "1,'12',11,0,0,'',100,100000,10,'E'",
                "2,'12',31,0,0,'',-100,-100000,10,'E'");
    }

    @Test
    void teamsEventGivesMatchesSegmentsAndBoardImps() throws Exception {
        assertLines(csv("teams.xml"),
                "0,0,'Teamabend','2024-04-05',1,'T',",
                "2,'',1,'T',2,0,2,0,'RealBridge v2.5',",
                "1,'Team Rot','Anna Albers',0,'Bernd Busch',0,'Carla Clausen',0,'Dieter Dorn',0,",
                "2,'Team Blau','Eva Engel',0,",
                // match 1 vs 2: VPs 14.84 : 5.16, IMPs 10 : 2
                "1,1,2,14840,5160,'100','20',2,1,",
                // segment: home pairs 101 (open NS) and 102 (closed EW), visitors 202 and 201
                "1,0,1,'100','20','12','101','34','102','34','202','12','201',",
                "1,1,1,0,0,101,201,0,0,'N:4!S=','!HA',420,",
                "1,2,2,1,1,202,102,0,0,'E:3N-1','!S8',50,0,0,0,0,-1,'','','',-20,-20",
                "1,'1234',10,0,0,'',14840,100,20,'E'",
                "2,'1234',20,0,0,'',5160,20,100,'E'");
    }

    /** Board 2 played at one table only: its other room gets an empty result. */
    @Test
    void teamBoardPlayedAtOneTable(@TempDir Path dir) throws Exception {
        String xml = Files.readString(Path.of(file("teams.xml")));
        // closed is the start of the last TRAVELLER_LINE. open is just past the opening tag of the
        // one before it: its index plus 16, the length of "<TRAVELLER_LINE>".
        int closed = xml.lastIndexOf("<TRAVELLER_LINE>"), open = xml.lastIndexOf("<TRAVELLER_LINE>", closed - 1) + 16;
        // Puts a DIRECTION element of NS first inside the second-to-last traveller line.
        // Everything from the last traveller line up to the closing BOARD tag is dropped, so board
        // 2 keeps one table's result.
        xml = xml.substring(0, open) + "<DIRECTION>NS</DIRECTION>" + xml.substring(open, closed) + xml.substring(xml.indexOf("</BOARD>", closed));
        // The edited text is written into the temporary folder because convertFile takes a path.
        String csv = RealBridgeToDBVCSV.convertFile(Files.writeString(dir.resolve("teams.xml"), xml).toString(), null).getCSV();
        // The closed room of board 2 gets a result line with an empty contract.
        assertLines(csv, "1,0,1,", "1,2,2,1,1,101,201,", "1,2,2,1,1,202,102,0,0,'',");
    }

    @Test
    void individualEventKeepsSinglePlayers() throws Exception {
        assertLines(csv("individual.xml"),
                "0,0,'Einzelturnier','2024-03-26',1,'I',",
                "1,'',1,'I',0,0,2,2,",
                "1,'','Anna Albers',0,'',0,",
                "1,2,2,1,1,3,4,0,0,'E:3N=','!S8',-400,0,0,20,",
                "4,'1',20,0,0,'',20,10000,0,'E'");
    }

    @Test
    void multiSessionFilesWithSessionElementGiveRoundsAndClasses() throws Exception {
        Map<Integer, HashMap<Integer, String>> paths = new HashMap<>();
        // Class 1 gets two sessions from two files. Class 2 uses the second file as its only
        // session.
        paths.put(1, new HashMap<>(Map.of(1, file("multi/Session1_lin.xml"), 2, file("multi/Session2_lin.xml"))));
        paths.put(2, new HashMap<>(Map.of(1, file("multi/Session2_lin.xml"))));
        // The class section header opens each class, so splitting at it gives the tournament part
        // in cls[0] and one part per class. The header is put back in front so the class lines are
        // seen as written.
        String[] cls = RealBridgeToDBVCSV.convertMultiSessionFiles(paths, Map.of(1, "Gruppe A", 2, "Gruppe B"))
                .getCSV().split("#Klassen\n");
        assertLines(cls[0], "0,0,'Clubmeisterschaft','2024-05-02',1,'P',");
        assertLines("#Klassen\n" + cls[1],
                "1,'Gruppe A',2,'H',0,0,2,2,'RealBridge v2.5',",
                "2,2,1,1,0,0",
                "1,1,1,0,0,1,3,0,0,'N:4!S=',",
                "2,2,2,1,1,1,3,0,0,'Pass',",
                // after session 1 a round result, at the end the sum of both sessions
                "1,'12',11,0,0,'',20,10000,0,'D1'",
                "1,'12',11,0,0,'',40,10000,0,'E'");
        assertLines("#Klassen\n" + cls[2],
                "2,'Gruppe B',1,'H',0,0,2,2,",
                "1,2,2,1,1,1,3,0,0,'Pass',",
                "1,'12',11,0,0,'',20,10000,0,'E'");
    }

    @Test
    void fileThatIsNotUsebioThrowsJDOMException(@TempDir Path dir) throws Exception {
        Path pbn = Files.writeString(dir.resolve("Session1.pbn"), "[Event \"Dienstagspaare\"]\n[Board \"1\"]\n");
        // A PBN text file in place of XML makes the parse fail, and the failure reaches the caller
        // as JDOMException.
        assertThrows(JDOMException.class, () -> RealBridgeToDBVCSV.convertFile(pbn.toString(), null));
    }
}
