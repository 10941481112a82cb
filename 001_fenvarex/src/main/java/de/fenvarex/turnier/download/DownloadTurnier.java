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
 * 
 * Special Turnier-Class for the DBV-Download
 * 
 * Implements {@link Serializable}. Consider changing VersionID when implementing changes
 *
 */
public class DownloadTurnier extends Turnier implements Serializable {

	/**
	 * Serial-Version-UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Subclass for storing history of played teams down to their match
	 *
	 */
	public class TeamMatchHistory implements Comparable<TeamMatchHistory> {
		/**
		 * Class-index
		 */
		public int klindx;
		/**
		 * Round-index
		 */
		public int rndindx;
		/**
		 * Roundnumber
		 */
		public int rndnr;
		/**
		 * Array for Byes
		 */
		public Strafpunkte[] Bye;
		/**
		 * Array for Bonuses
		 */
		public Strafpunkte[] Bonus;
		/**
		 * Array for Penalties
		 */
		public Strafpunkte[] Pen;
		/**
		 * The Match this object represents
		 */
		public Match m;
		
		/**
		 * @see #klindx
		 * @see #rndindx
		 * @see #rndnr
		 * @see #Bye
		 * @see #Bonus
		 * @see #Pen
		 * @see #m
		 */
		public TeamMatchHistory(int kl,int r,int rn,Strafpunkte[] b,Strafpunkte[] bo,Strafpunkte[] p, Match ma) {
			klindx = kl;
			rndindx = r;
			rndnr = rn;
			Bye = b;
			Bonus = bo;
			Pen = p;
			m = ma;
		}
		
		@Override
		public int compareTo(TeamMatchHistory rnd1) {
			// Orders entries by ascending round number.
			return rndnr - rnd1.rndnr;
		}
		
	}
	
	/**
	 * Classes of this {@link Turnier}
	 */
	public List<Klasse> Klassen = new ArrayList<Klasse>();
	/**
	 * List of {@link Director}s, a {@link Director} may be in several Classes
	 */
	public List<Director> Directors = new ArrayList<Director>();
	/**
	 * Store only if different to the name returned by the superclass
	 */
	private String Clubname = null;
	/**
	 * If this tournament was already initialized
	 */
	public boolean initialized = false;
	/**
	 * If the user is allowed to access this tournament
	 */
	public boolean allowed = true;
	
	/**
	 * @param id Unique Turnier-ID
	 * Constructs only a basic tournament with the id, mostly for ID-List
	 */
	public DownloadTurnier(long id) {
		ID = id;
	}
	
	/**
	 * basic Constructor
	 */
	public DownloadTurnier() {
	}

	/**
	 * Initialize with a element of {@link MinTur}-array
	 * @return the DownloadTurnier
	 */
	public static DownloadTurnier initByMinTur(MinTur t) {
		return DBVDownloadClient.GetTur(t.getID(), true);
	}
	
	/**
	 * @param status Live-Value
	 * @return JSON representing this tournament
	 */
	public String GetJSON(int status) {
		String ret = "{";
		// A status of 0 is reported as 1 when there are no classes.
		if(status == 0 && Klassen.isEmpty())
			status = 1;
		ret += "\"Status\":"+status;
		ret += ",\"Name\":\""+DBVClient.escapeJSON(Name)+"\", \"Datum\":\""+getDatum()+"\", \"Live\":"+Live.getIntVal()+", \"Club\":"+Club+",\"Clubname\":\""+DBVClient.escapeJSON(getClubname())+"\",\"AnzKlassen\":"+anzKlassen+",\"ID\":"+ID+",\"Seclvl\":"+seclvl.getByte()+",\"Tage\":"+tage+",\"Ebene\":\""+Ebene.ordinal()+"\",\"Typ\":\""+Typ.toString()+"\",\"Uploader\":\""+DBVClient.escapeJSON(Uploader)+"\",";
		// The last change is written only if it is set.
		ret += (lastchange==null?"":"\"lastchange\":\""+getLastChange()+"\",");
		ret += "\"Directors\":[";
		for(Director d : Directors)
			ret += d.getJSON()+",";
		if(!Directors.isEmpty())
			ret = ret.substring(0,ret.length()-1);
		ret += "],\"Klassen\":[";
		// Without classes, the array and the object are closed here, because there is no trailing
		// comma to cut.
		if(Klassen.isEmpty()) {
			ret += "]}";
			return ret;
		}
		for(Klasse k : Klassen)
			ret += k.GetJSON()+",";
		ret = ret.substring(0, ret.length()-1)+"]}";
		return ret;
	}
	
