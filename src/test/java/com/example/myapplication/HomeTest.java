/*
 * Runs MainActivity against the local express server and checks the first-start agreement dialog,
 * the two policy links inside it, and how typing a tracking number fills the company field, with
 * and without a phone for SF numbers.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.myapplication.ui.index.PrivacyActivity;
import com.example.myapplication.ui.index.agreementActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import express.ExpressApi;

/** The agreement dialog, its policy links, the company found while typing. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @BeforeClass
    public static void startApi() throws Exception {
        ExpressApi.start();
    }

    @Test
    public void agreeingOnFirstStartIsRemembered() {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("shi", activity.getSharedPreferences("hei", Context.MODE_PRIVATE).getString("en", null));

        // Agreeing stored "shi" under "en" in preferences "hei", so this second start must show no
        // dialog and the count stays 1.
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void eachPolicyLinkOpensItsOwnText() {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();

        // getSpans picks the clickable span covering characters 70 to 71, then 77 to 78, of the
        // dialog text; clicking each starts its own screen.
        text.getSpans(70, 71, ClickableSpan.class)[0].onClick(content);
        assertShows(shadowOf(activity).getNextStartedActivity(), PrivacyActivity.class, R.string.privacy_text);
        text.getSpans(77, 78, ClickableSpan.class)[0].onClick(content);
        assertShows(shadowOf(activity).getNextStartedActivity(), agreementActivity.class, R.string.agreement_text);
    }

    /**
     * Checks the started screen's class, starts it from that same intent, and compares the first
     * child of its content frame with the string resource.
     */
    private static void assertShows(Intent intent, Class<? extends Activity> screen, int text) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(screen, intent).setup().get();
        TextView view = (TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(shown.getString(text), view.getText().toString());
    }

    @Test
    public void typingANumberFillsItsCompany() throws Exception {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        TextView orderId = activity.findViewById(R.id.orderId);
        TextView company = activity.findViewById(R.id.company);

        orderId.setText("YT1234567890");
        // The company arrives from an asynchronous request, so Wait.until idles the looper until
        // 圆通速递 appears, failing after 10 s.
        Wait.until(() -> "圆通速递".equals(company.getText().toString()));
    }

    @Test
    public void anSfNumberWaitsForThePhone() throws Exception {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        TextView orderId = activity.findViewById(R.id.orderId);
        TextView company = activity.findViewById(R.id.company);

        orderId.setText("SF1234567890");
        // Without a phone an SF number is not looked up: a toast asks for the phone and the
        // company stays empty.
        assertEquals("请先填写手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("", company.getText().toString());

        ((TextView) activity.findViewById(R.id.phone)).setText("13812345678");
        // The same number is set again so the text change fires once more, now with the phone
        // present.
        orderId.setText("SF1234567890");
        Wait.until(() -> "顺丰速运".equals(company.getText().toString()));
    }
}
