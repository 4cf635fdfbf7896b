// Stand-in for Minecraft's DataComponents: only FOOD, which edible items carry by default.
package net.minecraft.core.component;

import net.minecraft.world.food.FoodProperties;

public final class DataComponents {
    public static final DataComponentType<FoodProperties> FOOD = new DataComponentType<>("minecraft:food");
}
