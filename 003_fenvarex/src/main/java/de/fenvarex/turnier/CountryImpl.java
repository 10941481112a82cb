/*
 * Represents a country created at runtime from server data. A null code or name is stored as an
 * empty string, so isEmpty and getUplVal need no null checks; equality goes by code through
 * ICountry.equals.
 */
package de.fenvarex.turnier;

final class CountryImpl implements ICountry {

	private static final long serialVersionUID = 1L;
	String code;
	String name;
	int val;
	
	CountryImpl(String country_code, String country_name, int _val){
		code = country_code == null ? "" : country_code;
		name = country_name == null ? "" : country_name;
		val = _val;
	}
	
	public boolean equals(ICountry ic1){
		return ICountry.equals(this, ic1);
	}
	
	@Override
	public String getName(){
		return name;
	}
	@Override
	public String getCode(){
		return code;
	}
	@Override
	public int getNum(){
		return val;
	}
	@Override
	public boolean isEmpty(){
		return "".equals(code);
	}
	@Override
	public String getUplVal(){
		return code.isEmpty() ? "-1" : code;
	}
}
