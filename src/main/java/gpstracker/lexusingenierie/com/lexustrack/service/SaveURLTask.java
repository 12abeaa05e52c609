/*
 * Runs a single HTTP GET on args[0] through ServiceUtil off the main thread; onPostExecute ignores
 * the returned response.
 */
package gpstracker.lexusingenierie.com.lexustrack.service;

import android.os.AsyncTask;

import gpstracker.lexusingenierie.com.lexustrack.utils.ServiceUtil;

public class SaveURLTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... args) {
        return ServiceUtil.GET(args[0]);
    }

    @Override
    protected void onPostExecute(String msg) {

    }

    protected void onCancelled() {
    }
}
