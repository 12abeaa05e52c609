/*
 * Supplies pager pages that are all TurnOffFragmentFiltred instances, each given a new Bundle with
 * the user under "userInfo". Only page 1 also gets "STATE" set to "LATE"; page 0 and any other
 * position get the user alone. The page count is whatever the caller passes.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import gpstracker.lexusingenierie.com.lexustrack.TurnOffFragmentFiltred;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

public class FragmentTurnOffAdapter extends FragmentStatePagerAdapter {

    /**
     * Returned unchanged by getCount.
     */
    int mNumOfTabs = 0;
    private final UserData m_user;

    public FragmentTurnOffAdapter(FragmentManager fm, int numOfTabs, UserData m_user) {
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
        // Built fresh per call, so the STATE key added for page 1 never reaches other pages.
        args.putSerializable("userInfo", m_user);
        TurnOffFragmentFiltred turnOffFragmentFiltred;
        switch(position){
            case 0:
                turnOffFragmentFiltred = new TurnOffFragmentFiltred();
                turnOffFragmentFiltred.setArguments(args);
                return turnOffFragmentFiltred;
            case 1:
                turnOffFragmentFiltred = new TurnOffFragmentFiltred();
                // Set before setArguments so the fragment receives it with the user.
                args.putSerializable("STATE", "LATE");
                turnOffFragmentFiltred.setArguments(args);
                return turnOffFragmentFiltred;
            default:
                turnOffFragmentFiltred = new TurnOffFragmentFiltred();
                turnOffFragmentFiltred.setArguments(args);
                return turnOffFragmentFiltred;
        }

    }
}
