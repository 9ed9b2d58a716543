// Stand-in for Minecraft's OrderedText (class_5481): one laid-out line.
package net.minecraft;

public interface class_5481 {
}
