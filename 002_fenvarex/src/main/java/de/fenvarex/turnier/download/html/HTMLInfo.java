/*
 * Builds one HTML page for a tournament class view. Callers set the body markup and bodyclass,
 * then call add* methods. Each one appends JavaScript source to script, or registers a named
 * helper in functions, and raises loadjquery when the emitted code uses $. completeHTML reads all
 * this state and assembles the page for a target interface, inlining or linking the CSS and
 * scripts. Helpers kept in functions, and methods guarded by a boolean flag, are emitted once
 * however often they are requested; the other add* methods append their code again on every call.
 * Many add* methods first register the helpers their emitted code calls, such as ismobile,
 * makesymbols or cardsfill.
 */
package de.fenvarex.turnier.download.html;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.download.Board;
import de.fenvarex.turnier.download.Boardergebnis;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Durchgang;
import de.fenvarex.turnier.download.Klasse;
import de.fenvarex.turnier.download.Match;
import de.fenvarex.turnier.download.MicroTUnit;
import de.fenvarex.turnier.download.Segment;
import de.fenvarex.turnier.download.TeilnehmerUnit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HTMLInfo {
	/**
	 * Body markup. completeHTML passes it through ReplaceSigns, so "!S", "!H", "!D" and "!C"
	 * (either case) become suit symbols.
	 */
	String html = "";
	/**
	 * When empty, the body gets an empty class and the content div falls back to "contdefault";
	 * otherwise both carry this value.
	 */
	String bodyclass = "";
	/**
	 * Raw markup written at the end of head, after all stylesheets and script elements, so it can
	 * override them.
	 */
	StringBuilder head = new StringBuilder();
	/**
	 * Inline JavaScript, written inside the single inline script element after every helper from
	 * functions.
	 */
	StringBuilder script = new StringBuilder();
	/**
	 * When non-null, completeHTML appends a showBidPlayValued(...) call with this text as its
	 * argument list, so the text must be valid JavaScript arguments.
	 */
	StringBuilder bidplayparam = null;
	public boolean Shouldload = true;
	/**
	 * When true, completeHTML adds an uploader/club/score-time/program footer that dereferences
	 * downloadTurnier and kte, so both must be set.
	 */
	public boolean footer = true;
	/**
	 * Raised by add* methods whose emitted script uses jQuery. For NORMAL, iOS and Android it
	 * decides whether jQuery is loaded; AirPlay loads it regardless.
	 */
	boolean loadjquery = false;
	Klasse kte;
	DownloadTurnier downloadTurnier;
	/**
	 * Helper functions keyed by JavaScript function name, so each is emitted once. completeHTML
	 * writes the values in HashMap order, which is harmless for function declarations because
	 * JavaScript hoists them.
	 */
	private Map<String, String> functions = new HashMap<String, String>();
	/**
	 * Guard making addGetDiagram emit GetDist, GetBoardTbl and getDD only once; the showtricks
	 * value of the first call is the one baked in.
	 */
	private boolean getdia = false;
	/**
	 * Guard for addGetBrdZttlDiaTTip; it is only raised once a board with an initial deal was
	 * seen.
	 */
	private boolean brddiattip = false;
	/**
	 * Guard for addGetBrdZttlTTip.
	 */
	private boolean brdplttip = false;
	/**
	 * Guard for addHoverTeam, which appends to script and so cannot use the functions map check.
	 */
	private boolean hoverteam = false;
	/**
	 * Set by addBidPlay; tells completeHTML to link bid_play.js and bid_play.css for every target
	 * except Website.
	 */
	private boolean bidplay = false;

	/**
	 * The body stays empty and the add* methods fill script. kte and downloadTurnier are needed by
	 * the footer.
	 */
	public HTMLInfo(DownloadTurnier t, Klasse k) {
		kte = k;
		downloadTurnier = t;
	}

	/**
	 * Leaves downloadTurnier and kte null, so footer must be set false before completeHTML is
	 * called.
	 */
	public HTMLInfo(boolean load) {
		this.Shouldload = load;
	}

	public HTMLInfo(String _html, DownloadTurnier t, Klasse k) {
		kte = k;
		downloadTurnier = t;
		html = _html;
	}

	/**
	 * Note the argument order: the script text comes before the body markup.
	 */
	public HTMLInfo(String _script, String _html, DownloadTurnier t, Klasse k) {
		script.append(_script);
		html = _html;
		kte = k;
		downloadTurnier = t;
	}

	/**
	 * Argument order is head, body, script; unlike the four-argument form, the script comes last.
	 */
	public HTMLInfo(String _head, String _html, String _script, DownloadTurnier t, Klasse k) {
		script.append(_script);
		html = _html;
		head.append(_head);
		kte = k;
		downloadTurnier = t;
	}

	/**
	 * Replaces any earlier value. The text is used verbatim inside the showBidPlayValued(...) call
	 * that completeHTML emits after the body.
	 */
	public void setBidPlayStart(String paramstr) {
		bidplayparam = new StringBuilder(paramstr);
	}

	/**
	 * For Website it returns only the converted body plus the optional footer, with no document
	 * wrapper, CSS or scripts. For other targets it returns a full document whose asset URLs are
	 * prefixed with base; with base "assets/" and Android, for example, the layout link becomes
	 * "assets/css/layout.css". A null textsize leaves the root font size alone.
	 */
	public String completeHTML(DBVClient.Interface target, String base, Double textsize) {

		if (target == DBVClient.Interface.Website) {
			return ReplaceSigns(html) + (footer
							? "<div class='footer fonts'><div>Hochgeladen von " + downloadTurnier.getUploader()
							+ "</div><div>Club: " + downloadTurnier.getClubname() + "</div><div>Scorezeit: "
							+ (kte.Scorezeit != null ? kte.getReadableScorezeit() : downloadTurnier.getDatum())
							+ "</div>"
							+ "<div>Scoreprogramm: " + kte.Program + "</div></div>"
							: "");
		}
		// Styles, jQuery (helpscript) and platform or bid-play scripts (extrascript) are gathered
		// separately, so they can be emitted in a fixed order: styles, jQuery, inline script,
		// extra scripts, head.
		StringBuilder css = new StringBuilder();
		StringBuilder extrascript = new StringBuilder();
		StringBuilder helpscript = new StringBuilder();
		StringBuilder hashScript = new StringBuilder();
		// Registered helpers go ahead of the appended script text inside the same inline element.
		for (String s : functions.values()) hashScript.append(s);
		switch (target) {
			// NORMAL inlines the stylesheets, and jQuery if needed, read through
			// HTMLParser.getFromFile, so only the bid-play assets depend on base.
			case NORMAL:
				css.append("<style>").append(HTMLParser.getFromFile("stdlayout.css"));
				css.append(HTMLParser.getFromFile("css/layout.css"));
				css.append(HTMLParser.getFromFile("css/intermediate.css"));
				css.append(HTMLParser.getFromFile("css/mobile-style.css"));
				css.append(HTMLParser.getFromFile("css/print.css"));
				css.append(HTMLParser.getFromFile("css/country.css"));
				css.append(HTMLParser.getFromFile("css/country_path.css")).append("</style>");
				if (loadjquery) helpscript.append("<script type=\"text/javascript\">").append(HTMLParser.getFromFile("jquery.txt")).append("</script>");
				if (bidplay) {
					extrascript.append("<script type='text/javascript' src='").append(base).append("bid_play.js'>").append("</script>");
					css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("bid_play.css'>");
				}
				break;
			// iOS links its files directly under base, with no css/ or js/ subfolder.
			case iOS:
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("iOS.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("layout.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("intermediate.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("mobile-style.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("print.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("country.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("country_path_iOS.css'>");
				if (loadjquery) helpscript.append("<script type='text/javascript' src='").append(base).append("jquery.js").append("'></script>");
				extrascript.append("<script type='text/javascript' src='").append(base).append("iOSScript.js").append("'></script>");
				if (bidplay) {
					extrascript.append("<script type='text/javascript' src='").append(base).append("bid_play.js'>").append("</script>");
					css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("bid_play.css'>");
				}
				break;
			// Android uses css/ and js/ subfolders under base, and its own Android.css and
			// country_path_Android.css.
			case Android:
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/Android.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/layout.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/intermediate.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/mobile-style.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/print.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/country.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/country_path_Android.css'>");
				if (loadjquery) helpscript.append("<script type='text/javascript' src='").append(base).append("js/jquery.js").append("'></script>");
				extrascript.append("<script type='text/javascript' src='").append(base).append("js/AndroidScript.js").append("'></script>");
				if (bidplay) {
					extrascript.append("<script type='text/javascript' src='").append(base).append("js/bid_play.js'>").append("</script>");
					css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/bid_play.css'>");
				}
				break;
			// Same assets as iOS plus autoscroll.js, and jQuery is linked even when loadjquery is
			// false.
			case AirPlay:
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("iOS.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("layout.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("intermediate.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("mobile-style.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("print.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("country.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("country_path_iOS.css'>");
				helpscript.append("<script type='text/javascript' src='").append(base).append("jquery.js").append("'></script>");
				extrascript.append("<script type='text/javascript' src='").append(base).append("iOSScript.js").append("'></script>");
				extrascript.append("<script type='text/javascript' src='").append(base).append("autoscroll.js").append("'></script>");
				if (bidplay) {
					extrascript.append("<script type='text/javascript' src='").append(base).append("bid_play.js'>").append("</script>");
					css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("bid_play.css'>");
				}
				break;
		}

		// NORMAL leaves the class attribute empty; iOS and AirPlay share "ios app".
		StringBuilder ret = new StringBuilder("<!DOCTYPE HTML><html class='");
		switch (target) {
			case iOS:
			case AirPlay:
				ret.append("ios app");
				break;
			case Android:
				ret.append("android app");
				break;
		}
		ret.append("'");
		// Example: textsize 120.0 yields style='font-size:120.0%' on the html element, scaling
		// every rem-based size.
		if (textsize != null) ret.append(" style='font-size:").append(textsize).append("%'");
		ret.append("><head><meta charset='UTF-8'>");
		// viewport-fit=cover is added for iOS only, not for AirPlay, although both share the iOS
		// stylesheets.
		ret.append("<meta name='viewport' content='initial-scale=1.0, width=device-width, user-scalable=no" + (target == DBVClient.Interface.iOS ? ", viewport-fit=cover" : "") + "'>");
		ret.append(css.toString());
		ret.append(helpscript.toString());
		ret.append("<script type=\"text/javascript\">");
		ret.append(hashScript);
		ret.append(script.toString());
		ret.append("</script>");
		ret.append(extrascript);
		ret.append(head.toString());
		ret.append("</head><body class='").append(bodyclass.length() == 0 ? "" : bodyclass.toString());
		// Hidden zero-size container that showsingleboardttip fills and positions, and
		// hideboardttip collapses again.
		ret.append("'><div id='boardtooltip' style='visibility: hidden; position: absolute; width:0;height:0'></div>");
		ret.append("<div id='metacontent'>");
		ret.append("<div id='imcontent'>");
		ret.append("<div id='content' class='").append(bodyclass.length() == 0 ? "contdefault" : bodyclass.toString()).append("'>");
		ret.append(ReplaceSigns(html));
		// Score time falls back to the tournament date when the class has no Scorezeit; this
		// matches the Website branch.
		if (footer) {
			ret.append("<div class='footer fonts'><div>Hochgeladen von ").append(downloadTurnier.getUploader()).append("</div><div>Club: ");
			ret.append(downloadTurnier.getClubname()).append("</div><div>Scorezeit: ");
			ret.append((kte.Scorezeit != null ? kte.getReadableScorezeit() : downloadTurnier.getDatum())).append("</div>");
			ret.append("<div>Scoreprogramm: ").append(kte.Program).append("</div></div>");
		}
		ret.append("</div></div></div></body>");
		// Emitted after the closing body tag, so the body elements are already parsed when the
		// call runs.
		if (bidplayparam != null) ret.append("<script type=\"text/javascript\">showBidPlayValued(").append(bidplayparam).append(")</script>");
		ret.append("</html>");
		return ret.toString();
	}

	/**
	 * Java counterpart of the emitted makesymbols. Example: "3!h" becomes "3<font
	 * color='red'>&#9829;</font>", while "!x" is left unchanged. The replacement strings contain
	 * no $ or backslash, so replaceAll inserts them literally.
	 */
	private static String ReplaceSigns(String in) {
		return in.replaceAll("![Ss]", "<font color='black'>&#9824;</font>").replaceAll("![Hh]", "<font color='red'>&#9829;</font>")
						.replaceAll("![Dd]", "<font color='red'>&#9830;</font>").replaceAll("![Cc]", "<font color='black'>&#9827;</font>");
	}

	/**
	 * The ampersand is replaced first, so the entities added by the later steps are not escaped
	 * again. Example: "A&B<" becomes "A&amp;B&lt;".
	 */
	private static String escapeHtml(String in) {
		return in.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * The functions key doubles as the once-only guard. ismobile treats any window narrower than
	 * 700 px as mobile.
	 */
	private void addIsMobile() {
		if (functions.containsKey("ismobile")) return;
		loadjquery = true;
		functions.put("ismobile", "function ismobile(){return $(window).width() < 700;}");
	}

	/**
	 * Emits the data the bid-and-play viewer needs: a GetBoardByID over the given boards, plus
	 * getSinglePlayerByStartNr, which maps a board result, seat position (0 N, 1 O, 2 S, 3 W) and,
	 * for teams, match and segment to a player name. rnd is a zero-based index into
	 * kte.Durchgaenge. Every start number in brdres must resolve through kte.Spieler, or the Java
	 * lookups throw.
	 */
	public void addBidPlay(Klasse kte, List<Board> boards, List<Boardergebnis> brdres, int rnd) {
		bidplay = true;
		loadjquery = true;
		addMakeSymbols();
		addCardsfill();
		addIsMobile();
		// Uses Board.GetJSON with the class's scoring type. put overwrites any GetBoardByID
		// already registered, and a later addInsertBoards then returns early, so this version
		// wins.
		StringBuilder getBbID = new StringBuilder("function GetBoardByID(cls,rnd,bid){switch(bid){");
		for (Board b : boards) {
			getBbID.append("case ").append(b.ID).append(": return ").append(b.GetJSON(kte.getScoreart())).append(";");
		}
		getBbID.append("}}");
		functions.put("GetBoardByID", getBbID.toString());

		// Appended to script, not to functions, so each call adds another definition. In
		// JavaScript the last declaration takes effect.
		script.append("function getSinglePlayerByStartNr(cls, bres, pos, rnd, mtc, seg) {");
		// Individual play: each seat has its own start number, and the name is the first member of
		// that unit.
		if (kte.getArt() == ScoringType.Art.Individual) {
			script.append("switch(pos){");
			script.append("case 0:switch(bres.PNrN){");
			for (Boardergebnis bres : brdres) {
				script.append("case ").append(bres.PNrN).append(": return \"").append(DBVClient.escapeJSON(kte.Spieler.GetByStartnr(bres.PNrN).Spieler.get(0).Name)).append("\";");
			}
			script.append("}break;case 1:switch(bres.PNrO){");
			for (Boardergebnis bres : brdres) {
				script.append("case ").append(bres.PNrO).append(": return \"").append(DBVClient.escapeJSON(kte.Spieler.GetByStartnr(bres.PNrO).Spieler.get(0).Name)).append("\";");
			}
			script.append("}break;case 2:switch(bres.PNrS){");
			for (Boardergebnis bres : brdres) {
				script.append("case ").append(bres.PNrS).append(": return \"").append(DBVClient.escapeJSON(kte.Spieler.GetByStartnr(bres.PNrS).Spieler.get(0).Name)).append("\";");
			}
			script.append("}break;case 3:switch(bres.PNrW){");
			for (Boardergebnis bres : brdres) {
				script.append("case ").append(bres.PNrW).append(": return \"").append(DBVClient.escapeJSON(kte.Spieler.GetByStartnr(bres.PNrW).Spieler.get(0).Name)).append("\";");
			}
			script.append("}}");
		} else if (kte.getType().isPair()) {
			script.append("switch(pos){");
			script.append("case 0:switch(bres.PNrN){");
			for (Boardergebnis bres : brdres) {
				script.append("case ").append(bres.PNrN).append(": return \"").append(DBVClient.escapeJSON(kte.Spieler.GetByStartnr(bres.PNrN).Spieler.get(0).Name)).append("\";");
			}
			script.append("}break;case 1:switch(bres.PNrO){");
			for (Boardergebnis bres : brdres) {
				script.append("case ").append(bres.PNrO).append(": return \"").append(DBVClient.escapeJSON(kte.Spieler.GetByStartnr(bres.PNrO).Spieler.get(0).Name)).append("\";");
			}
			script.append("}break;case 2:switch(bres.PNrN){");
			for (Boardergebnis bres : brdres) {
				script.append("case ").append(bres.PNrN).append(": return \"").append(DBVClient.escapeJSON(kte.Spieler.GetByStartnr(bres.PNrN).Spieler.get(1).Name)).append("\";");
			}
			script.append("}break;case 3:switch(bres.PNrO){");
			for (Boardergebnis bres : brdres) {
				script.append("case ").append(bres.PNrO).append(": return \"").append(DBVClient.escapeJSON(kte.Spieler.GetByStartnr(bres.PNrO).Spieler.get(1).Name)).append("\";");
			}
			script.append("}}");
		} else { // MannschaftSTurnier
			// The odd positions 1 and 3 (O, W) sit on the OW pair number, and 0 and 2 on the NS
			// pair. The result is compared with the home and visiting pair numbers of the segment.
			script.append("var b_pnr = pos % 2 == 1 ? bres.PNrO : bres.PNrN;");
			// parseInt is used because mtc and seg may arrive as strings, which would not match
			// the numeric case labels.
			script.append("switch(parseInt(mtc)){");
			for (int m = 0; m < kte.Durchgaenge.get(rnd).Matches.size(); m++) {
				script.append("case ").append(m).append(": switch(parseInt(seg)){");
				for (int s = 0; s < kte.Durchgaenge.get(rnd).Matches.get(m).getSegmente().size(); s++) {
					Segment segment = kte.Durchgaenge.get(rnd).Matches.get(m).getSegmente().get(s);
					TeilnehmerUnit home = kte.Spieler.GetByStartnr(kte.Durchgaenge.get(rnd).Matches.get(m).HNr);
					TeilnehmerUnit visit = kte.Spieler.GetByStartnr(kte.Durchgaenge.get(rnd).Matches.get(m).VNr);
					// Seat fields H_N..H_W and V_N..V_W are 1-based member numbers. Example: H_O =
					// 3 returns home.Spieler.get(2).
					script.append("case ").append(s).append(": if (b_pnr == ").append(segment.H_PNrNS).append(" || b_pnr == ").append(segment.H_PNrOW).append(") {");
					script.append("switch (pos) {");
					script.append("case 0: return \"").append(DBVClient.escapeJSON(home.Spieler.get(segment.H_N - 1).Name)).append("\";");
					script.append("case 1: return \"").append(DBVClient.escapeJSON(home.Spieler.get(segment.H_O - 1).Name)).append("\";");
					script.append("case 2: return \"").append(DBVClient.escapeJSON(home.Spieler.get(segment.H_S - 1).Name)).append("\";");
					script.append("case 3: return \"").append(DBVClient.escapeJSON(home.Spieler.get(segment.H_W - 1).Name)).append("\";");
					script.append("}}");
					script.append("if (b_pnr == ").append(segment.V_PNrNS).append("|| b_pnr == ").append(segment.V_PNrOW).append(") {");
					script.append("switch (pos) {");
					script.append("case 0: return \"").append(DBVClient.escapeJSON(visit.Spieler.get(segment.V_N - 1).Name)).append("\";");
					script.append("case 1: return \"").append(DBVClient.escapeJSON(visit.Spieler.get(segment.V_O - 1).Name)).append("\";");
					script.append("case 2: return \"").append(DBVClient.escapeJSON(visit.Spieler.get(segment.V_S - 1).Name)).append("\";");
					script.append("case 3: return \"").append(DBVClient.escapeJSON(visit.Spieler.get(segment.V_W - 1).Name)).append("\";");
					script.append("}}");
				}
				script.append("} break;");
			}
			script.append("}");
		}
		script.append("}");
	}

	/**
	 * Emits a player map keyed "i"+PNr with pre-built tooltip markup, plus showteambrdplyttip,
	 * which shows it next to the hovered element and highlights its row through hoverteambrd.
	 * player must not be empty: trimming the trailing comma from an empty builder throws
	 * StringIndexOutOfBoundsException.
	 */
	public void addTeamBrdPlyTtip(MicroTUnit[] player) {
		loadjquery = true;
		script.append("var player={");
		StringBuilder temp = new StringBuilder("");
		for (MicroTUnit p : player) {
			// Names are joined with "\0" and HTML-escaped before the \0 is swapped for the div
			// markup, so the markup survives escaping while names stay escaped. Example: "A", "B"
			// become "A - </div><div class=\"nobr\">B".
			temp.append("i").append(p.PNr).append(":\"").append(DBVClient.escapeJSON(escapeHtml(p.getNamenString("\0")).replace("\0", " - </div><div class=\"nobr\">"))).append("\",");
		}
		// Cuts the trailing comma left by the loop before closing the object literal.
		script.append(temp.substring(0, temp.length() - 1)).append("};");
		addHoverTeam();
		addIsMobile();
		// The tooltip opens under the element, with left fixed at 10 px on mobile. If it overflows
		// the window bottom or right edge, it moves above or to the left of the element, with a 10
		// px gap.
		script.append("function showteambrdplyttip(obj) {var stnr = obj.dataset.stnr;");
		script.append("var ply = player['i'+stnr];if (typeof ply==='undefined') return;");
		script.append("var ttip = $('<div></div>').addClass('plyttip fontm').html('<div class=\"nobr\">'+ply+'</div>').css({");
		script.append("top: $(obj).offset().top + $(obj).outerHeight(true) - $(document).scrollTop(),");
		script.append("left: ismobile() ? 10 : $(obj).offset().left}).appendTo($('body'));");
		script.append("var pos = ttip.offset().top - $(document).scrollTop() + ttip.outerHeight(true);");
		script.append("if (pos > $(window).height())");
		script.append("ttip.css('top', $(obj).offset().top - ttip.outerHeight(true) - $(document).scrollTop() - 10);");
		script.append("pos = ttip.offset().left - $(document).scrollLeft() + ttip.outerWidth(true);");
		script.append("if (pos > $(window).width())");
		script.append("ttip.css('left', $(obj).offset().left - ttip.outerWidth(true) - $(document).scrollLeft() - 10);");
		script.append("hoverteambrd(obj);");
		script.append("}function hideplyttip() {$('.plyttip').remove();}");
	}

	/**
	 * hoverteambrd reads the first "rowclass<digits>" token of the element's class. It removes
	 * rowclshover from elements outside that row and adds it to every element carrying that token,
	 * so an element with no rowclass token makes match() return null and the call throws.
	 */
	public void addHoverTeam() {
		if (hoverteam) return;
		loadjquery = true;
		script.append("function hoverteambrd(obj){");
		script.append("$('.rowclshover:not('+obj.className.match(/rowclass\\d+/)[0]+')').");
		script.append("removeClass(\"rowclshover\");");
		script.append("$('.'+obj.className.match(/rowclass\\d+/)[0]).addClass(\"rowclshover\");");
		script.append("}");
		script.append("function removeclshover(){");
		script.append("$('.rowclshover').removeClass(\"rowclshover\");");
		script.append("}");
		hoverteam = true;
	}

	/**
	 * Emits the cross-table layout code. It runs on document ready and on each resize, fitting the
	 * scrolling part beside the fixed first column, shrinking team names until they fit, and
	 * keeping the fixed column and header in scroll sync with the scrolling body.
	 */
	public void addCrTbl() {
		loadjquery = true;
		script.append("$(document).ready(arrangecrtbl);window.onresize = arrangecrtbl;\n");
		script.append("function scrollcrtbl() {var fcBody = $(\".parcrtblfixcol > .parcrtblbdy\"),rcBody = $(\".parcrtblrestcol > .parcrtblbdy\"),\n");
		script.append("rcHead = $(\".parcrtblrestcol > .parcrtblhead\");rcBody.on(\"scroll\", {passive: true}, function () {\n");
		script.append("fcBody.scrollTop(this.scrollTop);\n");
		script.append("rcHead.scrollLeft(this.scrollLeft);});}");
		script.append("function arrangecrtbl() {\n");
		script.append("if ($('.parcrtblrestcol').is(':visible')) {\n");
		// The scrolling column takes the html width minus the fixed column and 1 px, and the
		// bodies take the html height minus the header height.
		script.append("$('.parcrtblrestcol').width($('html').width() - $('.parcrtblfixcol').width() - 1);\n");
		script.append("$('.parcrtblbdy').height($('html').height() - $('.parcrtblhead').height());\n");
		script.append("$('.parcrtblrestcol').height($('html').height());\n");
		script.append("$('.parcrtblfixcol').height($('html').height());\n");
		script.append("crtblfill();scrollcrtbl();}}");
		// Shrinks the font of the second child node of each team cell 1 px at a time until it no
		// longer overflows the cell; it stops at 0.
		script.append("function crtblfill() {\n");
		script.append("var crtbl = $('.parcrtblteamtd');\n");
		script.append("for (var i = 0; i < crtbl.length; i++) {\n");
		script.append("if (crtbl[i].childNodes[1].scrollWidth > crtbl[i].offsetWidth) {\n");
		script.append("var fonts = parseInt(getComputedStyle(crtbl[i].childNodes[1]).fontSize.replace(\"px\", \"\"));\n");
		script.append("while (crtbl[i].childNodes[1].scrollWidth > crtbl[i].offsetWidth && fonts > 0) {\n");
		script.append("fonts--;\n");
		script.append("crtbl[i].childNodes[1].style.fontSize = fonts + \"px\";}}}}");
	}

	/**
	 * Emits player tooltips backed by GetByStartNr, a switch over each unit's Startnr that returns
	 * the unit's JSON. A start number not in spieler falls through to undefined, which the ==null
	 * test treats as no player.
	 */
	public void addGetPlyTooltip(TeilnehmerUnit[] spieler) {
		addIsMobile();
		script.append("function showhoverplayer(obj) { var ply = GetByStartNr($(obj).data('stnr'));if(ply==null)return;");
		script.append("var ttip = $('<div></div>').addClass(\"plyttip fontm\").text(GetNamenString(ply,' - ')).css({");
		script.append("top: $(obj).offset().top + $(obj).outerHeight(true) - $(document).scrollTop(),");
		script.append("left: ismobile() ? 10 : $(obj).offset().left}).appendTo($('body'));");
		script.append("var pos = ttip.offset().top - $(document).scrollTop() + ttip.outerHeight(true);");
		script.append("if (pos > $(window).height())");
		script.append(" ttip.css(\"top\", $(obj).offset().top - ttip.outerHeight(true) - $(document).scrollTop() - 10);");
		// Clicking toggles: with no tooltip open, mobile shows an alert with one name per line and
		// desktop shows the hover tooltip; with one open, it is detached.
		script.append("} function showclickplayer(obj) {if ($(\".plyttip\").length == 0) {");
		script.append(" if (ismobile()) alert(GetNamenString(GetByStartNr($(obj).data('stnr')),'\\n'));");
		script.append("else showhoverplayer(obj);} else $(\".plyttip\").detach();");
		script.append("}function hideplyttip() {$('.plyttip').detach();}");
		script.append("function GetByStartNr(stnr,del){switch(stnr){");
		for (TeilnehmerUnit t : spieler) {
			script.append("case ").append(t.Startnr).append(":return ").append(t.GetJSON()).append(";");
		}
		// Skips empty names and strips the leading delimiter. Example: names "A", "", "B" with " -
		// " build " - A - B", which becomes "A - B"; with all names empty the result is "".
		script.append("}}function GetNamenString(sp,delimiter) {var ret = '';sp.Spieler.forEach(function (te) {");
		script.append(" if (te.Name != '')ret += delimiter + te.Name;");
		script.append("}); return ret.substring(delimiter.length);}");
	}

	/**
	 * Emits showbrdplyttip, which looks the player up in json.Klassen[cls].Spieler through a
	 * two-argument GetByStartNr and lays the member names out one per nobr div.
	 */
	public void addGetBrdZttlTTip() {
		if (brdplttip) return;
		brdplttip = true;
		addIsMobile();
		script.append("function showbrdplyttip(obj) {");
		script.append("var ply = GetByStartNr(json.Klassen[$(obj).data('cls')].Spieler, $(obj).data('stnr'));");
		script.append("var ttip = $('<div></div>').addClass(\"plyttip fontm\").html(\"<div class='nobr'>\" + ply.GetNamenString(\" - </div><div class='nobr'>\") + \"</div>\").css({");
		script.append("top: $(obj).offset().top + $(obj).outerHeight(true) - $(document).scrollTop(),");
		script.append("left: ismobile() ? 10 : $(obj).offset().left}).appendTo($('body'));");
		script.append("var pos = ttip.offset().top - $(document).scrollTop() + ttip.outerHeight(true);");
		script.append("if (pos > $(window).height())");
		script.append("ttip.css(\"top\", $(obj).offset().top - ttip.outerHeight(true) - $(document).scrollTop() - 10);");
		script.append("if (pos > $(window).width())");
		script.append("ttip.css(\"left\", $(obj).offset().left - ttip.outerWidth(true) - $(document).scrollLeft() - 10);}");
	}

	/**
	 * Emits an overlay that appends the board diagram to #content and is closed by a click. The
	 * method does nothing until it gets a board with an initial deal, and after that it runs only
	 * once.
	 */
	public void addGetBrdZttlDiaTTip(Board b, boolean showtricks) {
		if (brddiattip || !b.Initdeal) return;
		addCardsfill();
		addGetDiagram(showtricks);
		// Registers only this one board. If GetBoardByID is already present, the existing set is
		// kept.
		addInsertBoards(new Board[]{b});
		brddiattip = true;
		loadjquery = true;
		script.append("function showbrdzttldiagram(obj) {");
		script.append("var bo = GetBoardByID($(obj).data(\"cls\"), $(obj).data(\"rnd\"), $(obj).data(\"boardid\"));");
		script.append("if (bo.Initdeal) {");
		// The Diagram.txt template is spliced into a double-quoted JavaScript string literal, so
		// it must contain no unescaped double quotes or line breaks.
		script.append("$('#content').append($('<div id=\"holobrdzttl\" onclick=\"hideboardttip()\">' + makesymbols(GetBoardTbl(bo, \"");
		script.append(HTMLParser.getFromFile("Diagram.txt")).append("\")) + ");
		script.append("\"<div class='hidemobttip'>Schließen</div></div>\"));\n");
		script.append("}cardsfill();}");
	}

	/**
	 * For each .cardtbl, shrinks the font of the child nodes at indices 1, 3, 5 and 7 by 1 px
	 * until each fits its width. Cells whose innerHTML is shorter than 6 characters are skipped.
	 * The function also runs once on document ready.
	 */
	public void addCardsfill() {
		if (functions.containsKey("cardsfill")) return;
		loadjquery = true;
		functions.put("cardsfill", "function cardsfill(){var cards = $('.cardtbl');" +
						"for (var i = 0; i < cards.length; i++) {" +
						"for (var j = 1; j < 8; j += 2) {" +
						"if (cards[i].childNodes[j].innerHTML.length < 6) continue;" +
						"if (cards[i].childNodes[j].scrollWidth > cards[i].childNodes[j].offsetWidth) {" +
						"var fonts = parseInt(getComputedStyle(cards[i].childNodes[j]).fontSize.replace('px', ''));" +
						"while (cards[i].childNodes[j].scrollWidth > cards[i].childNodes[j].offsetWidth && fonts > 0) {" +
						"fonts--;cards[i].childNodes[j].style.fontSize = fonts + 'px';}}}}}" +
						"$(document).ready(cardsfill);");
	}

	/**
	 * Emits GetBoardTbl, which fills the ${...} placeholders of a diagram template from a board
	 * object. Distributions use seat order N 0, E 1, S 2, W 3 and suit order spades, hearts,
	 * diamonds, clubs.
	 */
	public void addGetDiagram(boolean showtricks) {
		if (getdia) return;
		getdia = true;
		addMakeSymbols();
		addCardsfill();
		script.append("function GetDist(b, pos, suit) {var ret = '';");
		// Verteilungen[pos] holds four dot-separated suit holdings. Example: "AKT9.Q2.J5.432" with
		// suit 0 gives "AKT9", then "AK109". T or Z become 10, B becomes J and D becomes Q.
		script.append("if (b.Initdeal){ ret = b.Verteilungen[pos].split('.')[suit].replace('T', '10').replace('Z', '10').replace('B', 'J').replace('D', 'Q');}return ret;}");
		script.append("function GetBoardTbl(b, tblpattern) {");
		script.append(" var bxte = tblpattern.replace(/\\$\\{NS\\}/g, GetDist(b, 0, 0));");
		script.append(" bxte = bxte.replace(/\\$\\{NH\\}/g, GetDist(b, 0, 1));");
		script.append(" bxte = bxte.replace(/\\$\\{ND\\}/g, GetDist(b, 0, 2));");
		script.append(" bxte = bxte.replace(/\\$\\{NC\\}/g, GetDist(b, 0, 3));");
		script.append(" bxte = bxte.replace(/\\$\\{ES\\}/g, GetDist(b, 1, 0));");
		script.append(" bxte = bxte.replace(/\\$\\{EH\\}/g, GetDist(b, 1, 1));");
		script.append(" bxte = bxte.replace(/\\$\\{ED\\}/g, GetDist(b, 1, 2));");
		script.append(" bxte = bxte.replace(/\\$\\{EC\\}/g, GetDist(b, 1, 3));");
		script.append(" bxte = bxte.replace(/\\$\\{SS\\}/g, GetDist(b, 2, 0));");
		script.append(" bxte = bxte.replace(/\\$\\{SH\\}/g, GetDist(b, 2, 1));");
		script.append(" bxte = bxte.replace(/\\$\\{SD\\}/g, GetDist(b, 2, 2));");
		script.append(" bxte = bxte.replace(/\\$\\{SC\\}/g, GetDist(b, 2, 3));");
		script.append(" bxte = bxte.replace(/\\$\\{WS\\}/g, GetDist(b, 3, 0));");
		script.append(" bxte = bxte.replace(/\\$\\{WH\\}/g, GetDist(b, 3, 1));");
		script.append(" bxte = bxte.replace(/\\$\\{WD\\}/g, GetDist(b, 3, 2));");
		script.append(" bxte = bxte.replace(/\\$\\{WC\\}/g, GetDist(b, 3, 3));");
		script.append(" bxte = bxte.replace(/\\$\\{BNr\\}/g, '' + b.Nr);");
		script.append(" bxte = bxte.replace(/\\$\\{Parscore\\}/g, b.Parscore.replace(';',''));");
		// Dealer 0..3 maps to the CSS classes dealn, dealo, deals and dealw; other values leave
		// ${dealcls} in the text.
		script.append(" bxte = bxte.replace(/\\$\\{id\\}/g, b.ID); switch (b.Teiler) {");
		script.append(" case 0:bxte = bxte.replace(/\\$\\{dealcls\\}/g, 'dealn'); break;");
		script.append(" case 1:bxte = bxte.replace(/\\$\\{dealcls\\}/g, 'dealo'); break;");
		script.append(" case 2:bxte = bxte.replace(/\\$\\{dealcls\\}/g, 'deals'); break;");
		script.append(" case 3:bxte = bxte.replace(/\\$\\{dealcls\\}/g, 'dealw'); break; }");
		// Vulnerability 0 none, 1 NS, 2 OW, 3 all, each mapped to its own class.
		script.append("switch (b.Gefahr) { case 0: bxte = bxte.replace(/\\$\\{vulcls\\}/g, 'vulnone'); break;");
		script.append("case 1: bxte = bxte.replace(/\\$\\{vulcls\\}/g, 'vulns'); break;");
		script.append(" case 2:bxte = bxte.replace(/\\$\\{vulcls\\}/g, 'vulow'); break;");
		script.append(" case 3:bxte = bxte.replace(/\\$\\{vulcls\\}/g, 'vulall'); break; }");
		// Double-dummy placeholders ${N1}..${N5} take Par[0][4] down to Par[0][0], so i=1 reads
		// column 4. S, O and W use Par rows 1, 2 and 3, and all stay blank unless Par has exactly
		// 4 rows.
		script.append("for (var i = 1; i < 6; i++)");
		script.append(" bxte = bxte.replace('${N' + i + '}', b.Par.length == 4 ? getDD(b.Par[0][5 - i]) : '');");
		script.append(" for (var i = 1; i < 6; i++)");
		script.append(" bxte = bxte.replace('${S' + i + '}', b.Par.length == 4 ? getDD(b.Par[1][5 - i]) : '');");
		script.append(" for (var i = 1; i < 6; i++)");
		script.append(" bxte = bxte.replace('${O' + i + '}', b.Par.length == 4 ? getDD(b.Par[2][5 - i]) : '');");
		script.append(" for (var i = 1; i < 6; i++)");
		script.append(" bxte = bxte.replace('${W' + i + '}', b.Par.length == 4 ? getDD(b.Par[3][5 - i]) : '');");
		script.append(" return bxte;}");
		// The showtricks choice is fixed when the code is generated: true returns raw trick
		// counts, false returns contract levels, with 9 becoming 3 and anything under 7 becoming
		// "-".
		script.append("function getDD(entry,showtricks) {");
		if (showtricks) {
			script.append("return entry;");
		} else {
			script.append("if (entry < 7) return \"-\";");
			script.append("return entry - 6;");
		}
		script.append("}");
		loadjquery = true;
	}

	/**
	 * Serialises a board to a JavaScript object literal with ID, Nr, Gefahr, Teiler, Parscore,
	 * Par, Initdeal and Verteilungen; null gives the literal null. Parscore and the distributions
	 * are written inside quotes without escaping.
	 */
	public static String BoardToJSObject(Board b) {
		if (b == null) return "null";
		StringBuilder ret = new StringBuilder("{\"ID\":").append(b.ID).append(",\"Nr\":").append(b.Nr).append(",\"Gefahr\":").append(b.Gefahr);
		ret.append(",\"Teiler\":").append(b.Teiler).append(",\"Parscore\":\"").append(b.Parscore);
		ret.append("\",\"Par\":[");
		if (b.Par.equals(new int[][]{new int[1], new int[1]})) for (int i = 0; i < 4; i++) ret.append("[][][][][],");
		else for (int[] row : b.Par) {
				ret.append("[");
				for (int value : row) ret.append(value).append(",");
				ret.replace(ret.length() - 1, ret.length(), "],");
			}
		// Swaps the comma after the last row for the array close, then starts the Initdeal field.
		ret.replace(ret.length() - 1, ret.length(), "],\"Initdeal\":");
		ret.append(b.Initdeal).append(",\"Verteilungen\":[");
		for (String s : b.Verteilungen) ret.append("\"").append(s).append("\",");
		// The trailing comma after the last distribution is swapped for the closing "]}".
		return ret.replace(ret.length() - 1, ret.length(), "]}").toString();
	}

	/**
	 * Emits showsingleboardttip, which fills #boardtooltip with the board diagram 5 px below and
	 * right of the hovered element, and hideboardttip, which collapses it. Boards without an
	 * initial deal show nothing.
	 */
	public void addDiagramTooltip(Board[] boards, boolean showtricks) {
		addGetDiagram(showtricks);
		addCardsfill();
		addInsertBoards(boards);
		script.append("function hideboardttip() { $('#boardtooltip').css({ 'visibility': 'hidden',");
		script.append("height: 0, top: 0 }); } function showsingleboardttip(obj) { ");
		script.append("var bo = GetBoardByID($(obj).data('cls'), $(obj).data('rnd'), $(obj).data('boardid'));");
		script.append("if (bo.Initdeal) { var ttip = $('#boardtooltip');");
		script.append("ttip.html(makesymbols(GetBoardTbl(bo, \"").append(HTMLParser.getFromFile("Diagram.txt"));
		script.append("\")));ttip.css({ top: $(obj).offset().top + $(obj).outerHeight(true) + 5,");
		script.append("left: $(obj).offset().left + $(obj).outerWidth(true) + 5,");
		script.append("visibility: 'visible', width: '', height: '',");
		script.append("'z-index': 1000 });");
		script.append("var pos = ttip.offset().top - $(document).scrollTop() + ttip.outerHeight(true);");
		script.append("if (pos > $(window).height())");
		// When the tooltip would overflow the window bottom, it is pinned 10 px above the bottom
		// edge of the visible area instead of flipped above the element.
		script.append("ttip.css('top', $(window).height() - ttip.outerHeight(true) + $(document).scrollTop() - 10);");
		script.append("cardsfill();}}");
		loadjquery = true;
	}

	/**
	 * The first caller decides the board set. Later calls, with other boards, are ignored, and
	 * unknown IDs return null.
	 */
	public void addInsertBoards(Board[] boards) {
		if (functions.containsKey("GetBoardByID")) return;
		StringBuilder getBbID = new StringBuilder("function GetBoardByID(kl,rnd,bid){ switch(bid) {");
		for (Board b : boards) {
			getBbID.append("case ").append(b.ID).append(": return ").append(BoardToJSObject(b)).append(";");
		}
		getBbID.append("default: return null;}}");
		functions.put("GetBoardByID", getBbID.toString());
	}

	/**
	 * Toggles section "paarline"+id: expanding sets max-height to its scrollHeight in px, and
	 * collapsing clears it. It also toggles paaroptshow and the butlerclicked class on
	 * "segdet"+id.
	 */
	public void addSegBtnShow() {
		loadjquery = true;
		script.append("function togglebutlershow(id) {var cont = document.getElementById('paarline' + id);if (cont) {$('#paarline' + id).toggleClass('paaroptshow');$('#segdet'+id).toggleClass('butlerclicked');if (cont.style.maxHeight) cont.style.maxHeight = null; else cont.style.maxHeight = cont.scrollHeight+'px';}}");
	}

	/**
	 * JavaScript counterpart of ReplaceSigns for strings built in the browser; the g flag replaces
	 * every occurrence.
	 */
	private void addMakeSymbols() {
		if (functions.containsKey("makesymbols")) return;
		functions.put("makesymbols", "function makesymbols(str) {" + "return str" +
						".replace(/![Ss]/g, '<font color=\"black\">&#9824;</font>')" +
						".replace(/![Hh]/g, '<font color=\"red\">&#9829;</font>')" +
						".replace(/![Dd]/g, '<font color=\"red\">&#9830;</font>')" +
						".replace(/![Cc]/g, '<font color=\"black\">&#9827;</font>');}");

	}

	/**
	 * Emits the weighted-score tooltip: hovergewscore reads cls, rnd and bid from the element, or
	 * from its divrestbl parent, fetches the result and renders a table. GetBoardResByID switches
	 * on the result ID alone, so the extra bindx argument it is passed does not affect the lookup.
	 */
	public void addGewScore(Boardergebnis[] gewscores, ScoringType.Scoreart sc) {
		loadjquery = true;
		addMakeSymbols();
		script.append(" function removegewscore(obj) { $(obj).removeClass('lightup');");
		script.append("$('.gewscorettip').remove(); }");
		script.append("function removemobgew() {");
		script.append("$('.mobgewscorettip').addClass(\"animateremove\");");
		script.append("setTimeout(function () {");
		script.append("$('.mobgewscorettip').remove();");
		script.append("}, 200);");
		script.append("removegewscore();}");
		script.append(" function hovergewscore(obj) {");
		script.append("if (!$(obj).hasClass('gewscore') && !$(obj).hasClass('brdzttlgewscore'))return;");
		script.append("$(obj).addClass('lightup');");
		script.append("var kl = $(obj).data(\"cls\");");
		script.append("var du = $(obj).data(\"rnd\");");
		script.append("var bid = $(obj).data(\"bid\");");
		script.append("if ($(obj.parentElement).hasClass(\"divrestbl\")) {");
		script.append("kl = $(obj.parentElement).data(\"cls\");");
		script.append("du = $(obj.parentElement).data(\"rnd\");");
		script.append("bid = $(obj.parentElement).data(\"bid\");");
		script.append("}");
		script.append("var be = GetBoardResByID(kl, du, bid,$(obj).data('bindx'));");
		script.append("var htmlstr = '';");
		script.append("switch (be.Scoretype) {");
		// Type 8: GewScore is ";"-separated rows of "NS%,OW%,contract,score", shown in the order
		// NS%, contract, score, OW%.
		script.append("case 8:var spl = be.GewScore.split(';');");
		script.append("htmlstr = \"<table class='fontm' cellspacing='0'><thead><tr><th>Anteil NS</th><th>Kontrakt</th><th>Score</th><th>Anteil OW</th></thead><tbody>\";");
		script.append("spl.forEach(function (str) {");
		script.append(" var tds = str.split(\",\");");
		script.append("htmlstr += \"<tr><td>\" + tds[0] + \"%</td><td class='nobr'>\" + tds[2] + \"</td><td>\" + tds[3] + \"</td><td>\" + tds[1] + \"%</td></tr>\";");
		script.append("});");
		script.append(" htmlstr += \"</tbody></table>\";");
		script.append(" break;");
		// Types 16 and 32 share code: splitting on "[" gives the current result in part 1, the
		// result expected from the infringement in part 2 and the regular result in part 3. The
		// regular result is either one "a,b" pair or ";"-separated weighted rows as in type 8.
		script.append("case 16:");
		script.append(" case 32: var spl = be.GewScore.split(\"[\");");
		script.append("htmlstr = \"<table class='fontm' cellspacing='0'><thead><tr><th colspan='4'>Aktuelles Ergebnis:</th></thead>\";");
		script.append("var tds = spl[1].split(\",\");");
		script.append("htmlstr += \"<tbody><tr><td></td><td>\" + tds[0] + \"</td><td>\" + tds[1] + \"</td><td></td></tr></tbody>\";");
		script.append("htmlstr += \"<thead><tr><th colspan='4'>Durch Verstoß erwartetes Ergebnis:</th></thead>\";");
		script.append("tds = spl[2].split(\",\");");
		script.append("htmlstr += \"<tbody><tr><td></td><td>\" + tds[0] + \"</td><td>\" + tds[1] + \"</td><td></td></tr></tbody>\";");
		script.append("htmlstr += \"<thead><tr><th colspan='4'>Reguläres Ergebnis:</th></thead>\";");
		script.append("var scores = spl[3].split(\";\");");
		script.append("if (scores.length == 1) {");
		script.append("tds = spl[3].split(\",\");");
		script.append("htmlstr += \"<tbody><tr><td></td><td>\" + tds[0] + \"</td><td>\" + tds[1] + \"</td><td></td></tr></tbody>\";");
		script.append("} else {");
		script.append(" scores.forEach(function (str) {");
		script.append("tds = str.split(\",\");");
		script.append("htmlstr += \"<tbody><tr><td>\" + tds[0] + \"%</td><td class='nobr'>\" + tds[2] + \"</td><td>\" + tds[3] + \"</td><td>\" + tds[1] + \"%</td></tr></tbody>\";");
		script.append("}); } htmlstr += \"</tbody></table>\";break;");
		// Other score types return before any tooltip is created.
		script.append(" default: return;");
		// Two tooltips are built from the same table: a mobile one with a close button and a
		// positioned one; CSS presumably shows only one of them per layout.
		script.append(" }$('<div></div>').addClass(\"mobgewscorettip fontm\").html(makesymbols(htmlstr)+ \"<div class='hidemobttip' onclick='removemobgew();'>Schließen</div></div>\").appendTo($('body'));");
		script.append("var ttip = $('<div></div>').addClass(\"gewscorettip fontm\").html(makesymbols(htmlstr)).css({");
		script.append("top: $(obj).offset().top + $(obj).outerHeight(true) - $(document).scrollTop() + 10,");
		// Windows narrower than about 491 px (130 / 0.264583) pin the tooltip to left 10; wider
		// ones align it with the element.
		script.append("left: $(window).width() * 0.264583 < 130 ? 10 : $(obj).offset().left}).appendTo($('body'));");
		script.append("var pos = ttip.offset().top - $(document).scrollTop() + ttip.outerHeight(true);");
		script.append("if (pos > $(window).height())");
		script.append("ttip.css(\"top\", $(obj).offset().top - ttip.outerHeight(true) - $(document).scrollTop() - 10);");
		// Stops the click from bubbling through both the legacy cancelBubble and stopPropagation,
		// then toggles the tooltip.
		script.append("} function clickgewscore(obj, e) {if (!e) var e = window.event;e.cancelBubble = true;");
		script.append("if (e.stopPropagation) e.stopPropagation();if ($(\".gewscorettip\").length == 0)");
		script.append("hovergewscore(obj);");
		script.append("else $(\".gewscorettip\").detach();}");
		// Each result's JSON is rendered with the Scoreart passed in, and IDs not in gewscores
		// return null.
		script.append("function GetBoardResByID(kl, d, bID) {");
		script.append("switch(bID) {");
		for (Boardergebnis b : gewscores) {
			script.append("case ").append(b.ID).append(": return ").append(b.GetJSON(sc)).append(";");
		}
		script.append("default: return null;");
		script.append("}}");
	}

}
