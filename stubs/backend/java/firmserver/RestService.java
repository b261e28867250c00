// Stand-in for the firm's REST API (/PLWebAPI/api/…), every endpoint of the app's LawService. All
// are POST; the two token calls take form fields, the rest JSON bodies carrying "FirmToken" (the
// firm-wise user id from the token's UserID "id|Firm name##…") and the header
// "Authorization: bearer <token>". A missing or wrong token gets HTTP 401 "Unauthorized". Writes
// answer {"ResponseCode":"200","Message":…} on success; paged rows carry TotalRecords; dates are
// "dd MMM yyyy"; no value is ever JSON null.
package firmserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static firmserver.Store.contains;
import static firmserver.Store.date;
import static firmserver.Store.fmt;
import static firmserver.Store.l;
import static firmserver.Store.plain;
import static firmserver.Store.s;
import static firmserver.Store.toDouble;
import static firmserver.Store.toLong;

class RestService {

    private static final String JSON = "application/json; charset=utf-8";

    private final FirmServer server;
    private final Store st;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    RestService(FirmServer server) {
        this.server = server;
        this.st = server.store();
    }

    /** Ends a call with an HTTP error status (the server adds its standard reason phrase). */
    private static final class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** The signed-in firm account (from FirmToken) and the request body. */
    private static final class Ctx {
        JsonObject user;
        long firm;
        JsonObject body;

        String get(String key) {
            return s(body, key).trim();
        }

        long num(String key) {
            return toLong(get(key));
        }
    }

    FirmServer.Reply handle(HttpExchange exchange, String body) {
        String path = exchange.getRequestURI().getPath().substring("/PLWebAPI/api/".length());
        try {
            if (!exchange.getRequestMethod().equalsIgnoreCase("POST")) {
                throw new HttpError(405, "Use POST");
            }
            switch (path.toLowerCase()) {
                case "token": return token(form(body), true);
                case "tokenforoffice365": return token(form(body), false);
                case "user/checkloginforoffice365": return reply(checkLoginForOffice365(parse(body)));
                default: break;
            }
            Ctx c = auth(exchange, parse(body));
            return reply(route(path.toLowerCase(), c));
        } catch (HttpError e) {
            JsonObject message = new JsonObject();
            message.addProperty("Message", e.getMessage());
            return new FirmServer.Reply(e.status, JSON, gson.toJson(message));
        } catch (SoapService.Fault e) {
            return reply(response(false, e.getMessage()));
        }
    }

    private FirmServer.Reply reply(JsonElement result) {
        return new FirmServer.Reply(200, JSON, gson.toJson(result));
    }

