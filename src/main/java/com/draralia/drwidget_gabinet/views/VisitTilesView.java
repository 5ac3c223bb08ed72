/*
 * Draws one day's appointment grid as an Android Drawable: hour rows in steps of skok minutes,
 * optional schedule (Grafik) bands, visit tiles, absence tiles and a line at the current time.
 * draw first builds a time-to-Y map with createLinesY and copies it into the caller's
 * visitTilesLinesY. It then turns each item's start and end into Y positions through that map,
 * interpolating between rows with createTileNotOnLine. Tiles are collected as VisitSquareElement
 * objects keyed by id, split into columns where they overlap, stored back on each Visit or
 * Absence, and then painted. Callers pass data through setVisits, setAbsences and setGrafik and
 * tap positions through the click setters, and all of it is read on the next draw.
 */
package com.draralia.drwidget_gabinet.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.weldanor.utils.DateUtils;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.Utils;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.entity.Absence;
import com.draralia.drwidget_gabinet.entity.Grafik;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.entity.VisitType;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.VisitSquareElement;
import com.draralia.drwidget_gabinet.utils.VisitStates;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The row step and working hours are read once, in the constructor. Everything else is recomputed
 * on each draw from the current lists and click state, so the setters only take effect when the
 * drawable is drawn again.
 */
public class VisitTilesView extends Drawable {

    public static final String SHOW_GRAFIK = "SHOW_GRAFIK";
    public static final String SHOW_GRAFIK_DESCR = "SHOW_GRAFIK_DESCR";

    /**
     * Base text size, 12dp in pixels. Each grid row is three of these tall, and most tile paddings
     * and text offsets are fractions of it.
     */
    private final float textSize;

    /**
     * Owned by the caller and shared by reference. Each draw clears it and refills it with "HH:MM"
     * row labels mapped to Y positions, so the caller can turn a time into a canvas coordinate.
     */
    private final TreeMap<String, Float> visitTilesLinesY;
    private final Context context;
    private final Globals globals;
    private final boolean showGrafik;
    private final boolean showGrafikDescr;

    /**
     * Whole hours only: the grid runs from startHour:00 up to endHour:00, and any minutes in the
     * stored preference are dropped.
     */
    private int startHour;
    private int endHour;

    /**
     * Minutes per grid row, from the default_row_height preference. It is used as a loop step and
     * as a divisor, so it must be positive. Labels and hour lines only line up as intended when it
     * divides 60.
     */
    private final int skok;

    /**
     * Last tap position in canvas coordinates. It is compared with row bands in colorClicked and
     * with tile rectangles in draw.
     */
    private float clickedY;
    private float clickedX;
    /**
     * When true, colorClicked paints no highlight band, even if clickedY falls inside a row.
     */
    private boolean clickedVisit;

    /**
     * Empty until setVisits is called. After that the list belongs to the caller, and changes made
     * to it during a draw are caught as ConcurrentModificationException.
     */
    private ArrayList<Visit> visits = new ArrayList<>();
    private ArrayList<Absence> absences = new ArrayList<>();
    private ArrayList<Grafik> grafik = new ArrayList<>();

    /**
     * Reads the row step, then the working hours. Any preference that is empty or not a number
     * makes Integer.parseInt throw NumberFormatException out of the constructor.
     */
    public VisitTilesView(TreeMap<String, Float> visitTilesLinesY, Context context, Globals globals, boolean showGrafik, boolean showGrafikDescr) {
        this.textSize = GraphicUtils.dpToPx(12);

        this.visitTilesLinesY = visitTilesLinesY;
        this.context = context;
        this.globals = globals;

        this.showGrafik = showGrafik;
        this.showGrafikDescr = showGrafikDescr;

        // The stored value may carry a "min" suffix: "30min" becomes "30" after the replace and
        // trim, so skok is 30.
        SharedPreferences sharedPreferences = context.getSharedPreferences("GABINET", Context.MODE_PRIVATE);
        String defaultHeaderString = sharedPreferences.getString("default_row_height", "15");
        if (defaultHeaderString == null) defaultHeaderString = "";
        defaultHeaderString = defaultHeaderString.replaceAll("min", "");
        skok = Integer.parseInt(defaultHeaderString.trim());

        Log.d("SKOK", defaultHeaderString);

        // Must run after context is available, because both hours come from the same preferences
        // file.
        getFacilityHoursAsIntegers(context);

    }

    /**
     * Returns the stored "H:MM" text as is, with "8:00" when nothing is stored. Only the part
     * before the colon is used for drawing.
     */
    public static String getFacilityStartHour(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("GABINET", Context.MODE_PRIVATE);

        return sharedPreferences.getString("work_start_hour", "8:00");
    }

    public static String getFacilityEndHour(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("GABINET", Context.MODE_PRIVATE);

        return sharedPreferences.getString("work_end_hour", "20:00");
    }

    /**
     * Both fields start at 0, so the first call always parses them: "8:00" gives 8 and "20:30"
     * gives 20. A stored hour of 0 passes the guard again on any later call.
     */
    private void getFacilityHoursAsIntegers(Context context) {
        if (startHour <= 0)
            startHour = Integer.parseInt(getFacilityStartHour(context).split(":")[0]);

        if (endHour <= 0)
            endHour = Integer.parseInt(getFacilityEndHour(context).split(":")[0]);
    }

