package de.fenvarex.turnier.download.html;

import de.fenvarex.DBVLogable;
import de.fenvarex.MinTur;
import de.fenvarex.UploadableException;
import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.download.Board;
import de.fenvarex.turnier.download.Boardergebnis;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Durchgang;
import de.fenvarex.turnier.download.Klasse;
import de.fenvarex.turnier.download.ResList;
import de.fenvarex.turnier.download.SmallResPlayer;
import de.fenvarex.turnier.download.Strafpunkte;
import de.fenvarex.turnier.download.TeilnehmerUnit;
import de.fenvarex.turnier.download.Turnierergebnis;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class HTMLParser{

	private static final DecimalFormat IMPFORMAT = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
	private static volatile int[] $SWITCH_TABLE$de$fenvarex$turnier$ScoringType$Scoreart;
	
	/**
	 * Builds the private score view of one pair or player for one round:
	 * the round blocks, the board lines and the bye, bonus and penalty entries.
	 */
	public static HTMLInfo GetPrvScore(DownloadTurnier t, int kl, int durch, int PNr, boolean showtricks) {
		try {
			Klasse kte = t.Klassen.get(kl);
			Durchgang d = kte.Durchgaenge.get(durch);
			String respattern = getFromFile("PrvScoreMeta.txt").replace("${indi}", kte.getArt() == ScoringType.Art.Individual ? "prvindi" : "");
			String resbodypattern = kte.getArt() == ScoringType.Art.Individual ? getFromFile("PrvScoreRndIndi.txt") : getFromFile("PrvScoreRnd.txt");
			String scorepattern = getFromFile("PrvScoreRes.txt");
			String linepattern = getFromFile("PrvScoreLine.txt");
			String korrpattern = getFromFile("PrvKorrektur.txt");
			ResList rl = kte.getType().isPair() ? (kte.HasMulticolres() && d.Durchgangsergebnis.size() > 0 ? d.Durchgangsergebnis : kte.Endergebnis) : (d.Durchgangsbutler.getBezeichnungen().size() == 0 ? kte.EndButler : d.Durchgangsbutler); 
			Map<Integer, String> spielerarr = new HashMap<Integer, String>();
			for(ResList.ErgebnisGruppe eg : rl.getBezeichnungen()){
				for(Turnierergebnis te : rl.getResListByGruppe(eg)){
					String temp_pl = "";
					for(SmallResPlayer srp : te.getNames(kte.Spieler)){
						temp_pl = temp_pl + " - " + escapeHtml(srp.Name);
					}
					spielerarr.put(te.StartNr, temp_pl.substring(3));
				}
			}
			if(PNr < 1){
				if(kte.getType().isPair()){
					PNr = kte.Spieler.get(0).Startnr;
				}else if(kte.EndButler.size() > 0){
					PNr = kte.EndButler.get(0).StartNr; 
				}
			}
			TeilnehmerUnit tu = kte.Spieler.GetByStartnr(kte.getType().isPair() ? PNr : (PNr / 100));
			if(tu == null) return new HTMLInfo(false);
			Turnierergebnis ende = rl.GetByPNr(tu.Startnr);
			boolean isXIMP = false;
			List<Boardergebnis> gewscores = new ArrayList<Boardergebnis>();
			List<Board> boards = new ArrayList<Board>();
			List<Boardergebnis> used_bidbrds = new ArrayList<Boardergebnis>();
			String mpunit = "MP", prounit = "%";
			float goodscorerel = 0.65f * d.Top, badscorerel = 0.35f * d.Top;
			if(kte.getType().isPair()){
				switch(kte.getType().getScoreIntVal()){
					case 0:
						//MP
						break;
					case 1:
					case 4:
						mpunit = "IMP";
						prounit = "IMP / Board";
						goodscorerel = 6.0f;
						badscorerel = -6.0f;
						break;
					case 2:
					case 7:
						isXIMP = true;
						mpunit = "IMP";
						prounit = "SP";
						goodscorerel = 6.0f;
						badscorerel = -6.0f;
						break;
					case 3:
						isXIMP = true;
						mpunit = "IMP";
						prounit = "IMP / Board";
						goodscorerel = 6.0f;
						badscorerel = -6.0f;
						break;
					case 5:
					case 6:
						mpunit = "Punkte";
						prounit = "Punkte / Board";
						break;
				}
			}else{
				switch(kte.getType().getScoreIntVal()){
					case 0:
					case 1:
					case 2:
						mpunit = "IMP";
						prounit = "IMP / Board";
						goodscorerel = 6.0f;
						badscorerel = -6.0f;
						isXIMP = d.hasDateScore(kte);
						break;
				}
			}
			//Daten für den jeweiligen Durchgang
			double tempmp = 0, tempmprel = 0;
			int boardsrnd = 0, resboardsrnd = 0, completeresboardsrnd = 0;
			Turnierergebnis curop = null;
			int curpnr = 0, curpnrs = 0, curpnrw = 0, currnd = -1;
			boolean first = true;
			StringBuilder lines = new StringBuilder();
			HashMap<Integer, String> blocks = new HashMap<Integer, String>();
			boolean empty = false;
			for(int i = 0; i < d.Boards.size(); i++){
				Board b = d.Boards.get(i);
				//Berechnen, ob das geforderte Paar beteiligt war
				int bindex = b.Results.GetIndexByPNr(PNr);
				Boardergebnis be = null;
				if(bindex > -1) be = b.Results.get(bindex);
				//Spiel nicht gespielt => ignorieren
				if(be == null || (be.IsEmpty() && !(t.getLive() == MinTur.Status.Aktiv && kte.Flag == -1 * d.Nr))) continue;
				boolean ns = be.PNrN == PNr || be.PNrS == PNr;
				String tempaxis = "";
				double linemp = 0;
				int newpnrs = 0, newpnrw = 0, newrnd = be.Runde > -1 ? be.Runde : -1;
				if(first) currnd = newrnd;
				if(ns){
					//NS
					if(kte.getArt() == ScoringType.Art.Individual && be.PNrN == PNr){
						tempaxis = "<div class='prvrndbdy prvaxis' data-long='Nord' data-short='N'></div>";
					}else if(kte.getArt() == ScoringType.Art.Individual && be.PNrS == PNr){
						tempaxis = "<div class='prvrndbdy prvaxis' data-long='S\u00fcd' data-short='S'></div>";
					}else{
						tempaxis = "<div class='prvrndbdy prvaxis' data-long='Nord - S\u00fcd' data-short='N/S'></div>";
					}
					curpnr = be.PNrO;
					newpnrw = be.PNrW;
					newpnrs = be.PNrN == PNr ? be.PNrS : be.PNrN;
					linemp = be.getNSMP(kte.getScoreart());
				}else{
					//OW
					if(kte.getArt() == ScoringType.Art.Individual && be.PNrO == PNr){
						tempaxis = "<div class='prvrndbdy prvaxis' data-long='Ost' data-short='O'></div>";
					}else if(kte.getArt() == ScoringType.Art.Individual && be.PNrW == PNr){
						tempaxis = "<div class='prvrndbdy prvaxis' data-long='West' data-short='W'></div>";
					}else{
						tempaxis = "<div class='prvrndbdy prvaxis' data-long='Ost - West' data-short='O/W'></div>";
					}
					curpnr = be.PNrN;
					newpnrw = be.PNrS;
					newpnrs = be.PNrO == PNr ? be.PNrW : be.PNrO;
					linemp = be.getOWMP(kte.getScoreart());
				}
				empty = rl.GetByPNr(curpnr) == null || (kte.getArt() == ScoringType.Art.Individual && (rl.GetByPNr(newpnrw) == null || rl.GetByPNr(newpnrs) == null));
				boolean emptylastround = curop == null || (kte.getArt() == ScoringType.Art.Individual && (rl.GetByPNr(curpnrw) == null || rl.GetByPNr(curpnrs) == null));
				//Neue Runde?
				if(!first && ((empty != emptylastround) || (curop != null && curpnr != curop.StartNr) || newpnrs != curpnrs || newpnrw != curpnrw || newrnd != currnd)){
					//MP Runde ausrechnen
					String rndtop = "", averagestr = "&Oslash;:";
					if(resboardsrnd == 0) rndtop = "-";
					else if(kte.getType().isPair()) switch(kte.getType().getScoreIntVal()){
						case 0:
							rndtop = String.format(Locale.US, "%.02f", ((100.0 * tempmp) / (d.Top * resboardsrnd)));
							break;
						case 1:
						case 3:
						case 4:
						case 5:
						case 6:
							rndtop = String.format(Locale.US, "%.02f", ((tempmp) / resboardsrnd));
							break;
						case 2:
							rndtop = getVP25((int)tempmprel, boardsrnd)+"";
							averagestr = "&rArr;";
							break;
						case 7:
							rndtop = String.format(Locale.US, "%.02f", getVP20((int)tempmprel, boardsrnd));
							averagestr = "&rArr;";
							break;
					} else switch(kte.getType().getScoreIntVal()){
						case 3:
						case 4:
							rndtop = String.format(Locale.US, "%.02f", ((100.0 * (tempmp / 10000.0)) / (d.Top * resboardsrnd)));
							break;
						default:
							rndtop = String.format(Locale.US, "%.02f", (tempmp / 10000.0 / resboardsrnd));
					}
					StringBuilder na = new StringBuilder();
					if(curop != null){
						String del = " - </div><div class='nobr'>";
						for(SmallResPlayer srp : curop.getNames(kte.Spieler)){
							na.append(escapeHtml(srp.Name)).append(del);
						}
						na.replace(na.length() - del.length(), na.length(), "");
					}
					String newrespatt = resbodypattern.replace("${Lines}", lines).replace("${boards}", boardsrnd+"")
							.replace("${start}", "").replace("${MPRnd}", resboardsrnd == 0 ? "-" : String.format(Locale.US, "%.01f", tempmp))
							.replace("${MPUnit}", mpunit).replace("${ProUnit}", prounit)
							.replace("${ProRnd}", rndtop+"").replace("${average}", averagestr).replace("${isbye}", curop == null ? "prvbye" : "");
					if(kte.getArt() == ScoringType.Art.Individual){
						Turnierergebnis partner = rl.GetByPNr(curpnrs), curop2 = rl.GetByPNr(curpnrw);
						newrespatt = newrespatt.replace("${PNrP}", curpnrs+"").replace("${NameP}", partner == null ? "(Bye)" : escapeHtml(partner.getNames(kte.Spieler)[0].Name))
								.replace("${PNrOp1}", curpnr+"").replace("${NameOp1}", na)
								.replace("${PNrOp2}", curpnrw+"").replace("${NameOp2}", curop2 == null ? "(Bye)" : escapeHtml(curop2.getNames(kte.Spieler)[0].Name));
					}else{
						newrespatt = newrespatt.replace("${PNrOp}", curop == null ? "" : curop.StartNr+"").replace("${NameOp}", na);
					}
					blocks.put(currnd > -1 ? currnd : blocks.size(), newrespatt);
					lines.setLength(0);
					boardsrnd = 0;
					resboardsrnd = 0;
					tempmp = 0;
					tempmprel = 0;
					currnd = newrnd;
				}
				curop = rl.GetByPNr(curpnr);
				curpnrs = newpnrs;
				curpnrw = newpnrw;
				if(first)first = false;
				//Bereinigten Wert zu Zeiten des Gesamttop
				tempmp += linemp;
				tempmprel += (linemp / (b.Results.size() - 1));
				boolean sctype = be.Scoretype == 8 || be.Scoretype == 16 || be.Scoretype == 32;
				if(sctype) gewscores.add(be);
				boards.add(b);
				String curline = linepattern.replace("${MP}", be.Scoretype == -1 ? "-" : (String.format(Locale.US, "%.01f", linemp)));
				curline = curline.replace("${Contract}", (sctype ? "Gewichteter Score" : escapeHtml(be.Contract)));
				curline = curline.replace("${Axisl}", empty ? "<div class='prvrndbdy prvaxis'></div>" : tempaxis);
				curline = curline.replace("${Lead}", be.getLead());
				curline = curline.replace("${BNr}", b.Nr+"");
				boolean goodscore = (isXIMP ? (linemp / b.Results.size()) : linemp) >= goodscorerel && !empty;
				boolean badscore = (isXIMP ? (linemp / b.Results.size()) : linemp) <= badscorerel && !empty;
				curline = curline.replace("${Scores}", scorepattern.replace("${ResNS}", be.GetFormResult(true, IMPFORMAT)).replace("${ResOW}", be.GetFormResult(false, IMPFORMAT))
						.replace("${scorerestype}", be.Scoretype == -1 ? "notyetplayed" : ((goodscore ? "prvgoodscore" : (badscore ? "prvbadscore" : "")) + (sctype ? " gewscore" : "")))
						.replace("${Res}", be.Scoretype != 0 ? be.GetFormResult(ns, IMPFORMAT) : be.GetSingleFormResult(IMPFORMAT))
						.replace("${prvstrikeout}", be.VerfBoard < 0 ? "strikeout" : ""));
				if(sctype){
					curline = curline.replace("${contractmouseover}", "hovergewscore(this)");
					curline = curline.replace("${contractmouseout}", "mouseoutgewscore()");
					curline = curline.replace("${contractclick}", "clickgewscore(this, event)");
					curline = curline.replace("${bidplaycls}", "");
					curline = curline.replace("${bidplaymouseover}", "");
					curline = curline.replace("${bidplaymouseout}", "");
					curline = curline.replace("${bidplayclick}", "");
				}else
					if(be.Abspiele.size() > 0){
						curline = curline.replace("${contractmouseover}", "hoverbid(this)");
						curline = curline.replace("${bidplaymouseover}", "hoverbid(this)");
						curline = curline.replace("${contractmouseout}", "hidebidttip(this)");
						curline = curline.replace("${bidplaymouseout}", "hidebidttip(this)");
						curline = curline.replace("${contractclick}", "showBidPlay(this,event)");
						curline = curline.replace("${bidplayclick}", "showBidPlay(this,event)");
						curline = curline.replace("${bidplaycls}", "biddingavail cardplayavail");
						used_bidbrds.add(be);
					}else
						if(be.Reizungen.size() > 0){
							curline = curline.replace("${contractmouseover}", "hoverbid(this)");
							curline = curline.replace("${bidplaymouseover}", "hoverbid(this)");
							curline = curline.replace("${contractmouseout}", "hidebidttip(this)");
							curline = curline.replace("${bidplaymouseout}", "hidebidttip(this)");
							curline = curline.replace("${contractclick}", "showBidPlay(this,event)");
							curline = curline.replace("${bidplayclick}", "showBidPlay(this,event)");
							curline = curline.replace("${bidplaycls}", "biddingavail");
							used_bidbrds.add(be);
						}else{
							curline = curline.replace("${contractmouseover}", "");
							curline = curline.replace("${bidplaymouseover}", "");
							curline = curline.replace("${contractmouseout}", "");
							curline = curline.replace("${bidplaymouseout}", "");
							curline = curline.replace("${contractclick}", "");
							curline = curline.replace("${bidplayclick}", "");
							curline = curline.replace("${bidplaycls}", "biddingavail");
						}
				curline = curline.replace("${kl}", kl+"").replace("${rnd}", durch+"").replace("${bid}", b.ID+"").replace("${bindx}", bindex+"")
						.replace("${scoretype}", empty ? "notplayed" : (sctype ? "gewscore" : ""))
						.replace("${prvstrikeout}", be.Scoretype == -1 ? "notyetplayed" : (be.VerfBoard < 0 ? "strikeout" : ""));
				lines.append(curline);
				boardsrnd++;
				if(be.Scoretype > -1) resboardsrnd++;
				if(be.Scoretype > -1 || be.getNSMP(kte.getScoreart()) > 0)completeresboardsrnd++;
			}
			if(boardsrnd > 0){
				//MP Runde ausrechnen
				String rndtop = "", averagestr = "&Oslash;:";
				if(resboardsrnd == 0) rndtop = "-";
				else if(kte.getType().isPair()) switch(kte.getType().getScoreIntVal()){
					case 0:
						rndtop = String.format(Locale.US, "%.02f", ((100.0 * tempmp) / (d.Top * resboardsrnd)));
						break;
					case 1:
					case 3:
					case 4:
					case 5:
					case 6:
						rndtop = String.format(Locale.US, "%.02f", ((tempmp) / resboardsrnd));
						break;
					case 2:
						rndtop = getVP25((int)tempmprel, boardsrnd)+"";
						averagestr = "&rArr;";
						break;
					case 7:
						rndtop = String.format(Locale.US, "%.02f", getVP20((int)tempmprel, boardsrnd));
						averagestr = "&rArr;";
						break;
				} else switch(kte.getType().getScoreIntVal()){
					case 3:
					case 4:
						rndtop = String.format(Locale.US, "%.02f", ((100.0 * (tempmp / 10000.0)) / (d.Top * resboardsrnd)));
						break;
					default:
						rndtop = String.format(Locale.US, "%.02f", (tempmp / 10000.0 / resboardsrnd));
				}
				StringBuilder na = new StringBuilder();
				if(curop != null){
					String del = " - </div><div class='nobr'>";
					for(SmallResPlayer srp : curop.getNames(kte.Spieler)){
						na.append(escapeHtml(srp.Name)).append(" - </div><div class='nobr'>");
					}
					na.replace(na.length() - del.length(), na.length(), "");
				}
				String newrespatt = resbodypattern.replace("${Lines}", lines).replace("${boards}", boardsrnd+"")
						.replace("${start}", "").replace("${MPRnd}", resboardsrnd == 0 ? "-" : String.format(Locale.US, "%.01f", tempmp))
						.replace("${MPUnit}", mpunit).replace("${ProUnit}", prounit)
						.replace("${ProRnd}", rndtop+"").replace("${average}", averagestr).replace("${isbye}", curop == null ? "prvbye" : "");
				if(kte.getArt() == ScoringType.Art.Individual){
					Turnierergebnis partner = rl.GetByPNr(curpnrs), curop2 = rl.GetByPNr(curpnrw);
					newrespatt = newrespatt.replace("${PNrP}", curpnrs+"").replace("${NameP}", partner == null ? "(Bye)" : escapeHtml(partner.getNames(kte.Spieler)[0].Name))
							.replace("${PNrOp1}", curpnr+"").replace("${NameOp1}", na)
							.replace("${PNrOp2}", curpnrw+"").replace("${NameOp2}", curop2 == null ? "(Bye)" : escapeHtml(curop2.getNames(kte.Spieler)[0].Name));
				}else{
					newrespatt = newrespatt.replace("${PNrOp}", curop == null ? "" : curop.StartNr+"").replace("${NameOp}", na);
				}
				blocks.put(currnd > -1 ? currnd : blocks.size(), newrespatt);
			}
			//--Ende Rundenzusammenfassung
			HTMLInfo ret = new HTMLInfo(t, kte);
			ret.addGewScore(gewscores.toArray(new Boardergebnis[0]));
			ret.addDiagramTooltip(boards.toArray(new Board[0]), showtricks);
			//BidPlay wenn einmal verfügbar für alle Boards
			if(used_bidbrds.size() > 0) ret.addBidPlay(kte, boards, used_bidbrds, durch);
			StringBuilder strafe = new StringBuilder(), bonus = new StringBuilder(), bye = new StringBuilder();
			Strafpunkte[] bys = d.GetByeForPair(tu.Startnr);
			if(bys.length != 0){
				for(Strafpunkte s : bys){
					bye.append(korrpattern.replace("${Punkte}", String.format(Locale.US, "%.01f", s.getBye(kte.getScoreart()))).replace("${Begr}", escapeHtml(s.Bemerkung)));					
				}
			}else{
				bye.append(korrpattern.replace("${Punkte}", "0.0").replace("${Begr}", ""));
			}
			Strafpunkte[] bos = d.GetBonusForPair(tu.Startnr);
			if(bos.length != 0){
				for(Strafpunkte s : bos){
					bonus.append(korrpattern.replace("${Punkte}", String.format(Locale.US, "%.01f", s.getBonus(kte.getScoreart()))).replace("${Begr}", escapeHtml(s.Bemerkung)));					
				}
			}else{
				bonus.append(korrpattern.replace("${Punkte}", "0.0").replace("${Begr}", ""));
			}
			Strafpunkte[] ps = d.GetPenForPair(tu.Startnr);
			if(ps.length != 0){
				for(Strafpunkte s : ps){
					strafe.append(korrpattern.replace("${Punkte}", String.format(Locale.US, "%.01f", s.getStrafe(kte.getScoreart()))).replace("${Begr}", escapeHtml(s.Bemerkung)));					
				}
			}else{
				strafe.append(korrpattern.replace("${Punkte}", "0.0").replace("${Begr}", ""));
			}
			StringBuilder optionrnd = new StringBuilder(), optionply = new StringBuilder();
			for(Integer i_key_pnr : spielerarr.keySet()){
				optionply.append(String.format("<option value='%d'%s>%d: %s</option>", i_key_pnr, i_key_pnr == tu.Startnr ? " selected" : "", i_key_pnr, spielerarr.get(i_key_pnr)));
			}
			for(int i = 0; i < kte.Durchgaenge.size(); i++){
				optionrnd.append(String.format("<option value='%d'%s>%d</option>", i, durch == i ? " selected" : "", kte.Durchgaenge.get(i).Nr));
			}
			String endpun = "", endpro = "";
			if(kte.getType().isPair()){
				switch($SWITCH_TABLE$de$fenvarex$turnier$ScoringType$Scoreart()[kte.getScoreart().ordinal()]){
					case 1:
					case 2:
					case 4:
					case 5:
					case 6:
					case 7:
						endpun = ende.getPrimValString(kte.getScoreart());
						endpro = ende.getSecValString(kte.getScoreart());
						break;
					case 3:
					case 8:
						endpro = ende.getPrimValString(kte.getScoreart());
						endpun = supportSecCol(kte) ? ende.getSecValString(kte.getScoreart()) : "-";
						break;
				}
			}else{
				endpun = ende.getPrimValString(kte.getScoreart());
				endpro = ende.getSecValString(kte.getScoreart());
			}
			Integer[] vals = blocks.keySet().toArray(new Integer[0]);
			Arrays.sort(vals);
			StringBuilder contstr = new StringBuilder();
			for(Integer s : vals){
				contstr.append(blocks.get(s));
			}
			ret.html = respattern.replace("${PairOption}", optionply).replace("${RndOption}", optionrnd)
					.replace("${Top}", kte.getType().getScoreIntVal() == 0 ? (" mit Top: " + d.Top) : "")
					.replace("${kl}", kl+"").replace("${rnd}", durch+"").replace("${Rang}", ende.GetFormattedRang())
					.replace("${MPGes}", endpun + (kte.getScoreart() == ScoringType.Scoreart.Matchpunkte ? (" / " + (t.getLive() == MinTur.Status.Aktiv && kte.Flag == -1 * d.Nr ? (String.format(Locale.US, "%.01f", d.Top * completeresboardsrnd) + " (" + String.format(Locale.US, "%.01f", d.Top * d.AnzahlBoards) + ")") : String.format(Locale.US, "%.01f", d.Top * d.AnzahlBoards))) : ""))
					.replace("${ProGes}", endpro)
					.replace("${MPUnit}", mpunit).replace("${ProUnit}", prounit).replace("${Namen}", escapeHtml(tu.GetNamenString(" - ")))
					.replace("${PNr}", PNr+"").replace("${Boards}", d.AnzahlBoards+"").replace("${country}", tu.Land > -1 ? ("country country" + tu.Land) : "")
					.replace("${Strafe}", strafe).replace("${Bye}", bye).replace("${Bonus}", bonus).replace("${Byespan}", (bys.length > 0 ? bys.length : 1)+"")
					.replace("${Bonusspan}", (bos.length > 0 ? bos.length : 1)+"").replace("${Strafspan}", (ps.length > 0 ? ps.length : 1)+"")
					.replace("${Content}", contstr);
			return ret;
		} catch (Exception e) {
			throw new UploadableException(e, DBVLogable.ParseType.PrvScore, t.getID(), kl, durch, -1, 0);
		}
	}

	private static String escapeHtml(String s) {
		if(s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}



}
