/*
 * Shows a creature's data record as a two-page book that the player pages through one spread at a
 * time. init rebuilds the page list with FlowBuilder. FlowBuilder pours section headers, field
 * paragraphs and an optional territory map into fixed page rectangles, alternating left and right,
 * and starts a new page whenever the next block would pass the content bottom. render draws the
 * book texture, then draws the two pages of the current spread under a translated pose, each
 * clipped to its page. The map is drawn from a client-side map record that is rebuilt only when
 * its id or color bytes change. spreadIndex is shared by the turn buttons and the arrow keys and
 * is always clamped to the spreads that exist.
 */
package com.elnonix.jamesibm.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.elnonix.jamesibm.item.DinopediaEntityData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import org.lwjgl.glfw.GLFW;

public class DinopediaScreen extends Screen {

    private static final ResourceLocation BOOK_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fossils_origins", "textures/screens/dinopedia_screen.png"
    );
    private static final ResourceLocation TURN_LEFT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fossils_origins", "textures/screens/turn_left.png"
    );
    private static final ResourceLocation TURN_RIGHT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fossils_origins", "textures/screens/turn_right.png"
    );
    /**
     * Fallback dimension used when the map's dimension string can't be parsed as a resource
     * location.
     */
    private static final ResourceLocation DEFAULT_DIMENSION = ResourceLocation.fromNamespaceAndPath(
            "minecraft", "overworld"
    );

    /**
     * Used both as the drawn size and as the full texture size, so blit copies the whole image
     * one-to-one at scale 1.
     */
    private static final int BOOK_TEXTURE_WIDTH = 256;
    private static final int BOOK_TEXTURE_HEIGHT = 160;
    private static final int HORIZONTAL_MARGIN = 24;
    private static final int VERTICAL_MARGIN = 20;
    private static final int PAGE_BUTTON_WIDTH = 34;
    private static final int PAGE_BUTTON_HEIGHT = 23;
    private static final int PREVIOUS_BUTTON_X = 9;
    private static final int NEXT_BUTTON_X = 213;
    private static final int PAGE_BUTTON_Y = 126;
    /**
     * Edge length of the map color grid: colors are read row-major as x + z * 128, and the map is
     * scaled by viewport width / 128.
     */
    private static final int MAP_SIZE = 128;
    /**
     * Packed light with full block and sky light, so the map renders at full brightness regardless
     * of world light.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    /**
     * Vertical step per text line; page capacity is counted in these units.
     */
    private static final int LINE_HEIGHT = 9;
    private static final int PARAGRAPH_GAP = 4;
    private static final int SECTION_GAP = 6;
    /**
     * Space kept below the text on each page: contentBottom is 12 + 136 - 28 = 120, which leaves
     * the row at y 126 free for the turn buttons.
     */
    private static final int BOTTOM_CONTENT_MARGIN = 28;
    /**
     * Smallest map edge worth drawing; below this the map page falls back to a text notice.
     */
    private static final int MIN_RENDERED_MAP_SIZE = 48;
    private static final int INK = 0x3C261B;
    private static final int FADED_INK = 0x7B665A;
    private static final int HEADER_INK = 0x2E1710;
    /**
     * Split on newlines into separate legend lines before wrapping.
     */
    private static final String MAP_LEGEND = "Green: usable\nCyan: extra area\nYellow: required area";

    /**
     * Page rectangles in unscaled book-texture coordinates; even page indices use LEFT_PAGE and
     * odd ones RIGHT_PAGE.
     */
    private static final PageBounds LEFT_PAGE = new PageBounds(14, 12, 104, 136);
    private static final PageBounds RIGHT_PAGE = new PageBounds(138, 12, 104, 136);

    private final DinopediaEntityData entityData;
    /**
     * Laid-out pages in reading order, rebuilt on every init; index 2n is the left page and 2n+1
     * the right page of spread n.
     */
    private final List<BookPage> pages = new ArrayList<>();

    /**
     * Cache for getClientMapData; cachedMapData stays null until the first map render, which
     * forces the first build.
     */
    private MapItemSavedData cachedMapData;
    private int cachedMapId = Integer.MIN_VALUE;
    private int cachedMapHash;

    /**
     * Zero-based spread number; spread n shows pages 2n and 2n+1.
     */
    private int spreadIndex;
    private Button previousPageButton;
    private Button nextPageButton;

    public DinopediaScreen(DinopediaEntityData entityData) {
        super(Component.literal("Dinopedia"));
        this.entityData = entityData;
    }

    /**
     * Drops widgets from an earlier init, so a repeated init leaves exactly the two turn buttons.
     */
    @Override
    protected void init() {
        super.init();
        this.clearWidgets();
        rebuildBook();
        // Keeps the current spread across re-inits but trims it if the rebuilt book has fewer
        // spreads.
        spreadIndex = Mth.clamp(spreadIndex, 0, maxSpreadIndex());

        PageLayout layout = getLayout();
        // Button sizes and offsets are given in texture pixels and scaled with the layout, never
        // below one pixel.
        int buttonWidth = Math.max(1, Math.round(PAGE_BUTTON_WIDTH * layout.scale()));
        int buttonHeight = Math.max(1, Math.round(PAGE_BUTTON_HEIGHT * layout.scale()));
        int buttonY = layout.y() + Math.round(PAGE_BUTTON_Y * layout.scale());

        previousPageButton = addRenderableWidget(new TexturedPageButton(
                layout.x() + Math.round(PREVIOUS_BUTTON_X * layout.scale()),
                buttonY,
                buttonWidth,
                buttonHeight,
                TURN_LEFT_TEXTURE,
                PAGE_BUTTON_WIDTH,
                PAGE_BUTTON_HEIGHT,
                Component.literal("Previous pages"),
                button -> turnSpread(-1)
        ));
        nextPageButton = addRenderableWidget(new TexturedPageButton(
                layout.x() + Math.round(NEXT_BUTTON_X * layout.scale()),
                buttonY,
                buttonWidth,
                buttonHeight,
                TURN_RIGHT_TEXTURE,
                PAGE_BUTTON_WIDTH,
                PAGE_BUTTON_HEIGHT,
                Component.literal("Next pages"),
                button -> turnSpread(1)
        ));
        // Sets the initial visibility now that both buttons exist; updatePageButtons does nothing
        // before this point.
        updatePageButtons();
    }

    /**
     * Section order is fixed: Profile, optional Biology and Territory, the map page when the
     * entity has an applicable map, then Health and Diseases. Profile and Health are always
     * emitted, using their empty message when the list is null or empty.
     */
    private void rebuildBook() {
        pages.clear();

        FlowBuilder flow = new FlowBuilder();
        flow.addFieldSection("Profile", entityData.fields(), "No profile information is available.");

        if (!entityData.biology().isEmpty()) {
            flow.addFieldSection("Biology", entityData.biology(), "No biological information is available.");
        }
        if (!entityData.territory().isEmpty()) {
            flow.addFieldSection("Territory", entityData.territory(), "No territory has been established.");
        }
        if (entityData.territoryMap() != null && entityData.territoryMap().applicable()) {
            flow.addTerritoryMapPage();
        }
        flow.addFieldSection("Health", entityData.medical(), "No health information is available.");
        // When every disease entry is blank or a "none" placeholder, a single "Diseases: None"
        // line replaces the list.
        if (hasActiveDiseases(entityData.diseases())) {
            flow.addDiseaseSection("Diseases", entityData.diseases());
        } else {
            flow.addSectionHeader("Diseases");
            flow.addParagraph("Diseases: None", INK);
        }

        if (pages.isEmpty()) {
            flow.addSectionHeader("Dinopedia");
            flow.addParagraph("No information is available.", FADED_INK);
        }
    }

    /**
     * Returns true as soon as one entry counts as a real disease. Each entry has a leading '-' or
     * bullet, every period and the surrounding spaces removed, and counts only if the result is
     * non-empty and none of the "none" phrases, compared case-insensitively. For example "- None."
     * becomes "None" and is ignored, while "• Fever" counts.
     */
    private boolean hasActiveDiseases(List<String> diseases) {
        if (diseases == null || diseases.isEmpty()) {
            return false;
        }
        for (String disease : diseases) {
            if (disease == null) {
                continue;
            }
            String normalized = disease.trim()
                    .replaceFirst("^[\\-\u2022]\\s*", "")
                    .replace(".", "")
                    .trim();
            if (!normalized.isEmpty()
                    && !normalized.equalsIgnoreCase("none")
                    && !normalized.equalsIgnoreCase("no diseases")
                    && !normalized.equalsIgnoreCase("no diseases detected")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stateful cursor that appends elements to pages: currentPage is the page being filled (null
     * forces a new one on the next write), currentBounds is its rectangle, and currentY is the
     * next free row in texture pixels. Every placement is checked against contentBottom, and
     * newPage is called when the block would pass it.
     */
    private final class FlowBuilder {
        private BookPage currentPage;
        private PageBounds currentBounds;
        private int currentY;

        /**
         * Null fields are skipped, and fields that describeField turns into an empty string add
         * nothing; fields that are not applicable are still listed, but in faded ink.
         */
        private void addFieldSection(String title, List<DinopediaEntityData.Field> fields, String emptyMessage) {
            addSectionHeader(title);
            if (fields == null || fields.isEmpty()) {
                addParagraph(emptyMessage, FADED_INK);
                return;
            }

            for (DinopediaEntityData.Field field : fields) {
                if (field == null) {
                    continue;
                }
                String paragraph = describeField(field);
                if (!paragraph.isBlank()) {
                    addParagraph(paragraph, field.applicable() ? INK : FADED_INK);
                }
            }
        }

        /**
         * Each non-blank entry becomes one "- " paragraph, with trailing punctuation stripped and
         * semicolons turned into commas.
         */
        private void addDiseaseSection(String title, List<String> diseases) {
            addSectionHeader(title);
            for (String disease : diseases) {
                if (disease == null || disease.isBlank()) {
                    continue;
                }
                addParagraph("- " + directValue(disease), INK);
            }
        }

        /**
         * The page is started before splitText so that currentBounds is set for the width.
         */
        private void addSectionHeader(String title) {
            ensurePage();
            List<FormattedCharSequence> lines = splitText(humanizeLabel(title), currentBounds.width());
            int leadingGap = currentPage.isEmpty() ? 0 : SECTION_GAP;
            // Reserves room for the header plus a gap and two body lines, so a header is never
            // left alone at the foot of a page. For a one-line header on a page already holding
            // text this is 6 + 9 + 4 + 18 = 37, so any currentY above 83 moves the header to a new
            // page, where the leading gap is dropped.
            int requiredHeight = leadingGap + lines.size() * LINE_HEIGHT + PARAGRAPH_GAP + LINE_HEIGHT * 2;
            if (currentY + requiredHeight > contentBottom(currentBounds)) {
                newPage();
                leadingGap = 0;
            }
            currentY += leadingGap;
            // Header lines stay together and are followed by a 1-pixel gap.
            addAtomicLines(lines, HEADER_INK, 1);
        }

        private void addParagraph(String text, int color) {
            if (text == null || text.isBlank()) {
                return;
            }

            // The width comes from currentBounds, which an earlier page start must have set; every
            // caller here adds a section header first.
            List<FormattedCharSequence> lines = splitText(text.trim(), currentBounds.width());
            if (lines.isEmpty()) {
                return;
            }

            ensurePage();
            // A multi-line paragraph that would get only one line on this page starts on the next
            // page instead, so its first line is not stranded alone.
            int remainingLines = Math.max(0, (contentBottom(currentBounds) - currentY) / LINE_HEIGHT);
            if (lines.size() > 1 && remainingLines == 1) {
                newPage();
            }

            addFlowingLines(lines, color);
            // The gap may push currentY past contentBottom; the next write then finds no room and
            // starts a new page.
            currentY += PARAGRAPH_GAP;
        }

        /**
         * Places all lines as one element: if they don't fit below currentY they move to a fresh
         * page together, and then trailingGap pixels are added.
         */
        private void addAtomicLines(List<FormattedCharSequence> lines, int color, int trailingGap) {
            if (lines.isEmpty()) {
                return;
            }

            ensurePage();
            int height = lines.size() * LINE_HEIGHT;
            if (currentY + height > contentBottom(currentBounds)) {
                newPage();
            }
            currentPage.elements().add(new TextElement(currentBounds.x(), currentY, List.copyOf(lines), color));
            currentY += height + trailingGap;
        }

        /**
         * Fills the current page with as many whole lines as fit, then continues on new pages,
         * giving each page its own TextElement. For 5 lines at currentY 93, (120 - 93) / 9 = 3
         * lines stay here and 2 go to the next page, which starts at y 13 and can hold (120 - 13)
         * / 9 = 11.
         */
        private void addFlowingLines(List<FormattedCharSequence> lines, int color) {
            int index = 0;
            while (index < lines.size()) {
                ensurePage();
                int availableLines = Math.max(0, (contentBottom(currentBounds) - currentY) / LINE_HEIGHT);
                // No room is left, including a negative remainder after a gap, so a page is
                // started and the count recomputed.
                if (availableLines <= 0) {
                    newPage();
                    continue;
                }

                int count = Math.min(availableLines, lines.size() - index);
                currentPage.elements().add(new TextElement(
                        currentBounds.x(),
                        currentY,
                        List.copyOf(lines.subList(index, index + count)),
                        color
                ));
                currentY += count * LINE_HEIGHT;
                index += count;
                // A new page is opened only while lines remain, so the cursor stays on the last
                // page used.
                if (index < lines.size()) {
                    newPage();
                }
            }
        }

        /**
         * Gives the map its own page: it starts on a fresh page unless the current one is empty,
         * and currentPage is cleared at the end so the next section also starts fresh. With a
         * one-line header and three legend lines on a new page, currentY is 13 + 9 + 1 = 23. The
         * map edge is then min(104, 120 - 23 - 4 - 27) = 66, centred at x 14 + (104 - 66) / 2 =
         * 33.
         */
        private void addTerritoryMapPage() {
            if (currentPage != null && !currentPage.isEmpty()) {
                currentPage = null;
            }

            ensurePage();
            addSectionHeader("Current Territory Map");

            List<FormattedCharSequence> legendLines = new ArrayList<>();
            for (String line : MAP_LEGEND.split("\\n")) {
                legendLines.addAll(splitText(line, currentBounds.width()));
            }

            int legendHeight = legendLines.size() * LINE_HEIGHT;
            int availableHeight = contentBottom(currentBounds) - currentY - PARAGRAPH_GAP - legendHeight;
            int mapSize = Math.min(currentBounds.width(), availableHeight);

            // If the first try leaves less than 48 pixels, the header is written again on another
            // new page and the size is recomputed.
            if (mapSize < MIN_RENDERED_MAP_SIZE) {
                currentPage = null;
                ensurePage();
                addSectionHeader("Current Territory Map");
                availableHeight = contentBottom(currentBounds) - currentY - PARAGRAPH_GAP - legendHeight;
                mapSize = Math.min(currentBounds.width(), availableHeight);
            }

            // Falls back to a faded notice when the map still can't reach 48 pixels or the entity
            // has no applicable map.
            if (mapSize < MIN_RENDERED_MAP_SIZE || entityData.territoryMap() == null || !entityData.territoryMap().applicable()) {
                addParagraph("No active territory map is available.", FADED_INK);
            } else {
                int mapX = currentBounds.x() + (currentBounds.width() - mapSize) / 2;
                // The element stores only where to draw; the map data itself is read from
                // entityData when the page is rendered.
                currentPage.elements().add(new MapElement(new MapViewport(mapX, currentY, mapSize, mapSize)));
                currentY += mapSize + PARAGRAPH_GAP;
                // The legend sits under the map with no trailing gap, since the page is closed
                // next.
                addAtomicLines(legendLines, FADED_INK, 0);
            }

            currentPage = null;
        }

        private void ensurePage() {
            if (currentPage == null) {
                newPage();
            }
        }

        /**
         * Appends a page and puts the cursor at its content top; bounds alternate by page index,
         * so the page's side follows from how many pages exist.
         */
        private void newPage() {
            currentPage = new BookPage(new ArrayList<>());
            pages.add(currentPage);
            currentBounds = boundsForPageIndex(pages.size() - 1);
            currentY = contentTop(currentBounds);
        }
    }

    /**
     * Builds "Label: value"; for example, label "diet_type:" with value "Fish; Meat." gives "Diet
     * type: Fish, Meat". Returns an empty string, which callers skip, when the value is blank or
     * the label normalizes to "map".
     */
    private String describeField(DinopediaEntityData.Field field) {
        String label = humanizeLabel(field.label());
        String value = field.value() == null ? "" : field.value().trim();
        if (value.isBlank()) {
            return "";
        }
        if (normalizeKey(field.label()).equals("map")) {
            return "";
        }
        return label + ": " + directValue(value);
    }

    /**
     * Drops trailing '.', ';', ':' or ',' characters, turns each semicolon and its spaces into ",
     * ", and collapses runs of whitespace to one space.
     */
    private String directValue(String value) {
        return stripEnding(value)
                .replaceAll("\\s*;\\s*", ", ")
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * Lowercases, turns '_' and '-' into spaces, collapses whitespace and removes trailing colons;
     * null becomes an empty string.
     */
    private String normalizeKey(String value) {
        if (value == null) {
            return "";
        }
        return value.trim()
                .toLowerCase(Locale.ROOT)
                .replace('_', ' ')
                .replace('-', ' ')
                .replaceAll("\\s+", " ")
                .replaceFirst(":+$", "");
    }

    /**
     * Capitalizes only the first character of the normalized key; the rest stays lowercase.
     */
    private String humanizeLabel(String value) {
        String normalized = normalizeKey(value);
        if (normalized.isBlank()) {
            return "";
        }
        return Character.toUpperCase(normalized.charAt(0)) + normalized.substring(1);
    }

    private String stripEnding(String value) {
        if (value == null) {
            return "";
        }
        return value.trim().replaceFirst("[.;:,]+$", "").trim();
    }

    /**
     * Each newline-separated part is wrapped to the width by the font, with the width floored at
     * 1. Blank parts, including empty ones kept by the -1 limit, become one empty line so that
     * blank lines take vertical space.
     */
    private List<FormattedCharSequence> splitText(String text, int width) {
        if (text == null || text.isBlank()) {
            return List.of();
        }

        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.split("\\n", -1)) {
            if (paragraph.isBlank()) {
                lines.add(FormattedCharSequence.EMPTY);
            } else {
                lines.addAll(font.split(Component.literal(paragraph), Math.max(1, width)));
            }
        }
        return lines;
    }

    /**
     * One pixel below the page top; with the page rectangles here that is y 13.
     */
    private int contentTop(PageBounds page) {
        return page.y() + 1;
    }

    private int contentBottom(PageBounds page) {
        return page.bottom() - BOTTOM_CONTENT_MARGIN;
    }

    /**
     * Even indices are left pages and odd indices right pages, matching the spread pairing in
     * renderCurrentSpread.
     */
    private PageBounds boundsForPageIndex(int pageIndex) {
        return pageIndex % 2 == 0 ? LEFT_PAGE : RIGHT_PAGE;
    }

    private void turnSpread(int amount) {
        setSpreadIndex(spreadIndex + amount);
    }

    private void setSpreadIndex(int spreadIndex) {
        this.spreadIndex = Mth.clamp(spreadIndex, 0, maxSpreadIndex());
        updatePageButtons();
    }

    /**
     * Last spread index for the page count: 5 pages give (5 - 1) / 2 = 2, that is spreads {0,1},
     * {2,3} and {4}; no pages give 0.
     */
    private int maxSpreadIndex() {
        return Math.max(0, (pages.size() - 1) / 2);
    }

    private void updatePageButtons() {
        // Returns early until init has created both buttons.
        if (previousPageButton == null || nextPageButton == null) {
            return;
        }
        // Each button is hidden and disabled together when there is no spread in its direction.
        previousPageButton.visible = spreadIndex > 0;
        previousPageButton.active = previousPageButton.visible;
        nextPageButton.visible = spreadIndex < maxSpreadIndex();
        nextPageButton.active = nextPageButton.visible;
    }

    /**
     * Arrow keys turn the page only when a spread exists in that direction; otherwise the key
     * falls through to Screen's default handling.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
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
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        // Translucent black layer (alpha 0x70) over the background to dim the world behind the
        // book.
        guiGraphics.fill(0, 0, this.width, this.height, 0x70000000);

        PageLayout layout = getLayout();
        // Draws the whole 256×160 texture into the layout rectangle; with the same size for region
        // and texture, the image is stretched to layout.width × layout.height.
        guiGraphics.blit(
                BOOK_TEXTURE,
                layout.x(),
                layout.y(),
                layout.width(),
                layout.height(),
                0.0F,
                0.0F,
                BOOK_TEXTURE_WIDTH,
                BOOK_TEXTURE_HEIGHT,
                BOOK_TEXTURE_WIDTH,
                BOOK_TEXTURE_HEIGHT
        );

        PoseStack pose = guiGraphics.pose();
        pose.pushPose();
        // Page elements use texture-space coordinates, so translating to the book origin and
        // scaling by layout.scale places them on screen; the pose is popped before the widgets are
        // drawn.
        pose.translate(layout.x(), layout.y(), 0.0F);
        pose.scale(layout.scale(), layout.scale(), 1.0F);
        renderCurrentSpread(guiGraphics, layout);
        pose.popPose();

        // Buttons are drawn last, outside the page transform, since their positions are already in
        // screen coordinates.
        for (var renderable : renderables) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Draws pages 2n and 2n+1 of spread n; the right page is skipped when the book has an odd page
     * count and this is the last spread.
     */
    private void renderCurrentSpread(GuiGraphics guiGraphics, PageLayout layout) {
        int leftPageIndex = spreadIndex * 2;
        int rightPageIndex = leftPageIndex + 1;

        if (leftPageIndex < pages.size()) {
            BookPage page = pages.get(leftPageIndex);
            withPageClip(guiGraphics, layout, LEFT_PAGE, () -> renderBookPage(guiGraphics, page));
        }
        if (rightPageIndex < pages.size()) {
            BookPage page = pages.get(rightPageIndex);
            withPageClip(guiGraphics, layout, RIGHT_PAGE, () -> renderBookPage(guiGraphics, page));
        }
    }

    private void renderBookPage(GuiGraphics guiGraphics, BookPage page) {
        for (PageElement element : page.elements()) {
            if (element instanceof TextElement textElement) {
                renderTextElement(guiGraphics, textElement);
            } else if (element instanceof MapElement mapElement) {
                renderTerritoryMap(guiGraphics, entityData.territoryMap(), mapElement.viewport());
            }
        }
    }

    private void renderTextElement(GuiGraphics guiGraphics, TextElement element) {
        for (int i = 0; i < element.lines().size(); i++) {
            guiGraphics.drawString(
                    font,
                    element.lines().get(i),
                    element.x(),
                    element.y() + i * LINE_HEIGHT,
                    element.color(),
                    false
            );
        }
    }

    /**
     * The map renderer draws a 128-unit map, so the pose is scaled by viewport width / 128 (about
     * 0.52 for a 66-pixel viewport) and lifted to z 100 to sit above the page.
     */
    private void renderTerritoryMap(GuiGraphics guiGraphics, DinopediaEntityData.TerritoryMap map, MapViewport viewport) {
        if (viewport.width() <= 0 || viewport.height() <= 0) {
            return;
        }

        if (map == null || !map.applicable()) {
            drawCentered(guiGraphics, "Territory unavailable", viewport.x() + viewport.width() / 2, viewport.y() + viewport.height() / 2 - 4, FADED_INK);
            return;
        }

        PoseStack pose = guiGraphics.pose();
        pose.pushPose();
        pose.translate(viewport.x(), viewport.y(), 100.0F);
        float scale = viewport.width() / (float) MAP_SIZE;
        pose.scale(scale, scale, 1.0F);
        MultiBufferSource.BufferSource buffer = guiGraphics.bufferSource();
        Minecraft.getInstance().gameRenderer.getMapRenderer().render(
                pose,
                buffer,
                new MapId(map.mapId()),
                getClientMapData(map),
                false,
                FULL_BRIGHT
        );
        // Flushes the buffered map geometry while the pose and the page scissor are still in
        // effect, before popPose.
        guiGraphics.flush();
        pose.popPose();
    }

    /**
     * Centers horizontally by subtracting half the rendered text width from centerX.
     */
    private void drawCentered(GuiGraphics guiGraphics, String text, int centerX, int y, int color) {
        Component component = Component.literal(text);
        guiGraphics.drawString(font, component, centerX - font.width(component) / 2, y, color, false);
    }

    /**
     * Converts the page rectangle to screen coordinates through the same layout transform and
     * clips to it, ending at contentBottom so nothing overlaps the turn-button row; the finally
     * block removes the scissor even if rendering throws.
     */
    private void withPageClip(GuiGraphics guiGraphics, PageLayout layout, PageBounds page, Runnable renderer) {
        int x1 = Math.round(layout.x() + page.x() * layout.scale());
        int y1 = Math.round(layout.y() + page.y() * layout.scale());
        int x2 = Math.round(layout.x() + page.right() * layout.scale());
        int y2 = Math.round(layout.y() + contentBottom(page) * layout.scale());
        guiGraphics.enableScissor(x1, y1, x2, y2);
        try {
            renderer.run();
        } finally {
            guiGraphics.disableScissor();
        }
    }

    /**
     * Reuses the built map while the hash 31 * mapId + Arrays.hashCode(colors) and the mapId are
     * unchanged, so the map record isn't rebuilt every frame.
     */
    private MapItemSavedData getClientMapData(DinopediaEntityData.TerritoryMap map) {
        byte[] colors = map.colors();
        int hash = 31 * map.mapId() + Arrays.hashCode(colors);
        if (cachedMapData == null || cachedMapId != map.mapId() || cachedMapHash != hash) {
            cachedMapId = map.mapId();
            cachedMapHash = hash;
            cachedMapData = createClientMapData(map, colors);
        }
        return cachedMapData;
    }

    /**
     * Builds a locked client-side map record for the stored dimension, falling back to the
     * overworld when the dimension string isn't a valid resource location.
     */
    private MapItemSavedData createClientMapData(DinopediaEntityData.TerritoryMap map, byte[] colors) {
        ResourceLocation dimensionId = ResourceLocation.tryParse(map.dimension());
        if (dimensionId == null) {
            dimensionId = DEFAULT_DIMENSION;
        }
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, dimensionId);
        MapItemSavedData data = MapItemSavedData.createForClient(map.scale(), true, dimension);
        // Colors are read row-major at index x + z * 128 (x 5, z 2 gives 261); pixels past the end
        // of a short array keep their default value.
        for (int z = 0; z < MAP_SIZE; z++) {
            for (int x = 0; x < MAP_SIZE; x++) {
                int colorIndex = x + z * MAP_SIZE;
                if (colorIndex < colors.length) {
                    data.setColor(x, z, colors[colorIndex]);
                }
            }
        }

        // Adds one red marker at markerX/markerZ with rotation 0 and no name.
        data.addClientSideDecorations(List.of(new MapDecoration(
                MapDecorationTypes.RED_MARKER,
                map.markerX(),
                map.markerZ(),
                (byte) 0,
                Optional.empty()
        )));
        return data;
    }

    /**
     * The game keeps running in single-player while the book is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Centers the 256×160 book at scale 1.0; on a 400×300 screen it sits at (72, 70).
     */
    private PageLayout getLayout() {
        float scale = 1.0F;
        int drawWidth = BOOK_TEXTURE_WIDTH;
        int drawHeight = BOOK_TEXTURE_HEIGHT;
        int drawX = (this.width - drawWidth) / 2;
        int drawY = (this.height - drawHeight) / 2;
        return new PageLayout(drawX, drawY, drawWidth, drawHeight, scale);
    }

    private record PageLayout(int x, int y, int width, int height, float scale) {
    }

    private record PageBounds(int x, int y, int width, int height) {
        private int right() {
            return x + width;
        }

        private int bottom() {
            return y + height;
        }
    }

    private record MapViewport(int x, int y, int width, int height) {
    }

    private interface PageElement {
    }

    /**
     * y is the top of the first line; later lines are drawn LINE_HEIGHT apart.
     */
    private record TextElement(int x, int y, List<FormattedCharSequence> lines, int color) implements PageElement {
    }

    private record MapElement(MapViewport viewport) implements PageElement {
    }

    /**
     * Elements are drawn in insertion order; isEmpty lets FlowBuilder drop the section gap and
     * decide when the map needs a fresh page.
     */
    private record BookPage(List<PageElement> elements) {
        private boolean isEmpty() {
            return elements.isEmpty();
        }
    }
}
