package com.alvanex.xmlserver.blob;

import com.alvanex.xmlserver.core.NkTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * Work, availability or allocation over time: a sorted list of non-overlapping segments, each
 * with a rate and the calendar it was set with, over a default rate that holds at every second no
 * segment covers. Type 1 curves are set with rates, type 2 with amounts (see setSegment). Time is
 * in seconds, so a rate of 1.0 over an 8-hour day holds 28 800.
 *
 * An unbounded window stays one segment; nothing is expanded into days.
 */
public class NkCurve implements Cloneable {

    private static final long OPEN_START = NkTime.MIN_VALUE.toSeconds();
    private static final long OPEN_FINISH = NkTime.MAX_VALUE.toSeconds();
    private static final double ZERO = 1.0e-9;

    private static final int ADD = 0, SUB = 1, MUL = 2, MIN = 3, MAX = 4;

    private final int type;
    private double defaultValue;
    private ArrayList<NkSegment> segments = new ArrayList<>();

    public NkCurve(int type, double defaultValue) {
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public double getDefault() {
        return defaultValue;
    }

    public Object clone() {
        try {
            NkCurve copy = (NkCurve) super.clone();
            copy.segments = new ArrayList<>(segments);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Becomes a copy of c's default and segments; the type stays.
     */
    public void setCurve(NkCurve c) {
        defaultValue = c.defaultValue;
        segments = new ArrayList<>(c.segments);
    }

    public NkSegmentList getSegments() {
        NkSegmentList list = new NkSegmentList();
        list.addAll(segments);
        return list;
    }

    /**
     * The values in [s, f) become one segment on cal: type 1 at rate v; type 2 holding the total v
     * spread evenly over cal's work time in [s, f) (over every second when it has none).
     */
    public void setSegment(NkTime s, NkTime f, double v, NkCalendar cal) {
        long a = toStart(s);
        long b = toFinish(f);
        if (b <= a) {
            return;
        }
        cut(a, b);
        if (type == 2) {
            long work = NkSegment.work(cal, a, b);
            if (work <= 0) {
                cal = null;
                work = b - a;
            }
            v = v / work;
        }
        segments.add(new NkSegment(a, b, v, cal));
        Collections.sort(segments, Comparator.comparingLong(seg -> seg.start));
    }

    /**
     * As setSegment, added to what is there.
     */
    public void addSegment(NkTime s, NkTime f, double v, NkCalendar cal) {
        NkCurve c = new NkCurve(type, 0.0);
        c.setSegment(s, f, v, cal);
        combine(c, ADD);
    }

    /**
     * The values in [s, f) times factor.
     */
    public void scaleSegment(NkTime s, NkTime f, double factor, NkCalendar cal) {
        NkCurve c = new NkCurve(1, 1.0);
        c.setSegment(s, f, factor, null);
        combine(c, MUL);
    }

    /**
     * The values in [s, f) back to the default; null is an open end.
     */
    public void resetSegment(NkTime s, NkTime f) {
        cut(toStart(s), toFinish(f));
    }

    /**
     * Everything outside [s, f) back to the default; null is an open end.
     */
    public void clipSegment(NkTime s, NkTime f) {
        cut(Long.MIN_VALUE, toStart(s));
        cut(toFinish(f), Long.MAX_VALUE);
    }

    /**
     * The total of all segments.
     */
    public double getSum() {
        double sum = 0;
        for (NkSegment seg : segments) {
            sum += seg.total(seg.start, seg.finish);
        }
        return sum;
    }

    /**
     * The total in [s, f), the default counting where no segment is.
     */
    public double getSum(NkTime s, NkTime f) {
        double sum = 0;
        for (NkSegment seg : pieces(toStart(s), toFinish(f))) {
            sum += seg.total(seg.start, seg.finish);
        }
        return sum;
    }

    public void scaleCurve(NkCurve c) {
        combine(c, MUL);
    }

    public void subCurve(NkCurve c) {
        combine(c, SUB);
    }

    /**
     * The lesser of this and c at every moment.
     */
    public void ceil(NkCurve c) {
        combine(c, MIN);
    }

    /**
     * The greater of this and v at every moment.
     */
    public void floor(double v) {
        combine(new NkCurve(1, v), MAX);
    }

    /**
     * The lesser of this and max at every moment.
     */
    public void filterCurve(double max) {
        combine(new NkCurve(1, max), MIN);
    }

    /**
     * Every rate and the default times factor.
     */
    public void scaleRate(double factor) {
        defaultValue *= factor;
        for (int i = 0; i < segments.size(); i++) {
            NkSegment seg = segments.get(i);
            segments.set(i, new NkSegment(seg.start, seg.finish, seg.rate * factor, seg.cal));
        }
    }

    /**
     * The first moment with a positive rate; null when there is none.
     */
    public NkTime getFirstWorktime() {
        for (NkSegment seg : segments) {
            if (seg.rate > 0 && NkSegment.work(seg.cal, seg.start, seg.finish) > 0) {
                return NkTime.ofSeconds(moment(seg.cal, seg.start, 0, true));
            }
        }
        return null;
    }

    /**
     * The end of the last span with a positive rate; null when there is none.
     */
    public NkTime getLastWorktime() {
        for (int i = segments.size() - 1; i >= 0; i--) {
            NkSegment seg = segments.get(i);
            if (seg.rate > 0 && NkSegment.work(seg.cal, seg.start, seg.finish) > 0) {
                return NkTime.ofSeconds(moment(seg.cal, seg.finish, 0, false));
            }
        }
        return null;
    }

    /**
     * The moment at which the total from s reaches amount; null when it never does.
     */
    public NkTime addWorktime(NkTime s, double amount) {
        if (amount <= 0) {
            return s;
        }
        double need = amount;
        for (NkSegment seg : pieces(s.toSeconds(), OPEN_FINISH)) {
            double total = seg.total(seg.start, seg.finish);
            if (seg.rate > 0 && total >= need - ZERO) {
                return NkTime.ofSeconds(moment(seg.cal, seg.start, need / seg.rate, false));
            }
            need -= Math.max(0, total);
        }
        return null;
    }

    /**
     * The moment before f from which the total up to f is amount; null when it never is.
     */
    public NkTime subWorktime(NkTime f, double amount) {
        if (amount <= 0) {
            return f;
        }
        double need = amount;
        List<NkSegment> list = pieces(OPEN_START, f.toSeconds());
        for (int i = list.size() - 1; i >= 0; i--) {
            NkSegment seg = list.get(i);
            double total = seg.total(seg.start, seg.finish);
            if (seg.rate > 0 && total >= need - ZERO) {
                return NkTime.ofSeconds(moment(seg.cal, seg.finish, -need / seg.rate, true));
            }
            need -= Math.max(0, total);
        }
        return null;
    }

    /**
     * A new type-2 curve holding target in [s, f), poured into this curve like water: the lesser
     * of this curve and a level chosen so that the total is target. When this curve holds less
     * than target in [s, f), this curve scaled up to target.
     */
    public NkCurve water(NkTime s, NkTime f, double target, NkCalendar cal) {
        List<NkSegment> list = new ArrayList<>();
        double sum = 0;
        long width = 0;
        for (NkSegment seg : pieces(toStart(s), toFinish(f))) {
            if (seg.rate > ZERO) {
                list.add(seg);
                sum += seg.total(seg.start, seg.finish);
                width += NkSegment.work(seg.cal, seg.start, seg.finish);
            }
        }
        double level = Double.MAX_VALUE;
        double factor = 1.0;
        if (sum <= target) {
            factor = (sum > 0) ? target / sum : 0.0;
        } else {
            // rise through the rates from the lowest until the rest of the target fits flat
            List<NkSegment> byRate = new ArrayList<>(list);
            byRate.sort(Comparator.comparingDouble(seg -> seg.rate));
            double rest = target;
            for (NkSegment seg : byRate) {
                if (seg.rate * width >= rest) {
                    level = rest / width;
                    break;
                }
                rest -= seg.total(seg.start, seg.finish);
                width -= NkSegment.work(seg.cal, seg.start, seg.finish);
            }
        }
        NkCurve ret = new NkCurve(2, 0.0);
        for (NkSegment seg : list) {
            emit(ret.segments, seg.start, seg.finish, Math.min(seg.rate, level) * factor, seg.cal, 0.0);
        }
        return ret;
    }

    //------------------------------------------------------------------------------------------
    //
    //                  Private methods
    //
    //------------------------------------------------------------------------------------------

    private static long toStart(NkTime s) {
        return (s == null) ? OPEN_START : s.toSeconds();
    }

    private static long toFinish(NkTime f) {
        return (f == null) ? OPEN_FINISH : f.toSeconds();
    }

    /**
     * The moment w seconds of work after (or, negative, before) the moment t on cal. A boundary
     * between work periods resolves to the end of the earlier one unless latest is set.
     */
    private static long moment(NkCalendar cal, long t, double w, boolean latest) {
        if (cal == null) {
            return t + Math.round(w);
        }
        double work = cal.workBefore(t) + w;
        long target = latest ? (long) Math.floor(work + 1.0e-6) : (long) Math.ceil(work - 1.0e-6);
        return cal.momentOfWork(target, latest);
    }

    /**
     * Removes the values in [a, b), splitting the segments that cross its ends.
     */
    private void cut(long a, long b) {
        if (b <= a) {
            return;
        }
        ArrayList<NkSegment> kept = new ArrayList<>();
        for (NkSegment seg : segments) {
            if (seg.finish <= a || seg.start >= b) {
                kept.add(seg);
                continue;
            }
            if (seg.start < a) {
                kept.add(new NkSegment(seg.start, a, seg.rate, seg.cal));
            }
            if (seg.finish > b) {
                kept.add(new NkSegment(b, seg.finish, seg.rate, seg.cal));
            }
        }
        segments = kept;
    }

    /**
     * The curve over [a, b) as pieces in order: the segments clipped to it, and the gaps between
     * them as pieces at the default rate with no calendar.
     */
    private List<NkSegment> pieces(long a, long b) {
        List<NkSegment> list = new ArrayList<>();
        long at = a;
        for (NkSegment seg : segments) {
            if (seg.finish <= at || seg.start >= b) {
                continue;
            }
            if (seg.start > at && defaultValue != 0) {
                list.add(new NkSegment(at, seg.start, defaultValue, null));
            }
            list.add(new NkSegment(Math.max(at, seg.start), Math.min(b, seg.finish), seg.rate, seg.cal));
            at = Math.min(b, seg.finish);
        }
        if (at < b && defaultValue != 0) {
            list.add(new NkSegment(at, b, defaultValue, null));
        }
        return list;
    }

    private static double apply(int op, double x, double y) {
        switch (op) {
            case ADD:
                return x + y;
            case SUB:
                return x - y;
            case MUL:
                return x * y;
            case MIN:
                return Math.min(x, y);
            default:
                return Math.max(x, y);
        }
    }

    /**
     * This curve becomes op(this, c) at every moment. Where one side has a calendar the result
     * keeps it: every op the engine makes (products, differences of curves, the lesser of two, the
     * greater of this and 0) gives 0 outside that calendar's work time.
     */
    private void combine(NkCurve c, int op) {
        TreeSet<Long> cuts = new TreeSet<>();
        for (NkSegment seg : segments) {
            cuts.add(seg.start);
            cuts.add(seg.finish);
        }
        for (NkSegment seg : c.segments) {
            cuts.add(seg.start);
            cuts.add(seg.finish);
        }
        double newDefault = apply(op, defaultValue, c.defaultValue);
        ArrayList<NkSegment> result = new ArrayList<>();
        int ia = 0;
        int ib = 0;
        Long prev = null;
        for (Long at : cuts) {
            if (prev != null) {
                long a = prev;
                long b = at;
                while (ia < segments.size() && segments.get(ia).finish <= a) {
                    ia++;
                }
                while (ib < c.segments.size() && c.segments.get(ib).finish <= a) {
                    ib++;
                }
                NkSegment sa = (ia < segments.size() && segments.get(ia).start <= a) ? segments.get(ia) : null;
                NkSegment sb = (ib < c.segments.size() && c.segments.get(ib).start <= a) ? c.segments.get(ib) : null;
                if (sa != null || sb != null) {
                    combinePiece(result, a, b, sa, sb, c.defaultValue, op, newDefault);
                }
            }
            prev = at;
        }
        defaultValue = newDefault;
        segments = result;
    }

    private void combinePiece(ArrayList<NkSegment> result, long a, long b, NkSegment sa, NkSegment sb,
                              double otherDefault, int op, double newDefault) {
        double ra = (sa == null) ? defaultValue : sa.rate;
        double rb = (sb == null) ? otherDefault : sb.rate;
        NkCalendar cal = (sa != null && sa.cal != null) ? sa.cal : (sb == null) ? null : sb.cal;
        emit(result, a, b, apply(op, ra, rb), cal, newDefault);
    }

    /**
     * Appends a piece, leaving out one that equals the default and joining one that continues the
     * last piece.
     */
    private static void emit(ArrayList<NkSegment> result, long a, long b, double rate, NkCalendar cal, double dflt) {
        if (Math.abs(rate) < ZERO) {
            rate = 0;
        }
        if ((cal == null && rate == dflt) || (rate == 0 && dflt == 0) || b <= a) {
            return;
        }
        NkSegment last = result.isEmpty() ? null : result.get(result.size() - 1);
        if (last != null && last.finish == a && last.rate == rate && last.cal == cal) {
            result.set(result.size() - 1, new NkSegment(last.start, b, rate, cal));
        } else {
            result.add(new NkSegment(a, b, rate, cal));
        }
    }
}
