/*
 * Paints one splash image per call, chosen by the value of GameCanvas.scene. The first two stages
 * clear the screen to white before drawing, and the third draws on top of whatever is already
 * there. Each stage loads its image from a resource path and keeps it in a field, then clears the
 * previous stage's field. Any exception from loading or drawing is swallowed, so a failed load
 * leaves the screen as painted so far.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogoScreen {
    public Image logo = null;
    public Image subLogo = null;
    public Image gameLogo = null;

    public void drawLogo(final Graphics g) {
        try {
            if (GameCanvas.scene == GameCanvas.SCENE_SPLASH) {
                this.logo = Image.createImage("/images/logo0.png");
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
                if (this.logo != null) {
                    // 88, 110 is the centre of the 176 by 220 screen.
                    g.drawImage(this.logo, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
                }
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            }
            else if (GameCanvas.scene == GameCanvas.SCENE_SPLASH_END) {
                this.logo = null;
                this.logo = Image.createImage("/images/logo0.png");
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
                this.subLogo = Image.createImage("/images/logo1.png");
                if (this.subLogo != null) {
                    g.drawImage(this.subLogo, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            else if (GameCanvas.scene == GameCanvas.SCENE_TRANSITION) {
                this.subLogo = null;
                // The game logo is reloaded on every call in this stage, and the 88, 110 centre is
                // reused, so it lands over the previous frame's pixels.
                this.gameLogo = Image.createImage("/images/game_logo.png");
                if (this.gameLogo != null) {
                    g.drawImage(this.gameLogo, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
        catch (Exception e) {}
    }
}
