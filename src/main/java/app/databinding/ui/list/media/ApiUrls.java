/*
 * Reads two server roots from string resources when the class loads, and tells whether a full URL
 * matches one of five account endpoints under the base root.
 */
package app.databinding.ui.list.media;

import android.text.TextUtils;

import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.R;

import rxhttp.wrapper.annotation.DefaultDomain;

public class ApiUrls {

    @DefaultDomain
    public static final String baseUrl = App.getInstance().getString(R.string.base_url);

    public static final String serviceUrl = App.getInstance().getString(R.string.base_service);

    public static boolean isAuthApi(String url) {
        // Matching is exact, so a URL with a query string or a different root returns false.
        return TextUtils.equals(url, baseUrl + "api/doLoginOnNew")
                || TextUtils.equals(url, baseUrl + "api/doRegisterOnNew")
                || TextUtils.equals(url, baseUrl + "api/updatePswOnNew")
                || TextUtils.equals(url, baseUrl + "api/userIsVip")
                || TextUtils.equals(url, baseUrl + "api/appIsRenew");
    }
}
