package gpstracker.lexusingenierie.com.lexustrack;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

public class CanbusActivity extends AppCompatActivity {
    private UserData m_user = null;
    private DeviceData m_selectedDevice = null;
    private long m_lngFrom = 0;
    private long m_lngTo = 0;
    private ProgressDialog m_progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canbus);

        try {
            m_user = (UserData) getIntent().getSerializableExtra("userInfo");
            m_selectedDevice = (DeviceData) getIntent().getSerializableExtra("selectedDev");
            m_lngFrom = (Long) getIntent().getSerializableExtra("from");
            m_lngTo = (Long) getIntent().getSerializableExtra("to");

            ///////////////PROGRESS DIALOG
            setProgressBarIndeterminateVisibility(true);
            // no page is loaded (onPageFinished never comes), so back must be able to close the dialog
            m_progressDialog = ProgressDialog.show(this, getString(R.string.data_loading), getString(R.string.please_wait), false, true);
        }catch (Exception e){
        }
        getSupportActionBar().setTitle(getString(R.string.canbusRepport));
        getSupportActionBar().setSubtitle(m_selectedDevice.getDevName());
        CookieManager.getInstance().setAcceptCookie(false);
        WebView webview = findViewById(R.id.webviewcanbus);
        WebSettings webSettings = webview.getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);

        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                setProgressBarIndeterminateVisibility(false);
                m_progressDialog.dismiss();


            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.canbus, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        try{
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_back) {
            onBackPressed();
        }
        }catch(Exception e){
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }
}
