/*
 * Starts the four example hosts on fixed ports (REST 8480, SOAP 8481, GraphQL 8482, gRPC 50051)
 * and prints where to reach each one. No host is ever closed; they stay up until the process is
 * stopped.
 */
package com.eviware.soapui.hosts;

/**
 * Starts the hosts the examples talk to, for trying the program by hand:
 * {@code mvn -q test-compile exec:java -Dexec.classpathScope=test -Dmain.class=com.eviware.soapui.hosts.ApiHosts}.
 * They run until the command is stopped.
 */
public final class ApiHosts {

    private ApiHosts() {
    }

    public static void main(String[] args) throws Exception {
        RestTestHost rest = new RestTestHost(8480);
        System.out.println("REST host: " + rest.getBaseUrl() + "/api/books");
        System.out.println("  definitions: " + rest.getDefinitionUrl("books-openapi.yaml") + ", books-openapi-updated.json, "
                + "books-swagger.json, books.wadl, books-asyncapi.yaml");
        GrpcTestHost grpc = new GrpcTestHost(50051);
        System.out.println("gRPC host: " + grpc.getEndpoint() + " (" + GrpcTestHost.DEFINITION + ")");
        GraphQLTestHost graphQL = new GraphQLTestHost(8482);
        System.out.println("GraphQL host: " + graphQL.getUrl() + " (GET gives the schema), " + graphQL.getUrl() + "/post-only");
        SoapTestHost soap = new SoapTestHost(8481);
        System.out.println("SOAP host: " + soap.getWsdlUrl("calculator") + " (SOAP 1.1), " + soap.getWsdlUrl("calculator-rpc") + " (RPC, SOAP 1.2)");
        // A thread joining itself waits for its own end, which never comes, so main blocks here
        // for good.
        Thread.currentThread().join();
    }
}
