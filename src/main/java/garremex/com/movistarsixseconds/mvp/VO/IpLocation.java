/*
 * Gson model for an IP lookup reply holding a country code and a city name; keys absent from the
 * JSON leave their field null, and toString prints both reflectively.
 */
package garremex.com.movistarsixseconds.mvp.VO;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class IpLocation {
    @SerializedName("countryCode")
    public String countryCode;

    @SerializedName("cityName")
    public String cityName;

    public IpLocation() {
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }
}
