/*
 * Declares one round of a class. It creates and holds boards, matches, penalties and three kinds
 * of result lists. Each item can be looked up by number, ID or start number. The first-board
 * value, board counts, top and flag are set per round.
 */
package de.fenvarex.turnier.upload;

import java.util.List;

public interface IDurchgang extends IUploadable {
	ITurnierRes createButler();

	ITurnierRes createZwStand();

	ITurnierRes createDuRes();

	/**
	 * The new match is given its segment count up front.
	 */
	IMatch createMatch(int segs);

	IPenalty createPenalty();

	public int getTop();

	public void setTop(int top);

	/**
	 * Board number, round, vulnerability and dealer are all fixed when the board is created.
	 */
	IBoard createBoard(int nr, int rnd, byte vul, byte dealer);

	public int getNr();

	public int getAnzBoards();

	public int getAnzBoardsGes();

	public int getFlag();

	public void setAnzBoards(int anz);

	public void setAnzBoardsGes(int anz);

	public void setFlag(int flag);

	public int getFirstBoard();

	public IBoard getBoardByID(int id);

	public List<IBoard> getBoards();

	public List<IMatch> getMatches();

	public List<IPenalty> getStrafen();

	public List<ITurnierRes> getButler();

	List<ITurnierRes> getDuRes();

	List<ITurnierRes> getZwRes();

	public IMatch getMatchByNr(int nr);

	/**
	 * A match is found by the start numbers of its home and visiting teams.
	 */
	IMatch getMatchByStNr(int hstnr, int gstnr);

	ITurnierRes getButlerByStNr(int startNr);

	ITurnierRes getDuResByStNr(int startNr);

	ITurnierRes getZwResByStNr(int startNr);
}
