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
import de.fenvarex.turnier.download.ResList;
import de.fenvarex.turnier.download.TeilnehmerUnit;
import de.fenvarex.turnier.download.Turnierergebnis;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

public final class HTMLParser {
    /**
     * Wenn gesetzt, werden die HTML-Templates ueber diesen Handler geladen statt aus dem Dateisystem.
     */
	public static FileHandler handler=null;
	
	/**
	 * Pfad, aus dem die Dateien geladen werden
	 */
	public static String PathToFiles = "/home/user/Dokumente/Projekte/DBV iOS/Vorlagen/";

    /**
     * Exception, dass beim Laden der HTML-Templates etwas schief lief
     */
    public static class DBVLoadException extends DBVException
    {
		private static final long serialVersionUID = 1L;

		/**
         * Konstruktor
         * @param basis Basisexception
         */
		public DBVLoadException(Exception basis)
		{
			super(basis);
		}

        /**
         * Konstruktor
         * @param basis Basisexception
         * @param message Zusatznachricht
         */
		public DBVLoadException(Exception basis, String message) {
			super(basis, message);
		}

        /**
         * Konstruktor
         * @param message Zusatznachricht
         */
		public DBVLoadException(String message) {
			super(message);
		}

        @Override
        public DBVError.ErrorType getErrorType()
        {
            return DBVError.ErrorType.LOADERROR;
        }
    }

	/**
	 * Stichzahl fuer die Par-Tabelle formatieren
	 * @param tricks Anzahl der Stiche
	 * @param showtricks true=Stichzahl, false=Kontraktstufe
	 * @return Formatierter String
	 */
	private static String getParString(int tricks, boolean showtricks)
	{
		if (showtricks)
			return String.valueOf(tricks);
		else
			return (tricks < 7) ? "-" : String.valueOf(tricks - 6);
	}
	
	/**
	 * Board-Table fuer Hand-Menu zusammenbasteln
	 * @param b Board, das geladen werden soll
	 * @param tblpattern Pattern der Tabelle
	 * @param kl ID der Klasse
	 * @param rnd ID der Runde
	 * @param showtricks true=Stichzahl, false=Kontraktstufe
	 * @return Zusammengebasteltes HTML fuer das Board
	 */
	private static String GetBoardTbl(Board b, String tblpattern, int kl, int rnd, boolean showtricks)
	{
		String bxte = tblpattern.replace("${NS}", b.GetDist(0,0));
		bxte=bxte.replace("${NH}", b.GetDist(0,1));
		bxte=bxte.replace("${ND}", b.GetDist(0,2));
		bxte=bxte.replace("${NC}", b.GetDist(0,3));
		bxte=bxte.replace("${ES}", b.GetDist(1,0));
		bxte=bxte.replace("${EH}", b.GetDist(1,1));
		bxte=bxte.replace("${ED}", b.GetDist(1,2));
		bxte=bxte.replace("${EC}", b.GetDist(1,3));
		bxte=bxte.replace("${SS}", b.GetDist(2,0));
		bxte=bxte.replace("${SH}", b.GetDist(2,1));
		bxte=bxte.replace("${SD}", b.GetDist(2,2));
		bxte=bxte.replace("${SC}", b.GetDist(2,3));
		bxte=bxte.replace("${WS}", b.GetDist(3,0));
		bxte=bxte.replace("${WH}", b.GetDist(3,1));
		bxte=bxte.replace("${WD}", b.GetDist(3,2));
		bxte=bxte.replace("${WC}", b.GetDist(3,3));
		bxte=bxte.replace("${BNr}", String.valueOf(b.Nr));
		bxte=bxte.replace("${Parscore}", "<div>" + b.Parscore.replace(";", "").replace(",", "") + "</div>");
		bxte=bxte.replace("${bid}", String.valueOf(b.ID));
		bxte=bxte.replace("${cls}", String.valueOf(kl));
		bxte=bxte.replace("${rnd}", String.valueOf(rnd));
		
		bxte=bxte.replace("${distinit}", b.hasPar() ? "" : "nopar");
		switch (b.Teiler)
		{
			case 0:
				bxte=bxte.replace("${dealcls}", "dealn");
				break;
			case 1:
				bxte=bxte.replace("${dealcls}", "dealo");
				break;
			case 2:
				bxte=bxte.replace("${dealcls}", "deals");
				break;
			case 3:
				bxte=bxte.replace("${dealcls}", "dealw");
				break;
		}
		switch (b.Gefahr)
		{
			case 0:
				bxte=bxte.replace("${vulcls}", "vulnone");
				break;
			case 1:
				bxte=bxte.replace("${vulcls}", "vulns");
				break;
			case 2:
				bxte=bxte.replace("${vulcls}", "vulow");
				break;
			case 3:
				bxte=bxte.replace("${vulcls}", "vulall");
				break;
		}

		// Rephrase Par
		for (int i=1;i<6;i++)
			bxte=bxte.replace("${N" + i + "}", ((b.Par.length == 4) ? getParString(b.Par[0][5-i], showtricks) : ""));
		for (int i=1;i<6;i++)
			bxte=bxte.replace("${S" + i + "}", ((b.Par.length == 4) ? getParString(b.Par[1][5-i], showtricks) : ""));
		for (int i=1;i<6;i++)
			bxte=bxte.replace("${O" + i + "}", ((b.Par.length == 4) ? getParString(b.Par[2][5-i], showtricks) : ""));
		for (int i=1;i<6;i++)
			bxte=bxte.replace("${W" + i + "}", ((b.Par.length == 4) ? getParString(b.Par[3][5-i], showtricks) : ""));

		return bxte;
	}
	