	@Override
	public String getClubname() {
		// The stored club name takes precedence over the one from the superclass.
		if(Clubname != null)
			return Clubname;
		return super.getClubname();
	}
	/**
	 * @param c Name of the Club this tournament belongs to
	 */
	public void setClubname(String c) {
		Clubname = c;
	}
	
	/**
	 * @return the tournament can be usable
	 */
	public boolean checkIfTurOK() {
		if(Klassen.size() == 0)
			return false;
		for(Klasse k : Klassen)
			if(!k.isUsable())
				return false;
		return true;
	}
	
	/**
	 * Initialize Turnier with standard value
	 * @return if initializing was successful and this {@link Turnier} is allowed to be used
	 */
	public boolean initialize() {
		return initialize(true);
	}
	
	/**
	 * @param cleanup Sort out not usable teams and segments, define first/last times
	 * @return if initializing was successful and this {@link Turnier} is allowed to be used
	 */
	public boolean initialize(boolean cleanup) {
		List<String> te = DBVDownloadClient.LoadTur(ID);
		// An empty download means failure. After a load, initialized is set even if the user is
		// not allowed, and allowed is returned.
		if(te.size() > 0) {
			Initialize(te,cleanup);
			initialized = true;
			return allowed;
		}
		return false;
	}
	
	/**
	 * as {@link #initialize(boolean)}, but returns an array of all errors and (serious) warnings during initializing
	 * @return Array of {@link DBVLogable}, null on error
	 */
	public DBVLogable[] initializeWithLogables() {
		List<String> te = DBVDownloadClient.LoadTur(ID);
		// Unlike initialize, this does not set initialized.
		if(te.size() > 0) {
			return Initialize(te,true);
		}
		return null;
	}
	
	/**
	 * initialize only main data from the index without cleaning up
	 */
	public void initIndex() {		
		Initialize(DBVDownloadClient.LoadTurIndex(ID),false);
	}
	
	/**
	 * @param nr Number of the class to be returned
	 * @return {@link Klasse} with Number nr
	 */
	public Klasse getKlasseByNr(int nr) {
		for(int i=0;i<Klassen.size();i++) {
			if(Klassen.get(i).Nr == nr)
				return Klassen.get(i);
		}
		return null;
	}
	/**
	 * @param id turnierwide ID of class to be returned
	 * @return {@link Klasse} with corresponding ID
	 */
	public Klasse getKlasseByID(long id) {
		for(int i=0;i<Klassen.size();i++) {
			if(Klassen.get(i).ID == id)
				return Klassen.get(i);
		}
		return null;
	}
	
	/**
	 * Insert {@link Klasse} into {@link #Klassen} (overwrite if number is identical)
	 * @param kl class to add
	 */
	public void setKlasse(Klasse kl) {
		for(int i=0;i<Klassen.size();i++) {
			// A class with the same number is replaced in place, and its position is kept.
			if(Klassen.get(i).Nr == kl.Nr) {
				Klassen.set(i, kl);
				return;
			}
		}
		Klassen.add(kl);
	}
	
