/*
 * Reads the finished bitmap held by the application object, shows it, and saves it right away in
 * onCreate as a JPEG at quality 95 in the directory CreationsActivity.getSaveDirectory returns.
 * Each time the activity is created, a new file is written. The share button sends that same file
 * through a chooser as image/jpeg. The other button opens the creations list, so what was just
 * saved can be found there.
 */
package zalnetec.pipphotoeffect.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import zalnetec.pipphotoeffect.pip.photoblur.colorsplash.photoeffect.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the finished picture, saves it as a JPEG in the folder My creations lists, and shares it.
 */
public class SaveShareActivity extends Activity implements View.OnClickListener {

    File savedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_share);

        Bitmap result = ((MyApp) getApplication()).resultBitmap;
        ((ImageView) findViewById(R.id.img_result)).setImageBitmap(result);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_my_creations).setOnClickListener(this);

        // The name comes from the current time in milliseconds, so saves made at different moments
        // get different files, for example IMG_1700000000000.jpg.
        savedFile = new File(CreationsActivity.getSaveDirectory(this), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(savedFile);
            try {
                result.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                // Closing in finally releases the file even if compress fails partway through.
                out.close();
            }
        } catch (IOException e) {
            // If writing fails, the error is only shown as a toast and the activity stays open;
            // savedFile keeps pointing at the same path.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            // Shares the path chosen in onCreate, whether or not the write there succeeded.
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(savedFile));
            share.setType("image/jpeg");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "send"));
        } else if (v.getId() == R.id.btn_my_creations) {
            startActivity(new Intent(this, CreationsActivity.class));
        }
    }
}
