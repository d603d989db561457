/*
 * Shows the saved current weather for a location and lets the user rename it. onCreate opens the
 * shared preferences file and reads the fragment arguments. onCreateView inflates the layout,
 * wires the menu button and the city-name view, then fills every text view from values that
 * LiveWeatherInfo reads out of those preferences. The menu button opens a popup that hands menu
 * preparation and item clicks to the host activity. Tapping the city name opens a dialog that
 * stores an edited name and recreates the activity.
 */
package com.renritix.pureweathering;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.PopupMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renritix.pureweathering.info.LiveWeatherInfo;

public class LiveWeatherFragment extends Fragment {
    // the fragment initialization parameters, e.g. NUM
    private static final String NUM = "num";
    /**
     * This argument's value is read back only for the log line in updateUI().
     */
    private static final String ARG_PARAM2 = "param2";

    private static final int CODE_UNKNOWN = 48;
    private static final int CODE_ERROR = 3200;
    private View mMenu;
    private int mNum;
    private String mParam2;
    private SharedPreferences sp;
    /**
     * This is the same preferences file name that EditExtraCitiesActivity uses, so both screens
     * read and write the same stored data.
     */
    public String DEFAULT_SP_NAME = "com.renritix.pureweathering_preferences";


    public LiveWeatherFragment() {
    }

    /**
     * param1 is stored under NUM and read into mNum, and param2 is stored under ARG_PARAM2 and
     * read into mParam2.
     */
    public static LiveWeatherFragment newInstance(int param1, String param2) {
        LiveWeatherFragment fragment = new LiveWeatherFragment();
        Bundle args = new Bundle();
        args.putInt(NUM, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sp must be set here, before onCreateView, because updateUI(View) reads every displayed
        // value through it.
        sp = getActivity().getSharedPreferences(DEFAULT_SP_NAME, Context.MODE_PRIVATE);
        // Without arguments, mNum stays 0 and mParam2 stays null.
        if (getArguments() != null) {
            mNum = getArguments().getInt(NUM);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_live, container, false);
        mMenu = rootView.findViewById(R.id.menu_button);
        setupFakeOverflowMenuButton(mMenu);
        TextView textView = (TextView) rootView.findViewById(R.id.now_city);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityNameClicked(v);
            }
        });
        updateUI(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        // The flag is true only between onResume and onPause, so it tells whether this page is
        // currently in the foreground.
        MainActivity.pageIsOn_1 = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        MainActivity.pageIsOn_1 = false;
        super.onPause();
    }

    private void updateUI(View rootView) {
        TextView temp = (TextView) rootView.findViewById(R.id.now_temp);
        temp.setText(LiveWeatherInfo.getTemp(sp) + "℃");

        TextView city_name = (TextView) rootView.findViewById(R.id.now_city);
        city_name.setText(LiveWeatherInfo.getCityName(sp));

        int code = LiveWeatherInfo.getWeatherCode(sp);
        // The code indexes R.array.weather_number directly, so CODE_ERROR is replaced with
        // CODE_UNKNOWN first, as DetailActivity does.
        code = (code == CODE_ERROR) ? CODE_UNKNOWN : code;
        TextView weather_title = (TextView) rootView.findViewById(R.id.now_weather);
        weather_title.setText(getResources().getStringArray(R.array.weather_number)[code]);

        TextView wind_title = (TextView) rootView.findViewById(R.id.now_wind);
        // The stored wind direction is used as an index into R.array.wind_number. Speed follows on
        // the same line, and humidity and wind chill go on their own lines with their labels.
        wind_title.setText(getResources().getStringArray(R.array.wind_number)[LiveWeatherInfo.getWindDirection(sp)] + " " + LiveWeatherInfo.getWindSpeed(sp) +
                "\n" + getResources().getString(R.string.show_humidity) + LiveWeatherInfo.getAtmosHumidity(sp) +
                "\n" + getString(R.string.feels_like) + LiveWeatherInfo.getWindChill(sp));


        TextView updatetime = (TextView) rootView.findViewById(R.id.now_p_time);
        updatetime.setText(LiveWeatherInfo.getPublishTime(sp));
    }

    public void updateUI() {
        System.out.println(mParam2 + " is updating UI.");
        // Re-reads the preferences into the current view, so it must only be called while the
        // fragment's view exists, since getView() supplies the root.
        updateUI(getView());
    }

    public void setupFakeOverflowMenuButton(View menuButton) {
        // The light AppCompat theme wrapper sets the popup's look whatever the hosting theme is.
        Context wrapper = new ContextThemeWrapper(getActivity(),
                R.style.Base_Theme_AppCompat_Light);
        final PopupMenu fakeOverflow = new PopupMenu(wrapper, menuButton) {
            @Override
            public void show() {
                // Calling the activity's onPrepareOptionsMenu on each show lets it adjust these
                // items just as it would in its own options menu.
                getActivity().onPrepareOptionsMenu(getMenu());
                super.show();
            }
        };
        fakeOverflow.inflate(R.menu.main);
        fakeOverflow.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The activity's return value tells the popup whether the item was handled.
                return getActivity().onOptionsItemSelected(item);
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fakeOverflow.show();
            }
        });
    }

    public void cityNameClicked(View view) {
        Context mContext = getActivity();
        final AppCompatEditText editText = new AppCompatEditText(mContext);
        // This local sp refers to the same preferences file as the field of the same name.
        final SharedPreferences sp = mContext.getSharedPreferences(DEFAULT_SP_NAME, Context.MODE_PRIVATE);
        editText.setTextColor(mContext.getResources().getColor(R.color.abc_primary_text_material_light));
        // The field is prefilled with the last edited name, or left empty if none was saved, and
        // select-all-on-focus lets typing replace that text.
        editText.setText(sp.getString("city_name_edit", ""));
        editText.setSelectAllOnFocus(true);
        // The stored full name is shown as the dialog message, while the edit text holds only the
        // editable name.
        String fullCityName = sp.getString("city_name_full", "");


        // The cancel button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(mContext, R.style.Base_Theme_AppCompat_Light_Dialog_Alert)
                .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = editText.getText().toString();
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("city_name_edit", newName);
                        editor.apply();
                        // The edit is saved before the activity is recreated, so the recreated
                        // screens are built from the stored data that already holds the new name.
                        getActivity().recreate();
                    }
                })
                .setNegativeButton(R.string.umeng_common_action_cancel, null)
                .setTitle(R.string.title_edit_place)
                .setMessage(fullCityName)
                .setView(editText)
                .show();


    }


}