	/**
	 * Sort {@link Klasse}s:<br>
	 * 	- sort by number<br>
	 *  - class number 0 (Qualifikation) is last<br>
	 * For team tournaments the CP of each team are checked afterwards
	 */
	public void SortClasses() {
		Collections.sort(Klassen, new Comparator<Klasse>() {
			public int compare(Klasse o1, Klasse o2) {
				// Never returns 0. A class with Nr 0 is always placed after every other class, and
				// the rest go by ascending Nr. For example, Nr 3, 0, 1 become 1, 3, 0.
				return (o1.Nr < o2.Nr && o1.Nr != 0) || (o2.Nr == 0) ? -1 : 1;
			}
		});
		if(getTyp() == MinTur.Art.TEAM) {
			List<Integer> teamnrn = new ArrayList<>();
			for(Klasse k : Klassen) {
				for(TeilnehmerUnit tu : k.Spieler) {
					if(!teamnrn.contains(tu.Startnr) && tu.shouldCheckCP()) {
						// Each team is checked once, even if it plays in several classes, because
						// its number is recorded in teamnrn.
						checkCPforTeam(tu.Startnr);
						teamnrn.add(tu.Startnr);
					}
				}
			}
		}
	}
	/**
	 * Sets the CP of team members to "0" if they played no more than half of the team's boards
	 * @param teamnr for the Team to check
	 */
	private void checkCPforTeam(int teamnr) {
		int boards = 0;
		int[] spielerbrds = null;
		for(Klasse k : Klassen) {
			// Classes whose program starts with "pelmetra" add nothing to the board totals, but
			// the loop below still resets CP in them.
			if(k.getProgram().toLowerCase().startsWith("pelmetra"))
				continue;
			TeilnehmerUnit tu = k.Spieler.GetByStartnr(teamnr);
			if(tu == null)
				continue;
			if(spielerbrds == null) {
				// Player slots are matched by position across classes. The count array grows to
				// the largest roster seen and keeps the earlier counts.
				spielerbrds = new int[tu.Spieler.size()];
				Arrays.fill(spielerbrds, 0);
			}
			if(spielerbrds.length < tu.Spieler.size()) {
				int[] tmp = spielerbrds;
				spielerbrds = new int[tu.Spieler.size()];
				Arrays.fill(spielerbrds, 0);
				for(int i=0;i<tmp.length;i++) {
					spielerbrds[i] = tmp[i];
				}
			}
			boards += tu.brdcount;
			for(int i=0;i<tu.Spieler.size();i++) {
				spielerbrds[i] += tu.Spieler.get(i).brdcount;
			}
		}
		if(spielerbrds == null)
			return;
		boolean[] cpallow = new boolean[spielerbrds.length];
		if(boards > 0)
			for(int i=0;i<cpallow.length;i++) {
				// The share is rounded to two places before the strict check. So 5 of 10 boards
				// (0.50) loses the CP, while 6 of 11 (0.545, rounded to 0.55) keeps it. Also, 101
				// of 200 (0.505, rounded to 0.51) keeps it, but 1001 of 2000 (0.5005, rounded to
				// 0.50) does not.
				cpallow[i] = BigDecimal.valueOf(spielerbrds[i]).divide(BigDecimal.valueOf(boards), 2, RoundingMode.HALF_UP).doubleValue() > 0.5;
			}
		else
			Arrays.fill(cpallow, true);
		for(int kindx = 0; kindx < Klassen.size(); kindx++) {
			Klasse k = Klassen.get(kindx);
			int indx = k.Spieler.GetIndexOfStartnr(teamnr);
			if(indx >= 0) {
				TeilnehmerUnit tu = k.Spieler.get(indx);
				if(tu.shouldCheckCP()) {
					for(int i=0;i<tu.Spieler.size();i++) {
						// Empty player slots are left untouched.
						if(!cpallow[i] && !tu.Spieler.get(i).isEmpty() )
							tu.Spieler.get(i).setCP("0");
					}
				}
				k.Spieler.set(indx, tu);
				Klassen.set(kindx, k);
			}
		}
	}
	
