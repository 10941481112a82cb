/*
 * Holds one tournament director, optionally tied to a single class, and writes it as a CSV row or
 * a "TL" upload line. A null class is written as class number -1, meaning all classes, and a null
 * mail address as an empty string.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.turnier.upload.IDirector;
import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.UplTurnier;

public class UplDirector implements IDirector 
{
	private int dbv;
	private String name,mail;
	private UplTurnier parenttur;
	private IKlasse klasse=null;
	
	public UplDirector(UplTurnier t)
	{
		parenttur=t;
	}
	
	@Override public String getCSV()
	{
		return (klasse==null?-1:klasse.getNr())+","+dbv+",'"+name+"','"+(mail==null?"":mail)+"'\n";
	}

	@Override public String getUploadString() 
	{
		// The name comes last and unquoted, after the quoted mail address and the DBV number.
		return "TL "+parenttur.getID()+" "+(klasse==null?-1:klasse.getNr())+" \""+(mail==null?"":mail)+"\" "+dbv+" "+name;
	}
	
	@Override public UplTurnier getParentTur()	{ return parenttur; }
	public void setKlasse(IKlasse k)			{ klasse=k; }
	@Override public void setName(String n)		{ name=n; }
	@Override public void setDBV(int d)			{ dbv=d; }
	@Override public void setMail(String m)		{ mail=m; }
	
	@Override public long getTurID()			{ return parenttur.getID(); }
	/**
	 * Always returns 0, whatever class is set.
	 */
	@Override public long getKlassenID()		{ return 0; }

	
	@Override public String getName()			{ return name; }
	@Override public int getDBV()				{ return dbv;  }
	@Override public String getMail()			{ return mail; }
	
	@Override public int getKlassenNr()			{ return klasse==null?-1:klasse.getNr(); }	//-1 für alle Klassen
	@Override public IKlasse getKlasse()		{ return klasse; }
}
