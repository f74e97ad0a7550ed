package stubhost;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.huawei.face.antispoofing.http.ProcessTypeEnum;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the face service's cloud, which can't be had here: a small HTTP server on this
 * machine that answers HwFaceClientAksk's POST /v1/{projectId}/sdk-token with
 * {"sdk_token":"<id>:<plan code>"}, the plan code being ProcessTypeEnum's code for the request's
 * process_type. A request without an Authorization header gets 401, an unknown process type 400,
 * any other path 404. Each request it answers is printed.
 */
public final class SdkTokenServer {
    private final HttpServer server;

    public SdkTokenServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /**
     * host:port, for the stub.host setting
     */
    public String address() {
        return server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String processType = processType(body);
        ProcessTypeEnum plan = null;
        for (ProcessTypeEnum type : ProcessTypeEnum.values()) {
            if (type.getDesc().equals(processType)) {
                plan = type;
            }
        }
        int status;
        String reply;
        if (!"POST".equals(exchange.getRequestMethod()) || !path.matches("/v1/[^/]+/sdk-token")) {
            status = 404;
            reply = "{\"error_msg\":\"not found\"}";
        } else if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
            status = 401;
            reply = "{\"error_msg\":\"missing Authorization\"}";
        } else if (plan == null) {
            status = 400;
            reply = "{\"error_msg\":\"unknown process_type\"}";
        } else {
            status = 200;
            // The token is a random UUID with the plan code appended, not a token issued by the
            // cloud service.
            reply = "{\"sdk_token\":\"" + UUID.randomUUID() + ":" + plan.getCode() + "\"}";
        }
        System.out.println("sdk-token server: " + exchange.getRequestMethod() + " " + path
                + " process_type=" + processType + " -> " + status + " " + reply);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String processType(String body) {
        try {
            JsonElement type = JsonParser.parseString(body).getAsJsonObject().get("process_type");
            return type == null || type.isJsonNull() ? null : type.getAsString();
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