	/**
	 * Check {@link #Klassen} and delete empty or error entries
	 */
	public void CleanUp() {
		for(int i=0;i<Klassen.size();i++) {
			Klasse k = Klassen.get(i);
			k.clean();
			// While the tournament status is Error, unusable classes are kept rather than removed.
			if(!k.isUsable() && Live != MinTur.Status.Error) {
				Klassen.remove(i);
				// Steps back so that the element shifted into slot i is not skipped.
				i--;
			}
			else 
				Klassen.set(i,k);
		}
	}
	
	/**
	 * @param nr for the class to check
	 * @return array of {@link Director}s with clnr identical to nr
	 */
	public Director[] getForClass(int nr) {
		List<Director> ret = new ArrayList<Director>();
		for(Director d : Directors)
			if(d.clnr == nr)
				ret.add(d);
		return ret.toArray(new Director[0]);
	}
	
	/**
	 * Parsing all lines of input and fill this Tournament with the data, raw Results into {@link Klasse#rawErg}
	 * @param initarr as {@link List} of {@link String} parse content to insert the data
	 * @param cleanup concerning cleaning up and sorting all (impartial) data
	 * @return array of {@link DBVLogable} if any errors and warnings occured for analyzing, never null, but may be empty
	 */
	public DBVLogable[] Initialize(List<String> initarr, boolean cleanup) {
		List<DBVLogable> logs = new ArrayList<>();
		String cur = "";
		// The list must hold a line starting with "END". Otherwise get(0) throws once all lines
		// are consumed. The caller's list is consumed line by line, and the END line stays in it.
		cur = initarr.get(0);
		ArrayList<Durchgang> rnd = new ArrayList<Durchgang>();
		ArrayList<Board> dea = new ArrayList<Board>();
		ArrayList<Boardergebnis> boa = new ArrayList<Boardergebnis>();
		ArrayList<TeamInfo> tea = new ArrayList<TeamInfo>();
		ArrayList<TeilnehmerUnit> ply = new ArrayList<TeilnehmerUnit>();
		ArrayList<Turnierergebnis> res = new ArrayList<Turnierergebnis>();
		ArrayList<Strafpunkte> pen = new ArrayList<Strafpunkte>();
		ArrayList<Match> mtc = new ArrayList<Match>();
		ArrayList<Segment> seg = new ArrayList<Segment>();
		ArrayList<Bidding> bid = new ArrayList<Bidding>();
		ArrayList<CardPlay> cardplays = new ArrayList<CardPlay>();
		while(!cur.startsWith("END")) {
			initarr.remove(0);
			try {
				// The record type is the first whitespace-separated token. Unknown types are
				// handed to setPropertyByDownload.
				switch(cur.split("\\s")[0]) {
				case "TL":
					Directors.add(Director.getByDownload(cur));
				break;
				case "CLS":
					Klassen.add(Klasse.getByDownload(cur));
				break;
				case "RND":
					rnd.add(Durchgang.getByDownload(cur));
				break;
				case "DEA":
					dea.add(Board.getByDownload(cur));
				break;
				case "BOA":
					boa.add(Boardergebnis.getByDownload(cur));
				break;
				case "TEA":
					tea.add(TeamInfo.getByDownload(cur));
				break;
				case "PLY":
					ply.add(TeilnehmerUnit.getByDownload(cur));
				break;
				case "RES":
					res.add(Turnierergebnis.getByDownload(cur));
				break;
				case "PEN":
					pen.add(Strafpunkte.getByDownload(cur));
				break;
				case "MTC":
					mtc.add(Match.getByDownload(cur));
				break;
				case "SEG":
					seg.add(Segment.getByDownload(cur));
				break;
				case "BID":
					bid.add(Bidding.getByDownload(cur));
				break;
				case "CAR":
					cardplays.add(CardPlay.getByDownload(cur));
				break;
				default:
					setPropertyByDownload(cur);
				break;
				}
			}
			catch(Exception e) {
				// A line that fails to parse is logged with its text and skipped, and parsing
				// continues with the next line.
				DBVLogable l = new DBVLogable(DBVError.ErrorType.LOADERROR,e,this.getID());
				l.usermessage = cur;
				logs.add(l);
			}
			cur = initarr.get(0);
		}
		logs.addAll(Arrays.asList(initRawContent(rnd, dea, boa, tea, ply, res, pen, mtc, seg, bid, cardplays, cleanup, false)));
		return logs.toArray(new DBVLogable[0]);
	}

