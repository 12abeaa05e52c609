package gpstracker.lexusingenierie.com.lexustrack.data;

import java.io.Serializable;

/**
 * The driver of a vehicle as the server's driver answer gives it: name, phone and picture URL,
 * kept as strings.
 */
public class DriverData implements Serializable{

    private String driverName;
    private String driverPhone;
    private String driverPicture;

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPicture(String driverPicture) {
        this.driverPicture = driverPicture;
    }

    public String getDriverPicture() {
        return driverPicture;
    }
}
