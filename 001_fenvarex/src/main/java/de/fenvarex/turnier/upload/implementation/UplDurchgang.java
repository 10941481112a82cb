/*
 * Holds one round of a class for upload: its boards, matches, penalties and three result lists.
 * Boards, matches and penalties are accepted only when their round number equals this round's Nr.
 * Each header setter calls addToUpdateList only when the value really changes, which registers
 * this round with the parent class. getUploadString and getCSV serialize the header values. Every
 * lookup scans its list from the start and returns null when nothing matches.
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
	protected List<ITurnierRes>Durchgangsergebnis = new ArrayList<ITurnierRes>();
	protected List<ITurnierRes>Zwischenstand = new ArrayList<ITurnierRes>();
	protected List<ITurnierRes>Durchgangsbutler = new ArrayList<ITurnierRes>();
	protected int Top;
	protected int Nr;
	protected int AnzahlBoards,AnzBoardsgesamt;
	protected int Flag = 0;
	/**
	 * -1 means no board has been added yet. getUploadString sends 0 in that case, while getCSV
	 * sends the raw -1.
	 */
	protected int Firstboard = -1;
	                    
	protected List<IBoard>Boards = new ArrayList<IBoard>();
	protected List<IMatch>Matches = new ArrayList<IMatch>();
	protected List<IPenalty>Strafen = new ArrayList<IPenalty>();
	protected IKlasse parentcl;
	public UplDurchgang(IKlasse k, int nr){
		Nr = nr;
		parentcl = k;
	}
	public String getCSV(){
		return "" + Nr + "," + Firstboard + "," + AnzBoardsgesamt + "," + AnzahlBoards + ","+ Top + "," + Flag + "\n";
	}
	public List<IMatch> getMatches() {
		return Collections.unmodifiableList(Matches);
	}
	public List<IBoard> getBoards() {
		return Collections.unmodifiableList(Boards);
	}
	
	
	/**
	 * Returns the smallest non-negative number no match uses. For matches numbered 1, 0, 3: ret 0
	 * is found at index 1 and becomes 1; the restarted scan finds 1 at index 0, so ret becomes 2.
	 * No match has 2, so 2 is returned.
	 */
	public int getNextMtNr() {
		int ret = 0;
		for(int i = 0;i< Matches.size();i++){
			if(Matches.get(i).getNr() == ret){
				ret++;
				// restart the scan from the first match
				i = -1;
			}
		}
		return ret;
	}
	public void setFirstBoard(int i){
		// The parent is notified before the field is written, and only when the value differs.
		if(i!=Firstboard)  addToUpdateList();
		Firstboard = i;
	}
	
	public void addButler(ITurnierRes t) {
		// Duplicates are detected through the result objects' equals, so re-adding the same result
		// is a silent no-op.
		if(Durchgangsbutler.contains(t)) return;
		
		Durchgangsbutler.add(t);
	}
	public void addZwStand(ITurnierRes t) {
		if(Zwischenstand.contains(t)) return;
		
		Zwischenstand.add(t);
	}
	public void addDuErg(ITurnierRes t) {
		if(Durchgangsergebnis.contains(t)) return;
		
		Durchgangsergebnis.add(t);
	}
	public void addMatch(IMatch m) {
		if(Matches.contains(m)) return;
		// A match from another round is rejected with an exception instead of being stored.
		if(m.getRnd() == Nr) Matches.add(m);
		else throw new IllegalArgumentException("Durchgangsnr does not match own nr");
	}
	public void addBoard(IBoard b) {
		if(Boards.contains(b)) return;
		if(b.getRnd() == Nr){
			// Lowers Firstboard to the new board's ID when it is smaller. The loop then re-checks
			// the boards already held. Adding ID 5 and then ID 3 leaves Firstboard at 3.
			if(Firstboard == -1 || Firstboard > b.getID()) setFirstBoard(b.getID());
			for (IBoard ib: Boards){
				if (ib.getID()<Firstboard){
					setFirstBoard(ib.getID());
				}
			}
			
			Boards.add(b);
		}
		else throw new IllegalArgumentException("Durchgangsnr does not match own nr");
		
	}
	
	/**
	 * The number is not checked against existing matches; getNextMtNr yields one that is unused.
	 */
	public IMatch createMatch(int nr){
		IMatch ma = new UplMatch(parentcl,Nr, nr);
		Matches.add(ma);
		return ma;
	}
	
	public IBoard createBoard(int nr,int id,byte vul,byte deal){
		IBoard b = new UplBoard(parentcl,id,nr,Nr,vul,deal);
		// Keeps the same lowest-ID rule as addBoard, but this path does not check for duplicates
		// before adding.
		if(Firstboard<0 || Firstboard > id){
			setFirstBoard(id);
		}
		Boards.add(b);
		return b;
	}
	/**
	 * The field order differs from getCSV. Here it is boards, top, total boards, first board; the
	 * CSV has first board, total boards, boards, top.
	 */
	public String getUploadString(){
		return "RND " + parentcl.getID() + " " + Nr + " " + AnzahlBoards + " " + Top + " " + AnzBoardsgesamt + " "
		+(Firstboard<0?0:Firstboard) + " " + Flag;
	}
	public int getTop() {
		return Top;
	}

	public void setTop(int s) {
		if(s!=Top) addToUpdateList();
		Top = s;
	}

	public int getNr() {
		return Nr;
	}

	public int getAnzBoards() {
		return AnzahlBoards;
	}

	public int getAnzBoardsGes() {
		return AnzBoardsgesamt;
	}


	public int getFlag() {
		return Flag;
	}

	public int getFirstBoard() {
		return Firstboard;
	}
	public void setAnzBoards(int s) {
		if(s!=AnzahlBoards) addToUpdateList();
		AnzahlBoards = s;
	}

	public void setAnzBoardsGes(int s) {
		if(s!=AnzBoardsgesamt) addToUpdateList();
		AnzBoardsgesamt = s;
	}

	public void setFlag(int s) {
		if(s!=Flag) addToUpdateList();
		Flag = s;
	}

	public List<ITurnierRes> getButler() {
		return Collections.unmodifiableList(Durchgangsbutler);
	}

	public List<ITurnierRes> getDuRes() {
		return Collections.unmodifiableList(Durchgangsergebnis);
	}

	public List<ITurnierRes> getZwRes() {
		return Collections.unmodifiableList(Zwischenstand);
	}
	public void addStrafe(IPenalty b) {
		if(Strafen.contains(b)) return;
		if(b.getDurchgang() == Nr) Strafen.add(b);
		else throw new IllegalArgumentException("Durchgangsnr does not match own nr");
		
	}
	public IPenalty createPenalty(){
		IPenalty pen = new UplStrafpunkte(parentcl, Nr);
		Strafen.add(pen);
		return pen;
	}
	

	public List<IPenalty> getStrafen() {
		return Collections.unmodifiableList(Strafen);
	}
	public ITurnierRes createButler() {
		// The result ID is a prefix plus the round number, so round 3 gives "B3". createZwStand
		// uses "Z" and createDuRes uses "D".
		ITurnierRes ret = new UplTurnierergebnis(parentcl,"B" + Nr );
		
		
		Durchgangsbutler.add(ret);
		return ret;
	}
	public ITurnierRes createZwStand() {
		ITurnierRes ret = new UplTurnierergebnis(parentcl,"Z" + Nr );
		
		
		Zwischenstand.add(ret);
		return ret;
	}
	public ITurnierRes createDuRes() {
		ITurnierRes ret = new UplTurnierergebnis(parentcl,"D" + Nr );
		
		
		Durchgangsergebnis.add(ret);
		return ret;
		
	}
	public long getKlassenID() {
		return parentcl.getID();
	}
	
	/**
	 * Returns the first board with a matching ID, in insertion order.
	 */
	public IBoard getBoardByID(int id){
		for(int i = 0;i< Boards.size();i++){
			if(Boards.get(i).getID() == id){
				return Boards.get(i);
			}
		}
		return null;
	}
	public int getKlassenNr() {
		return parentcl.getNr();
	}
	public IKlasse getKlasse() {
		return parentcl;
	}
	
	public IMatch getMatchByNr(int nr){
		for(int i = 0;i< Matches.size();i++){
			if(Matches.get(i).getNr() == nr){
				return Matches.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Both numbers must match and their order matters, so a match with home and visit swapped is
	 * not found.
	 */
	public IMatch getMatchByStNr(int home, int visit){
		for(int i = 0;i< Matches.size();i++){
			if(Matches.get(i).getHomeNr() == home && Matches.get(i).getVisitNr() == visit){
				return Matches.get(i);
			}
		}
		return null;
	}
	

	/**
	 * The first result whose StNr matches wins, and null means that participant has no entry.
	 */
	public ITurnierRes getButlerByStNr(int stnr){
		for(int i = 0;i< Durchgangsbutler.size();i++){
			if(Durchgangsbutler.get(i).getStNr() == stnr){
				return Durchgangsbutler.get(i);
			}
		}
		return null;
	}
	
	public ITurnierRes getDuResByStNr(int stnr){
		for(int i = 0;i< Durchgangsergebnis.size();i++){
			if(Durchgangsergebnis.get(i).getStNr() == stnr){
				return Durchgangsergebnis.get(i);
			}
		}
		return null;
	}
	
	public ITurnierRes getZwResByStNr(int stnr){
		for(int i = 0;i< Zwischenstand.size();i++){
			if(Zwischenstand.get(i).getStNr() == stnr){
				return Zwischenstand.get(i);
			}
		}
		return null;
	}
	
	protected void addToUpdateList(){
		// Without a parent class, header changes are stored locally but never registered for
		// update.
		if(parentcl !=null) parentcl.addUpdateList(this);
	}
	
}
