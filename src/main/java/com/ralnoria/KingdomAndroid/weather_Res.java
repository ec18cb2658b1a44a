/*
 * A single global weather overlay for the battle map, with all of its state held in static fields,
 * so only one effect is active at a time. init stores the spawn ("generator") and live ("scatter")
 * rectangles, then builds the slot arrays for the chosen type. After that, logic is called every
 * frame to move, expire and respawn elements, and paint draws them. Each element is a row in an
 * int table whose type column is 0 while the slot is free. When the effect follows the map,
 * coordinates are kept in map space and shifted by the negated camera position only at draw time.
 */
package com.ralnoria.KingdomAndroid;

import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.Utils;

public class weather_Res {

    public static final int TYPE_LEAF = 1;
    public static final int TYPE_RAIN = 2;
    private static final int FEATHER_SPEED_X = -2;
    private static final int FEATHER_SPEED_Y = 2;
    private static final int FEATHER_RATE = 10;
    private static final int SPACE_SPEED = -24;
    private static final int SPACE_RATE = 50;
    private static final int SAND_SPEED = 18;
    // 开始下雨的概率（百分比）
    private static final int RAIN_POSSIBLE = 1;
    // 空闲雨丝重新生成的概率（百分比）
    private static final int RAIN_RATE = 50;
    // 雨丝下落速度
    private static final int RAIN_SPEED = 12;
    // 一场雨持续的基准帧数
    public static final int RAIN_LENGTH = 1024;
    /**
     * rain_Length is how many frames the current rain lasts, and rain_Count counts frames since it
     * began; logic_Rain ends the rain when the count reaches the length.
     */
    public static int rain_Length;
    public static int rain_Count = 0;
    /**
     * logic_Rain switches this on with a random start and off when rain_Count reaches rain_Length;
     * while it is off, the active rain count decays toward zero.
     */
    public static boolean if_Rain = false;
    public static final int TYPE_FLAME = 3;
    // 无重力天体角色的定义
    public static final int TYPE_SPACE = 4;
    // 雪花
    public static final int TYPE_SNOW = 5;
    // 风沙
    public static final int TYPE_SAND = 6;
    // 移动的光斑
    public static final int TYPE_LIGHT = 7;
    // 水冒泡
    public static final int TYPE_BUBBLE_WATER = 8;
    // 土冒泡
    public static final int TYPE_BUBBLE_EARTH = 9;
    // 树叶飘落+光斑
    public static final int TYPE_LIGHT_AND_LEAF = 10;
    // 风沙+变化光斑
    public static final int TYPE_LIGHT_AND_SAND = 11;
    private static final int FLAME_SPEED_X = 1;
    private static final int FLAME_SPEED_Y = -3;
    private static final int FLAME_RATE = 10;
    // 雷电
    public static int flash = 0;
    /**
     * Each table is indexed by an element's type minus 1, so a drawn line's type must be 1 to 3.
     */
    private static final int[] RAIN_COLOR = {0x4D5A59, 0x697775, 0x899997};
    private static final int[] SPACE_COLOR = {0x555555, 0xaaaaaa, 0xffffff};
    private static final int[] SAND_COLOR = {0x76401A, 0xE0B16B, 0xF6EBBA};
    // 灯光配置
    static final byte LIGHT_MAX_SPEED = 3;
    /**
     * LIGHT_OFFSET, imgLight and lightPara are all built with three entries in initLight, and
     * paintLight pairs them by the same index, so they must stay the same length.
     */
    static XY[] LIGHT_OFFSET = null;
    /**
     * Set in init_Particle to one frame of the particle sprite sheet (image width / 5) and its
     * full height; only paint_Particle reads them.
     */
    static byte spriteWidth;
    static byte spriteHeight;
    static XY[] LIGHT_PATH = null;
    static short[][] lightPara = null;
    static ImageManager[] imgLight = null;
    // 全局变量-天气
    private static int type;
    // 全局变量-生成器参数
    private static int particle_Sum, particle_Rate, particle_Speed_X, particle_Speed_Y;
    /**
     * In every table, column 0 is the type, and 0 marks a free slot that logic may respawn;
     * initSpace and initSand both allocate spacePara.
     */
    private static int[][] spacePara, particle_Para, rain_Para;
    private static ImageManager particle_Img;
    /**
     * pre_Scatter fills slots across the scatter rectangle at init so the effect is already
     * visible on the first frame; if_Map_Coordinate makes offset_X/offset_Y track the camera.
     */
    private static boolean pre_Scatter, if_Map_Coordinate;
    // 全局变量-生成器参数
    private static int generator_X, generator_Y, generator_W, generator_H;
    /**
     * New elements spawn in the generator rectangle, and the scatter rectangle bounds where they
     * live: leaving it frees the slot, and it also serves as the rain clip and the particle
     * visibility test.
     */
    private static int scatter_X, scatter_Y, scatter_W, scatter_H;
    /**
     * Added to element coordinates only while painting; they stay 0 when the effect is
     * screen-fixed.
     */
    private static int offset_X = 0, offset_Y = 0;
    // 全局变量-下雨信号
    private static int rain_Num = 0;

