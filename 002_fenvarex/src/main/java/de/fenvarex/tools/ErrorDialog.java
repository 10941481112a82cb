/*
 * Shows a list of DBVError entries and lets the user report a few chosen ones. Connection and
 * permission errors appear as fixed German texts, and all others show their message. Selected
 * indexes map straight onto the logs array. On "Problem melden" each selected error that is a
 * DBVLogable goes to DBVClient.logError, the rest are only printed, and a summary with both counts
 * closes the dialog.
 */
package de.fenvarex.tools;

import de.fenvarex.DBVClient;
import de.fenvarex.DBVClient.Interface;
import de.fenvarex.DBVError;
import de.fenvarex.DBVError.ErrorType;
import de.fenvarex.DBVLogable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ErrorDialog extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private final JButton okButton;
	private final JButton meldenButton;
	/**
	 * AWT list in multiple-selection mode; row i always shows logs[i], because rows are added in
	 * array order.
	 */
	private final List list;
	private JLabel lblchoose;
	
	private DBVError[] logs;
	
	/**
	 * The constructor passes only an owner, so the dialog is modeless and this returns at once.
	 * The listener lets the caller react when the window closes. Closing the window only hides it,
	 * while OK and reporting dispose it.
	 */
	public static void showDialog(DBVError[] toshow, JFrame par, WindowListener listener){
		ErrorDialog ed = new ErrorDialog(toshow,par);
		ed.addWindowListener(listener);
		ed.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		ed.setVisible(true);
	}

	private ErrorDialog(final DBVError[] toshow, JFrame par) {	
		super(par);
		logs = toshow;
		setBounds(100, 100, 450, 352);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		list = new List();
		list.setMultipleMode(true);
		for(DBVError error: toshow){
			if (error.type==ErrorType.CONNERROR)
				list.add("Verbindungsfehler");
			else if (error.type==ErrorType.PERMISSION)
				list.add("Keine Berechtigung für diesen Club");
			else
				list.add(error.message);
		}
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		lblchoose = new JLabel("<html><body>Bitte wählen Sie zum Melden nur wenige, exemplarische Objekte aus</body></html>");
		lblchoose.setAlignmentX(Component.CENTER_ALIGNMENT);
		contentPanel.add(lblchoose);
		contentPanel.add(list);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				meldenButton = new JButton("Problem melden");
				meldenButton.addActionListener(this);
				buttonPane.add(meldenButton);
			}
			{
				okButton = new JButton("OK");
				okButton.addActionListener(this);
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
		}
	}
	@Override
	public void actionPerformed(ActionEvent event) {
		// Only the two buttons register this listener, so the final branch runs for "Problem
		// melden" with at least one row selected.
		if (event.getSource()==okButton){
			dispose();
		} else if (event.getSource()==meldenButton && list.getSelectedIndexes().length==0){
			 JOptionPane.showMessageDialog(null, "Keine Fehler ausgewählt", "Probleme gemeldet", JOptionPane.INFORMATION_MESSAGE);
		} else {
			int logged = 0;
			int skipped = 0;
			// Example: three rows selected, two of them DBVLogable, gives logged 2 and skipped 1
			// in the summary.
			for(int logIndex : list.getSelectedIndexes()){
				if (logs[logIndex] instanceof DBVLogable){
					DBVClient.logError((DBVLogable)logs[logIndex], Interface.NORMAL);
					logged++;
				} else {
					System.out.println(logs[logIndex].message + " " + logs[logIndex].usermessage);
					skipped++;
				}
			}
			JOptionPane.showMessageDialog(null, "Fehler gemeldet: "+logged+", nicht zu meldende Fehler: "+skipped, "Probleme gemeldet", JOptionPane.INFORMATION_MESSAGE);
			dispose();
		}
	}
}