    private static JsonObject parse(String body) throws HttpError {
        try {
            JsonElement e = new JsonParser().parse(body.isEmpty() ? "{}" : body);
            if (!e.isJsonObject()) {
                throw new HttpError(400, "The body must be a JSON object");
            }
            return e.getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "The body is not JSON");
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** "bearer <token>" (scheme in any case) issued to the person whose firm account FirmToken names. */
    private Ctx auth(HttpExchange exchange, JsonObject body) throws HttpError {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String[] parts = header == null ? new String[0] : header.trim().split("\\s+", 2);
        String email = parts.length == 2 && parts[0].equalsIgnoreCase("bearer") ? server.restEmail(parts[1]) : null;
        Ctx c = new Ctx();
        c.body = body;
        c.user = email == null ? null : st.find("users", "UserId", c.num("FirmToken"));
        if (c.user == null || !s(c.user, "Email").equalsIgnoreCase(email)) {
            throw new HttpError(401, "Authorization has been denied for this request.");
        }
        c.firm = l(c.user, "FirmId");
        return c;
    }

    private JsonElement route(String path, Ctx c) throws HttpError, SoapService.Fault {
        switch (path) {
            case "mobileapp/getuseraccessdetails": return userAccess(c);
            case "mobileapp/getcontactdashboard": return contactDashboard(c);
            case "mobileapp/getmatterdashboard": return matterDashboard(c);
            case "mobileapp/getreviewdashboard": return reviewDashboard(c);
            case "mobileapp/getinvoicedashboard": return invoiceDashboard(c);
            case "mobileapp/getteam": return list(c, "teams", "TeamId", "TeamName");
            case "mobileapp/getclientproductivityrevenue": return chart(c, "revenue");
            case "mobileapp/getbilledunbilledactivity": return chart(c, "billed");
            case "mobileapp/getclientactivitybytime": return chart(c, "time");
            case "mobileapp/getcalendaractivitydata": return calendar(c);
            case "mobileapp/getdayweekmonthactivitydata": return activityHours(c);
            case "dashboard/deleteactivity": return deleteActivity(c);
            case "matter/getresourcesformatter": return matterResources(c);
            case "matter/getmatterlist": return matterList(c);
            case "dashboard/getmatterlistfordashboard": return dashboardMatters(c);
            case "dashboard/getclientlistfordashboard": return page(contactRows(c, true, "0", ""), c);
            case "dashboard/getcontactlistfordashboard": return page(contactRows(c, false, "0", ""), c);
            case "dashboard/getinvoicelistfordashboard": return page(invoiceRows(c), c);
            case "matter/addmatter": return addMatter(c);
            case "matter/getofficeslist": return offices(c, true);
            case "office/getoffices": return offices(c, false);
            case "matter/getmatterdetailsbyid": return matterDetails(matter(c, c.num("MatterId")));
            case "matter/getpracticeareas": return list(c, "practiceAreas", "AreaId", "AreaName");
            case "matter/gettransactionleaders": return transactionLeaders(c);
            case "matter/searchclient": return searchClients(c);
            case "matter/getmattertypes": return list(c, "matterTypes", "MatterTypeId", "MatterTypeName");
            case "contact/getcities": return cities(c);
            case "contact/getcountries": return list(c, "countries", "CountryId", "CountryName");
            case "contact/getcontacts": return contacts(c);
            case "contact/getnametitles": return list(c, "nameTitles", "TitleId", "TitleName");
            case "contact/searchcompanies": return searchCompanies(c);
            case "contact/getcontactdetailsbyid": return contactDetails(c);
            case "contact/addcontact": return addContact(c);
            case "contact/getcompanyaddresses": return companyAddresses(c);
            case "leave/getleaves": return page(leaveRows(c, true), c);
            case "leave/getleaverequests": return page(leaveRows(c, false), c);
            case "leave/getallresources": return resources(c, "");
            case "leave/updateleavestatus":
                SoapService.decideLeave(st, c.user, c.num("LeaveId"), c.get("Status"), c.get("Remark"));
                return response(true, "Leave " + c.get("Status").toLowerCase() + ".");
            case "leave/getleaverequestbyid": return leaveById(c);
            case "leave/addeditleaverequest": return addEditLeave(c);
            case "contact/getadvancedsearchresultcount": return searchCount(c);
            case "contact/getadvancedsearchresultdata": return page(search(c, (int) c.num("SearchHeaderId")), c);
            case "outofoffice/getoutofofficerequests": return page(outOfOfficeRows(c), c);
            case "outofoffice/getoutofofficerequestbyid": return outOfOfficeById(c);
            case "outofoffice/searchresources": return resources(c, c.get("SearchText"));
            case "outofoffice/searchmatters": return searchClientMatters(c);
            case "outofoffice/addeditoutofofficerequest": return addEditOutOfOffice(c);
            default: throw new HttpError(404, "No endpoint " + path);
        }
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** A JSON object from key, value pairs; a null value is written as "". */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String key = (String) kv[i];
            if (v instanceof JsonElement) {
                o.add(key, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(key, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(key, (Boolean) v);
            } else {
                o.addProperty(key, v == null ? "" : v.toString());
            }
        }
        return o;
    }

    private static JsonObject response(boolean ok, String message) {
        return obj("ResponseCode", ok ? "200" : "400", "Message", message);
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    /** One page of rows (PageNo from 1, NoOfRecordsPerPage), each carrying TotalRecords. */
    private static JsonArray page(List<JsonObject> rows, Ctx c) {
        int perPage = (int) Math.max(1, c.num("NoOfRecordsPerPage") > 0 ? c.num("NoOfRecordsPerPage") : 15);
        int from = (int) Math.max(0, (c.num("PageNo") - 1) * perPage);
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + perPage); i++) {
            rows.get(i).addProperty("TotalRecords", rows.size());
            page.add(rows.get(i));
        }
        return page;
    }

    /** A firm's (or the shared) rows of a table as {idKey, nameKey} pairs, ids as strings. */
    private JsonArray list(Ctx c, String table, String idKey, String nameKey) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : st.firmRows(table, c.firm)) {
            rows.add(obj(idKey, s(row, idKey), nameKey, s(row, nameKey)));
        }
        return array(rows);
    }

    private static LocalDate requireDate(String v, String name) throws HttpError {
        LocalDate d = date(v);
        if (d == null) {
            throw new HttpError(400, name + " must be dd MMM yyyy");
        }
        return d;
    }

    private static boolean within(LocalDate d, LocalDate from, LocalDate to) {
        return d != null && !d.isBefore(from) && !d.isAfter(to);
    }

    private static String percent(double part, double whole) {
        return whole == 0 ? "0" : plain(part * 100 / whole);
    }

    private JsonObject matter(Ctx c, long id) throws HttpError {
        JsonObject m = st.inFirm("matters", "MatterId", id, c.firm);
        if (m == null) {
            throw new HttpError(404, "No such matter");
        }
        return m;
    }

    private List<JsonObject> firmUsers(Ctx c) {
        return st.firmRows("users", c.firm);
    }

    // ---- sign-in -------------------------------------------------------------------------------

    private List<JsonObject> accounts(String email, String password) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : st.table("users")) {
            if (s(u, "Email").equalsIgnoreCase(email.trim()) && (password == null || s(u, "Password").equals(password))) {
                rows.add(u);
            }
        }
        return rows;
    }

    /**
     * OAuth-style token for the person's firm accounts: UserID lists "firmWiseId|firm name" joined
     * by "##". With Office 365 the sign-in happened at Microsoft, so only the e-mail is matched.
     */
    private FirmServer.Reply token(Map<String, String> f, boolean withPassword) {
        String email = f.getOrDefault("UserName", "");
        List<JsonObject> accounts = accounts(email, withPassword ? f.getOrDefault("Password", "") : null);
        if (accounts.isEmpty() || (withPassword && !"password".equals(f.get("grant_type")))) {
            return new FirmServer.Reply(400, JSON, gson.toJson(obj("error", "invalid_grant",
                    "error_description", "The user name or password is incorrect.")));
        }
        StringBuilder ids = new StringBuilder();
        for (JsonObject u : accounts) {
            ids.append(ids.length() > 0 ? "##" : "").append(s(u, "UserId")).append('|')
                    .append(s(st.firmOf(u), "FirmName"));
        }
        ZonedDateTime now = ZonedDateTime.now(java.time.ZoneOffset.UTC);
        // The reply gives an expires_in of 86399 seconds, but in this stub the token from
        // restToken is never checked for age: it stays valid until the server stops, and reset
        // keeps it too. An OAuth token endpoint's tokens lapse once expires_in has passed.
        return reply(obj("access_token", server.restToken(s(accounts.get(0), "Email")), "token_type", "bearer",
                "expires_in", "86399", "UserName", st.userName(l(accounts.get(0), "UserId")),
                "EmailId", s(accounts.get(0), "Email"), "UserID", ids.toString(),
                ".issued", DateTimeFormatter.RFC_1123_DATE_TIME.format(now),
                ".expires", DateTimeFormatter.RFC_1123_DATE_TIME.format(now.plusSeconds(86399)),
                "error", "", "error_description", ""));
    }

    private JsonArray checkLoginForOffice365(JsonObject body) {
        String email = !s(body, "Email").isEmpty() ? s(body, "Email")
                : !s(body, "EmailId").isEmpty() ? s(body, "EmailId") : s(body, "UserName");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : accounts(email, null)) {
            JsonObject firm = st.firmOf(u);
            rows.add(obj("UserId", s(u, "UserId"), "FirstName", s(u, "FirstName"), "LastName", s(u, "LastName"),
                    "Email", s(u, "Email"), "FirmName", s(firm, "FirmName"), "CurrencyId", l(firm, "CurrencyId"),
                    "CurrencyName", s(firm, "BaseCurrency"), "Rate", s(u, "Rate"), "UserRoleId", l(u, "UserRoleId"),
                    "RoleName", s(u, "RoleName"), "Designation", s(u, "Designation"), "ParentId", l(u, "ParentId"),
                    "ExpiryDate", s(firm, "ExpiryDate"), "UserToken", server.soapToken(l(u, "UserId")),
                    "intIsVerified", 1, "PhotoPath", "", "TimeFromTo", "1"));
        }
        if (rows.isEmpty()) {
            rows.add(obj("UserId", "0"));
        }
        return array(rows);
    }

    /** Partners (role 1) see everything; others get no firm-wide data or rates. */
    private JsonObject userAccess(Ctx c) {
        boolean partner = l(c.user, "UserRoleId") == 1;
        return obj("ContactAccess", true, "MatterAccess", true, "EntryPageAccess", true, "ReviewAccess", true,
                "InvoiceAccess", true, "MyDashboard", true, "FullDataAccess", partner,
                "RateVisibilityAccess", partner, "UserRole", s(c.user, "RoleName"));
    }

    // ---- dashboard -----------------------------------------------------------------------------

    /** Dashboard figures cover the twelve months up to today. */
    private static LocalDate periodStart() {
        return LocalDate.now().minusYears(1).plusDays(1);
    }

    private Set<Long> clientIds(Ctx c, boolean openOnly) {
        Set<Long> ids = new LinkedHashSet<>();
        for (JsonObject m : st.firmRows("matters", c.firm)) {
            if (!openOnly || s(m, "Status").equalsIgnoreCase("Open")) {
                ids.add(l(m, "ClientId"));
            }
        }
        return ids;
    }

    private JsonObject contactDashboard(Ctx c) {
        Set<Long> clients = clientIds(c, false);
        Map<Long, LocalDate> firstMatter = new HashMap<>();
        for (JsonObject m : st.firmRows("matters", c.firm)) {
            LocalDate d = date(s(m, "OpenDate"));
            if (d != null) {
                firstMatter.merge(l(m, "ClientId"), d, (x, y) -> x.isBefore(y) ? x : y);
            }
        }
        int newClients = 0;
        for (LocalDate d : firstMatter.values()) {
            newClients += within(d, periodStart(), LocalDate.now()) ? 1 : 0;
        }
        int active = clientIds(c, true).size();
        return obj("TotalContacts", st.firmRows("contacts", c.firm).size(), "TotalClients", clients.size(),
                "ActiveClient", active, "NewClients", newClients,
                "NewClientsStatusImageURL", newClients > 0 ? "UP" : "DOWN",
                "TotalActivePercentage", percent(active, clients.size()),
                "NewClientGrowthPercentage", percent(newClients, clients.size()),
                "FromDate", fmt(periodStart()), "ToDate", fmt(LocalDate.now()), "ActivityDate", fmt(LocalDate.now()));
    }

    private JsonObject matterDashboard(Ctx c) {
        int all = 0, open = 0, closed = 0, fresh = 0, inactive = 0;
        for (JsonObject m : st.firmRows("matters", c.firm)) {
            all++;
            boolean isOpen = s(m, "Status").equalsIgnoreCase("Open");
            open += isOpen ? 1 : 0;
            closed += isOpen ? 0 : 1;
            fresh += within(date(s(m, "OpenDate")), periodStart(), LocalDate.now()) ? 1 : 0;
            boolean worked = false;
            for (JsonObject a : st.table("activities")) {
                worked |= l(a, "MatterId") == l(m, "MatterId")
                        && within(date(s(a, "ActivityDate")), LocalDate.now().minusDays(90), LocalDate.now());
            }
            inactive += isOpen && !worked ? 1 : 0;
        }
        return obj("All", all, "Open", open, "Closed", closed, "New", fresh, "InActive", inactive,
                "NewMatterStatusImageURL", fresh > 0 ? "UP" : "DOWN",
                "FromDate", fmt(periodStart()), "ToDate", fmt(LocalDate.now()), "ActivityDate", fmt(LocalDate.now()));
    }

    private static int workingDays(LocalDate from, LocalDate to) {
        int days = 0;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            days += d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY ? 0 : 1;
        }
        return days;
    }

    /** The user's month so far: 8 hours a working day available, billable hours utilised. */
    private JsonObject reviewDashboard(Ctx c) {
        LocalDate today = LocalDate.now();
        LocalDate start = today.withDayOfMonth(1);
        LocalDate lastStart = start.minusMonths(1);
        LocalDate lastEnd = start.minusDays(1);
        int available = workingDays(start, today) * 8 * 60;
        int utilized = st.hoursOf(l(c.user, "UserId"), start, today)[1];
        int lastAvailable = workingDays(lastStart, lastEnd) * 8 * 60;
        int lastUtilized = st.hoursOf(l(c.user, "UserId"), lastStart, lastEnd)[1];
        boolean up = (double) utilized * lastAvailable >= (double) lastUtilized * available;
        Set<Long> matters = new LinkedHashSet<>();
        for (JsonObject a : st.table("activities")) {
            if (l(a, "UserId") == l(c.user, "UserId") && within(date(s(a, "ActivityDate")), start, today)) {
                matters.add(l(a, "MatterId"));
            }
        }
        return obj("AvailableHours", Store.hours(available), "UtilizedHours", Store.hours(utilized),
                "TotalUtilizationPercentage", percent(utilized, available),
                "ActiveUtilizedStatusImageURL", up ? "UP" : "DOWN", "ActiveMatters", matters.size(),
                "ActiveMattersStatusImageURL", matters.isEmpty() ? "DOWN" : "UP",
                "FromDate", fmt(start), "ToDate", fmt(today), "ActivityDate", fmt(today));
    }

    private List<JsonObject> invoices(Ctx c, LocalDate from, LocalDate to) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject i : st.firmRows("invoices", c.firm)) {
            if (within(date(s(i, "Date")), from, to)) {
                rows.add(i);
            }
        }
        rows.sort(Comparator.comparing((JsonObject i) -> date(s(i, "Date"))).reversed());
        return rows;
    }

    private static double due(JsonObject invoice) {
        return toDouble(s(invoice, "Amount")) - toDouble(s(invoice, "Received"));
    }

    /** Invoices of the period: billed (with its change on the year before), realised, due, advances. */
    private JsonObject invoiceDashboard(Ctx c) {
        double billed = 0, realised = 0, outstanding = 0, unallocated = 0, before = 0;
        for (JsonObject i : invoices(c, periodStart(), LocalDate.now())) {
            billed += toDouble(s(i, "Amount"));
            realised += toDouble(s(i, "Received"));
            outstanding += due(i);
            unallocated += toDouble(s(i, "Unallocated"));
        }
        for (JsonObject i : invoices(c, periodStart().minusYears(1), periodStart().minusDays(1))) {
            before += toDouble(s(i, "Amount"));
        }
        String growth = before == 0 ? (billed > 0 ? "100" : "0") : plain((billed - before) * 100 / before);
        return obj("BilledAmount", plain(billed), "RealisedAmount", plain(realised),
                "OutstandingAmount", plain(outstanding), "UnbilledAmount", plain(unallocated),
                "PreBilledAmount", plain(before), "BaseCurrency", s(st.firmOf(c.user), "BaseCurrency"),
                "TotalBilledAmountPercentage", growth, "TotalRealisedAmountPercentage", percent(realised, billed),
                "TotalOutstandingAmountPercentage", percent(outstanding, billed),
                "TotalUnbilledAmountPercentage", percent(unallocated, billed),
                "BilledStatusImageURL", billed >= before ? "UP" : "DOWN",
                "FromDate", fmt(periodStart()), "ToDate", fmt(LocalDate.now()), "ActivityDate", fmt(LocalDate.now()));
    }

    /** The period's invoices, newest first; FilterType "Realised", "Outstanding", "Unbilled" or all. */
    private List<JsonObject> invoiceRows(Ctx c) {
        String filter = c.get("FilterType");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject i : invoices(c, periodStart(), LocalDate.now())) {
            if (filter.equalsIgnoreCase("Realised") && toDouble(s(i, "Received")) <= 0
                    || filter.equalsIgnoreCase("Outstanding") && due(i) <= 0
                    || filter.equalsIgnoreCase("Unbilled") && toDouble(s(i, "Unallocated")) <= 0) {
                continue;
            }
            JsonObject m = st.find("matters", "MatterId", l(i, "MatterId"));
            rows.add(obj("intInvoiceId", s(i, "InvoiceId"), "InvoiceNo", s(i, "InvoiceNo"), "UserId", s(i, "UserId"),
                    "Matter", s(m, "MatterTitle"), "Client", st.clientName(m), "Date", s(i, "Date"),
                    "Amount", s(i, "Amount"), "Received", s(i, "Received"), "Due", plain(due(i)),
                    "Unallocated", s(i, "Unallocated")));
        }
        return rows;
    }

    /**
     * Pie slices of the time and case-status entries of a month (Month 1..12, Year) by the team's
     * users (TeamId 0: everyone): fees by client ("revenue"), billed against unbilled hours
     * ("billed"), hours by client ("time"). Percentage is the slice's share of the whole.
     */
    private JsonArray chart(Ctx c, String kind) throws HttpError {
        int month = (int) c.num("Month");
        int year = (int) c.num("Year");
        if (month < 1 || month > 12 || year < 1900) {
            throw new HttpError(400, "Month and Year are required");
        }
        Set<Long> team = new LinkedHashSet<>();
        for (JsonObject u : firmUsers(c)) {
            if (c.num("TeamId") == 0 || Store.ids(u.get("TeamIds")).contains(c.num("TeamId"))) {
                team.add(l(u, "UserId"));
            }
        }
        Map<String, Double> slices = new LinkedHashMap<>();
        double total = 0;
        for (JsonObject a : st.activities(c.firm)) {
            LocalDate d = date(s(a, "ActivityDate"));
            if (!Store.isHours(a) || d == null || d.getMonthValue() != month || d.getYear() != year
                    || !team.contains(l(a, "UserId"))) {
                continue;
            }
            String label = st.clientName(st.find("matters", "MatterId", l(a, "MatterId")));
            double value = Store.minutes(s(a, "WorkedHours"));
            if (kind.equals("revenue")) {
                value = Store.amount(a);
            } else if (kind.equals("billed")) {
                label = Store.isBilled(a) ? "Billed" : "Unbilled";
                value = Store.minutes(s(a, "BillableHours"));
            }
            slices.merge(label, value, Double::sum);
            total += value;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, Double> slice : slices.entrySet()) {
            if (slice.getValue() > 0) {
                rows.add(obj("Label", slice.getKey(), "Percentage", percent(slice.getValue(), total)));
            }
        }
        return array(rows);
    }

    /** One row per day of ActivityDate's month, from day 1: the user's hours that day. */
    private JsonArray calendar(Ctx c) throws HttpError {
        LocalDate day = requireDate(c.get("ActivityDate"), "ActivityDate").withDayOfMonth(1);
        List<JsonObject> rows = new ArrayList<>();
        for (LocalDate d = day; d.getMonth() == day.getMonth(); d = d.plusDays(1)) {
            int[] mins = st.hoursOf(l(c.user, "UserId"), d, d);
            rows.add(obj("ActivityDate", fmt(d), "Day", String.valueOf(d.getDayOfMonth()),
                    "WorkedHours", Store.hours(mins[0]), "BillableHours", Store.hours(mins[1])));
        }
        return array(rows);
    }

    /** Billable, non-billable and worked hours ("HH:MM") of the day, its Mon-Sun week and month. */
    private JsonObject activityHours(Ctx c) throws HttpError {
        LocalDate d = requireDate(c.get("ActivityDate"), "ActivityDate");
        LocalDate monday = d.with(DayOfWeek.MONDAY);
        long user = l(c.user, "UserId");
        int[] day = st.hoursOf(user, d, d);
        int[] week = st.hoursOf(user, monday, monday.plusDays(6));
        int[] month = st.hoursOf(user, d.withDayOfMonth(1), d.withDayOfMonth(d.lengthOfMonth()));
        return obj("TodayHours", Store.hhmm(day[1]), "WeekHours", Store.hhmm(week[1]),
                "MonthHours", Store.hhmm(month[1]),
                "TodayNonBillableHours", Store.hhmm(Math.max(0, day[0] - day[1])),
                "WeekNonBillableHours", Store.hhmm(Math.max(0, week[0] - week[1])),
                "MonthNonBillableHours", Store.hhmm(Math.max(0, month[0] - month[1])),
                "TodayTotal", Store.hhmm(day[0]), "WeekTotal", Store.hhmm(week[0]), "MonthTotal", Store.hhmm(month[0]));
    }

    /** Deletes the user's own unbilled "Time" or "Expense" entry. */
    private JsonObject deleteActivity(Ctx c) {
        JsonObject a = st.find("activities", "ActivityId", c.num("ActivityId"));
        String flag = c.get("ActivityFlag");
        if (a == null || l(a, "UserId") != l(c.user, "UserId") || !s(a, "ActivityFlag").equalsIgnoreCase(flag)
                || !(flag.equalsIgnoreCase("Time") || flag.equalsIgnoreCase("Expense"))) {
            return response(false, "No such entry");
        }
        if (Store.isBilled(a)) {
            return response(false, s(a, "BillStatus") + ", you can't delete this entry!");
        }
        st.table("activities").remove(a);
        return response(true, (flag.equalsIgnoreCase("Time") ? "Time" : "Expense") + " entry deleted.");
    }

    // ---- matters -------------------------------------------------------------------------------

    private JsonObject matterDetails(JsonObject m) {
        String client = st.clientName(m);
        return obj("MatterId", s(m, "MatterId"), "IntMatterID", s(m, "MatterId"), "ClientId", s(m, "ClientId"),
                "ClientName", client, "Client", client, "MatterTypeId", s(m, "MatterTypeId"),
                "MatterTypeName", s(st.find("matterTypes", "MatterTypeId", l(m, "MatterTypeId")), "MatterTypeName"),
                "MatterTitle", s(m, "MatterTitle"), "OpenDate", s(m, "OpenDate"),
                "PracticeAreaId", s(m, "PracticeAreaId"), "OfficeId", s(m, "OfficeId"), "Details", s(m, "Details"),
                "PartnerId", s(m, "PartnerId").isEmpty() ? "0" : s(m, "PartnerId"),
                "TransactionLeaderId", s(m, "TransactionLeaderId"), "Remark", s(m, "Remark"));
    }

    private static final Comparator<JsonObject> NEWEST = Comparator.comparing(
            (JsonObject m) -> date(s(m, "OpenDate")), Comparator.nullsLast(Comparator.reverseOrder()));

    private List<JsonObject> sortedMatters(Ctx c) {
        List<JsonObject> matters = st.firmRows("matters", c.firm);
        matters.sort(NEWEST);
        return matters;
    }

    private JsonArray matterList(Ctx c) {
        List<JsonObject> rows = new ArrayList<>();
        long type = c.num("MatterTypeId");
        for (JsonObject m : sortedMatters(c)) {
            if ((type == 0 || l(m, "MatterTypeId") == type) && (contains(s(m, "MatterTitle"), c.get("SearchText"))
                    || contains(st.clientName(m), c.get("SearchText")))) {
                rows.add(matterDetails(m));
            }
        }
        return page(rows, c);
    }

    /** FilterType "Open", "Closed" or "All". */
    private JsonArray dashboardMatters(Ctx c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : sortedMatters(c)) {
            String filter = c.get("FilterType");
            if (filter.equalsIgnoreCase("Open") || filter.equalsIgnoreCase("Closed")
                    ? s(m, "Status").equalsIgnoreCase(filter) : true) {
                rows.add(obj("intMatterId", s(m, "MatterId"), "MatterId", s(m, "MatterId"),
                        "MatterTitel", s(m, "MatterTitle"), "ClientName", st.clientName(m),
                        "Opened", s(m, "OpenDate"), "CloseDate", s(m, "CloseDate")));
            }
        }
        return page(rows, c);
    }

    private JsonArray matterResources(Ctx c) throws HttpError {
        List<JsonObject> rows = new ArrayList<>();
        for (long id : Store.ids(matter(c, c.num("MatterId")).get("ResourceIds"))) {
            rows.add(obj("ResourceId", String.valueOf(id), "ResourceName", st.userName(id)));
        }
        return array(rows);
    }

    /** Adds (MatterId "0") or edits a matter; the client, type, office, area and leader must exist. */
    private JsonObject addMatter(Ctx c) throws HttpError {
        if (st.inFirm("contacts", "ContactId", c.num("ClientId"), c.firm) == null) {
            return response(false, "Select a client");
        }
        if (st.find("matterTypes", "MatterTypeId", c.num("MatterTypeId")) == null) {
            return response(false, "Select a matter type");
        }
        if (c.get("MatterTitle").isEmpty()) {
            return response(false, "Enter the matter title");
        }
        LocalDate open = date(c.get("OpenDate"));
        if (open == null) {
            return response(false, "Select the open date");
        }
        if (c.num("PracticeAreaId") > 0 && st.inFirm("practiceAreas", "AreaId", c.num("PracticeAreaId"), c.firm) == null
                || c.num("OfficeId") > 0 && st.inFirm("offices", "OfficeId", c.num("OfficeId"), c.firm) == null
                || c.num("TransactionLeaderId") > 0 && st.inFirm("users", "UserId", c.num("TransactionLeaderId"), c.firm) == null) {
            return response(false, "Unknown practice area, office or transaction leader");
        }
        JsonObject m;
        if (c.num("MatterId") > 0) {
            m = matter(c, c.num("MatterId"));
        } else {
            long id = st.nextId("matters", "MatterId");
            m = obj("MatterId", id, "FirmId", c.firm, "Status", "Open", "BillRateType", "Activity", "BillRateValue", "0",
                    "MatterCode", s(st.firmOf(c.user), "FirmCode") + "/" + open.getYear() + "/" + id, "CourtName", "",
                    "Tags", "");
            JsonArray resources = new JsonArray();
            resources.add(l(c.user, "UserId"));
            if (c.num("TransactionLeaderId") > 0 && c.num("TransactionLeaderId") != l(c.user, "UserId")) {
                resources.add(c.num("TransactionLeaderId"));
            }
            m.add("ResourceIds", resources);
            st.table("matters").add(m);
        }
        m.addProperty("ClientId", c.num("ClientId"));
        m.addProperty("MatterTypeId", c.num("MatterTypeId"));
        m.addProperty("MatterTitle", c.get("MatterTitle"));
        m.addProperty("OpenDate", fmt(open));
        m.addProperty("PracticeAreaId", c.num("PracticeAreaId"));
        m.addProperty("OfficeId", c.num("OfficeId"));
        m.addProperty("Details", c.get("Details"));
        m.addProperty("PartnerId", c.num("PartnerId"));
        m.addProperty("TransactionLeaderId", c.num("TransactionLeaderId"));
        m.addProperty("Remark", c.get("Remark"));
        return response(true, "Matter saved successfully.");
    }

    /** Offices; for the matter form also IsDefaultOffice, 1 for the user's own office. */
    private JsonArray offices(Ctx c, boolean withDefault) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : st.firmRows("offices", c.firm)) {
            JsonObject row = obj("OfficeId", s(o, "OfficeId"), "OfficeName", s(o, "OfficeName"));
            if (withDefault) {
                row.addProperty("IsDefaultOffice", l(o, "OfficeId") == l(c.user, "OfficeId") ? 1 : 0);
            }
            rows.add(row);
        }
        return array(rows);
    }

    private String teamNames(JsonObject user) {
        StringBuilder names = new StringBuilder();
        for (long id : Store.ids(user.get("TeamIds"))) {
            names.append(names.length() > 0 ? ", " : "").append(s(st.find("teams", "TeamId", id), "TeamName"));
        }
        return names.toString();
    }

    private JsonArray transactionLeaders(Ctx c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : firmUsers(c)) {
            if (u.has("TransactionLeader") && u.get("TransactionLeader").getAsBoolean()) {
                rows.add(obj("LeaderId", s(u, "UserId"), "LeaderName", st.userName(l(u, "UserId")),
                        "TeamNames", teamNames(u)));
            }
        }
        return array(rows);
    }

    /** Companies and individuals whose name contains SearchText, as possible clients. */
    private JsonArray searchClients(Ctx c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject contact : st.firmRows("contacts", c.firm)) {
            String name = st.contactName(contact);
            if (l(contact, "ContactType") != 2 && !c.get("SearchText").isEmpty() && contains(name, c.get("SearchText"))) {
                rows.add(obj("ClientId", s(contact, "ContactId"), "ClientName", name));
            }
        }
        return array(rows);
    }

    // ---- contacts ------------------------------------------------------------------------------

    private static final String[] CONTACT_TYPES = {"", "Company", "Company Contact", "Individual"};

    private static String first(JsonObject contact, String list, String key) {
        JsonArray items = contact.has(list) ? contact.getAsJsonArray(list) : new JsonArray();
        return items.size() == 0 ? "" : s(items.get(0).getAsJsonObject(), key);
    }

    private JsonObject company(JsonObject contact) {
        return l(contact, "ContactType") == 2 ? st.find("contacts", "ContactId", l(contact, "CompanyId")) : null;
    }

    /** Contacts (or only clients, contacts with a matter) of a type ("0" all) matching text, by name. */
    private List<JsonObject> contactRows(Ctx c, boolean clientsOnly, String type, String text) {
        Set<Long> clients = clientIds(c, false);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject contact : st.firmRows("contacts", c.firm)) {
            String name = st.contactName(contact);
            int t = (int) l(contact, "ContactType");
            if ((clientsOnly && !clients.contains(l(contact, "ContactId")))
                    || (!type.equals("0") && !type.isEmpty() && !type.equals(String.valueOf(t)))
                    || !contains(name, text)) {
                continue;
            }
            rows.add(obj("ContactId", s(contact, "ContactId"), "ContactName", name,
                    "ContactType", t >= 1 && t <= 3 ? CONTACT_TYPES[t] : "", "Email", first(contact, "EmailList", "Email"),
                    "PhoneNumber", first(contact, "PhoneList", "Phone"), "ContactOf", s(company(contact), "CompanyName")));
        }
        rows.sort(Comparator.comparing((JsonObject r) -> r.get("ContactName").getAsString().toLowerCase()));
        return rows;
    }

    private JsonObject contacts(Ctx c) {
        List<JsonObject> rows = contactRows(c, false, c.get("ContactType"), c.get("SearchText"));
        JsonArray page = page(rows, c);
        return obj("TotalRecords", rows.size(), "Contacts", page);
    }

    private JsonArray cities(Ctx c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject city : st.table("cities")) {
            if (l(city, "CountryId") == c.num("CountryId")) {
                rows.add(obj("CityId", s(city, "CityId"), "CityName", s(city, "CityName")));
            }
        }
        return array(rows);
    }

    private JsonArray searchCompanies(Ctx c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject contact : st.firmRows("contacts", c.firm)) {
            if (l(contact, "ContactType") == 1 && contains(s(contact, "CompanyName"), c.get("SearchText"))) {
                rows.add(obj("CompanyId", s(contact, "ContactId"), "CompanyName", s(contact, "CompanyName")));
            }
        }
        return array(rows);
    }

    private JsonObject addressModel(JsonObject a) {
        return obj("AddressId", s(a, "AddressId"), "Address", s(a, "Address"), "CountryId", s(a, "CountryId"),
                "CountryName", s(st.find("countries", "CountryId", l(a, "CountryId")), "CountryName"),
                "CityId", s(a, "CityId"), "CityName", s(st.find("cities", "CityId", l(a, "CityId")), "CityName"),
                "StateId", s(a, "StateId").isEmpty() ? "0" : s(a, "StateId"), "PostCode", s(a, "PostCode"));
    }

    private JsonArray addresses(JsonObject contact) {
        JsonArray out = new JsonArray();
        if (contact != null && contact.has("AddressList")) {
            for (JsonElement a : contact.getAsJsonArray("AddressList")) {
                out.add(addressModel(a.getAsJsonObject()));
            }
        }
        return out;
    }

    private JsonObject contact(Ctx c, long id) throws HttpError {
        JsonObject contact = st.inFirm("contacts", "ContactId", id, c.firm);
        if (contact == null) {
            throw new HttpError(404, "No such contact");
        }
        return contact;
    }

    /**
     * A contact for the edit form. A company contact's AddressList is its company's addresses with
     * the one it chose first.
     */
    private JsonObject contactDetails(Ctx c) throws HttpError {
        JsonObject contact = contact(c, c.num("ContactId"));
        JsonObject company = company(contact);
        JsonArray addresses = addresses(contact);
        if (company != null) {
            long chosen = toLong(first(contact, "AddressList", "AddressId"));
            JsonArray ordered = new JsonArray();
            for (JsonElement a : addresses(company)) {
                if (l(a.getAsJsonObject(), "AddressId") == chosen) {
                    ordered.add(a);
                }
            }
            for (JsonElement a : addresses(company)) {
                if (l(a.getAsJsonObject(), "AddressId") != chosen) {
                    ordered.add(a);
                }
            }
            addresses = ordered;
        }
        return obj("ContactId", s(contact, "ContactId"), "ContactType", s(contact, "ContactType"),
                "CompanyId", company == null ? "0" : s(company, "ContactId"),
                "CompanyName", company == null ? s(contact, "CompanyName") : s(company, "CompanyName"),
                "Code", s(contact, "Code"), "NameTitle", s(contact, "NameTitle"), "FirstName", s(contact, "FirstName"),
                "MiddleName", s(contact, "MiddleName"), "LastName", s(contact, "LastName"), "AddressList", addresses,
                "EmailList", contact.has("EmailList") ? contact.get("EmailList") : new JsonArray(),
                "PhoneList", contact.has("PhoneList") ? contact.get("PhoneList") : new JsonArray());
    }

    private JsonArray companyAddresses(Ctx c) throws HttpError {
        JsonObject company = contact(c, c.num("CompanyId"));
        return l(company, "ContactType") == 1 ? addresses(company) : new JsonArray();
    }

    /** Copies a list from the request, giving new items (id "0") fresh ids; blank items are dropped. */
    private JsonArray items(Ctx c, String list, String idKey, String valueKey, boolean newIds) {
        JsonArray out = new JsonArray();
        long next = 1;
        for (JsonObject contact : st.table("contacts")) {
            for (JsonElement e : contact.has(list) ? contact.getAsJsonArray(list) : new JsonArray()) {
                next = Math.max(next, l(e.getAsJsonObject(), idKey) + 1);
            }
        }
        JsonElement in = c.body.get(list);
        if (in == null || !in.isJsonArray()) {
            return out;
        }
        for (JsonElement e : in.getAsJsonArray()) {
            JsonObject item = new JsonObject();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                item.addProperty(f.getKey(), f.getValue().isJsonNull() ? "" : f.getValue().getAsString());
            }
            if (s(item, valueKey).trim().isEmpty() && (newIds || l(item, idKey) == 0)) {
                continue;
            }
            if (newIds && l(item, idKey) == 0) {
                item.addProperty(idKey, String.valueOf(next++));
            }
            out.add(item);
        }
        return out;
    }

    /** Adds (ContactId "0") or edits a company (1), company contact (2) or individual (3). */
    private JsonObject addContact(Ctx c) throws HttpError {
        int type = (int) c.num("ContactType");
        if (type < 1 || type > 3) {
            return response(false, "Select a contact type");
        }
        if (type == 1) {
            if (c.get("CompanyName").isEmpty()) {
                return response(false, "Enter the company name");
            }
            for (JsonObject other : st.firmRows("contacts", c.firm)) {
                if (l(other, "ContactType") == 1 && l(other, "ContactId") != c.num("ContactId")
                        && s(other, "CompanyName").equalsIgnoreCase(c.get("CompanyName"))) {
                    return response(false, "This company already exists!");
                }
            }
        } else if (c.get("FirstName").isEmpty()) {
            return response(false, "Enter the first name");
        }
        JsonObject company = st.inFirm("contacts", "ContactId", c.num("CompanyId"), c.firm);
        if (type == 2 && (company == null || l(company, "ContactType") != 1)) {
            return response(false, "Select a company");
        }
        JsonObject contact;
        if (c.num("ContactId") > 0) {
            contact = contact(c, c.num("ContactId"));
        } else {
            contact = obj("ContactId", st.nextId("contacts", "ContactId"), "FirmId", c.firm);
            st.table("contacts").add(contact);
        }
        contact.addProperty("ContactType", String.valueOf(type));
        contact.addProperty("CompanyId", type == 2 ? c.num("CompanyId") : 0);
        contact.addProperty("CompanyName", type == 1 ? c.get("CompanyName") : "");
        contact.addProperty("Code", c.get("Code"));
        contact.addProperty("NameTitle", type == 1 ? "0" : c.get("NameTitle"));
        contact.addProperty("FirstName", type == 1 ? "" : c.get("FirstName"));
        contact.addProperty("MiddleName", type == 1 ? "" : c.get("MiddleName"));
        contact.addProperty("LastName", type == 1 ? "" : c.get("LastName"));
        contact.add("AddressList", items(c, "AddressList", "AddressId", "Address", type != 2));
        contact.add("PhoneList", items(c, "PhoneList", "PhoneId", "Phone", true));
        contact.add("EmailList", items(c, "EmailList", "EmailId", "Email", true));
        contact.add("MobileList", items(c, "MobileList", "MobileId", "Mobile", true));
        return response(true, "Contact saved successfully.");
    }

    // ---- leaves --------------------------------------------------------------------------------

    private JsonObject leaveModel(JsonObject v) {
        JsonObject office = st.find("offices", "OfficeId", l(v, "OfficeId"));
        return obj("LeaveId", s(v, "LeaveId"), "FromDate", s(v, "FromDate"), "ToDate", SoapService.leaveToDate(v),
                "LeaveType", s(v, "LeaveType"), "IsLeave", "1", "UserName", st.userName(l(v, "UserId")),
                "Reason", s(v, "Reason"), "Office", s(office, "OfficeName"), "OfficeId", s(v, "OfficeId"),
                "NoOfDays", s(v, "NoOfDays"), "Status", s(v, "Status"), "Remark", s(v, "Remark"),
                "ApprovedBy", st.userName(l(v, "ApprovedBy")), "ApprovedDate", s(v, "ApprovedDate"));
    }

    /**
     * Leaves overlapping FromDate..ToDate: the user's own, or (requests) the other users' of the
     * firm, filtered by ResourceId ("0" all) and Status ("" all). Earliest first.
     */
    private List<JsonObject> leaveRows(Ctx c, boolean own) throws HttpError {
        LocalDate from = requireDate(c.get("FromDate"), "FromDate");
        LocalDate to = requireDate(c.get("ToDate"), "ToDate");
        List<JsonObject> leaves = new ArrayList<>(st.table("leaves"));
        leaves.sort(Comparator.comparing((JsonObject v) -> date(s(v, "FromDate")),
                Comparator.nullsLast(Comparator.naturalOrder())));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject v : leaves) {
            JsonObject applicant = st.find("users", "UserId", l(v, "UserId"));
            LocalDate start = date(s(v, "FromDate"));
            LocalDate end = date(SoapService.leaveToDate(v));
            boolean mine = l(v, "UserId") == l(c.user, "UserId");
            if (applicant == null || l(applicant, "FirmId") != c.firm || mine != own
                    || start == null || end.isBefore(from) || start.isAfter(to)
                    || (!own && c.num("ResourceId") > 0 && l(v, "UserId") != c.num("ResourceId"))
                    || (!own && !c.get("Status").isEmpty() && !s(v, "Status").equalsIgnoreCase(c.get("Status")))) {
                continue;
            }
            rows.add(leaveModel(v));
        }
        return rows;
    }

    private JsonArray resources(Ctx c, String text) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : firmUsers(c)) {
            String name = st.userName(l(u, "UserId"));
            if (contains(name, text)) {
                rows.add(obj("ResourceId", s(u, "UserId"), "ResourceName", name));
            }
        }
        return array(rows);
    }

    private JsonArray leaveById(Ctx c) {
        JsonArray rows = new JsonArray();
        JsonObject v = st.find("leaves", "LeaveId", c.num("LeaveId"));
        JsonObject applicant = v == null ? null : st.find("users", "UserId", l(v, "UserId"));
        if (applicant != null && l(applicant, "FirmId") == c.firm) {
            rows.add(leaveModel(v));
        }
        return rows;
    }

    /** Applies for a leave (LeaveId "0") or edits one of the user's pending leaves. */
    private JsonObject addEditLeave(Ctx c) {
        LocalDate from = date(c.get("FromDate"));
        double days = toDouble(c.get("NoOfDays"));
        if (from == null) {
            return response(false, "Select leave date");
        }
        if (days <= 0 || days * 2 != Math.floor(days * 2)) {
            return response(false, "Enter number of days (whole or half days)");
        }
        if (c.get("Reason").isEmpty()) {
            return response(false, "Enter reason");
        }
        if (st.inFirm("offices", "OfficeId", c.num("OfficeId"), c.firm) == null) {
            return response(false, "Select office");
        }
        JsonObject v;
        if (c.num("LeaveId") > 0) {
            v = st.find("leaves", "LeaveId", c.num("LeaveId"));
            if (v == null || l(v, "UserId") != l(c.user, "UserId")) {
                return response(false, "No such leave");
            }
            if (!s(v, "Status").equalsIgnoreCase("Pending")) {
                return response(false, "Only pending leaves can be edited");
            }
        } else {
            v = obj("LeaveId", st.nextId("leaves", "LeaveId"), "UserId", l(c.user, "UserId"), "LeaveType", "Leave",
                    "Status", "Pending", "Remark", "", "ApprovedBy", 0, "ApprovedDate", "", "IsLeave", "1");
            st.table("leaves").add(v);
        }
        v.addProperty("FromDate", fmt(from));
        v.addProperty("NoOfDays", c.get("NoOfDays"));
        v.addProperty("Reason", c.get("Reason"));
        v.addProperty("OfficeId", c.num("OfficeId"));
        return response(true, "Leave request saved.");
    }

    // ---- advanced search -----------------------------------------------------------------------

    private static final String[] SEARCH_HEADERS = {"", "Clients / Matters", "Contacts", "Time Entries", "Tags"};
    private static final String[] SEARCH_KEYS = {"ContactId", "ClientName", "Address", "ContactNo", "City",
            "Industry", "MatterId", "MatterCode", "Client", "MatterDetail", "ContactName", "TransactionLeader",
            "Opened", "Status", "TimesheetId", "ClientMatter", "Narration", "Type", "UserID"};

    private static JsonObject searchModel(Object... kv) {
        JsonObject row = new JsonObject();
        for (String key : SEARCH_KEYS) {
            row.addProperty(key, "");
        }
        row.addProperty("ContactType", "0");
        for (Map.Entry<String, JsonElement> e : obj(kv).entrySet()) {
            row.add(e.getKey(), e.getValue());
        }
        return row;
    }

    private JsonObject matterHit(JsonObject m) {
        return searchModel("MatterId", s(m, "MatterId"), "MatterCode", s(m, "MatterCode"),
                "Client", st.clientName(m), "ClientName", st.clientName(m), "ContactName", st.clientName(m),
                "MatterDetail", s(m, "MatterTitle"), "TransactionLeader", st.userName(l(m, "TransactionLeaderId")),
                "Opened", s(m, "OpenDate"), "Status", s(m, "Status"), "ClientMatter", st.clientMatter(m),
                "Narration", s(m, "Tags"));
    }

    /**
     * Section 1: matters by title, code or client; 2: contacts by name, code, e-mail or phone;
     * 3: the user's time and expense entries by note, category or matter; 4: matters by tag.
     */
    private List<JsonObject> search(Ctx c, int section) {
        String text = c.get("SearchText");
        List<JsonObject> rows = new ArrayList<>();
        if (text.isEmpty()) {
            return rows;
        }
        if (section == 1 || section == 4) {
            for (JsonObject m : sortedMatters(c)) {
                boolean hit = section == 4 ? contains(s(m, "Tags"), text) : contains(s(m, "MatterTitle"), text)
                        || contains(s(m, "MatterCode"), text) || contains(st.clientName(m), text);
                if (hit) {
                    rows.add(matterHit(m));
                }
            }
        } else if (section == 2) {
            for (JsonObject contact : st.firmRows("contacts", c.firm)) {
                String name = st.contactName(contact);
                JsonObject addressOwner = company(contact) != null ? company(contact) : contact;
                String phone = first(contact, "PhoneList", "Phone");
                if (contains(name, text) || contains(s(contact, "Code"), text)
                        || contains(first(contact, "EmailList", "Email"), text) || contains(phone, text)) {
                    JsonObject city = st.find("cities", "CityId", toLong(first(addressOwner, "AddressList", "CityId")));
                    rows.add(searchModel("ContactId", s(contact, "ContactId"), "ContactName", name,
                            "ContactType", s(contact, "ContactType"), "ClientName", name,
                            "Address", first(addressOwner, "AddressList", "Address"), "ContactNo", phone,
                            "City", s(city, "CityName"), "Industry", s(addressOwner, "Industry")));
                }
            }
        } else if (section == 3) {
            for (JsonObject a : st.activities(c.firm)) {
                String flag = s(a, "ActivityFlag");
                JsonObject m = st.find("matters", "MatterId", l(a, "MatterId"));
                String category = flag.equalsIgnoreCase("Expense")
                        ? s(st.find("expenseCategories", "ExpenseCategoryId", l(a, "CategoryId")), "ExpenseCategoryName")
                        : s(st.find("taskCategories", "TaskCategoryId", l(a, "CategoryId")), "TaskCategoryName");
                if (l(a, "UserId") == l(c.user, "UserId") && !flag.equalsIgnoreCase("CaseStatus")
                        && (contains(s(a, "Note"), text) || contains(category, text) || contains(st.clientMatter(m), text))) {
                    rows.add(searchModel("TimesheetId", s(a, "ActivityId"), "MatterId", s(a, "MatterId"),
                            "ClientMatter", st.clientMatter(m), "Narration", s(a, "Note"), "Type", flag,
                            "UserID", s(a, "UserId"), "Opened", s(a, "ActivityDate"), "Status", s(a, "BillStatus")));
                }
            }
        }
        return rows;
    }

    private JsonArray searchCount(Ctx c) {
        List<JsonObject> rows = new ArrayList<>();
        for (int section = 1; section <= 4; section++) {
            rows.add(obj("SearchHeaderId", section, "SearchHeaderLabel", SEARCH_HEADERS[section],
                    "TotalRecords", search(c, section).size()));
        }
        return array(rows);
    }

    // ---- out of office -------------------------------------------------------------------------

    private JsonObject outOfOfficeModel(JsonObject r) {
        JsonArray resources = new JsonArray();
        StringBuilder names = new StringBuilder();
        for (long id : Store.ids(r.get("ResourceIds"))) {
            resources.add(obj("ResourceId", String.valueOf(id), "ResourceName", st.userName(id)));
            names.append(names.length() > 0 ? ", " : "").append(st.userName(id));
        }
        boolean client = s(r, "IsClientOrOffice").equals("1");
        JsonObject m = client ? st.find("matters", "MatterId", l(r, "MatterId")) : null;
        String label = m == null ? "" : st.clientMatter(m);
        return obj("RequestId", s(r, "RequestId"), "UserName", names.toString(),
                "FromDate", s(r, "ActivityFromDate"), "ToDate", s(r, "ToDate"), "FromTime", s(r, "FromTime"),
                "ToTime", s(r, "ToTime"), "IsClientOrOffice", s(r, "IsClientOrOffice"),
                "ClientMatterName", client ? label : "Office", "Remarks", s(r, "Remarks"),
                "ActivityFor", client ? "Client" : "Office", "ActivityFromDate", s(r, "ActivityFromDate"),
                "MatterId", client ? s(r, "MatterId") : "0", "MatterName", label, "Resources", resources);
    }

    /** The user's requests overlapping FromDate..ToDate, earliest first. */
    private List<JsonObject> outOfOfficeRows(Ctx c) throws HttpError {
        LocalDate from = requireDate(c.get("FromDate"), "FromDate");
        LocalDate to = requireDate(c.get("ToDate"), "ToDate");
        List<JsonObject> requests = new ArrayList<>(st.table("outOfOffice"));
        requests.sort(Comparator.comparing((JsonObject r) -> date(s(r, "ActivityFromDate")),
                Comparator.nullsLast(Comparator.naturalOrder())));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : requests) {
            LocalDate start = date(s(r, "ActivityFromDate"));
            LocalDate end = date(s(r, "ToDate"));
            if (l(r, "UserId") == l(c.user, "UserId") && start != null && end != null
                    && !end.isBefore(from) && !start.isAfter(to)) {
                rows.add(outOfOfficeModel(r));
            }
        }
        return rows;
    }

    private JsonArray outOfOfficeById(Ctx c) {
        JsonArray rows = new JsonArray();
        JsonObject r = st.find("outOfOffice", "RequestId", c.num("RequestId"));
        if (r != null && l(r, "UserId") == l(c.user, "UserId")) {
            rows.add(outOfOfficeModel(r));
        }
        return rows;
    }

    /** Open matters by client, title or "client - title": ClientId holds the matter id. */
    private JsonArray searchClientMatters(Ctx c) {
        List<JsonObject> rows = new ArrayList<>();
        String text = c.get("SearchText");
        for (JsonObject m : sortedMatters(c)) {
            if (!text.isEmpty() && s(m, "Status").equalsIgnoreCase("Open") && (contains(st.clientMatter(m), text)
                    || contains(s(m, "MatterTitle"), text))) {
                rows.add(obj("ClientId", s(m, "MatterId"), "ClientName", st.clientMatter(m)));
            }
        }
        return array(rows);
    }

    private JsonObject addEditOutOfOffice(Ctx c) {
        List<Long> resources = Store.ids(new JsonPrimitive(c.get("ResourceIds")));
        for (long id : resources) {
            if (st.inFirm("users", "UserId", id, c.firm) == null) {
                return response(false, "Unknown resource " + id);
            }
        }
        if (resources.isEmpty()) {
            return response(false, "Select a resource");
        }
        boolean client = c.get("IsClientOrOffice").equals("1");
        if (!client && !c.get("IsClientOrOffice").equals("2")) {
            return response(false, "Choose client or office");
        }
        if (client && st.inFirm("matters", "MatterId", c.num("MatterId"), c.firm) == null) {
            return response(false, "Select a client-matter");
        }
        LocalDate from = date(c.get("ActivityFromDate"));
        LocalDate to = date(c.get("ToDate"));
        if (from == null || to == null || to.isBefore(from)) {
            return response(false, "Select a valid date range");
        }
        long fromHour = toLong(c.get("FromTime"));
        long toHour = toLong(c.get("ToTime"));
        if (fromHour < 0 || fromHour > 23 || toHour <= fromHour || toHour > 24) {
            return response(false, "Select a valid time range");
        }
        if (c.get("Remarks").isEmpty()) {
            return response(false, "Enter remarks");
        }
        JsonObject r;
        if (c.num("RequestId") > 0) {
            r = st.find("outOfOffice", "RequestId", c.num("RequestId"));
            if (r == null || l(r, "UserId") != l(c.user, "UserId")) {
                return response(false, "No such request");
            }
        } else {
            r = obj("RequestId", st.nextId("outOfOffice", "RequestId"), "UserId", l(c.user, "UserId"));
            st.table("outOfOffice").add(r);
        }
        JsonArray ids = new JsonArray();
        resources.forEach(ids::add);
        r.add("ResourceIds", ids);
        r.addProperty("IsClientOrOffice", client ? "1" : "2");
        r.addProperty("MatterId", client ? c.num("MatterId") : 0);
        r.addProperty("ActivityFromDate", fmt(from));
        r.addProperty("ToDate", fmt(to));
        r.addProperty("FromTime", String.valueOf(fromHour));
        r.addProperty("ToTime", String.valueOf(toHour));
        r.addProperty("Remarks", c.get("Remarks"));
        return response(true, "Request saved.");
    }
}
