/*
 * Converts a downloaded tournament object graph into the upload model by walking it top-down: the
 * tournament, then each class, then each class's participants, rounds and final results, then each
 * round's standings, matches, penalties and boards, and finally each board's results. Every upload
 * object is built with its new upload parent passed in, so a parent exists before its children are
 * converted. The downloaded class is passed down through rounds and boards because board-result
 * conversion looks up that class's matches and segments. The methods only copy values and keep no
 * state between calls.
 */
package de.fenvarex.turnier.downloaduploadbridge;

import de.fenvarex.turnier.ICountry;
import de.fenvarex.DBVClient;
import de.fenvarex.turnier.download.Bidding;
import de.fenvarex.turnier.download.Board;
import de.fenvarex.turnier.download.Boardergebnis;
import de.fenvarex.turnier.download.CardPlay;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Durchgang;
import de.fenvarex.turnier.download.Klasse;
import de.fenvarex.turnier.download.Match;
import de.fenvarex.turnier.download.Segment;
import de.fenvarex.turnier.download.Strafpunkte;
import de.fenvarex.turnier.download.TeamInfo;
import de.fenvarex.turnier.download.TeilnehmerUnit;
import de.fenvarex.turnier.download.Turnierergebnis;
import de.fenvarex.turnier.upload.IBoard;
import de.fenvarex.turnier.upload.IBoardRes;
import de.fenvarex.turnier.upload.IMatch;
import de.fenvarex.turnier.upload.IPenalty;
import de.fenvarex.turnier.upload.ISegment;
import de.fenvarex.turnier.upload.ITeamInfo;
import de.fenvarex.turnier.upload.ITurnierRes;
import de.fenvarex.turnier.upload.IUplTeilnehmerUnit;
import de.fenvarex.turnier.upload.UplTurnier;
import de.fenvarex.turnier.upload.implementation.UplBoard;
import de.fenvarex.turnier.upload.implementation.UplBoardergebnis;
import de.fenvarex.turnier.upload.implementation.UplDurchgang;
import de.fenvarex.turnier.upload.implementation.UplKlasse;
import de.fenvarex.turnier.upload.implementation.UplMatch;
import de.fenvarex.turnier.upload.implementation.UplSegment;
import de.fenvarex.turnier.upload.implementation.UplStrafpunkte;
import de.fenvarex.turnier.upload.implementation.UplTeamInfo;
import de.fenvarex.turnier.upload.implementation.UplTeilnehmerUnit;
import de.fenvarex.turnier.upload.implementation.UplTurnierergebnis;

public final class DT_UplT_Converter {

	private DT_UplT_Converter() {
	}

	/**
	 * Copies the top-level fields, then converts each class with ret as its owner, adding them in
	 * the order of t.Klassen.
	 */
	public static UplTurnier getFromTurnier(DownloadTurnier t) {
		UplTurnier ret = new UplTurnier();
		ret.setID(t.getID());
		ret.setAnzKlassen(t.getAnzKlassen());
		ret.setFlag(t.getFlag());
		ret.setTage(t.getTage());
		ret.setSeclvl(t.getSeclvl());
		ret.setClub(t.getClub());
		ret.setName(t.getName());
		ret.setDate(t.getDate());
		ret.setLive(t.getLive());
		ret.setTyp(t.getTyp());
		ret.setEbene(t.getEbene());
		for (Klasse k : t.Klassen)
			ret.addKlasse(getFromKlasse(k, ret));
		return ret;
	}

	/**
	 * Converts in a fixed order: participants first, then rounds, then final results and final
	 * Butler results. Each of these reuses the new UplKlasse as owner.
	 */
	public static UplKlasse getFromKlasse(Klasse k, UplTurnier tur) {
		UplKlasse ret = new UplKlasse(tur, k.Nr);
		ret.setAnzDurchgaenge(k.AnzDurchgaenge);
		ret.setScoringType(k.getType());
		ret.setCPFaktor(k.CPFaktor);
		ret.setFlag(k.Flag);
		ret.setTische(k.Tische);
		ret.setID(k.ID);
		ret.setScorezeit(k.getScorezeit());
		ret.setBezeichnung(k.Bezeichnung);
		ret.setTop(k.Top);
		ret.setProgram(k.Program);
		ret.setGescortGeprueft(k.getGescored(), k.getGeprueft());
		for (TeilnehmerUnit tu : k.Spieler)
			ret.addTeilnehmer(getFromTU(tu, ret));
		for (Durchgang d : k.Durchgaenge)
			ret.addDurchgang(getFromRnd(d, ret, k));
		for (Turnierergebnis t : k.Endergebnis)
			ret.addErgebnis(getFromRes(t, ret));
		for (Turnierergebnis t : k.EndButler)
			ret.addButler(getFromRes(t, ret));
		return ret;
	}