    /**
     * Painting follows a fixed order: grid, schedule bands, grid again on top of them, tile
     * layout, tiles, absences, and finally the now line. Each later layer covers the earlier ones.
     * Any RuntimeException stops the frame where it happens and is reported with the selected
     * date.
     */
    @Override
    public void draw(Canvas canvas) {
        try {
            Paint linePaint, textPaint;
            Float top, bottom, left, right;
            // 20f / 4 puts the top separator 5 pixels down, just above the first row, whose map
            // value is also 5.
            Float separationLine = 20f;
            String timeFrom, tmpToTime, tmpFromTime, tmpTimeTo;
            float startY = 0f;

            // Every full-width element spans the Drawable's bounds, so setBounds must run before
            // drawing.
            int maxWidth = getBounds().width();

            Paint separationLinePaint = createPaint(com.weldanor.utils.R.color.separator_color, 100);
            separationLinePaint.setStrokeWidth(GraphicUtils.dpToPx(1));

            linePaint = createPaint(R.color.patient_text_color, 100);
            linePaint.setStrokeWidth(GraphicUtils.dpToPx(1));
            textPaint = createPaint(R.color.patient_text_color, 100);
            textPaint.setTextSize(textSize);

            canvas.drawLine(0, startY + separationLine / 4, maxWidth, startY + separationLine / 4, separationLinePaint);

            // The first hour label's baseline sits one text height below the top edge.
            // createLinesY starts its layout from this value.
            startY += textSize;

            // The first pass paints labels, separators and any click highlight, and returns the
            // time-to-Y map. All later lookups use it.
            HashMap<String, Float> tmpVisits = createLinesY(canvas, maxWidth, textSize, separationLinePaint,
                    linePaint, textPaint, startY, false);

            visitTilesLinesY.clear();
            visitTilesLinesY.putAll(tmpVisits);

            HashMap<Integer, VisitSquareElement> tmpVisits2 = new HashMap<>();

            // The first four text heights are the label column. Tiles start to the right of it and
            // stop 20 pixels short of the right edge.
            left = textSize * 4;
            right = (float) maxWidth - 20;
            canvas.drawLine(left, 0, left + GraphicUtils.dpToPx(1), 0, separationLinePaint);

            // Without a logged user, the session is ended and only the now line is painted. The
            // cast requires context to be an Activity.
            if (globals.getLoggedUser() == null) {
                MainActivity.logOff((Activity) context, globals, true);
            } else {
                // Schedule bands are shown for non-registration users, or for registration users
                // once a real worker is selected (id other than -1).
                if (showGrafik && (!globals.getLoggedUser().getUserType().isRegistration()
                        || globals.getSelectedWorker() != null && globals.getSelectedWorker().getId() != -1)) {
                    for (Grafik g : grafik) {
                        Paint grafikPaint = createPaint(R.color.grafik_color_new, 100);

                        String noValidTo = context.getString(R.string.noValidTo);
                        // A missing or empty end date falls back to the localized noValidTo text.
                        if (g.getValidTo() != null && !g.getValidTo().isEmpty())
                            noValidTo = g.getValidTo();

                        String officeName = String.format("%s %s", context.getString(R.string.officeComma), g.getOfficeName());
                        String validFromTo = String.format("%s %s", context.getString(R.string.validFromTo), noValidTo);


                        timeFrom = g.getStart();

                        // The end is clamped first because prepareStartTime reads the clamped end
                        // to decide whether the start must move up to startHour.
                        tmpToTime = prepareEndTime(g.getEnd());

                        tmpFromTime = prepareStartTime(timeFrom, tmpToTime);

                        tmpTimeTo = tmpToTime;

                        top = tmpVisits.get(tmpFromTime);
                        bottom = tmpVisits.get(tmpTimeTo);

                        // On a miss, the raw start and end are interpolated, not the clamped
                        // values that were just looked up.
                        if (top == null)
                            top = createTileNotOnLine(tmpVisits, g.getStart());
                        if (bottom == null)
                            bottom = createTileNotOnLine(tmpVisits, g.getEnd());

                        // The band runs to maxWidth rather than to right, so it fills the whole
                        // area right of the label column.
                        canvas.drawRect(left, top, maxWidth, bottom, grafikPaint);

                        // The description is right-aligned against right, starting one text height
                        // below the band's top.
                        if (showGrafikDescr)
                            createGrafikDescr(canvas, textPaint, left, right, officeName, validFromTo, top);
                    }

                    // The grid is painted again so that its lines and click highlight show above
                    // the opaque schedule bands.
                    tmpVisits = createLinesY(canvas, maxWidth, textSize, separationLinePaint,
                            linePaint, textPaint, startY, false);
                }

                // Visit and absence tiles sit 8dp inside the schedule band's left edge, so the
                // band stays visible as a strip.
                left += GraphicUtils.dpToPx(8);

                String tmpRecentTimeTo = null;
                long timeFromLong, tmpTimeToLong;
                // Only visits with both times are laid out here. A skipped visit keeps any
                // dimension it already had.
                for (Visit v : visits) {
                    if (!(v.getTimeFrom() != null && v.getTimeTo() != null)) {
                        continue;
                    }
                    // The hour is read from the first two characters, so times must be zero-padded
                    // "HH:...". With endHour 20, a visit starting 20:00 is skipped (21 > 20),
                    // while 19:45 is kept. A visit ending before startHour is also skipped.
                    if (Integer.parseInt(v.getTimeFrom().substring(0, 2)) + 1 > endHour
                            || Integer.parseInt(v.getTimeTo().substring(0, 2)) < startHour
                    ) {
                        continue;
                    }
                    if (tmpRecentTimeTo != null) {
                        timeFromLong = DateUtils.changeDateStringToLong(DateUtils.HOUR_WITHOUT_SECS, tmpRecentTimeTo);
                        tmpTimeToLong = DateUtils.changeDateStringToLong(DateUtils.HOUR_WITHOUT_SECS, v.getTimeFrom());
                        int comp = timeFromLong < tmpTimeToLong ? -1 : timeFromLong == tmpTimeToLong ? 0 : 1;
                    }
                    tmpRecentTimeTo = v.getTimeTo();
                    // With endHour 20, an end of "20:30:00" becomes "20:30" and is then clamped to
                    // "20:00", so the tile stops at the grid's last line.
                    tmpToTime = prepareEndTime(v.getTimeTo());

                    tmpFromTime = prepareStartTime(v.getTimeFrom(), tmpToTime);

                    top = tmpVisits.get(tmpFromTime);
                    bottom = tmpVisits.get(tmpToTime);

                    if (top == null)
                        top = createTileNotOnLine(tmpVisits, tmpFromTime);
                    if (bottom == null)
                        bottom = createTileNotOnLine(tmpVisits, tmpToTime);
                    // The clamped start text is kept on the element and is later drawn as the
                    // first half of the tile's time range.
                    VisitSquareElement visitSquareElement = new VisitSquareElement(v.getVisitId(), top, bottom, left, right, tmpFromTime);
                    // Keyed by visit id, so a second visit with the same id replaces the first
                    // one's layout entry.
                    tmpVisits2.put(v.getVisitId(), visitSquareElement);
                    v.setDimension(visitSquareElement);
                }

                if (absences != null) {
                    for (Absence a : absences) {
                        if (!(a.getStartTime() != null && a.getEndTime() != null)) {
                            continue;
                        }
                        // Same hour filter as for visits: an absence starting at or after endHour,
                        // or ending before startHour, gets no tile.
                        if (Integer.parseInt(a.getStartTime().substring(0, 2)) + 1 > endHour
                                || Integer.parseInt(a.getEndTime().substring(0, 2)) < startHour
                        ) {
                            continue;
                        }
                        if (tmpRecentTimeTo != null) {
                            timeFromLong = DateUtils.changeDateStringToLong(DateUtils.HOUR_WITHOUT_SECS, tmpRecentTimeTo);
                            tmpTimeToLong = DateUtils.changeDateStringToLong(DateUtils.HOUR_WITHOUT_SECS, a.getStartTime());
                            int comp = timeFromLong < tmpTimeToLong ? -1 : timeFromLong == tmpTimeToLong ? 0 : 1;
                        }
                        tmpRecentTimeTo = a.getEndTime();
                        // tmpTimeTo holds the start here. Seconds are dropped from both times the
                        // same way prepareEndTime and prepareStartTime do it.
                        tmpTimeTo = a.getStartTime();
                        if (tmpTimeTo.length() > 6) {
                            tmpTimeTo = a.getStartTime().substring(0, a.getStartTime().length() - 3);
                        }
                        tmpToTime = a.getEndTime();
                        if (tmpToTime.length() > 6) {
                            tmpToTime = a.getEndTime().substring(0, a.getEndTime().length() - 3);
                        }

                        // The end is clamped to endHour:00 by the same rule as prepareEndTime.
                        if (Integer.parseInt(a.getEndTime().substring(0, 2)) + 1 > endHour) {
                            tmpToTime = String.format("%s:00", endHour);
                        }
                        // Unlike prepareStartTime, this tests the absence's own start hour.
                        // createHourString zero-pads, so hour 8 becomes "08:00", which matches the
                        // grid keys.
                        if (Integer.parseInt(a.getStartTime().substring(0, 2)) < startHour) {
                            tmpTimeTo = createHourString(startHour, ":00");
                        }

                        top = tmpVisits.get(tmpTimeTo);
                        bottom = tmpVisits.get(tmpToTime);

                        if (top == null)
                            top = createTileNotOnLine(tmpVisits, tmpTimeTo);
                        if (bottom == null)
                            bottom = createTileNotOnLine(tmpVisits, tmpToTime);
                        VisitSquareElement visitSquareElement = new VisitSquareElement(a.getId(), top, bottom, left, right, tmpTimeTo);
                        // Absences are stored under the negated id, so absence 7 becomes -7 and
                        // does not replace the entry for visit 7.
                        tmpVisits2.put(a.getId() * -1, visitSquareElement);
                        a.setDimension(visitSquareElement);
                    }
                }

            // Overlapping tiles share the available width side by side
            for (VisitSquareElement vq1 : tmpVisits2.values()) {
                // Each pair is checked both ways. Every time a pair overlaps, all tiles
                // overlapping vq1's span are laid out again, and the last layout wins.
                for (VisitSquareElement vq2 : tmpVisits2.values()) {
                    if (vq1.equals(vq2)) {
                        continue;
                    }

                    if (vq2.overlap(vq1.getTop(), vq1.getBottom())) {
                        // This includes vq2, because the same overlap test just passed for it, so
                        // the size below is at least 1 and the division is defined.
                        HashMap<Integer, VisitSquareElement> sameOverlapping = new HashMap<>();
                        for (Map.Entry<Integer, VisitSquareElement> v : tmpVisits2.entrySet()) {
                            if (v.getValue().overlap(vq1.getTop(), vq1.getBottom())) {
                                sameOverlapping.put(v.getKey(), v.getValue());
                            }
                        }
                        // Example: left 100, right 400 and three overlapping tiles give
                        // widthForEach 100.
                        Float widthForEach = (right - left) / sameOverlapping.size();
                        Float tmpLeft = right + widthForEach;
                        vq1.setRight(tmpLeft - 5);
                        tmpLeft -= widthForEach;
                        vq1.setLeft(tmpLeft);
                        // Columns are filled from the right in HashMap iteration order, each 5
                        // pixels narrower than its slot. With the numbers above they are 300–395,
                        // 200–295 and 100–195.
                        for (VisitSquareElement v : sameOverlapping.values()) {
                            v.setRight(tmpLeft - 5);
                            tmpLeft -= widthForEach;
                            v.setLeft(tmpLeft);
                        }
                    }
                }
            }

            if (visits != null) {
                try {
                    VisitSquareElement dim;
                    for (Visit visit : visits) {
                        // The stored layout replaces whatever dimension the visit had. Visits
                        // filtered out above keep their older dimension and are still drawn if it
                        // is not null.
                        if (tmpVisits2.containsKey(visit.getVisitId())) {
                            visit.setDimension(tmpVisits2.get(visit.getVisitId()));
                        }

                        dim = visit.getDimension();

                        Paint linePaintUser;

                        // Registration users viewing all workers see most tiles in the doctor's
                        // own colour. Cancelled, closed and reserved visits keep their state
                        // colour. Otherwise the fill always follows the state.
                        if (globals.getLoggedUser().getUserType() != null && globals.getLoggedUser().getUserType().isRegistration() &&
                                (globals.getSelectedWorker() == null || globals.getSelectedWorker().getId() == -1))
                            if (visit.getState().equals(VisitStates.VISIT_STATE_CANCELED.getState(this.context)) ||
                                    visit.getState().equals(VisitStates.VISIT_STATE_CLOSED.getState(this.context)) ||
                                    visit.getState().equals(VisitStates.VISIT_STATE_RESERVED.getState(this.context)))
                                linePaintUser = createPaint(VisitStates.getTileInnerColorForState(context, visit.getState()), 100);
                            else
                                linePaintUser = createPaintFromHex(visit.getDoctor().tileColor(), 100);
                        else
                            linePaintUser = createPaint(VisitStates.getTileInnerColorForState(context, visit.getState()), 100);


                        // The border colour comes from the state. The 3dp width matters for the
                        // vertical bar drawVisit draws inside the tile.
                        Paint linePaintTime = createPaint(VisitStates.getTileBorderColorForState(context, visit.getState()), 100);
                        linePaintTime.setStrokeWidth(GraphicUtils.dpToPx(3));


                        boolean clickedTile = false;
                        // A tile counts as clicked when the last tap lies inside its rectangle.
                        // More than one tile can match when their rectangles overlap.
                        if (visit.getDimension() != null && visit.getDimension().isPointInSquare(clickedX, clickedY)) {
                            clickedTile = true;
                        }

                        // This pass paints only the click-highlight bands, with no labels or
                        // lines, beneath this tile and the ones painted after it. It also
                        // refreshes tmpVisits, which the now line uses.
                        if (clickedTile) {
                            tmpVisits = createLinesY(canvas, maxWidth, textSize, separationLinePaint, linePaint, textPaint, startY, true);
                        }

                        if (dim != null) {

                            // An empty time string leaves the tile's range text starting with "-".
                            if (dim.getTimeString() == null)
                                dim.setTimeString("");

                            drawVisit(canvas, textPaint, visit, dim.getTimeString(), dim.getTop(),
                                    dim.getBottom(), dim.getLeft(), dim.getRight(),
                                    linePaintUser, linePaintTime, clickedTile);

                        }
                    }

                    // The gate matches the schedule bands: non-registration users, or a selected
                    // worker with an id other than -1.
                    if (globals.getLoggedUser() != null && !globals.getLoggedUser().getUserType().isRegistration()
                            || globals.getSelectedWorker() != null && globals.getSelectedWorker().getId() != -1) {
                        Paint linePaintUser;
                        for (Absence a : absences) {
                            // Looks up the negated id used when the absence was stored.
                            if (tmpVisits2.containsKey(a.getId() * -1)) {
                                a.setDimension(tmpVisits2.get(a.getId() * -1));
                            }

                            dim = a.getDimension();

                            // Absence colours are found by passing the localized absence label to
                            // the same state-to-colour lookup used for visits.
                            linePaintUser = createPaint(VisitStates.getTileInnerColorForState(context, context.getString(R.string.absence)), 100);


                            Paint linePaintTime = createPaint(VisitStates.getTileBorderColorForState(context, context.getString(R.string.absence)), 100);
                            linePaintTime.setStrokeWidth(GraphicUtils.dpToPx(3));

                            if (dim != null) {
                                if (dim.getTimeString() == null)
                                    dim.setTimeString("");

                                drawAbsence(canvas, textPaint, a, dim.getTimeString(), dim.getTop(),
                                        dim.getBottom(), dim.getLeft(), dim.getRight(),
                                        linePaintUser, linePaintTime);

                            }
                        }
                    }
                } catch (ConcurrentModificationException cme) {
                    // A list changed during iteration stops the remaining tiles for this frame.
                    // The error is reported, and the now line is still drawn afterwards.
                    cme.printStackTrace();
                    HashMap<String, String> params = new HashMap<>();
                    SentryUtilsGabinet.logSentryHttpError(globals, context, cme, "Wizyta", "Błąd pobierania wizyt na dany dzień - concurrent modification", params);
                }
            }
            }
            // Drawn last so that it lies over every tile.
            createNowLine(canvas, maxWidth, tmpVisits);
        } catch (RuntimeException re) {
            re.printStackTrace();
            HashMap<String, String> params = new HashMap<>();
            params.put("data", DateUtils.changeLongDateToString(DateUtils.STANDARD_DATE_FORMAT, globals.getSelectedDate()));
            SentryUtilsGabinet.logSentryHttpError(globals, context, re, "Wizyta", "Błąd rysowania wizyt na dany dzień - RuntimeException", params);
        }
    }

