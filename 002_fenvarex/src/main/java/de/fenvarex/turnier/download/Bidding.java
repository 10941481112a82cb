/*
 * Represents one downloaded bidding record for a board, keyed by class, round, board and pair
 * number and ordered by counter, with one remark per seat. It is parsed from a BID line and
 * rendered back as a JSON object.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.ScoringType;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Bidding implements Serializable,Comparable<Bidding>{
	private static final long serialVersionUID = 1L;
	public int Durchgang;
	public int boardID;
	public int pNrN;
	public int counter;
	public String bidding;
	public String bemerkungW;
	public String bemerkungN;
	public String bemerkungO;
	public String bemerkungS;
	public long Klasse;
	/**
	 * Groups 1 to 5 are class id, round, board id, pair number and counter. Group 6 holds four
	 * semicolon-separated calls; each is empty, -, PASS, X, XX, a digit with ! and S/H/D/C, or a
	 * digit with SA, optionally followed by (A) or (Z). Groups 7 to 10 are the quoted W, N, O, S
	 * remarks, which cannot contain a backslash or quote.
	 */
	protected static Pattern downloadPattern=Pattern.compile("^BID (\\d+) (\\d+) (\\d+) (\\d+) (\\d+) \"((?:(?:-|PASS|X|XX|\\d(?:!["  //$NON-NLS-1$
			+"SHDC]|SA))(?: \\([AZ]\\))?)?;(?:(?:-|PASS|X|XX|\\d(?:!["  //$NON-NLS-1$
			+"SHDC]|SA))(?: \\([AZ]\\))?)?;(?:(?:-|PASS|X|XX|\\d(?:!["  //$NON-NLS-1$
			+"SHDC]|SA))(?: \\([AZ]\\))?)?;(?:(?:-|PASS|X|XX|\\d(?:!["  //$NON-NLS-1$
			+"SHDC]|SA))(?: \\([AZ]\\))?)?)\" \"([^\\\\\"]*)\" \"([" //$NON-NLS-1$
			+"^\\\\\"]*)\" \"([^\\\\\"]*)\" \"([^\\\\\"]*)\""); //$NON-NLS-1$

	/**
	 * The bidding is written unescaped, while each remark is escaped and included only when
	 * non-empty, so "PASS;1!S;X;-" with no remarks yields {"Bidding":"PASS;1!S;X;-"}.
	 */
	String GetJSON(ScoringType.Scoreart sc)
	{
		StringBuilder ret=new StringBuilder(
				"{\"Bidding\":\"").append(bidding).append("\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if(!bemerkungW.isEmpty())
		{
			ret.append(",\"BemerkungenW\":\"").append(DBVClient.escapeJSON( //$NON-NLS-1$
					bemerkungW)).append("\""); //$NON-NLS-1$
		}
		if(!bemerkungN.isEmpty())
		{
			ret.append(",\"BemerkungenN\":\"").append(DBVClient.escapeJSON( //$NON-NLS-1$
					bemerkungN)).append("\""); //$NON-NLS-1$
		}
		if(!bemerkungO.isEmpty())
		{
			ret.append(",\"BemerkungenO\":\"").append(DBVClient.escapeJSON( //$NON-NLS-1$
					bemerkungO)).append("\""); //$NON-NLS-1$
		}
		if(!bemerkungS.isEmpty())
		{
			ret.append(",\"BemerkungenS\":\"").append(DBVClient.escapeJSON( //$NON-NLS-1$
					bemerkungS)).append("\""); //$NON-NLS-1$
		}
		return ret.append("}").toString(); //$NON-NLS-1$
	}
	@Override
	public int compareTo(Bidding arg0) {
		// Sorts ascending by counter.
		return counter-arg0.counter;
	}
	public static Bidding getByDownload(String cur) {
		Bidding ret =new Bidding();
		Matcher m=downloadPattern.matcher(cur);
		// Fields are taken from the groups of the first match; remark text goes through
		// unstringify.
		m.find();
		ret.Klasse=Long.parseLong(m.group(1));
		ret.Durchgang=Integer.parseInt(m.group(2));
		ret.boardID=Integer.parseInt(m.group(3));
		ret.pNrN=Integer.parseInt(m.group(4));
		ret.counter=Integer.parseInt(m.group(5));
		ret.bidding=m.group(6);
		ret.bemerkungW=DBVClient.unstringify(m.group(7));
		ret.bemerkungN=DBVClient.unstringify(m.group(8));
		ret.bemerkungO=DBVClient.unstringify(m.group(9));
		ret.bemerkungS=DBVClient.unstringify(m.group(10));

		return ret;
	}
}
