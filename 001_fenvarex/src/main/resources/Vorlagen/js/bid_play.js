/* Reizung und Abspiel eines Boardergebnisses (HTMLInfo.completeHTML bindet base + "js/bid_play.js" ein, wenn es welche gibt) */
function bidplayres(cls, rnd, bid, bindx) {
	var bo = GetBoardByID(cls, rnd, bid);
	return bo && bo.Results ? bo.Results[bindx] : null;
}
function bidplayhtml(res) {
	var html = '<table class=\'restbl\'><tr><th>W</th><th>N</th><th>O</th><th>S</th></tr>';
	(res.Reizungen || []).forEach(function (r) {
		html += '<tr><td>' + r.Bidding.split(';').join('</td><td>') + '</td></tr>';
	});
	html += '</table>';
	(res.Abspiele || []).forEach(function (a, i) {
		html += '<div>Stich ' + (i + 1) + ': ' + a.Play.replace(/[AW]+!/g, '!') + '</div>';
	});
	return makesymbols(html);
}
function hoverbid(obj) {}
function hidebidttip(obj) {}
function showBidPlayValued(cls, rnd, bid, bindx, mtc, seg, trick) {
	var res = bidplayres(cls, rnd, bid, bindx);
	if (!res) return;
	$('#bidplaybox').remove();
	$('body').append($('<div id=\'bidplaybox\' onclick=\'$(this).remove()\'></div>').html(res.Contract ? makesymbols(res.Contract) + bidplayhtml(res) : bidplayhtml(res)));
}
function showBidPlay(obj, event) {
	showBidPlayValued(dat(obj, 'cls'), dat(obj, 'rnd'), dat(obj, 'bid'), dat(obj, 'bindx'), dat(obj, 'mtc'), dat(obj, 'seg'), -1);
}
