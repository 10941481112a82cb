/*
 * Enum of menu entries, each of which answers fixed questions through switches: whether it acts,
 * needs refreshing, is team-only, needs a round or one or two arguments, plus a numeric link type
 * and a display name. Callers in this package read the predicates, while getName and getByString
 * are public.
 */
package de.fenvarex.turnier.download.html;

public enum Menus
{
	Klasse, Durchgang, DuRes, ZwRes, DuButler, DuPaarwertung, EndRes, EndButler, EndPaarwertung, PrvScore, CollMtRes, MtRes, TeamHis, AbrZttl, Dists, Bzttl, TurInfo, Crosstable, PlyList, LiveTable;

	boolean shouldAct()
	{
		// Klasse and Durchgang are the only constants that return false here; they also have no
		// case in getLinkType or getName.
		return this != Klasse && this != Durchgang;
	}

	boolean shouldRefresh()
	{
		switch (this)
		{
		case DuRes:
		case ZwRes:
		case EndRes:
		case PrvScore:
		case CollMtRes:
		case MtRes:
		case TeamHis:
		case AbrZttl:
		case Dists:
		case Bzttl:
		case Crosstable:
		case LiveTable:
			return true;
		default:
			return false;
		}
	}

	boolean isTeamOnly()
	{
		switch (this)
		{
		case DuButler:
		case DuPaarwertung:
		case EndButler:
		case EndPaarwertung:
		case CollMtRes:
		case MtRes:
		case TeamHis:
		case AbrZttl:
		case Crosstable:
		case LiveTable:
			return true;
		default:
			return false;
		}
	}

	/**
	 * The listed constants return false and all others return true, Klasse and Durchgang included.
	 */
	boolean needsRnd()
	{
		switch (this)
		{
		case EndRes:
		case EndButler:
		case EndPaarwertung:
		case CollMtRes:
		case TeamHis:
		case TurInfo:
		case Crosstable:
		case PlyList:
			return false;
		default:
			return true;
		}
	}

	boolean needsArg1()
	{
		switch (this)
		{
		case PrvScore:
		case TeamHis:
		case AbrZttl:
			return true;
		default:
			return false;
		}
	}

	boolean needsArg2()
	{
		switch (this)
		{
		// AbrZttl is the only constant needing a second argument, and needsArg1 is also true for
		// it.
		case AbrZttl:
			return true;
		default:
			return false;
		}
	}

	int getLinkType()
	{
		switch (this)
		{
		case DuRes:
		case ZwRes:
			return 1;
		case DuButler:
		case DuPaarwertung:
			return 6;
		case EndRes:
			return 0;
		case EndButler:
		case EndPaarwertung:
			return 5;
		case PrvScore:
			return 2;
		case CollMtRes:
			return 9;
		case MtRes:
			return 10;
		case TeamHis:
			return 11;
		case AbrZttl:
			return 8;
		case Dists:
			return 4;
		case Bzttl:
			return 3;
		case TurInfo:
			// TurInfo is the only constant mapped to -1; Klasse and Durchgang match no case and
			// reach the -2 below.
			return -1;
		case Crosstable:
			return 7;
		case PlyList:
			return 12;
		case LiveTable:
			return 13;
		}
		return -2;
	}

	public String getName()
	{
		switch (this)
		{
		case DuRes:
			return "Durchgangsergebnis";
		case ZwRes:
			return "Zwischenstand";
		// Several constants share a name, e.g. DuButler and EndButler both give "Butlerwertung",
		// so a name cannot be mapped back to one constant.
		case DuButler:
		case EndButler:
			return "Butlerwertung";
		case DuPaarwertung:
		case EndPaarwertung:
			return "Paarwertung";
		case EndRes:
			return "Endergebnis";
		case PrvScore:
			return "Privatscores";
		case CollMtRes:
		case MtRes:
			return "Kampfergebnisse";
		case TeamHis:
			return "Teamhistory";
		case AbrZttl:
			return "Abrechnungszettel";
		case Dists:
			return "Verteilungen";
		case Bzttl:
			return "Boardzettel";
		case TurInfo:
			return "Turnierinformationen";
		case Crosstable:
			return "Crosstable";
		case PlyList:
			return "Teilnehmerliste";
		case LiveTable:
			return "Livescore";
		}
		return "";
	}

	public static Menus getByString(String s)
	{
		// Matching is case-sensitive, so "PrvScore" returns null; a null argument throws
		// NullPointerException from the string switch.
		switch (s)
		{
		case "prvscore":
			return PrvScore;
		case "teamhist":
			return TeamHis;
		case "abrzttl":
			return AbrZttl;
		case "brdzttl":
			return Bzttl;
		}
		return null;
	}
}
