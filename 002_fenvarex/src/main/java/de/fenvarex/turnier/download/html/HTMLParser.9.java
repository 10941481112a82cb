/*
 * Renders tournament results as HTML by loading placeholder templates through getFromFile and
 * replacing each "${...}" marker with values from the class selected by index kl. GetTeamRes fills
 * the outer result template and calls GetTeamResTblCont once per group name. Each of those calls
 * builds one table row per team and puts the rows into a table template. getPlayerList builds a
 * participant list the same way. Every name passes through escapeHtml before it is inserted.
 */
package de.fenvarex.turnier.download.html;

import de.fenvarex.DBVError;
import de.fenvarex.DBVException;
import de.fenvarex.turnier.ScoringType.Scoreart;
import de.fenvarex.turnier.download.DTeilnehmer;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Durchgang;
import de.fenvarex.turnier.download.Klasse;
import de.fenvarex.turnier.download.Match;
import de.fenvarex.turnier.download.ResList;
import de.fenvarex.turnier.download.SmallResPlayer;
import de.fenvarex.turnier.download.TeilnehmerUnit;
import de.fenvarex.turnier.download.Turnierergebnis;
import java.math.BigDecimal;
import java.util.Locale;

/**
 * Builds the HTML for team result tables and player lists.
 */
public final class HTMLParser
{
    /**
     * The row and table templates are loaded and unit-substituted once, then copied for each
     * result entry. Desktop names go two to a div; mobile names are a single comma-separated line.
     */
    private static String GetTeamResTblCont(DownloadTurnier t, int kl, ResList re, String head, boolean CP)
	{
		Klasse kte = t.Klassen.get(kl);
		String impu = kte.getType().withBAM() ? "Pkte" : "IMP";
		String trpattern = HTMLParser.getFromFile("TeamResTr.txt").replace("${SPUnit}", HTMLParser.getMainTeamScoreUnit(kte)).replace("${IMPU}", impu).replace("${IMPUDiff}", kte.getType().withBAM() ? "Pkte" : "&#916; IMP");
		String tblpattern = HTMLParser.getFromFile("TeamResTbl.txt").replace("${SPUnit}", HTMLParser.getMainTeamScoreUnit(kte)).replace("${IMPU}", impu).replace("${Head}", head);
		StringBuilder HTMLString = new StringBuilder();
		for (Turnierergebnis trer : re)
		{
			TeilnehmerUnit tu = kte.Spieler.GetByStartnr(trer.StartNr);
			String temp = trpattern.replace("${Rang}", trer.GetFormattedRang());
			temp = temp.replace("${TNr}", new StringBuilder().append(trer.StartNr).toString());
			StringBuilder na = new StringBuilder("<div class='teamplname'>");
			StringBuilder mna = new StringBuilder();
			int cnt = 0;
			for (SmallResPlayer tna : trer.getNames(kte.Spieler))
			{
				na.append(escapeHtml(tna.Name));
				mna.append(escapeHtml(tna.Name));
				if (tna.getCP() > 0)
				{
					na.append(String.format(" (%d CP)", tna.getCP()));
					mna.append(String.format(" (%d CP)", tna.getCP()));
				}
				// After names at even positions a comma follows; after odd ones the div closes and
				// a new one opens, giving "A, B</div><div class='teamplname'>C, ...".
				na.append(cnt % 2 == 0 ? ", " : "</div><div class='teamplname'>");
				mna.append(", ");
				cnt++;
			}
			if (trer.getNames(kte.Spieler).length > 0)
				na.delete(cnt % 2 != 0 ? na.length() - 2 : na.length() - "</div><div class='teamplname'>".length(), na.length());
			na.append("</div>");
			if (trer.getNames(kte.Spieler).length > 0)
				mna.delete(mna.length() - 2, mna.length());
			temp = temp.replace("${Namen}", na);
			temp = temp.replace("${Namen}", na);
			temp = temp.replace("${MobNamen}", mna);
			temp = temp.replace("${IMPU}", impu);
			temp = temp.replace("${TName}", escapeHtml(trer.Teamname));
			temp = temp.replace("${country}", tu.Land > -1 ? new StringBuilder("country country").append(tu.Land).toString() : "" );
			// info[0] fills the match count, and info[1] to info[3] are shown as "a / b / c".
			int[] info = (kte.getTeamStats(tu.Startnr, re.Rnd));
			temp = temp.replace("${Bil}", "<nobr>" + info[1] + " / " + info[2] + " / " + info[3] + "</nobr>");
			temp = temp.replace("${MTCnt}", new StringBuilder().append(info[0]).toString());
			int cpges = trer.getCPGes(kte.Spieler);
			temp = temp.replace("${CP}", CP && cpges != 0 ? Integer.toString(cpges) : "");
			temp = temp.replace("${CPHead}", CP && cpges != 0 ? "CP" : "");
			temp = temp.replace("${IMPDiff}", HTMLParser.getDiff(kte.getScoreart(), trer.getSec(kte.getScoreart()), trer.getIMPAway()));
			// Looks up this team's match in the last Durchgang; this is null when the team has no
			// match there.
			Match lastmtc = ((Durchgang) kte.Durchgaenge.get(kte.Durchgaenge.size() - 1)).Matches.GetByStNr(tu.Startnr);
			// The final-round text replaces the score only for the overall result (Rnd == -1),
			// only when the class has a final round, and only when that last match has Flag 1.
			if (re.Rnd == -1 && kte.hasFinalRunde() && lastmtc != null && lastmtc.Flag == 1)
			{
				temp = temp.replace("${SP_or_Final}", "teamresfinalrow");
				boolean ishome = lastmtc.HNr == tu.Startnr;
				String str_line = "";
				// Own IMPs minus the opponent's IMPs, chosen by whether the team played as home
				// side, then truncated to int.
				int diff = (int)((ishome ? lastmtc.GetHomeIMPNum(ishome) : lastmtc.GetVisitIMPNum(ishome)) -
							    (ishome ? lastmtc.GetVisitIMPNum(!ishome) : lastmtc.GetHomeIMPNum(!ishome)));
				int rang = trer.getRangWithouthShare();
				switch (rang)
				{
				case 1:
				case 2:
					str_line = "Finale";
					break;

				case 3:
				case 4:
					str_line = "kleinen Finale";
					break;

				default:
					// Pairs neighbouring ranks onto the odd one: ranks 5 and 6 both give "Spiel um
					// Platz 5", and ranks 7 and 8 give 7.
					str_line = "Spiel um Platz " + ((rang % 2 == 1) ? rang : rang - 1);
				}
				// A diff of zero counts as "Niederlage". Rank 1 with diff 12 yields "Sieg
				// im<br>Finale (+12 IMP)".
				str_line = (diff > 0 ? "Sieg" : "Niederlage") + " im<br>" +
						 str_line + " (" + (diff > 0 ? "+" : "") + diff + " IMP)";
				temp = temp.replace("${SP_Final}", str_line).replace("${SP}", "");
			}
			else
			{
				// For TeamIMPs the score column shows the IMP difference; other score types show
				// the primary value string.
				temp = temp.replace("${SP}", kte.getScoreart() == Scoreart.TeamIMPs ? HTMLParser.getDiff(kte.getScoreart(), trer.getSec(kte.getScoreart()), trer.getIMPAway()) : trer.getPrimValString(kte.getScoreart()));
				temp = temp.replace("${SP_Final}", "" );
				temp = temp.replace("${SP_or_Final}", "" );
			}
			temp = temp.replace("${CO}", tu.getCOString(kte.getScoreart()));
			temp = temp.replace("${IMP+}", trer.getSecValString(kte.getScoreart()));
			temp = temp.replace("${IMP-}", new StringBuilder().append((int)trer.getIMPAway()).toString());
			temp = temp.replace("${kl}", Integer.toString(kl)).replace("${stnr}", Integer.toString(tu.Startnr));
			HTMLString.append(temp);
		}
		return tblpattern.replace("${TR}", HTMLString);
	}

