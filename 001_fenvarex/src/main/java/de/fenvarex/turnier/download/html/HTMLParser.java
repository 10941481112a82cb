/*
 * Turns a downloaded tournament model into HTML fragments. The model holds classes, rounds,
 * boards, matches and result lists. Each builder loads text templates through getFromFile and
 * replaces their ${...} placeholders with escaped values, building repeated rows in StringBuilders
 * before inserting them into a page template. Public entry points select a class by list index,
 * dispatch on pair or team scoring, and return an HTMLInfo. Most of them catch any failure and
 * rethrow it as UploadableException, tagged with a parse type and the tournament, class, round and
 * board or match indices. All shared state is static: the template folder, an optional FileHandler
 * that replaces file reading, one number format for IMP values, and two lazily built ordinal
 * tables used to switch on enum values.
 */
package de.fenvarex.turnier.download.html;

import de.fenvarex.DBVError;
import de.fenvarex.DBVException;
import de.fenvarex.DBVLogable;
import de.fenvarex.MinTur;
import de.fenvarex.UploadableException;
import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.download.Board;
import de.fenvarex.turnier.download.Boardergebnis;
import de.fenvarex.turnier.download.DTeilnehmer;
import de.fenvarex.turnier.download.Director;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Durchgang;
import de.fenvarex.turnier.download.Klasse;
import de.fenvarex.turnier.download.Match;
import de.fenvarex.turnier.download.MicroTUnit;
import de.fenvarex.turnier.download.ResList;
import de.fenvarex.turnier.download.Segment;
import de.fenvarex.turnier.download.SmallResPlayer;
import de.fenvarex.turnier.download.Strafpunkte;
import de.fenvarex.turnier.download.TeilnehmerUnit;
import de.fenvarex.turnier.download.Turnierergebnis;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Has only static members; the private constructor keeps it from being instantiated.
 */
public final class HTMLParser {
	private HTMLParser() {} // not to be instantiated
	/**
	 * When non-null, getFromFile returns handler.GetFile(name) for every template instead of
	 * reading a file below PathToFiles, so a host can supply the templates from any source.
	 */
	public static FileHandler handler = null;
	public interface FileHandler {
		public String GetFile(String filename);
	}
	/**
	 * Prefix joined directly with the template name in getFromFile, so it needs a trailing
	 * separator; in test mode relative subfolders are appended to it for stylesheets and
	 * jquery.txt.
	 */
	public static String PathToFiles = "/home/nutzer/Dokumente/Projekte/DBV iOS/Vorlagen/";
	/**
	 * Prints at most one decimal with a dot separator whatever the default locale is, and drops a
	 * trailing zero fraction, so 4.0 prints as "4" and 3.5 as "3.5"; every method here shares this
	 * single instance.
	 */
	private static final DecimalFormat IMPFORMAT = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
	/**
	 * Lazily built table whose entry at each MinTur.Status ordinal is that ordinal plus one, so a
	 * switch on the table value uses case 1 for the constant with ordinal 0, case 2 for ordinal 1,
	 * and so on.
	 */
	private static volatile int[] $SWITCH_TABLE$de$fenvarex$MinTur$Status;
	/**
	 * Same scheme for ScoringType.Scoreart: the case labels in GetButler and GetPrvScore are one
	 * more than the ordinal of the scoring kind they select, so they depend on the declaration
	 * order of that enum.
	 */
	private static volatile int[] $SWITCH_TABLE$de$fenvarex$turnier$ScoringType$Scoreart;

	/**
	 * Returns the cached table or builds it on first use; two threads building it at once produce
	 * equal arrays, and the volatile field makes the published array visible to other threads.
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
	 * Builds and caches the ordinal-plus-one table for ScoringType.Scoreart; case 12 in a caller
	 * therefore means ordinal 11, and inserting or reordering constants changes which kind each
	 * case handles.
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
	 * Chooses the pair or the team board record by the class type; any exception, including an
	 * index error for a bad class, round or board, is rethrown as UploadableException of type
	 * Brdzttl with the tournament id, class, round and board id.
	 */
	public static HTMLInfo GetBrdZttl(DownloadTurnier t, int kl, int durch, int bid, String dbvnr, boolean showtricks) {
		try {
			if (t.Klassen.get(kl).getType().isPair()) return GetBrdzttlPaar(t, kl, durch, bid, dbvnr, showtricks);
			return GetBrdzttlTeam(t, kl, durch, bid, dbvnr, showtricks);
		} catch (Exception e) {
			throw new UploadableException(e, DBVLogable.ParseType.Brdzttl, t.getID(), kl, durch, bid, 0);
		}
	}
	
	/**
	 * Picks the final result page. Pair classes go to GetPaarRes. Team classes of art PokalKO use
	 * the single-match view when the class holds one match and the knockout bracket otherwise.
	 * Other team classes use the single-match view or the ranked team table. Failures become
	 * UploadableException of type MainRes.
	 */
	public static HTMLInfo GetRes(DownloadTurnier t, int kl) {
		try {
			if (t.Klassen.get(kl).getType().isPair()) return GetPaarRes(t, kl);
			if (t.Klassen.get(kl).getArt() == ScoringType.Art.PokalKO) {
				if (t.Klassen.get(kl).IsSingleMtcCls()) return Get1MtcTeamRes(t, kl);
				return GetKOMainRes(t, kl);
			}
			if (t.Klassen.get(kl).IsSingleMtcCls()) return Get1MtcTeamRes(t, kl);
			return GetTeamRes(t, kl);
		} catch (Exception e) {
			throw new UploadableException(e, DBVLogable.ParseType.MainRes, t.getID(), kl, 0, -1, 0);
		}
	}
	
	/**
	 * Renders an intermediate result list for pair classes and for team classes of art Team or
	 * Liga; for any other art the try block ends without a page and an HTMLInfo built with false
	 * is returned.
	 */
	public static HTMLInfo GetRes(DownloadTurnier t, int kl, ResList re) {
		try {
			if (t.Klassen.get(kl).getType().isPair()) return GetPaarRes(t, kl, re);
			if (t.Klassen.get(kl).getArt() == ScoringType.Art.Team || t.Klassen.get(kl).getArt() == ScoringType.Art.Liga) return GetTeamRes(t, kl, re);
		} catch (Exception e) {
			// The parse type is DRes for a round result list and ZwStand for any other list type,
			// and the round is reported as the class's index of round number re.Rnd.
			throw new UploadableException(e, (re.type == ResList.ResType.Durchgangsergebnis) ? DBVLogable.ParseType.DRes : DBVLogable.ParseType.ZwStand,
					t.getID(), kl, t.Klassen.get(kl).GetRndIndxByNr(re.Rnd), -1, 0);
		}
		return new HTMLInfo(false);
	}
	
	/**
	 * Replaces the five characters that are special in HTML text and quoted attributes with entity
	 * references and copies every other character unchanged, so "A&B <x>" becomes "A&amp;B
	 * &lt;x&gt;"; a null input returns null, and String.replace throws NullPointerException when
	 * given a null replacement.
	 */
	private static String escapeHtml(String s) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
	
	public static String GetImpressum(boolean headline) {
		// ${imprhead} receives the CSS class "imprhide" when no headline is wanted and an empty
		// string when it is, so the template's styling decides whether the headline shows.
		return getFromFile("Impressum.txt").replace("${imprhead}", headline ? "" : "imprhide");
	}
	
