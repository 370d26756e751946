/*
 * Draws its text itself, one character at a time, in lines that each hold a fixed number of
 * characters. Text longer than maxLines is collapsed behind a tappable expand label. A pre-draw
 * listener calls measureLines; once per text change, that method works out the characters per line
 * and the advance width for each class of glyph, and sets the view height for the collapsed or
 * full state. onDraw walks the character array line by line using these fields. While collapsed,
 * it puts an ellipsis and the label in the last three slots of the final visible line and records
 * where they are, and onTouchEvent checks presses against that area to expand the view.
 */
package com.obbetia.skyclientcenter.videolist.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * 自定义TextView：逐字符绘制文本，超过最大行数时在最后一行末尾显示“...展开”，
 * 点击“展开”后显示全部内容。
 */
public class MySpreadTextView extends TextView {
    private float textSize;
    /**
     * Copy of the text made by measureLines, read by onDraw. Surrogate pairs are read back from
     * getText() instead.
     */
    private char[] chars;
    private int lineCount;
    private int viewRight;
    /**
     * Available width divided by the wide-glyph advance. Every line except the last holds exactly
     * this many characters, whatever their real widths.
     */
    private int charsPerLine;
    private float lineHeight;
    /**
     * Baseline of the line being drawn. Each measureLines call resets it to the top padding, and
     * onDraw moves it down one line height per line.
     */
    private int textTop;
    private int textLeft;
    private int viewBottom;
    /**
     * Number of lines shown while collapsed. A value of 0 removes the cap on lines drawn in
     * onDraw.
     */
    private int maxLines=3;
    private float cjkWidth;
    private float digitWidth;
    private float narrowWidth;
    private float lowerWidth;
    private float upperWidth;
    private float wideWidth;
    /**
     * Set by onTextChanged and cleared after measuring. The pre-draw listener fires on every
     * frame, so this flag limits re-splitting to the first frame after a text change.
     */
    private boolean needsLayout = true;
    private float lineSpacing;
    /**
     * Set by a tap on the label and never cleared here, so text set later is also laid out in
     * full.
     */
    private boolean expanded=false;
    /**
     * Area of the ellipsis and label from the last collapsed draw. These stay 0 until such a draw,
     * so no press can match before it.
     */
    int clickRight,clickLeft,clickTop,clickBottom;
    Paint paint;
    public MySpreadTextView(Context context) {
        this(context, null, 0);
    }


