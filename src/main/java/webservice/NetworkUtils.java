package webservice;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NetworkUtils {

    /**
     * GETs the address and returns the body. When it can't be read, the error comes back as a
     * JSON string, which parseJson then reports in the summary instead of failing on null.
     */
    public static String getJSONFromAPI(String endereco) {
        try (InputStream in = new URL(endereco).openStream()) {
            ByteArrayOutputStream corpo = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int lidos; (lidos = in.read(buffer)) != -1; ) {
                corpo.write(buffer, 0, lidos);
            }
            return corpo.toString("UTF-8");
        } catch (IOException e) {
            return JSONObject.quote(e.toString());
        }
    }
}
