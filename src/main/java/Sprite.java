/*
 * Holds one map object and advances it each time render is called. A movement step chosen by mode
 * changes x, y or mode, then a ground check may switch the sprite to falling. A timer moves it
 * between states, and the current frame is drawn when any corner lies in the 176 by 220 view at
 * scrollX, scrollY. Tiles, walls, map data, scroll offsets and images are read from GameCanvas
 * statics, and collision goes through one canvas reference that all sprites share. frameData,
 * indexed by type and then frame, supplies the sizes used for probing, landing and drawing, and
 * type 9 also spawns and renders up to five type-10 children.
 */
import javax.microedition.lcdui.Graphics;

public class Sprite {
    public int x;
    public int y;
    public int type;
    /**
     * 0 hides the sprite, 2 makes it blink, 3 freezes walking and 4 steps frames back; render's
     * timer moves 0 to 2, and 2 or 3 to 1.
     */
    public int state;
    public int timer;
    public int frame;
    /**
     * Mode in force when checkGround started a fall; types 6 to 8 get it back on landing.
     */
    public int savedMode;
    /**
     * Selects render's step: 1 walkLeft, 2 walkRight, 3 flyLeft, 4 flyRight, 5 bobVertically, 6
     * fallAndLand; 0 leaves the sprite still.
     */
    public int mode;
    public int speed;
    public boolean visible;
    public boolean active;
    public Sprite[] children;
    private int flashCount = 1;
    /**
     * Counts checkGround calls since the last wall tile, starting from 1 after a grounded call.
     */
    private int airTime = 1;
    private int tickCount = 1;
    /**
     * Static, so each constructor call replaces it and every sprite tests movement through the
     * canvas passed in most recently.
     */
    private static GameCanvas canvas;
    // Per type, five values per frame: source x, source y, width, height, image index.
    public static short[][] frameData = new short[][] { { 0, 0, 8, 8, 7 }, { 0, 0, 8, 8, 7 }, { 0, 0, 29, 30, 11 },
        { 0, 0, 10, 11, 12 }, { 0, 0, 15, 14, 13 }, { 0, 0, 15, 15, 14 },
        { 0, 0, 15, 15, 22, 15, 0, 15, 15, 22, 30, 0, 15, 15, 22, 45, 0, 15, 15, 22 },
        { 0, 0, 15, 14, 23, 0, 0, 15, 14, 23, 15, 0, 15, 14, 23, 15, 0, 15, 14, 23 },
        { 0, 0, 15, 15, 24, 15, 0, 15, 15, 24, 45, 0, 15, 15, 24, 30, 0, 15, 15, 24 },
        { 15, 0, 15, 15, 1, 31, 0, 15, 15, 1, 0, 0, 15, 15, 1, 46, 0, 15, 15, 1, 15, 0, 15, 15, 1, 31, 0, 15, 15, 1, 0,
        0, 15, 15, 1, 46, 0, 15, 15, 1 }, { 0, 0, 14, 4, 9, 16, 0, 14, 4, 9 }, { 0, 0, 15, 10, 17, 17, 0, 15, 9, 17 },
        { 0, 0, 15, 7, 19 }, { 0, 0, 15, 12, 16, 16, 0, 13, 12, 16 }, { 0, 0, 14, 14, 21 }, { 14, 0, 14, 14, 21 },
        { 28, 0, 14, 14, 21 }, { 42, 0, 14, 14, 21 }, { 35, 0, 3, 30, 18, 0, 0, 16, 30, 18, 17, 0, 16, 30, 18 },
        { 0, 0, 14, 15, 20, 15, 0, 14, 15, 20 } };

