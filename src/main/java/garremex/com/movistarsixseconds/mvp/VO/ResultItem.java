/*
 * Gson model for one location group in a list reply: the zip code, the city and the stations found
 * there, each station mapped to EnhancedListItem. zipcode is private and is reached only through
 * the reflective toString.
 */
package garremex.com.movistarsixseconds.mvp.VO;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ResultItem {
    @SerializedName("zipcode")
    private String zipcode;

    @SerializedName("city")
    public String city;

    @SerializedName("stations")
    public List<EnhancedListItem> stations;

    public ResultItem() {
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }
}
