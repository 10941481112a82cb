/*
 * Menu entry that wraps a ShowInfo and a list of child entries. For class and final-standing
 * entries it builds its display label from the tournament's classes.
 */
package de.fenvarex.turnier.download.html;

import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Klasse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuItem {
	ShowInfo obj=null;
	List<MenuItem> subitems=new ArrayList<MenuItem>();
	int id=0;
	MenuItem(Menus n){
		obj = new ShowInfo(n);
	}
	MenuItem(Menus n, int k, int du){
		obj = new ShowInfo(n,k,du);
	}
	MenuItem(Menus n, int k){
		obj = new ShowInfo(n,k);
	}
	public ShowInfo getShowInfoObject(){
		return obj;
	}
	public Menus getMenuType(){
		return obj.getMenuType();
	}
	public String getName(DownloadTurnier t){
		switch(obj.getMenuType()){
		case Klasse:{
			Klasse k = t.Klassen.get(obj.getKlasse());
			// Class names longer than two characters stand alone; shorter ones get a prefix, so A
			// becomes Klasse A.
			return (k.Bezeichnung.length()>2?"":"Klasse ")+k.Bezeichnung;
		}
		case Durchgang:{
			return "Durchgang "+obj.getRunde();
		}
		case EndRes:{
			// A positive Flag on the class labels the standing as after that round: Flag 3 gives
			// Stand n. Runde 3.
			if(t.Klassen.get(obj.getKlasse()).Flag>0)
				return "Stand n. Runde "+t.Klassen.get(obj.getKlasse()).Flag;
			return "Endstand";
		}
		default:
			return obj.getMenuType().getName();
		}
	}
	
	public boolean shouldAct(){
		if(this.obj!=null&&obj.getMenuType().shouldAct())
			return true;
		return false;
	}
	public List<MenuItem> getSubItems() {
		// Callers get a read-only view, and changes made to subitems inside the class still show
		// through it.
		return Collections.unmodifiableList(subitems);
	}
	public int getID(){
		return id;
	}
}