    /**
     * Type 10 always starts in state 1 and uses actorState only for direction: 1 gives mode 3 with
     * frame 1, anything else gives mode 4 with frame 0. Types 6 to 9 start in mode 1 at speed 1,
     * type 12 bobs, every other type gets mode 0, and speed stays 0 where it is not set.
     */
    public Sprite(final GameCanvas canvas, final int xPos, final int yPos, final int actorType, final int actorState) {
        Sprite.canvas = canvas;
        this.x = xPos;
        this.y = yPos;
        this.type = actorType;
        if (actorType == 10) {
            this.state = 1;
        }
        else {
            this.state = actorState;
        }
        this.frame = 0;
        this.timer = 0;
        if (actorType == 6 || actorType == 7 || actorType == 8 || actorType == 9) {
            this.mode = 1;
            this.speed = 1;
        }
        else if (actorType == 10) {
            if (actorState == 1) {
                this.mode = 3;
                this.speed = 2;
                this.frame = 1;
            }
            else {
                this.mode = 4;
                this.speed = 2;
                this.frame = 0;
            }
        }
        else if (actorType == 12) {
            this.mode = 5;
            this.speed = 1;
        }
        else {
            this.mode = 0;
        }
        if (actorType == 9) {
            this.children = new Sprite[5];
        }
    }

    /**
     * Mode 1 step, using frame 0's width and height. When isWallTile rejects the tile that tileAt
     * gives for the sprite's box, the sprite switches to mode 2 and moves one step right instead.
     * For sprites taller than 15, the box is shifted to their lowest 15 rows.
     */
    public void walkLeft() {
        int[] tile;
        if (Sprite.frameData[this.type][3] > 15) {
            tile = GameCanvas.tileAt(this.x, this.y + (Sprite.frameData[this.type][3] - 15), Sprite.frameData[this.type][2], Sprite.frameData[this.type][3]);
        }
        else {
            tile = GameCanvas.tileAt(this.x, this.y, Sprite.frameData[this.type][2], Sprite.frameData[this.type][3]);
        }
        if (!GameCanvas.isWallTile(tile[0], tile[1])) {
            this.mode = 2;
            this.frame = 1;
            this.x += this.speed;
        }
        else if (this.x > -Sprite.frameData[this.type][2] / 2) {
            if (Sprite.frameData[this.type][3] > 15 || this.type == 9) {
                // Tall sprites move only when canMove returns false for both the top probe and the
                // lowest-15-rows probe. Type 9, 15 px tall, comes here too for its walking frames.
                if (!Sprite.canvas.canMove(this.x, this.y, Sprite.frameData[this.type][2], Sprite.frameData[this.type][3], -this.speed)
                    && !Sprite.canvas.canMove(this.x, this.y + (Sprite.frameData[this.type][3] - 15), Sprite.frameData[this.type][2], Sprite.frameData[this.type][3],
                        -this.speed)) {
                    this.x -= this.speed;
                    // Type 9 cycles the even frames 0, 2, 4, 6 while walking left; an odd frame
                    // left over from walking right restarts the cycle at 0.
                    if (this.type == 9) {
                        if (this.frame == 0) {
                            this.frame += 2;
                        }
                        else if (this.frame == 2) {
                            this.frame += 2;
                        }
                        else if (this.frame == 4) {
                            this.frame += 2;
                        }
                        else {
                            this.frame = 0;
                        }
                    }
                }
                else {
                    // Turning sets frame 1, which is also where type 9's odd, right-walking cycle
                    // begins.
                    this.mode = 2;
                    this.frame = 1;
                }
            }
            else if (!Sprite.canvas.canMove(this.x, this.y, Sprite.frameData[this.type][2], Sprite.frameData[this.type][3], -this.speed)) {
                this.x -= this.speed;
            }
            else {
                this.mode = 2;
                this.frame = 1;
            }
        }
        else if (GameCanvas.mapData[tile[1] + 2][GameCanvas.mapData[0][2] - 1] != 0) {
            this.x = 240 - Sprite.frameData[this.type][2];
        }
        else {
            this.mode = 2;
            this.frame = 1;
        }
    }

