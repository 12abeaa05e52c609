/*
 * Defines a support-library fragment that adds no view, state or behavior of its own.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.support.v4.app.Fragment;

public class ConsuptionReportFragment extends Fragment {


    public ConsuptionReportFragment() {
        // Required empty public constructor
    }

}
