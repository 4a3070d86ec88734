/*
 * Exposes to Lua a module of four functions that manage a single on-screen WebView with an
 * optional close button. Each function reads its arguments from the Lua stack on the calling
 * thread and posts the view work to the UI thread, so the calls take effect in the order they are
 * made. The webView, imageButton and callback fields hold the one live view and are shared by
 * every function; newWebView replaces any existing view, and both the remove function and the
 * close button go through dispatchWebViewDestroy. The web client reports each page start to the
 * Lua callback and routes intent: links outside the view when it can.
 */
package plugin.tpnwebview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.net.URISyntaxException;

import org.love2d.android.GameActivity;
import org.love2d.android.LuaCallback;

public class LuaLoader implements JavaFunction {
    private WebView webView = null;
    private LuaCallback callback = null;
    private ImageButton imageButton = null;


    @Override
    public int invoke(LuaState luaState) {
        // Registers the four functions under their Lua names; each anonymous JavaFunction only
        // forwards the LuaState to the matching private method.
        return luaState.pushModuleTable(new ModuleFunction[]{
                new ModuleFunction("newWebView",
                                new JavaFunction() {
                            public int invoke(LuaState L) {
                                return newWebView(L);
                            }
                        }
                ),
                new ModuleFunction("webViewLoadRequest",
                        new JavaFunction() {
                            public int invoke(LuaState L) {
                                return webViewLoadRequest(L);
                            }
                        }
                ),
                new ModuleFunction("webViewRemoveSelf",
                        new JavaFunction() {
                            public int invoke(LuaState L) {
                                return webViewRemoveSelf(L);
                            }
                        }
                ),
                new ModuleFunction("webViewSetBoundingBox",
                        new JavaFunction() {
                            public int invoke(LuaState L) {
                                return webViewSetBoundingBox(L);
                            }
                        }
                )
        });

    }