    /**
     * Mirror of walkLeft for mode 2: a missing wall tile or a blocked probe sends it back to mode
     * 1, type 9 cycles the odd frames 1, 3, 5, 7, and the wrap to x = 0 tests index 0 of row
     * tile[1] + 2.
     */
    public void walkRight() {
        int[] tile;
        if (Sprite.frameData[this.type][3] > 15) {
            tile = GameCanvas.tileAt(this.x, this.y + (Sprite.frameData[this.type][3] - 15), Sprite.frameData[this.type][2], Sprite.frameData[this.type][3]);
        }
        else {
            tile = GameCanvas.tileAt(this.x, this.y, Sprite.frameData[this.type][2], Sprite.frameData[this.type][3]);
        }
        if (!GameCanvas.isWallTile(tile[0], tile[1])) {
            this.mode = 1;
            this.frame = 0;
            this.x -= this.speed;
        }
        else if (this.x + Sprite.frameData[this.type][2] / 2 < 239) {
            if (Sprite.frameData[this.type][3] > 15 || this.type == 9) {
                if (!Sprite.canvas.canMove(this.x, this.y, Sprite.frameData[this.type][2], Sprite.frameData[this.type][3], this.speed)
                    && !Sprite.canvas.canMove(this.x, this.y + (Sprite.frameData[this.type][3] - 15), Sprite.frameData[this.type][2], Sprite.frameData[this.type][3], this.speed)) {
                    this.x += this.speed;
                    if (this.type == 9) {
                        if (this.frame == 1) {
                            this.frame += 2;
                        }
                        else if (this.frame == 3) {
                            this.frame += 2;
                        }
                        else if (this.frame == 5) {
                            this.frame += 2;
                        }
                        else {
                            this.frame = 1;
                        }
                    }
                }
                else {
                    this.mode = 1;
                    this.frame = 0;
                }
            }
            else if (!Sprite.canvas.canMove(this.x, this.y, Sprite.frameData[this.type][2], Sprite.frameData[this.type][3], this.speed)) {
                this.x += this.speed;
            }
            else {
                this.mode = 1;
                this.frame = 0;
            }
        }
        else if (GameCanvas.mapData[tile[1] + 2][0] != 0) {
            this.x = 0;
        }
        else {
            this.mode = 1;
            this.frame = 0;
        }
    }

    /**
     * Mode 3 step with no ground test. When canMove does not return false, or the sprite leaves
     * the left edge with a nonzero entry in row tile[1] + 1, it drops to state 0, which render
     * never draws.
     */
    public void flyLeft() {
        final int[] tile = GameCanvas.tileAt(this.x, this.y, Sprite.frameData[this.type][2], Sprite.frameData[this.type][3]);
        if (this.x > -Sprite.frameData[this.type][2] / 2) {
            if (!Sprite.canvas.canMove(this.x, this.y, Sprite.frameData[this.type][2], Sprite.frameData[this.type][3], -this.speed)) {
                this.x -= this.speed;
            }
            else {
                this.state = 0;
            }
        }
        else if (GameCanvas.mapData[tile[1] + 1][GameCanvas.mapData[0][2] - 1] == 0) {
            // Opposite of walkLeft's test: here a zero entry allows the wrap.
            this.x = 240 - Sprite.frameData[this.type][2];
        }
        else {
            this.state = 0;
        }
    }

    public void flyRight() {
        final int[] tile = GameCanvas.tileAt(this.x, this.y, Sprite.frameData[this.type][2], Sprite.frameData[this.type][3]);
        if (this.x + Sprite.frameData[this.type][2] / 2 < 239) {
            if (!Sprite.canvas.canMove(this.x, this.y, Sprite.frameData[this.type][2], Sprite.frameData[this.type][3], this.speed)) {
                this.x += this.speed;
            }
            else {
                this.state = 0;
            }
        }
        else if (GameCanvas.mapData[tile[1] + 1][0] == 0) {
            this.x = 0;
        }
        else {
            this.state = 0;
        }
    }

