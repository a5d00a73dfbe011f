/*
 * Records the command-line runner of this process so that any thread can tell a command-line run
 * from a desktop one.
 */
package com.welvitro.ready.core;

/**
 * How the program runs: from the command line, with the runner of that run, or in the desktop.
 */
public final class RuntimeEnvironment {
    /**
     * Volatile, so a runner set during start-up is seen by threads that read it later. It is set
     * only through the package-private setter.
     */
    private static volatile CmdLineRunner cmdLineRunner;

    private RuntimeEnvironment() {
    }

    /**
     * The command-line run of this process; null in the desktop.
     */
    public static CmdLineRunner getCmdLineRunner() {
        return cmdLineRunner;
    }

    static void setCmdLineRunner(CmdLineRunner runner) {
        cmdLineRunner = runner;
    }
}
