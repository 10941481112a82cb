/*
 * Shows one tournament's name, date, type and classes, lets the user change its level and extra
 * category, and uploads it with the entered user name and password. The constructor builds a
 * GridBag form through addZeile, one label and field per row, and wires the buttons to
 * kategorieAendern and hochladen. The tournament object is shared state: kategorieAendern writes
 * the new choice into it, and the upload later reads it. hochladen runs the login and upload on a
 * SwingWorker, then either shows the link or re-enables the buttons, and lists any errors.
 */
package de.fenvarex.tet;

import de.fenvarex.DBVClient;
import de.fenvarex.DBVError;
import de.fenvarex.DBVException;
import de.fenvarex.tools.ChooseCategory;
import de.fenvarex.tools.ErrorDialog;
import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.UplTurnier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

/**
 * Fenster zum Hochladen eines (konvertierten) Turniers: zeigt Name, Datum und
 * Klassen, lässt die Kategorie ändern, nimmt die Anmeldedaten für den
 * Ergebnisserver und lädt hoch.
 * 
 */
public class UploadTurnier extends JFrame {
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private final UplTurnier tur;
	private JLabel lblKategorieWert;
	private JButton btnKategorie;
	private JTextField txtBenutzer;
	private JPasswordField txtPasswort;
	private JTextField txtLink;
	private JButton btnHochladen;

