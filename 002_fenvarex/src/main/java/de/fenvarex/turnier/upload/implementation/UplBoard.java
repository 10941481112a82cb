/*
 * Stores one board of a round: vulnerability, dealer, the four hand distributions, par and
 * double-dummy text, and its board results. It renders the board as a CSV row or a "DEA" upload
 * line. Both give an empty string until setDist has accepted a deal.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.turnier.upload.IBoard;
import de.fenvarex.turnier.upload.IBoardRes;
import de.fenvarex.turnier.upload.IKlasse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UplBoard implements IBoard {

	protected List<IBoardRes> Results=new ArrayList<>();
	protected boolean Initdeal=false;
	protected String[] Verteilungen={"","","",""};
	protected byte Gefahr,Teiler;
	protected String Parscore;
	protected String DDString;
	protected int ID,Nr,Durchgang;
	protected IKlasse parentcl;
	
	public UplBoard(IKlasse k,int id,int nr,int durch,byte vul,byte deal)
	{
		ID=id;
		Nr=nr;
		Gefahr=vul;
		Teiler=deal;
		Durchgang=durch;
		parentcl=k;
		
	}
	/**
	 * Card letters D, B and Z are written as Q, J and T. A null par or DD becomes empty.
	 */
	@Override
	public String getCSV()
	{
		if(!Initdeal)
		{
			return "";
		}
		String ret=Durchgang+","+ID+","+Nr+","+Gefahr+","+Teiler+",'";
		for(String s:Verteilungen)
		{
			ret+=s.replace("D", "Q").replace("B", "J").replace("Z", "T")+"','";
		}
		ret+=(Parscore==null?"":Parscore)+"','"+(DDString==null?"":DDString)+"'\n";
		return ret;
	}
	@Override
	public int getID() {
		return ID;
	}
	@Override
	public int getNr() {
		return Nr;
	}
	@Override
	public int getRnd() {
		return Durchgang;
	}
	@Override
	public void setPar(String s) {
		Parscore=s;
	}
	@Override
	public String getDD() {
		return DDString;
	}
	@Override
	public void setDD(String s) {
		DDString=s;
	}
	@Override
	public String getPar() {
		return Parscore;
	}
	@Override
	public String[] getDists() {
		return Verteilungen.clone();
	}
	/**
	 * Ignores the input unless there are exactly four hands and the first has at least 16
	 * characters. Only an accepted deal sets Initdeal.
	 */
	@Override
	public void setDist(String[] dists)
	{
		if(dists.length!=4 || !(dists[0].length()>=16))
		{
			return;
		}
		Verteilungen=dists.clone();
		Initdeal=true;
	}
	/**
	 * A result already in the list is ignored. One with a different board ID or round throws
	 * IllegalArgumentException.
	 */
	public void addBrdRes(IBoardRes e)
	{
		if(Results.contains(e))
		{
			return;
		}
		if(e.getBID()==ID && e.getDurchgang()==Durchgang)
		{
			Results.add(e);
		}
		else
		{
			throw new IllegalArgumentException("Boardnr or Durchgangsnr does not match own Boardnr or Durchgangsnr");
		}
	}
	@Override
	public List<IBoardRes> getBoardRes()
	{
		return Collections.unmodifiableList(Results);
	}
	@Override
	public String getUploadString()
	{
		if(!Initdeal)
		{
			return "";
		}
		String ret= "DEA "+parentcl.getID()+" "+Durchgang+" "+ID+" "+Nr+" "+Gefahr+" "+Teiler+" ";
		for(String s:Verteilungen)
		{
			ret+=s.replace("D","Q").replace("B","J").replace("Z","T")+" ";
		}
		// Unlike getCSV, a null par or DD value is not replaced here, so it prints as "null".
		ret+="\""+Parscore+"\" "
				+DDString;
		return ret;
	}
	/**
	 * Creates the result with this board's own ID and round, so it is added without the checks
	 * done in addBrdRes.
	 */
	@Override
	public IBoardRes createBrdRes()
	{
		IBoardRes ret=new UplBoardergebnis(parentcl,ID,Nr,Durchgang,Gefahr,Teiler);
		Results.add(ret);
		return ret;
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
	public boolean isInitDeal() {
		return Initdeal;
	}
	@Override
	public long getKlasse() {
		return parentcl.getID();
	}
	@Override
	public int getKlassenNr() {
		return parentcl.getNr();
	}

	
	
	
	
	

}
