/*
 * Runs CmdLineRunner in a separate JVM on a saved project with two cases, one passing and one
 * failing groovy assertion. It then checks the exit code, the console lines, the masking of secret
 * argument values, and the result files. The child JVM shares this JVM's class path, gets the temp
 * folder as user.home, and runs in a fresh work folder, so its results land in a known place.
 */
package com.welvitro.ready.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.TestModels;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CmdLineRunnerTest {

    @Test
    void runsTheProjectPrintsEachCaseMasksTheSecretsAndWritesAllureResults(@TempDir Path dir) throws Exception {
        File projectFile = dir.resolve("shop.xml").toFile();
        // The first script passes and the second fails, reported as Case 1 and Case 2 under Orders
        // in the asserted output.
        TestModels.project("assert 1 + 1 == 2", "assert 1 + 1 == 3").saveIn(projectFile);
        Path work = Files.createDirectory(dir.resolve("work"));

        // Each of -x, -v and --accessKey gets a value containing "Secret", so a leak anywhere in
        // the output is detectable. Standard error is merged into the output.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + dir,
                CmdLineRunner.class.getName(), "-x", "projSecret", "-v", "settSecret", "--accessKey", "keySecret",
                projectFile.getPath()).directory(work.toFile()).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe while this
        // thread waits for it to exit.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));

        // A failed case makes the exit code 1. The full output is the failure message.
        assertEquals(1, process.exitValue(), output);
        assertTrue(output.contains("Orders / Case 1: FINISHED"), output);
        assertTrue(output.contains("Orders / Case 2: FAILED"), output);
        // The echoed command line shows each secret value as asterisks right after its flag.
        assertTrue(output.contains("CmdLineRunner -x************** -v************** --accessKey************** "), output);
        assertFalse(output.contains("Secret"), output);

        // The results folder is resolved against the work directory the child ran in.
        Path results = work.resolve("allure-results");
        assertTrue(Files.isRegularFile(results.resolve("environment.properties")));
        String environment = Files.readString(results.resolve("environment.properties"));
        assertFalse(environment.contains("Secret"), environment);
        ObjectMapper json = new ObjectMapper();
        Map<String, JsonNode> byName = new HashMap<>();
        try (var files = Files.list(results)) {
            // One file ending in -result.json is expected per case, keyed here by its name field.
            for (Path file : files.filter(f -> f.toString().endsWith("-result.json")).toList()) {
                JsonNode result = json.readTree(file.toFile());
                byName.put(result.get("name").asText(), result);
            }
        }
        assertEquals(2, byName.size());
        // The JSON pointer "/steps/0/status" reads the first step's status.
        assertEquals("passed", byName.get("Case 1").at("/steps/0/status").asText());
        assertEquals("failed", byName.get("Case 2").get("status").asText());
        assertEquals("failed", byName.get("Case 2").at("/steps/0/status").asText());
    }
}
