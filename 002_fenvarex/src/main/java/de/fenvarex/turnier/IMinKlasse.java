package de.fenvarex.turnier;

import java.util.Date;

/**
 * Interface für die minimierte Turnierklasse. Beinhaltet nur die Elemente aus denen alle Turniere bestehen
 */
public interface IMinKlasse {
	/**
	 * Setze die ID der Klasse
	 * @param ID Die ID der Klasse auf dem Server
	 */
	public void setID(long ID);
	/**
	 * Setze die Scorereferenzzeit der Klasse
	 * @param Zeit Das "Datum", an dem zuletzt bei der Klasse gescored wurde
	 */
	public void setScorezeit(Date Zeit);
	/**
	 * Setze die Bezeichnung der Klasse (Kurzbezeichnung)
	 * @param Bez Der String, der die Kurzbezeichnung enthält
	 */
	public void setBezeichnung(String Bez);
	/**
	 * Setze die maximale Anzahl an CP (i.d.R. ganzzahliger Wert), die in dieser Klasse vergeben werden können
	 * @param T Anzahl der CP, die in dieser Klasse maximal vergeben werden können
	 */
	public void setTop(int T);
	/**
	 * Setze den String, der das zur Klasse gehörige Programm identifiziert
	 * @param P Der String, der das zur Klasse gehörige Programm identifiziert (z.B. {\mn howell.exe} oder "sim")
	 */
	public void setProgram(String P);
	
	/**
	 * Setze die Art des Scorings für die Klasse
	 * @param type Der ScoringType mit Informationen über die Wertung des Turniers
	 */
	public void setScoringType(ScoringType type);
	
	/**
	 * Setze die Art des Scorings für die Klasse
	 * @param art Die Turnierart. Gibt an, um welche Art an Turnier es sich handelt oder der Modus im Liga- bzw. KO-System
	 * @param score Die Wertungsart in dieser Klasse. Es gilt der ScoringType.
	 */
	public void setScoringType(ScoringType.Art art, ScoringType.Scoreart score);
	
	/**
	 * Setze die Startnummer der Klasse
	 * @param Startnr Die Startnummer der Klasse innerhalb des festgelegten Turniers
	 */
	public void setNr(int Startnr);
	/**
	 * Setze die Anzahl an Durchgängen
	 * @param A Die offizielle Anzahl an Durchgängen, die in dieser Klasse gespielt wird (gesonderte Spielung im Finale wird nicht berücksichtigt)
	 */
	public void setAnzDurchgaenge(int A);
	/**
	 * Setze den Faktor der Cold-Points in Relation zum maximalen Top
	 * @param F Faktor für die Cold Points in Relation zum maximal zu erreichenden Ergebnis
	 */
	public void setCPFaktor(int F);
	
	/**
	 * Setze das Flag-Feld
	 * @param M Das Feld, das die Flags für Sonderregeln enthält
	 */
	public void setFlag(int M);
	/**
	 * Setze die maximale Anzahl an Tischen, die in der Klasse eingesetzt werden können
	 * @param T Die maximale Anzahl an Tischen, die für diese Klasse eingesetzt werden können
	 */
	public void setTische(int T);
	
	/**
	 * Erfrage die Art des Scorings für die Klasse
	 * @return ScoringType mit Informationen über die Wertung
	 */
	public ScoringType getType();
	
	/**
	 * Erfrage Wertungsart für die Klasse
	 * @return Wertungsart für die Klasse
	 */
	public ScoringType.Scoreart getScoreart();
	
	/**
	 * Erfrage die Turnierart/den Rundensystemmodus
	 * @return Die Turnierart / der Rundensystemmodus
	 */
	public ScoringType.Art getArt();
	
	/**
	 * Erfrage die ID der Klasse
	 * @return Die ID der Klasse auf dem Server
	 */
	public long getID();
	/**
	 * Erfrage die ID eines übergeordneten Turniers
	 * @return Die ID des dieser Klasse übergeordneten Turniers auf dem Server
	 */
	public long getTurnier();
	
	/**
	 * Erfrage die Scorereferenzzeit
	 * @return Das "Datum", an dem zuletzt bei der Klasse gescored wurde
	 */
	public Date getScorezeit();	
	/**
	 * Erfrage die Bezeichnung der Klasse
	 * @return Der String mit der Kurzbezeichnung
	 */
	public String getBezeichnung();
	/**
	 * Erfrage, wieviele CP maximal vergeben werden können
	 * @return Die Anzahl an CP, die in der Klasse maximal vergeben werden kann
	 */
	public int getTop();
	/**
	 * Erfrage, welche Software für die Klasse benutzt wird
	 * @return Der String, der das Programm identifiziert
	 */
	public String getProgram();
	/**
	 * Erfrage die Startnummer der Klasse
	 * @return Die Startnummer der Klasse innerhalb des Turniers
	 */
	public int getNr();
	/**
	 * Erfrage die Anzahl an Durchgängen, die gespielt werden
	 * @return Die offizielle Anzahl an Durchgängen, die gespielt werden
	 */
	public int getAnzDurchgaenge();
	/**
	 * Erfrage den Cold-Points-Faktor
	 * @return Den Faktor, der zur Weiche des Cold Points in Bezug auf die maximal erzielbare Punktzahl
	 */
	public int getCPFaktor();
	/**
	 * Erfrage das Flag-Feld
	 * @return Das Flag-Feld, das die Flags mit Schalter für Sonderregeln enthält zurück
	 */
	public int getFlag();
	/**
	 * Erfrage die Maximale Anzahl an Tischen, die in der Klasse zum Einsatz kommen können
	 * @return Die Anzahl an Tischen, die in der Klasse zum Einsatz kommen können
	 */
	public int getTische();	
}