    /**
     * The current time is formatted as hours and minutes, so between rows its Y is interpolated
     * like any tile edge. Outside the grid both map lookups miss, and createTileNotOnLine returns
     * 0, which puts the line at the top.
     */
    private void createNowLine(Canvas canvas, int maxWidth, HashMap<String, Float> tmpVisits) {
        Paint paintNow = createPaint(R.color.hour_color, 100);
        paintNow.setStrokeWidth(GraphicUtils.dpToPx(2));
        Float top;
        String now = DateUtils.changeLongDateToString(DateUtils.HOUR_WITHOUT_SECS, System.currentTimeMillis());

        top = tmpVisits.get(now);
        if (top == null)
            top = createTileNotOnLine(tmpVisits, now);
        canvas.drawLine(0, top, maxWidth, top, paintNow);
        // The dot is centred on x 0, so only its right half shows at the left edge.
        canvas.drawOval(GraphicUtils.dpToPx(-4), top - GraphicUtils.dpToPx(4), GraphicUtils.dpToPx(4), top + GraphicUtils.dpToPx(4), paintNow);

    }

    /**
     * The text is drawn at two thirds of the current size and right-aligned at right. The size is
     * put back at the end because textPaint is shared with the grid labels.
     */
    private void createGrafikDescr(Canvas canvas, Paint textPaint, float left, float right, String officeName, String validFromTo, Float top) {
        Rect rect = new Rect();
        String tmpTextDescr;
        float myFontSize = textPaint.getTextSize();

        textPaint.setTextSize(myFontSize * 2 / 3);


        // Measures the office line to see whether it fits between left and right.
        textPaint.getTextBounds(officeName, 0, officeName.length(), rect);

        float startTextPosX = right - (rect.right - rect.left);

        if (startTextPosX >= left)
            canvas.drawText(officeName, startTextPosX, top + this.textSize, textPaint);
        else {
            // Too wide for one line: break at the last space in the first half
            int spacePosition = officeName.substring(0, officeName.length() / 2).lastIndexOf(" ");

            // If the first half has no space, spacePosition is -1 and substring throws. draw's
            // RuntimeException handler catches it, and the rest of that frame is not painted.
            tmpTextDescr = officeName.substring(0, spacePosition);
            // The second part keeps its leading space, so its right-aligned width includes it.
            String tmpTextDescr2 = officeName.substring(spacePosition);

            textPaint.getTextBounds(tmpTextDescr, 0, tmpTextDescr.length(), rect);

            startTextPosX = right - (rect.right - rect.left);

            canvas.drawText(tmpTextDescr, startTextPosX, top + this.textSize, textPaint);

            top += this.textSize;

            textPaint.getTextBounds(tmpTextDescr2, 0, tmpTextDescr2.length(), rect);

            startTextPosX = right - (rect.right - rect.left);

            canvas.drawText(tmpTextDescr2, startTextPosX, top + this.textSize, textPaint);
        }


        // The validity line goes one text height below the last office line, whether one or two
        // lines were drawn.
        top += this.textSize;

        textPaint.getTextBounds(validFromTo, 0, validFromTo.length(), rect);

        startTextPosX = right - (rect.right - rect.left);

        canvas.drawText(validFromTo, startTextPosX, top + this.textSize, textPaint);

        textPaint.setTextSize(myFontSize);

    }

