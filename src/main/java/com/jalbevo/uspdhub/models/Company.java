/*
 * Holds one business profile parsed from XML and moves it between Android components as a
 * Parcelable. The static parsers walk a BPDetails document with a pull parser: each Prof element's
 * attributes fill a new Company through its setters, and the full parse also refills the shared
 * static category, home and about-us lists, which keep whatever the last parsed document produced.
 * Parcel writing and reading go through one string list whose positions must match between
 * writeToParcel and the Parcel constructor. Two of the parsers also store per-profile preference
 * entries, and the sync variant starts image preloads.
 */
package com.jalbevo.uspdhub.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Xml;

import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Company implements Parcelable {

	/**
	 * Shared by every caller: replaced with a new empty list when a Categories start tag is met
	 * and filled from Cat elements by the list-returning collectionXML, so it holds only the last
	 * parsed document's categories.
	 */
	public static List<BulletinCategory> sBulletinCategories = null;
	/**
	 * Replaced on each BPDetails start tag by both collectionXML overloads and filled from
	 * HomeDescription elements; each entry carries the PID of the Prof being parsed when its
	 * element appeared.
	 */
	public static List<Home> sHomeList = null;
	/**
	 * Replaced and filled like sHomeList, but from AboutUs elements.
	 */
	public static List<AboutUs> sAboutUsList = null;
	/**
	 * Not written to or read from a Parcel, so it is lost when a Company crosses a Parcel.
	 */
	public long _id;
	public String PID = "";
	public String UID = "";
	public String PName = "";
	public String PBName = "";
	public String PLogo = "";
	public String Address = "";
	public String mobileNumber = "";
	public String emailId = "";
	public String city = "";
	public String state = "";
	public String zipcode = "";
	public String country = "";
	public String longitude = "";
	public String latitude = "";
	public String isParent = "";
	public String profile_BG = "";
	public String isHomeImage = "";
	public String isYearEst = "";
	public String isNoOfEmps = "";
	public String HomeImage = "";
	public String YearEst = "";
	public String NoOfEmps = "";
	public String MemberType = "";
	public String isPName = "";
	public String isLogo = "";
	public String isAddress = "";
	public String isCity = "";
	public String isState = "";
	public String isCountry = "";
	public String isZipCode = "";
	public String isPhoneNumber = "";
	public String isContatUs = "";
	public String isPhotoCapture = "";
	public String isGeoLocation = "";
	public String isSharing = "";
	public String isEmergencyNumber = "";
	public String EmergencyNumber = "";
	/**
	 * UI selection state kept outside the Parcel; a Company rebuilt from a Parcel starts with
	 * false.
	 */
	public boolean isAdd;
	/**
	 * Also left out of the Parcel, so it resets to false after a round trip.
	 */
	private boolean checked;
	/**
	 * One static loader instance serves every parse that preloads images.
	 */
	static ImageLoader imageLoader = ImageLoader.getInstance();
	public String parentId = "";
	/**
	 * This field and the others declared without an initializer start as null, unlike the fields
	 * above, which start as empty strings.
	 */
	public String IsSubmitTip;
	public String isAnonymous;
	public String isCalendarView;
	public String getPBName() {
		return PBName;
	}

	public void setPBName(String pBName) {
		PBName = pBName;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getIsSubmitTip() {
		return IsSubmitTip;
	}

	public void setIsSubmitTip(String isSubmitTip) {
		IsSubmitTip = isSubmitTip;
	}

	public String getIsCalendarView() {
		return isCalendarView;
	}

	public void setIsCalendarView(String isCalendarView) {
		this.isCalendarView = isCalendarView;
	}

	/**
	 * Builds an empty Company with the string fields at their defaults; the parsers fill it
	 * through setters.
	 */
	public Company() {
	}

	/**
	 * Rebuilds a Company from the string list made by writeToParcel, reading by position, so index
	 * N here must name the field that writeToParcel added Nth.
	 */
	public Company(Parcel in) {
		// readStringList appends into the list it is given, so it starts empty and the indexes
		// below run from 0 to 43.
		List<String> mList = new ArrayList<String>();
		in.readStringList(mList);
		PID = mList.get(0);
		UID = mList.get(1);
		PName = mList.get(2);
		PBName = mList.get(3);
		PLogo = mList.get(4);
		Address = mList.get(5);
		mobileNumber = mList.get(6);
		emailId = mList.get(7);
		city = mList.get(8);
		state = mList.get(9);
		zipcode = mList.get(10);
		country = mList.get(11);
		// Latitude comes before longitude at positions 12 and 13, the same order writeToParcel
		// uses.
		latitude = mList.get(12);
		longitude = mList.get(13);
		isParent = mList.get(14);
		profile_BG = mList.get(15);
		isHomeImage = mList.get(16);
		isYearEst = mList.get(17);
		isNoOfEmps = mList.get(18);
		HomeImage = mList.get(19);
		YearEst = mList.get(20);
		NoOfEmps = mList.get(21);
		MemberType = mList.get(22);
		isPName = mList.get(23);
		isLogo = mList.get(24);
		isAddress = mList.get(25);
		isCity = mList.get(26);
		isState = mList.get(27);
		isCountry = mList.get(28);
		isZipCode = mList.get(29);
		isPhoneNumber = mList.get(30);
		isContatUs = mList.get(31);
		isPhotoCapture = mList.get(32);
		isGeoLocation = mList.get(33);
		isSharing = mList.get(34);
		isEmergencyNumber = mList.get(35);
		EmergencyNumber = mList.get(36);
		IsSubmitTip = mList.get(37);
		isAnonymous = mList.get(38);
		isCalendarView = mList.get(39);
		// The last four entries do not follow field declaration order; they follow the order of
		// writeToParcel's last four adds.
		IsShortLogo = mList.get(40);
		IsEnableMobileApp = mList.get(41);
		IsActive = mList.get(42);
		// _id, isAdd and checked are not restored, so they keep their default values.
		parentId = mList.get(43);
	}

	/**
	 * Sets only the PID, which is enough for equals, since equals compares nothing else.
	 */
	public Company(String pid) {
		this.PID = pid;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * Reads the isAdd flag.
	 */
	public boolean isAdded() {
		return isAdd;
	}

	public void setAdded(boolean isAdd) {
		this.isAdd = isAdd;
	}

	/**
	 * Declared here but parceled and parsed like the other fields; they start as null.
	 */
	public String IsEnableMobileApp;
	public String IsActive;
	public String IsShortLogo;

	public String getIsEnableMobileApp() {
		return IsEnableMobileApp;
	}

	public void setIsEnableMobileApp(String isEnableMobileApp) {
		IsEnableMobileApp = isEnableMobileApp;
	}

	public String getIsActive() {
		return IsActive;
	}

	public void setIsActive(String isActive) {
		IsActive = isActive;
	}

	public String getIsShortLogo() {
		return IsShortLogo;
	}

	public void setIsShortLogo(String isShortLogo) {
		IsShortLogo = isShortLogo;
	}

	public String getProfile_BG() {
		return profile_BG;
	}

	public void setProfile_BG(String profile_BG) {
		this.profile_BG = profile_BG;
	}

	public String getPID() {
		return PID;
	}

	public void setPID(String pID) {
		PID = pID;
	}

	public String getUID() {
		return UID;
	}

	public void setUID(String uID) {
		UID = uID;
	}

	public String getPName() {
		return PName;
	}

	public void setPName(String pName) {
		PName = pName;
	}

	public String getPLogo() {
		return PLogo;
	}

	public void setPLogo(String pLogo) {
		PLogo = pLogo;
	}

	/**
	 * Turns the "####" separator that the parsers put between two address lines into an HTML line
	 * break.
	 */
	public String getAddress() {
		// The replacement is written back into the Address field, so after this call the field
		// holds "<br/>" instead of "####".
		Address = Address.replace("####", "<br/>");
		return Address;
	}

	/**
	 * Produces a one-line address whichever separator the field holds, so the result is the same
	 * before or after getAddress has rewritten the field.
	 */
	public String getAddressByCommaSeperate() {
		// For example "12 Main St####Suite 4" and "12 Main St<br/>Suite 4" both become "12 Main
		// St,Suite 4".
		String address = Address.replace("####", ",");
		return address.replace("<br/>", ",");
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getIsHomeImage() {
		return isHomeImage;
	}

	public void setIsHomeImage(String isHomeImage) {
		this.isHomeImage = isHomeImage;
	}

	public String getIsYearEst() {
		return isYearEst;
	}

	public void setIsYearEst(String isYearEst) {
		this.isYearEst = isYearEst;
	}

	public String getIsNoOfEmps() {
		return isNoOfEmps;
	}

	public void setIsNoOfEmps(String isNoOfEmps) {
		this.isNoOfEmps = isNoOfEmps;
	}

	public String getHomeImage() {
		return HomeImage;
	}

	public void setHomeImage(String homeImage) {
		HomeImage = homeImage;
	}

	public String getYearEst() {
		return YearEst;
	}

	public void setYearEst(String yearEst) {
		YearEst = yearEst;
	}

	public String getNoOfEmps() {
		return NoOfEmps;
	}

	public void setNoOfEmps(String noOfEmps) {
		NoOfEmps = noOfEmps;
	}

	public String getMemberType() {
		return MemberType;
	}

	public void setMemberType(String memberType) {
		MemberType = memberType;
	}

	public String getIsPName() {
		return isPName;
	}

	public void setIsPName(String isPName) {
		this.isPName = isPName;
	}

	public String getIsLogo() {
		return isLogo;
	}

	public void setIsLogo(String isLogo) {
		this.isLogo = isLogo;
	}

	public String getIsAddress() {
		return isAddress;
	}

	public void setIsAddress(String isAddress) {
		this.isAddress = isAddress;
	}

	public String getIsCity() {
		return isCity;
	}

	public void setIsCity(String isCity) {
		this.isCity = isCity;
	}

	public String getIsState() {
		return isState;
	}

	public void setIsState(String isState) {
		this.isState = isState;
	}

	public String getIsCountry() {
		return isCountry;
	}

	public void setIsCountry(String isCountry) {
		this.isCountry = isCountry;
	}

	public String getIsZipCode() {
		return isZipCode;
	}

	public void setIsZipCode(String isZipCode) {
		this.isZipCode = isZipCode;
	}

	public String getIsPhoneNumber() {
		return isPhoneNumber;
	}

	public void setIsPhoneNumber(String isPhoneNumber) {
		this.isPhoneNumber = isPhoneNumber;
	}

	public String getIsContatUs() {
		return isContatUs;
	}

	public void setIsContatUs(String isContatUs) {
		this.isContatUs = isContatUs;
	}

	public String getIsPhotoCapture() {
		return isPhotoCapture;
	}

	public void setIsPhotoCapture(String isPhotoCapture) {
		this.isPhotoCapture = isPhotoCapture;
	}

	public String getIsGeoLocation() {
		return isGeoLocation;
	}

	public void setIsGeoLocation(String isGeoLocation) {
		this.isGeoLocation = isGeoLocation;
	}

	public String getIsEmergencyNumber() {
		return isEmergencyNumber;
	}

	public void setIsEmergencyNumber(String isEmergencyNumber) {
		this.isEmergencyNumber = isEmergencyNumber;
	}

	public String getEmergencyNumber() {
		return EmergencyNumber;
	}

	public void setEmergencyNumber(String emergencyNumber) {
		EmergencyNumber = emergencyNumber;
	}

	public String getIsParent() {
		return isParent;
	}

	public void setIsParent(String isParent) {
		this.isParent = isParent;
	}

	public String getIsAnonymous() {
		return isAnonymous;
	}

	public void setIsAnonymous(String isAnonymous) {
		this.isAnonymous = isAnonymous;
	}

	public String getIsSharing() {
		return isSharing;
	}

	public void setIsSharing(String isSharing) {
		this.isSharing = isSharing;
	}

	/**
	 * Returns 0 because the Parcel carries only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Packs the fields into one ordered string list and writes it with a single call; the Parcel
	 * constructor depends on this exact order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Adding, removing or reordering an entry here needs the same change at the matching index
		// in the Parcel constructor, or every later field shifts.
		List<String> mList = new ArrayList<String>();
		mList.add(PID);
		mList.add(UID);
		mList.add(PName);
		mList.add(PBName);
		mList.add(PLogo);
		mList.add(Address);
		mList.add(mobileNumber);
		mList.add(emailId);
		mList.add(city);
		mList.add(state);
		mList.add(zipcode);
		mList.add(country);
		mList.add(latitude);
		mList.add(longitude);
		mList.add(isParent);
		mList.add(profile_BG);
		mList.add(isHomeImage);
		mList.add(isYearEst);
		mList.add(isNoOfEmps);
		mList.add(HomeImage);
		mList.add(YearEst);
		mList.add(NoOfEmps);
		mList.add(MemberType);
		mList.add(isPName);
		mList.add(isLogo);
		mList.add(isAddress);
		mList.add(isCity);
		mList.add(isState);
		mList.add(isCountry);
		mList.add(isZipCode);
		mList.add(isPhoneNumber);
		mList.add(isContatUs);
		mList.add(isPhotoCapture);
		mList.add(isGeoLocation);
		mList.add(isSharing);
		mList.add(isEmergencyNumber);
		mList.add(EmergencyNumber);
		mList.add(IsSubmitTip);
		mList.add(isAnonymous);
		mList.add(isCalendarView);
		mList.add(IsShortLogo);
		mList.add(IsEnableMobileApp);
		mList.add(IsActive);
		mList.add(parentId);
		// _id, isAdd and checked are left out, so they do not survive the round trip.
		dest.writeStringList(mList);
	}

	/**
	 * Returns the same CREATOR instance for callers that want a method instead of the field.
	 */
	public static Parcelable.Creator<Company> getCreator() {
		return CREATOR;
	}

	/**
	 * Android finds this field by the name CREATOR when unparceling; createFromParcel hands the
	 * Parcel to the Parcel constructor.
	 */
	public static final Parcelable.Creator<Company> CREATOR = new Parcelable.Creator<Company>() {
		public Company createFromParcel(Parcel in) {
			return new Company(in);
		}

		public Company[] newArray(int size) {
			return new Company[size];
		}
	};

	/**
	 * Reads the selection flag, which is false until setChecked is called.
	 */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	/**
	 * Two Companies are equal when their PIDs match ignoring case, so "ab12" equals "AB12"; every
	 * other field is ignored, and anything that is not a Company is never equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Company) {
			Company eventsFilter = (Company) o;
			if (eventsFilter.PID.equalsIgnoreCase(this.PID))
				return true;
			else
				return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Parses a full BPDetails document into a list of Companies, one per Prof element, and as a
	 * side effect rebuilds the static category, home and about-us lists and stores per-profile
	 * preferences.
	 */
	public static List<Company> collectionXML(Object object, Context context, boolean isFromSync ) {
		// Stays null until a BPDetails start tag is seen, so a document without that root returns
		// null.
		List<Company> list = null;
		// The argument must be a String; any other type throws ClassCastException before the try
		// block.
		String xml = (String) object;
		try {
			// The parser works on the in-memory string through a StringReader, so the whole
			// document is already in memory.
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(new StringReader(xml));
			int eventType = xmlParser.getEventType();
			Company item = null;
			String title = null;
			BulletinCategory mBulletinCategory = null;
			Home mHome = null;
			AboutUs mAboutUs = null;
			// Events are handled one at a time, and item, mBulletinCategory, mHome and mAboutUs
			// carry state from a start tag to the matching end tag.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					title = xmlParser.getName();
					// Start tag names are matched case-sensitively here, while the END_TAG branch
					// below matches them ignoring case.
					if (title.equals("BPDetails")) {
						// The returned list and both static lists are recreated here, so a second
						// BPDetails in the same input discards what was collected before it.
						list = new ArrayList<Company>();
						sAboutUsList = new ArrayList<AboutUs>();
						sHomeList = new ArrayList<Home>();
						
					} else if (title.equals("Prof")) {
						// A new Company is started; it is added to the list only when the matching
						// Prof end tag is reached.
						item = new Company();

						item.setPID(xmlParser.getAttributeValue(null, "PID"));
						item.setUID(xmlParser.getAttributeValue(null, "UID"));
						item.setPName(xmlParser.getAttributeValue(null, "P_PName"));
						item.setPBName(xmlParser.getAttributeValue(null, "P_BName"));
						item.setPLogo(xmlParser.getAttributeValue(null, "P_Logo"));
						// Address1 and Address2 are merged into one Address field joined by
						// "####", which getAddress and getAddressByCommaSeperate later convert.
						String address1 = xmlParser.getAttributeValue(null, "Address1");
						String address2 = xmlParser.getAttributeValue(null, "Address2");
						// If both lines are empty, Address keeps its initial empty string.
						if (!address1.equals("")) {
							item.setAddress(address1);
						}
						// For example Address1 "12 Main St" and Address2 "Suite 4" give "12 Main
						// St####Suite 4"; if only Address2 is set, it is stored alone with no
						// separator.
						if (!address2.equals("")) {
							if(!address1.equals("")){
								item.setAddress(address1	+ "####"	+ address2);
							}else{
								item.setAddress(address2);
							}							

						}

						
						item.setMobileNumber(xmlParser.getAttributeValue(null, "P_MobileNumber"));
						item.setEmailId(xmlParser.getAttributeValue(null, "P_EmailID"));
						item.setCity(xmlParser.getAttributeValue(null, "P_City"));
						item.setState(xmlParser.getAttributeValue(null, "P_State"));
						item.setZipcode(xmlParser.getAttributeValue(null, "P_Zipcode"));
						item.setCountry(xmlParser.getAttributeValue(null, "P_Country"));
						item.setLatitude(xmlParser.getAttributeValue(null, "P_Latitude"));
						item.setLongitude(xmlParser.getAttributeValue(null, "P_Longitude"));
						item.setIsParent(xmlParser.getAttributeValue(null, "P_IsParent"));						
						item.setProfile_BG(xmlParser.getAttributeValue(null, "P_ProfileBGImgPath"));
						item.setIsHomeImage(xmlParser.getAttributeValue(null, "IsHomeImage"));
						item.setIsYearEst(xmlParser.getAttributeValue(null, "IsYearEst"));
						item.setIsNoOfEmps(xmlParser.getAttributeValue(null, "IsNoOfEmps"));
						item.setHomeImage(xmlParser.getAttributeValue(null, "HomeImage"));
						item.setYearEst(xmlParser.getAttributeValue(null, "YearEst"));
						item.setNoOfEmps(xmlParser.getAttributeValue(null, "NoOfEmps"));
						item.setMemberType(xmlParser.getAttributeValue(null, "MemberType"));
						item.setIsPName(xmlParser.getAttributeValue(null, "IsPName"));
						item.setIsLogo(xmlParser.getAttributeValue(null, "IsLogo"));
						item.setIsAddress(xmlParser.getAttributeValue(null, "IsAddress"));
						item.setIsCity(xmlParser.getAttributeValue(null, "IsCity"));
						item.setIsState(xmlParser.getAttributeValue(null, "IsState"));
						item.setIsCountry(xmlParser.getAttributeValue(null, "IsCountry"));
						item.setIsZipCode(xmlParser.getAttributeValue(null, "IsZipCode"));
						item.setIsPhoneNumber(xmlParser.getAttributeValue(null, "IsPhoneNumber"));
						item.setIsContatUs(xmlParser.getAttributeValue(null, "IsContactUs"));
						item.setIsPhotoCapture(xmlParser.getAttributeValue(null, "IsPhotoCapture"));
						item.setIsGeoLocation(xmlParser.getAttributeValue(null, "IsGeoLocation"));
						item.setIsSharing(xmlParser.getAttributeValue(null, "IsSharing"));
						item.setIsEmergencyNumber(xmlParser.getAttributeValue(null, "IsEmergencyNumber"));
						item.setEmergencyNumber(xmlParser.getAttributeValue(null, "EmergencyNumber"));
						item.setIsSubmitTip(xmlParser.getAttributeValue(null, "IsSubmitTip"));
						item.setIsAnonymous(xmlParser.getAttributeValue(null, "IsAnonymous"));
						item.setIsCalendarView(xmlParser.getAttributeValue(null, "IsCalendarView"));						
						item.setIsShortLogo(xmlParser.getAttributeValue(null, "IsShortLogo"));
						item.setIsEnableMobileApp(xmlParser.getAttributeValue(null, "IsEnableMobileApp"));
						item.setIsActive(xmlParser.getAttributeValue(null, "IsActive"));
						item.setParentId(xmlParser.getAttributeValue(null, "ParentProfileID"));
						// Stores the custom contact message under the key PID followed by
						// "CannedMsg", for example "17CannedMsg" for PID "17".
						Preferences.add(item.getPID() + "CannedMsg",
								xmlParser.getAttributeValue(null, "Contact_Tips_CustomMessage"), context);
						// Setting count for notification icons on bottom tabs.
						try {
							// A missing or non-numeric count makes parseInt throw; the catch below
							// logs it and the rest of the Prof element is still processed.
							int notiCount = Integer.parseInt(xmlParser.getAttributeValue(null, "PushNotificationCount"));
							// Only a positive count is stored, so a value of "0" or "-1" leaves
							// any earlier stored count as it was.
							if (notiCount > 0) {
								Preferences.addNotificationTabCount(item.getPID(), "NotificationsTab", notiCount, context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// During sync the logo and background images are requested now so the
						// image loader can cache them; the empty listener means nothing here waits
						// for the result.
						if(isFromSync) {
							// Cache images							
							imageLoader.loadImage(item.getPLogo(), Utils.configureOptions(), new SimpleImageLoadingListener());
							imageLoader.loadImage(item.getProfile_BG(), Utils.configureOptions(), new SimpleImageLoadingListener());							
						}


					} else if (title.equals("Categories")) {
						// Starts a new shared category list; a Cat end tag adds to it, so Cat
						// elements must sit inside Categories.
						sBulletinCategories = new ArrayList<BulletinCategory>();
					} else if (title.equals("Cat")) {
						// Each Cat holds only its Name attribute; it is added to
						// sBulletinCategories at the Cat end tag.
						mBulletinCategory = new BulletinCategory(xmlParser.getAttributeValue(null, "Name"));
					} else if (title.equals("HomeDescription")) {
						// The Home entry is tied to the Prof currently open, if any; a
						// HomeDescription outside a Prof keeps no profile id.
						mHome = new Home();						
						// nextText reads the element's text and leaves the parser on the element's
						// end tag, so the loop's next call to next moves past that end tag.
						mHome.setHtmlContent(xmlParser.nextText());
						if (item != null) {
							mHome.setProfileId(item.getPID());
							LogUtils.LOGV("", "home Pid  " + item.getPID());
						}
						// The list is null only when no BPDetails start tag has been seen yet in
						// any parse.
						if (sHomeList != null) {
							sHomeList.add(mHome);
						}						
					} else if (title.equals("AboutUs")) {
						// Built the same way as the Home entry above: HTML text from the element,
						// PID of the open Prof if there is one.
						mAboutUs = new AboutUs();
						mAboutUs.setHtmlContent(xmlParser.nextText());
						if (item != null) {
							mAboutUs.setProfileId(item.getPID());
						}
						if (sAboutUsList != null) {
							sAboutUsList.add(mAboutUs);
						}						
					}

					break;

				case XmlPullParser.TEXT:
					break;

				// End tag names are compared ignoring case.
				case XmlPullParser.END_TAG:
					title = xmlParser.getName();
					// BPDetails and Categories end tags need no action; the lists they opened stay
					// in place and are returned or kept as they are.
					if (title.equalsIgnoreCase("BPDetails")) {
					} else if (title.equalsIgnoreCase("Prof")) {
						// The check avoids adding a null entry when a Prof end tag arrives without
						// a matching start tag.
						if (item != null) {
							list.add(item);
							// Cleared so that HomeDescription or AboutUs elements after this Prof
							// do not get its PID.
							item = null;
						}
					} else if (title.equalsIgnoreCase("Categories")) {
					} else if (title.equalsIgnoreCase("Cat")) {
						// Adds the last Cat built; mBulletinCategory is not cleared, so it always
						// holds the latest one.
						if (mBulletinCategory != null) {
							sBulletinCategories.add(mBulletinCategory);
						}
					} else if (title.equalsIgnoreCase("HomeDescription")) {
						// Logs the profile id of the Home entry last built.
						LogUtils.LOGV("", "home Pid  >>> " + mHome.getProfileId());
						if (sHomeList != null) {
							sHomeList.add(mHome);
						}else{
							LogUtils.LOGV("", "home Pid  >>> null");
						}
					} else if (title.equalsIgnoreCase("AboutUs")) {
						if (sAboutUsList != null) {
							sAboutUsList.add(mAboutUs);
						}
					}
					break;

				default:
					break;
				}

				eventType = xmlParser.next();
			}

		} catch (Exception e) {
			// Any parsing error ends the loop here, and the method returns whatever the list held
			// at that moment: null, partial or complete.
			e.printStackTrace();
			LogUtils.LOGV("MAKING", "hoops error in parsing");
		}

		// Null when no BPDetails root was reached, otherwise the Companies from every Prof whose
		// end tag was reached.
		return list;
	}

	/**
	 * Returns the PID of the first Prof element, taken at that element's end tag, without building
	 * a Company; it also resets the static home and about-us lists when BPDetails starts.
	 */
	public static String collectionXML(Object object, Context context) {

		String xml = (String) object;
		// Stays null unless a Prof start tag has been seen, so a document with no Prof returns
		// null.
		String PId = null;
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(new StringReader(xml));
			int eventType = xmlParser.getEventType();
			String title = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					title = xmlParser.getName();
					// Only the home and about-us lists are reset here; sBulletinCategories is left
					// as it was.
					if (title.equals("BPDetails")) {
						sAboutUsList = new ArrayList<AboutUs>();
						sHomeList = new ArrayList<Home>();
					} else if (title.equals("Prof")) {
						// Each Prof start tag overwrites this value, but the method returns at the
						// first Prof end tag.
						PId = xmlParser.getAttributeValue(null, "PID");
					}

					break;

				case XmlPullParser.TEXT:
					break;

				case XmlPullParser.END_TAG:
					// As in the other parsers, end tags are matched ignoring case while start tags
					// are matched exactly.
					title = xmlParser.getName();
					if (title.equalsIgnoreCase("BPDetails")) {
					} else if (title.equalsIgnoreCase("Prof")) {
						// Parsing stops at the first closed Prof, so any later profiles in the
						// document are never read.
						return PId;
					} 
					break;

				default:
					break;
				}

				eventType = xmlParser.next();
			}

		} catch (Exception e) {
			// A parse error is logged and the method falls through to return null.
			e.printStackTrace();
		}
		// Reached when the document ends without any Prof end tag or when parsing fails.
		return null;

	}
	
	/**
	 * Builds a Company from the first Prof element only, with the same attribute mapping as the
	 * list parser, but touches no static list and starts no image loads.
	 */
	public static Company collectionXMLByCompany(Object object, Context context) {

		String xml = (String) object;
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(new StringReader(xml));
			int eventType = xmlParser.getEventType();
			// Stays null until a Prof start tag is seen; the method returns as soon as that Prof
			// closes.
			Company item = null;
			String title = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					title = xmlParser.getName();
					// No action on the root; unlike the list parser, the static lists are not
					// reset here.
					if (title.equals("BPDetails")) {
					} else if (title.equals("Prof")) {
						// Same attribute reads as the list parser, so a change to the attribute
						// names in one usually needs the same change in the other.
						item = new Company();

						item.setPID(xmlParser.getAttributeValue(null, "PID"));
						item.setUID(xmlParser.getAttributeValue(null, "UID"));
						item.setPName(xmlParser.getAttributeValue(null, "P_PName"));
						item.setPBName(xmlParser.getAttributeValue(null, "P_BName"));
						item.setPLogo(xmlParser.getAttributeValue(null, "P_Logo"));
						String address1 = xmlParser.getAttributeValue(null, "Address1");
						String address2 = xmlParser.getAttributeValue(null, "Address2");
						// Address lines are joined with "####" exactly as in the list parser.
						if (!address1.equals("")) {
							item.setAddress(address1);
						}
						if (!address2.equals("")) {
							if(!address1.equals("")){
								item.setAddress(address1	+ "####"	+ address2);
							}else{
								item.setAddress(address2);
							}							

						}

						
						item.setMobileNumber(xmlParser.getAttributeValue(null, "P_MobileNumber"));
						item.setEmailId(xmlParser.getAttributeValue(null, "P_EmailID"));
						item.setCity(xmlParser.getAttributeValue(null, "P_City"));
						item.setState(xmlParser.getAttributeValue(null, "P_State"));
						item.setZipcode(xmlParser.getAttributeValue(null, "P_Zipcode"));
						item.setCountry(xmlParser.getAttributeValue(null, "P_Country"));
						item.setLatitude(xmlParser.getAttributeValue(null, "P_Latitude"));
						item.setLongitude(xmlParser.getAttributeValue(null, "P_Longitude"));
						item.setIsParent(xmlParser.getAttributeValue(null, "P_IsParent"));						
						item.setProfile_BG(xmlParser.getAttributeValue(null, "P_ProfileBGImgPath"));
						item.setIsHomeImage(xmlParser.getAttributeValue(null, "IsHomeImage"));
						item.setIsYearEst(xmlParser.getAttributeValue(null, "IsYearEst"));
						item.setIsNoOfEmps(xmlParser.getAttributeValue(null, "IsNoOfEmps"));
						item.setHomeImage(xmlParser.getAttributeValue(null, "HomeImage"));
						item.setYearEst(xmlParser.getAttributeValue(null, "YearEst"));
						item.setNoOfEmps(xmlParser.getAttributeValue(null, "NoOfEmps"));
						item.setMemberType(xmlParser.getAttributeValue(null, "MemberType"));
						item.setIsPName(xmlParser.getAttributeValue(null, "IsPName"));
						item.setIsLogo(xmlParser.getAttributeValue(null, "IsLogo"));
						item.setIsAddress(xmlParser.getAttributeValue(null, "IsAddress"));
						item.setIsCity(xmlParser.getAttributeValue(null, "IsCity"));
						item.setIsState(xmlParser.getAttributeValue(null, "IsState"));
						item.setIsCountry(xmlParser.getAttributeValue(null, "IsCountry"));
						item.setIsZipCode(xmlParser.getAttributeValue(null, "IsZipCode"));
						item.setIsPhoneNumber(xmlParser.getAttributeValue(null, "IsPhoneNumber"));
						item.setIsContatUs(xmlParser.getAttributeValue(null, "IsContactUs"));
						item.setIsPhotoCapture(xmlParser.getAttributeValue(null, "IsPhotoCapture"));
						item.setIsGeoLocation(xmlParser.getAttributeValue(null, "IsGeoLocation"));
						item.setIsSharing(xmlParser.getAttributeValue(null, "IsSharing"));
						item.setIsEmergencyNumber(xmlParser.getAttributeValue(null, "IsEmergencyNumber"));
						item.setEmergencyNumber(xmlParser.getAttributeValue(null, "EmergencyNumber"));
						item.setIsSubmitTip(xmlParser.getAttributeValue(null, "IsSubmitTip"));
						item.setIsAnonymous(xmlParser.getAttributeValue(null, "IsAnonymous"));
						item.setIsCalendarView(xmlParser.getAttributeValue(null, "IsCalendarView"));
						item.setIsShortLogo(xmlParser.getAttributeValue(null, "IsShortLogo"));
						item.setIsEnableMobileApp(xmlParser.getAttributeValue(null, "IsEnableMobileApp"));
						// The two attribute values read just above are replaced straight away by
						// the fixed values below.
						item.setIsActive(xmlParser.getAttributeValue(null, "IsActive"));								
						// This parser always reports the profile as enabled and active, whatever
						// the document says.
						item.setIsEnableMobileApp("True");
						item.setIsActive("True");
						item.setParentId(xmlParser.getAttributeValue(null, "ParentProfileID"));
						// Stores the contact message under the same PID + "CannedMsg" key the list
						// parser uses, so either parser overwrites the other's value.
						Preferences.add(item.getPID() + "CannedMsg",
								xmlParser.getAttributeValue(null, "Contact_Tips_CustomMessage"), context);
						
						// Setting count for notification icons on bottom tabs.
						try {
							// Same rule as the list parser: a bad count is logged and only a
							// positive count is stored.
							int notiCount = Integer.parseInt(xmlParser.getAttributeValue(null, "PushNotificationCount"));							
							if (notiCount > 0) {
								Preferences.addNotificationTabCount(item.getPID(), "NotificationsTab", notiCount, context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}					
					

					break;

				case XmlPullParser.TEXT:
					break;

				case XmlPullParser.END_TAG:
					// The Prof check below also needs item to be non-null, so a Prof end tag
					// without a start tag does not return.
					title = xmlParser.getName();
					if (title.equalsIgnoreCase("BPDetails")) {
					} else if (title.equalsIgnoreCase("Prof") && item != null) {
						// Returns at the first complete Prof, so later profiles are ignored.
						return item;
					} else if (title.equalsIgnoreCase("Categories")) {
					} 
					break;

				default:
					break;
				}
				eventType = xmlParser.next();
			}
		} catch (Exception e) {
			// Errors are logged and the method returns null.
			e.printStackTrace();
		}
		// Null when no Prof element was completed.
		return null;

	}
	
	/**
	 * Moves the parser from a start tag to its matching end tag, passing over all nested elements.
	 */
	private void skip(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		// The parser must be on a START_TAG, otherwise IllegalStateException is thrown.
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Counts open elements: the current start tag counts as 1, each nested start adds 1 and
		// each end subtracts 1.
		int depth = 1;
		// For <a><b/></a>, starting on a: b start gives 2, b end gives 1, a end gives 0, and the
		// loop stops with the parser on a's end tag.
		while (depth != 0) {
			// Text and other events fall through both cases and do not change the depth.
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
