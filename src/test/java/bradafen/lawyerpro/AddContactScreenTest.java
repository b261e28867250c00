/*
 * Drives AddContactScreen under Robolectric against a FirmServer fixture, then reads the server's
 * "contacts" table to check what each form sent. Each test starts from signedIn() and opens the
 * form with a type and contact id; the tests use types "1", "2" and "3" for company, person and
 * individual. Each then fills views by id, taps Save and waits for the activity to finish before
 * reading the store. Waits go through waitFor, whose lambda answers null until its condition holds
 * and then a value that waitFor returns. A before and after pair sets and clears the spinner
 * property around every test.
 */
package bradafen.lawyerpro;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import bradafen.lawyerpro.contacts.ui.AddContactScreen;
import bradafen.lawyerpro.landing.ui.TabbedActivity;
import firmserver.FirmServer;

import static bradafen.lawyerpro.TestHelpers.shows;
import static bradafen.lawyerpro.TestHelpers.select;
import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding and editing the three kinds of contact, and the contacts tab that lists them. */
@RunWith(RobolectricTestRunner.class)
public class AddContactScreenTest {

    /**
     * Robolectric's spinner calls its listener inside setSelection and again on layout; a device
     * calls it once, on layout. Here the country spinner would load its cities twice, and the
     * later answer would reset a city already chosen.
     */
    @Before
    public void spinnersSelectAsOnADevice() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * System properties are JVM-wide, so the property is cleared after each test rather than left
     * for whatever runs next in the same process.
     */
    @After
    public void restoreSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Covers the whole path: the contacts tab lists seeded data, a company is saved with one
     * address, a person is linked to that company and address, and the resumed tab lists both.
     */
    @Test
    public void aCompanyAndItsContactAreSavedAndListed() throws Exception {
        FirmServer server = signedIn();
        // setup() runs create, start and resume; the bottom navigation then switches to the
        // contacts tab.
        ActivityController<TabbedActivity> landing = Robolectric.buildActivity(TabbedActivity.class).setup();
        landing.get().<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.navigation)
                .setSelectedItemId(R.id.navigation_contacts);
        // Waiting for a seeded contact shows that the tab's first load has finished before any
        // form is opened over it.
        waitFor(() -> shows(landing.get().getWindow().getDecorView(), "Dr. Arjun Nair") ? true : null);
        // Pausing and stopping the landing activity stands for the form covering it; resuming it
        // later must make the tab load again.
        landing.pause().stop();

        // Company form for a new contact, with contact id "0".
        AddContactScreen company = open("1", "0");
        ((EditText) company.findViewById(R.id.company_name_view)).setText("Aurora Foods Pvt Ltd");
        ((EditText) company.findViewById(R.id.code_view)).setText("AUR");
        ((EditText) company.findViewById(R.id.address_view)).setText("7 Station Road");
        // The city spinner gets an adapter only once the form's lists load, and holds more than
        // one entry only after a country is chosen; each wait keeps the next select from acting on
        // a list that is not filled yet.
        Spinner cities = company.findViewById(R.id.city_view);
        waitFor(() -> cities.getAdapter());
        select(company.findViewById(R.id.country_view), "India");
        waitFor(() -> cities.getCount() > 1 ? true : null);
        select(company.findViewById(R.id.city_view), "Pune");
        ((EditText) company.findViewById(R.id.post_code_view)).setText("411001");
        // Add address moves the typed address into the container as a summary: city and country on
        // one line, the post code on the next.
        company.findViewById(R.id.add_address_view).performClick();
        assertTrue(shows(company.findViewById(R.id.address_container), "City: Pune, Country: India\nPost Code: 411001"));
        company.findViewById(R.id.saveButton).performClick();
        // Save answers asynchronously, and finishing is the sign that the server replied, so the
        // store is read only after it.
        waitFor(() -> company.isFinishing() ? true : null);

        // Country and city reach the server as ids, not names, while the street text is kept as
        // typed.
        JsonObject aurora = contact(server, "CompanyName", "Aurora Foods Pvt Ltd");
        JsonObject address = aurora.getAsJsonArray("AddressList").get(0).getAsJsonObject();
        assertEquals("7 Station Road", address.get("Address").getAsString());
        assertEquals("2", address.get("CityId").getAsString());
        assertEquals("1", address.get("CountryId").getAsString());

