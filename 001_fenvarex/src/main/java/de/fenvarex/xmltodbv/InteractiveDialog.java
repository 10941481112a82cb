/*
 * Desktop entry point that collects bridge result files (names ending in "_lin.xml"), converts
 * them into a UplTurnier via RealBridgeToDBVCSV and opens the upload window with
 * UploadTurnier.runWithTur. The user first chooses one class or several. For several, a loop asks
 * for the next class number, its files and its name until "Fertig" is picked. Multi-file
 * selections are mapped by the session number in each file name. Closing any prompt, or any
 * conversion error in the single-class path, ends the JVM.
 */
package de.fenvarex.xmltodbv;

import de.fenvarex.DBVClient;
import de.fenvarex.tet.UploadTurnier;
import de.fenvarex.turnier.upload.UplTurnier;

import java.awt.FileDialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.jdom2.JDOMException;

public class InteractiveDialog {
	public static void main(String[] args) throws JDOMException, IOException, ParseException {
		// Expected as "host:port"; when absent, the client keeps its existing connection settings.
		String server = System.getProperty("dbv.server"); // host:port, ohne SSL
		if (server != null)
			DBVClient.setConnectionProperties(server.split(":")[0], Integer.parseInt(server.split(":")[1]), false);
		Object[] options = { "Eine Klasse", "Mehrere Klassen" };
		int multicls = JOptionPane.showOptionDialog(null, "Enthält das Turnier eine oder mehrere Klassen?", "",
				JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, "");
		UplTurnier tur;
		// showOptionDialog returns a negative value when the dialog is closed without a choice.
		if (multicls < 0) {
			System.exit(0);
		}
		if (multicls != 0) {
			tur = null;
			// Class number to (session number to absolute path), where class 0 is the
			// qualification.
			HashMap<Integer, HashMap<Integer, String>> clsSessXMLPaths = new HashMap<Integer, HashMap<Integer, String>>();
			HashMap<Integer, String> clsNames = new HashMap<Integer, String>();
			// find() allows a prefix, so "Event_Session12_lin.xml" yields session 12.
			Pattern multiSessionPattern = Pattern.compile("Session(\\d+)_lin\\.xml", Pattern.CASE_INSENSITIVE);
			int curNr = createNewClsDialog(clsSessXMLPaths.keySet());
			clsLoop: while (curNr >= 0) {
				File[] chosenFiles = fileDialog();
				// A cancelled file dialog drops the current class number and asks for the next
				// class again.
				if (chosenFiles.length == 0) {
					curNr = createNewClsDialog(clsSessXMLPaths.keySet());
					continue;
				} else if (chosenFiles.length == 1) {
					// A single file is treated as session 1 of that class.
					clsSessXMLPaths.put(curNr, new HashMap<Integer, String>(
							Collections.singletonMap(1, chosenFiles[0].getAbsolutePath())));
				} else {
					HashMap<Integer, String> sessionfiles = new HashMap<Integer, String>();
					for (File f : chosenFiles) {
						Matcher multiSessionMatcher = multiSessionPattern.matcher(f.getName());
						if (multiSessionMatcher.find()) {
							sessionfiles.put(Integer.parseInt(multiSessionMatcher.group(1)), f.getAbsolutePath());
						} else {
							JOptionPane.showMessageDialog(null,
									"Sie haben mehrere Dateien ausgewählt, was ein Multi-Session-Event impliziert.\n"
											+ "Mindestens eine der angegebenen Dateien weist aber keine Sessionnummer im Namen auf.\n"
											+ "Bitte benennen Sie heruntergeladene Dateien möglichst nicht um.",
									"Fehler", JOptionPane.ERROR_MESSAGE);
							// Dateiauswahl für dieselbe Klasse wiederholen
							continue clsLoop;
						}
					}
					clsSessXMLPaths.put(curNr, sessionfiles);
				}
				String curclsname = JOptionPane.showInputDialog(null, "Geben Sie einen Klassennamen an", "Klassenname",
						JOptionPane.PLAIN_MESSAGE);
				// The path map is filled before the name is asked, so both maps always hold the
				// same class numbers.
				clsNames.put(curNr, curclsname == null ? "" : curclsname);
				curNr = createNewClsDialog(clsSessXMLPaths.keySet());
			}
			// Reached when "Fertig" is chosen before any class got files.
			if (clsNames.size() == 0) {
				System.exit(0);
			}
			tur = RealBridgeToDBVCSV.convertMultiSessionFiles(clsSessXMLPaths, clsNames);
		} else {
			tur = getSingleClsTur();
		}
		// 5 * 60000 = 300000.
		DBVClient.setConnectionTimeout(5 * 60000);
		UploadTurnier.runWithTur(tur, new WindowAdapter() {
	        @Override
	        public void windowClosed(WindowEvent e) {
	            // Closing the upload window terminates the program.
	            System.exit(0);
	        }
	    });
	}

