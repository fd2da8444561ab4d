/*
 * Holds a server reply's message, numeric code and wx string, and answers the status checks by
 * comparing the code to fixed values.
 */
package app.dialog;

import java.io.Serializable;

import net.ApiResponse;

public class BaseResponse implements ApiResponse, Serializable {

    public String msg;
    public int code;
    public String wx;

    @Override
    public boolean isSuccess() {
        // Only exactly 200 counts as success, and any other code, including other 2xx values, is a
        // failure.
        return code == 200;
    }

    @Override
    public boolean isLoginFail() {
        return code == 401;
    }

    @Override
    public boolean isNeedBindPhone() {
        return code == 406;
    }

    @Override
    public boolean isBanEmulator() {
        return code == 405;
    }

    @Override
    public boolean isNeedAuth() {
        return code == 407;
    }

    @Override
    public String getErrorMsg() {
        return msg;
    }

    @Override
    public String getWX() {
        return wx;
    }
}
