/*
 * Runs an icon-grid menu with two tabs of action items, sized to fit the screen. switchTab must
 * run before handleInput or paintGrid: it sets the current tab, allocates the per-tab row, column
 * and selection arrays, and works out the grid geometry. handleInput moves the cursor with keys
 * and dispatches fire to the selected item. paintGrid scrolls to keep the cursor row visible and
 * draws the icons, highlight, scrollbar and label. It also handles pointer taps, and a tap on an
 * icon sets firePressed for the next handleInput. All of this state lives in public static fields
 * shared with the rest of the program.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconMenu {
    /**
     * Static initializers run in textual order, so the items get codes 1 to 10 as declared;
     * paintGrid uses code minus one as the frame in the action_menu sheet.
     */
    private static byte nextCode = 1;
    public static final byte ITEM_HELP = nextCode++;
    public static final byte ITEM_EXIT = nextCode++;
    public static final byte ITEM_SETTINGS = nextCode++;
    public static final byte ITEM_MAP = nextCode++;
    public static final byte ITEM_INFO = nextCode++;
    public static final byte ITEM_BACK = nextCode++;
    public static final byte ITEM_PLAY = nextCode++;
    public static final byte ITEM_PAUSE = nextCode++;
    public static final byte ITEM_STOP = nextCode++;
    public static final byte ITEM_NEXT = nextCode++;
    /**
     * Drawn between the map item's label and the hint bar.
     */
    public static final LayoutConstants separator = new LayoutConstants(": ");
    /**
     * Stays -1 until switchTab sets it.
     */
    private static byte currentTab = -1;
    /**
     * Maps tab id to its item codes in display order: tab 0 holds six items, tab 1 holds four.
     */
    public static final ItemList itemGroups = new ItemList((short) 2);

    static {
        itemGroups.put((byte)0, new byte[]{ITEM_SETTINGS, ITEM_BACK, ITEM_EXIT, ITEM_HELP, ITEM_INFO, ITEM_MAP});
        itemGroups.put((byte)1, new byte[]{ITEM_PLAY, ITEM_PAUSE, ITEM_STOP, ITEM_NEXT});
    }

    /**
     * When non-null, a true entry at an item's index draws frame 8 over that icon; layoutGrid sets
     * it to null.
     */
    public static boolean[] selected;
    /**
     * These arrays are indexed by tab id and survive switchTab, so switching with resetSelection
     * false restores the old cursor.
     */
    public static int[] selectedIndex = null;
    public static int[] rowIndex = null;
    public static int[] colIndex = null;
    /**
     * First grid row shown; rows above it are scrolled out.
     */
    public static int scrollOffset = 0;
    public static int rowCount = 1;
    public static int columnCount = 1;
    public static int visibleRows = 1;
    public static int originX = 0;
    public static int originY = 0;
    public static int scrollbarX = 0;
    public static int itemCount = 0;
    /**
     * Number of items in a partly filled last row, 0 when the last row is full.
     */
    public static int lastRowItems = 0;
    public static int gridHeight = 0;
    public static int gridWidth = 0;
    public static byte scrollbarWidth = 0;
    public static SpriteSheet actionMenu = null;

    /**
     * resetSelection puts the selection on the new tab's first item. false keeps the position last
     * used on that tab.
     */
    public static void switchTab(byte tabId, boolean resetSelection) {
        currentTab = tabId;
        IconMenu.layoutGrid(resetSelection);
    }

    /**
     * Cells sit 50 px apart with 45 px icons, so n cells span n*50-5 px, and (area+5)/50 is how
     * many fit. Example: width 240 gives area 218 and 223/50 = 4 columns; six items then need
     * 6/4+1 = 2 rows, the grid is 4*50-5 = 195 wide and lastRowItems is 2.
     */
    private static void layoutGrid(boolean resetSelection) {
        int itemWidth;
        int i;
        itemCount = ((byte[]) IconMenu.itemGroups.get(currentTab)).length;
        if (selectedIndex == null) {
            selectedIndex = new int[2];
            rowIndex = new int[2];
            colIndex = new int[2];
            for (i = 0; i < 2; ++i) {
                selectedIndex[currentTab] = 0;
                rowIndex[currentTab] = 0;
                colIndex[currentTab] = 0;
            }
        }
        scrollOffset = 0;
        if (resetSelection) {
            selectedIndex[currentTab] = 0;
            rowIndex[currentTab] = 0;
            colIndex[currentTab] = 0;
        }
        scrollbarWidth = 11;
        if (scrollbarWidth < 6) {
            scrollbarWidth = 6;
        }
        itemWidth = 50;
        int itemHeight = 50;
        int areaWidth = Device.width - 22;
        int areaHeight = Device.height - (LayoutConstants.lineHeight * 3);
        columnCount = (areaWidth + (itemWidth - 45)) / itemWidth;
        visibleRows = (areaHeight + (itemHeight - 45)) / itemHeight;
        rowCount = itemCount / columnCount + (itemCount % columnCount > 0 ? 1 : 0);
        if (visibleRows > rowCount) {
            visibleRows = rowCount;
        }
        // A single row is narrowed to its item count so the centring below uses the real width.
        if (rowCount == 1 && columnCount > itemCount) {
            columnCount = itemCount;
        }
        gridWidth = columnCount * itemWidth - (itemWidth - 45);
        gridHeight = visibleRows * itemHeight - (itemHeight - 45);
        // The second pass uses an area narrower by the scrollbar, and gridWidth includes the bar.
        if (visibleRows < rowCount) {
            // not all rows fit: lay out again leaving room for the scrollbar
            areaWidth = Device.width - 22 - scrollbarWidth;
            areaHeight = Device.height - (LayoutConstants.lineHeight * 3);
            columnCount = (areaWidth + (itemWidth - 45)) / itemWidth;
            visibleRows = (areaHeight + (itemHeight - 45)) / itemHeight;
            rowCount = itemCount / columnCount + (itemCount % columnCount > 0 ? 1 : 0);
            if (visibleRows > rowCount) {
                visibleRows = rowCount;
            }
            if (rowCount == 1 && columnCount > itemCount) {
                columnCount = itemCount;
            }
            gridWidth = columnCount * itemWidth - (itemWidth - 45) + scrollbarWidth;
            gridHeight = visibleRows * itemHeight - (itemHeight - 45);
        }
        IconMenu.lastRowItems = itemCount % columnCount;
        // Centres the grid horizontally, and vertically in the height left after one line at the
        // bottom.
        IconMenu.originX = Device.width - gridWidth >> 1;
        IconMenu.originY = Device.height - LayoutConstants.lineHeight - gridHeight >> 1;
        IconMenu.scrollbarX = originX + gridWidth - 4;
        selected = null;
    }

    /**
     * Keys change only rowIndex and colIndex; selectedIndex is recomputed from them at the end.
     * Left at column 0 wraps to the end of the previous row, right at a row's end wraps to the
     * next row's start, and on a partial last row right stops at its last item.
     */
    public static void handleInput() {
        boolean indexChanged = false;
        if (Input.upPressed) {
            Input.upPressed = false;
            if (rowIndex[currentTab] > 0) {
                --rowIndex[currentTab];
                indexChanged = true;
            }
        } else if (Input.downPressed) {
            Input.downPressed = false;
            if (rowIndex[currentTab] + 1 < rowCount) {
                ++rowIndex[currentTab];
                indexChanged = true;
            }
            // Moving down into a partial last row pulls the column in: with six items in four
            // columns, down from column 3 lands on column 1, item 5.
            if (rowIndex[currentTab] == rowCount - 1 && lastRowItems > 0 && colIndex[currentTab] >= lastRowItems) {
                colIndex[currentTab] = lastRowItems - 1;
                indexChanged = true;
            }
        } else if (Input.leftPressed) {
            Input.leftPressed = false;
            if (colIndex[currentTab] > 0) {
                --colIndex[currentTab];
                indexChanged = true;
            } else if (rowIndex[currentTab] - 1 >= 0) {
                --rowIndex[currentTab];
                colIndex[currentTab] = columnCount - 1;
                indexChanged = true;
            }
        } else if (Input.rightPressed) {
            Input.rightPressed = false;
            if (rowIndex[currentTab] == rowCount - 1 && lastRowItems > 0) {
                if (colIndex[currentTab] + 1 < lastRowItems) {
                    ++colIndex[currentTab];
                    indexChanged = true;
                }
            } else if (colIndex[currentTab] + 1 < columnCount) {
                ++colIndex[currentTab];
                indexChanged = true;
            } else if (rowIndex[currentTab] + 1 < rowCount) {
                ++rowIndex[currentTab];
                colIndex[currentTab] = 0;
                indexChanged = true;
            }
        }
        // selectedIndex is read before the recompute below, so fire acts on the item that was
        // selected before any movement in the same call.
        if (Input.firePressed) {
            Input.consume();
            byte menuItem = ((byte[]) IconMenu.itemGroups.get(currentTab))[selectedIndex[currentTab]];
            if (currentTab == 0) {
                if (menuItem == ITEM_HELP) {
                    Actions.openHelp();
                }
                if (menuItem == ITEM_EXIT) {
                    Actions.exit();
                } else if (menuItem == ITEM_SETTINGS) {
                    // Records this menu as the state to return to from the sound screen.
                    BioSimController.soundReturnState = BioSimController.STATE_ICON_MENU;
                    BioSimController.setState(BioSimController.STATE_SOUND);
                } else if (menuItem == ITEM_MAP) {
                    SoftKeys.prepare();
                    SoftKeys.pageMode = SoftKeys.MODE_MAP;
                    SoftKeys.pageReturnState = BioSimController.STATE_ICON_MENU;
                    BioSimController.setState(BioSimController.STATE_PAGE);
                } else if (menuItem == ITEM_INFO) {
                    Actions.showInfo();
                } else if (menuItem == ITEM_BACK) {
                    Actions.goBack();
                }
            } else if (currentTab == 1) {
                if (menuItem == ITEM_PLAY) {
                    Actions.play();
                } else if (menuItem == ITEM_PAUSE) {
                    Actions.pause();
                } else if (menuItem == ITEM_STOP) {
                    Actions.stop();
                } else if (menuItem == ITEM_NEXT) {
                    Actions.next();
                }
            }
            SoftKeys.needsRepaint = true;
        }
        // Back on tab 0 leaves for the game state; on tab 1 it returns to tab 0 and keeps its
        // cursor.
        if (Input.backPressed) {
            Input.consume();
            if (currentTab == 0) {
                BioSimController.setState(BioSimController.STATE_GAME);
            } else if (currentTab == 1) {
                IconMenu.switchTab((byte) 0, false);
            }
            SoftKeys.needsRepaint = true;
        }
        if (indexChanged) {
            // Row-major index, clamped to the last item: row 1, column 3 with six items gives 7,
            // which becomes 5 at column 1.
            selectedIndex[currentTab] = rowIndex[currentTab] * columnCount + colIndex[currentTab];
            if (selectedIndex[currentTab] < 0) {
                selectedIndex[currentTab] = 0;
                colIndex[currentTab] = 0;
            }
            if (selectedIndex[currentTab] >= itemCount) {
                selectedIndex[currentTab] = itemCount - 1;
                colIndex[currentTab] = (itemCount - 1) % columnCount;
            }
            SoftKeys.needsRepaint = true;
        }
    }

    /**
     * The sheet is loaded on first use and cut into 45x45 frames.
     */
    public static SpriteSheet getActionMenu() {
        if (actionMenu == null) {
            actionMenu = new SpriteSheet(Resources.loadImage("action_menu"), (short) 45, (short) 45);
        }
        return actionMenu;
    }

    public static void paintGrid(Graphics g) {
        SoftKeys.needsRepaint = false;
        SoftKeys.text(9).paint(g, -199, LayoutConstants.padding >> 1);
        // Scrolls just enough to bring the cursor row into view: with three visible rows and the
        // cursor on row 4, the offset becomes 2.
        if (rowIndex[currentTab] < scrollOffset) {
            scrollOffset = rowIndex[currentTab];
        }
        if (rowIndex[currentTab] > scrollOffset + visibleRows - 1) {
            scrollOffset = rowIndex[currentTab] - visibleRows + 1;
        }
        for (int r = 0; r < visibleRows; ++r) {
            boolean highlight;
            int idx;
            int i = scrollOffset + r;
            // The inner loop stops at itemCount, so a partial last row draws only its own items.
            for (int c = 0; c < columnCount && (idx = i * columnCount + c) < itemCount; ++c) {
                short x = (short) (IconMenu.originX + c * 50);
                short y = (short) (IconMenu.originY + r * 50);
                // center a partially filled last row
                if (i == rowCount - 1 && lastRowItems != 0) {
                    // Shifts a partial last row by half the empty width: two items in four columns
                    // move 50 px right.
                    x += (columnCount - lastRowItems) * 50 >> 1;
                }
                // The highlight draws frames 16 and 17 at the right edge, then mirrored copies
                // with flipMode 2 at the left. It fills the space between them using the sizes in
                // effectRects[16], and flipMode is reset so later sprites draw unmirrored.
                if (highlight = i == rowIndex[currentTab] && c == colIndex[currentTab]) {
                    SoftKeys.iconSprite.setFrame(16);
                    SoftKeys.iconSprite.setPosition((short) (x + 45 - TileTables.effectRects[16][2]), y);
                    SoftKeys.iconSprite.paint(g);
                    SoftKeys.iconSprite.setFrame(17);
                    SoftKeys.iconSprite.setPosition((short) (x + 45 - TileTables.effectRects[16][2]), (short) (y + 45));
                    SoftKeys.iconSprite.paint(g);
                    SoftKeys.iconSprite.flipMode = 2;
                    SoftKeys.iconSprite.setFrame(16);
                    SoftKeys.iconSprite.setPosition((short) (x + TileTables.effectRects[16][2]), y);
                    SoftKeys.iconSprite.paint(g);
                    SoftKeys.iconSprite.setFrame(17);
                    SoftKeys.iconSprite.setPosition((short) (x + TileTables.effectRects[16][2]), (short) (y + 45));
                    SoftKeys.iconSprite.paint(g);
                    SoftKeys.iconSprite.flipMode = 0;
                    g.setColor(1579093);
                    g.fillRect(x, y + TileTables.effectRects[16][3], 45, 45 - (TileTables.effectRects[16][3] << 1));
                    g.fillRect(x + TileTables.effectRects[16][2], y, 45 - (TileTables.effectRects[16][2] << 1), TileTables.effectRects[16][3]);
                    g.fillRect(x + TileTables.effectRects[16][2], y + 45 - TileTables.effectRects[16][3], 45 - (TileTables.effectRects[16][2] << 1), TileTables.effectRects[16][3]);
                }
                // Item codes start at 1, so code minus one is the sheet frame.
                IconMenu.getActionMenu().setFrame(((byte[]) IconMenu.itemGroups.get(currentTab))[idx] - 1);
                if (highlight) {
                    // The highlighted icon is drawn 2 px up and left of its cell.
                    IconMenu.getActionMenu().setPosition((short) (x - 2), (short) (y - 2));
                } else {
                    IconMenu.getActionMenu().setPosition(x, y);
                }
                IconMenu.getActionMenu().paint(g);
                if (selected != null && selected[idx]) {
                    SoftKeys.iconSprite.setFrame(8);
                    SoftKeys.iconSprite.setPosition((short) (x + 22), (short) (y + 22));
                    SoftKeys.iconSprite.paint(g);
                }
                if (visibleRows < rowCount) {
                    // The track is 45 px per visible row plus 5 px per gap. Three of five rows
                    // give a 145 px track, an 87 px thumb, and a thumb top at
                    // originY+1+145*offset/5.
                    int trackHeight = 45 * visibleRows + 5 * (visibleRows - 1);
                    int thumbHeight = trackHeight * visibleRows / rowCount;
                    Actions.drawScrollBar(g, IconMenu.scrollbarX, IconMenu.originY, IconMenu.originY + 1 + trackHeight * scrollOffset / rowCount, trackHeight, thumbHeight);
                }
                if (Device.hasPointer) {
                    switch (Input.pointerEvent) {
                        case 1:
                        case 3:
                            // Events 1 and 3 over an icon move the cursor there. pointerEvent is
                            // cleared to 0 so no later cell handles the same event.
                            if (Input.pointerX > x && Input.pointerX < x + 45 && Input.pointerY > y && Input.pointerY < y + 45) {
                                Input.pointerEvent = 0;
                                rowIndex[currentTab] = i;
                                colIndex[currentTab] = c;
                                selectedIndex[currentTab] = rowIndex[currentTab] * columnCount + colIndex[currentTab];
                                if (selectedIndex[currentTab] < 0) {
                                    selectedIndex[currentTab] = 0;
                                    colIndex[currentTab] = 0;
                                }
                                if (selectedIndex[currentTab] >= itemCount) {
                                    selectedIndex[currentTab] = itemCount - 1;
                                    colIndex[currentTab] = (itemCount - 1) % columnCount;
                                }
                                SoftKeys.needsRepaint = true;
                                break;
                            }
                            // Outside the icons, a press in the scrollbar strip, padding wide and
                            // the grid's height, picks a row in proportion: with gridHeight 145
                            // and five rows, 100 px down gives 500/145 = row 3.
                            if (visibleRows >= rowCount || Input.pointerX <= IconMenu.scrollbarX || Input.pointerX >= IconMenu.scrollbarX + LayoutConstants.padding || Input.pointerY <= IconMenu.originY || Input.pointerY >= IconMenu.originY + IconMenu.gridHeight) break;
                            rowIndex[currentTab] = (Input.pointerY - IconMenu.originY) * rowCount / IconMenu.gridHeight;
                            if (rowIndex[currentTab] >= rowCount) {
                                rowIndex[currentTab] = rowCount - 1;
                            } else if (rowIndex[currentTab] < 0) {
                                rowIndex[currentTab] = 0;
                            }
                            selectedIndex[currentTab] = rowIndex[currentTab] * columnCount + colIndex[currentTab];
                            if (selectedIndex[currentTab] >= itemCount) {
                                selectedIndex[currentTab] = itemCount - 1;
                                colIndex[currentTab] = (itemCount - 1) % columnCount;
                            }
                            if (rowIndex[currentTab] < IconMenu.scrollOffset) {
                                IconMenu.scrollOffset = rowIndex[currentTab];
                            }
                            if (rowIndex[currentTab] > IconMenu.scrollOffset + visibleRows - 1) {
                                IconMenu.scrollOffset = rowIndex[currentTab] - visibleRows + 1;
                            }
                            SoftKeys.needsRepaint = true;
                            break;
                        case 2: 
                            // Event 2 on an icon selects it and sets firePressed, so the next
                            // handleInput activates that item.
                            if (Input.pointerX <= x || Input.pointerX >= x + 45 || Input.pointerY <= y || Input.pointerY >= y + 45) break;
                            Input.pointerEvent = 0;
                            rowIndex[currentTab] = i;
                            colIndex[currentTab] = c;
                            selectedIndex[currentTab] = rowIndex[currentTab] * columnCount + colIndex[currentTab];
                            if (selectedIndex[currentTab] < 0) {
                                selectedIndex[currentTab] = 0;
                                colIndex[currentTab] = 0;
                            }
                            if (selectedIndex[currentTab] >= itemCount) {
                                selectedIndex[currentTab] = itemCount - 1;
                                colIndex[currentTab] = (itemCount - 1) % columnCount;
                            }
                            Input.firePressed = true;
                            SoftKeys.needsRepaint = true;
                        }
                }
            }
        }
        // Two lines frame the label row below the grid.
        g.setColor(10937561);
        g.drawLine(IconMenu.originX, IconMenu.originY + IconMenu.gridHeight + (LayoutConstants.padding >> 1), IconMenu.originX + IconMenu.gridWidth, IconMenu.originY + IconMenu.gridHeight + (LayoutConstants.padding >> 1));
        g.drawLine(IconMenu.originX, IconMenu.originY + IconMenu.gridHeight + LayoutConstants.lineHeight + (LayoutConstants.padding >> 1), IconMenu.originX + IconMenu.gridWidth, IconMenu.originY + IconMenu.gridHeight + LayoutConstants.lineHeight + (LayoutConstants.padding >> 1));
        int idx = selectedIndex[currentTab];
        byte menuItem = ((byte[]) IconMenu.itemGroups.get(currentTab))[idx];
        LayoutConstants text = (LayoutConstants) ItemRegistry.entries.get(menuItem);
        int textY = IconMenu.originY + IconMenu.gridHeight + (LayoutConstants.lineHeight >> 1);
        // The map item's label is centred as if it were gap*8 wider, leaving room for the
        // separator and hint bar painted after it.
        int right = menuItem == ITEM_MAP ? LayoutConstants.gap << 3 : 0;
        int endX = text.paint(g, Device.width - text.width - right >> 1, textY);
        if (menuItem == ITEM_MAP) {
            int innerEnd = IconMenu.separator.paint(g, endX, textY);
            SoftKeys.getHintBar().paint(g, innerEnd, textY);
        }
        // Each tab paints its own pair of soft-key labels.
        if (currentTab == 0) {
            SoftKeys.paintSoftKeys(g, 7, 85);
        } else if (currentTab == 1) {
            SoftKeys.paintSoftKeys(g, 7, 8);
        }
    }
}