    /**
     * Drops seconds from "HH:MM:SS" (longer than 6 characters). Any end whose hour plus one
     * exceeds endHour becomes "endHour:00", which is not zero-padded.
     */
    private String prepareEndTime(String tmpToTime) {
        if (tmpToTime.length() > 6) {
            tmpToTime = tmpToTime.substring(0, tmpToTime.length() - 3);
        }
        if (Integer.parseInt(tmpToTime.substring(0, 2)) + 1 > endHour) {
            tmpToTime = String.format("%s:00", endHour);
        }

        return tmpToTime;
    }

    /**
     * Start times are clamped in two ways. They move to startHour:00 only when the already-clamped
     * end hour lies before startHour, and they move to endHour:00 when the start hour itself is
     * past endHour.
     */
    private String prepareStartTime(String timeFrom, String tmpToTime) {
        if (timeFrom.length() > 6) {
            timeFrom = timeFrom.substring(0, timeFrom.length() - 3);
        }
        if (Integer.parseInt(tmpToTime.substring(0, 2)) < startHour) {
            timeFrom = String.format("%s:00", startHour);
        }
        if (Integer.parseInt(timeFrom.substring(0, 2)) > endHour) {
            timeFrom = String.format("%s:00", endHour);
        }

        return timeFrom;
    }