	public static HTMLInfo GetTurInfo(DownloadTurnier t) {
		// Builds the tournament info page. Program, scoring time, art and scoring kind come from
		// Klassen.get(0), so at least one class is required. With more than one class a block per
		// class is added, and ${class} becomes "morecls".
		String ret = getFromFile("TurInfo.txt");
		ret = ret.replace("${Name}", escapeHtml(t.getName()));
		ret = ret.replace("${Datum}", escapeHtml(t.getDatum()));
		ret = ret.replace("${Tage}", t.getTage()+"");
		ret = ret.replace("${Uploader}", escapeHtml(t.getUploader()));
		ret = ret.replace("${Club}", escapeHtml(t.getClubname()));
		// When no last-change date object exists, "k. A." is shown; otherwise the formatted text
		// from getLastChange is escaped and inserted.
		ret = ret.replace("${LChg}", (t.getLastChangeDate() == null) ? "k. A." : escapeHtml(t.getLastChange()));
		StringBuilder directors = new StringBuilder();
		boolean clsdirectors = false;
		for (Director d : t.Directors) {
			// directors of a single class are listed with that class
			if (d.clnr != -1) {
				// Directors bound to a class (clnr other than -1) are left out of the
				// tournament-wide list; the flag only records that such directors exist, so that "
				// clsdirector" can be added to the CSS class.
				clsdirectors = true;
				continue;
			}
			directors.append("<div>").append(escapeHtml(d.name));
			// The mail address is escaped twice, once inside the single-quoted href and once as
			// the visible link text.
			if (d.mail != null) directors.append(" (<a href='mailto:").append(escapeHtml(d.mail)).append("'>").append(escapeHtml(d.mail)).append("</a>) ");
			directors.append("</div>");
		}
		ret = ret.replace("${director}", directors);
		// ${directorclass} is empty without any director, "director" when directors exist, and
		// "director clsdirector" when at least one of them belongs to a single class.
		ret = ret.replace("${directorclass}", (t.Directors.size() > 0) ? "director" + (clsdirectors ? " clsdirector" : "") : "");
		String stat = "";
		// Case 1 is the status with ordinal 0 ("Beendet"), case 2 ordinal 1 ("Pausiert"), case 3
		// ordinal 2 ("Aktiv"); any further status constant is shown as "Fehler".
		switch ($SWITCH_TABLE$de$fenvarex$MinTur$Status()[t.getLive().ordinal()]) {
		case 1: stat = "Beendet"; break;
		case 2: stat = "Pausiert"; break;
		case 3: stat = "Aktiv"; break;
		default: stat = "Fehler"; break;
		}
		ret = ret.replace("${Status}", stat);
		ret = ret.replace("${ID}", t.getID()+"");
		ret = ret.replace("${Scorezeit}", t.Klassen.get(0).GetReadableScorezeitOrNA());
		ret = ret.replace("${Program}", escapeHtml(t.Klassen.get(0).Program));
		ret = ret.replace("${Art}", t.Klassen.get(0).getType().getArtName());
		ret = ret.replace("${Scoreart}", t.Klassen.get(0).getType().getScoreartName());
		// Only tournaments with several classes get per-class blocks; with a single class its data
		// is already in the global placeholders taken from Klassen.get(0).
		if (t.Klassen.size() != 1) {
			StringBuilder klassen = new StringBuilder();
			String clspat = getFromFile("TurInfoKlasse.txt");
			for (Klasse cls : t.Klassen) {
				String temp = clspat.replace("${KlName}", escapeHtml(cls.Bezeichnung));
				temp = temp.replace("${Program}", escapeHtml(cls.Program));
				temp = temp.replace("${Scorezeit}", cls.GetReadableScorezeitOrNA());
				temp = temp.replace("${Art}", cls.getType().getArtName());
				temp = temp.replace("${Scoreart}", cls.getType().getScoreartName());
				StringBuilder cdir = new StringBuilder();
				for (Director d : t.Directors) {
					// Class directors are matched by the class number Nr, not by the class's
					// position in the list.
					if (d.clnr == cls.Nr) {
						cdir.append("<div>").append(escapeHtml(d.name));
						if (d.mail != null && d.mail.length() > 0) cdir.append(" (<a href='mailto:" + escapeHtml(d.mail) + "'>" + escapeHtml(d.mail) + "</a>) ");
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
	
	private static String koteambody(DownloadTurnier t, int kl, int durch, int match) {
		// Renders one knockout match box. A kl of -1 is the placeholder call used for bracket
		// slots without a match: it fills "Noch keine"/"Ergebnisse" and -1 indices and returns
		// before any class is read, so durch and match are ignored. Otherwise team names are
		// looked up by start number, and a number of 0 or below shows "-".
		String teampattern = getFromFile("KOResTeam.txt");
		if (kl == -1) return teampattern.replace("${HomeName}", "Noch keine").replace("${VisitName}", "Ergebnisse").replace("${Results}", "")
				.replace("${cls}", kl+"").replace("${durch}", "-1").replace("${mtcnr}", "-1").replace("${shouldshowcarryover}", "")
				.replace("${homecarryover}", "").replace("${visitcarryover}", "").replace("${stnrhome}", "-1").replace("${stnrvis}", "-1");
		Klasse kte = t.Klassen.get(kl);
		Durchgang d = kte.Durchgaenge.get(durch);
		Match mtc = d.Matches.get(match);
		// Carry-over labels show a positive value as "(x)" and otherwise the literal "c/o"; the
		// "carryovermatch" class is set only when the match has carry-over, so the template can
		// hide these labels for other matches.
		teampattern =  teampattern.replace("${HomeName}", (mtc.HNr > 0) ? escapeHtml(kte.Spieler.GetByStartnr(mtc.HNr).Teamname) : "-").replace("${VisitName}", (mtc.VNr > 0) ? escapeHtml(kte.Spieler.GetByStartnr(mtc.VNr).Teamname) : "-")
									.replace("${cls}", kl+"").replace("${durch}", durch+"").replace("${mtcnr}", match+"")
								  .replace("${shouldshowcarryover}", (mtc.hasCarryOver()) ? "carryovermatch" : "").replace("${homecarryover}", (mtc.getCOHome() > 0) ? "(" + mtc.getCOHome() + ")" : "c/o")
								  .replace("${visitcarryover}", (mtc.getCOVisit() > 0) ? "(" + mtc.getCOVisit() + ")" : "c/o").replace("${stnrhome}", mtc.HNr+"").replace("${stnrvis}", mtc.VNr+"");
		StringBuilder tempres = new StringBuilder();
		// Each usable segment adds two linked cells, home and visiting IMPs; the click passes s,
		// the position in the usable-segment list, which is the index GetAbrZttl expects as its
		// segment argument.
		for (int s = 0; s < mtc.getUsableSegmente().size(); s++) {
			Segment seg = mtc.getUsableSegmente().get(s);
			tempres.append(String.format("<div class='link' onclick='showabrzttl(%d, %d, %d, %d)'>%s</div>"
										+"<div class='link' onclick='showabrzttl(%d,%d,%d,%d)'>%s</div>",
										kl, durch, match, s, seg.GetHomeIMP(true, false),
										kl, durch, match, s, seg.GetVisitIMP(true, false)));
		}
		// A total pair of cells is added only when one side's total is above zero; both cells open
		// segment 0 of the match.
		if (mtc.GetHomeIMPNum(true) > 0.0 || mtc.GetVisitIMPNum(false) > 0.0) {
			tempres.append(String.format("<div class='link' onclick='showabrzttl(%d,%d,%d,0)'>%s</div>"
										+"<div class='link' onclick='showabrzttl(%d,%d,%d,0)'>%s</div>",
										kl, durch, match, mtc.GetHomeIMP(true, false),
										kl, durch, match, mtc.GetVisitIMP(true, false)));
		}
		return teampattern.replace("${Results}", tempres);
	}
	
	
	private static HTMLInfo GetKOMainRes(DownloadTurnier t, int kl) {
		// Lays out the knockout bracket as a grid: one KOResCol column per round, each with a team
		// column and a connector column, over rowcnt rows. Column i places its n-th match at row
		// (2^i - 1) + n*2^(i+1). With three rounds (rowcnt 7), round one fills rows 0, 2, 4 and 6,
		// round two fills rows 1 and 5, and the final fills row 3. Connector cells pair
		// consecutive matches and meet the next column's match between them.
		Klasse kte = t.Klassen.get(kl);
		// ${denyhover} is set to "denyhover" when the class has no rounds yet.
		String metapattern = getFromFile("KOResMeta.txt").replace("${denyhover}", (t.Klassen.get(kl).Durchgaenge.size() > 0) ? "" : "denyhover");
		String colpattern = getFromFile("KOResCol.txt");
		// rowcnt = 2^AnzDurchgaenge - 1: one row per first-round slot plus the gaps between slots,
		// so 4 rounds give 8 first-round rows and 15 rows in all.
		int rowcnt = (int)(2*Math.pow(2, kte.AnzDurchgaenge - 1) - 1);
		StringBuilder HTMLString = new StringBuilder();
		// spielpl3 holds when every round exists and the last round has two matches; these two are
		// then drawn in a single cell headed "Finale / Spiel um Platz 3", and the connector
		// leading into it uses "koborderfinalpl3".
		boolean spielpl3 = (kte.Durchgaenge.size() == kte.AnzDurchgaenge && kte.Durchgaenge.get(kte.AnzDurchgaenge-1).Matches.size() == 2);
		// extrarow handles a first round with fewer matches than the bracket has slots: with m
		// matches it is row 2m-1, just below the last match, and rowcnt shrinks to 2m. Example: 3
		// rounds with 3 first-round matches give extrarow 5 and rowcnt 6. The value -1 means a
		// full first round or no rounds.
		int extrarow = (!kte.Durchgaenge.isEmpty() && kte.Durchgaenge.get(0).Matches.size() < Math.pow(2, kte.AnzDurchgaenge - 1)) ? 2*kte.Durchgaenge.get(0).Matches.size()-1 : -1;
		// continuecols holds when no round exists yet or the first round fills the bracket; only
		// then are future rounds drawn as placeholder columns, and ${ColCnt} is based on
		// AnzDurchgaenge.
		boolean continuecols = kte.Durchgaenge.isEmpty() || kte.Durchgaenge.get(0).Matches.size() == Math.pow(2, kte.AnzDurchgaenge - 1);
		if (extrarow != -1) rowcnt = extrarow + 1;
		Durchgang d = kte.Durchgaenge.isEmpty() ? null : kte.Durchgaenge.get(0);
		// The condition tests d as set by the previous column, so without continuecols the loop
		// stops right after the first column whose round is missing; that column is emitted with
		// no match boxes and without a headline.
		for (int i = 0; i < kte.AnzDurchgaenge && (d != null || continuecols); i++) {
			d = (i < kte.Durchgaenge.size()) ? kte.Durchgaenge.get(i) : null;
			StringBuilder rescol = new StringBuilder();
			// Every column except the last round starts its connector column with one empty cell,
			// and the last round has no connectors.
			StringBuilder bordercol = new StringBuilder((i+1 < kte.AnzDurchgaenge) ? "<div></div>" : "");
			// surnum and surnumright are the rows of the first match in this column and in the
			// next; leftnew and rightnew hold the next row where this column places a match and
			// where a connector meets the next column's match.
			double surnum = Math.pow(2, i) - 1;
			double surnumright = Math.pow(2, i+1) - 1;
			int leftn = 0, rightn = 0;
			double leftnew = surnum, rightnew = surnumright;
			boolean leftopen = false;
			for (int row = 0; row < rowcnt || row == extrarow; row++) {
				// A round without data is drawn only when continuecols is set; otherwise the
				// column keeps no cells.
				if (d == null) {
					if (continuecols) {
						if (row == leftnew || extrarow == row) {
							//rendern
							if (extrarow == row) {
								if (leftopen) { 
									bordercol.append("<div class='kobordertl'><div></div><div></div><div></div><div></div></div>");
									rescol.append(koteambody(t, -1, -1, -1));
									leftopen = false;
								}
								else {rescol.append("<div></div>"); bordercol.append("<div></div>");}
							} else {
								rescol.append(koteambody(t, -1, -1, -1));
								leftn++;
								// The next match row is surnum*(2n+1) + 2n, which equals surnum +
								// n*2^(i+1); for column 1 (surnum 1) the second match lands on row
								// 1*3 + 2 = 5.
								leftnew = surnum*(2*leftn+1) + 2*leftn;
								if (i+1 < kte.AnzDurchgaenge) {
									// Connector classes alternate: the first match of a pair gets
									// "koborderbl" and sets leftopen, the second gets "kobordertl"
									// and clears it; rows in between get "koborderlong" while a
									// pair is open.
									bordercol.append("<div class='" + (leftopen ? "kobordertl" : "koborderbl")+"'><div></div><div></div><div></div><div></div></div>");
									leftopen = !leftopen;
								}
							}
						} else {
							rescol.append("<div></div>");
							if (i+1 < kte.AnzDurchgaenge) {
								// Where the next column's match sits, the connector joins the pair
								// with "koborderr", or with "koborderfinalpl3" when the next
								// column is a final drawn together with the third-place game.
								if (row == rightnew) {
									rightn++;
									rightnew = surnumright*(2*rightn+1) + 2*rightn;
									if (i+2 == kte.AnzDurchgaenge && spielpl3) bordercol.append("<div class='koborderfinalpl3'><div></div><div></div><div></div><div></div><div></div><div></div><div></div><div></div><div></div><div></div></div>");
									else bordercol.append("<div class='koborderr'><div></div><div></div><div></div><div></div></div>");
								} else if (leftopen) bordercol.append("<div class='koborderlong'><div></div><div></div><div></div><div></div></div>");
								else bordercol.append("<div></div>");
							}
						}
					}
				} else if (row == leftnew || extrarow == row) {
					// Zeile anfangen
					if (leftn == d.Matches.size() || extrarow == row) {
						// Past the last real match of this round, or at extrarow, an open pair is
						// closed with a placeholder box so its connector has a partner; otherwise
						// empty cells are added.
						if (leftopen) { 
							bordercol.append("<div class='kobordertl'><div></div><div></div><div></div><div></div></div>");
							rescol.append(koteambody(t, -1, -1, -1));
							leftopen = false;
						}
						else {rescol.append("<div></div>"); bordercol.append("<div></div>");}
					} else {
						// In the last round with spielpl3, matches 0 and 1 share one cell. leftn
						// is then advanced only once, and the next computed row lies beyond
						// rowcnt, so match 1 is not drawn again.
						if (i+1 == kte.AnzDurchgaenge && spielpl3) rescol.append("<div class='kofinalpl3'>" + koteambody(t, kl, i, 0) + "<div></div>" + koteambody(t, kl, i, 1) + "</div>");
						else rescol.append(koteambody(t, kl, i, leftn));
						leftn++;
						leftnew = surnum*(2*leftn+1) + 2*leftn;
						// Connectors are drawn when a further round exists in the data or will be
						// drawn as placeholders.
						if (i+1 < kte.Durchgaenge.size() || i+1 < kte.AnzDurchgaenge && continuecols) {
							bordercol.append("<div class='" + (leftopen ? "kobordertl" : "koborderbl")+"'><div></div><div></div><div></div><div></div></div>");
							leftopen = !leftopen;
						}
					}
				} else {
					rescol.append("<div></div>");
					if (i+1 < kte.Durchgaenge.size() || i+1 < kte.AnzDurchgaenge && continuecols) {
						if (row == rightnew) {
							rightn++;
							rightnew = surnumright*(2*rightn+1) + 2*rightn;
							if (i+2 == kte.AnzDurchgaenge && spielpl3) bordercol.append("<div class='koborderfinalpl3'><div></div><div></div><div></div><div></div><div></div><div></div><div></div><div></div><div></div><div></div></div>");
							else bordercol.append("<div class='koborderr'><div></div><div></div><div></div><div></div></div>");
						} else if (leftopen) bordercol.append("<div class='koborderlong'><div></div><div></div><div></div><div></div></div>");
						else bordercol.append("<div></div>");
					}
				}
			}
			String colhead = "";
			// The headline comes from how many rounds remain including this one: 1 Finale, 2
			// Halbfinale, 3 Viertelfinale, 4 Achtelfinale; earlier rounds get no headline.
			switch (kte.AnzDurchgaenge-i) {
			case 1: colhead = spielpl3 ? "Finale / Spiel um Platz 3" : "Finale"; break;
			case 2: colhead = "Halbfinale"; break;
			case 3: colhead = "Viertelfinale"; break;
			case 4: colhead = "Achtelfinale"; break;
			}
			// The headline is cleared for a placeholder column when continuecols is off, and for
			// every column when the first round holds more matches than the bracket has
			// first-round slots.
			if (d == null && !continuecols || !kte.Durchgaenge.isEmpty() && kte.Durchgaenge.get(0).Matches.size() > (int)Math.pow(2, kte.AnzDurchgaenge - 1)) colhead = "";
			HTMLString.append(colpattern.replace("${Headline}", colhead).replace("${TeamColumn}", rescol).replace("${ConnectColumn}", bordercol));
		}
		// ${ColCnt} is one less than the number of columns drawn: AnzDurchgaenge with
		// continuecols, otherwise the number of rounds present.
		return new HTMLInfo(metapattern.replace("${Content}", HTMLString).replace("${RowCnt}", rowcnt+"").replace("${ColCnt}", ""+((continuecols) ? (kte.AnzDurchgaenge-1) : (kte.Durchgaenge.size()-1))), t, kte);
	}
	
	public static HTMLInfo Get1MtcTeamRes(DownloadTurnier t, int kl) {
		// Draws a class that holds one match as a single KO column headed "Endergebnis": the box
		// of round 0, match 0, padded with empty divs, reported as one row with column index 0.
		Klasse kte = t.Klassen.get(kl);
		String metapattern = getFromFile("KOResMeta.txt").replace("${denyhover}", "");
		String colpattern = getFromFile("KOResCol.txt");
		String rescol = koteambody(t, kl, 0, 0) + "<div></div><div></div>";
		String HTMLString = "<div></div><div></div>" + colpattern.replace("${Headline}", "Endergebnis").replace("${TeamColumn}", rescol).replace("${ConnectColumn}", "");
		return new HTMLInfo(metapattern.replace("${Content}", HTMLString).replace("${RowCnt}", "1").replace("${ColCnt}", "0"), t, kte);
	}
    
    /**
     * Builds the scoring summary page for a single segment of a match, including board rows,
     * penalty rows, the match summary and the team and player names.
     */
    public static HTMLInfo GetAbrZttl(DownloadTurnier t, int kl, int durch, int match, int segment, boolean showtricks) {
    	try {
	    	Klasse kte = t.Klassen.get(kl);
	        Durchgang d = kte.Durchgaenge.get(durch);
	        // A negative match index is treated as match 0. segment is a position in the
	        // usable-segment list, not the segment number Nr.
	        if (match < 0)
	        	match = 0;
	        Match ma = d.Matches.get(match);
	        
	        Segment se = ma.getUsableSegmente().get(segment);
	
	        List<Boardergebnis> gewscores = new ArrayList<Boardergebnis>();
	        List<Board> boards = new ArrayList<Board>();
	        List<Boardergebnis> used_brdres = new ArrayList<Boardergebnis>();
	        boolean hasBidding = false;
	        String abrzttlmetacls = "";
	        // Butler columns show when the segment has butler data; during the live round the
	        // round's boards are passed to hasButler, otherwise null. BaMatch then adds
	        // "tscmetabam", and a date-score round adds "tscmetadatescore".
	        if (se.hasButler(t.getLive()==MinTur.Status.Aktiv && kte.Flag==-1*d.Nr ? d.Boards : null)) {
	        	abrzttlmetacls = "tscmetabutler";
	        	if (kte.getScoreart() == ScoringType.Scoreart.BaMatch)
	        		abrzttlmetacls += " tscmetabam";
	        	else if (d.hasDateScore(kte))
	        		abrzttlmetacls += " tscmetadatescore";
	        }
	        String respattern = getFromFile("AbrzttlMeta.txt").replace("${butlercls}", abrzttlmetacls)
	        		.replace("${IMPUnit}", kte.getScoreart() == ScoringType.Scoreart.BaMatch ? "SP" : "IMP");
	        String bopattern = getFromFile("AbrzttlTr.txt");
	        String corrpattern = getFromFile("AbrzttlAdj.txt");
	        String summarypattern = getFromFile("AbrzttlSummary.txt");
	        String HTMLString = "";
	        StringBuilder bxte = new StringBuilder();
	       
	        // brdcnt counts the boards of this segment, including boards later left out for a
	        // missing room result; the mobile rows that follow the boards are numbered from it.
	        int brdcnt = 0;
	        for (int i = 0; i < d.Boards.size(); i++) {
	            Board b = d.Boards.get(i);
	            // Wir wollen nur Boards des aktuellen Segments bearbeiten; dies bekommen wir durch Ueberspringen der anderen hin
	            if (ma.getSegmente().size()>1 && (b.ID < se.Board1 || b.ID + 1 > se.Board1 + se.AnzBoards))
	            	continue;
	            brdcnt++;
	            Boardergebnis open = null, closed = null;
	            int openindx = -1, closedindx = -1;
	            boolean inverseopen = false, inverseclosed = false;
	            // Finds the two rooms of this match. The open room has the home NS pair against
	            // the visiting OW pair; the closed room has the visiting NS pair against the home
	            // OW pair. The last two branches catch results entered with the pairs on the other
	            // axis and mark that room inverse. Only indices are recorded, so the scan covers
	            // every result and a later match replaces an earlier one.
	            for (int r = 0; r < b.Results.size() && (open == null || closed == null); r++) {
	                Boardergebnis be = b.Results.get(r);
	                if (be.PNrN == se.H_PNrNS && be.PNrO == se.V_PNrOW) {
	                    openindx = r;
	                    inverseopen = se.H_PNrNS/100 != ma.HNr;	// true if team pair isn't playing NS
	                } else if (be.PNrN == se.V_PNrNS && be.PNrO == se.H_PNrOW) {
	                    closedindx = r;
	                    // Integer division of the home NS pair number by 100 gives the team
	                    // number, as PNr / 100 does elsewhere; when it differs from the home team,
	                    // the closed room is shown inverted as well.
	                    inverseclosed = se.H_PNrNS/100 != ma.HNr;
	                } else if (be.PNrO == se.H_PNrNS && be.PNrN == se.V_PNrOW) {
	                	inverseopen = true;
	                	openindx = r;
	                } else if (be.PNrO == se.V_PNrNS && be.PNrN == se.H_PNrOW) {
	                	inverseclosed = true;
	                	closedindx = r;
	                }
	            }
	            
	            // A board where either room has no result is left out completely, so it gets no
	            // row, no diagram tooltip and no bid/play data.
	            if (openindx == -1 || closedindx == -1)
	            	continue;
	            
	            boards.add(b);
	            open = b.Results.get(openindx);
	            closed = b.Results.get(closedindx);
	            used_brdres.add(open);
	            used_brdres.add(closed);
	            
	            // Bidding in either room of any board sets hasBidding, which adds the bid/play
	            // data for all listed boards at the end.
	            if (open.Reizungen.size()>0 || closed.Reizungen.size()>0)
	            	hasBidding = true;
	            
	            String rtemp = bopattern.replace("${BNr}", "" + b.Nr);
	            rtemp = rtemp.replace("${ButlerOpenNS}", open.GetFormButler(!inverseopen));
	            rtemp = rtemp.replace("${ButlerOpenOW}", open.GetFormButler(inverseopen));
	            // Butler figures are shown from the home team's side: for an inverse room the OW
	            // value is used. A result with Scoretype -1 (not yet played) leaves the cell
	            // empty.
	            rtemp = rtemp.replace("${ButlerOpen}", open.Scoretype == -1 ? "" : String.format(Locale.US, "%.01f", inverseopen ? open.getOWMP(kte.getScoreart()) : open.getNSMP(kte.getScoreart())));
	            rtemp = rtemp.replace("${ButlerClosed}", closed.Scoretype == -1 ? "" : String.format(Locale.US, "%.01f", inverseclosed ? closed.getOWMP(kte.getScoreart()) : closed.getNSMP(kte.getScoreart())));
	            rtemp = rtemp.replace("${ButlerClosedNS}", closed.GetFormButler(!inverseclosed));
	            rtemp = rtemp.replace("${ButlerClosedOW}", closed.GetFormButler(inverseclosed));
	            // Scoretype decides how the contract cell reads: -1 is not yet played, 0 a normal
	            // contract, 8, 16 and 32 a weighted score collected for the weighted-score
	            // tooltip, and any other value shows the contract with the "unusualscore" class.
	            switch (open.Scoretype) {
	            	case -1:
	            		rtemp = rtemp.replace("${openscoretype}", "notyetplayed");
	            		rtemp = rtemp.replace("${ContractOpen}", "");
	            		rtemp = rtemp.replace("${alreadyplayedopen}", "notyetplayed");
	            		break;
	            	case 0:
	        			rtemp = rtemp.replace("${ContractOpen}", "" + open.Contract);
	            		rtemp = rtemp.replace("${openscoretype}", "");
	            		rtemp = rtemp.replace("${alreadyplayedopen}", "");
	            		break;
	            	case 8:
	            		rtemp = rtemp.replace("${openscoretype}", "gewscore");
	        			rtemp = rtemp.replace("${ContractOpen}", "Gewichteter Score");
		        		rtemp = rtemp.replace("${alreadyplayedopen}", "");
	            		gewscores.add(open);
	            		break;
	            	case 32:
	            	case 16:
	            		rtemp = rtemp.replace("${openscoretype}", "gewscore");
	        			rtemp = rtemp.replace("${ContractOpen}", "Gewichteter Score");
		        		rtemp = rtemp.replace("${alreadyplayedopen}", "");
	            		gewscores.add(open);
	            		break;
	            	default:
	        			rtemp = rtemp.replace("${ContractOpen}", "" + open.Contract);
	            		rtemp = rtemp.replace("${openscoretype}", "unusualscore");
		        		rtemp = rtemp.replace("${alreadyplayedopen}", ""); 
	            		break;
	            }
	            switch (closed.Scoretype) {
	            	case -1:
	            		rtemp = rtemp.replace("${closedscoretype}", "notyetplayed");
	            		rtemp = rtemp.replace("${ContractClosed}", "");
		        		rtemp = rtemp.replace("${alreadyplayedclosed}", "notyetplayed");
	            		break;
	            	case 0:
	            		rtemp = rtemp.replace("${closedscoretype}", "");
	        			rtemp = rtemp.replace("${ContractClosed}", "" + closed.Contract);
	            		rtemp = rtemp.replace("${alreadyplayedclosed}", "");
	            		break;
	            	case 8:
	            		rtemp = rtemp.replace("${closedscoretype}", "gewscore");
	        			rtemp = rtemp.replace("${ContractClosed}", "Gewichteter Score");
		        		rtemp = rtemp.replace("${alreadyplayedclosed}", "");
	            		gewscores.add(closed);
	            		break;
	            	case 32:
	            	case 16:
	            		rtemp = rtemp.replace("${closedscoretype}", "gewscore");
	        			rtemp = rtemp.replace("${ContractClosed}", "Gewichteter Score");
		        		rtemp = rtemp.replace("${alreadyplayedclosed}", "");
	            		gewscores.add(closed);
	            		break;
	            	default:
	            		rtemp = rtemp.replace("${closedscoretype}", "unusualscore");
	        			rtemp = rtemp.replace("${ContractClosed}", "" + closed.Contract);
		        		rtemp = rtemp.replace("${alreadyplayedclosed}", "");
	            		break;
	            }
	            // Handlers: any positive Scoretype, which includes the weighted scores, gets the
	            // weighted-score handlers. Otherwise recorded play enables both the bidding and
	            // card-play popups, bidding alone enables only the bidding popup, and a result
	            // with neither leaves every handler empty.
	            if (open.Scoretype > 0) { //gewscore
	    			rtemp = rtemp.replace("${openbidplaycls}", "");
	    			rtemp = rtemp.replace("${openbidplaymouseover}", "");
	    			rtemp = rtemp.replace("${openbidplaymouseout}", "");
	    			rtemp = rtemp.replace("${openbidplayclick}", "");
		    		rtemp = rtemp.replace("${opencontractmouseover}", "hovergewscore(this)");
		    		rtemp = rtemp.replace("${opencontractmouseout}", "mouseoutgewscore()");
		    		rtemp = rtemp.replace("${opencontractclick}", "clickgewscore(this, event)");
	            } else if (open.Abspiele.size() > 0) {
	        		rtemp = rtemp.replace("${opencontractmouseover}", "hoverbid(this)");
	        		rtemp = rtemp.replace("${openbidplaymouseover}", "hoverbid(this)");
	        		rtemp = rtemp.replace("${opencontractmouseout}", "hidebidttip(this)");
	        		rtemp = rtemp.replace("${openbidplaymouseout}", "hidebidttip(this)");
	        		rtemp = rtemp.replace("${opencontractclick}", "showBidPlay(this,event)");
	        		rtemp = rtemp.replace("${openbidplayclick}", "showBidPlay(this,event)");
	        		rtemp = rtemp.replace("${openbidplaycls}", "biddingavail cardplayavail");	        		
	            } else if (open.Reizungen.size() > 0) {
	        		rtemp = rtemp.replace("${opencontractmouseover}", "hoverbid(this)");
	        		rtemp = rtemp.replace("${openbidplaymouseover}", "hoverbid(this)");
	        		rtemp = rtemp.replace("${opencontractmouseout}", "hidebidttip(this)");
	        		rtemp = rtemp.replace("${openbidplaymouseout}", "hidebidttip(this)");
	        		rtemp = rtemp.replace("${opencontractclick}", "showBidPlay(this,event)");
	        		rtemp = rtemp.replace("${openbidplayclick}", "showBidPlay(this,event)");
	        		rtemp = rtemp.replace("${openbidplaycls}", "biddingavail");	        		
	            } else {
		        	rtemp = rtemp.replace("${opencontractmouseover}", "");
	        		rtemp = rtemp.replace("${openbidplaymouseover}", "");
	        		rtemp = rtemp.replace("${opencontractmouseout}", "");
	        		rtemp = rtemp.replace("${openbidplaymouseout}", "");
	        		rtemp = rtemp.replace("${opencontractclick}", "");
	        		rtemp = rtemp.replace("${openbidplayclick}", "");
	        		rtemp = rtemp.replace("${openbidplaycls}", "");
	            }
	            if (closed.Scoretype > 0) {
		    		rtemp = rtemp.replace("${closedbidplaycls}", "");
		    		rtemp = rtemp.replace("${closedbidplaymouseover}", "");
		    		rtemp = rtemp.replace("${closedbidplaymouseout}", "");
		    		rtemp = rtemp.replace("${closedbidplayclick}", "");
	        		rtemp = rtemp.replace("${closedcontractmouseover}", "hovergewscore(this)");
	        		rtemp = rtemp.replace("${closedcontractmouseout}", "mouseoutgewscore()");
	        		rtemp = rtemp.replace("${closedcontractclick}", "clickgewscore(this, event)");
	            } else if (closed.Abspiele.size() > 0) {
	        		rtemp = rtemp.replace("${closedcontractmouseover}", "hoverbid(this)");
	        		rtemp = rtemp.replace("${closedbidplaymouseover}", "hoverbid(this)");
	        		rtemp = rtemp.replace("${closedcontractmouseout}", "hidebidttip(this)");
	        		rtemp = rtemp.replace("${closedbidplaymouseout}", "hidebidttip(this)");
	        		rtemp = rtemp.replace("${closedcontractclick}", "showBidPlay(this,event)");
	        		rtemp = rtemp.replace("${closedbidplayclick}", "showBidPlay(this,event)");
	        		rtemp = rtemp.replace("${closedbidplaycls}", "biddingavail cardplayavail");	        		
	            } else if (closed.Reizungen.size() > 0) {
	        		rtemp = rtemp.replace("${closedcontractmouseover}", "hoverbid(this)");
	        		rtemp = rtemp.replace("${closedbidplaymouseover}", "hoverbid(this)");
	        		rtemp = rtemp.replace("${closedcontractmouseout}", "hidebidttip(this)");
	        		rtemp = rtemp.replace("${closedbidplaymouseout}", "hidebidttip(this)");
	        		rtemp = rtemp.replace("${closedcontractclick}", "showBidPlay(this,event)");
	        		rtemp = rtemp.replace("${closedbidplayclick}", "showBidPlay(this,event)");
	        		rtemp = rtemp.replace("${closedbidplaycls}", "biddingavail");	        		
	            } else {
	        		rtemp = rtemp.replace("${closedcontractmouseover}", "");
	        		rtemp = rtemp.replace("${closedbidplaymouseover}", "");
	        		rtemp = rtemp.replace("${closedcontractmouseout}", "");
	        		rtemp = rtemp.replace("${closedbidplaymouseout}", "");
	        		rtemp = rtemp.replace("${closedcontractclick}", "");
	        		rtemp = rtemp.replace("${closedbidplayclick}", "");
	        		rtemp = rtemp.replace("${closedbidplaycls}", "");
	            }
	            
				// ${mtc} and ${seg} carry the match index and the usable-segment index passed in,
				// so a click on a row can return to this same view.
				rtemp = rtemp.replace("${mtc}", "" + match);
				rtemp = rtemp.replace("${seg}", "" + segment);	// Index in der Liste der nutzbaren Segmente
				rtemp = rtemp.replace("${bindxo}",  "" + openindx);
				rtemp = rtemp.replace("${bindxc}",  "" + closedindx);
	            rtemp = rtemp.replace("${LeadOpen}", open.getLead());
	            rtemp = rtemp.replace("${LeadClosed}", closed.getLead());
	            rtemp = rtemp.replace("${ScoreOpenNS}", open.GetFormResult(true, IMPFORMAT));
	            rtemp = rtemp.replace("${ScoreOpenOW}", open.GetFormResult(false, IMPFORMAT));
	            rtemp = rtemp.replace("${ScoreOpen}", open.GetSingleFormResult(IMPFORMAT));
	            rtemp = rtemp.replace("${ScoreClosed}", closed.GetSingleFormResult(IMPFORMAT));
	            // The date score comes from the open-room result and is shown only when the board
	            // has a date score for this class.
	            rtemp = rtemp.replace("${DateScore}", b.HasDateScore(kte) ? open.DateScore : "");
	            rtemp = rtemp.replace("${ScoreClosedNS}", closed.GetFormResult(true, IMPFORMAT));
	            rtemp = rtemp.replace("${ScoreClosedOW}", closed.GetFormResult(false, IMPFORMAT));
				// In the live round, with both rooms scored but no IMPs yet on the open result,
				// the IMP cells show "-" rather than an empty cell.
				boolean isLiveAndZeroIMPs = t.getLive()==MinTur.Status.Aktiv && kte.Flag==-1*d.Nr && open.Scoretype>-1 && closed.Scoretype>-1 && open.HIMP==0 && open.VIMP==0;
	            // Classes with BAM show the open result's Patton value. Other classes compute IMPs
	            // from the open result against the closed one. A zero value is printed as four
	            // non-breaking spaces instead of 0.
	            rtemp = rtemp.replace("${IMPHome}", isLiveAndZeroIMPs 
	            		? "-" : kte.getType().withBAM() ? (open.GetPattonAbrZttlIMP(true)>0 ? (IMPFORMAT.format(open.GetPattonAbrZttlIMP(true))) : "&nbsp;&nbsp;&nbsp;&nbsp;") : 
	            		(open.GetAbrZttlIMP(closed, true)==0 ? "&nbsp;&nbsp;&nbsp;&nbsp;" : IMPFORMAT.format(open.GetAbrZttlIMP(closed, true))));
	            rtemp = rtemp.replace("${IMPVisit}", isLiveAndZeroIMPs 
	            		? "-" : kte.getType().withBAM() ? (open.GetPattonAbrZttlIMP(false)>0 ? (IMPFORMAT.format(open.GetPattonAbrZttlIMP(false))) : "&nbsp;&nbsp;&nbsp;&nbsp;") : 
	            		(open.GetAbrZttlIMP(closed, false)==0 ? "&nbsp;&nbsp;&nbsp;&nbsp;" : IMPFORMAT.format(open.GetAbrZttlIMP(closed, false))));
	            
	            rtemp = rtemp.replace("${kl}", "" + kl).replace("${rnd}",  "" + durch).replace("${bnr}",  "" + b.ID);
	            rtemp = rtemp.replace("${inverseopen}", inverseopen ? "abrzttlinverse" : "" );
	            rtemp = rtemp.replace("${inverseclosed}", inverseclosed ? "abrzttlinverse" : "" );
	            
	            bxte.append(rtemp);
	        }
	        
	        // Add Pens shown by ${Strafpunkte}
	        Strafpunkte[] segpenalties = (ma.Flag != 1 && kte.getScoreart() != ScoringType.Scoreart.TeamIMPs ? new Strafpunkte[0] : d.getPenForSegment(ma.Nr, se.Nr));
	        // Mobile rows are numbered from brdcnt*2+2, so 8 boards put the first penalty row at
	        // 18; each penalty row takes the next number, and the summary rows continue after the
	        // last one.
	        int moblastrow = brdcnt*2+2;
	        String adjtexts = "";
	        for (Strafpunkte st : segpenalties) {
	        	// A positive amount is labelled "Abzug" and shown with a minus sign; zero or
	        	// negative is labelled "Bonus" and shown as is. It goes into the home column when
	        	// the penalised number equals the home team's, otherwise into the visiting column.
	        	String adjtext = st.getStrafe(kte.getScoreart())>0 ? "Abzug" : "Bonus", corrhome, corrvisit;
	        	if (st.Bemerkung.trim().length() > 0)
	        		adjtext += " wegen " + escapeHtml(st.Bemerkung);
	        	if (st.PNr == ma.HNr) {
	        		corrhome = st.getStrafe(kte.getScoreart())>0 ? "-" + st.getStrafe(kte.getScoreart()) : "" + st.getStrafe(kte.getScoreart());
	        		corrvisit = "";
	        	} else {
	        		corrhome = "";
	        		corrvisit = st.getStrafe(kte.getScoreart())>0 ? "-" + st.getStrafe(kte.getScoreart()) : "" + st.getStrafe(kte.getScoreart());
	        	}
	        	adjtexts += corrpattern.replace("${adjtext}", adjtext).replace("${corimphome}", corrhome).replace("${corimpvisit}", corrvisit).replace("${mobrow}", ""+(moblastrow));
	        	moblastrow++;
	        }
	        
	        // Add MatchSummary only if more than one segment in Match
	        String mtsummary = "";
	        // The match summary is built only for matches with more than one segment.
	        if (ma.getSegCount() > 1) {
	        	int tempmobrow = moblastrow+1;
	        	// Running sums are kept in tenths as ints, so one-decimal values add without
	        	// binary fraction drift. Each side has two sums, one for each flag value passed to
	        	// the IMP getters. Both start at carry-over times ten, so a carry-over of 3.5
	        	// starts at 35.
	        	int sumhomefhome = ma.hasCarryOver()?(int)(ma.getCOHome()*10):0, sumhomefvisit=sumhomefhome, sumvisitfhome=ma.hasCarryOver()?(int)(ma.getCOVisit()*10):0, sumvisitfvisit=sumvisitfhome;
	        	if (ma.hasCarryOver())
	        		mtsummary = summarypattern.replace("${adjtext}", "Carry Over").replace("${imphome}", ""+ma.getCOHome()).replace("${impvisit}", ""+ma.getCOVisit())
	        			.replace("${mobrow}", ""+(tempmobrow++)).replace("${adjtextclass}", "tsccarryoverrow").replace("${rowclass}", "tscfirstsumrow tscthintopborder");
	        	for (int i = 0; i < ma.getSegCount(); i++) {
	        		// The row for the first segment is left out only when segment 0 is displayed
	        		// and the match has no carry-over; every other segment gets its own row.
	        		if (segment > 0 || i > 0 || ma.hasCarryOver()) 
	        			mtsummary += summarypattern.replace("${adjtext}", "Segment " + ma.getUsableSegmente().get(i).Nr).replace("${imphome}", ma.getUsableSegmente().get(i).GetHomeIMP(true, false)).replace("${impvisit}", ma.getUsableSegmente().get(i).GetVisitIMP(true, false))
	        					.replace("${mobrow}", ""+(tempmobrow++)).replace("${adjtextclass}", "").replace("${rowclass}", (i==0 && !ma.hasCarryOver()) ? "tscfirstsumrow tscthintopborder" : ("tscthintopborder"+(i+1==ma.getSegCount()?" tscsumrowwithbottomborder":"")));
	        		sumhomefhome += (int)(10 * ma.getUsableSegmente().get(i).getHomeIMPNum(true));
	        		sumhomefvisit += (int)(10 * ma.getUsableSegmente().get(i).getHomeIMPNum(false));
	        		sumvisitfhome += (int)(10 * ma.getUsableSegmente().get(i).getVisitIMPNum(true));
	        		sumvisitfvisit += (int)(10 * ma.getUsableSegmente().get(i).getVisitIMPNum(false));
	        		// An intermediate "∑" row follows each segment except the last. Without
	        		// carry-over it starts after the second segment, with carry-over after the
	        		// first. The tenths sums are passed to Segment.getFormatIMP as "home;visit"
	        		// strings.
	        		if (i+1 < ma.getSegCount() && (i > 0 || ma.hasCarryOver()))
	        			mtsummary += summarypattern.replace("${adjtext}", "&sum;").replace("${imphome}", Segment.getFormatIMP(""+sumhomefhome+";"+sumhomefvisit, true, false)).replace("${impvisit}", Segment.getFormatIMP(""+sumvisitfhome+";"+sumvisitfvisit, true, false))
	        				.replace("${mobrow}", ""+(tempmobrow++)).replace("${adjtextclass}", "").replace("${rowclass}", "tscthintopborder tscsumrowintermediatesum");
	        	}
	        	// The closing "Summe" row uses the match's own totals, not the tenths sums built
	        	// above.
	        	mtsummary += summarypattern.replace("${adjtext}", "Summe").replace("${imphome}", ma.GetHomeIMP(true, false)).replace("${impvisit}", ma.GetVisitIMP(true, false))
	        			.replace("${mobrow}", ""+(tempmobrow++)).replace("${adjtextclass}", "").replace("${rowclass}", "tscsumrowsum");
	        }
	        
	        // Names of Home-/Visit-Teams and Ranks
	        TeilnehmerUnit homet = kte.Spieler.GetByStartnr(ma.HNr);
	        TeilnehmerUnit visitt = kte.Spieler.GetByStartnr(ma.VNr);
	        
	        // Ranks come from the final result list; a team missing from it leaves the rank empty,
	        // and dots are removed from the formatted rank.
	        Turnierergebnis homerang = kte.Endergebnis.GetByPNr(homet.Startnr), visitrang = kte.Endergebnis.GetByPNr(visitt.Startnr);
	        
	        // ${SegType} is "segp" on the first of several segments, empty on a middle one, "segm"
	        // on the last, and "noseg" when the match has one segment; the previous and next links
	        // below follow the same bounds.
	        String seg = (segment < ma.getSegCount()-1) ? (segment > 0 ? "" : "segp") : (segment == 0 ? "noseg" : "segm");
	        String onclickp = segment + 1 < ma.getSegCount() ? "onclick='showabrzttl("+kl+","+durch+","+match+","+(segment+1)+")'" : "";
	        String onclickm = segment > 0 ? "onclick='showabrzttl("+kl+","+durch+","+match+","+(segment-1)+")'" : "";
	        // ${VPType} is "noimp" for BaMatch classes and "novp" for a match without victory
	        // points.
	        HTMLString = respattern.replace("${SegType}", seg).replace("${VPType}", kte.getScoreart() == ScoringType.Scoreart.BaMatch ? "noimp" : (ma.hasVP() ? "" : "novp"))
	        		.replace("${SegName}", "Segment " + se.Nr).replace("${onclickseg+}", onclickp).replace("${onclickseg-}", onclickm)
	        		.replace("${IMPHome}", "" + ma.GetHomeIMP(true, false)).replace("${IMPVisit}", "" + ma.GetVisitIMP(true, false))
	        		.replace("${NameHome}", escapeHtml(homet.Teamname)).replace("${NameVisit}", escapeHtml(visitt.Teamname))
	        		.replace("${VPHome}", ma.getHomeSPString(kte.getScoreart())).replace("${VPVisit}", ma.getVisitSPString(kte.getScoreart()))
	                .replace("${SegIMPHome}", "" + se.GetHomeIMP(true, false))
	                .replace("${moblastrow}", String.valueOf(moblastrow))
	                .replace("${HomeRang}", homerang == null ? "" : homerang.GetFormattedRang().replace(".", ""))
	                .replace("${VisitRang}", visitrang == null ? "" : visitrang.GetFormattedRang().replace(".", ""))
	                .replace("${Live}", t.getLive()==MinTur.Status.Aktiv && kte.Flag == -1 * d.Nr ? "tsclive" : "")
	                .replace("${Strafpunkte}", adjtexts).replace("${MtSummary}", mtsummary)
	                .replace("${segnr}", "" + se.Nr);
	        
	        // When the home NS pair number divided by 100 differs from the home team, the home
	        // team sat OW in the open room; the name placeholders for the two axes are then
	        // swapped.
	        boolean inversecomplete = Math.floor(se.H_PNrNS/100) != ma.HNr;
	        HTMLString = HTMLString.replace("${inversecomplete}", inversecomplete ? "abrzttlinverse" : "" );
	        
	        // Seat values are 1-based indices into the team's player list, and 0 means an empty
	        // seat. When both seats hold the same positive index a single name is shown, otherwise
	        // "North - South" with an empty side for 0; H_N 2 and H_S 0 give "<name 2> - ".
	        String na = se.H_N == se.H_S && se.H_N > 0 ? homet.Spieler.get(se.H_N-1).getName() :
	        	("" + (se.H_N == 0 ? "" : homet.Spieler.get(se.H_N-1).getName()) + " - " + (se.H_S == 0 ? "" : homet.Spieler.get(se.H_S-1).getName()));
	        HTMLString = HTMLString.replace(inversecomplete ? "${NamenOpenOW}" : "${NamenOpenNS}", escapeHtml(na));
	        
	        na = se.H_O == se.H_W && se.H_O > 0 ? homet.Spieler.get(se.H_O-1).getName() :
	        	("" + (se.H_O == 0 ? "" : homet.Spieler.get(se.H_O-1).getName()) + " - " + (se.H_W == 0 ? "" : homet.Spieler.get(se.H_W-1).getName()));
	        HTMLString = HTMLString.replace(inversecomplete ? "${NamenClosedNS}" : "${NamenClosedOW}", escapeHtml(na));
	        
	        na = se.V_O == se.V_W && se.V_O > 0 ? visitt.Spieler.get(se.V_O-1).getName() :
	        	("" + (se.V_O == 0 ? "" : visitt.Spieler.get(se.V_O-1).getName()) + " - " + (se.V_W == 0 ? "" : visitt.Spieler.get(se.V_W-1).getName()));
	        HTMLString = HTMLString.replace(inversecomplete ? "${NamenOpenNS}" : "${NamenOpenOW}", escapeHtml(na));
	        
	        na = se.V_N == se.V_S && se.V_N > 0 ? visitt.Spieler.get(se.V_N-1).getName() :
	        	("" + (se.V_N == 0 ? "" : visitt.Spieler.get(se.V_N-1).getName()) + " - " + (se.V_S == 0 ? "" : visitt.Spieler.get(se.V_S-1).getName()));
	        HTMLString = HTMLString.replace(inversecomplete ? "${NamenClosedOW}" : "${NamenClosedNS}", escapeHtml(na))
	        		.replace("${SegIMPVisit}", "" + se.GetVisitIMP(true, false))
	        		.replace("${Boards}", bxte);
	        HTMLInfo ret = new HTMLInfo(HTMLString, t, kte);
	        // Diagram tooltips cover only the boards that had both rooms; weighted scores and
	        // bid/play data are added only when present.
	        ret.addDiagramTooltip(boards.toArray(new Board[0]), showtricks);
	        if (gewscores.size()>0)
	        	ret.addGewScore(gewscores.toArray(new Boardergebnis[0]));
	        if (hasBidding)
	        	ret.addBidPlay(kte, boards, used_brdres, durch);
	        return ret;
    	} catch (Exception e) {
    		throw new UploadableException(e, DBVLogable.ParseType.AbrZttl, t.getID(), kl, durch, match, segment); 
    	}
    }

    public static HTMLInfo GetButler(final DownloadTurnier t, final int kl)
    {
        try {
            final Klasse kte = t.Klassen.get(kl);
            // Classes without a date score are labelled with cross-IMP units (CrossIMP, X-IMP).
            final boolean isCrossIMPs = !kte.hasDateScore();
            String impu = "";
            String imppbu = "";
            String secimpu = "";
            // Case 12 (Scoreart ordinal 11) uses MP and Prozent, case 13 (ordinal 12) uses points,
            // and any other kind uses IMP or CrossIMP; in cross-IMP mode the per-board unit
            // contains a line break.
            switch ($SWITCH_TABLE$de$fenvarex$turnier$ScoringType$Scoreart()[kte.getScoreart().ordinal()]) {
                case 12:
                    impu = "MP";
                    imppbu = "MP";
                    secimpu = "Prozent";
                    break;
                case 13:
                    impu = "Pkte";
                    imppbu = "Pkte";
                    secimpu = "Pkte/Board";
                    break;
                default:
                    impu = (isCrossIMPs) ? "CrossIMP" : "IMP";
                    imppbu = ((isCrossIMPs) ? "X-IMP" : impu) + "/B";
                    secimpu = impu + "/" + ((isCrossIMPs) ? "\n" : "") + "Board";
                    break;
            }
            String respattern = getFromFile("ButlerResTbl.txt").replace("${Headline}", "Butlerwertung").replace("${fullbutler}", (kte.Durchgaenge.size() > 1) ? "fullbutler" : "").replace("${IMPU}", impu).replace("${SecIMPU}", secimpu);
            final String resbodypattern = getFromFile("ButlerResTr.txt").replace("${IMPU}", impu).replace("${IMPPBU}", imppbu);
            final String resth = getFromFile("ButlerResTh.txt");
            final String restd = getFromFile("ButlerResTd.txt");
            final String detbtn = getFromFile("ButlerSegBtn.txt");
            final String optrpattern = getFromFile("ButlerResMobileDetailTr.txt");
            final String optdpattern = getFromFile("ButlerResMobileDetailTd.txt");
            final StringBuilder bxte = new StringBuilder();
            boolean butlercocls = false;
            for (final Turnierergebnis te : kte.EndButler) {
                // pkt starts at the pair's primary total and loses each round's butler value;
                // BigDecimal keeps these one-decimal subtractions exact.
                BigDecimal pkt = BigDecimal.valueOf(te.getPrim(kte.getScoreart()));
                String rtemp = resbodypattern.replace("${Rang}", te.GetFormattedRang());
                // Rows with a rank get "butlerregscore"; rows whose formatted rank is empty get no
                // class.
                rtemp = rtemp.replace("${regscore}", te.GetFormattedRang().equals("") ? "" : "butlerregscore");
                rtemp = rtemp.replace("${PNr}", new StringBuilder().append(te.StartNr).toString());
                rtemp = rtemp.replace("${index}", new StringBuilder().append(te.StartNr).toString());
                final StringBuilder na = new StringBuilder();
                for (final SmallResPlayer srp : te.getNames(kte.Spieler)) {
                    na.append(escapeHtml(srp.Name)).append(" - </div><div class='nobr'>");
                }
                // Removes the trailing separator " - </div><div class='nobr'>", which is 27
                // characters long; at least one name is needed, because with none the delete
                // starts at a negative index and throws, and the outer catch wraps the error.
                na.delete(na.length() - 27, na.length());
                rtemp = rtemp.replace("${Namen}", na);
                rtemp = rtemp.replace("${IMP}", te.getPrimValString(kte.getScoreart()));
                rtemp = rtemp.replace("${IMPPB}", te.getSecValString(kte.getScoreart()));
                rtemp = rtemp.replace("${Boards}", HTMLParser.IMPFORMAT.format(te.getIMPAway()));
                StringBuilder tetd = new StringBuilder();
                StringBuilder mobrow = new StringBuilder();
                if (kte.Durchgaenge.size() > 1) {
                    tetd.append(detbtn.replace("${index}", new StringBuilder().append(te.StartNr).toString()));
                    for (final Durchgang d : kte.Durchgaenge) {
                        // maxseg is this round's largest segment count, so every pair gets the
                        // same number of cells per round and the rows line up with the header
                        // built at the end.
                        final int maxseg = d.getMaxSeg();
                        // Without a per-round butler list, values are collected from the segments
                        // of this team's matches in the round; the team number is the pair number
                        // divided by 100.
                        if (d.Durchgangsbutler.isEmpty()) {
                            final Match[] m = d.Matches.GetArrayByStNr(te.StartNr / 100);
                            // is is the slot index into segs. It starts at -1, rises once per
                            // segment position, and drops by the previous match's segment count
                            // before each further match. With equal counts, segment i of every
                            // match adds into slot i: two matches of 2 segments with maxseg 2 fill
                            // slots 0 and 1, then is = 1 - 2 = -1, and slots 0 and 1 again.
                            int is = -1;
                            Double[] segs = new Double[maxseg];
                            for (int mi = 0; mi < m.length; ++mi) {
                                if (mi > 0) {
                                    is -= m[mi - 1].getSegCount();
                                }
                                for (int i = 0; i < maxseg; ++i) {
                                    Segment s = null;
                                    if (m[mi].getSegCount() > i) {
                                        s = m[mi].getSegmente().get(i);
                                    }
                                    ++is;
                                    if (s != null && s.hasButler(null)) {
                                        Double tempsegbutler = null;
                                        // The pair's seat decides which value is taken: home NS,
                                        // visiting NS, home OW or visiting OW butler; if the
                                        // number matches several seats, the later check wins.
                                        if (s.H_PNrNS == te.StartNr) {
                                            tempsegbutler = s.H_BNS;
                                        }
                                        if (s.V_PNrNS == te.StartNr) {
                                            tempsegbutler = s.V_BNS;
                                        }
                                        if (s.H_PNrOW == te.StartNr) {
                                            tempsegbutler = s.H_BOW;
                                        }
                                        if (s.V_PNrOW == te.StartNr) {
                                            tempsegbutler = s.V_BOW;
                                        }
                                        if (tempsegbutler != null && segs[is] != null) {
                                            // Adds in tenths and rounds back to one decimal: 2.3
                                            // and 1.4 give round(23 + 14) / 10 = 3.7.
                                            segs[is] = Math.round(segs[is] * 10.0 + tempsegbutler * 10.0) / 10.0;
                                        }
                                        else if (tempsegbutler != null) {
                                            segs[is] = tempsegbutler;
                                        }
                                    }
                                }
                            }
                            for (int i = 0; i < maxseg; ++i) {
                                if (segs[i] != null) {
                                    pkt = pkt.subtract(BigDecimal.valueOf(segs[i]));
                                }
                                // Cells show the integer part of the value, and intValue truncates
                                // toward zero, so -2.7 shows -2; a missing value shows "-". The
                                // mobile cell type alternates by round: odd d.Nr gives "firsub",
                                // even gives "secsub".
                                tetd.append(restd.replace("${IMP}", (segs[i] == null) ? "-" : new StringBuilder().append(segs[i].intValue()).toString()));
                                mobrow.append(optdpattern.replace("${type}", (d.Nr % 2 != 0) ? "firsub" : "secsub").replace("${IMP}", (segs[i] == null) ? "-" : new StringBuilder().append(segs[i].intValue()).toString()));
                            }
                        }
                        else {
                            // With a per-round list, the team's entry gives the round total, which
                            // is subtracted from pkt. A one-segment round shows that total, and
                            // other rounds show the entries of SegButler. A team missing from the
                            // list gets "-" cells and nothing is subtracted.
                            final Turnierergebnis ttemp = d.Durchgangsbutler.GetByPNr(te.StartNr);
                            if (ttemp == null) {
                                for (int i = 0; i < maxseg; ++i) {
                                    tetd.append(restd.replace("${IMP}", "-"));
                                    mobrow.append(optdpattern.replace("${type}", (d.Nr % 2 != 0) ? "firsub" : "secsub").replace("${IMP}", "-"));
                                }
                            }
                            else {
                                pkt = pkt.subtract(BigDecimal.valueOf(ttemp.getPrim(kte.getScoreart())));
                                if (maxseg == 1) {
                                    tetd.append(restd.replace("${IMP}", ttemp.getPrimValString(kte.getScoreart())));
                                    mobrow.append(optdpattern.replace("${type}", (d.Nr % 2 != 0) ? "firsub" : "secsub").replace("${IMP}", ttemp.getPrimValString(kte.getScoreart())));
                                }
                                else {
                                    for (int i = 0; i < maxseg; ++i) {
                                        tetd.append(restd.replace("${IMP}", (ttemp.SegButler[i] == null) ? "-" : new StringBuilder().append(ttemp.SegButler[i].intValue()).toString()));
                                        mobrow.append(optdpattern.replace("${type}", (d.Nr % 2 != 0) ? "firsub" : "secsub").replace("${IMP}", (ttemp.SegButler[i] == null) ? "-" : new StringBuilder().append(ttemp.SegButler[i].intValue()).toString()));
                                    }
                                }
                            }
                        }
                    }
                    if (mobrow.length() > 0) {
                        // The mobile detail row is wrapped only when it has content, and it
                        // receives the remaining carry-over.
                        mobrow = new StringBuilder(optrpattern.replace("${index}", new StringBuilder().append(te.StartNr).toString()).replace("${Detail}", mobrow).replace("${CO}", HTMLParser.IMPFORMAT.format(pkt.doubleValue())));
                    }
                }
                rtemp = rtemp.replace("${Detail}", tetd).replace("${co}", HTMLParser.IMPFORMAT.format(pkt.doubleValue()));
                // A remainder of 0.2 or less in size does not count as carry-over for the table
                // class.
                if (Math.abs(pkt.doubleValue()) > 0.2) {
                    butlercocls = true;
                }
                bxte.append(rtemp).append(mobrow);
            }
            final StringBuilder tetd = new StringBuilder();
            // One header cell per round and segment, labelled "3" for a one-segment round and
            // "3.1", "3.2" for a segmented one, in the same order as the body cells.
            if (kte.Durchgaenge.size() > 1) {
                for (final Durchgang d : kte.Durchgaenge) {
                    for (int i = 1; i <= d.getMaxSeg(); ++i) {
                        tetd.append(resth.replace("${Name}", new StringBuilder().append(d.Nr).append((d.getMaxSeg() == 1) ? "" : ("." + i)).toString()));
                    }
                }
            }
            final String HTMLString = respattern.replace("${butlertype}", "teambutler").replace("${TR}", bxte).replace("${Heads}", tetd).replace("${COcls}", butlercocls ? "butlerco" : "");
            final HTMLInfo ret = new HTMLInfo(HTMLString, t, kte);
            ret.loadjquery = true;
            return ret;
        }
        catch (Exception e) {
            throw new UploadableException(e, DBVLogable.ParseType.MainButler, t.getID(), kl, 0, -1, 0);
        }
    }

    public static HTMLInfo GetButler(final DownloadTurnier t, final int kl, final int durch)
    {
        try {
            final Klasse kte = t.Klassen.get(kl);
            final boolean isCrossIMPs = !kte.hasDateScore();
            final ResList rlist = kte.Durchgaenge.get(durch).Durchgangsbutler;
            String impu = "";
            String imppbu = "";
            String secimpu = "";
            switch ($SWITCH_TABLE$de$fenvarex$turnier$ScoringType$Scoreart()[kte.getScoreart().ordinal()]) {
                case 12:
                    impu = "MP";
                    imppbu = "%";
                    secimpu = "Prozent";
                    break;
                case 13:
                    impu = "Pkte";
                    imppbu = "Pkte";
                    secimpu = "Pkte/Board";
                    break;
                default:
                    impu = (isCrossIMPs) ? "CrossIMP" : "IMP";
                    imppbu = ((isCrossIMPs) ? "X-IMP" : impu) + "/B";
                    secimpu = impu + "/" + ((isCrossIMPs) ? "\n" : "") + "Board";
                    break;
            }
            String respattern = getFromFile("ButlerResTbl.txt").replace("${Headline}", "Butlerwertung Durchgang " + rlist.Rnd).replace("${fullbutler}", (kte.Durchgaenge.size() > 1) ? "fullbutler" : "").replace("${IMPU}", impu).replace("${SecIMPU}", secimpu);
            final String resbodypattern = getFromFile("ButlerResTr.txt").replace("${IMPU}", impu).replace("${IMPPBU}", imppbu);
            final String detpattern = getFromFile("ButlerResTd.txt");
            final String detbtn = getFromFile("ButlerSegBtn.txt");
            final String headpattern = getFromFile("ButlerResTh.txt");
            final String optrpattern = getFromFile("ButlerResMobileDetailTr.txt");
            final String optdpattern = getFromFile("ButlerResMobileDetailTd.txt");
            final StringBuilder bxte = new StringBuilder();
            for (final Turnierergebnis te : rlist) {
                String rtemp = resbodypattern.replace("${Rang}", te.GetFormattedRang());
                rtemp = rtemp.replace("${regscore}", te.GetFormattedRang().equals("") ? "" : "butlerregscore");
                rtemp = rtemp.replace("${co}", "");
                rtemp = rtemp.replace("${PNr}", new StringBuilder().append(te.StartNr).toString());
                rtemp = rtemp.replace("${index}", new StringBuilder().append(te.StartNr).toString());
                final StringBuilder na = new StringBuilder();
                for (final SmallResPlayer srp : te.getNames(kte.Spieler)) {
                    na.append(escapeHtml(srp.Name)).append(" - </div><div class='nobr'>");
                }
                na.delete(na.length() - 27, na.length());
                rtemp = rtemp.replace("${Namen}", na);
                rtemp = rtemp.replace("${IMP}", te.getPrimValString(kte.getScoreart()));
                rtemp = rtemp.replace("${IMPPB}", te.getSecValString(kte.getScoreart()));
                // The boards column prints getIMPAway truncated to an int.
                rtemp = rtemp.replace("${Boards}", (int)te.getIMPAway() + "");
                StringBuilder bres = new StringBuilder(((rlist.MaxSeg > 1) ? detbtn.replace("${index}", new StringBuilder().append(te.StartNr).toString()) : ""));
                StringBuilder mobrow = new StringBuilder();
                // Segment values print in full through the Double's string form, such as "3.5",
                // unlike the overall table, which truncates them.
                for (int i = 0; i < rlist.MaxSeg && rlist.MaxSeg > 1; ++i) {
                    bres.append(detpattern.replace("${IMP}", (te.SegButler[i] == null) ? "-" : new StringBuilder().append(te.SegButler[i]).toString()));
                    mobrow.append(optdpattern.replace("${type}", "firsub").replace("${IMP}", (te.SegButler[i] == null) ? "-" : new StringBuilder().append(te.SegButler[i]).toString()));
                }
                bxte.append(rtemp.replace("${Detail}", bres));
                if (mobrow.length() > 0) {
                    bxte.append(optrpattern.replace("${index}", new StringBuilder().append(te.StartNr).toString()).replace("${Detail}", mobrow).replace("${CO}", ""));
                }
            }
            final StringBuilder thead = new StringBuilder();
            for (int i = 0; i < rlist.MaxSeg && rlist.MaxSeg > 1; ++i) {
                thead.append(headpattern.replace("${Name}", "Seg. " + (i + 1)));
            }
            final String HTMLString = respattern.replace("${butlertype}", "teambutler").replace("${TR}", bxte).replace("${Heads}", thead).replace("${COcls}", "");
            final HTMLInfo ret = new HTMLInfo(HTMLString, t, kte);
            ret.loadjquery = true;
            return ret;
        }
        catch (Exception e) {
            throw new UploadableException(e, DBVLogable.ParseType.Butler, t.getID(), kl, durch, -1, 0);
        }
    }
    
    
    // 25er Skala
    private static int getVP25(final int diff, final int brds) {
        // Zero boards give 15. Otherwise the table entry for the size of diff is looked up: a
        // positive diff returns the winner's value and zero or a negative diff the loser's, so 8
        // boards and diff 10 give 18 for the winner and 12 for the loser.
        if (brds == 0)
            return 15;
        final int[] entry = getVP25Entry((diff < 0) ? -diff : diff, brds);
        if (diff > 0)
            return entry[1];
        else
            return entry[0];
    }    

    /**
     * Returns {loser, winner}. The position of diff in the scale row gives the loser len - indx,
     * from 15 down to 0. The winner gets 30 minus that, capped at 25 once the loser has 5 or
     * fewer. For 8 boards and diff 10, the first threshold not below 10 is 11 at index 4, giving
     * {12, 18}; diff 60 passes every threshold and gives {0, 25}.
     */
    private static int[] getVP25Entry(final int diff, final int brds) {
        final int[] skala = getVP25Skala(brds);
        final int indx = getVP25indx(skala, diff);
        final int vpHigh = 30 - (skala.length - indx);
        final int[] entry = { skala.length - indx, (skala.length - indx > 5) ? vpHigh : 25 };
        return entry;
    }

    /**
     * Each row starts with a board count followed by 15 ascending IMP thresholds. The first row
     * whose count is at least brds is used, so 11 boards use the 12-board row; above 48 the
     * 48-board row is used.
     */
    private static int[] getVP25Skala(final int brds) {
        // first entry: board count, then the IMP thresholds
        final int[][] vp25 = {
		/*  6*/{     6,   1,    4,   7,    9,  12,  15,  17,   20,  22,   25,   28,   32,   35,   38,   43},
		/*  7*/{     7,   1,    5,   7,   10,  13,  16,  19,   22,  24,   27,   31,   35,   38,   42,   47},
		/*  8*/{     8,   1,    5,   8,   11,  14,  17,  20,   23,  26,   29,   33,   37,   41,   45,   50},
		/*  9*/{     9,   1,    5,   9,   12,  15,  18,  21,   24,  28,   31,   35,   39,   44,   48,   53},
		/* 10*/{    10,   1,    6,   9,   12,  15,  18,  21,   25,  29,   33,   37,   41,   45,   50,   55},
		/* 12*/{    12,   1,    6,   9,   12,  16,  20,  24,   28,  32,   36,   40,   45,   50,   55,   61},
		/* 14*/{    14,   2,    7,  10,   14,  18,  22,  26,   30,  34,   38,   43,   48,   54,   60,   66},
		/* 16*/{    16,   2,    7,  11,   15,  19,  23,  27,   31,  36,   41,   46,   52,   58,   64,   71},
		/* 20*/{    20,   2,    8,  12,   16,  21,  26,  31,   36,  41,   47,   53,   59,   65,   72,   79},
		/* 24*/{    24,   3,    9,  14,   19,  24,  29,  34,   39,  45,   51,   57,   64,   71,   79,   87},
		/* 28*/{    28,   3,   10,  15,   20,  25,  31,  37,   43,  49,   55,   61,   68,   76,   85,   94},
		/* 32*/{    32,   3,   10,  16,   22,  28,  34,  40,   46,  52,   58,   65,   73,   82,   91,  100},
		/* 36*/{    36,   3,   11,  17,   23,  29,  36,  43,   50,  57,   64,   71,   79,   88,   97,  106},
		/* 40*/{    40,   3,   11,  18,   25,  32,  39,  46,   53,  60,   68,   76,   84,   93,  102,  112},
		/* 48*/{    48,   4,   12,  20,   28,  36,  44,  52,   60,  68,   76,   84,   93,  102,  112,  123}};
        for (int b = 0; b < vp25.length; ++b) {
            if (brds <= vp25[b][0]) {
                return vp25[b];
            }
        }
        return vp25[vp25.length - 1];
    }

    private static int getVP25indx(final int[] skala, final int diff)
    {
        // Returns the first index from 1 whose threshold is at least diff, or the row length 16
        // when diff exceeds every threshold; diff 0 and 1 both give index 1, the even 15:15
        // result.
        for (int index = 1; index < skala.length; ++index) {
            if (diff <= skala[index])
                return index;
        }
        return skala.length;
    }   

    
    // 20er Skala
    private static double getVP20(final int diff, final int brds)
    {
        // A positive diff returns the winner's share vp / 100; zero or a negative diff returns the
        // loser's (2000 - vp) / 100, so a tie gives 10.0 to both sides.
        final int vp = getVP20Entry(Math.abs(diff), brds);
        if (diff > 0)
            return vp / 100.0;
        else
            return (2000 - vp) / 100.0;
    }
    
    private static int getVP20Entry(final int diff, final int boards)
    {
        // Builds a table of VP in hundredths for every IMP margin from 0 until it reaches 2000:
        // V[i] = 1000 + 1000*(1 - TAU^(3i/B))/(1 - TAU^3), where B = 15*sqrt(boards) and TAU is
        // about 0.618. For 16 boards B is 60, so i = 20 gives TAU^1; the fraction is 0.382/0.764 =
        // 0.5, and V[20] = 1500, that is 15.00 VP for a 20 IMP win.
        final double B = 15.0 * Math.sqrt(boards);
        final double TAU = (Math.sqrt(5.0) - 1.0)/2.0;
        final double DENOM = 1.0 - TAU * TAU * TAU;
        List<Integer> V = new ArrayList<Integer>();
        int i = 0, MAX = 2000;
        do
        {
              // 3 * i is an int but B is a double, so the exponent is a real division; the loop
              // stops at the first entry that reaches MAX.
              V.add((int) Math.min(MAX, Math.round(MAX/2 + (MAX/2) * (1.0 - Math.pow(TAU, 3 * i / B)) / DENOM)));
        } while (V.get(i++) < MAX);      
        // Margins past the table end score the full 2000, that is 20.00 VP.
        if (diff >= V.size()) return 2000;
        return V.get(diff);
    }
	
	/**
	 * Builds the private score view of one pair or player for one round:
	 * the round blocks, the board lines and the bye, bonus and penalty entries.
	 */
	public static HTMLInfo GetPrvScore(DownloadTurnier t, int kl, int durch, int PNr, boolean showtricks) {
		try {
			Klasse kte = t.Klassen.get(kl);
			Durchgang d = kte.Durchgaenge.get(durch);
			String respattern = getFromFile("PrvScoreMeta.txt").replace("${indi}", kte.getArt() == ScoringType.Art.Individual ? "prvindi" : "");
			String resbodypattern = kte.getArt() == ScoringType.Art.Individual ? getFromFile("PrvScoreRndIndi.txt") : getFromFile("PrvScoreRnd.txt");
			String scorepattern = getFromFile("PrvScoreRes.txt");
			String linepattern = getFromFile("PrvScoreLine.txt");
			String korrpattern = getFromFile("PrvKorrektur.txt");
			// Pair classes read the round's result list when the class has multi-column results
			// and this round has entries, and the final list otherwise; team classes read this
			// round's butler list when it has groups, else EndButler. This list also supplies the
			// opponent and partner lookups below.
			ResList rl = kte.getType().isPair() ? (kte.HasMulticolres() && d.Durchgangsergebnis.size() > 0 ? d.Durchgangsergebnis : kte.Endergebnis) : (d.Durchgangsbutler.getBezeichnungen().size() == 0 ? kte.EndButler : d.Durchgangsbutler); 
			Map<Integer, String> spielerarr = new HashMap<Integer, String>();
			// Maps every start number in the chosen list to its names joined by " - ";
			// substring(3) drops the leading separator. The option list built from it follows
			// HashMap iteration order, not start-number order.
			for(ResList.ErgebnisGruppe eg : rl.getBezeichnungen()){
				for(Turnierergebnis te : rl.getResListByGruppe(eg)){
					String temp_pl = "";
					for(SmallResPlayer srp : te.getNames(kte.Spieler)){
						temp_pl = temp_pl + " - " + escapeHtml(srp.Name);
					}
					spielerarr.put(te.StartNr, temp_pl.substring(3));
				}
			}
			// A PNr below 1 means no selection: pairs default to the first entrant, and teams to
			// the first EndButler entry when there is one.
			if(PNr < 1){
				if(kte.getType().isPair()){
					PNr = kte.Spieler.get(0).Startnr;
				}else if(kte.EndButler.size() > 0){
					PNr = kte.EndButler.get(0).StartNr; 
				}
			}
			// For teams the selected number is a pair number, and dividing it by 100 gives the
			// team; when no entrant matches, an HTMLInfo built with false is returned.
			TeilnehmerUnit tu = kte.Spieler.GetByStartnr(kte.getType().isPair() ? PNr : (PNr / 100));
			if(tu == null) return new HTMLInfo(false);
			Turnierergebnis ende = rl.GetByPNr(tu.Startnr);
			boolean isXIMP = false;
			List<Boardergebnis> gewscores = new ArrayList<Boardergebnis>();
			List<Board> boards = new ArrayList<Board>();
			List<Boardergebnis> used_bidbrds = new ArrayList<Boardergebnis>();
			String mpunit = "MP", prounit = "%";
			// Lines are marked good at 65% of the round's top or more and bad at 35% or less;
			// IMP-like kinds switch these limits to +6 and -6, and with isXIMP a board value is
			// first divided by the number of results on the board.
			float goodscorerel = 0.65f * d.Top, badscorerel = 0.35f * d.Top;
			if(kte.getType().isPair()){
				// Pair kinds by getScoreIntVal: 0 matchpoints with the defaults; 1 and 4 IMP per
				// board; 2 and 7 IMP with SP as the second unit, converted by the 25 and 20 point
				// scales; 3 cross-IMP per board; 5 and 6 points.
				switch(kte.getType().getScoreIntVal()){
					case 0:
						//MP
						break;
					case 1:
					case 4:
						mpunit = "IMP";
						prounit = "IMP / Board";
						goodscorerel = 6.0f;
						badscorerel = -6.0f;
						break;
					case 2:
					case 7:
						isXIMP = true;
						mpunit = "IMP";
						prounit = "SP";
						goodscorerel = 6.0f;
						badscorerel = -6.0f;
						break;
					case 3:
						isXIMP = true;
						mpunit = "IMP";
						prounit = "IMP / Board";
						goodscorerel = 6.0f;
						badscorerel = -6.0f;
						break;
					case 5:
					case 6:
						mpunit = "Punkte";
						prounit = "Punkte / Board";
						break;
				}
			}else{
				// Team kinds 0 to 2 use IMP units; a date-score round counts as cross-IMP.
				switch(kte.getType().getScoreIntVal()){
					case 0:
					case 1:
					case 2:
						mpunit = "IMP";
						prounit = "IMP / Board";
						goodscorerel = 6.0f;
						badscorerel = -6.0f;
						isXIMP = d.hasDateScore(kte);
						break;
				}
			}
			//Daten für den jeweiligen Durchgang
			double tempmp = 0, tempmprel = 0;
			// boardsrnd counts lines in the current block, resboardsrnd the scored ones, and
			// completeresboardsrnd those scored or with a positive NS value, which feeds the live
			// maximum. tempmp sums this side's values, and tempmprel sums each value divided by
			// the number of other results on its board.
			int boardsrnd = 0, resboardsrnd = 0, completeresboardsrnd = 0;
			Turnierergebnis curop = null;
			int curpnr = 0, curpnrs = 0, curpnrw = 0, currnd = -1;
			boolean first = true;
			StringBuilder lines = new StringBuilder();
			// Blocks are keyed by round number so they can be output in order; a block without a
			// round number is keyed by the current block count.
			HashMap<Integer, String> blocks = new HashMap<Integer, String>();
			boolean empty = false;
			for(int i = 0; i < d.Boards.size(); i++){
				Board b = d.Boards.get(i);
				//Berechnen, ob das geforderte Paar beteiligt war
				int bindex = b.Results.GetIndexByPNr(PNr);
				Boardergebnis be = null;
				if(bindex > -1) be = b.Results.get(bindex);
				//Spiel nicht gespielt => ignorieren
				if(be == null || (be.IsEmpty() && !(t.getLive() == MinTur.Status.Aktiv && kte.Flag == -1 * d.Nr))) continue;
				boolean ns = be.PNrN == PNr || be.PNrS == PNr;
				String tempaxis = "";
				double linemp = 0;
				// A result without a round number (Runde below 0) counts as round -1.
				int newpnrs = 0, newpnrw = 0, newrnd = be.Runde > -1 ? be.Runde : -1;
				if(first) currnd = newrnd;
				if(ns){
					//NS
					if(kte.getArt() == ScoringType.Art.Individual && be.PNrN == PNr){
						tempaxis = "<div class='prvrndbdy prvaxis' data-long='Nord' data-short='N'></div>";
					}else if(kte.getArt() == ScoringType.Art.Individual && be.PNrS == PNr){
						tempaxis = "<div class='prvrndbdy prvaxis' data-long='S\u00fcd' data-short='S'></div>";
					}else{
						tempaxis = "<div class='prvrndbdy prvaxis' data-long='Nord - S\u00fcd' data-short='N/S'></div>";
					}
					// curpnr is the opponent number (East for an NS line, North for an OW line);
					// newpnrs is the partner seat and newpnrw the second opponent seat, used by
					// individual events.
					curpnr = be.PNrO;
					newpnrw = be.PNrW;
					newpnrs = be.PNrN == PNr ? be.PNrS : be.PNrN;
					linemp = be.getNSMP(kte.getScoreart());
				}else{
					//OW
					if(kte.getArt() == ScoringType.Art.Individual && be.PNrO == PNr){
						tempaxis = "<div class='prvrndbdy prvaxis' data-long='Ost' data-short='O'></div>";
					}else if(kte.getArt() == ScoringType.Art.Individual && be.PNrW == PNr){
						tempaxis = "<div class='prvrndbdy prvaxis' data-long='West' data-short='W'></div>";
					}else{
						tempaxis = "<div class='prvrndbdy prvaxis' data-long='Ost - West' data-short='O/W'></div>";
					}
					curpnr = be.PNrN;
					newpnrw = be.PNrS;
					newpnrs = be.PNrO == PNr ? be.PNrW : be.PNrO;
					linemp = be.getOWMP(kte.getScoreart());
				}
				// empty holds when the opponent, or in individual events the partner or second
				// opponent, has no entry in the chosen list; such lines get no axis label, no
				// good/bad marking and the "notplayed" class.
				empty = rl.GetByPNr(curpnr) == null || (kte.getArt() == ScoringType.Art.Individual && (rl.GetByPNr(newpnrw) == null || rl.GetByPNr(newpnrs) == null));
				// emptylastround applies the same test to the previous board's opponent, partner
				// and second opponent.
				boolean emptylastround = curop == null || (kte.getArt() == ScoringType.Art.Individual && (rl.GetByPNr(curpnrw) == null || rl.GetByPNr(curpnrs) == null));
				//Neue Runde?
				if(!first && ((empty != emptylastround) || (curop != null && curpnr != curop.StartNr) || newpnrs != curpnrs || newpnrw != curpnrw || newrnd != currnd)){
					//MP Runde ausrechnen
					String rndtop = "", averagestr = "&Oslash;:";
					// With no scored board the figure is "-". Matchpoints give the percentage
					// 100*sum/(Top*scored boards): 21 MP on 3 boards with a top of 10 give 70.00.
					// Kinds 1 and 3 to 6 give the average per scored board. Kinds 2 and 7 convert
					// tempmprel to VP on the 25 and 20 scales over boardsrnd and show "⇒" instead
					// of "Ø". Team classes divide the sum by 10000 first.
					if(resboardsrnd == 0) rndtop = "-";
					else if(kte.getType().isPair()) switch(kte.getType().getScoreIntVal()){
						case 0:
							rndtop = String.format(Locale.US, "%.02f", ((100.0 * tempmp) / (d.Top * resboardsrnd)));
							break;
						case 1:
						case 3:
						case 4:
						case 5:
						case 6:
							rndtop = String.format(Locale.US, "%.02f", ((tempmp) / resboardsrnd));
							break;
						case 2:
							rndtop = getVP25((int)tempmprel, boardsrnd)+"";
							averagestr = "&rArr;";
							break;
						case 7:
							rndtop = String.format(Locale.US, "%.02f", getVP20((int)tempmprel, boardsrnd));
							averagestr = "&rArr;";
							break;
					} else switch(kte.getType().getScoreIntVal()){
						case 3:
						case 4:
							rndtop = String.format(Locale.US, "%.02f", ((100.0 * (tempmp / 10000.0)) / (d.Top * resboardsrnd)));
							break;
						default:
							rndtop = String.format(Locale.US, "%.02f", (tempmp / 10000.0 / resboardsrnd));
					}
					StringBuilder na = new StringBuilder();
					if(curop != null){
						String del = " - </div><div class='nobr'>";
						for(SmallResPlayer srp : curop.getNames(kte.Spieler)){
							na.append(escapeHtml(srp.Name)).append(del);
						}
						// Removes the trailing separator after the last opponent name.
						na.replace(na.length() - del.length(), na.length(), "");
					}
					String newrespatt = resbodypattern.replace("${Lines}", lines).replace("${boards}", boardsrnd+"")
							.replace("${start}", "").replace("${MPRnd}", resboardsrnd == 0 ? "-" : String.format(Locale.US, "%.01f", tempmp))
							.replace("${MPUnit}", mpunit).replace("${ProUnit}", prounit)
							.replace("${ProRnd}", rndtop+"").replace("${average}", averagestr).replace("${isbye}", curop == null ? "prvbye" : "");
					if(kte.getArt() == ScoringType.Art.Individual){
						Turnierergebnis partner = rl.GetByPNr(curpnrs), curop2 = rl.GetByPNr(curpnrw);
						newrespatt = newrespatt.replace("${PNrP}", curpnrs+"").replace("${NameP}", partner == null ? "(Bye)" : escapeHtml(partner.getNames(kte.Spieler)[0].Name))
								.replace("${PNrOp1}", curpnr+"").replace("${NameOp1}", na)
								.replace("${PNrOp2}", curpnrw+"").replace("${NameOp2}", curop2 == null ? "(Bye)" : escapeHtml(curop2.getNames(kte.Spieler)[0].Name));
					}else{
						newrespatt = newrespatt.replace("${PNrOp}", curop == null ? "" : curop.StartNr+"").replace("${NameOp}", na);
					}
					blocks.put(currnd > -1 ? currnd : blocks.size(), newrespatt);
					lines.setLength(0);
					boardsrnd = 0;
					resboardsrnd = 0;
					tempmp = 0;
					tempmprel = 0;
					currnd = newrnd;
				}
				// curop is updated only after the block check, so the check compares with the
				// previous board's opponent.
				curop = rl.GetByPNr(curpnr);
				curpnrs = newpnrs;
				curpnrw = newpnrw;
				if(first)first = false;
				//Bereinigten Wert zu Zeiten des Gesamttop
				tempmp += linemp;
				// Dividing by the number of other results puts each board's value on a
				// per-comparison basis before the VP conversion.
				tempmprel += (linemp / (b.Results.size() - 1));
				boolean sctype = be.Scoretype == 8 || be.Scoretype == 16 || be.Scoretype == 32;
				if(sctype) gewscores.add(be);
				boards.add(b);
				String curline = linepattern.replace("${MP}", be.Scoretype == -1 ? "-" : (String.format(Locale.US, "%.01f", linemp)));
				curline = curline.replace("${Contract}", (sctype ? "Gewichteter Score" : escapeHtml(be.Contract)));
				curline = curline.replace("${Axisl}", empty ? "<div class='prvrndbdy prvaxis'></div>" : tempaxis);
				curline = curline.replace("${Lead}", be.getLead());
				curline = curline.replace("${BNr}", b.Nr+"");
				// Good and bad marks are never set on empty lines; a weighted score additionally
				// gets " gewscore".
				boolean goodscore = (isXIMP ? (linemp / b.Results.size()) : linemp) >= goodscorerel && !empty;
				boolean badscore = (isXIMP ? (linemp / b.Results.size()) : linemp) <= badscorerel && !empty;
				curline = curline.replace("${Scores}", scorepattern.replace("${ResNS}", be.GetFormResult(true, IMPFORMAT)).replace("${ResOW}", be.GetFormResult(false, IMPFORMAT))
						.replace("${scorerestype}", be.Scoretype == -1 ? "notyetplayed" : ((goodscore ? "prvgoodscore" : (badscore ? "prvbadscore" : "")) + (sctype ? " gewscore" : "")))
						.replace("${Res}", be.Scoretype != 0 ? be.GetFormResult(ns, IMPFORMAT) : be.GetSingleFormResult(IMPFORMAT))
						.replace("${prvstrikeout}", be.VerfBoard < 0 ? "strikeout" : ""));
				if(sctype){
					curline = curline.replace("${contractmouseover}", "hovergewscore(this)");
					curline = curline.replace("${contractmouseout}", "mouseoutgewscore()");
					curline = curline.replace("${contractclick}", "clickgewscore(this, event)");
					curline = curline.replace("${bidplaycls}", "");
					curline = curline.replace("${bidplaymouseover}", "");
					curline = curline.replace("${bidplaymouseout}", "");
					curline = curline.replace("${bidplayclick}", "");
				}else
					if(be.Abspiele.size() > 0){
						curline = curline.replace("${contractmouseover}", "hoverbid(this)");
						curline = curline.replace("${bidplaymouseover}", "hoverbid(this)");
						curline = curline.replace("${contractmouseout}", "hidebidttip(this)");
						curline = curline.replace("${bidplaymouseout}", "hidebidttip(this)");
						curline = curline.replace("${contractclick}", "showBidPlay(this,event)");
						curline = curline.replace("${bidplayclick}", "showBidPlay(this,event)");
						curline = curline.replace("${bidplaycls}", "biddingavail cardplayavail");
						used_bidbrds.add(be);
					}else
						if(be.Reizungen.size() > 0){
							curline = curline.replace("${contractmouseover}", "hoverbid(this)");
							curline = curline.replace("${bidplaymouseover}", "hoverbid(this)");
							curline = curline.replace("${contractmouseout}", "hidebidttip(this)");
							curline = curline.replace("${bidplaymouseout}", "hidebidttip(this)");
							curline = curline.replace("${contractclick}", "showBidPlay(this,event)");
							curline = curline.replace("${bidplayclick}", "showBidPlay(this,event)");
							curline = curline.replace("${bidplaycls}", "biddingavail");
							used_bidbrds.add(be);
						}else{
							curline = curline.replace("${contractmouseover}", "");
							curline = curline.replace("${bidplaymouseover}", "");
							curline = curline.replace("${contractmouseout}", "");
							curline = curline.replace("${bidplaymouseout}", "");
							curline = curline.replace("${contractclick}", "");
							curline = curline.replace("${bidplayclick}", "");
							curline = curline.replace("${bidplaycls}", "biddingavail");
						}
				// The row keeps the class index, round index, board ID and result index, so the
				// client handlers can find this exact result.
				curline = curline.replace("${kl}", kl+"").replace("${rnd}", durch+"").replace("${bid}", b.ID+"").replace("${bindx}", bindex+"")
						.replace("${scoretype}", empty ? "notplayed" : (sctype ? "gewscore" : ""))
						.replace("${prvstrikeout}", be.Scoretype == -1 ? "notyetplayed" : (be.VerfBoard < 0 ? "strikeout" : ""));
				lines.append(curline);
				boardsrnd++;
				if(be.Scoretype > -1) resboardsrnd++;
				if(be.Scoretype > -1 || be.getNSMP(kte.getScoreart()) > 0)completeresboardsrnd++;
			}
			// The loop closes a block only when a later board differs, so the last block is
			// rendered here with the same calculation.
			if(boardsrnd > 0){
				//MP Runde ausrechnen
				String rndtop = "", averagestr = "&Oslash;:";
				if(resboardsrnd == 0) rndtop = "-";
				else if(kte.getType().isPair()) switch(kte.getType().getScoreIntVal()){
					case 0:
						rndtop = String.format(Locale.US, "%.02f", ((100.0 * tempmp) / (d.Top * resboardsrnd)));
						break;
					case 1:
					case 3:
					case 4:
					case 5:
					case 6:
						rndtop = String.format(Locale.US, "%.02f", ((tempmp) / resboardsrnd));
						break;
					case 2:
						rndtop = getVP25((int)tempmprel, boardsrnd)+"";
						averagestr = "&rArr;";
						break;
					case 7:
						rndtop = String.format(Locale.US, "%.02f", getVP20((int)tempmprel, boardsrnd));
						averagestr = "&rArr;";
						break;
				} else switch(kte.getType().getScoreIntVal()){
					case 3:
					case 4:
						rndtop = String.format(Locale.US, "%.02f", ((100.0 * (tempmp / 10000.0)) / (d.Top * resboardsrnd)));
						break;
					default:
						rndtop = String.format(Locale.US, "%.02f", (tempmp / 10000.0 / resboardsrnd));
				}
				StringBuilder na = new StringBuilder();
				if(curop != null){
					String del = " - </div><div class='nobr'>";
					for(SmallResPlayer srp : curop.getNames(kte.Spieler)){
						na.append(escapeHtml(srp.Name)).append(" - </div><div class='nobr'>");
					}
					na.replace(na.length() - del.length(), na.length(), "");
				}
				String newrespatt = resbodypattern.replace("${Lines}", lines).replace("${boards}", boardsrnd+"")
						.replace("${start}", "").replace("${MPRnd}", resboardsrnd == 0 ? "-" : String.format(Locale.US, "%.01f", tempmp))
						.replace("${MPUnit}", mpunit).replace("${ProUnit}", prounit)
						.replace("${ProRnd}", rndtop+"").replace("${average}", averagestr).replace("${isbye}", curop == null ? "prvbye" : "");
				if(kte.getArt() == ScoringType.Art.Individual){
					Turnierergebnis partner = rl.GetByPNr(curpnrs), curop2 = rl.GetByPNr(curpnrw);
					newrespatt = newrespatt.replace("${PNrP}", curpnrs+"").replace("${NameP}", partner == null ? "(Bye)" : escapeHtml(partner.getNames(kte.Spieler)[0].Name))
							.replace("${PNrOp1}", curpnr+"").replace("${NameOp1}", na)
							.replace("${PNrOp2}", curpnrw+"").replace("${NameOp2}", curop2 == null ? "(Bye)" : escapeHtml(curop2.getNames(kte.Spieler)[0].Name));
				}else{
					newrespatt = newrespatt.replace("${PNrOp}", curop == null ? "" : curop.StartNr+"").replace("${NameOp}", na);
				}
				blocks.put(currnd > -1 ? currnd : blocks.size(), newrespatt);
			}
			//--Ende Rundenzusammenfassung
			HTMLInfo ret = new HTMLInfo(t, kte);
			ret.addGewScore(gewscores.toArray(new Boardergebnis[0]));
			ret.addDiagramTooltip(boards.toArray(new Board[0]), showtricks);
			//BidPlay wenn einmal verfügbar für alle Boards
			if(used_bidbrds.size() > 0) ret.addBidPlay(kte, boards, used_bidbrds, durch);
			StringBuilder strafe = new StringBuilder(), bonus = new StringBuilder(), bye = new StringBuilder();
			// Byes, bonuses and penalties each give one row per entry, or a single "0.0" row when
			// there is none; the span placeholders receive the entry count, but at least 1.
			Strafpunkte[] bys = d.GetByeForPair(tu.Startnr);
			if(bys.length != 0){
				for(Strafpunkte s : bys){
					bye.append(korrpattern.replace("${Punkte}", String.format(Locale.US, "%.01f", s.getBye(kte.getScoreart()))).replace("${Begr}", escapeHtml(s.Bemerkung)));					
				}
			}else{
				bye.append(korrpattern.replace("${Punkte}", "0.0").replace("${Begr}", ""));
			}
			Strafpunkte[] bos = d.GetBonusForPair(tu.Startnr);
			if(bos.length != 0){
				for(Strafpunkte s : bos){
					bonus.append(korrpattern.replace("${Punkte}", String.format(Locale.US, "%.01f", s.getBonus(kte.getScoreart()))).replace("${Begr}", escapeHtml(s.Bemerkung)));					
				}
			}else{
				bonus.append(korrpattern.replace("${Punkte}", "0.0").replace("${Begr}", ""));
			}
			Strafpunkte[] ps = d.GetPenForPair(tu.Startnr);
			if(ps.length != 0){
				for(Strafpunkte s : ps){
					strafe.append(korrpattern.replace("${Punkte}", String.format(Locale.US, "%.01f", s.getStrafe(kte.getScoreart()))).replace("${Begr}", escapeHtml(s.Bemerkung)));					
				}
			}else{
				strafe.append(korrpattern.replace("${Punkte}", "0.0").replace("${Begr}", ""));
			}
			StringBuilder optionrnd = new StringBuilder(), optionply = new StringBuilder();
			for(Integer i_key_pnr : spielerarr.keySet()){
				// Each option's value and label show the start number, and the selected one is the
				// entrant shown.
				optionply.append(String.format("<option value='%d'%s>%d: %s</option>", i_key_pnr, i_key_pnr == tu.Startnr ? " selected" : "", i_key_pnr, spielerarr.get(i_key_pnr)));
			}
			for(int i = 0; i < kte.Durchgaenge.size(); i++){
				// Round options use the list index as value and the round number Nr as label.
				optionrnd.append(String.format("<option value='%d'%s>%d</option>", i, durch == i ? " selected" : "", kte.Durchgaenge.get(i).Nr));
			}
			String endpun = "", endpro = "";
			if(kte.getType().isPair()){
				// For pairs, cases 3 and 8 (Scoreart ordinals 2 and 7) put the primary value in
				// the percentage column and show the secondary value only when supportSecCol
				// allows it, otherwise "-". The other listed cases keep primary then secondary
				// order, and any remaining kind leaves both empty.
				switch($SWITCH_TABLE$de$fenvarex$turnier$ScoringType$Scoreart()[kte.getScoreart().ordinal()]){
					case 1:
					case 2:
					case 4:
					case 5:
					case 6:
					case 7:
						endpun = ende.getPrimValString(kte.getScoreart());
						endpro = ende.getSecValString(kte.getScoreart());
						break;
					case 3:
					case 8:
						endpro = ende.getPrimValString(kte.getScoreart());
						endpun = supportSecCol(kte) ? ende.getSecValString(kte.getScoreart()) : "-";
						break;
				}
			}else{
				endpun = ende.getPrimValString(kte.getScoreart());
				endpro = ende.getSecValString(kte.getScoreart());
			}
			Integer[] vals = blocks.keySet().toArray(new Integer[0]);
			// Sorting the keys outputs the blocks in ascending round order, whatever order the
			// boards came in.
			Arrays.sort(vals);
			StringBuilder contstr = new StringBuilder();
			for(Integer s : vals){
				contstr.append(blocks.get(s));
			}
			// For matchpoint classes ${MPGes} adds " / maximum", the top times the round's boards,
			// so a top of 12 and 27 boards give "324.0"; in the live round it shows the maximum
			// for the boards scored so far, followed by the full maximum in parentheses.
			ret.html = respattern.replace("${PairOption}", optionply).replace("${RndOption}", optionrnd)
					.replace("${Top}", kte.getType().getScoreIntVal() == 0 ? (" mit Top: " + d.Top) : "")
					.replace("${kl}", kl+"").replace("${rnd}", durch+"").replace("${Rang}", ende.GetFormattedRang())
					.replace("${MPGes}", endpun + (kte.getScoreart() == ScoringType.Scoreart.Matchpunkte ? (" / " + (t.getLive() == MinTur.Status.Aktiv && kte.Flag == -1 * d.Nr ? (String.format(Locale.US, "%.01f", (double) d.Top * completeresboardsrnd) + " (" + String.format(Locale.US, "%.01f", (double) d.Top * d.AnzahlBoards) + ")") : String.format(Locale.US, "%.01f", (double) d.Top * d.AnzahlBoards))) : ""))
					.replace("${ProGes}", endpro)
					.replace("${MPUnit}", mpunit).replace("${ProUnit}", prounit).replace("${Namen}", escapeHtml(tu.GetNamenString(" - ")))
					.replace("${PNr}", PNr+"").replace("${Boards}", d.AnzahlBoards+"").replace("${country}", tu.Land > -1 ? ("country country" + tu.Land) : "")
					.replace("${Strafe}", strafe).replace("${Bye}", bye).replace("${Bonus}", bonus).replace("${Byespan}", (bys.length > 0 ? bys.length : 1)+"")
					.replace("${Bonusspan}", (bos.length > 0 ? bos.length : 1)+"").replace("${Strafspan}", (ps.length > 0 ? ps.length : 1)+"")
					.replace("${Content}", contstr);
			return ret;
		} catch (Exception e) {
			throw new UploadableException(e, DBVLogable.ParseType.PrvScore, t.getID(), kl, durch, -1, 0);
		}
	}
    

    // HTML-Seite mit Boardergebnissen erzeugen
    private static HTMLInfo GetBrdzttlPaar(DownloadTurnier t, int kl, int durch, int bid, String dbvnr,boolean showtricks) {
        Klasse kte = t.Klassen.get(kl);
        Durchgang d = kte.Durchgaenge.get(durch);
        // A bid of -1 selects the first board of the round.
        if (bid== -1) bid = d.Boards.get(0).ID;
        String tblpattern = getFromFile("Diagram.txt");
        // Individual classes use their own table templates; the rest of the page is the same.
        String respattern = getFromFile((kte.getArt()==ScoringType.Art.Individual) ? "IndiBoardzettelTbl.txt" : "PaarBoardzettelTbl.txt").replace("${kl}",kl+"").replace("${rnd}",durch+"").replace("${bid}",bid+"");
        String resbodypattern = getFromFile((kte.getArt()==ScoringType.Art.Individual) ? "IndiBoardzettelTbody.txt" : "PaarBoardzettelTbody.txt");
        String brdzttlpattern = getFromFile("BrdZttlMeta.txt");
        boolean hasBidding = false;
        List<Boardergebnis> gewscores = new ArrayList<>();
        Board b = d.GetBoardObject(bid);
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < b.Results.size(); i++) {
            Boardergebnis be = b.Results.get(i);
            // Unplayed results (Scoretype -1) show "-" for both matchpoint columns.
            String rtemp = resbodypattern.replace("${MPNS}",(be.Scoretype==-1) ? "-" : String.format(Locale.US,"%.01f", be.getNSMP(kte.getScoreart())));
            rtemp = rtemp.replace("${MPOW}",(be.Scoretype==-1) ? "-" : String.format(Locale.US,"%.01f", be.getOWMP(kte.getScoreart())));
            boolean sctype = (be.Scoretype==8) || (be.Scoretype==16) || (be.Scoretype==32);
            String rowclass = "";
            // Row classes add up: "notyetplayed" for Scoretype -1, "gewscore" for 8, 16 and 32,
            // "ownbrdres" when the result belongs to dbvnr's entrant, "strikeout" for a negative
            // VerfBoard, and "newverfboard" where VerfBoard changes after a row with a
            // non-negative value.
            if (be.Scoretype==-1) rowclass = "notyetplayed"; else
                if ((be.Scoretype==8) || (be.Scoretype==16) || (be.Scoretype==32)) rowclass = "gewscore";
            if (be.isOwnBoardergebnis(kte, dbvnr)) rowclass+=" ownbrdres";
            if (be.VerfBoard < 0) rowclass+=" strikeout";
            if ((i>0) && (be.VerfBoard != b.Results.get(i-1).VerfBoard)) {
                if (b.Results.get(i-1).VerfBoard>=0) rowclass+= " newverfboard";
            }
            rtemp = rtemp.replace("${rowclass}",rowclass);
            if (sctype) gewscores.add(be);
            rtemp = rtemp.replace("${Contract}",escapeHtml(be.Contract));
            rtemp = rtemp.replace("${Lead}",be.getLead());
            rtemp = rtemp.replace("${ResNS}", be.GetFormResult(true,IMPFORMAT));
            rtemp = rtemp.replace("${ResOW}",be.GetFormResult(false,IMPFORMAT));
            rtemp = rtemp.replace("${Res}",be.GetSingleFormResult(IMPFORMAT));
            rtemp = rtemp.replace("${PNrN}",be.PNrN+"");
            rtemp = rtemp.replace("${PNrO}",be.PNrO+"");
            rtemp = rtemp.replace("${PNrS}",be.PNrS+"");
            rtemp = rtemp.replace("${PNrW}",be.PNrW+"");
            rtemp = rtemp.replace("${kl}",kl+"").replace("${rnd}",durch+"").replace("${stnrn}",be.PNrN+"").replace("${stnro}",be.PNrO+"");
            rtemp = rtemp.replace("${stnrs}", be.PNrS+"").replace("${stnrw}",be.PNrW+"");
            rtemp = rtemp.replace("${bid}",bid+"").replace("${bresindx}", i+"");
            // The card-play class needs both play and bidding here; play without bidding falls
            // through to the branch with no handlers.
            if ((be.Abspiele.size()>0) && (be.Reizungen.size()>0)) {
                rtemp = rtemp.replace("${bidplaycls}","biddingavail cardplayavail");
                rtemp = rtemp.replace("${bidplaymouseover}","hoverbid(this)");
                rtemp = rtemp.replace("${bidplaymouseout}","hidebidttip(this)");
                rtemp = rtemp.replace("${bidplayclick}","showBidPlay(this,event)");
                hasBidding = true;
            } else if (be.Reizungen.size()>0) {
                rtemp = rtemp.replace("${bidplaycls}","biddingavail");
                rtemp = rtemp.replace("${bidplaymouseover}","hoverbid(this)");
                rtemp = rtemp.replace("${bidplaymouseout}","hidebidttip(this)");
                rtemp = rtemp.replace("${bidplayclick}","showBidPlay(this,event)");
                hasBidding = true;
            } else {
                rtemp = rtemp.replace("${bidplaycls}","");
                rtemp = rtemp.replace("${bidplaymouseover}","");
                rtemp = rtemp.replace("${bidplayclick}","");
                rtemp = rtemp.replace("${bidplaymouseout}","");
            }
            res.append(rtemp);
        }
        StringBuilder options = new StringBuilder();
        int selvalue = 0, cnt=0;
        // nrs holds the IDs of the selectable boards in list order, and selvalue is the current
        // board's position among them, which yields the previous and next links. Boards with ID
        // 999 or without results are not selectable; when the current board is such a board,
        // selvalue stays 0.
        Integer[] nrs = new Integer[d.Boards.size()];
        for (Board be : d.Boards) {
            if ((be.ID != 999) && (be.Results.size()>0)) {
                // Option values are board IDs and labels are board numbers; the selected flag is
                // set by comparing IDs.
                options.append(String.format("<option value='%d' %s>%d</option>",be.ID,((b.ID==be.ID) ? "selected" : ""),be.Nr));
                if (b.ID==be.ID) selvalue = cnt;
                nrs[cnt] = be.ID;
                cnt++;
            }
        }
        String HTMLString = brdzttlpattern.replace("${kl}",kl+"").replace("${rnd}",durch+"").replace("${bid}",bid+"");
        HTMLString = HTMLString.replace("${Options}",options);
        if (selvalue < cnt-1) {
            HTMLString = HTMLString.replace("${Nr+}",d.GetBoardObject(nrs[selvalue+1]).Nr+"");
            HTMLString = HTMLString.replace("${cls+}","");
            HTMLString = HTMLString.replace("${onclick+}","showbrdzttl("+kl+","+durch+","+nrs[selvalue+1]+")");
        } else {
            HTMLString = HTMLString.replace("${Nr+}","");
            HTMLString = HTMLString.replace("${cls+}","inactive");
            HTMLString = HTMLString.replace("${onclick+}","");
          }
        if (selvalue >0) {
            HTMLString = HTMLString.replace("${Nr-}",d.GetBoardObject(nrs[selvalue-1]).Nr+"");
            HTMLString = HTMLString.replace("${cls-}","");
            HTMLString = HTMLString.replace("${onclick-}","showbrdzttl("+kl+","+durch+","+nrs[selvalue-1]+")");
        } else {
            HTMLString = HTMLString.replace("${Nr-}","");
            HTMLString = HTMLString.replace("${cls-}","inactive");
            HTMLString = HTMLString.replace("${onclick-}","");
       }
        String abr = "";
        // Kind 0 is labelled MP, kinds 5 and 6 "Punkte", and any other kind IMP.
        switch (kte.getType().getScoreIntVal()) {
            case 0 : abr = "MP"; break;
            case 5: case 6: abr="Punkte"; break;
            default : abr="IMP";
        }
        // Without an initial deal the diagram is replaced by a short notice, and ${initdeal} gets
        // "brdzttlnodeal".
        if (b.Initdeal) {
            HTMLString = HTMLString.replace("${Diagram}",GetBoardTbl(b,tblpattern,kl,durch,showtricks));
            HTMLString = HTMLString.replace("${initdeal}","");
        } else {
            HTMLString = HTMLString.replace("${Diagram}","<div class='noinit fontm'>Keine Verteilung vorhanden</div>");
            HTMLString = HTMLString.replace("${initdeal}","brdzttlnodeal");
        }
        // The date score heading uses the first result's DateScore and appears only when the board
        // has a date score for this class.
        HTMLString = HTMLString.replace("${ResTbl}",respattern.replace("${Cont}",res).replace("${Datescore}",(b.HasDateScore(kte)) ? "Datumsscore: " + b.Results.get(0).DateScore : "") .replace("${Abrechnung}",abr));
        HTMLInfo re = new HTMLInfo(HTMLString,t,kte);
        re.bodyclass="contbrdzttl";
        re.loadjquery=true;
        re.addGetBrdZttlDiaTTip(b, showtricks);
        re.addGewScore(gewscores.toArray(new Boardergebnis[0]));
        re.addGetSpieler(kte.Spieler.toArray(new TeilnehmerUnit[0]));
        if (hasBidding) re.addBidPlay(kte, Arrays.asList(b),b.Results,durch);
        return re;
    }

	/**
	 * Builds the HTML page for a single team board record, filling the page templates with the
	 * results, bidding, player names and navigation links of one board.
	 */
	private static HTMLInfo GetBrdzttlTeam(DownloadTurnier t,int kl,int durch,int bid,String dbvnr,boolean showtricks){
		Klasse kte=t.Klassen.get(kl);
		Durchgang d=kte.Durchgaenge.get(durch);
		String tblpattern=getFromFile("Diagram.txt");
		// BaMatch classes label the IMP column "SP"; every other scoring kind uses "IMP".
		String respattern=getFromFile("TeamBoardzettelTbl.txt").replace("${IMPUnit}",kte.getScoreart()==ScoringType.Scoreart.BaMatch ? "SP" : "IMP");
		String resbodypattern=getFromFile("TeamBoardzettelTbody.txt");
		String brdzttlpattern=getFromFile("BrdZttlMeta.txt");
		String rtemp;
		List<Boardergebnis> gewscores=new ArrayList<Boardergebnis>();
		boolean hasBidding=false;
		Boardergebnis open,closed;


		// A bid of -1 selects the first board of the round.
		if(bid==-1) bid=d.Boards.get(0).ID;
		// The pair-score column heading reads "Paar MP" for BaMatch, "Butler" for a date-score
		// round, and "Cross-IMPs" otherwise.
		String paarwertungname=kte.getScoreart()==ScoringType.Scoreart.BaMatch ? "Paar MP" :
			(d.hasDateScore(kte) ? "Butler" : "Cross-IMPs");
		int homenr,visitnr;
		respattern=respattern.replace("${kl}",kl+"").replace("${rnd}",durch+"").replace("${bid}",bid+"").replace("${paarwertung}",paarwertungname);
		Board b=d.GetBoardObject(bid);
		List<MicroTUnit> player=new ArrayList<MicroTUnit>();
		StringBuilder res=new StringBuilder();
    // Results are read in pairs, the open room at i and the closed room at i + 1, so the board
    // needs an even number of results. Team numbers are parsed as ints from the open result's team
    // strings.
    for(int i=0;i<b.Results.size();i+=2){
      open=b.Results.get(i);
      closed=b.Results.get(i+1);
      homenr=Integer.parseInt(open.GetTeamNr(true));
      visitnr=Integer.parseInt(open.GetTeamNr(false));
      // In the live round with either room unscored, the home cell is empty when the open room is
      // unscored and "-" when only the closed room is; the visiting cell reads the same for the
      // closed room.
      boolean isLiveAndNotScored=t.getLive()==MinTur.Status.Aktiv && kte.Flag==(d.Nr*(-1)) && (open.Scoretype==-1||closed.Scoretype==-1);
      rtemp=resbodypattern.replace("${IMPHome}",isLiveAndNotScored ? (open.Scoretype==-1 ? "" : "-")
    	  :
    	  (kte.getType().withBAM() ? IMPFORMAT.format(open.GetPattonAbrZttlIMP(true)) : IMPFORMAT.format(open.GetAbrZttlIMP(closed,true))));
      rtemp=rtemp.replace("${IMPVis}",isLiveAndNotScored ? (closed.Scoretype==-1 ? "" : "-")
    	 :
       (kte.getType().withBAM() ? IMPFORMAT.format(open.GetPattonAbrZttlIMP(false)) : IMPFORMAT.format(open.GetAbrZttlIMP(closed,false))));

      // Scoretype -1 receives the "notyetplayed" classes only when the live check holds; weighted
      // scores get "gewscore".
      switch(open.Scoretype){
        case -1:
          if(!isLiveAndNotScored) break;
          rtemp=rtemp.replace("${rowclassopen}","notyetplayed");
          rtemp=rtemp.replace("${liveklopen}","notyetplayed");
          break;
        case 8:
        case 16:
        case 32:
          rtemp=rtemp.replace("${rowclassopen}","gewscore");
					rtemp=rtemp.replace("${liveklopen}","");
          break;
        default:
          rtemp=rtemp.replace("${rowclassopen}","");
          rtemp=rtemp.replace("${liveklopen}","");
          break;
      }

      switch(closed.Scoretype){
        case -1:
          if(!isLiveAndNotScored) break;
          rtemp=rtemp.replace("${rowclassclosed}","notyetplayed");
          rtemp=rtemp.replace("${liveklclosed}","notyetplayed");
          break;
        case 8:
        case 16:
        case 32:
          rtemp=rtemp.replace("${rowclassclosed}","gewscore");
					rtemp=rtemp.replace("${liveklclosed}","");
          break;
        default:
          rtemp=rtemp.replace("${rowclassclosed}","");
          rtemp=rtemp.replace("${liveklclosed}","");
          break;
      }

      if(open.Scoretype==8 || open.Scoretype==16 || open.Scoretype==32) gewscores.add(open);
			if(closed.Scoretype==8 || closed.Scoretype==16 || closed.Scoretype==32) gewscores.add(closed);


      // Butler values are shown only for scored results.
      rtemp=rtemp.replace("${BNSOpen}",open.Scoretype==-1 ? "" : open.GetFormButler(true));
      rtemp=rtemp.replace("${BOWOpen}",open.Scoretype==-1 ? "" : open.GetFormButler(false));
      rtemp=rtemp.replace("${BNSClosed}",closed.Scoretype==-1 ? "" : closed.GetFormButler(true));
      rtemp=rtemp.replace("${BOWClosed}",closed.Scoretype==-1 ? "" : closed.GetFormButler(false));

      rtemp=rtemp.replace("${KontraktOpen}",open.Contract);
      rtemp=rtemp.replace("${KontraktClosed}",closed.Contract);

      rtemp=rtemp.replace("${ResNSOpen}",open.GetFormResult(true,IMPFORMAT));
      rtemp=rtemp.replace("${ResNSClosed}",closed.GetFormResult(true,IMPFORMAT));
      rtemp=rtemp.replace("${ResOWOpen}",open.GetFormResult(false,IMPFORMAT));
      rtemp=rtemp.replace("${ResOWClosed}",closed.GetFormResult(false,IMPFORMAT));
      rtemp=rtemp.replace("${ResOpen}",open.GetSingleFormResult(IMPFORMAT));
      rtemp=rtemp.replace("${ResClosed}",closed.GetSingleFormResult(IMPFORMAT));
      rtemp=rtemp.replace("${LeadOpen}",open.getLead());
      rtemp=rtemp.replace("${LeadClosed}",closed.getLead());

      rtemp=rtemp.replace("${VisitNr}",visitnr+"");
      rtemp=rtemp.replace("${HomeNr}",homenr+"");
      rtemp=rtemp.replace("${PNrClosedNS}",closed.PNrN+"");
      rtemp=rtemp.replace("${PNrClosedOW}",closed.PNrO+"");
      rtemp=rtemp.replace("${PNrOpenNS}",open.PNrN+"");
      rtemp=rtemp.replace("${PNrOpenOW}",open.PNrO+"");

      // getMtcIndx finds the match of the open result. seg is the segment holding this board, with
      // a negative value read as 0. Its players feed the player tooltip; without a match, -1 and
      // segment 0 are written.
      int mtc=d.Matches.getMtcIndx(open);
      int seg=0;
      if(mtc>-1){
      	seg=d.Matches.get(mtc).getSegForBoardID(bid);
      	if(seg<0) seg=0;
        for(MicroTUnit mtu: d.Matches.get(mtc).getSegmente().get(seg).getAllNames(kte.Spieler)){
        	player.add(mtu);
        }
      }

      // ${rkl} numbers the match row as i/2 and adds "ownbrdres" when either room belongs to
      // dbvnr's entrant.
      rtemp=rtemp.replace("${mtc}",mtc+"").replace("${seg}",seg+"").replace("${rkl}","rowclass"+(i/2)+(open.isOwnBoardergebnis(kte,dbvnr)||closed.isOwnBoardergebnis(kte,dbvnr) ? " ownbrdres" : ""));

      if(open.Reizungen.size()>0||closed.Reizungen.size()>0) hasBidding=true;


			if(open.Scoretype>0){
				rtemp=rtemp.replace("${openbidplaycls}","");
				rtemp=rtemp.replace("${openbidplayclick}","");

        rtemp=rtemp.replace("${opencontractmouseover}","hovergewscore(this)");
        rtemp=rtemp.replace("${opencontractmouseout}","mouseoutgewscore()");
				rtemp=rtemp.replace("${opencontractclick}","clickgewscore(this, event)");
      }else if(open.Abspiele.size()>0){
        rtemp=rtemp.replace("${opencontractmouseover}","hoverbid(this)");
        rtemp=rtemp.replace("${opencontractmouseout}","hidebidttip(this)");
				rtemp=rtemp.replace("${opencontractclick}","showBidPlay(this,event)");
				rtemp=rtemp.replace("${openbidplayclick}","showBidPlay(this,event)");
				rtemp=rtemp.replace("${openbidplaycls}","biddingavail cardplayavail");
      }else if(open.Reizungen.size()>0){
        rtemp=rtemp.replace("${opencontractmouseover}","hoverbid(this)");
        rtemp=rtemp.replace("${opencontractmouseout}","hidebidttip(this)");
				rtemp=rtemp.replace("${opencontractclick}","showBidPlay(this,event)");
				rtemp=rtemp.replace("${openbidplayclick}","showBidPlay(this,event)");
				rtemp=rtemp.replace("${openbidplaycls}","biddingavail");
      }else{
        // Without a weighted score, play or bidding, the contract cell hovers the team board and
        // opens mtcbrdzttl on click.
        rtemp=rtemp.replace("${opencontractmouseover}","hoverteambrd(this)");
        rtemp=rtemp.replace("${opencontractmouseout}","");
        rtemp=rtemp.replace("${opencontractclick}","mtcbrdzttl(this)");
				rtemp=rtemp.replace("${openbidplayclick}","");
        rtemp=rtemp.replace("${openbidplaycls}","");
      }

			if(closed.Scoretype>0){
				rtemp=rtemp.replace("${closedbidplaycls}","");
				rtemp=rtemp.replace("${closedbidplayclick}","");
        rtemp=rtemp.replace("${closedcontractmouseover}","hovergewscore(this)");
        rtemp=rtemp.replace("${closedcontractmouseout}","mouseoutgewscore()");
				rtemp=rtemp.replace("${closedcontractclick}","clickgewscore(this, event)");
      }else if(closed.Abspiele.size()>0){
        rtemp=rtemp.replace("${closedcontractmouseover}","hoverbid(this)");
        rtemp=rtemp.replace("${closedcontractmouseout}","hidebidttip(this)");
				rtemp=rtemp.replace("${closedcontractclick}","showBidPlay(this,event)");
				rtemp=rtemp.replace("${closedbidplayclick}","showBidPlay(this,event)");
				rtemp=rtemp.replace("${closedbidplaycls}","biddingavail cardplayavail");
      }else if(closed.Reizungen.size()>0){
        rtemp=rtemp.replace("${closedcontractmouseover}","hoverbid(this)");
        rtemp=rtemp.replace("${closedcontractmouseout}","hidebidttip(this)");
				rtemp=rtemp.replace("${closedcontractclick}","showBidPlay(this,event)");
				rtemp=rtemp.replace("${closedbidplayclick}","showBidPlay(this,event)");
				rtemp=rtemp.replace("${closedbidplaycls}","biddingavail");
      }else{
        rtemp=rtemp.replace("${closedcontractmouseover}","hoverteambrd(this)");
        rtemp=rtemp.replace("${closedcontractmouseout}","");
				rtemp=rtemp.replace("${closedcontractclick}","mtcbrdzttl(this)");
				rtemp=rtemp.replace("${closedbidplayclick}","showBidPlay(this,event)");
				rtemp=rtemp.replace("${closedbidplaycls}","");
      }

			rtemp=rtemp.replace("${bid}",bid+"").replace("${closedbresindx}",(i+1)+"").replace("${openbresindx}",i+"");
      res.append(rtemp);
    }


    StringBuilder options=new StringBuilder();
    int selvalue=0;
    int cnt=0;
    // Navigation follows the same rules as the pair page: boards with ID 999 or without results
    // are not selectable, and nrs holds the IDs in list order.
    Integer[] nrs=new Integer[d.Boards.size()];

    for(Board be: d.Boards){
      if(be.ID==999||be.Results.size()==0) continue;
			options.append(String.format("<option value='%d'%s>%d</option>",be.ID,b.ID==be.ID ? "selected" : "",be.Nr));
			if(b.ID==be.ID) selvalue=cnt;
			nrs[cnt]=be.ID;
      cnt++;
    }


    String HTMLString=brdzttlpattern.replace("${kl}",kl+"").replace("${rnd}",durch+"").replace("${bid}",bid+"").replace("${Options}",options);

    if(selvalue<cnt-1){
      HTMLString=HTMLString.replace("${Nr+}",d.GetBoardObject(nrs[selvalue+1]).Nr+"");
      HTMLString=HTMLString.replace("${cls+}","");
			HTMLString=HTMLString.replace("${onclick+}","showbrdzttl("+kl+","+durch+","+nrs[selvalue+1]+")");
    }else{
    	HTMLString=HTMLString.replace("${Nr+}","");
			HTMLString=HTMLString.replace("${cls+}","inactive");
      HTMLString=HTMLString.replace("${onclick+}","");
    }

    if(selvalue>0){
      HTMLString=HTMLString.replace("${Nr-}",d.GetBoardObject(nrs[selvalue-1]).Nr+"");
      HTMLString=HTMLString.replace("${cls-}","");
      HTMLString=HTMLString.replace("${onclick-}","showbrdzttl("+kl+","+durch+","+nrs[selvalue-1]+")");
    }else{
      HTMLString=HTMLString.replace("${Nr-}","");
      HTMLString=HTMLString.replace("${cls-}","inactive");
      HTMLString=HTMLString.replace("${onclick-}","");
    }



    if(b.Initdeal){
      HTMLString=HTMLString.replace("${Diagram}",GetBoardTbl(b,tblpattern,kl,durch,showtricks)).replace("${initdeal}","");
    }else{
      HTMLString=HTMLString.replace("${Diagram}","<div class='noinit fontm'>Keine Verteilung vorhanden</div>").replace("${initdeal}","brdzttlnodeal");
    }

    // The butler class is set when the board has butler values, and the date class when it has a
    // date score; neither is set for BaMatch. The date score text always comes from the first
    // result.
    HTMLString=HTMLString.replace("${ResTbl}",respattern.replace("${Cont}",res).
    	replace("${Datescore}",b.Results.get(0).DateScore).
    	replace("${butlercls}",(b.HasButler() && kte.getScoreart()!=ScoringType.Scoreart.BaMatch ? "bzttlmetabutler " : "")+(b.HasDateScore(kte) && kte.getScoreart()!=ScoringType.Scoreart.BaMatch ? "bzttlmetadate" : "")));
    HTMLInfo re=new HTMLInfo(HTMLString,t,kte);
    re.bodyclass="contbrdzttl";
    re.addTeamBrdPlyTtip(player.toArray(new MicroTUnit[0]));
	  re.addGetBrdZttlDiaTTip(b,showtricks);
    re.addGewScore(gewscores.toArray(new Boardergebnis[0]));
    if(hasBidding) re.addBidPlay(kte,Arrays.asList(b),b.Results,durch);
    return re;
  }

    /**
     * Exception, dass beim Laden der HTML-Templates etwas schief lief
     */
    public static class DBVLoadException extends DBVException
    {
		private static final long serialVersionUID = 1L;

		/**
         * Konstruktor
         * @param basis Basisexception
         */
		public DBVLoadException(Exception basis)
		{
			super(basis);
		}

        /**
         * Konstruktor
         * @param basis Basisexception
         * @param message Zusatznachricht
         */
		public DBVLoadException(Exception basis, String message) {
			super(basis, message);
		}

        /**
         * Konstruktor
         * @param message Zusatznachricht
         */
		public DBVLoadException(String message) {
			super(message);
		}

        /**
         * Classifies this exception as LOADERROR, so template failures can be told apart from
         * other errors.
         */
        @Override
        public DBVError.ErrorType getErrorType()
        {
            return DBVError.ErrorType.LOADERROR;
        }
    }

	/**
	 * Stichzahl fuer die Par-Tabelle formatieren
	 * @param tricks Anzahl der Stiche
	 * @param showtricks true=Stichzahl, false=Kontraktstufe
	 * @return Formatierter String
	 */
	private static String getParString(int tricks, boolean showtricks)
	{
		// With showtricks the trick count is shown; otherwise the contract level, tricks - 6, with
		// "-" below 7 tricks, so 10 tricks show "4".
		if (showtricks)
			return String.valueOf(tricks);
		else
			return (tricks < 7) ? "-" : String.valueOf(tricks - 6);
	}
	
	/**
	 * Board-Table fuer Hand-Menu zusammenbasteln
	 * @param b Board, das geladen werden soll
	 * @param tblpattern Pattern der Tabelle
	 * @param kl ID der Klasse
	 * @param rnd ID der Runde
	 * @param showtricks true=Stichzahl, false=Kontraktstufe
	 * @return Zusammengebasteltes HTML fuer das Board
	 */
	private static String GetBoardTbl(Board b, String tblpattern, int kl, int rnd, boolean showtricks)
	{
		// The first GetDist argument selects the hand placeholder prefix N, E, S, W and the second
		// the suffix S, H, D, C, giving sixteen cells.
		String bxte = tblpattern.replace("${NS}", b.GetDist(0,0));
		bxte=bxte.replace("${NH}", b.GetDist(0,1));
		bxte=bxte.replace("${ND}", b.GetDist(0,2));
		bxte=bxte.replace("${NC}", b.GetDist(0,3));
		bxte=bxte.replace("${ES}", b.GetDist(1,0));
		bxte=bxte.replace("${EH}", b.GetDist(1,1));
		bxte=bxte.replace("${ED}", b.GetDist(1,2));
		bxte=bxte.replace("${EC}", b.GetDist(1,3));
		bxte=bxte.replace("${SS}", b.GetDist(2,0));
		bxte=bxte.replace("${SH}", b.GetDist(2,1));
		bxte=bxte.replace("${SD}", b.GetDist(2,2));
		bxte=bxte.replace("${SC}", b.GetDist(2,3));
		bxte=bxte.replace("${WS}", b.GetDist(3,0));
		bxte=bxte.replace("${WH}", b.GetDist(3,1));
		bxte=bxte.replace("${WD}", b.GetDist(3,2));
		bxte=bxte.replace("${WC}", b.GetDist(3,3));
		bxte=bxte.replace("${BNr}", String.valueOf(b.Nr));
		// Semicolons and commas are removed from the par score before it is wrapped in a div.
		bxte=bxte.replace("${Parscore}", "<div>" + b.Parscore.replace(";", "").replace(",", "") + "</div>");
		bxte=bxte.replace("${bid}", String.valueOf(b.ID));
		bxte=bxte.replace("${cls}", String.valueOf(kl));
		bxte=bxte.replace("${rnd}", String.valueOf(rnd));
		
		// Boards without par data get the "nopar" class.
		bxte=bxte.replace("${distinit}", b.hasPar() ? "" : "nopar");
		// Dealer 0 to 3 and vulnerability 0 to 3 map to fixed class names; any other value leaves
		// its placeholder in the output.
		switch (b.Teiler)
		{
			case 0:
				bxte=bxte.replace("${dealcls}", "dealn");
				break;
			case 1:
				bxte=bxte.replace("${dealcls}", "dealo");
				break;
			case 2:
				bxte=bxte.replace("${dealcls}", "deals");
				break;
			case 3:
				bxte=bxte.replace("${dealcls}", "dealw");
				break;
		}
		switch (b.Gefahr)
		{
			case 0:
				bxte=bxte.replace("${vulcls}", "vulnone");
				break;
			case 1:
				bxte=bxte.replace("${vulcls}", "vulns");
				break;
			case 2:
				bxte=bxte.replace("${vulcls}", "vulow");
				break;
			case 3:
				bxte=bxte.replace("${vulcls}", "vulall");
				break;
		}

		// Rephrase Par
		for (int i=1;i<6;i++)
			bxte=bxte.replace("${N" + i + "}", ((b.Par.length == 4) ? getParString(b.Par[0][5-i], showtricks) : ""));
		for (int i=1;i<6;i++)
			bxte=bxte.replace("${S" + i + "}", ((b.Par.length == 4) ? getParString(b.Par[1][5-i], showtricks) : ""));
		for (int i=1;i<6;i++)
			bxte=bxte.replace("${O" + i + "}", ((b.Par.length == 4) ? getParString(b.Par[2][5-i], showtricks) : ""));
		for (int i=1;i<6;i++)
			bxte=bxte.replace("${W" + i + "}", ((b.Par.length == 4) ? getParString(b.Par[3][5-i], showtricks) : ""));

		return bxte;
	}
	
	/**
	 * Bestimmte Vorlagendatei laden
	 * @param fname Dateiname
	 * @return Inhalt der Datei
	 */
	public static String getFromFile(String fname)
	{
		String folder = PathToFiles;

		// With the environment variable DBV_TEST set to "1", the four named stylesheets are read
		// from ../css/ below the template folder, and other css files and jquery.txt from ../.
		if ("1".equals(System.getenv("DBV_TEST")) && (fname.endsWith("css") || fname.equals("jquery.txt")))
		{
			switch (fname)
			{
				case "print.css":
				case "mobile-style.css":
				case "layout.css":
				case "intermediate.css":
					folder+="../css/";
					break;
				default:
					folder+="../";
			}
		}
		
		// A handler replaces file access completely, so the test-mode folder change does not apply
		// when one is set.
		if (handler != null)
			return handler.GetFile(fname);
		
		try {
			// Reads UTF-8 text and joins the lines without any separator, dropping carriage
			// returns, so every template becomes a single line. Any read error is printed and
			// rethrown as DBVLoadException naming the file.
			BufferedReader read = new BufferedReader(new InputStreamReader(new FileInputStream(folder + fname), StandardCharsets.UTF_8));
			String trpattern="";
			String st=read.readLine();
			while (st != null) {
				trpattern += st.replace("\r", "");
				st=read.readLine();
			}
			read.close();			
			return trpattern;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new DBVLoadException(e, "Failed to load " + fname);
		}
	}

	/**
	 * Kreuztabelle laden
	 * @param t Anzuzeigendes Turnier
	 * @param kl Anzuzeigende Klasse
	 * @param gruppe Anzuzeigende Gruppe
	 * @return Fertige HTML-Datei
	 */
	public static HTMLInfo GetCrosstable(DownloadTurnier t, int kl, int gruppe)
	{
		try
		{
	        Klasse kte = t.Klassen.get(kl);
			// Every template gets the class index filled into ${kl} as soon as it is loaded.
			String tblpattern = getFromFile("CrTblTable.txt").replace("${kl}", String.valueOf(kl));
			String thpattern = getFromFile("CrTblTh.txt").replace("${kl}", String.valueOf(kl));
			String trpattern = getFromFile("CrTblTr.txt").replace("${kl}", String.valueOf(kl));
			String tdmtcpattern = getFromFile("CrTblTdMtc.txt").replace("${kl}", String.valueOf(kl));
			String tdnomtcpattern = getFromFile("CrTblTdNoMtc.txt").replace("${kl}", String.valueOf(kl));
			String tdnvrmtcpattern = getFromFile("CrTblTdNvrMtc.txt").replace("${kl}", String.valueOf(kl));
			String mobnvrmtcpattern = getFromFile("CrTblMobileNvrMtc.txt").replace("${kl}", String.valueOf(kl));
			String mobnomtcpattern = getFromFile("CrTblMobileNoMtc.txt").replace("${kl}", String.valueOf(kl));
			String mobmtcpattern = getFromFile("CrTblMobileMtc.txt").replace("${kl}", String.valueOf(kl));
			String mobrowpattern = getFromFile("CrTblMobileRow.txt").replace("${kl}", String.valueOf(kl));
			String mobheadpattern = getFromFile("CrTblMobileHeadTd.txt").replace("${kl}", String.valueOf(kl));
			String mobleadpattern = getFromFile("CrTblMobileLeadTd.txt").replace("${kl}", String.valueOf(kl));
			String adjheadpattern = getFromFile("CrTblSelectGroupHead.txt");

			StringBuilder mobilelead = new StringBuilder(), mobilehead = new StringBuilder(), mobilecontent = new StringBuilder();
			StringBuilder HTMLString=new StringBuilder(), head=new StringBuilder();
			
			// Mehrere Gruppen: Auswahl der Gruppe im Kopf anbieten
			String adjhead = "";
			// With more than one result group, the table gets "crtblmultigroup" and a group
			// selector in which the requested group is preselected.
			tblpattern = tblpattern.replace("${crtblcls}", kte.Endergebnis.getBezeichnungen().size() > 1 ? "crtblmultigroup" : "");
			if (kte.Endergebnis.getBezeichnungen().size() > 1)
			{
				StringBuilder pairoptions = new StringBuilder();
				for (ResList.ErgebnisGruppe eg : kte.Endergebnis.getBezeichnungen())
					pairoptions.append("<option value='").append(eg.Gruppe).append("' ").append(eg.Gruppe == gruppe ? "selected" : "").append(">").append(eg.Bezeichnung).append("</option>");
				adjhead = adjheadpattern.replace("${kl}", kl + "").replace("${PairOptions}", pairoptions.toString());
			}

			// Gegnergruppe, deren Teilnehmer die Spalten bilden
			int gegngruppe = kte.Endergebnis.getBezeichnungen().get(gruppe).GegnGruppe;
			
			// OK, Tabelle zusammenbauen
			// -------------------------
			
			String rrow,rtemp;
			// Iterieren ueber alle Teilnehmer der Gruppe
			for (int row=0;row<kte.Endergebnis.getResListByGruppe(gruppe).size();row++)
			{
				// Rows follow the selected group's final result order. Columns come from the
				// opponent group GegnGruppe stored in the group entry at index gruppe, and when
				// that is the same group the table is square.
				Turnierergebnis te = kte.Endergebnis.getResListByGruppe(gruppe).get(row);
				TeilnehmerUnit tu = kte.Spieler.GetByStartnr(te.StartNr);
				
				// Mobilfeld bestimmen
				mobilelead.append(mobleadpattern.replace("${Nr}", String.valueOf(tu.Startnr)).replace("${Teamname}", escapeHtml(tu.Teamname)).replace("${country}", (tu.Land > -1) ? "country country" + tu.Land : ""));

				// Zeile zusammenbauen
				String mobilerow = mobrowpattern.replace("${IMP+}", te.getSecValString(kte.getScoreart())).replace("${IMP-}", String.valueOf((int) te.getIMPAway())).replace("${SPGes}", kte.getScoreart() != ScoringType.Scoreart.TeamIMPs ? te.getPrimValString(kte.getScoreart()) : "").replace("${Strafe}", String.valueOf(tu.getAdj())).replace("${rowclswithoutsp}", (kte.getScoreart() != ScoringType.Scoreart.TeamIMPs) && (kte.getScoreart() != ScoringType.Scoreart.BaMatch) ? "" : "crtblnospmtc");

				// The row label shows the start number in parentheses before the escaped team
				// name.
				rrow = trpattern.replace("${TName}", "(" + tu.Startnr + ") " + escapeHtml(tu.Teamname));
				// The total cell shows IMP won and lost, plus the primary value only for scoring
				// kinds other than TeamIMPs and BaMatch.
				rrow = rrow.replace("${Total}", "<div>" + te.getSecValString(kte.getScoreart()) + ":" + ((int) te.getIMPAway()) + "</div>" + (((kte.getScoreart() != ScoringType.Scoreart.TeamIMPs) && (kte.getScoreart() != ScoringType.Scoreart.BaMatch)) ? ("<div>" + te.getPrimValString(kte.getScoreart()) + "</div>"): ""));
				rrow = rrow.replace("${stnr}", String.valueOf(tu.Startnr));
				rrow = rrow.replace("${Strafe}", String.valueOf(tu.getAdj()));
				rrow = rrow.replace("${country}", (tu.Land > -1) ? "country country" + tu.Land : "");
				StringBuilder mobiletemp = new StringBuilder();
				rtemp="";

				// Gegenspiele durchiterieren
				for (int col=0;col<kte.Endergebnis.getResListByGruppe(gegngruppe).size();col++)
				{
					Turnierergebnis rte = kte.Endergebnis.getResListByGruppe(gegngruppe).get(col);
					TeilnehmerUnit rtu = kte.Spieler.GetByStartnr(rte.StartNr);

					// Kopf mit den Starttnummern fuellen (der Einfachheit halber)
					if (row == 0)
					{
						// Header cells are built while the first row is processed, so a group
						// without rows produces no header.
						head.append(thpattern.replace("${TNr}", String.valueOf(rtu.Startnr)));
						mobilehead.append(mobheadpattern.replace("${Nr}", String.valueOf(rtu.Startnr)));
					}
					
					// Only the main diagonal of a group against itself stays empty; for two
					// different groups every cell is filled.
					if (col == row && (gruppe == gegngruppe)) // Auf der Hauptdiagonale bleibt das Feld leer
					{
						rtemp+=tdnvrmtcpattern;
						mobiletemp.append(mobnvrmtcpattern);
					}
					else // Ansonsten fuellen wir das entsprechend mit dem Spiel aus
					{
						// Alle Matches zwischen den beiden Teilnehmern
						Match[] ma = kte.GetMatchArrayByStNr(tu.Startnr, rtu.Startnr);
						// ma holds every match between the two teams, possibly from several
						// rounds; the cell links to the round index and match index of the first
						// one.
						if (ma.length != 0)
						{
							String tdtemp = tdmtcpattern.replace("${rnd}", String.valueOf(kte.GetRndIndxByNr(ma[0].Rnd))).replace("${mtc}", String.valueOf(ma[0].indx));

							BigDecimal sph=BigDecimal.valueOf(0), spv=BigDecimal.valueOf(0);
							BigDecimal imphh=BigDecimal.valueOf(0), imphv=BigDecimal.valueOf(0), impvh=BigDecimal.valueOf(0), impvv=BigDecimal.valueOf(0);
							for (int i=0;i<ma.length;i++)
							{
								// home is decided per match, so the sums stay on the row team's
								// side even when home and visiting alternate between repeated
								// matches.
								boolean home = ma[i].HNr == tu.Startnr; // home?
								
								// Wir checken immer nach der Reihenfolge, in der das Feld eingetragen wurde, und nicht nach den Nummern in den Matches -> Wiederholungen!
								imphh = imphh.add(BigDecimal.valueOf(home ? ma[i].GetHomeIMPNum(home) : ma[i].GetVisitIMPNum(home)));
								imphv = imphv.add(BigDecimal.valueOf(home ? ma[i].GetHomeIMPNum(!home) : ma[i].GetVisitIMPNum(!home)));
								impvh = impvh.add(BigDecimal.valueOf(!home ? ma[i].GetHomeIMPNum(home) : ma[i].GetVisitIMPNum(home)));
								impvv = impvv.add(BigDecimal.valueOf(!home ? ma[i].GetHomeIMPNum(!home) : ma[i].GetVisitIMPNum(!home)));
								sph = sph.add(BigDecimal.valueOf(home ? ma[i].getHomeSP(kte.getScoreart()) : ma[i].getVisitSP(kte.getScoreart())));
								spv = spv.add(BigDecimal.valueOf(!home ? ma[i].getHomeSP(kte.getScoreart()) : ma[i].getVisitSP(kte.getScoreart())));
							}

							// Weicht der zweite IMP-Wert ab, wird er in Klammern angehaengt ("<Wert> (<Wert>)")
							String imphstr =  String.valueOf((imphh.doubleValue() == 0) ? "0" : imphh.stripTrailingZeros().toPlainString()) + ((!imphv.equals(imphh)) ? " (" + ((imphv.doubleValue() == 0) ? "0" : imphv.stripTrailingZeros().toPlainString()) + ")" : "");
							String impvstr =  String.valueOf((impvh.doubleValue() == 0) ? "0" : impvh.stripTrailingZeros().toPlainString()) + ((!impvh.equals(impvv)) ? " (" + ((impvv.doubleValue() == 0) ? "0" : impvv.stripTrailingZeros().toPlainString()) + ")" : "");
							// The SP line appears only for SP-scored classes and only when the
							// first match has Flag 0.
							tdtemp = tdtemp.replace("${MTRes}", "<div>" + imphstr + ":" + impvstr + "</div>" + 
									(((kte.getScoreart() != ScoringType.Scoreart.TeamIMPs) && (kte.getScoreart() != ScoringType.Scoreart.BaMatch)) && (ma[0].Flag == 0) ? ("<div>" + kte.getScoreart().formatSP(sph.doubleValue()) + "-" + kte.getScoreart().formatSP(spv.doubleValue()) + "</div>") : ""));

							// Mobilfeld bestimmen
							String mtdtemp = mobmtcpattern.replace("${rnd}", String.valueOf(kte.GetRndIndxByNr(ma[0].Rnd))).replace("${mtc}", String.valueOf(ma[0].indx));
							// The mobile cell carries the same IMP strings and SP values, and it
							// gets "crtblnospmtc" wherever the desktop cell shows no SP line.
							mtdtemp = mtdtemp.replace("${IMP+}", imphstr).replace("${IMP-}", impvstr).replace("${SP+}", kte.getScoreart().formatSP(sph.doubleValue())).replace("${SP-}", kte.getScoreart().formatSP(spv.doubleValue())).replace("${rowclswithoutsp}", (kte.getScoreart() != ScoringType.Scoreart.TeamIMPs) && (kte.getScoreart() != ScoringType.Scoreart.BaMatch) && (ma[0].Flag == 0) ? "" : "crtblnospmtc");
							mobiletemp.append(mtdtemp);
							rtemp+=tdtemp;
						}
						else
						{
							rtemp+=tdnomtcpattern;
							mobiletemp.append(mobnomtcpattern);
						}
					}
				}
				HTMLString.append(rrow.replace("${TD}", rtemp));

				// Mobilfeld anhaengen
				mobilecontent.append(mobilerow.replace("${Content}", mobiletemp));
			}

			// Tabelle fertigstellen
			tblpattern = tblpattern.replace("${TH}", head).replace("${TR}", HTMLString).replace("${Teamside}", mobilelead).replace("${Teamtop}", mobilehead).replace("${Mobilecolumns}", mobilecontent);
			HTMLInfo ht = new HTMLInfo(adjhead + tblpattern, t, kte);
			ht.loadjquery = true;
			ht.bodyclass = "contcrtbl";
			ht.addCrTbl();
			return ht;
		}
		catch (Exception e)
		{
			throw new UploadableException(e, DBVLogable.ParseType.Crtbl, t.getID(), kl, 0, -1, 0);
		}
	}
	
	/**
	 * HTML-Code fuer Team-History erzeugen
	 * @param t - {@link DownloadTurnier}
	 * @param kl - Klassennummer
	 * @param PNr - Startnummer des Teams
	 * @return HTML-Informationen
	 */
	public static HTMLInfo GetTeamHistory(final DownloadTurnier t, int kl, int PNr) {
		try {
			final Klasse kte = t.Klassen.get(kl);
			// A PNr of -1 selects the first team of the class.
			if(PNr == -1 )
				PNr = kte.Spieler.get(0).Startnr;
			final TeilnehmerUnit tu = kte.Spieler.GetByStartnr(PNr);
			String tblpattern = getFromFile("TeamHisTbl.txt").replace("${country}",(tu.Land > -1 ? "country country"+tu.Land:""))
							.replace("${bamcls}", kte.getScoreart() == ScoringType.Scoreart.BaMatch ? "teamhistbam" : "");
			String segheadpattern = getFromFile("TeamHisSegHead.txt");
			String segpattern = getFromFile("TeamHisSegTd.txt");
			String trpattern = getFromFile("TeamHisTr.txt");
			String tdpattern = getFromFile("TeamHisTd.txt");
			String adjpattern = getFromFile("TeamHisAdj.txt");
			String HTMLString = "";
			

			/**
			 * Segment Daten
			 */
			int maxseg = 0;

			BigDecimal bye = BigDecimal.valueOf(0L);
			BigDecimal byequali = BigDecimal.valueOf(0L);
			StringBuilder strafe = new StringBuilder();
			StringBuilder strafequali = new StringBuilder();
			StringBuilder bonus = new StringBuilder();
			StringBuilder bonusquali = new StringBuilder();

			/**
			 * Eigentliche Daten
			 */
			boolean hasVPQuali = false;
			boolean hasVPFin = false;
			// The first history list feeds the ...Quali placeholders and the second the main ones.
			// Both are scanned first to see whether any of their classes uses VP and to find the
			// largest segment count over all rounds, so every row gets the same number of segment
			// columns.
			final DownloadTurnier.TeamMatchHistory[][] mtcinfo = t.getClassesWithTeam(kl, PNr);
			for (DownloadTurnier.TeamMatchHistory hist : mtcinfo[0]) {
				if(t.Klassen.get(hist.klindx).getScoreart() != ScoringType.Scoreart.TeamIMPs)
					hasVPQuali = true;
				for (Durchgang d : t.Klassen.get(hist.klindx).Durchgaenge) {
					if(d.getMaxSeg() > maxseg)
						maxseg = d.getMaxSeg();
				}
			}

			List<Integer> fin_classes = new ArrayList<Integer>();
			for (DownloadTurnier.TeamMatchHistory hist : mtcinfo[1]) {
				if(t.Klassen.get(hist.klindx).getScoreart() != ScoringType.Scoreart.TeamIMPs)
					hasVPFin = true;
				if (!fin_classes.contains(hist.klindx))
					fin_classes.add(hist.klindx);

				for (Durchgang d : t.Klassen.get(hist.klindx).Durchgaenge) {
					if(d.getMaxSeg() > maxseg)
						maxseg = d.getMaxSeg();
				}
			}

			/**
			 * Segmente Tabellenkopf erstellen
			 */
			StringBuilder seghe = new StringBuilder();
			StringBuilder segfoot = new StringBuilder();
			// Segment header and footer columns exist only when some round has more than one
			// segment.
			if(maxseg > 1){
				for (int i = 0; i < maxseg; i++) {
					seghe.append(segheadpattern.replace("${SegNr}", (i+1)+""));
					segfoot.append("<td class='unnes'></td>");
				}
			}

			BigDecimal qualiimp = new BigDecimal(0);
			BigDecimal qualiimp_ = new BigDecimal(0);
			BigDecimal qualisp = new BigDecimal(0);
			BigDecimal qualisp_ = new BigDecimal(0);
			StringBuilder qualistr = new StringBuilder();
			// Rows of the first list are built only when the class number Nr is above 0.
			for (int d = 0; d < mtcinfo[0].length && kte.Nr > 0; d++) {
				DownloadTurnier.TeamMatchHistory du = mtcinfo[0][d];

				for (Strafpunkte s : du.Bye) {
					// Byes are only summed. Bonuses add to the SP total and produce a "+" row, and
					// penalties subtract and produce a "-" row with the reason. Each row spans 3
					// columns plus maxseg, the latter only when it is above 1.
					byequali = byequali.add(BigDecimal.valueOf(s.getBye(kte.getScoreart())));
				}

				for (Strafpunkte s : du.Bonus) {
					bonusquali.append(adjpattern.replace("${du}", du.rndnr+"")
									.replace("${Desc}", "Bonuspunkte").replace("${Punkte}", "+" + s.getBonus(t.Klassen.get(du.klindx).getScoreart()))
							.replace("${cols}", 3 + (maxseg > 1 ? maxseg : 0)+""));

					qualisp = qualisp.add(BigDecimal.valueOf(s.getBonus(t.Klassen.get(du.klindx).getScoreart())));
				}


				for (Strafpunkte s : du.Pen) {
					strafequali.append(adjpattern.replace("${du}", du.rndnr+"")
									.replace("${Desc}", escapeHtml("Strafpunkte wegen " +s.Bemerkung)).replace("${Punkte}", "-" + s.getStrafe(t.Klassen.get(du.klindx).getScoreart()))
									.replace("${cols}", 3 + (maxseg > 1 ? maxseg : 0)+""));

					qualisp = qualisp.subtract(BigDecimal.valueOf(s.getStrafe(t.Klassen.get(du.klindx).getScoreart())));
				}
				
				
				// An entry without a match contributes its adjustments but no row.
				if(du.m == null)
					continue;
				Match ma = du.m;
				
				boolean home = ma.HNr == PNr;
				if(ma.hasVP()) {
					qualisp = qualisp.add(BigDecimal.valueOf(home ? ma.getHomeSP(t.Klassen.get(du.klindx).getScoreart()) : ma.getVisitSP(t.Klassen.get(du.klindx).getScoreart())));
					qualisp_ = qualisp_.add(BigDecimal.valueOf(home ? ma.getVisitSP(t.Klassen.get(du.klindx).getScoreart()) : ma.getHomeSP(t.Klassen.get(du.klindx).getScoreart())));
				}
				// For a match with Flag 1, a later entry of the same round number against the same
				// opponent, in either orientation, means this entry's IMPs are not added, so of
				// such repeated entries only the last is counted.
				boolean nextrndsamematch = false;
				if (ma.Flag == 1 && d + 1 < mtcinfo[0].length) {
					for (int d_ = d + 1; d_ < mtcinfo[0].length && mtcinfo[0][d_].rndnr == mtcinfo[0][d].rndnr
							&& !nextrndsamematch; d_++)
						nextrndsamematch = (mtcinfo[0][d_].m.HNr == ma.HNr && mtcinfo[0][d_].m.VNr == ma.VNr)
								|| (mtcinfo[0][d_].m.HNr == ma.VNr && mtcinfo[0][d_].m.VNr == ma.HNr);
				}
				// IMPs are also left out when the list uses VP and the home SP is negative; in
				// this list the scoring kind is read from class number 0.
				if (!nextrndsamematch && (!hasVPQuali || ma.getHomeSP(t.getKlasseByNr(0).getScoreart()) >= 0)){
					if(home) {
						qualiimp = qualiimp.add(BigDecimal.valueOf(ma.GetHomeIMPNum(true)));
						qualiimp_ = qualiimp_.add(BigDecimal.valueOf(ma.GetVisitIMPNum(true)));
					}else{
						qualiimp = qualiimp.add(BigDecimal.valueOf(ma.GetVisitIMPNum(false)));
						qualiimp_ = qualiimp_.add(BigDecimal.valueOf(ma.GetHomeIMPNum(false)));
					}
				}

				String bxte = trpattern.replace("${Durchgang}", du.rndnr+"");

				bxte = bxte.replace("${OwnTeam}", escapeHtml(tu.Teamname));
				bxte = bxte.replace("${countryh}", (tu.Land > -1 ? "country country"+tu.Land:""));

				TeilnehmerUnit oppteam = t.Klassen.get(du.klindx).Spieler.GetByStartnr(home ? ma.VNr : ma.HNr);

				bxte = bxte.replace("${OppTeam}", (oppteam == null ? "" : escapeHtml(oppteam.Teamname)));
				bxte = bxte.replace("${countryv}", (oppteam != null && oppteam.Land > -1 ? "country country"+oppteam.Land:""));
				// In sandbox matches (isSandkasten) the IMP pair is wrapped in parentheses, "("
				// before the own value and ")" after the opponent's.
				bxte = bxte.replace("${IMP+}", (ma.isSandkasten(t.Klassen.get(du.klindx).getType()) ? "(" : "") + (home ? ma.GetHomeIMP(home, true) : ma.GetVisitIMP(home, true)));
				bxte = bxte.replace("${IMP-}", (!home ? ma.GetHomeIMP(home, true) : ma.GetVisitIMP(home, true))+(ma.isSandkasten(t.Klassen
								.get(du.klindx).getType()) ? ")" : ""));
				bxte = bxte.replace("${IMP-Unf}", (!home ? ma.GetHomeIMP(home, false) : ma.GetVisitIMP(home, false))+(ma.isSandkasten(t.Klassen
								.get(du.klindx).getType()) ? ")" : ""));

				String sptd = "";
				
				// The SP cell exists only when a class of this list uses VP; matches without VP
				// show a non-breaking space.
				if(hasVPQuali)
					sptd = tdpattern.replace("${SP+}",
										ma.hasVP() ? (home ? ma.getHomeSPString(kte.getScoreart()) : ma.getVisitSPString(kte.getScoreart()))
															: "&nbsp;").replace("${SP-}",
										ma.hasVP() ? (!home ? ma.getHomeSPString(kte.getScoreart()) : ma.getVisitSPString(kte.getScoreart()))
															: "&nbsp;").replace("${seg}","0");

				bxte = bxte.replace("${SP}",sptd);

				StringBuilder segte = new StringBuilder();
				if(maxseg > 1){
					// Segment cells cover up to maxseg or AnzSegmente, whichever is smaller;
					// positions without a usable segment and positions past AnzSegmente up to
					// maxseg get empty cells.
					for (int i = 0; i < Math.min(maxseg, ma.AnzSegmente); i++) {
						if (i < ma.getSegCount()) {
							Segment se = ma.getUsableSegmente().get(i);
							segte.append(segpattern.replace("${SegIMP+}", home ? se.GetHomeIMP(home, true) : se.GetVisitIMP(false, true))
											.replace("${SegIMP-}", !home ? se.GetHomeIMP(home, true) : se.GetVisitIMP(home, true))
											.replace("${seg}", ""+i));
						} else
							segte.append("<td></td>");
					}
					if (ma.AnzSegmente < maxseg) {
						for (int i = 0; i < maxseg - ma.AnzSegmente; i++)
							segte.append("<td></td>");
					}
				}
				// A missing opponent writes -1 as the match index in the row link.
				bxte = bxte.replace("${SegCont}", segte).replace("${kl}", du.klindx+"")
								.replace("${rnd}",(du.rndindx)+"")
								.replace("${mtc}", oppteam == null ? "-1" : ma.indx+"");

				qualistr.append(bxte);
			}

			BigDecimal finsp = new BigDecimal(0);
			BigDecimal finsp_ = new BigDecimal(0);
			BigDecimal finimp = new BigDecimal(0);
			BigDecimal finimp_ = new BigDecimal(0);
			StringBuilder realstr = new StringBuilder();
			// The second list follows the same rules; when it spans more than one class, the class
			// name is added to the round label and to the adjustment rows.
			for (int d = 0; d < mtcinfo[1].length; d++) {
				DownloadTurnier.TeamMatchHistory du = mtcinfo[1][d];

				for (Strafpunkte s : du.Bye) {
					bye = bye.add(BigDecimal.valueOf(s.getBye(kte.getScoreart())));
				}

				for (Strafpunkte s : du.Bonus) {
					bonus.append(adjpattern.replace("${du}", du.rndnr+(fin_classes.size() > 1 ? " ("
									+ escapeHtml(t.Klassen.get(du.klindx).Bezeichnung) + ")" : ""))
									.replace("${Desc}", "Bonuspunkte").replace("${Punkte}", "+" + s.getBonus(t.Klassen.get(du.klindx).getScoreart()))
									.replace("${cols}", 3 + (maxseg > 1 ? maxseg : 0)+""));

					finsp = finsp.add(BigDecimal.valueOf(s.getBonus(t.Klassen.get(du.klindx).getScoreart())));
				}

				for (Strafpunkte s : du.Pen) {
					strafe.append(adjpattern.replace("${du}", du.rndnr+(fin_classes.size() > 1 ? " ("
									+ escapeHtml(t.Klassen.get(du.klindx).Bezeichnung) + ")" : ""))
									.replace("${Desc}", escapeHtml("Strafpunkte wegen " +s.Bemerkung)).replace("${Punkte}", "-" + s.getStrafe(t.Klassen.get(du.klindx).getScoreart()))
									.replace("${cols}", 3 + (maxseg > 1 ? maxseg : 0)+""));

					finsp = finsp.subtract(BigDecimal.valueOf(s.getStrafe(t.Klassen.get(du.klindx).getScoreart())));
				}
				
				
				if(du.m == null)
					continue;
				Match ma = du.m;
				
				boolean home = ma.HNr == PNr;
				if(ma.hasVP()) {
					finsp = finsp.add(BigDecimal.valueOf(home ? ma.getHomeSP(t.Klassen.get(du.klindx).getScoreart()) : ma.getVisitSP(t.Klassen.get(du.klindx).getScoreart())));
					finsp_ = finsp_.add(BigDecimal.valueOf(home ? ma.getVisitSP(t.Klassen.get(du.klindx).getScoreart()) : ma.getHomeSP(t.Klassen.get(du.klindx).getScoreart())));
				}
				boolean nextrndsamematch = false;
				if (ma.Flag == 1 && d + 1 < mtcinfo[1].length) {
					for (int d_ = d + 1; d_ < mtcinfo[1].length && mtcinfo[1][d_].rndnr == mtcinfo[1][d].rndnr
							&& !nextrndsamematch; d_++)
						nextrndsamematch = (mtcinfo[1][d_].m.HNr == ma.HNr && mtcinfo[1][d_].m.VNr == ma.VNr)
								|| (mtcinfo[1][d_].m.HNr == ma.VNr && mtcinfo[1][d_].m.VNr == ma.HNr);
				}
				if (!nextrndsamematch && (!hasVPFin || ma.getHomeSP(t.Klassen.get(du.klindx).getScoreart()) >= 0)){
					if(home) {
						finimp = finimp.add(BigDecimal.valueOf(ma.GetHomeIMPNum(true)));
						finimp_ = finimp_.add(BigDecimal.valueOf(ma.GetVisitIMPNum(true)));
					}else{
						finimp = finimp.add(BigDecimal.valueOf(ma.GetVisitIMPNum(false)));
						finimp_ = finimp_.add(BigDecimal.valueOf(ma.GetHomeIMPNum(false)));
					}
				}

				String bxte = trpattern.replace("${Durchgang}", du.rndnr+ (fin_classes.size() > 1 ? " ("
						+ escapeHtml(t.Klassen.get(du.klindx).Bezeichnung) + ")" : ""));

				bxte = bxte.replace("${OwnTeam}", escapeHtml(tu.Teamname));
				bxte = bxte.replace("${countryh}", (tu.Land > -1 ? "country country"+tu.Land:""));

				TeilnehmerUnit oppteam = t.Klassen.get(du.klindx).Spieler.GetByStartnr(home ? ma.VNr : ma.HNr);

				bxte = bxte.replace("${OppTeam}", (oppteam == null ? "" : escapeHtml(oppteam.Teamname)));
				bxte = bxte.replace("${countryv}", (oppteam != null && oppteam.Land > -1 ? "country country"+oppteam.Land:""));
				bxte = bxte.replace("${IMP+}", (ma.isSandkasten(t.Klassen.get(du.klindx).getType()) ? "(" : "") + (home ? ma.GetHomeIMP(home, true) : ma.GetVisitIMP(home, true)));
				bxte = bxte.replace("${IMP-}", (!home ? ma.GetHomeIMP(home, true) : ma.GetVisitIMP(home, true))+(ma.isSandkasten(t.Klassen
								.get(du.klindx).getType()) ? ")" : ""));
				bxte = bxte.replace("${IMP-Unf}", (!home ? ma.GetHomeIMP(home, false) : ma.GetVisitIMP(home, false))+(ma.isSandkasten(t.Klassen
								.get(du.klindx).getType()) ? ")" : ""));

				String sptd = "";
				
				if(hasVPFin)
					sptd = tdpattern.replace("${SP+}",
										ma.hasVP() ? (home ? ma.getHomeSPString(kte.getScoreart()) : ma.getVisitSPString(kte.getScoreart()))
															: "&nbsp;").replace("${SP-}",
										ma.hasVP() ? (!home ? ma.getHomeSPString(kte.getScoreart()) : ma.getVisitSPString(kte.getScoreart()))
															: "&nbsp;").replace("${seg}","0");

				bxte = bxte.replace("${SP}",sptd);

				StringBuilder segte = new StringBuilder();
				if(maxseg > 1){
					for (int i = 0; i < Math.min(maxseg, ma.AnzSegmente); i++) {
						if (i < ma.getSegCount()) {
							Segment se = ma.getUsableSegmente().get(i);
							segte.append(segpattern.replace("${SegIMP+}", home ? se.GetHomeIMP(home, true) : se.GetVisitIMP(false, true))
											.replace("${SegIMP-}", !home ? se.GetHomeIMP(home, true) : se.GetVisitIMP(home, true))
											.replace("${seg}", ""+i));
						} else
							segte.append("<td></td>");
					}
					if (ma.AnzSegmente < maxseg) {
						for (int i = 0; i < maxseg - ma.AnzSegmente; i++)
							segte.append("<td></td>");
					}
				}
				bxte = bxte.replace("${SegCont}", segte).replace("${kl}", du.klindx+"")
								.replace("${rnd}",(du.rndindx)+"")
								.replace("${mtc}", oppteam == null ? "-1" : ma.indx+"");

				realstr.append(bxte);
			}

			StringBuilder optionply = new StringBuilder();
			for (TeilnehmerUnit p : kte.Spieler) {
				optionply.append(String.format("<option value='%d'%s>%d: %s</option>", p.Startnr,
								("" + p.Startnr).equals(tu.Startnr + "") ? " selected" : "", p.Startnr, escapeHtml(p.Teamname)));
			}
			

			// Carry-over is added to the SP total of the second list only.
			finsp = finsp.add(BigDecimal.valueOf(tu.getCO()));
			// SP totals print with two decimals for SP20 classes and through IMPFORMAT otherwise.
			// The adjustment sections show only when a penalty, bonus, bye or carry-over exists.
			// ${Bye} prints "+" for a positive sum and "-" otherwise before the value, and
			// ${colsum} is maxseg + 12.
			HTMLString = tblpattern.replace("${kl}", kl+"")
					.replace("${TeamOptions}", optionply)
					.replace("${PEN}", strafe)
					.replace("${BON}", bonus)
					.replace("${PENQuali}", strafequali)
					.replace("${BONQuali}", bonusquali)
					.replace("${TName}", escapeHtml(tu.Teamname))
					.replace("${co}", String.format(Locale.US, "%.2f", tu.getCO()))
					.replace("${cols}", 3 + (maxseg > 1 ? maxseg : 0)+"")
					.replace("${Bye}", (bye.doubleValue() > 0 ? "+" : "-") + String.format(Locale.US, "%.2f", bye.doubleValue()))
					.replace("${ByeQuali}", (byequali.doubleValue() > 0 ? "+" : "-") + String.format(Locale.US, "%.2f", byequali.doubleValue()))
					.replace("${adjcl}", (strafe.length() == 0 && bonus.length() == 0 && bye.doubleValue() == 0
									&& tu.getCO() == 0d ? "" : "thistadj")).replace("${showco}", (tu.getCO() == 0d ? "" : "thisco"))
					.replace("${showbye}", (bye.doubleValue() == 0 ? "" : "thisbye"))
					.replace("${adjclquali}", (strafequali.length() == 0 && bonusquali.length() == 0
									&& byequali.doubleValue() == 0) ? "" : "thistadjquali").replace("${showbyequali}", (byequali.doubleValue() == 0 ? "" : "thisbyequali"))
					.replace("${bamcls}", (kte.getScoreart() == ScoringType.Scoreart.BaMatch ? "teamhistbam" : "" ))
					.replace("${spcolspan}", (kte.getScoreart() == ScoringType.Scoreart.BaMatch ? ""  : "colspan=\"3\""))
					.replace("${IMP+}", IMPFORMAT.format(finimp.doubleValue()))
					.replace("${IMP-}", IMPFORMAT.format(finimp_.doubleValue()))
					.replace("${SP+}", kte.getType().isSP20() ? String.format(Locale.US, "%.2f", finsp.doubleValue()) : IMPFORMAT.format(finsp.doubleValue()))
					.replace("${SP-}", kte.getType().isSP20() ? String.format(Locale.US, "%.2f", finsp_.doubleValue()) : IMPFORMAT.format(finsp_.doubleValue()))
					.replace("${IMPQuali+}", IMPFORMAT.format(qualiimp.doubleValue()))
					.replace("${IMPQuali-}", IMPFORMAT.format(qualiimp_.doubleValue()))
					.replace("${SPQuali+}", kte.getType().isSP20() ? String.format(Locale.US, "%.2f", qualisp.doubleValue()) : IMPFORMAT.format(qualisp.doubleValue()))
					.replace("${SPQuali-}", kte.getType().isSP20() ? String.format(Locale.US, "%.2f", qualisp_.doubleValue()) : IMPFORMAT.format(qualisp_.doubleValue()))
					.replace("${SegHead}", seghe).replace("${SegFoot}", segfoot)
					.replace("${TR}", realstr).replace("${TRQuali}", qualistr)
					.replace("${kl}",kl+"").replace("${colsum}", (maxseg + 12)+"")
					.replace("${qualihead}",(mtcinfo[0].length == 0 ? "" : escapeHtml(t.Klassen.get(mtcinfo[0][0].klindx).Bezeichnung)))
					.replace("${multicls}",  (mtcinfo[0].length == 0 ? "" : "thistmulticls"))
					.replace("${combinedspcls}", (!hasVPFin  && !hasVPQuali ? "" : "spmatch"))
					.replace("${qualispcls}", (hasVPQuali ? "spmatch" : ""))
					.replace("${spcls}", (hasVPFin ? "spmatch" : ""));
			final HTMLInfo ret = new HTMLInfo(HTMLString,t, kte);
			ret.loadjquery = true;
			return ret;
		} catch (Exception e) {
			throw new UploadableException(e, DBVLogable.ParseType.Teamhist, t.getID(), kl, 0, -1, 0);
		}
	}
	
	public static HTMLInfo GetMTRes(DownloadTurnier t, int kl) {
		try {
			Klasse kte = t.Klassen.get(kl);
			String metahead = kte.getScoreart() == ScoringType.Scoreart.BaMatch? "bamatch" : "";
			// Classes with more than one round add "klmtres" to the head class.
			if (kte.AnzDurchgaenge > 1) metahead += " klmtres";
			String tblpattern = getFromFile("TeamMtResTbl.txt").replace("${metahead}", metahead).replace("${rndinfo}", "");
			StringBuilder HTMLString = new StringBuilder();
			int maxseg = 0;
			boolean hascarryover = false;
			// Segment count and carry-over are found over all rounds first, so every round's table
			// reserves the same segment and carry-over columns.
			for (int durch = 0; durch < kte.Durchgaenge.size(); durch++) {
				if (kte.Durchgaenge.get(durch).getMaxSeg() > maxseg) maxseg = kte.Durchgaenge.get(durch).getMaxSeg();
				if (kte.Durchgaenge.get(durch).anyMatchHasCarryOver()) hascarryover = true;
			}
			for (int durch = 0; durch < kte.Durchgaenge.size(); durch++) {
				HTMLString.append(getMTResBdy(t,kl,durch,maxseg,hascarryover));
			}
			return new HTMLInfo(tblpattern.replace("${Content}", HTMLString), t, t.Klassen.get(kl));
		} catch (Exception e) {
			throw new UploadableException(e, DBVLogable.ParseType.MtMainRes, t.getID(), kl, 0, -1, 0);
		}
	}	
	
	public static HTMLInfo GetMTRes(DownloadTurnier t, int kl, int durch) {
		try {
			String tblpattern = getFromFile("TeamMtResTbl.txt").replace("${metahead}", t.Klassen.get(kl).getScoreart() == ScoringType.Scoreart.BaMatch? "bamatch" : "")
					.replace("${rndinfo}", " Durchgang "+t.Klassen.get(kl).Durchgaenge.get(durch).Nr);
			// Passing -1 as maxseg makes the body use this round's own segment count; carry-over
			// is checked for this round only.
			HTMLInfo ret = new HTMLInfo(getMTResBdy(t,kl,durch,-1,t.Klassen.get(kl).Durchgaenge.get(durch).anyMatchHasCarryOver()),t,t.Klassen.get(kl));
			ret.html = tblpattern.replace("${Content}", ret.html);
			return ret;
		} catch (Exception e) {
			throw new UploadableException(e, DBVLogable.ParseType.MtRes, t.getID(), kl, durch, -1, 0);
		}		
	}
	
	private static String getMTResBdy(DownloadTurnier t, int kl, int durch, int maxseg, boolean hascarryover) {
		Klasse kte = t.Klassen.get(kl);		
		Durchgang d = kte.Durchgaenge.get(durch);
		// The head gets "spmatch" unless the class's score value is 0.
		String hepattern = getFromFile("TeamMtResHead.txt").replace("${spcls}", kte.getType().getScoreIntVal() == 0?"":"spmatch");
		String seghepattern = getFromFile("TeamMtResSegHead.txt");
		String segpattern = getFromFile("TeamMtResSegBody.txt");
		String copattern = getFromFile("TeamMtResCOBody.txt");		
		String trpattern = getFromFile("TeamMtResTr.txt");
		StringBuilder seg = new StringBuilder();		
		// The carry-over header appears only when some match in scope has carry-over, and matches
		// without it get an empty cell.
		if (hascarryover) seg.append("<th class='matchres fontm'>c/o</th>");
		// A maxseg below 1 falls back to the round's own count. When the given maxseg exceeds this
		// round's, the segment header cells are empty strings, while the body still pads to
		// maxseg.
		if (maxseg < 1) maxseg = d.getMaxSeg();
		if (maxseg > 1) {
			for (int i = 0; i < maxseg; i++) {
				seg.append(maxseg > d.getMaxSeg()?"":seghepattern.replace("${SegNr}", (i+1)+""));
			}
		}
		StringBuilder botemp = new StringBuilder();
		for (int i = 0; i < d.Matches.size(); i++) {
			Match m = d.Matches.get(i);
			TeilnehmerUnit hometeam = kte.Spieler.GetByStartnr(m.HNr);
			TeilnehmerUnit visitteam = kte.Spieler.GetByStartnr(m.VNr);			
			String bxte = trpattern.replace("${HNr}", ""+m.HNr);
			bxte = bxte.replace("${VNr}", ""+m.VNr);			
			// A missing team leaves its name empty and gets no country class.
			bxte = bxte.replace("${HName}", hometeam == null?"":escapeHtmlText(hometeam.Teamname));
			bxte = bxte.replace("${VName}", visitteam == null?"":escapeHtmlText(visitteam.Teamname));
			bxte = bxte.replace("${countryh}", hometeam == null || hometeam.Land <= -1? "" : "country country"+hometeam.Land);
			bxte = bxte.replace("${countryv}", visitteam == null || visitteam.Land <= -1? "" : "country country"+visitteam.Land);
			StringBuilder segbdy = new StringBuilder();
			if (hascarryover) {
				if (m.hasCarryOver()) {
					segbdy.append(copattern.replace("${SegHomeIMP}", m.getCOHome()+"")
							.replace("${SegVisitIMP}", m.getCOVisit()+"")
							.replace("${kl}", kl+"")
							.replace("${rnd}", durch+"")
							.replace("${mtc}", (hometeam == null || visitteam == null?-1:i)+""));
				} else {
					segbdy.append("<td></td>");
				}
			}
			// Segment cells are drawn only for matches with more than one segment and at least one
			// usable segment.
			if (m.AnzSegmente > 1 && m.getUsableSegmente().size() > 0) {
				for (int si = 0; si < m.getSegCount(); si++) {
					Segment se = m.getUsableSegmente().get(si);
					segbdy.append(segpattern.replace("${SegHomeIMP}", se.GetHomeIMP(true, true)+"")
							.replace("${SegVisitIMP}", se.GetVisitIMP(true, true)+"")
							.replace("${seg}", si+"")
							.replace("${SegNr}", se.Nr+"")
							.replace("${kl}", kl+"")
							.replace("${rnd}", durch+"")
							.replace("${mtc}", hometeam == null || visitteam == null?"-1":i+""));
				}
			}
			// Filler cells pad to maxseg and open segment 0 on click. A single-segment match gets
			// maxseg fillers because no segment cell was drawn, while a multi-segment match gets
			// maxseg minus its segment count: maxseg 3 with two played segments gives one filler.
			if ((maxseg - m.getSegCount()) > 0) {
				for (int si = 0; si < (maxseg - (m.AnzSegmente==1?0:m.getSegCount())); si++) {
					segbdy.append("<td class='segcontain' onclick='showabrzttl(").append(kl).append(",").append(durch).append(",").append(i).append(",0)'></td>");
				}
			}
			bxte = bxte.replace("${SegBdy}", segbdy);
			bxte = bxte.replace("${HomeIMP}", (m.isSandkasten(kte.getType())?"(":"")+m.GetHomeIMP(true, true));
			bxte = bxte.replace("${VisitIMP}", m.GetVisitIMP(true, true)+(m.isSandkasten(kte.getType())?")":""));
			bxte = bxte.replace("${VisitIMPUnf}", m.GetVisitIMP(true, false)+(m.isSandkasten(kte.getType())?")":""));
			// SP cells are filled only for matches with victory points.
			if (m.hasVP()) {
				bxte = bxte.replace("${HomeSP}", m.getHomeSPString(kte.getScoreart()));
				bxte = bxte.replace("${VisitSP}", m.getVisitSPString(kte.getScoreart()));
			} else {
				bxte = bxte.replace("${HomeSP}","");
				bxte = bxte.replace("${VisitSP}","");
			}
			bxte = bxte.replace("${kl}", kl+"").replace("${rnd}", durch+"").replace("${mtc}", hometeam == null || visitteam == null?"-1":i+"");
			botemp.append(bxte);
		}
		// The text is built from the bye, then the penalty, then the bonus, and each later kind
		// replaces the earlier text, so an entry with several amounts shows the last one. The
		// opponent is named only when the team has more than one match in the round and the entry
		// names a match. The row spans 12 + maxseg columns.
		for (int i = 0; i < d.Strafe.size(); i++) {
			String text = "";
			Strafpunkte st = d.Strafe.get(i);
			if (st.getBye(kte.getScoreart()) > 0) text = st.getBye(kte.getScoreart())+" SP für Bye";
			if (st.getStrafe(kte.getScoreart()) > 0) {
				String adjtext =  "";
				if (st.Match > -1 && d.Matches.GetArrayByStNr(st.PNr).length > 1) {
					Match tempmtc = d.Matches.getByMtcNr(st.Match);
					adjtext += " im Kampf gegen "+escapeHtmlText(kte.Spieler.GetByStartnr(tempmtc.HNr==st.PNr?tempmtc.VNr:tempmtc.HNr).Teamname);
				}
				if (st.Segment > -1) adjtext += " in Seg. "+st.Segment;
				text = st.getStrafe(kte.getScoreart())+" SP Abzug"+adjtext+(st.Bemerkung.trim().equals("")?"":" wegen "+escapeHtmlText(st.Bemerkung));
			}
			if (st.getBonus(kte.getScoreart()) > 0) {
				String adjtext =  "";
				if (st.Match > -1 && d.Matches.GetArrayByStNr(st.PNr).length > 1) {
					Match tempmtc = d.Matches.getByMtcNr(st.Match);
					adjtext += " im Kampf gegen "+escapeHtmlText(kte.Spieler.GetByStartnr(tempmtc.HNr==st.PNr?tempmtc.VNr:tempmtc.HNr).Teamname);
				}
				if (st.Segment > -1) adjtext += " in Seg. "+st.Segment;
				text = st.getBonus(kte.getScoreart())+" SP Bonus+"+adjtext+(st.Bemerkung.trim().equals("")?"":" wegen "+escapeHtmlText(st.Bemerkung));
			}
			text = "Team "+escapeHtmlText(kte.Spieler.GetByStartnr(st.PNr).Teamname)+": "+text;
			botemp.append("<tr><td class='fontm mtpen' colspan='").append(12+maxseg).append("'>").append(text).append("</td></tr>");
		}
		
		// The round heading is shown only when the class has more than one round.
		String HTMLString = hepattern.replace("${Durchgang}", kte.Durchgaenge.size()>1?"Durchgang "+d.Nr:"")
				.replace("${SegHead}", seg)
				.replace("${TR}", botemp)
				.replace("${kl}", kl+"");

		return HTMLString;
	}
	
	public static HTMLInfo GetVerteilungen(DownloadTurnier t, int kl, int durch, boolean showtricks) {
		try {
			Klasse kte = t.Klassen.get(kl);
			Durchgang d = kte.Durchgaenge.get(durch);
			String tblpattern = HTMLParser.getFromFile("Diagram.txt");
			HTMLInfo ret = new HTMLInfo(t, kte);
			// Every board of the round with an initial deal becomes one diagram inside a "dists"
			// wrapper; boards without a deal are skipped.
			StringBuilder boards = new StringBuilder("<div class='dists'>");
			for (Board b : d.Boards) {
				if (b.Initdeal) {
					boards.append(GetBoardTbl(b, tblpattern, kl, durch, showtricks));
				}
			}
			boards.append("</div>");
			ret.html = boards.toString();
			ret.bodyclass = "contdists";
			return ret;
		} catch (Exception e) {
			throw new UploadableException(e, DBVLogable.ParseType.Verteilungen, t.getID(), kl, durch, 0, 0);
		}
	}	
	
	private static boolean supportSecCol(Klasse kte) {
		// Returns false only for pair classes scored SP20 or SP25 whose Program string matches the
		// pattern; the second result column is then hidden with "pairnoseccol", and the private
		// score shows "-" there.
		if (kte.getType().isPair() && (kte.getScoreart() == ScoringType.Scoreart.SP20 || kte.getScoreart() == ScoringType.Scoreart.SP25) && kte.Program.matches(".*Merlin.*")) return false;
		return true;
	}
	
	private static String escapeHtmlText(String s) {
		// Makes the same five replacements as escapeHtml and returns null for null; it is used for
		// the match tables and their adjustment texts.
		if (s == null) return s;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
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
	
	private static HTMLInfo GetPaarRes(DownloadTurnier t, int kl) {
		Klasse kte = t.Klassen.get(kl);
		// ${denyhover} is set when the class has no rounds yet.
		String respattern = getFromFile("PaarResMeta.txt").replace("${denyhover}", t.Klassen.get(kl).Durchgaenge.size() > 0?"":"denyhover");		
		if (supportSecCol(kte)) respattern = respattern.replace("${showseccol}", "");
		else respattern = respattern.replace("${showseccol}", "pairnoseccol");
		if (kte.Endergebnis.getBezeichnungen().size() > 1) respattern = respattern.replace("${multigroup}", "multigroupres");
		else respattern = respattern.replace("${multigroup}", "");
		StringBuilder HTMLString = new StringBuilder();
		for (ResList.ErgebnisGruppe b : kte.Endergebnis.getBezeichnungen()) { 
			// One table per result group, named only when there are several groups. The CP column
			// is enabled when the class Flag is 0 and the tournament has one class or the class
			// number is above 0. The round index is 0 for Flag 0 and otherwise the index of round
			// |Flag|.
			HTMLString.append(GetPaarResTblCont(t,kl,kte.Endergebnis.getResListByGruppe(b),
					kte.Endergebnis.getBezeichnungen().size()>1?b.Bezeichnung:"",
					kte.Flag == 0 && (t.Klassen.size() == 1 || kte.Nr > 0),	
					kte.Flag == 0?0:kte.GetRndIndxByNr(Math.abs(kte.Flag)),
					kte.HasMulticolres()));
		}
		HTMLInfo ret = new HTMLInfo(t, kte);
		ret.html = respattern.replace("${TblCont}", HTMLString).replace("${Metahead}", kte.Endergebnis.GetBezeichnung(kte));
		ret.loadjquery = true;
		return ret;		
	}

    private static String GetPaarResTblCont(DownloadTurnier t, int kl, ResList re, String head, boolean CP, int rnd, boolean multicol)
    {
        String punit = "", sunit = "";
        Klasse kte = t.Klassen.get(kl);
        // Units by score value: 0 MP and %, 1, 3 and 4 IMP and IMP/Board, 2 and 7 SP and IMP,
        // anything else Punkte and 1/Board.
        switch (kte.getType().getScoreIntVal()) {
            case 0:
                punit = "MP";
                sunit = "%";
                break;
            case 1:
            case 3:
            case 4:
                sunit = "IMP/Board";
                punit = "IMP";
                break;
            case 2:
            case 7:
                sunit = "IMP";
                punit = "SP";
                break;
            default:
                sunit = "1/Board";
                punit = "Punkte";
                break;
        }
        String respattern = getFromFile("PaarResTbl.txt").replace("${Unit}", t.Klassen.get(kl).getArt() == ScoringType.Art.Individual ? "Spieler" : "Paar").replace("${CPHead}", CP ? "cphead" : "").replace("${PUnit}", punit).replace("${SecUnit}", sunit);
        String resbodypattern = getFromFile("PaarResTr.txt");
        StringBuilder bxte = new StringBuilder();
        for (Turnierergebnis te : re) {
            String rtemp = resbodypattern.replace("${Rang}", te.GetFormattedRang());
            TeilnehmerUnit tu = kte.Spieler.GetByStartnr(te.StartNr);
            rtemp = rtemp.replace("${country}", tu.Land > -1 ? "country country" + tu.Land : "");
            rtemp = rtemp.replace("${unit1}", punit).replace("${unit2}", sunit);
            rtemp = rtemp.replace("${PNr}", te.StartNr + "");
            StringBuilder na = new StringBuilder();
            final String del = " - </div><div class='nobr'>";
            for (SmallResPlayer srp : te.getNames(kte.Spieler)) {
                na.append(escapeHtml(srp.Name)).append(del);
            }
            // Removes the trailing separator; like the butler rows, this needs at least one name.
            na.delete(na.length() - del.length(), na.length());
            rtemp = rtemp.replace("${Namen}", na);
            rtemp = rtemp.replace("${MP}", te.getPrimValString(kte.getScoreart()));
            rtemp = rtemp.replace("${Pro}", te.getSecValString(kte.getScoreart()));
            int cpges = te.getCPGes(kte.Spieler);
            // The CP cell shows the total CP divided by te.Spieler.length(), and stays empty when
            // CP is off or the total is 0.
            rtemp = rtemp.replace("${CP}", CP && cpges != 0 ? cpges / te.Spieler.length() + "" : "");
            rtemp = rtemp.replace("${CPHead}", CP && cpges != 0 ? "CP" : "");
            rtemp = rtemp.replace("${kl}", kl + "").replace("${stnr}", te.StartNr + "").replace("${rnd}", rnd + "");
            StringBuilder cols = new StringBuilder();
            StringBuilder mobcols = new StringBuilder();
            // Multi-column mode adds one cell per round; a list with Rnd above 0 skips rounds
            // numbered above Rnd. pkt starts at the total and loses each round's value, and with
            // carry-over the remainder is put in front as "C/O". A pair missing from a round shows
            // "-".
            if (multicol) {
                double pkt = te.getPrim(kte.getScoreart());
                for (Durchgang d : kte.Durchgaenge) {
                    if (re.Rnd > 0 && re.Rnd < d.Nr) {
                        continue;
                    }
                    Turnierergebnis tres = d.Durchgangsergebnis.GetByPNr(te.StartNr);
                    if (tres == null) {
                        cols.append("<td class='unnes atpaar fontm paarval'>-</td>");
                        mobcols.append("<div class='atpaar fontm paarval'>-</div>");
                        continue;
                    }
                    pkt -= tres.getPrim(kte.getScoreart());
                    cols.append(String.format("<td class='unnes atpaar fontm paarval'>%s</td>", tres.getPrim(kte.getScoreart())));
                    mobcols.append(String.format("<div class='atpaar fontm paarval'>Rnd %d: %s</div>", d.Nr, tres.getPrim(kte.getScoreart())));
                }
                if (kte.hasCarryOver()) {
                    cols.insert(0, String.format(Locale.US, "<td class='unnes atpaar fontm paarval'>%.01f</td>", pkt));
                    mobcols.insert(0, String.format(Locale.US, "<div class='atpaar fontm paarval'>C/O: %.01f</div>", pkt));
                }
            }
            // The mobile cell is wrapped only when it has content.
            if (mobcols.length() != 0) {
                mobcols.insert(0, String.format("<td class='optshow' id='pairtr%d'>", te.StartNr)).append("</td>");
            }
            rtemp = rtemp.replace("${Cols}", cols);
            rtemp = rtemp.replace("${MobCols}", mobcols);
            bxte.append(rtemp);
        }
        StringBuilder heads = new StringBuilder();
        // The header cells mirror the body: an optional "Carry Over" column, then one "Dg." column
        // per round. The header lists every round even when rows skip rounds above Rnd.
        if (multicol) {
            if (kte.hasCarryOver()) {
                heads.append("<th class='fontm' align='center'>Carry Over</th>");
            }
            for (Durchgang d : kte.Durchgaenge) {
                heads.append(String.format("<th class='fontm' align='center' nowrap>Dg. %d</th>", d.Nr));
            }
        }
        respattern = respattern.replace("${Heads}", heads);
        return respattern.replace("${TR}", bxte).replace("${Head}", head);
    }

    private static HTMLInfo GetPaarRes(DownloadTurnier t, int kl, ResList re)
    {
        String respattern = getFromFile("PaarResMeta.txt").replace("${denyhover}", "");
        if (supportSecCol(t.Klassen.get(kl))) {
            respattern = respattern.replace("${showseccol}", "");
        } else {
            respattern = respattern.replace("${showseccol}", "pairnoseccol");
        }
        if (t.Klassen.get(kl).Endergebnis.getBezeichnungen().size() > 1) {
            respattern = respattern.replace("${multigroup}", "multigroupres");
        } else {
            respattern = respattern.replace("${multigroup}", "");
        }
        StringBuilder HTMLString = new StringBuilder();
        for (ResList.ErgebnisGruppe b : re.getBezeichnungen()) {
            // CP is off here, and multi-column mode is used only for a standings list
            // (Zwischenstand) after round 1 in classes with multi-column results; the group marker
            // class still follows the final result's groups.
            HTMLString.append(GetPaarResTblCont(t, kl, re.getResListByGruppe(b), re.getBezeichnungen().size() > 1 ? b.Bezeichnung : "", false, t.Klassen.get(kl).GetRndIndxByNr(re.Rnd),
                    re.type == ResList.ResType.Zwischenstand && re.Rnd > 1 && t.Klassen.get(kl).HasMulticolres()));
        }
        HTMLInfo ret = new HTMLInfo(t,t.Klassen.get(kl));
        ret.html = respattern.replace("${TblCont}", HTMLString).replace("${Metahead}", re.GetBezeichnung(t.Klassen.get(kl)));
        ret.loadjquery = true;
        return ret;
    }

    private static HTMLInfo GetTeamRes(DownloadTurnier t, int kl)
    {
        Klasse kte = t.Klassen.get(kl);
        // cp decides both the table class "teamcp" and whether each row may show its CP total.
        boolean cp = kte.hasCP(t);
        // "hideimpucol" is set for TeamIMPs and BaMatch; "teamcarryover" when the class has
        // carry-over.
        String respattern = getFromFile("TeamResMeta.txt").replace("${COCls}", kte.hasCarryOver() ? "teamcarryover" : "").replace("${CPCls}", cp ? "teamcp" : "").replace("${denyhover}", t.Klassen.get(kl).Durchgaenge.size() > 0 ? "" : "denyhover").replace("${IMPUCls}", kte.getScoreart() != ScoringType.Scoreart.TeamIMPs && kte.getScoreart() != ScoringType.Scoreart.BaMatch ? "" : "hideimpucol");
        if (kte.Endergebnis.getBezeichnungen().size() > 1) {
            respattern = respattern.replace("${multigroup}", "multigroupres");
        } else {
            respattern = respattern.replace("${multigroup}", "");
        }
        String headpattern = getFromFile("TeamResMetaHead.txt");
        StringBuilder HTMLString = new StringBuilder();
        for (ResList.ErgebnisGruppe b : kte.Endergebnis.getBezeichnungen()) {
            HTMLString.append(GetTeamResTblCont(t, kl, kte.Endergebnis.getResListByGruppe(b), kte.Endergebnis.getBezeichnungen().size() > 1 ? b.Bezeichnung : "", cp));
        }

        HTMLInfo ret = new HTMLInfo(t,kte);
        ret.html = respattern.replace("${TblCont}", HTMLString).replace("${TeamMetaHead}", headpattern.replace("${Metahead}", kte.Endergebnis.GetBezeichnung(kte)));
        ret.loadjquery = true;
        return ret;
    }

    private static String getMainTeamScoreUnit(Klasse kte)
    {
        // TeamIMPs rank by IMP, BaMatch by points, and every other team scoring kind by SP.
        switch (kte.getScoreart()) {
            case TeamIMPs:
                return "IMP";
            case BaMatch:
                return "Pkte";
            default:
                return "SP";
        }
    }

    private static String GetTeamResTblCont(DownloadTurnier t, int kl, ResList re, String head, boolean CP)
    {
        Klasse kte = t.Klassen.get(kl);
        String impu = kte.getType().withBAM() ? "Pkte" : "IMP";
        String trpattern = getFromFile("TeamResTr.txt").replace("${SPUnit}", getMainTeamScoreUnit(kte)).replace("${IMPU}", impu).replace("${IMPUDiff}", kte.getType().withBAM() ? "Pkte" : "&#916; IMP");
        String tblpattern = getFromFile("TeamResTbl.txt").replace("${SPUnit}", getMainTeamScoreUnit(kte)).replace("${IMPU}", impu).replace("${Head}", head);

        StringBuilder HTMLString = new StringBuilder();
        for (Turnierergebnis trer : re) {
            TeilnehmerUnit tu = kte.Spieler.GetByStartnr(trer.StartNr);
            String temp = trpattern.replace("${Rang}", trer.GetFormattedRang());
            temp = temp.replace("${TNr}", trer.StartNr + "");
            StringBuilder mna, na = new StringBuilder("<div class='teamplname'>");
            mna = new StringBuilder();
            int cnt = 0;
            // Names are placed two per line: ", " follows an even position and a new div follows
            // an odd one. The trailing separator is removed by length according to the count's
            // parity; with names A, B and C the text ends "C, ", and the last two characters go.
            for (SmallResPlayer tna : trer.getNames(kte.Spieler)) {
                na.append(escapeHtml(tna.Name));
                mna.append(escapeHtml(tna.Name));
                if (tna.getCP() > 0) {
                    na.append(String.format(" (%d CP)", tna.getCP()));
                    mna.append(String.format(" (%d CP)", tna.getCP()));
                }
                na.append(cnt % 2 == 0 ? ", " : "</div><div class='teamplname'>");
                mna.append(", ");
                cnt++;
            }
            if (trer.getNames(kte.Spieler).length > 0) {
                na = na.delete(cnt % 2 != 0 ? na.length() - 2 : na.length() - "</div><div class='teamplname'>".length(), na.length());
            }
            na.append("</div>");
            if (trer.getNames(kte.Spieler).length > 0) {
                mna = mna.delete(mna.length() - 2, mna.length());
            }
            temp = temp.replace("${Namen}", na);
            temp = temp.replace("${Namen}", na);
            temp = temp.replace("${MobNamen}", mna);
            temp = temp.replace("${IMPU}", impu);
            temp = temp.replace("${TName}", escapeHtml(trer.Teamname));
            temp = temp.replace("${country}", tu.Land > -1 ? "country country" + tu.Land : "");
            // getTeamStats supplies the match count in info[0] and three further counts shown as
            // "a / b / c".
            final int[] info = kte.getTeamStats(tu.Startnr, re.Rnd);
            temp = temp.replace("${Bil}", "<nobr>" + info[1] + " / " + info[2] + " / " + info[3] + "</nobr>");
            temp = temp.replace("${MTCnt}", info[0] + "");
            int cpges = trer.getCPGes(kte.Spieler);
            temp = temp.replace("${CP}", CP && cpges != 0 ? cpges + "" : "");
            temp = temp.replace("${CPHead}", CP && cpges != 0 ? "CP" : "");
            temp = temp.replace("${IMPDiff}", getDiff(kte.getScoreart(), trer.getSec(kte.getScoreart()), trer.getIMPAway()));
            // lastmtc is this team's match in the last round, or null when it has none there.
            final Match lastmtc = kte.Durchgaenge.get(kte.Durchgaenge.size() - 1).Matches.GetByStNr(tu.Startnr);
            // For the overall list (Rnd -1), in a class with a final round whose last match has
            // Flag 1, the SP cell becomes a sentence. It names the game by rank without shared
            // places: 1 and 2 "Finale", 3 and 4 "kleinen Finale", otherwise "Spiel um Platz" with
            // the odd rank, so rank 6 reads Platz 5. diff is the truncated IMP difference, and 0
            // reads "Niederlage".
            if (re.Rnd == -1 && kte.hasFinalRunde() && lastmtc != null && lastmtc.Flag == 1) {
                temp = temp.replace("${SP_or_Final}", "teamresfinalrow");
                boolean ishome = lastmtc.HNr == tu.Startnr;
                String str_line = "";
                int diff = (int) ((ishome ? lastmtc.GetHomeIMPNum(ishome) : lastmtc.GetVisitIMPNum(ishome)) - (ishome ? lastmtc.GetVisitIMPNum(!ishome) : lastmtc.GetHomeIMPNum(!ishome)));
                final int rang = trer.getRangWithouthShare();
                switch (rang) {
                    case 1:
                    case 2:
                        str_line = "Finale";
                        break;
                    case 3:
                    case 4:
                        str_line = "kleinen Finale";
                        break;
                    default:
                        str_line = "Spiel um Platz " + (rang % 2 == 1 ? rang : (rang - 1));
                        break;
                }
                str_line = (diff > 0 ? "Sieg" : "Niederlage") + " im<br>" + str_line + " (" + (diff > 0 ? "+" : "") + diff + " IMP)";
                temp = temp.replace("${SP_Final}", str_line).replace("${SP}", "");
            } else {
                // TeamIMPs classes show the IMP difference in the SP column; other classes show
                // the primary value.
                temp = temp.replace("${SP}", kte.getScoreart() == ScoringType.Scoreart.TeamIMPs ? getDiff(kte.getScoreart(), trer.getSec(kte.getScoreart()), trer.getIMPAway()) : trer.getPrimValString(kte.getScoreart()));
                temp = temp.replace("${SP_Final}", "");
                temp = temp.replace("${SP_or_Final}", "");
            }
            temp = temp.replace("${CO}", tu.getCOString(kte.getScoreart()));
            temp = temp.replace("${IMP+}", trer.getSecValString(kte.getScoreart()));
            temp = temp.replace("${IMP-}", (int) trer.getIMPAway() + "");
            temp = temp.replace("${kl}", kl + "").replace("${stnr}", tu.Startnr + "");
            HTMLString.append(temp);
        }
        return tblpattern.replace("${TR}", HTMLString);
    }

    private static String getDiff(final ScoringType.Scoreart sc,final double d1,final double d2)
    {
        // Patton subtracts the truncated ints. Otherwise the decimal forms are subtracted as
        // BigDecimal, so 0.3 - 0.1 gives 0.2 instead of binary noise. A whole result prints as an
        // integer (45 - 30 gives "15") and any other as the double's string (45.5 - 30 gives
        // "15.5").
        if (sc == ScoringType.Scoreart.Patton) {
            return String.valueOf((int) d1 - (int) d2);
        }
        if (BigDecimal.valueOf(d1).subtract(BigDecimal.valueOf(d2)).doubleValue() == (int) (BigDecimal.valueOf(d1).subtract(BigDecimal.valueOf(d2)).doubleValue())) {
            return String.format(Locale.US,"%d",(int) (BigDecimal.valueOf(d1).subtract(BigDecimal.valueOf(d2)).doubleValue()));
        } else {
            return String.format(Locale.US,"%s",(BigDecimal.valueOf(d1).subtract(BigDecimal.valueOf(d2)).doubleValue()));
        }
    }

    private static HTMLInfo GetTeamRes(DownloadTurnier t, int kl, ResList re)
    {
        // Intermediate team lists never get the CP class or ${denyhover}; carry-over and the IMP
        // unit column follow the class.
        String respattern = getFromFile("TeamResMeta.txt").replace("${COCls}", t.Klassen.get(kl).hasCarryOver() ? "teamcarryover" : "").replace("${CPCls}", "").replace("${denyhover}", "").replace("${IMPUCls}", t.Klassen.get(kl).getScoreart() != ScoringType.Scoreart.TeamIMPs && t.Klassen.get(kl).getScoreart() != ScoringType.Scoreart.BaMatch ? "" : "hideimpucol");
        if (t.Klassen.get(kl).Endergebnis.getBezeichnungen().size() > 1) {
            respattern = respattern.replace("${multigroup}", "multigroupres");
        } else {
            respattern = respattern.replace("${multigroup}", "");
        }
        String headpattern = getFromFile("TeamResMetaHead.txt");
        final StringBuilder HTMLString = new StringBuilder();
        for (ResList.ErgebnisGruppe b : re.getBezeichnungen()) {
            HTMLString.append(GetTeamResTblCont(t, kl, re.getResListByGruppe(b), re.getBezeichnungen().size() > 1 ? b.Bezeichnung : "", false));
        }
        HTMLInfo ret = new HTMLInfo(t,t.Klassen.get(kl));
        ret.html = respattern.replace("${TblCont}", HTMLString).replace("${TeamMetaHead}", headpattern.replace("${Metahead}", re.GetBezeichnung(t.Klassen.get(kl))));
        ret.loadjquery = true;
        return ret;
    }

  public static HTMLInfo getPlayerList(DownloadTurnier t, int kl)
  {

    Klasse kte = t.Klassen.get(kl);
    String metapattern = getFromFile("PlyListMeta.txt");
    String rowpattern = getFromFile("PlyListLine.txt");
    StringBuilder ret = new StringBuilder();
    for (TeilnehmerUnit ply : kte.Spieler)
    {
      String temp = rowpattern;

      temp = temp.replace("${Nr}", new StringBuilder().append(ply.Startnr).toString());
      // An empty team name prints as a non-breaking space.
      temp = temp.replace("${Name}", ply.Teamname.isEmpty() ? "&nbsp;" : escapeHtml(ply.Teamname)); //$NON-NLS-1$
      // Null and empty players are skipped, and names go two per div. With an odd count the
      // trailing ", " is cut and the div closed. With an even count the last 24 characters, the
      // opening "<div class='teamplname'>" of an unused div, are cut, leaving the closing
      // "</div>"; with no names that cut removes the opening div and leaves the list empty.
      StringBuilder namen = new StringBuilder("<div class='teamplname'>");
      int cnt = 0;
      for (DTeilnehmer p : ply.Spieler)
        if (p != null && !p.isEmpty())
        {
          namen.append(escapeHtml(p.getName())).append(cnt % 2 == 0 ? ", " : "</div><div class='teamplname'>");
          cnt++;
        }
      if (cnt % 2 != 0)
      {
        namen.delete(namen.length() - 2, namen.length());
        namen.append("</div>");
      }
      else
        namen.delete(namen.length() - 24, namen.length());
      temp = temp.replace("${names}", namen);
      ret.append(temp);
    }
    HTMLInfo ret2 = new HTMLInfo(t, t.Klassen.get(kl));
    ret2.html = metapattern.replace("${team}", (kte.getType().isPair() ? "" : "teamplylist")).replace("${rows}", ret);
    return ret2;
  }

  public static HTMLInfo getLiveView(DownloadTurnier t, int kl)
  {
    Klasse kte = t.Klassen.get(kl);
    // One table per result group, each with its group name as head when there are several groups.
    String metapattern = getFromFile("LiveTableTeamMeta.txt").replace("${multigroup}", kte.Endergebnis.getBezeichnungen().size() > 1 ? "multigroupres" : "");
    String ret = "";
    for (ResList.ErgebnisGruppe b : t.Klassen.get(kl).Endergebnis.getBezeichnungen())
      ret += GetLiveTblCont(t, kl, kte.Endergebnis.getResListByGruppe(b),
          t.Klassen.get(kl).Endergebnis.getBezeichnungen().size() > 1 ? b.Bezeichnung : "");
    HTMLInfo ret2 = new HTMLInfo(t, kte);
    ret2.html = metapattern.replace("${Content}", ret);

    return ret2;
  }

  public static String GetLiveTblCont(DownloadTurnier t, int kl, ResList re, String head)
  {
    Klasse kte = t.Klassen.get(kl);
    String impu = kte.getType().withBAM() ? "Pkte" : "IMP";
    String trpattern = getFromFile("LiveTableTeamRow.txt").replace("${spu}", getMainTeamScoreUnit(kte)).replace("${impu}", impu);
    String tblpattern = getFromFile("LiveTableTeam.txt").replace("${spu}", getMainTeamScoreUnit(kte)).replace("${impu}", impu);

    String ret = "";
    for (Turnierergebnis trer : re)
    {
      TeilnehmerUnit tu = kte.Spieler.GetByStartnr(trer.StartNr);

      String temp = trpattern.replace("${Rang}", trer.GetFormattedRang());
      temp = temp.replace("${TNr}", new StringBuilder().append(trer.StartNr).toString());
      temp = temp.replace("${TName}", escapeHtml(tu.Teamname));
      temp = temp.replace("${country}", tu.Land > -1 ? new StringBuilder().append("country country").append(tu.Land).toString() : "");
      temp = temp.replace("${impu}", impu);
      temp = temp.replace("${sumimp}", getDiff(kte.getScoreart(), trer.getSec(kte.getScoreart()), trer.getIMPAway()));
      // The current round is the round numbered |Flag|, and its matches for this team decide the
      // current-match cells.
      int curduidx = kte.GetRndIndxByNr(Math.abs(kte.Flag));
      Match[] curmtcs = kte.Durchgaenge.get(curduidx).Matches.GetArrayByStNr(tu.Startnr);

      // After the last round's single final match (Flag 1) in a class with a final round, no SP
      // values are shown.
      if (kte.hasFinalRunde() && Math.abs(kte.Flag) == kte.AnzDurchgaenge && curmtcs.length == 1 && curmtcs[0].Flag == 1)
        /* Nach dem Ende der letzten Runde keine SW/LL oder SP anzeigen */
        temp = temp.replace("${sumsp}", "").replace("${cursp}", "");
      else
      {
        temp = temp.replace("${sumsp}", kte.getScoreart() == ScoringType.Scoreart.TeamIMPs ? getDiff(kte.getScoreart(), trer.getSec(kte.getScoreart()), trer.getIMPAway())
            : trer.getPrimValString(kte.getScoreart()));
      }

      if (curmtcs.length == 1)
      {
        boolean ishome = curmtcs[0].HNr == tu.Startnr;
        temp = temp.replace("${cursp}", ishome ? curmtcs[0].getHomeSPString(kte.getScoreart()) : curmtcs[0].getVisitSPString(kte.getScoreart()));
        // The IMP difference is taken from the team's side, and the sign is flipped when the team
        // played visiting.
        double impdiff = (curmtcs[0].GetHomeIMPNum(ishome) - curmtcs[0].GetVisitIMPNum(ishome)) * (ishome ? 1 : -1);

        // -0.0 == 0.0 is true, so any zero becomes positive 0.0 here and is not printed as "-0".
        if (impdiff == -0.0)
          impdiff = 0.0;
        temp = temp.replace("${curimp}", new StringBuilder().append(impdiff > 0.0 ? "+" : "").append(IMPFORMAT.format(impdiff)).toString());
        temp = temp.replace("${mtc}", new StringBuilder().append(curmtcs[0].indx).toString());
        temp = temp.replace("${seg}", new StringBuilder().append(curmtcs[0].getSegWithHighestBoardIDPlayed(kte.Durchgaenge.get(curduidx))).toString());
        if (impdiff > 0.0)
          temp = temp.replace("${curresplusminus}", "curresplus");
        else if (impdiff < 0.0)
          temp = temp.replace("${curresplusminus}", "curresminus");
        else
          temp = temp.replace("${curresplusminus}", "");

      }
      else if (curmtcs.length > 1)
      {
        BigDecimal spsum = BigDecimal.valueOf(0);
        // With several current matches the SP values are summed. Each IMP difference is signed:
        // more than two matches show only the first in parentheses, otherwise they are joined by "
        // / ". "curresplus" needs at least one positive and no negative difference, and
        // "curresminus" the reverse.
        String[] imps = new String[curmtcs.length];
        boolean allplus = true, allminus = true;
        for (int i = 0; i < curmtcs.length; i++)
        {
          spsum = spsum.add(BigDecimal.valueOf(curmtcs[i].HNr == tu.Startnr ? curmtcs[i].getHomeSP(kte.getScoreart()) : curmtcs[i].getVisitSP(kte.getScoreart())));
          double impdiff = curmtcs[i].HNr == tu.Startnr ? curmtcs[i].GetHomeIMPNum(true) - curmtcs[i].GetVisitIMPNum(true) : curmtcs[i].GetVisitIMPNum(false)
              - curmtcs[i].GetHomeIMPNum(false);
          imps[i] = new StringBuilder().append(impdiff > 0.0 ? "+" : "").append(IMPFORMAT.format(impdiff)).toString();
          if (impdiff < 0)
            allplus = false;
          if (impdiff > 0)
            allminus = false;

        }
        temp = temp.replace("${cursp}", kte.getScoreart().formatSP(spsum.doubleValue()));
        temp = temp.replace("${curimp}", imps.length > 2 ? new StringBuilder("(").append(imps[0]).append(")").toString() : String.join(" / ", imps)); //$NON-NLS-1$ //$NON-NLS-2$
        temp = temp.replace("${mtc}", new StringBuilder().append(curmtcs[0].indx).toString()).replace("${seg}", //$NON-NLS-1$ //$NON-NLS-2$
            new StringBuilder().append(curmtcs[0].getSegWithHighestBoardIDPlayed(kte.Durchgaenge.get(curduidx))).toString());
        if (allplus && !allminus)
          temp = temp.replace("${curresplusminus}", "curresplus");
        else if (allminus && !allplus)
          temp = temp.replace("${curresplusminus}", "curresminus");
        else
          temp = temp.replace("${curresplusminus}", "");

      }
      else
      {
        // Without a current match the cells stay empty, and -1 is written as match and segment
        // index.
        temp = temp.replace("${cursp}", "");
        temp = temp.replace("${curimp}", "");
        temp = temp.replace("${mtc}", "-1");
        temp = temp.replace("${seg}", "-1"); //$NON-NLS-1$ //$NON-NLS-2$
        temp = temp.replace("${curresplusminus}", "");
      }

      temp = temp.replace("${kl}", new StringBuilder().append(kl).toString()).replace("${du}", new StringBuilder().append(curduidx).toString())
          .replace("${stnr}", new StringBuilder().append(tu.Startnr).toString());

      ret += temp;
    }

    // The group name is escaped and placed as the table head; the rows are joined in list order.
    ret = tblpattern.replace("${Content}", ret).replace("${Head}", escapeHtml(head));

    return ret;

  }
}
