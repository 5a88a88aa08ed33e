// Stand-in for TLM's baked gecko model: its bones, parents listed before children.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw;

import java.util.List;

public record GeoModel(List<GeoBone> bones) {
}
