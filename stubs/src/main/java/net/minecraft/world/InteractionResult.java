// Stand-in for Minecraft's InteractionResult: the PASS and SUCCESS outcomes.
package net.minecraft.world;

public interface InteractionResult {
    InteractionResult PASS = new Pass();
    InteractionResult SUCCESS = new Success();

    record Pass() implements InteractionResult {
    }

    record Success() implements InteractionResult {
    }
}
