/*
 * Builds HTML fragments for a tournament's info page, its result pages and knockout brackets. It
 * loads text templates through getFromFile and replaces their ${...} placeholders with tournament
 * data, escaping free text first. The board and result entry points choose a renderer from the
 * class's type and scoring art, and wrap any exception in an UploadableException tagged with the
 * parse type and indices. The knockout bracket is a grid: each round gets a column of team cells
 * and a column of connector border divs, with row positions computed from powers of two. Static
 * state shared by all calls is the two lazily filled ordinal tables and the public handler and
 * path fields.
 */
package de.fenvarex.turnier.download.html;

import de.fenvarex.DBVLogable;
import de.fenvarex.MinTur;
import de.fenvarex.UploadableException;
import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.download.Director;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Durchgang;
import de.fenvarex.turnier.download.Klasse;
import de.fenvarex.turnier.download.Match;
import de.fenvarex.turnier.download.ResList;
import de.fenvarex.turnier.download.Segment;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class HTMLParser {
	/**
	 * Callback contract that takes a file name and returns that file's content as a string.
	 */
	public interface FileHandler {
		String GetFile(String fname);
	}

	public static FileHandler handler = null;
	public static String PathToFiles = "/home/user/Dokumente/Projekte/DBV iOS/Vorlagen/";
	/**
	 * Formats with at most one decimal and always a dot separator, whatever the default locale;
	 * for example 3.0 gives "3" and 1.5 gives "1.5".
	 */
	private static final DecimalFormat IMPFORMAT = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
	private static volatile int[] $SWITCH_TABLE$de$fenvarex$MinTur$Status;
	private static volatile int[] $SWITCH_TABLE$de$fenvarex$turnier$ScoringType$Scoreart;
	
	private HTMLParser(){}

	/**
	 * Lazily builds and caches a table mapping each Status ordinal to ordinal + 1, so the switch
	 * in GetTurInfo sees case 1 for the first declared constant, case 2 for the second, and so on.
	 */
	private static int[] $SWITCH_TABLE$de$fenvarex$MinTur$Status() {
		if ($SWITCH_TABLE$de$fenvarex$MinTur$Status != null)
			return $SWITCH_TABLE$de$fenvarex$MinTur$Status;
		final int[] table = new int[MinTur.Status.values().length];
		for (final MinTur.Status st : MinTur.Status.values())
			table[st.ordinal()] = st.ordinal() + 1;
		return $SWITCH_TABLE$de$fenvarex$MinTur$Status = table;
	}

	/**
	 * Same lazy ordinal-to-case table as above, built for ScoringType.Scoreart.
	 */
	private static int[] $SWITCH_TABLE$de$fenvarex$turnier$ScoringType$Scoreart() {
		if ($SWITCH_TABLE$de$fenvarex$turnier$ScoringType$Scoreart != null)
			return $SWITCH_TABLE$de$fenvarex$turnier$ScoringType$Scoreart;
		final int[] table = new int[ScoringType.Scoreart.values().length];
		for (final ScoringType.Scoreart sc : ScoringType.Scoreart.values())
			table[sc.ordinal()] = sc.ordinal() + 1;
		return $SWITCH_TABLE$de$fenvarex$turnier$ScoringType$Scoreart = table;
	}

	/**
	 * Escapes the five HTML-special characters so names and mail addresses cannot break the markup
	 * or the quoted attributes they are placed in; for example a&b becomes a&amp;b. Null input
	 * returns null.
	 */
	private static String htmlText(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Board results are rendered by the pair or team variant depending on the class type. Any
	 * failure is rethrown as a Brdzttl parse error carrying tournament id, class, round and board.
	 */
	public static HTMLInfo GetBrdZttl(DownloadTurnier t, int kl, int durch, int bid, String dbvnr, boolean showtricks) {
		try {
			if (t.Klassen.get(kl).getType().isPair())
				return GetBrdzttlPaar(t, kl, durch, bid, dbvnr, showtricks);
			else
				return GetBrdzttlTeam(t, kl, durch, bid, dbvnr, showtricks);
		} catch (Exception e) {
			throw new UploadableException(e, DBVLogable.ParseType.Brdzttl, t.getID(), kl, durch, bid, 0);
		}
	}

	/**
	 * Pair classes get the pair page. Team classes with one match get the single-match page
	 * whatever their art. Otherwise PokalKO classes get the bracket and all other team classes get
	 * the team table.
	 */
	public static HTMLInfo GetRes(DownloadTurnier t, int kl) {
		try {
			if (t.Klassen.get(kl).getType().isPair()) {
				return GetPaarRes(t, kl);
			} else {
				if (t.Klassen.get(kl).getArt() == ScoringType.Art.PokalKO) {
					if (t.Klassen.get(kl).IsSingleMtcCls())
						return Get1MtcTeamRes(t, kl);
					else
						return GetKOMainRes(t, kl);
				} else {
					if (t.Klassen.get(kl).IsSingleMtcCls())
						return Get1MtcTeamRes(t, kl);
					else
						return GetTeamRes(t, kl);
				}
			}
		} catch (Exception e) {
			throw new UploadableException(e, DBVLogable.ParseType.MainRes, t.getID(), kl, 0, -1, 0);
		}
	}

	/**
	 * Renders a round or interim result list. Classes that are neither pair nor Team/Liga team
	 * fall through and get HTMLInfo(false).
	 */
	public static HTMLInfo GetRes(DownloadTurnier t, int kl, ResList re) {
		try {
			if (t.Klassen.get(kl).getType().isPair())
				return GetPaarRes(t, kl, re);
			else if (t.Klassen.get(kl).getArt() == ScoringType.Art.Team || t.Klassen.get(kl).getArt() == ScoringType.Art.Liga)
				return GetTeamRes(t, kl, re);
		} catch (Exception e) {
			// The parse type follows the list kind: round results map to DRes, anything else to
			// ZwStand. The round number is turned into the class's round index for the error.
			throw new UploadableException(e, re.type == ResList.ResType.Durchgangsergebnis ? DBVLogable.ParseType.DRes : DBVLogable.ParseType.ZwStand, t.getID(), kl,
					t.Klassen.get(kl).GetRndIndxByNr(re.Rnd), -1, 0);
		}

		return new HTMLInfo(false);
	}

	public static String GetImpressum(boolean headline) {
		String ret = getFromFile("Impressum.txt");
		// The ${imprhead} placeholder is emptied when a headline is wanted and set to imprhide
		// otherwise.
		ret = ret.replace("${imprhead}", headline ? "" : "imprhide");
		return ret;
	}

	public static HTMLInfo GetTurInfo(DownloadTurnier t) {
		String ret = getFromFile("TurInfo.txt");
		// String.replace throws on a null replacement, so the name, date, uploader and club must
		// be non-null here.
		ret = ret.replace("${Name}", htmlText(t.getName()));
		ret = ret.replace("${Datum}", t.getDatum());
		ret = ret.replace("${Tage}", String.valueOf(t.getTage()));
		ret = ret.replace("${Uploader}", htmlText(t.getUploader()));
		ret = ret.replace("${Club}", htmlText(t.getClubname()));
		ret = ret.replace("${LChg}", t.getLastChangeDate() == null ? "k. A." : t.getLastChange());
		StringBuilder directors = new StringBuilder();
		boolean clsdirectors = false;
		// Directors with clnr -1 are listed for the whole tournament. Any other director only sets
		// clsdirectors here and is printed under its class further down.
		for (Director d : t.Directors) {
			if (d.clnr == -1) {
				directors.append("<div>").append(htmlText(d.name));
				if (d.mail != null)
					directors.append(" (<a href='mailto:").append(htmlText(d.mail)).append("'>").append(htmlText(d.mail)).append("</a>) ");
				directors.append("</div>");
			} else {
				clsdirectors = true;
			}
		}

		ret = ret.replace("${director}", directors);
		// The container class is "director" when any director exists, with " clsdirector" added if
		// at least one is class-bound.
		ret = ret.replace("${directorclass}", t.Directors.size() > 0 ? "director" + (clsdirectors ? " clsdirector" : "") : "");
		String stat = "";
		switch ($SWITCH_TABLE$de$fenvarex$MinTur$Status()[t.getLive().ordinal()]) {
		case 1:
			stat = "Beendet";
			break;
		case 2:
			stat = "Pausiert";
			break;
		case 3:
			stat = "Aktiv";
			break;
		default:
			stat = "Fehler";
			break;
		}
		ret = ret.replace("${Status}", stat);
		ret = ret.replace("${ID}", String.valueOf(t.getID()));
		// The top-level program, score time, art and scoring fields come from the first class, so
		// Klassen must hold at least one entry.
		ret = ret.replace("${Scorezeit}", t.Klassen.get(0).GetReadableScorezeitOrNA());
		ret = ret.replace("${Program}", htmlText(t.Klassen.get(0).Program));
		ret = ret.replace("${Art}", t.Klassen.get(0).getType().getArtName());
		ret = ret.replace("${Scoreart}", t.Klassen.get(0).getType().getScoreartName());
		// With more than one class, a per-class block is filled from TurInfoKlasse.txt and the
		// page is marked morecls. A single class leaves both placeholders empty.
		if (t.Klassen.size() != 1) {
			StringBuilder klassen = new StringBuilder();
			String clspat = getFromFile("TurInfoKlasse.txt");
			for (Klasse cls : t.Klassen)
			{
				String temp = clspat.replace("${KlName}", htmlText(cls.Bezeichnung));
				temp = temp.replace("${Program}", htmlText(cls.Program));
				temp = temp.replace("${Scorezeit}", cls.GetReadableScorezeitOrNA());
				temp = temp.replace("${Art}", cls.getType().getArtName());
				temp = temp.replace("${Scoreart}", cls.getType().getScoreartName());
				StringBuilder cdir = new StringBuilder();
				for (Director d : t.Directors) {
					// Directors are matched to the class by comparing clnr with the class number
					// Nr, not its list index.
					if (d.clnr == cls.Nr) {
						cdir.append("<div>").append(htmlText(d.name));
						if (d.mail != null && d.mail.length() > 0)
							cdir.append(" (<a href='mailto:" + htmlText(d.mail) + "'>" + htmlText(d.mail) + "</a>) ");
						cdir.append("</div>");
					}
				}
				temp = temp.replace("${clsdirector}", cdir);
				klassen.append(temp);
			}

			ret = ret.replace("${Klassen}", klassen);
			ret = ret.replace("${class}", "morecls");
		} else {
			ret = ret.replace("${Klassen}", "");
			ret = ret.replace("${class}", "");
		}

		HTMLInfo re = new HTMLInfo(true);
		re.html = ret;
		re.bodyclass = "contturinfo";
		re.footer = false;

		return re;
	}

	/**
	 * Renders one match cell of a bracket. kl == -1 yields a placeholder cell with fixed text,
	 * empty results and start numbers -1. Otherwise the cell holds team names and the per-segment
	 * IMP links.
	 */
	private static String koteambody(DownloadTurnier t, int kl, int durch, int match) {
		String teampattern = getFromFile("KOResTeam.txt");
		if (kl == -1) {
			return teampattern.replace("${HomeName}", "Noch keine").replace("${VisitName}", "Ergebnisse").replace("${Results}", "").replace("${cls}", Integer.toString(kl))
					.replace("${stnrhome}", "-1").replace("${stnrvis}", "-1");
		} else {
			Klasse kte = t.Klassen.get(kl);
			Durchgang d = kte.Durchgaenge.get(durch);
			Match mtc = d.Matches.get(match);

			// A start number of zero or less shows "-" instead of looking up a team name.
			String teamcol = teampattern.replace("${HomeName}", mtc.HNr > 0 ? htmlText(kte.Spieler.GetByStartnr(mtc.HNr).Teamname) : "-")
					.replace("${VisitName}", mtc.VNr > 0 ? htmlText(kte.Spieler.GetByStartnr(mtc.VNr).Teamname) : "-").replace("${cls}", Integer.toString(kl))
					.replace("${stnrhome}", String.valueOf(mtc.HNr)).replace("${stnrvis}", String.valueOf(mtc.VNr));
			StringBuilder tempres = new StringBuilder();
			// Each usable segment yields a home and a visit link calling showabrzttl with class,
			// round, match and segment index.
			for (int s = 0; s < mtc.getUsableSegmente().size(); s++) {
				Segment seg = (Segment) mtc.getUsableSegmente().get(s);
				tempres.append(String.format("<div class='link' onclick='showabrzttl(%d, %d, %d, %d)'>%s</div><div class='link' onclick='showabrzttl(%d,%d,%d,%d)'>%s</div>",
						kl, durch, match, s, seg.GetHomeIMP(true, false), kl, durch, match, s, seg.GetVisitIMP(true, false)));
			}
			
			// A total line is appended only when an IMP total is positive. Its links open segment
			// 0.
			if (mtc.GetHomeIMPNum(true) > 0 || mtc.GetVisitIMPNum(false) > 0) {
				tempres.append(String.format("<div class='link' onclick='showabrzttl(%d,%d,%d,0)'>%s</div><div class='link' onclick='showabrzttl(%d,%d,%d,0)'>%s</div>",
					kl, durch, match, mtc.GetHomeIMP(true, false), kl, durch, match, mtc.GetVisitIMP(true, false)));
			}

			return teamcol.replace("${Results}", tempres);
		}
	}

	/**
	 * Lays out the knockout bracket. Worked example with AnzDurchgaenge = 3: rowcnt = 2*2^2 - 1 =
	 * 7. Column 0 places matches at rows 0, 2, 4 and 6, column 1 at rows 1 and 5, and the final at
	 * row 3.
	 */
	private static HTMLInfo GetKOMainRes(DownloadTurnier t, int kl) {
		Klasse kte = t.Klassen.get(kl);
		String metapattern = getFromFile("KOResMeta.txt").replace("${denyhover}", t.Klassen.get(kl).Durchgaenge.size() > 0 ? "" : "denyhover");
		String colpattern = getFromFile("KOResCol.txt");
		int rowcnt = (int) (2 * Math.pow(2, kte.AnzDurchgaenge - 1) - 1);
		StringBuilder HTMLString = new StringBuilder();
		// spielpl3 is true when all rounds exist and the last one has two matches, meaning a final
		// plus a third-place match.
		boolean spielpl3 = kte.Durchgaenge.size() == kte.AnzDurchgaenge && kte.Durchgaenge.get(kte.AnzDurchgaenge - 1).Matches.size() == 2;
		// If the first round has fewer matches than a full bracket needs, extrarow is the row just
		// after its last match. For example, 3 matches with 3 rounds give extrarow = 5, and rowcnt
		// shrinks to 6.
		int extrarow = !kte.Durchgaenge.isEmpty() && kte.Durchgaenge.get(0).Matches.size() < Math.pow(2, kte.AnzDurchgaenge - 1) ? 2 * kte.Durchgaenge.get(0).Matches.size() - 1 : -1;
		// Only a full first round (or none yet) lets columns continue past the played rounds with
		// placeholder cells.
		boolean continuecols = kte.Durchgaenge.isEmpty() || kte.Durchgaenge.get(0).Matches.size() == Math.pow(2, kte.AnzDurchgaenge - 1);
		if (extrarow != -1)
			rowcnt = extrarow + 1;
		Durchgang d = kte.Durchgaenge.isEmpty() ? null : kte.Durchgaenge.get(0);
		// Once a round is missing and columns do not continue, the loop stops after emitting that
		// one empty column.
		for (int i = 0; i < kte.AnzDurchgaenge && (d != null || continuecols); i++) {
			if (i < kte.Durchgaenge.size())
				d = kte.Durchgaenge.get(i);
			else
				d = null;
			StringBuilder rescol = new StringBuilder();

			StringBuilder bordercol = new StringBuilder((i + 1 < kte.AnzDurchgaenge) ? "<div></div>" : ""); //Header Placeholder

			// surnum is the spacing for this column's cells (2^i - 1) and surnumright that of the
			// next column. The next match row is (2n+1)*surnum + 2n, e.g. with i = 1 and n = 1
			// that is 3 + 2 = 5.
			double surnum = Math.pow(2, i) - 1;
			double surnumright = Math.pow(2, i + 1) - 1;
			int leftn = 0;
			int rightn = 0;
			double leftnew = surnum;
			double rightnew = surnumright;
			// leftopen tracks whether a bottom-left connector was drawn and still awaits its
			// matching top-left one, so pairs of matches are joined.
			boolean leftopen = false;

			for (int row = 0; row < rowcnt || row == extrarow; row++) { //Underrun for Extrarow!
				if (d == null) {
					if (continuecols) {
						if (row == leftnew || extrarow == row)
						{
							if (extrarow == row) {
								if (leftopen) {
									bordercol.append("<div class='kobordertl'><div></div><div></div><div></div><div></div></div>");
									rescol.append(koteambody(t, -1, -1, -1));
									leftopen = false;
								} else {
									rescol.append("<div></div>");
									bordercol.append("<div></div>");
								}
							} else {
								rescol.append(koteambody(t, -1, -1, -1));
								leftn++;
								// Placeholder cells advance leftnew in the same way as real
								// matches, so unplayed rounds keep the bracket's shape.
								leftnew = (2 * leftn + 1) * surnum + 2 * leftn;

								if (i + 1 < kte.AnzDurchgaenge) {
									bordercol.append("<div class='").append(leftopen ? "kobordertl" : "koborderbl").append("'><div></div><div></div><div></div><div></div></div>");
									leftopen = !leftopen;
								}
							}
						} else {
							rescol.append("<div></div>");
							if (i + 1 < kte.AnzDurchgaenge) {
								// Rows where the next column's match sits get the right-side
								// connector. Just before the last round with a third-place match
								// it uses the taller final/place-3 border.
								if (row == rightnew) {
									rightn++;
									rightnew = (2 * rightn + 1) * surnumright + 2 * rightn;
									if (i + 2 == kte.AnzDurchgaenge && spielpl3)
										bordercol.append("<div class='koborderfinalpl3'><div></div><div></div><div></div><div></div><div></div><div></div><div></div><div></div><div></div><div></div></div>");
									else
										bordercol.append("<div class='koborderr'><div></div><div></div><div></div><div></div></div>");

								} else if (leftopen) {
									bordercol.append("<div class='koborderlong'><div></div><div></div><div></div><div></div></div>");
								} else {
									bordercol.append("<div></div>");
								}
							}
						}
					}
				} else {
					if (row == leftnew || extrarow == row) {
						// After all matches of this round are placed, or on the extra row, a
						// pending connector is closed with a top-left border and a placeholder
						// cell.
						if (leftn == d.Matches.size() || extrarow == row) {
							if (leftopen) {
								bordercol.append("<div class='kobordertl'><div></div><div></div><div></div><div></div></div>");
								rescol.append(koteambody(t, -1, -1, -1));
								leftopen = false;
							} else {
								rescol.append("<div></div>");
								bordercol.append("<div></div>");
							}
						} else {
							// In the last round with a third-place match, both matches are stacked
							// in one cell instead of drawing match leftn.
							if (i + 1 == kte.AnzDurchgaenge && spielpl3)
								rescol.append("<div class='kofinalpl3'>").append(koteambody(t, kl, i, 0)).append("<div></div>").append(koteambody(t, kl, i, 1)).append("</div>");
							else
								rescol.append(koteambody(t, kl, i, leftn));
							leftn++;
							leftnew = (2 * leftn + 1) * surnum + 2 * leftn;

							// Connectors are drawn only if a following column exists, either as a
							// played round or as a continued placeholder column.
							if (i + 1 < kte.Durchgaenge.size() || (i + 1 < kte.AnzDurchgaenge && continuecols)) {
								bordercol.append("<div class='").append(leftopen ? "kobordertl" : "koborderbl").append("'><div></div><div></div><div></div><div></div></div>");
								leftopen = !leftopen;
							}
						}
					} else {
						rescol.append("<div></div>");
						if (i + 1 < kte.Durchgaenge.size() || (i + 1 < kte.AnzDurchgaenge && continuecols)) {
							if (row == rightnew) {
								rightn++;
								rightnew = (2 * rightn + 1) * surnumright + 2 * rightn;
								if (i + 2 == kte.AnzDurchgaenge && spielpl3)
									bordercol.append("<div class='koborderfinalpl3'><div></div><div></div><div></div><div></div><div></div><div></div><div></div><div></div><div></div><div></div></div>");
								else
									bordercol.append("<div class='koborderr'><div></div><div></div><div></div><div></div></div>");
							} else if (leftopen) {
								bordercol.append("<div class='koborderlong'><div></div><div></div><div></div><div></div></div>");
							} else {
								bordercol.append("<div></div>");
							}
						}
					}
				}
			}

			String colhead = "";
			// Headers are chosen by distance from the last round. Columns further than four rounds
			// from the end get no header.
			switch (kte.AnzDurchgaenge - i) {
			case 1:
				colhead = spielpl3 ? "Finale / Spiel um Platz 3" : "Finale";
				break;
			case 2:
				colhead = "Halbfinale";
				break;
			case 3:
				colhead = "Viertelfinale";
				break;
			case 4:
				colhead = "Achtelfinale";
				break;
			}
			if (d == null && !continuecols)
				colhead = "";
			HTMLString.append(colpattern.replace("${Headline}", colhead).replace("${TeamColumn}", rescol).replace("${ConnectColumn}", bordercol));
		}

		// ColCnt counts connector columns: the planned rounds minus one when columns continue,
		// otherwise the played rounds minus one.
		return new HTMLInfo(metapattern.replace("${Content}", HTMLString).replace("${RowCnt}", Integer.toString(rowcnt))
				.replace("${ColCnt}", Integer.toString((continuecols) ? kte.AnzDurchgaenge - 1 : kte.Durchgaenge.size() - 1)), t, kte);
	}

	/**
	 * Renders a class with a single team match as a one-column bracket with one row, headed as the
	 * final result, showing match 0 of round 0.
	 */
	public static HTMLInfo Get1MtcTeamRes(DownloadTurnier t, int kl) {
		Klasse kte = t.Klassen.get(kl);
		String metapattern = getFromFile("KOResMeta.txt").replace("${denyhover}", "");
		String colpattern = getFromFile("KOResCol.txt");
		String rescol = koteambody(t, kl, 0, 0) + "<div></div><div></div>";
		String HTMLString = "<div></div><div></div>" + colpattern.replace("${Headline}", "Endergebnis").replace("${TeamColumn}", rescol).replace("${ConnectColumn}", "");
		return new HTMLInfo(metapattern.replace("${Content}", HTMLString).replace("${RowCnt}", "1").replace("${ColCnt}", "0"), t, kte);
	}
}
