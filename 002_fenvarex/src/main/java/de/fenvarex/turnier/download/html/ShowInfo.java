package de.fenvarex.turnier.download.html;

import de.fenvarex.turnier.download.Board;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Durchgang;

import java.io.Serializable;

/**
 * Class to interact between HTMLGetter und HTMLParser
 * contains all information which HTMLParser file shall be show and which parameters are needed
 *
 */
public class ShowInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	// enum for all displayable topics
	private Menus type;
	private int kl;
	private int rnd = 0;
	private int arg1 = -1;
	private int arg2 = 0;
	/**
	 * -1 in the bid-play fields means not set; an index above -1 marks an open bid play.
	 */
	private int bidplaybresindx = -1;
	private int bidplaytrick = -1;
	private int bidplayboardid = -1;
	private int bidplaymtc = -1;
	private int bidplayseg = -1;
	
	/**
	 * 
	 * @param topic: Topic to show
	 */
	public ShowInfo(Menus topic){
		type=topic;
	}
	
	public ShowInfo(Menus topic,int klasse, int runde){
		type=topic;
		kl=klasse;
		rnd=runde;
	}
	
	public ShowInfo(Menus topic,int klasse, int runde, int a1, int a2){
		type=topic;
		kl=klasse;
		rnd=runde;
		arg1 = a1;
		arg2 = a2;
	}
	
	public ShowInfo(Menus topic,int klasse, int runde, int a1, int a2, int playboard, int playindx, int trickindx){
		type=topic;
		kl=klasse;
		rnd=runde;
		arg1 = a1;
		arg2 = a2;
		bidplayboardid = playboard;
		bidplaybresindx = playindx;
		bidplaytrick = trickindx;
	}

	public void bidPlayAlert(String[]msg){
		// msg[1] is the key and msg[2] the value; unknown keys are ignored and a non-numeric value
		// throws NumberFormatException.
		switch(msg[1]){
		case "playtrick":
			bidplaytrick=Integer.parseInt(msg[2]);
			break;
		case "bidplayboardid":
			bidplayboardid=Integer.parseInt(msg[2]);
			break;
		case "bidplaybresindx":
			bidplaybresindx=Integer.parseInt(msg[2]);
			// Choosing another result resets the trick to -1, so play starts again from the
			// beginning.
			bidplaytrick=-1;
			break;
		case "mtc":
			bidplaymtc=Integer.parseInt(msg[2]);
			break;
		case "seg":
			bidplayseg=Integer.parseInt(msg[2]);
			break;
		}
	}
	
	//  To execute user action "AppOnClick" without download the dbv server
	public static ShowInfo getByInAppClick(Menus topic,int klasse, int runde, int a1, int a2, DownloadTurnier t){
		ShowInfo si = new ShowInfo(topic,klasse,runde,a1,a2);
		if(!si.isShowable(t))return null;
		return si;
	}
	
	/**
	 * 
	 * @param si
	 * @return 1 = display at nearly the same position
	 *         2 = action also to do as ZTTL in MT
	 */
	public int sameCategory(ShowInfo si){
		if(kl!=si.kl)return 0;		
		// Ranking and match result of the same round count as the same place, so they are checked
		// before the type comparison below.
		if((si.rnd==rnd)&&((type==Menus.AbrZttl&&si.type==Menus.MtRes)||(si.type==Menus.AbrZttl&&type==Menus.MtRes)))return 1;
		
		if((type==Menus.AbrZttl&&si.type==Menus.CollMtRes)||(si.type==Menus.AbrZttl&&type==Menus.CollMtRes)) return 2;
		
		if(type!=si.type)return 0;
		
		// When neither topic uses a round, a different round does not matter.
		if((!type.needsRnd())&&(!(si.type.needsRnd())))return 1;

		if(rnd==si.rnd)return 1;
		
		return 0;
	}
	
	/**
	 * 
	 * @return Klasse
	 */
	public int getKlasse(){
		return kl;
	}
	
	/**
	 * 
	 * @return current Runde
	 */
	public int getRunde(){
		return rnd;
	}
	
	/**
	 * 
	 * @return Argument 1, that is relevant for the current topic
	 */
	public int getArg1(){
		return arg1;
	}
	
	/**
	 * 
	 * @return Argument 2, that is relevant for the current topic
	 */
	public int getArg2(){
		return arg2;
	}
	
	public int getBidPlayBoardID(){
		return bidplayboardid;
	}

	public int getBidPlayIndx(){
		return bidplaybresindx;
	}

	public int getBidPlayTrick(){
		return bidplaytrick;
	}
	
	public boolean hasBidPlayOpen(){
		if(bidplaybresindx>-1)return true; 
		return false;
	}

	/**
	 * 
	 * @return null wenn erzeugter ShowInfo nicht restored werden kann
	 */
	public ShowInfo compile(DownloadTurnier t, String dbvnr){
		// The copy keeps only topic, class, round and arguments; its bid-play fields stay at -1.
		ShowInfo si = new ShowInfo(getMenuType(),getKlasse(),getRunde());
		if(!this.isShowable(t))return null;
		switch(getMenuType()){
		case PrvScore:
		case TeamHis:
			int stnr = getArg1();
			// Start number fallback: the given arg1 if at least 1, else the one of dbvnr, else the
			// first player of the class.
			if(stnr<1)stnr = t.Klassen.get(getKlasse()).Spieler.getStartNrOfDBVNr(dbvnr);
			si.setArg1((stnr<1)?t.Klassen.get(getKlasse()).Spieler.get(0).Startnr:stnr);
			break;
		case Bzttl:
			// A negative arg1 falls back to the first board of the round.
			si.setArg1((getArg1()<0)?t.Klassen.get(kl).Durchgaenge.get(rnd).Boards.get(0).ID:getArg1());
			break;
		default:
			si.setArg1(getArg1());
			si.setArg2(getArg2());
			break;
		}
		return si;
	}
	
	/**
	 * get Type of Menu
	 * @return
	 */
	public Menus getMenuType(){
		return type;
	}
	
	/**
	 * build the HTML page for the current topic
	 * @param t
	 * @param dbvnr
	 * @param showtricks
	 * @return
	 */
	public HTMLInfo execute(DownloadTurnier t, String dbvnr,boolean showtricks){	
		HTMLInfo returnInfo = null;
		switch(getMenuType()){
		case DuRes:		
			returnInfo = HTMLParser.GetRes(t,getKlasse(), t.Klassen.get(getKlasse()).Durchgaenge.get(getRunde()).Durchgangsergebnis);
			break;
		case ZwRes:
			returnInfo = HTMLParser.GetRes(t,getKlasse(), t.Klassen.get(getKlasse()).Durchgaenge.get(getRunde()).Zwischenstand);
			break;
		case DuButler:
		case DuPaarwertung:
			returnInfo = HTMLParser.GetButler(t,this.getKlasse(),this.getRunde());
			break;
		case EndRes:	
			returnInfo = HTMLParser.GetRes(t,getKlasse());
			break;
		case EndButler:
		case EndPaarwertung:
			returnInfo = HTMLParser.GetButler(t,this.getKlasse());
			break;
		case PrvScore:
			// This changes arg1 of this instance, so later links and descriptions use the resolved
			// start number.
			if(getArg1()<1)this.setArg1(t.Klassen.get(getKlasse()).Spieler.getStartNrOfDBVNr(dbvnr));
			if(getArg1()<1)this.setArg1(t.Klassen.get(getKlasse()).Spieler.get(0).Startnr);
			returnInfo = HTMLParser.GetPrvScore(t,kl,getRunde(),getArg1(),showtricks);	
			break;
		case CollMtRes:
			returnInfo = HTMLParser.GetMTRes(t,getKlasse());	
			break;
		case MtRes:
			returnInfo = HTMLParser.GetMTRes(t,this.getKlasse(),getRunde());	
			break;
		case TeamHis:
			if(getArg1()<1)this.setArg1(t.Klassen.get(getKlasse()).Spieler.getStartNrOfDBVNr(dbvnr));
			if(getArg1()<1)this.setArg1(t.Klassen.get(getKlasse()).Spieler.get(0).Startnr);
			returnInfo = HTMLParser.GetTeamHistory(t,this.getKlasse(),getArg1());	
			break;
		case AbrZttl:
			returnInfo = HTMLParser.GetAbrZttl(t,getKlasse(),getRunde(),getArg1(),getArg2(),showtricks);	
			break;
		case Dists:
			returnInfo = HTMLParser.GetVerteilungen(t,getKlasse(),getRunde(),showtricks);	
			break;
		case Bzttl:
			if(getArg1()<1)this.setArg1(t.Klassen.get(getKlasse()).Durchgaenge.get(getRunde()).Boards.get(0).ID);
			returnInfo = HTMLParser.GetBrdZttl(t,this.getKlasse(),getRunde(),this.getArg1(),dbvnr,showtricks);
			break;
		case PlyList:
			returnInfo = HTMLParser.getPlayerList(t,this.getKlasse());
			break;
		case TurInfo:
			returnInfo = HTMLParser.GetTurInfo(t);
			break;
		case Crosstable:
			returnInfo = HTMLParser.GetCrosstable(t,this.getKlasse());
			break;
		default:
			return null;
		}
		// A bid-play start string is built only when a result index is open and either the board
		// view is shown or a board id was set. Its layout is
		// kl,rnd,board,resultindex,match,segment,trick, e.g. class 0, round 2, board 5, result 3,
		// match 1, segment 0, no trick gives "0,2,5,3,1,0,-1".
		if(bidplaybresindx>-1&&(getMenuType()==Menus.Bzttl||bidplayboardid>0)){
			if(getMenuType()==Menus.Bzttl){
				bidplayboardid = getArg1();
				Durchgang dTemp = t.Klassen.get(getKlasse()).Durchgaenge.get(getRunde());
				// The match index comes from the selected result of the board; a result not found
				// in any match leaves it at -1, so the segment lookup is skipped.
				bidplaymtc = dTemp.Matches.getMtcIndx(dTemp.GetBoardObject(bidplayboardid).Results.get(bidplaybresindx));
				
				if(bidplaymtc>-1)
					bidplayseg = dTemp.Matches.get(bidplaymtc).getSegForBoardID(bidplayboardid);
			} else {
				// Outside the board view, arg1 and arg2 are taken as match index and segment.
				bidplaymtc=getArg1();
				bidplayseg=getArg2();
			}
			returnInfo.setBidPlayStart(new StringBuilder().append(kl).append(",").append(rnd).append(",")
					.append(bidplayboardid).append(",").append(bidplaybresindx).append(",").append(bidplaymtc).append(",")
					.append(bidplayseg).append(",").append(bidplaytrick).toString());
		}
		return returnInfo;
	}

	/**
	 * check weather this topic is available with given Parameters
	 * @param t
	 * @return
	 */
	public boolean isShowable(DownloadTurnier t){
		// Pair tournaments cannot show team-only topics, and round topics need at least one
		// Durchgang.
		if(t.getTyp().isPair()&&getMenuType().isTeamOnly())return false;
		if(getMenuType().needsRnd()){
			if(t.Klassen.get(getKlasse()).Durchgaenge.size()==0) return false;
		}
		// arg1 of -1 means no player chosen and passes; any other value must be an existing start
		// number.
		if((getMenuType()==Menus.PrvScore||getMenuType()==Menus.TeamHis)&&getArg1()!=-1&&(t.Klassen.get(this.getKlasse()).Spieler.GetByStartnr(getArg1())==null))return false;
		
		return true;
	}
	
	public String getDDSLink(Board b){
		String ret = b.getDDSLink();
		if(hasBidPlayOpen())ret+=b.Results.get(bidplaybresindx).getDDSLinkExtension();
		return ret;
	}
	
	public String getDDSLink(DownloadTurnier t){
		// An open bid play selects its own board before the board view's arg1; other topics give
		// null.
		if(hasBidPlayOpen())return getDDSLink(t.Klassen.get(this.getKlasse()).Durchgaenge.get(this.getRunde()).GetBoardObject(bidplayboardid));
		if(this.getMenuType()==Menus.Bzttl)return getDDSLink(t.Klassen.get(this.getKlasse()).Durchgaenge.get(this.getRunde()).GetBoardObject(this.getArg1()));
		return null;
	}

	/**
	 * 
	 * @return the description of this Menu as Menus Description, if necessary extended by Parameters
	 */
	public String getDescription(DownloadTurnier t, String dbvnr){
		ShowInfo si = compile(t,dbvnr);
		if(si==null)
			return "";
		switch(si.type){
		case DuRes:
			return  si.type.getName()+" Runde "+((Durchgang)t.Klassen.get(si.kl).Durchgaenge.get(si.rnd)).Nr;
		case ZwRes:
			return si.type.getName()+" nach Runde "+((Durchgang)t.Klassen.get(si.kl).Durchgaenge.get(si.rnd)).Nr;
		case EndRes:
			if(t.Klassen.get(si.kl).Flag>0)
				return "Stand nach Runde "+t.Klassen.get(si.kl).Flag;
			// Class names shorter than 3 characters get the word "Klasse", e.g. "A" gives
			// "Endstand Klasse A"; the name is only added with more than one class.
			return "Endstand"+((t.getAnzKlassen()>1)?((t.Klassen.get(si.kl).Bezeichnung.length()<3)?" Klasse ":" ")+t.Klassen.get(si.kl).Bezeichnung:"");
		case PrvScore:
			return "Privatscore "+t.Klassen.get(si.kl).Spieler.GetByStartnr(si.arg1).GetNamenString(" - ");
		case TeamHis:
			return "Team "+t.Klassen.get(si.kl).Spieler.GetByStartnr(si.arg1).Startnr+": "+t.Klassen.get(si.kl).Spieler.GetByStartnr(si.arg1).Teamname;
		case Bzttl:
			return "Board "+t.Klassen.get(si.kl).Durchgaenge.get(si.rnd).GetBoardObject(si.arg1).Nr;
		default:
			return si.type.getName();
		}
	}
	
	/**
	 * update current class (affects the current topic)
	 * @param k
	 */
	public void setKl(int k){
		kl=k;
	}

	/**
	 * update current rnd (affects the current topic)
	 * @param r
	 */
	public void setRnd(int r){
		rnd=r;
	}

	/**
	 * update arg1 (affects the current topic)
	 * @param a
	 */
	public void setArg1(int a){
		arg1=a;
	}

	/**
	 * update arg2 (affects the current topic)
	 * @param a
	 */
	public void setArg2(int a){
		arg2=a;
	}
	
	public void setBidPlayBoardID(int a){
		bidplayboardid=a;
	}

	public void setBidPlayIndx(int a){
		bidplaybresindx=a;
	}

	public void setBidPlayTrick(int a){
		bidplaytrick=a;
	}

	/**
	 * 
	 * @param topic
	 * @param i
	 */
	public ShowInfo(Menus topic,int i){
		type=topic;
		kl=i;
	}
	
	/**
	 * get modified URL string to show all information to current state of ShowInfo
	 * @param tID
	 * @return
	 */
	public String getLink(long tID){		
		String ret="https://results.example/?turid="+tID+"&site="+type.getLinkType()+ "&kl=" + kl;	
		if(type.needsRnd()) ret+="&durch="+rnd;
		// DuRes and ZwRes send fixed arg values 0 and 1 instead of arg1.
		if(type==Menus.DuRes)ret+="&arg=0";
		else if(type==Menus.ZwRes)ret+="&arg=1";
		else if(type.needsArg1()||(arg1>-1)) ret+="&arg="+arg1;
		if(type.needsArg2()) ret+="&arg2="+arg2;
		// The board view already carries its board in arg, so bidplayboardid is left out. These
		// parameter names match the keys read in bidPlayAlert.
		if(bidplayboardid>-1&&type!=Menus.Bzttl)ret+="&bidplayboardid="+bidplayboardid;
		if(bidplaybresindx>-1)ret+="&bidplaybresindx="+bidplaybresindx;
		if(bidplaytrick>-1)ret+="&playtrick="+bidplaytrick;
		
		return ret;
	}
	
	/**
	 * for debug return a String with type, class, round and both arguments of this ShowInfo
	 * @return
	 */
	@Override
	public String toString(){
		return type.toString()+" "+kl+" "+rnd+" "+arg1+" "+arg2;
	}
	
}
