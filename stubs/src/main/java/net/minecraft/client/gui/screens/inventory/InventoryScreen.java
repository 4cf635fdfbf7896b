// Stand-in for Minecraft's InventoryScreen: only the entity-preview helper, which records the entity.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    public static void renderEntityInInventoryFollowsAngle(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2,
            int scale, float yOffset, float angleX, float angleY, LivingEntity entity) {
        graphics.recordEntity(entity);
    }
}
