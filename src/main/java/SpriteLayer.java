/*
 * Draws the current stage group's background as rectangular pieces, skipping pieces that miss the
 * 176 by 220 view. draw picks one of two images from GameCanvas.stage, loads it on first use and
 * keeps it. It then tests each row of that image's table against GameCanvas.scrollX and scrollY.
 * Visible rows go to GameCanvas.drawClippedImage at their position minus the scroll, so the scroll
 * values must be current before draw runs.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteLayer {
  /**
   * One image per stage group, filled lazily by draw and kept for later calls. A slot stays null
   * if loading fails.
   */
  private Image[] backgrounds = new Image[2];

  private int bgIndex;

  /**
   * Each row is {x, y, width, height, then two more columns}. x and y place the piece in scrolled
   * coordinates, and width and height size it. The last two columns and the size are passed with
   * the image to GameCanvas.drawClippedImage.
   */
  private static short[][][] spriteTable = {
    {
      // bg0 table
      { 0, 0, 49, 17, 0, 0 },
      { 49, 0, 49, 17, 0, 0 },
      { 98, 0, 49, 17, 0, 0 },
      { 147, 0, 49, 17, 0, 0 },
      { 196, 0, 44, 17, 0, 0 },
      { 0, 17, 49, 17, 0, 0 },
      { 49, 17, 49, 17, 0, 0 },
      { 98, 17, 49, 17, 0, 0 },
      { 147, 17, 49, 17, 0, 0 },
      { 196, 17, 44, 17, 0, 0 },
      { 0, 34, 49, 17, 0, 0 },
      { 49, 34, 49, 17, 0, 0 },
      { 98, 34, 49, 17, 0, 0 },
      { 147, 34, 49, 17, 0, 0 },
      { 196, 34, 44, 17, 0, 0 },
      { 0, 51, 49, 17, 0, 0 },
      { 49, 51, 49, 17, 0, 0 },
      { 98, 51, 49, 17, 0, 0 },
      { 147, 51, 49, 17, 0, 0 },
      { 196, 51, 44, 17, 0, 0 },
      { 0, 68, 49, 17, 0, 0 },
      { 49, 68, 49, 17, 0, 0 },
      { 98, 68, 49, 17, 0, 0 },
      { 147, 68, 49, 17, 0, 0 },
      { 196, 68, 44, 17, 0, 0 },
      { 0, 85, 49, 17, 0, 0 },
      { 49, 85, 49, 17, 0, 0 },
      { 98, 85, 49, 17, 0, 0 },
      { 147, 85, 49, 17, 0, 0 },
      { 196, 85, 44, 17, 0, 0 },
      { 0, 102, 49, 17, 0, 0 },
      { 49, 102, 49, 17, 0, 0 },
      { 98, 102, 49, 17, 0, 0 },
      { 147, 102, 49, 17, 0, 0 },
      { 196, 102, 44, 17, 0, 0 },
      { 0, 119, 49, 17, 0, 0 },
      { 49, 119, 49, 17, 0, 0 },
      { 98, 119, 49, 17, 0, 0 },
      { 147, 119, 49, 17, 0, 0 },
      { 196, 119, 44, 17, 0, 0 },
      { 0, 136, 49, 17, 0, 0 },
      { 49, 136, 49, 17, 0, 0 },
      { 98, 136, 49, 17, 0, 0 },
      { 147, 136, 49, 17, 0, 0 },
      { 196, 136, 44, 17, 0, 0 },
      { 0, 153, 49, 17, 0, 0 },
      { 49, 153, 49, 17, 0, 0 },
      { 98, 153, 49, 17, 0, 0 },
      { 147, 153, 49, 17, 0, 0 },
      { 196, 153, 44, 17, 0, 0 },
      { 0, 170, 49, 17, 0, 0 },
      { 49, 170, 49, 17, 0, 0 },
      { 98, 170, 49, 17, 0, 0 },
      { 147, 170, 49, 17, 0, 0 },
      { 196, 170, 44, 17, 0, 0 },
      { 0, 187, 49, 17, 0, 0 },
      { 49, 187, 49, 17, 0, 0 },
      { 98, 187, 49, 17, 0, 0 },
      { 147, 187, 49, 17, 0, 0 },
      { 196, 187, 44, 17, 0, 0 },
      { 0, 204, 49, 17, 0, 0 },
      { 49, 204, 49, 17, 0, 0 },
      { 98, 204, 49, 17, 0, 0 },
      { 147, 204, 49, 17, 0, 0 },
      { 196, 204, 44, 17, 0, 0 },

      { 20, 20, 51, 31, 0, 17 },
      { 169, 20, 51, 31, 0, 17 },
      { 20, 134, 51, 31, 0, 17 },
      { 169, 134, 51, 31, 0, 17 },
    },
    {
      { 0, 0, 32, 10, 0, 87 },
      { 32, 0, 32, 10, 0, 87 },
      { 64, 0, 32, 10, 0, 87 },
      { 96, 0, 32, 10, 0, 87 },
      { 128, 0, 32, 10, 0, 87 },
      { 160, 0, 32, 10, 0, 87 },
      { 192, 0, 32, 10, 0, 87 },
      { 224, 0, 16, 10, 0, 87 },
      { 0, 10, 32, 80, 0, 0 },
      { 32, 10, 32, 80, 0, 0 },
      { 64, 10, 32, 80, 33, 0 },
      { 96, 10, 32, 80, 33, 0 },
      { 128, 10, 32, 80, 0, 0 },
      { 160, 10, 32, 80, 0, 0 },
      { 192, 10, 32, 80, 33, 0 },
      { 224, 10, 16, 80, 33, 0 },
      { 0, 90, 32, 16, 0, 81 },
      { 32, 90, 32, 16, 0, 81 },
      { 64, 90, 32, 16, 0, 81 },
      { 96, 90, 32, 16, 0, 81 },
      { 128, 90, 32, 16, 0, 81 },
      { 160, 90, 32, 16, 0, 81 },
      { 192, 90, 32, 16, 0, 81 },
      { 224, 90, 16, 16, 0, 81 },
      { 0, 106, 32, 80, 0, 0 },
      { 32, 106, 32, 80, 0, 0 },
      { 64, 106, 32, 80, 33, 0 },
      { 96, 106, 32, 80, 33, 0 },
      { 128, 106, 32, 80, 0, 0 },
      { 160, 106, 32, 80, 0, 0 },
      { 192, 106, 32, 80, 33, 0 },
      { 224, 106, 16, 80, 33, 0 },
      { 0, 186, 32, 34, 0, 0 },
      { 32, 186, 32, 34, 0, 0 },
      { 64, 186, 32, 34, 33, 0 },
      { 96, 186, 32, 34, 33, 0 },
      { 128, 186, 32, 34, 0, 0 },
      { 160, 186, 32, 34, 0, 0 },
      { 192, 186, 32, 34, 33, 0 },
      { 224, 186, 16, 34, 33, 0 },
    } };

  /**
   * Reset for every row in draw, and only carries the overlap result to the drawing step.
   */
  private boolean inView;

  public SpriteLayer() {
  }

  public void draw(Graphics g) {
    // Five stages share one image: stages 1 to 5 give (0..4)/5 = 0, and stages 6 to 10 give 1.
    bgIndex = (GameCanvas.stage - 1) / 5;
    if(backgrounds[bgIndex] == null) {
      try {
        // The path is built from the index, e.g. /images/background1.png for stages 6 to 10. An
        // IOException leaves the slot null and drawing continues.
        backgrounds[bgIndex] = Image.createImage("/images/background" + bgIndex + ".png");
      } catch(IOException ex) {
      }
    }

    for(int i = 0; i < spriteTable[bgIndex].length; i++) {
      // The first four tests ask whether one corner of the piece lies in the view, in the order
      // top-left, top-right, bottom-left, bottom-right, with inclusive bounds. The last two ask
      // whether the view's top-left or top-right corner lies inside the piece. These catch pieces
      // that overlap the view without any corner inside it.
      inView = false;
      // Example: at scroll 0,0 the row {49, 0, 49, 17} passes this first test, since 0 <= 49 <=
      // 176 and 0 <= 0 <= 220.
      if(GameCanvas.scrollX <= spriteTable[bgIndex][i][0]
      && spriteTable[bgIndex][i][0] <= GameCanvas.scrollX + 176
      && GameCanvas.scrollY <= spriteTable[bgIndex][i][1]
      && spriteTable[bgIndex][i][1] <= GameCanvas.scrollY + 220) {
        inView = true;
      } else if(GameCanvas.scrollX <= spriteTable[bgIndex][i][0] + spriteTable[bgIndex][i][2]
      && spriteTable[bgIndex][i][0] + spriteTable[bgIndex][i][2] <= GameCanvas.scrollX + 176
      && GameCanvas.scrollY <= spriteTable[bgIndex][i][1]
      && spriteTable[bgIndex][i][1] <= GameCanvas.scrollY + 220) {
        inView = true;
      } else if(GameCanvas.scrollX <= spriteTable[bgIndex][i][0]
      && spriteTable[bgIndex][i][0] <= GameCanvas.scrollX + 176
      && GameCanvas.scrollY <= spriteTable[bgIndex][i][1] + spriteTable[bgIndex][i][3]
      && spriteTable[bgIndex][i][1] + spriteTable[bgIndex][i][3] <= GameCanvas.scrollY + 220) {
        inView = true;
      } else if(GameCanvas.scrollX <= spriteTable[bgIndex][i][0] + spriteTable[bgIndex][i][2]
      && spriteTable[bgIndex][i][0] + spriteTable[bgIndex][i][2] <= GameCanvas.scrollX + 176
      && GameCanvas.scrollY <= spriteTable[bgIndex][i][1] + spriteTable[bgIndex][i][3]
      && spriteTable[bgIndex][i][1] + spriteTable[bgIndex][i][3] <= GameCanvas.scrollY + 220) {
        inView = true;
      } else if(GameCanvas.scrollX >= spriteTable[bgIndex][i][0]
      && GameCanvas.scrollX <= spriteTable[bgIndex][i][0] + spriteTable[bgIndex][i][2]
      && GameCanvas.scrollY >= spriteTable[bgIndex][i][1]
      && GameCanvas.scrollY <= spriteTable[bgIndex][i][1] + spriteTable[bgIndex][i][3]) {
        inView = true;
      } else if(GameCanvas.scrollX + 176 >= spriteTable[bgIndex][i][0]
      && GameCanvas.scrollX + 176 <= spriteTable[bgIndex][i][0] + spriteTable[bgIndex][i][2]
      && GameCanvas.scrollY >= spriteTable[bgIndex][i][1]
      && GameCanvas.scrollY <= spriteTable[bgIndex][i][1] + spriteTable[bgIndex][i][3]) {
        inView = true;
      }

      if(inView) {
        // Screen position is the table position minus the scroll. With scrollX 40, the piece at x
        // 49 is drawn at x 9.
        GameCanvas.drawClippedImage(g, spriteTable[bgIndex][i][0] - GameCanvas.scrollX, spriteTable[bgIndex][i][1] - GameCanvas.scrollY, backgrounds[bgIndex], spriteTable[bgIndex][i][4], spriteTable[bgIndex][i][5], spriteTable[bgIndex][i][2], spriteTable[bgIndex][i][3]);
      }
    }

  }

}
