/*
 * Wraps each operation of a SOAP 1.1 web service in one blocking method. Each method puts its
 * operation and parameters in a SoapObject, sends it through a new HttpTransportSE to the caller's
 * service URL with a 30-second timeout, and maps the reply into model objects or a string. The
 * class keeps no instance state, so calls may come in any order. Exceptions from the call and from
 * reply mapping are caught. Their text goes into the static mException field of LoginActivity or
 * of a dataprovider class, and the method returns its starting default, such as an empty list,
 * null or "0".
 */
package bradafen.lawyerpro.utilities;

import java.util.ArrayList;

import bradafen.lawyerpro.LoginActivity;
import bradafen.lawyerpro.dataproviders.ActivitiesProvider;
import bradafen.lawyerpro.dataproviders.AddEditExpenseProvider;
import bradafen.lawyerpro.dataproviders.AddEditTimeSheetProvider;
import bradafen.lawyerpro.dataproviders.ExpenseCategoriesProvider;
import bradafen.lawyerpro.dataproviders.ExpenseSheetProvider;
import bradafen.lawyerpro.dataproviders.HistoryProvider;
import bradafen.lawyerpro.dataproviders.LeavesProvider;
import bradafen.lawyerpro.dataproviders.ProjectsProvider;
import bradafen.lawyerpro.dataproviders.RecentMattersProvider;
import bradafen.lawyerpro.dataproviders.ResourcesProvider;
import bradafen.lawyerpro.dataproviders.StagesProvider;
import bradafen.lawyerpro.dataproviders.TaskCategoriesProvider;
import bradafen.lawyerpro.dataproviders.TimeCaseSheetProvider;
import bradafen.lawyerpro.dataproviders.UpdateCaseStatusProvider;
import bradafen.lawyerpro.dataproviders.UpdateLeaveStatusProvider;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

// Empty values in the service responses arrive as strings ending in "{}".
public class PracticeLeagueAPI {

	/**
	 * Used twice per call: as the namespace of the request element and as the prefix of the
	 * SOAPAction header. For login, the action is this value followed by
	 * CheckLoginForMultipleFirmAccount. Both uses must agree with the service's own declaration
	 * for a request to reach the intended operation.
	 */
	public static final String NAMESPACE = "http://soapservice.example/";

	/**
	 * Milliseconds handed to every HttpTransportSE built below as its timeout. A call that exceeds
	 * it throws, and the calling method catches that exception like any other failure and records
	 * it in its mException field.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * Operation names: each is used both as the request element name and as the SOAPAction suffix,
	 * so renaming a constant changes what the server receives for every method that uses it.
	 */
	public static final String SERVICE_GET_APP_VERSION = "GetMobileAppVersion";

	public static final String SERVICE_METHOD_CHECK_LOGIN = "CheckLoginForMultipleFirmAccount";

	/**
	 * GetUsers is read by getUserDetails, which keeps only the first record of the reply.
	 */
	public static final String SERVICE_METHOD_GET_USER_DETAILS = "GetUsers";
	public static final String SERVICE_METHOD_GET_FORGOT_PASSWORD_URL = "GetForgotPasswordURL";
	/**
	 * Replies from both of these operations are mapped into TimeCaseEntry lists with the same
	 * field rules and the same date-splitting steps.
	 */
	public static final String SERVICE_METHOD_GET_ACTIVITIES = "GetActivitiesForTheDay";
	public static final String SERVICE_METHOD_GET_MATTER_HISTORY = "GetActivityHistory";
	
	/**
	 * Recent and searched matters share one reply layout, mapped field for field into Matter
	 * objects by two parallel methods.
	 */
	public static final String SERVICE_METHOD_GET_RECENT_MATTERS = "GetLatestMatters";
	public static final String SERVICE_METHOD_SEARCH_MATTERS = "SearchMatter";
	
	/**
	 * The plain operation returns a rate per category. The rate-aware one also takes a matter id
	 * and adds MatterRateType and Rate fields to each category.
	 */
	public static final String SERVICE_METHOD_GET_TASK_CATEGORIES = "GetTaskCategories";
	public static final String SERVICE_METHOD_GET_TASK_CATEGORIES_WITH_RATE = "GetTaskCategoriesWithRates";
	public static final String SERVICE_METHOD_GET_EXPENSE_CATEGORIES = "GetExpenseCategories";
	public static final String SERVICE_METHOD_GET_STAGES = "GetStages";

	/**
	 * The matter-wise resource operation is called with only a matter id in the request, carrying
	 * no user id or token.
	 */
	public static final String SERVICE_METHOD_GET_MATTERWISE_RESOURCES = "GetAllResourcesByMatterData";
	public static final String SERVICE_METHOD_GET_RESOURCES = "GetAllResources";
	public static final String SERVICE_METHOD_GET_LEAVES_REQUESTS = "GetLeaveRequests";
	
	/**
	 * Update and save operations reply with a single primitive value, whose text the calling
	 * method returns as is.
	 */
	public static final String SERVICE_METHOD_UPDATE_LEAVES_STATUS = "UpdateLeaveStatus";
	public static final String SERVICE_METHOD_GET_PROJECTS = "GetMatterProjects";
	
	/**
	 * Both save methods start from "0". That value is what the caller gets when the call or the
	 * reading of the reply fails.
	 */
	public static final String SERVICE_METHOD_ADD_EDIT_TIME_SHEET = "SaveTimeEntry";
	public static final String SERVICE_METHOD_GET_TIME_SHEET = "GetTimesheetDetailsForEdit";

	public static final String SERVICE_METHOD_UPDATE_CASE_STATUS = "UpdateCaseStatus";
	
	public static final String SERVICE_METHOD_ADD_EDIT_EXPENSE_SHEET = "SaveExpenseEntry";
	public static final String SERVICE_METHOD_GET_EXPENSE_SHEET = "GetExpenseDetailsForEdit";
	
	/**
	 * Sets nothing. The class holds only constants, so one instance can serve any number of calls,
	 * though each call blocks its thread until the reply or the timeout.
	 */
	public PracticeLeagueAPI() {
		
		
	}
	
	/**
	 * Sends deviceType as the deviceName parameter and returns the reply text. Failures are
	 * reported through LoginActivity.mException, while the returned text is either the reply or
	 * the default message below.
	 */
	public String getLiveAppVersion(String mAuthKey, String deviceType, String serviceUrl) {
		
	// Returned unchanged when the call throws or the reply is null, so a caller comparing against
	// this exact text can tell such a failure from a version string.
	String mAppVersion = "Fetch Version : Something went wrong!";
		
		try {
			
			// The SOAPAction is the namespace with the operation name appended. The request
			// element below uses the same two parts.
			String SOAP_ACTION = NAMESPACE + SERVICE_GET_APP_VERSION;
			SoapObject request = new SoapObject(NAMESPACE, SERVICE_GET_APP_VERSION);
			
			PropertyInfo mDeviceName = new PropertyInfo();
			mDeviceName.setName("deviceName");
			mDeviceName.setValue(deviceType);
			request.addProperty(mDeviceName);
			
			// SOAP 1.1 envelope. Every method in this class builds its envelope with this version
			// and the same dotNet setting.
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			
			// dotNet mode changes how ksoap2 serializes the request to suit a .NET service. Every
			// method sets it before attaching the request.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// A new transport per call, bound to the URL the caller passes, so different calls can
			// target different servers.
			HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceUrl, TIMEOUT);
			// Blocks until the reply arrives, the timeout expires or an I/O error occurs. A SOAP
			// fault in the reply surfaces as an exception when the reply is read.
			androidHttpTransport.call(SOAP_ACTION, envelope);
			
			// The reply must be a primitive. A structured reply makes this cast throw
			// ClassCastException, which the catch below turns into an mException message.
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
	        if (response != null) {

	        		mAppVersion = response.toString();
	        	
	        		// A reply ending in {} is an empty value. mException is set, yet that raw text
	        		// is still returned, so a caller must check mException rather than the return
	        		// value alone.
	        		if (mAppVersion.endsWith("{}")) LoginActivity.mException = "Fetch Version : Something went wrong!";
	        	}
			}
			catch(Exception ex) {
				
			// The message is the exception's class and text after a prefix naming this step.
			// mAppVersion keeps its default.
			LoginActivity.mException = "Fetch Version : " + ex.toString();
			}
		