	/**
	 * Update only one class and round of a (live) tournament
	 * @param initarr as {@link List} of {@link String} parse content with the update data
	 * @param forKlasse the class to update
	 * @param forRnd the round to update
	 * @return array of {@link DBVLogable} if any errors and warnings occured for analyzing, never null, but may be empty
	 */
	public DBVLogable[] initializeUpdate(List<String> initarr, int forKlasse, int forRnd) {
		List<DBVLogable> logs = new ArrayList<>();
		String cur = "";
		cur = initarr.get(0);
		// forKlasse and forRnd must name an existing class and round, or the dereferences below
		// throw before any line is read.
		Klasse ktemp = getKlasseByNr(forKlasse);
		Durchgang dtemp = ktemp.getRndByNr(forRnd);
		List<Bidding> bid = new ArrayList<Bidding>();
		List<CardPlay> cardplays = new ArrayList<CardPlay>();
		while(!cur.startsWith("END")) {
			initarr.remove(0);
			try {
				String[] splitted = cur.split("\\s");
				switch(splitted[0]) {
				case "RND":
					getKlasseByID(dtemp.Klasse()).updatePart(Durchgang.getByDownload(cur));
				break;
				case "DEA":
					Board botemp = Board.getByDownload(cur);
					ktemp.updatePart(botemp);
				break;
				case "BOA":
					Boardergebnis btemp = Boardergebnis.getByDownload(cur);
					ktemp.updatePart(btemp);
				break;
				case "RES":
					Turnierergebnis ttemp = Turnierergebnis.getByDownload(cur);
					ktemp.updatePart(ttemp);
				break;
				case "MTC":
					Match mtemp = Match.getByDownload(cur);
					ktemp.updatePart(mtemp);
				break;
				case "SEG":
					Segment stemp = Segment.getByDownload(cur);
					ktemp.updatePart(stemp);
				break;
				case "BID":
					bid.add(Bidding.getByDownload(cur));
				break;
				case "CAR":
					cardplays.add(CardPlay.getByDownload(cur));
				break;
				case "CLSUPD":
					// CLSUPD fields: score time in fields 2 and 3, flag in 4, live status in 5,
					// security level in 6, last change in 7 and 8. A "-" in field 7 leaves the
					// last change unchanged.
					ktemp.setScorezeit(splitted[2] + " " + splitted[3]);
					ktemp.setFlag(Integer.parseInt(splitted[4]));
					setLive(MinTur.Status.getByByte(Byte.parseByte(splitted[5])));
					setSeclvl(MinTur.Security.getByByte(Byte.parseByte(splitted[6])));
					if(!splitted[7].equals("-"))
						setLastChange(splitted[7] + " " + splitted[8]);
				break;
				default:
					setPropertyByDownload(cur);
				break;
				}
			}
			catch(Exception e) {
				DBVLogable l = new DBVLogable(DBVError.ErrorType.LOADERROR, e, getID());
				l.usermessage = cur;
				logs.add(l);
			}
			cur = initarr.get(0);
		}
			// Card plays and biddings replace the round's lists wholesale, while the other record
			// types are merged through updatePart.
			dtemp.Abspiele.clear();
			dtemp.Abspiele.addAll(cardplays);
			dtemp.Reizungen.clear();
			dtemp.Reizungen.addAll(bid);
			dtemp.InitBoaMtc(true, ktemp.getType().isPair());
			ktemp.SortDurchgaenge();
			ktemp.SortResults();
			ktemp.AnalyseMtcTeam();
		return logs.toArray(new DBVLogable[0]);
	}
	
