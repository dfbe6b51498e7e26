/*
 * Paints one rectangle in a stored color, either filled or outlined, using a Rect it shares with
 * the caller; set overwrites that Rect in place so the same instance can draw again elsewhere.
 */
import javax.microedition.lcdui.Graphics;

public final class ColoredRect {

	private int color;
	private boolean filled;
	public Rect bounds;

	public ColoredRect(Rect source, int color, boolean filled) {
		this.color = color;
		this.bounds = source;
		this.filled = filled;
	}

	public final void paint(Graphics g) {
		g.setColor(this.color);
		if (this.filled) {
			g.fillRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
		} else {
			g.drawRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
		}
	}

	/**
	 * This copies the fields into the held bounds rather than replacing it, so the Rect given to
	 * the constructor changes too.
	 */
	public final void set(Rect rect, int color, boolean filled) {
		this.color = color;
		this.bounds.x = rect.x;
		this.bounds.y = rect.y;
		this.bounds.width = rect.width;
		this.bounds.height = rect.height;
		this.filled = filled;
	}
}
