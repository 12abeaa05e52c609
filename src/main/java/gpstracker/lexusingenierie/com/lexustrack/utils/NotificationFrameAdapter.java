/*
 * A pager adapter that builds the tabs of the notification screen on demand. Page 0 is a
 * NotificationFragment and page 1 is a NotificationMaintenanceFragment. Any other position falls
 * back to a NotificationFragment.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import gpstracker.lexusingenierie.com.lexustrack.NotificationFragment;
import gpstracker.lexusingenierie.com.lexustrack.NotificationMaintenanceFragment;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

public class NotificationFrameAdapter extends FragmentStatePagerAdapter {
    /**
     * The page count reported to the pager, fixed when the adapter is constructed.
     */
    int mNumOfTabs;

    private final UserData m_user;
    public NotificationFrameAdapter(FragmentManager fm, int numOfTabs, UserData user) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
        this.m_user = user;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Each call builds a new Bundle that carries the user under "userInfo", so every fragment
        // reads the same user from its arguments.
        Bundle args = new Bundle();
        args.putSerializable("userInfo",m_user);
         switch (position) {
            case 0:
                fragment = new NotificationFragment();
                fragment.setArguments(args);
                return fragment;
            case 1:
                fragment = new NotificationMaintenanceFragment();
                fragment.setArguments(args);
                return fragment;
 
               // Positions above 1 but below getCount reuse the first tab's fragment type.
               default:
                fragment = new NotificationFragment();
                fragment.setArguments(args);
                return fragment;
        }
    }
}
