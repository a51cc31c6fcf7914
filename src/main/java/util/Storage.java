package util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyvaro.escorpio2.PrincipalActivity;

/**
 * Values kept in the app's default SharedPreferences.
 */
public class Storage {

    private static SharedPreferences preferencias() {
        return PreferenceManager.getDefaultSharedPreferences(PrincipalActivity.getScpContext());
    }

    public static int recuperaI(String chave) {
        return preferencias().getInt(chave, 0);
    }

    /**
     * The stored text, or padrao while none is stored.
     */
    public static String recuperaS(String chave, String padrao) {
        return preferencias().getString(chave, padrao);
    }
}
