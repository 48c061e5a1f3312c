/*
 * Robolectric tests of dialogs, views and a parcelable run inside a drawerless PAGE_About host.
 * Each test builds the object, shows or lays it out, lets the main looper run through
 * Harness.idle, and then inspects its fields or the listener calls it caused. The shared clicks
 * list gathers the "which" value of every button or row click.
 */
package my.com.ralrevan.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;
import android.widget.Checkable;
import android.widget.ListView;

import androidx.collection.ArrayMap;

import app.camera.settings.CameraSettings;
import app.dialog.LoadingDialogFragment;
import app.dialog.PopupDialogFragment;
import app.network.FileDownloadTask;
import app.network.MultipartRequestTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import my.com.ralrevan.survey.lib.barcode.ui.camera.CameraSourcePreview;
import my.com.ralrevan.survey.lib.barcode.ui.camera.GraphicOverlay;
import my.com.ralrevan.survey.lib.tool.ParcelableArrayMap;
import my.com.ralrevan.survey.lib.views.CutCopyPasteEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogsAndViewsTest {
    PAGE_About activity;
    List<Integer> clicks = new ArrayList<>();
    /**
     * Records only which button or row was clicked, in order, so a test can compare the whole
     * sequence.
     */
    DialogInterface.OnClickListener record = (dialog, which) -> clicks.add(which);

    @Before
    public void setUp() {
        // A fresh activity per test, so fragments from one test never appear in another.
        activity = Robolectric.setupActivity(PAGE_About.class);
    }

    ListView show(PopupDialogFragment popup) {
        popup.show(activity.getSupportFragmentManager(), "popup");
        // Dialog fragments create their dialog asynchronously, so the looper must run before the
        // dialog can be read.
        Harness.idle();
        // The body list exists only after show has run. It is returned for the list tests.
        return (ListView) popup.dialog.findViewById(R.id.lvPopupDialogBody);
    }

    @Test
    public void popupShowsBodyAndEachButtonTellsItsListener() {
        PopupDialogFragment popup = new PopupDialogFragment().setBody("Sure?")
                .setPositiveButton("Yes", record).setNegativeButton("No", record);
        show(popup);
        assertEquals("Sure?", popup.bodyView.getText().toString());
        popup.positiveButton.performClick();
        popup.negativeButton.performClick();
        // Expects the positive click to be reported first and the negative click second.
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks);
    }

    @Test
    public void singleChoiceListChecksItsItemAndTellsTheTappedRow() {
        PopupDialogFragment popup = new PopupDialogFragment();
        popup.items = new CharSequence[]{"A", "B", "C"};
        popup.singleChoice = true;
        // Index 1, "B", should be the checked row when the dialog opens.
        popup.checkedItem = 1;
        popup.itemListener = record;
        ListView list = show(popup);
        assertTrue(list.isItemChecked(1));
        assertTrue(((Checkable) list.getChildAt(1)).isChecked());
        assertFalse(((Checkable) list.getChildAt(0)).isChecked());
        // Tapping row 2 must pass 2 to itemListener as which.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(Arrays.asList(2), clicks);
    }

    @Test
    public void selectedKeysCheckTheirRowsSkippingEmptyKeys() {
        PopupDialogFragment popup = new PopupDialogFragment();
        popup.multiItems = new CharSequence[]{"A", "B", "C"};
        popup.useSelectedKeys = true;
        // Only the non-empty keys "0" and "2" should leave checked rows; the empty middle key
        // leaves row 1 clear.
        popup.selectedKeys = new String[]{"0", "", "2"};
        ListView list = show(popup);
        assertTrue(list.isItemChecked(0));
        assertFalse(list.isItemChecked(1));
        assertTrue(list.isItemChecked(2));
    }

    @Test
    public void loadingDialogShowsItsMessageAndDismissingCancelsItsDownload() {
        LoadingDialogFragment loading = new LoadingDialogFragment().setMessage("Please wait");
        FileDownloadTask task = new FileDownloadTask();
        loading.setTask(task);
        loading.show(activity.getSupportFragmentManager(), "loading");
        Harness.idle();
        assertEquals("Please wait", loading.messageView.getText().toString());
        // Dismissing in code must cancel the task handed to setTask.
        loading.dismiss();
        Harness.idle();
        assertTrue(task.isCancelled());
    }

    @Test
    public void loadingDialogCancelledByTheUserIsRemovedAndCancelsItsDownload() {
        LoadingDialogFragment loading = new LoadingDialogFragment();
        FileDownloadTask task = new FileDownloadTask();
        loading.setTask(task);
        loading.show(activity.getSupportFragmentManager(), "loading");
        Harness.idle();
        // Cancelling through the dialog, as the back key does, must remove the fragment and also
        // cancel the task.
        loading.getDialog().cancel();
        Harness.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));
        assertTrue(task.isCancelled());
    }

    @Test
    public void retainedDialogsKeepTheirTasksThroughARotation() {
        ActivityController<PAGE_About> controller = Robolectric.buildActivity(PAGE_About.class).setup();
        LoadingDialogFragment loading = new LoadingDialogFragment();
        PopupDialogFragment popup = new PopupDialogFragment().setBody("Uploading");
        FileDownloadTask download = new FileDownloadTask();
        MultipartRequestTask upload = new MultipartRequestTask();
        loading.setTask(download);
        popup.task = upload;
        loading.show(controller.get().getSupportFragmentManager(), "loading");
        popup.show(controller.get().getSupportFragmentManager(), "popup");
        Harness.idle();
        // recreate destroys and rebuilds the activity as a rotation would.
        controller.recreate();
        Harness.idle();
        // Surviving tasks stay running, unlike the dismiss cases above.
        assertFalse(download.isCancelled());
        assertFalse(upload.isCancelled());
        // assertSame proves the very same fragment instance was kept, not rebuilt.
        assertSame(loading, controller.get().getSupportFragmentManager().findFragmentByTag("loading"));
    }

    @Test
    public void editTextTellsItsListenerAfterAPaste() {
        CutCopyPasteEditText edit = new CutCopyPasteEditText(activity);
        // The clipboard is filled first, so the paste action has text to insert.
        activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", "pasted"));
        List<String> seen = new ArrayList<>();
        edit.setOnCutCopyPasteListener(new CutCopyPasteEditText.CutCopyPasteListener() {
            public void onCut() { }

            public void onCopy() { }

            public void onPaste() {
                // The listener reads the field's text, so it only matches "pasted" if onPaste
                // fires after the text is inserted.
                seen.add(edit.getText().toString());
            }
        });
        edit.onTextContextMenuItem(android.R.id.paste);
        assertEquals(Arrays.asList("pasted"), seen);
    }

    @Test
    public void cameraPreviewStartsOnlyWhenRequestedOnALiveSurfaceAndCropsItsChild() {
        CameraSourcePreview preview = new CameraSourcePreview(activity, null);
        preview.cameraSettings = new CameraSettings();
        // A surface is reported live while startRequested is still false.
        preview.new SurfaceCallback().surfaceCreated(preview.surfaceView.getHolder());
        preview.layout(0, 0, 1080, 1920);
        // No camera may open without a start request, even though the surface is live.
        assertNull(preview.cameraSettings.camera);
        // The child is 1440 wide, 360 wider than the 1080 preview, so it sits centered with 180
        // cut off each side: left edge -180, right edge 1260.
        assertEquals(-180, preview.surfaceView.getLeft());
        assertEquals(1260, preview.surfaceView.getRight());

        preview.startRequested = true;
        // With the request flag set, the next layout pass is what opens the camera and starts it.
        preview.onLayout(false, 0, 0, 1080, 1920);
        assertTrue(shadowOf(preview.cameraSettings.camera).isPreviewing());
        // The camera's own preview height must match what the settings report.
        assertEquals(preview.cameraSettings.camera.getParameters().getPreviewSize().height,
                preview.cameraSettings.getPreviewSize().getHeight());
    }

    @Test
    public void graphicOverlayScalesToTheCanvasAndDrawsEachGraphic() {
        GraphicOverlay<GraphicOverlay.Graphic> overlay = new GraphicOverlay<>(activity, null);
        List<Canvas> drawn = new ArrayList<>();
        overlay.graphics.add(new GraphicOverlay.Graphic() {
            public void draw(Canvas canvas) {
                drawn.add(canvas);
            }
        });
        // A 480 x 640 camera image drawn on a 1080 x 1920 canvas gives scale factors of 1080 / 480
        // = 2.25 and 1920 / 640 = 3.0.
        overlay.setCameraInfo(480, 640, 0);
        overlay.onDraw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        assertEquals(2.25f, overlay.getWidthScaleFactor(), 0.001f);
        assertEquals(3.0f, overlay.getHeightScaleFactor(), 0.001f);
        // The single graphic must be drawn exactly once per onDraw.
        assertEquals(1, drawn.size());
    }

    @Test
    public void parcelableArrayMapSurvivesAParcel() {
        ArrayMap<String, String> values = new ArrayMap<>();
        values.put("id", "200");
        values.put("title", "Surveys");
        ParcelableArrayMap header = new ParcelableArrayMap(0, values);
        // A child entry checks that nested maps are written and read back too.
        header.children = new ArrayList<>(Arrays.asList(new ParcelableArrayMap(1, values)));
        Parcel parcel = Parcel.obtain();
        header.writeToParcel(parcel, 0);
        // The read must start again from the beginning of the parcel.
        parcel.setDataPosition(0);
        ParcelableArrayMap read = ParcelableArrayMap.CREATOR.createFromParcel(parcel);
        assertEquals(0, read.code);
        assertEquals(values, read.values);
        assertEquals(1, read.children.get(0).code);
        assertEquals(values, read.children.get(0).values);
    }
}
