/*
 * Holds an account's details: account name and description, timezone, username, password and a map
 * of devices keyed by string. Every field except the device map is fixed at construction, and
 * setDevList replaces the map. The map is stored and returned as the same reference, so changes a
 * caller makes through getDevList show up in this object, and LinkedHashMap keeps the devices in
 * insertion order.
 */
package gpstracker.lexusingenierie.com.lexustrack.data;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class UserData implements Serializable {
// ///////// Stockage des informations utiles /////////////////
    private String m_account;
    private String m_accountDesc;
    private String m_timezone;
    private String m_username;
    private String m_password;
    private LinkedHashMap<String, DeviceData> m_arrDevList;

    /**
     * Keeps the given map itself, with no copy and no null check, so a null map is stored and
     * later returned by getDevList as null.
     */
    public UserData(String m_account, String m_accountDesc,String m_timezone,
                    String m_username, String m_password,LinkedHashMap<String, DeviceData> m_arrDevList) {
        this.m_account = m_account;
        this.m_accountDesc = m_accountDesc;
        this.m_timezone = m_timezone;
        this.m_username = m_username;
        this.m_password = m_password;
        this.m_arrDevList = m_arrDevList;

    }

    public String getAccount(){
        return this.m_account;
    }

    public String getAccountDesc(){
        return this.m_accountDesc;
    }

    public String getTimezone(){
        return this.m_timezone;
    }

    public String getUsername(){
        return this.m_username;
    }

    public String getPassword(){
        return this.m_password;
    }

    public LinkedHashMap<String, DeviceData> getDevList(){
        return this.m_arrDevList;
    }

    public void setDevList(LinkedHashMap<String, DeviceData> value){
        this.m_arrDevList=value;
    }

}
