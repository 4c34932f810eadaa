/*
 * Holds one course record with a default name and summary plus Cn and En variants of each, along
 * with timing, path, progress and training fields. The name and summary getters choose a variant
 * on each call from the saved language preference, and the file path getter adds UrlTools.HOST.
 * Serialized copies therefore carry only the raw stored values.
 */
package com.pelrifen.ocensmartplan.model;

import com.pelrifen.ocensmartplan.TKSApplication;
import com.pelrifen.ocensmartplan.utils.SPUtil;
import com.pelrifen.ocensmartplan.utils.UrlTools;

import java.io.Serializable;

public class CourseItem implements Serializable{
	private String Course_Id;
	private String Course_Name;
	private String Cn_Course_Name;
	private String En_Course_Name;
	private String Summary;
	private String Cn_Summary;
	private String En_Summary;
	private String Course_Type;
	private int Video_Time;
	private String File_Path;
	private String Has_Finished;
	private String Trainning_Id;
	private int Study_Time;
	public String getHas_Finished() {
		return Has_Finished;
	}
	public void setHas_Finished(String has_Finished) {
		Has_Finished = has_Finished;
	}
	public int getStudy_Time() {
		return Study_Time;
	}
	public void setStudy_Time(int study_Time) {
		Study_Time = study_Time;
	}
	public String getTrainning_Id() {
		return Trainning_Id;
	}
	public void setTrainning_Id(String trainning_Id) {
		Trainning_Id = trainning_Id;
	}
	public String getCourse_Id() {
		return Course_Id;
	}
	public void setCourse_Id(String course_Id) {
		Course_Id = course_Id;
	}
	public String getCourse_Name() {
		// Reads the language preference on every call, falling back to
		// TKSApplication.defaultLanguage. "Cn" returns Cn_Course_Name, "En" returns
		// En_Course_Name, and any other value returns Course_Name. A chosen variant that was never
		// set comes back null rather than falling back.
		String local_language=new SPUtil(TKSApplication.getContext()).getSharedPreference("language", TKSApplication.defaultLanguage).toString();
		if("Cn".equals(local_language)){
			return Cn_Course_Name;
		}
		if("En".equals(local_language)){
			return En_Course_Name;
		}
		return Course_Name;
	}
	/**
	 * Sets only the default name. While the preference is "Cn" or "En", getCourse_Name returns a
	 * variant instead, so it may not give back this value.
	 */
	public void setCourse_Name(String course_Name) {
		Course_Name = course_Name;
	}
	public String getCn_Course_Name() {
		return Cn_Course_Name;
	}
	public void setCn_Course_Name(String cn_Course_Name) {
		Cn_Course_Name = cn_Course_Name;
	}
	public String getEn_Course_Name() {
		return En_Course_Name;
	}
	public void setEn_Course_Name(String en_Course_Name) {
		En_Course_Name = en_Course_Name;
	}
	public String getSummary() {
		String local_language=new SPUtil(TKSApplication.getContext()).getSharedPreference("language", TKSApplication.defaultLanguage).toString();
		if("Cn".equals(local_language)){
			return Cn_Summary;
		}
		if("En".equals(local_language)){
			return En_Summary;
		}
		return Summary;
	}
	public void setSummary(String summary) {
		Summary = summary;
	}
	public String getCn_Summary() {
		return Cn_Summary;
	}
	public void setCn_Summary(String cn_Summary) {
		Cn_Summary = cn_Summary;
	}
	public String getEn_Summary() {
		return En_Summary;
	}
	public void setEn_Summary(String en_Summary) {
		En_Summary = en_Summary;
	}
	public String getCourse_Type() {
		return Course_Type;
	}
	public void setCourse_Type(String course_Type) {
		Course_Type = course_Type;
	}
	public int getVideo_Time() {
		return Video_Time;
	}
	public void setVideo_Time(int video_Time) {
		Video_Time = video_Time;
	}
	public String getFile_Path() {
		// Always prepends the host: a stored p returns HOST followed by p. With no path set, Java
		// string concatenation gives HOST followed by the text null.
		return UrlTools.HOST+File_Path;
	}
	public void setFile_Path(String file_Path) {
		File_Path = file_Path;
	}

}
