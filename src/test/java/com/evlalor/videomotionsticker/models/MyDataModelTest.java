/*
 * Sets the default locale to Arabic and checks the twelfth comic sticker's path still reads
 * comic12 in Latin digits. The finally block restores the locale so later tests keep theirs.
 */
package com.evlalor.videomotionsticker.models;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class MyDataModelTest {

    @Test
    public void stickerPathsKeepLatinDigitsInAnArabicLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            assertEquals("sticker/comic/comic12.gif", MyDataModel.getComicSticker(null).get(11).getPath());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
