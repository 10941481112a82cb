package de.fenvarex.turnier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * interface to unify all kind of countries in turnier testing.
 *
 */
public interface ICountry extends Serializable{

	
	/**
	 * name of this country
	 */
	public String getName();
	/**
	 * the code of this country
	 */
	public String getCode();
	
	/**
	 * gets the value to upload to the country column of the table
	 */
	public String getUplVal();
	
	/**
	 * a numerical value representing this country internally in upload/download calls.
	 */
	public int getNum();
	
	/**
	 * returns true if this country is the empty country element
	 */
	public boolean isEmpty();
	
	/**
	 * compare this country with the given country. Only the 1st and 2d country being null both leads to true.
	 * Otherwise the code is compared and if it equals, true is returned.
	 */
	public static boolean equals(ICountry ic1, ICountry ic2){
		// Exactly one null gives false and both null give true. Otherwise codes are compared
		// case-sensitively, unlike getByCode.
		if(ic1 == null ^ ic2 == null){
			return false;
		}
		if(ic1 == null)
			return true;
		return ic1.getCode().equals(ic2.getCode());
	}
	
	/**
	 * Shared mutable list of downloaded countries, filled by initCountries; while it is empty the
	 * enum is used instead.
	 */
	public static final List<ICountry> countries = new ArrayList<ICountry>();
	/**
	 * Example line: de "Deutschland" 8 gives code "de", name "Deutschland", number 8. The name
	 * must not contain double quotes.
	 */
	public static final Pattern PARSEPATTERN = Pattern.compile("^([\\w\\-]+) \"([^\"]+)\" (-?\\d+)$");

	/**
	 * creates a country from downloaded information
	 * @param s
	 */
	public static void createExtraKategorieFromDownload(String s){
		Matcher m = PARSEPATTERN.matcher(s);
		// The result of find is not checked; a non-matching line makes group() throw
		// IllegalStateException.
		m.find();
		createCountryFromData(m.group(1), m.group(2), Integer.parseInt(m.group(3)));
	}
	
	/**
	 * clears all downloaded countries. Note, that the Country_initial_enum is not affected by this!
	 */
	public static void clearCountries(){
		countries.clear();
	}
	
	/**
	 * create a new country in countries dynamically using the given data
	 * @param code
	 * @param name
	 * @param val
	 */
	public static void createCountryFromData(String code, String name, int val){
		CountryImpl impl = new CountryImpl(code, name, val);
		countries.add(impl);
	}
	
	/**
	 * returns true if downloaded countries are present. If all downloaded countries are deleted
	 * this function returns false and the Country_initial_enum has to be used, if ICountry objects are 
	 * necessary
	 */
	public static boolean isInitialized(){
		if(countries.size() > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * get an ICountry-Object by its number either <b>downloaded</b> or <b>preinitialized</b>, if available.
	 * if no country holds this number, the empty country is returned.
	 * @param num
	 */
	public static ICountry getByNum(int num){
		// Negative numbers always give None. Once any country has been downloaded, the enum is no
		// longer consulted.
		if(num < 0)
			return Country_initial_enum.None;
		if(!isInitialized()){
			return Country_initial_enum.fromNum(num);
		}
		for (ICountry ic : countries) {
			if(ic.getNum() == num)
				return ic;
		}
		return Country_initial_enum.None;
	}
	
	/**
	 * gets ICountry-Object by the given code, either downloaded or from Country_initial_enum, if available.
	 * Comparison is done using this country's code in lower case.
	 * @param code
	 */
	public static ICountry getByCode(String code){
		// Case-insensitive; a null code throws a NullPointerException. With downloaded countries
		// present, an unknown code gives None.
		if(!isInitialized()){
			return Country_initial_enum.fromCode(code);
		}
		for (ICountry cie : countries) {
			if(cie.getCode().toLowerCase().equals(code.toLowerCase()))
				return cie;
		}
		return Country_initial_enum.None;
	}
	
	/**
	 * returns a list of countries that contain the string se in their name or code.
	 * @param se
	 */
	public static List<ICountry> searchForCountry(String se){
		// The term is lowercased and trimmed. Names are lowercased before matching, but codes are
		// not, and an empty term matches every country.
		se = se.toLowerCase().trim();
		List<ICountry> ret = new ArrayList<ICountry>();
		List<ICountry> to_iterate = countries;
		if(!isInitialized()){
			to_iterate = new ArrayList<ICountry>();
			Collections.addAll(to_iterate, Country_initial_enum.values());
		}
		for (ICountry ic : to_iterate) {
			if(ic.getCode().contains(se) || ic.getName().toLowerCase().contains(se)){
				ret.add(ic);
			}
		}
		return ret;
	}
	
	public static List<ICountry> availableCountries(){
		// Read-only view: later clears and additions to countries show through it.
		return Collections.unmodifiableList(countries);
	}
	public static ICountry empty(){
		return Country_initial_enum.None;
	}
}
