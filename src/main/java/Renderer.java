/*
 * A Renderer draws one cell of a horizontal sprite strip centred on a point, by clipping to a
 * frame-sized rectangle and shifting the whole image left by frame widths.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture holding frameCount frames of frameWidth by frameHeight side by side.
 */
public final class Renderer {
    Image image;
    int frameCount;
    int frameWidth;
    int frameHeight;

    public Renderer(String path, int frameCount, int frameWidth, int frameHeight) {
        this.image = Game.loadImage(path);
        this.frameCount = frameCount;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    /**
     * Clips to the frame's cell centred on (x, y) and draws the strip shifted to that frame. The
     * clip stays set; callers reset it.
     */
    public void drawFrame(int frame, Graphics graphics, int x, int y) {
        int left = x - this.frameWidth / 2;
        int top = y - this.frameHeight / 2;
        graphics.setClip(left, top, this.frameWidth, this.frameHeight);
        // For example, frame 2 of 16-wide frames centred at x 40 gives left 32 and draws the image
        // at x 0, so the clip shows strip columns 32 to 47.
        graphics.drawImage(this.image, left - frame * this.frameWidth, top, 20);
    }

    public void draw(Graphics graphics, int x, int y) {
        this.drawFrame(0, graphics, x, y);
    }
}
