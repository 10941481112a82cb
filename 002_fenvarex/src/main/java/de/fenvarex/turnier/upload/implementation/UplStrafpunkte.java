/*
 * Records a penalty, bye compensation or bonus for one pair or team number in one round, and
 * renders it as a CSV row or a "PEN" upload line. Only one of the three values is output, chosen
 * by getType, and the other two are written as "0". Values are scaled by format unless the object
 * was built as already formatted.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.turnier.upload.DBVUploadClient;
import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.IPenalty;

/**
 * Upload protocol: internal class for penalties, byes and bonus points 
 */
public class UplStrafpunkte implements IPenalty {
    private enum type {Strafe,Bye,Bonus};
    protected int PNr, Durchgang;
    protected double Byeausgleich, Strafpunkte, Bonuspunkte;
    protected String Bemerkung="";
    /**
     * When true, values are taken as already scaled and are only truncated to int.
     */
    protected boolean formed=false;
    
    protected IKlasse parentcl;  
    public UplStrafpunkte(IKlasse k, int rnd) 
    	{Durchgang=rnd;this.parentcl=k;}
    public UplStrafpunkte(IKlasse k, int rnd, boolean formatted) 
    	{Durchgang=rnd;this.formed=formatted;this.parentcl=k;}
    public String getCSV() {
        // The remark is passed through DBVUploadClient.stringifyHTML here and in getUploadString.
        return Durchgang+",999,999,0,0,"
                        +(PNr)+",0,0,0,'','',0,0,"
                        +(getType()==type.Bye?format(Byeausgleich):"0")+","
                        +(getType()==type.Strafe?format(Strafpunkte):"0")+","
                        +(getType()==type.Bonus?format(Bonuspunkte):"0")
                        +",0,'','','"+DBVUploadClient.stringifyHTML(Bemerkung)+"',0,0\n";
    }
    public int getDurchgang() { return Durchgang; }
    public void setPNr(int pnr) {PNr=pnr;}
    public int getPNr() {return PNr;}
    public void setBemerkung(String s) {Bemerkung=s;}
    public String getBemerkung() {return Bemerkung;}
    public void setBye(double bye) {Byeausgleich=bye;}
    public String getBye() {return format(Byeausgleich);}
    public void setStrafe(double p) {Strafpunkte=p;}
    public String getStrafe() {return format(Strafpunkte);}
    public void setBonus(double b) {Bonuspunkte=b;}
    public String getBonus() {return format(Bonuspunkte);}
    
    private String format(double val) {
        // Otherwise the value is multiplied by 100 for SP20 scoring and by 10 for the other kinds,
        // then rounded, e.g. 1.5 becomes 150 or 15.
        if (formed) return (int)val+"";
        else return (int)Math.round(val*(parentcl.getScoreart().isSP20()?(100):(10)))+"";
    }
    public String getUploadString() {
        return  "PEN "                                  
                    +parentcl.getID()+" "                   
                    +Durchgang+" "                    
                    +(PNr)+" "                                              
                    +(getType()==type.Bye?format(Byeausgleich):"0")+" "
                    +(getType()==type.Strafe?format(Strafpunkte):"0")+" "
                    +(getType()==type.Bonus?format(Bonuspunkte):"0")+" "
                    +DBVUploadClient.stringifyHTML(Bemerkung)
                    ;
                    
    }
	public long getKlasse() {		
		return parentcl.getID();
	}
	public int getKlassenNr() {		
		return parentcl.getNr();
	}
	
	private type getType() {
		// Bye is what remains when penalty and bonus are both 0; bonus wins whenever it exceeds
		// the penalty, e.g. penalty 3 with bonus 5 gives Bonus, penalty 3 with bonus 2 gives
		// Strafe.
		type ret=type.Bye;
		if (Strafpunkte>0) ret=type.Strafe;
		if (Bonuspunkte>Strafpunkte) ret=type.Bonus;
		return ret;
	}
}
