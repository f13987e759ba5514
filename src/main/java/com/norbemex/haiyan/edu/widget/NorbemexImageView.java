/*
 * An ImageView with optional aspect-ratio sizing, a size change while pressed, and a single-line
 * caption drawn over the image. Values from the NorbemexWidget styleable set the sizing mode, the
 * ratio, the press rate and the caption text, colour and size. The first onSizeChanged after init
 * or after a ratio setter rewrites the layout params, and onLayout then posts a message so
 * ResizeHandler reapplies them after the layout pass. onTouchEvent scales the params on press and
 * restores the remembered size on release, on cancel, or past the right or bottom edge. onDraw
 * centres the caption on a point a quarter or three quarters across and three quarters down,
 * shifted by the caption paddings.
 */
package com.norbemex.haiyan.edu.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.util.NorbemexAppUtil;

/**
 * 通用IMGV控件
 */
public class NorbemexImageView extends ImageView {
	/**
	 * Values of the autoSize attribute.
	 */
	public static final int NONE = 0; // 不进行宽度调整
	/**
	 * KEEPWIDTH derives height from width, and KEEPHEIGHT derives width from height, using
	 * fAutoWidth:fAutoHeight.
	 */
	public static final int KEEPWIDTH = 1; // 固定宽度
	public static final int KEEPHEIGHT = 2; // 固定高度

	/**
	 * Read as dimensions, so only their quotient matters; the defaults of 1 and 1 keep the content
	 * area square.
	 */
	private float fAutoWidth; // 自适应比例宽度
	private float fAutoHeight; // 自适应比例高度

	private int nAutoSize; // 是否自适应
	/**
	 * Holds the size a press restores; set by onSizeChanged and captured again on each press.
	 */
	private int nOldWidth; // 原始宽度
	private int nOldHeight; // 原始高度

	/**
	 * While true, the next onSizeChanged applies the ratio; it is raised at init and by the ratio
	 * setters.
	 */
	private boolean bInitView; // 是否初始化
	private boolean bResize; // 是否自适应大小
	private boolean bChangeSize; // 是否变化大小
	/**
	 * Multiplier applied on press; 1 leaves the size unchanged.
	 */
	private float fChangeRate; // 变化大小

	private ResizeHandler handler; // 宽高处理Handler

	private AttributeSet attrset;

	/**
	 * True between the scaling on DOWN and the restore, so repeated DOWNs do not compound the
	 * scaling.
	 */
	private boolean bHasChangeSize; // 是否已改变大小

	private String text;
	private ColorStateList textColor;
	private int textSize;
	private TextPaint pText;

	/**
	 * These caption offsets are separate from the view's own padding, which only the ratio sizing
	 * uses; only positive values have an effect.
	 */
	private int paddingLeft; // 文字左内距
	private int paddingBottom; // 文字下内距
	private int paddingRight; // 文字右内距

	/**
	 * True places the caption around a quarter of the width, and false around three quarters.
	 */
	private boolean alignLeft = true; // 文字对齐方式（左对齐）

