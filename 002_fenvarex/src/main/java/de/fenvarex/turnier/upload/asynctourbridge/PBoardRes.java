/*
 * Board result created from another IBoardRes or from one downloaded line, with a helper that
 * moves a team's player numbers to its new start number.
 */
package de.fenvarex.turnier.upload.asynctourbridge;

import de.fenvarex.turnier.upload.IBoardRes;
import de.fenvarex.turnier.upload.implementation.UplBoardergebnis;

class PBoardRes extends UplBoardergebnis {
		
	PBoardRes(PKlasse pk, IBoardRes b) {
		super(pk, b.getBID(), b.getBNr(), b.getDurchgang(), b.getVul(), b.getDealer());
		DateScore=b.getDateScore();
		VerfBoard=b.getVerfBoard();
		Score=b.getScoreNS();
		Scoretype=b.getScoretype();
		Contract=b.getContract();
		// getMP must return two values joined by a semicolon: 12;8 gives 12 for NS and 8 for OW.
		// Without a second value, mps[1] throws.
		String[] mps=b.getMP(pk.getScoreart()).split(";");
		defNSMP=mps[0];
		defOWMP=mps[1];
		Lead=b.getLead();
		SplitscoreOW=b.getSplitScore();
		GewScore=b.getGewScore();
		String[] pnrs=b.getPNr().split(",");
		setPNrNO(Integer.parseInt(pnrs[0]), Integer.parseInt(pnrs[1]));
		setPNrSW(Integer.parseInt(pnrs[2]), Integer.parseInt(pnrs[3]));
		// IMPs arrive in tenths, so 35 becomes 3.5; the split value is set only when present.
		setIMP(b.getIMP()/10.0);
		if (b.getIMPSplit()!=null){
			setIMPSplit(b.getIMPSplit().intValue()/10.0);
		}
	}

	/**Nur zu statischen Zwecken!
	 * @param pk PKlasse, nur als Referenz!
	 * @param id Board-ID
	 * @param nr Boardnummer
	 * @param rnd Durchgang
	 * @param vul Vulstatus
	 * @param dea Geber
	 */
	private PBoardRes(PKlasse pk,int id,int nr,int rnd,byte vul,byte dea){
		super(pk,id,nr,rnd,vul,dea);
	}
	
	/**
	 * Drops the last two digits: 1234 gives 12.
	 */
	private int getTeamNr(int nr){
		return (nr-nr%10)/100;
	}
	
	/**
	 * Each seat whose team part equals the old start number becomes the new start number followed
	 * by 99. With start number 12 and newstnr 5, player 1203 becomes 599.
	 */
	void setTeamIfNec(PokalTU tu){
		if (getTeamNr(PNrN)==tu.getStartnr()){
			PNrN=tu.newstnr*100+99;
		}
		if (getTeamNr(PNrO)==tu.getStartnr()){
			PNrO=tu.newstnr*100+99;
		}
		if (getTeamNr(PNrS)==tu.getStartnr()){
			PNrS=tu.newstnr*100+99;
		}
		if (getTeamNr(PNrW)==tu.getStartnr()){
			PNrW=tu.newstnr*100+99;
		}
	}
	
	void setRnd(int rnd){
		Durchgang=rnd;
	}
	
	void setBID(int id){
		ID=id;
	}
	
	static PBoardRes GetByDownload(String cur,PKlasse pk){
		String[] stemp=cur.split("\\s+");
		PBoardRes sret=new PBoardRes(pk,Integer.parseInt(stemp[3]),Integer.parseInt(stemp[4]),
				Integer.parseInt(stemp[2]),Byte.parseByte(stemp[5]),Byte.parseByte(stemp[6]));
		sret.PNrN=Integer.parseInt(stemp[7]);
		sret.PNrO=Integer.parseInt(stemp[8]);
		sret.PNrS=Integer.parseInt(stemp[9]);
		sret.PNrW=Integer.parseInt(stemp[10]);
		sret.defNSMP=stemp[11];
		sret.defOWMP=stemp[12];
		sret.setIMP(Double.parseDouble(stemp[13])/10);
		sret.setIMPSplit(Double.parseDouble(stemp[14])/10);
		sret.DateScore=stemp[15];
		sret.Scoretype=Integer.parseInt(stemp[16]);
		// The appended space keeps an empty last quoted field, so sco[9] exists. Odd indices 1 to
		// 9 are contract, lead, score, split score and GewScore, and sco[6] holds the unquoted
		// VerfBoard.
		String[] sco=(cur+" ").split("\"");		
		sret.Contract=sco[1];
		sret.Lead=sco[3];
		sret.Score=Integer.parseInt(sco[5]);
		sret.VerfBoard=Integer.parseInt(sco[6].trim());
		sret.SplitscoreOW=sco[7];
		if (sret.SplitscoreOW.startsWith(";"))
			sret.SplitscoreOW=sret.SplitscoreOW.substring(1);
		sret.GewScore=sco[9];			
		return sret;
	}
}
