/*
 * PDF viewer stand-in (the real renderer is not to be had here). It reads the file to count its
 * pages, keeps the current page, which a swipe moves by one, calls the listeners and draws a plain
 * placeholder of the page: a white sheet with its number. Pages count from 1. Only page objects
 * written out in the file are counted, not ones packed into compressed object streams.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentPage = 1;
    private int pageCount;
    private boolean swipe;
    private boolean vertical;
    private float downAt;
    private OnPageChangeListener pageChangeListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private void showPage(int page) {
        page = Math.max(1, Math.min(page, pageCount));
        if (page != currentPage) {
            currentPage = page;
            invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged(currentPage, pageCount);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipe || pageCount == 0) {
            return super.onTouchEvent(event);
        }
        float at = vertical ? event.getY() : event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downAt = at;
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && Math.abs(at - downAt) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            showPage(currentPage + (at < downAt ? 1 : -1));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.DKGRAY);
        if (pageCount > 0) {
            int margin = getWidth() / 10;
            paint.setColor(Color.WHITE);
            canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(getHeight() / 20f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(currentPage + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
        }
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 1;
        private OnLoadCompleteListener loadListener;
        private OnPageChangeListener pageListener;
        private boolean enableSwipe;
        private boolean swipeVertical;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            enableSwipe = enable;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            loadListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            pageListener = listener;
            return this;
        }

        public Configurator swipeVertical(boolean vertical) {
            swipeVertical = vertical;
            return this;
        }

        /** Throws when the file cannot be read or holds no page. */
        public void load() {
            // The file is read and counted on the calling thread, and the load listener runs
            // before load() returns; the real library decodes the document in a background task
            // and reports completion later.
            String text;
            try {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            int pages = 0;
            for (Matcher m = PAGE.matcher(text); m.find(); ) {
                pages++;
            }
            if (pages == 0) {
                throw new IllegalArgumentException(file + " holds no PDF page");
            }
            pageCount = pages;
            swipe = enableSwipe;
            vertical = swipeVertical;
            pageChangeListener = pageListener;
            currentPage = Math.max(1, Math.min(defaultPage, pageCount));
            invalidate();
            if (loadListener != null) {
                loadListener.loadComplete(pageCount);
            }
        }
    }
}
