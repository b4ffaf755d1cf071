package common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A first-use guide laid over the activity's content: the screen is dimmed except for the
 * highlighted areas, arrows point at them and lines of text explain them. Coordinates are pixels
 * from the content's top left; a tap anywhere goes to the listener given to init.
 */
public class GuideOverlay {
	public int screenWidth;
	public int screenHeight;

	Activity activity;
	float density;
	FrameLayout layer;
	GuideView guideView;

	public void init(Activity act, View.OnClickListener onTap) {
		activity = act;
		density = act.getResources().getDisplayMetrics().density;
		screenWidth = act.getResources().getDisplayMetrics().widthPixels;
		screenHeight = act.getResources().getDisplayMetrics().heightPixels;
		layer = new FrameLayout(act);
		layer.setClickable(true);
		layer.setOnClickListener(onTap);
		guideView = new GuideView(act);
		layer.addView(guideView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public int dp(int value) {
		return (int) (value * density + 0.5f);
	}

	/** removes the highlights, arrows and texts, for the next step */
	public void clear() {
		guideView.holes.clear();
		guideView.arrows.clear();
		guideView.invalidate();
		layer.removeViews(1, layer.getChildCount() - 1);
	}

	public void addHighlight(int x, int y, int width, int height) {
		guideView.holes.add(new Rect(x, y, x + width, y + height));
		guideView.invalidate();
	}

	/**
	 * An arrow whose tip is at (x, tipY) pointing up; x -1 = the middle of the screen. Returns the
	 * arrow's height, so what it explains can start at tipY plus that.
	 */
	public int addArrowUp(int x, int tipY) {
		return addArrow(x, tipY, 1);
	}

	/** An arrow pointing down with its tip at (x, tipY), drawn above it. Returns its height. */
	public int addArrowDown(int x, int tipY) {
		return addArrow(x, tipY, -1);
	}

	int addArrow(int x, int tipY, int direction) {
		int cx = x < 0 ? screenWidth / 2 : x;
		int h = dp(48);
		int head = dp(12);
		Path p = new Path();
		int end = tipY + direction * h;
		p.moveTo(cx, end);
		p.lineTo(cx, tipY);
		p.moveTo(cx - head, tipY + direction * head);
		p.lineTo(cx, tipY);
		p.lineTo(cx + head, tipY + direction * head);
		guideView.arrows.add(p);
		guideView.invalidate();
		return h;
	}

	/** A text whose top is at y; align 1 = left, 2 = centred, 3 = right. */
	public void addText(int y, int align, String text) {
		TextView tv = new TextView(activity);
		tv.setText(text.replace("\r", ""));
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		int gravity = align == 1 ? Gravity.LEFT : align == 3 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
		tv.setGravity(gravity);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = y;
		lp.leftMargin = dp(16);
		lp.rightMargin = dp(16);
		layer.addView(tv, lp);
	}

	public void show() {
		if (layer.getParent() == null) {
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void dismiss() {
		if (layer.getParent() != null) {
			((ViewGroup) layer.getParent()).removeView(layer);
		}
	}

	/** the dimmed screen with clear holes and the arrows */
	static class GuideView extends View {
		final List<Rect> holes = new ArrayList<Rect>();
		final List<Path> arrows = new ArrayList<Path>();
		final Paint dim = new Paint();
		final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);

		GuideView(Context ctx) {
			super(ctx);
			dim.setColor(0xb0000000);
			line.setColor(Color.WHITE);
			line.setStyle(Paint.Style.STROKE);
			line.setStrokeWidth(3 * ctx.getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Path shade = new Path();
			shade.setFillType(Path.FillType.EVEN_ODD);
			shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
			for (Rect r : holes) {
				shade.addRect(r.left, r.top, r.right, r.bottom, Path.Direction.CW);
			}
			canvas.drawPath(shade, dim);
			for (Path p : arrows) {
				canvas.drawPath(p, line);
			}
		}
	}
}
