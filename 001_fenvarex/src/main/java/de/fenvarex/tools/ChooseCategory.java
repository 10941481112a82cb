/*
 * Shows a modal dialog for picking a Kategorie and an IExtraKategorie in one of two ways: with two
 * linked combo boxes on the first tab, or by double-clicking a search hit on the second tab.
 * getExtraKategorie builds the dialog, shows it and, once it is disposed, returns the response
 * field. The OK button, the double-click handler and the Cancel button each set response before
 * disposing. Changing the category combo rebuilds the extra combo through setExtras, and every
 * edit in the search pane rebuilds the list through setListEntries. Both paths depend on
 * positions: combo indexes map to Kategorie.values() and the getCombined list, and list indexes
 * map to the find result for the current text.
 */
package de.fenvarex.tools;

import de.fenvarex.MinTur;
import de.fenvarex.MinTur.Art;
import de.fenvarex.MinTur.Kategorie;
import de.fenvarex.turnier.IExtraKategorie;
import de.fenvarex.turnier.IPredefinedKategorie;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 
 *         Wählt eine Turnierkategorie (IExtraKategorie) mit Hilfe eines
 *         Suchfensters aus
 * 
 */
public class ChooseCategory extends JDialog {
	private static final long serialVersionUID = 1L;
	private JComboBox<String> cmbKategorie;
	private JComboBox<String> cmbExtra;
	private JTextPane txtSearch;
	private JList<String> list;
	private final JPanel contentPanel = new JPanel();
	private JTabbedPane tabbedPane;
	/**
	 * Filter passed to every getCombined and find call, so both tabs only offer entries for this
	 * Art.
	 */
	private Art art;
	/**
	 * Stays null unless OK or a double-click stores a selection; Cancel sets it back to null, and
	 * closing through the window frame leaves it unchanged, so the caller gets null.
	 */
	private ReturnKategorien response = null;

	/**
	 * Rückgabe eines Suchergebnis
	 */
	public static class ReturnKategorien {
		/**
		 * Both fields are filled together; on the search path the pair comes straight from one
		 * predefined entry.
		 */
		public Kategorie kategorie;
		public IExtraKategorie extrakategorie;
	}

	/**
	 * Liefert eine Extra Kategorie zurück
	 * 
	 * @param art
	 * @param startkat Start Kat. im Suchfenster
	 * @param startextra Start ExtraKat im Suchfenster
	 * @return Ausgewählte Extrakategorie
	 */
	public static ReturnKategorien getExtraKategorie(Art art, Kategorie startkat, IExtraKategorie startextra) {
		ChooseCategory dialog = new ChooseCategory(startkat, startextra, art);
		dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		dialog.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
		// Because the modality was set first, this call blocks until dispose(), so the next line
		// reads response only after the user has chosen or cancelled.
		dialog.setVisible(true);
		return dialog.response;
	}

