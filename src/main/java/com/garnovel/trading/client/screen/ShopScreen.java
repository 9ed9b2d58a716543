/*
 * Client-side shop panel that draws a server-sent ShopView as a grid of offer cards and turns
 * clicks on each card's ×1 and ×10 buttons into ShopBuy packets. method_25426 derives every layout
 * field from the window size. The drawing pass, the click handler and the helpers cardX, cardY and
 * buttonX all share that one layout, so the drawn buttons and their hit areas always line up.
 * update swaps in a new ShopView without redoing the layout, and the next draw clamps scroll
 * against the new offer count. method_25432 sends a final ShopBuy whenever the payload can still
 * be sent.
 */
package com.garnovel.trading.client.screen;

import com.garnovel.trading.CurrencyService;
import com.garnovel.trading.network.TradingPayloads;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class ShopScreen extends class_437 {
    /**
     * Each card row advances by CARD_H plus GAP, 30 pixels, in both cardY and the visibleRows
     * calculation.
     */
    private static final int CARD_H = 26, GAP = 4;
    /**
     * Purchase multipliers, one button per entry; buttonWidth and buttonX only distinguish
     * position 0 from every later position.
     */
    private static final int[] TIMES = {1, 10};

    private TradingPayloads.ShopView data;
    /**
     * All of these except scroll are recomputed in method_25426. scroll counts card rows, not
     * offers, so scroll 1 with two columns starts at offer 2.
     */
    private int left, top, panelWidth, panelHeight, columns, cardWidth, visibleRows, scroll;

    public ShopScreen(TradingPayloads.ShopView data) {
        // The title is fixed here; update replaces only data, so the header keeps the title of the
        // first view.
        super(class_2561.method_43470(data.title()));
        this.data = data;
    }

    public String shopId() {
        return data.shop();
    }

    /**
     * No layout is redone here, and scroll may now exceed the new row count until the next draw
     * clamps it.
     */
    public void update(TradingPayloads.ShopView replacement) {
        this.data = replacement;
    }

    @Override
    protected void method_25426() {
        // With a 400x300 window this gives panelWidth 380, panelHeight 250, left 10 and top 25.
        panelWidth = Math.min(380, field_22789 - 16);
        panelHeight = Math.min(250, field_22790 - 16);
        left = (field_22789 - panelWidth) / 2;
        top = (field_22790 - panelHeight) / 2;
        // Two columns need at least 330 pixels, so narrow windows fall back to one column.
        columns = panelWidth >= 330 ? 2 : 1;
        // 24 pixels of side padding and one GAP per extra column come off first: (380 - 24 - 4) /
        // 2 = 176.
        cardWidth = (panelWidth - 24 - (columns - 1) * GAP) / columns;
        // 62 pixels are reserved for the header and the notice line, so (250 - 62) / 30 = 6 rows;
        // the floor of 1 keeps a tiny window from showing no rows at all.
        visibleRows = Math.max(1, (panelHeight - 40 - 22) / (CARD_H + GAP));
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
        graphics.method_27534(field_22793, field_22785, field_22789 / 2, top + 9, 0xFFE4D1B5);
        graphics.method_27534(field_22793, class_2561.method_43469("screen.garnovel_trading.balance", CurrencyService.format(data.balance())), field_22789 / 2, top + 22, 0xFFFFCF68);

        // Ceiling division: 13 offers in 2 columns give 7 rows.
        int rows = (data.offers().size() + columns - 1) / columns;
        // Clamping here, not in the scroll handler, also fixes scroll after update shrinks the
        // offer list; with 7 rows and 6 visible, scroll stays within 0 to 1.
        scroll = Math.max(0, Math.min(scroll, rows - visibleRows));
        class_1799 hovered = class_1799.field_8037;
        // Only offers on the visible rows are drawn, starting at the first offer of row scroll.
        for (int index = scroll * columns; index < data.offers().size() && index < (scroll + visibleRows) * columns; index++) {
            int x = cardX(index);
            int y = cardY(index);
            TradingPayloads.ShopOffer offer = data.offers().get(index);
            graphics.method_25296(x, y, x + cardWidth, y + CARD_H, 0xFF3A2922, 0xFF261B18);
            graphics.method_49601(x, y, cardWidth, CARD_H, 0xFF6D5142);
            graphics.method_51427(offer.stack(), x + 5, y + 5);
            graphics.method_51431(field_22793, offer.stack(), x + 5, y + 5);
            // The name must end before the buttons: 176 - 26 - 53 - 4 leaves 93 pixels, and the
            // text starts at x + 25, so it stops at x + 118, just left of the first button at x +
            // 119.
            int textWidth = cardWidth - 26 - buttonsWidth() - 4;
            graphics.method_25303(field_22793, field_22793.method_1714(offer.stack().method_7964(), textWidth).getString(), x + 25, y + 4, 0xFFFFFFFF);
            graphics.method_25303(field_22793, CurrencyService.format(offer.price()), x + 25, y + 15, 0xFFFFCF68);
            for (int option = 0; option < TIMES.length; option++) {
                int bx = buttonX(index, option);
                int by = y + 5;
                int bw = buttonWidth(option);
                boolean enabled = affordable(offer, TIMES[option]);
                boolean over = mouseX >= bx && mouseX < bx + bw && mouseY >= by && mouseY < by + 16;
                graphics.method_25294(bx, by, bx + bw, by + 16, !enabled ? 0xFF2E2420 : over ? 0xFF8A6A3A : 0xFF5C4430);
                graphics.method_49601(bx, by, bw, 16, enabled ? 0xFFC9A46A : 0xFF4A3A30);
                graphics.method_25300(field_22793, "×" + TIMES[option], bx + bw / 2, by + 4, enabled ? 0xFFFFE7B0 : 0xFF7A6A5A);
            }
            // The hover area is 18 pixels square around the 16-pixel item icon drawn at x + 5.
            if (mouseX >= x + 4 && mouseX < x + 22 && mouseY >= y + 4 && mouseY < y + 22) {
                hovered = offer.stack();
            }
        }
        if (rows > visibleRows) {
            // Shown only when rows overflow, as current page over page count: 7 rows with 6
            // visible reads 1/2 or 2/2.
            graphics.method_25300(field_22793, (scroll + 1) + "/" + (rows - visibleRows + 1), left + panelWidth - 18, top + 22, 0xFF98A3AC);
        }
        // An empty notice is replaced by the hint key and drawn in the dimmer grey; a real notice
        // gets the lighter colour.
        class_2561 notice = data.notice().getString().isEmpty() ? class_2561.method_43471("screen.garnovel_trading.shop.hint") : data.notice();
        graphics.method_25300(field_22793, field_22793.method_1714(notice, panelWidth - 16).getString(), field_22789 / 2, top + panelHeight - 15, data.notice().getString().isEmpty() ? 0xFF98A3AC : 0xFFE7D9BC);
        // The widgets alone, since the parent's render would draw the background again over the panel.
        for (class_364 child : method_25396()) if (child instanceof class_4068 widget) widget.method_25394(graphics, mouseX, mouseY, partialTick);
        // The tooltip is drawn last so it sits above the cards and widgets.
        if (!hovered.method_7960()) {
            graphics.method_51446(field_22793, hovered, mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is hit-tested against the buy buttons; others go straight to the parent.
        if (button == 0) {
            for (int index = scroll * columns; index < data.offers().size() && index < (scroll + visibleRows) * columns; index++) {
                int by = cardY(index) + 5;
                for (int option = 0; option < TIMES.length; option++) {
                    int bx = buttonX(index, option);
                    if (mouseX >= bx && mouseX < bx + buttonWidth(option) && mouseY >= by && mouseY < by + 16) {
                        // A click on a disabled button still returns true, so it is consumed
                        // without sending anything.
                        if (affordable(data.offers().get(index), TIMES[option])) {
                            // The index is the offer's position in the full offers list, not its
                            // position on the visible page.
                            ClientPlayNetworking.send(new TradingPayloads.ShopBuy(data.shop(), index, TIMES[option]));
                            if (field_22787 != null) field_22787.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F));
                        }
                        return true;
                    }
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Any downward wheel step moves one row regardless of its size, and only the lower bound
        // is enforced here; method_25394 applies the upper bound.
        scroll = Math.max(0, scroll + (verticalAmount < 0 ? 1 : verticalAmount > 0 ? -1 : 0));
        return true;
    }

    private boolean affordable(TradingPayloads.ShopOffer offer, int times) {
        // Division replaces price times count, and prices of zero or less count as always
        // affordable, which also keeps the division off zero. With balance 95 and price 10 the
        // quotient is below 10, so ×1 is enabled and ×10 is not.
        return offer.price() <= 0 || data.balance() / offer.price() >= times;
    }

    private int cardX(int index) {
        return left + 12 + (index % columns) * (cardWidth + GAP);
    }

    private int cardY(int index) {
        return top + 36 + (index / columns - scroll) * (CARD_H + GAP);
    }

    private static int buttonWidth(int index) {
        return index == 0 ? 22 : 28;
    }

    private static int buttonsWidth() {
        // 22 for the ×1 button, 3 pixels of spacing, and 28 for the ×10 button.
        return 53;
    }

    private int buttonX(int index, int option) {
        // The buttons sit 4 pixels from the card's right edge. With cardX 22 and cardWidth 176, ×1
        // spans 141 to 163 and ×10 spans 166 to 194.
        return cardX(index) + cardWidth - 4 - buttonsWidth() + (option == 0 ? 0 : 25);
    }

    @Override
    public void method_25432() {
        // An offer index of -1 tells the server the shop was closed
        if (ClientPlayNetworking.canSend(TradingPayloads.ShopBuy.ID)) {
            ClientPlayNetworking.send(new TradingPayloads.ShopBuy(data.shop(), -1, 0));
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
