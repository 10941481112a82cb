/*
 * Calls ChooseCategory.getExtraKategorie on a pool thread through CompletableFuture, so the test
 * thread stays free to operate the dialog on the Swing thread. The result is read from the future
 * with a ten-second limit once the dialog is closed by Cancel, OK or a double-click in the search
 * list. Cancel yields null; the other two yield the chosen Kategorie and extra category. The
 * expected lists come from IExtraKategorie.getCombined and IPredefinedKategorie.find, so the test
 * follows the category data rather than fixed counts.
 */
package de.fenvarex.tools;

import static de.fenvarex.WindowDriver.await;
import static de.fenvarex.WindowDriver.button;
import static de.fenvarex.WindowDriver.find;
import static de.fenvarex.WindowDriver.onEdt;
import static de.fenvarex.WindowDriver.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fenvarex.MinTur.Art;
import de.fenvarex.MinTur.Kategorie;
import de.fenvarex.turnier.IExtraKategorie;
import de.fenvarex.turnier.IPredefinedKategorie;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

/** Choose a category and sub-category, or search one, in the dialog. */
class ChooseCategoryTest {

	@Test
	void choosesCategoryAndSubCategoryOrCancels() throws Exception {
		// Cancel completes the future with null.
		CompletableFuture<ChooseCategory.ReturnKategorien> cancelled = open();
		ChooseCategory dlg = dialog();
		onEdt(() -> button(dlg, "Cancel").doClick());
		assertNull(cancelled.get(10, TimeUnit.SECONDS));

		CompletableFuture<ChooseCategory.ReturnKategorien> chosen = open();
		ChooseCategory dlg2 = dialog();
		List<IExtraKategorie> national = IExtraKategorie.getCombined(Kategorie.NATIONAL, Art.PAAR);
		onEdt(() -> {
			List<JComboBox<?>> boxes = find(dlg2, JComboBox.class);
			// The first combo box is indexed by Kategorie ordinal.
			boxes.get(0).setSelectedIndex(Kategorie.NATIONAL.ordinal());
			// the sub-categories follow the category
			assertEquals(national.size(), boxes.get(1).getItemCount());
			// Index 1 of the sub-category box is national.get(1), as checked below.
			boxes.get(1).setSelectedIndex(1);
			button(dlg2, "OK").doClick();
		});
		ChooseCategory.ReturnKategorien r = chosen.get(10, TimeUnit.SECONDS);
		assertEquals(Kategorie.NATIONAL, r.kategorie);
		assertEquals(national.get(1), r.extrakategorie);
	}

	@Test
	void searchesAndChoosesByDoubleClick() throws Exception {
		CompletableFuture<ChooseCategory.ReturnKategorien> chosen = open();
		ChooseCategory dlg = dialog();
		IPredefinedKategorie[] found = IPredefinedKategorie.find(Art.PAAR, "paar liga");
		// Guards that the query filters: more than one hit, but fewer than the empty query finds.
		assertTrue(found.length > 1 && found.length < IPredefinedKategorie.find(Art.PAAR, "").length);
		onEdt(() -> {
			// Tab 1 holds the search; typing into the text pane fills the list.
			find(dlg, JTabbedPane.class).get(0).setSelectedIndex(1);
			find(dlg, JTextPane.class).get(0).setText("paar liga");
		});
		// A separate invokeAndWait, so the updates queued by the text change have run before the
		// list is read.
		onEdt(() -> {
			JList<?> list = find(dlg, JList.class).get(0);
			assertEquals(found.length, list.getModel().getSize());
			for (int i = 0; i < found.length; i++)
				assertEquals(found[i].toString(), list.getModel().getElementAt(i));
			// Aims two pixels inside the last row; the event's click count of 2 makes it a
			// double-click.
			Point p = list.indexToLocation(found.length - 1);
			p.translate(2, 2);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, p.x, p.y, 2,
					false, MouseEvent.BUTTON1));
		});
		ChooseCategory.ReturnKategorien r = chosen.get(10, TimeUnit.SECONDS);
		assertEquals(found[found.length - 1].getKategorie(), r.kategorie);
		assertEquals(found[found.length - 1].getExtraKategorie(), r.extrakategorie);
	}

	private static CompletableFuture<ChooseCategory.ReturnKategorien> open() {
		// Opened for pairs, preset to CLUBTURNIER and the "Standard" extra category.
		return CompletableFuture.supplyAsync(() -> ChooseCategory.getExtraKategorie(Art.PAAR, Kategorie.CLUBTURNIER,
				IExtraKategorie.getByPlainName("Standard")));
	}

	/** Waits for the open dialog. */
	static ChooseCategory dialog() throws Exception {
		// Polls until a visible ChooseCategory exists, every 50 ms up to 200 times.
		return (ChooseCategory) await(() -> showing(ChooseCategory.class));
	}
}
