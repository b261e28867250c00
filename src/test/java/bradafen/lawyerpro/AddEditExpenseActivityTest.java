/*
 * Saves a new expense with a receipt through AddEditExpenseActivity and checks both the server's
 * activities table and today's list. The matter arrives as a TimeCaseEntry extra, the receipt
 * comes back through a simulated image-picker result, and the save is awaited by the activity
 * finishing. The activity and todaysActivities helpers are shared with
 * AddEditTimeSheetActivityTest.
 */
package bradafen.lawyerpro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import bradafen.lawyerpro.utilities.TimeCaseEntry;
import firmserver.FirmServer;

import static bradafen.lawyerpro.AddEditTimeSheetActivityTest.activity;
import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.AddEditTimeSheetActivityTest.todaysActivities;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddEditExpenseActivityTest {

    @Test
    public void aNewExpenseWithReceiptIsSavedAndListed() throws Exception {
        FirmServer server = signedIn();
        TimeCaseEntry entry = new TimeCaseEntry();
        entry.setMatterId(1);
        entry.setMatterName("Orion v. State Bank - Recovery Suit");
        entry.setContactName("Orion Industries");
        AddEditExpenseActivity screen = Robolectric.buildActivity(AddEditExpenseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddEditExpenseActivity.class).putExtra("time_case", entry))
                .setup().get();

        Spinner categories = screen.findViewById(R.id.expense_category_spinner);
        // Position 2 shows Travel, and the saved row carries CategoryId 2.
        categories.setSelection(2);
        assertEquals("Travel", categories.getSelectedItem());
        ((EditText) screen.findViewById(R.id.amount)).setText("750");
        ((EditText) screen.findViewById(R.id.note)).setText("Taxi to the High Court");

        // The receipt comes back from the image picker.
        screen.findViewById(R.id.attach_receipt).performClick();
        // The picker is started for a result through a chooser; the inner intent, wrapped as
        // EXTRA_INTENT, asks for images of any type.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // A real 20 by 10 PNG in the cache dir gives the screen a file it can read, and the result
        // hands back its file Uri.
        File photo = new File(screen.getCacheDir(), "taxi.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        shadowOf(screen).clickMenuItem(R.id.action_save);
        waitFor(() -> screen.isFinishing() ? true : null);

        JsonObject saved = activity(server, "Taxi to the High Court");
        assertEquals("Expense", saved.get("ActivityFlag").getAsString());
        assertEquals(2, saved.get("CategoryId").getAsLong());
        assertEquals("750", saved.get("Amount").getAsString());
        // The name is the picked file's name without .png, and the extension sent is .jpg whatever
        // type was picked.
        assertEquals("taxi", saved.get("FileName").getAsString());
        assertEquals(".jpg", saved.get("FileExtension").getAsString());
        assertFalse(saved.get("FileContent").getAsString().isEmpty());

        boolean listed = false;
        for (TimeCaseEntry row : todaysActivities()) {
            // |= keeps any earlier match; a row counts only with the saved ActivityId and the
            // amount as the same text.
            listed |= row.getTimeCaseId() == saved.get("ActivityId").getAsLong() && row.getAmount().equals("750");
        }
        assertTrue(listed);
    }
}
