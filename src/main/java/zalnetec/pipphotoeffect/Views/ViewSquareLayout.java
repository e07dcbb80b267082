/*
 * A RelativeLayout that measures itself and its children as a square whose side is the width it is
 * offered; the height it is offered is ignored.
 */
package zalnetec.pipphotoeffect.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ViewSquareLayout extends RelativeLayout {
	public ViewSquareLayout(Context context) {
		super(context);
	}

	public ViewSquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewSquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

		int childWidthSize = getMeasuredWidth();

		// Child Square size
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
		// Reusing the width spec for the height makes super.onMeasure size this layout and its
		// children exactly square. For example, a 720-pixel EXACTLY or AT_MOST width gives 720 x
		// 720, while an UNSPECIFIED width gives 0 through getDefaultSize.
		heightMeasureSpec = widthMeasureSpec;

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

}
