package com.jalbevo.uspdhub.models;

/**
 * The Home tab's HTML for one profile, as stored in the database.
 */
public class Home {
	public String htmlContent;
	/**
	 * The pid of the profile whose Home HTML this is.
	 */
	public String profileId;

	public String getHtmlContent() {
		return htmlContent;
	}
	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}
	public String getProfileId() {
		return profileId;
	}
	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
}
