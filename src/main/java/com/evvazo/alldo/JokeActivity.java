/*
 * Shows jokes from a web API one at a time, with buttons that step forward and back through pages
 * of PAGESIZE items. onCreate loads page 1 on a worker thread. Each button then either moves
 * within the jokes already held or, at a page edge, starts a worker that fetches the neighbouring
 * page. Workers parse the JSON reply into the shared xiaohuas list and post a message to the
 * handler, which runs on the main thread, fills the two text views and closes the loading dialog.
 * page and pageNum together fix the position, and pageNum-(page-1)*PAGESIZE is the shown joke's
 * index in xiaohuas.
 */
package com.evvazo.alldo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvazo.model.Xiaohua;
import com.thinkland.sdk.android.DataCallBack;
import com.thinkland.sdk.android.JuheData;
import com.thinkland.sdk.android.Parameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JokeActivity extends Activity {
    private TextView tv;
    private TextView tv_Time;
    /**
     * One-based number of the page whose jokes xiaohuas holds.
     */
    private int page; //当前页
    /**
     * Zero-based index of the shown joke over all pages, not within the page; for example, the
     * third joke of page 2 is 22.
     */
    private int pageNum; //当前条
    private Timer timer;
    /**
     * Replaced by a new task on every pbShow call.
     */
    TimerTask task  = null;
    /**
     * Sent to the server as the page size and used in all index arithmetic, so the two always
     * agree.
     */
    private final int PAGESIZE=20;
    /**
     * Only the current page's jokes; it is replaced on each successful fetch.
     */
    private List<Xiaohua> xiaohuas;

    /**
     * Codes in msg.what that tell the handler how a fetch ended.
     */
    private final int ID_ERR=0;
    private final int ID_NEXT=1;
    private final int ID_PRE=2;

    private CustomProgressDialog progressDialog = null;

    /**
     * Created on the main thread, so handleMessage runs there and may touch views that worker
     * threads must not.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what) {
                case ID_NEXT:
                    // ID_NEXT is sent after a forward load, where pageNum already points at the
                    // first joke of the new page, so index 0 is shown.
                    tv.setText(xiaohuas.get(0).getContent());
                    tv_Time.setText(xiaohuas.get(0).getUpdatetime());
                    progressDialog.dismiss();
                    break;
                case ID_PRE:
                    // ID_PRE follows a backward load, where pageNum points at the last joke of the
                    // earlier page; index PAGESIZE-1 exists only because the sender demands a full
                    // page.
                    tv.setText(xiaohuas.get(PAGESIZE-1).getContent());
                    tv_Time.setText(xiaohuas.get(PAGESIZE-1).getUpdatetime());
                    progressDialog.dismiss();
                    break;
                case ID_ERR:
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "网速不给力哦！", Toast.LENGTH_SHORT).show();
                    // After any failed load both buttons stay disabled, so the user cannot browse
                    // from a stale or empty list.
                    Button btn_pre = (Button) findViewById(R.id.btn_pre);
                    btn_pre.setEnabled(false);
                    Button btn_next = (Button) findViewById(R.id.btn_next);
                    btn_next.setEnabled(false);
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joke);
        setTitle("每日笑话");
        ActionBar ab = getActionBar();
        // Shows the up arrow, which onOptionsItemSelected handles.
        ab.setDisplayHomeAsUpEnabled(true);

        tv = (TextView) findViewById(R.id.tv);
        tv_Time = (TextView) findViewById(R.id.tv_Time);

        Button btn_pre = (Button) findViewById(R.id.btn_pre);
        btn_pre.setOnClickListener(new BtnpreListener());

        Button btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new BtnnextListener());

        page=1;
        pageNum=0;

        // A daemon timer, so its thread does not by itself keep the process running.
        timer = new Timer(true);

        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
            // Cancelling the dialog closes the whole screen. pbShow allows this only after three
            // seconds.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }

            });
        }

        progressDialog.show();
        pbShow();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker gets its own looper and loops at 154 until the callback quits it at
                // 151, so the thread stays alive until the reply arrives and then ends.
                Looper.prepare();
                Parameters params = new Parameters();
                params.add("page", String.valueOf(page));
                params.add("pagesize", String.valueOf(PAGESIZE));
                JuheData.executeWithAPI(95 , "http://japi.juhe.cn/joke/content/text.from" , "get", params, new DataCallBack() {
                    @Override
                    public void resultLoaded(int err, String reason, String result) {
                        if(err==0){
                            // A fresh list replaces any earlier one before parsing.
                            xiaohuas=new ArrayList<Xiaohua>();
                            try {
                                JSONObject json=new JSONObject(result);
                                JSONArray jsonObjs = json.getJSONObject("result").getJSONArray("data");
                                for (int i = 0; i < jsonObjs.length(); i++) {
                                    JSONObject jsonobj = jsonObjs.getJSONObject(i);
                                    String content = jsonobj.getString("content");
                                    String updatetime = jsonobj.getString("updatetime");
                                    Xiaohua xiaohua = new Xiaohua(content, updatetime);
                                    xiaohuas.add(xiaohua);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Clearing the jokes parsed before the error makes a malformed
                                // reply count as a failure instead of a partial page.
                                xiaohuas.clear();
                            }
                            // The result is posted to the handler because views may only change on
                            // the main thread. A reply without jokes counts as a failure.
                            Message msg = new Message();
                            msg.what = xiaohuas.isEmpty() ? ID_ERR : ID_NEXT;
                            handler.sendMessage(msg);
                        }else{
                            Message msg = new Message();
                            msg.what = ID_ERR;
                            handler.sendMessage(msg);
                        }
                        Looper.myLooper().quit();
                    }
                });
                Looper.loop();
            }
        }).start();
    }

    @Override
    public void onBackPressed(){
        // Closes the loading dialog before the default back handling ends the activity.
        progressDialog.dismiss();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy(){
        // Ends the timer's thread with the screen.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Clears the old joke and scrolls back to the top, so the next joke starts at its beginning.
     */
    private void initShow(){
        tv.setText("");
        tv_Time.setText("");
        ScrollView sv = (ScrollView) findViewById(R.id.scroll);
        // findViewById returns null when the layout has no view with this id, and then the scroll
        // is skipped.
        if (sv != null) {
            sv.smoothScrollTo(0, 0);
        }
    }

    private void pbShow(){
        // The dialog cannot be dismissed by the user for the first three seconds of a load.
        progressDialog.setCancelable(false);
        progressDialog.show();

        task = new TimerTask() {
            public void run() {
                // Runs on the timer thread after three seconds; from then on, cancelling the
                // dialog finishes the activity.
                progressDialog.setCancelable(true);
                task.cancel();
            }
        };
        timer.schedule(task, 3*1000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // The super call still runs for the home item, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    public class BtnnextListener implements View.OnClickListener {
        public void onClick(View v) {
            // This is checked before the page boundary. 999 equals 50*20-1, the last item of page
            // 50, so no 51st page is ever requested. A page shorter than PAGESIZE is the server's
            // last, so its last item ends the list too.
            if(pageNum==999||xiaohuas.size()<PAGESIZE&&pageNum==(page-1)*PAGESIZE+xiaohuas.size()-1){
                Toast.makeText(getApplicationContext(), "已经是最后一页", Toast.LENGTH_SHORT).show();
            }
            else if(pageNum==page*PAGESIZE-1){
                initShow();
                pbShow();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        // Both counters move before the request, so the request asks for the new
                        // page and pageNum lands on its first joke: page 1 and pageNum 19 become
                        // page 2 and pageNum 20, and ID_NEXT then shows index 0.
                        page++;
                        pageNum++;
                        // The old page is dropped before the fetch. On success the callback stores
                        // a new list.
                        xiaohuas.clear();
                        Parameters params = new Parameters();
                        params.add("page", String.valueOf(page));
                        params.add("pagesize", String.valueOf(PAGESIZE));
                        JuheData.executeWithAPI(95 , "http://japi.juhe.cn/joke/content/text.from" , "get", params, new DataCallBack() {
                            @Override
                            public void resultLoaded(int err, String reason, String result) {
                                if(err==0){
                                    xiaohuas=new ArrayList<Xiaohua>();
                                    try {
                                        JSONObject json = new JSONObject(result);
                                        JSONArray jsonObjs = json.getJSONObject("result").getJSONArray("data");
                                        for (int i = 0; i < jsonObjs.length(); i++) {
                                            JSONObject jsonobj = jsonObjs.getJSONObject(i);
                                            String content = jsonobj.getString("content");
                                            String updatetime = jsonobj.getString("updatetime");
                                            Xiaohua xiaohua = new Xiaohua(content, updatetime);
                                            xiaohuas.add(xiaohua);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        xiaohuas.clear();
                                    }
                                    Message msg = new Message();
                                    // An empty reply is reported as ID_ERR, so ID_NEXT is sent
                                    // only when index 0 exists.
                                    msg.what = xiaohuas.isEmpty() ? ID_ERR : ID_NEXT;
                                    handler.sendMessage(msg);
                                }else{
                                    Message msg = new Message();
                                    msg.what = ID_ERR;
                                    handler.sendMessage(msg);
                                }
                                Looper.myLooper().quit();
                            }
                        });
                        Looper.loop();
                    }
                }).start();
            }
            else{
                initShow();
                // Stepping inside the page needs no network. For example, on page 2, pageNum 20
                // becomes 21, and i = 21-20 = 1.
                pageNum++;
                int i=pageNum-(page-1)*PAGESIZE;
                tv.setText(xiaohuas.get(i).getContent());
                tv_Time.setText(xiaohuas.get(i).getUpdatetime());
            }

        }
    }

    public class BtnpreListener implements View.OnClickListener {
        public void onClick(View v) {
            // pageNum 0 is the first joke of page 1, so there is nothing before it.
            if(pageNum==0){
                Toast.makeText(getApplicationContext(), "已经是第一页", Toast.LENGTH_SHORT).show();
            }
            else if(pageNum==(page-1)*PAGESIZE){
                initShow();
                pbShow();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        // After this step pageNum is (page-1)*PAGESIZE+PAGESIZE-1, the last joke
                        // of the earlier page: page 3 and pageNum 40 become page 2 and pageNum 39,
                        // which is index 19 of that page.
                        page--;
                        pageNum--;
                        xiaohuas.clear();
                        Parameters params = new Parameters();
                        params.add("page", String.valueOf(page));
                        params.add("pagesize", String.valueOf(PAGESIZE));
                        JuheData.executeWithAPI(95 , "http://japi.juhe.cn/joke/content/text.from" , "get", params, new DataCallBack() {
                            @Override
                            public void resultLoaded(int err, String reason, String result) {
                                if(err==0){
                                    xiaohuas=new ArrayList<Xiaohua>();
                                    try {
                                        JSONObject json = new JSONObject(result);
                                        JSONArray jsonObjs = json.getJSONObject("result").getJSONArray("data");
                                        for (int i = 0; i < jsonObjs.length(); i++) {
                                            JSONObject jsonobj = jsonObjs.getJSONObject(i);
                                            String content = jsonobj.getString("content");
                                            String updatetime = jsonobj.getString("updatetime");
                                            Xiaohua xiaohua = new Xiaohua(content, updatetime);
                                            xiaohuas.add(xiaohua);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        xiaohuas.clear();
                                    }
                                    Message msg = new Message();
                                    // A full page is required here, unlike the forward load,
                                    // because ID_PRE reads index PAGESIZE-1.
                                    msg.what=xiaohuas.size() < PAGESIZE ? ID_ERR : ID_PRE;
                                    handler.sendMessage(msg);
                                }else{
                                    Message msg = new Message();
                                    msg.what = ID_ERR;
                                    handler.sendMessage(msg);
                                }
                                Looper.myLooper().quit();
                            }
                        });
                        Looper.loop();
                    }
                }).start();
            }
            else{
                initShow();
                // Stepping back inside the page: on page 3, pageNum 45 becomes 44, and i = 44-40 =
                // 4.
                pageNum--;
                int i=pageNum-(page-1)*PAGESIZE;
                tv.setText(xiaohuas.get(i).getContent());
                tv_Time.setText(xiaohuas.get(i).getUpdatetime());
            }

        }
    }



}
