package com.cyviren.travelbrochures.chrome;

import com.cyviren.travelbrochures.utils.FontUtils;

/** A view (or preference) that applies a chrome style to itself. */
public interface ChromeView {
    void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils);
}
