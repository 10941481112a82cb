/*
 * Holds one director entry of an UplTurnier and writes it as a CSV row or as a "TL" line carrying
 * the tournament ID. A null mail is written as an empty field in both forms. klnr stays -1 until
 * setKlNr is called, and getKlassenNr returns that same value.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.turnier.upload.IDirector;
import de.fenvarex.turnier.upload.UplTurnier;

public class UplDirector implements IDirector {
	private int klnr=-1,dbv;
	private String name,mail;
	private UplTurnier parenttur;
	public UplDirector(UplTurnier t) {
		parenttur =t;
	}

@Override
public String getCSV() {
	return klnr+","+dbv+",'"+name+"','"+(mail == null ? "" : mail)+"'\n";
}

@Override
public String getUploadString() {
	// The name is appended last and unquoted, after the quoted mail.
	return "TL "+parenttur.getID()+" "+klnr+" \""+ (mail == null ? "" : mail)+"\" "+dbv+" "+name;
}

@Override
public UplTurnier getParentTur() {
	return parenttur;
}

@Override
public void setKlNr(int nr) {
	klnr=nr;
}
@Override
public void setName(String n) {
	name = n;
}
@Override
public void setDBV(int d) {
	dbv=d;
}
@Override
public void setMail(String m) {
	mail=m;
}
@Override
public int getKlNr() {
	return klnr;
}
@Override
public long getTurID() {
	return parenttur.getID();
}
@Override
public String getName() {
	return name;
}
@Override
public int getDBV() {
	return dbv;
}
@Override
public String getMail() {
	return mail;
}

@Override
public long getKlasse() {
	// Always 0, because a director carries no class ID.
	return 0;
}

@Override
public int getKlassenNr() {
	return klnr;
}
}
