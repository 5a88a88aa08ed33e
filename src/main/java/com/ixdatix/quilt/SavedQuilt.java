/*
 * Immutable catalog entry that converts to and from the NBT compound QuiltCatalog writes, using
 * the keys Hash, Name and Params, and normalises display names on the way in.
 */
package com.ixdatix.quilt;

import com.ixdatix.client.quilt.QuiltParams;

import net.minecraft.nbt.CompoundTag;

/**
 * 文件柜里一条棉被档案：内容哈希（指向独立存放的图片文件）+ 显示名 + 验收参数。
 */
public record SavedQuilt(String hash, String name, QuiltParams params) {

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Hash", hash);
        tag.m_128359_("Name", name);
        // A null params is written as QuiltParams.DEFAULT, so entries saved here always carry a
        // Params compound.
        tag.m_128365_("Params", (params == null ? QuiltParams.DEFAULT : params).save());
        return tag;
    }

    public static SavedQuilt load(CompoundTag tag) {
        String hash = tag.m_128461_("Hash");
        String name = tag.m_128461_("Name");
        // An entry without a compound Params, for example a hand-edited one, falls back to the
        // defaults instead of failing.
        QuiltParams params = tag.m_128425_("Params", 10)
                ? QuiltParams.load(tag.m_128469_("Params"))
                : QuiltParams.DEFAULT;
        return new SavedQuilt(hash,
                name == null || name.isBlank() ? clean("自定义被子") : clean(name),
                params);
    }

    /** 原始名字洗一遍：trim、去控制符、限 32 字，空回退默认名。 */
    public static String clean(String raw) {
        StringBuilder out = new StringBuilder();
        String trimmed = raw == null ? "" : raw.trim();
        // The loop stops once 32 characters have been kept, and skipped control characters don't
        // count toward that: "  Ab\tC  " trims to "Ab\tC" and becomes "AbC".
        for (int i = 0; i < trimmed.length() && out.length() < 32; i++) {
            char c = trimmed.charAt(i);
            if (!Character.isISOControl(c)) {
                out.append(c);
            }
        }
        // A name made only of spaces or control characters ends up blank and is replaced by the
        // default name.
        return out.toString().isBlank() ? "自定义被子" : out.toString();
    }
}
