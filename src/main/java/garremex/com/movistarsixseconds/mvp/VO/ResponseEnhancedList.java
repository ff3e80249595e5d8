/*
 * Gson envelope for a list reply: result holds the per-location groups and success the server
 * flag. success is private with no getter here, so only toString exposes it.
 */
package garremex.com.movistarsixseconds.mvp.VO;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ResponseEnhancedList {
    @SerializedName("result")
    public List<ResultItem> result;

    @SerializedName("success")
    private Boolean success;

    public ResponseEnhancedList() {
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }
}
