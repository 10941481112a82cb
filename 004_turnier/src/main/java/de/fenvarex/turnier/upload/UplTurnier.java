/*
 * Represents a tournament that can be sent to a remote result service, holding its classes and
 * directors and turning them into a CSV export or a text head record. Each network operation opens
 * a connection through DBVUploadClient.connect, makes its calls on it and closes it before
 * returning. Classes are found by number with a linear scan, so when two share a number the first
 * one added wins. IDs the server assigns can be saved with getSaveIDString and restored later with
 * initIDs.
 */
package de.fenvarex.turnier.upload;

import de.fenvarex.ConnectionManager;
import de.fenvarex.DBVError;
import de.fenvarex.MinTur;
import de.fenvarex.turnier.DBVNotExistingException;
import de.fenvarex.turnier.Turnier;
import de.fenvarex.turnier.upload.implementation.UplDirector;
import de.fenvarex.turnier.upload.implementation.UplKlasse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UplTurnier extends Turnier{


	private static final long serialVersionUID = 1L;

	/**
	 * Classes in insertion order; callers only get a read-only view through getKlassen.
	 */
	protected List<IKlasse> Klassen;
	protected List<IDirector> directors;
	public boolean initialized;
	public boolean allowed;
	
	public UplTurnier() {
		super();
		Klassen = new ArrayList<IKlasse>();
		directors = new ArrayList<IDirector>();
		initialized = false;
		allowed = true;
		// The security level defaults to public, and its byte form is written into
		// getUploadString.
		seclvl = MinTur.Security.Public;
	}
	
	public String getCSV() {
		// The CSV starts with a charset section and a tournament section, then one head line with
		// text fields in single quotes and the level as an ordinal, followed by each class's own
		// CSV.
		String ret = "#CHARSET\nUTF8\n#Turniere\n";
		
		ret += getID() +"," + getClub() + ",'" + getName() + "','" + getSQLDatum() +"'," + tage +",'" + getTyp().toString() + "','" + getEbene().ordinal() + "'," + anzKlassen + "," 
				+ flag + ",''\n";
		
		for (IKlasse k : Klassen) {
			ret += k.getCSV();
		}
		return ret;
	}
	
	public String getLink() {
		// An ID of 0 means the server has not assigned one yet, so there is no link.
		if (ID == 0)
			return "";
		else
			return "https://ergebnisse.bridge-verband.de/?turid="+ID;
	}

	@Override
	public void setIDForCls(int nr, long id, String complete) {
		IKlasse kl = getClsObjByNr(nr);
		// An ID reported for an unknown class number creates that class, so the ID is kept.
		if (kl == null) {
			kl = createKlasse(nr);
		}
		kl.setID(id);
	}
	
	public IKlasse createKlasse(int nr) {
		IKlasse ret = new UplKlasse(this,nr);
		addKlasse(ret);
		return ret;
	}
	
	public void addKlasse(IKlasse k) {
		if (!Klassen.contains(k)) 
			Klassen.add(k);
	}
	
	public void setKlassenID(int nr, long id) {
		for (int i = 0;i<Klassen.size();i++ ) {
			// Only the first class with this number is updated, and unknown numbers are ignored.
			if (Klassen.get(i).getNr() == nr) {
				Klassen.get(i).setID(id);
				return;
			}
		}
	}
	
	public List<IKlasse> getKlassen(){
		return Collections.unmodifiableList(Klassen);
	}
	
	public void removeKlasse(int nr) {
		for (int i = 0;i<Klassen.size();i++ ) {
			if (Klassen.get(i).getNr() == nr) {
				Klassen.remove(i);
			}
		}
	}
	
	@Override
	public void setFlag(int f) {
		flag = f;
	}
	
	@Override
	public int getFlag() {
		return flag;
	}

	public String getUploadString() {
		// Builds a space-separated head record; an ID of 0 or less is written as NULL, so an
		// unsaved tournament named Cup starts with TUR NULL "Cup".
		String ret= "TUR "+ (ID > 0?ID:"NULL") + " \"" + Name + "\" " +
				Club + " " + getSQLDatum() + " " + tage + " ";
		ret += Typ.toString() + " ";
		ret +=  Ebene.ordinal() + " " + anzKlassen + " ";
		ret += flag + " "+ Live.getIntVal() + " " + seclvl.getByte() +" "+ 
		getTeilnehmerArt().ordinal() +" " + extrakategorie.getDBNr();
		return ret;
	}
	
	public List<DBVError> upload(boolean uploadself, boolean prepare){
		// Classes are prepared before the transfer so their data is ready when
		// DBVUploadClient.Upload reads them.
		if (prepare)
			prepareToUpload();
		ConnectionManager cm = DBVUploadClient.connect();
		List<DBVError> ret = DBVUploadClient.Upload(cm, this,uploadself);
		cm.closeConnSafely();
		return ret;
	}
	public List<DBVError> upload(boolean uploadself){
		return upload(uploadself,true);
	}
	public List<DBVError> upload(){
		return upload(true);
	}
	public void prepareToUpload() {
			for (int i= 0;i<Klassen.size();i++) {
				Klassen.get(i).preparetoUpload();
		}
	}

	public List<DBVError> UploadWithoutPrepare(ConnectionManager cm, boolean newid){
		// If the caller passes a connection, it is still closed at the end, so it cannot be used
		// again afterwards.
		if (cm == null)
			cm = DBVUploadClient.connect();	
		List<DBVError> ret = DBVUploadClient.Upload(cm, this,newid);
		cm.closeConnSafely();
		return ret;
	}
	
	public IKlasse getClsObjByNr(int nr) {
		for (int i= 0;i<Klassen.size();i++) {
			if (Klassen.get(i).getNr() == nr) {
				return Klassen.get(i);
			}
		}
		return null;
	}
	
	public List<DBVError> uploadKlasse(int Nr) {
		IKlasse k = getClsObjByNr(Nr);
		k.preparetoUpload();
		ConnectionManager cm = DBVUploadClient.connect();
		List<DBVError> ret = DBVUploadClient.UploadClass(cm, k);
		cm.closeConnSafely();
		return ret;
	}
	
	/**
	 * Reads the format written by getSaveIDString, for example "T:42;1:100;2:101;": the first part
	 * sets the tournament ID to 42, and each later part maps a class number to a class ID.
	 */
	public void initIDs(String SavedIDs) {
		String[] spl = SavedIDs.split(";");
		setID(Long.parseLong(spl[0].split(":")[1]));
		for (int i = 1; i<spl.length;i++) {
			IKlasse k = getClsObjByNr(Integer.parseInt(spl[i].split(":")[0]));
			k.setID(Long.parseLong(spl[i].split(":")[1]));
		}
	}
	public String getSaveIDString() {
		String ret = "T:" + ID + ";";
		for (IKlasse k:Klassen) {
			ret += k.getNr() + ":" + k.getID() + ";";
		}
		return ret;
	}
	
	public DBVError updateHead() {
		DBVError ret = null;
		ConnectionManager cm = DBVUploadClient.connect();	
		ret = DBVUploadClient.Update(cm, this);
		cm.closeConnSafely();
		return ret;
	}
	
	public DBVError[] renew(boolean prepare) {
		ArrayList<DBVError> ret = new ArrayList<DBVError>();
		ConnectionManager cm = DBVUploadClient.connect();	
		try {
		// If the server says the tournament does not exist, this connection is closed and a full
		// upload runs on a fresh connection instead.
		DBVError err = DBVUploadClient.Update(cm, this);
		if (err != null)
			ret.add(err);
		} catch (DBVNotExistingException e) {
			cm.closeConnSafely();
			ret.addAll(upload(true));
			return ret.toArray(new DBVError[0]);
		}
		
		if (prepare)
			prepareToUpload();

		//delete Directors
		DBVUploadClient.DeleteDirectors(cm,getID());
		//upload Directors
		DBVUploadClient.UploadDirectors(cm, directors.toArray(new IDirector[0]));
		for (int i = 0;i<Klassen.size();i++) {
			// Only classes with a server ID have a remote copy to delete; each class is then
			// uploaded again.
			if (Klassen.get(i).getID() > 0)
				try {
					DBVUploadClient.DeleteCls(cm, Klassen.get(i).getID());//if this fails the class does not exist anymore and is simply uploaded again
				} catch (DBVNotExistingException e) {}
			
			ret.addAll(DBVUploadClient.UploadClass(cm, Klassen.get(i)));
		}
		cm.closeConnSafely();
		return ret.toArray(new DBVError[0]);
	}
	
	public DBVError[] renew() {
		return renew(true);
	}
	
	public void delete() {
		ConnectionManager cm = DBVUploadClient.connect();	
		DBVUploadClient.DeleteTur(cm, getID());
		cm.closeConnSafely();
	}
	
	public DBVError[] update() {
		ArrayList<DBVError> ret = new ArrayList<DBVError>();
		ConnectionManager cm = DBVUploadClient.connect();
		for(IKlasse kl:Klassen) {
			// All classes share one connection, and their errors are collected into one array.
			ret.addAll(kl.Update(cm));
		}
		cm.closeConnSafely();
		return ret.toArray(new DBVError[0]);
	}

	public List<IDirector> getDirectors() {
		return Collections.unmodifiableList(directors);
	}
	/**
	 * includes the Director to the tournament on upload Director will get the klNr == -1;
	 * 
	 * @return IDirector
	 */
	public IDirector createDirector() {
		IDirector dir = new UplDirector(this);
		dir.setKlNr(-1);
		directors.add(dir);
		return dir;
	}
	
	public void addDirector(IDirector d) {
		// Unlike createDirector, this keeps the director's own class number; a director equal to
		// one already held is skipped.
		if (!directors.contains(d)) 
			directors.add(d);
	}
}
