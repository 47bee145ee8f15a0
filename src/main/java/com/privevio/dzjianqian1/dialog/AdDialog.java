/*
 * Shows a full-screen image dialog whose picture is downloaded from a URL and tells the hosting
 * web page through the JS bridge when the image or the cancel icon is tapped. The constructor
 * inflates the layout and sizes it to the screen, and BaseDialog then wires the views, padding and
 * click listeners. loadAndShow downloads the bitmap off the UI thread and shows the dialog only if
 * a bitmap arrives. The type passed in decides which numeric value, if any, is reported to the
 * page.
 */
package com.privevio.dzjianqian1.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privevio.dzjianqian1.R;
import com.privevio.dzjianqian1.jsbridge.JsBridgeHandler;
import com.jaltalor.lib.net.HttpRequester;
import com.jaltalor.lib.utils.DeviceInfo;

import java.util.HashMap;

public class AdDialog extends BaseDialog {

    private View contentView;
    private RelativeLayout adLayout;
    private ImageView adImage, cancelImage;
    /**
     * screenWidth and screenHeight are captured once in initLayout; type selects the value that
     * the click handlers report.
     */
    private int screenWidth, screenHeight, type;
    private Activity activity;
    private String url;
    private WebView webView;

    public AdDialog(Activity activity, String adUrl,WebView webView,int type) {
        super(activity, R.style.dialog_normal);
        // initLayout runs before url, activity, webView and type are assigned. This works because
        // the listeners read type and webView only when clicked, and url is read only when
        // loadAndShow runs.
        initLayout();
        this.url=adUrl;
        this.activity=activity;
        this.webView=webView;
        this.type=type;
    }

    private void initLayout() {
        // The screen size must be read before setContentView, because BaseDialog's setContentView
        // immediately calls initData, which uses both values.
        screenWidth = DeviceInfo.getScreenWidth(getContext());
        screenHeight = DeviceInfo.getScreenHeight(getContext());
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_fullscreen, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth, screenHeight);
        setContentView(contentView,params);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        adLayout = (RelativeLayout) contentView.findViewById(R.id.rl_ad);
        adImage = (ImageView) contentView.findViewById(R.id.iv_ad);
        cancelImage=(ImageView) contentView.findViewById(R.id.iv_cancel);
    }

    @Override
    protected void initData() {
        // Insets the ad from the screen edges. For example, on a 1080x1920 screen this gives 154
        // px left and right, 384 px top and 240 px bottom (integer division).
        adLayout.setPadding(screenWidth / 7, screenHeight / 5, screenWidth / 7, screenHeight / 8);
    }

    @Override
    protected void initListeners() {
        adImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the image maps type 2 to 1, 5 to 3, 6 to 5 and 7 to 7. Any other type
                // reports nothing, and the dialog is dismissed in every case.
                if(type!=0){
                    switch (type){
                        case 2:
                            reportBonus(1,webView);
                            break;
                        case 5:
                            reportBonus(3,webView);
                            break;
                        case 6:
                            reportBonus(5,webView);
                            break;
                        case 7:
                            reportBonus(7,webView);
                            break;
                    }
                }
                AdDialog.this.dismiss();
            }
        });
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdDialog.this.dismiss();
                // The cancel icon reports a value (2) only for type 2, and this happens after
                // dismissing.
                if(type==2){
                    reportBonus(2,webView);
                }
            }
        });
    }

    // 通过js桥通知网页
    private void reportBonus(int bonus,WebView view) {
        // Sends the message "openForwardListBonus" with a map {"type": bonus} to the given
        // WebView. Any exception is printed and swallowed, so a failed post never blocks the
        // dismiss that follows.
        try {
            HashMap<String, Object>  params = new HashMap<String, Object>();
            params.put("type", bonus);
            JsBridgeHandler.postMessageToWeb(view, "openForwardListBonus", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAndShow() {
        // Executed with an empty array; the download ignores the task parameters and uses the url
        // field. onPostExecute runs on the UI thread, which is where the ImageView is touched.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                return loadBitmap((String[])params);
            }

            @Override
            protected void onPostExecute(Object o) {
                showBitmap((Bitmap)o);
            }

            protected Bitmap loadBitmap(String... params) {
                return HttpRequester.downloadBitmap(url);
            }


            protected void showBitmap(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // With a null bitmap the dialog is never shown, so a failed download leaves no
                // visible trace.
                if (bitmap != null) {
                    adImage.setImageBitmap(bitmap);
                    AdDialog.this.show();
                }
            }
        }.execute(new String[0]);
    }
}
