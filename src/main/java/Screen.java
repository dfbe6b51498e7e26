import javax.microedition.lcdui.Graphics;

/**
 * Contract for a full screen: drawing, keys, pointer, per-tick update, activation and reset.
 */
public interface Screen
{
	void paint(Graphics g);

	boolean isFinished();

	void handleKey(int key, boolean activator);

	void handlePointer(int pressed, int x);

	void update();

	void setActive(boolean active);

	void reset();
}
