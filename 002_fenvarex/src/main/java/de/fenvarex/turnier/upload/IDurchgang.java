/*
 * Declares one numbered Durchgang. It creates and lists boards, matches, penalties (getStrafen)
 * and three ITurnierRes lists for the Butler, ZwStand and DuRes results, and it finds a board by
 * its ID. It also holds a top value, a flag, a first board and two board counts.
 */
package de.fenvarex.turnier.upload;

import java.util.List;

public interface IDurchgang extends IUploadable{
	public ITurnierRes createButler();
	public ITurnierRes createZwStand();
	public ITurnierRes createDuRes();
	public IMatch createMatch(int index);
	public IPenalty createPenalty();
	public int getTop();
	public void setTop(int top);
	public IBoard createBoard(int id, int runde, byte vulc, byte dealer);
	public int getNr();
	public int getAnzBoards();
	public int getAnzBoardsGes();
	public int getFlag();
	public void setAnzBoards(int b);
	public void setAnzBoardsGes(int bges);	
	public void setFlag(int f);
	public int getFirstBoard();
	public IBoard getBoardByID(int id);
	public List<IBoard> getBoards();
	public List<IMatch> getMatches();
	public List<IPenalty> getStrafen();	
	public List<ITurnierRes> getButler();
	public List<ITurnierRes> getDuRes();
	public List<ITurnierRes> getZwRes();
}
