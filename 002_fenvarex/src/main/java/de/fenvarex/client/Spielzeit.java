package de.fenvarex.client;

import de.fenvarex.MinMember;

/**
 * Klasse, die eine regelmaessig stattfindende Spielzeit eines Vereins
 * enthaelt.
 * @see de.fenvarex.client.DBVInfoClient
 */
public class Spielzeit implements Comparable<Spielzeit>
{
	public Adresse adr;
	public MinMember Anspr1, Anspr2;
	//Wochentag, 0 = Montag bis 6 = Sonntag
	private int WTag;
	//-1 = letzter; -2 = vorletzter, 0, falls jede Woche; positiv beim wievielten Tag
	private int Monatswoche;
	private int beg_h, beg_m;

	public enum Modus{Paar, Team, Individual, Anfaenger, BetrSpielen, Sonstige;
		public static Modus fromInt (int i)
		{
			switch (i)
			{
				case 1: return Paar;
				case 2: return Team;
				case 3: return Individual;
				case 4: return Anfaenger;
				case 5: return BetrSpielen;
			}
			// Any other code, including 0, falls back to Sonstige.
			return Sonstige;
		}
		public String getDescription()
		{
			switch (this)
			{
				case Paar: return "Paar";
				case Team: return "Team";
				case Individual: return "Individual";
				case Anfaenger: return "Anfänger";
				case BetrSpielen: return "Betreutes Spielen";
				default: return "Sonstige";
			}
		}
	}
	public Modus TurnierArt;
	public String Kommentar;
	
	/**
	 * Erstellt ein Spielzeit-Objekt aus einem Downloadstring.
	 * @param s
	 *     String, der heruntergeladen wurde
	 * @return
	 *   Spielzeitobjekt
	 */
	
	public static Spielzeit GetByDownload(String s)
	{
		Spielzeit ret = new Spielzeit();
		ret.adr = new Adresse();
		ret.adr.Strasse = s.substring(0, s.indexOf("\""));
		// Skips the closing quote of the street and the two characters that separate it from the
		// city.
		s = s.substring(s.indexOf("\"") + 3);
		ret.adr.Stadt = s.substring(0, s.indexOf("\""));
		s = s.substring(s.indexOf("\"") + 1).trim();
		// Fields in order: start time H:MM, mode code, month week, weekday and two position
		// values; the comment and the contacts follow in quotes.
		String[] splits = s.split("\\s+");
		ret.beg_h = Integer.parseInt(splits[0].split(":")[0]);
		ret.beg_m = Integer.parseInt(splits[0].split(":")[1]);
		ret.TurnierArt = Modus.fromInt(Integer.parseInt(splits[1]));
		ret.Monatswoche = Integer.parseInt(splits[2]);
		ret.WTag = Integer.parseInt(splits[3]);
		ret.adr.setPosition(splits[4], splits[5]);
		s = s.substring(s.indexOf("\"") + 1).trim();
		ret.Kommentar = s.substring(0, s.indexOf("\""));
		s = s.substring(s.indexOf("\"") + 1).trim();
		splits = s.split("\"");
		ret.Anspr1 = new MinMember();
		ret.Anspr1.setDBVNr(Integer.parseInt(splits[0].trim()));
		ret.Anspr1.setName(splits[1]);
		ret.Anspr2 = new MinMember();
		ret.Anspr2.setDBVNr(Integer.parseInt(splits[2].trim()));
		// String.split drops trailing empty strings, so an empty second name leaves only three
		// elements.
		ret.Anspr2.setName(splits.length > 3 ? splits[3] : "");
		return ret;
	}
	
	/**
	 * @return Den Zeitpunkt, zu dem die Spielzeit beginnt.
	 */
	
	public String getBeginn()
	{
		// Only the minutes are zero-padded: hour 9, minute 5 gives "9:05".
		return beg_h + ":" + String.format("%02d", beg_m);
	}
	
	/**
	 * @return Datumsangabe der Spielzeit.<br>
	 * Beispiele: "Mittwochs", "1. Mittwoch im Monat", "Vorletzter Mittwoch im Monat",
	 * "Letzter Mittwoch im Monat"...
	 */
	public String getDateDescription()
	{
		String time = "";
		switch (WTag)
		{
			case 0:time="Montag";break;
			case 1:time="Dienstag";break;
			case 2:time="Mittwoch";break;
			case 3:time="Donnerstag";break;
			case 4:time="Freitag";break;
			case 5:time="Samstag";break;
			case 6:time="Sonntag";break;
		}
		if (Monatswoche == 0)
			return time + "s";
		else 
			if (Monatswoche > 0)
				return Monatswoche + ". " + time + " im Monat";
			else return (Monatswoche == -1 ? "Letzter " : "Vorletzter ") + time + " im Monat";
			
	}
	
	/**
	 * Implementierung der compareTo()-Methode, wird benutzt, um die Spielzeiten 
	 * nach der Zeit zu vergleichen.
	 */
	
	@Override
	public int compareTo(Spielzeit arg0)
	{
		// Sorts by weekday and start time only, so slots that differ just in month week or place
		// compare as equal.
		if (WTag != arg0.WTag)
			return WTag - arg0.WTag;
		if (beg_h != arg0.beg_h)
			return beg_h - arg0.beg_h;
		return beg_m - arg0.beg_m;
	}
}
