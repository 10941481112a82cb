/*
 * Holds one round of a tournament class: its settings, its matches, three result lists, and flat
 * lists of boards, penalties, segments, board results, biddings and card plays. getByDownload
 * builds a round from a whitespace-separated record whose field order mirrors GetUploadString. The
 * flat lists of segments, board results, biddings and card plays are filled from outside, and
 * InitBoaMtc must then be called once. It moves segments into matches and results into boards,
 * then attaches biddings and plays to those results and empties the flat lists. GetJSON serialises
 * the round by delegating to the result lists, the matches, the boards and the penalties.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.turnier.ScoringType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Daten eines Durchgangs: Matches, Boards und Strafpunkte
 */
public class Durchgang implements Serializable {
	private static final long serialVersionUID = 1L;

	public int Nr;
	public int Top = 0;
	public int AnzahlBoards;
	public int AnzBoardsgesamt;
	public int Flag = 0;
	public int Firstboard;
	public boolean BoardsInitialized = false;
	
	public MtcList Matches;
	public ResList Durchgangsergebnis, Zwischenstand, Durchgangsbutler;
	public List<Board> Boards = new ArrayList<Board>();
	public List<Strafpunkte> Strafe = new ArrayList<Strafpunkte>();

	public List<Boardergebnis> Boardergebnisse = new ArrayList<Boardergebnis>();
	public List<Segment> Segmente = new ArrayList<Segment>();
	public List<Bidding> Reizungen = new ArrayList<Bidding>();
	public List<CardPlay> Abspiele = new ArrayList<CardPlay>();

	public long Klasse, Turnier;
	
	public long Klasse() {
		return Klasse;
	}
	
	public void setKlasse(long KlID) {
		this.Klasse = KlID;
	}

	public Durchgang(int nr) {
		Nr = nr;

		Matches = new MtcList(nr);
		Durchgangsergebnis = new ResList(ResList.ResType.Durchgangsergebnis, Nr);
		Durchgangsbutler = new ResList(ResList.ResType.Butler, Nr);
		Zwischenstand = new ResList(ResList.ResType.Zwischenstand, Nr);
	}

	/**
	 * Each element is followed by a comma, and the last character is then overwritten by the
	 * closing bracket. With two boards "[a,b," becomes "[a,b]".
	 */
	String GetJSON(ScoringType.Scoreart sc) {
		StringBuilder ret = new StringBuilder();
		ret.append("{\"Nr\":").append(Nr).append(",\"Top\":").append(Top).append(",\"MaxSeg\":").append(getMaxSeg())
			.append(",\"AnzahlBoards\":").append(AnzahlBoards).append(",\"AnzBoardsGesamt\":").append(AnzBoardsgesamt)
			.append(",\"Firstboard\":").append(Firstboard)
			.append(",\"Durchgangsergebnis\":").append(Durchgangsergebnis.GetJSON(sc))
			.append(",\"Zwischenstand\":").append(Zwischenstand.GetJSON(sc))
			.append(",\"Durchgangsbutler\":").append(Durchgangsbutler.GetJSON(sc))
			.append(",\"Matches\":").append(Matches.GetJSON(sc)).append(",\"Boards\":[");
		for(Board b : Boards)
			ret.append(b.GetJSON(sc)).append(",");
		// bei leerer Liste Platzhalter-Komma, das folgend durch die Klammer ersetzt wird
		if(Boards.size()==0)
			ret.append(",");
		ret.replace(ret.length()-1, ret.length(), "]");
		ret.append(",\"Strafpunkte\":[");
		for (Strafpunkte s : Strafe) { 
			ret.append(s.GetJSON(sc)).append(",");
		}
		if(Strafe.size()==0)
			ret.append(",");
		// Penalties are closed by cutting the last character and appending "]}". With no entries,
		// "[," becomes "[" and then "[]}".
		ret = new StringBuilder(ret.substring(0, ret.length() - 1));
		ret.append("]}");
		return ret.toString();
	}

	/**
	 * Field order is class, round, boards, top, total boards, first board and flag, which is
	 * exactly the order getByDownload reads from positions 1 to 7.
	 */
	public String GetUploadString() {
		return "RND " + Klasse + " " + Nr + " " + AnzahlBoards + " " + Top + " " + AnzBoardsgesamt + " " + Firstboard
				+ " " + Flag;
	}

	public boolean hasDateScore(Klasse kt) {
		for(Board b : Boards) {
			if(b.HasDateScore(kt)) {
				return true;
			}
		}
		return false;
	}

