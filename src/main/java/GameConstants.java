/**
 * Shared constants for the game: a 176 by 220 screen, a 16-pixel cell, key codes, state numbers,
 * object type codes and a four-entry menu string table. Fields in an interface are implicitly
 * public, static and final, so any class that implements it reads them unqualified.
 */
public interface GameConstants {
    /**
     * Sprite repeats 176 and 220 as literals, so changing these values does not reach it.
     */
    final int screenWidth = 176;
    final int screenHeight = 220;
    final int cellSize = 16;
    final int keyFire = 32;
    final int LEFT = 4;
    final int RIGHT = 8;
    final int keyUp = 1;
    final int keyDown = 2;
    final int maxItems = 20;
    final int stateStart = 17;
    final int stateHelp = 24;
    final int keyOk = 3;
    final int stateOver = 33;
    final int stateQuit = 36;
    /**
     * The soft and special key codes are consecutive negative bytes from -1 to -7, so none of them
     * equals a positive code above.
     */
    final byte keyLeftSoft = -1;
    final byte keyRightSoft = -2;
    final byte keyClear = -3;
    final byte keyBack = -4;
    final byte keySelect = -5;
    final byte keyStar = -6;
    final byte keyPound = -7;
    final byte keyNum7 = 55;
    final byte typeGround = 10;
    final byte typeBrick = 11;
    final byte typeCoin = 12;
    final byte typeQuestion = 13;
    final byte typePipe = 14;
    final byte typeCloud = 15;
    final byte typeBush = 16;
    final byte typeEnemy = 17;
    final byte typeGoomba = 18;
    final byte typeTurtle = 19;
    final byte typeBoss = 20;
    final byte typeFlag = 21;
    final byte typeCastle = 22;
    static String[] menuItems = new String[] { "\u7ee7\u7eed\u6e38\u620f", "\u5e2e    \u52a9", "\u56de\u4e3b\u83dc\u5355",
        "\u9000\u51fa\u6e38\u620f" };
}
