/*
 * Turns .proto sources held as strings into a linked FileDescriptor. compile writes the sources,
 * plus any google/protobuf imports found on the class path, into a temporary directory. It then
 * runs the protoc binary there to produce a descriptor set and links the file protos in the order
 * returned. findImports drives the import scan.
 */
package com.eviware.soapui.support.protobuf;

import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorSet;
import com.google.protobuf.Descriptors.FileDescriptor;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * Compiles .proto files with protoc, which the build copies beside the classes (protoc/protoc.exe),
 * into descriptors. The well-known types (google/protobuf/...) come from protobuf-java.
 */
public final class ProtocCompiler {
    public static final String WELL_KNOWN_TYPES = "google/protobuf/";
    /**
     * Captures the quoted path of a plain, public or weak import at the start of a line, so
     * 'import public "a/b.proto";' yields a/b.proto.
     */
    private static final Pattern IMPORT = Pattern.compile("(?m)^\\s*import\\s+(?:public\\s+|weak\\s+)?\"([^\"]+)\"\\s*;");

    private ProtocCompiler() {
    }

    /**
     * The files that a .proto file imports, as written in it.
     */
    public static List<String> findImports(String content) {
        List<String> imports = new ArrayList<>();
        for (Matcher matcher = IMPORT.matcher(content); matcher.find(); ) {
            imports.add(matcher.group(1));
        }
        return imports;
    }

    /**
     * Compiles the root file of the files (by their import paths) and returns its descriptor.
     */
    public static FileDescriptor compile(Map<String, String> files, String root) throws Exception {
        Path dir = Files.createTempDirectory("proto");
        try {
            Map<String, String> all = new LinkedHashMap<>(files);
            // Worklist of source texts still to scan. Each well-known file that is added is
            // scanned as well, so its own imports are pulled in.
            Deque<String> pending = new ArrayDeque<>(files.values());
            while (!pending.isEmpty()) {
                for (String imported : findImports(pending.poll())) {
                    // Only well-known imports not yet seen are loaded; all other imports must
                    // already be among the given files. The containsKey check keeps any file from
                    // being queued twice, so repeated or cyclic imports still end.
                    InputStream in = imported.startsWith(WELL_KNOWN_TYPES) && !all.containsKey(imported)
                            ? ProtocCompiler.class.getResourceAsStream("/" + imported) : null;
                    if (in != null) {
                        try (in) {
                            all.put(imported, new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        }
                        pending.add(all.get(imported));
                    }
                }
            }
            for (Map.Entry<String, String> file : all.entrySet()) {
                Path path = dir.resolve(file.getKey());
                // Keys are import paths such as "google/protobuf/any.proto", so subdirectories are
                // created to match them.
                Files.createDirectories(path.getParent());
                Files.writeString(path, file.getValue());
            }
            Path out = dir.resolve("descriptors.pb.out");
            // The directory is both working directory and proto path, so import paths resolve
            // inside it. The linking loop below expects each dependency to come before its
            // dependents in the set.
            Process process = new ProcessBuilder(protoc(), "--include_imports", "--descriptor_set_out=" + out, "--proto_path=.", root)
                    .directory(dir.toFile()).redirectErrorStream(true).start();
            // Output is read to the end before waitFor, because stderr is merged into it and an
            // unread, full pipe could stall protoc.
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (process.waitFor() != 0) {
                throw new InvalidDefinitionException("protoc failed: " + output);
            }
            Map<String, FileDescriptor> built = new HashMap<>();
            for (FileDescriptorProto proto : FileDescriptorSet.parseFrom(Files.readAllBytes(out)).getFileList()) {
                FileDescriptor[] dependencies = proto.getDependencyList().stream().map(built::get).toArray(FileDescriptor[]::new);
                built.put(proto.getName(), FileDescriptor.buildFrom(proto, dependencies));
            }
            // Null when no file in the set carries the root's name.
            return built.get(root);
        } finally {
            // The temporary directory is removed on success and failure alike, with errors
            // ignored.
            FileUtils.deleteQuietly(dir.toFile());
        }
    }

    private static String protoc() throws Exception {
        URL url = ProtocCompiler.class.getResource("/protoc/protoc.exe");
        // The binary must be a plain file; a URL inside a jar is rejected because it cannot be
        // run.
        if (url == null || !"file".equals(url.getProtocol())) {
            throw new InvalidDefinitionException("protoc is missing; the Maven build copies it to protoc/protoc.exe");
        }
        File protoc = new File(url.toURI());
        // The permission is set only when missing, so the process can be started.
        if (!protoc.canExecute()) {
            protoc.setExecutable(true);
        }
        return protoc.getPath();
    }
}