    /**
     * @param type              天气特效类型
     * @param map               地图类
     * @param max_Num           生成元素的最大个数
     * @param pre_Scatter       是否要预先散布元素
     * @param if_Map_Coordinate 天气X、Y坐标是否跟随地图移动
     */
    public static void init(int type, MapBattle map, int max_Num,
                            boolean pre_Scatter, boolean if_Map_Coordinate, int gen_X, int gen_Y,
                            int gen_W, int gen_H, int scatter_X, int scatter_Y, int scatter_W,
                            int scatter_H) {
        // All shared fields are written before the switch, because the init helpers read
        // particle_Sum, pre_Scatter and the scatter rectangle.
        weather_Res.type = type;
        particle_Sum = max_Num;
        weather_Res.pre_Scatter = pre_Scatter;
        weather_Res.if_Map_Coordinate = if_Map_Coordinate;
        // Negating the camera turns a map coordinate into a screen one; parament_Update refreshes
        // this every frame.
        if (if_Map_Coordinate) {
            offset_X = -map.cameraX;
            offset_Y = -map.cameraY;
        } else {
            offset_X = 0;
            offset_Y = 0;
        }
        generator_X = gen_X;
        generator_Y = gen_Y;
        generator_W = gen_W;
        generator_H = gen_H;
        weather_Res.scatter_X = scatter_X;
        weather_Res.scatter_Y = scatter_Y;
        weather_Res.scatter_W = scatter_W;
        weather_Res.scatter_H = scatter_H;
        switch (type) {
            case TYPE_LEAF:
            case TYPE_SNOW:
            case TYPE_FLAME:
            case TYPE_BUBBLE_WATER:
            case TYPE_BUBBLE_EARTH:
                init_Particle();
            case TYPE_RAIN:
                init_Rain();
            case TYPE_SPACE:
                initSpace();
                break;
            case TYPE_SAND:
                initSand();
                break;
            case TYPE_LIGHT:
                initLight();
                break;
            case TYPE_LIGHT_AND_LEAF:
                initLight();
                init_Particle();
                break;
            case TYPE_LIGHT_AND_SAND:
                initLight();
                initSand();
                break;
        }
    }

