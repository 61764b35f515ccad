/*
 * A custom Android view that draws a horizontal timeline: a background band, recorded segments
 * from a JSON play list, red event markers from a JSON event list, scale ticks and a cursor with a
 * date label. mValue, in seconds, anchors the visible window, and calculateTimeRange derives that
 * window from the zoom MODE; updateValue, setPlayList and the two zoom methods recompute it and
 * redraw. Touch moves a temporary cursor time, mTempValue, and on release getNearestRecordUrl
 * picks the record that contains it or the next one, notifies the listener and moves mValue there.
 * JSON times are shifted by 28800 seconds before they are compared with the window, so the
 * listener gets record bounds in the JSON's own scale. Records, events and the cursor draw only
 * once mValue is non-zero; the background and scale always draw.
 */
package cc.mivito.wangyizb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import cc.mivito.wangyizb.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Timeline showing recorded segments, events and a draggable time cursor.
 */
@SuppressLint("ClickableViewAccessibility")
public class TuneWheel extends View {
	/**
	 * st and et passed here are the record bounds exactly as stored in the JSON, without the 28800
	 * shift used for drawing.
	 */
	public interface OnValueChangeListener {
		/**
		 * Called with the start and end of the chosen record and the playback start time.
		 */
		void onVodInfoGet(long st,long et,long start);
	}

	/**
	 * Label size in dp; drawCursor multiplies it by mDensity.
	 */
	private static final int TEXT_SIZE = 12;
	private OnValueChangeListener mListener;
	/**
	 * Created on the first touch event and fed every event after that.
	 */
	private VelocityTracker mVelocityTracker;

	/* current time in seconds */
	private long mValue = 0;
	
	/* cursor time in seconds while dragging */
	private long mTempValue = 0;
	/**
	 * Zoom levels from finest to coarsest; decreaseSpace steps toward MONTH and increaseSpace
	 * toward HOUR.
	 */
	public enum range{
		HOUR,
		DAY,
		WEEK,
		MONTH
	}
	/**
	 * Starts at DAY and is changed only by the zoom methods; each change needs calculateTimeRange
	 * before the next draw.
	 */
	private range MODE = range.DAY;
	private boolean mScrolling = false;
	int backgroundColor = 0xCC808080;
	int scaleLineColor = Color.GRAY;
	int recordColor = 0xCCC1E2FE;
	/**
	 * Sum of horizontal drag distance since ACTION_DOWN, positive when the finger moves left.
	 */
	private int mMove = 0;
	private Scroller mScroller;
	private int mLastX;
	/**
	 * Height of the timeline area below the label strip
	 */
	private int mHeight;
	private int mWidth;
	private float mDensity;
	/**
	 * Bounds of the visible time range, in seconds
	 */
	private long leftDisplayTime;
	private long rightDisplayTime;
	
	private int mMinVelocity;

	/**
	 * Expected to hold a "results" array whose items are [start, end] pairs in seconds.
	 */
	private JSONObject listObject;
	/**
	 * Expected to hold a "count" and a "list" of objects with an "event_time" string.
	 */
	private JSONObject eventObject;

	public TuneWheel(Context context, AttributeSet attr) {
		super(context, attr);
		mScroller = new Scroller(getContext());
		mDensity = getContext().getResources().getDisplayMetrics().density;
		mMinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
	}

