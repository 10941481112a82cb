/*
 * Board type built from one downloaded line or by copying another IBoard, whose results become
 * PBoardRes. Round, ID and team changes are pushed to every result. Results must hold only
 * PBoardRes, or the casts fail.
 */
package de.fenvarex.turnier.upload.asynctourbridge;

import de.fenvarex.turnier.upload.IBoard;
import de.fenvarex.turnier.upload.IBoardRes;
import de.fenvarex.turnier.upload.implementation.UplBoard;

class PBoard extends UplBoard {

	PBoard(PKlasse pk,int id,int nr,int rnd,byte vul,byte deal) {
		super(pk,id,nr,rnd,vul,deal);
	}
	
	/**
	 * Copies the deal data of b and rebuilds each of its results as a PBoardRes bound to pk.
	 */
	PBoard(PKlasse pk,IBoard b){
		super(pk,b.getID(),b.getNr(),b.getRnd(),b.getVul(),b.getDealer());
		Parscore=b.getPar();
		Initdeal=b.isInitDeal();
		DDString=b.getDD();
		Verteilungen=b.getDists();
		for (IBoardRes ib:b.getBoardRes()){
			Results.add(new PBoardRes(pk,ib));
		}
	}

	void setRnd(int rnd){
		Durchgang=rnd;		
		for (int i=0;i<Results.size();i++){
			PBoardRes p=(PBoardRes)Results.get(i);
			p.setRnd(rnd);
			Results.set(i, p);			
		}
	}
	
	void setTeamIfNec(PokalTU tu){
		for (int i=0;i<Results.size();i++){
			PBoardRes p=(PBoardRes)Results.get(i);
			p.setTeamIfNec(tu);
			Results.set(i, p);			
		}
	}
	
	void setID(int id){
		ID=id;
		for (int i=0;i<Results.size();i++){
			PBoardRes p=(PBoardRes)Results.get(i);
			p.setBID(id);
			Results.set(i, p);			
		}
	}

	/**
	 * Tokens 2 to 6 are rnd, id, nr, vul and deal, and tokens 7 to 10 are the four distributions.
	 * The par score lies between the first and last quote; the DD string is everything after the
	 * last quote, untrimmed.
	 */
	static PBoard GetByDownload(String cur,PKlasse pk){			
		String[] stemp=cur.split("\\s+");
		PBoard bret= new PBoard(pk,Integer.parseInt(stemp[3]),Integer.parseInt(stemp[4]),Integer.parseInt(stemp[2]),
				Byte.parseByte(stemp[5]),Byte.parseByte(stemp[6]));
		bret.Verteilungen[0]=stemp[7];
		bret.Verteilungen[1]=stemp[8];
		bret.Verteilungen[2]=stemp[9];
		bret.Verteilungen[3]=stemp[10];
		bret.Parscore=cur.substring(cur.indexOf("\"") + 1, cur.lastIndexOf("\""));
		bret.DDString=cur.substring(cur.lastIndexOf("\"") + 1);
		bret.Initdeal=true;
		return bret;
	}

	
}
