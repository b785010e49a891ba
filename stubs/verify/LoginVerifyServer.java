// Stand-in for the game's login verify server, which can't be had here: a small HTTP server on
// 127.0.0.1 at a free port. It takes the POST form field "data", decodes it with the app's protocol
// (J8Util), reads uid, token, protocol and package, and answers with an encoded JSON object of the
// uid and token with code 0. A body that does not decode to that JSON gets code 1 and a message.
package verify;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import by.J8Util;

import org.json.JSONObject;

public class LoginVerifyServer {
    private final HttpServer mServer;

    public LoginVerifyServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/verify";
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        try {
            String data = null;
            for (String pair : body.split("&")) {
                if (pair.startsWith("data=")) {
                    data = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                }
            }
            JSONObject request = new JSONObject(J8Util.decodeString(data));
            request.getInt("protocol");
            request.getInt("package");
            answer = new JSONObject().put("code", 0)
                    .put("uid", request.getString("uid"))
                    .put("token", request.getString("token")).toString();
        } catch (Exception e) {
            answer = "{\"code\":1,\"msg\":" + JSONObject.quote("bad login data: " + e) + "}";
        }
        byte[] out = J8Util.encodeString(answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