    public MySpreadTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySpreadTextView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //使用TextView里的ViewTreeObserver的预绘制方法对控件进行预绘制（将数据分行）
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning true lets the frame go on to draw.
                measureLines();
                return true;
            }
        });
    }

    public void measureLines() {
        textSize =getTextSize();

        lineHeight =getLineHeight();
        // Padding, width and textTop are refreshed on every pre-draw, outside the needsLayout
        // check, so each onDraw starts from the top padding.
        textLeft=getPaddingLeft();
        viewRight =getWidth();
        textTop=getPaddingTop();

        int textWidth =viewRight -textLeft-getPaddingRight();// textview减去边距后的实际宽度
        String text =getText().toString();

        if (!TextUtils.isEmpty(text)&&needsLayout) {
            chars =text.toCharArray();
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.density= getResources().getDisplayMetrics().density;
            textPaint.setTextSize(textSize);
            // lineSpacing is added to every advance width. The width of this sample glyph also
            // sets how many characters fit on a line.
            cjkWidth =( textPaint.measureText("\u4E00")+lineSpacing);

            digitWidth =( textPaint.measureText("8")+lineSpacing);
            narrowWidth =( textPaint.measureText("i")+lineSpacing);

            lowerWidth =( textPaint.measureText("h")+lineSpacing);
            upperWidth =( textPaint.measureText("B")+lineSpacing);
            wideWidth =( textPaint.measureText("W")+lineSpacing);

            // Example: a textWidth of 300 and a cjkWidth of 30 give 10 characters per line. 25
            // characters give 25 / 10 = 2 lines, plus one more for the remainder of 5, so 3 lines.
            charsPerLine = (int) (textWidth / cjkWidth); // 每行能包含的字符数
            int textCount = chars.length; // 所有字符数
            lineCount = textCount / charsPerLine; // 总共需要分行数

            if (textCount % charsPerLine > 0) lineCount++;

            needsLayout =false;

            ViewGroup.MarginLayoutParams mlp= (ViewGroup.MarginLayoutParams) getLayoutParams();
            // The collapsed height is three line heights plus the layout margins and padding. For
            // example, lineHeight 40, 10 px padding top and bottom and no margins give 140 px. The
            // cast requires the parent to supply MarginLayoutParams.
            if(lineCount > maxLines&&!expanded)
            {
                int height = (int) (mlp.topMargin+3 * lineHeight+getPaddingBottom()+getPaddingTop() + (mlp.bottomMargin));
                setHeight(height);
            }
            else
            {
                int height = (int) (mlp.topMargin + lineCount * lineHeight+getPaddingBottom()+getPaddingTop() + (mlp.bottomMargin));
                setHeight(height);
            }
        }
    }

    /**
     * super.onDraw is not called, so this loop takes the place of TextView's own text drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        viewBottom = getBottom();
        int lines = lineCount;
        paint = getPaint();
        // Only the first maxLines lines are drawn unless maxLines is 0. After expanding, maxLines
        // is Integer.MAX_VALUE, so every line is drawn.
        if (maxLines != 0 && lines > maxLines) lines = maxLines;
        for (int i = 0; i < lines; i++) {
            try {
                int textCount = chars.length;
                int x = textLeft;
                // Line i covers the slice from i*charsPerLine up to charsPerLine more characters,
                // cut off at the text length on the last line. Both branches move the baseline
                // down one line height, and drawText treats y as the baseline.
                int start = i* 1 * charsPerLine;
                int end = start + charsPerLine; // 判断一下截取范围，否则容易越界

                if (end > textCount) {
                    end = textCount;
                    textTop+= lineHeight;
                }
                else {
                    textTop+= lineHeight;
                }
                for (int j = start; j < end; j++) {
                    char tch = chars[j];

                    // Applies only to the last visible line while collapsed. Its final three slots
                    // show the ellipsis and the two label characters in place of their own
                    // characters, and each slot moves x by the wide width.
                    if ((lineCount > maxLines)&&!expanded&&(i == maxLines - 1)) {

                        if (j == end - 3) {
                            paint.setColor(Color.parseColor("#5a5a5a"));
                            canvas.drawText("...",x,textTop, paint);
                            //这里设置点击范围
                            clickLeft = x;

                            // The tap area runs half a line height above and below the baseline.
                            // For example, a baseline of 70 and a lineHeight of 40 give 50 to 90.
                            clickTop=textTop-(int)lineHeight/2;
                            clickBottom=textTop+(int)lineHeight/2;
                            x +=cjkWidth;

                        } else if (j == end - 2) {
                            paint.setColor(Color.parseColor("#11c4df"));
                            canvas.drawText("展",x,textTop, paint);
                            x +=cjkWidth;
                        } else if (j == end - 1) {
                            paint.setColor(Color.parseColor("#11c4df"));
                            canvas.drawText("开",x,textTop, paint);

                            //这里设置点击范围
                            x +=cjkWidth;
                            clickRight = x;

                        } else {
                            paint.setColor(Color.parseColor("#5a5a5a"));
                            // 0xD83C and 0xD83D are high surrogates. The whole pair is drawn from
                            // the text with a wide advance, and the low surrogate after it draws
                            // nothing and moves x only by the narrow width.
                            if(j>0&&(chars[j-1]==0XD83C||chars[j-1]==0XD83D)){
                                canvas.drawText("",x,textTop, paint);
                                x +=narrowWidth;
                            }else if(tch==0XD83C||tch==0XD83D){
                                canvas.drawText(getText().toString().substring(j,j+2),x,textTop, paint);
                                x +=cjkWidth;

                            }else{
                                canvas.drawText(String.valueOf(tch),x,textTop, paint);
                                // Order matters here: w, m and the narrow letters are checked
                                // before isLowercase and isUppercase, so they keep their special
                                // widths. Anything that is not a digit or an ASCII letter uses the
                                // wide width.
                                if(isDigit(tch)){
                                    x +=digitWidth;
                                }else if (tch=='W' || tch =='M' || tch=='w' || tch=='m'){
                                    x +=wideWidth;
                                }else if (tch=='I' || tch=='i' || tch=='l' || tch=='t' || tch=='r' || tch=='j' || tch=='f'){
                                    x +=narrowWidth;
                                }else if(isLowercase(tch)){
                                    x +=lowerWidth;
                                }else if(isUppercase(tch)){
                                    x +=upperWidth;
                                }else {
                                    x +=cjkWidth;
                                }
                            }
                        }

                    } else {
                        paint.setColor(Color.parseColor("#5a5a5a"));
                        // Same surrogate-pair handling as on the collapsed line above.
                        if(j>0&&(chars[j-1]==0XD83C||chars[j-1]==0XD83D)){
                            canvas.drawText("",x,textTop, paint);
                            x +=narrowWidth;
                        }else if(tch==0XD83C||tch==0XD83D){
                            canvas.drawText(getText().toString().substring(j,j+2),x,textTop, paint);
                            x +=cjkWidth;

                        }else{
                            canvas.drawText(String.valueOf(tch),x,textTop, paint);
                            if(isDigit(tch)){
                                x +=digitWidth;
                            }else if (tch=='W' || tch =='M' || tch=='w' || tch=='m'){
                                x +=wideWidth;
                            }else if (tch=='I' || tch=='i' || tch=='l' || tch=='t' || tch=='r' || tch=='j' || tch=='f'){
                                x +=narrowWidth;
                            }else if(isLowercase(tch)){
                                x +=lowerWidth;
                            }else if(isUppercase(tch)){
                                x +=upperWidth;
                            }else {
                                x +=cjkWidth;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // If one line throws, the error is printed and drawing goes on with the next line.
                e.printStackTrace();
            }

        }
    }
    private boolean isLowercase(char c) {
        if (c >= 'a' && c <= 'z') {
            return true;
        } else {
            return false;
        }
    }
    private boolean isUppercase(char c) {
        if (c >= 'A' && c <= 'Z') {
            return true;
        } else {
            return false;
        }
    }
    private boolean isDigit(char c) {
        if (c >= '0' && c <= '9') {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Only stores the value for this class; TextView's own setMaxLines is not called. The draw
     * loop uses the new value on its next pass, but the height changes only when the text is next
     * measured, after a text change.
     */
    @Override
    public void setMaxLines(int maxLines){
        this.maxLines=maxLines;
    }
    /**
     * Read only when the lines are measured, at the first draw and after each text change, so set
     * it before the view is drawn.
     */
    public void setLineSpacingExtra(int add) {
        // Widens every horizontal character advance. Line height is not affected.
        this.lineSpacing = add;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Makes the next pre-draw split the text again and reset the height.
        needsLayout = true;
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While collapsed, every press goes on to TextView's handling after the hit test.
                // Once expanded, ACTION_DOWN is consumed and returns true.
                if(!expanded) {
                    // The press must fall strictly inside the area recorded by the last collapsed
                    // draw.
                    int x =(int)event.getX();
                    int y=(int)event.getY();
                    //点中“展开”区域时显示全部内容并重新计算高度
                    if (x < clickRight &&x > clickLeft&& y> clickTop && y< clickBottom) {
                        expanded=true;
                        this.maxLines = Integer.MAX_VALUE;
                        ViewGroup.MarginLayoutParams mlp= (ViewGroup.MarginLayoutParams) getLayoutParams();
                        // Same formula as the expanded branch of measureLines, using the lineCount
                        // from the last measurement.
                        int height = (int) (mlp.topMargin + lineCount * lineHeight+getPaddingBottom()+getPaddingTop() + (mlp.bottomMargin));
                        setHeight(height);
                        invalidate();
                    }
                    break;
                }
                return true;

            default:
                break;
        }

        return super.onTouchEvent(event);
    }

}
