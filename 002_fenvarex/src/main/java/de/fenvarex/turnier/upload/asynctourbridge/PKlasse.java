/*
 * Builds a class for upload from a source class, from a server download line, or empty for import.
 * Participants are held as CompoundTU units that wrap PokalTU subunits, and rounds are PDurchgang
 * objects. changeInformation gives each round board IDs and match numbers that do not collide with
 * those already known for the tournament. SortResults moves loose results into their rounds.
 * preparetoUpload then attaches team info and flattens everything into UPLList in a fixed order.
 */
package de.fenvarex.turnier.upload.asynctourbridge;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.ITeilnehmerUnit;
import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.upload.IBoard;
import de.fenvarex.turnier.upload.IDurchgang;
import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.IMatch;
import de.fenvarex.turnier.upload.IPenalty;
import de.fenvarex.turnier.upload.IUplTeilnehmerUnit;
import de.fenvarex.turnier.upload.IUploadable;
import de.fenvarex.turnier.upload.implementation.UplKlasse;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PKlasse extends UplKlasse {

	/**
	 * Grows by one element on each add, by replacing the whole array; it starts empty.
	 */
	private CompoundTU[] Spieler = new CompoundTU[0];

	/**
	 * Results not yet sorted into rounds; null means there are none, and SortResults and
	 * preparetoUpload skip it.
	 */
	List<PTurnierergebnis> ergebnisse = null;

	private boolean shouldremove = false;

	public PKlasse(PTurnier t, int nr) {
		// Konstruktor für Import
		super(t, nr);
	}
	public PKlasse(PTurnier t, int nr, long id) {
		super(t, nr);
		ID = id;
	}
	/**
	 * Participants are added with adjustStartNr false, so they keep their own start numbers; every
	 * source round is copied into a PDurchgang.
	 */
	@SuppressWarnings("deprecation")
	public PKlasse(PTurnier t, IKlasse k) {
		super(t,k.getNr());
		setAnzDurchgaenge(k.getAnzDurchgaenge());
		setScoringType(k.getType());
		setCPFaktor(k.getCPFaktor());
		setFlag(k.getFlag());
		setTische(k.getTische());
		setID(k.getID());
		setBezeichnung(k.getBezeichnung());
		setTop(k.getTop());
		setScorezeit(k.getScorezeit());
		setProgram(k.getProgram());
		for(ITeilnehmerUnit tu : k.getTeilnehmer())
			addCTU(new CompoundTU(this, new PokalTU(this, tu, k.getID(), k.getTurnier())), false);
		for(IDurchgang d : k.getDurchgaenge())
			Durchgaenge.add(new PDurchgang(this, d));
	}

	/**
	 * Groups: 1 ID, 2 number, 3 quoted name, 4 round count, 5 and 6 scoring letter and digit, 7 CP
	 * factor, 8 tables (may be negative), 9 top (may be decimal), 10 scored and 11 checked as 0 or
	 * 1, 12 flag, 13 quoted program, 14 score time.
	 */
	static protected Pattern downloadPattern = Pattern.compile("^CLS (\\d+) (\\d+) \"([^\"]*)\" (\\d+) (\\w) (\\d) (\\d+) (\\-?\\d+) (\\-?[\\d\\.]+) (\\d) (\\d) (\\d+) \"([^\"]*)\" (\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2})");

	@SuppressWarnings("deprecation")
	static PKlasse getByDownload(String cur, PTurnier t) {
		Matcher linematcher = downloadPattern.matcher(cur);
		// The result of find is not checked; on a line that does not match, the following group
		// call throws IllegalStateException.
		linematcher.find();
		PKlasse ret = new PKlasse(t,Integer.parseInt(linematcher.group(2)));
		ret.ID=Long.parseLong(linematcher.group(1));
		ret.Bezeichnung=DBVClient.unstringify(linematcher.group(3));
		ret.AnzDurchgaenge = Integer.parseInt(linematcher.group(4));
		ret.setScoringType(new ScoringType(linematcher.group(5),Integer.parseInt(linematcher.group(6))));
		ret.CPFaktor=Integer.parseInt(linematcher.group(7));
		ret.Tische=Integer.parseInt(linematcher.group(8));
		// Top is truncated to an int, so "12.5" becomes 12.
		ret.Top=(int) Double.parseDouble(linematcher.group(9));
		ret.Gescort=linematcher.group(10).equals("1");
		ret.Geprueft=linematcher.group(11).equals("1");
		ret.Flag=Integer.parseInt(linematcher.group(12));
		ret.Program=DBVClient.unstringify(linematcher.group(13));
		// An all-zero timestamp means no score time; any other value is read as UTC.
		if(!linematcher.group(14).equals("0000-00-00 00:00:00")) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				ret.Scorezeit=df.parse(linematcher.group(14));
			} catch (ParseException e) {
				// an unparseable date leaves Scorezeit unset
			}
		}
		System.out.println(ret.getCSV());
		return ret;
	}
	public CompoundTU[] getSpieler() {
		return Spieler.clone();
	}

	@Override
	public List<IUplTeilnehmerUnit> getTeilnehmer() {
		// Arrays.asList gives a view of the current array; a later addCTU replaces the array, so
		// an earlier view does not show the new unit.
		return Arrays.asList(Spieler);
	}

	/**
	 * Returns the start number of the first unit that matches t, or -1 if none does.
	 */
	public int checkForTUMatch(PokalTU t) {
		for(CompoundTU tu : Spieler)
			if(tu.matches(t))
				return tu.getStartnr();
		return -1;
	}

	/**
	 * Finds the smallest positive start number not in use, so used 1, 2 and 4 give 3, and an empty
	 * class gives 1.
	 */
	private int getLowestStNrSpace() {
		List<Integer> ints = new ArrayList<Integer>();
		for(CompoundTU t : Spieler)
			ints.add(t.getStartnr());
		int ret = 1;
		while(ints.contains(ret))
			ret++;
		return ret;
	}

	/**
	 * Adds the subunit only to the first unit with that start number; if no unit has it, nothing
	 * happens.
	 */
	public void addPTU(PokalTU ptu,int ctunr) {
		for(CompoundTU tu : Spieler)
			if(tu.getStartnr() == ctunr) {
				tu.addSubunit(ptu); return;
			}
	}

	public void addCTU(CompoundTU tu, boolean adjustStartNr) {
		if(adjustStartNr)
			tu.setStartnr(getLowestStNrSpace());
		addCTU(tu);
	}

	private void addCTU(CompoundTU tu) {
		CompoundTU[] temp = new CompoundTU[Spieler.length+1];
		for(int i = 0; i < Spieler.length;i++)
			temp[i]=Spieler[i];
		temp[Spieler.length]=tu;
		Spieler=temp;
	}

	@Override
	public void addDurchgang(IDurchgang d) {
		addRnd(d,d.getNr());
	}
	/**
	 * Copies the round, then renumbers it and everything in it to rnd before storing it.
	 */
	public void addRnd(IDurchgang d, int rnd) {
		PDurchgang du = new PDurchgang(this, d);
		du.setRnd(rnd);
		Durchgaenge.add(du);
	}
	@Override
	public boolean shouldUploadHead() {
		if(shouldremove && super.shouldUploadHead())
			return true;
		return false;
	}
	public boolean shouldRemoveOld() {
		return shouldremove;
	}
	public void setShouldRemove(boolean b) {
		shouldremove = b;
	}
	/**
	 * With checkonline and a positive ID, the IDs already used online are fetched first; otherwise
	 * numbering starts from an empty set. Each round takes the lowest free block that fits all its
	 * boards, and each match takes the lowest free match number. Every number is registered as
	 * soon as it is taken, so later boards and matches skip it.
	 */
	public void changeInformation(boolean checkonline, long turID) {
		RndIDInformation rid = new RndIDInformation();
		if(checkonline && ID>0) {
			rid = DBVPokalClient.getIDs(turID, ID);
		}
		// assign free board IDs and match numbers per round
		for(int i = 0; i < Durchgaenge.size(); i++) {
			PDurchgang pd = (PDurchgang) Durchgaenge.get(i);
			RndIDInformation.RndInfo curin = rid.getRndInfo(pd.getNr());
			int firstbid = curin.getLowestBSpace(pd.getBoards().size());
			pd.setFirstBoardID(firstbid);
			for(int bid = firstbid; bid < firstbid+pd.getBoards().size(); bid++)
				rid.addBoard(pd.getNr(),bid);
			PMatch[] mtc = pd.getMatches().toArray(new PMatch[0]);
			for(int m=0;m < mtc.length;m++) {
				mtc[m].setNr(curin.getLowestMNr());
				curin.addMatch(mtc[m].getNr());
			}
			rid.setRndInfo(curin);
		}

	}

	public PDurchgang getRndByNr(int nr) {
		for(int d = 0; d < Durchgaenge.size(); d++)
			if(Durchgaenge.get(d).getNr()==nr)
				return (PDurchgang) Durchgaenge.get(d);
		return null;
	}
	/**
	 * A Kennung shorter than two characters marks a class-level result. Otherwise the first letter
	 * picks the target and the rest is the round number, so "Z3" adds to the standings of round 3.
	 * Letters other than D, Z and B are ignored.
	 */
	public void SortResults() {
		if(ergebnisse == null)
			return;
		for(PTurnierergebnis t : ergebnisse) {
			if(t.getKennung().length()<2)	{
				addErgebnis(t); continue;
			}
			int nr = Integer.parseInt(t.getKennung().substring(1));
			int indx = GetRndIndxByNr(nr);
			PDurchgang pd = (PDurchgang) Durchgaenge.get(indx);
			switch(t.getKennung().substring(0,1)) {
			case "D":
				pd.addDuErg(t); break;
			case "Z":
				pd.addZwStand(t); break;
			case "B":
				pd.addButler(t); break;
			}
			Durchgaenge.set(indx,pd);
		}
	}
	@Override
	public void preparetoUpload() {
		for(int d = 0; d < Durchgaenge.size(); d++) {
			PDurchgang pd = (PDurchgang) Durchgaenge.get(d);
			for(CompoundTU tu : Spieler)
				for(PokalTU p : tu.subunits)
					if(p.originKl == pd.getOrigin())
						pd.setTeamIfNec(p);
			Durchgaenge.set(d,pd);
		}
		// Order of the list: participants, their team infos, rounds, class results, each round's
		// standings, butler and round results, then all penalties, boards, matches, segments and
		// board results.
		UPLList = new ArrayList<IUploadable>();
		for(CompoundTU tu : Spieler)
			UPLList.add(tu);
		for(IUplTeilnehmerUnit tu : Spieler)
			if(tu.getTeamInfo()!=null)
				UPLList.add(tu.getTeamInfo());
		UPLList.addAll(Durchgaenge);
		if(ergebnisse!=null) UPLList.addAll(ergebnisse);
		ArrayList<IBoard> boards = new ArrayList<IBoard>();
		ArrayList<IMatch> mtcs = new ArrayList<IMatch>();
		ArrayList<IPenalty> pens = new ArrayList<IPenalty>();
		for(IDurchgang d : Durchgaenge) {
			UPLList.addAll(d.getZwRes());
			UPLList.addAll(d.getButler());
			UPLList.addAll(d.getDuRes());
			boards.addAll(d.getBoards());
			mtcs.addAll(d.getMatches());
			pens.addAll(d.getStrafen());
		}
		UPLList.addAll(pens);
		UPLList.addAll(boards);
		UPLList.addAll(mtcs);
		for(IMatch m : mtcs)
			UPLList.addAll(m.getSegments());
		for(IBoard b : boards)
			UPLList.addAll(b.getBoardRes());
	}

	@Override
	public IUplTeilnehmerUnit createTUnit(int nr) {
		throw new RuntimeException();
	}

	public IUploadable getUploadable() {
		return new IUploadable() {

			@Override
			public String getCSV() {
				return PKlasse.this.getCSV();
			}

			@Override
			public String getUploadString() {
				return PKlasse.this.getUploadString();
			}

			@Override
			public long getKlassenID() {
				return PKlasse.this.getID();
			}

			@Override
			public IKlasse getKlasse() {
				return PKlasse.this;
			}

			@Override
			public int getKlassenNr() {
				return PKlasse.this.getNr();
			}

		};
	}
}
