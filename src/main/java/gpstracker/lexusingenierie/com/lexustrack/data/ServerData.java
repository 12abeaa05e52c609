/*
 * Holds the settings one server reply yields, all as strings: a JSON format value, a time
 * difference, a server name, a success flag, an endpoint and an IP address. Each field has a plain
 * setter and getter with no parsing, so a caller must turn timeDiff or success into a number or
 * flag itself. Serializable lets an instance be stored whole.
 */
package gpstracker.lexusingenierie.com.lexustrack.data;

import java.io.Serializable;

public class ServerData implements Serializable {

    private String JSONFormat;
    private String timeDiff;
    private String serverName;
    private String success;
    private String endPoint;
    private String IP;

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getSuccess() {
        return success;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setTimeDiff(String timeDiff) {
        this.timeDiff = timeDiff;
    }

    public String getTimeDiff() {
        return timeDiff;
    }

    public void setJSONFormat(String JSONFormat) {
        this.JSONFormat = JSONFormat;
    }

    public String getJSONFormat() {
        return JSONFormat;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getIP() {
        return IP;
    }
}
