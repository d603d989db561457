/*
 * Main screen of a weather app that shows live, today and trend pages in tabs and drives every
 * weather refresh. The lifecycle methods decide on each resume whether to locate the user by IP,
 * look up an edited main city, or refresh. Lookups run as a chain of asynchronous callbacks: a
 * city name becomes a WOEID through gotWoeid, each saved city lacking a WOEID is resolved one at a
 * time, then all WOEIDs are queried together and gotWeatherInfo writes the results into shared
 * preferences before asking the visible fragments to redraw. The progress bar is static, and its
 * visibility also serves as the "refresh in progress" marker.
 */
package com.renritix.pureweathering;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.renritix.pureweathering.info.CityManger;
import com.renritix.pureweathering.info.FutureWeatherInfo;
import com.renritix.pureweathering.info.LiveWeatherInfo;
import com.renritix.pureweathering.info.Locate;
import com.renritix.pureweathering.info.TodayWeatherInfo;

import java.util.ArrayList;
import java.util.List;

import yweathergetter4a.WeatherInfo;
import yweathergetter4a.YahooWeather;
import yweathergetter4a.YahooWeatherExceptionListener;
import yweathergetter4a.YahooWeatherInfoListener;

public class MainActivity extends AppCompatActivity implements YahooWeatherInfoListener, YahooWeatherExceptionListener, Locate.LocateInfoListener {

    // 各标签页的位置
    private final int TODAY_WEATHER_TAB = 1, LIVE_WEATHER_TAB = 0, TRENDS_WEATHER_TAB = 2;
    /**
     * Every preference read and write in this class goes through this one file, so other screens
     * that use the same name see the same city and refresh keys.
     */
    public String DEFAULT_SP_NAME = "com.renritix.pureweathering_preferences";

    /**
     * Only read here, in updateFragmentsUI, where a false flag skips that page's redraw.
     */
    public static boolean pageIsOn_1 = false, pageIsOn_2 = false, pageIsOn_3 = false;

    FloatingActionButton fab;
    ViewPager mViewPager = null;

    private static final String NEED_REFRESH = "need_refresh";
    private YahooWeather mYahooWeather;
    public String cityId;

    /**
     * Static, so it outlives one activity instance; onDestroy clears it and most methods look it
     * up again when it is null. Its visibility doubles as the busy flag checked in startRefresh.
     */
    private static ContentLoadingProgressBar CLPB = null;

    /**
     * True between onStart and onStop; gotWeatherInfo drops results that arrive while the screen
     * is not visible.
     */
    private boolean appIsShowing;


