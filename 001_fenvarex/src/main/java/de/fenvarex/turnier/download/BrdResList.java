/*
 * Holds all results of one board in a round as a list and orders them. Pair events use sort, which
 * orders by score; team events use sortTeam, which pairs home and visitor results per match. The
 * overridden add stamps each result with the list's round and records the board ID and number from
 * the newest element. sortTeam relies on that ID to find the match segment covering the board. The
 * lookups scan linearly and return the first hit, and both sort methods finally renumber
 * indexInBoard.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.turnier.ScoringType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrdResList extends ArrayList<Boardergebnis>
		implements
		Serializable
{

	private static final long serialVersionUID = 1L;
	/**
	 * Board ID copied from the most recently added result; getMatch and sortTeam compare it
	 * against segment board ranges.
	 */
	public int BId;
	/**
	 * Set once sortTeam has built the order; later calls then only re-sort bidding and play.
	 */
	public boolean Sorted = false;
	public int Durchgang;
	public int Boardnr;
	/**
	 * A word character, a colon, optional whitespace and one digit; the comparator reads that
	 * digit as the contract level, and 0 when none is found.
	 */
	private static final Pattern SORTPATTERN = Pattern
	.compile("\\w:\\s?(\\d)");

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.ArrayList#add(java.lang.Object)
	 */
	@Override
	public boolean add(Boardergebnis e)
	{
		// Every added result gets this list's round, overwriting whatever round it carried before.
		e.Durchgang = Durchgang;
		boolean ret = super.add(e);
		// Last add wins: after adding results with different IDs, BId and Boardnr describe only
		// the final one.
		BId = e.ID;
		Boardnr = e.Boardnr;
		return ret;
	}

	public BrdResList(int Durch)
	{
		Durchgang = Durch;
	}

	public BrdResList(int Durch, int BNr)
	{
		this.Durchgang = Durch;
		this.Boardnr = BNr;
	}

	String GetJSON(ScoringType.Scoreart sc)
	{
		StringBuilder ret = new StringBuilder();
		ret.append("[");
		for (Boardergebnis b : this)
		{
			ret.append(b.GetJSON(sc));
			ret.append(",");
		}
		// With no entries the extra comma gives "[," which the replace turns into "[]"; otherwise
		// the trailing comma becomes the bracket, e.g. "[a,b," becomes "[a,b]".
		if (size() == 0) ret.append(",");

		ret.replace(ret.length() - 1, ret.length(), "]");
		return ret.toString();
	}

	public int GetIndexByPNr(int Pnr)
	{
		for (int i = 0; i < size(); i++)
		{
			Boardergebnis b = get(i);
			if (b.PNrN == Pnr || b.PNrO == Pnr || b.PNrS == Pnr
					|| b.PNrW == Pnr) return i;
		}
		return -1;
	}

	public Boardergebnis getByPNr(int PNrN, int PNrO)
	{
		for (int i = 0; i < size(); i++)
		{
			// Exact pair match in either seat order first. Failing that, the next branch accepts N
			// and O numbers that equal the searched ones or end in 98 or 99 within the same
			// hundred block. For example, searching 1203/1507 matches 1299/1598, but only in N/O
			// order.
			if (get(i).PNrN == PNrN && get(i).PNrO == PNrO
					|| get(i).PNrN == PNrO && get(i).PNrO == PNrN) return get(i);

			/* Konventionspaare */
			else if ((get(i).PNrN % 100 == 99 || get(i).PNrN % 100 == 98 || get(i).PNrN == PNrN)
					 && (get(i).PNrN / 100 == PNrN / 100)
					 && (get(i).PNrO % 100 == 99 || get(i).PNrO % 100 == 98 || get(i).PNrO == PNrO)
					 && (get(i).PNrO / 100 == PNrO / 100)) return get(i);
		}
		return null;
	}

	public Boardergebnis getByPNrTeam(int MtcNr, boolean isOpen)
	{
		for (int i = 0; i < size(); i++)
		{
			if (get(i).mtcnr == MtcNr && get(i).isOpen.booleanValue() == isOpen)
				return get(i);
		}
		return null;
	}

	public Boardergebnis getByPNr(int PNr)
	{
		for (int i = 0; i < size(); i++)
		{
			if (get(i).PNrN == PNr || get(i).PNrO == PNr
					|| get(i).PNrS == PNr || get(i).PNrW == PNr) return get(i);
		}
		return null;
	}

	public void sort()
	{
		for (int i = 0; i < size(); i++)
		{
			/* Sortiere Reiz- und Stichfolge */
			Collections.sort(get(i).Reizungen);
			Collections.sort(get(i).Abspiele);
		}
		
		// Order: ascending VerfBoard; within it, Scoretype -1 entries after scored ones; then
		// higher comparison score first; equal scores are broken below.
		Collections.sort(this, new Comparator<Boardergebnis>()
		{

			@Override
			public int compare(Boardergebnis o1, Boardergebnis o2)
			{
				/* Verfallstisch */
				if (o1.VerfBoard != o2.VerfBoard)
					return o1.VerfBoard - o2.VerfBoard;
				else if (o1.Scoretype == -1
						 && o2.Scoretype > -1)
					return 1;
				else if (o2.Scoretype == -1
						 && o1.Scoretype > -1)
					return -1;
				/* gleicher Verfallstisch */
				else if (o1.getCompScore() != o2.getCompScore())
					return o2.getCompScore() - o1.getCompScore();

				else
				{
					int score = o1.getCompScore();
					if (score == 0)
					{
						// Equal zero scores fall back to larger PNrN first.
						return o1.PNrN < o2.PNrN ? 1 : -1;
					}
					else if (o1.Contract.contains("X")
							 && !o2.Contract.contains("X"))
					{
						// At equal positive score a doubled contract (containing "X") ranks first;
						// at negative score it ranks last.
						return score > 0 ? -1 : 1;
					}
					else if (o2.Contract.contains("X")
							 && !o1.Contract.contains("X"))
					{
						return score > 0 ? 1 : -1;
					}
					else
					{
						Matcher m1 = SORTPATTERN.matcher(o1.Contract);
						Matcher m2 = SORTPATTERN.matcher(o2.Contract);
						int k1 = 0, k2 = 0;
						if (m1.find())
						{
							k1 = Integer.parseInt(m1.group(1));
						}
						if (m2.find())
						{
							k2 = Integer.parseInt(m2.group(1));
						}
						if (k2 == k1) return o1.PNrN < o2.PNrN ? 1 : -1;
						// Positive scores put the higher level first, negative ones the lower;
						// e.g. k1=4, k2=3, score 420 gives -1, so o1 comes first.
						return score > 0 ? k2 - k1 : k1 - k2;
					}
				}
			}

		});

		for (int i = 0; i < size(); i++)
		{
			get(i).indexInBoard = i;
		}
	}

	/**
	 * Returns indices of this match's home-table and visitor-table results, -1 for each not found.
	 */
	private int[] getMatch(Match m)
	{
		int[] ret = { -1, -1 };
		Segment s_temp = null;

		/* Segmente durchgehen */
		for (Segment s : m.getSegmente())
		{
			// A segment covers BId when Board1 <= BId < Board1 + AnzBoards, e.g. Board1 5 with
			// AnzBoards 4 covers 5 to 8; without a break the last covering segment wins.
			if (s.Board1 <= BId && s.Board1 + s.AnzBoards > BId)
			{
				s_temp = s;
			}
		}

		if (s_temp != null)
		{

			/* Ergebnisse suchen */
			for (Boardergebnis b : this)
			{
				// For a result between the two teams, the home table is the segment's home NS pair
				// against the visitor OW pair, in either seat order. Convention pairs also count,
				// e.g. 1298 or 1299 for team 12. The mirrored check marks the visitor table.
				if (b.getTeamNrInt(true) == m.HNr && b.getTeamNrInt(false) == m.VNr || b.getTeamNrInt(true) == m.VNr && b.getTeamNrInt(false) == m.HNr)
				{
					/* auch Konventionspaare, falls das Paar nicht drinsteht */
					if (s_temp.H_PNrNS == b.PNrN && s_temp.V_PNrOW == b.PNrO
						|| s_temp.H_PNrNS == b.PNrO && s_temp.V_PNrOW == b.PNrN
						|| (b.PNrN == m.HNr * 100 + 98 || b.PNrN == m.HNr * 100 + 99)
						   && (b.PNrO == m.VNr * 100 + 98 || b.PNrO == m.VNr * 100 + 99))
					{
						ret[0] = indexOf(b);
					}
					else if (s_temp.V_PNrNS == b.PNrN && s_temp.H_PNrOW == b.PNrO
							 || s_temp.V_PNrNS == b.PNrO && s_temp.H_PNrOW == b.PNrN
							 || (b.PNrO == m.HNr * 100 + 98 || b.PNrO == m.HNr * 100 + 99)
							    && (b.PNrN == m.VNr * 100 + 98 || b.PNrN == m.VNr * 100 + 99))
					{
						ret[1] = indexOf(b);
					}
				}
				if (ret[0] > -1 && ret[1] > -1) break;

			}

		}
		else
		{
			// Without a covering segment, team numbers are compared as strings, in the same
			// home/visitor sense.
			for (Boardergebnis b : this)
			{
				if (b.GetTeamNr(true).equals(m.HNr + ""))
				{
					if (b.GetTeamNr(false).equals(m.VNr + ""))
					{
						ret[0] = indexOf(b);
					}
				}
				else if (b.GetTeamNr(true).equals(m.VNr + ""))
				{
					if (b.GetTeamNr(false).equals(m.HNr + ""))
					{
						ret[1] = indexOf(b);
					}

				}
				if (ret[0] > -1 && ret[1] > -1) break;
			}

		}

		return ret;
	}

	public void sortTeam(List<Match> reflist, boolean livesort)
	{
		for (int i = 0; i < size(); i++)
		{
			/* Sortiere Reiz- und Stichfolge */
			Collections.sort(get(i).Reizungen);
			Collections.sort(get(i).Abspiele);
		}
		
		// Bidding and play are re-sorted on every call, but the result order is built only once.
		if (Sorted) return;
		if (reflist.size() == 0) return;
		// Two slots per match: 2*mi for home, 2*mi+1 for visitor.
		Boardergebnis[] temp = new Boardergebnis[2 * reflist.size()];
		for (int mi = 0; mi < reflist.size(); mi++)
		{
			Match m = reflist.get(mi);
			// Recomputed for each match because removing earlier matches' results shifts the
			// indices.
			int[] mbs = getMatch(m);
			// In live mode a match covering this board keeps its slots even with no result, so
			// placeholders fill them.
			if (!livesort || !m.containsBoardID(BId))
			{
				if (mbs[0] == -1 && mbs[1] == -1) continue;
			}

			Boardergebnis home = mbs[0] > -1 ? get(mbs[0]) : null;
			Boardergebnis visit = mbs[1] > -1 ? get(mbs[1]) : null;
			if (home == null)
			{
				// Placeholder with Scoretype -2, seated with the home NS and visitor OW pairs of
				// the first usable segment covering BId, if any.
				home = new Boardergebnis();
				home.Klasse = m.Klasse;
				home.Durchgang = m.Rnd;
				home.Boardnr = Boardnr;
				home.ID = BId;
				Segment s = null;
				for (Segment se : m.getUsableSegmente())
				{
					if (se.Board1 <= BId && se.Board1 + se.AnzBoards > BId)
					{
						s = se;
						break;
					}
				}
				if (s != null)
				{
					home.PNrN = s.H_PNrNS;
					home.PNrO = s.V_PNrOW;
				}
				home.Boardnr = Boardnr;
				home.Scoretype = -2;
			}
			else
			{
				// Taken out so it is not appended again with the leftovers.
				remove(home);
				home.mtcnr = m.Nr;
				home.mtcindex = mi;
			}
			temp[2 * mi] = home;

			if (visit == null)
			{
				visit = new Boardergebnis();
				visit.Klasse = m.Klasse;
				visit.Durchgang = m.Rnd;
				visit.Boardnr = Boardnr;
				visit.ID = BId;
				Segment s = null;
				for (Segment se : m.getUsableSegmente())
				{
					if (se.Board1 <= BId && se.Board1 + se.AnzBoards > BId)
					{
						s = se;
						break;
					}
				}
				if (s != null)
				{
					visit.PNrN = s.V_PNrNS;
					visit.PNrO = s.H_PNrOW;
				}
				visit.Boardnr = Boardnr;
				visit.Scoretype = -2;
			}
			else
			{
				remove(visit);
				visit.mtcnr = m.Nr;
				visit.mtcindex = mi;
			}
			temp[2 * mi + 1] = visit;

		}
		// Results not assigned to any match keep their order behind the paired ones.
		List<Boardergebnis> te = new ArrayList<Boardergebnis>(this);
		this.clear();
		for (Boardergebnis b : temp)
		{
			if (b == null) continue;
			// Goes through the add override, so placeholders also get this list's round instead of
			// m.Rnd.
			this.add(b);
		}
		this.addAll(te);
		for (int i = 0; i < size(); i++)
		{
			get(i).indexInBoard = i;
		}
		Sorted = true;
	}
}
