/*
 * Shows a two-tab report screen, consumption then maintenance, inside the app's navigation drawer.
 * onCreate takes the user from the launching intent, adds both tabs, and hands the tab count and
 * user to FragmentAdapter, which backs the ViewPager. A page-change listener moves the tab
 * indicator when the user swipes, and a tab listener moves the pager when a tab is tapped. Drawer
 * items start other screens with the user; logout blanks the stored login keys before opening the
 * login screen.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.FragmentAdapter;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;

public class GlobalReportActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private SharedPreferences sharedpreferences = null;
    /**
     * Read from the "userInfo" extra; it stays null if the extra is absent and is passed on as it
     * is to the adapter, the nav menu and every screen started from the drawer.
     */
    private UserData m_user = null;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_report);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        try {
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
            m_user = ((UserData) getIntent().getSerializableExtra("userInfo"));

        }catch (Exception e){
            e.printStackTrace();
        }

        //----------------------Tab layout------------------------------------

        //Initializing the tablayout
        tabLayout = findViewById(R.id.tab_layout);

        //Adding the tabs using addTab() method
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.consumption)));
        // Tab positions map one to one onto pager positions through the listeners below, so
        // position 0 is consumption and 1 is maintenance. The adapter is built after both tabs
        // exist, so it receives a count of 2.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.maintenance)));

        // With fill gravity the two tabs share the bar's width equally.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        //Initializing viewPager
        viewPager = findViewById(R.id.view_pager);

        //Creating our pager adapter
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), m_user);

        //Adding adapter to pager
        viewPager.setAdapter(adapter);

        //Adding onTabSelectedListener to swipe views
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Together with the page-change listener above, this keeps tabs and pager in step both
        // ways; reselecting the current tab does nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //--------------------------------------------------------------------

        //Nav menu
        Navigation.setGeneralsNav(navigationView, m_user);

        //set the title in the action bar
        getSupportActionBar().setTitle(getString(R.string.globalRepport));



    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * action_settings is consumed with true and does nothing else; every other item is left to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        // Each branch starts its screen with the current user under "userInfo", leaving this
        // activity on the back stack.
        if (id == R.id.home) {
            Intent i = new Intent(GlobalReportActivity.this, HomeActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        } else if (id == R.id.last_pos) {
            Intent i = new Intent(GlobalReportActivity.this, LastPosListActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        } else if (id == R.id.history) {
            Intent i = new Intent(GlobalReportActivity.this, HistoryListActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        } else if (id == R.id.car_group) {
            Intent i = new Intent(GlobalReportActivity.this, GroupCarMapActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        } else if (id == R.id.repport) {
            Intent i = new Intent(GlobalReportActivity.this, MainReportListActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        } else if (id == R.id.alarm) {
            Intent i = new Intent(GlobalReportActivity.this, AlarmListActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        } else if (id == R.id.turn_off_on) {
            Intent i = new Intent(GlobalReportActivity.this, TurnONOFFActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        }else if (id == R.id.abonement) {
            Intent i = new Intent(GlobalReportActivity.this, AbonnementActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        }else if (id == R.id.contact) {
            Intent i = new Intent(GlobalReportActivity.this, ContactActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        }else if (id == R.id.nav_radar) {
            Intent i = new Intent(GlobalReportActivity.this, RadarAcivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        }else if (id == R.id.nav_maintenance) {
            Intent i = new Intent(GlobalReportActivity.this, MaintenanceActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        }else if (id == R.id.nav_share) {
            Intent i = new Intent(GlobalReportActivity.this, MainNotificationActivity.class);
            i.putExtra("userInfo", m_user);

            startActivity(i);
        }else if (id == R.id.logout) {
            // The four login keys are blanked with commit, which writes at once; NEW_TASK with
            // CLEAR_TASK empties the back stack so Back cannot return to this screen.
            if (sharedpreferences != null) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("Account", "");
                editor.putString("Username", "");
                editor.putString("Password", "");
                editor.putString("SERVER_INFO", "");
                editor.commit();
            }
            Intent in = new Intent(GlobalReportActivity.this,
                    LoginActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(in);
        }

        // The drawer closes and true is returned for any item, including those with no branch
        // above.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so this activity adds no items of its own to the
        // options menu.
        return true;
    }
}
