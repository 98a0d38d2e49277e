/*
 * Abstract base for report generators, sharing one footer text loaded from resources.
 */
package com.klg.dratafen.report;

import com.klg.dratafen.JPResourceManager;

public abstract class ReportGenerator
{
    public static final String FOOTER_TEXT = JPResourceManager
        .getInstance().getString("ReportFooterText");

    protected ReportGenerator()
    {
    }
}