    /**
     * textPaint is shared with the rest of draw. Its colour is saved and restored here, but the
     * typeface set below stays on it.
     */
    private void drawVisit(Canvas canvas, Paint textPaint, Visit visit, String time, Float top, Float bottom, Float left, Float right,
                           Paint linePaint, Paint linePaintTime, boolean clickedTile) {

        Typeface mediumFont, boldFont;

        Drawable thickBack = ContextCompat.getDrawable(context, R.drawable.square_white_border_yellow_radius_10);

        if (thickBack != null) {
            // The cast needs the resource to be a shape drawable, which GradientDrawable
            // represents.
            GradientDrawable shape = (GradientDrawable) thickBack;

            // Stroke priority is click colour first, then gray for cancelled, then the border
            // paint. Fill priority is click colour first, then main_gray for closed, then the fill
            // paint.
            if (clickedTile) {
                shape.setStroke(GraphicUtils.dpToPxInt(1), ContextCompat.getColor(context, VisitStates.getOnClickBorderColorForState(context, visit.getState())));
            } else if (visit.getState().equals(VisitStates.VISIT_STATE_CANCELED.getState(context))) {
                shape.setStroke(GraphicUtils.dpToPxInt(1), ContextCompat.getColor(context, R.color.gray_for_separators_darker));
            } else
                shape.setStroke(GraphicUtils.dpToPxInt(1), linePaintTime.getColor());

            if (clickedTile) {
                shape.setColor(ContextCompat.getColor(context, VisitStates.getOnClickColorForState(context, visit.getState())));
            } else if (visit.getState().equals(VisitStates.VISIT_STATE_CLOSED.getState(context))) {
                shape.setColor(ContextCompat.getColor(context, R.color.main_gray));
            } else
                shape.setColor(linePaint.getColor());

            thickBack.setHotspot(left - GraphicUtils.dpToPx(10), right + GraphicUtils.dpToPx(10));

            // Float edges are cut to int pixel bounds before the background is drawn.
            thickBack.setBounds(left.intValue(), top.intValue(), right.intValue(), bottom.intValue());
            thickBack.draw(canvas);

        }

        // Content starts inside the tile's padding
        float contentLeft = left + GraphicUtils.dpToPxInt(10);
        float contentTop = top + GraphicUtils.dpToPxInt(5);

        // Closed visits get a thicker 4dp bar in their own colour. Other visits reuse the 3dp
        // border paint, so the bar matches the tile edge.
        if (visit.getState().equals(VisitStates.VISIT_STATE_CLOSED.getState(context))) {
            Paint closedLinePaint = createPaint(R.color.erecipe_red_text, 100);
            closedLinePaint.setStrokeWidth(GraphicUtils.dpToPx(4));
            closedLinePaint.setColor(ContextCompat.getColor(context, R.color.erecipe_red_text));
            canvas.drawLine(contentLeft, contentTop, contentLeft, bottom - GraphicUtils.dpToPxInt(5), closedLinePaint);
        } else
            canvas.drawLine(contentLeft, contentTop, contentLeft, bottom - GraphicUtils.dpToPxInt(5), linePaintTime);


        mediumFont = ResourcesCompat.getFont(context, R.font.titilium_web_font);
        boldFont = Typeface.create(mediumFont, Typeface.BOLD);

        textPaint.setTypeface(mediumFont);

        int tmpColor = textPaint.getColor();

        if (visit.getState().equals(VisitStates.VISIT_STATE_CLOSED.getState(context))) {
            textPaint.setColor(ContextCompat.getColor(context, R.color.actualization_for_wizytynet_innerTextColor_new));
        }

        // The last three characters of timeTo are cut off, so "11:15:00" becomes "11:15" and the
        // text reads "10:30-11:15".
        time = String.format("%s-%s", time, visit.getTimeTo().substring(0, visit.getTimeTo().length() - 3));

        // The first baseline is three quarters of a text height below contentTop. Each later line
        // is one text height lower.
        canvas.drawText(time, contentLeft + this.textSize / 2, contentTop + this.textSize - this.textSize / 4, textPaint);

        top = contentTop + this.textSize + this.textSize - this.textSize / 4;
        // Registration users get an extra line naming the doctor, which pushes the patient line
        // down by one text height.
        if (globals.getLoggedUser().getUserType().isRegistration() && visit.getDoctor() != null) {
            String doc = String.format("[%s %s]", visit.getDoctor().getLastName(), visit.getDoctor().getFirstName());

            canvas.drawText(doc, contentLeft + this.textSize / 2, top, textPaint);

            top += this.textSize;
        }

        String patientNameSurname = null;
        if (visit.getPatient() != null) {
            textPaint.setTypeface(boldFont);

            patientNameSurname = String.format("%s %s", visit.getPatient().getSurname(), visit.getPatient().getName());

            canvas.drawText(patientNameSurname, contentLeft + this.textSize / 2, top, textPaint);
            textPaint.setTypeface(mediumFont);

            if (visit.getState().equals(VisitStates.VISIT_STATE_RESERVED.getState(context))) {
                String tmpText = context.getString(R.string.reserved);
                Rect rect = new Rect();
                textPaint.getTextBounds(patientNameSurname, 0, patientNameSurname.length(), rect);

                // The reserved label starts one text height after the name's measured width. Since
                // the name itself starts half a text height in, the gap between them is half a
                // text height.
                int xPos = rect.width();

                canvas.drawText(tmpText, contentLeft + xPos + this.textSize, top, textPaint);
            }


        } else {
            if (visit.getState().equals(VisitStates.VISIT_STATE_RESERVED.getState(context))) {
                String tmpText = context.getString(R.string.reserved);

                canvas.drawText(tmpText, contentLeft + this.textSize / 2, top, textPaint);
            }
        }


        // A recipe order id of -1 means no order, so no icon. Otherwise a square one text height
        // wide is drawn at the top right, a quarter height in from the edge.
        if (visit.getRecipeOrderId() != -1) {
            Drawable prescriptionImage = ContextCompat.getDrawable(context, R.drawable.ic_rx_blue);
            if (prescriptionImage != null) {
                prescriptionImage.setBounds(right.intValue() - (int) this.textSize / 4 - (int) this.textSize, (int) contentTop, right.intValue() - (int) this.textSize / 4, (int) textSize + (int) contentTop);

                prescriptionImage.draw(canvas);
            }
        }

        textPaint.setColor(ContextCompat.getColor(context, R.color.actualization_for_wizytynet_innerTextColor_new));

        // Visit type badges are laid out right to left along the tile's bottom
        int l = right.intValue() - (int) this.textSize - (int) this.textSize;
        int r = right.intValue() - (int) this.textSize / 4;
        int width = (int) (r - l + this.textSize / 4);

        for (VisitType vt : visit.getVisitTypes()) {
            Drawable circle = ContextCompat.getDrawable(context, R.drawable.oval_blue);
            if (circle != null) {
                circle.setBounds(l, (int) (bottom.intValue() - this.textSize - this.textSize), r, (int) (bottom.intValue() - this.textSize / 4));

                circle.draw(canvas);

                textPaint.setColor(ContextCompat.getColor(context, R.color.actualization_for_wizytynet_innerTextColor_new));

                canvas.drawText(vt.getAbbr(), l + this.textSize / 4, (int) (bottom.intValue() - this.textSize / 2 - this.textSize / 3), textPaint);

                l -= width;
                r -= width;
            }
        }

        // Restores the colour that the grid labels and later tiles expect.
        textPaint.setColor(tmpColor);

    }

