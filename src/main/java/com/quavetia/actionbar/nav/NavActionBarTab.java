/*
 * Custom view that draws a row of text tabs with a filled block sliding under the selected tab,
 * and keeps that block in step with a ViewPager. Tab labels and colours come from XML attributes
 * or setText. prepareTabs must run before layout, because it works out totalWidth, tabWidth and
 * tabStep, and onMeasure, onDraw and the offset setters all depend on them. onDraw layers a
 * bordered background bitmap under a second bitmap that holds the block and the text in two
 * colours. Touches are mapped to tab indexes and passed to a click listener, which bindViewPager
 * wires to the pager.
 */
package com.quavetia.actionbar.nav;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class NavActionBarTab extends RelativeLayout implements View.OnTouchListener {

    /**
     * SRC_ATOP draws only over pixels that are already there, and DST_OVER draws only behind them.
     * Together they colour the text differently inside and outside the sliding block.
     */
    private static final PorterDuffXfermode SRC_ATOP_MODE = new PorterDuffXfermode(
            PorterDuff.Mode.SRC_ATOP);
    private static final PorterDuffXfermode DST_OVER_MODE = new PorterDuffXfermode(
            PorterDuff.Mode.DST_OVER);
	/** default tab width of selected */
    private int tabWidth = 0;
	/** default height of all tab*/
    private int height = 28;
	/** default plus width of every tab*/
    private int tabWidthPlus = 25;
    private String[] tabTexts = new String[] { "第一个", "第二个", "第三个" };
    /**
     * One entry per tab. null or false means the badge is hidden, and the array is rebuilt
     * whenever tabTexts changes.
     */
    private Boolean[] badges = new Boolean[tabTexts.length];
	/** default border stroke */
    private int strokeDp = 1;
	/** default width of all tab*/
    private int totalWidth = 0;
	/** default plus width of all tab*/
    private int allWidthPlus = 15;
	/** default step width */
    private int tabStep = 0;
    /**
     * Horizontal shift of the block, in pixels, from the left edge. It is set by setScrollOffset
     * and setSelection.
     */
    private int scrollOffset = 0;

    private int selectedIndex = 0;
    private int backgroundColor = Color.WHITE;
    private int borderColor = Color.BLACK;
    private int defaultTextColor = Color.BLACK;
    private int checkedTextColor = Color.WHITE;
    private int checkedTabColor = Color.parseColor("#3b466f");

    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint tabPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int badgeRadius = 4;

    private int textSize = 14;

    private OnTabClickListener listener;
    float touchDownX;
    float touchDownY;
    int downTabIndex;
    /**
     * This constructor reads no attributes, so the built-in defaults are used.
     */
    public NavActionBarTab(Context context) {
        super(context);
    }

    public NavActionBarTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public NavActionBarTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    void readAttributes(AttributeSet attrs) {
        try {
            TypedArray ta = getContext().obtainStyledAttributes(attrs,
                    R.styleable.NavActionBarTab);
            if (ta != null) {
                // getString gives null when n_text is missing; the default labels are then kept
                // and the attributes after it are still read.
                String text = ta.getString(R.styleable.NavActionBarTab_n_text);
                if (text != null)
                    tabTexts = text.split(",");
                badges = new Boolean[tabTexts.length];
                // The dp defaults are turned into pixels before they are used as fallbacks, so
                // every dimension field holds pixels after this.
                tabWidthPlus = ta.getDimensionPixelOffset(
                        R.styleable.NavActionBarTab_n_tabwidthplus,
                        dpToPx(getContext(), tabWidthPlus));
                allWidthPlus = ta.getDimensionPixelOffset(
                        R.styleable.NavActionBarTab_n_allwidthplus,
                        dpToPx(getContext(), allWidthPlus));

                height = ta.getDimensionPixelOffset(
                        R.styleable.NavActionBarTab_n_height,
                        dpToPx(getContext(), height));
                badgeRadius = ta.getDimensionPixelOffset(
                        R.styleable.NavActionBarTab_n_badgeradius,
                        dpToPx(getContext(), badgeRadius));
                borderColor = ta.getColor(
                        R.styleable.NavActionBarTab_n_bordercolor, borderColor);
                backgroundColor = ta.getColor(
                        R.styleable.NavActionBarTab_n_backgroundcolor,
                        backgroundColor);
                defaultTextColor = ta
                        .getColor(
                                R.styleable.NavActionBarTab_n_defaulttextcolor,
                                defaultTextColor);
                checkedTextColor = ta.getColor(
                        R.styleable.NavActionBarTab_n_checkedtextcolor,
                        checkedTextColor);
                checkedTabColor = ta.getColor(
                        R.styleable.NavActionBarTab_n_checkedtabcolor,
                        checkedTabColor);

                ta.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void prepareTabs() {
        setWillNotDraw(false);
        setOnTouchListener(this);
        // textSize is in dp. The paint needs pixels.
        textPaint.setTextSize(dpToPx(getContext(), textSize));
        textPaint.setTextAlign(Paint.Align.CENTER);
        totalWidth = 0;
        for (int i = 0; i < tabTexts.length; i++) {
            String text = tabTexts[i];
            Rect bound = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bound);
            totalWidth += bound.width();// 计算文字所在矩形的宽度
            // tabWidth is overwritten on every pass, so it ends up as the last label's width plus
            // tabWidthPlus.
            tabWidth = (bound.width() + tabWidthPlus);// selected 矩形宽度
        }
        totalWidth += (tabTexts.length + 1) * allWidthPlus;// 计算总宽度
        // Distance the block moves per tab. Example: three labels each 40px wide with allWidthPlus
        // 15 give totalWidth 120+4*15=180. With tabWidthPlus 25, tabWidth is 65, so tabStep is
        // (180-65)/2, which is 57.5, cut to 57.
        tabStep = (int) ((totalWidth - tabWidth) / (float) (tabTexts.length - 1));// 计算初始的step值
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int stroke = dpToPx(getContext(), strokeDp);
        // The stroke is added so the border drawn at the far edges is not clipped. Before
        // prepareTabs, totalWidth is 0.
        setMeasuredDimension(totalWidth +stroke, height +stroke);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float stroke = dpToPx(getContext(), strokeDp);

        // Draw all borders first
        float w = totalWidth;
        float h = height;
        // 新建一张缓冲位图
        Bitmap bBitmap = Bitmap.createBitmap((int)(w+stroke), (int)(h+stroke),
                Bitmap.Config.ARGB_8888);
        Canvas bCanvas = new Canvas(bBitmap);
        // 绘制边界矩形
        RectF rectFb = new RectF(stroke, stroke, w, h);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(stroke);
        bCanvas.drawRect(rectFb, borderPaint);
        
        RectF rectF = new RectF(2*stroke, 2*stroke, w-stroke, h-stroke);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);
        // The corner radius equals the inner height.
        bCanvas.drawRoundRect(rectF, h-stroke, h-stroke, backgroundPaint);

        // Composited first, so the tab layer below is drawn on top of it.
        canvas.drawBitmap(bBitmap, 0, 0, null);

        // selected tab bitmap
        Bitmap dstBmp = Bitmap.createBitmap(
                (int) w, (int) h, Bitmap.Config.ARGB_8888);
        Canvas dstCanvas = new Canvas(dstBmp);
        // The block starts at scrollOffset and spans tabWidth. It must be drawn before the text,
        // because SRC_ATOP needs its pixels.
        RectF srcRect = new RectF(stroke+scrollOffset, stroke,
                tabWidth + scrollOffset , h);
        tabPaint.setStyle(Paint.Style.FILL);
        tabPaint.setColor(checkedTabColor);

        dstCanvas.drawRect(srcRect, tabPaint);
        for (int i = 0; i < tabTexts.length-1; i++) {
        	canvas.drawLine(stroke + (i+1)*(w-stroke)/tabTexts.length, stroke, 
        			stroke + (i+1)*(w-stroke)/tabTexts.length, h, borderPaint);
        }
        // only text
        for (int i = 0; i < tabTexts.length; i++) {
            String text = tabTexts[i];
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);

            textPaint.setColor(checkedTextColor);
            // First pass: checked-colour text appears only where it overlaps the block.
            textPaint.setXfermode(SRC_ATOP_MODE);
            // 单独指定y坐标时baseline是指下边缘位置了
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // This centres the text vertically. Example: with h 56, top -30 and bottom 8,
            // (56-8-30)/2 is 9, and 9-(-30) gives a baseline of 39.
            int baseline = ((int) h - fontMetrics.bottom + fontMetrics.top) / 2
                    - fontMetrics.top;
            // Centre x of label i, spaced (w-tabWidth)/(n-1) apart. Example: with w 180, tabWidth
            // 65 and three tabs, the centres are 32.5, 90 and 147.5.
            dstCanvas.drawText(text, (w-tabWidth) / (tabTexts.length - 1)
                    * i + tabWidth / 2.0f, baseline, textPaint);

            textPaint.setColor(defaultTextColor);
            // Second pass: default-colour text fills only pixels still transparent, which means
            // outside the block.
            textPaint.setXfermode(DST_OVER_MODE);
            dstCanvas.drawText(text, (w-tabWidth) / (tabTexts.length - 1)
                    * i + tabWidth / 2.0f, baseline, textPaint);
            
            if(badges[i]!=null&&badges[i]){
            	badgePaint.setColor(Color.RED);
            	badgePaint.setStyle(Paint.Style.FILL);
            	// The badge sits just inside the right end of slot i, one radius in from the edge.
            	float cx = (w-tabWidth) / (tabTexts.length - 1)
                        * (i+1) - badgeRadius;
            	int top = (height - (fontMetrics.bottom + fontMetrics.top)) / 2;
            	float cy = fontMetrics.top + top+ badgeRadius;
				dstCanvas.drawCircle(cx, cy, badgeRadius,
						badgePaint);
            }
        }
       
        canvas.drawBitmap(dstBmp, 0, 0, null);
    }

    public void setScrollOffset(int position, float positionOffset) {
        scrollOffset = tabStep * position
                + (int) (tabStep * positionOffset);
        invalidate();
    }

    public void setSelection(int index) {
        selectedIndex = index;
        scrollOffset = tabStep * index;
        invalidate();
    }
    
    public void setBadgeVisible(int index,boolean isShow){
    	// An index at or past the end is ignored.
    	if(index<badges.length){
    		badges[index] = isShow;
    		invalidate();
    	}
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean consume = false;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            consume = true;
            touchDownX = event.getX();
            touchDownY = event.getY();
            // Each tab has an equal slot of totalWidth. Rounding the division up gives a 1-based
            // index. Example: three tabs with totalWidth 300, x=150 gives 1, then 2, so
            // onTabClick receives 1.
            downTabIndex = (int) (touchDownX / (totalWidth / (float) tabTexts.length));
            if (touchDownX % (totalWidth / (float) tabTexts.length) > 0) {
                downTabIndex++;
            }
            break;
        case MotionEvent.ACTION_UP:
            touchDownX = event.getX();
            touchDownY = event.getY();

            // The release must be inside the bar's height and over the same slot as the press to
            // count as a click.
            if (touchDownY < height) {
                int tabIndex = (int) (touchDownX / (totalWidth / (float) tabTexts.length));
                if (touchDownX % (totalWidth / (float) tabTexts.length) > 0) {
                    tabIndex++;
                }
                if (tabIndex == downTabIndex) {
                    if (listener != null) {
                        listener.onTabClick(tabIndex - 1);
                    }
                }
            }
            break;
        default:
            break;
        }
        // Only ACTION_DOWN is consumed, which is enough for the ACTION_UP of the same gesture to
        // reach this listener.
        return consume;
    }

    public void setListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. Example: 25dp at density 1.5
        // is 37.5+0.5, which gives 38.
        return (int) (dp * scale + 0.5f);
    }

    public interface OnTabClickListener {
        public void onTabClick(int index);
    }

    public void bindViewPager(final ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Zero offsets are skipped, so a settled page never resets the block here. The
                // idle state below snaps it into place instead.
                if (positionOffset > 0) {
                    setScrollOffset(position, positionOffset);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Once the scroll stops, the block is snapped to exactly tabStep times the
                    // current page.
                    setSelection(viewPager.getCurrentItem());
                }
            }
        });

        this.setListener(new NavActionBarTab.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                viewPager.setCurrentItem(index);
            }
        });
    }
    
    public void setText(String text){
    	// Labels are split on commas. Then the badges are reset and the widths recomputed before
    	// redrawing.
    	tabTexts = text.split(",");
        badges = new Boolean[tabTexts.length];
    	prepareTabs();
    	invalidate();
    }

}
