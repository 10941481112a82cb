/*
 * Holds one board result of a class and turns it into a CSV row and a space-separated "BOA" upload
 * line. Most setters compare the new value with the stored one and, only on a change, register
 * this result in the parent class's update list. Changing a pair number also queues the board's
 * stored bidding and play for deletion. Bidding and card-play rows are built as child objects,
 * numbered by position and queued for upload. IMPs are kept as integer tenths, and matchpoints can
 * be replaced by preset strings.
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

public class UplBoardergebnis implements IBoardRes
{
	/**
	 * Default "-1" is written unchanged into both output formats until a date score is set.
	 */
	protected String DateScore="-1";
	/**
	 * A runde of -1 means no round or match number: the CSV writes an empty field and the upload
	 * line writes -1.
	 */
	protected int PNrN, PNrS, PNrO, PNrW, Durchgang, runde=-1, VerfBoard;
	protected byte Gefahr, Teiler;
	protected int Score=0, Scoretype=0, ID=0, Boardnr;
	/**
	 * Null means the open/closed state is unknown, and then no ",1" or ",0" suffix is added to the
	 * round in the upload line.
	 */
	protected Boolean isOpen = null;
	/**
	 * When defNSMP is non-null, defNSMP and defOWMP replace the computed matchpoints in every
	 * output.
	 */
	protected String Contract="", Lead="",defNSMP=null,defOWMP=null,SplitscoreOW="",GewScore="";
	protected double nMP, oMP;
	/**
	 * Home IMPs in tenths, e.g. 3.5 IMPs is stored as 35.
	 */
	protected int himp;
	/**
	 * Null means there is no split, and both outputs then repeat himp in its place.
	 */
	protected Integer vimp=null;
	protected IKlasse parentcl;
	protected List<IBidding> bidding = new ArrayList<>();
	protected List<ICardPlay> cardplays = new ArrayList<>();
	
	public UplBoardergebnis(IKlasse k,int id,int nr,int durch,byte vul,byte deal) 
	{
		ID=id;
		Boardnr=nr;
		Gefahr=vul;
		Teiler=deal;
		Durchgang=durch;
		parentcl = k;
	}
	// Bei diesen Wertungen als ganzzahlige Zehntel, sonst unverändert
	private String getMP(double val)
	{
		// Scaling keeps the sign apart so negatives round like positives: 12.34 becomes 123, and
		// -0.25 gives round(2.5)=3, so "-3". Other score types print the plain double, e.g.
		// "12.34".
		switch(parentcl.getScoreart())
		{
		case TeamIMPs:
		case Matchpunkte:
		case Butler:
		case CrossIMPs:
		case SP25:
		case SP20:
		case TotalIMPs:
		case TeamSP25:
		case TeamSP20:
		case Patton:
		case BaMatch:	return ((val<0?-1:1)*(int)Math.round(Math.abs(val)*10))+"";
		}
		return val+"";
	}
	
	private int getScore()
	{
		return Score;
	}

	@Override public String getCSV() 	
	{
		// Text fields are single-quoted, and the last field is the visiting IMPs, falling back to
		// himp.
		String ret=Durchgang+","+ID+","+Boardnr+","+Gefahr+","+Teiler+","+PNrN+","+PNrO+","+PNrS+","+PNrW+",'"+Contract+"','"+Lead+"',"+Score+","+VerfBoard+","+
				(this.defNSMP==null?getMP(nMP):this.defNSMP)+","+(this.defOWMP==null?getMP(oMP):this.defOWMP)+","+Scoretype+","+DateScore+",'"+SplitscoreOW+"','"+GewScore+"','"+(this.runde>-1?this.runde:"")+"',"+himp+","+(vimp ==null? himp :vimp);
		return ret+"\n";
	}

	@Override
	public String getUploadString() 
	{
		// The field order differs from the CSV: matchpoints come before IMPs and DateScore before
		// Scoretype. For a round 3 open match in a non-pair class the last token is "3,1".
		return "BOA "+parentcl.getID()+" "+Durchgang+" "+ID+" "+Boardnr+" "+Gefahr+" "+Teiler+" "+PNrN+" "+PNrO+" "+PNrS+" "+PNrW+" "+(this.defNSMP==null?getMP(nMP):this.defNSMP)+" "+(this.defOWMP==null?getMP(oMP):this.defOWMP)+" "+
				himp+" "+(this.vimp==null?himp:this.vimp)+" "+
				DateScore+" "+Scoretype+" \""+Contract+"\" \""+this.getFormLead()+"\" \""+getScore()+"\" "+VerfBoard+" \""+SplitscoreOW+"\" \""+this.GewScore+"\" "+
				(this.runde>-1 && !this.getKlasse().getArt().isPair() && this.isOpen!=null?this.runde+","+(this.isOpen?1:0):this.runde);
	}
	
	private String getFormLead()
	{
		// Values shorter than three characters pass through unchanged.
		if(this.Lead.length()<3)	return this.Lead;
	
		String le=this.Lead.substring(0,this.Lead.length()-1);
		// Only the final character is mapped, B to J, Z to T and D to Q. The chained replaces
		// cannot cascade because none of the results is itself replaced.
		le+=this.Lead.substring(this.Lead.length()-1).replace("B", "J").replace("Z", "T").replace("D", "Q");
	return le;
	}

	public void setDefMP(String ns, String ow) 
	{
		// The first call always registers, because the new strings never equal the initial null
		// overrides.
		if(!(ns.equals(this.defNSMP) && ow.equals(this.defOWMP)))	addToUpdateList();
		defNSMP=ns;
		defOWMP=ow;
	}
	
	@Override public void setContract(String s)	{ if(!s.equals(Contract	))	addToUpdateList(); Contract=s; }
	@Override public void setLead(String s)		{ if(!s.equals(Lead		))	addToUpdateList(); Lead=s; }
	@Override public void setScoreNS(int s)		{ if(Score!=s			)	addToUpdateList(); Score=s; }
	@Override public void setSplitScore(String s) { if(!s.equals(SplitscoreOW))addToUpdateList(); SplitscoreOW=s; }
	@Override public void setScoretype(int s)	{ if(Scoretype!=s		)	addToUpdateList(); Scoretype=s; }
	@Override public int getScoretype()			{ return Scoretype;}
	/**
	 * The change check uses the rounded tenths, so 1.04 and 1.0 both give 10 and cause no update.
	 */
	@Override public void setIMP(double home)	{ if(himp!= ((int) Math.round(10*home))   ) addToUpdateList(); himp = (int) Math.round(10*home);}
	/**
	 * Registers an update when the presence of a split changes or its rounded tenths differ.
	 */
	@Override public void setIMPSplit(Double visitimp) { if((visitimp == null) != (vimp==null) || (visitimp !=null && vimp!=((int)Math.round(10*visitimp)))) addToUpdateList();
														 if(visitimp == null) vimp = null; else 
															vimp = (int)Math.round(10*visitimp); }
	@Override public void setMP(double n, double o) { if(nMP!=n || oMP!=o)addToUpdateList(); nMP=n; oMP=o; }
	@Override public void setDateScore(String s){ if(!s.equals(DateScore)  )	addToUpdateList(); DateScore=s; }
	@Override
	public void setPNrNO(int n, int o)			{ if(PNrN!=n || PNrO!=o) { getKlasse().addToDeleteBidPlayListForUpdate(this,n); addToUpdateList(); } PNrN=n;  PNrO=o; }
	@Override public void setPNrSW(int s, int w){ if(PNrS!=s || PNrW!=w) { getKlasse().addToDeleteBidPlayListForUpdate(this); addToUpdateList(); } PNrS=s;  PNrW=w; }
	@Override public void setVerfBoard(int s)	{ if(VerfBoard!=s)			addToUpdateList();	VerfBoard=s; }
	
	@Override public int getDurchgang()			{ return Durchgang; }
	@Override public int getBID()				{ return ID;	}
	@Override public String getContract()		{ return Contract; }
	@Override public String getLead()			{ return Lead;	}
	@Override public int getScoreNS()			{ return Score; }
	@Override public String getSplitScore()		{ return SplitscoreOW; }
	@Override public int getIMP()				{ return himp;	}
	@Override public Integer getIMPSplit()		{ return vimp;	}
	/**
	 * Returns "ns;ow", preferring the preset strings over the formatted computed values.
	 */
	@Override public String getMP(ScoringType.Scoreart sc)	{ if(defNSMP!=null) return defNSMP+";"+defOWMP;
												  return getMP(nMP)+";"+getMP(oMP);}
	@Override public String getDateScore()		{ return DateScore;}
	@Override
	public String getPNr() 
	{
		return PNrN+","+PNrO+","+PNrS+","+PNrW;
	}
	@Override public int getVerfBoard()			{ return VerfBoard; }
	@Override public String getGewScore()		{ return GewScore; }
	@Override public void setGewScore(String s)	{ if(!s.equals(this.GewScore)	)	addToUpdateList(); GewScore=s; }
	
	@Override public int getBNr()				{ return Boardnr; }
	@Override public byte getVul()				{ return Gefahr; }

	@Override public byte getDealer()				{ return Teiler; }
	@Override public int getRunde()					{ return this.runde; }
	/**
	 * Unlike the other setters, the round is not registered for update, and it also serves as the
	 * match number.
	 */
	@Override public void setRunde(int rnd)			{ this.runde = rnd; }
	@Override public int getMtcNr()					{ return this.runde; }
	@Override public Boolean getOpen()				{ return this.isOpen; }
	@Override public void setMtcNr_Open(int r,Boolean open) { this.runde=r; this.isOpen=open; }

	@Override public long getKlassenID()		{ return parentcl.getID(); }
	
	@Override public int getPNrN()			{ return PNrN; }
	@Override public int getPNrO()			{ return PNrO; }
	@Override public int getPNrS()			{ return PNrS; }
	@Override public int getPNrW()			{ return PNrW; }
	@Override public double getMPNS()			{ return nMP; }
	@Override public double getMPOW()			{ return oMP; }
	@Override public int getKlassenNr()			{ return parentcl.getNr(); }
	@Override public IKlasse getKlasse()		{ return parentcl; }

	@Override
	public void addBiddingRow(String bRow, String bemW, String bemN, String bemO, String bemS) 
	{
		IBidding b = new UplBidding(parentcl,this);
		bidding.add(b);
		b.setBids(bRow);
		// The counter is the list size after adding, so rows are numbered from 1 in insertion
		// order.
		b.setCounter(bidding.size());
		b.setBemerkungN(bemN);
		b.setBemerkungO(bemO);
		b.setBemerkungS(bemS);
		b.setBemerkungW(bemW);
		addItemToUploadList(b);
	}

	@Override public List<IBidding> getBidding() 	{ return Collections.unmodifiableList(bidding); }
	@Override public List<ICardPlay> getCardPlays() { return Collections.unmodifiableList(cardplays); }

	@Override
	public void addPlayRow(String pRow, String bem) 
	{
		ICardPlay b = new UplCardPlay(parentcl,this);
		cardplays.add(b);
		b.setPlay(pRow);
		b.setCounter(cardplays.size());
		b.setBemerkungen(bem);
		addItemToUploadList(b);
	}
	
	/**
	 * With no parent class, changes are simply not tracked.
	 */
	protected void addToUpdateList() { if(parentcl!=null) parentcl.addUpdateList(this); }	
	protected void addItemToUploadList(IUploadable u)	{ if(parentcl!=null) parentcl.addToUploadListForUpdate(u); }
	
	@Override
	public void refreshBidPlay() 
	{
		if(parentcl!=null) 
		{
			// Stored bidding and play are queued for deletion first, then every current row is
			// queued again for upload.
			parentcl.addToDeleteBidPlayListForUpdate(this);
		}
		
		for(IBidding b : bidding)
		{
			parentcl.addToUploadListForUpdate(b);
		}
		for(ICardPlay c : cardplays)
		{
			parentcl.addToUploadListForUpdate(c);
		}
	}
}
