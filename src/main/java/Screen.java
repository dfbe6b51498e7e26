import javax.microedition.lcdui.Graphics;

/**
 * Contract for a full screen: drawing, keys, directions, the per-frame run check, hiding, pausing
 * and showing.
 */
public interface Screen
{
	void paint(Graphics g);

	boolean isRunning();

	void handleKey(int key, boolean pressed);

	void handleDirection(int dx, int dy);

	void hide();

	void setPaused(boolean paused);

	void show();
}
