/*
 * Builds a complete HTML page, or only a body fragment, for a tournament class from a body
 * fragment plus collected head markup and inline JavaScript. The add* methods append script text
 * to `script` or register shared helpers in `functions`. They also set flags (`loadjquery`,
 * `bidplay`, `addismobile`) that `completeHTML` later reads to choose stylesheet and script
 * includes for the client target. The add* methods and `addDiagramTooltip(Board[], boolean)` must
 * run before `completeHTML`, because the tooltip script is generated inside it. For the Website
 * target, only the symbol-replaced body and an optional footer are returned.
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
	 * `html` is the body fragment; `bodyclass` becomes the class of both `body` and the content
	 * div, and the content div falls back to `contdefault` when it is empty.
	 */
	String html = "", bodyclass = "";
	/**
	 * `head` is emitted inside `<head>` after all scripts; `script` is the inline JavaScript
	 * emitted after the shared helper functions.
	 */
	StringBuilder head = new StringBuilder(), script = new StringBuilder();
	/**
	 * When non-null, a `showBidPlayValued(...)` call with this text as its argument list is
	 * appended after the body.
	 */
	StringBuilder bidplayparam = null;
	/**
	 * The footer reads `downloadTurnier` and `kte`, so both must be set whenever `footer` stays
	 * true and the page is completed.
	 */
	public boolean Shouldload = true, footer = true;
	/**
	 * Decides whether `jquery.js` is included for the NORMAL, iOS and Android targets; AirPlay
	 * includes it regardless.
	 */
	boolean loadjquery = false;
	Klasse kte;
	DownloadTurnier downloadTurnier;
	/**
	 * Helpers keyed by JavaScript function name, so `makesymbols` and `GetBoardByID` are emitted
	 * at most once each; HashMap iteration means their emission order is not fixed.
	 */
	private Map<String, String> functions = new HashMap<String, String>();
	/**
	 * `brddiattip` limits the board diagram overlay to one per instance; `showtricks` is forwarded
	 * into the hover tooltip; `addismobile` makes `completeHTML` define `ismobile` and `isTouch`.
	 */
	private boolean brddiattip = false, bidplay = false, showtricks = false, addismobile = false;
	/**
	 * Boards stored by `addDiagramTooltip(Board[], boolean)` and turned into script only when
	 * `completeHTML` runs.
	 */
	private Board[] tooltipboards = null;
	
	public HTMLInfo(DownloadTurnier t, Klasse k) {
		kte = k;
		downloadTurnier = t;
	}
	
	public HTMLInfo(boolean load) {
		Shouldload = load;
	}
	
	public HTMLInfo (String _html, DownloadTurnier t, Klasse k) {
		kte = k;
		downloadTurnier = t;
		html = _html;
	}

	/**
	 * The argument order here is script then html, unlike the five-argument constructor, which
	 * takes head, html, script.
	 */
	public HTMLInfo(String _script, String _html, DownloadTurnier t, Klasse k) {
		script.append(_script);
		html = _html;
		kte = k;
		downloadTurnier = t;
	}

	public HTMLInfo(String _head, String _html, String _script, DownloadTurnier t, Klasse k) {
		script.append(_script);
		html = _html;
		head.append(_head);
		kte = k;
		downloadTurnier = t;
	}
	
	/**
	 * The text is inserted verbatim as JavaScript arguments in a script placed after the body, so
	 * it must already be valid argument syntax.
	 */
	public void setBidPlayStart(String paramstr) {
		bidplayparam = new StringBuilder(paramstr);
	}
	
	/**
	 * `base` prefixes every asset path: NORMAL and Android read from `css/` and `js/` subfolders,
	 * while iOS and AirPlay read flat files. A non-null `textsize` becomes a percentage on the
	 * html element; for example, 120.0 gives `style='font-size:120.0%'`.
	 */
	public String completeHTML(DBVClient.Interface target, String base, Double textsize) {
		
		// Must come first: it may register `makesymbols` and `GetBoardByID`, append to `script`
		// and set `loadjquery`, and all of these are read further down.
		addDiagramTooltip(target);
		// Each app target hardwires `ismobile` and `isTouch`; the desktop version decides at
		// runtime from window width below 700 and the user agent, which needs jQuery.
		if (addismobile) {
			switch (target) {
			case NORMAL: 
				script.append("function ismobile(){return $(window).width() < 700;}")
					.append("function isTouch() {return ismobile() ||")
					.append(" /(iPhone|iPad|iPod|Android|iOS)/i.test(navigator.userAgent) || (navigator.userAgent.match(/Mac/)")
					.append(" && navigator.maxTouchPoints && navigator.maxTouchPoints > 2);}");
				break;
			case iOS:
			case Android:
				script.append("function ismobile(){return true;}function isTouch(){return true;}");
				break;
			case Website:
			case AirPlay:
				script.append("function ismobile(){return false;}function isTouch(){return false;}");
				break;
			}
		}
	
		
		// This branch ignores `head`, `script` and `functions`, so the add* calls only affect the
		// other targets.
		if (target == DBVClient.Interface.Website) {
			  return ReplaceSigns(html) + (footer ? ("<div class='footer fonts'><div>Hochgeladen von " + downloadTurnier.getUploader() + "</div>"
							+ "<div>Club: " + downloadTurnier.getClubname() + "</div>"
							+ "<div>Scorezeit: " + (kte.Scorezeit != null ? kte.getReadableScorezeit() : downloadTurnier.getDatum()) + "</div>"
							+ "<div>Scoreprogramm: " + kte.Program + "</div></div>") : "");
		} else {
			StringBuilder css = new StringBuilder(),
				extrascript = new StringBuilder(),
				helpscript = new StringBuilder(),
				hashScript = new StringBuilder();
			// Shared helpers are written into the same inline script element ahead of `script`,
			// which calls them.
			for (String s : functions.values())
				hashScript.append(s);
			switch (target) {
			
			case NORMAL:
				//Desktop
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/stdlayout.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/layout.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/intermediate.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/mobile-style.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/print.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/country.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/country_path.css'>");

				extrascript.append("<script type='text/javascript' src='").append(base).append("js/normal_j_navigate.js'></script>");
				if (loadjquery)
					helpscript.append("<script type='text/javascript' src='").append(base).append("js/jquery.js'></script>");
				if (bidplay) {
					extrascript.append("<script type='text/javascript' src='").append(base).append("js/bid_play.js'></script>");
					css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/bid_play.css'>");
				}
				break;
			case iOS:
				//iOS
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("iOS.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("layout.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("intermediate.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("mobile-style.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("print.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("country.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("country_path_iOS.css'>");

				if (loadjquery)
					helpscript.append("<script type='text/javascript' src='").append(base).append("jquery.js'></script>");
				extrascript.append("<script type='text/javascript' src='").append(base).append("iOSScript.js'></script>");
				if (bidplay) {
					extrascript.append("<script type='text/javascript' src='").append(base).append("bid_play.js'></script>");
					css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("bid_play.css'>");
				}
				break;
			case Android:
				//Android
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/Android.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/layout.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/intermediate.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/mobile-style.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/print.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/country.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/country_path_Android.css'>");
				

				if (loadjquery)
					helpscript.append("<script type='text/javascript' src='").append(base).append("js/jquery.js'></script>");
				extrascript.append("<script type='text/javascript' src='").append(base).append("js/AndroidScript.js'></script>");
				if (bidplay) {
					extrascript.append("<script type='text/javascript' src='").append(base).append("js/bid_play.js'></script>");
					css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("css/bid_play.css'>");
				}
				break;
			case AirPlay:
				//AirPlay
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("iOS.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("layout.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("intermediate.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("mobile-style.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("print.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("country.css'>");
				css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("country_path_iOS.css'>");
				
				// AirPlay always loads jQuery because its `autoscroll.js` is added unconditionally
				// alongside the platform script.
				helpscript.append("<script type='text/javascript' src='").append(base).append("jquery.js'></script>");
				extrascript.append("<script type='text/javascript' src='").append(base).append("iOSScript.js'></script>");
				extrascript.append("<script type='text/javascript' src='").append(base).append("autoscroll.js'></script>");
				if (bidplay) {
					extrascript.append("<script type='text/javascript' src='").append(base).append("bid_play.js'></script>");
					css.append("<link rel='stylesheet' type='text/css' href='").append(base).append("bid_play.css'>");
				}
				break;
			}
			
			// The html element gets the class `ios app` for iOS and AirPlay, `android app` for
			// Android, and an empty class otherwise.
			StringBuilder ret = new StringBuilder("<!DOCTYPE HTML><html class='");
			
			switch (target) {
			case iOS:
			case AirPlay:
				ret.append("ios app");
				break;
			case Android:
				ret.append("android app");
				break;
			default:
				break;
			}
			
			ret.append("'");
			
			if (textsize != null)
				ret.append(" style='font-size:").append(textsize).append("%'");
			
			ret.append("><head><meta charset='UTF-8'>");
			ret.append("<meta name='viewport' content='initial-scale=1.0, width=device-width, user-scalable=no");
			// Only iOS gets `viewport-fit=cover`; AirPlay shares the iOS assets but not this
			// setting.
			ret.append(target == DBVClient.Interface.iOS ? ", viewport-fit=cover" : "");
			ret.append("'>");
			ret.append(css.toString());
			ret.append(helpscript.toString());
			// Head order is stylesheets, jQuery, inline script, platform scripts, then custom head
			// markup, so inline code runs before the platform scripts have loaded.
			ret.append("<script type=\"text/javascript\">").append(hashScript).append(script.toString()).append("</script>");
			ret.append(extrascript);
			ret.append(head.toString());
			ret.append("</head><body class='").append(bodyclass.length() == 0 ? "" : bodyclass.toString()).append("'>")
				.append("<div id='boardtooltip' style='visibility: hidden; position: absolute; width:0;height:0'></div>")
				.append("<div id='metacontent'><div id='imcontent'><div id='content' class='")
				.append(bodyclass.length() == 0 ? "contdefault" : bodyclass.toString()).append("'>")
				.append(ReplaceSigns(html));
			
			// Same footer as the Website branch: the score time comes from the class when it is
			// set and falls back to the tournament date.
			if (footer)
				ret.append("<div class='footer fonts'><div>Hochgeladen von ").append(downloadTurnier.getUploader()).append("</div>")
									.append("<div>Club: ").append(downloadTurnier.getClubname()).append("</div>")
									.append("<div>Scorezeit: ")
									.append(kte.Scorezeit != null ? kte.getReadableScorezeit() : downloadTurnier.getDatum())
									.append("</div>")
									.append("<div>Scoreprogramm: ").append(kte.Program).append("</div></div>");
			
			ret.append("</div></div></div></body>");

			// Placed after the closing body tag, so the whole content is already parsed when
			// `showBidPlayValued` runs.
			if (bidplayparam != null) {
				ret.append("<script type=\"text/javascript\">showBidPlayValued(")
					.append(bidplayparam).append(")</script>");
			}
			
			ret.append("</html>");
			return ret.toString();
		}
	}

	/**
	 * Server-side twin of the JavaScript `makesymbols`: `!S`/`!s` become a black spade, `!H` a red
	 * heart, `!D` a red diamond and `!C` a black club. For example, `4!h` turns into `4<font
	 * color='red'>&#9829;</font>`.
	 */
	private static String ReplaceSigns(String in) {
		return in.replaceAll("![Ss]", "<font color='black'>&#9824;</font>")
				.replaceAll("![Hh]", "<font color='red'>&#9829;</font>")
				.replaceAll("![Dd]", "<font color='red'>&#9830;</font>")
				.replaceAll("![Cc]", "<font color='black'>&#9827;</font>");
	}

	/**
	 * jQuery is forced on because the desktop `ismobile` uses `$(window)`.
	 */
	private void addIsMobile() {
		addismobile = true;
		loadjquery = true;
	}
	
	/**
	 * Registers a `GetBoardByID` using the class's scoring type and overwrites any version already
	 * in `functions`; unlike `addInsertBoards`, it has no default case, so unknown ids yield
	 * undefined. It then appends `getSinglePlayerByStartNr`, which maps a seat `pos` (0 to 3) to a
	 * player name for a board result.
	 */
	public void addBidPlay(Klasse kte, List<Board> boards, List<Boardergebnis> brdres, int rnd) {
		bidplay = true;
		loadjquery = true;
		addMakeSymbols();
		addIsMobile();
		StringBuilder getBbID = new StringBuilder("function GetBoardByID(cls,rnd,bid){");
		getBbID.append("switch(bid){");
		for (Board b : boards)
			getBbID.append("case ").append(b.ID).append(": return ").append(b.GetJSON(kte.getScoreart())).append(";");
		getBbID.append("}}");
		functions.put("GetBoardByID", getBbID.toString());
		
		script.append("function getSinglePlayerByStartNr(cls, bres, pos, rnd, mtc, seg) {");
		// Individual scoring: every seat has its own start number field, and the name is the first
		// player of that unit. Repeated start numbers produce repeated case labels, which resolve
		// to the same name.
		if (kte.getArt() == ScoringType.Art.Individual) { //Individualwertung
			script.append("switch(pos){");
			script.append("case 0:switch(bres.PNrN){");
			for (Boardergebnis bres : brdres)
				script.append("case ").append(bres.PNrN).append(": return \"")
				.append(DBVClient.escapeJSON(kte.Spieler.GetByStartnr(bres.PNrN).Spieler.get(0).getName())).append("\";");
			script.append("}break;case 1:switch(bres.PNrO){");
			for (Boardergebnis bres : brdres)
				script.append("case ").append(bres.PNrO).append(": return \"")
				.append(DBVClient.escapeJSON(kte.Spieler.GetByStartnr(bres.PNrO).Spieler.get(0).getName())).append("\";");
			script.append("}break;case 2:switch(bres.PNrS){");
			for (Boardergebnis bres : brdres)
				script.append("case ").append(bres.PNrS).append(": return \"")
				.append(DBVClient.escapeJSON(kte.Spieler.GetByStartnr(bres.PNrS).Spieler.get(0).getName())).append("\";");
			script.append("}break;case 3:switch(bres.PNrW){");
			for (Boardergebnis bres : brdres)
				script.append("case ").append(bres.PNrW).append(": return \"")
				.append(DBVClient.escapeJSON(kte.Spieler.GetByStartnr(bres.PNrW).Spieler.get(0).getName())).append("\";");
			script.append("}}");
		} else if (kte.getType().isPair()) {
			script.append("switch(pos){");
			script.append("case 0:switch(bres.PNrN){");
			for (Boardergebnis bres : brdres)
				script.append("case ").append(bres.PNrN).append(": return \"")
				.append(DBVClient.escapeJSON(kte.Spieler.GetByStartnr(bres.PNrN).Spieler.get(0).getName())).append("\";");
			script.append("}break;case 1:switch(bres.PNrO){");
			for (Boardergebnis bres : brdres)
				script.append("case ").append(bres.PNrO).append(": return \"")
				.append(DBVClient.escapeJSON(kte.Spieler.GetByStartnr(bres.PNrO).Spieler.get(0).getName())).append("\";");
			script.append("}break;case 2:switch(bres.PNrN){");
			for (Boardergebnis bres : brdres)
				script.append("case ").append(bres.PNrN).append(": return \"")
				.append(DBVClient.escapeJSON(kte.Spieler.GetByStartnr(bres.PNrN).Spieler.get(1).getName())).append("\";");
			script.append("}break;case 3:switch(bres.PNrO){");
			for (Boardergebnis bres : brdres)
				script.append("case ").append(bres.PNrO).append(": return \"")
				.append(DBVClient.escapeJSON(kte.Spieler.GetByStartnr(bres.PNrO).Spieler.get(1).getName())).append("\";");
			script.append("}}");
		} else {
			script.append("var b_pnr = pos % 2 == 1 ? bres.PNrO : bres.PNrN;");
			// `parseInt` is applied because JavaScript switch compares strictly, so string
			// arguments such as "1" would not match the numeric case labels.
			script.append("switch(parseInt(mtc)){");
			for (int m = 0; m < kte.Durchgaenge.get(rnd).Matches.size(); m++) {
				script.append("case ").append(m).append(": switch(parseInt(seg)){");
				for (int s = 0; s < kte.Durchgaenge.get(rnd).Matches.get(m).getSegmente().size(); s++) {
					Segment segment = kte.Durchgaenge.get(rnd).Matches.get(m).getSegmente().get(s);
					TeilnehmerUnit home = kte.Spieler.GetByStartnr(kte.Durchgaenge.get(rnd).Matches.get(m).HNr);
					TeilnehmerUnit visit = kte.Spieler.GetByStartnr(kte.Durchgaenge.get(rnd).Matches.get(m).VNr);
					// Seat indexes such as `H_N` are 1-based into the team's player list, and 0
					// yields an empty name. For example, `H_S` = 3 returns `home.Spieler.get(2)`.
					script.append("case ").append(s).append(": if (b_pnr == ").append(segment.H_PNrNS)
						.append(" || b_pnr == ").append(segment.H_PNrOW).append(") {")
						.append("switch (pos) {case 0: return \"")
						.append(segment.H_N == 0 ? "" : DBVClient.escapeJSON(home.Spieler.get(segment.H_N - 1).getName())).append("\";")
						.append("case 1: return \"")
						.append(segment.H_O == 0 ? "" : DBVClient.escapeJSON(home.Spieler.get(segment.H_O - 1).getName())).append("\";")
						.append("case 2: return \"")
						.append(segment.H_S == 0 ? "" : DBVClient.escapeJSON(home.Spieler.get(segment.H_S - 1).getName())).append("\";")
						.append("case 3: return \"")
						.append(segment.H_W == 0 ? "" : DBVClient.escapeJSON(home.Spieler.get(segment.H_W - 1).getName())).append("\";}}");
					script.append("if (b_pnr == ").append(segment.V_PNrNS).append("|| b_pnr == ").append(segment.V_PNrOW).append(") {")
						.append("switch (pos) {")
						.append("case 0: return \"")
						.append(segment.V_N == 0 ? "" : DBVClient.escapeJSON(visit.Spieler.get(segment.V_N - 1).getName())).append("\";")
						.append("case 1: return \"")
						.append(segment.V_O == 0 ? "" : DBVClient.escapeJSON(visit.Spieler.get(segment.V_O - 1).getName())).append("\";")
						.append("case 2: return \"")
						.append(segment.V_S == 0 ? "" : DBVClient.escapeJSON(visit.Spieler.get(segment.V_S - 1).getName())).append("\";")
						.append("case 3: return \"")
						.append(segment.V_W == 0 ? "" : DBVClient.escapeJSON(visit.Spieler.get(segment.V_W - 1).getName())).append("\";}}");
				}
				// Closes the segment switch and breaks out of the match case.
				script.append("} break;");
			}
			script.append("}");
		}
		script.append("}");
	}
	
	/**
	 * The generated script lays out a cross table with a fixed first column and a scrolling rest,
	 * sized to the html element on ready and on every resize. Scrolling the body syncs the fixed
	 * column vertically and the header horizontally. `crtblfill` shrinks the font of each team
	 * cell's second child by 1px until it fits or reaches 0.
	 */
	public void addCrTbl() {
		loadjquery = true;
		script.append("$(document).ready(arrangecrtbl);window.onresize = arrangecrtbl;\n")
		.append("function scrollcrtbl() {")
		.append("var fcBody = $(\".parcrtblfixcol > .parcrtblbdy\"),rcBody = $(\".parcrtblrestcol > .parcrtblbdy\"),\n")
		.append("rcHead = $(\".parcrtblrestcol > .parcrtblhead\");rcBody.on(\"scroll\", {passive: true}, function () {\n")
		.append("fcBody.scrollTop(this.scrollTop);\n")
		.append("rcHead.scrollLeft(this.scrollLeft);});}")
		.append("function arrangecrtbl() {\n")
		.append("if ($('.parcrtblrestcol').is(':visible')) {\n")
		.append("$('.parcrtblrestcol').width($('html').width() - $('.parcrtblfixcol').width() - 1);\n")
		.append("$('.parcrtblbdy').height($('html').height() - $('.parcrtblhead').height());\n")
		.append("$('.parcrtblrestcol').height($('html').height());\n")
		.append("$('.parcrtblfixcol').height($('html').height());\n")
		.append("crtblfill();scrollcrtbl();}}")
		.append("function crtblfill() {\n")
		.append("var crtbl = $('.parcrtblteamtd');\n")
		.append("for (var i = 0; i < crtbl.length; i++) {\n") 
		.append("if (crtbl[i].childNodes[1].scrollWidth > crtbl[i].offsetWidth) {\n")
		.append("var fonts = parseInt(getComputedStyle(crtbl[i].childNodes[1]).fontSize.replace(\"px\", \"\"));\n")
		.append("while (crtbl[i].childNodes[1].scrollWidth > crtbl[i].offsetWidth && fonts > 0) {\n")
		.append("fonts--;\n")
		.append("crtbl[i].childNodes[1].style.fontSize = fonts + \"px\";}}}}");
	}

	/**
	 * Emits a global `player` object keyed by `i` plus the pair number, whose values are names
	 * joined by a div-closing delimiter. Null units and units with all names empty are skipped.
	 * For example, units 3 and 7 give `{i3:"...",i7:"..."}`, and none gives `{}`.
	 */
	public void addTeamBrdPlyTtip(MicroTUnit[] player) {
		loadjquery = true;
		script.append("var player={");
		StringBuilder temp = new StringBuilder();
		for (MicroTUnit p : player) {
			if (p != null && !p.allNamesEmpty())
				temp.append("i").append(p.PNr).append(":\"").append(DBVClient.escapeJSON(p.getNamenString(" - </div><div class=\"nobr\">"))).append("\",");
		}
		// Removes the trailing comma left by the loop.
		script.append(temp.length() > 0 ? temp.substring(0, temp.length() - 1) : "").append("};");
		addIsMobile();
	}

	/**
	 * The generated `GetByStartNr` returns the participant JSON as a single-quoted string, not as
	 * an object. `GetNamenString` joins non-empty names and strips the leading delimiter; for
	 * example, names A, empty, B with ", " give "A, B".
	 */
	public void addGetSpieler(TeilnehmerUnit[] spieler) {
		script.append("function GetByStartNr(stnr,del){switch(stnr){");
		for (TeilnehmerUnit t : spieler) {
			script.append("case ").append(t.Startnr).append(":return '").append(t.GetJSON()).append("';");
		}
		script.append("}}")
		.append("function GetNamenString(sp,delimiter) {")
		.append("var ret = '';")
		.append("sp.Spieler.forEach(function (te) {")
		.append(" if (te.Name != '')")
		.append("ret += delimiter + te.Name;")
		.append("}); ")
		.append("return ret.substring(delimiter.length);")
		.append("}");
	}
	
	/**
	 * Runs at most once per instance and only for a board with `Initdeal`. A board without a deal
	 * does not use up that once, because the flag is set after the check. `GetBoardByID` is
	 * registered for this one board only if no version exists yet.
	 */
	public void addGetBrdZttlDiaTTip(Board b, boolean showtricks) {
		if (brddiattip || !b.Initdeal)
			return;
		addMakeSymbols();
		addInsertBoards(new Board[] { b });
		brddiattip = true;
		loadjquery = true;
		// The `Diagram.txt` content is embedded in a double-quoted JavaScript string, so it must
		// not contain unescaped double quotes or line breaks. Clicking the overlay calls
		// `hideboardttip`.
		script.append("function showbrdzttldiagram(obj) {")
		.append("var bo = GetBoardByID($(obj).data(\"cls\"), $(obj).data(\"rnd\"), $(obj).data(\"boardid\"));")
		.append("if (bo.Initdeal) {")
		.append("$('#content').append($('<div id=\"holobrdzttl\" onclick=\"hideboardttip()\">' + makesymbols(GetBoardTbl(bo, \"")
		.append(HTMLParser.getFromFile("Diagram.txt"))
		.append("\")) + ")
		.append("\"<div class='hidemobttip'>Schließen</div></div>\"));\n")
		.append('}')
		.append("cardsfill();}");
	}

	/**
	 * Returns the JavaScript literal null for a missing board; otherwise it always serialises with
	 * Matchpunkte, whatever the class's scoring.
	 */
	public static String BoardToJSObject(Board b) {
		if (b == null)
			return "null";
		return b.GetJSON(ScoringType.Scoreart.Matchpunkte, false);
	}
	
	/**
	 * Only stores the arguments; a second call replaces the boards and the `showtricks` setting.
	 */
	public void addDiagramTooltip(Board[] boards, boolean showtricks) {
		tooltipboards = boards;
		this.showtricks = showtricks;
	}

	/**
	 * A null or empty board list emits nothing. Non-NORMAL targets get empty stubs, so markup that
	 * calls these handlers still finds them.
	 */
	private void addDiagramTooltip(DBVClient.Interface target) {
		if (tooltipboards == null || tooltipboards.length == 0)
			return;
		if (target != DBVClient.Interface.NORMAL) { // ToolTips only supported by web client
			script.append("function hideboardttip() {}");
			script.append("function showsingleboardttip(obj) {}");
			return;
		}

		addMakeSymbols();
		addInsertBoards(tooltipboards);

		// The tooltip opens 5px right of and below the element. If its bottom would pass the
		// viewport, it moves up to end 10px above the window bottom; it only appears when the
		// board has `Verteilungen`.
		script.append("function hideboardttip() { $('#boardtooltip').css({ 'visibility': 'hidden',")
				.append("height: 0, top: 0 }); } ")
				.append("function showsingleboardttip(obj) { ")
				.append("var bo = GetBoardByID($(obj).data('cls'), $(obj).data('rnd'), $(obj).data('boardid'));")
				.append("console.log(bo);")
				.append("if (typeof bo.Verteilungen !== 'undefined') { ")
				.append("var ttip = $('#boardtooltip');")
				.append("ttip.html(makesymbols(GetBoardTbl(bo, \"").append(HTMLParser.getFromFile("Diagram.txt"))
				.append("\", -1,-1, ").append(showtricks).append(")));")
				.append("ttip.css({ top: $(obj).offset().top + $(obj).outerHeight(true) + 5,")
				.append("left: $(obj).offset().left + $(obj).outerWidth(true) + 5,")
				.append("visibility: 'visible', width: '', height: '',")
				.append("'z-index': 1000 });")
				.append("var pos = ttip.offset().top - $(document).scrollTop() + ttip.outerHeight(true);")
				.append("if (pos > $(window).height())")
				.append("ttip.css('top', $(window).height() - ttip.outerHeight(true) + $(document).scrollTop() - 10);")
				.append("cardsfill();")
				.append("}}");
		// Still takes effect for the page, since this method runs at the top of `completeHTML`,
		// before jQuery is chosen.
		loadjquery = true;
	}

	/**
	 * The first registration wins: later calls are ignored even with different boards, and unknown
	 * ids return null.
	 */
	public void addInsertBoards(Board[] boards) {
		if (functions.containsKey("GetBoardByID"))
			return;
		StringBuilder getBbID = new StringBuilder("function GetBoardByID(kl,rnd,bid){ switch(bid) {");
		for (Board b : boards) {
			getBbID.append("case ").append(b.ID).append(": return ").append(BoardToJSObject(b)).append(";");
		}
		getBbID.append("default: return null;}}");
		functions.put("GetBoardByID", getBbID.toString());
	}
	
	/**
	 * Client-side twin of `ReplaceSigns`, using global regexes so every marker in the string is
	 * replaced.
	 */
	private void addMakeSymbols() {
		if (functions.containsKey("makesymbols"))
			return;
		functions.put("makesymbols", new StringBuilder("function makesymbols(str) {")
				.append("return str.replace(/![Ss]/g, '<font color=\"black\">&#9824;</font>')")
				.append(".replace(/![Hh]/g, '<font color=\"red\">&#9829;</font>')")
				.append(".replace(/![Dd]/g, '<font color=\"red\">&#9830;</font>')")
				.append(".replace(/![Cc]/g, '<font color=\"black\">&#9827;</font>');}").toString());
	}
	
	/**
	 * Does nothing for null or empty input. The generated `GetBoardResByID` matches on board id
	 * and the index within the board, and returns the result JSON in the class's scoring type, so
	 * `kte` must be set.
	 */
	public void addGewScore(Boardergebnis[] gewscores) {
		if (gewscores == null || gewscores.length == 0)
			return;
		loadjquery = true;
		addIsMobile();
		addMakeSymbols();
		script.append("function GetBoardResByID(kl, d, bID, bindx) {");
		for (Boardergebnis b : gewscores) {
			script.append("if(bID==").append(b.ID).append("&&bindx==").append(b.indexInBoard).append("){return ")
					.append(b.GetJSON(kte.getScoreart())).append(";}");
		}
		script.append("return null;}");
	}
}
