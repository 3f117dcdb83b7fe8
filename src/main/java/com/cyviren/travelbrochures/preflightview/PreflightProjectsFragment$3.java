package com.cyviren.travelbrochures.preflightview;

import android.support.v7.widget.GridLayoutManager;

/**
 * Span size lookup: publication cards take one column, all other items the full row.
 */
class PreflightProjectsFragment$3 extends GridLayoutManager.SpanSizeLookup {
    final PreflightProjectsFragment this$0;
    final int columns;

    PreflightProjectsFragment$3(PreflightProjectsFragment preflightprojectsfragment, int columnCount) {
        super();
        this$0 = preflightprojectsfragment;
        columns = columnCount;
    }

    @Override
    public int getSpanSize(int position) {
        int span;
        switch(this$0._projectsAdapter.getItemViewType(position)) {
        // 1 is the adapter's VIEW_TYPE_PUBLICATION. With 3 columns, three cards share a row, while
        // headers and errors span all 3.
        case 1:
            span = 1;
            break;
        default:
            span = columns;
            break;
        }
        return span;
    }
}
