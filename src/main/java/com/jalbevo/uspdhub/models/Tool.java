/*
 * Describes one tab of a profile (id, name, icons, empty-list message, module id, display order
 * type) and parses Tab elements from a SubTools XML response. Both collectionXML overloads create
 * the list at the first parser event and build a Tool from each Tab start tag. On the matching end
 * tag they add the Tool and ask the shared ImageLoader to load its default and selected icons. The
 * selected icon URL comes from the default one by replacing "_n_" with "_s_". One overload stamps
 * every Tab with the caller's pid; the other uses the ProfileID attribute of the enclosing
 * SubTools element.
 */
package com.jalbevo.uspdhub.models;

import android.content.Context;
import android.util.Xml;

import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class Tool {
	/**
	 * One ImageLoader instance shared by every call; all icon loads from both parsers go through
	 * it.
	 */
	static ImageLoader imageLoader = ImageLoader.getInstance();
	public String ID;
	public String Name;
	public String iconDefault;
	public String iconSelected;
	public String noItemsMessage;
	public String profileId;
	public String UserModuleID;
	/**
	 * Stays 1 only for Tools built directly; the parsers set the parsed DisplayOrderType, or 0
	 * when parsing it fails.
	 */
	public int DisplayOrderType = 1;

	public int getDisplayOrderType() {
		return DisplayOrderType;
	}

	public void setDisplayOrderType(int displayOrderType) {
		DisplayOrderType = displayOrderType;
	}

	public String getUserModuleID() {
		return UserModuleID;
	}

	public void setUserModuleID(String userModuleID) {
		UserModuleID = userModuleID;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public String getNoItemsMessage() {
		return noItemsMessage;
	}

	public void setNoItemsMessage(String noItemsMessage) {
		this.noItemsMessage = noItemsMessage;
	}

	public void setID(String iD) {
		this.ID = iD;
	}

	public String getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	public String getIconDefault() {
		return iconDefault;
	}

	public void setIconDefault(String iconDefault) {
		this.iconDefault = iconDefault;
	}

	public String getIconSelected() {
		return iconSelected;
	}

	public void setIconSelected(String iconSelected) {
		this.iconSelected = iconSelected;
	}

	public void setName(String name) {
		Name = name;
	}

	/**
	 * responseData must be a String; pid is set on every Tool regardless of any ProfileID in the
	 * XML.
	 */
	public static List<Tool> collectionXML(Object responseData, String pid,
			Context context) {
		Tool tool = null;
		List<Tool> objlist = null;
		try {
			String result = (String) responseData;
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(result));

			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					objlist = new ArrayList<Tool>();
					break;
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (tagName.equals("SubTools")) {

					} else if (tagName.equals("Tab")) {
						tool = new Tool();
						tool.setID(parser.getAttributeValue(null, "ID"));
						tool.setIconDefault(parser.getAttributeValue(null,
								"Icon"));
						// Example: "tab_n_home.png" becomes "tab_s_home.png". A URL without "_n_"
						// is unchanged, so both icons match. A missing Icon attribute gives null
						// here, and the throw ends parsing with the Tools already added.
						tool.setIconSelected(tool.getIconDefault().replaceAll(
								"_n_", "_s_"));
						tool.setName(parser.getAttributeValue(null,
								"Name"));
						tool.setNoItemsMessage(parser.getAttributeValue(null,
								"NoItemsMessage"));
						tool.setUserModuleID(parser.getAttributeValue(null,
								"UserModuleID"));
						try {
							String displayOrderType = parser.getAttributeValue(
									null, "DisplayOrderType");
							// A missing or non-numeric DisplayOrderType drops to 0, not to the
							// field default of 1.
							tool.setDisplayOrderType(Integer
									.parseInt(displayOrderType));
							LogUtils.LOGV("Tools", "name:" + tool.getName()
									+ "<>" + tool.getDisplayOrderType());
						} catch (Exception ex) {
							ex.printStackTrace();
							tool.setDisplayOrderType(0);
						}

						tool.setProfileId(pid);
					}
					break;
				case XmlPullParser.END_TAG:
					String tagEnd = parser.getName();
					if (tagEnd.equalsIgnoreCase("SubTools")) {

					} else if (tagEnd.equalsIgnoreCase("Tab")) {

						if (tool != null) {
							objlist.add(tool);
							// Both loads use Utils.configureOptions(). The listener is an empty
							// SimpleImageLoadingListener, so no loaded result is handled in this
							// method.
							imageLoader.loadImage(tool.getIconDefault(),
									Utils.configureOptions(),
									new SimpleImageLoadingListener());
							imageLoader.loadImage(tool.getIconSelected(),
									Utils.configureOptions(),
									new SimpleImageLoadingListener());
						}
					}
					break;
				}
				event = parser.next();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// On any exception, including a non-String responseData, this is the partial list or null
		// if the first event was never reached.
		return objlist;

	}

	/**
	 * Same as the pid overload, except the profile id is read from the SubTools element rather
	 * than passed in.
	 */
	public static List<Tool> collectionXML(Object responseData, Context context) {
		Tool tool = null;
		List<Tool> objlist = null;
		// Any Tab seen before a SubTools start tag gets this empty string; a SubTools without
		// ProfileID sets it to null.
		String profileid = "";
		try {
			String result = (String) responseData;
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(result));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					objlist = new ArrayList<Tool>();
					break;
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (tagName.equals("SubTools")) {
						profileid = parser.getAttributeValue(null,
								"ProfileID");

					} else if (tagName.equals("Tab")) {
						tool = new Tool();
						tool.setID(parser.getAttributeValue(null, "ID"));
						tool.setIconDefault(parser.getAttributeValue(null,
								"Icon"));
						tool.setIconSelected(tool.getIconDefault().replaceAll(
								"_n_", "_s_"));
						tool.setName(parser.getAttributeValue(null,
								"Name"));
						tool.setNoItemsMessage(parser.getAttributeValue(null,
								"NoItemsMessage"));
						tool.setUserModuleID(parser.getAttributeValue(null,
								"UserModuleID"));
						try {
							String displayOrderType = parser.getAttributeValue(
									null, "DisplayOrderType");
							tool.setDisplayOrderType(Integer
									.parseInt(displayOrderType));
							LogUtils.LOGV("Tools", "name:" + tool.getName()
									+ "<>" + tool.getDisplayOrderType());
						} catch (Exception ex) {
							ex.printStackTrace();
							tool.setDisplayOrderType(0);
						}
						// Each Tab takes the id of the most recent SubTools start tag.
						tool.setProfileId(profileid);
					}
					break;
				case XmlPullParser.END_TAG:
					String tagEnd = parser.getName();
					if (tagEnd.equalsIgnoreCase("SubTools")) {

					} else if (tagEnd.equalsIgnoreCase("Tab")) {
						if (tool != null) {
							objlist.add(tool);
							LogUtils.LOGV("tool",""+ tool.getIconDefault());
							imageLoader.loadImage(tool.getIconDefault(),
									Utils.configureOptions(),
									new SimpleImageLoadingListener());
							imageLoader.loadImage(tool.getIconSelected(),
									Utils.configureOptions(),
									new SimpleImageLoadingListener());
						}
					}
					break;
				}
				event = parser.next();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return objlist;
	}
}
