/*
 * Renders bridge tournament HTML by filling text templates that contain ${...} placeholders: a
 * board diagram table, and a crosstable for one class with a desktop layout and a mobile layout.
 * getFromFile returns each template from the static handler when one is set, and otherwise reads a
 * UTF-8 file from the static folder. GetCrosstable loads twelve templates and builds header, row
 * and cell fragments for every pair of entries in the class's final result list. It then nests
 * those fragments into the table template and wraps the result in an HTMLInfo. Both static fields
 * are shared mutable state and should be set before any template is loaded.
 */
package de.fenvarex.turnier.download.html;

import de.fenvarex.DBVError;
import de.fenvarex.DBVException;
import de.fenvarex.DBVLogable;
import de.fenvarex.UploadableException;
import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.download.Board;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Klasse;
import de.fenvarex.turnier.download.Match;
import de.fenvarex.turnier.download.TeilnehmerUnit;
import de.fenvarex.turnier.download.Turnierergebnis;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

/**
 * Builds board and crosstable HTML from text templates and loads those templates from a file or a handler.
 */
public final class HTMLParser {

	/**
	 * When this is non-null, getFromFile returns its GetFile result for every template name and
	 * reads no file, so the test-mode folder adjustment has no effect.
	 */
	public static FileHandler handler = null;

	/**
	 * The template name is appended to this prefix with no separator added, so the prefix must end
	 * with one.
	 */
	public static String PathToFiles = "/home/user/Dokumente/Projekte/DBV iOS/Vorlagen/";

	/**
	 * Signals that a template could not be loaded and reports LOADERROR as its error type.
	 */
	public static class DBVLoadException extends DBVException {
		private static final long serialVersionUID = 1L;

		public DBVLoadException(final Exception basis) {
			super(basis);
		}

		public DBVLoadException(final Exception basis, final String message) {
			super(basis, message);
		}

		public DBVLoadException(final String message) {
			super(message);
		}

