/*
 * Runs one stage of a sliding-tile maze: the board is a grid of 40-pixel road tiles with one blank
 * cell that the player slides neighbouring tiles into, while a ball rolls along the roads by
 * itself, two pixels per show() tick. loadStep builds the stage in numbered steps, either from a
 * stage resource with shuffled tiles and randomly placed items, or from bytes written by
 * saveState. show() advances the ball, items and timers, paint() draws that state, and
 * keyPressed() slides tiles, pauses or asks to leave. mapData, objectMap and itemSprites are
 * parallel row-major arrays that every tile move or reshuffle keeps aligned.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MazeScreen implements Screen {
    /**
     * Reused across loads to build the stage resource path in step 80.
     */
    private StringBuffer textBuffer = new StringBuffer();
    
    /* GameManager 对象 */
    private GameManager app = null;
    
    /* 地图数据 */
    private byte[] mapData = null;
    /**
     * mapData holds one tile per cell in row-major order (index = row * cols + col). Tile types 0
     * to 6 index the rows of passable, and a negative value marks the blank (pushBlock writes -1).
     * originalMap is copied after the load-time shuffle, so a restart brings back that same layout
     * rather than the one the player has made.
     */
    private byte[] originalMap = null;
    /**
     * cols is the stride of every cell index: with cols 5, the cell at row 1, column 3 is index 8.
     */
    private int rows = 0;
    private int cols = 0;
    
    /* 图片 */
    private Image roadImage = null;

    /* 玩家（空格）的逻辑位置 */
    private int playerCol = 0;
    /**
     * playerCol and playerRow locate the blank cell, not the ball. It starts in the bottom-right
     * cell, which the load-time shuffle leaves in place.
     */
    private int playerRow = 0;

    /* 空格移动方向向量（按方向键时空格与相邻块交换）
     * 0 上键 1 右键 2 下键 3 左键 */
    private static final byte[] tileDeltas = {
            0, 1,
            -1, 0,
            0, -1,
            1, 0
    };

    /*
     * 小球移动方向向量
     * 0 北 1 东 2 南 3 西 */
    private static final byte[] pixelDeltas = {
            0, -1,
            1, 0,
            0, 1,
            -1, 0
    };

    /*
     * 二维数组用来描述在一个瓷砖上，小球能够移动的方向。
     * 数组的一维是瓷砖类型（0~6）
     * 数组的二维是小球移动的方向（0 北 1 东 2 南 3 西）
     * 最后一列为 false 表示小球经过格子中心时就转向
     */
    private static final boolean[][] passable = {
        {true,false,true,false,true},  // 南北 0
        {false,true,false,true,true},  // 东西 1
        {true,true,false,false,true},  // 北东 2
        {false,true,true,false,true},  // 东南 3
        {false,false,true,true,true},  // 南西 4
        {true,false,false,true,true},  // 北西 5
        {true,true,true,true,false}    // 十字 6
    };

    /* 色块（小球） */
    private int ballX = -2;
    /**
     * Ball centre in board pixels; paint adds boardX and boardY. The start value -2 puts it just
     * left of cell 0, in the middle of row 0. Java division truncates toward zero, so -2 / 40 is 0
     * and the ball already counts as inside cell 0.
     */
    private int ballY = 20;
    /**
     * Index into pixelDeltas: 0 north, 1 east, 2 south, 3 west. (direction + 2) % 4 is the
     * reverse, so east 1 becomes west 3. The same number is used as the ball sprite's sequence.
     */
    private int direction = 1;
    /**
     * Public flag. The next show() that is neither paused nor confirming an exit consumes it,
     * rebuilding the stage from originalMap and savedObjectMap, and then clears it.
     */
    public boolean resetRequested = false;

    /* 出口位置 */
    private int exitX = 0;
    /**
     * exitX and exitY are the ball position that clears the stage: the board's right edge, at the
     * vertical centre of the bottom row. Only a ball moving east along that row's centre line can
     * reach it.
     */
    private int exitY = 0;

    /* 计分板屏幕 */
    public ScorePanel scorePanel = null;

    /* 地图打乱 */
    private boolean shuffling = false;
    /**
     * Together with shuffleStart, this times the shake that follows touching item 1. show()
     * reshuffles the board once the current time reaches shuffleStart + shuffleDuration.
     */
    private long shuffleDuration = 0;
    private long shuffleStart = 0;
    /**
     * Counts the show() ticks spent shaking.
     */
    private int shuffleTicks = 0;
    /**
     * Shake displacement in pixels. show() flips its sign each tick and paint translates the board
     * by it, so the board jumps between -2 and +2.
     */
    private byte shakeOffset = 2;

    /* 地图左边、上边，留空 */
    private int boardX = 0;
    /**
     * Top-left pixel of the board, set in step 180 two pixels past the left and top border images.
     */
    private int boardY = 0;

    // sprites
    private AnimatedSprite ballSprite = null;

    // ball & items offsets
    private byte ballRadius = 15;
    /**
     * ballRadius is recomputed in step 180 as half the ball image height, and the ball's collision
     * square has that side. ballDrawOffset, half of ballRadius, shifts the ball sprite down when
     * painted.
     */
    private byte ballDrawOffset = (byte)(ballRadius >> 1);
    /**
     * objectMap holds the item type per cell, parallel to mapData: 0 for none, 1 for the shuffle
     * egg, 2 for the exit switch, and 3 to 5 for keys in pickup order. These values also index
     * spritePaths.
     */
    private byte[] objectMap = null;
    /**
     * The item layout as first placed, copied back into objectMap on restart.
     */
    private byte[] savedObjectMap = null;

    /**
     * Side in pixels of an item's square, used for item collision boxes and the key icons beside
     * the exit.
     */
    private static byte spriteSize = 18;
    /**
     * Position of an item inside its 40-pixel cell: (40 - 18) >> 1 = 11 on both axes. On crossing
     * tiles (type 6), offsetXSpecial = 11 - 13 = -2 is used instead. paint uses these offsets to
     * place the sprite, and the collision test uses them for its box.
     */
    private int offsetX = 0, offsetY = 0, offsetXSpecial = 0;

    /* 出口打开 */
    private boolean exitOpen = false;

    // 刚碰过道具，进入下一格前不再检测
    private boolean justActed = false;

    // keys：[0] 所在格，[1] 是否已拿到
    private byte[][] keySlots = new byte[3][2];
    /**
     * keySlots[k][0] holds the cell of key type k + 3, and keySlots[k][1] becomes 1 once that key
     * is taken. countKeys sets keyCount to the highest key type present minus 2, so a stage with
     * types 3 and 4 has keyCount 2.
     */
    private int keyCount = 0;

    // stage menu
    public StageMenu stageMenu = null;
    /**
     * Stage number starting at 1. Stage n reads itemCounts row (n - 1) / 4 and rates into
     * savedData slot n - 1. Below stage 20 it also sets unlockedLevels[n].
     */
    public static byte currentStage = 1;

    /* 游戏计时（ms） */
    private long startTime = 0;
    /**
     * elapsedTime sums finished stretches of play. A stretch runs from startTime (set by resume,
     * restart or unpausing) to a pause, the left soft key, or the stage clear.
     */
    public long elapsedTime = 0;

    // 分数
    public static int score = 0;

    /* 生成道具的数量：每行对应一组关卡（每组4关），
     * 每两个数为一种道具数量的上下限，依次为彩蛋、道具2、钥匙 */
    private static final byte[][] itemCounts = {
        {0, 0, 0, 2, 0, 0},
        {0, 0, 0, 2, 0, 0},
        {0, 2, 1, 3, 0, 0},
        {1, 3, 0, 0, 1, 3},
        {2, 2, 0, 0, 2, 4}
    };

    // items
    private AnimatedSprite[] itemSprites = null;
    /**
     * itemSprites is parallel to objectMap and keeps a sprite in its cell even after that item is
     * taken. keyImages holds the images of key types 3 to 5, used for the key column by the exit
     * and for matching keys on restart.
     */
    private Image[] keyImages = null;

    // sprites 精灵贴图数据
    public static final String[][] spritePaths = {
        {},   // 0
        {"/resMaze/chaos.sprite", "/resMaze/chaos.png"},   // 1
        {"/resMaze/key.sprite", "/resMaze/key.png"},  // 2
        {"/resMaze/key.sprite", "/resMaze/key1.png"},  // 3
        {"/resMaze/key.sprite", "/resMaze/key2.png"},  // 4
        {"/resMaze/key.sprite", "/resMaze/key3.png"}   // 5
    };
    /**
     * The number of sprites the last loadSprites created, one per item then present. It sizes the
     * lookup arrays in the restart path and is stored in saves.
     */
    private int spriteCount = 0;

    /* 边界图片 */
    private Image borderTopImage = null;
    private Image borderLeftImage = null;
    private Image borderBottomImage = null;
    private AnimatedSprite borderSprite = null;

    // 关卡数字和文本
    private Image stageNumImage = null;
    private Image stageTextImage = null;
    private Image scoreNumImage = null;

    // 文本坐标
    private int stageTextX = 0;
    /**
     * Set in step 180. stageTextX places a two-digit stage number on the stage label, and
     * stageTextY centres the digits vertically against it.
     */
    private int stageTextY = 0;

    // 数字宽
    private int stageNumDigitWidth = 0;
    /**
     * Each digit image is a strip of the ten digits 0 to 9, so one digit is a tenth of the strip's
     * width.
     */
    private int scoreDigitWidth = 0;

    /* 通关奖励 */
    public static int timeBonus = 0;

    /* 挨打惩罚标识 */
    private boolean hitTaken = false;

    /* 暂停状态 */
    private boolean paused = false;
    /**
     * The soft-key labels in effect when goBack paused the game, put back by the key press that
     * unpauses.
     */
    private byte savedLeftSoftKey = 0;
    private byte savedRightSoftKey = 0;

    /* 中途离开来返回菜单提示 */
    private boolean confirmExit = false;

    private int x = 0;

    public MazeScreen(GameManager application) {
        this.app = application;
    }

    // 分步加载资源
    public final void loadStep(int step) {
        // Called with steps 40, 60, 80 and so on up to 180; any other value does nothing. Step 180
        // reads sizes from the images and ball sprite made in steps 100 to 160, so it must run
        // after them.
        switch (step) {
            case 40:
                if (stageMenu == null) {
                    stageMenu = new StageMenu(app, this);
                    stageMenu.loadImages();
                    stageMenu.setScrollPosition(0, 320 - GameManager.getSoftBackHeight());
                    return;
                } else {
                    break;
                }
            case 60:
                if (roadImage == null) {
                    roadImage = GraphicsUtil.tryLoadImage("/resMaze/road.png");
                    return;
                } else {
                    break;
                }
            case 80:
                {
                    // 加载关卡数据
                    if (app.loaded) {
                        // Continuing a saved game: restoreState refills the grids, positions, keys
                        // and timer. loadSprites then builds sprites for the items still on the
                        // board.
                        restoreState(GameManager.loadSaveBytes());
                        loadSprites();
                    } else {
                        textBuffer.append("/resMaze/stage/").append(currentStage).append(".data");
                        mapData = DataLoader.readResource(textBuffer.toString());
                        GraphicsUtil.clearBuffer(textBuffer);

                        // DataLoader.count and DataLoader.scale, left by the read, give the grid
                        // size.
                        rows = DataLoader.count;
                        cols = DataLoader.scale;

                        // A new stage starts with the blank in the bottom-right cell and the ball
                        // heading east from the left of row 0.
                        playerCol = cols - 1;
                        playerRow = rows - 1;

                        exitX = 40 * cols;
                        exitY = 40 * rows - 20;
                        ballX = -2;
                        ballY = 20;
                        direction = 1;
                        exitOpen = false;
                        elapsedTime = 0;
                        /* 对地图数据打乱辣~ */
                        shuffleRange(mapData, 1, mapData.length - 2);

                        // 保存原谱
                        originalMap = new byte[mapData.length];
                        // Only cells 1 to length - 2 were shuffled. Cell 0, where the ball starts,
                        // and the last cell, where the blank starts, keep their tiles. This copy
                        // is the layout that a restart restores.
                        System.arraycopy(mapData, 0, originalMap, 0, mapData.length);

                        // An existing objectMap is reused and zeroed rather than reallocated.
                        if (objectMap == null) {
                            objectMap = new byte[mapData.length];
                        } else {
                            for (int index = 0; index < objectMap.length; index++) {
                                objectMap[index] = 0;
                            }
                        } // end else

                        // The exit starts open and stays open only if no switch or key is placed
                        // below.
                        exitOpen = true;

                        int[] quantities = new int[3];
                        // 1 彩蛋，2 切换出口，3~5 钥匙
                        int[] itemTypes = {1, 2, 3, 4, 5};
                        // Items are first written one after another from the start of row 2, so
                        // none can land in rows 0 or 1.
                        int index = cols << 1;
                        // Stages 1 to 4 use row 0, stages 5 to 8 use row 1, and so on up to stages
                        // 17 to 20 with row 4.
                        int stageRow = (currentStage - 1) / 4;

                        // Each pair (lo, hi) gives one item count. Equal bounds use that value, hi
                        // 0 gives none, and anything else calls GraphicsUtil.randomInt(lo, hi).
                        // For stage 9 (row 2, {0,2,1,3,0,0}), eggs come from randomInt(0, 2),
                        // switches from randomInt(1, 3), and there are no keys.
                        for (int kind = 0; kind < quantities.length; kind++) {
                            int col = kind << 1;
                            quantities[kind] = itemCounts[stageRow][col] ==
                                                    itemCounts[stageRow][col + 1] ?
                                    itemCounts[stageRow][col] :
                                    (itemCounts[stageRow][col + 1] == 0 ?
                                            0 :
                                            GraphicsUtil.randomInt(itemCounts[stageRow][col],
                                                    itemCounts[stageRow][col + 1]));
                        }

                        for (int kind = 0; kind < quantities.length; kind++) {
                            for (int quantityIndex = 0; quantityIndex < quantities[kind];
                                    quantityIndex++) {
                                // Case 1 falls through into case 0. A switch closes the exit and
                                // is then stored as type 2, the way an egg is stored as type 1.
                                switch (kind) {
                                    case 1:
                                        this.exitOpen = false;
                                    case 0:
                                        objectMap[index] = (byte)itemTypes[kind];
                                        index++;
                                        break;
                                    case 2:
                                        // Keys are placed as types 3, 4, 5 in order, so quantity 3
                                        // places one of each; randomInt leaves out its upper
                                        // bound, so itemCounts' 2 to 4 gives 2 or 3 keys.
                                        objectMap[index] = (byte)itemTypes[kind + quantityIndex];
                                        this.exitOpen = false;
                                        index++;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // The shuffle covers only row 2 up to the cell before last, so items stay
                        // out of the top two rows and the blank's starting cell.
                        shuffleRange(objectMap, cols << 1, objectMap.length - 2);
                        // countKeys runs after the shuffle so that it records each key's final
                        // cell.
                        countKeys();

                        savedObjectMap = new byte[objectMap.length];
                        System.arraycopy(objectMap, 0, savedObjectMap, 0, objectMap.length);

                        // Runs only once objectMap is final, since it makes one sprite per item.
                        loadSprites();
                    }
                }
                break;

            case 100:
                if (ballSprite == null) {
                    // The ball sprite is made once and reused across stages until release().
                    ballSprite = new AnimatedSprite("/resMaze/ball.sprite", "/resMaze/ball.png");
                }
                // Sequence 1 matches the starting direction 1 (east).
                ballSprite.setSequence(1); // 朝东方向

                if (stageTextImage == null) {
                    stageTextImage = GraphicsUtil.tryLoadImage("/resMaze/stageText.png");
                    return;
                } else {
                    break;
                }

            case 120:
                if (scorePanel == null) {
                    scorePanel = new ScorePanel(app, this);
                }
                scorePanel.loadResources();

                if (scoreNumImage == null) {
                    scoreNumImage = GraphicsUtil.tryLoadImage("/resMaze/scoreNum.png");
                }
                if (stageNumImage == null) {
                    stageNumImage = GraphicsUtil.tryLoadImage("/resMaze/stageNum.png");
                    return;
                } else {
                    break;
                }

            case 140:
                if (borderTopImage == null) {
                    borderTopImage = GraphicsUtil.tryLoadImage("/resMaze/borderTop.png");
                }
                if (borderLeftImage == null) {
                    borderLeftImage = GraphicsUtil.tryLoadImage("/resMaze/borderLeft.png");
                    return;
                } else {
                    break;
                }

            case 160:
                if (borderBottomImage == null) {
                    borderBottomImage = GraphicsUtil.tryLoadImage("/resMaze/borderBottom.png");
                }
                if (borderSprite == null) {
                    borderSprite = new AnimatedSprite("/resMaze/border.sprite", "/resMaze/border.png");
                }
                borderSprite.setSequence(0);
                break;

            // 数值属性赋值
            case 180:
                x = 0;
                // The board starts two pixels inside the left and top borders.
                boardX = borderLeftImage.getWidth() + 2;
                boardY = borderTopImage.getHeight() + 2;
                offsetX = (40 - spriteSize) >> 1;
                offsetY = (40 - spriteSize) >> 1;
                offsetXSpecial = offsetX - 13;

                // A strip 100 pixels wide would give 10-pixel digits, and stageTextX would then be
                // half the label width minus 10.
                stageNumDigitWidth = stageNumImage.getWidth() / 10;
                stageTextX = (stageTextImage.getWidth() >> 1) - stageNumDigitWidth;
                stageTextY = (stageTextImage.getHeight() - stageNumImage.getHeight()) >> 1;

                scoreDigitWidth = scoreNumImage.getWidth() / 10;

                // 挨打惩罚
                hitTaken = false;

                // The ball sprite must exist (step 100) before this runs.
                ballRadius = (byte)(ballSprite.image.getHeight() >> 1);
                ballDrawOffset = (byte)(ballRadius >> 1);
                break;

            // 不需要处理的数值
            default:
                break;
        }
    }

    /**
     * Drops the map arrays, the images, and the ball, border, menu and score panel objects.
     * itemSprites and keyImages stay until the next loadSprites, which releases the old item
     * sprites. loadStep must rebuild everything before show or paint run again.
     */
    public final void release() {
        mapData = null;
        originalMap = null;
        objectMap = null;
        savedObjectMap = null;
        roadImage = null;
        borderTopImage = null;
        borderLeftImage = null;
        borderBottomImage = null;
        stageNumImage = null;
        stageTextImage = null;
        scoreNumImage = null;

        if (scorePanel != null) {
            scorePanel.releaseResources();
            scorePanel = null; 
        }

        if (ballSprite != null) {
            ballSprite.release();
            ballSprite = null;
        }

        if (stageMenu != null) {
            stageMenu.releaseImages();
            stageMenu = null;
        }

        if (borderSprite != null) {
            borderSprite.release();
            borderSprite = null;
        }
    }

    /**
     * One game tick. Pause and exit confirmation freeze everything. A restart request is handled
     * and ends the tick. A running shake either counts down or reshuffles and ends the tick. Only
     * after all of these does the ball move.
     */
    public final void show() {
        // 暂停中
        if (paused) return;

        if (confirmExit) return;

        // 重启关卡
        if (resetRequested) {
            ballX = -2;
            ballY = 20;
            direction = 1;
            playerCol = cols - 1;
            playerRow = rows - 1;
            exitOpen = false;

            hitTaken = false;

            // Overwrites in place with the first shuffled layout and the first item placement, so
            // the player's moves and taken items are undone.
            System.arraycopy(originalMap, 0, mapData, 0, originalMap.length);
            System.arraycopy(savedObjectMap, 0, objectMap, 0, savedObjectMap.length);
            // countKeys also clears the taken flags, so all keys must be collected again.
            countKeys();

            startTime = System.currentTimeMillis();
            elapsedTime = 0;
            ballSprite.setSequence(1); // 朝东方向
            // The exit is set open, and the loop below closes it again if the restored layout has
            // any switch or key, the same rule as at load.
            exitOpen = true;

            // Sprites are reused on restart unless one is missing; the existing ones are collected and handed
            // back to cells by matching their resource name against the item type in the restored
            // objectMap; keys share one sprite file, so a key is matched by its image.
            int cell = 0;
            int refCount = 0;
            AnimatedSprite[] spriteRefs = new AnimatedSprite[spriteCount];
            for (cell = 0; cell < itemSprites.length; cell++) {
                if (itemSprites[cell] != null) {
                    spriteRefs[refCount] = itemSprites[cell];
                    refCount++;
                }
            }

            // Every slot is emptied first, so a sprite can only end up where the restored
            // objectMap has an item.
            for (cell = 0; cell < itemSprites.length; cell++) {
                itemSprites[cell] = null;
            }

            // 按资源名把精灵重新分配给原始道具位置
            boolean[] matched = new boolean[spriteCount];
            // matched stops one sprite from being handed to two cells that hold the same item
            // type.
            boolean missing = false;
            for (cell = 0; cell < itemSprites.length; cell++) {
                if (objectMap[cell] > 0) {
                    if (objectMap[cell] >= 2){
                        exitOpen = false;
                    }

                    for (int j = 0 ; j < spriteRefs.length; j++) {
                        if (!matched[j] && (objectMap[cell] >= 3
                                ? spriteRefs[j].image == keyImages[objectMap[cell] - 3]
                                : spriteRefs[j].resourceName.equals(spritePaths[objectMap[cell]][0]))) {
                            itemSprites[cell] = spriteRefs[j];
                            matched[j] = true;
                            break;
                        }
                    }
                    // Any item cell left without a matching sprite sets missing, which rebuilds
                    // all sprites below.
                    missing |= itemSprites[cell] == null;
                }
            }
            // A game continued from a save has no sprites for the items taken before it was saved.
            if (missing) loadSprites();

            resetRequested = false;
            return;
        }

        if (shuffling) {
            if (System.currentTimeMillis() - shuffleStart >= shuffleDuration) {
                shuffling = false;
                // 打乱地图，避开空格所在格和小球所在格
                int blankCell = playerRow * cols + playerCol;
                int ballCell = (ballY / 40) * cols + (ballX / 40);
                int j;

                // Walks i from the last cell down to 1 and swaps it with a random cell j. j is
                // drawn only when i is neither the blank nor the ball cell, and the swap is
                // skipped if j hits either of them.
                for (int i = mapData.length - 1; i > 0; i--) {
                    if (i != blankCell &&
                        i != ballCell &&
                        (j = GraphicsUtil.randomInt(0, i)) != blankCell &&
                        j != ballCell) {
                        // 对调
                        byte saved = mapData[i];
                        mapData[i] = mapData[j];
                        mapData[j] = saved;

                        // The item and its sprite travel with their tile, keeping the three arrays
                        // aligned.
                        saved = objectMap[i];
                        objectMap[i] = objectMap[j];
                        objectMap[j] = saved;

                        AnimatedSprite sprite = itemSprites[i];
                        itemSprites[i] = itemSprites[j];
                        itemSprites[j] = sprite;

                        // Keys moved by the swap have their new cells written into keySlots,
                        // keeping it in step with objectMap.
                        if (objectMap[i] >= 3 && objectMap[i] <= 5) {
                            keySlots[(objectMap[i] - 3)][0] = (byte)i;
                        }
                        if (objectMap[j] >= 3 && objectMap[j] <= 5) {
                            keySlots[(objectMap[j] - 3)][0] = (byte)j;
                        }
                    }
                }
            } else {
                shuffleTicks++;
                // 匀速震动
                shakeOffset = (byte)(-shakeOffset);
            }
            return;
        }

        // Compared at the end so the ball sprite's sequence changes only when the direction did.
        int oldDir = direction;
        int cell, row, col, offset;
        // cX and cY are the cell the ball is in now. tX and tY are its position after one 2-pixel
        // step in the current direction.
        int cX = ballX / 40;
        int cY = ballY / 40;

        int deltaIndex = direction << 1;
        int tX = ballX + (2 * pixelDeltas[deltaIndex++]);
        int tY = ballY + (2 * pixelDeltas[deltaIndex]);
        boolean needMove = true;
        // 进入相邻格的这一步不检测道具碰撞
        boolean enteredCell = false;

        // A step to a negative coordinate reverses the ball; see the final else.
        if (tX >= 0 && tY >= 0) {
            // Stage clear: the step lands exactly on the exit pixel while the exit is open.
            if (exitOpen && tX == exitX && tY == exitY) {
                // 通关
                elapsedTime += System.currentTimeMillis() - startTime;
                scorePanel.state = ScorePanel.STATE_WAIT;

                // Rating example: a clear in 70 s with no egg touched stores 3, and with an egg
                // touched stores 2. A clear in 120 s stores 1. At 200 s the stored rating is left
                // as it was.
                int seconds = (int)(elapsedTime / 1000);
                int bestLevel = currentStage - 1;

                if (!hitTaken && seconds < 90) {
                    // 无挨打，耗时少
                    GameManager.savedData[bestLevel] = 3;
                } else if (seconds < 90) {
                    // 抛开挨打，耗时少
                    GameManager.savedData[bestLevel] = 2;
                } else if (seconds < 180) {
                    // 耗时180秒内
                    GameManager.savedData[bestLevel] = 1;
                }

                // At 70 s the bonus is 100 + 20 = 120, or 115 if an egg was touched. Past 190 s
                // (185 s with an egg) the sum goes negative and is held at 0.
                timeBonus = 100 + (90 - seconds);
                if (hitTaken) {
                    // 碰到彩蛋扣 5 分
                    timeBonus -= 5;
                }
                if (timeBonus < 0) timeBonus = 0;

                if (currentStage < 20) {
                    GameManager.unlockedLevels[currentStage] = true;
                }

                app.changeState((byte) 2, false);
                needMove = false;
            } else {
                // tX and tY are not negative here, so this division gives the true target cell.
                col = tX / 40;
                row = tY / 40;

                // The ball stays in its cell this step. The tile decides whether it turns at the
                // centre line, 20 pixels into the cell.
                if (col == cX && row == cY) {
                    cell = cY * cols + cX;
                    int halfRadius = ballRadius >> 1;

                    // In each direction, the first test catches the step where the ball's leading
                    // edge (centre ± ballRadius / 2) crosses the centre line on a crossing tile,
                    // the only type with false in column 4. The second test catches the centre
                    // itself passing the line on a tile closed ahead. For example, a north-east
                    // tile (2) entered moving west turns north there. A turn sets needMove false:
                    // the ball holds this tick and steps the new way on the next.
                    switch (direction) {
                        case 0: // up
                            if ((offset = tY % 40) - halfRadius <= 20
                                    && ballY % 40 - halfRadius > 20 // 像素点过块中心线
                                    && !passable[mapData[cell]][4]) {
                                // 转向
                                turnAt(cell);

                                // turned direction, so next pos need to recalculate
                                needMove = false;
                            } else if (offset < 20 // 顶部像素小于块中心线 即在中心线上面
                                    && !passable[mapData[cell]][direction]) {
                                turnAt(cell);
                                needMove = false;
                            }
                            break;
                        case 1: // right
                            if ((offset = tX % 40) + halfRadius > 20 && ballX % 40 + halfRadius <= 20
                                    && !passable[mapData[cell]][4]) {
                                // 转向
                                turnAt(cell);

                                // turned direction, so next pos need to recalculate
                                needMove = false;
                            } else if (offset > 20 && !passable[mapData[cell]][direction]) {
                                turnAt(cell);
                                needMove = false;
                            }
                            break;
                        case 2: // down
                            if ((offset = tY % 40) + halfRadius > 20 && ballY % 40 + halfRadius <= 20
                                    && !passable[mapData[cell]][4]) {
                                // 转向
                                turnAt(cell);

                                // turned direction, so next pos need to recalculate
                                needMove = false;
                            } else if (offset > 20 // 底部像素大于块中心线 即在中心线下面
                                    && !passable[mapData[cell]][direction]) {
                                turnAt(cell);
                                needMove = false;
                            }
                            break;

                        case 3: // left
                            if ((offset = tX % 40) - halfRadius <= 20 && ballX % 40 - halfRadius > 20
                                    && !passable[mapData[cell]][4]) {
                                // 转向
                                turnAt(cell);

                                // turned direction, so next pos need to recalculate
                                needMove = false;
                            } else if (offset < 20 && !passable[mapData[cell]][direction]) {
                                turnAt(cell);
                                needMove = false;
                            }
                            break;

                        default:
                            break;
                    }
                } else if (row < rows && col < cols) {
                    // The new tile must be open on the side the ball enters from, which is the
                    // reverse of its direction. Moving east into a north-south tile (0) finds west
                    // closed, so the ball bounces back.
                    int backward = (direction + 2) % 4;
                    cell = row * cols + col;

                    // A negative tile is the blank. scorePanel is set to STATE_ACTIVE (a clear
                    // sets STATE_WAIT) before the state change.
                    if (mapData[cell] < 0) { // 落入空格，失败
                        scorePanel.state = ScorePanel.STATE_ACTIVE;

                        app.changeState((byte) 2, false);
                        needMove = false;
                    } else if (!passable[mapData[cell]][backward]) {
                        // 掉头
                        direction = (direction + 2) % 4;
                        needMove = false;
                    } else {
                        // Entering a cell clears justActed, so items in the new cell can be hit
                        // again. enteredCell skips the collision test on this step only.
                        enteredCell = true;
                        justActed = false;
                    }
                } else {
                    // 出界，掉头
                    direction = (direction + 2) % 4;
                    needMove = false;
                }
            }
        } else {
            direction = (direction + 2) % 4;
            needMove = false;
        }

        // Moves two pixels. Collision is then tested against the item in the cell the ball was in
        // before the move.
        if (needMove) {
            ballX += 2 * pixelDeltas[(direction << 1)];
            ballY += 2 * pixelDeltas[(direction << 1) + 1];

            /* 是否碰到道具 */
            boolean itemCollided = false;
            // The cell the ball was in before this move.
            cell = cY * cols + cX;

            // 碰撞检测
            if (!enteredCell && !justActed && objectMap[cell] != 0) {
                // On a crossing tile, items are hit only while moving east. Other tiles test every
                // direction.
                if (direction == 1 || mapData[cell] != 6) { // 十字路口只在向东移动时检测碰撞

                    // The ball's box is a square of side ballRadius centred on the ball. The
                    // item's box is the spriteSize square at the same cell offsets paint uses.
                    int halfRadius = ballRadius >> 1;
                    int ballLeft = ballX - halfRadius;
                    int ballTop = ballY - halfRadius;
                    int cellX = (cX * 40);
                    int itemY = (cY * 40) + offsetY;

                    itemCollided = GraphicsUtil.rectsOverlap(ballLeft, ballTop, ballRadius, ballRadius,
                        (mapData[cell] == 6 ? cellX + offsetXSpecial : cellX + offsetX), itemY, spriteSize, spriteSize);
                }

                if (itemCollided) {
                    switch (objectMap[cell]) {
                        // 彩蛋，地图打乱
                        case 1:
                            // 打到彩蛋啦。
                            hitTaken = true;

                            // 移除彩蛋
                            objectMap[cell] = 0;
                            // 开始打乱
                            shuffling = true;
                            // Starts at -2 and is flipped to +2 on the first shake tick.
                            shakeOffset = -2;
                            shuffleStart = System.currentTimeMillis();
                            // Shakes for 500 ms; after that, show() reshuffles the board.
                            shuffleDuration = 500; // 震动时长
                            shuffleTicks = 0;
                            break;

                        // 切换出口状态
                        case 2:
                            // A switch toggles the exit on each touch. justActed stops a second
                            // toggle until the ball enters another cell.
                            exitOpen = !exitOpen;
                            justActed = true;
                            break;

                        case 3:
                        case 4:
                        case 5:
                            // 钥匙，须按顺序拿取
                            int key = objectMap[cell] - 3;
                            boolean keyTouched = true;

                            for (int i = 0; i < key; i++) {
                                if (keySlots[i][1] == 0) {
                                    keyTouched = false;
                                    break;
                                }
                            }

                            if (keyTouched) {
                                objectMap[cell] = 0;
                                keySlots[key][1] = 1;
                                if (key + 1 == keyCount) {
                                    exitOpen = true;
                                }
                            }

                            justActed = true;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        if (oldDir != direction) {
            ballSprite.setSequence(direction);
        }

        // Advances the ball animation every tick, whether or not the ball moved.
        ballSprite.update();
    }

    /**
     * Draws the board in board pixels shifted by boardX and boardY. The clip is reset often
     * because tiles, digits and key icons are each drawn by clipping a strip image.
     */
    public final void paint(Graphics graphics) {
        if (paused) {
            graphics.setClip(0, 0, 240, 320);
            GraphicsUtil.fillRectColor(graphics, 0, 0, 240, 320, 0);
            GraphicsUtil.drawStringWithFont(graphics, "暂停中", 120, 160, 
                Graphics.HCENTER | Graphics.BOTTOM, -1, GraphicsUtil.fontSmall);
            return;
        }
        if (confirmExit) {
            graphics.setClip(0, 0, 240, 320);
            GraphicsUtil.fillRectColor(graphics, 0, 0, 240, 320, 0);
            GraphicsUtil.drawStringWithFont(graphics, "是否返回选关界面？", 120, 160, 
                Graphics.HCENTER | Graphics.BOTTOM, -1, GraphicsUtil.fontSmall);
            return;
        }

        /* 填充黑色背景色 */
        GraphicsUtil.fillRectColor(graphics, 0, 0, 240, 320, 0);

        // 上左右下
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(borderTopImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(borderLeftImage, 0, borderTopImage.getHeight(), Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(borderLeftImage, 240, borderTopImage.getHeight(), Graphics.RIGHT | Graphics.TOP);
        graphics.drawImage(borderBottomImage, 0, 320, Graphics.LEFT | Graphics.BOTTOM);

        // 关卡
        int sx = 10 + borderLeftImage.getWidth(), sy = 10;
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(stageTextImage, sx, sy, Graphics.LEFT | Graphics.TOP);

        // 关卡数字居中吧
        if (currentStage < 10) {
            // A single digit is centred under the label. Two digits start at stageTextX, computed
            // in step 180.
            sx += ((stageTextImage.getWidth() - stageNumDigitWidth) >> 1);
        } else {
            sx += stageTextX;
        }

        sy += stageTextY;

        // Drawn without zero padding, 15 pixels between digit places.
        drawNumberField(graphics, stageNumImage, currentStage, sx, sy, stageNumDigitWidth, false, 0, 15);

        // 边框动画
        graphics.setClip(0, 0, 240, 320);
        graphics.setClip(0, 0, 240, 320);

        // The border animation is centred horizontally, 120 pixels below the top border.
        sx = (240 >> 1); sy = 120 + borderTopImage.getHeight();
        borderSprite.paint(graphics, sx, sy);

        // 分数
        drawNumberField(graphics, scoreNumImage, score, 130, 10, scoreDigitWidth, true, 9, scoreDigitWidth);

        // 地图打乱时，震动效果
        if (shuffling) {
            // Only the board, items, ball, exit and key column shake. Everything drawn above stays
            // still, and the translation is undone at the end.
            graphics.translate(shakeOffset, shakeOffset);
        }

        // 地图
        int drawX = boardX, drawY = boardY, index;

        // loop for rows and cols
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // cell index
                index = (row * cols) + col;

                // draw tile from clip rect
                graphics.setClip(drawX, drawY, 40, 40);
                // roadImage is a strip of 40-pixel tiles ordered by type. Shifting it left by type
                // * 40 inside the cell clip shows one tile, so type 3 is drawn from drawX - 120.
                // The blank (-1) shifts the strip one cell right, so nothing falls inside the clip
                // and the black background shows.
                graphics.drawImage(roadImage, drawX - (mapData[index] * 40), drawY, Graphics.LEFT | Graphics.TOP);

                // draw sprites if item defined in objectMap
                if (objectMap[index] != 0) {
                    // draw sprite item
                    int spriteOffsetX = drawX + offsetX;
                    int spriteOffsetY = drawY + offsetY;

                    // Crossing tiles use the shifted offset, matching the collision box.
                    if (mapData[index] == 6) {
                        spriteOffsetX = drawX + offsetXSpecial;
                    }

                    AnimatedSprite itemSprite = itemSprites[index];

                    // Item sprites animate only here, as they are drawn.
                    itemSprite.update();
                    itemSprite.paint(graphics,
                            spriteOffsetX + (itemSprite.getAnchorX(0, 0) >> 1),
                            spriteOffsetY + itemSprite.getAnchorY(0, 0));
                }

                // next column cell
                drawX += 40;
            }

            // next row cell
            drawX = boardX;
            drawY += 40;
        }

        // draw ball（小球）
        graphics.setClip(0, 0, 240, 320);
        // The ball is drawn ballDrawOffset pixels below its logical centre.
        ballSprite.paint(graphics, ballX + boardX, ballY + boardY + ballDrawOffset);

        // 绘制出口
        int exitLeft = boardX + cols * 40;
        // The exit marker sits at the board's right edge, its 10-pixel height centred on the
        // bottom row's middle (20 up, minus 5). It is 3 pixels wide when open and 10 when closed.
        int exitTop = boardY + rows * 40 - 20 - 5;
        GraphicsUtil.fillRectColor(graphics, exitLeft, exitTop, (exitOpen ? 3 : 10), 10, 0xFF0000);

        if (keyCount > 0) {
            // Key icons stack upward from just above the exit, highest key first, so key 0 ends up
            // on top.
            int step = spriteSize + 2;
            drawY = exitTop - step;
            drawX = exitLeft + 2;

            for (int i = keyCount - 1; i >= 0; i--) {
                graphics.setClip(drawX, drawY, spriteSize, spriteSize);
                // Each key image holds two spriteSize frames side by side. A taken key shows the
                // left frame; a key not yet taken shows the right frame, by shifting the image
                // left by spriteSize.
                graphics.drawImage(keyImages[i], keySlots[i][1] == 1 
                        ? drawX : drawX - spriteSize, drawY, Graphics.LEFT | Graphics.TOP);
                drawY -= step;
            }
        }

        // 置回
        if (shuffling) {
            graphics.translate(-shakeOffset, -shakeOffset);
        }
    }

    /**
     * The negative codes -1 to -4 act as the arrow keys and -6/-7 as the left and right soft keys,
     * as labelled below. Number keys 2, 4, 6 and 8 also act as arrows.
     */
    public final void keyPressed(int keyCode) {
        if (paused) { // just press and unpause
            paused = false;
            // The clock restarts here because goBack() already added the time played before the
            // pause.
            startTime = System.currentTimeMillis();
            app.leftSoftKey = savedLeftSoftKey;
            app.rightSoftKey = savedRightSoftKey;
            game.Main.GameCanvas.resources.resumeMusic();
            return;
        }

        // 显示或处理二次确认对话框
        if (confirmExit) {
            switch (keyCode) {
                // Cancel puts the play-time soft-key labels back.
                case -7: // 右软键，取消
                    confirmExit = false;
                    app.leftSoftKey = 0;
                    app.rightSoftKey = 1;
                    break;

                case -6: // 左软键，确认
                    app.changeState((byte) 4, true);
                    confirmExit = false;
                    return;

                default:
                    break;
            }
        } else {
            // While the board shakes, every key is ignored, soft keys included.
            if (shuffling) return;

            switch (keyCode) {
                // 右软键，返回确认
                case -7:
                    confirmExit = true;
                    app.leftSoftKey = 8;
                    app.rightSoftKey = 9;
                    break;

                // 左软键
                case -6:
                    // 暂停计时
                    elapsedTime = (elapsedTime + (System.currentTimeMillis() - startTime));
                    app.changeState((byte) 6, false);
                    return;

                // 上
                case -1:
                case Canvas.KEY_NUM2:
                    // Up slides the tile below the blank up into it: tileDeltas for 0 is (0, +1),
                    // so the blank moves one row down.
                    pushBlock(0);
                    break;

                // 左
                case -3:
                case Canvas.KEY_NUM4:
                    // Left: the blank moves one column right, and the tile there slides left.
                    pushBlock(3);
                    break;

                // 右
                case -4:
                case Canvas.KEY_NUM6:
                    // Right: the blank moves one column left, and the tile there slides right.
                    pushBlock(1);
                    break;

                // 下
                case -2:
                case Canvas.KEY_NUM8:
                    // Down: the blank moves one row up, and the tile there slides down.
                    pushBlock(2);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * With showAll, the rightmost digit sits at x + digitWidth * (totalDigits - 1), and the places
     * left over down to x get the 0 frame. The score uses 9 places, so 120 draws as 000000120 and
     * 0 draws nine zeros. Without showAll, the digit count decides where the last digit goes, and
     * a value of 0 has no digits and draws nothing.
     */
    private void drawNumberField(Graphics graphics, Image img, int value, int x, int y,
            int digitWidth, boolean showAll, int totalDigits, int negativeOffset) {
        if (showAll) {
            int endX = drawDigits(graphics, img, value, 
                x + digitWidth * (totalDigits - 1), y, negativeOffset, digitWidth);

            // 剩余的位补 0
            for (int i = endX; i >= x; i -= negativeOffset) {
                graphics.setClip(i, y, digitWidth, img.getHeight());
                graphics.drawImage(img, i, y, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            int digitCount = 0;
            int temp = value;

            while (temp > 0) {
                digitCount++;
                temp = temp / 10;
            }

            drawDigits(graphics, img, value, x + digitWidth * (digitCount - 1), y, negativeOffset, digitWidth);
        }
    }

    /**
     * Draws the least significant digit first at x and moves left by negativeOffset for each
     * further digit, returning the x of the next free place. Digit d is shown by shifting the
     * ten-digit strip left by d * digitWidth inside a one-digit clip. Values of 0 or below draw
     * nothing and return x unchanged.
     */
    private static int drawDigits(Graphics graphics, Image img, int value, int x, int y, int negativeOffset, int digitWidth) {
        // 从低位到高位逐位向左绘制，返回下一位的 x
        while (value > 0) {
            int digit = value % 10;
            value = value / 10;

            graphics.setClip(x, y, digitWidth, img.getHeight());
            graphics.drawImage(img, x - digit * digitWidth, y, Graphics.LEFT | Graphics.TOP);
            x -= negativeOffset;
        }

        return x;
    }

    /**
     * Called when the ball must leave its line in cell pos. On a crossing it reverses. On any
     * other tile it takes the lowest-numbered passable side that is neither ahead nor behind,
     * checking north, east, south, then west. If none is passable, the direction stays as it was.
     */
    private void turnAt(int pos) {
        // 十字路口直接掉头
        if (mapData[pos] == 6) {
            direction = (direction + 2) % 4;
        } else {
            final int backward = (direction + 2) % 4;

            // 不直行也不掉头，转向第一个可通行方向
            for (int i = 0; i < 4; i++) {
                if (i == direction || i == backward) {
                    continue;
                }

                if (passable[mapData[pos]][i]) {
                    direction = i;
                    break;
                }
            }
        }
    }

    /**
     * dir is the pressed direction. The blank moves by tileDeltas[dir], the opposite way, and the
     * neighbouring tile slides into the old blank cell with its item and sprite. Moves off the
     * board or onto the ball's cell are ignored.
     */
    private void pushBlock(int dir) {
        int deltaIndex = dir << 1;
        byte dX = tileDeltas[deltaIndex++];
        byte dY = tileDeltas[deltaIndex];

        int newCol = playerCol + dX;
        int newRow = playerRow + dY;

        // check
        if (newCol >= 0 &&
            newRow >= 0 &&
            newCol < cols &&
            newRow < rows &&
            (newCol != ballX / 40 || newRow != ballY / 40)) {
            int blankCell = playerRow * cols + playerCol;
            int neighbourCell = newRow * cols + newCol;

            // The old blank takes the tile, and the neighbour becomes -1, the new blank.
            mapData[blankCell] = mapData[neighbourCell];
            mapData[neighbourCell] = -1;
            // A key sliding with its tile has its recorded cell moved too.
            for (int i = 0; i < keyCount; i++) {
                if (keySlots[i][0] == neighbourCell) {
                    keySlots[i][0] = (byte)blankCell;
                    break;
                }
            }

            // Clearing the neighbour's item and sprite keeps the blank free of both.
            objectMap[blankCell] = objectMap[neighbourCell];
            objectMap[neighbourCell] = 0;
            itemSprites[blankCell] = itemSprites[neighbourCell];
            itemSprites[neighbourCell] = null;
            playerCol = newCol;
            playerRow = newRow;
        }
    }

    /**
     * Makes one sprite per item in objectMap, releasing any earlier item sprites first. It records
     * key images from the key sprites it creates and sets spriteCount to the number of items
     * found. objectMap and keyCount must already be set.
     */
    private void loadSprites() {
        if (itemSprites == null) {
            itemSprites = new AnimatedSprite[mapData.length];
        } else {
            for (int i = 0; i < itemSprites.length; i++) {
                if (itemSprites[i] != null) {
                    itemSprites[i].release();
                    itemSprites[i] = null;
                }
            }
        }

        if (keyImages == null) {
            keyImages = new Image[3];
        } else {
            for (int i = 0; i < keyImages.length; i++) {
                keyImages[i] = null;
            }
        }

        spriteCount = 0;

        for (int i = 0; i < objectMap.length; i++) {
            byte value = objectMap[i];
            if (value > 0) {
                // The item type indexes spritePaths: [0] is the sprite file and [1] the image.
                itemSprites[i] = new AnimatedSprite(spritePaths[value][0], spritePaths[value][1]);
                itemSprites[i].setSequence(0);

                if (value >= 3 && value <= 5) {
                    // 钥匙 3~5 对应 keyImages 0~2
                    keyImages[value - 3] = itemSprites[i].image;
                }

                spriteCount++;
            }
        }

        // A game continued from a save still shows the keys taken before it was saved.
        for (int i = 0; i < keyCount; i++) {
            if (keyImages[i] == null) keyImages[i] = GraphicsUtil.tryLoadImage(spritePaths[i + 3][1]);
        }
    }

    /**
     * Scans objectMap for key types 3 to 5, storing each one's cell. keyCount becomes the highest
     * key type found minus 2, so a map holding only type 4 still gives 2. All taken flags are
     * reset to 0.
     */
    private void countKeys() {
        keyCount = 0;
        keySlots[0][1] = 0;
        keySlots[1][1] = 0;
        keySlots[2][1] = 0;

        for (int i = 0; i < objectMap.length; i++) {
            switch (objectMap[i]) {
                case 3:
                    keySlots[0][0] = (byte)i;
                    if (keyCount <= 0) {
                        keyCount = 1;
                    }
                    break;

                case 4:
                    keySlots[1][0] = (byte)i;
                    if (keyCount < 2) {
                        keyCount = 2;
                    }
                    break;

                case 5:
                    keySlots[2][0] = (byte)i;
                    keyCount = 3;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 在 [start, end] 范围内随机打乱元素
     */
    private static void shuffleRange(byte[] array, int start, int end) {
        // Walks i from end down to start + 1, swapping each with a slot chosen by randomInt(start,
        // i). Cells outside start..end are never touched.
        for (int i = end; i > start; i--) {
            int j = GraphicsUtil.randomInt(start, i);
            byte temp = array[i];
            array[i] = array[j];
            array[j] = temp;
        }
    }
    /**
     * Adds the running time to elapsedTime and saves the soft-key labels so keyPressed can restore
     * them.
     */
    public final void goBack() {
        // A second call while paused returns here, so the same stretch is not added twice.
        if (paused) return;

        elapsedTime += (System.currentTimeMillis() - startTime);
        paused = true;
        savedLeftSoftKey = app.leftSoftKey;
        app.leftSoftKey = -1;
        savedRightSoftKey = app.rightSoftKey;
        app.rightSoftKey = 1;
    }

    /**
     * Restarts the clock and keeps elapsedTime, which only a new map or a restart sets to zero;
     * clears the loaded flag.
     */
    public final void resume() {
        startTime = System.currentTimeMillis();

        if (app.loaded) {
            app.loaded = false;
        }
    }

    /**
     * Reads the fields in exactly the order saveState writes them, so a change to one must be
     * matched in the other. On an exception it closes the streams and returns. Fields read before
     * the failure stay assigned, and the rest keep their previous values.
     */
    private void restoreState(byte[] savedData) {
        ByteArrayInputStream input = null;
        DataInputStream data = null;

        try {
            input = new ByteArrayInputStream(savedData);
            data = new DataInputStream(input);

            // 读取数值类型数据
            ballX = data.readInt();
            ballY = data.readInt();
            direction = data.readInt();

            rows = data.readInt();
            cols = data.readInt();

            // 读取mapData数组
            mapData = null;
            int length = data.readInt();
            mapData = new byte[length];
            data.read(mapData);

            // 恢复玩家位置
            playerCol = data.readInt();
            playerRow = data.readInt();

            // 恢复其他连续的数值字段
            exitX = data.readInt();
            exitY = data.readInt();

            // 读取objectMap数组
            objectMap = null;
            length = data.readInt();
            objectMap = new byte[length];
            data.read(objectMap);

            // 恢复更多状态
            justActed = data.readBoolean();
            // Each keySlots row is read in place as two bytes, matching the three 2-byte writes.
            data.read(keySlots[0]);
            data.read(keySlots[1]);
            data.read(keySlots[2]);
            keyCount = data.readInt();
            // currentStage is static, so loading a save also changes the stage for every later
            // use.
            currentStage = data.readByte();
            elapsedTime = data.readLong();
            spriteCount = data.readInt();
            hitTaken = data.readBoolean();
            exitOpen = data.readBoolean();

            // 读取originalMap数组
            originalMap = null;
            length = data.readInt();
            originalMap = new byte[length];
            data.read(originalMap);

            // 读取savedObjectMap数组
            savedObjectMap = null;
            length = data.readInt();
            savedObjectMap = new byte[length];
            data.read(savedObjectMap);

        } catch (Exception ex) {
            // 清理资源
            try {
                if (data != null) data.close();
            } catch (Exception ignoredException) {}

            try {
                if (input != null) input.close();
            } catch (Exception ignoredException) {}
            return;
        } finally {
            // 清理资源
            try {
                if (data != null) data.close();
            } catch (Exception ignoredException) {}

            try {
                if (input != null) input.close();
            } catch (Exception ignoredException) { }
        }
    }

    /**
     * Serializes positions, grids, items, keys, the timer and the restart copies. startTime, the
     * pause state and any shake in progress are not stored, and elapsedTime is written without the
     * time since startTime. Returns null if writing throws.
     */
    public final byte[] saveState() {
        // 结果，出错时为 null
        byte[] saveData = null;

        // 定义输出流和数据输出流
        ByteArrayOutputStream output = null;
        DataOutputStream data = null;

        try {
            // 创建字节数组输出流
            output = new ByteArrayOutputStream();
            data = new DataOutputStream(output);

            // 写入各种状态数据
            data.writeInt(this.ballX);
            data.writeInt(this.ballY);
            data.writeInt(this.direction);
            data.writeInt(this.rows);
            data.writeInt(this.cols);
            data.writeInt(this.mapData.length);
            data.write(this.mapData);
            data.writeInt(this.playerCol);
            data.writeInt(this.playerRow);
            data.writeInt(this.exitX);
            data.writeInt(this.exitY);
            data.writeInt(this.objectMap.length);
            data.write(this.objectMap);
            data.writeBoolean(this.justActed);
            data.write(this.keySlots[0]);
            data.write(this.keySlots[1]);
            data.write(this.keySlots[2]);
            data.writeInt(this.keyCount);
            // Written as a single byte, as restoreState reads it with readByte.
            data.writeByte(currentStage);
            data.writeLong(this.elapsedTime);
            data.writeInt(this.spriteCount);
            data.writeBoolean(this.hitTaken);
            data.writeBoolean(this.exitOpen);
            data.writeInt(this.originalMap.length);
            data.write(this.originalMap);
            data.writeInt(this.savedObjectMap.length);
            data.write(this.savedObjectMap);

            // 将输出流转换为字节数组
            saveData = output.toByteArray();

        } catch (Exception exception) {
            // 清理资源
            try {
                if (data != null) {
                    data.close();
                }
            } catch (Exception ignoredException) {
            }

            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception ignoredException) {
            }
            return saveData;

        } finally {
            // 清理资源
            try {
                if (data != null) {
                    data.close();
                }
            } catch (Exception ignoredException) {
            }

            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception ignoredException) {
            }
        }

        return saveData;
    }
}
