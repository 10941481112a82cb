/*
 * Runs the library against a result server without SSL, in order: set connection and login data on
 * DBVClient, search members and tournaments, download the first tournament found, render its final
 * results from the HTML templates into a file, then read a tournament from a CSV file and upload
 * it. The arguments are host, port, user, password, member search text, tournament search text and
 * CSV path, in that order.
 */
package de.fenvarex.example;

import de.fenvarex.DBVClient;
import de.fenvarex.DBVError;
import de.fenvarex.MinMember;
import de.fenvarex.MinTur;
import de.fenvarex.turnier.download.DBVDownloadClient;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.html.HTMLParser;
import de.fenvarex.turnier.download.html.Menus;
import de.fenvarex.turnier.download.html.ShowInfo;
import de.fenvarex.turnier.upload.UplCSVInterpreter;
import de.fenvarex.turnier.upload.UplTurnier;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Beispiel: der Teil eines Aufrufers der Bibliothek gegen einen Ergebnisserver ohne SSL
 * (z.B. die Attrappe aus stubs/dbvserver mit ihren Daten).
 * Aufruf: LibraryExample host port benutzer passwort mitglied turnier csv-datei
 */
public final class LibraryExample {
	public static void main(String[] args) throws Exception {
		// The third argument is false here, matching the server without SSL that the example
		// targets.
		DBVClient.setConnectionProperties(args[0], Integer.parseInt(args[1]), false);
		DBVClient.setLoginData(args[2], args[3]);

		for (MinMember m : DBVClient.quickSearch(args[4]))
			System.out.println("Mitglied: " + m.getDBVNr() + " " + m.getName());

		MinTur[] turniere = DBVClient.quickTurSearch(args[5]);
		for (MinTur mt : turniere)
			System.out.println("Turnier: " + mt.getID() + " " + mt.getName());

		// An empty search result makes turniere[0] throw, so the tournament search text must match
		// at least one tournament.
		DownloadTurnier t = DBVDownloadClient.GetTur(turniere[0].getID(), false);
		// The templates are found as the classpath folder /Vorlagen/; Path.of on its URI needs
		// them to lie in a plain directory, and PathToFiles must be set before rendering.
		String vorlagen = Path.of(HTMLParser.class.getResource("/Vorlagen/").toURI()) + File.separator;
		HTMLParser.PathToFiles = vorlagen;
		String html = new ShowInfo(Menus.EndRes, 0, 0).execute(t, "", false)
				.completeHTML(DBVClient.Interface.NORMAL, new File(vorlagen).toURI().toString(), null);
		// The file is named after the tournament ID, e.g. ID 42 gives ergebnis_42.html in the
		// working directory.
		Path seite = Path.of("ergebnis_" + t.getID() + ".html");
		Files.writeString(seite, html, StandardCharsets.UTF_8);
		System.out.println("Seite: " + seite.toAbsolutePath());

		UplTurnier upl = UplCSVInterpreter.getByCSV(args[6]);
		List<DBVError> fehler = upl.upload(true, false); // die Teile stehen schon so, wie sie gelesen wurden
		for (DBVError e : fehler)
			System.out.println("Fehler: " + e);
		System.out.println("Hochgeladen: " + upl.getID() + " " + upl.getName());
	}
}
