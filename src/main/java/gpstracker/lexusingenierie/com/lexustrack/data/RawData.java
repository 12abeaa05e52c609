/*
 * Carries one device report's raw readings as strings, most keyed by an input number, plus a link
 * to the device that sent them. Values arrive either all at once through the long constructor or
 * one by one through setters after the no-argument constructor. Most getters hand back the stored
 * string unchanged, a few swap a null for "0", and getIgnition picks its source by the device's
 * equipment-type prefix. getio84 and getio87 build on getIgnition, so setThisDev must run before
 * any of these three or the device lookup throws NullPointerException.
 */
package gpstracker.lexusingenierie.com.lexustrack.data;

import java.io.Serializable;

public class RawData implements Serializable {
    private String m_priority;
    private String m_sat;
    /**
     * Public, unlike the fields around it, so code can read or write it directly; getIgnition
     * falls back to it for devices whose type matches none of its prefixes.
     */
    public String m_power;
    private String m_event;
    private String m_io2;
    private String m_io69;
    private String m_io21;
    private String m_io182;
    private String m_io24;
    private String m_io199;
    private String m_io240;
    private String m_io80;
    private String m_io66;
    private String m_io241;
    private String m_io72;
    private String m_ip;
    private String m_io5;

    private String m_ioCOT;


    private String io9;

    /**
     * Device these readings belong to; getIgnition reads its equipment type and ignition status,
     * so it has to be set before that call.
     */
    private DeviceData thisDev;
    /**
     * Returned as the ignition value for devices whose type starts with GATOR; only setGatorPower
     * fills it, so it stays null otherwise.
     */
    private String gatorPower;
    private String gatorOil,gatorOdometer;
    /**
     * When set, getio87 returns this in place of io87 while ignition is not "1".
     */
    private String ioLastOdo;
    /**
     * When set, getio84 returns this in place of io84 while ignition is not "1".
     */
    private String ioFuelLevel;
    private String ioFuelLevel2;
    private String sondeLitrage;
    /**
     * Leaves every field null; values come later through the setters, and setThisDev must be among
     * them before getIgnition is used.
     */
    public RawData(){

    }

    public void setThisDev(DeviceData thisDev) {
        this.thisDev = thisDev;
    }

    public DeviceData getThisDev() {
        return thisDev;
    }

    /**
     * Arguments are positional and ip sits between io199 and io240, not at the end, so a call with
     * swapped strings still compiles and stores values under the wrong inputs. Fields missing from
     * the list, such as the gator values, the fuel and odometer overrides, the io82-style readings
     * and thisDev, stay null.
     */
    public RawData(String priority, String sat, String power, String event, String io2,
                   String io69,String io21, String io182,String io24,
                   String io199,String ip,String io240,String io80,String io66,String io241,String io72,String ioCOT,String io5) {
        this.m_priority=priority;
        this.m_sat=sat;
        this.m_power=power;
        this.m_event=event;
        this.m_io2=io2;
        this.m_io69=io69;
        this.m_io21=io21;
        this.m_io182=io182;
        this.m_io24=io24;
        this.m_io199=io199;
        this.m_io240=io240;
        this.m_io80=io80;
        this.m_io66=io66;
        this.m_io241=io241;
        this.m_io72=io72;
        this.m_ioCOT=ioCOT;
        this.m_io5=io5;
        this.m_ip=ip;


    }

    /**
     * Returns "0" in place of null, as getSat, getEvent, getio21, getio182 and getio199 also do;
     * the other getters return null unchanged.
     */
    public String getPriority(){
        return m_priority!=null?m_priority:"0";
    }

    public String getSat(){return m_sat!=null?m_sat:"0";}

    public String getEvent(){return m_event!=null?m_event:"0";

    }
    /**
     * Tests the equipment-type prefixes in the order GATOR, COBAN, DAKI, RUPTELA and the first
     * match decides; a null type skips all four. GATOR gives gatorPower, COBAN the device's
     * ignition status or "1" when that is null, DAKI always "1", RUPTELA m_io5, and any other type
     * m_power or "0". Example: a type starting with COBAN on a device with no ignition status
     * yields "1".
     */
    public String getIgnition(){
        if(thisDev.getEquipmentType()!=null&&thisDev.getEquipmentType().startsWith("GATOR"))
            return gatorPower;
        if(thisDev.getEquipmentType()!=null&&thisDev.getEquipmentType().startsWith("COBAN"))
            return thisDev.getIgnitionStatus()!=null?thisDev.getIgnitionStatus():"1";
        if(thisDev.getEquipmentType()!=null&&thisDev.getEquipmentType().startsWith("DAKI"))
            return "1";
        if(thisDev.getEquipmentType()!=null&&thisDev.getEquipmentType().startsWith("RUPTELA"))
            return m_io5;
        return m_power!=null?m_power:"0";

    }
    public String getio2(){return m_io2;}
    public String getio69(){return m_io69;}
    public String getio21(){return m_io21!=null?m_io21:"0";}
    public String getio182(){return m_io182!=null?m_io182:"0";}
    public String getio24(){return m_io24;}
    public String getio199(){return m_io199!=null?m_io199:"0";}
    public String getip(){return m_ip;}
    public String getio72(){return m_io72;}
    public String getioCOT(){return m_ioCOT;}
    public String getio240(){return m_io240;}
    public String getio80(){return m_io80;}
    public String getio66(){return m_io66;}
    public String getio241(){return m_io241;}


