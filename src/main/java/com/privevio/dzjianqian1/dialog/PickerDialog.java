/*
 * Lets the user pick an amount from options sent by a web page and posts the choice back to that
 * page. initData keeps only the options at or below the bean's max and shows them in a list, or
 * shows a toast and closes the dialog when nothing qualifies or parsing fails. A tap sends the
 * chosen value with the bean's ele field to the WebView as a "picker" message on a background
 * task, then dismisses. Each list row shows the amount followed by "元".
 */
package com.privevio.dzjianqian1.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privevio.dzjianqian1.R;
import com.privevio.dzjianqian1.util.ToastUtils;
import com.privevio.dzjianqian1.jsbridge.JsBridgeHandler;
import com.jaltalor.lib.task.TaskExecutor;
import com.jaltalor.lib.net.bean.PickerBean;
import com.jaltalor.lib.utils.StatsUtils;
import com.jaltalor.lib.utils.alog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PickerDialog extends BaseDialog {

    private ListView listView;
    private LinearLayout pickerLayout;
    private PickerBean pickerBean;
    private WebView webView;
    /**
     * Holds the options that fit under max. It stays null when the bean has no options, so
     * initListeners then attaches nothing.
     */
    private List<Integer> options;

    public PickerDialog(Context context,WebView webView,PickerBean bean) {
        super(context, R.style.dialog_normal);
        this.pickerBean=bean;
        this.webView=webView;
        // bean and webView are stored before setContentView, because setContentView runs initData
        // and initListeners, which read them.
        setContentView(R.layout.dialog_picker);
    }

    @Override
    protected void initViews() {
        listView=(ListView)findViewById(R.id.listView);
        pickerLayout=(LinearLayout) findViewById(R.id.rl_picker);
    }

    @Override
    protected void initData() {
        try {
            // With a null bean or an empty option list, the picker layout is left as inflated and
            // no adapter or listener is set.
            if(pickerBean!=null && pickerBean.option!=null && pickerBean.option.size()>0){
                options=new ArrayList<>();
                // max is parsed as a float and truncated toward zero, so "12.9" becomes 12. A null
                // or non-numeric value throws, which is reported in the catch below and closes the dialog.
                int max=(int)Float.parseFloat(pickerBean.max);
                if(max<0){
                    ToastUtils.showLongText("可提现金额不足");
                    // The dismiss is posted 200 ms later on the list view's queue instead of being
                    // called while the constructor is still running setup.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    },200);
                    return;
                }
                // For example, option [10, 20, 50] with max "30.5" (truncated to 30) keeps [10,
                // 20].
                for(int b:pickerBean.option){
                    if(b<=max) {
                        options.add(b);
                    }
                }
                // Even a non-negative max can leave no option, for example max 5 with option [10,
                // 20]; this also toasts and closes.
                if(options.size()==0){
                    ToastUtils.showLongText("可提现金额不足");
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    },200);
                }else {
                    pickerLayout.setVisibility(View.VISIBLE);
                    listView.setAdapter(new PickerAdapter(getContext(),options));
                }
            }
        } catch (Exception e) {
            // Failures, such as a max that cannot be parsed, are reported with the stack trace
            // under a withdrawal label, and the dialog is closed 200 ms later.
            StatsUtils.reportError(getContext(),new Exception("提现："+ alog.stackTraceToString(e)));
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            },200);
        }
    }

    @Override
    protected void initListeners() {
        // initListeners runs after initData, so options is final here; the listener exists only
        // when at least one option fits.
        if(options!=null && options.size()>0) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // The value is looked up by the tapped position inside a TaskExecutor task. A
                    // failure there shows a toast and sends nothing.
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                HashMap<String, Object> params = new HashMap<String, Object>();
                                params.put("ele", pickerBean.ele);
                                params.put("value", options.get(position));
                                JsBridgeHandler.postMessageToWeb(webView, "picker", params);
                            } catch (Exception e) {
                                ToastUtils.showLongText("解析数据异常,如果多次尝试依然如此,请联系客服");
                            }
                        }
                    });
                    // The dialog is dismissed immediately, without waiting for the message to be
                    // posted.
                    dismiss();
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();
        // The event is reported even if BaseDialog.show caught and logged a failure.
        StatsUtils.reportComputeEvent("picker_show",null,1);
    }

    /**
     * Caches the row's TextView in the view tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        public TextView  textView;
    }

    private class PickerAdapter extends BaseAdapter {

        private List<Integer> options;
        private Context context;

        public PickerAdapter(Context context, List<Integer> options) {
            this.options = options;
            this.context=context;
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null) {
                holder=new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_picker,null);
                holder.textView=(TextView)convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }
            // For example, the value 20 is shown as "20元".
            holder.textView.setText(options.get(position)+"元");
            return convertView;
        }
    }
}
