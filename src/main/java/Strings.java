/**
 * The texts and the level data.
 */
public final class Strings {
    /**
     * Levels count from 1, so a level's levelParams row is level - 1.
     */
    static final int startLevel = 1;
    static final int levelCount = 3;
    /**
     * A row a level: {overlay flag, layer0 y, layer0 speed, layer1 y, layer1 speed, layer2 y,
     * layer2 speed}.
     */
    static final int[][] levelParams = {
        {0, 0, 1, 0, 0, 0, 0},
        {1, 0, 1, 0, 0, 0, 3},
        {0, 0, 2, 0, 0, 0, 0}
    };
    /**
     * Game reads these by index: 0-6 are the menu lines, 14 + speedMode is the speed name, and the
     * story, help and about ranges are drawn by drawTextPage.
     */
    private static final String[] texts = {
        // 0-6: the menu
        "新游戏", "继续游戏", "游戏设置", "排行榜", "游戏帮助", "关于", "退出",
        // 7-17
        "确定", "返回", "速度", "重新开始游戏？", "按任意键", "是", "否", "普通", "快速", "完成！", "得分 ",
        // 18-22: the story
        "公元2099年，", "外星舰队突袭地球。", "你驾驶最后的战机", "穿越三道防线，", "击毁敌人的母舰！",
        // 23-29: help
        "方向键/2468 移动", "战机自动射击", "9键 投放炸弹", "左软键 菜单", "右软键 暂停", "拾取：生命 炸弹 分数", "小心陷阱！",
        // 30-32: about
        "纵版射击游戏", "版本 1.0", "感谢游玩！"
    };

    static String get(int index) {
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return texts[index];
    }

    /**
     * The level's waves. Entry 0 of a wave is {delay}; each later one is {kind, count, pixel
     * column, optional delay in tenths}. Each level ends with its boss.
     */
    static byte[][][] loadWaves(int level) {
        // Any level other than 1 or 2 gets the third level's waves.
        switch(level) {
        case 1:
            // For example, the first wave here waits 20, spawns four of kind 0 at column 30, and
            // then four of kind 1 at column 98 with delay 9.
            return new byte[][][] {
                {{20}, {0, 4, 30}, {1, 4, 98, 9}},
                {{20}, {2, 3, 40}, {3, 3, 88, 2}, {14, 4, 64, 5}},
                {{20}, {5, 3, 24}, {6, 3, 104, 3}, {4, 2, 64, 6}},
                {{20}, {7, 1, 64}, {8, 2, 30, 4}, {0, 3, 98, 2}},
                {{30}, {11, 1, 64}}
            };
        case 2:
            return new byte[][][] {
                {{20}, {1, 4, 98}, {0, 4, 30, 3}},
                {{20}, {9, 2, 40}, {10, 2, 88, 4}},
                {{20}, {5, 3, 104}, {6, 3, 24, 3}, {2, 3, 64, 6}},
                {{20}, {8, 2, 40}, {7, 1, 88, 4}},
                {{30}, {12, 1, 64}}
            };
        default:
            return new byte[][][] {
                {{20}, {3, 3, 30}, {4, 3, 98, 3}},
                {{20}, {9, 2, 88}, {10, 2, 40, 4}, {0, 4, 64, 8}},
                {{20}, {7, 2, 30}, {8, 2, 98, 5}},
                {{20}, {5, 3, 24}, {6, 3, 104}, {2, 4, 64, 5}},
                {{30}, {13, 1, 64}}
            };
        }
    }
}
