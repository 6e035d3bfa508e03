/*
 * On its first startApp, the MIDlet builds its one GameScreen, makes it current and starts its
 * frame loop on a thread of its own. Pause and destroy do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
    GameScreen screen;

    protected void startApp() {
        // startApp runs again after a pause: the one screen and its frame loop go on.
        if (this.screen == null) {
            this.screen = new GameScreen(this);
            Display.getDisplay(this).setCurrent(this.screen);
            new Thread(this.screen).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
