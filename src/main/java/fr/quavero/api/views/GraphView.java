/*
 * Draws a line chart of value/date points as an Android view and lets the user read values by
 * touching it. setPlots stores the list and computes a padded vertical range into maxGraph and
 * minGraph. getValueText and draw both read that range. setSpan chooses the grid density and date
 * formats. onTouch records finger positions that the next draw turns into a crosshair or a
 * two-point span with a label. setPlots measures the widest value label with the current values
 * paint and format, so the values theme and format should be set before setPlots; setting them
 * afterwards does not re-measure.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import fr.quavero.api.QuaveroAPI;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GraphView extends View implements View.OnTouchListener
{
	
	// DEFAULT THEME
	public static final int DEFAULT_BACKGROUND_COLOR = Color.TRANSPARENT;

	public static final int DEFAULT_GRID_COLOR = 0xAAFFFFFF;
	public static final float DEFAULT_GRID_STROKE_WIDTH = 0.2f;
	
	public static final int DEFAULT_GRID_BORDER_COLOR = Color.WHITE;
	public static final float DEFAULT_GRID_BORDER_STROKE_WIDTH = 1.5f;
	/**
	 * By default only the bottom and right edges of the plot area get a border line.
	 */
	public static final boolean DEFAULT_GRID_BORDER_TOP = false;
	public static final boolean DEFAULT_GRID_BORDER_LEFT = false;
	public static final boolean DEFAULT_GRID_BORDER_BOTTOM = true;
	public static final boolean DEFAULT_GRID_BORDER_RIGHT = true;
	
	public static final int DEFAULT_VALUES_COLOR = 0x00FFFFFF;
	public static final float DEFAULT_VALUES_TEXT_SIZE = 12f;
	/**
	 * A null float format makes getValueText pick the number of decimals from the data range.
	 */
	public static final String DEFAULT_VALUES_FLOAT_FORMAT = null;
	public static final String DEFAULT_VALUES_STRING_FORMAT = "%1$s";
	/**
	 * A divider of 1 shows values unscaled; every value label is divided by this before
	 * formatting.
	 */
	public static final int DEFAULT_VALUES_DIVIDER = 1;

	public static final int DEFAULT_DATES_COLOR = 0x00FFFFFF;
	public static final float DEFAULT_DATES_TEXT_SIZE = 12f;
	
	public static final int DEFAULT_GRAPH_BACKGROUND_GRADIENT_START_COLOR = 0x7FFFFFFF;
	public static final int DEFAULT_GRAPH_BACKGROUND_GRADIENT_END_COLOR = 0x7F808080;
	public static final int DEFAULT_GRAPH_STROKE_COLOR = Color.WHITE;
	public static final float DEFAULT_GRAPH_STROKE_WIDTH = 1.5f;

	/**
	 * Positional arguments are the formatted date and then the formatted value.
	 */
	public static final String DEFAULT_TOUCH_STRING_FORMAT = "%1$s : %2$s";
	/**
	 * Positional arguments are the left date, the right date and the value difference (right minus
	 * left).
	 */
	public static final String DEFAULT_MULTI_TOUCH_STRING_FORMAT = "%1$s - %2$s : %3$s";
	public static final int DEFAULT_TOUCH_BACKGROUND_COLOR = 0x7FFFFFFF;
	public static final int DEFAULT_TOUCH_TEXT_COLOR = Color.TRANSPARENT;
	public static final float DEFAULT_TOUCH_TEXT_SIZE = 12f;
	public static final int DEFAULT_TOUCH_STROKE_COLOR = Color.WHITE;
	public static final float DEFAULT_TOUCH_STROKE_WIDTH = 0.2f;

	public static final String DEFAULT_NO_DATA_TEXT = "No data";

	/**
	 * Each point supplies a y value and a date in milliseconds; draw wraps the date in
	 * java.util.Date for labels.
	 */
	public interface GraphViewPlot
	{
		public double getValue();

		/**
		 * Dates are only formatted for labels; x positions come from list order, not from this
		 * value.
		 */
		public long getDate();
	}
	
	/**
	 * Compares by value only; setPlots uses it with Collections.min and max to find the vertical
	 * range, and the plot list itself is never sorted.
	 */
	public final static class GraphViewPlotComparator implements Comparator<GraphViewPlot>
	{
		@Override
		public int compare(GraphViewPlot graphViewPlot1, GraphViewPlot graphViewPlot2)
		{
			return Double.compare(graphViewPlot1.getValue(), graphViewPlot2.getValue());
		}
	}
	
	/**
	 * Vertical range of the chart after padding; these starting values stand until setPlots runs
	 * and are restored when it gets a null or empty list.
	 */
	private double maxGraph = 0;
	private double minGraph = Double.MAX_VALUE;
	private Paint backgroundPaint;
	private Paint gridPaint;
	private Paint gridBorderPaint;
	private Paint valuesPaint;
	private Paint datesPaint;
	private Paint graphPaint;
	private Paint touchBackgroundPaint;
	private Paint touchTextPaint;
	private Paint touchStrokePaint;
	private String valuesFloatFormat;
	private String valuesStringFormat;
	private int valuesDivider;	
	/**
	 * Pixel width reserved on the right of the plot area for value labels, measured from the label
	 * of maxGraph.
	 */
	private float valuesTextWidth;
	private int graphBackgroundGradientStartColor;
	private int graphBackgroundGradientEndColor;
	private String touchStringFormat;
	private String multiTouchStringFormat;
	private String noDataText;
	private int numberRows = 6;
	private int numberColumns = 7;
	private int displayDateEveryColumn = 1;
	private SimpleDateFormat dateFormat;
	private boolean gridBorderTop;
	private boolean gridBorderLeft;
	private boolean gridBorderBottom;
	private boolean gridBorderRight;
	private List<GraphViewPlot> plots;
	/**
	 * Touch state written by onTouch and read by draw; isMultiTouched implies two pointer x
	 * positions were captured.
	 */
	private boolean isTouched;
	private boolean isMultiTouched;
	private float firstTouchX;
	private float secondTouchX;
	private Span span;
	private DateFormat positionFormat;
	
	/**
	 * Display density used to turn dp sizes into pixels for text sizes and fixed margins.
	 */
	private float density;
	
	static {
		// Runs once when the class is initialized, before any instance is created.
		QuaveroAPI.validate();
	}

	public enum Span
	{
		ONE_DAY, ONE_WEEK, ONE_MONTH, THREE_MONTHS, SIX_MONTHS, ONE_YEAR, TWO_YEARS;
	}

	public GraphView(Context context)
	{
		this(context, null);
	}

	public GraphView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * The paints must exist before their setters run, and density must be read before the
	 * text-size setters because they multiply by it; setSpan uses neither, so its early call is
	 * fine.
	 */
	public GraphView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		setOnTouchListener(this);
		
		setSpan(Span.SIX_MONTHS);
		
		density = getResources().getDisplayMetrics().density;

		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setBackgroundTheme(DEFAULT_BACKGROUND_COLOR);

		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setStyle(Paint.Style.STROKE);
		setGridTheme(DEFAULT_GRID_COLOR, DEFAULT_GRID_STROKE_WIDTH);
		
		gridBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridBorderPaint.setStyle(Paint.Style.STROKE);
		setGridBorderTheme(DEFAULT_GRID_BORDER_COLOR, DEFAULT_GRID_BORDER_STROKE_WIDTH,
			DEFAULT_GRID_BORDER_TOP, DEFAULT_GRID_BORDER_LEFT, DEFAULT_GRID_BORDER_BOTTOM, DEFAULT_GRID_BORDER_RIGHT);

		valuesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setValuesTheme(DEFAULT_VALUES_COLOR, DEFAULT_VALUES_TEXT_SIZE);
		setValuesFormat(DEFAULT_VALUES_FLOAT_FORMAT, DEFAULT_VALUES_STRING_FORMAT, DEFAULT_VALUES_DIVIDER);
		
		datesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setDatesTheme(DEFAULT_DATES_COLOR, DEFAULT_DATES_TEXT_SIZE);

		graphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		graphPaint.setStyle(Paint.Style.STROKE);
		setGraphTheme(DEFAULT_GRAPH_BACKGROUND_GRADIENT_START_COLOR, DEFAULT_GRAPH_BACKGROUND_GRADIENT_END_COLOR,
			DEFAULT_GRAPH_STROKE_COLOR, DEFAULT_GRAPH_STROKE_WIDTH);

		touchBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		touchTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		touchStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		touchStrokePaint.setStyle(Paint.Style.STROKE);
		setTouchTheme(DEFAULT_TOUCH_BACKGROUND_COLOR, DEFAULT_TOUCH_TEXT_COLOR, DEFAULT_TOUCH_TEXT_SIZE,
			DEFAULT_TOUCH_STROKE_COLOR, DEFAULT_TOUCH_STROKE_WIDTH);
		setTouchStringFormat(DEFAULT_TOUCH_STRING_FORMAT);
		setMultiTouchStringFormat(DEFAULT_MULTI_TOUCH_STRING_FORMAT);
		
		setNoDataText(DEFAULT_NO_DATA_TEXT);
	}
	
	public void setBackgroundTheme(int color)
	{
		backgroundPaint.setColor(color);
	}
	
	public void setGridTheme(int color, float strokeWidth)
	{
		gridPaint.setColor(color);
		gridPaint.setStrokeWidth(strokeWidth);
	}
	
	public void setGridBorderTheme(int color, float strokeWidth, boolean borderTop, boolean borderLeft,
		boolean borderBottom, boolean bBorderRight)
	{
		gridBorderPaint.setColor(color);
		gridBorderPaint.setStrokeWidth(strokeWidth);
		gridBorderTop = borderTop;
		gridBorderLeft = borderLeft;
		gridBorderBottom = borderBottom;
		gridBorderRight = bBorderRight;
	}

	public void setValuesTheme(int color, float textSize)
	{
		valuesPaint.setColor(color);
		// Text size is given in dp: 12 at density 2 gives a 24 px font; stroke widths elsewhere
		// are not scaled.
		valuesPaint.setTextSize(density * textSize);
	}

	/**
	 * Keeps a divider of 1 and automatic decimal selection.
	 */
	public void setValuesFormat(String stringFormat)
	{
		setValuesFormat(stringFormat, 1);
	}

	public void setValuesFormat(String stringFormat, int divider)
	{
		setValuesFormat(DEFAULT_VALUES_FLOAT_FORMAT, stringFormat, divider);
	}

	public void setValuesFormat(String floatFormat, String stringFormat, int divider)
	{
		valuesFloatFormat = floatFormat;
		valuesStringFormat = stringFormat;
		valuesDivider = divider;
	}

	public void setDatesTheme(int color, float textSize)
	{
		datesPaint.setColor(color);
		datesPaint.setTextSize(density * textSize);
	}

	public void setGraphTheme(int graphBackgroundGradientStartColor, int graphBackgroundGradientEndColor,
		int graphStrokeColor, float graphStrokeWidth)
	{
		this.graphBackgroundGradientStartColor = graphBackgroundGradientStartColor;
		this.graphBackgroundGradientEndColor = graphBackgroundGradientEndColor;
		graphPaint.setColor(graphStrokeColor);
		graphPaint.setStrokeWidth(graphStrokeWidth);
	}

	public void setTouchTheme(int backgroundColor, int textColor, float textSize, int strokeColor, float strokeWidth)
	{
		touchBackgroundPaint.setColor(backgroundColor);
		touchTextPaint.setColor(textColor);
		touchTextPaint.setTextSize(density * textSize);
		touchStrokePaint.setColor(strokeColor);
		touchStrokePaint.setStrokeWidth(strokeWidth);
	}
	
	public void setTouchStringFormat(String format)
	{
		touchStringFormat = format;
	}
	
	public void setMultiTouchStringFormat(String format)
	{
		multiTouchStringFormat = format;
	}
	
	public void setNoDataText(String noDataText)
	{
		this.noDataText = noDataText;
	}
	
	/**
	 * Replaces the data and requests a redraw; the list order is the left-to-right drawing order.
	 */
	public void setPlots(List<GraphViewPlot> plots)
	{
		this.plots = plots;
		maxGraph = 0;
		minGraph = Double.MAX_VALUE;
		
		if (this.plots != null && this.plots.size() > 0) {
			minGraph = Collections.min(this.plots, new GraphViewPlotComparator()).getValue();
			maxGraph = Collections.max(this.plots, new GraphViewPlotComparator()).getValue();
			// Pads the range by 10 % on each side, with the bottom clamped at 0: values 50..150
			// give diff 10 and a range of 40..160, while 2..102 give 0..112.
			double diff = (maxGraph - minGraph) * 10d / 100d;
			minGraph = Math.max(0, minGraph - diff);
			maxGraph += diff;
		}
		// The top label is used to size the right-hand label strip, since draw reserves exactly
		// this width.
		String text = getValueText(maxGraph);
		valuesTextWidth = valuesPaint.measureText(text);
		postInvalidate();
	}
	
	/**
	 * Formats a value with the automatic or fixed float format, then wraps it with the string
	 * format.
	 */
	public String getValueText(double value)
	{		
		String actualFloatFormat = valuesFloatFormat;
		
		// Picks decimals so about numberRows steps stay distinct: with 10 rows, a range of 120
		// gives no decimals, 3 gives one, 0.5 gives two (5 < 10) and smaller ranges give three.
		if (actualFloatFormat == null) {
			double diff = ((maxGraph - minGraph) / valuesDivider);
		    if (diff * 100 < numberRows) {
		    	actualFloatFormat = "%1$.3f";
		    } else if (diff * 10 < numberRows) {
		    	actualFloatFormat = "%1$.2f";
		    } else if (diff < numberRows) {
		    	actualFloatFormat = "%1$.1f";
		    } else {
		    	actualFloatFormat = "%1$.0f";
		    }
		}
		
		// Both the float format and the division use the current divider, so a divider of 1000
		// shows 2500 as 2.5 (with one decimal).
		String text = String.format(actualFloatFormat, value / valuesDivider);
		return String.format(valuesStringFormat, text);
	}
	
	public Span getSpan()
	{
		return span;
	}

	/**
	 * span must not be null, since switching on null throws NullPointerException; this does not
	 * request a redraw.
	 */
	public void setSpan(Span span)
	{
		this.span = span;
		// Each case sets the row count, the column cap, how often a column gets a date label, the
		// axis date format and the format used in the touch label.
		switch (this.span) {
		case ONE_DAY:
			numberRows = 10;
			numberColumns = 1;
			displayDateEveryColumn = 1;
			dateFormat = new SimpleDateFormat("E d", Locale.FRANCE);
			positionFormat = new SimpleDateFormat("E d", Locale.FRANCE);
			break;
		case ONE_WEEK:
			numberRows = 10;
			numberColumns = 7;
			displayDateEveryColumn = 1;
			dateFormat = new SimpleDateFormat("E d", Locale.FRANCE);
			positionFormat = new SimpleDateFormat("E d", Locale.FRANCE);
			break;
		case ONE_MONTH:
			numberRows = 10;
			numberColumns = 31;
			displayDateEveryColumn = 5;
			dateFormat = new SimpleDateFormat("dd MMM", Locale.FRANCE);
			// From one month upward the touch label uses the device's long date format from the
			// context, while the axis labels keep a fixed French pattern.
			positionFormat = android.text.format.DateFormat.getLongDateFormat(getContext());
			break;
		case THREE_MONTHS:
			numberRows = 10;
			numberColumns = 4;
			displayDateEveryColumn = 1;
			dateFormat = new SimpleDateFormat("dd MMM", Locale.FRANCE);
			positionFormat = android.text.format.DateFormat.getLongDateFormat(getContext());
			break;
		case SIX_MONTHS:
			numberRows = 10;
			numberColumns = 6;
			displayDateEveryColumn = 1;
			dateFormat = new SimpleDateFormat("dd MMM", Locale.FRANCE);
			positionFormat = android.text.format.DateFormat.getLongDateFormat(getContext());
			break;
		case ONE_YEAR:
			numberRows = 10;
			numberColumns = 12;
			displayDateEveryColumn = 2;
			dateFormat = new SimpleDateFormat("dd MMM", Locale.FRANCE);
			positionFormat = android.text.format.DateFormat.getLongDateFormat(getContext());
			break;
		case TWO_YEARS:
			numberRows = 10;
			numberColumns = 24;
			displayDateEveryColumn = 4;
			dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.FRANCE);
			positionFormat = android.text.format.DateFormat.getLongDateFormat(getContext());
			break;
		}
	}
	
	public void setSpanDates(long startDate, long endDate)
	{
		// The day count is truncated toward zero: 10.9 days gives 10 and ONE_MONTH, 100 days
		// exceeds 93 and gives SIX_MONTHS, and a negative range falls into ONE_DAY.
		double nbDaysf = (double)(endDate - startDate) / (double)(24*60*60*1000); 
		int nbDays = (int)nbDaysf;

		if (nbDays <= 1) {
			// ONE DAY
			setSpan(Span.ONE_DAY);
		} else if (nbDays <= 7) {
			// ONE WEEK
			setSpan(Span.ONE_WEEK);
		} else if (nbDays <= 31) {
			// ONE MONTH
			setSpan(Span.ONE_MONTH);
		} else if (nbDays <= (31*3)) {
			// THREE MONTHS
			setSpan(Span.THREE_MONTHS);
		} else if (nbDays <= (31*6)) {
			// SIX MONTHS
			setSpan(Span.SIX_MONTHS);
		} else if (nbDays <= 365) {
			// ONE YEAR
			setSpan(Span.ONE_YEAR);
		} else {
			// TWO YEARS
			setSpan(Span.TWO_YEARS);
		}
	}
	
	/**
	 * Only records pointer x positions and requests redraws; mapping positions to plots happens in
	 * draw.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// A secondary finger going down or up reports a getAction value carrying a pointer index,
		// so it matches neither constant and falls to the reset branch below.
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			isTouched = true;
			try {
				// Pointer count and indexed getX are looked up by reflection; if the lookup or
				// invocation throws, the catch treats the gesture as single-touch via getX().
				Method getPointerCount = event.getClass().getMethod("getPointerCount", (Class[]) null);
				int pointerCount = (Integer) getPointerCount.invoke(event, (Object[]) null);
				
				Method getX = event.getClass().getMethod("getX", int.class);
				if (pointerCount > 1) {
					isMultiTouched = true;
					firstTouchX = (Float) getX.invoke(event, 0);
					secondTouchX = (Float) getX.invoke(event, 1);
				} else {
					isMultiTouched = false;
					firstTouchX = (Float) getX.invoke(event, 0);
				}
			} catch(Exception ex) {
				// Fallback keeps only the primary pointer, so no span overlay is shown.
				isMultiTouched = false;
				firstTouchX = event.getX();
			}
			super.postInvalidate();
			return true;
		} else {
			// Only a transition out of the touched state triggers a redraw, so repeated non-touch
			// events cost nothing.
			if (isTouched) {
				isTouched = false;
				isMultiTouched = false;
				super.postInvalidate();
			}
		}
		// Returning false for these events leaves them to the view's own touch handling.
		return false;
	}
	
	/**
	 * Paints everything in one pass in this order: fill, gradient, region above the curve, grid
	 * rows, value labels, columns, borders, dates, curve, touch overlay.
	 */
	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		int startLeft = getPaddingLeft();
		int startTop = getPaddingTop();
		// Content size inside the padding; the plot area is then shrunk for the label strips.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();

		int graphStartX = startLeft;
		int graphStartY = startTop;
		// The right strip is exactly valuesTextWidth wide, so value labels sit to the right of the
		// plot area.
		int graphWidth = (int)(width - valuesTextWidth);
		// The bottom strip holds one line of date text plus 4 dp: with 12 dp text at density 2
		// that is 24 + 8 = 32 px.
		int graphHeight = (int)(height - (datesPaint.getTextSize() + 4 * density));

		try {
			if (plots != null && plots.size() > 0) {
				// BACKGROUND
				canvas.drawRect(graphStartX, graphStartY, graphStartX + graphWidth, graphStartY + graphHeight,
					backgroundPaint);

				// GRAPH BACKGROUND GRADIENT
				GradientDrawable graphBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
						new int[] { graphBackgroundGradientStartColor, graphBackgroundGradientEndColor });
				// The gradient covers the whole plot area; the path filled later paints over the
				// part above the curve.
				graphBackground.setBounds(graphStartX, graphStartY,
						graphStartX + graphWidth, graphStartY + graphHeight);
				graphBackground.setDither(true);
				graphBackground.draw(canvas);

				// GRAPH PATH
				Path graphBackgroundPath = new Path();
				// graphBackgroundPath starts at the top-left corner and will close along the top
				// edge, while graphPath is the open curve itself.
				Path graphPath = new Path();
				float pathX = graphStartX;
				float pathY = graphStartY;
				graphBackgroundPath.moveTo(pathX, pathY);
				// Points are spread evenly: 6 plots over 500 px give 100 px apart; a single plot
				// gives 0 and sits on the left edge.
				float xStep = plots.size() > 1 ? graphWidth / (plots.size() - 1f) : 0f;
				// Pixels per value unit; a flat range gives 0, which draws every point on the
				// bottom edge.
				float yStep = maxGraph > minGraph ? graphHeight / (float)(maxGraph - minGraph) : 0f;

				// Snaps the touch to the nearest plot: x 260 with a 100 px step gives 2.6, rounded
				// to 3, then clamped into the list bounds.
				long indexFirstTouch = Math.round((firstTouchX - graphStartX) / xStep);
				if (indexFirstTouch < 0) {
					indexFirstTouch = 0;
				} else if (indexFirstTouch > plots.size() - 1) {
					indexFirstTouch = plots.size() - 1;
				}

				long indexSecondTouch = Math.round((secondTouchX - graphStartX) / xStep);
				if (indexSecondTouch < 0) {
					indexSecondTouch = 0;
				} else if (indexSecondTouch > plots.size() - 1) {
					indexSecondTouch = plots.size() - 1;
				}

				// Orders the two indices so the first is always the left point, whichever finger
				// came first.
				if (isMultiTouched && indexFirstTouch > indexSecondTouch) {
					long indexTempTouch = indexFirstTouch;
					indexFirstTouch = indexSecondTouch;
					indexSecondTouch = indexTempTouch;
				}

				for (int i = 0; i < plots.size(); i++) {
					GraphViewPlot plot = plots.get(i);
					
					// minGraph maps to the bottom and maxGraph to the top of the plot area.
					pathY = graphStartY + (graphHeight - (float)(plot.getValue() - minGraph) * yStep);
					graphBackgroundPath.lineTo(pathX, pathY);

					// The first point starts the curve with moveTo; later points are joined with
					// lines.
					if (pathX == graphStartX) {
						graphPath.moveTo(pathX, pathY);
					} else {
						graphPath.lineTo(pathX, pathY);
					}
					
					if (i < plots.size() - 1) {
						pathX += xStep;
					}
				}
				// Closing along the top edge makes the fill cover the region between the curve and
				// the top, painted with backgroundPaint.
				graphBackgroundPath.lineTo(pathX, graphStartY);
				graphBackgroundPath.lineTo(graphStartX, graphStartY);

				// BACKGROUND DE SOUS LA COURBE
				canvas.drawPath(graphBackgroundPath, backgroundPaint);

				// NIVEAU DE VALEUR
				pathX = graphStartX;
				pathY = graphStartY;
				// Rows include both edges: 10 rows over 450 px are 50 px apart.
				float rowStep = graphHeight / (float)(numberRows - 1);
				for (int i = 0; i < numberRows; i++) {
					canvas.drawLine(pathX, pathY, pathX + graphWidth, pathY, gridPaint);
					pathY += rowStep;
				}
				
				// VALEUR
				pathY = graphStartY + valuesPaint.getTextSize() / 2f;
				float minPathY = 0f;
				float rowValueStep = (float)(maxGraph - minGraph) / (float)(numberRows - 1);
				for (int i = 0; i < numberRows; i++) {
					float currentValue = Math.max(0f, (float)(maxGraph - (i * rowValueStep)));
					String text = getValueText(currentValue);
					// The top row never gets a label, and a label is skipped unless it sits more
					// than one text height plus 2 px below the last one drawn.
					if (i != 0 && pathY > minPathY + valuesPaint.getTextSize() + 2f) {
						float xPath = graphStartX + graphWidth + (valuesTextWidth - valuesPaint.measureText(text)) / 2f;
						canvas.drawText(text, xPath, pathY, valuesPaint);
						minPathY = pathY;
					}
					pathY += rowStep;
				}
				
				// COLONNES
				int realNumberColumns = Math.min(plots.size(), numberColumns);
				// At most one column per plot, so short series get fewer vertical lines than the
				// span asks for.
				pathX = graphStartX;
				pathY = graphStartY;
				float columnStep = graphWidth / (float)(realNumberColumns - 1);
				for (int i = 0; i < realNumberColumns; i++) {
					canvas.drawLine(pathX, pathY, pathX, pathY + graphHeight, gridPaint);
					pathX += columnStep;
				}

				// CADRE DE VALEUR
				if (gridBorderTop) {
					canvas.drawLine(graphStartX, graphStartY, graphStartX + graphWidth, graphStartY, gridBorderPaint);
				}
				if (gridBorderLeft) {
					canvas.drawLine(graphStartX, graphStartY, graphStartX, graphStartY + graphHeight, gridBorderPaint);
				}
				if (gridBorderBottom) {
					canvas.drawLine(graphStartX, graphStartY + graphHeight, graphStartX + graphWidth,
						graphStartY + graphHeight, gridBorderPaint);
				}
				if (gridBorderRight) {
					canvas.drawLine(graphStartX + graphWidth, graphStartY, graphStartX + graphWidth,
						graphStartY + graphHeight, gridBorderPaint);
				}

				// DATES
				columnStep = graphWidth / (float)(realNumberColumns - 1);
				pathX = graphStartX;
				pathY = graphStartY + graphHeight + 2f * density + datesPaint.getTextSize();
				float minXPathDate = 0f;
				String lastDatePath = "";
				for (int i = 0; i < realNumberColumns; i++) {
					if (i != 0 && i != realNumberColumns - 1) {
						// End columns never get a date; of the rest, a column is labelled when its
						// 1-based number is a multiple of the interval, so with 5 that is i = 4,
						// 9, 14 and so on.
						if ((i + 1) % displayDateEveryColumn == 0) {
							// The date shown is that of the plot nearest the column's x position.
							int displayDateIndex = Math.round((pathX - graphStartX) / xStep);
							Date displayDate = new Date(plots.get(displayDateIndex).getDate());
							String xDate = dateFormat.format(displayDate);
							float xPathDate = pathX - datesPaint.measureText(xDate) / 2f;
							// A label is drawn only if its text differs from the last one and it
							// starts more than 5 px past the end of that label.
							if (!xDate.equals(lastDatePath)
								&& xPathDate > minXPathDate + datesPaint.measureText(lastDatePath) + 5f) {
								canvas.drawText(xDate, xPathDate, pathY, datesPaint);
								minXPathDate = xPathDate;
								lastDatePath = xDate;
							}
						}
					}
					pathX += columnStep;
				}

				// COURBE
				canvas.drawPath(graphPath, graphPaint);

				// POSITION
				float centerTouchStrokeX = 0f;
				// The label box is filled in by whichever of the two touch branches applies.
				String touchText = "";
				if (isMultiTouched) {
					GraphViewPlot firstTouchedPlot = plots.get((int)indexFirstTouch);
					GraphViewPlot secondTouchedPlot = plots.get((int)indexSecondTouch);

					// x positions come from the snapped indices, so markers sit exactly on plots
					// rather than under the fingers.
					float xFirstTouchPath = graphStartX + indexFirstTouch * xStep;
					float xSecondTouchPath = graphStartX + indexSecondTouch * xStep;
					float yFirstTouchPath = (float)graphStartY + graphHeight
						- (float)(firstTouchedPlot.getValue() - minGraph) * yStep;
					float ySecondTouchPath = (float)graphStartY + graphHeight
						- (float)(secondTouchedPlot.getValue() - minGraph) * yStep;
					canvas.drawLine(xFirstTouchPath, graphStartY, xFirstTouchPath, graphStartY + graphHeight,
						touchStrokePaint);
					canvas.drawLine(xSecondTouchPath, graphStartY, xSecondTouchPath, graphStartY + graphHeight,
						touchStrokePaint);
					canvas.drawCircle(xFirstTouchPath, yFirstTouchPath, 3f, touchStrokePaint);
					canvas.drawCircle(xSecondTouchPath, ySecondTouchPath, 3f, touchStrokePaint);
					
					// A double-headed arrow 10 dp above the bottom joins the two markers, with 5
					// px arrowhead strokes pointing outward.
					float yArrowLinePath = (float)graphStartY + graphHeight - 10f * density;
					canvas.drawLine(xFirstTouchPath, yArrowLinePath, xSecondTouchPath, yArrowLinePath, touchStrokePaint);
					canvas.drawLine(xFirstTouchPath, yArrowLinePath, xFirstTouchPath + 5f, yArrowLinePath - 5f,
						touchStrokePaint);
					canvas.drawLine(xFirstTouchPath, yArrowLinePath, xFirstTouchPath + 5f, yArrowLinePath + 5f,
						touchStrokePaint);
					canvas.drawLine(xSecondTouchPath, yArrowLinePath, xSecondTouchPath - 5f, yArrowLinePath - 5f,
						touchStrokePaint);
					canvas.drawLine(xSecondTouchPath, yArrowLinePath, xSecondTouchPath - 5f, yArrowLinePath + 5f,
						touchStrokePaint);
					
					centerTouchStrokeX = xFirstTouchPath + (xSecondTouchPath - xFirstTouchPath) / 2f;
					String firstDate = positionFormat.format(new Date(firstTouchedPlot.getDate()));
					String secondDate = positionFormat.format(new Date(secondTouchedPlot.getDate()));
					// The label shows the change from the left plot to the right one, so a falling
					// series shows a negative value.
					String firstTouchedText = getValueText(secondTouchedPlot.getValue() - firstTouchedPlot.getValue());
					touchText = String.format(multiTouchStringFormat, firstDate, secondDate, firstTouchedText);
				} else if (isTouched) {
					GraphViewPlot firstTouchedPlot = plots.get((int)indexFirstTouch);

					// A single touch draws a crosshair through the nearest plot plus a small
					// circle on it.
					float xFirstTouchPath = graphStartX + indexFirstTouch * xStep;
					float yFirstTouchPath = (float)graphStartY + graphHeight
						- (float)(firstTouchedPlot.getValue() - minGraph) * yStep;
					canvas.drawLine(graphStartX, yFirstTouchPath, graphStartX + graphWidth, yFirstTouchPath,
						touchStrokePaint);
					canvas.drawLine(xFirstTouchPath, graphStartY, xFirstTouchPath, graphStartY + graphHeight,
						touchStrokePaint);
					canvas.drawCircle(xFirstTouchPath, yFirstTouchPath, 3f, touchStrokePaint);

					centerTouchStrokeX = xFirstTouchPath;
					String firstDate = positionFormat.format(new Date(firstTouchedPlot.getDate()));
					String firstTouchedText = getValueText(firstTouchedPlot.getValue());
					touchText = String.format(touchStringFormat, firstDate, firstTouchedText);
				}
				
				if (isMultiTouched || isTouched) {
					int textPathX;
					int textPathXLimit;
					// The box is centred on the marker with 5 dp side padding; if it would run
					// past the right edge it is aligned to that edge instead, and it is never
					// placed left of the plot area.
					if (centerTouchStrokeX + 5f * density + touchTextPaint.measureText(touchText) / 2f > graphStartX + graphWidth) {
						textPathX = (int)(graphStartX + graphWidth - touchTextPaint.measureText(touchText) - 10f * density);
						textPathXLimit = graphStartX + graphWidth;
					} else {
						textPathX = (int)Math.max(graphStartX,
							centerTouchStrokeX - touchTextPaint.measureText(touchText) / 2f - 5f * density);
						textPathXLimit = (int)(textPathX + touchTextPaint.measureText(touchText) + 10f * density);
					}
					
					// The box sits 10 dp below the plot top, is one text height plus 10 dp tall,
					// and the text baseline is 5 dp above its bottom.
					int textPathY = (int)(graphStartY + 10f * density);
					int textPathYLimit = (int)(textPathY + (touchTextPaint.getTextSize() + 10f * density));
					canvas.drawRect(textPathX, textPathY, textPathXLimit, textPathYLimit, touchBackgroundPaint);
					canvas.drawText(touchText, textPathX + 5f * density, textPathYLimit - 5f * density, touchTextPaint);
				}
			} else if (plots != null && plots.size() == 0) {
				// An empty list shows the no-data text centred in the content area using the date
				// paint; a null list draws nothing.
				canvas.drawText(noDataText, graphStartX + (width / 2 - datesPaint.measureText(noDataText) / 2f),
					graphStartY + height / 2 + datesPaint.getTextSize() / 2f, datesPaint);
			}
		} catch (Exception ex) {
			
		}
	}
}
