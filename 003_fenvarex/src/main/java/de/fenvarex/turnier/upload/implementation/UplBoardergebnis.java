/*
 * Holds one board result of a class (parentcl) and writes it out two ways: getCSV gives a
 * comma-separated row and getUploadString gives a space-separated "BOA" line. Each setter compares
 * the new value with the stored one and calls addToUpdateList only when something changes, so the
 * class collects just the changed boards. Changing player numbers also queues deletion of this
 * board's bidding and play rows. Contract and lead text are normalized as they are set. Bidding
 * and card-play rows are created here, numbered by position and queued for upload, and
 * refreshBidPlay requeues them all after a delete request.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.upload.IBidding;
import de.fenvarex.turnier.upload.IBoardRes;
import de.fenvarex.turnier.upload.ICardPlay;
import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.IUploadable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UplBoardergebnis implements IBoardRes {
	
	// To write

	protected String DateScore = "-1";			// Zeitstempel
	protected int PNrN, PNrS, PNrO, PNrW;		// PNrN vs PNrO, PNrS vs PNrW
	protected int Durchgang;					// Nummer des Aufeinandertreffens der Teams
	/**
	 * -1 means no round: getCSV then writes an empty quoted field, while getUploadString writes
	 * "-1".
	 */
	protected int runde = -1;
	protected int VerfBoard;					// "Verfügbares Board"
	protected byte Gefahr;						// Gefahr: 0 (None), 1 (NS), 2 (EW), 3 (All)
	protected byte Teiler;						// Teiler: 1 (N), 2 (E), 3 (S), 4 (W)
	protected int Score = 0;					// Score: Aus Sicht von N-S
	protected int Scoretype = 0;				// Art des Scores
	protected int ID = 0;						// BoardID (Eindeutig über ganzes Turnier)
	protected int Boardnr;						// Boardnummer (1-x, Einzigartig in jeder Klasse)
	/**
	 * Null means unknown; it is read only by getUploadString, which then omits the open/closed
	 * flag.
	 */
	protected Boolean isOpen = null;
	protected String Contract = "";				// Contract: Bsp. W:6!SX+2
	protected String Lead = "";					// Lead (Zusatzinformationen mit !)
	protected String defNSMP =  null;			// Dezimalschreibweise, e.g. 13.5
	protected String defOWMP = null;
	protected String SplitscoreOW = "";			// Abweichender OW Score: Aus Sicht von O-W, optional
	protected String GewScore = "";				// Spielerführer+Gewonnene Taschen des Kontrakts: N/S+1, optional

	protected double nMP, oMP;					// MP(N+S CP), MP(O+W CP) in Dezimalschreibweise, e.g. 13.5 oder -5
	protected int himp;							// IMP(N+S) in IMP-Schreibweise -(21..25),-(15..20),...,(15..20),(21..25).
												// In Zehntel IMPs
	protected Integer vimp = null;				// IMP(O+W) in IMP-Schreibweise -(21..25),-(15..20),...,(15..20),(21..25).
	
	protected IKlasse parentcl;
	
	// To read
	protected List<IBidding> bidding = new ArrayList<IBidding>();
	protected List<ICardPlay> cardplays = new ArrayList<ICardPlay>();
	
	/**
	 * Group 1 is the declarer (O is accepted besides E), group 3 the level, group 4 the strain
	 * (SA, NT or one letter), group 5 up to two X, and groups 6 and 7 the optional sign and trick
	 * count; setContract reads only these. Matching is case-sensitive and anchored at the start.
	 */
	protected static final Pattern CONTRACTPATTERN = Pattern.compile("^\\s*([NOESW])\\/?([NOESW]?)\\s*:\\s*([1-7])\\s*!?(SA|NT|[SHDCN])\\s*(X{0,2})\\s*([+-=]?)\\s*(\\d*)[;,\\s]*([+-]?\\d*)");
	
	// Methoden
	public UplBoardergebnis( IKlasse k, int id, int nr, int durch, byte vul, byte deal) {
		super();
		ID = id;
		Boardnr = nr;
		Gefahr = vul;
		Teiler = deal;
		Durchgang = durch;
		parentcl = k;
	}
	
	/**
	 * Needs a non-null parentcl. For the listed score types the value is written in tenths,
	 * rounding the magnitude and then restoring the sign, so 13.5 gives "135" and -5.25 gives
	 * -52.5, rounded to 53 and written as "-53". Other types keep the plain double text, such as
	 * "13.5".
	 */
	private String getMP(double val) {
		switch	(parentcl.getScoreart()) {
			case Matchpunkte:
			case Butler: 
			case SP25:
			case CrossIMPs:
			case TotalIMPs:
			case SP20:	
			case TeamIMPs:
			case TeamSP25:
			case TeamSP20:	
			case BaMatch:
			case Patton:
				return String.valueOf((val < 0 ? -1: 1) * (int)Math.round(Math.abs(val) * 10.0));
			default: return String.valueOf(val);
		}
	}
	
	private int getScore() {
		return Score;
	}
	
    @Override
	public String getCSV() {
    	
    	// N and O come before S and W, unlike the field declaration. Strings set by setDefMP win
    	// over the computed MP, and a null vimp repeats himp.
    	String ret =
    			  Durchgang + ","
    			+ ID + ","
    			+ Boardnr + ","
    			+ Gefahr + ","
    			+ Teiler + ","
    			+ PNrN + "," + PNrO + ","
    			+ PNrS + "," + PNrW + ","
    			+ "\'" + Contract + "\',\'"
    			+ Lead + "\'," + Score + ","
    			+ VerfBoard + ","
    			+ ( defNSMP == null ? getMP(nMP) : defNSMP ) + ","
    			+ (defOWMP == null ? getMP(oMP) : defOWMP ) + ","
    			+ Scoretype + "," 
    			+ DateScore + ",\'"
				+ SplitscoreOW 
				+ "\',\'" + GewScore	
				+ "\',\'"+ (runde > -1 ?  runde : "")
				+ "\'," + himp 
				+ "," + (vimp == null ? himp : vimp);
    	ret += "\n";
    	return ret;
    }
   
	
   @Override
    public String getUploadString() {
    	// Starts with the class ID, quotes the text fields and sends the lead through getFormLead.
    	// The last token is the bare round, or "round,flag" when a round is set, the class is not
    	// a pair class and isOpen is known; round 3 open gives "3,1".
    	return "BOA " + parentcl.getID() + " " + Durchgang + " " + ID + " " + Boardnr + " " + Gefahr + " " + Teiler + " " + PNrN + " " 
    		 + PNrO + " " + PNrS+ " " + PNrW+ " " +
    		( defNSMP == null ? getMP(nMP) : defNSMP ) + " "
   			+ (defOWMP == null ? getMP(oMP) : defOWMP ) + " " 
	   		+  himp + " " 
	   		+ (vimp == null ? himp : vimp) + " "
	   		+ DateScore + " " + Scoretype
	   		+ " \"" + Contract + "\" \"" + getFormLead() 
	   		+ "\" \"" + getScore() + "\" " + VerfBoard 
				+ " \"" + SplitscoreOW 
				+ "\" \"" + GewScore 
				+ "\" "
				+ (
						(runde > -1 && !this.getKlasse().getArt().isPair() && isOpen != null) ? 
								runde + "," + (isOpen ? 1 : 0) : 
									runde
				  )
	   		;
    }
   
   /**
    * Translates only the last character (B to J, Z to T, D to Q). setLead leaves text after '!'
    * untouched, so "H5!B" is only turned into "H5!J" here. Leads under three characters pass
    * through unchanged.
    */
   private String getFormLead() {
	   
	   if (Lead.length() < 3) return Lead;
	   
	   String le = Lead.substring(0, Lead.length() - 1);
	   le += Lead.substring(Lead.length() - 1).replace("B", "J").replace("Z","T").replace("D","Q");
	   return le;
   }
   
    public void setDefMP(String ns, String ow) {
    	// Both arguments must be non-null because equals is called on them. Once set, these
    	// strings replace the computed nMP/oMP in every output, and this method cannot reset them
    	// to null.
    	if (!(ns.equals(defNSMP)) || !(ow.equals(defOWMP))) addToUpdateList();	
    	defNSMP = ns;
    	defOWMP = ow;
   }
    
    @Override
	public void setContract(String s) {
    	String newContract = "";
    	// Matched case-insensitively and stored as "Pass".
    	if (s.toUpperCase().trim().equals("PASS")) {
    		newContract = "Pass";
    	} else if (s.trim().isEmpty()) {
    		newContract = "";
    	} else {    	
    		Matcher elements = CONTRACTPATTERN.matcher(s);
    		if (elements.find()) {
    			// Normalizes the contract: "W:6SX+2" becomes "W:6!SX+2", and "O:3NT=" becomes
    			// "E:3N=". No-trump strains get no '!'.
    			newContract = elements.group(1).equals("O") ? "E" : elements.group(1);
    			newContract = newContract + ":" +elements.group(3);
    			if (elements.group(4).equals("SA") || elements.group(4).equals("NT") || elements.group(4).equals("N")) {
    				newContract += "N"; 
    			} else {
    				newContract = newContract + "!" + elements.group(4);   	
    			}
    			if (!elements.group(5).isEmpty()) {
    				newContract += elements.group(5);
    			}
    				
    			if (!elements.group(6).isEmpty()) {
    				newContract += (elements.group(6) + elements.group(7));
    			} 
    		} else {
    			// Text the pattern rejects is stored verbatim, so odd entries such as "-" survive.
    			newContract = s;	// Seltsamer Contract (bsp. -)
    		}	
    	}
    	if (!newContract.equals(Contract)) addToUpdateList();
    	Contract = newContract;
	}

	@Override
	public void setLead(String s) {
		String newLead = "";			
    	// A leading '!' means no card was led: the first two characters are kept and the
    	// translation applies only to the rest.
    	if (s.trim().startsWith("!")) {
    		// Keine auszuspielende Karte
    		newLead = s.substring(0,2) + s.substring(2).replace('D', 'Q').replace('B', 'J').replace("10","T").replace('Z', 'T');
    	} else if (!s.trim().isEmpty()) {
    		// Only the part before the first '!' is translated (D to Q, B to J, 10 to T, Z to T),
    		// so "HB!x" becomes "HJ!x"; the remark after '!' is kept as typed.
    		int p = s.indexOf('!') < 0 ? s.length() : s.indexOf('!');
    		newLead = s.substring(0,p).replace('D', 'Q').replace('B', 'J').replace("10","T").replace('Z', 'T') + s.substring(p);
    	}
    	
    	if (!newLead.equals(Lead)) addToUpdateList();
		Lead = newLead;
	}
    
    @Override
	public void setScoreNS(int s) {
    	if (Score != s) this.addToUpdateList();
    	Score = s;
    }
		
    @Override
	public void setSplitScore(String s) {
    	if (!s.equals(SplitscoreOW)) this.addToUpdateList();
    	SplitscoreOW = s;
	}
	
    @Override
	public void setScoretype(int s) {
    	if (Scoretype != s) this.addToUpdateList();
    	Scoretype = s;
	}
    
    @Override
    public int getScoretype() {
    	return Scoretype;
    }
		
    @Override
	public void setIMP(double home) {
    	// Stored in tenths, and Math.round rounds halves upward: 3.25 gives 33, but -3.25 gives
    	// -32, unlike the symmetric rounding in getMP.
    	if (himp != (int)Math.round(10.0 * home)) this.addToUpdateList();
    	himp = (int)Math.round(10.0 * home);
	}
    
    @Override
	public void setIMPSplit(Double visitimp) {
    	// Registers a change when nullness differs or when the rounded tenths differ; passing null
    	// makes outputs fall back to himp.
    	if ( ( visitimp == null ? 1 : 0 ) != ( vimp == null ? 1 : 0 ) ||
    			(visitimp != null && vimp != (int)Math.round(10.0 * visitimp))) this.addToUpdateList();		
    	if (visitimp == null) vimp = null;
    	else vimp = (int)Math.round(10.0 * visitimp);
	}
		
    @Override	
	public void setMP(double n, double o) {	
    	// The raw doubles are stored and compared; rounding happens only when getMP formats them.
    	if (nMP != n || oMP != o) this.addToUpdateList();
    	nMP = n;
    	oMP = o;
	}
    
    @Override
	public void setDateScore(String s) {
    	if (!s.equals(DateScore)) this.addToUpdateList();
    	DateScore = s;
	}

    @Override
	public void setPNrNO(int n, int o) {
    	if (PNrN != n || PNrO != o) {
    		// Runs before the fields are assigned, so the class still sees the old player numbers
    		// when it queues the deletion.
    		getKlasse().addToDeleteBidPlayListForUpdate(this,n);	// Nur einseitig löschen
    		this.addToUpdateList();
    	}
    	PNrN = n;
    	PNrO = o;
	}

    @Override
	public void setPNrSW(int s, int w) {
    	if (PNrS != s || PNrW != w) {
    		getKlasse().addToDeleteBidPlayListForUpdate(this);
    		this.addToUpdateList();
    	}
    	PNrS = s;
    	PNrW = w;
	}
    @Override
	public void setVerfBoard(int s) {
    	if (VerfBoard != s) this.addToUpdateList();
		VerfBoard = s;
	}

    @Override
	public int getDurchgang() {
		return Durchgang;
	}

    @Override
	public int getBID() {
		return ID;
	}

    @Override
	public String getContract() {
		return Contract;
	}

    @Override
	public String getLead() {
		return Lead;
	}

    @Override
	public int getScoreNS() {
		return Score;
	}
    
    @Override
    public String getSplitScore() {
    	return SplitscoreOW;
    }

    @Override
	public int getIMP() {
		return himp;
	}

    @Override
	public Integer getIMPSplit() {
		return vimp;
	}
		
    /**
     * Returns "NS;OW", taking the setDefMP strings if present, for example "135;-53".
     */
    @Override	
    public String getMP(ScoringType.Scoreart sc) {
    	if (defNSMP != null) return defNSMP + ";" + defOWMP;
    	return getMP(nMP) + ";" + getMP(oMP);
	}
		
    @Override
	public String getDateScore() {
		return DateScore;
	}

    @Override
		public String getPNr() {
		return PNrN+","+PNrO+","+PNrS+","+PNrW;
	}

    @Override
	public int getVerfBoard() {
		return VerfBoard;
	}

   @Override
   public String getGewScore() {
    	return GewScore;
    }
    @Override
	public void setGewScore(String s) {
    	if (!s.equals(GewScore)) this.addToUpdateList();
    	GewScore = s;
   }


    @Override
	public int getBNr() {
    	return Boardnr;
    }

    @Override
	public byte getVul() {
		return Gefahr;
	}

    @Override
	public byte getDealer() {
		return Teiler;
	}	
    
    @Override
	public int getRunde() {
    	return runde;
    }
    
    @Override
	public void setRunde(int rnd) {
    	// Unlike the other setters, this does not register the board with the update list.
    	runde = rnd;
    }
    
    @Override
	public int getMtcNr() {
    	// Shares the runde field with getRunde, and setMtcNr_Open writes it together with isOpen.
    	return runde;
    }
    
    @Override
	public Boolean getOpen() {
    	return isOpen;
    }
    
    @Override
	public void setMtcNr_Open(int r, Boolean open) {
    	runde = r;
    	isOpen = open;
    }
    
    @Override
	public long getKlassenID() {
    	return parentcl.getID();
    }

	@Override
	public int getPNrN() {
		return PNrN;
	}

	@Override
	public int getPNrO() {
		return PNrO;
	}

	@Override
	public int getPNrS() {
		return PNrS;
	}

	@Override
	public int getPNrW() {
		return PNrW;
	}
		
	@Override
	public double getMPNS() {
		return nMP;
	}
	
	@Override
	public double getMPOW() {
		return oMP;
	}
	
	@Override
	public int getKlassenNr() {
		return parentcl.getNr();
	}
	
	@Override
	public IKlasse getKlasse() {
		return parentcl;
	}
	
	@Override
	public void addBiddingRow(String bRow, 
			String bemW, String bemN, String bemO, String bemS) {
		// The row is appended before setCounter, so counters are 1-based positions in the list.
		// Remarks arrive in W, N, O, S order, and the new row is queued for upload at once.
		IBidding b = new UplBidding(parentcl, this);
		bidding.add(b);
		b.setBids(bRow);		
		b.setCounter(bidding.size());
		b.setBemerkungN(bemN);
		b.setBemerkungO(bemO);
		b.setBemerkungS(bemS);
		b.setBemerkungW(bemW);
		addItemToUploadList(b);
	}
	
	@Override
	public List<IBidding> getBidding() {
		// A read-only view, so rows can be added only through addBiddingRow and addPlayRow.
		return Collections.unmodifiableList(bidding);
	}
	
	@Override
	public List<ICardPlay> getCardPlays() {
		return Collections.unmodifiableList(cardplays);
	}
	
	@Override
	public void addPlayRow(String pRow, String bem) {
		ICardPlay b = new UplCardPlay(parentcl, this);
		cardplays.add(b);
		b.setPlay(pRow);
		b.setCounter(cardplays.size());
		b.setBemerkungen(bem);
		addItemToUploadList(b);
	}
	
	protected void addToUpdateList() {
		// With no parent class the change is silently not recorded.
		if (parentcl != null) parentcl.addUpdateList(this);
	}
	
	protected void addItemToUploadList(IUploadable u) {
		if (parentcl != null) parentcl.addToUploadListForUpdate(u);
	}

	@Override
	public void refreshBidPlay() {
		// Alte Versionen werden gelöscht
		if (parentcl != null) parentcl.addToDeleteBidPlayListForUpdate(this);
		// The delete request comes first, then every current bidding and play row is queued again,
		// so the class can replace the old rows with the full current set.
		for (IBidding b : bidding) parentcl.addToUploadListForUpdate(b);
		for (ICardPlay c : cardplays) parentcl.addToUploadListForUpdate(c);		
	}
	
	
}
