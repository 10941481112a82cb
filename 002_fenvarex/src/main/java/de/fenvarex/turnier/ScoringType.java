package de.fenvarex.turnier;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Klasse zur Beschreibung der Bepunktung des Turniers
 */
public class ScoringType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Die unterstützten Turnierarten
	 */
	public enum Art
	{
		Individual,
		HowellPaar,
		MitchellPaar,
		Team,
		Liga,
		PokalKO;
		
		/**
		 * Gib an, ob in Paar aufgeteilt wird
		 * @return true, wenn Paar, ansonsten false
		 */
		public boolean isPair()
		{
			// Individual counts as "pair" here too. Every non-team Art returns true, which hasVP
			// relies on.
			return (this == Individual || this == HowellPaar || this == MitchellPaar);
		}
	}
	
	/**
	 * Alle unterstützten Wertungsverfahren
	 */
	public enum Scoreart
	{
		//Paar:
		Matchpunkte,
		Butler,
		SP25,
		CrossIMPs,
		TotalIMPs,
		Punkte, //Gesamtpunktverfahren
		normPunkte, //normiertes Gesamtpunktverfahren
		SP20,
		
		//Team:
		TeamIMPs,
		TeamSP25,
		TeamSP20,
		BaMatch,
		Patton;
				
		/**
		 * US symbols keep the decimal separator a dot whatever the default locale is. "#.#" drops
		 * a trailing zero, e.g. 12.0 gives "12" and 12.5 gives "12.5".
		 */
		private static final DecimalFormat SPFORMAT = new DecimalFormat("#.#",new DecimalFormatSymbols(Locale.US));
		
		/**
		 * Prüft, ob es sich um das 20:0 SP-Verfahren handelt
		 * @return true, wenn 20:0 SP-Verfahren, ansonsten false
		 */
		public boolean isSP20()
		{
			return (this == Scoreart.SP20 || this == Scoreart.TeamSP20);
		}
		
		/**
		 * Formatiere den double-wert entsprechend der Scoringart
		 * @param sp Der zu formatierende Wert
		 * @return Der formatierte Wert als String
		 */
		public String formatSP(double sp)
		{
			switch (this)
			{
			case SP25: case TeamSP25:
				// Multiples of ten print without decimals (20.0 gives "20"). Everything else gets
				// exactly one decimal (13.0 gives "13.0", 12.34 gives "12.3").
				if (sp%10 == 0) return SPFORMAT.format(sp);
				else return String.format(Locale.US,"%.01f",sp);
			case SP20: case TeamSP20:
				// Always two decimals, e.g. 12.5 gives "12.50".
				return String.format(Locale.US,"%.02f",sp);
			case TeamIMPs:
				// Plain team IMPs produce no formatted value.
				return "";
			default: return SPFORMAT.format(sp);
			}
		}
	}
	
	private Art art;
	private Scoreart score;
	
	/**
	 * Erfrage die Scoreart
	 * @return Scoreart
	 */
	public ScoringType.Scoreart getScoreart()
	{
		return score;
	}
	
	/**
	 * Erfrage die Turnierart
	 * @return Turnierart
	 */
	public ScoringType.Art getArt()
	{
		return art;
	}
	
	/**
	 * Konstruktor. Setzt ein HowellPaar Matchpunkte
	 */
	public ScoringType()
	{
		art = Art.HowellPaar;
		score = Scoreart.Matchpunkte;
	}
	
	/**
	 * Konstruktor. Initialisiere mit Turnierart als String <code>arts</code> und als int <code>scoreart</code>
	 * @param arts Der Art-String
	 * @param scoreart Die Scoreart als Integer-Wert
	 */
	public ScoringType(String arts, int scoreart)
	{
		init(arts, scoreart);
	}
	
	/**
	 * Konstruktor. Initialisere mit der gegebenen Turnierart und der gegebenen Scoreart
	 * @param art Die Turnierart
	 * @param score Die Scoreart
	 */
	public ScoringType(Art art, Scoreart score)
	{
		this.art = art;
		this.score = score;
	}
	
	/**
	 * Gib an, ob es sich um ein VP enthaltendes Scoringsystem handelt
	 * @return true, falls ein Scoringsystem, das VP enthält. Ansonsten false.
	 */
	public boolean hasVP()
	{
		// Victory points only exist for team-type Art values, except plain TeamIMPs.
		return (isPair() || score == Scoreart.TeamIMPs) ? false : true;
	}
	
	/**
	 * Gib an, ob das Scoring das BAM- bzw. Patton-Scoring ist
	 * @return true, wenn BAM-Scoring. Ansonsten false.
	 */
	public boolean withBAM(){
		return (score == Scoreart.BaMatch || score == Scoreart.Patton);
	}
	
	/**
	 * Initialisiere mit Turnierart als String <code>arts</code> und als int <code>scoreart</code>
	 * @param arts Der Art-String
	 * @param scoreart Die Scoreart als Integer-Wert
	 */
	public void init(String arts, int scoreart)
	{
		// An unknown letter sets art to null and leaves score untouched. After that, getArtString,
		// getArtName and isPair throw NullPointerException.
		switch (arts)
		{
		case "H": art = Art.HowellPaar; break;
		case "M": art = Art.MitchellPaar; break;
		case "I": art = Art.Individual; break;
		case "T": art = Art.Team; break;
		case "P": art = Art.PokalKO; break;
		case "L": art = Art.Liga; break;
		default: art = null;
		}
		if (art != null) switch (art)
		{
		case Individual: case HowellPaar: case MitchellPaar:
			// Codes 0 to 7 are valid for the non-team Art values. Any other code leaves score at
			// its previous value.
			switch (scoreart)
			{
			case 0: score = Scoreart.Matchpunkte; break;
			case 1: score = Scoreart.Butler; break;
			case 2: score = Scoreart.SP25; break;
			case 3: score = Scoreart.CrossIMPs; break;
			case 4: score = Scoreart.TotalIMPs; break;
			case 5: score = Scoreart.Punkte; break;
			case 6: score = Scoreart.normPunkte; break;
			case 7: score = Scoreart.SP20; break;
			}
			break;
		case Team: case Liga: case PokalKO:
			// Team codes reuse 0 to 4 with other meanings, so a code is only meaningful together
			// with the Art.
			switch (scoreart)
			{
			case 0: score = Scoreart.TeamIMPs; break;
			case 1: score = Scoreart.TeamSP25; break;
			case 2: score = Scoreart.TeamSP20; break;
			case 3: score = Scoreart.BaMatch; break;
			case 4: score = Scoreart.Patton; break;
			}
			break;
		default: break;
		}
	}
	
	/**
	 * Gebe die Art als String zurück
	 * @return Der Art-String
	 */
	public String getArtString()
	{
		switch (art)
		{
		case Individual : return "I";
		case HowellPaar: return "H";
		case MitchellPaar: return "M";
		case Team: return "T";
		case Liga: return "L";
		case PokalKO: return "P";
		default: return "";
		}
	}
	
	/**
	 * Gib die Scoreart als int zurück.
	 * @return Scoreart als int
	 */
	public int getScoreIntVal()
	{
		// This mirrors init: getArtString plus this value round-trip through init(String, int).
		switch (score)
		{
		case Matchpunkte: case TeamIMPs: return 0;
		case Butler: case TeamSP25: return 1;
		case SP25: case TeamSP20: return 2;
		case CrossIMPs: case BaMatch: return 3;
		case TotalIMPs: case Patton: return 4;
		case Punkte: return 5;
		case normPunkte: return 6;
		case SP20: return 7;
		}
		return 8;
	}
	
	/**
	 * Gib die Turnierart als String zurück
	 * @return Der Artname
	 */
	public String getArtName()
	{
		switch (art)
		{
		case Individual : return "Individualturnier";
		case HowellPaar: return "Howell-Paarturnier";
		case MitchellPaar: return "Mitchell-Paarturnier";
		case Team: return "Teamturnier";
		case Liga: return "Liga";
		case PokalKO: return "Pokal / KO";
		default: return "";
		}
	}
	
	/**
	 * Gibt die Bezeichnung für die Wertungsart zurück
	 * @return String, der die Wertungsart beschreibt
	 */
	public String getScoreartName()
	{
		switch (score)
		{
		case Matchpunkte: return "Matchpunkte";
		case Butler: return "Butler";
		case SP25: return "IMPs->SP (25:0 SP-Tabelle)";
		case CrossIMPs: return "CrossIMPs";
		case TotalIMPs: return "TotalIMPs";
		case Punkte: return "Gesamtpunktverfahren";
		case normPunkte: return "normiertes Gesamtpunktverfahren";
		case SP20: return "IMPs->SP (20:0 SP-Tabelle)";
		case TeamIMPs: return "IMPs";
		case TeamSP25: return "SP (25:0 SP-Tabelle)";
		case TeamSP20: return "SP (20:0 SP-Tabelle)";
		case BaMatch: return "Board-a-match";
		case Patton: return "Patton";
		}
		return "";
	}
	public boolean isPair(){
		return art.isPair();
	}
	public boolean isSP20(){
		return score.isSP20();
	}
}
