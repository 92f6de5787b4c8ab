// Stand-in for the Google Translate endpoint translate.googleapis.com/translate_a/single (not reachable here): a local HTTPS server translating through Debian's apertium.
package standin.translate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * Answers GET /translate_a/single?client=gtx&sl=..&tl=..&dt=t&ie=UTF-8&oe=UTF-8&q=.. on
 * https://127.0.0.1:443 with [[["translation","source",null,null,1]],null,"sl"]. The JVM must map
 * translate.googleapis.com to 127.0.0.1 (-Djdk.net.hosts.file=stubs/hosts). A language pair that
 * apertium does not have comes back untranslated.
 */
public final class TranslateServer {

    /**
     * JVM-wide record of the running server's key store. System properties are shared by every class
     * loader (each Robolectric sandbox loads this class again), so a second start() only trusts it.
     */
    private static final String KEYSTORE_PROPERTY = "standin.translate.keystore";
    private static final char[] PASSWORD = "standin".toCharArray();

    private static List<String> modes;

    private TranslateServer() {
    }

    /** Starts the server once per JVM and makes this class loader's TLS stack trust its certificate. */
    public static void start() throws Exception {
        synchronized (System.class) {
            String keystorePath = System.getProperty(KEYSTORE_PROPERTY);
            if (keystorePath == null) {
                File keystore = makeKeystore();
                KeyStore keys = load(keystore);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, PASSWORD);
                SSLContext serverContext = SSLContext.getInstance("TLS");
                serverContext.init(kmf.getKeyManagers(), null, null);
                HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
                server.createContext("/translate_a/single", new TranslateHandler());
                server.start();
                keystorePath = keystore.getPath();
                System.setProperty(KEYSTORE_PROPERTY, keystorePath);
            }
            trust(load(new File(keystorePath)));
        }
    }

    /** keytool makes a fresh key pair whose certificate names translate.googleapis.com and localhost. */
    private static File makeKeystore() throws Exception {
        File dir = Files.createTempDirectory("translate-standin").toFile();
        File keystore = new File(dir, "server.p12");
        dir.deleteOnExit();
        keystore.deleteOnExit();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=translate.googleapis.com",
                "-ext", "SAN=dns:translate.googleapis.com,dns:localhost",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        return keystore;
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD);
        }
        return keyStore;
    }

    /** The default TLS context and HttpsURLConnection's socket factory trust only the server's certificate. */
    private static void trust(KeyStore keys) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(clientContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }

    private static final class TranslateHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> params = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            String sl = params.containsKey("sl") ? params.get("sl") : "auto";
            String tl = params.containsKey("tl") ? params.get("tl") : "en";
            String source = params.containsKey("q") ? params.get("q") : "";
            String translation = translate(sl, tl, source);
            byte[] body = ("[[[" + JSONObject.quote(translation) + "," + JSONObject.quote(source) + ",null,null,1]],null," + JSONObject.quote(sl) + "]")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Translates through `apertium -u <mode>`; without a mode for the pair the text comes back as it is. */
    static String translate(String sl, String tl, String text) {
        if (text.trim().isEmpty()) {
            return text;
        }
        List<String> installed = installedModes();
        for (String mode : Arrays.asList(sl + "-" + tl, iso3(sl) + "-" + iso3(tl))) {
            if (!installed.contains(mode)) {
                continue;
            }
            try {
                Process process = new ProcessBuilder("apertium", "-u", mode)
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                try (OutputStream in = process.getOutputStream()) {
                    in.write(text.getBytes(StandardCharsets.UTF_8));
                }
                String out = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
                if (process.waitFor() == 0) {
                    // apertium may add space or a newline at either end that the text did not have.
                    if (!Character.isWhitespace(text.charAt(0))) {
                        out = out.replaceAll("^\\s+", "");
                    }
                    if (!Character.isWhitespace(text.charAt(text.length() - 1))) {
                        out = out.replaceAll("\\s+$", "");
                    }
                    return out;
                }
            } catch (IOException | InterruptedException e) {
                return text;
            }
        }
        return text;
    }

    /** The modes `apertium -l` lists (e.g. eng-spa), read once. */
    private static synchronized List<String> installedModes() {
        if (modes == null) {
            modes = new ArrayList<>();
            try {
                Process process = new ProcessBuilder("apertium", "-l").redirectErrorStream(true).start();
                process.getOutputStream().close();
                for (String line : new String(readAll(process.getInputStream()), StandardCharsets.UTF_8).split("\n")) {
                    if (!line.trim().isEmpty()) {
                        modes.add(line.trim());
                    }
                }
                process.waitFor();
            } catch (IOException | InterruptedException e) {
                // No apertium: every text comes back untranslated.
            }
        }
        return modes;
    }

    /** The three-letter code apertium names its modes with ("en" gives "eng"; "zh-CN" gives "zho"). */
    private static String iso3(String code) {
        String language = code.split("[-_]")[0];
        try {
            return new Locale(language).getISO3Language();
        } catch (RuntimeException e) {
            return language;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }
}
