// A plain stand-in for Box's sign-in service: a proxy on localhost:PORT that tunnels each CONNECT to its own HTTPS
// server for account.box.com and api.box.com.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.util.*;
import javax.net.ssl.SSLContext;

public class BoxStandIn {

    // Unused codes, each with the client_id it was issued to.
    private static final Map<String, String> CODES = new HashMap<String, String>();

    public static void main(String[] args) throws Exception {
        System.setProperty("javax.net.ssl.keyStore", "stubs/box.p12");
        System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", BoxStandIn::answer);
        server.start();
        ServerSocket proxy = new ServerSocket(Integer.parseInt(args[0]));
        System.out.println("Listening");
        while (true) {
            Socket client = proxy.accept();
            Socket tunnel = new Socket("localhost", server.getAddress().getPort());
            // Skips the CONNECT request and answers it.
            for (int last = 0; last != 0x0d0a0d0a && last != -1; last = last << 8 | client.getInputStream().read()) {
            }
            client.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
            new Thread(() -> copy(client, tunnel)).start();
            new Thread(() -> copy(tunnel, client)).start();
        }
    }

    private static void copy(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // The other side has closed.
        }
    }

    // The forms post back to the authorize URL, query included.
    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery() + "&" + new String(exchange.getRequestBody().readAllBytes());
        for (String field : query.split("&")) {
            fields.put(field.split("=")[0], URLDecoder.decode(field.replaceAll("^[^=]*=?", ""), "UTF-8"));
        }
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body = "<form name=login_form method=post><input name=login><input type=password name=password>"
            + "<input type=submit name=login_submit></form>";
        // Only the code and client_id are checked, and a code stays valid until used; Box's token
        // endpoint also requires client_secret and grant_type and expires codes soon after issue.
        if (path.equals("/oauth2/token") && CODES.remove(fields.get("code"), fields.get("client_id"))) {
            body = "{\"access_token\":\"" + UUID.randomUUID() + "\",\"refresh_token\":\"" + UUID.randomUUID()
                + "\",\"expires_in\":3600,\"token_type\":\"bearer\"}";
        } else if (!path.equals("/api/oauth2/authorize")) {
            // A refresh_token grant also ends here with invalid_grant, whereas Box answers it with
            // new tokens.
            status = 400;
            body = "{\"error\":\"invalid_grant\"}";
        } else if (fields.containsKey("consent_accept")) {
            String code = UUID.randomUUID().toString();
            CODES.put(code, fields.get("client_id"));
            exchange.getResponseHeaders().add("Location", "https://localhost/?state=" + fields.get("state") + "&code=" + code);
            status = 302;
        } else if (fields.containsKey("login")) {
            // Any login and password pass, unlike Box, which checks them.
            body = "<form name=consent_form method=post><button name=consent_accept></button></form>";
        }
        exchange.getResponseHeaders().add("Content-Type", body.startsWith("<") ? "text/html" : "application/json");
        exchange.sendResponseHeaders(status, 0);
        exchange.getResponseBody().write(body.getBytes("UTF-8"));
        exchange.close();
    }
}
