/*
 * Drives the settings, about and feedback screens under Robolectric and checks what they save,
 * which intents they start, which toasts they show and what reaches a local mail server. The
 * settings and about tests reach their screens through the main screen's buttons. The feedback
 * tests start an EmailServer on a free port and point the app at it through the
 * feedback.service.url system property, and stopServer undoes both after each test. The main
 * looper is paused, so the helpers idle it or advance its clock. Where a result comes only after
 * real time passes, as the welcome view closing or a submission's toast, they poll with short
 * sleeps.
 */
package com.kernal.smartvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kernal.smartvision.hz.activity.AboutActivity;
import com.kernal.smartvision.hz.activity.FeedBackActivity;
import com.kernal.smartvision.hz.activity.SetActivity;
import com.kernal.smartvision.photopick.storage.Prefs;
import com.kernal.smartvision.thocr.MainActivity;
import com.kernal.smartvision.thocr.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import mailserver.EmailServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutFeedbackTest {
    /**
     * Opaque black is the text colour of the selected quality label; the other labels must differ
     * from it.
     */
    private static final int BLACK = 0xFF000000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startServer and nulled by a test that stops it early, so stopServer does not stop it
     * a second time.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // Null when the test started no server or has already stopped it.
        if (server != null) {
            server.stop(0);
        }
        // Cleared so that a later test without a server cannot reach a stale port.
        System.clearProperty("feedback.service.url");
    }

    // Main -> settings, pick quality and enhancement, confirm saves both; reopening shows them.
    @Test
    public void settingsFromMainSavedOnConfirm() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.settingBtn).performClick();
        // The screen is started for a result, so the result code set on confirm can be checked
        // below.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SetActivity.class.getName(), open.intent.getComponent().getClassName());
        SetActivity set = settle(Robolectric.buildActivity(SetActivity.class, open.intent).setup().get());
        // With nothing saved yet, position 0 is the ticked default.
        assertTrue(ticked(set, 0));
        // The middle quality is stored as picQuality 1, as asserted after confirm.
        set.findViewById(R.id.ivImageQualitySetMiddle).performClick();
        enhanceItem(set, 4).performClick();
        // Lets the list rebind, so the tick moves from 0 to 4 before it is checked.
        settle(set);
        assertTrue(ticked(set, 4));
        assertFalse(ticked(set, 0));
        findText(set.getWindow().getDecorView(), "确定").performClick();
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals(1, Prefs.getIntPref(app, "picQuality", -1));
        assertEquals(4, Prefs.getIntPref(app, "selectedImageEnhancePosition", -1));

        // Built without an intent, this screen can only show the choices read back from
        // preferences.
        SetActivity again = settle(Robolectric.buildActivity(SetActivity.class).setup().get());
        assertEquals(BLACK, ((TextView) again.findViewById(R.id.tvImageQualitySetMiddle)).getCurrentTextColor());
        assertNotEquals(BLACK, ((TextView) again.findViewById(R.id.tvImageQualitySetSmall)).getCurrentTextColor());
        assertTrue(ticked(again, 4));
    }

    // Back key and the back label leave without saving, although the pick changed the static position.
    @Test
    public void settingsBackKeyAndBackLabelSaveNothing() throws Exception {
        // Quality 2 makes the big label black, which the first assertion checks.
        Prefs.putIntPref(app, "picQuality", 2);
        Prefs.putIntPref(app, "selectedImageEnhancePosition", 3);
        SetActivity set = settle(Robolectric.buildActivity(SetActivity.class).setup().get());
        assertEquals(BLACK, ((TextView) set.findViewById(R.id.tvImageQualitySetBig)).getCurrentTextColor());
        assertTrue(ticked(set, 3));
        set.findViewById(R.id.ivImageQualitySetSmall).performClick();
        enhanceItem(set, 1).performClick();
        // The click already changed the static position before any save; the rest of the test
        // shows that only preferences decide what a new screen shows.
        assertEquals(1, SetActivity.selectedPosition);
        // Only ACTION_DOWN is dispatched, and that alone finishes the screen.
        set.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(set.isFinishing());
        assertEquals(2, Prefs.getIntPref(app, "picQuality", -1));
        assertEquals(3, Prefs.getIntPref(app, "selectedImageEnhancePosition", -1));

        SetActivity again = settle(Robolectric.buildActivity(SetActivity.class).setup().get());
        // Position 3 is ticked although the static position was last set to 1.
        assertTrue(ticked(again, 3));
        again.findViewById(R.id.ivImageQualitySetMiddle).performClick();
        enhanceItem(again, 5).performClick();
        findText(again.getWindow().getDecorView(), "返回").performClick();
        assertTrue(again.isFinishing());
        assertEquals(2, Prefs.getIntPref(app, "picQuality", -1));
        assertEquals(3, Prefs.getIntPref(app, "selectedImageEnhancePosition", -1));
    }

    // Main -> about: two numbers dialled, e-mail written, web site opened (online), feedback opened.
    @Test
    public void aboutFromMainDialsMailsOpensSiteAndFeedback() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.customerService).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AboutActivity.class.getName(), open.intent.getComponent().getClassName());
        AboutActivity about = settle(Robolectric.buildActivity(AboutActivity.class, open.intent).setup().get());

        // Rows 0 to 4 are two phone numbers, e-mail, web site and feedback; clickRow returns the
        // next started intent.
        Intent dial = clickRow(about, 0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:(010)55501234", dial.getDataString());
        dial = clickRow(about, 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-555-0100", dial.getDataString());
        // The e-mail row wraps its SENDTO intent in a chooser, so the real intent is the chooser's
        // EXTRA_INTENT.
        Intent chooser = clickRow(about, 2);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        Intent web = clickRow(about, 3);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.ocr-vendor.example", web.getDataString());
        // Row 4 opens the feedback form for a result, so its intent is read from the for-result
        // queue.
        clickRow(about, 4);
        ShadowActivity.IntentForResult feedback = shadowOf(about).getNextStartedActivityForResult();
        assertEquals(FeedBackActivity.class.getName(), feedback.intent.getComponent().getClassName());
    }

    // Counters and limits, then two submissions (with and without contact) reach the mailbox,
    // each thanks and closes the form.
    @Test
    public void feedbackCountersLimitsAndSubmitToMailbox() throws Exception {
        // The mailbox file exists only once the server has stored a message.
        File mailbox = startServer();
        FeedBackActivity form = startFeedback();
        TextView feedbackCount = form.findViewById(R.id.tv_yourfeedback_words);
        TextView contactCount = form.findViewById(R.id.tv_contect_way_words);
        // Each counter reads "(typed/limit)": 500 for feedback, 70 for contact.
        assertEquals("(0/500)", feedbackCount.getText().toString());
        assertEquals("(0/70)", contactCount.getText().toString());
        type(form, R.id.ET_yourfeedback_words, "abc");
        assertEquals("(3/500)", feedbackCount.getText().toString());
        // 3 + 499 = 502 characters are offered, the field keeps 500, so 2 are dropped.
        type(form, R.id.ET_yourfeedback_words, repeat('x', 499));
        assertEquals(500, text(form, R.id.ET_yourfeedback_words).length());
        assertEquals("(500/500)", feedbackCount.getText().toString());
        // 72 offered, 70 kept.
        type(form, R.id.ET_contect_way_words, repeat('c', 72));
        assertEquals(70, text(form, R.id.ET_contect_way_words).length());
        assertEquals("(70/70)", contactCount.getText().toString());
        // Pasted before the cursor in the middle: only the pasted characters over the limit go.
        EditText contact = form.findViewById(R.id.ET_contect_way_words);
        contact.setText(repeat('a', 60));
        contact.setSelection(10);
        // 60 + 20 = 80 is 10 over 70, so only the first 10 b's stay between the 10 and the 50 a's,
        // and the cursor ends after them at 20.
        type(form, R.id.ET_contect_way_words, repeat('b', 20));
        assertEquals(repeat('a', 10) + repeat('b', 10) + repeat('a', 50), contact.getText().toString());
        assertEquals(20, contact.getSelectionStart());
        EditText feedback = form.findViewById(R.id.ET_yourfeedback_words);
        // 495 + 8 = 503 is 3 over 500, so 5 of the 8 y's stay and the cursor moves from 5 to 10.
        feedback.setText(repeat('x', 495));
        feedback.setSelection(5);
        type(form, R.id.ET_yourfeedback_words, "yyyyyyyy");
        assertEquals(repeat('x', 5) + "yyyyy" + repeat('x', 490), feedback.getText().toString());
        assertEquals(10, feedback.getSelectionStart());

        ((EditText) form.findViewById(R.id.ET_yourfeedback_words)).setText("裁剪很准 first");
        ((EditText) form.findViewById(R.id.ET_contect_way_words)).setText("me@example.org");
        // Mixed Chinese and ASCII content checks that the text reaches the mailbox intact as
        // UTF-8.
        submitAndWait(form);
        assertEquals(app.getString(R.string.thank_you), toastText());
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        String box = new String(Files.readAllBytes(mailbox.toPath()), StandardCharsets.UTF_8);
        assertTrue(box, box.contains("Subject: " + app.getString(R.string.app_name)
                + "\nContact: me@example.org\nContent:\n裁剪很准 first\n"));

        // A fresh form; the mailbox is read again and now holds both messages.
        FeedBackActivity second = startFeedback();
        type(second, R.id.ET_yourfeedback_words, "second note");
        submitAndWait(second);
        assertEquals(app.getString(R.string.thank_you), toastText());
        assertTrue(second.isFinishing());
        box = new String(Files.readAllBytes(mailbox.toPath()), StandardCharsets.UTF_8);
        // With no contact typed, the Contact line keeps its label with nothing after it.
        assertTrue(box, box.contains("\nContact: \nContent:\nsecond note\n"));
    }

    // Empty feedback and a stopped server: a toast each, nothing stored, the form stays open.
    @Test
    public void feedbackEmptyOrServerDownShowsToastAndStays() throws Exception {
        File mailbox = startServer();
        FeedBackActivity form = startFeedback();
        // The empty check answers on the click itself, so one idle is enough and no polling is
        // needed.
        form.findViewById(R.id.imgbtn_submit_feedback).performClick();
        idle();
        assertEquals(app.getString(R.string.please_write_feedback), toastText());
        assertFalse(mailbox.exists());

        // The property still names the stopped port, so the submission fails; nulling the field
        // keeps stopServer from stopping the server again.
        server.stop(0);
        server = null;
        type(form, R.id.ET_yourfeedback_words, "lost note");
        submitAndWait(form);
        assertEquals(app.getString(R.string.feedback_failed), toastText());
        // On failure the form stays open with the typed text.
        assertFalse(form.isFinishing());
        assertFalse(mailbox.exists());
    }

    // Offline: the web site row and the feedback submit only ask to connect.
    @Test
    public void offlineAboutSiteAndFeedbackAskToConnect() throws Exception {
        File mailbox = startServer();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        AboutActivity about = settle(Robolectric.buildActivity(AboutActivity.class).setup().get());
        // Offline, the site row starts no activity and only shows a toast.
        assertNull(clickRow(about, 3));
        assertEquals(app.getString(R.string.please_connect_network), toastText());

        FeedBackActivity form = startFeedback();
        type(form, R.id.ET_yourfeedback_words, "offline note");
        // Counting toasts proves that this click shows exactly one new toast, not the one left by
        // the about row.
        int shown = ShadowToast.shownToastCount();
        form.findViewById(R.id.imgbtn_submit_feedback).performClick();
        idle();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.please_connect_network), toastText());
        assertFalse(form.isFinishing());
        assertFalse(mailbox.exists());
    }

    private MainActivity startMain() throws InterruptedException {
        // The main screen starts as if the user had granted every permission in PERMISSIONS_ALL.
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS_ALL);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View welcome = main.findViewById(R.id.welcomView);
        // Polls for up to 200 × 50 ms = 10 s of real time, idling the looper each round so that
        // posted work can hide the welcome view.
        for (int i = 0; i < 200 && welcome.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        // Fails the test if the welcome view is still shown after the wait.
        assertNotEquals(View.VISIBLE, welcome.getVisibility());
        return main;
    }

    private File startServer() throws Exception {
        // A new temporary directory gives each test its own mailbox.
        File mailbox = new File(Files.createTempDirectory("mailbox").toFile(), "mailbox.txt");
        // Port 0 lets the system pick a free port, which is read back from getAddress for the URL.
        server = EmailServer.start(0, mailbox);
        System.setProperty("feedback.service.url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/emailServer/emailService?");
        return mailbox;
    }

    private static FeedBackActivity startFeedback() {
        return settle(Robolectric.buildActivity(FeedBackActivity.class).setup().get());
    }

    private static void submitAndWait(FeedBackActivity form) throws InterruptedException {
        // Waits for the submission's toast for up to 300 × 50 ms = 15 s; exactly one new toast
        // must appear.
        int shown = ShadowToast.shownToastCount();
        form.findViewById(R.id.imgbtn_submit_feedback).performClick();
        for (int i = 0; i < 300 && ShadowToast.shownToastCount() == shown; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(shown + 1, ShadowToast.shownToastCount());
    }

    /** Types at the cursor, as the keyboard does. */
    private static void type(Activity a, int id, String s) {
        EditText input = a.findViewById(id);
        input.requestFocus();
        // Inserting into the Editable runs the field's input filters as typing would; Math.max
        // turns a -1 selection, when there is no cursor, into the start of the text.
        input.getText().insert(Math.max(input.getSelectionStart(), 0), s);
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static String toastText() {
        // The toast has a custom view; its text is read from showToastInformation, and the result
        // is null when no toast was shown.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(R.id.showToastInformation)).getText().toString();
    }

    private static Intent clickRow(AboutActivity about, int position) {
        ListView list = about.findViewById(R.id.lvAbout);
        // getChildAt(position) assumes the rows are laid out from the top, so the child index
        // equals the adapter position.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
        // Null when the click started nothing, as the site row does offline.
        return shadowOf(about).getNextStartedActivity();
    }

    private static View enhanceItem(SetActivity set, int position) {
        RecyclerView list = set.findViewById(R.id.rvImageEnhance);
        // Scrolling and settling make sure the holder is bound; findViewHolderForAdapterPosition
        // returns null for an unbound position.
        list.scrollToPosition(position);
        settle(set);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean ticked(SetActivity set, int position) {
        // A row counts as ticked when its tick image is visible.
        return enhanceItem(set, position).findViewById(R.id.ivSelectedImageEnhanceSet).getVisibility() == View.VISIBLE;
    }

    private static View findText(View view, String text) {
        // Depth-first in child order, returning the first view whose text matches exactly, or null
        // when none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String repeat(char c, int n) {
        // A char array starts as n NUL characters, which are all replaced by c; n = 0 gives "".
        return new String(new char[n]).replace('\0', c);
    }

    private static void idle() {
        // Runs every task already due without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the pending layout frames run. */
    private static <T> T settle(T activity) {
        // Advances the looper clock by 100 ms so delayed layout and binding tasks run; returns its
        // argument for chaining.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }
}
