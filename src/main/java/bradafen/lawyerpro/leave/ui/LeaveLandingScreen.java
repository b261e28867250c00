/*
 * Shows the leave screens as two swipeable tabs under a toolbar with an up arrow and an add
 * action. onCreate installs the toolbar first, then gives the ViewPager its adapter, then links
 * the TabLayout, which reads the tab labels from getPageTitle. The add action hands the new-leave
 * screen to the live MyLeavesFragment, so the list tab rather than the activity gets the result.
 */
package bradafen.lawyerpro.leave.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import bradafen.lawyerpro.R;

/**
 * Leaves: the user's own leaves (MyLeavesFragment) and the leave requests to approve
 * (LeaveApprovalFragment) in two pager tabs. Applying for a leave starts here, from the add action.
 */
public class LeaveLandingScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_landing);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because setSupportActionBar was just called with
        // the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_leaves);

        ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Must follow setAdapter, since the tabs are built from the adapter's count and titles at
        // this call.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_new_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow just closes this screen and returns to the one below it.
                finish();
                return true;

            case R.id.action_add:
                // Started from the "my leaves" fragment (the pager keeps both tabs alive), so that
                // its onActivityResult reloads the list after a save. No extras: add mode.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof MyLeavesFragment) {
                        fragment.startActivityForResult(new Intent(this, AddEditLeaveScreen.class),
                                MyLeavesFragment.REQUEST_CODE);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position,
            // so each tab is created once per fragment manager. Any position other than 0 gives
            // the approvals tab.
            if (position == 0)
                return new MyLeavesFragment();
            else
                return new LeaveApprovalFragment();
        }

        @Override
        public int getCount() {
            // Fixed at two tabs, so positions are only 0 and 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "MY LEAVES";
                case 1:
                    return "APPROVALS";
            }
            // Not reached while getCount is 2.
            return null;
        }
    }
}
