/*
 * Stand-in for the survey server's login, which can't be had here: plain Java on the JDK's HTTP
 * server. It answers POST {server}/index/profile, checking the form fields __MOONLIGHT_USER_ID__
 * and __MOONLIGHT_PASSWORD__ against the accounts of a properties file (<user id>.<field>), with
 * the user's profile as <channel> XML, or with an <error> for a wrong or unknown account.
 * ${server} in a value stands for this server's own address.
 *
 * java -cp target/classes surveyserver.LoginServer <address> <port> [accounts file]
 */
package surveyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class LoginServer {

    public static final String[] PROFILE_FIELDS = {"usr_short_name", "usr_ldap_auth", "usr_new_ic_no",
            "usr_email", "user_title", "org_name", "org_id", "menu_list"};

    public final Properties accounts = new Properties();
    public final HttpServer server;
    public final String address;

    public LoginServer(String host, int port, String accountsFile) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(accountsFile), StandardCharsets.UTF_8)) {
            accounts.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/index/profile", this::login);
        server.start();
        address = "http://" + host + ":" + server.getAddress().getPort();
    }

    public void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        String user = form.getOrDefault("__MOONLIGHT_USER_ID__", "");
        String password = accounts.getProperty(user + ".password");

        StringBuilder xml = new StringBuilder("<channel>");
        int status = 200;
        if (password != null && password.equals(form.get("__MOONLIGHT_PASSWORD__"))) {
            for (String field : PROFILE_FIELDS) {
                String value = accounts.getProperty(user + "." + field, "").replace("${server}", address);
                value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                xml.append('<').append(field).append('>').append(value).append("</").append(field).append('>');
            }
        } else {
            status = 401;
            xml.append("<error>Invalid login id or password</error>");
        }
        byte[] body = xml.append("</channel>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        LoginServer loginServer = new LoginServer(args[0], Integer.parseInt(args[1]),
                args.length > 2 ? args[2] : "stubs/accounts.properties");
        System.out.println("Login server stand-in at " + loginServer.address);
    }
}
