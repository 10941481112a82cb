/*
 * Pairs a tournament form (Art) with a scoring method (Scoreart) and turns stored integer raw
 * results into scaled numbers, display strings and unit labels. Scoreart divides a raw value by a
 * power of ten chosen per method, and the get...ValueString methods format the scaled value, with
 * SP-style methods going through formatSP. The outer class converts to and from a one-letter form
 * code plus an integer method code (init, getArtString, getScoreIntVal), where the same integer
 * means a different method for pair forms than for team forms. Equality compares only form and
 * method.
 */
package de.fenvarex.turnier;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ScoringType implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Individual, HowellPaar and MitchellPaar count as pair forms; Team, Liga and PokalKO are the
	 * team forms that init reads against the team code table.
	 */
	public enum Art { Individual, HowellPaar, MitchellPaar, Team, Liga, PokalKO;
		public boolean isPair() {
			return this == Individual || this == HowellPaar || this == MitchellPaar;
		}
	};

	public enum Scoreart {
		// Paar-Turniere
		Matchpunkte, Butler, SP25, CrossIMPs, TotalIMPs, Punkte, normPunkte,
		SP20,
		// Mannschaftsspiele/-turniere
		TeamIMPs, TeamSP25, TeamSP20, BaMatch, Patton;

		/**
		 * US symbols force a point as the decimal separator; the pattern prints at most one
		 * decimal and drops a trailing ".0", e.g. 15.0 gives "15" and 17.5 gives "17.5".
		 */
		private static final DecimalFormat SPFORMAT;
		static { SPFORMAT = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US)); }

		public boolean isSP20() {
			return this == SP20 || this == TeamSP20;
		}

		/**
		 * Rechnet den gespeicherten Rohwert je nach Wertungsart in den Primärwert um.
		 *
		 * @param resvalue Rohwert
		 * @return Primärwert
		 */
		public double formatPrimaryResvalue(double resvalue) {
			// BigDecimal does the division so decimal raw values scale without binary rounding;
			// dividing by 10, 100 or 1000 always terminates, so divide needs no MathContext.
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
					// These methods store tenths, e.g. raw 1234 becomes 123.4.
					return BigDecimal.valueOf(resvalue).divide(BigDecimal.TEN).doubleValue();
				case SP20:
					// SP20 stores hundredths, e.g. raw 1567 becomes 15.67.
					return BigDecimal.valueOf(resvalue).divide(BigDecimal.valueOf(100)).doubleValue();
				case TeamSP20:
					// TeamSP20 stores thousandths, e.g. raw 15670 becomes 15.67.
					return BigDecimal.valueOf(resvalue).divide(BigDecimal.valueOf(1000)).doubleValue();
			}
			return resvalue;
		}
		public String getPrimaryValueUnit() {
			switch (this) {
				case Matchpunkte:
					return "MP";
				case Butler:
				case CrossIMPs:
				case TotalIMPs:
				case TeamIMPs:
					return "IMPs";
				case SP25:
				case SP20:
				case TeamSP25:
				case TeamSP20:
				case BaMatch:
				case Patton:
					return "SP";
				case Punkte:
				case normPunkte:
					return "Pkte";
				default:
					return "";
			}
		}
		public String getPrimaryValueString(int resvalue) {
			switch (this) {
				case Matchpunkte:
				case Punkte:
				case normPunkte:
					return String.format(Locale.US, "%.01f", formatPrimaryResvalue(resvalue));
				case Butler:
				case CrossIMPs:
				case TotalIMPs:
				case TeamIMPs:
				case BaMatch:
					// Whole values print without decimals: raw 120 scales to 12.0 and prints "12",
					// while raw 125 prints "12.5".
					if (BigDecimal.valueOf(formatPrimaryResvalue(resvalue)).remainder(BigDecimal.ONE).signum() == 0)
						return String.format(Locale.US, "%d", ((int) formatPrimaryResvalue(resvalue)));
					else return String.format(Locale.US, "%.01f", formatPrimaryResvalue(resvalue));
				case SP25:
				case SP20:
				case TeamSP25:
				case TeamSP20:
				case Patton:
					return formatSP(formatPrimaryResvalue(resvalue));
				default:
					return "" + Punkte;
			}
		}

		/**
		 * @see #formatPrimaryResvalue(double)
		 *
		 * @param resvalue Rohwert
		 * @return Sekundärwert
		 */
		public double formatSecondaryResvalue(int resvalue) {
			// The secondary value uses its own scale per method: Matchpunkte hundredths (raw 5432
			// gives 54.32), the IMP and Punkte pair methods ten-thousandths (raw 12345 gives
			// 1.2345), the rest tenths.
			switch (this) {
			case Matchpunkte:
				return BigDecimal.valueOf(resvalue).divide(BigDecimal.valueOf(100)).doubleValue();
			case Butler:
			case CrossIMPs:
			case TotalIMPs:
			case Punkte:
			case normPunkte:
				return BigDecimal.valueOf(resvalue).divide(BigDecimal.valueOf(10000)).doubleValue();
			case SP25:
			case SP20:
			case TeamIMPs:
			case TeamSP25:
			case TeamSP20:
			case BaMatch:
			case Patton:
				return BigDecimal.valueOf(resvalue).divide(BigDecimal.TEN).doubleValue();
			default:
				return resvalue;
			}
		}
		public String getSecondaryValueString(int resvalue) {
			switch (this) {
			case Matchpunkte:
				return String.format(Locale.US, "%.02f", formatSecondaryResvalue(resvalue));
			case Butler:
			case CrossIMPs:
			case TotalIMPs:
				return String.format(Locale.US, "%.04f", formatSecondaryResvalue(resvalue));
			case SP25:
			case SP20:
			case TeamIMPs:
			case TeamSP25:
			case TeamSP20:
			case BaMatch:
				// Trailing zeros are stripped and no exponent is printed, so raw 150 gives "15"
				// and raw 155 gives "15.5".
				return BigDecimal.valueOf(formatSecondaryResvalue(resvalue)).stripTrailingZeros().toPlainString();
			case Punkte:
			case normPunkte:
				return String.format(Locale.US, "%.02f", formatSecondaryResvalue(resvalue));
			case Patton:
				// Patton rounds the secondary value to a whole number, e.g. raw 126 gives 12.6 and
				// prints "13".
				return String.format(Locale.US, "%.0f", formatSecondaryResvalue(resvalue));
			}
			return "" + resvalue;
		}
		public String getSecondaryValueUnit() {
			switch (this) {
				case Matchpunkte:
					return "%";
				case Butler:
				case CrossIMPs:
				case TotalIMPs:
					return "IMP/Brd";
				case SP25:
				case SP20:
				case TeamIMPs:
				case TeamSP25:
				case TeamSP20:
				case Patton:
					return "IMP";
				case Punkte:
				case normPunkte:
					return "Pkte/Brd";
				case BaMatch:
					return "SP/Brd";
				default:
					return "";
			}
		}
		public String formatSP(double sp) {
			switch (this) {
				case SP25:
				case TeamSP25:
					// On 25:0 tables a multiple of ten prints with no decimals (20.0 gives "20");
					// any other value prints with exactly one decimal (17.5 gives "17.5").
					return (sp % 10) == 0 ? SPFORMAT.format(sp) : String.format(Locale.US, "%.01f", sp);
				case SP20:
				case TeamSP20:
					// 20:0 tables always show two decimals, e.g. 15.67 prints "15.67".
					return String.format(Locale.US, "%.02f", sp);
				case TeamIMPs: return "";
				default: return SPFORMAT.format(sp);
			}
		}
	}

	/**
	 * Form and method are enum constants, so identity comparison is enough.
	 */
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof ScoringType))
			return false;
		return this.getScoreart() == ((ScoringType)obj).getScoreart() &&
				this.getArt() == ((ScoringType)obj).getArt();
	}

	public Scoreart getScoreart() {
		return this.score;
	}

	public Art getArt() {
		return this.art;
	}

	/**
	 * Null when init got an unknown letter; the switches in getArtString, getArtName and isPair
	 * then throw NullPointerException, so callers must check this before using them.
	 */
	private Art art;
	private Scoreart score;

	/**
	 * Defaults to a Howell pair tournament scored in Matchpunkte.
	 */
	public ScoringType() {
		this.art = Art.HowellPaar;
		this.score = Scoreart.Matchpunkte;
	}

	public ScoringType(String strArt, int strScoreart) {
		init(strArt, strScoreart);
	}

	public ScoringType(Art artEnum, Scoreart scoreEnum) {
		this.art = artEnum;
		this.score = scoreEnum;
	}

	/**
	 * False for every pair form and for team IMPs; any other team method, e.g. Team with TeamSP25,
	 * gives true.
	 */
	public boolean hasVP() {
		if (this.isPair() || this.score == Scoreart.TeamIMPs)
			return false;
		else
			return true;
	}

	public boolean withBAM() {
		if (this.score == Scoreart.BaMatch || this.score == Scoreart.Patton)
			return true;
		return false;
	}

	/**
	 * The letter is read first because it picks the code table: code 2 gives SP25 for "H" but
	 * TeamSP20 for "T". An unknown letter sets art to null and returns without touching score; a
	 * code outside the table also leaves score unchanged, which is null when called from the
	 * string constructor.
	 */
	public void init(String strArt, int strScoreart) {
		switch (strArt) {
			case "I": this.art = Art.Individual; break;
			case "H": this.art = Art.HowellPaar; break;
			case "M": this.art = Art.MitchellPaar; break;
			case "T": this.art = Art.Team; break;
			case "L": this.art = Art.Liga; break;
			case "P": this.art = Art.PokalKO; break;
			default: this.art = null; return;
		}
		switch (this.art) {
			case Individual:
			case HowellPaar:
			case MitchellPaar:
				switch (strScoreart) {
					case 0: this.score = Scoreart.Matchpunkte; break;
					case 1: this.score = Scoreart.Butler; break;
					case 2: this.score = Scoreart.SP25; break;
					case 3: this.score = Scoreart.CrossIMPs; break;
					case 4: this.score = Scoreart.TotalIMPs; break;
					case 5: this.score = Scoreart.Punkte; break;
					case 6: this.score = Scoreart.normPunkte; break;
					case 7: this.score = Scoreart.SP20; break;
				}
				break;
			case Team:
			case Liga:
			case PokalKO:
				switch (strScoreart) {
					case 0: this.score = Scoreart.TeamIMPs; break;
					case 1: this.score = Scoreart.TeamSP25; break;
					case 2: this.score = Scoreart.TeamSP20; break;
					case 3: this.score = Scoreart.BaMatch; break;
					case 4: this.score = Scoreart.Patton; break;
				}
				break;
		}
	}

	/**
	 * Inverse of the letter mapping in init, so getArtString and getScoreIntVal together give back
	 * the arguments init accepts.
	 */
	public String getArtString() {
		switch (this.art) {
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
	 * Returns the code index from init's two tables; one integer is shared by a pair method and a
	 * team method, so it identifies the method only together with the form letter.
	 */
	public int getScoreIntVal() {
		switch (this.score) {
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
			default: return 8;
		}
	}

	/**
	 * German display name of the form, for showing to users rather than storing.
	 */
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

	/**
	 * German display name of the scoring method; the two SP table methods differ only in the table
	 * named.
	 */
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

	public boolean isPair() {
		return this.art.isPair();
	}

	public boolean isSP20(){
		return this.score.isSP20();
	}
}
