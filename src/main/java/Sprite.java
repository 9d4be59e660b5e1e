import java.util.Hashtable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A sprite of the placeholder art: frame boxes and animations read from /sprites.txt, and the
 * animation state of each slot. A frame is drawn as the outline of its box; sprite 5 is the font.
 */
public class Sprite
{
    /**
     * Animation slots per sprite; slot numbers must stay below 40.
     */
    static final int SLOTS = 40;

    int[] defaultBox = { -4, -4, 8, 8 };
    Hashtable frames = new Hashtable();
    Hashtable animations = new Hashtable();
    int color;
    int variant;

    int[] animation = new int[SLOTS];
    int[] step = new int[SLOTS];
    boolean[] looping = new boolean[SLOTS];
    boolean[] done = new boolean[SLOTS];
    /** Ticks spent in the current frame of each slot; 0 right after a frame change. */
    public int[] frameTimers = new int[SLOTS];

    Sprite(int index)
    {
        // Each channel ends in 0x40..0xff, so no sprite's outline is black on the black screen.
        color = 0x404040 | (index * 0x9e3779b1 & 0xbfbfbf);
    }

    /** Reads the sprite data: "sprite N x y w h", "frame F x y w h", "anim A frame ticks ...". */
    static Sprite[] load(String name, int count)
    {
        Sprite[] sprites = new Sprite[count];
        // Every index gets a sprite, so one the file never names still draws its default box.
        for(int index = 0; index < count; index++)
            sprites[index] = new Sprite(index);
        Sprite sprite = null;
        String[] lines = GameState.readLines(name);
        for(int index = 0; index < lines.length; index++)
        {
            String line = lines[index];
            int space = line.indexOf(' ');
            if(line.startsWith("#") || space < 0)
                continue;
            String word = line.substring(0, space);
            int[] values = GameState.numbers(line.substring(space + 1));
            if(word.equals("sprite"))
            {
                // The frame and anim lines that follow apply to this sprite; a box is taken only
                // with all four values.
                sprite = sprites[values[0]];
                if(values.length == 5)
                    sprite.defaultBox = new int[] { values[1], values[2], values[3], values[4] };
            } else if(word.equals("frame"))
            {
                sprite.frames.put(new Integer(values[0]), new int[] { values[1], values[2], values[3], values[4] });
            } else if(word.equals("anim"))
            {
                int[] frames = new int[values.length - 1];
                System.arraycopy(values, 1, frames, 0, frames.length);
                // The values after the id are frame and tick pairs.
                sprite.animations.put(new Integer(values[0]), frames);
            }
        }
        return sprites;
    }

    int[] box(int frame)
    {
        int[] box = (int[])frames.get(new Integer(frame));
        // Unknown frames use the default box, 8x8 centred on the point.
        return box != null ? box : defaultBox;
    }

    /** Frame ids and their ticks, in pairs. */
    int[] sequence(int anim)
    {
        int[] sequence = (int[])animations.get(new Integer(anim));
        if(sequence == null)
            animations.put(new Integer(anim), sequence = new int[] { anim, 4 });
        return sequence;
    }

    public void setAnimation(int slot, int anim, boolean loop)
    {
        animation[slot] = anim;
        looping[slot] = loop;
        // Always restarts, even when the animation is already set.
        resetAnimation(slot);
    }

    public int getAnimation(int slot)
    {
        return animation[slot];
    }

    public boolean isAnimationDone(int slot)
    {
        return done[slot];
    }

    public void resetAnimation(int slot)
    {
        step[slot] = 0;
        frameTimers[slot] = 0;
        done[slot] = false;
    }

    /** One tick of the slot's animation. */
    public void advanceFrame(int slot)
    {
        if(done[slot])
            return;
        int[] sequence = sequence(animation[slot]);
        // Each frame holds for its ticks: with { 3, 2, 5, 1 }, frame 3 shows two ticks and frame 5
        // one. A tick count of 1 or less changes every tick.
        if(++frameTimers[slot] < sequence[step[slot] * 2 + 1])
            return;
        frameTimers[slot] = 0;
        // At the last pair a loop goes back to the start; a one-shot animation stays on its last
        // frame and is done.
        if(step[slot] * 2 + 2 < sequence.length)
            step[slot]++;
        else if(looping[slot])
            step[slot] = 0;
        else
            done[slot] = true;
    }

    public int getFrame(int slot)
    {
        int[] sequence = sequence(animation[slot]);
        // Clamped so a step past the end shows the last frame.
        return sequence[Math.min(step[slot] * 2, sequence.length - 2)];
    }

    public void drawAnimated(Graphics g, int slot, int x, int y, int flip, int unused, int unused2)
    {
        drawFrame(g, getFrame(slot), x, y, flip, unused, unused2);
    }

    /** The outline of the frame's box, placed relative to (x, y); flip bit 0 mirrors x, bit 1 mirrors y. */
    public void drawFrame(Graphics g, int frame, int x, int y, int flip, int unused, int unused2)
    {
        int[] box = box(frame);
        // An empty box draws nothing.
        if(box[2] <= 0 || box[3] <= 0)
            return;
        // Mirroring flips the box about the point: (0, -8, 6, 8) with bit 0 starts at x - 6.
        int left = (flip & 1) != 0 ? -box[0] - box[2] : box[0];
        int top = (flip & 2) != 0 ? -box[1] - box[3] : box[1];
        g.setColor(variant == 0 ? color : color ^ 0x606060);
        // drawRect spans width + 1 pixels, hence the - 1.
        g.drawRect(x + left, y + top, box[2] - 1, box[3] - 1);
    }

    public int getFrameX(int frame)
    {
        return box(frame)[0];
    }

    public int getFrameY(int frame)
    {
        return box(frame)[1];
    }

    public int getFrameWidth(int frame)
    {
        return box(frame)[2];
    }

    public int getFrameHeight(int frame)
    {
        return box(frame)[3];
    }

    /** Text in the device font, placed by a Graphics anchor (VCENTER allowed), white on a dark shadow. */
    public void drawText(Graphics g, String text, int x, int y, int anchor, int unused, Object unused2)
    {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        // Graphics.drawString rejects VCENTER, so every anchor is turned into a top-left point
        // here.
        if((anchor & Graphics.HCENTER) != 0)
            x -= font.stringWidth(text) / 2;
        else if((anchor & Graphics.RIGHT) != 0)
            x -= font.stringWidth(text);
        if((anchor & Graphics.VCENTER) != 0)
            y -= font.getHeight() / 2;
        else if((anchor & Graphics.BOTTOM) != 0)
            y -= font.getHeight();
        else if((anchor & Graphics.BASELINE) != 0)
            y -= font.getBaselinePosition();
        g.setColor(0x000000);
        // The shadow sits one pixel down and right, under the white text.
        g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Selects the art variant (sprite 44's scenery): variant 1 draws in the other palette. */
    public void setVariant(int variant)
    {
        this.variant = variant;
    }
}