    // 移动的光斑
    private static void initLight() {
        // The three points describe an L-shaped track: from 30 px left of the right edge along the
        // top, to the top-right corner, then 20 px down the right edge.
        LIGHT_PATH = new XY[3];
        LIGHT_PATH[0] = new XY(CONST.CANVAS_WIDTH - 30, 0);
        LIGHT_PATH[1] = new XY(CONST.CANVAS_WIDTH, 0);
        LIGHT_PATH[2] = new XY(CONST.CANVAS_WIDTH, 20);
        // Each spot starts on the top leg (y = 0) or the right leg (x = CANVAS_WIDTH), chosen by a
        // draw below 50; logicLight relies on exactly one of these coordinates identifying the
        // leg.
        lightPara = new short[3][3];// 0：x 1：y 2：当前速度
        for (int i = 0; i < lightPara.length; i++) {
            if (Utils.createRdm(0, 100) < 50) {
                lightPara[i][0] = (short) Utils.createRdm(LIGHT_PATH[0].x, LIGHT_PATH[1].x);
                lightPara[i][1] = 0;
            } else {
                lightPara[i][0] = (short) CONST.CANVAS_WIDTH;
                lightPara[i][1] = (short) Utils.createRdm(LIGHT_PATH[1].y, LIGHT_PATH[2].y);
            }
            // Redrawn until nonzero; a zero speed would leave the spot fixed in place, since every
            // branch of logicLight only adds the speed.
            do {
                lightPara[i][2] = (short) Utils.createRdm(-LIGHT_MAX_SPEED, LIGHT_MAX_SPEED);
            } while (lightPara[i][2] == 0);
        }
        imgLight = new ImageManager[3];
        imgLight[0] = ImageManager.createImageFromAssets("light_s.png");
        imgLight[1] = ImageManager.createImageFromAssets("light_m.png");
        imgLight[2] = ImageManager.createImageFromAssets("light_l.png");
        LIGHT_OFFSET = new XY[3];
        LIGHT_OFFSET[0] = new XY(7, -5);
        LIGHT_OFFSET[1] = new XY(12, -8);
        LIGHT_OFFSET[2] = new XY(22, -13);
    }

    // 风沙
    public static void initSand() {
        // Columns are type, x, y, length, speed. Without pre_Scatter every slot stays 0 and
        // logicSand spawns them over the following frames.
        spacePara = new int[particle_Sum][5];// 0:类型 1：x 2：y 3：长度 4：速度
        if (pre_Scatter) {
            for (int i = 0; i < particle_Sum; i++) {
                spacePara[i][0] = Utils.createRdm(1, 3);
                spacePara[i][1] = Utils.createRdm(scatter_X, scatter_X + scatter_W);
                spacePara[i][2] = Utils.createRdm(scatter_Y, scatter_Y + scatter_H);
                // The length grows with the type. Type 3 with a draw of 4 gives 6 + 4 - 3 = 7 px.
                spacePara[i][3] = spacePara[i][0] * 2
                        + (Utils.createRdm(0, spacePara[i][0] * 2) - 3);
                // The jitter is applied around SAND_SPEED; a draw of 2 gives 19. logicSand
                // subtracts it from x, so sand travels left.
                spacePara[i][4] = Utils.createRdm(0, 2) - 1 + SAND_SPEED;
            }
        }
    }

    // 无重力天体
    public static void initSpace() {
        spacePara = new int[particle_Sum][5];// 0:类型 1：x 2：y 3：长度 4：速度
        if (pre_Scatter) {
            for (int i = 0; i < particle_Sum; i++) {
                spacePara[i][0] = Utils.createRdm(1, 3);
                spacePara[i][1] = Utils.createRdm(scatter_X, scatter_X + scatter_W);
                spacePara[i][2] = Utils.createRdm(scatter_Y, scatter_Y + scatter_H);
                // Same formula as sand but with a wider random range. Type 2 with a draw of 6
                // gives 4 + 6 - 3 = 7 px.
                spacePara[i][3] = spacePara[i][0] * 2
                        + (Utils.createRdm(0, spacePara[i][0] * 4) - 3);
                // SPACE_SPEED is negative, and logicSpace subtracts the speed from x, so these
                // lines move right: a draw of 0 gives -25, which adds 25 px per frame.
                spacePara[i][4] = Utils.createRdm(0, 2) - 1 + SPACE_SPEED;
            }
        }
    }

    // 下雨初始化
    public static void init_Rain() {
        // Rain is never pre-scattered; every slot starts free, and logic_Rain fills only the slots
        // below the active rain count.
        rain_Para = new int[particle_Sum][6];// 0:类型 1：x 2：y 3：长度 4：速度 5：y上限
    }

