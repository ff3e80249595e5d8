/*
 * Mutable holder for one ad unit's settings, filled by AdUnitsManager's parse callbacks, copied
 * when saved and cleared for reuse. Gson turns it into JSON and back through its fields, so the
 * field names are the stored JSON keys, and renaming one loses that value in previously saved
 * data.
 */
package garremex.com.movistarsixseconds.util;

/**
 * This class represents the holder of one particular ad unit. By ad unit, we mean
 * the configuration parameter for a particular section of a particular screen.
 *
 *
 */

public class AdUnitVO {
    /**
     * All fields are package-private with no initializer, so a new instance holds nulls until they
     * are set.
     */
    String section;
    String adUnit;
    AdServer adServer;
    String domain;
    /**
     * Kept as text; AdUnitsManager's defaults put "-1" in autorefresh and eventFrequency.
     */
    String autorefresh;
    String eventFrequency;
    String sendCustomParams;
    String name;

    public String getSection()
    {
        return section;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public AdServer getAdServer() {
        return adServer;
    }

    public void setAdServer(AdServer adServer) {
        this.adServer = adServer;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAutorefresh() {
        return autorefresh;
    }

    public void setAutorefresh(String autorefresh) {
        this.autorefresh = autorefresh;
    }

    public String getEventFrequency() {
        return eventFrequency;
    }

    public void setEventFrequency(String eventFrequency) {
        this.eventFrequency = eventFrequency;
    }

    public String getSendCustomParams() {
        return sendCustomParams;
    }

    public void setSendCustomParams(String sendCustomParams) {
        this.sendCustomParams = sendCustomParams;
    }

    /**
     * Resets every field except name, with adServer going to ADMOB rather than null; a reused
     * holder keeps its old name until the next setName.
     */
    public void clearData()
    {
        this.section = "";
        this.adUnit = "";
        this.adServer = AdServer.ADMOB;
        this.domain = "";
        this.autorefresh = "";
        this.eventFrequency = "";
        this.sendCustomParams = "";
    }

    /**
     * Copies every field.
     */
    public AdUnitVO copy()
    {
        // Each field is a String or an enum constant, so sharing references still gives an
        // independent object: a later clearData on the source leaves the copy unchanged.
        AdUnitVO copy = new AdUnitVO();
        copy.section = this.section;
        copy.adUnit = this.adUnit;
        copy.adServer = this.adServer;
        copy.domain = this.domain;
        copy.autorefresh = this.autorefresh;
        copy.eventFrequency = this.eventFrequency;
        copy.sendCustomParams = this.sendCustomParams;
        copy.name = this.name;
        return copy;
    }

    @Override
    public String toString() {
        return "AdUnitVO{" +
                "section='" + section + '\'' +
                ", adUnit='" + adUnit + '\'' +
                ", adServer=" + adServer +
                ", domain='" + domain + '\'' +
                ", autorefresh='" + autorefresh + '\'' +
                ", eventFrequency='" + eventFrequency + '\'' +
                ", sendCustomParams='" + sendCustomParams + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    /**
     * Writes only section, adUnit and adServer to standard output, not through Log; toString
     * covers all eight fields.
     */
    public void printValues(){
        System.out.println("Item con valores:\n Section: "+section +"\nAdUnit: "+adUnit+"\nAdServer: "+adServer+"\n\n");
    }
}
