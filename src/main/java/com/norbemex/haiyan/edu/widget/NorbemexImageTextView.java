/*
 * An ImageView that draws a dark overlay, a play-button bitmap near the centre and an optional
 * caption strip over its image, with optional aspect-ratio sizing and a size change while pressed.
 * Attributes from the NorbemexWidget styleable set the sizing mode, the ratio, the press rate and
 * the caption. After construction or a setter call, the next onSizeChanged rewrites the layout
 * params to keep the ratio and raises bResize. onLayout then posts a message so ResizeHandler
 * reapplies those params after the layout pass. onTouchEvent scales the layout params on press and
 * restores the remembered size on release, on cancel, or when the finger moves past the right or
 * bottom edge.
 */
package com.norbemex.haiyan.edu.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
 * 可点击播放的图片组件
 */
public class NorbemexImageTextView extends ImageView {
	/**
	 * Values of the autoSize attribute.
	 */
	public static final int NONE = 0;
	public static final int KEEPWIDTH = 1;
	public static final int KEEPHEIGHT = 2;

	/**
	 * Stays null with the single-argument constructor; every attribute then takes its default in
	 * initNorbemexImageTextView.
	 */
	private AttributeSet attrset;

	private int nAutoSize; // 是否自适应

	/**
	 * Both ratio values are read as dimensions, so density scales them alike and only their
	 * quotient matters; the defaults of 1 and 1 give a square content area.
	 */
	private float fAutoWidth; // 自适应比例宽度
	private float fAutoHeight; // 自适应比例高度

	/**
	 * Set by onSizeChanged and by a press, and written back into the layout params when the press
	 * ends.
	 */
	private int nOldWidth; // 原始宽度
	private int nOldHeight; // 原始高度

	/**
	 * Raised by onSizeChanged and consumed by the next onLayout.
	 */
	private boolean bResize; // 是否自适应大小
	private Bitmap bmpPlayBtn;
	/**
	 * While true, the next onSizeChanged applies the ratio; set at init and by the three setters.
	 */
	private boolean bInitView; // 是否初始化
	/**
	 * Multiplier applied to both sides on press; the default of 1 leaves the size unchanged.
	 */
	private float fChangeRate;
	private boolean bChangeSize;
	/**
	 * True from the scaling on DOWN until the size is restored, which keeps a second DOWN from
	 * scaling again.
	 */
	private boolean bHasChangeSize;

	private ResizeHandler handler;
	private String text;
	private ColorStateList textColor;
	private int textSize;
	private TextPaint pText;

	private Context context;

