/*
 * Base for menu screens that combine an optional title bar, an optional page strip and a message
 * box with a subclass-drawn body, plus a help overlay that, while set, replaces all drawing and
 * input. The constructor builds the parts through init, placing each at a fixed y reduced by a
 * Globals shift value. render and consumeKey then route painting and keys, and subclasses supply
 * paintBody, handleKey and update.
 */
import javax.microedition.lcdui.Graphics;

public abstract class MenuPanel extends TextPanel {
    public MessageBox messageBox;
    public TitleBar   titleBar;
    public PageStrip menu;
    public HelpScreen overlay;

    public abstract void paintBody(Graphics g);
    public abstract boolean handleKey(byte key);
    public abstract void update();
    /**
     * Parts are painted in order title, menu, message box, then the subclass body, so the body is
     * drawn over them.
     */
    public final void render(Graphics g) {
        if (overlay == null) {
            if (titleBar != null)
                titleBar.paint(g);
            if (menu != null)
                menu.paint(g);
            messageBox.paint(g);
            paintBody(g);
        } else {
            overlay.drawHelp(g);
        }
    }

    public final short saveSelection() {
        // Returns 0 when there is no page strip.
        if (menu == null) return 0;
        return menu.selectedIndex;
    }

    private void init(Sprite[] pages, byte pageCount, char[] title, char[] messageTitle, char[] body) {
        overlay = null;
        if (title != null)
            titleBar = new TitleBar(title, (short)(16 - Globals.panelTitleShift));
        if (pages != null)
            menu = new PageStrip(pages, pageCount, (short)(32 - Globals.panelMenuShift));
        // Always created, which lets render, consumeKey, setTitle and setBody use messageBox
        // without a null check.
        messageBox = new MessageBox(messageTitle, body, (short)(75 - Globals.panelMessageShift), (short)(60 - Globals.panelMessageInset));
    }

    public MenuPanel(Sprite[] pages, byte pageCount, char[] title, char[] messageTitle, char[] body) {
        init(pages, pageCount, title, messageTitle, body);
    }

    /**
     * While an overlay is open, keys go only to it and consumeKey returns false. Otherwise the menu,
     * then the message box, then the subclass see the key. The message box result is discarded.
     */
    public final boolean consumeKey(byte key) {
        if (overlay != null) {
            boolean dismissed = overlay.handleInput(key);
            if (dismissed)
                overlay = null;
            return false;
        }
        if (menu != null)
            menu.move(key);
        messageBox.handleKey(key);
        return handleKey(key);
    }

    /**
     * Requires a page strip. update runs afterwards so the subclass can react to the new index.
     */
    public final void setSelectedIndex(short value) {
        menu.selectedIndex = value;
        update();
    }

    public final void setTitle(char[] value) {
        messageBox.setTitle(value);
    }

    public final void setBody(char[] value) {
        messageBox.setBody(value);
    }
}
