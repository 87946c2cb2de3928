// Stand-in for the sticker view library (com.zero.magicshow.stickers, not served here): d_2 is an obfuscated helper
// that makes stickers and adds them to a StickerView: a() a drawable sticker from a raw image (reported to the callback),
// b() and c() a text sticker in a colour (c() also in a typeface).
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

public class d_2 {

    public static void a(StickerView stickerView, int rawResId, Function1<DrawableSticker, Unit> callback) {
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
        stickerView.a(sticker);
        callback.invoke(sticker);
    }

    public static void b(StickerView stickerView, String text, int color) {
        c(stickerView, text, color, null);
    }

    public static void c(StickerView stickerView, String text, int color, Typeface typeface) {
        e_2 sticker = new e_2(stickerView.getContext(), text);
        sticker.I(color);
        sticker.J(typeface);
        sticker.E();
        stickerView.a(sticker);
    }
}
