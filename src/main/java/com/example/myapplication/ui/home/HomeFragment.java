/*
 * Home screen for tracking a parcel: as the tracking number is typed it asks an express API for
 * the courier name and fills the company field, and the search button opens logisticsActivity with
 * the number. Lookups run on OkHttp worker threads, store the name in the shared field typeName
 * and post to myHandler, which copies typeName into company on the main thread. Numbers starting
 * with "SF" also need the phone field, which is sent as mobile and passed on as the "shun" extra.
 * A history list is rebuilt from Gson JSON in SharedPreferences, and a consent dialog shows until
 * its flag is saved.
 */
package com.example.myapplication.ui.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.example.myapplication.R;
import com.example.myapplication.ui.CoordinateAlterSample;
import com.example.myapplication.ui.StepModel;
import com.example.myapplication.ui.index.PrivacyActivity;
import com.example.myapplication.ui.index.agreementActivity;
import com.example.myapplication.ui.index.companyActivity;
import com.example.myapplication.ui.index.logisticsActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private HomeViewModel homeViewModel;

    private ImageView btn_scan;
    private EditText company;
    private ImageView jinru;
    private Context context;
    private EditText orderId;
    private Button botton;
    private String order;
    private EditText phone;
    /**
     * Latest text of orderId, rewritten on every edit.
     */
    private String number;

    /**
     * Written by the network callbacks on a worker thread and read by MyHandler on the main
     * thread; the message also carries it in obj, but MyHandler reads this field.
     */
    private String typeName;
    /**
     * Built in onCreateView, so it delivers on the main thread, where company may be changed.
     */
    private MyHandler myHandler;
    private LinearLayout history;
    private LinearLayout listHistory;
    private RelativeLayout display;
    private RelativeLayout hid;


    private MyVerticalStepView mStepView;

    private String[] data={"aa","bb","cc","dd","aa","bb","cc","dd","aa","bb","cc","dd","aa","bb","cc","dd"};

    List<StepModel> datas = new ArrayList<StepModel>();
    /**
     * Finds the views, installs every listener and fills the history list from SharedPreferences,
     * then shows the consent dialog if no answer has been saved.
     */
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel =
                new ViewModelProvider(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        history=root.findViewById(R.id.history);
        listHistory=root.findViewById(R.id.listHistory);

        context= getActivity();
        jinru=root.findViewById(R.id.jinru);

        myHandler = new MyHandler();
        btn_scan = root.findViewById(R.id.btn_scan);


        company=root.findViewById(R.id.company);
        botton=root.findViewById(R.id.button);
        orderId=root.findViewById(R.id.orderId);
        phone=root.findViewById(R.id.phone);

        orderId.addTextChangedListener(new TextWatcher() {
            // Fires once per edit, so each keystroke starts a new request, and clearing the field
            // still calls queryCompany with an empty number.
            @Override
            //内容改变的时候
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //EditText中的内容
                number= orderId.getText().toString();
               // indexOf equal to 0 means the text starts with "SF", case-sensitive: "SF12" with
               // an empty phone only shows a toast and sends nothing, while "YT12" calls
               // queryCompany.
               if (number.indexOf("SF")==0) {
                   if (phone.length()==0){
                       Toast.makeText(context.getApplicationContext(), "请先填写手机号", Toast.LENGTH_SHORT).show();
                   }else {
                       System.out.println(number);
                       queryCompanyWithMobile(number);
                   }
                } else{
                   System.out.println(number);
                   queryCompany(number);
                }

            }

            //内容改变前
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                System.out.println("嘀v嘀嘀");
            }

            //内容改变后
            @Override
            public void afterTextChanged(Editable s) {
                System.out.println("嘀c嘀嘀");
            }
        });

        // Opens companyActivity with request code 100; the chosen name comes back through
        // onActivityResult under "map".
        jinru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, companyActivity.class);
                startActivityForResult(intent,100);
            }
        });

        // 查询
        botton.setOnClickListener(new View.OnClickListener() {
            // Checks before navigating: an empty number toasts, an "SF" number needs a phone,
            // anything else opens logisticsActivity with the number as "name"; the company field
            // is not passed.
            @Override
            public void onClick(View v) {
                order=orderId.getText().toString();
                String com1=company.getText().toString();
                String mobile=phone.getText().toString();
                //判断物流单号
                if (order.length()==0){
                    Toast.makeText(context.getApplicationContext(), "请填写订单编号", Toast.LENGTH_SHORT).show();
                }else {
                    //当为顺丰订单时
                    if (order.indexOf("SF")==0 && phone.length()==0){
                        Toast.makeText(context.getApplicationContext(), "顺丰需要填写收件人/寄件人手机号哦", Toast.LENGTH_SHORT).show();
                    }else {
                        Intent intent = new Intent(context, logisticsActivity.class);
                        intent.putExtra("name", order);
                        // The mobile is added as "shun" only for SF numbers, the same key
                        // openHistory uses.
                        if (order.indexOf("SF") ==0){
                            intent.putExtra("shun",mobile);
                        }
                        startActivity(intent);
                    }
                }
            }
        });
        //点击监听
        ListView lv = root.findViewById(R.id.listview);

        // Saved history is a JSON list of CoordinateAlterSample under alterSampleJson; when
        // present the history view is hidden and the list shows each record's tmpDate(), otherwise
        // listHistory is hidden.
        SharedPreferences savedLocations = getActivity().getSharedPreferences("AlterSamplesList", Context.MODE_PRIVATE);
        String alterSampleJson = savedLocations.getString("alterSampleJson", null);
        if (alterSampleJson!=null) {
            history.setVisibility(View.GONE);
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<CoordinateAlterSample> type,
            // so Gson builds those records instead of generic maps.
            java.lang.reflect.Type type = new TypeToken<List<CoordinateAlterSample>>() {
            }.getType();
            List<CoordinateAlterSample> alterSampleTemp = gson.fromJson(alterSampleJson, type);
            List<String> tmpDates = new ArrayList<String>();
            // An empty saved list still hides history and leaves an empty list shown.
            for (int i = 0; i < alterSampleTemp.size(); i++) {
                tmpDates.add(alterSampleTemp.get(i).tmpDate());
            }
            Log.d("d", String.valueOf(tmpDates));
            // Raw ArrayAdapter over tmpDates; each row shows that string in the platform's
            // simple_list_item_1 layout.
            ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, tmpDates);
            lv.setAdapter(adapter);

        }else {
            listHistory.setVisibility(View.GONE);
        }

        //点击查询
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is a tmpDate string, and openHistory looks the record up by it.
                String item = ((String) parent.getAdapter().getItem(position));
                openHistory(item);

            }
        });

        // Opens logisticsActivity with only the extra "date" set to the string "order" and no
        // number.
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将主界面页和查询哦界面做了联动,使用Intent
                Intent intent = new Intent(context, logisticsActivity.class);
                intent.putExtra("date", "order");
                startActivity(intent);
            }
        });



        // Consent is kept in prefs file hei under key en; any stored value, not only the one the
        // agree button writes, skips the dialog.
        SharedPreferences preferences=getActivity().getSharedPreferences("hei",Context.MODE_PRIVATE);
        String agreed=preferences.getString("en",null);
        if(agreed==null)
        {
            startDialog();
        }
        return root;
    }

    //查询操作
    public void openHistory(String a){

        // Re-reads and re-parses the saved JSON on each click instead of reusing the list from
        // onCreateView. Every record whose tmpDate() equals a starts its own logisticsActivity, so
        // two records with the same tmpDate open two screens, and no match does nothing.
        SharedPreferences savedLocations = getActivity().getSharedPreferences("AlterSamplesList", Context.MODE_PRIVATE);
        String alterSampleJson = savedLocations.getString("alterSampleJson", null);

        if (null != alterSampleJson) {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<List<CoordinateAlterSample>>() {
            }.getType();
            List<CoordinateAlterSample> alterSampleTemp = gson.fromJson(alterSampleJson, type);
            for (int i = 0; i < alterSampleTemp.size(); i++) {
                //将点击的NAME通过date给搞出来，然后放进logistics
                if(alterSampleTemp.get(i).tmpDate().equals(a)){
                    String ne=alterSampleTemp.get(i).name();
                    // The pattern needs exactly 11 digits, a 1 followed by 3, 5, 7 or 8:
                    // "13812345678" matches, while "12812345678" and the ten-digit "1381234567" do
                    // not.
                    boolean isPhone=ne.matches("[1][3578]\\d{9}");
                    Intent intent = new Intent(context, logisticsActivity.class);
                    // The "name" extra carries a, the clicked tmpDate string, while a matching
                    // record name goes under "shun".
                    intent.putExtra("name", a);
                    if(isPhone){
                        intent.putExtra("shun",alterSampleTemp.get(i).name());
                    }
                    startActivity(intent);
                }
            }
        }
    }
    //接口调用
      public void queryCompany(String number) {
          // Looks up the company name for a number without a phone. The result arrives on a
          // background thread and is handed to myHandler.
          //该处变量就替换掉
          String Ac = "appkey="+"YOUR_APP_KEY";
          String Ty = "&type="+"auto";
          // Uri.encode percent-escapes the number, so "A B&1" becomes "A%20B%261" and cannot add
          // query parameters of its own.
          String Nu = "&number="+Uri.encode(number);
          //拼接URL
          String URL = Ac+Ty+Nu;
          // The base URL can be replaced through the express.api system property; the path and
          // query are appended unchanged.
          Request request2 = new Request.Builder()
                  .url(System.getProperty("express.api", "https://api.jisuapi.com")+"/express/query?"+URL)
                  .build();

          // A new client per call, each with its own connection pool and dispatcher.
          OkHttpClient okHttpClient = new OkHttpClient();

          Call mcall = okHttpClient.newCall(request2);
          //类似定义响应的自定义子线程,做出对应的响应成功失败的处理
          mcall.enqueue(new okhttp3.Callback() {
              @Override
              public void onFailure(Call call, IOException e) {
                  // On failure only a log line is written; company keeps its previous text.
                  Log.d("方ccccc法", "onFailure: " + e.getMessage());
              }

              @Override
              public void onResponse(Call call, Response response) throws IOException {

                  if (response.code() == 200) {
                      JSONObject jsonObject;
                      try {
                          // string() reads the whole body and closes it.
                          jsonObject = new JSONObject(response.body().string());
                          // A non-zero status, or a missing result or typename, sends no message;
                          // the broad catch swallows those JSON errors, so company is left
                          // unchanged.
                          int State=jsonObject.getInt("status");
                          //等于0解析
                          if (State == 0) {
                              //解析result
                              JSONObject result = jsonObject.getJSONObject("result");
                              //获得物流信息
                              typeName = result.getString("typename");
                              //Message作为信息处理
                              Message message = myHandler.obtainMessage();
                              // Responses to successive keystrokes can finish in any order, and
                              // company ends up with the typename from whichever message is
                              // handled last.
                              message.obj=typeName;
                              // This branch already required code 200, so what is always 1.
                              if (response.code() == 200) {
                                  message.what = 1;
                              } else {
                                  message.what = 0;
                              }
                              //发送消息
                              myHandler.sendMessage(message);
                          }
                      } catch (Exception e) {
                          e.printStackTrace();
                      }

                  } else {
                      // Non-200 replies are printed and closed unread.
                      System.out.println("订单错误");
                      response.close();
                  }
              }
          });
      }
    //接口调用
    public void queryCompanyWithMobile(String number) {
        // Same lookup as queryCompany, but it also sends the mobile.
        //该处变量就替换掉
        String Ac = "appkey="+"YOUR_APP_KEY";
        String Ty = "&type="+"auto";
        String Nu = "&number="+Uri.encode(number);
        // The phone text is read here on the caller's thread before the request is queued, so
        // later edits to phone do not affect this call.
        String Mo = "&mobile="+Uri.encode(phone.getText().toString());
        //拼接URL
        String URL = Ac+Ty+Nu+Mo;
        Request request2 = new Request.Builder()
                .url(System.getProperty("express.api", "https://api.jisuapi.com")+"/express/query?"+URL)
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();

        Call mcall = okHttpClient.newCall(request2);
        //类似定义响应的自定义子线程,做出对应的响应成功失败的处理
        mcall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("方ccccc法", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Handling matches queryCompany and writes the same typeName field.
                if (response.code() == 200) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response.body().string());
                        int State=jsonObject.getInt("status");
                        //等于0解析
                        if (State == 0) {
                            //解析result
                            JSONObject result = jsonObject.getJSONObject("result");
                            //获得物流信息
                            typeName = result.getString("typename");
                            //Message作为信息处理
                            Message message = myHandler.obtainMessage();
                            message.obj=typeName;
                            if (response.code() == 200) {
                                message.what = 1;
                            } else {
                                message.what = 0;
                            }
                            //发送消息
                            myHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    System.out.println("订单错误");
                    response.close();
                }
            }
        });
    }

    //接收companyActivity返回的快递公司
    public  void onActivityResult(int requestCode, int resultCode, Intent data){
        // Neither requestCode nor resultCode is checked; only a null Intent is skipped, and any
        // other one has its "map" extra written into company.
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(data);
        if (data != null) {
            String msg = data.getStringExtra("map");
            // Writing company does not trigger the TextWatcher, which is attached to orderId only.
            company.setText(msg);
        }
    }

    /**
     * Ignores the message content and copies typeName into company; it runs on the main thread
     * because the handler was created there.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            company.setText(typeName);
        }
    }
    /**
     * Shows a consent dialog with a custom layout and two tappable links inside its text.
     */
    private void startDialog(){
        AlertDialog dialog1=new AlertDialog.Builder(getActivity()).create();
        // show() comes before setContentView because AlertDialog installs its own content when
        // first shown; replacing it afterwards keeps the custom layout.
        dialog1.show();
        // Back presses and outside touches no longer close it, so only the agree or cancel button
        // ends it.
        dialog1.setCancelable(false);
        Window window=dialog1.getWindow();

        if(window!=null){
            //设置布局
            window.setContentView(R.layout.widget_user_dialog);
            //设置居中
            window.setGravity(Gravity.CENTER);
            TextView tv_content=window.findViewById(R.id.tv_content);
            LinearLayout nans=window.findViewById(R.id.nans);
            TextView tv_cancel=window.findViewById(R.id.tv_cancel);
            TextView tv_agree=window.findViewById(R.id.tv_agree);

            //设置SPannableStringBulid
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("    请你务必认真阅读，充分理解'用户协议'和'隐私协议'条款，包括但不限于：为了向您提供数据，分析等服务所要获取的权限信息。您可以阅读《隐私政策》和《用户协议》了解详细信息。如您同意请点击'同意'开始接受我们的服务。");
            // The span bounds 69 to 75 and 76 to 82 are character offsets into the text appended
            // above, with the end excluded. Editing that text shifts which characters are
            // clickable, so the numbers must be updated with it. This first span, over 《隐私政策》,
            // opens PrivacyActivity; the second, over 《用户协议》, opens agreementActivity.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    System.out.println("隐私协议");
                    Intent intent=new Intent(context, PrivacyActivity.class);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super applies the default link style first; the two calls after it override
                    // the color and remove the underline.
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.purple_700));
                    ds.setUnderlineText(false);
                }
            },69,75, 0);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent=new Intent(context, agreementActivity.class);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.purple_700));
                    ds.setUnderlineText(false);
                }
            },76,82, 0);
            // LinkMovementMethod routes touches to the ClickableSpans; without it the links draw
            // but do not respond.
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            // BufferType.SPANNABLE keeps the spans attached to the text set on tv_content.
            tv_content.setText(ssb,TextView.BufferType.SPANNABLE);

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel ends the whole process at once; nothing is saved, so the dialog
                    // returns on the next start.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);//程序中止
                System.out.println("不同意");
                }
            });
            tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes synchronously before the dialog closes, and the stored
                    // non-null value skips startDialog on later launches.
                    SharedPreferences.Editor editor=context.getSharedPreferences("hei",Context.MODE_PRIVATE).edit();
                    editor.putString("en","shi");
                    editor.commit();
                    dialog1.cancel();
                }
            });
        }
    }

}
