package de.fenvarex.client.mp;

import de.fenvarex.DBVClient;
import de.fenvarex.MinClub;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Repräsentiert einen Eintrag der CP-Historie in der Client-Ansicht.
 *
 */

public class CPEntry implements Serializable
{
	private static final long serialVersionUID = 1L;


	public enum Eventcategory
	{
		/**
		 * Eintrag von einem Clubabend.
		 */
		Clubeinreichung,
		
		/**
		 * Eintrag von einer Veranstaltung (Turnier).
		 */
		Veranstaltung,
		
		/**
		 * Eintrag von einer Reiseveranstaltung (Tour).
		 */
		Reise;
		
		/**
		 * Only ids 1 to 3 are known. Any other id yields null, which getEventCategory reports as
		 * "no event".
		 */
		static Eventcategory getByID(int id)
		{
			switch (id)
			{
				case 1:
					return Clubeinreichung;
				case 2:
					return Veranstaltung;
				case 3:
					return Reise;
			}
			return null;
		}
	}
	
	private CPCategory cpcategory;
	private int points;
	private boolean checked;
	private int clubnr;
	private Eventcategory category;
	private long turnierID;
	private Date begin;
	private Date end;
	
	private String event_name;
	
	private CPEntry() {}
	
	/*
	 * Regex-Pattern für einen CP-Downloadeintrag.
	 */
	private static final Pattern CPENTRYPATTERN = Pattern
			.compile("(\\d+) (\\d+) ([01]) (\\-?\\d+) (\\d+) (\\d+) \"([^\"]*)\" \"([^\"]*)\" (.*)");

	/**
	 * Gibt die Partnerkategorie zurück, die dem Eintrag zugeordnet ist.
	 * @return Die Partnerkategorie des Eintrags.
	 */
	public CPCategory getCPCategory()
	{
		return cpcategory;
	}

	/**
	 * Gibt die gutgeschriebene Anzahl an Meisterpunkten des Eintrags zurück.
	 * @return Anzahl der gutgeschriebenen MP.
	 */
	public int getPoints()
	{
		return points;
	}

	/**
	 * Gibt die Nummer des Clubs zurück, für den der Eintrag gutgeschrieben wurde.
	 * @return DBV-Nr. des Clubs.
	 */
	public int getClubNr()
	{
		return clubnr;
	}

	/**
	 * Gibt den Club zurück, für den der Eintrag gutgeschrieben wurde.
	 * @return Der gespeicherte Club.
	 */
	public MinClub getClub()
	{
		return DBVClient.getSavedClub(clubnr);
	}

	/**
	 * Gibt zurück, ob der Eintrag als korrekt bestätigt wurde.
	 * @return True: Eintrag wurde als korrekt bestätigt, False: Eintrag wurde nicht bestätigt.
	 */
	public boolean isChecked()
	{
		return checked;
	}

	/**
	 * Gibt die Veranstaltungsart zurück.
	 * @return Null: Keine Veranstaltung, sonst Clubeinreichung, Veranstaltung oder Reise.
	 */
	public Eventcategory getEventCategory()
	{
		return category;
	}

	/**
	 * Gibt zurück, ob mit der TurnierID direkt ein Turnier abgerufen werden kann.
	 * @return True: Der Eintrag ist zu einem Turnier verknüpft, False: keine Verknüpfung
	 */
	public boolean canDirectToTour()
	{
		// Only a positive id links to a tournament. Zero or negative means no link.
		if (turnierID > 0) return true;
		return false;
	}

	/**
	 * Gibt die TurnierID zurück, unter der das Turnier abgerufen werden kann.
	 * @return Turnier-ID
	 */
	public long getTurID()
	{
		return turnierID;
	}

	/**
	 * Gibt ein Datum an, welches für den Nutzer wahrnehmbar formatiert ist.
	 * @return String, welcher für den Nutzer wahrnehmbar ist.
	 */
	public String getReadableDateDescription()
	{
		DateFormat df = new SimpleDateFormat("d.M.yyyy");
		// A zero day difference, or no begin date, shows only the end date.
		if (getDayDiff()==0) return df.format(end);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(begin);
		int beginYear = calendar.get(Calendar.YEAR);
		int beginMonth = calendar.get(Calendar.MONTH);
		int beginDay = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.setTime(end);
		int endYear = calendar.get(Calendar.YEAR);
		int endMonth = calendar.get(Calendar.MONTH);
		if (beginYear == endYear)
		{
			// Same month gives "3.-5.5.2020". Different months in the same year give
			// "28.4.-2.5.2020". Across years both full dates are shown.
			if (beginMonth == endMonth) return (beginDay + ".-" + df.format(end));
			// Calendar.MONTH beginnt bei 0
			return (beginDay + "." + (beginMonth + 1) + ".-" + df.format(end));
		}

		return df.format(begin) + "-" + df.format(end);
	}

	/**
	 * Gibt das Enddatum zurück.
	 * @return Enddatum
	 */
	public Date getEnde()
	{
		return end;
	}

	/**
	 * Gibt den Anfang zurück.
	 * @return Anfang
	 */
	public Date getBegin()
	{
		return begin;
	}

	/**
	 * Gibt die Anzahl der Tage zurück, die die Veranstaltung gedauert hat.
	 * @return Anzahl der Tage
	 */
	public int getDayDiff()
	{
		if (begin == null) return 0;
		// Whole days by integer division of milliseconds, e.g. 1.5. to 3.5. gives 172800000 /
		// 86400000 = 2.
		return (int) ((end.getTime() - begin.getTime()) / 86400000L);
	}

	/**
	 * Parses one server line of the form: CP category id, points, checked flag 0/1, club number
	 * (may be negative), event category id, tournament id, quoted begin and end date (yyyy-MM-dd),
	 * then the event name. The result of find() is not checked, so a line that does not match
	 * makes group() throw IllegalStateException.
	 */
	static CPEntry getByString(String s)
	{
		CPEntry ret = new CPEntry();
		Matcher m = CPENTRYPATTERN.matcher(s);
		m.find();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			// An unparseable begin date leaves begin null. getDayDiff then returns 0, so the entry
			// is shown with only the end date.
			ret.begin = df.parse(m.group(7));
		} catch (ParseException e)
		{
		}
		try
		{
			ret.end = df.parse(m.group(8));
		} catch (ParseException e)
		{
			// If the end date is missing or unparseable, the entry becomes a single-day event on
			// the begin date.
			ret.end = ret.begin;
		}
		ret.event_name = m.group(9).trim();
		// Drops exactly the first seven characters, e.g. "1234 - Pokal" becomes "Pokal".
		if (ret.event_name.matches("\\d+ - .*")) ret.event_name = ret.event_name.substring(7);
		ret.cpcategory = CPCategory.getByID(Integer.parseInt(m.group(1)));
		ret.points = Integer.parseInt(m.group(2));
		ret.checked = m.group(3).equals("1");
		ret.clubnr = Integer.parseInt(m.group(4));
		ret.category = Eventcategory.getByID(Integer.parseInt(m.group(5)));
		ret.turnierID = Long.parseLong(m.group(6));
		return ret;
	}

	/**
	 * Gibt den Namen der Veranstaltung zurück.
	 * @return Name der Veranstaltung.
	 */
	public String getName()
	{
		return event_name;
	}
	
	
}
