/*
 * Builds a screen with a navigation drawer and two tabs whose pages come from a
 * FragmentTurnOffAdapter, which is given the user passed in the "userInfo" intent extra. An
 * optional "STATE" extra of "LATE" opens the second tab instead of the first. The tab bar and the
 * ViewPager are linked both ways: swiping moves the tab, and tapping a tab moves the pager. Drawer
 * items start other screens and hand the same user object on to them. Logout blanks the stored
 * login values in the default SharedPreferences and returns to the login screen in a fresh task.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.DeviceCustomAdapter;
import gpstracker.lexusingenierie.com.lexustrack.utils.FragmentTurnOffAdapter;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;

import java.util.ArrayList;

public class TurnONOFFActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    ListView deviceList;
    ArrayList<DeviceData> devArray = null;
    DeviceCustomAdapter devAdapter;
    /**
     * Read from the "userInfo" extra in onCreate and handed unchanged to the fragment adapter, the
     * drawer permission setup and every screen started from the drawer; it stays null if the extra
     * is absent.
     */
    private  UserData m_user=null;
    private DeviceData m_selectedDev = null;
    private SharedPreferences sharedpreferences;
    private static final String KSTR_ADMIN_PHONE = "00000000000000";
/**
 * Chooses the starting tab: it stays "ALL" unless a "STATE" extra replaces it, and only the value
 * "LATE" changes which page opens.
 */
private String mstrShowVehicles = "ALL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turn_onoff);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.iconmenu);
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle is registered as the drawer listener so the toolbar icon follows the drawer,
        // and syncState then aligns the icon with the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list lets the menu icons keep their own colours instead of the default tint.
        navigationView.setItemIconTintList(null);

        try {
            // Kept in a field so the logout branch of onNavigationItemSelected can clear the same
            // default preferences file.
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
           m_user = (UserData)getIntent().getSerializableExtra("userInfo");

            // The cast expects a String; any exception inside this try skips the remaining setup
            // steps of the block but does not stop the activity from starting.
            String state = (String) getIntent().getSerializableExtra("STATE");
            if(state!=null)
                mstrShowVehicles=state;

            final TabLayout tabLayout = findViewById(R.id.tab_layout) ;
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.allv)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.vLate)));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            final ViewPager viewPager=findViewById(R.id.view_pager);
            // The page count is taken from the two tabs just added, so page 0 matches the first
            // tab label and page 1 the second.
            final PagerAdapter adapter=new FragmentTurnOffAdapter(getSupportFragmentManager(),tabLayout.getTabCount(), m_user);
            viewPager.setAdapter(adapter);
            // This listener moves the tab indicator when the user swipes; onTabSelected below
            // handles the opposite direction.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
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

            // Open directly on the second tab when late vehicles were requested
            if(mstrShowVehicles!=null && mstrShowVehicles.equals("LATE"))
            {
                // Index 1 is the second tab added above, so a "LATE" state opens on that page
                // instead of page 0.
                viewPager.setCurrentItem(1);
            }
            getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_turn_onoff));
            getSupportActionBar().setSubtitle(m_selectedDev.getDevName());

        }  catch (Exception ex){
            // Errors are only logged, and the drawer menu setup that follows still runs
            // afterwards.
            ex.printStackTrace();
        }

        //Permmision Menu
        Navigation.setGeneralsNav(navigationView,m_user);

    }

    // Close the drawer first if it is open
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            // No menu resource is inflated, so the action bar shows no option items even though
            // true is returned.
            return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without starting anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        try {
            // Every branch below passes the user under the same "userInfo" key that onCreate
            // reads, so the next screen receives the same user.
            if (id == R.id.home) {
                 Intent intent = new Intent(TurnONOFFActivity.this, HomeActivity.class);
                 intent.putExtra("userInfo", m_user);
                    startActivity(intent);
            }  else if (id == R.id.last_pos) {
                Intent intent = new Intent(TurnONOFFActivity.this, LastPosListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.history) {
                Intent intent = new Intent(TurnONOFFActivity.this, HistoryListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.car_group) {
                Intent intent = new Intent(TurnONOFFActivity.this, GroupCarMapActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.repport) {
                Intent intent = new Intent(TurnONOFFActivity.this, MainReportListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.alarm) {
                Intent intent = new Intent(TurnONOFFActivity.this, AlarmListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.turn_off_on) {
                // Starts a new instance of this same screen without a "STATE" extra, so that
                // instance opens on the first tab.
                Intent intent = new Intent(TurnONOFFActivity.this, TurnONOFFActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.nav_radar) {
                Intent intent = new Intent(TurnONOFFActivity.this, RadarAcivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.nav_maintenance) {
                Intent intent = new Intent(TurnONOFFActivity.this, MaintenanceActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }
            else if (id == R.id.nav_share) {
                Intent intent = new Intent(TurnONOFFActivity.this, MainNotificationActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }
          else if (id == R.id.abonement) {

                Intent intent = new Intent(TurnONOFFActivity.this, AbonnementActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            }else if (id == R.id.contact) {

                Intent intent = new Intent(TurnONOFFActivity.this, ContactActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.logout) {
                // Logout overwrites the account, username, password and server entries with empty
                // strings; commit writes them synchronously before the login screen starts.
                if (sharedpreferences != null) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");

                    editor.putString("SERVER_INFO", "");
                    editor.commit();
                }
                // NEW_TASK with CLEAR_TASK removes the existing screens, so pressing back from the
                // login screen cannot return to this one.
                startActivity(new Intent(TurnONOFFActivity.this,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }  catch (Exception ex){
            ex.printStackTrace();
        }
        // The drawer is closed for every item, including after a caught exception, and returning
        // true shows the item as selected.
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