    // 元素初始化
    public static void init_Particle() {
        switch (type) {
            case TYPE_LEAF:
                // 飘落树叶
            case TYPE_LIGHT_AND_LEAF:
                particle_Speed_X = FEATHER_SPEED_X;
                particle_Speed_Y = FEATHER_SPEED_Y;
                particle_Rate = FEATHER_RATE;
                particle_Img = ImageManager.createImageFromAssets("leaf.png");
                break;
            case TYPE_FLAME:
                // 火焰
                particle_Speed_X = FLAME_SPEED_X;
                particle_Speed_Y = FLAME_SPEED_Y;
                particle_Rate = FLAME_RATE;
                particle_Img = ImageManager.createImageFromAssets("flame.png");
                break;
            case TYPE_SNOW:
                // 雪花
                particle_Speed_X = FEATHER_SPEED_X;
                particle_Speed_Y = FEATHER_SPEED_Y;
                particle_Rate = FEATHER_RATE;
                particle_Img = ImageManager.createImageFromAssets("snow.png");
                break;
            case TYPE_BUBBLE_WATER:
                // 水里冒泡
                particle_Speed_X = FLAME_SPEED_X;
                particle_Speed_Y = FLAME_SPEED_Y;
                particle_Rate = FLAME_RATE;
                particle_Img = ImageManager.createImageFromAssets("bubble_water.png");
                break;
            case TYPE_BUBBLE_EARTH:
                // 土壤中冒泡
                particle_Speed_X = FLAME_SPEED_X;
                particle_Speed_Y = FLAME_SPEED_Y;
                particle_Rate = FLAME_RATE;
                particle_Img = ImageManager.createImageFromAssets("bubble_earth.png");
                break;
            default:
                break;
        }
        // The sheet holds five equal frames side by side; an element's type (1 to 5) chooses its
        // frame.
        spriteWidth = (byte) (particle_Img.getImage().getWidth() / 5);
        spriteHeight = (byte) particle_Img.getImage().getHeight();
        particle_Para = new int[particle_Sum][5];// 0:类型 1：x 2：y 3：x速度 4：y速度
        // Frame, position in the scatter rectangle, and per-axis speed jittered around the base
        // speed are drawn for each slot up front.
        if (pre_Scatter) {
            for (int i = 0; i < particle_Sum; i++) {
                particle_Para[i][0] = Utils.createRdm(1, 5);
                particle_Para[i][1] = Utils.createRdm(scatter_X, scatter_X + scatter_W);
                particle_Para[i][2] = Utils.createRdm(scatter_Y, scatter_Y + scatter_H);
                // The base speed is shifted by the draw minus 1; for leaves, a draw of 0 gives an
                // x speed of -3.
                particle_Para[i][3] = particle_Speed_X
                        + (Utils.createRdm(0, 2) - 1);
                particle_Para[i][4] = particle_Speed_Y
                        + (Utils.createRdm(0, 2) - 1);
            }
        }
    }

    public static void clear() {
        // With type 0, paint and logic both fall to their default branch and do nothing until init
        // is called again.
        type = 0;
        if (imgLight != null)
            for (byte i = 0; i < imgLight.length; i++) {
                if (imgLight[i] != null)
                    imgLight[i] = ImageManager.clear(imgLight[i]);
            }
        // ImageManager.clear's return value replaces the field, just as for the light images
        // above.
        if (particle_Img != null)
            particle_Img = ImageManager.clear(particle_Img);
    }

    /**
     * Draws the state left by the latest logic call. In the combined types, the light spots are
     * painted last so they sit on top.
     */
    public static void paint(Graphics g) {
        switch (type) {
            case TYPE_LEAF:
            case TYPE_FLAME:
            case TYPE_SNOW:
            case TYPE_BUBBLE_WATER:
            case TYPE_BUBBLE_EARTH:
                // 树叶和火焰的动画绘制方式相同
                paint_Particle(g);
                break;
            case TYPE_RAIN:
                // 降雨
                paint_Rain(g);
                break;
            case TYPE_SPACE:
                // 无重力天体
                paintSpace(g);
                break;
            case TYPE_SAND:
                // 风沙
                paintSand(g);
                break;
            case TYPE_LIGHT:
                // 灯光
                paintLight(g);
                break;
            case TYPE_LIGHT_AND_LEAF:
                paint_Particle(g);
                paintLight(g);
                break;
            case TYPE_LIGHT_AND_SAND:
                paintSand(g);
                paintLight(g);
                break;
            default:
                break;
        }
    }

