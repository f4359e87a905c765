/*
 * Holds one help entry (name, type, publish date and HTML body) and builds a list of them from an
 * XML response. collection walks the document with a pull parser. Each HelpDetails start tag opens
 * a new entry, and its HelpName, HtmlContent, LastPublishDate and HelpType children fill the
 * matching fields. The HelpDetails end tag then appends the entry and clears it. HelpContent
 * elements are passed over as containers.
 */
package com.jalbevo.uspdhub.models;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class HelpContent {

	/**
	 * All four fields start as empty strings, so a HelpDetails element missing any child still
	 * leaves a non-null value for that field.
	 */
	private String helpName="";
	private String lastPublishDate="";
	private String htmlContent="";
	private String helpType="";
	
	public String getHelpName() {
		return helpName;
	}
	public void setHelpName(String helpName) {
		this.helpName = helpName;
	}
	public String getLastPublishDate() {
		return lastPublishDate;
	}
	public void setLastPublishDate(String lastPublishDate) {
		this.lastPublishDate = lastPublishDate;
	}
	public String getHtmlContent() {
		return htmlContent;
	}
	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}
	public String getHelpType() {
		return helpType;
	}
	public void setHelpType(String helpType) {
		this.helpType = helpType;
	}
	

    /**
     * Returns null if the body is not a String or is null, because that failure happens before
     * START_DOCUMENT creates the list. A later parse error, such as nested tags inside a field
     * read with nextText, returns the entries completed so far. Tags outside a HelpDetails are
     * ignored because the current entry is null there.
     */
    public static List<HelpContent> collection(Object body) {
    	List<HelpContent> helpContents = null;
 
        try {
            XmlPullParser parser = Xml.newPullParser();
            String responseData = (String) body;
            parser.setInput(new StringReader(responseData));
 
            int event = parser.getEventType();
            HelpContent event1 = null;
 
            while (event != XmlPullParser.END_DOCUMENT) {
                String eltName = null;
 
                switch (event) {
                case XmlPullParser.START_DOCUMENT:
                	helpContents = new ArrayList<HelpContent>();
                    break;
 
                case XmlPullParser.START_TAG:
                    eltName = parser.getName();
 
                    if ("HelpContent".equals(eltName)) {
                    	
                    } else if ("HelpDetails".equals(eltName)) {
                    	event1 = new HelpContent();
                    } else if (event1 != null) {
                        if ("HelpName".equals(eltName)) {
                        	event1.setHelpName(parser.nextText());
                        } else if ("HtmlContent".equals(eltName)) {
                        	event1.setHtmlContent(parser.nextText());
                        } else if ("LastPublishDate".equals(eltName)) {
                        	event1.setLastPublishDate(parser.nextText());
                        } else if ("HelpType".equals(eltName)) {
                        	event1.setHelpType(parser.nextText());
                        }
                    }
                    break;
 
                case XmlPullParser.END_TAG:
                    eltName = parser.getName();
                    // End tags are matched case-insensitively here, while the start tags above
                    // need exact case.
                    if (eltName.equalsIgnoreCase("HelpContent")) {
                    	
                    } else if (eltName.equalsIgnoreCase("HelpDetails")
                            && event1 != null) {
                    	helpContents.add(event1);
                    	event1 = null;
 
                    }
                    break;
                }
                event = parser.next();
            }
 
        } catch (Exception e) {
            e.printStackTrace();
        }
        return helpContents;
    }
}
