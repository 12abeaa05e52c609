/*
 * Shows the contact screen with the app's navigation drawer and two ways to reach support. The
 * signed-in user arrives as the "userInfo" extra and is passed on to whichever screen the drawer
 * opens, while logout blanks the stored login and restarts at LoginActivity. onWtspContactEvent
 * opens a WhatsApp chat to a fixed number only when WhatsApp is installed, and onMailContactEvent
 * offers a mail chooser addressed to a fixed mailbox; both put the user's account into the
 * prefilled text or subject.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.Navigation;

public class ContactActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private UserData m_user;
    private String strServer = "-";
    private SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        try {
            // A missing extra leaves m_user null, and a wrong type throws and is printed; either
            // way the contact handlers later fail when they read the account.
            m_user = (UserData) getIntent().getSerializableExtra("userInfo");
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            // Only logout reads these preferences, and it skips clearing them when they are null.
            sharedpreferences = PreferenceManager.getDefaultSharedPreferences(ContactActivity.this);
        }catch (Exception e){
            e.printStackTrace();
        }
        Navigation.setGeneralsNav(navigationView, m_user);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so no options items appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each entry except logout opens its screen with the current user; the contact entry
        // starts another copy of this screen on top.
        try {
            if (id == R.id.home) {
                Intent intent = new Intent(ContactActivity.this, HomeActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.last_pos) {
                Intent intent = new Intent(ContactActivity.this, LastPosListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.history) {
                Intent intent = new Intent(ContactActivity.this, HistoryListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.car_group) {
                Intent intent = new Intent(ContactActivity.this, GroupCarMapActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.repport) {
                Intent intent = new Intent(ContactActivity.this, MainReportListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.alarm) {
                Intent intent = new Intent(ContactActivity.this, AlarmListActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.turn_off_on) {
                Intent intent = new Intent(ContactActivity.this, TurnONOFFActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.nav_radar) {
                Intent intent = new Intent(ContactActivity.this, RadarAcivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.nav_maintenance) {
                Intent intent = new Intent(ContactActivity.this, MaintenanceActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.nav_share) {
                Intent intent = new Intent(ContactActivity.this, MainNotificationActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.abonement) {
                Intent intent = new Intent(ContactActivity.this, AbonnementActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.contact) {
                Intent intent = new Intent(ContactActivity.this, ContactActivity.class);
                intent.putExtra("userInfo", m_user);
                startActivity(intent);
            } else if (id == R.id.logout) {
                // Blanks the four stored login keys with a synchronous commit before the login
                // screen is started with a cleared task, so back cannot return here.
                if (sharedpreferences != null) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Account", "");
                    editor.putString("Username", "");
                    editor.putString("Password", "");
                    editor.putString("SERVER_INFO", "");
                    editor.commit();
                }
                startActivity(new Intent(ContactActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // The drawer closes for every selection, and returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void onWtspContactEvent(View view){
        try{
            // m_user must be set; if it is null, the exception lands in the outer catch and
            // nothing opens.
            String url = "https://api.whatsapp.com/send?phone="+"+10005550100"+"&text=Assistance pour compte : "+m_user.getAccount();
            try {
                PackageManager pm = getApplicationContext().getPackageManager();
                // Throws NameNotFoundException when WhatsApp is not installed, which skips the
                // intent, so the tap only prints a stack trace.
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setType("text/plain");
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void onMailContactEvent(View view){
        String to = "contact@company.example";
        // This handler has no catch around the account read, so m_user must be non-null or the tap
        // throws.
        String subject = "Assistance pour compte : "+m_user.getAccount();
        String message = "";

        // ACTION_SEND with the message/rfc822 type, wrapped in a chooser, lets the user pick an
        // app that handles mail; the body stays empty.
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});

        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, message);

        try {
            // If no activity can take the intent, the exception is swallowed and nothing is shown.
            startActivity(Intent.createChooser(email, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
        }
    }
}
