/*
 * Parses a TL line of the download into a director record and serializes it back to JSON.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.turnier.DBVTurnierClient;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Director implements Serializable
{
    private static final long serialVersionUID = 1L;
    public String dbv;
    public String name;
    public String mail;
    public int clnr;
   
    String getJSON()
    {
    	return "{\"clnr\":"+clnr+",\"dbv\":"+(dbv==null?0:dbv)+",\"name\":\""+DBVTurnierClient.escapeJSON(name)+"\",\"mail\":\""+(mail==null?"":DBVTurnierClient.escapeJSON(mail))+"\"}";
    }
    
    /**
     * Fields in order: clnr as digits or -1, quoted mail, numeric dbv, and the rest of the line as
     * name.
     */
    protected static Pattern downloadPattern = Pattern.compile("^TL (\\d+|-1) \"([^\"]*)\" (\\d+) ([^\r\n]*)");
    
    /**
     * liest Turnierleiter aus einem Download-String
     */

    static Director getByDownload(String s)
    {
    	Director ret = new Director();
    	Matcher m = downloadPattern.matcher(s);
    	
    	m.find();
    	
    	ret.clnr = Integer.parseInt(m.group(1));
    	ret.mail = DBVTurnierClient.unstringify(m.group(2));
    	// Empty mail and dbv 0 become null, and getJSON writes them back as "" and 0; e.g. TL -1
    	// "" 0 Chief gives clnr -1 with mail and dbv null.
    	if (ret.mail.isEmpty())
    		ret.mail = null;
    	
    	ret.dbv = m.group(3);
    	if (ret.dbv.equals("0"))
    		ret.dbv = null;
    	ret.name = DBVTurnierClient.unstringify(m.group(4));
    	return ret;
    }
	
       
}