	public void setValueChangeListener(OnValueChangeListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * Returns early while mValue is 0 because the window is anchored on it; MONTH has no case, so
	 * it stays MONTH.
	 */
	public void decreaseSpace(){
		if (mValue==0){
			return;
		}
		switch (MODE){
		case HOUR:
			MODE = range.DAY;
			break;
		case DAY:
			MODE = range.WEEK;
			break;
		case WEEK:
			MODE = range.MONTH;
			break;
		}
		calculateTimeRange();
		postInvalidate();
	}
	
	/**
	 * HOUR is already the finest level and stays unchanged.
	 */
	public void increaseSpace(){
		if (mValue==0){
			return;
		}
		switch (MODE){
		case HOUR:
			break;
		case DAY:
			MODE = range.HOUR;
			break;
		case WEEK:
			MODE = range.DAY;
			break;
		case MONTH:
			MODE = range.WEEK;
			break;
		}
		calculateTimeRange();
		postInvalidate();
	}
	
	/**
	 * Uses a Calendar in the default time zone; mValue*1000 carries no milliseconds, so truncating
	 * to seconds after the field changes is exact.
	 */
	private void calculateTimeRange(){
		Calendar calendar=Calendar.getInstance(); 
		calendar.setTimeInMillis(mValue*1000);
		switch(MODE){
		case HOUR:
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			leftDisplayTime = calendar.getTimeInMillis()/1000;
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			rightDisplayTime = calendar.getTimeInMillis()/1000;
			break;
		// Example: mValue at 14:30 gives left 00:00:00; rolling HOUR_OF_DAY back from 0 wraps to
		// 23 without changing the date, giving right 23:59:59, a span of 86399 s.
		case DAY:
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			leftDisplayTime = calendar.getTimeInMillis()/1000;
			calendar.roll(Calendar.HOUR_OF_DAY, -1);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			rightDisplayTime = calendar.getTimeInMillis()/1000;
			break;
		case WEEK:
			// With Sunday as the first day, setting DAY_OF_WEEK to Sunday lands on the start of
			// the current week instead of the following Sunday.
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			leftDisplayTime = calendar.getTimeInMillis()/1000;
			// Rolling DAY_OF_WEEK back from Sunday wraps to the last day of the same calendar
			// week, Saturday, so the range covers one full week whatever the locale.
			calendar.roll(Calendar.DAY_OF_WEEK, -1);
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			rightDisplayTime = calendar.getTimeInMillis()/1000;
			break;
		case MONTH:
			calendar.set(Calendar.DATE, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			leftDisplayTime = calendar.getTimeInMillis()/1000;
			// Rolling DATE back from 1 wraps to the last day of the same month, such as 30 for
			// April, leaving the month unchanged.
			calendar.roll(Calendar.DATE, -1);
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			rightDisplayTime = calendar.getTimeInMillis()/1000;
			break;
		}
	}
	
	/**
	 * On invalid JSON only a stack trace is printed and the previous listObject stays in place.
	 */
	public void setPlayList(String playList){
		try {
			listObject = new JSONObject(playList);
			calculateTimeRange();
			postInvalidate();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does not invalidate, so new events appear on the next redraw triggered elsewhere.
	 */
	public void setEventList(String eventList){
		try {
			eventObject = new JSONObject(eventList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mWidth = getWidth();
		// The top 20 dp are left for the cursor's date label, and the timeline area runs from
		// getHeight()-mHeight to the bottom.
		mHeight = (int) (getHeight() - 20* mDensity);
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Later layers paint over earlier ones, so the cursor stays on top of records, events and
		// ticks.
		drawBackground(canvas);
		drawVodLine(canvas);
		drawEventLine(canvas);
		drawScaleLine(canvas);
		drawCursor(canvas);
	}

	/**
	 * Draws the background
	 * 
	 * @param canvas
	 */
	private void drawBackground(Canvas canvas) {
		canvas.save();

		final Paint linePaint = new Paint();
		linePaint.setStrokeWidth(2);
		linePaint.setColor(backgroundColor);
		canvas.drawRect(0,getHeight()-mHeight,mWidth,getHeight(),linePaint);
		canvas.restore();
	}
	
	private void drawCursor(Canvas canvas) {
		if (mValue==0){
			return;
		}

		// While dragging, the line, marker and label follow mTempValue, and the horizontal bar
		// still ends at mValue.
		if(isScrolling()){
			/* dragging: cursor follows the touch, bar stays at the current time */
			float point = (mTempValue - leftDisplayTime) * mWidth / (rightDisplayTime-leftDisplayTime);
			float baseTimeBar = (mValue - leftDisplayTime) * mWidth / (rightDisplayTime-leftDisplayTime);

			canvas.save();
			Paint linePaint = new Paint();
			linePaint.setStrokeWidth(2);
			linePaint.setColor(getResources().getColor(R.color.text_green));
			
			canvas.drawLine(point, getHeight()-mHeight, point, getHeight(), linePaint);
			canvas.drawLine(0, mHeight/2+getHeight()-mHeight, baseTimeBar, mHeight/2+getHeight()-mHeight, linePaint);
			/* cursor marker */
			Path path = new Path();
			// A downward-pointing pentagon 32 px wide and 22 px tall whose tip touches the cursor
			// line.
			path.moveTo(point-16, getHeight()-mHeight);
			path.lineTo(point+16, getHeight()-mHeight);
			path.lineTo(point+16, getHeight()-mHeight+12);
			path.lineTo(point, getHeight()-mHeight+22);
			path.lineTo(point-16, getHeight()-mHeight+12);
			path.close();
			canvas.drawPath(path, linePaint);

			/* time label */
			String str = formatDateS(mTempValue*1000);
			TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(TEXT_SIZE * mDensity);
			textPaint.setColor(Color.WHITE);
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			// The label box is measured on a fixed sample string, so its width does not change
			// with the digits shown.
			float textWidth = Layout.getDesiredWidth("2015\u5e7401\u670801\u65e5 01:01:01", textPaint);

			float paddingTopV = 4;
			float radius = 8;

			// Centres the label on the cursor; its baseline sits 4 dp above the timeline top, and
			// the box spans from the font's top to its bottom metric.
			float baseX = point - textWidth / 2;
			float baseY = getHeight() - mHeight - paddingTopV * mDensity;

			float rectTop = baseY + fontMetrics.top;
			float rectLeft = baseX ;
			float rectBottom = baseY + fontMetrics.bottom;
			float rectRight = baseX + textWidth;

			RectF rect_f = new RectF(rectLeft, rectTop, rectRight, rectBottom);

			linePaint.setColor(0xff888888);
			canvas.drawRoundRect(rect_f, radius, radius, linePaint);

			canvas.drawText(str, baseX, baseY, textPaint );
			canvas.restore();
		}
		else{
			// Unlike the drag branch, this maps across the width between the paddings and adds the
			// left padding.
			float point = (mValue-leftDisplayTime) * (mWidth-getPaddingLeft()-getPaddingRight()) / (rightDisplayTime-leftDisplayTime)+ getPaddingLeft();
			float baseTimeBar = point;

			canvas.save();
			Paint linePaint = new Paint();
			linePaint.setStrokeWidth(2);
			linePaint.setColor(getResources().getColor(R.color.text_green));

			canvas.drawLine(point, getHeight()-mHeight, point, getHeight(), linePaint);
			canvas.drawLine(0, mHeight/2+getHeight()-mHeight, baseTimeBar, mHeight/2+getHeight()-mHeight, linePaint);
			/* cursor marker */
			Path path = new Path();
			path.moveTo(point-16, getHeight()-mHeight);
			path.lineTo(point+16, getHeight()-mHeight);
			path.lineTo(point+16, getHeight()-mHeight+12);
			path.lineTo(point, getHeight()-mHeight+22);
			path.lineTo(point-16, getHeight()-mHeight+12);
			path.close();
			canvas.drawPath(path, linePaint);

			/* time label */
			String str = formatDateS(mValue*1000);
			TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(TEXT_SIZE * mDensity);
			textPaint.setColor(Color.WHITE);
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			float textWidth = Layout.getDesiredWidth("2015\u5e7401\u670801\u65e5 01:01:01", textPaint);

			float paddingTopV = 4;
			float radius = 8;

			float baseX = point - textWidth / 2;
			float baseY = getHeight() - mHeight - paddingTopV * mDensity;

			float rectTop = baseY + fontMetrics.top ;
			float rectLeft = baseX ;
			float rectBottom = baseY + fontMetrics.bottom ;
			float rectRight = baseX + textWidth;

			RectF rect_f = new RectF(rectLeft, rectTop, rectRight, rectBottom);

			linePaint.setColor(0xff888888);
			canvas.drawRoundRect(rect_f, radius, radius, linePaint);

			canvas.drawText(str, baseX, baseY, textPaint );
			canvas.restore();
		}
	}

	/**
	 * Takes milliseconds and builds a new SimpleDateFormat in the default locale and time zone on
	 * each call, with a 24-hour time.
	 */
	public  String formatDateS(long time){
		Date d = new Date(time);
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 HH:mm:ss");
		return sdf.format(d);
	}

	@SuppressWarnings("unused")
	private void drawEventLine(Canvas canvas){
		if(eventObject==null||mValue==0){
			return;
		}
		
		try {
			int length = eventObject.getInt("count");
			if(length==0){
				return;
			}
			
			Paint linePaint = new Paint();
			linePaint.setColor(Color.RED);
			
			canvas.save();
			
			JSONArray eventarray = eventObject.getJSONArray("list");
			for(int i=0; i<length; i++){
				JSONObject eventjson = eventarray.getJSONObject(i);
				String event_type = eventjson.getString("event_type");
				String event_time = eventjson.getString("event_time");
				String read = eventjson.getString("read");
				/* shift by 8 hours (28800 s) */
				long time = Long.valueOf(event_time)-28800;
				
				float point = (time-leftDisplayTime) * mWidth / (rightDisplayTime-leftDisplayTime);
				// Each event is a red line down through the timeline area with a 5 px dot at its
				// top.
				canvas.drawLine(point, getHeight()-mHeight, point, getHeight(), linePaint);
				
				canvas.drawCircle(point, getHeight()-mHeight, 5, linePaint);
			}
			canvas.restore();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Records fill the top half of the timeline area in recordColor, above the horizontal scale
	 * line.
	 */
	private void drawVodLine(Canvas canvas){
		if (listObject==null || mValue==0){
			return;
		}
		
		try {
			JSONArray results = listObject.getJSONArray("results");
			
			canvas.save();

			Paint linePaint = new Paint();
			linePaint.setColor(recordColor);
			
			for (int i=0; i<results.length(); i++){
				JSONArray result = results.getJSONArray(i);
				long st = result.getLong(0);
				long et = result.getLong(1);
				/* shift by 8 hours (28800 s) */
				st -= 28800;
				et -= 28800;
				
				/* skip records outside the visible range */
				if (et<leftDisplayTime || st > rightDisplayTime) {
					continue;
				}
				/* clip to the visible range */
				if (st < leftDisplayTime)
					st = leftDisplayTime;
				if (et > rightDisplayTime)
					et = rightDisplayTime;
				
				float rectLeft = (st - leftDisplayTime) * mWidth / (rightDisplayTime-leftDisplayTime);
				float rectRight = (et - leftDisplayTime) * mWidth / (rightDisplayTime-leftDisplayTime);
				/* keep very short records visible */
				if(rectLeft==rectRight){
					rectRight = rectLeft+1;
				}
				canvas.drawRect(rectLeft, getHeight()-mHeight, rectRight, getHeight()-mHeight/2, linePaint);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ticks run from the middle of the timeline area down to a quarter of mHeight above the
	 * bottom. MONTH always uses 31 ticks, whatever the month's length.
	 */
	private void drawScaleLine(Canvas canvas) {
		canvas.save();

		Paint linePaint = new Paint();
		linePaint.setStrokeWidth(2);
		linePaint.setColor(scaleLineColor);
		/* number of scale ticks */
		int count = 0;
		String slot = "";
		switch (MODE){
		case HOUR:
			count = 60;
			slot = "\u5c0f\u65f6";
			break;
		case DAY:
			count = 24;
			slot = "\u5929";
			break;
		case WEEK:
			count = 7;
			slot = "\u5468";
			break;
		case MONTH:
			count = 31;
			slot = "\u6708";
			break;
		}
		
		for (int i = 0; i < count; i++) {
			// Integer arithmetic. Example: width 1000 in DAY mode puts tick 1 at 1000/24 = 41.
			float point = mWidth * i / count;
			canvas.drawLine(point, mHeight/2+getHeight() - mHeight, point, getHeight() - mHeight / 4, linePaint);
		}
		
		/* horizontal line */
		canvas.drawLine(0, mHeight/2+getHeight() - mHeight, mWidth, mHeight/2+getHeight() - mHeight, linePaint);
		
		/* mode label */
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		// The label's width is taken as one sample glyph's width times its length, right-aligned 4
		// px from the edge with its baseline 4 px above the bottom.
		textPaint.setTextSize(mHeight/3);
		float textWidth = Layout.getDesiredWidth("\u6211", textPaint);
		canvas.drawText(slot, mWidth-slot.length()*textWidth-4
				, getHeight()-4, textPaint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		final int x = (int) event.getX();
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// mScrolling switches drawCursor to its drag branch until the finger lifts.
			mScrolling = true;
			mScroller.forceFinished(true);
			mLastX = x;
			mMove = 0;
			changeCursor(x);
			break;
		case MotionEvent.ACTION_MOVE:
			mMove += (mLastX - x);
			changeCursor(x);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mScrolling = false;
			System.out.println("ACTION_UP");
			getNearestRecordUrl();
			return false;
		default:
			break;
		}
		mLastX = x;
		return true;
	}
	
	private void changeCursor(int x){
		/* map the touch position to a time */
		mTempValue =  (x * (rightDisplayTime-leftDisplayTime)/(mWidth-getPaddingLeft()-getPaddingRight()) + leftDisplayTime);
		postInvalidate();
	}

	/**
	 * Scans the records in list order and stops at the first one that strictly contains mTempValue
	 * or starts after it. If neither is found, mValue stays as it was and the redraw snaps the
	 * cursor back to it.
	 */
	private void getNearestRecordUrl() {
		Log.d("", "getNearestRecordUrl");
		if(listObject==null){
			return;
		}
		
		mScrolling = false;
		
		try {
			JSONArray results = listObject.getJSONArray("results");
			for (int i=0; i<results.length(); i++){
				JSONArray result = results.getJSONArray(i);
				long st = result.getLong(0);
				long et = result.getLong(1);
				/* shift by 8 hours (28800 s) */
				st -= 28800;
				et -= 28800;

				/* cursor inside this record: play from the cursor */
				if (st<mTempValue && et>mTempValue){
					// The listener gets the record bounds as stored and a start put back into that
					// scale by adding 28800. mValue keeps the shifted scale used for drawing.
					notifyVodInfoGet(result.getLong(0), result.getLong(1), mTempValue+28800);
					mValue =  mTempValue;
					break;
				}
				/* otherwise jump to the start of the next record */
				if (st > mTempValue) {
					notifyVodInfoGet(result.getLong(0), result.getLong(1), result.getLong(0));
					mValue =  st;
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		postInvalidate();
	}
	
	private void notifyVodInfoGet(long st,long et,long start){
		if (mListener != null) {
			mListener.onVodInfoGet(st,et,start);
		}
	}
	
	/**
	 * The value is in the shifted scale that records are drawn against. The window is recomputed,
	 * so a value on another day moves the view to that day.
	 */
	public void updateValue(long value){
		mValue = value;
		System.out.println("mValue="+mValue);

		calculateTimeRange();
		postInvalidate();
	}
	
	public long getValue(){
		return mValue;
	}
	
	public boolean isScrolling(){
		return mScrolling;
	}
	
	/**
	 * get next record index according to st
	 * -1 means there is no next index
	 */
	public int nextVodIndex(long st){
		try {
			JSONArray results = listObject.getJSONArray("results");
			for (int i=0; i<results.length(); i++){
				JSONArray result = results.getJSONArray(i);
				long tempst = result.getLong(0);

				if (tempst>st){
					return i;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Returns the raw stored start, or 0 when the lookup throws a JSONException, such as for an
	 * index out of range.
	 */
	public long getVodST(int index){
		long st = 0;
		try {
			JSONArray results = listObject.getJSONArray("results");
			JSONArray result = results.getJSONArray(index);
			st = result.getLong(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return st;
	}
	
	/**
	 * Same as getVodST, but reads the second element, the end time.
	 */
	public long getVodET(int index){
		long et = 0;
		try {
			JSONArray results = listObject.getJSONArray("results");
			JSONArray result = results.getJSONArray(index);
			et = result.getLong(1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return et;
	}


}
