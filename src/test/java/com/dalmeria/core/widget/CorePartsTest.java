/*
 * Robolectric tests for the shared widgets and helpers: the confirm dialog, the countdown view,
 * the progress bar's drawing, the repeating toast and the XOR helper. The timing tests advance the
 * main looper's clock by hand through idleFor, so delays run without real waiting. The dialog's
 * private views are read by reflection, so renaming those fields breaks these tests.
 */
package com.dalmeria.core.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalmeria.core.utils.ToastUtils;
import com.dalmeria.core.utils.XORUtils;
import com.dalmeria.i.a.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CorePartsTest {

    /**
     * Advances the paused main looper by the given time and runs every task that falls due; 0 runs
     * only what is already due.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void customDialogShowsItsTextsAndEachButtonDismissesAndCallsItsListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> clicked = new ArrayList<>();
        CustomDialog dialog = new CustomDialog.Builder(activity).setTitle("Title").setContent("Content")
                .setCancelBtnText("No").setSureBtnText("Yes")
                .setCancelBtnTextColor(Color.RED).setSureBtnTextColor(Color.BLUE)
                .setOnCancelListener(v -> clicked.add("cancel"))
                .setOnSureListener(v -> clicked.add("sure"))
                .build();
        dialog.show();
        // Looked up by field name through reflection, so these must match CustomDialog's private
        // fields.
        CustomButton sure = ReflectionHelpers.getField(dialog, "mSureBtn");
        CustomButton cancel = ReflectionHelpers.getField(dialog, "mCancelBtn");
        assertEquals("Title", ReflectionHelpers.<android.widget.TextView>getField(dialog, "mTitleTV").getText().toString());
        assertEquals("Content", ReflectionHelpers.<android.widget.TextView>getField(dialog, "mContentTV").getText().toString());
        assertEquals("Yes", sure.getText().toString());
        assertEquals(Color.BLUE, sure.getCurrentTextColor());
        assertEquals(Color.RED, cancel.getCurrentTextColor());
        // Each button must both close the dialog and call its listener; the dialog is shown again
        // so the second button is tested on a live dialog.
        sure.performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        cancel.performClick();
        assertFalse(dialog.isShowing());
        // The order shows that each listener ran exactly once, in click order.
        assertEquals(Arrays.asList("sure", "cancel"), clicked);
    }

    @Test
    public void countDownViewCountsThreeSecondsThenFinishesAndATapFinishesAtOnce() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CountDownView view = CountDownView.addLayout(activity, new RelativeLayout(activity));
        view.onResume();
        idleFor(0);
        assertEquals("3s", view.getText().toString());
        // Two seconds in, the text reads 1s and the activity is still open.
        idleFor(2000);
        assertEquals("1s", view.getText().toString());
        assertFalse(activity.isFinishing());
        // At the third second the text reaches 0s and the host activity finishes.
        idleFor(1000);
        assertEquals("0s", view.getText().toString());
        assertTrue(activity.isFinishing());

        Activity paused = Robolectric.setupActivity(Activity.class);
        CountDownView stopped = CountDownView.addLayout(paused, new RelativeLayout(paused));
        stopped.onResume();
        idleFor(0);
        // onPause stops the ticking: five seconds later the text still reads 3s and the activity
        // is still open.
        stopped.onPause();
        idleFor(5000);
        assertEquals("3s", stopped.getText().toString());
        assertFalse(paused.isFinishing());
        // A tap finishes the activity at once, even while the countdown is paused.
        stopped.performClick();
        assertTrue(paused.isFinishing());
    }

    @Test
    public void customProgressBarDrawsTheBarOverItsShareOfTheWidth() {
        CustomProgressBar bar = new CustomProgressBar(Host.app());
        bar.setProgress(40);
        // Measured and laid out at 200 by 10 pixels so onDraw has a known width to divide.
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 10);
        List<RectF> drawn = new ArrayList<>();
        // Records each round rectangle's bounds, in drawing order, instead of drawing it.
        Canvas canvas = new Canvas() {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                drawn.add(new RectF(rect));
            }
        };
        bar.onDraw(canvas);
        bar.setProgress(75);
        bar.onDraw(canvas);
        // Each onDraw draws two rectangles, the full track then the fill: at 40 the fill ends at
        // 0.40 × 200 = 80, and at 75 the second draw's fill, index 3, ends at 150.
        assertEquals(200f, drawn.get(0).right, 0f);
        assertEquals(80f, drawn.get(1).right, 0f);
        assertEquals(150f, drawn.get(3).right, 0f);
    }

    @Test
    @Config(instrumentedPackages = "com.dalmeria.core.utils") // its clock then follows the looper's, as on a phone
    public void toastShowsAgainEveryTwoSecondsUntilTheDurationHasPassed() {
        // Asks for a toast that lasts 5000 ms; the helper shows it again every two seconds.
        ToastUtils.showToast(Host.app(), "Hello", 5000);
        idleFor(0);
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        idleFor(4000);
        // Shows at 0, 2000 and 4000 ms make three toasts. None follows once the 5000 ms have
        // passed, and the last toast is then cancelled.
        assertEquals(3, ShadowToast.shownToastCount());
        idleFor(4000);
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void xorEncryptionUndoesItselfAndTestEncryptXorsTheFirstBlockOfTheObb() throws Exception {
        byte[] plain = "installer data".getBytes();
        byte[] key = XORUtils.encrypt(new byte[16]);
        assertEquals("shiba_2019062118", new String(key));
        // Encrypting twice gives back the input, because XOR with the same key undoes itself.
        assertArrayEquals(plain, XORUtils.encrypt(XORUtils.encrypt(plain)));

        // Storage with 1 GiB (1L << 30 bytes) free.
        File sdcard = Host.storage(1L << 30);
        // One full 65536-byte block plus 10 bytes, all set to 7, so the bytes after the block can
        // be checked for being unchanged.
        byte[] obb = new byte[65536 + 10];
        Arrays.fill(obb, (byte) 7);
        Files.write(new File(sdcard, "patch.120.com.studiowildcard.wardrumstudios.ark.obb").toPath(), obb);
        // Reads the obb file from the storage root and writes the result to the name with 2 added
        // before ".obb".
        XORUtils.testEncrypt();
        byte[] out = Files.readAllBytes(new File(sdcard, "patch.120.com.studiowildcard.wardrumstudios.ark2.obb").toPath());
        assertEquals(obb.length, out.length);
        // Only the first 65536 bytes are XORed; the output keeps the input's length, and the byte
        // just past the block is still 7.
        assertArrayEquals(XORUtils.encrypt(Arrays.copyOf(obb, 65536)), Arrays.copyOf(out, 65536));
        assertEquals(7, out[65536]);
    }
}
