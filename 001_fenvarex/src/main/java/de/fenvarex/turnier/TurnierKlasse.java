/*
 * Abstract tournament class whose state is set through abstract setters. initWithDownloadString
 * splits one CLS download line with a fixed regular expression and passes each captured field to
 * the matching setter. Only the checked and scored flags are stored here.
 */
package de.fenvarex.turnier;

import de.fenvarex.DBVClient;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TurnierKlasse {
	/** Übersicht über die Spalten einer CLS-Zeile des Downloads **/
	protected static Pattern downloadPattern = Pattern.compile("^CLS (\\d+) (\\d+) \"([^\"]*)\" (\\d+) (\\w) (\\d) (\\d+) (\\-?\\d+) (\\-?[\\d\\.]+) (\\d) (\\d) (\\-?\\d+) \"([^\"]*)\" (\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2})");
	protected boolean isGeprueft = false;
	protected boolean isGescored = false;
	
	public void setGeprueft(boolean gepr){
		this.isGeprueft = gepr;
	}
	public boolean getGeprueft(){
		return this.isGeprueft;
	}
	public void setGescored(boolean gesc){
		this.isGescored = gesc;
	}
	public boolean getGescored(){
		return this.isGescored;
	}
	public abstract ScoringType getType();
	public abstract void setNr(int nr);
	public abstract void setAnzDurchgaenge(int anzDurchgaenge);
	public abstract void setCPFaktor(int cpFaktor);
	public abstract void setFlag(int flag);
	public abstract void setTische(int tische);
	public abstract void setID(long id);
	public abstract void setScorezeit(Date scorezeit);
	public abstract void setScorezeit(String scorezeit);
	public abstract void setBezeichnung(String bezeichnung);
	public abstract void setTop(int top);
	public abstract void setProgram(String program);
	
	public abstract int getNr();
	public abstract int getAnzDurchgaenge();
	public abstract ScoringType.Scoreart getScoreart();
	public abstract void setScoringType(ScoringType type);
	public abstract void setScoringType(ScoringType.Art type, ScoringType.Scoreart wtFaktor);
	public abstract int getCPFaktor();
	public abstract int getFlag();
	public abstract int getTische();
	public abstract long getID();
	public abstract long getTurnier();
	public abstract Date getScorezeit();
	public abstract ScoringType.Art getArt();
	public abstract String getBezeichnung();
	public abstract int getTop();
	public abstract String getProgram();
	
	protected void initWithDownloadString(String matchstring){
		Matcher linematcher = downloadPattern.matcher(matchstring);
		// The line must match. If find() fails, the first group() call throws
		// IllegalStateException.
		linematcher.find();
		this.setNr(Integer.parseInt(linematcher.group(2)));
		this.setID(Long.parseLong(linematcher.group(1)));
		this.setBezeichnung(DBVClient.unstringify(linematcher.group(3)));
		this.setAnzDurchgaenge(Integer.parseInt(linematcher.group(4)));
		this.setScoringType(new ScoringType(linematcher.group(5), Integer.parseInt(linematcher.group(6))));
		this.setCPFaktor(Integer.parseInt(linematcher.group(7)));
		this.setTische(Integer.parseInt(linematcher.group(8)));
		// Top is parsed as a decimal and truncated toward zero, so "12.5" becomes 12.
		this.setTop((int) Double.parseDouble(linematcher.group(9)));
		// Only the digit 1 means true; any other digit gives false.
		this.setGescored(linematcher.group(10).equals("1"));
		this.setGeprueft(linematcher.group(11).equals("1"));
		this.setFlag(Integer.parseInt(linematcher.group(12)));
		this.setProgram(DBVClient.unstringify(linematcher.group(13)));
		this.setScorezeit(linematcher.group(14));
	}
}
