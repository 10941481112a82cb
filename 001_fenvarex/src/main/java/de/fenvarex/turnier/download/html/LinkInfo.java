/*
 * Parses the query part of a link into a tournament ID and, when the link names a known page, a
 * ShowInfo describing which view to show. getByLink walks every key=value pair and collects values
 * into local variables, where the sentinels -9 or -1 mean absent. After the loop it builds the
 * ShowInfo once, calling setters only for the values that were present.
 */
package de.fenvarex.turnier.download.html;

public class LinkInfo {

	/**
	 * Stays -1 when the link has no turid parameter.
	 */
	private long tID = -1;
	/**
	 * Null unless a site parameter with a recognised number was found.
	 */
	private ShowInfo info;

	LinkInfo() {
	}

	public long getTurID() {
		return tID;
	}

	public ShowInfo getShowInfo() {
		return info;
	}

	public static LinkInfo getByLink(String link) {
		// Without a '?', indexOf gives -1, so the whole string is treated as the query.
		link = link.substring(link.indexOf("?") + 1);
		String[] args = link.split("&");
		LinkInfo ret = new LinkInfo();
		long kl = 0;
		int rnd = -9;
		int arg1 = -9;
		int arg2 = -9;
		int bidplayboardid = -1;
		int bidplaybresindx = -1;
		int playtrick = -1;
		boolean absoluteLink = false;
		Menus type = Menus.EndRes;
		boolean typeset = false;
		for (String s : args) {
			if (!s.contains("="))
				continue;
			// The whole pair, value included, is lower-cased, so keys match case-insensitively;
			// for a pair with several '=' only the text between the first two is used as the
			// value.
			String[] cur = s.toLowerCase().split("=");
			switch (cur[0]) {
			case "turid":
				ret.tID = Long.parseLong(cur[1]);
				break;
			case "kl":
				kl = Long.parseLong(cur[1]);
				break;
			// A literal null value leaves the -9 sentinel, so the matching setter is skipped after
			// the loop.
			case "durch":
				if (!cur[1].toLowerCase().equals("null"))
					rnd = Integer.parseInt(cur[1]);
				break;
			case "arg":
				if (!cur[1].toLowerCase().equals("null"))
					arg1 = Integer.parseInt(cur[1]);
				// Together with the site 1 case, this makes site=1 and arg=1 yield ZwRes in either
				// order.
				if (type == Menus.DuRes && arg1 == 1) {
					type = Menus.ZwRes;
				}
				break;
			case "arg2":
				if (!cur[1].toLowerCase().equals("null"))
					arg2 = Integer.parseInt(cur[1]);
				break;
			case "bidplayboardid":
				bidplayboardid = Integer.parseInt(cur[1]);
				break;
			case "bidplaybresindx":
				bidplaybresindx = Integer.parseInt(cur[1]);
				break;
			case "playtrick":
				playtrick = Integer.parseInt(cur[1]);
				break;
			case "site":
				int typeint = Integer.parseInt(cur[1]);
				switch (typeint) {
				case -1:
					type = Menus.TurInfo;
					typeset = true;
					break;
				case 0:
					type = Menus.EndRes;
					typeset = true;
					break;
				case 1:
					// arg1 is still -9 here if arg has not appeared yet, which selects DuRes.
					if (arg1 < 1) {
						type = Menus.DuRes;
					} else {
						type = Menus.ZwRes;
					}
					typeset = true;
					break;
				case 2:
					type = Menus.PrvScore;
					typeset = true;
					break;
				case 3:
					type = Menus.Bzttl;
					typeset = true;
					break;
				case 4:
					type = Menus.Dists;
					typeset = true;
					break;
				case 5:
					type = Menus.EndPaarwertung;
					typeset = true;
					break;
				case 6:
					type = Menus.DuPaarwertung;
					typeset = true;
					break;
				case 7:
					type = Menus.Crosstable;
					typeset = true;
					break;
				case 8:
					type = Menus.AbrZttl;
					typeset = true;
					break;
				case 9:
					type = Menus.CollMtRes;
					typeset = true;
					break;
				case 10:
					type = Menus.MtRes;
					typeset = true;
					break;
				case 11:
					type = Menus.TeamHis;
					typeset = true;
					break;
				case 12:
					type = Menus.PlyList;
					typeset = true;
					break;
				case 13:
					type = Menus.LiveTable;
					typeset = true;
					break;
				}
				break;
			case "abslink":
				absoluteLink = Integer.parseInt(cur[1]) == 1;
				break;
			}
		}
		// Example: ?turid=5&kl=2&site=1&arg=1 gives tID 5 and a ZwRes ShowInfo for class 2 with
		// arg1 set to 1; an unlisted site number leaves info null.
		if (typeset) {
			ret.info = new ShowInfo(type, kl, absoluteLink);
			if (rnd != -9)
				ret.info.setRnd(rnd);
			if (arg1 != -9)
				ret.info.setArg1(arg1);
			if (arg2 != -9)
				ret.info.setArg2(arg2);
			if (bidplayboardid > -1)
				ret.info.setBidPlayBoardID(bidplayboardid);
			if (bidplaybresindx > -1)
				ret.info.setBidPlayIndx(bidplaybresindx);
			if (playtrick > -1)
				ret.info.setBidPlayTrick(playtrick);
		}
		return ret;
	}

}