	/**
	 * Second helper for Initalizing
	 * Fill {@link Klasse#rawErg} and {@link Klasse#Spieler}
	 * @param rnd {@link Durchgang}s read
	 * @param dea {@link Board}s read
	 * @param boa Boardergebnisse read
	 * @param tea TeamInfos read
	 * @param ply TeilnehmerUnit read
	 * @param res List of {@link Turnierergebnis TResult}
	 * @param pen {@link Strafpunkte}s read
	 * @param mtc {@link Match}es read
	 * @param seg {@link Segment}s read
	 * @param bid {@link Bidding}s read
	 * @param cardplays {@link CardPlay}s read
	 * @param cleanup To cleanup the data, checks usage, default should be <code>true</code>
	 * @param livesort skip sorting of players and match analysis
	 * @return a List of {@link DBVLogable} if any errors and warnings occured for analyzing, never null, but may be empty
	 */
	protected DBVLogable[] initRawContent(List<Durchgang> rnd,List<Board> dea,List<Boardergebnis> boa,List<TeamInfo> tea, List<TeilnehmerUnit> ply, List<Turnierergebnis> res, List<Strafpunkte> pen, List<Match> mtc, List<Segment> seg, List<Bidding> bid, List<CardPlay> cardplays, boolean cleanup, boolean livesort) {
		List<DBVLogable> logs = new ArrayList<>();
		for(int k=0;k<Klassen.size();k++) {
			try {
			Klasse kt = Klassen.get(k);
			Turnierergebnis tr;
			Durchgang dt;
			Strafpunkte pt;
			Board det;
			Boardergebnis bt;
			Match mt;
			Segment st;
			Bidding bd;
			CardPlay cp;
			// Each record is moved into the class whose ID it carries and removed from its list.
			// Later classes then scan fewer entries, and whatever is left matches no class.
			for(int p=0;p<ply.size();p++) {
				TeilnehmerUnit pt2 = ply.get(p);
				if(pt2.Klasse == kt.ID) {
					for(TeamInfo t : tea) {
						if(t.Klasse == pt2.Klasse && t.StartNr == pt2.Startnr) {
							pt2.Info = t;
							// Removing inside the for-each is only allowed because break follows
							// at once.
							tea.remove(t);
							break;
						}
					}
					kt.Spieler.add(pt2);
					ply.remove(p);
					p--;
				}
			}
			for(int d=0;d<rnd.size();d++) {
				if(rnd.get(d).Klasse == kt.ID) {
					dt = rnd.get(d);
					for(int p=0;p<pen.size();p++) {
						pt = pen.get(p);
						if(pt.Klasse == kt.ID && pt.Durchgang == dt.Nr) {
							dt.Strafe.add(pt);
							pen.remove(p);
							p--;
						}
					}
					for(int de=0;de<dea.size();de++) {
						det = dea.get(de);
						if(det.Klasse == kt.ID && det.Durchgang == dt.Nr) {
							dt.Boards.add(det);
							dea.remove(de);
							de--;
						}
					}
					for(int b=0;b<boa.size();b++) {
						bt = boa.get(b);
						if(bt.Klasse == kt.ID && bt.Durchgang == dt.Nr) {
							dt.Boardergebnisse.add(bt);
							boa.remove(b);
							b--;
						}
					}
					for(int m=0;m<mtc.size();m++) {
						mt = mtc.get(m);
						if(mt.Klasse == kt.ID && mt.Rnd == dt.Nr) {
							mt.Turnier = (int) ID;
							dt.Matches.add(mt);
							mtc.remove(m);
							m--;
						}
					}
					for(int s=0;s<seg.size();s++) {
						st = seg.get(s);
						if(st.Klasse == kt.ID && st.Durchgang == dt.Nr) {
							dt.Segmente.add(st);
							seg.remove(s);
							s--;
						}
					}
					for(int b=0;b<bid.size();b++) {
						bd = bid.get(b);
						if(bd.Klasse == kt.ID && bd.Durchgang == dt.Nr) {
							dt.Reizungen.add(bd);
							bid.remove(b);
							b--;
						}
					}
					for(int b=0;b<cardplays.size();b++) {
						cp = cardplays.get(b);
						if(cp.Klasse == kt.ID && cp.Durchgang == dt.Nr) {
							dt.Abspiele.add(cp);
							cardplays.remove(b);
							b--;
						}
					}
					// The round is treated as live when the live value is above 1.
					dt.InitBoaMtc(Live.getIntVal()>1, kt.getType().isPair());
					kt.Durchgaenge.add(dt);
					rnd.remove(d);
					d--;
				}
			}
			kt.rawErg = new ArrayList<Turnierergebnis>();
			for(int e=0;e<res.size();e++) {
				tr = res.get(e);
				if(tr.Klasse == kt.ID) {
					kt.rawErg.add(tr);
					res.remove(e);
					e--;
				}
			}
			kt.SortDurchgaenge();
			kt.SortResults();
			if(!livesort)
				kt.SortSpieler();
			}
			catch(Exception e) {
				e.printStackTrace();
				// A failure while filling a class always drops that class. Records already moved
				// into it are lost with it.
				Klassen.remove(k);
				k--;
				DBVLogable dl = new DBVLogable(DBVError.ErrorType.LOADERROR,e,this.getID());
				dl.turnierID = getID();
				logs.add(dl);
				continue;
			}
			try {
				if(!livesort) {
					Klassen.get(k).AnalyseMtcTeam();
					Klassen.get(k).hasCarryOver();
				}
			}
			catch(Exception e) {
				e.printStackTrace();
				// A failure in the match analysis drops the class only when cleanup is requested.
				// Otherwise it is kept and the error is only logged.
				if(cleanup) {
					Klassen.remove(k);
					k--;
				}
				DBVLogable dl = new DBVLogable(DBVError.ErrorType.LOADERROR,e,this.getID());
				dl.turnierID = getID();
				logs.add(dl);
			}
		}
		// Must run after every class has its players, since the team CP check reads all classes.
		SortClasses();
		if(cleanup)
			CleanUp();
		return logs.toArray(new DBVLogable[0]);
	}
	