	/**
	 * Bestimmte Vorlagendatei laden
	 * @param fname Dateiname
	 * @return Inhalt der Datei
	 */
	public static String getFromFile(String fname)
	{
		String folder = PathToFiles;

		if ("1".equals(System.getenv("DBV_TEST")) && (fname.endsWith("css") || fname.equals("jquery.txt")))
		{
			switch (fname)
			{
				case "print.css":
				case "mobile-style.css":
				case "layout.css":
				case "intermediate.css":
					folder+="../css/";
					break;
				default:
					folder+="../";
			}
		}
		
		if (handler != null)
			return handler.GetFile(fname);
		
		try {
			BufferedReader read = new BufferedReader(new InputStreamReader(new FileInputStream(folder + fname), StandardCharsets.UTF_8));
			String trpattern="";
			String st=read.readLine();
			while (st != null) {
				trpattern += st.replace("\r", "");
				st=read.readLine();
			}
			read.close();			
			return trpattern;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new DBVLoadException(e, "Failed to load " + fname);
		}
	}

	/**
	 * Kreuztabelle laden
	 * @param t Anzuzeigendes Turnier
	 * @param kl Anzuzeigende Klasse
	 * @param gruppe Anzuzeigende Gruppe
	 * @return Fertige HTML-Datei
	 */
	public static HTMLInfo GetCrosstable(DownloadTurnier t, int kl, int gruppe)
	{
		try
		{
	        Klasse kte = t.Klassen.get(kl);
			String tblpattern = getFromFile("CrTblTable.txt").replace("${kl}", String.valueOf(kl));
			String thpattern = getFromFile("CrTblTh.txt").replace("${kl}", String.valueOf(kl));
			String trpattern = getFromFile("CrTblTr.txt").replace("${kl}", String.valueOf(kl));
			String tdmtcpattern = getFromFile("CrTblTdMtc.txt").replace("${kl}", String.valueOf(kl));
			String tdnomtcpattern = getFromFile("CrTblTdNoMtc.txt").replace("${kl}", String.valueOf(kl));
			String tdnvrmtcpattern = getFromFile("CrTblTdNvrMtc.txt").replace("${kl}", String.valueOf(kl));
			String mobnvrmtcpattern = getFromFile("CrTblMobileNvrMtc.txt").replace("${kl}", String.valueOf(kl));
			String mobnomtcpattern = getFromFile("CrTblMobileNoMtc.txt").replace("${kl}", String.valueOf(kl));
			String mobmtcpattern = getFromFile("CrTblMobileMtc.txt").replace("${kl}", String.valueOf(kl));
			String mobrowpattern = getFromFile("CrTblMobileRow.txt").replace("${kl}", String.valueOf(kl));
			String mobheadpattern = getFromFile("CrTblMobileHeadTd.txt").replace("${kl}", String.valueOf(kl));
			String mobleadpattern = getFromFile("CrTblMobileLeadTd.txt").replace("${kl}", String.valueOf(kl));
			String adjheadpattern = getFromFile("CrTblSelectGroupHead.txt");

			StringBuilder mobilelead = new StringBuilder(), mobilehead = new StringBuilder(), mobilecontent = new StringBuilder();
			StringBuilder HTMLString=new StringBuilder(), head=new StringBuilder();
			
			// Mehrere Gruppen: Auswahl der Gruppe im Kopf anbieten
			String adjhead = "";
			if (kte.Endergebnis.getBezeichnungen().size() > 1)
			{
				tblpattern = tblpattern.replace("${crtblcls}", "crtblmultigroup");
				StringBuilder pairoptions = new StringBuilder();
				for (ResList.ErgebnisGruppe eg : kte.Endergebnis.getBezeichnungen())
					pairoptions.append("<option value='").append(eg.Gruppe).append("' ").append(eg.Gruppe == gruppe ? "selected" : "").append(">").append(eg.Bezeichnung).append("</option>");
				adjhead = adjheadpattern.replace("${kl}", kl + "").replace("${PairOptions}", pairoptions.toString());
			}

			// Gegnergruppe, deren Teilnehmer die Spalten bilden
			int gegngruppe = kte.Endergebnis.getBezeichnungen().get(gruppe).GegnGruppe;
			
			// OK, Tabelle zusammenbauen
			// -------------------------
			
			String rrow,rtemp;
			// Iterieren ueber alle Teilnehmer der Gruppe
			for (int row=0;row<kte.Endergebnis.getResListByGruppe(gruppe).size();row++)
			{
				Turnierergebnis te = kte.Endergebnis.getResListByGruppe(gruppe).get(row);
				TeilnehmerUnit tu = kte.Spieler.GetByStartnr(te.StartNr);
				
				// Mobilfeld bestimmen
				mobilelead.append(mobleadpattern.replace("${Nr}", String.valueOf(tu.Startnr)).replace("${Teamname}", tu.Teamname).replace("${country}", (tu.Land > -1) ? "country country" + tu.Land : ""));

				// Zeile zusammenbauen
				String mobilerow = mobrowpattern.replace("${IMP+}", te.getSecValString(kte.getScoreart())).replace("${IMP-}", String.valueOf((int) te.getIMPAway())).replace("${SPGes}", kte.getScoreart() != ScoringType.Scoreart.TeamIMPs ? te.getPrimValString(kte.getScoreart()) : "").replace("${Strafe}", String.valueOf(tu.getAdj())).replace("${rowclswithoutsp}", (kte.getScoreart() != ScoringType.Scoreart.TeamIMPs) && (kte.getScoreart() != ScoringType.Scoreart.BaMatch) ? "" : "crtblnospmtc");

				rrow = trpattern.replace("${TName}", "(" + tu.Startnr + ") " + tu.Teamname);
				rrow = rrow.replace("${Total}", "<div>" + te.getSecValString(kte.getScoreart()) + ":" + ((int) te.getIMPAway()) + "</div>" + (((kte.getScoreart() != ScoringType.Scoreart.TeamIMPs) && (kte.getScoreart() != ScoringType.Scoreart.BaMatch)) ? ("<div>" + te.getPrimValString(kte.getScoreart()) + "</div>"): ""));
				rrow = rrow.replace("${stnr}", String.valueOf(tu.Startnr));
				rrow = rrow.replace("${Strafe}", String.valueOf(tu.getAdj()));
				rrow = rrow.replace("${country}", (tu.Land > -1) ? "country country" + tu.Land : "");
				StringBuilder mobiletemp = new StringBuilder();
				rtemp="";

				// Gegenspiele durchiterieren
				for (int col=0;col<kte.Endergebnis.getResListByGruppe(gegngruppe).size();col++)
				{
					Turnierergebnis rte = kte.Endergebnis.getResListByGruppe(gegngruppe).get(col);
					TeilnehmerUnit rtu = kte.Spieler.GetByStartnr(rte.StartNr);

					// Kopf mit den Starttnummern fuellen (der Einfachheit halber)
					if (row == 0)
					{
						head.append(thpattern.replace("${TNr}", String.valueOf(rtu.Startnr)));
						mobilehead.append(mobheadpattern.replace("${Nr}", String.valueOf(rtu.Startnr)));
					}
					
					if (col == row && (gruppe == gegngruppe)) // Auf der Hauptdiagonale bleibt das Feld leer
					{
						rtemp+=tdnvrmtcpattern;
						mobiletemp.append(mobnvrmtcpattern);
					}
					else // Ansonsten fuellen wir das entsprechend mit dem Spiel aus
					{
						// Alle Matches zwischen den beiden Teilnehmern
						Match[] ma = kte.GetMatchArrayByStNr(tu.Startnr, rtu.Startnr);
						if (ma.length != 0)
						{
							String tdtemp = tdmtcpattern.replace("${rnd}", String.valueOf(kte.GetRndIndxByNr(ma[0].Rnd))).replace("${mtc}", String.valueOf(ma[0].indx));

							BigDecimal sph=BigDecimal.valueOf(0), spv=BigDecimal.valueOf(0);
							BigDecimal imphh=BigDecimal.valueOf(0), imphv=BigDecimal.valueOf(0), impvh=BigDecimal.valueOf(0), impvv=BigDecimal.valueOf(0);
							for (int i=0;i<ma.length;i++)
							{
								boolean home = ma[i].HNr == tu.Startnr; // home?
								
								// Wir checken immer nach der Reihenfolge, in der das Feld eingetragen wurde, und nicht nach den Nummern in den Matches -> Wiederholungen!
								imphh = imphh.add(BigDecimal.valueOf(home ? ma[i].GetHomeIMPNum(home) : ma[i].GetVisitIMPNum(home)));
								imphv = imphv.add(BigDecimal.valueOf(home ? ma[i].GetHomeIMPNum(!home) : ma[i].GetVisitIMPNum(!home)));
								impvh = impvh.add(BigDecimal.valueOf(!home ? ma[i].GetHomeIMPNum(home) : ma[i].GetVisitIMPNum(home)));
								impvv = impvv.add(BigDecimal.valueOf(!home ? ma[i].GetHomeIMPNum(!home) : ma[i].GetVisitIMPNum(!home)));
								sph = sph.add(BigDecimal.valueOf(home ? ma[i].getHomeSP(kte.getScoreart()) : ma[i].getVisitSP(kte.getScoreart())));
								spv = spv.add(BigDecimal.valueOf(!home ? ma[i].getHomeSP(kte.getScoreart()) : ma[i].getVisitSP(kte.getScoreart())));
							}

							// Weicht der zweite IMP-Wert ab, wird er in Klammern angehaengt ("<Wert> (<Wert>)")
							String imphstr =  String.valueOf((imphh.doubleValue() == 0) ? "0" : imphh.stripTrailingZeros().toPlainString()) + ((!imphv.equals(imphh)) ? " (" + ((imphv.doubleValue() == 0) ? "0" : imphv.stripTrailingZeros().toPlainString()) + ")" : "");
							String impvstr =  String.valueOf((impvh.doubleValue() == 0) ? "0" : impvh.stripTrailingZeros().toPlainString()) + ((!impvh.equals(impvv)) ? " (" + ((impvv.doubleValue() == 0) ? "0" : impvv.stripTrailingZeros().toPlainString()) + ")" : "");
							tdtemp = tdtemp.replace("${MTRes}", "<div>" + imphstr + ":" + impvstr + "</div>" + 
									(((kte.getScoreart() != ScoringType.Scoreart.TeamIMPs) && (kte.getScoreart() != ScoringType.Scoreart.BaMatch)) && (ma[0].Flag == 0) ? ("<div>" + kte.getScoreart().formatSP(sph.doubleValue()) + "-" + kte.getScoreart().formatSP(spv.doubleValue()) + "</div>") : ""));

							// Mobilfeld bestimmen
							String mtdtemp = mobmtcpattern.replace("${rnd}", String.valueOf(kte.GetRndIndxByNr(ma[0].Rnd))).replace("${mtc}", String.valueOf(ma[0].indx));
							mtdtemp = mtdtemp.replace("${IMP+}", imphstr).replace("${IMP-}", impvstr).replace("${SP+}", kte.getScoreart().formatSP(sph.doubleValue())).replace("${SP-}", kte.getScoreart().formatSP(spv.doubleValue())).replace("${rowclswithoutsp}", (kte.getScoreart() != ScoringType.Scoreart.TeamIMPs) && (kte.getScoreart() != ScoringType.Scoreart.BaMatch) && (ma[0].Flag == 0) ? "" : "crtblnospmtc");
							mobiletemp.append(mtdtemp);
							rtemp+=tdtemp;
						}
						else
						{
							rtemp+=tdnomtcpattern;
							mobiletemp.append(mobnomtcpattern);
						}
					}
				}
				HTMLString.append(rrow.replace("${TD}", rtemp));

				// Mobilfeld anhaengen
				mobilecontent.append(mobilerow.replace("${Content}", mobiletemp));
			}

			// Tabelle fertigstellen
			tblpattern = tblpattern.replace("${TH}", head).replace("${TR}", HTMLString).replace("${Teamside}", mobilelead).replace("${Teamtop}", mobilehead).replace("${Mobilecolumns}", mobilecontent);
			HTMLInfo ht = new HTMLInfo(adjhead + tblpattern, t, kte);
			ht.loadjquery = true;
			ht.bodyclass = "contcrtbl";
			ht.addCrTbl();
			return ht;
		}
		catch (Exception e)
		{
			throw new UploadableException(e, DBVLogable.ParseType.Crtbl, t.getID(), kl, 0, -1, 0);
		}
	}

}
