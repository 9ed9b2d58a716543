/*
 * Client-only interface with a single int accessor for the hovered slot id.
 */
package com.garnovel.trading.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface HoveredSlotAccess {
    int garnovelTrading$getHoveredSlotId();
}
