/*
 * Keeps one Texture per name so that repeated loads share a bitmap. New textures are built by
 * reading .sdt files from the save folder, from a language-specific or default images folder, or
 * from the app's assets. loadTexture returns a cached texture after adding a reference, or builds
 * one and caches it unless its name starts with SCREEN or thumbIcon. Texture.releaseTexture calls
 * back into removeTexture when a count runs out, and clearAll releases one reference on every
 * entry. Only creating the single instance takes a lock; calls that touch the map do not.
 */
package app.texture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.paths.StoragePaths;

import com.cynerex.steinsgate.gameclass.GlobalMacro;

import org.kd.base.GameRenderer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class TextureCache
{
    private static TextureCache instance = null;
    /**
     * Maps each name exactly as it was passed to loadTexture or cacheBitmap, without trimming, to
     * its Texture.
     */
    private HashMap textures;

    private TextureCache()
    {
        synchronized (TextureCache.class)
        {
            textures = new HashMap(15);
        }
    }

    public void removeTexture(Texture texture)
    {
        // Removes the first entry whose value equals this texture, so a texture stored under
        // several names loses only one of them.
        this.textures.values().remove(texture);
    }

    public static TextureCache getInstance()
    {
        // Locking on the class makes the lazy creation happen only once, even when threads race on
        // the first call.
        synchronized (TextureCache.class)
        {
            if (instance == null)
            {
                instance = new TextureCache();
            }
            return instance;
        }
    }

    public Texture loadTexture(String textureName)
    {
        // A hit returns the same object with one more reference added, and the caller must later
        // release that reference.
        Texture texture = (Texture) this.textures.get(textureName);
        if (texture == null)
        {
            String str3;
            Bitmap bitmap = null;
            texture = new Texture();
            // These names are only ever read from savePath.
            boolean savePathOnly = textureName.trim().equalsIgnoreCase("SCREEN") || textureName.trim().startsWith("thumbIcon");
            try
            {
                // The save folder is checked first for every name, using the trimmed name with its
                // case kept.
                String path = StoragePaths.savePath + textureName.trim() + ".sdt";
                File file = new File(path);
                if (file.exists())
                {
                    long length = file.length();
                    FileInputStream inputStream = new FileInputStream(path);
                    DataInputStream data_inputstr = new DataInputStream(new BufferedInputStream(inputStream));
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    byte[] bytes = new byte[1024];
                    boolean xor_once = true;
                    try
                    {
                    while (true)
                    {
                        // Reads the whole file into memory in 1024-byte chunks before decoding it.
                        int bytesRead = data_inputstr.read(bytes);
                        if (bytesRead <= 0)
                        {
                            break;
                        }
                        // The first 100 bytes of the file are masked with 0x64.
                        if (xor_once)
                        {
                            // Only the first chunk read is changed, and only its first 100
                            // positions; all later chunks are written unchanged.
                            for (int i = 0; i < 100; i++)
                            {
                                bytes[i] ^= 0x64;
                            }
                            xor_once = false;
                        }
                        byteStream.write(bytes, 0, bytesRead);
                    }
                    bitmap = BitmapFactory.decodeByteArray(byteStream.toByteArray(), 0, (int) length);
                    }
                    finally
                    {
                    byteStream.close();
                    data_inputstr.close();
                    inputStream.close();
                    }
                }
                else
                {
                    // If the file is absent, such a texture gets no bitmap.
                    if (savePathOnly)
                    {

                    }
                    else
                    {
                        // The language folder name is appended directly after "images" with no
                        // separator; an empty name selects the plain images folder.
                        String langFolderName = GlobalMacro.getLangFolderName();

                        // Fall back to the default image folder when the localized file is missing.
                        if (langFolderName.equals(""))
                        {
                            str3 = langFolderName;
                        }
                        else
                        {
                            // Files under the images folders are looked up by the trimmed,
                            // lower-cased name.
                            file = new File(StoragePaths.rootPath + "images" + langFolderName + "/" + textureName.toLowerCase().trim() + ".sdt");
                            if (!file.exists())
                            {
                                str3 = "";

                            }
                            else
                            {
                                str3 = langFolderName;
                            }
                        }
                        path = StoragePaths.rootPath + "images" + str3 + "/" + textureName.toLowerCase().trim() + ".sdt";
                        file = new File(path);
                        if (file.exists())
                        {
                            long length = file.length();
                            FileInputStream inputStream = new FileInputStream(path);
                            DataInputStream data_inputstr = new DataInputStream(new BufferedInputStream(inputStream));
                            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                            byte[] bytes = new byte[1024];
                            boolean xor_once = true;
                            try
                            {
                            while (true)
                            {
                                int bytesRead = data_inputstr.read(bytes);
                                if (bytesRead <= 0)
                                {
                                    break;
                                }
                                if (xor_once)
                                {
                                    for (int i = 0; i < 100; i++)
                                    {
                                        bytes[i] ^= 0x64;
                                    }
                                    xor_once = false;
                                }
                                byteStream.write(bytes, 0, bytesRead);
                            }
                            bitmap = BitmapFactory.decodeByteArray(byteStream.toByteArray(), 0, (int) length);
                            }
                            finally
                            {
                            byteStream.close();
                            data_inputstr.close();
                            inputStream.close();
                            }
                        }
                        else
                        {
                            // The asset is looked up by the trimmed name with its case kept, and
                            // it is decoded straight from the stream without the XOR step applied
                            // to files.
                            InputStream input = GameRenderer.activity.getAssets().open(textureName.trim() + ".sdt");
                            DataInputStream data_inputstr = new DataInputStream(new BufferedInputStream(input));
                            bitmap = BitmapFactory.decodeStream(data_inputstr);
                            data_inputstr.close();
                            input.close();
                        }
                    }
                }
                // If decoding returned null, no reference is added, so the texture keeps a count
                // of 0.
                if (bitmap != null)
                {
                    texture.setBitmap(bitmap);
                }
            }
            catch (IOException e)
            {
                // An IOException, such as a missing asset, is printed and swallowed, so the caller
                // gets a texture with no bitmap rather than an exception.
                e.printStackTrace();
            }
            // Names starting with SCREEN or thumbIcon, and names only read from savePath, are never
            // cached, so each load builds a new texture.
            if (!textureName.startsWith("SCREEN") && !savePathOnly)
            {
                // The untrimmed name is the key, so " hero" and "hero" are cached separately even
                // though both load the same file.
                this.textures.put(textureName, texture);
            }
        }
        else
        {
            texture.retain();
        }
        return texture;
    }

    public Texture cacheBitmap(Bitmap bitmap, String textureName)
    {
        // With a name, an existing cached texture wins: its count goes up and the bitmap argument
        // is ignored.
        if (textureName != null)
        {
            Texture tex = (Texture) this.textures.get(textureName);
            if (tex != null)
            {
                tex.retain();
                return tex;
            }
        }
        if (bitmap != null)
        {
            Texture t = new Texture();
            t.setBitmap(bitmap);
            // A null name, as passed by Texture.fromBitmap, or a name starting with SCREEN or
            // thumbIcon gives a new texture that is never cached.
            if (!(textureName == null || textureName.startsWith("SCREEN") || textureName.startsWith("thumbIcon")))
            {
                this.textures.put(textureName, t);
            }
            return t;
        }
        // Null is returned only when no cached texture matched and no bitmap was given.
        return null;
    }


    public static void clearAll()
    {
        if (instance != null)
        {
            TextureCache cache = instance;
            // Copies the values first because releaseReference can call removeTexture, which would
            // change the map in the middle of iteration.
            Object[] oss = cache.textures.values().toArray();
            // Each cached texture loses one reference, whatever its count; textures still above 0
            // afterwards keep their bitmaps.
            for (Object o : oss)
            {
                ((Texture) o).releaseReference();
            }
            // Clears whatever remains, including textures whose count stayed above 0, so later
            // loads build fresh ones.
            cache.textures.clear();
        }
    }
}
