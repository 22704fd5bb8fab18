/*
 * Keeps a named, scaled list of sprite frames. addFrame loads a whole texture through TextureCache
 * and wraps it as one frame. releaseFrames gives back one texture reference per frame and then
 * empties the list.
 */
package app.texture;

import org.kd.types.Point;
import org.kd.types.Rect2;

import java.util.ArrayList;

public class SpriteSheet
{

    ArrayList frames;
    private float scale = 0.0F;
    private String name;


    protected SpriteSheet(String sheetName)
    {
        this.name = sheetName;
        this.frames = new ArrayList();
    }


    public void addFrame(String spriteFrameName)
    {
        Texture aTexture = TextureCache.getInstance().loadTexture(spriteFrameName);
        // The frame spans the whole texture, from the origin to the texture's size.
        Rect2 frameSize = Rect2.make(0, 0, 0, 0);
        frameSize.size = aTexture.getSize();
        Point offset = Point.zero();
        SpriteFrame frame = new SpriteFrame(aTexture, frameSize, offset);
        this.frames.add(frame);
    }


    public void releaseFrames()
    {
        for (int i = 0; i < this.frames.size(); i++)
        {
            SpriteFrame frame = (SpriteFrame) this.frames.get(i);
            Texture.releaseTexture(frame.texture);
            frame.texture = null;
        }
        this.frames.clear();
    }


    protected SpriteSheet(String spriteSheetName, float scale, ArrayList spriteFrames)
    {
        this.scale = scale;
        this.name = spriteSheetName;

        frames = new ArrayList();
        if (spriteFrames != null)
        {
            // Copies the given frames into a new list, so later changes to the caller's list do
            // not affect the sheet; a null list gives an empty sheet.
            frames.addAll(spriteFrames);
        }
    }


    public static SpriteSheet create(String sheetName)
    {
        SpriteSheet spriteSheet = new SpriteSheet(sheetName);
        return spriteSheet;
    }


    public static SpriteSheet createWithFrames(String frameSheetName, float dScale, ArrayList spriteFrameArray)
    {
        SpriteSheet spriteSheet = new SpriteSheet(frameSheetName, dScale, spriteFrameArray);
        return spriteSheet;
    }


    public float getScale()
    {
        return this.scale;
    }


    /**
     * Returns the live internal list, so a caller that modifies it changes the sheet.
     */
    public ArrayList getFrames()
    {
        return this.frames;
    }


    public String getName()
    {
        return this.name;
    }
}
