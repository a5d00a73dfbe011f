/*
 * Runs an HTTP server on localhost for tests, serving definition files and a small in-memory books
 * API. Definition requests are checked against the optional API key and kept inside the
 * definitions folder. Each file is rewritten so that addresses of the example host point at this
 * server's real port. The /api/ handler and addBook share the books map and the id counter under
 * the instance lock. The key is volatile because tests set it from their own thread while handlers
 * read it on another.
 */
package com.eviware.soapui.hosts;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The REST host: serves the definitions of examples/definitions under /definitions/ (their
 * http://localhost:8480 addresses pointed at this host; an API key, when set, must come as the
 * Authorization header) and answers the example Books API under /api/ from memory.
 */
public class RestTestHost implements AutoCloseable {
    public static final String EXAMPLE_HOST = "localhost:8480";

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private final Path definitions = Path.of("examples", "definitions").toAbsolutePath();
    /**
     * Kept in id order, so GET /books lists books in the order they were added; the two built-in
     * books get ids 1 and 2.
     */
    private final Map<Integer, ObjectNode> books = new TreeMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private volatile String apiKey;

    /**
     * @param port 0 for a free port
     */
    public RestTestHost(int port) throws IOException {
        addBook("Dune", "Frank Herbert");
        addBook("Emma", "Jane Austen");
        // A backlog of 0 leaves the queue length to the system default; the server starts only
        // once both books exist.
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/definitions/", this::serveDefinition);
        server.createContext("/api/", this::answer);
        server.start();
    }

    public String getBaseUrl() {
        // Reports the port actually bound, so with port 0 the URL carries the one the system
        // picked.
        return "http://localhost:" + server.getAddress().getPort();
    }

    public String getDefinitionUrl(String file) {
        return getBaseUrl() + "/definitions/" + file;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized ObjectNode addBook(String title, String author) {
        ObjectNode book = mapper.createObjectNode().put("id", nextId.getAndIncrement()).put("title", title).put("author", author);
        books.put(book.get("id").asInt(), book);
        return book;
    }

    private void serveDefinition(HttpExchange exchange) throws IOException {
        // The Authorization header must equal the key exactly; a missing header also gets 401.
        if (apiKey != null && !apiKey.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "text/plain", "API key required");
            return;
        }
        // normalize folds ".." segments, so "/definitions/../pom.xml" resolves outside the folder
        // and the startsWith test answers 404.
        Path file = definitions.resolve(exchange.getRequestURI().getPath().substring("/definitions/".length())).normalize();
        if (!file.startsWith(definitions) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "No such definition");
            return;
        }
        // E.g. on port 51234 every "localhost:8480" in the file becomes "localhost:51234", so
        // addresses inside a definition lead back to this host.
        String content = Files.readString(file).replace(EXAMPLE_HOST, "localhost:" + server.getAddress().getPort());
        String name = file.getFileName().toString();
        // Only .json and .wadl get their own types; every other file is sent as YAML.
        send(exchange, 200, name.endsWith(".json") ? "application/json" : name.endsWith(".wadl") ? "application/xml"
                : "application/yaml", content);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        // Path after "/api", e.g. "/api/books/2" gives "/books/2".
        String path = exchange.getRequestURI().getPath().substring("/api".length());
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String query = exchange.getRequestURI().getQuery();
        if (path.startsWith("/echo")) {
            // A missing query, content type or Authorization header is written as JSON null;
            // headers come out as a map of value lists.
            ObjectNode echo = mapper.createObjectNode().put("method", method).put("path", path).put("query", query)
                    .put("contentType", contentType).put("body", body)
                    .put("authorization", exchange.getRequestHeaders().getFirst("Authorization"))
                    .set("headers", mapper.valueToTree(exchange.getRequestHeaders()));
            send(exchange, 200, "application/json", echo.toString());
        } else if (path.equals("/books") && method.equals("GET")) {
            // Only a query starting with "author=" filters, and all the rest is decoded as the
            // name, e.g. "author=Jane+Austen" keeps Emma alone; any other query lists every book.
            String author = query != null && query.startsWith("author=") ? URLDecoder.decode(query.substring(7), StandardCharsets.UTF_8) : null;
            send(exchange, 200, "application/json", mapper.valueToTree(books.values().stream()
                    .filter(book -> author == null || book.get("author").asText().equals(author)).toList()).toString());
        } else if (path.equals("/books") && method.equals("POST")) {
            if (contentType == null || !contentType.startsWith("application/json")) {
                send(exchange, 415, "text/plain", "Books are sent as application/json");
                return;
            }
            // Missing title or author fields become empty strings through path().asText(); the
            // first book added after the built-in two gets id 3.
            JsonNode book = mapper.readTree(body);
            send(exchange, 201, "application/json", addBook(book.path("title").asText(), book.path("author").asText()).toString());
        } else if (path.matches("/books/\\d+")) {
            int id = Integer.parseInt(path.substring("/books/".length()));
            // DELETE removes and returns the book, and any other method only reads it; an unknown
            // id 7 gets 404 with {"error":"No book 7"}.
            ObjectNode book = method.equals("DELETE") ? books.remove(id) : books.get(id);
            if (book == null) {
                send(exchange, 404, "application/json", "{\"error\":\"No book " + id + "\"}");
            } else {
                send(exchange, 200, "application/json", book.toString());
            }
        } else {
            send(exchange, 404, "text/plain", "No such resource");
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, String content) throws IOException {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        // Every response gets "; charset=UTF-8" after the given type.
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
        // The length is the UTF-8 byte count, not the character count, so "é" counts 2; close then
        // ends the exchange.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
