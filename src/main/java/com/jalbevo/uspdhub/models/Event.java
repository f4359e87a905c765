/*
 * Holds one event item as parsed from server XML, keeping its dates both as raw text and as Date
 * fields, and turns an XML response into a list of events. Both collection overloads walk the
 * document with a pull parser. An Event start tag opens a new object, each recognised child tag
 * fills one string field through nextText, and the Event end tag appends the object to the list.
 * The four-argument overload also saves the BEvents sync time in Preferences for the given profile
 * and tab once BEvents closes. Parsing fills only the string fields; the Date fields stay null
 * until their setters are called.
 */
package com.jalbevo.uspdhub.models;

import android.content.Context;
import android.util.Xml;

import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Event {

	public String id;
	public String title;
	public String description;
	public String startDate;
	public String endDate;
	public String url;
	public String profileID;
	public String itemStatus;
	public String eventHtml;
	public String isCall;
	public String isContactUs;
	/**
	 * Starts as an empty string rather than null, so an event whose XML has no ItemOrderNumber
	 * element still yields "" from getItemOrderNumber.
	 */
	public String itemOrderNumber="";
	public String isVisible;
	public String ItemPublishedMessage;
	/**
	 * None of the four Date fields is assigned by the XML parsing below, so they are null on
	 * parsed events until set through their setters.
	 */
	public Date sDateForSort;
	public Date eDateForSort;
	public Date sDate;
	public Date eDate;


	public Date getsDateForSort() {
		return sDateForSort;
	}

	public void setsDateForSort(Date sDateForSort) {
		this.sDateForSort = sDateForSort;
	}

	public Date geteDateForSort() {
		return eDateForSort;
	}

	public void seteDateForSort(Date eDateForSort) {
		this.eDateForSort = eDateForSort;
	}

	public Date getsDate() {
		return sDate;
	}

	public void setsDate(Date sDate) {
		this.sDate = sDate;
	}

	public Date geteDate() {
		return eDate;
	}

	public void seteDate(Date eDate) {
		this.eDate = eDate;
	}

	public String getItemPublishedMessage() {
		return ItemPublishedMessage;
	}

	public void setItemPublishedMessage(String itemPublishedMessage) {
		ItemPublishedMessage = itemPublishedMessage;
	}

	public String getIsCall() {
		return isCall;
	}

	public void setIsCall(String isCall) {
		this.isCall = isCall;
	}

	public String getIsContactUs() {
		return isContactUs;
	}

	public void setIsContactUs(String isContactUs) {
		this.isContactUs = isContactUs;
	}

	public String getIsVisible() {
		return isVisible;
	}

	public void setIsVisible(String isVisible) {
		this.isVisible = isVisible;
	}

	public String getItemOrderNumber() {
		return itemOrderNumber;
	}

	public void setItemOrderNumber(String itemOrderNumber) {
		this.itemOrderNumber = itemOrderNumber;
	}

	public String getProfileID() {
		return profileID;
	}

	public void setProfileID(String profileID) {
		this.profileID = profileID;
	}

	public String getItemStatus() {
		return itemStatus;
	}

	public void setItemStatus(String itemStatus) {
		this.itemStatus = itemStatus;
	}

	public String getEventHtml() {
		return eventHtml;
	}

	public void setEventHtml(String eventHtml) {
		this.eventHtml = eventHtml;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Parses an XML body of Event elements and, on reaching the BEvents end tag, stores its
	 * ServerSyncDateTime for this profile and tab and marks the pair as no longer first-sync. Any
	 * failure, including a body that is not a String or is null, is only printed. The result is
	 * then null if it occurs before START_DOCUMENT, otherwise the events added so far.
	 */
	public static List<Event> collection(Object body,String profileID,String tabId, Context context) {
		// Stays null until the parser reports START_DOCUMENT. A freshly set input reports that as
		// its first event type, so the list is normally created on the first pass of the loop.
		List<Event> events= null;
		String serverSyncDate = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			String responseData = (String) body;
			parser.setInput(new StringReader(responseData));

			int event = parser.getEventType();
			Event event1 = null;

			// Each pass handles the current event and then advances with next(). Fields read with
			// nextText leave the parser on their own END_TAG, so next() steps past it and those
			// end tags never reach the END_TAG case.
			while (event != XmlPullParser.END_DOCUMENT) {
				String eltName = null;

				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						events = new ArrayList<Event>();
						break;

					case XmlPullParser.START_TAG:
						eltName = parser.getName();

						if(eltName.equals("BEvents")){
							// remember the server sync time for this profile and tab
							serverSyncDate=parser.getAttributeValue(null,"ServerSyncDateTime");
							LogUtils.LOGI("sync Time",serverSyncDate);
							// It is written only when BEvents closes, so a later Event that fails
							// to parse leaves the old sync time stored.

						}
						else if("Event".equals(eltName)) {
							// This replaces any previous event object. Unlike the one-argument
							// overload, the reference is not cleared after the Event end tag.
							// Recognised child tags that appear after an Event closes and before
							// the next one opens therefore still write into the event already in
							// the list.
							event1 = new Event();
              }else if (event1 != null) {
						// Child tags are read only once an Event has been opened, so an ID
						// directly under BEvents before any Event is ignored. nextText throws if
						// the element holds nested tags, and that ends parsing through the catch
						// with the events collected so far.
						if ("ID".equals(eltName)) {
							event1.setId(parser.nextText());
						}else if ("Title".equals(eltName)) {
							event1.setTitle(parser.nextText());
						}	else if ("Description".equals(eltName)) {
							event1.setDescription(parser.nextText());
						} else if ("SDate".equals(eltName)) {
							event1.setStartDate(parser.nextText());
						} else if ("EDate".equals(eltName)) {
							event1.setEndDate(parser.nextText());
						} else if ("EventURL".equals(eltName)) {
							event1.setUrl(parser.nextText());
						}else if ("ProfileID".equals(eltName)) {
							event1.setProfileID(parser.nextText());
						}else if ("EventHTML".equals(eltName)) {
							event1.setEventHtml(parser.nextText());
						}else if ("ItemStatus".equals(eltName)) {
							event1.setItemStatus(parser.nextText());
						}else if ("IsCall".equals(eltName)) {
							event1.setIsCall(parser.nextText());
						}else if ("IsContactUs".equals(eltName)) {
							event1.setIsContactUs(parser.nextText());
						}else if ("ItemOrderNumber".equals(eltName)) {
							event1.setItemOrderNumber(parser.nextText());
						}else if ("IsVisible".equals(eltName)) {
							event1.setIsVisible(parser.nextText());
						}else if ("ItemPublishedMessage".equals(eltName)) {
							event1.setItemPublishedMessage(parser.nextText());
						}
					}


						break;

					case XmlPullParser.END_TAG:
						eltName = parser.getName();
						// This is matched case-insensitively, unlike the exact-case start-tag
						// test, so a lowercase bevents end tag still triggers the save. If no
						// start tag carried the attribute, serverSyncDate is still null when it is
						// passed to Preferences.
						if (eltName.equalsIgnoreCase("BEvents")) {
							Preferences.add(profileID,tabId,serverSyncDate,context);
							Preferences.addIsFirstSyncProfile(profileID,tabId,"false",context);
						}else if (eltName.equalsIgnoreCase("Event") && event1 != null) {
								// The list exists here because START_DOCUMENT is handled before
								// any tag can be seen.
								events.add(event1);
							}
						break;
				}
				event = parser.next();
			}

		} catch (Exception e) {
			// Any parse, cast or Preferences failure stops the loop at that point. Nothing is
			// written to Preferences if the failure comes before the BEvents end tag.
			e.printStackTrace();
		}
		return events;
	}


	/**
	 * Runs the same walk as the four-argument overload but with no Preferences side effects,
	 * because BEvents is ignored at both ends. A null or non-String body, or malformed XML, only
	 * prints the stack trace and returns null or the events read so far.
	 */
	public static List<Event> collection(Object body) {
		List<Event> events= null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			String responseData = (String) body;
			parser.setInput(new StringReader(responseData));

			int event = parser.getEventType();
			Event event1 = null;

			while (event != XmlPullParser.END_DOCUMENT) {
				String eltName = null;

				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						events = new ArrayList<Event>();
						break;

					case XmlPullParser.START_TAG:
						eltName = parser.getName();

						if(eltName.equals("BEvents")){}
						else if("Event".equals(eltName)) {
							event1 = new Event();
						} else if (event1 != null) {
							if ("ID".equals(eltName)) {
								event1.setId(parser.nextText());
							}else if ("Title".equals(eltName)) {
								String title=parser.nextText();
								event1.setTitle(title);

                                // Every parsed title is written to the log at error level.
                                LogUtils.LOGE("Event", "" + title);
							}	else if ("Description".equals(eltName)) {
								event1.setDescription(parser.nextText());
							} else if ("SDate".equals(eltName)) {
								event1.setStartDate(parser.nextText());
							} else if ("EDate".equals(eltName)) {
								event1.setEndDate(parser.nextText());
							} else if ("EventURL".equals(eltName)) {
								event1.setUrl(parser.nextText());
							}else if ("ProfileID".equals(eltName)) {
								event1.setProfileID(parser.nextText());
							}else if ("EventHTML".equals(eltName)) {
								event1.setEventHtml(parser.nextText());
							}else if ("ItemStatus".equals(eltName)) {
								event1.setItemStatus(parser.nextText());
							}else if ("IsCall".equals(eltName)) {
								event1.setIsCall(parser.nextText());
							}else if ("IsContactUs".equals(eltName)) {
								event1.setIsContactUs(parser.nextText());
							}else if ("ItemOrderNumber".equals(eltName)) {
								event1.setItemOrderNumber(parser.nextText());
							}else if ("IsVisible".equals(eltName)) {
								event1.setIsVisible(parser.nextText());
							}else if ("ItemPublishedMessage".equals(eltName)) {
								event1.setItemPublishedMessage(parser.nextText());
							}
							}


						break;

					case XmlPullParser.END_TAG:
						eltName = parser.getName();
						if (eltName.equalsIgnoreCase("BEvents")) {

						}else if (eltName.equalsIgnoreCase("Event") && event1 != null) {
							events.add(event1);
							// Clearing the reference means child tags outside any Event are
							// ignored until the next Event start tag creates a fresh object.
							event1 = null;

						}
						break;
				}
				event = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return events;
	}

	/**
	 * Moves the parser past the whole element it currently sits on by counting nesting depth. For
	 * <a><b/></a> starting on a, depth is 1; the START_TAG of b makes 2, its END_TAG makes 1, and
	 * </a> makes 0, leaving the parser on </a>. Called anywhere but on a START_TAG, it throws
	 * IllegalStateException.
	 */
	private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}
}
