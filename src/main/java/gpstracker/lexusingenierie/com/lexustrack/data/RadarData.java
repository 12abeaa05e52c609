/*
 * Holds one radar entry as five strings: an identifier, a name, latitude, longitude and speed.
 * Each is set and read through a plain accessor with no parsing or checks, so coordinates and
 * speed stay text that callers must convert themselves. Implementing Serializable lets an instance
 * be written out whole.
 */
package gpstracker.lexusingenierie.com.lexustrack.data;

import java.io.Serializable;

public class RadarData implements Serializable{

    private String radarID;
    private String radarName;
    private String radarLat;
    private String radarLon;
    private  String radarSpeed;

    public void setRadarID(String radarID) {
        this.radarID = radarID;
    }

    public String getRadarID() {
        return radarID;
    }

    public void setRadarName(String radarName) {
        this.radarName = radarName;
    }

    public String getRadarName() {
        return radarName;
    }

    public void setRadarLat(String radarLat) {
        this.radarLat = radarLat;
    }

    public String getRadarLat() {
        return radarLat;
    }

    public void setRadarLon(String radarLon) {
        this.radarLon = radarLon;
    }

    public String getRadarLon() {
        return radarLon;
    }

    public void setRadarSpeed(String radarSpeed) {
        this.radarSpeed = radarSpeed;
    }

    public String getRadarSpeed() {
        return radarSpeed;
    }
}