	/**
	 * Replaces the five HTML-special characters with entities so names cannot break markup or
	 * attribute quotes. Null passes through unchanged.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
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
	 * Patton truncates both values to int before subtracting. Other types subtract via
	 * BigDecimal.valueOf, so 0.3 - 0.1 gives "0.2" rather than 0.19999999999999998. Whole results
	 * print without decimals, so 15.0 - 5.0 gives "10".
	 */
	private static String getDiff(Scoreart sc, double d1, double d2)
	{
		if (sc == Scoreart.Patton)
			return String.valueOf((int) d1 - (int) d2);
		if (BigDecimal.valueOf(d1).subtract(BigDecimal.valueOf(d2)).doubleValue() == (int) BigDecimal.valueOf(d1).subtract(BigDecimal.valueOf(d2)).doubleValue())
			return String.format(Locale.US, "%d", (int) BigDecimal
					.valueOf(d1).subtract(BigDecimal.valueOf(d2)).doubleValue());
		return String.format(Locale.US, "%s",
				BigDecimal.valueOf(d1).subtract(BigDecimal.valueOf(d2))
						.doubleValue());
	}

	private static HTMLInfo GetTeamRes(DownloadTurnier t, int kl, ResList re)
	{
		// CPCls and denyhover are always cleared. The IMP-unit column is hidden only for TeamIMPs
		// and BaMatch.
		String respattern = HTMLParser.getFromFile("TeamResMeta.txt").replace("${COCls}", t.Klassen.get(kl).hasCarryOver() ? "teamcarryover" : "").replace("${CPCls}", "").replace("${denyhover}", "").replace("${IMPUCls}", (t.Klassen.get(
				kl).getScoreart() != Scoreart.TeamIMPs && t.Klassen.get(kl).getScoreart() != Scoreart.BaMatch) ? "" : "hideimpucol");
		// The multigroup style applies when the class's final result has more than one group name.
		if (t.Klassen.get(kl).Endergebnis.Bezeichnungen.size() > 1)
			respattern = respattern.replace("${multigroup}", "multigroupres");
		else
			respattern = respattern.replace("${multigroup}", "");
		String headpattern = HTMLParser.getFromFile("TeamResMetaHead.txt");
		StringBuilder HTMLString = new StringBuilder();
		for (String b : re.Bezeichnungen)
			HTMLString.append(GetTeamResTblCont(t, kl, re.GetByBezeichnung(b), re.Bezeichnungen.size() > 1 ? b : "", false));
		HTMLInfo ret = new HTMLInfo(t, t.Klassen.get(kl));
		ret.html = respattern.replace("${TblCont}", HTMLString).replace("${TeamMetaHead}", headpattern.replace("${Metahead}", re.GetBezeichnung()));
		ret.loadjquery = true;
		return ret;
	}

