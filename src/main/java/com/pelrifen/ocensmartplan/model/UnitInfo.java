/*
 * Holds one serializable unit entry with a default title and content, Cn and En variants of each,
 * a creation date string and a picture link. The title and content getters pick a variant from the
 * saved language preference on each call. Unlike TrainItem's, the picture link here is returned
 * exactly as stored, with no host prefix.
 */
package com.pelrifen.ocensmartplan.model;

import com.pelrifen.ocensmartplan.TKSApplication;
import com.pelrifen.ocensmartplan.utils.SPUtil;

import java.io.Serializable;

public class UnitInfo implements Serializable{
	private String Cn_Title;
	private String En_Title;
	private String UnitTitle;
	private String Create_Date;
	private String UnitContent;
	private String En_Content;
	private String Cn_Content;
	private String Link_Pic;
	public String getCreate_Date() {
		return Create_Date;
	}
	public void setCreate_Date(String create_Date) {
		Create_Date = create_Date;
	}
	public String getUnitContent() {
		// The preference falls back to TKSApplication.defaultLanguage. "Cn" gives Cn_Content, "En"
		// gives En_Content, and any other value gives UnitContent.
		String local_language=new SPUtil(TKSApplication.getContext()).getSharedPreference("language", TKSApplication.defaultLanguage).toString();
		if("Cn".equals(local_language)){
			return Cn_Content;
		}
		if("En".equals(local_language)){
			return En_Content;
		}
		return UnitContent;
	}
	public void setUnitContent(String unitContent) {
		UnitContent = unitContent;
	}
	public String getCn_Title() {
		return Cn_Title;
	}
	public void setCn_Title(String cn_Title) {
		Cn_Title = cn_Title;
	}
	public String getEn_Title() {
		return En_Title;
	}
	public void setEn_Title(String en_Title) {
		En_Title = en_Title;
	}
	public String getUnitTitle() {
		String local_language=new SPUtil(TKSApplication.getContext()).getSharedPreference("language", TKSApplication.defaultLanguage).toString();
		if("Cn".equals(local_language)){
			return Cn_Title;
		}
		if("En".equals(local_language)){
			return En_Title;
		}
		return UnitTitle;
	}
	/**
	 * Sets only the default title, which getUnitTitle returns just when the preference is neither
	 * "Cn" nor "En".
	 */
	public void setUnitTitle(String unitTitle) {
		UnitTitle = unitTitle;
	}
	public String getLink_Pic() {
		return Link_Pic;
	}
	public void setLink_Pic(String link_Pic) {
		Link_Pic = link_Pic;
	}
	public String getCn_Content() {
		return Cn_Content;
	}
	public void setCn_Content(String cn_Content) {
		Cn_Content = cn_Content;
	}
	public String getEn_Content() {
		return En_Content;
	}
	public void setEn_Content(String en_Content) {
		En_Content = en_Content;
	}
}
