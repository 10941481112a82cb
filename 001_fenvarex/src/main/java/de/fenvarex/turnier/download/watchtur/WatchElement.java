package de.fenvarex.turnier.download.watchtur;

import de.fenvarex.MinTur;

import java.io.Serializable;
import java.util.Date;

public class WatchElement
{
	/**
	 * Ein beobachtetes Turnier bzw. eine beobachtete Klasse, ein Platz oder ein Spieler
	 */
	public static class WatchEntry implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public long turID;
		public int klNr;
		public Date turdate;
		public MinTur.Status live;
		public String turname;
		public String klname;
		public int klflag;
		public Integer watchSpielerNr;
		public Integer watchPlace;
		public String watchPlayerInfo;
	}
}
