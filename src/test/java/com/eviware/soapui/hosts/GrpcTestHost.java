/*
 * Serves the Calculator service from a .proto file without generated classes.
 * GrpcDefinitionContext compiles the definition into protobuf descriptors. Each method then gets a
 * gRPC method descriptor of the streaming kind its descriptor declares, plus a handler chosen by
 * its name, and every request and reply is a DynamicMessage. Every reply is a Result built by
 * result, carrying a value, an expression text and the current time. The server binds localhost on
 * the given port, and close stops it at once.
 */
package com.eviware.soapui.hosts;

import com.eviware.soapui.impl.grpc.support.GrpcDefinitionContext;
import com.eviware.soapui.impl.grpc.support.client.ReadyApiGrpcClient;
import com.eviware.soapui.impl.wsdl.support.wsdl.UrlClientLoader;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.MethodDescriptor;
import com.google.protobuf.Descriptors.ServiceDescriptor;
import com.google.protobuf.DynamicMessage;

import io.grpc.InsecureServerCredentials;
import io.grpc.MethodDescriptor.MethodType;
import io.grpc.Server;
import io.grpc.ServerCallHandler;
import io.grpc.ServerCredentials;
import io.grpc.ServerServiceDefinition;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.Status;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The gRPC host: the Calculator of examples/definitions/calculator.proto, on descriptors that the
 * program compiles from it. Add sums the values, Countdown streams the first value down to 1,
 * Total sums a client stream, RunningSum answers each message with the sum so far.
 */
public class GrpcTestHost implements AutoCloseable {
    /**
     * A relative path, so it resolves against the working directory.
     */
    public static final String DEFINITION = "examples/definitions/calculator.proto";

    private final Server server;
    private final Descriptor resultType;

    /**
     * @param port 0 for a free port
     */
    public GrpcTestHost(int port) throws Exception {
        this(port, InsecureServerCredentials.create());
    }

    public GrpcTestHost(int port, ServerCredentials credentials) throws Exception {
        // Only the first service in the file is served.
        ServiceDescriptor service = new GrpcDefinitionContext(UrlClientLoader.toUrl(DEFINITION), null)
                .getInterfaceDefinition().getServiceDescriptor().getServices().get(0);
        // Looked up once here; result builds every reply from this type.
        resultType = service.getFile().findMessageTypeByName("Result");
        ServerServiceDefinition.Builder definition = ServerServiceDefinition.builder(service.getFullName());
        for (MethodDescriptor method : service.getMethods()) {
            // Maps the two streaming flags to gRPC's four kinds: both set gives BIDI_STREAMING,
            // only client gives CLIENT_STREAMING, only server gives SERVER_STREAMING, and neither
            // gives UNARY.
            MethodType type = method.isClientStreaming() ? (method.isServerStreaming() ? MethodType.BIDI_STREAMING : MethodType.CLIENT_STREAMING)
                    : (method.isServerStreaming() ? MethodType.SERVER_STREAMING : MethodType.UNARY);
            definition.addMethod(ReadyApiGrpcClient.createMethodDescriptor(method, type), handler(method.getName()));
        }
        server = NettyServerBuilder.forAddress(new InetSocketAddress("localhost", port), credentials)
                .addService(definition.build()).build().start();
    }

    public String getEndpoint() {
        return "localhost:" + server.getPort();
    }

    @Override
    public void close() {
        server.shutdownNow();
    }

    private ServerCallHandler<DynamicMessage, DynamicMessage> handler(String method) {
        // Any method name other than Add, Countdown or Total is served by the running sum, which
        // answers once per received message.
        return switch (method) {
            case "Add" -> ServerCalls.asyncUnaryCall((request, out) -> {
                List<Double> values = values(request);
                // Values [1.5, 2] give value 3.5 and expression "1.5 + 2 = 3.5". An empty list
                // gives value 0 and the expression " = 0".
                out.onNext(result(sum(values), values.stream().map(GrpcTestHost::format).collect(Collectors.joining(" + "))
                        + " = " + format(sum(values))));
                out.onCompleted();
            });
            case "Countdown" -> ServerCalls.asyncServerStreamingCall((request, out) -> {
                List<Double> values = values(request);
                // An empty request, or a first value below 1 or above 100, ends the call with
                // INVALID_ARGUMENT before anything is streamed; the upper bound caps a stream at
                // 100 messages.
                if (values.isEmpty() || values.get(0) < 1 || values.get(0) > 100) {
                    out.onError(Status.INVALID_ARGUMENT.withDescription("Countdown starts from a first value of 1 to 100").asException());
                    return;
                }
                // The first value is truncated: 3.7 streams 3, 2, 1, while 0.5 has already been
                // rejected by the range check.
                for (int i = values.get(0).intValue(); i > 0; i--) {
                    out.onNext(result(i, String.valueOf(i)));
                }
                out.onCompleted();
            });
            case "Total" -> ServerCalls.asyncClientStreamingCall(out -> new Summing(out, false));
            default -> ServerCalls.asyncBidiStreamingCall(out -> new Summing(out, true));
        };
    }

    @SuppressWarnings("unchecked")
    private static List<Double> values(DynamicMessage numbers) {
        // Expects the message to have a repeated double field named "values"; protobuf returns a
        // repeated field as a List.
        return (List<Double>) numbers.getField(numbers.getDescriptorForType().findFieldByName("values"));
    }

    private static double sum(List<Double> values) {
        return values.stream().mapToDouble(Double::doubleValue).sum();
    }

    private static String format(double value) {
        // Gives plain decimal text without trailing zeros: 5.0 becomes "5", and 1e10 becomes
        // "10000000000" rather than "1.0E10".
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private DynamicMessage result(double value, String expression) {
        // computed_at is expected to be a message with seconds and nanos fields, filled here from
        // the current Instant.
        Descriptor timestamp = resultType.findFieldByName("computed_at").getMessageType();
        Instant now = Instant.now();
        return DynamicMessage.newBuilder(resultType)
                .setField(resultType.findFieldByName("value"), value)
                .setField(resultType.findFieldByName("expression"), expression)
                .setField(resultType.findFieldByName("computed_at"), DynamicMessage.newBuilder(timestamp)
                        .setField(timestamp.findFieldByName("seconds"), now.getEpochSecond())
                        .setField(timestamp.findFieldByName("nanos"), now.getNano()).build())
                .build();
    }

    /**
     * One instance serves one call, and total adds up every message of that call. With each true,
     * Summing replies after every message; with each false, it replies once when the client
     * completes.
     */
    private class Summing implements StreamObserver<DynamicMessage> {
        private final StreamObserver<DynamicMessage> out;
        private final boolean each;
        private double total;

        Summing(StreamObserver<DynamicMessage> out, boolean each) {
            this.out = out;
            this.each = each;
        }

        @Override
        public void onNext(DynamicMessage numbers) {
            // Messages [1, 2] then [3]: the running sum replies 3 and then 6, while Total replies
            // 6 once at completion.
            total += sum(values(numbers));
            if (each) {
                out.onNext(result(total, format(total)));
            }
        }

        @Override
        public void onError(Throwable error) {
        }

        @Override
        public void onCompleted() {
            // A client that completes without sending any message gets a single Total reply of 0.
            if (!each) {
                out.onNext(result(total, format(total)));
            }
            out.onCompleted();
        }
    }
}