    /**
     * The four edges are stroked first and the fill is painted over them. The labels use two
     * thirds of the text size and are right-aligned, and both text settings are restored at the
     * end.
     */
    private void drawAbsence(Canvas canvas, Paint textPaint, Absence a, String time, Float top, Float bottom, Float left, Float right,
                           Paint linePaintUser, Paint linePaintTime) {

        canvas.drawLine(left, top, left, bottom , linePaintTime);
        canvas.drawLine(left, top, right, top , linePaintTime);
        canvas.drawLine(right, top, right , bottom, linePaintTime);
        canvas.drawLine(left, bottom, right, bottom , linePaintTime);

        canvas.drawRect(left, top, right, bottom, linePaintUser);

        int tmpColor = textPaint.getColor();

        float myTextSize = textPaint.getTextSize();

        textPaint.setTextSize(myTextSize*2 / 3);
        textPaint.setColor(ContextCompat.getColor(context, R.color.absence_text_color));

        // As in drawVisit, the last three characters of the end time are cut off. The upper-cased
        // absence label is added in brackets.
        time = String.format("%s-%s (%s)", time, a.getEndTime().substring(0, a.getEndTime().length() - 3), context.getString(R.string.absence).toUpperCase());

        Rect rect = new Rect();

        textPaint.getTextBounds(time, 0, time.length(), rect);

        int j = rect.right -rect.left;

        canvas.drawText(time, right-j, top + this.textSize, textPaint);

        // The doctor line sits two text heights below the tile's top, one below the time line.
        top += this.textSize + this.textSize;

        if (globals.getLoggedUser().getUserType().isRegistration() && a.getDoctorName() != null) {
            String doc = String.format("[%s]", a.getDoctorName());

            textPaint.getTextBounds(doc, 0, doc.length(), rect);
            int i = rect.right - rect.left;

            canvas.drawText(doc, right-i, top, textPaint);
        }

        textPaint.setColor(tmpColor);
        textPaint.setTextSize(myTextSize);
    }

