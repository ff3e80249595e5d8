/*
 * Gson model for one station entry. Each private field is filled from the JSON key named in its
 * SerializedName, and the getters and setters pass values through unchanged. titleList has no
 * annotation and is public with an empty-string default, so it usually holds a value set in code.
 * It is read from the reply only if a JSON key with that exact name appears. toString dumps every
 * field by reflection as JSON for logging.
 */
package garremex.com.movistarsixseconds.mvp.VO;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class EnhancedListItem {
    @SerializedName("ubergenre")
    private String ubergenre;

    @SerializedName("dial")
    private String dial;

    @SerializedName("genre")
    private String genre;

    @SerializedName("description")
    private String description;

    @SerializedName("callsign")
    private String callsign;

    @SerializedName("station_id")
    private String station_id;

    @SerializedName("imageurl")
    private String imageurl;

    @SerializedName("station_image")
    private String station_image;

    @SerializedName("slogan")
    private String slogan;

    public String getTitleList() {
        return titleList;
    }

    public void setTitleList(String titleList) {
        this.titleList = titleList;
    }

    /**
     * Starts as an empty string rather than null, so getTitleList returns "" on any item where
     * nothing has set it.
     */
    public String titleList = "";

    /**
     * With a no-argument constructor Gson runs the field initializers, so titleList keeps its ""
     * default when the JSON lacks that key, while the annotated fields stay null until filled.
     */
    public EnhancedListItem() {

    }

    @Override
    public String toString() {
        // reflectionToString reads every field, private ones included, so new fields appear in the
        // output without changing this method.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }

    public String getUbergenre() {
        return ubergenre;
    }

    public void setUbergenre(String ubergenre) {
        this.ubergenre = ubergenre;
    }

    public String getDial() {
        return dial;
    }

    public void setDial(String dial) {
        this.dial = dial;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCallsign() {
        return callsign;
    }

    public void setCallsign(String callsign) {
        this.callsign = callsign;
    }

    public String getStation_id() {
        return station_id;
    }

    public void setStation_id(String station_id) {
        this.station_id = station_id;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getStation_image() {
        return station_image;
    }

    public void setStation_image(String station_image) {
        this.station_image = station_image;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }
}