        // Person form for a new contact; a person must belong to a company.
        AddContactScreen person = open("2", "0");
        AutoCompleteTextView search = person.findViewById(R.id.company_name_view);
        // Typing a prefix starts the company search; pick waits out its delay and taps the
        // matching suggestion.
        search.setText("Auro");
        pick(search, "Aurora Foods Pvt Ltd");
        RadioGroup addresses = person.findViewById(R.id.address_group);
        // Choosing the company fills a radio group with its addresses; the first button has view
        // id 1 and comes already checked.
        RadioButton first = waitFor(() -> (RadioButton) addresses.findViewById(1));
        assertEquals("7 Station Road", first.getText().toString());
        assertTrue(first.isChecked());
        select(person.findViewById(R.id.name_title_view), "Dr.");
        ((EditText) person.findViewById(R.id.first_name_view)).setText("Aarti");
        ((EditText) person.findViewById(R.id.last_name_view)).setText("Desai");
        ((EditText) person.findViewById(R.id.phone_view)).setText("+91 98220 33333");
        // Add phone moves the typed number into the phone list that is sent.
        person.findViewById(R.id.add_phone_view).performClick();
        person.findViewById(R.id.saveButton).performClick();
        waitFor(() -> person.isFinishing() ? true : null);

        JsonObject aarti = contact(server, "FirstName", "Aarti");
        // The person is linked by the company's ContactId and shares the company's AddressId
        // rather than getting an address of its own.
        assertEquals(aurora.get("ContactId").getAsLong(), aarti.get("CompanyId").getAsLong());
        assertEquals(address.get("AddressId").getAsString(),
                aarti.getAsJsonArray("AddressList").get(0).getAsJsonObject().get("AddressId").getAsString());
        assertEquals("+91 98220 33333", aarti.getAsJsonArray("PhoneList").get(0).getAsJsonObject().get("Phone").getAsString());