	/**
	 * Besides copying round fields, passes downlKl on to board conversion so that each board
	 * result can be matched to its match.
	 */
	public static UplDurchgang getFromRnd(Durchgang d, UplKlasse k, Klasse downlKl) {
		UplDurchgang ret = new UplDurchgang(k, d.Nr);
		ret.setTop(d.Top);
		ret.setAnzBoards(d.AnzahlBoards);
		ret.setAnzBoardsGes(d.AnzBoardsgesamt);
		ret.setFlag(d.Flag);
		ret.setFirstBoard(d.Firstboard);
		for (Turnierergebnis t : d.Zwischenstand)
			ret.addZwStand(getFromRes(t, k));
		for (Turnierergebnis t : d.Durchgangsbutler)
			ret.addButler(getFromRes(t, k));
		for (Turnierergebnis t : d.Durchgangsergebnis)
			ret.addDuErg(getFromRes(t, k));
		for (Match m : d.Matches)
			if (getFromMtc(m, k) != null)
				ret.addMatch(getFromMtc(m, k));
		for (Strafpunkte s : d.Strafe)
			ret.addStrafe(getFromPen(s, k));
		for (Board b : d.Boards)
			ret.addBoard(getFromBoard(b, k, downlKl));
		return ret;
	}

	/**
	 * Fills a segment with home and visitor totals, seat numbers, pair numbers and Butler values
	 * from the downloaded segment.
	 */
	public static ISegment getFromSeg(Segment s, UplKlasse k) {
		UplSegment ret = new UplSegment(k, s.Durchgang, s.Kampfnr);
		ret.setAnzBoards(s.AnzBoards);
		ret.setBoard1(s.Board1);
		ret.setNr(s.Nr);
		// The argument true selects the primary IMP figures. Figures for false are copied only
		// when the segment reports a split.
		ret.setIMP(s.getHomeIMPNum(true), s.getVisitIMPNum(true));
		if (s.isSplit())
			ret.setSplit(s.getHomeIMPNum(false), s.getVisitIMPNum(false));
		ret.setOpenPlyPos(s.H_N, s.V_O, s.H_S, s.V_W);
		// The closed table swaps the H_ and V_ prefixes relative to the open table at each of the
		// four seat positions.
		ret.setClosedPlyPos(s.V_N, s.H_O, s.V_S, s.H_W);
		ret.setPNr(s.H_PNrNS, s.H_PNrOW, s.V_PNrNS, s.V_PNrOW);
		ret.setButler(s.H_BNS, s.H_BOW, s.V_BNS, s.V_BOW);
		return ret;
	}

	public static IMatch getFromMtc(Match m, UplKlasse k) {
		// A match whose indx is -1 yields null, and callers must test for it before adding.
		if (m.indx == -1)
			return null;
		UplMatch ret = new UplMatch(k, m.Rnd, m.Nr);
		// Score points depend on the class's score type, so the same match can give different SP
		// values in different classes.
		ret.setIMP(m.GetHomeIMPNum(true), m.GetVisitIMPNum(true), m.getHomeSP(k.getScoreart()),
				m.getVisitSP(k.getScoreart()));
		if (m.isSplit())
			ret.setSplit(m.GetHomeIMPNum(false), m.GetVisitIMPNum(false));
		ret.setAnzBoards(m.AnzBoards);
		ret.setAnzSegmente(m.AnzSegmente);
		ret.setTeamNr(m.HNr, m.VNr);
		ret.setFlag(m.Flag);
		for (Segment s : m.getSegmente())
			ret.addSegment(getFromSeg(s, k), false);
		return ret;
	}

	public static IPenalty getFromPen(Strafpunkte s, UplKlasse k) {
		// Copies the penalty's pair, match and segment references together with its bonus, bye and
		// penalty values.
		UplStrafpunkte ret = new UplStrafpunkte(k, s.Durchgang, true);
		ret.setPNr(s.PNr);
		ret.setBemerkung(s.Bemerkung);
		ret.setBonus(s.getSBonus());
		ret.setBye(s.getSBye());
		ret.setStrafe(s.getSStrafe());
		ret.setMatch(s.Match);
		ret.setSegment(s.Segment);
		return ret;
	}

