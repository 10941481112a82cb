/*
 * Holds a tournament downloaded from a server as a list of classes (Klassen) and tournament
 * directors, and turns it into JSON, an upload line and a saved-ID string. Initialize reads tagged
 * text lines up to an END line, collecting records by tag. initRawContent then attaches those
 * records to classes by class ID and round number, sorts the classes and, if requested, removes
 * unusable ones. For team tournaments, sorting also applies the CP rule across all classes.
 * getClassesWithTeam builds a team's round-by-round history, split into two arrays.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.DBVClient;
import de.fenvarex.DBVError;
import de.fenvarex.DBVLogable;
import de.fenvarex.MinTur;
import de.fenvarex.turnier.Turnier;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Hauptklasse für das Turnier. Alle anderen klassen von hier aus aufrufbar
 *
 */
public class DownloadTurnier extends Turnier implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Ein Eintrag im Matchverlauf einer Mannschaft (Klasse, Durchgang, Strafpunkte und Match)
	 *
	 */
	public class TeamMatchHistory implements Comparable<TeamMatchHistory> {
		/**
		 * klindx is an index into Klassen, rndindx an index into that class's Durchgaenge, and
		 * rndnr the round number used for ordering.
		 */
		public int klindx;
		public int rndindx;
		public int rndnr;
		public Strafpunkte[] Bye, Bonus, Pen;
		public Match m;
		public TeamMatchHistory(int kl, int r, int rn, Strafpunkte[] b, Strafpunkte[] bo, Strafpunkte[] p, Match ma){
			klindx=kl;rndindx=r;rndnr=rn;Bye=b;Bonus=bo;Pen=p;m=ma;
		}
		@Override
		public int compareTo(TeamMatchHistory rnd1) {
			// Orders entries by ascending round number, so Collections.sort puts a history in
			// playing order.
			return this.rndnr-rnd1.rndnr;
		}
	}

	/**
	 * Liste der Klassen
	 */
	public List<Klasse> Klassen;
	
	/**
	 * Liste der Directors
	 */
	public List<Director> Directors;
	
	/**
	 * Name des ausrichtenden Vereins, falls abweichend gesetzt
	 */
	private String Clubname=null;

	/**
	 * Set by initialize only after the server returned at least one line.
	 */
	public boolean initialized=false;
	
	/**
	 * Returned by initialize(boolean) as its result after a successful load; no code in this class
	 * changes it.
	 */
	public boolean allowed=true;

	public DownloadTurnier(long id){
		Klassen=new ArrayList<Klasse>();
		Directors=new ArrayList<Director>();
		ID=id;
	}

	/**
	 * ID keeps whatever default Turnier gives it until InitIDs or a subclass sets it.
	 */
	public DownloadTurnier(){
		Klassen=new ArrayList<Klasse>();
		Directors=new ArrayList<Director>();
	}
	/**
	 * Initialisiere ein Turnier durch ein MinTur Objekt.
	 * @param t 
	 * @return
	 */
	public static DownloadTurnier initByMinTur(MinTur t){
		DownloadTurnier ret=DBVDownloadClient.GetTur(t.getID(), true);
		return ret;
	}

	/**
	 * A status of 0 is replaced by 1 when there are no classes. For example, GetJSON(0) on an
	 * empty tournament yields "Status":1, while any other status passes through unchanged.
	 */
	public String GetJSON(int status){
		String ret="";
		if(status==0){
			status=(Klassen.isEmpty()?1:0);
		}
		ret+="{\"Status\":"+status+
				",\"Name\":\""+DBVClient.escapeJSON(Name)+
				"\", \"Datum\":\""+getDatum()+
				"\", \"Live\":"+Live.getIntVal()+
				", \"Club\":"+Club+
				",\"Clubname\":\""+DBVClient.escapeJSON(getClubname())+
				"\",\"AnzKlassen\":"+anzKlassen+
				",\"ID\":"+ID+
				",\"Seclvl\":"+seclvl.getByte()+
				",\"Tage\":"+tage+
				",\"Ebene\":\""+Ebene.ordinal()+
				"\",\"Typ\":\""+Typ.toString()+
				"\",\"Uploader\":\""+DBVClient.escapeJSON(Uploader)+"\","+
				(lastchange==null?"":"\"lastchange\":\""+getLastChange()+"\",")+
				"\"Directors\":[";
		// Each director is followed by a comma, and the next line strips the last one so the array
		// stays valid JSON.
		for (Director d:Directors){
			ret+=(d.getJSON())+",";
		}
		if(!Directors.isEmpty())ret=ret.substring(0, ret.length()-1);
		ret+="],\"Klassen\":[";
		// When the list is empty the brackets are written directly, because there is no trailing
		// comma to strip.
		if(!Klassen.isEmpty()){
			for (Klasse k:Klassen){
				ret+=(k.GetJSON())+",";
			}
			ret=ret.substring(0, ret.length()-1)+"]";
		}else{
			ret+="]";
		}
		return ret+"}";
	}

	@Override
	public String getClubname(){
		// A club name set through setClubname takes precedence over the inherited one.
		if(Clubname!=null)return Clubname;
		return super.getClubname();
	}
	/**
	 * Setzt den Namen des ausrichtenden Vereins
	 * @param c
	 */
	public void setClubname(String c){
		this.Clubname=c;
	}

	/**
	 * Überprüft die aus der Datenbank geladenen Turnierdaten auf Validität und ob diese vollständig sind.
	 * @return
	 */
	public boolean checkIfTurOK(){
		// A tournament without classes counts as incomplete, and a single unusable class rejects
		// the whole tournament.
		if(Klassen.size()==0)return false;
		for (Klasse k:Klassen){
			if(!k.isUsable()){
				return false;
			}
		}
		return true;
	}

	public boolean initialize(){
		return initialize(true);
	}

	/**
	 * Lädt das Turnier vom Server und initialisiert es.
	 * 
	 * 
	 */
	public boolean initialize(boolean cleanup){
		// If the server returns no lines, the result is false and initialized stays false.
		List<String> te=DBVDownloadClient.LoadTur(ID);
		if(te.size()>0){
			this.Initialize(te,cleanup);
			initialized=true;
			return allowed;
		}
		return false;
	}

	public void initIndex(){
		// Loads without cleanup, so classes that fail isUsable are kept.
		Initialize(DBVDownloadClient.LoadTurIndex(ID), false);
	}

	/**
	 * Gibt die Klasse mit der Klassennummer <b>nr</b> zurück
	 * @param nr Klassennummer
	 * @return Klasse mit der Klassennummer oder null
	 */
	public Klasse getKlasseByNr(int nr){
		// Returns the first class with that number, or null.
		for(Klasse k:Klassen){
			if(k.Nr==nr)return k;
		}
		return null;
	}

	/**
	 * Setzt ein Klassen-Objekt in das Download-Turnier ein
	 * @param kl Klassen-Objekt
	 */
	public void setKlasse(Klasse kl) {
		// Replaces the first class with the same number. Otherwise appends, so numbers stay unique
		// when only this method is used.
		for(int i=0;i<Klassen.size();i++){
			if(Klassen.get(i).Nr==kl.Nr){
				Klassen.set(i, kl);
				return;
			}
		}
		Klassen.add(kl);

	}

	/**
	 * Sortiert die Klassen innerhalb des Turniers. Wird auch beim Init bereits durchgeführt.
	 */
	public void SortClasses(){
		Collections.sort(Klassen,new Comparator<Klasse>() {
			public int compare(Klasse arg0, Klasse arg1) {
				// Classes numbered 0 sort last and the rest ascend by number. For example, numbers
				// [2,0,1] become [1,2,0].
				if(arg0.Nr<arg1.Nr && arg0.Nr!=0 || arg1.Nr==0){
					return -1;
				}
				return 1;
			}
		});

		// CP bei Mannschaften: Pro Spieler muss bei mehr als der Hälfte der Boards gespielt worden sein.
		if(getTyp()==MinTur.Art.TEAM){
			// The same start number can appear in several classes. The list makes sure each team's
			// CP check runs once over all of them.
			List<Integer> teamnrn = new ArrayList<>(); //Liste von bereits überprüften Mannschaften
			for(Klasse k:Klassen){
				for(TeilnehmerUnit tu:k.Spieler){
					if(!teamnrn.contains(tu.Startnr) && tu.shouldCheckCP()){
						checkCPforTeam(tu.Startnr);
						teamnrn.add(tu.Startnr);
					}
				}
			}
		}

	}

	/**
	 * Überprüft ob das Team die CPRegel erfüllt oder nicht
	 * @param teamnr
	 */
	private void checkCPforTeam(int teamnr) {
		// Sums the team's boards and each player position's boards over every class the team
		// appears in. There is room for eight positions.
		int boards=0;
		int[] spielerbrds = new int[8];
		for(Klasse k:Klassen){
			TeilnehmerUnit tu = k.Spieler.GetByStartnr(teamnr);
			if(tu==null)continue;
			boards+=tu.brdcount;
			for(int i=0;i<tu.Spieler.size();i++){
				spielerbrds[i]+=tu.Spieler.get(i).brdcount;
			}
		}
		//nun vergleichen ob einer von den Spieler mehr als 50 prozent der Boards hatte
		boolean [] cpallow = new boolean[8];
		if(boards>0){
			for(int i=0;i<8;i++){
				// The share is rounded to two decimals half-up and must be strictly above 0.5. For
				// example, 11/20 gives 0.55 (allowed), 10/20 gives 0.50 (not allowed), and 101/200
				// gives 0.505, which rounds to 0.51 (allowed).
				BigDecimal percent = BigDecimal.valueOf(spielerbrds[i]).divide(BigDecimal.valueOf(boards),2, RoundingMode.HALF_UP);
				cpallow[i] = percent.doubleValue() > 0.5; 
			}
		}else{
			// With no recorded boards, no player loses CP.
			cpallow = new boolean[]{true,true,true,true,true,true,true,true};
		}
		//Nun die Information an alle TeilnehmerInfos weitergeben
		for(int kindx=0;kindx<Klassen.size();kindx++){
			Klasse k = Klassen.get(kindx);
			int indx = k.Spieler.GetIndexOfStartnr(teamnr);
			if(indx>=0){
				TeilnehmerUnit tu = k.Spieler.get(indx);
				// Only units that ask for the check and non-empty player slots have their CP set
				// to "0".
				if(tu.shouldCheckCP()){
					for(int i=0;i<tu.Spieler.size();i++){
						if(!cpallow[i] && !tu.Spieler.get(i).isEmpty()){
							tu.Spieler.get(i).CP="0";
						}
					}
				}
				k.Spieler.set(indx, tu);
				Klassen.set(kindx,k);
			}
		}
	}

	public void CleanUp(){
		for(int i=0;i<Klassen.size();i++){
			Klasse k=Klassen.get(i);
			k.clean();
			// Unusable classes are removed unless the tournament status is Error. The i-- keeps
			// the loop on the element that moved into the removed slot.
			if(!k.isUsable() && Live!=MinTur.Status.Error){
				Klassen.remove(i);
				i--;
			}else Klassen.set(i, k);
		}
	}


	/**
	 * Returns an empty array when no director has that class number.
	 */
	public Director[] getForClass(int nr){
		List<Director> ret=new ArrayList<Director>();
		for(Director d:Directors){
			if(d.clnr==nr)ret.add(d);
		}
		return ret.toArray(new Director[0]);
	}



	/**
	 * Liest die Zeilen des Turniers bis "END" ein und verteilt sie auf die Klassen
	 * @param initarr
	 * @param cleanup 
	 */
	public DBVLogable[] Initialize(List<String> initarr, boolean cleanup){
		// Consumes initarr from the front. The list must contain a line starting with END, because
		// each pass reads element 0 after removing the previous one.
		List<DBVLogable> logs = new ArrayList<>();
		String cur="";
		cur=initarr.get(0);
		List<Durchgang> rnd=new ArrayList<Durchgang>();
		List<Board> dea=new ArrayList<Board>();
		List<Boardergebnis> boa=new ArrayList<Boardergebnis>();
		List<TeamInfo> tea=new ArrayList<TeamInfo>();
		List<TeilnehmerUnit> ply=new ArrayList<TeilnehmerUnit>();
		List<Turnierergebnis> res=new ArrayList<Turnierergebnis>();
		List<Strafpunkte> pen=new ArrayList<Strafpunkte>();
		List<Match> mtc=new ArrayList<Match>();
		List<Segment> seg=new ArrayList<Segment>();
		List<Bidding> bid=new ArrayList<Bidding>();
		List<CardPlay> cardplays=new ArrayList<CardPlay>();
		while(!cur.startsWith("END")){
			initarr.remove(0);
			try{
				// The tag is the first whitespace-separated token. TL and CLS lines go straight
				// into Directors and Klassen, and any unknown tag is treated as a tournament
				// property.
				switch(cur.split("\\s")[0]){
				case "CAR": cardplays.add(CardPlay.getByDownload(cur)); break;
				case "SEG": seg.add(Segment.getByDownload(cur)); break;
				case "TEA": tea.add(TeamInfo.getByDownload(cur)); break;
				case "PLY": ply.add(TeilnehmerUnit.getByDownload(cur)); break;
				case "RES": res.add(Turnierergebnis.getByDownload(cur)); break;
				case "BID": bid.add(Bidding.getByDownload(cur)); break;
				case "PEN": pen.add(Strafpunkte.getByDownload(cur)); break;
				case "RND": rnd.add(Durchgang.getByDownload(cur)); break;
				case "DEA": dea.add(Board.getByDownload(cur)); break;
				case "BOA": boa.add(Boardergebnis.getByDownload(cur)); break;
				case "MTC": mtc.add(Match.getByDownload(cur)); break;
				case "TL": Directors.add(Director.getByDownload(cur)); break;
				case "CLS": Klassen.add(Klasse.getByDownload(cur)); break;
				default: setPropertyByDownload(cur); break;
				}
			}catch(Exception e){
				DBVLogable l = new DBVLogable(DBVError.ErrorType.LOADERROR,e, getID());
				l.usermessage=cur;
				logs.add(l);
			}
			cur=initarr.get(0);
		}
		// Records can come before or after their class line, because they are only attached once
		// every line has been read.
		logs.addAll(Arrays.asList(initRawContent(rnd, dea, boa, tea, ply, res, pen, mtc, seg, bid,cardplays,cleanup)));
		return logs.toArray(new DBVLogable[0]);
	}



	/**
	 * Initialisiert die Rawcontents des Turnier in die einzelnen Klassen
	 * @param rnd
	 * @param dea
	 * @param boa
	 * @param tea
	 * @param ply
	 * @param res
	 * @param pen
	 * @param mtc
	 * @param seg
	 * @param bid
	 * @param cardplays 
	 * @param cleanup 
	 * @return 
	 */
	protected DBVLogable[] initRawContent(List<Durchgang> rnd, List<Board> dea,
			List<Boardergebnis> boa, List<TeamInfo> tea,
			List<TeilnehmerUnit> ply, List<Turnierergebnis> res,
			List<Strafpunkte> pen, List<Match> mtc, List<Segment> seg,
			List<Bidding> bid, List<CardPlay> cardplays, boolean cleanup) {
		// Records are matched to a class by class ID, not by class number. Each matched record is
		// removed from its input list so it is attached at most once, and records with no matching
		// class are left behind.
		List<DBVLogable>logs = new ArrayList<>();
		for(int k=0;k<Klassen.size();k++){
			try{
				Klasse kt=Klassen.get(k);
				for(int p=0;p<ply.size();p++){
					TeilnehmerUnit pt=ply.get(p);
					if(pt.Klasse==kt.ID){
						for(TeamInfo t:tea){
							// Team info is matched by class and start number. The break after
							// removing is required, since continuing the for-each over the
							// modified list would throw ConcurrentModificationException.
							if(t.Klasse==pt.Klasse && t.StartNr==pt.Startnr){
								pt.Info=t;
								tea.remove(t);
								break;
							}
						}
						kt.Spieler.add(pt);
						ply.remove(p);
						// Stepping back compensates for the shift caused by the removal, so the
						// next entry is not skipped. The same pattern repeats in the loops below.
						p--;
					}
				}
				for(int d=0;d<rnd.size();d++){
					if(rnd.get(d).Klasse==kt.ID){
						Durchgang dt=rnd.get(d);
						for(int p=0;p<pen.size();p++){
							Strafpunkte pt=pen.get(p);
							if(pt.Klasse==kt.ID && pt.Durchgang==dt.Nr){
								dt.Strafe.add(pt);
								pen.remove(p);
								p--;
							}
						}
						for(int de=0;de<dea.size();de++){
							Board det=dea.get(de);
							if(det.Klasse==kt.ID && det.Durchgang==dt.Nr){
								dt.Boards.add(det);
								dea.remove(de);
								de--;
							}
						}
						for(int b=0;b<boa.size();b++){
							Boardergebnis bt=boa.get(b);
							if(bt.Klasse==kt.ID&& bt.Durchgang==dt.Nr){
								dt.Boardergebnisse.add(bt);
								boa.remove(b);
								b--;
							}
						}
						for(int m=0;m<mtc.size();m++){
							Match mt=mtc.get(m);
							// Matches are linked through their Rnd field, while the other record
							// types use Durchgang.
							if(mt.Klasse==kt.ID&& mt.Rnd==dt.Nr){
								dt.Matches.add(mt);
								mtc.remove(m);
								m--;
							}
						}
						for(int s=0;s<seg.size();s++){
							Segment st=seg.get(s);
							if(st.Klasse==kt.ID&& st.Durchgang==dt.Nr){
								dt.Segmente.add(st);
								seg.remove(s);
								s--;
							}
						}
						for(int b=0;b<bid.size();b++){
							Bidding bd=bid.get(b);
							if(bd.Klasse==kt.ID&& bd.Durchgang==dt.Nr){
								dt.Reizungen.add(bd);
								bid.remove(b);
								b--;
							}
						}
						for(int b=0;b<cardplays.size();b++){
							CardPlay bd=cardplays.get(b);
							if(bd.Klasse==kt.ID&& bd.Durchgang==dt.Nr){
								dt.Abspiele.add(bd);
								cardplays.remove(b);
								b--;
							}
						}
						// Called only after all records of the round are attached. It is given
						// whether the Live value exceeds 1 and whether the class type is a pair
						// type.
						dt.InitBoaMtc(Live.getIntVal()>1,kt.getType().isPair());
						kt.Durchgaenge.add(dt);
						rnd.remove(d);
						d--;
					}
				}
				// A fresh list, so results from an earlier initialization are not carried over.
				kt.rawErg = new ArrayList<>();
				for(int e=0;e<res.size();e++){
					Turnierergebnis tr = res.get(e);
					if(tr.Klasse==kt.ID){
						kt.rawErg.add(tr);
						res.remove(e);
						e--;
					}
				}
				kt.SortSpieler();
				kt.SortDurchgaenge();
				kt.SortResults();
				kt.AnalyseMtcTeam();
				kt.hasCarryOver();
				Klassen.set(k, kt);
			}catch(Exception e){
				e.printStackTrace();
				Klassen.remove(k);
				k--;
				DBVLogable dl = new DBVLogable(DBVError.ErrorType.LOADERROR,e,getID());
				dl.turnierID=getID();
				logs.add(dl);
			}
		}
		// Runs only after every class is filled, because the CP check in SortClasses reads players
		// from all classes.
		SortClasses();
		if(cleanup)CleanUp();
		return logs.toArray(new DBVLogable[0]);
	}

	public String getUploadString(){
		// Space-separated fields with the name in quotes, in this order: ID, name, club, SQL date,
		// days, type, level ordinal, class count, flag, Live value, security byte.
		String ret="TUR "+ID+" \""+Name+"\" "+Club+" "+
				getSQLDatum()+" "+tage+" ";
		ret+=(Typ.toString()+" ");
		ret+=Ebene.ordinal()+" "+anzKlassen+" ";
		ret+=(flag+" "+Live.getIntVal()+" "+
				seclvl.getByte());
		return ret;
	}

	/**
	 * Reads the format written by GetSaveIDString. For example, "T:42;1:100;2:101;" sets ID 42 and
	 * gives classes 1 and 2 the IDs 100 and 101. Every class number listed must already exist in
	 * Klassen.
	 */
	public void InitIDs(String SavedIDs){
		String[] spl=SavedIDs.split(";");
		ID=Long.parseLong(spl[0].split(":")[1]);
		for(int i=1;i<spl.length;i++){
			Klasse k=getKlasseByNr(Integer.parseInt(spl[i].split(":")[0]));
			k.Turnier=ID;
			k.ID=Long.parseLong(spl[i].split(":")[1]);
			setKlasse(k);
		}
	}

	public String GetSaveIDString(){
		// The trailing semicolon does no harm in InitIDs, since String.split drops trailing empty
		// strings.
		String ret="T:"+ID+";";
		for (Klasse k:Klassen){
			ret+=(k.Nr+":"+k.ID+";");
		}
		return ret;
	}

	/**
	 * startkl is an index into Klassen, not a class number. index0 records the position of the
	 * class numbered 0.
	 */
	public TeamMatchHistory[][] getClassesWithTeam(int startkl, int teamnr){
		int index0=-1;
		List<TeamMatchHistory> ret=new ArrayList<TeamMatchHistory>();
		for(int i=0;i<this.Klassen.size();i++){
			Klasse kte=this.Klassen.get(i);
			if(kte.Nr==0){
				index0=i;
			}else if(this.Klassen.get(startkl).Nr==0)continue;
			TeilnehmerUnit tu=kte.Spieler.GetByStartnr(teamnr);
			if(tu!=null){
				for(int d=0;d<kte.Durchgaenge.size();d++){

					Durchgang rnd=kte.Durchgaenge.get(d);
					Match[] matches=kte.Durchgaenge.get(d).Matches.GetArrayByStNr(teamnr);
					Strafpunkte[] bys=kte.Durchgaenge.get(d).GetByeForPair(tu.Startnr);
					Strafpunkte[] bos=kte.Durchgaenge.get(d).GetBonusForPair(tu.Startnr);
					Strafpunkte[] str=kte.Durchgaenge.get(d).GetPenForPair(tu.Startnr);
					// Bye, bonus and penalty entries are attached only to the round's first match,
					// so they are not counted again for later matches of the same round.
					for(int m=0;m<matches.length;m++){
						ret.add(new TeamMatchHistory(i, d, rnd.Nr, m>0?new Strafpunkte[0]:bys, m>0?new Strafpunkte[0]:bos, m>0?new Strafpunkte[0]:str, matches[m]));
					}
					// A round without a match still gets one entry with a null match, so byes and
					// penalties appear.
					if(matches.length==0){
						ret.add(new TeamMatchHistory(i, d, rnd.Nr, bys, bos, str, null));
					}
				}
			}
		}
		TeamMatchHistory[][] retarr=getRndTHist(ret,index0,startkl);
		// If the start class is number 0, or there is a single class with a non-empty first array,
		// the collected entries are moved into the second array and the first is left empty.
		if(this.Klassen.get(startkl).Nr==0|| this.Klassen.size()==1&&retarr[0].length>0)
			retarr=new TeamMatchHistory[][]{new TeamMatchHistory[0],retarr[0]};
		return retarr;
	}

	private TeamMatchHistory[][] getRndTHist(List<TeamMatchHistory> array,
			int findex, int startkl) {
		// Entries from class index findex go into the first list. When no class 0 exists (findex
		// below 0), entries from classes other than startkl are dropped. The passed list is
		// modified.
		List<TeamMatchHistory> qualilist=new ArrayList<>();
		List<TeamMatchHistory> finlist=new ArrayList<>();
		for(int i=0;i<array.size();i++){
			if(array.get(i).klindx==findex){
				qualilist.add(array.get(i));
				array.remove(i);
				i--;
			}else if(findex<0 && array.get(i).klindx!=startkl){
				//alle klassen ausser der start klasse bei finale durchsuch
				array.remove(i);
				i--;
			}
		}
		// Both lists are put in round order through TeamMatchHistory.compareTo.
		Collections.sort(qualilist);
		Collections.sort(array);
		for(int i=0;i<array.size();i++){
			finlist.add(array.get(i));
		}
		return new TeamMatchHistory[][]{qualilist.toArray(new TeamMatchHistory[0]), finlist.toArray(new TeamMatchHistory[0])};
	}

	@Override
	public void setIDForCls(int nr, long id, String complete) {
		Klasse kl = getKlasseByNr(nr);
		if(kl==null){
			// A class with that number is created if none exists, so after the call Klassen always
			// holds a class with this number and ID.
			kl = new Klasse(nr);
		}
		kl.setID(id);
		setKlasse(kl);
	}

	

}
