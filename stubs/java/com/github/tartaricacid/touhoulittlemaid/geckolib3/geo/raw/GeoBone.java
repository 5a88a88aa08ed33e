// Stand-in for TLM's baked gecko bone: name, parent name, pivot (pixels), rest rotation (radians), cubes.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw;

import org.joml.Vector3f;

public record GeoBone(String name, String parent, Vector3f pivot, Vector3f rotation, GeoCubes cubes) {
}
