package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.IMatch;
import de.fenvarex.turnier.upload.ISegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unified Upload protocol: class for matches
 */
public class UplMatch implements IMatch {
    /**
     * IMP values are kept in tenths. hh/vh come from setIMP and are the open-room values. hv/vv
     * come from setSplit and are used only while split is true.
     */
    protected int Homenr, VisitNr, hhIMP, hvIMP, vhIMP, vvIMP;
    protected double hSP, vSP;
    protected int Nr;
    protected int Flag;
    protected ArrayList<ISegment> Segmente=new ArrayList<ISegment>();
    protected int Durchgang, AnzSegmente, AnzBoards;
    /**
     * A non-null def string replaces the computed value in every output. Null means the computed
     * value is used.
     */
    protected String defHIMP=null,defVIMP=null,defHSP=null,defVSP=null;
    protected boolean split=false;
    
    protected IKlasse parentcl;  
    /**
     * Create GSL match without GSL team numbers
     * @param k Class object to which this match belongs
     */
    public UplMatch(IKlasse k, int durch, int nr) {
        Durchgang=durch; Nr=nr;
        parentcl=k;
    }
    /**
     * IMP fields are quoted. When split, they read "open;closed", e.g. 12.5 and 3.0 give '125;30'.
     */
    public String getCSV() {
        return Durchgang+","+Homenr+","+VisitNr+","
                        +getHomeSP()+","+getVisitSP()+",'"
                        +(defHIMP==null?(split?hhIMP+";"+hvIMP:hhIMP):defHIMP)+"','"
                        +(defVIMP==null?(split?vhIMP+";"+vvIMP:vhIMP):defVIMP)+"',"
                        +AnzBoards+","+AnzSegmente+","+Nr+","+Flag+"\n";
    }
    /**
     * Scaling depends on the class scoring type. TeamSP25/BaMatch/Patton give tenths (15.26 ->
     * "153"). TeamSP20 gives thousandths (15.26 -> "15260"). TeamIMPs gives "-1". Any other type
     * truncates.
     */
    protected String getHomeSP() {
            if (defHSP!=null) return defHSP; // defined SP override
            switch (parentcl.getScoreart()) {
            case TeamIMPs: return "-1";
            case TeamSP25: case BaMatch: case Patton: return Integer.toString((int)Math.round(10.0*hSP));
            case TeamSP20: return Integer.toString((int)Math.round(1000*hSP));
            default: return Integer.toString((int)hSP);
            }
    }
    protected String getVisitSP() {
            if (defVSP!=null) return defVSP; // defined SP override
            switch (parentcl.getScoreart()) {
            case TeamIMPs: return "-1";
            case TeamSP25: case BaMatch: case Patton: return Integer.toString((int)Math.round(10.0*vSP));
            case TeamSP20: return Integer.toString((int)Math.round(1000*vSP));
            default: return Integer.toString((int)vSP);
            }
    }
    public void setNr(int nr) { Nr=nr; }
    /**
     * Sets the IMP and SP scored by teams in multiple segments. These override the calculated sums of all segments.
     * A null SP value is stored as "-10".
     * @param hIMP All IMPs scored by home team, separated by ";", or null
     * @param vIMP All IMPs scored by visting team, separated by ";", or null
     * @param hSP All SPs scored by home team, separated by ";", or null
     * @param vSP All SPs scored by visiting team, separated by ";", or null
     */
    public void setDefIMPSP(String hIMP,String vIMP,String hSP,String vSP) {
        // Null becomes "-10", so after this call the SP override is never null and computed SP is
        // no longer used.
        if (hSP==null) hSP="-10";
        if (vSP==null) vSP="-10";
        defHIMP=hIMP; defVIMP=vIMP; defHSP=hSP; defVSP=vSP; 
    }
    public void setIMP(double home, double visit, double homeSP, double visitSP) {
        // Rounded to tenths, e.g. 12.5 -> 125.
        hhIMP=(int)Math.round(10*home); vhIMP=(int)Math.round(10*visit); hSP=homeSP; vSP=visitSP;
    }
    public void setSplit(Double homeimp, Double visitimp) {
        // A null in either argument turns split off but leaves the earlier hv/vv values stored.
        if ((homeimp==null)||(visitimp==null)) split=false;
            else { split=true;hvIMP=(int)Math.round(10*homeimp); vvIMP=(int)Math.round(10*visitimp); }
    }
    /**
     * Field order differs from getCSV: the class ID comes first and both SP values go last.
     */
    public String getUploadString() {
        return  "MTC "                                                // Kommando
                    +parentcl.getID()+" "                       // Klasse
                    +Durchgang+" "                            // Durchgang
                    +Homenr+" "                                     // Home Team Nr.
                    +VisitNr+" "                                    // Visiting Team Nr.
                    +(defHIMP==null?(split?hhIMP+";"+hvIMP:hhIMP):defHIMP)+" " // IMPs Home Team
                    +(defVIMP==null?(split?vhIMP+";"+vvIMP:vhIMP):defVIMP)+" " // IMPs Visiting Team
                    +AnzBoards+" "                                  // Number of boards
                    +AnzSegmente+" "                            // Number of segments
                    +Nr+" "                                         // Original created match number
                    +Flag+" "                                       // Scoring info flags                     
                    +(defHSP==null?getHomeSP():defHSP)+" "
                    +(defVSP==null?getVisitSP():defVSP);
                    
    }
    /**
     * A segment already in the list is ignored. Its match number must equal Nr. With newnr, it is
     * numbered by list position, starting at 1, counting segments from createSegment too.
     */
    public void addSegment(ISegment e, boolean newnr) {
        if (Segmente.contains(e)) return;
        if (e.getMtcNr()!=Nr) throw new IllegalArgumentException("Segment.matchnr does not match Nr");
        if (newnr) {e.setNr(Segmente.size()+1);  }
        Segmente.add(e); 
    }

