/*
 * Shows the attendance screen, which has only a toolbar with its title and an Up arrow that closes
 * it.
 */
package bradafen.lawyerpro.attendance.geofencing;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import bradafen.lawyerpro.R;

/**
 * The screen of the drawer's "Attendance" item: it shows only its title and an Up arrow that
 * finishes.
 */
public class GeoFencingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geo_fencing);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar just ran, so the action bar exists here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_attendance);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this activity and returns to whatever screen started it, instead of
            // navigating to a parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
