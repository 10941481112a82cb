/*
 * Holds one segment of a team match and renders it either as a CSV row or as a space-separated
 * "SEG" upload line, both built from the same fields. Callers fill it through the setters, usually
 * after UplMatch.createSegment has built it with the match's round and number, and
 * UplMatch.addSegment rejects a segment whose match number differs from its own. IMPs and butler
 * scores are kept as tenths. Seating is kept per room: in the open room home sits N/S and the
 * visitors E/W, and in the closed room the other way round.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.ISegment;

/**
 * Unified upload format: segment of a match
 */
public class UplSegment implements ISegment {
    /**
     * Kampfnr is the number of the owning match; getMtcNr returns it, and UplMatch.addSegment
     * compares it with the match's Nr.
     */
    protected int Durchgang,Kampfnr,Nr,Board1,AnzBoards;
    /**
     * IMPs times ten, rounded; hvIMP and vvIMP are only written out while split is true.
     */
    protected int hhIMP,hvIMP,vhIMP,vvIMP;
    /**
     * Player numbers by seat; the outputs write each N/S or E/W pair as two hex strings.
     */
    protected int H_N,H_S,H_O,H_W,H_PNrNS,H_PNrOW;
    protected int V_N,V_S,V_O,V_W,V_PNrNS,V_PNrOW;
    protected boolean split=false;
    /**
     * Butler scores as ready-made strings; "-10" stays whenever setButler is never called.
     */
    protected String H_ButNS="-10",H_ButOW="-10",V_ButNS="-10",V_ButOW="-10";
    /**
     * When non-null these replace the composed IMP text, whether split or not.
     */
    protected String defHIMP=null,defVIMP=null;
    protected IKlasse parentcl;

