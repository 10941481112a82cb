package de.fenvarex.turnier;

import java.io.Serializable;

/**
 * Klasse f&uuml;r Teilnehmer. Au&szlig;erdem Struct f&uuml;r ScoreTabelle
 */
public class Teilnehmer implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Name des Spielers
	 */
	public String Name;
	
	/**
	 * DBV-Nummer des Spielers
	 */
	public String DBV_Nr;
	
	/**
	 * Cold-Points des Spielers
	 */
	public String CP;
	
	/**
	 * Gaststatus des Spielers?
	 */
	public boolean Guest;
	
	/**
	 * Namen anzeigen?
	 */
	public boolean showName;
	
	/**
	 * Konstruktor, der alle Objekte standardmäßig initialisiert. 
	 */
	public Teilnehmer()
	{
		Name = "";
		DBV_Nr = "0";
		CP = "0";
		Guest = false;
		showName = true;
	}
	/**
	 * Konstruktor für Teilnehmer.
	 * @param name Der Name des Spielers
	 * @param dbv Die DBVNr des Spielers
	 * @param cp Die Cp des Spielers
	 */
	public Teilnehmer(String name, String dbv, String cp)
	{
		this.Name = name.trim();
		this.DBV_Nr = dbv.trim();
		this.CP = cp.trim();
		// Normalises an empty DBV number to "0", the single "no number" value isEmpty checks for.
		if (this.DBV_Nr== null || this.DBV_Nr.equals(""))
			this.DBV_Nr = "0";
		this.Guest = false;
		showName = true;
	}
	/**
	 * Konstruktor für Teilnehmer.
	 * @param DBVNr Die DBVNr des Spielers
	 */
	public Teilnehmer(String DBVNr)
	{
		// This constructor does not trim. A null number becomes "0" here.
		this.DBV_Nr = DBVNr;
		if (this.DBV_Nr == null || this.DBV_Nr.equals(""))
			this.DBV_Nr = "0";
		this.Guest = false;
		this.CP = "0";
		this.Name = "";
		showName = true;
	}
	
	/**
	 * Konstruktor für Teilnehmer.
	 * @param Name Der Name des Spielers
	 * @param DBVNr Die DBVNr des Spielers
	 * @param Gast true, wenn der Spieler als Gast spielt, ansonsten false
	 */
	public Teilnehmer(String Name, String DBVNr, boolean Gast)
	{
		// The trimmed values are stored, so surrounding blanks never reach isEmpty.
		this.Name = Name.trim();
		this.DBV_Nr = DBVNr.trim();
		this.Guest = Gast;
		if (this.DBV_Nr == null || this.DBV_Nr.equals(""))
			this.DBV_Nr = "0";
		this.CP = "0";
		showName = true;
	}
	
	/**
	 * Prüfe, ob der Teilnehmer leer ist. Leer wird definiert, wenn DBVNr=0 und Name=""
	 * @return true, wenn alle Felder leer sind. Ansonsten false.
	 */
	public boolean isEmpty()
	{
		// Empty means DBV_Nr is "" or "0" and Name is "". E.g. Name "" with DBV_Nr "0" is empty,
		// while Name "" with DBV_Nr "123" is not.
		return !(!(this.DBV_Nr.equals("") || this.DBV_Nr.equals("0")) || !this.Name.equals(""));
	}
}
