/*
 * Keeps the login token for the current user. loadToken wraps the stored token in a LoginResult.
 * refreshToken asks the getTokenByKey action on a background thread to swap the saved phone number
 * and login key for a new token. Depending on the result code, it either logs out and broadcasts
 * msg_GoToLogin, or saves the returned profile and broadcasts onChg_uInfo. setWebCookie puts a
 * token into the WebView cookie store.
 */
package app.user;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import net.dalveria.basAct.BaseActivity;
import app.http.HttpRequest;
import app.http.HttpResult;
import app.http.SafeJsonObject;

public class LoginHelper {
    public static LoginResult loadToken(Context act, boolean canRegister) {
        LoginHelper h = new LoginHelper();
        String token = UserStore.getToken();
        // A token of 5 characters or fewer counts as missing and gives the failure result. A
        // present token fills both the token and loginKey fields.
        if (token.length() > 5) {
            return h.new LoginResult(token, token);
        }
        return h.new LoginResult("未能获取Token");
    }

    public static void refreshToken(final Runnable onLoginFaild) {
        Thread thrCheckLogin = new Thread(new Runnable() {
            @Override
            public void run() {
                // The "" + prefix turns a null value into the text "null", so the request always
                // carries strings.
                String tel = "" + UserStore.getTel();
                String loginKey = "" + UserStore.getLoginKey();
                SafeJsonObject postData = new SafeJsonObject();
                postData.putString("tel", tel);
                postData.putString("key", loginKey);
                postData.putString("SystemType", AppPrefs.getSystemType());
                HttpResult rs = HttpRequest.request(HttpRequest.TYPE_DEFAULT, "getTokenByKey",
                        postData);
                // The stored login key was rejected: log out and ask for a new login
                if (rs.code == 123321) {
                    UserStore.logout();
                    BaseActivity.notifyChange(AppPrefs.getContext(),
                            "msg_GoToLogin", "", 0);
                    // The callback runs on this background thread, so any UI work inside it must
                    // be posted to the main thread.
                    if (onLoginFaild != null) {
                        onLoginFaild.run();
                    }
                }
                // Other result codes change nothing. saveAll writes the token key again from the
                // same response and ends with a commit.
                if (rs.code == 1) {
                    UserStore.setToken(rs.data.getStringOrEmpty("token"));
                    UserStore.saveAll(rs.data);
                    BaseActivity.notifyChange(AppPrefs.getContext(),
                            "onChg_uInfo", "add", 0);
                }
            }
        });
        thrCheckLogin.start();
    }

    public static void setWebCookie(Context act, String url, String token) {
        // createInstance must come before getInstance. The final sync pushes the new cookie to
        // storage, and Path=/ makes it apply to every path on the host of url.
        CookieSyncManager.createInstance(act);
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, "token=" + token + ";Path=/");
        CookieSyncManager.getInstance().sync();
    }

    /**
     * A logged-in result carries a token and loginKey and no message. A failed one carries only
     * the message.
     */
    public class LoginResult {
        public boolean loggedIn;
        public String token;
        public String loginKey;
        public String message;

        public LoginResult(String token, String loginKey) {
            this.loggedIn = true;
            this.token = token;
            this.loginKey = loginKey;
        }

        public LoginResult(String message) {
            this.loggedIn = false;
            this.message = message;
        }
    }
}
