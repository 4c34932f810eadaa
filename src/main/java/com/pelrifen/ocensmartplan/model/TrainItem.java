/*
 * Holds one serializable training record: a default name, introduction and demand text, each with
 * Cn and En variants, plus a certificate path and a picture link. Course count, study time,
 * finished flag and user count are all kept as strings. The three text getters choose a variant
 * from the saved language preference on every call. The certificate and picture getters both
 * prefix UrlTools.HOST but treat absence differently: the certificate path is left as is when null
 * or empty, the picture link only when null.
 */
package com.pelrifen.ocensmartplan.model;

import com.pelrifen.ocensmartplan.TKSApplication;
import com.pelrifen.ocensmartplan.utils.SPUtil;
import com.pelrifen.ocensmartplan.utils.UrlTools;

import java.io.Serializable;

public class TrainItem implements Serializable{
	private String Trainning_Id;
	private String Certificate_Path;
	private String Name;
	private String Cn_Name;
	private String En_Name;
	private String Introduction;
	private String Cn_Introduction;
	private String En_Introduction;
	private String Link_Pic;
	private String Course_Count;
	private String Study_Time;
	private String Has_Finished;
	private String User_Count;
	private String Demand;
	private String Cn_Demand;
	private String En_Demand;	
	
	public String getCertificate_Path() {
		// For example, a stored p gives HOST followed by p, while null and "" are both returned
		// unchanged.
		if(Certificate_Path!=null&&!"".equals(Certificate_Path)){
			return UrlTools.HOST+Certificate_Path;
		}
		return Certificate_Path;
	}
	public void setCertificate_Path(String certificate_Path) {
		Certificate_Path = certificate_Path;
	}
	public String getName() {
		// Reads the language preference, defaulting to TKSApplication.defaultLanguage. "Cn" and
		// "En" pick the matching variant, and any other value picks Name, even if the chosen
		// variant was never set and is null.
		String local_language=new SPUtil(TKSApplication.getContext()).getSharedPreference("language", TKSApplication.defaultLanguage).toString();
		if("Cn".equals(local_language)){
			return Cn_Name;
		}
		if("En".equals(local_language)){
			return En_Name;
		}
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getIntroduction() {
		String local_language=new SPUtil(TKSApplication.getContext()).getSharedPreference("language", TKSApplication.defaultLanguage).toString();
		if("Cn".equals(local_language)){
			return Cn_Introduction;
		}
		if("En".equals(local_language)){
			return En_Introduction;
		}
		return Introduction;
	}
	public void setIntroduction(String introduction) {
		Introduction = introduction;
	}
	public String getDemand() {
		// Follows the same rule as getName and getIntroduction, with Demand as the result for
		// languages other than "Cn" and "En".
		String local_language=new SPUtil(TKSApplication.getContext()).getSharedPreference("language", TKSApplication.defaultLanguage).toString();
		if("Cn".equals(local_language)){
			return Cn_Demand;
		}
		if("En".equals(local_language)){
			return En_Demand;
		}
		return Demand;
	}
	public void setDemand(String demand) {
		Demand = demand;
	}
	public String getCn_Name() {
		return Cn_Name;
	}
	public void setCn_Name(String cn_Name) {
		Cn_Name = cn_Name;
	}
	public String getEn_Name() {
		return En_Name;
	}
	public void setEn_Name(String en_Name) {
		En_Name = en_Name;
	}
	public String getCn_Introduction() {
		return Cn_Introduction;
	}
	public void setCn_Introduction(String cn_Introduction) {
		Cn_Introduction = cn_Introduction;
	}
	public String getEn_Introduction() {
		return En_Introduction;
	}
	public void setEn_Introduction(String en_Introduction) {
		En_Introduction = en_Introduction;
	}
	public String getCn_Demand() {
		return Cn_Demand;
	}
	public void setCn_Demand(String cn_Demand) {
		Cn_Demand = cn_Demand;
	}
	public String getEn_Demand() {
		return En_Demand;
	}
	public void setEn_Demand(String en_Demand) {
		En_Demand = en_Demand;
	}
	public String getLink_Pic() {
		// Only null is kept as is. An empty stored link returns HOST alone, whereas
		// getCertificate_Path returns "" unchanged.
		return Link_Pic == null ? null : UrlTools.HOST+Link_Pic;
	}
	public void setLink_Pic(String link_Pic) {
		Link_Pic = link_Pic;
	}
	public String getCourse_Count() {
		return Course_Count;
	}
	public void setCourse_Count(String course_Count) {
		Course_Count = course_Count;
	}
	/**
	 * Kept and returned as a raw string, whereas CourseItem stores its Study_Time as an int.
	 */
	public String getStudy_Time() {
		return Study_Time;
	}
	public void setStudy_Time(String study_Time) {
		Study_Time = study_Time;
	}
	public String getHas_Finished() {
		return Has_Finished;
	}
	public void setHas_Finished(String has_Finished) {
		Has_Finished = has_Finished;
	}
	public String getTrainning_Id() {
		return Trainning_Id;
	}
	public void setTrainning_Id(String trainning_Id) {
		Trainning_Id = trainning_Id;
	}
	public String getUser_Count() {
		return User_Count;
	}
	public void setUser_Count(String user_Count) {
		User_Count = user_Count;
	}
	
}