	/**
	 * Copies the board result's fields, then decides whether it belongs to a match or to a round,
	 * then appends bidding and play rows in their stored order.
	 */
	public static IBoardRes getFromBRes(Boardergebnis b, UplKlasse k, Klasse downlkl) {
		UplBoardergebnis ret = new UplBoardergebnis(k, b.ID, b.Boardnr, b.Durchgang, b.Gefahr, b.Teiler);
		ret.setContract(b.Contract);
		ret.setLead(b.getOriginLead());
		ret.setScoreNS(b.Score);
		ret.setSplitScore(b.SplitscoreOW);
		ret.setScoretype(b.Scoretype);
		ret.setDefMP(b.getDefNSMP(), b.getDefOWMP());
		ret.setIMP(b.getHIMP());
		ret.setIMPSplit(b.getVIMP());
		ret.setDateScore(b.DateScore);
		ret.setGewScore(b.GewScore);
		ret.setPNrNO(b.PNrN, b.PNrO);
		ret.setPNrSW(b.PNrS, b.PNrW);
		ret.setVerfBoard(b.VerfBoard);
		// Non-pair events: attach the result to its match, otherwise to the round
		if (!k.getArt().isPair() && downlkl.getRndByNr(b.Durchgang).Matches.getMtcIndx(b) > -1) {
			// mtcind is the index confirmed above to be greater than -1. The lookup through
			// getRndByNr is repeated for each use.
			int mtcind = downlkl.getRndByNr(b.Durchgang).Matches.getMtcIndx(b);
			Match m = downlkl.getRndByNr(b.Durchgang).Matches.get(mtcind);
			Segment s = m.getSegmente().get(m.getSegForBoardID(b.ID));
			// The result counts as the open table when its N pair number equals the segment's home
			// NS or visitor OW pair number. For example, with s.H_PNrNS = 5 and b.PNrN = 5 the
			// flag is true, and with neither equal to b.PNrN it is false.
			ret.setMtcNr_Open(m.Nr, (s.H_PNrNS == b.PNrN) || (s.V_PNrOW == b.PNrN));
		} else
			ret.setRunde(b.Runde);
		for (Bidding bid : b.Reizungen)
			ret.addBiddingRow(bid.bidding, bid.bemerkungW, bid.bemerkungN, bid.bemerkungO, bid.bemerkungS);
		for (CardPlay cp : b.Abspiele)
			ret.addPlayRow(cp.play, cp.bemerkungen);
		return ret;
	}

	/**
	 * Copies the board's par score, double-dummy string and hand distributions, then converts
	 * every result on the board.
	 */
	public static IBoard getFromBoard(Board b, UplKlasse k, Klasse downlkl) {
		UplBoard ret = new UplBoard(k, b.ID, b.Nr, b.Durchgang, b.Gefahr, b.Teiler);
		ret.setPar(b.Parscore);
		ret.setDD(b.DDString);
		ret.setDist(b.Verteilungen);
		for (Boardergebnis be : b.Results)
			ret.addBrdRes(getFromBRes(be, k, downlkl));
		return ret;
	}

	public static ITurnierRes getFromRes(Turnierergebnis t, UplKlasse k) {
		UplTurnierergebnis ret = new UplTurnierergebnis(k);
		ret.setKennung(t.Kennung);
		// Rang is parsed as an integer, so a non-numeric rank throws NumberFormatException and
		// stops the whole conversion.
		ret.setRangDefinite(Integer.parseInt(t.Rang));
		ret.setBezeichnung(t.Bezeichnung);
		ret.setUpDown(t.Up, t.Down);
		ret.setSpieler(t.Spieler);
		ret.setGruppe(t.Gruppe);
		ret.setGegnGruppe(t.GegnGruppe);
		ret.setStNr(t.StartNr);
		// Points and percentage are chosen by the class's score type through getPrim and getSec.
		ret.setPunkte(t.getPrim(k.getScoreart()));
		ret.setProzent(t.getSec(k.getScoreart()));
		ret.setIMPAwayBoards(t.getIMPAway());
		return ret;
	}

	public static ITeamInfo getFromTI(TeamInfo t, UplKlasse k) {
		UplTeamInfo ret = new UplTeamInfo(k, t.StartNr);
		ret.setNPC(t.NPC, t.NPC_EBLCode);
		// The stored country number is mapped to a country object through ICountry.getByNum.
		ret.setLand(ICountry.getByNum(t.Land));
		ret.setCoach(t.Coach, t.Coach_EBLCode);
		ret.setTeamname(t.Teamname);
		ret.setPassword(t.Passwort);
		return ret;
	}
	
	/**
	 * Team info is converted only when present. Players are added with their position index.
	 */
	public static IUplTeilnehmerUnit getFromTU(TeilnehmerUnit t, UplKlasse k) {
		UplTeilnehmerUnit ret = new UplTeilnehmerUnit(k, t.getStartnr());
		ret.setLand(t.getLand());
		ret.setFlag(t.getFlag());
		ret.setCP(t.getCP());
		if (t.Info != null)
			ret.setTeamInfo(getFromTI(t.Info, k));
		ret.setTeamname(t.getTeamname());
		for (int i = 0; i < t.Spieler.size(); i++)
			ret.addSpieler(t.Spieler.get(i).getName(), t.Spieler.get(i).getDBVNr() + "", !t.Flag.contains(DBVClient.parseExtendedHex(i+1)), i);
		return ret;
	}
}
