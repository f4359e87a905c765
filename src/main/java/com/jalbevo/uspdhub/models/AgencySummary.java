/*
 * Turns a SOAP response into a list of AgencySummary records, one for each child of the
 * PushNotifyDetails property under GetPushNotifyDetails_BUESResult. Each child's attributes are
 * cast to String and copied into the public fields as they are, with no conversion. A null
 * response, or one without the result property, gives null. An exception is printed and swallowed:
 * before the list exists it gives null, and after that it gives the entries added so far.
 */
package com.jalbevo.uspdhub.models;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class AgencySummary {
	public String id;
	public String title;
	public String publish_date;
	public String mType;
	public String description;
	public String pid;
	public String pName;
	public String eventSDate;
	public String eventEndDate;
	public String isAlternatePhone;
	public String isContactUs;
	public String shareURL;
	public String sentTimeStamp;
	public String isNotification;
	public String tMessage;
	public String status;
	public String htmlContent;

	public static List<AgencySummary> collection(SoapObject object){
		List<AgencySummary> agencysummaryList = null;

		try{
			if(object!=null && object.hasProperty("GetPushNotifyDetails_BUESResult")){
				SoapObject result = (SoapObject) object.getProperty("GetPushNotifyDetails_BUESResult");
				// The casts here come before the list is created, so a failure at this point makes
				// the method return null instead of an empty list.
				SoapObject agencyobj = (SoapObject)result.getProperty("PushNotifyDetails");
				agencysummaryList = new ArrayList<AgencySummary>();
				// Children are read by index, so the output order matches the order of the
				// properties in the response.
				for(int i=0;i< agencyobj.getPropertyCount();i++){
					AgencySummary agencysummary = new AgencySummary();
					// A child that is not a SoapObject throws ClassCastException, which ends the
					// loop; the records added before it are still returned.
					SoapObject profObject = (SoapObject) agencyobj.getProperty(i);
					agencysummary.id = (String)profObject.getAttribute("ID");
					agencysummary.title = (String)profObject.getAttribute("Title");
					agencysummary.publish_date = (String)profObject.getAttribute("Publish_Date");
					agencysummary.mType = (String)profObject.getAttribute("MType");
					agencysummary.description = (String)profObject.getAttribute("Description");
				  
					agencysummary.pid = (String)profObject.getAttribute("PID");
					agencysummary.pName = (String)profObject.getAttribute("PName");
					agencysummary.eventSDate = (String)profObject.getAttribute("EventSDate");
					agencysummary.eventEndDate = (String)profObject.getAttribute("EventEndDate");

					agencysummary.isAlternatePhone = (String)profObject.getAttribute("IsAlternatePhone");
					agencysummary.isContactUs = (String)profObject.getAttribute("IsContactUs");

					agencysummary.shareURL = (String)profObject.getAttribute("ShareURL");
					agencysummary.sentTimeStamp = (String)profObject.getAttribute("SentTimeStamp");
					agencysummary.isNotification = (String)profObject.getAttribute("IsNotification");
					agencysummary.tMessage = (String)profObject.getAttribute("TMessage");
					agencysummary.status = (String)profObject.getAttribute("Status");

					// Both forms are kept: Description goes to description, while the
					// DescriptionHTML attribute fills htmlContent.
					agencysummary.htmlContent = (String)profObject.getAttribute("DescriptionHTML");

					agencysummaryList.add(agencysummary);

				}


			}


		}catch(Exception e ){
			e.printStackTrace();

		}
		return agencysummaryList;
	}
}
