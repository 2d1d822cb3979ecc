/*
 * Builds fixed lists of asset paths for title images and stickers, numbering entries from 1 and
 * padding each number through the shared formatter so it matches names like title01.png. Each
 * getter creates a new list on every call, and the sticker getters pair a full-size path with a
 * thumbnail path that shares the same category and number.
 */
package com.evlalor.videomotionsticker.models;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyDataModel {

    private static final int NUMBER_FITNESS = 1;
    /**
     * Number of title images, so the titles list runs from title01 to title03.
     */
    private static final int NUMBER_TITLE = 3;
    /**
     * Pads to at least two digits: 1 gives "01", 15 gives "15", and 100 would give "100". The
     * digits are Latin in every locale, as in the asset file names.
     */
    public static DecimalFormat formatter = new DecimalFormat("00", DecimalFormatSymbols.getInstance(Locale.US));


    /**
     * Adds 1 to the loop index so numbering starts at 01: with NUMBER_TITLE at 3 the list is
     * titles/title01.png, titles/title02.png, titles/title03.png.
     */
    public static List<String> getTitleSticker(Context context) {
        List<String> listSticker = new ArrayList<>();
        for (int i = 0; i < NUMBER_TITLE; i++) {
            String aFormatted = formatter.format(i + 1);
            listSticker.add("titles/title" + aFormatted + ".png");
        }
        return listSticker;
    }

    public static List<StickerModel> getCartoonSticker(Context context) {
        List<StickerModel> listSticker = new ArrayList<>();
        // Yields cartoon01 to cartoon15. The path and the thumbnail use the same number, so both
        // asset folders need a file for each number.
        for (int i = 0; i < 15; i++) {
            String aFormatted = formatter.format(i+1);
            StickerModel stickerModel = new StickerModel();
            stickerModel.setPath("sticker/cartoon/cartoon" + aFormatted + ".gif");
            stickerModel.setThumb("sticker_thumb/cartoon/cartoon" + aFormatted + ".gif");
            listSticker.add(stickerModel);
        }
        return listSticker;
    }

    public static List<StickerModel> getComicSticker(Context context) {
        List<StickerModel> listSticker = new ArrayList<>();
        // Yields comic01 to comic21, with the same path and thumbnail pairing as the cartoon list.
        for (int i = 0; i < 21; i++) {
            String aFormatted = formatter.format(i+1);
            StickerModel stickerModel = new StickerModel();
            stickerModel.setPath("sticker/comic/comic" + aFormatted + ".gif");
            stickerModel.setThumb("sticker_thumb/comic/comic" + aFormatted + ".gif");
            listSticker.add(stickerModel);
        }
        return listSticker;
    }

    public static List<StickerModel> getSensationSticker(Context context) {
        List<StickerModel> listSticker = new ArrayList<>();
        // Yields sensation01 to sensation23.
        for (int i = 0; i < 23; i++) {
            String aFormatted = formatter.format(i+1);
            StickerModel stickerModel = new StickerModel();
            stickerModel.setPath("sticker/sensation/sensation" + aFormatted + ".gif");
            stickerModel.setThumb("sticker_thumb/sensation/sensation" + aFormatted + ".gif");
            listSticker.add(stickerModel);
        }
        return listSticker;
    }
}
