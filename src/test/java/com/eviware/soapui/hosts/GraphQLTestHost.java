/*
 * One HttpServer with two contexts shares a single executable schema and an insertion-ordered map
 * of books keyed by string id. The constructor seeds two books, reads the SDL from a path relative
 * to the working directory, and wires the Query and Mutation fields to the synchronized book
 * methods. It builds the engine and only then starts the server. answer takes the query and
 * operationName from the JSON body and replies through RestTestHost.send with the result in
 * specification form.
 */
package com.eviware.soapui.hosts;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import graphql.ExecutionInput;
import graphql.GraphQL;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The GraphQL host: graphql-java executing examples/graphql/library.graphqls over books kept in
 * memory. /graphql gives the schema on GET and executes POSTed queries; /graphql/post-only only
 * executes, so that clients have to ask it by introspection.
 */
public class GraphQLTestHost implements AutoCloseable {
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Accessed only inside the synchronized methods. Insertion order means books lists entries in
     * the order they were added.
     */
    private final Map<String, Map<String, Object>> books = new LinkedHashMap<>();
    /**
     * Ids start at 1: Dune gets "1", Emma gets "2", and the first book added by a mutation gets
     * "3".
     */
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final String sdl;
    private final GraphQL graphQL;
    private final HttpServer server;

    /**
     * @param port 0 for a free port
     */
    public GraphQLTestHost(int port) throws IOException {
        // Seeding runs before sdl and graphQL are assigned; addBook uses only books and nextId,
        // which their field initializers have already set.
        addBook(Map.of("title", "Dune", "author", "Frank Herbert", "year", 1965));
        addBook(Map.of("title", "Emma", "author", "Jane Austen", "year", 1815));
        sdl = Files.readString(Path.of("examples", "graphql", "library.graphqls"));
        RuntimeWiring wiring = RuntimeWiring.newRuntimeWiring()
                .type("Query", type -> type
                        .dataFetcher("books", env -> books(env.getArgument("author")))
                        .dataFetcher("book", env -> book(env.getArgument("id"), false)))
                .type("Mutation", type -> type
                        .dataFetcher("addBook", env -> addBook(env.getArgument("book")))
                        .dataFetcher("removeBook", env -> book(env.getArgument("id"), true)))
                .build();
        graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(sdl), wiring)).build();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // HttpServer routes a request to the context with the longest matching path prefix, so
        // /graphql/post-only reaches the second handler even though /graphql also matches it.
        server.createContext("/graphql", exchange -> answer(exchange, true));
        server.createContext("/graphql/post-only", exchange -> answer(exchange, false));
        server.start();
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/graphql";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized Object books(String author) {
        // A null author returns every book; otherwise only books whose author matches exactly.
        // toList builds a new list, so later changes to the map do not change it.
        return books.values().stream().filter(book -> author == null || author.equals(book.get("author"))).toList();
    }

    private synchronized Map<String, Object> book(String id, boolean remove) {
        // Both lookup and removal return null for an unknown id; removeBook returns the book it
        // removed.
        return remove ? books.remove(id) : books.get(id);
    }

    private synchronized Map<String, Object> addBook(Map<String, Object> input) {
        // Copies the input so the stored book can take the id without changing the caller's map.
        // The id is stored as a string to match the map's key.
        Map<String, Object> book = new LinkedHashMap<>(input);
        book.put("id", String.valueOf(nextId.getAndIncrement()));
        books.put((String) book.get("id"), book);
        return book;
    }

    private void answer(HttpExchange exchange, boolean givesSchema) throws IOException {
        // Only /graphql answers GET, with the SDL. A GET on post-only, or any method other than
        // POST, gets 405.
        if (exchange.getRequestMethod().equals("GET") && givesSchema) {
            RestTestHost.send(exchange, 200, "application/graphql", sdl);
        } else if (exchange.getRequestMethod().equals("POST")) {
            // The body must be a JSON object. A missing operationName passes null, and only query
            // and operationName are read from it.
            Map<?, ?> request = mapper.readValue(exchange.getRequestBody(), Map.class);
            ExecutionInput input = ExecutionInput.newExecutionInput((String) request.get("query"))
                    .operationName((String) request.get("operationName")).build();
            RestTestHost.send(exchange, 200, "application/json", mapper.writeValueAsString(graphQL.execute(input).toSpecification()));
        } else {
            RestTestHost.send(exchange, 405, "text/plain", "Queries are POSTed");
        }
    }
}