        // Bringing the tab back to the front must reload it; the person is listed under title and
        // full name.
        landing.restart().start().resume();
        View root = landing.get().getWindow().getDecorView();
        waitFor(() -> shows(root, "Aurora Foods Pvt Ltd") && shows(root, "Dr. Aarti Desai") ? true : null);
    }

    /**
     * Individual form, type "3": title, names, code and one phone are enough to save.
     */
    @Test
    public void anIndividualIsAdded() throws Exception {
        FirmServer server = signedIn();
        AddContactScreen add = open("3", "0");
        select(add.findViewById(R.id.name_title_view), "Dr.");
        ((EditText) add.findViewById(R.id.first_name_view)).setText("Ravi");
        ((EditText) add.findViewById(R.id.last_name_view)).setText("Kulkarni");
        ((EditText) add.findViewById(R.id.code_view)).setText("RK03");
        ((EditText) add.findViewById(R.id.phone_view)).setText("+91 98200 44444");
        add.findViewById(R.id.add_phone_view).performClick();
        add.findViewById(R.id.saveButton).performClick();
        waitFor(() -> add.isFinishing() ? true : null);

        JsonObject ravi = contact(server, "FirstName", "Ravi");
        // The title is sent as an id: "Dr." arrives as "4".
        assertEquals("4", ravi.get("NameTitle").getAsString());
        assertEquals("Kulkarni", ravi.get("LastName").getAsString());
        assertEquals("RK03", ravi.get("Code").getAsString());
        assertEquals("+91 98200 44444", ravi.getAsJsonArray("PhoneList").get(0).getAsJsonObject().get("Phone").getAsString());
    }

    /** Opened as the contacts list opens Meera Kapoor; her e-mail has no field on the form. */
    @Test
    public void anEditedContactKeepsWhatTheFormDoesNotShow() throws Exception {
        // Contact id "3" opens the form in edit mode; its fields fill asynchronously, so the last
        // name is awaited before anything else is read.
        FirmServer server = signedIn();
        AddContactScreen edit = open("3", "3");
        assertEquals("Edit Contact", ((TextView) edit.findViewById(R.id.title_label)).getText().toString());
        EditText lastName = edit.findViewById(R.id.last_name_view);
        waitFor(() -> lastName.getText().toString().equals("Kapoor") ? true : null);
        assertEquals("Ms.", ((Spinner) edit.findViewById(R.id.name_title_view)).getSelectedItem());
        assertEquals("MK01", ((EditText) edit.findViewById(R.id.code_view)).getText().toString());
        assertTrue(shows(edit.findViewById(R.id.phone_container), "+91 98200 22222"));
        lastName.setText("Kapoor-Sen");
        edit.findViewById(R.id.saveButton).performClick();
        waitFor(() -> edit.isFinishing() ? true : null);

        // The saved record keeps its single phone under the existing PhoneId 3 instead of a new
        // row, and the e-mail the form never showed survives the save.
        JsonObject meera = contact(server, "ContactId", "3");
        assertEquals("Kapoor-Sen", meera.get("LastName").getAsString());
        JsonArray phones = meera.getAsJsonArray("PhoneList");
        assertEquals(1, phones.size());
        assertEquals("3", phones.get(0).getAsJsonObject().get("PhoneId").getAsString());
        assertEquals("meera.kapoor@mail.example",
                meera.getAsJsonArray("EmailList").get(0).getAsJsonObject().get("Email").getAsString());
    }

    /**
     * Each refusal is checked while the screen stays open, and comparing the row count at the
     * start and end proves that none reached the server.
     */
    @Test
    public void eachTypeRefusesItsEmptyRequiredFields() throws Exception {
        FirmServer server = signedIn();
        int contacts = server.store().table("contacts").size();

        AddContactScreen company = open("1", "0");
        assertEquals("Enter company name", refusal(company));
        ((EditText) company.findViewById(R.id.company_name_view)).setText("Aurora Foods Pvt Ltd");
        ((EditText) company.findViewById(R.id.code_view)).setText("AUR");
        // With name and code filled, the next check is the address list, which is still empty.
        assertEquals("Add at least 1 address", refusal(company));
        // Add address with an empty address field raises its own alert instead of adding a blank
        // entry.
        company.findViewById(R.id.add_address_view).performClick();
        assertEquals("Enter address", alert());

        AddContactScreen person = open("2", "0");
        // With every field empty, the first refusal on the person form is the missing company.
        assertEquals("Search & select a company", refusal(person));

        AddContactScreen individual = open("3", "0");
        select(individual.findViewById(R.id.name_title_view), "Mr.");
        ((EditText) individual.findViewById(R.id.first_name_view)).setText("Ravi");
        ((EditText) individual.findViewById(R.id.last_name_view)).setText("Kulkarni");
        // Title and names pass, so the checks move on to the code and then to the phone list.
        assertEquals("Enter code", refusal(individual));
        ((EditText) individual.findViewById(R.id.code_view)).setText("RK03");
        assertEquals("Add at least 1 phone number", refusal(individual));

        assertEquals(contacts, server.store().table("contacts").size());
    }

    /** Opens the form as the add-new sheet or the contacts list does and waits for its lists. */
    private static AddContactScreen open(String type, String contactId) throws Exception {
        // Both extras are strings: contact_type picks the form, and contact_id is "0" for a new
        // contact or the id of one to edit.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddContactScreen.class)
                .putExtra("contact_type", type).putExtra("contact_id", contactId);
        AddContactScreen screen = Robolectric.buildActivity(AddContactScreen.class, intent).setup().get();
        ViewGroup fields = screen.findViewById(R.id.contact_info_container);
        // The info container gains children as the form adds its type's fields; more than four is
        // the sign the form is ready.
        waitFor(() -> fields.getChildCount() > 4 ? true : null);
        return screen;
    }

    /** Waits for the debounced search's suggestion and taps it in the drop-down. */
    private static void pick(AutoCompleteTextView view, String name) throws Exception {
        // Advancing the paused main looper by 300 ms lets the debounced search fire; the wait then
        // needs the first suggestion to be exactly the name, not merely any result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> view.getAdapter().getCount() > 0 && name.equals(view.getAdapter().getItem(0)) ? true : null);
        view.showDropDown();
        // The popup is reached through AutoCompleteTextView's private mPopup field, and the click
        // goes through its list so the view's item-click handling runs as on a tap.
        ListPopupWindow popup = ReflectionHelpers.getField(view, "mPopup");
        ListView list = popup.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /** Taps Save and gives back the alert it raised; nothing may be sent. */
    private static String refusal(AddContactScreen screen) throws Exception {
        screen.findViewById(R.id.saveButton).performClick();
        // A refusal must leave the activity open; finishing would mean the save went ahead.
        assertFalse(screen.isFinishing());
        return alert();
    }

    private static String alert() {
        // Takes the latest dialog Robolectric recorded, requires it to be a showing AlertDialog,
        // and dismisses it so the next refusal's dialog is the one found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        dialog.dismiss();
        return message.getText().toString();
    }

    /**
     * Linear search for the first contact whose field, read as a string, equals value; rows
     * without the field are skipped.
     */
    private static JsonObject contact(FirmServer server, String key, String value) {
        for (JsonObject c : server.store().table("contacts")) {
            if (c.has(key) && value.equals(c.get(key).getAsString())) return c;
        }
        // assertNotNull on null always fails, reporting the key and value that matched nothing, so
        // the return below is never reached.
        assertNotNull(key + " " + value, null);
        return null;
    }
}
