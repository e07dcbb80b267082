/*
 * Application-wide holder that passes bitmaps, the chosen shape index and the effect mode between
 * screens.
 */
package zalnetec.pipphotoeffect.activity;

import android.app.Application;
import android.graphics.Bitmap;

public class MyApp extends Application {

	public Bitmap	selectedBitmap	= null;
	public Bitmap	resultBitmap	= null;
	public Bitmap	previewBitmap	= null;
	public int		shapeIndex		= 0;
	public boolean	blurMode		= true;
}
