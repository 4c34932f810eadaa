/*
 * Holds one serializable news entry with a default title and content, Cn and En variants of each,
 * an id, a creation date string and an image path. The text getters resolve the variant from the
 * language preference at read time. The image getter turns a stored relative path into a full
 * address on UrlTools.HOST.
 */
package com.pelrifen.ocensmartplan.model;

import com.pelrifen.ocensmartplan.TKSApplication;
import com.pelrifen.ocensmartplan.utils.SPUtil;
import com.pelrifen.ocensmartplan.utils.UrlTools;

import java.io.Serializable;

public class NewsItem implements Serializable{
	private String News_Id;
	private String Title;
	private String Cn_Title;
	private String En_Title;
	private String Content;
	private String Cn_Content;
	private String En_Content;
	private String Create_Date;
	private String Img_Path;
	public String getImg_Path() {
		// A null or empty path is returned as is, so callers can still test for a missing image.
		// Otherwise a stored p becomes HOST followed by p.
		if(Img_Path==null || "".equals(Img_Path)){
			return Img_Path;
		}
		return UrlTools.HOST+Img_Path;
	}
	public void setImg_Path(String img_Path) {
		Img_Path = img_Path;
	}
	public String getNews_Id() {
		return News_Id;
	}
	public void setNews_Id(String news_Id) {
		News_Id = news_Id;
	}
	public String getTitle() {
		// Uses the same selection as getContent: "Cn" picks Cn_Title, "En" picks En_Title, and
		// anything else picks Title.
		String local_language=new SPUtil(TKSApplication.getContext()).getSharedPreference("language", TKSApplication.defaultLanguage).toString();
		if("Cn".equals(local_language)){
			return Cn_Title;
		}
		if("En".equals(local_language)){
			return En_Title;
		}
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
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
	public String getContent() {
		String local_language=new SPUtil(TKSApplication.getContext()).getSharedPreference("language", TKSApplication.defaultLanguage).toString();
		if("Cn".equals(local_language)){
			return Cn_Content;
		}
		if("En".equals(local_language)){
			return En_Content;
		}
		return Content;
	}
	public void setContent(String content) {
		Content = content;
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
