/*
 * Gson envelope for a playlist reply, mapping result to a list of track entries and success to a
 * boxed flag that stays null if the key is missing; toString prints both.
 */
package garremex.com.movistarsixseconds.mvp.VO;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ResponseLocationList {
    @SerializedName("result")
    public List<ResultLocationItem> result;

    @SerializedName("success")
    private Boolean success;

    public ResponseLocationList() {
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }
}
