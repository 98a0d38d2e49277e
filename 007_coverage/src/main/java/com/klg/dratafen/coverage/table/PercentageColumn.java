package com.klg.dratafen.coverage.table;

/**
 * Interface to identify columns as percentage column. These columns will get 
 * special renderers in certain cases.
 */
public interface PercentageColumn {
}
