/*
 * Holds one survey's details plus a display order number and modify date, and parses survey XML
 * responses. collection creates the list when the Surveys element opens and fills a Surveys object
 * from each SurveyDetails start tag's attributes. It normalises ItemOrderNumber to an integer
 * string and parses ModifyDate with the Constants.DATE_TIME_FORMAT_FOR_SURVEYS pattern, then adds
 * the object when the element closes. parsesurveyCount reads SurveyCount elements and stores each
 * count that is not "0" in Preferences under the element's ProfileID and the SurveysTab key. Both
 * methods print exceptions and stop instead of throwing.
 */
package com.jalbevo.uspdhub.models;

import android.content.Context;
import android.util.Xml;

import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class Surveys {

	private String SurveyID;
	private String SurveyName;
	private String Description;
	private String SurveyType;
	private String ThanksMessage;
	private String ExDate;
	private String SurveyStatus;
	private String SurveyCompletedDate;
	private String profileId;
	private String itemStatus;
	/**
	 * Kept as text; collection writes either a parsed integer or "0".
	 */
	public String itemOrderNumber = "0";
	/**
	 * Left null whenever the ModifyDate attribute is missing or cannot be parsed.
	 */
	public Date modifyDate;

	public Date getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getItemOrderNumber() {
		return itemOrderNumber;
	}

	public void setItemOrderNumber(String itemOrderNumber) {
		this.itemOrderNumber = itemOrderNumber;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public String getItemStatus() {
		return itemStatus;
	}

	public void setItemStatus(String itemStatus) {
		this.itemStatus = itemStatus;
	}

	public void setSurveyID(String surveyID) {
		this.SurveyID = surveyID;
	}

	public void setDescription(String description) {
		this.Description = description;
	}

	public void setSurveyType(String surveyType) {
		this.SurveyType = surveyType;
	}

	public void setThanksMessage(String thanksMessage) {
		this.ThanksMessage = thanksMessage;
	}

	public void setExDate(String exDate) {
		this.ExDate = exDate;
	}

	public void setSurveyStatus(String surveyStatus) {
		this.SurveyStatus = surveyStatus;
	}

	public void setSurveyCompletedDate(String surveyCompletedDate) {
		this.SurveyCompletedDate = surveyCompletedDate;
	}

	public String getSurveyCompletedDate() {
		return SurveyCompletedDate;
	}

	public String getSurveyName() {
		return SurveyName;
	}

	public void setSurveyName(String surveyName) {
		this.SurveyName = surveyName;
	}

	public String getSurveyID() {
		return SurveyID;
	}

	public String getDescription() {
		return Description;
	}

	public String getSurveyType() {
		return SurveyType;
	}

	public String getThanksMessage() {
		return ThanksMessage;
	}

	public String getExDate() {
		return ExDate;
	}

	public String getSurveyStatus() {
		return SurveyStatus;
	}

	/**
	 * responseData must be a String. The result stays null unless a Surveys start tag is reached,
	 * because the list is only created there.
	 */
	public static List<Surveys> collection(Object responseData) {

		Surveys objSurveys = null;
		List<Surveys> objlist = null;
		// Created once per call and reused for every SurveyDetails item in it.
		SimpleDateFormat dateFormatter = new SimpleDateFormat(
				Constants.DATE_TIME_FORMAT_FOR_SURVEYS);

		try {
			String result = (String) responseData;
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(result));

			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (tagName.equals("Surveys")) {
						objlist = new ArrayList<Surveys>();
					} else if (tagName.equals("SurveyDetails")) {
						objSurveys = new Surveys();
						objSurveys.setSurveyID(parser.getAttributeValue(null,
								"SurveyID"));
						objSurveys.setSurveyName(parser.getAttributeValue(null,
								"SurveyName"));
						objSurveys
								.setDescription(parser.getAttributeValue(null,
										"Description"));
						objSurveys.setSurveyType(parser.getAttributeValue(null,
								"SurveyType"));
						objSurveys.setThanksMessage(parser.getAttributeValue(
								null, "ThanksMessage"));
						objSurveys.setExDate(parser.getAttributeValue(null,
								"ExDate"));
						objSurveys.setSurveyStatus(parser.getAttributeValue(
								null, "SurveyStatus"));
						objSurveys.setSurveyCompletedDate(parser
								.getAttributeValue(null,
										"SurveyCompletedDate"));
						objSurveys.setProfileId(parser.getAttributeValue(null,
								"ProfileID"));
						try {
							String itemOrderNumber = parser.getAttributeValue(
									null, "ItemOrderNumber");
							LogUtils.LOGV("Surveys",
									"jdoe:ItemOrderNumber:"
											+ itemOrderNumber);
							// Going through int normalises the text: "07" becomes "7". A missing
							// attribute (null) or non-numeric text throws NumberFormatException
							// and the item gets "0".
							int notCount = Integer.parseInt(itemOrderNumber);
							objSurveys.setItemOrderNumber(notCount + "");
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
							objSurveys.setItemOrderNumber("0");
						} catch (Exception ex) {
							ex.printStackTrace();
							objSurveys.setItemOrderNumber("0");
						}

						try {
							String modifyDate=parser.getAttributeValue(null, "ModifyDate");
							// An empty ModifyDate is replaced by Utils.getCurrentDateSurveys()
							// before parsing. A missing one makes this call throw, so the catch
							// below leaves modifyDate null but keeps the survey.
							if(modifyDate.equalsIgnoreCase("")){
								modifyDate=Utils.getCurrentDateSurveys();
							}
								
							// Text that does not fit the survey date pattern also ends in the
							// catch, again leaving modifyDate null without dropping the item.
							Date convertedDate = dateFormatter.parse(modifyDate);
							objSurveys.setModifyDate(convertedDate);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					String tagEnd = parser.getName();
					if (tagEnd.equalsIgnoreCase("Surveys")) {

					} else if (tagEnd.equalsIgnoreCase("SurveyDetails")) {
						if (null != objSurveys) {
							objlist.add(objSurveys);
							LogUtils.LOGV("SurveyDetails","" + objSurveys.getSurveyID());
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
	/**
	 * Returns nothing; its only effect is the Preferences tab counts. responseData must be a
	 * String of SurveyCounts/SurveyCount XML.
	 */
	public static void parsesurveyCount(Context context,Object responseData)
	{
		
		String profileID="";
		String count="";
		try {
			String result = (String) responseData;
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(result));

			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					if (tag.equals("SurveyCounts")) {

					} else if (tag.equals("SurveyCount")) {
						
						count=parser.getAttributeValue(null, "Count");
						// Only the exact text "0" is skipped, so "00" passes, parses to 0 and is
						// stored. A missing Count attribute throws here and ends the whole loop,
						// keeping counts already stored.
						if(!count.equalsIgnoreCase("0")){
							profileID = parser.getAttributeValue(null,"ProfileID");
							// Count is read a second time for parsing; a non-numeric value throws
							// NumberFormatException, which also stops every later SurveyCount.
							Preferences.addTabCount(profileID, "SurveysTab", Integer.parseInt(parser.getAttributeValue(null, "Count")),context);
						}
						
					}
					break;
				case XmlPullParser.END_TAG:
					String endTag = parser.getName();
					if (endTag.equalsIgnoreCase("SurveyCounts")) {

					} else if (endTag.equalsIgnoreCase("SurveyCount")) {

					}
					break;
				}
				event = parser.next();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	

}
