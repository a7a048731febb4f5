/*
 * Turns three bundled asset paths into their final link form and passes the result to a callback;
 * for any other string the callback is never called. The terms path and the font privacy path get
 * a string resource appended after a slash. The general privacy path also inserts a region code
 * taken from the stored app region.
 */
package app.splash;

import core.AppContext;

import kotlin.jvm.functions.Function1;

import app.print.BaseScreenActivity;

import com.elsadex.instaxsquarelink.R;

import kotlin.NoWhenBranchMatchedException;

public abstract class PrivacyLinkHandler extends BaseScreenActivity {
  public static void handleLink(PrivacyLinkHandler handler, String  string, Function1 callback){
        String country_code = null;
        // The hashCode switch only narrows the choice. Each case still checks equals, so a
        // different string with the same hash falls through without a callback.
        switch (string.hashCode()) {
            case -769552606:
                if (!string.equals("file:///android_asset/fg_terms_of_use/TermsAndConditions")) {
                    break;
                }
                callback.invoke(string + "/" + handler.getString(R.string.fg_terms_url));
                break;
            case -150878823:
                if (!string.equals("file:///android_asset/fg_terms_of_use/FontgenicPrivacyPolicy")) {
                    break;
                }
                callback.invoke(string + "/" + handler.getString(R.string.fg_privacy_policy_url));
                break;
            case 1609973795:
                if (string.equals("file:///android_asset/fg_terms_of_use/privacy_policy")) {
                    // Region ordinals 0 to 3 map to OTHER, CN, US and EU. For example, ordinal 2
                    // gives the path, then "/US/", then the resource text. Any higher ordinal
                    // throws.
                    int inserted = AppContext.getPreferences().getAppRegion().ordinal();
                    switch (inserted) {
                    case 0:country_code = "OTHER";break;
                    case 1:country_code = "CN";  break;
                    case 2:country_code = "US";  break;
                    case 3:country_code = "EU";  break;
                    default:
                        throw new NoWhenBranchMatchedException();
                    }

                    callback.invoke(string + "/" + country_code + "/" + handler.getString(R.string.fg_other_privacy_policy_url));}
                break;
            default:
                break;
        }
    }
}
