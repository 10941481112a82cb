/*
 * Represents one card-play row for upload, written as a CSV line or as a "CAR" line. When built
 * with an IBoardRes, it reads Durchgang, board ID and PNrN live from that result. The other
 * constructor stores fixed manual values instead, which are used only while parentres is null. The
 * counter is set from outside, for example by addPlayRow, which assigns the list position.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.upload.IBoardRes;
import de.fenvarex.turnier.upload.ICardPlay;
import de.fenvarex.turnier.upload.IKlasse;

public class UplCardPlay implements ICardPlay {
	protected IBoardRes parentres=null;
	protected IKlasse parentcl;
	protected int manual_durchgang, manual_boardid,manual_pnrn,counter;
	protected String bemerkungen,play;
	
public UplCardPlay(IKlasse kl, IBoardRes bres) {
		parentres=bres;
		parentcl=kl;
}
/**
 * This form has no parent result, so the getters fall back to these manual values.
 */
public UplCardPlay(IKlasse kl, int du, int bID,int pnrn) {
	manual_durchgang = du;
	manual_boardid=bID;
	manual_pnrn=pnrn;
	parentcl=kl;
	
}
@Override
public String getCSV() {
	// A null comment is written as an empty quoted field, and the play text is quoted unchanged.
	return "" + getDurchgang() + "," + getBoardID() + "," + getPNrN() + "," + getCounter() + ",\"" + getPlay()
			+ "\",\"" + (bemerkungen == null ? "" : bemerkungen) + "\"\n";
}

@Override
public String getUploadString() {
	// Only the comment text goes through DBVClient.stringify. The play string is quoted as is.
	return "CAR " + getKlasse() + " " + getDurchgang() + " " + getBoardID() + " "
			+ getPNrN() + " " + getCounter() + " \"" + getPlay()+"\" \""+DBVClient.
			stringify(bemerkungen == null ? "" : bemerkungen)+"\""; 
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
	// Reads the parent result on each call, so later changes to it show up here.
	if (parentres == null) return manual_durchgang;
	else return parentres.getDurchgang();
}
@Override
public int getBoardID() {
	if (parentres == null) return manual_boardid;
	else return parentres.getBID();
}
@Override
public int getPNrN() {
	if (parentres == null) return manual_pnrn;
	else return parentres.getPNrN();
}
@Override
public void setCounter(int c) {
	counter=c;
}

@Override
public int getCounter() {
	return counter;
}

@Override
public void setPlay(String s) {
	play=s;
}

@Override
public String getPlay() {
	return play;
}

@Override
public void setBemerkungen(String s) {
	bemerkungen = s;	
}

@Override
public String getBemerkungen() {
	return bemerkungen;
}
}
