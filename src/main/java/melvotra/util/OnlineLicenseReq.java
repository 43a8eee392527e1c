package melvotra.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends an online activation request: the activation key and the host ID go by HTTP POST to the
 * activation server that the system property "license.activationURL" names. The server answers
 * "OK" and the licence text on its following lines, or "ERR code message".
 */
public class OnlineLicenseReq {
    public static final String URL_PROP = "license.activationURL";

    public static Response getAuth(String key, String hostID) throws IOException {
        String url = System.getProperty(URL_PROP);
        if (url == null || url.length() == 0)
            throw new ConnectException("No activation server set (" + URL_PROP + ")");
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = con.getOutputStream();
        out.write(("key=" + URLEncoder.encode(key, "UTF-8") + "&hostid="
                   + URLEncoder.encode(hostID, "UTF-8")).getBytes("UTF-8"));
        out.close();

        Response rsp = new Response();
        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
        try {
            String status = in.readLine();
            StringBuilder text = new StringBuilder();
            if (status != null && status.startsWith("ERR ")) {
                String[] f = status.split(" ", 3);
                rsp.err = Integer.parseInt(f[1]);
                text.append(f.length > 2 ? f[2] : "");
            } else if ("OK".equals(status)) {
                for (String l = in.readLine(); l != null; l = in.readLine())
                    text.append(l).append('\n');
            } else {
                rsp.err = -1;
                text.append("Unexpected answer from the activation server: " + status);
            }
            rsp.license = text.toString();
        } finally {
            in.close();
        }
        return rsp;
    }

    /**
     * The server's answer. err is 0 on success, with the licence text in license; otherwise
     * license holds the reason.
     */
    public static class Response {
        public int err = 0;
        public String license = "";

        public boolean isError() {
            return err != 0;
        }

        public String getErrorString() {
            if (err == -10)
                return "Unable to connect to the activation server.";
            return "Activation failed (error " + err + "): " + license;
        }

        public String getLicenseString() {
            return license;
        }
    }
}
