package de.fenvarex.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fenvarex.DBVClient;
import de.fenvarex.DBVError;
import de.fenvarex.DBVError.ErrorType;
import de.fenvarex.DBVLogable;
import de.fenvarex.StandIn;
import de.fenvarex.errorclient.DBVErrorClient;
import de.fenvarex.errorclient.DownloadLogable;

import java.awt.Component;
import java.awt.Container;
import java.awt.List;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Job 12: the ErrorDialog lists errors and reports the chosen reportable ones through LOGERR. */
class ErrorDialogTest {

	@Test
	void listsErrorsAndReportsTheChosenOnes() throws Exception {
		try (StandIn s = new StandIn().start()) {
			DBVClient.setLoginData("tester", "geheim");
			DBVError[] errors = { new DBVLogable(ErrorType.LOADERROR, "Klasse 5001 nicht lesbar", "Ergebnis nicht lesbar", 1001),
					new DBVError(ErrorType.CONNERROR, "Timeout"), new DBVError(ErrorType.PERMISSION, "Club 1235") };
			SwingUtilities.invokeAndWait(() -> ErrorDialog.showDialog(errors, null, null));
			ErrorDialog dlg = (ErrorDialog) waitFor(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof ErrorDialog && w.isShowing())
						return w;
				return null;
			});
			List list = find(dlg, List.class, l -> true);
			assertArrayEquals(new String[] { "Klasse 5001 nicht lesbar", "Verbindungsfehler", "Keine Berechtigung für diesen Club" },
					list.getItems());

			// nothing chosen: nothing is reported, the dialog stays
			assertEquals("Keine Fehler ausgewählt", report(dlg));
			assertTrue(dlg.isShowing());

			SwingUtilities.invokeAndWait(() -> {
				list.select(0);
				list.select(1);
			});
			assertEquals("Fehler gemeldet: 1, nicht zu meldende Fehler: 1", report(dlg));
			waitFor(() -> dlg.isDisplayable() ? null : dlg);

			DownloadLogable[] logged = DBVErrorClient.getErrors();
			assertEquals(3, logged.length);
			DownloadLogable l = logged[2];
			assertEquals("LOADERROR 1001 NORMAL Ergebnis nicht lesbar Klasse 5001 nicht lesbar",
					l.type.name() + " " + l.turnierID + " " + l.interf.name() + " " + l.usermessage + " " + l.message);
		}
	}

	/** Clicks "Problem melden", closes the message it shows and returns the message's text. */
	private static String report(ErrorDialog dlg) throws Exception {
		JButton melden = find(dlg, JButton.class, b -> b.getText().equals("Problem melden"));
		SwingUtilities.invokeLater(melden::doClick);
		JOptionPane pane = (JOptionPane) waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && find(w, JOptionPane.class, p -> true) != null)
					return find(w, JOptionPane.class, p -> true);
			return null;
		});
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		return (String) pane.getMessage();
	}

	private static Object waitFor(Supplier<Object> what) throws Exception {
		AtomicReference<Object> found = new AtomicReference<>();
		for (int i = 0; i < 200 && found.get() == null; i++) {
			SwingUtilities.invokeAndWait(() -> found.set(what.get()));
			if (found.get() == null)
				Thread.sleep(50);
		}
		if (found.get() == null)
			throw new AssertionError("timed out");
		return found.get();
	}

	private static <T> T find(Container c, Class<T> type, Predicate<T> p) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && p.test(type.cast(k)))
				return type.cast(k);
			T t = k instanceof Container ? find((Container) k, type, p) : null;
			if (t != null)
				return t;
		}
		return null;
	}
}
