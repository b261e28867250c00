/*
 * Holds the reply from the token endpoints, filled by Gson from the JSON keys named in the
 * annotations. Every field starts as an empty string, so a key the reply omits reads "" instead of
 * null.
 */
package bradafen.lawyerpro.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthResponse {
    @Expose
    @SerializedName("access_token")
    private String accessToken = "";
    @Expose
    @SerializedName("token_type")
    private String tokenType = "";
    /**
     * Kept as a string; a numeric JSON value is read in as its text.
     */
    @Expose
    @SerializedName("expires_in")
    private String expiresIn = "";
    @Expose
    @SerializedName("UserName")
    private String userName = "";
    @Expose
    @SerializedName("EmailId")
    private String emailId = "";
    @Expose
    @SerializedName("UserID")
    private String userId = "";
    /**
     * These keys begin with a dot, and Gson matches them literally.
     */
    @Expose
    @SerializedName(".issued")
    private String issued = "";
    @Expose
    @SerializedName(".expires")
    private String expires = "";
    @Expose
    @SerializedName("error")
    private String error = "";
    /**
     * Like error, this stays "" when the reply has no such key.
     */
    @Expose
    @SerializedName("error_description")
    private String errorDescription = "";

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getUserId() {
        return userId;
    }

    public String getIssued() {
        return issued;
    }

    public String getExpires() {
        return expires;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
