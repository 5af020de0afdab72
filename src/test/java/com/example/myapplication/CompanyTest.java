/*
 * Drives companyActivity under Robolectric against the local HTTP server that ExpressApi.start
 * launches. The first test checks the list's order, its letter headers and the company returned to
 * MainActivity, the second the IndexView letter overlay and scroll, and the third a letter touched
 * before any answer. Loads are awaited with Wait.until, which idles the main looper.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.myapplication.ui.home.Person;
import com.example.myapplication.ui.index.companyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import express.ExpressApi;

/** The company list in pinyin order with its letter headers and index, and the company chosen from it. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

    /**
     * Runs once for the class and sets express.api to the server's port.
     */
    @BeforeClass
    public static void startApi() throws Exception {
        ExpressApi.start();
    }

    /**
     * The adapter appears only after the company answer is handled (the third test sees null while
     * no answer comes), so its presence marks the list as loaded.
     */
    private static ListView loaded(Activity activity) throws Exception {
        ListView list = activity.findViewById(R.id.lv_main);
        Wait.until(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void theChosenCompanyFillsTheCompanyField() throws Exception {
        Activity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.jinru).performClick();
        // Clicking jinru must start companyActivity for a result; the same intent is reused to
        // route the result back.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(companyActivity.class.getName(), started.intent.getComponent().getClassName());

        Activity companies = Robolectric.buildActivity(companyActivity.class, started.intent).setup().get();
        ListView list = loaded(companies);
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        StringBuilder headers = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Person) adapter.getItem(i)).getName());
            // A null convertView makes getView inflate a fresh row; tv_word shows only on the
            // first company of each letter.
            TextView header = adapter.getView(i, null, list).findViewById(R.id.tv_word);
            if (header.getVisibility() == View.VISIBLE) {
                headers.append(header.getText());
            }
        }
        // Pinyin order: 德邦快递 (DEBANG) precedes DHL because E sorts before H, and 京东物流 (JINGDONG)
        // precedes 极兔速递 (JITU) because N sorts before T.
        assertEquals(List.of("安能物流", "百世快递", "德邦快递", "DHL", "FedEx", "京东物流", "极兔速递", "跨越速运",
                "申通快递", "顺丰速运", "天天快递", "UPS", "优速快递", "邮政EMS", "圆通速递", "韵达快递", "宅急送",
                "中通快递"), names);
        assertEquals("ABDFJKSTUYZ", headers.toString());

        // Position 9; the click must set the result and finish, and receiveResult hands it to
        // MainActivity as onActivityResult would.
        list.performItemClick(null, names.indexOf("顺丰速运"), 0);
        assertTrue(companies.isFinishing());
        shadowOf(home).receiveResult(started.intent, shadowOf(companies).getResultCode(),
                shadowOf(companies).getResultIntent());
        assertEquals("顺丰速运", ((TextView) home.findViewById(R.id.company)).getText().toString());
    }

    @Test
    public void aLetterOfTheIndexShowsAndScrollsToItsCompanies() throws Exception {
        Activity companies = Robolectric.buildActivity(companyActivity.class).setup().get();
        ListView list = loaded(companies);
        View index = companies.findViewById(R.id.iv_words);
        TextView word = (TextView) ((ViewGroup) list.getParent()).getChildAt(2);

        // 9.5/26 of the height is the middle of band 9, which IndexView maps to J (A is 0); 京东物流
        // at position 5 is the first J company.
        float y = index.getHeight() * (9.5f / 26);
        long now = SystemClock.uptimeMillis();
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, word.getVisibility());
        assertEquals("J", word.getText().toString());
        assertEquals(5, list.getFirstVisiblePosition());

        // idleFor advances the looper clock by 3 s, after which the overlay must be hidden.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, word.getVisibility());
    }

    @Test
    public void aLetterTouchedBeforeTheListHasLoadedOnlyShowsTheLetter() throws Exception {
        String api = System.getProperty("express.api");
        // Nothing ever reads or answers on this socket, so the list request stays pending and the
        // adapter stays unset.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("express.api", "http://127.0.0.1:" + silent.getLocalPort());
            Activity companies = Robolectric.buildActivity(companyActivity.class).setup().get();
            View index = companies.findViewById(R.id.iv_words);
            long now = SystemClock.uptimeMillis();
            // y = 1 falls in band 0, the letter A.
            index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 1, 0));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("A", ((TextView) companies.findViewById(R.id.tv_word)).getText().toString());
            assertEquals(null, ((ListView) companies.findViewById(R.id.lv_main)).getAdapter());
        } finally {
            System.setProperty("express.api", api);
        }
    }
}
