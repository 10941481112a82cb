/*
 * Holds one card-play row of a board and writes it as a CSV line or a "CAR" upload line. When it
 * is built with a board result, the round, board ID and North pair number are read live from that
 * result. When it is built by hand, the fixed values passed in are used instead.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.upload.IBoardRes;
import de.fenvarex.turnier.upload.ICardPlay;
import de.fenvarex.turnier.upload.IKlasse;

public class UplCardPlay implements ICardPlay 
{	
	protected IBoardRes parentres=null;	
	protected IKlasse parentcl;
	
	// evtl. Manuelles Anlegen
	protected int manual_durchgang;
	protected int manual_boardid;
	protected int manual_pnrn;
	
	protected int counter;
	protected String bemerkungen,play;

	public UplCardPlay(IKlasse kl,IBoardRes bres) 
	{
		this.parentres=bres;
		this.parentcl=kl;
	}

	public UplCardPlay(IKlasse kl,int du,int bID,int pnrn)
	{
		this.manual_durchgang=du;
		this.manual_boardid=bID;
		this.manual_pnrn=pnrn;
		parentcl=kl;
	}	

	@Override
	public String getCSV() 
	{
		// Null comments become an empty quoted field, and the play text is quoted as it stands.
		return getDurchgang()+","+getBoardID()+","+getPNrN()+","+getCounter()+",\""+getPlay()+"\",\""+(((bemerkungen==null?"":bemerkungen))+"\"\n");
	}

	@Override
	public String getUploadString() 
	{
		// Only the comments go through DBVClient.stringify, while the play text is written as it
		// stands.
		return "CAR "+getKlassenID()+" "+getDurchgang()+" "+getBoardID()+" "+getPNrN()+" "+getCounter()+" \""+getPlay()+"\" \""+DBVClient.stringify(bemerkungen==null?"":bemerkungen)+"\"";
	}

	@Override
	public long getKlassenID() 
	{
		return parentcl.getID();
	}

	@Override
	public int getKlassenNr() 
	{
		return parentcl.getNr();
	}

	@Override
	public int getDurchgang() 
	{
		// The parent result is null only for rows built with the manual constructor.
		if(this.parentres==null)	return manual_durchgang;
		
		return this.parentres.getDurchgang();
	}

	@Override
	public int getBoardID() 
	{
		if(this.parentres==null)	return manual_boardid;
		
		return this.parentres.getBID();
	}

	@Override
	public int getPNrN() 
	{
		if(this.parentres==null)	return manual_pnrn;
	
		return this.parentres.getPNrN();
	}

	@Override public void setCounter(int c)		{ counter=c; }
	@Override public int getCounter()			{ return this.counter; }
	@Override public void setPlay(String s)		{ this.play=s; }
	@Override public String getPlay()			{ return this.play; }
	@Override public void setBemerkungen(String s) { bemerkungen=s; }
	@Override public String getBemerkungen()	{ return bemerkungen; }
	@Override public IKlasse getKlasse()		{ return this.parentcl; }

}
