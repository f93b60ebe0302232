/*
 * PDF viewer stand-in (the real renderer is not to be had here): told the page count once a file
 * is loaded.
 */
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