	public static HTMLInfo getPlayerList(DownloadTurnier t, int kl)
	{
		Klasse kte = t.Klassen.get(kl);
		String metapattern = HTMLParser.getFromFile("PlyListMeta.txt");
		String rowpattern = HTMLParser.getFromFile("PlyListLine.txt");
		StringBuilder HTMLString = new StringBuilder();
		for (TeilnehmerUnit ply : kte.Spieler)
		{
			String temp = rowpattern;
			temp = temp.replace("${Nr}", new StringBuilder().append(ply.Startnr).toString());
			temp = temp.replace("${Name}", ply.Teamname.isEmpty() ? "&nbsp;" : escapeHtml(ply.Teamname));
			StringBuilder namen = new StringBuilder("<div class='teamplname'>");
			int cnt = 0;
			// Null or empty participants are skipped, so cnt counts only the names actually
			// printed.
			for (DTeilnehmer p : ply.Spieler)
				if (p != null && !p.isEmpty())
				{
					namen.append(escapeHtml(p.Name)).append(cnt % 2 == 0 ? ", " : "</div><div class='teamplname'>");
					cnt++;
				}
			// With an odd count, the trailing ", " is removed and the div is closed. With no names
			// at all, the even branch removes the initial 24-character div, leaving an empty
			// string.
			if (cnt % 2 != 0)
			{
				namen.delete(namen.length() - 2, namen.length());
				namen.append("</div>");
			}
			else
				// drops the trailing opening div so the row ends with "</div>"
				namen.delete(namen.length() - 24, namen.length());
			temp = temp.replace("${names}", namen);
			HTMLString.append(temp);
		}
		HTMLInfo ret = new HTMLInfo(t, t.Klassen.get(kl));
		// The team list style is applied only when the class type is not a pair type.
		ret.html = metapattern.replace("${team}", kte.getType().isPair() ? "" : "teamplylist").replace("${rows}", HTMLString);
		return ret;
	}

	/**
	 * Maps a file name to the file's content as a string.
	 */
	public interface FileHandler
	{
		public String GetFile(String fileName);
	}

	/**
	 * Exception reporting the LOADERROR error type. It can wrap another exception, carry a
	 * message, or both.
	 */
	public static class DBVLoadException extends DBVException
	{
		private static final long serialVersionUID = 1L;

		@Override
		public DBVError.ErrorType getErrorType() {
			return DBVError.ErrorType.LOADERROR;
		}

		public DBVLoadException(Exception basis)
		{
			super(basis);
		}

		public DBVLoadException(Exception basis, String message)
		{
			super(basis, message);
		}

		/**
		 * Konstruktor mit Fehlernachricht
		 * @param message Fehlernachricht
		 */
		public DBVLoadException(String message)
		{
			super(message);
		}
	}
}