    private int newWebView(LuaState luaState) {
        final float x = (float) luaState.checkNumber(1);
        final float y = (float) luaState.checkNumber(2);
        // Arguments 1 to 4 are position and size, 5 is the Lua function called on each page start,
        // and 6 is a table of close-button options read as a Bundle with numeric x and y.
        final int width = luaState.checkInteger(3);
        final int height = luaState.checkInteger(4);
        callback = LuaCallback.fromLua(luaState, 5);
        final Bundle buttonOptions = luaState.checkBundle(6);
        TPNEnvironment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                GameActivity activity = TPNEnvironment.getActivity();
                // Only one web view exists at a time: an earlier view and its button are removed
                // from the content view, and the view is destroyed before the new one is made.
                if (webView != null) {
                    activity.getContentView().removeView(webView);
                    activity.getContentView().removeView(imageButton);
                    webView.destroy();
                }
                webView = new WebView(activity);
                RelativeLayout.LayoutParams params;
                // The view fills its parent, ignoring x and y, only when both width and height are
                // negative; otherwise the given size and position are used as they are.
                if (width < 0 && height < 0) {

                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                } else {
                    params = new RelativeLayout.LayoutParams(width, height);
                    webView.setX(x);
                    webView.setY(y);
                }
                webView.setLayoutParams(params);

                webView.getSettings().setJavaScriptEnabled(true);

                activity.getContentView().addView(webView);
                int btnY = (int) Math.round(buttonOptions.getDouble("y"));
                int btnX = (int) Math.round(buttonOptions.getDouble("x"));
                // A negative x or y skips the close button; a zero in either picks a default
                // position, and a positive value is used as a pixel margin.
                if(btnY >= 0 && btnX >= 0){
                    imageButton = new ImageButton(activity);

                    WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);

                    // The button is 5% of the screen height: on a 1080 by 1920 screen btnSize is
                    // 96, a zero y becomes 96 minus 48 = 48 so the button centres on 5% of the
                    // height, and a zero x becomes round(21.6) = 22.
                    int  btnSize = Math.round(size.y * 0.05f);
                    if(btnY == 0) {
                        float position = 0.05f * size.y;
                        float middle = 0.5f * btnSize;

                        btnY = Math.round(position - middle);
                    }if(btnX == 0){
                        btnX = Math.round(0.02f * size.x);
                    }

                    Bitmap originalBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.btn_close);
                    int bitmapSize;
                    // The bitmap side is capped at 105 pixels, so a 2400-pixel-tall screen
                    // (btnSize 120) still gets a 105-pixel icon.
                    if(btnSize > 105){
                        bitmapSize = 105;
                    }else{
                        bitmapSize = btnSize;
                    }
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, bitmapSize, bitmapSize, false);
                    imageButton.setImageBitmap(scaledBitmap);
                    imageButton.setBackgroundColor(Color.TRANSPARENT);
                    // Tapping the button tears down the view the same way webViewRemoveSelf does.
                    imageButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                dispatchWebViewDestroy();

                        }
                    });
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = Math.round(btnX);
                    lp.topMargin = Math.round(btnY);

                    imageButton.setLayoutParams(lp);
                    imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageButton.setAdjustViewBounds(true);
                    activity.getContentView().addView(imageButton);
                }
                // MyWebViewClient is what reports page starts to the callback stored above.
                webView.setWebChromeClient(new WebChromeClient());
                webView.setWebViewClient(new MyWebViewClient());

            }
        });
        return  1;
    }

    private int webViewLoadRequest(LuaState luaState) {
        final String url = luaState.checkString(1);
        TPNEnvironment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The layer type is set on every load: hardware rendering from KitKat on, software
                // before it. The view must already exist, which a preceding newWebView call
                // guarantees because its task is queued first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                webView.loadUrl(url);
            }
        });
        return  1;
    }

    private int webViewRemoveSelf(LuaState luaState) {
        dispatchWebViewDestroy();
        return  1;
    }

    private void dispatchWebViewDestroy() {
        TPNEnvironment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes a second call do nothing; the button is removed along with
                // the view, and the callback is dropped too.
                if (webView != null) {
                    TPNEnvironment.getActivity().getContentView().removeView(webView);
                    TPNEnvironment.getActivity().getContentView().removeView(imageButton);

                    webView.destroy();
                    webView = null;
                    callback = null;
                }
            }
        });
    }

    private int webViewSetBoundingBox(LuaState luaState) {
        final float x = (float) luaState.checkNumber(1);
        final float y = (float) luaState.checkNumber(2);
        final int width = luaState.checkInteger(3);
        final int height = luaState.checkInteger(4);
        TPNEnvironment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike newWebView, sizes go straight into the layout params, so -1 and -2 act as
                // MATCH_PARENT and WRAP_CONTENT; the view must already exist.
                webView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                webView.setX(x);
                webView.setY(y);
            }
        });
        return  1;
    }

    private class MyWebViewClient extends WebViewClient {
        public MyWebViewClient() {
            super();
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
            // Each page start passes its URL to the Lua callback registered by newWebView.
            callback.invokeWith(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only intent: URLs are handled here; returning false lets the web view load any other
            // URL itself, and likewise an intent: URL that no app, fallback or store could take.
            if (url.startsWith("intent:")) {
                try {
                    // The close button is taken off before leaving the page, while the web view
                    // itself stays.
                    TPNEnvironment.getActivity().getContentView().removeView(imageButton);

                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Adding BROWSABLE and clearing the component and selector limits the parsed
                    // intent to apps that accept links from a browser, rather than an exact
                    // component named in the URL.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");

                    // Fallback order: an app that resolves the intent, then the page's
                    // browser_fallback_url loaded in this view, then the store listing for the
                    // intent's package.
                    if (intent.resolveActivity(TPNEnvironment.getActivity().getPackageManager()) != null) {
                        TPNEnvironment.getActivity().startActivity(intent);
                        return true;
                    }

                    if (fallbackUrl != null) {
                        view.loadUrl(fallbackUrl);
                        return true;
                    }

                    // Invite user to install the app from marketplace
                    PackageManager manager = TPNEnvironment.getActivity().getPackageManager();
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" +
                            intent.getPackage()));
                    if (marketIntent.resolveActivity(manager) != null) {
                        TPNEnvironment.getActivity().startActivity(marketIntent);
                        return true;
                    }

                } catch (URISyntaxException e) {
                    return false;
                }
            }
            return false;
        }

    }
}
