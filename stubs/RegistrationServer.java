// Stand-in for the registration server, which can't be had here. It keeps the registered users
// in memory. Start: java stubs/RegistrationServer.java <registration_api_address>
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RegistrationServer {
    public static void main(String[] args) throws Exception {
        URI address = URI.create(args[0]);
        Set<String> emails = new HashSet<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", address.getPort()), 0);
        server.createContext(address.getPath(), exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
                }
            }
            String message;
            if (!form.keySet().containsAll(Set.of("name", "surname", "email", "password")) || form.containsValue("")) {
                message = "user_not_registered";
            } else if (!emails.add(form.get("email"))) {
                message = "user_already_registered";
            } else {
                message = "user_registered_successfully_check_email";
            }
            byte[] body = ("{\"error\":" + !message.startsWith("user_registered") + ",\"message\":\"" + message + "\"}").getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Listening on " + address);
    }
}
