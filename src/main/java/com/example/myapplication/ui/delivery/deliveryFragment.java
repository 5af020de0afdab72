/*
 * Shows courier company names fetched over HTTP, grouped under first letters with a letter side
 * bar, and hands the tapped name back as the host activity's result. onCreateView starts
 * loadCompanies, whose OkHttp callback parses the JSON on a worker thread, swaps in a new persons
 * list and posts a message to myHandler. MyHandler.handleMessage then runs initData on the main
 * thread, which sorts persons by pinyin and attaches IndexAdapter. Letter changes on the side bar
 * show the letter through updateWord and scroll through updateListView, which finds nothing to
 * scroll to until a load has finished.
 */
package com.example.myapplication.ui.delivery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.example.myapplication.R;
import com.example.myapplication.ui.home.IndexView;
import com.example.myapplication.ui.home.Person;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class deliveryFragment extends Fragment {

    private DeliveryViewModel mViewModel;
    /**
     * Set to the host activity in onCreateView; IndexAdapter inflates its row views with it.
     */
    private Context context;
    private TextView tv_word;
    private IndexView iv_words;
    private ListView lv_main;
    /**
     * Created in onCreateView, so its messages are handled on the main thread's looper; the
     * network callback posts to it to get initData off the worker thread.
     */
    private MyHandler myHandler;
    /**
     * Created with the fragment and used only by updateWord to schedule hiding tv_word.
     */
    private Handler handler = new Handler();
    private IndexAdapter adapter;
    /**
     * Starts empty and is replaced whole by the network callback; the adapter, the letter jump and
     * the click listener all read it by position.
     */
    private ArrayList<Person> persons = new ArrayList<Person>();
    /**
     * Rebuilt by each successful load with the names in response order; initData sorts persons
     * only, so this list keeps the unsorted order.
     */
    private ArrayList<String> names;
    private TextView returnmath;
    private ListView listView;
    private ArrayList List;

    /**
     * Plain factory that takes no arguments and sets no state.
     */
    public static deliveryFragment newInstance() {
        return new deliveryFragment();
    }

    /**
     * Inflates the layout, wires the side bar and starts the load, then returns before any data
     * exists; the list has no adapter until the handler message arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.delivery_fragment, container, false);
        context = getActivity();

        myHandler = new MyHandler();
        lv_main = view.findViewById(R.id.lv_main);
        //找到word的textView并将slide...的方法作用于它
        tv_word = view.findViewById(R.id.tv_word);
        iv_words = view.findViewById(R.id.iv_words);

        iv_words.setOnIndexChangeListener(new MyOnIndexChangeListener());

        //初始化数据
         loadCompanies();
        // This finds the same view as lv_main. loadCompanies has already started, but initData, which
        // uses listView, only runs after this method has returned. It is called from myHandler on
        // the main thread.
        listView = view.findViewById(R.id.lv_main);


        return view;
    }

    /**
     * ViewModelProvider scoped to this fragment returns the same DeliveryViewModel instance across
     * configuration changes while that scope lives.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(DeliveryViewModel.class);
    }


//点击后listView的变化
    private void updateListView(String char_) {
        // Jumps to the first row whose pinyin starts with char_. Until the list has loaded, persons
        // is empty and nothing moves. No match leaves the list where it is, and an empty pinyin
        // would make substring throw.
        for(int i = 0; i < persons.size(); i++){
            // Only the first character of each pinyin is compared, the same key IndexAdapter uses
            // for its letter headers, so the jump lands on the row that shows that header.
            String p = persons.get(i).getPinyin().substring(0, 1);
            if(char_.equals(p)){
                //将lv_main滑动到指定位置,即i的位置
                lv_main.setSelection(i);
                // Stopping at the first match lands on the top of that letter's group once
                // initData has sorted persons.
                break;
            }
        }
    }
//动态更新字母的方法
    private void updateWord(String char_) {
        //将tv_word显示出来
        tv_word.setVisibility(View.VISIBLE);
        //修改tv_word内容为输入的char_
        tv_word.setText(char_);
        //在数据更新的时候,如果上一次的任务还存在, 则清除
        handler.removeCallbacksAndMessages(null);
        //隐藏tv_word
        handler.postDelayed(new Runnable() {
            // Runs 3000 ms after the last letter change: removeCallbacksAndMessages(null) above
            // drops every pending hide, so letters touched 1 s apart keep the overlay visible
            // until 3 s after the final one.
            @Override
            public void run() {
                System.out.println(Thread.currentThread().getName()+ "-------------------");
                tv_word.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * Runs on the main thread for every message myHandler receives. It sorts persons in place,
     * then builds a fresh IndexAdapter and a fresh click listener, so another message replaces
     * both instead of adding to them.
     */
    private void initData() {
        System.out.println("进入排序");

        //进行名字排序
        Collections.sort(persons, new Comparator<Person>() {
            // Ties keep their load order because Collections.sort is stable; a null pinyin would
            // throw NullPointerException here.
            @Override
            public int compare(Person o1, Person o2) {


                //根据拼音Pinyin排序
                //compareTo,他是一个字符一个字符的去比较字符串,例如第一个字符相同的时候,再取出第二个字符比较,所以出现北京排在上海的情况
                return o1.getPinyin().compareTo(o2.getPinyin());

            }
        });
        //绑定数据
        adapter = new IndexAdapter();
        // lv_main and listView are the same view, so the adapter set here is the one the click
        // listener reads back through parent.getAdapter().
        lv_main.setAdapter(adapter);
        //点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The cast holds because that adapter was set just above; getItem returns
                // persons.get(position), and position counts rows of the sorted list.
                IndexAdapter indexAdapter= (IndexAdapter) parent.getAdapter();
                Person person = (Person) indexAdapter.getItem(position);
                String name=person.getName();
                // The name goes out under the key "map", the key HomeFragment.onActivityResult
                // reads; finish() then closes the host activity so the result is delivered.
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("map", name));
                getActivity().finish();

            }
        });


    }
    /**
     * Sends one asynchronous GET for the company list; the base URL comes from the express.api
     * system property when set, else the fixed host. A new OkHttpClient is built per call, and
     * enqueue returns at once, running the callbacks on an OkHttp worker thread.
     */
    private void loadCompanies(){
        System.out.println("进入接口");
        Request request2 = new Request.Builder()
                .url(System.getProperty("express.api", "https://api.jisuapi.com")+"/express/type?appkey=YOUR_APP_KEY")
                .build();


        //生成了一个okhttp对象
        OkHttpClient okHttpClient = new OkHttpClient();
        Call mcall = okHttpClient.newCall(request2);

        // result是返回成功的时候
        mcall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call only logs: no message is sent, so initData never runs and the list
                // stays without an adapter.
                Log.d("方ccccc法", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // A non-200 response is closed unread, so the list stays empty.
                if (response.code() == 200) {
                    JSONObject jsonObject;
                    try {
                        // string() reads the whole body and closes it, so this branch needs no
                        // close of its own.
                        jsonObject = new JSONObject(response.body().string());
                        // A missing status throws JSONException, caught below; any status other
                        // than 0 sends no message; either way the list stays empty.
                        int State=jsonObject.getInt("status");
                        //等于0解析
                        if (State==0){
                            JSONArray jsonArray1 = jsonObject.getJSONArray("result");
                            //创建  实力化
                            // Filled here and handed over whole, so the main thread never reads a
                            // list that is still growing.
                            ArrayList<Person> loaded = new ArrayList<Person>();

                            names = new ArrayList<>();
                            System.out.println(jsonArray1);
                            // Each element must carry letter, name and tel keys, or get throws
                            // JSONException and the loop stops with that whole response dropped.
                            for (int i = 0; i < jsonArray1.length(); i++) {
//传递快递名字
                                jsonArray1.getJSONObject(i).get("letter").toString();
                                String name = jsonArray1.getJSONObject(i).get("name").toString();
                                String tel = jsonArray1.getJSONObject(i).get("tel").toString();

                                System.out.println(tel);
                                loaded.add(new Person(name));
                                names.add(name);
                            }
                            // persons is only reassigned after every element parsed, so a failure
                            // midway keeps the previous list.
                            persons = loaded;

                            //Message作为信息处理
                            Message message = myHandler.obtainMessage();
                            // This branch already required code 200, so what is always 1 here;
                            // handleMessage reads neither what nor obj.
                            if (response.code() == 200) {
                                message.what = 1;
                            } else {
                                message.what = 0;
                            }
                            //发送消息
                            myHandler.sendMessage(message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    response.close();
                }
            }
        });
    }
//消息类去更新list集合
    class MyHandler extends Handler {
        /**
         * Every message, whatever its content, triggers one full initData pass.
         */
        @Override
        public void handleMessage(Message msg) {
            initData();


        }
    }
    /**
     * getCount and getView read the persons field on each call, so the list shows whichever list
     * that field points to when the view next asks.
     */
    class IndexAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return persons.size();
        }

        @Override
        public Object getItem(int position) {
            return persons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener works by position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder= null;
            // convertView is null only when the ListView has no scrapped row to recycle; the row
            // is then inflated once and its two TextViews cached through setTag.
            if (convertView==null){
                convertView = View.inflate(context, R.layout.list, null);


                viewHolder=new ViewHolder();
                viewHolder.tv_word=convertView.findViewById(R.id.tv_word);

                viewHolder.tv_name=convertView.findViewById(R.id.tv_name);
                //将viewHolder封装好后放进convertView
                convertView.setTag(viewHolder);
            }else {
                //当convertView不为空,说明复用了以前的View(缓存的)
                //直接获取
                viewHolder= (ViewHolder) convertView.getTag();
            }
            //填充数据
            String name = persons.get(position).getName();
            // The header letter is the first character of the pinyin; an empty pinyin would throw
            // StringIndexOutOfBoundsException here.
            String alpha = persons.get(position).getPinyin().substring(0,1);

            viewHolder.tv_word.setText(alpha);
            viewHolder.tv_name.setText(name);

            // A header shows on row 0 and on any row whose letter differs from the row above, so
            // in sorted order each letter shows once: first letters A, A, B give visible, gone,
            // visible. Both branches set visibility because a recycled row may carry the state of
            // another position.
            if(position == 0) {
                viewHolder.tv_word.setVisibility(View.VISIBLE);
            }else {
                String preAlpha = persons.get(position - 1).getPinyin().substring(0, 1);

                if (alpha.equals(preAlpha)) {
                    viewHolder.tv_word.setVisibility(View.GONE);
                } else {
                    viewHolder.tv_word.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }
    }
    /**
     * Holds the two TextViews of one inflated row so recycling skips findViewById; being static,
     * it keeps no reference to the fragment.
     */
    static class ViewHolder{
        TextView tv_word;
        TextView tv_name;
    }


    /**
     * Receives letter changes from iv_words, updating the overlay before scrolling the list.
     */
    class MyOnIndexChangeListener implements IndexView.OnIndexChangeListener {
        //动态更新的方法,此处重写的是IndexView里面OnIndexChangeListener接口
        @Override
        public void onIndexChange(String char_) {
            //完成动态更新word字符的功能
            updateWord(char_);
            //完成listView的切换,根据输入的char_
            updateListView(char_);

        }
    }

}
