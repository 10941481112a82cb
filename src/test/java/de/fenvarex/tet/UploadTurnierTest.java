package de.fenvarex.tet;

import static de.fenvarex.tools.ChooseCategoryTest.find;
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

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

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

/** Job 15: the upload window of InteractiveDialog logs in and uploads the converted tournament. */
class UploadTurnierTest {
	private static DBVServerStub server;

	@BeforeAll
	static void startServer() throws Exception {
		server = new DBVServerStub(Path.of("stubs/dbvserver/data"));
		DBVClient.setConnectionProperties("localhost", server.start(0), false);
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@AfterEach
	void closeWindows() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	private static UplTurnier tournament() {
		return UplCSVInterpreter.getByCSV(new String[] { "#Turniere",
				"0,17,'Dienstagspaare','2024-03-12',1,'P','0',1,0,''", "#Klassen",
				"1,'Paare',1,'H',0,1,1,1,'RealBridge','0000-00-00 00:00:00',0,0,0" });
	}

	@Test
	void uploadsWithChosenCategoryAndTellsListenerOnClose() throws Exception {
		UplTurnier tur = tournament();
		CountDownLatch closed = new CountDownLatch(1);
		UploadTurnier.runWithTur(tur, new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				closed.countDown();
			}
		});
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
		IExtraKategorie extra = IExtraKategorie.getCombined(Kategorie.NATIONAL, Art.PAAR).get(1);
		onEdt(() -> {
			List<JComboBox<?>> boxes = find(dlg, JComboBox.class);
			boxes.get(0).setSelectedIndex(Kategorie.NATIONAL.ordinal());
			boxes.get(1).setSelectedIndex(1);
			button(dlg, "OK").doClick();
		});
		await(() -> named(win, "kategorie", JLabel.class).getText().contains(extra.getPlainName()) ? "" : null);
		assertEquals(Kategorie.NATIONAL, tur.getEbene());

		onEdt(() -> {
			named(win, "benutzer", JTextField.class).setText("tester");
			named(win, "passwort", JTextField.class).setText("geheim");
			named(win, "hochladen", AbstractButton.class).doClick();
		});
		String link = await(() -> {
			String l = named(win, "link", JTextField.class).getText();
			return l.isEmpty() ? null : l;
		});
		assertTrue(tur.getID() > 0);
		assertEquals(tur.getLink(), link);

		DownloadTurnier back = DBVDownloadClient.GetTur(tur.getID(), false);
		assertEquals("Dienstagspaare", back.getName());
		assertEquals(Kategorie.NATIONAL, back.getEbene());
		assertEquals(extra.getDBNr(), back.getExtraKategorie().getDBNr());
		assertEquals("Paare", back.Klassen.get(0).getBezeichnung());

		onEdt(() -> named(win, "schliessen", AbstractButton.class).doClick());
		assertTrue(closed.await(10, TimeUnit.SECONDS), "listener not told");
	}

	@Test
	void wrongLoginShowsServersErrorAndLetsRetry() throws Exception {
		UplTurnier tur = tournament();
		UploadTurnier.runWithTur(tur, null);
		Window win = await(() -> showing(UploadTurnier.class));
		onEdt(() -> {
			named(win, "benutzer", JTextField.class).setText("tester");
			named(win, "passwort", JTextField.class).setText("falsch");
			named(win, "hochladen", AbstractButton.class).doClick();
		});
		Window err = await(() -> showing(ErrorDialog.class));
		onEdt(() -> {
			java.awt.List list = find(err, java.awt.List.class).get(0);
			assertEquals("Logindaten inkorrekt", list.getItem(0));
			assertTrue(named(win, "hochladen", AbstractButton.class).isEnabled());
			assertEquals("", named(win, "link", JTextField.class).getText());
		});
		assertEquals(0, tur.getID());
	}

	private static Window showing(Class<? extends Window> type) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return w;
		return null;
	}

	/** Polls (on the EDT) until the value is there. */
	private static <T> T await(Callable<T> what) throws Exception {
		AtomicReference<T> ret = new AtomicReference<>();
		for (int i = 0; i < 200 && ret.get() == null; i++) {
			SwingUtilities.invokeAndWait(() -> {
				try {
					ret.set(what.call());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			if (ret.get() == null)
				Thread.sleep(50);
		}
		if (ret.get() == null)
			throw new AssertionError("timed out");
		return ret.get();
	}

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private static AbstractButton button(Container c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	private static <T> T named(Container c, String name, Class<T> type) {
		for (Component k : find(c, Component.class))
			if (name.equals(k.getName()))
				return type.cast(k);
		throw new AssertionError("no component " + name);
	}
}
