/*
 * Drives the UploadTurnier window through WindowDriver on the Swing thread, against one
 * DBVServerStub shared by the class and started once in BeforeAll instead of StandIn per test. A
 * tournament built from CSV lines is shown, its category changed through ChooseCategory, then
 * uploaded with login data typed into the window, and read back with DBVDownloadClient. A wrong
 * login must show the server's message and leave the upload button usable. Windows are disposed
 * after each test, so showing finds only the windows the next test opens.
 */
package de.fenvarex.tet;

import static de.fenvarex.WindowDriver.await;
import static de.fenvarex.WindowDriver.button;
import static de.fenvarex.WindowDriver.find;
import static de.fenvarex.WindowDriver.named;
import static de.fenvarex.WindowDriver.onEdt;
import static de.fenvarex.WindowDriver.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fenvarex.DBVClient;
import de.fenvarex.MinTur.Art;
import de.fenvarex.MinTur.Kategorie;
import de.fenvarex.tools.ChooseCategory;
import de.fenvarex.tools.ErrorDialog;
import de.fenvarex.turnier.IExtraKategorie;
import de.fenvarex.turnier.download.DBVDownloadClient;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.upload.UplCSVInterpreter;
import de.fenvarex.turnier.upload.UplTurnier;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dbvserver.DBVServerStub;

/** The upload window of InteractiveDialog logs in and uploads the converted tournament. */
class UploadTurnierTest {
	/**
	 * Static, since BeforeAll and AfterAll are static; both tests share this server and its data.
	 */
	private static DBVServerStub server;

	@BeforeAll
	static void startServer() throws Exception {
		server = new DBVServerStub(Path.of("stubs/dbvserver/data"));
		// The value start returns is passed as the port the client connects to.
		DBVClient.setConnectionProperties("localhost", server.start(0), false);
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@AfterEach
	void closeWindows() throws Exception {
		// Disposing every window keeps showing from finding a window, such as an ErrorDialog, left
		// open by the previous test.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	private static UplTurnier tournament() {
		// A "#Turniere" section with one tournament and a "#Klassen" section with one class; the
		// name Dienstagspaare, the date 2024-03-12 and class 1 "Paare" are the values checked
		// below, shown as "12.03.2024" and "1: Paare".
		return UplCSVInterpreter.getByCSV(new String[] { "#Turniere",
				"0,17,'Dienstagspaare','2024-03-12',1,'P','0',1,0,''", "#Klassen",
				"1,'Paare',1,'H',0,1,1,1,'RealBridge','0000-00-00 00:00:00',0,0,0" });
	}

	@Test
	void uploadsWithChosenCategoryAndTellsListenerOnClose() throws Exception {
		UplTurnier tur = tournament();
		CountDownLatch closed = new CountDownLatch(1);
		// The latch lets the test thread wait until the window reports windowClosed.
		UploadTurnier.runWithTur(tur, new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				closed.countDown();
			}
		});
		// showing returns null until the window is visible; await asks again every 50 ms, up to
		// 200 times.
		Window win = await(() -> showing(UploadTurnier.class));
		onEdt(() -> {
			List<String> texts = new ArrayList<>();
			for (JLabel l : find(win, JLabel.class))
				texts.add(l.getText());
			assertTrue(texts.contains("Dienstagspaare") && texts.contains("12.03.2024"), texts.toString());
			assertEquals("1: Paare", named(win, "klassen", JList.class).getModel().getElementAt(0));
		});

		// change the category through ChooseCategory: the window sets it on the tournament
		SwingUtilities.invokeLater(() -> named(win, "kategorieAendern", AbstractButton.class).doClick());
		Window dlg = await(() -> showing(ChooseCategory.class));
		// Entry 1 of the combined NATIONAL pair list is the entry picked in the second combo box
		// below.
		IExtraKategorie extra = IExtraKategorie.getCombined(Kategorie.NATIONAL, Art.PAAR).get(1);
		onEdt(() -> {
			List<JComboBox<?>> boxes = find(dlg, JComboBox.class);
			// The first combo box is indexed by Kategorie ordinal.
			boxes.get(0).setSelectedIndex(Kategorie.NATIONAL.ordinal());
			boxes.get(1).setSelectedIndex(1);
			button(dlg, "OK").doClick();
		});
		// await only stops on a non-null value, so "" means the label shows the new category and
		// null keeps it polling.
		await(() -> named(win, "kategorie", JLabel.class).getText().contains(extra.getPlainName()) ? "" : null);
		assertEquals(Kategorie.NATIONAL, tur.getEbene());

		onEdt(() -> {
			named(win, "benutzer", JTextField.class).setText("tester");
			named(win, "passwort", JTextField.class).setText("geheim");
			named(win, "hochladen", AbstractButton.class).doClick();
		});
		// The upload runs after the click; an empty link field means it has not finished, so null
		// keeps await polling.
		String link = await(() -> {
			String l = named(win, "link", JTextField.class).getText();
			return l.isEmpty() ? null : l;
		});
		// A successful upload sets the tournament's id and link, and the window shows that link.
		assertTrue(tur.getID() > 0);
		assertEquals(tur.getLink(), link);

		// Read back from the server to check that name, category, extra category and class
		// arrived.
		DownloadTurnier back = DBVDownloadClient.GetTur(tur.getID(), false);
		assertEquals("Dienstagspaare", back.getName());
		assertEquals(Kategorie.NATIONAL, back.getEbene());
		assertEquals(extra.getDBNr(), back.getExtraKategorie().getDBNr());
		assertEquals("Paare", back.Klassen.get(0).getBezeichnung());

		onEdt(() -> named(win, "schliessen", AbstractButton.class).doClick());
		// Closing through the window's button must reach the listener within ten seconds.
		assertTrue(closed.await(10, TimeUnit.SECONDS), "listener not told");
	}

	@Test
	void wrongLoginShowsServersErrorAndLetsRetry() throws Exception {
		UplTurnier tur = tournament();
		// The listener may be null.
		UploadTurnier.runWithTur(tur, null);
		Window win = await(() -> showing(UploadTurnier.class));
		onEdt(() -> {
			named(win, "benutzer", JTextField.class).setText("tester");
			named(win, "passwort", JTextField.class).setText("falsch");
			named(win, "hochladen", AbstractButton.class).doClick();
		});
		// The server's refusal appears in an ErrorDialog, whose java.awt.List holds the message
		// text.
		Window err = await(() -> showing(ErrorDialog.class));
		onEdt(() -> {
			java.awt.List list = find(err, java.awt.List.class).get(0);
			assertEquals("Logindaten inkorrekt", list.getItem(0));
			// The upload button stays enabled for a retry, and no link is shown.
			assertTrue(named(win, "hochladen", AbstractButton.class).isEnabled());
			assertEquals("", named(win, "link", JTextField.class).getText());
		});
		// The tournament got no id, as nothing was uploaded.
		assertEquals(0, tur.getID());
	}
}