		return mAppVersion;
		}
	
	/**
	 * Sends the credentials, a fixed Android device flag and the push id, and returns one
	 * UserDetails per record in the reply. An empty list means no records or a failure; a caller
	 * tells the two apart only through LoginActivity.mException.
	 */
	public ArrayList<UserDetails> checkLogin(String userId, String password, String serviceUrl, String pushId) {
		
		// Filled in reply order. If an exception ends the loop part way, the list is returned as
		// it stands, so earlier records survive.
		ArrayList<UserDetails> mDetails = new ArrayList<UserDetails>();

		String SOAP_ACTION = NAMESPACE + SERVICE_METHOD_CHECK_LOGIN;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_CHECK_LOGIN);
				
		PropertyInfo mEmail = new PropertyInfo();
		mEmail.setName("Email");
		mEmail.setValue(userId);
		request.addProperty(mEmail);

		PropertyInfo mPassword = new PropertyInfo();
		mPassword.setName("Password");
		mPassword.setValue(password);
		request.addProperty(mPassword);

		// The device flag is the fixed text Android in every method that sends one.
		PropertyInfo mDeviceFlag = new PropertyInfo();
		mDeviceFlag.setName("DeviceFlag");
		mDeviceFlag.setValue("Android");
		request.addProperty(mDeviceFlag);

		PropertyInfo mPushId = new PropertyInfo();
		mPushId.setName("PushId");
		mPushId.setValue(pushId);
		request.addProperty(mPushId);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// Building the transport does not contact the server, so it sits outside the try. Only the
		// call and the mapping below can fail.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceUrl, TIMEOUT);
		
		
		try {
			
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// The response is a container whose children are user records. A primitive reply makes
			// this cast throw, which leaves the list empty.
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response != null) {
					
					// With zero children the loop is skipped and an empty list returns without new
					// mException text. Nothing in this class clears mException, so a message from
					// an earlier call stays in place.
					int mNo = response.getPropertyCount();

					for (int i = 0; i < mNo; i++) {

						// Each child is cast to a record object. A child that is not a SoapObject
						// throws and ends the loop, keeping the entries added so far.
						SoapObject mSoapResult = (SoapObject) response.getProperty(i);

						UserDetails mUserDetails = new UserDetails();

						// Lookup is by name, and ksoap2 throws a RuntimeException when the name is
						// absent. Here that ends the whole loop through the outer catch.
						String mValue = mSoapResult.getProperty("UserId").toString();
	                		// An empty UserId becomes "0" so the parse below succeeds. Since 0 is
	                		// below 1, such a record is treated as a failed login.
	                		if (mValue.endsWith("{}")) mValue = "0";
	                		mUserDetails.setUserId(mValue);
	                	
	                		// A user id below 1 means the login failed; only that entry is returned
	                		if (Long.parseLong(mValue) < 1) {
	                			
	                			// This early entry holds only the user id. No later fields are
	                			// read, and any further records in the reply are ignored. A
	                			// non-numeric id instead throws NumberFormatException into the
	                			// outer catch.
	                			mDetails.add(mUserDetails);
	                			return mDetails;
	                		}
	                	
						// Text fields map the {} marker to "", so the setters never receive it.
						mValue = mSoapResult.getProperty("FirstName").toString();
	                		if (mValue.endsWith("{}")) mValue = "";
	                		mUserDetails.setFirstName(mValue);

	                	mValue = mSoapResult.getProperty("LastName").toString();
	                		if (mValue.endsWith("{}")) mValue = "";
	                		mUserDetails.setLastName(mValue);
	                	
	                	mValue = mSoapResult.getProperty("Email").toString();
	                		if (mValue.endsWith("{}")) mValue = "";
	                		mUserDetails.setEmailId(mValue);
	                	
	                	mValue = mSoapResult.getProperty("FirmName").toString();
	                		if (mValue.endsWith("{}")) mValue = "";
	                		mUserDetails.setFirmName(mValue);
	                		
	                	mValue = mSoapResult.getProperty("CurrencyId").toString();
	                		// Numeric fields are parsed instead of checked for {}. An empty or
	                		// non-numeric value fails the parse, the error is swallowed, and the
	                		// field keeps whatever value a new UserDetails starts with.
	                		try { mUserDetails.setCurrencyId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                		
	                	mValue = mSoapResult.getProperty("CurrencyName").toString();
	                		if (mValue.endsWith("{}")) mValue = "";
	                		mUserDetails.setCurrencyName(mValue);
	                		
	                		// Rate stays text, so a decimal such as 150.50 passes through
	                		// unparsed.
	                		mValue = mSoapResult.getProperty("Rate").toString();
	                		if (mValue.endsWith("{}")) mValue = "";
	                		mUserDetails.setRate(mValue);
	                		
	                	mValue = mSoapResult.getProperty("UserRoleId").toString();
	                		try { mUserDetails.setUserRoleId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                		
	                	mValue = mSoapResult.getProperty("RoleName").toString();
	            	 		if (mValue.endsWith("{}")) mValue = "";
	            	 		mUserDetails.setUserRoleName(mValue);

	            	 	mValue = mSoapResult.getProperty("Designation").toString();
	            	 		if (mValue.endsWith("{}")) mValue = "";
	            	 		mUserDetails.setDesignation(mValue);
	            	 	
	            	 	mValue = mSoapResult.getProperty("ParentId").toString();
	            	 		try { mUserDetails.setParentId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	            	 	
	                	mValue = mSoapResult.getProperty("ExpiryDate").toString();
	            	 		if (mValue.endsWith("{}")) mValue = "";
	            	 		mUserDetails.setExpiryDate(mValue);

	            	 	mValue = mSoapResult.getProperty("UserToken").toString();
	            	 		if (mValue.endsWith("{}")) mValue = "";
	            	 		mUserDetails.setUserToken(mValue);

	            	 	// intIsVerified is parsed like the ids. A non-integer value such as true
	            	 	// leaves the flag at its initial value.
	            	 	mValue = mSoapResult.getProperty("intIsVerified").toString();
	            	 		try { mUserDetails.setIsVerified(Long.parseLong(mValue));} catch(NumberFormatException ex) {}

	            	 	mValue = mSoapResult.getProperty("PhotoPath").toString();
	            	 		if (mValue.endsWith("{}")) mValue = "";
	            	 		mUserDetails.setPhotoPath(mValue);
	            	 		
	            	 	// TimeFromTo feeds the time-visibility setting as text. An empty value
	            	 	// becomes "0" rather than "".
	            	 	mValue = mSoapResult.getProperty("TimeFromTo").toString();
        	 				if (mValue.endsWith("{}")) mValue = "0";
        	 				mUserDetails.setIsTimeStuffVisible(mValue);

	            	 	// Only records that reach this point are added. A record whose mapping
	            	 	// threw is dropped, along with every record after it.
	            	 	mDetails.add(mUserDetails);
					}
				}
			}
			catch (Exception e) {
				
				// The full exception text goes to LoginActivity.mException with no prefix, unlike
				// the version check.
				LoginActivity.mException = e.toString();
				}

		return mDetails;
		}


	/**
	 * Asks GetUsers for one user's record and maps it with the same field rules as checkLogin,
	 * except that the user id is not tested against 1. Returns null when the call fails before any
	 * record is read or when the reply has no children.
	 */
	public UserDetails getUserDetails(String userID, String serviceUrl) {
		
		UserDetails mUserDetails = null;

		String SOAP_ACTION = NAMESPACE + SERVICE_METHOD_GET_USER_DETAILS;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_GET_USER_DETAILS);

		PropertyInfo mUserID = new PropertyInfo();
		mUserID.setName("UserId");
		mUserID.setValue(userID);
		request.addProperty(mUserID);

		PropertyInfo mDeviceFlag = new PropertyInfo();
		mDeviceFlag.setName("DeviceFlag");
		mDeviceFlag.setValue("Android");
		request.addProperty(mDeviceFlag);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceUrl, TIMEOUT);
		try {

			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response != null) {

					int mNo = response.getPropertyCount();
					// Only a non-empty reply creates the object, so an empty reply yields null
					// rather than a blank UserDetails.
					if (mNo > 0) {
						// Only the first child is used; any further records in the reply are
						// ignored.
						SoapObject mSoapResult = (SoapObject) response.getProperty(0);
	                	// Created before the fields are read, so an exception during mapping
	                	// returns a partly filled object rather than null.
	                	mUserDetails = new UserDetails();
	                		
	                	// Unlike checkLogin, the id is stored as text without being parsed, so a
	                	// non-numeric id does not stop the mapping here.
	                	String mValue = mSoapResult.getProperty("UserId").toString();
	                		if (mValue.endsWith("{}")) mValue = "0";
	                		mUserDetails.setUserId(mValue);
	                		
	                	mValue = mSoapResult.getProperty("FirstName").toString();
	                		if (mValue.endsWith("{}")) mValue = "";
	                		mUserDetails.setFirstName(mValue);

	                	mValue = mSoapResult.getProperty("LastName").toString();
	                		if (mValue.endsWith("{}")) mValue = "";
	                		mUserDetails.setLastName(mValue);
	                	
	                	mValue = mSoapResult.getProperty("Email").toString();
	                		if (mValue.endsWith("{}")) mValue = "";
	                		mUserDetails.setEmailId(mValue);
	                	
	                	mValue = mSoapResult.getProperty("FirmName").toString();
	                		if (mValue.endsWith("{}")) mValue = "";
	                		mUserDetails.setFirmName(mValue);
	                		
	                	mValue = mSoapResult.getProperty("CurrencyId").toString();
	                		try { mUserDetails.setCurrencyId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                		
	                	mValue = mSoapResult.getProperty("CurrencyName").toString();
	                		if (mValue.endsWith("{}")) mValue = "";
	                		mUserDetails.setCurrencyName(mValue);
	                		
	                		mValue = mSoapResult.getProperty("Rate").toString();
	                		if (mValue.endsWith("{}")) mValue = "";
	                		mUserDetails.setRate(mValue);
	                		
	                	mValue = mSoapResult.getProperty("UserRoleId").toString();
	                		try { mUserDetails.setUserRoleId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                		
	                	mValue = mSoapResult.getProperty("RoleName").toString();
	            	 		if (mValue.endsWith("{}")) mValue = "";
	            	 		mUserDetails.setUserRoleName(mValue);

	            	 	mValue = mSoapResult.getProperty("Designation").toString();
	            	 		if (mValue.endsWith("{}")) mValue = "";
	            	 		mUserDetails.setDesignation(mValue);
	            	 	
	            	 	mValue = mSoapResult.getProperty("ParentId").toString();
	            	 		try { mUserDetails.setParentId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	            	 	
	                	mValue = mSoapResult.getProperty("ExpiryDate").toString();
	            	 		if (mValue.endsWith("{}")) mValue = "";
	            	 		mUserDetails.setExpiryDate(mValue);

	            	 	mValue = mSoapResult.getProperty("UserToken").toString();
	            	 		if (mValue.endsWith("{}")) mValue = "";
	            	 		mUserDetails.setUserToken(mValue);

	            	 	mValue = mSoapResult.getProperty("intIsVerified").toString();
	            	 		try { mUserDetails.setIsVerified(Long.parseLong(mValue));} catch(NumberFormatException ex) {}

	            	 	mValue = mSoapResult.getProperty("PhotoPath").toString();
	            	 		if (mValue.endsWith("{}")) mValue = "";
	            	 		mUserDetails.setPhotoPath(mValue);
	            	 		
	            	 	mValue = mSoapResult.getProperty("TimeFromTo").toString();
	            	 		if (mValue.endsWith("{}")) mValue = "0";
	            	 		mUserDetails.setIsTimeStuffVisible(mValue);
					}
				}
			}
			catch (Exception e) {
				
				// Errors are stored in LoginActivity.mException, the same field that checkLogin
				// and the version check write, so the latest of these calls overwrites an earlier
				// message.
				LoginActivity.mException = e.toString();
				}

		return mUserDetails;
		}

	
	/**
	 * Calls an operation that takes no parameters and returns its reply text, or "" when the call
	 * fails.
	 */
	public String getForgotPasswordURL(String serviceUrl) {
		
		String mValue = "";

		String SOAP_ACTION = NAMESPACE + SERVICE_METHOD_GET_FORGOT_PASSWORD_URL;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_GET_FORGOT_PASSWORD_URL);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceUrl, TIMEOUT);
		try {

			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
	        // A null reply makes toString throw NullPointerException, which the catch turns into
	        // "". A {} value is not stripped here and comes back as raw text.
	        mValue = response.toString();
		}
		catch (Exception e) {
			
			LoginActivity.mException = e.toString();
			// Set to "" in the catch, so every failure path returns the empty string whatever
			// stage threw.
			mValue = "";
			}

		return mValue;
		}

	
	/**
	 * Fetches activities for a user and date range, filtered by matter and activity type, and maps
	 * each record into a TimeCaseEntry. A failure leaves the list empty or partly filled and puts
	 * the message in ActivitiesProvider.mException.
	 */
	public ArrayList<TimeCaseEntry> getActivities(String userID, long matterID, String fromdate, String toDate, int activityFlag, String mAuthKey, String serviceUrl) {
		
		ArrayList<TimeCaseEntry> mTimeCaseList = new ArrayList<TimeCaseEntry>();
		
		String SOAP_ACTION = NAMESPACE + SERVICE_METHOD_GET_ACTIVITIES;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_GET_ACTIVITIES);
				
		PropertyInfo mUserID = new PropertyInfo();
		mUserID.setName("UserId");
		mUserID.setValue(userID);
		request.addProperty(mUserID);

		PropertyInfo mFromDate = new PropertyInfo();
		mFromDate.setName("FromDate");
		mFromDate.setValue(fromdate);
		request.addProperty(mFromDate);
		
		PropertyInfo mToDate = new PropertyInfo();
		mToDate.setName("ToDate");
		mToDate.setValue(toDate);
		request.addProperty(mToDate);
		
		PropertyInfo mToken = new PropertyInfo();
		mToken.setName("Token");
		mToken.setValue(mAuthKey);
		request.addProperty(mToken);

		PropertyInfo mDeviceFlag = new PropertyInfo();
		mDeviceFlag.setName("DeviceFlag");
		mDeviceFlag.setValue("Android");
		request.addProperty(mDeviceFlag);

		// matterID and activityFlag are set as numeric objects, whereas getMatterHistory sends its
		// ids through String.valueOf. The serializer decides how each is written.
		PropertyInfo mMatterID = new PropertyInfo();
		mMatterID.setName("MatterId");
		mMatterID.setValue(matterID);
		request.addProperty(mMatterID);

		PropertyInfo mActivityType = new PropertyInfo();
		mActivityType.setName("ActivityType");
		mActivityType.setValue(activityFlag);
		request.addProperty(mActivityType);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(serviceUrl, TIMEOUT);
		
		try {
			aht.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response != null) {
					
					int mNo = response.getPropertyCount();

					for (int i = 0; i < mNo; i++) {

						SoapObject mSoapResult = (SoapObject) response.getProperty(i);
						
	                	TimeCaseEntry mTimeCase = new TimeCaseEntry();
	                	
	                	// ActivityId is parsed. A failed parse leaves the entry's id at its
	                	// initial value but does not skip the record.
	                	String mValue = mSoapResult.getProperty("ActivityId").toString();
	                		try { mTimeCase.setTimeCaseId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                	
	            		mValue = mSoapResult.getProperty("ActivityDate").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        				// The whole date text is stored first. The split below only fills the
	        				// separate day, month and year fields.
	        				mTimeCase.setActivityDate(mValue);
	        				
		        			// The date is expected as "day month year"
		        			if (mValue.length() > 0) {

		        				// Splits on runs of whitespace, so a doubled space between parts
		        				// still gives three pieces. A leading space, however, yields an
		        				// empty first piece: " A B C" splits into four parts and falls to
		        				// the blank branch.
		        				String[] mDateArr = mValue.split("\\s+");
			        			// Any count other than three, such as a date followed by a time
			        			// giving four parts, leaves day, month and year blank while
			        			// ActivityDate keeps the full text.
			        			if (mDateArr.length == 3) {
			        				
			        				mTimeCase.setDay(mDateArr[0]);
			        				mTimeCase.setMonth(mDateArr[1]);
			        				mTimeCase.setYear(mDateArr[2]);
			        				}
			        			else {
			        				
			        				mTimeCase.setDay("");
			        				mTimeCase.setMonth("");
			        				mTimeCase.setYear("");
			        				}
		        				}
		        			else {
		        				
		        				// An empty or {} date also blanks the parts, so day, month and
		        				// year are assigned on every path.
		        				mTimeCase.setDay("");
		        				mTimeCase.setMonth("");
		        				mTimeCase.setYear("");
		        				}
	        				
	        			mValue = mSoapResult.getProperty("Category").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setCategory(mValue);
	        				
	        			// Amount stays text as received, with no number format enforced here.
	        			mValue = mSoapResult.getProperty("Amount").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setAmount(mValue);
	        				
	        			mValue = mSoapResult.getProperty("ActivityFlag").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setActivityFlag(mValue);
	        				
	        			// MatterId is read here; getMatterHistory does not read it.
	        			mValue = mSoapResult.getProperty("MatterId").toString();
	        				try { mTimeCase.setMatterId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	        				
	        			mValue = mSoapResult.getProperty("MatterTitle").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setMatterName(mValue);
	        				
	        			mValue = mSoapResult.getProperty("ContactName").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setContactName(mValue);
	        			
	        			mValue = mSoapResult.getProperty("UserName").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setUserName(mValue);
	        			
	        			mValue = mSoapResult.getProperty("CurrencyName").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setCurrencyName(mValue);
	        			
	        			mValue = mSoapResult.getProperty("FromTime").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setStartTime(mValue);
	        				
	        			mValue = mSoapResult.getProperty("ToTime").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setEndTime(mValue);
	        			
	        			mValue = mSoapResult.getProperty("BillStatus").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setBillStatus(mValue);
	        				
	        			mValue = mSoapResult.getProperty("Stage").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setStageName(mValue);
	        			
	        			mValue = mSoapResult.getProperty("CourtName").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setCourtName(mValue);
	        			
	        			// The stored activity's DeviceFlag is kept as text. getMatterHistory reads
	        			// neither it nor UserName nor CurrencyName.
	        			mValue = mSoapResult.getProperty("DeviceFlag").toString();
        					if (mValue.endsWith("{}")) mValue = "";
        				mTimeCase.setDeviceFlag(mValue);
	        				
	        			// Minutes must be whole numbers. A value like 30.5, or an empty {}, fails
	        			// Integer.parseInt, and the minute field keeps its initial value.
	        			mValue = mSoapResult.getProperty("WorkedMins").toString();
	        				try { mTimeCase.setWorkedMinutes(Integer.parseInt(mValue)); } catch(NumberFormatException ex) {}
	        				
	        			mValue = mSoapResult.getProperty("BillableMins").toString();
	        				try { mTimeCase.setBillableMinutes(Integer.parseInt(mValue)); } catch(NumberFormatException ex) {}
		        			
		        		mValue = mSoapResult.getProperty("ProjectId").toString();
		        			try { mTimeCase.setProjectId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
		        			
		        		mValue = mSoapResult.getProperty("ProjectName").toString();
		        			if (mValue.endsWith("{}")) mValue = "";
		        		mTimeCase.setProjectName(mValue);
	        			
	        		// The entry is added only after all fields are read. An exception on any field
	        		// drops this record and ends the loop.
	        		mTimeCaseList.add(mTimeCase);
					}
				}
			}
			catch (Exception e) {
				
				// Recorded on ActivitiesProvider rather than LoginActivity; each provider class
				// receives the message for its own call.
				ActivitiesProvider.mException = e.toString();
				}

		return mTimeCaseList;
		}
	
	/**
	 * Same mapping as getActivities, run over GetActivityHistory for one matter and project,
	 * without the MatterId, UserName, CurrencyName and DeviceFlag fields. A change to the shared
	 * fields or to the date split has to be made in both methods.
	 */
	public ArrayList<TimeCaseEntry> getMatterHistory(String userID, long matterID, long projectID, String mAuthKey, String serviceUrl) {
		
		ArrayList<TimeCaseEntry> mTimeCaseList = new ArrayList<TimeCaseEntry>();
		
		String SOAP_ACTION = NAMESPACE + SERVICE_METHOD_GET_MATTER_HISTORY;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_GET_MATTER_HISTORY);
				
		PropertyInfo mUserID = new PropertyInfo();
		mUserID.setName("UserId");
		mUserID.setValue(userID);
		request.addProperty(mUserID);

		PropertyInfo mMatterID = new PropertyInfo();
		mMatterID.setName("MatterId");
		// Ids are converted with String.valueOf before sending, so a matter id of 25 goes out as
		// the text "25".
		mMatterID.setValue(String.valueOf(matterID));
		request.addProperty(mMatterID);
		
		PropertyInfo mToken = new PropertyInfo();
		mToken.setName("Token");
		mToken.setValue(mAuthKey);
		request.addProperty(mToken);

		PropertyInfo mDeviceFlag = new PropertyInfo();
		mDeviceFlag.setName("DeviceFlag");
		mDeviceFlag.setValue("Android");
		request.addProperty(mDeviceFlag);
		
		PropertyInfo mProjectID = new PropertyInfo();
		mProjectID.setName("ProjectId");
		mProjectID.setValue(String.valueOf(projectID));
		request.addProperty(mProjectID);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(serviceUrl, TIMEOUT);
		
		try {
			aht.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response != null) {
					
					int mNo = response.getPropertyCount();

					for (int i = 0; i < mNo; i++) {

						SoapObject mSoapResult = (SoapObject) response.getProperty(i);
						
	                	TimeCaseEntry mTimeCase = new TimeCaseEntry();
	                	
	                	String mValue = mSoapResult.getProperty("ActivityId").toString();
	                		try { mTimeCase.setTimeCaseId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                	
	            		mValue = mSoapResult.getProperty("ActivityDate").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        				mTimeCase.setActivityDate(mValue);
	        				
		        			// Same three-part date split as in getActivities. The blank branches
		        			// make sure day, month and year are assigned on every path.
		        			if (mValue.length() > 0) {

		        				String[] mDateArr = mValue.split("\\s+");
			        			if (mDateArr.length == 3) {
			        				
			        				mTimeCase.setDay(mDateArr[0]);
			        				mTimeCase.setMonth(mDateArr[1]);
			        				mTimeCase.setYear(mDateArr[2]);
			        				}
			        			else {
			        				
			        				mTimeCase.setDay("");
			        				mTimeCase.setMonth("");
			        				mTimeCase.setYear("");
			        				}
		        				}
		        			else {
		        				
		        				mTimeCase.setDay("");
		        				mTimeCase.setMonth("");
		        				mTimeCase.setYear("");
		        				}
	        				
	        			mValue = mSoapResult.getProperty("Category").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setCategory(mValue);
	        				
	        			mValue = mSoapResult.getProperty("Amount").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setAmount(mValue);
	        				
	        			mValue = mSoapResult.getProperty("ActivityFlag").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setActivityFlag(mValue);
	        			
	        			mValue = mSoapResult.getProperty("MatterTitle").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setMatterName(mValue);
	        				
	        			mValue = mSoapResult.getProperty("ContactName").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setContactName(mValue);
	        			
	        			mValue = mSoapResult.getProperty("FromTime").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setStartTime(mValue);
	        				
	        			mValue = mSoapResult.getProperty("ToTime").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setEndTime(mValue);
	        			
	        			mValue = mSoapResult.getProperty("BillStatus").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setBillStatus(mValue);
	        				
	        			mValue = mSoapResult.getProperty("Stage").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setStageName(mValue);
	        			
	        			mValue = mSoapResult.getProperty("CourtName").toString();
							if (mValue.endsWith("{}")) mValue = "";
						mTimeCase.setCourtName(mValue);
	        				
	        			mValue = mSoapResult.getProperty("WorkedMins").toString();
	        				try { mTimeCase.setWorkedMinutes(Integer.parseInt(mValue)); } catch(NumberFormatException ex) {}
	        				
	        			mValue = mSoapResult.getProperty("BillableMins").toString();
	        				try { mTimeCase.setBillableMinutes(Integer.parseInt(mValue)); } catch(NumberFormatException ex) {}
	        				
	        			mValue = mSoapResult.getProperty("ProjectId").toString();
	        				try { mTimeCase.setProjectId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	        				
	        			mValue = mSoapResult.getProperty("ProjectName").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mTimeCase.setProjectName(mValue);
	        				
	        			mTimeCaseList.add(mTimeCase);
					}
				}
			}
			catch (Exception e) {
				
				// Failures go to HistoryProvider.mException, and any records mapped before the
				// failure stay in the returned list.
				HistoryProvider.mException = e.toString();
				}

		return mTimeCaseList;
		}

	
	/**
	 * Lists the user's recent matters, mapping each record into a Matter. A failure leaves the
	 * list empty or partial and records the message in RecentMattersProvider.mException.
	 */
	public ArrayList<Matter> getRecentMatters(String userID, String mAuthKey, String serviceUrl) {
		
		ArrayList<Matter> mMatterList = new ArrayList<Matter>();
		
		String SOAP_ACTION = NAMESPACE + SERVICE_METHOD_GET_RECENT_MATTERS;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_GET_RECENT_MATTERS);
				
		PropertyInfo mUserID = new PropertyInfo();
		mUserID.setName("UserId");
		mUserID.setValue(userID);
		request.addProperty(mUserID);
		
		PropertyInfo mToken = new PropertyInfo();
		mToken.setName("Token");
		mToken.setValue(mAuthKey);
		request.addProperty(mToken);

		PropertyInfo mDeviceFlag = new PropertyInfo();
		mDeviceFlag.setName("DeviceFlag");
		mDeviceFlag.setValue("Android");
		request.addProperty(mDeviceFlag);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(serviceUrl, TIMEOUT);
		
		try {
			aht.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response != null) {
					
					int mNo = response.getPropertyCount();

					for (int i = 0; i < mNo; i++) {

						SoapObject mSoapResult = (SoapObject) response.getProperty(i);
						
	                	Matter mMatter = new Matter();
	                	
	                	// Ids parse as long. An empty value leaves the matter id at its initial
	                	// value, but the record is still added.
	                	String mValue = mSoapResult.getProperty("MatterId").toString();
	                		try { mMatter.setMatterId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                		
	                	// Field names must match the reply exactly, including the int prefix on
	                	// this contact id.
	                	mValue = mSoapResult.getProperty("intContactId").toString();
	                		try { mMatter.setContactId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                	
	                	mValue = mSoapResult.getProperty("ContactName").toString();
	                		if (mValue.endsWith("{}")) mValue = "";
	                		mMatter.setContactName(mValue);
	            		
	            		mValue = mSoapResult.getProperty("MatterTitle").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mMatter.setMatterName(mValue);
	        				
	        			mValue = mSoapResult.getProperty("MatterDescription").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mMatter.setMatterDetails(mValue);
	        				
	        			mValue = mSoapResult.getProperty("CurrencyName").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mMatter.setCurrencyName(mValue);
	        			
	        			mValue = mSoapResult.getProperty("MatterTypeId").toString();
	        				try { mMatter.setMatterTypeId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	        				
	        			mValue = mSoapResult.getProperty("MatterType").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mMatter.setMatterTypeName(mValue);
	        				
	        			mValue = mSoapResult.getProperty("OpenDate").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mMatter.setOpenDate(mValue);
	        				
	        			// Bill rate type stays text, with an empty value becoming "".
	        			mValue = mSoapResult.getProperty("BillRateType").toString();
	    					if (mValue.endsWith("{}")) mValue = "";
	    				mMatter.setBillRateType(mValue);

						// An empty rate value becomes "0" rather than "", so a reader parsing it
						// as a number gets zero instead of a parse failure.
						mValue = mSoapResult.getProperty("strBillRateValue").toString();
							if (mValue.endsWith("{}")) mValue = "0";
						mMatter.setBillRateValue(mValue);

	        			mMatterList.add(mMatter);
					}
				}
			}
			catch (Exception e) {
				
				// Errors land in RecentMattersProvider.mException, which getSearchedMatters also
				// writes.
				RecentMattersProvider.mException = e.toString();
				}

		return mMatterList;
		}
	
	
	/**
	 * Runs SearchMatter with the user's text and maps the records exactly as getRecentMatters
	 * does. The two mapping blocks have to stay in step.
	 */
	public ArrayList<Matter> getSearchedMatters(String userID, String searchText, String mAuthKey, String serviceUrl) {
		
		ArrayList<Matter> mMatterList = new ArrayList<Matter>();
		
		String SOAP_ACTION = NAMESPACE + SERVICE_METHOD_SEARCH_MATTERS;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_SEARCH_MATTERS);
				
		PropertyInfo mUserID = new PropertyInfo();
		mUserID.setName("UserId");
		mUserID.setValue(userID);
		request.addProperty(mUserID);
		
		PropertyInfo mSearchText = new PropertyInfo();
		mSearchText.setName("SearchText");
		// The search text is sent as given. No trimming or empty check happens here, so an empty
		// string still makes a request.
		mSearchText.setValue(searchText);
		request.addProperty(mSearchText);
		
		PropertyInfo mToken = new PropertyInfo();
		mToken.setName("Token");
		mToken.setValue(mAuthKey);
		request.addProperty(mToken);

		PropertyInfo mDeviceFlag = new PropertyInfo();
		mDeviceFlag.setName("DeviceFlag");
		mDeviceFlag.setValue("Android");
		request.addProperty(mDeviceFlag);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(serviceUrl, TIMEOUT);
		
		try {
			aht.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response != null) {
					
					int mNo = response.getPropertyCount();

					for (int i = 0; i < mNo; i++) {

						SoapObject mSoapResult = (SoapObject) response.getProperty(i);
						
	                	Matter mMatter = new Matter();
	                	
	                	String mValue = mSoapResult.getProperty("MatterId").toString();
	                		try { mMatter.setMatterId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                		
	                	mValue = mSoapResult.getProperty("intContactId").toString();
	                		try { mMatter.setContactId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                	
	                	mValue = mSoapResult.getProperty("ContactName").toString();
	                		if (mValue.endsWith("{}")) mValue = "";
	                		mMatter.setContactName(mValue);
	            		
	            		mValue = mSoapResult.getProperty("MatterTitle").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mMatter.setMatterName(mValue);
	        				
	        			mValue = mSoapResult.getProperty("MatterDescription").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mMatter.setMatterDetails(mValue);
	        				
	        			mValue = mSoapResult.getProperty("CurrencyName").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mMatter.setCurrencyName(mValue);
	        			
	        			mValue = mSoapResult.getProperty("MatterTypeId").toString();
	        				try { mMatter.setMatterTypeId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	        				
	        			mValue = mSoapResult.getProperty("MatterType").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mMatter.setMatterTypeName(mValue);
	        				
	        			mValue = mSoapResult.getProperty("OpenDate").toString();
	        				if (mValue.endsWith("{}")) mValue = "";
	        			mMatter.setOpenDate(mValue);
	        				
	        			mValue = mSoapResult.getProperty("BillRateType").toString();
	    					if (mValue.endsWith("{}")) mValue = "";
	    				mMatter.setBillRateType(mValue);

						mValue = mSoapResult.getProperty("strBillRateValue").toString();
							if (mValue.endsWith("{}")) mValue = "0";
						mMatter.setBillRateValue(mValue);

	        			mMatterList.add(mMatter);
					}
				}
			}
			catch (Exception e) {
				
				// Search failures also write RecentMattersProvider.mException, so a failed search
				// overwrites any message left by getRecentMatters.
				RecentMattersProvider.mException = e.toString();
				}

		return mMatterList;
		}
	
	/**
	 * Fetches the user's task categories with rate, narration and rate type, turning each reply
	 * record into a TaskCategory.
	 */
	public ArrayList<TaskCategory> getTaskCategories(String userID, String mAuthKey, String serviceUrl) {

		ArrayList<TaskCategory> mCategoryList = new ArrayList<TaskCategory>();
		
		String SOAP_ACTION = NAMESPACE + SERVICE_METHOD_GET_TASK_CATEGORIES;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_GET_TASK_CATEGORIES);
				
		PropertyInfo mUserID = new PropertyInfo();
		mUserID.setName("UserId");
		mUserID.setValue(userID);
		request.addProperty(mUserID);
		
		PropertyInfo mToken = new PropertyInfo();
		mToken.setName("Token");
		mToken.setValue(mAuthKey);
		request.addProperty(mToken);

		PropertyInfo mDeviceFlag = new PropertyInfo();
		mDeviceFlag.setName("DeviceFlag");
		mDeviceFlag.setValue("Android");
		request.addProperty(mDeviceFlag);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(serviceUrl, TIMEOUT);
		
		try {
			aht.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response != null) {
					
					int mNo = response.getPropertyCount();

					for (int i = 0; i < mNo; i++) {

						SoapObject mSoapResult = (SoapObject) response.getProperty(i);
						
						TaskCategory mCategory = new TaskCategory();
						
	                	String mValue = mSoapResult.getProperty("TaskCategoryId").toString();
	                		try { mCategory.setCategoryId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                	
	                	mValue = mSoapResult.getProperty("TaskCategoryName").toString();
	                		// An empty category name becomes "Unknown Category", so no category is
	                		// stored with a blank name. An empty rate becomes "0" below.
	                		if (mValue.endsWith("{}")) mValue = "Unknown Category";
	                		mCategory.setCategoryName(mValue);
	                		
	                	mValue = mSoapResult.getProperty("TaskCategoryRate").toString();
	                		if (mValue.endsWith("{}")) mValue = "0";
	                		mCategory.setRate(mValue);
	                		
	                	mValue = mSoapResult.getProperty("Narration").toString();
	                		if (mValue.endsWith("{}")) mValue = "";
	                		mCategory.setNarration(mValue);
	                		
	                	mValue = mSoapResult.getProperty("RateTypeId").toString();
	                		// RateTypeId is parsed. A failed parse leaves the category's rate type
	                		// at its initial value.
	                		try { mCategory.setRateTypeId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                		
	                	mCategoryList.add(mCategory);
					}
				}
			}
			catch (Exception e) {
				
				// Recorded in TaskCategoriesProvider.mException, which getTaskCategoriesWithRate
				// also writes.
				TaskCategoriesProvider.mException = e.toString();
				}

		return mCategoryList;
		}
	
	/**
	 * Like getTaskCategories but scoped to one matter. It also reads MatterRateType and Rate,
	 * storing the latter as the blended rate. The category rate and the blended rate are separate
	 * values, and both default to "0" when empty.
	 */
	public ArrayList<TaskCategory> getTaskCategoriesWithRate(String userID, long matterID, String mAuthKey, String serviceUrl) {

		ArrayList<TaskCategory> mCategoryList = new ArrayList<TaskCategory>();
		
		String SOAP_ACTION = NAMESPACE + SERVICE_METHOD_GET_TASK_CATEGORIES_WITH_RATE;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_GET_TASK_CATEGORIES_WITH_RATE);
				
		PropertyInfo mUserID = new PropertyInfo();
		mUserID.setName("UserId");
		mUserID.setValue(userID);
		request.addProperty(mUserID);

		PropertyInfo mMatterId = new PropertyInfo();
		mMatterId.setName("MatterId");
		mMatterId.setValue(String.valueOf(matterID));
		request.addProperty(mMatterId);
		
		PropertyInfo mToken = new PropertyInfo();
		mToken.setName("Token");
		mToken.setValue(mAuthKey);
		request.addProperty(mToken);

		PropertyInfo mDeviceFlag = new PropertyInfo();
		mDeviceFlag.setName("DeviceFlag");
		mDeviceFlag.setValue("Android");
		request.addProperty(mDeviceFlag);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(serviceUrl, TIMEOUT);
		
		try {
			aht.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response != null) {
					
					int mNo = response.getPropertyCount();

					for (int i = 0; i < mNo; i++) {

						SoapObject mSoapResult = (SoapObject) response.getProperty(i);
						
						TaskCategory mCategory = new TaskCategory();
						
	                	String mValue = mSoapResult.getProperty("TaskCategoryId").toString();
	                		try { mCategory.setCategoryId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                	
	                	mValue = mSoapResult.getProperty("TaskCategoryName").toString();
	                		if (mValue.endsWith("{}")) mValue = "Unknown Category";
	                		mCategory.setCategoryName(mValue);
	                		
	                	mValue = mSoapResult.getProperty("TaskCategoryRate").toString();
	                		if (mValue.endsWith("{}")) mValue = "0";
	                		mCategory.setRate(mValue);
	                		
	                	mValue = mSoapResult.getProperty("Narration").toString();
	                		if (mValue.endsWith("{}")) mValue = "";
	                		mCategory.setNarration(mValue);
	                		
	                	mValue = mSoapResult.getProperty("RateTypeId").toString();
	                		try { mCategory.setRateTypeId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                		
	                	mValue = mSoapResult.getProperty("MatterRateType").toString();
							if (mValue.endsWith("{}")) mValue = "";
						mCategory.setMatterRateType(mValue);
						
						// Rate is a different field from the TaskCategoryRate read above. It goes
						// to the blended-rate field, not to the category rate.
						mValue = mSoapResult.getProperty("Rate").toString();
							if (mValue.endsWith("{}")) mValue = "0";
						mCategory.setBlendedRate(mValue);
	                		
	                	mCategoryList.add(mCategory);
					}
				}
			}
			catch (Exception e) {
				
				TaskCategoriesProvider.mException = e.toString();
				}

		return mCategoryList;
		}
	
	
	/**
	 * Fetches expense categories with only id, name and narration, using "Unknown Category" for an
	 * empty name.
	 */
	public ArrayList<ExpenseCategory> getExpenseCategories(String userID, String mAuthKey, String serviceUrl) {

		ArrayList<ExpenseCategory> mCategoryList = new ArrayList<ExpenseCategory>();
		
		String SOAP_ACTION = NAMESPACE + SERVICE_METHOD_GET_EXPENSE_CATEGORIES;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_GET_EXPENSE_CATEGORIES);
				
		PropertyInfo mUserID = new PropertyInfo();
		mUserID.setName("UserId");
		mUserID.setValue(userID);
		request.addProperty(mUserID);
		
		PropertyInfo mToken = new PropertyInfo();
		mToken.setName("Token");
		mToken.setValue(mAuthKey);
		request.addProperty(mToken);

		PropertyInfo mDeviceFlag = new PropertyInfo();
		mDeviceFlag.setName("DeviceFlag");
		mDeviceFlag.setValue("Android");
		request.addProperty(mDeviceFlag);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(serviceUrl, TIMEOUT);
		
		try {
			aht.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response != null) {
					
					int mNo = response.getPropertyCount();

					for (int i = 0; i < mNo; i++) {

						SoapObject mSoapResult = (SoapObject) response.getProperty(i);
						
						ExpenseCategory mCategory = new ExpenseCategory();
						
	                	String mValue = mSoapResult.getProperty("ExpenseCategoryId").toString();
	                		try { mCategory.setCategoryId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                	
	                	mValue = mSoapResult.getProperty("ExpenseCategoryName").toString();
	                		if (mValue.endsWith("{}")) mValue = "Unknown Category";
	                	mCategory.setCategoryName(mValue);
	                		
	                	mValue = mSoapResult.getProperty("Narration").toString();
	                		if (mValue.endsWith("{}")) mValue = "";
	                	mCategory.setNarration(mValue);
	                		
	                	mCategoryList.add(mCategory);
					}
				}
			}
			catch (Exception e) {
				
				// Errors are kept apart from the task category calls, in
				// ExpenseCategoriesProvider.mException.
				ExpenseCategoriesProvider.mException = e.toString();
				}

		return mCategoryList;
		}
	
	

	/**
	 * Fetches the stage list, mapping each record to a stage id and name. A stage with an
	 * unparsable id is still added with its initial id.
	 */
	public ArrayList<Stage> getStages(String userID, String mAuthKey, String serviceUrl) {

		ArrayList<Stage> mStageList = new ArrayList<Stage>();
		
		String SOAP_ACTION = NAMESPACE + SERVICE_METHOD_GET_STAGES;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_GET_STAGES);
				
		PropertyInfo mUserID = new PropertyInfo();
		mUserID.setName("UserId");
		mUserID.setValue(userID);
		request.addProperty(mUserID);
		
		PropertyInfo mToken = new PropertyInfo();
		mToken.setName("Token");
		mToken.setValue(mAuthKey);
		request.addProperty(mToken);

		PropertyInfo mDeviceFlag = new PropertyInfo();
		mDeviceFlag.setName("DeviceFlag");
		mDeviceFlag.setValue("Android");
		request.addProperty(mDeviceFlag);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(serviceUrl, TIMEOUT);
		
		try {
			aht.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response != null) {
					
					int mNo = response.getPropertyCount();

					for (int i = 0; i < mNo; i++) {

						SoapObject mSoapResult = (SoapObject) response.getProperty(i);
						
						Stage mStage = new Stage();
						
	                	String mValue = mSoapResult.getProperty("StageId").toString();
	                		try { mStage.setStageId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                	
	                	mValue = mSoapResult.getProperty("StageName").toString();
	                		if (mValue.endsWith("{}")) mValue = "";
	                	mStage.setStageName(mValue);

	                	mStageList.add(mStage);
					}
				}
			}
			catch (Exception e) {
				
				StagesProvider.mException = e.toString();
				}

		return mStageList;
		}
	
	
	/**
	 * Lists the resources attached to one matter and flags as selected the one whose id equals
	 * resourceID. Only MatterId goes in the request.
	 */
	public ArrayList<Resource> getMatterWiseResources(long matterID, long resourceID, String serviceUrl) {

		ArrayList<Resource> mResourceList = new ArrayList<Resource>();
		
		String SOAP_ACTION = NAMESPACE + SERVICE_METHOD_GET_MATTERWISE_RESOURCES;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_GET_MATTERWISE_RESOURCES);

		PropertyInfo mMatterID = new PropertyInfo();
		mMatterID.setName("MatterId");
		mMatterID.setValue(String.valueOf(matterID));
		request.addProperty(mMatterID);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(serviceUrl, TIMEOUT);
		
		try {
			aht.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response != null) {
					
					int mNo = response.getPropertyCount();

					for (int i = 0; i < mNo; i++) {

						SoapObject mSoapResult = (SoapObject) response.getProperty(i);
						
						Resource mResource = new Resource();
						
	                	String mValue = mSoapResult.getProperty("UserId").toString();
	                		// The resource id comes from UserId. A failed parse keeps the initial
	                		// id, and that id is what the selection check below compares.
	                		try { mResource.setResourceId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                	
	                	mValue = mSoapResult.getProperty("UserName").toString();
	                		if (mValue.endsWith("{}")) mValue = "";
	                	mResource.setResourceName(mValue);
	                		
                		// Designation is read only by this resource call; getResources stores id
                		// and name alone.
                		mValue = mSoapResult.getProperty("Designation").toString();
                			if (mValue.endsWith("{}")) mValue = "";
                		mResource.setDesignation(mValue);
                		
	                	// Compares each parsed id with resourceID: with resourceID 42, only
	                	// records whose UserId parses to 42 are marked. Several matching records
	                	// are all marked, and a resourceID matching none marks nothing.
	                	if (mResource.getResourceId() == resourceID) mResource.setSelected(true);
	                		
	                	mResourceList.add(mResource);
					}
				}
			}
			catch (Exception e) {
				
				// Shares ResourcesProvider.mException with getResources.
				ResourcesProvider.mException = e.toString();
				}

		return mResourceList;
		}
		
		
	/**
	 * Lists the resources visible to the user, with id and name only. This request carries just
	 * UserId and Token.
	 */
	public ArrayList<Resource> getResources(String userID, String mAuthKey, String serviceUrl) {
		
		ArrayList<Resource> mResourceList = new ArrayList<Resource>();
		
		String SOAP_ACTION = NAMESPACE + SERVICE_METHOD_GET_RESOURCES;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_GET_RESOURCES);

		PropertyInfo mUserID = new PropertyInfo();
		mUserID.setName("UserId");
		mUserID.setValue(userID);
		request.addProperty(mUserID);
		
		PropertyInfo mToken = new PropertyInfo();
		mToken.setName("Token");
		mToken.setValue(mAuthKey);
		request.addProperty(mToken);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(serviceUrl, TIMEOUT);

		try {
			aht.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response != null) {

					int mNo = response.getPropertyCount();
					
					for (int i = 0; i < mNo; i++) {

						SoapObject mSoapResult = (SoapObject) response.getProperty(i);
						
						Resource mResource = new Resource();
						
	                	String mValue = mSoapResult.getProperty("UserId").toString();
	                		try { mResource.setResourceId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                	
	                	// Only id and name are mapped, so the selected flag keeps its initial
	                	// value for these resources.
	                	mValue = mSoapResult.getProperty("UserName").toString();
	                		if (mValue.endsWith("{}")) mValue = "";
	                	mResource.setResourceName(mValue);
	                	
	                	mResourceList.add(mResource);
					}
				}
			}
			catch (Exception e) {
				
				ResourcesProvider.mException = e.toString();
				}

		return mResourceList;
		}

	
	/**
	 * Queries leave requests filtered by leave id, resource, date range and status, and maps each
	 * record to a Leave. Several parameter names here use lower-case forms such as fromDate and
	 * token. XML element names are case-sensitive, so they must stay exactly as written.
	 */
	public ArrayList<Leave> getLeavesRequests(String serviceUrl, String userId, String mAuthKey, long leaveId, long resourceId, String mFromDate, String mToDate, String mStatus) {
		
		ArrayList<Leave> mLeaves = new ArrayList<Leave>();
		
		String SOAP_ACTION = NAMESPACE + SERVICE_METHOD_GET_LEAVES_REQUESTS;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_GET_LEAVES_REQUESTS);

		PropertyInfo mLeaveId = new PropertyInfo();
		mLeaveId.setName("LeaveId");
		// leaveId and resourceId go in as numbers, not as String.valueOf text as in several other
		// calls.
		mLeaveId.setValue(leaveId);
		request.addProperty(mLeaveId);
		
		PropertyInfo mFromDateParam = new PropertyInfo();
		mFromDateParam.setName("fromDate");
		mFromDateParam.setValue(mFromDate);
		request.addProperty(mFromDateParam);
		
		PropertyInfo mToDateParam = new PropertyInfo();
		mToDateParam.setName("toDate");
		mToDateParam.setValue(mToDate);
		request.addProperty(mToDateParam);
		
		PropertyInfo mResourceId = new PropertyInfo();
		mResourceId.setName("resourceId");
		mResourceId.setValue(resourceId);
		request.addProperty(mResourceId);
		
		PropertyInfo mStatusParam = new PropertyInfo();
		mStatusParam.setName("status");
		mStatusParam.setValue(mStatus);
		request.addProperty(mStatusParam);
		
		PropertyInfo mUserId = new PropertyInfo();
		mUserId.setName("UserId");
		mUserId.setValue(userId);
		request.addProperty(mUserId);
		
		PropertyInfo mToken = new PropertyInfo();
		mToken.setName("token");
		mToken.setValue(mAuthKey);
		request.addProperty(mToken);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(serviceUrl, TIMEOUT);

		try {
			aht.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response != null) {

					int mNo = response.getPropertyCount();

					for (int i = 0; i < mNo; i++) {

						SoapObject mSoapResult = (SoapObject) response.getProperty(i);
						
						Leave mLeave = new Leave();
						
	                	String mValue = mSoapResult.getProperty("LeaveId").toString();
	                		try { mLeave.setLeaveId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                		
	                	// Leave dates are kept as the service sends them; unlike activity dates,
	                	// they are not split.
	                	mValue = mSoapResult.getProperty("FromDate").toString();
	    	            	if (mValue.endsWith("{}")) mValue = "";
	    	            mLeave.setFromDate(mValue);
	    	            	
	    	            mValue = mSoapResult.getProperty("ToDate").toString();
			            	if (mValue.endsWith("{}")) mValue = "";
			            mLeave.setToDate(mValue);
	    	            	
    	            	mValue = mSoapResult.getProperty("LeaveType").toString();
    	            		if (mValue.endsWith("{}")) mValue = "";
    	            	mLeave.setLeaveType(mValue);
    	            	
    	            	mValue = mSoapResult.getProperty("Reason").toString();
    	            		if (mValue.endsWith("{}")) mValue = "";
    	            	mLeave.setReason(mValue);
    		            	
			            // LeaveStatus fills the same status field that updateLeaveStatus sends.
			            mValue = mSoapResult.getProperty("LeaveStatus").toString();
			            	if (mValue.endsWith("{}")) mValue = "";
			            mLeave.setStatus(mValue);
		            	
		            	mValue = mSoapResult.getProperty("Remark").toString();
		            		if (mValue.endsWith("{}")) mValue = "";
		            	mLeave.setRemark(mValue);
		            	
	            		mValue = mSoapResult.getProperty("ResourceName").toString();
	            			if (mValue.endsWith("{}")) mValue = "";
	            		mLeave.setResourceName(mValue);
		            		
		            	// DaysNo stays text, so a half day such as 0.5 passes through unparsed.
		            	mValue = mSoapResult.getProperty("DaysNo").toString();
		            		if (mValue.endsWith("{}")) mValue = "";
		            	mLeave.setDays(mValue);
		            	
	            		mValue = mSoapResult.getProperty("ApprovedBy").toString();
        	            	if (mValue.endsWith("{}")) mValue = "";
        	            	mLeave.setApprover(mValue);
        	            
		            	mValue = mSoapResult.getProperty("ApprovedDate").toString();
        	            	if (mValue.endsWith("{}")) mValue = "";
        	            	mLeave.setApprovalDate(mValue);
	            	
        	            // Added after every field is read. A missing field name ends the loop,
        	            // keeping the leaves added before it.
        	            mLeaves.add(mLeave);
					}
				}
			}
			catch (Exception e) {
				
				LeavesProvider.mException = e.toString();
				}

		return mLeaves;
		}

	
	/**
	 * Sends a leave's new status and remark with its id and returns the reply text, or "0" on
	 * failure. The Leave's getters run before the try, so a null mLeaveDetails throws to the
	 * caller instead of returning "0".
	 */
	public String updateLeaveStatus(String userID, String mAuthKey, Leave mLeaveDetails, String serviceUrl) {

		String mValue = "0";
		
		String SOAP_ACTION = NAMESPACE + SERVICE_METHOD_UPDATE_LEAVES_STATUS;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_UPDATE_LEAVES_STATUS);
				
		PropertyInfo mUserID = new PropertyInfo();
		mUserID.setName("UserId");
		mUserID.setValue(userID);
		request.addProperty(mUserID);

		PropertyInfo mParamStatus = new PropertyInfo();
		mParamStatus.setName("status");
		// Status and remark are read from the Leave object, so they must already hold the new
		// values when this method is called.
		mParamStatus.setValue(mLeaveDetails.getStatus());
		request.addProperty(mParamStatus);
		
		PropertyInfo mParamRemark = new PropertyInfo();
		mParamRemark.setName("remark");
		mParamRemark.setValue(mLeaveDetails.getRemark());
		request.addProperty(mParamRemark);
		
		PropertyInfo mParamLeaveId = new PropertyInfo();
		mParamLeaveId.setName("leaveId");
		mParamLeaveId.setValue(mLeaveDetails.getLeaveId());
		request.addProperty(mParamLeaveId);
		
		PropertyInfo mToken = new PropertyInfo();
		mToken.setName("Token");
		mToken.setValue(mAuthKey);
		request.addProperty(mToken);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(serviceUrl, TIMEOUT);
		
		try {
			aht.call(SOAP_ACTION, envelope);
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			// A null reply throws NullPointerException here, and the catch returns "0". A reply
			// ending in {} is returned as that raw text.
			mValue = response.toString();
			}
			catch (Exception e) {
				
				UpdateLeaveStatusProvider.mException = e.toString();
				mValue = "0";
				}

		return mValue;
		}

	
	/**
	 * Lists the projects of one matter. The parameter is named MatterIds but carries a single id
	 * as text, for example "25".
	 */
	public ArrayList<Project> getProjects(String userID, long matterID, String mAuthKey, String serviceUrl) {

		ArrayList<Project> mProjectList = new ArrayList<Project>();
		
		String SOAP_ACTION = NAMESPACE + SERVICE_METHOD_GET_PROJECTS;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_GET_PROJECTS);
				
		PropertyInfo mUserID = new PropertyInfo();
		mUserID.setName("UserId");
		mUserID.setValue(userID);
		request.addProperty(mUserID);

		PropertyInfo mMatterId = new PropertyInfo();
		mMatterId.setName("MatterIds");
		mMatterId.setValue(String.valueOf(matterID));
		request.addProperty(mMatterId);
		
		PropertyInfo mToken = new PropertyInfo();
		mToken.setName("Token");
		mToken.setValue(mAuthKey);
		request.addProperty(mToken);

		PropertyInfo mDeviceFlag = new PropertyInfo();
		mDeviceFlag.setName("DeviceFlag");
		mDeviceFlag.setValue("Android");
		request.addProperty(mDeviceFlag);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(serviceUrl, TIMEOUT);
		
		try {
			aht.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response != null) {
					
					int mNo = response.getPropertyCount();

					for (int i = 0; i < mNo; i++) {

						SoapObject mSoapResult = (SoapObject) response.getProperty(i);
						
						Project mProject = new Project();
						
	                	// The project id is read from MatterProjectId. A failed parse leaves the
	                	// initial id but keeps the project.
	                	String mValue = mSoapResult.getProperty("MatterProjectId").toString();
	                		try { mProject.setProjectId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                	
	                	mValue = mSoapResult.getProperty("ProjectName").toString();
	                		if (mValue.endsWith("{}")) mValue = "";
	                	mProject.setProjectName(mValue);
	                		
	                	mProjectList.add(mProject);
					}
				}
			}
			catch (Exception e) {
				
				ProjectsProvider.mException = e.toString();
				}

		return mProjectList;
		}
	
	
	/**
	 * Saves a time entry built from mTimeSheet, sending its id as TimeId, and returns the reply
	 * text, or "0" if the call or the reading of the reply fails. The entry's getters run before
	 * the try, so a null mTimeSheet throws to the caller.
	 */
	public String addEditTimeSheet(String userID, String mAuthKey, String serviceUrl, TimeCaseEntry mTimeSheet) {

		String mID = "0";
		
		String SOAP_ACTION = NAMESPACE + SERVICE_METHOD_ADD_EDIT_TIME_SHEET;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_ADD_EDIT_TIME_SHEET);
				
		PropertyInfo mTimeID = new PropertyInfo();
		mTimeID.setName("TimeId");
		mTimeID.setValue(String.valueOf(mTimeSheet.getTimeCaseId()));
		request.addProperty(mTimeID);
		
		PropertyInfo mUserID = new PropertyInfo();
		mUserID.setName("UserId");
		mUserID.setValue(userID);
		request.addProperty(mUserID);
		
		PropertyInfo mMatterId = new PropertyInfo();
		mMatterId.setName("MatterId");
		mMatterId.setValue(String.valueOf(mTimeSheet.getMatterId()));
		request.addProperty(mMatterId);
		
		PropertyInfo mProjectId = new PropertyInfo();
		mProjectId.setName("ProjectId");
		mProjectId.setValue(String.valueOf(mTimeSheet.getProjectId()));
		request.addProperty(mProjectId);
		
		PropertyInfo mActivityDate = new PropertyInfo();
		mActivityDate.setName("ActivityDate");
		mActivityDate.setValue(mTimeSheet.getActivityDate());
		request.addProperty(mActivityDate);
		
		PropertyInfo mCategoryID = new PropertyInfo();
		// The parameter name TaskCategoryid is sent with exactly this casing.
		mCategoryID.setName("TaskCategoryid");
		mCategoryID.setValue(String.valueOf(mTimeSheet.getCategoryId()));
		request.addProperty(mCategoryID);
		
		PropertyInfo mNote = new PropertyInfo();
		mNote.setName("Note");
		mNote.setValue(mTimeSheet.getNote());
		request.addProperty(mNote);
		
		PropertyInfo mBillableHours = new PropertyInfo();
		mBillableHours.setName("BillableHours");
		// One duration fills both BillableHours and WorkedHours, so this method always sends the
		// same value in both.
		mBillableHours.setValue(mTimeSheet.getDuration());
		request.addProperty(mBillableHours);
		
		PropertyInfo mWorkedHours = new PropertyInfo();
		mWorkedHours.setName("WorkedHours");
		mWorkedHours.setValue(mTimeSheet.getDuration());
		request.addProperty(mWorkedHours);
		
		PropertyInfo mRate = new PropertyInfo();
		mRate.setName("Rate");
		mRate.setValue(mTimeSheet.getRate());
		request.addProperty(mRate);
		
		PropertyInfo mIPAdress = new PropertyInfo();
		mIPAdress.setName("IPAddress");
		mIPAdress.setValue(mTimeSheet.getIPAddress());
		request.addProperty(mIPAdress);
		
		PropertyInfo mStartTime = new PropertyInfo();
		mStartTime.setName("FromTime");
		mStartTime.setValue(mTimeSheet.getStartTime());
		request.addProperty(mStartTime);
		
		PropertyInfo mEndTime = new PropertyInfo();
		mEndTime.setName("ToTime");
		mEndTime.setValue(mTimeSheet.getEndTime());
		request.addProperty(mEndTime);
		
		PropertyInfo mToken = new PropertyInfo();
		mToken.setName("Token");
		mToken.setValue(mAuthKey);
		request.addProperty(mToken);
		
		PropertyInfo mDeviceFlag = new PropertyInfo();
		mDeviceFlag.setName("DeviceFlag");
		mDeviceFlag.setValue("Android");
		request.addProperty(mDeviceFlag);

		PropertyInfo mCaseStatusUpdateId = new PropertyInfo();
		mCaseStatusUpdateId.setName("CaseStatusUpdatedId");
		// CaseStatusUpdatedId is always sent as "0" by this method.
		mCaseStatusUpdateId.setValue(String.valueOf(0));
		request.addProperty(mCaseStatusUpdateId);

		PropertyInfo mResourceIds = new PropertyInfo();
		mResourceIds.setName("ResourceIds");
		// Resource ids are sent as the entry's stored text. getTimeSheet fills that text from the
		// reply's ResourceId field, so a loaded entry sends back what it read.
		mResourceIds.setValue(mTimeSheet.getResourceIds());
		request.addProperty(mResourceIds);

		PropertyInfo mParentTimeId = new PropertyInfo();
		mParentTimeId.setName("ParentTimeId");
		mParentTimeId.setValue(String.valueOf(mTimeSheet.getParentTimeId()));
		request.addProperty(mParentTimeId);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(serviceUrl, TIMEOUT);
		
		try {
			aht.call(SOAP_ACTION, envelope);
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			// A null reply throws before mID is assigned, so the caller gets the "0" default.
			mID = response.toString();
			}
			catch (Exception e) {
				
				// mID is not reset here; it still holds "0" because the assignment above never
				// completed.
				AddEditTimeSheetProvider.mException = e.toString();
				}

		return mID;
		}

	
	/**
	 * Loads one time entry for editing into a fresh TimeCaseEntry. Every reply record writes into
	 * that same object, so with several records the last one's values win; with none, the entry
	 * comes back untouched.
	 */
	public TimeCaseEntry getTimeSheet(String userID, long timeId, String mAuthKey, String serviceUrl) {

		// Created up front, so the method never returns null. A failure gives a blank or partly
		// filled entry, with the error in TimeCaseSheetProvider.mException.
		TimeCaseEntry mTimeSheet = new TimeCaseEntry();
		
		String SOAP_ACTION = NAMESPACE + SERVICE_METHOD_GET_TIME_SHEET;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_GET_TIME_SHEET);
				
		PropertyInfo mUserID = new PropertyInfo();
		mUserID.setName("UserId");
		mUserID.setValue(userID);
		request.addProperty(mUserID);
		
		PropertyInfo mTimeID = new PropertyInfo();
		mTimeID.setName("TimeId");
		mTimeID.setValue(String.valueOf(timeId));
		request.addProperty(mTimeID);
		
		PropertyInfo mToken = new PropertyInfo();
		mToken.setName("Token");
		mToken.setValue(mAuthKey);
		request.addProperty(mToken);
		
		PropertyInfo mDeviceFlag = new PropertyInfo();
		mDeviceFlag.setName("DeviceFlag");
		mDeviceFlag.setValue("Android");
		request.addProperty(mDeviceFlag);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(serviceUrl, TIMEOUT);
		
		try {
			aht.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response != null) {
					
					int mNo = response.getPropertyCount();

					for (int i = 0; i < mNo; i++) {

						SoapObject mSoapResult = (SoapObject) response.getProperty(i);
						
						String mValue = mSoapResult.getProperty("ActivityId").toString();
							try { mTimeSheet.setTimeCaseId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                	
	                	mValue = mSoapResult.getProperty("MatterId").toString();
	                		try { mTimeSheet.setMatterId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                		
	                	mValue = mSoapResult.getProperty("ActivityDate").toString();
		    	            	if (mValue.endsWith("{}")) mValue = "";
		    	            	mTimeSheet.setActivityDate(mValue);
		    	            	
	    	            	// BillableHours fills the duration field, which addEditTimeSheet sends
	    	            	// as BillableHours, so an edited entry round-trips that value.
	    	            	mValue = mSoapResult.getProperty("BillableHours").toString();
	    	            		if (mValue.endsWith("{}")) mValue = "";
	    	            	mTimeSheet.setDuration(mValue);
	    	            	
	    	            	mValue = mSoapResult.getProperty("TaskCategoryId").toString();
	    	            		try { mTimeSheet.setCategoryId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	    	            	
	    	            	mValue = mSoapResult.getProperty("Rate").toString();
		    	            	// An empty rate becomes "0", so the rate sent back on save is
		    	            	// never the {} marker.
		    	            	if (mValue.endsWith("{}")) mValue = "0";
		    	            	mTimeSheet.setRate(mValue);
		    	            	
		    	            mValue = mSoapResult.getProperty("Description").toString();
    	            			if (mValue.endsWith("{}")) mValue = "";
    	            		mTimeSheet.setNote(mValue);
    	            		
    	            		mValue = mSoapResult.getProperty("FromTime").toString();
    	            			if (mValue.endsWith("{}")) mValue = "";
    	            		mTimeSheet.setStartTime(mValue);
    	            		
		            		mValue = mSoapResult.getProperty("ToTime").toString();
		            			if (mValue.endsWith("{}")) mValue = "";
		            		mTimeSheet.setEndTime(mValue);
		            		
	            		// The project id comes from MatterProjectId, the same name getProjects
	            		// reads.
	            		mValue = mSoapResult.getProperty("MatterProjectId").toString();
	            			try { mTimeSheet.setProjectId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	            		
		            	mValue = mSoapResult.getProperty("MatterTitle").toString();
		            		if (mValue.endsWith("{}")) mValue = "";
		            	mTimeSheet.setMatterName(mValue);
	    	            	
    	            	mValue = mSoapResult.getProperty("ContactName").toString();
    	            		if (mValue.endsWith("{}")) mValue = "";
    	            	mTimeSheet.setContactName(mValue);
    	            	
    	            	mValue = mSoapResult.getProperty("BillRateType").toString();
	    	            	if (mValue.endsWith("{}")) mValue = "";
	    	            mTimeSheet.setBillRateType(mValue);

	    	            mValue = mSoapResult.getProperty("CurrencyName").toString();
    		            	if (mValue.endsWith("{}")) mValue = "";
    		            mTimeSheet.setCurrencyName(mValue);

						mValue = mSoapResult.getProperty("ResourceId").toString();
							if (mValue.endsWith("{}")) mValue = "";
						mTimeSheet.setResourceIds(mValue);

						// ParentTimeId parses as long and goes back out through addEditTimeSheet's
						// ParentTimeId parameter.
						mValue = mSoapResult.getProperty("ParentTimeId").toString();
							try { mTimeSheet.setParentTimeId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	            	}
				}
			}
			catch (Exception e) {
				
				TimeCaseSheetProvider.mException = e.toString();
				}

		return mTimeSheet;
		}

	
	/**
	 * Returns the reply text, or "0" on failure. The entry's id goes out as ExpenseId. mExpenseSheet
	 * and its attachment must both be non-null, since both are used before the try.
	 */
	public String addEditExpenseSheet(String userID, String mAuthKey, String serviceUrl, TimeCaseEntry mExpenseSheet) {

		// Stays "0" when the call throws or the reply is null; the catch also sets it explicitly.
		String mID = "0";
		
		String SOAP_ACTION = NAMESPACE + SERVICE_METHOD_ADD_EDIT_EXPENSE_SHEET;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_ADD_EDIT_EXPENSE_SHEET);
				
		PropertyInfo mExpenseID = new PropertyInfo();
		mExpenseID.setName("ExpenseId");
		mExpenseID.setValue(String.valueOf(mExpenseSheet.getTimeCaseId()));
		request.addProperty(mExpenseID);
		
		PropertyInfo mUserID = new PropertyInfo();
		mUserID.setName("UserId");
		mUserID.setValue(userID);
		request.addProperty(mUserID);
		
		PropertyInfo mMatterId = new PropertyInfo();
		mMatterId.setName("MatterId");
		mMatterId.setValue(String.valueOf(mExpenseSheet.getMatterId()));
		request.addProperty(mMatterId);
		
		PropertyInfo mActivityDate = new PropertyInfo();
		mActivityDate.setName("ActivityDate");
		mActivityDate.setValue(mExpenseSheet.getActivityDate());
		request.addProperty(mActivityDate);
		
		PropertyInfo mCategoryID = new PropertyInfo();
		mCategoryID.setName("ExpenseCategoryId");
		mCategoryID.setValue(String.valueOf(mExpenseSheet.getCategoryId()));
		request.addProperty(mCategoryID);
		
		PropertyInfo mNote = new PropertyInfo();
		mNote.setName("Note");
		mNote.setValue(mExpenseSheet.getNote());
		request.addProperty(mNote);
		
		PropertyInfo mAmount = new PropertyInfo();
		mAmount.setName("Amount");
		mAmount.setValue(mExpenseSheet.getAmount());
		request.addProperty(mAmount);
		
		PropertyInfo mIPAdress = new PropertyInfo();
		mIPAdress.setName("IPAddress");
		mIPAdress.setValue(mExpenseSheet.getIPAddress());
		request.addProperty(mIPAdress);
		
		PropertyInfo mToken = new PropertyInfo();
		mToken.setName("Token");
		mToken.setValue(mAuthKey);
		request.addProperty(mToken);
		
		PropertyInfo mDeviceFlag = new PropertyInfo();
		mDeviceFlag.setName("DeviceFlag");
		mDeviceFlag.setValue("Android");
		request.addProperty(mDeviceFlag);
		
		PropertyInfo mFileContent = new PropertyInfo();
		mFileContent.setName("filecontent");
		// The entry's getAttachment value goes out as is under the filecontent parameter.
		mFileContent.setValue(mExpenseSheet.getAttachment());
		request.addProperty(mFileContent);
		
		PropertyInfo mFileName = new PropertyInfo();
		mFileName.setName("FileName");
		// The file name is taken from the entry's next-note field.
		mFileName.setValue(mExpenseSheet.getNextNote());
		request.addProperty(mFileName);
		
		
		String mFileExtension = "";
		// The extension is ".jpg" whenever any attachment text is present and "" otherwise, so an
		// attachment of length zero sends an empty extension.
		if(mExpenseSheet.getAttachment().length() > 0) mFileExtension = ".jpg";
		PropertyInfo mFileExt = new PropertyInfo();
		mFileExt.setName("FileExtension");
		mFileExt.setValue(mFileExtension);
		request.addProperty(mFileExt);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(serviceUrl, TIMEOUT);
		
		try {
			aht.call(SOAP_ACTION, envelope);
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			mID = response.toString();
			}
			catch (Exception e) {
				
				AddEditExpenseProvider.mException = e.toString();
				mID = "0";
				}

		return mID;
		}

	
	/**
	 * Loads one expense entry for editing into a TimeCaseEntry, with the same last-record-wins
	 * behavior as getTimeSheet. Errors go to ExpenseSheetProvider.mException.
	 */
	public TimeCaseEntry getExpenseSheet(String userID, long expenseId, String mAuthKey, String serviceUrl) {

		TimeCaseEntry mExpenseSheet = new TimeCaseEntry();
		
		String SOAP_ACTION = NAMESPACE + SERVICE_METHOD_GET_EXPENSE_SHEET;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_GET_EXPENSE_SHEET);
				
		PropertyInfo mUserID = new PropertyInfo();
		mUserID.setName("UserId");
		mUserID.setValue(userID);
		request.addProperty(mUserID);
		
		PropertyInfo mExpenseID = new PropertyInfo();
		mExpenseID.setName("ExpenseId");
		mExpenseID.setValue(String.valueOf(expenseId));
		request.addProperty(mExpenseID);
		
		PropertyInfo mToken = new PropertyInfo();
		mToken.setName("Token");
		mToken.setValue(mAuthKey);
		request.addProperty(mToken);
		
		PropertyInfo mDeviceFlag = new PropertyInfo();
		mDeviceFlag.setName("DeviceFlag");
		mDeviceFlag.setValue("Android");
		request.addProperty(mDeviceFlag);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(serviceUrl, TIMEOUT);
		
		try {
			aht.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			if (response != null) {
					
					int mNo = response.getPropertyCount();

					for (int i = 0; i < mNo; i++) {

						SoapObject mSoapResult = (SoapObject) response.getProperty(i);
						
						// The expense id arrives as ActivityId and lands in the entry's time-case
						// id, which addEditExpenseSheet sends back as ExpenseId.
						String mValue = mSoapResult.getProperty("ActivityId").toString();
							try { mExpenseSheet.setTimeCaseId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                	
	                	mValue = mSoapResult.getProperty("MatterId").toString();
	                		try { mExpenseSheet.setMatterId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	                		
	                	mValue = mSoapResult.getProperty("ActivityDate").toString();
		    	            	if (mValue.endsWith("{}")) mValue = "";
		    	            	mExpenseSheet.setActivityDate(mValue);
		    	            	
	    	            	mValue = mSoapResult.getProperty("Amount").toString();
	    	            		// An empty amount becomes "0", while the text fields in this
	    	            		// method become "".
	    	            		if (mValue.endsWith("{}")) mValue = "0";
	    	            	mExpenseSheet.setAmount(mValue);
	    	            	
		    	            mValue = mSoapResult.getProperty("Description").toString();
    	            			if (mValue.endsWith("{}")) mValue = "";
    	            		mExpenseSheet.setNote(mValue);
    	            		
	    	            	// The category id is read from CategoryId here, while the save call
	    	            	// sends it as ExpenseCategoryId.
	    	            	mValue = mSoapResult.getProperty("CategoryId").toString();
	    	            		try { mExpenseSheet.setCategoryId(Long.parseLong(mValue));} catch(NumberFormatException ex) {}
	    	            	
		            	mValue = mSoapResult.getProperty("MatterTitle").toString();
		            		if (mValue.endsWith("{}")) mValue = "";
		            	mExpenseSheet.setMatterName(mValue);
	    	            	
    	            	mValue = mSoapResult.getProperty("ContactName").toString();
    	            		if (mValue.endsWith("{}")) mValue = "";
    	            	mExpenseSheet.setContactName(mValue);
    	            	
    	            	
    	            	// The FileName property may be missing from the response
    	            	try {
    	            		
    	            		mValue = mSoapResult.getProperty("FileName").toString();
			    	            	if (mValue.endsWith("{}")) mValue = "";
			    	            mExpenseSheet.setAttachment(mValue);
    	            		}
    	            		catch(RuntimeException e) {
    	            			
    	            			// A missing FileName leaves the attachment as "" instead of ending
    	            			// the loop, so the fields read above are kept.
    	            			mExpenseSheet.setAttachment("");
    	            			}
	            	}
				}
			}
			catch (Exception e) {
				
				ExpenseSheetProvider.mException = e.toString();
				}

		return mExpenseSheet;
		}

	
	/**
	 * Returns the reply text, or "0" on failure or a null reply. mCaseStatus must be non-null,
	 * since its getters run before the try.
	 */
	public String updateCaseStatus(String userID, String mAuthKey, String serviceUrl, TimeCaseEntry mCaseStatus) {
		
		String mResult = "0";
		
		String SOAP_ACTION = NAMESPACE + SERVICE_METHOD_UPDATE_CASE_STATUS;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_UPDATE_CASE_STATUS);
				
		PropertyInfo mUserID = new PropertyInfo();
		mUserID.setName("UserId");
		mUserID.setValue(userID);
		request.addProperty(mUserID);

		PropertyInfo mMatterId = new PropertyInfo();
		mMatterId.setName("MatterId");
		mMatterId.setValue(String.valueOf(mCaseStatus.getMatterId()));
		request.addProperty(mMatterId);
		
		PropertyInfo mCurrentActDate = new PropertyInfo();
		mCurrentActDate.setName("CurrentActivityDate");
		mCurrentActDate.setValue(mCaseStatus.getActivityDate());
		request.addProperty(mCurrentActDate);
		
		PropertyInfo mStartTime = new PropertyInfo();
		mStartTime.setName("FromTime");
		mStartTime.setValue(mCaseStatus.getStartTime());
		request.addProperty(mStartTime);
		
		PropertyInfo mEndTime = new PropertyInfo();
		mEndTime.setName("ToTime");
		mEndTime.setValue(mCaseStatus.getEndTime());
		request.addProperty(mEndTime);
		
		PropertyInfo mStageId = new PropertyInfo();
		mStageId.setName("CurrentStageId");
		mStageId.setValue(String.valueOf(mCaseStatus.getStageId()));
		request.addProperty(mStageId);
		
		PropertyInfo mCurrentActDescription = new PropertyInfo();
		mCurrentActDescription.setName("CurrentActDescription");
		mCurrentActDescription.setValue(mCaseStatus.getNote());
		request.addProperty(mCurrentActDescription);
		
		PropertyInfo mOppDescription = new PropertyInfo();
		mOppDescription.setName("OppDescription");
		// OppDescription is always sent empty; no value from mCaseStatus is used for it.
		mOppDescription.setValue("");
		request.addProperty(mOppDescription);
		
		PropertyInfo mNextActDate = new PropertyInfo();
		mNextActDate.setName("NextActivityDate");
		mNextActDate.setValue(mCaseStatus.getNextActivityDate());
		request.addProperty(mNextActDate);
		
		PropertyInfo mNextStageId = new PropertyInfo();
		mNextStageId.setName("NextStageId");
		mNextStageId.setValue(String.valueOf(mCaseStatus.getNextStageId()));
		request.addProperty(mNextStageId);
		
		PropertyInfo mNextActDescription = new PropertyInfo();
		mNextActDescription.setName("NextActDescription");
		// NextActDescription takes the entry's next-note text.
		mNextActDescription.setValue(mCaseStatus.getNextNote());
		request.addProperty(mNextActDescription);
		
		PropertyInfo mDuration = new PropertyInfo();
		mDuration.setName("Duration");
		// Duration is sent as stored, with no unit conversion here.
		mDuration.setValue(mCaseStatus.getDuration());
		request.addProperty(mDuration);
		
		PropertyInfo mCategoryId = new PropertyInfo();
		mCategoryId.setName("TaskCategoryId");
		mCategoryId.setValue(String.valueOf(mCaseStatus.getCategoryId()));
		request.addProperty(mCategoryId);
		
		PropertyInfo mRate = new PropertyInfo();
		mRate.setName("Rate");
		mRate.setValue(mCaseStatus.getRate());
		request.addProperty(mRate);
		
		PropertyInfo mToken = new PropertyInfo();
		mToken.setName("Token");
		mToken.setValue(mAuthKey);
		request.addProperty(mToken);
		
		PropertyInfo mDeviceFlag = new PropertyInfo();
		mDeviceFlag.setName("DeviceFlag");
		mDeviceFlag.setValue("Android");
		request.addProperty(mDeviceFlag);
		
		PropertyInfo mProjectId = new PropertyInfo();
		mProjectId.setName("ProjectId");
		mProjectId.setValue(String.valueOf(mCaseStatus.getProjectId()));
		request.addProperty(mProjectId);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(serviceUrl, TIMEOUT);
		
		try {
			aht.call(SOAP_ACTION, envelope);
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			// A null reply throws NullPointerException here, and the catch returns "0".
			mResult = response.toString();
			}
			catch (Exception e) {
				
				// Recorded on UpdateCaseStatusProvider. The returned "0" and this message together
				// mark the failure.
				UpdateCaseStatusProvider.mException = e.toString();
				mResult = "0";
				}

		return mResult;
		}
}
