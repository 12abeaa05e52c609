/*
 * Supplies the pages of a tabbed report view: page 0 is a ConsuptionReportFragment, page 1 a
 * MaintenanceReportFragment, and any other position a ConsuptionReportFragment again. Every page
 * gets a new Bundle holding the user under "userInfo". The page count is whatever the caller
 * passes, so a count of 3 gives a third consumption page.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import gpstracker.lexusingenierie.com.lexustrack.ConsuptionReportFragment;
import gpstracker.lexusingenierie.com.lexustrack.MaintenanceReportFragment;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

public class FragmentAdapter extends FragmentStatePagerAdapter {
    /**
     * Returned unchanged by getCount; nothing checks it against the two distinct pages.
     */
    int mNumOfTabs = 0;
    private final UserData m_user;

    public FragmentAdapter(FragmentManager fm, int numOfTabs, UserData m_user) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
        this.m_user = m_user;
    }



    @Override
    public int getCount() {
        return this.mNumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        // getItem is called to instantiate the fragment for the given page.
        Bundle args = new Bundle();
        // A new Bundle for each call keeps pages from sharing arguments.
        args.putSerializable("userInfo", m_user);
        ConsuptionReportFragment consuptionReportFragment;
        MaintenanceReportFragment maintenanceReportFragment;
        switch(position){
            case 0:
                consuptionReportFragment = new ConsuptionReportFragment();
                consuptionReportFragment.setArguments(args);
                return consuptionReportFragment;
            case 1:
                maintenanceReportFragment = new MaintenanceReportFragment();
                maintenanceReportFragment.setArguments(args);
                return maintenanceReportFragment;
            // Positions past 1 fall back to the consumption report.
            default:
                consuptionReportFragment = new ConsuptionReportFragment();
                consuptionReportFragment.setArguments(args);
                return consuptionReportFragment;
        }

    }
}