    /**
     * With speed 1, the first cycle moves down on ticks 1 to 15 and up on ticks 16 to 29. Tick 30
     * resets the count to 1 and the increment makes it 2, so later cycles go 14 down and 14 up and
     * stay one pixel below the start.
     */
    public void bobVertically() {
        if (this.tickCount % 30 == 0) {
            this.tickCount = 1;
        }
        else if (this.tickCount <= 15) {
            this.y += this.speed;
        }
        else {
            this.y -= this.speed;
        }
        ++this.tickCount;
    }

    /**
     * Mode 6 step: drops 5 pixels per call. When isWallTile accepts the probed tile and y is
     * within 5 of that row's top, the step is replaced so that y becomes mapData[0][1] +
     * mapData[0][5] * (tile[1] + 1) - height. With 0 and 16 in those entries, tile[1] = 10 and
     * height 15, any y from 155 lands at 161.
     */
    public void fallAndLand() {
        int i = 5;
        final int[] tile = GameCanvas.tileAt(this.x, this.y, Sprite.frameData[this.type][2 + 5 * this.frame], Sprite.frameData[this.type][3 + 5 * this.frame]);
        if (GameCanvas.isWallTile(tile[0], tile[1])) {
            if (this.y >= GameCanvas.mapData[0][1] + GameCanvas.mapData[0][5] * tile[1] - i) {
                i = GameCanvas.mapData[0][1] + GameCanvas.mapData[0][5] * tile[1] - this.y + GameCanvas.mapData[0][5] - Sprite.frameData[this.type][3 + 5 * this.frame];
                // Types 6 to 8 resume the mode they had before falling; all other types stop in
                // mode 0.
                if (this.type == 6 || this.type == 7 || this.type == 8) {
                    this.mode = this.savedMode;
                }
                else {
                    this.mode = 0;
                }
            }
        }
        // Movement stops once y exceeds 220, so a fall with no landing can end as low as 225.
        if (this.y <= 220) {
            this.y += i;
        }
    }

    /**
     * Allows three consecutive misses before falling: airTime is 1 after a grounded call, and on
     * the fourth miss it reads 4 > 3, saves mode and switches to mode 6.
     */
    public void checkGround() {
        final int[] tile = GameCanvas.tileAt(this.x, this.y, Sprite.frameData[this.type][2 + 5 * this.frame], Sprite.frameData[this.type][3 + 5 * this.frame]);
        if (!GameCanvas.isWallTile(tile[0], tile[1])) {
            if (this.airTime > 3) {
                this.savedMode = this.mode;
                this.mode = 6;
            }
        }
        else {
            this.airTime = 0;
        }
        ++this.airTime;
    }

