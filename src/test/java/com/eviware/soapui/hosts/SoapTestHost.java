package com.eviware.soapui.hosts;

import com.sun.net.httpserver.HttpServer;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;
import jakarta.xml.ws.BindingType;
import jakarta.xml.ws.Endpoint;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * The SOAP host: a calculator published with JAX-WS, document/literal over SOAP 1.1 at /calculator
 * and RPC/literal over SOAP 1.2 at /calculator-rpc; each serves its WSDL at ?wsdl.
 */
public class SoapTestHost implements AutoCloseable {
    private final HttpServer server;

    /**
     * @param port 0 for a free port
     */
    public SoapTestHost(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        Endpoint.create(new Calculator()).publish(server.createContext("/calculator"));
        Endpoint.create(new RpcCalculator()).publish(server.createContext("/calculator-rpc"));
        server.start();
    }

    public String getUrl(String path) {
        return "http://localhost:" + server.getAddress().getPort() + "/" + path;
    }

    public String getWsdlUrl(String path) {
        return getUrl(path) + "?wsdl";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    @WebService(serviceName = "CalculatorService", targetNamespace = "http://example.org/calculator")
    public static class Calculator {
        @WebMethod(action = "http://example.org/calculator/add")
        public int add(@WebParam(name = "a") int a, @WebParam(name = "b") int b) {
            return a + b;
        }

        public int subtract(@WebParam(name = "a") int a, @WebParam(name = "b") int b) {
            return a - b;
        }

        public int multiply(@WebParam(name = "a") int a, @WebParam(name = "b") int b) {
            return a * b;
        }
    }

    @WebService(serviceName = "RpcCalculatorService", targetNamespace = "http://example.org/calculator-rpc")
    @SOAPBinding(style = SOAPBinding.Style.RPC)
    @BindingType(jakarta.xml.ws.soap.SOAPBinding.SOAP12HTTP_BINDING)
    public static class RpcCalculator {
        public int add(@WebParam(name = "a") int a, @WebParam(name = "b") int b) {
            return a + b;
        }
    }
}
