/*
 * Shows a text field and a grid of the ColorItem swatches, with the first swatch picked on entry;
 * tapping a cell changes the picked colour through selectColor. Done rejects text that is blank
 * after trimming. Otherwise it draws the text with drawText, writes it as a PNG in the cache
 * directory and returns RESULT_OK with that path. The cancel button and the back key both go
 * through cancel, so the caller always receives a result intent.
 */
package zalnetec.pipphotoeffect.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import zalnetec.pipphotoeffect.adapter.ColorAdapter;
import zalnetec.pipphotoeffect.model.ColorItem;
import zalnetec.pipphotoeffect.pip.photoblur.colorsplash.photoeffect.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user type a text and pick its colour, then hands the editors the text drawn on a
 * transparent PNG (extras isSave and ImagePath).
 */
public class TextAddDialogActivity extends Activity implements View.OnClickListener {

    /**
     * The size in pixels given to Paint.setTextSize; together with the font metrics it decides the
     * height of the output bitmap.
     */
    private static final float TEXT_SIZE = 96f;

    EditText textField;
    ColorAdapter colorAdapter;
    /**
     * Set only by selectColor and read by drawText, so it always holds the colour of the last
     * selected swatch.
     */
    int textColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_add);

        textField = (EditText) findViewById(R.id.edt_text);
        colorAdapter = new ColorAdapter(this);
        colorAdapter.setItems(ColorItem.swatches());
        // Picks the first swatch before any tap, so textColor has a value even if the user never
        // touches the grid.
        selectColor(0);

        GridView colorGrid = (GridView) findViewById(R.id.grid_colors);
        colorGrid.setAdapter(colorAdapter);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectColor(position);
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    private void selectColor(int position) {
        colorAdapter.setSelected(position);
        // Reads the colour from the adapter's item at the same position, which keeps the
        // highlighted cell and the drawn colour in step.
        textColor = colorAdapter.getColorItem(position).getColor();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {
            String text = textField.getText().toString();
            // Whitespace-only text counts as empty; the early return leaves the activity open
            // without setting a result.
            if (text.trim().length() == 0) {
                Toast.makeText(this, R.string.empty_text, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                File file = new File(getCacheDir(), "text_" + System.currentTimeMillis() + ".png");
                FileOutputStream out = new FileOutputStream(file);
                try {
                    // PNG keeps the alpha channel, so the area around the glyphs stays
                    // transparent. The quality argument has no effect for this lossless format.
                    drawText(text).compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
                // The editors read isSave to tell a finished text from a cancel, and ImagePath to
                // load the file.
                setResult(RESULT_OK, new Intent().putExtra("isSave", true).putExtra("ImagePath", file.getAbsolutePath()));
                finish();
            } catch (IOException e) {
                // On a write error, no result is set and the activity stays open, so the user can
                // try again.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reached by btn_cancel, the only other view wired to this listener.
            cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Routed through cancel instead of the default back handling, so a result intent is set
        // before finishing.
        cancel();
    }

    /**
     * The editors read the result intent without a null check, so a cancel still sends one.
     */
    private void cancel() {
        setResult(RESULT_CANCELED, new Intent().putExtra("isSave", false));
        finish();
    }

    /**
     * The text in the picked colour on a transparent bitmap just large enough for it.
     */
    private Bitmap drawText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);
        paint.setColor(textColor);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The width is the measured advance rounded up, for example 250.3 becomes 251.
        int width = (int) Math.ceil(paint.measureText(text));
        // Ascent is negative, so descent minus ascent is the full line height; for example, ascent
        // -89 and descent 23 give 112.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawing on a baseline at -ascent puts the top of the tallest glyph at y 0 and leaves
        // room for descenders at the bottom. With ascent -89, the baseline is at y 89.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
