/*
 * Lets the user pick a Kategorie and an ExtraKategorie for a given Art in a modal dialog, either
 * directly or by searching predefined combinations. The "Auswählen" tab fills the extra combo from
 * ExtraKategorie.getCombined for the chosen category and rebuilds it whenever the category
 * changes. The "Suchen" tab refills a list from PredefinedKategorie.find on every edit of the
 * search text. OK, a double-click on a search hit, or Cancel sets the response field and disposes
 * the dialog, and getExtraKategorie then returns it.
 */
package de.fenvarex.tools;

import de.fenvarex.MinTur.Art;
import de.fenvarex.MinTur.Kategorie;
import de.fenvarex.turnier.ExtraKategorie;
import de.fenvarex.turnier.upload.PredefinedKategorie;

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
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ChooseCategory extends JDialog {

	private static final long serialVersionUID = 1L;
	private JComboBox<String> cmbKategorie;
	private JComboBox<String> cmbExtra;
	private JTextPane txtSearch;
	private JList<String> list;
	private final JPanel contentPanel = new JPanel();
	private JTabbedPane tabbedPane;
	/**
	 * Used both to build the extra lists and to filter the predefined search, so both tabs offer
	 * only entries for this Art.
	 */
	private Art art;
	
	/**
	 * Stays null unless OK or a double-click fills it, so closing the window has the same effect
	 * as Cancel.
	 */
	private ReturnKategorien response = null;
	
	/**
	 * Plain holder for the pair handed back to the caller; both fields are set together whenever
	 * an instance is returned.
	 */
	public static class ReturnKategorien{
		public Kategorie kategorie;
		public ExtraKategorie extrakategorie;
	}
	
	/**
	 * setVisible(true) blocks on an application-modal dialog until dispose() runs, so the response
	 * read afterwards already reflects the user's choice, or null.
	 */
	public static ReturnKategorien getExtraKategorie(Art art, Kategorie startkat, ExtraKategorie startextra){
		ChooseCategory dialog = new ChooseCategory(startkat,startextra,art);
		dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setVisible(true);
		return dialog.response;
	}

	public ChooseCategory(Kategorie start, ExtraKategorie extra, Art art) {		
		this.art = art;
		
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		contentPanel.add(tabbedPane);
		
		JPanel panel = new JPanel();
		tabbedPane.addTab("Ausw\u00E4hlen", null, panel, null);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{30, 80, 30, 200, 80};
		gbl_panel.rowHeights = new int[]{20, 40, 20, 40, 50};
		gbl_panel.columnWeights = new double[]{0.0, 0.0, 0.0, 1.0, 1.0};
		gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
		panel.setLayout(gbl_panel);
		
		JLabel lblKategorie = new JLabel("Kategorie");
		GridBagConstraints gbc_lblKategorie = new GridBagConstraints();
		gbc_lblKategorie.insets = new Insets(0, 0, 5, 5);
		gbc_lblKategorie.gridx = 1;
		gbc_lblKategorie.gridy = 1;
		panel.add(lblKategorie, gbc_lblKategorie);
		
		cmbKategorie = new JComboBox<>();
		// The labels are built in Kategorie.values() order, so a combo index always equals the
		// enum ordinal; the preselection below and getKategorie both depend on this.
		String kats[] = new String[Kategorie.values().length];
		for(int i=0; i<Kategorie.values().length; i++){
			kats[i] = Kategorie.values()[i].toString();
		}
		cmbKategorie.setModel(new DefaultComboBoxModel<>(kats));
		cmbKategorie.setSelectedIndex(start.ordinal());
		// An item change fires once for the deselected and once for the selected entry, so
		// setExtras runs twice per switch. Each rebuild resets the extra choice to the first
		// entry, because a DefaultComboBoxModel built from a non-empty array selects its first
		// element.
		cmbKategorie.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				setExtras();
			}
		});
		GridBagConstraints gbc_cmbKategorie = new GridBagConstraints();
		gbc_cmbKategorie.insets = new Insets(0, 0, 5, 5);
		gbc_cmbKategorie.fill = GridBagConstraints.HORIZONTAL;
		gbc_cmbKategorie.gridx = 3;
		gbc_cmbKategorie.gridy = 1;
		panel.add(cmbKategorie, gbc_cmbKategorie);
		
		JLabel lblUnterart = new JLabel("Unterart");
		GridBagConstraints gbc_lblUnterart = new GridBagConstraints();
		gbc_lblUnterart.insets = new Insets(0, 0, 5, 5);
		gbc_lblUnterart.gridx = 1;
		gbc_lblUnterart.gridy = 3;
		panel.add(lblUnterart, gbc_lblUnterart);
		
		cmbExtra = new JComboBox<>();
		List<ExtraKategorie> set = ExtraKategorie.getCombined(start,art);
		String extras[] = new String[set.size()];
		for(int i=0; i<set.size(); i++){
			extras[i] = set.get(i).toString();
		}
		cmbExtra.setModel(new DefaultComboBoxModel<>(extras));
		// If the given extra is not offered for the start category, indexOf yields -1 and the
		// combo shows no selection.
		cmbExtra.setSelectedIndex(set.indexOf(extra));
		GridBagConstraints gbc_cmbExtra = new GridBagConstraints();
		gbc_cmbExtra.insets = new Insets(0, 0, 5, 5);
		gbc_cmbExtra.fill = GridBagConstraints.HORIZONTAL;
		gbc_cmbExtra.gridx = 3;
		gbc_cmbExtra.gridy = 3;
		panel.add(cmbExtra, gbc_cmbExtra);
		
		JButton okButton = new JButton("OK");
		GridBagConstraints gbc_okButton = new GridBagConstraints();
		gbc_okButton.insets = new Insets(0, 0, 0, 5);
		gbc_okButton.gridx = 1;
		gbc_okButton.gridy = 4;
		panel.add(okButton, gbc_okButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				response = new ReturnKategorien();
				response.kategorie = getKategorie();
				response.extrakategorie = ExtraKategorie.Standard;
				// Recomputing getCombined with the same category and Art gives the list that
				// setExtras used, so the selected combo index maps straight back to its
				// ExtraKategorie object.
				List<ExtraKategorie> set = ExtraKategorie.getCombined(response.kategorie,ChooseCategory.this.art);
				response.extrakategorie = set.get(cmbExtra.getSelectedIndex());
				dispose();
			}
		});
		okButton.setActionCommand("OK");
		getRootPane().setDefaultButton(okButton);
		
		JPanel panel_1 = new JPanel();
		tabbedPane.addTab("Suchen", null, panel_1, null);
		panel_1.setLayout(new BorderLayout(0, 10));
				
		txtSearch = new JTextPane();
		txtSearch.setToolTipText("Suchen");
		panel_1.add(txtSearch, BorderLayout.NORTH);
		// Every insert, removal or attribute change re-filters the list with the full current
		// text.
		txtSearch.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {changed();}
			public void insertUpdate(DocumentEvent e) {changed();}
			public void removeUpdate(DocumentEvent e) {changed();}
			private void changed(){
				setListEntries(txtSearch.getText());
			}
		});
		panel_1.add(txtSearch, BorderLayout.NORTH);
		
		list = new JList<String>();
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Empty placeholder model; setListEntries("") at the end of the constructor replaces it
		// with every predefined entry.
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
		list.addMouseListener(new MouseAdapter(){
			@Override
		    public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount()>= 2){
					// locationToIndex returns -1 only when the list has no entries; otherwise it
					// gives the nearest cell.
					int index = list.locationToIndex(evt.getPoint());
					if (index>-1){
						// The clicked row is resolved by running find again with the current text.
						// This matches the visible list only because the list was built from the
						// same call and find returns entries in a stable order.
						PredefinedKategorie predefined = PredefinedKategorie.find(art, txtSearch.getText()).get(index);
						response = new ReturnKategorien();
						response.kategorie = predefined.getKategorie();
						response.extrakategorie = predefined.getExtraKategorie();
						dispose();
					} else
						System.out.println(index);
				}
			}
		});
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		panel_1.add(scrollPane, BorderLayout.CENTER);
		scrollPane.setViewportView(list);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clears any earlier response, so getExtraKategorie returns null.
				response = null;
				dispose();
			}
		});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
		setListEntries("");
	}
	
	/**
	 * Each call snapshots the toString of every match into an array held by a fresh model. The
	 * model is replaced, not changed in place, so the list repaints with exactly the current hits,
	 * e.g. an empty search shows every entry for the Art.
	 */
	private void setListEntries(String search){
		List<PredefinedKategorie> set = PredefinedKategorie.find(art, search);
		String[] values = new String[set.size()];
		for(int i=0;i<set.size();i++)
			values[i] = set.get(i).toString();
		list.setModel(new AbstractListModel<String>() {
			private static final long serialVersionUID = 1L;
			public int getSize() {
				return values.length;
			}
			public String getElementAt(int index) {
				return values[index];
			}
		});
	}

    /**
     * Turns the combo index back into the enum through the ordinal ordering set up in the
     * constructor.
     */
    private Kategorie getKategorie(){
    	return Kategorie.values()[cmbKategorie.getSelectedIndex()];
    }
    
    /**
     * Rebuilds the extra choices for the currently selected category; the old selection is
     * dropped, not carried over.
     */
    private void setExtras(){
		List<ExtraKategorie> set = ExtraKategorie.getCombined(getKategorie(),art);
		String extras[] = new String[set.size()];
		for(int i=0; i<set.size(); i++){
			extras[i] = set.get(i).toString();
		}
		cmbExtra.setModel(new DefaultComboBoxModel<>(extras));
    }
 }
