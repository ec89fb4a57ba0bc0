/*
 * Represents one placed piece in a tree of pieces on a board. Each node stores its offset from its
 * parent, its sprite anchor and bounds, and its child slots. Drawing, hit tests and visibility
 * checks all sum offsets down or up the parent chain. The constructor positions a node at one of
 * its parent's anchor points, mirrored by the parent's orientation. attachChild then links it in,
 * possibly copying the displaced child's subtree under it and auto-adding type-4 children.
 * Serializing needs visit to number nodes, saveReferences to turn pointers into indices, and
 * write; loading needs read for every node, then restoreReferences to rebuild the pointers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class MoveNode {
    // index of this node in the collector it was last visited with
    public short slot;

    // theme used to draw this node
    public byte themeId = -1;

    // piece type
    public byte type = -1;

    // orientation: 0..3
    public byte orientation = 0;

    // tree depth (one more than the parent's)
    public byte depth = 0;

    // variant/subtype of the piece
    public short variant = -1;

    // marked when placing a node onto this one was blocked
    public boolean captured = false;

    // offset from the parent node
    public short offsetX, offsetY;

    // draw offset computed from the anchor point and orientation
    public short baseX, baseY;

    // anchor point taken from the theme tables
    public short spanX, spanY;

    // serialized indices used during save/restore
    public short parentIndex = -1;
    /**
     * Filled by saveReferences with one entry per child slot, -1 for an empty slot; write and
     * restoreReferences both read it, so it must be set before either runs.
     */
    public short[] childIndices = null;

    // cached values (frame rectangle in the sprite sheet)
    private byte frameGroup = 0;
    /**
     * The four bounds form a lazily filled cache of the node's frame rectangle. A -1 in any of
     * them makes the next getter reload all four through updateBounds, and reset clears them when
     * the variant changes. They are not serialized, so a node built by read reloads them on first
     * use.
     */
    private short boundLeft = -1;
    private short boundTop = -1;
    private short boundRight = -1;
    private short boundBottom = -1;

    // absolute draw position (updated by draw routines)
    public short screenX, screenY;

    // runtime references
    public Slot board = null;
    /**
     * Null marks the root, where offsetPoint's walk up the chain stops.
     */
    public MoveNode parent = null;
    /**
     * One entry per child slot; a null entry is an empty slot, which attachChild and countMoves
     * treat as open.
     */
    public MoveNode[] children = null;
    /**
     * Right shift applied to spans and anchors when computing offsets and draw bases; at 0 values
     * are used unscaled, and each step halves them, e.g. span 12 with shift 1 contributes 6.
     */
    public byte shift = 0;

    /**
     * Used only by read, which sets every serialized field itself; parent and children stay null
     * until restoreReferences.
     */
    private MoveNode(Slot board) {
        this.board = board;
    }

    /**
     * Uses the parent's anchor table from boardTheme but this node's own tables from themeId, with
     * childSlot naming the parent's anchor. Only parent is stored here; placing the node into
     * parent.children is left to the caller, as attachChild does.
     */
    public MoveNode(Slot board, byte boardTheme, byte themeId, MoveNode parent, short variant, byte type, byte orientation, short childSlot) {
        this.board = board;
        this.themeId = themeId;
        this.parent = parent;

        if (parent != null) {
            // Orientations 2 and 3 mirror the parent horizontally, so the anchor is measured back
            // from its right bound, e.g. right bound 40 and table anchor 10 give 30. Orientations
            // 1 and 3 mirror the y anchor against the bottom bound in the same way.
            int parentAnchorX = (parent.orientation == 2 || parent.orientation == 3)
                    ? (parent.getBoundRight() - Slot.forTheme(boardTheme).childAnchors[parent.type][0][parent.variant][childSlot])
                    : Slot.forTheme(boardTheme).childAnchors[parent.type][0][parent.variant][childSlot];
            int parentAnchorY = (parent.orientation != 3 && parent.orientation != 1)
                    ? Slot.forTheme(boardTheme).childAnchors[parent.type][1][parent.variant][childSlot]
                    : (parent.getBoundBottom() - Slot.forTheme(boardTheme).childAnchors[parent.type][1][parent.variant][childSlot]);
            // Each case starts from the same corner the parent used for its own baseX/baseY and
            // adds the mirrored anchor, giving the anchor point relative to the parent's origin,
            // e.g. orientation 0, spanX 12, anchor 30, shift 0 gives offsetX 18. A parent
            // orientation outside 0..3 leaves both offsets at 0.
            switch (parent.orientation) {
                case 0:
                    offsetX = (short) (-(parent.spanX >> parent.shift) + (parentAnchorX >> parent.shift));
                    offsetY = (short) (-(parent.spanY >> parent.shift) + (parentAnchorY >> parent.shift));
                    break;
                case 1:
                    offsetX = (short) (-(parent.spanX >> parent.shift) + (parentAnchorX >> parent.shift));
                    offsetY = (short) ((parent.spanY >> parent.shift) - parent.getBoundBottom() + (parentAnchorY >> parent.shift));
                    break;
                case 2:
                    offsetX = (short) ((parent.spanX >> parent.shift) - parent.getBoundRight() + (parentAnchorX >> parent.shift));
                    offsetY = (short) (-(parent.spanY >> parent.shift) + (parentAnchorY >> parent.shift));
                    break;
                case 3:
                    offsetX = (short) ((parent.spanX >> parent.shift) - parent.getBoundRight() + (parentAnchorX >> parent.shift));
                    offsetY = (short) ((parent.spanY >> parent.shift) - parent.getBoundBottom() + (parentAnchorY >> parent.shift));
                    break;
            }
        }

        this.variant = variant;
        this.type = type;
        // frameGroup selects the draw pass in which this node is rendered; see draw.
        this.frameGroup = Slot.forTheme(themeId).frameGroups[this.type];
        // An anchor entry of -1 in the first slot means this variant has no child slots. In that
        // case the node gets a zero-length children array, never null.
        int childCount = (Slot.forTheme(themeId).childAnchors[type][0][variant][0] == -1) ? 0 : Slot.forTheme(themeId).childAnchors[type][0][variant].length;
        children = new MoveNode[childCount];
        for (short i = 0; i < childCount; i++) {
            children[i] = null;
        }

        spanX = Slot.forTheme(themeId).pieceSpans[type][0][this.variant];
        spanY = Slot.forTheme(themeId).pieceSpans[type][1][this.variant];
        this.orientation = orientation;
        // Orientation 0 draws from base -span, so the span point lands on the node's origin.
        // Mirrored orientations measure it from the right or bottom bound instead, e.g. spanX 12
        // and right bound 40 in orientation 2 give baseX -28. Any other orientation leaves both
        // bases at 0.
        switch (this.orientation) {
            case 0:
                baseX = (short) (-(spanX >> shift));
                baseY = (short) (-(spanY >> shift));
                break;
            case 1:
                baseX = (short) (-(spanX >> shift));
                baseY = (short) ((spanY >> shift) - getBoundBottom());
                break;
            case 2:
                baseX = (short) ((spanX >> shift) - getBoundRight());
                baseY = (short) (-(spanY >> shift));
                break;
            case 3:
                baseX = (short) ((spanX >> shift) - getBoundRight());
                baseY = (short) ((spanY >> shift) - getBoundBottom());
                break;
        }
    }

    /**
     * Frame rectangles for all types sit in one flat table, so the row is the sum of variantCounts
     * over earlier types plus this variant, e.g. counts 4 and 3 for types 0 and 1 put type 2,
     * variant 1 at row 8. Only types 0..8 are searched; any other type yields the sum of all nine
     * counts with no variant added.
     */
    private void updateBounds() {
        if (boundLeft == -1 || boundTop == -1 || boundRight == -1 || boundBottom == -1) {
            short rectIndex = 0;
            for (short k = 0; k < 9; k++) {
                if (this.type == k) {
                    rectIndex += this.variant;
                    break;
                } else {
                    rectIndex += Slot.forTheme(themeId).variantCounts[k];
                }
            }
            boundLeft = PieceData.forTheme(themeId).frameRects[rectIndex][0];
            boundTop = PieceData.forTheme(themeId).frameRects[rectIndex][1];
            boundRight = PieceData.forTheme(themeId).frameRects[rectIndex][2];
            boundBottom = PieceData.forTheme(themeId).frameRects[rectIndex][3];
        }
    }

    /**
     * Each getter loads the cache on demand, so it returns -1 only if the table row itself holds
     * -1.
     */
    private short getBoundLeft() {
        if (boundLeft == -1) {
            updateBounds();
        }
        return boundLeft;
    }

    private short getBoundRight() {
        if (boundRight == -1) {
            updateBounds();
        }
        return boundRight;
    }

    private short getBoundTop() {
        if (boundTop == -1) {
            updateBounds();
        }
        return boundTop;
    }

    private short getBoundBottom() {
        if (boundBottom == -1) {
            updateBounds();
        }
        return boundBottom;
    }

    /**
     * Switches to another variant with the same type and orientation. It clears the bounds cache
     * first so the mirrored bases read the new variant's rectangle. Offsets from the parent and
     * the child slots stay as they were, and an orientation outside 0..3 keeps the previous bases.
     */
    public final void reset(short newVariant) {
        boundLeft = -1;
        boundTop = -1;
        boundRight = -1;
        boundBottom = -1;
        this.variant = newVariant;
        this.frameGroup = Slot.forTheme(this.themeId).frameGroups[this.type];
        this.spanX = Slot.forTheme(this.themeId).pieceSpans[this.type][0][newVariant];
        this.spanY = Slot.forTheme(this.themeId).pieceSpans[this.type][1][newVariant];
        switch (this.orientation) {
            case 0:
                this.baseX = (short) -(this.spanX >> this.shift);
                this.baseY = (short) -(this.spanY >> this.shift);
                break;
            case 1:
                this.baseX = (short) -(this.spanX >> this.shift);
                this.baseY = (short) ((this.spanY >> this.shift) - this.getBoundBottom());
                break;
            case 2:
                this.baseX = (short) ((this.spanX >> this.shift) - this.getBoundRight());
                this.baseY = (short) -(this.spanY >> this.shift);
                break;
            case 3:
                this.baseX = (short) ((this.spanX >> this.shift) - this.getBoundRight());
                this.baseY = (short) ((this.spanY >> this.shift) - this.getBoundBottom());
                break;
        }
    }

    // copies the source's subtree onto this node; true if any copied node is off screen
    private boolean mergeChildren(MoveNode source) {
        boolean blocked = false;
        MoveNode child;
        // Each non-empty source slot is recreated through board.createNode at the same index and
        // then filled recursively. Once blocked turns true, deeper copying stops for later
        // siblings, but each sibling is still created and checked for visibility.
        for (short i = 0; i < source.children.length; i++) {
            if (source.children[i] != null) {
                child = this.board.createNode(this, source.children[i].type, i, true, source.children[i].variant);
                this.children[i] = child;
                // A copied node that was selected hands its selection to its copy, which is
                // appended at the end of the selection.
                if (this.board != null && this.board.selection != null && this.board.selection.contains(source.children[i])) {
                    this.board.selection.remove(source.children[i]);
                    this.board.selection.insertAt(this.board.selection.size(), child);
                }
                if (!blocked) {
                    blocked = this.children[i].mergeChildren(source.children[i]);
                }
                if (!child.isVisible()) {
                    blocked = true;
                }
            }
        }
        return blocked;
    }

    /**
     * Projects the node's base corner to board coordinates through offsetPoint. It then tests that
     * point, with strict bounds, against a box of Device.width/2 - 24 either side of centre and y
     * between -42 and screenBottomLimit. Zoomed out, the box shrinks to two thirds with integer
     * truncation and the top becomes -28, e.g. width 240 gives ±96, or ±64 zoomed out.
     */
    public final boolean isVisible() {
        short screenLeft = (short) -((Device.width >> 1) - 24);
        short screenRight = (short) ((Device.width >> 1) - 24);
        int screenTop = -42;
        short screenBottom = TileTables.screenBottomLimit;
        if (this.board.zoomedOut) {
            screenLeft = (short) (2 * screenLeft / 3);
            screenRight = (short) (2 * screenRight / 3);
            screenTop = -28;
            screenBottom = (short) (2 * screenBottom / 3);
        }
        // baseY is negated because offsetPoint also subtracts each offsetY, so the y result is
        // -(baseY plus the sum of offsetY up to the root).
        short[] offsetPos = offsetPoint(this, new short[]{this.baseX, (short) (-this.baseY)});
        return offsetPos[0] > screenLeft && offsetPos[0] < screenRight && offsetPos[1] > screenTop && offsetPos[1] < screenBottom;
    }

    /**
     * Tests a 6 by 6 box around (x, y) against a 6 by 8 box around the target, which reduces to |x
     * - targetX| < 6 and |y - targetY| < 7. For example, x 10 overlaps targetX 15 but not 16.
     */
    private static boolean overlaps(int x, int y, int targetX, int targetY) {
        if ((x + 3 > targetX - 3) && (x - 3 < targetX + 3) && (y + 3 > targetY - 4) && (y - 3 < targetY + 4)) {
            return true;
        }
        return false;
    }

    /**
     * Accumulates cur's and every ancestor's offsets into pos in place, recursing once per level,
     * adding x offsets and subtracting y offsets; the returned array is the one passed in.
     */
    private short[] offsetPoint(MoveNode cur, short[] pos) {
        if (cur != null) {
            pos[0] += cur.offsetX;
            pos[1] -= cur.offsetY;
            pos = offsetPoint(cur.parent, pos);
        }
        return pos;
    }

    /**
     * Links node into slot index, replacing the previous occupant unless the placement is blocked;
     * node must already be built for this parent and slot. Depth and board.maxDepth are updated
     * even on a blocked placement, e.g. parent depth 2 with maxDepth 3 gives depth 3 and raises
     * maxDepth to 4.
     */
    public final void attachChild(MoveNode node, short index) {
        boolean blocked = false;
        MoveNode child;
        node.depth = (byte) (this.depth + 1);
        if (node.depth == this.board.maxDepth) {
            this.board.maxDepth++;
        }
        // Placing a type below 3 onto a type-0 slot holding type 3, 2 or 8 keeps the old piece by
        // copying its subtree into slot 0 of the new node. For type 8 under themes 3 or 7, when
        // the new node is type 0 at one below its base variant, a second copy also goes into slot
        // 1. The second copy's result replaces the first's in blocked.
        if (this.type == 0 && this.children[index] != null) {
            if ((this.children[index].type == 3 || this.children[index].type == 2 || this.children[index].type == 8) && node.type < 3) {
                child = this.board.createNode(node, this.children[index].type, (short) 0, true, this.children[index].variant);
                blocked = child.mergeChildren(this.children[index]);
                node.children[0] = child;
                if (this.children[index].type == 8 && (node.board.theme == 3 || node.board.theme == 7) && node.type == 0 && node.variant == Slot.forTheme(node.board.theme).baseVariants[node.type] - 1) {
                    child = this.board.createNode(node, this.children[index].type, (short) 1, true, this.children[index].variant);
                    blocked = child.mergeChildren(this.children[index]);
                    node.children[1] = child;
                }
            }
        }
        // If a copy left a node off screen, the placement is blocked: the old child stays, is
        // marked captured, and the board is notified. Otherwise the node receives its automatic
        // type-4 child before being stored and counted.
        if (!blocked) {
            byte moveCount;
            // A node with any open slot offering type 4 gets one type-4 child attached
            // recursively, so that child may chain further ones. A type-3 node with slot 0 empty
            // uses slot 0. Otherwise the first empty slot from index 1 is tried, and the loop
            // stops there even if createNode returned null.
            if ((moveCount = node.countMoves((byte) 4)) > 0) {
                if (node.type == 3 && node.children[0] == null) {
                    if ((child = this.board.createNode(node, (byte) 4, (short) 0, true, (short) -1)) != null) {
                        node.attachChild(child, (short) 0);
                    }
                } else {
                    for (short i = 1; i < node.children.length; i++) {
                        if (node.children[i] == null) {
                            if ((child = this.board.createNode(node, (byte) 4, i, true, (short) -1)) != null) {
                                node.attachChild(child, i);
                            }
                            break;
                        }
                    }
                }
            }
            this.children[index] = node;
            this.board.nodeCount++;
        } else {
            this.children[index].captured = true;
            this.board.onPlacementBlocked();
        }
        // Repaint is requested on both the linked and the blocked path.
        SoftKeys.needsRepaint = true;
    }

    /**
     * Counts options whose second value equals moveType, over slots open to that move. For type 0,
     * an empty slot is open to move types 3 and 4, and a slot holding type 3, 2 or 8 is open to
     * types below 3. For other types only empty slots count. E.g. a type-5 node with two empty
     * slots, each listing one type-4 option, returns 2 for moveType 4.
     */
    public final byte countMoves(byte moveType) {
        byte count = 0;
        for (short i = 0; i < this.children.length; i++) {
            if (this.type == 0 && ((this.children[i] == null && (moveType == 3 || moveType == 4)) || (this.children[i] != null && (this.children[i].type == 3 || this.children[i].type == 2 || this.children[i].type == 8) && moveType < 3))
                    || this.type != 0 && this.children[i] == null) {
                short[][] options = Slot.forTheme(this.board.theme).moveSlots[this.type][this.variant][i];
                for (short j = 0; j < options.length; j++) {
                    if (options[j][1] == moveType) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Pre-order walk adding this node, then each non-null child in slot order; null starts a new
     * collector, and the same collector is returned so calls can chain.
     */
    public final NodeCollector collectAll(NodeCollector collector) {
        if (collector == null) {
            collector = new NodeCollector();
        }
        collector.insertAt(collector.size(), this);
        for (short i = 0; i < this.children.length; i++) {
            if (this.children[i] != null) {
                this.children[i].collectAll(collector);
            }
        }
        return collector;
    }

    /**
     * Adds nodes of pieceType whose variant is strictly above (above true) or strictly below
     * (above false) the theme's base variant, so the base variant itself never matches. For
     * example, base 2 gives variants 3 and up, or 0 and 1. In theme 6, type-3 nodes below base
     * must also have variant 3 or more.
     */
    public final NodeCollector collectByTypeFiltered(NodeCollector collector, byte pieceType, boolean above) {
        if (collector == null) {
            collector = new NodeCollector();
        }
        if (this.type == pieceType && ((above && this.variant > Slot.forTheme(this.board.theme).baseVariants[this.type]) || (!above && this.variant < Slot.forTheme(this.board.theme).baseVariants[this.type] && (this.board.theme != 6 || pieceType != 3 || this.variant >= 3)))) {
            collector.insertAt(collector.size(), this);
        }
        for (short i = 0; i < this.children.length; i++) {
            if (this.children[i] != null) {
                this.children[i].collectByTypeFiltered(collector, pieceType, above);
            }
        }
        return collector;
    }

    /**
     * With belowOnly false every node of pieceType matches; with true only variants below the base
     * variant. Unlike collectByTypeFiltered, the theme-6 rule for type 3 (variant at least 3)
     * applies in both modes.
     */
    public final NodeCollector collectByTypeOrdered(NodeCollector collector, byte pieceType, boolean belowOnly) {
        if (collector == null) {
            collector = new NodeCollector();
        }
        if (this.type == pieceType && (!belowOnly || (belowOnly && this.variant < Slot.forTheme(this.board.theme).baseVariants[this.type])) && (this.board.theme != 6 || pieceType != 3 || this.variant >= 3)) {
            collector.insertAt(collector.size(), this);
        }
        for (short i = 0; i < this.children.length; i++) {
            if (this.children[i] != null) {
                this.children[i].collectByTypeOrdered(collector, pieceType, belowOnly);
            }
        }
        return collector;
    }

    /**
     * Pre-order collection of every node of pieceType in this subtree, this node included.
     */
    private NodeCollector collectOfType(NodeCollector collector, byte pieceType) {
        if (collector == null) {
            collector = new NodeCollector();
        }
        if (this.type == pieceType) {
            collector.insertAt(collector.size(), this);
        }
        for (short i = 0; i < this.children.length; i++) {
            if (this.children[i] != null) {
                this.children[i].collectOfType(collector, pieceType);
            }
        }
        return collector;
    }

    /**
     * x and y are this node's position; each child is visited at that position plus its offsetX
     * and offsetY. A node is added when its type is neither 0 nor 8, no type-8 node lies in its
     * subtree, and it overlaps the target. The type-8 check walks the full subtree at every
     * eligible node, so cost grows with the sum of subtree sizes.
     */
    public final NodeCollector collectInRect(NodeCollector collector, int x, int y, int targetX, int targetY) {
        if (collector == null) {
            collector = new NodeCollector();
        }
        if (this.type != 0 && this.type != 8) {
            NodeCollector existing = this.collectOfType(null, (byte) 8);
            if (existing.elementCount == 0 && overlaps(x, y, targetX, targetY)) {
                collector.insertAt(collector.size(), this);
            }
        }
        for (short i = 0; i < this.children.length; i++) {
            if (this.children[i] != null) {
                this.children[i].collectInRect(collector, x + this.children[i].offsetX, y + this.children[i].offsetY, targetX, targetY);
            }
        }
        return collector;
    }

    /**
     * Linear scan returning the slot holding child, or -1 for null or a node in no slot; if the
     * same node sat in two slots, the later index wins.
     */
    public final byte indexOfChild(MoveNode child) {
        byte index = -1;
        if (child != null) {
            for (byte i = 0; i < this.children.length; i++) {
                if (this.children[i] == child) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * Renders only nodes whose frameGroup equals group while recursing through the whole tree, so
     * a caller draws layers with one call per group. Children are visited from the highest slot
     * down, so lower slots paint over higher ones. The node's own themeId image is used only when
     * it has one and its type's theme is active; otherwise the board theme is used.
     */
    public final void draw(Graphics graphics, byte group, short x, short y) {
        if (this.frameGroup == group) {
            byte drawTheme = this.board.theme;
            if (this.themeId != -1 && this.board.typeThemes[this.type] == this.board.activeTheme) {
                drawTheme = this.themeId;
            }
            this.screenX = (short) (x + this.baseX);
            this.screenY = (short) (y + this.baseY);
            SpriteRenderer.drawRegion(graphics, PieceData.forTheme(drawTheme).image, this.getBoundLeft(), this.getBoundTop(), this.getBoundRight(), this.getBoundBottom(), this.orientation, this.screenX, this.screenY, 0);
        }
        for (short i = (short) this.children.length; --i >= 0; ) {
            if (this.children[i] != null) {
                this.children[i].draw(graphics, group, (short) (x + this.children[i].offsetX), (short) (y + this.children[i].offsetY));
            }
        }
    }

    /**
     * Numbers nodes in pre-order: slot is the collector size just before insertion, so it equals
     * the node's index there. A node already present keeps its old slot, but its children are
     * still visited.
     */
    public final void visit(NodeCollector collector) {
        if (!collector.contains(this)) {
            this.slot = collector.size();
            collector.insertAt(this.slot, this);
        }
        for (short i = 0; i < this.children.length; i++) {
            if (this.children[i] != null) {
                this.children[i].visit(collector);
            }
        }
    }

    /**
     * Converts parent and child pointers into collector indices, -1 for no parent or an empty
     * slot; restoreReferences must later see the nodes at the same positions.
     */
    public final void saveReferences(NodeCollector collector) {
        this.parentIndex = (this.parent == null) ? -1 : collector.indexOf(this.parent);
        this.childIndices = new short[this.children.length];

        int ci = 0;
        while (ci < this.children.length) {
            this.childIndices[ci] = (this.children[ci] == null) ? -1 : collector.indexOf(this.children[ci]);
            ci++;
        }
    }

    /**
     * Inverse of saveReferences: indices resolve against a collector holding nodes at their saved
     * positions, and -1 child entries become empty slots.
     */
    public final void restoreReferences(NodeCollector collector) {
        this.parent = (MoveNode) collector.elementAt(this.parentIndex);
        this.children = new MoveNode[this.childIndices.length];

        int ci = 0;
        while (ci < this.childIndices.length) {
            this.children[ci] = (this.childIndices[ci] == -1) ? null : (MoveNode) collector.elementAt(this.childIndices[ci]);
            ci++;
        }
    }

    /**
     * Writes fields in a fixed order that read mirrors exactly; childIndices must already be set
     * by saveReferences. Object references, shift, screen position and the bounds cache are not
     * written.
     */
    public final void write(DataOutputStream out) throws IOException {
        out.writeShort(this.slot);
        out.writeByte(this.themeId);
        out.writeByte(this.type);
        out.writeByte(this.orientation);
        out.writeByte(this.depth);
        out.writeShort(this.variant);
        out.writeBoolean(this.captured);
        out.writeShort(this.offsetX);
        out.writeShort(this.offsetY);
        out.writeShort(this.baseX);
        out.writeShort(this.baseY);
        out.writeShort(this.spanX);
        out.writeShort(this.spanY);
        out.writeShort(this.parentIndex);
        out.writeShort(this.childIndices.length);
        for (int i = 0; i < this.childIndices.length; i++) {
            out.writeShort(this.childIndices[i]);
        }
        out.writeByte(this.frameGroup);
    }

    /**
     * Rebuilds a node from write's layout with parent and children unset; restoreReferences links
     * them once all nodes are available at their saved positions. The bounds cache starts at -1
     * and reloads from the theme tables on first use.
     */
    public static MoveNode read(DataInputStream dis, Slot board) throws IOException {
        MoveNode node = new MoveNode(board);
        node.slot = dis.readShort();
        node.themeId = dis.readByte();
        node.type = dis.readByte();
        node.orientation = dis.readByte();
        node.depth = dis.readByte();
        node.variant = dis.readShort();
        node.captured = dis.readBoolean();
        node.offsetX = dis.readShort();
        node.offsetY = dis.readShort();
        node.baseX = dis.readShort();
        node.baseY = dis.readShort();
        node.spanX = dis.readShort();
        node.spanY = dis.readShort();
        node.parentIndex = dis.readShort();
        int childCount = dis.readShort();
        node.childIndices = new short[childCount];
        for (int i = 0; i < childCount; i++) {
            node.childIndices[i] = dis.readShort();
        }
        node.frameGroup = dis.readByte();
        return node;
    }
}
