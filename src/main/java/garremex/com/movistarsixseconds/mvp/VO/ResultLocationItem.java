/*
 * Gson model for one playlist entry: title, band, callsign, genre, artist and station id. All are
 * kept as strings exactly as the JSON carries them, so numeric-looking values such as the station
 * id are not parsed. Missing keys leave the field null.
 */
package garremex.com.movistarsixseconds.mvp.VO;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ResultLocationItem {
    @SerializedName("title")
    public String title;

    @SerializedName("band")
    public String band;

    @SerializedName("callsign")
    public String callsign;

    @SerializedName("genre")
    public String genre;

    @SerializedName("artist")
    public String artist;

    @SerializedName("station_id")
    public String station_id;

    public ResultLocationItem() {
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }
}
