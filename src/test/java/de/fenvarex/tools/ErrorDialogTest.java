package de.fenvarex.tools;

import static de.fenvarex.WindowDriver.await;
import static de.fenvarex.WindowDriver.button;
import static de.fenvarex.WindowDriver.find;
import static de.fenvarex.WindowDriver.showing;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fenvarex.DBVClient;
import de.fenvarex.DBVError;
import de.fenvarex.DBVError.ErrorType;
import de.fenvarex.DBVLogable;
import de.fenvarex.StandIn;
import de.fenvarex.WindowDriver;
import de.fenvarex.errorclient.DBVErrorClient;
import de.fenvarex.errorclient.DownloadLogable;

import java.awt.List;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The ErrorDialog lists errors and reports the chosen reportable ones through LOGERR. */
class ErrorDialogTest {

	@Test
	void listsErrorsAndReportsTheChosenOnes() throws Exception {
		try (StandIn s = new StandIn().start()) {
			DBVClient.setLoginData("tester", "geheim");
			// Only the first error is a DBVLogable: it carries a user message and tournament 1001.
			// It is the one entry that the logged record at the end is compared against.
			DBVError[] errors = { new DBVLogable(ErrorType.LOADERROR, "Klasse 5001 nicht lesbar", "Ergebnis nicht lesbar", 1001),
					new DBVError(ErrorType.CONNERROR, "Timeout"), new DBVError(ErrorType.PERMISSION, "Club 1235") };
			SwingUtilities.invokeAndWait(() -> ErrorDialog.showDialog(errors, null, null));
			ErrorDialog dlg = (ErrorDialog) await(() -> showing(ErrorDialog.class));
			List list = WindowDriver.<List>find(dlg, List.class).get(0);
			// The logable error is listed by its own text, and the other two by a fixed text for
			// their type rather than their message.
			assertArrayEquals(new String[] { "Klasse 5001 nicht lesbar", "Verbindungsfehler", "Keine Berechtigung für diesen Club" },
					list.getItems());

			// nothing chosen: nothing is reported, the dialog stays
			assertEquals("Keine Fehler ausgewählt", report(dlg));
			assertTrue(dlg.isShowing());

			SwingUtilities.invokeAndWait(() -> {
				list.select(0);
				list.select(1);
			});
			// Entries 0 and 1 are chosen. The logable one is sent and the plain connection error
			// is counted as not reportable, giving 1 and 1.
			assertEquals("Fehler gemeldet: 1, nicht zu meldende Fehler: 1", report(dlg));
			// await gets null while the dialog is still displayable, so it returns only once the
			// dialog has been disposed after the successful report.
			await(() -> dlg.isDisplayable() ? null : dlg);

			DownloadLogable[] logged = DBVErrorClient.getErrors();
			assertEquals(3, logged.length);
			DownloadLogable l = logged[2];
			assertEquals("LOADERROR 1001 NORMAL Ergebnis nicht lesbar Klasse 5001 nicht lesbar",
					l.type.name() + " " + l.turnierID + " " + l.interf.name() + " " + l.usermessage + " " + l.message);
		}
	}

	/** Clicks "Problem melden", closes the message it shows and returns the message's text. */
	private static String report(ErrorDialog dlg) throws Exception {
		AbstractButton melden = button(dlg, "Problem melden");
		// invokeLater lets the test thread go on looking for the message while the click runs on
		// the event thread.
		SwingUtilities.invokeLater(melden::doClick);
		// await keeps calling this until it returns non-null. It yields the first JOptionPane
		// inside any showing window.
		JOptionPane pane = await(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && !find(w, JOptionPane.class).isEmpty())
					return WindowDriver.<JOptionPane>find(w, JOptionPane.class).get(0);
			return null;
		});
		// Setting the pane's value closes it as if OK had been pressed, so the dialog can go on.
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		return (String) pane.getMessage();
	}
}