    private static void paintLight(Graphics g) {
        // The full-canvas clip also undoes the one-frame clip paint_Particle leaves behind when
        // the two run together.
        g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
        for (int i = 0; i < imgLight.length; i++) {
            // Each image is anchored by its top-right corner at the spot position plus its own
            // offset, so larger images sit further right and higher.
            imgLight[i].paint(g, lightPara[i][0] + LIGHT_OFFSET[i].x, lightPara[i][1] + LIGHT_OFFSET[i].y, Graphics.TOP | Graphics.RIGHT);
        }
    }

    private static void paintSand(Graphics g) {
        g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
        for (int i = 0; i < particle_Sum; i++) {
            // Free slots (type 0) are skipped; the type picks a shade from SAND_COLOR.
            if (spacePara[i][0] > 0) {
                g.setColor(SAND_COLOR[spacePara[i][0] - 1]);
                g.drawLine(spacePara[i][1] + offset_X, spacePara[i][2] + offset_Y, spacePara[i][1] + offset_X + spacePara[i][3], spacePara[i][2] + offset_Y);
            }
        }
    }

    /**
     * Same drawing as paintSand: a horizontal line of the slot's length starting at its x, in a
     * SPACE_COLOR shade.
     */
    private static void paintSpace(Graphics g) {
        g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
        for (int i = 0; i < particle_Sum; i++) {
            if (spacePara[i][0] > 0) {
                g.setColor(SPACE_COLOR[spacePara[i][0] - 1]);
                g.drawLine(spacePara[i][1] + offset_X, spacePara[i][2] + offset_Y, spacePara[i][1] + offset_X + spacePara[i][3], spacePara[i][2] + offset_Y);
            }
        }
    }

    private static void paint_Rain(Graphics g) {
        // The clip uses the scatter rectangle as given, without the camera offset added to the
        // streaks.
        g.setClip(scatter_X, scatter_Y, scatter_W, scatter_H);
        for (int i = 0; i < particle_Sum; i++) {
            if (rain_Para[i][0] > 0) {
                g.setColor(RAIN_COLOR[rain_Para[i][0] - 1]);
                // The streak's tail runs half its length right and its full length up, matching
                // the motion of x -= speed/2 and y += speed. A 10 px streak ends 5 px right and 10
                // px up.
                g.drawLine(rain_Para[i][1] + offset_X, rain_Para[i][2] + offset_Y,
                        rain_Para[i][1] + offset_X + rain_Para[i][3] / 2, rain_Para[i][2] + offset_Y
                                - rain_Para[i][3]);
            }
        }
    }

    private static void paint_Particle(Graphics g) {
        for (int i = 0; i < particle_Sum; i++) {
            // A sprite is drawn only if its whole frame lies strictly inside the scatter
            // rectangle, tested on unshifted coordinates.
            if (particle_Para[i][1] > scatter_X && particle_Para[i][1] + spriteWidth < scatter_X + scatter_W) {
                if (particle_Para[i][2] > scatter_Y && particle_Para[i][2] + spriteHeight < scatter_Y + scatter_H) {
                    // The clip is one frame wide. Shifting the sheet left by (type - 1) * spriteWidth
                    // shows frame column "type - 1" through it.
                    g.setClip(particle_Para[i][1] + offset_X, particle_Para[i][2] + offset_Y, spriteWidth, spriteHeight);
                    particle_Img.paint(g, particle_Para[i][1] - (particle_Para[i][0] - 1) * spriteWidth + offset_X, particle_Para[i][2] + offset_Y, 0);
                }
            }
        }
    }

    /**
     * Offsets are refreshed before moving anything, so this frame's paint uses the current camera.
     */
    public static void logic(MapBattle map) {
        parament_Update(map);
        switch (type) {
            case TYPE_LEAF:
            case TYPE_FLAME:
            case TYPE_SNOW:
            case TYPE_BUBBLE_WATER:
            case TYPE_BUBBLE_EARTH:
                // 树叶和火焰的动画绘制方式相同
                logic_Particle();
                break;
            case TYPE_RAIN:
                // 降雨
                logic_Rain();
                break;
            case TYPE_SPACE:
                // 无重力天体
                logicSpace();
                break;
            case TYPE_SAND:
                // 风沙
                logicSand();
                break;
            case TYPE_LIGHT:
                // 灯光
                logicLight();
                break;
            case TYPE_LIGHT_AND_LEAF:
                logicLight();
                logic_Particle();
                break;
            case TYPE_LIGHT_AND_SAND:
                logicLight();
                logicSand();
                break;
            default:
                break;
        }
    }

