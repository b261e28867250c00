// Stand-in for the firm's servers (its SOAP service and its REST API): the data behind both, as
// named tables of Gson JsonObjects loaded from stubs/backend/seed.json. What the app saves is kept
// here until reset(); every list, count and figure the services answer is computed from it.
package firmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {

    /** The app's date format, "05 Mar 2024". */
    static final DateTimeFormatter DATE = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("dd MMM yyyy").toFormatter(Locale.ENGLISH);
    /** A seed value "today", "today-3" or "today+10" becomes that date, so the data stays current. */
    private static final Pattern RELATIVE_DATE = Pattern.compile("today([+-]\\d+)?");

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();

    Store() {
        reload();
    }

    /** Reads the seed again; whatever was saved since is dropped. */
    public synchronized void reload() {
        File seed = new File("stubs/backend/seed.json");
        if (!seed.isFile() && System.getProperty("firmserver.seed") != null) {
            seed = new File(System.getProperty("firmserver.seed"));
        }
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
            root = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the seed " + seed.getAbsolutePath(), e);
        }
        tables.clear();
        for (String name : root.keySet()) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : root.getAsJsonArray(name)) {
                rows.add(resolveDates(row).getAsJsonObject());
            }
            tables.put(name, rows);
        }
    }

    private static JsonElement resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                copy.add(field.getKey(), resolveDates(field.getValue()));
            }
            return copy;
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                copy.add(resolveDates(item));
            }
            return copy;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE_DATE.matcher(e.getAsString());
            if (m.matches()) {
                long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
                return new JsonPrimitive(fmt(LocalDate.now().plusDays(days)));
            }
        }
        return e;
    }

    /** The rows of a table, live: tests read what was stored here. */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized Map<String, List<JsonObject>> tables() {
        return tables;
    }

    /** The row of {@code table} whose {@code key} equals {@code id}, or null. */
    JsonObject find(String table, String key, long id) {
        for (JsonObject row : table(table)) {
            if (l(row, key) == id) {
                return row;
            }
        }
        return null;
    }

    /** The row of {@code table} with that id and firm, or null. */
    JsonObject inFirm(String table, String key, long id, long firmId) {
        JsonObject row = find(table, key, id);
        return row != null && l(row, "FirmId") == firmId ? row : null;
    }

    List<JsonObject> firmRows(String table, long firmId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (!row.has("FirmId") || l(row, "FirmId") == firmId) {
                rows.add(row);
            }
        }
        return rows;
    }

    long nextId(String table, String key) {
        long max = 0;
        for (JsonObject row : table(table)) {
            max = Math.max(max, l(row, key));
        }
        return max + 1;
    }

    // ---- value helpers -------------------------------------------------------------------------

    static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long l(JsonObject o, String key) {
        return toLong(s(o, key));
    }

    static long toLong(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double toDouble(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Ids held in a JSON array of numbers or in a comma list such as "3,7,". */
    static List<Long> ids(JsonElement e) {
        List<Long> ids = new ArrayList<>();
        if (e == null || e.isJsonNull()) {
            return ids;
        }
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                ids.add(item.getAsLong());
            }
            return ids;
        }
        for (String part : e.getAsString().split(",")) {
            long id = toLong(part);
            if (id > 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    static LocalDate date(String v) {
        try {
            return LocalDate.parse(v.trim(), DATE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String fmt(LocalDate d) {
        return d == null ? "" : DATE.format(d);
    }

    /** A plain number with at most two decimals and no separators: "1500", "62.5". */
    static String plain(double v) {
        BigDecimal d = BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return d.signum() == 0 ? "0" : d.toPlainString();
    }

    /**
     * Minutes in a duration as the app sends it: "HH.mm" or "HH:mm" (hours and minutes),
     * "HH:mm:ss", or decimal hours when the part after the dot is not two digits ("1.5").
     */
    static int minutes(String v) {
        String t = v == null ? "" : v.trim();
        if (t.isEmpty()) {
            return 0;
        }
        String[] p = t.split("[.:]");
        try {
            if (p.length == 1) {
                return (int) Math.round(Double.parseDouble(t) * 60);
            }
            if (p.length == 2 && p[1].length() != 2) {
                return (int) Math.round(Double.parseDouble(t.replace(':', '.')) * 60);
            }
            return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String hhmm(int minutes) {
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes / 60, minutes % 60);
    }

    static String hours(int minutes) {
        return plain(minutes / 60.0);
    }

    static boolean contains(String haystack, String needle) {
        return haystack.toLowerCase(Locale.ENGLISH).contains(needle.toLowerCase(Locale.ENGLISH));
    }

    // ---- firm data read by both services --------------------------------------------------------

    String userName(long userId) {
        JsonObject u = find("users", "UserId", userId);
        return u == null ? "" : (s(u, "FirstName") + " " + s(u, "LastName")).trim();
    }

    JsonObject firmOf(JsonObject user) {
        return find("firms", "FirmId", l(user, "FirmId"));
    }

    String titleName(long titleId) {
        return s(find("nameTitles", "TitleId", titleId), "TitleName");
    }

    /** "Orion Textiles Pvt Ltd" for a company, "Mr. Karan Shah" for a person. */
    String contactName(JsonObject c) {
        if (c == null) {
            return "";
        }
        if (l(c, "ContactType") == 1) {
            return s(c, "CompanyName");
        }
        StringBuilder name = new StringBuilder(titleName(l(c, "NameTitle")));
        for (String part : new String[]{s(c, "FirstName"), s(c, "MiddleName"), s(c, "LastName")}) {
            if (!part.isEmpty()) {
                name.append(name.length() > 0 ? " " : "").append(part);
            }
        }
        return name.toString();
    }

    JsonObject client(JsonObject matter) {
        return find("contacts", "ContactId", l(matter, "ClientId"));
    }

    String clientName(JsonObject matter) {
        return contactName(client(matter));
    }

    /** "Client - Matter title", the label of a matter in searches. */
    String clientMatter(JsonObject matter) {
        return clientName(matter) + " - " + s(matter, "MatterTitle");
    }

    String currency(JsonObject matter) {
        return s(find("firms", "FirmId", l(matter, "FirmId")), "BaseCurrency");
    }

    static boolean isBilled(JsonObject activity) {
        String status = s(activity, "BillStatus");
        return status.equalsIgnoreCase("Billed") || status.equalsIgnoreCase("Draft Bill");
    }

    static boolean isHours(JsonObject activity) {
        return !s(activity, "ActivityFlag").equalsIgnoreCase("Expense");
    }

    /** The fee of a time or case-status entry (rate per hour times billable hours), or the expense. */
    static double amount(JsonObject activity) {
        if (!isHours(activity)) {
            return toDouble(s(activity, "Amount"));
        }
        return toDouble(s(activity, "Rate")) * minutes(s(activity, "BillableHours")) / 60.0;
    }

    /** Time, expense and case-status entries of one firm. */
    List<JsonObject> activities(long firmId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : table("activities")) {
            JsonObject matter = find("matters", "MatterId", l(a, "MatterId"));
            if (matter != null && l(matter, "FirmId") == firmId) {
                rows.add(a);
            }
        }
        return rows;
    }

    /** Worked (index 0) and billable (index 1) minutes of a user on days from..to. */
    int[] hoursOf(long userId, LocalDate from, LocalDate to) {
        int[] mins = new int[2];
        for (JsonObject a : table("activities")) {
            LocalDate d = date(s(a, "ActivityDate"));
            if (l(a, "UserId") == userId && isHours(a) && d != null && !d.isBefore(from) && !d.isAfter(to)) {
                mins[0] += minutes(s(a, "WorkedHours"));
                mins[1] += minutes(s(a, "BillableHours"));
            }
        }
        return mins;
    }
}
