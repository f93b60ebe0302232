/*
 * PDF viewer stand-in (the real renderer is not to be had here): told the page shown, from 1, and
 * the page count whenever the page changes.
 */
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
