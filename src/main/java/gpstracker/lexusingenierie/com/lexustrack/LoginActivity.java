/*
 * Signs a user in through two chained background requests. attemptLogin checks the fields and
 * calls the global server. AuthTask then stores that answer and the credentials in the default
 * preferences and calls the account's own server. UserLoginTask turns the reply into a UserData
 * for HomeActivity. Both tasks report any failure with the same toast. onCreate reads the stored
 * keys again, so a user whose credentials are still saved is signed in without touching the
 * button.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ParseData;
import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Sign-in screen: checks the credentials against the global server, keeps its answer as
 * SERVER_INFO, then loads the account's vehicles and opens HomeActivity with them.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Default preferences shared with the other screens; this class reads and writes the keys
     * Account, Username, Password and SERVER_INFO.
     */
    private SharedPreferences sharedpreferences;
    private EditText m_accountEdit;
    private EditText m_userEdit;
    private EditText m_passwordEdit;
    private Button m_signInBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
        m_accountEdit = findViewById(R.id.account);
        m_userEdit = findViewById(R.id.username);
        m_passwordEdit = findViewById(R.id.password);
        m_signInBtn = findViewById(R.id.sign_in_button);

        m_signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        // Logout clears these keys, so credentials still stored mean the user stays signed in
        String account = sharedpreferences.getString("Account", "");
        String password = sharedpreferences.getString("Password", "");
        // Username is not part of the check: it may be empty here, just as attemptLogin lets an
        // empty username through.
        if (!account.isEmpty() && !password.isEmpty()) {
            m_accountEdit.setText(account);
            m_userEdit.setText(sharedpreferences.getString("Username", ""));
            m_passwordEdit.setText(password);
            // Automatic sign-in goes through the same path as the button, so the stored values are
            // validated and sent to the server again.
            attemptLogin();
        }
    }

    /**
     * Only account and password are required; the first empty one gets an error mark and no
     * request is sent. The user name is passed along even when empty.
     */
    private void attemptLogin() {
        String account = m_accountEdit.getText().toString();
        String user = m_userEdit.getText().toString();
        String password = m_passwordEdit.getText().toString();
        if (account.isEmpty()) {
            m_accountEdit.setError(getString(R.string.login_error_required));
            return;
        }
        if (password.isEmpty()) {
            m_passwordEdit.setError(getString(R.string.login_error_required));
            return;
        }
        String url = ServiceUtil.getGlobalServer(sharedpreferences) + "&a=" + ServiceUtil.encode(account) + "&u=" + ServiceUtil.encode(user) + "&p=" + ServiceUtil.encode(password);
        // The thread-pool executor lets this request run beside other AsyncTasks instead of
        // waiting behind them on the default serial executor.
        new AuthTask(account, user, password).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    private void showFailure() {
        Toast.makeText(LoginActivity.this, R.string.login_error_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the global server for the account's server; its answer is kept as SERVER_INFO.
     */
    public class AuthTask extends AsyncTask<String, Void, String> {
        /**
         * Credentials are carried along so they are stored only after the global server accepts
         * them.
         */
        private final String mAccount;
        private final String mUsername;
        private final String mPassword;

        AuthTask(String account, String username, String password) {
            mAccount = account;
            mUsername = username;
            mPassword = password;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; the raw response text goes unchanged to onPostExecute.
            return ServiceUtil.GET(params[0]);
        }

        @Override
        protected void onPostExecute(final String result) {
            // Anything but a success value of exactly "true" is a failure, and then nothing is
            // stored, so credentials saved by an earlier sign-in stay as they were.
            if (!"true".equals(new ParseData().parseServerData(result).getSuccess())) {
                showFailure();
                return;
            }
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("SERVER_INFO", result);
            editor.putString("Account", mAccount);
            editor.putString("Username", mUsername);
            editor.putString("Password", mPassword);
            // commit writes synchronously, so SERVER_INFO is already stored when getServerURL is
            // handed these preferences on the next line.
            editor.commit();
            String url = ServiceUtil.getServerURL(sharedpreferences) + "&a=" + ServiceUtil.encode(mAccount) + "&u=" + ServiceUtil.encode(mUsername) + "&p=" + ServiceUtil.encode(mPassword) + "&g=all&l=1";
            // Only username and password go on; the account name and description come from the
            // server's reply.
            new UserLoginTask(mUsername, mPassword).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
    }

    /**
     * Loads the account's vehicles from the events service and opens HomeActivity with them.
     */
    public class UserLoginTask extends AsyncTask<String, Void, String> {
        private final String mUsername;
        private final String mPassword;

        UserLoginTask(String username, String password) {
            mUsername = username;
            mPassword = password;
        }

        @Override
        protected String doInBackground(String... params) {
            return ServiceUtil.GET(params[0]);
        }

        @Override
        protected void onPostExecute(final String result) {
            ParseData p = new ParseData();
            try {
                // A null or non-JSON result throws here and ends in the catch below with the same
                // failure toast.
                JSONObject json = new JSONObject(result);
                // A reply that parses but carries an Error item is still a rejected sign-in.
                if (p.getItemFromString(json, "Error") != null) {
                    showFailure();
                    return;
                }
                String account = p.getItemFromString(json, "Account");
                String accountDesc = p.getItemFromString(json, "Account_desc");
                String timezone = p.getItemFromString(json, "TimeZone");
                // The parser returns the vehicles in a LinkedHashMap, which keeps their insertion
                // order.
                LinkedHashMap<String, DeviceData> devices = p.parseData(json, false);
                UserData user = new UserData(account, accountDesc, timezone, mUsername, mPassword, devices);
                Intent home = new Intent(LoginActivity.this, HomeActivity.class);
                // The other screens read this back with getSerializableExtra under the same
                // userInfo key.
                home.putExtra("userInfo", user);
                startActivity(home);
                // finish drops the sign-in screen, so Back from HomeActivity does not return to
                // it.
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                showFailure();
            }
        }
    }
}
