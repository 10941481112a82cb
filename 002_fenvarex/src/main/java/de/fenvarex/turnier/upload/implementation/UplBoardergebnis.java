/*
 * Holds one board result of a class and serializes it two ways: getCSV gives a comma-separated row
 * ending in a newline, and getUploadString gives a space-separated "BOA" line with quoted text
 * fields. Setters fill in seats, contract, lead, score, matchpoints and IMPs. Both serializers
 * prefer matchpoint strings set through setDefMP over the numeric values, which getMP formats
 * according to the parent class's scoring type. Bidding and card-play rows are appended as child
 * objects, numbered by position, and exposed only as read-only lists.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.upload.IBidding;
import de.fenvarex.turnier.upload.IBoardRes;
import de.fenvarex.turnier.upload.ICardPlay;
import de.fenvarex.turnier.upload.IKlasse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of IBoardRes
 *
 */
public class UplBoardergebnis implements IBoardRes {
	protected String DateScore = "-1";
	/**
	 * Only runde starts at -1, meaning no round; getCSV writes it as empty while it is negative.
	 */
	protected int PNrN, PNrS,PNrO,PNrW,Durchgang,runde = -1,VerfBoard;
	protected byte Gefahr,Teiler;
	protected int Score = 0,Scoretype=0,ID = 0,Boardnr;
	protected String Contract = "", Lead="",defNSMP=null,defOWMP=null,SplitscoreOW="",GewScore="";
	protected double nMP,oMP;
	protected int himp;
	/**
	 * Null means there is no separate visitor IMP value, and both serializers then repeat himp in
	 * its place.
	 */
	protected Integer vimp=null;
	protected IKlasse parentcl;
	protected List<IBidding> bidding = new ArrayList<IBidding>();
	protected List<ICardPlay> cardplays = new ArrayList<ICardPlay>();

public UplBoardergebnis(IKlasse k,int id,int nr,int durch,byte vul, byte deal) {
		ID = id;
		Boardnr=nr;
		Gefahr = vul;
		Teiler=deal;
		Durchgang = durch;
		parentcl = k;
}
/**
 * For the listed scoring types the value is multiplied by ten and rounded, so 7.46 becomes "75";
 * any other type prints the double as is, "7.46". It reads parentcl, so the parent class must be
 * set.
 */
private String getMP(double val) {
	switch(parentcl.getScoreart()){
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
		return ""+(int)Math.round(val*10.0);
	default:
	return ""+val;
	}
	
}
private int getScore() {
	return Score;
}

@Override
public String getCSV() {
	// The seat order is N, O, S, W, and contract, lead, split score and weighted score are
	// single-quoted.
	String ret=Durchgang+","+ID+","+Boardnr+","+Gefahr+","+
	Teiler+","+PNrN+","+PNrO+","+PNrS+","+PNrW+",'"+Contract+"','"+Lead+
	"',"+Score+","+VerfBoard+","+(defNSMP==null?getMP(nMP):defNSMP)+","+(defOWMP==null?getMP(oMP):defOWMP)+","+Scoretype+","+DateScore+",'"+SplitscoreOW+"','"+GewScore+
	"','"+(runde>-1?runde:"")+"',"+himp+","+(vimp==null?himp:vimp);
	 return ret+"\n";
}
	
@Override
public String getUploadString() {
	// The class ID comes first and the field order differs from getCSV; the lead is reformatted
	// and runde is written raw, including -1.
	return	"BOA "+parentcl.getID()+" "+Durchgang+" "+ID+" "+Boardnr+" "+Gefahr+" "
	+ Teiler+" "+PNrN+" "+PNrO+" "+PNrS+" "+PNrW+" "+(defNSMP==null?getMP(nMP):defNSMP)+
	" "+(defOWMP==null?getMP(oMP):defOWMP)+" "+himp+" "+(vimp==null?himp:vimp)+" "+DateScore
	+ " "+Scoretype+ " \""+Contract+"\" \""+ getFormLead()
	+ "\" \""+ getScore()
	+"\" "+VerfBoard+" \""+ SplitscoreOW+"\" \""+ GewScore + "\" "+runde;
}
/**
 * Leads shorter than three characters come back unchanged; otherwise only the last character is
 * mapped B to J, Z to T and D to Q, so "H-D" becomes "H-Q".
 */
private String getFormLead() {
	if (Lead.length()<3) return Lead;
	String le=Lead.substring(0, Lead.length()-1);
	le=le+Lead.substring(Lead.length()-1).replace("B", "J").replace("Z","T").replace("D","Q");
	return le;
}
/**
 * The null check in the serializers tests ns only, so once ns is set, ow is written as given.
 */
public void setDefMP(String ns,String ow) {
	defNSMP=ns;
	defOWMP=ow;
}

public  void   setContract(String s){
	Contract = s;
} 
public void   setLead(String s){
	Lead=s;
} 
public void   setScoreNS(int s){
	Score=s;
} 
public void setSplitScore(String s) {
	SplitscoreOW = s;
}
public  void   setScoretype(int s){
	Scoretype = s;
}
public int getScoretype() {
	return Scoretype;
}
/**
 * Stored as rounded tenths: 3.46 becomes 35.
 */
public  void   setIMP(double home) { 
	himp=(int)Math.round(home*10);
} 
/**
 * Null clears the split value so the serializers fall back to himp; other values are stored as
 * tenths, like setIMP.
 */
public  void   setIMPSplit(Double visitimp) { 
	if (visitimp==null)vimp=null;
	else vimp=(int)Math.round(visitimp*10);
} 
public  void   setMP(double n, double o) {
	nMP=n;
	oMP=o;
} 
public  void   setDateScore(String s) {
	DateScore=s;
} 
public  void   setPNrNO(int n, int o) {
	PNrN=n;
	PNrO=o;
} 
public  void   setPNrSW(int s, int w) {
	PNrS=s;
	PNrW=w;
}
public void   setVerfBoard(int s) {
	VerfBoard=s;
}
public int getDurchgang(){
	return Durchgang;
}

public int getBID(){
	return ID;
}
public String getContract(){
	return Contract;
}
public String getLead(){
	return Lead;
} 
public int getScoreNS(){
	return Score;
}
public String getSplitScore() {
	return SplitscoreOW;
}
public  int getIMP() {
	return himp;
}
public  Integer getIMPSplit() {
	return vimp;
}
/**
 * The argument is not read; the format comes from the parent class's scoring type, joined as
 * "ns;ow".
 */
public String getMP(ScoringType.Scoreart sc){
	if (defNSMP!=null) return defNSMP+";"+defOWMP;
	else return getMP(nMP)+";"+getMP(oMP);
}


public String   getDateScore(){
	return DateScore;
}
public String getPNr(){
	return PNrN+","+PNrO+","+PNrS+","+PNrW;
} 


public int getVerfBoard(){
	return VerfBoard;
}
public String getGewScore() { return GewScore;}

@Override
public void setGewScore(String s) {
	GewScore = s;
}

public int getBNr(){
	return Boardnr;
}
public byte getVul(){
	return Gefahr;
}
public byte getDealer(){
	return Teiler;
}
public int getRunde(){
	return runde;
}
@Override
public void setRunde(int rnd) { runde=rnd;}

@Override
public long getKlasse() {
	return parentcl.getID();
}

public int getPNrN() {return PNrN;}
public int getPNrO() {return PNrO;}
public int getPNrS() {return PNrS;}
public int getPNrW() {return PNrW;}
public double getMPNS() {return nMP;}
public double getMPOW() {return oMP;}

@Override
public int getKlassenNr() {
	return parentcl.getNr();
}

@Override
public void addBiddingRow(String bRow,String bemW, String bemN,String bemO,String bemS) {
	// The row is added before setCounter, so the counter is its 1-based position in the list.
	IBidding b = new UplBidding(parentcl,this);
	bidding.add(b);
	b.setBids(bRow);
	b.setCounter(bidding.size());
	b.setBemerkungN(bemN);
	b.setBemerkungO(bemO);
	b.setBemerkungS(bemS);
	b.setBemerkungW(bemW);
	
}

@Override
public List<IBidding> getBidding() {
	// This is a read-only view, so rows are added only through addBiddingRow.
	return Collections.unmodifiableList(bidding);
}

@Override
public List<ICardPlay> getCardPlays() {
	return Collections.unmodifiableList(cardplays);
}

@Override
public void addPlayRow(String pRow, String bem) {
	// Play rows are numbered the same way as bidding rows, by list size after the add.
	ICardPlay b = new UplCardPlay(parentcl,this);
	cardplays.add(b);
	b.setPlay(pRow);
	b.setCounter(cardplays.size());
	b.setBemerkungen(bem);
}

}
