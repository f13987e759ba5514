/*
 * Draws a progress bar with a line of text centred on it and animates toward a target value one
 * step per redraw. setAnimProgress stores the target, and each onDraw paints the text and calls
 * bufferChange, which moves progress by one and posts another redraw until the target is reached.
 * Text, colour and size come from the NorbemexWidget attributes, and while text display is on, the
 * label is rewritten to the current progress plus a unit.
 */
package com.norbemex.haiyan.edu.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.util.NorbemexAppUtil;

/** ProgressBar控件
 *<p>
 *包 名: com.norbemex.haiyan.edu.widget
 */
public class AnimProgressBar extends ProgressBar {

	public static final int SLEEP_TIME = 10;

	/** 文本信息 */
	private String text;
	/** 文本画笔 */
	private TextPaint textPaint;
	/** 文本大小 */
	private int textSize;

	/** 文本颜色 */
	private ColorStateList textColor;
	/** 进度 */
	private int toProgress = 0;
	/** 是否停止动画 */
	private boolean isStopAnim = false;
	/** 是否显示文字信息 */
	private boolean isShowText = true;
	/** 文本边界 */
	private Rect rect = new Rect();
	/** 文字信息的单位 */
	private String textUnit = "";
	private AttributeSet attrset;

	public AnimProgressBar(Context context) {
		super(context);
		initAnimProgressBar();
	}

	public AnimProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		attrset = attrs;
		initAnimProgressBar();
	}

	public AnimProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		attrset = attrs;
		initAnimProgressBar();
	}

	/**
	 * 初始化总进度条信息
	 */
	private void initAnimProgressBar() {
		// attrset is null for the one-argument constructor, so defaults apply.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrset, R.styleable.NorbemexWidget);

		text = typedArray.getString(R.styleable.NorbemexWidget_text);
		if (text == null) {
			text = "";
		}

		textColor = typedArray.getColorStateList(R.styleable.NorbemexWidget_textColor);
		if (textColor == null) {
			textColor = ColorStateList.valueOf(Color.BLACK);
		}

		// Without a textSize attribute the size defaults to 15 sp converted to pixels; recycle
		// comes after the last attribute read.
		textSize = typedArray.getDimensionPixelSize(R.styleable.NorbemexWidget_textSize,
				NorbemexAppUtil.spTopx(getContext(), 15));
		typedArray.recycle();

		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		// The paint takes the single colour picked for the drawable state at this moment, or 0
		// when no state matches.
		textPaint.setColor(textColor.getColorForState(getDrawableState(), 0));
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		if (text != null && this.text != text) {
			this.text = text;
			invalidate();
		}
	}

	public float getTextSize() {
		return this.textSize;
	}

	public void setTextSize(float size) {
		// size is in sp while textSize holds pixels, so the check converts before comparing; a
		// negative size, or one that maps to the current pixel size, changes nothing.
		if (size < 0 || this.textSize == NorbemexAppUtil.spTopx(getContext(), size)) {
			return;
		}
		this.textSize = NorbemexAppUtil.spTopx(getContext(), size);
		textPaint.setTextSize(this.textSize);
		invalidate();
	}

	public ColorStateList getTextColors() {
		return textColor;
	}

	public void setTextColor(int color) {
		if (this.textColor == ColorStateList.valueOf(color)) {
			return;
		}
		this.textColor = ColorStateList.valueOf(color);
		textPaint.setColor(this.textColor.getColorForState(getDrawableState(), 0));
		invalidate();
	}

	/**
	 * 画图更改
	 */
	private void bufferChange() {
		// With the animation stopped, progress jumps to the target; otherwise it moves one unit
		// per call, so going from 40 to 43 takes three redraws. postInvalidate schedules the next
		// onDraw, which calls back here, so the loop stops only once progress equals the target.
		if (toProgress != getProgress()) {
			if (isStopAnim == true) {
				this.setProgress(toProgress);
			} else {
				int progress = getProgress();
				if (progress != toProgress) {
					if (progress > toProgress) {
						progress--;
						this.setProgress(progress);
					} else {
						progress++;
						this.setProgress(progress);
					}
				}
			}
			if (isShowText == true) {
				// This replaces any text set through setText or the attributes, so progress 42
				// with unit "%" shows "42%".
				this.text = String.valueOf(getProgress()) + textUnit;
			}
			postInvalidate();
		}
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (text != null && !text.equals("")) {
			textPaint.drawableState = getDrawableState();
			textPaint.getTextBounds(text, 0, text.length(), rect);
			// Subtracting the bounds' centre puts the text's centre at the view's centre, because
			// getTextBounds measures from the drawing origin on the baseline.
			int x = (getWidth() / 2) - rect.centerX();
			int y = (getHeight() / 2) - rect.centerY();
			canvas.drawText(text, x, y, textPaint);
		}

		bufferChange();
	}

	public void setAnimProgress(int progress) {

		// Targets are clamped to 2–100, so 0 becomes 2 and 150 becomes 100.
		if (progress <= 2) {
			progress = 2;
		} else if (progress >= 100) {
			progress = 100;
		}
		toProgress = progress;
		postInvalidate();
	}

	public void setIsStopAnim(boolean isStop) {
		this.isStopAnim = isStop;
	}

	public String getTextUnit() {
		return textUnit;
	}

	public void setTextUnit(String textUnit) {
		this.textUnit = textUnit;
	}

}