	public boolean showBrdZttl() {
		if (Boards.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * True as soon as any board has Initdeal set, and false for an empty board list.
	 */
	public boolean showDists() {
		if (Boards.size() == 0) {
			return false;
		}
		for (Board b : Boards) {
			if (b.Initdeal) {
				return true;
			}
		}
		return false;
	}

	public void InitBoaMtc(boolean livesort, boolean pair) {
		Matches.sort();
		// sort Boards
		Collections.sort(Boards, new Comparator<Board>() {
			public int compare(Board o1, Board o2) {
				return (o1.Nr < o2.Nr) ? -1 : 1;
			}
		});
		// add Segments to Matches:
		for (int i = 0; i < Matches.size(); i++) {
			Match m = Matches.get(i);
			// A segment is consumed by the first match whose Nr equals its Kampfnr. The index
			// steps back after each removal so the element shifted into slot s is not skipped.
			// Segments matching no match stay in Segmente.
			for (int s = 0; s < Segmente.size(); s++) {
				if (Segmente.get(s).Kampfnr == m.Nr) {
					m.addSegment(Segmente.get(s));
					Segmente.remove(s);
					s--;
				}
			}
			m.SortSegments();
			Matches.set(i, m);
		}

		// add Results (Boardergebnisse, Reizungen, Abspiele) to Boards:
		while (Boardergebnisse.size() > 0) {
			Boardergebnis bt = Boardergebnisse.get(0);
			boolean foundboard = false;
			for (int b = 0; b < Boards.size(); b++) {
				if (Boards.get(b).ID == bt.ID) {
					Boards.get(b).Results.add(bt);
					foundboard = true;
					break;
				}
			}
			if (!foundboard) {
				Board b = new Board(bt);
				Boards.add(b);
			}
			Boardergebnisse.remove(0);
		}
		Boardergebnisse.clear();
		// A bidding is attached to the first result of its board whose PNrN equals its pNrN. If no
		// board or result matches, the bidding is dropped. Card plays below follow the same rule.
		while (Reizungen.size() > 0) {
			Bidding bt = Reizungen.get(0);
			for (int b = 0; b < Boards.size(); b++) {
				if (Boards.get(b).ID == bt.boardID) {
					for (int r = 0; r < Boards.get(b).Results.size(); r++) {
						if (Boards.get(b).Results.get(r).PNrN == bt.pNrN) {
							Boards.get(b).Results.get(r).Reizungen.add(bt);
							break;
						}
					}
					break;
				}
			}
			Reizungen.remove(0);
		}
		Reizungen.clear();
		while (Abspiele.size() > 0) {
			CardPlay bt = Abspiele.get(0);
			for (int b = 0; b < Boards.size(); b++) {
				if (Boards.get(b).ID == bt.boardID) {
					for (int r = 0; r < Boards.get(b).Results.size(); r++) {
						if (Boards.get(b).Results.get(r).PNrN == bt.pNrN) {
							Boards.get(b).Results.get(r).Abspiele.add(bt);
							break;
						}
					}
					break;
				}
			}
			Abspiele.remove(0);
		}
		Abspiele.clear();

		// sort Boards and Boardergebnisse
		Collections.sort(Boards);
		// Runs after all merging, so every board sorted by its natural order gets SetPar and its
		// team sort with its full result set. The pair sort happens only when pair is set.
		for (int i = 0; i < Boards.size(); i++) {
			Board b = Boards.get(i);
			b.SetPar();
			if (pair) {
				b.Results.sort();
			}
			b.Results.sortTeam(Matches, livesort);
		}

		BoardsInitialized = true;
	}

	/**
	 * Leading and trailing blanks are trimmed before parsing. A non-numeric id throws
	 * NumberFormatException.
	 */
	public int GetBoard(String id) {
		return GetBoard(Integer.parseInt(id.trim()));
	}
	
	public int getMaxSeg() {
		return Matches.getMaxSeg();
	}

	/**
	 * Returns the list index of the first board with this ID, or -1.
	 */
	public int GetBoard(int id) {
		for (int i = 0; i < Boards.size(); i++) {
			if (Boards.get(i).ID == id) {
				return i;
			}
		}
		return -1;
	}

	public Board GetBoardObject(int id) {
		for (Board b : Boards) {
			if (b.ID == id) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Collects this pair's penalty entries whose bye, taken in normPunkte whatever the round's
	 * scoring, is above zero. The result is an empty array when none match. The penalty and bonus
	 * lookups below work the same way.
	 */
	public Strafpunkte[] GetByeForPair(int stnr) {
		ArrayList<Strafpunkte> ret = new ArrayList<Strafpunkte>();
		for(Strafpunkte s : Strafe) {
			if(s.PNr == stnr) {
				if(s.getBye(ScoringType.Scoreart.normPunkte) > (double)0)
					ret.add(s);
			}
		}
		Strafpunkte[] rea = new Strafpunkte[ret.size()];
		ret.toArray(rea);
		return rea;
	}

	public Strafpunkte[] GetPenForPair(int stnr) {
		ArrayList<Strafpunkte> ret = new ArrayList<Strafpunkte>();
		for(Strafpunkte s : Strafe) {
			if(s.PNr == stnr) {
				if(s.getStrafe(ScoringType.Scoreart.normPunkte) > (double)0)
					ret.add(s);
			}
		}
		Strafpunkte[] rea = new Strafpunkte[ret.size()];
		ret.toArray(rea);
		return rea;
	}

	public Strafpunkte[] GetBonusForPair(int stnr) {
		ArrayList<Strafpunkte> ret = new ArrayList<Strafpunkte>();
		for(Strafpunkte s : Strafe) {
			if(s.PNr == stnr) {
				if(s.getBonus(ScoringType.Scoreart.normPunkte) > (double)0)
					ret.add(s);
			}
		}
		Strafpunkte[] rea = new Strafpunkte[ret.size()];
		ret.toArray(rea);
		return rea;
	}

	/**
	 * Token 0 is the record tag and is not checked. The round number from token 2 goes to the
	 * constructor so the match and result lists carry it. Fewer than eight tokens throw
	 * ArrayIndexOutOfBoundsException.
	 */
	static Durchgang getByDownload(String cur) {
		String[] sp = cur.split("\\s+");
		Durchgang dret = new Durchgang(Integer.parseInt(sp[2]));
		dret.Klasse = Long.parseLong(sp[1]);
		dret.AnzahlBoards = Integer.parseInt(sp[3]);
		dret.Top = Integer.parseInt(sp[4]);
		dret.AnzBoardsgesamt = Integer.parseInt(sp[5]);
		dret.Firstboard = Integer.parseInt(sp[6]);
		dret.Flag = Integer.parseInt(sp[7]);

		return dret;
	}
}
