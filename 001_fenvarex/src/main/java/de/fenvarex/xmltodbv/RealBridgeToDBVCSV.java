/*
 * Converts XML tournament result files, read with JDOM, into a UplTurnier whose getCSV output is
 * the DBV CSV format. convertFile and convert handle one file and turn each SECTION into a class.
 * convertMultiSessionFiles takes one file per class and session and appends the sessions as
 * further rounds of the same class. Every conversion runs on a new instance because RBPNrToPNr
 * maps team pair numbers to start numbers and player indices: processTeam fills it, and
 * processMatch, processTravellerLine and segHasSamePairNrs read it, so team participants must be
 * processed before matches. For each section, collectBoards first creates rounds and boards with
 * their deals, then traveller lines and matches are attached, participant results are built, and
 * finishKlasse derives board, round and table counts.
 */
package de.fenvarex.xmltodbv;

import de.fenvarex.MinTur;
import de.fenvarex.turnier.IExtraKategorie;
import de.fenvarex.turnier.IPredefinedKategorie;
import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.ScoringType.Art;
import de.fenvarex.turnier.ScoringType.Scoreart;
import de.fenvarex.turnier.Teilnehmer;
import de.fenvarex.turnier.upload.IBoard;
import de.fenvarex.turnier.upload.IBoardRes;
import de.fenvarex.turnier.upload.IDurchgang;
import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.IMatch;
import de.fenvarex.turnier.upload.IPenalty;
import de.fenvarex.turnier.upload.ISegment;
import de.fenvarex.turnier.upload.ITurnierRes;
import de.fenvarex.turnier.upload.IUplTeilnehmerUnit;
import de.fenvarex.turnier.upload.UplTurnier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public final class RealBridgeToDBVCSV {
    /**
     * Ranks from high to low, so a lower index means a higher card; setWinningCard compares cards
     * of one suit by index, and collectBoards removes the ranks held by three hands from it to get
     * the fourth hand's holding in a suit.
     */
    private static final String CARDS = "AKQJT98765432";

    /**
     * One entry of RBPNrToPNr: pnr is the output start number (from convertTeamPairNr or from a
     * merged Butler result), and pl1 and pl2 are the 1-based positions of the two players in their
     * team's player list.
     */
    private static class MinPair {
        int pnr;
        int pl1;
        int pl2;

        MinPair(int p, int p1, int p2) {
            pnr = p;
            pl1 = p1;
            pl2 = p2;
        }
    }

    /**
     * Keyed by the PAIR_NUMBER text of PAIR elements inside TEAM participants. It belongs to one
     * instance, so it lives for one conversion call and, in multi-session runs, across all its
     * files and classes. A lookup of the form get(...).pnr throws NullPointerException when
     * processTeam never registered that pair number.
     */
    private HashMap<String, MinPair> RBPNrToPNr = new HashMap<>();

    /**
     * Only the static entry points create instances, and each one starts with an empty pair-number
     * map.
     */
    private RealBridgeToDBVCSV() {}

    /**
     * args[0] is the XML path and the optional args[1] is passed on as the PBN path; the CSV is
     * written as UTF-8 to turnierdaten.csv in the working directory, replacing any existing file.
     */
    public static void main(String[] args) throws JDOMException, IOException, ParseException {
        UplTurnier outputTur = convertFile(args[0], args.length > 1 ? args[1] : null);
        Writer myWriter = new OutputStreamWriter(new FileOutputStream("turnierdaten.csv"), StandardCharsets.UTF_8);
        myWriter.write(outputTur.getCSV());
        myWriter.close();
    }

    // XML parser that does not resolve external entities
    private static SAXBuilder newSafeBuilder() {
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return builder;
    }

    /**
     * processes multi-session XML files
     *
     * @param clsSessionXMLPaths
     *            class nr -> session nr -> file path
     * @param clsNames
     *            class nr -> name
     * @return turnier data in DBV format
     * @throws JDOMException if XML could not be parsed
     * @throws IOException if the file can't be opened
     * @throws ParseException if some date can't be parsed
     */
    public static UplTurnier convertMultiSessionFiles(
    		Map<Integer, HashMap<Integer, String>> clsSessionXMLPaths,
    		Map<Integer, String> clsNames) throws JDOMException, IOException, ParseException {
    	// The single instance created here keeps RBPNrToPNr across every class and session file of
    	// this call.
    	return new RealBridgeToDBVCSV().processMultiSessionFiles(
    			clsSessionXMLPaths, clsNames);
    }

    private UplTurnier processMultiSessionFiles(
    		Map<Integer, HashMap<Integer, String>> clsSessionXMLPaths,
    		Map<Integer, String> clsNames) throws JDOMException, IOException, ParseException {
        UplTurnier outputTur = new UplTurnier();
        outputTur.setClub(0);
        // Header data comes from session 1 of class 1, or of class 0 when there is no class 1; the
        // maps must hold that entry, otherwise the lookup yields null and creating the File throws
        // NullPointerException.
        int highestClsNr = clsSessionXMLPaths.containsKey(1) ? 1 : 0;
        final Element firstUsebio = newSafeBuilder(
        		).build(new File(clsSessionXMLPaths.get(highestClsNr).get(1))).getRootElement();
        // The club number is taken only when CLUB_ID_NUMBER is an integer with an optional minus
        // sign; any other text leaves the 0 set above.
        if ((firstUsebio.getChild("CLUB") != null) && (firstUsebio
              .getChild("CLUB").getChildText("CLUB_ID_NUMBER") != null)
              && firstUsebio
              .getChild("CLUB").getChildText("CLUB_ID_NUMBER").matches("\\-?\\d+")) {
        	outputTur.setClub(Integer.parseInt(firstUsebio
                  .getChild("CLUB").getChildText("CLUB_ID_NUMBER")));
        }
        Element event = firstUsebio.getChild("EVENT");
        outputTur.setName(event.getChildText("EVENT_DESCRIPTION"));
        // DATE must follow the dd/MM/yyyy pattern; text that cannot be parsed makes parse throw
        // ParseException.
        outputTur.setDate(new SimpleDateFormat(
        		"dd/MM/yyyy").parse(
              event.getChild("DATE").getValue()));
        // The tournament type comes from EVENT_TYPE through getArtFromString, which falls back to
        // pairs for unknown values.
        outputTur.setTyp(getArtFromString(event.getAttribute(
        		"EVENT_TYPE").getValue()));

        // Only the exact type SWISS_PAIRS sets this flag; collectBoards then puts every board
        // found under MATCH elements into the file's default round instead of grouping the boards
        // by ROUND_NUMBER.
        boolean isSwissPair = event
              .getAttribute("EVENT_TYPE") != null && event
              .getAttributeValue("EVENT_TYPE")
              .equals("SWISS_PAIRS");

        // Every class key becomes a class named from clsNames. Scoring type and program string are
        // read from the first file's EVENT, so all classes share them.
        for (Integer klNr: clsSessionXMLPaths.keySet()) {
            IKlasse kl = outputTur.createKlasse(klNr);
            kl.setBezeichnung(clsNames.get(klNr));
            kl.setScoringType(getScoringTypeFromElement(event));
            kl.setProgram(event.getChildText(
            		"PROGRAM_NAME") + " v" + event
                    .getChildText("PROGRAM_VERSION"));

            // Process the session files in round order
            Integer[] rnds = clsSessionXMLPaths.get(klNr).keySet().toArray(new Integer[0]);
            // Sorting puts the sessions in ascending order whatever the map order, and the array
            // position decides isLastFile. For example, sessions {3, 1, 2} run as 1, 2, 3, and
            // only session 3 produces final results.
            Arrays.sort(rnds);
            for (int i = 0; i < rnds.length; i++) {
            	// Each session file is parsed here, including the one already read for the header;
            	// only the first SESSION and the first SECTION below EVENT are descended into.
            	Element fileEvent = newSafeBuilder().build(new File(
            			clsSessionXMLPaths.get(klNr).get(rnds[i]))).getRootElement().getChild("EVENT");
            	if (fileEvent.getChild("SESSION") != null) {
            		fileEvent = fileEvent.getChild("SESSION");
            	}
            	if (fileEvent.getChild("SECTION") != null) {
            		fileEvent = fileEvent.getChild("SECTION");
            	}

            	// The session number becomes the default round number for pair boards in
            	// collectBoards.
            	processMultiRndFile(kl, fileEvent, rnds[i], isSwissPair, i+1 == rnds.length);
            }
        }
        
        // Finalize all classes (board counts, table count, top)
        for (IKlasse kl: outputTur.getKlassen()) {
            // finishKlasse already ran after each session file; running it again once all sessions
            // are in recomputes counts, tables and top over all rounds of the class.
            finishKlasse(kl);
        }
        outputTur.setAnzKlassen(outputTur.getKlassen()
                .size());
        // The first predefined category found for the finished tournament sets level and extra
        // category; with none found, it is a club tournament with the extra category named
        // Standard.
        List<IPredefinedKategorie> preKat = IPredefinedKategorie
                .findForTur(outputTur);
        if (preKat.size() > 0) {
            outputTur.setEbene(preKat.get(0)
                    .getKategorie());
            outputTur.setExtraKategorie(preKat.get(0)
                    .getExtraKategorie());
        } else {
            outputTur.setEbene(MinTur.Kategorie.CLUBTURNIER);
            outputTur.setExtraKategorie(IExtraKategorie
                    .getByPlainName("Standard"));
        }

        return outputTur;
    }

    /**
     * processes a XML file (from real bridge) and converts it into a UplTurnier
     * object (DBV CSV format)
     * 
     * @param xmlpath file path for XML file
     * @param pbnpath path of a PBN file (currently not used)
     * @return turnier data in DBV format
     * @throws JDOMException if XML could not be parsed
     * @throws IOException if the file can't be opened
     * @throws ParseException if some date can't be parsed
     */
    public static UplTurnier convertFile(String xmlpath,
    		String pbnpath) throws JDOMException, IOException,
    		ParseException {
        return convert(newSafeBuilder().build(new File(
              xmlpath)).getRootElement(), pbnpath);
    }

    /**
     * processes a XML file (from real bridge) and converts it into a UplTurnier
     * object (DBV CSV format)
     * 
     * @param usebio the XML file, loaded into and having been parsed by JDOM
     * @param pbnpath path of a PBN file (currently not used)
     * @return turnier data in DBV format
     * @throws JDOMException if XML could not be parsed
     * @throws IOException if the file can't be opened
     * @throws ParseException if some date can't be parsed
     */
    public static UplTurnier convert(final Element usebio, String pbnpath)
          throws JDOMException, IOException, ParseException {
        // A new instance per call keeps pair-number mappings from carrying over between
        // conversions.
        return new RealBridgeToDBVCSV().process(usebio, pbnpath);
    }

    private UplTurnier process(final Element usebio,
                                        String pbnpath)
          throws JDOMException, IOException, ParseException {
        UplTurnier outputTur = new UplTurnier();
        outputTur.setClub(0);
        if ((usebio.getChild("CLUB") != null) && (usebio
              .getChild("CLUB").getChildText("CLUB_ID_NUMBER") != null)
              && usebio
              .getChild("CLUB").getChildText("CLUB_ID_NUMBER").matches("\\-?\\d+")) {
        	outputTur.setClub(Integer.parseInt(usebio
                  .getChild("CLUB").getChildText("CLUB_ID_NUMBER")));
        }
        Element event = usebio.getChild("EVENT");
        outputTur.setName(event.getChildText("EVENT_DESCRIPTION"));
        outputTur.setDate(new SimpleDateFormat(
        		"dd/MM/yyyy").parse(
              event.getChild("DATE").getValue()));
        outputTur.setTyp(getArtFromString(event.getAttribute(
        		"EVENT_TYPE").getValue()));

        boolean isSwissPair = event
              .getAttribute("EVENT_TYPE") != null && event
              .getAttributeValue("EVENT_TYPE")
              .equals("SWISS_PAIRS");

        // Only the first SESSION is used; its SECTION children supply the classes, or else the
        // session or event itself does.
        if (event.getChildren("SESSION").size() > 0) {
            event = event.getChild("SESSION");
        }
        // Each SECTION is converted into a class of its own, numbered by its SECTION_ID.
        if (event.getChildren("SECTION").size() > 0) {
            for (Element section: event.getChildren(
            		"SECTION")) {
                processSingleFileKlasse(outputTur, section, pbnpath, usebio, isSwissPair);
            }
        } else {
            processSingleFileKlasse(outputTur, event, pbnpath, usebio, isSwissPair);
        }
        outputTur.setAnzKlassen(outputTur.getKlassen()
              .size());
        List<IPredefinedKategorie> preKat = IPredefinedKategorie
              .findForTur(outputTur);
        if (preKat.size() > 0) {
            outputTur.setEbene(preKat.get(0)
                  .getKategorie());
            outputTur.setExtraKategorie(preKat.get(0)
                  .getExtraKategorie());
        } else {
            outputTur.setEbene(MinTur.Kategorie.CLUBTURNIER);
            outputTur.setExtraKategorie(IExtraKategorie
                  .getByPlainName("Standard"));
        }
        return outputTur;
    }
    
    /**
     * Adds one session file to an existing class. Boards go into the rounds of this file. Pair
     * classes then get traveller lines, match results and standings for each flagged round, while
     * team classes get team standings, Butler ranks and matches. isLastFile switches the standings
     * from per-round results to final results.
     */
    private void processMultiRndFile(IKlasse kl, Element section, int rndnr, boolean swissPair,
    		boolean isLastFile) {
    	// Load boards, if necessary
        int teamRndAdj = kl.getType().isPair() ? 0 : kl.getDurchgaenge().size();
    	// For team classes, every ROUND_NUMBER in this file is shifted by the number of rounds
    	// already present, so files are appended: after a first file with rounds 1 to 3, a
    	// ROUND_NUMBER 1 in the second file becomes round 4. Pair classes get no shift.
    	collectBoards(section, kl, swissPair, rndnr, teamRndAdj);
    	
    	// Load rounds at all boards
    	if (kl.getType().isPair()) {
    		// Set boards for each rnd
    		for (IDurchgang du: kl.getDurchgaenge()) {
    			// Only load boards for rnd if processed in this file:
    			if (du.getFlag() == 0) continue; else du.setFlag(0);
    			// Only rounds flagged by collectBoards for this file get here, and their flag is
    			// cleared at once; rounds from earlier files were already reset to 0 by
    			// finishKlasse. Boards without a TRAVELLER_LINE were never created, but they also
    			// have no lines for the inner loop.
    			for (Element b: section.getChildren("BOARD")) {
    				IBoard bo = du.getBoardByID(Integer
    						.parseInt(b.getChildText("BOARD_NUMBER")));
    				for (Element line: b.getChildren(
    						"TRAVELLER_LINE")) {
    					// Without a match element, pair numbers come from the line alone; the IMP
    					// arguments are only stored for team classes.
    					processTravellerLine(kl, bo, line, null, -1, null);
    				}
    			}

    			// Collect round results
    			for (Element match: section.getChildren("MATCH")) {
    				// Every MATCH of the section is read into each flagged round, adding its board
    				// results through processSwissPairMatch.
    				processSwissPairMatch(kl, du, match, section);
    			}

    			// Collect pair final results
    			for (Element e: section.getChild(
    					"PARTICIPANTS").getChildren()) {
    				// Before the last file, standings are stored for this round: 1 gives a round
    				// result and higher numbers give an intermediate standing. The last file
    				// passes 0 to produce final results.
    				processPair(e, section, kl, isLastFile ? 0 : du.getNr());
    			}
    		}
    	} else {
    		// Butler data exists if any PAIR of any TEAM carries PAIR_IMPS.
    		boolean hasButler = hasButlerScores(section.getChild(
    				"PARTICIPANTS").getChildren("TEAM"));
    		for (Element e: section.getChild(
    				"PARTICIPANTS").getChildren()) {
    			// processTeam must run before processMatch because it fills RBPNrToPNr. On the
    			// last file, -1 requests final results and, with Butler data, Butler results.
    			// Earlier files store a standing for the round numbered by the current round
    			// count.
    			processTeam(e, section, kl, hasButler, isLastFile ? -1 : kl.getDurchgaenge().size());
    		}
    		// Ranks are assigned only after all teams are read, so every Butler result of the
    		// class takes part.
    		setButlerRanks(kl);
    		for (Element match: section.getChildren("MATCH")) {
    			// teamRndAdj maps each match's ROUND_NUMBER onto the rounds created for this file.
    			processMatch(kl, match, section, teamRndAdj);
    		}
    	}

    	// Resets the round flags and refreshes the counts, so the next file starts with no flagged
    	// rounds.
    	finishKlasse(kl);
    }

    /**
     * Converts one SECTION, or an event without sections, of a single file into a class whose
     * rounds all come from this file; the class number is SECTION_ID when that is all digits, else
     * 1.
     */
    private void processSingleFileKlasse(UplTurnier outputTur, Element section, String pbnpath,
                                         Element usebio, boolean swissPair) throws IOException {
        IKlasse kl;
        if ((section
              .getAttributeValue("SECTION_ID") != null)
              && section
              .getAttributeValue("SECTION_ID")
              .matches("\\d+")) {
            kl = outputTur.createKlasse(Integer.parseInt(
                  section.getAttributeValue("SECTION_ID")));
        } else {
            kl = outputTur.createKlasse(1);
        }
        kl.setBezeichnung("");
        kl.setScoringType(getScoringTypeFromElement(usebio
              .getChild("EVENT")));
        kl.setProgram(usebio.getChild("EVENT").getChildText(
        		"PROGRAM_NAME") + " v" + usebio.getChild("EVENT")
                .getChildText("PROGRAM_VERSION"));
        
        // Load boards, if necessary
        collectBoards(section, kl, swissPair, 1, 0);
        
        // Load rounds at all boards
        if (kl.getType().isPair()) {
        	// Set boards for each rnd
        	for (IDurchgang du: kl.getDurchgaenge()) {
        		// Each round looks up every section-level BOARD; when such boards exist,
        		// collectBoards created round 1 only, so only that round receives lines here.
        		for (Element b: section.getChildren(
        				"BOARD")) {
        			IBoard bo = du.getBoardByID(Integer
        					.parseInt(b.getChildText("BOARD_NUMBER")));
        			for (Element line: b.getChildren(
        					"TRAVELLER_LINE")) {
        				processTravellerLine(kl, bo, line, null, -1, null);
        			}
        		}
        		
        		// Collect round results
        		for (Element match: section.getChildren("MATCH")) {
        			// With several rounds, a match is read only into the round matching its
        			// ROUND_NUMBER (1 when absent); with a single round, every match goes there.
        			// For example, with rounds 1 to 3, a match with ROUND_NUMBER 2 is processed
        			// only when du is round 2.
        			if (kl.getDurchgaenge().size() > 1 && (match.getChild("ROUND_NUMBER") != null
        					? Integer.parseInt(match.getChildText("ROUND_NUMBER")) : 1) != du.getNr()) {
        				continue;
        			}
            		processSwissPairMatch(kl, du, match, section);
            	}
        	}

        	// Collect pair final results
        	for (Element e: section.getChild(
        			"PARTICIPANTS").getChildren()) {
        		// Pair results come after all rounds because Matchpunkte and SP20 totals are
        		// summed from board results via collectMP; 0 requests final results.
        		processPair(e, section, kl, 0);
        	}
        } else {
        	boolean hasButler = hasButlerScores(section.getChild(
        			"PARTICIPANTS").getChildren("TEAM"));
        	for (Element e: section.getChild(
        			"PARTICIPANTS").getChildren()) {
        		// 0 requests final results and lets processTeam create Butler results when
        		// hasButler is set.
        		processTeam(e, section, kl, hasButler, 0);
        	}
        	setButlerRanks(kl);
        	for (Element match: section.getChildren("MATCH")) {
        		processMatch(kl, match, section, 0);
        	}
        }
        
        finishKlasse(kl);
    }
    
    /**
     * Creates the rounds and boards a section needs and stores each board's four hands. Boards
     * come from the section's BOARD elements, or else from BOARD elements nested in MATCH
     * elements, which are grouped by ROUND_NUMBER unless the event is Swiss pairs. Each touched
     * round gets flag 1 for processMultiRndFile.
     */
    private void collectBoards(Element section, IKlasse kl, boolean swissPair,
    		int pairDefaultRndNr, int teamRndAdj) {
    	// Matches three hands, each written as S, H, D and C followed by its ranks and ended by
    	// %2C. Groups 1-4, 5-8 and 9-12 are the suits of the first, second and third hand; the
    	// fourth hand is derived below.
    	Pattern bp = Pattern
        		.compile(
                "S([AKQJT\\d]*)H([AKQJT\\d]*)D([AKQJT\\d]*)C([AKQJT\\d]*)%2CS([AKQJT\\d]*)H([AKQJT\\d]*)D([AKQJT\\d]*)C([AKQJT\\d]*)%2CS([AKQJT\\d]*)H([AKQJT\\d]*)D([AKQJT\\d]*)C([AKQJT\\d]*)%2C");
    	// Maps round to boards
    	HashMap<Integer, List<Element>> rndBoards = new HashMap<>();

    	// Load boards, if necessary
        if (section.getChild("BOARD") == null) {
            // Without section-level boards, the boards are nested in matches; for Swiss pairs all
            // of them go into the default round.
            if (swissPair) {
            	rndBoards.put(pairDefaultRndNr, new ArrayList<>());
                List<Element> matches = section.getChildren("MATCH");
            	for (Element m: matches) {
            		// Get LIN data for every board
            		rndBoards.get(pairDefaultRndNr).addAll(m.getChildren("BOARD"));
            	}
            } else {
            	// Other events group match boards by ROUND_NUMBER and use round 1 for matches
            	// without one; the same board number may appear in several matches and is
            	// deduplicated below.
            	List<Element> matches = section.getChildren("MATCH");
            	for (Element m: matches) {
            		if (m.getChild("ROUND_NUMBER") != null) {
            			if (!rndBoards.containsKey(
            					Integer.parseInt(m.getChildText("ROUND_NUMBER")))) {
            				rndBoards.put(Integer.parseInt(m.getChildText("ROUND_NUMBER")),
            						new ArrayList<>());
            			}
            			rndBoards.get(Integer.parseInt(m.getChildText("ROUND_NUMBER")))
            				.addAll(m.getChildren("BOARD"));
            		} else {
            			if (!rndBoards.containsKey(1)) {
            				rndBoards.put(1, new ArrayList<>());
            			}
            			rndBoards.get(1).addAll(m.getChildren("BOARD"));
            		}
            	}
            }
        } else {
        	// Section-level boards all belong to the default round.
        	rndBoards.put(pairDefaultRndNr, section.getChildren("BOARD"));
        }
        
        for (Integer duNr: rndBoards.keySet()) {
        	// The round number is the key plus teamRndAdj. An existing round is reused so a later
        	// file or section can add boards to it, and the flag marks the round as touched by
        	// this call.
        	IDurchgang du = kl.getByNr(duNr + teamRndAdj);
			if (du == null) du = kl.createDurchgang(duNr + teamRndAdj);
			du.setFlag(1);
			// A board number already present in the round is skipped, and so is a copy without
			// TRAVELLER_LINE, so the first copy with a traveller line defines the board.
			for (Element b: rndBoards.get(duNr)) {
				// Check if board was previously added to this round:
        		if (du.getBoardByID(Integer
        				.parseInt(b.getChildText("BOARD_NUMBER"))) != null)
        			continue;
        		
        		// Build the deal from the LIN data of the first traveller line
        		if (b.getChild("TRAVELLER_LINE") == null) continue;
        		// Board id and board number are both BOARD_NUMBER; the dealer is (number - 1) mod
        		// 4, so board 1 gives 0, board 4 gives 3 and board 5 gives 0 again.
        		IBoard bo = du.createBoard(Integer.parseInt(b.getChildText("BOARD_NUMBER")),
        				Integer.parseInt(b.getChildText("BOARD_NUMBER")),
            			getVulByBoardNr(b.getChildText("BOARD_NUMBER")), 
            			(byte) ((Integer.parseInt(b.getChildText(
            					"BOARD_NUMBER")) - 1) % 4));
        		String[] deal = new String[4];
				// Hands are read from the first traveller line: the LIN_DATA text is split at ||,
				// the third piece is split at |, and its second field is matched against bp. Too
				// few pieces throw ArrayIndexOutOfBoundsException.
				String lin_data = b.getChild(
						"TRAVELLER_LINE").getChildText("LIN_DATA").split("\\|\\|")[2].split("\\|")[1];
        		Matcher bm = bp.matcher(lin_data);
        		// The result of find is not checked, so text that does not match makes the group
        		// calls below throw IllegalStateException.
        		bm.find();
        		// The first hand is stored at index 2, the second at 3 and the third at 0; each
        		// hand is its four suits joined by dots, with - for a void.
        		deal[2] = (bm.group(1).isEmpty() ? "-" : bm.group(1)) + "." + 
                        (bm.group(2).isEmpty() ? "-" : bm.group(2)) + "." + 
                        (bm.group(3).isEmpty() ? "-" : bm.group(3)) + "." + 
                        (bm.group(4).isEmpty() ? "-" : bm.group(4));
        		deal[3] = (bm.group(5).isEmpty() ? "-" : bm.group(5)) + "." + 
                        (bm.group(6).isEmpty() ? "-" : bm.group(6)) + "." + 
                        (bm.group(7).isEmpty() ? "-" : bm.group(7)) + "." + 
                        (bm.group(8).isEmpty() ? "-" : bm.group(8));
        		deal[0] = (bm.group(9).isEmpty() ? "-" : bm.group(9)) + "." + 
                        (bm.group(10).isEmpty() ? "-" : bm.group(10)) + "." + 
                        (bm.group(11).isEmpty() ? "-" : bm.group(11)) + "." + 
                        (bm.group(12).isEmpty() ? "-" : bm.group(12));

        		String[] curcards = new String[4];
        		// The hand at index 1 holds, per suit, the ranks none of the three hands has: a
        		// character class built from their three holdings is removed from CARDS. For
        		// example, spades AKQ, JT9 and 8765 remove [AKQJT98765] and leave 432.
        		curcards[0] = CARDS.replaceAll("[" + bm.group(1) + bm.group(5) + bm.group(9) + 
        				"]", "");
        		if (curcards[0].isEmpty()) {
        			curcards[0] = "-";
        		}
        		curcards[1] = CARDS.replaceAll("[" + bm.group(2) + bm.group(6) + bm.group(10) + 
        				"]", "");
        		if (curcards[1].isEmpty()) {
        			curcards[1] = "-";
        		}
        		curcards[2] = CARDS.replaceAll("[" + bm.group(3) + bm.group(7) + bm.group(11) + 
        				"]", "");
        		if (curcards[2].isEmpty()) {
        			curcards[2] = "-";
        		}
        		curcards[3] = CARDS.replaceAll("[" + bm.group(4) + bm.group(8) + bm.group(12) + 
        				"]", "");
        		if (curcards[3].isEmpty()) {
        			curcards[3] = "-";
        		}
        		// Suits of the derived hand are joined in the same S.H.D.C order as the other
        		// hands.
        		deal[1] = String.join(".", curcards);
        		
        		bo.setDist(deal);
				// Par and double-dummy fields are left empty.
				bo.setPar("");
				bo.setDD("");
            }
        }
    }

    /**
     * Ranks Butler results by percentage, highest first. The rank is one plus the first position
     * of the value in the sorted list, and the second argument counts the other results with the
     * same value. For example, 1.2, 0.8, 1.2 sort to 1.2, 1.2, 0.8; both 1.2 results get rank 1
     * with 1 sharing, and 0.8 gets rank 3 with 0.
     */
    private void setButlerRanks(IKlasse kl) {
        // Set Butler ranks:
        List<Double> pairscores = new ArrayList<>();
        for (ITurnierRes t : kl.getButler()) {
            pairscores.add(t.getProzentVal());
        }
        Collections.sort(pairscores, Collections.reverseOrder());
        for (int i = 0; i < pairscores.size(); i++) {
            kl.getButler().get(i).setRang(
                    (pairscores.indexOf(kl.getButler().get(i)
                            .getProzentVal()) + 1), (pairscores
                    .lastIndexOf(kl.getButler().get(i)
                            .getProzentVal()) - pairscores
                    .indexOf(kl.getButler().get(i)
                    		.getProzentVal())));
        }
    }

    /**
     * Clears the round flags, sets each round's board counts to its number of boards, and sets
     * tables and round count for the class. Round 1 must exist, because the table count is the
     * largest number of results on any board of round 1.
     */
    private void finishKlasse(IKlasse kl) {
    	for (IDurchgang du : kl.getDurchgaenge()) {
            du.setFlag(0);
            du.setAnzBoards(du.getBoards().size());
            du.setAnzBoardsGes(du.getBoards().size());
        }

        // get number of tables by looking at first round:
        int maxcnt = 0;
        for (IBoard b : kl.getByNr(1).getBoards()) {
            if (b.getBoardRes().size() > maxcnt) {
                maxcnt = b.getBoardRes().size();
            }
        }
        kl.setTische(maxcnt);
        kl.setAnzDurchgaenge(kl.getDurchgaenge().size());

        if (kl.getScoreart() == Scoreart.Matchpunkte) {
            // For matchpoint scoring the top is 2 * tables - 2, so 7 results on the busiest board
            // give a top of 12; it is set on round 1 and on the class.
            kl.getByNr(1).setTop(maxcnt * 2 - 2);
            kl.setTop(maxcnt * 2 - 2);
        }
    }

    /**
     * Adds one result to board bo from a TRAVELLER_LINE: pair numbers, round, contract text, NS
     * score, and matchpoints or IMPs by scoring type. When LIN_DATA exists for a played board, it
     * also adds the bidding rows with alerts and one play row per trick. match supplies pair
     * numbers when the line has none, and imp and impaway are stored only for team classes.
     */
    private void processTravellerLine(IKlasse kl, IBoard bo, Element line, Element match,
                                      double imp, Double impaway) {
        IBoardRes bres = bo.createBrdRes();
        // Without pair numbers on the line they come from the match, parsed as integers for pair
        // classes and mapped through RBPNrToPNr for team classes. Digits-only numbers on the line
        // are used directly, and other forms on the line are mapped through RBPNrToPNr.
        if (line.getChildText("NS_PAIR_NUMBER") == null) {
            bres.setPNrNO(kl.getType().isPair() ? Integer
                    .parseInt(match.getChildText(
                          "NS_PAIR_NUMBER")) : RBPNrToPNr.get(match.getChildText(
                          "NS_PAIR_NUMBER")).pnr, kl.getType()
                          .isPair() ? Integer.parseInt(match.getChildText(
                          "EW_PAIR_NUMBER")) : RBPNrToPNr.get(match.getChildText(
                          "EW_PAIR_NUMBER")).pnr);
        } else if (line.getChildText(
        		"NS_PAIR_NUMBER").matches("^\\d+$")) {
            bres.setPNrNO(Integer
                    .parseInt(line.getChildText("NS_PAIR_NUMBER")),
                    Integer.parseInt(line.getChildText(
                    		"EW_PAIR_NUMBER")));
        } else {
            // New butler IDs:
            bres.setPNrNO(RBPNrToPNr.get(line.getChildText(
                    "NS_PAIR_NUMBER")).pnr, RBPNrToPNr.get(line
                    .getChildText("EW_PAIR_NUMBER")).pnr);
        }
        // The round number is recorded only for pair classes and only when the match carries
        // ROUND_NUMBER.
        if (kl.getType().isPair() && (match != null)
              && (match.getChildText("ROUND_NUMBER") != null)) {
            bres.setRunde(Integer.parseInt(match.getChildText(
            		"ROUND_NUMBER")));
        }
        // A line without CONTRACT holds an artificial score. The score type becomes 7, and SCORE
        // must be A followed by two values, each 100 or two digits; the first is the NS score and
        // the second is kept as the split score. For example, A6040 gives 60 and 40, and A10000
        // gives 100 and 00.
        if (line.getChild("CONTRACT") == null) {
            bres.setScoretype(7);
            Pattern p = Pattern.compile(
            		"A(100|\\d{2})(100|\\d{2})");
            Matcher m = p.matcher(line.getChildText("SCORE"));
            m.find();
            bres.setScoreNS(Integer.parseInt(m
                  .group(1)));
            bres.setSplitScore(m.group(2));
            bres.setContract("");
            bres.setLead("");
        } else if (line.getChildText("CONTRACT")
                .equals("PASS")) {
            // A passed-out board gets the contract Pass and no lead; its score is handled below
            // like a played contract's.
            bres.setContract("Pass");
            bres.setLead("");
        } else {
            // The contract text is height, strain and an optional X or XX, such as 4SX; TRICKS
            // minus 6 is compared with the height to produce =, -n or +n.
            int contrheight = Integer.parseInt(line.getChildText(
                    "CONTRACT").substring(0, 1));
            int overtricks = Integer.parseInt(line.getChildText(
                    "TRICKS")) - 6;
            String contrdenom = line.getChildText("CONTRACT")
                    .substring(1);
            // No-trump becomes SA, and a suit is written as ! plus its letter; a double appends X
            // and a redouble XX after a space.
            if (contrdenom.startsWith("N")) {
                contrdenom = "SA"
                        + (contrdenom.contains("X") ? (" X"
                        + (contrdenom.contains("XX") ? "X" : ""))
                        : "");
            } else {
                contrdenom = "!"
                        + contrdenom.substring(0, 1)
                        + (contrdenom.contains("X") ? (" X"
                        + (contrdenom.contains("XX") ? "X" : ""))
                        : "");
            }
            String playedby = line.getChildText("PLAYED_BY");
            // Only E is rewritten, to O; other declarer letters are kept.
            if (playedby.equals("E")) {
                playedby = "O";
            }
            String contract = playedby + ": " + contrheight + " "
                    + contrdenom;
            // For example, 4SX by S with 9 tricks gives S: 4 !S X -1, and 3N by E with 10 tricks
            // gives O: 3 SA +1.
            if (contrheight == overtricks) {
                contract += " =";
            } else if (contrheight > overtricks) {
                contract += " -" + (contrheight - overtricks);
            } else if (contrheight < overtricks) {
                contract += " +" + (overtricks - contrheight);
            }
            bres.setContract(contract);
            bres.setLead("!" + line.getChildText("LEAD"));
        }

        // SCORE is parsed as an integer only while the score type is 0, which the artificial
        // branch avoids by setting 7.
        if (bres.getScoretype() == 0) {
            bres
                    .setScoreNS(Integer.parseInt(line.getChildText(
                            "SCORE")));
        }

        // CrossIMPs and Matchpunkte classes store the matching NS/EW pair of values as MP. Team
        // classes with other scoring store cross-IMPs when given, plus the board IMPs passed in.
        // The remaining pair classes store match points and then cross-IMPs, each only when
        // present.
        if (kl.getScoreart() == Scoreart.CrossIMPs) {
            bres.setMP(Double.parseDouble(line.getChildText(
                    "NS_CROSS_IMP_POINTS")), Double
                    .parseDouble(line.getChildText("EW_CROSS_IMP_POINTS")));
        } else if (kl.getScoreart() == Scoreart.Matchpunkte) {
            bres.setMP(Double.parseDouble(line.getChildText(
                    "NS_MATCH_POINTS")), Double
                    .parseDouble(line.getChildText("EW_MATCH_POINTS")));
        } else if (!kl.getType().isPair()) {
            if (line.getChildText("NS_CROSS_IMP_POINTS") != null) {
                bres.setMP(Double.parseDouble(line.getChildText(
                        "NS_CROSS_IMP_POINTS")), Double
                        .parseDouble(line.getChildText("EW_CROSS_IMP_POINTS")));
            }
            bres.setIMP(imp);
            bres.setIMPSplit(impaway);
        } else {
            if (line.getChild("NS_MATCH_POINTS") != null) {
                bres.setMP(Double.parseDouble(line.getChildText(
                        "NS_MATCH_POINTS")), Double
                        .parseDouble(line.getChildText(
                        		"EW_MATCH_POINTS")));
            }
            if (line.getChild("NS_CROSS_IMP_POINTS") != null)
            {
                bres.setMP(Double.parseDouble(line.getChildText(
                        "NS_CROSS_IMP_POINTS")), Double
                        .parseDouble(line.getChildText(
                        		"EW_CROSS_IMP_POINTS")));
            }
        }

        // Bidding and play are rebuilt only for played boards with LIN_DATA. Splitting with limit
        // 4 keeps everything after the third || in one piece, which holds the auction and, for
        // played deals, the cards after |pc|.
        if ((line.getChild("LIN_DATA") != null)
                && (bres.getScoretype() == 0)) {
            String bidplay_data = line.getChildText("LIN_DATA").split("\\|\\|", 4)[3];
            // With no |pc| marker no card was played, so four passes are written and no play rows
            // are added; columns start one after the dealer's index, as in the auction code below.
            if (bidplay_data.indexOf("|pc|") == -1) {
                // passed out: four passes, starting after the dealer column
                switch (bres.getDealer()) {
                    case 0:
                        bres.addBiddingRow("-;PASS;PASS;PASS", "", "",
                                "", "");
                        bres.addBiddingRow("PASS;;;", "", "", "", "");
                        break;
                    case 1:
                        bres.addBiddingRow("-;-;PASS;PASS", "", "",
                                "", "");
                        bres.addBiddingRow("PASS;PASS;;", "", "", "",
                                "");
                        break;
                    case 2:
                        bres.addBiddingRow("-;-;-;PASS", "", "", "",
                                "");
                        bres.addBiddingRow("PASS;PASS;PASS;", "",
                                "", "", "");
                        break;
                    case 3:
                        bres.addBiddingRow("PASS;PASS;PASS;PASS",
                                "", "", "", "");
                        break;
                    default:
                        break;
                }
                return;
            }
            String bidding_data = bidplay_data.substring(0,
                    bidplay_data.indexOf("|pc|"));
            // Tokens are read from index 5 in steps of two: a bid and then the next token. If that
            // token is an, the bid gets (A), the token after it is stored as its alert text, and
            // the extra step of two skips both. Splitting with -1 keeps empty trailing fields.
            List<String> bids = new ArrayList<>();
            String[] bidsplit = bidding_data.split("\\|", -1);
            HashMap<Integer, String> alerts = new HashMap<>();
            for (int i = 5; i < bidsplit.length - 1; i += 2) {
                bids.add(makeBid(bidsplit[i])
                        + (bidsplit[i + 1].equals("an") ? " (A)"
                        : ""));
                if (bidsplit[i + 1].equals("an")
                        && (i + 2 < bidsplit.length)) {
                    alerts.put(bids.size() - 1, bidsplit[i + 2]);
                    i += 2;
                }
            }

            // Makes the auction end with three passes: if the third-last entry is not a pass, one
            // PASS is appended, so 1!S, PASS, PASS becomes 1!S, PASS, PASS, PASS.
            if (!bids.get(
            		bids.size() - 3).startsWith("PASS")) {
                bids.add("PASS");
            }
            getBidContract(bids).equals(line
                  .getChildText("CONTRACT"));

            /* set bid alerts */
            int bidsindx = 0;
            int arrindx = 0;
            String[] tempbids = new String[4];
            // The first bid goes into the column after the dealer's index. Dealer 1 fills columns
            // 0 and 1 with - and starts in column 2, while dealer 3 starts at column 0 of an empty
            // row.
            if (bres.getDealer() != 3) {
                for (arrindx = 0; arrindx < bres.getDealer()
                      + 1; arrindx++) {
                    tempbids[arrindx] = "-";
                }
            }
            // Each pass of this loop writes one row of four columns. Alerts are URL-decoded as
            // UTF-8 and trimmed, and a short last row is padded with empty columns.
            while (bidsindx < bids.size()) {
                String[] curAlerts = { "", "", "", "" };
                for (; arrindx < 4 && bidsindx < bids.size(); arrindx++, bidsindx++) {
                    tempbids[arrindx] = bids.get(bidsindx);
                    if (alerts.containsKey(bidsindx)) {
                        try {
                            curAlerts[arrindx] = URLDecoder.decode(alerts.get(
                                            Integer.valueOf(bidsindx)),
                                    "UTF-8").trim();
                        } catch (UnsupportedEncodingException e) {
                            // this should not happen, but use platform-specific as fallback, if it
                            // does
                            curAlerts[arrindx] = URLDecoder.decode(alerts.get(Integer.valueOf(bidsindx)))
                                    .trim();
                        }
                        // strip leading asterisks from alerts of the form "*text [n:m]"
                        if (curAlerts[arrindx].matches("\\*.*\\s+\\[\\d+:\\d+\\]$")) {
                            curAlerts[arrindx] = curAlerts[arrindx].replaceAll("^\\*+", "")
                                    .trim();
                        }
                    }
                }
                if (arrindx < 4) {
                    for (; arrindx < 4; arrindx++) {
                        tempbids[arrindx] = "";
                    }
                }
                bres.addBiddingRow(String.join(";", tempbids),
                        curAlerts[0], curAlerts[1], curAlerts[2],
                        curAlerts[3]);
                arrindx = 0;
            }

            /* Add play data to BoardRes element */
            String[] card_data = bidplay_data.split(
                    "\\|pc\\||\\|mc\\|\\d");
            for (int i = 1; i < card_data.length - 1; i += 4) {
                String[] cur_cards = { "", "", "", "" };
                for (int c = 0; c < 4
                              && (c + i < card_data.length - 1); c++) {
                    // A card's column follows its holder's index in the deal: index 3 goes to
                    // column 0 and any other index i to column i + 1, so a card found in no hand
                    // (-1) also lands in column 0. The first card of a trick is tagged A as the
                    // lead, and each card is written as ! plus suit and rank.
                    cur_cards[getPosition(bo.getDists(),
                            card_data[c + i]) == 3 ? 0 : getPosition(
                            bo.getDists(), card_data[c + i]) + 1] = (c == 0 ? "A" : "") + "!" + card_data[c + i];
                }
                // setWinningCard rewrites the array in place, adding the W and A markers before
                // the row is stored.
                setWinningCard(bres, cur_cards);
                bres.addPlayRow(String.join(",", cur_cards), "");
            }
        }
    }

    /**
     * Rebuilds the final contract from the auction. It starts at the fourth-last entry, strips !
     * and (A), and walks back prepending every non-pass entry until the text is a level, a strain
     * and one to three X. For example, 2!H, X, XX, PASS, PASS, PASS gives XX, then XXX, then
     * 2HXXX, which is shortened to 2HXX; SA is turned into N.
     */
    private static String getBidContract(List<String> bids) {
        int bidIndx = bids.size() - 4;
        String lastbid = bids.get(bidIndx)
              .toUpperCase()
              .replaceAll("(?:!| \\(A\\))", "");
        while (!lastbid.matches("\\d(?:SA|[SHDC])(?:X{1,3})?")) {
            bidIndx--;
            if (!bids.get(bidIndx).startsWith("PASS")) {
                lastbid = bids.get(bidIndx)
                      .toUpperCase()
                      .replaceAll("(?:!| \\(A\\))", "") + lastbid;
            }
        }
        lastbid = lastbid.replaceAll("(\\d)SA", "$1N")
              .replace("XXX", "XX");

        return lastbid;
    }

    /**
     * Marks the trick winner with W and restores the lead marker A in cards. Trump is the first
     * letter after ! in the contract, so no-trump contracts, which have no !, have no trump. For
     * example, with spades as trump, !H2, A!HK, !S3, !HA makes !S3 the winner and gives !H2, A!HK,
     * W!S3, !HA.
     */
    private void setWinningCard(IBoardRes br, String[] cards) {
        String trump = br.getContract().contains("!") ? br.getContract().split("!")[1].substring(
        		0, 1) : "";
        String cardled = "";
        int highestcard;
        int leader = -1;

        // Returns at the first empty column, since the trick is incomplete; while scanning, the A
        // prefix is removed from the lead card so all four cards share the layout !, suit, rank.
        for (int i = 0; i < 4; i++) {
            // incomplete trick, nothing to mark:
            if (cards[i].isEmpty()) {
                return;
            }
            if (cards[i].startsWith("A")) {
                leader = i;
                cards[i] = cards[i].substring(1);
                cardled = cards[i];
            }
        }
        highestcard = leader;
        // A card beats the current best if it follows the led suit with a higher rank while the
        // best is not a trump, if it is a higher trump than a trump best, or if it is a trump
        // while the best is not.
        for (int i = 0; i < 4; i++) {
            if (cards[i].substring(1, 2)
                    .equals(cardled.substring(1, 2))
                    && !cards[highestcard].substring(1, 2)
                            .equals(trump) && (CARDS.indexOf
                    (cards[i].substring(2)) < CARDS
                    .indexOf(cards[highestcard].substring(2)))) {
                highestcard = i;
            }
            if (cards[i].substring(1, 2).equals(trump)
                    && (cards[highestcard].substring(1, 2)
                    .equals(trump))
                    && (CARDS.indexOf(cards[i].substring(2)) < CARDS
                    .indexOf(cards[highestcard].substring(2)))) {
                highestcard = i;
            }
            if (cards[i].substring(1, 2).equals(trump)
                    && !cards[highestcard].substring(1, 2)
                            .equals(trump)) {
                highestcard = i;
            }
        }
        // Set winning card
        cards[highestcard] = "W" + cards[highestcard];
        // Set leading card
        cards[leader] = "A" + cards[leader];
    }

    /**
     * Returns the index of the hand in dist that holds card, written as suit letter plus rank, by
     * searching that suit's part of each dot-separated hand, or -1 if no hand has it; an unknown
     * suit letter is searched as spades.
     */
    private static int getPosition(String[] dist, String card) {
        int suit = 0;

        switch (card.substring(0, 1)) {
            case "S":
                suit = 0;
                break;
            case "H":
                suit = 1;
                break;
            case "D":
                suit = 2;
                break;
            case "C":
                suit = 3;
                break;
            default:
                break;
        }

        card = card.substring(1);

        for (int i = 0; i < 4; i++) {
            if (dist[i].split("\\.")[suit].contains(card)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Turns a bid token into output notation: p is PASS, a level with N becomes the level plus SA,
     * d is X, and r or rd is XX. Anything else becomes the level, !, then the rest, so 4S becomes
     * 4!S.
     */
    private static String makeBid(String s) {
        if (s.equals("p")) {
            return "PASS";
        } else if (s.matches("\\dN")) {
            return s.substring(0, 1) + "SA";
        } else if (s.equals("d")) {
            return "X";
        } else if (s.equals("r")
                || s.equals("rd")) {
            return "XX";
        }
        return s.substring(0, 1) + "!" + s.substring(1);
    }

    /**
     * Converts one team MATCH in round ROUND_NUMBER + teamRndAdj, or round 1 when ROUND_NUMBER is
     * absent. A match without OPPOSING_TEAM becomes a bye penalty; any other match becomes an
     * IMatch with IMP totals, segments and two board results per board, one for the open line and
     * one for the closed line.
     */
    private void processMatch(IKlasse kl, Element match, Element section, int   teamRndAdj) {
        IDurchgang du = kl.getByNr(match
              .getChild("ROUND_NUMBER") != null ? Integer
                    .parseInt(match.getChildText(
                    "ROUND_NUMBER")) + teamRndAdj : 1);
        
        if (match.getChild("OPPOSING_TEAM") == null) { 
            // no opponent: treat as bye
            IPenalty pen = du.createPenalty();
            pen.setPNr(Integer.parseInt(match.getChildText(
                    "TEAM")));
            pen.setBye(Double.parseDouble(match.getChildText(
                    "TEAM_SCORE")));
            return;
        }
        
        // Matches are numbered from 0 in creation order within the round.
        IMatch m = du.createMatch(du.getMatches().size());
        m.setTeamNr(Integer
                .parseInt(match.getChildText("TEAM")),
                Integer.parseInt(match
                        .getChildText("OPPOSING_TEAM")));

        // The first two values from getIMPResult, home and visit, become the match IMP totals,
        // stored next to TEAM_SCORE and OPPOSING_TEAM_SCORE.
        double[] impresult = getIMPResult(match
              .getChildren("BOARD"));
        m.setIMP(impresult[0], impresult[1], Double
                .parseDouble(match.getChildText(
                        "TEAM_SCORE")), Double
                .parseDouble(match.getChildText(
                        "OPPOSING_TEAM_SCORE")));
        m.setAnzBoards(match.getChildren("BOARD")
                .size());
        ISegment s = null;
        List<Element> seg_boards = new ArrayList<>();
        
        // Boards without traveller lines are skipped. A new segment starts at the first board with
        // lines, and at any later board with two lines whose mapped pair numbers differ from the
        // current segment's; the finished segment first gets its board count, IMP totals and
        // Butler values.
        for (Element b_el: match
                .getChildren("BOARD")) {
            if (b_el.getChildren("TRAVELLER_LINE")
                    .size() == 0) {
                continue;
            }
            
            if ((s == null)
                    || (b_el.getChildren("TRAVELLER_LINE").size() > 1
                    && !segHasSamePairNrs(s, b_el))) {
                if (s != null) {
                    s.setAnzBoards(seg_boards.size());
                    double[] segImpRes = getIMPResult(seg_boards);
                    s.setIMP(segImpRes[0], segImpRes[1]);
                    // Butler values are passed as the open NS, closed EW, closed NS and open EW
                    // cross-IMP sums, in that order.
                    s.setButler(segImpRes[2], segImpRes[5],
                            segImpRes[4], segImpRes[3]);
                    seg_boards.clear();
                }
                
                s = m.createSegment();
                // With a single line, both lines' pair numbers and player positions come from that
                // same line.
                int closedIdx = b_el.getChildren("TRAVELLER_LINE").size() > 1 ? 1 : 0;
                s.setNr(m.getSegments().size());
                s.setBoard1(Integer.parseInt(b_el.getChild(
                        "BOARD_NUMBER").getText()));
                // Pair numbers are passed as open NS, closed EW, closed NS and open EW;
                // segHasSamePairNrs reads them back through getPNrHNS, getPNrHOW, getPNrVNS and
                // getPNrVOW in that order.
                s.setPNr(RBPNrToPNr.get(b_el
                                .getChildren(
                                        "TRAVELLER_LINE").get(0)
                                .getChildText("NS_PAIR_NUMBER")).pnr,
                        RBPNrToPNr.get(b_el.getChildren(
                                "TRAVELLER_LINE").get(closedIdx)
                                .getChildText(
                                        "EW_PAIR_NUMBER")).pnr,
                        RBPNrToPNr.get(b_el.getChildren(
                                "TRAVELLER_LINE").get(closedIdx)
                                .getChildText(
                                        "NS_PAIR_NUMBER")).pnr,
                        RBPNrToPNr.get(b_el.getChildren(
                                "TRAVELLER_LINE").get(0)
                                .getChildText(
                                		"EW_PAIR_NUMBER")).pnr);
                s.setOpenPlyPos(RBPNrToPNr.get(b_el
                                .getChildren(
                                        "TRAVELLER_LINE").get(0)
                                .getChildText("NS_PAIR_NUMBER")).pl1,
                        RBPNrToPNr.get(b_el.getChildren(
                                "TRAVELLER_LINE").get(0)
                                .getChildText(
                                        "EW_PAIR_NUMBER")).pl1,
                        RBPNrToPNr.get(b_el.getChildren(
                                "TRAVELLER_LINE").get(0)
                                .getChildText(
                                        "NS_PAIR_NUMBER")).pl2,
                        RBPNrToPNr.get(b_el.getChildren(
                                "TRAVELLER_LINE").get(0)
                                .getChildText(
                                		"EW_PAIR_NUMBER")).pl2);
                s.setClosedPlyPos(RBPNrToPNr.get(b_el
                                .getChildren(
                                        "TRAVELLER_LINE").get(closedIdx)
                                .getChildText(
                                        "NS_PAIR_NUMBER")).pl1,
                        RBPNrToPNr.get(b_el.getChildren(
                                "TRAVELLER_LINE").get(closedIdx)
                                .getChildText(
                                        "EW_PAIR_NUMBER")).pl1,
                        RBPNrToPNr.get(b_el.getChildren(
                                "TRAVELLER_LINE").get(closedIdx)
                                .getChildText(
                                        "NS_PAIR_NUMBER")).pl2,
                        RBPNrToPNr.get(b_el.getChildren(
                                "TRAVELLER_LINE").get(closedIdx)
                                .getChildText(
                                		"EW_PAIR_NUMBER")).pl2);
            }
            seg_boards.add(b_el);
            IBoard bo = du.getBoardByID(Integer
                    .parseInt(b_el.getChildText("BOARD_NUMBER")));
            
            Element open = null;
            Element closed = null;
            // Two lines are taken as open then closed; a single line counts as closed when its
            // DIRECTION is EW and as open otherwise.
            open = b_el.getChildren("TRAVELLER_LINE")
                  .get(0);
            if (b_el.getChildren("TRAVELLER_LINE")
                  .size() > 1) {
                closed = b_el.getChildren("TRAVELLER_LINE")
                      .get(1);
            } else if (open
                  .getChildText("DIRECTION")
                  .equals("EW")) {
                closed = open;
                open = null;
            }
            
            // Board IMPs come from IMPS, or else from TEAM_POINTS with OPPOSING_TEAM_POINTS as the
            // away value; impaway stays null when IMPS is given.
            double imps = b_el.getChildText("IMPS") != null ?
            		Double.parseDouble(b_el.getChildText(
                      "IMPS")) : Double.parseDouble(b_el.getChildText(
                      "TEAM_POINTS"));
            Double impaway = (b_el
                  .getChildText("IMPS") == null) ? Double
                    .parseDouble(b_el.getChildText(
                            "OPPOSING_TEAM_POINTS")) : null;
            
            // A side without a line still gets an empty result carrying the segment's pair
            // numbers, so each board gets two results from each match.
            if (open != null) {
                processTravellerLine(kl, bo, open, match, imps, impaway);
            } else {
                IBoardRes emptyRes = bo.createBrdRes();
                emptyRes.setPNrNO(s.getPNrHNS(), s.getPNrVOW());
            }
            if (closed != null) {
                processTravellerLine(kl, bo, closed, match, imps, impaway);
            } else {
                IBoardRes emptyRes = bo.createBrdRes();
                emptyRes.setPNrNO(s.getPNrVNS(), s.getPNrHOW());
            }
        }
        // The last open segment is closed the same way after the loop.
        if (s != null) {
            s.setAnzBoards(seg_boards.size());
            double[] segImpRes = getIMPResult(seg_boards);
            s.setIMP(segImpRes[0], segImpRes[1]);
            s.setButler(segImpRes[2], segImpRes[5], segImpRes[4],
                    segImpRes[3]);
            seg_boards.clear();
        }

        m.setAnzSegmente(m.getSegments().size());
    }

    /**
     * True when the two traveller lines of board_el have the same mapped pair numbers as segment
     * s; it reads line index 1, and processMatch calls it only for boards with more than one line.
     */
    private boolean segHasSamePairNrs(ISegment s,
                                      Element board_el) {
        if (s.getPNrHNS() != RBPNrToPNr
              .get(board_el.getChildren("TRAVELLER_LINE").get(0)
                    .getChildText("NS_PAIR_NUMBER")).pnr) {
            return false;
        }
        if (s.getPNrVOW() != RBPNrToPNr
              .get(board_el.getChildren("TRAVELLER_LINE").get(0)
                    .getChildText("EW_PAIR_NUMBER")).pnr) {
            return false;
        }
        if (s.getPNrVNS() != RBPNrToPNr
              .get(board_el.getChildren("TRAVELLER_LINE").get(1)
                    .getChildText("NS_PAIR_NUMBER")).pnr) {
            return false;
        }
        if (s.getPNrHOW() != RBPNrToPNr
              .get(board_el.getChildren("TRAVELLER_LINE").get(1)
                    .getChildText("EW_PAIR_NUMBER")).pnr) {
            return false;
        }
        return true;
    }

    /**
     * Adds the first TRAVELLER_LINE of each board of a pair MATCH to the board with the same
     * number in round du, skipping boards without a line. The match supplies pair numbers when the
     * line lacks them and sets the round on the result.
     */
    private void processSwissPairMatch(IKlasse kl, IDurchgang du, Element match, Element section) {
    	Element bresnode;
		for (Element b: match
                .getChildren("BOARD")) {
			IBoard bo = du.getBoardByID(Integer.parseInt(
					b.getChildText("BOARD_NUMBER")));
		
			bresnode = b.getChild("TRAVELLER_LINE");
            
            if (bresnode != null) processTravellerLine(kl, bo, bresnode, match, -1, null);
			
    	}
    }
    
    /**
     * Sums a list of BOARD elements into home, visit, open NS, open EW, closed NS and closed EW,
     * skipping boards without traveller lines. IMPS above 0 add to home and other IMPS are negated
     * into visit, so -5 adds 5 and 0 adds nothing; without IMPS, TEAM_POINTS and
     * OPPOSING_TEAM_POINTS are added as they are.
     */
    private double[] getIMPResult(List<Element> boards) {
    	double home = 0;
    	double visit = 0;
        
    	double openns = 0, openow = 0, closedns = 0, closedow = 0;
        for (Element b: boards) {
        	if (b.getChild("TRAVELLER_LINE") == null) continue;
        	if (b.getChildText("IMPS") == null) {
        		home += Double.parseDouble(
                        b.getChildText("TEAM_POINTS"));
                visit += Double.parseDouble(
                        b.getChildText("OPPOSING_TEAM_POINTS"));
        	} else {
        		if (Double.parseDouble(b.getChildText(
                        "IMPS")) > 0) {
                    home += Double.parseDouble(
                            b.getChildText(
                                    "IMPS"));
                } else {
                    visit -= Double.parseDouble(
                            b.getChildText(
                                    "IMPS"));
                }
        	}

            // Handle traveller lines
        	Element open = null;
            Element closed = null;
            // Open and closed lines are chosen as in processMatch, and only lines with cross-IMP
            // values contribute to the last four sums.
            open = b.getChildren("TRAVELLER_LINE")
                  .get(0);
            if (b.getChildren("TRAVELLER_LINE")
                  .size() > 1) {
                closed = b.getChildren("TRAVELLER_LINE")
                      .get(1);
            } else if (open
                  .getChildText("DIRECTION")
                  .equals("EW")) {
                closed = open;
                open = null;
            }
            
            if (open != null && open.getChildText(
            		"NS_CROSS_IMP_POINTS") != null) {
                openns += Double.parseDouble(open
                      .getChildText("NS_CROSS_IMP_POINTS"));
                openow += Double.parseDouble(open
                      .getChildText("EW_CROSS_IMP_POINTS"));
            }
            
            if (closed != null && closed.getChildText(
            		"NS_CROSS_IMP_POINTS") != null) {
                closedns += Double.parseDouble(closed
                      .getChildText("NS_CROSS_IMP_POINTS"));
                closedow += Double.parseDouble(closed
                      .getChildText("EW_CROSS_IMP_POINTS"));
            }
        }
        
        return new double[] { home, visit, openns, openow, closedns, closedow };
    }

    /*
     * Takes as input a string of the form "a:b" or "a-b-c" and
     * converts it into a single pair number; -1 if neither form matches.
     */
    private int convertTeamPairNr(String nr) {
        // RealBridge form: digits:digits
        Pattern realbridge = Pattern.compile("(\\d+):(\\d+)");
        // Both patterns use find, so they also match inside longer text, and the colon form is
        // tried first. For example, 3:2 gives 302 and 3-1-2 gives 312; processTeam relates a
        // Butler result to its team by start number / 100.
        Matcher m = realbridge.matcher(nr);
        if (m.find()) {
            return 100 * Integer.parseInt(m.group(1)) + Integer.parseInt(m
                    .group(2));
        }
        Pattern usebio = Pattern.compile("(\\d+)-(\\d+)-(\\d+)");
        m = usebio.matcher(nr);
        if (m.find()) {
            return 100 * Integer.parseInt(m.group(1)) + 10 * Integer
                  .parseInt(m.group(2)) + Integer.parseInt(m
                          .group(3));
        }
        return -1;
    }

    /**
     * Index of the first player whose name equals name, or -1 when there is none.
     */
    private static int isInPlayerArray(List<Teilnehmer> tu, String name) {
        for (int i = 0; i < tu.size(); i++) {
            if (name.equals(tu.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads one TEAM participant. It creates the team on first sight, registers each pair in
     * RBPNrToPNr, builds or merges Butler results, and stores the team's standing. zwResNr 1
     * stores a round 1 result, larger values an intermediate standing for that round, and 0 or
     * less the final result; Butler results are only created for 0 or less.
     */
    private void processTeam(Element team, Element section, IKlasse kl, boolean hasButler,
                             int zwResNr) {
        IUplTeilnehmerUnit tu = kl.getByStartNr(Integer.parseInt(team
              .getAttributeValue("TEAM_ID")));

        if (tu == null) {
            // New team: create it together with its name
            tu = kl.createTUnit(Integer.parseInt(team
                  .getAttributeValue("TEAM_ID")));
            // The team name is set only when the team is created, so later files keep the first
            // name.
            tu.setTeamname(team.getAttributeValue("TEAM_NAME"));
        }
        
        NextPair: for (Element pair: team
              .getChildren("PAIR")) {
            // PAIR elements without children are ignored.
            if (pair.getChildren().size() == 0) {
                continue;
            }
            // An unknown pair number may belong to players who already hold a Butler result under
            // another pair number. Their 1-based positions are collected as digits; a player not
            // yet in the team contributes 0 and is then added to the team.
            if (!RBPNrToPNr.containsKey(pair.getChildText(
                  "PAIR_NUMBER"))) {
                // If pair could not be found, try looking for butler information:
                String ply_indices = "";
                // Merge into an existing Butler result of the same players
                for (int i = 0; i < pair
                      .getChildren("PLAYER").size(); i++) {
                    ply_indices += isInPlayerArray(tu.getSpieler(), pair
                          .getChildren("PLAYER").get(i)
                          .getChildText("PLAYER_NAME")) + 1;
                    if (isInPlayerArray(tu.getSpieler(), pair
                          .getChildren("PLAYER").get(i)
                          .getChildText("PLAYER_NAME")) == -1) {
                        tu.addSpieler(pair
                              .getChildren("PLAYER").get(i)
                              .getChildText("PLAYER_NAME"), "0", true);
                    }
                }
                // The sorted digits are compared with each Butler result of this team, meaning
                // start number / 100 equals the team number, whose player string sorts to the same
                // digits. On a match, boards and IMPs are added, the average is recomputed, and
                // the pair number is mapped to that result.
                if (!ply_indices.contains("-")) {
                    List<ITurnierRes> butlers = kl.getButler();
                    char[] newplayer = ply_indices.toCharArray();
                    Arrays.sort(newplayer);
                    for (int i = 0; i < butlers.size(); i++) {
                        if ((butlers.get(i).getStNr() / 100 == tu.getStartnr())
                                && (Arrays.equals(retSort(butlers.get(i)
                                .getSpieler().toCharArray()),
                                        newplayer))) {
                            ITurnierRes butlerRes = butlers.get(i);
                            butlerRes.setIMPAwayBoards((int) butlerRes
                                    .getIMPAwayBoards()
                                    + Integer.parseInt(pair
                                    .getChildText("BOARDS_PLAYED")));
                            butlerRes.setPunkte(butlerRes
                                  .getPunkteVal() + Double
                                    .parseDouble(pair.getChildText(
                                            "PAIR_IMPS")));
                            // For example, 12 IMPs over 8 boards plus 6 IMPs over 4 boards give 18
                            // / 12 = 1.5. The division rounds to 6 places, half up, and zero
                            // boards throws ArithmeticException.
                            butlerRes.setProzent(BigDecimal
                                    .valueOf(
                                            butlerRes
                                                    .getPunkteVal())
                                    .divide(BigDecimal.valueOf(
                                            butlerRes
                                                    .getIMPAwayBoards()),
                                            6, RoundingMode.HALF_UP)
                                    .doubleValue());
                            RBPNrToPNr.put(pair.getChildText(
                                    "PAIR_NUMBER"), new MinPair(
                                            butlerRes.getStNr(),
                                            Integer.parseInt(ply_indices
                                                    .toCharArray()[0]
                                                                    + ""),
                                            Integer.parseInt(ply_indices
                                                    .toCharArray()[1]
                                                                    + "")));
                            // A merged pair gets no new Butler result.
                            continue NextPair;
                        }
                    }
                }
            }
            // The start number comes from convertTeamPairNr, and players are found by name; a pair
            // with one player uses the same position twice. The first mapping stored for a pair
            // number is kept.
            int pnr = convertTeamPairNr(pair.getChildText(
            		"PAIR_NUMBER"));
            int ply1 = isInPlayerArray(tu.getSpieler(), pair
                  .getChildren("PLAYER").get(0)
                  .getChildText("PLAYER_NAME")) + 1;
            int ply2 = (pair.getChildren("PLAYER")
                  .size() > 1) ? (isInPlayerArray(tu.getSpieler(), pair
                          .getChildren("PLAYER").get(1)
                          .getChildText("PLAYER_NAME"))
                                  + 1) : ply1;
            if (!RBPNrToPNr.containsKey(pair.getChildText(
            		"PAIR_NUMBER"))) {
                RBPNrToPNr.put(pair.getChildText(
                        "PAIR_NUMBER"), new MinPair(pnr, ply1, ply2));
            }
            // Each new Butler result stores PAIR_IMPS, BOARDS_PLAYED and their quotient to 6
            // decimals.
            if ((zwResNr <= 0) && hasButler) {
                ITurnierRes butler = kl.createButlerRes();
                butler.setStNr(pnr);
                butler.setPunkte(Double.parseDouble(pair.getChildText(
                        "PAIR_IMPS")));
                butler.setIMPAwayBoards(Double.parseDouble(pair
                      .getChildText("BOARDS_PLAYED")));
                butler.setProzent(BigDecimal.valueOf(
                        butler.getPunkteVal()).divide(BigDecimal
                              .valueOf(butler.getIMPAwayBoards()),
                        6, RoundingMode.HALF_UP).doubleValue());
                butler.setSpieler(new int[] { ply1, ply2 });
            }
        }
        
        ITurnierRes res;
        if (zwResNr == 1) {
            res = kl.getByNr(1).createDuRes();
        } else if (zwResNr > 1) {
            res = kl.getByNr(zwResNr).createZwStand();
        } else {
            res = kl.createFinRes();
        }
        res.setStNr(tu.getStartnr());

        // All team players, numbered 1 to n, are listed in the standing.
        int[] spieler = new int[tu.getAnzSpieler()];
        for (int i = 0; i < spieler.length; i++) {
            spieler[i] = i + 1;
        }
        res.setSpieler(spieler);
        // A PLACE containing = is a tie. The count starts at -1 to exclude the team itself and
        // adds every participant with the same PLACE text, so 3= shared by three teams gives rank
        // 3 with 2.
        if (team.getChildText("PLACE").contains("=")) {
            int sharedplaces = -1;
            for (Element oplaces: section
                  .getChild("PARTICIPANTS")
                  .getChildren()) {
                if (team
                      .getChildText("PLACE")
                      .equals(oplaces
                            .getChildText("PLACE"))) {
                    sharedplaces++;
                }
            }
            res.setRang(Integer.parseInt(team
                  .getChildText("PLACE").replace("=", "")),
                    sharedplaces);
        } else {
            res.setRang(Integer.parseInt(team
                  .getChildText("PLACE")), 0);
        }
        // CARRY_FORWARD, when present, is added to TOTAL_SCORE.
        if (team.getChild("CARRY_FORWARD") != null) {
            res.setPunkte(Double.parseDouble(team.getChildText(
                    "CARRY_FORWARD"))
                    + Double.parseDouble(team.getChildText(
                    "TOTAL_SCORE")));
        } else {
            res.setPunkte(Double.parseDouble(team.getChildText(
                    "TOTAL_SCORE")));
        }

        // IMPs won go into the percentage field and IMPs lost into the away-boards field.
        double[] impstats = getTeamIMPStats(section.getChildren(
                "MATCH"), String.valueOf(tu.getStartnr()));
        res.setProzent(impstats[0]);
        res.setIMPAwayBoards(impstats[1]);
    }

    /**
     * Reads one pair participant into a round result, an intermediate standing or the final
     * result, chosen by zwResNr as in processTeam; players are added only when the pair is
     * created.
     */
    private void processPair(Element e, Element section, IKlasse kl, int zwResNr) {
        IUplTeilnehmerUnit tu = kl.getByStartNr(Integer.parseInt(e
              .getChildText("PAIR_NUMBER")));
        if (tu == null) // new pair: create it with its players
        {
            tu = kl.createTUnit(Integer.parseInt(e.getChildText(
                    "PAIR_NUMBER")));
            for (Element p: e.getChildren("PLAYER")) {
                tu.addSpieler(p.getChildText("PLAYER_NAME"), "0", true);
            }
        }

        ITurnierRes res;
        if (zwResNr == 1) {
            res = kl.getByNr(1).createDuRes();
        } else if (zwResNr > 1) {
            res = kl.getByNr(zwResNr).createZwStand();
        } else {
            res = kl.createFinRes();
        }
        res.setStNr(tu.getStartnr());
        int[] spieler = new int[tu.getAnzSpieler()];
        for (int i = 0; i < spieler.length; i++) {
            spieler[i] = i + 1;
        }
        res.setSpieler(spieler);
        // Tied places count only participants with the same PLACE text and, when this pair has a
        // DIRECTION, the same direction, so NS and EW lines are ranked apart.
        if (e.getChildText("PLACE").contains("=")) {
            int sharedplaces = -1;
            for (Element oplaces: section
                  .getChild("PARTICIPANTS")
                  .getChildren()) {
                // places must match, but if a direction specified, must match as well
                if (((e.getChildText(
                        "DIRECTION") != null) && !e
                        .getChildText("DIRECTION")
                        .equals(oplaces.getChildText(
                                "DIRECTION"))) || !e.getChildText(
                        "PLACE").equals(oplaces.getChildText(
                        "PLACE"))) {
                    continue;
                }
                sharedplaces++;
            }
            res.setRang(Integer.parseInt(e.getChildText(
                    "PLACE").replace("=", "")), sharedplaces);
        } else {
            res.setRang(Integer
                    .parseInt(e.getChildText("PLACE")), 0);
        }
        if (e.getChild("DIRECTION") != null) {
            res.setBezeichnung(e.getChildText("DIRECTION"));
        }
        // Cross-IMP and Butler scoring store TOTAL_SCORE and its average per board. Matchpunkte
        // sums the pair's board matchpoints over all rounds and takes PERCENTAGE as given. SP20
        // stores TOTAL_SCORE and puts the summed board matchpoints in the percentage field. Other
        // scoring types leave points and percentage untouched.
        if ((kl.getScoreart() == Scoreart.CrossIMPs)
                || (kl.getScoreart() == Scoreart.Butler)) {
            res.setPunkte(Double.parseDouble(e.getChildText(
                    "TOTAL_SCORE")));
            res.setIMPAwayBoards(Double.parseDouble(e
                  .getChildText("BOARDS_PLAYED")));
            res.setProzent(BigDecimal.valueOf(res.getPunkteVal())
                    .divide(BigDecimal.valueOf(res
                            .getIMPAwayBoards()), 6,
                            RoundingMode.HALF_UP).doubleValue());
        } else if (kl.getScoreart() == Scoreart.Matchpunkte) {
            res.setPunkte(0);
            for (IDurchgang d : kl.getDurchgaenge()) {
                res.setPunkte(res.getPunkteVal()
                        + collectMP(res.getStNr(), d
                        .getBoards()));
            }
            res.setProzent(Double.parseDouble(e.getChildText(
            		"PERCENTAGE")));
        } else if (kl.getScoreart() == Scoreart.SP20) {
            res.setPunkte(Double.parseDouble(e.getChildText(
            		"TOTAL_SCORE")));
            res.setProzent(0);
            for (IDurchgang d : kl.getDurchgaenge()) {
                res.setProzent(res.getProzentVal()
                        + collectMP(res.getStNr(), d
                        .getBoards()));
            }
        }
    }

    /**
     * True as soon as any PAIR in any TEAM has a PAIR_IMPS child.
     */
    private boolean hasButlerScores(List<Element> teams) {
        for (Element t: teams) {
            for (Element p: t.getChildren("PAIR")) {
                if (p.getChild("PAIR_IMPS") != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sums IMPs won and lost for team pnr over the matches it played as TEAM or OPPOSING_TEAM.
     * Board IMPS are seen from the TEAM side: as TEAM a positive value counts as won, as
     * OPPOSING_TEAM a negative one does, so -7 adds 7 won for the opposing team.
     */
    private double[] getTeamIMPStats(List<Element> matches, String pnr) {
        double imps = 0;
        double impsaway = 0;

        double b_imps;
        
        for (Element m: matches) {
        	if (!m.getChildText("TEAM").equals(pnr) &&
        			(m.getChild("OPPOSING_TEAM") == null ||
        					!m.getChildText("OPPOSING_TEAM").equals(pnr))) continue;
        	boolean ns = m.getChildText("TEAM").equals(pnr);
            for (Element b: m.getChildren("BOARD")) {
                // A board without IMPS makes the match totals count instead, taken from this
                // team's side, and stops reading that match's boards.
                if (b.getChildText("IMPS") == null) {
                    // No board IMPs: take the match scores instead
                    if (ns) {
                        imps += Double.parseDouble(m
                              .getChildText("TEAM_SCORE"));
                        impsaway += Double.parseDouble(m
                              .getChildText("OPPOSING_TEAM_SCORE"));
                    } else {
                        impsaway += Double.parseDouble(m
                              .getChildText("TEAM_SCORE"));
                        imps += Double.parseDouble(m
                              .getChildText("OPPOSING_TEAM_SCORE"));
                    }
                    break;
                }
                b_imps = Double.parseDouble(b.getChildText(
                		"IMPS"));
                if (ns && (b_imps > 0) || (!ns && (b_imps < 0))) {
                    imps += Math.abs(b_imps);
                } else {
                    impsaway += Math.abs(b_imps);
                }
            }
        }
        return new double[] { imps, impsaway };
    }
    
    /**
     * Sorts the given array in place and returns that same array.
     */
    private char[] retSort(char[] input) { Arrays.sort(input); return input; }

    /**
     * Adds, per board, the matchpoints of the first result where pnr sits in any seat: N or S
     * takes the NS value, and O or W the EW value. Boards without pnr add nothing.
     */
    private double collectMP(int pnr, List<IBoard> boards) {
        double mp = 0;
        for (IBoard b: boards) {
            // only the first result of the pair on each board counts
            for (IBoardRes bres: b.getBoardRes()) {
                if (bres.getPNrN() == pnr) {
                    mp += bres.getMPNS();
                    break;
                } else if (bres.getPNrO() == pnr) {
                    mp += bres.getMPOW();
                    break;
                } else if (bres.getPNrS() == pnr) {
                    mp += bres.getMPNS();
                    break;
                } else if (bres.getPNrW() == pnr) {
                    mp += bres.getMPOW();
                    break;
                }
            }
        }
        return mp;
    }

    /**
     * Maps a board number to a code from 0 to 3 by its position in a 16-board cycle, (number - 1)
     * mod 16. Board 2 gives 1, board 3 gives 2 and board 4 gives 3, and board 17 starts again at
     * 0.
     */
    private static byte getVulByBoardNr(String b) {
        int bnr = (Integer
              .parseInt(b) - 1) % 16;
        switch (bnr) {
            case 1:
            case 4:
            case 11:
            case 14:
                return 1;
            case 2:
            case 5:
            case 8:
            case 15:
                return 2;
            case 3:
            case 6:
            case 9:
            case 12:
                return 3;
            default:
                return 0;
        }
    }
    
    /**
     * Chooses the ScoringType from EVENT_TYPE and the scoring-method children. MP_PAIRS and the
     * cross-IMP and Butler pair types return at once. Team and KO events use MATCH_SCORING_METHOD,
     * or SCORING_METHOD when it is missing, giving TeamIMPs, BaMatch or TeamSP20. All other events
     * use MATCH_SCORING_METHOD if present, else BOARD_SCORING_METHOD, with Matchpunkte for unknown
     * values.
     */
    private static ScoringType getScoringTypeFromElement(Element event) {
    	Art art;
    	switch (event.getAttributeValue("EVENT_TYPE")) {
        case "PAIRS":
        case "SWISS_PAIRS":
        	art = Art.HowellPaar;
        	break;
        case "TEAMS":
        case "TEAMS_OF_FOUR":
        case "SWISS_TEAMS":
        	art = Art.Team;
        	break;
        case "MP_PAIRS":
        	return new ScoringType(Art.HowellPaar, Scoreart.Matchpunkte);
        case "KO":
        	art = Art.PokalKO;
        	break;
        case "INDIVIDUAL":
        	art = Art.Individual;
        	break;    
        case "SWISS_PAIRS_CROSS_IMPS":
        case "CROSS_IMP":
        case "SWISS_PAIRS_BUTLER_IMPS" :
        case "BUTLER_PAIRS":
        	return new ScoringType(Art.HowellPaar, Scoreart.Butler);
        default:
        	// Unknown event types are treated as pairs.
        	art = Art.HowellPaar;
        }
        
    	if (art == Art.Team || art == Art.PokalKO) {
    		// Match scoring method
    		String scoringMethod = event.getChildText("MATCH_SCORING_METHOD");
    		if (scoringMethod == null) scoringMethod = event.getChildText("SCORING_METHOD");

    		switch (scoringMethod) {
    		case "IMPS":
    			return new ScoringType(art, Scoreart.TeamIMPs);
    		case "BOARD_A_MATCH":
    		case "BAM":
    		case "PAB":
    			return new ScoringType(art, Scoreart.BaMatch);
    		case "VPS":
    		default:
    		}
    		return new ScoringType(art, Scoreart.TeamSP20);
    	}

    	// Scoring method within pairs sections
    	if (event.getChild("MATCH_SCORING_METHOD") != null) {
    		switch (event.getChildText("MATCH_SCORING_METHOD")) {
    		case "VPS":
    			return new ScoringType(art, Scoreart.SP20);
    		case "IMPS":
    		case "CROSS_IMPS":
    			return new ScoringType(art, Scoreart.CrossIMPs);
    		case "BUTLER":
    			return new ScoringType(art, Scoreart.Butler);
    		case "MATCHPOINTS":
    		case "MATCH_POINTS":
    		default:
    		}
    		return new ScoringType(art, Scoreart.Matchpunkte);
    	}

    	switch (event.getChildText("BOARD_SCORING_METHOD")) {
    	case "CROSS_IMPS":
    		return new ScoringType(art, Scoreart.CrossIMPs);
    	case "BUTLER":
    		return new ScoringType(art, Scoreart.Butler);
    	case "PATTON":
    		return new ScoringType(art, Scoreart.Patton);
    	case "MATCHPOINTS":
    	case "MATCH_POINTS":
    	default:
    	}
    	return new ScoringType(art, Scoreart.Matchpunkte);
    }

    /**
     * Maps EVENT_TYPE to pair, individual or team; unknown types count as pairs.
     */
    private static MinTur.Art getArtFromString(String artString) {
        switch (artString) {
            case "BUTLER_PAIRS":
            case "SWISS_PAIRS_BUTLER_IMPS":
            case "CROSS_IMP":
            case "SWISS_PAIRS_CROSS_IMPS":
            case "PAIRS":
            case "SWISS_PAIRS":
            case "MP_PAIRS":
                return MinTur.Art.PAAR;
            case "INDIVIDUAL":
                return MinTur.Art.INDIVIDUAL;
            case "KO":
            case "TEAMS":
            case "SWISS_TEAMS":
            case "TEAMS_OF_FOUR":
                return MinTur.Art.TEAM;
            default:
                return MinTur.Art.PAAR;
        }
    }
}
