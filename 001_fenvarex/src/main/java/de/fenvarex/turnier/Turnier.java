/*
 * Tournament model that fills its properties from the keyword lines of a download and keeps level,
 * type and extra category consistent. setPropertyByDownload sends each line, by its first token,
 * to a setter; CLS lines go to the subclass through setIDForCls. setEbene and setExtraKategorie
 * call each other, so a new level or extra category is paired with a compatible counterpart. This
 * makes the order of CAT, ART and EXTRA lines matter. The participant class comes from a PARTI
 * line or is guessed once from the name.
 */
package de.fenvarex.turnier;

import de.fenvarex.MinTur;

import java.util.ArrayList;
import java.util.List;

public abstract class Turnier extends MinTur {
	private static final long serialVersionUID = 1L;
	/** Liste der Teilnehmerarten */
	public static enum TeilnehmerKlassifikation{
		  Open
		, Damen
		, Herren
		, Mixed
		, Senioren
		, Junioren
		, Studenten
		, Einladung
		, Einsteiger_Schueler
		, Basis;
		@Override
		public String toString(){
			switch (this) {
				case Einladung:
					return "Eingeladen";
				case Einsteiger_Schueler:
					return "Einsteiger/Schüler";
				case Basis:
					return "Basis (Kids)";
				default:
					break;
			}
			return super.toString();
		}
	}
	
	protected int anzKlassen;
	/**	Flags für weitere Turniereigenschaften **/
	protected int flag = 0;
	protected int tage = 1;
	protected int extraKategorie = 0;
	/**
	 * Starts as the category named Standard and is replaced whenever setEbene finds it
	 * incompatible with the level and type.
	 */
	protected IExtraKategorie extrakategorie = IExtraKategorie.getByPlainName("Standard");
	protected TeilnehmerKlassifikation teilnehmerKlass = null;
	
	protected Turnier(){
		// Only this constructor defaults the visibility to public; the id constructor leaves it to
		// MinTur.
		this.seclvl = MinTur.Security.Public;
	}
	
