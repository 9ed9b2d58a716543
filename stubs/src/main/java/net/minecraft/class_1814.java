// Stand-in for Minecraft's Rarity (class_1814); the mod reads it only through name().
package net.minecraft;

public enum class_1814 {
    COMMON, UNCOMMON, RARE, EPIC
}
