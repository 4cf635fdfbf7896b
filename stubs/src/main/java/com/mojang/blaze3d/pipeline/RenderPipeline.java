// Stand-in for blaze3d's RenderPipeline: a named pipeline, nothing is rendered.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