	/**
	 * Returns the next class number, 0 for the qualification, or -1 for done. With {1,2} it offers
	 * class 3 plus "Qualifikation"; with {0,1,2} size already counts the qualification, so it
	 * offers 3 and hides that option.
	 */
	private static int createNewClsDialog(Set<Integer> classes) {
		String msg = "Hinzugefügte Klassen: " + classes.size() + "\nQualifikation: "
				+ (classes.contains(0) ? "Ja" : "Nein")
				+ "\nDie erste angegebene Klasse ist die ranghöchste (zB 1. BL).";
		Object[] options;
		if (classes.contains(0)) {
			options = new Object[] { "Nächstniedrigere Klasse (" + classes.size() + ")", "Fertig" };
		} else {
			options = new Object[] { "Nächstniedrigere Klasse (" + (classes.size() + 1) + ")", "Qualifikation",
					"Fertig" };
		}
		Object ret = JOptionPane.showInputDialog(null, msg, "", JOptionPane.QUESTION_MESSAGE, null, options,
				options[0]);
		if (ret == null) {
			System.exit(0);
		}
		if (ret.equals(options[0])) {
			return classes.contains(0) ? classes.size() : (classes.size() + 1);
		} else if (ret.equals(options[options.length - 1])) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * Unlike the multi-class loop, a file without a session number here exits instead of asking
	 * again. Several files become sessions of class 1 with an empty name. One file goes to
	 * convertFile with a null second argument.
	 */
	private static UplTurnier getSingleClsTur() {
		UplTurnier tur = null;
		File[] chosenFiles = fileDialog();
		if (chosenFiles.length == 0) {
			System.exit(0);
		} else if (chosenFiles.length > 1) {
			Pattern multiSessionPattern = Pattern.compile("Session(\\d+)_lin\\.xml", Pattern.CASE_INSENSITIVE);
			HashMap<Integer, String> sessionfiles = new HashMap<Integer, String>();
			for (File f : chosenFiles) {
				Matcher multiSessionMatcher = multiSessionPattern.matcher(f.getName());
				if (multiSessionMatcher.find()) {
					sessionfiles.put(Integer.parseInt(multiSessionMatcher.group(1)), f.getAbsolutePath());
				} else {
					JOptionPane.showMessageDialog(null,
							"Sie haben mehrere Dateien ausgewählt, was ein Multi-Session-Event impliziert.\n"
									+ "Mindestens eine der angegebenen Dateien weist aber keine Sessionnummer im Namen auf.\n"
									+ "Bitte benennen Sie heruntergeladene Dateien möglichst nicht um.",
							"Fehler", JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}
			}
			try {
				tur = RealBridgeToDBVCSV.convertMultiSessionFiles(Collections.singletonMap(1, sessionfiles),
						Collections.singletonMap(1, ""));
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null,
						"Ein Fehler ist aufgetreten. Bitte wenden Sie sich an kontakt@mail.example und hängen Sie die Datei an",
						"Fehler", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
		} else {
			try {
				tur = RealBridgeToDBVCSV.convertFile(chosenFiles[0].getAbsolutePath(), null);
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null,
						"Ein Fehler ist aufgetreten. Bitte wenden Sie sich an kontakt@mail.example und hängen Sie die Datei an",
						"Fehler", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
		}
		return tur;
	}

	private static File[] fileDialog() {
		FileDialog fd = new FileDialog(new JFrame(),
				"Wählen Sie die Datei aus bzw ggf. alle Dateien aus den Sessions", FileDialog.LOAD);
		// Multiple selection lets all session files of a class be picked at once.
		fd.setMultipleMode(true);
		fd.setFilenameFilter(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Lower-casing makes the suffix check case-insensitive, matching the session
				// pattern.
				if (name.toLowerCase().endsWith("_lin.xml")) {
					return true;
				} else {
					return false;
				}
			}
		});
		// The LOAD dialog is modal, so this blocks until the user picks files or cancels, and
		// getFiles then returns an empty array on cancel.
		fd.setVisible(true);
		return fd.getFiles();
	}
}
