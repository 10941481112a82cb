/*
 * Holds one club-point entry that only getByString can build: it matches a server text line
 * against CPENTRYPATTERN and fills every field from the nine groups. The getters expose the
 * values. getClub looks up the club through DBVClient by its number. The date methods turn begin
 * and end into a day count or a short German-style date range.
 */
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

public class CPEntry implements Serializable {

	private Date begin;
	private Date end;
	private CPCategory cpcategory;
	private int points;
	private boolean checked;
	private int clubnr;
	private String event_name;
	private Eventcategory category;
	private long turnierID;

	public enum Eventcategory {

		Clubeinreichung, Veranstaltung, Reise;

		/**
		 * Codes other than 1, 2 and 3 give null.
		 */
		static Eventcategory getByID(int id) {
			switch (id) {
			case 1:
				return Clubeinreichung;
			case 2:
				return Veranstaltung;
			case 3:
				return Reise;
			default:
				return null;
			}
		}
	}

	/**
	 * The groups are, in order: category ID, points, checked flag, club number (which may be
	 * negative), event category ID, tournament ID, quoted begin and end date, and then the rest of
	 * the line as the name.
	 */
	private static final Pattern CPENTRYPATTERN = Pattern
			.compile("(\\d+) (\\d+) ([01]) (\\-?\\d+) (\\d+) (\\d+) \"([^\"]*)\" \"([^\"]*)\" (.*)");

	private CPEntry() {
		// Nur durch Parsen erzeugbar!
	}

	public CPCategory getCPCategory() {
		return cpcategory;
	}

	public int getPoints() {
		return points;
	}

	public int getClubNr() {
		return clubnr;
	}

	public MinClub getClub() {
		return DBVClient.getSavedClub(clubnr);
	}

	public boolean isChecked() {
		return checked;
	}

	public String getName() {
		return event_name;
	}

	public Eventcategory getEventCategory() {
		return category;
	}

	public boolean canDirectToTour() {
		if (turnierID > 0) {
			return true;
		}
		return false;
	}

	public long getTurID() {
		return turnierID;
	}

	public String getReadableDateDescription() {

		DateFormat df = new SimpleDateFormat("d.M.yyyy");

		if (getDayDiff() == 0) {
			return df.format(end);
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(begin);
			int beginYear = calendar.get(Calendar.YEAR);
			int beginMonth = calendar.get(Calendar.MONTH);
			int beginDay = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.setTime(end);
			int endYear = calendar.get(Calendar.YEAR);
			int endMonth = calendar.get(Calendar.MONTH);
			// Begin day 3 and end day 5 in one month give "3.-" plus the full end date. When the
			// months differ, the begin month is added. When the years differ, both dates are
			// printed in full.
			if (beginYear == endYear) {
				if (beginMonth == endMonth) {
					return String.valueOf(beginDay) + ".-"
							+ df.format(end);
				}
				// Calendar.MONTH beginnt bei 0
				return String.valueOf(beginDay) + "." + (beginMonth + 1) + ".-"
						+ df.format(end);
			}
			return df.format(begin) + "-" + df.format(end);
		}
	}

	public Date getEnde() {
		return end;
	}

	public Date getBegin() {
		return begin;
	}

	public int getDayDiff() {
		if (begin == null) {
			return 0;
		}
		// Integer division of the gap by 86,400,000 ms truncates, so a 36-hour gap counts as 1
		// day.
		return (int) ((end.getTime() - begin.getTime()) / (1000 * 60 * 60 * 24));
	}

	static CPEntry getByString(String s) {
		CPEntry ret = new CPEntry();
		Matcher m = CPENTRYPATTERN.matcher(s);
		// The result of find is not checked, so for a line that does not match, the first group
		// call throws IllegalStateException.
		m.find();

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		try {
			ret.begin = df.parse(m.group(7));
		} catch (ParseException e) {

		}

		try {
			ret.end = df.parse(m.group(8));
		} catch (ParseException e) {
			// A failed end falls back to begin, so end is null only if both dates fail to parse. A
			// failed begin stays null, and getDayDiff then returns 0.
			ret.end = ret.begin;
		}
		ret.event_name = m.group(9).trim();
		// Cutting 7 characters exactly fits a four-digit prefix, so "1234 - Cup" becomes "Cup".
		if (ret.event_name.matches("\\d+ - .*")) {
			ret.event_name = ret.event_name.substring(7);
		}
		ret.cpcategory = CPCategory.getByID(Integer.parseInt(m.group(1)));
		ret.points = Integer.parseInt(m.group(2));
		ret.checked = m.group(3).equals("1");
		ret.clubnr = Integer.parseInt(m.group(4));
		ret.category = Eventcategory.getByID(Integer.parseInt(m.group(5)));
		ret.turnierID = Long.parseLong(m.group(6));

		return ret;
	}
}
