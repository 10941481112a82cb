/*
 * Declares a Klasse on top of IMinKlasse: factories and lists for directors, IUplTeilnehmerUnit
 * entries, Durchgaenge and ITurnierRes results, and lookups by Durchgang number, team name or
 * start number. Uploading takes a round number and a ConnectionManager, and UploadRnd and Update
 * return a list of DBVError. getUPLList and addUpdateList expose two IUploadable collections, and
 * each of them has its own clear method.
 */
package de.fenvarex.turnier.upload;

import de.fenvarex.ConnectionManager;
import de.fenvarex.DBVError;
import de.fenvarex.turnier.IMinKlasse;

import java.util.List;

public interface IKlasse extends IMinKlasse{
	
	public IDirector createDirector();
	public void addDirector(IDirector dir);

	public List<IDirector> getDirectors();

	public String getCSV();
	
	public List<IUplTeilnehmerUnit> getTeilnehmer();
	
	public void setHeadUpload(boolean bup);
	public boolean shouldUploadHead();
	
	public List<IDurchgang> getDurchgaenge();
	public IDurchgang getByNr(int nr);
	public IDurchgang createDurchgang(int dgnr);
	
	public IUplTeilnehmerUnit createTUnit();
	
	public void clean();
	
	public void preparetoUpload();
	public List<DBVError> UploadRnd(int rnd, ConnectionManager manager);
	public List<IUploadable> getUPLList();
	public void clearUPLList();
	public void clearUpdateList();
	
	public List<DBVError> Update(ConnectionManager manager);
	
	public void addUpdateList(IUploadable update);
	
	public void updatePenaltyForRnd(int rnd, ConnectionManager cm);
	public void uploadDealsForRnd(int rnd, ConnectionManager cm);
		
	public String getUploadString();
	
	public List<ITurnierRes> getButler();
	public List<ITurnierRes> getErgebnis();
	
	public ITurnierRes createButlerRes();
	public ITurnierRes createFinRes();
	
	public IUplTeilnehmerUnit getTeamByName(String name);
	public IUplTeilnehmerUnit getByStartNr(int startnr);

	
	
}