    private static void logicLight() {
        for (int i = 0; i < lightPara.length; i++) {
            // Both coordinates at their corner values means the spot is at the bend; the sign of
            // the speed decides which leg it enters.
            if (lightPara[i][0] == CONST.CANVAS_WIDTH
                    && lightPara[i][1] == 0) {
                // 位于拐角处
                if (lightPara[i][2] > 0) {
                    // A positive speed enters the right leg; a negative one heads left along the
                    // top.
                    lightPara[i][1] += lightPara[i][2];
                } else {
                    lightPara[i][0] += lightPara[i][2];
                }
            } else if (lightPara[i][0] == CONST.CANVAS_WIDTH) {
                // On the right leg the speed moves y: positive goes down, negative goes up.
                lightPara[i][1] += lightPara[i][2];
                if (lightPara[i][2] > 0) {
                    // At or past the bottom end (y 20), the spot turns back up with a new speed
                    // from the draw.
                    if (lightPara[i][1] >= LIGHT_PATH[2].y) {
                        lightPara[i][2] = (short) Utils.createRdm(
                                -LIGHT_MAX_SPEED, -1);
                    }
                } else {
                    // Clamping y to 0 puts the spot at the corner, where its negative speed then
                    // sends it left along the top.
                    if (lightPara[i][1] < 0) {
                        lightPara[i][1] = 0;
                    }
                }
            } else if (lightPara[i][1] == 0) {
                // On the top leg the speed moves x.
                lightPara[i][0] += lightPara[i][2];
                if (lightPara[i][2] < 0) {
                    // At or past the left end, the spot turns back with a new rightward speed from
                    // the draw.
                    if (lightPara[i][0] <= LIGHT_PATH[0].x) {
                        lightPara[i][2] = (short) Utils
                                .createRdm(1, LIGHT_MAX_SPEED);
                    }
                } else {
                    // Overshooting snaps to the corner. x = CANVAS_WIDTH - 2 with speed 3 reaches
                    // +1, is clamped, and next frame the positive speed sends it down.
                    if (lightPara[i][0] > CONST.CANVAS_WIDTH) {
                        lightPara[i][0] = (short) CONST.CANVAS_WIDTH;
                    }
                }
            }
        }
    }

    private static void parament_Update(MapBattle map) {
        // Screen-fixed effects keep the offsets at 0 as set in init.
        if (if_Map_Coordinate) {
            offset_X = -map.cameraX;
            offset_Y = -map.cameraY;
        }
    }

    private static void logicSand() {
        for (int i = 0; i < particle_Sum; i++) {
            // Each free slot respawns on a draw below SPACE_RATE, so sand appears gradually
            // instead of all at once.
            if (spacePara[i][0] == 0) {
                if (Utils.createRdm(0, 99) < SPACE_RATE) {
                    // 重置风沙
                    spacePara[i][0] = Utils.createRdm(1, 3);// 类型
                    // Respawned grains use the same type, length and speed formulas as initSand,
                    // but are placed in the generator rectangle.
                    spacePara[i][1] = Utils.createRdm(generator_X,
                            generator_X + generator_W);
                    spacePara[i][2] = Utils.createRdm(generator_Y,
                            generator_Y + generator_H);
                    spacePara[i][3] = spacePara[i][0] * 2
                            + (Utils.createRdm(0, spacePara[i][0] * 2) - 3);
                    spacePara[i][4] = Utils.createRdm(0, 2) - 1 + SAND_SPEED;
                }
            } else {
                // 运动时
                spacePara[i][1] -= spacePara[i][4];
                // 超出左侧散布范围时删除
                if (spacePara[i][1] + spacePara[i][3] / 2 < scatter_X) {
                    // Zeroing the whole row frees the slot; only column 0 is checked, but the rest
                    // are cleared too.
                    spacePara[i][0] = 0;
                    spacePara[i][1] = 0;
                    spacePara[i][2] = 0;
                    spacePara[i][3] = 0;
                    spacePara[i][4] = 0;
                }
            }
        }
    }

