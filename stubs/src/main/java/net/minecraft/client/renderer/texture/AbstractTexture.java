// Stand-in for Minecraft's AbstractTexture: a closeable GPU texture (no GPU here).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
