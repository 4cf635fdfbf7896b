// Stand-in for Minecraft's ProblemReporter: where serialization problems are reported; DISCARDING drops them.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> {};

    void report(String problem);
}