	/** Versuche die Einzelwerte anhand der structure-zeile zu setzen.
	 * 	Für EXTRA muss die Ebene vorher gesetzt sein. **/
	protected void setPropertyByDownload(final String currentLine){
		// The keyword is the first whitespace-separated token. Each substring offset below equals
		// that keyword's length, so "DAYS 3" yields 3. Unknown keywords are ignored.
		switch(currentLine.split("\\s")[0]){
		case("NAME"):
			this.setName(DBVTurnierClient.unstringify(currentLine.substring(4).trim()));
			break;
		case("DATE"):
			this.setSQLDatum(currentLine.substring(4).trim());
			break;
		case("CLS"):
			// Token 1 is the class id and token 2 its number, so "CLS 4711 2 ..." calls
			// setIDForCls(2, 4711, line); the whole line goes on for the subclass to parse.
			this.setIDForCls(Integer.parseInt(currentLine.split("\\s+")[2]), Long.parseLong(currentLine.split("\\s+")[1]), currentLine);
			break;
		case("CLUB"):
			this.setClub(Integer.parseInt(currentLine.substring(4).trim()));
			break;
		case("EXTRA"):
			this.setExtraKategorie(IExtraKategorie.getFromDB(this.getEbene(), Integer.parseInt(currentLine.substring(5).trim())));
			break;
		case("CAT"):
			// A level number past the end is clamped to the last Kategorie, so 99 picks the last
			// one; a negative number throws.
			this.setEbene(Kategorie.values()[Math.min(
								Integer.parseInt(currentLine.substring(3).trim()),
								MinTur.Kategorie.values().length - 1)]);
			break;
		case("ART"):
			String art = currentLine.substring(3).trim();
			// Types L and K are both stored as T; K also selects the Vereinspokal extra category,
			// which may change the level.
			if (art.equals("L")) {
				art = "T";
			} else if (art.equals("K")) {
				art = "T";
				this.setExtraKategorie(IExtraKategorie.getByPlainName("Vereinspokal"));
			}
			
			this.setTyp(Art.fromString(art));
			break;
		case("SEC"):
			this.setSeclvl(Security.getByByte(Byte.parseByte(currentLine.substring(4).trim())));
			break;
		case("LIVE"):
			this.setLive(Status.getByByte(Byte.parseByte(currentLine.substring(4).trim())));
			break;
		case("CLASS"):
			this.setAnzKlassen(Integer.parseInt(currentLine.substring(5).trim()));
			break;
		case("DAYS"):
			this.setTage(Integer.parseInt(currentLine.substring(4).trim()));
			break;
		case("USER"):
			this.setUploader(currentLine.substring(4).trim());
			break;
		case("PARTI"):
			// The number is the enum ordinal, so 1 means Damen; reordering the constants changes
			// how downloads are read.
			this.setTeilnehmerArt(Turnier.TeilnehmerKlassifikation.values()[Integer.parseInt(currentLine.substring(5).trim())]);
			break;
		case("FLAG"):
			this.setFlag(Integer.parseInt(currentLine.substring(4).trim()));
			break;
		case("LCHANGE"):
			this.setLastChange(currentLine.substring(7).trim());
			break;
		default:
			break;
		}
	}
	public abstract void setIDForCls(final int nr, final long id, final String downloadstr);
	protected Turnier(long id) {
		super(id);
	}
	protected String Uploader = "";
	
	
	protected void setUploader(String uploader){
		this.Uploader = uploader;
	}
	public String getUploader(){
		return this.Uploader;
	}
	public void setTage(int tt){
		this.tage = tt;
	}
	public int getTage(){
		return this.tage;
	}
	public void setAnzKlassen(int klan){
		this.anzKlassen = klan;
	}
	public int getAnzKlassen() {
		return this.anzKlassen;
	}
	
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public int getFlag() {
		return this.flag;
	}
	/**
	 * If the category does not allow the current level, the first allowed level in iteration order
	 * is taken, which re-enters setEbene.
	 */
	public void setExtraKategorie(IExtraKategorie k){
		this.extrakategorie = k;
		if (!k.getKategorien().contains(getEbene())) {
			this.setEbene(new ArrayList<Kategorie>(k.getKategorien()).get(0));
		}
	}
	@Override
	public void setEbene(Kategorie e) {
		super.setEbene(e);
		// For a misfit, a replacement is chosen: without a type, the first category for the level;
		// with a type, the combined entry whose DB number equals the current one, else the first
		// combined entry.
		if (!IExtraKategorie.getCombined(e, getTyp()).contains(this.extrakategorie)) {
			//Standard-Katgorie übernehmen, falls vorher nicht existent
			if (getTyp() == null) {
				this.setExtraKategorie(new ArrayList<IExtraKategorie>(IExtraKategorie.getForKategorie(e)).get(0));
			} else {
				//eben gesetzte Extracategory nicht nur nach Ebene sondern auch nach Type überprüfen
				//Originaltyp erhalten, falls vorhanden
				List<IExtraKategorie> set = IExtraKategorie.getCombined(e, getTyp());
				if (this.extrakategorie != null) {
					for (IExtraKategorie ek : set) {
						if (ek.getDBNr() == this.extrakategorie.getDBNr()) {
							this.setExtraKategorie(ek);
							return;
						}
					}
				}
				this.setExtraKategorie(set.get(0));
			}
		}
	}
	public IExtraKategorie getExtraKategorie(){
		return this.extrakategorie;
	}
	
	public void setTeilnehmerArt(Turnier.TeilnehmerKlassifikation type) {
		this.teilnehmerKlass = type;
	}
	public TeilnehmerKlassifikation findTeilnehmerArt() {
		if (this.Name != null && !this.Name.isEmpty()) {
			// Checks run in this order on the lower-cased name, so "Mixed Damen Cup" yields Mixed,
			// and a name with none of the words yields Open.
			if (this.Name.toLowerCase().contains("mixed"))
				return TeilnehmerKlassifikation.Mixed;
			else if (this.Name.toLowerCase().contains("damen"))
				return TeilnehmerKlassifikation.Damen;
			else if (this.Name.toLowerCase().contains("herren"))
				return TeilnehmerKlassifikation.Herren;
			else if (this.Name.toLowerCase().contains("senior"))
				return TeilnehmerKlassifikation.Senioren;
			else if (this.Name.toLowerCase().contains("junior"))
				return TeilnehmerKlassifikation.Junioren;
			else
				return TeilnehmerKlassifikation.Open;
		} else { //Missing default alle geschlechter
			return TeilnehmerKlassifikation.Open;
		}
    }
	public TeilnehmerKlassifikation getTeilnehmerArt(){
		// Computed on first read and cached; a later setTeilnehmerArt overrides it.
		if (this.teilnehmerKlass == null)
			this.teilnehmerKlass = this.findTeilnehmerArt();
		return this.teilnehmerKlass;
	}
}