    private static void logicSpace() {
        for (int i = 0; i < particle_Sum; i++) {
            if (spacePara[i][0] == 0) {
                if (Utils.createRdm(0, 99) < SPACE_RATE) {
                    // 重置天体
                    spacePara[i][0] = Utils.createRdm(1, 3);// 类型
                    spacePara[i][1] = Utils.createRdm(generator_X,
                            generator_X + generator_W);
                    spacePara[i][2] = Utils.createRdm(generator_Y,
                            generator_Y + generator_H);
                    spacePara[i][3] = spacePara[i][0] * 2
                            + (Utils.createRdm(0, spacePara[i][0] * 4) - 3);
                    spacePara[i][4] = Utils.createRdm(0, 2) - 1 + SPACE_SPEED;
                }
            } else {
                // 运动时
                spacePara[i][1] -= spacePara[i][4];
                // 超出右侧左侧散布值删除
                if (spacePara[i][1] + spacePara[i][3] / 2 < scatter_X
                        || spacePara[i][1] > scatter_X + scatter_W) {
                    // Space lines travel right, so they are also freed once x passes the right
                    // edge of the scatter rectangle.
                    spacePara[i][0] = 0;
                    spacePara[i][1] = 0;
                    spacePara[i][2] = 0;
                    spacePara[i][3] = 0;
                    spacePara[i][4] = 0;
                }
            }
        }
    }

    private static void logic_Rain() {
        if (!if_Rain) {
            // Between rains the active count decays by an eighth: 40 becomes 35, then 31, and so
            // on until 8 or below, which snaps to 0.
            if (rain_Num > 8) {
                rain_Num -= rain_Num / 8;
            } else {
                rain_Num = 0;
            }
            // Rain can start only after the decay has reached 0. The first frame of rain also sets
            // flash to 3.
            if (Utils.createRdm(0, 99) < RAIN_POSSIBLE && rain_Num == 0) {
                // 下雨或打雷
                if_Rain = true;
                flash = 3;
                rain_Count = 0;
                // The duration is RAIN_LENGTH shifted by the draw minus 256; a draw of 100 gives
                // 868 frames.
                rain_Length = Utils.createRdm(0, 512) - 256 + RAIN_LENGTH;
            }
        } else {
            // 逐渐增加雨滴数量
            if (rain_Count == 10) {
                // Rain starts with a count of 0, and 0 / 8 does not grow, so no drops appear until
                // frame 10 seeds the count at 8.
                rain_Num = 8;
            }
            // The count grows by an eighth each frame (8, 9, 10, 11, …). Once it reaches
            // particle_Sum or more, the next frame clamps it to particle_Sum.
            if (rain_Num < particle_Sum) {
                rain_Num += rain_Num / 8;
            } else {
                rain_Num = particle_Sum;
            }
            // When the duration runs out, the rain and the flash switch off together, and the
            // decay branch takes over on the next frame.
            if (rain_Count < rain_Length) {
                rain_Count++;
            } else {
                rain_Count = 0;
                if_Rain = false;
                flash = 0;
            }
            // 随机显示闪电
            if (flash == 0) {
                // With no flash showing, a draw below 2 starts a new flash lasting 1 to 3 frames.
                if (Utils.createRdm(0, 99) < 2) {
                    flash = Utils.createRdm(1, 3);
                }
            } else {
                // A running flash counts down by one per frame and is held at 0.
                flash--;
                if (flash < 0) {
                    flash = 0;
                }
            }
        }
        for (int i = 0; i < particle_Sum; i++) {
            // 每个元素与生成阈值随机判定出现
            if (rain_Para[i][0] == 0) {
                // Only slots whose index is below the current rain count may respawn, so the ramp
                // controls how many drops are on screen.
                if (i < rain_Num && Utils.createRdm(0, 99) < RAIN_RATE) {
                    // 重新生成雨
                    rain_Para[i][0] = Utils.createRdm(1, 3);// 类型
                    rain_Para[i][1] = Utils.createRdm(generator_X,
                            generator_X + generator_W);// X
                    rain_Para[i][2] = Utils.createRdm(generator_Y,
                            generator_Y + generator_H);// Y
                    // The +3 and -3 cancel, leaving twice the type plus the draw: type 2 with a
                    // draw of 5 gives 9 px.
                    rain_Para[i][3] = rain_Para[i][0] * 2
                            + 3
                            + (Utils.createRdm(0, rain_Para[i][0] * 4) - 3);// Length
                    rain_Para[i][4] = Utils.createRdm(0, 2) - 1 + RAIN_SPEED;// 飞行速度
                    // Each drop gets its own random ground line inside the scatter rectangle, so
                    // drops land at different depths.
                    rain_Para[i][5] = Utils.createRdm(scatter_Y, scatter_Y
                            + scatter_H);// Y上限
                }
            } else {
                // 下雨过程
                rain_Para[i][1] -= rain_Para[i][4] / 2;// X
                // A speed of 12 moves the drop 6 px left and 12 px down per frame.
                rain_Para[i][2] += rain_Para[i][4];// Y

                // 超出左侧或落到Y上限时删除
                if (rain_Para[i][1] + rain_Para[i][3] / 2 < scatter_X
                        || rain_Para[i][2] - rain_Para[i][3] > rain_Para[i][5]) {
                    // The drop is freed once its top end (y minus length) passes its ground line,
                    // or once it drifts left of the scatter rectangle.
                    rain_Para[i][0] = 0;
                    rain_Para[i][1] = 0;
                    rain_Para[i][2] = 0;
                    rain_Para[i][3] = 0;
                    rain_Para[i][4] = 0;
                    rain_Para[i][5] = 0;
                }
            }
        }
    }