    public UplSegment(IKlasse k,int rnd,int mtnr) {
        Durchgang=rnd; Kampfnr=mtnr;
        parentcl=k;
    }
    public String getCSV() {
        // Each seat pair is two hex strings joined with no separator, e.g. N=10 and S=3 give "a3".
        return Durchgang+","+(Kampfnr)+","+(Nr)+",'"
                        +(defHIMP==null?(split?hhIMP+";"+hvIMP:hhIMP):defHIMP)+"','"
                        +(defVIMP==null?(split?vhIMP+";"+vvIMP:vhIMP):defVIMP)+"','"
                        +Integer.toHexString(H_N)+Integer.toHexString(H_S)+"','"
                        +(H_PNrNS)+"','"
                        +Integer.toHexString(H_O)+Integer.toHexString(H_W)+"','"
                        +(H_PNrOW)+"','"
                        +Integer.toHexString(V_N)+Integer.toHexString(V_S)+"','"
                        +(V_PNrNS)+"','"
                        +Integer.toHexString(V_O)+Integer.toHexString(V_W)+"','"
                        +(V_PNrOW)+"','"
                        +H_ButNS+"','"
                        +H_ButOW+"','"
                        +V_ButNS+"','"
                        +V_ButOW+"',"
                        +Board1+","
                        +AnzBoards+"\n";
    }
    /**
     * The open room seats home at N and S and the visitors at E and W, so O and W go to the V
     * fields.
     */
    public void setOpenPlyPos(int N,int O,int S,int W) {
        H_N=N;V_O=O;H_S=S;V_W=W;
    }
    /**
     * Mirror of setOpenPlyPos: the closed room seats the visitors at N and S and home at E and W.
     */
    public void setClosedPlyPos(int N,int O,int S,int W) {
        V_N=N;H_O=O;V_S=S;H_W=W;
    }
    public void setButler(double H_NS,double H_OW,double V_NS, double V_OW) {
        // Stored as rounded tenths, e.g. -1.5 becomes "-15".
        H_ButNS=Integer.toString((int)Math.round(10*H_NS)); H_ButOW=Integer.toString((int)Math.round(10*H_OW));
        V_ButNS=Integer.toString((int)Math.round(10*V_NS)); V_ButOW=Integer.toString((int)Math.round(10*V_OW));
    }
    /**
     * Set butler score as string
     * @param H_NS score HOME N-S
     * @param H_OW score HOME E-W
     * @param V_NS score VISIT N-S
     * @param V_OW score VISIT E-W
     */
    public void setButler(String H_NS,String H_OW,String V_NS, String V_OW) {
        H_ButNS=H_NS; H_ButOW=H_OW;V_ButNS=V_NS;V_ButOW=V_OW;
    }
    /**
     * Sets default IMP score strings that override the calculated ones
     * @param h IMP-score of HOME
     * @param v IMP-score of VISIT
     */
    public void setDefIMP(String h,String v) {
        defHIMP=h; defVIMP=v;
    }
    public void setAnzBoards(int anz) {
        AnzBoards=anz;
    }
    /**
     * Sets the number of this segment in the match, BEWARE that segments within matches are numbered consecutively starting with 1
     * @param nr Number of this segment, starting with 1
     */
    public void setNr(int nr) {
        Nr=nr;
    }
    public void setIMP(double home, double visit) {
        // Rounded tenths, e.g. 12.5 IMPs become 125; the second value of a split comes from
        // setSplit.
        hhIMP=(int)Math.round(10*home); vhIMP=(int)Math.round(10*visit);
    }
    public void setPNr(int H_NS,int H_OW, int V_NS, int V_OW) {
        H_PNrNS=H_NS; H_PNrOW=H_OW; V_PNrNS=V_NS; V_PNrOW=V_OW;
    }
    public void setBoard1(int bid) {
        Board1=bid;
    }
    public void setSplit(Double homeimp, Double visitimp) {
        // A null on either side only clears the flag; earlier hvIMP and vvIMP stay stored but are
        // no longer output.
        if ((homeimp==null)||(visitimp==null)) split=false;
            else { split=true;hvIMP=(int)Math.round(10*homeimp); vvIMP=(int)Math.round(10*visitimp); }
    }
    public String getUploadString() {
            // Unlike getCSV, this groups each team's seating, pair numbers and butler scores
            // together, home first and then visitors.
            return "SEG "+parentcl.getID()+" "+Durchgang+" "+(Kampfnr)+" "+(Nr)+" "+
                        (defHIMP==null?(split?hhIMP+";"+hvIMP:hhIMP):defHIMP)+" "+
                        (defVIMP==null?(split?vhIMP+";"+vvIMP:vhIMP):defVIMP)+" "+
                        Integer.toHexString(H_N)+Integer.toHexString(H_S)+" "+
                        Integer.toHexString(H_O)+Integer.toHexString(H_W)+" "+
                        (H_PNrNS)+" "+
                        (H_PNrOW)+" "+
                        H_ButNS+" "+
                        H_ButOW+" "+
                        Integer.toHexString(V_N)+Integer.toHexString(V_S)+" "+
                        Integer.toHexString(V_O)+Integer.toHexString(V_W)+" "+
                        (V_PNrNS)+" "+
                        (V_PNrOW)+" "+
                        V_ButNS+" "+
                        V_ButOW+" "+
                        Board1+" "+
                        AnzBoards;
    }	    
    /**
     * Sets the round number of this segment, BEWARE that this is the absolute round number in the tournament
     * @param rnd Round number of this segment
     */
    public void setRnd(int rnd) {
        Durchgang=rnd;
    }
    public int getRnd() { return Durchgang; }
    public int getAnzBoards() { return AnzBoards; }
    public int getNr() { return Nr; }
    public String getIMP() {
        // Returns "home:visit", e.g. "125;80:60;95" when split, or the override strings when set.
        return (defHIMP==null?(split?hhIMP+";"+hvIMP:""+hhIMP):defHIMP)+":"+
        (defVIMP==null?(split?vhIMP+";"+vvIMP:""+vhIMP):defVIMP);
    }

    public String getOpenPlyPos() {
        // Open-room seats as "N,S;E,W", with the E/W pair taken from the visiting team.
        return H_N+","+H_S+";"+V_O+","+V_W;
    }
    public String getClosedPlyPos() {
        return V_N+","+V_S+";"+H_O+","+H_W;
    }
    
    public int getBoard1() { return Board1; }
    public String getPNrs() { return H_PNrNS+","+H_PNrOW+";"+V_PNrNS+","+V_PNrOW; }
    public String getButler() { return H_ButNS+","+H_ButOW+";"+V_ButNS+","+V_ButOW; }
    public int getMtcNr() { return Kampfnr; }
	public long getKlasse() {		
		return parentcl.getID();
	}
	public int getClosedN() {		
		return V_N;
	}
	public int getOpenN() {		
		return H_N;
	}
	public int getClosedO() {		
		return H_O;
	}
	public int getOpenO() {		
		return V_O;
	}
	public int getClosedS() {		
		return V_S;
	}
	public int getOpenS() {		
		return H_S;
	}
	public int getClosedW() {		
		return H_W;
	}
	public int getOpenW() {		
		return V_W;
	}
	public int getKlassenNr() {		
		return parentcl.getNr();
	}
	@Override
	public int getPNrHNS() {
		return H_PNrNS;
	}
	@Override
	public int getPNrHOW() {
		return H_PNrOW;
	}
	@Override
	public int getPNrVNS() {
		return V_PNrNS;
	}
	@Override
	public int getPNrVOW() {
		return V_PNrOW;
	}        

}
