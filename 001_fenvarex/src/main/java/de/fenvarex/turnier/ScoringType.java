/*
 * Maps a tournament kind and a scoring method to enum values and turns stored integer results into
 * display strings and units. init decodes a one-letter kind and a numeric scoring code, and the
 * code's meaning depends on whether the kind is a pair or a team event; getArtString and
 * getScoreIntVal encode them back. Scoreart scales stored integers by a divisor chosen per method
 * in formatPrimaryResvalue and formatSecondaryResvalue. The value-string methods format those
 * scaled values, and formatSP handles the SP cases.
 */
package de.fenvarex.turnier;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ScoringType implements Serializable {
/*	
Turnierart:
	Einzel- Howell- Mitchell- Team Pokal/KO Liga 
	I, H, M, T, P, L
	
Scoring (Paarturniere): INT
		 0		Matchpunkte
		 1		Butler
		 2		SP25-Tabelle
		 3		CrossIMPs
		 4		TotalIMPs
		 5		Gesamtpunktverfahren
		 6		Norm. Gesamtpunktverfahren
		 7		SP20-Tabelle

Teamwertungen: INT
			0		IMPs
			1		SP (25:0 SP-Tabelle)
			2		SP (20:0 SP-Tabelle)
			3		Board-a-Match
			4		Patton
*/	
	private static final long serialVersionUID = 1L;
	
	/**
	 * isPair holds for Individual, HowellPaar and MitchellPaar; Team, Liga and PokalKO are treated
	 * as team events.
	 */
	public enum Art {Individual, HowellPaar, MitchellPaar, Team, Liga, PokalKO;
		public boolean isPair() {return (this == Individual || this == HowellPaar || this == MitchellPaar);}
	};

	/**
	 * The first eight constants are the pair methods, numbered 0 to 7 in init, and the last five
	 * are the team methods, numbered 0 to 4.
	 */
	public enum Scoreart {Matchpunkte, Butler, SP25, CrossIMPs, TotalIMPs, Punkte, normPunkte, SP20, TeamIMPs, TeamSP25, TeamSP20, BaMatch, Patton;
		/**
		 * Locale.US fixes the decimal separator to '.', and the pattern drops a zero fraction, so
		 * 20.0 prints as "20".
		 */
		private static final DecimalFormat SPFORMAT = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
		public boolean isSP20() {return (this == SP20 || this == TeamSP20);}
		/**
		 * Stored primary values are fixed-point integers: tenths for most methods, hundredths for
		 * SP20 and thousandths for TeamSP20. The BigDecimal division is exact, so SP20 1567 gives
		 * 15.67 and TeamSP20 15670 also gives 15.67.
		 */
		public double formatPrimaryResvalue(double val) {
			switch (this) {
			case Matchpunkte:
			case Butler:
			case SP25:
			case CrossIMPs:
			case TotalIMPs:
			case Punkte:
			case normPunkte:
			case TeamIMPs:
			case TeamSP25:
			case BaMatch:
			case Patton:
				return BigDecimal.valueOf(val).divide(BigDecimal.TEN).doubleValue();
			case SP20:
				return BigDecimal.valueOf(val).divide(BigDecimal.valueOf(100L)).doubleValue();
			case TeamSP20:
				return BigDecimal.valueOf(val).divide(BigDecimal.valueOf(1000L)).doubleValue();
			default: return val;
			}
		}
		public String getPrimaryValueUnit() {
			switch (this) {
			case Matchpunkte: return "MP";
			case Butler:
			case CrossIMPs:
			case TotalIMPs:
			case TeamIMPs:  return "IMPs";
			case SP25:
			case SP20:
			case TeamSP25:
			case TeamSP20:
			case BaMatch:
			case Patton: return "SP";
			case Punkte:
			case normPunkte: return "Pkte";
			default: return "";
			}	
		}
		/**
		 * Takes the raw stored integer, scales it through formatPrimaryResvalue, then formats it
		 * per method; matchpoints and points always get one decimal, so 1234 gives "123.4".
		 */
		public String getPrimaryValueString(int val) {
			switch (this) {
			case Matchpunkte:
			case Punkte:
			case normPunkte:
				return String.format(Locale.US, "%.01f", formatPrimaryResvalue(val));
			case Butler:
			case CrossIMPs:
			case TotalIMPs:
			case TeamIMPs:
			case BaMatch:
				// A whole result drops its fraction: Butler 120 scales to 12.0 and prints "12",
				// while 125 prints "12.5".
				if ((BigDecimal.valueOf(formatPrimaryResvalue(val)).remainder(BigDecimal.ONE)).signum()==0) {
					return String.format(Locale.US, "%d", (int) formatPrimaryResvalue(val));
				} else {
					return String.format(Locale.US, "%.01f", formatPrimaryResvalue(val));
				}
			case SP25:
			case SP20:
			case TeamSP25:
			case TeamSP20:
			case Patton:
				return formatSP(formatPrimaryResvalue(val));
			default: return ""+Punkte;
			}
		}
		/**
		 * Secondary values use other scales. Matchpunkte uses hundredths (a percentage, so 5432
		 * gives 54.32). Butler, IMP and points methods use ten-thousandths (12345 gives 1.2345 per
		 * board). The SP and team methods use tenths.
		 */
		public double formatSecondaryResvalue(int val) {
			switch (this) {
			case Matchpunkte:
				return BigDecimal.valueOf(val).divide(BigDecimal.valueOf(100L)).doubleValue();
			case Butler:
			case CrossIMPs:
			case TotalIMPs:
			case Punkte:
			case normPunkte:
				return BigDecimal.valueOf(val).divide(BigDecimal.valueOf(10000L)).doubleValue();
			case SP25:
			case SP20:
			case TeamIMPs:
			case TeamSP25:
			case TeamSP20:
			case BaMatch:
			case Patton:
				return BigDecimal.valueOf(val).divide(BigDecimal.TEN).doubleValue();
			default: return val;
			}
		}
		public String getSecondaryValueString(int val) {
			switch (this) {
			case Matchpunkte:
				return String.format(Locale.US, "%.02f", formatSecondaryResvalue(val));
			case Butler:
			case CrossIMPs:
			case TotalIMPs:
				return String.format(Locale.US, "%.04f", formatSecondaryResvalue(val));
			case SP25:
			case SP20:
			case TeamIMPs:
			case TeamSP25:
			case TeamSP20:
			case BaMatch:
				// stripTrailingZeros plus toPlainString gives the shortest exact form without an
				// exponent, so 150 scaled to 15.0 prints "15".
				return BigDecimal.valueOf(formatSecondaryResvalue(val)).stripTrailingZeros().toPlainString();
			case Punkte:
			case normPunkte:
				return String.format(Locale.US, "%.02f", formatSecondaryResvalue(val));
			case Patton:
				// Rounds to a whole number, so 125 scaled to 12.5 prints "13".
				return String.format(Locale.US, "%.0f", formatSecondaryResvalue(val));
			default: return ""+val;
			}
		}
		public String getSecondaryValueUnit() {
			switch (this) {
			case Matchpunkte: return "%";
			case Butler:
			case CrossIMPs:
			case TotalIMPs: return "IMP/Brd";
			case SP25:
			case SP20:
			case TeamIMPs:
			case TeamSP25:
			case TeamSP20:
			case Patton: return "IMP"; 
			case Punkte:
			case normPunkte: return "Pkte/Brd";
			case BaMatch: return "SP/Brd";
			default: return "";
			}	
		}

		/**
		 * Expects a value that is already scaled. For the 25:0 tables, a multiple of ten prints
		 * without a fraction (20.0 gives "20") and any other value gets one decimal (15.0 gives
		 * "15.0"); the 20:0 tables always get two decimals.
		 */
		public String formatSP(double sp) {
			switch (this) {
			case SP25:
			case TeamSP25:
				if (sp % 10 == 0) return SPFORMAT.format(sp);
				else return String.format(Locale.US, "%.01f", sp);
			case SP20:
			case TeamSP20:
				return String.format(Locale.US, "%.02f", sp);
			case TeamIMPs: return "";
			default: return SPFORMAT.format(sp);
			}	
		}
	};
	
	private Art art;
	private Scoreart score;
	public Scoreart getScoreart() { return score;}
	public Art getArt() { return art;}
	
	/**
	 * Defaults to a Howell pair tournament scored in matchpoints.
	 */
	public ScoringType() {
		art = Art.HowellPaar;
		score = Scoreart.Matchpunkte;
	}
	public ScoringType(String arts, int scoreart) {
		init(arts, scoreart);
	}
	public ScoringType(Art art, Scoreart score) {
		this.art = art;
		this.score = score;
	}
	/**
	 * True only for team kinds whose score is not TeamIMPs; it calls art.isPair, so art must be
	 * set.
	 */
	public boolean hasVP() {return (!isPair() && score != Scoreart.TeamIMPs);};
	public boolean withBAM() {return (score == Scoreart.BaMatch || score == Scoreart.Patton);};
	/**
	 * The letters I, H, M, T, P and L select the kind; any other string sets art to null and
	 * returns before score is touched. The same number means different methods for pair and team
	 * kinds, so 2 is SP25 for "H" but TeamSP20 for "T". A code outside 0 to 7 (pair) or 0 to 4
	 * (team) leaves score as it was, which is null when called from the String, int constructor.
	 */
	public void init(String arts, int scoreart) {
		switch (arts) {
		case "I":
		  art = Art.Individual;
		  break;
		case "H":
		  art = Art.HowellPaar;
		  break;
		case "M":
		  art = Art.MitchellPaar;
		  break;
		case "T":
		  art = Art.Team;
		  break;
		case "P":
		  art = Art.PokalKO;
		  break;
		case "L":
		  art = Art.Liga;
		  break;
		default:
		  art = null; 
		  return;
		};
		switch (art) {
		case Individual:
		case HowellPaar:
		case MitchellPaar:
			switch (scoreart) {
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
		case Team:
		case Liga:
		case PokalKO:
			switch (scoreart) {
			case 0: score = Scoreart.TeamIMPs; break;
			case 1: score = Scoreart.TeamSP25; break;
			case 2: score = Scoreart.TeamSP20; break;
			case 3: score = Scoreart.BaMatch; break;
			case 4: score = Scoreart.Patton; break;
			}
			break;
		}
	}

	public String getArtString() {
		switch (art) {
		case Individual: return "I";
		case HowellPaar: return "H";
		case MitchellPaar: return "M";
		case Team: return "T";
		case Liga: return "L";
		case PokalKO: return "P";
		default: return "";
		}
	}
	
	/**
	 * Inverse of init's numeric decoding. Pair and team methods share the codes 0 to 4, so the
	 * number identifies a method only together with getArtString.
	 */
	public int getScoreIntVal() {
		switch (score) {
		case Matchpunkte:
		case TeamIMPs: return 0;
		case Butler:
		case TeamSP25: return 1;
		case SP25:
		case TeamSP20: return 2;
		case CrossIMPs:
		case BaMatch: return 3;
		case TotalIMPs:
		case Patton: return 4;
		case Punkte: return 5;
		case normPunkte: return 6;
		case SP20: return 7;
		}
		return 8;
	}

	public String getArtName() {
		switch (art) {
		case Individual: return "Individualturnier";
		case HowellPaar: return "Howell-Paarturnier";
		case MitchellPaar: return "Mitchell-Paarturnier";
		case Team: return "Teamturnier";
		case Liga: return "Liga";
		case PokalKO: return "Pokal / KO";
		default: return "";
		}
	}

	public String getScoreartName() {
		switch (score) {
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

	public boolean isPair() {return art.isPair();}
	public boolean isSP20() { return score.isSP20(); }




	/**
	 * Two instances are equal when both enum fields match by identity; any other object or null
	 * gives false.
	 */
	public boolean equals(Object other) {
	    boolean result = false;
	    if (other == null || !(other instanceof ScoringType)) result = false;
	    else if (this.getScoreart() != ((ScoringType) other).getScoreart()) result = false;
	    else if (this.getArt() != ((ScoringType) other).getArt()) result = false;
	    else  result = true;
	    return result;
	  }


}