	public NorbemexImageTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.attrset = attrs;
		initNorbemexImageTextView();
	}

	public NorbemexImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrset = attrs;
		initNorbemexImageTextView();
	}

	public NorbemexImageTextView(Context context) {
		super(context);
		this.context = context;
		initNorbemexImageTextView();
	}

	/**
	 * 初始化图片控件
	 */
	private void initNorbemexImageTextView() {
		handler = new ResizeHandler();

		// Decoded once per view and drawn on every onDraw.
		bmpPlayBtn = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.btn_play);

		bInitView = true;
		bResize = false;
		bHasChangeSize = false;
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
			textColor = ColorStateList.valueOf(0xffffff);
		}
		// Defaults to 15 sp converted to pixels.
		textSize = typedArray.getDimensionPixelSize(R.styleable.NorbemexWidget_textSize,
				NorbemexAppUtil.spTopx(getContext(), 15));

		// Every attribute is read before this call, because the array must not be used after
		// recycling.
		typedArray.recycle();

		pText = new TextPaint();
		pText.setAntiAlias(true);
		pText.setTextSize(textSize);
		pText.setColor(textColor.getColorForState(getDrawableState(), 0));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Runs only once per raised bInitView; later size changes leave the layout params alone.
		if (bInitView) {
			// Width is kept and height follows the ratio. Example: w 300, side and top/bottom
			// paddings of 10 each, ratio 4:3 give content width 280, height 280*3/4 = 210, plus 20
			// padding = 230.
			if (nAutoSize == KEEPWIDTH) {
				ViewGroup.LayoutParams lp = getLayoutParams();
				lp.width = w;
				int nWidth = w - getPaddingLeft() - getPaddingRight();
				lp.height = (int) (nWidth * fAutoHeight / fAutoWidth);
				lp.height = lp.height + getPaddingTop() + getPaddingBottom();
				setLayoutParams(lp);
				// The computed size becomes the size a press restores.
				nOldWidth = lp.width;
				nOldHeight = lp.height;
				bResize = true;
			} else if (nAutoSize == KEEPHEIGHT) {
				ViewGroup.LayoutParams lp = getLayoutParams();
				int nHeight = h - getPaddingTop() - getPaddingBottom();
				lp.width = (int) (nHeight * fAutoWidth / fAutoHeight);
				lp.width = lp.width + getPaddingLeft() + getPaddingRight();
				lp.height = h;
				setLayoutParams(lp);
				nOldWidth = lp.width;
				nOldHeight = lp.height;
				bResize = true;
			}

			// Cleared even in NONE mode, so only a setter can make the next size change resize
			// again.
			bInitView = false;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (bResize) {
			// The handler calls setLayoutParams after this layout pass has returned, so the size
			// set in onSizeChanged is laid out again.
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
		// The setters only raise bInitView and redraw, so the new ratio takes effect the next time
		// the view's size changes.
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
		// The press effect only applies with changeSize enabled and exactly one pointer down; any
		// other case goes straight to the base view.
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
						// Example: rate 0.9 on 200x100 gives 180x90. The size from before the
						// press is kept for restoring.
						lp.width = (int) ((nOldWidth > 0 ? nOldWidth : getWidth()) * fChangeRate);
						lp.height = (int) ((nOldHeight > 0 ? nOldHeight : getHeight()) * fChangeRate);
						setLayoutParams(lp);
						bHasChangeSize = true;
						// The base view sees DOWN too, so it is pressed and UP performs the click.
						// DOWN is consumed so that the following MOVE, UP and CANCEL events reach
						// this view.
						super.onTouchEvent(event);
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
						// Only positions past the right or bottom edge of the current, possibly
						// scaled, size end the press effect early.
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

		// Events the press logic does not handle are left to the base view.
		return super.onTouchEvent(event);
	}

	/**
	 * 设置文字
	 * 
	 * @param text
	 *            文字
	 */
	public void setText(String text) {
		// Strings are compared by reference; null is accepted and onDraw then draws no caption.
		if (this.text != text) {
			this.text = text;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The semi-transparent overlay covers the whole view and is drawn over the image from
		// super.onDraw.
		Paint p = new Paint();
		p.setColor(getResources().getColor(R.color.transparent_99000000));
		p.setAntiAlias(true);
		canvas.drawRect(0, 0, getWidth(), getHeight(), p);

		Paint p2 = new Paint();
		// The bitmap's top-left corner is placed 32 px up and 32 px left of the view centre.
		canvas.drawBitmap(bmpPlayBtn, getWidth() / 2 - 32, getHeight() / 2 - 32,
				p2);

		if (text != null && !text.equals("")) {
			Paint pStr = new Paint();
			pStr.setColor(getResources().getColor(R.color.transparent_50000000));
			pStr.setAntiAlias(true);
			// The strip height grows with the view: a 700 px tall view gives 700/70 + 20 = 30 dp,
			// using integer division.
			canvas.drawRect(0, getHeight()
					- NorbemexAppUtil.dpTopx(getContext(), getHeight() / 70 + 20),
					getWidth(), getHeight(), pStr);

			// A local white paint is used here, so the caption takes its colour and size from this
			// method, not from the textColor and textSize attributes.
			Paint pText = new Paint();
			pText.setColor(Color.WHITE);
			pText.setAntiAlias(true);
			// A 700 px tall view gives 700/70 + 10 = 20 sp.
			int nTextSize = getHeight() / 70 + 10;
			pText.setTextSize(NorbemexAppUtil.spTopx(getContext(), nTextSize));
			// The caption starts 8 dp from the left, with its baseline at height/100 + 5 dp above
			// the bottom, e.g. 12 dp for 700 px.
			canvas.drawText(text, NorbemexAppUtil.dpTopx(getContext(), 8),
					getHeight()
							- NorbemexAppUtil.dpTopx(getContext(),
									(getHeight() / 100 + 5)), pText);
		}
	}

	/**
	 * 重新应用宽高的Handler
	 */
	private class ResizeHandler extends Handler {
		/**
		 * Only message 0 is sent, from onLayout; setLayoutParams with the same params object
		 * requests a new layout.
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
