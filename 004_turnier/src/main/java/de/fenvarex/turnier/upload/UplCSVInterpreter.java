/*
 * Builds a UplTurnier from a sectioned CSV tournament export. A line starting with '#' sets the
 * current section, and each data line after it is matched against that section's regular
 * expression and turned into an upload object. A single UplKlasse variable is shared across lines:
 * each "Klassen" row closes the previous class and opens a new one, and rows from the board,
 * player, match and result sections are attached to whichever class is current. A "Turniere" row
 * must therefore come before the classes, and each class must come before its rows. The file
 * overload reads the lines, handles an optional charset header and delegates.
 */
package de.fenvarex.turnier.upload;

import de.fenvarex.MinClub;
import de.fenvarex.MinTur;
import de.fenvarex.turnier.ExtraKategorie;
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

public class UplCSVInterpreter {


  /**
   * Lines are handled strictly in order and empty lines are skipped. A section name stays in force
   * until the next '#' line. A data line before any '#' line has section "" and reaches the
   * default branch. A data row before the first "Klassen" line calls addToUPL on a null class, and
   * the resulting exception is wrapped like any other failure.
   */
  public static UplTurnier getByCSV(String[] content) {
    UplTurnier toUpload = new UplTurnier();
    // Holds the class currently being filled. It is added to the tournament only when the next
    // "Klassen" row arrives or after the loop ends.
    UplKlasse k = null;
    String curtyp = "";
    // Set by a tournament of type 'k'. It forces PokalKO scoring on every later class, so it only
    // takes effect if the "Turniere" row precedes the "Klassen" rows.
    boolean isKO = false;
    for (String s : content) {
      if (s.isEmpty())
        continue;
      try {
        // a line starting with '#' names the section the following lines belong to
        if (s.startsWith("#")) {
          curtyp = s.substring(1);
          continue;
        }
        switch (curtyp) {
          case "Turniere":
            Pattern ptur = Pattern.compile("^(\\d+),(-?[\\d]+),'(.+)','(\\d{4}-\\d{1,2}-\\d{1,2})',(\\d+),'(\\w+)',"
                + "'(\\d+)',(\\d+),(\\d+)");
            Matcher matchtur = ptur.matcher(s);
            //noinspection ResultOfMethodCallIgnored
            matchtur.find();
            toUpload.setID(Long.parseLong(matchtur.group(1)));
            toUpload.setClub(Integer.parseInt(matchtur.group(2)));
            toUpload.setName(matchtur.group(3));
            toUpload.setSQLDatum(matchtur.group(4));
            toUpload.setTage(Integer.parseInt(matchtur.group(5)));
            String art = matchtur.group(6);
            // Group 7 is used as an index into Kategorie.values(). An index outside that range
            // throws and is wrapped like a parse error.
            toUpload.setEbene(MinTur.Kategorie.values()[Integer.parseInt(matchtur.group(7))]);
            // matches("[pti]") accepts exactly one letter, upper or lower case. A type of any
            // other length or letter falls through to the 'l' and 'k' checks, and if neither
            // matches, setTyp is never called.
            if (art.toLowerCase().matches("[pti]")) {
              toUpload.setTyp(MinTur.Art.fromString(art));
              // The extra category is set only when findExtras returns at least one candidate, and
              // then the first candidate is taken.
              if (ExtraKategorie.findExtras(toUpload.getEbene(), toUpload.getTyp(),
                  MinClub.ClubType.getByClubnr(toUpload.getClub()), toUpload.getName()).size() > 0) {
                toUpload.setExtraKategorie(
                    ExtraKategorie.findExtras(toUpload.getEbene(), toUpload.getTyp(),
                        MinClub.ClubType.getByClubnr(toUpload.getClub()), toUpload.getName()).get(0));
              }
            } else if (art.toLowerCase().equals("l")) {
              // The league case checks the national level first. The name is lowercased, so
              // "Teamliga Nord" contains "teamlig" and becomes Regionalliga, and any other
              // non-national league becomes Landesliga.
              toUpload.setTyp(MinTur.Art.TEAM);
              if (toUpload.getEbene() == MinTur.Kategorie.NATIONAL)
                toUpload.setExtraKategorie(ExtraKategorie.Bundesliga);
              else if (toUpload.getName().toLowerCase().contains("regional")
                  || toUpload.getName().toLowerCase().contains("teamlig")) {
                toUpload.setExtraKategorie(ExtraKategorie.Regionalliga);
              } else {
                toUpload.setExtraKategorie(ExtraKategorie.Landesliga);
              }
            } else if (art.toLowerCase().equals("k")) {
              toUpload.setTyp(MinTur.Art.TEAM);
              // A cup ('k') whose lowercased name contains "pokal" becomes Vereinspokal, otherwise
              // Standard. Either way, later classes switch to knockout scoring.
              if (toUpload.getName().toLowerCase().contains("pokal")) {
                toUpload.setExtraKategorie(ExtraKategorie.Vereinspokal);
              } else
                toUpload.setExtraKategorie(ExtraKategorie.Standard);
              isKO = true;
            }
            toUpload.setAnzKlassen(Integer.parseInt(matchtur.group(8)));
            toUpload.setFlag(Integer.parseInt(matchtur.group(9)));
            break;
          case "Klassen":
            if (k != null)
              toUpload.addKlasse(k);
            // Replaces the class only after the previous one has been added above, so no class is
            // lost.
            k = new UplKlasse(toUpload, 0);
            Pattern pkl = Pattern.compile("^(\\d+),'(.*)',(\\d+),'(\\w+)',(\\d+),(\\d+),([\\d\\-]+),([\\d\\-]+),"
                + "'([^']*)','(\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:?\\d{0,2})',(\\d+),(\\d+),(\\d+)");
            Matcher matchkl = pkl.matcher(s);
            //noinspection ResultOfMethodCallIgnored
            matchkl.find();
            k.setNr(Integer.parseInt(matchkl.group(1)));
            k.setBezeichnung(matchkl.group(2));
            k.setAnzDurchgaenge(Integer.parseInt(matchkl.group(3)));
            k.setScoringType(new ScoringType(matchkl.group(4), Integer.parseInt(matchkl.group(5))));
            // Keeps the score art just parsed but replaces the scoring kind with PokalKO.
            if (isKO)
              k.setScoringType(ScoringType.Art.PokalKO, k.getScoreart());
            k.setCPFaktor(Integer.parseInt(matchkl.group(6)));
            // Tables and top are matched with a digit-or-minus pattern, so values such as "-1"
            // pass through to parseInt.
            k.setTische(Integer.parseInt(matchkl.group(7)));
            k.setTop(Integer.parseInt(matchkl.group(8)));
            k.setProgram(matchkl.group(9));
            // The pattern allows one-digit date parts and optional seconds, but only fully
            // zero-padded values are parsed. The all-zero placeholder, or a value with a one-digit
            // month or hour, ends up as a null score time.
            String date = matchkl.group(10);
            if (date.equals("0000-00-00 00:00:00")) {
              k.setScorezeit(null);
            } else if (date.matches("\\d\\d\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) {
              k.setScorezeit((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(date));
            } else if (date.matches("\\d\\d\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d")) {
              k.setScorezeit((new SimpleDateFormat("yyyy-MM-dd HH:mm")).parse(date));
            } else
              k.setScorezeit(null);
            // Each flag counts as true only when it is exactly 1. Any other number gives false.
            k.setGescortGeprueft(Integer.parseInt(matchkl.group(11)) == 1,
                Integer.parseInt(matchkl.group(12)) == 1);
            k.setFlag(Integer.parseInt(matchkl.group(13)));
            break;
          case "Verteilungen":
            Pattern pdist = Pattern.compile("^(\\d+),(\\d+),(\\d+),(\\d),(\\d),'([\\w\\-\\.]*)','([\\w\\.\\-]*)',"
                + "'([\\w\\.\\-]*)','([\\w\\.\\-]*)','([^']*)','([\\w,;]*)'");
            Matcher matchdists = pdist.matcher(s);
            //noinspection ResultOfMethodCallIgnored
            matchdists.find();
            // These variables are declared in this case, but Java switch scope lets the "Boards"
            // and "Abspiel" cases below reuse them. Vulnerability and dealer are single digits.
            int durch = Integer.parseInt(matchdists.group(1));
            int bid = Integer.parseInt(matchdists.group(2));
            int bnr = Integer.parseInt(matchdists.group(3));
            byte vul = Byte.parseByte(matchdists.group(4));
            byte deal = Byte.parseByte(matchdists.group(5));
            UplBoard bo = new UplBoard(k, bid, bnr, durch, vul, deal);
            // The four hand strings are stored in the order they appear in the row, followed by
            // the par text and the double-dummy list.
            bo.setDist(new String[]{matchdists.group(6), matchdists.group(7), matchdists.group(8),
                matchdists.group(9)});
            bo.setPar(matchdists.group(10));
            bo.setDD(matchdists.group(11));
            k.addToUPL(bo);
            break;
          // Team rows are accepted and ignored, so they cause no error.
          case "Teams":
            break;
          case "Spieler":
            Pattern pply = Pattern.compile("^(\\d+),'([^']*)','([^'\"]*)',(\\d+),'([^'\"]*)',(\\d+),'([^'\"]*)',(\\d+),'([^'\"]*)',(\\d+),'([^'\"]*)',"
                + "(\\d+),'([^'\"]*)',(\\d+),'([^'\"]*)',(\\d+),'([^'\"]*)',(\\d+),'?([\\d;#]*)'?,'(\\d*)',(\\-?\\d+)");
            Matcher matchply = pply.matcher(s);
            //noinspection ResultOfMethodCallIgnored
            matchply.find();
            // The row holds a start number, a team name, and then eight pairs of a quoted text and
            // a number. These fill player slots 0 to 7.
            UplTeilnehmerUnit tu = new UplTeilnehmerUnit(k);
            tu.setStartnr(Integer.parseInt(matchply.group(1)));
            tu.setTeamname(matchply.group(2));
            // For slot j the pair sits in groups 2j+3 and 2j+4. For example, j = 2 reads groups 7
            // and 8, and j = 7 reads groups 17 and 18.
            for (int j = 0; j < 8; j++)
              tu.addSpieler(matchply.group(j * 2 + 3), matchply.group(j * 2 + 4), true, j);
            // Group 19 may be quoted or bare and may hold digits, ';' and '#'. Group 20 may be an
            // empty string. The country number may be negative.
            tu.setCP(matchply.group(19));
            tu.setFlag(matchply.group(20));
            tu.setLand(Integer.parseInt(matchply.group(21)));
            k.addToUPL(tu);
            break;
          case "Durchgang":
            Pattern prnd = Pattern.compile("^(\\d+),(\\d+),(\\d+),(\\d+),(\\-?\\d+),(\\d+)");
            Matcher matchrnd = prnd.matcher(s);
            //noinspection ResultOfMethodCallIgnored
            matchrnd.find();
            // Round number, first board, total boards, boards played, a possibly negative top, and
            // a flag, all in column order.
            UplDurchgang d = new UplDurchgang(k, Integer.parseInt(matchrnd.group(1)));
            d.setFirstBoard(Integer.parseInt(matchrnd.group(2)));
            d.setAnzBoardsGes(Integer.parseInt(matchrnd.group(3)));
            d.setAnzBoards(Integer.parseInt(matchrnd.group(4)));
            d.setTop(Integer.parseInt(matchrnd.group(5)));
            d.setFlag(Integer.parseInt(matchrnd.group(6)));
            k.addToUPL(d);
            break;
          case "Kaempfe":
            Pattern pmtc = Pattern.compile("^(\\d+),(\\d+),(\\d+),(\\-?[\\d]+),(\\-?[\\d]+),'(\\-?[\\d;]*)',"
                + "'(\\-?[\\d;]*)',(\\d+),(\\d+),(\\d+),(\\d+)");
            Matcher matchmtc = pmtc.matcher(s);
            //noinspection ResultOfMethodCallIgnored
            matchmtc.find();
            // Groups 4 and 5 are signed numbers and groups 6 and 7 are quoted semicolon lists.
            // setDefIMPSP receives them in the order 6, 7, 4, 5, not in column order.
            UplMatch m = new UplMatch(k, Integer.parseInt(matchmtc.group(1)), 0);
            m.setTeamNr(Integer.parseInt(matchmtc.group(2)), Integer.parseInt(matchmtc.group(3)));
            m.setDefIMPSP(matchmtc.group(6), matchmtc.group(7), matchmtc.group(4), matchmtc.group(5));
            m.setAnzBoards(Integer.parseInt(matchmtc.group(8)));
            m.setAnzSegmente(Integer.parseInt(matchmtc.group(9)));
            m.setNr(Integer.parseInt(matchmtc.group(10)));
            m.setFlag(Integer.parseInt(matchmtc.group(11)));
            k.addToUPL(m);
            break;
          case "Segmente":
            Pattern pseg = Pattern
                .compile("^(\\d+),(\\d+),(\\d+),'([\\-;\\d]+)','([\\-;\\d]+)','(\\d+)','(\\d+)','(\\d+)',"
                    + "'(\\d+)','(\\d+)','(\\d+)','(\\d+)','(\\d+)','([\\-\\d]+)','([\\-\\d]+)','([\\-\\d]+)','([\\-\\d]+)',(\\d+),(\\d+)");
            Matcher matchseg = pseg.matcher(s);
            //noinspection ResultOfMethodCallIgnored
            matchseg.find();
            UplSegment se = new UplSegment(k, Integer.parseInt(matchseg.group(1)),
                Integer.parseInt(matchseg.group(2)));
            se.setNr(Integer.parseInt(matchseg.group(3)));
            se.setDefIMP(matchseg.group(4), matchseg.group(5));
            // Groups 6, 8, 10 and 12 are seat-position strings, each followed by a player number
            // in the next group.
            String hntemp = matchseg.group(6);
            int h_ns = Integer.parseInt(matchseg.group(7));
            String hotemp = matchseg.group(8);
            int h_ow = Integer.parseInt(matchseg.group(9));
            String vntemp = matchseg.group(10);
            int v_ns = Integer.parseInt(matchseg.group(11));
            String votemp = matchseg.group(12);
            int v_ow = Integer.parseInt(matchseg.group(13));
            // positions are two digits; a plain "0" stands for "00"
            if (votemp.equals("0"))
              votemp = "00";
            if (vntemp.equals("0"))
              vntemp = "00";
            if (hotemp.equals("0"))
              hotemp = "00";
            if (hntemp.equals("0"))
              hntemp = "00";
            // The first digit and the rest of each string are split. For example, "12" for hntemp
            // and "34" for votemp give setOpenPlyPos(1, 3, 2, 4). Without the padding above,
            // "0".substring(1) would be "" and parseInt would throw.
            se.setOpenPlyPos(Integer.parseInt(hntemp.substring(0, 1)), Integer.parseInt(votemp.substring(0, 1)),
                Integer.parseInt(hntemp.substring(1)), Integer.parseInt(votemp.substring(1)));
            se.setClosedPlyPos(Integer.parseInt(vntemp.substring(0, 1)), Integer.parseInt(hotemp.substring(0, 1)),
                Integer.parseInt(vntemp.substring(1)), Integer.parseInt(hotemp.substring(1)));
            se.setPNr(h_ns, h_ow, v_ns, v_ow);
            // The four Butler values stay strings and may be negative.
            se.setButler(matchseg.group(14), matchseg.group(15), matchseg.group(16), matchseg.group(17));
            se.setBoard1(Integer.parseInt(matchseg.group(18)));
            se.setAnzBoards(Integer.parseInt(matchseg.group(19)));
            k.addToUPL(se);
            break;
          case "Ergebnisse":
            Pattern perg = Pattern.compile("^(\\d+),'?(\\d*)'?,(\\d+),(\\d+),(\\d+),'([^']*)',([\\-\\d]+),([\\-\\d]+),"
                + "([\\-\\d]+),'(\\w+)','?(\\d+)'?,'?([\\-\\d]+)'?");
            Matcher matcherg = perg.matcher(s);
            //noinspection ResultOfMethodCallIgnored
            matcherg.find();
            // Player text in group 2 may be empty and quoted or bare. The rank is passed on as
            // text.
            UplTurnierergebnis et = new UplTurnierergebnis(k);
            et.setStNr(Integer.parseInt(matcherg.group(1)));
            et.setSpieler(matcherg.group(2));
            et.setRang(matcherg.group(3));
            et.setGruppe(Integer.parseInt(matcherg.group(4)));
            et.setGegnGruppe(Integer.parseInt(matcherg.group(5)));
            et.setBezeichnung(matcherg.group(6));
            et.setDefPunkte(matcherg.group(7));
            et.setDefProzent(matcherg.group(8));
            et.setIMPAwayBoards(matcherg.group(9));
            et.setKennung(matcherg.group(10));
            // The last two fields may be quoted or bare, and the second may be negative.
            et.setUpDown(matcherg.group(11), matcherg.group(12));
            k.addToUPL(et);
            break;
          case "Boards":
            Pattern pboards = Pattern.compile("^(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),"
                + "'([^']*)','([\\w!]*)',([\\d\\-]+),(\\d+),([\\d+\\-]+),([\\d+\\-]+),([\\d+\\-]+),([\\d+\\-]+),"
                + "'([^']*)','([^']*)','([^']*)',([\\d\\-]+),([\\d\\-]+)");
            Matcher matchboards = pboards.matcher(s);
            //noinspection ResultOfMethodCallIgnored
            matchboards.find();
            // Reuses the variables declared in the "Verteilungen" case.
            durch = Integer.parseInt(matchboards.group(1));
            bid = Integer.parseInt(matchboards.group(2));
            bnr = Integer.parseInt(matchboards.group(3));
            vul = Byte.parseByte(matchboards.group(4));
            deal = Byte.parseByte(matchboards.group(5));
            // board id and number 999 mark a line with bye, bonus and penalty points
            if ((bid == 999) && (bnr == 999)) {
              // In a bye/bonus/penalty row, group 6 is the player number, groups 13 to 15 are read
              // as doubles, and group 20 is the remark. The other columns are matched but not
              // used.
              UplStrafpunkte b = new UplStrafpunkte(k, durch, true);
              b.setPNr(Integer.parseInt(matchboards.group(6)));
              b.setBye(Double.parseDouble(matchboards.group(13)));
              b.setBonus(Double.parseDouble(matchboards.group(14)));
              b.setStrafe(Double.parseDouble(matchboards.group(15)));
              b.setBemerkung(matchboards.group(20));
              k.addToUPL(b);
            } else {
              // A normal result takes the pair numbers from groups 6–9, the contract and lead as
              // text, and NS score and board flag as integers.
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
              // The round is set only when group 20 is non-empty, so an empty field leaves it
              // untouched.
              if (matchboards.group(20).length() > 0)
                b.setRunde(Integer.parseInt(matchboards.group(20)));
              // IMPs arrive in tenths. For example, "-35" becomes -3.5 and "120" becomes 12.0.
              b.setIMP(Double.parseDouble(matchboards.group(21)) / 10);
              b.setIMPSplit(Double.parseDouble(matchboards.group(22)) / 10);
              k.addToUPL(b);
            }
            break;
          case "Abspiel":
            // Group 5 is one trick of four comma-separated cards inside double quotes. Each card
            // is optional and consists of up to two of A, W, R, then '!', a suit letter, and a
            // rank where 10 is also accepted. For example, "!S10,!HK,,!DA" matches. Group 6 holds
            // the remarks.
            Pattern pplay = Pattern.compile("^(\\d+),(\\d+),(\\d+),(\\d+),\"((?:[AWR]{0,2}![SHDC](?:10|[AKQJT\\d]))?,"
                + "(?:[AWR]{0,2}![SHDC](?:10|[AKQJT\\d]))?,(?:[AWR]{0,2}![SHDC](?:10|[AKQJT\\d]))?,"
                + "(?:[AWR]{0,2}![SHDC](?:10|[AKQJT\\d]))?)\",\"([^\\\"]*)\"");
            Matcher matchplay = pplay.matcher(s);
            //noinspection ResultOfMethodCallIgnored
            matchplay.find();
            durch = Integer.parseInt(matchplay.group(1));
            bid = Integer.parseInt(matchplay.group(2));
            bnr = Integer.parseInt(matchplay.group(3));
            // Unlike UplBoard, this constructor takes the round number before the board id and
            // number.
            UplCardPlay ta = new UplCardPlay(k, durch, bid, bnr);
            ta.setCounter(Integer.parseInt(matchplay.group(4)));
            ta.setPlay(matchplay.group(5));
            ta.setBemerkungen(matchplay.group(6));
            k.addToUPL(ta);
            break;
          case "Reizung":
            // Group 5 holds four ';'-separated calls inside quotes. Each call may be empty, "-",
            // PASS, X, XX, or a level digit followed by '!' and a suit letter or by SA, optionally
            // followed by " (A)" or " (Z)". Groups 6 to 9 are the remarks for W, N, O and S in
            // that order.
            Pattern pbidding = Pattern.compile(
                "^(\\d+),(\\d+),(\\d+),(\\d+)," + "\"((?:(?:-|PASS|X|XX|\\d(?:![SHDC]|SA))(?: \\([AZ]\\))?)?;(?:(?:-|PASS|"
                    + "X|XX|\\d(?:![SHDC]|SA))(?: \\([AZ]\\))?)?;(?:(?:-|PASS|X|XX|\\d(?:![SHDC]|SA))"
                    + "(?: \\([AZ]\\))?)?;(?:(?:-|PASS|X|XX|\\d(?:![SHDC]|SA))(?: \\([AZ]\\))?)?)\","
                    + "\"([^\\\"]*)\",\"([^\\\"]*)\",\"([^\\\"]*)\",\"([^\\\"]*)\"");
            Matcher matchbidding = pbidding.matcher(s);
            //noinspection ResultOfMethodCallIgnored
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
            break;
          default:
            // Any section name not listed here, including the empty name before the first '#'
            // line, stops parsing with the offending line.
            throw new DBVCSVException(s);
        }
      } catch (DBVCSVException e) {
        throw e;
      } catch (Exception e) {
        throw new DBVCSVException(e, s);
      }
    }
    // The last class is never followed by another "Klassen" row, so it is added here.
    if (k != null)
      toUpload.addKlasse(k);
    return toUpload;
  }

  /**
   * Reads the whole file into memory, first as ISO-8859-1. If the first line contains "#CHARSET",
   * the second line names the charset. For UTF8 or UTF-8 the file is reopened as UTF-8. For any
   * other name it stays ISO-8859-1. In both cases the two header lines are not passed on.
   */
  public static UplTurnier getByCSV(String Filestr)
      throws FileNotFoundException {
    try {
      BufferedReader read = new BufferedReader(
          new InputStreamReader(new FileInputStream(Filestr), StandardCharsets.ISO_8859_1));
      List<String> content = new ArrayList<>();
      String li = read.readLine();
      // an optional "#CHARSET" header followed by the charset name; UTF-8 files are reopened
      if (li != null && li.contains("#CHARSET")) {
        li = read.readLine();
        // If the file ends right after the "#CHARSET" line, li is null here, and the
        // NullPointerException is wrapped by the catch below.
        if (li.equals("UTF8") || li.equals("UTF-8")) {
          read.close();
          read = new BufferedReader(
              new InputStreamReader(new FileInputStream(Filestr), StandardCharsets.UTF_8));
          // The reopened reader starts at the beginning again, so the two header lines are skipped
          // once more.
          read.readLine();
          read.readLine();
        }
      } else {
        // A null first line means an empty file. It yields an empty array and thus a tournament
        // with no classes.
        if (li != null)
          content.add(li);
      }
      while ((li = read.readLine()) != null) {
        content.add(li);
      }
      read.close();
      return getByCSV(content.toArray(new String[0]));
    } catch (DBVCSVException e) {
      throw e;
    } catch (FileNotFoundException e) {
      throw e;
    } catch (IOException e) {
      throw new DBVCSVException(e);
    } catch (Exception e) {
      throw new DBVCSVException(e);
    }
  }

}
