/*
 * Holds the game's shared sprite images and the integer tables that go with them, all as static
 * members. Images in final static fields are loaded by StoryText.loadImage while the class
 * initializes, in the order written, so the first use of any member loads all of them. Cargo,
 * building, turret and galaxy images are loaded later on demand by loadCargoAndBuilds, loadTurrets
 * and loadGalaxy, each of which skips work it has already done. isFree answers lookups in the
 * small blockedGrid table.
 */
import javax.microedition.lcdui.Image;

class Icons {

    /**
     * Each FLAG_n other than FLAG_0 is a single distinct bit, so several can be ORed into one int
     * and tested with &; FLAG_0 is zero and sets no bit. Bits 6 to 12 have no name here, between
     * FLAG_32 (bit 5) and FLAG_8192 (bit 13).
     */
    final static int FLAG_0 = 0;
    final static int FLAG_1 = 1 << 0;
    final static int FLAG_2 = 1 << 1;

    final static int FLAG_4 = 1 << 2;
    final static int FLAG_8 = 1 << 3;

    final static int FLAG_16 = 1 << 4;
    final static int FLAG_32 = 1 << 5;

    final static int FLAG_8192 = 1 << 13;
    final static int FLAG_16384 = 1 << 14;

    final static int ANGLE_90 = 90;
    final static int ANGLE_180 = 180;
    final static int ANGLE_270 = 270;

    final static int ID_1 = 1;
    final static int ID_2 = 2;
    final static int ID_3 = 3;
    final static int ID_4 = 4;
    final static int ID_5 = 5;
    final static int ID_6 = 6;
    final static int ID_7 = 7;
    final static int ID_8 = 8;

    /**
     * Filled by loadGalaxy with nine frames for the galaxy held in currentGalaxy, and null until
     * the first call. currentGalaxy starts at -1, which no zero-based galaxy number matches, so
     * the first loadGalaxy call always loads.
     */
    static Image[] galaxyFrames;
    static int currentGalaxy = -1;

    /**
     * Rows hold 8, 5 and 2 images. Index the row first and the frame second; a frame index valid
     * in one row can overflow a shorter row.
     */
    final static Image tankImages[][] = {
            //ships
            {
                    StoryText.loadImage("/icons/HeroShuttle/1.png"),
                    StoryText.loadImage("/icons/HeroShuttle/2.png"),
                    StoryText.loadImage("/icons/HeroShuttle/3.png"),
                    StoryText.loadImage("/icons/HeroShuttle/4.png"),
                    StoryText.loadImage("/icons/HeroShuttle/HeroS1.png"),
                    StoryText.loadImage("/icons/HeroShuttle/HeroS2.png"),
                    StoryText.loadImage("/icons/HeroShuttle/HeroS3.png"),
                    StoryText.loadImage("/icons/HeroShuttle/HeroS4.png")},

            //enemies
            {
                    StoryText.loadImage("/icons/EnemyFlyer/enemy.png"),
                    StoryText.loadImage("/icons/EnemyFlyer/enemyS1.png"),
                    StoryText.loadImage("/icons/EnemyFlyer/enemyS2.png"),
                    StoryText.loadImage("/icons/EnemyFlyer/enemyS3.png"),
                    StoryText.loadImage("/icons/EnemyFlyer/enemyS4.png")},

            //second enemy type
            {
                    StoryText.loadImage("/icons/EnemyFlyer/enemy1.png"),
                    StoryText.loadImage("/icons/EnemyFlyer/enemy1_s.png"),
            }
    };


    /**
     * Both stay null until loadCargoAndBuilds or loadTurrets runs, so any code indexing them needs
     * that call first.
     */
    static Image[] buildImages;
    static Image[][] turretImages;

    /**
     * Three rows of 5, 5 and 1 images, indexed row first, then frame.
     */
    final static Image rocketImages[][] = {
            {
                    StoryText.loadImage("/icons/rockets/rocket1.png"),
                    StoryText.loadImage("/icons/rockets/rocket1s1.png"),
                    StoryText.loadImage("/icons/rockets/rocket1s2.png"),
                    StoryText.loadImage("/icons/rockets/rocket1s3.png"),
                    StoryText.loadImage("/icons/rockets/rocket1s4.png")},
            {
                    StoryText.loadImage("/icons/rockets/rocket2.png"),
                    StoryText.loadImage("/icons/rockets/rocket2s1.png"),
                    StoryText.loadImage("/icons/rockets/rocket2s2.png"),
                    StoryText.loadImage("/icons/rockets/rocket2s3.png"),
                    StoryText.loadImage("/icons/rockets/rocket2s4.png"),
            },
            {
                    StoryText.loadImage("/icons/rockets/rocket3.png"),
            },
    };

