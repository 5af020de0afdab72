/*
 * onCreate reads the extras and, when a number is present, calls query, which sends one
 * asynchronous GET through OkHttp. The OkHttp callback only hands the raw body to myHandler.
 * MyHandler parses the JSON on the main thread, fills tv_company, tv_number and mStepView, and
 * then calls save, which reads number and mobile again.
 */
package com.example.myapplication.ui.index;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myapplication.R;
import com.example.myapplication.ui.CoordinateAlterSample;
import com.example.myapplication.ui.StepModel;
import com.example.myapplication.ui.home.MyVerticalStepView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks one shipment: the number comes as the extra "name", the phone for "SF" numbers as "shun".
 * A successful answer is shown and its number is added to the history that HomeFragment lists.
 */
public class logisticsActivity extends Activity {

    private TextView tv_company;
    private TextView tv_number;
    private MyVerticalStepView mStepView;
    private String number;
    private String mobile;
    private MyHandler myHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
        tv_company = findViewById(R.id.tv_company);
        tv_number = findViewById(R.id.tv_number);
        mStepView = findViewById(R.id.step_view);
        myHandler = new MyHandler();

        number = getIntent().getStringExtra("name");
        mobile = getIntent().getStringExtra("shun");
        // Only a missing extra stops here, as when the scan icon opens this screen in
        // LogisticsTest; no request is sent then.
        if (number == null) {
            Toast.makeText(getApplicationContext(), "请填写订单编号", Toast.LENGTH_SHORT).show();
        } else {
            query();
        }
    }

    //接口调用
    private void query() {
        // Uri.encode percent-encodes the values so characters such as & or spaces cannot split the
        // query string.
        String URL = "appkey=YOUR_APP_KEY&type=auto&number=" + Uri.encode(number);
        if (mobile != null) {
            URL += "&mobile=" + Uri.encode(mobile);
        }
        // The base address comes from the system property express.api, which the tests point at a
        // local server; otherwise a fixed public host is used.
        Request request = new Request.Builder()
                .url(System.getProperty("express.api", "https://api.jisuapi.com") + "/express/query?" + URL)
                .build();
        new OkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("logistics", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = myHandler.obtainMessage();
                // string() reads the whole body and blocks until it has arrived, so this is done
                // here on OkHttp's thread rather than on the main thread.
                message.obj = response.body().string();
                myHandler.sendMessage(message);
            }
        });
    }

    /**
     * Handler() binds to the looper of the thread that creates it, which is the main thread in
     * onCreate, so handleMessage may touch the views.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                // A nonzero status carries no result: the API's msg is toasted and nothing is
                // saved, as for XX0000 in LogisticsTest.
                if (jsonObject.getInt("status") != 0) {
                    Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject result = jsonObject.getJSONObject("result");
                tv_company.setText(result.getString("typename"));
                tv_number.setText(result.getString("number"));
                JSONArray list = result.getJSONArray("list");
                List<StepModel> steps = new ArrayList<StepModel>();
                for (int i = 0; i < list.length(); i++) {
                    steps.add(new StepModel(list.getJSONObject(i).getString("time"), list.getJSONObject(i).getString("status")));
                }
                mStepView.setSteps(steps);
                // save runs only once every field has parsed, so an answer that throws
                // JSONException never reaches the history.
                save();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Adds the number to the history once; the phone is kept so that a later tap can send it again.
    private void save() {
        SharedPreferences savedLocations = getSharedPreferences("AlterSamplesList", Context.MODE_PRIVATE);
        String alterSampleJson = savedLocations.getString("alterSampleJson", null);
        Gson gson = new Gson();
        List<CoordinateAlterSample> alterSampleTemp = new ArrayList<CoordinateAlterSample>();
        if (alterSampleJson != null) {
            // The TypeToken keeps the element type that erasure drops from List, so Gson builds
            // CoordinateAlterSample objects.
            alterSampleTemp = gson.fromJson(alterSampleJson, new TypeToken<List<CoordinateAlterSample>>() {
            }.getType());
        }
        for (CoordinateAlterSample sample : alterSampleTemp) {
            // Matching is on the number alone, so a later query of the same number with another
            // phone keeps the first phone.
            if (sample.tmpDate().equals(number)) {
                return;
            }
        }
        // New entries go at the end; a missing phone is stored as "", e.g.
        // [{"tmpDate":"YT1234567890","name":""}].
        alterSampleTemp.add(new CoordinateAlterSample(number, mobile == null ? "" : mobile));
        savedLocations.edit().putString("alterSampleJson", gson.toJson(alterSampleTemp)).apply();
    }
}
