/*
 * Goes from MainActivity's form to logisticsActivity against the local express server. query fills
 * the form and returns the intent its button starts, track starts that intent and waits for the
 * steps, and history reads the saved list. Tests cover a successful query and its single history
 * entry, the form's checks, an unknown number, reopening a saved SF number with its phone, and the
 * scan icon.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.myapplication.ui.index.logisticsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import express.ExpressApi;

/** Querying through 查询, the history, the scan icon. */
@RunWith(RobolectricTestRunner.class)
public class LogisticsTest {

    @BeforeClass
    public static void startApi() throws Exception {
        ExpressApi.start();
    }

    /**
     * The phone is filled before the number because typing the number already reacts to the phone
     * field, as HomeTest shows; returns null when the click starts nothing.
     */
    private static Intent query(Activity home, String number, String phone) {
        ((TextView) home.findViewById(R.id.phone)).setText(phone);
        ((TextView) home.findViewById(R.id.orderId)).setText(number);
        home.findViewById(R.id.button).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * MyVerticalStepView adds one row per step, so the row count shows that the answer has been
     * handled.
     */
    private static Activity track(Intent intent, int steps) throws Exception {
        Activity activity = Robolectric.buildActivity(logisticsActivity.class, intent).setup().get();
        ViewGroup stepView = activity.findViewById(R.id.step_view);
        Wait.until(() -> stepView.getChildCount() == steps);
        return activity;
    }

    /**
     * The file and key that logisticsActivity.save writes; null until a query succeeds.
     */
    private static String history(Activity activity) {
        return activity.getSharedPreferences("AlterSamplesList", Context.MODE_PRIVATE).getString("alterSampleJson", null);
    }

    @Test
    public void queryShowsTheStepsAndSavesTheNumberOnce() throws Exception {
        Activity home = Robolectric.setupActivity(MainActivity.class);
        Intent intent = query(home, "YT1234567890", "");
        assertEquals(logisticsActivity.class.getName(), intent.getComponent().getClassName());
        // No phone means no "shun" extra, so logisticsActivity sends no mobile.
        assertFalse(intent.hasExtra("shun"));

        Activity tracking = track(intent, 3);
        assertEquals("圆通速递", ((TextView) tracking.findViewById(R.id.tv_company)).getText().toString());
        assertEquals("YT1234567890", ((TextView) tracking.findViewById(R.id.tv_number)).getText().toString());
        ViewGroup steps = tracking.findViewById(R.id.step_view);
        // Each row is the time, a newline, then the status.
        assertEquals("2026-12-03 09:12:00\n已签收，签收人：本人", ((TextView) steps.getChildAt(0)).getText().toString());

        // Tracking the same number again must not add a second entry; name is "" because no phone
        // was sent.
        track(intent, 3);
        assertEquals("[{\"tmpDate\":\"YT1234567890\",\"name\":\"\"}]", history(home));
    }

    @Test
    public void queryChecksTheFieldsFirst() {
        Activity home = Robolectric.setupActivity(MainActivity.class);
        // Each bad form starts nothing and only toasts why: first an empty number, then an SF
        // number without a phone.
        assertNull(query(home, "", ""));
        assertEquals("请填写订单编号", ShadowToast.getTextOfLatestToast());
        assertNull(query(home, "SF1234567890", ""));
        assertEquals("顺丰需要填写收件人/寄件人手机号哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownNumberShowsTheApiMessageAndIsNotSaved() throws Exception {
        Activity tracking = Robolectric.buildActivity(logisticsActivity.class,
                new Intent().putExtra("name", "XX0000")).setup().get();
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The nonzero status brings the API's msg as a toast, and save never runs, so there is no
        // history.
        assertEquals("没有找到单号 XX0000 的物流信息", ShadowToast.getTextOfLatestToast());
        assertNull(history(tracking));
    }

    @Test
    public void aSavedSfNumberReopensWithItsPhone() throws Exception {
        Activity home = Robolectric.setupActivity(MainActivity.class);
        Intent intent = query(home, "SF1234567890", "13812345678");
        assertEquals("13812345678", intent.getStringExtra("shun"));
        track(intent, 2);

        Activity restarted = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, restarted.findViewById(R.id.history).getVisibility());
        ListView list = restarted.findViewById(R.id.listview);
        assertEquals("SF1234567890", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        Intent reopened = shadowOf(restarted).getNextStartedActivity();
        // The saved entry gives the number back as "name" and the stored phone as "shun".
        assertEquals("SF1234567890", reopened.getStringExtra("name"));
        assertEquals("13812345678", reopened.getStringExtra("shun"));
    }

    @Test
    public void scanOpensTrackingWithoutANumber() {
        Activity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.btn_scan).performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertFalse(intent.hasExtra("name"));
        Robolectric.buildActivity(logisticsActivity.class, intent).setup();
        // With no "name" extra, onCreate only toasts and sends no request.
        assertEquals("请填写订单编号", ShadowToast.getTextOfLatestToast());
    }
}