    final static Image[] fireImage = {
            StoryText.loadImage("/icons/rockets/fire.png")
    };


    static Image[] cargoImages;

    /**
     * Fills cargoImages with 8 images and buildImages with 6 the first time it runs. Each array
     * has its own null check, so repeated calls reload nothing.
     */
    static void loadCargoAndBuilds() {
        if (cargoImages == null) {
            cargoImages = new Image[8];
            cargoImages[0] = StoryText.loadImage("/icons/cargo/1.png");
            cargoImages[1] = StoryText.loadImage("/icons/cargo/2.png");
            cargoImages[2] = StoryText.loadImage("/icons/cargo/3.png");
            cargoImages[3] = StoryText.loadImage("/icons/cargo/4.png");
            cargoImages[4] = StoryText.loadImage("/icons/cargo/cargoship0015S1.png");
            cargoImages[5] = StoryText.loadImage("/icons/cargo/cargoship0015S2.png");
            cargoImages[6] = StoryText.loadImage("/icons/cargo/cargoship0015S3.png");
            cargoImages[7] = StoryText.loadImage("/icons/cargo/cargoship0015S4.png");
        }
        if (buildImages == null) {
            //get builds images
            buildImages = new Image[6];
            buildImages[0] = StoryText.loadImage("/icons/Builds/Base.png");
            buildImages[1] = StoryText.loadImage("/icons/Builds/EnergyStation.png");
            buildImages[2] = StoryText.loadImage("/icons/Builds/SoldiersHome.png");
            buildImages[3] = StoryText.loadImage("/icons/Builds/main.png");
            buildImages[4] = StoryText.loadImage("/icons/Builds/palatka.png");
            buildImages[5] = StoryText.loadImage("/icons/Builds/label.png");

        }
    }



    /**
     * Builds a 1 by 2 table whose single row holds two images, loaded once; later calls return at
     * once.
     */
    static void loadTurrets(){
        if (turretImages  == null) {
            turretImages = new Image[1][2];//размер матрицы - количество типов пушек
            turretImages[0][0] = StoryText.loadImage("/icons/turel/stanina.png");
            turretImages[0][1] = StoryText.loadImage("/icons/turel/gun.png");
        }
    }

     /**
      * 112 ints written four per line, so index n * 4 reaches the first value of line n.
      */
     final static int spriteData[] = {
            0, 0, 20, 46,
            9, 38, 20, 0,
            27, 46, 7, 38,
            47, 0, 38, 46,
            7, 38, 85, 0,
            45, 46, 8, 38,
            0, 47, 46, 20,
            8, 9, 47, 47,
            46, 27, 9, 7,
            92, 46, 40, 38,
            9, 7, 132, 46,
            28, 45, 8, 8,
            0, 91, 20, 46,
            9, 8, 20, 91,
            27, 46, 18, 9,
            47, 91, 39, 40,
            29, 9, 86, 91,
            45, 28, 35, 8,
            0, 162, 46, 20,
            36, 9, 46, 154,
            46, 28, 35, 18,
            92, 143, 40, 39,
            29, 29, 132, 137,
            28, 45, 18, 35,
            6, 1, 13, 1,
            18, 1, 25, 4,
            30, 8, 35, 13,
            41, 19, 44, 26
    };

     /**
      * 64 ints laid out as 32 pairs, in eight groups of four pairs.
      */
     final static int sizes[] = {
            0, 0,
            42, 105,
            42, 0,
            68, 105,

            111, 7,
            90, 90,
            201, 18,
            104, 68,

            0, 136,
            104, 43,
            104, 123,
            104, 68,

            208, 113,
            90, 90,
            298, 106,
            68, 105,

            2, 211,
            41, 104,
            43, 211,
            68, 105,

            111, 211,
            90, 90,
            201, 211,
            104, 69,

            0, 346,
            104, 43,
            104, 335,
            104, 69,

            208, 323,
            90, 90,
            298, 316,
            69, 105
    };

     /**
      * Two rows of 32 ints each. The second row also holds negative values, so entries must be
      * read as signed.
      */
     final static int offsets[][] = {
            {
                    13,
                    25,
                    8,
                    24,
                    4,
                    21,
                    1,
                    16,
                    1,
                    12,
                    1,
                    10,
                    4,
                    5,
                    10,
                    2,
                    13,
                    0,
                    17,
                    2,
                    21,
                    5,
                    25,
                    9,
                    26,
                    12,
                    25,
                    17,
                    22,
                    21,
                    17,
                    25
            },
            {
                    4,
                    14,
                    -1,
                    14,
                    -3,
                    10,
                    -5,
                    8,
                    -7,
                    3,
                    -5,
                    1,
                    -3,
                    -3,
                    0,
                    -4,
                    3,
                    -6,
                    8,
                    -4,
                    9,
                    -3,
                    12,
                    0,
                    14,
                    3,
                    11,
                    7,
                    10,
                    10,
                    8,
                    12
            }
    };



