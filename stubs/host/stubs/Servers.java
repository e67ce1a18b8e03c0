package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-ins for the servers that the app calls, all on 127.0.0.1 (stubs/hosts points their names
 * here): an HTTPS server for the MAC vendor lookup (macvendors.co/api/MAC/json) and the IP lookup
 * (wtfismyip.com/json), answering from the data files in stubs/data, and the speed test's FTP
 * server (Apache FtpServer) with a generated 10 MiB 10MB.zip and a writable upload/ folder.
 */
public final class Servers {
    private static final int TEN_MIB = 10 * 1024 * 1024;

    private Servers() {
    }

    /** Starts them once for the JVM (a system property marks it, as each Robolectric sandbox loads this class anew). */
    public static synchronized void start() throws Exception {
        if (System.getProperty("stubs.started") != null) {
            return;
        }
        startHttps();
        startFtp();
        System.setProperty("stubs.started", "true");
    }

    private static void startHttps() throws Exception {
        // the keystore that the build makes with keytool is both the server's key and the JVM's trust store
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        List<String[]> vendors = rows("vendors.tsv");
        List<String[]> ipPrefixes = rows("ip-prefixes.tsv");
        server.createContext("/api/", exchange -> answer(exchange, macVendor(exchange.getRequestURI().getPath(), vendors)));
        server.createContext("/json", exchange -> answer(exchange, ipDetails(exchange.getRemoteAddress().getAddress(), ipPrefixes)));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** /api/MAC/json: the vendor of the MAC's first three octets, or an error when unknown. */
    static Map<String, Object> macVendor(String path, List<String[]> vendors) {
        Map<String, String> result = new LinkedHashMap<>();
        String[] parts = path.split("/");   // "", "api", MAC, "json"
        String prefix = parts.length == 4 && parts[2].length() >= 8 ? parts[2].substring(0, 8).toLowerCase() : null;
        for (String[] vendor : vendors) {
            if (vendor[0].equals(prefix)) {
                result.put("company", vendor[1]);
                result.put("address", vendor[2]);
                result.put("country", vendor[3]);
            }
        }
        if (result.isEmpty()) {
            result.put("error", "no result");
        }
        return Collections.singletonMap("result", result);
    }

    /** /json: the caller's address, its host name and the details of its longest known prefix. */
    static Map<String, Object> ipDetails(InetAddress caller, List<String[]> ipPrefixes) {
        String ip = caller.getHostAddress();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("YourFuckingIPAddress", ip);
        answer.put("YourFuckingHostname", caller.getCanonicalHostName());
        String[] best = null;
        for (String[] row : ipPrefixes) {
            if (ip.startsWith(row[0]) && (best == null || row[0].length() > best[0].length())) {
                best = row;
            }
        }
        if (best != null) {
            answer.put("YourFuckingCountryCode", best[1]);
            answer.put("YourFuckingLocation", best[2]);
            answer.put("YourFuckingISP", best[3]);
        }
        return answer;
    }

    private static List<String[]> rows(String dataFile) throws IOException {
        return Files.readAllLines(Paths.get("stubs", "data", dataFile)).stream()
                .filter(line -> !line.startsWith("#")).map(line -> line.split("\t"))
                .collect(Collectors.toList());
    }

    private static void answer(HttpExchange exchange, Map<String, Object> body) throws IOException {
        byte[] bytes = new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void startFtp() throws Exception {
        Path root = Paths.get("target", "ftp-root").toAbsolutePath();
        Files.createDirectories(root.resolve("upload"));
        try (RandomAccessFile file = new RandomAccessFile(root.resolve("10MB.zip").toFile(), "rw")) {
            file.setLength(TEN_MIB);
        }

        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        serverFactory.addListener("default", listener.createListener());
        ConnectionConfigFactory connectionConfig = new ConnectionConfigFactory();
        connectionConfig.setAnonymousLoginEnabled(true);
        serverFactory.setConnectionConfig(connectionConfig.createConnectionConfig());

        BaseUser anonymous = new BaseUser();
        anonymous.setName("anonymous");
        anonymous.setHomeDirectory(root.toString());
        anonymous.setAuthorities(Collections.singletonList(new WritePermission()));
        serverFactory.getUserManager().save(anonymous);
        serverFactory.createServer().start();
    }
}
