package com.pelvilor.manythingviewer;

import android.content.res.Resources;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The resource package that the build links: ids that the code writes as numbers, and the fonts it loads. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void numericIdsKeepTheirValues() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // the drawable:// icons of the device classes
        for (int id : new int[] {2131230814, 2131230913, 2131231023, 2131231033, 2131231468, 2131231587}) {
            assertEquals("drawable", resources.getResourceTypeName(id));
            assertNotNull(resources.getDrawable(id, null));
        }
        assertEquals("Theme.PlayCore.Transparent",
                resources.getResourceEntryName(com.google.android.play.core.client.R.style.Theme_PlayCore_Transparent));
    }

    @Test
    public void fontsLoadFromAssets() {
        for (String font : new String[] {"fonts/GT-Walsheim/GT-Walsheim-Regular.otf", "fonts/GT-Walsheim/GT-Walsheim-Bold.otf",
                "fonts/MuseoSans100/MuseoSans100.otf", "fonts/MuseoSans300/MuseoSans300.otf",
                "fonts/MuseoSans500/MuseoSans500.otf", "fonts/DroidSans/DroidSans.ttf"}) {
            assertNotNull(font, Typeface.createFromAsset(RuntimeEnvironment.getApplication().getAssets(), font));
        }
    }
}