    final static Image effectImages[] = {
          StoryText.loadImage("/icons/boom/boom1.png"),
          StoryText.loadImage("/icons/boom/boom2.png"),
    };

     /**
      * 20 ints written as ten pairs.
      */
     final static int frameRects[] = {
            0, 0,
            42, 41,
            42, 0,
            56, 59,
            35, 59,
            56, 59,
            0, 41,
            35, 44,
            0, 85,
            32, 30
    };

    final static Image mainPortrait = StoryText.loadImage("/icons/av1.png");
    final static Image avatar2Icon = StoryText.loadImage("/icons/av2.png");
    final static Image avatar0Icon = StoryText.loadImage("/icons/av0.png");

    final static Image spinnerImage = StoryText.loadImage("/icons/locator.png");


    final static int gridSize = 13;

    /**
     * Four levels of arrays. Entries 0 and 1 each hold four lists of two two-int pairs, while
     * entry 2 holds one list with a single pair, so lengths at the third level differ and must be
     * read from the array, not assumed.
     */
    final static int muzzleOffsets[][][][] = {
            {
                    {
                            {16, 17},
                            {39, 17},
                    },
                    {
                            {21, 13},
                            {43, 22},
                    },
                    {
                            {27, 12},
                            {44, 28},
                    },
                    {
                            {34, 13},
                            {42, 35},
                    }
            },
            {
                    {
                            {6, 5},
                            {21, 5},
                    },
                    {
                            {12, 4},
                            {23, 9},
                    },
                    {
                            {17, 4},
                            {25, 12},
                    },
                    {
                            {19, 5},
                            {25, 18},
                    }
            },
            {
                    {
                            {33, 33},
                    },
            }
    };


    /**
     * Loaded through StoryText.instance during class initialization, so that instance must be
     * non-null before Icons is first used; otherwise initialization fails with a
     * NullPointerException.
     */
    final static byte zzFrames[][] = StoryText.instance.loadImageMask("/icons/zz.png", 0);
    final static int indices[] = {
            0,
            1,
            2,
            3
    };


    /**
     * Not final, so cells can change at run time. It is 4 by 4 with only [0][1] and [1][0] set to
     * 1 at the start; isFree treats any nonzero cell as blocked.
     */
    static int blockedGrid[][] = {
            {
                    0,
                    1,
                    0,
                    0
            },
            {
                    1,
                    0,
                    0,
                    0
            },
            {
                    0,
                    0,
                    0,
                    0
            },
            {
                    0,
                    0,
                    0,
                    0
            },
    };

    /**
     * loads 9 galaxy frames: 1.png and i1.png till i8.png
     *
     * @param galaxy starts from zero
     */
    static void loadGalaxy(int galaxy) {
        //load space sprites
        if (currentGalaxy == galaxy) {
            // Same galaxy as the last call: the frames already in galaxyFrames are kept and
            // nothing is reloaded.
            return;
        }

        currentGalaxy = galaxy;

        // A fresh array on each change, so frames of the previous galaxy are dropped and not
        // reused.
        galaxyFrames = new Image[9];

        // Example for galaxy 2: the folder is /icons/g3/, index 0 reads 1.png and indexes 1 to 8
        // read i1.png to i8.png, so every galaxy folder needs all nine files.
        for (int i = 0; i < 9; i++) {
            if (i < 1) {
                galaxyFrames[i] = StoryText.loadImage("/icons/g" + (galaxy + 1) + "/" + (i + 1) + ".png");
            } else {
                galaxyFrames[i] = StoryText.loadImage("/icons/g" + (galaxy + 1) + "/i" + (i) + ".png");
            }
        }
    }

    /**
     * Looks up blockedGrid[gx][gy]: a cell of 0 is free and any other value is blocked. Both
     * indexes must be 0 to 3 for the 4 by 4 grid, or an ArrayIndexOutOfBoundsException is thrown.
     * Example: isFree(0, 1) returns false and isFree(1, 1) returns true.
     */
    static boolean isFree(int gx, int gy) {
        if (blockedGrid[gx][gy] == 0) {
            return true;
        } else {
            return false;
        }
    }
}