    // Interpolates the Y position of a time that falls between two grid lines
    private Float createTileNotOnLine(HashMap<String, Float> tmpVisits, String timeFrom) {
        String[] split = timeFrom.split(":");
        String key;
        int toMinutes = Integer.parseInt(split[1]);
        int tmpMinutes = 0;
        int toHour = Integer.parseInt(split[0]);

        // Minutes in the last row of the hour interpolate toward the next hour's :00 line. Because
        // tmpMinutes stays 0 here, it becomes 60 further down.
        if (toMinutes > 60 - skok && toMinutes <= 59) {
            timeFrom = String.format("%s:%s", split[0], createMinutes(60 - skok));
            toHour = Integer.parseInt(split[0]) + 1;
        } else {
            int tmpI = 0;

            // Steps through row starts until the one just below toMinutes is found. A time exactly
            // on a row start leaves timeFrom unchanged and tmpMinutes at 0.
            while (toMinutes > tmpI) {
                if (toMinutes < tmpI + skok) {
                    timeFrom = String.format("%s:%s", split[0], createMinutes(tmpI));
                    tmpMinutes = tmpI + skok;
                    tmpI = tmpMinutes;
                } else
                    tmpI += skok;
            }
        }
        key = createNextHourMinuteString(tmpMinutes, toHour);
        Float yFrom, yTo, timeTillLast, minutesSignedToDraw;
        yFrom = tmpVisits.get(timeFrom);
        yTo = tmpVisits.get(key);
        if (yFrom == null) yFrom = 0f;
        if (yTo == null) yTo = 0f;

        // A zero next-row minute means the next hour's :00 line, which lies 60 minutes into the
        // current hour, for the distance below.
        if (tmpMinutes == 0) tmpMinutes = 60;

        timeTillLast = (float) (tmpMinutes - toMinutes);
        minutesSignedToDraw = (float) (skok - timeTillLast.intValue());

        // (tmpMinutes - toMinutes) is the distance to the next line, so skok minus that distance
        // is how far past the row start the time lies. In the "10:20" example that is 15 - 10 = 5
        // of 15.
        return yFrom + (yTo - yFrom) / skok * minutesSignedToDraw;
    }

    /**
     * Pads one digit to two: 5 becomes "05", and 45 stays "45".
     */
    private String createMinutes(int tmpI) {
        String min = String.valueOf(tmpI);

        if (min.length() == 1)
            min = "0" + tmpI;

        return min;
    }

    /**
     * Pads both parts to two digits: (0, 9) gives "09:00". This matches the zero-padded keys from
     * createLinesY.
     */
    private String createNextHourMinuteString(int tmpMinutes, int toHour) {
        String hour, minute;

        hour = String.valueOf(toHour);
        if (hour.length() == 1) hour = String.format("0%s", hour);

        minute = String.valueOf(tmpMinutes);
        if (minute.length() == 1) minute = String.format("0%s", minute);

        return String.format("%s:%s", hour, minute);
    }

