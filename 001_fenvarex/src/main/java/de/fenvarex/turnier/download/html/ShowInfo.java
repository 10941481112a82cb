/*
 * Describes one view of a downloaded tournament: a menu kind, a class index, a round index and two
 * view-specific arguments, plus an optional open bid-and-play state for one board result. A view
 * can be stored in absolute form, holding a class ID and a round number; compile and execute
 * convert it once into list indexes of the given tournament and then clear the flag. compile
 * returns a filled-in copy used for descriptions, while execute picks the HTMLParser renderer for
 * the menu kind and, when a result is open, attaches a comma-separated start string. Other helpers
 * compare views, build query strings and map swipe positions onto rounds, segments or boards.
 */
package de.fenvarex.turnier.download.html;

import de.fenvarex.MinTur;
import de.fenvarex.turnier.download.Board;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Durchgang;

import java.io.Serializable;

public class ShowInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Menu kind that drives nearly every switch below.
	 */
	private Menus type;
	/**
	 * Class ID, only meaningful while absoluteLink is true; otherwise kl holds the class index.
	 */
	private long klID;
	private boolean absoluteLink = false;
	private int kl;
	/**
	 * rnd is an index into Durchgaenge, except in absolute form, where it holds the round number
	 * Nr. An arg1 of -1 means unset, and several views then fall back to a default.
	 */
	private int rnd = 0, arg1 = -1, arg2 = 0;
	/**
	 * All five bid-play fields use -1 for none; only bidplaybresindx > -1 marks a bid-play as
	 * open.
	 */
	private int bidplaybresindx = -1, bidplaytrick = -1, bidplayboardid = -1, bidplaymtc = -1, bidplayseg = -1;

	
	public ShowInfo(Menus n) { type = n; }
	/**
	 * In absolute form the value is kept only in klID, and kl stays 0 until compile or execute
	 * resolves it; otherwise the long is cast to an int index.
	 */
	public ShowInfo(Menus n, long k_ID, boolean abslink) { type = n; if(abslink) klID = k_ID; else kl = (int)k_ID; absoluteLink = abslink; }
	public ShowInfo(Menus n, int k, int du) { type = n; kl = k; rnd = du; }
	public ShowInfo(Menus n, int k, int du, int a1, int a2) { type = n; kl = k; rnd = du; arg1 = a1; arg2 = a2; }
	public ShowInfo(Menus n, int k, int du, int a1, int a2, int playboard, int playindx, int trickindx) { type = n; kl = k; rnd = du; arg1 = a1; arg2 = a2; bidplayboardid = playboard; bidplaybresindx = playindx; bidplaytrick = trickindx; }
	
	/**
	 * msg[1] is the key and msg[2] an integer value, while msg[0] is not read. Unknown keys are
	 * ignored, and a non-numeric value throws NumberFormatException. Choosing a new result resets
	 * the trick to -1, so replay starts before the first trick.
	 */
	public void bidPlayAlert(String[] msg)
	{
		switch(msg[1])
		{
			case "bidplaybresindx":
				bidplaybresindx = Integer.parseInt(msg[2]);
				bidplaytrick = -1;
				return;
			case "playtrick":
				bidplaytrick = Integer.parseInt(msg[2]);
				return;
			case "bidplayboardid":
				bidplayboardid = Integer.parseInt(msg[2]);
				return;
			case "mtc":
				bidplaymtc = Integer.parseInt(msg[2]);
				return;
			case "seg":
				bidplayseg = Integer.parseInt(msg[2]);
				return;
		}
	}
	
	public void closeBidPlay()
	{
		bidplaybresindx = -1;
		bidplaytrick = -1;
		bidplayboardid = -1;
		bidplaymtc = -1;
		bidplayseg = -1;
	}
	
	/**
	 * Returns null for views that isShowable rejects, so callers can drop the click.
	 */
	public static ShowInfo getByInAppClick(Menus n, int k, int du, int a1, int a2, DownloadTurnier t)
	{
		ShowInfo si = new ShowInfo(n, k, du, a1, a2);
		if(!si.isShowable(t)) return null;
		return si;
	}
	
	
	/**Vergleicht zwei ShowInfos und ermittelt mit Rückgabe einer Zahl, wie diese sich zueinander verhalten.
	 * 0=Nicht ähnlich; 1=ähnlich und Wechsel möglich; 2=ähnlich aber mit speziellem Übergang möglich (z.B. Matchresults zu collected);*/
	public int sameCategory(ShowInfo si)
	{
		// Views from different classes never match. AbrZttl paired with MtRes in the same round
		// gives 1, and AbrZttl with CollMtRes gives 2 in any round. Example: AbrZttl in round 2
		// against MtRes in round 3 fails both pair checks, the types differ, so the result is 0.
		if(kl!=si.kl) return 0;
		if(si.rnd==rnd && ((type==Menus.AbrZttl && si.type==Menus.MtRes)||(si.type==Menus.AbrZttl && type==Menus.MtRes))) return 1;
		if((type==Menus.AbrZttl && si.type==Menus.CollMtRes)||(si.type==Menus.AbrZttl && type==Menus.CollMtRes)) return 2;
		if(type!=si.type) return 0;
		// Kinds without rounds match across rounds.
		if(!type.needsRnd() && !si.type.needsRnd()) return 1;
		if(rnd==si.rnd) return 1;
		return 0;
	}
	
	public int getKlasse() { return kl; }
	public int getRunde() { return rnd; }
	public int getArg1() { return arg1; }
	public int getArg2() { return arg2; }
	public int getBidPlayBoardID() { return bidplayboardid; }
	public int getBidPlayIndx() { return bidplaybresindx; }
	public int getBidPlayTrick() { return bidplaytrick; }
	/**
	 * Only the result index is checked; the board ID or trick may be set without it.
	 */
	public boolean hasBidPlayOpen() { if(bidplaybresindx>-1) return true; else return false; }
	public Menus getMenuType() { return type; }
	
	
	/**
	 * Appends the open result's extension to the board's link; bidplaybresindx must be a valid
	 * index into b.Results.
	 */
	public String getDDSLink(Board b)
	{
		String ret = b.getDDSLink();
		if(hasBidPlayOpen()) ret += b.Results.get(bidplaybresindx).getDDSLinkExtension();
		return ret;
	}
	/**
	 * An open bid-play takes precedence over the board view, and any other view gives null.
	 */
	public String getDDSLink(DownloadTurnier t)
	{
		if(hasBidPlayOpen())
			return getDDSLink(t.Klassen.get(getKlasse()).Durchgaenge.get(getRunde()).GetBoardObject(bidplayboardid));
		else if(getMenuType()==Menus.Bzttl)
			return getDDSLink(t.Klassen.get(getKlasse()).Durchgaenge.get(getRunde()).GetBoardObject(getArg1()));
		else return null;
	}
	
	
	/**
	 * Works on the compiled copy, so resolved indexes and defaulted arguments are used; an
	 * unshowable view yields an empty string.
	 */
	public String getDescription(DownloadTurnier t, String dbvnr)
	{
		ShowInfo si = compile(t, dbvnr);
		if(si==null) return "";
		switch(si.type)
		{
			case DuRes:
				return si.type.getName() + " Dg. " + t.Klassen.get(si.kl).Durchgaenge.get(si.rnd).Nr;
			case ZwRes:
				return si.type.getName() + " Dg. " + t.Klassen.get(si.kl).Durchgaenge.get(si.rnd).Nr;
			case EndRes:
				// A positive Flag gives the round number the standings run to, a negative one the
				// round still in play, and zero means final. Example: Flag -3 gives "Stand in
				// Durchgang 3". The class name is added only when there is more than one class,
				// with "Klasse" in front of names shorter than 3 characters.
				if(t.Klassen.get(si.kl).Flag > 0)
					return "Stand nach Durchgang " + t.Klassen.get(si.kl).Flag;
				else if(t.Klassen.get(si.kl).Flag < 0)
					return "Stand in Durchgang " + Math.abs(t.Klassen.get(si.kl).Flag);
				else return "Endstand" + (t.getAnzKlassen()>1 ? ((t.Klassen.get(si.kl).Bezeichnung.length()<3 ? " Klasse " : " ") + t.Klassen.get(si.kl).Bezeichnung) : "");
			case PrvScore:
				return "Privatscore " + t.Klassen.get(si.kl).Spieler.GetByStartnr(si.arg1).GetNamenString(" - ");
			case TeamHis:
				return "Team " + t.Klassen.get(si.kl).Spieler.GetByStartnr(si.arg1).Startnr + ": " + t.Klassen.get(si.kl).Spieler.GetByStartnr(si.arg1).Teamname;
			case Bzttl:
				return "Board " + t.Klassen.get(si.kl).Durchgaenge.get(si.rnd).GetBoardObject(si.arg1).Nr;
			case Crosstable:
				// With a single designation this case breaks and falls through to the plain menu
				// name.
				if(t.Klassen.get(si.kl).Endergebnis.getBezeichnungen().size()>1) return t.Klassen.get(si.kl).Endergebnis.getBezeichnungen().get(si.arg1).Bezeichnung + " Crosstable";
				break;
			case LiveTable:
				return "Livescore Dg. " + Math.abs(t.Klassen.get(kl).Flag);
			default: break;
		}
		return si.type.getName();
	}
	
	public ShowInfo(Menus n, int k) { type = n; kl = k; }
	
	public void setKl(int k) { kl = k; }
	public void setRnd(int r) { rnd = r; }
	public void setArg1(int a) { arg1 = a; }
	public void setArg2(int a) { arg2 = a; }
	public void setBidPlayBoardID(int a) { bidplayboardid = a; }
	public void setBidPlayIndx(int a) { bidplaybresindx = a; }
	public void setBidPlayTrick(int a) { bidplaytrick = a; }
	
	public String getLink(long tID)
	{
		// Uses the class index, not its ID, together with the menu's link type.
		String ret = "https://ergebnisse.bridge-verband.de/?turid=" + tID + "&site=" + type.getLinkType() + "&kl=" + kl;
		if(type.needsRnd()) ret += "&durch=" + rnd;
		// DuRes and ZwRes always send the fixed arg 0 and 1 and ignore arg1; other kinds send arg1
		// when required or when it is set (above -1).
		if(type==Menus.DuRes) ret += "&arg=0";
		else if(type==Menus.ZwRes) ret += "&arg=1";
		else { if(type.needsArg1() || arg1>-1) ret += "&arg=" + arg1; }
		if(type.needsArg2()) ret += "&arg2=" + arg2;
		// The board view already carries its board in arg, so the board ID is added only for other
		// kinds.
		if(bidplayboardid>-1 && type!=Menus.Bzttl) ret += "&bidplayboardid="+bidplayboardid;
		if(bidplaybresindx>-1) ret += "&bidplaybresindx="+bidplaybresindx;
		if(bidplaytrick>-1) ret += "&playtrick="+bidplaytrick;
		return ret;
	}
	
	/**
	 * Resolution of the absolute form is written into this object and persists. If no class
	 * matches klID, kl keeps its old value. The round loop is skipped for a negative rnd, and an
	 * unmatched Nr leaves rnd unchanged.
	 */
	public ShowInfo compile(DownloadTurnier t, String dbvnr)
	{
		// Falls ShowInfo in absoluter Form gespeichert wurde -> übersetzen auf momentane Gegebenheiten:
		if(absoluteLink)
		{
			for(int i = 0; i < t.Klassen.size(); i++)
			{
				if(t.Klassen.get(i).ID==klID) { kl = i; break; }
			}
			for(int i = 0; i < t.Klassen.get(kl).Durchgaenge.size() && rnd>-1; i++)
			{
				if(t.Klassen.get(kl).Durchgaenge.get(i).Nr==rnd) { rnd = i; break; }
			}
			absoluteLink = false;
		}
		
		// The copy starts with arg1 -1, arg2 0 and no bid-play.
		ShowInfo si = new ShowInfo(getMenuType(), getKlasse(), getRunde());
		if(!isShowable(t)) return null;
		
		switch(getMenuType())
		{
			case PrvScore:
				// An explicit round is kept. A negative round is chosen instead: for an active or
				// paused tournament whose class has a running round (Flag < 0) it becomes that
				// round's index, otherwise round 0.
				if(getRunde()>=0) break;
				if((t.getLive()==MinTur.Status.Aktiv || t.getLive()==MinTur.Status.Pausiert) && t.Klassen.get(getKlasse()).Flag<0) si.setRnd(t.Klassen.get(getKlasse()).GetRndIndxByNr(Math.abs(t.Klassen.get(getKlasse()).Flag)));
				else si.setRnd(0);
				break;
			case TeamHis:
				break;
			case Bzttl:
				// An unset board defaults to the ID of the round's first board.
				si.setArg1((getArg1()<0 ?t.Klassen.get(kl).Durchgaenge.get(rnd).Boards.get(0).ID : getArg1()));
				return si;
			case Crosstable:
				si.setArg1(Math.max(0, getArg1()));
				return si;
			// This case returns directly, so only PrvScore and TeamHis reach the start-number step
			// below.
			default: si.setArg1(getArg1()); si.setArg2(getArg2()); return si;
		}
		
		// If arg1 is below 1, the player is looked up by dbvnr, and if that also gives a value
		// below 1, the first player's start number is used.
		int stnr = (getArg1()<1 ? t.Klassen.get(getKlasse()).Spieler.getStartNrOfDBVNr(dbvnr) : getArg1());
		si.setArg1(stnr<1?t.Klassen.get(getKlasse()).Spieler.get(0).Startnr:stnr);
		return si;
	}
	
	
	
	/**
	 * Checks run in order: pair tournaments hide team-only menus, round-based menus need at least
	 * one round, the live table is shown only while Flag < 0, and player views with an explicit
	 * start number need that player to exist. kl is used as an index, so an absolute view must be
	 * resolved first.
	 */
	public boolean isShowable(DownloadTurnier t)
	{
		if(t.getTyp().isPair() && getMenuType().isTeamOnly()) return false;
		if(getMenuType().needsRnd() && t.Klassen.get(getKlasse()).Durchgaenge.size()==0) return false;
		if(getMenuType()==Menus.LiveTable && t.Klassen.get(getKlasse()).Flag>=0) return false;
		if((getMenuType()==Menus.PrvScore||getMenuType()==Menus.TeamHis) && getArg1()!=-1 && t.Klassen.get(getKlasse()).Spieler.GetByStartnr(getArg1())==null)
			return false;
		return true;
	}
	
	public boolean shouldRefresh()
	{
		if(type!=null && type.shouldRefresh()) return true;
		return false;
	}
	
	/**
	 * Both views need the same kind and class. PrvScore swipes across rounds for one player,
	 * AbrZttl across segments of the same match and round, and Bzttl across boards of one round;
	 * all other kinds cannot swipe.
	 */
	public boolean isSwipeableFrom(ShowInfo si2)
	{
		if(si2.getMenuType()!=getMenuType() || si2.getKlasse()!=getKlasse()) return false;
		switch(getMenuType())
		{
			case PrvScore:
				if(si2.getArg1()==getArg1()) return true;
				return false;
			case AbrZttl:
				if(si2.getRunde()==getRunde() && si2.getArg1()==getArg1()) return true;
				return false;
			case Bzttl:
				if(si2.getRunde()==getRunde()) return true;
				return false;
			default: return false;
		}
	}
	
	/**
	 * Number of swipe pages: rounds for PrvScore, segments of match arg1 for AbrZttl, boards of
	 * the round for Bzttl.
	 */
	public int getSwipeElementCount(DownloadTurnier t)
	{
		switch(getMenuType())
		{
			case PrvScore: return t.Klassen.get(getKlasse()).Durchgaenge.size();
			case AbrZttl: return t.Klassen.get(getKlasse()).Durchgaenge.get(getRunde()).Matches.get(getArg1()).getSegCount();
			case Bzttl: return t.Klassen.get(getKlasse()).Durchgaenge.get(getRunde()).Boards.size();
			default: return 1;
		}
	}
	/**
	 * For Bzttl, GetBoard maps the board ID in arg1 to its position.
	 */
	public int getSwipeIndex(DownloadTurnier t)
	{
		switch(getMenuType())
		{
			case PrvScore: return getRunde();
			case AbrZttl: return getArg2();
			case Bzttl: return t.Klassen.get(getKlasse()).Durchgaenge.get(getRunde()).GetBoard(getArg1());
			default: return 0;
		}
	}
	
	/**
	 * Inverse of getSwipeIndex; a position at or beyond the page count leaves the view unchanged.
	 */
	public void manipulateToMatchSwipeIndex(DownloadTurnier t, int position)
	{
		switch(getMenuType())
		{
			case PrvScore:
				if(position<t.Klassen.get(getKlasse()).Durchgaenge.size()) setRnd(position);
				break;
			case AbrZttl:
				if(position<t.Klassen.get(getKlasse()).Durchgaenge.get(getRunde()).Matches.get(getArg1()).getSegCount()) setArg2(position);
				break;
			case Bzttl:
				if(position<t.Klassen.get(getKlasse()).Durchgaenge.get(getRunde()).Boards.size())
					setArg1(t.Klassen.get(getKlasse()).Durchgaenge.get(getRunde()).Boards.get(position).ID);
				break;
			default: break;
		}
	}
	
	/**
	 * Resolves the absolute form the same way as compile. Unlike compile, the defaults for
	 * PrvScore, TeamHis and Bzttl are written into this object.
	 */
	public HTMLInfo execute(DownloadTurnier t, String dbvnr, boolean showtricks)
	{
		// Falls ShowInfo in absoluter Form gespeichert wurde -> übersetzen auf momentane Gegebenheiten:
		if(absoluteLink)
		{
			for(int i = 0; i < t.Klassen.size(); i++)
			{
				if(t.Klassen.get(i).ID==klID) { kl = i; break; }
			}
			for(int i = 0; i < t.Klassen.get(kl).Durchgaenge.size() && rnd>-1; i++)
			{
				if(t.Klassen.get(kl).Durchgaenge.get(i).Nr==rnd) { rnd = i; break; }
			}
			absoluteLink = false;
		}
		
		HTMLInfo returnInfo = null;
		switch(getMenuType())
		{
			case DuRes:
				returnInfo = HTMLParser.GetRes(t, getKlasse(), t.Klassen.get(getKlasse()).Durchgaenge.get(getRunde()).Durchgangsergebnis);
				break;
			case ZwRes:
				returnInfo = HTMLParser.GetRes(t, getKlasse(), t.Klassen.get(getKlasse()).Durchgaenge.get(getRunde()).Zwischenstand);
				break;
			case DuButler: case DuPaarwertung:
				returnInfo = HTMLParser.GetButler(t, getKlasse(), getRunde());
				break;
			case EndRes:
				returnInfo = HTMLParser.GetRes(t, getKlasse());
				break;
			case EndButler: case EndPaarwertung:
				returnInfo = HTMLParser.GetButler(t, getKlasse());
				break;
			case PrvScore:
				// Same fallback as compile: first the dbvnr lookup, then the first player.
				if(getArg1()<1) setArg1(t.Klassen.get(getKlasse()).Spieler.getStartNrOfDBVNr(dbvnr));
				if(getArg1()<1) setArg1(t.Klassen.get(getKlasse()).Spieler.get(0).Startnr);
				returnInfo = HTMLParser.GetPrvScore(t, getKlasse(), getRunde(), getArg1(), showtricks);
				break;
			case CollMtRes:
				returnInfo = HTMLParser.GetMTRes(t, getKlasse());
				break;
			case MtRes:
				returnInfo = HTMLParser.GetMTRes(t, getKlasse(), getRunde());
				break;
			case TeamHis:
				if(getArg1()<1) setArg1(t.Klassen.get(getKlasse()).Spieler.getStartNrOfDBVNr(dbvnr));
				if(getArg1()<1) setArg1(t.Klassen.get(getKlasse()).Spieler.get(0).Startnr);
				returnInfo = HTMLParser.GetTeamHistory(t, getKlasse(), getArg1());
				break;
			case AbrZttl:
				returnInfo = HTMLParser.GetAbrZttl(t, getKlasse(), getRunde(), getArg1(), getArg2(), showtricks);
				break;
			case Dists:
				returnInfo = HTMLParser.GetVerteilungen(t, getKlasse(), getRunde(), showtricks);
				break;
			case Bzttl:
				// Board IDs below 1 are treated as unset here, whereas compile checks only for
				// values below 0.
				if(getArg1()<1) setArg1(t.Klassen.get(getKlasse()).Durchgaenge.get(getRunde()).Boards.get(0).ID);
				returnInfo = HTMLParser.GetBrdZttl(t, getKlasse(), getRunde(), getArg1(), dbvnr, showtricks);
				break;
			case TurInfo:
				returnInfo = HTMLParser.GetTurInfo(t);
				break;
			case Crosstable:
				returnInfo = HTMLParser.GetCrosstable(t, getKlasse(), Math.max(getArg1(), 0));
				break;
			case PlyList:
				returnInfo = HTMLParser.getPlayerList(t, getKlasse());
				break;
			case LiveTable:
				returnInfo = HTMLParser.getLiveView(t, getKlasse());
				break;
			// Unknown kinds return before any bid-play handling.
			default:
				return null;
		}
		// The start string is attached only for an open result, and only in the board view or when
		// a positive board ID is known.
		if(bidplaybresindx>-1 && (getMenuType()==Menus.Bzttl || bidplayboardid>0))
		{
			if(getMenuType()==Menus.Bzttl)
			{
				bidplayboardid = getArg1();
				Durchgang dTemp = t.Klassen.get(getKlasse()).Durchgaenge.get(getRunde());
				// getMtcIndx finds the match that holds the result; at -1, bidplayseg keeps its
				// previous value.
				bidplaymtc = dTemp.Matches.getMtcIndx(dTemp.GetBoardObject(bidplayboardid).Results.get(bidplaybresindx));
				if(bidplaymtc>-1) bidplayseg = dTemp.Matches.get(bidplaymtc).getSegForBoardID(bidplayboardid);
			}
			else
			{
				// Outside the board view, arg1 and arg2 are taken as the match index and segment.
				bidplaymtc = getArg1();
				bidplayseg = getArg2();
			}
			// Seven comma-separated values in fixed order: class, round, board ID, result index,
			// match, segment, trick. Example: "0,2,17,3,1,0,-1" means no trick is chosen yet.
			returnInfo.setBidPlayStart(""+kl+","+rnd+","+bidplayboardid+","+bidplaybresindx+","+bidplaymtc+","+bidplayseg+","+bidplaytrick);
		}
		return returnInfo;
		
	}
	
	
	@Override
	public String toString()
	{
		// Leaves out klID and all bid-play fields.
		return type.toString() + " " + kl + " " + rnd + " " + arg1 + " " + arg2;
	}

	/**
	 * Bid-play fields are copied only when requested; otherwise they stay -1.
	 */
	public ShowInfo copy(boolean withbidplay)
	{
		ShowInfo ret = new ShowInfo(type);
		ret.klID = klID;
		ret.absoluteLink = absoluteLink;
		ret.kl = kl;
		ret.rnd = rnd;
		ret.arg1 = arg1;
		ret.arg2 = arg2;
		if(withbidplay)
		{
			ret.bidplaybresindx = bidplaybresindx;
			ret.bidplaytrick = bidplaytrick;
			ret.bidplayboardid = bidplayboardid;
			ret.bidplaymtc = bidplaymtc;
			ret.bidplayseg = bidplayseg;
		}
		return ret;
	}
	
	public boolean equalsExceptBidPlay(ShowInfo ot)
	{
		// klID is compared too, so a view in absolute form and its resolved form are not equal.
		if(type == ot.type && klID == ot.klID && kl == ot.kl && rnd == ot.rnd && arg1 == ot.arg1 && arg2 == ot.arg2) return true;
		return false;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof ShowInfo)) return false;
		ShowInfo ot = (ShowInfo)o;
		// Full equality also requires all five bid-play fields to match.
		if(	equalsExceptBidPlay(ot) && bidplaybresindx == ot.bidplaybresindx && bidplaytrick == ot.bidplaytrick
			&& bidplayboardid == ot.bidplayboardid && bidplaymtc == ot.bidplaymtc && bidplayseg == ot.bidplayseg) return true;
		return false;
	}
}
