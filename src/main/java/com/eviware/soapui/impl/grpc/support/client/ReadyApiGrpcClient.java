/*
 * Generic gRPC client built on DynamicMessage. Each call parses the JSON request texts against the
 * rpc's input type, drives the call through the bidirectional-streaming API of ClientCalls while
 * the method descriptor carries the real call type, collects every response and prints them back
 * as JSON. The parser and the printer share one type registry. One instance owns one channel,
 * which shutdown closes.
 */
package com.eviware.soapui.impl.grpc.support.client;

import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.util.JsonFormat;

import io.grpc.CallCredentials;
import io.grpc.CallOptions;
import io.grpc.ChannelCredentials;
import io.grpc.Grpc;
import io.grpc.InsecureChannelCredentials;
import io.grpc.ManagedChannel;
import io.grpc.MethodDescriptor;
import io.grpc.protobuf.ProtoUtils;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * A channel to one host:port that calls rpcs of any .proto: messages go in and come back as JSON,
 * through DynamicMessage. Plaintext unless channel credentials are given.
 */
public class ReadyApiGrpcClient {
    private final ManagedChannel channel;
    private final JsonFormat.Parser parser;
    private final JsonFormat.Printer printer;

    public ReadyApiGrpcClient(String endpoint, JsonFormat.TypeRegistry typeRegistry, ChannelCredentials credentials,
                              boolean addDefaultValuesToResponse) {
        // With no credentials given, the channel is plaintext.
        channel = Grpc.newChannelBuilder(endpoint, credentials == null ? InsecureChannelCredentials.create() : credentials).build();
        parser = JsonFormat.parser().usingTypeRegistry(typeRegistry);
        JsonFormat.Printer jsonPrinter = JsonFormat.printer().usingTypeRegistry(typeRegistry);
        // includingDefaultValueFields prints fields that hold their default value, e.g. 0 or "",
        // which are otherwise omitted.
        printer = addDefaultValuesToResponse ? jsonPrinter.includingDefaultValueFields() : jsonPrinter;
    }

    /**
     * Sends the messages (only the first when the call takes one) and waits for the answers; a
     * call that ends with an error status throws its StatusRuntimeException.
     */
    public List<String> call(Descriptors.MethodDescriptor method, MethodDescriptor.MethodType type, List<String> requestMessages,
                             CallCredentials callCredentials) throws Exception {
        List<DynamicMessage> requests = new ArrayList<>();
        // Unary and server-streaming calls use only the first message; for example, three messages
        // on a unary call send just the first, and an empty list sends none.
        for (String json : type.clientSendsOneMessage() ? requestMessages.subList(0, Math.min(1, requestMessages.size())) : requestMessages) {
            DynamicMessage.Builder builder = DynamicMessage.newBuilder(method.getInputType());
            // merge throws InvalidProtocolBufferException on JSON that does not fit the input
            // type; every message is parsed before anything is sent.
            parser.merge(json, builder);
            requests.add(builder.build());
        }
        List<DynamicMessage> responses = new ArrayList<>();
        // Completed by the response observer, either with the collected list or with the call's
        // error.
        CompletableFuture<List<DynamicMessage>> done = new CompletableFuture<>();
        StreamObserver<DynamicMessage> requestObserver = ClientCalls.asyncBidiStreamingCall(
                channel.newCall(createMethodDescriptor(method, type), CallOptions.DEFAULT.withCallCredentials(callCredentials)), new StreamObserver<>() {
                    @Override
                    public void onNext(DynamicMessage message) {
                        // Called on a gRPC thread. The list is read only after done completes, and
                        // completion orders those writes before the read.
                        responses.add(message);
                    }

                    @Override
                    public void onError(Throwable error) {
                        done.completeExceptionally(error);
                    }

                    @Override
                    public void onCompleted() {
                        done.complete(responses);
                    }
                });
        requests.forEach(requestObserver::onNext);
        // Half-closes the stream, so the server sees that no more messages follow.
        requestObserver.onCompleted();
        List<String> result = new ArrayList<>();
        try {
            // Blocks with no timeout until the server ends the call.
            for (DynamicMessage response : done.get()) {
                result.add(printer.print(response));
            }
        } catch (ExecutionException e) {
            // Unwraps the future's wrapper so callers see the original error, e.g.
            // StatusRuntimeException; a cause that is not an Exception, such as an Error, is
            // rethrown still wrapped.
            throw e.getCause() instanceof Exception cause ? cause : e;
        }
        return result;
    }

    /**
     * The rpc's call descriptor with DynamicMessage marshallers of its input and output types.
     */
    public static MethodDescriptor<DynamicMessage, DynamicMessage> createMethodDescriptor(Descriptors.MethodDescriptor method,
                                                                                          MethodDescriptor.MethodType type) {
        // The full name is the service's full name, a slash and the rpc name, e.g. pkg.Orders/Get.
        // The default instances let the marshallers parse bytes into messages of the right types.
        return MethodDescriptor.<DynamicMessage, DynamicMessage>newBuilder()
                .setType(type)
                .setFullMethodName(MethodDescriptor.generateFullMethodName(method.getService().getFullName(), method.getName()))
                .setRequestMarshaller(ProtoUtils.marshaller(DynamicMessage.getDefaultInstance(method.getInputType())))
                .setResponseMarshaller(ProtoUtils.marshaller(DynamicMessage.getDefaultInstance(method.getOutputType())))
                .build();
    }

    public void shutdown() {
        // shutdownNow cancels calls still in flight instead of waiting for them.
        channel.shutdownNow();
    }
}
