package bradafen.lawyerpro.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import bradafen.lawyerpro.advsearch.model.SearchCountResult;
import bradafen.lawyerpro.advsearch.model.SearchModel;
import bradafen.lawyerpro.calendar.models.ActivityHoursModel;
import bradafen.lawyerpro.calendar.models.CalendarModel;
import bradafen.lawyerpro.contacts.models.AddressModel;
import bradafen.lawyerpro.contacts.models.City;
import bradafen.lawyerpro.contacts.models.Company;
import bradafen.lawyerpro.contacts.models.ContactDetailsResponse;
import bradafen.lawyerpro.contacts.models.ContactModel;
import bradafen.lawyerpro.contacts.models.ContactsResponse;
import bradafen.lawyerpro.contacts.models.Country;
import bradafen.lawyerpro.contacts.models.NameTitle;
import bradafen.lawyerpro.dashboard.models.ChartInput;
import bradafen.lawyerpro.dashboard.models.ContactDashboardModel;
import bradafen.lawyerpro.dashboard.models.Invoice;
import bradafen.lawyerpro.dashboard.models.InvoiceDashboardModel;
import bradafen.lawyerpro.dashboard.models.MatterDashboardModel;
import bradafen.lawyerpro.dashboard.models.PieChartModel;
import bradafen.lawyerpro.dashboard.models.ReviewDashboardModel;
import bradafen.lawyerpro.dashboard.models.Team;
import bradafen.lawyerpro.leave.model.LeaveModel;
import bradafen.lawyerpro.leave.model.Office;
import bradafen.lawyerpro.leave.model.Resource;
import bradafen.lawyerpro.leave.model.ResponseModel;
import bradafen.lawyerpro.matter.models.MatterDetails;
import bradafen.lawyerpro.matter.models.MatterModel;
import bradafen.lawyerpro.matter.models.MatterResource;
import bradafen.lawyerpro.matter.models.MatterType;
import bradafen.lawyerpro.matter.models.OfficeModel;
import bradafen.lawyerpro.matter.models.PracticeArea;
import bradafen.lawyerpro.matter.models.TransactionLeader;
import bradafen.lawyerpro.outofoffice.models.ClientModel;
import bradafen.lawyerpro.outofoffice.models.OutOfOfficeModel;
import bradafen.lawyerpro.utilities.UserAccess;
import bradafen.lawyerpro.utilities.UserDetails;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface LawService {

    /**
     * @param grantType   - will always be password
     * @param username    - user email address
     * @param password    - user login password
     * @return            - Response from after server login
     */
    @FormUrlEncoded
    @POST("Token")
    Call<AuthResponse> getToken(
            @Field("grant_type") String grantType,
            @Field("UserName") String username,
            @Field("Password") String password);

    /**
     * @param grantType   - grant type of the token request
     * @param username    - user email address
     * @return            - Response from after server login
     */
    @FormUrlEncoded
    @POST("TokenForOffice365")
    Call<AuthResponse> getTokenForOffice365User(
            @Field("grant_type") String grantType,
            @Field("UserName") String username);

    /**
     *
     * Async request to get user's details
     * @param params - request parameters
     * @return -  box out the detail in UserDetails object
     */
    @POST("User/CheckLoginForOffice365")
    Call<ArrayList<UserDetails>> checkLoginForOffice365(
             @Body LinkedHashMap<String,String> params);

    /**
     *
     * Async request to get user's access details
     * @param params - request parameters
     * @param headerValue - authentication token "bearer accessToken"
     * @return -  box out the detail in UserAccess object
     */
    @POST("MobileApp/GetUserAccessDetails")
    Call<UserAccess> getUserAccessDetails(@Body LinkedHashMap<String,String> params,
                                          @Header("Authorization") String headerValue);
    /**
     * @param params - request parameters
     * @param headerValue -authentication token "bearer accessToken"
     * @return - review dashboard data
     */
    @POST("MobileApp/GetReviewDashboard")
    Call<ReviewDashboardModel> getReviewDashboard(@Body LinkedHashMap<String,String> params,
                                                  @Header("Authorization") String headerValue);

    /**
     * @param params - request parameters
     * @param headerValue -authentication token "bearer accessToken"
     * @return - contact dashboard data
     */
    @POST("MobileApp/GetContactDashboard")
    Call<ContactDashboardModel> getContactDashboard(@Body LinkedHashMap<String,String> params,
                                                  @Header("Authorization") String headerValue);
    /**
     * @param params - request parameters
     * @param headerValue -authentication token "bearer accessToken"
     * @return - matter dashboard data
     */
    @POST("MobileApp/GetMatterDashboard")
    Call<MatterDashboardModel> getMatterDashboard(@Body LinkedHashMap<String,String> params,
                                                  @Header("Authorization") String headerValue);
    /**
     * @param params - request parameters
     * @param headerValue -authentication token "bearer accessToken"
     * @return - invoice dashboard data
     */
    @POST("MobileApp/GetInvoiceDashboard")
    Call<InvoiceDashboardModel> getInvoiceDashboard(@Body LinkedHashMap<String,String> params,
                                                    @Header("Authorization") String headerValue);

    /**
     * Deletion goes out as a POST under Dashboard/, not MobileApp/. The outcome arrives in the
     * shared ResponseModel, which the addEditMatter comment reads as 1 for success and 0 for
     * error.
     */
    @POST("Dashboard/DeleteActivity")
    Call<ResponseModel> deleteActivity(@Body LinkedHashMap<String, String> params,
                                       @Header("Authorization") String headerValue);


    /**
     *
     * @param params request parameters
     * @param headerValue authentication token "bearer accessToken"
     * @return @{@link ArrayList<Resource>} - list of resources
     */
    @POST("Leave/GetAllResources")
    Call<ArrayList<Resource>> getAllResources(@Body LinkedHashMap<String,String> params,
                                               @Header("Authorization") String headerValue);

    /**
     *
     * @param params request parameters
     * @param headerValue authentication token "bearer accessToken"
     * @return @{@link ArrayList<OfficeModel>} - list of offices
     */
    @POST("Matter/GetOfficesList")
    Call<ArrayList<OfficeModel>> getAllOffices(@Body LinkedHashMap<String,String> params,
                                               @Header("Authorization") String headerValue);

    /**
     *
     * @param params request parameters
     * @param headerValue authentication token "bearer accessToken"
     * @return @{@link ArrayList<Office>} - list of offices
     */
    @POST("Office/GetOffices")
    Call<ArrayList<Office>> getOffices(@Body LinkedHashMap<String,String> params,
                                       @Header("Authorization") String headerValue);


    /**
     *
     * @param params request parameters
     * @param headerValue authentication token "bearer accessToken"
     * @return @{@link ArrayList<PracticeArea>} - list of practice areas
     */
    @POST("Matter/GetPracticeAreas")
    Call<ArrayList<PracticeArea>> getPracticeAreas(@Body LinkedHashMap<String,String> params,
                                                   @Header("Authorization") String headerValue);

    /**
     *
     * @param params request parameters
     * @param headerValue authentication token "bearer accessToken"
     * @return @{@link ArrayList<TransactionLeader>} - list of transaction leaders
     */
    @POST("Matter/GetTransactionLeaders")
    Call<ArrayList<TransactionLeader>> getTransactionLeaders(@Body LinkedHashMap<String,String> params,
                                                   @Header("Authorization") String headerValue);


    /**
     *
     * @param params request parameters
     * @param headerValue authentication token "bearer accessToken"
     * @return @{@link ArrayList<MatterResource>} - list of resources
     */
    @POST("Matter/GetResourcesForMatter")
    Call<ArrayList<MatterResource>> getResourcesForMatter(@Body LinkedHashMap<String,String> params,
                                                 @Header("Authorization") String headerValue);


    /**
     * @param params request parameters
     * @param headerValue provide auth token with bearer pre postfix for authentication
     * @return returns list of matter
     */
    @POST("Matter/GetMatterList")
    Call<ArrayList<MatterDetails>> getMatters(@Body LinkedHashMap<String, Object> params,
                                              @Header("Authorization") String headerValue);

    /**
     * @param chartInput chart input
     * @param headerValue provide auth token with bearer pre postfix for authentication
     * @return returns list of pie chart data
     */
    @POST("MobileApp/GetClientActivityByTime")
    Call<ArrayList<PieChartModel>> getClientActivityByTime(@Body ChartInput chartInput,
                                                           @Header("Authorization") String headerValue);

    /**
     * @param chartInput chart input
     * @param headerValue provide auth token with bearer pre postfix for authentication
     * @return returns list of pie chart data
     */
    @POST("MobileApp/GetBilledUnbilledActivity")
    Call<ArrayList<PieChartModel>> getBilledUnbilledActivity(@Body ChartInput chartInput,
                                                             @Header("Authorization") String headerValue);

    /**
     * @param chartInput chart input
     * @param headerValue provide auth token with bearer pre postfix for authentication
     * @return returns list of pie chart data
     */
    @POST("MobileApp/GetClientProductivityRevenue")
    Call<ArrayList<PieChartModel>> getClientProductivityRevenue(@Body ChartInput chartInput,
                                                           @Header("Authorization") String headerValue);
    /**
     * @param params request parameters
     * @param headerValue provide auth token with bearer pre postfix for authentication
     * @return returns list of teams
     */
    @POST("MobileApp/GetTeam")
    Call<ArrayList<Team>> getTeams(@Body LinkedHashMap<String, String> params,
                                                           @Header("Authorization") String headerValue);

    /**
     * @param params request parameters
     * @param headerValue provide auth token with bearer pre postfix for authentication
     * @return returns day, week and month activity hours
     */
    @POST("MobileApp/GetDayWeekMonthActivityData")
    Call<ActivityHoursModel> getDayWeekMonthActivityHours(@Body LinkedHashMap<String, String> params,
                                                          @Header("Authorization") String headerValue);


    /**
     * @param params request parameters
     * @param headerValue provide auth token with bearer pre postfix for authentication
     * @return returns list of matter
     */
    @POST("Dashboard/GetMatterListForDashboard")
    Call<ArrayList<MatterModel>> getMatterListForDashboard(@Body LinkedHashMap<String, Object> params,
                                                           @Header("Authorization") String headerValue);


    /**
     * @param params request parameters
     * @param headerValue provide auth token with bearer pre postfix for authentication
     * @return returns list of calendar data
     */
    @POST("MobileApp/GetCalendarActivityData")
    Call<ArrayList<CalendarModel>> getCalendarData(@Body LinkedHashMap<String, String> params,
                                                          @Header("Authorization") String headerValue);

    /**
     * @param params request parameters
     * @param headerValue provide auth token with bearer pre postfix for authentication
     * @return returns list of clients
     */
    @POST("Dashboard/GetClientListForDashboard")
    Call<ArrayList<ContactModel>> getClientListForDashboard(@Body LinkedHashMap<String, Object> params,
                                                           @Header("Authorization") String headerValue);

    /**
     * @param params request parameters
     * @param headerValue provide auth token with bearer pre postfix for authentication
     * @return returns list of contacts
     */
    @POST("Dashboard/GetContactListForDashboard")
    Call<ArrayList<ContactModel>> getContactListForDashboard(@Body LinkedHashMap<String, Object> params,
                                                            @Header("Authorization") String headerValue);

    /**
     * @param params request parameters
     * @param headerValue provide auth token with bearer pre postfix for authentication
     * @return returns list of invoices
     */
    @POST("Dashboard/GetInvoiceListForDashboard")
    Call<ArrayList<Invoice>> getInvoiceListForDashboard(@Body LinkedHashMap<String, Object> params,
                                                             @Header("Authorization") String headerValue);

    /**
     * Get the details about the matter
     * @param matterDetail map object containing userId and matterId
     * @param headerValue authorization acessToken string
     * @return contains result of query
     */
    @POST("Matter/GetMatterDetailsById")
    Call<MatterDetails> getMatterById(@Body LinkedHashMap<String, String> matterDetail,
                                      @Header("Authorization") String headerValue);

    /**
     * add or edit to the current Matter
     * @param matterDetail contains details of the matter
     * @param headerValue authorization acessToken string
     * @return contains result((1 for success and 0 for error) )
     */
    @POST("Matter/AddMatter")
    Call<ResponseModel> addEditMatter(@Body LinkedHashMap<String, String> matterDetail,
                                      @Header("Authorization") String headerValue);


    /**
     *
     * @param params request parameters
     * @param headerValue provide auth token with bearer pre postfix for authentication
     * @return returns list of matter types
     */
    @POST("Matter/GetMatterTypes")
    Call<ArrayList<MatterType>> getMatterTypes(@Body LinkedHashMap<String, String> params,
                                                             @Header("Authorization") String headerValue);

    /**
     * Although filed under Matter/, this returns the out-of-office ClientModel, the same type as
     * searchClientMatters below.
     */
    @POST("Matter/SearchClient")
    Call<ArrayList<ClientModel>> searchClients(@Body LinkedHashMap<String, String> clientInfo,
                                               @Header("Authorization") String authorization);

    /**
     * Matter search under OutOfOffice/; its results also come back as ClientModel, not as a matter
     * type.
     */
    @POST("OutOfOffice/SearchMatters")
    Call<ArrayList<ClientModel>> searchClientMatters(@Body LinkedHashMap<String, String> clientMatters,
                                                     @Header("Authorization") String authorization);

    /**
     * Fully qualified because Resource is already imported from leave.model for getAllResources.
     * The plain name here would bind to the leave class and Gson would map the response onto the
     * wrong fields.
     */
    @POST("OutOfOffice/SearchResources")
    Call<ArrayList<bradafen.lawyerpro.outofoffice.models.Resource>> searchResources(@Body LinkedHashMap<String, String> resources,
                                                     @Header("Authorization") String authorization);

    /**
     * One endpoint both adds and edits; which one happens depends on the map's contents, since the
     * path is the same.
     */
    @POST("OutOfOffice/AddEditOutOfOfficeRequest")
    Call<ResponseModel> addEditOutOfOfficeRequest(@Body LinkedHashMap<String, String> oooDetails,
                                                 @Header("Authorization") String authorization);

    /**
     * Object-valued body, so numbers, booleans or lists keep their own JSON types instead of being
     * sent as strings.
     */
    @POST("OutOfOffice/GetOutOfOfficeRequests")
    Call<ArrayList<OutOfOfficeModel>> getOutOfficeRequests(@Body LinkedHashMap<String, Object> details,
                                                             @Header("Authorization") String authorization);

    /**
     * Lookup by ID still returns a list; callers must allow for an empty list before taking the
     * first element.
     */
    @POST("OutOfOffice/GetOutOfOfficeRequestByID")
    Call<ArrayList<OutOfOfficeModel>> getOutOfficeRequestById(@Body LinkedHashMap<String, String> details,
                                                           @Header("Authorization") String authorization);

    /**
     * @param leaves retrive all leaves data for calendar view
     * @param headerValue provide auth token with bearer pre postfix for authentication
     * @return returns list of leaves in a specified date range
     */
    @POST("Leave/GetLeaveRequests")
    Call<ArrayList<LeaveModel>> getLeavesRequests(@Body LinkedHashMap<String, Object> leaves,
                                                  @Header("Authorization") String headerValue);
    /**
     * @param leaves retrieve all leaves raised by currently logged-in user for list view
     * @param headerValue provide auth token with bearer pre postfix for authentication
     * @return returns list of leaves in a specified date range
     */
    @POST("Leave/GetLeaves")
    Call<ArrayList<LeaveModel>> getLeaves(@Body LinkedHashMap<String, Object> leaves,
                                                  @Header("Authorization") String headerValue);

    /**
     * Same add-or-edit pattern as addEditOutOfOfficeRequest, with String-only values in the body.
     */
    @POST("Leave/AddEditLeaveRequest")
    Call<ResponseModel> addEditLeave(@Body LinkedHashMap<String, String> details,
                                                  @Header("Authorization") String authorization);

    /**
     * Returns a list like getOutOfficeRequestById, so check for an empty list before reading an
     * element.
     */
    @POST("Leave/GetLeaveRequestByID")
    Call<ArrayList<LeaveModel>> getLeaveDetailsById(@Body LinkedHashMap<String, String> details,
                                                 @Header("Authorization") String authorization);

    /**
     * @param leave chnage the status of the leave
     * @param headerValue provide auth token with bearer pre postfix for authentication
     * @return returns result of the status update
     */
    @POST("Leave/UpdateLeaveStatus")
    Call<ResponseModel> updateLeaveStatus(@Body LinkedHashMap<String, String> leave,
                                          @Header("Authorization") String headerValue);


    /**
     * @param params request parameters
     * @param headerValue provide auth token with bearer pre postfix for authentication
     * @return returns contacts response
     */
    @POST("Contact/GetContacts")
    Call<ContactsResponse> getContacts(@Body LinkedHashMap<String, Object> params,
                                       @Header("Authorization") String headerValue);


    /**
     * Unlike the leave and out-of-office lookups by ID, this returns a single
     * ContactDetailsResponse rather than a list.
     */
    @POST("Contact/GetContactDetailsById")
    Call<ContactDetailsResponse> getContactDetailsById(
            @Body LinkedHashMap<String,String> clientProfile,
            @Header("Authorization") String headerValue);

    /**
     * fetch cities by passing coutry code
     */
    @POST("Contact/GetCities")
    Call<ArrayList<City>> getCities(@Body LinkedHashMap<String,String> params,
                                       @Header("Authorization") String headerValue);

    /**
     * fetch countries
     */
    @POST("Contact/GetCountries")
    Call<ArrayList<Country>> getCountries(@Body LinkedHashMap<String,String> params,
                                    @Header("Authorization") String headerValue);

    /**
     * get titles of names
     */
    @POST("Contact/GetNameTitles")
    Call<ArrayList<NameTitle>> getNameTitles(@Body LinkedHashMap<String,String> params,
                                    @Header("Authorization") String headerValue);

    /**
     * get the list pof searched companies
     */
    @POST("Contact/SearchCompanies")
    Call<ArrayList<Company>> searchCompanies(@Body LinkedHashMap<String,String> company,
                                             @Header("Authorization") String headerValue);

    /**
     * add or update contacts from app
     * @param headerValue auth token with bearer prepostfix
     */
    @POST("Contact/AddContact")
    Call<ResponseModel> addEditContact(@Body LinkedHashMap<String, Object> contactDetails,
                                       @Header("Authorization") String headerValue);

    /**
     * The parameter is named adress as it stands. Only the map's keys reach the server, so the
     * parameter name has no effect.
     */
    @POST("Contact/GetCompanyAddresses")
    Call<ArrayList<AddressModel>> getCompanyAddresses(@Body LinkedHashMap<String,String> adress,
                                          @Header("Authorization") String headerValue);


    /**
     * Returns one SearchCountResult per search header, each carrying headerId, label and
     * TotalRecords. The body takes String values only, unlike getSearchResultData.
     */
    @POST("Contact/GetAdvancedSearchResultCount")
    Call<ArrayList<SearchCountResult>> getSearchResultCount(@Body LinkedHashMap<String,String> details,
                                                      @Header("Authorization") String headerValue);

    /**
     * Object-valued body, so numeric criteria can go out as JSON numbers. Each returned
     * SearchModel row also carries TotalRecords.
     */
    @POST("Contact/GetAdvancedSearchResultData")
    Call<ArrayList<SearchModel>> getSearchResultData(@Body LinkedHashMap<String,Object> searchDetails,
                                                      @Header("Authorization") String headerValue);
}
