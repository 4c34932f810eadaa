/*
 * Bean of four string properties with plain getters and setters and no checks. Every value,
 * AndroidMust included, stays exactly the string it was given. The fields keep their capitalized
 * names, while the accessors follow bean naming.
 */
package com.pelrifen.ocensmartplan.model;

public class Versioninfo {
	private String AndroidVersion;
	private String AndroidMust;
	private String ApkUrl;
	private String UpdateContent;
	public String getAndroidVersion() {
		return AndroidVersion;
	}
	public void setAndroidVersion(String androidVersion) {
		AndroidVersion = androidVersion;
	}
	public String getAndroidMust() {
		return AndroidMust;
	}
	public void setAndroidMust(String androidMust) {
		AndroidMust = androidMust;
	}
	public String getApkUrl() {
		return ApkUrl;
	}
	public void setApkUrl(String apkUrl) {
		ApkUrl = apkUrl;
	}
	public String getUpdateContent() {
		return UpdateContent;
	}
	public void setUpdateContent(String updateContent) {
		UpdateContent = updateContent;
	}
}
