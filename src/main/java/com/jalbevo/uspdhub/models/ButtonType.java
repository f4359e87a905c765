/*
 * Pull-parses an XML string into a list of PrivateCallbuttonAddOnsItems; ButtonType holds no state
 * and only hosts this static parser. Each Items start tag creates a new entry, known child
 * elements fill it through nextText, and the closing Items tag appends it in document order. The
 * PrivateCallbuttonAddOnsItems wrapper tag is matched but ignored. Any exception is printed; the
 * result is null if it came before START_DOCUMENT, otherwise the entries completed so far.
 */
package com.jalbevo.uspdhub.models;

import android.util.Xml;

import com.jalbevo.uspdhub.utils.LogUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ButtonType {
	
	public static List<PrivateCallbuttonAddOnsItems> collection(Object object){
        List<PrivateCallbuttonAddOnsItems> articles = null;
        PrivateCallbuttonAddOnsItems article = null;

        try{
        	
 	    	XmlPullParser xpp = Xml.newPullParser();
            
	    	// A null object or one that is not a String fails here, before the list exists, so the
	    	// method returns null.
	    	xpp.setInput(new StringReader ((String)object ));
 	    	
	    	int eventType = xpp.getEventType();
	    	while (eventType != XmlPullParser.END_DOCUMENT) {
	    		String name;

	    		switch (eventType) {
	    		case XmlPullParser.START_DOCUMENT:
	    			articles = new ArrayList<PrivateCallbuttonAddOnsItems>();
	    			break;
	    		case XmlPullParser.START_TAG:
	    			name = xpp.getName();

	    			if(name.equals("PrivateCallbuttonAddOnsItems")){
	    			} else if (name.equals("Items")){
	    				article = new PrivateCallbuttonAddOnsItems();
	    			} else if(article!=null){
	    				if(name.equals("CustomID")){
	    					article.setCustomId(xpp.nextText());
	    				} else if(name.equals("ProfileID")){
	    					article.setProfileId(xpp.nextText());
	    				} else if(name.equals("UserID")){
	    					article.setUserId(xpp.nextText());
	    				} else if(name.equals("Title")){
	    					article.setTitle(xpp.nextText());
	    				}
	    				 else if(name.equals("MobileNumber")){
	    					article.setMobileNumber(xpp.nextText());
		    			}
	    				 else if(name.equals("ThumbUrl")){
	    					article.setThumbUrl(xpp.nextText());
		    			}
	    				 else if (name.equals("EmailDescription")){
	    					article.setEmailDescription(xpp.nextText());
		    			}
	    				 else if (name.equals("IsGPSInformation")){
	    					article.setIsGpsInformation(xpp.nextText());
		    			}
	    				 else if (name.equals("IsAllPhoneInformation")){
	    					article.setIsAllPhoneInformation(xpp.nextText());
		    			}
	    				 else if (name.equals("UserModuleID")){
	    					article.setUserModuleId(xpp.nextText());
		    			}
	    				 else if (name.equals("ItemPublishedMessage")){
	    					article.setItemPublishedMessage(xpp.nextText());
		    			}
	    				 else if (name.equals("ModifyDate")){
	    					article.setModifyDate(xpp.nextText());
		    			}
	    				 else if (name.equals("ItemStatus")){
	    					article.setItemStatus(xpp.nextText());
		    			}
	    				 else if (name.equals("ItemOrderNumber")){
	    					try{
	    						String number = xpp.nextText();
	    						// An empty element becomes 0 without an exception; text such as
	    						// "x" makes parseInt throw and also ends up as 0 in the catch
	    						// block.
	    						if("".equals(number)){
	    							article.setItemOrderNumber(0);
	    						} else {
	    							article.setItemOrderNumber(Integer.parseInt(number));
	    						}
	  	    					
	    	    			   } catch(Exception e) {
	    	    				   e.printStackTrace();
		    	    			 article.setItemOrderNumber(0);
	    	    		   }
	    					// Logs whatever ItemStatus holds at this point, which is null if the
	    					// ItemStatus element comes after ItemOrderNumber in the item.
	    					LogUtils.LOGD("ParserDebug", "pricateCallIndex:"+ article.getItemStatus() );
		    			}
	    			}
	    			break;
	    		case XmlPullParser.END_TAG:
	    			name = xpp.getName();

	    			/** Each closing Items tag completes one entry. */
	    			if (name.equalsIgnoreCase("PrivateCallbuttonAddOnsItems")) {

	    			} else if (name.equalsIgnoreCase("Items") && article!=null){
	    				articles.add(article);
	    				// Cleared so that field tags after this item cannot change the entry
	    				// already in the list.
	    				article = null;
	    			}
	    		}
	    		eventType = xpp.next();
	    	}
        }catch(Exception e ){
            e.printStackTrace();

        }
        return articles;
    }
	
	

}
