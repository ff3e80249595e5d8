/*
 * Holds the account credentials, product ID and endpoints for the token, device detection and PIN
 * request and check services, all as compile-time strings, so any change needs a rebuild.
 */
package garremex.com.movistarsixseconds.util;

public class TerraConfig {

    public static final String TERRA_USER = "TERRA_USER_PLACEHOLDER";
    public static final String TERRA_PASSWORD = "TERRA_PASSWORD_PLACEHOLDER";
    public static final String TERRA_PRODUCT_ID = "68";
    public static final String TERRA_TOKEN_URL = "https://ws.mobile.terra.com/wstcb/Token.asmx/Gen";
    public static final String TERRA_WHO_URL = "https://ws.mobile.terra.com/wstcb/Detect.asmx/Who";
    public static final String TERRA_WHO_NEW_URL = "http://mobile.terra.com/sc/wstcb/Detect.asmx/Who";
    public static final String TERRA_VALIDATEPIN_URL = "https://wstcb-mobile.terra.com/wstcb/Events.asmx/ChkPin";
    public static final String TERRA_GETPIN_URL = "https://wstcb-mobile.terra.com/wstcb/Events.asmx/GetPin";
}
