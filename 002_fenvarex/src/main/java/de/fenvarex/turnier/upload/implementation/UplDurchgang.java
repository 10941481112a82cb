/*
 * Collects everything for one Durchgang number Nr of an IKlasse: boards, matches, penalties and
 * three ITurnierRes lists. The add methods ignore duplicates (by equals) and throw if the item's
 * round number differs from Nr. The create methods build the item with this Nr and append it
 * without any check. Firstboard tracks the smallest board ID, with -1 meaning none, and both
 * output methods read it alongside the counters.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.turnier.upload.IBoard;
import de.fenvarex.turnier.upload.IDurchgang;
import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.IMatch;
import de.fenvarex.turnier.upload.IPenalty;
import de.fenvarex.turnier.upload.ITurnierRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UplDurchgang implements IDurchgang {
protected List<ITurnierRes> Durchgangsergebnis = new ArrayList<ITurnierRes>(),
Zwischenstand  = new ArrayList<ITurnierRes>(),
Durchgangsbutler  = new ArrayList<ITurnierRes>();
protected int  Top,Nr,AnzahlBoards,AnzBoardsgesamt,Flag=0,Firstboard=-1;
protected List<IBoard> Boards = new ArrayList<IBoard>();
protected List<IMatch> Matches = new ArrayList<IMatch>();
	protected List<IPenalty> Strafen = new ArrayList<IPenalty>();
protected IKlasse parentcl;

public UplDurchgang(IKlasse k, int nr) {
	Nr=nr;
	parentcl = k;
}

@Override
public  String getCSV(){
	// The column order differs from getUploadString: Firstboard comes second, and the board counts
	// come before Top.
	return Nr+","+Firstboard+","+AnzBoardsgesamt+","+AnzahlBoards+","+Top+","+Flag+"\n";
}

@Override
public List<IMatch> getMatches() {return Collections.unmodifiableList(Matches);}
@Override
public List<IBoard> getBoards() {return Collections.unmodifiableList(Boards);}

/**
 * Returns the smallest non-negative number not yet used by any match, restarting the scan each
 * time ret is found taken. For matches {1,0,3}, hitting 0 raises ret to 1, a restart then hits 1
 * and raises it to 2, and nothing equals 2, so the result is 2.
 */
public int getNextMtNr(){
	int ret = 0;
	for (int i=0;i<Matches.size();i++){
		if (Matches.get(i).getNr()== ret){
			// restart the scan from the first match
			ret++;i=-1;
		}
	}
	return ret;
}
public void setFirstBoard(int i){
	Firstboard = i;
}	
public void addButler(ITurnierRes t) {
	if (! Durchgangsbutler.contains(t)) Durchgangsbutler.add(t);
}
public void  addZwStand(ITurnierRes t) {
	if (! Zwischenstand.contains(t)) Zwischenstand.add(t);
}
public void addDuErg(ITurnierRes t) {
	if (! Durchgangsergebnis.contains(t))  Durchgangsergebnis.add(t);
}
public void addMatch(IMatch m) {
	if (Matches.contains(m))return;
	if (m.getRnd()!=Nr) throw new IllegalArgumentException("Durchgangsnr does not match own nr");
	Matches.add(m);
}
public void addBoard(IBoard b){
	if (Boards.contains(b))return;
	if (b.getRnd()!=Nr) throw new IllegalArgumentException("Durchgangsnr does not match own nr");
	// The loop below also re-checks boards already stored, so a value raised by setFirstBoard is
	// pulled back down to the smallest existing ID.
	if (Firstboard==-1 || Firstboard>b.getID()) Firstboard=b.getID();
	for (IBoard ib:Boards){
		if ((ib.getID() < Firstboard)) Firstboard=ib.getID();
	}
	Boards.add(b);
}	
public IMatch createMatch(int nr) {
	// nr is not checked against existing matches. getNextMtNr returns a number that is not yet
	// used.
	IMatch ma = new UplMatch(parentcl,Nr,nr);
	Matches.add(ma);
	return ma;
}
public IBoard createBoard(int nr,int id,byte vul,byte deal){
	IBoard b =new UplBoard(parentcl,id,nr,Nr,vul,deal);
	// Keeps Firstboard at the minimum ID, replacing the -1 "none" value on the first board.
	if (Firstboard<0 || Firstboard>id) Firstboard=id;
	Boards.add(b);
	return b;
}
	
@Override
public String getUploadString(){
	// A Firstboard of -1 (no boards) is written as 0.
	return "RND " + parentcl.getID() + " " + Nr + " " + AnzahlBoards + " " + Top + " " + AnzBoardsgesamt + " "
			+ (Firstboard < 0 ? 0 : Firstboard) + " " + Flag; 
}

@Override
public int getTop(){
	return Top;
}
public void setTop(int s){
	Top = s;
}
@Override
public int getNr(){
	return Nr;
}
@Override
public int getAnzBoards(){
	return AnzahlBoards;
}
@Override
public int getAnzBoardsGes(){
	return AnzBoardsgesamt;
}
@Override
public int getFlag(){
	return Flag;
}
public int getFirstBoard() {
	return Firstboard;
}
@Override
public void setAnzBoards(int s){
	AnzahlBoards = s;
}
@Override
public void setAnzBoardsGes(int s){
	AnzBoardsgesamt = s;
}
public void setFlag(int s){
	Flag = s;
}

@Override
public List<ITurnierRes> getButler(){
	return Collections.unmodifiableList(Durchgangsbutler);
}

@Override
public List<ITurnierRes> getDuRes(){
	return 	Collections.unmodifiableList(Durchgangsergebnis);
}

@Override
public List<ITurnierRes> getZwRes(){
	return Collections.unmodifiableList(Zwischenstand);
}
	public void addStrafe(IPenalty b) {
		if (Strafen.contains(b))
			return;
		if (b.getDurchgang() != Nr)
			throw new IllegalArgumentException("Durchgangsnr does not match own nr");
		Strafen.add(b);
	}
	
	public IPenalty createPenalty()  {
		IPenalty pen = new UplStrafpunkte(parentcl,Nr);
		Strafen.add(pen);
		return pen;
	}

	@Override
	public List<IPenalty> getStrafen() {
		return Collections.unmodifiableList(Strafen);
	}

@Override
	public ITurnierRes createButler() {
		// Labelled with a prefix and Nr, so Nr 3 gives "B3". createZwStand and createDuRes use "Z"
		// and "D" the same way.
		ITurnierRes ret = new UplTurnierergebnis(parentcl, "B" + Nr);
		Durchgangsbutler.add(ret);
		return ret;
	}
@Override
	public ITurnierRes createZwStand() {
		ITurnierRes ret = new UplTurnierergebnis(parentcl, "Z" + Nr);
		Zwischenstand.add(ret);
		return ret;
	}
@Override
	public ITurnierRes createDuRes() {
		ITurnierRes ret = new UplTurnierergebnis(parentcl, "D" + Nr);
		Durchgangsergebnis.add(ret);
		return ret;
	}

	@Override
	public long getKlasse() {
		return parentcl.getID();
	}



@Override
public IBoard getBoardByID(int id) {
	// A linear scan that returns the first board with this ID, or null if none matches.
	for (int i=0;i<Boards.size();i++){
		if (Boards.get(i).getID() == id) return Boards.get(i);
	}
	return null;
}

@Override
public int getKlassenNr() {
	return parentcl.getNr();
}

}
