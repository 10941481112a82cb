/*
 * Holds the four bidding sequences and the four seat remarks of one board result, and renders them
 * as a CSV row or as a "BID" upload line. Round, board ID and pair number come from the linked
 * board result when one is set, otherwise from the values given to the second constructor.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.upload.IBidding;
import de.fenvarex.turnier.upload.IBoardRes;
import de.fenvarex.turnier.upload.IKlasse;

public class UplBidding implements IBidding {
	protected IBoardRes parentres=null;
	protected IKlasse parentcl;
	protected int manual_durchgang;
	protected int manual_boardid;
	protected int manual_pnrn;
	protected int counter;
	protected String bemerkungW,bemerkungN,bemerkungO,bemerkungS;
	protected String[] bids=new String[4];
	public UplBidding(IKlasse kl,IBoardRes bres)
	{
		parentres=bres;
		parentcl=kl;
	}
	/**
	 * With no board result linked, the getters return these manual values.
	 */
	public UplBidding(IKlasse kl,int du,int bID,int pnrn)
	{
		manual_durchgang=du;
		manual_boardid=bID;
		manual_pnrn=pnrn;
		parentcl=kl;
	}
	/**
	 * Null remarks become empty strings. Bids and remarks are written inside double quotes.
	 */
	@Override
	public String getCSV() {
		return getDurchgang()+","+getBoardID()+","+getPNrN()+","+getCounter()+",\""+getBids()+"\",\""+(bemerkungW==null?"":bemerkungW)+"\",\""+(bemerkungN==null?"":bemerkungN)+"\",\""+(bemerkungO==null?"":bemerkungO)+"\",\""+(bemerkungS==null?"":bemerkungS)+"\"\n";
	}
	@Override
	public String getUploadString() {
		// Each remark passes through DBVClient.stringify before it is quoted.
		return "BID "+getKlasse()+" "+getDurchgang()+" "+getBoardID()+" "+getPNrN()+" "+getCounter()+" \""+getBids()+"\" \""+DBVClient.stringify(bemerkungW==null?"":bemerkungW)+"\" \""+DBVClient.stringify(bemerkungN==null?"":bemerkungN)+"\" \""+DBVClient.stringify(bemerkungO==null?"":bemerkungO)+"\" \""+DBVClient.stringify(bemerkungS==null?"":bemerkungS)+"\"";
	}

	
	@Override
	public long getKlasse() {
		return parentcl.getID();
	}
	@Override
	public int getKlassenNr() {
		return parentcl.getNr();
	}
	@Override
	public int getDurchgang() {
		if(parentres==null)
		{
			return manual_durchgang;
		}
		return parentres.getDurchgang();
	}
	@Override
	public int getBoardID() {
		if(parentres==null)
		{
			return manual_boardid;
		}
		return parentres.getBID();
	}
	@Override
	public int getPNrN() {
		if(parentres==null)
		{
			return manual_pnrn;
		}
		return parentres.getPNrN();
	}
	@Override
	public void setCounter(int c) {
		counter=c;
	}
	@Override
	public int getCounter() {
		return counter;
	}
	/**
	 * Fills slots from ';'-split parts and leaves slots without a part unchanged. Trailing empty
	 * parts are dropped by split, so ";;;" on a fresh object gives no parts and all four slots
	 * become "-".
	 */
	@Override
	public void setBids(String s) {
		String[] bids=s.split(";");
		for(int i=0;i<4 && i<bids.length;i++)
		{
			this.bids[i]=bids[i];
		}
		if(this.bids[0]==null)
		{
			for(int i=0;i<this.bids.length;i++)
			{
				if(this.bids[i]!=null)
				{
					break;
				}
				else
				{
					this.bids[i]="-";
				}
			}
		}
		// Remaining null slots at the end become "". For example "1C;1H" gives "1C;1H;;".
		if(this.bids[this.bids.length-1]==null)
		{
			for(int i=this.bids.length-1;i>=0;i--)
			{
				if(this.bids[i]!=null)
				{
					break;
				}
				else
				{
					this.bids[i]="";
				}
			}
		}
	}
	/**
	 * Before any setBids call each slot joins as the text "null".
	 */
	@Override
	public String getBids() {
		return String.join(";",bids);
	}
	@Override
	public void setBemerkungW(String s) {
		this.bemerkungW=s;
		
	}
	@Override
	public void setBemerkungN(String s) {
		this.bemerkungN=s;	
	}
	@Override
	public void setBemerkungO(String s) {
		this.bemerkungO=s;
		
	}
	@Override
	public void setBemerkungS(String s) {
		this.bemerkungS=s;
		
	}
	@Override
	public String getBemerkungW() {
		return this.bemerkungW;
		
	}
	@Override
	public String getBemerkungN() {
		return this.bemerkungN;		
	}
	@Override
	public String getBemerkungO() {
		return this.bemerkungO;
	}
	@Override
	public String getBemerkungS() {
		return this.bemerkungS;
	}

}
