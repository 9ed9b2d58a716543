/*
 * Mixes HoveredSlotAccess into class_465 and reads the screen's own field_2787 through a shadow,
 * so client code can cast any such screen and get one int for the hovered slot. Nothing is stored;
 * each call reads the field afresh.
 */
package com.garnovel.trading.mixin;

import com.garnovel.trading.client.HoveredSlotAccess;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/** Lets the quick-sell key read the slot under the cursor of any container screen. */
@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public abstract class HandledScreenMixin extends class_437 implements HoveredSlotAccess {
    @Shadow
    protected class_1735 field_2787;

    /**
     * Present only because class_437 has no constructor without a class_2561 title, so the
     * abstract class must pass one up to compile.
     */
    protected HandledScreenMixin(class_2561 title) {
        super(title);
    }

    @Override
    public int garnovelTrading$getHoveredSlotId() {
        // -1 is returned when field_2787 is null; otherwise field_2787.field_7874 is returned
        // unchanged.
        return field_2787 == null ? -1 : field_2787.field_7874;
    }
}