	/**
	 * Constructs the first line for an Upload
	 * @return Line for Upload
	 */
	public String getUploadString() {
		String ret = "TUR " + ID + " " + "\"" + Name + "\" " + Club + " " + getSQLDatum() + " " + tage + " ";
		ret+=Typ.toString() + " ";
		ret+=Ebene.ordinal() + " " + anzKlassen + " ";
		ret+=flag + " " + Live.getIntVal() + " " + seclvl.getByte();
		return ret;
	}
	
	/**
	 * Sets the tournament ID and the IDs of the classes from a saved ID string
	 * @param SavedIDs string as created by {@link #GetSaveIDString()}
	 */
	public void InitIDs(String SavedIDs) {
		String[] spl = SavedIDs.split(";");
		// The format is "T:<id>;<nr>:<id>;...", for example "T:42;1:100;0:101;". The class numbers
		// must already exist in Klassen.
		ID = Long.parseLong(spl[0].split(":")[1]);
		for(int i=1;i<spl.length;i++) {
			Klasse k = getKlasseByNr(Integer.parseInt(spl[i].split(":")[0]));
			k.Turnier = ID;
			k.ID = Long.parseLong(spl[i].split(":")[1]);
			setKlasse(k);
		}
	}
	
	/**
	 * @return IDHash as String to save
	 */
	public String GetSaveIDString() {
		String ret = "T:"+ID+";";
		for(Klasse k : Klassen)
			ret+=k.Nr+":"+k.ID+";";
		return ret;
	}
	
	/**
	 * Update all class data from DBV-Central
	 * @param klnr class Number to update
	 * @return from {@link DBVDownloadClient} a {@link DBVLogable}-array of all errors and warnings from downloading and processing
	 */
	public DBVLogable[] updateKlasse(int klnr) {
		return DBVDownloadClient.getTurUpdate(this, klnr);
	}
	
