/*
 * Client-side trade panel that draws both sides of a server-sent TradeSnapshot above a scrollable
 * grid of the player's slots and reports each edit as a named TradeAction packet. All trade state
 * comes from data: offers, money, lock and confirm flags. update swaps in each new snapshot and
 * re-resolves the selected slot against it. Clicking a grid cell selects a slot and fills the
 * quantity field. The offer, money, lock, confirm and cancel controls each send one action, and
 * the widgets' field_22763 flags are recomputed from the snapshot on every draw. source picks
 * which of the two inventory listings the grid shows.
 */
package com.garnovel.trading.client.screen;

import com.garnovel.trading.CurrencyService;
import com.garnovel.trading.InventoryBridge;
import com.garnovel.trading.network.TradingPayloads;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class TradeScreen extends class_437 {
    private TradingPayloads.TradeSnapshot data;
    /**
     * Quantity text read by offer; reset to 1 whenever method_25426 rebuilds the widgets.
     */
    private class_342 count;
    private class_342 money;
    private class_4185 sourceButton;
    private class_4185 offerButton;
    private class_4185 moneyButton;
    private class_4185 lockButton;
    private class_4185 confirmButton;
    /**
     * Matched to snapshot slots by source and index, never by stack contents.
     */
    private InventoryBridge.SlotView selectedSlot;
    /**
     * Either 0 or 1, matched against SlotView.source() in slots().
     */
    private int source;
    /**
     * Counted in grid rows of 9 slots; the upper bound is applied only in renderInventory.
     */
    private int scroll;
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;

    public TradeScreen(TradingPayloads.TradeSnapshot data) {
        super(class_2561.method_43471("screen.garnovel_trading.trade"));
        this.data = data;
    }

    public void update(TradingPayloads.TradeSnapshot replacement) {
        this.data = replacement;
        // The selection takes the same slot from the new snapshot, so its stack is never stale.
        if (selectedSlot != null) selectedSlot = replacement.inventory().stream()
                .filter(slot -> slot.source() == selectedSlot.source() && slot.index() == selectedSlot.index()).findFirst().orElse(null);
        // The null check covers a snapshot arriving before method_25426 has built the field. While
        // money.method_25370() is true the typed text is left untouched.
        if (money != null && !money.method_25370()) {
            money.method_1852(Long.toString(replacement.ownMoney()));
        }
    }

    @Override
    protected void method_25426() {
        // With a 900x560 window this gives 820 by 520 at left 40 and top 20.
        panelWidth = Math.min(820, field_22789 - 20);
        panelHeight = Math.min(520, field_22790 - 20);
        left = (field_22789 - panelWidth) / 2;
        top = (field_22790 - panelHeight) / 2;

        // Switching listings clears the selection and the scroll, because slot indices belong to
        // one listing only.
        sourceButton = method_37063(class_4185.method_46430(sourceText(), button -> {
            source = source == 0 ? 1 : 0;
            button.method_25355(sourceText());
            selectedSlot = null;
            scroll = 0;
        }).method_46434(left + 22, top + 196, 165, 20).method_46431());

        count = new class_342(field_22793, left + panelWidth - 220, top + 205, 65, 20, class_2561.method_43471("screen.garnovel_trading.quantity"));
        count.method_1852("1");
        method_37063(count);
        offerButton = method_37063(class_4185.method_46430(class_2561.method_43471("screen.garnovel_trading.offer_item"), button -> offer())
                .method_46434(left + panelWidth - 145, top + 205, 125, 20).method_46431());
        money = new class_342(field_22793, left + panelWidth - 220, top + 233, 120, 20, class_2561.method_43471("screen.garnovel_trading.money"));
        money.method_1852(Long.toString(data.ownMoney()));
        method_37063(money);
        // Text that does not parse, or a negative value, is sent as 0.
        moneyButton = method_37063(class_4185.method_46430(class_2561.method_43471("screen.garnovel_trading.set_money"), button -> send("money", 0, 0, parseLong(money.method_1882())))
                .method_46434(left + panelWidth - 94, top + 233, 74, 20).method_46431());
        lockButton = method_37063(class_4185.method_46430(class_2561.method_43471("screen.garnovel_trading.lock"), button -> send("lock", 0, 0, 0))
                .method_46434(left + panelWidth - 220, top + 265, 95, 20).method_46431());
        confirmButton = method_37063(class_4185.method_46430(class_2561.method_43471("screen.garnovel_trading.confirm"), button -> send("confirm", 0, 0, 0))
                .method_46434(left + panelWidth - 119, top + 265, 99, 20).method_46431());
        // Cancel is always built without a field_22763 rule, so it stays usable even after
        // locking.
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), button -> send("cancel", 0, 0, 0))
                .method_46434(left + panelWidth - 220, top + panelHeight - 32, 200, 20).method_46431());
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_25296(0, 0, field_22789, field_22790, 0xD017100E, 0xEE0F0A09);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_25420(graphics, mouseX, mouseY, partialTick);
        graphics.method_25296(left, top, left + panelWidth, top + panelHeight, 0xFF4A342B, 0xFF251A17);
        graphics.method_49601(left, top, panelWidth, panelHeight, 0xFF17100E);
        graphics.method_49601(left + 2, top + 2, panelWidth - 4, panelHeight - 4, 0xFF9A735B);
        graphics.method_27534(field_22793, class_2561.method_43469("screen.garnovel_trading.trade_with", data.partnerName()), field_22789 / 2, top + 12, 0xFFE4D1B5);

        renderOffer(graphics, left + 30, top + 45, class_2561.method_43471("screen.garnovel_trading.your_offer"), data.ownOffer(), data.ownMoney(), data.ownLocked(), data.ownConfirmed());
        renderOffer(graphics, left + panelWidth / 2 + 10, top + 45, class_2561.method_43471("screen.garnovel_trading.their_offer"), data.theirOffer(), data.theirMoney(), data.theirLocked(), data.theirConfirmed());
        renderInventory(graphics);
        // These flags are set true only when the snapshot allows the step. Offering needs an
        // unlocked side and a non-empty selected stack. Locking needs a non-empty own offer.
        // Confirming needs both sides locked and this side not yet confirmed.
        offerButton.field_22763 = !data.ownLocked() && selectedSlot != null && !selectedSlot.stack().method_7960();
        moneyButton.field_22763 = !data.ownLocked();
        money.field_22763 = !data.ownLocked();
        count.field_22763 = !data.ownLocked();
        lockButton.field_22763 = !data.ownLocked() && !data.ownOffer().method_7960();
        confirmButton.field_22763 = data.ownLocked() && data.theirLocked() && !data.ownConfirmed();
        // The widgets alone, since the parent's render would draw the background again over the panel.
        for (class_364 child : method_25396()) if (child instanceof class_4068 widget) widget.method_25394(graphics, mouseX, mouseY, partialTick);
        InventoryBridge.SlotView hovered = slotAt(mouseX, mouseY);
        if (hovered != null && !hovered.stack().method_7960()) graphics.method_51446(field_22793, hovered.stack(), mouseX, mouseY);
    }

    private void renderOffer(class_332 graphics, int x, int y, class_2561 label, class_1799 stack, long amount, boolean locked, boolean confirmed) {
        // Each box is half the panel minus 40: 370 pixels at width 820, so the left box ends at
        // left + 400 and the right one runs from left + 420 to left + 790.
        int width = panelWidth / 2 - 40;
        graphics.method_25296(x, y, x + width, y + 126, 0xFF3A2922, 0xFF261B18);
        graphics.method_49601(x, y, width, 126, locked ? 0xFF63C174 : 0xFF6D5142);
        graphics.method_27534(field_22793, label, x + width / 2, y + 9, 0xFFE7D9BC);
        graphics.method_25294(x + 18, y + 32, x + 54, y + 68, 0xFF3A2A24);
        graphics.method_49601(x + 18, y + 32, 36, 36, 0xFF6D5142);
        if (!stack.method_7960()) {
            graphics.method_51427(stack, x + 28, y + 42);
            graphics.method_51431(field_22793, stack, x + 28, y + 42);
            // The name is cut to width - 85 pixels; starting at x + 66, it stops 19 pixels short
            // of the box edge.
            graphics.method_25303(field_22793, field_22793.method_27523(stack.method_7964().getString(), width - 85), x + 66, y + 36, 0xFFFFFFFF);
            graphics.method_25303(field_22793, "x" + stack.method_7947(), x + 66, y + 53, 0xFFB6C0C8);
        }
        graphics.method_27535(field_22793, class_2561.method_43469("screen.garnovel_trading.money_value", CurrencyService.format(amount)), x + 18, y + 79, 0xFFFFCF68);
        // Colour follows the same precedence as status: confirmed wins over locked.
        graphics.method_27535(field_22793, status(locked, confirmed), x + 18, y + 99, confirmed ? 0xFF6EE68A : locked ? 0xFFFFC857 : 0xFF98A3AC);
    }

    private void renderInventory(class_332 graphics) {
        List<InventoryBridge.SlotView> slots = slots();
        int gridX = left + 26;
        int gridY = top + 228;
        int visible = visibleInventoryRows();
        // The number of rows that can be scrolled off the top. 36 slots make 4 rows, which fit in
        // 11 visible rows, so the maximum is 0.
        int maxRows = Math.max(0, (slots.size() + 8) / 9 - visible);
        scroll = Math.max(0, Math.min(scroll, maxRows));
        for (int row = 0; row < visible; row++) {
            for (int column = 0; column < 9; column++) {
                int index = (scroll + row) * 9 + column;
                int x = gridX + column * 20;
                int y = gridY + row * 20;
                graphics.method_25294(x, y, x + 18, y + 18, 0xFF3A2A24);
                graphics.method_49601(x, y, 18, 18, 0xFF6D5142);
                // Cells past the end of the listing are still framed but left empty.
                if (index < slots.size()) {
                    InventoryBridge.SlotView slot = slots.get(index);
                    if (selectedSlot != null && selectedSlot.source() == slot.source() && selectedSlot.index() == slot.index()) {
                        graphics.method_49601(x - 1, y - 1, 20, 20, 0xFFFFC857);
                    }
                    if (!slot.stack().method_7960()) {
                        graphics.method_51427(slot.stack(), x + 1, y + 1);
                        graphics.method_51431(field_22793, slot.stack(), x + 1, y + 1);
                    }
                }
            }
        }
    }

    // Number of inventory rows that fit into the panel
    private int visibleInventoryRows() {
        // Rows start 265 pixels below the top at a 20-pixel pitch. Height 520 gives 12, which is
        // capped at 11; very short panels still get 1.
        return Math.max(1, Math.min(11, (panelHeight - 265) / 20));
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so a button over the grid area is never treated as a slot
        // pick.
        if (super.method_25402(mouseX, mouseY, button)) return true;
        InventoryBridge.SlotView slot = slotAt(mouseX, mouseY);
        // A locked side can no longer change its selection; empty slots can be selected but keep
        // the offer button off.
        if (slot != null && !data.ownLocked()) {
            selectedSlot = slot;
            // An empty stack reports 0, so the field falls back to 1.
            count.method_1852(Integer.toString(Math.max(1, slot.stack().method_7947())));
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only the lower bound is enforced here; renderInventory clamps the upper one on the next
        // draw.
        scroll = Math.max(0, scroll + (verticalAmount < 0 ? 1 : verticalAmount > 0 ? -1 : 0));
        return true;
    }

    private InventoryBridge.SlotView slotAt(double mouseX, double mouseY) {
        int gridX = left + 26;
        int gridY = top + 228;
        // Integer division truncates toward zero, so a point 5 pixels left of the grid still
        // yields column 0. The explicit mouseX and mouseY checks below reject it. The 2-pixel gaps
        // between cells map to the cell on their left or above.
        int column = ((int) mouseX - gridX) / 20;
        int row = ((int) mouseY - gridY) / 20;
        if (mouseX < gridX || mouseY < gridY || column < 0 || column >= 9 || row < 0 || row >= visibleInventoryRows()) return null;
        List<InventoryBridge.SlotView> slots = slots();
        // row is relative to the visible rows, so scroll is added back to reach the listing index.
        int index = (scroll + row) * 9 + column;
        return index >= 0 && index < slots.size() ? slots.get(index) : null;
    }

    private List<InventoryBridge.SlotView> slots() {
        // A fresh filtered list is built on every draw and every hit test, so it always reflects
        // the current snapshot and source.
        return data.inventory().stream().filter(slot -> slot.source() == source).toList();
    }

    private class_2561 sourceText() {
        return class_2561.method_43471(source == 0 ? "screen.garnovel_trading.vanilla_inventory" : "screen.garnovel_trading.garnovel_inventory");
    }

    private class_2561 status(boolean locked, boolean confirmed) {
        return class_2561.method_43471(confirmed ? "screen.garnovel_trading.confirmed" : locked ? "screen.garnovel_trading.locked" : "screen.garnovel_trading.editing");
    }

    private void offer() {
        if (selectedSlot == null || selectedSlot.stack().method_7960()) return;
        // The typed amount falls back to the full stack when unreadable and is kept within 1 and
        // the stack size: with 16 items, "40" sends 16, "0" sends 1 and "x" sends 16.
        int amount = Math.max(1, Math.min(selectedSlot.stack().method_7947(), parseInt(count.method_1882(), selectedSlot.stack().method_7947())));
        send("offer", selectedSlot.source(), selectedSlot.index(), amount);
    }

    private static void send(String action, int source, int index, long value) {
        // Actions other than offer send 0 for source and index; only offer and money use value.
        ClientPlayNetworking.send(new TradingPayloads.TradeAction(action, source, index, value));
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static long parseLong(String text) {
        try {
            // " 42 " gives 42, "-5" gives 0, and any parse failure gives 0.
            return Math.max(0L, Long.parseLong(text.trim()));
        } catch (Exception e) {
            return 0L;
        }
    }

    @Override
    public void method_25419() {
        // Closing sends the same cancel action as the cancel button.
        send("cancel", 0, 0, 0);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