    private static void logic_Particle() {
        for (int i = 0; i < particle_Sum; i++) {
            if (particle_Para[i][0] == 0) {
                // A draw below particle_Rate (FEATHER_RATE or FLAME_RATE, both 10) respawns a free
                // slot, so particles trickle in.
                if (Utils.createRdm(0, 99) < particle_Rate) {
                    // 重新生成粒子
                    particle_Para[i][0] = Utils.createRdm(1, 5);// 类型
                    particle_Para[i][1] = Utils.createRdm(generator_X, generator_X + generator_W);// X
                    particle_Para[i][2] = Utils.createRdm(generator_Y, generator_Y + generator_H);// Y
                    // Each respawned particle gets its own jittered speed, which it keeps until it
                    // is recycled.
                    particle_Para[i][3] = particle_Speed_X + (Utils.createRdm(0, 2) - 1);
                    particle_Para[i][4] = particle_Speed_Y + (Utils.createRdm(0, 2) - 1);
                }
            } else {
                // 粒子运动
                particle_Para[i][1] += particle_Para[i][3];
                particle_Para[i][2] += particle_Para[i][4];
                // Which edges expire a particle depends on its travel direction: leaves and snow
                // drift left and down, while flames and bubbles drift right and up.
                boolean if_Recycle = false;
                switch (type) {
                    case TYPE_LEAF:
                    case TYPE_SNOW:
                    case TYPE_LIGHT_AND_LEAF:
                        // 超出左侧或下侧散布范围时回收
                        if (!(particle_Para[i][1] >= scatter_X && particle_Para[i][2] <= scatter_Y + scatter_H)) {
                            // Only the left and bottom edges are tested; falling particles cannot
                            // leave through the other two.
                            if_Recycle = true;
                        }
                        break;
                    case TYPE_FLAME:
                    case TYPE_BUBBLE_WATER:
                    case TYPE_BUBBLE_EARTH:
                        // 超出右侧或上侧散布范围时回收
                        if (!(particle_Para[i][1] <= scatter_X + scatter_W && particle_Para[i][2] >= scatter_Y)) {
                            // Rising particles are tested against only the right and top edges.
                            if_Recycle = true;
                        }
                        break;
                    default:
                        break;
                }
                if (if_Recycle) {
                    // Clearing the row returns the slot to the respawn branch on the next logic
                    // call.
                    particle_Para[i][0] = 0;
                    particle_Para[i][1] = 0;
                    particle_Para[i][2] = 0;
                    particle_Para[i][3] = 0;
                    particle_Para[i][4] = 0;
                }
            }
        }
    }

}
