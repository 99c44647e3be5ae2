package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the image file named by the "path" extra, full screen.
 */
public class ImageBlobActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView imageView = new ImageView(this);
        // A missing or unreadable file decodes to null and leaves the view empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
        setContentView(imageView);
    }
}
