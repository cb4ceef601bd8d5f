/*
 * Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer), written for this project: the
 * library draws with native code built for Android devices, which doesn't load on this host. Only
 * the members pdf/PDFViewer calls, under their real names. The pages are drawn one under another
 * with the platform's PdfRenderer; where that renderer can't run (Robolectric doesn't shadow it),
 * the view shows the number of pages, counted from the document's page objects.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pages scroll in a plain vertical ScrollView in this stub, without the pinch or double-tap zoom
 * the library's view offers.
 */
public class PDFView extends FrameLayout {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private final ScrollView scrollView;
    private final LinearLayout pages;
    private int pageCount;
    private int currentPage = -1;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new ScrollView(context);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(() -> getContext().getContentResolver().openInputStream(uri));
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(() -> stream);
    }

    private interface DocumentSource {
        InputStream open() throws IOException;
    }

    public class Configurator {

        private final DocumentSource source;
        private int defaultPage;
        private int spacing;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageErrorListener onPageErrorListener;
        private DefaultScrollHandle scrollHandle;

        private Configurator(DocumentSource source) {
            this.source = source;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        /** PdfRenderer draws a page's annotations as it draws the page. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        /** PdfRenderer finds no links in a page, so the handler is never called. */
        public Configurator linkHandler(LinkHandler linkHandler) {
            return this;
        }

        /** The gap between pages, in dp. */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            this.onPageErrorListener = listener;
            return this;
        }

        /** Reads and draws the document away from the main thread, then shows it there. */
        public void load() {
            int width = getResources().getDisplayMetrics().widthPixels;
            new Thread(() -> {
                try (InputStream in = source.open()) {
                    byte[] bytes = readAll(in);
                    List<Bitmap> bitmaps = render(bytes, width);
                    int count = bitmaps != null ? bitmaps.size() : countPages(bytes);
                    if (count == 0) {
                        throw new IOException("Not a PDF document");
                    }
                    post(() -> show(this, bitmaps, count));
                } catch (IOException e) {
                    // A read failure, or bytes with no page objects, goes to the page-error
                    // listener as page 0 in this stub, whereas the library reports a document that
                    // fails to load to its OnErrorListener.
                    post(() -> {
                        if (onPageErrorListener != null) {
                            onPageErrorListener.onPageError(0, e);
                        }
                    });
                }
            }).start();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Each page as wide as the screen, or null where the platform's renderer can't open it. */
    private List<Bitmap> render(byte[] bytes, int width) {
        File file = new File(getContext().getCacheDir(), "pdfview-" + System.identityHashCode(this) + ".pdf");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            return null;
        }
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
            List<Bitmap> bitmaps = new ArrayList<>();
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    bitmaps.add(bitmap);
                }
            }
            return bitmaps;
        } catch (Exception | LinkageError e) {
            return null;
        } finally {
            file.delete();
        }
    }

    private static int countPages(byte[] bytes) {
        Matcher matcher = PAGE.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    private void show(Configurator configurator, List<Bitmap> bitmaps, int count) {
        pageCount = count;
        pages.removeAllViews();
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, configurator.spacing, getResources().getDisplayMetrics());
        if (bitmaps == null) {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setPadding(gap, gap, gap, gap);
            text.setText(count == 1 ? "PDF document, 1 page" : "PDF document, " + count + " pages");
            pages.addView(text);
        } else {
            for (Bitmap bitmap : bitmaps) {
                ImageView page = new ImageView(getContext());
                page.setAdjustViewBounds(true);
                page.setImageBitmap(bitmap);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.bottomMargin = gap;
                pages.addView(page, params);
            }
        }
        if (configurator.scrollHandle != null) {
            // The handle here is a fixed label added once at the top end corner, while the
            // library's handle runs along the view's edge and can be dragged to move through the
            // document.
            addView(configurator.scrollHandle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        scrollView.setOnScrollChangeListener((v, x, y, oldX, oldY) -> pageShown(configurator));
        if (configurator.onLoadCompleteListener != null) {
            configurator.onLoadCompleteListener.loadComplete(count);
        }
        int page = Math.max(0, Math.min(configurator.defaultPage, pages.getChildCount() - 1));
        scrollView.post(() -> {
            scrollView.scrollTo(0, pages.getChildAt(page).getTop());
            pageShown(configurator);
        });
    }

    /** The page at the top of the view; a change is told to the listener and the handle. */
    private void pageShown(Configurator configurator) {
        int page = 0;
        while (page + 1 < pages.getChildCount() && pages.getChildAt(page + 1).getTop() <= scrollView.getScrollY()) {
            page++;
        }
        if (page == currentPage) {
            return;
        }
        currentPage = page;
        if (configurator.scrollHandle != null) {
            configurator.scrollHandle.setPageNum(page + 1);
        }
        if (configurator.onPageChangeListener != null) {
            configurator.onPageChangeListener.onPageChanged(page, pageCount);
        }
    }
}
