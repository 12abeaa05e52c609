package gpstracker.lexusingenierie.com.lexustrack;

import android.support.v4.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class MaintenanceReportFragment extends Fragment {


    public MaintenanceReportFragment() {
        // Required empty public constructor
    }


}
