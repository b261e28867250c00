/*
 * Hosts DashboardFragment as its own screen. At creation it reads the stored default-screen value:
 * one value gets the navigation drawer, any other gets an Up arrow that finishes with a fade. The
 * fragment is added only on first creation. Drawer items open other screens or dialogs and then
 * close the drawer. Choosing a new default screen starts a fresh task rooted at that screen.
 */
package bradafen.lawyerpro.dashboard.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.LeaveApprovalActivity;
import bradafen.lawyerpro.MainActivity;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.adapters.DefaultScreenDialog;
import bradafen.lawyerpro.attendance.geofencing.GeoFencingActivity;
import bradafen.lawyerpro.calendar.ui.CalendarActivity;
import bradafen.lawyerpro.landing.fragments.DashboardFragment;
import bradafen.lawyerpro.outofoffice.ui.OutOfOfficeLandingScreen;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

/**
 * The Dashboard tab's contents (DashboardFragment) as a screen of its own, the way CalendarActivity
 * is the Calendar tab's: with the drawer when the dashboard is the default screen, else with an Up
 * arrow that finishes.
 */
public class DashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        DefaultScreenDialog.DefaultScreenListener {

    private SharedPreferences mSharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mSharedPrefs = AppController.getInstance().getPrefsManager();
        // With no stored value, the fallback is the value onSetDefaultScreen maps to
        // CalendarActivity, so by default this screen gets the Up arrow.
        String defaultScreen = mSharedPrefs.getString("Y2VsZWFndWU", "DovLzE5Mi4xNjguMT2");

        // The drawer is set up only when the stored value is the one onSetDefaultScreen maps to
        // DashboardActivity.
        if (defaultScreen.equals("DovLzE5Mi4xNjguMT1")) {
            setDrawerStuff(toolbar);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // On re-creation the fragment manager restores the fragment already added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.dashboard_container, new DashboardFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Called right after finish, so the closing fades instead of using the default
            // animation.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setDrawerStuff(Toolbar toolbar) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Menu menu = navigationView.getMenu();
        // This screen's own entry is hidden; the calendar entry only without calendar access.
        menu.findItem(R.id.nav_dashboard).setVisible(false);
        // The flag defaults to false, so a missing key hides the calendar entry.
        if (!mSharedPrefs.getBoolean("LzE5Mi4xNjgu1", false)) {
            menu.findItem(R.id.nav_calendar).setVisible(false);
        }

        // Fills the drawer header from the same preferences.
        UtilsAndConstants.showUserInDrawerHeader(navigationView, mSharedPrefs);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_activities:
                startActivity(new Intent(this, MainActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.nav_calendar:
                startActivity(new Intent(this, CalendarActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.nav_leave_approval:
                startActivity(new Intent(this, LeaveApprovalActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.nav_out_of_office:
                startActivity(new Intent(this, OutOfOfficeLandingScreen.class));
                break;
            case R.id.nav_attendance:
                startActivity(new Intent(this, GeoFencingActivity.class));
                break;
            case R.id.nav_default_screen:
                // The dialog calls back onSetDefaultScreen through the DefaultScreenListener this
                // activity implements.
                new DefaultScreenDialog().show(getSupportFragmentManager(), "default_screen");
                break;
            case R.id.nav_feedback:
                UtilsAndConstants.sendFeedback(this, "");
                break;
            case R.id.nav_about:
                new CalendarActivity.AboutUsDialog().show(getSupportFragmentManager(), "about_dialog");
                break;
            case R.id.nav_logout:
                UtilsAndConstants.showLogoutFromAppDialog(this);
                break;
            default:
                break;
        }

        // Runs for every item, including the default case, and returning true marks the item as
        // handled.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press before the activity does.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSetDefaultScreen(String defaultScreen) {
        // As in CalendarActivity: the chosen screen starts alone and applies the setting itself.
        Intent intent;
        // Compares against the same stored values onCreate reads. Any other value opens
        // MainActivity.
        if (defaultScreen.equals("DovLzE5Mi4xNjguMT2")) {
            intent = new Intent(this, CalendarActivity.class);
        } else if (defaultScreen.equals("DovLzE5Mi4xNjguMT1")) {
            intent = new Intent(this, DashboardActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        // Clears the current task, this activity included, so the chosen screen starts as the only
        // one and Back leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
