/*
 * Holds one news record whose title and content each come in a default form and Cn and En
 * variants, plus an id and a creation date kept as a string. The title and content getters re-read
 * the language preference on every call. Unlike NewsItem, this class is not Serializable.
 */
package com.pelrifen.ocensmartplan.model;

import com.pelrifen.ocensmartplan.TKSApplication;
import com.pelrifen.ocensmartplan.utils.SPUtil;

public class News {
	private String News_Id;
	private String NewsTitle;
	private String Cn_Title; 
	private String En_Title;
	private String NewsContent;
	private String Cn_Content;
	private String En_Content;
	private String Create_Date;
	public String getNews_Id() {
		return News_Id;
	}
	public void setNews_Id(String news_Id) {
		News_Id = news_Id;
	}
	public String getNewsTitle() {
		
		// The preference defaults to TKSApplication.defaultLanguage. "Cn" gives Cn_Title, "En"
		// gives En_Title, and any other value, such as an unrecognised code, gives NewsTitle.
		String local_language=new SPUtil(TKSApplication.getContext()).getSharedPreference("language", TKSApplication.defaultLanguage).toString();
		if("Cn".equals(local_language)){
			return Cn_Title;
		}
		if("En".equals(local_language)){
			return En_Title;
		}
		
		return NewsTitle;
	}
	/**
	 * Stores the default title only; getNewsTitle returns it just when the language preference is
	 * neither "Cn" nor "En".
	 */
	public void setNewsTitle(String newsTitle) {
		NewsTitle = newsTitle;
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
	public String getNewsContent() {
		
		String local_language=new SPUtil(TKSApplication.getContext()).getSharedPreference("language", TKSApplication.defaultLanguage).toString();
		if("Cn".equals(local_language)){
			return Cn_Content;
		}
		if("En".equals(local_language)){
			return En_Content;
		}
		
		return NewsContent;
	}
	public void setNewsContent(String newsContent) {
		NewsContent = newsContent;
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
	public String getCreate_Date() {
		return Create_Date;
	}
	public void setCreate_Date(String create_Date) {
		Create_Date = create_Date;
	}
	
}
