/* Navigation und Diagramme der Ergebnisseiten (HTMLInfo.completeHTML bindet base + "js/normal_j_navigate.js" ein).
 * Ein Klick fuehrt auf die Seite desselben Turniers mit den Parametern, die ShowInfo.getLink schreibt
 * und LinkInfo.getByLink liest (site, kl, durch, arg, arg2). */
function dbvnav(site, kl, durch, arg, arg2) {
	var m = /[?&]turid=(\d+)/i.exec(window.location.search);
	var q = (m ? 'turid=' + m[1] + '&' : '') + 'site=' + site + '&kl=' + kl;
	if (durch !== null && durch !== undefined) q += '&durch=' + durch;
	if (arg !== null && arg !== undefined) q += '&arg=' + arg;
	if (arg2 !== null && arg2 !== undefined) q += '&arg2=' + arg2;
	window.location.search = '?' + q;
}
/* Wert eines data-Attributs am Element oder am naechsten umgebenden Element, das es traegt */
function dat(obj, key) { return $(obj).closest('[data-' + key + ']').data(key); }
function showprvscore(kl, rnd, pnr) { dbvnav(2, kl, rnd, pnr); }
function showbrdzttl(kl, rnd, bid) { dbvnav(3, kl, rnd, bid); }
function showcrtbl(kl, grp) { dbvnav(7, kl, null, grp); }
function showabrzttl(kl, rnd, mtc, seg) { if (mtc >= 0) dbvnav(8, kl, rnd, mtc, seg); }
function showteamhis(kl, stnr) { dbvnav(11, kl, null, stnr); }
function togglebutlerdetail(index) { var e = document.getElementById('butlerdetail' + index); if (e) e.style.display = e.style.display == 'table-row' ? 'none' : 'table-row'; }
function hoverteambrd(obj) {}
function mtcbrdzttl(obj) { showabrzttl(dat(obj, 'cls'), dat(obj, 'rnd'), dat(obj, 'mtc'), dat(obj, 'seg')); }
function hovergewscore(obj) { obj.title = 'Gewichteter Score'; }
function mouseoutgewscore() {}
function clickgewscore(obj, event) {
	var r = GetBoardResByID(dat(obj, 'cls'), dat(obj, 'rnd'), dat(obj, 'bid'), dat(obj, 'bindx'));
	if (r) alert('Gewichteter Score: ' + r.GewScore);
}
function cardsfill() {}
/* fuellt die Vorlage Diagram.txt wie HTMLParser.GetBoardTbl */
function GetBoardTbl(bo, pattern, kl, rnd, showtricks) {
	var hands = ['N', 'E', 'S', 'W'], suits = ['S', 'H', 'D', 'C'], par = ['N', 'S', 'O', 'W'];
	var set = function (key, val) { pattern = pattern.split('${' + key + '}').join(val); };
	for (var h = 0; h < 4; h++)
		for (var s = 0; s < 4; s++)
			set(hands[h] + suits[s], bo.Verteilungen ? bo.Verteilungen[h].split('.')[s].replace(/[TZ]/g, '10') : '');
	set('BNr', bo.Nr);
	set('Parscore', '<div>' + (bo.Parscore || '').replace(/[;,]/g, '') + '</div>');
	set('bid', bo.ID);
	set('cls', kl);
	set('rnd', rnd);
	set('distinit', bo.Par ? '' : 'nopar');
	set('dealcls', ['dealn', 'dealo', 'deals', 'dealw'][bo.Teiler]);
	set('vulcls', ['vulnone', 'vulns', 'vulow', 'vulall'][bo.Gefahr]);
	for (var p = 0; p < 4; p++)
		for (var i = 1; i < 6; i++) {
			var t = bo.Par ? bo.Par[p][5 - i] : '';
			set(par[p] + i, bo.Par ? (showtricks ? t : (t < 7 ? '-' : t - 6)) : '');
		}
	return pattern;
}
