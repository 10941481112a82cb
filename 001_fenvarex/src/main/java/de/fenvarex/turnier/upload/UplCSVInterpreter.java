/*
 * Turns a line-based tournament export into an UplTurnier object tree. A line starting with #
 * switches the current section. Every other line is matched by that section's regular expression
 * and becomes one or more upload objects. The Turniere line fills the tournament itself; each
 * Klassen line opens a new UplKlasse, and lines of the later data sections are added to the most
 * recently opened class, so a Klassen line must come before them. The file variant reads the
 * lines, handling an optional charset header, and hands them to the array variant; the first line
 * that fails to parse aborts the whole run with a DBVCSVException.
 */
package de.fenvarex.turnier.upload;

import de.fenvarex.turnier.ICountry;
import de.fenvarex.DBVClient;
import de.fenvarex.MinClub;
import de.fenvarex.MinTur;
import de.fenvarex.turnier.IExtraKategorie;
import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.upload.implementation.UplBidding;
import de.fenvarex.turnier.upload.implementation.UplBoard;
import de.fenvarex.turnier.upload.implementation.UplBoardergebnis;
import de.fenvarex.turnier.upload.implementation.UplCardPlay;
import de.fenvarex.turnier.upload.implementation.UplDurchgang;
import de.fenvarex.turnier.upload.implementation.UplKlasse;
import de.fenvarex.turnier.upload.implementation.UplMatch;
import de.fenvarex.turnier.upload.implementation.UplSegment;
import de.fenvarex.turnier.upload.implementation.UplStrafpunkte;
import de.fenvarex.turnier.upload.implementation.UplTeilnehmerUnit;
import de.fenvarex.turnier.upload.implementation.UplTurnierergebnis;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static parse methods; the two player patterns are compiled once, while every other
 * section compiles its pattern per line.
 */
public class UplCSVInterpreter {

	/**
	 * Matches a Spieler line: a number, a quoted team name, a run of at least eight 'name',code
	 * pairs captured as one group, an optionally quoted CP string of digits, semicolons or #, a
	 * quoted flag and a possibly negative country number.
	 */
	private static Pattern pply = Pattern.compile(
		"^(\\d+),'([^']*)',((?:'(?:[^']*)',(?:[#\\-\\w]+),){8,})'?([\\d;#]*)'?,'(\\d*)',(\\-?\\d+)");
	/**
	 * Applied repeatedly to the pair run captured by pply; each find yields one player's quoted
	 * name and code.
	 */
	private static Pattern pplyeinz = Pattern.compile(
		"'([^']*)',([#\\-\\w]+),");