    /**
     * Each row is three text heights tall: the label's baseline, two heights down to its separator
     * line, then one more to the next label. Each row's key gets the Y of the line above it,
     * except the very first, which gets 5. With canvasOnly set, only the click bands are painted,
     * and the same map is still returned.
     */
    private HashMap<String, Float> createLinesY(Canvas canvas, int maxWidth, float textSize, Paint separationLinePaint, Paint linePaint,
                                                Paint textPaint, float startY, boolean canvasOnly) {
        HashMap<String, Float> tmpLinesYes = new HashMap<>();
        String tmpText;
        float startX = 0;

        float tmp = 0;

        // Rows are keyed "HH:MM" through createHourString, so 8 and 15 give "08:15".
        for (int j = startHour; j < endHour; j++) {
            for (int i = 0; i < 60; i += skok) {

                tmpText = String.valueOf(i);
                if (tmpText.length() == 1)
                    tmpText = String.format(Utils.PL, "0%s", tmpText);

                tmpText = createHourString(j, String.format(Utils.PL, ":%s", tmpText));

                // The first row of each hour is drawn in fake bold. The flag is reset right after
                // so that other rows stay regular.
                if (i == 0)
                    textPaint.setFakeBoldText(true);

                if (!canvasOnly)
                    canvas.drawText(tmpText, startX + textSize / 2, startY, textPaint);

                textPaint.setFakeBoldText(false);

                if (j == startHour && i == 0)
                    tmpLinesYes.put(tmpText, 5f);
                else
                    tmpLinesYes.put(tmpText, startY - textSize);

                startY += (textSize + textSize);

                // The band from the previous separator (0 for the first row) down to this one is
                // highlighted if the tap lies in it.
                colorClicked(canvas, startY, tmp, maxWidth);
                tmp = startY;

                if (!canvasOnly) {
                    // The last row of each hour ends with the darker line paint. Other rows use
                    // the separator paint.
                    if (i == 60 - skok) {
                        canvas.drawLine(startX, startY, maxWidth, startY, linePaint);
                    } else
                        canvas.drawLine(startX, startY, maxWidth, startY, separationLinePaint);
                }

                startY += textSize;
            }
        }

        // The end key gets the Y left after the loop, one text height below the last separator
        // drawn.
        tmpLinesYes.put(createHourString(endHour, ":00"), startY);

        return tmpLinesYes;
    }

    /**
     * A tap strictly below tmp and at or above startY, with no tile tapped, tints that band with
     * alpha 50 of 255. Otherwise a fully transparent rectangle is drawn.
     */
    private void colorClicked(Canvas canvas, float startY, float tmp, float maxWidth) {
        Paint paint;
        if (clickedY > tmp && clickedY <= startY && !clickedVisit) {
            paint = createPaint(com.weldanor.utils.R.color.blue2, 50);
        } else
            paint = createPaint(android.R.color.transparent, 0);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, tmp, maxWidth, startY, paint);
    }

    /**
     * Only the hour is padded, and only below 10: (8, ":15") gives "08:15", and (12, ":00") gives
     * "12:00".
     */
    private String createHourString(int j, String tmpText) {
        String tmpString = String.valueOf(j) + tmpText;

        if (j < 10)
            tmpString = String.format("0%s", tmpString);

        return tmpString;
    }

    /**
     * An opacity of 100 keeps the resource colour's own alpha. Any other value is passed directly
     * to setAlpha on the 0–255 scale, so 50 is about a fifth and 0 is invisible.
     */
    private Paint createPaint(int colorId, int opacity) {
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, colorId));

        if (opacity != 100)
            paint.setAlpha(opacity);

        return paint;
    }

    /**
     * A string parseColor rejects is retried with "F" appended while it is shorter than nine
     * characters, after which the exception is rethrown: a five-digit "#12345" becomes
     * "#12345F". Unlike createPaint, the alpha is always set to opacity.
     */
    private Paint createPaintFromHex(String colorString, int opacity) {
        Paint paint = new Paint();
        try {
            paint.setColor(Color.parseColor(colorString));
        } catch (IllegalArgumentException iae) {
            if (colorString.length() >= 9) throw iae;
            return createPaintFromHex(colorString + "F", opacity);
        }

        paint.setAlpha(opacity);

        return paint;
    }

    /**
     * The total height is three text heights per row times the number of rows. With a text size of
     * 36, skok 15 and hours 8 to 20, that is 36 × 4 × 3 × 12 = 5184.
     */
    public float getMaximumSize() {
        return this.textSize * (60f / skok) * 3 * (endHour - startHour);
    }

    /**
     * Read on the next draw by colorClicked and by the tile hit test.
     */
    public void setClickedY(float clickedY) {
        this.clickedY = clickedY;
    }

    public void setClickedX(float clickedX) {
        this.clickedX = clickedX;
    }

    /**
     * Set true when a tile was tapped, so the row under it is not also highlighted.
     */
    public void setVisitClicked(boolean visitClicked) {
        this.clickedVisit = visitClicked;
    }

    /**
     * Alpha and colour filters are ignored. Every paint sets its own colour and alpha.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    /**
     * Stores the caller's list by reference. Layout writes a dimension back onto each Visit during
     * draw.
     */
    public void setVisits(ArrayList<Visit> visits) {
        this.visits = visits;
    }

    public void setAbsences(ArrayList<Absence> absences) {
        this.absences = absences;
    }

    public void setGrafik(ArrayList<Grafik> grafiks) {
        this.grafik = grafiks;
    }

}
