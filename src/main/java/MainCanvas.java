/*
 * Provides a full-screen canvas that turns key events into bit masks, hands them to a Screen and
 * drives the frame loop. paint draws the current Screen and queues run through callSerially. run
 * installs any Screen placed in m_crnNext, records the frame time, exits the MIDlet once the
 * Screen stops running, and calls repaint, which brings paint back. keyPressed and keyReleased set
 * bits in the held, released and changed masks. processKeys then maps number keys in actionMask
 * onto direction bits, sends the direction bits as one dx/dy step and sends the remaining bits as
 * key events to m_crnInput.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends FullCanvas implements Runnable
{

    public MainCanvas()
    {
        // Bits 0-3 are the arrow keys. 0x1540 selects bits 6, 8, 10 and 12, which are number keys
        // 2, 4, 6 and 8, and processKeys remaps those onto the arrow bits.
        directionMask = 15;
        actionMask = 0x1540;
        running = true;
        resetState();
		instance = this;
    }

    /**
     * Bits 32 and 64 are two independent pause sources; ~33 and ~65 are written -33 and -65. The
     * screen stays paused while either is set and is resumed, with state back to 1, once both are
     * clear.
     */
    public final void setPaused(boolean paused, boolean alternate)
    {
        if(paused)
        {
            // Only the first pause source to arrive resets state to 2 and pauses the Screen; a
            // second source only adds its own bit.
            if((state & 2) == 0)
            {
                state = 2;
                if(m_crnCurrent != null)
                    m_crnCurrent.setPaused(true);
            }
            state |= alternate ? 64 : 32;
        } else
        if((state & 2) != 0)
        {
            state &= alternate ? -65 : -33;
            if((state & 0x60) == 0)
            {
                state = 1;
                if(m_crnCurrent != null)
                    m_crnCurrent.setPaused(false);
            }
        }
    }

    private final int keyToBit(int type, int key)
    {
        switch(key)
        {
        case -4:
        case -3:
        case -2:
        case -1:
            // arrow keys occupy the lowest four bits
            return 1 << -key - 1;

        default:
            // Number keys take bits 4-13, so 0 maps to 16 and 9 maps to 8192.
            if(key >= KEY_NUM0 && key <= KEY_NUM9)
                return 1 << key - KEY_NUM0 + 4;
            if(key == KEY_STAR)
                return 16384;
            if(key == KEY_POUND)
                return 32768;
            // Game actions from FIRE to GAME_D map to bit type + 8.
            if(type >= FIRE && type <= GAME_D)
                return 1 << type + 8;
            if(key != 21 && key != -6)
            {
                if(key != 22 && key != -7)
                    return 0;
                return 262144;
            }
            return 131072;
        }
    }

    public final void hideNotify()
    {
        if(m_crnCurrent != null)
            m_crnCurrent.hide();
    }

    private final void resetState()
    {
        state = 1;
    }

    public final void pressKey(int key, int type)
    {
        int mask = keyToBit(type, key);
        switch (key) 
        {
            // The two soft keys get their own bits here, replacing the 262144 and 131072 that
            // keyToBit returns for them.
            case -7:
                mask = 2097152;
                break;
            case -6:
                mask = 4194304;
                break;
        }
        
        m_mskPressed |= mask;
        m_mskHeld |= mask;
        m_mskChanged |= mask;
    }

    public final void keyPressed(int key)
    {
        int type = 0;
        try
        {
            // getGameAction rejects invalid key codes. The type then stays 0, and only keyToBit's
            // key-code cases apply.
            type = getGameAction(key);
        }
        catch(IllegalArgumentException e) { }
        pressKey(key, type);
        // Keys are dispatched immediately inside the key event rather than once per frame.
        processKeys();
    }

    public final void releaseKey(int key, int type)
    {
        int mask = keyToBit(type, key);
        switch (key) 
        {
            case -7:
                mask = 2097152;
                break;
            case -6:
                mask = 4194304;
                break;
        }
        m_mskPressed &= ~mask;
        m_mskReleased |= mask;
        m_mskChanged |= mask;
    }

    public final void keyReleased(int key)
    {
        int type = 0;
        try
        {
            type = getGameAction(key);
        }
        catch(IllegalArgumentException e) { }
        releaseKey(key, type);
        processKeys();
    }

    public final synchronized void paint(Graphics graphics)
    {
        if(m_crnCurrent == null)
        {
            Display.getDisplay(Globals.getMidlet()).callSerially(this);
            return;
        }
        running = m_crnCurrent.isRunning();
        m_crnCurrent.paint(graphics);
        Display.getDisplay(Globals.getMidlet()).callSerially(this);
    }

    public final void processKeys()
    {
        int pending = m_mskChanged & actionMask;
        if(pending != 0)
        {
            int bit = 0;
            while(pending != 0) 
            {
                int keyBit;
                if((keyBit = 1 << bit & pending) != 0)
                {
                    // number keys in the action mask also set direction bits
                    int digit = bit - 4;
                    int dirBits = 0;
                    // Digit 2 gives bit 0 and digit 8 gives bit 1. Digit 4 gives 1 << (2 + 3 % 3 /
                    // 2), which is bit 2, and digit 6 gives bit 3. These are the same bits the
                    // arrow keys use.
                    if(digit != 2 && digit != 8)
                        dirBits = 0 | 1 << 2 + ((digit - 1) % 3) / 2;
                    if(digit != 4 && digit != 6)
                        dirBits |= 1 << (digit - 1) / 6;
                    int held = keyBit & m_mskHeld;
                    int released = keyBit & m_mskReleased;
                    if(held != 0)
                    {
                        m_mskHeld |= dirBits;
                        m_mskHeld &= ~keyBit;
                    } else
                    {
                        m_mskReleased |= dirBits;
                        m_mskReleased &= ~keyBit;
                    }
                    // When a press and its release are both pending, only the held side is handled
                    // now. The changed bit stays set so that the next call reports the release.
                    int cleared = ~(held & released) & keyBit;
                    m_mskChanged |= dirBits;
                    m_mskChanged &= ~cleared;
                    pending &= ~keyBit;
                }
                bit++;
            }
        }
        if((pending = m_mskChanged & directionMask) != 0)
        {
            int heldDirs = m_mskHeld & directionMask;
            int releasedDirs = m_mskReleased & directionMask;
            // Each axis uses two bits: 1 gives -1, 2 gives +1, and 0 or 3 (both pressed) give 0.
            // For example, holding digit 6 sets bit 3, so horizontalBits is 2 and dx is 1.
            int horizontalBits = heldDirs >> 2 & 3;
            int verticalBits = heldDirs & 3;
            int dx = horizontalBits % 3 == 0 ? 0 : 2 * horizontalBits - 3;
            int dy = verticalBits % 3 == 0 ? 0 : 2 * verticalBits - 3;
            int cleared = ~(heldDirs & releasedDirs) & directionMask;
            // Only held directions are passed, so releasing every direction reports (0, 0).
            m_crnInput.handleDirection(dx, dy);
            // Held directions are cleared after each report, so a direction is reported once per
            // press event.
            m_mskHeld &= ~directionMask;
            m_mskReleased &= ~cleared;
            m_mskChanged &= ~cleared;
        }
        int heldOther = m_mskHeld & ~(directionMask | actionMask);
        int releasedOther = m_mskReleased & ~(directionMask | actionMask);
        for(int bit = 0; bit < 32; bit++)
        {
            // Stops as soon as no changed non-direction, non-action bits remain, skipping the rest
            // of the 32 bits.
            if(((pending = m_mskChanged & ~(directionMask | actionMask)) == 0))
                return;
            int keyBit = 1 << bit;
            if((heldOther & keyBit) != 0)
            {
                // A press is delivered before a release of the same key that is pending in the
                // same pass.
                m_crnInput.handleKey(keyBit, true);
                m_mskHeld &= ~keyBit;
            }
            if((releasedOther & keyBit) != 0)
            {
                m_crnInput.handleKey(keyBit, false);
                m_mskReleased &= ~keyBit;
            }
            m_mskChanged &= ~keyBit;
        }

    }

    public final void run()
    {

        if(m_crnCurrent != m_crnNext)
        {

            // Clearing the old Screen before gc lets it be collected before the new one takes
            // over.
            m_crnCurrent = null;
            System.gc();
            m_crnCurrent = m_crnNext;
            m_crnInput = m_crnCurrent;

        }
        m_sTimeLastFrame = System.currentTimeMillis();
        // running is copied from the Screen in paint, so the exit follows the paint in which the
        // Screen stopped.
        if(!running)
        {
            state = 3;
            Globals.getMidlet().notifyDestroyed();
        }
        repaint();
    }

    public final void showNotify()
    {
        if(m_crnCurrent != null)
            m_crnCurrent.show();
    }

	public static MainCanvas instance;
	public static long m_sTimeLastFrame = 0;

	public boolean running;
    public Screen m_crnNext;
    private Screen m_crnCurrent;
    public Screen m_crnInput;
    private int m_mskPressed;
    private int m_mskReleased;
    private int m_mskChanged;
    private int m_mskHeld;
    private int state = 0;
    public int directionMask;
    public int actionMask;
}