	/**
	 * Walks the lines once in order, and the current section name and the class in progress k
	 * carry state from one line to the next. isKO is set by a Turniere line of type k and changes
	 * how every later Klassen line is scored, so the Turniere section has to come first.
	 */
	public static UplTurnier getByCSV(String[] content) {
		UplTurnier toUpload = new UplTurnier();
		UplKlasse k = null;
		String curtyp = "";
   boolean isKO = false;

		for(String line : content)
		 try {
     	if(line.isEmpty())
     		continue;
     	// Neuer Typ:
     	if(line.startsWith("#")) {
     		// The section name is everything after the #, so #Klassen selects the Klassen case. A
     		// data line under an unknown name reaches the default case, and so does a data line
     		// before any header, since curtyp starts empty.
     		curtyp = line.substring(1);
     		continue;
     	}
     	switch(curtyp) {
     	case "Turniere": {
     		Pattern ptur = Pattern.compile("^(\\d+),(-?[\\d]+),'(.+)','(\\d{4}-\\d{1,2}-\\d{1,2})',(\\d+),'(\\w+)','(\\d+)',(\\d+),(\\d+)");
     		Matcher matchtur = ptur.matcher(line);
     		// If the line does not match, find returns false and the following group calls throw
     		// IllegalStateException, which the outer catch wraps together with this line; the same
     		// holds in every section.
     		matchtur.find();
     		toUpload.setID(Long.parseLong(matchtur.group(1)));
			toUpload.setClub(Integer.parseInt(matchtur.group(2)));
			toUpload.setName(matchtur.group(3));
			toUpload.setSQLDatum(matchtur.group(4));
			toUpload.setTage(Integer.parseInt(matchtur.group(5)));
			String art = matchtur.group(6);
			// Group 7 is used as an ordinal into Kategorie, so a value beyond the enum size throws
			// and aborts the parse.
			toUpload.setEbene(MinTur.Kategorie.values()[Integer.parseInt(matchtur.group(7))]);
			// Types p, t and i, in any case, map through fromString and take the first extra
			// category found, if there is one; findExtras is evaluated a second time to fetch it.
			if(art.toLowerCase().matches("[pti]")) {
				toUpload.setTyp(MinTur.Art.fromString(art));
				if(IExtraKategorie.findExtras(toUpload.getEbene(), toUpload.getTyp(), 
								MinClub.ClubType.getByClubnr(toUpload.getClub()), toUpload.getName()).size() > 0)
						toUpload.setExtraKategorie(IExtraKategorie.findExtras(toUpload.getEbene(), toUpload.getTyp(), 
								MinClub.ClubType.getByClubnr(toUpload.getClub()), toUpload.getName()).get(0));
			}
			else if(art.toLowerCase().equals("l")) {
				// Type l is a team league: national level gives Bundesliga, a name containing
				// regional or teamlig gives Regionalliga, and anything else gives Landesliga.
				toUpload.setTyp(MinTur.Art.TEAM);
				if(toUpload.getEbene() == MinTur.Kategorie.NATIONAL)
					toUpload.setExtraKategorie(IExtraKategorie.getByPlainName("Bundesliga"));
				else if(toUpload.getName().toLowerCase().contains("regional") ||
								   toUpload.getName().toLowerCase().contains("teamlig"))
					toUpload.setExtraKategorie(IExtraKategorie.getByPlainName("Regionalliga"));
				else
					toUpload.setExtraKategorie(IExtraKategorie.getByPlainName("Landesliga"));
			}
			else if(art.toLowerCase().equals("k")) {
				toUpload.setTyp(MinTur.Art.TEAM);
				if(toUpload.getName().toLowerCase().contains("pokal"))
					toUpload.setExtraKategorie(IExtraKategorie.getByPlainName("Vereinspokal"));
				else
					toUpload.setExtraKategorie(IExtraKategorie.getByPlainName("Standard"));
				// Once set, the knockout flag stays on for every Klassen line that follows in the
				// input.
				isKO = true;
			}
			toUpload.setAnzKlassen(Integer.parseInt(matchtur.group(8)));
			toUpload.setFlag(Integer.parseInt(matchtur.group(9)));
     		continue;
     	}
     	case "Ergebnisse": {
     		Pattern perg = Pattern.compile("^(\\d+),'?([\\da-z]*)'?,(\\d+),(\\d+),(\\d+),'([^']*)',([\\-\\d]+),([\\-\\d]+),([\\-\\d]+),'(\\w+)','?(\\d+)'?,'?([\\-\\d]+)'?");
     		Matcher matcherg = perg.matcher(line);
     		matcherg.find();
     		// The result is attached to the class opened by the latest Klassen line. With no such
     		// line k is null, and addToUPL throws, which is then wrapped like any other parse
     		// failure.
     		UplTurnierergebnis et = new UplTurnierergebnis(k);
     		
     		et.setStNr(Integer.parseInt(matcherg.group(1)));
     		et.setSpieler(matcherg.group(2));
     		et.setRangDefinite(Integer.parseInt(matcherg.group(3)));
     		et.setGruppe(Integer.parseInt(matcherg.group(4)));
     		et.setGegnGruppe(Integer.parseInt(matcherg.group(5)));
     		et.setBezeichnung(matcherg.group(6));
     		et.setDefPunkte(matcherg.group(7));
     		et.setDefProzent(matcherg.group(8));
     		et.setIMPAwayBoards(matcherg.group(9));
     		et.setKennung(matcherg.group(10));
     		// Groups 11 and 12 may appear with or without quotes; only the digits are passed on.
     		et.setUpDown(matcherg.group(11),matcherg.group(12));
     		k.addToUPL(et);
     		
     		continue;
     	}
     	case "Klassen": {
     		// Starting a new class stores the finished previous one; the last class is stored
     		// after the loop.
     		if(k != null) toUpload.addKlasse(k);
     		k = new UplKlasse(toUpload, 0);
     		Pattern pkl = Pattern.compile("^(\\d+),'(.*)',(\\d+),'(\\w+)',(\\d+),(\\d+),([\\d\\-]+),([\\d\\-]+),'([^']*)','(\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:?\\d{0,2})',(\\d+),(\\d+),(-?\\d+)");
         Matcher matchkl = pkl.matcher(line);
         matchkl.find();
         k.setNr(Integer.parseInt(matchkl.group(1)));
         k.setBezeichnung(matchkl.group(2));
         k.setAnzDurchgaenge(Integer.parseInt(matchkl.group(3)));
         k.setScoringType(new ScoringType(matchkl.group(4), Integer.parseInt(matchkl.group(5))));
         // For knockout tournaments the parsed scoring type is replaced by PokalKO, keeping the
         // value getScoreart returns for the class.
         if(isKO)
        	 k.setScoringType(ScoringType.Art.PokalKO, k.getScoreart());
         k.setCPFaktor(Integer.parseInt(matchkl.group(6)));
         k.setTische(Integer.parseInt(matchkl.group(7)));
         k.setTop(Integer.parseInt(matchkl.group(8)));
         k.setProgram(matchkl.group(9));
         String date = matchkl.group(10);
         // The all-zero timestamp means no scoring time. The line pattern also accepts a one-digit
         // month, day or hour, but such values match neither exact format below and also leave the
         // time empty.
         if(date.equals("0000-00-00 00:00:00"))
        	 k.setScorezeit((String)null);
         else if(date.matches("\\d\\d\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"))
        	 k.setScorezeit(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date));
         else if(date.matches("\\d\\d\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d"))
        	 k.setScorezeit(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date));
         else
        	 k.setScorezeit((String)null);
         // Groups 11 and 12 count as true only when they are exactly 1; for example, values 1 and
         // 2 set the first flag and clear the second.
         k.setGescortGeprueft(Integer.parseInt(matchkl.group(11)) == 1, Integer.parseInt(matchkl.group(12)) == 1);
         k.setFlag(Integer.parseInt(matchkl.group(13)));
     		continue;
     	}

     	case "Durchgang": {
     		Pattern prnd = Pattern.compile("^(\\d+),(\\d+),(\\d+),(\\d+),(\\-?\\d+),(\\d+)");
     		Matcher matchrnd = prnd.matcher(line);
     		matchrnd.find();
			UplDurchgang d = new UplDurchgang(k, Integer.parseInt(matchrnd.group(1)));
			d.setFirstBoard(Integer.parseInt(matchrnd.group(2)));
			d.setAnzBoardsGes(Integer.parseInt(matchrnd.group(3)));
			d.setAnzBoards(Integer.parseInt(matchrnd.group(4)));
			d.setTop(Integer.parseInt(matchrnd.group(5)));
			d.setFlag(Integer.parseInt(matchrnd.group(6)));
			k.addToUPL(d);
     		
     		continue;
     	}
     	case "Spieler": {
     		Matcher matchply = pply.matcher(line);
     		matchply.find();
			UplTeilnehmerUnit tu = new UplTeilnehmerUnit(k, Integer.parseInt(matchply.group(1)));
			tu.setTeamname(matchply.group(2));
			// Einzelne Spieler aus der Spielergruppe lesen
			Matcher mplyeinz = pplyeinz.matcher(matchply.group(3));
			// Each 'name',code pair in group 3 adds one player, in file order, so eight pairs lead
			// to eight addSpieler calls.
			while(mplyeinz.find())
				tu.addSpieler(mplyeinz.group(1), mplyeinz.group(2), true);
			tu.setCP(matchply.group(4));
			tu.setFlag(matchply.group(5));
			tu.setLand(ICountry.getByNum(Integer.parseInt(matchply.group(6))));
			k.addToUPL(tu);
     		continue;
     	}
     	case "Teams": {
    		// Team lines are accepted and skipped so that they do not reach the default case.
    		continue;
     	}
     	case "Kaempfe": {
     		Pattern pmtc = Pattern.compile("^(\\d+),(\\d+),(\\d+),(\\-?[\\d]+),(\\-?[\\d]+),'(\\-?[\\d;]*)','(\\-?[\\d;]*)',(\\d+),(\\d+),(\\d+),(\\d+)");
     		Matcher matchmtc = pmtc.matcher(line);
     		matchmtc.find();
			UplMatch m = new UplMatch(k, Integer.parseInt(matchmtc.group(1)), 0);
			m.setTeamNr(Integer.parseInt(matchmtc.group(2)), Integer.parseInt(matchmtc.group(3)));
			// The two quoted semicolon lists in groups 6 and 7 come first in the call, followed by
			// the two signed numbers from groups 4 and 5.
			m.setDefIMPSP(matchmtc.group(6), matchmtc.group(7), matchmtc.group(4), matchmtc.group(5));
			m.setAnzBoards(Integer.parseInt(matchmtc.group(8)));
			m.setAnzSegmente(Integer.parseInt(matchmtc.group(9)));
			m.setNr(Integer.parseInt(matchmtc.group(10)));
			m.setFlag(Integer.parseInt(matchmtc.group(11)));
			k.addToUPL(m);
     		continue;
     	}
     	case "Abspiel": {
     		// A play line holds four comma-separated card slots in double quotes. Each slot is
     		// empty or consists of an optional prefix of up to two of A, W and R, then !, a suit
     		// letter and a rank. The whole quoted string is stored as one value from group 5.
     		Pattern pplay = Pattern.compile("^(\\d+),(\\d+),(\\d+),(\\d+),"
     										+ "\"((?:[AWR]{0,2}![SHDC](?:10|[AKQJT\\d]))?,"
     												 + "(?:[AWR]{0,2}![SHDC](?:10|[AKQJT\\d]))?,"
     												 + "(?:[AWR]{0,2}![SHDC](?:10|[AKQJT\\d]))?,"
     												 + "(?:[AWR]{0,2}![SHDC](?:10|[AKQJT\\d]))?)\","
     										+ "\"([^\\\"]*)\"");
     		Matcher matchplay = pplay.matcher(line);
     		matchplay.find();
			int play_durch = Integer.parseInt(matchplay.group(1));
			int play_bID = Integer.parseInt(matchplay.group(2));
			int play_pnrn = Integer.parseInt(matchplay.group(3));
			UplCardPlay cardplay = new UplCardPlay(k, play_durch, play_bID, play_pnrn);
			cardplay.setCounter(Integer.parseInt(matchplay.group(4)));
			cardplay.setPlay(matchplay.group(5));
			cardplay.setBemerkungen(matchplay.group(6));
			k.addToUPL(cardplay);
     		
     		continue;
     	}
     	case "Reizung": {
     		// Bids are four semicolon-separated slots. Each is empty, -, PASS, X, XX, or a level
     		// digit with !suit or SA, optionally followed by (A) or (Z). Four free-text remark
     		// fields follow.
     		Pattern pbidding = Pattern.compile("^(\\d+),(\\d+),(\\d+),(\\d+),\""
 											+ "((?:(?:-|PASS|X|XX|\\d(?:![SHDC]|SA))(?: \\([AZ]\\))?)?"
 													+ ";(?:(?:-|PASS|X|XX|\\d(?:![SHDC]|SA))(?: \\([AZ]\\))?)?"
 													+ ";(?:(?:-|PASS|X|XX|\\d(?:![SHDC]|SA))(?: \\([AZ]\\))?)?"
 													+ ";(?:(?:-|PASS|X|XX|\\d(?:![SHDC]|SA))(?: \\([AZ]\\))?)?)\",\""
 											+ "([^\\\"]*)\","
 										+ "\"([^\\\"]*)\","
 										+ "\"([^\\\"]*)\","
 										+ "\"([^\\\"]*)\"");
     		Matcher matchbidding = pbidding.matcher(line);
     		matchbidding.find();
			int bid_durch = Integer.parseInt(matchbidding.group(1));
			int bid_bID = Integer.parseInt(matchbidding.group(2));
			int bid_pnrn = Integer.parseInt(matchbidding.group(3));
			UplBidding bidding = new UplBidding(k, bid_durch, bid_bID, bid_pnrn);
			bidding.setCounter(Integer.parseInt(matchbidding.group(4)));
			bidding.setBids(matchbidding.group(5));
			bidding.setBemerkungW(matchbidding.group(6));
			bidding.setBemerkungN(matchbidding.group(7));
			bidding.setBemerkungO(matchbidding.group(8));
			bidding.setBemerkungS(matchbidding.group(9));
			k.addToUPL(bidding);
     		continue;
     	}
     	case "Segmente": {
     		// Groups 6, 8, 10 and 12 are position codes, each followed by a quoted player number.
     		// Groups 14 to 17 are the four butler values, and groups 18 and 19 give the first
     		// board and the board count.
     		Pattern pseg = Pattern.compile("^(\\d+),(\\d+),(\\d+),'([\\-;\\d]+)','([\\-;\\d]+)','([a-zA-Z\\d]+)','(\\d+)','([a-zA-Z\\d]+)','(\\d+)','([a-zA-Z\\d]+)','(\\d+)','([a-zA-Z\\d]+)','(\\d+)','([\\-\\d]+)','([\\-\\d]+)','([\\-\\d]+)','([\\-\\d]+)',(\\d+),(\\d+)");
     		Matcher matchseg = pseg.matcher(line);
     		matchseg.find();
			UplSegment se = new UplSegment(k, Integer.parseInt(matchseg.group(1)),
					Integer.parseInt(matchseg.group(2)));
			se.setNr(Integer.parseInt(matchseg.group(3)));
			se.setDefIMP(matchseg.group(4), matchseg.group(5));
			int h_ns, v_ns, h_ow, v_ow;
			String hntemp, hotemp, vntemp, votemp;
			hntemp = matchseg.group(6); 									h_ns = Integer.parseInt(matchseg.group(7));
			hotemp = matchseg.group(8); 									h_ow = Integer.parseInt(matchseg.group(9));
			vntemp = matchseg.group(10); 									v_ns = Integer.parseInt(matchseg.group(11));
			votemp = matchseg.group(12); 									v_ow = Integer.parseInt(matchseg.group(13));
			// Einstelliges "0" auf zwei Stellen auffüllen
			if(votemp.equals("0")) votemp = "00";
			if(vntemp.equals("0")) vntemp = "00";
			if(hotemp.equals("0")) hotemp = "00";
			if(hntemp.equals("0")) hntemp = "00";
			// Open-room positions interleave the characters of hntemp and votemp, and closed-room
			// positions those of vntemp and hotemp, in each case first character and then second.
			se.setOpenPlyPos(
								DBVClient.parseFromExtendedHex(hntemp.charAt(0)),
								DBVClient.parseFromExtendedHex(votemp.charAt(0)),
								DBVClient.parseFromExtendedHex(hntemp.charAt(1)),
								DBVClient.parseFromExtendedHex(votemp.charAt(1)));
			se.setClosedPlyPos(
								DBVClient.parseFromExtendedHex(vntemp.charAt(0)),
								DBVClient.parseFromExtendedHex(hotemp.charAt(0)),
								DBVClient.parseFromExtendedHex(vntemp.charAt(1)),
								DBVClient.parseFromExtendedHex(hotemp.charAt(1)));
			// The player numbers are passed in the order h_ns, h_ow, v_ns, v_ow, which is not the
			// order in which they were read.
			se.setPNr(h_ns, h_ow, v_ns, v_ow);
			se.setButler(matchseg.group(14),matchseg.group(15),matchseg.group(16),matchseg.group(17));
			se.setBoard1(Integer.parseInt(matchseg.group(18)));
			se.setAnzBoards(Integer.parseInt(matchseg.group(19)));
			k.addToUPL(se);
     		
     		continue;
     	}
     	case "Verteilungen": {
     		Pattern pdist = Pattern.compile("^(\\d+),(\\d+),(\\d+),(\\d),(\\d),"+
     							"'([\\w\\-\\.]*)',"+
     							"'([\\w\\.\\-]*)',"+
     							"'([\\w\\.\\-]*)',"+
     							"'([\\w\\.\\-]*)',"+
     							"'([^']*)',"+
     							"'([\\w,;]*)'");
     		Matcher matchdists = pdist.matcher(line);
     		matchdists.find();
			int durch = Integer.parseInt(matchdists.group(1)); // Durchgang
			int bid =  Integer.parseInt(matchdists.group(2)); //board ID
			int bnr =  Integer.parseInt(matchdists.group(3)); //boardnr
			byte vul = Byte.parseByte(matchdists.group(4)); //vul
			byte deal =  Byte.parseByte(matchdists.group(5)); // Dealer
			UplBoard bo = new UplBoard(k, bid, bnr, durch, vul, deal);
			// The four hand strings are handed over in the order of groups 6 to 9.
			bo.setDist( new String[] {matchdists.group(6),matchdists.group(7),matchdists.group(8),matchdists.group(9)});
			bo.setPar(matchdists.group(10));
			bo.setDD(matchdists.group(11));
			k.addToUPL(bo);
			continue;
     	}
     	case "Boards": {     		
     		System.out.println(line);
			Pattern pboards = Pattern.compile( 			
					"^(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\-?\\d+),(\\-?\\d+),(\\d+),'([^']*)','([\\w!]*)',(-?\\d+),(-?\\d+),(-?\\d+),(-?\\d+),(-?\\d+),(-?\\d+),'([^']*)','([^']*)','([^']*)',(-?\\d+),(-?\\d+)");
			Matcher matchboards = pboards.matcher(line);
			matchboards.find();
			int durch = Integer.parseInt(matchboards.group(1)); //durchgang als nr
			int bid =  Integer.parseInt(matchboards.group(2)); //boardid
			int bnr =  Integer.parseInt(matchboards.group(3)); // boardnr
			byte vul = Byte.parseByte(matchboards.group(4));  //vul
			byte deal =  Byte.parseByte(matchboards.group(5)); // Dealer
			// Board id and number both equal to 999 mark a line that carries no deal result.
			// Groups 14, 15 and 16 are then read as bye, penalty and bonus, and each non-zero
			// value becomes its own UplStrafpunkte entry for the player number in group 6.
			if(bid == 999 && bnr == 999) {
				// Board 999/999: Bye, Bonus und Strafe
				double bye = Double.parseDouble(matchboards.group(14));
				double bonus = Double.parseDouble(matchboards.group(16));
				double strafe = Double.parseDouble(matchboards.group(15));
				if(bye != 0) {
					UplStrafpunkte b = new UplStrafpunkte(k, durch, true);
					b.setPNr(Integer.parseInt(matchboards.group(6)));
					b.setBye(bye);
					// The bye entry gets the remark from group 20 only when no bonus or penalty
					// entry is created to carry it.
					if(bonus == 0 && strafe == 0)
						b.setBemerkung(matchboards.group(20));
					k.addToUPL(b);
				}
				if(bonus != 0) {
					UplStrafpunkte b = new UplStrafpunkte(k, durch, true);
					b.setPNr(Integer.parseInt(matchboards.group(6)));
					b.setBonus(bonus);
					b.setBemerkung(matchboards.group(20));
					k.addToUPL(b);
				}
				if(strafe != 0) {
					UplStrafpunkte b = new UplStrafpunkte(k, durch, true);
					b.setPNr(Integer.parseInt(matchboards.group(6)));
					b.setStrafe(strafe);
					b.setBemerkung(matchboards.group(20));
					// Match and segment numbers are attached to a penalty only when their fields
					// are not 0.
					if(!matchboards.group(7).equals("0")) 
						b.setMatch(Integer.parseInt(matchboards.group(7)));
					if(!matchboards.group(8).equals("0")) 
					b.setSegment(Integer.parseInt(matchboards.group(8)));
					k.addToUPL(b);
				}				
			}
			else {
				UplBoardergebnis b = new UplBoardergebnis(k, bid, bnr, durch, vul, deal);
				b.setPNrNO(Integer.parseInt(matchboards.group(6)), Integer.parseInt(matchboards.group(7)));
				b.setPNrSW(Integer.parseInt(matchboards.group(8)), Integer.parseInt(matchboards.group(9)));
				b.setContract(matchboards.group(10));
				b.setLead(matchboards.group(11));
				b.setScoreNS(Integer.parseInt(matchboards.group(12)));
				b.setVerfBoard(Integer.parseInt(matchboards.group(13)));
				b.setDefMP(matchboards.group(14), matchboards.group(15));
				b.setScoretype(Integer.parseInt(matchboards.group(16)));
				b.setDateScore(matchboards.group(17));
				b.setSplitScore(matchboards.group(18));
				b.setGewScore(matchboards.group(19));
				// Group 20 is optional text here: an empty value leaves the round unset, and
				// anything else must parse as an integer.
				if(matchboards.group(20).length() > 0)
					b.setRunde(Integer.parseInt(matchboards.group(20)));
				// IMP-Werte stehen mit 10 multipliziert in der Datei
				b.setIMP(Double.parseDouble(matchboards.group(21)) / 10d);
				// For example, -35 in group 22 becomes a split IMP value of -3.5.
				b.setIMPSplit(Double.parseDouble(matchboards.group(22)) / 10d);
				k.addToUPL(b);
			}
     		continue;
     	}
     	default:
     		// A data line under an unknown section, or before any section header, aborts the parse
     		// and reports the line itself.
     		throw new DBVCSVException(line);
     	}
     	}
     	catch(DBVCSVException e) {
     		// This exception already carries its line, so it is passed on unchanged rather than
     		// wrapped a second time.
     		throw e;
        }
     	catch(Exception e) {
     		// Any other failure, such as no match, a bad number or a null class, is wrapped with
     		// the offending line, stopping the parse at the first bad line.
     		throw new DBVCSVException(e, line);
        }
		// Stores the class still open after the last line; if there was no Klassen line, nothing
		// is added.
		if(k != null) toUpload.addKlasse(k);
		return toUpload;
	}

	/**
	 * Reads the file as ISO-8859-1 unless its first line contains #CHARSET and the next line is
	 * UTF8 or UTF-8, in which case the file is reopened as UTF-8. Without that header, the first
	 * line is kept as data.
	 */
	public static UplTurnier getByCSV(String Filestr) throws FileNotFoundException {
		try {
			// CharSet ändern
			BufferedReader read = new BufferedReader(new InputStreamReader(
					new FileInputStream(Filestr), StandardCharsets.ISO_8859_1));
			List<String> content = new ArrayList<String>();
			String li = read.readLine();
			// With a #CHARSET header naming any other encoding, reading stays in ISO-8859-1, and
			// both header lines are still left out of the content.
			if(li != null && li.contains("#CHARSET")) {
				li = read.readLine();
				if(li.equals("UTF8") || li.equals("UTF-8")) {
					read.close();
					read = new BufferedReader(new InputStreamReader(
							new FileInputStream(Filestr), StandardCharsets.UTF_8));
					// Both header lines are read again from the reopened stream and dropped.
					li = read.readLine();
					li = read.readLine();
				}
			}
			else if(li != null)
				content.add(li);
			while((li = read.readLine())!= null) {
				content.add(li);
			}
			read.close();
			return getByCSV(content.toArray(new String[0]));
		} 
		catch(DBVCSVException e) {
			// Parse errors from the array variant pass through unchanged, and a missing file stays
			// a FileNotFoundException; other read failures and any remaining exceptions are
			// wrapped in DBVCSVException.
			throw e;
		}
		catch (FileNotFoundException notFound) {
			throw notFound;
		} catch (IOException ioe) {
			throw new DBVCSVException(ioe);
		}
		catch(Exception e) {
			throw new DBVCSVException(e);
		}
	}
}
