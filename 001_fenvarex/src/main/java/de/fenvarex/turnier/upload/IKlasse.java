/*
 * Abstract base for one class of a tournament in the upload layer. It extends TurnierKlasse with
 * directors, participants, rounds, results and lists of pending uploads, updates and bidding/play
 * deletions. UplTurnier calls preparetoUpload on a class before that class is uploaded. It calls
 * Update with an open ConnectionManager to push changes, and the per-round upload and penalty
 * methods take such a connection too.
 */
package de.fenvarex.turnier.upload;

import de.fenvarex.ConnectionManager;
import de.fenvarex.DBVError;
import de.fenvarex.turnier.TurnierKlasse;

import java.util.List;

public abstract class IKlasse extends TurnierKlasse {
	public abstract IDirector createDirector();

	public abstract void addDirector(IDirector d);

	public abstract List<IDirector> getDirectors();

	public abstract String getCSV();

	public abstract List<IUplTeilnehmerUnit> getTeilnehmer();

	public abstract void setHeadUpload(boolean v);

	public abstract boolean shouldUploadHead();

	public abstract List<IDurchgang> getDurchgaenge();

	public abstract IDurchgang getByNr(int durchgang);

	public abstract IDurchgang createDurchgang(int nr);

	public abstract IUplTeilnehmerUnit createTUnit(int nr);

	public abstract void clean();

	/**
	 * UplTurnier calls this once per class when a whole tournament is prepared, and again just
	 * before uploadKlasse sends the class.
	 */
	public abstract void preparetoUpload();

	/**
	 * Works on one round, identified by its number, over a connection the caller supplies; errors
	 * come back as a list.
	 */
	public abstract List<DBVError> UploadRnd(int durchgang, ConnectionManager cm);

	public abstract List<IUploadable> getUPLList();

	public abstract void clearUPLList();

	public abstract void clearUpdateList();

	/**
	 * UplTurnier.update and updateKlasse pass an open connection here and add the returned errors
	 * to their own result.
	 */
	public abstract List<DBVError> Update(ConnectionManager cm);

	public abstract void addUpdateList(IUploadable o);

	public abstract void addToUploadListForUpdate(IUploadable up);

	public abstract void addToDeleteBidPlayListForUpdate(IBoardRes item);

	/**
	 * Overload that also carries a round number with the board result whose bidding and play are
	 * queued.
	 */
	public abstract void addToDeleteBidPlayListForUpdate(IBoardRes item, int Rundennr);

	public abstract void updatePenaltyForRnd(int runde, ConnectionManager cm);

	public abstract String getUploadString();

	public abstract List<ITurnierRes> getButler();

	public abstract List<ITurnierRes> getErgebnis();

	public abstract ITurnierRes createButlerRes();

	public abstract ITurnierRes createFinRes();

	public abstract IUplTeilnehmerUnit getTeamByName(String heim);

	public abstract IUplTeilnehmerUnit getByStartNr(int nr);

	public abstract ITurnierRes getFinResByStNr(int nr);

	public abstract ITurnierRes getButlerResByStNr(int gstnr);
}
