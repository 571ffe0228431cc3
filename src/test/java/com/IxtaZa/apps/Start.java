/*
 * Launches Audio43928, prints each row title from the list, and saves a PNG of the whole window.
 */
package com.IxtaZa.apps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (mvn -B test -Dtest=Start): launches Audio43928 as the launcher
 * intent does, prints the rows the list shows and writes target/audio43928.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host host = new Host();
        Audio43928 activity = host.launch();
        // The rows are read only once the adapter reports any, so the printout is never empty on a
        // slow load.
        host.until(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() > 0);
        ListView list = activity.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println(((AudioItem) list.getItemAtPosition(i)).getTitle());
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/audio43928.png")) {
            // PNG is lossless, so Android ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
