/*
 * Runs MainActivity under Robolectric against the test backend, which serves three magazines, and
 * checks the magazines tab from end to end. Covered are fetching and ordering, the toasts for no
 * network and for a server error, the spinner on an empty list, and the PDF download with its
 * progress broadcasts and button states. It also covers opening the saved file either in
 * PDFViewActivity or through a chooser. Every test begins with launch, which waits until the list
 * is bound. Download tests then go through download, which records each progress broadcast and
 * returns the file the app should have written for magazine 3.
 */
package com.ixrelin.motherchildguide;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.ixrelin.motherchildguide.Activities.MainActivity;
import com.ixrelin.motherchildguide.Activities.PDFViewActivity;
import com.ixrelin.motherchildguide.Adapters.MagazinesAdapter.MagazinesHolder;
import com.ixrelin.motherchildguide.Models.Magazine;
import com.ixrelin.motherchildguide.Services.DownloadService;
import com.joanzapata.pdfview.PDFView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MagazinesTest extends AppTestCase {

    /**
     * Page 0 of the home pager holds the magazine RecyclerView.
     */
    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) page(activity, 0).findViewById(R.id.list);
    }

    /**
     * Tab 0 is the magazines page and tab 1 the coupons page; each has its own progress bar.
     */
    private static View spinner(MainActivity activity, int tab) {
        return page(activity, tab).findViewById(R.id.progressBar);
    }

    /**
     * Gives null until the row at that position has been laid out, which is why launch waits for
     * row 0 and not only for the item count.
     */
    private static MagazinesHolder row(RecyclerView list, int position) {
        return (MagazinesHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static String button(RecyclerView list, int position) {
        return row(list, position).openButton.getText().toString();
    }

    /**
     * Idling the main looper lets the dialog button's click handler finish, for example starting
     * an activity or showing a toast, before the caller asserts.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The adapter can already report 3 items before any holder is bound, so both conditions are
     * awaited.
     */
    private static RecyclerView launch() throws Exception {
        RecyclerView list = list(Robolectric.buildActivity(MainActivity.class).setup().get());
        idleUntil(() -> list.getAdapter().getItemCount() == 3 && row(list, 0) != null);
        return list;
    }

    /**
     * The receiver is registered before the click so that no broadcast is missed; a broadcast
     * without the PROGRESS extra is recorded as -1.
     */
    private static File download(RecyclerView list, List<Integer> progress) throws Exception {
        list.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getIntExtra(DownloadService.PROGRESS, -1));
            }
        }, new IntentFilter(DownloadService.NOTIFICATION));
        row(list, 0).openButton.performClick();
        // The button switches to the busy mark as soon as it is clicked, before the service has
        // done anything.
        assertEquals("…", button(list, 0));
        // The download only proceeds once the started DownloadService is run here.
        runNextService(DownloadService.class);
        // The last broadcast is 100 after a complete download or 0 after a failed one, so both
        // values end the wait.
        idleUntil(() -> !progress.isEmpty() && (progress.get(progress.size() - 1) == 100 || progress.get(progress.size() - 1) == 0));
        return new File(list.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "magazines/3.pdf");
    }

    @Test
    public void magazinesAreFetchedStoredAndListedNewestFirstWithTheirCoversSavedOnce() throws Exception {
        RecyclerView list = launch();

        List<Long> ids = new ArrayList<>();
        for (Magazine m : MyApplication.getInstance().getDatabaseAdapter().getAllMagazines()) {
            ids.add(m.getId());
        }
        // The database returns the rows newest first: 3, then 2, then 1.
        assertEquals(Arrays.asList(3L, 2L, 1L), ids);
        assertEquals("Summer issue", row(list, 0).name.getText().toString());
        // The publish date is shown day first, so 2026-07-20 reads as 20/07/2026.
        assertEquals("Published on 20/07/2026", row(list, 0).publication_date.getText().toString());
        assertEquals("Download", button(list, 0));

        // Covers are saved under the app's pictures folder as magazines/<id>.png.
        File cover = new File(list.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "magazines/3.png");
        idleUntil(cover::isFile);
        // Rebinding the rows lets the adapter see the cover that is now on disk; the wait then
        // checks that the database stores that local path.
        list.getAdapter().notifyDataSetChanged();
        idleUntil(() -> cover.getPath().equals(MyApplication.getInstance().getDatabaseAdapter().getAllMagazines().get(0).getCover_path_local()));
    }

    @Test
    public void noConnectionOrAServerErrorGivesItsToast() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the toast is already showing when setup returns, without any
        // idling.
        shadowOf(cm).setDefaultNetworkActive(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setDefaultNetworkActive(true);
        // Once the backend is stopped, both tabs fail to load, each shows its own toast, and
        // neither spinner stays visible.
        server.stop(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> ShadowToast.showedToast("The magazines could not be loaded") && ShadowToast.showedToast("The coupons could not be loaded"));
        assertTrue(MyApplication.getInstance().getMagazines().isEmpty());
        assertEquals(Arrays.asList(View.GONE, View.GONE), Arrays.asList(spinner(activity, 0).getVisibility(), spinner(activity, 1).getVisibility()));
    }

    @Test
    public void emptyListFromTheServerStopsTheSpinner() throws Exception {
        // The backend now serves an empty array, and the spinner must still be hidden.
        writeData("magazines.json", "[]");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> spinner(activity, 0).getVisibility() == View.GONE);
    }

    @Test
    public void downloadMovesTheButtonSavesThePdfAndStoresItsPath() throws Exception {
        RecyclerView list = launch();
        List<Integer> progress = new ArrayList<>();
        File pdf = download(list, progress);

        // There must be more than one broadcast, the first strictly between 0 and 100, and the
        // values must never decrease.
        assertTrue(progress.size() > 1 && progress.get(0) > 0 && progress.get(0) < 100);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) >= progress.get(i - 1));
        }
        assertEquals("Open", button(list, 0));
        // The saved PDF must match the backend's files/issue3.pdf byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(data, "files/issue3.pdf").toPath()), Files.readAllBytes(pdf.toPath()));
        assertEquals(pdf.getPath(), MyApplication.getInstance().getDatabaseAdapter().getAllMagazines().get(0).getPdf_path_local());

        MainActivity activity = (MainActivity) list.getContext();
        // A refresh reloads the list from the server, yet the stored local path and the Open state
        // must survive it.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        idleUntil(() -> spinner(activity, 0).getVisibility() == View.GONE);
        assertEquals(pdf.getPath(), MyApplication.getInstance().getDatabaseAdapter().getAllMagazines().get(0).getPdf_path_local());
        assertEquals("Open", button(list, 0));
    }

    @Test
    public void failedDownloadPutsTheButtonBackToIdle() throws Exception {
        // With the file gone from the backend the download fails, so download ends on a 0
        // broadcast.
        new File(data, "files/issue3.pdf").delete();
        RecyclerView list = launch();
        download(list, new ArrayList<>());

        assertEquals("Download", button(list, 0));
        assertNull(MyApplication.getInstance().getMagazines().get(0).getPdf_path_local());
    }

    @Test
    public void rowButtonShowsTheStoredDownloadState() throws Exception {
        // The fifth constructor argument is the stored download state. "i" shows the busy mark, a
        // number such as "42" shows "42%", and a file path shows "Open".
        MyApplication.getInstance().setMagazines(new ArrayList<>(Arrays.asList(
                new Magazine(1, "A", "A", "http://app-host.example/app/files/issue1.pdf", "i", "http://app-host.example/app/files/cover1.png", null, "2026-03-01"),
                new Magazine(2, "B", "B", "http://app-host.example/app/files/issue2.pdf", "42", "http://app-host.example/app/files/cover2.png", null, "2026-02-01"),
                new Magazine(3, "C", "C", "http://app-host.example/app/files/issue3.pdf", "/sdcard/3.pdf", "http://app-host.example/app/files/cover3.png", null, "2026-01-01"))));
        RecyclerView list = launch();

        assertEquals(Arrays.asList("…", "42%", "Open"), Arrays.asList(button(list, 0), button(list, 1), button(list, 2)));
    }

    @Test
    public void downloadedMagazineOpensInTheViewerKeepingItsPage() throws Exception {
        RecyclerView list = launch();
        download(list, new ArrayList<>());
        // Clicking Open on a downloaded row shows a dialog. Its positive button opens the in-app
        // viewer and its negative button hands the file to another app.
        row(list, 0).openButton.performClick();
        click(AlertDialog.BUTTON_POSITIVE);

        ActivityController<PDFViewActivity> viewer = startNext(PDFViewActivity.class);
        assertEquals("Summer issue", viewer.get().getSupportActionBar().getTitle());
        PDFView view = viewer.get().findViewById(R.id.pdfview);
        // Each DOWN at x 300 followed by an UP at x 20 is a swipe toward smaller x, longer than
        // the touch slop, and PDFView takes it as one page forward.
        for (int swipe = 0; swipe < 2; swipe++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, 200, 0));
        }
        assertEquals(2, view.getCurrentPage());

        // Recreating the viewer must restore the page it was on.
        viewer.recreate();
        assertEquals(2, ((PDFView) viewer.get().findViewById(R.id.pdfview)).getCurrentPage());
    }

    @Test
    public void downloadedMagazineOpensInAnotherAppThroughAChooserOrToastsWithoutOne() throws Exception {
        RecyclerView list = launch();
        File pdf = download(list, new ArrayList<>());
        row(list, 0).openButton.performClick();
        click(AlertDialog.BUTTON_NEGATIVE);

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a view intent carrying the saved file's file URI and the PDF MIME
        // type.
        assertEquals(Uri.fromFile(pdf), view.getData());
        assertEquals("application/pdf", view.getType());

        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves, so the second attempt must end in the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(list, 0).openButton.performClick();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("No app here can open PDF files", ShadowToast.getTextOfLatestToast());
    }
}