    public void render(final Graphics g) {
        this.visible = false;
        switch (this.mode) {
            case 1:
                // State 3 skips only walking; flying, bobbing and falling still run.
                if (this.state != 3) {
                    this.walkLeft();
                    break;
                }
                break;
            case 2:
                if (this.state != 3) {
                    this.walkRight();
                    break;
                }
                break;
            case 3:
                this.flyLeft();
                break;
            case 4:
                this.flyRight();
                break;
            case 5:
                this.bobVertically();
                break;
            case 6:
                this.fallAndLand();
                break;
        }
        // Skipped while in mode 6, so savedMode never stores 6.
        if ((this.type == 3 || this.type == 4 || this.type == 5 || this.type == 6 || this.type == 7 || this.type == 8 || this.type == 11 || this.type == 13)
            && this.mode != 6) {
            this.checkGround();
        }
        // Visible when any corner of the frame-0 box lies within the view, bounds inclusive; with
        // scrollX 100, a 15-wide sprite at x = 90 counts through its right edge at 105.
        if (GameCanvas.scrollX <= this.x && this.x <= GameCanvas.scrollX + 176 && GameCanvas.scrollY <= this.y && this.y <= GameCanvas.scrollY + 220) {
            this.visible = true;
        }
        else if (GameCanvas.scrollX <= this.x + Sprite.frameData[this.type][2] && this.x + Sprite.frameData[this.type][2] <= GameCanvas.scrollX + 176 && GameCanvas.scrollY <= this.y && this.y <= GameCanvas.scrollY + 220) {
            this.visible = true;
        }
        else if (GameCanvas.scrollX <= this.x && this.x <= GameCanvas.scrollX + 176 && GameCanvas.scrollY <= this.y + Sprite.frameData[this.type][3] && this.y + Sprite.frameData[this.type][3] <= GameCanvas.scrollY + 220) {
            this.visible = true;
        }
        else if (GameCanvas.scrollX <= this.x + Sprite.frameData[this.type][2] && this.x + Sprite.frameData[this.type][2] <= GameCanvas.scrollX + 176 && GameCanvas.scrollY <= this.y + Sprite.frameData[this.type][3] && this.y + Sprite.frameData[this.type][3] <= GameCanvas.scrollY + 220) {
            this.visible = true;
        }
        // Starting from state 0 with timer 0, the sprite turns to state 2 at tick 121, then at
        // tick 151 returns to state 1, resets the timer and goes inactive; state 3 ends the same
        // way once the timer passes 150.
        if (this.active) {
            ++this.timer;
            if (this.timer > 120 && this.state == 0) {
                this.state = 2;
                if (this.type == 6) {
                    GameCanvas.jumpBlocked = false;
                }
            }
            else if (this.timer > 150 && this.state == 2) {
                this.state = 1;
                this.timer = 0;
                this.active = false;
            }
            else if (this.timer > 150 && this.state == 3) {
                this.state = 1;
                this.timer = 0;
                this.active = false;
                if (this.type == 11) {
                    this.frame = 0;
                }
            }
            else if (this.state == 4) {
                if (this.frame > 2) {
                    if (this.timer > 10) {
                        this.state = 0;
                        this.timer = 0;
                        this.frame -= 2;
                    }
                }
                else {
                    this.state = 0;
                }
            }
            // Every 200 ticks in state 1, a child is placed in the first slot that is empty or
            // holds a child not in state 1, so at most five children are in state 1 at once. Each
            // child starts 10 pixels lower and flies left when the parent is in mode 1, otherwise
            // right.
            if (this.type == 9 && this.timer % 200 == 0 && this.state == 1) {
                int index;
                for (index = 0; index < 5 && this.children[index] != null && this.children[index].state == 1; ++index) {}
                if (index < 5) {
                    if (this.mode == 1) {
                        this.children[index] = new Sprite(Sprite.canvas, this.x, this.y + 10, 10, 1);
                    }
                    else {
                        this.children[index] = new Sprite(Sprite.canvas, this.x, this.y + 10, 10, 2);
                    }
                }
            }
            if (this.type == 9) {
                for (int i = 0; i < 5; ++i) {
                    if (this.children[i] != null) {
                        this.children[i].render(g);
                    }
                }
            }
        }
        else if (this.type == 9) {
            this.active = true;
        }
        switch (this.state) {
            case 0:
                if (this.visible) {
                    this.visible = false;
                    break;
                }
                break;
            // Five-call blink cycle: flashCount 1 and 2 draw, 3 and 4 hide, and 5 resets the count
            // to 0 while still drawing, so three calls draw and two hide.
            case 2:
                if (this.flashCount < 1 || this.flashCount > 2) {
                    if (this.flashCount >= 3 && this.flashCount <= 4) {
                        if (this.visible) {
                            this.visible = false;
                        }
                    }
                    else {
                        this.flashCount = 0;
                    }
                }
                ++this.flashCount;
                break;
        }
        // The image index comes from frame 0's fifth value and the source rectangle from the
        // current frame; type 9 at frame 3 reads 46, 0, 15, 15 from image 1.
        if (this.visible) {
            GameCanvas.drawClippedImage(g, this.x - GameCanvas.scrollX, this.y - GameCanvas.scrollY, GameCanvas.itemImages[Sprite.frameData[this.type][4]],
                Sprite.frameData[this.type][0 + 5 * this.frame], Sprite.frameData[this.type][1 + 5 * this.frame], Sprite.frameData[this.type][2 + 5 * this.frame],
                    Sprite.frameData[this.type][3 + 5 * this.frame]);
        }
    }
}