		@Override
		public DBVError.ErrorType getErrorType() {
			return DBVError.ErrorType.LOADERROR;
		}
	}
    /**
     * Sixteen ${XY} slots take the holding of hand X (N, E, S, W as index 0 to 3) in suit Y (S, H,
     * D, C as index 0 to 3). After those come the board number, par score, ids, dealer and
     * vulnerability classes, and twenty trick slots. A Teiler or Gefahr value outside 0 to 3
     * matches no case and leaves its placeholder in the output.
     */
    private static String GetBoardTbl(final Board b, String tblpattern, final int kl, final int rnd, final boolean showtricks)
    {
        String bxte = tblpattern.replace("${NS}", b.GetDist(0, 0));
        bxte = bxte.replace("${NH}", b.GetDist(0,1));
        bxte = bxte.replace("${ND}", b.GetDist(0,2));
        bxte = bxte.replace("${NC}", b.GetDist(0,3));
        bxte = bxte.replace("${ES}", b.GetDist(1,0));
        bxte = bxte.replace("${EH}", b.GetDist(1, 1));
        bxte = bxte.replace("${ED}", b.GetDist(1, 2));
        bxte = bxte.replace("${EC}", b.GetDist(1, 3));
        bxte = bxte.replace("${SS}", b.GetDist(2, 0));
        bxte = bxte.replace("${SH}", b.GetDist(2, 1));
        bxte = bxte.replace("${SD}", b.GetDist(2, 2));
        bxte = bxte.replace("${SC}", b.GetDist(2, 3));
        bxte = bxte.replace("${WS}", b.GetDist(3, 0));
        bxte = bxte.replace("${WH}", b.GetDist(3, 1));
        bxte = bxte.replace("${WD}", b.GetDist(3, 2));
        bxte = bxte.replace("${WC}", b.GetDist(3, 3));
        bxte = bxte.replace("${BNr}", b.Nr + "");
        // Every semicolon and comma is removed from the par score before it is wrapped in a div.
        bxte = bxte.replace("${Parscore}", "<div>" + b.Parscore.replace(";", "").replace(",", "") + "</div>");
        bxte = bxte.replace("${bid}", b.ID+"");
        bxte = bxte.replace("${cls}", kl+"");
        bxte = bxte.replace("${rnd}", rnd+"");
        // The "nopar" class is emitted only for boards without par data, so the template can style
        // them differently.
        bxte = bxte.replace("${distinit}", b.hasPar() ? "" : "nopar");
        switch (b.Teiler)
        {
            case 0:
                bxte = bxte.replace("${dealcls}", "dealn");
                break;
            case 1:
                bxte = bxte.replace("${dealcls}", "dealo");
                break;
            case 2:
                bxte = bxte.replace("${dealcls}", "deals");
                break;
            case 3:
                bxte = bxte.replace("${dealcls}", "dealw");
                break;
        }
        switch (b.Gefahr)
        {
            case 0:
                bxte = bxte.replace("${vulcls}", "vulnone");
                break;
            case 1:
                bxte = bxte.replace("${vulcls}", "vulns");
                break;
            case 2:
                bxte = bxte.replace("${vulcls}", "vulow");
                break;
            case 3:
                bxte = bxte.replace("${vulcls}", "vulall");
                break;
        }
        // Trick slots are filled only when Par has exactly four rows; otherwise every slot becomes
        // empty. Slot i reads column 5-i, so ${N1} comes from Par[0][4] and ${N5} from Par[0][0].
        // Par rows are taken in the order N, S, O, W, which differs from the N, E, S, W order used
        // with GetDist above.
        for (int i = 1; i<6; i++)
        {
        	bxte = bxte.replace("${N"+i+"}", b.Par.length==4 ? getParString(b.Par[0][5-i], showtricks)+"" : "");
        }
        for (int i = 1; i<6; i++)
        {
        	bxte = bxte.replace("${S"+i+"}", b.Par.length==4 ? getParString(b.Par[1][5-i], showtricks)+"" : "");
        }
        for(int i = 1; i<6; i++)
        {
        	bxte = bxte.replace("${O"+i+"}", b.Par.length==4 ? getParString(b.Par[2][5-i], showtricks)+"" : "");
        }
        for (int i = 1; i<6; i++)
        {
        	bxte = bxte.replace("${W"+i+"}", b.Par.length==4 ? getParString(b.Par[3][5-i], showtricks)+"" : "");
        }
        return bxte;
    }
    /**
     * Replaces & < > " and ' with entities so that team names cannot alter the markup; for example
     * "A&B" becomes "A&amp;B". A null input returns null.
     */
    private static String escapeHtml(final String s)
    {
    	if (s == null)
    		return null;
    	final StringBuilder sb = new StringBuilder(s.length());
    	for (int i = 0; i < s.length(); i++)
    	{
    		final char c = s.charAt(i);
    		switch (c)
    		{
    		case '&': sb.append("&amp;"); break;
    		case '<': sb.append("&lt;"); break;
    		case '>': sb.append("&gt;"); break;
    		case '"': sb.append("&quot;"); break;
    		case '\'': sb.append("&#39;"); break;
    		default: sb.append(c); break;
    		}
    	}
    	return sb.toString();
    }
    /**
     * With showtricks the raw trick count is shown. Otherwise the count is shown as a level above
     * six, so 9 becomes "3", and any count below seven becomes "-".
     */
    private static String getParString(final int tricks, final boolean showtricks)
    {
    	if (showtricks)
    		return String.valueOf(tricks);
    	return tricks<7 ? "-" : String.valueOf(tricks-6);
    }
    public static String getFromFile(final String fname)
    {
    	String folder = PathToFiles;
    	// When DBV_TEST is "1", names ending in "css" and jquery.txt are looked up one folder
    	// above. The three listed stylesheets go into a css folder there, so "layout.css" resolves
    	// to folder + "../css/layout.css".
    	if ("1".equals(System.getenv("DBV_TEST")))
    	{
    		if (fname.endsWith("css") || fname.equals("jquery.txt"))
    		{
    			switch (fname)
    			{
    			case "layout.css":
    			case "print.css":
    			case "mobile-style.css":
    				folder += "../css/";
    				break;
    			default:
    				folder += "../";
    				break;
    			}
    		}
    	}
        if (handler !=null)
            return handler.GetFile(fname);
        try{
        BufferedReader read = new BufferedReader(new InputStreamReader(new FileInputStream(folder+fname), StandardCharsets.UTF_8));
        String trpattern = "";
        // Lines are concatenated with no separator and carriage returns are dropped, so the
        // template becomes a single line. Any read failure is printed and then rethrown as
        // DBVLoadException naming the file.
        for (String st = read.readLine(); st!=null; st = read.readLine()) {trpattern+=st.replace("\r", "");}
        read.close();
        return trpattern;
        }
        catch (Exception e) {e.printStackTrace(); throw new DBVLoadException("Failed to load "+fname);}
    }
	/**
	 * Any exception raised here, including a template load failure, is rethrown as an
	 * UploadableException tagged Crtbl with the tournament id and class index.
	 */
	public static HTMLInfo GetCrosstable(final DownloadTurnier t, final int kl)
{
		try {
			final Klasse kte = t.Klassen.get(kl);
// Each template has ${kl} replaced by the class index before use.
final String tblpattern = getFromFile("CrTblTable.txt").replace("${kl}", kl + "");
final String thpattern = getFromFile("CrTblTh.txt").replace("${kl}", kl + "");
final String trpattern = getFromFile("CrTblTr.txt").replace("${kl}", kl + "");
final String tdmtcpattern = getFromFile("CrTblTdMtc.txt").replace("${kl}", kl + "");
final String tdnomtcpattern = getFromFile("CrTblTdNoMtc.txt").replace("${kl}", kl + "");
final String tdnvrmtcpattern = getFromFile("CrTblTdNvrMtc.txt").replace("${kl}", kl + "");
final String mobnvrmtcpattern = getFromFile("CrTblMobileNvrMtc.txt").replace("${kl}", kl + "");
final String mobnomtcpattern = getFromFile("CrTblMobileNoMtc.txt").replace("${kl}", kl + "");
final String mobmtcpattern = getFromFile("CrTblMobileMtc.txt").replace("${kl}", kl + "");
final String mobrowpattern = getFromFile("CrTblMobileRow.txt").replace("${kl}",kl + "");
final String mobheadpattern = getFromFile("CrTblMobileHeadTd.txt").replace("${kl}", kl + "");
final String mobleadpattern = getFromFile("CrTblMobileLeadTd.txt").replace("${kl}", kl + "");

final StringBuilder mobilelead = new StringBuilder();
final StringBuilder mobilehead = new StringBuilder();
final StringBuilder mobilecontent = new StringBuilder();
final StringBuilder HTMLString = new StringBuilder();
final StringBuilder head = new StringBuilder();
// Rows and columns both follow Endergebnis order, so the grid is square and row i shows the same
// team as column i. Each row also adds one header cell.
for (int row = 0; row < kte.Endergebnis.size(); row++) {
    Turnierergebnis te = kte.Endergebnis.get(row);
    TeilnehmerUnit tu = kte.Spieler.GetByStartnr(te.StartNr);
    // A Land value of -1 or lower means no country, so the country class is left empty.
    mobilelead.append(mobleadpattern.replace("${Nr}", tu.Startnr + "").replace("${Teamname}", escapeHtml(tu.Teamname)).replace("${country}", tu.Land>-1 ? "country country"+tu.Land : ""));
    mobilehead.append(mobheadpattern.replace("${Nr}", tu.Startnr+""));
    // The total shows the secondary value and the IMPs away as "x:y". A div with the primary value
    // is added except for TeamIMPs and BaMatch.
    String rrow = trpattern.replace("${TName}", "(" + tu.Startnr + ") " + escapeHtml(tu.Teamname)).replace("${Total}", "<div>" + te.getSecValString(kte.getScoreart()) + ":" + (int) te.getIMPAway() + "</div>" + ((kte.getScoreart() == ScoringType.Scoreart.TeamIMPs || kte.getScoreart() == ScoringType.Scoreart.BaMatch) ? "" : "<div>" + te.getPrimValString(kte.getScoreart()) + "</div>")).replace("${stnr}", tu.Startnr+"").replace("${Strafe}", tu.getAdj()+"").replace("${country}", tu.Land>-1 ? "country country"+tu.Land : "");
    // SPGes is blanked only for TeamIMPs, while the no-SP row class is set for both TeamIMPs and
    // BaMatch.
    String mobilerow = mobrowpattern.replace("${IMP+}", te.getSecValString(kte.getScoreart())).replace("${IMP-}", ((int)te.getIMPAway())+"").replace("${SPGes}", kte.getScoreart() != ScoringType.Scoreart.TeamIMPs ? te.getPrimValString(kte.getScoreart()) : "").replace("${Strafe}", tu.getAdj()+"").replace("${rowclswithoutsp}", kte.getScoreart()==ScoringType.Scoreart.TeamIMPs || kte.getScoreart()==ScoringType.Scoreart.BaMatch ? "crtblnospmtc" : "");
    StringBuilder mobiletemp = new StringBuilder();
    StringBuilder rtemp = new StringBuilder();
    head.append(thpattern.replace("${TNr}", tu.Startnr + ""));

    for (int col = 0; col < kte.Endergebnis.size(); col++) {
        // The diagonal, a team against itself, always uses the never-match templates.
        if (col == row) {
            rtemp.append(tdnvrmtcpattern);
            mobiletemp.append(mobnvrmtcpattern);
        } else {
            Turnierergebnis rte = kte.Endergebnis.get(col);
            TeilnehmerUnit rtu = kte.Spieler.GetByStartnr(rte.StartNr);
            Match[] ma = kte.GetMatchArrayByStNr(tu.Startnr, rtu.Startnr);
            
            // An empty match array means the two teams have not met, and the no-match templates
            // are used.
            if (ma.length != 0) {
                BigDecimal sph = BigDecimal.valueOf(0), spv = BigDecimal.valueOf(0), imphh = BigDecimal.valueOf(0), imphv = BigDecimal.valueOf(0), impvh = BigDecimal.valueOf(0), impvv = BigDecimal.valueOf(0);
                for (int i = 0; i < ma.length; i++) {
                    // Home is decided for each match, so the sums stay on the row team's side
                    // whichever team hosted. If the row team is home, imphh adds
                    // GetHomeIMPNum(true), imphv adds GetHomeIMPNum(false), impvh adds
                    // GetVisitIMPNum(true) and impvv adds GetVisitIMPNum(false).
                    boolean home = ma[i].HNr == tu.Startnr;
                    imphh = imphh.add(BigDecimal.valueOf(home ? ma[i].GetHomeIMPNum(home) : ma[i].GetVisitIMPNum(home)));
                    imphv = imphv.add(BigDecimal.valueOf(home ? ma[i].GetHomeIMPNum(!home) : ma[i].GetVisitIMPNum(!home)));
                    impvh = impvh.add(BigDecimal.valueOf(!home ? ma[i].GetHomeIMPNum(home) : ma[i].GetVisitIMPNum(home)));
                    impvv = impvv.add(BigDecimal.valueOf(!home ? ma[i].GetHomeIMPNum(!home) : ma[i].GetVisitIMPNum(!home)));
                    // sph totals the row team's score points and spv the column team's, both
                    // computed for the class scoring type.
                    sph = sph.add(BigDecimal.valueOf(home ? ma[i].getHomeSP(kte.getScoreart()) : ma[i].getVisitSP(kte.getScoreart())));
                    spv = spv.add(BigDecimal.valueOf(!home ? ma[i].getHomeSP(kte.getScoreart()) : ma[i].getVisitSP(kte.getScoreart())));

                }
                // Zero prints as plain "0" whatever its scale, and other sums print without
                // trailing zeros. The second figure is added in parentheses only when the
                // BigDecimals are unequal, so 12.50 and 10 give "12.5 (10)". equals also compares
                // scale, so 10 and 10.0 count as different.
                String imphstr = (imphh.doubleValue() == 0 ? "0" : imphh.stripTrailingZeros().toPlainString()) + (imphv.equals(imphh) ? "" : " (" + (imphv.doubleValue() == 0 ? "0" : imphv.stripTrailingZeros().toPlainString()) + ")");
                String impvstr = (impvh.doubleValue() == 0 ? "0" : impvh.stripTrailingZeros().toPlainString()) + (impvh.equals(impvv) ? "" : " (" + (impvv.doubleValue() == 0 ? "0" : impvv.stripTrailingZeros().toPlainString()) + ")");
                // The round and match link placeholders come only from the first match of the
                // pair, with the round converted to an index by GetRndIndxByNr.
                String tdtemp = tdmtcpattern.replace("${rnd}", kte.GetRndIndxByNr(ma[0].Rnd) + "").replace("${mtc}", ma[0].indx + "");
                // The desktop cell shows the IMP pair and, except for TeamIMPs and BaMatch, the
                // score points formatted by the scoring type.
                tdtemp = tdtemp.replace("${MTRes}", "<div>" + imphstr + ":" + impvstr + "</div>" + ((kte.getScoreart()==ScoringType.Scoreart.TeamIMPs || kte.getScoreart() == ScoringType.Scoreart.BaMatch) ? "" : ("<div>" + (kte.getScoreart().formatSP(sph.doubleValue())) + "-" + (kte.getScoreart().formatSP(spv.doubleValue())) + "</div>")));
                String mtdtemp = mobmtcpattern.replace("${rnd}", kte.GetRndIndxByNr(ma[0].Rnd)+"").replace("${mtc}", ma[0].indx+"");
                mtdtemp = mtdtemp.replace("${IMP+}", imphstr).replace("${IMP-}", impvstr).replace("${SP+}", kte.getScoreart().formatSP(sph.doubleValue())).replace("${SP-}", kte.getScoreart().formatSP(spv.doubleValue()));
                // The mobile cell is also marked without SP when the first match has a nonzero
                // Flag.
                mtdtemp = mtdtemp.replace("${rowclswithoutsp}", (kte.getScoreart()==ScoringType.Scoreart.BaMatch || kte.getScoreart() == ScoringType.Scoreart.TeamIMPs || ma[0].Flag != 0) ? "crtblnospmtc" : "");
                mobiletemp.append(mtdtemp);
                rtemp.append(tdtemp);
            } else {
                rtemp.append(tdnomtcpattern);
                mobiletemp.append(mobnomtcpattern);
            }
        }
    }
    // The cells collected for this row are placed at ${TD}, and the mobile cells at ${Content}.
    HTMLString.append(rrow.replace("${TD}", rtemp));
    mobilecontent.append(mobilerow.replace("${Content}", mobiletemp));
    
}
// The header, rows and both mobile strips fill their slots in the table template, and the HTMLInfo
// receives the tournament and class as well.
HTMLInfo ht = new HTMLInfo(tblpattern.replace("${TH}", head).replace("${TR}", HTMLString).replace("${Teamside}", mobilelead).replace("${Teamtop}", mobilehead).replace("${Mobilecolumns}", mobilecontent), t, kte);
// The crosstable page loads jquery, uses the contcrtbl body class and is registered through
// addCrTbl.
ht.loadjquery =true; ht.bodyclass="contcrtbl"; ht.addCrTbl();
return ht;
		} catch (Exception e) {
			throw new UploadableException(e, DBVLogable.ParseType.Crtbl, t.getID(), kl, 0, -1, 0);
		}
}
}
