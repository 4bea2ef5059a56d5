/*
 * Displays a scroll as a two-page book drawn over the game, scaled to fit the window. The
 * constructor picks the scroll definition, clamps comprehension to 0–100 and fetches the text
 * readable at that level; element 0 of that list is the title and the rest are paragraphs. `init`
 * computes the layout, wraps the paragraphs into fixed-height text pages, and creates the
 * page-turn buttons. `render` draws a dim overlay, the book texture, the current spread and then
 * the widgets. `spreadIndex` is the one piece of navigation state; the buttons and the arrow keys
 * both change it through `turnSpread`, which keeps it in range.
 */
package com.elnonix.jamesibm.client.gui;

import com.elnonix.jamesibm.client.TuskenStoryRepository;
import com.elnonix.jamesibm.item.TuskenScrollRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

public final class ArchaeopediaScrollScreen extends Screen {
    private static final ResourceLocation BOOK_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fossils_origins",
            "textures/screens/arch_notebook.png"
    );
    private static final ResourceLocation TURN_LEFT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fossils_origins",
            "textures/screens/turn_left.png"
    );
    private static final ResourceLocation TURN_RIGHT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fossils_origins",
            "textures/screens/turn_right.png"
    );

    /**
     * Size in pixels of the book texture; every authored coordinate below is in this space and is
     * multiplied by the layout scale.
     */
    private static final int BOOK_WIDTH = 488;
    private static final int BOOK_HEIGHT = 348;
    private static final int PAGE_BUTTON_WIDTH = 34;
    private static final int PAGE_BUTTON_HEIGHT = 23;
    private static final int PREVIOUS_BUTTON_X = 18;
    private static final int NEXT_BUTTON_X = 436;
    private static final int PAGE_BUTTON_Y = 306;

    /**
     * Page rectangles in book-texture coordinates. Both pages are 200 wide, so text wrapped for
     * the right page also fits the left.
     */
    private static final PageBounds LEFT_PAGE = new PageBounds(27, 25, 200, 304);
    private static final PageBounds RIGHT_PAGE = new PageBounds(262, 25, 200, 304);

    private static final int PAGE_HORIZONTAL_INSET = 8;
    private static final int PAGE_HEADER_OFFSET = 6;
    private static final int PAGE_TEXT_OFFSET = 22;
    /**
     * Measured from the top of the book, not from the top of the page.
     */
    private static final int PAGE_TEXT_BOTTOM = 300;
    private static final int INK = 0x3C261B;
    private static final int HEADER_INK = 0x2E1710;
    private static final int FADED_INK = 0x735E51;
    /**
     * Used unscaled, so a smaller book fits fewer lines per page instead of tighter lines.
     */
    private static final int LINE_HEIGHT = 9;
    private static final int PARAGRAPH_GAP_LINES = 1;

    private final TuskenScrollRegistry.Definition definition;
    private final List<String> readableText;
    private final int comprehension;
    /**
     * Rebuilt on every `init`, because the wrap width and the page height depend on the window
     * size.
     */
    private final List<TextPage> textPages = new ArrayList<>();

    /**
     * Spread 0 is the cover plus text page 0; spread n ≥ 1 shows text pages 2n−1 and 2n.
     */
    private int spreadIndex;
    private Button previousPageButton;
    private Button nextPageButton;

    public ArchaeopediaScrollScreen(int scrollNumber, int comprehension) {
        super(Component.literal("Archaeopedia"));
        TuskenScrollRegistry.Definition found = TuskenScrollRegistry.byNumber(scrollNumber);
        // An unknown scroll number falls back to scroll 1.
        this.definition = found != null ? found : TuskenScrollRegistry.byNumber(1);
        this.comprehension = Mth.clamp(comprehension, 0, 100);
        TuskenStoryRepository.ScrollText text = TuskenStoryRepository.textFor(definition);
        this.readableText = text.readableAt(this.comprehension);
    }

    @Override
    protected void init() {
        super.init();
        // Re-init on resize would otherwise add a second pair of buttons.
        clearWidgets();
        Layout layout = layout();
        rebuildTextPages(layout);

        // `spreadIndex` survives re-init, but a resize can change the page count, so it is clamped
        // again here.
        spreadIndex = Mth.clamp(spreadIndex, 0, maxSpreadIndex());

        // `Math.max(1, …)` keeps the buttons at least one pixel in size at very small scales.
        int buttonWidth = Math.max(1, Math.round(PAGE_BUTTON_WIDTH * layout.scale()));
        int buttonHeight = Math.max(1, Math.round(PAGE_BUTTON_HEIGHT * layout.scale()));
        int buttonY = layout.y() + Math.round(PAGE_BUTTON_Y * layout.scale());

        previousPageButton = addRenderableWidget(
                new TexturedPageButton(
                        layout.x() + Math.round(PREVIOUS_BUTTON_X * layout.scale()),
                        buttonY,
                        buttonWidth,
                        buttonHeight,
                        TURN_LEFT_TEXTURE,
                        PAGE_BUTTON_WIDTH,
                        PAGE_BUTTON_HEIGHT,
                        Component.literal("Previous pages"),
                        button -> turnSpread(-1)
                )
        );
        nextPageButton = addRenderableWidget(
                new TexturedPageButton(
                        layout.x() + Math.round(NEXT_BUTTON_X * layout.scale()),
                        buttonY,
                        buttonWidth,
                        buttonHeight,
                        TURN_RIGHT_TEXTURE,
                        PAGE_BUTTON_WIDTH,
                        PAGE_BUTTON_HEIGHT,
                        Component.literal("Next pages"),
                        button -> turnSpread(1)
                )
        );
        // Sets the starting visibility, e.g. the previous button is hidden on the cover spread.
        updatePageButtons();
    }

    private void rebuildTextPages(Layout layout) {
        textPages.clear();
        List<FormattedCharSequence> lines = new ArrayList<>();
        ScreenPageBounds page = screenPage(layout, RIGHT_PAGE);
        int horizontalInset = scaled(layout, PAGE_HORIZONTAL_INSET);
        int textWidth = Math.max(1, page.width() - horizontalInset * 2);

        // Starts at 1 because element 0 is the title, which is drawn on the cover instead.
        for (int index = 1; index < readableText.size(); index++) {
            String paragraph = readableText.get(index);
            if (paragraph == null || paragraph.isBlank()) {
                continue;
            }
            // The blank separator lines go only between paragraphs, never before the first one.
            if (!lines.isEmpty()) {
                for (int gap = 0; gap < PARAGRAPH_GAP_LINES; gap++) {
                    lines.add(FormattedCharSequence.EMPTY);
                }
            }
            lines.addAll(font.split(Component.literal(paragraph), textWidth));
        }

        int textY = page.y() + scaled(layout, PAGE_TEXT_OFFSET);
        int textBottom = layout.y() + scaled(layout, PAGE_TEXT_BOTTOM);
        // At scale 1, `textY` is `y+25+22 = y+47` and `textBottom` is `y+300`, so `253 / 9` gives
        // 28 lines per page.
        int linesPerPage = Math.max(1, (textBottom - textY) / LINE_HEIGHT);
        // With no text, one empty page is still added so the cover spread's right page keeps its
        // heading.
        if (lines.isEmpty()) {
            textPages.add(new TextPage(List.of()));
            return;
        }

        // Chunks the lines into pages; for example, 60 lines at 28 per page give pages of 28, 28
        // and 4.
        for (int start = 0; start < lines.size(); start += linesPerPage) {
            int end = Math.min(lines.size(), start + linesPerPage);
            textPages.add(new TextPage(List.copyOf(lines.subList(start, end))));
        }
    }

    private void turnSpread(int amount) {
        spreadIndex = Mth.clamp(spreadIndex + amount, 0, maxSpreadIndex());
        updatePageButtons();
    }

    private int maxSpreadIndex() {
        // The cover counts as a page. For example, 3 text pages give 4 pages in all and a maximum
        // spread of `3 / 2 = 1`, which shows text pages 1 and 2.
        int totalPages = 1 + textPages.size();
        return Math.max(0, (totalPages - 1) / 2);
    }

    private void updatePageButtons() {
        // The buttons are null until the first `init` has run.
        if (previousPageButton == null || nextPageButton == null) {
            return;
        }
        previousPageButton.visible = spreadIndex > 0;
        // `active` follows `visible` so that a hidden button cannot be clicked.
        previousPageButton.active = previousPageButton.visible;
        nextPageButton.visible = spreadIndex < maxSpreadIndex();
        nextPageButton.active = nextPageButton.visible;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Arrow keys are consumed only when a turn is possible; otherwise the key falls through to
        // `Screen`'s own handling.
        if (keyCode == GLFW.GLFW_KEY_LEFT && spreadIndex > 0) {
            turnSpread(-1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_RIGHT && spreadIndex < maxSpreadIndex()) {
            turnSpread(1);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        // Translucent black wash over the whole screen, behind the book.
        graphics.fill(0, 0, width, height, 0x70000000);

        Layout layout = layout();
        // Stretches the whole texture to the scaled book size.
        graphics.blit(BOOK_TEXTURE, layout.x(), layout.y(), layout.width(), layout.height(),
                0.0F, 0.0F, BOOK_WIDTH, BOOK_HEIGHT, BOOK_WIDTH, BOOK_HEIGHT);
        renderSpread(graphics, layout);
        // Widgets are drawn last so the turn buttons sit on top of the book art.
        renderables.forEach(renderable -> renderable.render(graphics, mouseX, mouseY, partialTick));
    }

    private void renderSpread(GuiGraphics graphics, Layout layout) {
        if (spreadIndex == 0) {
            renderCoverPage(graphics, layout);
            renderTextPage(graphics, layout, RIGHT_PAGE, 0);
            return;
        }

        // For example, spread 2 draws text page 3 on the left and page 4 on the right.
        int firstTextPage = 1 + (spreadIndex - 1) * 2;
        renderTextPage(graphics, layout, LEFT_PAGE, firstTextPage);
        renderTextPage(graphics, layout, RIGHT_PAGE, firstTextPage + 1);
    }

    private void renderCoverPage(GuiGraphics graphics, Layout layout) {
        ScreenPageBounds page = screenPage(layout, LEFT_PAGE);
        String title = readableText.isEmpty() ? "" : readableText.get(0);
        drawCentered(graphics, title, page.centerX(), page.y() + scaled(layout, 7), page.width() - scaled(layout, 20), HEADER_INK);
        renderArtwork(graphics, page.x() + scaled(layout, 18), page.y() + scaled(layout, 29),
                page.width() - scaled(layout, 36), scaled(layout, 205));
        drawCentered(graphics, "Tusken record " + definition.number(), page.centerX(), page.y() + scaled(layout, 247), page.width() - scaled(layout, 20), FADED_INK);
        drawCentered(graphics, "Comprehension: " + comprehension + "%", page.centerX(), page.y() + scaled(layout, 263), page.width() - scaled(layout, 20), FADED_INK);
    }

    private void renderTextPage(GuiGraphics graphics, Layout layout, PageBounds authoredPage, int textPageIndex) {
        // An index past the end leaves that page blank, as happens on the last spread when the
        // page count is odd.
        if (textPageIndex < 0 || textPageIndex >= textPages.size()) {
            return;
        }

        ScreenPageBounds page = screenPage(layout, authoredPage);
        String heading;
        // Only the first text page describes the decipher level; every later page says it
        // continues.
        if (textPageIndex > 0) {
            heading = "Inscription continued";
        } else if (comprehension == 0) {
            heading = "Undeciphered inscription";
        } else if (comprehension == 100) {
            heading = "Deciphered inscription";
        } else {
            heading = "Partly deciphered inscription";
        }
        int textX = page.x() + scaled(layout, PAGE_HORIZONTAL_INSET);
        graphics.drawString(font, Component.literal(heading), textX, page.y() + scaled(layout, PAGE_HEADER_OFFSET), HEADER_INK, false);
        List<FormattedCharSequence> lines = textPages.get(textPageIndex).lines();
        int textY = page.y() + scaled(layout, PAGE_TEXT_OFFSET);
        for (int index = 0; index < lines.size(); index++) {
            // Lines advance by the unscaled line height, matching the count used when splitting
            // pages.
            graphics.drawString(font, lines.get(index), textX, textY + index * LINE_HEIGHT, INK, false);
        }
    }

    private void renderArtwork(GuiGraphics graphics, int boxX, int boxY, int boxWidth, int boxHeight) {
        // Uniform fit that keeps the aspect ratio. At scale 1 the box is 164×205, so 64×32 artwork
        // gets `min(2.5625, 6.41) = 2.5625` and becomes 164×82, centred 61 pixels down.
        float scale = Math.min((float) (boxWidth) / (float) definition.width(), (float) (boxHeight) / (float) definition.height());
        int renderedWidth = Math.max(1, Math.round(definition.width() * scale));
        int renderedHeight = Math.max(1, Math.round(definition.height() * scale));
        int x = boxX + (boxWidth - renderedWidth) / 2;
        int y = boxY + (boxHeight - renderedHeight) / 2;
        // A 2-pixel translucent dark frame drawn behind the artwork.
        graphics.fill(x - 2, y - 2, x + renderedWidth + 2, y + renderedHeight + 2, 0x55351E14);
        graphics.blit(definition.textureId(), x, y, renderedWidth, renderedHeight,
                0.0F, 0.0F, definition.width(), definition.height(), definition.width(), definition.height());
    }

    private void drawCentered(GuiGraphics graphics, String value, int centerX, int y, int maxWidth, int color) {
        // Wraps the text to `maxWidth`, then centres each wrapped line on its own width.
        List<FormattedCharSequence> lines = font.split(Component.literal(value), maxWidth);
        for (int index = 0; index < lines.size(); index++) {
            FormattedCharSequence line = lines.get(index);
            int lineX = centerX - font.width(line) / 2;
            graphics.drawString(font, line, lineX, y + index * LINE_HEIGHT, color, false);
        }
    }

    private Layout layout() {
        // Keeps an 8-pixel margin on each side and never enlarges past 1. For a 400×300 window,
        // `min(384/488, 284/348) ≈ 0.787`, giving a 384×274 book at (8, 13).
        float scale = Math.min(1.0F, Math.min((width - 16.0F) / BOOK_WIDTH, (height - 16.0F) / BOOK_HEIGHT));
        // The 0.10 floor stops tiny windows from giving a zero or negative scale.
        scale = Math.max(0.10F, scale);
        int renderedWidth = Math.round(BOOK_WIDTH * scale);
        int renderedHeight = Math.round(BOOK_HEIGHT * scale);
        return new Layout((width - renderedWidth) / 2, (height - renderedHeight) / 2, renderedWidth, renderedHeight, scale);
    }

    private ScreenPageBounds screenPage(Layout layout, PageBounds page) {
        return new ScreenPageBounds(
                layout.x() + scaled(layout, page.x()),
                layout.y() + scaled(layout, page.y()),
                scaled(layout, page.width()),
                scaled(layout, page.height())
        );
    }

    private int scaled(Layout layout, int value) {
        // Non-zero values never round down to 0; for example, 3 at scale 0.1 gives 0.3, which
        // becomes 1.
        return Math.max(value == 0 ? 0 : 1, Math.round(value * layout.scale()));
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the book is open.
        return false;
    }

    /**
     * Screen-space position and size of the whole book, with the scale used for every authored
     * coordinate.
     */
    private record Layout(int x, int y, int width, int height, float scale) {}

    private record PageBounds(int x, int y, int width, int height) {}

    /**
     * A `PageBounds` converted into screen pixels by `screenPage`.
     */
    private record ScreenPageBounds(int x, int y, int width, int height) {
        private int centerX() {
            return x + width / 2;
        }
    }

    private record TextPage(List<FormattedCharSequence> lines) {}
}