    public int getRnd() { return Durchgang; }
    /**
     * The segment shares this match's round and number, but its own Nr stays 0 until setNr is
     * called.
     */
    public ISegment createSegment() {
        ISegment se=new UplSegment(parentcl,Durchgang,Nr);
        Segmente.add(se);
        return se;
    }

    @Override
    public List<ISegment> getSegments() {
        // A read-only view that still shows later additions.
        return Collections.unmodifiableList(Segmente);
    }
    @Override
    public String getIMP(boolean home) {
        if (home) return (defHIMP==null?(split?hhIMP+";"+hvIMP:""+hhIMP):defHIMP); 
        else return (defVIMP==null?(split?vhIMP+";"+vvIMP:""+vhIMP):defVIMP);
    }
    @Override
    public double getIMP(boolean home, boolean open) {
        // Override strings are split on ";". Open reads the first part and closed reads the last,
        // so a single value serves both. Parsing "125;30" for closed gives 3.0. A non-numeric part
        // throws NumberFormatException.
        if (home) return (defHIMP==null?(open||(!split)?hhIMP:hvIMP):Double.parseDouble(defHIMP.split(";")[open?0:defHIMP.split(";").length-1]))/10.0;
        else return (defVIMP==null?(open||(!split)?vhIMP:vvIMP):Double.parseDouble(defVIMP.split(";")[open?0:defVIMP.split(";").length-1]))/10.0;
        
    }
    @Override
    public String getSP() {
        // Formatted as "home-visit", e.g. "153-97".
        return getHomeSP()+"-"+getVisitSP();
    }

    public void setTeamNr(int home, int visit) { Homenr=home; VisitNr=visit; }

    @Override
    public int getNr() {
        return Nr;
    }
    @Override
    public int getHomeNr() {
        return Homenr;
    }
    @Override
    public int getVisitNr() {
        return VisitNr;
    }
    @Override
    public void setAnzBoards(int anz) {
        AnzBoards=anz;
    }
    @Override
    public int getAnzBoards() {
        return AnzBoards;
    }

    @Override
    public void setAnzSegmente(int anz) {
        AnzSegmente=anz;
    }
    @Override
    public int getAnzSegmente() {
        return AnzSegmente;
    }
    @Override
    public void setFlag(int f) {
        Flag=f;
    }
    @Override
    public int getFlag() {
        return Flag;
    }
    @Override
    public String getSP(boolean home) {
        return home?(defHSP==null?getHomeSP():defHSP):(defVSP==null?getVisitSP():defVSP);
    }
	@Override
	public long getKlasse() {
		return parentcl.getID();
	}
	@Override
	public int getKlassenNr() {		
		return parentcl.getNr();
	}        
}
