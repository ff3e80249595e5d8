/*
 * Gson model for one list definition: a command name, a list name and its parameter strings, each
 * read from the capitalised JSON key given in its annotation, with a reflective JSON-style
 * toString for logging.
 */
package garremex.com.movistarsixseconds.mvp.VO;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class GarremexEnhancedListDefinition {
    @SerializedName("CmdName")
    public String CmdName;

    @SerializedName("ListName")
    public String ListName;

    @SerializedName("Params")
    public List<String> Params;

    public GarremexEnhancedListDefinition() {
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }
}
