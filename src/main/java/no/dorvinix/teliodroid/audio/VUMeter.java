/*
 * Draws a ten-bar level meter whose lit bars follow the peak amplitude of an attached
 * MediaRecorder, and redraws every 70 ms while one is attached. setRecorder attaches the recorder
 * and triggers the first draw. Each onDraw polls the recorder, blends the reading with the level
 * kept in smoothedLevel and schedules the next frame. With no recorder, every bar is drawn dim and
 * no further frame is scheduled.
 */
package no.dorvinix.teliodroid.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.View;

/**
 * VUMeter (view) is displaying the current audio level from Android.MediaRecorder.
 *
 */
public class VUMeter extends View {

    private static String TAG = VUMeter.class.getName();
    private float          level;
    private float 		   smoothedLevel;
    private MediaRecorder  recorder;
    private Paint          backgroundPaint;
    private Paint          greenPaint;
    private Paint          dimGreenPaint;
    private Paint          yellowPaint;
    private Paint          dimYellowPaint;
    private Paint          redPaint;
    private Paint          dimRedPaint;
    private Paint          whitePaint;
    
    public VUMeter(Context context) {
    	super(context);
    	initPaints();
    }
    public VUMeter(Context context, AttributeSet atts) {
    	super(context, atts);
    	initPaints();
    }
    private void initPaints(){
    	whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whitePaint.setColor(Color.WHITE);
    	backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	backgroundPaint.setColor(Color.argb(60, 0, 0, 0));
    	
    	greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	greenPaint.setColor(Color.argb(240, 0, 240, 10));
		greenPaint.setStyle(Paint.Style.FILL);

    	dimGreenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	dimGreenPaint.setColor(Color.argb(80, 0, 240, 10));
		dimGreenPaint.setStyle(Paint.Style.FILL);

    	yellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	yellowPaint.setColor(Color.argb(240, 240, 200, 10));
		yellowPaint.setStyle(Paint.Style.FILL);

    	dimYellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	dimYellowPaint.setColor(Color.argb(80, 240, 200, 10));
		dimYellowPaint.setStyle(Paint.Style.FILL);

    	redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	redPaint.setColor(Color.argb(240, 240, 0, 10));
		redPaint.setStyle(Paint.Style.FILL);

    	dimRedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	dimRedPaint.setColor(Color.argb(80, 240, 0, 10));
		dimRedPaint.setStyle(Paint.Style.FILL);
		
		recorder = null;
		level = 0;
		postInvalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	
    	float w = getWidth();
    	float h = getHeight();
    	// The width is split into 12 units: one margin unit, then ten bar slots. For a width of
    	// 240, unit is 20, barSpace 4 and barWidth 16, so bars start at 20, 40 and so on, and the
    	// last ends at 216. Bars are 40 high and centred on h / 2.
    	float unit = Math.round(w / 12f);
    	float barSpace = unit / 5f;
    	float barWidth = unit -barSpace; 
    	float x = unit;
    	float y = h / 2 - 20;

    	float amplitude = 0f;
    	try{
    		if (recorder != null) {
    			// Peak amplitude is scaled so that 24000 maps to 1.0; any exception from the
    			// recorder leaves amplitude at 0.
    			amplitude = recorder.getMaxAmplitude() / 24000f;
    		}
    	}catch(Exception e){
    	}

    	// Exponential smoothing: a previous level of 0.5 and a new reading of 0.2 give 0.2 + 0.12
    	// = 0.32, which rounds to lev 3 and lights bars 0 to 3.
    	float smoothed = smoothedLevel*0.40f + 0.6f*amplitude;

    	
        int lev = recorder==null ? -1 : Math.round(smoothed*10.0f);
    	
        Paint p;
    	
    	for (int i = 0; i < 10; i++) {
    		// Bars 0 to 4 use green, 5 to 7 yellow and 8 to 9 red, each at full or dim alpha
    		// depending on whether the bar index is within lev.
    		if (i <= lev) {
    			// color this bar!
    			if (i < 5) {
    				p = greenPaint;
    			} else if (i < 8) {
    				p = yellowPaint;
    			} else {
    				p = redPaint;
    			}
    		} else {
    			// dim version of the bar color
    			if (i < 5) {
    				p = dimGreenPaint;
    			} else if (i < 8) {
    				p = dimYellowPaint;
    			} else {
    				p = dimRedPaint;
    			}
    		}
    		canvas.drawRect(
    				new RectF(x, y, x+barWidth, y+40), 
    				p);
    		x += barWidth + barSpace;
    	}
    	// call this again in 70ms, so animation keeps going!
    	if (recorder != null) {
    		postInvalidateDelayed(70);
    	}
    	smoothedLevel = smoothed;
    }
    public void setRecorder(MediaRecorder rec) {
        recorder = rec;
        if (recorder != null) {
    		invalidate();
        }
    }
}
