/*
 * Holds the tournament properties shared by concrete subclasses and fills them from downloaded
 * text, one keyword-prefixed line per call to setPropertyByDownload. Each keyword goes to a
 * setter, and CLS lines are handed to the subclass through the abstract setIDForCls. The category
 * (Ebene) and the extra category are kept consistent by setEbene and setExtraKategorie, which can
 * call each other. How CAT and EXTRA lines resolve therefore depends on whether an ART line has
 * already set the type. The participant classification comes from a PARTI line or, if none was
 * set, is guessed lazily from the name.
 */
package de.fenvarex.turnier;

import de.fenvarex.MinClub;
import de.fenvarex.MinTur;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Turnier extends MinTur {

	private static final long serialVersionUID = 1L;
	/**
	 * Teilnehmerklassifikationen
	 *
	 */
	public enum TeilnehmerKlassifikation
	{
		/** Offen für alle */
		Open,
		/** Nur Damen */
		Damen,
		/** Nur Herren */
		Herren,
		Mixed,
		Senioren,
		Junioren,
		Studenten,
		Einladung,
		Einsteiger_Schueler,
		Basis;
		/**
		 * Only the three constants whose display text differs from their name get a custom label;
		 * the others print their constant name, e.g. Damen prints "Damen".
		 */
		public String toString()
		{
			switch(this)
			{
			case Einladung:
				return "Eingeladen";
			case Einsteiger_Schueler:
				return "Einsteiger/Schüler";
			case Basis:
				return "Basis (Kids)";
			default:
				return super.toString();

			}
		}
	}
	protected int anzKlassen;
	/**
	 * Defaults of flag 0 and one day apply when no FLAG or DAYS line is downloaded.
	 */
	protected int flag=0;
	protected int tage=1;
	protected int extraKategorie=0;
	protected TeilnehmerKlassifikation teilnehmerKlass=null;
	protected ExtraKategorie extrakategorie=ExtraKategorie.Standard;
	protected String Uploader="";

	/**
	 * Only this constructor marks the tournament as public; the id constructor does not set the
	 * security level here.
	 */
	protected Turnier()
	{
		seclvl=MinTur.Security.Public;
	}
	/**
	 * Dispatches on the first whitespace-separated token, and each substring offset equals the
	 * keyword length, so "DAYS 3" gives substring(4) trimmed to "3". Unknown keywords are ignored,
	 * and a malformed number throws NumberFormatException.
	 */
	protected void setPropertyByDownload(String s)
	{
		switch(s.split("\\s")[0])
		{
		case "ART": //$NON-NLS-1$
			String art=s.substring(3).trim();
			// Types L and K are both stored as T; K also selects the Vereinspokal extra category,
			// which may in turn change the category.
			if(art.equals("L")) //$NON-NLS-1$
				art="T"; //$NON-NLS-1$
			else if(art.equals("K"))
			{
				art="T"; //$NON-NLS-1$
				setExtraKategorie(ExtraKategorie.Vereinspokal);
			}
			this.setTyp(Art.fromString(art));
			break;
		case "DATE": //$NON-NLS-1$
			setSQLDatum(s.substring(4).trim());
			break;
		case "LCHANGE": //$NON-NLS-1$
			setLastChange(s.substring(7).trim());
			break;
		case "CAT": //$NON-NLS-1$
			// The number is an ordinal index into Kategorie, so "CAT 2" selects the third
			// constant.
			this.setEbene(Kategorie.values()[Integer.parseInt(s.substring(3).trim())]);
			break;
		case "NAME": //$NON-NLS-1$
			this.setName(DBVTurnierClient.unstringify(s.substring(4).trim()));
			break;
		case "CLUB": //$NON-NLS-1$
			this.setClub(Integer.parseInt(s.substring(4).trim()));
			break;
		case "DAYS": //$NON-NLS-1$
			this.setTage(Integer.parseInt(s.substring(4).trim()));
			break;
		case "CLS": //$NON-NLS-1$
			// Token 1 is the class id and token 2 the class number; the whole line is passed on as
			// well.
			this.setIDForCls(Integer.parseInt(s.split("\\s+")[2]), Long.parseLong(s.split("\\s+")[1]), s); //$NON-NLS-1$
			break;
		case "LIVE": //$NON-NLS-1$
			setLive(Status.getByByte(Byte.parseByte(s.substring(4).trim())));
			break;
		case "FLAG": //$NON-NLS-1$
			this.setFlag(Integer.parseInt(s.substring(4).trim()));
			break;
		case "CLASS": //$NON-NLS-1$
			this.setAnzKlassen(Integer.parseInt(s.substring(5).trim()));
			break;
		case "SEC": //$NON-NLS-1$
			setSeclvl(Security.getByByte(Byte.parseByte(s.substring(4).trim())));
			break;
		case "PARTI":
			setTeilnehmerArt(TeilnehmerKlassifikation.values()[Integer.parseInt(s.substring(5).trim())]);
			break;
		case "EXTRA":
			// Resolved with the current type, category and club type, so the result depends on
			// earlier ART, CAT and CLUB lines.
			setExtraKategorie(ExtraKategorie.getFromDB(getTyp(), getEbene(), MinClub.ClubType.getByClubnr(getClub()), Integer.parseInt(s.substring(5).trim())));
			break;
		case"USER":
			this.setUploader(s.substring(4).trim());
		}
	}
	protected Turnier(long id)
	{
		super(id);
	}
	protected void setUploader(String up)
	{
		Uploader=up;
	}
	public String getUploader()
	{
		return Uploader;
	}
	public void setTage(int tage) {
		this.tage = tage;
	}
	public int getTage() {
		return tage;
	}
	public void setAnzKlassen(int a)
	{
		anzKlassen=a;
	}
	public int getAnzKlassen()
	{
		return anzKlassen;
	}
	public void setFlag(int f)
	{
		flag=f;
	}
	public int getFlag()
	{
		return flag;
	}
	/**
	 * Stores the extra category first. If the current category is not among those it allows,
	 * switches to the first one in the iteration order of a copy of that collection.
	 */
	public void setExtraKategorie(ExtraKategorie f)
	{
		extrakategorie=f;
		if(!f.getKategorien().contains(this.getEbene()))
			setEbene(new ArrayList<Kategorie>(f.getKategorien()).get(0));
	}
	@Override
	public void setEbene(Kategorie k)
	{
		super.setEbene(k);
		if(!ExtraKategorie.getCombined(k, getTyp()).contains(extrakategorie))
		{
			if(getTyp()==null)
				setExtraKategorie(new ArrayList<ExtraKategorie>(ExtraKategorie.getForKategorie(k)).get(0));
			else
			{
				List<ExtraKategorie> set=ExtraKategorie.getCombined(k, getTyp());
				boolean found=false;
				if(extrakategorie!=null)
				{
					for(ExtraKategorie ek:set)
					{
						if(ek.getDBNr()==extrakategorie.getDBNr())
						{
							setExtraKategorie(ek);
							found=true;
							break;
						}
					}
				}
				if(!found)
					setExtraKategorie(set.get(0));
			}
		}

	}
	public ExtraKategorie getExtraKategorie()
	{
		return extrakategorie;
	}
	public void setTeilnehmerArt(TeilnehmerKlassifikation tk)
	{
		this.teilnehmerKlass=tk;
	}
	public abstract void setIDForCls(int klassenNr,long klasseId,String cur);
	public TeilnehmerKlassifikation findTeilnehmerArt()
	{
		// The keywords are checked case-insensitively in a fixed order, so a name containing both
		// "mixed" and "damen" yields Mixed; a null or empty name, or no match, yields Open.
		if(Name==null||Name.isEmpty())return TeilnehmerKlassifikation.Open;
		if(Name.toLowerCase().contains("mixed"))return TeilnehmerKlassifikation.Mixed;
		else if(Name.toLowerCase().contains("damen"))return TeilnehmerKlassifikation.Damen;
		else if(Name.toLowerCase().contains("herren"))return TeilnehmerKlassifikation.Herren;
		else if(Name.toLowerCase().contains("senior"))return TeilnehmerKlassifikation.Senioren;
		else if(Name.toLowerCase().contains("junior"))return TeilnehmerKlassifikation.Junioren;
		else return TeilnehmerKlassifikation.Open;
	}
	public TeilnehmerKlassifikation getTeilnehmerArt()
	{
		// Computed on first read and cached, so a value set explicitly or through PARTI takes
		// precedence.
		if(teilnehmerKlass==null)
			teilnehmerKlass=findTeilnehmerArt();
		return teilnehmerKlass;

	}
}
