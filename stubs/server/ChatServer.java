// Stand-in for the chat completion server the chat screen talks to (no URL of it is in the code;
// the app reads it from the string resource chat_server_url). A small HTTP server for the JVM, not
// part of the app at run time. It speaks the contract the app's response parsers read
// (StreamCallback, ResponseParseRunnable):
//   POST /v1/chat/completions  {"model":..,"messages":[{"role":..,"content":..}],"temperature":..,"stream":..}
//   stream false: 200 application/json {"choices":[{"index":0,"message":{"role":"assistant","content":..},"finish_reason":"stop"}]}
//   stream true:  200 text/event-stream, lines "data: {"choices":[{"index":0,"delta":{"role":"assistant"},"finish_reason":null}]}",
//                 then one "delta":{"content":..} chunk per word, a last chunk with "finish_reason":"stop",
//                 then "data: [DONE]".
//   A body that is not such a request: 400 {"error":{"message":..,"type":"invalid_request_error","param":..,"code":null}}.
// The reply is computed from the request: "Echo: " followed by the last user message.
// Start: java -cp <classes>:<gson jar> server.ChatServer [port]   (port 8089 if none is given)
// In a test: HttpServer server = ChatServer.start(8089); ... server.stop(0);
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public final class ChatServer {
    public static final int DEFAULT_PORT = 8089;
    public static final String PATH = "/v1/chat/completions";

    private ChatServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Chat server listening on http://localhost:" + port + PATH);
    }

    /** Starts the server on the loopback address at the given port; stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, ChatServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "chat-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                sendError(exchange, 405, "Method " + exchange.getRequestMethod() + " is not allowed; use POST.", null);
                return;
            }
            JsonObject request;
            try (InputStream in = exchange.getRequestBody()) {
                request = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                sendError(exchange, 400, "The request body is not a JSON object.", null);
                return;
            }
            JsonElement messages = request.get("messages");
            if (messages == null || !messages.isJsonArray()) {
                sendError(exchange, 400, "'messages' is a required array.", "messages");
                return;
            }
            String lastUserMessage = null;
            for (JsonElement element : messages.getAsJsonArray()) {
                if (element.isJsonObject()) {
                    JsonObject message = element.getAsJsonObject();
                    JsonElement role = message.get("role");
                    JsonElement content = message.get("content");
                    if (role != null && role.isJsonPrimitive() && "user".equals(role.getAsString())
                            && content != null && content.isJsonPrimitive()) {
                        lastUserMessage = content.getAsString();
                    }
                }
            }
            if (lastUserMessage == null) {
                sendError(exchange, 400, "'messages' holds no user message.", "messages");
                return;
            }
            String reply = "Echo: " + lastUserMessage;
            JsonElement stream = request.get("stream");
            if (stream != null && stream.isJsonPrimitive() && stream.getAsBoolean()) {
                sendStream(exchange, reply);
            } else {
                JsonObject message = new JsonObject();
                message.addProperty("role", "assistant");
                message.addProperty("content", reply);
                JsonObject choice = new JsonObject();
                choice.addProperty("index", 0);
                choice.add("message", message);
                choice.addProperty("finish_reason", "stop");
                send(exchange, 200, "application/json", response(request, choice).toString());
            }
        } finally {
            exchange.close();
        }
    }

    private static void sendStream(HttpExchange exchange, String reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            JsonObject role = new JsonObject();
            role.addProperty("role", "assistant");
            writeEvent(out, chunk(role, null).toString());
            // One chunk per word, the space kept with the word before it.
            int start = 0;
            while (start < reply.length()) {
                int space = reply.indexOf(' ', start);
                int end = space < 0 ? reply.length() : space + 1;
                JsonObject content = new JsonObject();
                content.addProperty("content", reply.substring(start, end));
                writeEvent(out, chunk(content, null).toString());
                start = end;
            }
            writeEvent(out, chunk(new JsonObject(), "stop").toString());
            writeEvent(out, "[DONE]");
        }
    }

    private static JsonObject chunk(JsonObject delta, String finishReason) {
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("delta", delta);
        choice.add("finish_reason", finishReason == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(finishReason));
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject chunk = new JsonObject();
        chunk.addProperty("object", "chat.completion.chunk");
        chunk.add("choices", choices);
        return chunk;
    }

    private static JsonObject response(JsonObject request, JsonObject choice) {
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject response = new JsonObject();
        response.addProperty("object", "chat.completion");
        if (request.has("model")) {
            response.add("model", request.get("model"));
        }
        response.add("choices", choices);
        return response;
    }

    private static void writeEvent(OutputStream out, String data) throws IOException {
        out.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static void sendError(HttpExchange exchange, int status, String message, String param) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", "invalid_request_error");
        error.add("param", param == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(param));
        error.add("code", JsonNull.INSTANCE);
        JsonObject body = new JsonObject();
        body.add("error", error);
        send(exchange, status, "application/json", body.toString());
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