	/**
	 * Gets an array of all played matches of a team, starting from the qualification and direct to their final (array sorted by rnd-nr)
	 * @param startkl Index of start-class within {@link #Klassen}
	 * @param teamnr Team-Number
	 * @return a TeamMatchHistory when done
	 */
	public TeamMatchHistory[][] getClassesWithTeam(int startkl, int teamnr) {
		int index0 = -1;
		List<TeamMatchHistory> ret = new ArrayList<TeamMatchHistory>();
		for(int i=0;i<Klassen.size();i++) {
			Klasse kte = Klassen.get(i);
			if(kte.Nr == 0)
				index0 = i;
			else if(Klassen.get(startkl).Nr == 0)
				continue;
			TeilnehmerUnit tu = kte.Spieler.GetByStartnr(teamnr);
			if(tu != null) {
				for(int d=0;d<kte.Durchgaenge.size();d++) {
					Durchgang rnd = kte.Durchgaenge.get(d); 
					Match[] matches = kte.Durchgaenge.get(d).Matches.GetArrayByStNr(teamnr);
					Strafpunkte[] bys = kte.Durchgaenge.get(d).GetByeForPair(tu.Startnr);
					Strafpunkte[] bos = kte.Durchgaenge.get(d).GetBonusForPair(tu.Startnr);
					Strafpunkte[] str = kte.Durchgaenge.get(d).GetPenForPair(tu.Startnr);
					for(int m=0;m<matches.length;m++) {
						// Byes, bonuses and penalties go only on the first match of a round, so a
						// round with several matches counts them once.
						ret.add(new TeamMatchHistory(i, d, rnd.Nr,m>0?new Strafpunkte[0]:bys,m>0?new Strafpunkte[0]:bos,m>0?new Strafpunkte[0]:str, matches[m]));
					}
					// A round without a match still yields an entry, with a null match, so its
					// byes and penalties are not lost.
					if(matches.length == 0)
						ret.add(new TeamMatchHistory(i, d, rnd.Nr,bys,bos,str, null));
				}
			}
		}
		TeamMatchHistory[][] retarr = getRndTHist(ret,index0,startkl);
		// && binds tighter than ||. If the start class is the qualification, or it is the only
		// class and has entries, the first array moves into the second slot and the first slot is
		// left empty.
		if(Klassen.get(startkl).Nr == 0  || Klassen.size() == 1 && retarr[0].length > 0)
			retarr = new TeamMatchHistory[][] {new TeamMatchHistory[0],retarr[0]};
		return retarr;
	}
	
	/**
	 * Sort helper for {@link #getClassesWithTeam}
	 * @param array ArrayList to sort
	 * @param findex index of qualification-class within {@link #Klassen}
	 * @param startkl
	 * @return sorted TeamMatchHistory
	 */
	private TeamMatchHistory[][] getRndTHist(List<TeamMatchHistory> array, int findex, int startkl) {
		List<TeamMatchHistory> qualilist = new ArrayList<TeamMatchHistory>();
		List<TeamMatchHistory> finlist = new ArrayList<TeamMatchHistory>();
		for(int i=0;i<array.size();i++) {
			if(array.get(i).klindx == findex) 
			{
				qualilist.add(array.get(i));
				array.remove(i);
				i--;
			}
			else if(findex < 0 && array.get(i).klindx != startkl)
			{
				array.remove(i);
				i--;
			}
		}
		// Collections.sort is stable, so entries with the same round number keep the order they
		// were added in.
		Collections.sort(qualilist);
		Collections.sort(array);
		for(int i=0;i<array.size();i++)
			finlist.add(array.get(i));
		return new TeamMatchHistory[][] {qualilist.toArray(new TeamMatchHistory[0]),finlist.toArray(new TeamMatchHistory[0])};
	};
	
	
	@Override
	public void setIDForCls(int nr, long id, String complete) {
		Klasse kl = getKlasseByNr(nr);
		// A missing class is created with that number and then added.
		if(kl == null) {
			kl = new Klasse(nr);
		}
		kl.setID(id);
		setKlasse(kl);
	}
}
