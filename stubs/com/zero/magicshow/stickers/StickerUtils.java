// Stand-in for the sticker view library (com.zero.magicshow.stickers, not served here): StickerUtils makes stickers
// and adds them to a StickerView: addDrawableSticker() a drawable sticker from a raw image (reported to the callback),
// addTextSticker() a text sticker in a colour (and, with four arguments, in a typeface).
package com.zero.magicshow.stickers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class StickerUtils {

    public static void addDrawableSticker(StickerView stickerView, int rawResId, Function1<DrawableSticker, Unit> callback) {
        Resources resources = stickerView.getResources();
        Bitmap bitmap;
        try (InputStream in = resources.openRawResource(rawResId)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w("StickerView", "cannot read raw resource " + rawResId, e);
            return;
        }
        if (bitmap == null) {
            return;
        }
        DrawableSticker sticker = new DrawableSticker(new BitmapDrawable(resources, bitmap));
        stickerView.addSticker(sticker);
        callback.invoke(sticker);
    }

    public static void addTextSticker(StickerView stickerView, String text, int color) {
        addTextSticker(stickerView, text, color, null);
    }

    public static void addTextSticker(StickerView stickerView, String text, int color, Typeface typeface) {
        TextSticker sticker = new TextSticker(stickerView.getContext(), text);
        sticker.setTextColor(color);
        sticker.setTypeface(typeface);
        sticker.resizeText();
        stickerView.addSticker(sticker);
    }
}
