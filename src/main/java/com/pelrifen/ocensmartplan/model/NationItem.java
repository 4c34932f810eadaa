/*
 * Holds one country record as three string fields (an id, a name and a code), each read and
 * written through a plain getter and setter with no conversion or checks.
 */
package com.pelrifen.ocensmartplan.model;

public class NationItem {
	private String Country_Id;
	private String Country_Name;
	private String Country_Code;
	public String getCountry_Id() {
		return Country_Id;
	}
	public void setCountry_Id(String country_Id) {
		Country_Id = country_Id;
	}
	public String getCountry_Name() {
		return Country_Name;
	}
	public void setCountry_Name(String country_Name) {
		Country_Name = country_Name;
	}
	public String getCountry_Code() {
		return Country_Code;
	}
	public void setCountry_Code(String country_Code) {
		Country_Code = country_Code;
	}
}
