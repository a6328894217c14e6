/*
 * Runs the first-launch intro: a three-page pager whose background blends between page colors
 * while swiping, with indicators and previous, next and finish buttons that follow the selected
 * page. The finish button starts disabled with a waiting label. When the background task completes
 * it posts message 1 to the handler, and the handler's callback then enables the button. Finishing
 * stores the first-launch flag through LoginStore and replaces this screen with the login screen.
 * onCreate calls initViews and loadBackgroundColors before the listeners that use the views and
 * colors can fire.
 */
package com.obtanor.juhan.activity.intro;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.LoginActivity;
import com.obtanor.juhan.util.LoginStore;
import com.obtanor.sdk.xutil.StatusBarUtil;

/**
 * App引导页.
 */
public class WelcomeActivity extends AppCompatActivity {

    private AppCompatButton finishButton;
    private ImageButton nextButton;
    private ImageButton prevButton;
    private ViewPager viewPager;
    private ImageView[] indicators;
    /**
     * The selected page; onPageSelected sets it, and the next and previous buttons step it before
     * moving the pager.
     */
    private int currentPage;
    /**
     * One color per page, indexed by pager position 0 to 2.
     */
    private int[] backgroundColors;

    /**
     * Created during field initialization on the thread that builds the activity, so
     * EnableFinishCallback runs on the main thread and may touch views.
     */
    private Handler handler = new Handler(new EnableFinishCallback());

    /**
     * 隐藏底部导航栏.
     */
    private void hideNavigationBar() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Replaces the whole flag set with this single flag; onResume applies it again each time
        // the screen returns.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.setAttributes(params);
    }

    /**
     * 加载背景色.
     */
    private void loadBackgroundColors() {
        backgroundColors = new int[]{
                ContextCompat.getColor(this, R.color.lightBlue),
                ContextCompat.getColor(this, R.color.color_hb1),
                ContextCompat.getColor(this, R.color.color_hb2)
        };
    }

    /**
     * 载入控件.
     */
    private void initViews() {
        IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);

        nextButton = (ImageButton) findViewById(R.id.imageButtonNext);
        prevButton = (ImageButton) findViewById(R.id.imageButtonPre);
        finishButton = (AppCompatButton) findViewById(R.id.buttonFinish);
        // Stays disabled with the waiting label until EnableFinishCallback handles message 1.
        finishButton.setText(R.string.appintro_btn_finish_wait);
        finishButton.setEnabled(false);

        indicators = new ImageView[]{
                (ImageView) findViewById(R.id.imageViewIndicator0),
                (ImageView) findViewById(R.id.imageViewIndicator1),
                (ImageView) findViewById(R.id.imageViewIndicator2)
        };
    }

    /**
     * 到登录界面.
     */
    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // finish() removes the intro from the back stack, so pressing back on the login screen
        // does not return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        StatusBarUtil.setStatusBar(this);

        // Started before the views are bound. Its completion reaches the handler later, as a
        // message on the main thread, and by then initViews has already set finishButton.
        new PreloadTask().execute();
        // 初始化控件
        initViews();
        // 初始化背景色
        loadBackgroundColors();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // The blend target is the next page, except on the last page, where the color
                // blends with itself. Example: swiping from page 0 with offset 0.5 gives the color
                // halfway between backgroundColors[0] and backgroundColors[1].
                int pos = position != 2 ? position + 1 : position;

                ArgbEvaluator evaluator = new ArgbEvaluator();
                int color = (int) evaluator.evaluate(positionOffset,
                        backgroundColors[position], backgroundColors[pos]);

                viewPager.setBackgroundColor(color);
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateIndicators(position);

                // Sets the selected page's own color, without any blend.
                viewPager.setBackgroundColor(backgroundColors[position]);

                // Previous is hidden on page 0; on page 2, next is hidden and finish is shown in
                // its place.
                prevButton.setVisibility(position == 0 ? View.GONE
                        : View.VISIBLE);
                nextButton.setVisibility(position == 2 ? View.GONE
                        : View.VISIBLE);
                finishButton.setVisibility(position == 2 ? View.VISIBLE
                        : View.GONE);
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the first-launch flag through LoginStore before switching to the login
                // screen.
                LoginStore.setFirstLaunched(true);
                goToLogin();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advanced before the move so that it matches the requested page; onPageSelected
                // then writes the same value.
                currentPage++;
                viewPager.setCurrentItem(currentPage, true);
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage--;
                viewPager.setCurrentItem(currentPage, true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideNavigationBar();
    }

    /**
     * 更新页面指示标
     */
    private void updateIndicators(int position) {
        // Only the indicator at the given position gets the selected background; every other
        // indicator is reset to unselected.
        for (int i = 0; i < indicators.length; i++) {
            indicators[i]
                    .setBackgroundResource(i == position ? R.drawable.bg_appintro_indicator_selected
                            : R.drawable.bg_appintro_indicator_unselected);
        }
    }

    /**
     * 启动预加载线程
     */
    private class PreloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The background step returns null; the activity depends only on onPostExecute, which
            // runs on the main thread afterwards.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // do nothing
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Message 1 is the only code that EnableFinishCallback acts on.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 加载完成，激活按钮
     */
    private class EnableFinishCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Other codes are ignored but are still reported as handled by returning true.
            if (msg.what == 1) {
                finishButton.setText(R.string.appintro_btn_finish);
                finishButton.setEnabled(true);
            }

            return true;
        }
    }
}