	/**
	 * Zeigt das Upload-Fenster für ein Turnier
	 * 
	 * @param tur      hochzuladendes Turnier
	 * @param listener wird benachrichtigt, wenn das Fenster geschlossen wird
	 */
	public static void runWithTur(final UplTurnier tur, final WindowAdapter listener) {
		// The frame is built and shown on the event dispatch thread, where Swing components
		// belong; the listener is attached before setVisible, so it gets every window event from
		// the opening on.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				UploadTurnier frame = new UploadTurnier(tur);
				frame.addWindowListener(listener);
				frame.setVisible(true);
			}
		});
	}

	private UploadTurnier(UplTurnier tur) {
		super("Turnier hochladen");
		this.tur = tur;
		// Closing disposes only this window and does not end the program; the caller's listener
		// then gets windowClosed.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 500, 340);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		// Only column 1 (the fields) and row 3 (the class list) carry weight, so extra width goes
		// to the fields and extra height to the class list.
		gbl_contentPanel.columnWeights = new double[] { 0.0, 1.0, 0.0 };
		gbl_contentPanel.rowWeights = new double[] { 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0 };
		contentPanel.setLayout(gbl_contentPanel);
		addZeile("Turnier", new JLabel(tur.getName()), 0);
		addZeile("Datum", new JLabel(tur.getDatum()), 1);
		// A tournament without a type shows an empty value here.
		addZeile("Art", new JLabel(tur.getTyp() == null ? "" : tur.getTyp().getReadableString()), 2);
		{
			List<String> klassen = new ArrayList<String>();
			for (IKlasse k : tur.getKlassen()) {
				// A class with number 3 and Bezeichnung "Herren A" appears as "3: Herren A".
				klassen.add(k.getNr() + ": " + k.getBezeichnung());
			}
			JList<String> lstKlassen = new JList<>(klassen.toArray(new String[0]));
			lstKlassen.setName("klassen");
			lstKlassen.setVisibleRowCount(4);
			addZeile("Klassen", new JScrollPane(lstKlassen), 3);
		}
		{
			lblKategorieWert = new JLabel();
			lblKategorieWert.setName("kategorie");
			addZeile("Kategorie", lblKategorieWert, 4);
			btnKategorie = new JButton("Ändern...");
			btnKategorie.setName("kategorieAendern");
			btnKategorie.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					kategorieAendern();
				}
			});
			// The button takes column 2 of the category row, which addZeile leaves free because it
			// uses only columns 0 and 1.
			GridBagConstraints gbc_btnKategorie = new GridBagConstraints();
			gbc_btnKategorie.insets = new Insets(0, 0, 5, 0);
			gbc_btnKategorie.gridx = 2;
			gbc_btnKategorie.gridy = 4;
			contentPanel.add(btnKategorie, gbc_btnKategorie);
			// Fills the label with the tournament's current values before any change.
			setKategorieText();
		}
		{
			txtBenutzer = new JTextField();
			txtBenutzer.setName("benutzer");
			addZeile("Benutzer", txtBenutzer, 5);
			txtPasswort = new JPasswordField();
			txtPasswort.setName("passwort");
			addZeile("Passwort", txtPasswort, 6);
			txtLink = new JTextField();
			txtLink.setName("link");
			// The link field is read-only and is filled only after an upload gives the tournament
			// a positive ID.
			txtLink.setEditable(false);
			addZeile("Link", txtLink, 7);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				btnHochladen = new JButton("Hochladen");
				btnHochladen.setName("hochladen");
				btnHochladen.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						hochladen();
					}
				});
				buttonPane.add(btnHochladen);
				// Pressing Enter in the form starts the upload.
				getRootPane().setDefaultButton(btnHochladen);
			}
			{
				JButton btnSchliessen = new JButton("Schließen");
				btnSchliessen.setName("schliessen");
				btnSchliessen.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				});
				buttonPane.add(btnSchliessen);
			}
		}
	}

	/**
	 * Fügt eine Zeile mit Beschriftung und Feld ein
	 */
	private void addZeile(String beschriftung, Component feld, int zeile) {
		JLabel lbl = new JLabel(beschriftung);
		GridBagConstraints gbc_lbl = new GridBagConstraints();
		// The bottom inset spaces the rows; the right inset separates the label from its field.
		gbc_lbl.insets = new Insets(0, 0, 5, 5);
		gbc_lbl.anchor = GridBagConstraints.WEST;
		gbc_lbl.gridx = 0;
		gbc_lbl.gridy = zeile;
		contentPanel.add(lbl, gbc_lbl);
		GridBagConstraints gbc_feld = new GridBagConstraints();
		gbc_feld.insets = new Insets(0, 0, 5, 5);
		// Together with the weight of column 1, BOTH stretches every field across the free width.
		gbc_feld.fill = GridBagConstraints.BOTH;
		gbc_feld.gridx = 1;
		gbc_feld.gridy = zeile;
		contentPanel.add(feld, gbc_feld);
	}

	private void setKategorieText() {
		// With no extra category the text ends in " / ", so the label still shows the level alone.
		lblKategorieWert.setText(tur.getEbene() + " / "
				+ (tur.getExtraKategorie() == null ? "" : tur.getExtraKategorie().getPlainName()));
	}

	/**
	 * Lässt Kategorie und Unterart wählen und setzt die Wahl am Turnier
	 */
	private void kategorieAendern() {
		// The current type, level and extra category are passed as the preselection; a null result
		// is treated as a cancel, and the tournament stays unchanged.
		ChooseCategory.ReturnKategorien wahl = ChooseCategory.getExtraKategorie(tur.getTyp(), tur.getEbene(),
				tur.getExtraKategorie());
		if (wahl != null) {
			tur.setEbene(wahl.kategorie);
			tur.setExtraKategorie(wahl.extrakategorie);
			setKategorieText();
		}
	}

	/**
	 * Meldet an und lädt das Turnier im Hintergrund hoch; zeigt danach die
	 * Fehler des Servers oder den Link des Turniers
	 */
	private void hochladen() {
		// The fields are read here on the event thread, before the worker starts, so that
		// doInBackground touches no Swing component.
		final String benutzer = txtBenutzer.getText().trim();
		final String passwort = new String(txtPasswort.getPassword());
		// Both buttons stay off while the upload runs, so no second upload can start and the
		// category cannot change under it.
		btnHochladen.setEnabled(false);
		btnKategorie.setEnabled(false);
		new SwingWorker<List<DBVError>, Void>() {
			@Override
			protected List<DBVError> doInBackground() {
				// The login data is set on DBVClient right before tur.upload(), which runs in the
				// same background call.
				DBVClient.setLoginData(benutzer, passwort);
				return tur.upload();
			}

			@Override
			protected void done() {
				List<DBVError> fehler = new ArrayList<DBVError>();
				try {
					// done() runs on the event thread after the work has ended, so get() does not
					// block; a null result counts as no errors.
					if (get() != null) {
						fehler.addAll(get());
					}
				} catch (ExecutionException e) {
					// get() wraps anything thrown in doInBackground; a DBVException supplies its
					// own DBVError, and any other cause is printed and turned into an OTHER error
					// with its text.
					Throwable grund = e.getCause();
					if (grund instanceof DBVException) {
						fehler.add(((DBVException) grund).getError());
					} else {
						grund.printStackTrace();
						fehler.add(new DBVError(DBVError.ErrorType.OTHER, grund.toString()));
					}
				} catch (InterruptedException e) {
					fehler.add(new DBVError(DBVError.ErrorType.OTHER, e.toString()));
				}
				// A positive ID means the upload gave the tournament a server ID, so the link is
				// shown and the buttons stay off; otherwise they come back on for another attempt.
				if (tur.getID() > 0) {
					txtLink.setText(tur.getLink());
				} else {
					btnHochladen.setEnabled(true);
					btnKategorie.setEnabled(true);
				}
				// Errors are shown whether or not the upload produced an ID.
				if (fehler.size() > 0) {
					ErrorDialog.showDialog(fehler.toArray(new DBVError[0]), UploadTurnier.this, null);
				}
			}
		}.execute();
	}
}
