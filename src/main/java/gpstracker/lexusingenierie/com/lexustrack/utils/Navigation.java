/*
 * Fills the logged-in label in the navigation drawer header from the user data.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.lexustrack.R;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

public class Navigation {

    public static void setGeneralsNav(NavigationView navigationView,UserData m_user) {
        View header = navigationView.getHeaderView(0);
        TextView tv = header.findViewById(R.id.logged_in_as);
        String txt = m_user.getAccount();
        // The label is the account alone, or username@account when the username is not empty. For
        // example, "u" and "a" give "u@a".
        if(!"".equals(m_user.getUsername()))
            txt= m_user.getUsername() + "@" + m_user.getAccount();
        tv.setText(txt);
    }
}
