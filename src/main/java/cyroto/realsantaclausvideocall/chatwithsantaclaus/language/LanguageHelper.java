package cyroto.realsantaclausvideocall.chatwithsantaclaus.language;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the language code saved in preferences; "" when none was saved.
 */
public class LanguageHelper {
    private final SharedPreferences prefs;

    public LanguageHelper(Context context) {
        prefs = context.getSharedPreferences("Language_Pref", Context.MODE_PRIVATE);
    }

    public String getLanguage() {
        return prefs.getString("language", "");
    }
}
