/*
 * Mutable holder for a token, its status and its expiry, each kept as text and starting as an
 * empty string rather than null.
 */
package garremex.com.movistarsixseconds.terra.vo;

public class Token {
    String TOKEN = "";
    String STATUS = "";
    String EXPIRES = "";

    public String getTOKEN() {
        return TOKEN;
    }

    public void setTOKEN(String TOKEN) {
        this.TOKEN = TOKEN;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getEXPIRES() {
        return EXPIRES;
    }

    public void setEXPIRES(String EXPIRES) {
        this.EXPIRES = EXPIRES;
    }
}
