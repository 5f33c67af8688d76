package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Puts items in on-screen reading order: rows from top to bottom, each row from left to right.
 */
public class RowColumnTreeBuilder {

    private static final Comparator<OptionScanActionNode> BY_TOP = new Comparator<OptionScanActionNode>() {
        @Override
        public int compare(OptionScanActionNode first, OptionScanActionNode second) {
            return Integer.compare(first.getBounds().top, second.getBounds().top);
        }
    };

    private static final Comparator<OptionScanActionNode> BY_LEFT = new Comparator<OptionScanActionNode>() {
        @Override
        public int compare(OptionScanActionNode first, OptionScanActionNode second) {
            return Integer.compare(first.getBounds().left, second.getBounds().left);
        }
    };

    /**
     * An item whose top is above the least bottom of the current row's items joins that row.
     * The sorts are stable, so ties keep the given order.
     */
    public List<OptionScanActionNode> sortInReadingOrder(List<OptionScanActionNode> items) {
        List<OptionScanActionNode> byTop = new ArrayList<>(items);
        Collections.sort(byTop, BY_TOP);

        List<OptionScanActionNode> sorted = new ArrayList<>();
        List<OptionScanActionNode> row = new ArrayList<>();
        int rowBottom = Integer.MIN_VALUE;
        for (OptionScanActionNode item : byTop) {
            Rect bounds = item.getBounds();
            if (!row.isEmpty() && bounds.top >= rowBottom) {
                Collections.sort(row, BY_LEFT);
                sorted.addAll(row);
                row.clear();
            }
            rowBottom = row.isEmpty() ? bounds.bottom : Math.min(rowBottom, bounds.bottom);
            row.add(item);
        }
        Collections.sort(row, BY_LEFT);
        sorted.addAll(row);
        return sorted;
    }
}