    public void setio82(String io82) {
        this.io82 = io82;
    }

    public String getio82() {
        return io82;
    }

    public void setio84(String io84) {
        this.io84 = io84;
    }

    public String getio84() {
        // Example: ioFuelLevel "45" with ignition "0" returns "45", while ignition "1" returns
        // io84. A null ignition also counts as not "1", because the constant is the receiver of
        // equals.
        return ioFuelLevel!=null&&!"1".equals(this.getIgnition())?ioFuelLevel:this.io84;
    }

    public String getio89() {
        return io89;
    }

    public void setio89(String io89) {
        this.io89 = io89;
    }

    public void setio85(String io85) {
        this.io85 = io85;
    }

    public String getio85() {
        return io85;
    }

    public String getio87() {
        // Same rule as getio84, with ioLastOdo over io87: the stored io87 is returned only while
        // ignition reads "1" or ioLastOdo is null.
        return ioLastOdo!=null&&!"1".equals(this.getIgnition())?ioLastOdo:this.io87;
    }

    public void setio107(String io107) {
        this.io107 = io107;
    }

    public String getio107() {
        return io107;
    }

    public void setio115(String io115) {
        this.io115 = io115;
    }

    public String getio115() {
        return io115;
    }

    public void setio87(String io87) {
        this.io87 = io87;
    }

    public void setio83(String io83) {
        this.io83 = io83;
    }

    public String getio83() {
        return io83;
    }

    public void setio81(String io81) {
        this.io81 = io81;
    }

    public String getio81() {
        return io81;
    }

    public String getIo27() {
        return io27;
    }

    public void setio27(String io27) {
        this.io27 = io27;
    }

    public void setio29(String io29) {
        this.io29 = io29;
    }

    public String getIo29() {
        return io29;
    }

    public void setio32(String io32) {
        this.io32 = io32;
    }

    public String getIo32() {
        return io32;
    }

    public void setio65(String io65) {
        this.io65 = io65;
    }

    public String getIo65() {
        return io65;
    }


    public void setio173(String io173) {
        this.io173 = io173;
    }

    public void setGatorPower(String gatorPower) {
        this.gatorPower = gatorPower;
    }

    public String getGatorPower() {
        return gatorPower;
    }

    public void setGatorOil(String gatorOil) {
        this.gatorOil = gatorOil;
    }

    public String getGatorOil() {
        return gatorOil;
    }

    public void setGatorOdometer(String gatorOdometer) {
        this.gatorOdometer = gatorOdometer;
    }

    public String getGatorOdometer() {
        return gatorOdometer;
    }

    public String getIoLastOdo() {
        return ioLastOdo;
    }

    public void setIoLastOdo(String ioLastOdo) {
        this.ioLastOdo = ioLastOdo;
    }

    public String getIoFuelLevel() {
        return ioFuelLevel;
    }

    public void setIoFuelLevel(String ioFuelLevel) {
        this.ioFuelLevel = ioFuelLevel;
    }



    public void setIoFuelLevel2(String ioFuelLevel2) {
        this.ioFuelLevel2 = ioFuelLevel2;
    }

    public String getIoFuelLevel2() {
        return ioFuelLevel2;
    }

    public void setio9(String io9) {
        this.io9 = io9;
    }

    public String getio9() {
        return io9;
    }

    public void setSondeLitrage(String sondeLitrage) {
        this.sondeLitrage = sondeLitrage;
    }

    public String getSondeLitrage() {
        return sondeLitrage;
    }

    private String io253;

    public void setio253(String io253) {
        this.io253 = io253;
    }

    public String getio253() {
        return io253;
    }

    private String io254;

    public void setio254(String io254) {
        this.io254 = io254;
    }

    public String getio254() {
        return io254;
    }

    /**
     * Backing fields for the setters and getters above; Java lets methods use fields declared
     * later in the class.
     */
    private String io27;
    private String io29;
    private String io32;
    private String io65;
    private String io173;


    private String io82;
    private String io84;
    private String io89;
    private String io85;
    private String io87;
    private String io107;
    private String io115;
    private String io83;
    private String io81;
}
