/*
 * Holds one web-link category's id, name and profile id. The name is stored as given and passed
 * through Utils.getHtmlText only when read.
 */
package com.jalbevo.uspdhub.models;

import com.jalbevo.uspdhub.utils.Utils;

public class WebLinksCategory {
	public String mWeblinksCatID;
	public String mWeblinksCatName;

	public String getmProfileID() {
		return mProfileID;
	}

	public void setmProfileID(String mProfileID) {
		this.mProfileID = mProfileID;
	}

	public String mProfileID;
	public String getmWeblinksCatID() {
		return mWeblinksCatID;
	}
	public void setmWeblinksCatID(String mWeblinksCatID) {
		this.mWeblinksCatID = mWeblinksCatID;
	}
	public String getmWeblinksCatName() {

		// The stored value stays raw, so every call converts it again.
		return Utils.getHtmlText(mWeblinksCatName);
	}
	public void setmWeblinksCatName(String mWeblinksCatName) {
		this.mWeblinksCatName = mWeblinksCatName;
	}
	
	
}
