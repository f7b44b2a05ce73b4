/*
 * Draws a seven-column line chart of History records, with each record's day on x and its position
 * on y, over a gradient background with vertical guides. A caller passes the records once to
 * paintHistoryPoints. That method sorts them newest first, pads the position range, fixes a
 * one-week window ending after the newest record's day, and turns each record into a screen point
 * in chronological order. onDraw renders those points joined by lines. onTouch finds a point under
 * the finger, stores its record and tooltip position, and asks for a redraw, after which onDraw
 * shows a one-shot tooltip with the position and the days before the newest record.
 */
package com.quarotix.android.enumerados.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.History;
import com.quarotix.android.enumerados.utils.Constants;
import com.quarotix.android.enumerados.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ProfileGraphView extends View implements
		View.OnTouchListener {

	private static final String TAG = "ProfileGraphView";
	private Context context;
	private int guidesColor;

	private Canvas canvas;
	/**
	 * Width of one day column, recomputed on every draw as the view width divided by NUM_LINEAS.
	 */
	private float corte; 
	/**
	 * Screen points in oldest-to-newest order; index i matches myHistoryPoints[length-1-i].
	 */
	List<Point> points = new ArrayList<Point>();
	/**
	 * Set by a touch and cleared by the next draw, so the tooltip lasts a single frame.
	 */
	Point tooltipPoint = null;
	private int linesColor;
	private int circleColor;
	private int backGradientUp;
	private int backGradientDown;
	Paint paint = new Paint();
	// tamaños de linea en pixeles
	private float LINE_WIDTH = 3;
	/**
	 * Radius passed to drawCircle; init multiplies this and the other sizes by screen density.
	 */
	private float CIRCLE_WIDTH = 6;
	private float TOOLTIP_TEXT_SIZE = 16;
	private float TOOLTIP_TEXT_SIZE_JAP = 6;
	float density ;
	/**
	 * Half the size of the square hit box that onTouch checks around each point.
	 */
	private float TOUCHABLE_ZONE = 15;
	private float PROPORTION_TABLE = (float) 2.0383275;
	private float NUM_LINEAS =  7;
	int pointedSelected;
	History[] myHistoryPoints;
	History historyPointSelected;
	private int min_position, max_position;
	/**
	 * 604,800,000 ms, which still fits in int, so the int multiplication does not overflow before
	 * widening to long.
	 */
	private long WEEK_MILI_SECONDS = (24*60*60*1000*7);
	/**
	 * Start of the day after the newest record's day in GMT, used as the chart's right edge.
	 */
	private long tomorrow_timestamp;
	private long one_week_ago_timestamp;
	private long TODAY_MILI_SECONDS = 0;
	private String languageDir = null;

	/**
	 * The history array is not stored here; records reach the chart only through
	 * paintHistoryPoints.
	 */
	public ProfileGraphView(Context context, History[] history) {
		super(context);
		this.context = context;
		Log.i("ProfileGraphView Constructor","history");
		if (!isInEditMode()) {
			init();
		}
	}

	/**
	 * Only constructor that sets the language code onDraw uses to pick the tooltip text size.
	 */
	public ProfileGraphView(Context context, String language) {
		super(context);		
		this.context = context;
		this.languageDir = language;
		if (!isInEditMode()) {
			init();
		}
	}

	public ProfileGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		if (!isInEditMode()) {
			init();
		}
	}

	public ProfileGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if (!isInEditMode()) {
			init();
		}
	}
	/**
	 * Renders the view over its background, or over white when it has none, into a new ARGB bitmap
	 * the size of the view; the view must already be laid out with nonzero width and height for
	 * createBitmap to succeed.
	 */
	public static Bitmap getBitmapFromView(View view) {
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null) {
			bgDrawable.draw(canvas);
		} else {
			canvas.drawColor(Color.WHITE);       
		}
		view.draw(canvas);
		return returnedBitmap;
	}
	
	/**
	 * Runs only outside the layout editor. Sizes are scaled by display density here, so a second
	 * call would scale them twice; on tablets the tooltip sizes are then replaced by fixed pixel
	 * values that are not density-scaled.
	 */
	private void init() {
		guidesColor = Color.DKGRAY;
		linesColor = getResources().getColor(R.color.blue_dark);
		backGradientUp = getResources().getColor(R.color.white);
		backGradientDown = getResources().getColor(R.color.grey_back);
		circleColor = getResources().getColor(R.color.red);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		this.density =  context.getResources().getDisplayMetrics().density;
		LINE_WIDTH *= density;
		TOOLTIP_TEXT_SIZE *= density;
		TOOLTIP_TEXT_SIZE_JAP *= density;
		if (Constants.isTabletDevice(context))
		{
			TOOLTIP_TEXT_SIZE = 40;
			TOOLTIP_TEXT_SIZE_JAP = 20;
		}
		CIRCLE_WIDTH *= density;
		TOUCHABLE_ZONE *= density;
		paint.setColor(linesColor);
		paint.setAntiAlias(true);
		// This single paint draws the lines, the point circles and the tooltip box, all in
		// linesColor.
		paint.setStrokeWidth(LINE_WIDTH);
	}

	@Override
	public void onDraw(Canvas canvas) {
		this.canvas = canvas;
		//Paint el background
		Paint p_background = new Paint();
		p_background.setShader(new LinearGradient(0, 0, 0, getHeight(),
				backGradientUp, backGradientDown, Shader.TileMode.REPEAT));
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 6, 6,
				p_background);
		//Paint las columnas divisorias
		corte = this.getWidth() / NUM_LINEAS;
		Paint p_column = new Paint();
		p_column.setColor(guidesColor);
		// Each guide sits on the right edge of its column, so the seventh lands on the view's
		// right border.
		for (float i = 1; i <= NUM_LINEAS; i++) {
			canvas.drawLine(i * corte, 0, i * corte, this.getHeight(), p_column);
		}
		// Paint Puntos y lineas
		for (int i = 0; i < points.size(); i++) {
			Point thisPoint = points.get(i);
			canvas.drawCircle(thisPoint.x, thisPoint.y, CIRCLE_WIDTH, paint);
			if (i > 0) {
				Point previousPoint = points.get(i - 1);
				canvas.drawLine(previousPoint.x, previousPoint.y,
						thisPoint.x, thisPoint.y, paint);
			}
		}

		// Paint Tooltip
		if (tooltipPoint != null) {
			// The box is a third of the view width wide and a sixth of it tall, both from integer
			// division of getWidth.
			float width = getWidth() / 3;
			float height = getWidth() / 6;
			float tooltipX = tooltipPoint.x;
			float tooltipY = tooltipPoint.y;
			Paint tPaint = new Paint();
			Paint selPaint = new Paint();
			tPaint.setColor(Color.WHITE);
			if (languageDir.equals("ja")){
				tPaint.setTextSize(TOOLTIP_TEXT_SIZE_JAP);
			}else{
				tPaint.setTextSize(TOOLTIP_TEXT_SIZE);	
			}
			tPaint.setTypeface(Utils.getTypeface());
			tPaint.setTextAlign(Paint.Align.CENTER);
			tPaint.setAntiAlias(true);
			selPaint.setColor(circleColor);
			selPaint.setAntiAlias(true);
			
			float rango_selected = this.getWidth() / NUM_LINEAS;
			// Days before the newest record, from the unshifted x. With width 700 a column is 100
			// px, and the newest day's noon lands near x 650, giving 6.5; 7 minus 6.5 truncates to
			// 0 ("today"). A point near x 550 gives 1.
			float pixel_ago = tooltipX  /  rango_selected;
			int day_ago =(int) (NUM_LINEAS - pixel_ago);
			Date datePosition = new Date(
					historyPointSelected.getCreatedAt() * 1000L);
			SimpleDateFormat dateformatMMDDYYYY = new SimpleDateFormat(
					"dd/MM/yyyy");
			StringBuilder nowMMDDYYYY = new StringBuilder(dateformatMMDDYYYY.format(datePosition));
			// ahora se sustrae width y height para que no salga de los limites del grafico
			if (tooltipX + width > getWidth()) {
				tooltipX -= width;
			}
			if (tooltipY+height > getHeight() ){
				tooltipY -=height;
			}
			canvas.drawRoundRect(new RectF(tooltipX, tooltipY, tooltipX +width, tooltipY + height), 2, 2, paint);
			// Two centered text lines sit at two fifths and four fifths of the box height; day
			// counts are relative to the newest record's day, not the current date.
			canvas.drawText("" + getResources().getString(R.string.position) + " " + historyPointSelected.getPosition(), (width / 2) + tooltipX, (height / 5) * 2 + tooltipY, tPaint);			
			if (day_ago == 0) {
				canvas.drawText(""+ getResources().getString(R.string.tv_today), (width / 2) + tooltipX, (height / 5) * 4 + tooltipY, tPaint);				
			} else if (day_ago == 1) {
				canvas.drawText(""+getResources().getString(R.string.from_day, day_ago), (width / 2) + tooltipX, (height / 5) * 4 + tooltipY, tPaint);	
			} else 
			{				
				canvas.drawText(""+ getResources().getString(R.string.from_days, day_ago), (width / 2) + tooltipX, (height / 5) * 4 + tooltipY, tPaint);				
			}		
	 		// Hacer mas pequeño el circulo que identifica el punto seleccionado
			canvas.drawCircle(tooltipPoint.x, tooltipPoint.y, CIRCLE_WIDTH-2*density, selPaint);
			// Clearing here means any later redraw hides the tooltip until another touch.
			tooltipPoint = null;
		}
	}

	/**
	 * Works only on the first call and ignores later calls while myHistoryPoints is set. It needs
	 * at least one record and sorts the caller's array in place, because myHistoryPoints refers to
	 * it. Points use the current width and height, so the view should be laid out first.
	 */
	public void paintHistoryPoints(History[] history) {
		if (myHistoryPoints==null) {
				myHistoryPoints = history;
				sortHistoryPoints();
				min_position = history[0].getPosition();
				max_position = history[0].getPosition();
				for (int i = 0; i < history.length; i++) {
					if ( min_position > history[i].getPosition()){
						min_position = history[i].getPosition();
					}
					if ( max_position < history[i].getPosition()){
						max_position = history[i].getPosition();
					}		
				}
				// Pads the range by ten percent, at least 1, which also keeps max above min for
				// calculaY: positions 10 to 59 give 50*0.1 = 5 and a range of 5 to 64, while 10 to
				// 20 give 1.1, truncated to 1, and a range of 9 to 21.
				int rango = (int) ((max_position + 1 - min_position)  * 0.1);
				if (rango < 2){
					rango = 1;
				}
				min_position = min_position - rango;
				max_position = max_position + rango;
				// After the descending sort, index 0 is the newest record; createdAt is in
				// seconds.
				long to = history[0].getCreatedAt() * 1000L;
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				calendar.setTimeInMillis(to);
				calendar.set(Calendar.HOUR_OF_DAY, 12);
				TODAY_MILI_SECONDS = calendar.getTimeInMillis();
				// Hour 24 rolls the lenient calendar over to midnight of the next day; seconds and
				// milliseconds stay as in the record.
				calendar.set(Calendar.HOUR_OF_DAY, 24);
				calendar.set(Calendar.MINUTE, 0);
				tomorrow_timestamp = calendar.getTimeInMillis();
				one_week_ago_timestamp = tomorrow_timestamp - WEEK_MILI_SECONDS;
			// Walks from the oldest record to the newest, so points ends up chronological.
			for (int i = history.length-1; i >= 0; i--) {
				Point point = new Point();
				point.x = calculaX(history[i].getCreatedAt());
				point.y = calculaY(history[i].getPosition());			
				points.add(point);
			}
			invalidate();
		}
	}
	
	/**
	 * Bubble sort by createdAt, descending; the strict comparison keeps equal timestamps in input
	 * order.
	 */
	private void sortHistoryPoints(){
		 for(int i=0; i<myHistoryPoints.length; i++){
			 for(int j=0; j<myHistoryPoints.length-1; j++){
				 if(myHistoryPoints[j].getCreatedAt() < myHistoryPoints[j + 1].getCreatedAt()){
					 History hAux = myHistoryPoints[j];
					 myHistoryPoints[j] = myHistoryPoints[j+1];
					 myHistoryPoints[j+1] = hAux;
				 }
			 }
		 }
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height follows width by a fixed ratio and ignores the height spec: a 1000 px width gives
		// 490 px.
		int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / PROPORTION_TABLE);
		setMeasuredDimension(width, height);
	}

	/**
	 * Maps a position onto 0..height in integer arithmetic, so smaller positions plot nearer the
	 * top: for a range of 8 to 22, position 10 and height 200, the result is 2*200/14 = 28.
	 */
	private float calculaY(int position) {
		int pixel_hight = this.getHeight();
		int pixel_low = 0;
		float rank_position = (position - min_position) * (pixel_hight - pixel_low) / (max_position - min_position);
		return (rank_position);
	}

	/**
	 * Places a record at noon GMT of its day within the week window, so the newest day sits about
	 * half a column left of the right edge and each earlier day one column further left.
	 */
	private float calculaX(long timestampPoint) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTimeInMillis(timestampPoint * 1000L);
		cal.set(Calendar.HOUR_OF_DAY, 12);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		
		long twelveHourTimestamp = cal.getTimeInMillis();
		return ((twelveHourTimestamp - one_week_ago_timestamp) * getWidth()) / (tomorrow_timestamp - one_week_ago_timestamp);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		Point point = new Point();
		point.x = event.getX();
		point.y = event.getY();
		// Every point whose box contains the touch is selected in turn, so the last match in the
		// list wins.
		for (int i = 0; i < points.size(); i++) {
			if (points.get(i).getX() - TOUCHABLE_ZONE <= point.x
					&& point.x <= points.get(i).getX() + TOUCHABLE_ZONE
					&& points.get(i).getY() - TOUCHABLE_ZONE <= point.y
					&& point.y <= points.get(i).getY() + TOUCHABLE_ZONE) {
				Log.d(TAG, "Touched point: " + point + " real point "
						+ String.valueOf(points.get(i)));
				// Converts the chronological list index back to the newest-first array index.
				historyPointSelected = myHistoryPoints[myHistoryPoints.length-1-i];
				showTooltip(points.get(i), i);
			}
		}
		// Redraws even when nothing matched; returning false lets the view's own touch handling
		// run as well.
		invalidate();
		return false;
	}
	
	private void showTooltip(Point point, int i) {
		tooltipPoint = new Point(point.x, point.y);
		pointedSelected = i;
	}

	public void setLanguageDir(String languageDir) {
		this.languageDir = languageDir;
		
	}
}
