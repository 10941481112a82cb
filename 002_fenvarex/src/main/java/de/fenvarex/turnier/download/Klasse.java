/*
 * Holds one class of a downloaded tournament: its header values, rounds, participants and result
 * lists. getByDownload builds it from a "CLS" line. SortResults spreads the raw results into the
 * final, Butler and per-round lists, and the class is written back out through GetUploadString or
 * GetJSON. Carry-over and final-round flags are computed on first use and cached in fields, so
 * they reflect the data present at that first call. For knock-out cups, SortDurchgaenge reorders
 * each round's matches so that the bracket lines up across rounds.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.IMinKlasse;
import de.fenvarex.turnier.ScoringType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Klasse implements IMinKlasse, Serializable {
    protected static final long serialVersionUID = 1L;
    /**
     * Raw results before they are split up; SortResults does nothing while this is null.
     */
    ArrayList<Turnierergebnis> rawErg = null;

    public Klasse(int par_nr) {
        Nr = par_nr;
    }

    /**
     * Receives results whose Kennung is "E"; EndButler below receives those marked "B".
     */
    public ResList Endergebnis = new ResList(ResList.ResType.Endergebnis, -1);
    protected List<Turnierergebnis> getRawErgebnisList(){
        return rawErg;
    }
    public ResList EndButler = new ResList(ResList.ResType.EndButler, -1);
    public RndList Durchgaenge = new RndList();
    public PlyList Spieler = new PlyList();
    public int Nr;
    public int AnzDurchgaenge;
    public String Program;

    /**
     * Builds the JSON by string concatenation and escapes only Bezeichnung and Program. Tische and
     * Top are emitted as quoted strings, the other numbers and booleans bare. hasCarryOver is
     * evaluated before Spieler.GetJSON, so any CO values it sets on participants are already in
     * place when they are serialized.
     */
    String GetJSON(){
        String  ret="{\"Nr\":"+Nr
                +",\"finalrunde\":"+hasFinalRunde()
                +",\"Flag\":"+Flag
                +",\"CarryOver\":"+hasCarryOver()
                +",\"AnzDurchgaenge\":"+AnzDurchgaenge
                +",\"Scorezeit\":\""+getReadableScorezeit()
                +"\",\"Art\":\""+getType().getArtString()
                +"\",\"Bezeichnung\":\""+DBVClient.escapeJSON(Bezeichnung)
                +"\",\"Tische\":\""+Tische
                +"\",\"Top\":\""+Top
                +"\",\"Program\":\""+DBVClient.escapeJSON(Program)
                +"\",\"CPFaktor\":"+CPFaktor
                +",\"ID\":"+ID
                +",\"Scoreart\":"+getType().getScoreIntVal()
                +",\"Durchgaenge\":"+Durchgaenge.GetJSON(getScoreart())
                +",\"Endergebnis\":"+Endergebnis.GetJSON(getScoreart())
                +",\"EndButler\":"+EndButler.GetJSON(getScoreart())
                +",\"Spieler\":"+Spieler.GetJSON()
                +"}";
        return ret;
    }
    public String Bezeichnung="";
    public int CPFaktor;
    public int Flag=0;
    public int Tische;
    public int Top;
    public long ID=0;
    public long Turnier;
    protected ScoringType type = new ScoringType();
    public Date Scorezeit=null;
    public boolean Initialized=false;
    public boolean Gescort = true;
    public boolean Geprueft = false;

    /**
     * Stops at the first round that reports a date score for this class; with no rounds the result
     * is false.
     */
    public boolean hasDateScore(){
        for (Durchgang d:Durchgaenge){
            if(d.hasDateScore(this))return true;
        }
        return false;
    }

    /**
     * A single match between two teams: exactly one round, two participants and a non-pair scoring
     * type.
     */
    public boolean IsSingleMtcCls(){
        if(AnzDurchgaenge==1 && Spieler.size()==2){
            if(!type.isPair())return true;
        }
        return false;
    }
    /**
     * True when there are neither rounds nor final results, even if participants are present.
     */
    public boolean onlyPlayer(){
        if (Durchgaenge.size() == 0 &&
                Endergebnis.size()==0)return true;
        return false;
    }
    /**
     * Flagged classes never report CP, nor does class number 0 when the tournament has more than
     * one class; otherwise any participant with a positive CP sum is enough.
     */
    public boolean hasCP(DownloadTurnier par){
        if(Flag !=0)return false;
        if(par.Klassen.size()>1 && Nr==0)return false;
        for (TeilnehmerUnit tu:Spieler){
            if (tu.GetSumCP()>0)return true;
        }
        return false;
    }

    /**
     * Once set, calcCarryOver is never run again, so results added later do not change the cached
     * answer. For pairs this also keeps per-round scores from being added to SSP a second time.
     */
    protected boolean coDefined=false;
    protected boolean carryover=false;
    /**
     * Compares each participant's final primary score with the score built up from the rounds and
     * stores any difference in CO, setting carryover when at least one exists.
     */
    protected void calcCarryOver(){
        if(coDefined)return;
        coDefined=true;
        // Cup knock-out and league classes never carry over.
        if(getArt()==ScoringType.Art.PokalKO || getArt()==ScoringType.Art.Liga){
            carryover=false;
            return;
        }
        // Pairs: SSP is added to, not reset, so it must start from the value intended as the base.
        // Example: rounds 30.5 and 28.0 give SSP 58.5; a final score of 62.0 gives CO 3.5. Only a
        // final above the round sum counts.
        if(type.isPair()){
            carryover=false;
            boolean maybe=false;
            for (Durchgang d:Durchgaenge){
                if(d.Durchgangsergebnis.size()>0){
                    maybe=true;
                    break;
                }
            }
            // Without any round results there is nothing to compare against.
            if(!maybe) return;
            for (Turnierergebnis t:Endergebnis){
                TeilnehmerUnit tu = Spieler.GetByStartnr(t.StartNr);
                for (Durchgang d:Durchgaenge){
                    Turnierergebnis temp = d.Durchgangsergebnis.GetByPNr(tu.Startnr);
                    if(temp!=null){
                        // BigDecimal.valueOf adds the decimal string forms of the doubles,
                        // avoiding binary sums such as 0.1+0.2 giving 0.30000000000000004.
                        tu.SSP = BigDecimal.valueOf(tu.SSP).add(BigDecimal.valueOf(temp.getPrim(getScoreart()))).doubleValue();
                    }
                }
                if(BigDecimal.valueOf(tu.SSP).doubleValue() < t.getPrim(getScoreart())) {
                    carryover=true;
                    tu.CO =BigDecimal.valueOf(t.getPrim(getScoreart())).subtract(BigDecimal.valueOf(tu.SSP)).doubleValue();
                    Spieler.set(tu);
                }
            }
        }else{///Team
            // Teams: compares SSP plus Adj with the final score, so it expects both to be filled
            // already, as AnalyseMtcTeam does.
            carryover=false;
            if(getScoreart()==ScoringType.Scoreart.TeamIMPs) return;
            // Walks the final list from the last entry up. In a class with a final round, entries
            // ranked 1 to 4 are skipped until a lower entry has shown a carry-over. SP20 scoring
            // tolerates a gap up to 0.001; other types flag any difference. Example: SSP 150, Adj
            // -2, final 160 gives CO 12.
            for(int t_i =Endergebnis.size()-1;t_i>=0;t_i--){
                TeilnehmerUnit tu = Spieler.GetByStartnr(Endergebnis.get(t_i).StartNr);
                if (Math.abs(BigDecimal.valueOf(tu.SSP).add(BigDecimal.valueOf(tu.Adj)).subtract(BigDecimal.valueOf(Endergebnis.get(t_i).getPrim(getScoreart()))).doubleValue()) >
                        (type.isSP20()?0.001:0.000) && !(carryover==false && hasFinalRunde() && Endergebnis.get(t_i).getRangWithouthShare()<5)){
                    carryover=true;
                    tu.CO =BigDecimal.valueOf(Endergebnis.get(t_i).getPrim(getScoreart())).subtract(BigDecimal.valueOf(tu.SSP)).subtract(BigDecimal.valueOf(tu.Adj)).doubleValue();
                    Spieler.set(tu);
                }
            }
        }
    }
    public boolean hasCarryOver(){
        if(!coDefined) calcCarryOver();
        return carryover;
    }

    /**
     * Null means not yet decided; the early false returns below leave it null, so the check runs
     * again on the next call.
     */
    protected Boolean finalrunde=null;
    public boolean hasFinalRunde(){
        if(getArt()!= ScoringType.Art.Team) return false;
        if(finalrunde==null){
            if(Durchgaenge.size()==0)return false;
            Durchgang lastdg = Durchgaenge.get(Durchgaenge.size()-1);
            if(lastdg.Matches.size()==0)return false;
            // A final round is present when the first match of the last round carries Flag 1.
            finalrunde= lastdg.Matches.get(0).Flag == 1;
        }
        return finalrunde;
    }
    public boolean HasMulticolres(){
        // && binds tighter than ||: pairs with more than one round, or any class with carry-over.
        if(type.isPair()&&Durchgaenge.size()>1 || hasCarryOver())return true;
        return false;
    }
    /**
     * Removes empty rounds: for teams, rounds without matches; for pairs, rounds with no round
     * result, interim standing or boards. The i-- keeps the index on the element that shifted into
     * the freed slot.
     */
    public void clean(){
        for(int i=0;i<Durchgaenge.size();i++){
            Durchgang d = Durchgaenge.get(i);
            if(!type.isPair() && d.Matches.isEmpty()){Durchgaenge.remove(i);i--;}
            if(type.isPair() && d.Durchgangsergebnis.isEmpty() && d.Zwischenstand.isEmpty() && d.Boards.isEmpty()){Durchgaenge.remove(i);i--;}
        }
    }
    public boolean isUsable() {
        if(Spieler.size()==0)return false;
        return true;
    }
    /**
     * Returns the first round with the given number, or null if there is none.
     */
    public Durchgang getRndByNr(int dnr){
        for (int d=0;d<Durchgaenge.size();d++){
            if(Durchgaenge.get(d).Nr==dnr)return Durchgaenge.get(d);
        }
        return null;
    }

    /**
     * Same search as getRndByNr but returns the list index, or -1.
     */
    public int GetRndIndxByNr(int dnr) {
        for (int d=0;d<Durchgaenge.size();d++){
            if(Durchgaenge.get(d).Nr==dnr) return d;
        }
        return -1;
    }

    /**
     * Sorts rounds by ascending number; getTeamStats depends on this order for its early break.
     */
    public void SortDurchgaenge() {
        Collections.sort(Durchgaenge, new Comparator<Durchgang>() {
            @Override
            public int compare(Durchgang o1, Durchgang o2) {
                return o1.Nr<o2.Nr?-1:1;
            }
        });
        if(getArt()== ScoringType.Art.PokalKO){
            // AnzDurchgaenge is raised to the actual round count so the grid below is wide enough.
            if(AnzDurchgaenge<Durchgaenge.size())
                AnzDurchgaenge=Durchgaenge.size();
            // Grid with one row per round and 2^(AnzDurchgaenge-1) slots, e.g. 3 rounds give 4
            // slots per row.
            Match ma[][] = new Match[Durchgaenge.size()][(int) Math.pow(2, AnzDurchgaenge-1)];
            for(int d=0;d<Durchgaenge.size();d++){
                for(int m=0;m<Durchgaenge.get(d).Matches.size();m++){
                    ma[d][m] = Durchgaenge.get(d).Matches.get(m);
                }
            }
            // Walks from the last round back to the second. For match m it moves the match that
            // fed its home team into slot 2m of the previous row and the visitor's feeder into
            // 2m+1. The displaced match goes to the feeder's old slot, or is appended when the
            // feeder is a new placeholder (indx -1).
            for(int d=ma.length-1;d>0;d--){
                for(int m=0;m<getMtcCnt(ma,d);m++){
                    /**
                     * Wenn 2 Finale, ersten Durchgang Finale ausfüllen, zweiten dann nicht
                     */
                    if(d==ma.length-1 && m==1 && getMtcCnt(ma,d-1)==2)continue;
                    Match homebef = getMatchBef(ma, d, m, true);
                    Match temph = ma[d-1][2*m];
                    ma[d-1][2*m]=homebef;
                    // The else belongs to the inner if; nothing is moved back when the target slot
                    // was empty.
                    if(temph!=null)
                    if(homebef.indx==-1) ma[d-1][getMtcCnt(ma, d-1)]=temph;
                    else ma[d-1][homebef.indx]=temph;
                    Match visbef = getMatchBef(ma, d, m, false);
                    Match tempv = ma[d-1][2*m+1];
                    ma[d-1][2*m+1]=visbef;
                    if(tempv!=null)
                    if(visbef.indx==-1) ma[d-1][getMtcCnt(ma, d-1)]=tempv;
                    else ma[d-1][visbef.indx]=tempv;
                }
            }
            // Writes each grid row back as a fresh MtcList, dropping empty slots.
            for(int i=Durchgaenge.size()-1;i>=0;i--){
                MtcList mtcs = new MtcList(Durchgaenge.get(i).Nr);
                for(Match m:ma[i])if(m!=null)mtcs.add(m);
                Durchgang d = Durchgaenge.get(i);
                d.Matches=mtcs;
                Durchgaenge.set(i, d);
            }
        }
    }

    /**
     * Used when a side's team number is 0. Returns the first match in round rnd that has no
     * successor yet, provided some next-round match has no predecessor on either side and shares
     * no team number with it; its slot is stored in indx. Otherwise it returns a placeholder with
     * team 0.
     */
    private Match getFirstOrphan(Match ma[][],int rnd){
        for(int m=0;m<getMtcCnt(ma, rnd);m++){
            Match mt = ma[rnd][m];
            if(mt.hasMAft)continue;
            for(int nm=0;nm<getMtcCnt(ma, rnd+1);nm++){
                if(!ma[rnd+1][nm].hasHMBef && !ma[rnd+1][nm].hasVMBef && !mtcSameNr(mt,ma[rnd+1][nm])){
                    mt.indx=m;
                    return mt;
                }
            }
        }
        return createEmptyMatch(rnd, 0);
    }

    /**
     * True when any team number of one match appears on either side of the other.
     */
    private boolean mtcSameNr(Match m1,Match m2){
        if(m1.HNr==m2.HNr || m1.HNr==m2.VNr || m1.VNr==m2.HNr || m1.VNr==m2.VNr)return true;
        return false;
    }

    /**
     * Finds the match in round rnd-1 containing the team on the chosen side of match m, records
     * its slot and marks both links. Team number 0 triggers the orphan search; if no match is
     * found, a placeholder with that team at home is returned.
     */
    private Match getMatchBef(Match ma[][],int rnd,int m,boolean home){
        if((home?ma[rnd][m].HNr:ma[rnd][m].VNr)==0){
            Match orphan = getFirstOrphan(ma, rnd-1);
            return orphan;
        }
        for(int i=0;i<getMtcCnt(ma, rnd-1);i++){
            if(ma[rnd-1][i].HNr==(home?ma[rnd][m].HNr:ma[rnd][m].VNr) ||
                    ma[rnd-1][i].VNr==(home?ma[rnd][m].HNr:ma[rnd][m].VNr)){
                ma[rnd-1][i].indx=i;
                ma[rnd-1][i].hasMAft=true;
                if(home)ma[rnd][m].hasHMBef=true;
                else ma[rnd][m].hasVMBef=true;
                return ma[rnd-1][i];
            }
        }
        return createEmptyMatch(rnd - 1, home?ma[rnd][m].HNr:ma[rnd][m].VNr);
    }

    /**
     * Counts non-null slots. Callers also use the count as the next free slot when appending,
     * which relies on filled slots being contiguous from index 0.
     */
    private int getMtcCnt(Match ma[][],int rnd){
        int ret=0;
        for(Match m:ma[rnd]){
            if(m!=null)
                ret++;
        }return ret;
    }
    /**
     * Placeholder match with no visitor, 0:0 IMPs and a fixed home SP value that depends on SP20
     * scoring. indx -1 marks it as outside the grid, and hasMAft true keeps getFirstOrphan from
     * choosing it.
     */
    private Match createEmptyMatch(int rndindx,int pnr){
        Match ret = new Match();
        ret.Rnd = Durchgaenge.get(rndindx).Nr;
        ret.HNr = pnr;
        ret.VNr = 0;
        ret.setIMP("0", "0");
        ret.setSP(getScoreart().isSP20()?12000:170, 0);
        ret.indx=-1;
        ret.hasMAft=true;
        return ret;
    }

    /**
     * Orders participants by ascending Startnr.
     */
    public void SortSpieler() {
        Collections.sort(Spieler, new Comparator<TeilnehmerUnit>() {

            @Override
            public int compare(TeilnehmerUnit o1, TeilnehmerUnit o2) {
                return o1.Startnr<o2.Startnr?-1:1;
            }

        });
    }

    /**
     * Same local-time format as getReadableScorezeit, with a readable text when no time is set.
     */
    public String GetReadableScorezeitOrNA() {
        if(Scorezeit!=null){
            DateFormat df= new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            return df.format(Scorezeit);
        }else{
            return "Nicht angegeben";
        }
    }
    public String getReadableScorezeit() {
        if(Scorezeit!=null){
            DateFormat df= new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            return df.format(Scorezeit);
        }else{
            return "0000-00-00 00:00:00";
        }
    }

    /**
     * Formats in UTC in the same layout getByDownload parses, so an upload and a later download
     * keep the same instant.
     */
    private String getSQLScorezeit() {
        if(Scorezeit!=null){
            DateFormat df= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            return df.format(Scorezeit);
        }else{
            return "0000-00-00 00:00:00";
        }
    }

    /**
     * Collects at most one match per round between the two start numbers, in round order.
     */
    public Match[] GetMatchArrayByStNr(int StNr1,int StNr2) {
        List<Match> ret = new ArrayList<Match>();
        for(Durchgang d:Durchgaenge){
            Match m = d.Matches.GetByStNr(StNr1, StNr2,this.getScoreart());
            if(m!=null)ret.add(m);
        }
        return ret.toArray(new Match[]{});
    }


    /**
     * Counts matches of team tnr up to round maxrnd (maxrnd 0 or less means all rounds). Sandbox
     * matches and those with an unknown participant are skipped. The winner is decided by
     * comparing home and visitor IMPs, e.g. 45:30 with tnr as visitor counts as a loss. Returns
     * {played, won, drawn, lost}.
     */
    public int[] getTeamStats(int tnr,int maxrnd){
        int matches=0;
        int verl=0;
        int unent=0;
        int gew=0;
        for (Durchgang d:Durchgaenge){
            if(maxrnd>0 && d.Nr>maxrnd)break;
            Match[] mat = d.Matches.GetArrayByStNr(tnr);
            for (Match m:mat){
                if(m.isSandkasten(getType()))continue;
                if(Spieler.GetByStartnr(m.HNr)==null ||
                        Spieler.GetByStartnr(m.VNr)==null)continue;
                matches++;
                if(m.GetHomeIMPNum(true)>m.GetVisitIMPNum(false)){
                    if(m.VNr==tnr)verl++;
                    else gew++;
                }else if(m.GetHomeIMPNum(true)<m.GetVisitIMPNum(false)){
                    if(m.HNr==tnr)verl++;
                    else gew++;
                }else unent++;
            }
        }
        return new int[]{matches,gew,unent,verl};
    }

    /**
     * Adds board counts to each team and its seated players; seat values are 1-based indexes into
     * the team's player list and 0 means empty. brdcount is only added to, so a second call counts
     * the boards again.
     */
    public void AnalyseMtcTeam(){
        BigDecimal temp[] = new BigDecimal[Spieler.size()];
        BigDecimal adj[] = new BigDecimal[Spieler.size()];
        for(Durchgang d:Durchgaenge){
            for(Match m:d.Matches){
                int hnr=Spieler.GetIndexOfStartnr(m.HNr);
                int vnr=Spieler.GetIndexOfStartnr(m.VNr);
                TeilnehmerUnit thome=null,tvisit=null;
                if(hnr>-1)thome=Spieler.get(hnr);
                if(vnr>-1)tvisit=Spieler.get(vnr);
                // Boards are counted even for sandbox matches; only the SP sums below skip them.
                for (Segment s:m.getUsableSegmente()){
                    if(hnr>-1){
                        if(s.H_N>0)thome.Spieler.get(s.H_N-1)
                        .brdcount+=s.AnzBoards;
                        if(s.H_S>0)thome.Spieler.get(s.H_S-1)
                        .brdcount+=s.AnzBoards;
                        if(s.H_O>0)thome.Spieler.get(s.H_O-1)
                        .brdcount+=s.AnzBoards;
                        if(s.H_W>0)thome.Spieler.get(s.H_W-1)
                        .brdcount+=s.AnzBoards;
                        thome.brdcount+=s.AnzBoards;
                        Spieler.set(hnr, thome);
                    }if(vnr>-1){
                        if(s.V_N>0)tvisit.Spieler.get(s.V_N-1)
                        .brdcount+=s.AnzBoards;
                        if(s.V_S>0)tvisit.Spieler.get(s.V_S-1)
                        .brdcount+=s.AnzBoards;
                        if(s.V_O>0)tvisit.Spieler.get(s.V_O-1)
                        .brdcount+=s.AnzBoards;
                        if(s.V_W>0)tvisit.Spieler.get(s.V_W-1)
                        .brdcount+=s.AnzBoards;
                        tvisit.brdcount+=s.AnzBoards;
                        Spieler.set(vnr, tvisit);
                    }
                }
                if(m.isSandkasten(getType()))continue;
                if(hnr>-1 && temp[hnr]==null)temp[hnr]=BigDecimal.valueOf(0);
                if(vnr>-1 && temp[vnr]==null)temp[vnr]=BigDecimal.valueOf(0);
                if(hnr>-1)temp[hnr]=temp[hnr].add(BigDecimal.valueOf(m.getHomeSP(getScoreart())));
                if(vnr>-1)temp[vnr]=temp[vnr].add(BigDecimal.valueOf(m.getVisitSP(getScoreart())));
            }
            // Penalties for start numbers not in Spieler are ignored.
            for(Strafpunkte s:d.Strafe){
                int tnr = Spieler.GetIndexOfStartnr(s.PNr);
                if(tnr<0)continue;
                if(adj[tnr]==null)adj[tnr]=BigDecimal.valueOf(0);
                adj[tnr]=adj[tnr].add(BigDecimal.valueOf(s.getSValue(getScoreart())));
            }
        }
        // Participants with no match or penalty entries end up with SSP and Adj of 0.
        for(int i=0;i<Spieler.size();i++){
            TeilnehmerUnit u = Spieler.get(i);
            if(temp[i]!=null)u.SSP=temp[i].doubleValue();
            else u.SSP=0;
            if(adj[i]!=null)u.Adj=adj[i].doubleValue();
            else u.Adj=0;
            Spieler.set(i, u);
        }
    }

    /**
     * Kennung is compared case-insensitively; anything other than E or B is treated as a round
     * result. Ranks and Butler data are computed only after every result is placed.
     */
    public void SortResults() {
        if(getRawErgebnisList()==null) return;
        for(Turnierergebnis t:getRawErgebnisList()){
            if(t.Kennung.toUpperCase().equals("E")){
                Endergebnis.add(t);
            }else if(t.Kennung.toUpperCase().equals("B")){
                EndButler.add(t);
            }else{
                Durchgaenge.InsertRes(t);
            }
        }
        Endergebnis.CalcRanks(Spieler);
        EndButler.CalcRanks(Spieler);
        Durchgaenge.CalcRanks(Spieler);
        Durchgaenge.InitButler();
    }
    /**
     * Groups: 1 ID, 2 class number, 3 name, 4 round count, 5 art letter, 6 score digit, 7 CP
     * factor, 8 tables (may be negative), 9 top (may be decimal), 10 scored, 11 checked, 12 flag,
     * 13 program, 14 UTC timestamp.
     */
    protected static Pattern downloadPattern = Pattern.compile("^CLS (\\d+) (\\d+) \"([^\"]*)\" (\\d+) (\\w) (\\d) (\\d+) (\\-?\\d+) (\\-?[\\d\\.]+) (\\d) (\\d) (\\d+) \"([^\"]*)\" (\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2})");
    static Klasse getByDownload(String cur)  {
        Matcher linematcher = downloadPattern.matcher(cur);
        linematcher.find();
        Klasse ret = new Klasse(Integer.parseInt(linematcher.group(2)));
        ret.ID=Long.parseLong(linematcher.group(1));
        ret.Bezeichnung=DBVClient.unstringify(linematcher.group(3));
        ret.AnzDurchgaenge=Integer.parseInt(linematcher.group(4));
        ret.setScoringType(new ScoringType(linematcher.group(5),Integer.parseInt(linematcher.group(6))));
        ret.CPFaktor=Integer.parseInt(linematcher.group(7));
        ret.Tische=Integer.parseInt(linematcher.group(8));
        // The cast truncates toward zero, so "24.5" becomes 24.
        ret.Top=(int) Double.parseDouble(linematcher.group(9));
        ret.Gescort=linematcher.group(10).equals("1");
        ret.Geprueft=linematcher.group(11).equals("1");
        ret.Flag=Integer.parseInt(linematcher.group(12));
        ret.Program=DBVClient.unstringify(linematcher.group(13));
        // The all-zero date and any parse failure both leave Scorezeit null.
        if(!linematcher.group(14).equals("0000-00-00 00:00:00")){
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                ret.Scorezeit = df.parse(linematcher.group(14));
            } catch (ParseException e) {}
        }
        return ret;
    }
    
    /**
     * ID is written as NULL when it is not positive. Turnier is inserted between ID and Nr, so the
     * field order differs from downloadPattern. The time is written in the UTC form produced by
     * getSQLScorezeit.
     */
    public String GetUploadString(){
        return "CLS "+((ID>0)?ID:"NULL")+" "+Turnier+" "+Nr+" "
        +"\""+DBVClient.stringify(Bezeichnung)+"\" "+AnzDurchgaenge+" "+type.getArtString()+" "+type.getScoreIntVal()+" "+CPFaktor+" "
        +Tische+" "+Top+" "+(Gescort?1:0)+" "+(Geprueft?1:0)+" "+Flag+" \""+DBVClient.stringify(Program)+"\" "
        +getSQLScorezeit();
    }
    @Override
	public
    void setNr           (int nr) {this.Nr               = nr;}
    @Override
	public
    void setAnzDurchgaenge (int anz){this.AnzDurchgaenge    = anz;}
    @Override
	public
    void setCPFaktor       (int cp) {this.CPFaktor          = cp;}
    @Override
	public
    void setFlag           (int fl) {this.Flag              = fl;}
    @Override
	public
    void setTische         (int ti) {this.Tische            = ti;}
    @Override
	public
    void setID             (long id){this.ID                = id;}
	public
    void setTurnier         (long id){this.Turnier           = id;}
    @Override
	public
    void setScorezeit     (Date d)  {this.Scorezeit         = d;}
    @Override
	public
    void setBezeichnung  (String b) {this.Bezeichnung    = b;}
    @Override
	public
    void setTop            (int t)  {this.Top               = t;}
    @Override
	public
    void setProgram        (String s){this.Program          = s;}

    @Override
    public int getNr() {
        return Nr;
	}

    @Override
    public int getAnzDurchgaenge() {
        return AnzDurchgaenge;
	}

    @Override
    public ScoringType.Scoreart getScoreart() {
        return type.getScoreart();
	}

    @Override
	public int getCPFaktor() {
        return CPFaktor;
	}

    @Override
	public int getFlag() {
        return Flag;
	}

    @Override
	public int getTische() {
        return Tische;
	}

    @Override
	public long getID() {
        return ID;
	}

    @Override
	public long getTurnier() {
        return Turnier;
	}

    @Override
	public Date getScorezeit() {
        return Scorezeit;
	}

    @Override
	public ScoringType.Art getArt() {
        return type.getArt();
	}

    @Override
	public String getBezeichnung() {
        return Bezeichnung;
	}

    @Override
	public int getTop() {
        return Top;
	}

    @Override
	public String getProgram() {
        return Program;
	}

    @Override
    public ScoringType getType(){
        return type;
    }

    @Override
    public void setScoringType(ScoringType st){
        type = st;
    }
    @Override
    public void setScoringType(ScoringType.Art a,ScoringType.Scoreart s){
        type=new ScoringType(a, s);
    }


}
