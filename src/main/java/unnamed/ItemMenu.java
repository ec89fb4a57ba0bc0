/*
 * Shows a scrollable list of items as either a grid of icons (rows mode) or a vertical list of
 * icons with wrapped text (columns mode), and turns key and pointer input into a selection and an
 * action. open sets the list, header and action code, lays the list out through applyMode, then
 * places the cursor on the current card or the most recently chosen item. Every method works on
 * shared static state: the item list, the selected key, the measured layout (origin, view size,
 * total size, per-item sizes) and the scroll animation (scrollStart, scrollPos, pressTime).
 * handleInput moves the cursor and dispatches fire and Back by area and action code. paint draws
 * the frame, interpolates the scroll animation and handles taps on items and on the scrollbar.
 * open must run before handleInput or paint, since both read the layout it computes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

public final class ItemMenu {

    /**
     * Text shown above the list; open stores it, applyMode lays it out at the screen width minus
     * 24, and paint draws it at the top of the screen.
     */
    private static LayoutConstants header;
    /**
     * Start time of the running scroll animation, or -1 when none runs; clampScroll sets it, and
     * moveCursor and paint reset it once 400 ms have passed.
     */
    public static long pressTime;
    /**
     * Single counter that hands out every mode, area and action code in the static block, so
     * MODE_ROWS is 1, MODE_COLUMNS 2, the areas 3 to 5 and the actions 6 to 24, and no two codes
     * are equal.
     */
    private static byte nextCode;
    public static final byte MODE_ROWS;
    public static final byte MODE_COLUMNS;
    public static final byte AREA_DECK;
    public static final byte AREA_BOARD;
    public static final byte AREA_STORE;
    /**
     * Current layout; it picks the layout pass, which cursor keys are read, how offsetOf measures,
     * and which painting branch runs.
     */
    private static byte mode;
    public static byte area;
    /**
     * State entered on Back; -1 means Back goes through Actions.returnToGame instead.
     */
    private static byte returnState;
    public static final byte ACTION_OPEN;
    public static final byte ACTION_USE;
    public static final byte ACTION_STASH;
    public static final byte ACTION_ASSIGN;
    public static final byte ACTION_VIEW;
    public static final byte ACTION_APPLY;
    public static final byte ACTION_NONE;
    public static final byte ACTION_CLEAR;
    public static final byte ACTION_UPGRADE;
    public static final byte ACTION_REPAIR;
    public static final byte ACTION_SALVAGE;
    public static final byte ACTION_RECYCLE;
    public static final byte ACTION_TRADE;
    public static final byte ACTION_ATTACH;
    public static final byte ACTION_DETACH;
    public static final byte ACTION_PRIORITY;
    public static final byte ACTION_SWAP_PLACE;
    public static final byte ACTION_BUY;
    public static final byte ACTION_SCAN;
    /**
     * What fire does on the selected item in the deck area; in the store area only ACTION_NONE
     * leads to an action.
     */
    private static byte actionCode;
    /**
     * List being shown; positions are the keys in items.keys, and selection holds such a key, not
     * an index.
     */
    private static ItemList items;
    /**
     * Key that was selected before the last cursor move or tap, or -1; clampScroll starts a scroll
     * animation only when it is not -1.
     */
    public static byte previousSelection;
    /**
     * Key of the highlighted item in items, or -1 for none; moveCursor treats -1 as the first key.
     */
    public static byte selection;
    /**
     * Used as a text wrap width, not a y coordinate: rows mode sets it to the screen width minus
     * 24, columns mode to the width left over beside the icon.
     */
    public static int listTop;
    /**
     * Icons per grid row, computed by layoutRows; moveCursorPage and the rows branch of offsetOf
     * divide by it.
     */
    public static int columns;
    /**
     * Rows mode stores one entry under key 0 because every row has the same height; columns mode
     * stores one height per item key.
     */
    public static ItemList itemSizes;
    /**
     * Full content height in pixels with gaps; paint shows a scrollbar only when it exceeds
     * viewSize.
     */
    public static int totalSize;
    public static int originX;
    public static int originY;
    public static int viewWidth;
    /**
     * Height in pixels of the clipped list area.
     */
    public static int viewSize;
    /**
     * Scroll offset the animation starts from; paint moves linearly from here to scrollPos over
     * 400 ms.
     */
    public static int scrollStart;
    /**
     * Target scroll offset in pixels from the top of the content.
     */
    public static int scrollPos;
    /**
     * Scrollbar thumb length, scaled as viewSize * viewSize / totalSize.
     */
    public static int thumbLength;
    private static int thumbX;
    private static int thumbY;
    /**
     * Capacity of recentOrder; rememberSelection drops entries from the front to stay below it
     * before adding.
     */
    public static short maxItems;
    /**
     * Most recently chosen items; being static it outlives each open call and is used to restore
     * the cursor the next time the menu opens.
     */
    public static ItemList recentOrder;

    static {
        header = null;
        pressTime = -1L;
        nextCode = (byte) 1;
        // These assignments must run in this order, since each one takes the next value of
        // nextCode and mode and area below read the codes already assigned.
        MODE_ROWS = nextCode++;
        MODE_COLUMNS = nextCode++;
        AREA_DECK = nextCode++;
        AREA_BOARD = nextCode++;
        AREA_STORE = nextCode++;
        mode = MODE_ROWS;
        area = AREA_DECK;
        returnState = -1;
        ACTION_OPEN = nextCode++;
        ACTION_USE = nextCode++;
        ACTION_STASH = nextCode++;
        ACTION_ASSIGN = nextCode++;
        ACTION_VIEW = nextCode++;
        ACTION_APPLY = nextCode++;
        ACTION_NONE = nextCode++;
        ACTION_CLEAR = nextCode++;
        ACTION_UPGRADE = nextCode++;
        ACTION_REPAIR = nextCode++;
        ACTION_SALVAGE = nextCode++;
        ACTION_RECYCLE = nextCode++;
        ACTION_TRADE = nextCode++;
        ACTION_ATTACH = nextCode++;
        ACTION_DETACH = nextCode++;
        ACTION_PRIORITY = nextCode++;
        ACTION_SWAP_PLACE = nextCode++;
        ACTION_BUY = nextCode++;
        ACTION_SCAN = nextCode++;
        actionCode = -1;
        previousSelection = -1;
        selection = -1;
        originX = -1;
        originY = -1;
        viewWidth = -1;
        viewSize = -1;
        scrollStart = -1;
        scrollPos = -1;
        thumbLength = -1;
        thumbX = -1;
        thumbY = -1;
        // maxItems is set before recentOrder is built because it is passed as the list's capacity.
        maxItems = 30;
        recentOrder = new ItemList(maxItems);

    }

    /**
     * Opens with sorting and affinities left enabled, that is with both trailing flags false.
     */
    public static void open(ItemList items, byte mode, byte area, LayoutConstants info, byte returnState, byte actionCode) {
        open(items, mode, area, info, returnState, actionCode, false, false);
    }

    /**
     * Stores header, return state and action code, refreshes card items, lays out the list, then
     * chooses the starting selection in three steps that each override the last: first key, then
     * current card or cursorStart, then the most recent remembered item.
     */
    public static void open(ItemList items, byte mode, byte area, LayoutConstants info, byte returnState, byte actionCode, boolean dontSort, boolean noAffinities) {
        header = info;
        ItemMenu.returnState = returnState;
        ItemMenu.actionCode = actionCode;

        // Only the first element is tested; every element is then cast to CardItem, so a list
        // whose first entry is a card must hold only cards.
        if (items.size > 0 && items.get(items.keys[0]) instanceof CardItem) {
            for (int i = 0; i < items.size; i++) {
                CardItem ci = (CardItem) items.get(items.keys[i]);
                ci.reset();
                ci.update(dontSort, noAffinities);
                ci.updateStats(dontSort, noAffinities);
            }
        }
        // The list is stored before applyMode because every layout pass reads it.
        ItemMenu.items = items;

        // applyMode resets the selection to the first key and the scroll to 0, so cursor placement
        // has to follow it.
        applyMode(mode, area);

        if (items.size > 0 && items.get(items.keys[0]) instanceof CardItem) {
            // keyOf returns -1 when the current card is not in this list, which selects the
            // fallback below.
            byte slot1 = items.keyOf(BioSimController.world.currentCard());
            if (slot1 != -1) {
                // The loop ends because moveCursor wraps around the list and the check above shows
                // the card is in it.
                while (getSelected() != BioSimController.world.currentCard()) {
                    moveCursor(true);
                }
                // Setting scrollStart equal to scrollPos leaves the animation that clampScroll
                // started with nothing to move, so the menu opens already scrolled to the card.
                scrollStart = scrollPos;
            } else {
                // Steps forward cursorStart - 1 times from the first item; for example cursorStart
                // 3 gives two steps and lands on the third item, and a value of 1 or less makes no
                // move.
                for (int i = 0; i < BioSimController.world.cursorStart - 1; i++) {
                    moveCursor(true);
                }
            }
        }

        // determine the last item the user had selected
        boolean hasRecent = false;
        // Walks recentOrder from its last index down, so an entry at a higher index wins over an
        // older one at a lower index; hasRecent stops the outer loop after the first match.
        for (byte r = (byte) (recentOrder.size - 1); r >= 0; r--) {
            if (hasRecent) {
                break;
            }

            byte recentSlot = recentOrder.keys[r];
            Board itemToFind = (Board) recentOrder.get(recentSlot);

            for (byte s = 0; s < items.size; s++) {
                byte slot = items.keys[s];
                Board item = (Board) items.get(slot);
                // Compares by reference, so only the very same object as the remembered one
                // matches, not an equal copy.
                if (item == itemToFind) {
                    // previousSelection is set to the same key so that no animation is started
                    // from an earlier selection.
                    selection = slot;
                    previousSelection = selection;
                    hasRecent = true;
                    break;
                }
            }
        }
    }

    // remember the selected item as the most recently chosen one, dropping the oldest entries beyond maxItems
    private static void rememberSelection() {
        // Removes every existing entry for the item first, so each item is held at most once, then
        // trims the oldest and appends the item as the newest.
        Board item = getSelected();
        byte altSlot = recentOrder.keyOf(item);
        while (altSlot != -1) {
            recentOrder.remove(altSlot);
            altSlot = recentOrder.keyOf(item);
        }

        // Entries under keys[0] count as the oldest; with 30 stored and maxItems 30 one is
        // removed, leaving 29, and the put below brings the count back to 30.
        while (recentOrder.size >= maxItems) {
            recentOrder.remove(recentOrder.keys[0]);
        }

        // The item goes under the key nextKey gives, the entry open reads as newer than the rest.
        altSlot = recentOrder.nextKey();
        recentOrder.put(altSlot, item);
    }

    /**
     * Records mode and area, resets selection and scroll, lays out the header, then runs the
     * layout for the mode once without and, if the content overflows, once more with a scrollbar.
     */
    private static void applyMode(byte mode, byte area) {
        ItemMenu.mode = mode;
        ItemMenu.area = area;

        selection = items.keys[0];

        scrollPos = 0;
        // The header wraps at the screen width minus the 12 px margin on each side.
        header.layout(Device.width - (12 << 1), Device.height);

        // The first pass only measures; the second pass also sets the thumb length and position
        // that paint uses for the scrollbar.
        if (mode == MODE_ROWS) {
            layoutRows(false);
            if (viewSize < totalSize) {
                // we have more data than fits on the screen, so re-calculate with scrollbar present
                layoutRows(true);
            }
        } else if (mode == MODE_COLUMNS) {
            layoutColumns(false);

            if (viewSize < totalSize) {
                // we have more data than fits on the screen, so re-calculate with scrollbar present
                layoutColumns(true);
            }
        }
    }

    /**
     * Lays items out as a grid of 32 px icons with 5 px gaps, measures how many fit across the
     * view, and sets origin, view size, total height and either scrollbar geometry or vertical
     * centring.
     */
    private static void layoutRows(boolean addScrollbar) {
        // Names wrap at the full inner width because in rows mode only the highlighted item's name
        // is drawn, below the grid.
        listTop = Device.width - (12 << 1);
        for (int i = 0; i < items.size; i++) {
            Board item = (Board) items.get(items.keys[i]);
            item.nameText().wrap(listTop);
        }
        originX = 12;

        viewWidth = Device.width - (12 << 1);

        int boxes = 1;
        // Top of the list is half the padding, the header lines, then half the padding again; for
        // example padding 8, lineHeight 16 and a two-line header give 4 + 32 + 4 = 40.
        originY = (LayoutConstants.padding >> 1) + LayoutConstants.lineHeight * header.lineCount + (LayoutConstants.padding >> 1);
        // Leaves 48 px at the bottom; the board area gives up one more line, where paint draws the
        // highlighted item's detail under its title.
        viewSize = Device.height - (12 << 2) - originY;
        if (area == AREA_BOARD) {
            viewSize -= LayoutConstants.lineHeight;
        }

        // count how many columns fit into the view width
        int itemSize = 32;
        // Each icon after the first needs 37 px (5 gap + 32 icon); with viewWidth 216 the sums 69,
        // 106, 143 and 180 each add a column and 217 does not, so 5 columns fit.
        while (itemSize < viewWidth) {
            itemSize += 5 + 32;
            if (itemSize < viewWidth) {
                boxes++;
            }
        }

        columns = boxes;
        // Rounds up; 12 items in 5 columns give 2 full rows and a remainder, so 3 rows.
        int rows = items.size / columns;
        if (rows * columns < items.size) {
            rows++;
        }

        itemSizes = new ItemList();
        totalSize = 0;
        itemSize = 32;
        Integer itemSizeObj = new Integer(itemSize);

        itemSizes.put((byte) 0, itemSizeObj);
        // Sums 32 px per row with a 5 px gap between rows; 3 rows give 96 + 10 = 106 before the
        // bottom margin.
        for (int i = 0; i < rows; i++) {
            totalSize += itemSizeObj.intValue();
            if (i < rows - 1) {
                totalSize += 5;
            }
        }
        // Adds a 12 px bottom margin, the same 4 * 3 that offsetOf adds to an item's end, so the
        // last row's end equals totalSize; 3 rows then total 118.
        totalSize += 4 * 3;

        if (addScrollbar) {
            // Thumb length scales with the visible share; viewSize 200 over totalSize 400 gives
            // 200 * 200 / 400 = 100.
            thumbLength = viewSize * viewSize / totalSize;

            thumbX = Device.width - 8;
            thumbY = originY;
        } else if (totalSize < viewSize) {
            // center vertically
            int offset = LayoutConstants.lineHeight << 1;
            // A short list shrinks the view to its content and centres it in the height left after
            // the header and the reserved bottom lines, with one more line kept in the board area.
            if (area == AREA_BOARD) {
                offset += LayoutConstants.lineHeight;
            }

            // Example: screen height 320, lineHeight 16, 2 header lines, padding 8, totalSize 118
            // in the deck area: originY = 32 + 4 + ((320 - 64 - 118 - 32) >> 1) = 36 + 53 = 89.
            viewSize = totalSize;
            originY = LayoutConstants.lineHeight * header.lineCount + (LayoutConstants.padding >> 1);
            originY += (Device.height - (LayoutConstants.lineHeight << 2) - totalSize - offset) >> 1;
        }
    }

    /**
     * Lays items out as one column, each row as tall as its wrapped name (plus a detail line in
     * the board area) but never under 32 px, and sets view size and, on the second pass, scrollbar
     * geometry.
     */
    private static void layoutColumns(boolean addScrollbar) {
        originY = (LayoutConstants.padding >> 1) + LayoutConstants.lineHeight * header.lineCount + (LayoutConstants.padding >> 1);

        // Text wraps at the screen width less both margins, the 32 px icon and a 5 px gap; a 240
        // px screen gives 179, or 172 once the scrollbar takes 7 px.
        listTop = Device.width;
        listTop -= (12 << 1);
        listTop -= 32;
        listTop -= 5;

        // The narrower wrap on the scrollbar pass can add lines and so height, which is why
        // totalSize is measured again on that pass.
        if (addScrollbar) {
            listTop -= 7;
        }

        itemSizes = new ItemList();
        totalSize = 0;
        for (int i = 0; i < items.size; i++) {
            Board item = (Board) items.get(items.keys[i]);
            // wrap returns the number of lines; the board area adds one line for the detail text
            // paint draws under the name.
            int itemSize = item.nameText().wrap(listTop);
            if (area == AREA_BOARD) {
                itemSize++;
            }

            itemSize = itemSize * LayoutConstants.lineHeight;
            // Rows never get shorter than the 32 px icon; a one-line name with lineHeight 16 still
            // takes 32 px.
            if (itemSize < 32) {
                itemSize = 32;
            }
            // Heights are keyed by item key so that offsetOf and paint can look them up while
            // walking items.keys.
            itemSizes.put(items.keys[i], new Integer(itemSize));
            totalSize += itemSize;

            if (i < items.size - 1) {
                totalSize += 5;
            }
        }

        // Columns mode keeps only 24 px at the bottom, against 48 in rows mode.
        viewSize = Device.height - (12 << 1) - originY;

        if (addScrollbar) {
            thumbLength = viewSize * viewSize / totalSize;

            // The thumb sits 17 px from the right edge, inside the 12 px margin.
            thumbX = Device.width - 12 - 5;
            thumbY = originY;
        }
    }

    /**
     * Linear search over items.keys that returns the position of slot, or -1 when the key is not
     * in the list.
     */
    private static int indexOf(byte slot) {
        int result = -1;
        for (int i = 0; i < items.size; i++) {
            if (items.keys[i] == slot) {
                result = i;
            }
        }
        return result;
    }

    /**
     * Linear interpolation over 400 ms; scrollStart 0, scrollPos 100 and diff 200 give 0 + 100 *
     * 200 / 400 = 50.
     */
    private static int animatedScroll(long diff) {
        return (int) (scrollStart + (scrollPos - scrollStart) * diff / 400L);
    }

    /**
     * Starts a new animation when a previous selection exists, then moves scrollPos just enough to
     * bring the selected item fully into view.
     */
    private static void clampScroll() {
        if (previousSelection != -1) {
            pressTime = Midlet.currentTime;
        }
        // If the item ends below the view, align its end with the bottom; with viewSize 200 and an
        // item ending at 250, scrollPos becomes 50.
        if (scrollPos + viewSize < offsetOf(selection, true)) {
            scrollPos = offsetOf(selection, true) - viewSize;
        }
        // If the item starts above the view, align its start with the top; this check runs second,
        // so a start above the view wins over an end below it.
        if (scrollPos > offsetOf(selection, false)) {
            scrollPos = offsetOf(selection, false);
        }
    }

    /**
     * Moves the selection one item forward or back, wrapping at both ends, after freezing any
     * running animation at its current point so the next animation starts from where the list is
     * drawn.
     */
    private static void moveCursor(boolean next) {
        previousSelection = selection;
        // If an animation is still within its 400 ms, its current position becomes the new start
        // and it is stopped; clampScroll then starts a fresh one.
        if (pressTime != -1L) {
            long diff = Midlet.currentTime - pressTime;
            if (diff < 400L) {
                scrollStart = animatedScroll(diff);
                pressTime = -1L;
            }
        } else {
            scrollStart = scrollPos;
        }

        if (items != null && items.size > 0) {
            // With no selection the first key is used as the starting point, so a forward move
            // from -1 lands on the second item.
            if (selection == -1) {
                selection = items.keys[0];
            }

            int index = indexOf(selection);
            // Forward past the last item wraps to the first; back from the first wraps to the
            // last.
            if (next) {
                if (index + 1 < items.size) {
                    selection = items.keys[++index];
                } else {
                    selection = items.keys[0];
                }
            } else if (index - 1 >= 0) {
                selection = items.keys[--index];
            } else {
                selection = items.keys[items.size - 1];
            }
        }

        clampScroll();
    }

    /**
     * Moves the grid cursor a full row up or down in rows mode, wrapping over the whole grid and
     * snapping to the last item when it lands on an empty cell in the last row.
     */
    private static void moveCursorPage(boolean next) {
        previousSelection = selection;
        if (pressTime != -1L) {
            long diff = Midlet.currentTime - pressTime;
            if (diff < 400L) {
                scrollStart = animatedScroll(diff);
                pressTime = -1L;
            }
        } else {
            scrollStart = scrollPos;
        }

        if (items != null && items.size > 0) {
            if (selection == -1) {
                selection = items.keys[0];
            }

            int rows = items.size / columns;
            if (rows * columns < items.size) {
                rows++;
            }
            // slots counts every cell of the grid, filled or not; 12 items in 5 columns give 3
            // rows and 15 slots.
            int slots = columns * rows;

            int index = indexOf(selection);
            if (next) {
                index += columns;
            } else {
                index -= columns;
            }

            // Wraps over the full grid: from index 11 going down, 16 becomes 1; from index 2 going
            // up, -3 becomes 12.
            if (index >= slots) {
                index -= slots;
            } else if (index < 0) {
                index += slots;
            }

            // Cells past the last item map to the last item; with 12 items, index 14 or 12 becomes
            // 11.
            if (index >= items.size) {
                while (index >= items.size) {
                    index--;
                }
            }
            selection = items.keys[index];
        }

        clampScroll();
    }

    /**
     * Returns the pixel offset of an item's top, or with end set its bottom, from the start of the
     * content, using the same sizes and gaps as the layout.
     */
    private static int offsetOf(byte slot, boolean end) {
        int value = 0;

        if (mode == MODE_ROWS) {
            int index = indexOf(slot);
            // Example with 5 columns and rowSize 32: index 7 is in row 1, so its start is 37 and
            // its end is 37 + 32 + 12 = 81.
            int row = index / columns;
            int rowSize = ((Integer) itemSizes.get((byte) 0)).intValue();
            value = (rowSize + 5) * row;
            if (end) {
                value += rowSize + 4 * 3;
            }
        } else if (mode == MODE_COLUMNS) {
            // Adds the height and gap of every item before slot; a slot not in the list yields the
            // sum over all items.
            for (int i = 0; i < items.size; i++) {
                int itemSize = ((Integer) itemSizes.get(items.keys[i])).intValue();
                if (items.keys[i] != slot) {
                    value += itemSize + 5;
                } else {
                    if (end) {
                        value += itemSize;
                    }
                    break;
                }
            }
        }

        return value;
    }

    /**
     * Returns null only when no list has been opened; otherwise returns whatever items holds under
     * the selected key.
     */
    public static Board getSelected() {
        Board result = null;
        if (items != null) {
            result = (Board) items.get(selection);
        }
        return result;
    }

    /**
     * Reads one frame of input: cursor keys by mode, fire and the '0' key by area and action code,
     * then Back; each handled flag is cleared so it is not handled twice.
     */
    public static void handleInput() {
        // In the grid, left and right step one item and down and up move a row; a horizontal and a
        // vertical key can both act in the same call.
        if (mode == MODE_ROWS) {
            if (Input.rightPressed) {
                Input.rightPressed = false;
                moveCursor(true);
                SoftKeys.needsRepaint = true;
            } else if (Input.leftPressed) {
                Input.leftPressed = false;
                moveCursor(false);
                SoftKeys.needsRepaint = true;
            }
            if (Input.downPressed) {
                Input.downPressed = false;
                moveCursorPage(true);
                SoftKeys.needsRepaint = true;
            } else if (Input.upPressed) {
                Input.upPressed = false;
                moveCursorPage(false);
                SoftKeys.needsRepaint = true;
            }
        } else if (mode == MODE_COLUMNS) {
            if (Input.downPressed) {
                Input.downPressed = false;
                moveCursor(true);
                SoftKeys.needsRepaint = true;
            } else if (Input.upPressed) {
                Input.upPressed = false;
                moveCursor(false);
                SoftKeys.needsRepaint = true;
            }
        }

        // In the board area fire shows the selected item's description without looking at
        // actionCode.
        if (area == AREA_BOARD) {
            if (Input.firePressed) {
                Input.consume();
                SoftKeys.needsRepaint = true;

                // The selection is remembered before the null check, unlike the deck and store
                // areas, which check first.
                rememberSelection();

                Board b = (Board) items.get(selection);
                if (b == null) {
                    return;
                }
                LayoutConstants c = b.describe();
                if (c != null) {
                    BioSimController.setState(BioSimController.STATE_MESSAGE);
                    // The message returns to STATE_ITEM_MENU, bringing the user back to this menu.
                    BioSimController.showMessage(c, BioSimController.ACTION_SELECT_AREA, BioSimController.ACTION_RETURN, 31, 12, BioSimController.STATE_ITEM_MENU);
                }
            }
        } else if (area == AREA_DECK) {
            if (Input.firePressed) {
                Input.consume();
                SoftKeys.needsRepaint = true;

                // Returns when the selected key holds no item, before anything is remembered or
                // dispatched.
                Board b = ItemMenu.getSelected();
                if (b == null) {
                    return;
                }

                rememberSelection();

                // Each action code gives fire on the selected item a different effect; ACTION_NONE
                // and codes with no branch do nothing more than clear the key and remember the
                // item.
                if (actionCode == ACTION_OPEN) {
                    Navigator.openMenu(Navigator.MENU_ITEM, b.type);
                    Info info = Navigator.getInfo();
                    info.setText(b.nameText());
                    BioSimController.selectedObject = b;
                    BioSimController.objectMenuReturnState = BioSimController.STATE_ITEM_MENU;
                    BioSimController.setState(BioSimController.STATE_OBJECT_MENU);
                } else if (actionCode == ACTION_USE) {
                    // When the item cannot be used the menu stays open and nothing changes.
                    if (!Actions.canUse(ItemMenu.getSelected())) {
                        SoftKeys.needsRepaint = true;
                        return;
                    }

                    // Adds a copy to the inventory and marks it selected before the world is told
                    // of the use.
                    openSelected(true);

                    BioSimController.world.afterUse();
                } else if (actionCode == ACTION_STASH) {
                    // The item goes both to Inventory and to the world's stash list before play
                    // resumes.
                    Inventory.add(b);
                    BioSimController.world.stash.add(b);

                    BioSimController.setState(BioSimController.STATE_GAME);
                } else if (actionCode == ACTION_ASSIGN) {
                    // The selected item and the current card are stored in Actions before the card
                    // screen opens, which then works on the pair.
                    Actions.selected = b;
                    Actions.target = BioSimController.world.currentCard();
                    BioSimController.world.openCards();
                } else if (actionCode == ACTION_VIEW) {
                    Actions.selected = b;
                    Actions.target = BioSimController.world.currentCard();
                    Commands.openPriority();
                } else if (actionCode == ACTION_APPLY) {
                    if (!Actions.canUse(b)) {
                        SoftKeys.needsRepaint = true;
                        return;
                    }

                    // Only type 1 stays in this menu; types 4 to 17 listed below each open a copy,
                    // show a message box, switch to the message state and set the fire flag again.
                    if (b.type == 1) { // type 1 is used without closing the menu
                        Commands command = (Commands) b;
                        BioSimController.world.applyCommand(command);
                        SoftKeys.needsRepaint = true;
                    } else if (b.type == 6) {
                        openSelected(true);

                        LayoutConstants text = new LayoutConstants("");
                        text.append(SoftKeys.text(132));
                        BioSimController.showMessageBox(
                                text, BioSimController.ACTION_APPLY_SELECTION, BioSimController.ACTION_CANCEL_SELECTION,
                                263,
                                204,
                                (byte) -1, true, true);
                        BioSimController.setState(BioSimController.STATE_MESSAGE);
                        SoftKeys.needsRepaint = false;
                        // The fire flag is set again after being consumed, leaving a pending fire
                        // press once the state has changed.
                        Input.firePressed = true;
                    } else if (b.type == 14) {
                        openSelected(true);

                        LayoutConstants text = new LayoutConstants("");
                        text.append(SoftKeys.text(125));
                        BioSimController.showMessageBox(
                                text, BioSimController.ACTION_APPLY_SELECTION, BioSimController.ACTION_CANCEL_SELECTION,
                                112,
                                204,
                                (byte) -1, true, true);
                        BioSimController.setState(BioSimController.STATE_MESSAGE);
                        SoftKeys.needsRepaint = false;
                        Input.firePressed = true;
                    } else if (b.type == 4) {
                        openSelected(true);

                        // show a notice when every part already has a slot
                        if (BioSimController.world.variant == 1) {
                            // full stays true only if every slot's getPlant is non-null; the loop
                            // stops at the first empty one, and an empty slots array also counts
                            // as full.
                            boolean full = true;
                            for (int i = 0; i < BioSimController.world.slots.length; i++) {
                                Slot slot = BioSimController.world.slots[i].getPlant();
                                if (slot == null) {
                                    full = false;
                                    break;
                                }
                            }
                            if (full) {
                                BioSimController.addAlert(new Dialog(Dialog.SLOTS_FULL));
                            }
                        }

                        LayoutConstants text = new LayoutConstants("");
                        text.append(SoftKeys.text(133));
                        BioSimController.showMessageBox(
                                text, BioSimController.ACTION_REPLACE_CONTAINER, BioSimController.ACTION_CANCEL_SELECTION,
                                186,
                                204,
                                (byte) -1, true, true);
                        BioSimController.setState(BioSimController.STATE_MESSAGE);
                        SoftKeys.needsRepaint = false;
                        Input.firePressed = true;
                    } else if (b.type == 7) {
                        openSelected(true);

                        LayoutConstants text = new LayoutConstants("");
                        text.append(SoftKeys.text(132));
                        BioSimController.showMessageBox(
                                text, BioSimController.ACTION_APPLY_SELECTION, BioSimController.ACTION_CANCEL_SELECTION,
                                263,
                                204,
                                (byte) -1, true, true);
                        BioSimController.setState(BioSimController.STATE_MESSAGE);
                        SoftKeys.needsRepaint = false;
                        Input.firePressed = true;
                    } else if (b.type == 8) {
                        openSelected(true);

                        LayoutConstants text = new LayoutConstants("");
                        text.append(SoftKeys.text(132));
                        BioSimController.showMessageBox(
                                text, BioSimController.ACTION_APPLY_SELECTION, BioSimController.ACTION_CANCEL_SELECTION,
                                263,
                                204,
                                (byte) -1, true, true);
                        BioSimController.setState(BioSimController.STATE_MESSAGE);
                        SoftKeys.needsRepaint = false;
                        Input.firePressed = true;
                    } else if (b.type == 15) {
                        openSelected(true);

                        LayoutConstants text = new LayoutConstants("");
                        text.append(SoftKeys.text(132));
                        BioSimController.showMessageBox(
                                text, BioSimController.ACTION_APPLY_SELECTION, BioSimController.ACTION_CANCEL_SELECTION,
                                263,
                                204,
                                (byte) -1, true, true);
                        BioSimController.setState(BioSimController.STATE_MESSAGE);
                        SoftKeys.needsRepaint = false;
                        Input.firePressed = true;
                    } else if (b.type == 5) {
                        openSelected(true);

                        LayoutConstants text = new LayoutConstants("");
                        text.append(SoftKeys.text(132));
                        BioSimController.showMessageBox(
                                text, BioSimController.ACTION_COMBINE_PART, BioSimController.ACTION_CANCEL_SELECTION,
                                263,
                                204,
                                (byte) -1, true, true);
                        BioSimController.setState(BioSimController.STATE_MESSAGE);
                        SoftKeys.needsRepaint = false;
                        Input.firePressed = true;
                    } else if (b.type == 16) {
                        openSelected(true);

                        LayoutConstants text = new LayoutConstants("");
                        text.append(SoftKeys.text(132));
                        BioSimController.showMessageBox(
                                text, BioSimController.ACTION_APPLY_SELECTION, BioSimController.ACTION_CANCEL_SELECTION,
                                263,
                                204,
                                (byte) -1, true, true);
                        BioSimController.setState(BioSimController.STATE_MESSAGE);
                        SoftKeys.needsRepaint = false;
                        Input.firePressed = true;
                    } else if (b.type == 10) {
                        openSelected(true);
                        Actions.updateBase();

                        LayoutConstants text = new LayoutConstants("");
                        text.append(SoftKeys.text(155));
                        BioSimController.showMessageBox(
                                text, BioSimController.ACTION_APPLY_SELECTION, BioSimController.ACTION_CANCEL_SELECTION,
                                263,
                                204,
                                (byte) -1, true, true);
                        BioSimController.setState(BioSimController.STATE_MESSAGE);
                        SoftKeys.needsRepaint = false;
                        Input.firePressed = true;
                    } else if (b.type == 9) {
                        openSelected(true);
                        Actions.updateBase();

                        LayoutConstants text = new LayoutConstants("");
                        text.append(SoftKeys.text(155));
                        BioSimController.showMessageBox(
                                text, BioSimController.ACTION_APPLY_SELECTION, BioSimController.ACTION_CANCEL_SELECTION,
                                263,
                                204,
                                (byte) -1, true, true);
                        BioSimController.setState(BioSimController.STATE_MESSAGE);
                        SoftKeys.needsRepaint = false;
                        Input.firePressed = true;
                    } else if (b.type == 17) {
                        openSelected(true);
                        Actions.updateBase();

                        LayoutConstants text = new LayoutConstants("");
                        text.append(SoftKeys.text(155));
                        BioSimController.showMessageBox(
                                text, BioSimController.ACTION_APPLY_SELECTION, BioSimController.ACTION_CANCEL_SELECTION,
                                263,
                                204,
                                (byte) -1, true, true);
                        BioSimController.setState(BioSimController.STATE_MESSAGE);
                        SoftKeys.needsRepaint = false;
                        Input.firePressed = true;
                    }
                } else if (actionCode == ACTION_NONE) {
                    // do nothing
                } else if (actionCode == ACTION_CLEAR) {
                    // Clears the cards through the world; the selected item itself is not used
                    // here.
                    BioSimController.world.clearCards();
                } else if (actionCode == ACTION_UPGRADE) {
                    // The cast requires the list to hold CardItem objects; the same holds for
                    // every branch below that casts.
                    Actions.target = (CardItem) b;
                    BioSimController.world.openCards();
                } else if (actionCode == ACTION_REPAIR) {
                    Actions.target = (CardItem) b;
                    Commands.openRepair();
                } else if (actionCode == ACTION_SALVAGE) {
                    Actions.target = (CardItem) b;
                    Commands.openSalvage();
                } else if (actionCode == ACTION_RECYCLE) {
                    Actions.target = (CardItem) b;
                    BioSimController.world.recycle();
                } else if (actionCode == ACTION_TRADE) {
                    Actions.target = (CardItem) b;
                    // Plays the trade sound, then switches to the ledger state with the chosen
                    // card in Actions.target.
                    Sound.play(Sound.SOUND_TRADE, (byte) 1);

                    BioSimController.setState(BioSimController.STATE_LEDGER);
                } else if (actionCode == ACTION_ATTACH) {
                    // Attaching is offered only when the card reports an attach target; otherwise
                    // a two-part message is shown instead.
                    CardItem in = (CardItem) ItemMenu.getSelected();
                    if (in.getAttachTarget() != null) {
                        BioSimController.world.setActiveCard(in);
                        BioSimController.world.showAttach(BioSimController.STATE_GAME, true);
                    } else {
                        LayoutConstants c = new LayoutConstants("");
                        c.append(SoftKeys.text(186));
                        c.append(new LayoutConstants(" ^"));
                        c.append(SoftKeys.text(187));
                        BioSimController.showMessageBox(c, BioSimController.ACTION_SHOW_ACTIONS, (byte) -1, 13, -1, (byte) -1, true, true);
                        BioSimController.setState(BioSimController.STATE_MESSAGE);
                    }
                } else if (actionCode == ACTION_DETACH) {
                    CardItem in = (CardItem) ItemMenu.getSelected();
                    // The second part of the message, after the " ^" separator, is appended only
                    // when Actions.hasHint returns true.
                    if (in.getDetachTarget() != null) {
                        BioSimController.world.setActiveCard(in);
                        BioSimController.world.showDetach(BioSimController.STATE_GAME, true);
                    } else {
                        LayoutConstants c = new LayoutConstants("");
                        c.append(SoftKeys.text(142));

                        if (Actions.hasHint()) {
                            c.append(new LayoutConstants(" ^"));
                            c.append(SoftKeys.text(205));
                        }
                        BioSimController.showMessageBox(c, BioSimController.ACTION_SHOW_ACTIONS, (byte) -1, 13, -1, (byte) -1, true, true);
                        BioSimController.setState(BioSimController.STATE_MESSAGE);
                    }
                } else if (actionCode == ACTION_SWAP_PLACE) {
                    // Swaps board positions of the current card and the chosen one, then swaps
                    // their entries in world.slots so the array matches the new positions.
                    CardItem in = BioSimController.world.currentCard();
                    CardItem chosen = (CardItem) ItemMenu.getSelected();
                    Tile temp = in.position;
                    in.position = chosen.position;
                    chosen.position = temp;
                    CardItem[] places = BioSimController.world.slots;
                    for (int i = 0; i < places.length; i++) {
                        // Each entry holding one card is replaced by the other and all others
                        // stay; slots [A, B, C] with A current and C chosen become [C, B, A].
                        places[i] = places[i] == in ? chosen : places[i] == chosen ? in : places[i];
                    }

                    // The chosen card, now in the current card's old place, becomes the active
                    // card before play resumes.
                    BioSimController.world.setActiveCard(chosen);

                    BioSimController.setState(BioSimController.STATE_GAME);
                } else if (actionCode == ACTION_PRIORITY) {
                    // Unlike ACTION_VIEW, only the target is set; Actions.selected keeps its old
                    // value.
                    Actions.target = (CardItem) ItemMenu.getSelected();
                    Commands.openPriority();
                } else if (actionCode == ACTION_BUY) {
                    Commands.buy(b);
                } else if (actionCode == ACTION_SCAN) {
                    Commands.openScan();
                }
            } // key '0' shows the item description
            else if (Input.anyKeyPressed && Input.lastKey == '0') {
                // The '0' key shows the description and returns here through STATE_ITEM_MENU; the
                // remembered selection and repaint flag are set even when the description is null.
                Input.consume();

                rememberSelection();

                Board b = (Board) items.get(selection);
                if (b == null) {
                    return;
                }
                LayoutConstants c = b.describe();
                if (c != null) {
                    BioSimController.setState(BioSimController.STATE_MESSAGE);
                    BioSimController.showMessage(c, BioSimController.ACTION_RETURN, (byte) -1, 13, -1, BioSimController.STATE_ITEM_MENU);
                }
                SoftKeys.needsRepaint = true;
            }
        } else if (area == AREA_STORE) {
            // In the store area fire only opens the info screen, and only for ACTION_NONE; other
            // action codes do nothing here.
            if (Input.firePressed) {
                Input.consume();

                Board b = ItemMenu.getSelected();
                if (b == null) {
                    return;
                }

                rememberSelection();

                if (actionCode == ACTION_NONE) {
                    BioSimController.showInfo(b, false, BioSimController.STATE_ITEM_MENU);
                    BioSimController.setState(BioSimController.STATE_INFO);
                }
            }
        }

        // Back works in every area. It saves the recent selection, then leaves either to the
        // return state or to the game.
        if (Input.backPressed) {
            // Back consumes input and remembers the selection before leaving.
            Input.consume();

            rememberSelection();

            // Read before the state change so that it reflects the phase and menu in effect while
            // this menu was shown.
            boolean actionState = isActive();

            // A set return state takes priority; -1 falls back to Actions.returnToGame.
            if (returnState != -1) {
                BioSimController.setState(returnState);
            } else {
                Actions.returnToGame();
            }
            if (actionState) {
                Actions.resume();
            }

            SoftKeys.needsRepaint = true;
            return;
        }
    }

    /**
     * Draws the header, the list for the current mode with animated scroll and highlight, the
     * scrollbar and soft keys, and also handles taps on items, the scrollbar and the bottom icon.
     */
    public static void paint(Graphics g) {
        if (header != null) {
            header.paintWrapped(
                    g, 12,
                    LayoutConstants.padding >> 1,
                    Device.width - 24);
        }

        // determine scrollY to display
        int scrollY = scrollPos;
        // The animation ends once 400 ms have passed or when the interpolated offset has reached
        // scrollPos.
        if (pressTime != -1L) {
            long diff = Midlet.currentTime - pressTime;
            if (diff < 400L) {
                scrollY = animatedScroll(diff);
            } else {
                pressTime = -1L;
            }
            if (scrollY == scrollPos) {
                pressTime = -1L;
            }
        }

        if (mode == MODE_ROWS) {
            int x = originX;
            // Icons start 6 px below the origin, leaving room for the highlighted icon, which is
            // drawn 6 px higher.
            int y = originY + 6 - scrollY;

            // The highlighted item's name is drawn just below the clipped grid area.
            int titleY = originY + viewSize + 6;

            int rowSize = ((Integer) itemSizes.get((byte) 0)).intValue();
            Board highlightedItem = null;

            // Clipping to the view keeps partly scrolled rows from drawing over the header or the
            // title.
            g.setClip(originX, originY, viewWidth, viewSize);

            int col = 0;
            for (int i = 0; i < items.size; i++) {
                Board item = (Board) items.get(items.keys[i]);

                boolean highlight = selection != -1 && selection == items.keys[i];
                int bounceOffset = 0;
                if (highlight) {
                    highlightedItem = item;

                    // draw an underline below the highlighted item
                    short yPos = (short) (y + rowSize);
                    // The underline is five lines tapering away from the centre line; rowSize 32
                    // gives insets of 2 px and 6 px.
                    short lx = (short) (rowSize * 7 / 100);
                    short fx = (short) (rowSize * 20 / 100);
                    g.setColor(0x111050);
                    g.drawLine(x, yPos, x + rowSize, yPos);
                    g.drawLine(x + lx, yPos - 1, x - lx + rowSize, yPos - 1);
                    g.drawLine(x + fx, yPos - 2, x - fx + rowSize, yPos - 2);
                    g.drawLine(x + lx, yPos + 1, x - lx + rowSize, yPos + 1);
                    g.drawLine(x + fx, yPos + 2, x - fx + rowSize, yPos + 2);

                    // let the highlighted icon bounce over time
                    long bounceInterval = 1000L;
                    // Maps the time into a 0 to 99 phase repeating each second; a time of 12345 ms
                    // gives 345 and then 34.
                    int bouncePhase = (int) (Midlet.currentTime % bounceInterval);
                    bouncePhase /= bounceInterval / 100;
                    bounceOffset = (byte) ((Actions.wave(bouncePhase) / 33) + 3);
                }

                boolean visible = false;
                // An item counts as visible when its start or end lies within the scrolled view,
                // edges included.
                int posStart = offsetOf(items.keys[i], false);
                int posEnd = offsetOf(items.keys[i], true);
                if ((posStart >= scrollY && posStart <= scrollY + viewSize)
                        || //
                        (posEnd >= scrollY && posEnd <= scrollY + viewSize)) {
                    visible = true;
                }

                // draw icon at current position plus hop offset
                if (visible) {
                    item.paintIcon(g, (short) x, (short) (y + bounceOffset - (highlight ? 6 : 0)));
                    if (Device.hasPointer) {
                        switch (Input.pointerEvent) {
                            case 1:
                            case 3:
                                // Taps within 10 px left of the thumb are left to the scrollbar
                                // when a scrollbar is shown; otherwise the 32 px icon box is
                                // tested.
                                if ((Input.pointerX < thumbX - 10 || viewSize >= totalSize)
                                        && Input.pointerX > x && Input.pointerX < x + 32
                                        && Input.pointerY > y && Input.pointerY < y + 32) {
                                    Input.pointerEvent = 0;
                                    previousSelection = selection;
                                    selection = items.keys[i];
                                    // Stepping back and continuing repaints the same item with its
                                    // new highlight; x, y and col stay put because the advance
                                    // below is skipped, and the cleared pointer event stops a
                                    // second hit.
                                    i--;
                                    continue;
                                }
                                break;

                            case 2:
                                if ((Input.pointerX < thumbX - 10 || viewSize >= totalSize)
                                        && Input.pointerX > x && Input.pointerX < x + 32
                                        && Input.pointerY > y && Input.pointerY < y + 32) {
                                    Input.pointerEvent = 0;
                                    previousSelection = selection;
                                    selection = items.keys[i];
                                    // Event 2 in the board area also raises fire, so handleInput
                                    // shows the description.
                                    if (area == AREA_BOARD) {
                                        Input.firePressed = true;
                                    }
                                    i--;
                                    continue;
                                }
                                break;
                        }
                    }
                }

                // Moves right by one icon and gap, starting a new row at the left margin once
                // columns icons are drawn.
                col++;
                x += rowSize + 5;
                if (col >= columns) {
                    col = 0;
                    x = 12;
                    y += rowSize + 5;
                }
            }

            // The clip is reset so the title, detail, scrollbar and soft keys can draw outside the
            // list area.
            g.setClip(0, 0, Device.width, Device.height);

            if (highlightedItem != null) {
                // The title wraps at listTop, the same width used when names were wrapped in
                // layoutRows.
                highlightedItem.nameText().paintWrapped(g, 12, titleY, listTop);

                if (area == AREA_BOARD) {
                    // In the board area the item's first detail is drawn under its wrapped title,
                    // in the line layoutRows kept for it.
                    highlightedItem.getDetail(0).paint(g, -199, titleY + (highlightedItem.nameText().lineCount * LayoutConstants.lineHeight));
                }

                g.setColor(0xA6E4D9);
                g.drawLine(12, titleY, 12 + Device.width - (12 << 1), titleY);
            }
        } else if (mode == MODE_COLUMNS) {
            // Each row starts at the left margin; y is shifted up by the scroll amount.
            int x = 12;
            int y = originY - scrollY;

            // Clips to the full screen width, so the highlight bar and the scrollbar share the
            // clipped band.
            g.setClip(0, originY, Device.width, viewSize);
            int w = Device.width - (12 << 1);

            for (int i = 0; i < items.size; i++) {
                Board item = (Board) items.get(items.keys[i]);

                Integer itemSizeObj = (Integer) itemSizes.get(items.keys[i]);

                // highlight the selected item
                if (selection != -1 && selection == items.keys[i]) {
                    // The highlight bar covers the full inner width and the item's measured
                    // height.
                    g.setColor(0xA6E4D9);
                    g.fillRect(x, y, w, itemSizeObj.shortValue());
                }

                boolean visible = false;
                int posStart = offsetOf(items.keys[i], false);
                int posEnd = offsetOf(items.keys[i], true);
                // Unlike rows mode the bounds are strict, so an item whose start or end lies
                // exactly on a view edge is not counted by that edge.
                if ((posStart > scrollY && posStart < scrollY + viewSize)
                        || //
                        (posEnd > scrollY && posEnd < scrollY + viewSize)) {
                    visible = true;
                }

                if (visible) {
                    item.paintIcon(g, (short) x, (short) y);
                    if (Device.hasPointer) {
                        switch (Input.pointerEvent) {
                            case 1:
                            case 3:
                                // Only the vertical position is tested, so a tap anywhere across
                                // the row selects it unless it is near the scrollbar.
                                if ((Input.pointerX < thumbX - 10 || viewSize >= totalSize)
                                        && Input.pointerY > y && Input.pointerY < y + itemSizeObj.intValue()) {
                                    Input.pointerEvent = 0;
                                    previousSelection = selection;
                                    selection = items.keys[i];
                                    i--;
                                    continue;
                                }
                                break;

                            case 2:
                                if ((Input.pointerX < thumbX - 10 || viewSize >= totalSize)
                                        && Input.pointerY > y && Input.pointerY < y + itemSizeObj.intValue()) {
                                    Input.pointerEvent = 0;
                                    previousSelection = selection;
                                    selection = items.keys[i];
                                    if (area == AREA_BOARD) {
                                        Input.firePressed = true;
                                    }
                                    i--;
                                    continue;
                                }
                                break;
                        }
                    }
                }

                if (visible) {
                    // draw the item text beside the icon
                    item.nameText().paintWrapped(g, 49, y, listTop);
                    // The detail line goes below the wrapped name, in the extra line layoutColumns
                    // added for the board area.
                    if (area == AREA_BOARD) {
                        item.getDetail(0).paint(g, 49, y + (item.nameText().lineCount * LayoutConstants.lineHeight));
                    }
                }

                // Advances by height plus the 5 px gap, the same steps offsetOf sums.
                y += itemSizeObj.intValue() + 5;
            }
            g.setClip(0, 0, Device.width, Device.height);
        }

        if (viewSize < totalSize) {
            // Maps content offset to thumb offset; scrollY 100, viewSize 200 and totalSize 400
            // give 50.
            int scrollbarOffset = scrollY * viewSize / totalSize;
            Actions.drawScrollBar(g, thumbX, thumbY, 1 + (thumbY + scrollbarOffset), viewSize, thumbLength);
            if (Device.hasPointer) {
                switch (Input.pointerEvent) {
                    case 1:
                    case 3:
                        // A tap or drag on the scrollbar jumps straight to the matching offset and
                        // stops the animation.
                        if (Input.pointerX > thumbX - 10 && Input.pointerX < thumbX + 15
                                && Input.pointerY > thumbY && Input.pointerY < thumbY + viewSize) {
                            Input.pointerEvent = 0;
                            // Centres the thumb on the pointer; with thumbY 40, thumbLength 100,
                            // viewSize 200 and totalSize 400, pointerY 140 gives my 50 and
                            // scrollPos 100.
                            int my = Input.pointerY - (thumbY + (thumbLength >> 1));
                            scrollPos = my * totalSize / viewSize;
                            if (scrollPos < 0) {
                                scrollPos = 0;
                            }
                            // Clamps so the view never scrolls past the content end.
                            if (scrollPos > totalSize - viewSize) {
                                scrollPos = totalSize - viewSize;
                            }
                            scrollStart = scrollPos;
                            SoftKeys.needsRepaint = true;
                        }
                        break;
                }
            }
        }

        boolean actionState = isActive();

        // Soft-key labels depend on area and, in the deck area, on ACTION_OPEN; the right label
        // changes while isActive is true.
        if (area == AREA_BOARD) {
            SoftKeys.paintLabeledKeys(g, 7, -1, actionState ? 204 : 8);
        } else if (area == AREA_DECK) {
            if (actionCode == ACTION_OPEN) {
                SoftKeys.paintLabeledKeys(g, 84, -1, actionState ? 204 : 8);
            } else {
                SoftKeys.paintLabeledKeys(g, 7, -1, actionState ? 204 : 8);
            }

            // In the deck area an icon is drawn at the bottom centre of the screen.
            short ty = (short) (Device.height - 2);
            SoftKeys.iconSprite.setFrame(18);
            SoftKeys.iconSprite.setPosition((short) (Device.width >> 1), ty);
            SoftKeys.iconSprite.paint(g);

            // A tap within 10 px of the bottom centre and inside the bottom 20 px is passed on as
            // a key press through Input.pressKey.
            if (Device.hasPointer && Input.pointerEvent == 2) {
                if (Input.pointerX > (Device.width >> 1) - 10 && Input.pointerX < (Device.width >> 1) + 10
                        && Input.pointerY > Device.height - 20 && Input.pointerY < Device.height) {
                    Input.pointerEvent = 0;
                    Input.pressKey(48, true);
                }
            }
        } else if (area == AREA_STORE) {
            SoftKeys.paintLabeledKeys(g, 108, -1, actionState ? 204 : 8);
        }

        // The repaint flag is set at the end of every paint call.
        SoftKeys.needsRepaint = true;
    }

    /**
     * True while Actions is in the move, action, target or select phase, outside the board area
     * and when the current menu is not the intro menu.
     */
    private static boolean isActive() {
        return (Actions.phase == Actions.PHASE_MOVE || Actions.phase == Actions.PHASE_ACTION
                || Actions.phase == Actions.PHASE_TARGET || Actions.phase == Actions.PHASE_SELECT)
                && area != AREA_BOARD && Navigator.currentMenu() != Navigator.MENU_INTRO;
    }

    /**
     * Adds a copy of the selected item to the inventory; with hardUse the inventory entry with the
     * same type, variant and level becomes Actions.selected.
     */
    private static Board openSelected(boolean hardUse) {
        Board item = ItemMenu.getSelected().copy();
        Inventory.add(item);

        if (hardUse) {
            // The entry is looked up again instead of using the copy, so Actions.selected refers
            // to whatever the inventory holds for that type, variant and level.
            Actions.selected = Inventory.find(item.type, item.variant, item.level);
            Inventory.changed = true;
        }

        // The overlay is hidden before the caller shows a message box or goes on.
        Overlay.setVisible(false);
        return item;
    }
}