	public ChooseCategory(Kategorie start, IExtraKategorie extra, Art art) {
		this.art = art;
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		{
			tabbedPane = new JTabbedPane(JTabbedPane.TOP);
			contentPanel.add(tabbedPane);
			{
				JPanel panel = new JPanel();
				tabbedPane.addTab("Auswählen", null, panel, null);
				GridBagLayout gbl_panel = new GridBagLayout();
				gbl_panel.columnWidths = new int[] { 30, 80, 30, 200, 80 };
				gbl_panel.rowHeights = new int[] { 20, 40, 20, 40, 50 };
				gbl_panel.columnWeights = new double[] { 0.0, 0.0, 0.0, 1.0, 1.0 };
				gbl_panel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0 };
				panel.setLayout(gbl_panel);
				{
					JLabel lblKategorie = new JLabel("Kategorie");
					GridBagConstraints gbc_lblKategorie = new GridBagConstraints();
					gbc_lblKategorie.insets = new Insets(0, 0, 5, 5);
					gbc_lblKategorie.gridx = 1;
					gbc_lblKategorie.gridy = 1;
					panel.add(lblKategorie, gbc_lblKategorie);
				}
				{
					cmbKategorie = new JComboBox<>();
					// Entries are built from Kategorie.values() in ordinal order, so combo index i
					// is ordinal i, which both setSelectedIndex(start.ordinal()) and getKategorie
					// rely on.
					String[] kats = new String[MinTur.Kategorie.values().length];
					for (int i = 0; i < MinTur.Kategorie.values().length; i++) {
						kats[i] = MinTur.Kategorie.values()[i].toString();
					}
					cmbKategorie.setModel(new DefaultComboBoxModel<>(kats));
					cmbKategorie.setSelectedIndex(start.ordinal());
					// A JComboBox fires this for both the deselected and the selected item, so the
					// extra combo is rebuilt on each event of a change.
					cmbKategorie.addItemListener(new ItemListener() {
						public void itemStateChanged(ItemEvent e) {
							setExtras();
						}
					});
					GridBagConstraints gbc_cmbKategorie = new GridBagConstraints();
					gbc_cmbKategorie.insets = new Insets(0, 0, 5, 5);
					gbc_cmbKategorie.fill = GridBagConstraints.HORIZONTAL;
					gbc_cmbKategorie.gridx = 3;
					gbc_cmbKategorie.gridy = 1;
					panel.add(cmbKategorie, gbc_cmbKategorie);
				}
				{
					JLabel lblUnterart = new JLabel("Unterart");
					GridBagConstraints gbc_lblUnterart = new GridBagConstraints();
					gbc_lblUnterart.insets = new Insets(0, 0, 5, 5);
					gbc_lblUnterart.gridx = 1;
					gbc_lblUnterart.gridy = 3;
					panel.add(lblUnterart, gbc_lblUnterart);
				}
				{
					cmbExtra = new JComboBox<>();
					// The same list that setExtras would build for the start category; its order
					// defines which combo index stands for which extra category.
					List<IExtraKategorie> set = IExtraKategorie.getCombined(start, art);
					String[] extras = new String[set.size()];
					for (int i = 0; i < set.size(); i++) {
						extras[i] = set.get(i).toString();
					}
					cmbExtra.setModel(new DefaultComboBoxModel<>(extras));
					// If extra is not in the list, indexOf gives -1 and the combo starts with
					// nothing selected.
					cmbExtra.setSelectedIndex(set.indexOf(extra));
					GridBagConstraints gbc_cmbExtra = new GridBagConstraints();
					gbc_cmbExtra.insets = new Insets(0, 0, 5, 5);
					gbc_cmbExtra.fill = GridBagConstraints.HORIZONTAL;
					gbc_cmbExtra.gridx = 3;
					gbc_cmbExtra.gridy = 3;
					panel.add(cmbExtra, gbc_cmbExtra);
				}
				{
					JButton okButton = new JButton("OK");
					GridBagConstraints gbc_okButton = new GridBagConstraints();
					gbc_okButton.insets = new Insets(0, 0, 0, 5);
					gbc_okButton.gridx = 1;
					gbc_okButton.gridy = 4;
					panel.add(okButton, gbc_okButton);
					okButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							ReturnKategorien reskat = new ReturnKategorien();
							// response is set before its fields are filled, but the caller only
							// reads it after dispose() below, so it sees the filled object.
							response = reskat;
							reskat.kategorie = getKategorie();
							reskat.extrakategorie = IExtraKategorie.getByPlainName("Standard");// will be overwritten, just placeholder
							// The list is fetched again for the chosen category and indexed by the
							// combo position, assuming getCombined returns the same order as when
							// the combo was filled; e.g. the third entry shown maps to set.get(2).
							List<IExtraKategorie> set = IExtraKategorie.getCombined(reskat.kategorie, art);
							reskat.extrakategorie = set.get(cmbExtra.getSelectedIndex());
							dispose();
						}
					});
					okButton.setActionCommand("OK");
					// Enter triggers this OK, which takes the first tab's choice, whenever the
					// focused component does not consume the key itself.
					getRootPane().setDefaultButton(okButton);
				}
			}
			{
				JPanel panel = new JPanel();
				tabbedPane.addTab("Suchen", null, panel, null);
				panel.setLayout(new BorderLayout(0, 10));
				{
					txtSearch = new JTextPane();
					txtSearch.setToolTipText("Suchen");
					panel.add(txtSearch, BorderLayout.NORTH);
					// All three events pass the whole current text, so the list always reflects
					// the text as it now stands; changedUpdate covers attribute changes.
					txtSearch.getDocument().addDocumentListener(new DocumentListener() {

						public void changedUpdate(DocumentEvent e) {
							setListEntries(txtSearch.getText());
						}

						public void removeUpdate(DocumentEvent e) {
							setListEntries(txtSearch.getText());
						}

						public void insertUpdate(DocumentEvent e) {
							setListEntries(txtSearch.getText());
						}
					});
					panel.add(txtSearch, BorderLayout.NORTH);

				}
				{
					list = new JList<>();
					list.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
					// Placeholder empty model; the constructor's final setListEntries call
					// replaces it.
					list.setModel(new AbstractListModel<String>() {
						private static final long serialVersionUID = 1L;
						String[] values = new String[] {};

						public int getSize() {
							return values.length;
						}

						public String getElementAt(int index) {
							return values[index];
						}
					});
					list.addMouseListener(new MouseAdapter() {
						public void mouseClicked(MouseEvent evt) {
							// A single click only selects; only a double-click takes an entry and
							// closes the dialog.
							if (evt.getClickCount() >= 2) {
								// ermittle den Index des Listeneintrages zu dem
								// Anklickpunkt des Mauszeigers
								int index = list.locationToIndex(evt.getPoint());
								// locationToIndex returns -1 on an empty list and otherwise the
								// nearest cell, so a click below the last row picks the last
								// entry.
								if (index > -1) {
									// Liste nach Suchkriterium holen
									IPredefinedKategorie set = IPredefinedKategorie.find(art, txtSearch.getText())[index];
									// The entry is found by running find again with the current
									// text at the clicked index, which matches the shown row only
									// if find returns the same order as when setListEntries built
									// the model.
									ReturnKategorien reskat = new ReturnKategorien();
									reskat.kategorie = set.getKategorie();
									reskat.extrakategorie = set.getExtraKategorie();
									response = reskat;
									dispose();
								} else
									System.out.println(index);
							}
						}
					});
					JScrollPane scrollPane = new JScrollPane();
					scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
					panel.add(scrollPane, BorderLayout.CENTER);
					scrollPane.setViewportView(list);
				}
			}
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Makes the caller of getExtraKategorie receive null.
						response = null;
						dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		// Fills the search list once after it exists, because the DocumentListener only fires on
		// later edits.
		setListEntries("");
	}

	/**
	 * Liefert Kategorie aus Combobox
	 * 
	 * @return ausgewählte Kategorie
	 */
	private Kategorie getKategorie() {
		// Maps the combo position back to the enum by ordinal; this works because the combo was
		// filled from values() in the same order.
		return Kategorie.values()[cmbKategorie.getSelectedIndex()];
	}

	/**
	 * Sucht die PredefinedKategorie-Found Eintrag
	 * 
	 * @param searchText String der gesucht werden soll
	 */
	private void setListEntries(String searchText) {
		// Captured by the anonymous model below; each call swaps in a whole new model, which also
		// clears any list selection.
		final IPredefinedKategorie[] set = IPredefinedKategorie.find(art, searchText);

		list.setModel(new AbstractListModel<String>() {
			private static final long serialVersionUID = 1L;

			public int getSize() {
				return set.length;
			}

			public String getElementAt(int index) {
				return set[index].toString();
			}
		});
	}

	/**
	 * Setzt Dropdown für die Unterarten
	 */
	private void setExtras() {
		// Builds the list from the currently selected category; the previous extra selection is
		// not carried over, and the new model selects its first entry, or none if the list is
		// empty.
		List<IExtraKategorie> set = IExtraKategorie
				.getCombined(getKategorie(), art);
		String[] extras = new String[set.size()];
		for (int i = 0; i < set.size(); i++) {
			extras[i] = set.get(i).toString();
		}
		cmbExtra.setModel(new DefaultComboBoxModel<>(extras));
	}

}