	public NorbemexImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Left null by the single-argument constructor, so every attribute there takes its
		// default.
		this.attrset = attrs;
		initNorbemexImageView();
	}

	public NorbemexImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attrset = attrs;
		initNorbemexImageView();
	}

	public NorbemexImageView(Context context) {
		super(context);
		initNorbemexImageView();
	}

	/**
	 * 初始化图片控件
	 */
	private void initNorbemexImageView() {
		handler = new ResizeHandler();
		bInitView = true;
		bResize = false;
		bHasChangeSize = false;
		paddingRight = 0;
		paddingBottom = 0;

		TypedArray typedArray = getContext().obtainStyledAttributes(attrset,
				R.styleable.NorbemexWidget);
		nAutoSize = typedArray.getInt(R.styleable.NorbemexWidget_autoSize, NONE);
		fAutoWidth = typedArray.getDimension(R.styleable.NorbemexWidget_autoWidth, 1);
		fAutoHeight = typedArray.getDimension(R.styleable.NorbemexWidget_autoHeight, 1);
		bChangeSize = typedArray.getBoolean(R.styleable.NorbemexWidget_changeSize, false);
		fChangeRate = typedArray.getFloat(R.styleable.NorbemexWidget_changeRate, 1);

		text = typedArray.getString(R.styleable.NorbemexWidget_text);
		if (text == null) {
			text = "";
		}
		textColor = typedArray.getColorStateList(R.styleable.NorbemexWidget_textColor);
		if (textColor == null) {
			textColor = ColorStateList.valueOf(0xff000000);
		}
		// Defaults to 15 sp converted to pixels.
		textSize = typedArray.getDimensionPixelSize(R.styleable.NorbemexWidget_textSize,
				NorbemexAppUtil.spTopx(getContext(), 15));

		typedArray.recycle();

		pText = new TextPaint();
		pText.setAntiAlias(true);
		pText.setTextSize(textSize);
		// The colour is taken for the drawable state at construction time; setTextColor recomputes
		// it the same way.
		pText.setColor(textColor.getColorForState(getDrawableState(), 0));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Runs once per raised bInitView, and the flag is cleared afterwards even in NONE mode.
		if (bInitView) {
			if (nAutoSize == KEEPWIDTH) {
				ViewGroup.LayoutParams lp = getLayoutParams();
				lp.width = w;
				int nWidth = w - getPaddingLeft() - getPaddingRight();
				// Example: w 300, horizontal padding 0, ratio 2:1 gives height 300*1/2 = 150 plus
				// top and bottom padding.
				lp.height = (int) (nWidth * fAutoHeight / fAutoWidth);
				lp.height = lp.height + getPaddingTop() + getPaddingBottom();
				setLayoutParams(lp);
				nOldWidth = lp.width;
				nOldHeight = lp.height;
				bResize = true;
			} else if (nAutoSize == KEEPHEIGHT) {
				ViewGroup.LayoutParams lp = getLayoutParams();
				int nHeight = h - getPaddingTop() - getPaddingBottom();
				// Example: h 120, no padding, ratio 3:2 gives width 120*3/2 = 180.
				lp.width = (int) (nHeight * fAutoWidth / fAutoHeight);
				lp.width = lp.width + getPaddingLeft() + getPaddingRight();
				lp.height = h;
				setLayoutParams(lp);
				nOldWidth = lp.width;
				nOldHeight = lp.height;
				bResize = true;
			}

			bInitView = false;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (bResize) {
			// The handler calls setLayoutParams once this layout pass has returned, so the new
			// size gets its own layout.
			handler.sendEmptyMessage(0);
			bResize = false;
		}
	}

	/**
	 * 设置是否自适应
	 * 
	 * @param auto
	 *            可选值：NONE（不适应）, KEEPWIDTH（宽度固定，高度自适适应）, KEEPHEIGHT（高度固定，宽度自适应）
	 */
	public void setAutoSize(int auto) {
		// Only raises the flag and redraws, so the change applies at the next real size change.
		if (nAutoSize != auto) {
			nAutoSize = auto;
			bInitView = true;
			invalidate();
		}
	}

	/**
	 * 设置自适应比例宽度
	 * 
	 * @param width
	 *            宽度比例
	 */
	public void setAutoWidth(float width) {
		if (fAutoWidth != width) {
			fAutoWidth = width;
			bInitView = true;
			invalidate();
		}
	}

	/**
	 * 设置自适应比例高度
	 * 
	 * @param height
	 *            高度比例
	 */
	public void setAutoHeight(float height) {
		if (fAutoHeight != height) {
			fAutoHeight = height;
			bInitView = true;
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scaling happens only with changeSize enabled and one pointer; otherwise the base view
		// handles the event.
		if (bChangeSize) {
			if (event.getPointerCount() == 1) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!bHasChangeSize) {
						ViewGroup.LayoutParams lp = getLayoutParams();
						nOldWidth = lp.width;
						nOldHeight = lp.height;
						// A wrap_content or match_parent size is negative; the laid-out size is
						// scaled instead.
						lp.width = (int) ((nOldWidth > 0 ? nOldWidth : getWidth()) * fChangeRate);
						lp.height = (int) ((nOldHeight > 0 ? nOldHeight : getHeight()) * fChangeRate);
						setLayoutParams(lp);
						bHasChangeSize = true;
						// The base view sees DOWN too, so it is pressed and UP performs the click.
						// DOWN is consumed so that the following MOVE, UP and CANCEL events reach
						// this view.
						super.onTouchEvent(event);
						// Consuming DOWN keeps the rest of the gesture coming here, and the base
						// call above has already marked the view pressed.
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (bHasChangeSize) {
						ViewGroup.LayoutParams lp = getLayoutParams();
						lp.width = nOldWidth;
						lp.height = nOldHeight;
						setLayoutParams(lp);
						bHasChangeSize = false;
						return super.onTouchEvent(event);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (bHasChangeSize) {
						// Only coordinates beyond the right or bottom edge of the scaled size
						// restore the size early.
						if (event.getX() > getWidth()
								|| event.getY() > getHeight()) {
							ViewGroup.LayoutParams lp = getLayoutParams();
							lp.width = nOldWidth;
							lp.height = nOldHeight;
							setLayoutParams(lp);
							bHasChangeSize = false;
							return super.onTouchEvent(event);
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					if (bHasChangeSize) {
						ViewGroup.LayoutParams lp = getLayoutParams();
						lp.width = nOldWidth;
						lp.height = nOldHeight;
						setLayoutParams(lp);
						bHasChangeSize = false;
						return super.onTouchEvent(event);
					}
					break;
				default:
					break;
				}

			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 设置文字
	 * 
	 * @param text
	 *            文字
	 */
	public void setText(String text) {
		// Compared by reference; a null text is stored, and onDraw then skips the caption.
		if (this.text != text) {
			this.text = text;
			invalidate();
		}
	}

	/**
	 * 设置文字大小
	 * 
	 * @param size
	 *            文字大小
	 */
	public void setTextSize(float size) {
		// Negative sizes are ignored; the sp value becomes whole pixels, and the view redraws only
		// when that pixel size changes.
		if (size >= 0) {
			if (textSize != NorbemexAppUtil.spTopx(getContext(), size)) {
				textSize = NorbemexAppUtil.spTopx(getContext(), size);
				pText.setTextSize(textSize);

				invalidate();
			}
		}
	}

	/**
	 * 设置文字颜色
	 * 
	 * @param color
	 *            文字颜色
	 */
	public void setTextColor(int color) {
		if (textColor != ColorStateList.valueOf(color)) {
			textColor = ColorStateList.valueOf(color);
			// The paint colour is resolved for the view's current drawable state.
			pText.setColor(textColor.getColorForState(getDrawableState(), 0));
			invalidate();
		}
	}

	/**
	 * 设置文字左内距
	 * 
	 * @param paddingLeft
	 *            文字左内距
	 */
	public void setPaddingLeft(int paddingLeft) {
		// Takes effect in onDraw only when left alignment is on and the value is positive.
		if (this.paddingLeft != paddingLeft) {
			this.paddingLeft = paddingLeft;
			invalidate();
		}
	}

	/**
	 * 设置文字右内距
	 * 
	 * @param paddingRight
	 *            文字右内距
	 */
	public void setPaddingRight(int paddingRight) {
		if (this.paddingRight != paddingRight) {
			this.paddingRight = paddingRight;
			invalidate();
		}
	}

	/**
	 * 设置文字下内距
	 * 
	 * @param paddingBottom
	 *            文字下内距
	 */
	public void setPaddingBottom(int paddingBottom) {
		if (this.paddingBottom != paddingBottom) {
			this.paddingBottom = paddingBottom;
			invalidate();
		}
	}

	/**
	 * 设置文字显示位置
	 * 
	 * @param align
	 *            文字显示位置
	 */
	public void setAlignLeft(boolean align) {
		if (alignLeft != align) {
			alignLeft = align;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (text != null && !text.equals("")) {
			Rect rect = new Rect();
			// The bounds are measured around the baseline, so rect.centerY is usually negative.
			pText.drawableState = getDrawableState();
			pText.getTextBounds(text, 0, text.length(), rect);
			int x = 0;

			// 文字对齐处理
			if (alignLeft) {
				// Example: width 400 and a bounds centre of 30 give x = 100 - 30 = 70, then
				// paddingLeft is added.
				x = getWidth() / 4 - rect.centerX();
				if (paddingLeft > 0) {
					// 增加左内距
					x += paddingLeft;
				}
			} else {
				// Example: width 400 and a bounds centre of 30 give x = 300 - 30 = 270, then
				// paddingRight is subtracted.
				x = getWidth() * 3 / 4 - rect.centerX();
				if (paddingRight > 0) {
					// 增加右内距
					x -= paddingRight;
				}
			}
			// Example: height 200 and bounds from -20 to 0 give centerY -10, so the baseline is y
			// = 150 + 10 = 160, which puts the text's middle three quarters down.
			int y = getHeight() * 3 / 4 - rect.centerY();
			if (paddingBottom > 0) {
				// 增加下内距
				y -= paddingBottom;
			}

			canvas.drawText(text, x, y, pText);
		}
	}

	/**
	 * 重新应用宽高的Handler
	 */
	private class ResizeHandler extends Handler {
		/**
		 * Only message 0 is posted, from onLayout; setting the same params object again requests a
		 * new layout.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ViewGroup.LayoutParams lp = getLayoutParams();
				setLayoutParams(lp);
				break;
			default:
				break;
			}
		}
	};
}
