package net.dalveria.basCtrl;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round check box drawn by itself: a grey ring when unchecked, a green disc with a white tick
 * when checked. It takes no touches; the row it sits in sets its state.
 */
public class CheckBoxSample extends View {
	static final int CHECKED_COLOR = Color.parseColor("#42bd56");
	static final int RING_COLOR = Color.parseColor("#bbbbbb");

	boolean checked;
	/** 0 = unchecked look, 1 = checked look; in between while animating */
	float fill;
	ValueAnimator animator;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Path tick = new Path();

	public CheckBoxSample(Context context) {
		this(context, null);
	}

	public CheckBoxSample(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(false);
		setFocusable(false);
	}

	public boolean isChecked() {
		return checked;
	}

	/** changes the state with a short animation */
	public void setChecked(boolean checked) {
		setChecked(checked, true);
	}

	public void setChecked(boolean checked, boolean animate) {
		this.checked = checked;
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		float target = checked ? 1f : 0f;
		if (!animate) {
			fill = target;
			invalidate();
			return;
		}
		animator = ValueAnimator.ofFloat(fill, target);
		animator.setDuration(150);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				fill = (Float) a.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (22 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = getResources().getDisplayMetrics().density * 1.5f;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float r = size / 2f - stroke;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(fill > 0 ? CHECKED_COLOR : RING_COLOR);
		canvas.drawCircle(cx, cy, r, paint);
		if (fill > 0) {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(cx, cy, r * fill, paint);
			tick.reset();
			tick.moveTo(cx - r * 0.45f, cy);
			tick.lineTo(cx - r * 0.1f, cy + r * 0.35f);
			tick.lineTo(cx + r * 0.5f, cy - r * 0.3f);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke * 1.4f);
			paint.setColor(Color.WHITE);
			paint.setAlpha((int) (255 * fill));
			canvas.drawPath(tick, paint);
			paint.setAlpha(255);
		}
	}
}