    /**
     * Attached to the floating button by onPageSelected when the live tab is shown.
     */
    View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startRefresh();
        }
    };
    /**
     * Attached to the floating button by onPageSelected when the today tab is shown.
     */
    View.OnClickListener addCityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAddCityDialog();
        }
    };

    /**
     * Monday to Sunday, then Monday to Friday again, so any start index from 0 to 6 plus the four
     * days after it stays inside the 12 entries.
     */
    public static final String weekdays[] = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri"};

    /**
     * Returns the first index whose abbreviation equals curWeekday, so a day always maps to 0–6
     * (for example "Wed" gives 2); an unknown string runs the loop out and returns 12.
     */
    private static int getWeekNumber(String curWeekday) {
        int weekNumber;
        for (weekNumber = 0; weekNumber < 12; weekNumber++) {
            if (weekdays[weekNumber].equals(curWeekday))
                break;
        }
        return weekNumber;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 一对沉浸式状态栏的API，如果添加无效就去掉。。
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            try {
                win.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (!ViewConfiguration.get(this).hasPermanentMenuKey()) {
                    win.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
                    int densityDpi = dm.densityDpi;
                    findViewById(R.id.main_content)
                            .setPaddingRelative(0, 0, 0, 48 * densityDpi / DisplayMetrics.DENSITY_DEFAULT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //1.得到YahooWeather实例（单例模式）
        mYahooWeather = YahooWeather.getInstance(5000, 5000, false);
        // Only the weather data is used, so no icons are downloaded.
        mYahooWeather.setNeedDownloadIcons(false);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRefresh();
            }
        });

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        if (mViewPager != null) {
            setupViewPager(mViewPager);
        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        // Only fills the static bar when no earlier instance left one behind, and starts it hidden
        // so startRefresh's isShown check does not treat it as busy.
        if (CLPB == null) {
            CLPB = (ContentLoadingProgressBar) findViewById(R.id.progress_bar);
            CLPB.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Opens on the live tab after the pager and tabs are set up.
        mViewPager.setCurrentItem(LIVE_WEATHER_TAB);
    }

    @Override
    protected void onStart() {
        super.onStart();
        appIsShowing = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 统计APP打开时长
        MobclickAgent.onResume(this);

        // 判断是否有主城市变化
        if (mainCityIsChanged()) {
            locateEditedCity();
            return;
        }
        // 判断是否是第一次使用，冷启动时
        if (isFirstUse()) {
            // isFirstUse has already cleared its flag, so this IP locate happens only once per
            // install.
            locate();
            return;
        }
        // 判断是不是因为设置主城市地点返回的主界面
        if (needToRefresh()) {
            startRefresh();
        } else {
            CLPB.hide();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        // Marks the screen as hidden before the bar is reset, so a weather reply arriving later is
        // ignored.
        appIsShowing = false;
        CLPB.setVisibility(View.INVISIBLE);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        CLPB = null;
        super.onDestroy();
    }

    /**
     * Looks up the WOEID of the city name saved under "city_name_edit" with index 0, which
     * gotWoeid treats as the main city and then continues into a full refresh.
     */
    private void locateEditedCity() {
        // 因为activity被回收后重新创建的时候控件重复使用了
        if (CLPB == null) {
            CLPB = (ContentLoadingProgressBar) findViewById(R.id.progress_bar);
        }

        CLPB.setVisibility(View.VISIBLE);
        String editedCityName = getSharedPreferences(DEFAULT_SP_NAME, MODE_PRIVATE).getString("city_name_edit", null);
        setUseEditedName(true);

        // 6.通过地名获取WOEID（如果获取失败则会回调onFailConnection），成功则会回调gotWoeid
        mYahooWeather.queryWoeidByPlaceName(this, editedCityName, 0, this);
    }

    /**
     * True only when both the edited and the current city names exist and differ; if either is
     * missing, nothing counts as changed.
     */
    private boolean mainCityIsChanged() {
        boolean changed = false;
        SharedPreferences sp = getSharedPreferences(DEFAULT_SP_NAME, MODE_PRIVATE);
        String editedCityName = sp.getString("city_name_edit", null);
        if (editedCityName != null) {
            String currentCityName = sp.getString("city_name", null);
            if (currentCityName != null) {
                if (!currentCityName.equals(editedCityName)) {
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Reads and clears the first-use flag in one call, so it returns true at most once and calling
     * it has a side effect.
     */
    private boolean isFirstUse() {
        SharedPreferences sp = getSharedPreferences(DEFAULT_SP_NAME, MODE_PRIVATE);
        boolean isFirstUse = sp.getBoolean("is_first_use", true);
        if (isFirstUse) {
            sp.edit().putBoolean("is_first_use", false).apply();
        }
        return isFirstUse;
    }

    /**
     * A pending NEED_REFRESH flag forces a refresh and is cleared. Otherwise whole minutes since
     * the last refresh are compared with 30: 29 min 59 s divides down to 29 and skips, 30 min
     * refreshes.
     */
    private boolean needToRefresh() {
        boolean needRefresh = true;
        if (getSharedPreferences(DEFAULT_SP_NAME, MODE_PRIVATE).getBoolean(NEED_REFRESH, false)) {
            getSharedPreferences(DEFAULT_SP_NAME, MODE_PRIVATE).edit()
                    .putBoolean(NEED_REFRESH, false).apply();
        } else {
            long lastRefreshTime = getLastRefreshTime();
            if ((System.currentTimeMillis() - lastRefreshTime) / DateUtils.MINUTE_IN_MILLIS < 30) {
                needRefresh = false;
            }
        }
        return needRefresh;
    }

    /**
     * Starts an IP-based locate; the Locate helper answers through gotCityName or
     * onFailFindLocation.
     */
    private void locate() {
        // 因为activity被回收后重新创建的时候控件重复使用了
        if (CLPB == null) {
            CLPB = (ContentLoadingProgressBar) findViewById(R.id.progress_bar);
        }

        CLPB.setVisibility(View.VISIBLE);
        // The name from the locate is not yet known, so use_edited_name is turned off until
        // gotCityName turns it back on.
        setUseEditedName(false); // 因为setUseEditedName方法内含有apply方法，所以不会卡
        Locate locate = new Locate();
        locate.locateByIP(this);
    }

    /**
     * Stores the flag gotWeatherInfo passes to LiveWeatherInfo through useEditedName.
     */
    private void setUseEditedName(boolean useEdited) {
        SharedPreferences sp = getSharedPreferences(DEFAULT_SP_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("use_edited_name", useEdited);
        editor.apply();
    }

    private long getLastRefreshTime() {
        // The fixed fallback applies only when no refresh has ever been stored.
        return getSharedPreferences(DEFAULT_SP_NAME, MODE_PRIVATE).getLong("LAST_REFRESH_TIME_LONG", 1414053790410L);
    }

    /**
     * Called only from gotWeatherInfo after the results have been stored, so failed or ignored
     * replies don't reset the 30-minute window.
     */
    private void updateLastRefreshTime() {
        SharedPreferences sharedPreferences = getSharedPreferences(DEFAULT_SP_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("LAST_REFRESH_TIME_LONG", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Refreshes the main city plus every saved extra city. A visible bar means a request is
     * already under way, so the call returns; with no network a message is shown instead. Extra
     * cities without a WOEID are resolved first, one per call, through gotWoeid, which repeats
     * this same check.
     */
    public void startRefresh() {
        // 因为activity被回收后重新创建的时候控件重复使用了
        if (CLPB == null) {
            CLPB = (ContentLoadingProgressBar) findViewById(R.id.progress_bar);
        }

        if (CLPB.isShown()) {
            return;
        }
        if (isNetworkOpen()) {
            CLPB.setVisibility(View.VISIBLE);
        } else {
            CLPB.setVisibility(View.INVISIBLE);
            Snackbar.make(fab, R.string.main_connect_fail, Snackbar.LENGTH_LONG).show();
            return;
        }
        // 默认地点从配置文件获取
        cityId = getCityIdFromXml();
        SharedPreferences sp = getSharedPreferences(DEFAULT_SP_NAME, MODE_PRIVATE);
        int size = CityManger.size(sp);
        // Extra cities are numbered from 1; 0 is kept for the main city.
        for (int i = 1; i <= size; i++) {
            if (CityManger.getCityWoeid(sp, i) == null) {
                //如果还没有该城市的woeid，就先queryWoeidByPlaceName()
                mYahooWeather.queryWoeidByPlaceName(MainActivity.this, CityManger.getCityName(sp, i), i, MainActivity.this);
                return;
            }
        }
        // The main WOEID goes at index 0 and extras follow in city order; with two extras the list
        // is [main, extra1, extra2], which gotWeatherInfo reads back by the same positions.
        String[] extraWoeidList = CityManger.getWoeidList(sp);
        String[] woeidList;
        if (extraWoeidList != null) {
            woeidList = new String[size + 1];
            woeidList[0] = getCityIdFromXml();
            System.arraycopy(extraWoeidList, 0, woeidList, 1, extraWoeidList.length);
        } else {
            woeidList = new String[]{getCityIdFromXml()};
        }
        // 7.刷新天气，成功则会回调gotWeatherInfo()，失败会回调onFailConnection()或onFailParsing()
        mYahooWeather.queryYahooWeatherByWoeid(MainActivity.this, woeidList, MainActivity.this);

    }

    private boolean isNetworkOpen() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.
                CONNECTIVITY_SERVICE);
        // Online only when an active network exists and reports itself available; with no active
        // network it returns false.
        if (connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the main city's WOEID, which getCityIdFromXml later places at index 0 of every
     * weather query.
     */
    private void saveCityWoeid2XMl(String id) {
        SharedPreferences sp = getSharedPreferences(DEFAULT_SP_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("city_woeid", id);
        editor.apply();
    }

    private String getCityIdFromXml() {
        // Falls back to a fixed WOEID until a lookup has saved one.
        return getSharedPreferences(DEFAULT_SP_NAME, MODE_PRIVATE).getString("city_woeid",
                "2151330");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Intent intent;
        // Returns true for the three handled items and leaves the rest to the superclass.
        switch (item.getItemId()) {
            case R.id.action_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.action_refresh:
                startRefresh();
                break;
            case R.id.action_locate:
                locate();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Fetches each page's fragment by its tab index from the fragment manager's list and calls its
     * updateUI. A failed lookup or cast for one page is caught and printed, so the other pages
     * still update.
     */
    private void updateFragmentsUI() {
        if (pageIsOn_1) {
            try {
                LiveWeatherFragment mLiveFrag = (LiveWeatherFragment) getSupportFragmentManager().getFragments().get(LIVE_WEATHER_TAB);
                if (mLiveFrag != null) {
                    mLiveFrag.updateUI();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pageIsOn_2) {
            try {
                TodayWeatherFragment mTodayFrag = (TodayWeatherFragment) getSupportFragmentManager().getFragments().get(TODAY_WEATHER_TAB);
                if (mTodayFrag != null) {
                    mTodayFrag.updateUI();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pageIsOn_3) {
            try {
                TrendsWeatherFragment mTrendsFrag = (TrendsWeatherFragment) getSupportFragmentManager().getFragments().get(TRENDS_WEATHER_TAB);
                if (mTrendsFrag != null) {
                    mTrendsFrag.updateUI();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a text box for a new city name; on confirm the city is saved without a WOEID at the
     * next position and that WOEID is looked up, which in turn leads to a refresh through
     * gotWoeid.
     */
    private void showAddCityDialog() {
        final AppCompatEditText editText = new AppCompatEditText(this);
        // 让输入框获得焦点
        editText.setFocusable(true);
        editText.requestFocus();
        editText.setTextColor(getResources().getColor(R.color.abc_primary_text_material_light));
        new AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(getString(R.string.enter_city_name))
                .setView(editText)
                .setPositiveButton(R.string.edit_city_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String newCityName = editText.getText().toString();
                        SharedPreferences sp = getSharedPreferences(DEFAULT_SP_NAME, MODE_PRIVATE);
                        // The new city will sit at position preSize + 1: with two saved cities it
                        // becomes city 3, the index passed to the lookup below.
                        int preSize = CityManger.size(sp);
                        CityManger.addCity(sp, newCityName, null);
                        // 因为activity被回收后重新创建的时候控件重复使用了
                        if (CLPB == null) {
                            CLPB = (ContentLoadingProgressBar) findViewById(R.id.progress_bar);
                        }
                        CLPB.setVisibility(View.VISIBLE);
                        mYahooWeather.queryWoeidByPlaceName(MainActivity.this, newCityName, preSize + 1, MainActivity.this);
                        Snackbar.make(fab, getString(R.string.abc_searchview_description_search)
                                + " " + newCityName + "..."
                                , Snackbar.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.umeng_common_action_cancel, null)
                .show();
    }

    /**
     * Stores the reply for the main city (index 0) and for each extra city, then records the
     * refresh time and redraws the pages. The bar is hidden first so later refreshes are not
     * blocked even when the reply is ignored because the screen is in the background.
     */
    @Override
    public void gotWeatherInfo(final WeatherInfo[] weatherInfo) {
        // 因为activity被回收后重新创建的时候控件重复使用了
        if (CLPB == null) {
            CLPB = (ContentLoadingProgressBar) findViewById(R.id.progress_bar);
        }

        CLPB.setVisibility(View.INVISIBLE);

        // 判断activity是否在前台
        if (appIsShowing) {
            WeatherInfo mainInfo = weatherInfo[0];
            String date;
            try {
                // A reply without a build date is treated as a connection failure, and nothing is
                // stored.
                date = mainInfo.getLastBuildDate();
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar.make(fab, R.string.main_connect_fail, Snackbar.LENGTH_SHORT).show();
                return;
            }


            // The build date is split on spaces; the first token gives the weekday and tokens 4
            // and 5 are joined with no space, so "5:00" and "pm" become "5:00pm".
            String[] time = date.split(" ");

            SharedPreferences sp = getSharedPreferences(DEFAULT_SP_NAME, MODE_PRIVATE);

            String fullCityName = mainInfo.getLocationRegion() + "," + mainInfo.getLocationCity() + "," + mainInfo.getLocationCountry();

            // 更新实时天气信息
            LiveWeatherInfo.update(time[4] + time[5], mainInfo.getLocationCity(), useEditedName(),
                    mainInfo.getCurrentCode(), mainInfo.getCurrentTempC(), mainInfo.getWindChill(),
                    mainInfo.getWindDirection(), mainInfo.getWindSpeed(), mainInfo.getAtmosphereHumidity(),
                    mainInfo.getAtmosphereVisibility(), mainInfo.getAtmosphereRising(), mainInfo.getAtmospherePressure(),
                    fullCityName, sp);


            // 更新今日天气信息
            TodayWeatherInfo.update(mainInfo.getForecastInfo1().getForecastTempHighC(),
                    mainInfo.getForecastInfo1().getForecastTempLowC(),
                    mainInfo.getForecastInfo1().getForecastCode(), mainInfo.getAstronomySunrise(),
                    mainInfo.getAstronomySunset(), sp);

            // 更新非连续五天图标
            FutureWeatherInfo.updateWeather(mainInfo.getForecastInfo1().getForecastCode(),
                    mainInfo.getForecastInfo2().getForecastCode(), mainInfo.getForecastInfo3().getForecastCode(),
                    mainInfo.getForecastInfo4().getForecastCode(), mainInfo.getForecastInfo5().getForecastCode(), sp);

            Snackbar.make(fab, getString(R.string.main_update_success) + fullCityName, Snackbar.LENGTH_SHORT).show();

            // 更新连续五天温度
            String week = time[0].substring(0, 3);
            int weekNumber = getWeekNumber(week);
            FutureWeatherInfo.updateTemp(weekNumber, mainInfo.getForecastInfo1().getForecastTempHighC(),
                    mainInfo.getForecastInfo1().getForecastTempLowC(), mainInfo.getForecastInfo2().getForecastTempHighC(),
                    mainInfo.getForecastInfo2().getForecastTempLowC(), mainInfo.getForecastInfo3().getForecastTempHighC(),
                    mainInfo.getForecastInfo3().getForecastTempLowC(), mainInfo.getForecastInfo4().getForecastTempHighC(),
                    mainInfo.getForecastInfo4().getForecastTempLowC(), mainInfo.getForecastInfo5().getForecastTempHighC(),
                    mainInfo.getForecastInfo5().getForecastTempLowC(), sp);

            // 更新其他城市天气信息
            if (weatherInfo.length > 1) {
                int extraWeatherCode[] = new int[weatherInfo.length - 1];
                int extraTempHigh[] = new int[weatherInfo.length - 1];
                int extraTempLow[] = new int[weatherInfo.length - 1];
                for (int i = 1; i < weatherInfo.length; i++) {
                    extraWeatherCode[i - 1] = weatherInfo[i].getForecastInfo1().getForecastCode();
                    extraTempHigh[i - 1] = weatherInfo[i].getForecastInfo1().getForecastTempHighC();
                    extraTempLow[i - 1] = weatherInfo[i].getForecastInfo1().getForecastTempLowC();
                }
                CityManger.updateExtraWeather(sp, extraWeatherCode, extraTempHigh, extraTempLow);
            }

            // 更新上次刷新时间
            updateLastRefreshTime();

            // 更新Fragment里的UI
            updateFragmentsUI();
        }

    }

    /**
     * Reads the flag set by locate, locateEditedCity and gotCityName, defaulting to false.
     */
    private boolean useEditedName() {
        SharedPreferences sp = getSharedPreferences(DEFAULT_SP_NAME, MODE_PRIVATE);
        return sp.getBoolean("use_edited_name", false);
    }

    /**
     * Callback for each WOEID lookup: index 0 saves the main city's ID, a positive index fills
     * that extra city. It then looks for the next extra city still lacking a WOEID and starts its
     * lookup, so lookups run one after another until none is missing, and only then is the weather
     * queried.
     */
    @Override
    public void gotWoeid(String woeid, int index) {
        if (index == 0) {
            // index 为 0指的是默认城市
            // index 大于0 是额外城市
            saveCityWoeid2XMl(woeid);
        }

        SharedPreferences sp = getSharedPreferences(DEFAULT_SP_NAME, MODE_PRIVATE);
        int size = CityManger.size(sp);
        if (index > 0) {
            // 额外城市
            CityManger.updateCityWoeid(sp, index, woeid);
        }

        for (int i = 1; i <= size; i++) {
            if (CityManger.getCityWoeid(sp, i) == null) {
                //如果还没有该城市的woeid，就先queryWoeidByPlaceName()
                mYahooWeather.queryWoeidByPlaceName(MainActivity.this, CityManger.getCityName(sp, i), i, MainActivity.this);
                return;
            }
        }

        // 刷新天气
        String[] extraWoeidList = CityManger.getWoeidList(sp);
        String[] woeidList;

        if (extraWoeidList != null) {
            woeidList = new String[size + 1];
            woeidList[0] = getCityIdFromXml();
            System.arraycopy(extraWoeidList, 0, woeidList, 1, extraWoeidList.length);
        } else {
            woeidList = new String[]{getCityIdFromXml()};
        }
        // 7.刷新天气，成功则会回调gotWeatherInfo()，失败会回调onFailConnection()或onFailParsing()
        mYahooWeather.queryYahooWeatherByWoeid(MainActivity.this, woeidList, MainActivity.this);
    }

    @Override
    public void onFailConnection(Exception e) {
        // Each failure callback shows a message and hides the bar, so the next startRefresh is not
        // blocked by the busy check.
        Snackbar.make(fab, R.string.main_connect_fail, Snackbar.LENGTH_SHORT).show();
        if (CLPB == null) {
            CLPB = (ContentLoadingProgressBar) findViewById(R.id.progress_bar);
        }
        CLPB.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFailParsing(Exception e) {
        Snackbar.make(fab, R.string.main_update_fail, Snackbar.LENGTH_SHORT).show();
        if (CLPB == null) {
            CLPB = (ContentLoadingProgressBar) findViewById(R.id.progress_bar);
        }
        CLPB.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFailFindLocation(Exception e) {
        Snackbar.make(fab, R.string.main_locate_fail, Snackbar.LENGTH_SHORT).show();
        if (CLPB == null) {
            CLPB = (ContentLoadingProgressBar) findViewById(R.id.progress_bar);
        }
        CLPB.setVisibility(View.INVISIBLE);
    }

    @Override
    public void gotCityName(String cityName) {
        if (cityName != null) {
            SharedPreferences sp = getSharedPreferences(DEFAULT_SP_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("city_name_edit", cityName);
            editor.apply();
            setUseEditedName(true);
            Snackbar.make(fab, R.string.main_locate_success, Snackbar.LENGTH_LONG).show();
            locateEditedCity();
        } else {
            if (CLPB == null) {
                CLPB = (ContentLoadingProgressBar) findViewById(R.id.progress_bar);
            }
            CLPB.setVisibility(View.INVISIBLE);
            Snackbar.make(fab, R.string.main_locate_fail, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Tabs are added as live, today, trends, the order the tab index constants rely on.
     */
    public void setupViewPager(ViewPager viewPager) {
        Adapter adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(new LiveWeatherFragment(), getString(R.string.frag_live));
        adapter.addFragment(new TodayWeatherFragment(), getString(R.string.frag_today));
        adapter.addFragment(new TrendsWeatherFragment(), getString(R.string.frag_trends));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new MyOnPageChangedListener());

    }

    /**
     * Switches the floating button's icon and action for each page: refresh on live, add city on
     * today, hidden with no handler on trends or any other position.
     */
    class MyOnPageChangedListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case TRENDS_WEATHER_TAB:
                    fab.setVisibility(View.INVISIBLE);
                    fab.setOnClickListener(null);
                    break;
                case LIVE_WEATHER_TAB:
                    fab.setImageResource(R.drawable.ic_refresh);
                    fab.setVisibility(View.VISIBLE);
                    fab.setOnClickListener(refreshListener);
                    break;
                case TODAY_WEATHER_TAB:
                    fab.setImageResource(R.drawable.ic_add_white_24dp);
                    fab.setVisibility(View.VISIBLE);
                    fab.setOnClickListener(addCityListener);
                    break;
                default:
                    fab.setVisibility(View.INVISIBLE);
                    fab.setOnClickListener(null);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    /**
     * Pager adapter over parallel lists of fragments and titles; addFragment appends to both so
     * the same position gives a fragment and its title.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

}
